package co.bralevo.caribbean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import co.bralevo.caribbean.activities.SplashActivity;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import com.playtechla.bluetoothlink.service.BluetoothService;
import com.playtechla.bluetoothlink.service.ConectThread;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import posserver.PosServer;

/**
 * Hosts the app the way the device does: the server stand-in on a loopback port, the app's IP and
 * PORT preferences pointing at it, permissions already granted, and every activity the app starts
 * brought up in turn.
 */
public class AppHost {

    /** The rule that ends each receipt the printer stand-in writes. */
    public static final String SEPARATOR = "--------------------------------\n";

    private static final int[] DIGITS = {R.id.btnNumero0, R.id.btnNumero1, R.id.btnNumero2, R.id.btnNumero3, R.id.btnNumero4,
            R.id.btnNumero5, R.id.btnNumero6, R.id.btnNumero7, R.id.btnNumero8, R.id.btnNumero9};

    public final Application app = RuntimeEnvironment.getApplication();

    public final PosServer server = new PosServer(Paths.get("stubs/server/datos.txt"));

    public Activity activity;

    private PosServer otherServer;

    public AppHost() {
        // A new process: the app's static state as it starts.
        Constants.DISPLAY_MONITOR = false;
        Constants.CAMBIO_CLAVE = false;
        BluetoothService.isRunning = false;
        ConectThread.conected = false;
        int port = server.start(0);
        // A seller's terminal pointed at the stand-in, with a paired receipt printer.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IP", "127.0.0.1").putString("PORT", String.valueOf(port))
                .putString("MAC_PRINTER", "00:11:22:33:44:55").commit();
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

    /** Logs the seller in and shows the sale tab at index. */
    public <T extends Fragment> T saleTab(int index) throws IOException {
        assertTrue(login("vendedor1", "1234", null));
        return tab(index);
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

    /** Presses a button of the drawer's header, as the seller does. */
    public void header(int buttonId) {
        ((NavigationView) view(R.id.nav_view)).getHeaderView(0).findViewById(buttonId).performClick();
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

    /** Picks the seller's toolbar menu item. */
    public void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Runs the main thread 200 ms on, past the app's 100 ms refocus of a keypad's field. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Clicks a view of root and runs the main thread on (see idle). */
    public void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Presses the keypad of a sale tab: digits, "." and "\n" for Enter. */
    public void type(View tab, String keys) {
        for (char c : keys.toCharArray()) {
            click(tab, c == '\n' ? R.id.btnEnter : c == '.' ? R.id.btnPunto : DIGITS[c - '0']);
        }
    }

    /** Clicks the view and waits until the app has the server's answer on screen. */
    public void clickAndWait(View view) {
        view.performClick();
        waitFor(() -> !busy(), 15000);
        waitFor(() -> true, 100);
    }

    /** Presses a button of the dialog on screen (android.R.id.button1 is the positive one). */
    public void press(int buttonId) {
        dialog().findViewById(buttonId).performClick();
    }

    /** Presses the positive button of the dialog on top, also where the app gave it its own id. */
    public void positive() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens a sale tab's ticket-code dialog (load or verify), types the code and confirms; returns the code's field. */
    public EditText enterCode(View tab, int button, int field, String code) {
        click(tab, button);
        EditText text = dialog().findViewById(field);
        text.setText(code);
        positive();
        waitFor(() -> !busy(), 15000);
        return text;
    }

    /** Presses the sale tab's print button and waits for the success alert, which it closes. */
    public void printTicket(View tab) {
        click(tab, R.id.btnImpresion);
        assertTrue(waitFor(() -> !busy() && alertText() != null, 15000));
        assertEquals("Proceso exitoso", alertText());
        press(android.R.id.button1);
    }

    /** On the prize-verification screen, types the ticket code, presses Verify and waits for the server. */
    public void verifyTicket(String code) {
        ((TextView) view(R.id.etVerificacionTiquete)).setText(code);
        view(R.id.btnVerificarTiquete).performClick();
        waitFor(() -> !busy(), 15000);
    }

    /** Taps a scan button and answers the scanner activity with the code read, as the camera app does. */
    public void scan(View button, int requestCode, String code) {
        button.performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, scanner.requestCode);
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        waitFor(() -> !busy(), 15000);
    }

    /** Once the app shows the date picker under tag, picks the day (null keeps the one it opens on) and presses OK. */
    public void pickDate(String tag, LocalDate day) {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null, 5000);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        if (day != null) {
            picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        }
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
    }

    /** Today's administrator password of the login screen's settings link. */
    public static String adminPassword() {
        Calendar today = Calendar.getInstance();
        return String.valueOf(today.get(Calendar.MONTH) + 1 + today.get(Calendar.YEAR) * today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Sends a transaction of the logged-in seller straight to the server stand-in: "code&user|session" + rest, the
     * way the app's handlers build it ("SERIE|CONSEC" stands for the terminal's); returns the server's reply.
     */
    public String send(String code, String rest) throws Exception {
        JSONObject u = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("JSON_USER", ""));
        return new Connection(app).sendTransaction(code + "&" + u.getString("CODIGO_USUARIO") + "|" + u.getString("ID_SESSION")
                + rest.replace("SERIE|CONSEC", u.getString("SERIE") + "|" + u.getString("CONSECUTIVO_ACTUAL")));
    }

    /** Sends a transaction that must succeed (see send); returns the reply's body. */
    public String transaction(String code, String rest) throws Exception {
        String r = send(code, rest);
        assertTrue(r, r.startsWith("0&"));
        return r.substring(2);
    }

    /** Sells a lottery ticket as BancaHandler sends 23 (cliente "0" = none, else a loyalty client's id); returns its code. */
    public String sendSale(String cliente, String total, String apuestas) throws Exception {
        return transaction("23", "|" + cliente + "|SERIE|CONSEC||" + total + "&" + apuestas).split("\\|")[18];
    }

    /** Starts another server stand-in on that data file and points the app at it (stop() stops it too). */
    public void switchServer(Path data) {
        otherServer = new PosServer(data);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PORT", String.valueOf(otherServer.start(0))).commit();
    }

    /**
     * A value of a server stand-in's state, reached from o through the named fields (it has no
     * accessors); "*" takes the only session of a session map.
     */
    public static Object field(Object o, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            if (name.equals("*")) {
                o = ((Map<?, ?>) o).values().iterator().next();
            } else {
                Field f = o.getClass().getDeclaredField(name);
                f.setAccessible(true);
                o = f.get(o);
            }
        }
        return o;
    }

    /**
     * An update APK of that version, signed with that key, in the Downloads folder (where the app
     * downloads it); the installed app is signed with key c0ffee.
     */
    public File downloadedApk(String version, String signature) throws Exception {
        // As on a device, the public Downloads folder is inside the external storage, and the file
        // provider knows that storage (it keeps the roots it saw first; each test has its own).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ventas.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.versionName = version;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("c0ffee")};
        return apk;
    }

    /** What the receipt printer stand-in has printed so far. */
    public String printed() {
        File file = new File(app.getFilesDir(), "printer.txt");
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the printer stand-in has printed after the first from characters. */
    public String printedSince(int from) {
        return printed().substring(from);
    }

    /** How many times the printer stand-in has printed part (SEPARATOR: how many receipts). */
    public int timesPrinted(String part) {
        String text = printed();
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            n++;
        }
        return n;
    }

    /** The codes of the tickets printed so far (the texts of their QRs). */
    public List<String> codes() {
        List<String> codes = new ArrayList<>();
        Matcher m = Pattern.compile("\\[QR QR_CODE: (\\S+)]").matcher(printed());
        while (m.find()) {
            codes.add(m.group(1));
        }
        return codes;
    }

    /** The code of the last ticket printed. */
    public String lastCode() {
        List<String> codes = codes();
        return codes.get(codes.size() - 1);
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

    /** Waits for a dialog on screen that holds the view id, the app no longer busy. */
    public Dialog waitDialogWith(int id) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null && !busy();
        }, 15000);
        assertTrue(found[0] != null);
        return found[0];
    }

    /** Waits for the app's "done" alert. */
    public void waitDone() {
        assertTrue(waitFor(() -> "Proceso exitoso".equals(alertText()), 15000));
    }

    /** Answers yes in the app's confirmation popup (the one with tvMensaje) and waits for its "done" alert. */
    public void confirm() {
        waitDialogWith(R.id.tvMensaje);
        press(android.R.id.button1);
        waitDone();
    }

    /** Waits for an alert and returns its message once it has closed itself. */
    public String waitAlert() {
        waitFor(() -> alertText() != null, 5000);
        String text = alertText();
        waitFor(() -> alertText() == null, 5000);
        return text;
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

    /** The visible texts of the dialog on top. */
    public List<String> dialogTexts() {
        return visibleTexts(dialog().getWindow().getDecorView());
    }

    /** Whether the activity's window shows the text now (a snackbar's, say). */
    public boolean shows(String text) {
        return visibleTexts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The text of the newest Snackbar on screen, or null. */
    public String snackbar() {
        return snackbar(activity.getWindow().getDecorView());
    }

    private static String snackbar(View view) {
        String text = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = snackbar(((ViewGroup) view).getChildAt(i));
            text = inner == null ? text : inner;
        }
        return text;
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
        if (otherServer != null) {
            otherServer.stop();
        }
    }
}
