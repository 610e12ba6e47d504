/*
 * Runs a cash-register reconciliation screen for a CuadreCajaFragment. It builds
 * separator-delimited request strings, sends them through Connection inside AsyncTask subclasses,
 * parses the replies with Parser and writes the results into the fragment's views, popups and
 * printed tickets. The consult button starts a per-date portfolio request and a date-range summary
 * request. The summary parser refills shared JSON arrays, five detail lists and Double totals, and
 * both the popup and the two print layouts read that state, so printing needs a finished consult
 * first. Other buttons handle cash collection, loss disbursements behind a token check, and a
 * banknote count with its own ticket.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.CuadrecajaTicketAdapter;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.general.DefaultItemADT;
import co.bralevo.caribbean.general.DefaultItemAdapter;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;
import co.bralevo.caribbean.objects.TableResumen;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.math.BigDecimal;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener for the fragment's buttons, the popup's buttons and the
 * date-picker result. onClick dispatches by view id, and each branch either changes views directly
 * or starts one of the inner AsyncTask classes. Each task's onPostExecute hands the reply to one
 * of the parsing methods on the UI thread.
 */
public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * These values equal the literal tags that onClick passes to showCalendar. onDateSet compares
     * the dialog tag against the same strings to choose which date field to fill.
     */
    private static final String TAG_CALENDAR = "date_inicial";
    private static final String TAG_CALENDAR_FINAL = "date_final";
    /**
     * The popup's positive and neutral buttons get these values as view ids once the dialog is
     * shown. onClick matches the same numbers as literal case labels, so each constant must stay
     * equal to its case label or the print buttons fall through to the default branch.
     */
    private final int BUTTON_PRINT_DETAILED = 1594097670;
    private final int BUTTON_PRINT_ABSTRACT = 1594097671;
    private View lyCuadreAndroid;
    private RecyclerView rcDetallesFacturas, rcDetallesRecarga, rcDetallesPaquete, rcDetallesAnulados, rcDetallePremiosVencidos;
    private Dialog dialog;
    private Button btnCerrar, dlgBtnValidar, dlgBtnGenerar, dlgBtnClose;
    private LinearLayout lyDetalleFactura, lyDetalleRecarga, lyDetallePaquete, lyDetalleAnulado,
            lyDetallePremiosVencidos, lyTotalPremiosVencidos;
    private EditText txtValorPerdida, txtToken;
    private TextView tvCaja, tvTextoProveedorPaquete, tvTextoMontoPaquete,
            tvNombreRecaudador, tvTextoComisionPaquete, tvTextoComisionRecarga, tvTextoComisionFactura,
            tvTextoMontoRecarga, tvTextoMontoFactura, tvTextoOperadorFactura, tvTextoOperadorRecarga,
            tvDetalleFactura, tvDetallesRecargas, tvDetallePremiosVencidos, tvDetallesAnulados, tvDetallePaquete, fechaInicio
            ;
    /**
     * One adapter per detail list. popup() rebuilds all five each time it runs, over the list
     * objects current at that moment.
     */
    private CuadrecajaTicketAdapter objAdapterCuadreCaja, objAdapterCuadreCaja1, objAdapterCuadreCaja2,
            objAdapterCuadreCaja3, objAdapterCuadreCaja4;
    private TextView fechaFinal;
    private ArrayList<TableResumen> lstTableResumen;
    private ArrayList<TableResumen> lstTableResumenLoteria;
    private ArrayList<TableResumen> lstTableResumenLoteriaCuadre;
    private ArrayList<TableResumen> lstTableResumenLoteriaNacionalCuadre;
    private ArrayList<TableResumen> lstTableResumenRecargas;
    private ArrayList<TableResumen> lstTableResumenFacturas;
    private ArrayList<TableResumen> lstTableResumenPaquetes;
    private ArrayList<TableResumen> lstTableResumenTotal;
    private ArrayList<TableResumen> lstTableResumenPremio;

    private TextView ticketspagadoshoy, ventatotal, comisiones, gastos, envioperdidas, premiossinpagar,
            ticketsvencidos, faltantesaldia, valoraentregar, ultimorecaudo, totalticketspagadoshoy,
            totalticketsvencidos, deotropuntodeventa, pagadosdediasanteriores, cajaanterior, enotropuntodeventa
            , banca, fechaHoraCuadre, anulacionesFacturas, anulacionesRecargas, comisionFacturas, comisionRecarga,
            ventabrutaFacturas, ventabrutaRecargas, ventabrutaLoterias, anulacionesRifas, comisionRifas,
            comisionLoterias, premiosLoterias, beneficioRifas, ventaBrutaRifas, benficioFacturas, benficioRecargas,
            benficioLoterias, totalBeneficios, ventaNetaRifas, ventaNetaLoterias;
    private TextView pagadosdehoy;
    AlertDialog alert, alertPopUp;
    private SharedPreferences objShared;
    private String sbMacPrinter;
    /**
     * The formatted caja value with a leading dollar sign. popup() sets it and the detailed ticket
     * prints it unchanged, so it always reflects the most recent popup, not a fresh calculation.
     */
    private String sbCajaTotal;
    private String varValorNeto;
    /**
     * Collector entries built by getRecaudadores for the collector spinner. The selected item id
     * of that spinner is sent as the collector code when cash is collected.
     */
    private ArrayList<DefaultItemADT> objItemsPromotores;
    /**
     * fechaActual and horaActual come from the date record of the summary reply, and
     * fechaHoraActual joins them with one space. The summary print replaces its dashes with
     * slashes in place, so a popup opened afterwards shows the slashed form.
     */
    private String fechaHoraActual = "";
    private String fechaActual = "";
    private String horaActual = "";
    private TextView txtTitulo;
    /**
     * Detail rows for the popup and the detailed ticket. Item1 holds voided tickets, item2
     * top-ups, item3 packages, item4 invoices and item5 expired prizes. Each consult replaces the
     * lists before the parser appends to them.
     */
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem1;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem2;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem3;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem4;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem5;
    /**
     * Filled from the cuadre record with a leading dollar sign. Before numeric use the dollar sign
     * and commas are stripped again, so "$1,250.5" becomes 1250.5. Parsing an empty string here
     * throws, which is why popup and printing need a finished consult.
     */
    String sbcartera = "", sbvalorconcepto = "", sbfaltantes = "";
    /**
     * Prizes paid on earlier days, read from the cuadre record. It is shown and printed on its own
     * and is part of the popup's paid-tickets total.
     */
    Double dbPagadosAnteriores=0d;

    /**
     * Summary arrays that getRecargasPremios replaces with new empty arrays on every parse. Each
     * summary array receives at most one object per parse, so the loops that read them run zero
     * times or once.
     */
    private JSONArray rcAnulados = new JSONArray(),
            rcGanadores = new JSONArray(),
            rcRecargas = new JSONArray(),
            rcPaquetes = new JSONArray(),
            rcFacturas = new JSONArray(),
            rcPremiosVencidos = new JSONArray(),
            rcResumenLoterias = new JSONArray()
            , rcResumenLoteriasCuadre = new JSONArray()
            , rcResumenLoteriasNacionalCuadre = new JSONArray()
            , rcResumenRecargas = new JSONArray()
            , rcResumenPaquetes = new JSONArray()
            , rcResumenFacturas = new JSONArray()
            , rcResumenRifas = new JSONArray()
            , rcTotal = new JSONArray()
            , rcCartera = new JSONArray()
            , rcPremiosPagados = new JSONArray()
            , rcVentas = new JSONArray();

    //variable global para validar que el usuario no saque mas de lo permitido
    private float dbValorPagar = 0, dbCarteraTotal = 0f, dbFaltantesTotal = 0f, dbPremiosTotal = 0f,
            dbDevPremiosAntTotal = 0f;
    /**
     * dbTotalPremiosVencidos is reset to zero and re-summed from the expired-prize lines on every
     * parse, then shown in the popup and the detailed ticket.
     */
    private Double dbTotalPagoPremios = 0.0, dbTotalPremiosVencidos = 0.0;
    /**
     * Copied from the two date fields when consulting. Printing uses these copies, not the current
     * field text, so changing a date after a consult does not change the printed range until the
     * next consult.
     */
    private String sbFecha = "", sbFechaInicial = "", sbCaja = "";
    private NestedScrollView nsScroll;
    /**
     * Point-of-sale number from the company record. It is printed in the "Banca No" header line
     * and shown in the popup.
     */
    private int nuIdPuntoVenta = 0;
    private float dbMontoRecaudado = 0;
    private String dbTotalPagoPremiosString = "", beneficioRecargasString = "", beneficioFacturasString = "",
            beneficioLoteriasString = "";
    private Activity activity;
    private String sbNombreEmpresa = "", sbNombreVendedor = "";

    /**
     * Field initializers run in textual order, so every one of these Doubles starts as the 0.0
     * already held by dbTotalPagoPremios. The totals record of each summary reply overwrites most
     * of them.
     */
    Double ventaTotalString = dbTotalPagoPremios, dbventatotal = dbTotalPagoPremios, dbcomisiones = dbTotalPagoPremios,
            dbticketspagadoshoy = dbTotalPagoPremios, dbgastos = dbTotalPagoPremios, dbenvioperdidas = dbTotalPagoPremios,
            dbpremiossinpagar = dbTotalPagoPremios, dbticketsvencidos = dbTotalPagoPremios,
            dbfaltatesaaldia = dbTotalPagoPremios, dbCaja = dbTotalPagoPremios;
    /**
     * Set in popup() to prizes paid on earlier days plus prizes paid today, for example 100 + 300
     * = 400.
     */
    private double pagadospararestar = 0;
    private double dbTotalPagoPaquetes;
    /**
     * Last layout choice passed to imprimirCuadreCaja. ImprimirCuadreCajaAsyncTask and
     * ImprimirDesembolsoCuadreCajaAsyncTask read it when they print, so a disbursement receipt
     * uses whichever layout was last printed (true before any print).
     */
    public Boolean sbBlCompleto = true;
    private CuadreCajaFragment objFragment;
    public String sbNombreBanca, sbNombre;
    private CuadreCajaHandler objCajaHandler;

    private JSONObject jsDataUser;

    /**
     * The three arrays are parallel. Index i ties an input id, the id of its value label and the
     * banknote or coin price, ten entries each, so their lengths must stay equal.
     */
    int[] inputIds = {R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6,R.id.input7, R.id.input8, R.id.input9, R.id.input10};
    int[] valorIds = {R.id.tvvalor1, R.id.tvvalor2, R.id.tvvalor3, R.id.tvvalor4, R.id.tvvalor5, R.id.tvvalor6, R.id.tvvalor7, R.id.tvvalor8, R.id.tvvalor9, R.id.tvvalor10};
    int[] precios = {2000, 1000, 500, 200, 100, 50, 25, 10, 5, 1};
    /**
     * Filled by showPopupArqueoCaja with the views of the latest count popup. ImpresionArqueo and
     * logArqueoCaja read quantities and values from these views.
     */
    EditText[] inputs = new EditText[10];
    TextView[] valoresFin = new TextView[10];

    /**
     * Reads the stored user JSON, splits NOMBRE_BANCA and runs init. Any failure shows the
     * exception message in an alert, and init is skipped if the failure comes first.
     */
    public CuadreCajaHandler(final CuadreCajaFragment objFragment) {
        try {
            this.objFragment = objFragment;
            activity = objFragment.getActivity();
            String sbJson = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbJson);
            objCajaHandler=this;
            // The text before the first dash becomes sbNombreBanca and the text after it becomes
            // sbNombre. For example, "A-B" gives "A" and "B". A name without a dash throws an
            // index exception at the second element and ends in the alert.
            String sbNombre = jsDataUser.getString("NOMBRE_BANCA");
            String[] sbArrayNombreBanca = sbNombre.split("-");

            sbNombreBanca = sbArrayNombreBanca[0];
            this.sbNombre = sbArrayNombreBanca[1];
            // init runs last because its listeners and tasks use activity, jsDataUser and
            // objFragment, which are set above.
            init();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Returns the day before Utilities.getFechaActual() as text. Calendar.add on DAY_OF_YEAR rolls
     * across month and year boundaries, so the first of a month gives the last day of the previous
     * month.
     */
    public static String getDateYesterday() throws Exception {
        Calendar calen = Calendar.getInstance();
        calen.setTime(Utilities.getFechaActual());
        calen.add(Calendar.DAY_OF_YEAR, -1); // subtract one day from today's date
        System.out.println("calendar >>>" + calen.getTime());
        Date date = calen.getTime();
        // For formatting, SimpleDateFormat treats a year field of any length other than two as a
        // number padded to at least that width. So three y letters still print the full four-digit
        // year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");

        String yesterdayAsString = sdf.format(date);
        System.out.println("Start Date " + yesterdayAsString);

        return yesterdayAsString;
    }

    /**
     * Reads the printer MAC, sets up recyclerview1 outside monitor mode, resets the five ticket
     * lists, attaches the capping focus listeners and starts loading the last cuadre (and, outside
     * monitor mode, the pending provision).
     */
    public void init() throws Exception {

        Log.e("TAGCUADRE", "VA PASAR PERDIDA ");
        // The printer MAC is read from the default shared preferences under MAC_PRINTER, with an
        // empty string when nothing is stored.
        objShared = PreferenceManager.getDefaultSharedPreferences(activity);
        sbMacPrinter = objShared.getString("MAC_PRINTER", "");
        // recyclerview1 gets a horizontal layout manager only when Constants.DISPLAY_MONITOR is
        // false.
        if (!Constants.DISPLAY_MONITOR) {

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(objFragment.getActivity(), LinearLayoutManager.HORIZONTAL, false);

            objFragment.recyclerview1.setLayoutManager(mLayoutManager);
        }

        // The lists start empty so popup() and the print layouts can call size() on them before
        // any consult.
        lstCuadrecajaItem1 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem2 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem3 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem4 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem5 = new ArrayList<CuadreCajaTicketVirtual>();

        // Caps the amount to collect when the field loses focus. Commas are stripped before
        // parsing, and an empty field is left alone. With dbValorPagar at 1300 and "1,500" typed,
        // 1500 > 1300, so the field becomes "1300.0", which is String.valueOf of a double.
        objFragment.edtValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !objFragment.edtValor.getText().toString().replaceAll(",", "").isEmpty()) {
                    System.out.println("change focus edtValor >>>> ");
                    System.out.println(objFragment.edtValor.getText().toString());
                    double dp_valor_pagar = dbValorPagar;
                    double dp_valor_ingresado = Double.parseDouble(objFragment.edtValor.getText().toString().replaceAll(",", ""));
                    if (dp_valor_ingresado > dp_valor_pagar) {
                        objFragment.edtValor.setText(String.valueOf(dp_valor_pagar));
                    }
                }
            }
        });

        // Caps the delivered disbursement at the value sent. Both texts are parsed as they stand,
        // without removing commas. With 500 sent and 800 typed, the field is set back to "500.0".
        objFragment.txtValorEntrega.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !objFragment.txtValorEnvio.getText().toString().isEmpty() && !objFragment.txtValorEntrega.getText().toString().isEmpty()) {
                    System.out.println("change focus edtValor >>>> ");
                    System.out.println(objFragment.txtValorEnvio.getText().toString());
                    System.out.println(objFragment.txtValorEntrega.getText().toString());

                    double dp_valor_envio = Double.parseDouble(objFragment.txtValorEnvio.getText().toString());
                    double dp_valor_entrega = Double.parseDouble(objFragment.txtValorEntrega.getText().toString());
                    if (dp_valor_entrega > dp_valor_envio) {
                        objFragment.txtValorEntrega.setText(String.valueOf(dp_valor_envio));
                    }
                }
            }
        });
        // Starts the request for the last cuadre, whose reply fills the start and end date fields.
        // Outside monitor mode it also starts the request for a pending disbursement, whose reply
        // can open the provision card.
        new getUltimoCuadreCajaAsyncTask().execute();
        if (!Constants.DISPLAY_MONITOR) new getProvisioneDesembolsosAsyncTask().execute();

        if (Build.MODEL.equals("V1-B25")) {
            System.out.println("entro pda v1");
        }else if (Build.MODEL.equals("ww808_emmc") || Build.MODEL.equals("363LB POS v1")){
            System.out.println("entro else ----- ");
        }else {
                System.out.println("entro ww808_emmc|| 363LB POS v1");

        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        sbMacPrinter = sharedPref.getString("MAC_PRINTER", "");


    }


    /**
     * Dispatches by view id. Several ids map to each date picker. The two numeric cases come from
     * the popup's print buttons, whose ids popup() replaces.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivDateFinal:
            case R.id.cardfechafinal:
            case R.id.llFechaFinalPda:
                System.out.println("click ivDateFinal");
                // The tag passed here is read back in onDateSet through view.getTag().
                showCalendar("date_final");
                break;
            case R.id.ivDateInicial:
            case R.id.cardfechainicial:
            case R.id.llFechaInicialPda:
                System.out.println("click ivDateInicial");
                showCalendar("date_inicial");
                break;
            case R.id.btnConsultar:
                // Re-enables the deliver button, whose state is otherwise left as the fragment set
                // it.
                objFragment.btnEntregar.setEnabled(true);
                System.out.println("click consultar");

                sbFecha = objFragment.tvDateFinal.getText().toString();
                sbFechaInicial = objFragment.tvDateInicial.getText().toString();

                // The summary parser only appends rows, so the lists are replaced before each
                // consult. Without this, rows from earlier consults would add up.
                lstCuadrecajaItem1 = new ArrayList<>();
                lstCuadrecajaItem2 = new ArrayList<>();
                lstCuadrecajaItem3 = new ArrayList<>();
                lstCuadrecajaItem4 = new ArrayList<>();
                lstCuadrecajaItem5 = new ArrayList<>();

                // The two requests start one after the other without waiting for each other. The
                // portfolio reply uses only the end date, while the summary uses the whole range,
                // and its reply opens the popup.
                new getCarteraDiaAsyncTask().execute(sbFecha);
                new getConsultaRecargasPremiosAsyncTask().execute(sbFechaInicial, sbFecha);
                break;
            case R.id.btnCerrar:
                // alert is the consult popup from popup(), whose close button routes here.
                alert.dismiss();
                break;

            // Equal to BUTTON_PRINT_DETAILED and prints the full layout.
            case 1594097670:
                System.out.println("click boton imprimir >>>> ");
                imprimirCuadreCaja(sbFechaInicial,sbFecha,true);
                break;
            // Equal to BUTTON_PRINT_ABSTRACT and prints the summary layout.
            case 1594097671:
                System.out.println("click boton imprimir resumen >>>> ");
                imprimirCuadreCaja(sbFechaInicial,sbFecha,false);
                break;
            case R.id.btnEntregar:
                System.out.println("click entregar");
                // Loads the collector list. Its reply hides the summary cards and shows the
                // collection card with the collector spinner.
                new getRecaudadoresPuntoVentaAsyncTask().execute();
                break;
            case R.id.btnEntregarCartera:
                System.out.println("click entregar cartera");
                // Commas are removed as thousands separators before parsing, so "1,250.50" becomes
                // 1250.5. A non-numeric entry makes parseDouble throw
                // NumberFormatException here.
                if (objFragment.edtValor.getText().toString().replaceAll(",","").isEmpty()) {
                    Utilities.showAlertDialog(objFragment.context, "Ingrese el valor a recaudar");
                    break;
                }
                // The amount is checked against dbValorPagar from the last summary parse. It also
                // passes when the focus listener did not run, so an amount above the limit is
                // caught here with a toast.
                final double dbValorRecibir = Double.parseDouble(objFragment.edtValor.getText().toString().replaceAll(",",""));
                double dbValorTotal = dbValorPagar;
                final String sbToken = objFragment.edtToken.getText().toString();
                final String sbFechaPago = objFragment.tvDateFinal.getText().toString();
                final String sbCodigoRecaudador = String.valueOf(objFragment.edtRecaudador.getSelectedItemId());


                if(dbValorRecibir>dbValorTotal){
                    System.out.println("entro dbValorRecibir > dbValorTotal >>>> ");
                    Toast.makeText(objFragment.context,objFragment.context.getResources().getString(R.string.mayorAlTotal),Toast.LENGTH_LONG).show();
                }else{

                    String sbConfirmationMessage      = objFragment.context.getString(R.string.msj_confirmacion_recaudar);
                    String sbConfirmationRecaudar     = objFragment.edtValor.getText().toString();
                    // For the message only. If the text has a comma, the commas are stripped and
                    // the decimals dropped, so "1,250.50" becomes "1250". Text without a comma is
                    // used whole, so "1250.50" stays as it is.
                    String sbNumberNoDecimal          =  objFragment.edtValor.getText().toString().contains(",") ?  objFragment.edtValor.getText().toString().replaceAll(",","").split("\\.")[0]: sbConfirmationRecaudar;
                    // The resource string holds the placeholders {agencia}, {valor} and
                    // {nombreVendedor}, which are replaced with the two parts of NOMBRE_BANCA and
                    // the amount with a dollar sign.
                    String sbMessage                  = sbConfirmationMessage.replace("{agencia}", sbNombreBanca).replace("{valor}", "$" + Utilities.formatDoubleDosDecimales(Double.parseDouble(sbNumberNoDecimal))).replace("{nombreVendedor}",sbNombre);

                    AlertDialog.Builder       dlgAlert;
                    TextView mensaje = new TextView(objFragment.context);
                    mensaje.setText(sbMessage);

                    // Monitor mode uses a larger text and its own dialog theme. Otherwise the PDA
                    // theme is used with default text size.
                    if (Constants.DISPLAY_MONITOR) {
                        dlgAlert = new AlertDialog.Builder(activity, R.style.CustomDialogThemeD2);
                        mensaje.setTextSize(25);
                        mensaje.setPadding(5, 2, 2, 2);

                    } else {
                        dlgAlert = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemePDA);

                    }
                    dlgAlert.setView(mensaje).
                            setTitle("¿Desea confirmar el recaudo?").
                            setIcon(R.mipmap.icon_caribbean).
                            setCancelable(false).
                            setPositiveButton(objFragment.context.getString(R.string.btn_recaudar_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    // Sends the parsed amount, the spinner's selected collector
                                    // id, the token text and the end date field. The dialog is
                                    // closed after the task is started.
                                    new registrarPagoCarteraAsyncTask().execute(String.valueOf(dbValorRecibir), sbCodigoRecaudador, sbToken, sbFechaPago);
                                    di.dismiss();

                                }

                            }).setNegativeButton(objFragment.context.getString(R.string.btn_cancelar_min_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                }
                            });
                    dlgAlert.create();
                    dlgAlert.show();
                }




                break;
            case R.id.btnDesembolso:
            case R.id.btnGenerarPerdida:
                System.out.println("btnGenerarPerdida click >>>");
                // Builds the token-validation dialog. The validate button sends the token. The
                // generate button gets its listener only after validarTokenAsyncTask accepts the
                // token, so until then it does nothing.
                dialog = new Dialog(objFragment.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.dialog_validacion_token);

                txtToken = (EditText) dialog.findViewById(R.id.txtToken);
                txtTitulo = (TextView) dialog.findViewById(R.id.txtTitulo);
                tvNombreRecaudador = (TextView) dialog.findViewById(R.id.tvNombreRecaudador);
                txtTitulo.setText(R.string.lblValidarToken);
                txtValorPerdida = (EditText) dialog.findViewById(R.id.txtValorPerdida);

                dlgBtnValidar = (Button) dialog.findViewById(R.id.btnDialogOk);
                dlgBtnValidar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sbToken = txtToken.getText().toString();
                        // The token is read when the button is pressed, not when the dialog is
                        // built.
                        new validarTokenAsyncTask().execute(sbToken);
                    }
                });

                dlgBtnGenerar = (Button) dialog.findViewById(R.id.btnDialogGenerar);
                dlgBtnClose = (Button) dialog.findViewById(R.id.btnDialogclose);

                dlgBtnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            case R.id.btnEntregarDesembolso:
                System.out.println("click recibir perdida");
                // Sends the request id, the delivered amount (capped by the focus listener in
                // init) and the loss token, in the order registrarDesembolsoCarteraAsyncTask
                // appends them.
                String sbIdSolicitud = objFragment.txtIdSolicitud.getText().toString();
                String sbDesembolso = objFragment.txtValorEntrega.getText().toString();
                String sbTokenDesembolso = objFragment.edtTokenPerdida.getText().toString();
                System.out.println("sbIdSolicitud >> " +sbIdSolicitud + ", sbDesembolso >>" + sbDesembolso+ ",sbTokenDesembolso >> " + sbTokenDesembolso);

                new registrarDesembolsoCarteraAsyncTask().execute(sbIdSolicitud, sbDesembolso, sbTokenDesembolso);
                break;
                case R.id.btnArqueo:
                    // Fetches the seller, agency and caja total, then opens the banknote-count
                    // popup.
                    new cajaDiaAnteriorCuadrecaja().execute();
                break;
            default:
                break;
        }

    }

    /**
     * Opens a date picker that starts on today. The tag is how onDateSet tells the start date from
     * the end date.
     */
    private void showCalendar(String tipo){

        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(objFragment.fragment, tipo);
        //set max data to current date
        dpd.setMaxDate(now);


    }

    /**
     * Writes the picked date as year-month-day into the field named by the dialog tag. A tag that
     * matches neither literal changes nothing.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String sbTipo = view.getTag();
        // The picker's month index starts at zero, so one is added.
        monthOfYear = monthOfYear + 1;

        System.out.println("onDataSet >>> " + sbTipo);
        System.out.println("year >> " + year);
        System.out.println("monthOfYear >>" + monthOfYear);
        System.out.println("dayOfMonth >> " + dayOfMonth);

        String sbDay = String.valueOf(dayOfMonth);

        // Only the day is zero-padded; the month is not. Month index 2 with day 5 gives "-3-05"
        // after the year.
        if(dayOfMonth<=9){
            System.out.println("day menor o igual a 9");
            sbDay = "0" + String.valueOf(dayOfMonth);
            System.out.println("sbDay >> " + sbDay);
        }


            if(sbTipo.equals("date_inicial")){
                objFragment.tvDateInicial.setText(year + "-" + monthOfYear + "-" + sbDay);
            }

        if(sbTipo.equals("date_final")){

            objFragment.tvDateFinal.setText(year + "-" + monthOfYear + "-" + sbDay);
        }




    }




    //Metodos
    private void getCarteraDia(String respuesta) throws AppException {
        // Parses the per-date portfolio reply. The second record holds fields in this order:
        // portfolio total, prizes, earlier-day prize returns, three skipped fields, shortfalls and
        // caja. The numeric ones are copied into fields, and a failed reply shows its description.
        try {
            System.out.println(">>> getCarteraDia >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                // The first record is skipped, so the data comes from the second record.
                Parser objRegistros = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                objRegistros.nextString();
                String sbInfo = objRegistros.nextString();
                System.out.println("sbInfo >>> " + sbInfo);
                Parser objCampos = new Parser(sbInfo, Constants.SEPARADOR_CAMPO);
                float dbCarteraTotal = Float.parseFloat(objCampos.nextString());
                float dbPremiosTotal = Float.parseFloat(objCampos.nextString());
                float dbDevPremiosAntTotal = Float.parseFloat(objCampos.nextString());
                objCampos.nextString();
                objCampos.nextString();
                objCampos.nextString();
                float dbFaltantesTotal = Float.parseFloat(objCampos.nextString());
                // sbCaja is kept as text, in the position after the shortfalls field.
                sbCaja = objCampos.nextString();

                //Asignamos los valores a las variables globales
                this.dbCarteraTotal = dbCarteraTotal;
                this.dbFaltantesTotal = dbFaltantesTotal;
                this.dbPremiosTotal = dbPremiosTotal;
                this.dbDevPremiosAntTotal = dbDevPremiosAntTotal;

            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());

        }
    }

    /**
     * Turns the collector reply into spinner items (code and name per record), then hides the
     * summary cards and shows the collection card.
     */
    private void getRecaudadores(String respuesta) throws AppException {
        try {
            System.out.println(">>> getRecaudadores >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                // The first two characters are dropped before the records are split, as in the
                // other successful replies in this class.
                respuesta = respuesta.substring(2);
                Parser lstRegistros = new Parser(respuesta, Constants.SEPARADOR_REGISTRO);
                System.out.println(lstRegistros);
                objItemsPromotores = new ArrayList<DefaultItemADT>();
                while (lstRegistros.hasMoreTokens()) {
                    String sbRegistro = lstRegistros.nextString();
                    Parser objCampos = new Parser(sbRegistro, Constants.SEPARADOR_CAMPO);
                    String sbCodigo = objCampos.nextString();
                    String sbNombre = objCampos.nextString();
                    // Each record's first field must be an integer code, and it becomes the item
                    // id. A non-numeric code throws and ends in the alert.
                    objItemsPromotores.add(new DefaultItemADT(Integer.parseInt(sbCodigo), sbNombre, false));
                }
                objFragment.edtRecaudador.setAdapter(new DefaultItemAdapter(objFragment.getActivity(), objItemsPromotores));

                //Desactivamos los modals
                closeModals(false);
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvResumenPremio.setVisibility(View.GONE);
                    objFragment.cvResumenTotalD2.setVisibility(View.GONE);

                } else {
                    objFragment.cvResumenTotal.setVisibility(View.GONE);
                }
                objFragment.cvRecaudoCaja.setVisibility(View.VISIBLE);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    /**
     * Shows a pending disbursement in the provision card. An unsuccessful reply leaves the cards
     * as they are and shows no alert.
     */
    private void getProvisionesDesembolso(String respuesta) throws AppException {
        try {
            System.out.println(">>> getProvisionesDesembolso >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                // Fields are read by position after the first two characters: request id, skipped
                // field, requester, skipped field, sender, skipped field, receiver, value and
                // date.
                respuesta = respuesta.substring(2);
                Parser objProvision = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                System.out.println(objProvision);
                String sbIdSolicitud = objProvision.nextString();
                objProvision.nextString();
                String sbUsuarioSolicita = objProvision.nextString();
                objProvision.nextString();
                String sbUsuarioEntrega = objProvision.nextString();
                objProvision.nextString();
                String sbUsuarioRecibe = objProvision.nextString();
                String sbValor = objProvision.nextString();
                String sbFecha = objProvision.nextString();

                // An empty user name is shown as " - " so the row is never blank.
                if (!sbUsuarioSolicita.isEmpty()) {
                    objFragment.txtSolicita.setText(sbUsuarioSolicita);
                } else {
                    objFragment.txtSolicita.setText(" - ");
                }
                if (!sbUsuarioEntrega.isEmpty()) {
                    objFragment.txtEntrega.setText(sbUsuarioEntrega);
                } else {
                    objFragment.txtEntrega.setText(" - ");
                }
                if (!sbUsuarioRecibe.isEmpty()) {
                    objFragment.txtRecibe.setText(sbUsuarioRecibe);
                } else {
                    objFragment.txtRecibe.setText(" - ");
                }

                // The same value goes into the sent field and the delivered field. The delivered
                // field is what the user may lower, and the focus listener in init stops it from
                // going above the sent value.
                objFragment.txtValorEnvio.setText(sbValor);
                objFragment.txtValorEntrega.setText(sbValor);
                objFragment.txtFechaPerdida.setText(sbFecha);
                objFragment.txtIdSolicitud.setText(sbIdSolicitud);

                //Desactivamos los modals
                closeModals(false);
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.cvResumenPremio.setVisibility(View.GONE);
                    objFragment.cvResumenTotalD2.setVisibility(View.GONE);

                } else {
                    objFragment.cvResumenTotal.setVisibility(View.GONE);
                }

                objFragment.cvProvisionCaja.setVisibility(View.VISIBLE);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    /**
     * Handles the collection reply. On success it reads eight receipt fields, shows the success
     * alert, schedules the form reset and prints a receipt. A failed reply shows its description.
     */
    private void registrarPago(String respuesta) throws AppException {
        try {
            System.out.println(">>> registrarPago >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            System.out.println("MessageError >>> " + objError);
            if (objError.esExitosa()) {
                respuesta = respuesta.substring(2);
                Parser objPago = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                System.out.println(objPago);
                String sbEmpresa = objPago.nextString();
                String sbFecha = objPago.nextString();
                String sbHora = objPago.nextString();
                String sbRecaudador = objPago.nextString();
                String sbValor = objPago.nextString();
                String sbVendedor = objPago.nextString();
                String sbImei = objPago.nextString();
                String sbFaltantes = objPago.nextString();


                //Mostramos un mensaje
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

                // refreshLayout runs 1500 ms later through a Handler made on this UI thread. The
                // receipt print task below starts right away, before that reset.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout();
                    }
                }, 1500);

                //Imprimimos la entrega
                impresionEntregaCuadreCaja(sbEmpresa, sbFecha, sbHora, sbRecaudador, sbValor, sbVendedor, sbImei, sbFaltantes);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    /**
     * Always hides the collection and provision cards. With true it also hides the info card, and
     * in monitor mode the second info layout too.
     */
    private void closeModals(Boolean bEntregar) {
        if (bEntregar) {
            objFragment.cvInfoCaja.setVisibility(View.GONE);
            if (Constants.DISPLAY_MONITOR) {
                objFragment.llInfoCaja2.setVisibility(View.GONE);
            }
        }
        objFragment.cvRecaudoCaja.setVisibility(View.GONE);
        objFragment.cvProvisionCaja.setVisibility(View.GONE);
    }

    /**
     * Handles the disbursement reply. On success it shows the success alert, schedules the form
     * reset and prints the disbursement receipt.
     */
    private void registrarDesembolso(String respuesta) throws AppException {
        try {
            System.out.println(">>> registrarDesembolso >>>");
            System.out.println(respuesta);
            MessageError objError = new MessageError(respuesta);
            if (objError.esExitosa()) {
                // The first two characters are dropped. The fields are company, date, time,
                // user, value, point of sale and loss value.
                respuesta = respuesta.substring(2);
                Parser objProvision = new Parser(respuesta, Constants.SEPARADOR_CAMPO);
                String sbEmpresa = objProvision.nextString();
                String sbFecha = objProvision.nextString();
                String sbHora = objProvision.nextString();
                String sbUsuario = objProvision.nextString();
                String sbValor = objProvision.nextString();
                String sbPuntoVenta = objProvision.nextString();
                String sbValorPerdida = objProvision.nextString();

                //Mostramos un mensaje
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

                // The form reset runs 1500 ms after the success alert is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout();
                    }
                }, 1500);

                //Imprimimos el desembolso
                impresionDesembolsoCuadreCaja(sbEmpresa, sbFecha, sbHora, sbUsuario, sbPuntoVenta, sbValor, sbValorPerdida);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }

        } catch (Exception objException) {
            Utilities.showAlertDialog(objFragment.context, objException.getMessage());
        }
    }

    /*Imprimir Cuadre de Caja*/
    public void imprimirCuadreCaja(String sbFechaInicial, String sbFecha, Boolean blCompleto) {

        // Builds the printer text for the consulted period and sends it to
        // ImprimirCuadreCajaAsyncTask with the user code. With blCompleto true it lists details,
        // per-product summaries, prizes and the cuadre. With false it prints a short per-product
        // benefit summary. Every value comes from the state left by the last summary parse.
        try {

            System.out.println("sbFechaInicial >> " + sbFechaInicial);
            System.out.println("sbFecha >> " + sbFecha);
            System.out.println("blCompleto >>" + blCompleto);
            // ENCABEZADO_2 is printed only in the summary layout, under the company name.
            String sbReciboLayout2 = jsDataUser.getString("ENCABEZADO_2");


            // Shortens the seller name by word count. One word stays as is and two stay whole.
            // With three or four words, the first and third are kept, so "A B C D" gives "A C".
            // Five or more words give an empty name.
            String[] listaNombreVendedor = sbNombreVendedor.split(" ");
            sbFechaInicial = sbFechaInicial.replaceAll("-", "/");
            sbFecha = sbFecha.replaceAll("-", "/");

            String nombreCorto = "";
            switch (listaNombreVendedor.length) {
                case 1:
                    nombreCorto = listaNombreVendedor[0];
                    break;
                case 2:
                    nombreCorto = (listaNombreVendedor[0] + " " + listaNombreVendedor[1]);
                    break;
                case 3:
                    nombreCorto = (listaNombreVendedor[0] + " " + listaNombreVendedor[2]);
                    break;
                case 4:
                    nombreCorto = (listaNombreVendedor[0] + " " + listaNombreVendedor[2]);
                    break;
            }


            // Stored for the print task, which passes it to Utilities.ImpresionGeneral.
            this.sbBlCompleto = blCompleto;
            String sbInforme;
            // fechaHoraActual is empty before the first parse, so the current date and time from
            // Utilities are printed instead.
            if (blCompleto) {

                sbInforme = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_cuadre_ventas))) + "\n";
                /*Layout primario*/
                if (!fechaHoraActual.equals(""))
                    sbInforme += BluetoothUtilPrinter.bold(fechaHoraActual) + "\n";
                else
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.getFechaHora()) + "\n";

                sbInforme += BluetoothUtilPrinter.bold("De: " +sbFechaInicial+" Hasta: "+ sbFecha) + "\n";
                sbInforme += BluetoothUtilPrinter.bold("Banca No: " +nuIdPuntoVenta +" "+ nombreCorto) + "\n\n";

                /*Layout de Detalle de Ventas*/

                /*Consulto Listview  Ventas Anuladas*/
                if (lstCuadrecajaItem1.size() != 0) {
                    // Each voided row uses widths 5, 9, 9 and 9, which add up to the 32 characters
                    // used by the rest of the ticket.
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_anulado_1))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left("Ticket Venta  Anulado  Monto") + "\n";

                    for (int i = 0; i < lstCuadrecajaItem1.size(); i++) {

                        String sbNaData = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja3();
                        String sbValor = lstCuadrecajaItem1.get(i).getTvDetalleCuadreCaja4();

                        // The first column holds the shortened ticket text made by the parser from
                        // characters 3 to 5 of the ticket field.
                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 5, " ", "R") +
                                Utilities.padString(sbCantData, 9, " ", "R") +
                                Utilities.padString(sbVentaDAta, 9, " ", "R") +
                                Utilities.padString(sbValor, 9, " ", "R")) + "\n";

                    }
                }

                /*Consulto Listview  Recargas*/
                if (lstCuadrecajaItem2.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_detalle_recarga_2))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_operador) + "  " + objFragment.getString(R.string.print_titulo_monto) +
                            "       " + objFragment.getString(R.string.title_resumen_recarga_comision)) + "\n";

                    for (int i = 0; i < lstCuadrecajaItem2.size(); i++) {

                        String sbNaData = lstCuadrecajaItem2.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem2.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem2.get(i).getTvDetalleCuadreCaja3();

                        // Widths 9, 13 and 10 also add up to 32, and the package and invoice rows
                        // below use the same widths.
                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 9, " ", "R") + Utilities.padString(sbCantData, 13, " ", "R") + Utilities.padString(sbVentaDAta, 10, " ", "R")) + "\n";
                    }
                }

                /*Consulto Listview  Paquetes*/
                if (lstCuadrecajaItem3.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_detalle_paquete_2))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_proveedor) + " " + objFragment.getString(R.string.print_titulo_monto) +
                            "       " + objFragment.getString(R.string.title_resumen_recarga_comision)) + "\n";

                    for (int i = 0; i < lstCuadrecajaItem3.size(); i++) {

                        String sbNaData = lstCuadrecajaItem3.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem3.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem3.get(i).getTvDetalleCuadreCaja3();

                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 9, " ", "R") + Utilities.padString(sbCantData, 13, " ", "R") + Utilities.padString(sbVentaDAta, 10, " ", "R")) + "\n";
                    }
                }

                /*Consulto Listview  Facturas*/
                if (lstCuadrecajaItem4.size() != 0) {
                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_pago_facturas_3))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_proveedor) + " " + objFragment.getString(R.string.print_titulo_monto) +
                            "       " + objFragment.getString(R.string.title_resumen_recarga_comision)) + "\n";

                    for (int i = 0; i < lstCuadrecajaItem4.size(); i++) {

                        String sbNaData = lstCuadrecajaItem4.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem4.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem4.get(i).getTvDetalleCuadreCaja3();

                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 9, " ", "R") + Utilities.padString(sbCantData, 13, " ", "R") + Utilities.padString(sbVentaDAta, 10, " ", "R")) + "\n";
                    }
                }

                // Ruled line between the detail part and the summary part.
                sbInforme += BluetoothUtilPrinter.left("_______________________________") + "\n";
                /*Layout de Resumen de Ventas
                * ***********************************************************************
                *
                * */

        /*Consulto Ventas de Paquetes*/
                double venta = 0;
                // These locals carry package totals into the top-up section below.
                double anulaciones = 0;
                double beneficios = 0;
                double comision = 0;

                // The package loop assigns venta and comision but adds to beneficios and
                // anulaciones. Since the array holds at most one object, the top-up section below
                // starts from the package figures.
                for (int i = 0; i < rcResumenPaquetes.length(); i++) {
                    JSONObject mJson = rcResumenPaquetes.getJSONObject(i);
                    venta = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    comision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    beneficios += Double.parseDouble(mJson.getString("dbValorNeto").replace(",", ""));
                    anulaciones += Double.parseDouble(mJson.getString("dbAnulados").replace(",", ""));
                }

                /*Consulto Ventas de Rcerga*/
                /*Layout de Resumen de Recarga*/
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_recarga_4))) + "\n";
                double totalbeneficios = 0;
                for (int i = 0; i < rcResumenRecargas.length(); i++) {
                    JSONObject mJson = rcResumenRecargas.getJSONObject(i);
                    // Top-up values are added to the package figures, so the printed top-up block
                    // shows both together. For example, package sales 500 and top-up sales 1000
                    // print 1500.
                    venta += Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    comision += Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    anulaciones += Double.parseDouble(mJson.getString("dbAnulados").replace(",", ""));
                    beneficios += Double.parseDouble(mJson.getString("dbValorNeto").replace(",", ""));
                    // beneficios already includes the package net value, and that combined value
                    // is added to totalbeneficios.
                    totalbeneficios += beneficios;

                    // These four lines are inside the loop, so they print only when a top-up
                    // summary exists, and then once.
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(venta), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(comision), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_anulaciones), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(anulaciones), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(beneficios), 15, " ", "R")) + "\n";
                }

        /*
        * *********************************************************************************
        * Layout de Resumen de Factura
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_factura_5))) + "\n";

                // Invoice values are printed exactly as the parser formatted them. Only the net
                // value is parsed back, after removing commas, to add to the total.
                for (int i = 0; i < rcResumenFacturas.length(); i++) {
                    JSONObject mJson = rcResumenFacturas.getJSONObject(i);

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVenta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbComision"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_anulaciones), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbAnulados"), 15, " ", "R")) + "\n";

                    varValorNeto = mJson.getString("dbValorNeto");
                    totalbeneficios += Double.parseDouble(mJson.getString("dbValorNeto").replace(",", ""));

                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + varValorNeto, 15, " ", "R")) + "\n";
                }

        /*
        * *********************************************************************************
        * Layout de Resumen de Loterias
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_loterias_6))) + "\n";

                // The lottery block prints sales, commission, net sales, prizes and earnings, and
                // adds earnings to the total.
                for (int i = 0; i < rcResumenLoterias.length(); i++) {
                    JSONObject mJson = rcResumenLoterias.getJSONObject(i);
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVenta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbComision"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_neta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVentaNeta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.lbl_premios), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbGanadores"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbGanancias"), 15, " ", "R")) + "\n";

                    totalbeneficios += Double.parseDouble(mJson.getString("dbGanancias").replace(",", ""));

                }

        /*
        * *********************************************************************************
        * Layout de Resumen de Rifas
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_rifas_7))) + "\n";

                // The raffle block prints gross sales, commission, net sales, voids and benefit,
                // and adds the benefit to the total.
                for (int i = 0; i < rcResumenRifas.length(); i++) {
                    JSONObject mJson = rcResumenRifas.getJSONObject(i);
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_bruta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVentaBruta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_comision), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbComision"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_venta_neta), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbVentaNeta"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.print_anulaciones), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbAnulados"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficio) + ":", 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbValorBeneficio"), 15, " ", "R")) + "\n";

                    totalbeneficios += Double.parseDouble(mJson.getString("dbValorBeneficio").replace(",", ""));
                }
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblTotal), 32, " ", "R")) + "\n";
                // Total benefits = top-ups with packages + invoices + lotteries + raffles. For
                // example, 1430 + 95 + 600 + 900 gives 3025.
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficios), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(totalbeneficios), 15, " ", "R")) + "\n\n";

                sbInforme += BluetoothUtilPrinter.left("_______________________________") + "\n";

        /*
        * *********************************************************************************
        * Layout para Pago de Premios
        * */
                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_detalle_pago_premios_8))) + "\n";

                // The paid-prizes object holds prizes from other points, prizes paid at other
                // points and today's prizes. Earlier-day prizes come from dbPagadosAnteriores, and
                // the bold total is dbticketspagadoshoy from the totals record.
                for (int i = 0; i < rcPremiosPagados.length(); i++) {
                    JSONObject mJson = rcPremiosPagados.getJSONObject(i);

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosdeotro), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiospuntoventa), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbPremiosDeOtro"), 15, " ", "R")) + "\n";

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosenotro), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosepunto), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbPremiosEnOtro"), 15, " ", "R")) + "\n";

                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.Pagadosde), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.hoy), 16, " ", "R") + Utilities.padString("$" + mJson.getString("dbPremiosDelDia"), 15, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.premiosdias), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.left(Utilities.padString(objFragment.getString(R.string.anteriores), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbPagadosAnteriores), 15, " ", "R")) + "\n";

                    /*Total valor Tickets Pagados*/
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.Total_Tickets_Pagados), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.pagados_hoy), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbticketspagadoshoy), 15, " ", "R")) + "\n\n";
                }

        /*consulto premios vencidos*/

                if (lstCuadrecajaItem5.size() != 0) {

                    sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.detalle_premios_vencidos))) + "\n";
                    sbInforme += BluetoothUtilPrinter.left("F.Venta    Cons Lot  Premio") + "\n";

                    Double dbValor = 0.0;
                    for (int i = 0; i < lstCuadrecajaItem5.size(); i++) {

                        String sbNaData = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja1();
                        String sbCantData = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja2();
                        String sbVentaDAta = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja3();
                        String sbValor = lstCuadrecajaItem5.get(i).getTvDetalleCuadreCaja4();

                        sbInforme += BluetoothUtilPrinter.left(Utilities.padString(sbNaData, 11, " ", "R") + Utilities.padString(sbCantData, 5, " ", "R") +
                                Utilities.padString(sbVentaDAta, 4, " ", "R") + Utilities.padString(sbValor, 12, " ", "R")) + "\n";
                    }
                    // The expired total is dbTotalPremiosVencidos, summed during the parse, not a
                    // sum of the printed rows.
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.totalpremios), 32, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_vencidos), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbTotalPremiosVencidos), 15, " ", "R")) + "\n\n";
                }
                sbInforme += BluetoothUtilPrinter.left("_______________________________") + "\n";

        /*
        * *********************************************************************************
        * Layout para Cuadre de Caja
        * */

                sbInforme += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold(objFragment.getString(R.string.title_cuadre_caja_8))) + "\n";

                // rcTotal holds at most one object, so the cuadre block prints once or not at all.
                // The object is fetched only for the count; every value comes from the fields.
                for (int i = 0; i < rcTotal.length(); i++) {
                    rcTotal.getJSONObject(i);

                    // The dollar sign and commas are removed before parsing, so "$1,250.5" becomes
                    // 1250.5. An empty sbcartera (no consult yet) throws and ends in the alert.
                    Double dbCarteraAnterior = Double.parseDouble(sbcartera.replaceAll("\\,|\\$",""));

                    System.out.println(dbCarteraAnterior);

                    Double ultimoRecaudo = Double.valueOf(sbvalorconcepto.replaceAll("\\,|\\$", ""));

                    sbInforme += BluetoothUtilPrinter.fontNormal("(+)" + Utilities.padString(objFragment.getString(R.string.Caja_Anterior), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbCarteraAnterior), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(+)" + Utilities.padString(objFragment.getString(R.string.print_venta_total), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbventatotal), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.print_comisiones), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbcomisiones), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.Tickets_Pagados), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.hoy), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbticketspagadoshoy), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.print_gastos), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbgastos), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(+)" + Utilities.padString(objFragment.getString(R.string.Envio_De), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.perdidas), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbenvioperdidas), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.Ultimo_Recaudo), 16, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(ultimoRecaudo), 10, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.print_faltantes), 16, " ", "R")) + "\n";
                    sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.al_dia), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbfaltatesaaldia), 10, " ", "R")) + "\n";

                    sbInforme += BluetoothUtilPrinter.fontNormal("_______________________________") + "\n";
                     // The caja line prints sbCajaTotal as popup() formatted it, including its
                     // dollar sign.
                     sbInforme += BluetoothUtilPrinter.bold("(+)" + Utilities.padString(objFragment.getString(R.string.print_Caja), 16, " ", "R") + Utilities.padString(sbCajaTotal, 10, " ", "R")) + "\n";
                     sbInforme += BluetoothUtilPrinter.fontNormal("(-)" + Utilities.padString(objFragment.getString(R.string.premios_sin), 16, " ", "R")) + "\n";
                     sbInforme += BluetoothUtilPrinter.fontNormal(Utilities.padString(objFragment.getString(R.string.pagar), 19, " ", "R") + Utilities.padString("$" + Utilities.formatDoubleDosDecimales(dbpremiossinpagar), 10, " ", "R")) + "\n";

                    // Both operands are Double fields and are unboxed here, so a null in either
                    // throws and ends in the alert. Example: 1500.0 minus 200.0 prints
                    // as 1300.00.
                    double sbCajaConPremiosSinPagar= dbCaja - dbpremiossinpagar;

                     sbInforme += BluetoothUtilPrinter.left(" \n");
                     sbInforme += BluetoothUtilPrinter.center("_________________") + "\n";

                    // A negative dbValorPagar switches the label to the loss-amount text. The
                    // amount printed below is dbCaja minus unpaid prizes either way.
                    if (dbValorPagar < 0)
                        sbInforme += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_monto_en_perdida)))  + "\n";
                    else sbInforme += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_valor_entregar)))  + "\n";

                    sbInforme += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal("$" + Utilities.formatDoubleDosDecimales(sbCajaConPremiosSinPagar))) + "\n";
                }


            } else {

                // String.replace changes every dash, and the field itself is updated, so the popup
                // opened next shows slashes.
                fechaHoraActual = fechaHoraActual.replace("-", "/");

                sbInforme = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(objFragment.getString(R.string.print_titulo_resumen_ventas))) + "\n";

            /*Datos de la Empresa*/
                sbInforme += BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(sbNombreEmpresa)) + "\n";
                sbInforme += BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(sbReciboLayout2)) + "\n";


                /*Layout primario*/
                sbInforme += BluetoothUtilPrinter.left("De:" + sbFechaInicial + " Hasta:" + sbFecha) + "\n";
                sbInforme += BluetoothUtilPrinter.bold("Banca No: " + nuIdPuntoVenta + " " + nombreCorto) + "\n";
                // Time.valueOf needs hh:mm:ss text. Anything else throws IllegalArgumentException
                // and ends in the alert.
                String sbHora = Utilities.formatTime12H(Time.valueOf(horaActual));
                // The last character of the 12-hour text from Utilities.formatTime12H is dropped
                // before printing.
                String sbHoraformat = sbHora.substring(0, sbHora.length() - 1);
                sbInforme += BluetoothUtilPrinter.left("Fecha impr:" + fechaActual + " " + sbHoraformat + "\n");
                sbInforme += BluetoothUtilPrinter.center(" \n");

        /*Layout  Resumen de Ventas*/

        /*Consulto resumen de Loterias*/
                Double dbLotVentas = 0.0, dbLotComision = 0.0, dbLotBeneficios = 0.0, dbLotPremios = 0.0;

                // The loop keeps the values of the last object, and the array holds at most one.
                // With no object, every figure stays 0.0.
                for (int i = 0; i < rcResumenLoteriasCuadre.length(); i++) {
                    JSONObject mJson = rcResumenLoteriasCuadre.getJSONObject(i);
                    dbLotVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbLotComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    dbLotPremios = Double.parseDouble(mJson.getString("dbGanadores").replace(",", ""));
                }

                /*Layout de Resumen de Loterias*/

                dbLotBeneficios = dbLotVentas - dbLotComision - dbLotPremios;
                // Running total of benefits for the summary layout: lottery, national lottery,
                // raffles and the top-ups with packages. Services are added only on the final
                // line.
                double dbTotalLotBenficios = 0;
                dbTotalLotBenficios += dbLotBeneficios;

                // Lottery benefit = sales − commission − prizes. For example, 1000 − 100 − 300 =
                // 600.
                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblLoterias) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotComision) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblPremios) + ":           $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotPremios) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioLoterias) + ":  $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotBeneficios) + "\n", 10, " ", "L"));


                /*Layout de Resumen de Loteria Nacional*/
                sbInforme += BluetoothUtilPrinter.center(" \n");

                Double dbLotNacioVentas = 0.0, dbLotNacioComision = 0.0, dbLotNacioGanadores = 0.0, dbLotNacioBeneficios = 0.0;

                // The same last-object rule applies to the national lottery. The parser adds this
                // object unless the record starts with "#".
                for (int i = 0; i < rcResumenLoteriasNacionalCuadre.length(); i++) {
                    JSONObject mJson = rcResumenLoteriasNacionalCuadre.getJSONObject(i);

                    dbLotNacioVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbLotNacioComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));
                    dbLotNacioGanadores = Double.parseDouble(mJson.getString("dbGanadores").replace(",", ""));
                }

                // Computed like the lottery benefit. For example, 800 − 80 − 200 = 520.
                dbLotNacioBeneficios = dbLotNacioVentas - dbLotNacioComision - dbLotNacioGanadores;
                dbTotalLotBenficios += dbLotNacioBeneficios;

                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblBilleteLotNac) + ":  $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioComision) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblPremios) + ":           $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioGanadores) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioBillete) + "               \n", 12, " ", "R"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblLoteriaNacional) + ":    $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbLotNacioBeneficios) + "\n", 10, " ", "L"));

                // Layout de Resumen de Rifas
                sbInforme += BluetoothUtilPrinter.center(" \n");

                for (int i = 0; i < rcResumenRifas.length(); i++) {
                    JSONObject mJson = rcResumenRifas.getJSONObject(i);

                    // The raffle line prints dbValorResumen, which the parser set to gross sales
                    // minus voids.
                    sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.print_rifas) + "            $", 12, " ", "R") + Utilities.padString(mJson.getString("dbValorResumen") + "\n", 10, " ", "L"));

                    // getDouble converts the stored formatted string. If that string contains a
                    // comma, the conversion fails and the printout ends in the alert.
                    Double dbRifasComision = mJson.getDouble("dbComision");

                    sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.print_comision) + "         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbRifasComision) + "\n", 10, " ", "L"));
                    sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.print_beneficio_rifas) + "     $", 12, " ", "R") + Utilities.padString(mJson.getString("dbValorBeneficio") + "\n", 10, " ", "L"));


                    dbTotalLotBenficios += Double.parseDouble(mJson.getString("dbValorBeneficio").replace(",", ""));
                }

                sbInforme += BluetoothUtilPrinter.center(" \n");

                Double dbRecargaVentas = 0.0, dbRecargaComision = 0.0;

                // Top-up and package sales and commissions are taken from the last object of each
                // array, and each array holds at most one.
                for (int i = 0; i < rcResumenRecargas.length(); i++) {
                    JSONObject mJson = rcResumenRecargas.getJSONObject(i);

                    dbRecargaVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbRecargaComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));

                }

                Double dbPaquetesVentas = 0.0, dbPaquetesComision = 0.0;

                for (int i = 0; i < rcResumenPaquetes.length(); i++) {
                    JSONObject mJson = rcResumenPaquetes.getJSONObject(i);

                    dbPaquetesVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbPaquetesComision = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));

                }

                // Top-ups and packages are printed as one block. For example, sales 1000 + 500 and
                // commission 50 + 20 give 1500, 70 and a benefit of 1430.
                double dbTotalVentas = dbRecargaVentas + dbPaquetesVentas;
                double dbTotalComision = dbRecargaComision + dbPaquetesComision;
                double dbBeneficioRecargas = dbTotalVentas - dbTotalComision;

                dbTotalLotBenficios += dbBeneficioRecargas;

                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblRecargas) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbTotalVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbTotalComision) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioRecargas) + ":  $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbBeneficioRecargas) + "\n", 10, " ", "L"));

                //Layout de Resumen de Servicios
                sbInforme += BluetoothUtilPrinter.center(" \n");
                Double dbSerprVentas = 0.0,
                        dbSerprComison = 0.0;

                for (int i = 0; i < rcResumenFacturas.length(); i++) {
                    JSONObject mJson = rcResumenFacturas.getJSONObject(i);

                    dbSerprVentas = Double.parseDouble(mJson.getString("dbVenta").replace(",", ""));
                    dbSerprComison = Double.parseDouble(mJson.getString("dbComision").replace(",", ""));

                }

                // Service benefit = invoice sales − invoice commission.
                double dbBeneficiosFacturas = dbSerprVentas - dbSerprComison;
                sbInforme += BluetoothUtilPrinter.left("(+)" + Utilities.padString(objFragment.getString(R.string.lblServicios) + ":        $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbSerprVentas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.left("(-)" + Utilities.padString(objFragment.getString(R.string.lblComision) + ":         $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbSerprComison) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblBeneficioServicios) + ": $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbBeneficiosFacturas) + "\n", 10, " ", "L"));

                //Impresion del total de benficios
                sbInforme += BluetoothUtilPrinter.left(" \n");
                // The printed total adds the service benefit to the running total, which did not
                // include it.
                sbInforme += BluetoothUtilPrinter.bold(Utilities.padString(objFragment.getString(R.string.lblTotalbeneficios) + ":    $", 12, " ", "R") + Utilities.padString(Utilities.formatDoubleDosDecimales(dbTotalLotBenficios + dbBeneficiosFacturas) + "\n", 10, " ", "L"));
                sbInforme += BluetoothUtilPrinter.center(" \n");

                sbInforme += BluetoothUtilPrinter.center(" \n");
                sbInforme += BluetoothUtilPrinter.center(" \n");
            }
            // The user code is the second task parameter. ImprimirCuadreCajaAsyncTask passes it to
            // ImpresionGeneral along with sbBlCompleto.
            new ImprimirCuadreCajaAsyncTask().execute(sbInforme, jsDataUser.getString("CODIGO_USUARIO"));// imprimir cuadre de caja


        } catch (Exception e) {
            // Any parse or JSON failure while building the text shows its message, and nothing is
            // sent to print.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    // Builds and shows the cash-register reconciliation popup, filling its summary fields and detail lists.
    private void popup() throws AppException, JSONException {

        // Each RecyclerView needs its own layout manager, because one manager can be attached to
        // only one RecyclerView at a time. The first manager is set to vertical on each call, and
        // the other four keep LinearLayoutManager's default vertical orientation.
        AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context);
        View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_cuadre_caja, null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager linearLayoutManager4 = new LinearLayoutManager(objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        btnCerrar = (Button) view.findViewById(R.id.btnCerrar);
        fechaHoraCuadre= (TextView) view.findViewById(R.id.fechaHoraActual);
        // The header shows the reply's date and time, the consulted range from the copies made at
        // consult time, and the point-of-sale number.
        fechaHoraCuadre.setText(fechaHoraActual);
        fechaInicio = (TextView) view.findViewById(R.id.fechaInicial);
        fechaInicio.setText(Constants.string_de + sbFechaInicial);
        fechaFinal = (TextView) view.findViewById(R.id.fechaFinal);
        fechaFinal.setText(Constants.string_hasta + sbFecha);
        banca = (TextView) view.findViewById(R.id.Banca);
        banca.setText(Constants.string_banca + nuIdPuntoVenta);

        tvDetallesAnulados = (TextView) view.findViewById(R.id.tvDetallesAnulados);
        lyDetalleAnulado = (LinearLayout) view.findViewById(R.id.lyDetalleAnulado);
        rcDetallesAnulados = (RecyclerView) view.findViewById(R.id.rcDetallesAnulados);
        tvDetallesRecargas = (TextView) view.findViewById(R.id.tvDetallesRecargas);
        lyDetalleRecarga = (LinearLayout) view.findViewById(R.id.lyDetalleRecarga);
        rcDetallesRecarga = (RecyclerView) view.findViewById(R.id.rcDetallesRecarga);

        tvDetallePaquete = (TextView) view.findViewById(R.id.tvDetallePaquete);
        lyDetallePaquete = (LinearLayout) view.findViewById(R.id.lyDetallePaquete);
        rcDetallesPaquete = (RecyclerView) view.findViewById(R.id.rcDetallesPaquete);

        tvDetalleFactura = (TextView) view.findViewById(R.id.tvDetallesFacturas);
        lyDetalleFactura = (LinearLayout) view.findViewById(R.id.lyDetalleFacturas);
        rcDetallesFacturas = (RecyclerView) view.findViewById(R.id.rcDetallesFacturas);

        nsScroll = (NestedScrollView) view.findViewById(R.id.nsScroll);

        tvTextoOperadorFactura = (TextView) view.findViewById(R.id.tvTextoOperadorFactura);
        tvTextoOperadorRecarga = (TextView) view.findViewById(R.id.tvTextoOperadorRecarga);

        tvTextoMontoFactura = (TextView) view.findViewById(R.id.tvTextoMontoFactura);
        tvTextoComisionFactura = (TextView) view.findViewById(R.id.tvTextoComisionFactura);

        tvTextoMontoRecarga = (TextView) view.findViewById(R.id.tvTextoMontoRecarga);
        tvTextoComisionRecarga = (TextView) view.findViewById(R.id.tvTextoComisionRecarga);

        tvTextoProveedorPaquete = (TextView) view.findViewById(R.id.tvTextoProveedorPaquete);
        tvTextoMontoPaquete = (TextView) view.findViewById(R.id.tvTextoMontoPaquete);
        tvTextoComisionPaquete = (TextView) view.findViewById(R.id.tvTextoComisionPaquete);

        LinearLayout ltBorder = (LinearLayout) view.findViewById(R.id.ltBorder);

        // Detalles Premios Vencidos
        tvDetallePremiosVencidos = (TextView) view.findViewById(R.id.tvDetallePremiosVencidos);
        lyDetallePremiosVencidos = (LinearLayout) view.findViewById(R.id.lyDetallePremiosVencidos);
        rcDetallePremiosVencidos = (RecyclerView) view.findViewById(R.id.rcDetallePremiosVencidos);
        lyTotalPremiosVencidos = (LinearLayout) view.findViewById(R.id.lyTotalPremiosVencidos);
        totalticketspagadoshoy= (TextView) view.findViewById(R.id.totalticketspagadoshoy);



        nsScroll = (NestedScrollView) view.findViewById(R.id.nsScroll);

        // Posting the scroll makes it run after layout, so the popup opens at the top of its
        // content.
        nsScroll.post(new Runnable() {
            @Override
            public void run() {
                nsScroll.scrollTo(0, 0);
            }
        });
        // Each empty detail list hides its title, header row and list. The expired-prize section
        // also hides its total row.
        if (lstCuadrecajaItem1.size()<=0) {
            tvDetallesAnulados.setVisibility(View.GONE);
            lyDetalleAnulado.setVisibility(View.GONE);
            rcDetallesAnulados.setVisibility(View.GONE);
        }
        if (lstCuadrecajaItem2.size()<=0) {
            tvDetallesRecargas.setVisibility(View.GONE);
            lyDetalleRecarga.setVisibility(View.GONE);
            rcDetallesRecarga.setVisibility(View.GONE);
        }

        if (lstCuadrecajaItem3.size()<=0) {
            tvDetallePaquete.setVisibility(View.GONE);
            lyDetallePaquete.setVisibility(View.GONE);
            rcDetallesPaquete.setVisibility(View.GONE);
        }

        if (lstCuadrecajaItem4.size()<=0) {
            tvDetalleFactura.setVisibility(View.GONE);
            lyDetalleFactura.setVisibility(View.GONE);
            rcDetallesFacturas.setVisibility(View.GONE);
        }

        if (lstCuadrecajaItem5.size()<=0) {
            tvDetallePremiosVencidos.setVisibility(View.GONE);
            lyDetallePremiosVencidos.setVisibility(View.GONE);
            rcDetallePremiosVencidos.setVisibility(View.GONE);
            lyTotalPremiosVencidos.setVisibility(View.GONE);
        }

        // Each adapter wraps the list object itself, not a copy, so it shows the rows the parser
        // just appended.
        objAdapterCuadreCaja = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem1);
        rcDetallesAnulados.setAdapter(objAdapterCuadreCaja);
        rcDetallesAnulados.setLayoutManager(linearLayoutManager);

        objAdapterCuadreCaja1 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem2);
        rcDetallesRecarga.setAdapter(objAdapterCuadreCaja1);
        rcDetallesRecarga.setLayoutManager(linearLayoutManager1);

        objAdapterCuadreCaja2 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem3);
        rcDetallesPaquete.setAdapter(objAdapterCuadreCaja2);
        rcDetallesPaquete.setLayoutManager(linearLayoutManager2);

        objAdapterCuadreCaja3 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem4);
        rcDetallesFacturas.setAdapter(objAdapterCuadreCaja3);
        rcDetallesFacturas.setLayoutManager(linearLayoutManager3);

        objAdapterCuadreCaja4 = new CuadrecajaTicketAdapter(objFragment.context, objFragment, lstCuadrecajaItem5);
        rcDetallePremiosVencidos.setAdapter(objAdapterCuadreCaja4);
        rcDetallePremiosVencidos.setLayoutManager(linearLayoutManager4);

        // In monitor mode the border gets side padding and the header labels get fixed left
        // margins in pixels.
        if (Constants.DISPLAY_MONITOR) {
            ltBorder.setPadding(20, 0, 20, 0); //left, top, right, bottom
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tvTextoOperadorFactura.getLayoutParams();
            mlp.setMargins(50, 0, 0, 0); //left, top, right, bottom
            tvTextoOperadorFactura.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoMontoFactura.getLayoutParams();
            mlp.setMargins(100, 0, 0, 0); //left, top, right, bottom
            tvTextoMontoFactura.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoComisionFactura.getLayoutParams();
            mlp.setMargins(90, 0, 0, 0); //left, top, right, bottom
            tvTextoComisionFactura.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoOperadorRecarga.getLayoutParams();
            mlp.setMargins(25, 0, 0, 0); //left, top, right, bottom
            tvTextoOperadorRecarga.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoMontoRecarga.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoMontoRecarga.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoComisionRecarga.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoComisionRecarga.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoProveedorPaquete.getLayoutParams();
            mlp.setMargins(25, 0, 0, 0); //left, top, right, bottom
            tvTextoProveedorPaquete.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoMontoPaquete.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoMontoPaquete.setLayoutParams(mlp);
            mlp = (ViewGroup.MarginLayoutParams) tvTextoComisionPaquete.getLayoutParams();
            mlp.setMargins(28, 0, 0, 0); //left, top, right, bottom
            tvTextoComisionPaquete.setLayoutParams(mlp);
        }

        ventabrutaRecargas = (TextView) view.findViewById(R.id.ventabrutaRecargas);
        comisionRecarga = (TextView) view.findViewById(R.id.comisionRecarga);
        anulacionesRecargas = (TextView) view.findViewById(R.id.anulacionesRecargas);
        benficioRecargas = (TextView) view.findViewById(R.id.benficioRecargas);
        double resultado = 0.0;

        // Both arrays hold at most one object, so this nested loop runs once, and only when both a
        // top-up and a package summary exist. Otherwise the top-up card keeps its layout text and
        // adds nothing to resultado.
        for (int i = 0; i < rcResumenRecargas.length(); i++) {
            for (int j = 0; j < rcResumenPaquetes.length(); j++) {
                JSONObject jsonBody1 = rcResumenRecargas.getJSONObject(i);
                JSONObject jsonBody2 = rcResumenPaquetes.getJSONObject(j);

                Double recarga1venta = Double.parseDouble(jsonBody1.getString("dbVenta").replaceAll(",", ""));
                Double recarga2venta = Double.parseDouble(jsonBody2.getString("dbVenta").replaceAll(",", ""));

                Double recarga1comision = Double.parseDouble(jsonBody1.getString("dbComision").replaceAll(",", ""));
                Double recarga2comision = Double.parseDouble(jsonBody2.getString("dbComision").replaceAll(",", ""));

                Double recarga1anulaciones = Double.parseDouble(jsonBody1.getString("dbAnulados").replaceAll(",", ""));
                Double recarga2anulaciones = Double.parseDouble(jsonBody2.getString("dbAnulados").replaceAll(",", ""));

                Double recarga1valorNeto = Double.parseDouble(jsonBody1.getString("dbValorNeto").replaceAll(",", ""));
                Double recarga2valorNeto = Double.parseDouble(jsonBody2.getString("dbValorNeto").replaceAll(",", ""));

                // The card shows top-ups and packages together. For example, sales 1000 + 500 are
                // formatted from 1500.
                ventabrutaRecargas.setText("$" + Utilities.formatDoubleDosDecimales(recarga1venta + recarga2venta));
                comisionRecarga.setText("$" + Utilities.formatDoubleDosDecimales(recarga1comision + recarga2comision));
                anulacionesRecargas.setText("$" + Utilities.formatDoubleDosDecimales(recarga1anulaciones + recarga2anulaciones));
                benficioRecargas.setText("$" + Utilities.formatDoubleDosDecimales(recarga1valorNeto + recarga2valorNeto));
                // Only the top-up net value is kept here for ventaTotalString. The package part is
                // left out.
                beneficioRecargasString = "$" + jsonBody1.getString("dbValorNeto");

                // resultado is the total benefit shown in the popup: top-ups with packages +
                // invoices + lotteries + raffles.
                resultado += (recarga1valorNeto + recarga2valorNeto);
            }
        }

        ventabrutaFacturas = (TextView) view.findViewById(R.id.ventabrutaFacturas);
        comisionFacturas = (TextView) view.findViewById(R.id.comisionFacturas);
        anulacionesFacturas = (TextView) view.findViewById(R.id.anulacionesFacturas);
        benficioFacturas = (TextView) view.findViewById(R.id.benficioFacturas);

        // The invoice card shows the parser's formatted strings directly, and only the net value
        // is parsed back to add to resultado.
        for (int i = 0; i < rcResumenFacturas.length(); i++) {
            JSONObject jsonBody = rcResumenFacturas.getJSONObject(i);
            ventabrutaFacturas.setText("$" + jsonBody.getString("dbVenta"));
            comisionFacturas.setText("$" + jsonBody.getString("dbComision"));
            anulacionesFacturas.setText("$" + jsonBody.getString("dbAnulados"));
            benficioFacturas.setText("$" + jsonBody.getString("dbValorNeto"));
            beneficioFacturasString = "$" + jsonBody.getString("dbValorNeto");
            resultado += Double.parseDouble(jsonBody.getString("dbValorNeto").replaceAll(",", ""));
        }

        ventabrutaLoterias = (TextView) view.findViewById(R.id.ventabrutaLoterias);
        comisionLoterias = (TextView) view.findViewById(R.id.comisionLoterias);
        ventaNetaLoterias = (TextView) view.findViewById(R.id.ventaNetaLoterias);
        premiosLoterias = (TextView) view.findViewById(R.id.premiosLoterias);
        benficioLoterias = (TextView) view.findViewById(R.id.benficioLoterias);

        // The lottery card shows sales, commission, net sales, prizes and earnings. Earnings feed
        // both resultado and beneficioLoteriasString.
        for (int i = 0; i < rcResumenLoterias.length(); i++) {
            JSONObject jsonBody = rcResumenLoterias.getJSONObject(i);
            ventabrutaLoterias.setText("$" + jsonBody.getString("dbVenta"));
            comisionLoterias.setText("$" + jsonBody.getString("dbComision"));
            ventaNetaLoterias.setText("$" + jsonBody.getString("dbVentaNeta"));
            premiosLoterias.setText("$" + jsonBody.getString("dbGanadores"));
            benficioLoterias.setText("$" + jsonBody.getString("dbGanancias"));
            beneficioLoteriasString = "$" + jsonBody.getString("dbGanancias");
            resultado += Double.parseDouble(jsonBody.getString("dbGanancias").replaceAll(",", ""));
        }

        ventaBrutaRifas = (TextView) view.findViewById(R.id.ventaBrutaRifas);
        comisionRifas = (TextView) view.findViewById(R.id.comisionRifas);
        ventaNetaRifas = (TextView) view.findViewById(R.id.ventaNetaRifas);
        anulacionesRifas = (TextView) view.findViewById(R.id.anulacionesRifas);
        beneficioRifas = (TextView) view.findViewById(R.id.beneficioRifas);

        // The raffle card shows gross sales, commission, net sales, voids and benefit, and the
        // benefit goes into resultado.
        for (int i = 0; i < rcResumenRifas.length(); i++) {
            JSONObject jsonBody = rcResumenRifas.getJSONObject(i);
            ventaBrutaRifas.setText("$" + jsonBody.getString("dbVentaBruta"));
            comisionRifas.setText("$" + jsonBody.getString("dbComision"));
            ventaNetaRifas.setText("$" + jsonBody.getString("dbVentaNeta"));
            anulacionesRifas.setText("$" + jsonBody.getString("dbAnulados"));
            beneficioRifas.setText("$" + jsonBody.getString("dbValorBeneficio"));
            resultado += Double.parseDouble(jsonBody.getString("dbValorBeneficio").replaceAll(",", ""));
        }

        deotropuntodeventa = (TextView) view.findViewById(R.id.deotropuntodeventa);
        enotropuntodeventa = (TextView) view.findViewById(R.id.enotropuntodeventa);
        pagadosdehoy = (TextView) view.findViewById(R.id.pagadosdehoy);
        pagadosdediasanteriores = (TextView) view.findViewById(R.id.pagadosdediasanteriores);
        totalticketspagadoshoy = (TextView) view.findViewById(R.id.totalticketspagadoshoy);
        totalBeneficios = (TextView) view.findViewById(R.id.totalBeneficios);
        totalticketsvencidos= (TextView) view.findViewById(R.id.totalticketsvencidos);



        // For example, 1430 + 95 + 600 + 900 is shown as the formatted 3025.
        totalBeneficios.setText("$" + Utilities.formatDoubleDosDecimales(resultado));

        // The paid-prizes array holds one object per successful parse.
        for (int i = 0; i < rcPremiosPagados.length(); i++) {
            JSONObject jsonBody = rcPremiosPagados.getJSONObject(i);
            Log.e("XD", String.valueOf(dbPagadosAnteriores));
            deotropuntodeventa.setText("$" + jsonBody.getString("dbPremiosDeOtro"));
            enotropuntodeventa.setText("$" + jsonBody.getString("dbPremiosEnOtro"));
            pagadosdehoy.setText("$" + jsonBody.getString("dbPremiosDelDia"));
            pagadosdediasanteriores.setText("$" + Utilities.formatDoubleDosDecimales(dbPagadosAnteriores.doubleValue()));
            Double deotropuntodeventa1=Double.parseDouble(jsonBody.getString("dbPremiosDeOtro").replaceAll(",", ""));
            Double enotropuntodeventa1=Double.valueOf(Double.parseDouble(jsonBody.getString("dbPremiosEnOtro").replaceAll(",", "")));
            Double pagadosdehoy1=Double.parseDouble(jsonBody.getString("dbPremiosDelDia").replaceAll(",", ""));
            Double pagadosdediasanteriores1=dbPagadosAnteriores;
            // Paid total = today + from other points + earlier days. For example, 300 + 50 + 100 =
            // 450.
            Double total=pagadosdehoy1+deotropuntodeventa1+pagadosdediasanteriores1;
            totalticketspagadoshoy.setText("$" + Utilities.formatDoubleDosDecimales(total.doubleValue()));
            // Prizes paid at other points are left out here. With the numbers above this gives
            // 400.
            pagadospararestar=pagadosdediasanteriores1+pagadosdehoy1;
        }

        cajaanterior = (TextView) view.findViewById(R.id.cajaanterior);
        ventatotal = (TextView) view.findViewById(R.id.ventatotal);
        comisiones = (TextView) view.findViewById(R.id.comisiones);
        ticketspagadoshoy = (TextView) view.findViewById(R.id.ticketspagadoshoy);
        gastos = (TextView) view.findViewById(R.id.gastos);
        envioperdidas = (TextView) view.findViewById(R.id.envioperdidas);
        ultimorecaudo = (TextView) view.findViewById(R.id.ultimorecaudo);
        premiossinpagar = (TextView) view.findViewById(R.id.premiossinpagar);
        tvCaja = (TextView) view.findViewById(R.id.tvCaja);
        valoraentregar = (TextView) view.findViewById(R.id.valoraentregar);
        faltantesaldia = (TextView) view.findViewById(R.id.faltantesaldia);

        // "RD" is removed, and parseBeneficio later strips the dollar sign and commas, so only
        // digits and the decimal point are parsed.
        beneficioLoteriasString=beneficioLoteriasString.replace("RD","");
        beneficioFacturasString=beneficioFacturasString.replace("RD","");
        beneficioRecargasString=beneficioRecargasString.replace("RD","");

        // An empty string counts as zero in parseBeneficio, so a missing product adds nothing.
        ventaTotalString = parseBeneficio(beneficioLoteriasString) + parseBeneficio(beneficioFacturasString) + parseBeneficio(beneficioRecargasString);

        // Runs once after a successful parse, because rcTotal gets exactly one object per parse.
        for (int i = 0; i < rcTotal.length(); i++){

            JSONObject jsonBody = rcTotal.getJSONObject(i);
            Double cartera;
            String carteras=sbcartera.replaceAll("\\,|\\$", "");
            cartera=Double.parseDouble(carteras);

            System.out.println("cartera8======="+sbcartera);
            System.out.println("dbventatotal======="+dbventatotal);


            Double ventatot=dbventatotal;
            Double comisi=dbcomisiones;
            Double ticketspagado=dbticketspagadoshoy;
            Double gast=dbgastos;
            Double envioperd=dbenvioperdidas;
            // sbvalorconcepto is "$" followed by a float's text, so removing the dollar sign and
            // commas leaves a parsable number.
            Double recau= Double.valueOf(sbvalorconcepto.replaceAll("\\,|\\$", ""));
            Double faltantesaldi=dbfaltatesaaldia;
            Double premiossinpag=dbpremiossinpagar;
            // Amount to deliver = caja − unpaid prizes. For example, 1500 − 200 = 1300, while the
            // caja line still shows 1500.
            Double caja= dbCaja-dbpremiossinpagar;

            cajaanterior.setText("$" + Utilities.formatDoubleDosDecimales(cartera.doubleValue()));
            ventatotal.setText("$" + Utilities.formatDoubleDosDecimales(ventatot.doubleValue()));
            comisiones.setText("$" + Utilities.formatDoubleDosDecimales(comisi.doubleValue()));
            ticketspagadoshoy.setText("$" + Utilities.formatDoubleDosDecimales(ticketspagado.doubleValue()));
            gastos.setText("$" + Utilities.formatDoubleDosDecimales(gast.doubleValue()));
            envioperdidas.setText("$" + Utilities.formatDoubleDosDecimales(envioperd.doubleValue()));
            ultimorecaudo.setText("$" + Utilities.formatDoubleDosDecimales(recau.doubleValue()));
            premiossinpagar.setText("$" + Utilities.formatDoubleDosDecimales(premiossinpag.doubleValue()));
            faltantesaldia.setText("$" + Utilities.formatDoubleDosDecimales(faltantesaldi.doubleValue()));
            tvCaja.setText("$" + Utilities.formatDoubleDosDecimales(dbCaja.doubleValue()));
            // Saved for the detailed ticket's caja line.
            sbCajaTotal = "$" + Utilities.formatDoubleDosDecimales(dbCaja);
            valoraentregar.setText(String.valueOf("$"+Utilities.formatDoubleDosDecimales(caja.doubleValue())));

        }
        // Set outside the loop, so the expired total appears even when rcTotal is empty.
        totalticketsvencidos.setText("$" + Utilities.formatDoubleDosDecimales(dbTotalPremiosVencidos.doubleValue()));

        TextView tvTextoOperadorRecarga = (TextView) view.findViewById(R.id.tvTextoOperadorRecarga);
        TextView tvTextoMontoRecarga = (TextView) view.findViewById(R.id.tvTextoMontoRecarga);
        TextView tvTextoComisionRecarga = (TextView) view.findViewById(R.id.tvTextoComisionRecarga);
        TextView tvTextoProveedorPaquete = (TextView) view.findViewById(R.id.tvTextoProveedorPaquete);
        TextView tvTextoMontoPaquete = (TextView) view.findViewById(R.id.tvTextoMontoPaquete);
        TextView tvTextoComisionPaquete = (TextView) view.findViewById(R.id.tvTextoComisionPaquete);

        // In monitor mode the six column headers get a fixed width of 165 pixels.
        if(Constants.DISPLAY_MONITOR) {
            tvTextoOperadorRecarga.getLayoutParams().width = 165;
            tvTextoMontoRecarga.getLayoutParams().width = 165;
            tvTextoComisionRecarga.getLayoutParams().width = 165;
            tvTextoProveedorPaquete.getLayoutParams().width = 165;
            tvTextoMontoPaquete.getLayoutParams().width = 165;
            tvTextoComisionPaquete.getLayoutParams().width = 165;
        }
        // Closes the progress dialog from Utilities before the popup appears.
        Utilities.dismiss();

        // The buttons get empty listeners only so that AlertDialog creates them. Their real
        // handlers are set after show().
        builder.setView(view)
        .setPositiveButton(objFragment.getString(R.string.btn_imprimir_detallado), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        })
        .setNeutralButton(objFragment.getString(R.string.btn_imprimir_resumen), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { }
        });
        alert = builder.create();

        // Once shown, both button texts are made smaller so the two labels fit.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(12);
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(12);
            }
        });

        // getButton returns the buttons only after the dialog has been shown, so the handler swap
        // below has to follow show().
        alert.show();

        // Replacing a shown AlertDialog button's click listener bypasses the dialog's own handler,
        // which would dismiss it. The popup therefore stays open while printing, and the new id
        // routes the click to the matching case in onClick.
        Button positive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setId(BUTTON_PRINT_DETAILED);
        positive.setOnClickListener(this);

        Button neutral = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutral.setId(BUTTON_PRINT_ABSTRACT);
        neutral.setOnClickListener(this);

        // The close button in the layout dismisses alert through onClick.
        btnCerrar.setOnClickListener(this);
    }

	/*
	 * Lee la respuesta del cuadre de caja, llena las listas de detalle y los
	 * resumenes JSON y luego muestra el reporte.
	 */
	private void getRecargasPremios(String mensaje) throws AppException {
		// Outside monitor mode the total card is made visible before parsing. The provision and
		// collection cards are always hidden.
		try {
			if (!Constants.DISPLAY_MONITOR){
			objFragment.cvResumenTotal.setVisibility(View.VISIBLE);
			}
			objFragment.cvProvisionCaja.setVisibility(View.GONE);
			objFragment.cvRecaudoCaja.setVisibility(View.GONE);
			// The success check on the whole reply decides between parsing and showing the error
			// description. The arrays below are reset in both cases.
			MessageError messageError = new MessageError(mensaje);
			
			// Every summary collection is replaced, so a failed or partial parse never mixes with
			// data from an earlier consult.
			lstTableResumen = new ArrayList<TableResumen>();
			lstTableResumenRecargas = new ArrayList<TableResumen>();
			lstTableResumenPaquetes = new ArrayList<TableResumen>();
			lstTableResumenFacturas = new ArrayList<TableResumen>();
			lstTableResumenLoteria = new ArrayList<TableResumen>();
			lstTableResumenLoteriaCuadre = new ArrayList<TableResumen>();
			lstTableResumenLoteriaNacionalCuadre = new ArrayList<TableResumen>();
			lstTableResumenPremio = new ArrayList<TableResumen>();
			lstTableResumenTotal = new ArrayList<TableResumen>();
			rcAnulados = new JSONArray();
			rcGanadores = new JSONArray();
			rcRecargas = new JSONArray();
			rcPaquetes = new JSONArray();
			rcFacturas = new JSONArray();
			rcResumenLoterias = new JSONArray();
			rcResumenLoteriasCuadre= new JSONArray();
			rcResumenLoteriasNacionalCuadre= new JSONArray();
			rcResumenRecargas = new JSONArray();
			rcResumenPaquetes = new JSONArray();
			rcResumenFacturas = new JSONArray(); 
			rcResumenRifas = new JSONArray(); 
			rcTotal = new JSONArray();
			rcCartera = new JSONArray();
			rcPremiosPagados = new JSONArray();
			rcVentas = new JSONArray();
			rcPremiosVencidos = new JSONArray();
			
			// The parse reads the records in a fixed order, one nextString per record. An extra or
			// missing record shifts every later section, and a non-numeric field throws and ends
			// in the alert.
			if (messageError.esExitosa()) {
				Parser objParserFields;
				Parser objParserLines;
				Parser objParserTokens;
				
				objParserTokens = new Parser(mensaje,Constants.SEPARADOR_REGISTRO);
				// The first record is read and only logged.
				String vacio = objParserTokens.nextString();
				
				System.out.println("vacio =====");
				System.out.println(vacio);				
				
				String sbAnulados = objParserTokens.nextString();
				
				System.out.println("sbAnulados");
				System.out.println(sbAnulados);
				
				// Lines equal to "#" are skipped. Any other line has a skipped first field, a
				// ticket field, two text fields and an amount.
				objParserLines = new Parser(sbAnulados,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					
					System.out.println("sbLinea");
					System.out.println(sbLinea);
					
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual cctvc = new CuadreCajaTicketVirtual();
					if (!sbLinea.equals("#")){
						objParserFields.nextString();
						// Characters at indexes 3 to 5 are kept behind an asterisk, so a field
						// "ABCDEFG" becomes "*DEF". A field shorter than six characters throws and
						// ends in the alert.
						cctvc.setTvDetalleCuadreCaja1("*"+objParserFields.nextString().substring(3,6));
						cctvc.setTvDetalleCuadreCaja2(objParserFields.nextString());
						cctvc.setTvDetalleCuadreCaja3(objParserFields.nextString());
						// The amount is parsed as a double and stored formatted with a leading
						// dollar sign.
						cctvc.setTvDetalleCuadreCaja4("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						
						lstCuadrecajaItem1.add(cctvc);
					}
				}
				
				// Winner lines are skipped when their first field is "#". Otherwise they hold
				// series, integer consecutive, time and value, and become objects in rcGanadores.
				String sbGanadores= objParserTokens.nextString();
				objParserLines = new Parser(sbGanadores,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					
					String sbSerie = objParserFields.nextString();
					
					if (!sbSerie.equals("#")){
						JSONObject item = new JSONObject();
						item.put("sbSerie", sbSerie);
						item.put("nuConsecutivo", objParserFields.nextInt());
						item.put("tiHora", objParserFields.nextString());
						item.put("dbValor", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
						rcGanadores.put(item);
					}
				}
				
				// Each line here holds name, amount and commission, and becomes a row of the
				// top-up list (item2).
				String sbRecaudado= objParserTokens.nextString();
				objParserLines = new Parser(sbRecaudado,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual ctv = new CuadreCajaTicketVirtual();
					if (!sbLinea.equals("#")){
						ctv.setTvDetalleCuadreCaja1(objParserFields.nextString());
						ctv.setTvDetalleCuadreCaja2("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						ctv.setTvDetalleCuadreCaja3("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						lstCuadrecajaItem2.add(ctv);
					}
				}
				
				// The same three-field layout as the previous section, but these rows go to the
				// invoice list (item4).
				String sbEnviosAdcionales= objParserTokens.nextString();
				objParserLines = new Parser(sbEnviosAdcionales,Constants.SEPARADOR_LINEA);
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual ctv = new CuadreCajaTicketVirtual();
					if (!sbLinea.equals("#")){
						ctv.setTvDetalleCuadreCaja1(objParserFields.nextString());
						ctv.setTvDetalleCuadreCaja2("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						ctv.setTvDetalleCuadreCaja3("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						lstCuadrecajaItem4.add(ctv);
					}
				}
				
				// Parser de RESUMEN DE RECARGAS
				
				String sbRecargas = objParserTokens.nextString();
				// Top-up summary record. An empty first field means no summary, and
				// rcResumenRecargas stays empty.
				objParserFields = new Parser(sbRecargas,Constants.SEPARADOR_CAMPO);
				String sbRecargasDb = objParserFields.nextString();
				if (!sbRecargasDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRecargasDb)));
					item.put("dbComision",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbAnulados",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbValorNeto",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					rcResumenRecargas.put(item);
					
				}
				
				// Parser de RESUMEN DE LOTERIAS
				
				String sbLoterias = objParserTokens.nextString();
				// Lottery summary record: sales, commission, net sales, prizes and earnings,
				// skipped when the first field is empty.
				objParserFields = new Parser(sbLoterias,Constants.SEPARADOR_CAMPO);
				String sbLoteriasDb = objParserFields.nextString();
				if (!sbLoteriasDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbLoteriasDb)));
					item.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbVentaNeta",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbGanadores",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbGanancias",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					rcResumenLoterias.put(item);
				}
				
				// Parser de RESUMEN DE FACTURAS
				
				String sbFacturas = objParserTokens.nextString();
				// Invoice summary record: sales, commission, voids and net value, each parsed as a
				// double and stored formatted.
				objParserFields = new Parser(sbFacturas,Constants.SEPARADOR_CAMPO);
				String sbFacturasDb = objParserFields.nextString();
				if (!sbFacturasDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbFacturasDb)));	
					item.put("dbComision", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					item.put("dbAnulados",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));	
					item.put("dbValorNeto",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					rcResumenFacturas.put(item);
					Log.e("TAGCUADRERESUMEN", rcResumenFacturas.toString());
				}
				
				// Parser de RESUMEN
								
				String sbResumen = objParserTokens.nextString();
				objParserFields = new Parser(sbResumen,Constants.SEPARADOR_CAMPO);
					// Always filled with seven fields (sales, commission, net sales, prizes,
					// losses sent, expenses, earnings). It is added to rcTotal only after the
					// totals records, with the collected amount.
					JSONObject resumen = new JSONObject();
					resumen.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbComision", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbVentaNeta", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbGanadores",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbEnvPerdidas",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbGastos",  Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
					resumen.put("dbGanancias", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
				
				
				// Parser de CARTERAS Y SUS RESPECTIVOS PREMIOS PAGADOS
				
				String sbCartera = objParserTokens.nextString();
				// Portfolio record: the first two floats become the portfolio object. Three fields
				// are skipped, then come prizes from other points, prizes paid at other points and
				// today's prizes.
				objParserFields = new Parser(sbCartera,Constants.SEPARADOR_CAMPO);
				JSONObject carteras = new JSONObject();
				carteras.put("dbCartera",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				carteras.put("dbPremios", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				rcCartera.put(carteras);
				
				objParserFields.nextString();
				objParserFields.nextString();
				objParserFields.nextString();
				JSONObject premios = new JSONObject();
				premios.put("dbPremiosDeOtro",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				premios.put("dbPremiosEnOtro",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				premios.put("dbPremiosDelDia",  Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
				premios.put("dbPremiosDiasAnteriores", Utilities.formatDoubleDosDecimales(dbPagadosAnteriores.doubleValue()));
				rcPremiosPagados.put(premios);
				
				
				// Parser de EMPRESA Y PUNTO DE VENTA
				
				String sbEmpresa = objParserTokens.nextString();
				objParserFields = new Parser(sbEmpresa,Constants.SEPARADOR_CAMPO);
				sbNombreEmpresa= objParserFields.nextString();
				nuIdPuntoVenta= objParserFields.nextInt();
				sbNombreVendedor= objParserFields.nextString();
				// The company record gives company name, integer point-of-sale number, seller name
				// and the float amount collected.
				dbMontoRecaudado = objParserFields.nextFloat();
				
				
				// Parser de lista de estadisticas de ventas
				
				String sbVentasTicket = objParserTokens.nextString();
				// Lines that are not "#" hold name, amount and commission, and become rows of the
				// package list (item3).
				objParserLines = new Parser(sbVentasTicket,Constants.SEPARADOR_LINEA);
				
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					if (!sbLinea.equals("#")){
						objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
						CuadreCajaTicketVirtual ctv = new CuadreCajaTicketVirtual();
						ctv.setTvDetalleCuadreCaja1(objParserFields.nextString());
						ctv.setTvDetalleCuadreCaja2("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						ctv.setTvDetalleCuadreCaja3("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
						lstCuadrecajaItem3.add(ctv);
					}
				}
				
				
				// Parser de RESUMEN DE PAQUETES
				
				String sbPaquetes = objParserTokens.nextString();
				// Package summary record, with the same four fields and empty-first-field rule as
				// the top-up summary.
				objParserFields = new Parser(sbPaquetes,Constants.SEPARADOR_CAMPO);
				String sbPaquetesDb = objParserFields.nextString();
				if (!sbPaquetesDb.equals("")) {
					JSONObject item = new JSONObject();
					item.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbPaquetesDb)));
					item.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbAnulados", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					item.put("dbValorNeto", Utilities.formatDoubleDosDecimales(objParserFields.nextFloat()));
					rcResumenPaquetes.put(item);
				}
				
				// Este registro se salta
				objParserTokens.nextString();
				
				// Date record: date, then time. The two joined by a space become fechaHoraActual
				// for the popup and the detailed ticket.
				String sbFecha = objParserTokens.nextString();
				objParserFields = new Parser(sbFecha,Constants.SEPARADOR_CAMPO);
				fechaActual = objParserFields.nextString();
				horaActual = objParserFields.nextString();				
				fechaHoraActual = fechaActual.concat(" "+horaActual);
				
				
				// PARSERS CON MENSAJES RECIBIDOS
				
				Parser objParserFieldsCuadre;
				// Cuadre record: portfolio text, last collected amount, shortfalls and earlier-day
				// prizes. The first three are stored as text with a leading dollar sign.
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				sbcartera = "$"+objParserFieldsCuadre.nextString();
				sbvalorconcepto = "$"+objParserFieldsCuadre.nextFloat();
				sbfaltantes = "$"+objParserFieldsCuadre.nextFloat();
				dbPagadosAnteriores = (double) objParserFieldsCuadre.nextFloat();
								
				// Totals record, nine numbers in order: total sales, commissions, tickets paid
				// today, expenses, losses sent, shortfalls, unpaid prizes, expired tickets and
				// caja.
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				dbventatotal = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbcomisiones = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbticketspagadoshoy = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbgastos = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbenvioperdidas = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbfaltatesaaldia = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbpremiossinpagar = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbticketsvencidos = Double.parseDouble(objParserFieldsCuadre.nextString());
				dbCaja = Double.parseDouble(objParserFieldsCuadre.nextString());
				
				// The collected amount is stored with a dollar sign just before the summary object
				// goes into rcTotal.
				resumen.put("dbMontoRecaudado", "$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(String.valueOf(dbMontoRecaudado))));
				
				rcTotal.put(resumen);
				
			
			// Valor a pagar: parte entera de la caja menos la de los premios sin pagar
			String[] money = BigDecimal.valueOf(dbCaja).toPlainString().split("\\.");
		    // BigDecimal.valueOf plus toPlainString writes the value without exponent notation, so
		    // the text before the point is the whole integer part. 1.0E7 becomes "10000000", and a
		    // negative caja keeps its sign, so -350.6 gives "-350".
		    String[] money1 = BigDecimal.valueOf(dbpremiossinpagar).toPlainString().split("\\.");
			// For example, caja 1500.75 and unpaid prizes 200.40 give 1500 − 200 = 1300. An
			// integer part outside the int range makes parseInt throw and ends in the alert.
			dbValorPagar =  (Integer.parseInt(money[0]) - Integer.parseInt(money1[0]));
			// The computed limit is pre-filled as the amount to collect.
			objFragment.edtValor.setText(""+Utilities.formatDoubleDosDecimales(dbValorPagar) );
				
				// Parser de Resumen loteria para cuadre de caja
				
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				// Lottery summary for the short layout, skipped when its first field is empty.
				String sbLoteriasCuadre = objParserFieldsCuadre.nextString();
				
				System.out.println("objParserFields");
				System.out.println(objParserFieldsCuadre);
				
				if (!sbLoteriasCuadre.equals("")) {
					JSONObject loteriaCuadre = new JSONObject();
					loteriaCuadre.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbLoteriasCuadre)));
					loteriaCuadre.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaCuadre.put("dbVentaNeta",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaCuadre.put("dbGanadores",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaCuadre.put("dbGanancias",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					rcResumenLoteriasCuadre.put(loteriaCuadre);
					
				}
				
				//Parser de Resumen Loteria Nacional para cuadre de caja
				
				objParserFieldsCuadre = new Parser(objParserTokens.nextString(),Constants.SEPARADOR_CAMPO);
				String sbLoteriasNacionalCuadre = objParserFieldsCuadre.nextString();
				// This record is skipped when its first field is "#", not when it is empty.
				if (!sbLoteriasNacionalCuadre.equals("#")) {
					JSONObject loteriaNacionalCuadre = new JSONObject();
					loteriaNacionalCuadre.put("dbVenta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbLoteriasNacionalCuadre)));
					loteriaNacionalCuadre.put("dbComision", Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaNacionalCuadre.put("dbVentaNeta",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaNacionalCuadre.put("dbGanadores",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					loteriaNacionalCuadre.put("dbGanancias",  Utilities.formatDoubleDosDecimales(objParserFieldsCuadre.nextFloat()));
					rcResumenLoteriasNacionalCuadre.put(loteriaNacionalCuadre);
					
				}
				
				// Parser de Premios Vencidos Detalle
				
				String rcPremiosVencidosDetalle = objParserTokens.nextString();
				objParserLines = new Parser(rcPremiosVencidosDetalle,Constants.SEPARADOR_LINEA);
				
				// Reset before summing so each consult starts its expired total at zero.
				dbTotalPremiosVencidos=0.0;
				
				while (objParserLines.hasMoreTokens()) {
					String sbLinea = objParserLines.nextString();
					
					objParserFields = new Parser(sbLinea,Constants.SEPARADOR_CAMPO);
					CuadreCajaTicketVirtual cuadreCajaTicketVirtual = new CuadreCajaTicketVirtual();
					
					// The test looks at the whole record, so a record that is exactly "#" adds no
					// rows. Each line's four fields are series, consecutive, short text and prize.
					if (!rcPremiosVencidosDetalle.equals("#")){
						
						String sbserie = objParserFields.nextString();
						String sbConsecutivo = objParserFields.nextString();
						String sbBreve = objParserFields.nextString();
						String sbPremio = objParserFields.nextString();
						
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja1(sbserie);
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja2(sbConsecutivo);
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja3(sbBreve);
						
						// For example, prizes 100 and 250.5 give 350.5. The rows show the prize
						// text as received, with a dollar sign in front.
						dbTotalPremiosVencidos=dbTotalPremiosVencidos+Double.parseDouble(sbPremio);
						
						cuadreCajaTicketVirtual.setTvDetalleCuadreCaja4("$"+sbPremio);
						
						lstCuadrecajaItem5.add(cuadreCajaTicketVirtual);
					}
				}
				
				// Parser de Resumen de Rifas
			
			String sbRifas = objParserTokens.nextString();
			// The raffle record is split into lines. The first line is skipped, and the second
			// holds gross sales, commission, net sales, voids and benefit.
			objParserLines = new Parser(sbRifas,Constants.SEPARADOR_LINEA);
		

			if (objParserLines.hasMoreTokens()) {
				// If the record has only one line, this second nextString has nothing to read, and
				// that failure ends in the alert.
				objParserLines.nextString();
				objParserFields = new Parser(objParserLines.nextString(),Constants.SEPARADOR_CAMPO);

				JSONObject rifa = new JSONObject();

				String sbRifaVentaBruta = objParserFields.nextString();
				String sbRifaComision = objParserFields.nextString();
				String sbRifaVentaNeta = objParserFields.nextString();
				String sbRifaAnulados = objParserFields.nextString();

				rifa.put("dbVentaBruta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaVentaBruta)));
				rifa.put("dbComision", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaComision)));
				rifa.put("dbVentaNeta", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaVentaNeta)));
				rifa.put("dbAnulados", Utilities.formatDoubleDosDecimales(Double.parseDouble(sbRifaAnulados)));
				rifa.put("dbValorBeneficio", Utilities.formatDoubleDosDecimales(Double.parseDouble(objParserFields.nextString())));
				// Summary value = gross sales − voids. For example, 1000 − 100 = 900.
				rifa.put("dbValorResumen", Utilities.formatDoubleDosDecimales(
						Double.parseDouble(sbRifaVentaBruta) - Double.parseDouble(sbRifaAnulados)));

				rcResumenRifas.put(rifa);

			}
											
				
				// Gathers every array into one object under fixed keys and adds it to rcVentas.
				// The popup and print methods here read the individual fields directly.
				JSONObject item = new JSONObject();
				item.put("anulados", rcAnulados);
				item.put("ganadores", rcGanadores);
				item.put("recargas", rcRecargas);
				item.put("paquetes", rcPaquetes);
				item.put("facturas", rcFacturas);
				item.put("resumenRecargas", rcResumenRecargas);
				item.put("resumenPaquetes", rcResumenPaquetes);
				item.put("resumenFacturas", rcResumenFacturas);
				item.put("resumenLoterias", rcResumenLoterias);
				item.put("total", rcTotal);
				item.put("cartera", rcCartera);
				item.put("pagopremios", rcPremiosPagados);
				item.put("resumenLoteriasCuadre", rcResumenLoteriasCuadre);
				item.put("resumenLoteriasNacionalCuadre", rcResumenLoteriasNacionalCuadre);
				item.put("detallePremiosVencidos", rcPremiosVencidos);
				item.put("resumenRifas", rcResumenRifas);
				
				rcVentas.put(item);
				
				// The table-summary lists are cleared again after being created empty.
				lstTableResumen.clear();
				lstTableResumenRecargas.clear();
				lstTableResumenPaquetes.clear();
				lstTableResumenFacturas.clear();
				lstTableResumenLoteria.clear();
				lstTableResumenLoteriaCuadre.clear();
				lstTableResumenLoteriaNacionalCuadre.clear();
				lstTableResumenPremio.clear();
				lstTableResumenTotal.clear();
				lstTableResumen.clear();
				
				// popup() runs only after a successful parse, so it always finds the lists and
				// totals of this consult.
				popup();
	
		} else {
	
		Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
	
		}

		} catch (Exception e) {
	
		Utilities.showAlertDialog(objFragment.context, e.getMessage());
	
		}
	}

    /**
     * Builds a collection receipt: company, title, date, time, user, receiver, value, shortfalls
     * and a signature line. registrarPago passes the collector as puntoVenta and the seller as
     * usuario.
     */
    public void impresionEntregaCuadreCaja(String empresa, String fecha, String hora, String puntoVenta, String valor, String usuario, String imei, String faltantes){

        try {

            String result = BluetoothUtilPrinter.center(empresa) + "\n";
            result += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_pago)) + "\n";
            result += BluetoothUtilPrinter.left("Fecha: " + fecha) + "\n";
            result += BluetoothUtilPrinter.left("Hora: " + hora) + "\n";
            result += BluetoothUtilPrinter.left("Usuario: " + usuario) + "\n";
            result += BluetoothUtilPrinter.left("Recibe: " + puntoVenta) + "\n";
            result += BluetoothUtilPrinter.left("Valor: " + valor) + "\n";
            result += BluetoothUtilPrinter.left("Faltantes: " + faltantes) + "\n";
            result += BluetoothUtilPrinter.center(" ") + "\n" + "\n" + "\n";
            result += BluetoothUtilPrinter.center("____________________") + "\n" ;
            result += BluetoothUtilPrinter.center("Firma") + "\n"  + "\n";

            // Printed with an empty user code and the complete-layout flag set to true.
            new ImprimirEntregaCuadreCajaAsyncTask().execute(new String[]{result});

        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    public void impresionDesembolsoCuadreCaja(String empresa, String fecha, String hora, String usuario, String puntoVenta, String valor, String imei){

        try {

            String result = BluetoothUtilPrinter.center(empresa) + "\n";
            result += BluetoothUtilPrinter.center(objFragment.getString(R.string.print_titulo_recibo_entrega)) + "\n";
            result += BluetoothUtilPrinter.left("Fecha: " + fecha) + "\n";
            result += BluetoothUtilPrinter.left("Hora: " + hora) + "\n";
            result += BluetoothUtilPrinter.left("Usuario: " + usuario) + "\n";
            result += BluetoothUtilPrinter.left("Recibe: " + puntoVenta) + "\n";
            result += BluetoothUtilPrinter.left("Valor: " + valor) + "\n";
            result += BluetoothUtilPrinter.left("") + "\n" + "\n" + "\n";
            result += BluetoothUtilPrinter.left("____________________") + "\n" ;
            result += BluetoothUtilPrinter.left("Firma") + "\n"  + "\n";

            new ImprimirDesembolsoCuadreCajaAsyncTask().execute(new String[]{result});

        }catch (Exception e){
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    //region INTERNAL METHODS

    private double parseBeneficio(String sbValor) {
        // Removes commas and dollar signs, so "$1,234.50" gives 1234.5. Anything still
        // non-numeric, such as a left-over letter, throws.
        String sbLimpio = sbValor.replaceAll("\\,|\\$", "");
        // An empty string gives 0, as happens when a product had no summary and its benefit string
        // was never set.
        return sbLimpio.isEmpty() ? 0 : Double.parseDouble(sbLimpio);
    }

    /**
     * Hides the collection and provision cards and clears the amount, token, provision and loss
     * fields. Monitor mode also hides the prize and D2 total cards, otherwise the total card is
     * hidden.
     */
    public void refreshLayout() {
        try {
            //Ocultar form confirmar entrega
            objFragment.cvRecaudoCaja.setVisibility(View.GONE);
            objFragment.cvProvisionCaja.setVisibility(View.GONE);

            objFragment.edtValor.setText("");
            objFragment.edtToken.setText("");

            //Olvidar
            objFragment.txtSolicita.setText("");
            objFragment.txtEntrega.setText("");
            objFragment.txtRecibe.setText("");
            objFragment.txtValorEnvio.setText("");
            objFragment.txtValorEntrega.setText("");
            objFragment.txtFechaPerdida.setText("");
            objFragment.txtIdSolicitud.setText("");

            //Perdida
            objFragment.edtTokenPerdida.setText("");
            if (Constants.DISPLAY_MONITOR){
                objFragment.cvResumenPremio.setVisibility(View.GONE);
                objFragment.cvResumenTotalD2.setVisibility(View.GONE);
            }else {
                objFragment.cvResumenTotal.setVisibility(View.GONE);
            }

        }catch (Exception e){
            // Any failure while resetting shows a fixed resource message instead of the exception
            // text.
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_fail_refresh_form));
        }
    }

    /**
     * Opens the banknote-count popup for the seller, agency and caja total from the count-data
     * reply. Each denomination row updates its value, the cash total and the difference as the
     * user types. Print and close both act on the current row views.
     */
    public void showPopupArqueoCaja(final String sbNombre, final String dtAgencia, final String tiCajaTotal){
        System.out.println( "entro dbValorRecibir < dbValorTotal >>>> " );

        //ALERT DIALOG
        AlertDialog.Builder alertBuilder = null;
        alertBuilder = new AlertDialog.Builder(objFragment.context);

        //Custom Alert Dialog
        AlertDialog.Builder b;
        // In monitor mode the dialog uses the D2 theme; otherwise the plain builder above is used.
        if (Constants.DISPLAY_MONITOR) {
            b = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemeD2);
        } else {
            //DISPLAY D3
            b = alertBuilder;
        }

        //Layout View to Alert Popup
        LayoutInflater li = objFragment.getLayoutInflater(null);
        // The start time, together with the end time taken after building, sets the delay of
        // cerrarCargando.
        final long time = System.currentTimeMillis();
        final View view = li.inflate(R.layout.popup_arqueo_caja, null);

        //FIELDS POPUP
        final Button btnCerrarArqueo = (Button) view.findViewById(R.id.btnCerrarArqueo);
        final TextView tvFechaArqueo = (TextView) view.findViewById(R.id.tvfechaArqueo);
        final TextView tvHoraArqueo = (TextView) view.findViewById(R.id.tvhoraArqueo);
        final TextView tvAgenciaArqueo = (TextView) view.findViewById(R.id.tvagenciaArqueo);
        final TextView tvVendedorArqueo = (TextView) view.findViewById(R.id.tvvendedorArqueo);
        final TextView tvTotalCaja= (TextView) view.findViewById(R.id.tvTotalCaja);
        final TextView tvDiferenciaArqueo = (TextView) view.findViewById(R.id.tvDiferenciaArqueo);
        final TextView tvTotalEfectivo = (TextView) view.findViewById(R.id.tvTotalEfectivo);
        final Button btnImprimir = (Button) view.findViewById(R.id.btnImprimirArqueo);

        // Focus starts on the first denomination, so typing can begin at once.
        EditText inputInicial = (EditText) view.findViewById(R.id.input1);
        inputInicial.requestFocus();

        tvFechaArqueo.setText(Utilities.getDate());
        tvHoraArqueo.setText(Utilities.getHora());
        tvAgenciaArqueo.setText(dtAgencia);
        tvVendedorArqueo.setText(sbNombre);
        // tiCajaTotal must be numeric text, or parseDouble throws. Nothing here catches that, so
        // the exception propagates from this method.
        tvTotalCaja.setText(Utilities.formatDoubleDosDecimales(Double.parseDouble(tiCajaTotal)));
        tvTotalEfectivo.setText("0.00");

        String totalEfectivo = tvTotalEfectivo.getText().toString();
        String diferencia = "0";

        // The cash total starts at "0.00", so the initial difference comes from the caja alone. A
        // caja of 0 or less is added to the cash and a positive caja is subtracted. A caja of 500
        // gives −500, and a caja of −200 gives −200.
        if(!totalEfectivo.isEmpty()) {
            if (Double.parseDouble(tvTotalCaja.getText().toString().replace(",", "")) <= 0) {
                diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo.replace(",", "")) + Double.parseDouble(tvTotalCaja.getText().toString().replace(",", "")));
            } else {
                diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo.replace(",", "")) - Double.parseDouble(tvTotalCaja.getText().toString().replace(",", "")));
            }
        }
        else
        {
            diferencia = tiCajaTotal;
        }

        tvDiferenciaArqueo.setText(diferencia);

        // The initial difference is formatted text, which never equals "0", so it starts red.
        if (!diferencia.equals("0")) {
            tvDiferenciaArqueo.setTextColor( ContextCompat.getColor( objFragment.getContext(), R.color.colorRed ) );
        }

        for (int i = 0; i < inputs.length; i++) {

            final int rowIndex = i;

            System.out.println("=estoy ingresan==========>");


            // The views are looked up again on each popup, so these arrays always refer to the
            // open dialog.
            inputs[i] = (EditText) view.findViewById(inputIds[i]);
            valoresFin[i] = (TextView) view.findViewById(valorIds[i]);

            //CADA VEZ QUE SE MODIFIQUE ALGO EN EL INPUT SE ACTUALIZA EL TEXTVIEW DE VALOR
            inputs[i].addTextChangedListener(new TextWatcher() {

                // Each row's watcher keeps its own field, but the total is recomputed from every
                // row on each change, so any watcher ends up with the same sum.
                Double totalCaja = 0.0;
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){
                    // The value is set to "-" before each change, so a cleared field or a "0"
                    // stays "-" and is skipped in the total.
                    valoresFin[rowIndex].setText("-");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //VALIDACION DE CANTIDAD DE CHARS EL EDIT TEXT
                    if (s.length() >0 && !"0".equals( inputs[rowIndex].getText().toString())){

                        // Row value = quantity × denomination price. For example, 3 in the first
                        // row gives 3 × 2000 = 6000.
                        valoresFin[rowIndex].setText(
                                String.valueOf(
                                        Utilities.formatDoubleDosDecimales( Double.parseDouble( inputs[rowIndex].getText().toString()) * precios[rowIndex])
                                )
                        );
                    }

                    String num = s.toString();

                    //VALIDACION DE SI EL NUMERO EMPIEZA CON 0 PERO NO ES "0"
                    if ( !num.isEmpty() && num.startsWith("0") && num.length() >1) {

                        String resultado = num.substring(1);
                        // Removes one leading zero, so "05" becomes "5". The setText call triggers
                        // this watcher again with the new text.
                        inputs[rowIndex].setText(resultado);

                    }

                    // Sums every row value except "-" and empty ones, after removing commas. With
                    // 6000 and 4 × 100 = 400 the total is 6400.
                    totalCaja = 0.0;
                    for (int j = 0; j<valoresFin.length;j++) {

                        String valorFinal = valoresFin[j].getText().toString();

                        if( !valorFinal.isEmpty() && !"-".equals( valorFinal ) ) {

                            valorFinal = valorFinal.replace(",","");

                            totalCaja += Double.parseDouble( valorFinal );


                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    tvTotalEfectivo.setText("");

                    // After each change the cash total is shown formatted.
                    tvTotalEfectivo.setText(String.valueOf(Utilities.formatDoubleDosDecimales(totalCaja)));

                    // Printing is enabled only while the cash total is not zero, and the disabled
                    // state also greys the button.
                    btnImprimir.setEnabled( true );
                    btnImprimir.setBackgroundColor(ContextCompat.getColor( objFragment.getContext(), R.color.colorPrimary ));

                    if (totalCaja == 0)
                    {
                        btnImprimir.setEnabled( false );
                        btnImprimir.setBackgroundColor(ContextCompat.getColor( objFragment.getContext(), R.color.mdtp_done_text_color_dark_disabled ));
                    }

                    String totalEfectivo = tvTotalEfectivo.getText().toString();
                    // With caja 6000 and cash 6400 the difference is 400. With a caja of −200 it
                    // is 6400 + (−200) = 6200.
                    String diferencia = tiCajaTotal;

                    if(!totalEfectivo.isEmpty())
                    {
                        if(Double.parseDouble(tvTotalCaja.getText().toString().replace(",","")) <= 0){

                            totalEfectivo = totalEfectivo.replace(",","");
                            diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo) + Double.parseDouble(tvTotalCaja.getText().toString().replace(",","")));
                        }else{

                            totalEfectivo = totalEfectivo.replace(",","");
                            diferencia = Utilities.formatDoubleDosDecimales(Double.parseDouble(totalEfectivo) - Double.parseDouble(tvTotalCaja.getText().toString().replace(",","")));
                        }

                    }

                    tvDiferenciaArqueo.setText(diferencia);

                    // The difference turns grey only when it is exactly "0.00", and red for any
                    // other value.
                    tvDiferenciaArqueo.setTextColor( tvDiferenciaArqueo.getText().toString().equals("0.00") ? ContextCompat.getColor( objFragment.getContext(), R.color.mdtp_done_text_color_dark_disabled ) : ContextCompat.getColor( objFragment.getContext(), R.color.colorRed ) );
                }
            });

            //Evento cuando presionan ENTER en el input
            inputs[i].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {

                    // Pressing Enter on an empty field writes "0", which the watcher leaves as "-"
                    // in the value column.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

                        if(Utilities.isEmpty(inputs[rowIndex].getText().toString())){
                            inputs[rowIndex].setText("0");
                        }
                    }
                    // Returning false lets the key event go on to the default handling.
                    return false;
                }
            });

        }



    b.setView(view);

            // Prints the current rows with the caja total, agency and seller passed to this popup.
            btnImprimir.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ImpresionArqueo(tiCajaTotal, dtAgencia, sbNombre);
        }
    });

        btnCerrarArqueo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The count is sent to the server only when the cash total is not "0.00". The
                    // popup closes either way.
                    if (!tvTotalEfectivo.getText().toString().equals("0.00")){
                        logArqueoCaja execute = new logArqueoCaja();
                        execute.execute(sbNombre, dtAgencia, tiCajaTotal);
                    }

                    alertPopUp.dismiss();
                }
            });

        //SHOW ALERT
        alertPopUp = b.create();
        // Touching outside does not close the popup, so it can only be left through the close
        // button or the back key.
        alertPopUp.setCanceledOnTouchOutside(false);
        alertPopUp.show();

        // In monitor mode a screen height above 720 dp sets the window to width 500 and that
        // height. Otherwise the three column groups are given weights 2, 0.2 and 0.8.
        if (Constants.DISPLAY_MONITOR) {

            //RESOLUCION del DISPALY D2
            int pgResolution = activity.getResources().getConfiguration().screenHeightDp;

            if (pgResolution > 720) {
                alertPopUp.getWindow().setLayout(500, pgResolution);
            } else {

                LinearLayout lnGroupTitlesArqueo = (LinearLayout) view.findViewById(R.id.lnGroupTitlesArqueo);
                LinearLayout lnGroupMoneyArqueo = (LinearLayout) view.findViewById(R.id.lnGroupMoneyArqueo);
                LinearLayout lnGroupValuesArqueo = (LinearLayout) view.findViewById(R.id.lnGroupValuesArqueo);

                lnGroupTitlesArqueo.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f ) );
                lnGroupMoneyArqueo.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f ) );
                lnGroupValuesArqueo.setLayoutParams( new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.8f ) );
            }
        }



        alertPopUp.setOnKeyListener( new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // The back key follows the same rule as the close button and also closes the progress
            // dialog. Returning false leaves the event to the dialog's default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!tvTotalEfectivo.getText().toString().equals("0.00")){
                    logArqueoCaja execute = new logArqueoCaja();
                    execute.execute(sbNombre, dtAgencia, tiCajaTotal);
                }

                alertPopUp.dismiss();
                Utilities.dismiss();
            }
            return false;
        }
    } );

        // Each reading is cast to int before subtracting. The wrap-around cancels out, so the
        // result is still the elapsed milliseconds as long as the interval fits in an int.
        final long time2 = System.currentTimeMillis();
    cerrarCargando((int)time2 - (int)time);
}

/*
* Metodo que controla para que tiempo se debe cerar dialog cargando
* PARAMS:
* @param time milisegundos
* */
    public void cerrarCargando (int time){
    // Closes the progress dialog after the given delay through a Handler on the calling thread. A
    // delay of zero or less runs it at the next message-loop turn.
    Handler handlerCargando = new Handler();

        handlerCargando.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utilities.dismiss();
                }
            }
            ,time);
}

/**
 * Builds the count ticket from the current rows. ENCABEZADO_1 and ENCABEZADO_2 form the header,
 * followed by date, time, agency, seller, one line per denomination and the totals, and the text
 * goes to ImprimirCuadreCajaAsyncTask.
 */
public void ImpresionArqueo(String tiCajaTotal, String dtAgencia, String sbNombre){
    try {

        String resultado = new String();
        String empresa = new String();
        String imei = new String();

        empresa = jsDataUser.getString("ENCABEZADO_2");
        imei = jsDataUser.getString("ENCABEZADO_1");

        // Date and time come from the device clock, with the time in 12-hour form with AM/PM.
        DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat tmFormat = new SimpleDateFormat("hh:mm a");

        String dtFecha = dtFormat.format(System.currentTimeMillis());
        String tmHora = tmFormat.format(System.currentTimeMillis());

        System.out.println("dtFecha");
        System.out.println(dtFecha);

        resultado = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(imei)) + "\n";
        resultado += BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(empresa)) + "\n"  + "\n";

        resultado += BluetoothUtilPrinter.left("Fecha:          " + dtFecha)  + "\n";
        resultado += BluetoothUtilPrinter.left("Hora:           " + tmHora)  + "\n";
        resultado += BluetoothUtilPrinter.left("Agencia:        " + dtAgencia) + "\n";
        resultado += BluetoothUtilPrinter.left("Vendedor:       " + sbNombre)   + "\n" + "\n";

        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("Arqueo caja")) + "\n";


        resultado += BluetoothUtilPrinter.left("Denominacion  Cant     Valor") + "\n" ;


        String precio;
        String valorFinalString;
        String cantidadImprimir;
        String valorImprimir;
        Double totalEfectivo = 0.0;


        for (int i=0; i < precios.length; i++) {
            valorFinalString = valoresFin[i].getText().toString();
            cantidadImprimir = inputs[i].getText().toString();
            precio = String.valueOf(precios[i]);


            // A "-" value counts as 0 in the total, and a value of "0" prints as "-".
            valorFinalString = "-".equals(valorFinalString) ? "0" : valorFinalString ;
            valorImprimir = "0".equals(valorFinalString) ? "-" : valorFinalString ;

            // An empty quantity prints as "0".
            cantidadImprimir = cantidadImprimir.isEmpty() ? "0" : cantidadImprimir;


            resultado += BluetoothUtilPrinter.left("$   " + Utilities.padString(Utilities.formatDoubleDosDecimales(Double.parseDouble(precio)) , 8, " ", "L")+ "  " +Utilities.padString(cantidadImprimir, 3, " ", "L") + "   $ "  + Utilities.padString(valorImprimir , 10, " ", "L"))   + "\n";

            valorFinalString = valorFinalString.replace(",","");
            // Commas are removed before summing, so a row "6,000.00" adds 6000.
            totalEfectivo += Double.parseDouble(valorFinalString);

            System.out.println("valor");
            System.out.println(valorFinalString);

            System.out.println("valorImprimir");
            System.out.println(valorImprimir);


        }

        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("--------------------------------")) + "\n" ;

        String diferenciaImprimir = "0";

        // Same rule as on screen: a caja of 0 or less is added to the cash and a positive caja is
        // subtracted. Cash 6400 and caja 6000 give 400.
        if (Double.parseDouble(tiCajaTotal) <= 0){
            diferenciaImprimir =  Utilities.formatDoubleDosDecimales(totalEfectivo + Double.parseDouble(tiCajaTotal));
        }else{
            diferenciaImprimir =   Utilities.formatDoubleDosDecimales(totalEfectivo - Double.parseDouble(tiCajaTotal));
        }

        diferenciaImprimir = diferenciaImprimir.replaceAll(",", "");


        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("Total efectivo...   $") + Utilities.padString(Utilities.formatDoubleDosDecimales(totalEfectivo) , 11, " ", "L"))   + "\n";
        resultado += BluetoothUtilPrinter.left("Total caja ......   $") +Utilities.padString(Utilities.formatDoubleDosDecimales(Double.parseDouble(tiCajaTotal)) , 11, " ", "L") + "\n";
        resultado += BluetoothUtilPrinter.left(BluetoothUtilPrinter.bold("Diferencia ......   $") + Utilities.padString( Utilities.formatDoubleDosDecimales(Double.parseDouble(diferenciaImprimir)) , 11, " ", "L"))   + "\n" ;
        resultado += BluetoothUtilPrinter.center(" \n");
        resultado += BluetoothUtilPrinter.center(" \n");
        resultado += BluetoothUtilPrinter.center(" \n");
        System.out.println(resultado);

        // An empty user code is passed, and the layout flag is whatever sbBlCompleto holds from
        // the last cuadre print.
        new ImprimirCuadreCajaAsyncTask().execute(new String[]{resultado, ""});

    } catch (Exception e) {
        Utilities.showAlertDialog(objFragment.context, e.getMessage());
    }
}

    /**
     * Sends the count to the server. It uses the ENVIAR_DATOS_ARQUEO service, the user, session
     * and company, three field-separated lists (amounts, quantities, denominations), the device
     * date and time, the agency, the seller and the caja total. The reply is returned but not
     * used.
     */
    private class logArqueoCaja extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {

            try {

                String montos = new String();
                String unidadesxdenominacion = new String();
                String denominaciones = new String();

                for (int x = 0; x < precios.length; x++)
                {
                    String valor = valoresFin[x].getText().toString();
                    String cantidad = inputs[x].getText().toString();

                    // Empty, "0" and "-" values are all sent as "0", so every denomination appears
                    // in each list.
                    if (valor.isEmpty() || "0".equals(valor) || "-".equals(valor))
                    {
                        valor = "0";
                    }

                    if (cantidad.isEmpty() || "0".equals(cantidad))
                    {
                        cantidad="0";
                    }

                    // ".00" is removed from each amount and commas are removed from the whole list
                    // afterwards, so "6,000.00" is sent as "6000".
                    montos += valor.replace(".00","") + Constants.SEPARADOR_CAMPO;
                    unidadesxdenominacion += cantidad + Constants.SEPARADOR_CAMPO;
                    denominaciones += String.valueOf(precios[x]) + Constants.SEPARADOR_CAMPO;
                }

                System.out.println("params[0].toString()");
                Connection conn = new Connection(objFragment.context);
                System.out.println("params[0].toString()");

                String peticion  = "";
                peticion  += Services.ENVIAR_DATOS_ARQUEO + Constants.SEPARADOR_REGISTRO;
                peticion  += jsDataUser.getString("CODIGO_USUARIO") + Constants.SEPARADOR_CAMPO;
                peticion  += jsDataUser.getString("ID_SESSION") + Constants.SEPARADOR_CAMPO;
                peticion  += jsDataUser.getString("ID_EMPRESA") + Constants.SEPARADOR_CAMPO;
                // Dropping the last character removes the separator added after the tenth entry.
                // This only holds while Constants.SEPARADOR_CAMPO is a single character.
                peticion  += montos.substring(0, montos.length() - 1).replace(",","") + Constants.SEPARADOR_CAMPO;
                peticion  += unidadesxdenominacion.substring(0, unidadesxdenominacion.length() - 1) + Constants.SEPARADOR_CAMPO;
                peticion  += denominaciones.substring(0, denominaciones.length() - 1) + Constants.SEPARADOR_CAMPO;
                peticion  += Utilities.getDate() + Constants.SEPARADOR_CAMPO;
                peticion  += Utilities.getHora() + Constants.SEPARADOR_CAMPO;
                // Parameters go in as agency, seller, caja, while the call passes seller, agency,
                // caja.
                peticion  += params[1] + Constants.SEPARADOR_CAMPO;
                peticion  += params[0] + Constants.SEPARADOR_CAMPO;
                peticion  += params[2];

                System.out.println(params[2].toString());
                System.out.println("Peticion >>> " + peticion);

                return conn.sendTransaction(peticion);

            } catch (Exception e) {

                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {

        }
    }

    /**
     * Asks the server for the count data (seller, agency and caja total) and opens the count popup
     * with it. The progress dialog shown here is closed through cerrarCargando once the popup is
     * built.
     */
    private class cajaDiaAnteriorCuadrecaja extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // runOnUiThread runs the block at once when called from the UI thread, where
                    // onPreExecute already runs.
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
                peticion  += Services.CONSULTAR_DATOS_ARQUEO + Constants.SEPARADOR_REGISTRO;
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
                // A non-empty result from validateTypeError is shown instead of parsing. There is
                // no esExitosa check here; the first two characters are dropped directly.
                String sMsgTypeError = MessageError.validateTypeError(result);

                if(!Utilities.isEmpty(sMsgTypeError))
                {
                    Utilities.showAlertDialog(objFragment.context, sMsgTypeError);
                }
                else
                {
                    responseSocket = responseSocket.substring(2);
                    Parser parser = new Parser(
                            responseSocket,
                            Constants.SEPARADOR_CAMPO);

                    String sbNombre = parser.nextString();
                    String dtAgencia = parser.nextString();
                    String tiCajaTotal = parser.nextString();

                    // The three fields are passed by position as seller, agency and caja total.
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
     * Sends a loss delivery with the collector code, the loss value and a movement concept. On
     * success it shows the success alert, schedules the form reset, closes the token dialog and
     * prints a receipt.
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

                // Request layout: service, record separator, then user, session and the three
                // parameters joined by the field separator.
                String peticion  = Services.REGISTRAR_PERDIDA_ENTREGADA + Constants.SEPARADOR_REGISTRO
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
                // The progress dialog is closed before the reply is checked, so it closes on
                // failures as well.
                Utilities.dismiss();
                String sMsgTypeError = MessageError.validateTypeError(result);

                if (!Utilities.isEmpty(sMsgTypeError)) {
                    Utilities.showAlertDialog(objFragment.context, sMsgTypeError);
                } else {

                    MessageError messageError = new MessageError(responseSocket);

                    if (messageError.esExitosa()) {

                        // Eight fields are read by position. The last one is skipped, and the
                        // other seven fill the receipt's positional parameters in the order listed
                        // below.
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
                        parser.nextString();


                        Utilities.showAlertDialog(objFragment.context,
                                objFragment.getString(R.string.msj_proceso_exitoso));

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                refreshLayout();
                            }
                        }, 1500);

                        // dialog is the token dialog built by the last generate-loss click.
                        dialog.dismiss();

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
     * Asks for movement concepts. On success it builds the same token dialog that the loss button
     * builds; the concepts record is read and not kept.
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

                String peticion  = Services.CONSULTAR_CONCEPTOS_MOVIMIENTOS + Constants.SEPARADOR_REGISTRO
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

                        new Parser(
                                responseSocket,
                                Constants.SEPARADOR_REGISTRO).nextString();

                        // Replaces the shared dialog and its view fields, so validarTokenAsyncTask
                        // works on this dialog afterwards.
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
                                new validarTokenAsyncTask().execute(token);
                            }
                        });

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
     * Sends the token to VALIDAR_TOKEN_RECAUDADOR. On success it switches the dialog from token
     * entry to the loss form and wires the generate button with the returned collector code.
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

                String peticion  = Services.VALIDAR_TOKEN_RECAUDADOR + Constants.SEPARADOR_REGISTRO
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

                        // The first field is the collector code. It is final because the generate
                        // button's listener captures it.
                        final String nuRecaudador = parser.nextString();
                        String nombreRecaudador = parser.nextString();
                        parser.nextString();

                        tvNombreRecaudador.setText(nombreRecaudador);
                        txtTitulo.setText(R.string.load_title_envio_perdida);
                        // The token card is hidden and the disbursement card shown. Validate
                        // becomes invisible while generate and close appear.
                        CardView cvToken = (CardView)dialog.findViewById(R.id.cvToken);
                        CardView cvDesembolso = (CardView)dialog.findViewById(R.id.cvDesembolso);
                        cvDesembolso.setVisibility(View.VISIBLE);
                        cvToken.setVisibility(View.GONE);
                        dlgBtnValidar.setVisibility(View.INVISIBLE);
                        dlgBtnGenerar.setVisibility(View.VISIBLE);
                        dlgBtnClose.setVisibility(View.VISIBLE);
                        // The loss value is read when generate is pressed and sent with the
                        // collector code and
                        // Constants.CONCEPTO_MOVIMIENTO_ENTREGA_PERDIDA_USUARIOS.
                        dlgBtnGenerar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String valorPerdida = txtValorPerdida.getText().toString();
                                new registrarEnvioPerdidaAsyncTask().execute(nuRecaudador, valorPerdida, Constants.CONCEPTO_MOVIMIENTO_ENTREGA_PERDIDA_USUARIOS);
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

    //region ANSYTASK

    /// <summary>
    /// Consulta el ultimo cuadre de caja
    /// </summary>
    private class getUltimoCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Shows a progress dialog, then asks for the last cuadre with user and session. The reply
         * sets the start and end date fields.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_caja));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append(Services.CONSULTAR_ULTIMO_CUADRE_CAJA);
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
                System.out.println(">>> getUltimoCuadreCajaAsyncTask onPostExecute >> " + result.toString());
                String sbInformacionRecibida = result.toString();
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    MessageError messageError = new MessageError(sbInformacionRecibida);
                    System.out.println("MessageError >>> "+messageError);
                    if (messageError.esExitosa()) {
                        // After the first two characters, the fields are an integer user number,
                        // the start date and the end date. A non-integer first field throws and
                        // ends in the alert.
                        sbInformacionRecibida = sbInformacionRecibida.substring(2);
                        Parser parser = new Parser(sbInformacionRecibida, Constants.SEPARADOR_CAMPO);
                        int nuUSuario = parser.nextInt();
                        String dtFecha = parser.nextString();
                        String dtFechaFinal = parser.nextString();

                        System.out.println("nuUSuario >> "+nuUSuario);
                        System.out.println("dtFecha >> "+dtFecha);
                        // The dates are written as received, so their format is whatever the
                        // server sends. Consulting copies these texts into the request.
                        objFragment.tvDateInicial.setText(dtFecha);
                        objFragment.tvDateFinal.setText(dtFechaFinal);
                    }else{
                        Utilities.showAlertDialog(objFragment.context, messageError.sbDescripcion);
                    }
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Imprimir vuelta cuadre de caja
    /// </summary>
    private class ImprimirCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Prints a prepared ticket in the background behind a progress dialog. Any exception is
         * returned as the result instead of being thrown.
         */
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
                // The layout flag is read from sbBlCompleto when the task runs, not when it was
                // created.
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
                // An exception returned from printing is shown as an alert after the progress
                // dialog closes.
                Utilities.dismiss();
                if (result instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Imprimir entrega de la vuelta cuadre de caja
    /// </summary>
    private class ImprimirEntregaCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Prints a collection receipt with an empty user code and the complete flag set to true,
         * and reports failures like the other print tasks.
         */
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
                if (result instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Imprimir desembolso del cuadre de caja
    /// </summary>
    private class ImprimirDesembolsoCuadreCajaAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Prints a disbursement receipt with an empty user code and the current sbBlCompleto flag.
         */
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
                // Returning null on success lets onPostExecute tell success from a returned
                // exception.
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
                if (result instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /// <summary>
    /// Proceso para consultar las recargas premios
    /// </summary>
    private class getConsultaRecargasPremiosAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * No progress dialog is shown, because the runnable is empty. The popup's
         * Utilities.dismiss still closes the progress dialog opened by the portfolio task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                // Request layout: service, user, session, start date and end date, with the dates
                // as shown in the fields.
                sb.append(Services.CONSULTAR_RECARGAS_PREMIOS_POR_FECHA_FICHO);
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                sb.append(Constants.SEPARADOR_CAMPO);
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
                    // The success check and the full parse happen in getRecargasPremios, which
                    // ends by opening the popup.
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

        /**
         * Registers the cash collection with the amount, collector, token and date from the
         * confirmation dialog, then hands the reply to registrarPago.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.entregaCaja));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                System.out.println("doInBackground >> registrarPagoCarteraAsyncTask >>");
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append(Services.INGRESAR_PAGO_RECAUDO);
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // A literal "0" goes between the session and the amount.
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

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println("registrarPagoCarteraAsyncTask onPostExecute >>> " + result.toString());
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    // The receipt and the form reset both start from registrarPago.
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

        /**
         * Registers a disbursement delivery with the request id, the delivered amount and the loss
         * token, then hands the reply to registrarDesembolso.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_perdidas));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append(Services.REGISTRAR_DESEMBOLSO_ENVIO_PERDIDA);
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//no sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // The parameters are appended in the order onClick passes them: request id,
                // amount, token.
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
                    // The success alert, form reset and receipt print are done in
                    // registrarDesembolso.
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

        /**
         * Asks for a pending disbursement for this user and session. getProvisionesDesembolso
         * shows the provision card only when the reply succeeds.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_solicitudes));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append(Services.CONSULTA_PROVISIONES_DESEMBOLSO);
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
                    // The reply text is passed whole, and the parser drops its first two
                    // characters.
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

        /**
         * Loads the collectors for this user and session, then fills the spinner and shows the
         * collection card.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_recaudadores));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append(Services.CONSULTAR_RECAUDADOR);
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
                    // getRecaudadores builds the spinner items and switches the visible cards.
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

        /**
         * Asks for the portfolio of one date. Only the end date is passed, and getCarteraDia
         * copies the numeric fields into the portfolio totals.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_caja));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection connection = new Connection(objFragment.context);
                StringBuilder sb = new StringBuilder();
                sb.append(Services.CONSULTAR_CARTERA_USUARIO);
                sb.append(Constants.SEPARADOR_REGISTRO);
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//Cod usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(jsDataUser.getString("ID_SESSION"));//nro sesion
                sb.append(Constants.SEPARADOR_CAMPO);
                // The user code is sent twice, once in the usual user slot and again just before
                // the date.
                sb.append(jsDataUser.getString("CODIGO_USUARIO"));//nro usuario
                sb.append(Constants.SEPARADOR_CAMPO);
                sb.append(params[0]);
                System.out.println("Peticion >>> "+sb.toString());
                return connection.sendTransaction(sb.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                System.out.println(">>> getCarteraDiaAsyncTask onPostExecute >> " + result.toString());
                Utilities.dismiss();
                String typeError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(typeError)) {
                    Utilities.showAlertDialog(objFragment.context, typeError);
                } else {
                    // Failures inside getCarteraDia are shown through its own alerts.
                    getCarteraDia(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }
    //endregion

}
