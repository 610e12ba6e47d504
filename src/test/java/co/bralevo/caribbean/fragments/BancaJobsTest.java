/*
 * Drives the lottery sale tab through an AppHost. open() takes tab 0 of the sale screen into
 * banca. Each test then types keys that fill bet rows in number, value, lottery order, and checks
 * the texts the rows show, the printed ticket and the ticket code. The expected rows fix the
 * lottery numbers the tests use: 1 is NACIONAL, 2 LEIDSA and 11 LOTEKA, and "1.2" plays the first
 * two. recreate() rebuilds the activity and must reload banca, because the old fragment belongs to
 * the destroyed screen.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;

/** The lottery-bet tab (tab 0 of the sale screen, the home screen after login). */
@RunWith(RobolectricTestRunner.class)
public class BancaJobsTest {

    /** The total and buttons that only the monitor's code wires; the handheld has them in the menu. */
    private static final int[] MONITOR_ONLY = {R.id.tvTotalVenta, R.id.btnLoterias, R.id.btnReimprimir, R.id.btnUltimo};

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own host, and
     * stop() runs after each one.
     */
    private final AppHost host = new AppHost();
    private BancaFragment banca;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * RecyclerView creates its row views during layout, so without measure and layout at 600 by
     * 1200 getChildAt would find no rows in the dialog's list.
     */
    private RecyclerView dialogList(int id) {
        RecyclerView list = host.dialog().findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        return list;
    }

    private void open() throws Exception {
        banca = host.saleTab(0);
    }

    private void click(int id) {
        host.click(banca.getView(), id);
    }

    private void type(String keys) {
        host.type(banca.getView(), keys);
    }

    /**
     * A row on one lottery lists number, value, lottery and product; the PALE row of the first
     * test shows fewer texts, and the trailing "0", "0", "0" is the empty row waiting for input.
     */
    private List<String> rows() {
        return host.visibleTexts(banca.rvBancaItems);
    }

    @Test
    public void sellsAQuinielaAndAPaleTicket() throws Exception {
        open();
        // Two rows: 12 for 10 on lottery 1, then 1234 for 5 on lotteries 1 and 2, which the rows
        // show as a palé.
        type("12\n10\n1\n1234\n5\n1.2\n");
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "1234", "5", "PALE", "0", "0", "0"), rows());
        host.printTicket(banca.getView());
        String ticket = host.printed();
        assertTrue(ticket, ticket.contains("-QUINIELA(NACIONAL)-\nNúm.  Valor     Núm.  Valor\n12   $10"));
        assertTrue(ticket, ticket.contains("-PALE(NACIONAL,LEIDSA)-\nNúm.    Valor   Núm.    Valor\n12-34  $5"));
        // The total is 20: 10 for the quiniela plus 5 for the palé on each of its two lotteries.
        assertTrue(ticket, ticket.contains("MONTO TOTAL $20"));
        // Only the "+" inside the code is checked here; the copy test shows that the code without
        // it is refused.
        assertTrue(ticket, host.lastCode().contains("+"));
        // After printing, only the empty row is left.
        assertEquals(Arrays.asList("0", "0", "0"), rows());
    }

    @Test
    public void reprintsTheLastTicketOnceAsACopy() throws Exception {
        open();
        // Asked before any sale, reprint prints nothing and reports that there is no sale.
        host.menu(R.id.action_reimprimir);
        assertEquals("No se ha realizado ventas.", host.snackbar());
        type("12\n10\n1\n");
        host.printTicket(banca.getView());
        String original = host.printed();
        host.menu(R.id.action_reimprimir);
        // The reprint finishes in the background, so the test waits up to 5 seconds for the host
        // to stop being busy before it reads the printer.
        host.waitFor(() -> !host.busy(), 5000);
        // Everything printed after the original ticket is the copy.
        String copy = host.printedSince(original.length());
        assertTrue(copy, copy.startsWith(" COPIA"));
        assertTrue(copy, copy.contains("12   $10") && copy.contains("MONTO TOTAL $10") && copy.contains(host.lastCode()));
        host.menu(R.id.action_reimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        // The second reprint adds nothing: the output is still the original followed by a single
        // copy.
        assertEquals(original + copy, host.printed());
    }

    @Test
    public void copiesAPreviousTicketWithOtherLotteries() throws Exception {
        open();
        type("12\n10\n1\n1234\n5\n1.2\n");
        host.printTicket(banca.getView());
        String code = host.lastCode();
        // The code with its "+" removed puts an error on the code field and leaves the dialog
        // open.
        EditText field = host.enterCode(banca.getView(), R.id.btnLoadBet, R.id.etVerificacion, code.replace("+", ""));
        assertEquals("Ticket inválido", field.getError().toString());
        field.setText(code);
        host.positive();
        // Loading the stored ticket runs in the background, so the wait allows up to 15 seconds.
        host.waitFor(() -> !host.busy(), 15000);
        // The stored bets come back with the new-lotteries dialog over them.
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "1234", "5", "PALE"), rows());
        RecyclerView lotteries = dialogList(R.id.rvLoterias);
        CheckBox nacional = lotteries.getChildAt(0).findViewById(R.id.chkLoteria);
        CheckBox leidsa = lotteries.getChildAt(1).findViewById(R.id.chkLoteria);
        assertEquals("NACIONAL", nacional.getText().toString());
        // Both lotteries of the stored ticket start out checked.
        assertTrue(nacional.isChecked() && leidsa.isChecked());
        // Unchecking NACIONAL leaves LEIDSA for every loaded row.
        nacional.performClick();
        host.positive();
        host.idle();
        // Both rows now play LEIDSA only, and a new empty row follows them.
        assertEquals(Arrays.asList("12", "10", "LEIDSA", "QUINIELA", "1234", "5", "LEIDSA", "PALE", "0", "0", "0"), rows());
        int before = host.printed().length();
        host.printTicket(banca.getView());
        String ticket = host.printedSince(before);
        // With one lottery per row the total falls to 15, that is 10 plus 5.
        assertTrue(ticket, ticket.contains("-QUINIELA(LEIDSA)-") && ticket.contains("-PALE(LEIDSA)-") && ticket.contains("MONTO TOTAL $15"));
        // The new sale gets a code of its own.
        assertTrue(ticket, !host.lastCode().equals(code));
    }

    @Test
    public void copiesAScannedTicket() throws Exception {
        open();
        type("12\n10\n1\n");
        host.printTicket(banca.getView());
        click(R.id.btnLoadBet);
        // The scan returns the printed ticket's code; the loaded bet and the lotteries dialog come
        // up just as with a typed code.
        host.scan(host.dialog().findViewById(R.id.ivScanCode), 3, host.lastCode());
        assertTrue(host.dialog().findViewById(R.id.rvLoterias) != null);
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA"), rows());
    }

    @Test
    public void showsTheLotteriesAndTheirClosingTimes() throws Exception {
        open();
        host.menu(R.id.action_loterias);
        List<String> texts = host.visibleTexts(dialogList(R.id.rvInfoLoterias));
        // Each lottery is listed with its closing time; the check covers only membership, not
        // order.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("NACIONAL", "20:45:00", "LOTEKA", "19:45:00")));
    }

    @Test
    public void refusesIncompleteBetsAndCopiesTheRowAbove() throws Exception {
        open();
        // Printing with no rows is refused.
        click(R.id.btnImpresion);
        assertEquals("Seleccione al menos un ítem", host.snackbar());
        type("1\n");
        // A single digit is not a playable number.
        assertEquals("Número inválido", host.snackbar());
        // The second digit completes 12, and the empty value that follows is refused.
        type("2\n\n");
        assertEquals("Valor inválido", host.snackbar());
        type("10\n");
        click(R.id.btnImpresion);
        // A row that has a number and a value but no lottery cannot be printed.
        assertEquals("Seleccione las loterías", host.snackbar());
        // Value 0 and lottery 0 on a later row take the row above's.
        type("1\n34\n\n\n");
        // Row 34 took value 10 and NACIONAL from the row above, and its product follows from its
        // two digits.
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "34", "10", "NACIONAL", "QUINIELA", "0", "0", "0"), rows());
    }

    @Test
    public void threeDigitRowCopiedBelowPlaysTheCombinedProductItShows() throws Exception {
        open();
        // 123 for 5 on lotteries 1 and 2, then 456 with value and lottery left empty, so both are
        // copied from the row above.
        type("123\n5\n1.2\n456\n\n\n");
        host.printTicket(banca.getView());
        String ticket = host.printed();
        // Both three-digit rows on two lotteries print under one combined heading, not as a super
        // palé.
        assertTrue(ticket, ticket.contains("-3 CIFRAS COMB(NACIONAL,LEIDSA)-") && !ticket.contains("SUPERPALE"));
    }

    @Test
    public void productFollowsTheNumberAndTheLottery() throws Exception {
        open();
        // The product label of the first row, read after each keystroke.
        TextView producto = banca.rvBancaItems.getChildAt(0).findViewById(R.id.tvProductoApuesta);
        List<String> productos = new ArrayList<>();
        for (char c : "123456".toCharArray()) {
            type(String.valueOf(c));
            productos.add(producto.getText().toString());
        }
        // One digit shows no product, two a quiniela, three 3 CIFRAS, four a palé, five none and
        // six a tripleta.
        assertEquals(Arrays.asList("", "QUINIELA", "3 CIFRAS", "PALE", "", "TRIPLETA"), productos);
        click(R.id.btnBorrar);
        // Two Borrar presses drop the last two digits and leave 1234, which the leading newline
        // below enters.
        click(R.id.btnBorrar);
        // LOTEKA (11) is a 4-digit lottery: a 4-digit number plays 4 CIFRAS there, combined with a
        // trailing "."; a 2-digit number is refused. Two other lotteries with "." make a super palé.
        type("\n5\n11\n1234\n5\n11.\n1234\n5\n1.2.\n12\n5\n11\n");
        // The last row, 12 on LOTEKA, was refused, so it stays in edit with its lottery field
        // still 11.
        assertEquals("Lotería no válida", host.snackbar());
        assertEquals(Arrays.asList("1234", "5", "LOTEKA", "4 CIFRAS", "1234", "5", "LOTEKA", "4 CIFRAS COMBINADO",
                "1234", "5", "SUPER PALE", "12", "5", "11", "QUINIELA"), rows());
        click(R.id.btnBorrar);
        // These two presses clear the 11, so lottery 2 can be typed for that row.
        click(R.id.btnBorrar);
        type("2\n");
        host.printTicket(banca.getView());
        String ticket = host.printed();
        // Four bets of 5 make 20, so the super palé counts once, unlike the two-lottery palé of
        // the first test.
        assertTrue(ticket, ticket.contains("-4 CIFRAS(LOTEKA)-") && ticket.contains("-4 CIFRAS COMB(LOTEKA)-")
                && ticket.contains("-SUPERPALE(NACIONAL,LEIDSA)-") && ticket.contains("MONTO TOTAL $20"));
    }

    @Test
    public void combinesPalesAndTripletasOncePerTicket() throws Exception {
        open();
        type("12\n10\n1\n");
        click(R.id.btnPale);
        // A single number cannot make a palé; button1 closes the alert.
        assertEquals("No se pudieron combinar los números", host.alertText());
        host.press(android.R.id.button1);
        // Rows 34 and 56 copy value 10 and NACIONAL from the row above.
        type("34\n\n\n56\n\n\n");
        click(R.id.btnPale);
        ((EditText) host.dialog().findViewById(R.id.txtValorNumComb)).setText("5");
        // The combination dialog asks for one value, and every row it creates gets that value.
        host.positive();
        click(R.id.btnTripleta);
        ((EditText) host.dialog().findViewById(R.id.txtValorNumComb)).setText("2");
        host.positive();
        // The palé gives one row for each pair of the three numbers, and the tripleta one row for
        // all three.
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "34", "10", "NACIONAL", "QUINIELA", "56", "10", "NACIONAL",
                "QUINIELA", "1234", "5", "NACIONAL", "PALE", "1256", "5", "NACIONAL", "PALE", "3456", "5", "NACIONAL", "PALE",
                "123456", "2", "NACIONAL", "TRIPLETA", "0", "0", "0"), rows());
        // Numbers that are already combined are not offered again, so both buttons now ask for new
        // numbers.
        click(R.id.btnPale);
        assertEquals("Ingrese números para combinar palés", host.alertText());
        host.press(android.R.id.button1);
        click(R.id.btnTripleta);
        assertEquals("Ingrese números para combinar tripletas", host.alertText());
        host.press(android.R.id.button1);
        host.printTicket(banca.getView());
        // 3 × 10 + 3 × 5 + 2 = 47.
        assertTrue(host.printed(), host.printed().contains("MONTO TOTAL $47"));
    }

    @Test
    public void refusesARepeatedLotteryAndEditsARowsLotteries() throws Exception {
        open();
        type("12\n10\n1.2.1\n");
        // Lottery 1 appears twice in 1.2.1, which raises an alert; afterwards the field holds 1.2.
        assertEquals("La lotería NACIONAL(1) ya se encuentra digitada", host.alertText());
        host.press(android.R.id.button1);
        assertEquals(Arrays.asList("12", "10", "1.2", "QUINIELA"), rows());
        type("\n");
        // A row on two lotteries counts 10 for each, so the total is 20.
        assertEquals("Total RD$20", banca.btnTotal.getTitle().toString());
        // The row now shows its lotteries button: it opens the row's lotteries, both checked.
        banca.rvBancaItems.getChildAt(0).findViewById(R.id.btnLoterias).performClick();
        // The dialog opens asynchronously, so the test waits up to 2 seconds for it.
        host.waitFor(() -> host.dialog() != null, 2000);
        RecyclerView lotteries = dialogList(R.id.rvLoterias);
        CheckBox leidsa = lotteries.getChildAt(1).findViewById(R.id.chkLoteria);
        assertTrue(leidsa.isChecked());
        // Unchecking LEIDSA leaves the row on NACIONAL alone and halves the total.
        leidsa.performClick();
        host.positive();
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "0", "0", "0"), rows());
        assertEquals("Total RD$10", banca.btnTotal.getTitle().toString());
    }

    /** Saves the sale screen's state and brings it up again from it, as after a rotation. */
    private void recreate() {
        Bundle state = new Bundle();
        Instrumentation instrumentation = new Instrumentation();
        // State is saved before the activity is destroyed, in the same order as a real rotation.
        instrumentation.callActivityOnSaveInstanceState(host.activity, state);
        instrumentation.callActivityOnDestroy(host.activity);
        // setup(state) runs the new activity's lifecycle with the saved bundle.
        host.activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        // The restored screen finishes its pending work before banca is set to the new tab 0
        // fragment.
        host.idle();
        banca = host.tab(0);
    }

    @Test
    public void lotteryDialogsShownWhenTheScreenIsRecreatedCloseAndTheSaleGoesOn() throws Exception {
        open();
        type("12\n10\n1\n");
        banca.rvBancaItems.getChildAt(0).findViewById(R.id.btnLoterias).performClick();
        // The row's lotteries dialog is open when the screen is rebuilt.
        assertTrue(host.waitFor(() -> host.dialog() != null, 2000));
        recreate();
        // The rebuilt screen shows no dialog and still accepts typing.
        assertNull(host.dialog());
        type("12\n10\n1\n");
        // The totals lottery view opens a second kind of lotteries dialog, and that one must not
        // survive the rebuild either.
        click(R.id.tvLoteriaApuestasTotales);
        assertTrue(host.waitFor(() -> host.dialog() != null, 2000));
        recreate();
        assertNull(host.dialog());
        type("12\n10\n1\n");
        host.printTicket(banca.getView());
        // The total is 10, not 30: the rows typed before each rebuild are not on the printed
        // ticket.
        assertTrue(host.printed(), host.printed().contains("MONTO TOTAL $10"));
    }

    @Test
    public void handheldShowsNoneOfTheMonitorButtons() throws Exception {
        open();
        for (int id : MONITOR_ONLY) {
            // In the default handheld configuration each of these views exists but is not shown.
            assertFalse(banca.getView().findViewById(id).isShown());
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorShowsTotalLotteriesAndReprintOnButtons() throws Exception {
        // The w1280dp-h800dp qualifiers select the wide layout in which these views are shown.
        open();
        for (int id : MONITOR_ONLY) {
            assertTrue(banca.getView().findViewById(id).isShown());
        }
        click(R.id.btnReimprimir);
        assertEquals("No se ha realizado ventas.", host.snackbar());
        type("12\n10\n1.2\n");
        // Here the total appears in the screen's own total view, which the handheld does not show.
        assertEquals("Total RD$20", banca.tvTotalVenta.getText().toString());
        host.printTicket(banca.getView());
        // The length is taken after the ticket, so only the reprint is read.
        int before = host.printed().length();
        click(R.id.btnReimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        assertTrue(host.printedSince(before), host.printedSince(before).contains("COPIA"));
        click(R.id.btnLoterias);
        assertTrue(host.visibleTexts(dialogList(R.id.rvInfoLoterias)).contains("LEIDSA"));
    }
}
