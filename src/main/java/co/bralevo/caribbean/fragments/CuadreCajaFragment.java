/*
 * Sets up the cash-balance screen. onCreateView inflates fragment_cuadre, sets the title through
 * MainActivity, and stores the activity as context along with its framework FragmentManager before
 * calling init. init looks up a large set of views into public fields and wires one
 * CuadreCajaHandler, built with this fragment, as the click listener for the buttons and date
 * pickers. Constants.DISPLAY_MONITOR picks the layout variant: the monitor branch binds summary
 * text views and date cards, while the other branch binds the PDA date rows, a summary card, an
 * extra delivery button and a list. Fields from the branch not taken stay null, so any code
 * reading them must test the same flag.
 */
package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.CuadreCajaHandler;
import co.bralevo.caribbean.help.Constants;

public class CuadreCajaFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * btnEntregarDesembolso is bound only when DISPLAY_MONITOR is false; the other six buttons
     * that init binds are looked up in both modes.
     */
    public Button btnEntregarCartera, btnEntregarDesembolso, btnDesembolso, btnConsultar, btnEntregar, btnGenerarPerdida, btnArqueo;
    /**
     * Despite its edt prefix this is a Spinner, looked up from the view with id edtRecaudador.
     */
    public Spinner edtRecaudador;
    /**
     * init binds edtValor, edtToken, edtTokenPerdida and txtIdSolicitud in both modes;
     * txtIdSolicitud is an EditText even though it shares the txt prefix of the text views.
     */
    public EditText edtValor, edtToken, edtSolicitaPerdida, edtTokenPerdida, txtIdSolicitud;
    /**
     * PDA date rows, bound and given the click handler only when DISPLAY_MONITOR is false.
     */
    public LinearLayout llFechaFinalPda, llFechaInicialPda;
    /**
     * init binds the tvvalor series, both date labels, the request and delivery labels and
     * txtFechaPerdida in both modes; the named summary rows and totals such as txtPrimerDato or
     * txtTotalVenta are bound only when DISPLAY_MONITOR is true.
     */
    public TextView tvDateInicial, tvDateFinal, tvvalor1, tvvalor2, tvvalor3, tvvalor4, tvvalor5, tvvalor6, tvvalor7, tvvalor8, tvvalor9, txtAnteriores, txtMontoRecaudado, txtPrimerDato, txtSegundoDato,
            txtTercerDato, txtCuartoDato, txtQuintoDato,  txtDeOtro, txtEnOtro, txtSolicita, txtEntrega, txtRecibe, txtValorEnvio, txtValorEntrega,
            txtFaltantes, txtDelDia, txtReserva, txtCartera, txtNamePrimerDato, txtNameSegundoDato, txtNameTercerDato,
            txtNameCuartoDato, txtFechaPerdida, txtTotalPagoPremio, txtTotalVenta, txtTotalComision, txtTotalVentaNeta, txtTotalGanadores, txtValorPagar, txtTotalGanancia, txtGananciaFactura, txtTotalGananciasPaquetes, txtGananciaRecarga, txtGananciaLoteria,
            txtPrimerDatoRecarga, txtSegundoDatoRecarga, txtTercerDatoRecargas, txtCuartoDatoRecargas, txtQuintoDatoRecargas,
            txtPrimerDatoFacturas, txtSegundoDatoFacturas, txtTercerDatoFacturas, txtCuartoDatoFacturas, txtQuintoDatoFacturas,
            txtPrimerDatoPaquetes, txtSegundoDatoPaquetes, txtTercerDatoPaquetes, txtCuartoDatoPaquetes, txtQuintoDatoPaquetes,
            txtNameQuintoDato;
    /**
     * Nine inputs bound in both modes, numbered like the tvvalor1 to tvvalor9 text views.
     */
    public EditText input1, input2, input3, input4, input5, input6, input7, input8, input9;
    public Button btnPrintResumen, btnPrintCompleto;
    /**
     * cvInfoCaja is bound in both modes, cvResumenTotal only in PDA mode, and cardfechainicial,
     * cardfechafinal and cvResumenTotalD2 only in monitor mode.
     */
    public CardView cvResumenTotal, cvInfoCaja, cardfechainicial, cardfechafinal, cvResumenTotalD2, cvBtnDetallado, cvBtnResumen;
    /**
     * Start and end date icons; both receive the shared click handler in every mode.
     */
    public ImageView ivFechaFinal, ivFechaInicial;
    /**
     * Bound only when DISPLAY_MONITOR is true.
     */
    public LinearLayout llInfoCaja2;

    private String mParam1;
    private String mParam2;
    public FragmentManager fragment;
    public Context context;
    /**
     * recyclerview1 is bound only in PDA mode, while rcDetallesRecarga is bound in both modes.
     */
    public RecyclerView recyclerview1, rcDetallesRecarga;
    public ViewPager mPager;
    public GridLayoutManager gridLayoutManager;
    /**
     * cvProvisionCaja and cvRecaudoCaja are bound in both modes, cvResumenPremio only in monitor
     * mode.
     */
    public CardView cvProvisionCaja, cvRecaudoCaja, cvResumenPremio;

    /**
     * Android recreates fragments through this no-argument constructor, so values must travel in
     * the bundle set by newInstance.
     */
    public CuadreCajaFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments bundle so they survive the system recreating the
     * fragment.
     */
    public static CuadreCajaFragment newInstance(String param1, String param2) {
        CuadreCajaFragment fragment = new CuadreCajaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, in which case onCreateView returns null.
        View _v = null;
        try {

            // Prints a trace line to standard output each time the view is created.
            System.out.println("CuadreCajaFragment onCreateView >>> ");

            // Inflate the layout for this fragment
            _v = inflater.inflate(R.layout.fragment_cuadre, container, false);

            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.title_cuadre_caja));

            // context and fragment are assigned before init so the handler created there already
            // sees them.
            context = getActivity();
            fragment = getActivity().getFragmentManager();

            init(_v);
        } catch (Exception e) {
            // Only logs the message, unlike the sibling fragments that show a dialog; if init
            // stopped part-way, the view is returned with some listeners unset.
            Log.e("ERROR",e.getMessage());
        }
        return _v;
    }

    /**
     * Has no try block of its own, so an exception here ends init early and is caught and logged
     * by onCreateView.
     */
    private void init(View _v) {
        input1 = (EditText)_v.findViewById(R.id.input1);
        input2 = (EditText)_v.findViewById(R.id.input2);
        input3 = (EditText)_v.findViewById(R.id.input3);
        input4 = (EditText)_v.findViewById(R.id.input4);
        input5 = (EditText)_v.findViewById(R.id.input5);
        input6 = (EditText)_v.findViewById(R.id.input6);
        input7 = (EditText)_v.findViewById(R.id.input7);
        input8 = (EditText)_v.findViewById(R.id.input8);
        input9 = (EditText)_v.findViewById(R.id.input9);
        tvvalor1 = (TextView)_v.findViewById(R.id.tvvalor1);
        tvvalor2 = (TextView)_v.findViewById(R.id.tvvalor2);
        tvvalor3 = (TextView)_v.findViewById(R.id.tvvalor3);
        tvvalor4 = (TextView)_v.findViewById(R.id.tvvalor4);
        tvvalor5 = (TextView)_v.findViewById(R.id.tvvalor5);
        tvvalor6 = (TextView)_v.findViewById(R.id.tvvalor6);
        tvvalor7 = (TextView)_v.findViewById(R.id.tvvalor7);
        tvvalor8 = (TextView)_v.findViewById(R.id.tvvalor8);
        tvvalor9 = (TextView)_v.findViewById(R.id.tvvalor9);
        tvDateInicial = (TextView)_v.findViewById(R.id.tvDateInicial);
        tvDateFinal = (TextView)_v.findViewById(R.id.tvDateFinal);
        edtValor = (EditText)_v.findViewById(R.id.edtValor);
        edtToken = (EditText)_v.findViewById(R.id.edtToken);
        edtRecaudador = (Spinner)_v.findViewById(R.id.edtRecaudador);
        ivFechaInicial = (ImageView)_v.findViewById(R.id.ivDateInicial);
        ivFechaFinal = (ImageView)_v.findViewById(R.id.ivDateFinal);
        txtSolicita = (TextView)_v.findViewById(R.id.txtSolicita);
        txtEntrega = (TextView)_v.findViewById(R.id.txtEntrega);
        txtRecibe = (TextView)_v.findViewById(R.id.txtRecibe);
        txtValorEnvio = (TextView)_v.findViewById(R.id.txtValorEnvio);
        txtValorEntrega = (TextView)_v.findViewById(R.id.txtValorEntrega);
        txtIdSolicitud = (EditText)_v.findViewById(R.id.txtIdSolicitud);
        txtFechaPerdida = (TextView)_v.findViewById(R.id.txtFechaPerdida);
        edtTokenPerdida = (EditText)_v.findViewById(R.id.edtTokenPerdida);
        cvInfoCaja = (CardView) _v.findViewById(R.id.cvInfoCaja);
        rcDetallesRecarga = (RecyclerView)_v.findViewById(R.id.rcDetallesRecarga);
        // Monitor layout: binds the date cards, named summary rows, totals and summary containers,
        // leaving the PDA-only fields null.
        if (Constants.DISPLAY_MONITOR) {
            cardfechafinal = (CardView) _v.findViewById(R.id.cardfechafinal);
            cardfechainicial = (CardView) _v.findViewById(R.id.cardfechainicial);
            txtNamePrimerDato = (TextView)_v.findViewById(R.id.txtNamePrimerDato);
            txtPrimerDato = (TextView)_v.findViewById(R.id.txtPrimerDato);
            txtNameSegundoDato = (TextView)_v.findViewById(R.id.txtNameSegundoDato);
            txtSegundoDato = (TextView)_v.findViewById(R.id.txtSegundoDato);
            txtNameTercerDato = (TextView)_v.findViewById(R.id.txtNameTercerDato);
            txtTercerDato = (TextView)_v.findViewById(R.id.txtTercerDato);
            txtNameCuartoDato = (TextView)_v.findViewById(R.id.txtNameCuartoDato);
            txtCuartoDato = (TextView)_v.findViewById(R.id.txtCuartoDato);
            txtDeOtro = (TextView)_v.findViewById(R.id.txtDeOtro);
            txtEnOtro = (TextView)_v.findViewById(R.id.txtEnOtro);
            txtDelDia = (TextView)_v.findViewById(R.id.txtDelDia);
            txtAnteriores = (TextView) _v.findViewById(R.id.txtAnteriores);
            txtTotalPagoPremio = (TextView) _v.findViewById(R.id.txtTotalPagoPremio);
            txtTotalVenta = (TextView) _v.findViewById(R.id.txtTotalVenta);
            txtTotalComision = (TextView) _v.findViewById(R.id.txtTotalComision);
            txtTotalVentaNeta = (TextView) _v.findViewById(R.id.txtTotalVentaNeta);
            txtTotalGanadores = (TextView) _v.findViewById(R.id.txtTotalGanadores);
            txtTotalGanancia = (TextView) _v.findViewById(R.id.txtTotalGanancia);
            llInfoCaja2 = (LinearLayout) _v.findViewById(R.id.llInfoCaja2);
            cvResumenTotalD2 = (CardView) _v.findViewById(R.id.cvResumenTotalD2);
            cvResumenPremio = (CardView) _v.findViewById(R.id.cvResumenPremio);
            txtMontoRecaudado = (TextView) _v.findViewById(R.id.txtMontoRecaudado);
        } else {
            // PDA layout: binds the date rows, the summary card, btnEntregarDesembolso and
            // recyclerview1, leaving the monitor-only fields null.
            llFechaInicialPda = (LinearLayout) _v.findViewById(R.id.llFechaInicialPda);
            llFechaFinalPda = (LinearLayout) _v.findViewById(R.id.llFechaFinalPda);
            cvResumenTotal = (CardView) _v.findViewById(R.id.cvResumenTotal);
            btnEntregarDesembolso = (Button)_v.findViewById(R.id.btnEntregarDesembolso);
            // Logs at error level, under one tag, the numeric resource id of each button as it is
            // looked up.
            Log.e("TAGClick","VA PASAR btnEntregarDesembolso "+ R.id.btnEntregarDesembolso);

            recyclerview1 = (RecyclerView) _v.findViewById(R.id.recyclerview1);
        }
        // Buttons bound in both modes; each one gets the shared handler below.
        btnEntregar = (Button)_v.findViewById(R.id.btnEntregar);
        Log.e("TAGClick","VA PASAR btnEntregar "+ R.id.btnEntregar);
        btnConsultar = (Button)_v.findViewById(R.id.btnConsultar);
        Log.e("TAGClick","VA PASAR btnConsultar "+ R.id.btnConsultar);
        btnArqueo = (Button) _v.findViewById(R.id.btnArqueo);
        Log.e("TAGClick","VA PASAR btnArqueo "+ R.id.btnArqueo);
        rcDetallesRecarga = (RecyclerView)_v.findViewById(R.id.rcDetallesRecarga);
        cvRecaudoCaja = (CardView)_v.findViewById(R.id.cvRecaudoCaja);
        cvProvisionCaja = (CardView)_v.findViewById(R.id.cvProvisionCaja);
        btnDesembolso = (Button)_v.findViewById(R.id.btnDesembolso);
        Log.e("TAGClick","VA PASAR btnDesembolso "+ R.id.btnDesembolso);
        btnEntregarCartera = (Button)_v.findViewById(R.id.btnEntregarCartera);
        Log.e("TAGClick","VA PASAR btnEntregarCartera "+ R.id.btnEntregarCartera);
        btnGenerarPerdida = (Button)_v.findViewById(R.id.btnGenerarPerdida);
        Log.e("TAGClick","VA PASAR btnGenerarPerdida "+ R.id.btnGenerarPerdida);

        // One handler instance listens to every clickable view wired below, and it receives this
        // fragment, through which it can reach the public fields.
        CuadreCajaHandler miCuadreCajaHandler = new CuadreCajaHandler(this);
        btnDesembolso.setOnClickListener(miCuadreCajaHandler);
        ivFechaInicial.setOnClickListener(miCuadreCajaHandler);
        ivFechaFinal.setOnClickListener(miCuadreCajaHandler);
        btnConsultar.setOnClickListener(miCuadreCajaHandler);
        btnEntregar.setOnClickListener(miCuadreCajaHandler);
        btnArqueo.setOnClickListener(miCuadreCajaHandler);
        // Mirrors the flag test in the binding step, so listeners go only on views bound for the
        // current mode, since the other mode's fields are null.
        if (!Constants.DISPLAY_MONITOR) {
            btnEntregarDesembolso.setOnClickListener(miCuadreCajaHandler);
            llFechaInicialPda.setOnClickListener(miCuadreCajaHandler);
            llFechaFinalPda.setOnClickListener(miCuadreCajaHandler);
        } else {
            cardfechainicial.setOnClickListener(miCuadreCajaHandler);
            cardfechafinal.setOnClickListener(miCuadreCajaHandler);
        }
        // These two buttons are bound and wired in both modes.
        btnEntregarCartera.setOnClickListener(miCuadreCajaHandler);
        btnGenerarPerdida.setOnClickListener(miCuadreCajaHandler);

    }
}
