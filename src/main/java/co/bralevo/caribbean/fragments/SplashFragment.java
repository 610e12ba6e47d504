/*
 * Shows the splash screen while asking the server for the application's version. onCreateView
 * inflates the layout, starts an AsyncTask that sends the version-query transaction, and posts a
 * fixed 3000 ms delay that switches SplashActivity to AutenticarFragment. The switch runs on that
 * timer alone and is not tied to the request finishing. When the request succeeds,
 * procesarVersionApk stores the returned version in a JSON object and writes it to the default
 * shared preferences under JSON_USER.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.SplashActivity;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment {

    /**
     * Bundle keys that newInstance uses to store its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private JSONObject jsonDataSession;
    private Context context;
    private SplashFragment fragment;
    private Activity activity;
    private SharedPreferences objShared;

    /* duration in milliseconds */
    private final int SPLASH_TIME_OUT = 3000;

    public static SplashFragment newInstance(String param1, String param2) {
        SplashFragment fragment = new SplashFragment();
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
            view = inflater.inflate(R.layout.fragment_splash, container, false);
            // A new empty object is made on each view creation, so the JSON written to JSON_USER
            // holds only the version key added in procesarVersionApk.
            jsonDataSession = new JSONObject();
            context = getActivity();
            activity = getActivity();

            // Started before the timer is posted; the two then run independently.
            new actualizarVersionamientoApkAsyntask().execute();


            // Posted on a Handler made on the UI thread, so the fragment replacement runs on the
            // main looper after SPLASH_TIME_OUT.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    /* call replaceFragment activity */
                    SplashActivity.replaceFragment(new AutenticarFragment());
                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }

        return view;
    }


    /**
     * Ends the whole process at once instead of finishing the activity; any exception is ignored.
     */
    public void closeApp() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key/value pair to the saved state before the superclass saves its own.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns either the server response or the exception it caught as a plain Object, and
     * onPostExecute decides which one it has.
     */
    private class actualizarVersionamientoApkAsyntask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            /* Show message progess */
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_version));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            Object result;
            try {
                Connection connection = new Connection(context);
                // The service code is sent as its decimal string form.
                result = connection.sendTransaction(String.valueOf(Services.CONSULTAR_VERSIONAMIENTO_APP));
            } catch (Exception e) {
                // The exception is returned as the result rather than thrown, so
                // MessageError.validateTypeError can turn it into a message on the UI thread.
                result = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // A non-empty message means failure and is shown in a dialog; only when it is
                // empty is the response treated as text and processed.
                String errorMessage = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(errorMessage)) {
                    Utilities.showAlertDialog(context, errorMessage);
                } else {
                    /* bussines logic */
                    procesarVersionApk(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(context, e.getMessage());
            }
        }
    }

    private void procesarVersionApk(String result) {
        try {

            // MessageError reads the raw response to decide whether the call succeeded; if it did
            // not, nothing is stored.
            MessageError obj = new MessageError(result);

            if (obj.esExitosa()) {

                // The version is everything after the first two characters of the response.
                String versionNuevaEnBD = result.substring(2);

                jsonDataSession.put("VERSION_ANDROID_AMBIENTE", versionNuevaEnBD);

                objShared = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = objShared.edit();
                editor.putString("JSON_USER", jsonDataSession.toString());
                // commit writes synchronously, so the preference is on disk before later screens
                // read JSON_USER.
                editor.commit();
            }

        } catch (AppException e) {
            e.printStackTrace();
            Utilities.showAlertDialog(context, e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            Utilities.showAlertDialog(context, e.getMessage());
        }
    }
}
