package co.bralevo.caribbean.fragments;

import static co.bralevo.caribbean.fragments.BancaJobsTest.askCode;
import static co.bralevo.caribbean.fragments.BancaJobsTest.click;
import static co.bralevo.caribbean.fragments.BancaJobsTest.codes;
import static co.bralevo.caribbean.fragments.BancaJobsTest.lastCode;
import static co.bralevo.caribbean.fragments.BancaJobsTest.positive;
import static co.bralevo.caribbean.fragments.BancaJobsTest.sell;
import static co.bralevo.caribbean.fragments.BancaJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Jobs 14-17: the Juega+ Pega+ tab (tab 1 of the sale screen). */
@RunWith(RobolectricTestRunner.class)
public class JuegaMasJobsTest {

    /** The numbers drawn today for Juega+ in the server's data: a ticket with them wins a free ticket. */
    private static final String GANADOR = "3\n15\n7\n22\n11\n";

    private final AppHost host = new AppHost();
    private JuegamasPegamasFragment fragment;
    private View juega;

    @After
    public void stop() {
        host.stop();
    }

    private void open() throws Exception {
        fragment = BancaJobsTest.open(host, 1);
        juega = fragment.getView();
    }

    private List<String> rows() {
        return host.visibleTexts(fragment.rvJuegaMasPegaMasItems);
    }

    private String snack() {
        return BancaJobsTest.snack(host.activity.getWindow().getDecorView());
    }

    private String printedSince(int from) throws Exception {
        return host.printed().substring(from);
    }

    @Test
    public void sellsOneTicketPerRow() throws Exception {
        open();
        type(juega, GANADOR);
        click(juega, R.id.btnAleatorio);
        List<String> rows = rows();
        assertEquals(Arrays.asList("03", "15", "07", "22", "11", "RD$ 25.0"), rows.subList(0, 6));
        assertEquals(13, rows.size());
        sell(host, juega);
        assertTrue(host.waitFor(() -> !host.busy() && codes(host).size() == 2, 15000));
        assertNotEquals(codes(host).get(0), codes(host).get(1));
        String[] tickets = host.printed().split("JUEGA MÁS PEGA MÁS");
        assertTrue(tickets[1], tickets[1].contains("03-15  07-22  11       25.0") && tickets[1].contains("RD$25.0"));
        assertTrue(tickets[2], tickets[2].contains(rows.get(6) + "-" + rows.get(7) + "  " + rows.get(8) + "-" + rows.get(9)));
        assertEquals(Arrays.asList("RD$ 25.0"), rows());
    }

    @Test
    public void reprintsTheLastTicketOnce() throws Exception {
        open();
        click(juega, R.id.btnReimprimir);
        assertEquals("No se han realizado ventas.", snack());
        type(juega, GANADOR);
        sell(host, juega);
        int before = host.printed().length();
        click(juega, R.id.btnReimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        String copy = printedSince(before);
        assertTrue(copy, copy.startsWith("COPIA") && copy.contains("03-15  07-22  11") && copy.contains(lastCode(host)));
        click(juega, R.id.btnReimprimir);
        assertEquals("No se han realizado ventas.", snack());
    }

    @Test
    public void copiesAPreviousTicket() throws Exception {
        open();
        type(juega, GANADOR);
        sell(host, juega);
        String code = lastCode(host);
        assertEquals("Ticket inválido", askCode(host, juega, R.id.btnLoadBet, R.id.etVerificacion, "123").getError().toString());
        host.dialog().dismiss();
        askCode(host, juega, R.id.btnLoadBet, R.id.etVerificacion, code);
        assertEquals(Arrays.asList("03", "15", "07", "22", "11", "RD$25", "RD$ 25.0"), rows());
        int before = host.printed().length();
        sell(host, juega);
        assertTrue(printedSince(before), printedSince(before).contains("03-15  07-22  11       25.0"));
        assertNotEquals(code, lastCode(host));
        // The same by scanning the code: the result comes back through the activity (request 5).
        click(juega, R.id.btnLoadBet);
        host.dialog().findViewById(R.id.ivScanCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(5, scan.requestCode);
        shadowOf(host.activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        host.waitFor(() -> !host.busy(), 15000);
        assertEquals(Arrays.asList("03", "15", "07", "22", "11", "RD$25", "RD$ 25.0"), rows());
    }

    @Test
    public void paysAFreeTicketPrizeWithANewTicket() throws Exception {
        open();
        type(juega, GANADOR);
        sell(host, juega);
        String code = lastCode(host);
        askCode(host, juega, R.id.btnValidar, R.id.etVerificacionTicket, code);
        assertEquals(Arrays.asList("JPM", "03-15 07-22 11", "JUEGAMAS", "RD$ 25.00", "Ticket gratis", "Cancelar", "Pagar"),
                host.visibleTexts(host.dialog().getWindow().getDecorView()));
        positive(host);
        host.waitFor(() -> !host.busy(), 15000);
        assertEquals("Ticket gratis", snack());
        assertEquals(Arrays.asList("GRATIS"), rows());
        type(juega, "1\n2\n3\n4\n5\n");
        int before = host.printed().length();
        sell(host, juega);
        String printed = printedSince(before);
        assertTrue(printed, printed.contains("PAGO PREMIO") && printed.contains("Premio pagado: 25 Sorteo: 00000100 Clave: " + code)
                && printed.matches("(?s).*Aprobación: A\\d+.*"));
        assertTrue(printed, printed.contains("01-02  03-04  05       25.0"));
        // The prize is paid: the ticket verifies no more.
        askCode(host, juega, R.id.btnValidar, R.id.etVerificacionTicket, code);
        assertEquals("El tiquete ya fue pagado", host.alertText());
    }

    @Test
    public void refusesNumbersOutOfRangeRepeatedOrMissing() throws Exception {
        open();
        type(juega, "27\n");
        assertEquals("Número no válido", snack());
        click(juega, R.id.btnBorrar);
        type(juega, "\n2\n");
        assertEquals("Números repetidos", snack());
        click(juega, R.id.btnBorrar);
        click(juega, R.id.btnBorrar);
        type(juega, "16\n");
        click(juega, R.id.btnImpresion);
        assertEquals("Complete todos los campos", snack());
        assertEquals(Arrays.asList("02", "16", "RD$ 25.0"), rows());
        assertEquals("", host.printed());
    }

    @Test
    public void refusesTicketsOfTheOtherGame() throws Exception {
        open();
        type(juega, GANADOR);
        sell(host, juega);
        String juegaMas = lastCode(host);
        BancaFragment banca = host.tab(0);
        type(banca.getView(), "12\n10\n1\n");
        sell(host, banca.getView());
        String quiniela = lastCode(host);
        askCode(host, banca.getView(), R.id.btnLoadBet, R.id.etVerificacion, juegaMas);
        assertEquals("Un ticket de Juega Más no se puede copiar aquí", host.alertText());
        host.press(android.R.id.button1);
        host.tab(1);
        askCode(host, juega, R.id.btnLoadBet, R.id.etVerificacion, quiniela);
        assertEquals("Ticket inválido para copia", host.alertText());
        host.press(android.R.id.button1);
        askCode(host, juega, R.id.btnValidar, R.id.etVerificacionTicket, quiniela);
        assertEquals("El ticket no es de Juega Más", host.alertText());
    }
}
