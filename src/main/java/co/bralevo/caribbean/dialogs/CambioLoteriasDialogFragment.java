/*
 * Lets the user pick lotteries for a list of bets (Banca items) and writes the choice back onto
 * those bets. In onStart the lotteries are read from the "LOTERIAS" object of the user JSON kept
 * in the default SharedPreferences, pre-marked from the lotteries the bets already carry, and the
 * lottery codes that accept 4 digits are collected. The Add button runs one of two update
 * routines, chosen by cambioLoteriasMasivo. On success it hands the changed bet list to the
 * listener; otherwise it shows a snackbar. The bets, listener and fragment arrive only through the
 * five-argument constructor.
 */
package co.bralevo.caribbean.dialogs;

import android.app.Dialog;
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
import android.widget.TextView;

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

public class CambioLoteriasDialogFragment extends DialogFragment {
    /**
     * Dialog content. onCreate replaces whatever the constructor stored with a freshly inflated
     * layout, and the update routines anchor their error snackbars to it.
     */
    private View view;
    /**
     * Lotteries shown in the list. The adapter holds this same list, so its entries' selected
     * flags are the user's choice that the update routines read.
     */
    private List<Loteria> lstLoterias;
    private Button btnAdicionar, btnCancelar;
    private DialogLoteriaButtonClickListener objListener;
    private RecyclerView rvLoteriasCargadas = null;
    private LoteriaAdapter objAdapterLoterias;
    private TextView tvTitle;
    /**
     * Bets edited in place and returned through onConfirm. A null value marks an instance restored
     * by the framework.
     */
    private List<Banca> lstBancaItem;
    private BancaFragment objFragment;
    /**
     * Set only by CambiarLoteriasApuestasMasivo. It tells a mixed 3/4-digit selection apart from
     * an empty one, so the Add handler can pick the right message.
     */
    private boolean loteriasSelectInvalid = false;
    private String TAG = "TAG.CambioLoteriasDialogFragment";
    /**
     * Lottery codes taken from the keys of the MODALIDAD_4_CIFRAS object. A selected code found
     * here counts as a 4-digit lottery in mass mode.
     */
    private ArrayList<String> codigoLoterias4Cifras = new ArrayList<>();
    private ArrayList<String> codigoLoterias3Cifras = new ArrayList<>();
    /**
     * Chooses the update routine and whether the Cancel button is shown. It also decides whether
     * the pre-marked lotteries appear selected.
     */
    private boolean cambioLoteriasMasivo = false;

    /**
     * Used by the framework alone, to restore the dialog after its screen was recreated (for
     * example by a rotation). That copy has no bets to edit, and onStart closes it.
     */
    public CambioLoteriasDialogFragment() {
    }

    /**
     * Stores the references as given, without copying. The bets list is later mutated directly.
     */
    public CambioLoteriasDialogFragment(View view, List<Banca> lstBancaItem, boolean cambioLoteriasMasivo, DialogLoteriaButtonClickListener objListener, BancaFragment objFragment) {
        super();
        this.view = view;
        this.cambioLoteriasMasivo = cambioLoteriasMasivo;
        this.lstBancaItem = lstBancaItem;
        this.objListener = objListener;
        this.objFragment = objFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Done in onCreate because onCreateDialog runs afterwards and needs the view for setView.
        // The null parent is used because the AlertDialog supplies the container.
        view = inflater.inflate(R.layout.popup_loterias, null);

        rvLoteriasCargadas = (RecyclerView) view.findViewById(R.id.rvLoterias);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        this.lstLoterias = new ArrayList<>();
        String sbMensaje = getContext().getString(R.string.lblTitleSeleccioneLoterias);
        tvTitle.setText(sbMensaje);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(getActivity().getString(R.string.btn_adicionar), null)
                .setNegativeButton(getActivity().getString(R.string.btn_cancelar), null)
                .create();

        dialog.setOnShowListener(di -> {
            btnAdicionar = dialog.getButton(AlertDialog.BUTTON_POSITIVE);


            Button buttonCancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // In single mode only Add is visible. Together with setCancelable(false) below, the
            // user cannot leave without a valid choice. In mass mode Cancel closes the dialog
            // through its null listener, and objListener.onCancel is not called.
            if (!cambioLoteriasMasivo)
                buttonCancel.setVisibility(View.GONE);

            // Setting the button's own listener after the dialog is shown stops AlertDialog from
            // closing itself on the click. The dialog therefore stays open while a choice is
            // rejected. On success it also stays open, so closing it is left to onConfirm.
            btnAdicionar.setOnClickListener(view -> {

                if (cambioLoteriasMasivo) {
                    if (CambiarLoteriasApuestasMasivo())
                        objListener.onConfirm(dialog, lstBancaItem);
                    else {
                        if (loteriasSelectInvalid) {
                            System.out.println("ENTRE A LOTERIASSELCTVALID");
                            String sbMensaje = getContext().getString(R.string.msj_loteria_no_validas);
                            // Inside this lambda, view is the clicked button, not the field.
                            Snackbar.make(view, sbMensaje, Snackbar.LENGTH_LONG).show();
                        } else {
                            String sbMensaje = getContext().getString(R.string.msj_loteria_no_hay);
                            Snackbar.make(view, sbMensaje, Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else {
                    if (CambiarLoteriasApuestas())
                        objListener.onConfirm(dialog, lstBancaItem);
                    else {
                        // CambiarLoteriasApuestas never sets loteriasSelectInvalid, so in this
                        // branch the flag stays false and a rejected choice always shows the "no
                        // hay" message.
                        if (loteriasSelectInvalid) {
                            System.out.println("ENTRE A LOTERIASSELCTVALID");
                            String sbMensaje = getContext().getString(R.string.msj_loteria_no_validas);
                            Snackbar.make(view, sbMensaje, Snackbar.LENGTH_LONG).show();
                        } else {
                            String sbMensaje = getContext().getString(R.string.msj_loteria_no_hay);
                            Snackbar.make(view, sbMensaje, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

            });

            dialog.setCancelable(false);

        });
        return dialog;
    }

    @Override
    public void onStart() {
        // A restored instance has no bets to edit. It is closed at once, still calling
        // super.onStart first as the lifecycle requires.
        if (lstBancaItem == null) {
            super.onStart();
            dismiss();
            return;
        }
        // The adapter must exist before cargaLoterias runs, because that method ends by calling
        // notifyDataSetChanged on it.
        objAdapterLoterias = new LoteriaAdapter(getContext(), lstLoterias);
        rvLoteriasCargadas.setAdapter(objAdapterLoterias);
        rvLoteriasCargadas.setLayoutManager(new LinearLayoutManager(getContext()));
        objAdapterLoterias.setOnItemClickListener(new LoteriaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LoteriaAdapter.ViewHolder viewHolder, int position) {

            }
        });

        cargaLoterias();
        // If either loader throws, the error is only printed. The code lists then stay partly or
        // wholly empty, and in mass mode every selected lottery counts as 3-digit.
        try {
            cargarLoterias4Cifras();
            cargarLoterias3Cifras();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Called last, because DialogFragment shows its dialog here, so the lists are already
        // filled when it appears.
        super.onStart();
    }


    /**
     * Replaces the list that onStart hands to the adapter and that cargaLoterias clears and
     * refills. onCreate assigns a new empty list, so a call made before onCreate has no lasting
     * effect.
     */
    public void setData(ArrayList lstLoterias) {

        this.lstLoterias = lstLoterias;

    }

    /**
     * Rebuilds lstLoterias in place from the stored JSON, one Loteria per key of "LOTERIAS",
     * taking its name and closing time. It then swaps in the bets' own Loteria objects wherever a
     * code matches. Any failure, such as malformed JSON or a missing field, is shown in an alert
     * dialog.
     */
    public void cargaLoterias() {
        try {
            //Inicia limpiando la lista de loterias
            lstLoterias.clear();

            //Obtenemos las preferencias guardadas
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // With no stored value, the empty default makes the JSONObject constructor throw. That
            // surfaces as the alert in the catch block.
            String sbJsonUser = prefs.getString("JSON_USER", "");
            //Creamos objeto json
            JSONObject objRespuesta = new JSONObject(sbJsonUser);
            //Buscamos objeto loterias
            if (objRespuesta.has("LOTERIAS")) {
                JSONObject objLoterias = objRespuesta.getJSONObject("LOTERIAS");
                Iterator<String> arrKeysLoterias = objLoterias.keys();
                while (arrKeysLoterias.hasNext()) {
                    String sbCodigoLoteria = arrKeysLoterias.next();
                    JSONObject objLoteria = objLoterias.getJSONObject(sbCodigoLoteria);
                    Loteria objLoteria2 = new Loteria();
                    objLoteria2.setCodigo(sbCodigoLoteria);
                    objLoteria2.setNombre(objLoteria.getString("NOMBRE_LOTERIA"));
                    objLoteria2.setHoraCierre(objLoteria.getString("HORA_CIERRE"));
                    lstLoterias.add(objLoteria2);
                }

                Log.e(TAG, "Loterias guardadas inicial " + lstLoterias.size());

                // For each lottery a bet already carries, the entry with the same code is replaced
                // by the bet's object. In single mode that object is marked selected, so later
                // bets with the same code leave it alone, because the entry is now selected. In
                // mass mode it is marked unselected, so a later bet's object can replace it again.
                // Either way the bet's own Loteria object is the one mutated.
                for (Banca objBancaItem : lstBancaItem) {
                    List<Loteria> objLoteriasApostadas = objBancaItem.getSeletLoterias();
                    for (Loteria objLoteriaApostada : objLoteriasApostadas) {
                        for (Loteria objLoteria : lstLoterias) {
                            if (objLoteriaApostada.getCodigo().equals(objLoteria.getCodigo())) {
                                if (!objLoteria.isSelected()) {
                                    objLoteriaApostada.setSelected(!cambioLoteriasMasivo);
                                    // List.set leaves the size unchanged, so the enclosing
                                    // for-each over lstLoterias continues without a
                                    // ConcurrentModificationException. indexOf finds the first
                                    // entry equal to objLoteria.
                                    lstLoterias.set(lstLoterias.indexOf(objLoteria), objLoteriaApostada);
                                    Log.e(TAG, "Loteriaapostada " + objLoteriaApostada.getNombre());
                                }
                            }
                        }
                    }
                }


                Log.e(TAG, "Loterias guardadas -> " + lstLoterias.size());
                // Only reached when "LOTERIAS" exists. Otherwise the list stays empty and the
                // adapter is not told.
                objAdapterLoterias.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Utilities.showAlertDialog(getContext(), ex.getMessage());
        }

    }


    /**
     * Appends every key of the MODALIDAD_4_CIFRAS object to codigoLoterias4Cifras. The list is
     * never cleared, so each further onStart adds the same codes again, which contains()
     * tolerates. The context comes from the owning fragment, not from this dialog.
     */
    private void cargarLoterias4Cifras() throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        String sbJsonUser = prefs.getString("JSON_USER", "");
        JSONObject objRespuesta = new JSONObject(sbJsonUser);
        if (objRespuesta.has("MODALIDAD_4_CIFRAS")) {
            JSONObject objModalidadesCuatroCifras = objRespuesta.getJSONObject("MODALIDAD_4_CIFRAS");
            Iterator<String> arrKeysLoterias = objModalidadesCuatroCifras.keys();
            while (arrKeysLoterias.hasNext()) {
                String key = arrKeysLoterias.next();
                codigoLoterias4Cifras.add(key);
            }
        }
    }

    /**
     * Same steps as cargarLoterias4Cifras, with the keys appended to codigoLoterias3Cifras.
     */
    private void cargarLoterias3Cifras() throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(objFragment.context);
        String sbJsonUser = prefs.getString("JSON_USER", "");
        JSONObject objRespuesta = new JSONObject(sbJsonUser);
        if (objRespuesta.has("MODALIDAD_4_CIFRAS")) {
            JSONObject objModalidadesCuatroCifras = objRespuesta.getJSONObject("MODALIDAD_4_CIFRAS");
            Iterator<String> arrKeysLoterias = objModalidadesCuatroCifras.keys();
            while (arrKeysLoterias.hasNext()) {
                String key = arrKeysLoterias.next();
                codigoLoterias3Cifras.add(key);
            }
        }
    }

    /**
     * Single mode. Gathers the selected lotteries and assigns them to every bet. It returns false
     * only when nothing is selected.
     */
    private boolean CambiarLoteriasApuestas() {
        try {
            ArrayList<Loteria> alLoterias = new ArrayList<>();
            //Recorremos todas las loterias y verificamos cual fueron las apostadas
            for (Loteria objLoteria : lstLoterias) {
                if (objLoteria.isSelected()) {
                    alLoterias.add(objLoteria);
                }
            }
            Log.e("TAGDIALOG", "alLoterias aposto " + alLoterias.size());
            if (alLoterias.isEmpty()) {
                return false;
            } else {
                for (int i = 0; i < lstBancaItem.size(); i++) {
                    Banca objBanca = lstBancaItem.get(i);
                    // Every bet receives the same list instance, so a later change to one bet's
                    // list is seen by all of them.
                    objBanca.setSeletLoterias(alLoterias);
                    // With two or more lotteries, the bet shows a lottery button. With exactly
                    // one, the button is hidden and the bet's lottery name is set directly; for
                    // example, selecting only one lottery writes that lottery's name onto every
                    // bet.
                    if (alLoterias.size() > 1) {
                        objBanca.setVerBotonLoteria(true);
                    } else {
                        objBanca.setVerBotonLoteria(false);
                        objBanca.setLoteria(alLoterias.get(0).getNombre());
                    }
                    lstBancaItem.set(i, objBanca);
                }
            }
        } catch (Exception ex) {
            Log.e("TAGDIALOG", ex.getMessage());
            Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Mass mode. It requires at least one selected lottery, and all of them must be 4-digit or all
     * 3-digit. It then re-types and re-assigns the bets to match.
     */
    private boolean CambiarLoteriasApuestasMasivo() {
        try {
            // Reset on each click, so a message left over from an earlier mixed choice does not
            // carry over.
            loteriasSelectInvalid = false;
            ArrayList<Loteria> alLoterias = new ArrayList<>();
            //Recorremos todas las loterias y verificamos cual fueron las apostadas

            for (Loteria objLoteria : lstLoterias) {
                if (objLoteria.isSelected()) {
                    alLoterias.add(objLoteria);
                }
            }
            Log.e("TAGDIALOG", "alLoterias aposto " + alLoterias.size());
            if (alLoterias.isEmpty()) {
                return false; //Aqui se valida que se haya selecciondo minimo una loteria
            } else {

                boolean bloteriasConCuatroCifras = false;
                boolean bloteriasConTresCifras = false;
                // A code found in codigoLoterias4Cifras marks the choice as 4-digit; any other
                // code marks it 3-digit. For example, with A in the list and B not, selecting A
                // then B sets both flags at B, and the method returns false with
                // loteriasSelectInvalid true.
                for (int i = 0; i < alLoterias.size(); i++) {
                    boolean contains4 = codigoLoterias4Cifras.contains(alLoterias.get(i).getCodigo());
                    boolean contains3 = codigoLoterias3Cifras.contains(alLoterias.get(i).getCodigo());
                    if (!contains4)
                        bloteriasConTresCifras = true;
                    else
                        bloteriasConCuatroCifras = true;

                    // No se permite mezclar loterias de 3 y 4 cifras
                    if (bloteriasConCuatroCifras && bloteriasConTresCifras) {
                        loteriasSelectInvalid = true;
                        return false;
                    }
                }


                for (int i = 0; i < lstBancaItem.size(); i++) {
                    Banca objBanca = lstBancaItem.get(i);
                    String[] lstListaProductos = objFragment.getResources().getStringArray(R.array.array_productos);
                    // A bet with an empty number ends the loop and returns true. The bets after it
                    // keep their previous lotteries and product.
                    if (objBanca.getNumero().isEmpty())
                        return true;


                    // In 4-digit mode only bets whose number has four characters are changed. They
                    // become COD_4CIFRAS, with the name at index 5 of array_productos, unless they
                    // are already COD_4CIFRAS_COMBINADO. Bets with shorter numbers keep their
                    // lotteries.
                    if (bloteriasConCuatroCifras) {
                        if (objBanca.getNumero().length() == 4) {
                            if (!objBanca.getCodigo_producto().equals(Premio.COD_4CIFRAS_COMBINADO)) {
                                objBanca.setCodigo_producto(Premio.COD_4CIFRAS);
                                objBanca.setProducto(lstListaProductos[5]);
                            }
                            if (alLoterias.size() > 1) {
                                objBanca.setVerBotonLoteria(true);
                            } else {
                                objBanca.setVerBotonLoteria(false);
                                objBanca.setLoteria(alLoterias.get(0).getNombre());
                            }

                            objBanca.setSeletLoterias(alLoterias);
                            lstBancaItem.set(i, objBanca);
                        }
                    } else {
                        // In 3-digit mode a four-character number becomes COD_PALE, with the name
                        // at index 2 of array_productos, unless it is already COD_SUPER_PALE.
                        // Every bet, whatever its length, gets the selected lotteries.
                        if (objBanca.getNumero().length() == 4) {
                            if (!objBanca.getCodigo_producto().equals(Premio.COD_SUPER_PALE)) {
                                objBanca.setCodigo_producto(Premio.COD_PALE);
                                objBanca.setProducto(lstListaProductos[2]);
                            }
                        }
                        if (alLoterias.size() > 1) {
                            objBanca.setVerBotonLoteria(true);
                        } else {
                            objBanca.setVerBotonLoteria(false);
                            objBanca.setLoteria(alLoterias.get(0).getNombre());
                        }
                        objBanca.setSeletLoterias(alLoterias);
                        lstBancaItem.set(i, objBanca);
                    }

                }
            }
        } catch (
                Exception ex) {
            Log.e("TAGDIALOG", ex.getMessage());
            Snackbar.make(view, ex.getMessage(), Snackbar.LENGTH_LONG).show();
        }
        return true;
    }

}
