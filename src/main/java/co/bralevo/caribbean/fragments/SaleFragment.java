package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.adapters.ViewPagerAdapter;
import co.bralevo.caribbean.help.Utilities;

/**
 * Home screen: the sale screens as tabs. The pages are child fragments, each created by
 * ViewPagerAdapter; their getInstance() returns the page, so MainActivity's scan results reach it.
 */
public class SaleFragment extends Fragment {

    public Context context;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public SaleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_sale, container, false);
            context = getActivity();
            init(view);
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tabs' menu items (the Banca tab's total, reprint...) leave with the screen.
        getActivity().invalidateOptionsMenu();
    }

    protected void init(View v) {
        CharSequence[] arrTitles = {getString(R.string.title_banca), getString(R.string.title_sale_juegamas_pegamas),
                getString(R.string.tab_recargas), getString(R.string.tab_facturas),
                getString(R.string.tab_loteria_nacional), getString(R.string.tab_rifas)};
        Class[] arrFragments = {BancaFragment.class, JuegamasPegamasFragment.class, VentaRecargaFragment.class,
                BillPaymentFragment.class, VentaLoteriaFragment.class, VentaRifasFragment.class};
        showTabs(v, R.string.title_ventas, arrTitles, arrFragments);
    }

    /** Sets the screen's title and shows the given fragments as tabs. */
    protected void showTabs(View v, int titulo, CharSequence[] arrTitles, Class[] arrFragments) {
        ((MainActivity) getActivity()).setActionBarTitle(getString(titulo));
        tabLayout = (TabLayout) v.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), arrTitles, arrFragments));
        tabLayout.setupWithViewPager(viewPager);
    }
}
