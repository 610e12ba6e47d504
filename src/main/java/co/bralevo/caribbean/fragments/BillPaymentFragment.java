/*
 * Builds a bill-payment screen whose widgets depend on Constants.DISPLAY_MONITOR. In monitor mode,
 * init looks up a numeric keypad, product autocomplete and action buttons. Otherwise it looks up
 * search, scan, pay and reprint buttons and a bill card. A second check on the same flag registers
 * one BillPaymentHandler as the listener only for the set that was looked up, and the other set
 * stays null. Scan results for request code 4 are passed to the handler to look up a bill, and a
 * static slot holds the fragment whose view was created last.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.BillPaymentHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.CustomSpinnerDialog;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Producto;

public class BillPaymentFragment extends Fragment {

    /**
     * Argument keys that newInstance uses to store its two strings in the fragment's Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public AutoCompleteTextView actvProducts;
    public EditText etNumeroRecarga, etCuenta;
    public TextView tvDescripcionProducto, tvPagoTotal, tvFechaFactura, tvReference, tvUsuario;
    public ImageButton btnSearchBill, btnShowSpinnerProductos, btnEnter, btnReimprimirFactura;

    private ImageButton btnBorrar, btnPrintCopia, btnLimpiar, btnPagar, btnInfo, ivScanBill;

    public Button btnNumero0, btnNumero1, btnNumero2, btnNumero3, btnNumero4, btnNumero5, btnNumero6, btnNumero7,
            btnNumero8, btnNumero9, btnPayBill;

    /**
     * Set only after init finishes without throwing, so a failed init leaves any earlier value in
     * place; cleared in onDestroyView only by the same fragment.
     */
    private static BillPaymentFragment instance = null;
    public Context context;
    public CardView cvFactura;
    public LinearLayout llBill;

    private BillPaymentHandler objHandler;
    public CustomSpinnerDialog<Producto> spinnerDialogProducto;

    private String TAG = "TAG.BillPaymentFragment";

    public BillPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a fragment and attaches both strings as arguments under ARG_PARAM1 and ARG_PARAM2; a
     * null param is stored as null.
     */
    public static BillPaymentFragment newInstance(String param1, String param2) {
        BillPaymentFragment fragment = new BillPaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_billpayment, container, false);
            context = getActivity();
            init(view);
            // Registering after init means that, while init runs, getInstance still returns the
            // previous fragment or a fresh unstored one.
            instance = this;
        } catch (Exception ex) {
            // The error is both shown in a dialog and logged. If inflation threw, the method
            // returns null.
            Utilities.showAlertDialog(context, ex.getMessage());
            Log.e(TAG, ex.getMessage());
        }
        return view;
    }

    private void init(View v) {

        tvDescripcionProducto = (TextView) v.findViewById(R.id.tvDescripcionProducto);
        etCuenta = (EditText) v.findViewById(R.id.etCuenta);
        tvPagoTotal = (TextView) v.findViewById(R.id.tvPagoTotal);

        tvFechaFactura = (TextView) v.findViewById(R.id.tvFechaFactura);
        tvReference = (TextView) v.findViewById(R.id.tvReference);
        tvUsuario = (TextView) v.findViewById(R.id.tvUsuario);
        // The handler is created before either branch so that both listener blocks below can
        // register it.
        objHandler = new BillPaymentHandler(this);

        // Outside monitor mode only the search, scan, pay and card widgets are looked up, and the
        // keypad fields stay null.
        if (!Constants.DISPLAY_MONITOR) {
            btnPayBill = (Button) v.findViewById(R.id.btnPayBill);

            btnSearchBill = (ImageButton) v.findViewById(R.id.btnSearchBill);

            ivScanBill = (ImageButton) v.findViewById(R.id.ivScanBill);

            cvFactura = (CardView) v.findViewById(R.id.cvFactura);

            btnShowSpinnerProductos = (ImageButton) v.findViewById(R.id.btnShowSpinnerProductos);

            btnReimprimirFactura = (ImageButton) v.findViewById(R.id.btnReimprimirFactura);

        } else {
            llBill = (LinearLayout) v.findViewById(R.id.llBill);

            btnInfo = (ImageButton) v.findViewById(R.id.btnInfo);

            actvProducts = (AutoCompleteTextView) v.findViewById(R.id.actvProducts);

            btnNumero0 = (Button) v.findViewById(R.id.btnNumero0);

            btnNumero0 = (Button) v.findViewById(R.id.btnNumero0);

            btnNumero1 = (Button) v.findViewById(R.id.btnNumero1);

            btnNumero2 = (Button) v.findViewById(R.id.btnNumero2);

            btnNumero3 = (Button) v.findViewById(R.id.btnNumero3);

            btnNumero4 = (Button) v.findViewById(R.id.btnNumero4);

            btnNumero5 = (Button) v.findViewById(R.id.btnNumero5);

            btnNumero6 = (Button) v.findViewById(R.id.btnNumero6);

            btnNumero7 = (Button) v.findViewById(R.id.btnNumero7);

            btnNumero8 = (Button) v.findViewById(R.id.btnNumero8);

            btnNumero9 = (Button) v.findViewById(R.id.btnNumero9);

            btnPrintCopia = (ImageButton) v.findViewById(R.id.btnPrintCopia);

            btnBorrar = (ImageButton) v.findViewById(R.id.btnBorrar);

            btnEnter = (ImageButton) v.findViewById(R.id.btnEnter);

            btnLimpiar = (ImageButton) v.findViewById(R.id.btnLoadBet);

            btnPagar = (ImageButton) v.findViewById(R.id.btnPagar);

            // As in the betting screen, each digit key's tag holds its label text, so the shared
            // handler has a per-key value.
            btnNumero9.setTag(btnNumero9.getText());
            btnNumero8.setTag(btnNumero8.getText());
            btnNumero7.setTag(btnNumero7.getText());
            btnNumero6.setTag(btnNumero6.getText());
            btnNumero5.setTag(btnNumero5.getText());
            btnNumero4.setTag(btnNumero4.getText());
            btnNumero3.setTag(btnNumero3.getText());
            btnNumero2.setTag(btnNumero2.getText());
            btnNumero1.setTag(btnNumero1.getText());
            btnNumero0.setTag(btnNumero0.getText());

            // The bill section starts hidden and appears only when something else makes it visible
            // again.
            llBill.setVisibility(View.GONE);

        }

        // This check uses the same flag as the lookup above, so each listener is set only on a
        // widget that was actually found.
        if (Constants.DISPLAY_MONITOR) {

            //Numeros de dialogo
            btnNumero1.setOnClickListener(objHandler);

            btnNumero2.setOnClickListener(objHandler);

            btnNumero3.setOnClickListener(objHandler);

            btnNumero4.setOnClickListener(objHandler);

            btnNumero5.setOnClickListener(objHandler);

            btnNumero6.setOnClickListener(objHandler);

            btnNumero7.setOnClickListener(objHandler);

            btnNumero8.setOnClickListener(objHandler);

            btnNumero9.setOnClickListener(objHandler);

            btnNumero0.setOnClickListener(objHandler);

            btnBorrar.setOnClickListener(objHandler);

            btnEnter.setOnClickListener(objHandler);

            btnPagar.setOnClickListener(objHandler);

            btnLimpiar.setOnClickListener(objHandler);

            btnPrintCopia.setOnClickListener(objHandler);

            // The handler is used here as an item-click listener for product suggestions as well
            // as a click listener.
            actvProducts.setOnItemClickListener(objHandler);

            btnInfo.setOnClickListener(objHandler);

        } else {
            btnShowSpinnerProductos.setOnClickListener(objHandler);

            ivScanBill.setOnClickListener(objHandler);

            btnPayBill.setOnClickListener(objHandler);

            btnSearchBill.setOnClickListener(objHandler);

            // The bill card starts hidden until a bill has been found.
            cvFactura.setVisibility(View.GONE);

            btnReimprimirFactura.setOnClickListener(objHandler);
        }

    }

    /**
     * Returns the fragment last registered in onCreateView; if there is none, a new fragment is
     * returned without being stored, so repeated calls give different objects.
     */
    public static BillPaymentFragment getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return new BillPaymentFragment();
        }
    }

    @Override
    public void onDestroyView() {
        if (instance == this) instance = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 4 with RESULT_OK is handled. The "SCAN_RESULT" extra is passed to the
        // handler as the bill reference to look up.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                String serialNumber = data.getStringExtra("SCAN_RESULT");
                System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ENTRO  " + serialNumber);
                System.out.println(">>>>>>>>>>>>>" + objHandler);
                objHandler.verifyConsultarFactura(serialNumber);
            }
        }
    }
}
