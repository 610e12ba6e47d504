/*
 * Builds the winning-tickets query screen: onCreateView inflates the layout, sets the activity
 * title, records the context and the platform FragmentManager, binds the widgets into public
 * fields and turns on the options menu. One TicketsGanadoresHandler, given this fragment, handles
 * clicks on the query button, the lottery selector label, the two date icons and the print button.
 * setTitleBanca lets other code change the banca label once the view has been bound.
 */
package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.TicketsGanadoresHandler;
import co.bralevo.caribbean.help.Utilities;

public class TicketGanadoresFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Public so the handler, which holds this fragment, can read the filter widgets and fill the
     * results.
     */
    public Spinner spnEstadosEscrutinio, spnVencido;
    public ImageView ivFechaInicio, ivFechaFin;
    public Context context;
    public FragmentManager fragment;
    public TextView tvLoteriasSpinner,tvFecha, tvFechaInicio, tvFechaFin, lblBanca;
    public Button btnConsultar, btnImprimir;
    public CardView cvTicketGanadores;
    public LinearLayout linearTickets;

    /**
     * Puts both strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static TicketGanadoresFragment newInstance(String param1, String param2) {
        TicketGanadoresFragment fragment = new TicketGanadoresFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_tickets_ganadores, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_tickets_ganadores));
            this.context = getActivity();
            this.fragment = getActivity().getFragmentManager();
            init(view);

            // Called only after init succeeds, so a failed bind leaves the fragment without an
            // options menu.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    private void init(View view) {
        //ImageViews
        ivFechaInicio = (ImageView) view.findViewById(R.id.ivFechaInit);
        ivFechaFin = (ImageView) view.findViewById(R.id.ivFechaEnd);
        //TextViews
        tvFechaInicio = (TextView) view.findViewById(R.id.tvFechaInicio);
        tvFechaFin = (TextView) view.findViewById(R.id.tvFechaFin);
        //lbl Banca
        lblBanca = (TextView) view.findViewById(R.id.lblBanca);
        //Spinners
        tvLoteriasSpinner = (TextView) view.findViewById(R.id.tvLoteriasSpinner);
        spnEstadosEscrutinio = (Spinner) view.findViewById(R.id.spnEstadosEscrutinio);
        spnVencido = (Spinner) view.findViewById(R.id.spnVencido);
        //Button
        btnConsultar = (Button) view.findViewById(R.id.btnConsultarTickets);
        cvTicketGanadores = (CardView) view.findViewById(R.id.cvTicketGanadores);
        //LinearLayout
        linearTickets = (LinearLayout) view.findViewById(R.id.linearTickets);
        //TextView
        tvFecha = (TextView) view.findViewById(R.id.tvFecha);
        //Button imprimir
        btnImprimir = (Button) view.findViewById(R.id.btnImprimir);

        //Seteando los Handlers
        TicketsGanadoresHandler handler = new TicketsGanadoresHandler(this);
        btnConsultar.setOnClickListener(handler);
        tvLoteriasSpinner.setOnClickListener(handler);
        ivFechaInicio.setOnClickListener(handler);
        ivFechaFin.setOnClickListener(handler);
        btnImprimir.setOnClickListener(handler);
    }

    /**
     * Works only after onCreateView has bound lblBanca, since the field is null until then.
     */
    public void setTitleBanca(String titleBanca) {
        lblBanca.setText(titleBanca);
    }
}
