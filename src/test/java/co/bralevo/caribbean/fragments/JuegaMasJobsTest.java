/*
 * Robolectric tests that drive the Juega+ tab through AppHost. Each test first calls open(), which
 * fetches tab 1 of the sale screen. It then types numbers into the fragment's view, clicks its
 * buttons by id, and checks the recycler rows, the snackbar or alert text, and the receipt text
 * that AppHost collects. A ticket code taken from host.lastCode() after a sale feeds the later
 * reprint, copy, prize-payment and cross-game checks, so each test has to sell before it can use a
 * code.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** The Juega+ Pega+ tab (tab 1 of the sale screen). */
@RunWith(RobolectricTestRunner.class)
public class JuegaMasJobsTest {

    /** The numbers drawn today for Juega+ in the server's data: a ticket with them wins a free ticket. */
    private static final String GANADOR = "3\n15\n7\n22\n11\n";

    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own host, which
     * stop() shuts down afterwards.
     */
    private final AppHost host = new AppHost();
    private JuegamasPegamasFragment fragment;
    private View juega;

    @After
    public void stop() {
        host.stop();
    }

    private void open() throws Exception {
        // fragment and juega stay null until this runs, so every test calls open() before rows()
        // or any host call on juega.
        fragment = host.saleTab(1);
        juega = fragment.getView();
    }

    private List<String> rows() {
        // The assertions show the layout of these texts: the typed numbers zero-padded to two
        // digits (3 becomes "03"), then a price row "RD$ 25.0".
        return host.visibleTexts(fragment.rvJuegaMasPegaMasItems);
    }

    @Test
    public void sellsOneTicketPerRow() throws Exception {
        open();
        host.type(juega, GANADOR);
        host.click(juega, R.id.btnAleatorio);
        List<String> rows = rows();
        assertEquals(Arrays.asList("03", "15", "07", "22", "11", "RD$ 25.0"), rows.subList(0, 6));
        assertEquals(13, rows.size());
        host.printTicket(juega);
        // Two codes mean one ticket was issued per row, and the assertion below requires them to
        // differ.
        assertTrue(host.waitFor(() -> !host.busy() && host.codes().size() == 2, 15000));
        assertNotEquals(host.codes().get(0), host.codes().get(1));
        // Text before the first heading lands in tickets[0], so tickets[1] and tickets[2] are the
        // two receipts.
        String[] tickets = host.printed().split("JUEGA MÁS PEGA MÁS");
        // Receipts pair the numbers with a dash and separate the pairs with two spaces, for
        // example "03-15  07-22  11", followed by the price.
        assertTrue(tickets[1], tickets[1].contains("03-15  07-22  11       25.0") && tickets[1].contains("RD$25.0"));
        assertTrue(tickets[2], tickets[2].contains(rows.get(6) + "-" + rows.get(7) + "  " + rows.get(8) + "-" + rows.get(9)));
        // After a sale the form is cleared back to the bare price row.
        assertEquals(Arrays.asList("RD$ 25.0"), rows());
    }

    @Test
    public void reprintsTheLastTicketOnce() throws Exception {
        open();
        // With nothing sold yet, a reprint is refused with a snackbar.
        host.click(juega, R.id.btnReimprimir);
        assertEquals("No se han realizado ventas.", host.snackbar());
        host.type(juega, GANADOR);
        host.printTicket(juega);
        // The printed length is recorded so that printedSince() returns only the text of the
        // reprint.
        int before = host.printed().length();
        host.click(juega, R.id.btnReimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        String copy = host.printedSince(before);
        assertTrue(copy, copy.startsWith("COPIA") && copy.contains("03-15  07-22  11") && copy.contains(host.lastCode()));
        // A second reprint of the same sale is refused, so a ticket can be copied only once.
        host.click(juega, R.id.btnReimprimir);
        assertEquals("No se han realizado ventas.", host.snackbar());
    }

    @Test
    public void copiesAPreviousTicket() throws Exception {
        open();
        host.type(juega, GANADOR);
        host.printTicket(juega);
        String code = host.lastCode();
        // "123" is not a valid code, so the error sits on the input field and the dialog stays
        // open until it is dismissed.
        assertEquals("Ticket inválido", host.enterCode(juega, R.id.btnLoadBet, R.id.etVerificacion, "123").getError().toString());
        host.dialog().dismiss();
        host.enterCode(juega, R.id.btnLoadBet, R.id.etVerificacion, code);
        // A loaded copy shows the numbers, an "RD$25" row and the price row.
        assertEquals(Arrays.asList("03", "15", "07", "22", "11", "RD$25", "RD$ 25.0"), rows());
        int before = host.printed().length();
        host.printTicket(juega);
        assertTrue(host.printedSince(before), host.printedSince(before).contains("03-15  07-22  11       25.0"));
        // Printing a copy issues a new code instead of reusing the old one.
        assertNotEquals(code, host.lastCode());
        // The same by scanning the code: the result comes back through the activity (request 5).
        host.click(juega, R.id.btnLoadBet);
        host.scan(host.dialog().findViewById(R.id.ivScanCode), 5, code);
        assertEquals(Arrays.asList("03", "15", "07", "22", "11", "RD$25", "RD$ 25.0"), rows());
    }

    @Test
    public void paysAFreeTicketPrizeWithANewTicket() throws Exception {
        open();
        host.type(juega, GANADOR);
        host.printTicket(juega);
        String code = host.lastCode();
        // Cancelled, the prize stays unpaid and the next sale is an ordinary one.
        host.enterCode(juega, R.id.btnValidar, R.id.etVerificacionTicket, code);
        // button2 is the dialog's negative button, which cancels the prize payment.
        host.press(android.R.id.button2);
        host.type(juega, GANADOR);
        host.printTicket(juega);
        assertTrue(host.printed(), !host.printed().contains("PAGO PREMIO"));
        host.enterCode(juega, R.id.btnValidar, R.id.etVerificacionTicket, code);
        // The payment dialog lists the ticket's game, numbers, amount and prize, followed by its
        // two buttons.
        assertEquals(Arrays.asList("JPM", "03-15 07-22 11", "JUEGAMAS", "RD$ 25.00", "Ticket gratis", "Cancelar", "Pagar"),
                host.dialogTexts());
        host.positive();
        host.waitFor(() -> !host.busy(), 15000);
        assertEquals("Ticket gratis", host.snackbar());
        // After payment the form holds only a "GRATIS" row until new numbers are typed.
        assertEquals(Arrays.asList("GRATIS"), rows());
        host.type(juega, "1\n2\n3\n4\n5\n");
        int before = host.printed().length();
        host.printTicket(juega);
        String printed = host.printedSince(before);
        // (?s) lets .* span newlines, so the approval line can appear anywhere in the receipt.
        assertTrue(printed, printed.contains("PAGO PREMIO") && printed.contains("Premio pagado: 25 Ticket: 000100")
                && printed.matches("(?s).*Aprobación: A\\d+.*"));
        assertTrue(printed, printed.contains("01-02  03-04  05       25.0"));
        // An ordinary sale after the free ticket clears the form again.
        host.type(juega, GANADOR);
        host.printTicket(juega);
        assertEquals(Arrays.asList("RD$ 25.0"), rows());
        // The prize is paid: the ticket verifies no more.
        host.enterCode(juega, R.id.btnValidar, R.id.etVerificacionTicket, code);
        // Once the prize is paid, verifying the same code raises an alert instead of the payment
        // dialog.
        assertEquals("El tiquete ya fue pagado", host.alertText());
    }

    @Test
    public void refusesNumbersOutOfRangeRepeatedOrMissing() throws Exception {
        open();
        // 27 is out of range and is refused; Borrar clears the entry before the next case.
        host.type(juega, "27\n");
        assertEquals("Número no válido", host.snackbar());
        host.click(juega, R.id.btnBorrar);
        host.type(juega, "\n2\n");
        assertEquals("Números repetidos", host.snackbar());
        host.click(juega, R.id.btnBorrar);
        host.click(juega, R.id.btnBorrar);
        // After the two Borrar clicks only "02" and "16" remain, so printing is refused as
        // incomplete and nothing reaches the printer.
        host.type(juega, "16\n");
        host.click(juega, R.id.btnImpresion);
        assertEquals("Complete todos los campos", host.snackbar());
        assertEquals(Arrays.asList("02", "16", "RD$ 25.0"), rows());
        assertEquals("", host.printed());
    }

    @Test
    public void refusesTicketsOfTheOtherGame() throws Exception {
        open();
        host.type(juega, GANADOR);
        host.printTicket(juega);
        String juegaMas = host.lastCode();
        // tab(0) switches to the Banca fragment so that a ticket of the other game can be sold
        // there.
        BancaFragment banca = host.tab(0);
        host.type(banca.getView(), "12\n10\n1\n");
        host.printTicket(banca.getView());
        String quiniela = host.lastCode();
        host.enterCode(banca.getView(), R.id.btnLoadBet, R.id.etVerificacion, juegaMas);
        // Each game refuses the other's codes; button1 closes each alert before the next attempt.
        assertEquals("Un ticket de Juega Más no se puede copiar aquí", host.alertText());
        host.press(android.R.id.button1);
        // Returns to tab 1 before juega is used again.
        host.tab(1);
        host.enterCode(juega, R.id.btnLoadBet, R.id.etVerificacion, quiniela);
        assertEquals("Ticket inválido para copia", host.alertText());
        host.press(android.R.id.button1);
        host.enterCode(juega, R.id.btnValidar, R.id.etVerificacionTicket, quiniela);
        assertEquals("El ticket no es de Juega Más", host.alertText());
    }
}
