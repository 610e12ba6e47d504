/*
 * Runs the download as an AsyncTask. onPreExecute shows a progress line, doInBackground streams
 * the response to the file and publishes a percentage string for each block, and onProgressUpdate
 * feeds each one to Utilities.updateProgress. onPostExecute dismisses the progress and either
 * shows an alert or starts the version check. Exceptions in the background thread are returned as
 * the task's result instead of being thrown, and MessageError turns that result into the message
 * shown.
 */
package co.bralevo.caribbean.help;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.general.GenericMethods;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Update from the drawer: downloads the APK at the given address into the Downloads folder
 * (R.string.apk_file_update) and hands it to GenericMethods.validateVersions, which checks it
 * against the environment version and opens the installer.
 */
public class ActualizacionBancas {

    /**
     * context is used to look up strings and activity to show dialogs, so both must be set before
     * the task runs.
     */
    private Context context;
    private Activity activity;

    public ActualizacionBancas(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void DescargarActualizacion(String url) {
        // Each call starts a new task on the AsyncTask executor; params[0] is the full address.
        new DescargaAsyncTask().execute(url);
    }

    private class DescargaAsyncTask extends AsyncTask<String, String, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utilities.showMessageProgressLine(activity, context.getString(R.string.load_data));
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The size comes from the response header and is the divisor of the percentage
                // below.
                int fileLength = connection.getContentLength();

                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.apk_file_update));
                // Removes an earlier download with the same name before the new one is written.
                file.delete();

                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                // The nested finally blocks close the output before the input, and both are closed
                // even when a read or write throws.
                try {
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // Percent of bytes received so far: with fileLength 4096, after the
                            // first 1024-byte block total is 1024 and "25" is published.
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            output.write(data, 0, count);
                        }
                        output.flush();
                    } finally {
                        output.close();
                    }
                } finally {
                    input.close();
                }
                // A null result is how success reaches onPostExecute.
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percent crosses from the worker as a String and is parsed back to an int on the
            // UI thread.
            Utilities.updateProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String mesError = MessageError.validateTypeError(result);
                // An empty message is taken as success.
                if (!Utilities.isEmpty(mesError)) {
                    Utilities.showAlertDialog(activity, mesError);
                } else {
                    new GenericMethods.validateVersions(activity, activity);
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(activity, e.getMessage());
            }
        }
    }
}
