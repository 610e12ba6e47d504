package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import org.json.JSONObject;

/**
 * Handles clicks and date selection for the cash-box screen. Each request is built from the user
 * code and session id in jsDataUser, sent on a background thread, and its reply handled on the UI
 * thread.
 */
public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    //region ATRIBUTOS

    private Activity activity;
    /**
     * Fragment whose context and date views every task reads and writes.
     */
    private CuadreCajaFragment objFragment;
    /**
     * User data that must hold CODIGO_USUARIO and ID_SESSION for any request to be built.
     */
    private JSONObject jsDataUser;
    //endregion

    //region ATRIBUTOS PRINCIPALES
    public Boolean sbBlCompleto;
    //endregion

    //region ANSYTASK

    /// <summary>
    /// Consulta el ultimo cuadre de caja
    /// </summary>
    private class getUltimoCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so this runnable executes at once rather
            // than being queued.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_caja));
                }
            });
        }

        /**
         * Sends the last-cash-box query with only the user code and session id.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                // Every request has the same layout: the transaction code, one record separator,
                // then the user code and session id joined by the field separator.
                sb.append("109088");
                sb.append(Constants.SEPARADOR_REGISTRO);
                // getString throws if the key is missing from the user data. The exception is
                // caught below and returned as the task result.
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                // The exception is returned rather than thrown so that it reaches onPostExecute on
                // the UI thread, where validateTypeError checks the result before it is read as a
                // reply.
                return ex;
            }
        }

        /**
         * Fills the initial and final date views from a successful reply.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println(">>> getUltimoCuadreCajaAsyncTask onPostExecute >> " + result.toString());
                String sbInformacionRecibida = result.toString();
                // The progress dialog is closed before the reply is checked, so it closes for
                // error, rejection and success alike.
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    MessageError messageError = new MessageError(sbInformacionRecibida);
                    System.out.println("MessageError >>> "+messageError);
                    if (messageError.esExitosa()) {
                        // A successful reply carries two leading characters before its first
                        // field, so they are cut off before parsing. A reply shorter than two
                        // characters throws here and ends in the alert of the catch below.
                        sbInformacionRecibida = sbInformacionRecibida.substring(2);
                        // Fields are read in reply order: user number, initial date, final date.
                        // Reordering these calls shifts every value.
                        Parser parser = new Parser(sbInformacionRecibida, Constants.SEPARADOR_CAMPO);
                        int nuUSuario = parser.nextInt();
                        String dtFecha = parser.nextString();
                        String dtFechaFinal = parser.nextString();

                        System.out.println("nuUSuario >> "+nuUSuario);
                        System.out.println("dtFecha >> "+dtFecha);
                        // Both dates are shown exactly as received, with no reformatting.
                        objFragment.tvDateInicial.setText(dtFecha);
                        objFragment.tvDateFinal.setText(dtFechaFinal);
                    }else{
                        // The server refused the request, so its own description is shown instead
                        // of filling the dates.
                        Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
                    }
                }
            } catch (Exception ex) {
                // Parsing failures and index errors land here and are shown through their
                // exception message.
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Imprimir vuelta cuadre de caja
    /// </summary>
    private class ImprimirCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        /**
         * Prints params[0] and params[1]; both entries must be present.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                // sbBlCompleto is read when the task runs on the background thread, not when it is
                // created, so a change made in between is what gets printed.
                Utilities.ImpresionGeneral(objFragment.context, params[0] , params[1],sbBlCompleto);
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("onPostExecute impresion >>>>");
                // The result is not inspected, so an exception returned from printing only closes
                // the progress dialog and shows no alert.
                Utilities.dismiss();
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Imprimir entrega de la vuelta cuadre de caja
    /// </summary>
    private class ImprimirEntregaCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        /**
         * Prints params[0] only; a single entry is enough.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                // Delivery printing always passes an empty second text and true, whatever
                // sbBlCompleto holds.
                Utilities.ImpresionGeneral(objFragment.context, params[0] , "",true);
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("onPostExecute impresion >>>>");
                Utilities.dismiss();
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Imprimir desembolso del cuadre de caja
    /// </summary>
    private class ImprimirDesembolsoCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Disbursement printing passes an empty second text but, unlike delivery printing,
                // follows sbBlCompleto.
                Utilities.ImpresionGeneral(objFragment.context, params[0] , "",sbBlCompleto);
                return null;
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("onPostExecute impresion >>>>");
                Utilities.dismiss();
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Proceso para consultar las recargas premios
    /// </summary>
    private class getConsultaRecargasPremiosAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

        /**
         * Sends the prize and recharge query with two caller values after the session.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append("80130");
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // The two caller values follow the session id in this order, so at least two
                // params are required.
                sb.append(params[0]);
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[1]);
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("getConsultaRecargasPremiosAsyncTask onPostExecute >>> " + result.toString());
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    // This task opens no progress dialog in onPreExecute, which is why it has no
                    // Utilities.dismiss call before the reply is handled.
                    getRecargasPremios(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Proceso para registrar el pago
    /// </summary>
    private class registrarPagoCarteraAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.entregaCaja));
                }
            });
        }

        /**
         * Registers a payment with four caller values after the fixed field.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                System.out.println("doInBackground >> registrarPagoCarteraAsyncTask >>");
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append("109072");
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // A fixed "0" always sits between the session id and the four caller values, so
                // params must hold at least four entries. Fewer throw an index exception, which is
                // returned and shown as an alert.
                sb.append("0");
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[0]);
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[1]);
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[2]);
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[3]);
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        /**
         * Closes the dialog, then hands the raw reply to registrarPago unless it is an error.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("registrarPagoCarteraAsyncTask onPostExecute >>> " + result.toString());
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    registrarPago(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Proceso para registrar el desembolso
    /// </summary>
    private class registrarDesembolsoCarteraAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_perdidas));
                }
            });
        }

        /**
         * Registers a disbursement with three caller values after the session.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append("109073");
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // Three caller values follow the session id, so params must hold at least three
                // entries.
                sb.append(params[0]);
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[1]);
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[2]);
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("registrarDesembolsoCarteraAsyncTask onPostExecute >>> " + result.toString());
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    registrarDesembolso(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Obtiene las provisiones de desembolso
    /// </summary>
    private class getProvisioneDesembolsosAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_solicitudes));
                }
            });
        }

        /**
         * Requests the disbursement provisions with only the user code and session id.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append("109087");
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("getProvisioneDesembolsosAsyncTask onPostExecute >>> " + result.toString());
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    getProvisionesDesembolso(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Cargar los usuarios recaudadores
    /// </summary>
    private class getRecaudadoresPuntoVentaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_recaudadores));
                }
            });
        }

        /**
         * Requests the collector users with only the user code and session id.
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append("109071");
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("getRecaudadoresPuntoVentaAsyncTask onPostExecute >>> " + result.toString());
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    getRecaudadores(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Cargar la caja de la fecha seleccinada
    /// </summary>
    private class getCarteraDiaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_caja));
                }
            });
        }

        /**
         * Requests the cash box for the date given in params[0].
         */
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append("21451");
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//nro sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // CODIGO_USUARIO is sent twice: once as the requesting user and again as the user
                // whose cash box is queried. The server reads fields by position, so this order
                // has to stay.
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//nro usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                // params[0] is the selected date and is sent as given, with no formatting here.
                sb.append(params[0]);
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        /**
         * Hands the raw reply to getCarteraDia unless validateTypeError reports an error.
         */
        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println(">>> getCarteraDiaAsyncTask onPostExecute >> " + result.toString());
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    getCarteraDia(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }
    //endregion

}
