/*
 * Drives a screen that lists one user's recharge sales for a chosen day and shows two summary
 * cards: the last recharge and the sales totals. The date icon opens a picker limited to the past
 * week. The search icon checks the date text and starts a background query, and two buttons start
 * their own queries. Each query runs as an AsyncTask that joins values from the stored user JSON
 * with separators, sends the request through Connection, and passes the reply to a procesar method
 * that parses the fields and fills the fragment's views. Both summary queries share one card and
 * relabel its rows.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.DetailSaleRefillAdapter;
import co.bralevo.caribbean.fragments.DetailSaleRefillFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.DetailSale;
import co.bralevo.caribbean.objects.Loteria;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DetailSaleRefillHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Tag given to the picker dialog; onDateSet compares the dialog's tag with it to decide which
     * field to fill.
     */
    private static final String DATE_INIT = "DatePicker";

    /**
     * Parsed from Utilities.getDataUserPreferences; supplies CODIGO_USUARIO and ID_SESSION to
     * every request and is reloaded before each detail search.
     */
    private JSONObject jsDataUser;
    /**
     * sbDate is the date text captured by validateDates and read later by the background search;
     * sbTitleDate and sbTotal are reset and rebuilt on each parsed detail reply.
     */
    private String sbDate, sbTitleDate, sbTotal;
    private AlertDialog alert;
    private List<DetailSale> lsDetailsSales;
    private DetailSaleRefillAdapter objAdapter;
    private DetailSaleRefillFragment objFragment;
    private Activity activity;
    /**
     * Parsed from the JSON_USER default preference; only its FICHO value is used, by the
     * last-recharge and totals requests.
     */
    private JSONObject objDataUser;


    /**
     * Today's date goes into the date field before the preferences are parsed, so a parse failure
     * still leaves the field filled. If JSON_USER is absent, the empty default makes JSONObject
     * throw, an alert shows, and both JSON fields stay null. The static in Constants is set to 0
     * here, and every other reader of it sees that value.
     */
    public DetailSaleRefillHandler(DetailSaleRefillFragment fragment) {
        super();
        try {
            objFragment = fragment;
            activity = fragment.getActivity();
            Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
            lsDetailsSales = new ArrayList<>();
            fragment.etDateDetail.setText(getDateNow());
            String sbDataUser = PreferenceManager.getDefaultSharedPreferences(fragment.context).getString("JSON_USER", "");
            objDataUser = new JSONObject(sbDataUser);
            String usuario = Utilities.getDataUserPreferences(fragment.context);
            jsDataUser = new JSONObject(usuario);
        } catch (Exception e) {
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id; any other view that uses this listener is ignored.
        switch (view.getId()) {
            case R.id.ivDateDetail:
                show(DATE_INIT);
                break;
            case R.id.ivSearchDetail:
                validateDates();
                break;
            case R.id.btnTotalVentaRecargas:
                new TotalVentaRecargasAsyncTask().execute();
                break;
            case R.id.btnUltimaRecarga:
                new UltimaRecargaAsyncTask().execute();
                break;
            default:
                break;
        }
    }


    /**
     * Opens the picker on today's date and limits selection to the range from seven days back
     * through now; the tag is read back in onDateSet.
     */
    private void show(String tag) {
        Calendar now = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setMaxDate(now);
        // RESTAR 7 DIAS
        minDate.add(Calendar.DAY_OF_MONTH, -7);
        dpd.setMinDate(minDate);
        dpd.show(objFragment.fragment, tag);
    }

    /**
     * Formats Utilities.getFechaActual as year, month and day with the month and day zero-padded,
     * e.g. month 3 and day 5 print as 03-05 after the year.
     */
    private String getDateNow() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utilities.getFechaActual());
        calendar.add(Calendar.DAY_OF_YEAR, 0);
        System.out.println("calendar >>>" + calendar.getTime());
        Date date = calendar.getTime();
        String dateS = new SimpleDateFormat("yyy-MM-dd").format(date);
        System.out.println("Start Date " + dateS);
        return dateS;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String sbFecha = view.getTag();
        // The picker's month is zero-based, so index 2 becomes 3.
        monthOfYear = monthOfYear + 1;
        if (sbFecha.equals(DATE_INIT)) {
            // Unlike getDateNow, month and day are not zero-padded here, so month 3 and day 5 are
            // written as -3-5 after the year; the search sends this text unchanged.
            objFragment.etDateDetail.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
        }
    }

    /**
     * Re-reads the user JSON so the search uses the current session id. The search starts only
     * when the date text is non-empty; an empty field gets an inline error and no request.
     */
    private void validateDates() {
        boolean todoBien = true;
        try {
            sbDate = objFragment.etDateDetail.getText().toString();
            String usuario = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(usuario);

            if (Utilities.isEmpty(sbDate)) {
                objFragment.etDateDetail.setError(objFragment.getString(R.string.msj_campo_requerido));
                todoBien = false;
            }

            if (todoBien) {
                new SearchDetailSaleAsyncTask().execute();
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Parses a detail reply into DetailSale rows, sums the active ones and fills the list card.
     * The list and titles are cleared first so rows from an earlier search are not carried into
     * the new adapter.
     */
    private void procesarTotalVenta(String respuesta) throws AppException {
        try {
            lsDetailsSales.clear();
            sbTitleDate = "";
            sbTotal = "";
            MessageError err = new MessageError(respuesta);
            if (err.esExitosa()) {
                // Drops the two leading characters before splitting; the rest holds records split
                // by SEPARADOR_REGISTRO, each with the fields date, hour, consecutive, value and
                // state.
                respuesta = respuesta.substring(2);
                Parser pRegistros = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                Log.e("TAGDETAILP", respuesta);
                double Total = 0;
                while (pRegistros.hasMoreTokens()) {
                    Parser pCampos = new Parser(pRegistros.nextString(), Constants.SEPARADOR_CAMPO);
                    DetailSale oDatos = new DetailSale();
                    List<Loteria> lsLoterias = new ArrayList<>();
                    oDatos.setDate(pCampos.nextString());
                    // Overwritten for each record, so the header shows the date of the last
                    // record.
                    sbTitleDate = oDatos.getDate();
                    oDatos.setHour(pCampos.nextString());
                    String Consecutive = pCampos.nextString();
                    // Masks the consecutive down to characters 2 to 5, e.g. 00123456 becomes
                    // **1234. A consecutive shorter than six characters throws
                    // StringIndexOutOfBoundsException, which is not an AppException and reaches
                    // the general catch in onPostExecute.
                    oDatos.setConsecutive("**" + Consecutive.substring(2, 6));
                    oDatos.setValue(pCampos.nextString());
                    oDatos.setState(pCampos.nextString());
                    oDatos.setLotteries(lsLoterias);
                    Log.e("TAGDETAILC", oDatos.getState());
                    // Only state A adds to the total, but rows in every state are still listed.
                    // With value 1000 in state A and 500 in another state the total is 1000.0. A
                    // non-numeric value throws NumberFormatException.
                    if (oDatos.getState().equals("A")) {
                        Total = Total + Double.parseDouble(oDatos.getValue());
                    }
                    lsDetailsSales.add(oDatos);
                }
                Log.e("TAGDETAILTO", "" + Total);
                // String.valueOf on a double adds a decimal part, e.g. 1000 becomes 1000.0.
                sbTotal = String.valueOf(Total);
                objFragment.cvInfo.setVisibility(View.VISIBLE);
                objFragment.tvDateSearch.setText(sbTitleDate);
                // A new adapter and layout manager are attached on each successful search.
                objAdapter = new DetailSaleRefillAdapter(objFragment.context, lsDetailsSales);
                objFragment.rvDetailSales.setAdapter(objAdapter);
                objFragment.rvDetailSales.setLayoutManager(new LinearLayoutManager(objFragment.context));
                objFragment.tvTotalVenta.setText(sbTotal);
            } else {
                Utilities.showAlertDialog(objFragment.context, err.sbDescripcion);
            }
        } catch (AppException pe) {
            Utilities.showAlertDialog(objFragment.context, pe.getMessage());
        }
    }

    /**
     * Fills the shared recharge card with the last recharge. After the two leading characters are
     * dropped, the fields are hour, an ignored second field, number and value. The value row is
     * made visible again because procesarTotalVentas hides it.
     */
    private void procesarUltimaRecarga(String response) throws AppException {
        String hour, number, value;
        MessageError mssError = new MessageError(response);

        if (mssError.esExitosa()) {

            response = response.substring(2);
            Parser pCampos = new Parser(response, Constants.SEPARADOR_CAMPO);
            hour = pCampos.nextString();
            pCampos.nextString();
            number = pCampos.nextString();
            value = pCampos.nextString();
            objFragment.cvRecharge.setVisibility(View.VISIBLE);
            objFragment.tvSearchRecharge.setText(activity.getString(R.string.lblUltimaRecarga));
            objFragment.tvHourTitle.setText(activity.getString(R.string.lblHora));
            objFragment.tvHour.setText(hour);
            objFragment.tvNumberTitle.setText(activity.getString(R.string.lblNumero));
            objFragment.tvNumber.setText(number);
            objFragment.tvValueTitle.setVisibility(View.VISIBLE);
            objFragment.tvValue.setVisibility(View.VISIBLE);
            objFragment.tvValueTitle.setText(activity.getString(R.string.lblValor));
            objFragment.tvValue.setText(value);

        } else {
            Utilities.showAlertDialog(objFragment.context, mssError.sbDescripcion);
        }
    }

    /**
     * Reuses the card from procesarUltimaRecarga, with available quota in the hour row and today's
     * sales in the number row; the first field is skipped and the value row is hidden.
     */
    private void procesarTotalVentas(String response) throws AppException {
        String totalCupo, totalHoy;
        MessageError mssError = new MessageError(response);
        if (mssError.esExitosa()) {
            response = response.substring(2);
            Parser pCampos = new Parser(response, Constants.SEPARADOR_CAMPO);
            pCampos.nextString();
            totalCupo = pCampos.nextString();
            totalHoy = pCampos.nextString();
            objFragment.cvRecharge.setVisibility(View.VISIBLE);
            objFragment.tvSearchRecharge.setText(activity.getString(R.string.lblTitleTotalVenta));
            objFragment.tvHourTitle.setText(activity.getString(R.string.lblCupoDisponible));
            objFragment.tvHour.setText(totalCupo);
            objFragment.tvNumberTitle.setText(activity.getString(R.string.lblVentaHoy));
            objFragment.tvNumber.setText(totalHoy);
            objFragment.tvValueTitle.setVisibility(View.GONE);
            objFragment.tvValue.setVisibility(View.GONE);

        } else {
            Utilities.showAlertDialog(objFragment.context, mssError.sbDescripcion);
        }
    }

    /**
     * Runs the detail query: shows progress, sends the service code, user code, session id and
     * sbDate, then parses the reply on the UI thread.
     */
    private class SearchDetailSaleAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_detail_sale));
                }
            });
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Object doInBackground(String... params) {
            // Exceptions are returned rather than thrown, so onPostExecute passes them through
            // MessageError.validateTypeError like any other failure.
            try {
                Connection connection = new Connection(objFragment.context);
                String respuesta = Services.CONSULTAR_DETALLES_VENTAS_USUARIO + Constants.SEPARADOR_REGISTRO;
                respuesta += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                respuesta += sbDate;
                return connection.sendTransaction(respuesta);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object salida) {
            try {
                // Progress is dismissed first so it closes on every outcome, errors included.
                Utilities.dismiss();
                // A non-empty result means the reply or exception was classed as an error, and
                // only an alert is shown.
                String error = MessageError.validateTypeError(salida);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    String respuesta = salida.toString();
                    procesarTotalVenta(respuesta);
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }

    }

    /**
     * Last-recharge query. Besides the user code and session id it sends FICHO from objDataUser;
     * if the constructor failed, that field is null, and the resulting exception comes back as the
     * task's result.
     */
    private class UltimaRecargaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_recharge_last));
                }
            });
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);

                String respuesta = Services.CONSULTAR_ULTIMA_RECARGA + Constants.SEPARADOR_REGISTRO;
                respuesta += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                respuesta += objDataUser.getString("FICHO");
                return connection.sendTransaction(respuesta);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object salida) {
            try {
                Utilities.dismiss();

                String error = MessageError.validateTypeError(salida);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    String respuesta = salida.toString();
                    procesarUltimaRecarga(respuesta);
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Totals query; it builds the same request shape as the last-recharge query under a different
     * service code and shows the same progress text.
     */
    private class TotalVentaRecargasAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_recharge_last));
                }
            });
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                String respuesta = Services.CONSULTAR_TOTAL_VENTA_RECARGAS + Constants.SEPARADOR_REGISTRO;
                respuesta += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                respuesta += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                respuesta += objDataUser.getString("FICHO");
                return connection.sendTransaction(respuesta);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object salida) {
            try {
                Utilities.dismiss();
                String error = MessageError.validateTypeError(salida);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    String respuesta = salida.toString();
                    procesarTotalVentas(respuesta);
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }
}
