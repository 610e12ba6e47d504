/*
 * Builds a betting keypad screen. onCreateView inflates the layout, records this fragment in a
 * static slot and calls init. init looks up the keys and labels and registers one BancaHandler as
 * the click listener for all of them. Widgets that exist only in monitor mode
 * (Constants.DISPLAY_MONITOR) are looked up and wired only under that flag, and the options menu
 * showing a running total is built only when the flag is off. Menu selections and scan results for
 * request code 3 go to the same handler, so it holds the screen's behaviour while the fragment
 * connects views to it.
 */
package co.bralevo.caribbean.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.BancaAdapter;
import co.bralevo.caribbean.handlers.BancaHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Banca;

import java.util.List;

public class BancaFragment extends Fragment {

    public RecyclerView rvBancaItems;
    public List<Banca> lstBancaItem;
    public FloatingActionButton fabAddItem;

    public ScrollView scrollView;
    public GridLayoutManager gridLayoutManager;

    public TextView tvTotalVenta;
    public Button tvValorApuestasTotales, btnLoterias, tvLoteriaApuestasTotales, btnReimprimir, btnUltimo;

    private ImageButton btnPale, btnTripleta, btnBorrar, btnSPale, btnImpresion, btnEnter, btnLimpiar;

    public Button btnNumero0, btnNumero1, btnNumero2, btnNumero3, btnNumero4, btnNumero5, btnNumero6, btnNumero7,
            btnNumero8, btnNumero9, btnPunto;

    private BancaFragment objFragment;
    /**
     * Static and shared by all instances: set in onCreateView before init runs, and cleared in
     * onDestroyView only by the fragment it points to.
     */
    private static BancaFragment instance = null;

    /**
     * Created in init and used as the single listener for every key, for menu selections and for
     * verifying scanned tickets, so it is null until the view has been created.
     */
    public BancaHandler objChanceHandler;

    public Context context;
    public FragmentManager fragment;

    private BancaAdapter objAdapter;
    private String Resultado;
    public LinearLayout llActualizarValores, llEmpty;

    public MenuItem btnTotal;
    private String mostrar;

    public BancaFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            // Any exception from inflation or init is caught and shown in a dialog; if inflation
            // itself throws, view stays null and that null is returned.
            view = inflater.inflate(R.layout.fragment_banca, container, false);
            context = getActivity();
            fragment = getActivity().getFragmentManager();
            instance = this;
            init(view);
            // Enabling the menu after init means objChanceHandler already exists when
            // onCreateOptionsMenu asks it for the total, and invalidating forces the menu to be
            // rebuilt with that value.
            setHasOptionsMenu(true);
            getActivity().invalidateOptionsMenu();

        } catch (Exception ex) {
            Utilities.showAlertDialog(context, ex.getMessage());
        }

        return view;
    }

    private void init(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        // When nothing has focus, a new View is used so getWindowToken still has a receiver and
        // the keyboard-hide call can be made.
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // These four widgets are looked up only in monitor mode, so outside it they stay null; the
        // listener block at the end of init checks the same flag before touching them.
        if (Constants.DISPLAY_MONITOR) {
            tvTotalVenta = (TextView) v.findViewById(R.id.tvTotalVenta);
            btnLoterias = (Button) v.findViewById(R.id.btnLoterias);
            btnReimprimir = (Button) v.findViewById(R.id.btnReimprimir);
            btnUltimo = (Button) v.findViewById(R.id.btnUltimo);
        }
        tvValorApuestasTotales = (Button) v.findViewById(R.id.tvValorApuestasTotales);

        tvLoteriaApuestasTotales = (Button) v.findViewById(R.id.tvLoteriaApuestasTotales);

        btnPale = (ImageButton) v.findViewById(R.id.btnPale);

        btnTripleta = (ImageButton) v.findViewById(R.id.btnTripleta);

        btnBorrar = (ImageButton) v.findViewById(R.id.btnBorrar);

        btnSPale = (ImageButton) v.findViewById(R.id.btnSPale);

        btnImpresion = (ImageButton) v.findViewById(R.id.btnImpresion);

        btnEnter = (ImageButton) v.findViewById(R.id.btnEnter);

        btnLimpiar = (ImageButton) v.findViewById(R.id.btnLoadBet);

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

        btnPunto = (Button) v.findViewById(R.id.btnPunto);

        // Each key's tag is set to its own label text, so the one shared listener has a per-key
        // value to read from the clicked view.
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

        btnPunto.setTag(btnPunto.getText());

        rvBancaItems = (RecyclerView) v.findViewById(R.id.rvDetalleApuesta);

        // One handler instance takes every click below, so it must tell the keys apart from the
        // view it receives.
        objChanceHandler = new BancaHandler(this);

        //Numeros de dialogo
        btnNumero1.setOnClickListener(objChanceHandler);

        btnNumero2.setOnClickListener(objChanceHandler);

        btnNumero3.setOnClickListener(objChanceHandler);

        btnNumero4.setOnClickListener(objChanceHandler);

        btnNumero5.setOnClickListener(objChanceHandler);

        btnNumero6.setOnClickListener(objChanceHandler);

        btnNumero7.setOnClickListener(objChanceHandler);

        btnNumero8.setOnClickListener(objChanceHandler);

        btnNumero9.setOnClickListener(objChanceHandler);

        btnNumero0.setOnClickListener(objChanceHandler);

        btnPunto.setOnClickListener(objChanceHandler);

        btnPale.setOnClickListener(objChanceHandler);

        btnTripleta.setOnClickListener(objChanceHandler);

        btnBorrar.setOnClickListener(objChanceHandler);

        btnImpresion.setOnClickListener(objChanceHandler);

        btnSPale.setOnClickListener(objChanceHandler);

        btnEnter.setOnClickListener(objChanceHandler);

        btnLimpiar.setOnClickListener(objChanceHandler);

        tvLoteriaApuestasTotales.setOnClickListener(objChanceHandler);
        // OR-ing the underline flag into the current paint flags keeps any flags already set, such
        // as antialiasing, and only adds the underline.
        tvLoteriaApuestasTotales.setPaintFlags(tvLoteriaApuestasTotales.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tvValorApuestasTotales.setOnClickListener(objChanceHandler);
        tvValorApuestasTotales.setPaintFlags(tvValorApuestasTotales.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if (Constants.DISPLAY_MONITOR) {
            btnLoterias.setOnClickListener(objChanceHandler);

            btnReimprimir.setOnClickListener(objChanceHandler);

            btnUltimo.setOnClickListener(objChanceHandler);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // In monitor mode no menu is inflated at all, and btnTotal stays unset.
        if (!Constants.DISPLAY_MONITOR) {
            inflater.inflate(R.menu.banca, menu);
            super.onCreateOptionsMenu(menu, inflater);
            // The total comes from the handler as text. When it is null, btnTotal still points at
            // item 0 but keeps its title from the menu resource. For example, a total of "150"
            // gives the title "Total RD$150".
            String temp = objChanceHandler.getTotalFromFragmen();
            if (temp != null) {
                btnTotal = menu.getItem(0);
                // Positions 4 and 5 of the inflated menu are hidden in both branches, so the menu
                // resource must contain at least six items.
                menu.getItem(4).setVisible(false);
                menu.getItem(5).setVisible(false);
                btnTotal.setTitle("Total RD$" + temp);

            } else {
                btnTotal = menu.getItem(0);
                menu.getItem(4).setVisible(false);
                menu.getItem(5).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // The handler sees every selection first; the value returned is always the one from super,
        // not anything from the handler.
        objChanceHandler.onOptionsItemSelected(menuitem);
        return super.onOptionsItemSelected(menuitem);
    }


    /**
     * Returns the last fragment whose view was created. While no view exists, each call builds a new
     * fragment that is not stored, so two calls return different objects.
     */
    public static BancaFragment getInstance() {
        if (instance != null) {
            return instance;
        } else {
            return new BancaFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // The identity check stops an older fragment that is being torn down from clearing a newer
        // fragment that has already registered itself.
        if (instance == this) instance = null;
        super.onDestroyView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {
            // Both codes are logged before the result is checked, so cancelled scans show up in
            // the log too.
            Log.e("TAGVENTAS", "REQUEST " + requestCode + " resultCode " + resultCode);
            if (resultCode == Activity.RESULT_OK) {
                // The scanned text is read from the "SCAN_RESULT" extra and handed to the handler
                // to check the ticket.
                String serialNumber = data.getStringExtra("SCAN_RESULT");
                objChanceHandler.verrifyTicket(serialNumber);
            }
        }
    }
}
