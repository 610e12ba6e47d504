/*
 * Login screen that also keeps the app up to date. onCreateView compares VERSION_ANDROID_AMBIENTE
 * from the stored JSON_USER with the app_version string; when they differ it either calls
 * GenericMethods.validateVersions, if the update file already sits in Downloads, or downloads it
 * with DescargaAsyncTask. After the download, EjecutarActualizacion opens the system installer
 * only if the file's version number is higher. Login and configuration clicks, as well as
 * permission results, go to AutenticarHandler.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.general.GenericMethods;
import co.bralevo.caribbean.handlers.AutenticarHandler;
import co.bralevo.caribbean.help.ActualizacionBancas;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AutenticarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class AutenticarFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    Activity activity;

    private String mParam1;
    private String mParam2;

    public TextView tvVersion;
    public TextView tvConfiguracion;
    public Button btnAutenticar;
    public EditText etUsuario;
    public EditText etClave;
    public Context context;
    public AutenticarHandler objHandler;
    public SplashFragment objSplash;
    public ActualizacionBancas objActualizacion;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutenticarFragment.
     */
    public static AutenticarFragment newInstance(String param1, String param2) {
        AutenticarFragment fragment = new AutenticarFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Context and activity are set first because validacionVersiones and init both use
            // them.
            context = getActivity();

            activity = getActivity();

            view = inflater.inflate(R.layout.fragment_autenticar, container, false);

            // The version check runs before init binds the views; any exception from either is
            // shown as an alert and the inflated view is still returned.
            validacionVersiones();
            init(view);

        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    public void EjecutarActualizacion() {
        try {
            // The file name comes from the apk_file_update string, in the public Downloads
            // directory.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.apk_file_update));
            boolean banderaActualizar = compararVersiones(file);

            if (banderaActualizar) {
                // From Android N on, handing a file URI to another app throws, so the file is
                // shared through a FileProvider content URI (authority package name plus
                // ".provider") with a read grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(fileUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }

    }

    /**
     * Removes the dots and compares the numbers: "1.3.0" becomes 130 against "1.2.3" as 123, so
     * the update is offered. If reading fails before either number is parsed, both stay 0 and the
     * result is false.
     */
    private boolean compararVersiones(File file) {
        PackageInfo packInfoDesc = null;
        int VersionDesc = 0;
        int VersionInst = 0;
        boolean banderaActualizar = false;
        try {
            packInfoDesc = activity.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            Uri fileUri = Uri.fromFile(file);
            Log.e("TAGDIR", "->" + fileUri);
            VersionDesc = Integer.parseInt(packInfoDesc.versionName.replace(".", ""));
            VersionInst = Integer.parseInt(context.getString(R.string.app_version).replace(".", ""));
            Log.e("TAGDIR", "VersionDesc : " + VersionDesc + ", VersionInst : " + VersionInst);

        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }

        if (VersionDesc > VersionInst) {
            banderaActualizar = true;
        }
        return banderaActualizar;
    }

    private void init(View v) {
        tvVersion                = (TextView) v.findViewById(R.id.tvVersionApp);
        tvConfiguracion          = (TextView) v.findViewById(R.id.tvConfiguracion);
        etUsuario                = (EditText) v.findViewById(R.id.etUsuario);
        etClave                  = (EditText) v.findViewById(R.id.etClave);
        btnAutenticar            = (Button) v.findViewById(R.id.btnAutenticar);
        // Kept in a field so onRequestPermissionsResult can forward results to the same handler
        // that receives the clicks.
        AutenticarHandler handler = objHandler = new AutenticarHandler(this);
        btnAutenticar.setOnClickListener(handler);
        tvConfiguracion.setOnClickListener(handler);
        tvVersion.setText(context.getString(R.string.lblVersion) + context.getString(R.string.app_version));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The handler sees the result before the superclass does.
        objHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void closeApp() {
        try {
            // Ends the whole app process at once, without further lifecycle callbacks.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    public void validacionVersiones() {
        String json_user = "";
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            json_user = prefs.getString("JSON_USER", "");
            // An empty stored user JSON skips the version check and shows the server-problem
            // message.
            if (!json_user.equals("")) {
                JSONObject jsonUser = new JSONObject(json_user);
                // Recibo la versión para compararla
                String versionApkAnterior = jsonUser.getString("VERSION_ANDROID_AMBIENTE");
                String versionApkServer = context.getString(R.string.app_version);

                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.apk_file_update));

                // Any difference between the two strings triggers this, not only a newer server
                // version.
                if (!versionApkServer.equals(versionApkAnterior)) {
                    if (file.exists()) {
                        new GenericMethods.validateVersions(activity,context);
                    } else {
                        // The download runs in the background; installing follows from its
                        // onPostExecute.
                        new DescargaAsyncTask().execute("https://descargas.example/Descargas/Ventas.apk");
                    }
                }
            } else {
                Utilities.showAlertDialog(activity, activity.getString(R.string.problems_server));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*-----------------------------------------------------------------
    Descarga la nueva version de la app (en caso de que la haya)
    ----------------------------------------------------------------*/
    private class DescargaAsyncTask extends AsyncTask<String, String, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute already runs on the main thread, so runOnUiThread runs the progress
            // dialog at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgressLine(activity, context.getString(R.string.load_data));
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                try {
                    // Saved as Downloads/Ventas.apk, replacing any earlier file of that name.
                    File nomArchivoLocal = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Ventas.apk");
                    OutputStream output = new FileOutputStream(nomArchivoLocal);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        // Each chunk updates the running total before it is published as a
                        // percentage: after 51200 of 102400 bytes the text "50" is sent.
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            //Send percetage progress
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            output.write(data, 0, count);
                        }

                        // flushing output
                        output.flush();
                    } finally {
                        // The output is closed before the input, and each close runs even when the
                        // copy throws.
                        output.close();
                    }
                } finally {
                    input.close();
                }



            } catch (Exception e) {
                // Errors are only logged; the method returns null on every path, so onPostExecute
                // gets the same result whether or not the copy succeeded.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Turns the percentage text published in doInBackground back into an int for the
            // progress line.
            Utilities.updateProgress(Integer.parseInt(progress[0]));
        }


        protected void onPostExecute(Object result) {
            try {
                // The progress line is closed first. Because result is always null, whether the
                // installer step runs depends on what validateTypeError returns for null.
                Utilities.dismiss();
                String mesError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(mesError)) {
                    Utilities.showAlertDialog(context, mesError);
                } else {
                    EjecutarActualizacion();
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(context, e.getMessage());
            }

        }

    }

}
