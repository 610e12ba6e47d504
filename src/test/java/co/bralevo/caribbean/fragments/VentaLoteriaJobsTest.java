package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Jobs 22-25: the Lotería Nacional tab of the sale screen (handheld unless marked). */
@RunWith(RobolectricTestRunner.class)
public class VentaLoteriaJobsTest {

    static final String SEP = "--------------------------------\n";

    private final AppHost host = new AppHost();
    private VentaLoteriaFragment tab;

    @Before
    public void openTab() throws Exception {
        tab = saleTab(host, 4);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sellsFractionsOfAChosenNumber() {
        card();
        tab.checkFraccion.performClick();
        tab.checkNumEspecifico.performClick();
        tab.etNoBoleto.setText("123456");
        tab.etCantFraccion.setText("3");
        assertEquals("Total RD$60", tab.btnTotal.getTitle().toString());

        confirmSale(3);

        String printed = printed(host);
        assertEquals(3, count(printed, "Sorteo:4321  Precio: 20.00\n"));
        assertEquals(3, count(printed, "Boleto No.: \n123456\n"));
        assertEquals("Total RD$0", tab.btnTotal.getTitle().toString());
    }

    @Test
    public void reprintsTheLastSaleOnceAsCopy() {
        sellFractions(2);
        String sold = printed(host);

        tab.btnReImprimir.performClick();
        host.waitFor(() -> count(printed(host), SEP) == 4 && !host.busy(), 10000);
        StringBuilder copies = new StringBuilder(sold);
        for (String receipt : sold.split(SEP)) {
            copies.append("COPIA\n\n").append(receipt).append(SEP);
        }
        assertEquals(copies.toString(), printed(host));

        tab.btnReImprimir.performClick();
        assertTrue(shows(host, host.app.getString(R.string.msj_no_re_impresiones_disponibles)));
        assertEquals(copies.toString(), printed(host));
    }

    @Test
    public void cancelsChosenFractionsOfARecentTicket() {
        menu(host, R.id.action_productos);
        assertEquals("No se han hecho apuestas hace menos de 5 minutos", waitAlert(host));
        sellFractions(3);

        Dialog detalle = openRecentTicket();
        RecyclerView filas = detalle.findViewById(R.id.rvdetallesBoletosLoteriaNacional);
        assertEquals(3, filas.getChildCount());
        String anulada = ((TextView) filas.getChildAt(1).findViewById(R.id.tvDescripcionVenta2)).getText().toString();
        filas.getChildAt(1).findViewById(R.id.flCheckSelected).performClick();
        cancel(detalle);

        // The server keeps the other two fractions of the ticket.
        filas = openRecentTicket().findViewById(R.id.rvdetallesBoletosLoteriaNacional);
        assertEquals(2, filas.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertFalse(anulada.equals(((TextView) filas.getChildAt(i).findViewById(R.id.tvDescripcionVenta2)).getText().toString()));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorListsRecentTicketsAndCancelsThemInline() {
        sellFractions(3);
        RecyclerView lista = tab.rvBoletosLoteriaNacional;
        assertTrue(host.waitFor(() -> lista.getChildCount() == 1 && !host.busy(), 5000));

        lista.getChildAt(0).findViewById(R.id.btnAnular).performClick();
        Dialog detalle = waitDialogWith(host, R.id.btnAnularDetalle);
        assertEquals(3, ((RecyclerView) detalle.findViewById(R.id.rvdetallesBoletosLoteriaNacional)).getAdapter().getItemCount());
        detalle.findViewById(R.id.tvCheckTodos).performClick();
        cancel(detalle);
        assertTrue(host.waitFor(() -> lista.getVisibility() == View.GONE && !host.busy(), 5000));
    }

    @Test
    public void paysAPrizeOnce() {
        Dialog ganadores = lookUpWinners("4321", "1234567");
        assertEquals("4321", ((TextView) ganadores.findViewById(R.id.tvNoSorteo)).getText().toString());
        add(ganadores, "1234567");
        assertEquals("$500.00", ((TextView) ganadores.findViewById(R.id.tvValorTotal)).getText().toString());
        ganadores.findViewById(android.R.id.button1).performClick();
        assertEquals("¿Desea pagar el premio de $500.00?",
                ((TextView) waitDialogWith(host, R.id.tvMensaje).findViewById(R.id.tvMensaje)).getText().toString());
        host.press(android.R.id.button1);
        assertTrue(host.waitFor(() -> printed(host).contains("Total pagado    $500.00"), 15000));
        assertTrue(printed(host).contains("1234567      $500.00"));

        // The server now reports the ticket as paid.
        ganadores = lookUpWinners("4321", "1234567");
        add(ganadores, "1234567");
        assertEquals(host.app.getString(R.string.msg_error_ticket_ya_pago), host.alertText());
        assertFalse(ganadores.findViewById(android.R.id.button1).isEnabled());
    }

    @Test
    public void winnersPopupTakesEachListedTicketOnce() {
        tab.btnPagar.performClick();
        enterTicket("4321", "123456");
        assertEquals("Debe ingresar un valor válido para el campo Número Boleto", host.alertText());

        Dialog ganadores = lookUpWinners("4321", "1234567");
        add(ganadores, "7654321");
        assertEquals(host.app.getString(R.string.msg_error_numero_digitado_no_existe), host.alertText());
        add(ganadores, "1234568");
        add(ganadores, "1234568");
        assertEquals(host.app.getString(R.string.msg_error_ticket_ya_ingresado), host.alertText());
        assertEquals("$75.00", ((TextView) ganadores.findViewById(R.id.tvValorTotal)).getText().toString());
    }

    @Test
    public void saleNeedsALotteryANumberAndAPurchaseType() {
        tab.btnConfirmar.performClick();
        assertEquals("Seleccione una lotería", waitAlert(host));
        card();
        tab.btnConfirmar.performClick();
        assertEquals("Seleccione tipo de compra", waitAlert(host));
        tab.checkCompleto.performClick();
        tab.checkIzquierda.performClick();
        tab.btnConfirmar.performClick();
        assertEquals("Digite al menos un número o use una jugada aleatoria.", waitAlert(host));
        assertEquals("", printed(host));
    }

    private void card() {
        RecyclerView rv = tab.rvProducts;
        rv.getChildAt(0).performClick();
    }

    /** Sells n fractions of a random number. */
    private void sellFractions(int n) {
        card();
        tab.checkFraccion.performClick();
        tab.etCantFraccion.setText(String.valueOf(n));
        confirmSale(n);
    }

    /** Confirms the sale in its popup and waits for its receipts. */
    private void confirmSale(int receipts) {
        tab.btnConfirmar.performClick();
        waitDialogWith(host, R.id.tvMensaje);
        host.press(android.R.id.button1);
        waitDone(host);
        assertTrue(host.waitFor(() -> count(printed(host), SEP) == receipts && !host.busy(), 15000));
    }

    /** Logs the seller in with a paired receipt printer (plain-text name; the Banca tab connects it) and opens the sale tab. */
    static <T extends Fragment> T saleTab(AppHost host, int index) throws IOException {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("MAC_PRINTER", "00:11:22:33:44:55").putString("PRINTER", "MPT-II").commit();
        assertTrue(host.login("vendedor1", "1234", null));
        return host.tab(index);
    }

    /** Picks the seller's toolbar menu item. */
    static void menu(AppHost host, int id) {
        Toolbar toolbar = host.view(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    /** Opens the recent-tickets list from the menu and taps its first row: the fractions popup. */
    private Dialog openRecentTicket() {
        menu(host, R.id.action_productos);
        Dialog lista = waitDialogWith(host, R.id.rvBoletosLoteriaNacional);
        RecyclerView rv = lista.findViewById(R.id.rvBoletosLoteriaNacional);
        host.waitFor(() -> rv.getChildCount() > 0, 5000);
        rv.getChildAt(0).findViewById(R.id.btnAnular).performClick();
        Dialog detalle = waitDialogWith(host, R.id.btnAnularDetalle);
        RecyclerView filas = detalle.findViewById(R.id.rvdetallesBoletosLoteriaNacional);
        host.waitFor(() -> filas.getChildCount() > 0 && !host.busy(), 5000);
        return detalle;
    }

    private void cancel(Dialog detalle) {
        detalle.findViewById(R.id.btnAnularDetalle).performClick();
        waitDialogWith(host, R.id.tvMensaje);
        host.press(android.R.id.button1);
        waitDone(host);
        assertFalse(detalle.isShowing());
        host.waitFor(() -> host.alertText() == null, 5000);
    }

    private void enterTicket(String sorteo, String boleto) {
        Dialog envio = waitDialogWith(host, R.id.etNuBoleto);
        ((TextView) envio.findViewById(R.id.etNuSorteo)).setText(sorteo);
        ((TextView) envio.findViewById(R.id.etNuBoleto)).setText(boleto);
        envio.findViewById(android.R.id.button1).performClick();
        host.waitFor(() -> !host.busy() && host.alertText() != null || host.dialog() != null
                && host.dialog().findViewById(R.id.btnAgregar) != null, 15000);
    }

    private Dialog lookUpWinners(String sorteo, String boleto) {
        tab.btnPagar.performClick();
        enterTicket(sorteo, boleto);
        return waitDialogWith(host, R.id.btnAgregar);
    }

    private void add(Dialog ganadores, String ticket) {
        ((TextView) ganadores.findViewById(R.id.etNoTicket)).setText(ticket);
        ganadores.findViewById(R.id.btnAgregar).performClick();
    }

    /** Waits for the app's "done" alert. */
    static void waitDone(AppHost host) {
        assertTrue(host.waitFor(() -> host.app.getString(R.string.msj_proceso_exitoso).equals(host.alertText()), 15000));
    }

    /** Whether the screen comes to show the text (a snackbar's, say). */
    static boolean shows(AppHost host, String text) {
        return host.waitFor(() -> host.visibleTexts(host.activity.getWindow().getDecorView()).contains(text), 5000);
    }

    static String waitAlert(AppHost host) {
        host.waitFor(() -> host.alertText() != null, 5000);
        String text = host.alertText();
        host.waitFor(() -> host.alertText() == null, 5000);
        return text;
    }

    /** Waits for a dialog on screen that holds the view id, the app no longer busy. */
    static Dialog waitDialogWith(AppHost host, int id) {
        Dialog[] found = new Dialog[1];
        host.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null && !host.busy();
        }, 15000);
        assertTrue(found[0] != null);
        return found[0];
    }

    static String printed(AppHost host) {
        try {
            return host.printed();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            n++;
        }
        return n;
    }
}
