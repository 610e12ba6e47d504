package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Connection;

/** Jobs 30–32: verify a winning ticket, confirm the loyalty client's data, pay the prize. */
@RunWith(RobolectricTestRunner.class)
public class VerificacionTiqueteJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void start() throws Exception {
        // The seller has a receipt printer saved (without one the app only shows the printer error).
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("MAC_PRINTER", "00:11:22:33:44:55").commit();
        assertTrue(host.login("vendedor1", "1234", null));
        host.drawer(R.id.nav_verificacion);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Fixture (also used by the other job tests of this package): sends one transaction "code&user|session" + rest the
     * way the app's handlers build it ("SERIE|CONSEC" stands for the terminal's); returns the reply body.
     */
    static String tx(AppHost host, String code, String rest) throws Exception {
        JSONObject u = new JSONObject(PreferenceManager.getDefaultSharedPreferences(host.app).getString("JSON_USER", ""));
        String r = new Connection(host.app).sendTransaction(code + "&" + u.getString("CODIGO_USUARIO") + "|" + u.getString("ID_SESSION")
                + rest.replace("SERIE|CONSEC", u.getString("SERIE") + "|" + u.getString("CONSECUTIVO_ACTUAL")));
        assertTrue(r, r.startsWith("0&"));
        return r.substring(2);
    }

    /** Sells a lottery ticket as BancaHandler sends 23 (cliente "0" = none, else a loyalty client's id); returns its code. */
    static String vender(AppHost host, String cliente, String total, String apuestas) throws Exception {
        return tx(host, "23", "|" + cliente + "|SERIE|CONSEC||" + total + "&" + apuestas).split("\\|")[18];
    }

    /** Taps a scan button and answers the scanner activity with the code read, as the camera app does. */
    static void escanear(AppHost host, View boton, int requestCode, String code) {
        boton.performClick();
        ShadowActivity.IntentForResult escaner = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, escaner.requestCode);
        shadowOf(host.activity).receiveResult(escaner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        host.waitFor(() -> !host.busy(), 15000);
    }

    private String tx(String code, String rest) throws Exception {
        return tx(host, code, rest);
    }

    private String vender(String cliente, String total, String apuestas) throws Exception {
        return vender(host, cliente, total, apuestas);
    }

    private <T extends View> T v(int id) {
        return host.screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private void verificar(String code) {
        ((TextView) v(R.id.etVerificacionTiquete)).setText(code);
        v(R.id.btnVerificarTiquete).performClick();
        host.waitFor(() -> !host.busy(), 15000);
    }

    private void pagar() {
        host.waitFor(() -> !host.busy() && host.dialog() == null, 15000);
        host.waitFor(() -> true, 100);
    }

    @Test
    public void verifiesAndPaysAWinningTicketOnce() throws Exception {
        String code = vender("0", "15", "12|1|10|1&1234|2|5|1");
        escanear(host, v(R.id.ivScanCode), 1, code);

        assertEquals(View.VISIBLE, v(R.id.cvInfoPremio).getVisibility());
        assertEquals(View.GONE, v(R.id.cvInfoFidelizacion).getVisibility());
        assertEquals("12, 1234", text(R.id.tvNumber));
        assertEquals("NAC, NAC", text(R.id.tvConsecutivo));
        assertEquals("QUINIELA, PALE", text(R.id.tvModalidad));
        assertEquals("10, 5", text(R.id.tvValor));
        assertEquals("RD$5,600", text(R.id.tvVrPremio));

        v(R.id.btnPagarTicket).performClick();
        host.waitFor(() -> host.alertText() != null, 5000);
        assertEquals("¿Desea pagar el premio?", host.alertText());
        host.press(android.R.id.button1);
        pagar();

        String recibo = host.printed();
        assertTrue(recibo, recibo.contains("REPORTE DE PAGO DE PREMIO"));
        assertTrue(recibo, recibo.contains("Se pagó el premio de 5600"));
        assertTrue(recibo, recibo.contains("del ticket 00000100"));
        assertTrue(recibo, recibo.matches("(?s).*Aprobación: A\\d+.*"));
        assertEquals(View.GONE, v(R.id.cvInfoPremio).getVisibility());
        assertEquals("", text(R.id.etVerificacionTiquete));

        // The server stored the payment: the ticket is refused from now on.
        verificar(code);
        assertEquals("El tiquete ya fue pagado", host.alertText());
    }

    @Test
    public void refusesBadCodesLosingAndJuegaMasTickets() throws Exception {
        verificar("");
        assertEquals("Campo requerido", ((TextView) v(R.id.etVerificacionTiquete)).getError().toString());
        verificar("4572333");
        assertEquals("Ticket inválido", ((TextView) v(R.id.etVerificacionTiquete)).getError().toString());
        assertNull(host.alertText());

        verificar(vender("0", "10", "99|1|10|1"));
        assertEquals("El tiquete no tiene premio", host.alertText());
        host.press(android.R.id.button1);

        // A winning Juega+ ticket is paid on the Juega+ screen only.
        String juegaMas = tx("109740", "|1|SERIE|CONSEC||25.0&03-15 07-22 11|7|25|29|F||").split("\\|")[18];
        verificar(juegaMas);
        assertEquals("Ticket de Juega Más inválido", host.alertText());
        assertEquals(View.GONE, v(R.id.cvInfoPremio).getVisibility());
        assertEquals(View.GONE, v(R.id.cvInfoFidelizacion).getVisibility());
    }

    @Test
    public void loyaltyClientConfirmsDataThenCollectsWithHisCode() throws Exception {
        // A client whose stored data fails the checks: a 2-letter name and a birth date under 18.
        tx("109731", "||||1|40200011111|alba01|F|Al|Reyes|Calle Vieja 1|8095550101|alba@correo.do|2015-01-01|CR");
        String cliente = tx("109733", "|40200011111").split("\\|")[0];
        String primero = vender(cliente, "10", "12|1|10|1");
        String segundo = vender(cliente, "10", "34|1|10|1");

        verificar(primero);
        assertEquals(View.VISIBLE, v(R.id.cvInfoFidelizacion).getVisibility());
        assertEquals(View.GONE, v(R.id.cvInfoPremio).getVisibility());
        assertEquals("alba01", text(R.id.etUsuarios));
        assertFalse(v(R.id.etUsuarios).isFocusable());
        assertEquals("Al", text(R.id.etNombres));
        assertEquals("Calle Vieja 1", text(R.id.etDireccion));

        v(R.id.btnConfirmarDatos).performClick();
        host.waitFor(() -> !host.busy(), 15000);
        assertEquals("Mínimo 3 caracteres", ((TextView) v(R.id.etNombres)).getError().toString());
        assertEquals("Debe ser mayor de edad", ((TextView) v(R.id.etFechaNacimiento)).getError().toString());
        assertEquals(View.GONE, v(R.id.cvInfoPremio).getVisibility());

        ((TextView) v(R.id.etNombres)).setText("Alba");
        ((TextView) v(R.id.etDireccion)).setText("Calle Nueva 5");
        // The birth date comes from the picker, which opens 18 years back.
        v(R.id.etFechaNacimiento).performClick();
        host.waitFor(() -> host.activity.getFragmentManager().findFragmentByTag("date_inicial") != null, 5000);
        DialogFragment picker = (DialogFragment) host.activity.getFragmentManager().findFragmentByTag("date_inicial");
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        host.waitFor(() -> true, 100);
        String nacimiento = text(R.id.etFechaNacimiento);
        assertTrue(nacimiento, nacimiento.startsWith(String.valueOf(java.time.LocalDate.now().getYear() - 18)));

        v(R.id.btnConfirmarDatos).performClick();
        host.waitFor(() -> !host.busy(), 15000);
        assertEquals(View.VISIBLE, v(R.id.cvInfoPremio).getVisibility());
        assertEquals(View.GONE, v(R.id.cvInfoFidelizacion).getVisibility());
        assertEquals("RD$600", text(R.id.tvVrPremio));

        // Paying a client's prize asks for the 6-character code from his app instead of a yes/no.
        v(R.id.btnPagarTicket).performClick();
        host.waitFor(() -> host.dialog() != null, 5000);
        TextView codigo = host.dialog().findViewById(R.id.etVerificacionCodigoCliente);
        codigo.setText("12345");
        host.press(android.R.id.button1);
        assertEquals("Debe tener 6 caracteres", codigo.getError().toString());
        codigo.setText("654321");
        host.press(android.R.id.button1);
        pagar();
        assertTrue(host.printed(), host.printed().contains("Se pagó el premio de 600"));

        // The server kept the confirmed data: the client's next ticket comes pre-filled with it.
        verificar(segundo);
        assertEquals("Alba", text(R.id.etNombres));
        assertEquals("Calle Nueva 5", text(R.id.etDireccion));
        assertEquals(nacimiento, text(R.id.etFechaNacimiento));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorListsEachPrizeOfTheTicket() throws Exception {
        verificar(vender("0", "15", "12|1|10|1&1234|2|5|1"));
        RecyclerView lista = v(R.id.rvPremiosXPagar);
        assertEquals(2, lista.getAdapter().getItemCount());
        assertEquals("[12, NAC, QUINIELA, RD$10, RD$600]", host.visibleTexts(lista.getChildAt(0)).toString());
        assertEquals("[1234, NAC, PALE, RD$5, RD$5,000]", host.visibleTexts(lista.getChildAt(1)).toString());
        assertEquals("RD$5,600", text(R.id.tvVrPremio));
    }
}
