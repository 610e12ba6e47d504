/*
 * Exercises the ticket verification screen. A sale is placed through the host and its code is
 * scanned or typed. The screen then shows either the prize card or, for a loyalty client, a data
 * card that must be confirmed before the prize card appears. Paying asks yes or no for ordinary
 * tickets and a six-character client code for loyalty tickets, then prints a payment report and
 * clears the screen. Tests check that the server kept a payment or confirmed data by verifying the
 * same ticket again, or the client's second ticket.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Verify a winning ticket, confirm the loyalty client's data, pay the prize. */
@RunWith(RobolectricTestRunner.class)
public class VerificacionTiqueteJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        host.drawer(R.id.nav_verificacion);
    }

    @After
    public void stop() {
        host.stop();
    }

    private String text(int id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Waits up to 15 seconds for the payment to finish, with the host idle and no popup left open.
     */
    private void pagar() {
        host.waitFor(() -> !host.busy() && host.dialog() == null, 15000);
        host.waitFor(() -> true, 100);
    }

    @Test
    public void verifiesAndPaysAWinningTicketOnce() throws Exception {
        // Two bets: 12 as QUINIELA for 10 and 1234 as PALE for 5. "0" where the loyalty test
        // passes a client id gives an ordinary ticket.
        String code = host.sendSale("0", "15", "12|1|10|1&1234|2|5|1");
        host.scan(host.view(R.id.ivScanCode), 1, code);

        assertEquals(View.VISIBLE, host.view(R.id.cvInfoPremio).getVisibility());
        assertEquals(View.GONE, host.view(R.id.cvInfoFidelizacion).getVisibility());
        // Bet fields are shown comma-joined, one entry per bet in sale order.
        assertEquals("12, 1234", text(R.id.tvNumber));
        assertEquals("NAC, NAC", text(R.id.tvConsecutivo));
        assertEquals("QUINIELA, PALE", text(R.id.tvModalidad));
        assertEquals("10, 5", text(R.id.tvValor));
        // The total prize is 600 for the first bet plus 5,000 for the second, as the wide-layout
        // test lists them.
        assertEquals("RD$5,600", text(R.id.tvVrPremio));

        host.view(R.id.btnPagarTicket).performClick();
        host.waitFor(() -> host.alertText() != null, 5000);
        // An ordinary ticket asks a plain yes or no before paying.
        assertEquals("¿Desea pagar el premio?", host.alertText());
        host.press(android.R.id.button1);
        pagar();

        String recibo = host.printed();
        assertTrue(recibo, recibo.contains("REPORTE DE PAGO DE PREMIO"));
        assertTrue(recibo, recibo.contains("Se pagó el premio de 5600"));
        assertTrue(recibo, recibo.contains("del ticket 000100"));
        // (?s) lets the pattern span lines; the approval number is A followed by digits.
        assertTrue(recibo, recibo.matches("(?s).*Aprobación: A\\d+.*"));
        // After payment the prize card is hidden and the code field is emptied.
        assertEquals(View.GONE, host.view(R.id.cvInfoPremio).getVisibility());
        assertEquals("", text(R.id.etVerificacionTiquete));

        // The server stored the payment: the ticket is refused from now on.
        host.verifyTicket(code);
        assertEquals("El tiquete ya fue pagado", host.alertText());
    }

    @Test
    public void refusesBadCodesLosingAndJuegaMasTickets() throws Exception {
        host.verifyTicket("");
        // An empty code sets an error on the field instead of raising an alert.
        assertEquals("Campo requerido", ((TextView) host.view(R.id.etVerificacionTiquete)).getError().toString());
        host.verifyTicket("4572333");
        // A malformed code is also flagged on the field and raises no alert.
        assertEquals("Ticket inválido", ((TextView) host.view(R.id.etVerificacionTiquete)).getError().toString());
        assertNull(host.alertText());

        host.verifyTicket(host.sendSale("0", "10", "99|1|10|1"));
        // A losing ticket is reported by alert, which is dismissed before the next check.
        assertEquals("El tiquete no tiene premio", host.alertText());
        host.press(android.R.id.button1);

        // A winning Juega+ ticket is paid on the Juega+ screen only.
        String juegaMas = host.transaction("109740", "|1|SERIE|CONSEC||25.0&03-15 07-22 11|7|25|29|F||").split("\\|")[18];
        // The ticket code is field 18 of the reply; verifying it here is refused with the Juega
        // Más message, and neither card opens.
        host.verifyTicket(juegaMas);
        assertEquals("Ticket de Juega Más inválido", host.alertText());
        assertEquals(View.GONE, host.view(R.id.cvInfoPremio).getVisibility());
        assertEquals(View.GONE, host.view(R.id.cvInfoFidelizacion).getVisibility());
    }

    @Test
    public void loyaltyClientConfirmsDataThenCollectsWithHisCode() throws Exception {
        // A client whose stored data fails the checks: a 2-letter name and a birth date under 18.
        host.transaction("109731", "||||Pasaporte|40200011111|alba01|F|Al|Reyes|Calle Vieja 1|8095550101|alba@correo.do|2015-01-01|CR");
        // Looks the client up by document number; the first field of the reply is the client id
        // used on both sales.
        String cliente = host.transaction("109733", "|40200011111").split("\\|")[0];
        String primero = host.sendSale(cliente, "10", "12|1|10|1");
        String segundo = host.sendSale(cliente, "10", "34|1|10|1");

        host.verifyTicket(primero);
        // A loyalty ticket shows the data card first and keeps the prize card hidden.
        assertEquals(View.VISIBLE, host.view(R.id.cvInfoFidelizacion).getVisibility());
        assertEquals(View.GONE, host.view(R.id.cvInfoPremio).getVisibility());
        assertEquals("alba01", text(R.id.etUsuarios));
        // The user name is shown but cannot be focused for editing.
        assertFalse(host.view(R.id.etUsuarios).isFocusable());
        assertEquals("Al", text(R.id.etNombres));
        assertEquals("Calle Vieja 1", text(R.id.etDireccion));

        host.view(R.id.btnConfirmarDatos).performClick();
        host.waitFor(() -> !host.busy(), 15000);
        // Both failing checks are reported together, and the prize card stays hidden.
        assertEquals("Mínimo 3 caracteres", ((TextView) host.view(R.id.etNombres)).getError().toString());
        assertEquals("Debe ser mayor de edad", ((TextView) host.view(R.id.etFechaNacimiento)).getError().toString());
        assertEquals(View.GONE, host.view(R.id.cvInfoPremio).getVisibility());

        ((TextView) host.view(R.id.etNombres)).setText("Alba");
        ((TextView) host.view(R.id.etDireccion)).setText("Calle Nueva 5");
        // The birth date comes from the picker, which opens 18 years back.
        host.view(R.id.etFechaNacimiento).performClick();
        host.pickDate("date_inicial", null);
        host.waitFor(() -> true, 100);
        String nacimiento = text(R.id.etFechaNacimiento);
        // The field text begins with the year, so startsWith checks the 18-year offset of the
        // picker.
        assertTrue(nacimiento, nacimiento.startsWith(String.valueOf(java.time.LocalDate.now().getYear() - 18)));

        host.view(R.id.btnConfirmarDatos).performClick();
        host.waitFor(() -> !host.busy(), 15000);
        // With valid data the cards swap: the prize card is shown and the data card is hidden.
        assertEquals(View.VISIBLE, host.view(R.id.cvInfoPremio).getVisibility());
        assertEquals(View.GONE, host.view(R.id.cvInfoFidelizacion).getVisibility());
        // A single QUINIELA of 10 on 12 pays 600, as in the first test.
        assertEquals("RD$600", text(R.id.tvVrPremio));

        // Paying a client's prize asks for the 6-character code from his app instead of a yes/no.
        host.view(R.id.btnPagarTicket).performClick();
        host.waitFor(() -> host.dialog() != null, 5000);
        TextView codigo = host.dialog().findViewById(R.id.etVerificacionCodigoCliente);
        codigo.setText("12345");
        host.press(android.R.id.button1);
        // Five characters are refused on the field itself; six are accepted.
        assertEquals("Debe tener 6 caracteres", codigo.getError().toString());
        codigo.setText("654321");
        host.press(android.R.id.button1);
        pagar();
        assertTrue(host.printed(), host.printed().contains("Se pagó el premio de 600"));

        // The server kept the confirmed data: the client's next ticket comes pre-filled with it.
        host.verifyTicket(segundo);
        assertEquals("Alba", text(R.id.etNombres));
        assertEquals("Calle Nueva 5", text(R.id.etDireccion));
        // The picked birth date and the Pasaporte document type from registration are kept as
        // well.
        assertEquals(nacimiento, text(R.id.etFechaNacimiento));
        assertEquals("Pasaporte", ((Spinner) host.view(R.id.spnTipoDocumento)).getSelectedItem().toString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorListsEachPrizeOfTheTicket() throws Exception {
        host.verifyTicket(host.sendSale("0", "15", "12|1|10|1&1234|2|5|1"));
        RecyclerView lista = host.view(R.id.rvPremiosXPagar);
        // The wide layout lists one row per winning bet.
        assertEquals(2, lista.getAdapter().getItemCount());
        // Each row shows number, lottery, game, bet and prize; 600 + 5,000 matches the RD$5,600
        // total.
        assertEquals("[12, NAC, QUINIELA, RD$10, RD$600]", host.visibleTexts(lista.getChildAt(0)).toString());
        assertEquals("[1234, NAC, PALE, RD$5, RD$5,000]", host.visibleTexts(lista.getChildAt(1)).toString());
        assertEquals("RD$5,600", text(R.id.tvVrPremio));
    }
}
