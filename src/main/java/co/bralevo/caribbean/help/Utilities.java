/*
 * Static helpers for dialogs, date and time checks, number and text formatting for receipts, the
 * user JSON kept in default SharedPreferences, and printer output over Bluetooth or USB. A single
 * static progress dialog is shared by the progress methods, and each new one dismisses the one
 * before. Bluetooth printing needs ConexionImpresora to run first: it stores the context and
 * activity in statics, which the connection task, ImpresionGeneral and stopServiceBluetooth read
 * later. USB printing also has an order. findDevice asks for permission, and mUsbReceiver then
 * opens the connection into static fields. Only after that can print, printBarcode and corte write
 * to the printer.
 */
package co.bralevo.caribbean.help;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.VentaLoteriaFragment;
import co.bralevo.caribbean.fragments.VentaRifasFragment;

import com.google.zxing.BarcodeFormat;
import com.playtechla.bluetoothlink.service.BluetoothService;
import com.playtechla.bluetoothlink.service.ConectThread;
import com.playtechla.bluetoothlink.service.RunServicePrinter;

import java.sql.Time;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities
{
    public static VentaLoteriaFragment objFragment;
    public static VentaRifasFragment objRifasFragment;
    private static String TAG = "TAG." + Utilities.class.getSimpleName();
    public static Time tiHoraActual;
    /**
     * The one progress dialog shared by showMessageProgress, showMessageProgressLine,
     * updateProgress and dismiss.
     */
    private static ProgressDialog pdLoading;
    /**
     * Set together with intcontext by ConexionImpresora. The connection task, conexionImpresora,
     * stopServiceBluetooth and the Bluetooth branch of ImpresionGeneral read them, so they are
     * null until that call.
     */
    private static Activity activity;
    private static Context intcontext;
    /**
     * Character width of a printed line, used by centrarCadena: 16 when the printer size constant
     * is non-zero, and 32 (LONGITUD_PAPEL) when it is zero.
     */
    private static final int LONGITUD_PAPEL_FONT_LARGE = 16;
    private static final int LONGITUD_PAPEL_FONT_NORMAL = 32;
    private static final int LONGITUD_PAPEL = 32;
    private static ObjectAnimator animatorRotation;
    private static long animationDuration = 500;
    private static RunServicePrinter runServicePrinter;
    private static Context horaContext;
    private static Activity horaActivity;
    private static UsbManager mUsbManager;
    private static PendingIntent mPermissionIntent;
    /**
     * Action of the broadcast that findDevice asks UsbManager to send with the permission result;
     * mUsbReceiver matches on it.
     */
    private static String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * USB state filled in by findDevice and mUsbReceiver and read by print, printBarcode and
     * corte; it stays null until permission for a matching device is granted.
     */
    private static UsbDevice mDevice;
    private static HashMap<String, UsbDevice> mDeviceList;
    private static UsbEndpoint mEndPoint;
    private static UsbInterface mInterface;
    private static UsbDeviceConnection mConnection;
    private static byte[] testBytes;
    private static Iterator<UsbDevice> mDeviceIterator;


    public static boolean isEmpty(String cadena)
    {
        // Only null and "" count as empty; a string of spaces does not.
        return cadena == null || cadena.equals("") ? true : false;
    }


    public static void showAlertDialog(Context contex, String mensaje)
    {

        AlertDialog.Builder alertDialogBuilder = null;

        // On a monitor display the custom dialog theme is used, and after show() the message text
        // is enlarged to 26.
        if (Constants.DISPLAY_MONITOR)
            alertDialogBuilder = new AlertDialog.Builder(contex, R.style.CustomDialogTheme);
        else
            alertDialogBuilder = new AlertDialog.Builder(contex);

        alertDialogBuilder.setMessage(mensaje).setIcon(R.mipmap.icon_caribbean)
                .setTitle(contex.getString(R.string.app_name)).setCancelable(false);

        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();


        if (Constants.DISPLAY_MONITOR)
        {
            // The message view is looked up only after show(), once the dialog has built its
            // views.
            TextView tvMessage = alert.findViewById(android.R.id.message);

            tvMessage.setTextSize(26);
        }

        int tiempo;

        // The dialog has no buttons and cannot be cancelled, so this timer is the only thing that
        // closes it: 3000 ms for messages over 30 characters and 1500 ms otherwise, so a
        // 40-character message stays for 3 seconds.
        if (mensaje.length() > 30)
            tiempo = 3000;
        else
            tiempo = 1500;
        // new Handler() binds to the calling thread's Looper, so this method has to be called from
        // a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                alert.dismiss();
            }
        }, tiempo);

    }

    public static void showMessageProgress(Context contex, String mensaje)
    {
        try
        {
            // Dismissing the previous dialog before replacing the reference keeps a single
            // progress dialog on screen; otherwise the old one would stay open with nothing left
            // able to close it.
            if (pdLoading != null)
                pdLoading.dismiss();

            if (Constants.DISPLAY_MONITOR)
                pdLoading = new ProgressDialog(contex, R.style.CustomDialogTheme);
            else
                pdLoading = new ProgressDialog(contex);


            pdLoading.setTitle(contex.getString(R.string.app_name));
            pdLoading.setIcon(R.mipmap.icon_caribbean);
            pdLoading.setMessage(mensaje);
            pdLoading.setIndeterminate(false);
            pdLoading.setCancelable(false);
            pdLoading.show();

            if (Constants.DISPLAY_MONITOR)
            {
                TextView tvMessage = pdLoading.findViewById(android.R.id.message);
                tvMessage.setTextSize(26);
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }


    public static void showMessageProgressLine(Context contex, String mensaje)
    {
        try
        {
            if (pdLoading != null)
                pdLoading.dismiss();

            if (Constants.DISPLAY_MONITOR)
                pdLoading = new ProgressDialog(contex, R.style.CustomDialogTheme);
            else
                pdLoading = new ProgressDialog(contex);

            // Horizontal bar from 0 to 100. updateProgress sets its position, so callers pass
            // percentages.
            pdLoading.setMessage(mensaje);
            pdLoading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pdLoading.setIndeterminate(false);
            pdLoading.setMax(100);
            pdLoading.setCancelable(false);

            pdLoading.setIcon(R.mipmap.icon_caribbean);

            pdLoading.show();

            if (Constants.DISPLAY_MONITOR)
            {
                TextView tvMessage = pdLoading.findViewById(android.R.id.message);
                tvMessage.setTextSize(26);
            }

        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public static void updateProgress(int progress)
    {
        // pdLoading must already exist, or this throws NullPointerException; the value is meant
        // for the 0–100 range set in showMessageProgressLine.
        pdLoading.setProgress(progress);
    }

    public static void dismiss()
    {
        // Null-check so it can be called before any progress dialog was ever shown.
        if (pdLoading != null)
            pdLoading.dismiss();
    }

    /**
     * 0 fecha iguales
     * 1 fecha es mayor a la actual
     * -1 fecha es menor a la actual
     */
    public static int compararFechas(String fechaServer) throws ParseException
    {
        Calendar calendarioActual = Calendar.getInstance();
        calendarioActual.set(Calendar.HOUR_OF_DAY, 0);
        calendarioActual.set(Calendar.MINUTE, 0);
        calendarioActual.set(Calendar.SECOND, 0);
        calendarioActual.set(Calendar.MILLISECOND, 0);
        // The parsed server date sits at 00:00, and calendarioActual is reset to 00:00 as well.
        // A server date equal to today therefore compares as 0.
        // Calendar.compareTo returns only -1, 0 or 1.
        Date fechaServidor = new SimpleDateFormat("yyyy-MM-dd").parse(fechaServer);
        Calendar calendarioServidor = Calendar.getInstance();
        calendarioServidor.setTime(fechaServidor);

        System.out.println("ACTUAL:::" + calendarioActual.getTime());
        System.out.println("SERVER:::" + calendarioServidor.getTime());

        return calendarioServidor.compareTo(calendarioActual);
    }

    public static String centrarCadena(String cadena)
    {
        StringBuilder strPaddedText = new StringBuilder();

        if (Constants.TAMAÑO_NORMAL_IMPRESORA == 0)
        {
            // Null, or text as wide as the line or wider, is returned unchanged. With width 32 and
            // "HOLA" (4 chars), (32-4)/2 = 14 spaces go before it and the while loop adds 14
            // after, for 32 in all. For odd gaps the extra space goes at the end: 5 chars gives 13
            // before and 14 after.
            if (null != cadena && LONGITUD_PAPEL > cadena.length())
            {
                for (int i = 0; i < (LONGITUD_PAPEL - cadena.length()) / 2; i++)
                {
                    strPaddedText.append(" ");
                }

                strPaddedText.append(cadena);

                while (strPaddedText.length() < LONGITUD_PAPEL)
                {
                    strPaddedText.append(" ");
                }

                cadena = strPaddedText.toString();
            }
        }
        else
        {
            // The same centring on a 16-character line, for when the printer size constant is
            // non-zero.
            if (null != cadena && LONGITUD_PAPEL_FONT_LARGE > cadena.length())
            {
                for (int i = 0; i < (LONGITUD_PAPEL_FONT_LARGE - cadena.length()) / 2; i++)
                {
                    strPaddedText.append(" ");
                }

                strPaddedText.append(cadena);

                while (strPaddedText.length() < LONGITUD_PAPEL_FONT_LARGE)
                {
                    strPaddedText.append(" ");
                }

                cadena = strPaddedText.toString();
            }
        }
        return cadena;
    }


    public static String getDataUserPreferences(Context contextoPrincipal)
    {
        String json_preferences = null;
        // A null context gives null; a missing key gives "", which is also what remains after
        // clearAllPreferencesSession.
        if (contextoPrincipal != null)
        {
            try
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contextoPrincipal);
                json_preferences = sharedPref.getString("JSON_USER", "");
            }
            catch (Exception e)
            {
                throw e;
            }

        }
        return json_preferences;
    }

    public static void setDataUserPreferences(Context contextoPrincipal, JSONObject jsonDataUser)
    {
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contextoPrincipal);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("JSON_USER", jsonDataUser.toString());
            // commit() writes synchronously, so a following getDataUserPreferences sees the new
            // JSON.
            editor.commit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public static void clearAllPreferencesSession(Context contextoPrincipal)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(contextoPrincipal);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is blanked rather than removed, so getDataUserPreferences returns "" afterwards.
        // Code that parses that value as JSON, such as impresionEncabezado, then hits a
        // JSONException.
        editor.putString("JSON_USER", "");
        editor.putBoolean("SESSION_CURRENT", false);
        editor.commit();

        System.out.println(sharedPref.getAll());
    }


    public static String getVersion(Context context)
    {
        String version = "";
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, "" is returned.
            e.printStackTrace();
        }

        return version;
    }


    public static int desencriptar(int digito)
    {
        String resu = "";
        String numero = digito + "";

        // Each output digit is the difference between a digit and the one before it, mod 10. For
        // 5318: (3+10-5)%10=8, (1+10-3)%10=8 and (8+10-1)%10=7, giving "887" and then 887. The
        // first digit only acts as the base of the first difference.
        int primero = numero.codePointAt(0);

        for (int x = 1; x < numero.length(); x++)
        {

            int digito1 = (numero.codePointAt(x) - 48); // dígito actual
            int digito2 = (numero.codePointAt(x - 1) - 48); // dígito anterior
            int operacion1 = (digito1 + 10 - digito2) % 10;

            resu += operacion1;

        }

        // A single-digit input leaves resu empty, and parseInt throws NumberFormatException.
        // Leading zeros in the result are lost: 110 gives "09", which becomes 9.
        return Integer.parseInt(resu);
    }

    public static String getDate()
    {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(new Date());
    }


    /**
     * Obtener la Fecha Actual Reseteadas a las 00:00:00
     */
    public static Date getFechaActual() throws AppException
    {
        Calendar calendar;
        try
        {
            calendar = Calendar.getInstance();
            // Time fields are zeroed so the result can be compared with dates parsed from
            // "yyyy-MM-dd", which also sit at midnight.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return new Date(calendar.getTime().getTime());
        }
        catch (Exception e)
        {
            throw AppException.getException(e);
        }
    }


    /**
     * Obtener la SqlDate Actual Reseteadas a las 00:00:00
     */
    public static Date getFechaActualSqlDate() throws AppException
    {
        java.sql.Date fechaActualReseteada;
        Calendar calendar;
        try
        {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Same midnight reset as getFechaActual, but the value is a java.sql.Date, returned
            // through its java.util.Date supertype.
            fechaActualReseteada = new java.sql.Date(calendar.getTime().getTime());

            return fechaActualReseteada;
        }
        catch (Exception e)
        {
            throw AppException.getException(e);
        }
    }

    public static String formatDoubleString(double value, int maxDecimal)
    {
        // Builds a DecimalFormat pattern with optional decimals and no grouping. With maxDecimal 2
        // the pattern is "#######.##": 3.14159 gives "3.14" and 2.50 gives "2.5", because trailing
        // zeros are dropped. Integer digits are not limited by the number of '#'.
        String formatoNumero = "#######";

        if (maxDecimal > 0)
            formatoNumero += ".";

        for (int x = 0; x < maxDecimal; x++)
        {
            formatoNumero += "#";
        }
        DecimalFormatSymbols simbolo = new DecimalFormatSymbols();

        // The decimal separator is fixed to '.' whatever the device locale is.
        simbolo.setDecimalSeparator('.');
        // Exactly -999999 is formatted as 0.
        if (value == -999999)
        {
            value = 0.0;
        }
        DecimalFormat formateador = new DecimalFormat(formatoNumero, simbolo);


        return formateador.format(value);
    }


    public static String obtenerIMEI(Context v)
    {
        String IMEI = "";

        TelephonyManager tel = (TelephonyManager) v.getSystemService(Context.TELEPHONY_SERVICE);

        // Returns "" unless READ_PHONE_STATE is granted. From API 26 getImei() is used, and
        // getDeviceId() on older versions.
        if (ActivityCompat.checkSelfPermission(v, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                IMEI = tel.getImei();
            else
                IMEI = tel.getDeviceId();
        }

        return IMEI;
    }


    public static String padRight(String cadena, int length)
    {
        // Left-justifies into a field of the given width. Longer strings are returned as they are,
        // and a null cadena is printed as "null".
        return String.format("%-" + length + "s", cadena);
    }

    public static String padCenter(String input, int length)
    {
        int spaces = length - input.length();
        if (spaces <= 0)
        {
            return input;
        }
        // When the padding is odd the extra space goes at the end: "ABC" in 10 gives 3 spaces
        // before and 4 after. A null input throws NullPointerException.
        int padStart = spaces / 2;
        int padEnd = spaces - padStart;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < padStart; i++)
        {
            sb.append(" ");
        }
        sb.append(input);
        for (int i = 0; i < padEnd; i++)
        {
            sb.append(" ");
        }

        return sb.toString();
    }

    public static String ImpresionEspacioLoterias(String NameLoteria)
    {
        int longitudLoteria = NameLoteria.length();

        // Only names over 20 characters are split, and only one newline is inserted, after the
        // first 20. A 45-character name becomes chars 0–19, "\n", then chars 20–44. The loop adds
        // the middle 20 and then the last 5 with nothing between them.
        if (longitudLoteria > 20)
        {
            int contDivision = 0;
            // longitudLoteria / 20 is integer division, so Math.round gets a whole number already:
            // 45 gives 2.
            contDivision = Math.round(longitudLoteria / 20);
            String cadenareturn = NameLoteria.substring(0, 20) + "\n";
            String complemento = NameLoteria.substring(20);
            for (int i = 0; i < contDivision; i++)
            {
                int contHasta = 20;
                // Whole 20-character chunks are appended while more than 20 remain; the last chunk
                // of 20 or fewer is appended and returned at once.
                if (complemento.length() > 20)
                {
                    cadenareturn += complemento.substring(0, contHasta);
                }
                else
                {
                    cadenareturn += complemento.substring(0, complemento.length());

                    return cadenareturn;
                }
                complemento = complemento.substring(20);
            }

            return cadenareturn;
        }
        else
        {

            return NameLoteria;
        }

    }

    public static String getFechaHora()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return (sdf.format(cal.getTime()));
    }

    public static String getHora()
    {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return (sdf.format(cal.getTime()));
    }

    public static String padString(String source, int length, String mask, String dir)
    {
        // Pads with repeats of mask up to length; source that is already long enough comes back
        // unchanged. "L" pads on the left and any other dir on the right: ("7", 3, "0", "L") gives
        // "007".
        if (source.length() >= length)
        {
            return source;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder sbc = new StringBuilder();
        // Whole copies of mask are appended, so a multi-character mask can overshoot: ("7", 4,
        // "ab", "L") gives "abab7", 5 characters long.
        while (sb.length() < length - source.length())
        {
            sb.append(mask);
        }
        if (dir.equals("L"))
        {
            sbc.append(sb);
            sbc.append(source);

        }
        else
        {
            sbc.append(source);
            sbc.append(sb);

        }
        return sbc.toString();
    }

    public static String formatDoubleStringSinDecimales(double value)
    {
        // Separators follow the es-DO locale. Setting the minimum to 0 only stops trailing zeros
        // from being added; the format's default maximum of three fraction digits still applies.
        NumberFormat nf = NumberFormat.getInstance(new Locale("es", "DO"));
        nf.setMinimumFractionDigits(0);

        return nf.format(value);
    }

    public static String formatDoubleDosDecimales(double value, int... cantidadDecimales)
    {
        // With no count the minimum is 2 fraction digits; otherwise only the first vararg is used.
        // A minimum above the default maximum of three also raises the maximum.
        if (cantidadDecimales.length == 0)
        {
            NumberFormat nf = NumberFormat.getInstance(new Locale("es", "DO"));
            nf.setMinimumFractionDigits(2);

            return nf.format(value);
        }
        else
        {
            NumberFormat nf = NumberFormat.getInstance(new Locale("es", "DO"));
            nf.setMinimumFractionDigits(cantidadDecimales[0]);

            return nf.format(value);
        }
    }

    public static String sinTildes(String cadenaEntrada)
    {
        // NFD splits accented letters into a base letter plus combining marks, and the regex then
        // removes every non-ASCII character. "canción" becomes "cancion" and "ñ" becomes "n", but
        // a character with no ASCII base is removed completely.
        return Normalizer.normalize(cadenaEntrada, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }


    /**
     * Connects to the Bluetooth printer off the UI thread, using the intcontext and activity
     * statics that ConexionImpresora sets before executing it.
     */
    public static class ConexionImpresoraAsyncTask extends AsyncTask<String, Void, Object>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showMessageProgress(intcontext, activity.getString(R.string.load_conexion_impresora));
                }
            });

        }

        @Override
        protected Object doInBackground(String ... params)
        {
            try
            {
                dismiss();

                // The result is the Boolean from conexionImpresora or, on failure, the caught
                // exception. onPostExecute reads both through toString().
                return conexionImpresora(params[0].toString());
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);

                dismiss();

                return e;
            }
        }

        @Override
        protected void onPostExecute(Object objects)
        {


            try
            {
                dismiss();

                // parseBoolean is true only for the text "true", so a returned exception always
                // gives the failure toast.
                if (Boolean.parseBoolean(objects.toString()))
                {
                    Toast.makeText(intcontext, activity.getString(R.string.msj_conexion_exitosa_impresora), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    System.out.println("ESTA ACAAAAAAAAAAAA" + Boolean.parseBoolean(objects.toString()));
                    Toast.makeText(intcontext, activity.getString(R.string.msj_conexion_fallida_impresora), Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception e)
            {

                dismiss();

                Log.e(TAG, e.getMessage(), e);

            }
        }
    }


    public static void ConexionImpresora(Context context, Activity activity)
    {

        // Both statics must be set before execute(), because every phase of the task reads them.
        // The empty argument means conexionImpresora only connects and sends no print data.
        intcontext = context;
        Utilities.activity = activity;
        ConexionImpresoraAsyncTask asyncTask = new ConexionImpresoraAsyncTask();
        asyncTask.execute("");
    }

    private static boolean conexionImpresora(String data) throws Exception
    {
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(intcontext);
            String mac_printer = sharedPref.getString("MAC_PRINTER", "");

            System.out.println("ACA ESTA LA MAC " + mac_printer);

            // The "restartThread" broadcast is sent before the check, on every call.
            intcontext.sendBroadcast(new Intent().setAction("restartThread"));

            // If the Bluetooth service is already running and connected, the data is sent straight
            // away as a "print" broadcast. Otherwise a new printer runner is started for the MAC
            // saved under MAC_PRINTER ("" if none), and the broadcast follows.
            if (BluetoothService.isRunning && ConectThread.conected)
            {
                if (BluetoothService.isRunning && ConectThread.conected)
                {

                    if (!Utilities.isEmpty(data))
                    {

                        intcontext.sendBroadcast(new Intent().putExtra("printData", data.getBytes()).setAction("print"));
                    }

                    return true;

                }
                else
                {
                    return false;
                }
            }
            else
            {
                runServicePrinter = new RunServicePrinter(intcontext, mac_printer);

                // This usually runs on the AsyncTask worker thread, which has no Looper; one is
                // prepared there before the printer runner starts.
                if (Looper.myLooper() == null)
                    Looper.prepare();


                runServicePrinter.start();

                if (!Utilities.isEmpty(data))
                {
                    intcontext.sendBroadcast(new Intent().putExtra("printData", data.getBytes()).setAction("print"));
                }

                return true;
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public static void hideSoftInput(Activity mainActivity, EditText editText)
    {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void stopServiceBluetooth()
    {
        try
        {
            intcontext.sendBroadcast(new Intent().setAction("closeThread"));
            // Throws inside the try if ConexionImpresora or conexionImpresora never ran, because
            // intcontext or runServicePrinter is still null; the exception is only logged.
            runServicePrinter.stop();

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }

    }

    public static boolean ValidateNetworkProvider(final Context context)
    {

        boolean flag = false;

        try
        {
            LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Location is reported off only on API 23+ with both network and GPS providers
            // disabled. In that case the tracker flag is cleared and a non-cancellable dialog
            // opens location settings, and false is returned; any other case sets the flag and
            // returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Constants.SERVICE_GPS_TRACKER_IS_RUNNING = false;


                // Showing a dialog needs a context that can host a window, so an Activity has to
                // be passed here.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_banca_black)
                        .setTitle(context.getString(R.string.app_name))
                        .setMessage(context.getString(R.string.msg_network_provider))
                        .setCancelable(false)
                        .setPositiveButton("Iniciar", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(intent);
                            }
                        });
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                Constants.SERVICE_GPS_TRACKER_IS_RUNNING = true;
                flag = true;
            }
        }
        catch (Exception e)
        {
            // Any failure, such as the dialog not being able to show, gives false without changing
            // the tracker flag.
            Log.e(TAG, e.getMessage());
            return false;
        }

        return flag;
    }

    public static void ImpresionGeneral(Context context, String stringImpresion, String salidaQR, Boolean qrBlanco)
    {
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String mac_printer = sharedPref.getString("MAC_PRINTER", "");
            Log.e("BANCAS","::::"+mac_printer);

            // The USB printer is used only on a monitor display with no Bluetooth MAC saved. After
            // the text, the cut is sent in the same transfer only when there is no QR. With a QR,
            // printBarcode ends with its own cut, and otherwise corte sends one. A null salidaQR,
            // or a null qrBlanco being unboxed, throws into the catch, which rethrows it with the
            // connection-error message for the caller's task to show.
            if (Constants.DISPLAY_MONITOR && mac_printer.isEmpty())
            {
                print(context, stringImpresion, salidaQR.isEmpty());
                if(!salidaQR.isEmpty()){
                    if(qrBlanco)
                        printBarcode(salidaQR);
                    else{
                        corte(true);
                    }
                }
            }
            else
            {
                // The Bluetooth path uses the activity stored by ConexionImpresora. salidaQR goes
                // to the library with QR format, and printQR is also called only when qrBlanco is
                // set and the QR text is non-empty.
                com.playtechla.bluetoothlink.Printer.printString(stringImpresion.getBytes("UTF-8"), activity, 0, salidaQR, BarcodeFormat.QR_CODE);

                if (!salidaQR.isEmpty())
                    if (qrBlanco)
                        BluetoothUtilPrinter.printQR(salidaQR, activity);


            }

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(context.getString(R.string.msj_error_conexion_impresora), e);
        }


    }



    public static String findDevice(Context context)
    {
            // Looks through attached USB devices for the one with product ID 2056 and vendor ID
            // 1110. On a match it registers mUsbReceiver and asks for permission, and the
            // connection is opened later in the receiver. It returns the matched device's product
            // name, or "" if none match.
            mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            String strDevice  = "";

            mDeviceList = mUsbManager.getDeviceList();
            Log.i(TAG , "Tamaño lista usb : " + mDeviceList.size());

            System.out.println(mDeviceList.values());
            mDeviceIterator = mDeviceList.values().iterator();
            while (mDeviceIterator.hasNext())
            {
                // mDevice ends up as the last device in the loop, whether it matched or not.
                mDevice = mDeviceIterator.next();
                Log.i(TAG, "Model: " + mDevice.getDeviceName());
                Log.i(TAG, "ID: " + mDevice.getDeviceId());
                Log.i(TAG,"Vendor ID " + mDevice.getVendorId());
                Log.i(TAG,"Product ID: " + mDevice.getProductId());
                if (mDevice.getProductId() == 2056 && mDevice.getVendorId()==1110)
                {
                    mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    context.registerReceiver(mUsbReceiver, filter);
                    mUsbManager.requestPermission(mDevice, mPermissionIntent);
                    strDevice  = mDevice.getProductName();
                }
            }

            Log.i(TAG, " No more devices connected.");


        return strDevice;
    }

    public static void print(final Context context, String data, final boolean blCorte)
    {
        // Two newlines are appended after the text. The bytes are kept in a static so the Runnable
        // below can read them.
        testBytes = (data + "\n\n").getBytes();
        // Each of the three prerequisites is checked in turn; the first missing one shows a toast
        // and nothing is printed. mInterface and mConnection are null until mUsbReceiver has
        // handled a granted permission.
        if (mInterface == null){
            Toast.makeText(context,"INTERFACE IS NULL",Toast.LENGTH_SHORT).show();
        } else if (mConnection == null){
            Toast.makeText(context,"CONNECTION IS NULL",Toast.LENGTH_SHORT).show();
        } else if (forceCLaim == null){
            Toast.makeText(context,"FORCE CLAIM IS NULL",Toast.LENGTH_SHORT).show();
        } else {
            // Passing true as force lets the claim detach a kernel driver that holds the
            // interface.
            mConnection.claimInterface(mInterface, forceCLaim);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final byte bytesCorte[] = {0x1d, 'V', 'A', 0x10}; // Código de corte de papel
                    mConnection.bulkTransfer(mEndPoint, testBytes, testBytes.length, 0);
                    if(blCorte){
                        mConnection.bulkTransfer(mEndPoint, bytesCorte, bytesCorte.length, 0);
                    }
                }
            });

            // run() is called rather than start(), so both transfers run on the calling thread and
            // finish before print returns. That keeps ImpresionGeneral's following QR or cut after
            // the text.
            thread.run();
        }
    }

    /**
     * The force flag passed to claimInterface in print and printBarcode.
     */
    private static Boolean forceCLaim = true;
    public static void printBarcode(String barcode)
    {

        byte[] barcodeBytes = barcode.getBytes();

        // The command is a 4-byte header followed by the barcode text: "ABC" gives 7 bytes. The
        // last header byte holds the length cast to byte, so only lengths up to 255 fit, and 300
        // would give 44.
        byte[] barcodeCommand = new byte[4 + barcodeBytes.length];

        byte[] bytesHead = new byte[]{0x1d, 'k', 0x49, (byte) barcodeBytes.length};
        int postion = 0;

        System.arraycopy(bytesHead, 0, barcodeCommand, postion, bytesHead.length);
        postion += bytesHead.length;

        System.arraycopy(barcodeBytes, 0, barcodeCommand, postion, barcodeBytes.length);
        // Needs the USB connection opened by mUsbReceiver; with none, this throws
        // NullPointerException, which ImpresionGeneral rethrows. The cut bytes are sent after the
        // barcode.
        mConnection.claimInterface(mInterface, forceCLaim);
        mConnection.bulkTransfer(mEndPoint, barcodeCommand, barcodeCommand.length, 0);
        byte[] bytesCorte = {0x1d, 'V', 'A', 0x10};
        mConnection.bulkTransfer(mEndPoint, bytesCorte, bytesCorte.length,0);
    }
    public static void corte(boolean blcorte){
        // Sends the same four cut bytes that print uses, through the connection that mUsbReceiver
        // opened.
        byte[] bytesCorte = {0x1d, 'V', 'A', 0x10};
        mConnection.bulkTransfer(mEndPoint, bytesCorte, bytesCorte.length, 0);
    }
    static final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action))
            {
                // Locks on the receiver instance, so permission results that arrive together
                // update the connection fields one at a time.
                synchronized (this)
                {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        if (usbDevice != null)
                        {
                            // Any earlier connection is released and closed before it is replaced,
                            // so the device is never held by two open connections.
                            if (mConnection != null)
                            {
                                mConnection.releaseInterface(mInterface);
                                mConnection.close();
                            }
                            // Interface 0 and its endpoint at index 1 become the target of every
                            // bulkTransfer in print, printBarcode and corte.
                            mInterface = usbDevice.getInterface(0);
                            mEndPoint = mInterface.getEndpoint(1);
                            mConnection = mUsbManager.openDevice(usbDevice);
                        }
                    }
                    else
                    {
                        Toast.makeText(context, "PERMISSION DENIED FOR THIS DEVICE", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };



    public static int compareHoras(Time tiHora1, Time tiHora2) throws AppException
    {
        try
        {
            // Both calendars start from the current date, so only the time of day from each Time
            // affects the comparison. The result is one of Constants.HORA_IGUAL, HORA_MENOR or
            // HORA_MAYOR, from tiHora1's point of view.
            Calendar calendario1 = Calendar.getInstance();
            Calendar calendario2 = Calendar.getInstance();

            calendario1.set(Calendar.HOUR_OF_DAY, getHoursFromTime(tiHora1));
            calendario2.set(Calendar.HOUR_OF_DAY, getHoursFromTime(tiHora2));
            calendario1.set(Calendar.MINUTE, getMinutesFromTime(tiHora1));
            calendario2.set(Calendar.MINUTE, getMinutesFromTime(tiHora2));
            calendario1.set(Calendar.SECOND, getSecondsFromTime(tiHora1));
            calendario2.set(Calendar.SECOND, getSecondsFromTime(tiHora2));
            calendario1.set(Calendar.MILLISECOND, getSecondsFromTime(tiHora1));
            calendario2.set(Calendar.MILLISECOND, getSecondsFromTime(tiHora2));

            if (calendario1.getTime().getTime() == calendario2.getTime().getTime())
                return Constants.HORA_IGUAL;
            else
            if (calendario1.getTime().before(calendario2.getTime()))
                return Constants.HORA_MENOR;
            else
                return Constants.HORA_MAYOR;
        }
        catch (Exception e)
        {
            throw AppException.getException(e);
        }

    }

    public static int getHoursFromTime(Time time) throws AppException
    {
        try
        {
            Calendar calendario;

            calendario = Calendar.getInstance();
            // The Time is read through a Calendar in the default time zone. getMinutesFromTime and
            // getSecondsFromTime do the same.
            calendario.setTime(time);

            return calendario.get(Calendar.HOUR_OF_DAY);
        }
        catch (Exception e)
        {
            throw AppException.getException(e);
        }
    }

    public static int getMinutesFromTime(Time time) throws AppException
    {
        try
        {
            Calendar calendario;

            calendario = Calendar.getInstance();
            calendario.setTime(time);

            return calendario.get(Calendar.MINUTE);
        }
        catch (Exception e)
        {
            throw AppException.getException(e);
        }
    }


    public static int getSecondsFromTime(Time time) throws AppException
    {
        try
        {
            Calendar calendario;

            calendario = Calendar.getInstance();
            calendario.setTime(time);

            return calendario.get(Calendar.SECOND);
        }
        catch (Exception e)
        {
            throw AppException.getException(e);
        }
    }

    public static boolean isEmpty(int intData)
    {
        // Both 0 and -1 count as empty ints.
        return intData == 0 || intData == -1;
    }

    public static boolean validarIsStringNotNullOrEmpty(String text)
    {
        // True only for text that is non-null, non-empty and not the word "null" in any case;
        // "NULL" gives false.
        return text == null || text.equals("") || text.toLowerCase().equals("null") ? false : true;
    }

    public static String ParseError(String Cadena)
    {
        // Every '|' becomes a line break.
        return Cadena.replace("|", "\n");
    }

    public static String SplitErrorStart(String Cadena)
    {
        // The pipe is escaped because split takes a regex. "A|B|C" gives "B". With no '|' there is
        // no index 1, and ArrayIndexOutOfBoundsException is thrown.
        return Cadena.split("\\|")[1];
    }

    public static String SplitErrorEnd(String Cadena)
    {
        // "A|B|C" gives "C". split drops trailing empty strings, so "A|B|" has only two parts and
        // index 2 throws.
        return Cadena.split("\\|")[2];
    }

    public static String formatTime12H(Time time)
    {
        if (time != null)
        {
            // 12-hour clock with an AM/PM marker from the default locale: 14:05 prints as 02:05
            // followed by the PM marker.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a");
            return simpleDateFormat.format(time);
        }
        else
        {
            return "--:--:--";
        }
    }

    public static String quitarespacioNombre(String colocarnombre)
    {
        String nombre;

        // Removes one trailing space only: "Ana  " becomes "Ana ". An empty string throws
        // StringIndexOutOfBoundsException.
        String quitarespacio = colocarnombre.substring(colocarnombre.length() - 1);

        if (quitarespacio.equals(" "))
        {
            nombre = colocarnombre.substring(0, colocarnombre.length() - 1);
        }
        else
        {
            nombre = colocarnombre;
        }

        return nombre;
    }


    public static boolean validateDateMore18Year(String fecha)
    {
        SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd");
        boolean isValid;

        try
        {
            Date fechaNacimiento = formatoFecha.parse(fecha);
            Calendar myCalendar = Calendar.getInstance();

            // The birth date is parsed at midnight and compared with the current moment minus 18
            // years. Someone who turns 18 today passes, as long as the current time is after
            // midnight. Unparseable text gives false.
            myCalendar.add(Calendar.YEAR, -18);
            isValid = fechaNacimiento.before(myCalendar.getTime());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            isValid = false;
        }


        return isValid;

    }

    public static String impresionEncabezado(Context context)
    {
        String img = "";
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String json = sharedPref.getString("JSON_USER", "");
            // JSON_USER is parsed again for each field, and all four lines are built before
            // anything is added to img. A blank JSON_USER or a missing key therefore returns "",
            // never a partial header.
            String encabezado1 = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold(new JSONObject(json).getString("ENCABEZADO_1")))) + "\n";

            String encabezado2 = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(new JSONObject(json).getString("ENCABEZADO_2"))) + "\n";
            String encabezado3 = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(new JSONObject(json).getString("ENCABEZADO_3"))) + "\n";
            String encabezado_msj = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(new JSONObject(json).getString("MENSAJE_EMPRESA"))) + "\n";

            img += encabezado1;
            img += encabezado2;
            img += encabezado3;
            img += encabezado_msj;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return img;

    }

    public static String impresionPiePagina(Context context)
    {
        String img = "";
        try
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String json = sharedPref.getString("JSON_USER", "");
            // Unlike the header lines, the footer has no trailing newline; it is "" if JSON_USER
            // is blank or has no PIE_PAGINA.
            String pie = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(new JSONObject(json).getString("PIE_PAGINA")));

            img += pie;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return img;

    }

    private String translateDeviceClass(int deviceClass)
    {
        // Maps the numeric USB device class to a readable label; codes not listed give "Unknown
        // USB class!".
        switch (deviceClass)
        {
            case 0:
                return "USB class indicating that the class is determined on a per-interface basis";
            case 1:
                return "USB class for audio devices";
            case 2:
                return "USB class for communication devices";
            case 3:
                return "USB class for human interface devices (for example, mice and keyboards)";
            case 5:
                return "USB class for physical devices";
            case 6:
                return "USB class for still image devices (digital cameras)";
            case 7:
                return "USB class for printers";
            case 8:
                return "USB class for mass storage devices";
            case 9:
                return "USB class for USB hubs";
            case 10:
                return "USB class for CDC devices (communications device class)";
            case 11:
                return "USB class for content smart card devices";
            case 13:
                return "USB class for content security devices";
            case 14:
                return "USB class for video devices";
            case 224:
                return "USB class for wireless controller devices";
            case 239:
                return "USB class for wireless miscellaneous devices";
            case 254:
                return "Application specific USB class";
            case 255:
                return "Vendor specific USB class";
            default:
                return "Unknown USB class!";
        }
    }

}
