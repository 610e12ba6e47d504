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
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.handlers.DetailSaleRefillHandler;
import co.bralevo.caribbean.help.Utilities;

/**
 * Fragmento encargado de mostrar el detalle de cierres de las recargas
 */
public class DetailSaleRefillFragment extends Fragment {

    //Instancia detalle de la compra
    public CardView cvInfo;

    /**
     * Every public view field is assigned only in init, so each one stays null until onCreateView
     * has run.
     */
    public CardView cvRecharge;

    //ImageButton colocar la fecha a consultar
    public ImageView ivDateDetail;

    //ImageButton realizar la consulta por la fecha indicada
    public ImageButton ivSearchDetail;

    public Button btnUltimaRecarga, btnTotalVentaRecarga;

    //Muestra la fecha a consulta
    public TextView tvDateSearch;

    public RecyclerView rvDetailSales;

    //Muestra el total de venta
    public TextView tvTotalVenta;

    public TextView tvSearchRecharge;

    public TextView tvHourTitle, tvHour, tvNumberTitle, tvNumber,
            tvValueTitle, tvValue;

    public EditText etDateDetail;

    //Contexto principal
    public Context context;

    //Manejador de Fragments
    public FragmentManager fragment;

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
            vista = inflater.inflate(R.layout.fragment_detail_sale_refill, container, false);
            ((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_detalle_venta));
            context = getActivity();
            // This is the activity's android.app FragmentManager, not the support FragmentManager
            // that this fragment belongs to.
            fragment = getActivity().getFragmentManager();

            //Se inicializan los componentes graficos
            init(vista);

        } catch (Exception e) {
            Utilities.showAlertDialog(context, e.getMessage());
        }
        // Null when inflation throws; when a later step throws, the view comes back with only part
        // of init applied.
        return vista;
    }


    /**
     * Metodo para inicializar los componente graficos de la pantalla
     *
     * @param vista de la pantalla
     */
    private void init(View vista) {
        ivDateDetail = (ImageView) vista.findViewById(R.id.ivDateDetail);
        etDateDetail = (EditText) vista.findViewById(R.id.etDateDetail);
        ivSearchDetail = (ImageButton) vista.findViewById(R.id.ivSearchDetail);

        btnUltimaRecarga = (Button) vista.findViewById(R.id.btnUltimaRecarga);
        // The layout id ends in Recargas, unlike the field name.
        btnTotalVentaRecarga = (Button) vista.findViewById(R.id.btnTotalVentaRecargas);

        cvInfo = (CardView) vista.findViewById(R.id.cvInfo);
        cvRecharge = (CardView) vista.findViewById(R.id.cvRecharge);

        tvDateSearch = (TextView) vista.findViewById(R.id.tvDateSearch);
        // The layout id is rvDetailsSales, with an extra s.
        rvDetailSales = (RecyclerView) vista.findViewById(R.id.rvDetailsSales);

        tvTotalVenta = (TextView) vista.findViewById(R.id.tvTotalVenta);
        tvSearchRecharge = (TextView) vista.findViewById(R.id.tvSearchRecharge);

        tvHourTitle = (TextView) vista.findViewById(R.id.tvHourTitle);
        tvHour = (TextView) vista.findViewById(R.id.tvHour);
        tvNumberTitle = (TextView) vista.findViewById(R.id.tvNumberTitle);
        tvNumber = (TextView) vista.findViewById(R.id.tvNumber);
        tvValueTitle = (TextView) vista.findViewById(R.id.tvValueTitle);
        tvValue = (TextView) vista.findViewById(R.id.tvValue);

        // One handler serves all four buttons. It is built after every lookup, so the fragment it
        // receives already has its views assigned.
        DetailSaleRefillHandler objHandler = new DetailSaleRefillHandler(this);

        //Asigno el Listener para la busqueda del Calendario
        ivDateDetail.setOnClickListener(objHandler);

        //Asigno el Listener para la consulta por la fecha indicada
        ivSearchDetail.setOnClickListener(objHandler);

        //Asigno el Listener para la consulta de la ultima recarga
        btnUltimaRecarga.setOnClickListener(objHandler);

        //Asigno el Listener para la consulta del total de las recargas por fecha
        btnTotalVentaRecarga.setOnClickListener(objHandler);
    }
}
