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
import co.bralevo.caribbean.handlers.VerficacionTiqueteGanadorHandler;
import co.bralevo.caribbean.help.Utilities;

/**
 * Winning-ticket check by serie and consecutivo. The handler reads context in its constructor, so
 * context is set first.
 */
public class VerificacionTiqueteGanadorFragment extends Fragment {

    public Context context;
    public EditText etSerie, etConsecutivo;
    public Button btnVerificarTiqueteGanador;
    private VerficacionTiqueteGanadorHandler objHandler;

    public VerificacionTiqueteGanadorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_verificacion_tiquete_ganador, container, false);
            context = getActivity();
            init(view);
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    private void init(View v) {
        etSerie = (EditText) v.findViewById(R.id.etSerie);
        etConsecutivo = (EditText) v.findViewById(R.id.etConsecutivo);
        btnVerificarTiqueteGanador = (Button) v.findViewById(R.id.btnVerificarTiqueteGanador);

        objHandler = new VerficacionTiqueteGanadorHandler(this);
        btnVerificarTiqueteGanador.setOnClickListener(objHandler);
    }
}
