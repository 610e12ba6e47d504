package co.bralevo.caribbean.fragments;

import android.view.View;

import co.bralevo.caribbean.R;

/**
 * Annulment screen: lottery tickets and top-ups as tabs, on the sale screen's tab host.
 */
public class AnnulmentFragment extends SaleFragment {

    public AnnulmentFragment() {
        // Required empty public constructor
    }

    @Override
    protected void init(View v) {
        CharSequence[] arrTitles = {getString(R.string.title_banca), getString(R.string.tab_recargas)};
        Class[] arrFragments = {AnulacionBancaFragment.class, AnulacionRecargasFragment.class};
        showTabs(v, R.string.title_anulaciones, arrTitles, arrFragments);
    }
}
