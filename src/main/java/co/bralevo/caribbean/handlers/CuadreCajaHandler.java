package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.CuadrecajaTicketAdapter;
import co.bralevo.caribbean.fragments.CuadreCajaFragment;
import co.bralevo.caribbean.general.DefaultItemADT;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.CuadreCajaTicketVirtual;
import co.bralevo.caribbean.objects.TableResumen;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CuadreCajaHandler implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG_CALENDAR = "date_inicial";
    private static final String TAG_CALENDAR_FINAL = "date_final";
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
    AlertDialog alert, alertPopUp;
    private SharedPreferences objShared;
    private String sbMacPrinter;
    private String sbCajaTotal;
    private String varValorNeto;
    private ArrayList<DefaultItemADT> objItemsPromotores;
    private String fechaHoraActual = "";
    private String fechaActual = "";
    private String horaActual = "";
    private TextView txtTitulo;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem1;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem2;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem3;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem4;
    public ArrayList<CuadreCajaTicketVirtual> lstCuadrecajaItem5;
    String sbcartera = "", sbvalorconcepto = "", sbfaltantes = "";
    Double dbPagadosAnteriores=0d;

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
    private Double dbTotalPagoPremios = 0.0, dbTotalPremiosVencidos = 0.0;
    private String sbFecha = "", sbFechaInicial = "", sbCaja = "";
    private NestedScrollView nsScroll;
    private int nuIdPuntoVenta = 0;
    private float dbMontoRecaudado = 0;
    private String dbTotalPagoPremiosString = "", beneficioRecargasString = "", beneficioFacturasString = "",
            beneficioLoteriasString = "";
    private Activity activity;
    private String sbNombreEmpresa = "", sbNombreVendedor = "";

    /**
     * Each of these starts from dbTotalPagoPremios, which is already 0.0 here because field
     * initializers run in textual order. Every total therefore begins at 0.0, never null.
     */
    Double ventaTotalString = dbTotalPagoPremios, dbventatotal = dbTotalPagoPremios, dbcomisiones = dbTotalPagoPremios,
            dbticketspagadoshoy = dbTotalPagoPremios, dbgastos = dbTotalPagoPremios, dbenvioperdidas = dbTotalPagoPremios,
            dbpremiossinpagar = dbTotalPagoPremios, dbticketsvencidos = dbTotalPagoPremios,
            dbfaltatesaaldia = dbTotalPagoPremios, dbCaja = dbTotalPagoPremios;
    private double pagadospararestar = 0;
    private double dbTotalPagoPaquetes;
    public Boolean sbBlCompleto = true;
    private CuadreCajaFragment objFragment;
    public String sbNombreBanca, sbNombre;
    private CuadreCajaHandler objCajaHandler;

    private JSONObject jsDataUser;

    /**
     * inputIds, valorIds and precios are parallel by index. Input i, value view i and denomination
     * precios[i] belong together, running from 2000 down to 1. All three match the length 10 of
     * inputs and valoresFin.
     */
    int[] inputIds = {R.id.input1, R.id.input2, R.id.input3, R.id.input4, R.id.input5, R.id.input6,R.id.input7, R.id.input8, R.id.input9, R.id.input10};
    int[] valorIds = {R.id.tvvalor1, R.id.tvvalor2, R.id.tvvalor3, R.id.tvvalor4, R.id.tvvalor5, R.id.tvvalor6, R.id.tvvalor7, R.id.tvvalor8, R.id.tvvalor9, R.id.tvvalor10};
    int[] precios = {2000, 1000, 500, 200, 100, 50, 25, 10, 5, 1};
    EditText[] inputs = new EditText[10];
    TextView[] valoresFin = new TextView[10];

    public CuadreCajaHandler(final CuadreCajaFragment objFragment) {
        try {
            this.objFragment = objFragment;
            activity = objFragment.getActivity();
            String sbJson = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbJson);
            objCajaHandler=this;
            String sbNombre = jsDataUser.getString("NOMBRE_BANCA");
            // NOMBRE_BANCA must contain a hyphen. The text before the first "-" becomes
            // sbNombreBanca and the text after it becomes sbNombre, so "A-B-C" yields "A" and "B"
            // and drops "C". Without a hyphen, index 1 throws, the catch below shows the message,
            // and init() never runs.
            String[] sbArrayNombreBanca = sbNombre.split("-");

            sbNombreBanca = sbArrayNombreBanca[0];
            this.sbNombre = sbArrayNombreBanca[1];
            init();
        } catch (Exception e) {
            // A failure reading user data or inside init() ends here. The handler still exists,
            // but its focus listeners are unset and the last cuadre is never loaded.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Returns the day before Utilities.getFechaActual(). Calendar.add rolls over month and year,
     * so the first day of a month gives the last day of the previous one.
     */
    public static String getDateYesterday() throws Exception {
        Calendar calen = Calendar.getInstance();
        calen.setTime(Utilities.getFechaActual());
        calen.add(Calendar.DAY_OF_YEAR, -1); // subtract one day from today's date
        System.out.println("calendar >>>" + calen.getTime());
        Date date = calen.getTime();
        // SimpleDateFormat prints the full year for any count of "y" other than two, so this
        // pattern still yields a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd");

        String yesterdayAsString = sdf.format(date);
        System.out.println("Start Date " + yesterdayAsString);

        return yesterdayAsString;
    }

    /**
     * Reads the printer MAC, sets up recyclerview1 outside monitor mode, resets the five ticket
     * lists, attaches the capping focus listeners and starts loading the last cuadre.
     */
    public void init() throws Exception {

        Log.e("TAGCUADRE", "VA PASAR PERDIDA ");
        objShared = PreferenceManager.getDefaultSharedPreferences(activity);
        sbMacPrinter = objShared.getString("MAC_PRINTER", "");
        // The horizontal LinearLayoutManager is set only when DISPLAY_MONITOR is false. Otherwise
        // recyclerview1 keeps whatever layout manager the fragment gave it.
        if (!Constants.DISPLAY_MONITOR) {

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(objFragment.getActivity(), LinearLayoutManager.HORIZONTAL, false);

            objFragment.recyclerview1.setLayoutManager(mLayoutManager);
        }

        // The lists are recreated on every init() call, so earlier items are discarded.
        lstCuadrecajaItem1 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem2 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem3 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem4 = new ArrayList<CuadreCajaTicketVirtual>();
        lstCuadrecajaItem5 = new ArrayList<CuadreCajaTicketVirtual>();

        objFragment.edtValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The cap is applied only when the field loses focus, not on each keystroke.
                if (!hasFocus) {
                    System.out.println("change focus edtValor >>>> ");
                    System.out.println(objFragment.edtValor.getText().toString());
                    double dp_valor_pagar = dbValorPagar;
                    // Commas are stripped before parsing, so "1,500" reads as 1500. With
                    // dbValorPagar at 1200, the field is rewritten to "1200.0", because
                    // String.valueOf(double) always adds a decimal part.
                    double dp_valor_ingresado = Double.parseDouble(objFragment.edtValor.getText().toString().replaceAll(",", ""));
                    if (dp_valor_ingresado > dp_valor_pagar) {
                        objFragment.edtValor.setText(String.valueOf(dp_valor_pagar));
                    }
                }
            }
        });

        objFragment.txtValorEntrega.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    System.out.println("change focus edtValor >>>> ");
                    System.out.println(objFragment.txtValorEnvio.getText().toString());
                    System.out.println(objFragment.txtValorEntrega.getText().toString());

                    double dp_valor_envio = Double.parseDouble(objFragment.txtValorEnvio.getText().toString());
                    double dp_valor_entrega = Double.parseDouble(objFragment.txtValorEntrega.getText().toString());
                    // The delivered amount may not exceed the sent amount. For example, envio 300
                    // and entrega 500 rewrites entrega as "300.0".
                    if (dp_valor_entrega > dp_valor_envio) {
                        objFragment.txtValorEntrega.setText(String.valueOf(dp_valor_envio));
                    }
                }
            }
        });
        // The task runs asynchronously, so its results may arrive after the rest of init() has
        // finished.
        new getUltimoCuadreCajaAsyncTask().execute();

        // These model checks only write to standard output and change no behaviour.
        if (Build.MODEL.equals("V1-B25")) {
            System.out.println("entro pda v1");
        }else if (Build.MODEL.equals("ww808_emmc") || Build.MODEL.equals("363LB POS v1")){
            System.out.println("entro else ----- ");
        }else {
                System.out.println("entro ww808_emmc|| 363LB POS v1");

        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        // This read comes last, so it decides the final value of sbMacPrinter.
        sbMacPrinter = sharedPref.getString("MAC_PRINTER", "");


    }

}
