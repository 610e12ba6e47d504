/*
 * Drives a login screen: it checks the typed user and password, builds a delimited login request
 * that carries device identifiers, sends it through Connection on an AsyncTask, and parses the
 * reply into jsonDataSession. A successful login starts a chain of further server queries. Each
 * query's handler adds its own key to that same JSONObject, and several handlers commit the whole
 * object to default SharedPreferences as JSON_USER. When the steps succeed, the chain ends by
 * opening MainActivity, sometimes after uploading the stored coordinates. The follow-up requests
 * carry CODIGO_USUARIO and ID_SESSION, either directly from jsonDataSession or from the saved
 * JSON_USER, so they only work after procesarAutenticacion has stored them. Separately, the code
 * puts an admin password dialog in front of ConfiguracionActivity and records the last known
 * location for the position upload.
 */
package co.bralevo.caribbean.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.ConfiguracionActivity;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.fragments.AutenticarFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.ScreenManager;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Loteria;

import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance serves as click listener for the fragment's login button, its configuration
 * link and the admin dialog's accept button, and it also holds the network tasks and their parsers
 * for the whole login chain. The fragment must be attached when this is built, because the
 * constructor reads resources through fragment.getActivity().
 */
public class AutenticarHandler implements View.OnClickListener {
    /**
     * Id given at runtime to the admin dialog's positive button so that its clicks reach onClick.
     * Because it is final and set from a literal, it is a compile-time constant and can be a
     * switch case label. It must not equal any R.id value tested in the same switch.
     */
    private final int BUTTON_ID_LOGIN_ADMIN = 788594689;
    /**
     * Default shared preferences. Several handlers reassign it to the same default instance right
     * before they write the session.
     */
    private SharedPreferences objShared;
    private String TAG = "TAGAutenticarHandler";
    private AutenticarFragment objFragmentAutenticar;
    private EditText etClaveAdmin;
    /**
     * Session object built up across the whole login chain. procesarAutenticacion fills the user
     * fields, and each later handler adds its own key before some handler serializes the entire
     * object into JSON_USER.
     */
    private JSONObject jsonDataSession;
    private Context context;
    /**
     * Password from the latest login attempt. It is kept so that procesarAutenticacion can store
     * it under CLAVE once the server accepts the login.
     */
    private String sbClave;
    private Activity activity;
    /**
     * Admin dialog currently on screen. validateLoginAdmin cancels it only after the password is
     * accepted.
     */
    private AlertDialog alert;
    private AutenticarFragment fragment;
    private ScreenManager screenManager = ScreenManager.getInstance();
    private JSONObject jsDataUser;
    String imei;
    /**
     * Coordinates as text. InitGPS or onRequestPermissionsResult sets them, and
     * RegistrarPosicionBancaAsyncTask sends them. They stay null when neither method has run, and
     * they become empty strings when a location read fails.
     */
    private String sbLatitud;
    private String sbLongitud;
    int i = 0;


    public AutenticarHandler(AutenticarFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        context = fragment.getActivity();
        objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);
        jsonDataSession = new JSONObject();

        // screenWidthDp and screenHeightDp are density-independent pixels, so the threshold below
        // compares dp and not raw pixels.
        int tamanoDispositivoAncho = activity.getResources().getConfiguration().screenWidthDp;
        int tamanoDispositivoAlto = activity.getResources().getConfiguration().screenHeightDp;
        Log.e(TAG, "TAMAÑO WIDTH " + tamanoDispositivoAncho + " TAMAÑO HEIGHT" + tamanoDispositivoAlto);

        // The global flag can only be switched on here. A width of 1200 dp sets it to true, while
        // 800 dp leaves whatever value Constants already held.
        if(tamanoDispositivoAncho >= 1000) {
            Constants.DISPLAY_MONITOR = true;
        }

        Log.e(TAG, "DISPLAY_MONITOR " + Constants.DISPLAY_MONITOR);
        // Monitor-class screens go through Utilities.findDevice and never read a location here, so
        // sbLatitud and sbLongitud keep their null values on them.
        if(Constants.DISPLAY_MONITOR){
            Utilities.findDevice(this.fragment.context);
        }

        if(!Constants.DISPLAY_MONITOR){
            // A location is read only when Utilities.ValidateNetworkProvider accepts the context.
            // Otherwise both coordinates stay unset.
            if(Utilities.ValidateNetworkProvider(fragment.context))
            {
                 InitGPS();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The login button runs validateLogin, the configuration text opens
        // the admin dialog, and the dialog's rewired positive button checks the admin password. A
        // JSONException from validateLogin, such as an empty or malformed JSON_USER, is only
        // printed, and the form stays as it was.
        switch (v.getId()){
            case R.id.btnAutenticar:
                try {
                    validateLogin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvConfiguracion:
                showPopupLoginAdmin();
                break;
            case BUTTON_ID_LOGIN_ADMIN:
                validateLoginAdmin();
                break;
        }
    }

    /**
     * Builds and shows the admin password dialog, then rewires its positive button so that this
     * class decides when the dialog closes.
     */
    private void showPopupLoginAdmin(){
        SharedPreferences prefConfig = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());

        screenManager.init(activity.getApplicationContext());
        Display[] displays = screenManager.getDisplays();
        for (int i = 0; i < displays.length; i++) {
        }

        AlertDialog.Builder builder;
        // Monitor-class screens get the custom dialog theme, and all other screens use the default
        // theme.
        if(Constants.DISPLAY_MONITOR){
            builder = new AlertDialog.Builder(fragment.context, R.style.CustomDialogTheme);
        }
        else{
            builder = new AlertDialog.Builder(fragment.context);
        }

        LayoutInflater objInflater = fragment.getLayoutInflater(null);
        // The layout is inflated with a null parent because setView supplies the container. The
        // EditText reference is kept in a field so that validateLoginAdmin can read it later.
        View objPopupConfig = objInflater.inflate(R.layout.popup_admin, null);
        etClaveAdmin = (EditText) objPopupConfig.findViewById(R.id.etClaveAdministracion);
        builder.setView(objPopupConfig);

        // The empty listener only makes the builder create a positive button. Its behaviour is
        // replaced once the dialog is shown.
        builder.setPositiveButton(fragment.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // AlertDialog creates its buttons when it is shown, so getButton has to come after show().
        // Called earlier, it returns null.
        alert = builder.create();
        alert.show();

        // Setting a new click listener replaces AlertDialog's own handler, which would otherwise
        // dismiss the dialog on every press. As a result, a wrong password keeps the dialog open
        // with an error, and only validateLoginAdmin closes it.
        Button theButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setId(BUTTON_ID_LOGIN_ADMIN);
        theButton.setOnClickListener(this);
    }

    /**
     * Checks the typed admin password and opens ConfiguracionActivity only when the entry is
     * non-empty and matches. The empty check does not return early. When both checks fail, the
     * second setError replaces the required-field message with the invalid-password message.
     */
    private void validateLoginAdmin(){
        boolean band = true;
        String sbPasswordAdmin = etClaveAdmin.getText().toString();

        if (Utilities.isEmpty(sbPasswordAdmin)) {
            etClaveAdmin.setError(fragment.getString(R.string.msj_campo_requerido));
            band = false;
        }

        long millis = System.currentTimeMillis();
        Date date = new Date(millis);

        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);

        // Calendar.MONTH counts from zero, hence the +1.
        int mes = (c.get(Calendar.MONTH) + 1) ;
        // Fallback admin password, used only when password_admin is absent from preferences: month
        // plus (year times day of month), written as decimal text. For example, month 3, year 2000
        // and day 10 give 3 + 20000 = 20003.
        int yearDia = c.get(Calendar.YEAR) * c.get(Calendar.DAY_OF_MONTH);
        String passwordAdmin = String.valueOf((mes + yearDia));

        // A stored password_admin always takes priority over the date-derived value. The
        // comparison uses String.equals, so it is exact and case-sensitive.
        String password = objShared.getString("password_admin", passwordAdmin);
        if(!password.equals(sbPasswordAdmin)) {
            etClaveAdmin.setError(fragment.getString(R.string.msj_password_admin_invalid));
            band = false;
        }

        // This is the only place the dialog is closed, and it happens only after every check has
        // passed.
        if (band) {
            if(alert != null)
                alert.cancel();

            Intent intent = new Intent(fragment.context, ConfiguracionActivity.class);
            fragment.startActivity(intent);
        }
    }

        /**
         * Validates the login form and, when every check passes, gathers device identifiers and
         * starts AutenticarAsyncTask. It needs a JSON_USER entry saved by an earlier session. An
         * empty or malformed value makes the JSONObject constructor throw, and a missing
         * VERSION_ANDROID_AMBIENTE makes getString throw. Either way, the JSONException reaches
         * onClick before any request is sent.
         */
        private void validateLogin() throws JSONException {
        boolean band = true;
        String sbUser = fragment.etUsuario.getText().toString();
        sbClave = fragment.etClave.getText().toString();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.context);
        // LICENCIA defaults to an empty string, and that value is still sent as the last field of
        // the login request.
        String imeiServer = prefs.getString("LICENCIA", "");

        // Empty fields are flagged without returning early, so the user and password errors can
        // show together.
        if (Utilities.isEmpty(sbUser)) {
            fragment.etUsuario.setError(fragment.getString(R.string.msj_campo_requerido));
            band = false;
        }

        if (Utilities.isEmpty(sbClave)) {
            fragment.etClave.setError(fragment.getString(R.string.msj_campo_requerido));
            band = false;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.context);
        String jsonAuthentication = preferences.getString("JSON_USER", "");
        JSONObject jsDataUser = new JSONObject(jsonAuthentication);
        String versionAmbiente = jsDataUser.getString("VERSION_ANDROID_AMBIENTE");
        // The version saved by the previous session must equal this build's app_version string. On
        // a mismatch the user is asked to refresh and no request is made, even when both fields
        // are filled.
        if(!context.getString(R.string.app_version).equals(versionAmbiente)){
            Utilities.showAlertDialog(activity,activity.getString(R.string.refresh_app));
            band = false;
        }

        if (band) {
            String macAddress="";
            // Below API 23 the MAC comes from the current WifiInfo of WifiManager.
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                macAddress = wInfo.getMacAddress();
            }else {
                // Desde Android 6 la MAC se lee de la interfaz wlan0
                macAddress = getMacAddress();
                // The active-network lookup only prints connection details. It does not change
                // anything that is sent.
                ConnectivityManager connec = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connec.getActiveNetworkInfo();

                if (info != null && info.isConnected()) {
                    System.out.println("hay conexion >>>>>");
                    System.out.println(info.getType());
                    System.out.println(info.getState());
                    System.out.println(info.getExtraInfo());
                } else {
                    System.out.println("NO hay conexion >>>>>");
                }

            }
            System.out.println("macAddress >>> "+macAddress);
            imei = Utilities.obtenerIMEI(activity);

            Utilities.hideSoftInput(fragment.getActivity(), fragment.etUsuario);
            Utilities.hideSoftInput(fragment.getActivity(), fragment.etClave);

            // The order matters: AutenticarAsyncTask reads params by index as user, password, MAC,
            // the identifier from Utilities.obtenerIMEI, and LICENCIA.
            new AutenticarAsyncTask().execute(sbUser, sbClave, macAddress, imei, imeiServer);
        }
    }

    /**
     * Returns the wlan0 hardware address as lowercase hex bytes joined by colons. It returns an
     * empty string when there is no wlan0, when wlan0 has no address, or when any exception is
     * caught. Bytes are not zero-padded: 0x0A, 0x1B and 0x00 give "a:1b:0".
     */
    public static String getMacAddress()  {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Every interface other than wlan0 is skipped, and the first wlan0 found ends the
                // method either way.
                if (!nif.getName().equalsIgnoreCase("wlan0")){ continue;}

                byte[] macBytes = nif.getHardwareAddress();
                // A null hardware address returns an empty string right away. No other interface
                // is tried.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                    // ff rather than ffffffff.
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }
                System.out.println(res1.length());
                System.out.println(res1.toString());
                // Removes the colon appended after the last byte. An empty byte array leaves the
                // builder empty, and the method then returns an empty string.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                System.out.println(res1.length());
                System.out.println(res1.toString());
                return res1.toString();
            }
        } catch (Exception ex) {
            Log.e("Error" ,ex.getMessage());
        }
        return "";
    }


    /**
     * Parses a successful login reply into jsonDataSession and starts the follow-up queries. A
     * failed reply, or any exception while parsing, only shows an alert and logs it. The reply is
     * split into records after its first two characters, and only the first record is read. Its
     * fields are consumed strictly by position, so adding or removing a field on the server side
     * shifts every value after it.
     */
    private void procesarAutenticacion(String data) throws AppException {
        String respuesta;
        try {
            System.out.println("procesarAutenticacion >>>" +data);

            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                // This handler has no length guard before substring, unlike the later ones. A
                // reply shorter than two characters throws here and ends in the catch's alert.
                respuesta = data.substring(2);
                System.out.println("respuesta >>> "+respuesta);
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                // Some fields, such as sbHoraFecha, sbSerialPromocional and sbDeviceId, are read
                // but never stored. Each read still advances the parser to the next position.
                String sbNoSerieMaquina = object.nextString();
                String sbSerialActual = object.nextString();
                String sbSerialFinal = object.nextString();
                String sbNoCedula = object.nextString();
                String sbNoSesion = object.nextString();
                // CAMBIO_CLAVE goes into a global in Constants rather than into the session, and
                // so do the closing time and CABECERA further down.
                Constants.CAMBIO_CLAVE = object.nextBoolean();
                String sbHoraServidor = object.nextString();
                String sbCodigoUsuario = object.nextString();
                String sbNombreUsuario = object.nextString();
                String sbFechaServidor = object.nextString();
                String sbHoraFecha = object.nextString();
                String sbSerialMaquina = object.nextString();
                String sbMensaje = object.nextString();
                String sbSerialPromocional = object.nextString();
                String sbDireccionPV = object.nextString();
                String sbIdEmpresa = object.nextString();
                String sbPuntoVenta = object.nextString();
                String sbNombreBanca = object.nextString();
                String sbDeviceId = object.nextString();
                jsonDataSession.put("SERIE", sbNoSerieMaquina);
                jsonDataSession.put("CONSECUTIVO_ACTUAL", sbSerialActual);
                jsonDataSession.put("CONSECUTIVO_FINAL", sbSerialFinal);
                // sbNoCedula is stored as CODIGO_USUARIO, the key that every later request sends
                // together with ID_SESSION. sbCodigoUsuario goes under FICHO instead.
                jsonDataSession.put("CODIGO_USUARIO", sbNoCedula);
                jsonDataSession.put("ID_SESSION", sbNoSesion);

                jsonDataSession.put("HORA", sbHoraServidor);
                jsonDataSession.put("FICHO", sbCodigoUsuario);
                jsonDataSession.put("VENDEDOR", sbNombreUsuario);
                jsonDataSession.put("FECHA_LOGIN", sbFechaServidor);
                jsonDataSession.put("TERMINAL", sbSerialMaquina);
                jsonDataSession.put("MENSAJE", sbMensaje);
                jsonDataSession.put("DIRECCION_PUNTO", sbDireccionPV);
                jsonDataSession.put("ID_EMPRESA", sbIdEmpresa);
                jsonDataSession.put("ID_PUNTO_VENTA", sbPuntoVenta);
                jsonDataSession.put("NOMBRE_BANCA", sbNombreBanca);
                // Stores the password typed on this attempt, which validateLogin kept in the
                // field.
                jsonDataSession.put("CLAVE", sbClave);
                // This value is what the next validateLogin compares with app_version, once a
                // later handler has committed the session.
                jsonDataSession.put("VERSION_ANDROID_AMBIENTE", object.nextString());
                // This position is read through Parser.nextTime, unlike the neighbouring string
                // fields, and the result goes straight into Constants.
                Constants.VAR_SESION_HORA_FIN_JORNADA = object.nextTime();
                Constants.CABECERA = object.nextString();
                jsonDataSession.put("ENCABEZADO_1", object.nextString());
                jsonDataSession.put("ENCABEZADO_2", object.nextString());
                jsonDataSession.put("ENCABEZADO_3", object.nextString());
                jsonDataSession.put("MENSAJE_EMPRESA", object.nextString());
                jsonDataSession.put("PIE_PAGINA", object.nextString());
                // The key for this last field comes from Constants.INSTANCIA rather than a
                // literal.
                jsonDataSession.put(Constants.INSTANCIA, object.nextString());

                //Realizar llamados al WS necesarios luego de autenticar
                new ProveedoresRecargaAsyncTask().execute();
                // These tasks are started one after another without waiting on each other. With
                // the platform's default AsyncTask executor, their background work runs one at a
                // time in start order. Only the recharge task continues the chain, through
                // procesarProveedoresRecarga.
                new ProveedoresLoteriasAsyncTask().execute();
                //consultar paquetes
                new ConsultarPaquetes().execute();

                // These two tasks fill PRODUCTOS_RIFAS and the PRODUCTOS_LOTERIA_NACIONAL keys in
                // memory. Neither of them writes JSON_USER.
                new ConsultRifassAsyncTask().execute();
                new ConsultProductsAsyncTask().execute();

            } else {
                // When MessageError does not report success, its sbDescripcion is shown and the
                // login ends here. No follow-up task is started.
                Log.e(TAG, "procesarAutenticacion " + objerror.sbDescripcion);
                Utilities.showAlertDialog(fragment.context, objerror.sbDescripcion);
            }

        } catch (Exception e) {
            Utilities.showAlertDialog(fragment.context, e.getMessage());
            Log.e(TAG, "procesarAutenticacion " + e.getMessage());
        }
    }

    /**
     * Builds two maps from the reply: code to name under PROVEEDORES_RECARGA, and name to icon
     * under IMAGE_RECARGA. It then starts InformacionEmpresaAsyncTask whether or not the reply
     * reported success, so a failed reply only leaves both keys out. Any exception in this handler
     * shows an alert and stops the chain.
     */
    private void procesarProveedoresRecarga(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                // The two-character prefix is removed only when the reply has more than one
                // character. A one-character reply is parsed as it stands.
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();
                JSONObject objImage = new JSONObject();

                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);
                    String sbCodigoProveedor = object.nextString();
                    String nbNombreProveedor = object.nextString();
                    String sbImageIcono = object.nextString();

                    // JSONObject.put replaces existing keys, so a repeated code keeps its last
                    // name. Because IMAGE_RECARGA is keyed by name, two entries with the same name
                    // also keep only the last icon.
                    obj.put(sbCodigoProveedor, nbNombreProveedor);
                    objImage.put(nbNombreProveedor, sbImageIcono);
                }

                // These keys live only in memory. They reach preferences when a later handler
                // commits JSON_USER.
                jsonDataSession.put("PROVEEDORES_RECARGA", obj );
                jsonDataSession.put("IMAGE_RECARGA", objImage );
                new InformacionEmpresaAsyncTask().execute();
            } else {
                new InformacionEmpresaAsyncTask().execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarProveedoresRecarga " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Stores the two name fields from a successful reply, read from a single record split only by
     * the field separator. It then starts the seven queries that fill the rest of the session,
     * whatever the reply said. Only an exception thrown before those calls prevents them.
     */
    private void procesarInformacionEmpresa(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser object = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                String nombreEmpresaBienvenida = object.nextString();
                String nombreEmpresa = object.nextString();

                jsonDataSession.put("NOMBRE_EMPRESA_FULL", nombreEmpresaBienvenida);
                jsonDataSession.put("NOMBRE_EMPRESA", nombreEmpresa);
            }

            Log.e("Modalidad", "antes de hacer el asynctask  >>>");
            // Each task writes its own key into jsonDataSession. Only the handlers that commit
            // JSON_USER persist the accumulated object. The handler of CosultarDireccionPuntoVenta
            // is the one that leaves this screen.
            new LoteriasModalidad4CifrasAsyncTask().execute();
            new LoteriasModalidad3CifrasAsyncTask().execute();
            new ModalidadesAsyncTask().execute();
            new ProductosFacturaAsyncTask().execute();
            new LoteriasAsyncTask().execute();
            new LoteriaAsyncTask().execute();
            new CosultarDireccionPuntoVenta().execute();
        } catch (Exception e) {
            Log.e(TAG, "procesarInformacionEmpresa " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Maps the first field of each record to an object holding HORA_CIERRE and NOMBRE_LOTERIA,
     * stores the map under LOTERIAS, and commits the whole session as JSON_USER with
     * SESSION_CURRENT true and a fresh LOGIN_DATE_USER.
     */
    private void procesarLoterias(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Loteria loteria = new Loteria();
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    // Fields are taken by position: the first is the key, the third is the closing
                    // time and the fifth is the stored name. The second and fourth are read only
                    // to move past them.
                    String sbCodigoLoteria = object.nextString();
                    loteria.setCodigo(sbCodigoLoteria);
                    String sbNombreLoteria = object.nextString();

                    String sNuHoraCierre = object.nextString();
                    String sMtMensaje = object.nextString();
                    String sNombreLoteria = object.nextString();
                    JSONObject objLoteria = new JSONObject();
                    objLoteria.put("HORA_CIERRE", sNuHoraCierre);
                    objLoteria.put("NOMBRE_LOTERIA", sNombreLoteria);
                    obj.put(sbCodigoLoteria, objLoteria);
                }

                jsonDataSession.put("LOTERIAS",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                // JSON_USER always receives the complete jsonDataSession. This commit therefore
                // also saves every key added earlier by handlers that do not commit on their own.
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();
            } else {

                // A failed reply is only logged. No alert is shown, and neither LOTERIAS nor the
                // preferences change.
                Log.e(TAG, objerror.nuCodigoError + " - " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarLoterias " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }
    /**
     * Has the same shape as procesarLoterias, but each record has six fields: the key first, the
     * stored name fourth and the closing time sixth. The result goes under LOTERIAS_SUPERPALE, and
     * the session is committed.
     */
    private void procesarLoteriasSP(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Loteria loteria = new Loteria();
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String sbCodigoLoteria = object.nextString();
                    loteria.setCodigo(sbCodigoLoteria);
                    String sNombreLoteria = object.nextString();
                    String sbNombreLoteria = object.nextString();

                    String sNombreLoteria2 = object.nextString();
                    String sMtMensaje = object.nextString();
                    String sNuHoraCierre = object.nextString();
                    JSONObject objLoteria = new JSONObject();
                    objLoteria.put("HORA_CIERRE", sNuHoraCierre);
                    objLoteria.put("NOMBRE_LOTERIA", sNombreLoteria2);
                    obj.put(sbCodigoLoteria, objLoteria);
                }
                jsonDataSession.put("LOTERIAS_SUPERPALE",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();
            } else {
                Log.e(TAG, objerror.nuCodigoError + " - " + objerror.sbDescripcion);
            }

        } catch (Exception e) {
            Log.e(TAG, "procesarLoteriasSP " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Maps the first field of each record to its second under LOTERIA and commits the session.
     * Only after that does it start GetVersionImagen, which reads the session back from
     * preferences instead of from jsonDataSession.
     */
    private void procesarLoteria(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {

                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    // The third and fourth fields are read only to advance the parser and are not
                    // stored.
                    String sMmCodigoProceso = object.nextString();
                    String sTmHoraTimeStamp = object.nextString();
                    String sTmIntervalo = object.nextString();
                    String sTmDecimales = object.nextString();
                    obj.put(sMmCodigoProceso, sTmHoraTimeStamp);
                }

                jsonDataSession.put("LOTERIA",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();

                // Started after commit, which writes synchronously, so the image request finds
                // CODIGO_USUARIO, ID_SESSION and ID_EMPRESA in the saved JSON_USER.
                new GetVersionImagen().execute();
            } else {
                Log.e(TAG, "procesarLoteria " + objerror.sbDescripcion);
            }

        } catch (Exception e) {
            Log.e(TAG, "procesarLoteria " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Returns the image version stored as text under VERSION, or 0 when the key is absent. A
     * stored value that is not a decimal integer makes parseInt throw NumberFormatException.
     */
    private int getVersionPreferences(){
        objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);
        Log.e("version", "" + objShared.toString());
        if(objShared.contains("VERSION")){
            return Integer.parseInt(objShared.getString("VERSION", ""));
        }
        return 0;
    }

    /**
     * Compares the server's image version with the version that was sent. When they differ, it
     * saves the new VERSION and IMAGEN to default preferences and copies them into Constants. If
     * several records arrive, only the last one counts. With no records, versionImg stays empty
     * and parseInt throws, and the catch only logs that.
     */
    private void procesarVersionImg(String data, int version) throws JSONException {
        String imagenTiquete = "";
        try {
            System.out.println("procesarVersionImg >>>> ");
            MessageError objerror = new MessageError(data);

            System.out.println("objerror1 >>> "+objerror.toString());
            System.out.println("objerror2 >>> "+objerror.nuCodigoError);

            if (objerror.esExitosa()) {
                String respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);

                String versionImg ="";
                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    versionImg = object.nextString();
                    imagenTiquete = object.nextString();
                }

                // For example, if version 3 was sent and the reply says 4, preferences and
                // Constants take 4 and the new image. A reply of 3 leaves both as they were.
                if(version != Integer.parseInt(versionImg)){
                    objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);
                    SharedPreferences.Editor edit = objShared.edit();
                    edit.putString("VERSION", versionImg);
                    edit.putString("IMAGEN", imagenTiquete);
                    edit.commit();
                    Constants.IMAGEN_IMPRESION = imagenTiquete;
                    Constants.IMAGEN_VERSION = Integer.parseInt(versionImg);
                }
                // Afterwards, an IMAGEN entry in the separate private file VERSION_IMAGE replaces
                // Constants.IMAGEN_IMPRESION if present, even when a value was just set above.
                SharedPreferences prefh = fragment.getActivity().getSharedPreferences("VERSION_IMAGE", Context.MODE_PRIVATE);
                if(prefh.contains("IMAGEN")){
                    Constants.IMAGEN_IMPRESION = prefh.getString("IMAGEN",  "");
                }
            } else {
                Log.e("TAGIMAGEVIEW", objerror.sbDescripcion);
            }

        } catch (Exception e) {
            Log.e("TAGIMAGEVIEW", e.getMessage());
        }
    }

    /**
     * Maps the first field of each record to an object with NOMBRE_MODALIDAD and
     * ABREVIATURA_MODALIDAD taken from the next two fields. It stores the map under MODALIDAD and
     * commits the session.
     */
    private void procesarModalidades(String data) throws AppException {
        String respuesta;
        try {
            System.out.println("procesarModalidades >>>");
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }

                System.out.println("respuesta >>> "+respuesta);

                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String sbCodigoLoteria = object.nextString();
                    String sbNombreModalidad = object.nextString();
                    String nuModalidad = object.nextString();
                    JSONObject objModalidad = new JSONObject();
                    objModalidad.put("NOMBRE_MODALIDAD", sbNombreModalidad);
                    objModalidad.put("ABREVIATURA_MODALIDAD", nuModalidad);

                    // A later record with the same code replaces the earlier one, so only one
                    // entry per code survives.
                    obj.put(sbCodigoLoteria, objModalidad);
                }


                jsonDataSession.put("MODALIDAD",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();
            } else {
                Log.e(TAG, "procesarModalidades " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarModalidades " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    //Toma la ultima ubicacion conocida o solicita los permisos de ubicacion
    public void InitGPS()
    {
        // From API 23, the runtime permission is checked first. When neither fine nor coarse
        // location is granted, permission is requested with code 1, and onRequestPermissionsResult
        // fills the coordinates later. Either permission on its own is enough to read the cached
        // fix.
        try {
            LocationManager locationManager = (LocationManager) fragment.context.getSystemService(Context.LOCATION_SERVICE);

            if (Build.VERSION.SDK_INT >= 23) {
                if (fragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && fragment.getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
                else {
                    Log.e(TAG, "inicio location");
                    // The cached GPS fix is tried first, and the network provider only when GPS
                    // has none. No fresh location update is requested, so the result may be old.
                    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if(location == null){
                        Log.e(TAG, "nulo location");
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    // When both providers return null, this line throws inside the try. The catch
                    // then sets both coordinates to empty strings.
                    Log.e(TAG, " location al "+ location.getAltitude() + " lon " + location.getLongitude() + " lat "+ location.getLatitude());

                    double longi = location.getLongitude();
                    double lati = location.getLatitude();

                    sbLongitud = String.valueOf(longi);
                    sbLatitud = String.valueOf(lati);

                    Log.e(TAG, "if longitude " + sbLongitud + " latitude " + sbLatitud);
                }
            } else {
                // Below API 23 only the GPS provider is consulted. A null result also ends in the
                // catch with empty coordinates.
                Location location = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                double longi = location.getLongitude();
                double lati = location.getLatitude();

                sbLongitud = String.valueOf(longi);
                sbLatitud = String.valueOf(lati);

                Log.e(TAG, "else longitude " + sbLongitud + " latitude " + sbLatitud);
            }
        }
        catch (Exception error){
            Log.e(TAG, "error " + error.getMessage());
            sbLongitud = "";
            sbLatitud = "";
            error.printStackTrace();
        }
    }

    /**
     * Handles only request code 1, the one InitGPS uses. The grant is checked again instead of
     * being read from grantResults, and the same GPS-then-network fallback as InitGPS runs. When
     * no location is cached, both coordinates become empty strings.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                LocationManager locationManager = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE);

                if (ActivityCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location == null){
                    // This repeats the earlier check so that the network read also sits behind an
                    // explicit permission test.
                    if (ActivityCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(fragment.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location == null) {
                    sbLongitud = "";
                    sbLatitud = "";
                    return;
                }
                double longi = location.getLongitude();
                double lati = location.getLatitude();

                sbLongitud = String.valueOf(longi);
                sbLatitud = String.valueOf(lati);

                Log.e(TAG, "onRequest longitude " + sbLongitud + " latitude " + sbLatitud);
                return;
            }
        }
    }

    /**
     * Reads a day count and an address from a successful reply. When
     * Constants.SERVICE_GPS_TRACKER_IS_RUNNING is true, the address is sent with the stored
     * coordinates by RegistrarPosicionBancaAsyncTask, which opens MainActivity on success.
     * Otherwise MainActivity opens at once and this activity finishes. A failed reply shows its
     * description and leaves the user on this screen.
     */
    private void procesarConsultaDireccion(String data) throws AppException {
        String respuesta;

        try {
            MessageError objerror = new MessageError(data);
            if (objerror.esExitosa()) {
                System.out.println("respuesta >>>>");
                System.out.println(data);

                // As in procesarAutenticacion, there is no length guard. A reply under two
                // characters throws and is shown by the catch.
                respuesta = data.substring(2);
                Parser p = new Parser(respuesta, Constants.SEPARADOR_CAMPO);

                // nuDiasPermitidos is not used further, but it has to be read to reach the address
                // field.
                int nuDiasPermitidos = p.nextInt();
                String sbDireccionBanca = p.nextString();
                if(Constants.SERVICE_GPS_TRACKER_IS_RUNNING){
                    new RegistrarPosicionBancaAsyncTask().execute(sbDireccionBanca);
                }
                else{
                    Intent intent = new Intent(fragment.context, MainActivity.class);
                    fragment.startActivity(intent);
                    activity.finish();
                }
            } else {
                Log.e(TAG, "procesarConsultaDireccion " + objerror.sbDescripcion);
                Utilities.showAlertDialog(fragment.context, objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarConsultaDireccion " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Leaves the login screen only when the registration reply reports success. Otherwise the
     * description is shown and the user stays here.
     */
    private void procesarRegistrarPosicion(String data) throws AppException {
        try {
            MessageError objerror = new MessageError(data);
            if (objerror.esExitosa()) {
                Intent intent = new Intent(fragment.context, MainActivity.class);
                fragment.startActivity(intent);
                activity.finish();
            } else {
                Log.e(TAG, "procesarRegistrarPosicion " + objerror.sbDescripcion);
                Utilities.showAlertDialog(fragment.context, objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarRegistrarPosicion " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Maps the first field of each record to an object with NOMBRE_PRODUCTO, stores the map under
     * LIST_PRODUCTOS and commits the session, so it also persists any earlier in-memory keys.
     */
    private void procesarProductosFacturas(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String nbCodigo = object.nextString();
                    String sbNombreProducto = object.nextString();
                    JSONObject objProducto = new JSONObject();
                    objProducto.put("NOMBRE_PRODUCTO", sbNombreProducto);
                    obj.put(nbCodigo, objProducto);

                }


                jsonDataSession.put("LIST_PRODUCTOS",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();
            } else {
                Log.e(TAG, objerror.nuCodigoError + " - " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "ProductosFacturaAsyncTask " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }


    /**
     * Maps the first field of each record to an object holding NOMBRE_MODALIDAD_4_CIFRAS, stores
     * the map under MODALIDAD_4_CIFRAS and commits the session. A failed reply is only logged.
     */
    private void procesarLoteriasModalidad4Cifras(String data) throws AppException {
        String respuesta;
        try {
            System.out.println("procesarLoteriasModalidad4Cifras >>>");
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }

                System.out.println("respuesta procesarLoteriasModalidad4Cifras >>> "+respuesta);

                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String sbCodigoLoteria = object.nextString();
                    String sbNombreModalidad = object.nextString();
                    JSONObject objModalidad = new JSONObject();
                    objModalidad.put("NOMBRE_MODALIDAD_4_CIFRAS", sbNombreModalidad);
                    obj.put(sbCodigoLoteria, objModalidad);
                }
                jsonDataSession.put("MODALIDAD_4_CIFRAS",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();
            } else {
                Log.e(TAG, "procesarLoteriasModalidad4Cifras " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarLoteriasModalidad4Cifras " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Mirrors procesarLoteriasModalidad4Cifras, using NOMBRE_MODALIDAD_3_CIFRAS and
     * MODALIDAD_3_CIFRAS as key names.
     */
    private void procesarLoteriasModalidad3Cifras(String data) throws AppException {
        String respuesta;
        try {
            System.out.println("procesarLoteriasModalidad3Cifras >>>");
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }

                System.out.println("respuesta procesarLoteriasModalidad3Cifras >>> "+respuesta);

                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String sbCodigoLoteria = object.nextString();
                    String sbNombreModalidad = object.nextString();
                    JSONObject objModalidad = new JSONObject();
                    objModalidad.put("NOMBRE_MODALIDAD_3_CIFRAS", sbNombreModalidad);
                    obj.put(sbCodigoLoteria, objModalidad);
                }
                jsonDataSession.put("MODALIDAD_3_CIFRAS",obj);
                objShared = PreferenceManager.getDefaultSharedPreferences(fragment.context);

                SharedPreferences.Editor edit = objShared.edit();
                edit.putBoolean("SESSION_CURRENT", true);
                edit.putString("LOGIN_DATE_USER", Utilities.getDate());
                edit.putString("JSON_USER", jsonDataSession.toString());
                edit.commit();
            } else {
                Log.e(TAG, "procesarLoteriasModalidad3Cifras " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarLoteriasModalidad3Cifras " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    /**
     * Builds two parallel arrays from a successful reply, splitting fields with SEPARADOR_FIRMA
     * instead of SEPARADOR_CAMPO. PRODUCTOS_LOTERIA_NACIONAL holds the fuller object and
     * PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS a subset. Neither array is committed here. Only
     * AppException and JSONException are caught, so other runtime errors reach the task's
     * onPostExecute.
     */
    private void consultProductsLoteriaNacional(String data) throws AppException {
        String respuesta;
        try {

            MessageError objerror = new MessageError(data);
            JSONArray jSONArrayIncompletos = new JSONArray();
            JSONArray jSONArray = new JSONArray();

            if (objerror.esExitosa()) {
                System.out.println("entre a consultar productos loteria nacional");
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }

                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);

                while (p.hasMoreTokens()) {
                    JSONObject jsonObjectIncompleto = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_FIRMA);

                    // Each record has sixteen fields read in fixed order. sbCentenas,
                    // sbTerminales, sbImagenLoteria and sbNuRegistros are read only to advance the
                    // parser.
                    String sbDescripcion = object.nextString();
                    String nuCantFracciones = object.nextString();
                    String sbNumeroLoteriaNacional = object.nextString();
                    String sbPrimerPremio = object.nextString();
                    String sbSegundoPremio = object.nextString();
                    String sbTercerPremio = object.nextString();
                    String sbCentenas = object.nextString();
                    String sbTerminales = object.nextString();
                    String sbPrecio = object.nextString();
                    String sbImagenLoteria = object.nextString();
                    String sbPrecioF = object.nextString();
                    String sbLogoCabecera = object.nextString();
                    String sbLogoPie = object.nextString();
                    String sbNuRegistros = object.nextString();
                    String sbFechaCierre = object.nextString();
                    String sbNoSorteo = object.nextString();

                    // The subset keeps sbLogoPie, which the fuller object lacks. It leaves out
                    // sbFechaCierre, the three premio fields, sbPrecio and sbPrecioF.
                    jsonObjectIncompleto.put("sbDescripcion", sbDescripcion);
                    jsonObjectIncompleto.put("nuCantFracciones", nuCantFracciones);
                    jsonObjectIncompleto.put("sbLogoCabecera", sbLogoCabecera);
                    jsonObjectIncompleto.put("sbNumeroLoteriaNacional", sbNumeroLoteriaNacional);
                    jsonObjectIncompleto.put("sbLogoPie", sbLogoPie);
                    jsonObjectIncompleto.put("sbNoSorteo", sbNoSorteo);

                    jsonObject.put("sbDescripcion", sbDescripcion);
                    jsonObject.put("nuCantFracciones", nuCantFracciones);
                    jsonObject.put("sbLogoCabecera", sbLogoCabecera);
                    jsonObject.put("sbNumeroLoteriaNacional", sbNumeroLoteriaNacional);
                    jsonObject.put("sbFechaCierre", sbFechaCierre);
                    jsonObject.put("sbPrimerPremio", sbPrimerPremio);
                    jsonObject.put("sbSegundoPremio", sbSegundoPremio);
                    jsonObject.put("sbTercerPremio", sbTercerPremio);
                    jsonObject.put("sbPrecio", sbPrecio);
                    jsonObject.put("sbPrecioF", sbPrecioF);
                    jsonObject.put("sbNoSorteo", sbNoSorteo);


                    // Index i of each array describes the same record, because both arrays grow
                    // together once per record.
                    jSONArrayIncompletos.put(jsonObjectIncompleto);
                    jSONArray.put(jsonObject);


                }

                jsonDataSession.put("PRODUCTOS_LOTERIA_NACIONAL", jSONArray);
                jsonDataSession.put("PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS", jSONArrayIncompletos);
                Log.e("jsonDataSession", jSONArray.toString());


            } else {
                // When the failed reply does not report products,
                // PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS gets a single entry whose sbDescripcion
                // is noProducts, and PRODUCTOS_LOTERIA_NACIONAL is left unset.
                if(!objerror.hasProducts()){
                    JSONObject jsonFinalIncompletos = new JSONObject();
                    jsonFinalIncompletos.put("sbDescripcion","noProducts");
                    jSONArray.put(jsonFinalIncompletos);
                    jsonDataSession.put("PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS", jSONArray);
                }
            }


        } catch (AppException | JSONException e) {
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }

    }

    /**
     * Builds PRODUCTOS_RIFAS as an array with one object per record. A failed reply that does not
     * report products stores a single entry whose sbDescripcion is noProducts. The session is not
     * committed here.
     */
    private void consultProductsRifas(String data) throws AppException {
        String respuesta;
        try {


            MessageError objerror = new MessageError(data);

            JSONArray jSONArray = new JSONArray();

            if (objerror.esExitosa()) {
                System.out.println("entre a consultar Rifas");
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }

                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);

                while (p.hasMoreTokens()) {
                    JSONObject jsonFinal = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String sbNombreRifa = object.nextString();
                    sbNombreRifa = sbNombreRifa ==null? String.valueOf(-999999): sbNombreRifa;
                    // nuIdRifa, nuCantCifrasNumero and nuCantCifrasSerie go through nextInt, so
                    // they are stored as JSON numbers, while nuValorRifa stays text.
                    int nuIdRifa = object.nextInt();
                    String nuValorRifa = object.nextString();
                    String sbDescripcion = object.nextString();
                    int nuCantCifrasNumero = object.nextInt();
                    int nuCantCifrasSerie = object.nextInt();
                    jsonObject.put("sbNombreRifa",sbNombreRifa);
                    jsonObject.put("nuIdRifa",nuIdRifa);
                    jsonObject.put("nuValorRifa",nuValorRifa);
                    jsonObject.put("sbDescripcion",sbDescripcion);
                    jsonObject.put("nuCantCifrasNumero",nuCantCifrasNumero);
                    jsonObject.put("nuCantCifrasSerie",nuCantCifrasSerie);

                    jSONArray.put(jsonObject);
                }
                jsonDataSession.put("PRODUCTOS_RIFAS", jSONArray);
                Log.e("jsonDataSession", jSONArray.toString());
            } else {
                if(!objerror.hasProducts()){
                    JSONObject jsonFinal = new JSONObject();
                    jsonFinal.put("sbDescripcion","noProducts");
                    jSONArray.put(jsonFinal);
                    jsonDataSession.put("PRODUCTOS_RIFAS",jSONArray);
                }
            }

        } catch (AppException | JSONException e) {
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }

    }

    /**
     * Maps package id to name under PAQUETES, in memory only. A failed reply is logged without an
     * alert.
     */
    private void procesarPaquetes(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {
                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);

                    String nbIdPaquete = object.nextString();
                    String sbNombre = object.nextString();

                   // A repeated package id keeps only the last name received.
                   obj.put(nbIdPaquete, sbNombre);

                }
                System.out.println("PAQUETITOS"+obj);
                jsonDataSession.put("PAQUETES",obj);
            } else {
                Log.e(TAG, "procesarPaquetes " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarPaquetes " + e.getMessage());
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }

    }

    /**
     * Maps code to name under PROVEEDORES_LOTERIA. Failures, including parsing exceptions, are
     * only logged and never shown to the user.
     */
    private void procesarProveedoresLoterias(String data) throws AppException {
        String respuesta;
        try {
            MessageError objerror = new MessageError(data);

            if (objerror.esExitosa()) {
                respuesta = data;
                if (data.length() > 1) {
                    respuesta = data.substring(2);
                }
                Parser p = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                JSONObject obj = new JSONObject();

                while (p.hasMoreTokens()) {

                    Parser object = new Parser(p.nextString(), Constants.SEPARADOR_CAMPO);
                    String sbCodigoProveedor = object.nextString();
                    String sbNombreProveedor = object.nextString();

                    obj.put(sbCodigoProveedor, sbNombreProveedor);
                }

                jsonDataSession.put("PROVEEDORES_LOTERIA", obj );
            } else {
                Log.e(TAG, "procesarProveedoresLoterias " + objerror.sbDescripcion);
            }
        } catch (Exception e) {
            Log.e(TAG, "procesarProveedoresLoterias " + e.getMessage());
        }
    }

    /**
     * Kills this app's own process at once. Activity lifecycle callbacks do not get a chance to
     * run.
     */
    public void closeApp() {
        try {
            //Detiene la aplicación
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    /**
     * Sends the login transaction. doInBackground returns any exception instead of throwing it, so
     * that onPostExecute on the UI thread can report it. Every task below follows the same
     * pattern.
     */
    private class AutenticarAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute already runs on the UI thread, so runOnUiThread simply runs the
            // Runnable right away.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_autenticando));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                // The request is the service code, then SEPARADOR_REGISTRO, then user, password,
                // MAC, device identifier, Build.DEVICE, app_version and LICENCIA joined by
                // SEPARADOR_CAMPO. The server reads these fields by position.
                String data = Services.VALIDAR_USUARIO+Constants.SEPARADOR_REGISTRO;
                data += params[0];
                data += Constants.SEPARADOR_CAMPO;
                data += params[1];
                data += Constants.SEPARADOR_CAMPO;
                data += params[2];
                data += Constants.SEPARADOR_CAMPO;
                data += params[3];
                data += Constants.SEPARADOR_CAMPO;
                data += Build.DEVICE;
                data += Constants.SEPARADOR_CAMPO;
                data += activity.getString(R.string.app_version);
                data += Constants.SEPARADOR_CAMPO;
                data += params[4];

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                // Only an empty result from validateTypeError lets the reply be parsed. Anything
                // else is shown as an alert, and the login chain stops here.
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    procesarAutenticacion(data.toString());
                }

            } catch (Exception error) {
                Log.e(TAG, "AutenticarAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the information that procesarInformacionEmpresa stores. It must start only after
     * procesarAutenticacion has put CODIGO_USUARIO and ID_SESSION into the session. Otherwise
     * getString throws, and the exception comes back as the result.
     */
    private class InformacionEmpresaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_info_empresa));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_INFORMACION_EMPRESA
                        +Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                // An error result shown here stops the chain, so none of the seven queries that
                // procesarInformacionEmpresa would start get to run.
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    procesarInformacionEmpresa(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "InformacionEmpresaAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the records that procesarLoterias turns into LOTERIAS.
     */
    private class LoteriasAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_loterias));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_LOTERIAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                // An error result is dropped here without an alert, and LOTERIAS simply stays
                // unset. This task does not commit the session.
                if (Utilities.isEmpty(dataError)) {
                    procesarLoterias(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "LoteriasAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Sends a literal service code instead of a Services constant, with the same user and session
     * fields as the other tasks. A clean reply goes to procesarLoteriasSP.
     */
    private class LoteriasSPAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_loterias));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = "109070"+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (Utilities.isEmpty(dataError)) {
                    procesarLoteriasSP(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "LoteriasSPAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the records for procesarLoteriasModalidad4Cifras. As in LoteriasAsyncTask, an error
     * result is dropped silently.
     */
    private class LoteriasModalidad4CifrasAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_4C));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Log.e("Modalidad4Cifras", "antes de peticion Modalidad4Cifras >>>");
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_LOTERIAS_4_CIFRAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                Log.e("Modalidad4Ciffras", "peticion >> "+data);
                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                System.out.println("data >> "+dataError);
                if (Utilities.isEmpty(dataError)) {
                    procesarLoteriasModalidad4Cifras(data.toString());
                }
            } catch (Exception error) {
                Log.e("TAGLOTERIASMODALIDAD4C", "LoteriasModalidad4CifrasAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the records for procesarModalidades. Its progress text is load_autenticando rather
     * than a message of its own.
     */
    private class ModalidadesAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_autenticando));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Log.e("Modalidad", "antes de peticion modalidad >>>");
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_MODALIDADES+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                Log.e("Modalidad", "peticion >> "+data);
                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                System.out.println("data >> "+dataError);
                if (Utilities.isEmpty(dataError)) {
                    procesarModalidades(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "ModalidadesAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }


    /**
     * Requests the records for procesarLoteriasModalidad3Cifras. It reuses the load_4C progress
     * text and the log labels of the 4-cifras task.
     */
    private class LoteriasModalidad3CifrasAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_4C));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Log.e("Modalidad3Cifras", "antes de peticion Modalidad3Cifras >>>");
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_LOTERIAS_3_CIFRAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                Log.e("Modalidad4Ciffras", "peticion >> "+data);
                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                System.out.println("data >> "+dataError);
                if (Utilities.isEmpty(dataError)) {
                    procesarLoteriasModalidad3Cifras(data.toString());
                }
            } catch (Exception error) {
                Log.e("TAGLOTERIASMODALIDAD4C", "LoteriasModalidad4CifrasAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the LOTERIAS_ACTIVAS service. Unlike LoteriasAsyncTask, it alerts on an error
     * result, and only its success path leads on to GetVersionImagen.
     */
    private class LoteriaAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_loterias));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.LOTERIAS_ACTIVAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    procesarLoteria(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "LoteriaAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Asks the server for the ticket image and sends the locally stored version, so that
     * procesarVersionImg can tell whether a new one arrived. Constants.IMAGEN_VERSION carries that
     * version from onPreExecute through the request to onPostExecute.
     */
    private class GetVersionImagen extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request. An absent VERSION key sends 0.
            Constants.IMAGEN_VERSION = getVersionPreferences();
        }

        @Override
        protected Object doInBackground(String... params){
            try {
                // The session values come from preferences, so this depends on procesarLoteria
                // having committed JSON_USER before it started this task.
                String jsonAutenticacion = Utilities.getDataUserPreferences(fragment.context);
                JSONObject dataSesionUsuario = new JSONObject(jsonAutenticacion);
                Connection connection = new Connection(fragment.context);
                String data = Services.OBTENER_VERSION_IMAGEN+Constants.SEPARADOR_REGISTRO;
                data += dataSesionUsuario.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += dataSesionUsuario.getString("ID_SESSION");
                data += Constants.SEPARADOR_CAMPO;
                data += dataSesionUsuario.getString("ID_EMPRESA");
                data += Constants.SEPARADOR_CAMPO;
                data += Constants.IMAGEN_VERSION;

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data){
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                System.out.println("GetVersionImagen >>>> onPostExecute");
                System.out.println(dataError);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                    // After an error, the version in Constants is reset to 0.
                    Constants.IMAGEN_VERSION = 0;
                } else {
                    procesarVersionImg(data.toString(), Constants.IMAGEN_VERSION);
                }
            } catch (Exception error) {
                Log.e("imagen", error.getMessage(), error);
            }
        }
    }

    /**
     * Fetches the records for consultProductsLoteriaNacional. Its doInBackground returns
     * error.toString(), a String, rather than the exception object, so validateTypeError receives
     * text in that case.
     */
    private class ConsultProductsAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_consult_products));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_PRODUCTOS_LOTERIA_NACIONAL + Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");
                System.out.println("Peticion >>> "+data);
                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error.toString();
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {

                // The progress dialog is dismissed only after processing. A
                // WindowManager.BadTokenException from showing or dismissing a dialog is
                // swallowed, and any other failure is shown as an alert.
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    consultProductsLoteriaNacional(data.toString());
                }
                Utilities.dismiss();
            }catch (WindowManager.BadTokenException e){

            }catch (Exception error) {
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Has the same shape as ConsultProductsAsyncTask, including the String error result and the
     * swallowed BadTokenException, but feeds consultProductsRifas.
     */
    private class ConsultRifassAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_consult_products));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_RIFAS + Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");
                System.out.println("Peticion >>> "+data);
                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error.toString();
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {

                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    consultProductsRifas(data.toString());
                }
                Utilities.dismiss();
            }catch (WindowManager.BadTokenException e){

            }catch (Exception error) {
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the records for procesarPaquetes. It reuses load_proveedores_loteria as its
     * progress text and the ProveedoresLoteriasAsyncTask log label.
     */
    private class ConsultarPaquetes extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_proveedores_loteria));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_PRODUCTOS_PAQUETES+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");
                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    System.out.println("rftg ybhndey");
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    procesarPaquetes(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "ProveedoresLoteriasAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * First link of the chain after login. On a clean reply, procesarProveedoresRecarga starts
     * InformacionEmpresaAsyncTask. An error result shows an alert, and nothing further is started
     * from here.
     */
    private class ProveedoresRecargaAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_proveedores_recarga));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_PROVEEDORES_RECARGA+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    procesarProveedoresRecarga(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "ProveedoresRecargaAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Requests the records that procesarProveedoresLoterias stores under PROVEEDORES_LOTERIA. An
     * error result is shown as an alert.
     */
    private class ProveedoresLoteriasAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_proveedores_loteria));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_OPERADOR_LOTERIAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                } else {
                    procesarProveedoresLoterias(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "ProveedoresLoteriasAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }


    /**
     * Requests the records for procesarProductosFacturas. An error result is ignored without an
     * alert.
     */
    private class ProductosFacturaAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_productos_factura));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_PRODUCTOS_FACTURAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (Utilities.isEmpty(dataError)) {
                    procesarProductosFacturas(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "ProductosFacturaAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Uploads the coordinates together with user, session, ID_EMPRESA and ID_PUNTO_VENTA from the
     * session, plus the address passed as params[0]. A clean reply goes to
     * procesarRegistrarPosicion, which opens MainActivity on success.
     */
    private class RegistrarPosicionBancaAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(fragment.getActivity(), fragment.getString(R.string.load_register_bancas));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.AGREGAR_PUNTOS_EMPRESAS+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_EMPRESA");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_PUNTO_VENTA");
                data += Constants.SEPARADOR_CAMPO;
                // Latitude comes before longitude. A null coordinate is appended as the text null,
                // and an empty one leaves the field blank between separators.
                data += sbLatitud;
                data += Constants.SEPARADOR_CAMPO;
                data += sbLongitud;
                data += Constants.SEPARADOR_CAMPO;
                data += params[0];

                System.out.println("Peticion registro >>>> "+data);

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                    Log.e(TAG, "RegistrarPosicionBancaAsyncTask  " + data.toString());
                } else {
                    procesarRegistrarPosicion(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "RegistrarPosicionBancaAsyncTask " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

    /**
     * Asks for the address tied to ID_EMPRESA and ID_PUNTO_VENTA. Its handler,
     * procesarConsultaDireccion, decides between uploading the position and opening MainActivity
     * directly.
     */
    private class CosultarDireccionPuntoVenta extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(fragment.getActivity(), fragment.getString(R.string.load_direccion_bancas));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(fragment.context);
                String data = Services.CONSULTAR_DIRECCION_PUNTOVENTA+Constants.SEPARADOR_REGISTRO;
                data += jsonDataSession.getString("CODIGO_USUARIO");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_SESSION");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_EMPRESA");
                data += Constants.SEPARADOR_CAMPO;
                data += jsonDataSession.getString("ID_PUNTO_VENTA");

                System.out.println("Peticion direccion >>>> "+data);

                return connection.sendTransaction(data);
            } catch (Exception error) {
                return error;
            }
        }

        @Override
        protected void onPostExecute(Object data) {
            try {
                Utilities.dismiss();
                String dataError = MessageError.validateTypeError(data);
                // An error here shows an alert and keeps the user on the login screen, because
                // neither path to MainActivity is taken.
                if (!Utilities.isEmpty(dataError)) {
                    Utilities.showAlertDialog(fragment.context, dataError);
                    Log.e(TAG, "CosultarDireccionPuntoVenta  " + data.toString());
                } else {
                    procesarConsultaDireccion(data.toString());
                }
            } catch (Exception error) {
                Log.e(TAG, "CosultarDireccionPuntoVenta " + error.getMessage());
                Utilities.showAlertDialog(fragment.context, error.getMessage());
            }
        }
    }

}
