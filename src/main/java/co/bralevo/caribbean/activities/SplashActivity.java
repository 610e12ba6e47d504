/*
 * Opens the app with a splash screen. On creation the activity stores itself in a static field,
 * asks for the storage and phone-state permissions, and places a SplashFragment in the content
 * frame. Each permission check either reads the device IMEI right away, when the permission is
 * already granted, or asks the system, whose answer comes back through onRequestPermissionsResult
 * keyed by the request code. The static replaceFragment lets other code swap the fragment shown
 * here, which works only after onCreate has set the instance.
 */
package co.bralevo.caribbean.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.SplashFragment;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by the static replaceFragment. It stays null until the first
     * onCreate runs.
     */
    public static SplashActivity instance;
    /**
     * Request code for the phone-state permission. Its value 1 is the one matched by case 1 in
     * onRequestPermissionsResult.
     */
    static final Integer PHONESTATS = 0x1;
    /**
     * Request code for the storage permission. 0x70 equals 112, the value matched by case 112 in
     * onRequestPermissionsResult.
     */
    static final Integer REQUEST_CODE = 0x70;
    /**
     * IMEI del dispositivo
     */
    String imei;
    private final Integer TIEMPO = 5000; //Timepo de Espera
    private ProgressBar _progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must come before replaceFragment below, which reaches the fragment manager through this
        // static field.
        this.instance = this;
        // Storage is asked first, then phone state. Each call may open a system dialog whose
        // result arrives later, so the fragment is placed without waiting for either answer.
        consultarPermiso(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE);
        consultarPermiso(android.Manifest.permission.READ_PHONE_STATE, PHONESTATS);
        replaceFragment(new SplashFragment());
    }

    /**
     * Swaps whatever sits in the flContent frame for the given fragment. A null fragment is
     * ignored. Any exception thrown here, including one from a still-null instance, is printed and
     * swallowed, so callers never see it.
     */
    public static void replaceFragment(Fragment fragment) {
        try {
            if (fragment != null) {
                FragmentManager fragmentManager = instance.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.flContent, fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the two request codes this activity sends are handled; any other code passes
        // through without action.
        switch (requestCode) {
            case 1:
                // A grant reads the IMEI that consultarPermiso could not read earlier. An empty
                // result array, which the system sends when the request is cancelled, counts as a
                // denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    imei = Utilities.obtenerIMEI(SplashActivity.this);
                else
                    Toast.makeText(this, "Has negado el permiso a la aplicación", Toast.LENGTH_SHORT).show();
                break;

            // Storage result. On the monitor build a denial asks again while the system still allows asking.
            // Otherwise a denial kills the process, and a grant leaves the splash running.
            case 112:

                if (Constants.DISPLAY_MONITOR) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                            && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    } else {
                        // Reached on a grant, or on a denial the system no longer lets the app ask
                        // about; either way the splash fragment is placed again.
                        replaceFragment(new SplashFragment());
                    }

                } else {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "Has negado el permiso a la aplicación", Toast.LENGTH_SHORT).show();
                        closeApp();
                    }
                }
                break;
        }
    }


    /**
     * Reads the IMEI at once when the permission is already held; otherwise asks for it under
     * id_text and leaves the rest to the answer handler for that code. Both branches of the
     * rationale check send the same request.
     */
    private void consultarPermiso(String permiso, Integer id_text) {
        if( ContextCompat.checkSelfPermission( this, permiso ) != PackageManager.PERMISSION_GRANTED ) {
            // Acciones para cuando el Permission No esta Aceptado
            if( ActivityCompat.shouldShowRequestPermissionRationale( this, permiso ) ) {
                ActivityCompat.requestPermissions( this, new String[]{ permiso }, id_text );
            } else {
                // Procedemos a Solicitar el Permission.
                ActivityCompat.requestPermissions( this, new String[]{ permiso }, id_text );
            }
        } else {
            // Ya nos han dado el Permission
            // Procedemos hacer el código para cuando ya tenemos el Permission.
            imei = Utilities.obtenerIMEI(SplashActivity.this);
        }
    }

    /**
     * Ends the app by killing its own process, so nothing after this call runs in it; any
     * exception is ignored.
     */
    public void closeApp() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }
}
