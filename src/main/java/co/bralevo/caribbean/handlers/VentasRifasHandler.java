/*
 * Runs a raffle ticket sales screen: it lists the seller's raffle products from stored user JSON,
 * lets the seller pick one with a number mode and quantity, and asks the server to reserve
 * tickets. Reserved tickets go to one of two carts chosen by Constants.DISPLAY_MONITOR: an inline
 * list with per-row release, or a modal popup that recorrerArregloPadre condenses into jsonArray3.
 * Confirming sends the ticket ids and total, turns the reply into ticket text, prints it and keeps
 * it for one reprint. Past sales can also be listed and voided. Each server call is an AsyncTask
 * that returns the reply or the caught exception, and onPostExecute checks it through
 * MessageError.
 */
package co.bralevo.caribbean.handlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.AnulacionesRifasAdapter;
import co.bralevo.caribbean.adapters.DetallesRifasAdapter;
import co.bralevo.caribbean.adapters.DetallesRifasAdapterD2;
import co.bralevo.caribbean.adapters.RifasAdapter;
import co.bralevo.caribbean.adapters.RifasItemSorteos;
import co.bralevo.caribbean.fragments.VentaRifasFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.AnularRifas;
import co.bralevo.caribbean.objects.DetalleRifas;
import co.bralevo.caribbean.objects.ProductosRifas;
import co.bralevo.caribbean.objects.RifasBoletasVal;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static co.bralevo.caribbean.help.Constants.SEPARADOR_CAMPO;
import static co.bralevo.caribbean.help.Constants.SEPARADOR_FIRMA;
import static co.bralevo.caribbean.help.Constants.SEPARADOR_LINEA;
import static co.bralevo.caribbean.help.Constants.SEPARADOR_REGISTRO;

/**
 * One instance is the click listener for the fragment's buttons and for the product, cart-row and
 * void-list adapters; the three onItemClick overloads are told apart by their ViewHolder type. The
 * fields below are shared by these callbacks and by the AsyncTask results.
 */
public class VentasRifasHandler implements RifasAdapter.OnItemClickListener, View.OnClickListener, AnulacionesRifasAdapter.OnItemClickListener, DetallesRifasAdapterD2.OnItemClickListener {

    private final FragmentActivity activity;
    private final VentaRifasFragment objFragment;
    private RifasAdapter objRifasAdapter;
    private ArrayList<ProductosRifas> lstInfoProductosCompletos;
    /**
     * Index of the selected product in lstInfoProductosCompletos, or -1 when none is selected; it
     * goes back to -1 after each add and each sale.
     */
    private int positionOperatorRefresh = -1;
    /**
     * Number-entry mode sent to the server: 0 for checkAleatorioR, 1 for checkIzquierdaR, 2 for
     * checkDerechaR and 3 for a specific number, which is also the default restored after every
     * add or product change.
     */
    private int positionRadioButton = 3;
    /**
     * Digit count of the selected product's main number (nuCantCifrasNumero), passed to
     * getMaxLength.
     */
    private int nuMaxLengthRifa;
    /**
     * Series digit count of the selected product; zero keeps the quantity field disabled in
     * specific-number mode.
     */
    private int nuMaxLengthSerie = 0;
    /**
     * Session data whose CODIGO_USUARIO and ID_SESSION head every request; printSale writes
     * CONSECUTIVO_ACTUAL back into it after a sale.
     */
    private JSONObject jsDataUser;

    /**
     * Row of the last clicked product; maquetacionTicketVentaBoletas reads its selection marker,
     * so a product must have been clicked before a sale is printed.
     */
    public RifasAdapter.ViewHolder itemPress;
    public CheckedTextView checkedText;
    private int positionOperator;
    /**
     * Running sum used only inside recorrerArregloPadre, zeroed at the end of each pass so passes
     * do not add up.
     */
    double valueTotal;
    RifasItemSorteos rifasItemSorteos;
    DetallesRifasAdapter rifasItemBoletas;
    private ArrayList<AnularRifas> lstAnularRifas;
    AnulacionesRifasAdapter rifasItemAnular;
    private RecyclerView rvProductsRifas;
    /**
     * Monitor-mode cart mapping raffle name to its reserved tickets; insertarDatosYTotalizarlos
     * flattens it into lstDetallesRifas, so the map sets the row order.
     */
    public Map<String, List<DetalleRifas>> mapDetalleRifas = new LinkedHashMap<>();
    /**
     * Flat monitor-mode cart whose positions match the rows of DetallesRifasAdapterD2, which lets
     * a row click find the ticket to release.
     */
    public List<DetalleRifas> lstDetallesRifas = new ArrayList<>();
    /**
     * User JSON read from the JSON_USER preference in init, holding NOMBRE_BANCA and the
     * PRODUCTOS_RIFAS list.
     */
    public JSONObject objDataUser;
    /**
     * Position of the row being deleted, kept until RemoverReservaBoletasAsync finishes so its
     * onPostExecute removes that same entry.
     */
    public int nuPositionItemClickBorrar = 0;
    /**
     * Text of the last printed sale; empty means nothing to reprint, and it is emptied after one
     * reprint.
     */
    public String sbReImpresion = "";
    /**
     * Product index for the draws popup, written in ConsultarSorteosAsyncTask's background step
     * and read by showPopupDetalles once the task returns.
     */
    private int positionDetallesSorteos;
    ArrayList<Map> arrBoletas = new ArrayList<Map>();
    List<RifasBoletasVal> dataList = new ArrayList<RifasBoletasVal>();
    Map<String, List<Map<String, String>>> mapBoletas = new HashMap<>();
    /**
     * PDA-mode cart: each JSONObject has one key, the raffle name, mapped to a one-element array
     * holding estado and valores, where valores lists ticket objects with nuIdBoleta, nuValorRifa
     * and blEstado.
     */
    List<JSONObject> lsJSobject = new ArrayList<JSONObject>();
    JSONArray jsonArray = new JSONArray();
    /**
     * Ticket ids still marked blEstado true, grouped as one object per raffle name; rebuilt by
     * recorrerArregloPadre and sent by validarApuestaPda, and the confirm button refuses to go on
     * while it is empty.
     */
    JSONArray jsonArray3 = new JSONArray();
    /**
     * Total from the last recorrerArregloPadre pass, returned by getTotalRifas and compared with
     * btnTotal's title before confirming.
     */
    double valueTotalAnterior = 0;

    /**
     * The popup dialog currently held; close and confirm buttons dismiss whatever this field
     * points to when they run, so opening another popup replaces it.
     */
    AlertDialog alertPopUp;


    /**
     * Takes the activity from the fragment and loads products straight away, so the fragment must
     * be attached and its views (siDataRifas, rvProductsRifas and the input fields) already bound.
     */
    public VentasRifasHandler(VentaRifasFragment objFragment) {
        this.objFragment = objFragment;
        this.activity = objFragment.getActivity();
        init();

    }

    /**
     * A failure shows an alert instead of throwing and leaves jsDataUser null; later requests then
     * fail inside their own try and are reported through MessageError.
     */
    private void loadPreferences() {
        try {
            String dataUserPreferences = Utilities.getDataUserPreferences( objFragment.context );
            jsDataUser = new JSONObject( dataUserPreferences );
        } catch ( Exception ex ) {
            Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
        }
    }

    /**
     * Both lists are created before the try so they exist even when reading preferences fails; any
     * exception, including an empty PRODUCTOS_RIFAS array, ends in a single alert.
     */
    private void init() {
        lstInfoProductosCompletos = new ArrayList<>();
        lstAnularRifas = new ArrayList<>();
        try {
            loadPreferences();

            // Sets a static printer size shared by the whole app, not just this screen.
            Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String jsonUser = preferences.getString("JSON_USER", "");
            String macPrinter = preferences.getString("MAC_PRINTER", "");
            Log.e("RIFAS", "::::" + macPrinter);
            System.out.println("preferences >>>> " +jsonUser);
            // JSON_USER defaults to an empty string, which the JSONObject constructor rejects,
            // sending control to the catch below.
            objDataUser = new JSONObject(jsonUser);
            String nameBanca = objDataUser.getString("NOMBRE_BANCA");
            String[] separador = nameBanca.split("-");
            JSONArray arregloPreferences = objDataUser.getJSONArray("PRODUCTOS_RIFAS");

            // The first product decides the layout: an nuIdRifa of -999999 marks the list as
            // holding no sellable products, and its sbNombreRifa then picks which of the two empty
            // views shows.
            if(arregloPreferences.getJSONObject(0).getInt("nuIdRifa") != -999999){
                objFragment.siDataRifas.setVisibility(View.VISIBLE);
                objFragment.noDataRifas.setVisibility(View.GONE);
                objFragment.noDataRifas2.setVisibility(View.GONE);

                // A missing field in any product throws into the catch, keeping the products
                // already added but setting no adapter.
                for (int i = 0; i < arregloPreferences.length(); i++) {
                    JSONObject datos = arregloPreferences.getJSONObject(i);
                    ProductosRifas objProductosRifas = new ProductosRifas();
                    String sbNombreRifa = datos.getString("sbNombreRifa");
                    int nuIdRifa = datos.getInt("nuIdRifa");
                    double nuValorRifa = datos.getDouble("nuValorRifa");
                    String sbDescripcion = datos.getString("sbDescripcion");
                    int nuCantCifrasNumero = datos.getInt("nuCantCifrasNumero");
                    int nuCantCifrasSerie = datos.getInt("nuCantCifrasSerie");
                    objProductosRifas.setSbNombreRifa( sbNombreRifa );
                    objProductosRifas.setNuIdRifa( nuIdRifa );
                    objProductosRifas.setNuValorRifa( nuValorRifa );
                    objProductosRifas.setSbDescripcion( sbDescripcion );
                    objProductosRifas.setNuCantCifrasNumero( nuCantCifrasNumero  );
                    objProductosRifas.setNuCantCifrasSerie(  nuCantCifrasSerie );
                    lstInfoProductosCompletos.add(objProductosRifas);
                }
                // The handler is handed to the adapter and also registered as its item listener.
                objRifasAdapter = new RifasAdapter(objFragment.getContext(), lstInfoProductosCompletos, this);
                objRifasAdapter.setOnItemClickListener(this);
                objFragment.rvProductsRifas.setAdapter(objRifasAdapter);
                objFragment.rvProductsRifas.setLayoutManager(new LinearLayoutManager( objFragment.getContext(), LinearLayout.HORIZONTAL, false));
            }else{
                // Only the exact text NOHAY selects noDataRifas; any other name on the placeholder
                // shows noDataRifas2.
                if(arregloPreferences.getJSONObject(0).getString("sbNombreRifa").equals("NOHAY")){
                    objFragment.siDataRifas.setVisibility(View.GONE);
                    objFragment.noDataRifas.setVisibility(View.VISIBLE);
                    objFragment.noDataRifas2.setVisibility(View.GONE);
                }else{
                    objFragment.siDataRifas.setVisibility(View.GONE);
                    objFragment.noDataRifas.setVisibility(View.GONE);
                    objFragment.noDataRifas2.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception ex) {
            Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
        }
    }

    @Override
    public void onClick(View v) {
        // Mode buttons store the mode and reapply the input limits for the selected product; the
        // remaining cases confirm, add, void or reprint.
        switch ( v.getId() ) {
            // Each mode case passes false so vaciarCamposCambio keeps the mode just chosen instead
            // of forcing specific-number mode.
            case R.id.checkIzquierdaR:
                positionRadioButton = 1;
                valInput( nuMaxLengthRifa, positionRadioButton, false );
                break;
            case R.id.checkDerechaR:
                positionRadioButton = 2;
                valInput( nuMaxLengthRifa, positionRadioButton, false );
                break;
            case R.id.checkAleatorioR:
                positionRadioButton = 0;
                valInput( nuMaxLengthRifa, positionRadioButton, false );
                break;
            case R.id.checkNumEspecificoR:
                positionRadioButton = 3;
                valInput( nuMaxLengthRifa, positionRadioButton, false );
                break;
            case R.id.btnConfirmarR:
                try{
                        // PDA confirmation needs jsonArray3, which is only filled when the cart
                        // popup's confirm button runs recorrerArregloPadre; a JSONException while
                        // building the request is rethrown unchecked.
                        if(jsonArray3.length() == 0){
                            Snackbar.make( v, objFragment.getContext().getString( R.string.msg_error_detalles_rifa ), Snackbar.LENGTH_LONG ).show();
                            return;
                        }else{
                            validarApuestaPda();
                        }
                }catch (JSONException e){
                    throw new RuntimeException(e);
                }
                break;
            case R.id.btnConfirmar:
                System.out.println("lstDetallesRifas.size()");
                System.out.println(lstDetallesRifas.size());

                // Monitor-mode confirmation checks the flat list rather than jsonArray3.
                if( lstDetallesRifas.size() > 0 ){
                    validarApuesta();
                }else{
                    Utilities.showAlertDialog( objFragment.context, objFragment.getString( R.string.msg_error_detalles_rifa ) );
                }
                break;
            case R.id.btnAgregarR:
                System.out.println( "positionRadioButton" );
                System.out.println( positionRadioButton );
                // Required input length for the current mode, e.g. a 4-digit raffle in left mode
                // needs exactly 2 digits.
                int nuMaxLength = getMaxLength( nuMaxLengthRifa, positionRadioButton );
                String sbNoBoleta = objFragment.etNoBoleta.getText().toString();
                // An empty field is sent as -1, which is what random mode sends since its field is
                // disabled.
                sbNoBoleta = sbNoBoleta.isEmpty() ? "-1" : sbNoBoleta;
                // On a two-digit raffle in specific mode a single digit is zero-padded, e.g. 7
                // becomes 07, and written back so the length check below counts 2.
                if( sbNoBoleta.length() == 1 && lstInfoProductosCompletos.get( positionOperator ).getNuCantCifrasNumero() == 2 && positionRadioButton == 3){
                    sbNoBoleta = "0".concat( sbNoBoleta );
                    objFragment.etNoBoleta.setText( sbNoBoleta.toString() );
                }
                System.out.println( "nuMaxLength" );
                System.out.println( nuMaxLength );
                System.out.println( objFragment.etNoBoleta.getText().length() );
                    // The check reads the text field, not sbNoBoleta, so random mode with an empty
                    // field passes through the mode-0 clause.
                    if( (nuMaxLength == objFragment.etNoBoleta.getText().length() || positionRadioButton == 0) || positionOperatorRefresh == -1 ){
                        if(positionRadioButton == 3 &&  objFragment.etNoBoleta.getText().toString().isEmpty()   ){
                            Snackbar.make( v, objFragment.getContext().getString( R.string.msg_error_rifas ), Snackbar.LENGTH_LONG ).show();
                        }else{
                            AgregarBoletas( lstInfoProductosCompletos.get( positionOperatorRefresh ).getNuIdRifa() ,positionRadioButton , sbNoBoleta, objFragment.etCantidad.getValue() );
                        }
                    }else{
                        // Builds the length hint, singular for one digit, e.g. Digite mínimo 2
                        // digitos.
                        Snackbar.make( v, "Digite mínimo ".concat( String.valueOf(nuMaxLength) ).concat( nuMaxLength == 1 ? " digito." : " digitos" ), Snackbar.LENGTH_LONG ).show();
                    }


                break;

            case R.id.btnAnularRifas:
                System.out.println("asdasfewqfqewfewq");
                new ConsultarRifasAnular().execute();
                break;

            case R.id.btnReImprimirRifas:
                // Prints the stored sale under a COPIA heading, then empties it so each sale gets
                // at most one reprint.
                if( !sbReImpresion.equals( "" ) ) {
                    try {
                        new ImprimirAsyncTask().execute( BluetoothUtilPrinter.center( BluetoothUtilPrinter.fontSuperLarge( "COPIA" ) ) + "\n\n" + sbReImpresion );
                        sbReImpresion = "";
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    }
                }else{
                    Snackbar.make( v, objFragment.getContext().getString( R.string.msj_no_re_impresiones_disponibles ), Snackbar.LENGTH_LONG ).show();
                }

                break;
        }
    }

    /**
     * Confirms the monitor-mode cart. The displayed total is parsed back by stripping the Total $
     * prefix written by totalizadoDetalleVenta and its commas, e.g. Total $ 10,000.00 becomes
     * 10000.00, and compared with the sum of the ticket values. The detail string opens each
     * raffle with SEPARADOR_LINEA and follows each ticket id with SEPARADOR_CAMPO; the confirm
     * button drops the trailing separator before sending.
     */
    private void validarApuesta(){
        System.out.println( "xdsqadfqwef" );
        System.out.println( objFragment.tvTotalVenta.getText().toString().replace( "Total $ ", "" ).replace( ",", "" ) );
        double pintarTotal = Double.parseDouble( objFragment.tvTotalVenta.getText().toString().replace( "Total $ ", "" ).replace( ",", "" ) );
        double total = 0;
        for (int i = 0; i < lstDetallesRifas.size(); i++){
           total += Double.parseDouble( lstDetallesRifas.get( i ).getValor() );
        }
        StringBuilder sbParams = new StringBuilder();

        for (String nombreRifas : mapDetalleRifas.keySet()) {
            sbParams.append( Constants.SEPARADOR_LINEA );
            List<DetalleRifas> itemDetalles = mapDetalleRifas.get( nombreRifas );
            for (DetalleRifas item : itemDetalles) {
                sbParams.append( item.getNuIdBoleta() );
                sbParams.append( Constants.SEPARADOR_CAMPO );
            }
        }

        String sbDetalleVenta = sbParams.toString();
        System.out.println();
        // A mismatch between the shown total and the summed values raises
        // msg_error_valor_no_coincide.
        if( total != pintarTotal ){
            Utilities.showAlertDialog( objFragment.context, objFragment.getString(R.string.msg_error_valor_no_coincide) );
        }
        android.support.v7.app.AlertDialog.Builder builder;
        // Monitor mode uses the larger dialog theme and a bigger message text.
        if(Constants.DISPLAY_MONITOR){
            builder = new android.support.v7.app.AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemeD2);
        }else{
            builder = new android.support.v7.app.AlertDialog.Builder( objFragment.context );
        }
        LayoutInflater inflater = objFragment.getLayoutInflater( null );
        View view = inflater.inflate( R.layout.popup_confirmacion_venta_boleto, null );

        if(Constants.DISPLAY_MONITOR){
            TextView tvMensaje = view.findViewById( R.id.tvMensaje );
            tvMensaje.setTextSize( 30 );
            tvMensaje.setText( "¿Está seguro que desea confirmar la venta?" );
        }

        builder.setView( view ).setNegativeButton( objFragment.getString( R.string.lbl_cancelar ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } ).setPositiveButton( objFragment.getString( R.string.confirmar ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int id ) {
                System.out.println( "qafdqwfqwfqw" );
                System.out.println( objFragment.tvTotalVenta.getText().toString().replace( "Total $ ", "" ).replace( ",", "" ) );
                // Sends the stripped displayed total, not the recomputed sum, together with the
                // detail string.
                new ConfirmarApuestaBoletosAsync().execute( objFragment.tvTotalVenta.getText().toString().replace( "Total $ ", "" ).replace( ",", "" ), sbDetalleVenta.substring( 0, sbDetalleVenta.length() - 1 ) );
            }
        } );
        android.support.v7.app.AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Sends the sale and, when the server accepts it, prints the tickets and clears the cart.
     */
    private class ConfirmarApuestaBoletosAsync extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress( activity, objFragment.getString(R.string.load_confirm) );
                }
            } );

        }

        @Override
        protected Object doInBackground( String... datos ) {

            String code = "109772";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // Request layout: code, SEPARADOR_REGISTRO, then user, session, total and detail,
                // each followed by SEPARADOR_CAMPO.
                sbParams.append( code ).append(Constants.SEPARADOR_REGISTRO)
                        .append( jsDataUser.getString("CODIGO_USUARIO") ).append( Constants.SEPARADOR_CAMPO )
                        .append( jsDataUser.getString( "ID_SESSION" ) ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[0] ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[1] ).append( Constants.SEPARADOR_CAMPO );
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                // The exception is returned, not thrown, so onPostExecute can report it on the UI
                // thread.
                return ex;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {
            try {
                Utilities.dismiss();
                // validateTypeError turns an exception or failed reply into text; only when that
                // text is empty is the reply parsed as a business answer.
                String errorFound = MessageError.validateTypeError( result );
                if(!Utilities.isEmpty( errorFound )){
                    Utilities.showAlertDialog( objFragment.context, errorFound );
                } else {
                    MessageError messageError = new MessageError( result.toString() );
                    if ( messageError.esExitosa() ) {
                        Utilities.showAlertDialog( objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso) );
                        // Printing runs before the reset, because maquetacionTicketVentaBoletas
                        // clears the monitor cart itself and vaciarCamposPosVenta then clears the
                        // PDA cart.
                        printSale( result.toString() );
                        vaciarCamposPosVenta();
                    } else {
                        Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
                    }
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }

    /**
     * Turns a successful sale reply into one DetalleRifas per record and hands them to the ticket
     * builder. Each record is read three times with different separators: by field for the header,
     * by SEPARADOR_LINEA for the draws and by SEPARADOR_FIRMA for the sold numbers. The field
     * parser variable is reused, so the reads after each loop continue from the last segment that
     * loop parsed.
     */
    private void printSale( String transaction ) {

        try {
            Map<String, DetalleRifas>  mapVentaEnviar = new LinkedHashMap<>();
            MessageError messageError = new MessageError(transaction);
            if (messageError.esExitosa()) {
                // The first two characters are dropped before splitting, since MessageError
                // already judged the reply from the whole string.
                String sbRecordsRifas = transaction.substring( 2 );
                Parser srtRecords = new Parser( sbRecordsRifas, SEPARADOR_REGISTRO );
                while (srtRecords.hasMoreTokens()) {
                    DetalleRifas detalle = new DetalleRifas();
                    String registro = srtRecords.nextString();
                    // Header fields in order: consecutive, encoded code, current date, current
                    // time.
                    Parser srtFieldRecord = new Parser(registro, Constants.SEPARADOR_CAMPO);
                    detalle.setSbConsecutivo(srtFieldRecord.nextString());
                    detalle.setSbEncriptado(srtFieldRecord.nextString());
                    detalle.setSbFechaActual(srtFieldRecord.nextString());
                    detalle.setSbHoraActual(srtFieldRecord.nextString());

                    Parser srtLineRecord = new Parser( registro, SEPARADOR_LINEA );
                    // The part before the first SEPARADOR_LINEA is the header already read, so it
                    // is skipped.
                    String imprime = srtLineRecord.nextString();
                    int number_prueba = 0;
                    String impresionSorteos = "";
                    while (srtLineRecord.hasMoreTokens()) {
                        String fields = srtLineRecord.nextString();
                        srtFieldRecord = new Parser( fields, Constants.SEPARADOR_CAMPO );
                        detalle.setSbFechaSorteo(srtFieldRecord.nextString());
                        detalle.setSbAbreviaturaLoteria(srtFieldRecord.nextString());
                        detalle.setSbAbreviaturaLoteriaSerie(srtFieldRecord.nextString());

                        String pattern = "yyy/MM/dd";
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

                        // The first draw is labelled Ppal and every later one Secun; number_prueba
                        // only marks that the first line was written. The text accumulates, so the
                        // detail ends up holding every draw line.
                        if(number_prueba == 0){
                                impresionSorteos += Utilities.padRight("Ppal:" + simpleDateFormat.format( Date.parse(detalle.getSbFechaSorteo()) ),17) +  Utilities.padCenter(detalle.getSbAbreviaturaLoteria(),8) + Utilities.padCenter(detalle.getSbAbreviaturaLoteriaSerie(),7);
                                impresionSorteos = impresionSorteos + "\n";
                                number_prueba = 2;
                        }else{
                            impresionSorteos += Utilities.padRight("Secun:" + simpleDateFormat.format( Date.parse(detalle.getSbFechaSorteo()) ),17) +  Utilities.padCenter(detalle.getSbAbreviaturaLoteria(),8) + Utilities.padCenter(detalle.getSbAbreviaturaLoteriaSerie(),7);
                            impresionSorteos = impresionSorteos + "\n";
                        }
                        detalle.setSbImpresionAuxiliar(impresionSorteos);

                    }
                    // Description and raffle name are read from the fields left in the last draw
                    // segment.
                    detalle.setSbDescripcionRifa(srtFieldRecord.nextString());
                    detalle.setSbNombreRifa(srtFieldRecord.nextString());
                    List<DetalleRifas> lstDetalles = new ArrayList<>();
                    // The same record again, split by SEPARADOR_FIRMA; the first piece is skipped
                    // and each later piece gives main number, secondary number, series and value.
                    Parser srtFirmaRecord = new Parser(registro, SEPARADOR_FIRMA);
                    srtFirmaRecord.nextString();
                    while (srtFirmaRecord.hasMoreTokens()) {
                        String fields = srtFirmaRecord.nextString();
                        srtFieldRecord = new Parser(fields, Constants.SEPARADOR_CAMPO);
                        DetalleRifas detalles = new DetalleRifas();
                        detalles.setNumeroPrincipal(srtFieldRecord.nextString());
                        detalles.setNumeroSecundario(srtFieldRecord.nextString());
                        detalles.setSerie(srtFieldRecord.nextString());
                        detalles.setValor(srtFieldRecord.nextString());
                        lstDetalles.add(detalles);
                    }
                    // The field after the last sold-number segment is stored as the current
                    // consecutive and saved to preferences at once.
                    jsDataUser.put( "CONSECUTIVO_ACTUAL", srtFieldRecord.nextString() );
                    Utilities.setDataUserPreferences( objFragment.context, jsDataUser );
                    detalle.setLstDetalles(lstDetalles);
                    // Keyed by raffle name in arrival order; a second record with the same name
                    // replaces the first.
                    mapVentaEnviar.put(detalle.getSbNombreRifa(), detalle);
                }
            } else {
                Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
            }
            // Called on both branches; when the reply is not successful the map is empty and so is
            // the ticket text.
            maquetacionTicketVentaBoletas(mapVentaEnviar);
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.showAlertDialog( objFragment.context, e.getMessage() );
        }


    }

    /**
     * Builds the printable text for each raffle in the map, prints it as one job, keeps it for
     * reprint and clears the monitor cart. Each block holds the header, ticket number and code,
     * date and 12-hour time, the draw table from getSbImpresionAuxiliar, the description, one row
     * per sold number and a total.
     */
    public void maquetacionTicketVentaBoletas( Map<String, DetalleRifas> mapBoletas ) throws JSONException {
        String sbTicketBoletas = "";
        for (Map.Entry<String, DetalleRifas> item : mapBoletas.entrySet()) {
            DetalleRifas rifeTemp = item.getValue();
            sbTicketBoletas += Utilities.impresionEncabezado( objFragment.context );
            sbTicketBoletas += "\n";
            sbTicketBoletas += BluetoothUtilPrinter.center( BluetoothUtilPrinter.fontNormal("Tic: " + rifeTemp.getSbConsecutivo() + " Cod: " + rifeTemp.getSbEncriptado() ) );
            sbTicketBoletas += "\n";
            // Dashes in the date become slashes; the time must be in the hh:mm:ss form
            // Time.valueOf accepts, or it throws into printSale's catch.
            sbTicketBoletas += BluetoothUtilPrinter.center( BluetoothUtilPrinter.fontNormal("Fecha:" + rifeTemp.getSbFechaActual().replace( "-", "/" ) + " " + "Hora:" + Utilities.formatTime12H( Time.valueOf( rifeTemp.getSbHoraActual() ) ) ) );
            sbTicketBoletas+= "\n\n";
            sbTicketBoletas+=BluetoothUtilPrinter.center( BluetoothUtilPrinter.fontNormal( rifeTemp.getSbNombreRifa() ) );
            sbTicketBoletas+= "\n\n";
            sbTicketBoletas += Utilities.padCenter("Sorteos",17) + Utilities.padRight("Lot num",8) + Utilities.padRight("Lot ser",7);
            sbTicketBoletas+= "\n";
            sbTicketBoletas += rifeTemp.getSbImpresionAuxiliar();
            sbTicketBoletas+= "\n\n";
            sbTicketBoletas+=BluetoothUtilPrinter.center( BluetoothUtilPrinter.fontNormal( rifeTemp.getSbDescripcionRifa() ) );
            sbTicketBoletas+= "\n\n";
            sbTicketBoletas += Utilities.padRight("No.Ppal", 7) + " " + Utilities.padRight("No.Secun", 8) + " " + Utilities.padRight("Serie", 5) + "   " + Utilities.padRight("Monto", 7);
            sbTicketBoletas+= "\n";
            double valorTotal = 0;
            for(int j = 0; j < rifeTemp.getLstDetalles().size(); j++){
                DetalleRifas detalle = rifeTemp.getLstDetalles().get(j);
                // The literal text null from the reply prints as a dash for a missing secondary
                // number or series.
                String secundarioTicket = detalle.getNumeroSecundario().equalsIgnoreCase("null") ? "-" : detalle.getNumeroSecundario();
                String serieTicket = detalle.getSerie().equalsIgnoreCase("null") ? "-" : detalle.getSerie();
                sbTicketBoletas += Utilities.padCenter( detalle.getNumeroPrincipal(), 7 ) + " " + Utilities.padCenter( secundarioTicket, 8 ) + " " + Utilities.padCenter( serieTicket, 5 ) + " " + Utilities.padCenter("$" + Utilities.formatDoubleDosDecimales( Double.parseDouble( String.valueOf( detalle.getValor() ) ) ), 9);
                sbTicketBoletas+= "\n";
                // A .0 is removed before summing, e.g. 5000.0 adds 5000.
                valorTotal += Double.parseDouble(detalle.getValor().replace( ".0", "" ));
            }
            sbTicketBoletas+= "\n\n";
            sbTicketBoletas+=BluetoothUtilPrinter.center( BluetoothUtilPrinter.fontNormal( "MONTO TOTAL $" + Utilities.formatDoubleDosDecimales(valorTotal) ) );
            sbTicketBoletas+= "\n\n";
            sbTicketBoletas+= Utilities.impresionPiePagina( objFragment.context );
            sbTicketBoletas+= "\n\n\n";
        }
        // The print runs in the background; sbReImpresion keeps the same text for a single later
        // copy.
        new ImprimirAsyncTask().execute( sbTicketBoletas );
        sbReImpresion = sbTicketBoletas;

        // New empty collections drop the sold tickets from the monitor cart; the PDA cart is
        // cleared by vaciarCamposPosVenta.
        mapDetalleRifas = new HashMap<>();
        lstDetallesRifas = new ArrayList<>();
        System.out.println("Esta es la visibilidad");
        System.out.println(itemPress.flOperadorSelected.getVisibility());
        positionOperatorRefresh = -1;
        // In monitor mode the selection marker is hidden and the empty cart is redrawn, which also
        // sets the total to zero and resets the inputs.
        if(Constants.DISPLAY_MONITOR){
            itemPress.flOperadorSelected.setVisibility(View.INVISIBLE);
            insertarDatosYTotalizarlos();
        }
    }

    @Override
    public void onItemClick(RifasAdapter.ViewHolder itemView, int position, int textVal) {
        itemPress = itemView;
        if( itemView.flOperadorSelected.getVisibility() == View.VISIBLE ){
            itemView.flOperadorSelected.setVisibility( View.INVISIBLE );
        }else{
            itemView.flOperadorSelected.setVisibility( View.VISIBLE );
            positionOperator = position;
            positionOperatorRefresh = position;
        }
        // With a product selected, every input is enabled, specific-number mode is restored and
        // the digit limits come from that product.
        if( positionOperatorRefresh >= 0 ){
            positionRadioButton = 3;
            objFragment.etNoBoleta.setEnabled( true );
            objFragment.etCantidad.setEnabled( true );
            objFragment.checkIzquierdaR.setEnabled( true );
            objFragment.checkDerechaR.setEnabled( true );
            objFragment.checkAleatorioR.setEnabled( true );
            objFragment.checkNumEspecificoR.setEnabled( true );
            objFragment.checkNumEspecificoR.setChecked( true );
            // nuMaxLengthSerie is set before valInput, which reads it to decide whether the
            // quantity field is enabled.
            nuMaxLengthRifa = lstInfoProductosCompletos.get( positionOperatorRefresh ).getNuCantCifrasNumero();
            nuMaxLengthSerie = lstInfoProductosCompletos.get( positionOperatorRefresh ).getNuCantCifrasSerie();
            valInput( nuMaxLengthRifa, positionRadioButton, true );
        }
    }

    /**
     * The adapter position travels as a String because the task takes String parameters.
     */
    public void onItemClickDetalle(int position) {
        new ConsultarSorteosAsyncTask().execute(String.valueOf( position ));
    }

    /**
     * Fetches the draws of one product and shows them in a popup.
     */
    private class ConsultarSorteosAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress( activity,  objFragment.getString(R.string.load_sorteos) );
                }
            } );

        }
        @Override
        protected Object doInBackground( String... datos ) {
            String code = "109770";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // Request: code, SEPARADOR_REGISTRO, user, session and the clicked product's
                // raffle id, with no trailing separator.
                sbParams.append( code ).append(Constants.SEPARADOR_REGISTRO)
                        .append( jsDataUser.getString("CODIGO_USUARIO") ).append( Constants.SEPARADOR_CAMPO )
                        .append( jsDataUser.getString("ID_SESSION") ).append( Constants.SEPARADOR_CAMPO )
                        .append( lstInfoProductosCompletos.get( Integer.parseInt( datos[0] ) ).getNuIdRifa() )
                ;
                // Stored here for showPopupDetalles, which reads it in onPostExecute after this
                // step returns.
                positionDetallesSorteos = Integer.parseInt( datos[0] );
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {

            try {
                Utilities.dismiss();
                String errorFound = MessageError.validateTypeError( result );
                if(!Utilities.isEmpty( errorFound )){
                    Utilities.showAlertDialog( objFragment.context, errorFound );
                } else {
                    MessageError messageError = new MessageError( result.toString() );
                    if ( messageError.esExitosa() ) {
                        showPopupDetalles( result.toString() );
                    } else {
                        Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
                    }
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }

    /**
     * Fills the draws popup. Each record gives draw date, number lottery and series lottery,
     * turned into JSON objects for RifasItemSorteos; the header shows the product's name, price,
     * digit count and, when it has one, series length.
     */
    public void showPopupDetalles(String result) throws AppException, JSONException {
        ArrayList<JSONObject> rifas = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder( objFragment.context );
        LayoutInflater inflater = objFragment.getLayoutInflater(null);
        View view = inflater.inflate( R.layout.popup_detalles_rifas, null );
        builder.setView( view );
        Button btCerrar = view.findViewById( R.id.btnCerrarRifas );
        RecyclerView rvDetalleRifas = view.findViewById( R.id.rvRifaSorteos );
        TextView tvTituloSorteo = view.findViewById( R.id.title_detalles_sorteo_rifas );
        TextView tvValor = view.findViewById( R.id.tv_valor_rifa );
        TextView tvDescripcion = view.findViewById( R.id.tv_descripcion_rifas );
        TextView tvNumero = view.findViewById( R.id.ccnumero );
        TextView tvSerie = view.findViewById( R.id.ccserie );
        LinearLayout ltSerieOpcional = view.findViewById( R.id.ccopcional );
        LinearLayout ltDetallesTitulo = view.findViewById( R.id.ltTittleRifa );
        LinearLayout ltPopUpDetalles = view.findViewById( R.id.ltPopUpDetallesSorteos );
        LinearLayout ltLinearPadreRifa = view.findViewById( R.id.ltPadreSorteo );
        // Two leading characters are skipped before splitting, as in the other reply parsers.
        String sbRecordsRifas = result.substring(2);
        Parser srtRecords = new Parser( sbRecordsRifas, SEPARADOR_REGISTRO );

        // The container's layout height H is read once; the first record sets it to H and the
        // second to 2H, so five draws still give a 2H container.
        int HeightRifa = ltLinearPadreRifa.getLayoutParams().height;
        int cont = 1;

        while (srtRecords.hasMoreTokens()) {
            String fields = srtRecords.nextString();
            Parser srtFieldRecord = new Parser( fields, SEPARADOR_CAMPO );
            String dtFecha = srtFieldRecord.nextString();
            String lotNumero = srtFieldRecord.nextString();
            String lotSerie = srtFieldRecord.nextString();
            JSONObject jsRifas = new JSONObject();
            jsRifas.put("dtfecha", dtFecha);
            jsRifas.put("lotNumero", lotNumero);
            jsRifas.put("lotSerie", lotSerie);
            String sbMessage = jsRifas.toString();
            rifas.add( jsRifas );

            // The container grows with the first two draws only
            if(cont < 3){
                ltLinearPadreRifa.getLayoutParams().height = HeightRifa * cont;
                ltLinearPadreRifa.requestLayout();
                cont++;
            }
        }
        // Monitor mode gives the title its weight and pads the popup.
        if(Constants.DISPLAY_MONITOR){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ltDetallesTitulo.getLayoutParams();
            params.weight = 1.0f;
            ltDetallesTitulo.setLayoutParams(params);
            ltPopUpDetalles.setPadding(20,20,20,20);
        }

        tvTituloSorteo.setText( lstInfoProductosCompletos.get( positionDetallesSorteos ).getSbNombreRifa() );
        tvValor.setText( "$" + Utilities.formatDoubleDosDecimales( lstInfoProductosCompletos.get( positionDetallesSorteos ).getNuValorRifa() ) );
        tvDescripcion.setText( lstInfoProductosCompletos.get( positionDetallesSorteos ).getSbDescripcion() );
        tvNumero.setText( String.valueOf( lstInfoProductosCompletos.get( positionDetallesSorteos ).getNuCantCifrasNumero() ) );

        // A product with zero series digits hides the series row.
        if(  lstInfoProductosCompletos.get( positionDetallesSorteos ).getNuCantCifrasSerie()  == 0 ) {
            ltSerieOpcional.setVisibility(View.GONE);
        }else{
            tvSerie.setText( String.valueOf( lstInfoProductosCompletos.get( positionDetallesSorteos ).getNuCantCifrasSerie() ) );
        }

        // The close button dismisses alertPopUp, which is assigned below before the dialog is
        // shown.
        btCerrar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                alertPopUp.dismiss();
            } } );
        rvDetalleRifas.setLayoutManager(new LinearLayoutManager( objFragment.context ));
        rifasItemSorteos = new RifasItemSorteos( objFragment.context, rifas );
        rvDetalleRifas.setAdapter( rifasItemSorteos );

        alertPopUp = builder.create();
        alertPopUp.show();
    }

    /**
     * Prepares the number field for a mode: cleared and focused, disabled in random mode and
     * limited to getMaxLength characters. The parameter shadows the field of the same name, so the
     * caller's value is the one used.
     */
    public void valInput( int nuMaxLength, int positionRadioButton, boolean cambioProducto ) {
        objFragment.etNoBoleta.setText( "" );
        objFragment.etNoBoleta.requestFocus();
        objFragment.etNoBoleta.setFocusable( true );
        objFragment.etNoBoleta.setEnabled( positionRadioButton != 0 );
        // Quantity is editable in every mode except specific-number on a raffle without series,
        // e.g. mode 3 with nuMaxLengthSerie 0 disables it.
        objFragment.etCantidad.setEnabled( (positionRadioButton != 3 || nuMaxLengthSerie != 0 )  );
        int nuMaxLengthValue = getMaxLength( nuMaxLength, positionRadioButton );
        vaciarCamposCambio( cambioProducto );
        InputFilter[] filterArray = new InputFilter[1];
        // A limit of 0 from getMaxLength lets no characters be typed.
        filterArray[0] = new InputFilter.LengthFilter( nuMaxLengthValue );
        objFragment.etNoBoleta.setFilters( filterArray );
    }

    /**
     * Maps digit count and mode to the required input length: specific mode (3) needs the full
     * count, any other mode half the count rounded up, so 2 gives 1, 3 and 4 give 2, 5 and 6 give
     * 3. Counts outside 2 to 6 give 0 in every mode, specific mode included.
     */
    public int getMaxLength( int nuMaxLength, int positionRadioButtonLength ) {
        switch ( nuMaxLength ) {
            case 2:
                return  ( positionRadioButtonLength != 3 ) ? 1 : nuMaxLength;
            case 3:
            case 4:
                return  ( positionRadioButtonLength != 3 ) ? 2  : nuMaxLength;
            case 5:
            case 6:
                return  ( positionRadioButtonLength != 3 ) ? 3 : nuMaxLength;
            default:
                return 0;
        }
    }

    /**
     * Converts raffle id, mode, number and quantity to strings for the task.
     */
    public void AgregarBoletas( int nuIdRifa, int radioSelect , String value, int nuCantidad ) {
        new ConsultarBoletasAsyncTask().execute(String.valueOf( nuIdRifa ),String.valueOf( radioSelect ), value, String.valueOf( nuCantidad ));
    }

    /**
     * Reserves tickets for the add button; the reply goes to the inline cart in monitor mode or to
     * the cart popup otherwise.
     */
    private class ConsultarBoletasAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            // The add button stays disabled until an error reply, the monitor-mode parse or the
            // cart popup's confirm button enables it again.
            objFragment.btnAgregarR.setEnabled( false );
            super.onPreExecute();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress( activity, objFragment.getString(R.string.load_boletas_rifa) );
                }
            } );

        }
        @Override
        protected Object doInBackground( String... datos ) {
            String code = "109771";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // Request: code, SEPARADOR_REGISTRO, then user, session, raffle id, mode and
                // number each followed by SEPARADOR_CAMPO, then quantity with no trailing
                // separator.
                sbParams.append( code ).append( Constants.SEPARADOR_REGISTRO )
                        .append( jsDataUser.getString( "CODIGO_USUARIO" ) ).append( Constants.SEPARADOR_CAMPO )
                        .append( jsDataUser.getString( "ID_SESSION" ) ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[0] ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[1] ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[2] ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[3] );
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                return ex;
            }
        }
        @Override
        protected void onPostExecute( Object result ) {
            try {
                Utilities.dismiss();
                String errorFound = MessageError.validateTypeError( result );
                if ( !Utilities.isEmpty( errorFound ) ) {
                    objFragment.btnAgregarR.setEnabled( true );
                    Utilities.showAlertDialog( objFragment.context, errorFound );
                } else {
                    // Both branches check esExitosa themselves and show the server's description
                    // on failure.
                    if(Constants.DISPLAY_MONITOR){
                        showDetallesBoletas(result.toString());
                    }else{
                        showPopupDetallesBoletas( result.toString() );
                    }
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }

    @Override
    public void onItemClick(DetallesRifasAdapterD2.ViewHolder itemView, int position, int textVal) {
        nuPositionItemClickBorrar = position;
        new RemoverReservaBoletasAsync().execute(lstDetallesRifas.get( position ).getNuIdBoleta() );
    }

    /**
     * Releases one reserved ticket by id and removes it from the monitor cart on success.
     */
    private class RemoverReservaBoletasAsync extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress( activity,  objFragment.getString(R.string.load_remove_boletos) );
                }
            } );

        }
        @Override
        protected Object doInBackground( String... datos ) {
            String code = "109773";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // Request: code, SEPARADOR_REGISTRO, user, session and the ticket id, with no
                // trailing separator.
                sbParams.append( code ).append( Constants.SEPARADOR_REGISTRO )
                        .append( jsDataUser.getString( "CODIGO_USUARIO" ) ).append( Constants.SEPARADOR_CAMPO )
                        .append( jsDataUser.getString("ID_SESSION") ).append( Constants.SEPARADOR_CAMPO )
                        .append( datos[0] );
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {
            try {
                Utilities.dismiss();
                String errorFound = MessageError.validateTypeError( result );
                if(!Utilities.isEmpty( errorFound )){
                    // Any failure shows a fixed message and keeps the row in the cart.
                    Utilities.showAlertDialog( objFragment.context, "A ocurrido un error a la hora de borrar el detalle de la venta" );
                } else {
                    // The name is read before removal so insercionMap can rebuild that raffle's
                    // entry from the remaining tickets; an emptied entry is then dropped by
                    // insertarDatosYTotalizarlos.
                    String sbNombreRifa = lstDetallesRifas.get( nuPositionItemClickBorrar ).getSbNombreRifa();
                    lstDetallesRifas.remove( nuPositionItemClickBorrar );
                    insercionMap( sbNombreRifa );
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }

    /**
     * Merges a reservation reply into the PDA cart. When the raffle already has an entry, its
     * valores array is reused so new tickets follow the earlier ones, and the rebuilt entry goes
     * back at the old index, keeping popup order. Each ticket gets blEstado true and the product
     * price as nuValorRifa.
     */
    public void showPopupDetallesBoletas(String datos) throws AppException, JSONException {
        MessageError messageError = new MessageError( datos );
        if(messageError.esExitosa()){
            JSONObject rifa = new JSONObject();
            String sbRecordsRifas = datos.substring(2);
            Parser srtRecordsPadre = new Parser( sbRecordsRifas, SEPARADOR_REGISTRO );
            JSONArray valoresReferencia = new JSONArray();

            // The price is stored as text such as 5000.0; recorrerArregloPadre reads it back with
            // getDouble.
            String campoNombre =  String.valueOf( lstInfoProductosCompletos.get( positionOperatorRefresh ).getSbNombreRifa() );
            String campoBoletas = String.valueOf( lstInfoProductosCompletos.get( positionOperatorRefresh ).getNuValorRifa() );
            JSONArray valores = new JSONArray();
            JSONArray valoresFinal = new JSONArray();
            boolean reemplazo = false;
            int posicionReemplazo = 0;
            // An existing entry for this raffle is taken out and its tickets carried over
            for (JSONObject obj : lsJSobject) {
                if (obj.has(campoNombre)) {
                    posicionReemplazo = lsJSobject.indexOf(obj);

                    JSONArray valoresParseados = obj.getJSONArray(campoNombre);
                    for( int i = 0; i < valoresParseados.length(); i++ ){
                                // Entries built here hold one element, so this takes that
                                // element's valores; with more elements the last one wins.
                                valores = valoresParseados.getJSONObject( i ).getJSONArray( "valores" );
                    }
                    // The break right after remove ends the for-each before its iterator moves
                    // over the changed list.
                    lsJSobject.remove(obj);
                    reemplazo = true;
                    break;
                } else {
                    System.out.println("El JSONObject no contiene la clave: " + campoNombre);
                }
            }

            Parser srtFieldRecord = null;
            while ( srtRecordsPadre.hasMoreTokens() ){
                String fields = srtRecordsPadre.nextString();
                srtFieldRecord = new Parser( fields, Constants.SEPARADOR_CAMPO);
                JSONObject valor = new JSONObject();
                String nuNumeroPrincipal = srtFieldRecord.nextString();
                String nuNumeroSecunRifa = srtFieldRecord.nextString();
                String nuCanSerie = srtFieldRecord.nextString();
                String nuIdBoleta = srtFieldRecord.nextString();
                valor.put( "nuNumeroPrincipal", nuNumeroPrincipal );
                valor.put( "nuNumeroSecun", nuNumeroSecunRifa );
                valor.put( "nuCanSerie", nuCanSerie );
                valor.put( "nuIdBoleta", nuIdBoleta );
                valor.put( "nuValorRifa",  campoBoletas);
                valor.put( "blEstado", true );
                valores.put( valor );
            }

            JSONObject estado = new JSONObject();
            estado.put("estado", true);
            estado.put("valores", valores);
            valoresFinal.put( estado );
            rifa.put(campoNombre, valoresFinal);


            if(reemplazo){
                lsJSobject.add(posicionReemplazo, rifa);
            }else{
                lsJSobject.add( rifa );
            }

            // After the records, the last record's field parser may still hold a count of
            // available tickets, read up to SEPARADOR_LINEA; a non-zero count is shown as a toast.
            if ( srtFieldRecord.hasMoreTokens() ) {
                int intCountBoletas = new Parser( srtFieldRecord.nextString(), SEPARADOR_LINEA ).nextInt();
                if (intCountBoletas != 0) Toast.makeText( objFragment.context, "La cantidad de boletas disponibles es: "+intCountBoletas, Toast.LENGTH_SHORT ).show();
            }
            showPopupDetallesRifa( true );
        }else{
            objFragment.btnAgregarR.setEnabled( true );
            Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
        }
    }

    /**
     * Monitor-mode handler for a reservation reply: each record becomes a DetalleRifas with main
     * and secondary number, series and ticket id, labelled with the name and price of the product
     * at positionOperator, and appended to lstDetallesRifas.
     */
    private void showDetallesBoletas(String datos) throws AppException{
        MessageError messageError = new MessageError( datos );
        if(messageError.esExitosa()){
            // Adding is enabled again as soon as the reply is accepted, since no popup follows in
            // this mode.
            objFragment.btnAgregarR.setEnabled( true );
            String sbRecordsRifas = datos.substring(2);
            Parser srtRecords = new Parser( sbRecordsRifas, SEPARADOR_REGISTRO );
            Parser srtFieldRecord = null;
            while ( srtRecords.hasMoreTokens() ){
                DetalleRifas detalleRifas = new DetalleRifas();
                String fields = srtRecords.nextString();
                srtFieldRecord = new Parser( fields, Constants.SEPARADOR_CAMPO);
                detalleRifas.setNumeroPrincipal( srtFieldRecord.nextString() );
                detalleRifas.setNumeroSecundario( srtFieldRecord.nextString() );
                detalleRifas.setSerie( srtFieldRecord.nextString() );
                detalleRifas.setNuIdBoleta( srtFieldRecord.nextString() );
                // positionOperator keeps the last chosen product even after
                // positionOperatorRefresh has been reset.
                detalleRifas.setSbNombreRifa( lstInfoProductosCompletos.get( positionOperator ).getSbNombreRifa() );
                detalleRifas.setValor( String.valueOf( lstInfoProductosCompletos.get( positionOperator ).getNuValorRifa() ) );
                lstDetallesRifas.add( detalleRifas );
            }
            if ( srtFieldRecord.hasMoreTokens() ) {
                String intCountBoletas = String.valueOf( new Parser(srtFieldRecord.nextString(), SEPARADOR_LINEA ).nextInt() );
                if ( !"0".equals( intCountBoletas ) ) Toast.makeText( objFragment.context, "La cantidad de boletas disponibles es: "+intCountBoletas, Toast.LENGTH_SHORT ).show();
            }
            // Null makes insercionMap use the selected product's name.
            insercionMap( null );
        }else{
            objFragment.btnAgregarR.setEnabled( true );
            Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
        }
    }

    /**
     * Rebuilds one raffle's map entry from lstDetallesRifas and redraws the cart. Matching uses
     * ==, so it compares String references with sbNombre.
     */
    public void insercionMap( String sbNombre ) {

        List<DetalleRifas> dataRifa = new ArrayList<DetalleRifas>();
        if( sbNombre == null ){
            // Uses positionOperatorRefresh, so a null call needs a product still selected.
            sbNombre = lstInfoProductosCompletos.get( positionOperatorRefresh ).getSbNombreRifa();
        }
        for (int i = 0; i < lstDetallesRifas.size(); i++){

            if( sbNombre == lstDetallesRifas.get( i ).getSbNombreRifa() ){
                dataRifa.add( lstDetallesRifas.get(i) );
            }
        }
        // Replacing the whole entry keeps the map in step after both adds and deletes; an empty
        // list is pruned in insertarDatosYTotalizarlos.
        mapDetalleRifas.put( sbNombre,dataRifa );
        insertarDatosYTotalizarlos();
    }

    /**
     * Flattens the map into a new list, removing empty raffle entries through the iterator so the
     * map can change while it is walked. The visibility choice reads the old list before it is
     * replaced; the new list then becomes lstDetallesRifas and backs a fresh adapter, so row
     * positions match list positions for deletes.
     */
    public void insertarDatosYTotalizarlos( ) {
        List<DetalleRifas> lstDetalles = new ArrayList<DetalleRifas>();
        Iterator<Map.Entry<String, List<DetalleRifas>>> it = mapDetalleRifas.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, List<DetalleRifas>> entry = it.next();
            List<DetalleRifas> data = entry.getValue();
            if (data.isEmpty()) {
                it.remove();
            } else {
                lstDetalles.addAll(data);
            }
        }

        if( lstDetallesRifas.size() > 0 ){
            objFragment.ltRifa.setVisibility(View.GONE);
            objFragment.ltColumns.setVisibility(View.GONE);
        }else{
            objFragment.ltColumns.setVisibility(View.VISIBLE);
        }

        System.out.println("lstDetalles");
        System.out.println(lstDetalles);
        lstDetallesRifas = lstDetalles;
        DetallesRifasAdapterD2 adapter = new DetallesRifasAdapterD2( objFragment.context,lstDetalles );
        objFragment.rvDetalleVentasRifas.setLayoutManager( new LinearLayoutManager(objFragment.context) );
        adapter.setOnItemClickListener( this );
        objFragment.rvDetalleVentasRifas.setAdapter( adapter );
        totalizadoDetalleVenta();
    }

    /**
     * Sums the ticket values and shows Total $ with a two-decimal figure; validarApuesta strips
     * exactly that prefix, so the two texts must change together. It then resets the product
     * selection and inputs.
     */
    public void totalizadoDetalleVenta(){
        double valorTotal = 0;
        for (int i = 0; i < lstDetallesRifas.size(); i++){
            valorTotal += Double.parseDouble( lstDetallesRifas.get( i ).getValor() );
        }
        objFragment.tvTotalVenta.setText( "Total $ " + Utilities.formatDoubleDosDecimales(valorTotal, 2) );
        vaciarCamposPosAgregar();
    }

    private void showPopupDetallesRifa( boolean esBotonAgregar ) {
        // An empty PDA cart shows msg_error_rifas instead of the popup.
        if( lsJSobject.size() == 0 ){
            Utilities.showAlertDialog( objFragment.context, objFragment.getString( R.string.msg_error_rifas ) );
        }else{
            new ArrayList<JSONObject>( lsJSobject );
            AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context);
            LayoutInflater inflater = objFragment.getLayoutInflater(null);
            View view = inflater.inflate(R.layout.popup_detalles_boletas_rifas, null);
            builder.setView(view);
            RecyclerView rvDetalleRifas = view.findViewById( R.id.rvdetalleBoletasRifas );
            Button btnConfirmarDetalle = view.findViewById( R.id.btnConfirmarDetalleR );

            // Confirming enables adding again, clears the number field and, outside monitor mode,
            // condenses the cart and resets the inputs.
            btnConfirmarDetalle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    objFragment.btnAgregarR.setEnabled( true );
                    objFragment.etNoBoleta.setText( "" );
                    alertPopUp.dismiss();

                    if(!Constants.DISPLAY_MONITOR){
                        recorrerArregloPadre();
                        vaciarCamposPosAgregar();
                    }
                }
            } );

            rvDetalleRifas.setLayoutManager( new LinearLayoutManager( objFragment.context ) );
            rifasItemBoletas = new DetallesRifasAdapter( );
            rifasItemBoletas.detallesRifas( objFragment.context, lsJSobject, rifasItemBoletas );
            rvDetalleRifas.setAdapter( rifasItemBoletas );
            alertPopUp = builder.create();
            // Outside touches and back-key releases are blocked, leaving the confirm button as the
            // way to close the popup.
            alertPopUp.setCanceledOnTouchOutside(false);
            alertPopUp.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true; // Devuelve true para consumir el evento
                }
                return false; // Devuelve false para permitir que Android maneje el evento
            });
            alertPopUp.show();
        }
    }

    /**
     * Loads the seller's sales that can be voided.
     */
    private class ConsultarRifasAnular extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress( activity,  objFragment.getString(R.string.load_rifas_jugadas) );
                }
            } );

        }

        @Override
        protected Object doInBackground( String... datos ) {
            String code = "109774";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // Request: code, SEPARADOR_REGISTRO, user, SEPARADOR_CAMPO and session, with
                // nothing after.
                sbParams.append( code ).append( SEPARADOR_REGISTRO )
                        .append( jsDataUser.getString( "CODIGO_USUARIO" ) ).append( Constants.SEPARADOR_CAMPO )
                        .append( jsDataUser.getString( "ID_SESSION" ));
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {
            try {
                Utilities.dismiss();
                String errorFound = MessageError.validateTypeError( result );
                if(!Utilities.isEmpty( errorFound )){
                    Utilities.showAlertDialog( objFragment.context, errorFound );
                } else {
                    System.out.println( "dafafqewfqwfweqwre" );
                    showPoopupAnulaciones( result.toString() );
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }

    /**
     * Fills lstAnularRifas from the reply, each record giving time, consecutive, series and
     * transaction code, and lists it in a popup whose rows call the void handler below.
     */
    public void showPoopupAnulaciones(String result) throws AppException, JSONException {
        System.out.println( result );
        MessageError messageError = new MessageError( result );
        if(messageError.esExitosa()){
            String sbRecordsRifas = result.substring(2);
            System.out.println("========================> " + sbRecordsRifas);
            Parser srtRecordsRifas = new Parser( sbRecordsRifas, SEPARADOR_REGISTRO );
            // Clearing first keeps list positions equal to the adapter positions that onItemClick
            // receives.
            lstAnularRifas.clear();
            while ( srtRecordsRifas.hasMoreTokens() ){
                String fields = srtRecordsRifas.nextString();
                Parser srtFieldRecord = new Parser( fields, Constants.SEPARADOR_CAMPO);
                AnularRifas objAnularRifas = new AnularRifas();
                objAnularRifas.setSbHora( srtFieldRecord.nextString() );
                objAnularRifas.setSbConsecutivo( srtFieldRecord.nextString() );
                objAnularRifas.setSbSerie( srtFieldRecord.nextString() );
                objAnularRifas.setSbCodigoTransaccion( srtFieldRecord.nextString() );
                lstAnularRifas.add( objAnularRifas );
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context);
            LayoutInflater inflater = objFragment.getLayoutInflater(null);
            View view = inflater.inflate( R.layout.popup_anulaciones_rifas, null );
            builder.setView(view);
            RecyclerView rvDetalleBoletas = view.findViewById( R.id.rvBoletoRifas );
            // btCerrar and btnCerrarAnulacion are looked up with the same id, so both refer to one
            // button.
            Button btCerrar = view.findViewById( R.id.btnCerrarAnulacionRifas );
            TextView tvTittleAnulacion = view.findViewById( R.id.tvTittleAnulaciones );
            TextView cod = view.findViewById( R.id.tvCodigoTransaccion1 );
            Button btnCerrarAnulacion = view.findViewById( R.id.btnCerrarAnulacionRifas );

            // Monitor mode enlarges the title, relabels the code column Consecutivo and recolours
            // the close button.
            if(Constants.DISPLAY_MONITOR){
                tvTittleAnulacion.setTextSize(30);
                cod.setText("Consecutivo");
                btnCerrarAnulacion.setTextColor(ContextCompat.getColor(objFragment.context, R.color.colorPrimary));
            }

            btCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    alertPopUp.dismiss();
                } } );
            rvDetalleBoletas.setLayoutManager( new LinearLayoutManager( objFragment.context ) );
            rifasItemAnular = new AnulacionesRifasAdapter( );
            rifasItemAnular.anulacionesRifasAdapter( objFragment.context, lstAnularRifas );
            rifasItemAnular.setOnItemClickListener( this );
            rvDetalleBoletas.setAdapter( rifasItemAnular );

            alertPopUp = builder.create();
            alertPopUp.show();
        }else{
            Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
        }
    }


    /**
     * Asks for confirmation before voiding the clicked sale; the position is captured by the
     * dialog listener and looked up in lstAnularRifas only when the void button is pressed.
     */
    @Override
    public void onItemClick(AnulacionesRifasAdapter.ViewHolder itemView, int position, int textVal) {
        try{
            android.support.v7.app.AlertDialog.Builder builder;
            if(Constants.DISPLAY_MONITOR){
                builder = new android.support.v7.app.AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemeD2);
            }else{
                builder = new android.support.v7.app.AlertDialog.Builder(objFragment.context);
            }

            LayoutInflater inflater = objFragment.getLayoutInflater( null );
            View view = inflater.inflate( R.layout.popup_anulacion_rifas, null );

            if(Constants.DISPLAY_MONITOR){
                TextView tvMensaje = view.findViewById( R.id.tvMensaje );
                tvMensaje.setTextSize( 30 );
            }

            builder.setView( view ).setNegativeButton( objFragment.getString( R.string.btn_cancelar_min ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.cancel();
                }
            } ).setPositiveButton( objFragment.getString(R.string.btn_anular), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row's transaction code is the only sale-specific value sent.
                    new Anularboleta().execute( lstAnularRifas.get( position ).getSbCodigoTransaccion() );
                }
            } );
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }catch ( Exception ex){
            Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
        }
    }

    /**
     * Voids one sale by its transaction code.
     */
    private class Anularboleta extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground( String... datos ) {
            String code = "340";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // Request: code, SEPARADOR_REGISTRO, then user, session and transaction code each
                // followed by SEPARADOR_CAMPO, then the literal R.
                sbParams.append( code ).append(Constants.SEPARADOR_REGISTRO)
                        .append( jsDataUser.getString( "CODIGO_USUARIO" ) ).append(SEPARADOR_CAMPO )
                        .append( jsDataUser.getString( "ID_SESSION" ) ).append(SEPARADOR_CAMPO )
                        .append( datos[0] ).append(SEPARADOR_CAMPO )
                        .append( "R" );
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {
            try {
                String errorFound = MessageError.validateTypeError( result );
                if(!Utilities.isEmpty( errorFound )){
                    Utilities.showAlertDialog( objFragment.context, errorFound );
                } else {
                    // The progress message and the void-list popup are dismissed only when the
                    // request itself did not fail.
                    Utilities.dismiss();
                    alertPopUp.dismiss();
                    MessageError messageError = new MessageError( result.toString() );
                    if ( messageError.esExitosa() ) {
                        Utilities.showAlertDialog( objFragment.context, objFragment.getString( R.string.msj_proceso_exitoso ) );
                    } else {
                        Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
                    }
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }
    /**
     * Condenses the PDA cart when its popup closes. Tickets still marked blEstado true are summed,
     * kept under their raffle and collected as ids; unmarked ones are gathered for release.
     * Example: raffle A with id 11 marked at 5000 and id 12 unmarked gives a total of 5000,
     * jsonArray3 with A mapped to 11, and a release request for 12.
     */
    private void recorrerArregloPadre(){
            List<String> array = new ArrayList<>();

            try {
                // Works on a JSONArray built from the list, and jsonArray3 is reset so it reflects
                // only this pass.
                JSONArray jsonArray = new JSONArray(lsJSobject);
                jsonArray3 = new JSONArray();
                List<JSONObject> jsonObjectList = new ArrayList<>();
                Map<String, JSONObject> nombresValoresMap = new LinkedHashMap<>();
                Map<String, Set<String>> idBoletasMap = new HashMap<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectPadre = jsonArray.getJSONObject(i);

                    Iterator<String> keys = jsonObjectPadre.keys();
                    // Each cart entry has one key, the raffle name, so only the first key is read.
                    String key = keys.next();
                    JSONArray jsonArrayPadre = new JSONArray();
                    Set<String> idBoletasSet = new HashSet<>();
                    JSONArray valuePadre = jsonObjectPadre.getJSONArray(key);
                    for (int j = 0; j < valuePadre.length(); j++) {
                        JSONObject value = valuePadre.getJSONObject(j);
                        System.out.println("===> " + value);
                        boolean estado = value.getBoolean("estado");
                        JSONObject jsonObjectHijo = new JSONObject();
                        JSONArray valores = value.getJSONArray("valores");
                        for (int k = 0; k < valores.length(); k++) {
                            System.out.println("====> " + valores);
                            JSONObject valor = valores.getJSONObject(k);
                            String nuIdBoleta = valor.getString("nuIdBoleta");
                            double nuValorRifa = valor.getDouble("nuValorRifa");
                            boolean blEstado = valor.getBoolean( "blEstado" );
                            if( blEstado == true ){
                                valueTotal = valueTotal + nuValorRifa;
                                jsonArrayPadre.put(valor);
                                jsonObjectHijo.put("estado", true);
                                jsonObjectHijo.put("valores", jsonArrayPadre);
                                idBoletasSet.add(nuIdBoleta);
                            }else{
                                array.add(nuIdBoleta);
                            }
                            // A raffle is recorded only once it has a kept ticket; one with every
                            // ticket unmarked gets no entry in either map.
                            if ( jsonArrayPadre.length() > 0 ) nombresValoresMap.put(key, jsonObjectHijo);
                            if(!idBoletasSet.isEmpty()){
                                idBoletasMap.put(key, idBoletasSet);
                            }
                        }
                    }
                }

                    // The title shows this pass's total and valueTotalAnterior keeps it for
                    // validarApuestaPda before the accumulator is zeroed.
                    objFragment.btnTotal.setTitle( "Total $ " + Utilities.formatDoubleDosDecimales( valueTotal ) );
                    valueTotalAnterior = valueTotal;
                    valueTotal = 0;
                for (Map.Entry<String, JSONObject> entry : nombresValoresMap.entrySet()) {
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArrayValor = new JSONArray();
                    jsonArrayValor.put( entry.getValue() );
                    jsonObject.put(entry.getKey(), jsonArrayValor);
                    jsonObjectList.add(jsonObject);
                }

                // Ids sit in HashSets, so a repeated id appears once and order inside a raffle is
                // not kept; raffle order follows the HashMap as well.
                for (Map.Entry<String, Set<String>> entry : idBoletasMap.entrySet()) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put(entry.getKey(), new JSONArray(entry.getValue()));
                    jsonArray3.put(jsonObject1);
                }

                // The cart now holds only raffles with kept tickets, each reduced to those
                // tickets, so unmarked ones are gone from the next popup.
                lsJSobject = jsonObjectList;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Deselected tickets have their reservation released
        if( array.size() > 0 ){
            // Each id is preceded by SEPARADOR_CAMPO, e.g. ids 12 and 13 become FIELD 12 FIELD 13;
            // the request puts this right after the session, so the leading separator divides
            // them.
            String sbIdsVenta = "";
            for (String element : array) {
                sbIdsVenta += Constants.SEPARADOR_CAMPO;
                sbIdsVenta += element;
            }
            new quitarReservaBoleta().execute( sbIdsVenta );
        }
    }

    /**
     * Releases the reservations of tickets unmarked in the cart popup; only failures are reported.
     */
    private class quitarReservaBoleta extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground( String... datos ) {

            String code = "109775";
            StringBuilder sbParams = new StringBuilder();
            try {
                Connection connection = new Connection( objFragment.context );
                // No separator follows the session here because the id string brings its own.
                sbParams.append( code ).append(Constants.SEPARADOR_REGISTRO)
                        .append( jsDataUser.getString("CODIGO_USUARIO") )
                        .append( Constants.SEPARADOR_CAMPO )
                        .append( jsDataUser.getString( "ID_SESSION" ) )
                        .append( datos[0] );
                return connection.sendTransaction( sbParams.toString() );
            } catch ( Exception ex ) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute( Object result ) {
            try {
                String errorFound = MessageError.validateTypeError( result );
                if(!Utilities.isEmpty( errorFound )){
                    Utilities.showAlertDialog( objFragment.context, errorFound );
                } else {
                    MessageError messageError = new MessageError( result.toString() );
                    if ( !messageError.esExitosa() ) {
                        Utilities.showAlertDialog( objFragment.context, messageError.sbDescripcion );
                    }
                }
            } catch ( Exception ex ) {
                Utilities.showAlertDialog( objFragment.context, ex.getMessage() );
            }
        }
    }

    /**
     * Formats the last condensed total; callers strip commas before parsing it back.
     */
    public String getTotalRifas(){
        double valorNumber = valueTotalAnterior;
        return Utilities.formatDoubleDosDecimales(valorNumber);
    }

    /**
     * Confirms the PDA cart from jsonArray3 with the same detail layout as validarApuesta. The
     * stored total is compared with btnTotal's title after both lose Total $ and commas, and the
     * stored total is what gets sent, as String.valueOf of a double, e.g. 5000.0.
     */
    private void validarApuestaPda() throws JSONException {
        System.out.println( "=====> " + jsonArray3 );
        System.out.println( jsonArray3.length() == 0 );
        double nuValorTotal = Double.parseDouble( getTotalRifas().replace(",","") );
        double totalTitulo = Double.parseDouble( objFragment.btnTotal.getTitle().toString().replace("Total $ ", "").replace( ",", "" ) );

        StringBuilder sbParams = new StringBuilder();
        // Each object in jsonArray3 has one key, the raffle name, whose array lists that raffle's
        // ticket ids.
        for (int i = 0; i < jsonArray3.length(); i++) {
            JSONObject jsonObject = jsonArray3.getJSONObject(i);
            Iterator<String> keys = jsonObject.keys();
            String claveObjeto = keys.next();
            sbParams.append( Constants.SEPARADOR_LINEA );
            JSONArray valor = jsonObject.getJSONArray(claveObjeto);
            for ( int j = 0; j < valor.length(); j++ ) {
                sbParams.append( valor.getString(j) );
                sbParams.append( Constants.SEPARADOR_CAMPO );
            }
        }

        String sbDetalleVenta = sbParams.toString();
        if( nuValorTotal != totalTitulo ){
            Utilities.showAlertDialog( objFragment.context, objFragment.getString(R.string.msg_error_valor_no_coincide) );
        }
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( objFragment.context );
        LayoutInflater inflater = objFragment.getLayoutInflater( null );
        View view = inflater.inflate( R.layout.popup_confirmacion_venta_boleto, null );
        TextView tvMensaje = view.findViewById( R.id.tvMensaje );
        tvMensaje.setTextSize( 15 );
        tvMensaje.setText( "¿Está seguro que desea confirmar la venta?" );
        builder.setView( view ).setNegativeButton( objFragment.getString( R.string.lbl_cancelar ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.cancel();
            }
        } ).setPositiveButton( objFragment.getString( R.string.confirmar ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                System.out.println( "================> " + sbDetalleVenta );
                // The final SEPARADOR_CAMPO is dropped before sending; jsonArray3 only gets
                // raffles with at least one id, so the string is never empty here.
                new ConfirmarApuestaBoletosAsync().execute( String.valueOf(nuValorTotal), sbDetalleVenta.substring( 0, sbDetalleVenta.length() - 1 ) );
            }
        } );
        android.support.v7.app.AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Returns the screen to its no-product state: selection -1, specific mode checked, inputs
     * disabled and quantity 1. A fresh RifasAdapter replaces the old one, so the product rows are
     * bound anew.
     */
    private void vaciarCamposPosAgregar(){
        positionOperatorRefresh = -1;
        positionRadioButton = 3;
        objFragment.etNoBoleta.setEnabled( false );
        objFragment.etNoBoleta.setText("" );
        objFragment.etCantidad.setEnabled( false );
        objFragment.etCantidad.setValue( 1 );
        objFragment.checkIzquierdaR.setEnabled( false );
        objFragment.checkDerechaR.setEnabled( false );
        objFragment.checkAleatorioR.setEnabled( false );
        objFragment.checkNumEspecificoR.setEnabled( false );
        objFragment.checkNumEspecificoR.setChecked( true );
        objRifasAdapter = new RifasAdapter(objFragment.getContext(), lstInfoProductosCompletos, this);
        objRifasAdapter.setOnItemClickListener(this);
        objFragment.rvProductsRifas.setAdapter(objRifasAdapter);
        objFragment.rvProductsRifas.setLayoutManager(new LinearLayoutManager( objFragment.getContext(), LinearLayout.HORIZONTAL, false));
        
    }

    /**
     * Enables the mode buttons and sets quantity to 1; only a product change forces
     * specific-number mode, so a mode click keeps the mode just chosen.
     */
    private void vaciarCamposCambio( boolean cambioProducto ) {
        objFragment.etCantidad.setValue( 1 );
        objFragment.checkIzquierdaR.setEnabled( true );
        objFragment.checkDerechaR.setEnabled( true );
        objFragment.checkAleatorioR.setEnabled( true );
        objFragment.checkNumEspecificoR.setEnabled( true );
        if(cambioProducto){
            positionRadioButton = 3;
            objFragment.checkNumEspecificoR.setChecked( true );
        }
    }


    /**
     * Runs after a confirmed sale, once the ticket has been built.
     */
    private void vaciarCamposPosVenta(){
        vaciarCamposPosAgregar();
        positionOperatorRefresh = -1;
        // Outside monitor mode the PDA cart, jsonArray3 and the total are emptied here; the
        // monitor cart was already cleared while the ticket was built.
        if(!Constants.DISPLAY_MONITOR){
            valueTotalAnterior = 0;
            objFragment.btnTotal.setTitle( "Total $ " + Utilities.formatDoubleDosDecimales( valueTotalAnterior ) );
            lsJSobject.clear();
            jsonArray3 = new JSONArray();
        }
    }

    /**
     * Sends text to the printer through Utilities.ImpresionGeneral while a progress message is
     * shown.
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress( activity, activity.getString( R.string.load_print ) ) ;
                }
            } );

        }

        @Override
        protected Object doInBackground( String... datos ) {
            try {
                // Failures are returned so onPostExecute can show them; null means the print call
                // finished.
                Utilities.ImpresionGeneral( objFragment.context, datos[0], "", true );
            } catch ( Exception ex ) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute( Object param ) {
            try {
                Utilities.dismiss();
                // Any exception while dismissing or alerting is swallowed.
                if ( param instanceof Exception ) {
                    Utilities.showAlertDialog( objFragment.context, ( (Exception) param ).getMessage() );
                }
            } catch ( Exception ex ) {

            }

        }
    }

    /**
     * The info item opens the PDA cart popup.
     */
    public boolean onOptionsItemSelected( MenuItem item ) {
        if ( item.getItemId() == R.id.info_productos_Rifa ) {
            showPopupDetallesRifa(false);
        }
        // True is returned for every item, so any selection routed here counts as handled.
        return true;
    }





}
