package co.bralevo.caribbean.handlers;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.adapters.JuegamasAdapter;
import co.bralevo.caribbean.fragments.JuegamasPegamasFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.JuegamasTouchHelper;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Services;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Juegamas;
import co.bralevo.caribbean.objects.Loteria;
import co.bralevo.caribbean.objects.Premio;

import com.google.zxing.integration.android.IntentIntegrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

/**
 * Listens both for taps on list cells, through onItemClick, and for every button of the screen and
 * of its popups, through onClick. The popups' positive buttons get the BUTTON_* ids at runtime so
 * that the one switch in onClick can route them as well.
 */
public class JuegaMasHandler implements JuegamasAdapter.OnItemClickListener, View.OnClickListener {

    //TODO DEFINICIÓN DE VARIABLES
    private Activity activity;
    /**
     * Sum of the prize values parsed by showPremio. The pay dialog shows it, onClick uses it to
     * choose between the free-ticket check and payment, and the payment request sends it as the
     * amount.
     */
    private int nuValorPremio;
    /**
     * Input field of whichever lookup dialog was opened last; the verification dialog and the load
     * dialog both assign this same field, so onClick always reads the most recent one.
     */
    private EditText etVerificacionJuegaMas;
    /**
     * Most recently created dialog from any popup method; the verification, load and payment flows
     * dismiss or cancel through this one reference, so opening a new popup replaces it.
     */
    private AlertDialog alert;
    private JuegamasPegamasFragment objFragment;
    /**
     * Ids given at runtime to dialog positive buttons so onClick can tell them apart; they share
     * the switch with the R.id cases, so they must not equal any of those ids.
     */
    private final int BUTTON_ID_LOAD = 1594163205;
    private final int BUTTON_ID_EDIT = 1862533123;
    private final int BUTTON_VERIFY_TICKET = 1594097670;
    private final int BUTTON_PAY = 1594097671;
    private int nuIdCliente;
    /**
     * Current column of the edited row, 1 to 5: 1 and 2 are the blue cells, 3 and 4 the red cells
     * and 5 the white cell. focusComponent sets it and the keypad actions read it.
     */
    public int nuPosicionColumna = 1;
    /**
     * Body of the last successful sale reply, without its first two characters.
     */
    private String sbDataVenta;
    /**
     * Draw date printed on each ticket. init sets it to today as dd-MM-yyyy;
     * procesarTicketVerificado overwrites it with each date the server returns.
     */
    private String fechaSorteoGL;
    private View v;
    private String sbCopiaTotal;
    /**
     * When true, the next keypad action resets the edited-row index to -1 instead of calling
     * chargePosition, and clears this flag again; onItemClick sets it false.
     */
    private boolean dialogModalidad = false;
    /**
     * View id of the cell last tapped in the list; -1 makes onItemClick skip its padding and
     * focusing steps.
     */
    private int nuIdRowEditCurrent;
    /**
     * Row index that the keypad writes into. chargePosition sets it, and focusComponent clamps it
     * to the last row when it points past the list.
     */
    public int nuListPosition = 0;
    /**
     * Row chosen by tapping a cell, or -1 meaning the last row; chargePosition turns it into
     * nuListPosition.
     */
    private int nuPositionRowEditCurrent;
    public MenuItem btnTotal;
    JSONObject jsDataUser;
    /**
     * Copy of the row list taken after each printed sale.
     */
    ArrayList<Juegamas> lstJuegaMasItemReimpresion;
    private Utilities Sistema;
    /**
     * Row cap in free-ticket mode, set from the verification reply; 0 outside that mode. When it
     * is above 0, sendBet and printSale shift their row index by one, because no blank input row
     * trails the list.
     */
    private int nuTicketGratisIntentos = 0;
    /**
     * Consecutive read from the session just before each bet request; printSale prints its
     * characters 2 to 5 on the ticket.
     */
    private String sbPrintConsecutivo;
    /**
     * Queue of bet records still to send. sendBet fills it and sends the first; each successful
     * procesarVenta sends the next one, so bets go out one request at a time.
     */
    private Parser objParserImpresion;
    /**
     * Filled with one Premio per prize record, only when DISPLAY_MONITOR is on.
     */
    private ArrayList<Premio> objListaPremios;

    /**
     * Rows shown by objAdapter, which init builds over this list. After a structural change here a
     * notify call on the adapter redraws the list.
     */
    public ArrayList<Juegamas> lstJuegamasItem;
    /**
     * Cell views of the row being edited, cached by focusComponent. Before the first focus they
     * are null, and the request* getters then return an empty string.
     */
    public TextView tvItemNumeroAzul1, tvItemNumeroAzul2, tvItemNumeroRojo1, tvItemNumeroRojo2, tvItemNumeroBlanco;
    private String nuNumeroAzul1, nuNumeroAzul2;

    private Button ivScanCodeJuegaMas;
    private Premio objPremio;
    /**
     * Code of the ticket being verified; ConsultarVerifyTicketAsyncTask stores it and the payment
     * request sends it.
     */
    private String sbCodigoTiquete;
    /**
     * Printer address from preferences; init opens the printer connection only when it is
     * non-empty.
     */
    private String sbMacPrinter;
    /**
     * Encrypted code of the last printed ticket, printed again with a reprint.
     */
    private String reEncriptado;
    /**
     * Text of the last printed ticket. rePrintSale empties it, so each sale allows one copy until
     * the next sale fills it again.
     */
    private String ReImpresion;
    /**
     * Becomes 1 after the first successful sale; a reprint needs it to be at least 1.
     */
    private int ContadorReImpresion = 0;
    /**
     * Free-ticket mode. While it is on, new rows are worth GRATIS, their count is capped by
     * nuTicketGratisIntentos, printing first pays the prize and then sends the bets, and the total
     * reads TICKET GRATIS.
     */
    private boolean blTicketsGratis = false;
    /**
     * Approval code from the last prize payment. Each bet request appends it, and it is cleared
     * after each successful bet reply.
     */
    private String codigoVerificacionTicketGratis = "";
    private final String loteria = "29"; //TODO ESTA ES LA LOTERIA PRINCIPAL DE JUEGA MAS
    /**
     * False when the stored lottery list has no entry for the main lottery code. Keypad actions
     * then only show a warning, unless free-ticket mode is on.
     */
    private boolean estadoLoteria = true;
    JuegamasAdapter objAdapter;
    /**
     * Count of bet records whose reply is still to print. printSale uses it to pick which row to
     * print and refreshes the form when it is 0.
     */
    private int countDetalles = 0;


    /**
     * Must run once the fragment has its activity, context and RecyclerView, because init uses all
     * of them at once.
     */
    public JuegaMasHandler(JuegamasPegamasFragment juegamasPegamasFragment) {
        this.objFragment = juegamasPegamasFragment;
        activity = objFragment.getActivity();
        // Assigned before init, which needs it. The field initializers below have already run,
        // since Java runs them before the constructor body.
        objShared = PreferenceManager.getDefaultSharedPreferences(activity);
        init();
    }

    JSONObject jsonDataSession = new JSONObject();
    SharedPreferences objShared;

    //TODO INSTANCIA LA CLASE PRINCIPAL Y SIMULA EL ON CREATE DE UNA ACTIVIDAD
    public void init() {
        // loadPreferences must come first, because the requests sent later read the user's session
        // from jsDataUser.
        try {
            loadPreferences();
            ReImpresion = "";
            reEncriptado = "";

            // Today as dd-MM-yyyy, for example 05-03-2024, until a verified ticket brings its own
            // draw date.
            Date date = Utilities.getFechaActualSqlDate();
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            fechaSorteoGL = format.format(date);

            objFragment.gridLayoutManager = new GridLayoutManager(objFragment.context, 1, GridLayoutManager.VERTICAL, false);
            objFragment.rvJuegaMasPegaMasItems.setLayoutManager(objFragment.gridLayoutManager);

            lstJuegamasItem = new ArrayList<>();
            lstJuegaMasItemReimpresion = new ArrayList<>();
            JuegamasPegamasFragment fragment = new JuegamasPegamasFragment();
            objAdapter = new JuegamasAdapter(objFragment.context, lstJuegamasItem, activity, fragment);

            objFragment.rvJuegaMasPegaMasItems.setAdapter(objAdapter);
            // Swipe gestures on rows go through JuegamasTouchHelper, which gets this handler as
            // well as the adapter.
            JuegamasTouchHelper Callback = new JuegamasTouchHelper(objAdapter, this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(Callback);
            itemTouchHelper.attachToRecyclerView(objFragment.rvJuegaMasPegaMasItems);
            objAdapter.setOnItemClickListener(this);

            sbMacPrinter = PreferenceManager
                    .getDefaultSharedPreferences(objFragment.getContext())
                    .getString("MAC_PRINTER", "");

            Log.e("JUEGAMAS", "::::" + sbMacPrinter);
            // The printer is connected only when an address was saved before.
            if (!sbMacPrinter.isEmpty()) {
                Utilities.ConexionImpresora(objFragment.context, activity);
            }
            // With no entry for the main lottery, every keypad case in onClick shows the
            // inactive-lottery message instead of acting.
            if (addListaLoterias(loteria).size() <= 0) {
                estadoLoteria = false;
            }
            // On the empty list addApuesta always appends the first blank row, which the keypad
            // needs, because focusComponent looks up the view of an existing row.
            addApuesta();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }


    //TODO CARGA DE PREFERENCIA DE USER
    private void loadPreferences() {
        // Parses the saved user data into jsDataUser, whose CODIGO_USUARIO and ID_SESSION every
        // request reads. On a parse failure jsDataUser keeps its old value and an alert shows.
        try {
            String sbDataVenta = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataVenta);
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    //TODO ESTE ES EL ONCLICK PRINCIPAL DEL CONTEXTO
    public void onClick(View view) {
        // The BUTTON_* cases come from dialog buttons and the R.id cases from the keypad and
        // toolbar. All input cases show a message instead of acting while estadoLoteria is false,
        // unless free-ticket mode is on.
        switch (view.getId()) {
            case BUTTON_ID_LOAD:
                loadLastBet();
                break;
            case BUTTON_VERIFY_TICKET:
                loadLastBetVerifyTicket();
                break;
            case BUTTON_PAY:
                // For a free ticket (a prize of exactly 25) the code typed in the verification
                // dialog is checked with the server instead of paying. Otherwise a confirmation
                // dialog for the payment opens.
                if (nuValorPremio == 25) {
                    String verificoTiquete = etVerificacionJuegaMas.getText().toString();
                    new ConsultarTicketGratisAsyncTask().execute(verificoTiquete);
                } else {
                    alert.dismiss();
                    payPrize();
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
            case R.id.btnPunto:
            case R.id.btnNumero0:
                // The button's tag holds the digit, or the dot, that is appended to the current
                // cell.
                if (!estadoLoteria && !blTicketsGratis) {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_loteria_no_activa));
                } else {
                    getSelectedNumero(view.getTag().toString(), nuPosicionColumna);
                }
                break;
            case R.id.btnEnter:
                if (!estadoLoteria && !blTicketsGratis) {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_loteria_no_activa));
                } else {
                    saveValue(view);
                }
                break;
            case R.id.btnBorrar:
                if (!estadoLoteria && !blTicketsGratis) {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_loteria_no_activa));
                } else {
                    borrarNumeroValor(nuPosicionColumna);
                }
                break;
            case R.id.btnAleatorio:
                if (!estadoLoteria && !blTicketsGratis) {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_loteria_no_activa));
                } else {
                    // numberRandom fills all five cells and leaves the column at 5, so the
                    // following saveValue runs the same column-5 check as Enter and adds a new
                    // row.
                    System.out.println("Entro al aleatorio :D");
                    numberRandom(view);
                    saveValue(view);
                }
                break;
            case R.id.btnImpresion:
                if (!estadoLoteria && !blTicketsGratis) {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_loteria_no_activa));
                } else {
                    try {
                        // In free-ticket mode the prize is paid first, once the focused row passes
                        // validarCamposJuegamas; printPayPrize then calls sendBet. Otherwise the
                        // bets go out directly.
                        if (blTicketsGratis) {
                            {
                                if (validarCamposJuegamas()) {
                                    new PagarPremioGanadorJuegaMasAsyncTask().execute("");
                                }
                            }
                        } else {
                            sendBet();
                        }

                    } catch (AppException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnReimprimir:
                // A copy needs a previous sale and its text not yet used by a copy.
                if (!ReImpresion.equals("") && ContadorReImpresion >= 1) {
                    rePrintSale();
                } else {
                    Snackbar.make(objFragment.getView(), R.string.lblNoHanSidoRealizadasVentas, Snackbar.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnValidar:
                validarTicket();
                break;
            case R.id.btnLoadBet:
                showPopupLoadLastBet();
                break;
            case R.id.ivScanCode:
                Log.e("TAGJUEGAMAS","va pasar showdevice");
                // From Android 6 on, the camera permission is checked at runtime; if it is
                // missing, it is requested with code 100 and no scan starts on this click.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.e("TAGJUEGAMAS","paso showdevice");
                        showCamDevice();
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                100);
                    }
                }
                else {
                    showCamDevice();
                }
                break;
        }
        // Keeps the last clicked view in v for every case.
        v = view;
    }


    /**
     * Prints the last ticket again under a large centered COPIA header, then empties ReImpresion
     * so the same sale cannot be copied twice.
     */
    private void rePrintSale() {
        String Encabezado = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontLarge("COPIA")) + "\n\n";
        String copia = Encabezado + ReImpresion;
        System.out.println(copia);
        new ImprimirAsyncTask().execute(copia, reEncriptado);
        ReImpresion = "";
    }

    /**
     * Prints parameters[0] with the encrypted code in parameters[1], which may be empty. Failures
     * are shown in an alert; the progress dialog closes either way.
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Shows the print progress dialog before the background work starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            try {
                // Printing runs off the UI thread; a failure is returned rather than thrown, so
                // onPostExecute can show it in an alert.
                Utilities.ImpresionGeneral(objFragment.context, parameters[0], parameters[1], true);
                return null;
            } catch (Exception ex) {
                Log.e("TAGIMPRESION", "PRIMERA IMPRESION " + ex.getMessage());
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                Utilities.dismiss();
                if (mensaje instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) mensaje).getMessage());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private void loadLastBetVerifyTicket() {
        // An empty code or one without a '+' marks the field with an error and keeps the dialog
        // open. Otherwise the dialog closes and the server check starts; for example 'AB+12'
        // passes and 'AB12' does not.
        String ticket = etVerificacionJuegaMas.getText().toString();
        if (Utilities.isEmpty(ticket)) {
            etVerificacionJuegaMas.setError(objFragment.getString(R.string.msj_campo_requerido));
        } else if (!ticket.contains("+")) {
            etVerificacionJuegaMas.setError(objFragment.getString(R.string.msj_ticket_invalid));
        } else {
            alert.dismiss();
            new ConsultarVerifyTicketAsyncTask().execute(ticket);
        }
        // Hides the keyboard in every case, whether the check passed or not.
        Utilities.hideSoftInput(objFragment.getActivity(), etVerificacionJuegaMas);
    }

    private void procesarVerificacion(String respuesta) throws AppException {
        // MessageError judges success from the reply; the text after the first two characters goes
        // to showPremio.
        MessageError objError = new MessageError(respuesta);
        if (objError.esExitosa()) {
            showPremio(respuesta.substring(2));
        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }
    }

    private void showPremio(String sbBloques) {
        // Sums each prize record's last integer into nuValorPremio. With DISPLAY_MONITOR on, each
        // record becomes a Premio and the strings keep only the last record's fields. Otherwise
        // the fields of all records are joined with ', ' for a single dialog.
        try {
            objListaPremios = new ArrayList<>();
            int nuSize;
            String sbNumeros = "";
            String sbLoteria = "";
            String sbModalidad = "";
            String sbValor = "";
            String sbPremio = "";
            int nuValor = 0;

            // Reads and discards the first two records of the body.
            Parser objParser = new Parser(sbBloques, Constants.SEPARADOR_REGISTRO);
            objParser.nextString();
            objParser.nextString();
            // Reset because the field keeps the sum of any earlier verification.
            nuValorPremio = 0;

            // The prize block is taken from character 20 of the body onward and cut at the first
            // line separator; its records are split below.
            Parser objParserPremio = new Parser(sbBloques.substring(20), Constants.SEPARADOR_LINEA);
            String sbBloquePremio = objParserPremio.nextString();

            Parser objParserPremioRegistro = new Parser(sbBloquePremio, Constants.SEPARADOR_REGISTRO);
            nuSize = 0;

            while (objParserPremioRegistro.hasMoreTokens()) {
                objPremio = new Premio();
                Parser objParserPremioCampo = new Parser(objParserPremioRegistro.nextString(), Constants.SEPARADOR_CAMPO);

                if (Constants.DISPLAY_MONITOR) {
                    sbNumeros = objParserPremioCampo.nextString();
                    sbLoteria = objParserPremioCampo.nextString();
                    sbModalidad = objParserPremioCampo.nextString();
                    sbValor = objParserPremioCampo.nextString();
                    nuValor = objParserPremioCampo.nextInt();
                    sbPremio = "" + nuValor;
                    nuValorPremio += nuValor;
                    objPremio.setsbNumero(sbNumeros);
                    objPremio.setSbLoteria(sbLoteria);
                    // sbValor and the prize are parsed with Integer.parseInt, so a field that is
                    // not numeric throws and ends in the catch alert.
                    objPremio.setNuValor("RD$" + Utilities.formatDoubleStringSinDecimales(Integer.parseInt(sbValor)));
                    objPremio.setNuPremio("RD$" + Utilities.formatDoubleStringSinDecimales(Integer.parseInt(sbPremio)));
                    objPremio.setSbModalidad(sbModalidad);
                    objListaPremios.add(objPremio);

                } else {
                    // From the second record on, each field is preceded by ', ', for example
                    // '03-11 07-20 15, 01-02 03-04 05'.
                    if (nuSize > 0) {
                        sbNumeros += ", ";
                        sbLoteria += ", ";
                        sbModalidad += ", ";
                        sbValor += ", ";
                    }
                    sbNumeros += objParserPremioCampo.nextString();
                    sbLoteria += objParserPremioCampo.nextString();
                    sbModalidad += objParserPremioCampo.nextString();
                    sbValor += objParserPremioCampo.nextString();
                    nuValor = objParserPremioCampo.nextInt();
                    nuValorPremio += nuValor;
                    nuSize++;
                }
            }
            // The whole lottery text is compared with JPM; any other value shows the
            // invalid-ticket message instead of the pay dialog.
            if (!sbLoteria.equals("JPM")) {
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid_no_es_juega_mas));
            } else {
                // The dialog shows the sum nuValorPremio, not this single value.
                showPopupPagarPremioJuegaMas(sbNumeros, sbLoteria, sbModalidad, sbValor, nuValor);
            }

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Shows the prize for payment. A sum of exactly 25 counts as a free ticket, which changes what
     * the pay button does in onClick.
     */
    private void showPopupPagarPremioJuegaMas(String sbNumeros, String sbLoteria, String sbModalidad,
                                              String sbValor, int nuValor) {
        // On monitor displays every dialog here uses the custom theme.
        AlertDialog.Builder objBuilder;
        if (Constants.DISPLAY_MONITOR) {
            objBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        } else {
            objBuilder = new AlertDialog.Builder(objFragment.context);
        }
        LayoutInflater objLayoutInflater = objFragment.getLayoutInflater(null);
        View objView = objLayoutInflater.inflate(R.layout.popup_pago_tickets_juega_mas, null);

        TextView sbNumber = (TextView) objView.findViewById(R.id.tvNumber);
        TextView sbConsecutivo = (TextView) objView.findViewById(R.id.tvConsecutivo);
        TextView sbModalidades = (TextView) objView.findViewById(R.id.tvModalidad);
        TextView sbValores = (TextView) objView.findViewById(R.id.tvValor);
        TextView sbPremio = (TextView) objView.findViewById(R.id.tvVrPremioPegaMas);
        sbNumber.setText(sbNumeros);
        sbConsecutivo.setText(sbLoteria);
        sbModalidades.setText(sbModalidad);
        // sbValor must hold one number, since it is parsed as a single double; a parse failure
        // reaches the catch in showPremio.
        sbValores.setText("RD$ " + Utilities.formatDoubleDosDecimales(Double.parseDouble(sbValor)));

        // A sum of exactly 25 shows the free-ticket label instead of an amount.
        if (nuValorPremio == 25) {
            sbPremio.setText(R.string.lblTicketGratis);
        } else {
            sbPremio.setText("RD$ " + Utilities.formatDoubleDosDecimales(nuValorPremio));
        }

        // This listener is replaced on the button after show() below, so pressing it goes to
        // onClick with BUTTON_PAY and the dialog stays open until onClick closes it.
        objBuilder.setView(objView).setPositiveButton(objFragment.getString(R.string.lbl_pagar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JuegaMasHandler.this.alert.dismiss();
            }
        });
        objBuilder.setView(objView).setNegativeButton(objFragment.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert = objBuilder.create();

        // On monitor displays the positive button text is enlarged to 30 once the dialog is shown.
        if (Constants.DISPLAY_MONITOR) {
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                }
            });
        }

        // show() must come before getButton, which returns null until the dialog has been shown.
        alert.show();
        Button btnPagar = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Gives the button the BUTTON_PAY id so onClick can route the press.
        btnPagar.setId(BUTTON_PAY);
        btnPagar.setOnClickListener(this);
    }

    private void payPrize() {
        // Reloads the user data, so the payment uses the latest saved session, and then asks for
        // confirmation.
        try {
            String sbDataVenta = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataVenta);
            AlertDialog.Builder objBuilder;
            if (Constants.DISPLAY_MONITOR) {
                objBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            } else {
                objBuilder = new AlertDialog.Builder(objFragment.context);
            }

            objBuilder.setMessage(objFragment.context.getString(R.string.msj_pay_prize)).setTitle(objFragment.context.getString(R.string.app_name)).setCancelable(true)
                    .setPositiveButton(objFragment.context.getString(R.string.btn_aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Aceptar starts the payment with an empty last field.
                            new PagarPremioGanadorJuegaMasAsyncTask().execute("");
                        }
                    })

                    .setNegativeButton(objFragment.getString(R.string.lbl_cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            // Replaces the pay dialog reference with this confirmation.
            alert = objBuilder.create();
            alert.show();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    /**
     * Message layout: header code, user, session, prize sum, fixed fields, the ticket code saved
     * by ConsultarVerifyTicketAsyncTask, and parameters[0] as the last field. A successful reply
     * goes on to procesarPagoPremioGanador.
     */
    private class PagarPremioGanadorJuegaMasAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Shows the payment progress dialog before the request starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_pay_prize));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                StringBuilder sbCadena;
                sbCadena = new StringBuilder();

                // The request starts with the service code and a record separator, then carries
                // the fields in the order described above.
                sbCadena.append(Services.PAGAR_PREMIO);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("ID_SESSION"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(nuValorPremio);
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append("0");
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(sbCodigoTiquete);
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append("123");
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                // Appending false writes the text false into the request.
                sbCadena.append(false);
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append("0");
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(parameters[0]);
                // Returns the server's reply; any exception is returned instead of thrown, so
                // onPostExecute can report it.
                return objConnection.sendTransaction(sbCadena.toString());
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                // A non-empty text from validateTypeError is shown as the error; otherwise the
                // reply goes on to be parsed. The progress dialog is closed later, in
                // procesarPagoPremioGanador.
                String sbErrores = MessageError.validateTypeError(mensaje);
                if (!Utilities.isEmpty(sbErrores)) {
                    Utilities.showAlertDialog(objFragment.context, sbErrores);
                } else {
                    procesarPagoPremioGanador(mensaje.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private void procesarPagoPremioGanador(String respuesta) throws AppException {
        try {
            // Closes the payment progress dialog, which onPostExecute leaves open.
            Utilities.dismiss();
            MessageError objError = new MessageError(respuesta);
            // On success the text after the first two characters goes to printPayPrize; on failure
            // the server's description is shown.
            if (objError.esExitosa()) {
                nuIdCliente = 0;
                String sbBloques = respuesta.substring(2);
                AlertDialog.Builder objBuilder;
                if (Constants.DISPLAY_MONITOR) {
                    objBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
                } else {
                    objBuilder = new AlertDialog.Builder(objFragment.context);
                }
                printPayPrize(sbBloques);
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    private void printPayPrize(String sbBloques) {
        try {

            // Reads ten fields in order from the payment reply; the parser only moves forward, so
            // their positions are fixed.
            Parser parser = new Parser(sbBloques, Constants.SEPARADOR_CAMPO);
            String sbTercera = parser.nextString();
            String sbCuarta = parser.nextString();
            String sbTime = parser.nextString();
            String sbQuinta = parser.nextString();
            String sbSecond = parser.nextString();
            String sbThird = parser.nextString();
            String sbFourth = parser.nextString();
            String sbCodigoConsecutivo = parser.nextString();
            String sbFifth = parser.nextString();
            // The tenth field becomes the approval code that the following bet requests carry, so
            // it is stored before sendBet runs.
            codigoVerificacionTicketGratis = parser.nextString();

            // Receipt layout: the first field centered as a heading, the success message with {1}
            // replaced by the consecutive and {2} by the fourth field, the approval line, then the
            // second and third fields.
            String sbPrint = Utilities.centrarCadena(sbTercera) + "\n\n";
            String sbPrintPayPrize = objFragment.getString(R.string.msj_pay_prize_success)
                    .replace("{1}", sbCodigoConsecutivo)
                    .replace("{2}", sbQuinta);
            sbPrint += sbPrintPayPrize + "\n\n";
            sbPrint += objFragment.getString(R.string.print_aprobacion) + codigoVerificacionTicketGratis + "\n";
            sbPrint += sbCuarta + "    " + sbTime + "\n\n";
            System.out.println(sbPrint);
            // In free-ticket mode the bets start here, after the prize was paid, and their
            // requests include the approval code just stored.
            if (blTicketsGratis) {
                sendBet();
            }
            // Queued after sendBet's bet task; tasks started with execute run one at a time in the
            // order they were started on Android 3.0 and later.
            new PrintPrayPrizeAsyncTask().execute(sbPrint);

        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    private class PrintPrayPrizeAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Same flow as ImprimirAsyncTask, with an empty string in place of the encrypted code.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_print));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            try {
                Utilities.ImpresionGeneral(objFragment.context, parameters[0], "", true);
                return null;
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                Utilities.dismiss();
                if (mensaje instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) mensaje).getMessage());
                }
            } catch (Exception e) {

            }
        }
    }

    private void validarTicket() {
        // Opens the verification dialog. Its positive button is rewired to BUTTON_VERIFY_TICKET,
        // so the input is checked in onClick before the dialog closes.
        AlertDialog.Builder objBuilder;
        if (Constants.DISPLAY_MONITOR) {
            objBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        } else {
            objBuilder = new AlertDialog.Builder(objFragment.context);
        }
        LayoutInflater objLayoutInflater = objFragment.getLayoutInflater(null);
        View objView = objLayoutInflater.inflate(R.layout.popup_verify_ticket, null);

        // Stores the dialog's input in the shared field that loadLastBetVerifyTicket reads.
        etVerificacionJuegaMas = (EditText) objView.findViewById(R.id.etVerificacionTicket);

        objBuilder.setView(objView).setPositiveButton(objFragment.getString(R.string.btn_validar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert = objBuilder.create();
        if (Constants.DISPLAY_MONITOR) {
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                }
            });
        }
        alert.show();
        Button btnValidar = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        // Gives the button the BUTTON_VERIFY_TICKET id so onClick can route the press.
        btnValidar.setId(BUTTON_VERIFY_TICKET);
        btnValidar.setOnClickListener(this);
    }

    private void showCamDevice() {
        // Starts a ZXing scan for all barcode types, with a locked orientation, a beep and request
        // code 5; the activity receives the result with that code.
        try {
            IntentIntegrator scanIntegrator = new IntentIntegrator(activity);
            scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            scanIntegrator.setOrientationLocked(true);
            scanIntegrator.setBeepEnabled(true);
            scanIntegrator.setRequestCode(5);
            scanIntegrator.setPrompt("Ubique el código QR dentro del recuadro");
            scanIntegrator.initiateScan();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }

    }

    /**
     * Builds one record per filled row and sends the records one by one through
     * RealizarApuestaAsyncTask. Rows whose first blue cell is empty or '0' are skipped.
     */
    private void sendBet() throws AppException {

        // Logs the row count before the records are built.
        Log.e("TAGSENDBET", "juegamas tamaño " + lstJuegamasItem.size());
        // Focuses the first cell of the last row, so the cached cell views belong to that row when
        // they are checked below.
        focusComponent(1, lstJuegamasItem.size() - 1);
        String sbApuesta1 = "";
        boolean blValidacion;

        if (lstJuegamasItem != null && lstJuegamasItem.size() > 0) {
            // Outside free-ticket mode the last row is the blank input row and is not read.
            // Example: three rows, the last one blank, give two records; in free-ticket mode all
            // three rows are read.
            int nuSizeLoop = blTicketsGratis ? lstJuegamasItem.size() : lstJuegamasItem.size() - 1;

            for (int i = 0; i < nuSizeLoop; i++) {
                Juegamas juegamas = lstJuegamasItem.get(i);
                if (!"".equals(juegamas.getSbNumero1Azul()) && !"0".equals(juegamas.getSbNumero1Azul())) {
                    // Record format: 'a1-a2 r1-r2 w', then the game code, the amount and the
                    // lottery, each followed by a field separator, then a record separator.
                    String sbBolilla = juegamas.getSbNumero1Azul()+"-"+juegamas.getSbNumero2Azul()+" "
                            +juegamas.getSbNumero1Rojo()+"-"+juegamas.getSbNumero2Rojo()+" "
                            +juegamas.getSbNumeroBlanco();
                    sbApuesta1 += sbBolilla;
                    sbApuesta1 += Constants.SEPARADOR_CAMPO;
                    sbApuesta1 += Premio.COD_JUEGA_MAS; // id de la modalidad de JuegaMas
                    sbApuesta1 += Constants.SEPARADOR_CAMPO;
                    sbApuesta1 += Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT; // valor de la apuesta
                    sbApuesta1 += Constants.SEPARADOR_CAMPO;
                    sbApuesta1 += loteria; //id de la loteria de juegamas
                    sbApuesta1 += Constants.SEPARADOR_CAMPO;
                    sbApuesta1 += Constants.SEPARADOR_REGISTRO;
                }
            }
            blValidacion = true;
        } else {
            blValidacion = false;
        }
        int nuSize = lstJuegamasItem.size();
        // Nothing to send shows the select-items message and sends nothing.
        if (Utilities.isEmpty(sbApuesta1)) {
            blValidacion = false;
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_seleccione_items), Snackbar.LENGTH_SHORT).show();
        }

        // When the first blue cell of the focused row holds text, validarCamposJuegamas decides
        // whether the bets go out.
        if (!Utilities.isEmpty(requestNumAzul1()) || lstJuegamasItem.size() != nuSize) {
            blValidacion = validarCamposJuegamas();
        }

        if (blValidacion && !Utilities.isEmpty(sbApuesta1)) {
            // Removes the final separator character after the last record.
            sbApuesta1 = sbApuesta1.substring(0, sbApuesta1.length() - 1);
            Log.e("Respuesta", Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS);
            Log.e("Respuesta", sbApuesta1);
            // Splitting on the record separator lets each record go in its own request; the rest
            // wait in objParserImpresion for procesarVenta.
            objParserImpresion = new Parser(sbApuesta1, Constants.SEPARADOR_REGISTRO);
            // Example: normal mode with two filled rows and one blank row gives 3 - 2 = 1.
            // printSale runs before each decrement, so it sees 1 and then 0, and refreshes the
            // form on the second record.
            if (nuTicketGratisIntentos > 0) {
                countDetalles = lstJuegamasItem.size() - 1;
            } else {
                countDetalles = lstJuegamasItem.size() - 2;
            }
            new RealizarApuestaAsyncTask().execute(
                    Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS,
                    objParserImpresion.nextString());
        }
    }

    public boolean validarCamposJuegamas() {
        // Checks only the cells cached from the focused row. Each must hold at least two
        // characters, so an empty or one-digit cell fails, and each failing cell shows its own
        // Snackbar.
        boolean blNuevaVenta = true;
        if (Utilities.isEmpty(requestNumAzul1()) || requestNumAzul1().length() == 1) {
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_complete_campos), Snackbar.LENGTH_SHORT).show();
            blNuevaVenta = false;
        }

        if (Utilities.isEmpty(requestNumAzul2()) || requestNumAzul2().length() == 1) {
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_complete_campos), Snackbar.LENGTH_SHORT).show();
            blNuevaVenta = false;
        }

        if (Utilities.isEmpty(requestNumRojo1()) || requestNumRojo1().length() == 1) {
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_complete_campos), Snackbar.LENGTH_SHORT).show();
            blNuevaVenta = false;
        }

        if (Utilities.isEmpty(requestNumRojo2()) || requestNumRojo2().length() == 1) {
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_complete_campos), Snackbar.LENGTH_SHORT).show();
            blNuevaVenta = false;
        }

        if (Utilities.isEmpty(requestNumBlanco()) || requestNumBlanco().length() == 1) {
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_complete_campos), Snackbar.LENGTH_SHORT).show();
            blNuevaVenta = false;
        }

        return blNuevaVenta;
    }

    public void verrifyTicket(String ticket) {
        // Loads a ticket's bets by code without the empty and '+' checks that loadLastBet applies.
        try {
            new ConsultarUltimaApuestaAsyncTask().execute(ticket);
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid));
        }
    }

    private class GetMessagesAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Asks the server for the unread message count, sending the value of Utilities.getDate;
         * procesarLeidos turns the reply into the menu badge.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_message));
                }
            });
        }

        @Override
        protected Object doInBackground(String... strings) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                StringBuilder sbCadena;
                sbCadena = new StringBuilder();

                sbCadena.append(Services.CONSULTAR_MENSAJES_NO_LEIDOS);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("ID_SESSION"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(Utilities.getDate());
                Log.e("Respuesta", sbCadena.toString());
                return objConnection.sendTransaction(sbCadena.toString());
            } catch (Exception ex) {
                return ex;
            }
        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                // Closes the progress dialog before any error or result is shown.
                Utilities.dismiss();
                String sbErrores = MessageError.validateTypeError(mensaje);
                if (!Utilities.isEmpty(sbErrores)) {
                    Utilities.showAlertDialog(objFragment.context, sbErrores);
                } else {
                    procesarLeidos(mensaje.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private void procesarLeidos(String respuesta) throws AppException {
        // The first record of the body is the unread count: above 0 turns the badge on with
        // AVISO_MENSAJE as its text, and 0 turns it off. A reply of only the two status characters
        // changes nothing. The activity must be a MainActivity for the cast to hold.
        try {
            MessageError objError = new MessageError(respuesta);
            if (objError.esExitosa()) {
                if (respuesta.length() > 2) {
                    String sbBloques = respuesta.substring(2);
                    Parser objParser = new Parser(sbBloques, Constants.SEPARADOR_REGISTRO);
                    int nuLeidos = objParser.nextInt();
                    if (nuLeidos > 0) {
                        ((MainActivity) activity).badgeToggle.setBadgeEnabled(true);
                        ((MainActivity) activity).badgeToggle.setBadgeText(Constants.AVISO_MENSAJE);
                    } else {
                        ((MainActivity) activity).badgeToggle.setBadgeEnabled(false);
                    }
                }
            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    private class RealizarApuestaAsyncTask extends AsyncTask<String, Void, Object> {

        /**
         * Sends one bet record: parameters[0] is the amount and parameters[1] the record, followed
         * by T or F for free-ticket mode and then the approval code.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_sale));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            System.out.println("doInBackground");
            try {
                Connection objConnection = new Connection(objFragment.context);
                StringBuilder sbCadena;
                sbCadena = new StringBuilder();
                sbCadena.append(Services.APUESTA_JUEGA_MAS_PEGA_MAS);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("ID_SESSION"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                // Fixed field 1, then the session's SERIE and CONSECUTIVO_ACTUAL.
                sbCadena.append("1");
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("SERIE"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("CONSECUTIVO_ACTUAL"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                // Two separators in a row leave an empty field in the request.
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(parameters[0]);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(parameters[1]);
                // T marks a free-ticket bet and F a normal one, each followed by a field
                // separator.
                if (blTicketsGratis) {
                    sbCadena.append("T");
                    sbCadena.append(Constants.SEPARADOR_CAMPO);
                } else {
                    sbCadena.append("F");
                    sbCadena.append(Constants.SEPARADOR_CAMPO);
                }

                sbCadena.append(codigoVerificacionTicketGratis);
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                Log.e("Respuesta", sbCadena.toString());
                // Saved before sending, so printSale prints the consecutive this request used and
                // not the one procesarVenta stores next.
                sbPrintConsecutivo = jsDataUser.getString("CONSECUTIVO_ACTUAL");
                return objConnection.sendTransaction(sbCadena.toString());
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                System.out.println("onPostExecute");
                // Closes the sale progress dialog before the reply is handled.
                Utilities.dismiss();
                String sbErrores = MessageError.validateTypeError(mensaje);
                if (!Utilities.isEmpty(sbErrores)) {
                    Utilities.showAlertDialog(objFragment.context, sbErrores);
                } else {
                    procesarVenta(mensaje.toString());
                    // Cleared after each successful reply.
                    codigoVerificacionTicketGratis = "";
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private void procesarVenta(String respuesta) throws AppException {
        // On success, the first record of the reply gives the new SERIE and CONSECUTIVO_ACTUAL,
        // which are stored in the saved user data; the ticket is printed and the next queued
        // record, if any, is sent. The success alert shows once per record.
        try {
            System.out.println("PROCESAR VENTA");
            MessageError objError = new MessageError(respuesta);
            if (objError.esExitosa()) {
                sbDataVenta = respuesta.substring(2);
                Parser objParser = new Parser(sbDataVenta, Constants.SEPARADOR_REGISTRO);
                Parser objParserCampo = new Parser(objParser.nextString(), Constants.SEPARADOR_CAMPO);
                jsDataUser.put("SERIE", objParserCampo.nextString());
                jsDataUser.put("CONSECUTIVO_ACTUAL", objParserCampo.nextString());
                // Persisted, so the next request and the next start of the screen read the new
                // consecutive.
                Utilities.setDataUserPreferences(objFragment.context, jsDataUser);
                printSale(sbDataVenta);
                // Lowered after printSale, which therefore sees the count before this reply.
                countDetalles--;
                if (objParserImpresion.hasMoreTokens()) {
                    new RealizarApuestaAsyncTask().execute(Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS,
                            objParserImpresion.nextString());
                }
                // Enables the reprint button from the first successful sale on.
                ContadorReImpresion = 1;
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

            } else {
                Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }
    }

    private void printSale(String sbVenta) {
        // Lays out the ticket from the reply's first record: fields 3 and 4 are date and time, 14
        // fields that are not printed follow, then the encrypted code and one more skipped field.
        // Two more fields, when present, mark an express draw with its number and hour.
        try {
            System.out.println(Constants.CABECERA);
            // The paid total, saved as sbCopiaTotal further down.
            String sbTotalTicket = getTotal();
            Parser objParser = new Parser(sbVenta, Constants.SEPARADOR_REGISTRO);
            Parser parser = new Parser(objParser.nextString(), Constants.SEPARADOR_CAMPO);
            parser.nextString();
            parser.nextString();
            String fecha = parser.nextString();
            String hora = parser.nextString();
            // campos que no se imprimen
            for (int i = 0; i < 14; i++) {
                parser.nextString();
            }
            String sbEncriptado = parser.nextString();
            parser.nextString();
            String tipoSorteo = "N";

            // cargando preferencia json
            String sbJSon = objShared.getString("JSON_USER", "");
            // A stored JSON_USER that cannot be parsed aborts the print through the catch below.
            new JSONObject(sbJSon);

            String sbHoraExpress;
            int nuSorteoExpress;
            // verificando si es un sorteo rápido
            if (parser.hasMoreTokens()) {
                nuSorteoExpress = parser.nextInt();
                sbHoraExpress = parser.nextString();
                tipoSorteo = "E";
            } else {
                sbHoraExpress = "";
                nuSorteoExpress = 0;
            }

            String venta = " " + Utilities.impresionEncabezado(objFragment.context);
            // sbPrintConsecutivo needs at least six characters, because characters 2 to 5 are
            // printed; a shorter value throws and no ticket is printed.
            venta += BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_ticket)
                    + sbPrintConsecutivo.substring(2, 6) + " " + objFragment.getString(R.string.print_codigo_encriptado)
                    + sbEncriptado)) + "\n";
            if (tipoSorteo.equals("E")) {
                venta += BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_sorteo_express)
                        + nuSorteoExpress + "\n");
                venta += BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_hora_sorteo_express)
                        + sbHoraExpress + "\n");
            }
            venta += BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_fecha) + fecha
                    + " " + hora + "\n");
            venta += BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_fecha_sorteo)
                    + fechaSorteoGL + " " + hora + "\n\n");
            String textoBase = objFragment.getString(R.string.print_tittle_juega_mas) + "\n";
            venta += BluetoothUtilPrinter.center(textoBase);
            venta += BluetoothUtilPrinter.left(BluetoothUtilPrinter.left(objFragment.getString(R.string.print_azul)) + "   " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_rojo)) + "   " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_blanco)) + "   " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_monto)) + "\n");
            // Picks the row of this reply. Example: three rows in normal mode give countLast 1;
            // countDetalles is 1 for the first reply and 0 for the second, so rows 0 and then 1
            // are printed.
            int countLast = nuTicketGratisIntentos > 0 ? lstJuegamasItem.size() - 1 : lstJuegamasItem.size() - 2;
            Juegamas ultimaVenta = lstJuegamasItem.get(countLast - countDetalles);
            // A row with any empty cell prints no number line, only the header and the total.
            boolean validatePrint = !ultimaVenta.getSbNumero1Azul().isEmpty()
                    && !ultimaVenta.getSbNumero2Azul().isEmpty()
                    && !ultimaVenta.getSbNumero1Rojo().isEmpty()
                    && !ultimaVenta.getSbNumero2Rojo().isEmpty()
                    && !ultimaVenta.getSbNumeroBlanco().isEmpty();
            if (validatePrint) {
                // Each number is padded on the right to a fixed width, so the columns line up
                // under the blue, red, white and amount headings.
                venta += BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(ultimaVenta.getSbNumero1Azul(), 2) + "-" + Utilities.padRight(ultimaVenta.getSbNumero2Azul(), 4) +
                                Utilities.padRight(ultimaVenta.getSbNumero1Rojo(), 2) + "-" + Utilities.padRight(ultimaVenta.getSbNumero2Rojo(), 4) +
                                Utilities.padRight(ultimaVenta.getSbNumeroBlanco(), 9) + Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS)
                ) + "\n\n";
            }
            // The printed total is the fixed text RD$25.0, since each ticket holds a single bet
            // record.
            venta += BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_monto_total) + "\n"))
                    + BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge("RD$25.0")) + "\n\n";
            venta += Utilities.impresionPiePagina(objFragment.context);
            // Kept for a later reprint together with the encrypted code.
            ReImpresion = venta;
            System.out.println(venta);
            reEncriptado = sbEncriptado;
            new ImprimirAsyncTask().execute(venta, sbEncriptado);
            // separador cuando hay más de una apuesta
            int countCopia = lstJuegamasItem.size() - 1;
            if (countCopia > 1) {
                new ImprimirAsyncTask().execute("--------------------", "");
            }
            // Replaces the copy with the current rows.
            lstJuegaMasItemReimpresion.clear();
            sbCopiaTotal = sbTotalTicket;
            lstJuegaMasItemReimpresion.addAll(lstJuegamasItem);
            // Free-ticket mode ends once the last record of its batch is printed.
            if (blTicketsGratis && !objParserImpresion.hasMoreTokens()) {
                // Drops the free rows and resets both counters, so the refreshForm that follows
                // adds a normally priced blank row.
                lstJuegamasItem.clear();
                blTicketsGratis = false;
                nuTicketGratisIntentos = 0;
            }
            // Zero means this was the last record of the batch, so the form starts over.
            if (countDetalles == 0) {
                refreshForm();
            }
        } catch (Exception ex) {
            // AppException processes the error before the alert shows its message.
            AppException.getException(ex);
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    /**
     * Fills the edited row with random numbers from 1 to 26: the two blue ones differ from each
     * other, as do the two red ones, and the white one is free. Values below 10 get a leading
     * zero, for example 7 becomes '07'.
     */
    public void numberRandom(final View view) {

        if (dialogModalidad) {
            nuPositionRowEditCurrent = -1;
            dialogModalidad = false;
        } else {
            chargePosition("saveValue");
        }
        focusComponent(nuPosicionColumna, nuListPosition); // focus en el campo a trabajar

        // Focusing columns 1 to 5 in turn caches all five cell views of the row and leaves
        // nuPosicionColumna at 5.
        for (int i = 1; i < 6; i++) {
            focusComponent(i, nuListPosition);
        }

        Random random = new Random();
        // nextInt(26) gives 0 to 25, so adding 1 gives 1 to 26.
        int rangos = 26;
        int i1 = 1; // valor inicial de ambos

        String azul1 = String.valueOf(random.nextInt(rangos) + i1);
        String azul2 = String.valueOf(random.nextInt(rangos) + i1);

        // Draws again until the second blue number differs from the first.
        while (azul1.equals(azul2)){
            azul2 = String.valueOf(random.nextInt(rangos) + i1);
        }

        String rojo1 = String.valueOf(random.nextInt(rangos) + i1);
        String rojo2 = String.valueOf(random.nextInt(rangos) + i1);

        // Draws again until the second red number differs from the first.
        while (rojo1.equals(rojo2)){
            rojo2 = String.valueOf(random.nextInt(rangos) + i1);
        }

        String blanco = String.valueOf(random.nextInt(rangos) + i1);

        tvItemNumeroAzul1.setText(azul1.length() == 1 ? "0" + azul1 : azul1);
        // Each cell's text is also written into the row object, so the list matches what is shown.
        ModificarNumeroAzul1(nuListPosition, requestNumAzul1());

        tvItemNumeroAzul2.setText(azul2.length() == 1 ? "0" + azul2 : azul2);
        ModificarNumeroAzul2(nuListPosition, requestNumAzul2());

        tvItemNumeroRojo1.setText(rojo1.length() == 1 ? "0" + rojo1 : rojo1);
        ModificarNumeroRojo1(nuListPosition, requestNumRojo1());

        tvItemNumeroRojo2.setText(rojo2.length() == 1 ? "0" + rojo2 : rojo2);
        ModificarNumeroRojo2(nuListPosition, requestNumRojo2());

        tvItemNumeroBlanco.setText(blanco.length() == 1 ? "0" + blanco : blanco);
        ModificarNumeroBlanco(nuListPosition, requestNumBlanco());
    }

    public void saveValue(View view) {
        // Handles Enter for the current column: pads a single digit with a leading zero, checks
        // the range 1 to 26 and the blue and red pairs for repeats, and then moves the focus to
        // the next column. At column 5, with the row complete, it marks the row done and, outside
        // free-ticket mode, appends a new blank row and moves to it.
        try {

            if (dialogModalidad) {
                nuPositionRowEditCurrent = -1;
                dialogModalidad = false;
            } else {
                chargePosition("saveValue");
            }

            focusComponent(nuPosicionColumna, nuListPosition); // focus en el campo a trabajar
            Log.e("TAGSaveValue", "->> " + nuPosicionColumna + " ->>" + nuListPosition);

            String azul1 = requestNumAzul1();
            String azul2 = requestNumAzul2();
            String rojo1 = requestNumRojo1();
            String rojo2 = requestNumRojo2();
            System.out.println(requestNumBlanco());

            // For a completed row, an empty value is read again after focusComponent caches that
            // column's cell from the current row.
            if (azul1.equals("") && lstJuegamasItem.get(nuListPosition).isBlState()) {

                focusComponent(1, nuListPosition); // focus en el campo a trabajar
                focusComponent(2, nuListPosition);
                azul1 = requestNumAzul1(); // volver a consultar despues del enfoque
            }
            if (azul2.equals("") && lstJuegamasItem.get(nuListPosition).isBlState()) {

                focusComponent(2, nuListPosition); // focus en el campo a trabajar
                focusComponent(3, nuListPosition);
                azul2 = requestNumAzul2(); // volver a consultar despues del enfoque
            }
            if (rojo1.equals("") && lstJuegamasItem.get(nuListPosition).isBlState()) {

                focusComponent(3, nuListPosition); // focus en el campo a trabajar
                focusComponent(4, nuListPosition);
                rojo1 = requestNumRojo1(); // volver a consultar despues del enfoque
            }
            if (rojo2.equals("") && lstJuegamasItem.get(nuListPosition).isBlState()) {

                focusComponent(4, nuListPosition); // focus en el campo a trabajar
                focusComponent(5, nuListPosition);
                rojo2 = requestNumRojo2(); // volver a consultar despues del enfoque
            }

            int p1;

            // Each case only moves the focus when the value is valid; otherwise it shows a
            // Snackbar and the focus stays on the cell.
            switch (this.nuPosicionColumna) {
                case 1:

                    if (requestNumAzul1().equals("")) {
                        Snackbar.make(view, objFragment.getString(R.string.msj_vacio_numero), Snackbar.LENGTH_SHORT).show();
                    } else {
                        // parseInt runs before the padding: '5' becomes '05' on screen and 5 for
                        // the range check.
                        p1 = Integer.parseInt(requestNumAzul1());
                        if (requestNumAzul1().length() == 1) {
                            tvItemNumeroAzul1.setText("0" + requestNumAzul1());
                            ModificarNumeroAzul1(nuListPosition, requestNumAzul1());
                        }

                        if (p1 >= 1 && p1 <= 26) {
                            focusComponent(2, nuListPosition);

                        } else {
                            Snackbar.make(view, objFragment.getString(R.string.msj_numero_no_valido), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 2:

                    if (requestNumAzul2().equals("")) {
                        Snackbar.make(view, objFragment.getString(R.string.msj_vacio_numero), Snackbar.LENGTH_SHORT).show();
                    } else {
                        if (requestNumAzul2().length() == 1) {
                            tvItemNumeroAzul2.setText("0" + requestNumAzul2());
                            ModificarNumeroAzul2(nuListPosition, requestNumAzul2());
                        }
                        p1 = Integer.parseInt(requestNumAzul2());
                        if (p1 >= 1 && p1 <= 26) {
                            // The repeat check compares the texts of the two blue cells.
                            if (requestNumAzul2().equals(requestNumAzul1())) {
                                Snackbar.make(view, objFragment.getString(R.string.msj_numeros_repetidos), Snackbar.LENGTH_SHORT).show();
                            } else {
                                focusComponent(3, nuListPosition);
                            }
                        } else {
                            Snackbar.make(view, objFragment.getString(R.string.msj_numero_no_valido), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case 3:

                    if (requestNumRojo1().equals("")) {
                        Snackbar.make(view, objFragment.getString(R.string.msj_vacio_numero), Snackbar.LENGTH_SHORT).show();
                    } else {
                        p1 = Integer.parseInt(requestNumRojo1());
                        if (requestNumRojo1().length() == 1) {
                            tvItemNumeroRojo1.setText("0" + requestNumRojo1());
                            ModificarNumeroRojo1(nuListPosition, requestNumRojo1());
                        }
                        if (p1 >= 1 && p1 <= 26) {

                            focusComponent(4, nuListPosition);
                        } else {
                            Snackbar.make(view, objFragment.getString(R.string.msj_numero_no_valido), Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    break;

                case 4:
                    if (requestNumRojo2().equals("")) {
                        Snackbar.make(view, objFragment.getString(R.string.msj_vacio_numero), Snackbar.LENGTH_SHORT).show();
                    } else {
                        p1 = Integer.parseInt(requestNumRojo2());
                        if (requestNumRojo2().length() == 1) {
                            tvItemNumeroRojo2.setText("0" + requestNumRojo2());
                            ModificarNumeroRojo2(nuListPosition, requestNumRojo2());
                        }
                        if (p1 >= 1 && p1 <= 26) {
                            if (requestNumRojo1().equals(requestNumRojo2())) {
                                Snackbar.make(view, objFragment.getString(R.string.msj_numeros_repetidos), Snackbar.LENGTH_SHORT).show();
                            } else {
                                focusComponent(5, nuListPosition);
                            }
                        } else {
                            Snackbar.make(view, objFragment.getString(R.string.msj_numero_no_valido), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case 5:
                    if (requestNumBlanco().equals("")) {
                        Snackbar.make(view, objFragment.getString(R.string.msj_vacio_numero), Snackbar.LENGTH_SHORT).show();
                    } else {
                        int p4_azul1 = Integer.parseInt(requestNumBlanco());
                        if (p4_azul1 >= 1 && p4_azul1 <= 26) {
                            // Column 5 uses the values read at the top, so all four other cells
                            // must be filled and both pairs distinct before the row counts as
                            // done.
                            if (azul1.equals("") || azul2.equals("") || rojo1.equals("") || rojo2.equals("")) {
                                Snackbar.make(view, objFragment.getString(R.string.msj_casillas_vacias), Snackbar.LENGTH_SHORT).show();
                            } else {
                                if (azul1.equals(azul2)) {
                                    Snackbar.make(view, objFragment.getString(R.string.msj_numeros_repetidos), Snackbar.LENGTH_SHORT).show();
                                } else if (rojo1.equals(rojo2)) {
                                    Snackbar.make(view, objFragment.getString(R.string.msj_numeros_repetidos), Snackbar.LENGTH_SHORT).show();
                                } else {

                                    if (requestNumBlanco().length() == 1) {
                                        tvItemNumeroBlanco.setText("0" + requestNumBlanco());
                                        focusComponent(1, nuListPosition);
                                        ModificarNumeroBlanco(nuListPosition, requestNumBlanco());
                                    }
                                    // Marks the row complete, which is what getTotal counts.
                                    ModificarStateApuesta(nuListPosition);
                                    if (blTicketsGratis) {
                                        // Free rows add no new row here; after 100 ms the focus
                                        // returns to the white cell of the chosen row.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                chargePosition("saveValue");
                                                nuPositionRowEditCurrent = -1;
                                                focusComponent(5, nuListPosition); // focus en el campo a trabajar
                                            }
                                        }, 100);
                                    } else {
                                        addApuesta();
                                        showTotal();
                                        // Deferred by 100 ms: findViewHolderForAdapterPosition in
                                        // focusComponent finds only rows that have been laid out,
                                        // and the row just added by addApuesta needs a layout pass
                                        // first.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                chargePosition("saveValue");
                                                // When nuPositionRowEditCurrent is -1 with rows 0
                                                // and 1, chargePosition sets 1, the increment gives
                                                // 2 and focusComponent clamps it back to 1, the new
                                                // blank row.
                                                if (lstJuegamasItem.size() > nuListPosition)
                                                    nuListPosition++;
                                                nuPositionRowEditCurrent = -1;
                                                focusComponent(1, nuListPosition); // focus en el campo a trabajar
                                            }
                                        }, 100);
                                    }
                                }
                            }
                        } else {
                            Snackbar.make(view, objFragment.getString(R.string.msj_numero_no_valido), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            ((MainActivity) activity).setActionBarTitle("# (" + lstJuegamasItem.size() + ")");
        } catch (Exception ex) {
            Log.e("TAGBANCAS", ex.getMessage());
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }


    public void borrarNumeroValor(int column) {
        // Deletes the last character of the given column's cell in the edited row, both on screen
        // and in the row object; an empty cell is left as it is.
        if (dialogModalidad) {
            nuPositionRowEditCurrent = -1;
            dialogModalidad = false;
        } else {
            chargePosition("borrarNumeroValor");
        }

        focusComponent(column, nuListPosition); // focus en el campo a trabajar
        switch (column) {
            case 1:
                if (tvItemNumeroAzul1.length() != 0) {
                    String numero = requestNumAzul1();
                    String cadena = numero.substring(0, numero.length() - 1);
                    tvItemNumeroAzul1.setText(cadena);
                    lstJuegamasItem.get(nuListPosition).setSbNumero1Azul(cadena);
                }
                break;
            case 2:
                if (tvItemNumeroAzul2.length() != 0) {
                    String numero = requestNumAzul2();
                    String cadena = numero.substring(0, numero.length() - 1);
                    tvItemNumeroAzul2.setText(cadena);
                    lstJuegamasItem.get(nuListPosition).setSbNumero2Azul(cadena);
                }
                break;

            case 3:
                if (tvItemNumeroRojo1.length() != 0) {
                    String numero = requestNumRojo1();
                    String cadena = numero.substring(0, numero.length() - 1);
                    tvItemNumeroRojo1.setText(cadena);
                    lstJuegamasItem.get(nuListPosition).setSbNumero1Rojo(cadena);
                }
                break;

            case 4:
                if (tvItemNumeroRojo2.length() != 0) {
                    String numero = requestNumRojo2();
                    String cadena = numero.substring(0, numero.length() - 1);
                    tvItemNumeroRojo2.setText(cadena);
                    lstJuegamasItem.get(nuListPosition).setSbNumero2Rojo(cadena);
                }
                break;

            case 5:
                if (tvItemNumeroBlanco.length() != 0) {
                    String numero = requestNumBlanco();
                    String cadena = numero.substring(0, numero.length() - 1);
                    tvItemNumeroBlanco.setText(cadena);
                    lstJuegamasItem.get(nuListPosition).setSbNumeroBlanco(cadena);
                }
                break;
        }
    }

    //TODO LISTA TIPO ARRAY LOTERIAS
    private ArrayList<Loteria> addListaLoterias(String codigoLoteria) {
        // Returns the entries of the stored LOTERIAS object whose key equals the code, at most one
        // since keys in a JSONObject are unique. A missing LOTERIAS gives an empty list; a
        // preference that cannot be parsed shows an alert and also gives an empty list.
        ArrayList<Loteria> objLoterias = new ArrayList<>();
        try {
            JSONObject json;
            String respuesta = PreferenceManager.getDefaultSharedPreferences(objFragment.context).getString("JSON_USER", "");
            json = new JSONObject(respuesta);
            if (json.has("LOTERIAS")) {
                JSONObject names = json.getJSONObject("LOTERIAS");
                Iterator iterator = names.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject jsonObject = names.getJSONObject(key);
                    if (codigoLoteria.equals(key)) {
                        Loteria objLoteria = new Loteria();
                        objLoteria.setCodigo(key);
                        objLoteria.setNombre(jsonObject.getString("NOMBRE_LOTERIA"));
                        objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                        objLoteria.setSelected(true);
                        objLoterias.add(objLoteria);
                    }
                }
                return objLoterias;
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
        return objLoterias;
    }

    public void getSelectedNumero(String numero, int column) {
        // Appends a keypad digit to the given column's cell of the edited row while the cell has
        // fewer than six characters, so a cell holds at most six. A dot is refused with a message,
        // and the new text is copied into the row object.
        try {

            if (dialogModalidad) {
                nuPositionRowEditCurrent = -1;
                dialogModalidad = false;
            } else {
                chargePosition("getSelectedNumero");
            }
            // Focusing first caches the cell of the target row, so the append below reads and
            // writes that cell.
            focusComponent(column, nuListPosition);
            // focus en el campo a trabajar
            switch (column) {
                case 1:
                    if (numero.equals(".")) {
                        Snackbar.make(objFragment.getView(), R.string.msg_numero_invalido, Snackbar.LENGTH_SHORT).show();
                    } else {
                        String cantidad = requestNumAzul1();
                        if (cantidad.length() < 6) {
                            if (cantidad.length() == 6) {
                                if (!numero.equals("0")) {
                                    numero = cantidad + numero;
                                    tvItemNumeroAzul1.setText(numero);
                                } else {
                                    tvItemNumeroAzul1.setText(numero);
                                }
                            } else {
                                numero = cantidad + numero;
                                tvItemNumeroAzul1.setText(numero);
                            }
                            ModificarNumeroAzul1(nuListPosition, requestNumAzul1());
                        }
                    }
                    break;

                case 2:
                    if (numero.equals(".")) {
                        Snackbar.make(objFragment.getView(), R.string.msg_numero_invalido, Snackbar.LENGTH_SHORT).show();
                    } else {
                        String cantidad = requestNumAzul2();
                        if (cantidad.length() < 6) {
                            if (cantidad.length() == 6) {
                                if (!numero.equals("0")) {
                                    numero = cantidad + numero;
                                    tvItemNumeroAzul2.setText(numero);
                                } else {
                                    tvItemNumeroAzul2.setText(numero);
                                }
                            } else {
                                numero = cantidad + numero;
                                tvItemNumeroAzul2.setText(numero);
                            }
                            ModificarNumeroAzul2(nuListPosition, requestNumAzul2());
                        }
                    }
                    break;

                case 3:
                    if (numero.equals(".")) {
                        Snackbar.make(objFragment.getView(), R.string.msg_numero_invalido, Snackbar.LENGTH_SHORT).show();
                    } else {
                        String cantidad = requestNumRojo1();
                        if (cantidad.length() < 6) {
                            if (cantidad.length() == 6) {
                                if (!numero.equals("0")) {
                                    numero = cantidad + numero;
                                    tvItemNumeroRojo1.setText(numero);
                                } else {
                                    tvItemNumeroRojo1.setText(numero);
                                }
                            } else {
                                numero = cantidad + numero;
                                tvItemNumeroRojo1.setText(numero);
                            }
                            ModificarNumeroRojo1(nuListPosition, requestNumRojo1());
                        }
                    }
                    break;

                case 4:
                    if (numero.equals(".")) {
                        Snackbar.make(objFragment.getView(), R.string.msg_numero_invalido, Snackbar.LENGTH_SHORT).show();
                    } else {
                        String cantidad = requestNumRojo2();
                        if (cantidad.length() < 6) {
                            if (cantidad.length() == 6) {
                                if (!numero.equals("0")) {
                                    numero = cantidad + numero;
                                    tvItemNumeroRojo2.setText(numero);
                                } else {
                                    tvItemNumeroRojo2.setText(numero);
                                }
                            } else {
                                numero = cantidad + numero;
                                tvItemNumeroRojo2.setText(numero);
                            }
                            ModificarNumeroRojo2(nuListPosition, requestNumRojo2());
                        }
                    }
                    break;

                case 5:
                    if (numero.equals(".")) {
                        Snackbar.make(objFragment.getView(), R.string.msg_numero_invalido, Snackbar.LENGTH_SHORT).show();
                    } else {
                        String cantidad = requestNumBlanco();
                        if (cantidad.length() < 6) {
                            if (cantidad.length() == 6) {
                                if (!numero.equals("0")) {
                                    numero = cantidad + numero;
                                    tvItemNumeroBlanco.setText(numero);
                                } else {
                                    tvItemNumeroBlanco.setText(numero);
                                }
                            } else {
                                numero = cantidad + numero;
                                tvItemNumeroBlanco.setText(numero);
                            }
                            ModificarNumeroBlanco(nuListPosition, requestNumBlanco());
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, ex.getMessage());
        }
    }

    //TODO MODIFICAR EL VALOR EN REAL DEL OBJETO DE TIPO JUEGAMAS
    public void ModificarNumeroAzul1(int nuListPosition, String numero) {
        // Takes the row out and puts it back at the same index after setting the field; the
        // adapter is not notified here, and the screen already shows the caller's new text.
        Juegamas p = lstJuegamasItem.get(nuListPosition);
        lstJuegamasItem.remove(p);
        p.setSbNumero1Azul(numero);
        lstJuegamasItem.add(nuListPosition, p);
    }

    public void ModificarNumeroAzul2(int nuListPosition, String numero) {
        Juegamas p = lstJuegamasItem.get(nuListPosition);
        lstJuegamasItem.remove(p);
        p.setSbNumero2Azul(numero);
        lstJuegamasItem.add(nuListPosition, p);
    }

    public void ModificarNumeroRojo1(int nuListPosition, String numero) {
        Juegamas p = lstJuegamasItem.get(nuListPosition);
        lstJuegamasItem.remove(p);
        p.setSbNumero1Rojo(numero);
        lstJuegamasItem.add(nuListPosition, p);
    }

    public void ModificarNumeroRojo2(int nuListPosition, String numero) {
        Juegamas p = lstJuegamasItem.get(nuListPosition);
        lstJuegamasItem.remove(p);
        p.setSbNumero2Rojo(numero);
        lstJuegamasItem.add(nuListPosition, p);
    }

    public void ModificarNumeroBlanco(int nuListPosition, String numero) {
        Juegamas p = lstJuegamasItem.get(nuListPosition);
        lstJuegamasItem.remove(p);
        p.setSbNumeroBlanco(numero);
        lstJuegamasItem.add(nuListPosition, p);
    }

    /**
     * Marks the row complete; getTotal counts only such rows, and saveValue reads the flag to
     * decide whether to re-read empty cells.
     */
    public void ModificarStateApuesta(int nuListPosition) {
        Juegamas p = lstJuegamasItem.get(nuListPosition);
        lstJuegamasItem.remove(p);
        p.setBlState(true);
        lstJuegamasItem.add(nuListPosition, p);
    }

    private String requestNumAzul1() {
        // Returns the cached cell's text, or an empty string before focusComponent has cached a
        // view.
        return tvItemNumeroAzul1 != null ? tvItemNumeroAzul1.getText().toString() : "";
    }

    private String requestNumAzul2() {
        return tvItemNumeroAzul2 != null ? tvItemNumeroAzul2.getText().toString() : "";
    }

    private String requestNumRojo1() {
        return tvItemNumeroRojo1 != null ? tvItemNumeroRojo1.getText().toString() : "";
    }

    private String requestNumRojo2() {
        return tvItemNumeroRojo2 != null ? tvItemNumeroRojo2.getText().toString() : "";
    }

    private String requestNumBlanco() {
        return tvItemNumeroBlanco != null ? tvItemNumeroBlanco.getText().toString() : "";
    }

    private void loadLastBet() {

        // Same input checks as loadLastBetVerifyTicket, but the dialog stays open until
        // procesarUltimaApuesta cancels it on success.
        String ticket = etVerificacionJuegaMas.getText().toString();
        if (Utilities.isEmpty(ticket)) {
            etVerificacionJuegaMas.setError(objFragment.getString(R.string.msj_campo_requerido));
        } else if (!ticket.contains("+")) {
            etVerificacionJuegaMas.setError(objFragment.getString(R.string.msj_ticket_invalid));
        } else {
            new ConsultarUltimaApuestaAsyncTask().execute(ticket);
        }
        Utilities.hideSoftInput(objFragment.getActivity(), etVerificacionJuegaMas);
    }

    private class ConsultarUltimaApuestaAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Queries a ticket's bets by its security code with the session credentials; the reply
         * goes to procesarUltimaApuesta.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_best_last));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                StringBuilder sbCadena;
                sbCadena = new StringBuilder();
                sbCadena.append(Services.CONSULTA_APUESTA_COD_SEGURIDAD);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("ID_SESSION"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(parameters[0]);
                return objConnection.sendTransaction(sbCadena.toString());
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                Utilities.dismiss();
                String sbErrores = MessageError.validateTypeError(mensaje);
                if (!Utilities.isEmpty(sbErrores)) {
                    Utilities.showAlertDialog(objFragment.context, sbErrores);
                } else {
                    procesarUltimaApuesta(mensaje.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    private void showPopupLoadLastBet() {
        // Opens the load dialog with a scan button, hidden on monitor displays, and wires its
        // positive button to BUTTON_ID_LOAD.
        AlertDialog.Builder objBuilder;
        if (Constants.DISPLAY_MONITOR) {
            objBuilder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        } else {
            objBuilder = new AlertDialog.Builder(objFragment.context);
        }
        LayoutInflater objLayoutInflater = objFragment.getLayoutInflater(null);
        View objView = objLayoutInflater.inflate(R.layout.popup_load_bet, null);
        etVerificacionJuegaMas = (EditText) objView.findViewById(R.id.etVerificacion);
        ivScanCodeJuegaMas = (Button) objView.findViewById(R.id.ivScanCode);
        // The scan button routes to onClick under the ivScanCode id, which checks the camera
        // permission first.
        ivScanCodeJuegaMas.setOnClickListener(this);
        if (Constants.DISPLAY_MONITOR) {
            ivScanCodeJuegaMas.setVisibility(View.GONE);
        }
        objBuilder.setView(objView).setPositiveButton(objFragment.getString(R.string.btn_consultar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert = objBuilder.create();
        if (Constants.DISPLAY_MONITOR) {
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                }
            });
        }
        alert.show();
        Button btnEnviar = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btnEnviar.setId(BUTTON_ID_LOAD);
        btnEnviar.setOnClickListener(this);
    }

    private void procesarUltimaApuesta(String respuesta) throws AppException {
        // Replaces the list with the ticket's bets. The first line of each record holds the
        // numbers 'a1-a2 r1-r2 w', the amount, the game code and the lottery. A blank row is
        // appended after the last bet; a record of another game stops the copy with an alert, and
        // a blank row is appended then as well.
        MessageError objError = new MessageError(respuesta);
        if (objError.esExitosa()) {
            // The load dialog closes only on a successful reply.
            if (alert != null) {
                alert.cancel();
            }

            String sbBloques = respuesta.substring(2);
            Parser objParser = new Parser(sbBloques, Constants.SEPARADOR_REGISTRO);
            lstJuegamasItem.clear();
            objAdapter.notifyDataSetChanged();
            while (objParser.hasMoreTokens()) {
                Parser objParserJuego = new Parser(objParser.nextString(), Constants.SEPARADOR_LINEA);
                Parser objParserCampo = new Parser(objParserJuego.nextString(), Constants.SEPARADOR_CAMPO);
                // Dashes become spaces and the text is split on single spaces, so '03-11 07-20 15'
                // gives 03, 11, 07, 20 and 15 at indexes 0 to 4.
                String[] sbBolillas = objParserCampo.nextString().replace("-", " ").split(" ");
                String nuCantidad = objParserCampo.nextString();
                String nuIdJuego = objParserCampo.nextString();
                String idLoteria = objParserCampo.nextString();
                // The amount is shown with the RD$ prefix, as in 'RD$25'.
                String valorApuesta = "RD$" + nuCantidad;
                String sbNumero1Azul, sbNumero2Azul, sbNumero1Rojo, sbNumero2Rojo, sbNumeroBlanco;
                boolean blState;

                if (nuIdJuego.equals(Premio.COD_JUEGA_MAS)) {
                    sbNumero1Azul = sbBolillas[0];
                    sbNumero2Azul = sbBolillas[1];
                    sbNumero1Rojo = sbBolillas[2];
                    sbNumero2Rojo = sbBolillas[3];
                    sbNumeroBlanco = sbBolillas[4];
                    // Copied rows count as complete, so they are included in the total and sent
                    // with the next sale.
                    blState = true;

                    Juegamas objJuegamas = new Juegamas(
                            sbNumero1Azul,
                            sbNumero2Azul,
                            sbNumero1Rojo,
                            sbNumero2Rojo,
                            sbNumeroBlanco,
                            valorApuesta,
                            nuIdJuego,
                            blState);

                    lstJuegamasItem.add(objJuegamas);
                    showTotal();
                    objAdapter.notifyDataSetChanged();
                    if (!objParser.hasMoreTokens()) {
                        addNewVenta();
                    }

                } else {
                    Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_ticket_invalid_copy));
                    showTotal();
                    objAdapter.notifyDataSetChanged();
                    addNewVenta();
                    break;
                }

            }

        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }
    }



    private void procesarTicketVerificado(String respuesta) throws AppException {
        // Reads pairs of game id and draw date from the first record. Every pair overwrites
        // fechaSorteoGL, so the last date is the one printed.
        MessageError objError = new MessageError(respuesta);
        if (objError.esExitosa()) {
            if (alert != null) {
                alert.cancel();
            }
            String sbBloques = respuesta.substring(2);
            // The list is emptied before any pair is read.
            lstJuegamasItem.clear();
            Parser objParser = new Parser(sbBloques, Constants.SEPARADOR_REGISTRO);
            Parser objParserFechas = new Parser(objParser.nextString(), Constants.SEPARADOR_CAMPO);
            while (objParserFechas.hasMoreTokens()) {
                int nuIdJuego = objParserFechas.nextInt();
                fechaSorteoGL = objParserFechas.nextString();
                System.out.println(fechaSorteoGL);
                if (nuIdJuego == 25) { // 25 identifica un ticket gratis
                    blTicketsGratis = true;
                    // nuIdJuego is 25 here, so addNewVenta accepts up to 25 free rows.
                    nuTicketGratisIntentos = nuIdJuego;
                    addNewVenta();
                    showTotal();
                    Snackbar.make(objFragment.getView(),R.string.msj_ticket_gratis,Snackbar.LENGTH_SHORT).show();
                }
            }
            objAdapter.notifyDataSetChanged();

        } else {
            Utilities.showAlertDialog(objFragment.context, objError.sbDescripcion);
        }
    }

    private class ConsultarTicketGratisAsyncTask extends AsyncTask<String, Void, Object> {
        /**
         * Sends the typed code to the free-ticket service; the reply goes to
         * procesarTicketVerificado.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_searching_ticket));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                StringBuilder sbCadena;
                sbCadena = new StringBuilder();
                sbCadena.append(Services.JUEGA_MAS_PEGA_MAS_TICKET_GRATIS);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("ID_SESSION"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(parameters[0]);
                return objConnection.sendTransaction(sbCadena.toString());
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                Utilities.dismiss();
                String sbErrores = MessageError.validateTypeError(mensaje);
                if (!Utilities.isEmpty(sbErrores)) {
                    Utilities.showAlertDialog(objFragment.context, sbErrores);
                } else {
                    procesarTicketVerificado(mensaje.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }


    private void chargePosition(String msg) {
        // Picks the row to edit: the tapped row if one is set, otherwise the last row. Example: -1
        // with three rows gives 2.
        nuListPosition = nuPositionRowEditCurrent == -1 ? lstJuegamasItem.size() - 1 : nuPositionRowEditCurrent;
    }

    public void addApuesta() {
        // Adds a blank row only when every row has all five cells filled; an empty list counts as
        // complete. If any row is incomplete, it redraws the edited row and resets the edited-row
        // index to -1 instead.
        boolean state = true;
        if (lstJuegamasItem.size() > 0) {

            for (int i = 0; lstJuegamasItem.size() > i; i++) {
                Juegamas apuestas = lstJuegamasItem.get(i);

                if (apuestas.getSbNumero1Azul().equals("")) {
                    state = false;
                }
                if (apuestas.getSbNumero2Azul().equals("")) {
                    state = false;
                }
                if (apuestas.getSbNumero1Rojo().equals("")) {
                    state = false;
                }
                if (apuestas.getSbNumero2Rojo().equals("")) {
                    state = false;
                }
                if (apuestas.getSbNumeroBlanco().equals("")) {
                    state = false;
                }
            }
            if (!state) {
                Log.e("TAGADDAPUESTA3", " se pasa el focus " + lstJuegamasItem.size() + " row " + nuPositionRowEditCurrent);
                // Redraws the edited row before its index is reset.
                objAdapter.notifyItemChanged(nuPositionRowEditCurrent);
                nuPositionRowEditCurrent = -1;
                Log.e("TAGADDAPUESTA6", " nuPositionRowEditCurrent " + nuPositionRowEditCurrent);
                objFragment.rvJuegaMasPegaMasItems.scrollToPosition(nuPositionRowEditCurrent);
            }
        }
        if (state) {
            addNewVenta();
        }
    }

    public void addNewVenta() {
        // Appends a blank row valued 'RD$ 25.0', or 'GRATIS' in free-ticket mode, where it refuses
        // once the list holds nuTicketGratisIntentos rows. Example: with a cap of 25 and 25 rows,
        // the message shows and no row is added.
        if (blTicketsGratis) {
            if (nuTicketGratisIntentos <= lstJuegamasItem.size()) {
                Snackbar.make(objFragment.getView(), R.string.msg_no_tiene_mas_apuestas, Snackbar.LENGTH_SHORT).show();
            } else {

                Juegamas ItemVacio = new Juegamas();
                ItemVacio.setSbNumero1Azul("");
                ItemVacio.setSbNumero2Azul("");
                ItemVacio.setSbNumero1Rojo("");
                ItemVacio.setSbNumero2Rojo("");
                ItemVacio.setSbNumeroBlanco("");
                ItemVacio.setValor("GRATIS");
                lstJuegamasItem.add(ItemVacio);
                objAdapter.notifyDataSetChanged();
                Log.e("TAGADDNEW", "nuPositionRowEditCurrent " + nuPositionRowEditCurrent + " nuPositionRowEditCurrent+1 " + (nuPositionRowEditCurrent + 1));
                objFragment.rvJuegaMasPegaMasItems.scrollToPosition(nuPositionRowEditCurrent);
            }
        } else {

            Juegamas ItemVacio = new Juegamas();
            ItemVacio.setSbNumero1Azul("");
            ItemVacio.setSbNumero2Azul("");
            ItemVacio.setSbNumero1Rojo("");
            ItemVacio.setSbNumero2Rojo("");
            ItemVacio.setSbNumeroBlanco("");
            ItemVacio.setValor("RD$ 25.0");
            lstJuegamasItem.add(ItemVacio);
            objAdapter.notifyDataSetChanged();
            Log.e("TAGADDNEW", "nuPositionRowEditCurrent " + nuPositionRowEditCurrent + " nuPositionRowEditCurrent+1 " + (nuPositionRowEditCurrent + 1));
            objFragment.rvJuegaMasPegaMasItems.scrollToPosition(nuPositionRowEditCurrent);
        }
    }

    public String getTotal() {
        // Counts the completed rows and multiplies the count by
        // MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT; the blank input row is not counted, so three
        // completed rows give three times the amount.
        int total = 0;

        for (int i = 0; lstJuegamasItem.size() > i; i++) {
            Juegamas objApuestas = lstJuegamasItem.get(i);
            if(objApuestas.isBlState()){
                total++;
            }
        }

        return String.valueOf(total * Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT);
    }

    public String getTotalFromFragmen() {
        // Gives 0 when all five cached cells are empty; otherwise it gives the full row count,
        // blank row included, times the bet amount, formatted by formatDoubleString.
        double total = requestNumBlanco().equals("") && requestNumAzul1().equals("")
                && requestNumAzul2().equals("") && requestNumRojo1().equals("") && requestNumRojo2().equals("")
                ? 0.0
                : Double.parseDouble(String.valueOf(lstJuegamasItem.size() * Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT));
        return Utilities.formatDoubleString((int) total, 0);
    }

    private class ConsultarVerifyTicketAsyncTask extends AsyncTask<String, Void, Object> {
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_ticket_win));
                }
            });
        }

        protected Object doInBackground(String... parameters) {
            try {
                // Stored before sending, because the later payment request reads the ticket code
                // from this field.
                sbCodigoTiquete = parameters[0];
                Connection objConnection = new Connection(objFragment.context);
                StringBuilder sbCadena;
                sbCadena = new StringBuilder();

                sbCadena.append(Services.VERIFICAR_TIQUETE_GANADOR);
                sbCadena.append(Constants.SEPARADOR_REGISTRO);
                sbCadena.append(jsDataUser.getString("CODIGO_USUARIO"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(jsDataUser.getString("ID_SESSION"));
                sbCadena.append(Constants.SEPARADOR_CAMPO);
                sbCadena.append(parameters[0]);
                return objConnection.sendTransaction(sbCadena.toString());
            } catch (Exception ex) {
                return ex;
            }

        }

        @Override
        protected void onPostExecute(Object mensaje) {
            try {
                // Closes the progress dialog; a successful reply goes on to procesarVerificacion.
                Utilities.dismiss();
                String sbErrores = MessageError.validateTypeError(mensaje);
                if (!Utilities.isEmpty(sbErrores)) {
                    Utilities.showAlertDialog(objFragment.context, sbErrores);
                } else {
                    procesarVerificacion(mensaje.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context, e.getMessage());
            }
        }
    }

    /**
     * Handles a tap on a cell of a row. It first pads the cell last being edited with a leading
     * zero if that cell holds one digit, then focuses the tapped column in the tapped row and
     * refreshes the total. With columnId -1 it only records the row.
     */
    @Override
    public void onItemClick(JuegamasAdapter.ViewHolder holder, int row, int columnId) {
        dialogModalidad = false;
        nuPositionRowEditCurrent = row;
        nuIdRowEditCurrent = columnId;

        if (nuIdRowEditCurrent != -1) {

            try {

                // Uses the position from before the tap, as nuListPosition still points at the row
                // that was being edited.
                switch (nuPosicionColumna) {
                    case 1:
                        if (requestNumAzul1().length() == 1) {
                            tvItemNumeroAzul1.setText("0" + requestNumAzul1());
                            ModificarNumeroAzul1(nuListPosition, requestNumAzul1());
                        }
                        break;
                    case 2:
                        boolean numerosRepetidos2 = requestNumAzul1().equals(requestNumAzul2());
                        if (requestNumAzul2().length() == 1) {
                            tvItemNumeroAzul2.setText("0" + requestNumAzul2());
                            ModificarNumeroAzul2(nuListPosition, requestNumAzul2());
                        }
                        break;

                    case 3:
                        if (requestNumRojo1().length() == 1) {
                            tvItemNumeroRojo1.setText("0" + requestNumRojo1());
                            ModificarNumeroRojo1(nuListPosition, requestNumRojo1());
                        }
                        break;

                    case 4:
                        if (requestNumRojo2().length() == 1) {
                            tvItemNumeroRojo2.setText("0" + requestNumRojo2());
                            ModificarNumeroRojo2(nuListPosition, requestNumRojo2());
                        }
                        break;

                    case 5:

                        if (requestNumBlanco().length() == 1) {
                            tvItemNumeroBlanco.setText("0" + requestNumBlanco());
                            ModificarNumeroBlanco(nuListPosition, requestNumBlanco());
                        }
                        break;

                }

                // Maps the tapped view id to its column: the two blue cells are 1 and 2, the two
                // red cells 3 and 4, and the white cell 5.
                switch (columnId) {

                    case R.id.tvNumeroAzulApuesta:
                        showTotal();
                        focusComponent(1, row);
                        break;

                    case R.id.tvNumeroAzulApuesta2:
                        showTotal();
                        focusComponent(2, row);
                        break;

                    case R.id.tvNumeroRojoApuesta:
                        showTotal();
                        focusComponent(3, row);
                        break;

                    case R.id.tvNumeroRojoApuesta2:
                        showTotal();
                        focusComponent(4, row);
                        break;

                    case R.id.tvNumeroBlanco:
                        showTotal();
                        focusComponent(5, row);
                        break;
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Caches the cell view of the given column in the given row and gives it focus.
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
     * method then throws.
     */
    private void focusComponent(int nuPosicionColumna, int nuListPosition) {
        Log.e("TAGBANCAS", "posicion " + nuListPosition + " columna " + nuPosicionColumna);
        // A row index past the list is clamped to the last row and stored in nuListPosition as
        // well; for example 2 rows and index 5 give 1.
        if (lstJuegamasItem.size() < (nuListPosition + 1)) {
            nuListPosition = lstJuegamasItem.size() - 1;
            this.nuListPosition = nuListPosition;
        }

        switch (nuPosicionColumna) {
            case 1:
                tvItemNumeroAzul1 = (TextView) (objFragment.rvJuegaMasPegaMasItems.findViewHolderForAdapterPosition(nuListPosition).itemView).
                        findViewById(R.id.tvNumeroAzulApuesta);
                this.nuPosicionColumna = 1;
                tvItemNumeroAzul1.setFocusable(true);
                tvItemNumeroAzul1.requestFocus();
                break;
            case 2:
                tvItemNumeroAzul2 = (TextView) (objFragment.rvJuegaMasPegaMasItems.findViewHolderForAdapterPosition(nuListPosition).itemView).
                        findViewById(R.id.tvNumeroAzulApuesta2);
                this.nuPosicionColumna = 2;
                tvItemNumeroAzul2.setFocusable(true);
                tvItemNumeroAzul2.requestFocus();
                break;

            case 3:
                tvItemNumeroRojo1 = (TextView) (objFragment.rvJuegaMasPegaMasItems.findViewHolderForAdapterPosition(nuListPosition).itemView).
                        findViewById(R.id.tvNumeroRojoApuesta);
                this.nuPosicionColumna = 3;
                tvItemNumeroRojo1.setFocusable(true);
                tvItemNumeroRojo1.requestFocus();
                break;

            case 4:
                tvItemNumeroRojo2 = (TextView) (objFragment.rvJuegaMasPegaMasItems.findViewHolderForAdapterPosition(nuListPosition).itemView).
                        findViewById(R.id.tvNumeroRojoApuesta2);
                this.nuPosicionColumna = 4;
                tvItemNumeroRojo2.setFocusable(true);
                tvItemNumeroRojo2.requestFocus();
                break;

            case 5:
                tvItemNumeroBlanco = (TextView) (objFragment.rvJuegaMasPegaMasItems.findViewHolderForAdapterPosition(nuListPosition).itemView).
                        findViewById(R.id.tvNumeroBlanco);
                this.nuPosicionColumna = 5;
                tvItemNumeroBlanco.setFocusable(true);
                tvItemNumeroBlanco.requestFocus();
                break;
        }

    }

    private void refreshForm() {
        // Clears all rows, resets the column to 1 and the edited row to -1, and updates the title
        // and the total. addApuesta then adds one blank row, because an empty list counts as
        // complete.
        try {
            lstJuegamasItem.clear();
            objAdapter.notifyDataSetChanged();
            nuPosicionColumna = 1;
            nuPositionRowEditCurrent = -1;
            ((MainActivity) activity).setActionBarTitle("# (" + lstJuegamasItem.size() + ")");
            showTotal();
            addApuesta();
        } catch (Exception ex) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_fail_refresh_form));
        }
    }


    public void showTotal() {
        // Writes the total to the toolbar item, or to a text view on monitor displays; in
        // free-ticket mode TICKET GRATIS is shown instead of an amount.
        if (!blTicketsGratis) {
            if (!Constants.DISPLAY_MONITOR) {
                objFragment.btnTotal.setTitle("Total RD$" + getTotal());
            } else {
                objFragment.tvTotalVenta.setText("Total RD$" + getTotal());
            }
        } else {
            if (!Constants.DISPLAY_MONITOR) {
                objFragment.btnTotal.setTitle("TICKET GRATIS");
            } else {
                objFragment.tvTotalVenta.setText("TICKET GRATIS");
            }
        }
    }

}
