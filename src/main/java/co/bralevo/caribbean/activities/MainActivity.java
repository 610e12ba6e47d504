/*
 * Main screen shown after login: it hosts the working screens in one container and swaps them from
 * the navigation drawer, the drawer header buttons and keyboard function keys, and it can show a
 * second-screen presentation. On each resume it compares the stored login date with today and
 * sends the user back to SplashActivity when they differ. Logging out takes two network steps:
 * GetHoraActualAsyncTask fetches the server time and closing state, then opens either a plain
 * confirmation (exitApp) or one that asks for a reason (showExitApp). Both dialogs start
 * LogoutAsyncTask, which clears the session preferences and returns to SplashActivity. Activity
 * results are passed on by request code to the fragment that owns each code.
 */
package co.bralevo.caribbean.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.AnnulmentFragment;
import co.bralevo.caribbean.fragments.AnulacionBancaFragment;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.fragments.BillPaymentFragment;
import co.bralevo.caribbean.fragments.BroadcastFragment;
import co.bralevo.caribbean.fragments.CambiarClaveFragment;
import co.bralevo.caribbean.fragments.ChatsFragment;
import co.bralevo.caribbean.fragments.ClientesFragment;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.fragments.DetailSaleFragment;
import co.bralevo.caribbean.fragments.JuegamasPegamasFragment;
import co.bralevo.caribbean.fragments.MessageFragment;
import co.bralevo.caribbean.fragments.ResultadosFragment;
import co.bralevo.caribbean.fragments.ResumenLotNacionalFragment;
import co.bralevo.caribbean.fragments.SaleFragment;
import co.bralevo.caribbean.fragments.TicketGanadoresFragment;
import co.bralevo.caribbean.fragments.VentaRecargaFragment;
import co.bralevo.caribbean.fragments.VerificacionTiqueteFragment;
import co.bralevo.caribbean.help.ActualizacionBancas;
import co.bralevo.caribbean.help.BadgeDrawerToggle;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.ScreenManager;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.present.TextDisplay;
import co.bralevo.caribbean.present.VideoDisplay;

import java.sql.Time;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static String TAG = "TAG.MainActivity";
    /**
     * Set to the application context in onCreate and read by the header, changeStateDrawer and
     * both async tasks. Because it is static, any class can read it, and it holds null until the
     * first onCreate has run.
     */
    public static Context context;
    public DrawerLayout drawer;
    /**
     * Built in onCreate and built again on every onResume, so this always points at the toggle
     * that was attached to the drawer last.
     */
    public BadgeDrawerToggle badgeToggle;
    public Toolbar toolbar;
    /**
     * Assigned only when the update button in the drawer header is tapped; each tap replaces it
     * with a new instance.
     */
    public ActualizacionBancas objActualizacion;
    Intent objIntentScreen;
    private EditText etDescripcion;
    private TextView tvHoraFinJornada;
    private TextDisplay textDisplays;
    /**
     * Flag for the double back press: it is true for two seconds after the first press, and a
     * second press inside that window sends the task to the background.
     */
    boolean exit = false;

    /**
     * Keeps the last value passed to changeStateDrawer: true means the drawer icon is shown and
     * false means the back arrow is shown.
     */
    private boolean state = true;
    private ScreenManager screenManager = ScreenManager.getInstance();
    private VideoDisplay videoDisplay = null;
    MainActivity activity = null;
    /**
     * Presentation on a second display. onCreate creates it only when more than one display
     * exists, and onDestroy dismisses it and sets it back to null.
     */
    public TextDisplay textDisplay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // All of the setup runs inside one try block. An exception, for example from user JSON
        // that is malformed or has no VENDEDOR key, shows its message in a dialog and skips every
        // step after the failing one, including the button listeners.
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            screenManager.init(this);
            Display[] displays = screenManager.getDisplays();
            for(int i=0;i<displays.length;i++){
                Log.e(TAG,"屏幕"+displays[i]);
            }
            // The preference key is the literal "false" and the default is "". With nothing
            // stored, "" differs from "false", so the presentation opens whenever there is more
            // than one display; it stays hidden only when the stored value is exactly "false".
            String display = prefs.getString("false", "");
            Display presentationDisplay = screenManager.getPresentationDisplays();
            if (!display.equals("false") && displays.length>1) {
                textDisplay = new TextDisplay(this, presentationDisplay);
                textDisplay.show();
            }

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // The application context is used here so that the static field does not hold the
            // activity itself; dialogs still take MainActivity.this.
            context = getApplicationContext();
            //Añadiendo el fragment inicial al iniciar esta actividad
            if (findViewById(R.id.frame_container) != null) {

                // Skipping this on recreation keeps the fragment restored by the system instead of
                // stacking a new one.
                if (savedInstanceState == null) {
                    // Constants.CAMBIO_CLAVE decides the first screen: the password change screen
                    // when it is set, otherwise the sale screen.
                    if (Constants.CAMBIO_CLAVE) getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new CambiarClaveFragment()).commit();
                    else getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new SaleFragment()).commit();
                }
            }

            drawer = findViewById(R.id.drawer_layout);
            // Links the drawer to the toolbar's navigation icon. syncState makes the icon match
            // whether the drawer is open or closed.
            badgeToggle = new BadgeDrawerToggle(this, drawer, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(badgeToggle);
            badgeToggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);

            // The header is inflated at runtime, so its views must be found through headerLayout
            // rather than through the activity.
            View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);
            TextView tvCurrentUser = headerLayout.findViewById(R.id.tvCurrentUser);
            TextView tvVersionAppHeader = headerLayout.findViewById(R.id.tvVersionAppHeader);
            ImageButton ivMessage = headerLayout.findViewById(R.id.ivMessage);
            ImageButton ivChangePassword = headerLayout.findViewById(R.id.ivChangePassword);
            ImageButton ivUpdate = headerLayout.findViewById(R.id.ivUpdate);
            ImageButton ivQuit = headerLayout.findViewById(R.id.ivQuit);

            // The user data is stored as JSON text in the preferences. getString throws if
            // VENDEDOR is missing, and that exception is handled by the catch at the end of
            // onCreate.
            String jsonDatosUsuario = Utilities.getDataUserPreferences(MainActivity.context);
            JSONObject jsonObject = new JSONObject(jsonDatosUsuario);

            tvCurrentUser.setText(jsonObject.getString("VENDEDOR"));
            tvVersionAppHeader.setText(context.getString(R.string.lblVersion) + Utilities.getVersion(context));

            navigationView.setNavigationItemSelectedListener(this);

            ivMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment objChatsFragment = new ChatsFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objChatsFragment).commit();
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                }
            });

            ivChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment objFragment = new CambiarClaveFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment).commit();
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                }
            });

            ivUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap creates a new updater and starts the download from the URL kept in
                    // the string resources.
                    objActualizacion = new ActualizacionBancas(context, MainActivity.this);
                    objActualizacion.DescargarActualizacion(context.getString(R.string.link_download_bancas_apk));
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                }
            });

            ivQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quit button does not log out directly: it first asks the server for the
                    // current time, and the reply decides which exit dialog appears.
                    new GetHoraActualAsyncTask().execute("");
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                }
            });


        } catch (Exception ex) {
            Utilities.showAlertDialog(this, ex.getMessage());
        }
    }

    /**
     * True restores the drawer icon. False shows a back arrow whose tap clears exit before calling
     * onBackPressed, so a tap on the arrow can never be taken as the second press that leaves the
     * app.
     */
    public void changeStateDrawer(boolean newState) {
        state = newState;

        if (state) {
            badgeToggle.setDrawerIndicatorEnabled(true);
        } else {
            badgeToggle.setDrawerIndicatorEnabled(false);
            badgeToggle.setHomeAsUpIndicator(context.getDrawable(R.drawable.ic_arrow_back_24));
            badgeToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    exit = false;
                    onBackPressed();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        // Broadcast and message screens go back to the chat list with a slide animation, whatever
        // state the drawer is in and regardless of the exit flag.
        if (currentFragment instanceof BroadcastFragment || currentFragment instanceof MessageFragment) {

            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left).replace(R.id.frame_container, new ChatsFragment()).commit();
        } else {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // Example: a press at 0 s shows the toast and sets exit; a press at 1.5 s moves
                // the task to the background; a press at 3 s finds exit reset and shows the toast
                // again. moveTaskToBack keeps the activity alive rather than finishing it.
                if (exit) {
                    moveTaskToBack(true);
                } else {
                    Toast.makeText(this, getString(R.string.msj_press_back_again), Toast.LENGTH_SHORT).show();
                    exit = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exit = false;
                        }
                    }, 2 * 1000); // 2 segundos esperando otro click
                }
            }
        }
    }

    /**
     * Depends on setSupportActionBar having run in onCreate; before that call the support action
     * bar is null.
     */
    public void setActionBarTitle(String title) {
        this.getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed but does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        int id = item.getItemId();

        Log.e(TAG, "opcion " + item.getItemId());

        Fragment objFragment = null;

        if (id == R.id.nav_sale) {
            objFragment = new SaleFragment();
        } else if (id == R.id.nav_verificacion) {
            objFragment = new VerificacionTiqueteFragment();
        } else if (id == R.id.nav_resultado_loterias) {
            objFragment = new ResultadosFragment();
        } else if (id == R.id.nav_annulment) {
            objFragment = new AnnulmentFragment();
        } else if (id == R.id.nav_detail_sale) {
            objFragment = new DetailSaleFragment();
        } else if (id == R.id.nav_resumen_lot_nacional) {
            objFragment = new ResumenLotNacionalFragment();
        } else if (id == R.id.nav_tickets_ganadores) {
            objFragment = new TicketGanadoresFragment();
        } else if (id == R.id.nav_cuadre_caja) {
            objFragment = new CuadreCajaFragment();
        } else if (id == R.id.nav_clientes) {
            objFragment = new ClientesFragment();
        }

        if (objFragment != null)
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment).commit();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Plain logout confirmation. The positive button starts LogoutAsyncTask with an empty reason.
     */
    private void exitApp() {

        AlertDialog.Builder alert;
        // On a monitor-style device, Constants.DISPLAY_MONITOR picks a custom dialog theme, and
        // the message text is enlarged after the dialog is shown.
        if(Constants.DISPLAY_MONITOR)
        {
            alert = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme);
        }
        else
        {
            alert = new AlertDialog.Builder(MainActivity.this);
        }
        alert.setMessage(getString(R.string.lblExitSession))
                .setTitle(getString(R.string.app_name))
                .setIcon(R.mipmap.icon_caribbean)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton(getString(R.string.nav_drawer_title_exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An empty string is passed as the reason, so the logout transaction ends
                        // with a field separator followed by nothing.
                        new LogoutAsyncTask().execute("");
                    }
                });

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // The message view is looked up only after show(), because the dialog builds its content
        // views during show().
        if(Constants.DISPLAY_MONITOR)
        {
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setTextSize(26);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        Log.e("TAGVENTAS", "REQUEST " + requestCode);
        super.onActivityResult(requestCode, resultCode, Data);
        if (requestCode == 1) {
            VerificacionTiqueteFragment.getInstance().onActivityResult(requestCode, resultCode, Data);
        } else if (requestCode == 2) {
            AnulacionBancaFragment.getInstance().onActivityResult(requestCode, resultCode, Data);
        } else if (requestCode == 3) {
            BancaFragment.getInstance().onActivityResult(requestCode, resultCode, Data);
        } else if (requestCode == 4) {
            BillPaymentFragment.getInstance().onActivityResult(requestCode, resultCode, Data);
        } else if (requestCode == 5) {
            JuegamasPegamasFragment.getInstance().onActivityResult(requestCode, resultCode, Data);
        }
    }

    @Override
    protected void onResume() {

        // The toggle is rebuilt on every resume.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        badgeToggle = new BadgeDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(badgeToggle);
        badgeToggle.syncState();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing login date is read as "", which never equals today's date. Any mismatch starts
        // SplashActivity and finishes this activity, so a session from an earlier day has to log
        // in again.
        String loginDateUser = prefs.getString("LOGIN_DATE_USER", "");

        Log.e("MainActivity", loginDateUser);

        String diaActual = Utilities.getDate();

        if (!loginDateUser.equals(diaActual)) {
            Intent loginIntent = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(loginIntent);
            finish();
        }

        Fragment currenFragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);

        // Chat sub-screens get the back arrow; every other screen gets the drawer icon with its
        // badge turned off.
        if (currenFragment instanceof BroadcastFragment || currenFragment instanceof MessageFragment) {
            changeStateDrawer(false);
        } else {
            changeStateDrawer(true);
            badgeToggle.setBadgeEnabled(false);
        }
        if(videoDisplay!=null)videoDisplay.show();
        super.onResume();
    }

    /**
     * Replaces the content of SplashActivity's flContent container rather than this activity's
     * container. It needs SplashActivity.instance to be set and does nothing when fragment is
     * null.
     */
    public static void replaceFragment(Fragment fragment) {
        if(fragment != null) {
            SplashActivity.instance.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // The Bluetooth service is stopped and the presentation dismissed before super.onDestroy.
        // Dismissing the presentation stops it from staying on the second display after this
        // activity is gone.
        Utilities.stopServiceBluetooth();

        if (textDisplay != null) {
            textDisplay.dismiss();
            textDisplay = null;
        }

        super.onDestroy();
    }

    ///MONITOR KEYBOARD
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Shortcuts from a physical keyboard: each listed key opens its screen in the main
        // container. Returning true consumes the key, and any key not listed goes on to
        // super.onKeyUp.
        switch (keyCode) {
            case KeyEvent.KEYCODE_F1:
                Log.d("myTag", "onKeyDown code: 131");
                Fragment objSaleFragment = new BancaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objSaleFragment).commit();
                return true;
            case KeyEvent.KEYCODE_F6:
                Log.d("myTag", "onKeyDown code: 136");
                Fragment objVerificacionTiqueteFragment = new VerificacionTiqueteFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objVerificacionTiqueteFragment).commit();
                return true;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                Log.d("myTag", "onKeyDown code: 154");
                Fragment objResultadosFragment = new ResultadosFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objResultadosFragment).commit();
                break;
            case KeyEvent.KEYCODE_F3:
                Log.d("myTag", "onKeyDown code: 133");
                Fragment objCuadreCajaFragment = new CuadreCajaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objCuadreCajaFragment).commit();
                return true;

            case KeyEvent.KEYCODE_F4:
                Log.d("myTag", "onKeyDown code: 134");
                Fragment objVentaRecargaFragment = new VentaRecargaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objVentaRecargaFragment).commit();
                return true;
            // The Q key starts the same server-time check as the quit button in the drawer header.
            case KeyEvent.KEYCODE_Q:
                Log.d("myTag", "onKeyDown code: 45");

                new GetHoraActualAsyncTask().execute("");
                return true;

            case KeyEvent.KEYCODE_F10:
                Log.d("myTag", "onKeyDown code: 140");
                Fragment objTicketGanadoresFragment = new TicketGanadoresFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objTicketGanadoresFragment).commit();
                return true;
            case KeyEvent.KEYCODE_F11:
                Log.d("myTag", "onKeyDown code: 141");
                Fragment objAnulacionBancaFragment = new AnulacionBancaFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objAnulacionBancaFragment).commit();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Metodo qe obtiene la hora actual del servidor
     */
    public class GetHoraActualAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {

            try {
                String jsonDatosUsuario = Utilities.getDataUserPreferences(context);
                JSONObject jsonObject = new JSONObject(jsonDatosUsuario);

                Connection connection = new Connection(context);
                String transaccion = Services.HORA_ACTUAL + Constants.SEPARADOR_REGISTRO;
                transaccion += jsonObject.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                transaccion += jsonObject.getString("ID_SESSION");

                return connection.sendTransaction(transaccion);

            } catch (Exception ex) {
                // The exception is returned rather than thrown, so onPostExecute still runs on the
                // UI thread and reports it through MessageError.validateTypeError in the same way
                // as a server error.
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String descripcionError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(descripcionError)) {
                    Utilities.showAlertDialog(MainActivity.this, descripcionError);
                } else {
                    String responseTransaction = result.toString();
                    MessageError objMessageError = new MessageError(responseTransaction);
                    if (objMessageError.esExitosa()) {
                        // The first two characters of the response are dropped. The rest is split
                        // into records: the first record holds the time fields, and the second
                        // holds the daily closing state.
                        String strDatos = responseTransaction.substring(2);
                        Parser parser = new Parser(strDatos, Constants.SEPARADOR_REGISTRO);

                        Parser parserHora1 = new Parser(parser.nextString(), Constants.SEPARADOR_CAMPO);
                        Time horaActual = parserHora1.nextTime();

                        String EstadoCierreDiario = parser.nextString();//Estado del cierre

                        System.out.println("Cierre >>>>>>>>>>>>>>>"+EstadoCierreDiario);
                        // The server time is compared with the end-of-day time kept in Constants.
                        // Only the HORA_MENOR result together with a closing state other than "N"
                        // leads to showExitApp, which asks for a reason. Example: a closing state
                        // of "N" always gets the plain confirmation, whatever the time.
                        int inResultado = Utilities.compareHoras(horaActual, Constants.VAR_SESION_HORA_FIN_JORNADA);

                        if(inResultado==Constants.HORA_MENOR && !EstadoCierreDiario.equals("N"))
                        {
                            showExitApp();
                        }
                        else exitApp();
                    } else {
                        // A response that is not successful is treated as an inactive session, and
                        // logout is sent at once with a fixed reason text.
                        new LogoutAsyncTask().execute("La sesion del usuario logueado quedo inactiva");
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                Utilities.showAlertDialog(MainActivity.this, ex.getMessage());
            }
        }
    }

    /**
     * Metodo qe procesa el logout del usuario
     */
    public class LogoutAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {

            try {
                String jsonDatosUsuario = Utilities.getDataUserPreferences(context);
                JSONObject jsonObject = new JSONObject(jsonDatosUsuario);

                Connection connection = new Connection(context);
                String transaccion = Services.LOGOUT_USUARIO + Constants.SEPARADOR_REGISTRO;
                transaccion += jsonObject.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                transaccion += jsonObject.getString("ID_SESSION");
                transaccion += Constants.SEPARADOR_CAMPO + params[0];

                return connection.sendTransaction(transaccion);

            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String descripcionError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(descripcionError)) {
                    Utilities.showAlertDialog(MainActivity.this, descripcionError);
                } else {

                    // Only a response without errors clears the session preferences and returns to
                    // SplashActivity. On an error the dialog is shown and the user stays in this
                    // activity.
                    Utilities.clearAllPreferencesSession(context);

                    Intent loginIntent = new Intent(context, SplashActivity.class);
                    startActivity(loginIntent);
                    finish();
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(MainActivity.this, ex.getMessage());
            }
        }
    }

    /**
     * Logout dialog for the case where a reason is required. It shows the end-of-day time and a
     * description field, and the reason is checked before LogoutAsyncTask starts.
     */
    private void showExitApp() {

        AlertDialog.Builder alert;
        if(Constants.DISPLAY_MONITOR)
        {
            alert = new AlertDialog.Builder(MainActivity.this, R.style.CustomDialogTheme);
        }
        else
        {
            alert = new AlertDialog.Builder(MainActivity.this);
        }

        LayoutInflater inflater = getLayoutInflater();
        // No parent view is passed because the AlertDialog gives the inflated view its own
        // container.
        View dialoglayout = inflater.inflate(R.layout.popup_logout, null);

        // These views are kept in fields so that the positive button listener, which is bound
        // later, can read the description.
        etDescripcion = dialoglayout.findViewById(R.id.etDescripcion);
        tvHoraFinJornada = dialoglayout.findViewById(R.id.tvHoraFinJornada);
        Log.i(TAG,"Resultado : " + Constants.VAR_SESION_HORA_FIN_JORNADA);
        Log.i(TAG,"Resultado : " + Utilities.formatTime12H(Constants.VAR_SESION_HORA_FIN_JORNADA));

        // The label text is followed by the end-of-day time in 12-hour format.
        tvHoraFinJornada.setText(getResources().getString(R.string.lbl_cierre) + Utilities.formatTime12H(Constants.VAR_SESION_HORA_FIN_JORNADA));

        alert.setView(dialoglayout)
                .setCancelable(true)
                .setPositiveButton(R.string.nav_drawer_title_exit, new DialogInterface.OnClickListener() {
                    // A listener has to be supplied here for the dialog to create the positive
                    // button, which getButton reads after show().
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // The positive button is rebound so the dialog stays open while the description is empty
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String descripcion = etDescripcion.getText().toString();
                // Text made only of whitespace counts as empty. Any other text is sent as the
                // reason exactly as typed, without trimming.
                if (Utilities.isEmpty(descripcion.trim())) {
                    etDescripcion.setError(getString(R.string.msj_campo_requerido));
                } else {
                    new LogoutAsyncTask().execute(descripcion);
                }
            }
        });
    }
}
