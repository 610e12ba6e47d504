package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.AnulacionRecargasHandler;
import co.bralevo.caribbean.help.Utilities;

/**
 * Latest top-ups, each with its annul button (tab of AnnulmentFragment). The handler loads the
 * list as soon as it is built, so the views and context are set before.
 */
public class AnulacionRecargasFragment extends Fragment {

    public Context context;
    public RecyclerView rvRecargas;
    public GridLayoutManager gridLayoutManager;
    public LinearLayout llEmpty;
    private AnulacionRecargasHandler objHandler;

    public AnulacionRecargasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_anulacion_recargas, container, false);
            context = getActivity();
            rvRecargas = (RecyclerView) view.findViewById(R.id.rvRecargas);
            llEmpty = (LinearLayout) view.findViewById(R.id.llEmpty);
            objHandler = new AnulacionRecargasHandler(this);
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }
}
