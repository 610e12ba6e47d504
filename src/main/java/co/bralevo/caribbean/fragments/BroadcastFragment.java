/*
 * Inflates the new-message form, sets the action bar title and calls changeStateDrawer(false),
 * then finds the subject, description and send-button views. It gives them to a BroadcastHandler,
 * which also becomes the button's click listener.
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
import co.bralevo.caribbean.handlers.BroadcastHandler;
import co.bralevo.caribbean.help.Utilities;

/**
 * New message to the administrator, opened from the messages list; back returns there.
 */
public class BroadcastFragment extends Fragment {

    public Context context;
    public EditText etSubject, etDescription;
    public Button btnEnviarBroadcast;
    private BroadcastHandler objHandler;

    public BroadcastFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stays null if inflation throws, and then null is returned after the alert.
        View vista = null;
        try {
            vista = inflater.inflate(R.layout.fragment_broadcast, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_nuevo_mensaje));
            ((MainActivity) getActivity()).changeStateDrawer(false);
            this.context = getActivity();
            // Runs after context is set, so the handler built in init gets a fragment whose
            // context is already assigned.
            init(vista);
        } catch (Exception e) {
            // A failure while inflating, setting the title or in init is shown as a dialog instead
            // of being thrown; the view returned may then be null or only partly set up.
            Utilities.showAlertDialog(this.context, e.getMessage());
        }
        return vista;
    }

    private void init(View vista) {
        etSubject = (EditText) vista.findViewById(R.id.etSubject);
        etDescription = (EditText) vista.findViewById(R.id.etDescription);
        btnEnviarBroadcast = (Button) vista.findViewById(R.id.btnEnviarBroadcast);

        // The handler is built only after all three views are found, so it gets the fragment with
        // its fields already assigned.
        objHandler = new BroadcastHandler(this);
        btnEnviarBroadcast.setOnClickListener(objHandler);
    }
}
