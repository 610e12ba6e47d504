/*
 * Changes the user's password using the three fields in CambiarClaveFragment. A click on
 * btnCambiarClave runs validateFields, which checks the fields locally, including that the current
 * password matches CLAVE in the stored user data, and only then starts CambiarClaveAsyncTask. On
 * success, procesarCambioClave writes the new password back to the stored user data, clears the
 * fields and switches to BancaFragment. sbClaveNueva and jsDataUser are set in validateFields and
 * read later by the task and by procesarCambioClave, so validateFields must run first.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.fragments.CambiarClaveFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;

import org.json.JSONObject;

public class CambiarClaveHandler implements View.OnClickListener {

    /**
     * Reloaded from preferences on every validation; on success its CLAVE is replaced and saved
     * back.
     */
    private JSONObject jsDataUser;

    private CambiarClaveFragment objFragment;

    private Activity activity;

    /**
     * The new password is kept from validation so that procesarCambioClave can store it after the
     * server accepts it.
     */
    private String sbClaveNueva;

    public CambiarClaveHandler(CambiarClaveFragment objFragment) {
        this.objFragment = objFragment;
        activity = objFragment.getActivity();
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view.getId() == R.id.btnCambiarClave) {
            validateFields();
        }
    }

    private void validateFields(){
        try{
            boolean isValid = true;

            String sbClaveActual = objFragment.etClaveActual.getText().toString();
            sbClaveNueva = objFragment.etClaveNueva.getText().toString();
            String sbClaveRepite = objFragment.etClaveRepite.getText().toString();
            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataUser);

            // Every check runs, so one click can produce several error markers and toasts.
            if(Utilities.isEmpty(sbClaveActual)){
                isValid = false;
                objFragment.etClaveActual.setError(objFragment.getString(R.string.msj_campo_requerido));
            }

            if(Utilities.isEmpty(sbClaveNueva)){
                isValid = false;
                objFragment.etClaveNueva.setError(objFragment.getString(R.string.msj_campo_requerido));
            }

            if(Utilities.isEmpty(sbClaveRepite)){
                isValid = false;
                objFragment.etClaveRepite.setError(objFragment.getString(R.string.msj_campo_requerido));
            }

            // The repeat check runs even when fields are empty; two empty fields are equal, so no
            // mismatch toast appears for them.
            if(!sbClaveRepite.equals(sbClaveNueva)){
                isValid = false;
                Toast.makeText(objFragment.context, objFragment.getString(R.string.msj_password_invalid), Toast.LENGTH_SHORT).show();
            }
            // The current password is checked locally against CLAVE before any request. getString
            // throws if CLAVE is missing, and that exception lands in the catch and is shown as an
            // alert.
            if (!sbClaveActual.equals(jsDataUser.getString("CLAVE"))){
                isValid = false;
                Toast.makeText(objFragment.context, objFragment.getString(R.string.msj_password_current_invalid), Toast.LENGTH_SHORT).show();
            }
            if (isValid){
                // Passes the current and new passwords as params[0] and params[1].
                new CambiarClaveHandler.CambiarClaveAsyncTask().execute(sbClaveActual,sbClaveNueva);
            }
        } catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    private void procesarCambioClave(String response) throws AppException {
        try{
            MessageError messageError = new MessageError(response);
            if (messageError.esExitosa()) {
                // Storing the new CLAVE keeps the local check in validateFields in step with the
                // server for the next change.
                jsDataUser.put("CLAVE",sbClaveNueva);
                Utilities.setDataUserPreferences(objFragment.context,jsDataUser);
                Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_proceso_exitoso));
                objFragment.etClaveActual.setText("");
                objFragment.etClaveNueva.setText("");
                objFragment.etClaveRepite.setText("");

                // The cast requires the host activity to be a MainActivity; a mismatch ends in the
                // catch below.
                FragmentManager fragmentManager = ((MainActivity)activity).getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                ft.replace(R.id.frame_container,new BancaFragment());
                ft.commit();
            } else {
                // When the server refuses the change, the stored data and the fields stay as they
                // were.
                Utilities.showAlertDialog(objFragment.context,messageError.sbDescripcion);
            }
        } catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    private class CambiarClaveAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity,objFragment.getString(R.string.load_change_password));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                // The request is the code and record separator, then user, session and current
                // password, each followed by SEPARADOR_CAMPO. It ends with the new password, which
                // has no trailing separator.
                String mensaje = "";
                /*COD_TRANSACCION*/
                mensaje += Services.REALIZAR_CAMBIO_CLAVE + Constants.SEPARADOR_REGISTRO;
                /*CODIGO_USUARIO*/
                mensaje += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                /*ID_SESSION*/
                mensaje += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                /*CLAVE_ACTUAL*/
                mensaje += params[0] + Constants.SEPARADOR_CAMPO;
                /*CLAVE_NUEVA*/
                mensaje += params[1];
                return objConnection.sendTransaction(mensaje);
            } catch (Exception e) {
                // Returned exceptions are turned into an error text by validateTypeError in
                // onPostExecute.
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
                procesarCambioClave(o.toString());
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }
}
