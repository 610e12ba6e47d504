/*
 * Inflates the password form, sets the action bar title and finds the three password fields and
 * the button. It then attaches a CambiarClaveHandler as the button's click listener and passes it
 * this fragment, so the handler can read the fields.
 */
package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.CambiarClaveHandler;
import co.bralevo.caribbean.help.Utilities;

/**
 * Password change: current password, new password and its repetition.
 */
public class CambiarClaveFragment extends Fragment {

    public Context context;
    public EditText etClaveActual, etClaveNueva, etClaveRepite;
    public Button btnCambiarClave;

    public CambiarClaveFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stays null if inflation throws; the alert is shown and null is returned.
        View _v = null;
        try {
            _v = inflater.inflate(R.layout.fragment_cambiar_clave, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_cambiar_clave));
            context = getActivity();
            // Runs after context is assigned, so the handler created in init sees a fragment with
            // its context set.
            init(_v);
        } catch (Exception er) {
            // An exception from inflation, the title call or init becomes a dialog, and the view
            // returned may be partial or null.
            Utilities.showAlertDialog(context, er.getMessage());
        }
        return _v;
    }

    private void init(View _v) {
        etClaveActual = (EditText) _v.findViewById(R.id.etClaveActual);
        etClaveNueva = (EditText) _v.findViewById(R.id.etClaveNueva);
        etClaveRepite = (EditText) _v.findViewById(R.id.etClaveRepite);
        btnCambiarClave = (Button) _v.findViewById(R.id.btnCambiarClave);

        // The handler is not stored in a field; the button's listener reference is the only one
        // that holds it.
        CambiarClaveHandler objHandler = new CambiarClaveHandler(this);
        btnCambiarClave.setOnClickListener(objHandler);
    }
}
