/*
 * Checks whether the APK in the public Downloads folder matches the environment version stored in
 * the user's preferences, downloads it again when it is absent or different, and then asks the
 * system installer to open it. Constructing validateVersions does all the work: it reads the
 * archive and either starts DescargaAsyncTask or calls EjecutarActualizacion at once. The download
 * task also ends by calling EjecutarActualizacion, so both paths meet there. Installation is
 * requested only when the archive's version is greater than the installed one and its signing
 * certificates equal the running app's. Versions are compared as integers formed by removing the
 * dots.
 */
package co.bralevo.caribbean.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public  class GenericMethods {
    /**
     * Holds the activity and context used throughout the check; the constructor starts the whole
     * process, so creating an instance is the only call needed. The activity supplies the package
     * manager and launches the installer, and the context supplies strings and dialogs.
     */
    public static class validateVersions{
        private Activity activity;
        private Context context;

        public validateVersions(Activity activity, Context context) throws JSONException {

            this.context         = context;
            this.activity        = activity;

            // User data is kept as a JSON string in preferences; a missing
            // VERSION_ANDROID_AMBIENTE key makes getString throw JSONException, which this
            // constructor passes to its caller.
            String          sbDataUser = Utilities.getDataUserPreferences(context);
            JSONObject      jData      = new JSONObject(sbDataUser);

            PackageManager pm = activity.getPackageManager();

            // Dots are dropped before parsing, so "2.1.4" becomes 214; a non-numeric part makes
            // parseInt throw NumberFormatException.
            int iVersionAmbiente    = Integer.parseInt(jData.getString("VERSION_ANDROID_AMBIENTE").replace(".", ""));

            File            file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.apk_file_update ));
            // getPackageArchiveInfo returns null when the file is absent or cannot be read as a
            // package, which is the case that leads to a download.
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

            // Cuando no hay ningun apk y toca descargarlo desde la web y volver a verificar....
            if(info == null){

                // Any old copy is removed before downloading; the task deletes the file again
                // before writing it.
                new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), "Ventas.apk" ).delete();

                new DescargaAsyncTask().execute(new String[]{ "https://pos.example/Descargas/Ventas.apk" });

            }else {
                // verificar Versiones
                String sbVersionDescaragar = info.versionName.replace(".", "");

                // Compared as text: the parsed environment number turned back into a string
                // against the archive's versionName without dots, e.g. 214 against "214" matches
                // and skips the download.
                if (!String.valueOf(iVersionAmbiente).equals(sbVersionDescaragar)) {

                    new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ventas.apk").delete();

                    new DescargaAsyncTask().execute(new String[]{ "https://pos.example/Descargas/Ventas.apk" });

                } else {
                    // The archive already carries the environment version, so it goes straight to
                    // the install step without downloading.
                    EjecutarActualizacion();
                }
            }
        }

        // Ejecucion de nueva version
        public void EjecutarActualizacion()
        {
            try {
                File file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ), context.getString(R.string.apk_file_update) );

                // Both checks must pass, and because of && the signatures are read only when the
                // archive is newer than the installed app.
                if  ( compararVersiones(file) && firmaCoincide(file) ) {

                    Uri downloadedApk;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        downloadedApk = FileProvider.getUriForFile(this.activity, this.activity.getApplicationContext().getPackageName() + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType( downloadedApk, "application/vnd.android.package-archive" );
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);

                    } else {
                        Intent intent = null;
                        downloadedApk = Uri.fromFile(file);
                        intent = new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(downloadedApk, "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                    }
                }

            } catch ( Exception e ) {

                // Any failure here, such as getUriForFile rejecting the path or no activity
                // handling the intent, is shown as an alert instead of being thrown.
                Utilities.showAlertDialog(context, e.getMessage());
            }
        }

        // El apk descargado debe estar firmado con el mismo certificado que la aplicacion instalada
        private boolean firmaCoincide(File file) {
            try {
                PackageManager pm = activity.getPackageManager();
                PackageInfo archivo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                PackageInfo instalado = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                // Missing or empty signature arrays on either side give false, so an unreadable
                // archive never counts as matching.
                if (archivo == null || archivo.signatures == null || archivo.signatures.length == 0
                        || instalado == null || instalado.signatures == null || instalado.signatures.length == 0) {
                    return false;
                }
                // Comparing sets ignores certificate order and collapses duplicates; each
                // certificate must appear on both sides.
                return new HashSet<Signature>(Arrays.asList(archivo.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(instalado.signatures)));
            } catch (Exception e) {
                // Errors, such as the app's own package not being found, are logged and treated as
                // a mismatch.
                Log.e("TAGDIR", "Error verificando firma: " + e.getMessage());
                return false;
            }
        }

        /**
         * Returns true only when the archive's version number is strictly greater than
         * R.string.app_version, both without dots; e.g. archive "2.1.5" gives 215 over installed
         * 214, so true. If the archive can't be read or parsing fails, both values stay 0 and the
         * result is false.
         */
        private boolean compararVersiones(File file) {
            PackageManager           pm    = null;
            PackageInfo                   info  = null;
            int                           iVersionAmbiente = 0;
            int iVersionInstalada = 0;

            try {
                pm = activity.getPackageManager();
                info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);

                if ( info == null){
                    Utilities.showAlertDialog(activity, "Problema a la hora de descargar el archivo");
                }else{

                    Log.e("TAGDIR", "VersionCode : " + info.versionCode + ", VersionName : "+ info.versionName);

                    Log.e("TAGDIR", "->" + Uri.fromFile(file));

                    iVersionAmbiente = Integer.parseInt( info.versionName.replace(".", "") );
                    iVersionInstalada = Integer.parseInt( activity.getString(R.string.app_version).replace( ".", "") );

                    Log.e("TAGDIR","VersionDesc : " + iVersionAmbiente+ ", VersionInst : " + iVersionInstalada );
                    Log.e("TAGDIR","VersionDesc : " + (iVersionAmbiente > iVersionInstalada) + ", VersionInst : " + iVersionInstalada );
                }
            }catch ( Exception e )
            {
                Utilities.showAlertDialog(context, e.getMessage());
            }
            return iVersionAmbiente > iVersionInstalada;
        }

        // Asynctask Descarga.
        private class DescargaAsyncTask extends AsyncTask<String, String, Object> {

            /**
             * Shows a progress line before the download starts; onPreExecute already runs on the
             * UI thread, so runOnUiThread runs the Runnable immediately.
             */
            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Utilities.showMessageProgressLine( activity, context.getString(R.string.load_data) );
                    }
                });
            }

            /**
             * Streams the URL into Ventas.apk in Downloads in 1024-byte chunks and publishes a
             * percentage after each chunk, e.g. 51200 of 102400 bytes gives 50. Exceptions are
             * only logged, and null is returned on every path.
             */
            @Override
            protected String doInBackground(String... f_url) {
                int count;
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL          url        = new URL( f_url[0] );
                    URLConnection connection = url.openConnection();

                    connection.connect();

                    // this will be useful so that you can show a tipical 0-100% progress bar
                    int lenghtOfFile = connection.getContentLength();

                    // download the file
                    input = new BufferedInputStream( url.openStream(), 8192 );

                    // Output stream
                    File           file = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS ), "Ventas.apk" );

                    // The earlier file is removed so the output starts empty.
                    file.delete();

                    output = new FileOutputStream( file );
                    byte              data[] = new byte[1024];
                    long total               = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress( "" + (int)((total * 100) / lenghtOfFile) );
                        //writing data to file
                        output.write( data, 0, count );
                    }

                    //flushing output
                    output.flush();

                } catch (Exception e) {
                    Log.e( "Error: ", e.getMessage() );
                } finally {
                    // Each stream is closed in its own try, so a failure closing the output still
                    // lets the input be closed.
                    try {
                        if (output != null) output.close();
                    } catch (Exception e) {
                        Log.e( "Error: ", "" + e.getMessage() );
                    }
                    try {
                        if (input != null) input.close();
                    } catch (Exception e) {
                        Log.e( "Error: ", "" + e.getMessage() );
                    }
                }

                return null;
            }

            /**
             * Runs on the UI thread with the text passed to publishProgress and parses it back to
             * an int for the progress line.
             */
            protected void onProgressUpdate(String... progress) {
                // setting progress percentage
                Utilities.updateProgress(Integer.parseInt(progress[0]));
            }


            /**
             * Closes the progress line, then runs the install step unless MessageError returns a
             * message for the result; doInBackground returns null, so the result received here is
             * null.
             */
            @Override
            protected void onPostExecute(Object result) {

                try{

                    Utilities.dismiss();

                    String sbMessage = MessageError.validateTypeError(result);

                    if( !Utilities.isEmpty(sbMessage) ) {
                        Utilities.showAlertDialog(context, sbMessage);
                    }else{
                        // Terminada la descarga se ejecuta la actualizacion....
                        EjecutarActualizacion();
                    }
                }catch( Exception e ) {
                    Utilities.showAlertDialog(activity, e.getMessage());
                }
            }
        }
    }
}
