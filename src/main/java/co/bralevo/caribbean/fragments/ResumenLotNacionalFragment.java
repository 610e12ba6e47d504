/*
 * Builds the national-lottery sales summary screen: onCreateView inflates the layout, sets the
 * activity title, records the context and the platform FragmentManager, and then calls init to
 * bind every widget into a public field. A single ResumenLotNacionalHandler, given this fragment,
 * becomes the listener for the option radio group, the query button, the initial-date controls and
 * both state controls, so user actions reach that handler. The two spinners for record count and
 * state get their entries from array resources. Constants.DISPLAY_MONITOR decides which group of
 * date-table views is bound, so the group not chosen stays null.
 */
package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.ResumenLotNacionalHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

/**
 * Views are kept in public fields so the handler, which receives this fragment, can reach them
 * after init has filled them in.
 */
public class ResumenLotNacionalFragment extends Fragment {
    public CardView cvTablaPorFechas;
    public TextView tvNombreSorteo, tvNuSorteoFechas, tvPrimerCampoFecha, tvSegundoCampoFecha, tvTercerCampoFecha,
        tvCuartoCampoFecha, tvQuintoCampoFecha, tvSextoCampoFecha, tvSeptimoCampoFecha, tvFechaInicial, tvDe, tvFechaFinal, tvA, tvEstado;
    public RecyclerView rvTableLotNacionalCantRegistros, rvTableLotNacionalPorFechas;
    public TextView tvCantTicket, tvCantTx, tvTotalVenta, tvNoSorteoCantVentas, tvTotalVentaFechas, tvTitleTotalVentaFechas;
    public TextView tvPrimerCampoRegistro, tvSegundoCampoRegistro, tvTercerCampoRegistro, tvCuartoCampoRegistro, tvQuintoCampoRegistro;
    public Spinner spCantRegistros, spNoSorteoRegistros, spEstado, spNoSorteoFecha;
    public EditText etNoSorteoRegistros, etFechaInicial, etFechaFinal, etEstado, etNoSorteosFechas;
    public RelativeLayout rlFechaInicial, rlFechaFinal, rlCantRegistros, rlTablaPorRegistros, rlRangoDeFechas, rlCantidadRegistros, rlEstado;
    public Button btnConsultar;
    public ImageButton ivDateDetail, ivDateDetailFinal;
    public RadioButton rbRangoDeFechas, rbCantidadVentas;
    public RadioGroup rgOpcionesResumen;
    public FragmentManager fragment;
    public Context context;
    public RelativeLayout rlVistaTablas, rlVistaFormulario;
    public LinearLayout ltPrimerCampoFecha, ltSegundoCampoFecha, ltTercerCampoFecha, ltCuartoCampoFecha
        , ltQuintoCampoFecha, ltSextoCampoFecha, ltSeptimoCampoFecha, ltTitleTotalVentaFechas, ltTotalVentaFechas;
    public RelativeLayout rlPrueba;
    /**
     * Shared by both spinner setups in init: after init it holds the state adapter, while the
     * count adapter stays attached to spCantRegistros.
     */
    ArrayAdapter<CharSequence> adapterOpcion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, so the caller can receive null here.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_resumen_lot_nacional, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_resumen_lot_nacional));
            // Set before init because init builds the spinner adapters with this context.
            this.context = getActivity();
            // Taken from the activity as the platform android.app FragmentManager, not the
            // support-library manager that belongs to this fragment.
            this.fragment = getActivity().getFragmentManager();
            init(view);
        } catch (Exception e) {
            // Any failure while inflating or binding is only shown in a dialog, so the screen can
            // end up with only some fields bound.
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    private void init(View view) {
        // Spinners and the lottery-number label used by both summary modes, the record-count mode
        // and the date-range mode.
        spCantRegistros = (Spinner) view.findViewById(R.id.spCantRegistros);
        spNoSorteoRegistros = (Spinner) view.findViewById(R.id.spNoSorteoRegistros);
        tvNombreSorteo = (TextView) view.findViewById(R.id.tvNombreSorteo);

        spNoSorteoFecha = (Spinner) view.findViewById(R.id.spNoSorteoFecha);
        tvNuSorteoFechas = (TextView) view.findViewById(R.id.tvNuSorteoFechas);


        // With the flag set, only the row containers and the form/table wrappers are bound.
        // Without it, only the seven date-column TextViews are bound. Fields from the other branch
        // remain null, so code that touches them must check the same flag.
        if(Constants.DISPLAY_MONITOR){
            rlVistaFormulario = (RelativeLayout) view.findViewById(R.id.rlVistaFormulario);
            rlVistaTablas = (RelativeLayout) view.findViewById(R.id.rlVistaTablas);
            //fecha
            ltPrimerCampoFecha = (LinearLayout) view.findViewById(R.id.ltPrimerCampoFecha);
            ltSegundoCampoFecha = (LinearLayout) view.findViewById(R.id.ltSegundoCampoFecha);
            ltTercerCampoFecha = (LinearLayout) view.findViewById(R.id.ltTercerCampoFecha);
            tvTitleTotalVentaFechas = (TextView) view.findViewById(R.id.tvTitleTotalVentaFechas);
            ltCuartoCampoFecha = (LinearLayout) view.findViewById(R.id.ltCuartoCampoFecha);
            ltQuintoCampoFecha = (LinearLayout) view.findViewById(R.id.ltQuintoCampoFecha);
            ltTotalVentaFechas = (LinearLayout) view.findViewById(R.id.ltTotalVentaFechas);
            ltSextoCampoFecha = (LinearLayout) view.findViewById(R.id.ltSextoCampoFecha);
            ltSeptimoCampoFecha = (LinearLayout) view.findViewById(R.id.ltSeptimoCampoFecha);
            ltTitleTotalVentaFechas = (LinearLayout) view.findViewById(R.id.ltTitleTotalVentaFechas);
        }else{
            tvPrimerCampoFecha = (TextView) view.findViewById(R.id.tvPrimerCampoFecha);
            tvSegundoCampoFecha = (TextView) view.findViewById(R.id.tvSegundoCampoFecha);
            tvTercerCampoFecha = (TextView) view.findViewById(R.id.tvTercerCampoFecha);
            tvCuartoCampoFecha = (TextView) view.findViewById(R.id.tvCuartoCampoFecha);
            tvQuintoCampoFecha = (TextView) view.findViewById(R.id.tvQuintoCampoFecha);
            tvSextoCampoFecha = (TextView) view.findViewById(R.id.tvSextoCampoFecha);
            tvSeptimoCampoFecha = (TextView) view.findViewById(R.id.tvSeptimoCampoFecha);
        }

        // Everything from here on is bound in both display modes.
        etEstado = (EditText) view.findViewById(R.id.etEstado);
        rlEstado = (RelativeLayout) view.findViewById(R.id.rlEstado);
        tvCantTicket = (TextView) view.findViewById(R.id.tvCantTicket);
        tvCantTx = (TextView) view.findViewById(R.id.tvCantTx);
        tvTotalVentaFechas = (TextView) view.findViewById(R.id.tvTotalVentaFechas);


        etNoSorteoRegistros = (EditText) view.findViewById(R.id.etNoSorteoRegistros);
        tvTotalVenta = (TextView) view.findViewById(R.id.tvTotalVenta);

        etNoSorteosFechas = (EditText) view.findViewById(R.id.etNoSorteoFechas);

        spCantRegistros = (Spinner) view.findViewById(R.id.spCantRegistros);

        tvDe = (TextView) view.findViewById(R.id.tvDe);
        tvFechaInicial = (TextView) view.findViewById(R.id.tvFechaInicial);

        tvEstado = (TextView) view.findViewById(R.id.tvEstado);
        tvFechaFinal = (TextView) view.findViewById(R.id.tvFechaFinal);
        tvNoSorteoCantVentas = (TextView) view.findViewById(R.id.tvNoSorteoCantVentas);

        tvA = (TextView) view.findViewById(R.id.tvA);
        rlTablaPorRegistros = (RelativeLayout) view.findViewById(R.id.rlTablaPorRegistros);
        cvTablaPorFechas = (CardView) view.findViewById(R.id.cvTablaPorFechas);
        rbRangoDeFechas = (RadioButton) view.findViewById(R.id.rbRangoDeFechas);
        rbCantidadVentas = (RadioButton) view.findViewById(R.id.rbCantidadVentas);
        ivDateDetailFinal = (ImageButton) view.findViewById(R.id.ivDateDetailFinal);

        rgOpcionesResumen = (RadioGroup) view.findViewById(R.id.rgOpcionesResumen);
        rlCantRegistros = (RelativeLayout) view.findViewById(R.id.rlCantRegistros);
        rlRangoDeFechas = (RelativeLayout) view.findViewById(R.id.rlRangoDeFechas);
        rlCantidadRegistros = (RelativeLayout) view.findViewById(R.id.rlCantidadRegistros);

        spEstado = (Spinner) view.findViewById(R.id.spEstado);


        rlFechaInicial = (RelativeLayout) view.findViewById(R.id.rlFechaInicial);
        rlFechaFinal = (RelativeLayout) view.findViewById(R.id.rlFechaFinal);
        etFechaInicial = (EditText) view.findViewById(R.id.etFechaInicial);
        etFechaFinal = (EditText) view.findViewById(R.id.etFechaFinal);
        btnConsultar = (Button) view.findViewById(R.id.btnConsultar);
        ivDateDetail = (ImageButton) view.findViewById(R.id.ivDateDetail);

        // One table for the count-of-records result and one for the date-range result; no adapter
        // is attached here.
        rvTableLotNacionalCantRegistros = (RecyclerView) view.findViewById(R.id.rvTableLotNacionalCantRegistros);
        rvTableLotNacionalPorFechas = (RecyclerView) view.findViewById(R.id.rvTableLotNacionalPorFechas);

        tvPrimerCampoRegistro = (TextView) view.findViewById(R.id.tvPrimerCampoRegistro);
        tvSegundoCampoRegistro = (TextView) view.findViewById(R.id.tvSegundoCampoRegistro);
        tvTercerCampoRegistro = (TextView) view.findViewById(R.id.tvTercerCampoRegistro);
        tvCuartoCampoRegistro = (TextView) view.findViewById(R.id.tvCuartoCampoRegistro);
        tvQuintoCampoRegistro = (TextView) view.findViewById(R.id.tvQuintoCampoRegistro);

        // One handler serves every registered event, so it must tell sources apart itself, for
        // example by view id.
        ResumenLotNacionalHandler handler = new ResumenLotNacionalHandler(this);
        // Switching between the date-range and sales-count radio buttons is routed to the handler.
        rgOpcionesResumen.setOnCheckedChangeListener(handler);
        btnConsultar.setOnClickListener(handler);

        // The container, the text field and the icon for the initial date all go to the same
        // handler, so a tap on any of them reaches it; for the final date only its container is
        // registered.
        rlFechaInicial.setOnClickListener(handler);
        rlFechaFinal.setOnClickListener(handler);
        etFechaInicial.setOnClickListener(handler);
        ivDateDetail.setOnClickListener(handler);

        // The state can be changed through both the text field (click) and the spinner (item
        // selection), and both go to the same handler.
        etEstado.setOnClickListener(handler);
        spEstado.setOnItemSelectedListener(handler);

        // The record-count choices come from R.array.array_cant_registros, with the standard
        // platform layouts for the closed spinner and its dropdown.
        this.adapterOpcion = ArrayAdapter.createFromResource(context, R.array.array_cant_registros, android.R.layout.simple_spinner_item);
        this.adapterOpcion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spCantRegistros.setAdapter(this.adapterOpcion);


        // The same field is reassigned for the state spinner; the first adapter is not lost
        // because spCantRegistros still holds it.
        this.adapterOpcion = ArrayAdapter.createFromResource(context, R.array.array_estado, android.R.layout.simple_spinner_item);
        this.adapterOpcion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spEstado.setAdapter(this.adapterOpcion);

    }
}
