/*
 * Screen with a series field, two query buttons, an annul button and a scan icon, whose clicks all
 * go to one AnulacionBancaHandler. onCreateView inflates the layout, records this fragment in a
 * static field for getInstance, and wires the views in init. A scan result comes back through
 * onActivityResult and is passed to the handler's verifyConsultarBanca.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.AnulacionBancaHandler;
import co.bralevo.caribbean.help.Utilities;

/*
 * A simple {@link Fragment} subclass.
 * Use the {@link AnulacionBancaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AnulacionBancaFragment extends Fragment {
    /**
     * Set to the host activity in onCreateView and null before that; the error alerts here use it.
     */
    public Context context;
    /**
     * Holds the fragment whose view currently exists; set in onCreateView and cleared in
     * onDestroyView.
     */
    private static AnulacionBancaFragment instance;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    public ImageButton btnConsultarBanca;
    public ImageButton ivScanTicketAnulacion;
    public EditText etSerie;
    public Button btnAnular;
    public Button btnConsultarUltimaBanca;
    private AnulacionBancaHandler objHandler;
     /* @return A new instance of fragment AnulacionBancaFragment.*/
    public static AnulacionBancaFragment newInstance(String param1, String param2) {
        AnulacionBancaFragment fragment = new AnulacionBancaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_anulacion_banca, container, false);
            // Assigned before init, so getInstance already returns this fragment while the views
            // are being wired.
            instance = this;
            context = getActivity();
            init(view);
        }catch (Exception e){
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }
    private void init(View v){
        try {
            etSerie                    = (EditText) v.findViewById(R.id.etSerieAnulacion);
            btnAnular                  = (Button) v.findViewById(R.id.btnAnularBanca);
            btnConsultarBanca          = (ImageButton) v.findViewById(R.id.btnConsultarBanca);
            btnConsultarUltimaBanca    = (Button) v.findViewById(R.id.btnConsultarUltimaBanca);
            ivScanTicketAnulacion      = (ImageButton) v.findViewById(R.id.ivScanCodeAnular);
            // A single handler, built with this fragment, is the click listener of all four views.
            objHandler= new AnulacionBancaHandler(this);
            btnAnular.setOnClickListener(objHandler);
            btnConsultarBanca.setOnClickListener(objHandler);
            btnConsultarUltimaBanca.setOnClickListener(objHandler);
            ivScanTicketAnulacion.setOnClickListener(objHandler);
        }catch (Exception e){
            Utilities.showAlertDialog(context, e.getMessage());
        }
    }
    public static AnulacionBancaFragment getInstance() {
        // With no live view this returns a new, unattached fragment whose view fields are all
        // null.
        return instance != null ? instance : new AnulacionBancaFragment();
    }
    @Override
    public void onDestroyView() {
        // Cleared only if the field still points here, so destroying an older view leaves a newer
        // instance's reference in place.
        if (instance == this) instance = null;
        super.onDestroyView();
    }
    /** Funcion propia de Android */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 = lectura del codigo escaneado del tiquete
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ENTRO  " + scanResult);
            objHandler.verifyConsultarBanca(scanResult);
        }

    }
}
