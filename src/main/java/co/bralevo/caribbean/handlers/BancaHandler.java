package co.bralevo.caribbean.handlers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.adapters.BancaAdapter;
import co.bralevo.caribbean.adapters.InfoLoteriaAdapter;
import co.bralevo.caribbean.adapters.InfoModalidadAdapter;
import co.bralevo.caribbean.adapters.LoteriaAdapter;
import co.bralevo.caribbean.adapters.ModalidadesAdapter;
import co.bralevo.caribbean.dialogs.CambioLoteriasDialogFragment;
import co.bralevo.caribbean.dialogs.DialogLoteriaButtonClickListener;
import co.bralevo.caribbean.dialogs.LoteriasDialogFragment;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.help.AppException;
import co.bralevo.caribbean.help.BancaTouchHelper;
import co.bralevo.caribbean.help.BluetoothUtilPrinter;
import co.bralevo.caribbean.help.Connection;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.MessageError;
import co.bralevo.caribbean.help.Parser;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Banca;
import co.bralevo.caribbean.objects.Loteria;
import co.bralevo.caribbean.objects.Modalidades;
import co.bralevo.caribbean.objects.Premio;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both as the adapter's cell-click listener and as the click listener for keypad buttons
 * and for dialog buttons whose ids are replaced with BUTTON_ID_EDIT or BUTTON_ID_LOAD, so a single
 * switch in onClick handles all of these sources.
 */
public class BancaHandler implements BancaAdapter.OnItemClickListener, View.OnClickListener {

    private BancaFragment objFragment;
    private JSONObject jsDataUser;
    /**
     * Holds whichever AlertDialog was built last (bulk value edit, combination, item edit or
     * ticket lookup); addItemEdit and procesarUltimaApuesta cancel the dialog through this field,
     * so opening another dialog in between changes which one that cancel closes.
     */
    private  AlertDialog alert = null;
    private SharedPreferences objShared;
    private JSONObject jsonDataSession = new JSONObject();
    private EditText etVerificacion,etNumeroApuesta,etValorApuesta;
    private Spinner spnProductoCurrent,spnProductoApuesta;
    private Button ivScanCode;
    private Bitmap bmpImagenLogo;

    /**
     * Ids written onto dialog positive buttons after the dialog is shown so that their clicks
     * reach onClick: the item edit dialog's button gets BUTTON_ID_EDIT and the ticket lookup
     * button gets BUTTON_ID_LOAD. Each must differ from every R.id handled in the same switch, or
     * a keypad case would catch the dialog click.
     */
    private final int BUTTON_ID_COMB = 1594163207;
    private final int BUTTON_ID_ADD = R.array.codigoestados_array;
    private final int BUTTON_ID_EDIT = 1862533123;
    private final int BUTTON_ID_LOAD = 1594163205;

    /**
     * lstBancaItem holds the rows being entered and is the list given to the adapter; addApuesta
     * only adds a row while no row has an empty number, so the empty input row is normally last.
     * lstBancaItemReimpresion is filled by printSale with the rows it just printed, so a later
     * copy can restore them after refreshForm has cleared the form.
     */
    public List<Banca> lstBancaItem,lstBancaItemReimpresion;
    /**
     * Lottery list shown by the info popup; it is set on the first showPopupInfoLoterias call and
     * reused on every later call, so lotteries added to the stored user data afterwards do not
     * appear there.
     */
    private List<Loteria> loteriasCurrent;
    /**
     * Two-digit pieces of each number confirmed in the number column, collected by saveValue in
     * entry order; combinarNumerosApuesta pairs or triples them and clears the list it used, and
     * refreshForm clears both lists.
     */
    public List<String> lstNumerosPales,lstNumerosTripleta;

    private Activity activity;
    private BancaAdapter objAdapter;
    private RecyclerView rvLoterias,rvInfoLoterias,rvInfoModalidades;
    private List<Loteria> lstLoterias;
    private LoteriaAdapter objAdapterLoterias;
    private InfoLoteriaAdapter objAdapterInfoLoterias;
    private InfoModalidadAdapter objAdapterInfoModalidad;
    /**
     * Lottery codes taken from the keys of MODALIDAD_4_CIFRAS and MODALIDAD_3_CIFRAS in the stored
     * user JSON; saveValue compares typed codes against them as strings before giving a row a
     * 4-digit or 3-digit modality. Both are filled once, in init.
     */
    private ArrayList<String> codigoLoterias4Cifras = new ArrayList<String>();
    private ArrayList<String> codigoLoterias3Cifras = new ArrayList<String>();
    /**
     * View id of the cell the user last tapped, recorded by onItemClick; addItemEdit uses it to
     * decide whether the edit dialog changes the product, the number or the value.
     */
    private int nuIdRowEditCurrent;
    private  ArrayList<Modalidades> lstModalidades;
    private EditText etDataCurrent;
    /**
     * Set when the item edit or lottery selection popup opens. The next keypad action then clears
     * nuPositionRowEditCurrent and skips chargePosition, so nuListPosition keeps its earlier value
     * for that one action, and later actions fall back to the last row.
     */
    private boolean dialogModalidad = false;

    /**
     * Views of the current row resolved by focusComponent from the on-screen view holder;
     * requestNum, requestValue and requestLottery read them and cambiarProductos writes
     * tvItemProducto, so each is only meaningful after a focusComponent call for the row being
     * worked on.
     */
    public TextView tvItemNumero,tvItemValor,tvItemProducto,tvItemLoteria,tvItemNumeoEditProducto,tvItemValorAnterior,tvItemNumeroEditLoteria;
    /**
     * Row picked by tapping a cell; -1 means input goes to the last row. chargePosition turns it
     * into nuListPosition, and saveValue, addApuesta and refreshForm set it back to -1.
     */
    private int nuPositionRowEditCurrent = -1;
    /**
     * sbDataVenta keeps the server sale data, the response without its two-character status
     * prefix, for printing and reprinting; ReImpresion holds the last printed text and stays empty
     * until the first print, which is what the reprint key checks.
     */
    public String sbDataVenta,ReImpresion;
    /**
     * Counts finished print tasks since the last successful sale: procesarVenta sets it to 0 and
     * each ImprimirAsyncTask completion adds one. Reprint is allowed while it is at most 1, and
     * printSale marks a ticket as a copy when it is at least 1, so a sale prints once and then
     * allows exactly one copy.
     */
    private int ContadorReImpresion = 0;
    /**
     * Row index the current keypad action works on; set by chargePosition, clamped by
     * focusComponent to the last row and moved one row down by saveValue after a lottery is
     * stored.
     */
    public int nuListPosition;
    /**
     * blCombinacionPale, blCombinacionTripleta and isBlCombinacionSuperPale block a second
     * generation of the same kind until refreshForm clears them. The modality flags are set in the
     * lottery step of saveValue and read by cambiarProductos, which clears the 4-digit, 4-digit
     * combined and 3-digit combined ones after using them.
     */
    private boolean blCombinacionPale = false,blCombinacionTripleta = false,isBlCombinacionSuperPale = false,blModalidad4Cifras=false,blModalidad3Cifras=false,blModalidad4CifrasCombinado=false,blModalidad3CifrasCombinado=false;
    /**
     * blLoterias4Cifras and blLoterias3Cifras record whether a single typed lottery code is in the
     * 4-digit or 3-digit list; cambiarProductoPorLoteria reads blLoterias4Cifras, and saveValue
     * clears it once the lotteries are stored.
     */
    private boolean blLoterias4Cifras = false,blLoterias3Cifras = false;
    /**
     * cambioLoteriasMasivo is handed to CambioLoteriasDialogFragment: false after a ticket reload,
     * true when opened from the lottery total. blCambioModalidadSP makes cambiarProductos give a
     * 4-digit number the super palé product; saveValue clears it at the start of each lottery
     * step.
     */
    private boolean cambioLoteriasMasivo = false, blCambioModalidadSP = false;

    /**
     * Value field of the shared popup_combinar layout; the positive button handlers read it when
     * they run, so only the field of the most recently built dialog is used.
     */
    private EditText txtValorNumComb;
    private TextView tvTitle;
    private LoteriasDialogFragment dialogLoteria;
    private CambioLoteriasDialogFragment dialogCambioLoterias;
    /**
     * sbCopiaTotal keeps the total of the last printed ticket for its copy; sbMacPrinter is the
     * stored MAC_PRINTER preference; sbPrintConsecutivo is CONSECUTIVO_ACTUAL as sent with the
     * sale and printed on the ticket; sbPrintLoterias is scratch text rebuilt for each row while
     * printing.
     */
    private String sbCopiaTotal = "",sbMacPrinter,sbPrintConsecutivo,sbPrintLoterias,sbCopiaPrintLoterias = "";
    private String sbValorTemp = "";
    /**
     * Focused column: 1 number, 2 value, 3 lottery. Keypad keys and Enter act on this column; the
     * combination, super palé and refresh flows reset it to 1.
     */
    public int nuPosicionColumna = 1;
    private ProgressDialog objProgress;


    /**
     * init runs at once, so the fragment must already be attached, with getActivity returning its
     * activity and with rvBancaItems and context already created.
     */
    public BancaHandler(BancaFragment bancasFragment) {
        this.objFragment = bancasFragment;
        this.activity = objFragment.getActivity();
        objShared = PreferenceManager.getDefaultSharedPreferences(activity);
        bmpImagenLogo = BitmapFactory.decodeResource(activity.getResources(),0);
        objProgress = new ProgressDialog(bancasFragment.getActivity());
        init();
    }

    /**
     * Loads the user JSON before the lottery code lists, then builds the adapter and the first
     * row. A missing MODALIDAD_4_CIFRAS or MODALIDAD_3_CIFRAS key throws, the catch shows the
     * message, and the rest of setup, including list and adapter creation, does not run.
     */
    private void init() {
        try {
            loadPreferences();
            cargarLoterias4Cifras();
            cargarLoterias3Cifras();
            ReImpresion = "";
            // A single-column vertical grid, so each bet row spans the full width.
            objFragment.gridLayoutManager = new GridLayoutManager(objFragment.context, 1, GridLayoutManager.VERTICAL, false);
            objFragment.rvBancaItems.setLayoutManager(objFragment.gridLayoutManager);

            lstBancaItem = new ArrayList<>();
            lstBancaItemReimpresion = new ArrayList<>();
            lstNumerosPales = new ArrayList<>();
            lstNumerosTripleta = new ArrayList<>();


            //habilita el modo de items swipe and drag
            BancaFragment bFragment = new BancaFragment();
            // The adapter is given lstBancaItem; methods here change that list in place and then
            // call a notify method so the adapter rebinds the affected rows.
            objAdapter = new BancaAdapter(objFragment.context,lstBancaItem,activity,bFragment);
            objFragment.rvBancaItems.setAdapter(objAdapter);
            ItemTouchHelper.Callback mCallBackSwipe = new BancaTouchHelper(objAdapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallBackSwipe);
            mItemTouchHelper.attachToRecyclerView(objFragment.rvBancaItems);
            objAdapter.setOnItemClickListener(this);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.getContext());
            sbMacPrinter = prefs.getString("MAC_PRINTER", "");
            Log.e("BANCAS", "::::" + sbMacPrinter);
            // A non-empty stored printer MAC shows a toast and starts the printer connection at
            // screen start; with no stored MAC no connection is attempted here.
            if (!sbMacPrinter.isEmpty())
            {
                Toast.makeText(activity,sbMacPrinter,Toast.LENGTH_SHORT).show();
                Utilities.ConexionImpresora(objFragment.context,activity);
            }
            // Creates the first empty row so the keypad has a target; the keypad handlers
            // otherwise call refreshForm whenever the list is empty.
            addApuesta();


        }catch (Exception e)
        {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    /**
     * Parses the stored user data into jsDataUser; on failure an alert is shown and jsDataUser
     * keeps its previous value. RealizarApuestaAsyncTask calls it again before each sale, which
     * picks up the SERIE and CONSECUTIVO_ACTUAL that procesarVenta saved after the previous sale.
     */
    private void loadPreferences() {
        try {
            String sbDataUser = Utilities.getDataUserPreferences(objFragment.context);
            jsDataUser = new JSONObject(sbDataUser);
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    /**
     * Chooses the target row: the tapped row if there is one, else the last row. With 5 rows and
     * nothing tapped nuListPosition becomes 4; after a tap on row 2 it becomes 2.
     */
    private void chargePosition(String source) {
        nuListPosition = (nuPositionRowEditCurrent==-1)?(lstBancaItem.size()-1):nuPositionRowEditCurrent;
    }

    /**
     * Reads the text from the view last resolved by focusComponent, not from the Banca model, so
     * it returns what is shown on screen for the current row.
     */
    private String requestNum(){
        return tvItemNumero.getText().toString();
    }
    private String requestValue(){
        return tvItemValor.getText().toString();
    }
    private String requestLottery(){
        return tvItemLoteria.getText().toString();
    }

    /**
     * Resolves the cell views of a row and gives focus to the cell of column col. An index past
     * the end is clamped to the last row and stored in nuListPosition: with 4 rows, position 6
     * becomes 3. The row must be laid out, because the view holder lookup returns null for rows
     * that are not on screen.
     */
    private void focusComponent(int col,int positionRow) {
        Log.e("TAGBANCAS","posicion "+positionRow+ " columna "+col);
        if (lstBancaItem.size() < positionRow+1)
        {
            positionRow = lstBancaItem.size()-1;
            nuListPosition = positionRow;
        }

        if (col == 1) {
            tvItemNumero = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(positionRow).itemView.findViewById(R.id.tvNumeroApuesta);
            nuPosicionColumna = 1;
            tvItemNumero.setFocusable(true);
            tvItemNumero.requestFocus();
        }
        else if (col == 2) {
            tvItemValor = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(positionRow).itemView.findViewById(R.id.tvValorApuesta);
            nuPosicionColumna = 2;
            tvItemValor.setFocusable(true);
            tvItemValor.requestFocus();
        }

        else if (col == 3) {
            tvItemLoteria = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(positionRow).itemView.findViewById(R.id.tvLoteriasApuesta);
            nuPosicionColumna = 3;
            tvItemLoteria.setFocusable(true);
            tvItemLoteria.requestFocus();
        }

        // tvItemProducto is resolved for every column, since cambiarProductos and
        // cambiarProductoPorLoteria write the product label through it whichever cell has focus.
        tvItemProducto = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(positionRow).itemView.findViewById(R.id.tvProductoApuesta);
    }

    @Override
    public void onClick(View v) {
        // Keypad keys fall back to refreshForm when the list is empty, so a key pressed after the
        // list was emptied recreates the input row instead of indexing a row that does not exist.
        switch (v.getId())
        {
            case BUTTON_ID_EDIT:
                addItemEdit();
                showTotal();
                break;

            case R.id.btnNumero0:
            case R.id.btnNumero1:
            case R.id.btnNumero2:
            case R.id.btnNumero3:
            case R.id.btnNumero4:
            case R.id.btnNumero5:
            case R.id.btnNumero6:
            case R.id.btnNumero7:
            case R.id.btnNumero8:
            case R.id.btnNumero9:
                if (lstBancaItem.isEmpty())
                    refreshForm();
                else
                {
                    getSelectedNumero(v.getTag().toString(),nuPosicionColumna);
                }

                break;

            case R.id.btnUltimo:
                refreshForm();
                break;

            // Enter first checks for repeated lottery codes once a lottery cell has been resolved;
            // a repeat shows an alert, rewrites the cell without the repeat and skips saveValue
            // for this press.
            case R.id.btnEnter:
                boolean valid = true;
                if (tvItemLoteria != null)
                    valid = validarLoteriasIguales();

                if(valid)
                {
                    if (lstBancaItem.isEmpty())
                        refreshForm();
                    else
                    {
                        saveValue(v);
                    }

                }
                break;

            case R.id.btnBorrar:

                if (lstBancaItem.isEmpty())
                    refreshForm();
                else
                {
                    borrarNumeroValor(nuPosicionColumna);
                }

                break;

            case R.id.btnImpresion:
                if (lstBancaItem.isEmpty())
                    refreshForm();
                else
                {
                    sendBet();
                }

                break;

            case R.id.btnReimprimir:
                // ReImpresion stays empty until a ticket has printed, and the counter limit allows
                // exactly one copy after the original print.
                if (!ReImpresion.equals("") && ContadorReImpresion <= 1)
                {
                    printSale(sbDataVenta);
                }
                else
                {
                    Snackbar.make(objFragment.getView(),"No se ha realizado ventas.",Snackbar.LENGTH_SHORT).show();
                }
                break;

            // Each combination kind runs once per form; its flag is set when at least one row is
            // generated and cleared by refreshForm.
            case R.id.btnPale:
                if(!blCombinacionPale)
                    combinarNumerosApostar(2);
                else
                    Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_numeros_combinados_pales));
                break;


            case R.id.btnTripleta:
                if (!blCombinacionTripleta)
                    combinarNumerosApostar(3);
                else
                    Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_numeros_combinados_Tripletas));
                break;

            case R.id.btnSPale:
                if (!isBlCombinacionSuperPale)
                    generarSuperPales();
                else
                    Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_numeros_generados_superpales));
                break;

            // Handled like a digit key: getSelectedNumero rejects a '.' in the number and value
            // columns and uses it as the code separator in the lottery column.
            case R.id.btnPunto:
                if (lstBancaItem.isEmpty())
                    refreshForm();
                else
                {
                    getSelectedNumero(v.getTag().toString(),nuPosicionColumna);
                }
                break;

            case R.id.btnLoterias:

                showPopupInfoLoterias();

                break;
            case R.id.btnLoadBet:

                showPopupLoadLastBet();

                break;

            case R.id.ivScanCode:
                Log.e("TAGBANCA","va pasar showdevice");
                // From API 23 the camera permission is checked at run time; when it is missing
                // only the request, with code 100, is made, and the scanner is not started by this
                // click.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA}, 100);
                    }else{
                        Log.e("TAGBANCA","paso showdevice");
                        showCamDevice();
                    }
                }else{
                    showCamDevice();
                }
                break;

            // Positive button of the ticket lookup dialog, whose id is replaced in
            // showPopupLoadLastBet so the click arrives here.
            case BUTTON_ID_LOAD:
                loadLastBet();
                break;

            // Tapping the value total opens the bulk value editor; tapping the lottery total opens
            // the bulk lottery change dialog.
            case R.id.tvValorApuestasTotales:
                cambiarValoresApuesta(v);
                break;

            case R.id.tvLoteriaApuestasTotales:
                showPopupCambioLoteriasMasivo();
                break;
        }
    }

    /**
     * Handles Enter for the focused column and moves focus on. Number column: checks the length,
     * keeps the two-digit pieces for combinations and moves to the value. Value column: checks the
     * amount, copies the previous row's amount for a 0, and either closes the row when it already
     * has lotteries or moves to the lottery column. Lottery column: validates codes against the
     * 4-digit and 3-digit lists, sets the product, stores the lotteries, adds a new input row and
     * moves focus down.
     */
    public void saveValue(final View view) {
        try {
                // After a popup the tapped row is forgotten and nuListPosition keeps its earlier
                // value; otherwise the target row is recomputed from the tap state.
                if (dialogModalidad) {
                    nuPositionRowEditCurrent = -1;
                    dialogModalidad = false;
                }
                else
                    chargePosition("saveValue");

                focusComponent(nuPosicionColumna, nuListPosition);
                Log.e("TAGSaveValue","->> "+ nuPosicionColumna + " ->>" + nuListPosition);

                // A null number view means no cell was ever resolved, so there is nothing to
                // confirm and only a message is shown.
                if (nuPosicionColumna == 1)
                {
                    if (tvItemNumero == null)
                    {
                        Snackbar.make(view, objFragment.getString(R.string.msj_vacio_numero), Snackbar.LENGTH_SHORT).show();
                        return;
                    }
                    else
                    {
                        int nLength = requestNum().length();
                        String sbNumeros = requestNum();
                        // Accepted lengths are 2, 3, 4 and 6 digits. The number is split into
                        // two-digit pieces for later combinations: "123456" adds "12", "34" and
                        // "56" to both lists, "1234" adds "12" and "34", and "123" adds only "12".
                        if(nLength == 2 || nLength == 4 || nLength == 6 || nLength == 3)
                        {
                            if (requestNum().contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS)) {
                                Snackbar.make(view, objFragment.getString(R.string.msj_valor_invalido), Snackbar.LENGTH_SHORT).show();
                            } else {
                                focusComponent(2, nuListPosition);
                            }

                            String sbPale1 = sbNumeros.substring(0,2);
                            String sbPale2,sbQuiniela3;
                            lstNumerosPales.add(sbPale1);
                            lstNumerosTripleta.add(sbPale1);
                            if(sbNumeros.length() >= 4)
                            {
                                sbPale2 = sbNumeros.substring(2,4);
                                lstNumerosPales.add(sbPale2);
                                lstNumerosTripleta.add(sbPale2);
                            }
                            if(sbNumeros.length() == 6)
                            {
                                sbQuiniela3 = sbNumeros.substring(4,6);
                                System.out.println("sbQuiniela3 "+sbQuiniela3);
                                lstNumerosPales.add(sbQuiniela3);
                                lstNumerosTripleta.add(sbQuiniela3);
                            }

                        }
                        else
                        {
                            Snackbar.make(view, objFragment.getString(R.string.msj_numero_invalido), Snackbar.LENGTH_SHORT).show();
                        }

                    }
                }
                else if(nuPosicionColumna==2)
                {
                    // Value column. On rows after the first, a 0 means "repeat the amount of the
                    // row above": if row 0 holds 50 and row 1 is confirmed with 0, the model of
                    // row 1 gets 50 and its cell is set back to the text kept in sbValorTemp.
                    int nuPositionAnterior = nuListPosition - 1;
                    if(requestValue().contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS))
                    {
                        Snackbar.make(view, objFragment.getString(R.string.msj_valor_invalido), Snackbar.LENGTH_SHORT).show();
                    }
                    else {

                        // Row 0 has no row above to copy from, so a 0 or empty amount there is
                        // rejected.
                        if(nuListPosition== 0 && (requestValue().equals("0") || requestValue().equals("")))
                        {
                            Snackbar.make(view, objFragment.getString(R.string.msj_valor_invalido), Snackbar.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (nuPositionAnterior >= 0 && requestValue().equals("0"))
                            {
                                // The previous row's cell text is kept in sbValorTemp so the 0
                                // still shown in this row can be replaced once the model has been
                                // updated.
                                tvItemValorAnterior = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(nuPositionAnterior).itemView.findViewById(R.id.tvValorApuesta);
                                sbValorTemp = tvItemValorAnterior.getText().toString();
                                ModificarValor(nuListPosition, lstBancaItem.get(nuPositionAnterior).getValor());
                            }

                            // A row that already has a selected lottery and a lottery text other
                            // than "0" or empty is complete, so Enter on its value adds a new
                            // input row and sends focus to its number cell.
                            if(lstBancaItem.get(nuListPosition).getSeletLoterias().size() >= 1 && !lstBancaItem.get(nuListPosition).getLoteria().equals("0") && !lstBancaItem.get(nuListPosition).getLoteria().isEmpty() )
                            {

                                addApuesta();
                                showTotal();
                                // Focus moves after 100 ms so the row added by addApuesta has been
                                // laid out; focusComponent needs that row's view holder.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        chargePosition("saveValue");
                                        focusComponent(1, nuListPosition);
                                    }
                                }, 100);

                            }
                            else
                            {
                                // Rows without stored lotteries continue to the lottery column,
                                // where the codes are typed.
                                focusComponent( 3,nuListPosition);
                            }

                        }
                        // The 0 shown in the cell is replaced by the copied amount so the screen
                        // matches the model.
                        if (tvItemValor.getText().toString().equals("0") && nuPositionAnterior >= 0)
                            tvItemValor.setText(sbValorTemp);
                    }
                }
                else if (nuPosicionColumna == 3)
                {
                    try
                    {
                        // All modality flags are cleared first so the mode chosen for a previous
                        // row does not carry over to this row.
                        blCambioModalidadSP = false;
                        blLoterias4Cifras = false;
                        blLoterias3Cifras = false;
                        blModalidad4Cifras = false;
                        blModalidad3Cifras = false;
                        blModalidad4CifrasCombinado = false;
                        blModalidad3CifrasCombinado = false;

                        // The number cell of the same row decides the modality through its length.
                        tvItemNumeroEditLoteria = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(nuListPosition).itemView.findViewById(R.id.tvNumeroApuesta);
                        String sbLoterias = tvItemLoteria.getText().toString();
                        boolean esCombinado = false,esCifrado = true;

                        boolean isCotinua = true;
                        int nuPositionAnterior = nuListPosition - 1;

                        // A trailing separator marks a combined modality and is stripped: "12.15."
                        // gives esCombinado true and the codes "12.15". An empty lottery text
                        // makes this substring throw, which the catch below reports as an alert.
                        String sbComprobar = sbLoterias.substring(sbLoterias.length()-1);
                        if (String.valueOf(sbComprobar).equals(Constants.SEPARADOR_LOTERIAS_DIGITADAS))
                        {
                            esCombinado = true;
                            sbLoterias = sbLoterias.substring(0,sbLoterias.length()-1);
                        }

                        // With several codes each one is checked against both lists. For a 4-digit
                        // number, a code in the 4-digit list sets the 4-digit or 4-digit combined
                        // modality, and a combined entry with a code outside that list sets the
                        // super palé flag; for a 3-digit number, a code in the 3-digit list sets
                        // the 3-digit or 3-digit combined modality. The error flags stay set once
                        // any code misses a list.
                        if (sbLoterias.contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS))
                        {
                            String sbLoteriaArray[] = sbLoterias.split("\\.");

                            boolean loteria4CifrasError = false;
                            boolean loteria3CifrasError = false;
                            for (int i = 0; i < sbLoteriaArray.length; i++)
                            {
                                boolean contains4C = codigoLoterias4Cifras.contains(sbLoteriaArray[i]);
                                boolean contains3C = codigoLoterias3Cifras.contains(sbLoteriaArray[i]);

                                if (!contains4C)
                                {
                                    loteria4CifrasError = true;
                                }
                                if (!contains3C)
                                {
                                    loteria3CifrasError = true;
                                }

                                if (tvItemNumeroEditLoteria.length() == 4)
                                {
                                    if (contains4C)
                                    {
                                        if(esCombinado)
                                            blModalidad4CifrasCombinado = true;
                                        else
                                            blModalidad4Cifras = true;
                                    }
                                    else if (esCombinado)
                                    {
                                        blCambioModalidadSP = true;
                                    }
                                }

                                if (tvItemNumeroEditLoteria.length() == 3 && contains3C)
                                {
                                    if(esCombinado)
                                        blModalidad3CifrasCombinado = true;
                                    else
                                        blModalidad3Cifras = true;
                                }

                                // Rejects a mix: when a modality flag is set and any code seen so
                                // far is outside that modality's list, the entry stops. For number
                                // 1234 and codes 5.7 where only 5 is in the 4-digit list, the pass
                                // over 7 finds the 4-digit flag set and an error recorded, so the
                                // lotteries are reported as not valid; the order 7.5 ends the same
                                // way.
                                if (((blModalidad4Cifras || blModalidad4CifrasCombinado) && loteria4CifrasError) || ((blModalidad3Cifras || blModalidad3CifrasCombinado) && loteria3CifrasError))
                                {
                                    isCotinua = false;
                                    esCifrado = false;
                                    blCambioModalidadSP = false;
                                }
                            }

                            // The product is recomputed once after the loop, from the flags the
                            // loop left set.
                            cambiarProductos(tvItemNumeroEditLoteria.length(), nuListPosition);
                            if (!isCotinua)
                            {
                                if (!esCifrado)
                                {
                                    System.out.println("ENTRE A LOTERIASSELCTVALID 3");
                                    Snackbar.make(view, objFragment.getString(R.string.msj_loteria_no_validas), Snackbar.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    System.out.println("ENTREEEEEEEEEEEEEEEEEEE");
                                    Snackbar.make(view, objFragment.getString(R.string.msj_loteria_no_valida), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else
                        {
                            // A single code: its membership in each list is recorded for the
                            // checks below and for cambiarProductoPorLoteria.
                            blLoterias4Cifras = codigoLoterias4Cifras.contains(sbLoterias);
                            blLoterias3Cifras = codigoLoterias3Cifras.contains(sbLoterias);

                            // A 4-digit number with a 4-digit-list code, or any 3-digit number,
                            // gets its digit modality, combined when the entry ended with the
                            // separator; every other case gets the plain length-based product.
                            if (tvItemNumeroEditLoteria.length() == 4 && blLoterias4Cifras)
                            {
                                if(esCombinado)
                                    blModalidad4CifrasCombinado = true;
                                else
                                    blModalidad4Cifras = true;

                                cambiarProductos(tvItemNumeroEditLoteria.length(), nuListPosition);
                            }
                            else if(tvItemNumeroEditLoteria.length() == 3)
                            {
                                if(esCombinado)
                                    blModalidad3CifrasCombinado = true;
                                else
                                    blModalidad3Cifras = true;

                                cambiarProductos(tvItemNumeroEditLoteria.length(), nuListPosition);
                            }
                            else
                            {
                                System.out.println("entre al else y este es mi nu lisposition "+nuListPosition);
                                cambiarProductos(tvItemNumeroEditLoteria.length(), nuListPosition);
                            }
                        }

                        // A 4-digit-list code cannot go with a 2-digit or 6-digit number; the
                        // message is shown and nothing is stored, so the row waits for correction.
                        if (blLoterias4Cifras && (tvItemNumeroEditLoteria.length() == 2 || tvItemNumeroEditLoteria.length() == 6))
                        {
                            Snackbar.make(view, objFragment.getString(R.string.msj_loteria_no_valida), Snackbar.LENGTH_SHORT).show();
                        }
                        else {
                            // A lone 0 in the lottery column copies the lottery codes of the row
                            // above: if that row has lotteries 12 and 15, this row gets "12.15".
                            // The row above must have at least one lottery for the trailing
                            // separator trim to succeed.
                            if (nuPositionAnterior >= 0 && requestLottery().equals("0"))
                            {   String sbLoteriaCod = "";
                                for (Loteria itemAnterior : lstBancaItem.get(nuPositionAnterior).getSeletLoterias())
                                {
                                    sbLoteriaCod += itemAnterior.getCodigo()+Constants.SEPARADOR_LOTERIAS_DIGITADAS;
                                }
                                sbLoterias = sbLoteriaCod.substring(0,sbLoteriaCod.length()-1);
                                cambiarProductos(tvItemNumeroEditLoteria.length(),nuListPosition);
                                ModificarLoteria(nuListPosition, sbLoterias);
                            }
                            Log.e("TAGBANCA","loteria "+sbLoterias);
                            // Resolves the codes to Loteria objects from the user's allowed
                            // lotteries; codes the user cannot play are dropped, and an empty
                            // result raises the "does not exist" alert instead of saving.
                            List<Loteria> lstLoterias = addListaLoterias(sbLoterias);

                            if (isCotinua)
                            {
                                blLoterias4Cifras = false;
                                // A single lottery shows its name in the cell; with several, the
                                // typed codes stay and GuardarLoterias shows the row's lottery
                                // button.
                                if (lstLoterias.size() == 1)
                                    tvItemLoteria.setText(lstLoterias.get(0).getNombre());
                                if (lstLoterias.size() > 0)
                                {
                                    GuardarLoterias(nuListPosition,lstLoterias);
                                    addApuesta();
                                    showTotal();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Moves one row down: after a tap on row r focus goes
                                            // to row r+1; with no tapped row nuListPosition
                                            // becomes the list size, one past the end, and
                                            // focusComponent clamps it to the new input row.
                                            chargePosition("saveValue");

                                            if (lstBancaItem.size() > nuListPosition)
                                            {
                                                nuListPosition++;
                                            }

                                            // The tap is cleared so later Enter presses work on
                                            // the last row again.
                                            nuPositionRowEditCurrent = -1;
                                            focusComponent(1, nuListPosition);
                                        }
                                    }, 100);
                                }
                                else
                                {
                                    Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_loteria_no_existe));
                                }
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        Log.e("TAGBANCAS",e.getMessage());
                        Utilities.showAlertDialog(objFragment.context,e.getMessage());
                    }
                }

                ((MainActivity) activity).setActionBarTitle("# (" + lstBancaItem.size() + ")");

        }catch (Exception e)
        {
            // Errors reaching this outer catch are only logged; the inner steps show their own
            // alerts.
            Log.e("TAGBANCAS",e.getMessage());
        }
    }

    /**
     * Appends an empty input row. A value or lottery of "0" is a placeholder: saveValue treats a
     * confirmed 0 as "copy from the row above", and cambiarProductos only inherits the product of
     * the row above while the lottery is still "0".
     */
    public void addNewBanca() {

        Banca objBanca = new Banca();
        ArrayList<Loteria> sdLoterias = new ArrayList<Loteria>();
        objBanca.setNumero("");
        objBanca.setValor("0");
        objBanca.setLoteria("0");
        objBanca.setProducto("0");
        objBanca.setCodigo_producto("0");
        objBanca.setSeletLoterias(sdLoterias);
        objBanca.setVerBotonLoteria(false);
        lstBancaItem.add(objBanca);
        objAdapter.notifyDataSetChanged();
        Log.e("TAGADDNEW","nuPositionRowEditCurrent "+nuPositionRowEditCurrent + " nuPositionRowEditCurrent+1 "+(nuPositionRowEditCurrent+1));
        objFragment.rvBancaItems.scrollToPosition(nuPositionRowEditCurrent);
    }


    /**
     * Adds an input row only when no row has an empty number, so repeated calls never stack empty
     * rows. When one exists, the tapped row is rebound and the tap cleared so input returns to the
     * last row. Example: rows "12" and "" add nothing; rows "12" and "34" get a new empty third
     * row.
     */
    public void addApuesta(){

        boolean puedoCrearItem = true;
        if(lstBancaItem.size() > 0)
        {
            for (int i = 0; lstBancaItem.size() > i; i++)
            {
                if(lstBancaItem.get(i).getNumero().equals(""))
                {
                    puedoCrearItem = false;
                }
            }
            if (puedoCrearItem == false)
            {
                Log.e("TAGADDAPUESTA3"," se pasa el focus "+ lstBancaItem.size()+ " row "+nuPositionRowEditCurrent);

                objAdapter.notifyItemChanged(nuPositionRowEditCurrent);
                nuPositionRowEditCurrent = -1;
                Log.e("TAGADDAPUESTA6"," nuPositionRowEditCurrent "+nuPositionRowEditCurrent);
                objFragment.rvBancaItems.scrollToPosition(nuPositionRowEditCurrent);
            }
        }
        if (puedoCrearItem)
        {
            addNewBanca();
        }
    }

    /**
     * True means combining is not possible: fewer than 3 rows (two numbers plus the input row) or
     * an empty number in one of the first two rows. Rows "12", "34" and the empty input row give
     * false, so the combination dialog opens.
     */
    public boolean validarNumerosCombinados() {
        return lstBancaItem.isEmpty() || lstBancaItem.size() < 3 || lstBancaItem.get(0).getNumero().equals("") || lstBancaItem.get(1).getNumero().equals("");
    }

    /**
     * True means no super palé can be generated because no palé row has two or more lotteries;
     * generarSuperPales shows an error in that case.
     */
    public boolean validarSuperPales(){
        boolean valido = true;
        for (Banca item : lstBancaItem)
        {
            if (item.getCodigo_producto().equals(Premio.COD_PALE))
            {
                if(item.getSeletLoterias().size() >= 2)
                {
                    valido = false;
                }
            }
        }
        return valido;
    }

    /**
     * Reuses the combination layout with edit labels; an empty value shows a snackbar, anything
     * else is applied to the filled rows through editarValorApuestasMasivo. setCancelable(false)
     * keeps back presses and outside taps from closing the dialog.
     */
    public void cambiarValoresApuesta(final View v)
    {

        AlertDialog.Builder builder;
        if (Constants.DISPLAY_MONITOR)
        {
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        }
        else
        {
            builder = new AlertDialog.Builder(objFragment.context);
        }
        View alertView = objFragment.getLayoutInflater(null).inflate(R.layout.popup_combinar, null);
        txtValorNumComb = (EditText) alertView.findViewById(R.id.txtValorNumComb);
        TextView textView = (TextView) alertView.findViewById(R.id.tvValorEditarValor);
        tvTitle = (TextView) alertView.findViewById(R.id.tvTitle);
        textView.setText(activity.getString(R.string.lbl_subtitle_editar_valor));
        tvTitle.setText(activity.getString(R.string.lbl_editar_valores));

        builder.setView(alertView)
                .setPositiveButton(objFragment.getString(R.string.btn_adicionar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if ( txtValorNumComb.getText().toString().equals(""))
                        {
                            Utilities.hideSoftInput(objFragment.getActivity(),txtValorNumComb);
                            Snackbar.make(v, objFragment.getString(R.string.msj_valor_invalido), Snackbar.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Utilities.hideSoftInput(objFragment.getActivity(),txtValorNumComb);
                            editarValorApuestasMasivo(txtValorNumComb.getText().toString());
                        }
                    }
                })
                .setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {

                        Utilities.hideSoftInput(objFragment.getActivity(),txtValorNumComb);
                    }
                });

        alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Sets the value of every row up to the first one with an empty number, so the loop stops at
     * the input row. A laid-out row has its view written directly; any other row is rebound.
     */
    public void editarValorApuestasMasivo(String valor)
    {
        for (int i = 0; i < lstBancaItem.size() ; i++)
        {
            RecyclerView.ViewHolder holder = objFragment.rvBancaItems.findViewHolderForAdapterPosition(i);
            if (!lstBancaItem.get(i).getNumero().isEmpty())
            {
                lstBancaItem.get(i).setValor(valor);
                if (holder != null)
                {
                    TextView tvItemValor = (TextView) holder.itemView.findViewById(R.id.tvValorApuesta);
                    tvItemValor.setText(valor);
                }
                else
                {
                    objAdapter.notifyItemChanged(i);
                }
            }
            else
            {
                break;
            }
        }
        showTotal();
    }

    /**
     * Opens the value dialog for palé (2) or tripleta (3) generation once validarNumerosCombinados
     * allows it; the positive button runs combinarNumerosApuesta, which reads the value from
     * txtValorNumComb.
     */
    public void combinarNumerosApostar(final int nuOptModalidad)
    {
        if(validarNumerosCombinados()) {
            Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msg_error_combinar));
        }
        else {
            AlertDialog.Builder builder;
            if (Constants.DISPLAY_MONITOR)
            {
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            }
            else
            {
                builder = new AlertDialog.Builder(objFragment.context);
            }
            View alertView = objFragment.getLayoutInflater(null).inflate(R.layout.popup_combinar, null);
            txtValorNumComb = (EditText) alertView.findViewById(R.id.txtValorNumComb);
            tvTitle = (TextView) alertView.findViewById(R.id.tvTitle);
            if(nuOptModalidad == 2)
                tvTitle.setText(activity.getString(R.string.lbl_combi_pale));
            else if(nuOptModalidad == 3)
                tvTitle.setText(activity.getString(R.string.lbl_combi_tripleta));

            builder.setView(alertView)
                    .setPositiveButton(objFragment.getString(R.string.btn_adicionar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utilities.hideSoftInput(objFragment.getActivity(), txtValorNumComb);
                            combinarNumerosApuesta(nuOptModalidad);
                        }
                    })
                    .setNegativeButton(objFragment.getString(R.string.btn_cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utilities.hideSoftInput(objFragment.getActivity(), txtValorNumComb);
                        }
                    });

            alert = builder.create();
            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * For every palé row with more than one lottery, appends a super palé row with the same
     * number, value and lotteries; the original palé rows stay. Example: palé 1234 with lotteries
     * 12 and 15 yields a second 1234 row with the super palé product and its lottery button shown.
     */
    public void generarSuperPales()
    {
        List<Banca> lstNewSuperPales = new ArrayList<Banca>();
        boolean modalidadValida = false;
        if(validarSuperPales())
        {
            Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msg_error_generacion));
        }
        else
        {
            String[] estados = objFragment.getResources().getStringArray(R.array.array_productos);
            // The last row is taken to be the empty input row; it is removed so the new rows come
            // before the input row that addApuesta recreates below.
            lstBancaItem.remove(lstBancaItem.size()-1);
            for (Banca itemLoteria : lstBancaItem) {
                Log.e("TAGBancas", " banca " + itemLoteria.getNumero() + " - " + itemLoteria.getSeletLoterias().size());
                if(itemLoteria.getCodigo_producto().equals(Premio.COD_PALE))
                {
                    if(itemLoteria.getSeletLoterias().size() > 1)
                    {
                        Banca item = new Banca(itemLoteria.getNumero(),itemLoteria.getValor(),itemLoteria.getLoteria(),estados[4],Premio.COD_SUPER_PALE,itemLoteria.getSeletLoterias());
                        item.setVerBotonLoteria(true);
                        lstNewSuperPales.add(item);
                        modalidadValida = true;
                    }
                }
            }

            if (modalidadValida)
            {
                isBlCombinacionSuperPale = true;
                lstBancaItem.addAll(lstNewSuperPales);
            }

            addApuesta();
            objAdapter.notifyDataSetChanged();
            nuPosicionColumna = 1;
            ((MainActivity) activity).setActionBarTitle("# (" + lstBancaItem.size() + ")");

            // The total and focus are updated after 100 ms so the rebuilt list has been laid out
            // first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTotal();
                    chargePosition("generarSuperPales");
                    focusComponent(1,nuListPosition);
                }
            },100);
        }

    }

    /**
     * Builds palé rows from every pair, or tripleta rows from every triple, of the collected
     * two-digit pieces, using the dialog value and the union of lotteries from all rows. Pieces
     * that are "0" or empty are skipped, and a combination already present as a row in one of the
     * checked orders is not added again.
     */
    private void combinarNumerosApuesta(int nuOptMod)
    {
        String sbValor = txtValorNumComb.getText().toString();
        String[] sbCodigosModalidades = objFragment.getResources().getStringArray(R.array.array_productos);
        // The input row is removed so the generated rows are appended before the new input row
        // added at the end.
        lstBancaItem.remove(lstBancaItem.size()-1);
        String sbLoteriasCodMasivas = "";

        // Joins the lottery codes of every row: a row with 12 and a row with 12 and 15 give
        // "12.12.15". addListaLoterias then adds each allowed code at most once per lottery
        // section. At least one row must have a lottery, or trimming the empty string throws.
        for (Banca itemLoteria : lstBancaItem)
        {
            for (Loteria item : itemLoteria.getSeletLoterias())
            {
                sbLoteriasCodMasivas += item.getCodigo()+Constants.SEPARADOR_LOTERIAS_DIGITADAS;
            }
        }
        sbLoteriasCodMasivas = sbLoteriasCodMasivas.substring(0,sbLoteriasCodMasivas.length()-1);
        List<Loteria> lstLoteria = addListaLoterias(sbLoteriasCodMasivas);

        String sbLoteriasMasivas = "";
        // With exactly one lottery its name becomes the generated rows' lottery text; with several
        // the text stays empty and the lottery button is shown instead.
        if (lstLoteria.size() == 1)
            sbLoteriasMasivas = lstLoteria.get(0).getNombre();

        if (String.valueOf(nuOptMod).equals("2"))
        {
            // Each unordered pair i<j: pieces 12, 34, 56 give 1234, 1256 and 3456. A pair is
            // skipped when either order already exists, so an existing row 3412 blocks 1234.
            for (int i = 0; i < lstNumerosPales.size() ; i++) {
                for (int j = 0; j < lstNumerosPales.size() ; j++) {
                    if(j >i){
                        String sbPale1 = lstNumerosPales.get(i);
                        String sbPale2 = lstNumerosPales.get(j);
                        if(!sbPale1.equals("0") && !sbPale1.equals("") && !sbPale2.equals("0") && !sbPale2.equals(""))
                        {
                            String sbCombinado1 = sbPale1+sbPale2;
                            String sbCombinado2 = sbPale2+sbPale1;
                            boolean puedoCrearItem = false;
                            for (int z = 0; lstBancaItem.size() > z; z++)
                            {
                                if (lstBancaItem.get(z).getNumero().equals(sbCombinado1) || lstBancaItem.get(z).getNumero().equals(sbCombinado2))
                                {
                                    puedoCrearItem = true;
                                }
                            }
                            if (!puedoCrearItem)
                            {
                                // Generated palé rows take product estados[2] and COD_PALE, the
                                // dialog value and the common lottery list.
                                Banca objBanca = new Banca( sbCombinado1,sbValor,sbLoteriasMasivas,sbCodigosModalidades[2],Premio.COD_PALE,lstLoteria);
                                if (lstLoteria.size() >1)
                                    objBanca.setVerBotonLoteria(true);
                                else
                                    objBanca.setVerBotonLoteria(false);

                                blCombinacionPale = true;
                                lstBancaItem.add(objBanca);
                            }
                        }
                    }
                }
            }
            // Only the palé pieces are cleared here; the tripleta list keeps its pieces for a
            // later tripleta generation.
            lstNumerosPales.clear();
        }
        else if (String.valueOf(nuOptMod).equals("3"))
        {
            // Each triple i<j<z in entry order: pieces 12, 34, 56, 78 give 123456, 123478, 125678
            // and 345678. Three orderings of each triple are checked against existing rows before
            // adding.
            for (int i = 0; i < lstNumerosTripleta.size() ; i++) {
                for (int j = 0; j < lstNumerosTripleta.size() ; j++) {
                    for (int z = 0; z < lstNumerosTripleta.size() ; z++) {
                        if (z > j && j > i) {
                            String numero1 = lstNumerosTripleta.get(i);
                            String numero2 = lstNumerosTripleta.get(j);
                            String numero3 = lstNumerosTripleta.get(z);
                            if (!numero1.equals("0") && !numero1.equals("") && !numero2.equals("0") && !numero2.equals("") && !numero3.equals("0") && !numero3.equals("")) {
                                String sbCombinado1 = numero1 + numero2 + numero3;
                                String sbCombinado2 = numero2 + numero1 + numero3;
                                String sbCombinado3 = numero3 + numero1 + numero2;
                                boolean puedoCrearItem = false;
                                for (int x = 0; lstBancaItem.size() > x; x++) {
                                    if (lstBancaItem.get(x).getNumero().equals(sbCombinado1) || lstBancaItem.get(x).getNumero().equals(sbCombinado2) || lstBancaItem.get(x).getNumero().equals(sbCombinado3)) {
                                        puedoCrearItem = true;
                                    }
                                }
                                if (!puedoCrearItem) {
                                    // Generated tripleta rows take product estados[3] and
                                    // COD_TRIPLETA with the same value and lottery list.
                                    Banca objTripleta = new Banca(sbCombinado1, sbValor, sbLoteriasMasivas, sbCodigosModalidades[3], Premio.COD_TRIPLETA, lstLoteria);
                                    if (lstLoteria.size() > 1)
                                        objTripleta.setVerBotonLoteria(true);
                                    else
                                        objTripleta.setVerBotonLoteria(false);

                                    blCombinacionTripleta = true;
                                    lstBancaItem.add(objTripleta);

                                }
                            }
                        }
                    }
                }
            }
            lstNumerosTripleta.clear();
        }

        // Restores the input row, rebinds the whole list, and after 100 ms refreshes the total and
        // focuses the number cell of the last row.
        addApuesta();
        objAdapter.notifyDataSetChanged();
        nuPosicionColumna = 1;
        ((MainActivity) activity).setActionBarTitle("# (" + lstBancaItem.size() + ")");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showTotal();
                chargePosition("combinarNumerosApuesta");
                focusComponent(1,nuListPosition);
            }
        },100);
    }

    /**
     * Appends a pressed key to the focused cell of the target row and mirrors the text into the
     * model; for the number and lottery columns the model update also recomputes the product.
     */
    public void getSelectedNumero(String sbDataCurrent,int nuPosicionCol) {

        try
        {
                if (dialogModalidad) {
                    nuPositionRowEditCurrent = -1;
                    dialogModalidad = false;
                }
                else
                    chargePosition("getSelectedNumero");

                focusComponent(nuPosicionCol, nuListPosition);

                if (nuPosicionCol == 1)
                {
                    // A '.' is not allowed in a number.
                    if (sbDataCurrent.equals("."))
                    {
                        Snackbar.make(objFragment.getView(), "El número a ingresar no es válido.", Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {
                        String sbNumeros = requestNum();
                            // Numbers stop at 6 digits and further keys are ignored. Example: "12"
                            // followed by 3 gives "123".
                            if(sbNumeros.length() < 6)
                            {
                                if(sbNumeros.length() == 6) {
                                    if (sbDataCurrent.equals("0")) {
                                        tvItemNumero.setText(sbDataCurrent);
                                    }
                                    else
                                    {
                                        tvItemNumero.setText(sbNumeros + sbDataCurrent);
                                    }
                                }
                                else
                                {
                                    tvItemNumero.setText(sbNumeros + sbDataCurrent);
                                }

                                ModificarNumero(nuListPosition,requestNum());
                            }
                    }
                }
                else if(nuPosicionCol == 2)
                {
                    if (sbDataCurrent.equals("."))
                    {
                        Snackbar.make(objFragment.getView(), "El número a ingresar no es válido.", Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {
                        String sbValores = requestValue();
                            // Amounts stop at 6 characters; a lone "0" is replaced by the key, so
                            // 0 then 5 gives "5" while 5 then 0 gives "50".
                            if(sbValores.length() < 6)
                            {
                               if(!sbValores.equals("0"))
                                {
                                    tvItemValor.setText(sbValores+ sbDataCurrent);
                                }
                                else
                                {
                                    tvItemValor.setText(sbDataCurrent);
                                }

                               ModificarValor(nuListPosition,requestValue());
                            }
                    }
                }
                else if(nuPosicionCol == 3)
                {
                    // Text that already contains a separator is extended. Text that begins or ends
                    // with a non-digit, such as the lottery name shown after a single lottery was
                    // saved, is discarded so typing starts fresh.
                    String sbLoterias = requestLottery();

                    Log.e("TAGCONTIENE",sbLoterias);
                    if (sbLoterias.contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS))
                    {

                    }
                    else if (sbLoterias.matches("^[^\\d].*") || sbLoterias.matches(".*[^\\d]$"))
                    {
                        Log.e("TAGCONTIENE","PASO");
                        sbLoterias = "";
                    }

                    // A placeholder "0" is replaced by the key instead of being prefixed to it.
                    if(!sbLoterias.equals("0"))
                        tvItemLoteria.setText(sbLoterias +sbDataCurrent);
                    else
                        tvItemLoteria.setText(sbDataCurrent);

                    // Typing the separator checks for repeats: with 12 in the user's LOTERIAS,
                    // "12.15.12" followed by '.' finds 12 twice, alerts, and resets the cell to
                    // "12.15".
                    if(sbDataCurrent.equals("."))
                    {
                        validarLoteriasIguales();
                    }

                    // The model gets the raw typed text; codes become Loteria objects only when
                    // Enter is pressed in this column.
                    ModificarLoteria(nuListPosition,requestLottery());
                }

        }
        catch (Exception e)
        {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }


    /**
     * Splits the focused lottery cell on '.' and returns false when a code repeats, showing the
     * lottery's name from the stored LOTERIAS data and rewriting the cell with the codes seen
     * before the repeat. Returns true when all codes are distinct; parse errors are printed and
     * leave the result true.
     */
    public boolean validarLoteriasIguales() {
        AtomicBoolean esValido = new AtomicBoolean(true);
        try {
            String valor = requestLottery();
            List<String> lstLoterias = Arrays.asList(valor.split("\\."));
            ArrayList<String> lstItemLoteria = new ArrayList<String>();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String sbDataUser = preferences.getString("JSON_USER", "");
            JSONObject jsonDataUser = new JSONObject(sbDataUser);
            JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS");
            for (int i = 0; i < lstLoterias.size(); i++)
            {
                String keyLoteria = lstLoterias.get(i);
                if (lstItemLoteria.contains(keyLoteria))
                {
                    try {
                        JSONObject jsonObject = jsLoterias.getJSONObject(keyLoteria);
                        esValido.set(false);
                        Utilities.showAlertDialog(objFragment.context, "La lotería " + jsonObject.getString("NOMBRE_LOTERIA") + "(" + keyLoteria + ")" + " ya se encuentra digitada");
                        // The cell is rebuilt from the list of codes collected so far: [12, 15]
                        // becomes "12.15".
                        tvItemLoteria.setText(lstItemLoteria.toString().replace(",", ".").replace("[", "").replace("]","").replace(" ",""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    lstItemLoteria.add(keyLoteria);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return esValido.get();
    }


    /**
     * Backspace for the focused column: removes the last character from both the cell and the
     * model, and leaves an empty cell unchanged. In the number column the product is recomputed,
     * so "1234" becoming "123" switches the row to the 3-digit product.
     */
    public void borrarNumeroValor(int posicionColumna) {
        if (dialogModalidad) {
            nuPositionRowEditCurrent = -1;
            dialogModalidad = false;
        }
        else
            chargePosition("borrarNumeroValor");

        focusComponent(posicionColumna, nuListPosition);

        if (posicionColumna == 1)
        {
            if(tvItemNumero.length() != 0)
            {
                String sbDataActual = requestNum();
                String sbDataNueva = sbDataActual.substring(0, sbDataActual.length() - 1);
                tvItemNumero.setText(sbDataNueva);
                lstBancaItem.get(nuListPosition).setNumero(sbDataNueva);
                cambiarProductos(sbDataNueva.length(),nuListPosition);
            }

        }
        else if(posicionColumna == 2)
        {
            if (tvItemValor.length() != 0) {
                String sbValores = requestValue();
                String sbValoresNuevos = sbValores.substring(0, sbValores.length() - 1);
                tvItemValor.setText(sbValoresNuevos);
                lstBancaItem.get(nuListPosition).setValor(sbValoresNuevos);
            }
        }
        else if(posicionColumna == 3)
        {
            String sbLoterias = requestLottery();

            // A lottery name, text starting or ending with a non-digit, is replaced by "1" so one
            // backspace clears it entirely, while typed codes lose one character at a time. The
            // model's lottery text changes but the product is not recomputed here.
            if (sbLoterias.contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS)) {

            } else if (sbLoterias.matches("^[^\\d].*") || sbLoterias.matches(".*[^\\d]$")) {
                Log.e("TAGCONTIENE", "PASO");
                sbLoterias = "1";
            }

            if(tvItemLoteria.length() != 0){
                String sbDataActual = sbLoterias;
                String sbDataNueva = sbDataActual.substring(0, sbDataActual.length() - 1);
                tvItemLoteria.setText(sbDataNueva);
                lstBancaItem.get(nuListPosition).setLoteria(sbDataNueva);
            }

        }

    }

    /**
     * Puts the updated row back at the same index and recomputes its product from the new number
     * length; position must be a valid index.
     */
    public void ModificarNumero(int position, String tvNumeroNuevo) {
        Banca objBanca;
        objBanca = lstBancaItem.get(position);
        lstBancaItem.remove(objBanca);
        objBanca.setNumero(tvNumeroNuevo);

        lstBancaItem.add(position, objBanca);
        cambiarProductos(objBanca.getNumero().length(),position);
    }

    /**
     * Sets a row's product name from array_productos and its code by number length: 2 digits
     * quiniela, 3 digits the 3-digit product (code 8, or 9 when the combined flag is set), 6
     * digits tripleta, any other length the first array entry with an empty code. 4 digits follow
     * a priority: super palé flag, then the 4-digit flags, then inheritance from the row above
     * while this row's lottery is still "0", and palé otherwise. The label is written to
     * tvItemProducto too.
     */
    private void cambiarProductos(int tamNumero, int posicion) {

        String[] estados = objFragment.getResources().getStringArray(R.array.array_productos);
        // The row is taken out here and reinserted at the same index at the end; posicion - 1
        // stays valid meanwhile because only later indices shift.
        Banca objBanca = lstBancaItem.get(posicion);
        lstBancaItem.remove(objBanca);
        System.out.println("ENTRE A CAMBIAR PRODUCTO "+blModalidad3CifrasCombinado);
        if (tamNumero == 2) {
            objBanca.setProducto(estados[1]);
            objBanca.setCodigo_producto(Premio.COD_QUINIELA);
            tvItemProducto.setText(estados[1]);

        } else if (tamNumero == 3)
        {
            objBanca.setProducto(estados[7]);
            objBanca.setCodigo_producto("8");
            tvItemProducto.setText(estados[7]);

            if (blModalidad3CifrasCombinado)
            {
                objBanca.setProducto(estados[8]);
                objBanca.setCodigo_producto("9");
                tvItemProducto.setText(estados[8]);
                blModalidad3CifrasCombinado = false;
            }
        }
        else if (tamNumero == 4) {
            int nuPositionAnterior = posicion - 1;
            if (nuPositionAnterior >= 0)
            {
                Log.e("TAGERROR","codigo "+lstBancaItem.get(nuPositionAnterior).getCodigo_producto().equals(Premio.COD_SUPER_PALE));
            }

            // blCambioModalidadSP is not cleared here; saveValue resets it at the start of each
            // lottery step.
            if (blCambioModalidadSP)
            {
                objBanca.setProducto(estados[4]);
                objBanca.setCodigo_producto(Premio.COD_SUPER_PALE);
                tvItemProducto.setText(estados[4]);
            }
            else if (blModalidad4Cifras)
            {
                objBanca.setProducto(estados[5]);
                objBanca.setCodigo_producto(Premio.COD_4CIFRAS);
                tvItemProducto.setText(estados[5]);
                blModalidad4Cifras = false;
            }
            else if (blModalidad4CifrasCombinado)
            {
                objBanca.setProducto(estados[6]);
                objBanca.setCodigo_producto(Premio.COD_4CIFRAS_COMBINADO);
                tvItemProducto.setText(estados[6]);
                blModalidad4CifrasCombinado = false;
            }
            else if (nuPositionAnterior >= 0 && objBanca.getLoteria().equals("0"))
            {
                String sbCodigo = lstBancaItem.get(nuPositionAnterior).getCodigo_producto();
                switch (sbCodigo)
                {
                    case Premio.COD_SUPER_PALE:
                        objBanca.setProducto(estados[4]);
                        objBanca.setCodigo_producto(Premio.COD_SUPER_PALE);
                        tvItemProducto.setText(estados[4]);
                        break;
                    case Premio.COD_4CIFRAS:
                        objBanca.setProducto(estados[5]);
                        objBanca.setCodigo_producto(Premio.COD_4CIFRAS);
                        tvItemProducto.setText(estados[5]);
                        break;
                    case Premio.COD_4CIFRAS_COMBINADO:
                        objBanca.setProducto(estados[6]);
                        objBanca.setCodigo_producto(Premio.COD_4CIFRAS_COMBINADO);
                        tvItemProducto.setText(estados[6]);
                        break;
                    default:
                        objBanca.setProducto(estados[2]);
                        objBanca.setCodigo_producto(Premio.COD_PALE);
                        tvItemProducto.setText(estados[2]);
                        break;
                }

                String sbLoterias;
                String sbLoteriasCodigos = "";
                // solo se conserva el codigo de la ultima loteria del item anterior
                for (Loteria itemLoteria : lstBancaItem.get(nuPositionAnterior).getSeletLoterias())
                {
                    sbLoteriasCodigos = itemLoteria.getCodigo()+Constants.SEPARADOR_LOTERIAS_DIGITADAS;
                }

                // When the last lottery of the row above is in the 4-digit list, the 4-digit
                // product replaces the inherited one; a row above with lotteries 12 and 15 is
                // tested on "15" only. The row above must have a lottery for the trim to succeed.
                sbLoterias = sbLoteriasCodigos.substring(0,sbLoteriasCodigos.length()-1);

                if (codigoLoterias4Cifras.contains(sbLoterias))
                {
                    objBanca.setProducto(estados[5]);
                    objBanca.setCodigo_producto(Premio.COD_4CIFRAS);
                    tvItemProducto.setText(estados[5]);
                }

            }
            else
            {
                objBanca.setProducto(estados[2]);
                objBanca.setCodigo_producto(Premio.COD_PALE);
                tvItemProducto.setText(estados[2]);
            }
        }
        else if (tamNumero == 6) {
            objBanca.setProducto(estados[3]);
            objBanca.setCodigo_producto(Premio.COD_TRIPLETA);
            tvItemProducto.setText(estados[3]);
        }
        else
        {
            objBanca.setProducto(estados[0]);
            objBanca.setCodigo_producto("");
            tvItemProducto.setText(estados[0]);
        }

        // Reinserting at posicion restores the original order of the list.
        lstBancaItem.add(posicion, objBanca);
    }

    /**
     * Writes the amount into the row at position; the callers have already updated the on-screen
     * cell, so no rebind is requested.
     */
    public void ModificarValor(int position,String tvValorNuevo) {
        Banca objBanca;
        objBanca = lstBancaItem.get(position);
        lstBancaItem.remove(objBanca);
        objBanca.setValor(tvValorNuevo);
        lstBancaItem.add(position, objBanca);
    }

    /**
     * Stores the raw lottery text and recomputes the product from it and the number length through
     * cambiarProductoPorLoteria.
     */
    public void ModificarLoteria(int position,String loteria) {
        Banca objBanca;
        objBanca = lstBancaItem.get(position);
        lstBancaItem.remove(objBanca);
        objBanca.setLoteria(loteria);
        lstBancaItem.add(position, objBanca);
        cambiarProductoPorLoteria(objBanca.getLoteria(),objBanca.getNumero().length(),position);
    }

    /**
     * Stores the resolved lotteries on the row; with exactly one its name becomes the row's
     * lottery text, with more the lottery button is shown. The row is rebound so the cell shows
     * the change.
     */
    public void GuardarLoterias(int position,List<Loteria> lstLoterias) {
        Banca objBanca;
        objBanca = lstBancaItem.get(position);
        lstBancaItem.remove(objBanca);

        if (lstLoterias.size() == 1)
            objBanca.setLoteria(lstLoterias.get(0).getNombre());

        objBanca.setSeletLoterias(lstLoterias);

        if (lstLoterias.size() > 1)
            objBanca.setVerBotonLoteria(true);

        lstBancaItem.add(position, objBanca);

        objAdapter.notifyItemChanged(position);
    }


    /**
     * Adjusts the product from the typed lottery text. Several codes: a code of 100 or more, or a
     * 4-digit number under a super palé row, gives super palé; a code under 100 with a 3-digit
     * number gives the 3-digit combined product. A single code sets the product from number length
     * and the row above; cases no branch matches keep the product set earlier.
     */
    private void cambiarProductoPorLoteria(String loteria, int tamNumero, int posicion)
    {
        try
        {
            int nuPositionAnterior = posicion - 1;
            String[] estados = objFragment.getResources().getStringArray(R.array.array_productos);
            Banca objBanca = lstBancaItem.get(posicion);
            lstBancaItem.remove(objBanca);

            if (loteria.contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS))
            {
                Parser parsearLoteria = new Parser(loteria,Constants.SEPARADOR_LOTERIAS_DIGITADAS);
                while (parsearLoteria.hasMoreTokens()) {
                    // With "12.105" and a 4-digit number, 105 makes the row super palé whatever
                    // the row above holds.
                    int item = parsearLoteria.nextInt();
                    if (item >= 100 || (tamNumero == 4 && nuPositionAnterior >= 0 && lstBancaItem.get(nuPositionAnterior).getCodigo_producto().equals(Premio.COD_SUPER_PALE)))
                    {
                        objBanca.setProducto(estados[4]);
                        objBanca.setCodigo_producto(Premio.COD_SUPER_PALE);
                        tvItemProducto.setText(estados[4]);

                    }

                    if (item < 100 && tamNumero == 3)
                    {
                        objBanca.setProducto(estados[8]);
                        objBanca.setCodigo_producto("9");
                        tvItemProducto.setText(estados[8]);

                    }
                }
            }
            else
            {
                if (tamNumero == 2) {
                    objBanca.setProducto(estados[1]);
                    objBanca.setCodigo_producto(Premio.COD_QUINIELA);
                    tvItemProducto.setText(estados[1]);
                }

                else if (tamNumero == 4) {
                    // For a code in the 4-digit list: the first row becomes 4-digit, while later
                    // rows only change, to 4-digit combined, when the row above is 4-digit
                    // combined.
                    if (blLoterias4Cifras)
                    {
                        if (nuPositionAnterior >= 0)
                        {
                            if (lstBancaItem.get(nuPositionAnterior).getCodigo_producto().equals(Premio.COD_4CIFRAS_COMBINADO))
                            {
                                objBanca.setProducto(estados[6]);
                                objBanca.setCodigo_producto(Premio.COD_4CIFRAS_COMBINADO);
                                tvItemProducto.setText(estados[6]);
                            }
                        }
                        else
                        {
                            objBanca.setProducto(estados[5]);
                            objBanca.setCodigo_producto(Premio.COD_4CIFRAS);
                            tvItemProducto.setText(estados[5]);
                            blLoterias4Cifras = false;
                        }
                    }
                    else
                    {
                        // For other codes the first row becomes palé, and later rows become super
                        // palé only under a super palé row.
                        if (nuPositionAnterior >= 0) {
                            //codigo del item anterior
                            if (lstBancaItem.get(nuPositionAnterior).getCodigo_producto().equals(Premio.COD_SUPER_PALE)) {
                                objBanca.setProducto(estados[4]);
                                objBanca.setCodigo_producto(Premio.COD_SUPER_PALE);
                                tvItemProducto.setText(estados[4]);
                            }
                        }
                        else {
                            objBanca.setProducto(estados[2]);
                            objBanca.setCodigo_producto(Premio.COD_PALE);
                            tvItemProducto.setText(estados[2]);
                        }
                    }
                }

                else if (tamNumero == 6) {
                    objBanca.setProducto(estados[3]);
                    objBanca.setCodigo_producto(Premio.COD_TRIPLETA);
                    tvItemProducto.setText(estados[3]);
                }

                else if (tamNumero == 3)
                {
                    objBanca.setProducto(estados[7]);
                    objBanca.setCodigo_producto("8");
                    tvItemProducto.setText(estados[7]);
                    // A 3-digit number follows a 3-digit combined (code 9) row above; otherwise it
                    // keeps code 8.
                    if (nuPositionAnterior >= 0) {
                        if (lstBancaItem.get(nuPositionAnterior).getCodigo_producto().equals("9")) {
                            objBanca.setProducto(estados[8]);
                            objBanca.setCodigo_producto("9");
                            tvItemProducto.setText(estados[8]);
                        }
                    }
                    else
                    {
                        objBanca.setProducto(estados[7]);
                        objBanca.setCodigo_producto("8");
                        tvItemProducto.setText(estados[7]);
                    }
                }
                else
                {
                    objBanca.setProducto(estados[0]);
                    objBanca.setCodigo_producto("");
                    tvItemProducto.setText(estados[0]);
                }

                // A three-character code with a 4-digit number forces super palé, overriding the
                // branches above: "105" with 1234 gives super palé.
                if(loteria.length() == 3 && tamNumero == 4)
                {

                    objBanca.setProducto(estados[4]);
                    objBanca.setCodigo_producto(Premio.COD_SUPER_PALE);
                    tvItemProducto.setText(estados[4]);
                }
            }

            lstBancaItem.add(posicion, objBanca);
        }
        catch (Exception e)
        {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }
    /**
     * Handles the fragment's menu; returns true for every item, so items not listed are also
     * reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_limpiar_pantalla:
                refreshForm();

                break;

            case R.id.action_total:
                showTotal();
                break;

            case R.id.action_reimprimir:
                if (!ReImpresion.equals("") && ContadorReImpresion <= 1)
                {
                    printSale(sbDataVenta);
                }
                else
                {
                    Snackbar.make(objFragment.getView(), "No se ha realizado ventas.", Snackbar.LENGTH_SHORT).show();
                }

                break;

            case R.id.action_loterias:
                showPopupInfoLoterias();
                break;

        }
        return true;
    }

    @Override
    public void onItemClick(final BancaAdapter.ViewHolder view, int position, int idRow) {
        dialogModalidad = false;
        this.nuPositionRowEditCurrent = position;
        this.nuIdRowEditCurrent = idRow;
        Banca currentItem = lstBancaItem.get(position);
        if(nuIdRowEditCurrent != -1)
        {
            switch (idRow)
            {
                case R.id.tvNumeroApuesta:
                    showTotal();
                    focusComponent(1,position);

                    break;

                case R.id.tvValorApuesta:
                    showTotal();
                    focusComponent(2,position);

                    break;
                case R.id.tvLoteriasApuesta:
                    showTotal();
                    focusComponent(3,position);

                    break;
                case R.id.tvProductoApuesta:
                    try {
                        showTotal();
                        showPopupEditItem(currentItem,nuIdRowEditCurrent,position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case R.id.btnLoterias:
                    showTotal();
                    showPopupAddLoterias(position);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the product editor for the tapped row: a spinner of the MODALIDAD entries from the
     * stored user JSON, filtered by number length and by the row's lotteries, with the row's
     * current product marked as selected.
     */
    private void showPopupEditItem(Banca currentItem,int idCurrent,int nuPosition) throws JSONException {
        tvItemNumeoEditProducto = (TextView) objFragment.rvBancaItems.findViewHolderForAdapterPosition(nuPosition).itemView.findViewById(R.id.tvNumeroApuesta);

        AlertDialog.Builder builder;
        if (Constants.DISPLAY_MONITOR)
        {
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        }
        else
        {
            builder = new AlertDialog.Builder(objFragment.context);
        }

        View alertView = objFragment.getLayoutInflater(null).inflate(R.layout.popup_editar_item, null);
        etDataCurrent = (EditText) alertView.findViewById(R.id.etItemEdicion);
        spnProductoCurrent = (Spinner) alertView.findViewById(R.id.spnProductoEdicion);
        TextView tvLabelEditar = (TextView) alertView.findViewById(R.id.tvLabelEdicion);
        etDataCurrent.setVisibility(View.VISIBLE);
        spnProductoCurrent.setVisibility(View.GONE);

        if(idCurrent == R.id.tvProductoApuesta)
        {
            etDataCurrent.setVisibility(View.GONE);
            spnProductoCurrent.setVisibility(View.VISIBLE);
            if (!currentItem.getCodigo_producto().isEmpty())
                spnProductoCurrent.setSelection(Integer.parseInt(currentItem.getCodigo_producto()));
            tvLabelEditar.setText(objFragment.getString(R.string.lblProducto));
        }

        JSONObject jsModalidades = new JSONObject(objShared.getString("JSON_USER", "")).getJSONObject("MODALIDAD");
        System.out.println("jsModalidades "+jsModalidades);

        int nMod = (tvItemNumeoEditProducto != null)?tvItemNumeoEditProducto.length():0;

        // Removes modality keys that do not fit the number length; a 2-digit number, for example,
        // keeps only keys other than 2, 3, 4, 5, 6, 8 and 9.
        if(nMod != 0)
        {
            switch(tvItemNumeoEditProducto.length())
            {
                case 2:
                    jsModalidades.remove("2");
                    jsModalidades.remove("3");
                    jsModalidades.remove("4");
                    jsModalidades.remove("5");
                    jsModalidades.remove("6");
                    jsModalidades.remove("8");
                    jsModalidades.remove("9");
                    break;

                case 4:
                    jsModalidades.remove("1");
                    jsModalidades.remove("3");
                    jsModalidades.remove("8");
                    jsModalidades.remove("9");
                    break;

                case 6:
                    jsModalidades.remove("1");
                    jsModalidades.remove("2");
                    jsModalidades.remove("4");
                    jsModalidades.remove("5");
                    jsModalidades.remove("6");
                    jsModalidades.remove("8");
                    jsModalidades.remove("9");
                    break;

                case 8:
                    jsModalidades.remove("1");
                    jsModalidades.remove("2");
                    jsModalidades.remove("3");
                    jsModalidades.remove("4");
                    jsModalidades.remove("5");
                    jsModalidades.remove("6");
                    jsModalidades.remove("7");
                    break;

                case 9:
                    jsModalidades.remove("1");
                    jsModalidades.remove("2");
                    jsModalidades.remove("3");
                    jsModalidades.remove("4");
                    jsModalidades.remove("5");
                    jsModalidades.remove("6");
                    jsModalidades.remove("7");
                    break;
            }
        }

        // A 3-digit number drops keys 1 to 7.
        if(nMod == 3)
        {
            System.out.println("lstBancaItem.get(nuPosition).getSeletLoterias()");
            System.out.println(lstBancaItem.get(nuPosition).getSeletLoterias());
            jsModalidades.remove("1");
            jsModalidades.remove("2");
            jsModalidades.remove("3");
            jsModalidades.remove("4");
            jsModalidades.remove("5");
            jsModalidades.remove("6");
            jsModalidades.remove("7");

        }
        // Key 4 stays only for rows with at least two lotteries.
        if (lstBancaItem.get(nuPosition).getSeletLoterias().size() < 2)
        {
            jsModalidades.remove("4");
        }

        if (!lstBancaItem.get(nuPosition).getSeletLoterias().isEmpty())
        {
            // Each lottery code filters further: a code below 22 other than 11 removes keys 5 and
            // 6, any other code removes 2 and 4. A row with codes 3 and 25 loses all four keys.
            for(int i=0; i < lstBancaItem.get(nuPosition).getSeletLoterias().size(); i++)
            {
                if(Integer.parseInt(lstBancaItem.get(nuPosition).getSeletLoterias().get(i).getCodigo()) != 11 && Integer.parseInt(lstBancaItem.get(nuPosition).getSeletLoterias().get(i).getCodigo()) < 22)
                {
                    jsModalidades.remove("5");
                    jsModalidades.remove("6");
                }
                else
                {
                    jsModalidades.remove("2");
                    jsModalidades.remove("4");
                }
            }
        }

        Iterator<?> keys = jsModalidades.keys();
        lstModalidades = new ArrayList<>();

        // Keys follow the JSON iteration order; Integer.parseInt is applied to each key and to a
        // non-empty product code, so both must be numeric.
        while( keys.hasNext() ){
            String key = (String) keys.next();
            JSONObject objFila = jsModalidades.getJSONObject(key);

            Modalidades objModalidad = new Modalidades();
            objModalidad.setSbCodigo(key);
            objModalidad.setSbNombre(objFila.getString("NOMBRE_MODALIDAD"));
            objModalidad.setSbAbreviatura(objFila.getString("ABREVIATURA_MODALIDAD"));
            if(!currentItem.getCodigo_producto().isEmpty() && Integer.parseInt(key) == Integer.parseInt(currentItem.getCodigo_producto()))
            {
                objModalidad.setSelected(true);
            }
            lstModalidades.add(objModalidad);
        }

        ModalidadesAdapter spinnerArrayAdapter = new ModalidadesAdapter(activity, lstModalidades);
        spnProductoCurrent.setAdapter(spinnerArrayAdapter);

        builder.setView(alertView)
                .setPositiveButton(objFragment.getString(R.string.btn_adicionar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        },100);
                    }
                });

        alert = builder.create();
        alert.show();
        // The dialog's own positive handler does nothing. getButton returns the button only after
        // show; giving it BUTTON_ID_EDIT and this class as listener replaces the dialog's handler,
        // so the dialog stays open until addItemEdit cancels it.
        Button btnAdd = alert.getButton(Dialog.BUTTON_POSITIVE);
        btnAdd.setId(BUTTON_ID_EDIT);
        btnAdd.setOnClickListener(this);
        // Marks that a popup was used, so the next keypad action does not target the tapped row.
        dialogModalidad = true;
    }


    /**
     * Applies the edit dialog to the tapped row. A product choice copies the selected modality's
     * name and code. A number edit is accepted at 2, 3, 4 or 6 digits and recomputes the product;
     * other lengths show a message and drop the last character in the model only. A value edit is
     * stored as typed. The dialog is then cancelled.
     */
    private void addItemEdit() {

        String sbValorEditado = etDataCurrent.getText().toString();
        Banca objBanca = lstBancaItem.get(nuPositionRowEditCurrent);

        if (nuIdRowEditCurrent == R.id.tvProductoApuesta)
        {
            int nuPosition = spnProductoCurrent.getSelectedItemPosition();
            Modalidades spiModalidad = (Modalidades) spnProductoCurrent.getSelectedItem();
            spnProductoCurrent.setSelection(nuPosition);
            objBanca.setProducto(spiModalidad.getSbNombre());
            objBanca.setCodigo_producto(spiModalidad.getSbCodigo());
            lstBancaItem.set(nuPositionRowEditCurrent,objBanca);
            objAdapter.notifyItemChanged(nuPositionRowEditCurrent);
        }

        if(sbValorEditado != null)
        {
            if (nuIdRowEditCurrent == R.id.tvNumeroApuesta)
            {
                objBanca.setNumero(sbValorEditado);
                if(objBanca.getNumero().length() == 2 || objBanca.getNumero().length() == 4
                        || objBanca.getNumero().length() == 6 || objBanca.getNumero().length() == 3)
                {
                    lstBancaItem.set(nuPositionRowEditCurrent,objBanca);
                    objAdapter.notifyItemChanged(nuPositionRowEditCurrent);
                    cambiarProductos(objBanca.getNumero().length(),nuPositionRowEditCurrent);
                }
                else
                {
                    Snackbar.make(objFragment.getView(), "El número a ingresar no es válido.", Snackbar.LENGTH_SHORT).show();
                    Log.e("LENGTH", objBanca.getNumero().substring(0, objBanca.getNumero().length() - 1));
                    objBanca.setNumero(objBanca.getNumero().substring(0, objBanca.getNumero().length() - 1));
                }
            }

            if (nuIdRowEditCurrent == R.id.tvValorApuesta)
            {
                objBanca.setValor(sbValorEditado);
                lstBancaItem.set(nuPositionRowEditCurrent,objBanca);
                objAdapter.notifyItemChanged(nuPositionRowEditCurrent);
            }
        }


        if(alert != null)
        {
            alert.cancel();
        }
    }

    /**
     * Serializes the rows into the sale payload and starts RealizarApuestaAsyncTask with the total
     * and the rows. Each record is number, product code, value and lottery codes joined by the
     * field separator, and records are joined by the record separator; nothing is sent when no row
     * qualifies or a qualifying row has no lottery.
     */
    private void sendBet() {


        boolean isProced = true;
        String sbTotal = getTotal();

        String sbTemp = "";
        // The formatted total may carry grouping commas; they are removed before sending.
        sbTotal = sbTotal.replace(",","");
        sbPrintLoterias = "";

        Log.e("TAGSENDBET","bancas tamaño "+lstBancaItem.size());
        if (lstBancaItem != null && lstBancaItem.size() > 0)
        {
            for (int i = 0; i < lstBancaItem.size(); i++)
            {
                Banca bancaActual = lstBancaItem.get(i);
                Log.e("TAGSENDBET","loterias tamaño "+bancaActual.getSeletLoterias().size());
                // Skips rows whose number is empty or "0" while the value is "0", so the default
                // input row ("", "0") is left out.
                if ((!bancaActual.getNumero().equals("") || !bancaActual.getValor().equals("0")) && (!bancaActual.getNumero().equals("0") || !bancaActual.getValor().equals("0")))
                {
                    String sbLoterias="";

                    for (int j = 0; j < bancaActual.getSeletLoterias().size(); j++)
                    {
                        Loteria objLoteria = bancaActual.getSeletLoterias().get(j);
                        Log.e("TAGSENDBET","loterias estado "+objLoteria.isSelected() + " nombre "+objLoteria.getNombre());
                        sbLoterias += objLoteria.getCodigo()+Constants.SEPARADOR_LOTERIAS;
                        sbPrintLoterias += objLoteria.getNombre()+Constants.SEPARADOR_LOTERIAS;
                    }

                    // A row without lotteries stops the sale with a message; the remaining rows
                    // are still scanned and appended.
                    if (Utilities.isEmpty(sbLoterias))
                    {
                        isProced = false;
                        Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_seleccione_loterias), Snackbar.LENGTH_SHORT).show();
                    }
                    else
                    {
                        sbLoterias = sbLoterias.substring(0,sbLoterias.length()-1);
                        sbPrintLoterias = sbPrintLoterias.substring(0,sbPrintLoterias.length()-1);

                    }


                    sbTemp+=bancaActual.getNumero()+Constants.SEPARADOR_CAMPO+bancaActual.getCodigo_producto()+Constants.SEPARADOR_CAMPO+bancaActual.getValor()+Constants.SEPARADOR_CAMPO+sbLoterias+Constants.SEPARADOR_REGISTRO;

                }
            }
        }
        else
        {
            isProced = false;
        }

        if (Utilities.isEmpty(sbTemp))
        {
            isProced = false;
            Snackbar.make(objFragment.getView(), objFragment.getString(R.string.msj_seleccione_items), Snackbar.LENGTH_SHORT).show();
        }

        if (isProced)
        {
            // The trailing record separator is cut before sending.
            sbTemp = sbTemp.substring(0,sbTemp.length()-1);
            Log.e("Respuesta", sbTotal);
            Log.e("Respuesta", sbTemp);

            new RealizarApuestaAsyncTask().execute(sbTotal,sbTemp);
        }

    }


    /**
     * Turns typed codes, one code or several joined by the typed separator, into Loteria objects
     * from the user's LOTERIAS and then LOTERIAS_SUPERPALE sections. Results follow the order of
     * the stored data, not the typed order, and codes the user lacks are left out; a single code
     * must match exactly, so "12" does not match "120". Errors show an alert and return what was
     * collected so far.
     */
    private ArrayList<Loteria> addListaLoterias(String loteria) {

        ArrayList<Loteria> lstLoterias = new ArrayList<Loteria>();
        //preferences donde estan guardadas las loterias validar si el usuario tiene acceso a esta loteria
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String sbDataUser = preferences.getString("JSON_USER", "");
            JSONObject jsonDataUser = new JSONObject(sbDataUser);

            // With neither section present the user has no playable lotteries; an alert is shown
            // and the empty list returned.
            if(!jsonDataUser.has("LOTERIAS") && !jsonDataUser.has("LOTERIAS_SUPERPALE"))
            {
                Utilities.showAlertDialog(objFragment.context,objFragment.context.getString(R.string.msj_loterias_inactivas));
                return lstLoterias;
            }

            if(jsonDataUser.has("LOTERIAS"))
            {
                JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS");
                Iterator<?> keys = jsLoterias.keys();

                while( keys.hasNext() ) {
                    String key = (String) keys.next();
                    JSONObject jsonObject = jsLoterias.getJSONObject(key);
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(key);
                    objLoteria.setNombre(jsonObject.getString("NOMBRE_LOTERIA"));
                    objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                    objLoteria.setSelected(true);

                    if (loteria.contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS)) {
                        Parser parsearLoteria = new Parser(loteria, Constants.SEPARADOR_LOTERIAS_DIGITADAS);
                        while (parsearLoteria.hasMoreTokens()) {
                            String datalot = parsearLoteria.nextString();
                            if (datalot.equals(objLoteria.getCodigo()) && !lstLoterias.contains(objLoteria)) {
                                lstLoterias.add(objLoteria);
                            }
                        }
                    } else {
                        if (loteria.equals(objLoteria.getCodigo())) {
                            lstLoterias.add(objLoteria);
                        }
                    }
                }
            }

            if(jsonDataUser.has("LOTERIAS_SUPERPALE"))
            {
                JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS_SUPERPALE");
                Iterator<?> keys = jsLoterias.keys();

                while( keys.hasNext() ) {
                    String key = (String) keys.next();
                    JSONObject jsonObject = jsLoterias.getJSONObject(key);
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(key);
                    objLoteria.setNombre(jsonObject.getString("NOMBRE_LOTERIA"));
                    objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                    objLoteria.setSelected(true);

                    if (loteria.contains(Constants.SEPARADOR_LOTERIAS_DIGITADAS)) {
                        Parser parsearLoteria = new Parser(loteria, Constants.SEPARADOR_LOTERIAS_DIGITADAS);
                        while (parsearLoteria.hasMoreTokens()) {
                            String datalot = parsearLoteria.nextString();
                            if (datalot.equals(objLoteria.getCodigo()) && !lstLoterias.contains(objLoteria)) {
                                lstLoterias.add(objLoteria);
                            }
                        }
                    } else {
                        if (loteria.equals(objLoteria.getCodigo())) {
                            lstLoterias.add(objLoteria);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }

        return lstLoterias;
    }

    /**
     * Opens the lottery picker for one row; on confirm the dialog's list replaces lstBancaItem,
     * that row is rebound and the total refreshed.
     */
    private void showPopupAddLoterias(final int nuPosition) {

        try {
            dialogLoteria = new LoteriasDialogFragment(objFragment.getView(),nuPosition, lstBancaItem, new DialogLoteriaButtonClickListener() {
                @Override
                public void onConfirm(Dialog dialog, List<Banca> listBancaItem) {

                    lstBancaItem = listBancaItem;
                    objAdapter.notifyItemChanged(nuPosition);
                    showTotal();
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            },objFragment);
            dialogLoteria.show(objFragment.getActivity().getSupportFragmentManager(), "Dialog_add_item");
            dialogModalidad = true;
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }


    /**
     * Shows the user's lotteries with closing times in a list dialog; super palé lottery names
     * longer than 14 characters are cut to 14. The list is rebuilt on every call, but only the
     * first one is kept in loteriasCurrent and displayed.
     */
    private void showPopupInfoLoterias(){

        try {
            AlertDialog.Builder builder;
            if (Constants.DISPLAY_MONITOR)
            {
                builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
            }
            else
            {
                builder = new AlertDialog.Builder(objFragment.context);
            }

            View alertView = objFragment.getLayoutInflater(null).inflate(R.layout.popup_info, null);
            rvInfoLoterias= (RecyclerView) alertView.findViewById(R.id.rvInfoLoterias);
            lstLoterias = new ArrayList<>();

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String sbDataUser = preferences.getString("JSON_USER", "");
            JSONObject jsonDataUser = new JSONObject(sbDataUser);

            if(!jsonDataUser.has("LOTERIAS") && !jsonDataUser.has("LOTERIAS_SUPERPALE"))
            {
                Utilities.showAlertDialog(objFragment.context,objFragment.context.getString(R.string.msj_loterias_inactivas));
                return;
            }


            if(jsonDataUser.has("LOTERIAS"))
            {
                JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS");
                Iterator<?> keys = jsLoterias.keys();

                while( keys.hasNext() ){
                    String key = (String) keys.next();
                    JSONObject jsonObject =jsLoterias.getJSONObject(key);
                    Log.e("TAGLOTERIA",jsonObject.toString());
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(key);
                    objLoteria.setNombre(jsonObject.getString("NOMBRE_LOTERIA"));
                    objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                    lstLoterias.add(objLoteria);
                }
            }

            if(jsonDataUser.has("LOTERIAS_SUPERPALE"))
            {
                JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS_SUPERPALE");
                Iterator<?> keys = jsLoterias.keys();

                while( keys.hasNext() ){
                    String key = (String) keys.next();
                    JSONObject jsonObject =jsLoterias.getJSONObject(key);
                    Log.e("TAGLOTERIA",jsonObject.toString());
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(key);
                    String sbNombreLot = jsonObject.getString("NOMBRE_LOTERIA");
                    if(sbNombreLot.length() > 14)
                        sbNombreLot = jsonObject.getString("NOMBRE_LOTERIA").substring(0,14);

                    objLoteria.setNombre(sbNombreLot);
                    objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                    lstLoterias.add(objLoteria);
                }
            }

            if(loteriasCurrent == null)
            {
                loteriasCurrent = lstLoterias;
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(objFragment.context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            objAdapterInfoLoterias = new InfoLoteriaAdapter(objFragment.context,loteriasCurrent);
            rvInfoLoterias.setLayoutManager(layoutManager);
            rvInfoLoterias.setAdapter(objAdapterInfoLoterias);
            builder.setView(alertView)
                    .setPositiveButton(objFragment.getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.create().show();

        }
        catch (Exception e){
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
            e.printStackTrace();
        }

    }



    /**
     * On a successful response, stores the header's series and current consecutive in the user
     * data for the next sale, removes the empty input row, prints the ticket and resets the form;
     * a failed response shows its description.
     */
    private void procesarVenta(String response) throws AppException {
        try {
            MessageError objMensaje = new MessageError(response);
            if (objMensaje.esExitosa()) {
                // The first two characters are the status checked by MessageError; the rest is
                // kept for printing and reprinting.
                sbDataVenta = response.substring(2);
                Parser parsearData = new Parser(sbDataVenta, Constants.SEPARADOR_REGISTRO);
                Parser parsearCabezera = new Parser(parsearData.nextString(), Constants.SEPARADOR_CAMPO);
                jsDataUser.put("SERIE", parsearCabezera.nextString());
                jsDataUser.put("CONSECUTIVO_ACTUAL", parsearCabezera.nextString());
                Utilities.setDataUserPreferences(objFragment.context, jsDataUser);

               // Finds the last row with an empty number; index 0 is never removed, so a form
               // whose only empty row is the first keeps it.
               int positionRemove = 0;
                for (int i = 0; lstBancaItem.size() > i; i++)
                {
                    if(lstBancaItem.get(i).getNumero().equals(""))
                    {
                        positionRemove = i;
                    }
                }
                if(positionRemove > 0)
                {
                    lstBancaItem.remove(positionRemove);
                    objAdapter.notifyItemChanged(positionRemove);
                }
                // The counter starts at 0 so this print is the original and not a copy.
                ContadorReImpresion = 0;
                printSale(sbDataVenta);
                refreshForm();
                Utilities.showAlertDialog(objFragment.context, objFragment.getString(R.string.msj_proceso_exitoso));

            } else {
                Utilities.showAlertDialog(objFragment.context, objMensaje.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }


    /**
     * Formats the ticket: header with date, time, ticket number, barcode and optional express
     * draw, then rows grouped by lottery set and modality, two entries per line, then the total
     * and footer. The text is kept in ReImpresion and sent to ImprimirAsyncTask with the barcode;
     * the rows and total are saved for a copy, and the form is reset.
     */
    private void printSale(String datosVenta){
        try {
            System.out.println(Constants.CABECERA);
            String sbMostrarTotal = getTotal();
            StringBuilder sbPrint = new StringBuilder();

            int sorteoExpress = 0;
            String dataTipoSorteo = "N";
            String horaExpress="";
            Parser parsearDataVenta = new Parser(datosVenta, Constants.SEPARADOR_REGISTRO);
            Parser parsearCabezera = new Parser(parsearDataVenta.nextString(), Constants.SEPARADOR_CAMPO);
            // Header fields in order: two skipped, date, time, fourteen skipped, the barcode as
            // field nineteen, one more skipped; two extra fields, when present, are the express
            // draw number and its time.
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            String sbFecha = parsearCabezera.nextString();
            String sbHora = parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            parsearCabezera.nextString();
            String sbBarCode =  parsearCabezera.nextString();
            parsearCabezera.nextString();

            JSONObject jsModalidades = new JSONObject(objShared.getString("JSON_USER", "")).getJSONObject("MODALIDAD");

            if(parsearCabezera.hasMoreTokens())
            {
                sorteoExpress = parsearCabezera.nextInt();
                horaExpress = parsearCabezera.nextString();
                dataTipoSorteo = "E";
            }

            String sbCopia=" ";
            // For a copy the rows and total saved at the previous print are restored, since
            // refreshForm cleared the form after that print.
            if (ContadorReImpresion >= 1)
            {
                String imgCopia = BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontLarge("COPIA"));
                sbCopia = " "+imgCopia+"\n\n";
                lstBancaItem.clear();
                lstBancaItem.addAll(lstBancaItemReimpresion);
                sbMostrarTotal = sbCopiaTotal;
            }

            sbPrint.append(sbCopia + Utilities.impresionEncabezado(objFragment.context));

            // Prints characters 2 to 5 of the consecutive captured when the sale was sent, so
            // "00123456" prints as "1234"; the value needs at least 6 characters.
            sbPrint.append(BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_ticket) +sbPrintConsecutivo.substring(2,6)+" "+ objFragment.getString(R.string.print_codigo_encriptado)+sbBarCode))+"\n");

            if (dataTipoSorteo.equals("E"))
            {
                sbPrint.append(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_sorteo_express) + sorteoExpress+"\n"));
                sbPrint.append(BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_hora_sorteo_express) + horaExpress+"\n"));
            }

            sbPrint.append(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_fecha) + sbFecha + " " + sbHora + "\n"));

            //ordenar lista por loterias y luego por modalidad
            bubbleSortLoterias(lstBancaItem);
            // Both sorts swap only on a strict greater-than, so this second sort is stable: rows
            // end grouped by product code, and rows with the same product keep the lottery order
            // from the first sort, which places equal headers next to each other.
            bubbleSortModalidad(lstBancaItem);
            String sb4Cifras = "4 CIFRAS";
            String sb4CifrasCMB = "4 CIFRAS COMB";
            String sb3Cifras = "3 CIFRAS";
            String sb3CifrasCMB = "3 CIFRAS COMB";
            boolean esPrimerRegistro = true;
            String sbTemporalLoterias = "",sbTemporalModalidad = "";
            int contador = 0;
            // A section header is printed whenever the modality or the lottery text differs from
            // the previous printed row; contador puts two entries on each line, and a half-filled
            // line is closed before a new header or after the last row. Three quiniela rows on the
            // same lotteries print one header, two entries on one line and the third on its own
            // line.
            for (int i = 0; i < lstBancaItem.size(); i++)
            {
                sbPrintLoterias = "";
                Banca bancaActual = lstBancaItem.get(i);
                for (int j = 0; j < bancaActual.getSeletLoterias().size(); j++)
                {
                    Loteria objLoteria = bancaActual.getSeletLoterias().get(j);
                    sbPrintLoterias += objLoteria.getNombre()+Constants.SEPARADOR_LOTERIAS;
                }
                int nTam = sbPrintLoterias.length();
                // Each printed row needs at least one lottery, or trimming the empty text throws
                // and the catch reports it with nothing printed.
                sbPrintLoterias = sbPrintLoterias.substring(0,nTam-1);
                sbPrintLoterias = Utilities.ImpresionEspacioLoterias(sbPrintLoterias);

                // The row's product code must be a key of MODALIDAD; otherwise the lookup throws
                // and no ticket is printed.
                JSONObject objFila = jsModalidades.getJSONObject(bancaActual.getCodigo_producto());
                String sbNumero = "";
                // Digit-based products are printed digit by digit, "1234" as "1-2-3-4"; the others
                // in pairs, "123456" as "12-34-56".
                if(bancaActual.getCodigo_producto().equals(Premio.COD_4CIFRAS) || bancaActual.getCodigo_producto().equals(Premio.COD_4CIFRAS_COMBINADO) || bancaActual.getCodigo_producto().equals("8") || bancaActual.getCodigo_producto().equals("9"))
                {
                    for (int j = 0; j < bancaActual.getNumero().length(); j++) {
                        //separa cada digito con - excepto despues del ultimo.
                        sbNumero += bancaActual.getNumero().charAt(j);
                        if(j!=bancaActual.getNumero().length()-1)
                            sbNumero+="-";
                    }
                }
                else
                {
                    for (int j = 0; j < bancaActual.getNumero().length(); j++) {
                        //separa cada par de digitos con - excepto despues del ultimo.
                        sbNumero += bancaActual.getNumero().charAt(j);
                        if(j%2==1 && j!=bancaActual.getNumero().length()-1)
                            sbNumero+="-";
                    }
                }

                // The case is chosen by the modality name in the stored data; a name not listed
                // prints nothing for that row, and since contador is not advanced the line pairing
                // continues with the next printed row.
                switch (objFila.getString("NOMBRE_MODALIDAD")) //nombre de la modalidad
                {
                    // Quiniela pads the number to 5 and the value to 9, palé and super palé to 7
                    // and 7, and the remaining modalities to 9 and 5, so the two entries of a line
                    // stay aligned.
                    case "QUINIELA":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + objFila.getString("NOMBRE_MODALIDAD"))),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "  " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "     " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "  " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,5) + "$" + Utilities.padRight(bancaActual.getValor(),9))));
                            sbTemporalModalidad = objFila.getString("NOMBRE_MODALIDAD");
                            sbTemporalLoterias = sbPrintLoterias;
                            esPrimerRegistro = false;
                        }
                        else if(sbTemporalModalidad.equals(objFila.getString("NOMBRE_MODALIDAD")) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,5) + "$" + Utilities.padRight(bancaActual.getValor(),9))));
                        }
                        else
                        {
                            sbTemporalModalidad = objFila.getString("NOMBRE_MODALIDAD");
                            sbTemporalLoterias = sbPrintLoterias;
                            if(contador==1)
                            {
                                sbPrint.append("\n");
                                contador = 0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + objFila.getString("NOMBRE_MODALIDAD"))),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "  " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "     " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "  " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,5) + "$" + Utilities.padRight(bancaActual.getValor(),9))));
                        }

                        contador++;
                        if (contador==2)
                        {
                            sbPrint.append("\n");
                            contador=0;
                        }

                        if(i==lstBancaItem.size()-1 && contador==1)
                            sbPrint.append("\n");

                        break;

                    case "PALE":
                    case "SUPERPALE":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + objFila.getString("NOMBRE_MODALIDAD"))),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "    " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "   " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "    " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,7) + "$" + Utilities.padRight(bancaActual.getValor(),7))));
                            sbTemporalModalidad = objFila.getString("NOMBRE_MODALIDAD");
                            sbTemporalLoterias = sbPrintLoterias;
                            esPrimerRegistro = false;
                        }
                        else if(sbTemporalModalidad.equals(objFila.getString("NOMBRE_MODALIDAD")) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,7) + "$" + Utilities.padRight(bancaActual.getValor(),7))));
                        }
                        else
                        {
                            sbTemporalModalidad = objFila.getString("NOMBRE_MODALIDAD");
                            sbTemporalLoterias = sbPrintLoterias;
                            if(contador==1)
                            {
                                sbPrint.append("\n");
                                contador = 0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + objFila.getString("NOMBRE_MODALIDAD"))),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "    " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "   " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "    " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,7) + "$" + Utilities.padRight(bancaActual.getValor(),7))));
                        }

                        contador++;
                        if (contador==2)
                        {
                            sbPrint.append("\n");
                            contador=0;
                        }

                        if(i==lstBancaItem.size()-1 && contador==1)
                            sbPrint.append("\n");

                        break;

                    case "TRIPLETA":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + objFila.getString("NOMBRE_MODALIDAD"))),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + " " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalModalidad = objFila.getString("NOMBRE_MODALIDAD");
                            sbTemporalLoterias = sbPrintLoterias;
                            esPrimerRegistro = false;
                        }
                        else if(sbTemporalModalidad.equals(objFila.getString("NOMBRE_MODALIDAD")) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                        }
                        else
                        {
                            sbTemporalModalidad = objFila.getString("NOMBRE_MODALIDAD");
                            sbTemporalLoterias = sbPrintLoterias;
                            if(contador==1)
                            {
                                sbPrint.append("\n");
                                contador = 0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + objFila.getString("NOMBRE_MODALIDAD"))),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + " " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                        }

                        contador++;
                        if (contador==2)
                        {
                            sbPrint.append("\n");
                            contador=0;
                        }

                        if(i==lstBancaItem.size()-1 && contador==1)
                            sbPrint.append("\n");

                        break;

                    // The 4-digit and 3-digit sections print fixed header labels and compare
                    // against those labels instead of the modality name.
                    case "4CIFRAS":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-"+sb4Cifras)),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + " " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalLoterias = sbPrintLoterias;
                            sbTemporalModalidad = sb4Cifras;
                            esPrimerRegistro = false;
                        }

                        else if(sbTemporalModalidad.equals(sb4Cifras) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                        }
                        else
                        {
                            sbTemporalLoterias = sbPrintLoterias;
                            if(contador==1)
                            {
                                sbPrint.append("\n");
                                contador = 0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-"+sb4Cifras)),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + " " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalModalidad = sb4Cifras;
                        }

                        contador++;
                        if (contador==2)
                        {
                            sbPrint.append("\n");
                            contador=0;
                        }
                        if(i==lstBancaItem.size()-1 && contador==1)
                            sbPrint.append("\n");
                        break;

                    case "4CIFRASCMB":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-"+sb4CifrasCMB)),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + " " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalLoterias = sbPrintLoterias;
                            sbTemporalModalidad = sb4CifrasCMB;
                            esPrimerRegistro = false;
                        }

                        else if(sbTemporalModalidad.equals(sb4CifrasCMB) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                        }
                        else
                        {
                            sbTemporalLoterias = sbPrintLoterias;
                            if(contador==1)
                            {
                                sbPrint.append("\n");
                                contador = 0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-"+sb4CifrasCMB)),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + " " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalModalidad = sb4CifrasCMB;
                        }

                        contador++;
                        if (contador==2)
                        {
                            sbPrint.append("\n");
                            contador=0;
                        }
                        if(i==lstBancaItem.size()-1 && contador==1)
                            sbPrint.append("\n");
                        break;

                    case "3CIFRAS":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-"+sb3Cifras)),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + " " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalLoterias = sbPrintLoterias;
                            sbTemporalModalidad = sb3Cifras;
                            esPrimerRegistro = false;
                        }

                        else if(sbTemporalModalidad.equals(sb3Cifras) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                        }
                        else
                        {
                            sbTemporalLoterias = sbPrintLoterias;
                            if(contador==1)
                            {
                                sbPrint.append("\n");
                                contador = 0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-"+sb3Cifras)),5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + " " + BluetoothUtilPrinter.left(objFragment.getString(R.string.print_titulo_num)) + "      " + BluetoothUtilPrinter.fontNormal(objFragment.getString(R.string.print_titulo_valor)) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalModalidad = sb3Cifras;
                        }

                        contador++;
                        if (contador==2)
                        {
                            sbPrint.append("\n");
                            contador=0;
                        }
                        if(i==lstBancaItem.size()-1 && contador==1)
                            sbPrint.append("\n");
                        break;

                    case "3CIFRASCMB":
                        if (esPrimerRegistro)
                        {
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + sb3CifrasCMB)), 5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + " " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero, 9) + "$" + Utilities.padRight(bancaActual.getValor(), 5))));
                            sbTemporalLoterias = sbPrintLoterias;
                            sbTemporalModalidad = sb3CifrasCMB;
                            esPrimerRegistro = false;
                        }
                        else if (sbTemporalModalidad.equals(sb3CifrasCMB) && sbTemporalLoterias.equals(sbPrintLoterias))
                        {
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                        }
                        else
                        {
                            sbTemporalLoterias = sbPrintLoterias;
                            if (contador == 1) {
                                sbPrint.append("\n");
                                contador=0;
                            }
                            sbPrint.append(BluetoothUtilPrinter.center(Utilities.padRight(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("-" + sb3CifrasCMB)), 5) + BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("(" + sbPrintLoterias + ")-\n"))));
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + " " + BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_num))) + "      " + BluetoothUtilPrinter.fontNormal(BluetoothUtilPrinter.fontNormalLarge(objFragment.getString(R.string.print_titulo_valor))) + "\n");
                            sbPrint.append(BluetoothUtilPrinter.left(BluetoothUtilPrinter.fontNormalLarge(Utilities.padRight(sbNumero,9) + "$" + Utilities.padRight(bancaActual.getValor(),5))));
                            sbTemporalModalidad = sb3CifrasCMB;
                        }

                        contador++;
                        if (contador == 2) {
                            sbPrint.append("\n");
                            contador=0;
                        }
                        if (i == lstBancaItem.size() - 1 && contador == 1)
                            sbPrint.append("\n");
                        break;

                    default:
                        break;
                }
            }

            // The total computed before printing, or for a copy the total saved at the original
            // print.
            sbPrint.append(BluetoothUtilPrinter.center(BluetoothUtilPrinter.fontNormalLarge(BluetoothUtilPrinter.bold("==============================\nMONTO TOTAL $"+sbMostrarTotal)))+ "\n");
            sbPrint.append(Utilities.impresionPiePagina(objFragment.context));

            System.out.println(sbPrint.toString());
            // Saved so the reprint key knows a ticket has been printed.
            ReImpresion = sbPrint.toString();
            new ImprimirAsyncTask().execute(sbPrint.toString(), sbBarCode);

            sbPrintLoterias = sbBarCode;
            // The rows just printed and their total are kept before refreshForm clears the form;
            // the copy path restores them from here.
            lstBancaItemReimpresion.clear();
            sbCopiaTotal = sbMostrarTotal;
            lstBancaItemReimpresion.addAll(lstBancaItem);
            refreshForm();
        } catch (Exception e)
        {
            // Print errors are passed to AppException and shown; ReImpresion and the copy snapshot
            // are not updated in that case.
            AppException.getException(e);
            Utilities.showAlertDialog(objFragment.context, e.getMessage());
        }

    }


    /**
     * Asks for a ticket verification code, typed or scanned; the scan button is hidden in monitor
     * mode. The positive button gets BUTTON_ID_LOAD after show, so the dialog stays open on errors
     * and is closed by procesarUltimaApuesta on success.
     */
    private void showPopupLoadLastBet() {

        AlertDialog.Builder builder;
        if (Constants.DISPLAY_MONITOR)
        {
            builder = new AlertDialog.Builder(objFragment.context, R.style.CustomDialogTheme);
        }
        else
        {
            builder = new AlertDialog.Builder(objFragment.context);
        }
        View alertView = objFragment.getLayoutInflater(null).inflate(R.layout.popup_load_bet, null);
        etVerificacion = (EditText) alertView.findViewById(R.id.etVerificacion);
        ivScanCode = (Button) alertView.findViewById(R.id.ivScanCode);
        ivScanCode.setOnClickListener(this);

        if (Constants.DISPLAY_MONITOR)
        {
            ivScanCode.setVisibility(View.GONE);
        }
        builder.setView(alertView)
                .setPositiveButton(objFragment.getString(R.string.btn_consultar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alert = builder.create();

        if (Constants.DISPLAY_MONITOR)
        {
            // In monitor mode the button text is enlarged once the dialog is shown, the first
            // moment getButton returns it.
            alert.setOnShowListener( new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(30);
                }
            });
        }

        alert.show();
        Button btnConsultaUltima = alert.getButton(Dialog.BUTTON_POSITIVE);
        btnConsultaUltima.setId(BUTTON_ID_LOAD);
        btnConsultaUltima.setOnClickListener(this);
    }


    /**
     * Starts the ZXing scanner for any barcode format with locked orientation and a beep, using
     * request code 3; the scan result is delivered to the activity.
     */
    private void showCamDevice(){
        try {
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
            integrator.setOrientationLocked(true);
            integrator.setBeepEnabled(true);
            integrator.setRequestCode(3);
            integrator.setPrompt("Ubique el código QR dentro del recuadro");
            integrator.initiateScan();
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    /**
     * Entry point for a code obtained elsewhere, such as a scan; unlike loadLastBet it does not
     * require a '+' in the code.
     */
    public void verrifyTicket(String code){
        try {
            System.out.println("code >>> " + code);
            new ConsultarUltimaApuestaAsyncTask().execute(code);
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_ticket_invalid));
        }
    }

    /**
     * Validates the typed code: empty shows a required-field error, a code without '+' shows an
     * invalid-ticket error, and only a code containing '+' is queried. The keyboard is hidden in
     * every case.
     */
    private void loadLastBet(){
        String sbVerification = etVerificacion.getText().toString();
        if(Utilities.isEmpty(sbVerification)){
            etVerificacion.setError(objFragment.getString(R.string.msj_campo_requerido));
        }else{

            if(sbVerification.contains("+")){

                new ConsultarUltimaApuestaAsyncTask().execute(sbVerification);
            }else{
                etVerificacion.setError(objFragment.getString(R.string.msj_ticket_invalid));
            }
        }
        Utilities.hideSoftInput(objFragment.getActivity(),etVerificacion);
    }

    /**
     * Rebuilds the list from a past ticket. Each record holds a header (number, value, product
     * code, product name) and, after the line separator, code and name pairs for its lotteries. A
     * record whose product is COD_JUEGA_MAS is skipped and prevents the follow-up dialog;
     * otherwise the lottery change dialog opens over the reloaded rows.
     */
    private void procesarUltimaApuesta(String response) throws AppException {
        MessageError objMensaje = new MessageError(response);
        if(objMensaje.esExitosa()){
            // The lookup dialog closes only on success; an error response leaves it open for
            // another code.
            if(alert!=null){
                alert.cancel();
            }
            String sbData = response.substring(2);
            Parser parseData = new Parser(sbData,Constants.SEPARADOR_REGISTRO);

            ArrayList<Loteria> lstLoterias;
            lstBancaItem.clear();
            objAdapter.notifyDataSetChanged();
            boolean isContinue = true;
            while(parseData.hasMoreTokens()){
                lstLoterias = new ArrayList<>();
                String sbRegistro = parseData.nextString();
                Parser parseRegistro = new Parser(sbRegistro,Constants.SEPARADOR_LINEA);
                String sbCabezeraApuesta = parseRegistro.nextString();
                String sbLoterias = parseRegistro.nextString();
                // Drops the last character of the lottery text before splitting it into code and
                // name pairs.
                sbLoterias = sbLoterias.trim().substring(0,sbLoterias.length()-1);

                Parser parseCabezeraApuesta = new Parser(sbCabezeraApuesta,Constants.SEPARADOR_CAMPO);
                Parser parseLoterias = new Parser(sbLoterias,Constants.SEPARADOR_CAMPO);
                String sbNumero = parseCabezeraApuesta.nextString();
                String sbvalor = parseCabezeraApuesta.nextString();
                String sbcodProducto = parseCabezeraApuesta.nextString();
                String sbNombreProducto = parseCabezeraApuesta.nextString();
                String sbloteria = "";

                if(sbcodProducto.equals(Premio.COD_JUEGA_MAS))
                {
                    isContinue = false;
                    Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_ticket_juega_mas_invalid_copy));
                    continue;
                }

                while(parseLoterias.hasMoreTokens()){
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(parseLoterias.nextString());
                    objLoteria.setNombre(parseLoterias.nextString());
                    objLoteria.setSelected(true);
                    sbloteria += objLoteria.getNombre()+Constants.SEPARADOR_LOTERIAS;
                    lstLoterias.add(objLoteria);
                }

                // The trailing lottery separator is removed from the display text.
                if((Constants.SEPARADOR_LOTERIAS).equals(sbloteria.substring(sbloteria.length()-1))){
                    sbloteria = sbloteria.substring(0,sbloteria.length()-1);
                }

                Banca objNumero = new Banca(sbNumero,sbvalor,sbloteria,sbNombreProducto,sbcodProducto,lstLoterias);
                // Single-lottery rows show the lottery name; multi-lottery rows show the lottery
                // button instead.
                if (lstLoterias.size() > 1)
                {
                    objNumero.setVerBotonLoteria(true);
                }
                else
                {
                    objNumero.setVerBotonLoteria(false);
                    objNumero.setLoteria(lstLoterias.get(0).getNombre());
                }

                lstBancaItem.add(objNumero);
            }

            if (isContinue)
            {
                objAdapter.notifyDataSetChanged();
                showPopupCambioLoterias();
            }
        }
        else
        {
            Utilities.showAlertDialog(objFragment.context,objMensaje.sbDescripcion);
        }
    }

    /**
     * Opens the lottery change dialog over the reloaded rows with the flag false. On confirm the
     * dialog's list replaces the rows, an input row is appended after the reloaded ones, and after
     * 300 ms the number cell of the last row gets focus.
     */
    private void showPopupCambioLoterias(){

        try {
            cambioLoteriasMasivo = false;
            dialogCambioLoterias = new CambioLoteriasDialogFragment(objFragment.getView(), lstBancaItem,cambioLoteriasMasivo, new DialogLoteriaButtonClickListener() {
                @Override
                public void onConfirm(Dialog dialog, List<Banca> listBancaItem) {
                    lstBancaItem = listBancaItem;
                    objAdapter.notifyDataSetChanged();
                    addNewBanca();
                    showTotal();
                    dialog.dismiss();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            chargePosition("showPopupCambioLoterias");
                            focusComponent(1, nuListPosition);


                        }
                    }, 300);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            },objFragment);
            dialogCambioLoterias.show(objFragment.getActivity().getSupportFragmentManager(), "Dialog_add_item");
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    /**
     * The same dialog with the flag true, opened from the lottery total. On confirm addApuesta is
     * used, so an input row is only added when no row with an empty number exists.
     */
    private void showPopupCambioLoteriasMasivo(){

        try {
            cambioLoteriasMasivo = true;
            dialogCambioLoterias = new CambioLoteriasDialogFragment(objFragment.getView(), lstBancaItem,cambioLoteriasMasivo, new DialogLoteriaButtonClickListener() {
                @Override
                public void onConfirm(Dialog dialog, List<Banca> listBancaItem) {
                    lstBancaItem = listBancaItem;
                    objAdapter.notifyDataSetChanged();
                    showTotal();
                    addApuesta();
                    dialog.dismiss();


                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            chargePosition("showPopupCambioLoterias");
                            focusComponent(1, nuListPosition);


                        }
                    }, 300);
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            },objFragment);
            dialogCambioLoterias.show(objFragment.getActivity().getSupportFragmentManager(), "Dialog_add_item");
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    /**
     * Clears all rows and combination pieces, puts the cursor on the number column with no tapped
     * row, shows the zero total and recreates the input row. The combination flags are cleared
     * after addApuesta.
     */
    private void refreshForm() {
        try {
            lstBancaItem.clear();
            objAdapter.notifyDataSetChanged();
            nuPosicionColumna = 1;
            nuPositionRowEditCurrent = -1;
            ((MainActivity) activity).setActionBarTitle("# (" + lstBancaItem.size() + ")");
            showTotal();
            lstNumerosPales.clear();
            lstNumerosTripleta.clear();
            addApuesta();
            blCombinacionPale = false;
            blCombinacionTripleta = false;
            isBlCombinacionSuperPale = false;

        } catch (Exception e)
        {
            Utilities.showAlertDialog(objFragment.context,objFragment.getString(R.string.msj_fail_refresh_form));
        }
    }

    /**
     * Sums value times plays per row. A lottery with code below 99 counts once unless the row is
     * super palé; a sole lottery always counts once; the other lotteries form a pool where k
     * lotteries give k(k-1)/2 pairs. Example: super palé at 10 with three lotteries gives 3 pairs,
     * 30; palé at 20 with codes 5 and 7 gives 40; value 10 with codes 5 and 105 counts 5 once and
     * leaves 105 alone in the pool, so 10.
     */
    private String getTotal() {
        int totalVenta = 0;

        for (int a = 0; a < lstBancaItem.size(); a++) {
            Banca itemData = lstBancaItem.get(a);
            ArrayList<Loteria> lstSuperPale = new ArrayList<>();
            int nuCantidadPic = 0;
            for (int b = 0; lstBancaItem.get(a).getSeletLoterias().size() > b; b++)
            {
                if(Integer.parseInt(lstBancaItem.get(a).getSeletLoterias().get(b).getCodigo()) < 99 && !lstBancaItem.get(a).getCodigo_producto().equals(Premio.COD_SUPER_PALE))
                    nuCantidadPic++;
                else if (lstBancaItem.get(a).getSeletLoterias().size() == 1)
                    nuCantidadPic++;
                else
                    lstSuperPale.add(lstBancaItem.get(a).getSeletLoterias().get(b));
            }

            int superpale = 0;
            // The outer loop runs up to the pool size, and its last passes add nothing, so the
            // count is k(k-1)/2: 2 lotteries give 1, 3 give 3, 4 give 6.
            for(int i = 0; i <= lstSuperPale.size(); i++) {
                for (int j = i+1; j < lstSuperPale.size(); j++) {
                    superpale +=1;
                }
            }

            // Rows with an empty value add nothing; any other value must parse as an integer.
            if(!itemData.getValor().isEmpty())
                totalVenta = totalVenta+(Integer.parseInt(String.valueOf(itemData.getValor())) * (nuCantidadPic+superpale));

        }
        return  Utilities.formatDoubleStringSinDecimales(totalVenta);
    }

    /**
     * Simpler total: value times the number of lotteries, with no pairing, so a row at 10 with
     * three lotteries counts 30 whatever its product.
     */
    public String getTotalFromFragmen() {
        int totalVenta = 0;

        for (int i = 0; i < lstBancaItem.size(); i++) {
            Banca itemData = lstBancaItem.get(i);
            totalVenta = totalVenta+(Integer.parseInt(String.valueOf(itemData.getValor()))* itemData.getSeletLoterias().size());
        }

        return  Utilities.formatDoubleString(totalVenta,0);
    }


    /**
     * Writes the total to the toolbar button, or to the total text view in monitor mode.
     */
    public void showTotal() {
        if (!Constants.DISPLAY_MONITOR)
        {
            objFragment.btnTotal.setTitle("Total RD$" + getTotal());
        }
        else
        {
            objFragment.tvTotalVenta.setText("Total RD$" + getTotal());
        }

    }

    /**
     * Reads the unread message count from the first field after the status prefix and toggles the
     * activity's badge: a positive count shows it with AVISO_MENSAJE, zero hides it. A response
     * holding only the status changes nothing.
     */
    private void procesarLeidos(String response) throws AppException {
        try {
            MessageError objMensaje = new MessageError(response);
            if (objMensaje.esExitosa()) {
                int nuMensajes=0;
                if (response.length() > 2){
                    String sbData = response.substring(2);
                    Parser parsearData = new Parser(sbData, Constants.SEPARADOR_REGISTRO);
                    nuMensajes = parsearData.nextInt();
                    if (nuMensajes > 0)
                    {
                        ((MainActivity) activity).badgeToggle.setBadgeEnabled(true);
                        ((MainActivity) activity).badgeToggle.setBadgeText(Constants.AVISO_MENSAJE);
                    }
                    else
                    {
                        ((MainActivity) activity).badgeToggle.setBadgeEnabled(false);
                    }
                }
            } else {
                Utilities.showAlertDialog(objFragment.context, objMensaje.sbDescripcion);
            }
        } catch (Exception e) {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
    }

    /**
     * Lists every lottery from both sections of the stored user data, cutting super palé names to
     * 14 characters. Unlike showPopupInfoLoterias it keeps going after the inactive-lotteries
     * alert and returns an empty list in that case.
     */
    private List<Loteria> consultarLoteriasActivas() {

        List<Loteria> listaLoteria = new ArrayList<Loteria>();
        try {
            //preferences donde estan guardadas las loterias validar si el usuario tiene acceso a esta loteria
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
            String sbDataUser = preferences.getString("JSON_USER", "");
            JSONObject jsonDataUser = new JSONObject(sbDataUser);

            if (!jsonDataUser.has("LOTERIAS") && !jsonDataUser.has("LOTERIAS_SUPERPALE"))
            {
                Utilities.showAlertDialog(objFragment.context,objFragment.context.getString(R.string.msj_loterias_inactivas));
            }

            if(jsonDataUser.has("LOTERIAS"))
            {
                JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS");
                Iterator<?> keys = jsLoterias.keys();

                while (keys.hasNext())
                {
                    String key = (String) keys.next();
                    JSONObject jsonObject = jsLoterias.getJSONObject(key);
                    Log.e("TAGLOTERIA",jsonObject.toString());
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(key);
                    objLoteria.setNombre(jsonObject.getString("NOMBRE_LOTERIA"));
                    objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                    listaLoteria.add(objLoteria);
                }
            }

            if(jsonDataUser.has("LOTERIAS_SUPERPALE"))
            {
                JSONObject jsLoterias = jsonDataUser.getJSONObject("LOTERIAS_SUPERPALE");
                Iterator<?> keys = jsLoterias.keys();

                while( keys.hasNext() ){
                    String key = (String) keys.next();
                    JSONObject jsonObject =jsLoterias.getJSONObject(key);
                    Log.e("TAGLOTERIA",jsonObject.toString());
                    Loteria objLoteria = new Loteria();
                    objLoteria.setCodigo(key);
                    String sbNombreLot = jsonObject.getString("NOMBRE_LOTERIA");
                    if(sbNombreLot.length() > 14)
                        sbNombreLot = jsonObject.getString("NOMBRE_LOTERIA").substring(0,14);

                    objLoteria.setNombre(sbNombreLot);
                    objLoteria.setHoraCierre(jsonObject.getString("HORA_CIERRE"));
                    listaLoteria.add(objLoteria);
                }
            }
        } catch (Exception e)
        {
            Utilities.showAlertDialog(objFragment.context,e.getMessage());
        }
        return listaLoteria;
    }

    /**
     * Appends every key of MODALIDAD_4_CIFRAS to codigoLoterias4Cifras; saveValue compares typed
     * codes with these keys as strings. init calls it once, and a missing key throws
     * JSONException, which stops init.
     */
    private void cargarLoterias4Cifras() throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        String sbDataUser = preferences.getString("JSON_USER", "");
        JSONObject jsonData = new JSONObject(sbDataUser);
        JSONObject jsLoterias = jsonData.getJSONObject("MODALIDAD_4_CIFRAS");
        Iterator<?> keys = jsLoterias.keys();
        while( keys.hasNext() )
        {
            String key = (String) keys.next();
            codigoLoterias4Cifras.add(key);
        }
    }

    /**
     * Same as the 4-digit loader, for the keys of MODALIDAD_3_CIFRAS.
     */
    private void cargarLoterias3Cifras() throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        String sbDataUser = preferences.getString("JSON_USER", "");
        JSONObject jsonData = new JSONObject(sbDataUser);
        JSONObject jsLoterias = jsonData.getJSONObject("MODALIDAD_3_CIFRAS");
        Iterator<?> keys = jsLoterias.keys();

        while( keys.hasNext() )
        {
            String key = (String) keys.next();
            codigoLoterias3Cifras.add(key);
        }
    }

    /**
     * Sorts rows in place by numeric product code, ascending, swapping only on a strict
     * greater-than so rows with equal codes keep their order. Every product code must be numeric;
     * an empty code throws.
     */
    private void bubbleSortModalidad(List<Banca> sortBancaItem) {
        int n = sortBancaItem.size();
        Banca temp;
        for(int i=0; i < n-1; i++){
            for(int j=0; j < n-i-1; j++){
                int item = Integer.parseInt(sortBancaItem.get(j).getCodigo_producto());
                int item2 = Integer.parseInt(sortBancaItem.get(j+1).getCodigo_producto());
                if(item > item2){
                    temp = sortBancaItem.get(j);
                    sortBancaItem.set(j,sortBancaItem.get(j+1));
                    sortBancaItem.set(j+1,temp);
                }
            }
        }
    }

    /**
     * Sorts rows in place by their lottery codes concatenated in list order and read as a long:
     * lotteries 12 and 5 give 125 and lottery 3 gives 3, so the latter row comes first. Every row
     * needs at least one lottery, since an empty string does not parse.
     */
    private void bubbleSortLoterias(List<Banca> sortBancaItem) {
        int n = sortBancaItem.size();
        Banca temp;
        for(int i=0; i < n-1; i++){
            for(int j=0; j < n-i-1; j++){
                int tam = sortBancaItem.get(j).getSeletLoterias().size();
                String codigoItem = "";
                String codigoItem2 = "";
                for (int z = 0; z < tam; z++)
                {
                    codigoItem = codigoItem + sortBancaItem.get(j).getSeletLoterias().get(z).getCodigo();
                }
                int tam2 = sortBancaItem.get(j+1).getSeletLoterias().size();
                for (int z = 0; z < tam2; z++)
                {
                    codigoItem2 = codigoItem2 + sortBancaItem.get(j+1).getSeletLoterias().get(z).getCodigo();
                }
                long item0, item1;
                item0 = Long.parseLong(codigoItem);
                item1 = Long.parseLong(codigoItem2);
                if(item0 > item1){
                    temp = sortBancaItem.get(j);
                    sortBancaItem.set(j,sortBancaItem.get(j+1));
                    sortBancaItem.set(j+1,temp);
                }
            }
        }
    }

    /**
     * Fetches the unread message count off the UI thread and passes the response to
     * procesarLeidos. The request carries a fixed leading code, the user code, the session id and
     * the current date.
     */
    private class GetMessagesAsyncTask extends AsyncTask<String, Void,Object> {

        public GetMessagesAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress message is shown through runOnUiThread before the background work
            // starts.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_message));
                }
            });

        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbCuentaMSJ = "109686";
                sbCuentaMSJ += Constants.SEPARADOR_REGISTRO + jsDataUser.getString("CODIGO_USUARIO");
                sbCuentaMSJ += Constants.SEPARADOR_CAMPO + jsDataUser.getString("ID_SESSION");
                sbCuentaMSJ += Constants.SEPARADOR_CAMPO + Utilities.getDate();
                // Exceptions are returned instead of thrown so onPostExecute, on the UI thread,
                // can report them through MessageError.validateTypeError.
                return objConnection.sendTransaction(sbCuentaMSJ);
            } catch (Exception e) {
                return e;
            }

        }



        @Override
        protected void onPostExecute(Object response) {
            try {
                Utilities.dismiss();
                String sbMensajeError = MessageError.validateTypeError(response);
                if (!Utilities.isEmpty(sbMensajeError)) {
                    Utilities.showAlertDialog(objFragment.context, sbMensajeError);
                } else
                {
                    System.out.println("ENTRO A PROCESAAAAAAAAAAAAAAAAAR");
                    procesarLeidos(response.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context,e.getMessage());
            }
        }

    }

    /**
     * Sends the ticket text (params[0]) and barcode (params[1]) to the printer off the UI thread,
     * then counts the print for the reprint limit.
     */
    private class ImprimirAsyncTask extends AsyncTask<String, Void, Object> {
        public ImprimirAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
                // A thrown error is logged and returned so onPostExecute can show it after
                // dismissing the progress message.
                Utilities.ImpresionGeneral(objFragment.context,params[0],params[1],true);
                return null;
            } catch (Exception e) {
                Log.e("TAGIMPRESION","PRIMERA IMPRESION "+e.getMessage());
                return e;
            }

        }



        @Override
        protected void onPostExecute(Object response) {
            try {
                Utilities.dismiss();
                if (response instanceof Exception) {
                    Utilities.showAlertDialog(objFragment.context, ((Exception) response).getMessage());
                }
                // A failed print is counted too: refreshForm has already cleared the rows, and only
                // a copy (counter at least 1) restores the saved ones for the retry.
                ContadorReImpresion++;
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context,e.getMessage());
            }
        }

    }


    /**
     * Queries a past ticket by verification code together with the user code and session, and
     * hands a response without error to procesarUltimaApuesta.
     */
    private class ConsultarUltimaApuestaAsyncTask extends AsyncTask<String, Void,Object> {

        public ConsultarUltimaApuestaAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_best_last));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                Connection objConnection = new Connection(objFragment.context);
                String sbLeidos = "109095";
                sbLeidos += Constants.SEPARADOR_REGISTRO + jsDataUser.getString("CODIGO_USUARIO");
                sbLeidos += Constants.SEPARADOR_CAMPO + jsDataUser.getString("ID_SESSION");
                // params[0] is the verification code from loadLastBet or verrifyTicket.
                sbLeidos += Constants.SEPARADOR_CAMPO + params[0];
                return objConnection.sendTransaction(sbLeidos);
            } catch (Exception e) {
                return e;
            }

        }

        @Override
        protected void onPostExecute(Object response) {
            try {
                Utilities.dismiss();
                String sbMensajeError = MessageError.validateTypeError(response);
                if (!Utilities.isEmpty(sbMensajeError)) {
                    Utilities.showAlertDialog(objFragment.context, sbMensajeError);
                } else {
                    procesarUltimaApuesta(response.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context,e.getMessage());
            }
        }

    }


    /**
     * Sends the sale: params[0] is the comma-free total and params[1] the serialized rows from
     * sendBet. The header carries user, session, a fixed 0, series, current consecutive, an empty
     * field and the total, followed by the rows after a record separator.
     */
    private class RealizarApuestaAsyncTask extends AsyncTask<String, Void, Object> {

        public RealizarApuestaAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utilities.showMessageProgress(activity, activity.getString(R.string.load_sale));
                }
            });
        }

        @Override
        protected Object doInBackground(String... params) {
            try {
                // Reloads the user data so the series and consecutive saved by the previous
                // procesarVenta are the ones sent.
                loadPreferences();
                Connection objConnection = new Connection(objFragment.context);
                String sbDataVenta = "23";
                sbDataVenta += Constants.SEPARADOR_REGISTRO+jsDataUser.getString("CODIGO_USUARIO");
                sbDataVenta += Constants.SEPARADOR_CAMPO +jsDataUser.getString("ID_SESSION");
                sbDataVenta += Constants.SEPARADOR_CAMPO +"0";
                sbDataVenta += Constants.SEPARADOR_CAMPO+ jsDataUser.getString("SERIE");
                sbDataVenta += Constants.SEPARADOR_CAMPO+ jsDataUser.getString("CONSECUTIVO_ACTUAL");
                sbDataVenta += Constants.SEPARADOR_CAMPO+"";
                sbDataVenta += Constants.SEPARADOR_CAMPO+params[0];
                sbDataVenta += Constants.SEPARADOR_REGISTRO+params[1];

                // The consecutive sent here is the one printSale prints, so it is captured
                // together with the request.
                sbPrintConsecutivo = jsDataUser.getString("CONSECUTIVO_ACTUAL");
                return objConnection.sendTransaction(sbDataVenta);
            } catch (Exception e) {
                return e;
            }

        }

        @Override
        protected void onPostExecute(Object response) {
            try {
                Utilities.dismiss();
                String sbMensajeError = MessageError.validateTypeError(response);
                if (!Utilities.isEmpty(sbMensajeError)) {
                    Utilities.showAlertDialog(objFragment.context, sbMensajeError);
                } else {
                    // Only when validateTypeError reports no error is the response processed as a
                    // sale.
                    procesarVenta(response.toString());
                }
            } catch (Exception e) {
                Utilities.showAlertDialog(objFragment.context,e.getMessage());
            }
        }

    }
}
