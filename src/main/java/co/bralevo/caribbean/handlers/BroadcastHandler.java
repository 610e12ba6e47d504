/*
 * Sends the subject and description typed in BroadcastFragment to the server as a message when the
 * registered view is clicked. onClick runs validate, which converts and checks both fields,
 * reloads the user data into jsDataUser, and starts SendMessageAsyncTask. The task builds a
 * separator-joined request in the background. On success it shows a confirmation and replaces the
 * fragment container with ChatsFragment; any error is shown in an alert.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.fragments.BroadcastFragment;
import co.bralevo.caribbean.fragments.ChatsFragment;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;

import org.json.JSONObject;

public class BroadcastHandler implements View.OnClickListener {

    private BroadcastFragment objFragment;

    /**
     * Reloaded on every validate call before the task starts, so the background task reads the
     * values current at send time.
     */
    private JSONObject jsDataUser;

    private Activity activity;

    public BroadcastHandler(BroadcastFragment objFragment) {
        try {
            this.objFragment = objFragment;
            activity = objFragment.getActivity();
        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        validate();
    }

    /**
     * Both fields are checked even when the first fails, so each empty field gets its own error
     * marker.
     */
    private void validate() {
        try{
            boolean isValid = true;
            String sbAsunto = objFragment.etSubject.getText().toString();
            String sbDescription = objFragment.etDescription.getText().toString();

            // The texts go through Utilities.sinTildes before the empty checks, so the checks and
            // the request both use the converted text.
            sbAsunto = Utilities.sinTildes(sbAsunto);
            sbDescription = Utilities.sinTildes(sbDescription);

            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataUser);

            if(Utilities.isEmpty(sbAsunto)){
                isValid = false;
                objFragment.etSubject.setError(objFragment.getString(R.string.msj_campo_requerido));
            }

            if(Utilities.isEmpty(sbDescription)){
                isValid = false;
                objFragment.etDescription.setError(objFragment.getString(R.string.msj_campo_requerido));
            }

            if (isValid){
                // Line breaks become <br> only in the description, and only after validation. The
                // execute arguments map to params[0..3] as subject, description, ES_LEIDO "false"
                // and an empty FECHA.
                sbDescription = sbDescription.replace("\n","<br>");
                new BroadcastHandler.SendMessageAsyncTask().execute(sbAsunto,sbDescription,"false","");
            }
        }catch(Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    private class SendMessageAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity,objFragment.getString(R.string.load_detail_sale));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                // Fields after the code are joined by SEPARADOR_CAMPO. The destination user and
                // company are fixed at "-1", and the ID_TIPO_USUARIO_DESTINO slot carries
                // ID_PUNTO_VENTA.
                String mensaje = "";
                /*COD_TRANSACCION*/
                mensaje += Services.ENVIAR_MENSAJE_ADMIN + Constants.SEPARADOR_REGISTRO;
                /*CODIGO_USUARIO*/
                mensaje += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                /*ID_SESSION*/
                mensaje += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                /*ID_EMPRESA*/
                mensaje += jsDataUser.getString("ID_EMPRESA") + Constants.SEPARADOR_CAMPO;
                /*ID_USUARIO_DESTINO*/
                mensaje += "-1" + Constants.SEPARADOR_CAMPO;
                /*ID_TIPO_USUARIO_DESTINO*/
                mensaje += jsDataUser.getString("ID_PUNTO_VENTA") + Constants.SEPARADOR_CAMPO;
                /*ID_EMPRESA_DESTINO*/
                mensaje += "-1" + Constants.SEPARADOR_CAMPO;
                /*ASUNTO*/
                mensaje += params[0] + Constants.SEPARADOR_CAMPO;
                /*DESCRIPCION*/
                mensaje += params[1] + Constants.SEPARADOR_CAMPO;
                /*ES_LEIDO*/
                mensaje += params[2] + Constants.SEPARADOR_CAMPO;
                /*FECHA*/
                mensaje += params[3];
                return objConnection.sendTransaction(mensaje);
            } catch (Exception e) {
                // The exception becomes the result so that onPostExecute can report it through
                // validateTypeError.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                Utilities.dismiss();
                String msj = MessageError.validateTypeError(o);

                if (!Utilities.isEmpty(msj)) {
                    Utilities.showAlertDialog(objFragment.context, msj);
                    return;
                }

                // The snackbar is attached to the fragment's view before the fragment is replaced.
                Snackbar.make(objFragment.getView(), activity.getString(R.string.msj_proceso_exitoso), Snackbar.LENGTH_SHORT).show();

                // The cast requires the host activity to be a MainActivity; otherwise the
                // ClassCastException is caught below and shown as an alert.
                FragmentManager fragmentManager = ((MainActivity) activity).getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.frame_container, new ChatsFragment());
                ft.commit();
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

}
