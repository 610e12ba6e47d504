package co.bralevo.caribbean;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.bralevo.caribbean.activities.SplashActivity;
import co.bralevo.caribbean.help.Constants;
import com.playtechla.bluetoothlink.service.BluetoothService;
import com.playtechla.bluetoothlink.service.ConectThread;
import posserver.PosServer;

/**
 * Hosts the app the way the device does: the server stand-in on a loopback port, the app's IP and
 * PORT preferences pointing at it, permissions already granted, and every activity the app starts
 * brought up in turn.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();

    public final PosServer server = new PosServer(Paths.get("stubs/server/datos.txt"));

    public Activity activity;

    public AppHost() {
        // A new process: the app's static state as it starts.
        Constants.DISPLAY_MONITOR = false;
        Constants.CAMBIO_CLAVE = false;
        BluetoothService.isRunning = false;
        ConectThread.conected = false;
        int port = server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IP", "127.0.0.1").putString("PORT", String.valueOf(port)).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    public Activity launch() {
        activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return activity;
    }

    /**
     * From the splash to the login screen, types the user and password and presses the button;
     * true once the app has started MainActivity and it is up, false when the login screen stays.
     */
    public boolean login(String usuario, String clave, File screens) throws IOException {
        launch();
        if (screens != null) {
            show("1-splash", screens);
        }
        waitFor(() -> view(R.id.etUsuario) != null && view(R.id.etUsuario).isShown() && !busy(), 15000);
        ((TextView) view(R.id.etUsuario)).setText(usuario);
        ((TextView) view(R.id.etClave)).setText(clave);
        if (screens != null) {
            show("2-login", screens);
        }
        view(R.id.btnAutenticar).performClick();
        if (!waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || alertText() != null, 30000)
                || !followStartedActivity()) {
            return false;
        }
        waitFor(() -> !busy(), 15000);
        return true;
    }

    /** Runs the main thread (clock included) and the app's background tasks until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Brings up the activity that the app started last, as the system would. */
    public boolean followStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity.finish();
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            return true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen in MainActivity's frame_container. */
    public Fragment screen() {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Picks a drawer item, as the seller does. */
    public void drawer(int itemId) {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        waitFor(() -> !busy(), 15000);
    }

    /** Shows the tab at index of the screen's ViewPager and returns its fragment. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T tab(int index) {
        ViewPager pager = screen().getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        waitFor(() -> !busy(), 15000);
        return (T) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Presses a button of the dialog on screen (android.R.id.button1 is the positive one). */
    public void press(int buttonId) {
        dialog().findViewById(buttonId).performClick();
    }

    /** What the receipt printer stand-in has printed so far. */
    public String printed() throws IOException {
        File file = new File(app.getFilesDir(), "printer.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The dialog on top, or null. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether a progress dialog is on screen: the app is waiting for the server. */
    public boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof ProgressDialog) {
                return true;
            }
        }
        return false;
    }

    /** The message of the topmost alert on screen (not a progress dialog), or null. */
    public String alertText() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            TextView message = dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    public List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the visible texts of the screen (and of its dialog) and saves each as a PNG in dir. */
    public void show(String name, File dir) throws IOException {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(visibleTexts(activity.getWindow().getDecorView()));
        save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + visibleTexts(dialog.getWindow().getDecorView()));
            save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
        }
    }

    private static void save(View view, File file) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        server.stop();
    }
}
