package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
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
import co.bralevo.caribbean.handlers.JuegaMasHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Juegamas;

import java.util.List;

/**
 * Fragment utilizado por las apuestas jUEGAMAS y pegamas
 */
public class JuegamasPegamasFragment extends Fragment {

    //Instancia del Fragment actual
    private static JuegamasPegamasFragment instance;
    private JuegamasPegamasFragment objFragment;

    //Instancia del Handler
    public JuegaMasHandler objJuegaHandler;

    //Btn Para borrar una Fila
    private ImageButton btnBorrarJuegaMasPegaMas;
    //Boton reimpresion
    private ImageButton btnReimprimirJuegaMasPegaMas;
    //Boton Impresion
    private ImageButton btnImpresionJuegaMasPegaMas;
    //Boton Enter
    private ImageButton btnEnterJuegaMasPegaMas;
    //Boton aleatorio
    private ImageButton btnAleatorio;
    // btn apuestas finalicadas
    private ImageButton btnValidar;

    //Boton cargarLoteria
    private ImageButton btnLoadBet;

    private String Resultado;
    //Monto de la apuesta
    public TextView txtMontoPegaMas;
    public TextView tvTotalVenta;
    public Button tvValorApuestasTotales;

    public RecyclerView rvJuegaMasPegaMasItems;
    public GridLayoutManager gridLayoutManager;

    public List<Juegamas> lstJuegaMasItem;

    //Btn de numeros
    public Button btnPunto, btnNumero0, btnNumero1, btnNumero2, btnNumero3, btnNumero4, btnNumero5,
            btnNumero6, btnNumero7, btnNumero8, btnNumero9;

    private String mostrar;

    public ScrollView scrollView;

    public LinearLayout llEmpty;

    public FloatingActionButton fabAddItem;

    public CardView cvInfoPremio;

    //Manejador de Fragment
    public FragmentManager fragment;

    //Contexto principal
    public Context context;

    //Constructor vacio
    public JuegamasPegamasFragment() {
    }

    /**
     * Metodo heredado de la clase Fragment
     *
     * @param inflater           Para instanciar la Vista Xml
     * @param container          Layout que contendra al fragment
     * @param savedInstanceState En caso de Restaurar la Vista
     * @return Objeto de tipo View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vista = null;
        try {
            vista = inflater.inflate(R.layout.fragment_juegamas, container, false);
            this.context = getActivity();
            this.fragment = getActivity().getFragmentManager();
            // Stored before init so getInstance returns this fragment from now on. It is cleared
            // again in onDestroyView while it still points at this fragment.
            instance = this;

            //Inicializamos componentes graficos
            init(vista);

            // Turned on only after init has created objJuegaHandler, which onCreateOptionsMenu
            // reads.
            setHasOptionsMenu(true);

            // esto refresca el menu de opciones
            getActivity().invalidateOptionsMenu();

        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        return vista;
    }

    /**
     * Metodo para Inicializar los componentes graficos de la pantalla
     * de JuegaMas y PegaMas
     *
     * @param vista de la pantalla
     */
    private void init(View vista) {
        //oculto el teclado
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing has focus, a new View stands in so that getWindowToken is never called on
        // null.
        View v = getActivity().getCurrentFocus();
        if (v == null) {
            v = new View(getActivity());
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        //condicion para monitor
        if (Constants.DISPLAY_MONITOR) {
            btnReimprimirJuegaMasPegaMas = (ImageButton) vista.findViewById(R.id.btnReimprimir);
            // tvTotalVenta is looked up only in monitor mode and stays null otherwise; it is used
            // only inside the monitor branch below.
            tvTotalVenta = (TextView) vista.findViewById(R.id.tvTotalVenta);
        }
        //se muestran los montos para la loteria seleccionadas
        cvInfoPremio = (CardView) vista.findViewById(R.id.cvInfoPremio);
        //Bindeos de los botones
        btnBorrarJuegaMasPegaMas = (ImageButton) vista.findViewById(R.id.btnBorrar);
        // In monitor mode this repeats the lookup above and returns the same view.
        btnReimprimirJuegaMasPegaMas = (ImageButton) vista.findViewById(R.id.btnReimprimir);
        btnImpresionJuegaMasPegaMas = (ImageButton) vista.findViewById(R.id.btnImpresion);
        btnEnterJuegaMasPegaMas = (ImageButton) vista.findViewById(R.id.btnEnter);
        //para validar la apuesta finalizada
        btnValidar = (ImageButton) vista.findViewById(R.id.btnValidar);
        btnAleatorio = (ImageButton) vista.findViewById(R.id.btnAleatorio);
        btnLoadBet = (ImageButton) vista.findViewById(R.id.btnLoadBet);
        txtMontoPegaMas = (TextView) vista.findViewById(R.id.tvMonto);

        //Bindeo de numeros
        btnNumero0 = (Button) vista.findViewById(R.id.btnNumero0);
        btnNumero1 = (Button) vista.findViewById(R.id.btnNumero1);
        btnNumero2 = (Button) vista.findViewById(R.id.btnNumero2);
        btnNumero3 = (Button) vista.findViewById(R.id.btnNumero3);
        btnNumero4 = (Button) vista.findViewById(R.id.btnNumero4);
        btnNumero5 = (Button) vista.findViewById(R.id.btnNumero5);
        btnNumero6 = (Button) vista.findViewById(R.id.btnNumero6);
        btnNumero7 = (Button) vista.findViewById(R.id.btnNumero7);
        btnNumero8 = (Button) vista.findViewById(R.id.btnNumero8);
        btnNumero9 = (Button) vista.findViewById(R.id.btnNumero9);
        btnPunto = (Button) vista.findViewById(R.id.btnPunto);

        // Each tag copies the button's label once, so a click can be told apart by its text. A
        // label changed later leaves the tag as it was.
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

        //Bindeo del RecyclerView
        rvJuegaMasPegaMasItems = (RecyclerView) vista.findViewById(R.id.rvDetalleApuestaJuegamas);
        //Se instancia el Handler de la apuestas de JuegaMas y PegaMas
        objJuegaHandler = new JuegaMasHandler(this);

        //SetOnClick Botones de Juegamas
        btnNumero1.setOnClickListener(objJuegaHandler);
        btnNumero2.setOnClickListener(objJuegaHandler);
        btnNumero3.setOnClickListener(objJuegaHandler);
        btnNumero4.setOnClickListener(objJuegaHandler);
        btnNumero5.setOnClickListener(objJuegaHandler);
        btnNumero6.setOnClickListener(objJuegaHandler);
        btnNumero7.setOnClickListener(objJuegaHandler);
        btnNumero8.setOnClickListener(objJuegaHandler);
        btnNumero9.setOnClickListener(objJuegaHandler);
        btnNumero0.setOnClickListener(objJuegaHandler);
        btnPunto.setOnClickListener(objJuegaHandler);
        btnLoadBet.setOnClickListener(objJuegaHandler);
        btnBorrarJuegaMasPegaMas.setOnClickListener(objJuegaHandler);
        btnImpresionJuegaMasPegaMas.setOnClickListener(objJuegaHandler);
        btnReimprimirJuegaMasPegaMas.setOnClickListener(objJuegaHandler);
        btnEnterJuegaMasPegaMas.setOnClickListener(objJuegaHandler);
        btnAleatorio.setOnClickListener(objJuegaHandler);
        btnValidar.setOnClickListener(objJuegaHandler);

        if (Constants.DISPLAY_MONITOR) {
            //SetOnClick Botones y totalvemta  de Juegamas
            btnReimprimirJuegaMasPegaMas.setOnClickListener(objJuegaHandler);
            // tvTotalVenta gets a listener only here, matching the only branch that assigns it.
            tvTotalVenta.setOnClickListener(objJuegaHandler);
        }
    }

    /**
     * Listener de MenuItems
     *
     * @param menu     Contiene la referencia del menu del titulo del la pantala
     * @param inflater Sirve para instancia el menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //SOLO SEA VISIBLE LA PRIMERA OPCIÒN
        if (!Constants.DISPLAY_MONITOR) {
            //Se crea la opcion de menu
            inflater.inflate(R.menu.banca, menu);
            super.onCreateOptionsMenu(menu, inflater);
            // An empty total keeps every menu item. Any other value needs R.menu.banca to hold at
            // least six items, because items 1 to 5 are hidden and item 0 shows the sum, e.g.
            // "150" gives "Total RD$150".
            String Total = objJuegaHandler.getTotalFromFragmen();
            if (!"".equals(Total)) {
                btnTotal = menu.getItem(0);
                //se desactivan los otros menus
                menu.getItem(1).setVisible(false);
                menu.getItem(2).setVisible(false);
                menu.getItem(3).setVisible(false);
                menu.getItem(4).setVisible(false);
                menu.getItem(5).setVisible(false);
                btnTotal.setTitle("Total RD$" + Total);
            } else {

                //Se instancia el item de total
                btnTotal = menu.getItem(0);
            }
        }
    }

    /**
     * Assigned only outside monitor mode, when the menu is inflated; in monitor mode it stays
     * null.
     */
    public MenuItem btnTotal;

    /**
     * Obtenemos la instancia del Fragmento actual
     */

    public static JuegamasPegamasFragment getInstance() {
        // Before any view exists this returns a new fragment that is not stored, so two such calls
        // give two different objects. It is stored only once its onCreateView runs.
        if (instance == null) {
            return new JuegamasPegamasFragment();
        } else {

            return instance;
        }
    }

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 5 is handled here; other results go no further than the super call.
        if (requestCode == 5) {
            Log.e("fenox", "REQUEST " + requestCode + " resultCode " + resultCode);
            // Handle scan intent
            if (resultCode == -1) {
                // Handle successful scan
                String contents = intent.getStringExtra("SCAN_RESULT");
                // Reached only when resultCode is -1, which is Activity.RESULT_OK; the scanned
                // text comes from the SCAN_RESULT extra.
                objJuegaHandler.verrifyTicket(contents);
            }
        }
    }
}
