/*
 * Robolectric tests of the Recargas sale tab (tab 2) and the top-up annulment screen, driven
 * through AppHost. The tests set the fragment's fields directly, click its buttons, then check the
 * confirmation alert text, the printed receipt, and the list on the annulment screen.
 * confirmSale() answers the confirmation and waits for the sale to finish. openAnnulment() opens
 * the screen from the drawer and waits for its list, so a sale only shows there after
 * confirmSale() has returned.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;

/** Sell a top-up, sell a data package (Recargas sale tab), annul a top-up. */
@RunWith(RobolectricTestRunner.class)
public class RecargaJobsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** Answers yes to the confirmation and waits for the sale's alert and its receipt. */
    private void confirmSale() {
        // button1 is the positive answer to the "¿Está seguro…" confirmation.
        host.press(android.R.id.button1);
        host.waitDone();
        // Waits up to 15 s for the busy flag to clear so that the receipt is in host.printed()
        // before the caller reads it.
        host.waitFor(() -> !host.busy(), 15000);
    }

    private AnulacionRecargasFragment openAnnulment() {
        host.drawer(R.id.nav_annulment);
        // The annulment screen is tab 1 of the screen opened from the drawer; the wait lets its
        // list arrive from the server.
        AnulacionRecargasFragment tab = host.tab(1);
        host.waitFor(() -> !host.busy(), 15000);
        return tab;
    }

    @Test
    public void sellsTopUpPrintsItAndListsItForAnnulment() throws Exception {
        VentaRecargaFragment f = host.saleTab(2);
        f.etNumeroRecarga.setText("8095551234");
        // Operator index 1 is the one the confirmation names ALTICE.
        f.spnOperadores.setSelection(1);
        // Gives any work started by the spinner selection time to finish before the amount is
        // chosen.
        host.waitFor(() -> !host.busy(), 1000);
        // btnCien sets the value to 100, as the confirmation text shows.
        f.btnCien.performClick();
        f.btnRecargaMovil.performClick();
        assertEquals("¿Está seguro de realizar la recarga al número 8095551234 por un valor de RD$ 100 al operador ALTICE?",
                host.alertText());
        confirmSale();

        String receipt = host.printed();
        assertTrue(receipt, receipt.contains("ALTICE\n") && receipt.contains("Cel: 8095551234") && receipt.contains("Valor: RD$100"));
        assertEquals("", f.etNumeroRecarga.getText().toString());
        // An annulment row shows number, operator and the value with two decimals, so 100 appears
        // as "100.00".
        assertEquals(Arrays.asList("8095551234", "ALTICE", "100.00"), host.visibleTexts(openAnnulment().rvRecargas));
    }

    @Test
    public void sellsDataPackageChosenFromTheOperatorsList() throws Exception {
        VentaRecargaFragment f = host.saleTab(2);
        // Option 1 switches to packages, and the test waits until the operator layout becomes
        // visible.
        f.spnopciones.setSelection(1);
        host.waitFor(() -> f.linearOperadores.isShown(), 2000);
        f.etNumeroRecarga.setText("8095551234");
        f.paquetes.performClick();
        // The package list comes from the server inside a dialog, so the wait requires both the
        // dialog and its list.
        assertTrue(host.waitFor(() -> !host.busy() && host.dialog() != null && host.dialog().findViewById(R.id.lvPaquetes) != null, 15000));
        RecyclerView paquetes = host.dialog().findViewById(R.id.lvPaquetes);
        assertEquals(Arrays.asList("DATOS", "PAQUETE 1GB + 1GB DATOS + 7 DIAS + 100.0", "MIXTO",
                "PAQUETE 3GB + 3GB DATOS + 100 MIN + 15 DIAS + 250.0"), host.visibleTexts(paquetes));
        // Child 1 is the package whose price fills the value field with "RD$250.0".
        paquetes.getChildAt(1).performClick();
        assertEquals("RD$250.0", f.etValorRecarga.getText().toString());
        // Waits for any open alert to close so that the next alert read is the confirmation.
        host.waitFor(() -> host.alertText() == null, 5000);
        f.btnRecargaMovil.performClick();
        // The package confirmation has no opening "¿" and no space after "RD$", unlike the top-up
        // text.
        assertEquals("Está seguro de realizar la recarga al número 8095551234 por un valor de RD$250 al operador CLARO?",
                host.alertText());
        confirmSale();

        String receipt = host.printed();
        assertTrue(receipt, receipt.contains("CLARO\nPAQUETE 3GB\n") && receipt.contains("Valor: RD$250.0"));
        assertEquals(Arrays.asList("8095551234", "CLARO", "250.00"), host.visibleTexts(openAnnulment().rvRecargas));
    }

    @Test
    public void annulsTopUpFromTheLatestList() throws Exception {
        VentaRecargaFragment f = host.saleTab(2);
        f.etNumeroRecarga.setText("8095551234");
        f.btnCincuenta.performClick();
        f.btnRecargaMovil.performClick();
        confirmSale();

        AnulacionRecargasFragment a = openAnnulment();
        a.rvRecargas.getChildAt(0).findViewById(R.id.btnAnularRecarga).performClick();
        AlertDialog popup = (AlertDialog) host.dialog();
        List<String> texts = host.dialogTexts();
        assertTrue(texts.toString(), texts.contains("8095551234") && texts.contains("RD$50.00"));
        // In this popup the negative button is the one that carries out the annulment.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.waitFor(() -> "Anulación exitosa".equals(host.alertText()), 15000));
        // The list is asked again from the server: the annulled top-up is gone.
        host.waitFor(() -> !host.busy(), 15000);
        // With its only top-up annulled, the list shows its empty view and the adapter holds no
        // items.
        assertTrue(a.llEmpty.isShown());
        assertEquals(0, a.rvRecargas.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void monitorNeedsNumberValueAndOperatorTileThenTakesTheLastTile() throws Exception {
        VentaRecargaFragment f = host.saleTab(2);
        assertFalse(f.paquetes.isShown());
        View recargar = f.getView().findViewById(R.id.btnRecargar);
        // With number, value and operator all missing, both fields get "Campo requerido" and an
        // alert asks for an operator.
        recargar.performClick();
        assertEquals("Campo requerido", String.valueOf(f.etNumeroRecarga.getError()));
        assertEquals("Campo requerido", String.valueOf(f.etValorRecarga.getError()));
        assertEquals("Debe seleccionar un operador", host.alertText());
        host.waitFor(() -> host.alertText() == null, 5000);

        // Tapping a second tile takes it and releases the first one.
        f.rvSupplier.getChildAt(0).findViewById(R.id.lfOperador).performClick();
        // Tile 2 is the operator named VIVA in the confirmation; the first tile's selection mark
        // turns INVISIBLE.
        f.rvSupplier.getChildAt(2).findViewById(R.id.lfOperador).performClick();
        assertEquals(View.INVISIBLE, f.rvSupplier.getChildAt(0).findViewById(R.id.flOperadorSelected).getVisibility());
        host.type(f.getView(), "8095551234");
        // btnDocientos sets the value to 200.
        f.btnDocientos.performClick();
        recargar.performClick();
        assertEquals("¿Está seguro de realizar la recarga al número 8095551234 por un valor de RD$ 200 al operador VIVA?",
                host.alertText());
        // paquetesD2 is what reveals the package panel that was hidden at the start.
        f.paquetesD2.performClick();
        assertTrue(f.paquetes.isShown());
    }
}
