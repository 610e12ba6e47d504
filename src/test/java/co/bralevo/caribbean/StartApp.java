package co.bralevo.caribbean;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app under Robolectric against the server stand-in,
 * logs in with -Dusuario and -Dclave, prints the visible texts of each screen it passes and
 * saves a screenshot of each in target/screens. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        AppHost host = new AppHost();
        try {
            boolean entered = host.login(System.getProperty("usuario", ""), System.getProperty("clave", ""), screens);
            if (!entered) {
                System.out.println("Login refused: " + host.alertText());
            }
            host.show(entered ? "3-main" : "3-login-error", screens);
        } finally {
            host.stop();
        }
    }
}
