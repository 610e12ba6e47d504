package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.EditText;

/**
 * Winning-ticket check by serie and consecutivo. Nothing in the app opens this screen; only the
 * members that VerficacionTiqueteGanadorHandler reads are kept, so that the handler compiles.
 */
public class VerificacionTiqueteGanadorFragment extends Fragment {

    public Context context;
    public EditText etSerie, etConsecutivo;
}
