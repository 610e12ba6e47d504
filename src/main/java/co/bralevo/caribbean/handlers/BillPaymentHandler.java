/*
 * Runs a bill-payment screen: it builds a product list from the user JSON stored in the default
 * SharedPreferences, then lets the user pick a product and enter an account, either with a spinner
 * dialog or with an autocomplete field and an on-screen keypad. A query goes through
 * validarConsultar, then ConsultarFacturaTask, then procesarConsulta, which stores the amount due
 * and records which product and account were queried. A payment goes through validarPago, which
 * demands that the product and account match that query, then PagoFacturaTask, procesarPago,
 * printPago and ImprimirAsyncTask, which prints the receipt and counts successful prints to gate a
 * single marked copy. Constants.DISPLAY_MONITOR chooses between the two layouts, and nuFocus
 * chooses which field the keypad edits.
 */
package co.bralevo.caribbean.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.InfoProductosAdapter;
import co.bralevo.caribbean.fragments.BillPaymentFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.CustomSpinnerDialog;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.OnCustomSpinnerDialogItemListener;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Producto;

import com.google.zxing.integration.android.IntentIntegrator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Receives clicks and autocomplete picks from the fragment's views. All of its state lives in
 * fields that the UI callbacks and the AsyncTask onPostExecute callbacks share, and AsyncTask runs
 * those callbacks on the main thread.
 */
public class BillPaymentHandler implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String TAG = "TAG.BillPaymentHandler";
    private BillPaymentFragment objFragment;
    private Activity activity;
    private AlertDialog alert;
    /**
     * jsDataUser is the parsed user preference JSON. The background tasks read CODIGO_USUARIO,
     * ID_SESSION and CLAVE from it, so it must be parsed before any query or payment is sent.
     */
    private JSONObject jsDataUser, objDataUser;
    /**
     * cargaProductos rebuilds lstProductos. lstProductosReimpresion is a snapshot taken after each
     * print, and printPago puts it back into lstProductos when it prints a copy.
     */
    public ArrayList<Producto> lstProductos, lstProductosReimpresion;
    /**
     * lstProductosAuto holds "code - name" strings in the same order as lstProductos. The
     * autocomplete adapter and the btnEnter matching both read it.
     */
    private ArrayList<String> lstProductosAuto, arrProveedores;
    private Producto objProducto;
    /**
     * Holds the product text split on "-", so index 0 is the code. Both query paths set it, and
     * procesarPago copies this same array into sbFacturaProducto for the receipt.
     */
    private String[] sbCodigoProducto;

    private RecyclerView rvInfoLoterias;
    /**
     * Passed to getPositionById when the spinner dialog is built. A result other than -1 selects
     * that position. Nothing in this class assigns it, so it stays 0.
     */
    private int nuPosicionCodigoUsuario = 0;

    private InfoProductosAdapter objAdapterInfo;
    private int nuUltimo = 0;

    /**
     * Selects the field that the keypad and Delete act on: 1 is the product text and 2 is the
     * account. The first Enter press and onItemClick set it to 2. refreshfields and printPago set
     * it back to 1 on the monitor layout.
     */
    private int nuFocus = 1;


    /*---------------PRINTER---------------*/
    private String sbMac, sbPrintProveedor = "", sbPrintNumero = "", sbPrintValor = "";
    private Bitmap bImagenLogo;
    private int print_num = 0;
    private int print_size = 8;
    private int error_level = 3;
    /**
     * Holds the total from the most recent query. procesarConsulta resets it to 0 before parsing,
     * and validarPago sends it as the amount to pay.
     */
    private double dbValoraPagar = 0;
    /**
     * Holds the successful payment response minus its first two characters. printPago parses it
     * into fields, and payFactura prints it again for a reprint.
     */
    public String sbDataFactura;

    /**
     * Holds the receipt text last built by printPago. The reprint buttons work only while it is
     * non-empty.
     */
    public String ReImpresionFactura = "";

    /**
     * Holds the amount printed last time. A copy prints this amount in place of the one in the
     * response.
     */
    private String sbCopiaValor = "";
    /**
     * sbFacturaProducto and sbFacturaUsuario are captured when a payment succeeds, so a reprint
     * still shows that payment's product and customer after the fields have been cleared.
     */
    private String[] sbFacturaProducto;
    private String sbFacturaUsuario = "";
    /**
     * Holds the product code and account of the last query whose transport succeeded. validarPago
     * will not pay unless the current product and account equal them.
     */
    private String sbProductoConsultado = "", sbCuentaConsultada = "";
    /**
     * Counts the print tasks that succeeded since the last successful payment, and gates the reprint
     * buttons.
     */
    private int ContadorReImpresionFactura = 0;


    private int positionOperator = -1;

    /**
     * The fragment must already be attached, because getActivity is read here and the activity's
     * resources are used straight away. init then loads the user data and the products.
     */
    public BillPaymentHandler(BillPaymentFragment objFragment) {
        this.objFragment = objFragment;
        this.activity = this.objFragment.getActivity();
        this.bImagenLogo = BitmapFactory.decodeResource(activity.getResources(), 0);
        ReImpresionFactura = "";
        init();
    }


    /**
     * Parses the stored user preferences into jsDataUser before loading products. If parsing
     * fails, cargaProductos is skipped and the message appears in an alert.
     */
    private void init() {
        try {
            String sbUserPreferences = Utilities.getDataUserPreferences(objFragment.context);
            this.jsDataUser = new JSONObject(sbUserPreferences);
            cargaProductos();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "init " + e.getMessage());
        }
    }

    /**
     * Reads JSON_USER from the default SharedPreferences and walks its LIST_PRODUCTOS object. Each
     * key is a numeric product code, and each value holds NOMBRE_PRODUCTO. For example,
     * {"12":{"NOMBRE_PRODUCTO":"Luz"}} gives Producto(12, "Luz") and the autocomplete entry "12 -
     * Luz". A key that is not a number throws NumberFormatException, which the outer catch shows
     * in an alert.
     */
    public void cargaProductos() {
        try {
            JSONObject objData;
            SharedPreferences userDetails = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String USER = userDetails.getString("JSON_USER", "");
            JSONObject jsData = new JSONObject();
            objData = new JSONObject(USER);
            try {
                // If LIST_PRODUCTOS is missing, jsData stays an empty object, so the loop below
                // does nothing and the placeholder entry is added.
                jsData = objData.getJSONObject("LIST_PRODUCTOS");
            } catch (Exception e) {
                Log.e(TAG, "cargaProductos " + e.getMessage());
            }
            Iterator iter = jsData.keys();

            // The lists are created anew on each call, so reloading replaces the products instead
            // of appending to them.
            lstProductos = new ArrayList<>();
            lstProductosReimpresion = new ArrayList<>();
            lstProductosAuto = new ArrayList<>();
            while (iter.hasNext()) {

                // Get the name of the key.
                String key = (String) iter.next();
                JSONObject value = jsData.getJSONObject(key);
                Log.e(TAG, "cargaProductos " + value.toString());
                Producto objProducto = new Producto();
                objProducto.setCodigoProducto(Integer.parseInt(key));
                objProducto.setNombreProducto(value.getString("NOMBRE_PRODUCTO"));
                Producto objProductoAuto = new Producto(Integer.parseInt(key), value.getString("NOMBRE_PRODUCTO"));
                lstProductos.add(objProducto);
                lstProductosAuto.add(objProductoAuto.getCodigoProducto() + " - " + objProductoAuto.getNombreProducto());
            }

            // The placeholder has code 0, and every validation path rejects code "0" with "Debe
            // seleccionar un producto".
            if (lstProductos.size() == 0) {
                lstProductos.add(new Producto(0, "No hay Productos"));
                lstProductosAuto.add("0 - No hay Productos");
            } else {
                Log.e(TAG, "cargaProductos Products " + lstProductos.size());
                Log.e(TAG, "cargaProductos ProductsAuto " + lstProductosAuto.size());
            }

            // Schedules loadProductos to run 100 ms later on the Looper of the thread that called
            // this method, instead of running it inline.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadProductos();
                }
            }, 100);

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "cargaProductos " + e.getMessage());
        }
    }


    /**
     * On the monitor layout, this attaches lstProductosAuto to the autocomplete field, which
     * starts suggesting after one character. On the other layout, it shows the first product and
     * builds the spinner dialog. Picking an item in the dialog writes "code - name" to
     * tvDescripcionProducto, which validarConsultar later splits on "-".
     */
    public void loadProductos() {
        try {
            if (lstProductos.size() > 0) {
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.actvProducts.setThreshold(1);
                    ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, lstProductosAuto);
                    adapter.setNotifyOnChange(false);
                    objFragment.actvProducts.setAdapter(adapter);
                } else {
                    setCamposProducto(0);
                    // The button is disabled only when the first code is -1. The placeholder has
                    // code 0, so the button stays enabled when the list has no real products.
                    if (lstProductos.get(0).getCodigoProducto() != -1) {
                        objFragment.btnShowSpinnerProductos.setEnabled(true);
                        objFragment.spinnerDialogProducto = new CustomSpinnerDialog<>(objFragment.getActivity(), objFragment.getString(R.string.empty_selected_producto), objFragment.getString(R.string.lbl_cancelar), lstProductos);
                        objFragment.spinnerDialogProducto.setListener(new OnCustomSpinnerDialogItemListener<Producto>() {
                            @Override
                            public void onItemSelected(Producto objSelected) {
                                // The pick is saved in objProducto and shown as text. The query
                                // reads the code back from that text, not from objProducto.
                                objProducto = objSelected;
                                String nuProducto = objProducto.getCodigoProducto() + " - " + objProducto.getNombreProducto();
                                Log.e(TAG, "loadProductos onItemSelected " + nuProducto);
                                objFragment.tvDescripcionProducto.setText(nuProducto);
                                objFragment.etCuenta.setFocusable(true);
                                objFragment.etCuenta.requestFocus();
                            }
                        });
                        int nuPosicion = objFragment.spinnerDialogProducto.getPositionById(nuPosicionCodigoUsuario);
                        if (nuPosicion != -1) {
                            setCamposProducto(nuPosicion);
                        }
                    } else {
                        objFragment.btnShowSpinnerProductos.setEnabled(false);
                    }
                }
            }


        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "loadProductos " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Shows "code - name" for the given index. An index out of range is only logged, and the label
     * keeps its old text.
     */
    public void setCamposProducto(int nuPosicion) {
        try {
            String nuProducto = lstProductos.get(nuPosicion).getCodigoProducto() + " - " + lstProductos.get(nuPosicion).getNombreProducto();
            objFragment.tvDescripcionProducto.setText(nuProducto);
        } catch (Exception e) {
            Log.e(TAG, "setCamposProducto " + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        Log.e("Onclick", "" + v.getId());
        switch (v.getId()) {
            case R.id.btnShowSpinnerProductos:
                if (lstProductos.size() > 0) {
                    objFragment.spinnerDialogProducto.showSpinerDialog();
                }
                break;
            case R.id.btnSearchBill:
                validarConsultar();
                break;
            case R.id.btnPagar:
            case R.id.btnPayBill:
                validarPago();
                break;
            case R.id.btnInfo:
                showPopupInfoProductos();
                break;
            case R.id.btnLoadBet:
                refreshfields();
                // The fields are cleared twice: once now and once again 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshfields();
                    }
                }, 100);
                break;

            case R.id.btnBorrar:
                NumDelete();
                break;
            case R.id.btnReimprimirFactura:
            case R.id.btnPrintCopia:
                // After a payment the counter is 0, and a successful first print raises it to 1,
                // so one COPIA reprint is allowed. Once that copy prints, the counter reaches 2
                // and later presses show the snackbar. If a print fails, the counter is not
                // raised.
                if (!ReImpresionFactura.equals("") && ContadorReImpresionFactura <= 1) {
                    payFactura();
                    break;
                }
                Snackbar.make(objFragment.getView(), "No se ha realizado ventas.", Snackbar.LENGTH_SHORT).show();

                break;
            case R.id.btnEnter:
                if (nuFocus == 1) {
                    // An entry whose code is the typed text is chosen. Until one is found, every
                    // entry containing the field's text replaces it in turn, so typing "1" with
                    // "21 - B" before "1 - A" selects "1 - A". Text with no match is left as typed.
                    String sbCodigo = objFragment.actvProducts.getText().toString() + " - ";
                    for (String s : lstProductosAuto) {
                        if (s.startsWith(sbCodigo) || s.contains(objFragment.actvProducts.getText().toString())) {
                            objFragment.actvProducts.setText(s);
                            if (s.startsWith(sbCodigo)) {
                                break;
                            }
                        }
                    }
                    // After matching, the second stage begins: Enter now shows a search icon, the
                    // product field stops taking focus, and keypad input goes to the account.
                    nuFocus = 2;
                    objFragment.btnEnter.setImageResource(R.drawable.ic_search_58);
                    Utilities.hideSoftInput(activity, objFragment.actvProducts);
                    objFragment.actvProducts.setFocusable(false);
                    objFragment.etCuenta.requestFocus();
                    objFragment.etCuenta.setFocusable(true);
                } else if (nuFocus == 2) {
                    Utilities.hideSoftInput(activity, objFragment.actvProducts);
                    Utilities.hideSoftInput(activity, objFragment.etCuenta);
                    objFragment.actvProducts.setFocusable(false);
                    objFragment.etCuenta.setFocusable(false);
                    validarConsultar();
                }
                break;

            case R.id.btnNumero1:
            case R.id.btnNumero2:
            case R.id.btnNumero3:
            case R.id.btnNumero4:
            case R.id.btnNumero5:
            case R.id.btnNumero6:
            case R.id.btnNumero7:
            case R.id.btnNumero8:
            case R.id.btnNumero9:
            case R.id.btnNumero0:
                // Each digit button's tag holds its digit, which is appended to the field chosen
                // by the current nuFocus.
                getSelectedNumero(v.getTag().toString(), nuFocus);
                break;
            case R.id.ivScanBill:
                showCamDevice();
                break;

        }
    }

    /**
     * Asks for confirmation, then sends the saved sbDataFactura back through printPago. No server
     * call is made, so only the receipt is produced again.
     */
    private void payFactura() {
        try {

            // jsDataUser is parsed again from the stored preferences before the dialog opens.
            String sbUserPreferences = Utilities.getDataUserPreferences(objFragment.context);
            this.jsDataUser = new JSONObject(sbUserPreferences);
            AlertDialog.Builder builder;
            if (Constants.DISPLAY_MONITOR) {
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            } else {
                builder = new AlertDialog.Builder(objFragment.context);
            }
            builder.setMessage(objFragment.context.getString(R.string.msj_pay_factura))
                    .setTitle(objFragment.context.getString(R.string.app_name))
                    .setCancelable(true)
                    .setPositiveButton(objFragment.context.getString(R.string.btn_aceptar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    printPago(sbDataFactura);
                                }
                            }
                    ).setNegativeButton(objFragment.getString(R.string.lbl_cancelar),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Clears the account and hides the bill panel. On the monitor layout it also clears the
     * product field, gives it focus again, restores the Enter icon and sets nuFocus back to 1.
     */
    private void refreshfields() {
        objFragment.etCuenta.setText("");
        objFragment.etCuenta.setError(null);
        if (!Constants.DISPLAY_MONITOR) {
            objFragment.cvFactura.setVisibility(View.GONE);
        } else {
            objFragment.actvProducts.setText("");
            objFragment.actvProducts.setError(null);
            objFragment.actvProducts.setFocusable(true);
            objFragment.actvProducts.requestFocus();
            objFragment.actvProducts.setFocusableInTouchMode(true);
            objFragment.btnEnter.setImageResource(R.drawable.ic_keyboard_return_48);
            objFragment.llBill.setVisibility(View.GONE);
            nuFocus = 1;
        }
    }


    /**
     * Opens a dialog whose RecyclerView lists lstProductos through a new InfoProductosAdapter each
     * time it is called.
     */
    private void showPopupInfoProductos() {
        try {
            AlertDialog.Builder builder;
            if (Constants.DISPLAY_MONITOR) {
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            } else {
                builder = new AlertDialog.Builder(objFragment.context);
            }
            View dialogLayout = objFragment.getLayoutInflater(null).inflate(R.layout.popup_info_productos, null);
            rvInfoLoterias = (RecyclerView) dialogLayout.findViewById(R.id.rvInfo);
            LinearLayoutManager llm = new LinearLayoutManager(objFragment.context);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            objAdapterInfo = new InfoProductosAdapter(objFragment.context, lstProductos);
            rvInfoLoterias.setLayoutManager(llm);
            rvInfoLoterias.setAdapter(objAdapterInfo);
            builder.setView(dialogLayout).setPositiveButton(objFragment.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts a ZXing scan that accepts every barcode type. The library delivers the result to the
     * activity's onActivityResult under request code 4.
     */
    private void showCamDevice() {
        try {
            Log.e(TAG, "paso showcamdevice");
            IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            intentIntegrator.setOrientationLocked(true);
            intentIntegrator.setBeepEnabled(true);
            intentIntegrator.setRequestCode(4);
            intentIntegrator.setPrompt("Ubique el c\u00f3digo QR o Barras dentro del recuadro");
            intentIntegrator.initiateScan();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Queries using an account code that the caller supplies, such as a scanned one. The product
     * always comes from tvDescripcionProducto, whatever the layout, and exceptions are only
     * logged, not shown.
     */
    public void verifyConsultarFactura(String CodigoP) {
        Log.e(TAG, "verifyConsultarFactura CodigoP " + CodigoP);
        try {
            int nuVerificado = 1;
            String nuProducto = objFragment.tvDescripcionProducto.getText().toString();
            // Splitting "12 - Luz" on "-" gives "12 " and " Luz", so the trimmed index 0 is "12".
            // An empty text still gives one empty element, so index 0 exists.
            sbCodigoProducto = nuProducto.split("-");
            if (Utilities.isEmpty(nuProducto)) {
                objFragment.tvDescripcionProducto.setError(objFragment.getString(R.string.msj_campo_requerido));
                nuVerificado = 0;
            }
            // Code "0" is the placeholder that cargaProductos adds when there are no products.
            if (sbCodigoProducto[0].trim().equals("0")) {
                Utilities.showAlertDialog(objFragment.context, "Debe seleccionar un producto");
                nuVerificado = 0;

            }
            if (Utilities.isEmpty(CodigoP)) {
                objFragment.etCuenta.setError(objFragment.getString(R.string.msj_campo_requerido));
                nuVerificado = 0;
            }

            if (nuVerificado != 0) {
                new ConsultarFacturaTask().execute(CodigoP, sbCodigoProducto[0].trim());
            }
        } catch (Exception e) {
            Log.e(TAG, "verifyConsultarFactura " + e.toString());
        }

    }

    /**
     * Picking an autocomplete suggestion moves to the account stage, just as the first Enter press
     * does, but without the text matching or the focus change.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            String nombre = objFragment.actvProducts.getText().toString();
            Log.e(TAG, "ID " + id + " position" + position + " adapter " + parent.getSelectedItem() + " nombre " + nombre);
            nuFocus = 2;
            objFragment.actvProducts.setFocusable(false);
            objFragment.btnEnter.setImageResource(R.drawable.ic_search_58);
        } catch (Exception e) {
            Log.e(TAG, "onItemClick " + e.toString());
        }

    }


    /*---------------------------------- TAREAS ASINCRONAS ----------------------------------*/

    private class ConsultarFacturaTask extends AsyncTask<String, Void, Object> {
        /**
         * The account and product are kept so that onPostExecute can record exactly which pair the
         * query was for.
         */
        public String sbCodigo;
        private String sbProducto;

        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_factura));
                }
            });
        }

        /**
         * Builds the request as the service code and the record separator, then the user code,
         * session id, account and product code joined by the field separator. An exception is
         * returned as the result so that onPostExecute can classify it with validateTypeError.
         */
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                sbCodigo = params[0];
                sbProducto = params[1];
                String sbMensaje = Services.CONSULTAR_FACTURA + Constants.SEPARADOR_REGISTRO;
                sbMensaje += jsDataUser.getString("CODIGO_USUARIO");
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += jsDataUser.getString("ID_SESSION");
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += params[0];
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += params[1];
                return objConnection.sendTransaction(sbMensaje);
            } catch (Exception e) {
                return e;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String nuError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(nuError)) {
                    Utilities.showAlertDialog(objFragment.context, nuError);
                } else {
                    procesarConsulta(result.toString(), sbCodigo);
                    // The queried account and product are recorded after procesarConsulta returns.
                    // validarPago compares the fields against them.
                    sbCuentaConsultada = sbCodigo;
                    sbProductoConsultado = sbProducto;
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }

        }
    } // task


    /**
     * Splits the response on the record separator and skips the first record. It reads the second
     * record as groups of four fields: name, date, minimum payment and total. Each group
     * overwrites the labels and dbValoraPagar, so the last group wins. For example, a total field
     * of "1500.5" gives dbValoraPagar 1500.5, with the label showing "RD$" and the two-decimal
     * format.
     */
    private void procesarConsulta(String nuCodigo, String Cuenta) throws AppException {
        try {
            MessageError error = new MessageError(nuCodigo);
            // The reset means a failed business response, or a parse error before any total is
            // read, leaves 0 as the amount to pay.
            dbValoraPagar = 0;
            if (error.esExitosa()) {
                if (Constants.DISPLAY_MONITOR) {
                    objFragment.btnEnter.setImageResource(R.drawable.ic_keyboard_return_48);
                }
                //nuvarios registros de productos que pueden pagarse
                Parser reg = new Parser(nuCodigo, Constants.SEPARADOR_REGISTRO);
                String sbHeader = reg.nextString();
                Parser data = new Parser(reg.nextString(), Constants.SEPARADOR_CAMPO);

                while (data.hasMoreTokens()) {
                    System.out.println("procesarConsulta===========>");
                    System.out.println("===========>"+data);

                    String sbNombre = data.nextString();
                    String sbFecha = data.nextString();
                    String dbPagoMinimo = data.nextString();
                    // A total that is not numeric throws NumberFormatException here, and the catch
                    // below shows it as an alert.
                    double dbPagoTotal = Double.parseDouble(data.nextString());


                    dbValoraPagar = dbPagoTotal;
                    objFragment.tvUsuario.setText(sbNombre);
                    objFragment.tvFechaFactura.setText(sbFecha);
                    objFragment.tvReference.setText(Cuenta);
                    objFragment.tvPagoTotal.setText("RD$" + Utilities.formatDoubleDosDecimales(dbPagoTotal));
                    if (!Constants.DISPLAY_MONITOR) {
                        objFragment.cvFactura.setVisibility(View.VISIBLE);
                    } else {
                        objFragment.llBill.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Utilities.showAlertDialog(objFragment.context, error.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    /**
     * Removes the last character from the field chosen by nuFocus. An empty field is left as it
     * is.
     */
    public void NumDelete() {
        if (nuFocus == 1) {
            if (objFragment.actvProducts.length() != 0) {
                String str = objFragment.actvProducts.getText().toString();
                str = str.substring(0, str.length() - 1);
                objFragment.actvProducts.setText(str);
            }
        } else if (nuFocus == 2) {
            if (objFragment.etCuenta.length() != 0) {
                String str = objFragment.etCuenta.getText().toString();
                str = str.substring(0, str.length() - 1);
                objFragment.etCuenta.setText(str);
            }
        }
    }

    /**
     * The nuFocus parameter hides the field of the same name, and callers pass the field's current
     * value.
     */
    public void getSelectedNumero(String number, int nuFocus) {
        try {
            if (nuFocus == 1) {
                String str = objFragment.actvProducts.getText() + number;
                objFragment.actvProducts.setText(str);
            } else if (nuFocus == 2) {
                String str = objFragment.etCuenta.getText().toString() + number;
                objFragment.etCuenta.setText(str);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "getSelectedNumero " + e.getMessage());
        }
    }

    /*---------------------------Proceso Pago---------------------------*/

    private void validarConsultar() {
        // Reads the product text from the view that matches the layout, and the account from
        // etCuenta. Every check runs, so all the errors appear together, and the query starts only
        // when none failed.
        try {
            int nuVerificado = 1;
            String nuProducto;
            if (!Constants.DISPLAY_MONITOR) {
                nuProducto = objFragment.tvDescripcionProducto.getText().toString();
            } else {
                nuProducto = objFragment.actvProducts.getText().toString();
            }
            String CodigoP = objFragment.etCuenta.getText().toString();
            // The field is overwritten even when validation fails below, and procesarPago later
            // copies whatever it holds.
            sbCodigoProducto = nuProducto.split("-");
            Log.e(TAG, "validarConsultar PRODUCTO " + nuProducto);
            if (Utilities.isEmpty(nuProducto)) {
                if (!Constants.DISPLAY_MONITOR) {
                    objFragment.tvDescripcionProducto.setError(objFragment.getString(R.string.msj_campo_requerido));
                } else {
                    objFragment.actvProducts.setError(objFragment.getString(R.string.msj_campo_requerido));
                }
                nuVerificado = 0;
            }
            if (Utilities.isEmpty(CodigoP)) {
                objFragment.etCuenta.setError(objFragment.getString(R.string.msj_campo_requerido));
                nuVerificado = 0;
            }
            if (sbCodigoProducto[0].trim().equals("0")) {
                Utilities.showAlertDialog(objFragment.context, "Debe seleccionar un producto");
                nuVerificado = 0;
            }


            if (nuVerificado != 0) {
                Utilities.hideSoftInput(activity, objFragment.etCuenta);
                new ConsultarFacturaTask().execute(CodigoP, sbCodigoProducto[0].trim());
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "validarConsultar " + e.getMessage());
        }
    }


    /**
     * Repeats the query checks and also requires a non-empty total. The product code and account
     * must equal the last queried pair. For example, querying product 12 with account 555, then
     * editing the account to 556, gives "Debe consultar la factura" until a new query is made.
     */
    private void validarPago() {
        try {
            int nuVerificado = 1;
            String nuProducto;
            if (!Constants.DISPLAY_MONITOR) {
                nuProducto = objFragment.tvDescripcionProducto.getText().toString();
            } else {
                nuProducto = objFragment.actvProducts.getText().toString();
            }
            String CodigoP = objFragment.etCuenta.getText().toString();
            String Pagototal = objFragment.tvPagoTotal.getText().toString();
            // This split is local to the method, so it does not update sbCodigoProducto, the array
            // the receipt uses.
            String[] listaPagoTabla = nuProducto.split("-");
            Log.e(TAG, "validarPago PRODUCTO " + nuProducto);
            if (Utilities.isEmpty(nuProducto)) {
                if (!Constants.DISPLAY_MONITOR) {
                    objFragment.tvDescripcionProducto.setError(objFragment.getString(R.string.msj_campo_requerido));
                } else {
                    objFragment.actvProducts.setError(objFragment.getString(R.string.msj_campo_requerido));
                }
                nuVerificado = 0;
            }
            if (Utilities.isEmpty(CodigoP)) {
                objFragment.etCuenta.setError(objFragment.getString(R.string.msj_campo_requerido));
                nuVerificado = 0;
            }
            if (listaPagoTabla[0].trim().equals("0")) {
                Utilities.showAlertDialog(objFragment.context, "Debe seleccionar un producto");
                nuVerificado = 0;
            }
            if (Utilities.isEmpty(Pagototal)) {
                objFragment.tvPagoTotal.setError(objFragment.getString(R.string.msj_campo_requerido));
                nuVerificado = 0;
            }
            if (nuVerificado != 0 && (!listaPagoTabla[0].trim().equals(sbProductoConsultado) || !CodigoP.equals(sbCuentaConsultada))) {
                Utilities.showAlertDialog(objFragment.context, "Debe consultar la factura");
                nuVerificado = 0;
            }


            if (nuVerificado != 0) {
                Utilities.hideSoftInput(activity, objFragment.etCuenta);
                // The amount sent is dbValoraPagar from the last successful query, not the text in
                // tvPagoTotal. It is written in plain notation, so 1500.5 gives "1500.5".
                new PagoFacturaTask().execute(listaPagoTabla[0].trim(), CodigoP, BigDecimal.valueOf(dbValoraPagar).toPlainString());
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "validarPago " + e.getMessage());
        }
    }


    /**
     * Sends the payment request, then hands the server response to procesarPago.
     */
    private class PagoFacturaTask extends AsyncTask<String, Void, Object> {

        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_pay_factura));
                }
            });
        }

        /**
         * The fields, in order, are user code, session id, product code, account, amount and the
         * user's CLAVE, joined by the field separator after the service code.
         */
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbMensaje = Services.PAGO_FACTURA + Constants.SEPARADOR_REGISTRO;
                sbMensaje += jsDataUser.getString("CODIGO_USUARIO");
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += jsDataUser.getString("ID_SESSION");
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += params[0];
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += params[1];
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += params[2];
                sbMensaje += Constants.SEPARADOR_CAMPO;
                sbMensaje += jsDataUser.getString("CLAVE");
                return objConnection.sendTransaction(sbMensaje);
            } catch (Exception e) {
                return e;
            }
        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                String nuError = MessageError.validateTypeError(result);
                if (!Utilities.isEmpty(nuError)) {
                    Utilities.showAlertDialog(objFragment.context, nuError);
                } else {
                    procesarPago(result.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "PagoFacturaTask " + e.getMessage());
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }

    } // task


    /**
     * Accepts only a successful response longer than three characters, and drops its first two
     * characters to get the payload that printPago parses. It saves the product split and the
     * customer name for later reprints, then resets the print counter to 0 so the first print is
     * not marked as a copy.
     */
    private void procesarPago(String nuCodigo) throws AppException {
        MessageError error = new MessageError(nuCodigo);
        if (error.esExitosa() && nuCodigo.length() > 3) {
            String Dato = nuCodigo.substring(2);
            sbDataFactura = nuCodigo.substring(2);
            sbFacturaProducto = sbCodigoProducto;
            sbFacturaUsuario = objFragment.tvUsuario.getText().toString();
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));
            ContadorReImpresionFactura = 0;
            printPago(sbDataFactura);

        } else {
            Log.e(TAG, "procesarPago " + error.sbDescripcion);
            Utilities.showAlertDialog(objFragment.context, error.sbDescripcion);
        }
    }

    /**
     * Reads eight fields from the payload in order: transaction id, cashier, date, time, account,
     * amount, type and serial. Only the id, date, time, account and amount are printed. Because
     * printPago clears the form fields, it must build the receipt from saved state and not from
     * the views.
     */
    private void printPago(String sbData) {
        try {

            Parser data = new Parser(sbData, Constants.SEPARADOR_CAMPO);
            String sbIdTransaccion = data.nextString();
            String sbCodigoCajero = data.nextString();
            String sbFecha = data.nextString();
            String sbHora = data.nextString();
            String sbCuenta = data.nextString();
            String sbValor = data.nextString();
            String sbTipo = data.nextString();
            String sbSerial = data.nextString();


            // Counts the spaces in the cleaned name. Up to two spaces means the whole name is
            // kept, and three or more keep one word fewer than the name has. For example, "A B C"
            // has 2 spaces and prints 3 words, while "A B C D" has 3 spaces and prints only "A B
            // C".
            String str = Utilities.quitarespacioNombre(sbFacturaUsuario);
            int sbContar = 0;
            while (str.indexOf(" ") > -1) {
                String auxs = str.substring(str.indexOf(" ") + 1, str.length());
                str = auxs;
                sbContar++;
            }

            // The split on single spaces must line up with the spaces counted above, or indexing
            // NombreA would go past its end.
            String[] NombreA = Utilities.quitarespacioNombre(sbFacturaUsuario).split(" ");
            if (sbContar <= 2) {
                sbContar = sbContar + 1;
            }
            String sbUpdate1 = "";

            for (int i = 0; i < sbContar; i++) {
                sbUpdate1 += NombreA[i] + " ";

            }

            String copia = "";
            // ContadorReImpresionFactura is reset to 0 by procesarPago and raised after each print
            // task that succeeds, so only prints after the first successful one carry the COPIA banner. A copy
            // also restores the product list and the amount saved at the end of the previous
            // print.
            if (ContadorReImpresionFactura >= 1) {
                copia = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontLarge("COPIA")) + "\n\n";
                lstProductos.clear();
                lstProductos.addAll(lstProductosReimpresion); //Lista de mi reimpresion
                sbValor = sbCopiaValor; //Asigna el nuevo valor con la variable de reimpresion
            }


            // After the trailing space is added, the name line is capped at 32 characters.
            if (sbUpdate1.length() > 32)
                sbUpdate1 = sbUpdate1.substring(0, 32);

            //print Header
            String sbImpresion = copia + Utilities.impresionEncabezado(objFragment.context);
            // print body
            sbImpresion += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_id) + sbIdTransaccion)) + "\n";
            sbImpresion += BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_fecha) + sbFecha + " " + sbHora)) + "\n";
            sbImpresion += "------------------------------\n";
            // Index 1 is the product name from the "code - name" split saved by procesarPago for
            // this payment. Text without a "-" throws here, and the catch below shows
            // the message instead of printing.
            sbImpresion += BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontLarge(sbFacturaProducto[1].trim())) + "\n";
            // Accents are removed from the name before it is sent to the printer.
            sbImpresion += BluetoothUtilPrinter.fontNormalLarge(Utilities.sinTildes(sbUpdate1)) + "\n";
            sbImpresion += BluetoothUtilPrinter.fontLarge(objFragment.getString(R.string.print_cuenta) + sbCuenta) + "\n";
            sbImpresion += BluetoothUtilPrinter.fontLarge("RD$" + sbValor) + "\n";

            sbImpresion += BluetoothUtilPrinter.fontNormal("------------------------------\n");
            sbImpresion += Utilities.impresionPiePagina(objFragment.context);
            sbImpresion += BluetoothUtilPrinter.fontNormal("\n\n");
            // The form is cleared on every print, copies included. On the monitor layout it also
            // returns to the product stage.
            objFragment.etCuenta.setText("");
            objFragment.tvPagoTotal.setText("");
            if (!Constants.DISPLAY_MONITOR) {
                objFragment.cvFactura.setVisibility(View.GONE);

            } else {
                objFragment.actvProducts.setText("");
                objFragment.llBill.setVisibility(View.GONE);
                nuFocus = 1;

            }

            // Copies store the text that carries the COPIA banner, so a later reprint starts from
            // that text.
            ReImpresionFactura = sbImpresion;

            System.out.println(sbImpresion);
            // The print runs in the background, while the product list and amount snapshot are
            // taken at once. A later copy therefore restores the values from this print, whether
            // or not the print succeeds.
            new ImprimirAsyncTask().execute(sbImpresion);
            lstProductosReimpresion.clear();
            sbCopiaValor = sbValor;
            lstProductosReimpresion.addAll(lstProductos);
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
            Log.e(TAG, "printPago " + e.getMessage());
        }
    }


    /**
     * Sends the receipt text through Utilities.ImpresionGeneral off the main thread, and returns
     * any exception as its result.
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        protected Object doInBackground(String... params) {
            try {

                Utilities.ImpresionGeneral(objFragment.context, params[0], "", true);
                return null;
            } catch (Exception e) {
                return e;
            }

        }

        protected void onPostExecute(Object result) {
            try {
                Utilities.dismiss();
                // A failed print leaves the counter unchanged, so the next reprint prints without
                // the COPIA banner.
                if (result instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) result).getMessage());
                    return;
                }
                //Aumentamos ContadorReImpresionFactura despues de una impresion exitosa

                ContadorReImpresionFactura++;

            } catch (Exception e) {
                Log.e(TAG, "ImprimirAsyncTask " + e.getMessage());
            }

        }
    } // task


}
