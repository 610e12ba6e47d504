/*
 * Exercises the Lotería Nacional sale tab, opened as tab index 4 of the sale screen, through its
 * widgets and popups. It covers selling fractions, reprinting, cancelling recent fractions and
 * paying prizes. Tests act on the fragment's public fields directly and use the host to confirm
 * popups, wait for background work and read the printer output. Receipts are counted by the shared
 * separator, one per fraction sold, so waits key on that count together with the host no longer
 * being busy. Two tests run on a wide layout where the recent tickets list sits inline on the tab.
 */
package co.bralevo.caribbean.fragments;

import static co.bralevo.caribbean.AppHost.SEPARATOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** The Lotería Nacional tab of the sale screen (handheld unless marked). */
@RunWith(RobolectricTestRunner.class)
public class VentaLoteriaJobsTest {

    private final AppHost host = new AppHost();
    /**
     * Set anew by openTab before every test, since JUnit builds a new instance for each test
     * method.
     */
    private VentaLoteriaFragment tab;

    @Before
    public void openTab() throws Exception {
        tab = host.saleTab(4);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sellsFractionsOfAChosenNumber() {
        // A lottery must be chosen first; card() picks the first product row.
        card();
        tab.checkFraccion.performClick();
        tab.checkNumEspecifico.performClick();
        tab.etNoBoleto.setText("123456");
        tab.etCantFraccion.setText("3");
        // Three fractions at the 20.00 price printed on each receipt give RD$60.
        assertEquals("Total RD$60", tab.btnTotal.getTitle().toString());

        confirmSale(3);

        // Each of the three fraction receipts repeats the draw, price and chosen number, so both
        // lines appear three times.
        assertEquals(3, host.timesPrinted("Sorteo:4321  Precio: 20.00\n"));
        assertEquals(3, host.timesPrinted("Boleto No.: \n123456\n"));
        // The running total returns to zero once the sale is printed.
        assertEquals("Total RD$0", tab.btnTotal.getTitle().toString());
    }

    @Test
    public void reprintsTheLastSaleOnceAsCopy() {
        sellFractions(2);
        // Snapshot of the two sale receipts, each ending in the separator.
        String sold = host.printed();

        tab.btnReImprimir.performClick();
        // A reprint emits a copy of every receipt of the last sale, so two sold fractions bring
        // the separator count to four.
        host.waitFor(() -> host.timesPrinted(SEPARATOR) == 4 && !host.busy(), 10000);
        // Expected output is the original two receipts, then for each one the COPIA heading, the
        // receipt text and its separator again. Splitting on the separator yields no empty piece
        // after the last one, since Java's split drops trailing empty strings.
        StringBuilder copies = new StringBuilder(sold);
        for (String receipt : sold.split(SEPARATOR)) {
            copies.append("COPIA\n\n").append(receipt).append(SEPARATOR);
        }
        assertEquals(copies.toString(), host.printed());

        // Only one reprint is allowed: the second press shows the no-reprints message and prints
        // nothing more.
        tab.btnReImprimir.performClick();
        assertTrue(host.waitFor(() -> host.shows(host.app.getString(R.string.msj_no_re_impresiones_disponibles)), 5000));
        assertEquals(copies.toString(), host.printed());
    }

    @Test
    public void cancelsChosenFractionsOfARecentTicket() {
        host.menu(R.id.action_productos);
        // Before any sale, the recent-tickets menu reports none from the last five minutes.
        assertEquals("No se han hecho apuestas hace menos de 5 minutos", host.waitAlert());
        sellFractions(3);

        Dialog detalle = openRecentTicket();
        RecyclerView filas = detalle.findViewById(R.id.rvdetallesBoletosLoteriaNacional);
        // One row per fraction sold.
        assertEquals(3, filas.getChildCount());
        // Keeps the description of the second row so the rows left after the cancel can be checked
        // against it.
        String anulada = ((TextView) filas.getChildAt(1).findViewById(R.id.tvDescripcionVenta2)).getText().toString();
        filas.getChildAt(1).findViewById(R.id.flCheckSelected).performClick();
        cancel(detalle);

        // The server keeps the other two fractions of the ticket.
        filas = openRecentTicket().findViewById(R.id.rvdetallesBoletosLoteriaNacional);
        assertEquals(2, filas.getChildCount());
        for (int i = 0; i < 2; i++) {
            // Neither of the two remaining fractions may carry the cancelled description.
            assertFalse(anulada.equals(((TextView) filas.getChildAt(i).findViewById(R.id.tvDescripcionVenta2)).getText().toString()));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorListsRecentTicketsAndCancelsThemInline() {
        sellFractions(3);
        // On the wide layout the recent tickets list lives on the tab itself, so the sale shows
        // there without opening the menu.
        RecyclerView lista = tab.rvBoletosLoteriaNacional;
        // One row per ticket: the three fractions of the sale share this row.
        assertTrue(host.waitFor(() -> lista.getChildCount() == 1 && !host.busy(), 5000));

        lista.getChildAt(0).findViewById(R.id.btnAnular).performClick();
        Dialog detalle = host.waitDialogWith(R.id.btnAnularDetalle);
        assertEquals(3, ((RecyclerView) detalle.findViewById(R.id.rvdetallesBoletosLoteriaNacional)).getAdapter().getItemCount());
        // Ticks every fraction at once, so the whole ticket is cancelled and the inline list is
        // hidden once empty.
        detalle.findViewById(R.id.tvCheckTodos).performClick();
        cancel(detalle);
        assertTrue(host.waitFor(() -> lista.getVisibility() == View.GONE && !host.busy(), 5000));
    }

    @Test
    public void paysAPrizeOnce() {
        Dialog ganadores = lookUpWinners("4321", "1234567");
        // The winners popup shows the draw number typed in the lookup popup.
        assertEquals("4321", ((TextView) ganadores.findViewById(R.id.tvNoSorteo)).getText().toString());
        add(ganadores, "1234567");
        // Only ticket 1234567 has been added, so the total is its single 500.00 prize.
        assertEquals("$500.00", ((TextView) ganadores.findViewById(R.id.tvValorTotal)).getText().toString());
        pay(ganadores, "$500.00");
        // The payment receipt lists the ticket with its prize.
        assertTrue(host.printed().contains("1234567      $500.00"));

        // The server now reports the ticket as paid.
        ganadores = lookUpWinners("4321", "1234567");
        add(ganadores, "1234567");
        // Looking up the same ticket after payment is refused with the already-paid message, and
        // the pay button is disabled.
        assertEquals(host.app.getString(R.string.msg_error_ticket_ya_pago), host.alertText());
        assertFalse(ganadores.findViewById(android.R.id.button1).isEnabled());
    }

    @Test
    public void totalsPrizesPastAThousandAsTicketsAreAddedAndRemoved() {
        Dialog ganadores = lookUpWinners("4321", "1234567");
        TextView total = ganadores.findViewById(R.id.tvValorTotal);
        add(ganadores, "1234567");
        add(ganadores, "1234569");
        add(ganadores, "1234568");
        // Prizes add up as tickets are entered. 1234567 pays 500 and 1234568 pays 75, as the next
        // test shows, so 1234569 accounts for the remaining 600 of 1,175. The total is shown with
        // a thousands comma.
        assertEquals("$1,175.00", total.getText().toString());
        RecyclerView filas = ganadores.findViewById(R.id.rvInfoTickets);
        // Waits until all three rows are laid out before tapping one.
        host.waitFor(() -> filas.getChildCount() == 3, 5000);
        // Removing the third row takes off 75, matching the last ticket added: 1,175 - 75 = 1,100.
        filas.getChildAt(2).findViewById(R.id.btnQuitar).performClick();
        assertEquals("$1,100.00", total.getText().toString());
        pay(ganadores, "$1,100.00");
    }

    @Test
    public void winnersPopupTakesEachListedTicketOnce() {
        tab.btnPagar.performClick();
        // A six-digit ticket number is refused at lookup; the other tests use seven digits.
        enterTicket("4321", "123456");
        assertEquals("Debe ingresar un valor válido para el campo Número Boleto", host.alertText());

        // The ticket typed at lookup is not added on its own: only tickets entered with add count
        // toward the total.
        Dialog ganadores = lookUpWinners("4321", "1234567");
        add(ganadores, "7654321");
        // A ticket not listed as a winner for the draw is refused.
        assertEquals(host.app.getString(R.string.msg_error_numero_digitado_no_existe), host.alertText());
        add(ganadores, "1234568");
        add(ganadores, "1234568");
        // Entering the same ticket twice is refused, so the total stays at the single 75.00 prize.
        assertEquals(host.app.getString(R.string.msg_error_ticket_ya_ingresado), host.alertText());
        assertEquals("$75.00", ((TextView) ganadores.findViewById(R.id.tvValorTotal)).getText().toString());
    }

    @Test
    public void saleNeedsALotteryANumberAndAPurchaseType() {
        // The checks run in this order: lottery, then purchase type, then a number or random play.
        tab.btnConfirmar.performClick();
        assertEquals("Seleccione una lotería", host.waitAlert());
        card();
        tab.btnConfirmar.performClick();
        assertEquals("Seleccione tipo de compra", host.waitAlert());
        tab.checkCompleto.performClick();
        tab.checkIzquierda.performClick();
        tab.btnConfirmar.performClick();
        assertEquals("Digite al menos un número o use una jugada aleatoria.", host.waitAlert());
        // None of the refused attempts reaches the printer.
        assertEquals("", host.printed());
    }

    private void card() {
        RecyclerView rv = tab.rvProducts;
        // Taps the first product card, laid out as child 0 of the list.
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
        // Accepts the sale's confirmation popup.
        host.confirm();
        // Waits up to 15 seconds until one receipt per fraction is printed and the host is idle.
        assertTrue(host.waitFor(() -> host.timesPrinted(SEPARATOR) == receipts && !host.busy(), 15000));
    }

    /** Opens the recent-tickets list from the menu and taps its first row: the fractions popup. */
    private Dialog openRecentTicket() {
        host.menu(R.id.action_productos);
        Dialog lista = host.waitDialogWith(R.id.rvBoletosLoteriaNacional);
        RecyclerView rv = lista.findViewById(R.id.rvBoletosLoteriaNacional);
        // The list fills from the server, so the helper waits for at least one row before tapping.
        host.waitFor(() -> rv.getChildCount() > 0, 5000);
        rv.getChildAt(0).findViewById(R.id.btnAnular).performClick();
        Dialog detalle = host.waitDialogWith(R.id.btnAnularDetalle);
        RecyclerView filas = detalle.findViewById(R.id.rvdetallesBoletosLoteriaNacional);
        // Fraction rows load after the popup opens, so the helper waits until they appear and the
        // host is idle.
        host.waitFor(() -> filas.getChildCount() > 0 && !host.busy(), 5000);
        return detalle;
    }

    private void cancel(Dialog detalle) {
        detalle.findViewById(R.id.btnAnularDetalle).performClick();
        host.confirm();
        // The detail popup must close right after the cancel is confirmed.
        assertFalse(detalle.isShowing());
        // Waits for the result alert to go away so the next step does not read it.
        host.waitFor(() -> host.alertText() == null, 5000);
    }

    private void enterTicket(String sorteo, String boleto) {
        // The lookup popup is found by its ticket field.
        Dialog envio = host.waitDialogWith(R.id.etNuBoleto);
        ((TextView) envio.findViewById(R.id.etNuSorteo)).setText(sorteo);
        ((TextView) envio.findViewById(R.id.etNuBoleto)).setText(boleto);
        envio.findViewById(android.R.id.button1).performClick();
        // Stops on either outcome: an alert once the host is idle, or the winners popup with its
        // add button. Because && binds tighter than ||, the condition reads (idle and alert) or
        // (popup with add button).
        host.waitFor(() -> !host.busy() && host.alertText() != null || host.dialog() != null
                && host.dialog().findViewById(R.id.btnAgregar) != null, 15000);
    }

    private Dialog lookUpWinners(String sorteo, String boleto) {
        tab.btnPagar.performClick();
        enterTicket(sorteo, boleto);
        return host.waitDialogWith(R.id.btnAgregar);
    }

    /** Pays the tickets added to the winners popup and waits for the receipt's total. */
    private void pay(Dialog ganadores, String total) {
        // The pay button opens a confirmation naming the total.
        ganadores.findViewById(android.R.id.button1).performClick();
        assertEquals("¿Desea pagar el premio de " + total + "?",
                ((TextView) host.waitDialogWith(R.id.tvMensaje).findViewById(R.id.tvMensaje)).getText().toString());
        host.press(android.R.id.button1);
        // Payment counts as done once the receipt prints the same total after Total pagado.
        assertTrue(host.waitFor(() -> host.printed().contains("Total pagado    " + total), 15000));
    }

    private void add(Dialog ganadores, String ticket) {
        ((TextView) ganadores.findViewById(R.id.etNoTicket)).setText(ticket);
        // The add button reads the ticket field, so its text must be set first.
        ganadores.findViewById(R.id.btnAgregar).performClick();
    }
}
