/*
 * Shows the latest Recarga entries in a one-column RecyclerView and lets the seller cancel one of
 * them. The constructor wires the list, adapter and item listener, then starts
 * UltimasRecargasAsyncTask, whose response is parsed into lstRecargas, the same list the adapter
 * displays. Tapping a row stores its number, transaction id and position in fields and opens a
 * confirmation dialog; that dialog's negative button starts AnularRecargasAsyncTask, which sends
 * the stored values. A successful cancellation closes the dialog, removes the row and reloads the
 * list from the server, while errors from either task are shown in alert dialogs instead of being
 * thrown.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.RecargasAdapter;
import co.bralevo.caribbean.fragments.AnulacionRecargasFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Recarga;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnulacionRecargasHandler implements RecargasAdapter.OnItemClickListener,View.OnClickListener {

    /**
     * User data parsed from preferences in init; both tasks read CODIGO_USUARIO and ID_SESSION
     * from it on their background threads, and the load task also reads ID_PUNTO_VENTA.
     */
    private JSONObject jsDataUser;

    /**
     * Number, description and transaction id of the row chosen in onItemClick.
     * AnularRecargasAsyncTask reads these fields rather than taking parameters, so they always
     * reflect the most recent tap.
     */
    private String nuNumeroRecarga;

    private String sbDescripcion;

    /**
     * Confirmation dialog from the latest onItemClick; procesarAnulacionRecarga cancels it only
     * when the cancellation succeeds.
     */
    private AlertDialog alert;

    private Activity activity;

    private AnulacionRecargasFragment fragment;

    private String idTransaccion;

    /**
     * Shared with objAdapter by reference, so clearing or filling it and then calling
     * notifyDataSetChanged updates the screen.
     */
    private List<Recarga> lstRecargas;

    private RecargasAdapter objAdapter;

    private String sbIdCurrentTransaction;

    /**
     * Adapter position of the tapped row, kept as text and parsed back with Integer.parseInt when
     * the row is removed.
     */
    private String sbIdCurrentPosition;

    /**
     * Fixed id given to the dialog's negative button so that onClick can tell it apart from other
     * views.
     */
    private final int BUTTON_ID_ANULAR = 521340932;

    public AnulacionRecargasHandler(AnulacionRecargasFragment fragment) {
        this.fragment = fragment;
        // fragment.getActivity() is captured once, so the handler should be built while the
        // fragment is attached; the progress messages run on this activity.
        this.activity = fragment.getActivity();
        init();
    }

    private void init() {
        // Any failure here, such as unparsable user data, is shown in an alert, and the initial
        // load is then never started.
        try {
            String sbDataUser = Utilities.getDataUserPreferences(fragment.context);
            jsDataUser = new JSONObject(sbDataUser);

            fragment.gridLayoutManager = new GridLayoutManager(fragment.context,1, GridLayoutManager.VERTICAL, false);
            fragment.rvRecargas.setLayoutManager(fragment.gridLayoutManager);

            lstRecargas = new ArrayList<>();
            objAdapter = new RecargasAdapter(fragment.context,lstRecargas);
            fragment.rvRecargas.setAdapter(objAdapter);
            objAdapter.setOnItemClickListener(this);

            // Starts the first load; its result reaches procesarUltimasRecargas through
            // onPostExecute on the UI thread.
            new UltimasRecargasAsyncTask().execute();
        } catch (Exception e){
            Utilities.showAlertDialog(fragment.context,e.getMessage());
        }
    }

    @Override
    public void onItemClick(RecargasAdapter.ViewHolder holder, int position) {
        // The row's transaction id and position are saved before the dialog is built; the position
        // is what procesarAnulacionRecarga later removes from the adapter.
        sbIdCurrentTransaction = holder.getIdTransaccion().toString();
        sbIdCurrentPosition = String.valueOf(position);
        AlertDialog.Builder builder;
        // Constants.DISPLAY_MONITOR selects the custom dialog theme.
        if (Constants.DISPLAY_MONITOR){
            builder = new AlertDialog.Builder(fragment.context, R.style.CustomDialogTheme);
        } else {
            builder = new AlertDialog.Builder(fragment.context);
        }
        LayoutInflater inflater = fragment.getLayoutInflater(null);
        View vwPopView = inflater.inflate(R.layout.popup_anular_recarga, null);
        TextView tvNumeroRecargaAnular = (TextView) vwPopView.findViewById(R.id.tvNumeroRecargaAnular);
        TextView tvValorRecagarAnular = (TextView) vwPopView.findViewById(R.id.tvValorRecagarAnular);
        tvNumeroRecargaAnular.setText(holder.tvNumero.getText().toString());
        tvValorRecagarAnular.setText("RD$" + holder.tvValor.getText().toString());
        // These three values become the NUMERO, SBDESCRIPCION and IDTRAN fields of the cancel
        // request.
        nuNumeroRecarga = holder.tvNumero.getText().toString();
        sbDescripcion = "Anulacion por vendedor";
        idTransaccion = (String) holder.getIdTransaccion();

        // The negative button carries the btn_anular label and the positive button carries
        // btn_cancelar. The positive button's empty listener means it only closes the dialog.
        builder.setView(vwPopView)
                .setTitle(fragment.getString(R.string.app_name))
                .setNegativeButton(fragment.getString(R.string.btn_anular), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(fragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alert = builder.create();
        alert.show();
        // give the negative button a known id so onClick can recognize it
        Button newButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        newButton.setId(BUTTON_ID_ANULAR);
        // Replacing the button's listener after show() removes the dialog's own dismiss-on-click,
        // so the dialog stays open while the request runs and closes only on success.
        newButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the negative dialog button starts the cancel request; clicks on any other view are
        // ignored.
        if (view.getId() == BUTTON_ID_ANULAR) {
            new AnularRecargasAsyncTask().execute();
        }
    }

    /**
     * Rebuilds lstRecargas from the response. The list is cleared first, even when the response is
     * not successful, so a failed load leaves an empty list and shows the empty view.
     */
    private void procesarUltimasRecargas(String sbResponse) throws AppException {
        try {
            MessageError messageError = new MessageError(sbResponse);
            lstRecargas.clear();
            if (messageError.esExitosa()) {
                // Drops the first two characters of the response, then splits the rest into
                // records by SEPARADOR_REGISTRO and each record into fields by SEPARADOR_CAMPO.
                // The fields are read in order as number, value, operator and transaction id.
                sbResponse = sbResponse.substring(2);
                Parser objRows = new Parser(sbResponse, Constants.SEPARADOR_REGISTRO);
                int nuCont = 0;
                while (objRows.hasMoreTokens()) {
                    Parser objCols = new Parser(objRows.nextString(), Constants.SEPARADOR_CAMPO);
                    Recarga recarga = new Recarga();
                    recarga.setNumero(objCols.nextString());
                    recarga.setValor(objCols.nextString());
                    recarga.setSbOperador(objCols.nextString());
                    recarga.setIdTrasnaccion(objCols.nextString());
                    // Because the list was just cleared, nuCont always equals the current size, so
                    // each insert appends and the rows keep the server's order.
                    lstRecargas.add(nuCont,recarga);
                    nuCont++;
                }
            }

            // llEmpty is shown only when no record was parsed.
            if (lstRecargas.isEmpty()){
                fragment.llEmpty.setVisibility(View.VISIBLE);
            } else {
                fragment.llEmpty.setVisibility(View.GONE);
            }

            objAdapter.notifyDataSetChanged();
        } catch (Exception e){
            Utilities.showAlertDialog(fragment.context,e.getMessage());
        }
    }

    /**
     * On success, closes the dialog, drops the row at the stored position, confirms, then reloads
     * the full list, whose result replaces the local removal. On failure, shows the server's
     * description and leaves the dialog open for another try.
     */
    private void procesarAnulacionRecarga(String response) throws AppException {
        try{
            MessageError messageError = new MessageError(response);
            if (messageError.esExitosa()) {
                if (alert!=null) {
                    alert.cancel();
                }
                objAdapter.remove(Integer.parseInt(sbIdCurrentPosition));
                Utilities.showAlertDialog(fragment.context, fragment.getString(R.string.msj_anulacion_exitosa));
                new UltimasRecargasAsyncTask().execute();
            } else {
                Utilities.showAlertDialog(fragment.context, messageError.sbDescripcion);
            }
        } catch (Exception e){
            Utilities.showAlertDialog(fragment.context,e.getMessage());
        }
    }

    private class UltimasRecargasAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress message while the request runs; onPostExecute calls
            // Utilities.dismiss before handling the result.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity,activity.getString(R.string.load_latest_reload));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(fragment.context);
                // The request is the transaction code and SEPARADOR_REGISTRO, then user, session,
                // company (fixed "-1") and point of sale, each followed by SEPARADOR_CAMPO. It
                // ends with the type "A", which has no trailing separator.
                String mensaje = "";
                /*COD_TRANSACCION*/
                mensaje += Services.CONSULTA_ULTIMAS_RECARGAS + Constants.SEPARADOR_REGISTRO;
                /*CODIGO_USUARIO*/
                mensaje += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                /*ID_SESSION*/
                mensaje += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                /*ID_EMPRESA*/
                mensaje += "-1" + Constants.SEPARADOR_CAMPO;
                /*ID_PUNTO_VENTA*/
                mensaje += jsDataUser.getString("ID_PUNTO_VENTA") + Constants.SEPARADOR_CAMPO;
                /*SBSTYPE*/
                mensaje += "A";
                return objConnection.sendTransaction(mensaje);
            } catch (Exception e) {
                // Returning the exception instead of throwing lets onPostExecute report it on the
                // UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                Utilities.dismiss();
                // validateTypeError turns the result into an error text. A non-empty text stops
                // processing; otherwise the response string is parsed.
                String msj = MessageError.validateTypeError(o);

                if (!Utilities.isEmpty(msj)) {
                    Utilities.showAlertDialog(fragment.context, msj);
                    return;
                }
                procesarUltimasRecargas(o.toString());
            } catch (Exception e) {
                Utilities.showAlertDialog(fragment.context, e.getMessage());
            }
        }
    }

    private class AnularRecargasAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity,activity.getString(R.string.load_nullify_latest_reload));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(fragment.context);
                // Same layout as the load request: the code and record separator come first, then
                // user, session, number, description and transaction id. The last field has no
                // trailing field separator.
                String mensaje = "";
                /*COD_TRANSACCION*/
                mensaje += Services.ANULAR_RECARGA + Constants.SEPARADOR_REGISTRO;
                /*CODIGO_USUARIO*/
                mensaje += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                /*ID_SESSION*/
                mensaje += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                /*NUMERO*/
                mensaje += nuNumeroRecarga + Constants.SEPARADOR_CAMPO;
                /*SBDESCRIPCION*/
                mensaje += sbDescripcion + Constants.SEPARADOR_CAMPO;
                /*IDTRAN*/
                mensaje += idTransaccion;
                return objConnection.sendTransaction(mensaje);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                Utilities.dismiss();
                String msj = MessageError.validateTypeError(o);

                if (!Utilities.isEmpty(msj)) {
                    Utilities.showAlertDialog(fragment.context, msj);
                    return;
                }
                // Reached only when validateTypeError returned no message.
                procesarAnulacionRecarga(o.toString());
            } catch (Exception e) {
                Utilities.showAlertDialog(fragment.context, e.getMessage());
            }
        }
    }

}
