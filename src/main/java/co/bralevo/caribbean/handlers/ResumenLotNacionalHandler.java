/*
 * Drives a lottery sales summary screen for a fragment. It reacts to the filter radio buttons, the
 * date fields, the consult button and a spinner, and talks to the server through two AsyncTasks.
 * One task fetches the active draws for a date range and fills both draw spinners; the other
 * fetches a sales summary and fills one of two tables, one by sales count and one by date range.
 * Both tasks build a request string from the user record kept in preferences, run the call off the
 * UI thread, and hand the reply back on the UI thread to a parser method that rebuilds lstSorteos
 * or lstTable. The constructor starts a draw fetch, and the first successful draw reply starts a
 * summary for the first draw. The radio button that is checked when a reply arrives decides how
 * its records are read and which table is shown.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.TableRow;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.adapters.LotNacionalCantidadRegistrosAdapter;
import co.bralevo.caribbean.adapters.LotNacionalRangoFechasAdapter;
import co.bralevo.caribbean.fragments.ResumenLotNacionalFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.TableLotNacional;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * One instance is the listener for the radio group, the clickable date controls, the date picker
 * and a spinner, so each callback switches on the view id or on the dialog tag.
 */
public class ResumenLotNacionalHandler implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener,AdapterView.OnItemSelectedListener  {

    /**
     * Tags passed to the date picker's show call; onDateSet reads the tag back to know which field
     * the picked date belongs to.
     */
    private static final String DATE_INIT_FINAL = "DatePickerFinal";
    private static final String DATE_INIT_INICIAL = "DatePickerInicial";
    /**
     * Return codes of compararFechas: 1 when the first date is later, -1 when it is earlier, 0
     * when they are equal.
     */
    public static final int FECHA_MAYOR = 1;
    public static final int FECHA_MENOR = -1;
    public static final int FECHA_IGUAL = 0;
    public static final int INT_NULL_QT = -1;
    /**
     * !--------------------------------------------------------------------------!
     * ! ---------------------------------- ATTRIBUTES -------------------------- !
     * !--------------------------------------------------------------------------!
     */
    private JSONObject jsDataUser;
    /**
     * Used in the tasks' onPreExecute to post the progress dialog and read its message string.
     */
    private Activity activity;
    /**
     * Both table adapters are recreated by maquetacionTabla on every summary reply.
     */
    private LotNacionalRangoFechasAdapter objAdapterTablaFechas;
    private LotNacionalCantidadRegistrosAdapter objAdapterTablaRegistros;
    /**
     * Rows of the last summary reply. The list is cleared and refilled on each reply and handed to
     * the new table adapter, so the same list object is reused.
     */
    private ArrayList<TableLotNacional> lstTable;
    /**
     * Draw names from the last draw reply; the same list backs the adapters of both draw spinners.
     */
    private ArrayList<String> lstSorteos;
    private ResumenLotNacionalHandler objHandler;
    /**
     * Static, so it is shared by every instance and by obtenerWidthPopUp. It holds the width used
     * by the last table sizing and stays 0 until a table has been sized.
     */
    private static int nuPixelesPantalla;
    /**
     * True until the first successful draw reply, which uses it to launch one automatic summary by
     * sales count.
     */
    private boolean blPrimeraVez = true;

    /**
     * !--------------------------------------------------------------------------!
     * ! ---------------------------------- CONTROL ----------------------------- !
     * !--------------------------------------------------------------------------!
     */
    private ResumenLotNacionalFragment objFragment;


    /**
     * !--------------------------------------------------------------------------!
     * ! ----------------------------------- PUBLIC ----------------------------- !
     * !--------------------------------------------------------------------------!
     */
    public ResumenLotNacionalHandler(ResumenLotNacionalFragment objFragment) {
        // The user record comes from preferences as JSON text; the tasks later read its
        // CODIGO_USUARIO, ID_SESSION and ID_PUNTO_VENTA fields. Any failure here, such as text
        // that is not JSON, ends in an alert rather than an exception to the fragment.
        try {
            this.objFragment = objFragment;
            activity = objFragment.getActivity();
            lstTable = new ArrayList<>();
            lstSorteos = new ArrayList<>();
            String sbLogin =  Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbLogin);
            objHandler = this;

            //Obtenemos los sorteos activos de la fecha solicitada
            new sorteosActivosLotNacionalAsyntask().execute(getDateNow(),getDateNow(),"1");
            init();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Puts today into both date fields and selects the sales-count filter. On a split display each
     * panel gets half the screen width; for example, 1920 pixels gives 960 to the form and 960 to
     * the tables. Failures are wrapped by AppException.getException and rethrown.
     */
    public void init() throws Exception {
        try {
            objFragment.etFechaInicial.setText(getDateNow());
            objFragment.etFechaFinal.setText(getDateNow());
            //Por defecto el filtro activo será el de cantidad de ventas
            objFragment.rbCantidadVentas.setChecked(true);
            if(Constants.DISPLAY_MONITOR){
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) MainActivity.context.getSystemService( Context.WINDOW_SERVICE );
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                objFragment.rlVistaFormulario.getLayoutParams().width = (displayMetrics.widthPixels/2);
                objFragment.rlVistaTablas.getLayoutParams().width = (displayMetrics.widthPixels/2);
            }

            System.out.println("FechaIncial ===>"+objFragment.etFechaInicial.getText().toString());
            System.out.println("FechaFinal ===>"+objFragment.etFechaFinal.getText().toString());

        } catch (Exception e) {
            throw AppException.getException(e);
        }
    }

    /**
     * Returns today, taken from Utilities.getFechaActual, as year-month-day text with a two-digit
     * month and day. With SimpleDateFormat a three-letter year pattern still prints the full year.
     * show and setDate later split this text on '-' and parse it.
     */
    private String getDateNow() throws Exception {
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.setTime(Utilities.getFechaActual());
        newCalendar.add(Calendar.DAY_OF_YEAR, 0);
        System.out.println("calendar >>>" + newCalendar.getTime());
        Date dateCalendar = newCalendar.getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");
        String strDate = dateFormat.format(dateCalendar);
        System.out.println("Start Date " + strDate);
        return strDate;
    }

    /**
     * !--------------------------------------------------------------------------!
     * ! ---------------------------------- LISTENERS --------------------------- !
     * !--------------------------------------------------------------------------!
     */

    //RESPODE DE LOS CLICKS HECHOS PARA OS DOS TIPOS DE FILTRO (CANTIDAD DE VENTAS Y RANGO DE FECHAS)
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch hides both tables, reloads the draw spinners for today in the chosen mode (1
        // for sales count, 2 for date range) and swaps the visible form section. A failure in
        // getDateNow is only logged.
        switch (checkedId) {
            case R.id.rbCantidadVentas:
                //Si entro aca es cantidad de ventas
                esconderTablas();
                try {
                    //Volvemos a cargar el combo de los sorteos
                    new sorteosActivosLotNacionalAsyntask().execute(getDateNow(), getDateNow(), "1");
                    objFragment.rlRangoDeFechas.setVisibility(View.GONE);
                    objFragment.rlCantidadRegistros.setVisibility(View.VISIBLE);
                    System.out.println("ENTRO EN CANTIDAD DE VENTAS");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.rbRangoDeFechas:
                //Si entro aca es rango de fechas
                esconderTablas();
                try {
                    //Volvemos a cargar el combo de los sorteos
                    new sorteosActivosLotNacionalAsyntask().execute(getDateNow(),getDateNow(),"2");
                    objFragment.rlCantidadRegistros.setVisibility(View.GONE);
                    objFragment.rlRangoDeFechas.setVisibility(View.VISIBLE);
                    System.out.println("ENTRO A RANGO DE FECHAS");

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The start-date and end-date controls open the picker with the matching tag; btnConsultar
        // validates the form and starts the summary request.
        switch (v.getId()){
            case R.id.etFechaInicial:
            case R.id.ivDateDetail:
                //Cuando seleccionamos la fecha inicial escondemos las tablas
                //Para que no se demore mientras se refresca un nuevo resultado
                try {
                    esconderTablas();
                    show(DATE_INIT_INICIAL);
                    // Once a start-date picker has been opened, this handler is registered on the
                    // end-date field and icon, so end-date clicks reach the case below from then
                    // on.
                    objFragment.etFechaFinal.setOnClickListener(this);
                    objFragment.ivDateDetailFinal.setOnClickListener(this);
                }catch (AppException e){
                    e.printStackTrace();
                }
                break;
            case R.id.ivDateDetailFinal:
            case R.id.etFechaFinal:
                try {
                    esconderTablas();
                    show(DATE_INIT_FINAL);
                }catch (AppException e){
                    e.printStackTrace();
                }
                break;
            case R.id.btnConsultar:
                //Escondemos las tablas para que no se vean los resultados del resultado anterior
                esconderTablas();
                validarInformacion();
                break;
        }
    }

    /**
     * Hides both result tables; maquetacionTabla shows the one that matches the filter when a
     * summary arrives.
     */
    private void esconderTablas(){
        objFragment.rlTablaPorRegistros.setVisibility(View.GONE);
        objFragment.cvTablaPorFechas.setVisibility(View.GONE);
    }

    /**
     * Sets nuValue to 1 only when the mode's required inputs are present, otherwise marks the
     * missing field with an error, and only then starts the summary task. The task gets the range
     * flag as text, the quantity spinner item and the selected draw.
     */
    private void validarInformacion(){
        //Validamos el tipo de consulta
        int nuValue = 0;
        if(objFragment.rbRangoDeFechas.isChecked()){
            // In range mode both date texts must be non-empty. An empty draw selection then forces
            // nuValue back to 0, whatever the dates are.
            nuValue = (objFragment.etFechaInicial.getText().toString().isEmpty() || objFragment.etFechaFinal.getText().toString().isEmpty()) ? 0 : 1;
            //Comprobar la longitud del no de sorteos
            if(objFragment.spNoSorteoFecha.getSelectedItem() == null || objFragment.spNoSorteoFecha.getSelectedItem().toString().isEmpty()){
                nuValue = 0;
                objFragment.etNoSorteosFechas.setError(objFragment.getString(R.string.msj_campo_requerido));
            }
            if(nuValue != 0){
                new resumenLoteriaNacionalAsyntask().execute(String.valueOf(objFragment.rbRangoDeFechas.isChecked()),
                        String.valueOf(objFragment.spCantRegistros.getSelectedItem()),String.valueOf(objFragment.spNoSorteoFecha.getSelectedItem()));
            }
        }else{
            //Comprobamos que se halla seleccionado algun sorteo
            String sbSorteoSeleccionado = objFragment.spNoSorteoRegistros.getSelectedItem() == null ? "" : objFragment.spNoSorteoRegistros.getSelectedItem().toString();
            System.out.println("objFragment.etNoSorteoRegistros.getText().toString()");
            System.out.println(sbSorteoSeleccionado);
            // A null spinner item was turned into an empty string above, so this single test
            // covers both no selection and a blank item.
            nuValue = sbSorteoSeleccionado.isEmpty() ? 0 : 1;
            if(nuValue == 0){
                objFragment.etNoSorteoRegistros.setError(objFragment.getString(R.string.msj_campo_requerido));
            }
            if(nuValue != 0){
                new resumenLoteriaNacionalAsyntask().execute(String.valueOf(objFragment.rbRangoDeFechas.isChecked()),
                        String.valueOf(objFragment.spCantRegistros.getSelectedItem()),String.valueOf(objFragment.spNoSorteoRegistros.getSelectedItem()));
            }
        }
    }


    /**
     * Any selection reloads the draw list for the dates now in the two fields, always in mode 2
     * (date range).
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Obtenemos los sorteos activos de la fecha solicitada
        new sorteosActivosLotNacionalAsyntask().execute(objFragment.etFechaInicial.getText().toString(),
                objFragment.etFechaFinal.getText().toString(),"2");
    }

    /**
     * Nothing is done when the selection is cleared; the draw list stays as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * !--------------------------------------------------------------------------!
     * ! ---------------------------------- ASYNCKTASK -------------------------- !
     * !--------------------------------------------------------------------------!
     */

    private class sorteosActivosLotNacionalAsyntask extends AsyncTask<String, Void, Object> {

        /**
         * Shows the draw-loading progress message before the background call; Utilities.dismiss in
         * onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.msj_sorteos_activos_lot_nacional));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            // The request is the service code and a record separator, then the user code, session
            // id, start date, end date and mode, each followed by a field separator. Exceptions
            // are returned as the result rather than thrown, so onPostExecute can pass them
            // through MessageError.validateTypeError on the UI thread.
            try {
                //Se conecta con el objeto de conexion
                Connection mConexion = new Connection(objFragment.context);

                //Estructuramos la llamada al servidor
                String sbLlamada = Services.SORTEOS_ACTIVOS_LOT_NACIONAL + Constants.SEPARADOR_REGISTRO;
                sbLlamada += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbLlamada += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                sbLlamada += params[0] + Constants.SEPARADOR_CAMPO;
                sbLlamada += params[1] + Constants.SEPARADOR_CAMPO;
                sbLlamada += params[2] + Constants.SEPARADOR_CAMPO;

                //Se va enviar el estado solo cuando se seleccione la busqueda por rango de fechas
                sbLlamada += (objFragment.rbRangoDeFechas.isChecked()) ? (objFragment.spEstado.getSelectedItem().equals("Todos") ? "-1"
                        : objFragment.spEstado.getSelectedItem()) : "";

                return mConexion.sendTransaction(sbLlamada);

            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // Closes the progress dialog opened in onPreExecute before any alert or spinner
                // update.
                Utilities.dismiss();
                // A non-empty message from validateTypeError marks the result as an error and is
                // shown as an alert; otherwise the reply text goes to obtenerSorteosActivos.
                String mensajeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(mensajeError)) {
                    //Aca salio un error
                    Utilities.showAlertDialog(objFragment.context, mensajeError);
                } else {
                    //LLena el spinner de sorteos
                    obtenerSorteosActivos(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private class resumenLoteriaNacionalAsyntask extends AsyncTask<String, Void, Object> {

        /**
         * Shows the summary progress message; onPostExecute closes it through Utilities.dismiss.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.msj_resumen_lot_nacional));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            // The request prefix is the service code and a record separator, then the user code,
            // session id and point of sale, each followed by a field separator. The rest depends
            // on params[0], which is the range flag as text.
            try {
                //Se conecta con el objeto de conexion
                Connection mConexion = new Connection(objFragment.context);

                //Estructuramos la llamada al servidor
                String sbLlamada = Services.RESUMEN_BOLETOS_LOT_NACIONAL + Constants.SEPARADOR_REGISTRO;
                sbLlamada += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                sbLlamada += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;

                sbLlamada += jsDataUser.getString("ID_PUNTO_VENTA") + Constants.SEPARADOR_CAMPO;

                //Si se activo el radioButton de Rango de fechas
                if(Boolean.parseBoolean(params[0])){
                    sbLlamada += Constants.OPCION_RANGO_DE_FECHAS + Constants.SEPARADOR_CAMPO;
                    sbLlamada += objFragment.etFechaInicial.getText().toString() + Constants.SEPARADOR_CAMPO;
                    sbLlamada += objFragment.etFechaFinal.getText().toString() + Constants.SEPARADOR_CAMPO;
                    sbLlamada += !objFragment.spEstado.getSelectedItem().equals("Todos") ? (objFragment.spEstado.getSelectedItem()) : "-1";
                    sbLlamada += Constants.SEPARADOR_CAMPO;
                    sbLlamada += objFragment.spNoSorteoFecha.getSelectedItem();
                }else{
                    //Si se activo el radioButton de Cantidad de ventas
                    sbLlamada += Constants.OPCION_CANTIDAD_DE_VENTAS + Constants.SEPARADOR_CAMPO;
                    sbLlamada += params[1] == null ? "10" :
                            ("Todos".equals(params[1]) ? "-1" :params[1]) ;
                    sbLlamada += Constants.SEPARADOR_CAMPO;
                    sbLlamada += params[2];
                }
                return mConexion.sendTransaction(sbLlamada);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // Errors are routed as in the draw task. A clean reply goes to
            // obtenerResumenVentaLotNacional, which reads the rows according to the radio button
            // checked at that moment.
            try {
                Utilities.dismiss();
                String mensajeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(mensajeError)) {
                    //Aca salio un error
                    Utilities.showAlertDialog(objFragment.context, mensajeError);
                } else {

                    //Identificamos primero si es Rango de Fechas o Cantidad de ventas
                    obtenerResumenVentaLotNacional(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }



    /**
     * !--------------------------------------------------------------------------!
     * ! ---------------------------------- METODOS PRIVADOS -------------------------- !
     * !--------------------------------------------------------------------------!
     */


    /*****************************************************************
     * Metodo que llena el spinner de sorteos activos
     ****************************************************************/
    private void obtenerSorteosActivos(String objRespuesta) throws AppException {
        // MessageError decides from the reply whether it succeeded. lstSorteos is cleared before
        // that test, so a rejected reply leaves the list empty.
        try {

            String sbTransaction = null;

            //Se valida la transaccion hecha con el servidor.
            MessageError objMsg = new MessageError(objRespuesta);

            //Limpiamos la lista para ingresarle los datos de nuevo
            lstSorteos.clear();
            //Se parsea el mensaje de respuesta del servidor
            if (objMsg.esExitosa()) {
                //Obtenemos la parte del string que nos interesa
                sbTransaction = objRespuesta.substring(2);
                // The first two characters are dropped and the rest is split on the record
                // separator, one draw name per record.
                Parser objParser = new Parser(sbTransaction, Constants.SEPARADOR_REGISTRO);

                //Se obtienen datos del parse para ser llenados en el objeto dialog
                if (objParser.hasMoreTokens()) {
                    // A successful reply with no records shows a connection alert, but the
                    // spinners below still receive the empty list.
                    while (objParser.hasMoreTokens()) {
                        lstSorteos.add(objParser.nextString());
                    }
                } else {
                    Utilities.showAlertDialog(objFragment.context, "Problema de conexión con el servidor");
                }


                // Both spinners get a new adapter over the same lstSorteos, so they always list
                // the same draws.
                objFragment.spNoSorteoFecha.setAdapter(new ArrayAdapter<String>(objFragment.getContext(),
                        android.R.layout.simple_spinner_dropdown_item, lstSorteos));

                objFragment.spNoSorteoRegistros.setAdapter(new ArrayAdapter<String>(objFragment.getContext(),
                        android.R.layout.simple_spinner_dropdown_item, lstSorteos));

                // Runs once per handler: the first successful reply asks for the sales-count
                // summary of the first draw with quantity 10. With no draws, get(0) throws and the
                // catch below shows the exception message.
                if(blPrimeraVez) {
                   blPrimeraVez = false;

                    //Obtenemos la información en la tabla por registros
                    new resumenLoteriaNacionalAsyntask().execute("false",
                            "10",String.valueOf(lstSorteos.get(0)));
                }


            } else {
                // A reply that MessageError rejects shows its description.
                Utilities.showAlertDialog(objFragment.context, objMsg.sbDescripcion);
            }

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    /*****************************************************************
     * Este metodo procesa el resumen y lo muestra en la tabla
     * elegida por el usuario<br>
     ****************************************************************/
    private void obtenerResumenVentaLotNacional(String objRespuesta) throws AppException {
        // Each record becomes one TableLotNacional. The first three fields are date, time and
        // value, and the rest are read by mode. The mode is the radio button state now, not when
        // the request was sent, so the reply's field order has to match the checked button.
        try {

            String sbTransaction = null;

            //Se valida la transaccion hecha con el servidor.
            MessageError objMsg = new MessageError(objRespuesta);

            //Limpiamos la lista para ingresarle los datos de nuevo
            lstTable.clear();
            //Se parsea el mensaje de respuesta del servidor
            if (objMsg.esExitosa()) {
                //Obtenemos la parte del string que nos interesa
                sbTransaction = objRespuesta.substring(2);
                Parser objParser = new Parser(sbTransaction, Constants.SEPARADOR_REGISTRO);
                // Running totals for the table header: record count, value sum and, in sales-count
                // mode only, ticket sum. nuCantidadTickets stays 0 in range mode.
                int nuCantRegistros = 0;
                int nuTotalVenta = 0;
                int nuCantidadTickets = 0;
                //Se obtienen datos del parser para mostralos en la tabla
                while (objParser.hasMoreTokens()) {
                    nuCantRegistros++;
                    Parser objParserRegistro = new Parser(objParser.nextString(), Constants.SEPARADOR_CAMPO);
                    TableLotNacional objTableLotNacional = new TableLotNacional();
                    objTableLotNacional.setSbFecha(objParserRegistro.nextString());
                    objTableLotNacional.setSbHora(objParserRegistro.nextString());
                    // Only the part before the first dot is kept; for example, 1500.75 is stored
                    // as 1500, which Integer.parseInt can read below.
                    objTableLotNacional.setSbValor(objParserRegistro.nextString().split("\\.")[0]);

                    //Si es cantidad de ventas
                    if(objFragment.rbCantidadVentas.isChecked()) {
                        // Sales-count records carry the transaction number, draw name and ticket
                        // count after the common fields.
                        objTableLotNacional.setSbNuTransaccion(objParserRegistro.nextString());
                        objTableLotNacional.setSbNombreSorteo(objParserRegistro.nextString());
                        objTableLotNacional.setSbCantTicket(objParserRegistro.nextString());
                        //Guardamos la cantidad de tickets
                        nuCantidadTickets += Integer.parseInt(objTableLotNacional.getSbCantTicket());
                    }else{
                        //Si es rango de fechas
                        objTableLotNacional.setSbNoTicket(objParserRegistro.nextString());
                        // Range-mode records carry the ticket number, ticket, fraction and state
                        // after the common fields; no ticket sum is kept for them.
                        objTableLotNacional.setSbBoleto(objParserRegistro.nextString());
                        objTableLotNacional.setSbFraccion(objParserRegistro.nextString());
                        objTableLotNacional.setSbEstado(objParserRegistro.nextString());
                    }

                    // Values are summed as int; for values 1000.00 and 2500.50 the total is 1000 +
                    // 2500 = 3500. A value or ticket count that is not an integer throws
                    // NumberFormatException, and the catch shows its message while lstTable holds
                    // the rows read so far.
                    nuTotalVenta += Integer.parseInt(objTableLotNacional.getSbValor());
                    lstTable.add(objTableLotNacional);
                }

                // Layout happens only after every record is read, so the table sees the full list
                // and the final totals.
                maquetacionTabla(lstTable,nuTotalVenta,nuCantRegistros,nuCantidadTickets);

            } else {
                Utilities.showAlertDialog(objFragment.context, objMsg.sbDescripcion);
            }

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Shows the table that matches the checked radio button and fills its header from the totals
     * and the current form values. Each call makes a new adapter and layout manager over the given
     * list.
     */
    private void maquetacionTabla(ArrayList<TableLotNacional> lstTableLotNacional,int nuTotalVenta,
                                  int nuCantRegistros, int nuCantidadTickets){
        try {
            //Se esconden los campos variables de latabla y se muestra acorde a lo que haya seleccionado del rb
            //Si la opcion es la de Cantidad de ventas

            if (objFragment.rbCantidadVentas.isChecked()) {
                objFragment.rlTablaPorRegistros.setVisibility(View.VISIBLE);

                tamañosTablaPorCantidadVentas();
                // The draw name comes from the first row. An empty list throws here, after the
                // table was made visible, and the catch shows the message.
                objFragment.tvNombreSorteo.setText(lstTableLotNacional.get(0).getSbNombreSorteo());
                objFragment.tvNoSorteoCantVentas.setText(objFragment.spNoSorteoRegistros.getSelectedItem().toString());
                objFragment.tvCantTx.setText(String.valueOf(nuCantRegistros));
                objFragment.tvCantTicket.setText(String.valueOf(nuCantidadTickets));
                // The int total goes through formatDoubleDosDecimales and gets a dollar-sign
                // prefix.
                objFragment.tvTotalVenta.setText("$"+Utilities.formatDoubleDosDecimales(nuTotalVenta));
                objAdapterTablaRegistros = new LotNacionalCantidadRegistrosAdapter(objFragment.context, lstTableLotNacional);
                objFragment.rvTableLotNacionalCantRegistros.setLayoutManager(new LinearLayoutManager(objFragment.context));
                objFragment.rvTableLotNacionalCantRegistros.setAdapter(objAdapterTablaRegistros);


            } else {

                //Cuando es rango de Fechas
                objFragment.cvTablaPorFechas.setVisibility(View.VISIBLE);
                tamañosTablaPorFechas();
                // The range header repeats the filter values still in the form: draw, state and
                // both dates.
                objFragment.tvNuSorteoFechas.setText(objFragment.spNoSorteoFecha.getSelectedItem().toString());
                objFragment.tvEstado.setText(objFragment.spEstado.getSelectedItem().toString());
                objFragment.tvFechaInicial.setText(objFragment.etFechaInicial.getText().toString());
                objFragment.tvFechaFinal.setText(objFragment.etFechaFinal.getText().toString());
                objFragment.tvTotalVentaFechas.setText("$"+Utilities.formatDoubleDosDecimales(nuTotalVenta));
                objAdapterTablaFechas = new LotNacionalRangoFechasAdapter(objFragment.context, lstTableLotNacional);
                objFragment.rvTableLotNacionalPorFechas.setLayoutManager(new LinearLayoutManager(objFragment.context));
                objFragment.rvTableLotNacionalPorFechas.setAdapter(objAdapterTablaFechas);
            }
        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }


    /**
     * Sets column widths as fractions of the usable width, which is half the screen on a split
     * display. For example, 1080 pixels gives 216 for fifths, 270 for the quarter and 180 for the
     * sixth. That width is also stored in nuPixelesPantalla for obtenerWidthPopUp.
     */
    private void tamañosTablaPorCantidadVentas() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) MainActivity.context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int nuAnchoPantalla = 0;
            if(Constants.DISPLAY_MONITOR){
                nuAnchoPantalla = (displayMetrics.widthPixels/2);
            }else{
                nuAnchoPantalla = (displayMetrics.widthPixels);
            }
            nuPixelesPantalla = nuAnchoPantalla;
            objFragment.tvTotalVentaFechas.getLayoutParams().width = nuAnchoPantalla / 5;
            objFragment.tvPrimerCampoRegistro.getLayoutParams().width = nuAnchoPantalla / 5;
            objFragment.tvSegundoCampoRegistro.getLayoutParams().width = nuAnchoPantalla / 4;
            objFragment.tvTercerCampoRegistro.getLayoutParams().width = nuAnchoPantalla / 5;
            objFragment.tvCuartoCampoRegistro.getLayoutParams().width = nuAnchoPantalla / 6;
            objFragment.tvQuintoCampoRegistro.getLayoutParams().width = nuAnchoPantalla / 5;
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Uses the same width as tamañosTablaPorCantidadVentas plus 45 pixels, so 1080 becomes 1125
     * and a split 1920 display becomes 1005; nuPixelesPantalla keeps this larger value.
     */
    private void tamañosTablaPorFechas() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) MainActivity.context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int nuAnchoPantalla = 0;
            if(Constants.DISPLAY_MONITOR){
                nuAnchoPantalla = (displayMetrics.widthPixels/2);
            }else{
                nuAnchoPantalla = (displayMetrics.widthPixels);
            }
            nuAnchoPantalla +=45;
            nuPixelesPantalla = nuAnchoPantalla;

            // On a split display the column containers get fresh TableRow parameters: one sixth
            // for the first, one seventh for the next five and the title, one eighth for the
            // seventh and the total. For 1005 that is 167, 143 and 125 pixels.
            if (Constants.DISPLAY_MONITOR) {
                TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                param.width = (nuAnchoPantalla / 6);
                objFragment.ltPrimerCampoFecha.setLayoutParams(param);

                // One parameter object is shared by all six views set here, so they get the same
                // width.
                param = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                param.width = (nuAnchoPantalla / 7);
                objFragment.ltSegundoCampoFecha.setLayoutParams(param);
                objFragment.ltTercerCampoFecha.setLayoutParams(param);
                objFragment.ltCuartoCampoFecha.setLayoutParams(param);
                objFragment.ltQuintoCampoFecha.setLayoutParams(param);
                objFragment.ltSextoCampoFecha.setLayoutParams(param);
                objFragment.ltTitleTotalVentaFechas.setLayoutParams(param);

                param = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                param.width = (nuAnchoPantalla / 8);
                objFragment.ltSeptimoCampoFecha.setLayoutParams(param);
                objFragment.tvTotalVentaFechas.setLayoutParams(param);

            } else {
                // On a full-width screen the existing parameters are resized in place. With 1125
                // pixels, fifths give 225, sixths 187 and sevenths 160.
                objFragment.tvPrimerCampoFecha.getLayoutParams().width = (nuAnchoPantalla / 5);
                objFragment.tvSegundoCampoFecha.getLayoutParams().width = (nuAnchoPantalla / 6);
                objFragment.tvTercerCampoFecha.getLayoutParams().width = (nuAnchoPantalla / 5);
                objFragment.tvCuartoCampoFecha.getLayoutParams().width = (nuAnchoPantalla / 5);
                objFragment.tvQuintoCampoRegistro.getLayoutParams().width = (nuAnchoPantalla / 7);
                objFragment.tvSextoCampoFecha.getLayoutParams().width = (nuAnchoPantalla / 7);
                objFragment.tvSeptimoCampoFecha.getLayoutParams().width = (nuAnchoPantalla / 5);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Returns the width stored by the last table sizing, or 0 if none has run yet; being static,
     * it is read without a handler instance.
     */
    public static int obtenerWidthPopUp(){
        System.out.println("nuPixelesPantalla");
        System.out.println(nuPixelesPantalla);

        return nuPixelesPantalla;
    }

    /**
     * !--------------------------------------------------------------------------!
     * ! ---------------------------------- METODOS ----------------------------- !
     * !--------------------------------------------------------------------------!
     */


    /*****************************************************************
     * Muestra el selector de la fecha inicial o de la fecha final
     ****************************************************************/
    private void show(String nFecha) throws AppException {
        // Both pickers open on today and cannot go past today. The start picker also cannot go
        // back more than one month, while the end picker cannot go before the current start date.
        final Calendar calendar = Calendar.getInstance();
        Calendar minCalendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog =  DatePickerDialog.newInstance(
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setMaxDate(calendar);

        String[] dateInit = nFecha.equals(DATE_INIT_INICIAL) ? objFragment.etFechaInicial.getText().toString().split("-"):
                objFragment.etFechaFinal.getText().toString().split("-");

            if(nFecha.equals(DATE_INIT_INICIAL)){
                minCalendar.add(Calendar.MONTH, -1);
                datePickerDialog.setMinDate(minCalendar);
                // The tag given to show is what onDateSet later gets back from view.getTag().
                datePickerDialog.show(objFragment.fragment, nFecha);
            }else{
                //Solo se podran seleccionar fechas a partir de la fecha inicial
                String[] fechaIniciaServerum = objFragment.etFechaInicial.getText().toString().split("-");
                // The start text is split on '-' into year, month and day, and the month is
                // reduced by one because Calendar months start at 0, so 3 becomes index 2. Text
                // that is not three numeric parts throws here.
                Calendar fechaIniciaSerializada = Calendar.getInstance();
                fechaIniciaSerializada.set(Integer.parseInt(fechaIniciaServerum[0]), Integer.parseInt(fechaIniciaServerum[1]) -1
                                                ,Integer.parseInt(fechaIniciaServerum[2]));
                datePickerDialog.setMinDate(fechaIniciaSerializada);
                datePickerDialog.show(objFragment.fragment, nFecha);
         }

        datePickerDialog.autoDismiss(true);
    }


    /**
     * Writes the picked date into the field named by the tag, then reloads the draws for the two
     * dates in range mode. The picker's month is 0-based, so it is raised by one. The text is
     * year-month-day without zero padding; for example, month index 2 and day 5 end in -3-5, and
     * java.sql.Date.valueOf parses it back for the comparison. Any failure is only logged.
     */
    public void setDate(String fecha, int year, int monthOfYear, int dayOfMonth) throws AppException {
        try {
            monthOfYear+=1;
            if(fecha.equals(DATE_INIT_INICIAL)) {
                objFragment.etFechaInicial.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
                //Si la fecha incial es mayor que la final, la fecha final se va igualar a la inicial
                if(compararFechas(java.sql.Date.valueOf(objFragment.etFechaInicial.getText().toString()),
                        java.sql.Date.valueOf(objFragment.etFechaFinal.getText().toString())) == FECHA_MAYOR){
                    objFragment.etFechaFinal.setText(objFragment.etFechaInicial.getText().toString());
                }

            }else{
                //Si la fecha inicial es mayor que la final
                if(compararFechas(java.sql.Date.valueOf(objFragment.etFechaInicial.getText().toString()),
                        java.sql.Date.valueOf(objFragment.etFechaFinal.getText().toString())) == FECHA_MAYOR){
                    objFragment.etFechaFinal.setText(objFragment.etFechaInicial.getText().toString());
                }
                objFragment.etFechaFinal.setText(year + "-" + monthOfYear + "-" + dayOfMonth);

            }
            //Lanzo la consulta al servidor
            new sorteosActivosLotNacionalAsyntask().execute(objFragment.etFechaInicial.getText().toString(),
                    objFragment.etFechaFinal.getText().toString(),"2");

        }catch (Exception e){
            e.printStackTrace();
        }


    }


    /**
     * !--------------------------------------------------------------------------!
     * ! ----------------------------------- OVERRIDES METHOD ------------------- !
     * !--------------------------------------------------------------------------!
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Routes the picker result to setDate using the dialog tag, DatePickerInicial or
        // DatePickerFinal.
        try {
            setDate(view.getTag(),year, monthOfYear, dayOfMonth);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares two dates through Calendar and returns FECHA_IGUAL, FECHA_MENOR or FECHA_MAYOR. For
     * example, a first date one day after the second gives FECHA_MAYOR (1), the only result
     * setDate acts on. Failures are wrapped by AppException.getException.
     */
    public static int compararFechas(java.sql.Date fecha,java.sql.Date fe) throws AppException{
        try{
            Calendar fecha1 = Calendar.getInstance();
            fecha1.setTime(fecha);
            Calendar fecha2 = Calendar.getInstance();
            fecha2.setTime(fe);
            if(fecha1.equals(fecha2))
                return FECHA_IGUAL;
            else if (fecha1.before(fecha2))
                return  FECHA_MENOR;
            else if(fecha1.after(fecha2))
                return FECHA_MAYOR;
        }catch (Exception e){
            throw AppException.getException(e);
        }
        // Reached only when none of the three tests holds; the result is then FECHA_MENOR.
        return FECHA_MENOR;
    }


}
