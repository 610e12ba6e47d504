/*
 * Checks the annulment screen, reached from the drawer after the login in start. A ticket can be
 * looked up by typed code, by scanner result or as the last sale, and it can be annulled once.
 * Tickets come from host.sendSale, whose returned codes are typed into the serial field. pulsar
 * clicks a button and waits through host.clickAndWait, and popup flattens the dialog's texts into
 * one string for matching.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Look up a sold lottery ticket (typed, scanned or the last one) and annul it. */
@RunWith(RobolectricTestRunner.class)
public class AnulacionBancaJobsTest {

    private final AppHost host = new AppHost();

    private AnulacionBancaFragment pantalla;

    @Before
    public void start() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
    }

    @After
    public void stop() {
        host.stop();
    }

    private void abrir() {
        host.drawer(R.id.nav_annulment);
        // The lookup form is the first tab of the annulment screen.
        pantalla = host.tab(0);
    }

    private TextView serie() {
        return pantalla.getView().findViewById(R.id.etSerieAnulacion);
    }

    private void pulsar(int id) {
        host.clickAndWait(pantalla.getView().findViewById(id));
    }

    private String popup() {
        // List.toString gives "[a, b, ...]", the shape the regex below matches.
        return host.dialogTexts().toString();
    }

    @Test
    public void looksUpATicketTypedScannedOrTheLastOne() throws Exception {
        String primero = host.sendSale("0", "15", "12|1|10|1&1234|2|5|1,2");
        String ultimo = host.sendSale("0", "20", "45|8|20|2");
        abrir();

        pulsar(R.id.btnConsultarBanca);
        assertEquals("Campo requerido", serie().getError().toString());

        serie().setText(primero);
        pulsar(R.id.btnConsultarBanca);
        String consulta = popup();
        // The \Q...\E pair quotes the ticket code so any regex characters in it match literally.
        // Date and time are matched by pattern because they change with each run. Both bets of the
        // first ticket must be listed: 12 as QUINIELA for 10 and 1234 as PALE for 5.
        assertTrue(consulta, consulta.matches("\\[Recibo  , \\Q" + primero + "\\E, Fecha  , \\d{4}-\\d\\d-\\d\\d, Hora  , \\d\\d:\\d\\d:\\d\\d, "
                + "Loterías  , NACIONAL, LEIDSA, Número, Modalidad, Valor, 12, QUINIELA, 10, 1234, PALE, 5, Aceptar\\]"));
        host.press(android.R.id.button1);

        // The scanner's answer comes back to MainActivity with request code 2 and reaches this screen.
        host.scan(pantalla.getView().findViewById(R.id.ivScanCodeAnular), 2, ultimo);
        assertTrue(popup(), popup().contains("45, 3CIFRAS, 20"));
        // The scanned code also fills the serial field.
        assertEquals(ultimo, serie().getText().toString());
        host.press(android.R.id.button1);

        serie().setText("");
        // The field is emptied first to show that the last-ticket lookup does not depend on it.
        pulsar(R.id.btnConsultarUltimaBanca);
        assertTrue(popup(), popup().startsWith("[Recibo  , " + ultimo + ", "));
        host.press(android.R.id.button1);

        serie().setText("111+222");
        pulsar(R.id.btnConsultarBanca);
        assertEquals("El tiquete 111+222 no existe", host.alertText());
    }

    @Test
    public void annulsATicketOnceAndItCanNoLongerBePaid() throws Exception {
        String code = host.sendSale("0", "10", "12|1|10|1");
        abrir();

        pulsar(R.id.btnAnularBanca);
        assertEquals("Campo requerido", serie().getError().toString());

        serie().setText(code);
        pulsar(R.id.btnAnularBanca);
        assertEquals("Proceso exitoso", host.alertText());
        // A successful annulment empties the field. The same code entered again then gets the
        // already-annulled message.
        assertEquals("", serie().getText().toString());
        host.press(android.R.id.button1);

        serie().setText(code);
        pulsar(R.id.btnAnularBanca);
        assertEquals("El tiquete ya fue anulado", host.alertText());
        host.press(android.R.id.button1);

        // The winning ticket is now refused at the prize verification.
        host.drawer(R.id.nav_verificacion);
        host.verifyTicket(code);
        assertEquals("El tiquete fue anulado", host.alertText());
    }
}
