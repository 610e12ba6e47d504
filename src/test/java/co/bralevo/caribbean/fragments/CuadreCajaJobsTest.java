/*
 * Tests the cash-closing screen against a host that already holds one sale. @Before logs in, sends
 * a quiniela of 1000 and opens the screen, so every report starts from 1000 sold, 100 commission
 * and 900 cash. consultar() opens the report popup whose fields and printouts the tests check;
 * arqueo() and dialogoToken() open the cash count and the loss dialog. Tests that need other
 * periods move stored records' dates by reflection and send further transactions before reopening
 * the screen.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Cash closing (drawer nav_cuadre_caja). Every test sells 1000 first: commission 10%, cash 900. */
@RunWith(RobolectricTestRunner.class)
public class CuadreCajaJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void abrir() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        // Fixture: a quiniela 13 on NACIONAL for 1000 (no prize), sent as BancaHandler sends sale 23.
        host.sendSale("0", "1000", "13|1|1000|1");
        abrirCuadre();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void periodReportShowsTheDayAndPrintsDetailedAndSummary() throws Exception {
        // A recharge of 100 with a commission of 5, added before the screen is reopened.
        host.transaction("500001", "|1|100|8095550100|SERIE|CONSEC|1234|10|7");
        abrirCuadre();
        String hoy = LocalDate.now().toString();
        assertEquals(hoy, texto(host.view(R.id.tvDateInicial)));
        assertEquals(hoy, texto(host.view(R.id.tvDateFinal)));

        Dialog popup = consultar();
        // 1000 + 100 sold = 1100, commissions 100 + 5 = 105, and 1100 − 105 = 995 to deliver,
        // which also fills the amount field.
        assertEquals("$1,100.00", texto(popup.findViewById(R.id.ventatotal)));
        assertEquals("$105.00", texto(popup.findViewById(R.id.comisiones)));
        assertEquals("$900.00", texto(popup.findViewById(R.id.benficioLoterias)));
        assertEquals("$995.00", texto(popup.findViewById(R.id.valoraentregar)));
        assertEquals("995.00", texto(host.view(R.id.edtValor)));

        ((AlertDialog) popup).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button prints the detailed report and the neutral one the summary; each
        // print is awaited by its text.
        host.waitFor(() -> !host.busy() && imprimio("VALOR A ENTREGAR"), 15000);
        String detallado = host.printed();
        assertTrue(detallado, detallado.contains("CUADRE DE VENTAS"));
        assertTrue(detallado, detallado.contains("De: " + hoy.replace("-", "/") + " Hasta: " + hoy.replace("-", "/")));
        assertTrue(detallado, detallado.contains("Banca No: 7 JUAN PEREZ"));
        assertTrue(detallado, detallado.contains("$900.00"));
        // The recharge section lists the operator with amount 100.00 and commission 5.00.
        assertTrue(detallado, detallado.matches("(?s).*2\\. DETALLE RECARGAS\nOperador  Monto +Comisión\nCLARO +\\$100\\.00 +\\$5\\.00 *\n.*"));
        assertFalse(detallado, detallado.contains("RESUMEN DE VENTAS"));

        ((AlertDialog) popup).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.waitFor(() -> !host.busy() && imprimio("RESUMEN DE VENTAS"), 15000);
        String resumen = host.printedSince(detallado.length());
        assertTrue(resumen, resumen.contains("BANCA CARIBE"));
        assertTrue(resumen, resumen.contains("900.00"));
        assertFalse(resumen, resumen.contains("VALOR A ENTREGAR"));
    }

    @Test
    public void periodPickedInTheCalendarIsTheOneReported() throws Exception {
        LocalDate ayer = LocalDate.now().minusDays(1);
        host.view(R.id.llFechaFinalPda).performClick();
        host.pickDate("date_final", ayer);
        // Built the way the screen shows dates, month unpadded and day padded: month 3, day 5 ends
        // in -3-05.
        String hasta = ayer.getYear() + "-" + ayer.getMonthValue() + "-" + String.format("%02d", ayer.getDayOfMonth());
        assertEquals(hasta, texto(host.view(R.id.tvDateFinal)));

        Dialog popup = consultar();
        assertEquals(" Hasta: " + hasta, texto(popup.findViewById(R.id.fechaFinal)));
        // The period ends yesterday, before the fixture sale, so nothing was sold in it.
        assertEquals("$0.00", texto(popup.findViewById(R.id.ventatotal)));
    }

    @Test
    public void cashHandedToACollectorIsPrintedAndLeavesTheDrawerEmpty() throws Exception {
        cerrarPopup(consultar());
        host.view(R.id.btnEntregar).performClick();
        host.waitFor(() -> !host.busy(), 15000);
        Spinner recaudadores = host.view(R.id.edtRecaudador);
        assertTrue(host.view(R.id.cvRecaudoCaja).isShown());
        // Entry 1 of the two with token 2222 is the pair this test delivers with.
        assertEquals(2, recaudadores.getAdapter().getCount());
        recaudadores.setSelection(1);
        ((TextView) host.view(R.id.edtToken)).setText("2222");
        host.view(R.id.btnEntregarCartera).performClick();
        // The confirmation shows the whole 900 of cash as the amount.
        assertTrue(host.dialogTexts().toString().contains("$900.00"));
        host.press(android.R.id.button1);
        // The test waits for both the success alert and the printed signature line, so the receipt
        // is complete before it is read.
        host.waitFor(() -> "Proceso exitoso".equals(host.alertText()) && imprimio("Firma"), 15000);
        assertEquals("Proceso exitoso", host.alertText());
        String recibo = host.printed();
        assertTrue(recibo, recibo.contains("RECIBO DE PAGO"));
        assertTrue(recibo, recibo.contains("Recibe: LUIS COBRADOR"));
        assertTrue(recibo, recibo.contains("Valor: 900.00"));
        host.press(android.R.id.button1);

        Dialog popup = consultar();
        assertEquals("$900.00", texto(popup.findViewById(R.id.ultimorecaudo)));
        // Handing over all 900 leaves 0 to deliver.
        assertEquals("$0.00", texto(popup.findViewById(R.id.valoraentregar)));
    }

    @Test
    public void periodStartingWithACollectionCarriesTheCashLeftBeforeIt() throws Exception {
        // The fixture's sale was two days ago; 700 of its 900 went to a collector yesterday; 500 more sold today.
        LocalDate ayer = LocalDate.now().minusDays(1);
        // The fixture sale's date is moved to two days ago.
        fechar(((List<?>) AppHost.field(host.server, "estado", "tickets")).get(0), ayer.minusDays(1));
        // A collection of 700 with token 2222, dated yesterday; the next line sets its stored date
        // to yesterday as well.
        host.transaction("109072", "|0|700.0|2|2222|" + ayer);
        fechar(((List<?>) AppHost.field(host.server, "estado", "movimientos")).get(0), ayer);
        host.sendSale("0", "500", "14|1|500|1");
        abrirCuadre();
        // The period now starts on the day of the collection.
        assertEquals(ayer.toString(), texto(host.view(R.id.tvDateInicial)));

        Dialog popup = consultar();
        assertEquals("$900.00", texto(popup.findViewById(R.id.cajaanterior)));
        assertEquals("$500.00", texto(popup.findViewById(R.id.ventatotal)));
        assertEquals("$50.00", texto(popup.findViewById(R.id.comisiones)));
        assertEquals("$700.00", texto(popup.findViewById(R.id.ultimorecaudo)));
        // 900 carried + 500 sold − 50 commission − 700 collected = 650.
        assertEquals("$650.00", texto(popup.findViewById(R.id.tvCaja)));
        assertEquals("$650.00", texto(popup.findViewById(R.id.valoraentregar)));
    }

    @Test
    public void collectorDeliveryRefusesMoreThanTheCashAndAWrongToken() throws Exception {
        cerrarPopup(consultar());
        host.view(R.id.btnEntregar).performClick();
        host.waitFor(() -> !host.busy(), 15000);
        ((TextView) host.view(R.id.edtValor)).setText("901");
        // 901 exceeds the 900 of cash and is refused with a toast.
        host.view(R.id.btnEntregarCartera).performClick();
        assertEquals("El valor es mayor al total", ShadowToast.getTextOfLatestToast());

        ((TextView) host.view(R.id.edtValor)).setText("500");
        ((TextView) host.view(R.id.edtToken)).setText("2222");
        // The spinner is left on its first entry here, and token 2222, which
        // cashHandedToACollector accepts with entry 1, is refused; nothing prints.
        host.view(R.id.btnEntregarCartera).performClick();
        host.press(android.R.id.button1);
        host.waitFor(() -> host.alertText() != null && !host.busy(), 15000);
        assertEquals("Token de recaudador invalido", host.alertText());
        assertEquals("", host.printed());

        host.waitFor(() -> host.alertText() == null, 5000);
        ((TextView) host.view(R.id.edtValor)).setText("");
        // An empty amount is refused with an alert.
        host.view(R.id.btnEntregarCartera).performClick();
        assertEquals("Ingrese el valor a recaudar", host.alertText());
    }

    @Test
    public void lossSentWithASupervisorTokenIsPrintedAndCounted() throws Exception {
        Dialog token = dialogoToken();
        ((TextView) token.findViewById(R.id.txtToken)).setText("9999");
        // An unknown token is refused, and the token card stays open for another try.
        token.findViewById(R.id.btnDialogOk).performClick();
        host.waitFor(() -> host.alertText() != null && !host.busy(), 15000);
        assertEquals("Token de recaudador invalido", host.alertText());
        host.press(android.R.id.button1);
        assertTrue(token.findViewById(R.id.cvToken).isShown());

        enviarPerdida(token, "250");
        String recibo = host.printed();
        assertTrue(recibo, recibo.contains("RECIBO DE ENTREGA"));
        // The loss receipt shows the 250.00 that was sent.
        assertTrue(recibo, recibo.contains("Recibe: BANCA CARIBE\nValor: 250.00\n"));
        assertFalse(token.isShowing());
        host.press(android.R.id.button1);

        // The loss sent reaches the point: the cash gains it, and the printed lines add up to the cash.
        Dialog popup = consultar();
        assertEquals("$250.00", texto(popup.findViewById(R.id.envioperdidas)));
        // Cash is 900 + 250 = 1150.
        assertEquals("$1,150.00", texto(popup.findViewById(R.id.tvCaja)));
        ((AlertDialog) popup).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor(() -> !host.busy() && imprimio("VALOR A ENTREGAR"), 15000);
        String cuadre = host.printedSince(recibo.length());
        assertTrue(cuadre, cuadre.matches("(?s).*\\(\\+\\)Caja +\\$1,150\\.00 *\n.*"));
        // The signed lines of the printed report add up to the same 1150.
        assertEquals(1150, sumaDeLineas(cuadre), 0.001);
    }

    @Test
    public void handheldReceivesThePendingLossAsADisbursement() throws Exception {
        // No provision card is shown before a loss is sent.
        assertFalse(host.view(R.id.cvProvisionCaja).isShown());
        enviarPerdida(dialogoToken(), "250");
        host.press(android.R.id.button1);
        abrirCuadre();
        // Once a loss has been sent, reopening the screen shows the pending provision with its
        // amount and today's date.
        assertTrue(host.view(R.id.cvProvisionCaja).isShown());
        // Nobody has delivered the provision yet: that empty field shows " - " and shifts no later field.
        assertEquals(" - ", texto(host.view(R.id.txtEntrega)));
        assertEquals("JUAN PEREZ", texto(host.view(R.id.txtRecibe)));
        assertEquals("250.00", texto(host.view(R.id.txtValorEnvio)));
        assertEquals(LocalDate.now().toString(), texto(host.view(R.id.txtFechaPerdida)));
        ((TextView) host.view(R.id.edtTokenPerdida)).setText("1111");
        // Token 1111 delivers the provision and prints a receipt for 250.00.
        host.view(R.id.btnEntregarDesembolso).performClick();
        host.waitFor(() -> "Proceso exitoso".equals(host.alertText()) && imprimio("Recibe: BANCA CARIBE"), 15000);
        String recibo = host.printed();
        assertTrue(recibo, recibo.contains("Recibe: BANCA CARIBE\nValor: 250.00\n"));
        host.press(android.R.id.button1);

        // The disbursement only settles the provision: the cash already holds the loss sent.
        abrirCuadre();
        // The settled provision is no longer shown.
        assertFalse(host.view(R.id.cvProvisionCaja).isShown());
        assertEquals("$1,150.00", texto(consultar().findViewById(R.id.valoraentregar)));
    }

    @Test
    public void cashCountTotalsTheNotesAndLogsOnlyACountedDrawer() throws Exception {
        Dialog arqueo = arqueo();
        // The count opens with the expected 900 in the drawer.
        assertEquals("900.00", texto(arqueo.findViewById(R.id.tvTotalCaja)));
        arqueo.findViewById(R.id.btnCerrarArqueo).performClick();
        host.waitFor(() -> !host.busy(), 3000);
        // Closing without counting leaves the reply to 792 ending in S.
        assertTrue(host.send("792", "").endsWith("S"));

        arqueo = arqueo();
        ((TextView) arqueo.findViewById(R.id.input3)).setText("1");
        // One unit in input3 counts 500, which is 400 short of the 900.
        assertEquals("500.00", texto(arqueo.findViewById(R.id.tvTotalEfectivo)));
        assertEquals("-400.00", texto(arqueo.findViewById(R.id.tvDiferenciaArqueo)));
        ((TextView) arqueo.findViewById(R.id.input5)).setText("4");
        // Four in input5 add 400, so the count matches and the difference is 0.
        assertEquals("900.00", texto(arqueo.findViewById(R.id.tvTotalEfectivo)));
        assertEquals("0.00", texto(arqueo.findViewById(R.id.tvDiferenciaArqueo)));

        arqueo.findViewById(R.id.btnImprimirArqueo).performClick();
        host.waitFor(() -> !host.busy() && imprimio("Diferencia"), 15000);
        String recibo = host.printed();
        assertTrue(recibo, recibo.contains("Arqueo caja"));
        assertTrue(recibo, recibo.contains("Vendedor:       JUAN PEREZ"));
        // Each note line prints denomination, count and subtotal: 100.00 × 4 = 400.00.
        assertTrue(recibo, recibo.matches("(?s).*\\$ +100\\.00 +4 +\\$ +400\\.00\n.*"));
        assertTrue(recibo, recibo.matches("(?s).*Total efectivo\\.\\.\\. +\\$ +900\\.00.*"));

        arqueo.findViewById(R.id.btnCerrarArqueo).performClick();
        // After a counted drawer is closed the reply ends in N; send can throw, and a throw counts
        // as not yet.
        assertTrue(host.waitFor(() -> {
            try {
                return host.send("792", "").endsWith("N");
            } catch (Exception e) {
                return false;
            }
        }, 15000));
    }

    private void abrirCuadre() {
        host.drawer(R.id.nav_cuadre_caja);
        // The screen is ready once it is shown, the host is idle and the final date is filled.
        host.waitFor(() -> host.screen() instanceof CuadreCajaFragment && !host.busy() && texto(host.view(R.id.tvDateFinal)).length() > 0, 15000);
    }

    private Dialog consultar() {
        host.view(R.id.btnConsultar).performClick();
        // The wait looks for the report popup by its amount-to-deliver field, not just any dialog.
        host.waitFor(() -> !host.busy() && host.dialog() != null && host.dialog().findViewById(R.id.valoraentregar) != null, 15000);
        return host.dialog();
    }

    private void cerrarPopup(Dialog popup) {
        popup.findViewById(R.id.btnCerrar).performClick();
    }

    private Dialog arqueo() {
        host.view(R.id.btnArqueo).performClick();
        // The cash count dialog is recognised by its total field.
        host.waitFor(() -> !host.busy() && host.dialog() != null && host.dialog().findViewById(R.id.tvTotalCaja) != null, 15000);
        return host.dialog();
    }

    private Dialog dialogoToken() {
        // The token dialog is read at once, with no wait.
        host.view(R.id.btnGenerarPerdida).performClick();
        return host.dialog();
    }

    /** Validates CARLOS's token 1111 in the token dialog and sends the loss. */
    private void enviarPerdida(Dialog token, String valor) {
        ((TextView) token.findViewById(R.id.txtToken)).setText("1111");
        token.findViewById(R.id.btnDialogOk).performClick();
        // A valid token shows the disbursement card along with the collector's name.
        host.waitFor(() -> !host.busy() && token.findViewById(R.id.cvDesembolso).isShown(), 15000);
        assertEquals("CARLOS RECAUDADOR", texto(token.findViewById(R.id.tvNombreRecaudador)));
        ((TextView) token.findViewById(R.id.txtValorPerdida)).setText(valor);
        token.findViewById(R.id.btnDialogGenerar).performClick();
        host.waitFor(() -> "Proceso exitoso".equals(host.alertText()) && imprimio("Firma"), 15000);
        assertEquals("Proceso exitoso", host.alertText());
    }

    private static void fechar(Object registro, LocalDate dia) throws ReflectiveOperationException {
        // fecha must be declared on the record's direct superclass, or getDeclaredField throws
        // NoSuchFieldException; setAccessible lets the test write it even if it is private.
        Field fecha = registro.getClass().getSuperclass().getDeclaredField("fecha");
        fecha.setAccessible(true);
        fecha.set(registro, dia);
    }

    /** The signed amounts printed from "(+)Caja anterior" down to the rule above the cash line, added up. */
    private static double sumaDeLineas(String cuadre) {
        // If either marker is missing, indexOf gives -1 and substring throws, which fails the
        // test.
        int desde = cuadre.indexOf("(+)Caja anterior");
        // Each match takes the sign in the parentheses and the first amount after a $, so "(+)Caja
        // $1,150.00" adds 1150 and a (-) line subtracts its amount.
        Matcher linea = Pattern.compile("\\(([+-])\\)[^$]*\\$([\\d,.]+)").matcher(cuadre.substring(desde, cuadre.indexOf("____", desde)));
        double suma = 0;
        while (linea.find()) {
            suma += ("-".equals(linea.group(1)) ? -1 : 1) * Double.parseDouble(linea.group(2).replace(",", ""));
        }
        return suma;
    }

    /**
     * True once the printer output holds the text; used as the wait condition after each print.
     */
    private boolean imprimio(String texto) {
        return host.printed().contains(texto);
    }

    private static String texto(View view) {
        return ((TextView) view).getText().toString();
    }
}
