package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Jobs 10-13: the lottery-bet tab (tab 0 of the sale screen, the home screen after login). */
@RunWith(RobolectricTestRunner.class)
public class BancaJobsTest {

    static final int[] DIGITS = {R.id.btnNumero0, R.id.btnNumero1, R.id.btnNumero2, R.id.btnNumero3, R.id.btnNumero4,
            R.id.btnNumero5, R.id.btnNumero6, R.id.btnNumero7, R.id.btnNumero8, R.id.btnNumero9};

    private final AppHost host = new AppHost();
    private BancaFragment banca;

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in with a paired printer and shows the sale tab at index. */
    static <T extends Fragment> T open(AppHost host, int index) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("MAC_PRINTER", "00:11:22:33:44:55").commit();
        assertTrue(host.login("vendedor1", "1234", null));
        return host.tab(index);
    }

    /** Clicks a view of the tab and runs the main thread 200 ms on, past the app's 100 ms refocus. */
    static void click(View tab, int id) {
        tab.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Presses the keypad of the tab: digits, "." and "\n" for Enter. */
    static void type(View tab, String keys) {
        for (char c : keys.toCharArray()) {
            click(tab, c == '\n' ? R.id.btnEnter : c == '.' ? R.id.btnPunto : DIGITS[c - '0']);
        }
    }

    /** The text of the newest Snackbar on screen, or null. */
    static String snack(View view) {
        String text = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = snack(((ViewGroup) view).getChildAt(i));
            text = inner == null ? text : inner;
        }
        return text;
    }

    /** Prints the ticket(s) and waits for the success alert, which it closes. */
    static void sell(AppHost host, View tab) {
        click(tab, R.id.btnImpresion);
        assertTrue(host.waitFor(() -> !host.busy() && host.alertText() != null, 15000));
        assertEquals("Proceso exitoso", host.alertText());
        host.press(android.R.id.button1);
    }

    /** The codes of the tickets printed so far (the texts of their QRs). */
    static List<String> codes(AppHost host) {
        try {
            List<String> codes = new ArrayList<>();
            Matcher m = Pattern.compile("\\[QR QR_CODE: (\\S+)]").matcher(host.printed());
            while (m.find()) {
                codes.add(m.group(1));
            }
            return codes;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String lastCode(AppHost host) {
        List<String> codes = codes(host);
        return codes.get(codes.size() - 1);
    }

    /** Presses the positive button of the dialog on top, also where the app gave it its own id. */
    static void positive(AppHost host) {
        ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the ticket-code dialog of the tab (load or verify), types the code and confirms. */
    static EditText askCode(AppHost host, View tab, int button, int field, String code) {
        click(tab, button);
        EditText text = host.dialog().findViewById(field);
        text.setText(code);
        positive(host);
        host.waitFor(() -> !host.busy(), 15000);
        return text;
    }

    static RecyclerView dialogList(AppHost host, int id) {
        RecyclerView list = host.dialog().findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        return list;
    }

    private void open() throws Exception {
        banca = open(host, 0);
    }

    private void click(int id) {
        click(banca.getView(), id);
    }

    private void type(String keys) {
        type(banca.getView(), keys);
    }

    private List<String> rows() {
        return host.visibleTexts(banca.rvBancaItems);
    }

    private String snack() {
        return snack(host.activity.getWindow().getDecorView());
    }

    private void menu(int id) {
        shadowOf(host.activity).clickMenuItem(id);
        idle();
    }

    @Test
    public void sellsAQuinielaAndAPaleTicket() throws Exception {
        open();
        type("12\n10\n1\n1234\n5\n1.2\n");
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "1234", "5", "PALE", "0", "0", "0"), rows());
        sell(host, banca.getView());
        String ticket = host.printed();
        assertTrue(ticket, ticket.contains("-QUINIELA(NACIONAL)-\nNúm.  Valor     Núm.  Valor\n12   $10"));
        assertTrue(ticket, ticket.contains("-PALE(NACIONAL,LEIDSA)-\nNúm.    Valor   Núm.    Valor\n12-34  $5"));
        assertTrue(ticket, ticket.contains("MONTO TOTAL $20"));
        assertTrue(ticket, lastCode(host).contains("+"));
        assertEquals(Arrays.asList("0", "0", "0"), rows());
    }

    @Test
    public void reprintsTheLastTicketOnceAsACopy() throws Exception {
        open();
        menu(R.id.action_reimprimir);
        assertEquals("No se ha realizado ventas.", snack());
        type("12\n10\n1\n");
        sell(host, banca.getView());
        String original = host.printed();
        menu(R.id.action_reimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        String copy = host.printed().substring(original.length());
        assertTrue(copy, copy.startsWith(" COPIA"));
        assertTrue(copy, copy.contains("12   $10") && copy.contains("MONTO TOTAL $10") && copy.contains(lastCode(host)));
        menu(R.id.action_reimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        assertEquals(original + copy, host.printed());
    }

    @Test
    public void copiesAPreviousTicketWithOtherLotteries() throws Exception {
        open();
        type("12\n10\n1\n1234\n5\n1.2\n");
        sell(host, banca.getView());
        String code = lastCode(host);
        EditText field = askCode(host, banca.getView(), R.id.btnLoadBet, R.id.etVerificacion, code.replace("+", ""));
        assertEquals("Ticket inválido", field.getError().toString());
        field.setText(code);
        positive(host);
        host.waitFor(() -> !host.busy(), 15000);
        // The stored bets come back with the new-lotteries dialog over them.
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "1234", "5", "PALE"), rows());
        RecyclerView lotteries = dialogList(host, R.id.rvLoterias);
        CheckBox nacional = lotteries.getChildAt(0).findViewById(R.id.chkLoteria);
        CheckBox leidsa = lotteries.getChildAt(1).findViewById(R.id.chkLoteria);
        assertEquals("NACIONAL", nacional.getText().toString());
        assertTrue(nacional.isChecked() && leidsa.isChecked());
        nacional.performClick();
        positive(host);
        idle();
        assertEquals(Arrays.asList("12", "10", "LEIDSA", "QUINIELA", "1234", "5", "LEIDSA", "PALE", "0", "0", "0"), rows());
        int before = host.printed().length();
        sell(host, banca.getView());
        String ticket = host.printed().substring(before);
        assertTrue(ticket, ticket.contains("-QUINIELA(LEIDSA)-") && ticket.contains("-PALE(LEIDSA)-") && ticket.contains("MONTO TOTAL $15"));
        assertTrue(ticket, !lastCode(host).equals(code));
    }

    @Test
    public void copiesAScannedTicket() throws Exception {
        open();
        type("12\n10\n1\n");
        sell(host, banca.getView());
        click(R.id.btnLoadBet);
        host.dialog().findViewById(R.id.ivScanCode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(3, scan.requestCode);
        shadowOf(host.activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", lastCode(host)));
        host.waitFor(() -> !host.busy(), 15000);
        assertTrue(host.dialog().findViewById(R.id.rvLoterias) != null);
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA"), rows());
    }

    @Test
    public void showsTheLotteriesAndTheirClosingTimes() throws Exception {
        open();
        menu(R.id.action_loterias);
        List<String> texts = host.visibleTexts(dialogList(host, R.id.rvInfoLoterias));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("NACIONAL", "20:45:00", "LOTEKA", "19:45:00")));
    }

    @Test
    public void refusesIncompleteBetsAndCopiesTheRowAbove() throws Exception {
        open();
        click(R.id.btnImpresion);
        assertEquals("Seleccione al menos un ítem", snack());
        type("1\n");
        assertEquals("Número inválido", snack());
        type("2\n\n");
        assertEquals("Valor inválido", snack());
        type("10\n");
        click(R.id.btnImpresion);
        assertEquals("Seleccione las loterías", snack());
        // Value 0 and lottery 0 on a later row take the row above's.
        type("1\n34\n\n\n");
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "34", "10", "NACIONAL", "QUINIELA", "0", "0", "0"), rows());
    }

    @Test
    public void productFollowsTheNumberAndTheLottery() throws Exception {
        open();
        TextView producto = banca.rvBancaItems.getChildAt(0).findViewById(R.id.tvProductoApuesta);
        List<String> productos = new ArrayList<>();
        for (char c : "123456".toCharArray()) {
            type(String.valueOf(c));
            productos.add(producto.getText().toString());
        }
        assertEquals(Arrays.asList("", "QUINIELA", "3 CIFRAS", "PALE", "", "TRIPLETA"), productos);
        click(R.id.btnBorrar);
        click(R.id.btnBorrar);
        // LOTEKA (11) is a 4-digit lottery: a 4-digit number plays 4 CIFRAS there, combined with a
        // trailing "."; a 2-digit number is refused. Two other lotteries with "." make a super palé.
        type("\n5\n11\n1234\n5\n11.\n1234\n5\n1.2.\n12\n5\n11\n");
        assertEquals("Lotería no válida", snack());
        assertEquals(Arrays.asList("1234", "5", "LOTEKA", "4 CIFRAS", "1234", "5", "LOTEKA", "4 CIFRAS COMBINADO",
                "1234", "5", "SUPER PALE", "12", "5", "11", "QUINIELA"), rows());
        click(R.id.btnBorrar);
        click(R.id.btnBorrar);
        type("2\n");
        sell(host, banca.getView());
        String ticket = host.printed();
        assertTrue(ticket, ticket.contains("-4 CIFRAS(LOTEKA)-") && ticket.contains("-4 CIFRAS COMB(LOTEKA)-")
                && ticket.contains("-SUPERPALE(NACIONAL,LEIDSA)-") && ticket.contains("MONTO TOTAL $20"));
    }

    @Test
    public void combinesPalesAndTripletasOncePerTicket() throws Exception {
        open();
        type("12\n10\n1\n");
        click(R.id.btnPale);
        assertEquals("No se pudieron combinar los números", host.alertText());
        host.press(android.R.id.button1);
        type("34\n\n\n56\n\n\n");
        click(R.id.btnPale);
        ((EditText) host.dialog().findViewById(R.id.txtValorNumComb)).setText("5");
        positive(host);
        click(R.id.btnTripleta);
        ((EditText) host.dialog().findViewById(R.id.txtValorNumComb)).setText("2");
        positive(host);
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "34", "10", "NACIONAL", "QUINIELA", "56", "10", "NACIONAL",
                "QUINIELA", "1234", "5", "NACIONAL", "PALE", "1256", "5", "NACIONAL", "PALE", "3456", "5", "NACIONAL", "PALE",
                "123456", "2", "NACIONAL", "TRIPLETA", "0", "0", "0"), rows());
        click(R.id.btnPale);
        assertEquals("Ingrese números para combinar palés", host.alertText());
        host.press(android.R.id.button1);
        click(R.id.btnTripleta);
        assertEquals("Ingrese números para combinar tripletas", host.alertText());
        host.press(android.R.id.button1);
        sell(host, banca.getView());
        assertTrue(host.printed(), host.printed().contains("MONTO TOTAL $47"));
    }

    @Test
    public void refusesARepeatedLotteryAndEditsARowsLotteries() throws Exception {
        open();
        type("12\n10\n1.2.1\n");
        assertEquals("La lotería NACIONAL(1) ya se encuentra digitada", host.alertText());
        host.press(android.R.id.button1);
        assertEquals(Arrays.asList("12", "10", "1.2", "QUINIELA"), rows());
        type("\n");
        assertEquals("Total RD$20", banca.btnTotal.getTitle().toString());
        // The row now shows its lotteries button: it opens the row's lotteries, both checked.
        banca.rvBancaItems.getChildAt(0).findViewById(R.id.btnLoterias).performClick();
        host.waitFor(() -> host.dialog() != null, 2000);
        RecyclerView lotteries = dialogList(host, R.id.rvLoterias);
        CheckBox leidsa = lotteries.getChildAt(1).findViewById(R.id.chkLoteria);
        assertTrue(leidsa.isChecked());
        leidsa.performClick();
        positive(host);
        assertEquals(Arrays.asList("12", "10", "NACIONAL", "QUINIELA", "0", "0", "0"), rows());
        assertEquals("Total RD$10", banca.btnTotal.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorShowsTotalLotteriesAndReprintOnButtons() throws Exception {
        open();
        click(R.id.btnReimprimir);
        assertEquals("No se ha realizado ventas.", snack());
        type("12\n10\n1.2\n");
        assertEquals("Total RD$20", banca.tvTotalVenta.getText().toString());
        sell(host, banca.getView());
        int before = host.printed().length();
        click(R.id.btnReimprimir);
        host.waitFor(() -> !host.busy(), 5000);
        assertTrue(host.printed().substring(before), host.printed().substring(before).contains("COPIA"));
        click(R.id.btnLoterias);
        assertTrue(host.visibleTexts(dialogList(host, R.id.rvInfoLoterias)).contains("LEIDSA"));
    }
}
