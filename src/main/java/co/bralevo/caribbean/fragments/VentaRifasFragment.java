/*
 * Sets up the raffle sales screen: it inflates its layout, binds its widgets to public fields and
 * hands every click and menu selection to one VentasRifasHandler built with this fragment.
 * Constants.DISPLAY_MONITOR picks the variant. In monitor mode four extra views and the
 * btnConfirmar button are bound. In the other mode btnConfirmarR is bound instead, and an options
 * menu is built. onCreateView must run init before the menu is built, because onCreateOptionsMenu
 * asks the handler for the running total and puts it in the first menu item.
 */
package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentasRifasHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

import java.util.Objects;

public class VentaRifasFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings in the arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public TextView tvTotalVenta, tvTittleRifa;

    public EditText etNoBoleta;
    public NumberPicker etCantidad;

    public RadioButton checkDerechaR, checkIzquierdaR, checkNumEspecificoR, checkAleatorioR;
    public RadioGroup radioGroup, radioGroup2;

    /**
     * Views bound only in monitor mode (rvDetalleVentasRifas, tvTittleRifa, ltRifa, ltColumns,
     * btnConfirmar) stay null in the other mode, and btnConfirmarR stays null in monitor mode.
     */
    public RecyclerView rvProductsRifas, rvDetalleVentasRifas;

    public LinearLayout siDataRifas, noDataRifas, noDataRifas2, ltRifa, ltColumns;

    public ImageButton btnReImprimirRifas, btnAgregarR, btnAnularRifas, btnConfirmar, btnConfirmarR, btnConsultar;

    /**
     * Assigned only in onCreateOptionsMenu outside monitor mode, so it stays null in monitor mode.
     */
    public MenuItem btnTotal;

    /**
     * Created in init and set as the click listener of every bound radio button and image button;
     * it also receives menu selections and supplies the menu total.
     */
    public VentasRifasHandler objHandler;

    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        // Any exception from inflation, init or the activity check is shown as an alert with its
        // message, and view may then be null or only partly wired.
        try{

            // Inflate the layout for this fragment
            view =inflater.inflate(R.layout.fragment_rifas, container, false);

            // If inflation throws, this line is skipped and the catch passes whatever context was
            // set before, which is null on first creation.
            context = getActivity();

            init(view);

            // init has already run, so objHandler exists when invalidateOptionsMenu triggers
            // onCreateOptionsMenu, which calls it; requireNonNull throws when no activity is
            // attached, and the catch reports it.
            setHasOptionsMenu(true);

            Objects.requireNonNull(getActivity()).invalidateOptionsMenu();

        }catch(Exception ex){
            Utilities.showAlertDialog(this.context, ex.getMessage());
        }

        return view;
    }

    /**
     * Binds views by id, with the mode deciding which ones, then configures the quantity picker
     * and attaches the handler. The picker is configured only after all views are bound, so the
     * handler sees a complete set.
     */
    private void init(View view) throws NoSuchFieldException, IllegalAccessException {

        rvProductsRifas = (RecyclerView) view.findViewById(R.id.rvProductsRifas);
        noDataRifas = (LinearLayout) view.findViewById(R.id.noDataRifas);
        noDataRifas2 = (LinearLayout) view.findViewById(R.id.noDataRifas2);

        if(Constants.DISPLAY_MONITOR){
            rvDetalleVentasRifas = (RecyclerView) view.findViewById(R.id.rvDetalleVentasRifas);
            tvTittleRifa = (TextView) view.findViewById(R.id.tvTittleRifa);
            ltRifa = (LinearLayout) view.findViewById(R.id.ltRifa);
            ltColumns = (LinearLayout) view.findViewById(R.id.ltColumns);
        }
        siDataRifas = (LinearLayout) view.findViewById(R.id.siDataRifas);
        tvTotalVenta = (TextView) view.findViewById(R.id.tvTotalVenta);
        etNoBoleta = (EditText) view.findViewById(R.id.etNoBoletaR);
        etCantidad = (NumberPicker) view.findViewById(R.id.etCantidadR);
        checkDerechaR = (RadioButton) view.findViewById(R.id.checkDerechaR);
        checkIzquierdaR = (RadioButton) view.findViewById(R.id.checkIzquierdaR);
        checkNumEspecificoR = (RadioButton) view.findViewById(R.id.checkNumEspecificoR);
        checkAleatorioR = (RadioButton) view.findViewById(R.id.checkAleatorioR);
        btnReImprimirRifas = (ImageButton) view.findViewById(R.id.btnReImprimirRifas);
        btnAgregarR = (ImageButton) view.findViewById(R.id.btnAgregarR);
        btnAnularRifas = (ImageButton) view.findViewById(R.id.btnAnularRifas);
        // Each mode has its own confirm button id, and the same condition at the end of init
        // attaches the listener to the matching one.
        if(Constants.DISPLAY_MONITOR){
            btnConfirmar = (ImageButton) view.findViewById(R.id.btnConfirmar);
        }else{
            btnConfirmarR = (ImageButton) view.findViewById(R.id.btnConfirmarR);
        }

        // The quantity runs from 1 to 10 and starts at 1, and it is disabled here. With wrapping
        // off, scrolling past 10 stops at 10 instead of jumping back to 1.
        etCantidad.setMinValue(1);
        etCantidad.setMaxValue(10);
        etCantidad.setValue(1);
        etCantidad.setEnabled(false);
        etCantidad.setWrapSelectorWheel(false);

        objHandler = new VentasRifasHandler(this);

        checkDerechaR.setOnClickListener(objHandler);
        checkIzquierdaR.setOnClickListener(objHandler);
        checkNumEspecificoR.setOnClickListener(objHandler);
        checkAleatorioR.setOnClickListener(objHandler);
        btnReImprimirRifas.setOnClickListener(objHandler);
        btnAgregarR.setOnClickListener(objHandler);
        btnAnularRifas.setOnClickListener(objHandler);
        if(Constants.DISPLAY_MONITOR){
            btnConfirmar.setOnClickListener(objHandler);
        }else{
            btnConfirmarR.setOnClickListener(objHandler);
        }

    }

    /**
     * Creates a fragment carrying the two strings in its arguments under the keys above.
     */
    public static VentaRifasFragment newInstance(String param1, String param2) {
        VentaRifasFragment fragment = new VentaRifasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The handler sees every selection first; the value returned is the one from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        objHandler.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // In monitor mode no menu is inflated, so the screen has no options menu items and
        // btnTotal stays null.
        if(!Constants.DISPLAY_MONITOR){

            inflater.inflate(R.menu.banca, menu);

            super.onCreateOptionsMenu(menu, inflater);

            // An empty string means there is no total to show, and the menu then keeps the
            // visibility set in its resource.
            String resultTotal = objHandler.getTotalRifas();

            // verifying the value of total
            if(!"".equals(resultTotal)){

                // Indices follow the item order in R.menu.banca, so that menu needs at least six
                // items.
                btnTotal = menu.getItem(0);

                // With a total such as "1500", items 1 to 4 are hidden, item 5 is shown, and item
                // 0 reads "Total $ 1500".
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(false);
                menu.getItem(5).setVisible(true);
                // set total product $
                btnTotal.setTitle("Total $ " + resultTotal);

            }else{

                // Item 0 is still kept in btnTotal so it can be referred to even with no total.
                btnTotal = menu.getItem(0);
            }
        }
    }

}
