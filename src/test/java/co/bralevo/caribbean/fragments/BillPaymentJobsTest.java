/*
 * Exercises the bill payment tab through an AppHost. openFacturas() opens sale tab 3 and waits for
 * its product dialog. pagarCaasd() picks the second product, looks up account 2001 and pays it,
 * and the tests then read the printed receipt, the alert texts and whether the bill card shows.
 * Lookups and payments wait on the host's busy flag. The last test adds a biller to the host
 * server's records by reflection before the tab opens.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Look up and pay a utility bill, reprint its receipt (Facturas sale tab). */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentJobsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Logs in and opens the Facturas sale tab. */
    private BillPaymentFragment openFacturas() throws Exception {
        BillPaymentFragment f = host.saleTab(3);
        // The method returns only once the fragment holds the product dialog that the product
        // button opens.
        host.waitFor(() -> f.spinnerDialogProducto != null, 2000);
        return f;
    }

    private void buscar(BillPaymentFragment f, String cuenta) {
        f.etCuenta.setText(cuenta);
        // The search ends when the host is no longer busy, or after 15 seconds.
        f.btnSearchBill.performClick();
        host.waitFor(() -> !host.busy(), 15000);
    }

    /** Picks CAASD in the product dialog, looks up account 2001 and pays it. */
    private void pagarCaasd(BillPaymentFragment f) {
        f.btnShowSpinnerProductos.performClick();
        // The product picker is a dialog, and its ListView is found by walking the dialog's view
        // tree.
        ListView productos = findList(host.dialog().getWindow().getDecorView());
        assertEquals("2 - CAASD", productos.getItemAtPosition(1));
        // The click at position 1 selects the same entry that the assert above read.
        productos.performItemClick(productos.getChildAt(1), 1, 1);
        assertEquals("2 - CAASD", f.tvDescripcionProducto.getText().toString());
        buscar(f, "2001");
        assertTrue(f.cvFactura.isShown());
        assertEquals(Arrays.asList("PEDRO SANCHEZ", "RD$350.25"),
                Arrays.asList(f.tvUsuario.getText().toString(), f.tvPagoTotal.getText().toString()));
        f.btnPayBill.performClick();
        host.waitDone();
        host.waitFor(() -> !host.busy(), 15000);
    }

    /**
     * Searches depth first for the first ListView at or below v and returns null if the tree has
     * none; a view that is not a group fails the loop condition at once.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = findList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void paysBillPrintsReceiptAndTheBillIsNoLongerDue() throws Exception {
        BillPaymentFragment f = openFacturas();
        pagarCaasd(f);
        String receipt = host.printed();
        // The receipt has product, client, account and amount on consecutive lines.
        assertTrue(receipt, receipt.contains("CAASD\nPEDRO SANCHEZ \nCuenta: 2001\nRD$350.25\n"));
        // After payment the card is hidden, and looking up the same account again is refused as
        // already paid.
        assertFalse(f.cvFactura.isShown());

        buscar(f, "2001");
        assertEquals("La factura de la cuenta 2001 ya fue pagada", host.alertText());
        assertFalse(f.cvFactura.isShown());
    }

    @Test
    public void reprintsTheBillReceiptOnceAsCopy() throws Exception {
        BillPaymentFragment f = openFacturas();
        pagarCaasd(f);
        String original = host.printed();
        // A bill looked up after the payment is not the one the copy shows.
        f.btnShowSpinnerProductos.performClick();
        ListView productos = findList(host.dialog().getWindow().getDecorView());
        // Position 0 is the product before CAASD, and account 1001 is looked up under it.
        productos.performItemClick(productos.getChildAt(0), 0, 0);
        buscar(f, "1001");

        f.btnReimprimirFactura.performClick();
        // Reprint first asks for confirmation, and button1 accepts it.
        assertEquals("¿Desea pagar la factura?", host.alertText());
        host.press(android.R.id.button1);
        host.waitFor(() -> !host.busy(), 15000);
        String copia = host.printedSince(original.length());
        // The copy is of the paid 2001 bill even though 1001 is the bill shown.
        assertTrue(copia, copia.startsWith("COPIA\n") && copia.contains("CAASD\nPEDRO SANCHEZ \nCuenta: 2001\nRD$350.25\n"));

        f.btnReimprimirFactura.performClick();
        // A second reprint only reports that there is no sale, and the output stays at the
        // original plus one copy.
        assertTrue(host.waitFor(() -> host.shows("No se ha realizado ventas."), 2000));
        assertEquals(original + copia, host.printed());
    }

    @Test
    public void lookupNeedsAccountReportsUnknownBillAndPaymentNeedsAFoundBill() throws Exception {
        BillPaymentFragment f = openFacturas();
        // An empty account is caught by a field error before any request, so no alert appears.
        buscar(f, "");
        assertEquals("Campo requerido", String.valueOf(f.etCuenta.getError()));
        assertNull(host.alertText());

        buscar(f, "9999");
        assertEquals("No se encontro factura para la cuenta 9999", host.alertText());
        assertFalse(f.cvFactura.isShown());

        // Paying with no bill found puts the error on the total and starts no request.
        f.btnPayBill.performClick();
        assertEquals("Campo requerido", String.valueOf(f.tvPagoTotal.getError()));
        assertFalse(host.busy());

        // The amount found for one account is not paid on another.
        buscar(f, "1002");
        // Changing the account after the lookup is enough to refuse the payment; nothing reaches
        // the printer.
        f.etCuenta.setText("1001");
        f.btnPayBill.performClick();
        assertEquals("Debe consultar la factura", host.alertText());
        assertFalse(host.busy());
        assertEquals("", host.printed());
    }

    @Test
    public void scannedAccountIsLookedUp() throws Exception {
        BillPaymentFragment f = openFacturas();
        // Scanning a code that reads 1001 runs the same lookup as typing it.
        host.scan(f.getView().findViewById(R.id.ivScanBill), 4, "1001");
        assertTrue(f.cvFactura.isShown());
        assertEquals("JUAN RODRIGUEZ", f.tvUsuario.getText().toString());
        assertEquals("RD$1,500.50", f.tvPagoTotal.getText().toString());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorKeypadPicksProductByEnterThenLooksUpTheAccount() throws Exception {
        // A biller whose code holds the typed "2", listed before CAASD.
        ((Map<String, List<String[]>>) AppHost.field(host.server, "datos", "registros")).get("facturador")
                .add(0, new String[] {"facturador", "12", "AGUA NORTE"});
        BillPaymentFragment f = openFacturas();
        View v = f.getView();
        host.type(v, "2\n");
        // Enter picks CAASD even though the added biller comes first, so the choice is not simply
        // the first code that contains the digit.
        assertEquals("2 - CAASD", f.actvProducts.getText().toString());
        host.type(v, "2001");
        assertEquals("2001", f.etCuenta.getText().toString());
        // On the monitor the keypad's Enter starts the lookup, and the bill layout is shown
        // afterwards.
        f.btnEnter.performClick();
        host.waitFor(() -> !host.busy(), 15000);
        assertTrue(f.llBill.isShown());
        assertEquals("PEDRO SANCHEZ", f.tvUsuario.getText().toString());
    }
}
