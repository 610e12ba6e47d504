/*
 * Builds the recharge sale screen in one of two layout variants, chosen by
 * Constants.DISPLAY_MONITOR. It first parses the stored user JSON, then binds the views that
 * belong to the chosen variant. When the user's instance is "INSTANCIA_GUATEMALA", the preset
 * amount buttons are relabelled, and each button's label is copied into its tag. Finally one
 * VentaRecargaHandler is attached to the bound views; it reads state back through the fragment's
 * public fields and the tags.
 */
package co.bralevo.caribbean.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentaRecargaHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views are public fields so that VentaRecargaHandler, built with this fragment, can read and
 * update them.
 */
public class VentaRecargaFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public Context context;
    public EditText etNumeroRecarga, etValorRecarga;
    public RecyclerView rvSupplier;
    public LinearLayout linearOperadores;
    public Spinner spnOperadores, spnopciones;
    /**
     * Which of these are bound depends on the variant. The btnNumero0 to btnNumero9 pad exists
     * only in the monitor branch, and btnRecargaMovil only in the other branch. Fields of the
     * other variant stay null.
     */
    public Button btnRecargaMovil, paquetes, btnVenticinco, btnTreinta, btnCincuenta
            , btnCien, btnCientoCincuenta, btnDocientos, btnTrecientos, btnOtroValor, btnNumero1
            , btnNumero2, btnNumero3, btnNumero4, btnNumero5, btnNumero6, btnNumero7, btnNumero8
            , btnNumero9, btnNumero0;

    public RadioButton recargasD2 , paquetesD2;

    /**
     * Bound only in the monitor branch and used only to attach the handler.
     */
    private ImageButton btnBorrar, btnEnter, btnLimpiar;
    public ImageButton btnRecargas;
    public GridLayout glPadValores;
    public  FrameLayout lfOperador;
    public RadioGroup opcionesD2;
    /**
     * Parsed in init from the JSON_USER preference. It must contain the Constants.INSTANCIA key,
     * or getString throws JSONException.
     */
    public JSONObject objUser;
    public TextView seleccioneValor, seleccionePaquetes;
    private String mParam1,mParam2;
    public TextInputLayout textInputLayout;
    public ImageView imgIcon;

    public VentaRecargaFragment(){}

    public static VentaRecargaFragment newInstance(String param1, String param2) {
        VentaRecargaFragment fragment = new VentaRecargaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // The view is assigned before init runs. If init throws, for example on a missing
        // JSON_USER preference or INSTANCIA key, the dialog shows the message and the inflated
        // view is still returned, with only the views bound before the failure and no listeners.
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_venta_recarga, container, false);
            context = getActivity();
            init(view);
        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return view;
    }

    private void init(View view) throws JSONException
    {
        // A missing JSON_USER key yields "", which org.json's JSONObject constructor rejects with
        // JSONException. That exception propagates to onCreateView's catch.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonObj = prefs.getString("JSON_USER", "");
        objUser = new JSONObject(jsonObj);

        // These four views are bound in both variants, before the branch.
        etNumeroRecarga = view.findViewById(R.id.etNumeroRecarga);
        textInputLayout = view.findViewById(R.id.txtInpValorRecarga);
        etValorRecarga = view.findViewById(R.id.etValorRecarga);
        imgIcon = view.findViewById(R.id.icon_money);




        if (!Constants.DISPLAY_MONITOR)
        {

            spnOperadores = view.findViewById(R.id.spnOperadorRecarga);
            btnRecargaMovil = view.findViewById(R.id.btnRecargaMovil);
            spnopciones = view.findViewById(R.id.opciones);
            paquetes = view.findViewById(R.id.paquetes);
            linearOperadores = view.findViewById(R.id.linearOperadores);
            glPadValores = view.findViewById(R.id.glPadValores);

            // Initial state for the non-monitor variant: the operator row is hidden and the
            // operator spinner is disabled.
            linearOperadores.setVisibility(View.GONE);
            spnOperadores.setEnabled(false);

            btnVenticinco = view.findViewById(R.id.btnVenticinco);
            btnTreinta = view.findViewById(R.id.btnTreinta);
            btnCincuenta = view.findViewById(R.id.btnCincuenta);
            btnCien = view.findViewById(R.id.btnCien);
            btnCientoCincuenta = view.findViewById(R.id.btnCientoCincuenta);
            btnDocientos = view.findViewById(R.id.btnDocientos);
            btnTrecientos = view.findViewById(R.id.btnTrecientos);
            btnOtroValor = view.findViewById(R.id.btnOtroValor);

            // The new labels go by button position, not by field name: btnTreinta shows "Q 50" and
            // btnTrecientos shows "Q 175", rising in steps of 25. For any other instance, the
            // layout's own labels remain. This branch also changes the value field's hint and the
            // icon.
            if(objUser.getString(Constants.INSTANCIA).equals("INSTANCIA_GUATEMALA"))
            {
                btnVenticinco.setText("Q 25");
                btnTreinta.setText("Q 50");
                btnCincuenta.setText("Q 75");
                btnCien.setText("Q 100");
                btnCientoCincuenta.setText("Q 125");
                btnDocientos.setText("Q 150");
                btnTrecientos.setText("Q 175");
                textInputLayout.setHint("EJ. Q 100");
                imgIcon.setImageResource(R.drawable.ic_q);
            }

            // Tagging happens after relabelling, so each tag equals the label the user sees, e.g.
            // "Q 100" on btnCien for that instance. Tagging before relabelling would leave the
            // tags holding the layout text.
            btnVenticinco.setTag(btnVenticinco.getText());
            btnTreinta.setTag(btnTreinta.getText());
            btnCincuenta.setTag(btnCincuenta.getText());
            btnCien.setTag(btnCien.getText());
            btnCientoCincuenta.setTag(btnCientoCincuenta.getText());
            btnDocientos.setTag(btnDocientos.getText());
            btnTrecientos.setTag(btnTrecientos.getText());
        }
        else
        {
            // The monitor variant adds a supplier list, a numeric pad, prompt texts and radio
            // options for recharges and packages.
            rvSupplier = view.findViewById(R.id.rvsupplier);
            btnVenticinco = view.findViewById(R.id.btnVenticinco);
            btnTreinta = view.findViewById(R.id.btnTreinta);
            btnCincuenta = view.findViewById(R.id.btnCincuenta);
            btnCien = view.findViewById(R.id.btnCien);
            btnCientoCincuenta = view.findViewById(R.id.btnCientoCincuenta);
            btnDocientos = view.findViewById(R.id.btnDocientos);
            btnTrecientos = view.findViewById(R.id.btnTrecientos);
            btnOtroValor = view.findViewById(R.id.btnOtroValor);
            glPadValores = view.findViewById(R.id.glPadValores);
            seleccioneValor = view.findViewById(R.id.seleccioneValor);
            btnNumero0 = view.findViewById(R.id.btnNumero0);
            btnNumero1 = view.findViewById(R.id.btnNumero1);
            btnNumero2 = view.findViewById(R.id.btnNumero2);
            btnNumero3 = view.findViewById(R.id.btnNumero3);
            btnNumero4 = view.findViewById(R.id.btnNumero4);
            btnNumero5 = view.findViewById(R.id.btnNumero5);
            btnNumero6 = view.findViewById(R.id.btnNumero6);
            btnNumero7 = view.findViewById(R.id.btnNumero7);
            btnNumero8 = view.findViewById(R.id.btnNumero8);
            btnNumero9 = view.findViewById(R.id.btnNumero9);

            // Same relabelling as the other branch, except that the value field's hint is not
            // changed here.
            if(objUser.getString(Constants.INSTANCIA).equals("INSTANCIA_GUATEMALA"))
            {
                btnVenticinco.setText("Q 25");
                btnTreinta.setText("Q 50");
                btnCincuenta.setText("Q 75");
                btnCien.setText("Q 100");
                btnCientoCincuenta.setText("Q 125");
                btnDocientos.setText("Q 150");
                btnTrecientos.setText("Q 175");
                imgIcon.setImageResource(R.drawable.ic_q);
            }

            // Again tagged after relabelling, so tags match the shown amounts.
            btnVenticinco.setTag(btnVenticinco.getText());
            btnTreinta.setTag(btnTreinta.getText());
            btnCincuenta.setTag(btnCincuenta.getText());
            btnCien.setTag(btnCien.getText());
            btnCientoCincuenta.setTag(btnCientoCincuenta.getText());
            btnDocientos.setTag(btnDocientos.getText());
            btnTrecientos.setTag(btnTrecientos.getText());

            opcionesD2 = view.findViewById(R.id.opcionesD2);
            paquetes = view.findViewById(R.id.paquetes);
            recargasD2 = view.findViewById(R.id.recargasD2);
            paquetesD2 = view.findViewById(R.id.paquetesD2);
            seleccionePaquetes = view.findViewById(R.id.seleccionePaquetes);

            btnRecargas = view.findViewById(R.id.btnRecargar);
            btnBorrar = view.findViewById(R.id.btnBorrar);
            btnEnter = view.findViewById(R.id.btnEnter);
            btnLimpiar = view.findViewById(R.id.btnLoadBet);




            // Each digit button's tag is set to its own label, so a click handler can get the
            // pressed digit from getTag() without knowing which field was tapped.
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
        }

        // Writes the instance value to standard output.
        System.out.println("JSARRYA " +  objUser.getString(Constants.INSTANCIA));

        // A single listener instance receives every click in both variants.
        VentaRecargaHandler objClick = new VentaRecargaHandler(this);

        // Listeners are attached by the same flag that chose which views were bound. Crossing
        // branches would call setOnClickListener on fields that are null in this variant.
        if(Constants.DISPLAY_MONITOR)
        {
            btnVenticinco.setOnClickListener(objClick);;
            btnTreinta.setOnClickListener(objClick);
            btnCincuenta.setOnClickListener(objClick);
            btnCien.setOnClickListener(objClick);

            rvSupplier.setOnClickListener(objClick);
            btnCientoCincuenta.setOnClickListener(objClick);
            btnDocientos.setOnClickListener(objClick);
            btnTrecientos.setOnClickListener(objClick);
            btnOtroValor.setOnClickListener(objClick);

            recargasD2.setOnClickListener(objClick);
            paquetesD2.setOnClickListener(objClick);
            paquetes.setOnClickListener(objClick);

            btnNumero1.setOnClickListener(objClick);
            btnNumero2.setOnClickListener(objClick);
            btnNumero3.setOnClickListener(objClick);
            btnNumero4.setOnClickListener(objClick);
            btnNumero5.setOnClickListener(objClick);
            btnNumero6.setOnClickListener(objClick);
            btnNumero7.setOnClickListener(objClick);
            btnNumero8.setOnClickListener(objClick);
            btnNumero9.setOnClickListener(objClick);
            btnNumero0.setOnClickListener(objClick);


            btnBorrar.setOnClickListener(objClick);
            btnEnter.setOnClickListener(objClick);
            btnLimpiar.setOnClickListener(objClick);
            btnRecargas.setOnClickListener(objClick);
        }
        else
        {
            // The non-monitor variant listens only to the preset amounts, the recharge button,
            // packages and the operator row. It has no numeric pad.
            btnVenticinco.setOnClickListener(objClick);;
            btnTreinta.setOnClickListener(objClick);
            btnCincuenta.setOnClickListener(objClick);
            btnCien.setOnClickListener(objClick);
            btnCientoCincuenta.setOnClickListener(objClick);
            btnDocientos.setOnClickListener(objClick);
            btnTrecientos.setOnClickListener(objClick);
            btnOtroValor.setOnClickListener(objClick);

            btnRecargaMovil.setOnClickListener(objClick);
            paquetes.setOnClickListener(objClick);
            linearOperadores.setOnClickListener(objClick);
        }

    }
}
