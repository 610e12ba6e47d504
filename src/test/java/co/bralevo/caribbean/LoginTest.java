/*
 * Runs the app through AppHost under Robolectric and checks the login screen. A good seller
 * password lands on MainActivity showing the sale screen. A wrong one leaves SplashActivity
 * showing the refusal. The answer to the storage permission request decides whether the process is
 * killed. Each test gets its own AppHost, and it is stopped after the test.
 */
package co.bralevo.caribbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.activities.SplashActivity;
import co.bralevo.caribbean.fragments.SaleFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit builds a new LoginTest for each test method, so each test gets a fresh host and no
     * login state carries over.
     */
    private final AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void sellerReachesTheSaleScreen() throws Exception {
        assertTrue(host.login("vendedor1", "1234", null));
        assertTrue(host.activity instanceof MainActivity);
        assertTrue(host.screen() instanceof SaleFragment);
        ViewPager tabs = host.screen().getView().findViewById(R.id.viewPager);
        // The sale screen's pager is expected to hold six tabs, so any change in the tab count
        // shows up here.
        assertEquals(6, tabs.getAdapter().getCount());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        assertFalse(host.login("vendedor1", "9999", null));
        assertTrue(host.activity instanceof SplashActivity);
        assertEquals("Usuario o clave incorrectos", host.alertText());
    }

    @Test
    public void storageAnswerAtFirstLaunchEndsTheAppOnlyWhenDenied() {
        SplashActivity splash = (SplashActivity) host.launch();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Order matters here: the granted answer is checked first, before the denied answer marks
        // the process as killed.
        splash.onRequestPermissionsResult(112, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        splash.onRequestPermissionsResult(112, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
