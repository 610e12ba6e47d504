/*
 * Shows a client data-entry form. onCreateView inflates the layout, sets the action bar title
 * through the hosting MainActivity, and stores the activity as context along with its framework
 * FragmentManager. It then calls init, which looks up the form's spinners, text fields and save
 * button into public fields. init also hands one ClientesHandler, built with this fragment, to the
 * birth-date field and the save button as their click listener. Errors in either step are shown in
 * an alert dialog with the exception message instead of being thrown.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.ClientesHandler;
import co.bralevo.caribbean.help.Utilities;

public class ClientesFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * View references filled by init; they stay null until onCreateView has run, and are public so
     * code holding the fragment, such as the handler created in init, can reach them.
     */
    public EditText etClienteId, etClienteUsuarios, etClienteDocumento, etClienteNombres,
    etClienteApellidos, etClienteDireccion, etClienteTelefono, etClienteFechaNacimiento, etClienteCorreo;
    public Spinner spnClienteTipoDocumento, spnClienteSexo;
    public Button btnClienteGuardar;
    /**
     * Framework FragmentManager of the hosting activity, not the support-library one, set in
     * onCreateView.
     */
    public FragmentManager fragment;
    public Context context;
    private Activity activity;

    /**
     * Android recreates fragments through this no-argument constructor, so values must travel in
     * the arguments bundle set by newInstance rather than as constructor parameters.
     */
    public ClientesFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments bundle so they survive the system recreating the
     * fragment; null values are stored as given.
     */
    public static ClientesFragment newInstance(String param1, String param2) {
        ClientesFragment fragment = new ClientesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Stays null if inflation throws, in which case onCreateView returns null and the fragment
        // has no view.
        View _v = null;
        try {
            // Inflate the layout for this fragment
            _v = inflater.inflate(R.layout.fragment_clientes, container, false);

            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.title_clientes));

            // context and fragment are assigned before init so that the handler built there
            // already sees them.
            context = getActivity();
            fragment = getActivity().getFragmentManager();

            init (_v);

        } catch (Exception er){
            // Reports the failure in a dialog instead of rethrowing, so the method still returns
            // whatever view was inflated.
            Utilities.showAlertDialog (context, er.getMessage());
        }
        return _v;
    }

    private void init (View _v){
        try {

            spnClienteTipoDocumento = (Spinner) _v.findViewById(R.id.spnClienteTipoDocumento);
            spnClienteSexo = (Spinner) _v.findViewById(R.id.spnClienteSexo);
            etClienteId = (EditText) _v.findViewById(R.id.etClienteId);
            etClienteUsuarios = (EditText) _v.findViewById(R.id.etClienteUsuarios);
            etClienteDocumento = (EditText) _v.findViewById(R.id.etClienteDocumento);
            etClienteNombres = (EditText) _v.findViewById(R.id.etClienteNombres);
            etClienteApellidos = (EditText) _v.findViewById(R.id.etClienteApellidos);
            etClienteDireccion = (EditText) _v.findViewById(R.id.etClienteDireccion);
            etClienteTelefono = (EditText) _v.findViewById(R.id.etClienteTelefono);
            etClienteFechaNacimiento = (EditText) _v.findViewById(R.id.etClienteFechaNacimiento);
            etClienteCorreo = (EditText) _v.findViewById(R.id.etClienteCorreo);
            btnClienteGuardar = (Button) _v.findViewById(R.id.btnClienteGuardar);

            // Gives the document field the initial focus, so typing starts there when the form
            // opens.
            etClienteDocumento.setFocusable(true);
            etClienteDocumento.requestFocus();

            // One handler instance is shared by both listeners below, and it receives this
            // fragment, through which it can reach the public fields.
            ClientesHandler miClientesHandler = new ClientesHandler(this);

            // Clicks on the birth-date field go to the handler, not just typing.
            etClienteFechaNacimiento.setOnClickListener(miClientesHandler);
            btnClienteGuardar.setOnClickListener(miClientesHandler);

        } catch (Exception er){
            Utilities.showAlertDialog (context, er.getMessage());
        }
    }
}
