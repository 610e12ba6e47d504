/*
 * Drives the terminal settings screen, reached from the login screen through the admin password
 * dialog, and checks what it writes to the default SharedPreferences. The tests cover the required
 * IP field and a saved licence, picking a paired Bluetooth printer through BTDeviceList, and the
 * board switch for a second display. MainActivity opens that board after a fresh login only when
 * the switch was saved on. abrirConfiguracion keeps the ActivityController in pantalla so a test
 * can pause and resume the screen. cerradaYReiniciada checks that saving closes the screen, then
 * logs in again.
 */
package co.bralevo.caribbean.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDisplayManager;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.BTDeviceList;

/** Terminal settings: save them, pick the receipt printer, turn on the customer board. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionJobsTest {

    private final AppHost host = new AppHost();
    /**
     * This is the same preferences file the app reads, taken from host.app, so writes made here
     * are seen by the screens and the other way round.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    /**
     * Set only by abrirConfiguracion, so a test must open the screen before it pauses or resumes
     * this controller.
     */
    private ActivityController<ConfiguracionActivity> pantalla;

    @Before
    public void sinImpresora() {
        // A terminal not configured yet: no printer saved.
        prefs.edit().remove("MAC_PRINTER").commit();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** From the login screen, through the admin password, to the settings screen. */
    private ConfiguracionActivity abrirConfiguracion() {
        host.launch();
        // Waits up to 15 s for the settings link to exist and the app to stop being busy, so the
        // click lands on a ready screen.
        host.waitFor(() -> host.view(R.id.tvConfiguracion) != null && !host.busy(), 15000);
        host.view(R.id.tvConfiguracion).performClick();
        ((EditText) host.dialog().findViewById(R.id.etClaveAdministracion)).setText(AppHost.adminPassword());
        host.press(788594689);
        // The settings screen is started by intent, so the test builds it from the next started
        // intent and keeps its controller. host.activity is pointed at it so that later host
        // lookups search this screen.
        pantalla = Robolectric.buildActivity(ConfiguracionActivity.class, shadowOf(host.app).getNextStartedActivity()).setup();
        host.activity = pantalla.get();
        return pantalla.get();
    }

    /** After saving, the screen closes itself, and its message with it; then the app is started again. */
    private void cerradaYReiniciada(ConfiguracionActivity conf) throws Exception {
        // First the screen must finish within 3 s. Only then is its remaining dialog dismissed and
        // the alert given up to 5 s to go before logging in again.
        assertTrue(host.waitFor(conf::isFinishing, 3000));
        host.dialog().dismiss();
        host.waitFor(() -> host.alertText() == null, 5000);
        assertTrue(host.login("vendedor1", "1234", null));
    }

    @Test
    public void savedSettingsPointTheAppAtTheServer() throws Exception {
        // Keeps the port already saved so it can be put back before the real save. The value "1"
        // only proves that the field is filled from preferences.
        String puerto = prefs.getString("PORT", "");
        prefs.edit().putString("PORT", "1").commit();
        ConfiguracionActivity conf = abrirConfiguracion();
        assertEquals("1", conf.etPuerto.getText().toString());

        conf.etIp.setText("");
        conf.btnGuardar.performClick();
        // An empty IP blocks the save: the field gets the error and the saved IP stays 127.0.0.1.
        assertEquals("Campo requerido", String.valueOf(conf.etIp.getError()));
        assertEquals("127.0.0.1", prefs.getString("IP", ""));

        conf.etIp.setText("127.0.0.1");
        conf.etPuerto.setText(puerto);
        conf.etLicencia.setText("LIC-77");
        conf.btnGuardar.performClick();
        // MAC_PRINTER was removed in sinImpresora, so saving reports that no printer is set, yet
        // the licence is still stored.
        assertEquals("No hay impresora configurada", host.alertText());
        assertEquals("LIC-77", prefs.getString("LICENCIA", ""));
        cerradaYReiniciada(conf);
    }

    @Test
    public void pickedBluetoothPrinterIsSaved() {
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // One bonded device on the default adapter means the list has exactly one row, and child 0
        // below is this printer. BLUETOOTH_CONNECT is granted first.
        BluetoothDevice impresora = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(impresora).setName("PT-210");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impresora));
        ConfiguracionActivity conf = abrirConfiguracion();

        conf.cvBuscar.performClick();
        BTDeviceList lista = Robolectric.buildActivity(BTDeviceList.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        RecyclerView dispositivos = lista.findViewById(R.id.rvDevicesBluetooth);
        host.waitFor(() -> dispositivos.getChildCount() > 0, 2000);
        dispositivos.getChildAt(0).performClick();
        assertTrue(lista.isFinishing());

        // Pausing and resuming the kept controller brings the settings screen back as after
        // returning from the list. Only then are the chosen name and address expected in its
        // fields.
        pantalla.pause().resume();
        assertEquals("PT-210", conf.etPrinter.getText().toString());
        assertEquals("00:11:22:33:44:55", conf.etMac.getText().toString());
        conf.btnGuardar.performClick();
        assertEquals("Proceso exitoso", host.alertText());
        assertEquals("PT-210", prefs.getString("PRINTER", ""));
        assertEquals("00:11:22:33:44:55", prefs.getString("MAC_PRINTER", ""));
    }

    @Test
    public void customerBoardShowsOnTheSecondDisplay() throws Exception {
        // Adds a second display for the screen to find; the board switch row is asserted visible
        // right after.
        ShadowDisplayManager.addDisplay("w480dp-h320dp");
        ConfiguracionActivity conf = abrirConfiguracion();
        assertTrue(conf.showSwitchPizarra.isShown());

        conf.switchP.performClick();
        assertTrue(host.dialogTexts().contains("¿Desea activar la pizarra?"));
        // button2 is the dialog's negative button, and refusing must leave the switch off.
        // button1, pressed next, is the positive button that turns it on.
        host.press(android.R.id.button2);
        assertTrue(host.waitFor(() -> !conf.switchP.isChecked(), 2000));
        conf.switchP.performClick();
        host.press(android.R.id.button1);
        host.waitFor(() -> host.dialog() == null, 2000);
        assertTrue(conf.switchP.isChecked());
        conf.btnGuardar.performClick();
        assertEquals("true", prefs.getString("false", ""));
        cerradaYReiniciada(conf);
        // After the restart, MainActivity's textDisplay is open on the second display.
        assertTrue(((MainActivity) host.activity).textDisplay.isShowing());
    }

    @Test
    public void boardTurnedOffStaysOffAfterARestart() throws Exception {
        ShadowDisplayManager.addDisplay("w480dp-h320dp");
        // The saved switch as the app reads it back from its settings file after a restart.
        prefs.edit().putString("false", new String("false")).commit();
        assertTrue(host.login("vendedor1", "1234", null));
        // With the switch saved off, MainActivity leaves textDisplay null even though a second
        // display exists.
        assertNull(((MainActivity) host.activity).textDisplay);
    }
}
