/*
 * Checks the login screen's own jobs. These are the version check against the server, which opens
 * the installer for a downloaded newer apk and blocks login, admin access to the settings screen,
 * and recording the device position with the session. servidorConVersion swaps the server's data
 * file for a copy with a different required version. apkEnDescargas puts an apk where the app
 * looks for the download. pantallaLogin waits until the login form is shown and idle, so each
 * check runs after startup has settled.
 */
package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.ConfiguracionActivity;
import co.bralevo.caribbean.activities.MainActivity;

/** Jobs of the login screen: version check and self-update, admin settings, POS position. */
@RunWith(RobolectricTestRunner.class)
public class AutenticarJobsTest {

    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    private void pantallaLogin() {
        host.launch();
        // Waits up to 15 s for the user field to be shown and the host to be idle, so startup work
        // is done before anything is asserted.
        assertTrue(host.waitFor(() -> host.view(R.id.etUsuario) != null && host.view(R.id.etUsuario).isShown() && !host.busy(), 15000));
    }

    private void ingresar(String usuario, String clave) {
        ((TextView) host.view(R.id.etUsuario)).setText(usuario);
        ((TextView) host.view(R.id.etClave)).setText(clave);
        host.view(R.id.btnAutenticar).performClick();
    }

    /** The server stand-in with its data file changed: the version the environment requires. */
    private void servidorConVersion(String version) throws Exception {
        Path datos = Files.createTempFile("datos", ".txt");
        String texto = new String(Files.readAllBytes(Paths.get("stubs/server/datos.txt")), StandardCharsets.UTF_8);
        // Only the text "version|1.0.0" is replaced, and only in the temporary copy. If that text
        // is absent, the copy keeps the file's own version.
        Files.write(datos, texto.replace("version|1.0.0", "version|" + version).getBytes(StandardCharsets.UTF_8));
        host.switchServer(datos);
    }

    private void apkEnDescargas(String version, String firma) throws Exception {
        File apk = host.downloadedApk(version, firma);
        // mkdirs creates the download folder if it is missing. One byte of content is enough
        // because no real install runs.
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
    }

    @Test
    public void matchingVersionStartsNoUpdate() {
        pantallaLogin();
        assertNull(host.alertText());
        // With the versions equal, no alert appears and no activity is started.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void newerVersionOpensTheInstallerAndBlocksLogin() throws Exception {
        servidorConVersion("1.0.1");
        apkEnDescargas("1.0.1", "c0ffee");
        pantallaLogin();
        Intent instalador = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalador.getAction());
        assertEquals("application/vnd.android.package-archive", instalador.getType());
        // The apk is handed to the installer through a content URI of the app's provider, not a
        // file path.
        assertEquals("content://co.bralevo.caribbean.provider/downloads/Ventas.apk", instalador.getData().toString());

        // Login is refused while the update is pending, and no activity is started.
        ingresar("vendedor1", "1234");
        host.waitFor(() -> host.alertText() != null, 5000);
        assertEquals("Actualice la aplicación", host.alertText());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void updateSignedWithAnotherKeyIsNotInstalled() throws Exception {
        servidorConVersion("1.0.1");
        apkEnDescargas("1.0.1", "badbad");
        pantallaLogin();
        // An apk whose signature differs is not offered for install.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void adminPasswordOpensTheTerminalSettings() {
        pantallaLogin();
        host.view(R.id.tvConfiguracion).performClick();
        EditText clave = host.dialog().findViewById(R.id.etClaveAdministracion);
        clave.setText("1234");
        host.press(788594689);
        // A wrong admin password marks the field and starts nothing. The password from
        // AppHost.adminPassword opens ConfiguracionActivity, which followStartedActivity then
        // builds.
        assertEquals("Clave de administrador inválida", String.valueOf(clave.getError()));
        assertNull(shadowOf(host.app).getNextStartedActivity());

        clave.setText(AppHost.adminPassword());
        host.press(788594689);
        assertTrue(host.followStartedActivity());
        assertTrue(host.activity instanceof ConfiguracionActivity);
    }

    private String posicionRegistrada() throws ReflectiveOperationException {
        return (String) AppHost.field(host.server, "estado", "sesiones", "*", "posicion");
    }

    @Test
    public void loginRegistersThePosPosition() throws Exception {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(18.4861);
        gps.setLongitude(-69.9312);
        shadowOf(host.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        assertTrue(host.login("vendedor1", "1234", null));
        // The server keeps latitude, longitude and a place name joined by '|' in that order.
        assertEquals("18.4861|-69.9312|Calle Duarte 23, Santo Domingo", posicionRegistrada());
    }

    @Test
    public void withLocationOffTheSellerLogsInWithoutPosition() throws Exception {
        shadowOf(host.app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        pantallaLogin();
        // With location off, the screen first asks to turn it on, and accepting opens the location
        // settings.
        assertEquals("Active la ubicación del dispositivo", host.alertText());
        host.press(android.R.id.button1);
        host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 2000);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());

        ingresar("vendedor1", "1234");
        // Allows up to 30 s for the login to start the next activity. The seller still reaches
        // MainActivity, and no position is recorded.
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 30000));
        assertTrue(host.followStartedActivity());
        assertTrue(host.activity instanceof MainActivity);
        assertNull(posicionRegistrada());
    }
}
