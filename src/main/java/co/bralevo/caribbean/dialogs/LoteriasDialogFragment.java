/*
 * Shows a dialog where the user picks lotteries for one bet in a list, then checks the picks
 * against the bet's number and updates the bet's product. onStart takes the bet at nuPosition from
 * lstBancaItem and reads the four-digit lottery codes from the stored JSON_USER preference. It
 * then fills the RecyclerView from the same JSON, pre-marking lotteries the bet already holds.
 * Pressing the positive button runs EditarLoteriasSeleccionadas, which writes the picks into the
 * bet and validates them. On success the listener's onConfirm gets the updated list; otherwise two
 * flags choose which Snackbar message is shown.
 */
package co.bralevo.caribbean.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.adapters.LoteriaAdapter;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Banca;
import co.bralevo.caribbean.objects.Loteria;
import co.bralevo.caribbean.objects.Premio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoteriasDialogFragment extends DialogFragment {


    private View view;

    private Button btnAdicionar;
    private BancaFragment objFragment;
    private RecyclerView rvLoteriasCargadas;
    private List<Loteria>    lstLoterias;
    private List<Banca> lstBancaItem;
    private Banca objApuesta;
    private DialogLoteriaButtonClickListener objListener;
    private LoteriaAdapter objAdapterLoterias;
    private String TAG = "TAG.LoteriasDialogFrament";
    /**
     * Keys of MODALIDAD_4_CIFRAS, filled in onStart. Entries are only appended, never cleared, so
     * a second onStart adds repeats, which does not change the contains() check that reads this
     * list.
     */
    private ArrayList<String> codigoLoterias4Cifras = new ArrayList<String>();
    /**
     * Both are reset at the start of each validation and read by the click handler only after a
     * false result, to pick the error message.
     */
    private boolean loteriasSelectInvalid=false,numLoteriasInvalid=false;
    /**
     * Index in lstBancaItem of the bet being edited; onStart and cargaLoterias read the bet at
     * this index, and a successful edit is stored back there.
     */
    private int nuPosition;

    /**
     * Used by the framework alone, to restore the dialog after its screen was recreated (for
     * example by a rotation). That copy has no bets to edit, and onStart closes it.
     */
    public LoteriasDialogFragment() {
    }

    /**
     * The view passed here is replaced in onCreate by the inflated popup layout, so what matters
     * are the position, the bet list, the listener and the fragment whose context and resources
     * are used later.
     */
    public LoteriasDialogFragment(View view, int nuPosition, List<Banca> lstBancaItem,DialogLoteriaButtonClickListener objListener,  BancaFragment objFragment) {
        this.view      = view;
        this.nuPosition = nuPosition;
        this.lstBancaItem = lstBancaItem;
        this.objListener = objListener;
        this.objFragment = objFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent because the AlertDialog becomes its container through setView;
        // it must exist before onCreateDialog runs.
        view = LayoutInflater.from(getContext()).inflate(R.layout.popup_loterias, null);
        rvLoteriasCargadas = (RecyclerView) view.findViewById(R.id.rvLoterias);
        // The adapter built in onStart wraps this same instance, so cargaLoterias clears and
        // refills it in place instead of assigning a new list.
        lstLoterias = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button gets a null listener here and its real one in onShow. A button wired
        // through the builder closes the dialog on every click, which would also close it when
        // validation fails.
        final AlertDialog dialog = new  AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(getActivity().getString(R.string.btn_adicionar), null)
                .create();

        // Override the default onShow dialog behavior.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton only returns the button once the dialog is shown, which is why this
                // runs inside the show listener.
                btnAdicionar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                btnAdicionar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // objApuesta is set in onStart, before the dialog is shown, so it is the
                        // bet at nuPosition.
                        if (EditarLoteriasSeleccionadas(objApuesta, nuPosition)) {
                            // This handler does not close the dialog; the listener receives it
                            // together with the edited list.
                            objListener.onConfirm(dialog, lstBancaItem);
                        }else{
                            // A false result with neither flag set only comes from an empty
                            // selection, which gets the third message.
                            if(loteriasSelectInvalid){
                                System.out.println("ENTRE A 2");
                                Snackbar.make(view, getContext().getString(R.string.msj_loteria_no_validas), Snackbar.LENGTH_LONG).show();
                            } else {
                                if (numLoteriasInvalid) {
                                    System.out.println("ENTRE AL FRAGMENT");
                                    Snackbar.make(view, getContext().getString(R.string.msj_loteria_no_valida), Snackbar.LENGTH_LONG).show();
                                } else {
                                    Snackbar.make(view, getContext().getString(R.string.msj_loteria_no_hay), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
                // Back presses and taps outside no longer close the dialog, so it only leaves
                // through the listener.
                dialog.setCancelable(false);
            }
        });
        return dialog;
    }

    @Override
    public void onStart(){
        // A null list means the instance came from the no-argument constructor. super.onStart is
        // still called first because a Fragment must always pass through it.
        if (lstBancaItem == null) {
            super.onStart();
            dismiss();
            return;
        }
        objApuesta   = lstBancaItem.get(nuPosition);
        // The adapter wraps lstLoterias, so changes made later by cargaLoterias show after
        // notifyDataSetChanged.
        objAdapterLoterias=new LoteriaAdapter(getContext(), lstLoterias);
        rvLoteriasCargadas.setAdapter(objAdapterLoterias);
        rvLoteriasCargadas.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item clicks do nothing here; validation reads each Loteria's isSelected flag instead.
        objAdapterLoterias.setOnItemClickListener(new LoteriaAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(LoteriaAdapter.ViewHolder obj, int position) {
                }
        });
        // Runs before cargaLoterias. If the JSON cannot be read, the code list stays as it is, and
        // every picked lottery missing from it counts as non-four-digit.
        try {
            cargarLoterias4Cifras();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cargaLoterias();
        super.onStart();
    }

    /**
     * Only takes effect after onCreate, which assigns a fresh list; the adapter created in onStart
     * keeps whatever instance is set at that moment.
     */
    public void setData(ArrayList lstLoterias){
        this.lstLoterias = lstLoterias;
    }

    public void cargaLoterias(){
        try {
            lstLoterias.clear();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // With no stored value the empty string makes the JSONObject constructor throw, which
            // the catch at the end turns into an alert.
            String json_user = prefs.getString("JSON_USER", "");
            JSONObject jsonAccess = new JSONObject(json_user);
            JSONObject jsonLotteries = jsonAccess.getJSONObject("LOTERIAS");
            Iterator<String> keys = jsonLotteries.keys();
            objApuesta   = lstBancaItem.get(nuPosition);
            while (keys.hasNext()) {
                String key = keys.next();
                // Each key under LOTERIAS is a lottery code mapping to an object that holds
                // NOMBRE_LOTERIA and HORA_CIERRE.
                JSONObject obj = jsonLotteries.getJSONObject(key);
                Loteria objLoteria = new Loteria();
                objLoteria.setCodigo(key);
                objLoteria.setNombre(obj.getString("NOMBRE_LOTERIA"));
                objLoteria.setHoraCierre(obj.getString("HORA_CIERRE"));
                // If the bet already holds a lottery with this code, that object is marked
                // selected and replaces the new one. The dialog list and the bet then share it,
                // and its name and closing time are not refreshed from the JSON.
                for(Loteria objLot:objApuesta.getSeletLoterias()){
                    if (objLot.getCodigo().equals(objLoteria.getCodigo())){
                        objLot.setSelected(true);
                        objLoteria=objLot;
                    }
                }
                lstLoterias.add(objLoteria);
            }
            Log.e(TAG, "Loteras a mostrar " + lstLoterias.size());
            objAdapterLoterias.notifyDataSetChanged();
        } catch (Exception e) {
            Utilities.showAlertDialog(getContext(), e.getMessage());
        }
    }

    private void cargarLoterias4Cifras() throws JSONException {
        // Reads through the parent fragment's context field rather than getContext(); only the
        // keys of MODALIDAD_4_CIFRAS are kept, and their values are ignored.
        SharedPreferences prefs     = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        String            json_user = prefs.getString("JSON_USER", "");
        JSONObject jsonUser= new JSONObject(json_user);
        JSONObject jsonAccess = jsonUser.getJSONObject("MODALIDAD_4_CIFRAS");
        Iterator<String> keys = jsonAccess.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            codigoLoterias4Cifras.add(key);
        }
    }

    /**
     * Works on btemp, the object held at nuPoisicion in lstBancaItem. Its edits therefore show in
     * that list even where no set call is made.
     */
    private boolean EditarLoteriasSeleccionadas(Banca btemp,int nuPoisicion) {
        try {
            loteriasSelectInvalid=false;
            numLoteriasInvalid=false;
            ArrayList<Loteria> ListarLoterias = new ArrayList<Loteria>();
            // Product names are picked from this array by index: 2 for pale, 4 as a product that
            // blocks the switch to pale, 5 for four digits.
            String []nombreProductos=objFragment.getResources().getStringArray(R.array.array_productos);
            for (Loteria objLot : lstLoterias) {
                if (objLot.isSelected()) {
                    ListarLoterias.add(objLot);
                }
            }
            // The picks are stored on the bet before any check, so a rejected selection still
            // stays on it.
            btemp.setSeletLoterias(ListarLoterias);
            /* Aqui se debe validar si es vacia la lista*/
            boolean MismaLoteria   = true;
            boolean Existe4cifras  = false;
            boolean ExisteOtros    = false;

            if(!ListarLoterias.isEmpty()) {
                /* Si existe loterias seleccionadas entonces empezaremos aqui;*/
                /* Validamos si las loterias seleccionadas son validas */
                for (int i = 0; i < ListarLoterias.size(); i++) {
                    // The outcome depends on pick order. Take number "12" with one other lottery
                    // then one four-digit lottery: the second pick sees both kinds and sets
                    // loteriasSelectInvalid. With the four-digit lottery first, the mixed check
                    // does not fire, and the next check breaks out with MismaLoteria false.
                    Loteria objLot = ListarLoterias.get(i);
                    boolean esLoteria4Cifras = codigoLoterias4Cifras.contains(objLot.getCodigo());
                    if (esLoteria4Cifras) {
                        Existe4cifras = true;
                    } else {
                        ExisteOtros = true;
                    }
                    // A three-digit number is the one length allowed to mix four-digit and other
                    // lotteries.
                    if(Existe4cifras&&ExisteOtros&&!(btemp.getNumero().length()==3)){
                        loteriasSelectInvalid=true;
                        return false;
                    }else {
                        // A four-digit lottery with a two- or six-digit number stops the scan, and
                        // the else branch below then sets numLoteriasInvalid.
                        if (esLoteria4Cifras&&(btemp.getNumero().length()==2||(btemp.getNumero().length()==6))){
                            MismaLoteria = false;
                            break;
                        }
                    }
                }
                /* Si existen loterias para selecciones validads y es valido la tupla se continua aqui */
                if (MismaLoteria) {
                    /* Si existen apuestas validas entonces se procede a setear el producto */
                    if (Existe4cifras) {
                        // The four-digit product is set only for a four-digit number. A
                        // three-digit number with mixed picks keeps its current product and only
                        // gets the lottery-button update below.
                        if (btemp.getNumero().length()==4) {
                            btemp.setCodigo_producto(Premio.COD_4CIFRAS);
                            btemp.setProducto(nombreProductos[5]);
                            /*Si existe mas de una loteria seleccionada mostrar el boton loteria*/
                            if(ListarLoterias.size()>1){
                                /*Vamos a poner el boton loteria*/
                                btemp.setVerBotonLoteria(true);
                            }else{
                                btemp.setVerBotonLoteria(false);
                                btemp.setLoteria(ListarLoterias.get(0).getNombre());
                            }
                            // btemp is already the object at this index, so this stores the same
                            // reference again.
                            lstBancaItem.set(nuPoisicion,btemp);
                        }
                    } else {
                        // A four-digit number on non-four-digit lotteries becomes pale unless its
                        // product already equals nombreProductos[4].
                        if (btemp.getNumero().length()==4&&(!btemp.getProducto().equals(nombreProductos[4]))){
                            btemp.setCodigo_producto(Premio.COD_PALE);
                            btemp.setProducto(nombreProductos[2]);
                        }
                        /*Si existe mas de una loteria seleccionada mostrar el boton loteria*/
                        if(ListarLoterias.size()>1){
                            /*Vamos a poner el boton loteria*/
                            btemp.setVerBotonLoteria(true);
                        }else{
                            btemp.setVerBotonLoteria(false);
                            btemp.setLoteria(ListarLoterias.get(0).getNombre());
                        }
                        lstBancaItem.set(nuPoisicion,btemp);
                    }
                    // Runs after either branch. With more than one pick the lottery button is
                    // shown; with exactly one, that lottery's name becomes the bet's lottery.
                    if(ListarLoterias.size()>1){
                        /*Vamos a poner el boton loteria*/
                        btemp.setVerBotonLoteria(true);
                    }else{
                        btemp.setVerBotonLoteria(false);
                        btemp.setLoteria(ListarLoterias.get(0).getNombre());
                    }
                } else {
                    numLoteriasInvalid = true;
                    return false;
                }
            }else {
                // An empty selection returns false with both flags still false.
                return false;
            }
        }catch (Exception ex){
            // After an exception the method logs it, shows its message and still reaches the final
            // return true.
            Log.e("TAGDIALOG", ex.getMessage());
            Snackbar.make(view,ex.getMessage(),Snackbar.LENGTH_LONG).show();
        }
        return true;
    }
}
