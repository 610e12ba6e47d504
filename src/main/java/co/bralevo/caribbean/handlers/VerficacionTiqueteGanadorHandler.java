/*
 * Checks a lottery ticket entered by series and consecutive number, prints the list of its winning
 * entries, then lets the user pay the prize and print a payment receipt. The flow runs in a fixed
 * order: a button click validates the input, a background task sends the verification transaction,
 * and a success reply is parsed and printed. After a successful print a confirmation dialog opens,
 * and accepting it sends the payment transaction, whose reply is turned into the receipt. The
 * verification step stores the series, the consecutive and the summed prize in fields, and the
 * payment step reads those fields later.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.VerificacionTiqueteGanadorFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;

import com.google.zxing.BarcodeFormat;
import com.playtechla.bluetoothlink.Printer;

import org.json.JSONObject;

/**
 * Registered as the click listener of the fragment's verify button; every step after the click
 * runs through the private methods and the four AsyncTask inner classes below.
 */
public class VerficacionTiqueteGanadorHandler implements View.OnClickListener{
    private VerificacionTiqueteGanadorFragment objFragment;
    private Activity activity;
    /**
     * Set by validateData before verification; the series keeps its added "T" prefix and is sent
     * again unchanged in the payment transaction.
     */
    private String sbSerie, sbConsecutivo;
    private String  sbMacPrinter;
    private Bitmap bImagenLogo;
    /**
     * Sum of the value column of every winning record, rebuilt by imprimirVerificacion and sent as
     * the amount in the payment transaction.
     */
    private int nuValorPremio;
    /**
     * Stays null until payPrize loads it, so the payment task must only start from that method's
     * dialog.
     */
    private JSONObject jsDataUser;


    /**
     * Needs the fragment already attached, because getActivity() is read once here and every
     * dialog and progress message later uses it.
     */
    public VerficacionTiqueteGanadorHandler(VerificacionTiqueteGanadorFragment fragment) {
        this.objFragment = fragment;
        activity = fragment.getActivity();
        // Writes a shared static in Constants, so this affects any other code that reads that
        // printer setting.
        Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
        bImagenLogo = BitmapFactory.decodeResource(activity.getResources(), 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        sbMacPrinter = prefs.getString("MAC_PRINTER", "");
    }

    @Override
    public void onClick(View v) {
        // Only the verify button is handled; clicks from any other view id are ignored.
        int id_view = v.getId();
        switch (id_view) {
            case R.id.btnVerificarTiqueteGanador:
                validateData();
                break;
            default:
                break;
        }
    }

    /**
     * Both fields are checked before any return so that each empty one shows its own error at the
     * same time; nothing is sent unless both hold text.
     */
    private void validateData() {
        sbSerie = objFragment.etSerie.getText().toString();
        sbConsecutivo= objFragment.etConsecutivo.getText().toString();
        boolean nbValid = true;
        if (Utilities.isEmpty(sbSerie)) {
            objFragment.etSerie.setError(objFragment.getString(R.string.msj_campo_requerido));
            nbValid = false;
        }
        if (Utilities.isEmpty(sbConsecutivo)) {
            objFragment.etConsecutivo.setError(objFragment.getString(R.string.msj_campo_requerido));
            nbValid = false;
        }
        if (nbValid)
        {
         // The prefix is stored back into sbSerie, so an input of "123" is sent as "T123" both
         // here and later in the payment request.
         sbSerie="T"+sbSerie;
        new VerificarTiqueteAsyncTask().execute(sbSerie,sbConsecutivo);
        }
    }

    /**
     * A reply that MessageError marks as unsuccessful only shows its description, so no printing
     * and no payment follow from it.
     */
    private void procesarVerificacion(String message) throws AppException {
        final MessageError mError = new MessageError(message);
        if (mError.esExitosa()) {
            // The payload starts after the first two characters of the reply; those characters are
            // not used here.
            final String sbData = message.substring(2);
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
            Handler handler = new Handler();
            // The Handler is created on the main thread inside onPostExecute, so printing starts
            // there 1500 ms after the success dialog is shown.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imprimirVerificacion(sbData);
                }
            }, 1500);
        } else {
            Utilities.showAlertDialog(objFragment.context, mError.sbDescripcion);
        }
    }

    /**
     * Any parse or format error falls into the catch, which shows the message and starts neither
     * the print nor the payment dialog.
     */
    private void imprimirVerificacion(String data) {
        try {
            // The top level is split by the record separator: the first two records hold the date
            // and time, and every record after them is one winning entry.
            Parser mParser = new Parser(data, Constants.SEPARADOR_REGISTRO);
            String datos = "     " + objFragment.getString(R.string.print_titulo_reporte_ganador) + "\n\n";
            String fecha = mParser.nextString();
            String hora = mParser.nextString();
            datos += objFragment.getString(R.string.print_fecha) + fecha + " " + hora + "\n\n";
            datos += objFragment.getString(R.string.print_cabecera_ganadores) + "\n\n";
            // Reset before the loop so that a second verification does not add to the total of the
            // previous ticket.
            nuValorPremio=0;
            while (mParser.hasMoreTokens()) {
                // Each entry is split by the field separator into five fields in a fixed order:
                // account, name, position, value and identification.
                Parser subPaser = new Parser(mParser.nextString(), Constants.SEPARADOR_CAMPO);
                String cuenta_id = subPaser.nextString();
                String nombre = subPaser.nextString();
                String posicion = subPaser.nextString();
                String value_jugada = subPaser.nextString();
                // Two entries with values "5000" and "2000" give nuValorPremio = 7000; a value
                // that is not an integer, or is outside the int range, throws
                // NumberFormatException and cancels the print.
                nuValorPremio+=Integer.parseInt(value_jugada);
                String identificacion = subPaser.nextString();
                datos += cuenta_id + " " + nombre + " " + posicion + " " + value_jugada + " " + identificacion+ "\n";
            }
            // The winners text is printed off the main thread, and payPrize only runs if that
            // print succeeds.
            new ImprimirAsyncTask().execute(datos);

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Sends the verification request and returns either the server reply or the caught exception,
     * so onPostExecute handles both through one Object.
     */
    private class VerificarTiqueteAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the main thread, so runOnUiThread runs the progress
            // message at once.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_ticket_win));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection mConnection = new Connection(objFragment.context);
                String codigo_transaccion = "109030";
                String valor= codigo_transaccion + Constants.SEPARADOR_REGISTRO;
                // The user's code and session are read from stored preferences on each request; a
                // missing key makes getString throw, and that exception becomes the task result.
                JSONObject jsUser = new JSONObject(Utilities.getDataUserPreferences(objFragment.context));
                valor += jsUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                valor += jsUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                // params[0] is the series with its prefix and params[1] is the consecutive, in the
                // order validateData passes them.
                valor += params[0] + Constants.SEPARADOR_CAMPO;
                valor += params[1];
                return mConnection.sendTransaction(valor);
            } catch (Exception e) {
                // The exception is returned instead of thrown so that onPostExecute can turn it
                // into a message on the main thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // A non-empty text from validateTypeError marks the result as a failure; only an
                // empty text lets the reply go on to procesarVerificacion.
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else
                    procesarVerificacion(result.toString());
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Loads the user data into jsDataUser before the dialog opens, because the payment task reads
     * that field off the main thread.
     */
    private void payPrize() {
        try {
            String data = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(data);
            // When DISPLAY_MONITOR is set, the dialog uses the custom theme and a larger message
            // font.
            final AlertDialog.Builder alertDialog = (Constants.DISPLAY_MONITOR) ? new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme)
                    : new AlertDialog.Builder(objFragment.context);
            alertDialog.setMessage(objFragment.context.getString(R.string.msj_pay_prize))
                .setTitle(objFragment.context.getString(R.string.app_name))
                .setIcon(R.mipmap.icon_caribbean)
                .setCancelable(true)
                .setPositiveButton(objFragment.context.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the accept button starts the payment; a cancelable dialog that is
                        // dismissed sends nothing.
                        new PagarPremioGanadorAsyncTask().execute();
                    }
                });
            AlertDialog mAlertDialog = alertDialog.create();
            mAlertDialog.show();
            if (Constants.DISPLAY_MONITOR) {
                // The message view is looked up after show(), since the dialog builds its views
                // during show.
                TextView messageText = (TextView) mAlertDialog.findViewById(android.R.id.message);
                messageText.setTextSize(26);
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Sends the payment transaction from the fields stored during verification: amount, series,
     * consecutive and user data.
     */
    private class PagarPremioGanadorAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_pay_prize));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection mConnection = new Connection(objFragment.context);
                String codigo_transaccion = "11322";
                String valor = codigo_transaccion + Constants.SEPARADOR_REGISTRO;
                valor += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                valor += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                // The amount is the total summed from the winners list, so a ticket with entries
                // of 5000 and 2000 is paid as 7000.
                valor += nuValorPremio+ Constants.SEPARADOR_CAMPO;
                valor+="0"+Constants.SEPARADOR_CAMPO;
                valor += jsDataUser.getString("TERMINAL") + Constants.SEPARADOR_CAMPO;
                // The same prefixed series and consecutive that were verified are sent, so both
                // requests refer to one ticket.
                valor += sbSerie+ Constants.SEPARADOR_CAMPO;
                valor += sbConsecutivo+ Constants.SEPARADOR_CAMPO;
                valor += "123"+ Constants.SEPARADOR_CAMPO;
                valor += "false" + Constants.SEPARADOR_CAMPO;
                valor += "0";
                return mConnection.sendTransaction(valor);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // The same error check as in verification is used; only a clean reply is passed on
                // to build the receipt.
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else
                    procesarPagoPremioGanador(result.toString());
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Unlike procesarVerificacion, this handles its own exceptions and shows them, so a bad reply
     * never reaches the caller's catch.
     */
    private void procesarPagoPremioGanador(String message) throws AppException {
        try {
            final MessageError mError = new MessageError(message);
            if (mError.esExitosa()) {
                // The payment payload also starts after the first two characters of the reply and
                // is handed straight to printPayPrize without a delay.
                String sbData = message.substring(2);
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
                printPayPrize(sbData);
            } else {
                Utilities.showAlertDialog(objFragment.context, mError.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Reads eleven fields in a fixed order by the field separator and keeps only date, time, draw
     * number, key, prize value and approval.
     */
    private void printPayPrize(String data) {
        try {
            Parser mParser = new Parser(data, Constants.SEPARADOR_CAMPO);
            // Fields not shown on the receipt are read and skipped
            mParser.nextString();
            String fecha = mParser.nextString();
            String hora = mParser.nextString();
            String num_sorteo = mParser.nextString();
            String clave = mParser.nextString();
            mParser.nextString();
            mParser.nextString();
            mParser.nextString();
            String valor_ganado = mParser.nextString();
            mParser.nextString();
            String aprobacion = mParser.nextString();
            // The receipt's second header line comes from the user JSON under "JSON_USER"; if
            // ENCABEZADO_2 is missing, getString throws and the receipt is not printed.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String data_user = prefs.getString("JSON_USER", "");
            JSONObject json_data_user = new JSONObject(data_user);
            String encabezado_2 = json_data_user.getString("ENCABEZADO_2");
            String message = Utilities.centrarCadena(objFragment.getString(R.string.print_titulo_reporte_ganador)) + "\n";
            message += Utilities.centrarCadena(encabezado_2) + "\n\n";
            // The placeholders {1}, {2} and {3} in the success text are replaced by the prize
            // value, draw number and key, so "{1}" with a prize of "7000" becomes "7000".
            message += objFragment.getString(R.string.msj_pay_prize_success).replace("{1}", valor_ganado).replace("{2}", num_sorteo).replace("{3}",clave) + "\n\n";
            message += objFragment.getString(R.string.print_aprobacion) + aprobacion + "\n";
            message += "Fecha: "+fecha+"  Hora"+hora+ "\n\n";
            new PrintPrayPrizeAsyncTask().execute(message);
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Prints the payment receipt through the Bluetooth printer library and reports only a failure.
     */
    private class PrintPrayPrizeAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // The text is encoded as UTF-8 bytes before it goes to the printer call, so
                // accented characters are sent as multi-byte sequences.
                byte[] bytes = params[0].getBytes("UTF-8");
                Printer.printString(bytes, activity, 0, "", BarcodeFormat.QR_CODE);
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try{
                // The progress message is dismissed, then a print failure returned by
                // doInBackground is shown.
                Utilities.dismiss();
                if (result instanceof Exception)
                    Utilities.showAlertDialog(objFragment.context, MessageError.validateTypeError(result));
            }catch (Exception e){

            }
        }
    }

    /**
     * Prints the winners list and, if that print succeeds, moves the flow on to the payment
     * confirmation.
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // The print call runs in doInBackground, off the main thread; any exception it
                // throws becomes the result and blocks the payment step.
                Utilities.ImpresionGeneral(objFragment.context, params[0], "", true);
            } catch (Exception ex) {
                return ex;
            }
            // A null result means the print worked, which is what lets onPostExecute call
            // payPrize.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            try{
                Utilities.dismiss();
                // The payment confirmation appears only when the winners list printed.
                if (result instanceof Exception)
                    Utilities.showAlertDialog(objFragment.context, MessageError.validateTypeError(result));
                else
                    payPrize();
            }catch (Exception e){

            }
        }
    }

}
