/*
 * Drives a results screen: it puts today's date in a label, reacts to three query buttons and a
 * calendar icon, and runs two background queries for a chosen date. Each query builds a request
 * from a service code, the user code and session id held in stored preferences, and the date typed
 * in tvFecha, then sends it through Connection. Back on the UI thread, the reply is checked with
 * MessageError and parsed into Loteria objects, which are shown in RecyclerViews. The shared
 * fields sbFecha, jsDataUser and objListaLoterias link the steps. When Constants.DISPLAY_MONITOR
 * is true, a successful chance query starts the lottery query for the same date, and each section
 * uses its own card.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.ResultadosChanceAdapter;
import co.bralevo.caribbean.adapters.ResultadosLoteriasAdapter;
import co.bralevo.caribbean.fragments.ResultadosFragment;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Loteria;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Serves both as click listener and as date-picker callback; showCalendar passes this instance to
 * the picker, so the chosen date arrives in onDateSet.
 */
public class ResultadosHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Tag given to the picker when shown; onDateSet compares against it before writing the date.
     */
    private static final String TAG_CALENDAR = "date_resultados";

    /**
     * Date read from tvFecha on the last query click; the chance task reads it again after
     * finishing, to start the chained lottery query with the same date.
     */
    private String sbFecha;

    /**
     * User data from preferences; both tasks read its CODIGO_USUARIO and ID_SESSION keys, so it
     * must be loaded before any query runs.
     */
    private JSONObject jsDataUser;

    private Activity activity;

    private Loteria objLoteria;

    /**
     * Rebuilt from scratch by each parse, and the new list is handed to a new adapter, so earlier
     * results are replaced rather than appended.
     */
    private ArrayList<Loteria> objListaLoterias;

    private ResultadosFragment objFragment;

    private AlertDialog alertDevices;


    /**
     * Needs the fragment attached, since the activity and the context come from it; an exception
     * from getDateNow propagates to the caller. The label set here is tvDateResultados, while
     * queries read tvFecha.
     */
    public ResultadosHandler(ResultadosFragment fragment) throws Exception {
        objFragment = fragment;
        activity = objFragment.getActivity();
        objFragment.tvDateResultados.setText(getDateNow());
        loadPreferences();
    }

    /**
     * On failure the error is shown in an alert and jsDataUser stays null, so a later query throws
     * inside doInBackground and that exception becomes the task's result.
     */
    private void loadPreferences(){
        try{
            String jsonInicio = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(jsonInicio);

        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Both chance buttons run the same chance query; btnConsultarResultados runs the lottery
        // query directly. With an empty date, only a snackbar is shown and no request is sent.
        switch (view.getId()){
            case R.id.btnConsultaChanceExpress:
                sbFecha = objFragment.tvFecha.getText().toString();
                if (!Utilities.isEmpty(sbFecha)){
                    new ConsultarResultadosChanceAsyncTask().execute(sbFecha);
                } else {
                    Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_campo_requerido), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnConsultaChanceExpressD2:
                System.out.println("D2");
                sbFecha = objFragment.tvFecha.getText().toString();
                if (!Utilities.isEmpty(sbFecha)){
                    new ConsultarResultadosChanceAsyncTask().execute(sbFecha);
                } else {
                    Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_campo_requerido), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnConsultarResultados:
                sbFecha = objFragment.tvFecha.getText().toString();
                if (!Utilities.isEmpty(sbFecha)){
                    new ConsultarResultadosVentaAsyncTask().execute(sbFecha);
                } else {
                    Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_campo_requerido), Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivDateResultos:
                showCalendar();
                break;
        }
    }

    private void showCalendar(){
        // The picker opens on the device's current date, while getDateNow takes the date from
        // Utilities.getFechaActual, so the two can differ.
        final Calendar cal = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.show(objFragment.fragment, TAG_CALENDAR);
    }

    /**
     * Formats the date from Utilities.getFechaActual; with "yyy" SimpleDateFormat prints the full
     * year, so March 5, 2024 gives "2024-03-05".
     */
    private String getDateNow() throws Exception{
        final Calendar calendar = Calendar.getInstance();
        Date fecha = Utilities.getFechaActual();
        calendar.setTime(fecha);
        calendar.add(Calendar.DAY_OF_YEAR, 0);
        System.out.println("calendar >>>" + calendar.getTime());
        final Date startFrom = calendar.getTime();
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyy-MM-dd");
        final String CurrDay = simpleFormat.format(startFrom);
        System.out.println("Start Date " + CurrDay);
        return CurrDay;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

        final String tag = datePickerDialog.getTag();
        // The picker's month is zero-based. For example, picking March 5, 2024 gives monthOfYear
        // 2, and the date is written as "2024-3-5" with no zero padding, unlike getDateNow's
        // "2024-03-05".
        final int monActual = (monthOfYear + 1);

        if (tag.equals(TAG_CALENDAR)){
            objFragment.tvFecha.setText(year + "-" + monActual + "-" +dayOfMonth );
        }
    }

    /**
     * TAREA ASINCRONA PARA CONSULTAR LOTERÍAS POR SORTEOS
     */
    private class ConsultarResultadosChanceAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clears the error and recommendation views of both sections, so no message from an
            // earlier query remains while this one runs.
            objFragment.tvErrorExpress.setVisibility(View.GONE);
            objFragment.tvRecomenExpress.setVisibility(View.GONE);
            objFragment.tvErrorLoterias.setVisibility(View.GONE);
            objFragment.tvRecomenLoterias.setVisibility(View.GONE);
            objFragment.cvInfoError.setVisibility(View.GONE);

            if (Constants.DISPLAY_MONITOR) {
                objFragment.cvInfoErrorLote.setVisibility(View.GONE);
            }

            // onPreExecute already runs on the UI thread, where runOnUiThread runs the runnable at
            // once.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_detail_sale));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {

            Object response;

            try{
                Connection conexion = new Connection(objFragment.context);

                // Request layout: service code, record separator, user code, field separator,
                // session id, field separator, date.
                StringBuilder sbSolicitud = new StringBuilder();

                sbSolicitud.append(Services.CONSULTA_RESULTADOS_CHANCE).append(Constants.SEPARADOR_REGISTRO);
                sbSolicitud.append(jsDataUser.getString("CODIGO_USUARIO")).append(Constants.SEPARADOR_CAMPO);
                sbSolicitud.append(jsDataUser.getString("ID_SESSION")).append(Constants.SEPARADOR_CAMPO);
                sbSolicitud.append(params[0]);

                response = conexion.sendTransaction(sbSolicitud.toString());

            }catch (Exception e){
                // The exception is returned instead of thrown, because it can only be shown to the
                // user from onPostExecute on the UI thread.
                response = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object resultado) {
            try{
                Utilities.dismiss();

                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvInfo.setVisibility(View.GONE);
                } else {
                    objFragment.cvInfo.setVisibility(View.GONE);
                }

                // A non-empty message means the result was not a usable reply; it is shown in the
                // express section, and no parsing or chaining happens.
                String mensaje = MessageError.validateTypeError(resultado);

                if (!Utilities.isEmpty(mensaje)){
                    objFragment.tvErrorExpress.setText(mensaje);
                    objFragment.tvErrorExpress.setVisibility(View.VISIBLE);
                    objFragment.cvInfoError.setVisibility(View.VISIBLE);
                } else {
                    procesarResultadosChance(resultado.toString());
                    // procesarResultadosChance catches its own exceptions, so in monitor mode the
                    // lottery query starts even when the chance parse failed.
                    if (Constants.DISPLAY_MONITOR) {
                        new ConsultarResultadosVentaAsyncTask().execute(sbFecha);
                    }
                }

            }catch (Exception e){
                // Covers exceptions thrown in this method itself, such as a failing view call.
                objFragment.tvErrorExpress.setText(Utilities.ParseError(e.getMessage()));
                objFragment.tvErrorExpress.setVisibility(View.VISIBLE) ;
                objFragment.cvInfoError.setVisibility(View.VISIBLE);
            }
        }
    }//END TASK

    /**
     * TAREA ASINCRONA PARA CONSULTAR LOTERÍAS POR SORTEOS DE VENTAS
     */
    private class ConsultarResultadosVentaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // In monitor mode the express views are left alone, so the results of the chance query
            // that chained this one stay visible; otherwise the single shared card is cleared too.
            objFragment.tvErrorLoterias.setVisibility(View.GONE);
            objFragment.tvRecomenLoterias.setVisibility(View.GONE);

            if (Constants.DISPLAY_MONITOR) {
                objFragment.cvInfoErrorLote.setVisibility(View.GONE);
            }

            if (!Constants.DISPLAY_MONITOR) {

                objFragment.tvErrorExpress.setVisibility(View.GONE);

                objFragment.cvInfoError.setVisibility(View.GONE);
                objFragment.tvRecomenExpress.setVisibility(View.GONE);
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_loterias));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {

            Object response;

            try{
                Connection conexion = new Connection(objFragment.context);


                StringBuilder sbSolicitud = new StringBuilder();

                sbSolicitud.append(Services.CONSULTA_RESULTADOS_LOTERIAS).append(Constants.SEPARADOR_REGISTRO);
                sbSolicitud.append(jsDataUser.getString("CODIGO_USUARIO")).append(Constants.SEPARADOR_CAMPO);
                sbSolicitud.append(jsDataUser.getString("ID_SESSION")).append(Constants.SEPARADOR_CAMPO);
                sbSolicitud.append(params[0]);


                response = conexion.sendTransaction(sbSolicitud.toString());

            }catch (Exception e){
                response = e;
            }

            return response;
        }

        @Override
        protected void onPostExecute(Object resultado) {
            try{
                Utilities.dismiss();

                // Hides the card that this query fills in the current mode before the new outcome
                // is shown.
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvInfoLoteria.setVisibility(View.GONE);
                } else {
                    objFragment.cvInfo.setVisibility(View.GONE);
                }

                String mensaje = MessageError.validateTypeError(resultado);

                if (!Utilities.isEmpty(mensaje)){

                    objFragment.tvErrorLoterias.setText(mensaje);
                    objFragment.tvErrorLoterias.setVisibility(View.VISIBLE);
                    if (Constants.DISPLAY_MONITOR) {
                        objFragment.cvInfoErrorLote.setVisibility(View.VISIBLE);
                    } else {
                        objFragment.cvInfoError.setVisibility(View.VISIBLE);
                    }
                } else {
                    procesarResultados(resultado.toString());
                }

            }catch (Exception e){
                // Exceptions thrown while handling the reply are reported in the lottery section.
                objFragment.tvErrorLoterias.setText(Utilities.ParseError(e.getMessage()));
                objFragment.tvErrorLoterias.setVisibility(View.VISIBLE);
                objFragment.cvInfoErrorLote.setVisibility(View.VISIBLE);

                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvInfoErrorLote.setVisibility(View.VISIBLE);
                } else {
                    objFragment.cvInfoError.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * ACCION QUE SE REALIZARÁ SI LA TAREA ASINCRONA ES EXITOSA
     * @param resultado RESPUESTA
     */
    private void procesarResultados(String resultado){
        try{

            MessageError msgError =new MessageError(resultado);

            if (msgError.esExitosa()){
                Parser parser = new Parser(resultado, Constants.SEPARADOR_REGISTRO);
                objListaLoterias = new ArrayList<>();

                // The first record is skipped; each following record supplies a name field and
                // then a results field.
                parser.nextString();

                // Example: a reply of header, record separator, "X", field separator, "1234"
                // yields one Loteria named "X" with result "1234".
                while (parser.hasMoreTokens()){

                    objLoteria = new Loteria();

                    Parser p1 = new Parser(parser.nextString(), Constants.SEPARADOR_CAMPO);

                    String nombre = p1.nextString();
                    String resultados = p1.nextString();

                    objLoteria.setNombre(nombre);
                    objLoteria.setResultado(resultados);

                    objListaLoterias.add(objLoteria);
                }

                showPopupResultadosLoterias();

            } else {
                objFragment.tvErrorLoterias.setText(Utilities.SplitErrorStart(msgError.sbDescripcion));
                objFragment.tvErrorLoterias.setVisibility(View.VISIBLE);

                objFragment.tvRecomenLoterias.setText(Utilities.SplitErrorEnd(msgError.sbDescripcion));
                objFragment.tvRecomenLoterias.setVisibility(View.VISIBLE);;
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvInfoErrorLote.setVisibility(View.VISIBLE);
                } else {
                    objFragment.cvInfoError.setVisibility(View.VISIBLE);
                }

            }
        }catch (Exception e){
            objFragment.tvErrorLoterias.setText(Utilities.SplitErrorStart(e.getMessage()));
            objFragment.tvErrorLoterias.setVisibility(View.VISIBLE);

            objFragment.tvRecomenLoterias.setText(Utilities.SplitErrorEnd(e.getMessage()));
            objFragment.tvRecomenLoterias.setVisibility(View.VISIBLE);;
            if (Constants.DISPLAY_MONITOR) {
                objFragment.cvInfoErrorLote.setVisibility(View.VISIBLE);
            } else {
                objFragment.cvInfoError.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Parses the chance reply into Loteria items and shows them; on a failed reply it fills the
     * express error and recommendation views, and on an exception the express error view.
     */
    private void procesarResultadosChance(String resultado){
        try{

            MessageError msgError =new MessageError(resultado);
            Log.e("Resultados Chance",resultado);
            if (msgError.esExitosa()){
                // Drops the first two characters of the reply before splitting; unlike
                // procesarResultados, no record is skipped. A reply shorter than two characters
                // throws, and the catch below reports it.
                String chance = resultado.substring(2);

                Parser parser = new Parser(chance, Constants.SEPARADOR_REGISTRO);
                objListaLoterias = new ArrayList<>();




                while (parser.hasMoreTokens()){

                    objLoteria = new Loteria();

                    Parser p1 = new Parser(parser.nextString(), Constants.SEPARADOR_CAMPO);

                    // Each record has five fields in order: draw code, name, closing time, results
                    // and a flag.
                    String codsorteo = p1.nextString();
                    String nombre = p1.nextString();
                    String hora = p1.nextString();
                    String resultados = p1.nextString();
                    String cd = p1.nextString();
                    // When the flag is "S", the first two characters of the result are removed;
                    // for example, "AB1234" becomes "1234".
                    if (cd.equals("S")){

                        resultados = resultados.substring(2);
                    }

                    objLoteria.setNombre(nombre);
                    objLoteria.setResultado(resultados);
                    objLoteria.setHoraCierre(hora);
                    objLoteria.setCodigo(codsorteo);
                    objListaLoterias.add(objLoteria);

                }
                showPopupResultadosChance();
            } else {

                objFragment.tvErrorExpress.setText(Utilities.SplitErrorStart(msgError.sbDescripcion));
                objFragment.tvRecomenExpress.setText(Utilities.SplitErrorEnd(msgError.sbDescripcion));
                objFragment.tvErrorExpress.setVisibility(View.VISIBLE);

                objFragment.cvInfoError.setVisibility(View.VISIBLE);
                objFragment.tvRecomenExpress.setVisibility(View.VISIBLE);

            }
        }catch (Exception e){
            objFragment.tvErrorExpress.setText(Utilities.ParseError(e.getMessage()));
            objFragment.tvErrorExpress.setVisibility(View.VISIBLE);
            objFragment.cvInfoError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the lottery list: in monitor mode in its own card, otherwise in the shared card, which
     * gets the lottery title and has the draw-time column hidden.
     */
    private void showPopupResultadosLoterias() {

        ResultadosLoteriasAdapter  mAdapter = new ResultadosLoteriasAdapter(activity, objListaLoterias);
        objFragment.rvResultsLotteries.setAdapter(mAdapter);
        objFragment.rvResultsLotteries.setLayoutManager(new LinearLayoutManager(activity));

        if (Constants.DISPLAY_MONITOR) {
            objFragment.cvInfoLoteria.setVisibility(View.VISIBLE);
        } else {
            objFragment.tvDateSearch.setText("RESULTADOS LOTERÍAS");
            objFragment.tvHoraSorteo.setVisibility(View.GONE);
            objFragment.cvInfo.setVisibility(View.VISIBLE);

        }
    }
    /**
     * In monitor mode, chance results use their own RecyclerView, so the lottery list that follows
     * does not replace them; otherwise both queries share rvResultsLotteries.
     */
    private void showPopupResultadosChance(){

        ResultadosChanceAdapter chanceAdapter = new ResultadosChanceAdapter(activity,objListaLoterias);

        if (Constants.DISPLAY_MONITOR) {
            objFragment.rvResultsLotteriesRippiao.setAdapter(chanceAdapter);
            objFragment.rvResultsLotteriesRippiao.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            objFragment.tvDateSearch.setText("RESULTADOS EXPRESS");
            objFragment.rvResultsLotteries.setAdapter(chanceAdapter);
            objFragment.rvResultsLotteries.setLayoutManager(new LinearLayoutManager(activity));
        }

        // Shown in both modes, which undoes the hiding done by showPopupResultadosLoterias in the
        // shared card.
        objFragment.tvHoraSorteo.setVisibility(View.VISIBLE);
        objFragment.cvInfo.setVisibility(View.VISIBLE);
    }
}
