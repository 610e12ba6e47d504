/*
 * Runs the national-lottery screen of a fragment. It builds product cards from the user JSON kept
 * in shared preferences, and it validates, sends and prints ticket purchases. It also lists recent
 * tickets for cancellation and looks up and pays winning tickets. Each server call is an
 * AsyncTask: doInBackground joins a fixed code, CODIGO_USUARIO, ID_SESSION and the call's own
 * fields with the Constants separators, and onPostExecute hands the reply to a parsing method on
 * the UI thread. Fields carry state between steps: positionOperator, sbTipoCompra and
 * positionRadioButton describe the sale, the ticket lists feed the popups, and the views captured
 * by one dialog are reused by later callbacks.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.AnularLotNacionalAdapter;
import co.bralevo.caribbean.adapters.BoletosLoteriaNacionalAdapter;
import co.bralevo.caribbean.adapters.LoteriaNacionalAdapter;
import co.bralevo.caribbean.adapters.PagoGanadoresLotNacionalAdapter;
import co.bralevo.caribbean.fragments.VentaLoteriaFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.AnularLotNacional;
import co.bralevo.caribbean.objects.BoletosLoteriaNacional;
import co.bralevo.caribbean.objects.DetallesVentaBoletosLoteriaNacional;
import co.bralevo.caribbean.objects.ProductosVentaLoterias;
import co.bralevo.caribbean.objects.TicketLotNacional;
import co.bralevo.caribbean.objects.TicketsGanadoresLotNacional;

import java.text.Normalizer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One handler object is registered as the click listener of three adapters, as a
 * View.OnClickListener and as a TextWatcher. The three onItemClick overloads are told apart only
 * by the ViewHolder type of the adapter that fires them.
 */
public class VentaLoteriaHandler implements LoteriaNacionalAdapter.OnItemClickListener,
        BoletosLoteriaNacionalAdapter.OnItemClickListener, View.OnClickListener,
        TextWatcher, AnularLotNacionalAdapter.OnItemClickListener, PagoGanadoresLotNacionalAdapter.OnItemClickListener {

    /**
     * The owning fragment. Every widget this handler reads or changes is a public field of it, so
     * those views must already exist when the constructor runs.
     */
    private VentaLoteriaFragment objFragment;
    private LoteriaNacionalAdapter objAdapterLoteriaNacional;
    private BoletosLoteriaNacionalAdapter objAdapterBoletosLotNacional;
    private PagoGanadoresLotNacionalAdapter objAdapterGanadores;
    private AnularLotNacionalAdapter objAdapterAnularBoletosLotNacional;
    /**
     * Products shown as cards and used by the purchase request (product number, draw number). It
     * is filled in the same order as lstInfoProductosCompletos and lstTicketLotNacional.
     */
    private ArrayList<ProductosVentaLoterias> lstInfoProductosIncompletos;
    /**
     * Full product data: price per fraction, fractions per bill, closing date and prizes. Totals
     * and ticket text read it at positionOperator or positionOperatorVenta.
     */
    private ArrayList<ProductosVentaLoterias> lstInfoProductosCompletos;
    /**
     * Recently bought tickets from the listing call. The row position that the list adapter passes
     * to onItemClick indexes this list, both when the detail request is sent and when the detail
     * popup is built.
     */
    private ArrayList<BoletosLoteriaNacional> lstInfoBoletosLoteriaNacional;
    /**
     * Fractions of the ticket opened in the detail popup. It is rebuilt from each detail reply,
     * and its values feed arrBoletosAnular when rows are checked.
     */
    private ArrayList<AnularLotNacional> lstAnularLotNacional;
    /**
     * One entry per ticket line of the last successful sale. forVentaBoleto prints one ticket per
     * entry, both for the first print and for a reprint.
     */
    private ArrayList<DetallesVentaBoletosLoteriaNacional> lstDetalleVentaBoletos;
    /**
     * Every winning ticket returned by the last prize lookup, with its prize and its status flag.
     * btnAgregar checks typed numbers against it.
     */
    private ArrayList<TicketsGanadoresLotNacional> lstTicketsGanadores;
    /**
     * Base64 header and footer logos, one per incomplete product, in the same order as the product
     * lists. forVentaBoleto passes them to the printer routine.
     */
    private ArrayList<TicketLotNacional> lstTicketLotNacional;
    /**
     * Fraction values checked for cancellation. confirmarAnulacionPopup joins them with
     * SEPARADOR_FIRMA and clears the list once the request has started.
     */
    private ArrayList<String> arrBoletosAnular;
    private JSONObject objectProductosIncompletos;
    private JSONObject objectProductosCompletos;
    /**
     * User data read through Utilities.getDataUserPreferences. Each request reads CODIGO_USUARIO
     * and ID_SESSION from it. printSale writes CONSECUTIVO_ACTUAL into it and saves it back, so
     * the next purchase sends the updated value.
     */
    private JSONObject jsDataUser;
    /**
     * The "JSON_USER" preference parsed once in init. It supplies the product arrays, NOMBRE_BANCA
     * and the receipt headers ENCABEZADO_1 and ENCABEZADO_2.
     */
    private JSONObject objDataUser;
    private Activity activity;
    private String SbMac;
    private static AnularLotNacionalAdapter objAdapter;
    /**
     * Popup of bought tickets used on devices where Constants.DISPLAY_MONITOR is false.
     * AnularAsyncTask dismisses it after a cancellation attempt, so it must have been shown before
     * then.
     */
    public AlertDialog alertAnular;
    /**
     * Index of the selected product card. The same index is used on lstInfoProductosIncompletos,
     * lstInfoProductosCompletos and lstTicketLotNacional, so the two server product arrays must
     * list the same products in the same order. It is never reset after a sale.
     */
    private int positionOperator = -1;
    /**
     * Index of the product of the last printed sale, used when that sale is reprinted.
     */
    private int positionOperatorVenta = -1;
    /**
     * Number mode of the sale: 0 random, 1 checkIzquierda, 2 checkDerecha, 3 checkNumEspecifico.
     * CompraBoletoAsyntask sends it unchanged for a fraction purchase and adds 4 for a full bill,
     * so left digits on a bill are sent as 5.
     */
    private int positionRadioButton = 0;
    /**
     * Text after the "-" in NOMBRE_BANCA, printed on every ticket as the seller.
     */
    private String sbNombreVendedora = "";
    /**
     * Text of the last printed ticket. A non-empty value is the only thing that enables
     * btnReImprimir. It is cleared after one reprint and after any cancellation reply.
     */
    private String sbReImpresion = "";
    /**
     * -1 means no product is chosen for the current sale. A card click sets it, and forVentaBoleto
     * resets it after printing. validarApuesta and the total calculations check it before they
     * index the product lists with positionOperator.
     */
    private int positionOperatorRefresh = -1;
    private String sbNombreBanca = "";
    private String sbCantidad = "";
    /**
     * Row index of the ticket opened for detail, kept as a string.
     * ConsultarInformacionDetalladaBoletoAsyntask sets it on its background thread, and
     * maquetearPopUpInformacionBoleto parses it back on the UI thread.
     */
    private String sbPositionDetalleAnulacion = "";
    private int sbPositionCheckDetalleAnulacion = -1;
    /**
     * Body of the last successful sale reply, taken after its two-character prefix.
     */
    public String sbDataVenta;
    /**
     * This field and the five after it hold the header values of the last sale, so that
     * btnReImprimir can rebuild the ticket without a new request.
     */
    private String sbDescripcion = "";
    private String sbFechaEmision = "";
    private String sbSorteo = "";
    private String sbNomVendedor = "";
    private String sbPrecio = "";
    private String sbCodigoTrans = "";
    /**
     * Purchase type, "BILL" or "FRAC", set by the type checkboxes. It is empty until one of them
     * is clicked. It is sent as the last field of the purchase request and chooses the formula for
     * the total.
     */
    private String sbTipoCompra = "";
    /**
     * Total label of the prize popup. It stays null until showPopUpInformacionDelBoleto has
     * inflated that popup, and totalizarTicketsGanadores and inflatePopUp both read it.
     */
    private TextView tvValorTotal;
    private LinearLayout ltrvInfoTickets;
    /**
     * Views of the prize popup, valid only while that popup is the latest one built.
     * agregarTicketPagoPremios reattaches the adapter to rvInfoTickets each time the list changes.
     */
    private RecyclerView rvInfoTickets;
    private EditText etNoTicket;
    private String sbNumeroTx = "";
    /**
     * Cancellation type sent with AnularAsyncTask: "1" while the check-all box is ticked,
     * otherwise "2". It goes back to "2" after a successful cancellation.
     */
    private String sbTipoCancelacion = "2";
    /**
     * "Pay" button of the prize popup. It is enabled only while lstTicketsVista has at least one
     * ticket.
     */
    private Button positiveButtonModalConfirmPago;

    /**
     * Winning tickets the user has added for payment. It starts empty for each lookup and holds no
     * repeated ticket numbers. maquetacionTicketsEnvioBackend sends its ticket numbers.
     */
    private ArrayList<TicketsGanadoresLotNacional> lstTicketsVista;
    /**
     * Quantity typed when the last sale reply was processed, parsed from etCantidad.
     */
    public int countDetalles;
    /**
     * Detail and cancellation popup. Its close button and a successful AnularAsyncTask dismiss it.
     */
    AlertDialog alertPopUp;
    /**
     * The activity is read from the fragment here, so the fragment must already be attached. init
     * then loads all data and wires the listeners straight away.
     */
    public VentaLoteriaHandler(VentaLoteriaFragment objFragment) {
        this.objFragment = objFragment;
        this.activity = objFragment.getActivity();
        init();
    }

    /**
     * Fills the product lists from the stored user JSON, decides between the "no data" and product
     * views, and attaches the two quantity watchers. Any exception is shown as an alert and stops
     * the rest of the method, so a failure while parsing products also leaves the watchers
     * unattached.
     */
    private void init() {
        try {
            this.lstInfoProductosIncompletos = new ArrayList<>();
            this.lstInfoProductosCompletos = new ArrayList<>();
            this.lstInfoBoletosLoteriaNacional = new ArrayList<>();
            this.lstAnularLotNacional = new ArrayList<>();
            this.lstDetalleVentaBoletos = new ArrayList<>();
            this.lstTicketsGanadores = new ArrayList<>();
            this.lstTicketLotNacional = new ArrayList<>();
            this.arrBoletosAnular = new ArrayList<>();
            this.lstTicketsVista = new ArrayList<>();
            Constants.TAMAÑO_NORMAL_IMPRESORA = 0;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String sbNombre = preferences.getString("JSON_USER", "");
            SbMac = preferences.getString("MAC_PRINTER", "");
            Log.e("VENTA_LOTERIA", "::::"+SbMac);
            System.out.println("preferences >>>> " + sbNombre);
            loadPreferences();

            // NOMBRE_BANCA must contain a "-". For "BANCA1-VEND1", sbNombreBanca becomes "BANCA1"
            // and sbNombreVendedora "VEND1". Without a "-", arr[1] throws and init stops at this
            // point.
            objDataUser = new JSONObject(sbNombre);
            String[] arr = objDataUser.getString("NOMBRE_BANCA").split("-");
            this.sbNombreBanca = arr[0];
            this.sbNombreVendedora = arr[1];

            lstInfoProductosIncompletos.clear();
            JSONArray jsonArrayIncompletos;
                jsonArrayIncompletos = objDataUser.getJSONArray("PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS");
                // Only the first element is checked for the "noProducts" marker. An empty array
                // throws at getJSONObject(0) and ends init through the catch.
                if (jsonArrayIncompletos.getJSONObject(0).getString("sbDescripcion").equals("noProducts")) {
                    objFragment.siData.setVisibility(View.GONE);
                    objFragment.noData.setVisibility(View.VISIBLE);
                } else {
                    objFragment.noData.setVisibility(View.GONE);
                    objFragment.siData.setVisibility(View.VISIBLE);
                    // Each incomplete product adds one entry to lstTicketLotNacional and one to
                    // lstInfoProductosIncompletos. This keeps the two lists at the same index. The
                    // header logo is decoded to a Bitmap for the card and also kept as Base64 for
                    // the printer.
                    for (int x = 0; x < jsonArrayIncompletos.length(); x++) {
                        JSONObject objectProductosIncompletos = jsonArrayIncompletos.getJSONObject(x);
                        System.out.println(objDataUser.getJSONArray("PRODUCTOS_LOTERIA_NACIONAL_INCOMPLETOS"));
                        ProductosVentaLoterias productosVentaLoterias = new ProductosVentaLoterias();
                        TicketLotNacional ticketLotNacional = new TicketLotNacional();
                        String sbDescripcion = objectProductosIncompletos.getString("sbDescripcion");
                        objectProductosIncompletos.getString("nuCantFracciones");
                        String sbLogoCabecera = objectProductosIncompletos.getString("sbLogoCabecera");
                        String sbNumeroLoteriaNacional = objectProductosIncompletos.getString("sbNumeroLoteriaNacional");
                        String sbLogoPie = objectProductosIncompletos.getString("sbLogoPie");
                        String sbNoSorteo = objectProductosIncompletos.getString("sbNoSorteo");
                        byte[] decodedString = Base64.decode(sbLogoCabecera, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        ticketLotNacional.setSbLogoCabecera(sbLogoCabecera);
                        System.out.println(sbLogoPie);
                        ticketLotNacional.setSbLogoPiePagina(sbLogoPie);
                        lstTicketLotNacional.add(ticketLotNacional);
                        productosVentaLoterias.setSbDescripcion(sbDescripcion);
                        productosVentaLoterias.setBtLogoCabecera(decodedByte);
                        productosVentaLoterias.setSbNumeroProductoLoteriaNac(sbNumeroLoteriaNacional);
                        productosVentaLoterias.setSbNoSorteo(sbNoSorteo);
                        lstInfoProductosIncompletos.add(productosVentaLoterias);
                    }

                    lstInfoProductosCompletos.clear();
                    // This array is read at the index chosen on the incomplete-product cards, so
                    // it must list the same products in the same order.
                    JSONArray jsonArrayCompletos = objDataUser.getJSONArray("PRODUCTOS_LOTERIA_NACIONAL");
                    for (int x = 0; x < jsonArrayCompletos.length(); x++) {
                        JSONObject objectProductosCompletos = jsonArrayCompletos.getJSONObject(x);
                        ProductosVentaLoterias productosVentaLoterias = new ProductosVentaLoterias();
                        String sbDescripcion = objectProductosCompletos.getString("sbDescripcion");
                        String nuCantFracciones = objectProductosCompletos.getString("nuCantFracciones");
                        String sbLogoCabecera = objectProductosCompletos.getString("sbLogoCabecera");
                        byte[] decodedString = Base64.decode(sbLogoCabecera, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        String sbNumeroLoteriaNacional = objectProductosCompletos.getString("sbNumeroLoteriaNacional");
                        String sbFechaCierre = objectProductosCompletos.getString("sbFechaCierre");
                        String sbPrimerPremio = objectProductosCompletos.getString("sbPrimerPremio");
                        String sbSegundoPremio = objectProductosCompletos.getString("sbSegundoPremio");
                        String sbTercerPremio = objectProductosCompletos.getString("sbTercerPremio");
                        String sbPrecio = objectProductosCompletos.getString("sbPrecio");
                        String sbPrecioF = objectProductosCompletos.getString("sbPrecioF");
                        String sbNoSorteo = objectProductosCompletos.getString("sbNoSorteo");

                        productosVentaLoterias.setSbDescripcion(sbDescripcion);
                        productosVentaLoterias.setSbCantFracciones(nuCantFracciones);
                        productosVentaLoterias.setBtLogoCabecera(decodedByte);
                        productosVentaLoterias.setSbNumeroProductoLoteriaNac(sbNumeroLoteriaNacional);
                        productosVentaLoterias.setSbFechaCierre(sbFechaCierre);
                        productosVentaLoterias.setSbPrimerPremio(sbPrimerPremio);
                        productosVentaLoterias.setSbSegundoPremio(sbSegundoPremio);
                        productosVentaLoterias.setSbTercerPremio(sbTercerPremio);
                        productosVentaLoterias.setSbPrecio(sbPrecio);
                        productosVentaLoterias.setSbPrecioF(sbPrecioF);
                        productosVentaLoterias.setSbNoSorteo(sbNoSorteo);

                        lstInfoProductosCompletos.add(productosVentaLoterias);
                    }

                    // The card adapter is created only when products exist, and it scrolls
                    // horizontally. forVentaBoleto later replaces it with a fresh adapter, which
                    // clears the highlighted card.
                    objAdapterLoteriaNacional = new LoteriaNacionalAdapter(objFragment.getContext(), lstInfoProductosIncompletos);
                    objAdapterLoteriaNacional.setOnItemClickListener(this);
                    objFragment.rvProducts.setAdapter(objAdapterLoteriaNacional);
                    objFragment.rvProducts.setLayoutManager(new LinearLayoutManager(objFragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
                }


            // While "full bill" is checked, the fraction field follows the bill count at ten
            // fractions per bill. Typing 3 sets it to "30".
            objFragment.etCantidad.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!objFragment.etCantidad.getText().toString().equals("")) {
                        if ((objFragment.checkCompleto.isChecked())) {
                            System.out.println("entreee");
                            sbCantidad = String.valueOf((10  * Integer.parseInt(objFragment.etCantidad.getText().toString())));
                            objFragment.etCantFraccion.setText(sbCantidad);
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // In fraction mode the fraction count is capped at 10, so typing 15 turns into "10".
            // The setText call runs this watcher again, and that second pass sees 10 and leaves
            // the text alone.
            objFragment.etCantFraccion.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!objFragment.etCantFraccion.getText().toString().equals("")) {
                        if ((Integer.parseInt(objFragment.etCantFraccion.getText().toString()) > 10 && objFragment.checkFraccion.isChecked())) {
                            objFragment.etCantFraccion.setText("10");
                            System.out.println("soy 3");
                        }
                        if ((Integer.parseInt(objFragment.etCantFraccion.getText().toString()) < 0)) {
                            objFragment.etCantFraccion.setText("1");
                        }
                        if (objFragment.etCantFraccion.getText().toString().equals("")) {
                            if (Constants.DISPLAY_MONITOR)
                                objFragment.tvTotalVenta.setText("Total RD$0");
                            else
                                objFragment.btnTotal.setTitle("Total RD$0");
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // Monitor devices show bought tickets in a list on the screen, so that list is loaded
            // as soon as the handler is ready.
            if (Constants.DISPLAY_MONITOR)
                new ConsultarBoletosAsyncTask().execute();

        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }


    /**
     * Reloads jsDataUser from preferences. Callers use it to pick up values saved since the last
     * read, such as CONSECUTIVO_ACTUAL and FECHA_LOGIN.
     */
    private void loadPreferences() {
        try {
            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataUser);
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }


    /**
     * Handles the number-mode and purchase-type checkboxes, confirm, reprint, and the pay and add
     * buttons of the prize dialogs, each chosen by view id. Each number-mode case first sets up
     * the full-bill layout. If checkFraccion is checked, it then switches to the fraction layout
     * with one fraction.
     */
    @Override
    public void onClick(View view) {
        System.out.println("Entre al onClick del button");
        switch (view.getId()) {
            // Left-digit mode: the ticket number takes at most 3 characters, and a bill defaults
            // to 10 fractions. In fraction mode the bill count is locked and the fraction count
            // starts at 1.
            case R.id.checkIzquierda:
                positionRadioButton = 1;
                objFragment.llCantidadFraccion.setVisibility(View.GONE);
                objFragment.llCantidadBillete.setVisibility(View.VISIBLE);
                objFragment.etNoBoleto.setText("");
                objFragment.etCantFraccion.setText("1");
                objFragment.etCantFraccion.setText("" + "10");
                objFragment.etCantidad.setEnabled(true);
                // A LengthFilter only limits new input, which is why longer existing text is cut
                // to three characters just below.
                objFragment.etNoBoleto.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                objFragment.etNoBoleto.setEnabled(true);
                objFragment.etNoBoleto.requestFocus();
                objFragment.etNoBoleto.setFocusable(true);
                if (objFragment.etNoBoleto.getText().toString().length() > 3) {
                    objFragment.etNoBoleto.setText(objFragment.etNoBoleto.getText().toString().substring(0, 3));
                }
                System.out.println("Integer.parseInt(objFragment.etCantidad.getText().toString())");
                System.out.println(objFragment.etCantidad.getText().toString());
                if (objFragment.checkFraccion.isChecked()) {
                    objFragment.llCantidadBillete.setVisibility(View.GONE);
                    objFragment.llCantidadFraccion.setVisibility(View.VISIBLE);
                    objFragment.etNoBoleto.setText("");
                    objFragment.etCantFraccion.setText("" + "1");
                    objFragment.etNoBoleto.requestFocus();
                    objFragment.etNoBoleto.setFocusable(true);
                    objFragment.etNoBoleto.setEnabled(true);
                    objFragment.etCantidad.setEnabled(false);
                }
                break;

            // Right-digit mode has the same three-character limit and layout rules as left-digit
            // mode. Only the number-mode code stored in positionRadioButton differs.
            case R.id.checkDerecha:
                positionRadioButton = 2;
                objFragment.llCantidadFraccion.setVisibility(View.GONE);
                objFragment.llCantidadBillete.setVisibility(View.VISIBLE);
                objFragment.etNoBoleto.setText("");
                objFragment.etCantFraccion.setText("" + "10");
                objFragment.etCantidad.setEnabled(true);
                objFragment.etNoBoleto.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                objFragment.etNoBoleto.setEnabled(true);
                objFragment.etNoBoleto.requestFocus();
                objFragment.etNoBoleto.setFocusable(true);
                if (objFragment.etNoBoleto.getText().toString().length() > 3) {
                    objFragment.etNoBoleto.setText(objFragment.etNoBoleto.getText().toString().substring(0, 3));
                }
                if (objFragment.checkFraccion.isChecked()) {
                    objFragment.llCantidadBillete.setVisibility(View.GONE);
                    objFragment.llCantidadFraccion.setVisibility(View.VISIBLE);
                    objFragment.etNoBoleto.setText("");
                    objFragment.etCantFraccion.setText("" + "1");
                    objFragment.etNoBoleto.requestFocus();
                    objFragment.etNoBoleto.setFocusable(true);
                    objFragment.etCantFraccion.setEnabled(true);
                    objFragment.etNoBoleto.setEnabled(true);
                    objFragment.etCantidad.setEnabled(false);
                }
                break;

            // Specific-number mode takes up to 6 digits and fixes the bill count at 1 with its
            // field locked. The full number then picks a single ticket.
            case R.id.checkNumEspecifico:
                positionRadioButton = 3;
                objFragment.llCantidadFraccion.setVisibility(View.GONE);
                objFragment.llCantidadBillete.setVisibility(View.VISIBLE);
                objFragment.etNoBoleto.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                objFragment.etNoBoleto.setEnabled(true);
                objFragment.etCantFraccion.setText("" + "10");
                objFragment.etNoBoleto.setText("");
                objFragment.etCantidad.setText("1");
                objFragment.etNoBoleto.requestFocus();
                objFragment.etNoBoleto.setFocusable(true);
                objFragment.etCantidad.setEnabled(false);
                if (objFragment.checkFraccion.isChecked()) {
                    objFragment.llCantidadBillete.setVisibility(View.GONE);
                    objFragment.llCantidadFraccion.setVisibility(View.VISIBLE);
                    objFragment.etNoBoleto.setText("");
                    objFragment.etCantFraccion.setText("" + "1");
                    objFragment.etNoBoleto.requestFocus();
                    objFragment.etNoBoleto.setFocusable(true);
                    objFragment.etCantFraccion.setEnabled(true);
                    objFragment.etNoBoleto.setEnabled(true);
                    objFragment.etCantidad.setEnabled(false);
                }
                break;

            // Random mode disables the ticket number, because CompraBoletoAsyntask sends an empty
            // number when positionRadioButton is 0. Only the bill count, or the fraction count in
            // fraction mode, can be edited.
            case R.id.checkAleatorio:
                positionRadioButton = 0;
                objFragment.llCantidadFraccion.setVisibility(View.GONE);
                objFragment.llCantidadBillete.setVisibility(View.VISIBLE);
                objFragment.etNoBoleto.setText("");
                objFragment.etCantidad.setText("1");
                objFragment.etCantFraccion.setText("" + "10");
                objFragment.etCantidad.requestFocus();
                objFragment.etCantidad.setFocusable(true);
                objFragment.etNoBoleto.setEnabled(false);
                objFragment.etCantFraccion.setEnabled(false);
                objFragment.etCantidad.setEnabled(true);
                if (objFragment.checkFraccion.isChecked()) {
                    objFragment.llCantidadBillete.setVisibility(View.GONE);
                    objFragment.llCantidadFraccion.setVisibility(View.VISIBLE);
                    objFragment.etNoBoleto.setText("");
                    objFragment.etCantFraccion.setText("1");
                    objFragment.etCantFraccion.requestFocus();
                    objFragment.etCantFraccion.setFocusable(true);
                    objFragment.etCantFraccion.setEnabled(true);
                    objFragment.etNoBoleto.setEnabled(false);
                    objFragment.etCantidad.setEnabled(false);
                }
                break;


            // Full-bill purchase: one bill of 10 fractions with the fraction count locked. This
            // case and the fraction case are what re-enable the number-mode checkboxes after
            // printSale has disabled them.
            case R.id.checkCompleto:
                sbTipoCompra = "BILL";
                objFragment.etNoBoleto.setText("");
                objFragment.etCantidad.setText("1");
                objFragment.etCantFraccion.setText("" + "10");
                objFragment.llCantidadFraccion.setVisibility(View.GONE);
                objFragment.llCantidadBillete.setVisibility(View.VISIBLE);
                System.out.println("objFragment.radioGroup.getCheckedRadioButtonId() completo");
                System.out.println(objFragment.checkCompleto.isChecked());
                objFragment.etCantidad .setEnabled(true);
                objFragment.etCantFraccion.setEnabled(false);
                objFragment.checkAleatorio.setEnabled(true);
                objFragment.checkIzquierda.setEnabled(true);
                objFragment.checkDerecha.setEnabled(true);
                objFragment.checkNumEspecifico.setEnabled(true);
                break;

            // Fraction purchase: the bill count is locked at 1 and the fraction count starts at 1
            // and stays editable.
            case R.id.checkFraccion:
                sbTipoCompra = "FRAC";
                objFragment.etCantFraccion.setEnabled(true);
                objFragment.etCantidad.setEnabled(false);
                objFragment.etCantidad.setText("1");
                objFragment.etCantFraccion.setText("1");
                objFragment.etNoBoleto.setText("");
                objFragment.checkAleatorio.setEnabled(true);
                objFragment.etCantidad.setText("1");
                objFragment.checkIzquierda.setEnabled(true);
                objFragment.checkDerecha.setEnabled(true);
                objFragment.checkNumEspecifico.setEnabled(true);
                objFragment.llCantidadBillete.setVisibility(View.GONE);
                objFragment.llCantidadFraccion.setVisibility(View.VISIBLE);
                break;

            case R.id.btnConfirmar:
                validarApuesta();
                break;

            // Reprints every ticket of the last sale, with a "COPIA" header, from the saved header
            // fields and lstDetalleVentaBoletos. forVentaBoleto refills sbReImpresion, and it is
            // emptied right after, so each sale can be reprinted only once.
            case R.id.btnReImprimir:
                if (!sbReImpresion.equals("")) {
                    try {
                        forVentaBoleto(sbDescripcion, sbFechaEmision, sbSorteo, true, sbPrecio, sbCodigoTrans);
                        sbReImpresion = "";
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utilities.showAlertDialog(objFragment.context, e.getMessage());
                    }
                } else
                    Snackbar.make(view, objFragment.getContext().getString(R.string.msj_no_re_impresiones_disponibles), Snackbar.LENGTH_LONG).show();
                break;

            case R.id.btnPagar:
                this.showPopUpEnvioInformacionBoleto();
                break;

            // Adds a typed ticket to the payment list. The loop finds the matching winning ticket
            // (posicionI keeps the last match) and notes whether its status is "true", which is
            // refused with msg_error_ticket_ya_pago. A known ticket that is not yet in
            // lstTicketsVista has its prize added to the total and is appended. The input box is
            // cleared in every case except the refused one.
            case R.id.btnAgregar:
                if (!etNoTicket.getText().toString().equals("") || !etNoTicket.getText().toString().isEmpty()) {
                    boolean igualCodigo = true;
                    boolean ticketPermitido = false;
                    int posicionI = 0;
                    for (int i = 0; i < lstTicketsGanadores.size(); i++) {
                        if (etNoTicket.getText().toString().equals(lstTicketsGanadores.get(i).getSbTicket())) {
                            if (lstTicketsGanadores.get(i).getSbEstado().equals("true"))
                                ticketPermitido = true;
                            System.out.println("Encontro resultados iguales");
                            igualCodigo = false;
                            posicionI = i;
                        }
                    }
                    if(!ticketPermitido) {
                        if (!igualCodigo) {
                            boolean permitido = true;
                            for (int i = 0; i < lstTicketsVista.size(); i++) {
                                if (lstTicketsGanadores.get(posicionI).getSbTicket().equals(lstTicketsVista.get(i).getSbTicket())) {
                                    permitido = false;
                                }
                            }
                            if (permitido) {
                                TicketsGanadoresLotNacional objTicketsGanadores = new TicketsGanadoresLotNacional();
                                objTicketsGanadores.setSbTicket(lstTicketsGanadores.get(posicionI).getSbTicket());
                                objTicketsGanadores.setSbPremio(lstTicketsGanadores.get(posicionI).getSbPremio());
                                this.totalizarTicketsGanadores("+", posicionI);
                                lstTicketsVista.add(objTicketsGanadores);
                                agregarTicketPagoPremios();
                            } else
                                Utilities.showAlertDialog(this.objFragment.context, this.objFragment.context.getString(R.string.msg_error_ticket_ya_ingresado));
                        } else
                            Utilities.showAlertDialog(this.objFragment.context, this.objFragment.context.getString(R.string.msg_error_numero_digitado_no_existe));
                        etNoTicket.setText("");
                    }
                    else
                        Utilities.showAlertDialog(this.objFragment.context, this.objFragment.context.getString(R.string.msg_error_ticket_ya_pago));
                } else
                    Utilities.showAlertDialog(this.objFragment.context, this.objFragment.context.getString(R.string.msj_error_numero_invalido));
                break;
        }
    }


    /**
     * Adds or subtracts one prize from the shown total using whole units only. "$1,500.00" becomes
     * "1500" after removing "$" and ",". Adding a prize of "$250.50" gives 1500 + 250 = 1750,
     * shown as "$" plus the two-decimal format. With "+" the index refers to lstTicketsGanadores,
     * with "-" to lstTicketsVista, so a removal must be totalled before its row is removed.
     */
    private void totalizarTicketsGanadores(String simbolo, int posicion) {
        String sbTotal = "";
        String[] arrTotal = tvValorTotal.getText().toString().replaceAll("[$,]", "").split("\\.");
        if(simbolo.equals("+")) {
            sbTotal = (lstTicketsGanadores.get(posicion).getSbPremio().replace("$", ""));
        }else
            sbTotal = (lstTicketsVista.get(posicion).getSbPremio().replace("$", ""));

        String[] prepararTotal = sbTotal.split("\\.");
        int total = Integer.parseInt(arrTotal[0]);
        int valor = Integer.parseInt(prepararTotal[0]);
        if(simbolo.equals("+")) {
            int suma = total + valor;
            tvValorTotal.setText("$"+Utilities.formatDoubleDosDecimales(suma));
        }else {
            int suma = total - valor;
            tvValorTotal.setText("$"+Utilities.formatDoubleDosDecimales(suma));
        }
    }

    /**
     * Rebuilds the payment list adapter on every change and shows the list only when it has rows.
     * Enabling the pay button depends on positiveButtonModalConfirmPago, which is set only after
     * the prize popup is shown.
     */
    private void agregarTicketPagoPremios() {
        System.out.println("Entro a la creacion del recyclerview");
        if (lstTicketsVista.isEmpty()) {
            positiveButtonModalConfirmPago.setEnabled(false);
            ltrvInfoTickets.setVisibility(View.GONE);
        } else {
            positiveButtonModalConfirmPago.setEnabled(true);
            ltrvInfoTickets.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.objFragment.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        objAdapterGanadores = new PagoGanadoresLotNacionalAdapter(this.objFragment.context, lstTicketsVista);
        objAdapterGanadores.setOnItemClickListener(this);
        rvInfoTickets.setLayoutManager(linearLayoutManager);
        rvInfoTickets.setAdapter(objAdapterGanadores);
    }

    /**
     * Asks for the draw number and ticket number of a winning ticket. Both fields must be filled
     * and the ticket number must have at least 7 characters before ConsultarBoletoGanadorAsyntask
     * is started. Otherwise an alert is shown and the dialog closes.
     */
    private void showPopUpEnvioInformacionBoleto() {
        AlertDialog.Builder builder = null;
        if (Constants.DISPLAY_MONITOR)
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        else
            builder = new AlertDialog.Builder(objFragment.context);

        View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_envio_informacion_ticket, null);
        final EditText etNuSorteo = (EditText) view.findViewById(R.id.etNuSorteo);
        final EditText etNuBoleto = (EditText) view.findViewById(R.id.etNuBoleto);

        builder.setView(view)
                .setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utilities.hideSoftInput(activity, etNuSorteo);
                        dialog.cancel();
                    }
                })

                .setPositiveButton(objFragment.getString(R.string.btn_consultar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!Utilities.isEmpty(etNuSorteo.getText().toString()) && !Utilities.isEmpty(etNuBoleto.getText().toString())) {
                            if (etNuBoleto.getText().toString().length() >= 7) {
                                new ConsultarBoletoGanadorAsyntask().execute(etNuSorteo.getText().toString(), etNuBoleto.getText().toString());
                            } else
                                Utilities.showAlertDialog(objFragment.context, "Debe ingresar un valor válido para el campo Número Boleto");
                        } else {
                            Utilities.showAlertDialog(objFragment.context, "Debe ingresar un valor válido para los campos");
                            Utilities.hideSoftInput(activity, etNuSorteo);
                        }
                    }
                });
        // Hides the keyboard for both inputs and for the sale quantity field whenever this dialog
        // goes away, whichever button closed it.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Utilities.hideSoftInput(activity, etNuSorteo);
                Utilities.hideSoftInput(activity, etNuBoleto);
                Utilities.hideSoftInput(activity, objFragment.etCantidad);
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }


    /**
     * Adds or removes the fraction of the clicked row according to its checkbox. remove drops only
     * the first equal string, so rows with the same fraction value share entries.
     */
    @Override
    public void onItemClick(AnularLotNacionalAdapter.ViewHolder holder, int position, int rowId) {
        if (holder.flCheckSelected.isChecked()) {
            arrBoletosAnular.add(lstAnularLotNacional.get(position).getSbFraccion());
        } else {
            arrBoletosAnular.remove(lstAnularLotNacional.get(position).getSbFraccion());
        }
    }


    /**
     * The prize is subtracted while the row is still at this position, then the row is removed and
     * the list redrawn.
     */
    @Override
    public void onItemClick(PagoGanadoresLotNacionalAdapter.ViewHolder holder, int position, int rowId) {
        this.totalizarTicketsGanadores("-", position);
        lstTicketsVista.remove(position);
        this.agregarTicketPagoPremios();
    }


    /**
     * Shows the winning-ticket popup from a lookup reply. Both ticket lists are emptied first, so
     * each lookup starts from an empty payment list. After the two-character prefix, the first
     * record holds the date, the time, the draw number, the ticket number and a block of prize
     * lines. The views captured here are used later by btnAgregar, totalizarTicketsGanadores and
     * inflatePopUp.
     */
    private void showPopUpInformacionDelBoleto(String response) {
        try {
            AlertDialog.Builder builder = null;
            if (Constants.DISPLAY_MONITOR)
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            else
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemePDA);

            MessageError objMessageError = new MessageError(response);
            this.lstTicketsGanadores.clear();
            this.lstTicketsVista.clear();

            if (objMessageError.esExitosa()) {

                String sbDataResponse = response.substring(2);

                View view = objFragment.getLayoutInflater(null).inflate(Constants.DISPLAY_MONITOR?
                        R.layout.popup_informacion_ganador_lot_nacional_d2: R.layout.popup_informacion_ganador_lot_nacional, null);
                Button btnAgregar;
                Parser objRegistros = new Parser(sbDataResponse, Constants.SEPARADOR_REGISTRO);
                Parser objCampoPremio = new Parser(objRegistros.nextString(), Constants.SEPARADOR_CAMPO);
                tvValorTotal = view.findViewById(R.id.tvValorTotal);
                ltrvInfoTickets = view.findViewById(R.id.ltrvInfoTickets);
                TextView tvFechaPremio = view.findViewById(R.id.tvFecha);
                tvFechaPremio.setText(objCampoPremio.nextString());

                TextView tvFechaHora2 = view.findViewById(R.id.tvHora);
                String sbFecha = objCampoPremio.nextString();
                String[] arrfecha = sbFecha.split(":");
                // Removes the first two characters of the seconds part. "10:30:45 PM" splits into
                // "10", "30" and "45 PM", and is shown as "10:30 PM".
                tvFechaHora2.setText(arrfecha[0].concat(":").concat(arrfecha[1]).concat(arrfecha[2].substring(2, arrfecha[2].length())));

                TextView tvNoSorteo = view.findViewById(R.id.tvNoSorteo);
                tvNoSorteo.setText(objCampoPremio.nextString());
                TextView tvNoBoleto = view.findViewById(R.id.tvNoBoleto);
                tvNoBoleto.setText(objCampoPremio.nextString());
                rvInfoTickets = view.findViewById(R.id.rvInfoTickets);
                // The first line of the prize block is skipped. Each later line is split on
                // SEPARADOR_FIRMA into ticket number, prize and status flag.
                Parser objPremios = new Parser(objCampoPremio.nextString(), Constants.SEPARADOR_LINEA);
                objPremios.nextString();
                while (objPremios.hasMoreTokens()) {
                    Parser objRegistrosPremios = new Parser(objPremios.nextString(), Constants.SEPARADOR_FIRMA);
                    TicketsGanadoresLotNacional objTicketsGanadores = new TicketsGanadoresLotNacional();
                    objTicketsGanadores.setSbTicket(objRegistrosPremios.nextString());
                    objTicketsGanadores.setSbPremio(objRegistrosPremios.nextString());
                    objTicketsGanadores.setSbEstado(objRegistrosPremios.nextString());
                    this.lstTicketsGanadores.add(objTicketsGanadores);
                }

                for (int i = 0; i < lstTicketsGanadores.size(); i++) {
                    System.out.println("lstTicketsGanadores.get(i).getSbTicket()");
                    System.out.println(lstTicketsGanadores.get(i).getSbTicket());
                    System.out.println(lstTicketsGanadores.get(i).getSbPremio());
                }

                // btnAgregar is routed to this handler's onClick, which reads etNoTicket, so both
                // must come from the same popup.
                btnAgregar = view.findViewById(R.id.btnAgregar);
                etNoTicket = view.findViewById(R.id.etNoTicket);
                btnAgregar.setOnClickListener(this);
                builder.setView(view)
                        .setNegativeButton(objFragment.getString(R.string.btn_cancelar_min), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })

                        .setPositiveButton(objFragment.getString(R.string.btn_Pagar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                inflatePopUp(tvNoSorteo.getText().toString(), tvNoBoleto.getText().toString());
                            }
                        });

                AlertDialog alertDialog = builder.create();

                alertDialog.show();
                // AlertDialog creates its buttons during show, so the pay button is fetched only
                // afterwards. It starts disabled until a ticket is added.
                positiveButtonModalConfirmPago = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButtonModalConfirmPago.setEnabled(false);
            } else {
                Utilities.showAlertDialog(this.objFragment.context, objMessageError.sbDescripcion);
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation of the payment, with "{cambiar}" in the message replaced by the
     * current total. Confirming sends the payment request.
     */
    private void inflatePopUp(String sbNoSorteo, String sbNoBoleto) {
        AlertDialog.Builder builder = null;
        if (Constants.DISPLAY_MONITOR)
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        else
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogThemePDA);

        View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_confirmacion_pago_boleto, null);

        TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
        String mensaje = tvMensaje.getText().toString();
        mensaje = mensaje.replace("{cambiar}", tvValorTotal.getText().toString());
        tvMensaje.setText(mensaje);

        if (Constants.DISPLAY_MONITOR)
            tvMensaje.setTextSize(30);

        builder.setView(view)
                .setNegativeButton(objFragment.getString(R.string.btn_cancelar_min), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })

                .setPositiveButton(objFragment.getString(R.string.confirmar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        maquetacionTicketsEnvioBackend(sbNoSorteo, sbNoBoleto);
                    }
                });
        builder.create().show();
    }

    /**
     * Sends each ticket number followed by SEPARADOR_FIRMA, so two tickets T1 and T2 become "T1",
     * separator, "T2", separator. The draw number, the ticket number and Constants.FALSE_STRING go
     * with them.
     */
    private void maquetacionTicketsEnvioBackend(String noSorteo, String nuBoleto) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lstTicketsVista.size(); i++) {
            sb.append(lstTicketsVista.get(i).getSbTicket()+Constants.SEPARADOR_FIRMA);
        }
        new ComprarBoletoGanadorAsyntask().execute(sb.toString(), noSorteo, nuBoleto, Constants.FALSE_STRING);
    }

    /**
     * Prints the payment receipt. The reply is split from its start without removing the prefix,
     * and its first record is skipped. The second record gives the date and time. The third is a
     * list whose first item is skipped and whose other items hold code, an ignored field, ticket
     * and value. The fourth record is the approval number.
     */
    private void reciboPagoPremio(String response) {
        try {
            MessageError objMessageError = new MessageError(response);
            if (objMessageError.esExitosa()) {

                String sbEncabezado2 = objDataUser.getString("ENCABEZADO_2");
                String sbEncabezado1 = objDataUser.getString("ENCABEZADO_1");
                String sbNombreBanca = objDataUser.getString("NOMBRE_BANCA");

                Parser objRegistroPago = new Parser(response, Constants.SEPARADOR_REGISTRO);
                objRegistroPago.nextString();

                Parser objRegistroFechaImpresionPremios = new Parser(objRegistroPago.nextString(), Constants.SEPARADOR_CAMPO);

                String sbFecha = BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold(objFragment.getString(R.string.tittle_reporte_pago_de_premio))) + "\n";
                sbFecha += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbEncabezado1)+"\n");
                sbFecha += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbEncabezado2)+"\n");
                sbFecha += BluetoothUtilPrinter.bold(Utilities.centrarCadena(sbNombreBanca)+"\n");
                sbFecha += BluetoothUtilPrinter.bold(BluetoothUtilPrinter.center(objRegistroFechaImpresionPremios.nextString()+"    "+objRegistroFechaImpresionPremios.nextString())) + "\n\n";

                Parser objRegistroTicket = new Parser(objRegistroPago.nextString(), Constants.SEPARADOR_FIRMA);
                objRegistroTicket.nextString();

                String sbFinal = sbFecha;
                sbFinal += BluetoothUtilPrinter.bold(BluetoothUtilPrinter.left(Utilities.padString("Ticket",11," ","L"))+Utilities.padString("Valor",10," ", "L")) + "\n\n";
                int cuenta = 0, total = 0;
                boolean apta = true;
                StringBuilder sbBoletosErrados = new StringBuilder();
                while (objRegistroTicket.hasMoreTokens()) {
                    Parser objPago = new Parser(objRegistroTicket.nextString(), Constants.SEPARADOR_CAMPO);

                    String sbCodigo = objPago.nextString();
                    objPago.nextString();
                    String sbTicket = objPago.nextString();
                    String sbValor = objPago.nextString();

                    // Only code "201" counts as paid. Its value is printed and its whole units
                    // added to the total, so "150.75" and "200.00" give 350. Any other code adds
                    // the ticket to the failed list instead.
                    if(sbCodigo.equals("201")) {
                        String sbVal = Utilities.padString(sbTicket, 9, " ", "L");
                        sbFinal += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.left(sbVal + "    " +
                                 Utilities.padString("$" + Utilities.formatDoubleDosDecimales(Double.parseDouble(sbValor)), 9, " ", "L"))) + "\n\n";
                        int numero = Integer.parseInt(sbValor.split("\\.")[0]);
                        total += numero;
                    }else{
                        cuenta++;
                        apta = false;
                        System.out.println("Aca esta el ticket");
                        sbBoletosErrados.append(sbTicket);
                        sbBoletosErrados.append(Constants.SEPARADOR_LOTERIAS);
                    }
                }

                sbFinal += BluetoothUtilPrinter.bold(BluetoothUtilPrinter.center("--------------------------------")) + "\n\n";
                sbFinal += BluetoothUtilPrinter.bold(BluetoothUtilPrinter.center("Total pagado    $"+Utilities.formatDoubleDosDecimales(total))) + "\n\n";
                String sbAprobacion = objRegistroPago.nextString();
                sbFinal += BluetoothUtilPrinter.fontNormal(Utilities.centrarCadena("Aprobacion:"+sbAprobacion) + "\n\n\n");
                System.out.println("Aca esta el ticket");
                System.out.println(sbFinal);
                // The receipt is printed even when some tickets failed, and the failed ones are
                // then shown in a popup.
                new ImprimirAsyncTask().execute(sbFinal);
                if(!apta) {
                    inflatePopUpTicketsErrados(sbBoletosErrados.toString(), cuenta);
                }
            } else {
                Utilities.showAlertDialog(this.objFragment.context, objMessageError.sbDescripcion);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the failed tickets. The last character is removed, which drops the separator appended
     * after the final ticket when SEPARADOR_LOTERIAS is one character long. Two or more tickets
     * use the plural message, and "{tickets}" is replaced by the list.
     */
    private void inflatePopUpTicketsErrados(String boletosErrados, int cantidad){
        String mensaje = "";
        boletosErrados = boletosErrados.substring(0, boletosErrados.length()-1);
        if(cantidad>=2) {
            mensaje = this.objFragment.context.getString(R.string.msg_error_tickets_errados);
        }else
            mensaje = this.objFragment.context.getString(R.string.msg_error_ticket_errado);
        mensaje = mensaje.replace("{tickets}", boletosErrados);

        AlertDialog.Builder builder = null;
        if (Constants.DISPLAY_MONITOR)
            builder = new AlertDialog.Builder(this.objFragment.context, R.style.CustomDialogThemePDA);
        else
            builder = new AlertDialog.Builder(this.objFragment.context);
        builder.setMessage(mensaje).setTitle(this.activity.getString(R.string.msg_error_pago_premios))
                .setIcon(R.mipmap.error).setCancelable(false)
                .setNegativeButton(this.activity.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
        if(Constants.DISPLAY_MONITOR) {
            TextView tv = (TextView) alert.findViewById(android.R.id.message);
            tv.setTextSize(26);
        }
    }


    /**
     * Checks the sale before asking for confirmation. With an empty ticket number, modes 1 to 3
     * are rejected first. Both branches then require a chosen product, a quantity other than "",
     * "0" or "00", and a checked purchase type. Only then is the confirmation dialog built, and it
     * starts CompraBoletoAsyntask.
     */
    private void validarApuesta() {
        System.out.println("objFragment.checkCompleto.isChecked()  "+String.valueOf(objFragment.checkCompleto.isChecked()));
        System.out.println("objFragment.checkCompleto.isChecked()  "+String.valueOf(objFragment.checkFraccion.isChecked()));
        if ((objFragment.etNoBoleto.getText().toString().equals(""))) {
            if ((positionRadioButton == 1) || (positionRadioButton == 2) || (positionRadioButton == 3))
                Utilities.showAlertDialog(this.objFragment.context, "Digite al menos un número o use una jugada aleatoria.");
            else {
                if (positionOperatorRefresh == -1)
                    Utilities.showAlertDialog(this.objFragment.context, "Seleccione una lotería");
                else {
                    if ((objFragment.etCantidad.getText().toString().equals("")) || (objFragment.etCantidad.getText().toString().equals("0")) || (objFragment.etCantidad.getText().toString().equals("00")))
                        Utilities.showAlertDialog(this.objFragment.context, "Digite al menos un número en cantidad");
                    else  {
                        if ((!objFragment.checkFraccion.isChecked()) && (!objFragment.checkCompleto.isChecked()))
                            Utilities.showAlertDialog(this.objFragment.context, "Seleccione tipo de compra");
                        else {
                            AlertDialog.Builder builder = null;
                            if (Constants.DISPLAY_MONITOR)
                                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
                            else
                                builder = new AlertDialog.Builder(objFragment.context);
                            View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_confirmacion_venta_boleto, null);

                            if (Constants.DISPLAY_MONITOR) {
                                TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
                                tvMensaje.setTextSize(30);
                            }

                            builder.setView(view)
                                    .setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })

                                    .setPositiveButton(objFragment.getString(R.string.confirmar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            new CompraBoletoAsyntask().execute( );
                                        }
                                    });
                            builder.create().show();
                        }

                    }
                }
            }
        } else {
            if (positionOperatorRefresh == -1)
                Utilities.showAlertDialog(this.objFragment.context, "Seleccione una lotería");
            else {
                if ((objFragment.etCantidad.getText().toString().equals("")) || (objFragment.etCantidad.getText().toString().equals("0")) || (objFragment.etCantidad.getText().toString().equals("00")))
                    Utilities.showAlertDialog(this.objFragment.context, "Digite al menos un número en cantidad");
                else {
                    if ((!objFragment.checkFraccion.isChecked()) && (!objFragment.checkCompleto.isChecked()))
                        Utilities.showAlertDialog(this.objFragment.context, "Seleccione tipo de compra");
                    else {
                        AlertDialog.Builder builder = null;
                        if (Constants.DISPLAY_MONITOR)
                            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
                        else
                            builder = new AlertDialog.Builder(objFragment.context);
                        View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_confirmacion_venta_boleto, null);

                        if (Constants.DISPLAY_MONITOR) {
                            TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
                            tvMensaje.setTextSize(30);
                        }

                        builder.setView(view)
                                .setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })

                                .setPositiveButton(objFragment.getString(R.string.confirmar), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new CompraBoletoAsyntask().execute();
                                    }
                                });
                        builder.create().show();
                    }
                }
            }
        }
    }



    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * As a TextWatcher, caps the bill quantity at 20 and redraws the total. With a product chosen,
     * the total is fractions × whole price per fraction: "50.00" with 3 fractions gives 150. For
     * "BILL" it is bills × price × fractions per bill: 2 × 50 × 10 = 1000. An empty quantity shows
     * "Total RD$0".
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!objFragment.etCantidad.getText().toString().equals("")) {
            if (Integer.parseInt(objFragment.etCantidad.getText().toString()) > 20) {
                objFragment.etCantidad.setText("20");
            }
            if (Integer.parseInt(objFragment.etCantidad.getText().toString()) < 0) {
                objFragment.etCantidad.setText("1");
            }
            if (objFragment.etCantidad.getText().toString().equals("")) {
                if (Constants.DISPLAY_MONITOR)
                    objFragment.tvTotalVenta.setText("Total RD$0");
                else
                    objFragment.btnTotal.setTitle("Total RD$0");
            }
            if (positionOperatorRefresh != -1) {
                String[] miVal = lstInfoProductosCompletos.get(positionOperator).getSbPrecioF().split("\\.");
                int total = ((objFragment.etCantFraccion.getText().toString().equals("")) ? 0 : Integer.parseInt(objFragment.etCantFraccion.getText().toString())) * Integer.parseInt(miVal[0]);
                if (sbTipoCompra == "BILL") {
                    total = ((objFragment.etCantidad.getText().toString().equals("")) ? 0 : Integer.parseInt(objFragment.etCantidad.getText().toString())) * Integer.parseInt(miVal[0]) * Integer.parseInt(lstInfoProductosCompletos.get(positionOperator).getSbCantFracciones());
                }
                if (!Constants.DISPLAY_MONITOR)
                    objFragment.btnTotal.setTitle("Total RD$" + total);
                else
                    objFragment.tvTotalVenta.setText("Total RD$" + total);
            }
        } else {
            if (Constants.DISPLAY_MONITOR)
                objFragment.tvTotalVenta.setText("Total RD$0");
            else
                objFragment.btnTotal.setTitle("Total RD$0");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }




    /**
     * Clicking a card toggles its marker. Selecting a card stores its index in both position
     * fields and shows the total for the current quantities. Hiding the marker leaves both fields
     * unchanged, so the last selected product stays the one that is sold.
     */
    @Override
    public void onItemClick(LoteriaNacionalAdapter.ViewHolder holder, int position, int rowId) {
        if (holder.flOperadorSelected.getVisibility() == View.VISIBLE) {
            holder.flOperadorSelected.setVisibility(View.INVISIBLE);
        } else {
            holder.flOperadorSelected.setVisibility(View.VISIBLE);
            this.positionOperator = position;
            this.positionOperatorRefresh = position;
            String[] miVal = lstInfoProductosCompletos.get(position).getSbPrecioF().split("\\.");
            int total = ((objFragment.etCantFraccion.getText().toString().equals("")) ? 0 : Integer.parseInt(objFragment.etCantFraccion.getText().toString())) * Integer.parseInt(miVal[0]);
            if (sbTipoCompra == "BILL") {
                total = ((objFragment.etCantidad.getText().toString().equals("")) ? 0 : Integer.parseInt(objFragment.etCantidad.getText().toString())) * Integer.parseInt(miVal[0]) * Integer.parseInt(lstInfoProductosCompletos.get(positionOperator).getSbCantFracciones());
            }

            if (!Constants.DISPLAY_MONITOR)
                objFragment.btnTotal.setTitle("Total RD$" + total);
            else
                objFragment.tvTotalVenta.setText("Total RD$" + total);
        }
    }

    /**
     * Opens the detail of the clicked bought ticket. The position is passed as a string and is
     * also saved in sbPositionDetalleAnulacion.
     */
    @Override
    public void onItemClick(BoletosLoteriaNacionalAdapter.ViewHolder holder, int position, int rowId) {
        new ConsultarInformacionDetalladaBoletoAsyntask().execute(String.valueOf(position));
    }


    /**
     * Builds the detail and cancellation popup. The selections left from the previous popup are
     * cleared first. Each record after the prefix gives id, purchase type, ticket and fraction. An
     * empty reply makes get(0) throw, and the catch shows the message as an alert.
     */
    private void maquetearPopUpInformacionBoleto(String response) {
        try {
            arrBoletosAnular.clear();
            AnularLotNacionalAdapter.validarSelect(false);
            lstAnularLotNacional.clear();
            AlertDialog.Builder builder = null;
            if (Constants.DISPLAY_MONITOR)
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            else
                builder = new AlertDialog.Builder(objFragment.context);
            String serviciosRespuesta = response.substring(2);
            Parser Registros = new Parser(serviciosRespuesta, Constants.SEPARADOR_REGISTRO);
            while (Registros.hasMoreTokens()) {
                Parser Campos = new Parser(Registros.nextString(), Constants.SEPARADOR_CAMPO);
                AnularLotNacional objAnularLotNacional = new AnularLotNacional();
                objAnularLotNacional.setSbId(Campos.nextString());
                objAnularLotNacional.setSbTipoCompra(Campos.nextString());
                objAnularLotNacional.setSbTicket(Campos.nextString());
                objAnularLotNacional.setSbFraccion(Campos.nextString());
                lstAnularLotNacional.add(objAnularLotNacional);
            }


            LayoutInflater layoutInflater = objFragment.getLayoutInflater(null);
            View view = null;
            if (Constants.DISPLAY_MONITOR)
                view = layoutInflater.inflate(R.layout.popup_detalle_boletos_loteria_nacional_large, null);
            else
                view = layoutInflater.inflate(R.layout.popup_detalle_boletos_loteria_nacional, null);
            TextView fechaDetalleLotNacional = view.findViewById(R.id.tvfechaDetallesLotNacional);
            TextView horaDetalleLotNacional = view.findViewById(R.id.tvhoraDetalleLotNacional);
            TextView CodigoTransaccionDetalleLotNacional = view.findViewById(R.id.tvCodigoTransaccionDetalleLotNacional);
            TextView Fraccion = view.findViewById(R.id.tvFraccion);
            RecyclerView rvdetallesBoletosLoteriaNacional = view.findViewById(R.id.rvdetallesBoletosLoteriaNacional);
            Button btnAnularDetalle = (Button) view.findViewById(R.id.btnAnularDetalle);
            CheckBox checkTodosLotNacional = view.findViewById(R.id.tvCheckTodos);
            Button btnCerrarDetalleLotNacional = view.findViewById(R.id.btnCerrarDetalle);

            loadPreferences();
            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            JSONObject objectUser = new JSONObject(sbDataUser);
            fechaDetalleLotNacional.setText(String.valueOf(objectUser.get("FECHA_LOGIN")));
            // The transaction code is shown from its fourteenth character on, after "***". A code
            // of 13 characters or fewer throws here.
            CodigoTransaccionDetalleLotNacional.setText("***"+ lstInfoBoletosLoteriaNacional.get(Integer.parseInt(sbPositionDetalleAnulacion)).getSbCodigoTransaccion().substring(13));
            horaDetalleLotNacional.setText(lstInfoBoletosLoteriaNacional.get(Integer.parseInt(sbPositionDetalleAnulacion)).getSbHora());
            Fraccion.setText(lstAnularLotNacional.get(0).getSbTipoCompra().equals("BILL")?objFragment.context.getString(R.string.lblcheckCompleto):objFragment.context.getString(R.string.lblcheckFraccion));
            objAdapterAnularBoletosLotNacional = new AnularLotNacionalAdapter(objFragment.getContext(), lstAnularLotNacional);
            objAdapterAnularBoletosLotNacional.setOnItemClickListener(this);
            rvdetallesBoletosLoteriaNacional.setLayoutManager(new LinearLayoutManager(objFragment.getContext(), LinearLayoutManager.VERTICAL, false));
            rvdetallesBoletosLoteriaNacional.setAdapter(objAdapterAnularBoletosLotNacional);

            // Ticking "all" sets every row checkbox through the adapter's static flag and rebinds
            // the list. It also switches sbTipoCancelacion to "1" and adds only the first row's
            // fraction to arrBoletosAnular.
            checkTodosLotNacional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AnularLotNacionalAdapter.validarSelect(checkTodosLotNacional.isChecked());
                    rvdetallesBoletosLoteriaNacional.setAdapter(objAdapterAnularBoletosLotNacional);
                    if (checkTodosLotNacional.isChecked()) {
                        sbTipoCancelacion = "1";
                        arrBoletosAnular.add(lstAnularLotNacional.get(0).getSbFraccion());
                    } else {
                        sbTipoCancelacion = "2";
                        arrBoletosAnular.remove(lstAnularLotNacional.get(0).getSbFraccion());
                    }
                }
            });
            btnAnularDetalle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmarAnulacionPopup();
                }
            });
            btnCerrarDetalleLotNacional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertPopUp.dismiss();
                }
            });

            builder.setView(view);
            alertPopUp = builder.create();
            alertPopUp.show();

        } catch (Exception ex) {
            Utilities.showAlertDialog(this.objFragment.context, ex.getMessage());
        }
    }

    /**
     * Saves the bill quantity typed for this sale, then parses and prints the reply.
     */
    private void procesarVenta(String response) throws AppException {
        try {
            this.countDetalles = Integer.parseInt(objFragment.etCantidad.getText().toString());
            printSale(response);

        } catch (AppException | JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The products menu item reloads the list of bought tickets. Every item is reported as
     * handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_productos) {
            new ConsultarBoletosAsyncTask().execute();
        }
        return true;
    }

    /**
     * Monitor version of the bought-ticket list, shown inline. Each record gives transaction code,
     * time, ticket code and ticket number. A failed reply hides the list.
     */
    private void showBoletosCompradosD2(String response) {
        try {
            MessageError objMessageError = new MessageError(response);
            this.lstInfoBoletosLoteriaNacional.clear();
            if (objMessageError.esExitosa()) {
                objFragment.rvBoletosLoteriaNacional.setVisibility(View.VISIBLE);
                String sbDataResponse = response.substring(2);
                Parser ResponseRegistro = new Parser(sbDataResponse, Constants.SEPARADOR_REGISTRO);

                while (ResponseRegistro.hasMoreTokens()) {
                    BoletosLoteriaNacional objBoletosLoteriaNacional = new BoletosLoteriaNacional();
                    Parser ResponseCampo = new Parser(ResponseRegistro.nextString(), Constants.SEPARADOR_CAMPO);
                    objBoletosLoteriaNacional.setSbCodigoTransaccion(ResponseCampo.nextString());
                    objBoletosLoteriaNacional.setSbHora(ResponseCampo.nextString());
                    objBoletosLoteriaNacional.setSbCodigoBoleto(ResponseCampo.nextString());
                    objBoletosLoteriaNacional.setSbNumeroBoleto(ResponseCampo.nextString());
                    this.lstInfoBoletosLoteriaNacional.add(objBoletosLoteriaNacional);
                }
                objAdapterBoletosLotNacional = new BoletosLoteriaNacionalAdapter(objFragment.getContext(), lstInfoBoletosLoteriaNacional);
                objFragment.rvBoletosLoteriaNacional.setAdapter(objAdapterBoletosLotNacional);
                objFragment.rvBoletosLoteriaNacional.setLayoutManager(new LinearLayoutManager(objFragment.getContext(), LinearLayoutManager.VERTICAL, false));
                objAdapterBoletosLotNacional.setOnItemClickListener(this);
            } else {
                objFragment.rvBoletosLoteriaNacional.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Popup version of the bought-ticket list, kept in alertAnular so a later cancellation can
     * close it. Error code 107 gets its own message, and other errors show the server description.
     */
    private void showPopUpBoletosComprados(String response) throws AppException {
        AlertDialog.Builder builder = new AlertDialog.Builder(objFragment.context);
        try {
            MessageError objMessageError = new MessageError(response);
            this.lstInfoBoletosLoteriaNacional.clear();
            if (objMessageError.esExitosa()) {
                String sbDataResponse = response.substring(2);
                Parser ResponseRegistro = new Parser(sbDataResponse, Constants.SEPARADOR_REGISTRO);

                while (ResponseRegistro.hasMoreTokens()) {
                    BoletosLoteriaNacional objBoletosLoteriaNacional = new BoletosLoteriaNacional();
                    Parser ResponseCampo = new Parser(ResponseRegistro.nextString(), Constants.SEPARADOR_CAMPO);
                    objBoletosLoteriaNacional.setSbCodigoTransaccion(ResponseCampo.nextString());
                    objBoletosLoteriaNacional.setSbHora(ResponseCampo.nextString());
                    objBoletosLoteriaNacional.setSbCodigoBoleto(ResponseCampo.nextString());
                    objBoletosLoteriaNacional.setSbNumeroBoleto(ResponseCampo.nextString());
                    this.lstInfoBoletosLoteriaNacional.add(objBoletosLoteriaNacional);
                }

                View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_boletos_loteria_nacional, null);
                RecyclerView rvBoletosLoteriaNacional = view.findViewById(R.id.rvBoletosLoteriaNacional);
                objAdapterBoletosLotNacional = new BoletosLoteriaNacionalAdapter(objFragment.context, lstInfoBoletosLoteriaNacional);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(objFragment.context);
                objAdapterBoletosLotNacional.setOnItemClickListener(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                rvBoletosLoteriaNacional.setAdapter(objAdapterBoletosLotNacional);
                rvBoletosLoteriaNacional.setLayoutManager(linearLayoutManager);

                builder.setView(view)
                        .setNegativeButton(objFragment.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertAnular = alertDialog;
            } else {
                if (objMessageError.nuCodigoError == 107)
                    Utilities.showAlertDialog(this.objFragment.context, "No se han hecho apuestas hace menos de 5 minutos");
                else
                    Utilities.showAlertDialog(this.objFragment.context, objMessageError.sbDescripcion);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Parses a successful sale reply. The first record holds, in order, an ignored field, the
     * description, price, draw, transaction code, another ignored field, the issue date and the
     * new consecutive number. The second record is a list whose first line is skipped and whose
     * other lines each give seven ticket fields in the order of the setters below.
     */
    private void printSale(String response) throws JSONException, AppException {
        lstDetalleVentaBoletos.clear();
        try {
            MessageError objMessageError = new MessageError(response);
            if (objMessageError.esExitosa()) {

                sbDataVenta = response.substring(2);
                Parser Registros = new Parser(sbDataVenta, Constants.SEPARADOR_REGISTRO);

                Parser objCamposPrincipales = new Parser(Registros.nextString(), Constants.SEPARADOR_CAMPO);
                objCamposPrincipales.nextString();
                this.sbDescripcion = objCamposPrincipales.nextString();
                this.sbPrecio = objCamposPrincipales.nextString();
                this.sbSorteo = objCamposPrincipales.nextString();
                this.sbCodigoTrans = objCamposPrincipales.nextString();
                objCamposPrincipales.nextString();
                this.sbFechaEmision = objCamposPrincipales.nextString();

                String sbConsecutivo = objCamposPrincipales.nextString();
                // The consecutive number is saved at once, because the next CompraBoletoAsyntask
                // reloads preferences and sends CONSECUTIVO_ACTUAL.
                jsDataUser.put("CONSECUTIVO_ACTUAL", sbConsecutivo);
                Utilities.setDataUserPreferences(this.objFragment.context, jsDataUser);


                Parser RegistrosVentasBoletos = new Parser(Registros.nextString(), Constants.SEPARADOR_LINEA);
                RegistrosVentasBoletos.nextString();
                while (RegistrosVentasBoletos.hasMoreTokens()) {
                    DetallesVentaBoletosLoteriaNacional objBoletosLoteriaNacional = new DetallesVentaBoletosLoteriaNacional();
                    Parser RegistroVentaBoletos = new Parser(RegistrosVentasBoletos.nextString(), Constants.SEPARADOR_CAMPO);


                    objBoletosLoteriaNacional.setSbBoleto(RegistroVentaBoletos.nextString());
                    objBoletosLoteriaNacional.setSbNumeroControl(RegistroVentaBoletos.nextString());
                    objBoletosLoteriaNacional.setSbPrecioFraccion(RegistroVentaBoletos.nextString());
                    objBoletosLoteriaNacional.setSbCodigoTransaccion(RegistroVentaBoletos.nextString());
                    objBoletosLoteriaNacional.setSbNuTicket(RegistroVentaBoletos.nextString());
                    objBoletosLoteriaNacional.setSbFraccion(RegistroVentaBoletos.nextString());
                    objBoletosLoteriaNacional.setSbNoTransaccion(RegistroVentaBoletos.nextString());
                    lstDetalleVentaBoletos.add(objBoletosLoteriaNacional);

                }

                // The product index is copied before forVentaBoleto resets
                // positionOperatorRefresh, so a later reprint still prints this sale's closing
                // date and logos.
                positionOperatorVenta = positionOperator;
                forVentaBoleto(sbDescripcion, sbFechaEmision, sbSorteo, false, sbPrecio, sbCodigoTrans);

                // Returns the form to its starting state. The number-mode checkboxes stay disabled
                // until a purchase-type checkbox is clicked again.
                positionRadioButton = 0;
                objFragment.radioGroup2.clearCheck();
                objFragment.llCantidadFraccion.setVisibility(View.VISIBLE);
                objFragment.llCantidadBillete.setVisibility(View.VISIBLE);
                objFragment.etNoBoleto.setText("");
                objFragment.etCantidad.setText("1");
                objFragment.etCantFraccion.setText("" + "1");
                objFragment.etCantidad.setEnabled(false);
                objFragment.etNoBoleto.setEnabled(false);
                objFragment.etCantFraccion.setEnabled(false);
                objFragment.checkAleatorio.setEnabled(false);
                objFragment.checkNumEspecifico.setEnabled(false);
                objFragment.checkDerecha.setEnabled(false);
                objFragment.checkIzquierda.setEnabled(false);

            } else {
                Utilities.showAlertDialog(this.objFragment.context, objMessageError.sbDescripcion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utilities.showAlertDialog(this.objFragment.context, e.getMessage());
        } catch (AppException e) {
            e.printStackTrace();
            Utilities.showAlertDialog(this.objFragment.context, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Utilities.showAlertDialog(this.objFragment.context, e.getMessage());
        }
    }

    /**
     * Builds and prints one ticket per entry of lstDetalleVentaBoletos. sbReImpresion is
     * overwritten on each pass, so after the loop it holds only the last ticket's text, with
     * accents removed through NFD decomposition and by dropping non-ASCII characters ("Fracción"
     * becomes "Fraccion"). Afterwards the product selection and total are reset and the cards are
     * rebuilt.
     */
    private void forVentaBoleto(String sbDescripcion, String sbFechaEmision,
                                String sbSorteo, boolean boToString, String sbPrecio, String Serie) throws Exception {
        Serie.substring(12);

        for (int i = 0; i <= (lstDetalleVentaBoletos.size() - 1); i++) {
            // The "COPIA" header is added only when boToString is true, which is the reprint path.
            this.sbReImpresion = ((boToString ? (BluetoothUtilPrinter.center(BluetoothUtilPrinter.bold("COPIA")) + "\n\n"):"")+
                    BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormal("===============================")) + "\n") +
                    BluetoothUtilPrinter.left("F.Sorteo:" + lstInfoProductosCompletos.get(positionOperatorVenta).getSbFechaCierre() + "No.tran:" + lstDetalleVentaBoletos.get(i).getSbNoTransaccion()) + "\n" +
                    BluetoothUtilPrinter.left("Vendedor:" + sbNombreVendedora) + "\n" +
                    BluetoothUtilPrinter.left("F.Emision:" + sbFechaEmision) + "\n" +
                    BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormal("===============================")) + "\n\n" +
                    BluetoothUtilPrinter.left("Sorteo:" + sbSorteo + "  Precio: " + lstDetalleVentaBoletos.get(i).getSbPrecioFraccion()) + "\n" +
                    BluetoothUtilPrinter.left("No Ticket: " + lstDetalleVentaBoletos.get(i).getSbNuTicket() + "  Fraccion:" + lstDetalleVentaBoletos.get(i).getSbFraccion()) + "\n" +
                    BluetoothUtilPrinter.left("No Control: " + lstDetalleVentaBoletos.get(i).getSbNumeroControl()) + "\n" +
                    BluetoothUtilPrinter.left("Boleto No.: ") + "\n" +
                    BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontLarge(BluetoothUtilPrinter.bold(lstDetalleVentaBoletos.get(i).getSbBoleto()))) + "\n\n\n";
            this.sbReImpresion += (BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormal(lstDetalleVentaBoletos.get(i).getSbCodigoTransaccion())) + "\n\n");

            final SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
            System.out.println("===="+preferencias.getString("PRINTER", ""));
            // For "BlueTooth Printer" or "InnerPrinter", the ticket text, logos and transaction
            // code are turned into a byte buffer and broadcast with the action "print". Any other
            // printer setting prints the plain text through ImprimirAsyncTask.
            if (preferencias.getString("PRINTER", "").equals("BlueTooth Printer") || preferencias.getString("PRINTER", "").equals("InnerPrinter")) {
                byte[] buffer = BluetoothUtilPrinter.printLoterianNacional(this.objFragment.context, 400, this.sbReImpresion,
                        lstTicketLotNacional.get(positionOperatorVenta).getSbLogoCabecera(), lstTicketLotNacional.get(positionOperatorVenta).getSbLogoPiePagina(), true,
                        lstDetalleVentaBoletos.get(i).getSbCodigoTransaccion(), " ");
                this.activity.sendBroadcast(new Intent().putExtra("printData", buffer).setAction("print"));
            } else {
                new ImprimirAsyncTask().execute(this.sbReImpresion);
            }

        }
        sbReImpresion = (Normalizer.normalize(sbReImpresion, Normalizer.Form.NFD)).replaceAll("[^\\p{ASCII}]", "");
        System.out.println("Resultado: " + sbReImpresion);
        objFragment.etCantidad.setText("1");
        objFragment.etNoBoleto.setText("");
        positionOperatorRefresh = -1;
        if (Constants.DISPLAY_MONITOR)
            objFragment.tvTotalVenta.setText("Total RD$0");
        else
            objFragment.btnTotal.setTitle("Total RD$0");

        objAdapterLoteriaNacional = new LoteriaNacionalAdapter(objFragment.getContext(), lstInfoProductosIncompletos);
        objAdapterLoteriaNacional.setOnItemClickListener(this);
        objFragment.rvProducts.setAdapter(objAdapterLoteriaNacional);
        objFragment.rvProducts.setLayoutManager(new LinearLayoutManager(objFragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (Constants.DISPLAY_MONITOR)
            new ConsultarBoletosAsyncTask().execute();
    }

    private static void removeIndex(String[] a, int index) {
        int i = index;
        for (; i < a.length - 1; i++) {
            a[i] = a[i + 1];
        }
        a[i] = null;
    }

    /**
     * Returns the current total with the same formula as the quantity watcher, formatted with no
     * decimals. The value is 0 when no product is chosen.
     */
    public String getTotalBoletosLotNacional() {
        int total = 0;
        if (positionOperatorRefresh != -1) {
            String[] miVal = lstInfoProductosCompletos.get(positionOperator).getSbPrecioF().split("\\.");
            total += ((objFragment.etCantFraccion.getText().toString().equals("")) ? 0 : Integer.parseInt(objFragment.etCantFraccion.getText().toString())) * Integer.parseInt(miVal[0]);
            if (sbTipoCompra == "BILL") {
                total = ((objFragment.etCantidad.getText().toString().equals("")) ? 0 : Integer.parseInt(objFragment.etCantidad.getText().toString())) * Integer.parseInt(miVal[0]) * Integer.parseInt(lstInfoProductosCompletos.get(positionOperator).getSbCantFracciones());
            }
        }

        return Utilities.formatDoubleString(total, 0);
    }

    /**
     * Sends the checked fractions for cancellation. The code string starts with SEPARADOR_FIRMA
     * and ends with one, so fractions a and b are sent as separator, a, separator, b, separator.
     * The list is cleared right after the task starts, because the task already holds the joined
     * string.
     */
    private void confirmarAnulacionPopup() {
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this.objFragment.context);

            View view = objFragment.getLayoutInflater(null).inflate(R.layout.popup_anulacion_lot_nacional, null);

            if (Constants.DISPLAY_MONITOR) {
                TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
                tvMensaje.setTextSize(30);
            }

            builder.setView(view)
                    .setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })

                    .setPositiveButton(objFragment.getString(R.string.btn_anular), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String sbCodigos = "";
                            for (int p = 0; p < arrBoletosAnular.size(); p++) {
                                System.out.println(arrBoletosAnular.get(p));
                                sbCodigos = sbCodigos + Constants.SEPARADOR_FIRMA+arrBoletosAnular.get(p);
                            }
                            sbCodigos = sbCodigos+Constants.SEPARADOR_FIRMA;
                            System.out.println(sbCodigos);
                            new AnularAsyncTask().execute(sbTipoCancelacion, sbCodigos);
                            arrBoletosAnular.clear();
                        }
                    });
            builder.create().show();
        } catch (Exception ex) {
            Utilities.showAlertDialog(this.objFragment.context, ex.getMessage());
        }
    }


    /**
     * Fetches the bought tickets, with a request of only the fixed code, the user code and the
     * session. The reply goes to the inline list or the popup depending on
     * Constants.DISPLAY_MONITOR.
     */
    private class ConsultarBoletosAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_pay));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);

                String sbData = "";
                sbData = sbData.concat("109755").concat(Constants.SEPARADOR_REGISTRO);
                sbData = sbData.concat(jsDataUser.getString("CODIGO_USUARIO")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("ID_SESSION"));

                // Exceptions are returned instead of thrown, so onPostExecute can turn them into
                // an alert through MessageError.validateTypeError on the UI thread.
                return objConnection.sendTransaction(sbData);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else {
                    if (Constants.DISPLAY_MONITOR) {
                        showBoletosCompradosD2(result.toString());
                    } else {
                        showPopUpBoletosComprados(result.toString());
                    }
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Sends the purchase. The header record carries user, session, "1", SERIE, CONSECUTIVO_ACTUAL
     * and 0. The detail record carries product number, number mode, ticket number, quantity, draw
     * number and purchase type. A fraction purchase of 3 fractions on left digits "123" sends mode
     * 1, "123" and "3". A random full bill sends mode 4, an empty number and the bill count.
     */
    private class CompraBoletoAsyntask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_lot_nacional));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Preferences are reloaded before the request is built, so the consecutive number
                // saved by the previous sale is the one sent.
                loadPreferences();
                Connection objConnection = new Connection(objFragment.context);
                String sbData = "";
                sbData = sbData.concat("109753").concat(Constants.SEPARADOR_REGISTRO);
                sbData = sbData.concat(jsDataUser.getString("CODIGO_USUARIO")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("ID_SESSION")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat("1").concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("SERIE")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData + jsDataUser.getString("CONSECUTIVO_ACTUAL")
                        + Constants.SEPARADOR_CAMPO
                        + 0
                        + Constants.SEPARADOR_REGISTRO
                        + lstInfoProductosIncompletos.get(positionOperator).getSbNumeroProductoLoteriaNac()
                        + Constants.SEPARADOR_CAMPO
                        + (objFragment.checkFraccion.isChecked() ? positionRadioButton : positionRadioButton + 4)
                        + Constants.SEPARADOR_CAMPO
                        + (positionRadioButton != 0 ? objFragment.etNoBoleto.getText().toString() : "")
                        + Constants.SEPARADOR_CAMPO
                        + (objFragment.checkFraccion.isChecked() ? objFragment.etCantFraccion.getText().toString() : objFragment.etCantidad.getText().toString())
                        + Constants.SEPARADOR_CAMPO
                        + lstInfoProductosIncompletos.get(positionOperator).getSbNoSorteo()
                        + Constants.SEPARADOR_CAMPO
                        + sbTipoCompra;

                return objConnection.sendTransaction(sbData);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else {
                    // The success alert is shown before the reply is parsed. printSale can still
                    // show its own alert if the reply reports an error.
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
                    procesarVenta(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Requests the fractions of one bought ticket by its transaction code. params[0] is the row
     * index as a string and must still be valid in lstInfoBoletosLoteriaNacional.
     */
    private class ConsultarInformacionDetalladaBoletoAsyntask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_lot_nacional_anular));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                sbPositionDetalleAnulacion = params[0];
                Connection objConnection = new Connection(objFragment.context);
                String sbData = "";
                sbData = sbData.concat("109765").concat(Constants.SEPARADOR_REGISTRO);
                sbData = sbData.concat(jsDataUser.getString("CODIGO_USUARIO")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("ID_SESSION")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(lstInfoBoletosLoteriaNacional.get(Integer.parseInt(params[0])).getSbCodigoTransaccion());
                return objConnection.sendTransaction(sbData);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
                    maquetearPopUpInformacionBoleto(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Sends a cancellation with params[0] as the cancellation type and params[1] as the
     * separator-joined fraction list.
     */
    private class AnularAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_overriding));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbData = "";
                sbData = sbData.concat("109756").concat(Constants.SEPARADOR_REGISTRO);
                sbData = sbData.concat(jsDataUser.getString("CODIGO_USUARIO")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("ID_SESSION")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(params[0]).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat( params[1]);
                return objConnection.sendTransaction(sbData);
            } catch (Exception ex) {
                Log.e("TAGIMPRESION", "PRIMERA IMPRESION " + ex.getMessage());
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                objFragment.getLayoutInflater(null).inflate(R.layout.popup_detalle_boletos_loteria_nacional, null);
                Utilities.dismiss();
                MessageError objMessageError = new MessageError(result.toString());
                // On success the detail popup is closed and the check-all flag and cancellation
                // type are reset. Whatever the result, the bought-ticket popup is closed on
                // non-monitor devices, or the inline list is reloaded on monitor devices.
                // sbReImpresion is cleared too, which disables reprint until the next sale.
                if (objMessageError.esExitosa()) {
                    sbTipoCancelacion = "2";
                    alertPopUp.dismiss();
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
                    AnularLotNacionalAdapter.validarSelect(false);
                } else {
                    Utilities.showAlertDialog(objFragment.context, objMessageError.sbDescripcion);
                }
                if(!Constants.DISPLAY_MONITOR)
                    alertAnular.dismiss();
                else
                    new ConsultarBoletosAsyncTask().execute();
                sbReImpresion = "";

            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }


    /**
     * Sends the prize payment. The ticket list and the draw number are joined with
     * SEPARADOR_NUMERAL, followed by the ticket number and the flag. The reply goes to
     * reciboPagoPremio.
     */
    private class ComprarBoletoGanadorAsyntask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_pay_prize_lot_nacional));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbData = "";
                sbData = sbData.concat("109758").concat(Constants.SEPARADOR_REGISTRO);
                sbData = sbData.concat(jsDataUser.getString("CODIGO_USUARIO")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("ID_SESSION")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(params[0]).concat(Constants.SEPARADOR_NUMERAL).concat(params[1]).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(params[2]).concat(Constants.SEPARADOR_CAMPO)
                        .concat(params[3]);
                return objConnection.sendTransaction(sbData);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else {
                    reciboPagoPremio(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }


    /**
     * Looks up a winning ticket by draw and ticket number. This request sends ID_SESSION before
     * CODIGO_USUARIO, the reverse of the other requests.
     */
    private class ConsultarBoletoGanadorAsyntask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, objFragment.getString(R.string.load_ticket));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbData = "";
                sbData = sbData.concat("109757").concat(Constants.SEPARADOR_REGISTRO);
                sbData = sbData.concat(jsDataUser.getString("ID_SESSION")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(jsDataUser.getString("CODIGO_USUARIO")).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(params[0]).concat(Constants.SEPARADOR_CAMPO);
                sbData = sbData.concat(params[1]);
                return objConnection.sendTransaction(sbData);
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String sbMessageError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(sbMessageError))
                    Utilities.showAlertDialog(objFragment.context, sbMessageError);
                else {
                    showPopUpInformacionDelBoleto(result.toString());
                }
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

    /**
     * Prints plain text through Utilities.ImpresionGeneral on the background thread. It returns
     * null on success, and onPostExecute shows an alert only when an Exception comes back.
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Utilities.ImpresionGeneral(objFragment.context, params[0], "", true);
                return null;
            } catch (Exception ex) {
                Log.e("TAGIMPRESION", "PRIMERA IMPRESION " + ex.getMessage());
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                if (result instanceof Exception)
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
            } catch (Exception ex) {
                Utilities.showAlertDialog(objFragment.context, ex.getMessage());
            }
        }
    }

}
