/*
 * Shows a day's sales detail for a date the user picks, and fills a summary card with recharge
 * figures. A click on the search icon runs validateDates, which starts SearchDetailSaleAsyncTask;
 * that task sends a request built from the stored session data and the date, and hands a
 * successful reply to informacionVentasDia. informacionVentasDia splits the reply into six
 * sections, builds one list and one total per section, and shows them in a full-screen dialog. The
 * two other tasks send similar session-keyed requests, and their replies go to
 * procesarUltimaRecarga or procesarTotalVentas, which write into the same card views of the
 * fragment. Every network call runs in doInBackground, and every view change happens in
 * onPostExecute or in code it calls.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.adapters.VentasDiaTittleAdapter;
import co.bralevo.caribbean.fragments.DetailSaleFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.VentasDia;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Handler propio del Fragmento DetailSaleFragment
 *
 * @see DetailSaleFragment
 */
public class DetailSaleHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Host activity taken from the fragment in the constructor; the progress runnables in the
     * tasks run on it, and the summary cards take their label strings from it.
     */
    private Activity activity;
    /**
     * Owning fragment; its date field, context and summary-card views are read and written
     * throughout, so it must outlive any task started from here.
     */
    private DetailSaleFragment objFragment;
    /**
     * Date text captured by validateDates just before a search; doInBackground sends it and
     * informacionVentasDia prints it in the dialog header, so both read the value of the latest
     * search.
     */
    private String sbDate;

    /**
     * One list per reply section, created once in the constructor and cleared at the start of each
     * parse, so the adapters always show only the latest search.
     */
    private List<VentasDia> objVentaDetalleLoterias;
    private List<VentasDia> objVentaDetalleRecargas;
    private List<VentasDia> objVentaDetalleFacturas;
    private List<VentasDia> objVentaDetallePremios;
    private List<VentasDia> objVentaDetalleLoteriaNacional;
    private List<VentasDia> objVentaDetalleBoletasVendidas;
    /**
     * These views point into the dialog view inflated by the most recent informacionVentasDia call
     * and are replaced on each search.
     */
    public TextView tvTotalLot, tvTotalRec, tvTotalFac, tvTotalPrem, tvTotalLotNacional, tvTotalRifas, tvTotalDia, puntoventa, fechaHora;
    public LinearLayout relativeTotLot, relativeTotRec, relativeTotFac, relativeTotPrem, relativeTotLotNacional, relativeTotRifas;
    public TextView titleLoterias, titleRecargas, titleFacturas, titlePremios, tittleLotNacional, tittleRifas;
    public TableLayout columnsLoterias, columnsRecargas, columnsFacturas, columnsPremios;
    public TableLayout columnsLotNacional, columnsRifas;
    private RecyclerView rvDetalleLoterias;
    private RecyclerView rvDetalleRecargas;
    private RecyclerView rvDetalleFacturas;
    private RecyclerView rvDetallePremios;
    private RecyclerView rvDetalleLotNacional;
    private RecyclerView rvInfoRifas;
    private JSONObject jsDataUser;
    private VentasDiaTittleAdapter objVentasDiasAdapter;
    /**
     * Popup content width in pixels, recomputed on each dialog build as the screen width minus 600
     * on a monitor display or minus 20 otherwise; it is static so obtenerWidthPopUp can return it
     * without an instance.
     */
    public static Integer dimensionesPopup;

    /**
     * Server time taken from the reply section after the national lottery block and joined to
     * sbDate for the dialog header.
     */
    private String horaActual;
    /**
     * Last detail dialog created; kept so its negative button can be restyled after show().
     */
    private AlertDialog alert;

    /**
     * Name read from the JSON_USER preference in the constructor and shown as the point-of-sale
     * label in the dialog.
     */
    public String sbNombreBanca;
    //request Recharge Last
    private JSONObject objDataUser;
    /**
     * Tag given to the date picker; onDateSet only writes the date back when the returned tag
     * equals it.
     */
    private static final String DATE_INIT = "DatePicker";
    /**
     * Scroll container of the dialog, kept in a field so the posted runnable can reach it.
     */
    public NestedScrollView sv;


    /**
     * Builds the lists and reads the user data that every request needs. If any step throws, the
     * error text is shown and the remaining fields stay unset.
     */
    public DetailSaleHandler(DetailSaleFragment fragment) {
        try {
            objFragment = fragment;
            activity = fragment.getActivity();

            // Global printer-size setting reset to 0 each time this handler is built.
            Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
            // The lists are created before any call that can throw, so a later failure still
            // leaves valid empty lists for informacionVentasDia.
            objVentaDetalleLoterias = new ArrayList<>();
            objVentaDetalleRecargas = new ArrayList<>();
            objVentaDetalleFacturas = new ArrayList<>();
            objVentaDetallePremios = new ArrayList<>();
            objVentaDetalleLoteriaNacional = new ArrayList<>();
            objVentaDetalleBoletasVendidas = new ArrayList<>();

            // Pre-fills the date field with today, so a search works without opening the picker.
            fragment.etDateDetail.setText(getDateNow());

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.context);

            // An absent JSON_USER entry yields an empty string, and new JSONObject on it throws,
            // which the catch turns into an alert.
            String dataDevices = preferences.getString("JSON_USER", "");
            objDataUser = new JSONObject(dataDevices);

            // Login data is kept apart from the device data; this object holds CODIGO_USUARIO and
            // ID_SESSION, and objDataUser holds NOMBRE_BANCA and FICHO.
            String dataLogin = Utilities.getDataUserPreferences(fragment.context);

            sbNombreBanca = objDataUser.getString("NOMBRE_BANCA");

            jsDataUser = new JSONObject(dataLogin);

        } catch (Exception e) {
            // Only the message is shown; the handler stays usable, but any field set after the
            // failing step remains null.
            Utilities.showAlertDialog(fragment.context, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id, so the fragment can register this handler on several
        // views.
        switch (v.getId()) {

            // The calendar icon opens the picker tagged with DATE_INIT.
            case R.id.ivDateDetail:
                show(DATE_INIT);
                break;

            // The search icon checks the date and, if it is present, starts the detail request.
            case R.id.ivSearchDetail:
                validateDates();
                break;

            // A view with the BUTTON_CANCEL id only dismisses whatever Utilities is currently
            // showing.
            case BUTTON_CANCEL:
                Utilities.dismiss();

                break;


        }
    }

    /**
     * Opens a date picker on today's date that only allows the last seven days up to today, and
     * returns the choice to onDateSet through this handler.
     */
    private void show(String strDate) {
        Calendar now = Calendar.getInstance();
        String reg = strDate;

        Calendar calendar = Calendar.getInstance();

        // The handler itself is passed as the listener, so the picked date arrives in onDateSet.
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                DetailSaleHandler.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        //DISABLED FUTURES
        dpd.setMaxDate(now);

        //DISABLED OLDERS
        Calendar dateFinish = Calendar.getInstance();
        // Moves the lower bound seven days back from now; for example, on the 10th of a month the
        // earliest day that can be picked is the 3rd.
        dateFinish.add(Calendar.DAY_OF_MONTH, -7);
        dpd.setMinDate(dateFinish);

        // The tag passed here comes back through view.getTag() in onDateSet.
        dpd.show(objFragment.fragment, reg);
    }

    /**
     * Formats the device's notion of today as year-month-day text for the date field.
     */
    private String getDateNow() throws Exception {
        Calendar calActual = Calendar.getInstance();
        Date dateTime;

        // The calendar is set from Utilities.getFechaActual rather than left at the system clock's
        // instant.
        calActual.setTime(Utilities.getFechaActual());

        calActual.add(Calendar.DAY_OF_YEAR, 0);
        System.out.println("calendar >>>" + calActual.getTime());
        dateTime = calActual.getTime();
        // The month and day patterns pad to two digits, so this text always has the same width,
        // while dates picked later in onDateSet are not padded.
        String strDate = new SimpleDateFormat("yyy-MM-dd").format(dateTime);
        System.out.println("Start Date " + strDate);

        return strDate;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The tag tells which picker answered; only DATE_INIT is handled.
        String reg = view.getTag();
        // The picker gives months from 0, so 1 is added; a picked month index of 2 with day 5
        // becomes the text year-3-5, without zero padding.
        monthOfYear = monthOfYear + 1;

        // Any other tag is ignored and the field keeps its previous text.
        if (reg.equals(DATE_INIT)) {
            objFragment.etDateDetail.setText(year + "-" + monthOfYear + "-" + dayOfMonth);
        }
    }


    /**
     * Reads the date field and reloads the login data, then starts the search only when the date
     * is not empty.
     */
    private void validateDates() {
        boolean isOk = true;

        try {
            // Stored in a field because doInBackground runs on another thread and needs the same
            // value that will later label the dialog.
            sbDate = objFragment.etDateDetail.getText().toString();

            // Session data is reloaded on every search, so the request carries whatever session id
            // is stored at that moment instead of the one read in the constructor.
            String dataLogin = Utilities.getDataUserPreferences(objFragment.context);

            jsDataUser = new JSONObject(dataLogin);


            // An empty field gets an inline error and no request is sent.
            if (Utilities.isEmpty(sbDate)) {
                objFragment.etDateDetail.setError(objFragment.getString(R.string.msj_campo_requerido));
                isOk = false;
            }

            // isOk is only cleared by the empty check, so any non-empty text is sent as typed.
            if (isOk) {
                new SearchDetailSaleAsyncTask().execute();
            }

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    /**
     * Rellena la View en la que se muestra la información de las ventas del dia hasta el momento
     *
     * @param sbResponseServer respuesta recibida desde el servidor
     */
    private void informacionVentasDia(String sbResponseServer) throws AppException {

        try {
            Parser objParserLinea;
            Parser objParserCampo;

            String sbHoraVenta;
            VentasDia objVentaDia;

            //Acumuladores
            Double dTotalCantidadLot = 0.0;
            Double dTotalCantidadRec = 0.0;
            Double dTotalCantidadFac = 0.0;
            Double dTotalCantidadPrem = 0.0;
            Double dTotalCantidadLotNacional = 0.0;
            Double valorBoletaVendida = 0.0;

            double dTotalCantidadVendida = 0.0d;
            String sbCopiaLineas;

            // Clearing first keeps rows of an earlier search out of the new dialog, and it also
            // leaves every list empty when the reply is not successful.
            objVentaDetalleLoterias.clear();
            objVentaDetalleRecargas.clear();
            objVentaDetalleFacturas.clear();
            objVentaDetallePremios.clear();
            objVentaDetalleLoteriaNacional.clear();
            objVentaDetalleBoletasVendidas.clear();

            //Validacion respuesta del servidor
            MessageError objMessageError = new MessageError(sbResponseServer);
            // The raw reply is written to the error log under TAGDETAILP on every call.
            Log.e("TAGDETAILP", sbResponseServer);

            // For an unsuccessful reply nothing is parsed; all six lists stay empty, so the method
            // falls through to the no-records alert further down.
            if (objMessageError.esExitosa()) {

                String sbLinea = null;
                // The reply is read as a fixed sequence of records: a message record, then
                // lotteries, recharges, bills, prizes, national lottery, server time and raffle
                // tickets; reading them in any other order would put data in the wrong section.
                Parser objParserRegistro = new Parser(sbResponseServer, Constants.SEPARADOR_REGISTRO);

                //0 MessageSystem
                sbLinea = objParserRegistro.nextString();

                //1 Datos Loterias
                sbLinea = objParserRegistro.nextString();
                // Each section record is split into lines, and each line is then split into fields
                // with SEPARADOR_CAMPO.
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA); // separe datos loterias por linea
                if (objParserLinea.getEndString() != null) { // indique si fin
                    // The first line of the section is read and discarded, so rows start from the
                    // second line; a section with only that line yields no rows.
                    sbCopiaLineas = objParserLinea.nextString();

                    while (objParserLinea.hasMoreTokens()) {
                        sbLinea = objParserLinea.nextString(); // get linea n
                        objParserCampo = new Parser(sbLinea, Constants.SEPARADOR_CAMPO);

                        objVentaDia = new VentasDia();
                        // The first field must be an hh:mm:ss time for Time.valueOf, or an
                        // IllegalArgumentException leaves this method and is shown by the catch in
                        // SearchDetailSaleAsyncTask.onPostExecute.
                        sbHoraVenta = Utilities.formatTime12H(Time.valueOf(objParserCampo.nextString()));
                        objVentaDia.setSbPrimerDato(sbHoraVenta);
                        objVentaDia.setSbQuintoDato(objParserCampo.nextString());
                        // Shows "**" plus the characters at positions 2 to 5 of the third field; a
                        // field shorter than six characters throws
                        // StringIndexOutOfBoundsException, which is not an AppException and is
                        // shown by the task's catch instead.
                        objVentaDia.setSbTercerDato("**" + objParserCampo.nextString().substring(2, 6));
                        String sEstado = objParserCampo.nextString();
                        // A voided row is marked with INICIAL_ANULADO and every other status with
                        // OK.
                        objVentaDia.setSbCuartoDato(Constants.ANULADO.equals(sEstado) ? Constants.INICIAL_ANULADO : Constants.OK);

                        // Only rows marked OK add their value; for example, rows worth 100 OK and
                        // 40 voided give a lottery total of 100.
                        if (objVentaDia.getSbCuartoDato().equals(Constants.OK))
                            dTotalCantidadLot += Double.parseDouble(objVentaDia.getSbQuintoDato());

                        objVentaDia.setSbSegundoDato(objParserCampo.nextString());
                        objVentaDetalleLoterias.add(objVentaDia);
                    }
                }


                //2 Recargas   String
                sbLinea = objParserRegistro.nextString();
                // Recharge lines carry time, segundo, tercer, value and status, then a type field
                // read after the status.
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA);
                if (objParserLinea.getEndString() != null) {
                    sbCopiaLineas = objParserLinea.nextString();

                    while (objParserLinea.hasMoreTokens()) {
                        sbLinea = objParserLinea.nextString();
                        objParserCampo = new Parser(sbLinea, Constants.SEPARADOR_CAMPO);

                        objVentaDia = new VentasDia();
                        sbHoraVenta = Utilities.formatTime12H(Time.valueOf(objParserCampo.nextString()));
                        objVentaDia.setSbPrimerDato(sbHoraVenta);
                        objVentaDia.setSbSegundoDato(objParserCampo.nextString());
                        objVentaDia.setSbTercerDato(objParserCampo.nextString());
                        objVentaDia.setSbSextoDato(objParserCampo.nextString());
                        String sEstado = objParserCampo.nextString();
                        // A voided recharge keeps the full ANULADO constant, an error becomes
                        // INICIAL_ERROR, and anything else becomes OK; only OK rows add to the
                        // total.
                        objVentaDia.setSbCuartoDato(Constants.ANULADO.equals(sEstado) ? Constants.ANULADO :
                                (Constants.ERROR.equals(sEstado) ? Constants.INICIAL_ERROR : Constants.OK));

                        if (objVentaDia.getSbCuartoDato().equals(Constants.OK))
                            dTotalCantidadRec += Double.parseDouble(objVentaDia.getSbSextoDato());

                        // The type field becomes INICIAL_RECARGA when it equals RECARGAS and
                        // INICIAL_PAQUETE for any other value.
                        objVentaDia.setSbQuintoDato(Constants.RECARGAS.equals(objParserCampo.nextString()) ? Constants.INICIAL_RECARGA : Constants.INICIAL_PAQUETE);

                        objVentaDetalleRecargas.add(objVentaDia);

                    }
                }

                //3 Facturas
                sbLinea = objParserRegistro.nextString();
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA);
                if (objParserLinea.getEndString() != null) {
                    // Header line skipped, as in the other sections.
                    objParserLinea.nextString();

                    while (objParserLinea.hasMoreTokens()) {
                        sbLinea = objParserLinea.nextString();
                        objParserCampo = new Parser(sbLinea, Constants.SEPARADOR_CAMPO);

                        objVentaDia = new VentasDia();
                        sbHoraVenta = Utilities.formatTime12H(Time.valueOf(objParserCampo.nextString()));
                        objVentaDia.setSbPrimerDato(sbHoraVenta);
                        objVentaDia.setSbSegundoDato(objParserCampo.nextString());
                        objVentaDia.setSbTercerDato(objParserCampo.nextString());
                        objVentaDia.setSbQuintoDato(objParserCampo.nextString());
                        String sEstado = objParserCampo.nextString();
                        // Only status ESTADO_FACTURA_A is turned into OK; other statuses are
                        // stored as received and are not summed.
                        if (Constants.ESTADO_FACTURA_A.equals(sEstado))
                            sEstado = Constants.OK;
                        objVentaDia.setSbCuartoDato(sEstado);

                        // Bill values are summed only for OK rows, from the quinto field.
                        if (objVentaDia.getSbCuartoDato().equals(Constants.OK))
                            dTotalCantidadFac += Double.parseDouble(objVentaDia.getSbQuintoDato());

                        objVentaDetalleFacturas.add(objVentaDia);
                    }
                }

                //4 Premios
                sbLinea = objParserRegistro.nextString();
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA);
                if (objParserLinea.getEndString() != null) {
                    objParserLinea.nextString();

                    while (objParserLinea.hasMoreTokens()) {
                        sbLinea = objParserLinea.nextString();
                        objParserCampo = new Parser(sbLinea, Constants.SEPARADOR_CAMPO);

                        objVentaDia = new VentasDia();
                        sbHoraVenta = Utilities.formatTime12H(Time.valueOf(objParserCampo.nextString()));
                        objVentaDia.setSbPrimerDato(sbHoraVenta);
                        objVentaDia.setSbSegundoDato(objParserCampo.nextString());
                        objVentaDia.setSbTercerDato(objParserCampo.nextString());
                        objVentaDia.setSbQuintoDato(objParserCampo.nextString());
                        objVentaDia.setSbSextoDato(objParserCampo.nextString());
                        String sEstado = objParserCampo.nextString();
                        // Paid prizes get INICIAL_PAGADO and any other status INICIAL_SIN_PAGAR.
                        objVentaDia.setSbCuartoDato(Constants.PAGADO.equals(sEstado) ? Constants.INICIAL_PAGADO : Constants.INICIAL_SIN_PAGAR);

                        // Every prize row is summed whatever its paid status, and this total is
                        // later subtracted from the day total.
                        dTotalCantidadPrem += Double.parseDouble(objVentaDia.getSbSextoDato());

                        objVentaDetallePremios.add(objVentaDia);
                    }
                }

                //5 Loteria Nacional
                sbLinea = objParserRegistro.nextString();
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA);
                if (objParserLinea.getEndString() != null) {
                    objParserLinea.nextString();

                    while (objParserLinea.hasMoreTokens()) {
                        sbLinea = objParserLinea.nextString();
                        objParserCampo = new Parser(sbLinea, Constants.SEPARADOR_CAMPO);

                        objVentaDia = new VentasDia();
                        // Fields arrive as time, transaction code, value and status, but they are
                        // stored in a different slot order than in the other sections, with the
                        // code in cuarto and the status mark in tercer.
                        String sbHoraVenta2 = Utilities.formatTime12H(Time.valueOf(objParserCampo.nextString()));

                        String sCodiTrans = objParserCampo.nextString();
                        String svalorBoleta = objParserCampo.nextString();
                        String sEstado2 = objParserCampo.nextString();

                        objVentaDia.setSbPrimerDato(sbHoraVenta2);
                        // The value gets a leading space unless the status is ACTIVO; in both
                        // cases the stored text still starts from the raw value.
                        objVentaDia.setSbSegundoDato(" " + svalorBoleta);
                        if (sEstado2.equals("ACTIVO")) {
                            objVentaDia.setSbSegundoDato(svalorBoleta);
                        }
                        objVentaDia.setSbCuartoDato(sCodiTrans);
                        // Only ANULADO becomes INICIAL_ANULADO; any other status, ACTIVO or not,
                        // is marked OK and counted.
                        objVentaDia.setSbTercerDato(Constants.ANULADO.equals(sEstado2) ? Constants.INICIAL_ANULADO : Constants.OK);

                        // The sum uses the raw value string, not the possibly space-prefixed
                        // display text.
                        if (objVentaDia.getSbTercerDato().equals(Constants.OK))
                            dTotalCantidadLotNacional += Double.parseDouble(svalorBoleta);

                        objVentaDetalleLoteriaNacional.add(objVentaDia);

                    }
                }

                //Hora Actual
                sbLinea = objParserRegistro.nextString();
                // The server time record is read as a line list and only its first line is kept;
                // it has no header line to skip.
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA);
                horaActual = objParserLinea.nextString();

                //7 Boletas Rifas
                sbLinea = objParserRegistro.nextString();
                objParserLinea = new Parser(sbLinea, Constants.SEPARADOR_LINEA);
                if (objParserLinea.getEndString() != null) {
                    objParserLinea.nextString();

                    while (objParserLinea.hasMoreTokens()) {
                        sbLinea = objParserLinea.nextString();
                        objParserCampo = new Parser(sbLinea, Constants.SEPARADOR_CAMPO);

                        objVentaDia = new VentasDia();
                        sbHoraVenta = Utilities.formatTime12H(Time.valueOf(objParserCampo.nextString()));
                        objVentaDia.setSbPrimerDato(sbHoraVenta);

                        // Raffle numbers are masked with "****" plus characters 2 to 5, so a field
                        // shorter than six characters throws as in the lottery section.
                        objVentaDia.setSbSegundoDato("****" + objParserCampo.nextString().substring(2, 6));
                        objVentaDia.setSbCuartoDato(objParserCampo.nextString());
                        objVentaDia.setSbTercerDato(objParserCampo.nextString());

                        // The value stored in cuarto is summed only when the status text equals
                        // the literal "OK".
                        if (objVentaDia.getSbTercerDato().equals("OK"))
                            valorBoletaVendida += Double.parseDouble(objVentaDia.getSbCuartoDato());
                        objVentaDetalleBoletasVendidas.add(objVentaDia);

                    }
                }
            }

            //Mostrar Dialogo
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(objFragment.getContext(), R.style.Theme_AppCompat_Light_NoActionBar_FullScreen);
            LayoutInflater inflater = objFragment.getLayoutInflater(null);
            // Day total is lotteries + recharges + bills − prizes + national lottery + raffles;
            // for example 100 + 50 + 20 − 30 + 10 + 5 = 155 before formatting.
            String sbTotalDia = Utilities.formatDoubleDosDecimales(Double.valueOf(dTotalCantidadLot + dTotalCantidadRec + dTotalCantidadFac
                    - dTotalCantidadPrem + dTotalCantidadLotNacional + valorBoletaVendida), 2);

            String sbTotalLot = Utilities.formatDoubleDosDecimales(dTotalCantidadLot, 2);
            String sbTotalRec = Utilities.formatDoubleDosDecimales(dTotalCantidadRec, 2);
            String sbTotalFac = Utilities.formatDoubleDosDecimales(dTotalCantidadFac, 2);
            String sbTotalPrem = Utilities.formatDoubleDosDecimales(dTotalCantidadPrem, 2);
            String sbTotalLotNacional = Utilities.formatDoubleDosDecimales(dTotalCantidadLotNacional, 2);
            String sbTotalRifas = Utilities.formatDoubleDosDecimales(valorBoletaVendida, 2);
            View viewDialog = inflater.inflate(R.layout.popup_info_venta_diaria, null);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) MainActivity.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            // On a monitor display the popup width leaves 600 pixels of margin, otherwise 20; for
            // example a 1080-pixel-wide screen gives 1060.
            if (Constants.DISPLAY_MONITOR)
                dimensionesPopup = displaymetrics.widthPixels - 600;
            else
                dimensionesPopup = displaymetrics.widthPixels - 20;

            sv = (NestedScrollView) viewDialog.findViewById(R.id.sv);
            // Posting the scroll delays it until the view has been laid out, so the dialog opens
            // at the top.
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(0, 0);
                }
            });

            //EncontrarTitle's
            titleLoterias = (TextView) viewDialog.findViewById(R.id.titleLoterias);
            titleRecargas = (TextView) viewDialog.findViewById(R.id.titleRecargas);
            titleFacturas = (TextView) viewDialog.findViewById(R.id.titleFacturas);
            titlePremios = (TextView) viewDialog.findViewById(R.id.titlePremios);
            tittleLotNacional = (TextView) viewDialog.findViewById(R.id.tittleLotNacional);
            tittleRifas = (TextView) viewDialog.findViewById(R.id.tittleRifas);

            //ENCONTRAR LINEAR_LAYOUT_COLUMNAS
            LinearLayout tv1LoteriaDet = (LinearLayout) viewDialog.findViewById(R.id.tv1Loteria);
            LinearLayout tv2LoteriaDet = (LinearLayout) viewDialog.findViewById(R.id.tv2Loteria);
            LinearLayout tv3LoteriaDet = (LinearLayout) viewDialog.findViewById(R.id.tv3Loteria);
            LinearLayout tv4LoteriaDet = (LinearLayout) viewDialog.findViewById(R.id.tv4Loteria);
            LinearLayout tv5LoteriaDet = (LinearLayout) viewDialog.findViewById(R.id.tv5Loteria);

            //Encontrar View para opciones diferentes al entry_info_loterias
            TextView tvValorLoteria = (TextView) viewDialog.findViewById(R.id.tvValorLoterias);
            TextView tvHoraVentaLot = (TextView) viewDialog.findViewById(R.id.tvHoraVentaLoteria);
            TextView tvLoteria = (TextView) viewDialog.findViewById(R.id.tvLoteria);
            TextView tvConsecutivoLoterias = (TextView) viewDialog.findViewById(R.id.tvConsecutivoLoterias);
            TextView tvEstadoLoterias = (TextView) viewDialog.findViewById(R.id.tvEstadoLoterias);


            // Five lottery columns share the width with integer division; 1060 / 5 gives 212
            // pixels each, and any remainder is dropped.
            tv1LoteriaDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv2LoteriaDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv3LoteriaDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv4LoteriaDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv5LoteriaDet.getLayoutParams().width = (dimensionesPopup / 5);

            //ENCONTRAR LINEAR_LAYOUT_COLUMNAS
            LinearLayout tv1RecargasDet = (LinearLayout) viewDialog.findViewById(R.id.tv1Recargas);
            LinearLayout tv2RecargasDet = (LinearLayout) viewDialog.findViewById(R.id.tv2Recargas);
            LinearLayout tv3RecargasDet = (LinearLayout) viewDialog.findViewById(R.id.tv3Recargas);
            LinearLayout tv4RecargasDet = (LinearLayout) viewDialog.findViewById(R.id.tv4Recargas);
            LinearLayout tv5RecargasDet = (LinearLayout) viewDialog.findViewById(R.id.tv5Recargas);
            LinearLayout tv6RecargasDet = (LinearLayout) viewDialog.findViewById(R.id.tv6Recargas);

            //Encontrar View para opciones diferentes al entry_info_loterias
            TextView tvHoraVentaRec = (TextView) viewDialog.findViewById(R.id.tvHoraVentaRecargas);
            TextView tvOperadorRec = (TextView) viewDialog.findViewById(R.id.tvOperadorRecargas);
            TextView tvNumeroRec = (TextView) viewDialog.findViewById(R.id.tvNumeroRecargas);
            TextView tvValorRec = (TextView) viewDialog.findViewById(R.id.tvValorRecargas);
            TextView tvEstadoRec = (TextView) viewDialog.findViewById(R.id.tvEstadoRecargas);
            TextView tvTipoRec = (TextView) viewDialog.findViewById(R.id.tvTipoRecargas);


            // Recharge and prize tables have six columns, so each gets a sixth of the width, for
            // example 1060 / 6 = 176 pixels.
            tv1RecargasDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv2RecargasDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv3RecargasDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv4RecargasDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv5RecargasDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv6RecargasDet.getLayoutParams().width = (dimensionesPopup / 6);

            //ENCONTRAR LINEAR_LAYOUT_COLUMNAS DE FACTURAS
            LinearLayout tv1FacturasDet = (LinearLayout) viewDialog.findViewById(R.id.tv1Facturas);
            LinearLayout tv2FacturasDet = (LinearLayout) viewDialog.findViewById(R.id.tv2Facturas);
            LinearLayout tv3FacturasDet = (LinearLayout) viewDialog.findViewById(R.id.tv3Facturas);
            LinearLayout tv4FacturasDet = (LinearLayout) viewDialog.findViewById(R.id.tv4Facturas);
            LinearLayout tv5FacturasDet = (LinearLayout) viewDialog.findViewById(R.id.tv5Facturas);

            //Encontrar View para opciones diferentes al entry_info_loterias
            TextView tvHoraVentaFac = (TextView) viewDialog.findViewById(R.id.tvHoraVentaFactura);
            TextView tvCompañiaFac = (TextView) viewDialog.findViewById(R.id.tvCompañiaFacturas);
            TextView tvCuentaFac = (TextView) viewDialog.findViewById(R.id.tvCuentaFactura);
            TextView tvValorFac = (TextView) viewDialog.findViewById(R.id.tvValorFactura);
            TextView tvEstadoFac = (TextView) viewDialog.findViewById(R.id.tvEstadoFactura);


            tv1FacturasDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv2FacturasDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv3FacturasDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv4FacturasDet.getLayoutParams().width = (dimensionesPopup / 5);
            tv5FacturasDet.getLayoutParams().width = (dimensionesPopup / 5);

            //ENCONTRAR LINEAR_LAYOUT_COLUMNAS DE PREMIOS
            LinearLayout tv1PremiosDet = (LinearLayout) viewDialog.findViewById(R.id.tv1Premios);
            LinearLayout tv2PremiosDet = (LinearLayout) viewDialog.findViewById(R.id.tv2Premios);
            LinearLayout tv3PremiosDet = (LinearLayout) viewDialog.findViewById(R.id.tv3Premios);
            LinearLayout tv4PremiosDet = (LinearLayout) viewDialog.findViewById(R.id.tv4Premios);
            LinearLayout tv5PremiosDet = (LinearLayout) viewDialog.findViewById(R.id.tv5Premios);
            LinearLayout tv6PremiosDet = (LinearLayout) viewDialog.findViewById(R.id.tv6Premios);

            //Encontrar View para opciones diferentes al entry_info_loterias
            TextView tvHoraVentaPreDet = (TextView) viewDialog.findViewById(R.id.tvHoraVentaPremio);
            TextView tvModalidadPreDet = (TextView) viewDialog.findViewById(R.id.tvModalidadPremio);
            TextView tvLoteriaPreDet = (TextView) viewDialog.findViewById(R.id.tvLoteriaPremio);
            TextView tvValorApostadoPreDet = (TextView) viewDialog.findViewById(R.id.tvValorApostadoPremio);
            TextView tvValorPremioDet = (TextView) viewDialog.findViewById(R.id.tvValorPremio);
            TextView tvEstadoPremioDet = (TextView) viewDialog.findViewById(R.id.tvEstadoPremio);


            tv1PremiosDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv2PremiosDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv3PremiosDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv4PremiosDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv5PremiosDet.getLayoutParams().width = (dimensionesPopup / 6);
            tv6PremiosDet.getLayoutParams().width = (dimensionesPopup / 6);

            //ENCONTRAR LINEAR_LAYOUT_COLUMNAS DE LOTERIA NACIONAL
            LinearLayout tv1LotNacionalDet = (LinearLayout) viewDialog.findViewById(R.id.tv1LotNacional);
            LinearLayout tv2LotNacionalDet = (LinearLayout) viewDialog.findViewById(R.id.tv2LotNacional);
            LinearLayout tv3LotNacionalDet = (LinearLayout) viewDialog.findViewById(R.id.tv3LotNacional);
            LinearLayout tv4LotNacionalDet = (LinearLayout) viewDialog.findViewById(R.id.tv4LotNacional);

            //Encontrar View para opciones diferentes al entry_info_loterias
            TextView tvHoraVentaLotNacionalDet = (TextView) viewDialog.findViewById(R.id.tvHoraVentaLotNacional);
            TextView tvCodTransaccionLotNacionalDet = (TextView) viewDialog.findViewById(R.id.tvCodTransaccionLotNacional);
            TextView tvValorLotNacionalDet = (TextView) viewDialog.findViewById(R.id.tvValorLotNacional);
            TextView tvEstadoLotNacionalDet = (TextView) viewDialog.findViewById(R.id.tvEstadoLotNacional);


            // National lottery and raffle tables have four columns, so each gets a quarter of the
            // width.
            tv1LotNacionalDet.getLayoutParams().width = (dimensionesPopup / 4);
            tv2LotNacionalDet.getLayoutParams().width = (dimensionesPopup / 4);
            tv3LotNacionalDet.getLayoutParams().width = (dimensionesPopup / 4);
            tv4LotNacionalDet.getLayoutParams().width = (dimensionesPopup / 4);

            //ENCONTRAR LINEAR_LAYOUT_COLUMNAS DE RIFAS
            LinearLayout tv1RifasDet = (LinearLayout) viewDialog.findViewById(R.id.tv1Rifas);
            LinearLayout tv2RifasDet = (LinearLayout) viewDialog.findViewById(R.id.tv2Rifas);
            LinearLayout tv3RifasDet = (LinearLayout) viewDialog.findViewById(R.id.tv3Rifas);
            LinearLayout tv4RifasDet = (LinearLayout) viewDialog.findViewById(R.id.tv4Rifas);

            //Encontrar View para opciones diferentes al entry_info_loterias
            TextView tvHoraVentaRifasDet = (TextView) viewDialog.findViewById(R.id.tvHoraVentaRifas);
            TextView tvConsecutivoRifasDet = (TextView) viewDialog.findViewById(R.id.tvConsecutivoRifas);
            TextView tvValorRifasDet = (TextView) viewDialog.findViewById(R.id.tvValorRifas);
            TextView tvEstadoRifasDet = (TextView) viewDialog.findViewById(R.id.tvEstadoRifas);


            tv1RifasDet.getLayoutParams().width = (dimensionesPopup / 4);
            tv2RifasDet.getLayoutParams().width = (dimensionesPopup / 4);
            tv3RifasDet.getLayoutParams().width = (dimensionesPopup / 4);
            tv4RifasDet.getLayoutParams().width = (dimensionesPopup / 4);

            //ITENM TITULO
            tvTotalLot = (TextView) viewDialog.findViewById(R.id.tvTotalLoterias);
            // The section totals are formatted before the views are found, so each view only
            // receives ready text.
            tvTotalLot.setText(sbTotalLot);
            tvTotalRec = (TextView) viewDialog.findViewById(R.id.tvTotalRecargas);
            tvTotalRec.setText(sbTotalRec);
            tvTotalFac = (TextView) viewDialog.findViewById(R.id.tvTotalFacturas);
            tvTotalFac.setText(sbTotalFac);
            tvTotalPrem = (TextView) viewDialog.findViewById(R.id.tvTotalPremios);
            tvTotalPrem.setText(sbTotalPrem);
            tvTotalLotNacional = (TextView) viewDialog.findViewById(R.id.tvTotalLotNacional);
            tvTotalLotNacional.setText(sbTotalLotNacional);
            tvTotalRifas = (TextView) viewDialog.findViewById(R.id.tvTotalRifas);
            tvTotalRifas.setText(sbTotalRifas);
            tvTotalDia = (TextView) viewDialog.findViewById(R.id.tvResultadoTotal);
            tvTotalDia.setText(sbTotalDia);
//        Gravity Loterias
            tvEstadoLotNacionalDet.setGravity(Gravity.CENTER);

            tvValorLoteria.setGravity(Gravity.END);

//        Gravity Recargas
            tvValorRec.setGravity(Gravity.END);

//        Gravity Factura
            tvValorFac.setGravity(Gravity.END);

//        Gravity Premios
            tvValorPremioDet.setGravity(Gravity.END);

//        Gravity Loteria Nacional
            tvValorLotNacionalDet.setGravity(Gravity.END);

//        Gravity Boleta Rifas
            tvTotalRifas.setGravity(Gravity.CENTER);

            puntoventa = (TextView) viewDialog.findViewById(R.id.puntoVenta);
            fechaHora = (TextView) viewDialog.findViewById(R.id.fechaHora);

            //SizeTitulosMonitor
            if (Constants.DISPLAY_MONITOR) {
                TextView tvTittleMonitor = (TextView) viewDialog.findViewById(R.id.tvTittleVentaDia);
                tvTittleMonitor.setTextSize(20f);

                // Monitor mode pads the content by 300 pixels on both sides and enlarges titles,
                // labels and totals; these values are fixed pixel counts, not scaled to density.
                LinearLayout linear = (LinearLayout) viewDialog.findViewById(R.id.ltPopupDetalleVentaDia);
                int px = 300;
                linear.setPadding(px, 0, px, 0);
                puntoventa.setTextSize(20f);
                fechaHora.setTextSize(20f);

                TextView TotalLot = (TextView) viewDialog.findViewById(R.id.TotalLot);
                TotalLot.setTextSize(15f);

                TextView TotalRec = (TextView) viewDialog.findViewById(R.id.TotalRec);
                TotalRec.setTextSize(15f);

                TextView TotalFac = (TextView) viewDialog.findViewById(R.id.TotalFac);
                TotalFac.setTextSize(15f);

                TextView TotalPrem = (TextView) viewDialog.findViewById(R.id.TotalPrem);
                TotalPrem.setTextSize(15f);

                TextView TotalLotNacional = (TextView) viewDialog.findViewById(R.id.TotalLotNacional);
                TotalLotNacional.setTextSize(15f);

                TextView TotalResultado = (TextView) viewDialog.findViewById(R.id.TotalResultado);
                TotalResultado.setTextSize(15f);

                TextView TotalRifas = (TextView) viewDialog.findViewById(R.id.TotalRifas);
                TotalRifas.setTextSize(15f);

                tvTotalLot.setTextSize(15f);
                tvTotalRec.setTextSize(15f);
                tvTotalFac.setTextSize(15f);
                tvTotalPrem.setTextSize(15f);
                tvTotalLotNacional.setTextSize(15f);
                tvTotalDia.setTextSize(15f);
                tvTotalRifas.setTextSize(15f);


                // The labels are shifted with fixed start margins; the bills label is given the
                // same 350 margin twice.
                ViewGroup.MarginLayoutParams mlpTotalLot = (ViewGroup.MarginLayoutParams) TotalLot.getLayoutParams();
                mlpTotalLot.setMarginStart(350);
                TotalLot.setLayoutParams(mlpTotalLot);


                ViewGroup.MarginLayoutParams mlpTotalRec = (ViewGroup.MarginLayoutParams) TotalRec.getLayoutParams();
                mlpTotalRec.setMarginStart(250);
                TotalRec.setLayoutParams(mlpTotalRec);

                ViewGroup.MarginLayoutParams mlpTotalFac = (ViewGroup.MarginLayoutParams) TotalFac.getLayoutParams();
                mlpTotalFac.setMarginStart(350);
                TotalFac.setLayoutParams(mlpTotalFac);

                ViewGroup.MarginLayoutParams mlpTotalPrem = (ViewGroup.MarginLayoutParams) TotalPrem.getLayoutParams();
                mlpTotalPrem.setMarginStart(450);
                TotalPrem.setLayoutParams(mlpTotalPrem);

                ViewGroup.MarginLayoutParams mlpTotalFac2 = (ViewGroup.MarginLayoutParams) TotalFac.getLayoutParams();
                mlpTotalFac2.setMarginStart(350);
                TotalFac.setLayoutParams(mlpTotalFac2);

                ViewGroup.MarginLayoutParams mlpTotalRifas = (ViewGroup.MarginLayoutParams) TotalRifas.getLayoutParams();
                mlpTotalRifas.setMarginStart(350);
                TotalRifas.setLayoutParams(mlpTotalRifas);

                // Section titles grow to 30 and column headers to 20 on a monitor display.
                titleLoterias.setTextSize(30f);
                titleRecargas.setTextSize(30f);
                titleFacturas.setTextSize(30f);
                titlePremios.setTextSize(30f);
                tittleLotNacional.setTextSize(30f);
                tittleRifas.setTextSize(30f);
                tvHoraVentaLot.setTextSize(20f);
                tvLoteria.setTextSize(20f);
                tvConsecutivoLoterias.setTextSize(20f);
                tvValorLoteria.setTextSize(20f);
                tvEstadoLoterias.setTextSize(20f);
                tvEstadoRifasDet.setTextSize(20f);
                tvHoraVentaRec.setTextSize(20f);
                tvOperadorRec.setTextSize(20f);
                tvNumeroRec.setTextSize(20f);
                tvValorRec.setTextSize(20f);
                tvEstadoRec.setTextSize(20f);
                tvTipoRec.setTextSize(20f);
                tvConsecutivoRifasDet.setTextSize(20f);
                tvHoraVentaFac.setTextSize(20f);
                tvCompañiaFac.setTextSize(20f);
                tvCuentaFac.setTextSize(20f);
                tvValorFac.setTextSize(20f);
                tvEstadoFac.setTextSize(20f);
                tvHoraVentaRifasDet.setTextSize(20f);
                tvHoraVentaPreDet.setTextSize(20f);
                tvModalidadPreDet.setTextSize(20f);
                tvLoteriaPreDet.setTextSize(20f);
                tvValorApostadoPreDet.setTextSize(20f);
                tvValorPremioDet.setTextSize(20f);
                tvEstadoPremioDet.setTextSize(20f);
                tvValorRifasDet.setTextSize(20f);
                tvHoraVentaLotNacionalDet.setTextSize(20f);
                tvCodTransaccionLotNacionalDet.setTextSize(20f);
                tvValorLotNacionalDet.setTextSize(20f);
                tvEstadoLotNacionalDet.setTextSize(20f);

            }

            //Encontramos las columnas para mostrar o ocultar su contenido segun lo que tenga
            columnsLoterias = (TableLayout) viewDialog.findViewById(R.id.columnsLoterias);
            columnsRecargas = (TableLayout) viewDialog.findViewById(R.id.columnsRecargas);
            columnsFacturas = (TableLayout) viewDialog.findViewById(R.id.columnsFacturas);
            columnsPremios = (TableLayout) viewDialog.findViewById(R.id.columnsPremios);
            columnsLotNacional = (TableLayout) viewDialog.findViewById(R.id.columnsLotNacional);
            columnsRifas = (TableLayout) viewDialog.findViewById(R.id.columnsRifas);


            // The header shows the searched date with the server time from the reply, not the
            // device time.
            String sbFechaHora = sbDate + " " + horaActual;
            fechaHora.setText(sbFechaHora);
            puntoventa.setText(sbNombreBanca);

            relativeTotLot = (LinearLayout) viewDialog.findViewById(R.id.relativeTotLot);
            relativeTotRec = (LinearLayout) viewDialog.findViewById(R.id.relativeTotRec);
            relativeTotFac = (LinearLayout) viewDialog.findViewById(R.id.relativeTotFac);
            relativeTotPrem = (LinearLayout) viewDialog.findViewById(R.id.relativeTotPrem);
            relativeTotLotNacional = (LinearLayout) viewDialog.findViewById(R.id.relativeTotLotNacional);
            relativeTotRifas = (LinearLayout) viewDialog.findViewById(R.id.relativeTotRifas);

            // Each section's title, totals row and column header are hidden when its list is
            // empty, so only sections with rows take space.
            titleLoterias.setVisibility(objVentaDetalleLoterias.size() == 0 ? View.GONE : View.VISIBLE);
            relativeTotLot.setVisibility(objVentaDetalleLoterias.size() == 0 ? View.GONE : View.VISIBLE);
            columnsLoterias.setVisibility(objVentaDetalleLoterias.size() == 0 ? View.GONE : View.VISIBLE);

            titleRecargas.setVisibility(objVentaDetalleRecargas.size() == 0 ? View.GONE : View.VISIBLE);
            relativeTotRec.setVisibility(objVentaDetalleRecargas.size() == 0 ? View.GONE : View.VISIBLE);
            columnsRecargas.setVisibility(objVentaDetalleRecargas.size() == 0 ? View.GONE : View.VISIBLE);

            titleFacturas.setVisibility(objVentaDetalleFacturas.size() == 0 ? View.GONE : View.VISIBLE);
            relativeTotFac.setVisibility(objVentaDetalleFacturas.size() == 0 ? View.GONE : View.VISIBLE);
            columnsFacturas.setVisibility(objVentaDetalleFacturas.size() == 0 ? View.GONE : View.VISIBLE);

            titlePremios.setVisibility(objVentaDetallePremios.size() == 0 ? View.GONE : View.VISIBLE);
            relativeTotPrem.setVisibility(objVentaDetallePremios.size() == 0 ? View.GONE : View.VISIBLE);
            columnsPremios.setVisibility(objVentaDetallePremios.size() == 0 ? View.GONE : View.VISIBLE);

            tittleLotNacional.setVisibility(objVentaDetalleLoteriaNacional.size() == 0 ? View.GONE : View.VISIBLE);
            relativeTotLotNacional.setVisibility(objVentaDetalleLoteriaNacional.size() == 0 ? View.GONE : View.VISIBLE);
            columnsLotNacional.setVisibility(objVentaDetalleLoteriaNacional.size() == 0 ? View.GONE : View.VISIBLE);

            tittleRifas.setVisibility(objVentaDetalleBoletasVendidas.size() == 0 ? View.GONE : View.VISIBLE);
            relativeTotRifas.setVisibility(objVentaDetalleBoletasVendidas.size() == 0 ? View.GONE : View.VISIBLE);
            columnsRifas.setVisibility(objVentaDetalleBoletasVendidas.size() == 0 ? View.GONE : View.VISIBLE);

            // When all six lists are empty, only an alert is shown and the dialog built above is
            // never displayed; this covers both a day without sales and an unsuccessful reply.
            if (objVentaDetalleLoterias.size() == 0
                    && objVentaDetalleRecargas.size() == 0
                    && objVentaDetalleFacturas.size() == 0
                    && objVentaDetallePremios.size() == 0
                    && objVentaDetalleLoteriaNacional.size() == 0
                    && objVentaDetalleBoletasVendidas.size() == 0) {
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_no_existen_registros));
            } else {
                /** *Encontramos el reclyclerView*** */
                rvDetalleLoterias = (RecyclerView) viewDialog.findViewById(R.id.rvInfoLoterias);
                rvDetalleRecargas = (RecyclerView) viewDialog.findViewById(R.id.rvInfoRecargas);
                rvDetalleFacturas = (RecyclerView) viewDialog.findViewById(R.id.rvInfoFacturas);
                rvDetallePremios = (RecyclerView) viewDialog.findViewById(R.id.rvInfoPremios);
                rvDetalleLotNacional = (RecyclerView) viewDialog.findViewById(R.id.rvInfoLotNacional);
                rvInfoRifas = (RecyclerView) viewDialog.findViewById(R.id.rvInfoRifas);
                // Each RecyclerView gets its own adapter over one list; the field ends up holding
                // the raffle adapter, the last one built.
                objVentasDiasAdapter = new VentasDiaTittleAdapter(objFragment.getContext(), objVentaDetalleLoterias, objFragment.getActivity(), objFragment);
                rvDetalleLoterias.setLayoutManager(new LinearLayoutManager(objFragment.context));
                rvDetalleLoterias.setAdapter(objVentasDiasAdapter);
                objVentasDiasAdapter = new VentasDiaTittleAdapter(objFragment.getContext(), objVentaDetalleRecargas, objFragment.getActivity(), objFragment);
                rvDetalleRecargas.setLayoutManager(new LinearLayoutManager(objFragment.context));
                rvDetalleRecargas.setAdapter(objVentasDiasAdapter);
                objVentasDiasAdapter = new VentasDiaTittleAdapter(objFragment.getContext(), objVentaDetalleFacturas, objFragment.getActivity(), objFragment);
                rvDetalleFacturas.setLayoutManager(new LinearLayoutManager(objFragment.context));
                rvDetalleFacturas.setAdapter(objVentasDiasAdapter);
                objVentasDiasAdapter = new VentasDiaTittleAdapter(objFragment.getContext(), objVentaDetallePremios, objFragment.getActivity(), objFragment);
                rvDetallePremios.setLayoutManager(new LinearLayoutManager(objFragment.context));
                rvDetallePremios.setAdapter(objVentasDiasAdapter);
                objVentasDiasAdapter = new VentasDiaTittleAdapter(objFragment.getContext(), objVentaDetalleLoteriaNacional, objFragment.getActivity(), objFragment);
                rvDetalleLotNacional.setLayoutManager(new LinearLayoutManager(objFragment.context));
                rvDetalleLotNacional.setAdapter(objVentasDiasAdapter);
                objVentasDiasAdapter = new VentasDiaTittleAdapter(objFragment.getContext(), objVentaDetalleBoletasVendidas, objFragment.getActivity(), objFragment);
                rvInfoRifas.setLayoutManager(new LinearLayoutManager(objFragment.context));
                rvInfoRifas.setAdapter(objVentasDiasAdapter);

                // The negative button has an empty listener; AlertDialog closes itself when one of
                // its buttons is clicked, so no code is needed to dismiss it.
                dialogBuilder.setView(viewDialog)
                        .setNegativeButton(objFragment.getString(R.string.btn_cancelar_min), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                // The dialog is created and shown before its button is restyled.
                alert = dialogBuilder.create();
                alert.show();
                // getButton only returns the button after the dialog has been shown, which is why
                // this resize comes after show().
                if (Constants.DISPLAY_MONITOR) {
                    Button btn_cancelar = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    btn_cancelar.setTextSize(30);
                }
            }
        } catch (AppException e) {
            // Only AppException is caught here; runtime errors from parsing leave the method and
            // are reported by the calling task.
            e.printStackTrace();
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Constantes
     */
    private final int BUTTON_CANCEL = 1594097670;

    /**
     * Clase para peticion Ultima Recarga
     */
    private class UltimaRecargaAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Shows the progress message before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Cargar progress
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // onPreExecute already runs on the UI thread, so runOnUiThread runs this right
                    // away.
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_recharge_last));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            // Sends a request made of the leading code as the first record, then user code,
            // session id and FICHO separated by SEPARADOR_CAMPO.
            try {

                // A new Connection is built per request from the fragment context.
                Connection objConnection = new Connection(objFragment.context);
                String sbPeticion = "500002";  //CLASE

                StringBuilder sb = new StringBuilder();
                sb.append(sbPeticion).append(Constants.SEPARADOR_REGISTRO);

                // jsDataUser and objDataUser come from the constructor, so they must have been
                // loaded without error before this task runs.
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(objDataUser.getString("FICHO"));
                return objConnection.sendTransaction(sb.toString());
            } catch (Exception e) {
                // The exception is returned instead of thrown, so onPostExecute receives it as the
                // result object and can report it on the UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            try {

                // The progress message is dismissed before any result handling, so it closes on
                // success and on failure alike.
                Utilities.dismiss();

                // A non-empty text from validateTypeError is shown as the error; otherwise the
                // result is passed on as reply text.
                String sbError = MessageError.validateTypeError(o);

                if (!Utilities.isEmpty(sbError)) {
                    Utilities.showAlertDialog(objFragment.context, sbError);
                } else {
                    procesarUltimaRecarga(o.toString());
                }

            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Puts the last recharge into the fragment's summary card: hour, number and value, with value
     * row made visible.
     */
    private void procesarUltimaRecarga(String response) throws AppException {

        String hora = null, operador = null, numero = null, valor = null;
        MessageError objMessageError = new MessageError(response);

        // An unsuccessful reply only shows its description, and the card keeps whatever it showed
        // before.
        if (objMessageError.esExitosa()) {

            // The first two characters are dropped before the fields are split, so a reply shorter
            // than two characters throws here.
            response = response.substring(2);
            Parser objParser = new Parser(response, Constants.SEPARADOR_CAMPO);

            hora = objParser.nextString();
            operador = objParser.nextString();
            numero = objParser.nextString();
            valor = objParser.nextString();

            // The card views are shared with procesarTotalVentas, so each method sets every title
            // and visibility it relies on.
            objFragment.cvRecharge.setVisibility(View.VISIBLE);

            objFragment.tvSearchRecharge.setText(activity.getString(R.string.lblUltimaRecarga));  //Recargas
            objFragment.tvHourTitle.setText(activity.getString(R.string.lblHora));
            objFragment.tvHour.setText(hora);
            objFragment.tvNumberTitle.setText(activity.getString(R.string.lblNumero)); //COL 2 FILA 3
            objFragment.tvNumber.setText(numero);

            // The value row is turned back on because procesarTotalVentas hides it.
            objFragment.tvValueTitle.setVisibility(View.VISIBLE);
            objFragment.tvValue.setVisibility(View.VISIBLE);

            objFragment.tvValueTitle.setText(activity.getString(R.string.lblValor)); //COL 2 FILA 3
            objFragment.tvValue.setText(valor);

        } else {
            Utilities.showAlertDialog(objFragment.context, objMessageError.sbDescripcion);
        }
    }


    /**
     * Clase para peticion TotalVenta
     */
    private class TotalVentaRecargasAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Same progress handling as the last-recharge task, with the same message string.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Cargar progress
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_recharge_last));
                }
            });


        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                // The request layout matches the last-recharge request and differs only in the
                // leading code.
                Connection objConnection = new Connection(objFragment.context);

                String sbPeticion = "500004";  //CLASE
                StringBuilder sb = new StringBuilder();
                sb.append(sbPeticion).append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(objDataUser.getString("FICHO"));
                return objConnection.sendTransaction(sb.toString());
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            try {

                Utilities.dismiss();

                String sbError = MessageError.validateTypeError(o);

                if (!Utilities.isEmpty(sbError)) {
                    Utilities.showAlertDialog(objFragment.context, sbError);
                } else {
                    procesarTotalVentas(o.toString());
                }

            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Puts sales totals into the same summary card, using the hour and number rows and hiding the
     * value row.
     */
    private void procesarTotalVentas(String response) throws AppException {

        String cupo = null, hora = null, ventaDiaria = null;
        MessageError objMessageError = new MessageError(response);

        if (objMessageError.esExitosa()) {

            // As in procesarUltimaRecarga, the first two characters are removed before the fields
            // are split.
            response = response.substring(2);
            Parser objParser = new Parser(response, Constants.SEPARADOR_CAMPO);

            cupo = objParser.nextString();
            hora = objParser.nextString();
            ventaDiaria = objParser.nextString();

            // Fields are read in order cupo, hora, ventaDiaria; tvHour receives hora and tvNumber
            // receives ventaDiaria.
            objFragment.cvRecharge.setVisibility(View.VISIBLE);

            objFragment.tvSearchRecharge.setText(activity.getString(R.string.lblTitleTotalVenta));  //Total Ventas
            objFragment.tvHourTitle.setText(activity.getString(R.string.lblCupoDisponible)); //COL 1 FILA 2
            objFragment.tvHour.setText(hora);
            objFragment.tvNumberTitle.setText(activity.getString(R.string.lblVentaHoy)); //COL 2 FILA 3
            objFragment.tvNumber.setText(ventaDiaria);

            // Only two data rows are used here, so the value row is hidden until
            // procesarUltimaRecarga shows it again.
            objFragment.tvValueTitle.setVisibility(View.GONE);
            objFragment.tvValue.setVisibility(View.GONE);

        } else {
            Utilities.showAlertDialog(objFragment.context, objMessageError.sbDescripcion);
        }
    }

    /**
     * Clase para peticion detalle de venta
     */
    private class SearchDetailSaleAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Shows the detail-loading message while the request is in flight.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Cargar progress
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_detail_sale));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {


                // The detail request adds the date from sbDate after the user code and session id,
                // in place of FICHO.
                Connection objConnection = new Connection(objFragment.context);
                String jsDatos = "109752";
                StringBuilder sb = new StringBuilder();
                sb.append(jsDatos).append(Constants.SEPARADOR_REGISTRO);

                sb.append(jsDataUser.getString("CODIGO_USUARIO"));
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));
                sb.append(Constants.SEPARADOR_CAMPO);
                // sbDate was set on the UI thread in validateDates before execute(), so this read
                // sees the date of the search that was just started.
                sb.append(sbDate);
                return objConnection.sendTransaction(sb.toString());
            } catch (Exception e) {
                // Returned like the other tasks, so connection failures are reported by
                // onPostExecute.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            try {

                // The progress message closes before the parse, so it is gone when the dialog or
                // an alert appears.
                Utilities.dismiss();

                String sbError = MessageError.validateTypeError(o);

                if (!Utilities.isEmpty(sbError)) {
                    Utilities.showAlertDialog(objFragment.context, sbError);
                } else {
                    // Parsing and building the dialog run on the UI thread here, and any exception
                    // they throw is caught below and shown as an alert.
                    informacionVentasDia(o.toString());
                }

            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Gives other classes the popup width computed by the latest dialog build, printing it to
     * standard output first.
     */
    public static int obtenerWidthPopUp() {
        System.out.println("dimensionesPopup");
        System.out.println(dimensionesPopup);
        return dimensionesPopup;
    }
}
