/*
 * Builds the lottery sale screen: it inflates the layout, binds its views into public fields and
 * hands every click and text change to one VentaLoteriaHandler, which reads and updates the screen
 * through those fields. The handler must exist before the options menu is built, because
 * onCreateOptionsMenu asks it for the running total. When Constants.DISPLAY_MONITOR is false, that
 * total is shown as the title of the first menu item.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentaLoteriaHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

import java.util.Objects;

/**
 * Views are public fields so that VentaLoteriaHandler, which gets this fragment in its
 * constructor, can read and change them directly.
 */
public class VentaLoteriaFragment extends Fragment {

   private static final String ARG_PARAM1 = "param1";
   private static final String ARG_PARAM2 = "param2";

   /**
    * Assigned from getActivity() in onCreateView. It is the context passed to the error dialog.
    */
   public Context context;
   /**
    * Of these, only tvTotalVenta is assigned, and only when Constants.DISPLAY_MONITOR is true.
    * Otherwise it stays null.
    */
   public TextView tvTotalVenta, tvCodigoTransaccionDetalleLotNacional, tvfechaDetallesLotNacional, tvhoraDetalleLotNacional;
   public EditText etNoBoleto, etCantidad, etCantFraccion;
   public LinearLayout noData, llCantidadBillete, llCantidadFraccion, siData;
   /**
    * Set to menu item 0 in onCreateOptionsMenu. It stays null in the DISPLAY_MONITOR variant,
    * where no menu is inflated.
    */
   public MenuItem  btnTotal;
   public ImageButton btnConfirmar, btnReImprimir, btnPagar, btnConsultar;
   public RecyclerView rvBoletosLoteriaNacional, rvdetallesBoletosLoteriaNacional, rvProducts;
   public RadioGroup radioGroup, radioGroup2;
   public RadioButton checkAleatorio, checkIzquierda, checkDerecha, checkNumEspecifico, checkFraccion, checkCompleto;
   public VentaLoteriaHandler objHandler;
   private String mParam1, mParam2;

    public VentaLoteriaFragment(){}

    /**
     * Keeps the two strings in the arguments bundle under "param1" and "param2", so they survive
     * fragment re-creation and can be read back with getArguments().
     */
    public static VentaLoteriaFragment newInstance(String param1, String param2) {
        VentaLoteriaFragment fragment = new VentaLoteriaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Any exception from inflation, init or menu setup is caught and its message is shown in a
        // dialog. If inflation itself fails, null is returned and the fragment has no view.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_venta_loteria_nacional, container, false);
            context = getActivity();
            init(view);
            // Called after init so objHandler is already set when onCreateOptionsMenu calls it.
            // invalidateOptionsMenu forces the menu to be rebuilt with the current total.
            setHasOptionsMenu(true);
            Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
        }catch (Exception e){
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    private void init(View view) {

        etNoBoleto = view.findViewById(R.id.etNoBoleto);
        etCantidad = view.findViewById(R.id.etCantidad);
        etCantFraccion = view.findViewById(R.id.etCantFraccion);
        checkFraccion = view.findViewById(R.id.checkFraccion);
        checkCompleto = view.findViewById(R.id.checkCompleto);
        checkIzquierda = view.findViewById(R.id.checkIzquierda);
        checkDerecha = view.findViewById(R.id.checkDerecha);
        checkAleatorio = view.findViewById(R.id.checkAleatorio);
        checkNumEspecifico = view.findViewById(R.id.checkNumEspecifico);
        rvProducts = view.findViewById(R.id.rvProducts);
        btnConfirmar = view.findViewById(R.id.btnConfirmar);
        btnReImprimir = view.findViewById(R.id.btnReImprimir);
        btnPagar = view.findViewById(R.id.btnPagar);
        noData = view.findViewById(R.id.noData);
        llCantidadBillete = view.findViewById(R.id.llCantidadBillete);
        llCantidadFraccion = view.findViewById(R.id.llCantidadFraccion);
        radioGroup = view.findViewById(R.id.radioGroup);
        radioGroup2 = view.findViewById(R.id.radioGroup2);
        siData = view.findViewById(R.id.siData);
        rvBoletosLoteriaNacional = view.findViewById(R.id.rvBoletosLoteriaNacional);
        rvdetallesBoletosLoteriaNacional = view.findViewById(R.id.rvdetallesBoletosLoteriaNacional);


        // The total text view is looked up only for the monitor layout variant. On the other
        // variant, the total goes to the menu instead.
        if(Constants.DISPLAY_MONITOR){
            tvTotalVenta = view.findViewById(R.id.tvTotalVentaD2);
        }

        // One handler instance serves as both click listener and TextWatcher, so edits to either
        // quantity field and all button taps reach the same state.
        objHandler = new VentaLoteriaHandler(this);
        checkFraccion.setOnClickListener(objHandler);
        checkCompleto.setOnClickListener(objHandler);
        checkIzquierda.setOnClickListener(objHandler);
        checkDerecha.setOnClickListener(objHandler);
        checkAleatorio.setOnClickListener(objHandler);
        checkNumEspecifico.setOnClickListener(objHandler);
        btnConfirmar.setOnClickListener(objHandler);
        btnReImprimir.setOnClickListener(objHandler);
        btnPagar.setOnClickListener(objHandler);
        etCantidad.addTextChangedListener(objHandler);
        etCantFraccion.addTextChangedListener(objHandler);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The handler acts on the item first. The super result is returned whatever the handler
        // did.
        objHandler.onOptionsItemSelected(item);



        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In the monitor variant no menu is inflated, so btnTotal is not set.
        if(!Constants.DISPLAY_MONITOR){
            inflater.inflate(R.menu.banca, menu);
            super.onCreateOptionsMenu(menu,inflater);
            String total = objHandler.getTotalBoletosLotNacional();

            // Item indices follow the item order in R.menu.banca, which needs at least six items.
            // For a non-empty total, items 1, 2, 3 and 5 are hidden and item 4 is shown. With
            // total "150", for example, the title becomes "Total RD$150".
            if(!"".equals(total)){
                btnTotal = menu.getItem(0);

                menu.getItem(1).setVisible(false);

                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(true);
                menu.getItem(5).setVisible(false);


                btnTotal.setTitle("Total RD$"+total);
            }
            else{
                // For an empty total, item 0 keeps its title from the resource and no visibility
                // is changed.
                btnTotal = menu.getItem(0);
            }
        }
    }

}
