/*
 * Exercises the raffle sale tab, tab index 5, whose first card is RIFA MOTOR and second is RIFA
 * CASA. A sale follows a fixed order: pick a raffle card, reserve numbers with the add button,
 * keep them in the ticket-selection popup, then confirm the sale. The sell, confirmTickets and
 * confirmSale helpers follow that order. Tests check the printed receipt, the reprint and annul
 * flows, and that numbers dropped before the sale are released for reuse. On the wide layout the
 * reserved tickets are listed inline with a remove button instead of in the popup.
 */
package co.bralevo.caribbean.fragments;

import static co.bralevo.caribbean.AppHost.SEPARATOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** The Rifas tab of the sale screen (handheld unless marked). Raffles: 0 RIFA MOTOR (2 digits, 100.00), 1 RIFA CASA. */
@RunWith(RobolectricTestRunner.class)
public class VentaRifasJobsTest {

    private final AppHost host = new AppHost();
    private VentaRifasFragment tab;

    @Before
    public void openTab() throws Exception {
        tab = host.saleTab(5);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sellsARaffleTicket() {
        // Number 7 prints as 07, padded to the raffle's two digits, at 100.00 each.
        sell("7");
        String printed = host.printed();
        // One ticket, one receipt.
        assertEquals(1, host.timesPrinted(SEPARATOR));
        assertTrue(printed.contains("\nRIFA MOTOR\n"));
        assertTrue(printed.contains("\n  07       -       -    $100.00 \n"));
        assertTrue(printed.contains("MONTO TOTAL $100.00\n"));
        // The sale total resets after printing.
        assertEquals("Total $ 0.00", tab.btnTotal.getTitle().toString());
    }

    @Test
    public void showsARaffleDraws() {
        // The detail button of RIFA CASA opens its draws popup.
        card(1).findViewById(R.id.btnButtonDetalles).performClick();
        Dialog sorteos = host.waitDialogWith(R.id.btnCerrarRifas);
        // Draw dates are shown as yyyy/MM/dd; the expected ones fall 10 and 17 days after today.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        List<String> texts = host.visibleTexts(sorteos.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("RIFA CASA", "$200.00", "Rifa de una casa", "4", "2",
                LocalDate.now().plusDays(10).format(f), LocalDate.now().plusDays(17).format(f), "NAC", "LEI")));
    }

    @Test
    public void reprintsTheLastRaffleTicketOnceAsCopy() {
        sell("7");
        String sold = host.printed();
        tab.btnReImprimirRifas.performClick();
        host.waitFor(() -> host.timesPrinted(SEPARATOR) == 2 && !host.busy(), 10000);
        // The sold text already ends with its separator, so the copy is the COPIA heading plus the
        // same text.
        assertEquals(sold + "COPIA\n\n" + sold, host.printed());

        // Only one reprint is allowed; the second press leaves the printer output unchanged.
        tab.btnReImprimirRifas.performClick();
        assertTrue(host.waitFor(() -> host.shows(host.app.getString(R.string.msj_no_re_impresiones_disponibles)), 5000));
        assertEquals(sold + "COPIA\n\n" + sold, host.printed());
    }

    @Test
    public void annulsARaffleTicket() {
        sell("7");
        tab.btnAnularRifas.performClick();
        RecyclerView filas = host.waitDialogWith(R.id.rvBoletoRifas).findViewById(R.id.rvBoletoRifas);
        host.waitFor(() -> filas.getChildCount() == 1, 5000);
        // The only row is the ticket just sold, shown with its consecutive masked as **0100.
        assertEquals("**0100", ((TextView) filas.getChildAt(0).findViewById(R.id.tvConsecutivoRifas)).getText().toString());
        filas.getChildAt(0).findViewById(R.id.btnAnularRifas).performClick();
        host.confirm();
        host.waitFor(() -> host.alertText() == null, 5000);

        // The server lists no sale left to annul.
        tab.btnAnularRifas.performClick();
        // Once the sale is annulled, the annul list is empty and the no-records message shows
        // instead.
        assertEquals("No existen registros", host.waitAlert());
    }

    @Test
    public void untickedTicketIsReleasedAndLeftOutOfTheSale() {
        card(0);
        tab.checkAleatorioR.performClick();
        // Two random numbers at 100.00 each give the 200.00 total.
        tab.etCantidad.setValue(2);
        tab.btnAgregarR.performClick();
        confirmTickets();
        assertEquals("Total $ 200.00", tab.btnTotal.getTitle().toString());

        // The menu item reopens the selection; the seller unticks the first ticket.
        host.menu(R.id.info_productos_Rifa);
        // Remembers the first ticket's number before unticking it.
        View boleta = ticketRow(0);
        String liberada = ((TextView) boleta.findViewById(R.id.tvDetalleRifas1)).getText().toString();
        boleta.findViewById(R.id.flCheckSelectedRifas).performClick();
        confirmTickets();
        // With one ticket unticked, only 100.00 remains.
        assertEquals("Total $ 100.00", tab.btnTotal.getTitle().toString());
        confirmSale();
        // Exactly one price line prints, so the unticked number was left out of the sale.
        assertSoldOneTicket();

        // The released number can be reserved again.
        card(0);
        // The released number is typed back; reserving it again yields a row with that same
        // number.
        tab.etNoBoleta.setText(liberada);
        tab.btnAgregarR.performClick();
        assertEquals(liberada, ((TextView) ticketRow(0).findViewById(R.id.tvDetalleRifas1)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorReleasesARowBeforeTheSale() {
        card(0);
        tab.checkAleatorioR.performClick();
        tab.etCantidad.setValue(2);
        tab.btnAgregarR.performClick();
        RecyclerView filas = tab.rvDetalleVentasRifas;
        // Each reserved number is a row of the inline list.
        assertTrue(host.waitFor(() -> filas.getChildCount() == 2 && !host.busy(), 5000));
        assertEquals("Total $ 200.00", tab.tvTotalVenta.getText().toString());

        // Removing a row releases that number and lowers the total by its 100.00.
        filas.getChildAt(0).findViewById(R.id.btnQuitarDetalleRifa).performClick();
        assertTrue(host.waitFor(() -> filas.getChildCount() == 1 && !host.busy(), 5000));
        assertEquals("Total $ 100.00", tab.tvTotalVenta.getText().toString());
        confirmSale();
        assertSoldOneTicket();
    }

    @Test
    public void addAndConfirmNeedARaffleEnoughDigitsAndTickets() {
        // Pressing add with no raffle chosen is refused first.
        tab.btnAgregarR.performClick();
        assertTrue(host.waitFor(() -> host.shows(host.app.getString(R.string.msg_error_rifas)), 5000));
        card(1);
        tab.checkIzquierdaR.performClick();
        // A one-digit number is refused for RIFA CASA with the two-digit minimum.
        tab.etNoBoleta.setText("1");
        tab.btnAgregarR.performClick();
        assertTrue(host.waitFor(() -> host.shows("Digite mínimo 2 digitos"), 5000));
        // Confirming with nothing reserved is refused with the details error.
        tab.btnConfirmarR.performClick();
        assertTrue(host.waitFor(() -> host.shows(host.app.getString(R.string.msg_error_detalles_rifa)), 5000));
    }

    private View card(int i) {
        View card = tab.rvProductsRifas.getChildAt(i);
        // The click lands on the card's inner layout, which selects the raffle. The card is
        // returned so a test can reach its other buttons.
        card.findViewById(R.id.relativeLayout).performClick();
        return card;
    }

    /** Picks RIFA MOTOR, reserves the number, keeps it and sells it. */
    private void sell(String numero) {
        card(0);
        tab.etNoBoleta.setText(numero);
        tab.btnAgregarR.performClick();
        confirmTickets();
        confirmSale();
    }

    /** Row i of the ticket-selection popup. */
    private View ticketRow(int i) {
        // Finds the popup by its confirm button and waits until the list holds at least i + 1
        // rows.
        RecyclerView rv = host.waitDialogWith(R.id.btnConfirmarDetalleR).findViewById(R.id.rv_detalles_rifa);
        host.waitFor(() -> rv.getChildCount() > i, 5000);
        return rv.getChildAt(i);
    }

    private void confirmTickets() {
        // Keeps the ticked tickets and waits until the host is idle.
        host.waitDialogWith(R.id.btnConfirmarDetalleR).findViewById(R.id.btnConfirmarDetalleR).performClick();
        host.waitFor(() -> !host.busy(), 5000);
    }

    private void assertSoldOneTicket() {
        // Counts the price line, so the test fails if a second ticket also printed.
        assertEquals(1, host.timesPrinted("    $100.00 \n"));
        assertTrue(host.printed().contains("MONTO TOTAL $100.00\n"));
    }

    private void confirmSale() {
        (tab.btnConfirmarR != null ? tab.btnConfirmarR : tab.btnConfirmar).performClick();
        host.confirm();
        // Done when the host is idle and something has been printed.
        host.waitFor(() -> !host.busy() && !host.printed().isEmpty(), 15000);
    }
}
