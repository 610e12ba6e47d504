/*
 * Runs the mobile top-up sales screen held by VentaRecargaFragment. It reads operator and package
 * lists from the user JSON stored in shared preferences, wires the fragment's widgets, and checks
 * the number, value and operator. It then asks for confirmation and sends the sale to the server
 * in background tasks. Two layouts are handled: a spinner-based one and, when
 * Constants.DISPLAY_MONITOR is set, a horizontal operator row whose taps arrive in onItemClick.
 * Package sales first query the operator's packages, show them in a popup and keep the chosen
 * code, then reuse the confirm, send and print path of plain top-ups. Fields such as Opcion,
 * blPaquetes, positionOperator and nuFocus carry the mode and selection between clicks, and every
 * network task runs init again in onPreExecute to rebuild the lists.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.PaquetesAdapter;
import co.bralevo.caribbean.adapters.PaquetesSpinnerAdapter;
import co.bralevo.caribbean.adapters.SupplierAdapter;
import co.bralevo.caribbean.fragments.VentaRecargaFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Paquetes;
import co.bralevo.caribbean.objects.ProductosPaquetes;
import co.bralevo.caribbean.objects.ProveedorRecarga;

import com.playtechla.bluetoothlink.service.RunServicePrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the fragment's buttons and for taps in the operator row. The class's own
 * TextWatcher methods do nothing; the number watchers that act are anonymous ones installed by
 * init.
 */
public class VentaRecargaHandler implements SupplierAdapter.OnItemClickListener, View.OnClickListener, TextWatcher {

    //Logo
    private Bitmap bImagenFooter, bmpImagenLogo, bmpQR;
    private  Bitmap bImagenLogo;
    private String sbNuid, sbPrintNumero, sbPrintValor, sbPrintLoterias, sbPrintConsecutivo;
    private String sbDireccionGl, sbResolucionGl, sbFacturaGl, sbFichoGl, sbFechaGl, sbHoraGl;
    /**
     * nuFocus picks the field the keypad writes to: 1 is the phone number and 2 is the top-up
     * value. Only btnOtroValor sets it to 2.
     */
    private int print_num = 0, print_size = 8, error_level = 3, nuUltimo = 0, nuFocus = 1;
    /**
     * Opcion holds the mode text, "RECARGAS" or "PAQUETES", which the keypad and validarRecarga
     * compare. sbPrintProveedor keeps the operator name for the confirmation and the receipt.
     * codigoPaquete is the code of the package last picked in the popup.
     */
    private String sbPrintProveedor = "", Opcion, numero, SbMac, codigoPaquete;
    private ProgressDialog objProgress;
    private VentaRecargaFragment objFragment;
    /**
     * objDataUser is parsed from the JSON_USER preference and supplies the operator, image and
     * package maps plus the sale fields. jsDataUser comes from Utilities.getDataUserPreferences
     * and supplies the user code and session id placed in every request.
     */
    private JSONObject objDataUser, objProveedores, objIMG, objPaquetes, jsDataUser;
    private PaquetesAdapter objPaquetesAdapter;
    /**
     * Operator and package names in the key order of their JSON maps. A position taken from the
     * spinner or the operator row is used as an index into these lists.
     */
    private ArrayList<String> arrProveedores , arrPaquetes;
    ArrayList<Bitmap> bitmapImages = new ArrayList<>();
    private PaquetesSpinnerAdapter adapterSpinner;
    ArrayAdapter<CharSequence> adapterOpcion;
    private ArrayList<ProveedorRecarga> lstProveedores, lstProductosPaquetes;
    private SharedPreferences objShared;
    ArrayList<Paquetes> lstPaquetes;
    private Activity activity;
    private String opcionD2 = "";
    private FrameLayout lfOperador;
    /**
     * Operator row position last selected in monitor mode. -1 means none, and validarProducto
     * resets it whenever the row is rebuilt.
     */
    private int positionOperator = -1;
    /**
     * Kept so that init can remove the watcher it added on an earlier run before adding a new one.
     */
    private TextWatcher numeroWatcher;
    private RadioButton radioDeposito;
    /**
     * True while the screen is in package mode. It decides which list init shows and which receipt
     * layout printRecarga uses. printRecarga sets it back to false after each sale.
     */
    private Boolean blPaquetes = false;
    /**
     * Set when a package query starts in monitor mode, so the init call in that task's
     * onPreExecute leaves the operator row and its selection untouched. It is cleared when a
     * package sale is confirmed.
     */
    private Boolean unaVezPaquete = false;
    /**
     * Spinner position used for the last package query. The operator listener compares against it
     * so that a package chosen for another operator gets cleared.
     */
    private int nuPosicionProveedor = -1;
    private SupplierAdapter objAdapter;
    private RecyclerView lvPaquetes;
    /**
     * The package popup, kept in a field so the item listener can dismiss it.
     */
    private AlertDialog alert;
    public static RunServicePrinter runServicePrinter;
    List<ProductosPaquetes> listaProveedores;
    int[] imagesPaquetes = {R.drawable.operador2, R.drawable.operador1, R.drawable.operador3
    };

    /**
     * Constructor que permite instanciar los recursos
     * para su posterior uso.
     */
    public VentaRecargaHandler(VentaRecargaFragment objFragment) {


        this.objFragment = objFragment;

        // The fragment must already be attached to an activity. The activity supplies resources
        // here and the context for dialogs and tasks later.
        this.activity = objFragment.getActivity();
        this.bImagenLogo = BitmapFactory.decodeResource(activity.getResources(), 0);
        // init runs at once, so every widget it wires must already exist in the fragment.
        this.init();

    }

    /**
     * Este metodo permite obtener el listado de proveedores de las recargas, el listado productos (paquetes) por proveedor.
     */
    private void init() {
        try {
            // The lists are recreated on every call, including the calls from each network task's
            // onPreExecute. This keeps names and packages from an earlier run from piling up, and
            // empties lstPaquetes before a package query fills it.
            arrPaquetes = new ArrayList<>();
            arrProveedores = new ArrayList<>();
            lstPaquetes = new ArrayList<>();
            lstProveedores = new ArrayList<>();
            lstProductosPaquetes = new ArrayList<>();
            // A static setting shared with other code, reset to 0 each time this screen is set up.
            Constants.TAMAÑO_NORMAL_IMPRESORA = 0;


            //Recuperamos la MAC de la impresora.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String preferencesJson = preferences.getString("JSON_USER", "");
            SbMac = preferences.getString("MAC_PRINTER", "");
            Log.e("RECARGA", "::::" + SbMac);
            // A malformed JSON_USER value makes this line throw. The catch at the end of init then
            // shows the message and the rest of the setup is skipped.
            objDataUser = new JSONObject(preferencesJson);
            // Obtenemos el listado de los proveedores de las recargas
            if (objDataUser.has("PROVEEDORES_RECARGA")) {
                objProveedores = objDataUser.getJSONObject("PROVEEDORES_RECARGA");
                objIMG = objDataUser.getJSONObject("IMAGE_RECARGA");
                Iterator<String> iterKey = objProveedores.keys();
                lstProveedores.clear();
                bitmapImages.clear();
                while (iterKey.hasNext()) {
                    String sbKey = iterKey.next();
                    String sbProveedor = objProveedores.getString(sbKey);
                    // The image is looked up by operator name in IMAGE_RECARGA and base64-decoded.
                    // A name with no image makes getString throw, which ends the setup at the
                    // catch.
                    byte[] decodedString = Base64.decode(objIMG.getString(sbProveedor), Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    BitmapDrawable d = new BitmapDrawable(activity.getResources(), decodedByte);
                    // bitmapImages, arrProveedores and lstProveedores grow in step, one entry per
                    // key, so a list position points to the same operator in all three.
                    bitmapImages.add(decodedByte);
                    arrProveedores.add(objProveedores.getString(sbKey));
                    ProveedorRecarga prov = new ProveedorRecarga(sbKey,sbProveedor, d);
                    lstProveedores.add(prov);
                }
            }

            // Obtenemos el listado de los paquetes por proveedor
            if (objDataUser.has("PAQUETES")) {
                objPaquetes = objDataUser.getJSONObject("PAQUETES");
                Iterator<String> iterKey = objPaquetes.keys();
                lstProductosPaquetes.clear();
                while (iterKey.hasNext()) {
                    String sbKey = iterKey.next();
                    // Same key-to-name layout as the operator map, without images. arrPaquetes and
                    // lstProductosPaquetes are filled in the same order.
                    String sbProveedor = objPaquetes.getString(sbKey);
                    arrPaquetes.add(objPaquetes.getString(sbKey));
                    ProveedorRecarga prov = new ProveedorRecarga(sbKey,sbProveedor);
                    lstProductosPaquetes.add(prov);
                }
            }

            // Obtenemos los datos del usuario en sesión
            String dataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(dataUser);
            //Seteamos el spinner
            if (!Constants.DISPLAY_MONITOR) {
                // Skipped once package mode is on. Otherwise the init run before a package query
                // or sale would replace the options adapter and reset the selected mode.
                if (!blPaquetes) {
                    adapterOpcion = ArrayAdapter.createFromResource(objFragment.context, R.array.opciones, android.R.layout.simple_spinner_item);
                    adapterOpcion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    objFragment.spnopciones.setAdapter(adapterOpcion);
                }
                objFragment.spnOperadores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        int posicion = objFragment.spnOperadores.getSelectedItemPosition();
                        // Choosing a different operator than the one queried clears the value and
                        // the package label, since the chosen package belongs to the earlier
                        // operator.
                        if (nuPosicionProveedor != posicion) {
                            objFragment.etValorRecarga.setText("");
                            objFragment.paquetes.setText("PAQUETES");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                objFragment.spnopciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String Recarga = objFragment.spnopciones.getSelectedItem().toString();
                        // Top-up mode shows the fixed-value keypad and the operator names. The
                        // value field stays disabled until btnOtroValor enables it.
                        if (Recarga.equals("RECARGAS")) {
                            adapterSpinner = new PaquetesSpinnerAdapter(objFragment.context, bitmapImages, arrProveedores);
                            objFragment.spnOperadores.setAdapter(adapterSpinner);
                            objFragment.paquetes.setText("PAQUETES");
                            objFragment.etValorRecarga.setText("");
                            blPaquetes = false;
                            objFragment.glPadValores.setVisibility(View.VISIBLE);
                            objFragment.linearOperadores.setVisibility(View.GONE);
                            objFragment.etValorRecarga.setEnabled(false);

                        } else if (Recarga.equals("PAQUETES")) {
                            // Package mode pairs the same images with the package operator names
                            // and hides the value keypad. It shows the package selector instead,
                            // whose value is filled later from the popup.
                            adapterSpinner = new PaquetesSpinnerAdapter(objFragment.context, bitmapImages,arrPaquetes);
                            objFragment.spnOperadores.setAdapter(adapterSpinner);
                            objFragment.linearOperadores.setVisibility(View.VISIBLE);
                            objFragment.linearOperadores.setEnabled(false);
                            objFragment.etValorRecarga.setEnabled(false);
                            objFragment.glPadValores.setVisibility(View.GONE);
                            objFragment.etValorRecarga.setText("");
                            blPaquetes = true;
                            // The selector can be used only when a number is already typed,
                            // because the package query sends that number.
                            objFragment.linearOperadores.setEnabled((objFragment.etNumeroRecarga.length() > 0) ? true : false);
                        }
                        Opcion = Recarga;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Removing the earlier watcher first stops watchers from stacking up as init runs
                // again before each request.
                objFragment.etNumeroRecarga.removeTextChangedListener(numeroWatcher);
                objFragment.etNumeroRecarga.addTextChangedListener(numeroWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // The operator and package controls follow the number field: one digit
                        // enables them, and an empty field disables them again.
                        if (objFragment.etNumeroRecarga.length() > 0)
                        {
                            objFragment.spnOperadores.setEnabled(true);
                            objFragment.linearOperadores.setEnabled(true);
                            objFragment.paquetes.setEnabled(true);
                        } else {
                            objFragment.spnOperadores.setEnabled(false);
                            objFragment.linearOperadores.setEnabled(false);
                            objFragment.paquetes.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                // Monitor layout: focus starts on the number field, and only the package selector
                // depends on the field not being empty.
                objFragment.etNumeroRecarga.requestFocus();
                objFragment.etNumeroRecarga.setFocusable(true);
                objFragment.etNumeroRecarga.removeTextChangedListener(numeroWatcher);
                objFragment.etNumeroRecarga.addTextChangedListener(numeroWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (objFragment.etNumeroRecarga.length() > 0)
                        {
                            objFragment.paquetes.setEnabled(true);
                            numero = objFragment.etNumeroRecarga.getText().toString();
                        } else {
                            objFragment.paquetes.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Skipped while a package query is in progress, so the row keeps the operator the
                // user highlighted.
                if (!unaVezPaquete) {
                    // The row is built from operators or from package operators depending on the
                    // mode. Opcion is set to match, because the keypad and validarRecarga read it.
                    if (!blPaquetes) {
                        Opcion = "RECARGAS";
                        objAdapter = new SupplierAdapter(objFragment.context, lstProveedores);
                        objAdapter.setOnItemClickListener(this);
                        objFragment.rvSupplier.setAdapter(objAdapter);
                        objFragment.rvSupplier.setLayoutManager(new LinearLayoutManager(objFragment.context, LinearLayoutManager.HORIZONTAL, false));
                    } else {
                        objAdapter = new SupplierAdapter(objFragment.context, lstProductosPaquetes);
                        Opcion = "PAQUETES";
                        objAdapter.setOnItemClickListener(this);
                        objFragment.rvSupplier.setAdapter(objAdapter);
                        objFragment.rvSupplier.setLayoutManager(new LinearLayoutManager(objFragment.context, LinearLayoutManager.HORIZONTAL, false));
                    }
                }
            }

        } catch (Exception e) {
            // Any setup failure, including JSON or image decoding, ends here with an alert. The
            // lists keep whatever was added before the failure.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Eventos por Click
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        Log.e("Onclick", "" + view.getId());
        switch (view.getId()) {
            // btnRecargaMovil has no statements and falls through, so it behaves like btnRecargar.
            case R.id.btnRecargaMovil:

            case R.id.btnRecargar:
                // In monitor mode the row selection is passed in. Otherwise validarRecarga
                // replaces it with the spinner position.
                validarRecarga(positionOperator);
                break;
            case R.id.btnEnter:
                nuFocus = 1;
                break;
            case R.id.btnBorrar:
                NumDelete();
                break;
            // Clears the number and the value and points the keypad back at the number field.
            case R.id.btnLoadBet:
                nuFocus = 1;
                objFragment.etValorRecarga.setText("");
                objFragment.etNumeroRecarga.setText("");
                break;
            // Fixed amounts: the button's tag text becomes the value, and the keypad goes back to
            // the number field.
            case R.id.btnVenticinco:
            case R.id.btnCincuenta:
            case R.id.btnCien:
            case R.id.btnTreinta:
            case R.id.btnDocientos:
            case R.id.btnTrecientos:
            case R.id.btnCientoCincuenta:
                nuFocus = 1;
                objFragment.etValorRecarga.setEnabled(false);
                objFragment.etValorRecarga.setFocusable(false);
                objFragment.etNumeroRecarga.setFocusable(true);
                objFragment.etNumeroRecarga.requestFocus();
                setTextInputRecarga(view.getTag().toString());
                break;
            // Free amount: the value field is emptied and made editable. The keypad writes digits
            // into it until another button sets nuFocus back to 1.
            case R.id.btnOtroValor:
                nuFocus = 2;
                objFragment.etValorRecarga.setText("");
                objFragment.etValorRecarga.setEnabled(true);
                objFragment.etValorRecarga.setFocusable(true);
                objFragment.etValorRecarga.setFocusableInTouchMode(true);
                objFragment.etValorRecarga.requestFocus();
                break;
            case R.id.btnNumero9:
            case R.id.btnNumero8:
            case R.id.btnNumero7:
            case R.id.btnNumero6:
            case R.id.btnNumero5:
            case R.id.btnNumero4:
            case R.id.btnNumero3:
            case R.id.btnNumero2:
            case R.id.btnNumero1:
            case R.id.btnNumero0:
                // In package mode, digits always go to the number, since the value comes from the
                // popup. nuFocus is forced to 1 so that deleting also acts on the number.
                if (Opcion.equals("PAQUETES")) {
                    nuFocus = 1;
                    getSelectedNumero(view.getTag().toString(), nuFocus);
                } else {
                    getSelectedNumero(view.getTag().toString(), nuFocus);
                }
                break;
            // Mode radio buttons. Both call validarProducto, which reads paquetesD2 to pick the
            // mode.
            case R.id.recargasD2:
            case R.id.paquetesD2:
                try {
                    validarProducto();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utilities.showAlertDialog(objFragment.context, e.getMessage());
                }
                break;
            // Starts the package query for the selected operator.
            case R.id.paquetes:
            validarProveedor(positionOperator);
                break;

        }
    }

    /**
     * The preset buttons also use this method. The value field is left disabled so a preset cannot
     * be edited by hand.
     */
    public void setTextInputRecarga(String text){
        objFragment.etValorRecarga.setText(text);
        objFragment.etValorRecarga.setEnabled(false);
    }

    /*
* Permite realizar el borrado de números en la recarga
*/
    public void NumDelete() {
        // Removes the last character from the field nuFocus points at; for example "3001" becomes
        // "300". An empty field is left as it is.
        if (nuFocus == 1) {
            if (objFragment.etNumeroRecarga.length() != 0) {
                String NumeroRecarga = objFragment.etNumeroRecarga.getText().toString();
                String NumLength = NumeroRecarga.substring(0, NumeroRecarga.length() - 1);
                objFragment.etNumeroRecarga.setText(NumLength);
            }
        } else if (nuFocus == 2) {
            if (objFragment.etValorRecarga.length() != 0) {
                String ValorRecarga = objFragment.etValorRecarga.getText().toString();
                String NumLength = ValorRecarga.substring(0, ValorRecarga.length() - 1);
                objFragment.etValorRecarga.setText(NumLength);
            }
        }
    }

    /**
     * Switches the operator row between operators and package operators according to paquetesD2.
     * It resets the selection, the value and the widgets for the chosen mode.
     */
    public void validarProducto() throws JSONException {
        // Unchecked means top-up mode: the operator list is rebuilt from the stored JSON and the
        // fixed-value keypad is shown.
        if (!objFragment.paquetesD2.isChecked()) {
            objProveedores = objDataUser.getJSONObject("PROVEEDORES_RECARGA");
            objIMG = objDataUser.getJSONObject("IMAGE_RECARGA");
            Iterator<String> iterKey = objProveedores.keys();
            lstProveedores.clear();
            while (iterKey.hasNext()) {
                String sbKey = iterKey.next();
                String sbProveedor = objProveedores.getString(sbKey);
                byte[] decodedString = Base64.decode(objIMG.getString(sbProveedor), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                BitmapDrawable d = new BitmapDrawable(activity.getResources(), decodedByte);
                arrProveedores.add(objProveedores.getString(sbKey));
                ProveedorRecarga prov = new ProveedorRecarga(sbKey,sbProveedor, d);
                lstProveedores.add(prov);
            }
            // The row gets a new adapter below, so no operator stays highlighted and the old
            // position must not be used again.
            positionOperator = -1;
            objFragment.paquetes.setText("PAQUETES");
            objFragment.paquetes.setVisibility(View.GONE);
            Opcion = "RECARGAS";
            objFragment.etValorRecarga.setText("");
            objFragment.etValorRecarga.setEnabled(false);
            objFragment.glPadValores.setVisibility(View.VISIBLE);
            objFragment.seleccioneValor.setVisibility(View.VISIBLE);
            objFragment.seleccionePaquetes.setVisibility(View.GONE);
            objAdapter = new SupplierAdapter(objFragment.context, lstProveedores);
            objAdapter.setOnItemClickListener(this);
            objFragment.rvSupplier.setAdapter(objAdapter);
            objFragment.rvSupplier.setLayoutManager(new LinearLayoutManager(objFragment.context, LinearLayoutManager.HORIZONTAL, false));
            opcionD2 = objFragment.recargasD2.getText().toString();
        } else {

            // Package mode: the package operator list is rebuilt when the JSON has one, and the
            // row, selector and labels switch to packages.
            if (objDataUser.has("PAQUETES")) {
                objPaquetes = objDataUser.getJSONObject("PAQUETES");
                Iterator<String> iterKey = objPaquetes.keys();
                lstProductosPaquetes.clear();
                while (iterKey.hasNext()) {
                    String sbKey = iterKey.next();
                    String sbProveedor = objPaquetes.getString(sbKey);
                    arrPaquetes.add(objPaquetes.getString(sbKey));
                    ProveedorRecarga prov = new ProveedorRecarga(sbKey,sbProveedor);
                    lstProductosPaquetes.add(prov);
                }
            }
            objFragment.paquetes.setVisibility(View.VISIBLE);
            positionOperator = -1;
            Opcion = "PAQUETES";
            objFragment.seleccionePaquetes.setVisibility(View.VISIBLE);
            objFragment.etValorRecarga.setText("");
            objFragment.etValorRecarga.setEnabled(false);
            objFragment.glPadValores.setVisibility(View.GONE);
            objFragment.seleccioneValor.setVisibility(View.GONE);
            objAdapter = new SupplierAdapter(objFragment.context, lstProductosPaquetes);
            objAdapter.setOnItemClickListener(this);
            objFragment.rvSupplier.setAdapter(objAdapter);
            objFragment.rvSupplier.setLayoutManager(new LinearLayoutManager(objFragment.context, LinearLayoutManager.HORIZONTAL, false));
            // Makes later init runs keep showing the package operators.
            blPaquetes = true;
            opcionD2 = objFragment.paquetesD2.getText().toString();
        }
        System.out.println(opcionD2);
    }

    /**
     * Finds the server key of the selected package operator, then starts the package query with
     * the typed number and that key.
     */
    public void validarProveedor(int posicionOperador) {
        try {
            String providerPaquetes = "";
            // Monitor mode uses the row position and requires one. The spinner layout takes the
            // spinner position and records it in nuPosicionProveedor for the operator listener.
            if (Constants.DISPLAY_MONITOR) {
                // Set before the task runs so that the task's init call keeps the current row.
                unaVezPaquete = true;
                if (posicionOperador == -1) {
                    Utilities.showAlertDialog(objFragment.context, "Debe seleccionar un operador");
                    return;
                }
                providerPaquetes = arrPaquetes.get(posicionOperador);
            }else{
                nuPosicionProveedor = objFragment.spnOperadores.getSelectedItemPosition();
                providerPaquetes = arrPaquetes.get(nuPosicionProveedor);
                blPaquetes = true;
            }

            String sbNumero = "";
            // Looks up the map key from the displayed name. If no entry matches, the key stays
            // empty and the query is sent with it.
            Iterator<String> iterKey = objPaquetes.keys();
            while (iterKey.hasNext()){
                String sbKey = iterKey.next();
                String sbCodigo = objPaquetes.getString(sbKey);

                if (sbCodigo.equals(providerPaquetes)){
                    sbPrintProveedor = sbCodigo;
                    sbNumero = sbKey;
                    break;
                }
            }
            String numero = objFragment.etNumeroRecarga.getText().toString();
            // The reply arrives in ConsultarPaquetesAsyncTask.onPostExecute, which passes a
            // successful one to procesarPaquetes.
            new ConsultarPaquetesAsyncTask().execute(numero, sbNumero);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one digit to the number (focus 1) or to the value (focus 2); other focus values
     * change nothing. For example, "300" with tag "7" becomes "3007".
     */
    public void getSelectedNumero(String numero, int focus) {
        try {
            if (focus == 1) {
                String nuTelefono = objFragment.etNumeroRecarga.getText().toString() + numero;
                objFragment.etNumeroRecarga.setText(nuTelefono);
            } else if (focus == 2)
            {
                String nValor = objFragment.etValorRecarga.getText().toString() + numero;
                objFragment.etValorRecarga.setText(nValor);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Permite realizar la venta de la recarga
     */
    private void validarRecarga(int positionOperator)
    {
        try {
            // Only the monitor layout uses the passed position. The spinner layout always uses the
            // spinner's current item.
            if (!Constants.DISPLAY_MONITOR)
            {
                positionOperator  = objFragment.spnOperadores.getSelectedItemPosition();
            }
            String sbProvider = "";
            boolean blValidacion = true;
            // Both fields are checked before any return, so each empty one gets its own error mark
            // in the same pass.
            String sbNumRecharge = objFragment.etNumeroRecarga.getText().toString();
            String sbRechargeValue = objFragment.etValorRecarga.getText().toString();
            //Validamos si el número de recarga fue ingresado.
            if (Utilities.isEmpty(sbNumRecharge)) {
                objFragment.etNumeroRecarga.setError(objFragment.getString(R.string.msj_campo_requerido));
                blValidacion = false;
            }
            //Validamos del valor de la recarga fue ingresado.
            if (Utilities.isEmpty(sbRechargeValue)) {
                objFragment.etValorRecarga.setError(objFragment.getString(R.string.msj_campo_requerido));
                blValidacion = false;
            }
            // Turns the position into the operator's map key by matching the displayed name.
            // Top-up mode searches the operator map and package mode the package map. Opcion picks
            // the map, and blPaquetes is then set to match.
            if (positionOperator != -1)
            {
                String sbValor = "";
                if (Opcion.equals("RECARGAS")) {
                    sbValor = arrProveedores.get(positionOperator);
                    Iterator<String> iterKey = objProveedores.keys();
                    while (iterKey.hasNext()) {
                        String sbKey = iterKey.next();
                        String sbCodigo = objProveedores.getString(sbKey);
                        if (sbCodigo.equals(sbValor)) {
                            sbProvider = sbKey;
                            sbPrintProveedor = sbCodigo;
                            break;
                        }
                    }
                    blPaquetes = false;
                }else if (Opcion.equals("PAQUETES")){
                    sbValor = arrPaquetes.get(positionOperator);
                    Iterator<String> iterKey = objPaquetes.keys();
                    while (iterKey.hasNext()) {
                        String sbKey = iterKey.next();
                        String sbCodigo = objPaquetes.getString(sbKey);
                        if (sbCodigo.equals(sbValor)) {
                            sbProvider = sbKey;
                            sbPrintProveedor = sbCodigo;
                            break;
                        }
                    }
                    blPaquetes = true;
                }
            }
            //Validamos el operador fue seleccionado.
            if (Utilities.isEmpty(sbProvider)) {
                // An empty key means no operator was selected, or its name matched no entry.
                Utilities.showAlertDialog(objFragment.context, "Debe seleccionar un operador");
                blValidacion = false;
            }
            if (blValidacion){

                // The Guatemala instance uses "Q " and every other instance uses "RD$"; that
                // prefix is removed below.
                String simboloMoneda = "";
                if (objDataUser.getString(Constants.INSTANCIA).equals("INSTANCIA_GUATEMALA")){
                    simboloMoneda = "Q ";
                } else {
                    simboloMoneda = "RD$";
                }
                // Stored in fields because printRecarga reads them after the server replies.
                sbPrintNumero = sbNumRecharge;
                sbPrintValor = sbRechargeValue;
                Utilities.hideSoftInput(activity, objFragment.etNumeroRecarga);
                Utilities.hideSoftInput(activity, objFragment.etValorRecarga);
                // The symbol is removed so the value parses as a number, e.g. "RD$150.0" becomes
                // "150.0". For the Guatemala instance "Q " with a trailing space is removed, and
                // also the RD$ prefix that package amounts are shown with.
                sbRechargeValue = sbRechargeValue.replace(simboloMoneda, "").replace("RD$", "");
                sbPrintValor = sbRechargeValue;

                // Package sales also send codigoPaquete, the code picked in the popup.
                if(blPaquetes){
                    salePaqueteComfirmation(sbNumRecharge, sbRechargeValue, sbProvider, codigoPaquete);
                }else {
                    saleRechargaComfirmation(sbNumRecharge, sbRechargeValue, sbProvider);
                }
            }
        } catch (Exception e) {
            // This catch also receives a NumberFormatException from the confirmation methods when
            // the value is not a number.
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Permite realizar la confirmación del proceso en Web.
     *
     * @param sbNumRecharge
     * @param sbRechargeValue
     */
    public void salePaqueteComfirmation(final String sbNumRecharge, final String sbRechargeValue, final String sbProvider, final String sbCodigoPaquete) throws JSONException {
        // The value is parsed as a double for display, for example "150.0" once validarRecarga has
        // removed the RD$ prefix.
        final String msjValidation = "Está seguro de realizar la recarga al número " + sbNumRecharge + " por un valor de" + (objDataUser.getString(Constants.INSTANCIA).equals("INSTANCIA_GUATEMALA") ? " Q " : " RD$") +
                Utilities.formatDoubleString(Double.parseDouble(sbRechargeValue), 0) + " al operador "+sbPrintProveedor +"?";

        AlertDialog.Builder builder;
        // Monitor mode uses the custom dialog theme and a larger message text.
        if (Constants.DISPLAY_MONITOR) {
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        }else{
            builder = new AlertDialog.Builder(objFragment.context);
        }
        builder.setMessage(msjValidation)
                .setTitle(activity.getString(R.string.lblTitleRecharge)).setIcon(R.mipmap.icon_caribbean).setCancelable(false)
                .setNegativeButton(activity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(activity.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cleared so that the init run in the sale task's onPreExecute rebuilds
                        // the operator row.
                        unaVezPaquete = false;
                        // Arguments go in the order provider key, number, value, package code,
                        // which is the order RealizarRecargaPaqueteAsyncTask writes into the
                        // frame.
                        new RealizarRecargaPaqueteAsyncTask().execute(sbProvider, sbNumRecharge, sbRechargeValue, sbCodigoPaquete);
                    }
                });
        AlertDialog dialogo = builder.create();
        dialogo.show();
        // The message TextView is looked up after show(), once the dialog's views exist.
        if (Constants.DISPLAY_MONITOR){
            TextView textView = (TextView) dialogo.findViewById(android.R.id.message);
            textView.setTextSize(26);
        }
    }

    /**
     * Permite procesar la respuesta de la consulta de paquetes, para mostrar el listado
     *
     * @param resultado
     */
    private void procesarPaquetes(String resultado) throws AppException
    {
        // MessageError decides success from the reply. On success the first two characters are
        // dropped and the rest is parsed as the package list; otherwise the error description is
        // shown.
        MessageError objError = new MessageError(resultado);
        if (objError.esExitosa()) {
            resultado = resultado.substring(2);
            // The success alert is shown before printPaquetes opens the popup.
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
            printPaquetes(resultado);
        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }

    }

    /**
     * Permite construir el listado de paquetes y mostrarlo para su selección.
     *
     * @param trama
     */
    public void printPaquetes(String trama) {
        try {
            // The reply is split into records and each record into fields. Each package takes
            // seven fields in a row: code, description, detail, duration, type, the value as a
            // float, and one field that is read and discarded.
            Parser objParser = new Parser(trama, Constants.SEPARADOR_REGISTRO);
            while (objParser.hasMoreTokens()) {

                Parser objparserRegistro = new Parser(objParser.nextString(), Constants.SEPARADOR_CAMPO);
                // The inner loop lets one record hold several packages of seven fields each.
                while (objparserRegistro.hasMoreTokens()) {

                    Paquetes paquete = new Paquetes();
                    paquete.setSbCodigo(objparserRegistro.nextString());
                    paquete.setSbDescripcion(objparserRegistro.nextString());
                    paquete.setSbDetalle(objparserRegistro.nextString());
                    paquete.setSbDuracion(objparserRegistro.nextString());
                    paquete.setSbTipo(objparserRegistro.nextString());
                    paquete.setNuValor(objparserRegistro.nextFloat());
                    objparserRegistro.nextString();
                    lstPaquetes.add(paquete);
                }
            }
            // Opens the popup over all of lstPaquetes, which init emptied before the query.
            filterLoterias();
        } catch (Exception ex) {
            // A parse failure is shown in an alert. No popup opens, and the records read before
            // the failure stay in lstPaquetes until the next init.
            ex.printStackTrace();
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Shows lstPaquetes in a popup list. Tapping an item closes the popup and loads that package
     * into the form.
     */
    private void filterLoterias() {
        AlertDialog.Builder dialogo;
        if (Constants.DISPLAY_MONITOR) {
            dialogo = new AlertDialog.Builder(objFragment.context,R.style.CustomDialogTheme);
        }else{
            dialogo = new AlertDialog.Builder(objFragment.context);
        }
        System.out.println(lstPaquetes);
        LayoutInflater inflater = objFragment.getLayoutInflater(null);
        final View v = inflater.inflate(R.layout.popup_paquetes, null);
        dialogo.setView(v).setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        lvPaquetes = (RecyclerView) v.findViewById(R.id.lvPaquetes);
        objPaquetesAdapter = new PaquetesAdapter(inflater.getContext(), lstPaquetes);
        lvPaquetes.setAdapter(objPaquetesAdapter);
        lvPaquetes.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        objPaquetesAdapter.setOnItemClickListener(new PaquetesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PaquetesAdapter.ViewHolder view, int position) {
                alert.dismiss();
                // The value is shown with an RD$ prefix; for example, a value of 150.0 gives
                // "RD$150.0".
                objFragment.etValorRecarga.setText(String.valueOf("RD$" + lstPaquetes.get(position).getNuValor()));
                objFragment.paquetes.setText(String.valueOf(lstPaquetes.get(position).getSbDescripcion()));
                // The code is kept for the package sale sent after confirmation.
                codigoPaquete = lstPaquetes.get(position).getSbCodigo();
            }
        });

        System.out.println("afasdfafasfasfasdf");
        System.out.println(objPaquetesAdapter.getOnItemClickListener());


        // alert is assigned before show(), so it is already set when an item can be tapped.
        alert = dialogo.create();
        alert.show();


    }

    /**
     * Permite realizar la confirmación del proceso en Web.
     *
     * @param sbNumRecharge
     * @param sbRechargeValue
     */
    public void saleRechargaComfirmation(final String sbNumRecharge, final String sbRechargeValue, final String sbProvider) throws JSONException
    {
        // Guatemala gives "Q" and other instances "RD$", followed by a space in the message. The
        // value passed in no longer has a symbol, so parseDouble sees only the number.
        String simboloMoneda = "";
        if (objDataUser.getString(Constants.INSTANCIA).equals("INSTANCIA_GUATEMALA")){
            simboloMoneda = "Q";
        } else {
            simboloMoneda = "RD$";
        }
        final String msjValidation = "¿Está seguro de realizar la recarga al número " + sbNumRecharge + " por un valor de " + simboloMoneda +" " +
                Utilities.formatDoubleString(Double.parseDouble(sbRechargeValue), 0) + " al operador "+sbPrintProveedor +"?";
        AlertDialog.Builder builder;
        if (Constants.DISPLAY_MONITOR) {
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        }else{
            builder = new AlertDialog.Builder(objFragment.context);
        }
        builder.setMessage(msjValidation)
                .setTitle(activity.getString(R.string.lblTitleRecharge)).setIcon(R.mipmap.icon_caribbean).setCancelable(false)
                .setNegativeButton(activity.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(activity.getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Arguments go in the order number, value, provider key.
                        // RealizarRecargaAsyncTask writes them into the frame as provider, value,
                        // number.
                        new RealizarRecargaAsyncTask().execute(sbNumRecharge, sbRechargeValue, sbProvider);
                    }
                });
        AlertDialog dialogo = builder.create();
        dialogo.show();
        if (Constants.DISPLAY_MONITOR){
            TextView textView = (TextView) dialogo.findViewById(android.R.id.message);
            textView.setTextSize(26);
        }
    }


    /**
     * Toggles the highlight of the tapped operator. Tapping a highlighted one hides it and clears
     * the chosen package and value. Tapping one that is not highlighted shows it and records its
     * position for the later query or sale.
     */
    @Override
    public void onItemClick(SupplierAdapter.ViewHolder view, int posicionOperador, int id) {
        try {
            if (view.flOperadorSelected.getVisibility() ==View.VISIBLE){
                view.flOperadorSelected.setVisibility(View.INVISIBLE);
                objFragment.paquetes.setText("PAQUETES");
                objFragment.etValorRecarga.setText("");

            }else{
                view.flOperadorSelected.setVisibility(View.VISIBLE);
                objFragment.etNumeroRecarga.requestFocus();
                positionOperator = posicionOperador;

            }

        } catch (Exception ex) {
            Log.e("TAGERROR", ex.getMessage(), ex);
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Handles replies for both top-ups and package sales. On success the first two characters are
     * dropped and the rest goes to printRecarga; otherwise the error description is shown.
     */
    private void procesarRecarga(String resultado) throws AppException {
        MessageError objError = new MessageError(resultado);
        if (objError.esExitosa()) {
            resultado = resultado.substring(2);
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
            printRecarga(resultado);
        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }

    }

    /**
     * Permite realizar la construcción de la impresión.
     *
     * @param trama
     */
    private void printRecarga(String trama) {

        try {
            // Fields read from the reply: 1 transaction id, 2 skipped, 3 date, 4 time, 5 and 6
            // skipped, 7 invoice number, 8 resolution. The remaining reads use up fields that are
            // not printed: nine for packages and ten for top-ups.
            Parser objAux = new Parser(trama, Constants.SEPARADOR_CAMPO);
            String sbIdTx = objAux.nextString();
            objAux.nextString();
            String sbFecha = objAux.nextString();
            String sbHora = objAux.nextString();
            String sbNumFact ="";
            String sbResol = "";
            // Se descartan los campos de la trama que no se imprimen
            if (blPaquetes){
                objAux.nextString();
                objAux.nextString();
                sbNumFact= objAux.nextString();
                sbResol= objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
            }else{
                objAux.nextString();
                objAux.nextString();
                sbNumFact= objAux.nextString();
                sbResol= objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
                objAux.nextString();
            }
            //Colocamos el encabezado de la impresión.
            String sbBody = "" + Utilities.impresionEncabezado(objFragment.context);

            sbBody += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_id) + sbIdTx)) + "\n";
            sbBody += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_fecha) + sbFecha + " " + sbHora)) + "\n";
            sbBody += "------------------------------" + "\n";
            sbBody += BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(sbPrintProveedor)) +"\n";

            // Package receipts print the package description from the selector button. Top-up
            // receipts print the invoice and resolution unless the invoice number starts with "*".
            if (blPaquetes){
                sbBody += objFragment.paquetes.getText().toString() +"\n";
            }else {
                if (!sbNumFact.startsWith("*")) {
                    sbBody += objFragment.getString(R.string.print_factura) + sbNumFact + "\n";
                    sbBody += sbResol + "\n";
                }
            }
            sbBody += BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_cel) + sbPrintNumero) +"\n";
            sbBody += BluetoothUtilPrinter.fontNormalLarge("------------------------------\n");
            // Uses the same currency choice as the confirmation, followed by the value without its
            // symbol.
            sbBody += BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_valor) + (objDataUser.getString(Constants.INSTANCIA).equals("INSTANCIA_GUATEMALA") ? " Q " : " RD$") + sbPrintValor) +"\n";
            sbBody += Utilities.impresionPiePagina(objFragment.context);
            sbBody += BluetoothUtilPrinter.fontNormalLarge("\n\n");

            // The form and the mode are reset before printing starts, so the next sale begins in
            // top-up mode with empty fields.
            blPaquetes = false;
            objFragment.etNumeroRecarga.setText("");
            objFragment.etValorRecarga.setText("");
            objFragment.paquetes.setText("PAQUETES");
            System.out.println(sbBody);
            // Printing runs in ImprimirAsyncTask, off the UI thread.
            new ImprimirAsyncTask().execute(sbBody);

        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Esta clase permite realizar la impresión en segundo plano
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread runs the block at once
            // and the progress message is up before work starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Sends the text to the printer. A failure is returned rather than thrown, so
                // onPostExecute can report it on the UI thread.
                Utilities.ImpresionGeneral(objFragment.context, params[0], "", true);

                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                // The progress message is closed in every case before any error is shown.
                Utilities.dismiss();
                if (result instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    /**
     * Esta clase permite realizar la comunicación con el WebService en segundo plano
     */
    private class RealizarRecargaAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows progress and runs init again before the request. init reloads jsDataUser and
            // objDataUser, which doInBackground reads.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_recarga_sale));
                    init();
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection conexion = new Connection(objFragment.context);
                // Frame layout: service code and record separator, then fields joined by the field
                // separator. The fields are user code, session id, provider key, value, number,
                // then SERIE, CONSECUTIVO_ACTUAL, CLAVE, ID_EMPRESA and ID_PUNTO_VENTA from the
                // stored user data.
                String sbTrama = Services.REALIZAR_RECARGA + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[2];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[1];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[0];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += objDataUser.getString("SERIE");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += objDataUser.getString("CONSECUTIVO_ACTUAL");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += objDataUser.getString("CLAVE");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += objDataUser.getString("ID_EMPRESA");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += objDataUser.getString("ID_PUNTO_VENTA");

                // Returns the raw reply, or the caught exception, to onPostExecute.
                return conexion.sendTransaction(sbTrama);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                // validateTypeError turns the result into an error text. An empty text means the
                // reply is passed on for processing.
                String error = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    procesarRecarga(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Esta clase permite realizar la comunicación con el WebService en segundo plano
     */
    private class ConsultarPaquetesAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_paquetes));
                    // init runs first and empties lstPaquetes, so the popup lists only this
                    // query's packages. In monitor mode, unaVezPaquete keeps init from rebuilding
                    // the operator row.
                    init();
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection conexion = new Connection(objFragment.context);
                // Frame layout: service code, then user code, session id, phone number and the
                // operator key found by validarProveedor.
                String sbTrama = Services.CONSULTAR_PAQUETES + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[0];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[1];

                return conexion.sendTransaction(sbTrama);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                String error = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    // Successful replies go to procesarPaquetes, which opens the package popup.
                    procesarPaquetes(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Esta clase permite realizar la comunicación con el WebService en segundo plano
     */
    private class RealizarRecargaPaqueteAsyncTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_recarga_sale));
                    // unaVezPaquete was cleared on confirmation, so this init run rebuilds the
                    // operator row.
                    init();
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                Connection conexion = new Connection(objFragment.context);
                // Frame layout: service code, user code, session id, then provider key, number,
                // value and package code, in the order given to execute.
                String sbTrama = Services.PAGO_PAQUETE + Constants.SEPARADOR_REGISTRO;
                sbTrama += jsDataUser.getString("CODIGO_USUARIO");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += jsDataUser.getString("ID_SESSION");
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[0];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[1];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[2];
                sbTrama += Constants.SEPARADOR_CAMPO;
                sbTrama += params[3];

                return conexion.sendTransaction(sbTrama);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            try {

                Utilities.dismiss();
                String error = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(error)) {
                    Utilities.showAlertDialog(objFragment.context, error);
                } else {
                    // Package sales share procesarRecarga and printRecarga. blPaquetes, set by
                    // validarRecarga, selects the package receipt layout.
                    procesarRecarga(result.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


}
