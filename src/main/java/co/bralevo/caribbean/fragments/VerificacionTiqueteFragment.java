/*
 * Builds the ticket verification screen, which sets the activity title, binds the entry fields,
 * the prize and loyalty cards and the buttons, and sends their clicks to one
 * VerificacionTiqueteHandler. A static instance field holds the fragment whose view was created
 * last. Other code can reach it through getInstance, and onDestroyView clears it only when it
 * still points to this fragment. A scan result that comes back through onActivityResult with
 * request code 1 is passed to the handler for ticket verification. Constants.DISPLAY_MONITOR picks
 * whether the scan button or the prizes-to-pay list is bound.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.VerificacionTiqueteHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

import org.json.JSONException;

public class VerificacionTiqueteFragment extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The last fragment whose view was created. It is set in onCreateView and cleared in onDestroyView.
     */
    private static VerificacionTiqueteFragment instance;

    private String mParam1;
    private String mParam2;

    public Context context;

    /**
     * Holds the activity's android.app FragmentManager, not the support manager that this support
     * Fragment belongs to.
     */
    public FragmentManager fragment;

    /**
     * ivScanCode is bound only outside monitor mode and rvPremiosXPagar only in monitor mode; in
     * the other mode each stays null.
     */
    public EditText etCodigoVerificacion, etDocumento, etFechaNacimiento, etNombres, etApellidos, etDireccion, etTelefono, etUsuarios, etVerificacionCodigoCliente;

    public ImageButton btnVerificar, ivScanCode;

    public Button btnConfirmarDatos, btnPagarTicket;

    public TextView tvVrPremio, tvValor, tvModalidad, tvLoterias, tvNumber;

    public CardView cvInfoPremio, cvInfoFidelizacion;

    public Spinner spnTipoDocumento, spnSexo;

    public RecyclerView rvPremiosXPagar;

    private VerificacionTiqueteHandler objHandler;

    private Activity activity;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; newInstance
     * builds it with arguments instead.
     */
    public VerificacionTiqueteFragment() {

    }

    public static VerificacionTiqueteFragment newInstance(String param1, String param2) {
        VerificacionTiqueteFragment fragment = new VerificacionTiqueteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // The cast to MainActivity throws if a different activity hosts the fragment, and that
        // exception is reported by the alert in the catch.
        try{

            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_verificacion_tiquete, container, false);

            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.title_verificacion));

            this.context = getActivity();
            this.fragment = getActivity().getFragmentManager();
            // The instance is registered before init, so getInstance returns this fragment even if
            // init throws afterwards.
            instance = this;

            init(view);

        }catch(Exception ex){
            Utilities.showAlertDialog(this.context, ex.getMessage());
        }

        return view;
    }

    /**
     * Binds every view by id, creates the handler with this fragment, then wires the birth-date
     * field, the three buttons and, outside monitor mode, the scan icon to it.
     */
    private void init(View view) throws JSONException {

        this.etCodigoVerificacion = view.findViewById(R.id.etVerificacionTiquete);
        if(!Constants.DISPLAY_MONITOR) this.ivScanCode = view.findViewById(R.id.ivScanCode);
        this.cvInfoPremio = view.findViewById(R.id.cvInfoPremio);
        this.cvInfoFidelizacion = view.findViewById(R.id.cvInfoFidelizacion);
        this.spnTipoDocumento = view.findViewById(R.id.spnTipoDocumento);
        this.spnSexo = view.findViewById(R.id.spnSexo);
        this.etUsuarios = view.findViewById(R.id.etUsuarios);
        this.etDocumento = view.findViewById(R.id.etDocumento);
        this.etNombres = view.findViewById(R.id.etNombres);
        this.etApellidos = view.findViewById(R.id.etApellidos);
        this.etDireccion = view.findViewById(R.id.etDireccion);
        this.etTelefono = view.findViewById(R.id.etTelefono);
        this.etFechaNacimiento = view.findViewById(R.id.etFechaNacimiento);
        this.etVerificacionCodigoCliente = view.findViewById(R.id.etVerificacionCodigoCliente);
        this.btnConfirmarDatos = view.findViewById(R.id.btnConfirmarDatos);
        this.btnVerificar = view.findViewById(R.id.btnVerificarTiquete);
        this.btnPagarTicket = view.findViewById(R.id.btnPagarTicket);
        this.tvVrPremio = view.findViewById(R.id.tvVrPremio);
        this.tvValor = view.findViewById(R.id.tvValor);
        this.tvModalidad = view.findViewById(R.id.tvModalidad);
        // tvLoterias is bound to the view with id tvConsecutivo.
        this.tvLoterias = view.findViewById(R.id.tvConsecutivo);
        this.tvNumber = view.findViewById(R.id.tvNumber);

        if(Constants.DISPLAY_MONITOR) this.rvPremiosXPagar = view.findViewById(R.id.rvPremiosXPagar);

        // The handler is created after all views are bound, so it starts with a complete set.
        this.objHandler = new VerificacionTiqueteHandler(this);

        this.etFechaNacimiento.setOnClickListener(objHandler);
        this.btnConfirmarDatos.setOnClickListener(objHandler);
        this.btnVerificar.setOnClickListener(objHandler);
        this.btnPagarTicket.setOnClickListener(objHandler);
        if(!Constants.DISPLAY_MONITOR) this.ivScanCode.setOnClickListener(objHandler);
    }

    /**
     * Returns the fragment from the last onCreateView. While no view exists, each call gives a
     * new fragment with no views or handler.
     */
    public static VerificacionTiqueteFragment getInstance(){
        return instance == null ? new VerificacionTiqueteFragment() : instance;
    }

    @Override
    public void onDestroyView() {
        // The check against this keeps an older fragment's teardown from clearing a newer fragment
        // that has already registered itself.
        if (instance == this) instance = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 1 with RESULT_OK reaches the handler. Its "SCAN_RESULT" string extra
        // is passed on, and any other code or result is left to super.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                objHandler.verrifyTicket(contents);
            }
        }
    }
}
