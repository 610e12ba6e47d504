/*
 * Checks the MainActivity shell after a seller logs in through AppHost. It covers logging out with
 * and without a reason, a session lost on the server, the sale menu, password changes, the update
 * from the drawer header, the day change and the background printer link. Logout paths end in
 * sesionCerrada, which expects SplashActivity started, the current screen finishing and the stored
 * user cleared. motivoCierre reads back what the server kept. The update test also runs a loopback
 * HttpServer in descargas, which stop shuts down after the host.
 */
package co.bralevo.caribbean.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.playtechla.bluetoothlink.service.BluetoothService;
import com.playtechla.bluetoothlink.service.ConectThread;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.fragments.CambiarClaveFragment;
import co.bralevo.caribbean.fragments.SaleFragment;

/** The shell around the screens: log out, change password, update from the drawer, day change, printer. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    private final AppHost host = new AppHost();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    /**
     * Created only by servirDescargas, so stop checks it for null in tests that serve no download.
     */
    private HttpServer descargas;

    @After
    public void stop() {
        host.stop();
        if (descargas != null) {
            // A delay of 0 closes the server at once, without waiting for open exchanges.
            descargas.stop(0);
        }
    }

    /** What the server stand-in stored as the reason the session was closed (791), or null. */
    private String motivoCierre() throws ReflectiveOperationException {
        // Reads the kept reason through AppHost.field on host.server. An empty string means a
        // logout with no reason given, as sellerLogsOut expects.
        return (String) AppHost.field(host.server, "estado", "sesiones", "*", "motivoCierre");
    }

    private void sesionCerrada() {
        // peek leaves the intent queued so the next line can take it. The wait runs up to 15 s
        // because logging out goes through the server.
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 15000));
        assertEquals(SplashActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.activity.isFinishing());
        // JSON_USER must be emptied to "", not merely absent, since the null default would fail.
        // SESSION_CURRENT must be false; a missing key would give the default true and fail.
        assertEquals("", prefs.getString("JSON_USER", null));
        assertFalse(prefs.getBoolean("SESSION_CURRENT", true));
    }

    @Test
    public void sellerLogsOut() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        host.header(R.id.ivQuit);
        assertTrue(host.waitFor(() -> host.alertText() != null, 15000));
        assertEquals("¿Desea cerrar la sesión?", host.alertText());
        host.press(android.R.id.button1);
        sesionCerrada();
        assertEquals("", motivoCierre());
    }

    @Test
    public void drawerHeaderWorksOnAScreenRecreatedFromSavedState() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        // Rebuilds MainActivity from an empty saved-state Bundle, as when Android recreates it,
        // and makes it the host's activity so the header click reaches the new instance.
        host.activity = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
        host.header(R.id.ivQuit);
        assertTrue(host.waitFor(() -> host.alertText() != null, 15000));
        assertEquals("¿Desea cerrar la sesión?", host.alertText());
    }

    @Test
    public void sessionLostOnTheServerLogsOutWithoutAsking() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        // After the data file is switched, the quit button is expected to log out at once with no
        // dialog, as asserted below.
        host.switchServer(Paths.get("stubs/server/datos.txt"));
        host.header(R.id.ivQuit);
        sesionCerrada();
        assertNull(host.dialog());
    }

    @Test
    public void afterSellingTheSellerMustGiveAReasonToLogOut() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        BancaFragment banca = host.tab(0);
        // A quiniela 12 for 10 on lottery 1, typed on the sale keypad and sent.
        host.type(banca.getView(), "12\n10\n1\n");
        host.click(banca.getView(), R.id.btnImpresion);
        // First waits for the sale's alert, then for it to go, so the dialog check after the quit
        // click sees the logout dialog, not the sale message.
        host.waitFor(() -> !host.busy() && host.alertText() != null, 15000);
        host.waitFor(() -> host.alertText() == null, 5000);

        host.header(R.id.ivQuit);
        assertTrue(host.waitFor(() -> host.dialog() != null, 15000));
        EditText motivo = host.dialog().findViewById(R.id.etDescripcion);
        // Once a sale has been made, logging out asks for a reason and shows the day's closing
        // time.
        assertTrue(host.dialogTexts().contains("Cierre de jornada: 11:59 PM"));
        host.press(android.R.id.button1);
        // OK with an empty reason keeps the dialog and marks the field. Only a filled reason
        // closes the session, and the server stores that reason.
        assertEquals("Campo requerido", String.valueOf(motivo.getError()));
        motivo.setText("Cierre temprano");
        host.press(android.R.id.button1);
        sesionCerrada();
        assertEquals("Cierre temprano", motivoCierre());
    }

    @Test
    public void saleMenuLeavesWithTheSaleScreen() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        Toolbar toolbar = host.view(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_reimprimir));
        host.drawer(R.id.nav_clientes);
        // Moving to another drawer screen removes the reprint item that the sale screen put in the
        // toolbar menu.
        assertNull(toolbar.getMenu().findItem(R.id.action_reimprimir));
    }

    @Test
    public void sellerChangesThePassword() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        host.header(R.id.ivChangePassword);
        CambiarClaveFragment pantalla = (CambiarClaveFragment) host.screen();
        pantalla.etClaveActual.setText("9999");
        pantalla.etClaveNueva.setText("4321");
        pantalla.etClaveRepite.setText("4321");
        pantalla.btnCambiarClave.performClick();
        // Two local checks run in turn, each reported by toast: first the wrong current password,
        // then a repeat that does not match.
        assertEquals("La clave actual no es correcta", ShadowToast.getTextOfLatestToast());
        pantalla.etClaveActual.setText("1234");
        pantalla.etClaveRepite.setText("4322");
        pantalla.btnCambiarClave.performClick();
        assertEquals("Las claves no coinciden", ShadowToast.getTextOfLatestToast());

        pantalla.etClaveRepite.setText("4321");
        pantalla.btnCambiarClave.performClick();
        assertTrue(host.waitFor(() -> host.alertText() != null, 15000));
        assertEquals("Proceso exitoso", host.alertText());
        // A successful change moves to BancaFragment. The later login with 4321 shows the server
        // kept the new password.
        assertTrue(host.screen() instanceof BancaFragment);

        host.waitFor(() -> host.alertText() == null, 5000);
        assertTrue(host.login("vendedor1", "4321", null));
    }

    @Test
    public void markedSellerChangesThePasswordAtLoginOnce() throws Exception {
        // vendedor2 is taken to CambiarClaveFragment on login. After the change, logging in with
        // dcba reaches SaleFragment, so the change screen is not shown again.
        assertTrue(host.login("vendedor2", "abcd", null));
        CambiarClaveFragment pantalla = (CambiarClaveFragment) host.screen();
        pantalla.etClaveActual.setText("abcd");
        pantalla.etClaveNueva.setText("dcba");
        pantalla.etClaveRepite.setText("dcba");
        pantalla.btnCambiarClave.performClick();
        assertTrue(host.waitFor(() -> "Proceso exitoso".equals(host.alertText()), 15000));
        assertTrue(host.screen() instanceof BancaFragment);

        host.waitFor(() -> host.alertText() == null, 5000);
        assertTrue(host.login("vendedor2", "dcba", null));
        assertTrue(host.screen() instanceof SaleFragment);
    }

    /**
     * Serves the update download on a loopback port: the app's download links name ".example"
     * hosts, which never resolve, so https requests to them go there instead (the redirection
     * stays for the rest of the JVM; the port is kept in a system property).
     */
    private void servirDescargas(byte[] apk) throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back below.
        descargas = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        descargas.createContext("/Descargas/Ventas.apk", x -> {
            // The body length is sent up front, which is 3 bytes for the apk used in the test.
            x.sendResponseHeaders(200, apk.length);
            x.getResponseBody().write(apk);
            x.close();
        });
        descargas.start();
        // URL.setURLStreamHandlerFactory can be set only once per JVM, and a second call throws an
        // Error. So the factory is installed only on the first call, while each call updates the
        // port property that the handler reads on every connection.
        boolean primera = System.getProperty("descargas.puerto") == null;
        System.setProperty("descargas.puerto", String.valueOf(descargas.getAddress().getPort()));
        if (primera) {
            // Created before the factory is installed, so this URL keeps the default https
            // handler. new URL(propio, spec) with an https spec reuses that handler, so
            // non-.example hosts connect normally instead of looping back into this factory.
            URL propio = new URL("https://localhost/");
            // Returning null for any protocol other than https leaves that protocol's default
            // handler in place.
            URL.setURLStreamHandlerFactory(protocolo -> !"https".equals(protocolo) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return !u.getHost().endsWith(".example") ? new URL(propio, u.toString()).openConnection()
                            : new URL("http", "127.0.0.1", Integer.getInteger("descargas.puerto"), u.getFile()).openConnection();
                }
            });
        }
    }

    @Test
    public void drawerUpdateDownloadsAndInstallsTheNewApk() throws Exception {
        byte[] apk = {7, 7, 7};
        servirDescargas(apk);
        // The file the app is expected to write the download to for version 1.0.1 and signature
        // c0ffee. Its bytes are compared with the served ones at the end.
        File descargado = host.downloadedApk("1.0.1", "c0ffee");
        assertTrue(host.login("vendedor1", "1234", null));
        host.header(R.id.ivUpdate);
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 15000));
        Intent instalador = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalador.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.getType());
        assertArrayEquals(apk, Files.readAllBytes(descargado.toPath()));
    }

    @Test
    public void nextDayTheSellerMustLogInAgain() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        // A past login date makes the resume see a new day. Pause and resume through
        // Instrumentation run the activity's own lifecycle callbacks.
        prefs.edit().putString("LOGIN_DATE_USER", "2000-01-01").commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity);
        assertEquals(SplashActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void configuredPrinterIsConnectedInTheBackground() throws Exception {
        // AppHost has saved a paired printer.
        host.saleTab(0);
        // The printer connects in the background, so the test polls up to 5 s for the toast before
        // reading the static flags.
        assertTrue(host.waitFor(() -> ShadowToast.showedToast("Impresora conectada"), 5000));
        assertTrue(BluetoothService.isRunning && ConectThread.conected);

        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(host.activity);
        // A condition that never holds turns this call into a pause, giving the link time to drop
        // after the destroy.
        host.waitFor(() -> false, 200);
        assertFalse(ConectThread.conected);
    }
}
