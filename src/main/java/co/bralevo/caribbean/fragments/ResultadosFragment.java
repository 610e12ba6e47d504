package co.bralevo.caribbean.fragments;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.ResultadosHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;

/**
 * Presentacion de los resultados de los sorteos
 */
public class ResultadosFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //Instancia de datos consultados
    public CardView cvInfo;

    //Instancia de error
    public LinearLayout cvInfoError;
    //Instancia de error en loterias
    public LinearLayout cvInfoErrorLote;

    //Instancia loterias
    public CardView cvInfoLoteria;

    //img de la fecha seleccionada
    public ImageView ivFecha;

    //Muestra la fecha actual
    public TextView tvFecha;

    //Muestra los errores en las loterias normales en caso de haber
    public TextView tvErrorLoterias;

    //muestra los errores de recome en caso de haber
    public TextView tvRecomenLoterias;

    //Muestra los errores en las loterias Rippiao en caso de haber
    public TextView tvErrorExpress;

    //muestra los errores de recome en caso de haber Rippiao
    public TextView tvRecomenExpress;

    //Campo de la fecha de los resultados
    public EditText tvDateResultados;

    //Muestra la hora del sorteo
    public TextView tvHoraSorteo;

    //Boton para consultar los resultados
    public Button btnConsultar;

    //Boton para consultar el Chance Express por la hora
    public Button btnConsultaChance;

    public TextView tvDateSearch;

    //Boton para consultar el Chance Express por la hora
    public ImageButton btnConsultaChanceD2;

    //contendiendo los resultados de los chances
    public RecyclerView rvResultsLotteries;

    //contendiendo los resultados de las loterias Rippiao
    public RecyclerView rvResultsLotteriesRippiao;

    //Manejador de Fragments
    public FragmentManager fragment;

    //Contexto principal
    public Context context;

    //Parametros del formulario
    private String mParam1;
    private String mParam2;

    /**
     * Usado para pasar argumentos al Fragment
     *
     * @param param1 Parametro 1
     * @param param2 Parametro 2
     * @return Nuevo Fragment
     */
    public static ResultadosFragment newInstance(String param1, String param2) {
        // Arguments kept in a Bundle survive when the system recreates the fragment.
        ResultadosFragment fragment = new ResultadosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
            vista = inflater.inflate(R.layout.fragment_resultados, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_resultados));
            this.context = getActivity();

            //Justo despues de instanciar, se asigna el manejador de Fragmentos
            this.fragment = getActivity().getFragmentManager();

            //Se inicializan los componentes graficos
            init(vista);

        } catch (Exception e) {
            Utilities.showAlertDialog(this.context, e.getMessage());
        }
        return vista;
    }

    /**
     * Metodo para inicializar los componente graficos de la pantalla
     *
     * @param vista de la pantalla
     */
    private void init(View vista) {
        // Failures here are shown through context, which onCreateView sets before calling init.
        // The inflated view is still returned.
        try {
            // The layout id is spelled ivDateResultos.
            ivFecha = (ImageView) vista.findViewById(R.id.ivDateResultos);
            tvFecha = (TextView) vista.findViewById(R.id.tvDateResultados);

            tvErrorLoterias = (TextView) vista.findViewById(R.id.tvErrorLoterias);
            tvRecomenLoterias = (TextView) vista.findViewById(R.id.tvRecomenLoterias);
            tvErrorExpress = (TextView) vista.findViewById(R.id.tvErrorExpress);
            tvRecomenExpress = (TextView) vista.findViewById(R.id.tvRecomenExpress);

            // This uses the same id as tvFecha, so both fields refer to one view and text set
            // through either shows in both.
            tvDateResultados = (EditText) vista.findViewById(R.id.tvDateResultados);
            tvHoraSorteo = (TextView) vista.findViewById(R.id.tvHoraSorteo);
            tvDateSearch = (TextView) vista.findViewById(R.id.tvDateSearch);


            //condicion para monitor
            if (Constants.DISPLAY_MONITOR) {

                btnConsultaChanceD2 = (ImageButton) vista.findViewById(R.id.btnConsultaChanceExpressD2);
                cvInfoErrorLote = (LinearLayout) vista.findViewById(R.id.cvInfoErrorLote);

            } else {
                btnConsultaChance = (Button) vista.findViewById(R.id.btnConsultaChanceExpress);
            }
            btnConsultar = (Button) vista.findViewById(R.id.btnConsultarResultados);

            rvResultsLotteries = (RecyclerView) vista.findViewById(R.id.rvResultsLotteries);
            rvResultsLotteriesRippiao = (RecyclerView) vista.findViewById(R.id.rvResultsLotteriesRippiao);

            cvInfo = (CardView) vista.findViewById(R.id.cvInfo);
            cvInfoError = (LinearLayout) vista.findViewById(R.id.cvInfoError);
            cvInfoLoteria = (CardView) vista.findViewById(R.id.cvInfoLoteria);

            // Built after every lookup, so the fragment it receives already holds its views.
            ResultadosHandler objHandler = new ResultadosHandler(this);

            //Asigno el Listener para la busqueda del Calendario
            ivFecha.setOnClickListener(objHandler);

            //Asigno el Listener para la busqueda de resultados
            btnConsultar.setOnClickListener(objHandler);

            //Asigno el Listener para la busqueda de resultados de la hora
            if (Constants.DISPLAY_MONITOR) {
                // This branch must match the lookup branch above, because the other button field
                // is null.
                btnConsultaChanceD2.setOnClickListener(objHandler);
            } else {
                btnConsultaChance.setOnClickListener(objHandler);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(this.context, e.getMessage());
        }

    }
}
