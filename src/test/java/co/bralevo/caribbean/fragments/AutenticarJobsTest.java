package co.bralevo.caribbean.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import co.bralevo.caribbean.AppHost;
import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.ConfiguracionActivity;
import co.bralevo.caribbean.activities.MainActivity;
import posserver.PosServer;

/** Jobs of the login screen: version check and self-update (1), admin settings (3), POS position (52). */
@RunWith(RobolectricTestRunner.class)
public class AutenticarJobsTest {

    private final AppHost host = new AppHost();
    private PosServer otroServidor;

    @After
    public void stop() {
        host.stop();
        if (otroServidor != null) {
            otroServidor.stop();
        }
    }

    private void pantallaLogin() {
        host.launch();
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
        Files.write(datos, texto.replace("version|1.0.0", "version|" + version).getBytes(StandardCharsets.UTF_8));
        otroServidor = new PosServer(datos);
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("PORT", String.valueOf(otroServidor.start(0))).commit();
    }

    /**
     * An update APK of that version, signed with that key, in the Downloads folder (where the app
     * downloads it); the installed app is signed with key c0ffee.
     */
    public static File apkDescargado(Application app, String version, String firma) throws Exception {
        // As on a device, the public Downloads folder is inside the external storage, and the file
        // provider knows that storage (it keeps the roots it saw first; each test has its own).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field raices = FileProvider.class.getDeclaredField("sCache");
        raices.setAccessible(true);
        ((Map<?, ?>) raices.get(null)).clear();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ventas.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionName = version;
        info.signatures = new Signature[] {new Signature(firma)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("c0ffee")};
        return apk;
    }

    private void apkEnDescargas(String version, String firma) throws Exception {
        File apk = apkDescargado(host.app, version, firma);
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1});
    }

    @Test
    public void matchingVersionStartsNoUpdate() {
        pantallaLogin();
        assertNull(host.alertText());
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
        assertEquals("content://co.bralevo.caribbean.provider/downloads/Ventas.apk", instalador.getData().toString());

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
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void adminPasswordOpensTheTerminalSettings() {
        pantallaLogin();
        host.view(R.id.tvConfiguracion).performClick();
        EditText clave = host.dialog().findViewById(R.id.etClaveAdministracion);
        clave.setText("1234");
        host.press(788594689);
        assertEquals("Clave de administrador inválida", String.valueOf(clave.getError()));
        assertNull(shadowOf(host.app).getNextStartedActivity());

        Calendar hoy = Calendar.getInstance();
        clave.setText(String.valueOf(hoy.get(Calendar.MONTH) + 1 + hoy.get(Calendar.YEAR) * hoy.get(Calendar.DAY_OF_MONTH)));
        host.press(788594689);
        assertTrue(host.followStartedActivity());
        assertTrue(host.activity instanceof ConfiguracionActivity);
    }

    /**
     * A value of the server stand-in's state, reached from o through the named fields (it has no
     * accessors); "*" takes the only session of a session map.
     */
    public static Object campo(Object o, String... nombres) throws ReflectiveOperationException {
        for (String nombre : nombres) {
            if (nombre.equals("*")) {
                o = ((Map<?, ?>) o).values().iterator().next();
            } else {
                Field f = o.getClass().getDeclaredField(nombre);
                f.setAccessible(true);
                o = f.get(o);
            }
        }
        return o;
    }

    private String posicionRegistrada() throws ReflectiveOperationException {
        return (String) campo(host.server, "estado", "sesiones", "*", "posicion");
    }

    @Test
    public void loginRegistersThePosPosition() throws Exception {
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(18.4861);
        gps.setLongitude(-69.9312);
        shadowOf(host.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        assertTrue(host.login("vendedor1", "1234", null));
        assertEquals("18.4861|-69.9312|Calle Duarte 23, Santo Domingo", posicionRegistrada());
    }

    @Test
    public void withLocationOffTheSellerLogsInWithoutPosition() throws Exception {
        shadowOf(host.app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        pantallaLogin();
        assertEquals("Active la ubicación del dispositivo", host.alertText());
        host.press(android.R.id.button1);
        host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 2000);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());

        ingresar("vendedor1", "1234");
        assertTrue(host.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null, 30000));
        assertTrue(host.followStartedActivity());
        assertTrue(host.activity instanceof MainActivity);
        assertNull(posicionRegistrada());
    }
}
