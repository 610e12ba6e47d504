package co.bralevo.caribbean.help;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import posserver.PosServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private PosServer server;

    @Before
    public void startServer() {
        server = new PosServer(Paths.get("stubs/server/datos.txt"));
        int port = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("IP", "127.0.0.1").putString("PORT", String.valueOf(port)).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void roundTripOverLoopback() throws Exception {
        Connection objConnection = new Connection(RuntimeEnvironment.getApplication());
        assertEquals("0&1.0.0", objConnection.sendTransaction(String.valueOf(Services.CONSULTAR_VERSIONAMIENTO_APP)));
    }
}
