package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.util.ArrayList;
import org.json.JSONObject;

// Handler for the cash-count (arqueo) screens: builds and sends the requests for the
// cash-register summary, the lost-cash registration and the token validation, and shows
// their results.
public class CuadreCajaHandler implements
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener {
    private CuadreCajaFragment objFragment;
    private Activity activity;
    private JSONObject jsDataUser;
    private Dialog dialog;
    private EditText txtToken;
    private TextView txtTitulo;
    private Button dlgBtnValidar;
    private Button dlgBtnClose;
    private Button dlgBtnGenerar;
    private EditText txtValorPerdida;
    private TextView tvNombreRecaudador;
    /**
     * Parallel arrays: precios[i] is the denomination whose entered count is inputs[i] and whose
     * computed total is valoresFin[i].
     */
    int[] precios;
    EditText[] inputs;
    TextView[] valoresFin;
    ///////////////////////////////////////

    private class logArqueoCaja extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Builds request 109768 from the three parallel arrays as separator-joined lists of
         * amounts, counts and denominations, followed by the current date and time and the three
         * caller arguments.
         */
        @Override
        protected Object doInBackground(String... params) {

            try {

                String montos = new String();
                String unidadesxdenominacion = new String();
                String denominaciones = new String();

                // Only precios.length drives the loop, so valoresFin and inputs must hold at least
                // as many entries, index for index, or this throws and the exception becomes the
                // task result.
                for (int x = 0; x < precios.length; x++)
                {
                    String valor = valoresFin[x].getText().toString();
                    String cantidad = inputs[x].getText().toString();

                    // Blank, "0" and "-" totals are all sent as "0", so every denomination always
                    // contributes exactly one field.
                    if (valor.isEmpty() || "0".equals(valor) || "-".equals(valor))
                    {
                        valor = "0";
                    }

                    if (cantidad.isEmpty() || "0".equals(cantidad))
                    {
                        cantidad="0";
                    }

                    // Amounts are cleaned in two steps: ".00" is stripped here, and thousands
                    // commas are removed when the request is built. For example "1,250.00" becomes
                    // "1,250" and then "1250".
                    montos += valor.replace(".00","") + Constants.SEPARADOR_CAMPO;
                    unidadesxdenominacion += cantidad + Constants.SEPARADOR_CAMPO;
                    denominaciones += String.valueOf(precios[x]) + Constants.SEPARADOR_CAMPO;
                }

                System.out.println("params[0].toString()");
                Connection conn = new Connection(objFragment.context);
                System.out.println("params[0].toString()");

                String peticion  = "";
                peticion  += "109768" + Constants.SEPARADOR_REGISTRO;
                peticion  += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                peticion  += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                peticion  += jsDataUser.getString("ID_EMPRESA") + Constants.SEPARADOR_CAMPO;
                // substring drops the trailing separator from each list. With zero denominations
                // the list is empty and substring(0, -1) throws, which is returned as the result.
                peticion  += montos.substring(0, montos.length() - 1).replace(",","") + Constants.SEPARADOR_CAMPO;
                peticion  += unidadesxdenominacion.substring(0, unidadesxdenominacion.length() - 1) + Constants.SEPARADOR_CAMPO;
                peticion  += denominaciones.substring(0, denominaciones.length() - 1) + Constants.SEPARADOR_CAMPO;
                peticion  += Utilities.getDate() + Constants.SEPARADOR_CAMPO;
                peticion  += Utilities.getHora() + Constants.SEPARADOR_CAMPO;
                // The field order is params[1], params[0], params[2], not call order, so callers
                // must pass their arguments with that mapping in mind.
                peticion  += params[1] + Constants.SEPARADOR_CAMPO;
                peticion  += params[0] + Constants.SEPARADOR_CAMPO;
                peticion  += params[2];

                System.out.println(params[2].toString());
                System.out.println("Peticion >>> " + peticion);

                return conn.sendTransaction(peticion);

            } catch (Exception e) {

                // Failures are returned instead of thrown, so onPostExecute receives either the
                // response or the exception as the same Object.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {

        }
    }

    /**
     * Fetches the cash summary with request 109767 and opens the arqueo popup with the returned
     * name, agency and total.
     */
    private class cajaDiaAnteriorCuadrecaja extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_arqueo_caja));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {

            try
            {
                Connection conn = new Connection(objFragment.context);

                String peticion  = "";
                peticion  += "109767" + Constants.SEPARADOR_REGISTRO;
                peticion  += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                peticion  += jsDataUser.getString("ID_SESSION");
                System.out.println("Peticion >>> " + peticion);

                return conn.sendTransaction(peticion);

            }
            catch (Exception e)
            {

                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {

            try
            {
                String responseSocket = result.toString();
                System.out.println("cajaDiaAnteriorCuadrecaja onPostExecute >>> " + result.toString());
                // A non-empty message here means the result was an exception or an error response,
                // and parsing is skipped.
                String sMsgTypeError = MessageError.validateTypeError(result);

                if(!Utilities.isEmpty(sMsgTypeError))
                {
                    Utilities.showAlertDialog(objFragment.context, sMsgTypeError);
                }
                else
                {
                    // The first two characters are skipped before parsing, and the remaining
                    // fields must come in the order name, agency, total.
                    responseSocket = responseSocket.substring(2);
                    Parser parser = new Parser(
                            responseSocket,
                            Constants.SEPARADOR_CAMPO);

                    String sbNombre = parser.nextString();
                    String dtAgencia = parser.nextString();
                    String tiCajaTotal = parser.nextString();

                    showPopupArqueoCaja(sbNombre,dtAgencia,tiCajaTotal);
                }
            }
            catch (Exception e)
            {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Sends request 109090 with the three arguments in call order. On success it closes the token
     * dialog, prints the disbursement receipt and refreshes the layout.
     */
    private class registrarEnvioPerdidaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_registro_perdida));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection conn = new Connection(objFragment.context);

                String peticion  = "109090" + Constants.SEPARADOR_REGISTRO
                        + jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO						// 2: Usuario
                        + jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO					// 3: Sesion
                        + params[0] + Constants.SEPARADOR_CAMPO
                        + params[1] + Constants.SEPARADOR_CAMPO
                        + params[2] ;

                System.out.println("Peticion >> registrarEnvioPerdidaAsyncTask >>> " + peticion);

                return conn.sendTransaction(peticion);

            } catch (Exception e) {

                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println(">>> registrarEnvioPerdidaAsyncTask onPostExecute >> "  + result.toString());
                String responseSocket = result.toString();
                // The progress message is closed before either branch runs, so it also disappears
                // on error.
                Utilities.dismiss();
                String sMsgTypeError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sMsgTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sMsgTypeError);
                } else {

                    MessageError messageError = new MessageError(responseSocket);

                    if (messageError.esExitosa()) {

                        responseSocket = responseSocket.substring(2);
                        Parser parser = new Parser(
                                responseSocket,
                                Constants.SEPARADOR_CAMPO);

                        String codigo = parser.nextString();
                        String codigoRecaudador = parser.nextString();
                        String fechaBD = parser.nextString();
                        String horaBD= parser.nextString();
                        String tipoRegistro= parser.nextString();
                        String agenciaOficina = parser.nextString();
                        String oficinaRecaudador= parser.nextString();
                        // The eighth field is read but not used.
                        parser.nextString();


                        Utilities.showAlertDialog(objFragment.context,
                                objFragment.getString(R.string.msj_proceso_exitoso));

                        // The refresh waits 1500 ms after the success alert is shown.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                refreshLayout();
                            }
                        }, 1500);

                        // This dismisses the dialog held in the field, which is the one most
                        // recently built by getConceptosMovimientoAsyncTask.
                        dialog.dismiss();

                        // Arguments go in the order the method declares, so tipoRegistro comes
                        // after agenciaOficina even though it was parsed earlier.
                        impresionDesembolsoCuadreCaja(
                                codigo,
                                codigoRecaudador,
                                fechaBD,
                                horaBD,
                                agenciaOficina,
                                tipoRegistro,
                                oficinaRecaudador);


                    } else {
                        Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
                    }
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Sends request 109091. On success it opens the token dialog, whose views are kept in fields
     * for the later tasks.
     */
    private class getConceptosMovimientoAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_caja));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection conn = new Connection(objFragment.context);

                String peticion  = "109091" + Constants.SEPARADOR_REGISTRO
                        + jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO						// 2: Usuario
                        + jsDataUser.getString("ID_SESSION");					// 3: Sesion

                System.out.println("Peticion >>> " + peticion);

                return conn.sendTransaction(peticion);

            } catch (Exception e) {

                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println(">>> getConceptosMovimientoAsyncTask onPostExecute >> "  + result.toString());
                String responseSocket = result.toString();
                Utilities.dismiss();
                String sMsgTypeError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sMsgTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sMsgTypeError);
                } else {

                    MessageError messageError = new MessageError(responseSocket);

                    if (messageError.esExitosa()) {

                        // The first record is read and discarded, and nothing from this response
                        // fills the dialog.
                        new Parser(
                                responseSocket,
                                Constants.SEPARADOR_REGISTRO).nextString();

                        // Each run replaces the dialog field and its view fields, so the later
                        // tasks act on the newest dialog.
                        dialog = new Dialog(objFragment.context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setContentView(R.layout.dialog_validacion_token);

                        ArrayList<EditText> listEditText = new ArrayList<EditText>();


                        txtToken = (EditText) dialog.findViewById(R.id.txtToken);
                        txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                        tvNombreRecaudador = (TextView)dialog.findViewById(R.id.tvNombreRecaudador);
                        txtTitulo.setText(R.string.lblValidarToken);
                        txtValorPerdida = (EditText)dialog.findViewById(R.id.txtValorPerdida);

                        dlgBtnValidar = (Button) dialog.findViewById(R.id.btnDialogOk);
                        dlgBtnValidar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String token = txtToken.getText().toString();
                                // The token is sent as typed, including when it is empty.
                                new validarTokenAsyncTask().execute(token);
                            }
                        });

                        // The Generar button gets its listener only after a token is validated.
                        dlgBtnGenerar = (Button)dialog.findViewById(R.id.btnDialogGenerar);

                        dlgBtnClose = (Button) dialog.findViewById(R.id.btnDialogclose);
                        dlgBtnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    } else {
                        Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
                    }
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Sends request 109089 with the token. On success it switches the dialog from the token step
     * to the loss-registration step.
     */
    private class validarTokenAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_caja));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection conn = new Connection(objFragment.context);

                String peticion  = "109089" + Constants.SEPARADOR_REGISTRO
                        + jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO						// 2: Usuario
                        + jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO							// 3: Sesion
                        + params[0];

                System.out.println("Peticion >>> " + peticion);

                return conn.sendTransaction(peticion);

            } catch (Exception e) {

                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println(">>> validarTokenAsyncTask onPostExecute >> "  + result.toString());
                String responseSocket = result.toString();
                Utilities.dismiss();
                String sMsgTypeError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sMsgTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sMsgTypeError);
                } else {

                    MessageError messageError = new MessageError(responseSocket);

                    if (messageError.esExitosa()) {

                        responseSocket = responseSocket.substring(2);
                        Parser parser = new Parser(
                                responseSocket,
                                Constants.SEPARADOR_CAMPO);

                        // Declared final so the Generar listener can capture it for the
                        // registration request.
                        final String nuRecaudador = parser.nextString();
                        String nombreRecaudador = parser.nextString();
                        // The third field is read but not used.
                        parser.nextString();

                        tvNombreRecaudador.setText(nombreRecaudador);
                        txtTitulo.setText(R.string.load_title_envio_perdida);
                        // Only one card is visible at a time: the token card is hidden and the
                        // disbursement card is shown in the same dialog.
                        CardView cvToken = (CardView)dialog.findViewById(R.id.cvToken);
                        CardView cvDesembolso = (CardView)dialog.findViewById(R.id.cvDesembolso);
                        cvDesembolso.setVisibility(View.VISIBLE);
                        cvToken.setVisibility(View.GONE);
                        // INVISIBLE rather than GONE keeps the button's space in the layout.
                        dlgBtnValidar.setVisibility(View.INVISIBLE);
                        dlgBtnGenerar.setVisibility(View.VISIBLE);
                        dlgBtnClose.setVisibility(View.VISIBLE);
                        dlgBtnGenerar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String valorPerdida = txtValorPerdida.getText().toString();
                                // These map to params[0], params[1] and params[2] of request
                                // 109090 in this order. An empty valorPerdida is sent unchanged.
                                new registrarEnvioPerdidaAsyncTask().execute(nuRecaudador, valorPerdida, "32");
                            }
                        });

                    } else {
                        Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
                    }
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }
}
