/*
 * Backs the bet list of the banca screen: each Banca item shows its number, amount, product, and
 * either its lottery names or a button to pick lotteries. Row fields are read-only EditTexts whose
 * clicks and touches are forwarded to the adapter's listener with the view id, and whose focus
 * changes swap their colors. The adapter also owns the shared list of bets. Its removal methods
 * update the action bar title through MainActivity, and showTotal recomputes the sale total from
 * every bet, writing it to the menu item or, on the monitor build, to a TextView.
 */
package co.bralevo.caribbean.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.fragments.BancaFragment;
import co.bralevo.caribbean.handlers.BancaHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.Banca;
import co.bralevo.caribbean.objects.Loteria;
import co.bralevo.caribbean.objects.Premio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BancaAdapter extends RecyclerView.Adapter<BancaAdapter.ViewHolder> {

    /**
     * Each instance of this adapter keeps its own listener.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    private List<Banca> mBanca;
    private Activity mActivity;
    private BancaFragment mFragment;
    private int nuUltimo = 1;

    private BancaHandler mbHandler;


    /**
     * Constructor con parametros
     *
     * @param context  Contexto
     * @param banca    Lista de datos de las apuestas
     * @param activity Actinidad que usa el adapter
     * @param fragment Fragmento que usa el adapter
     */
    public BancaAdapter(Context context, List<Banca> banca, Activity activity, BancaFragment fragment) {
        mContext = context;
        mBanca = banca;
        mActivity = activity;
        mFragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener argOnItemClickListener) {
        onItemClickListener = argOnItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Construye la vista
     *
     * @param parent Vista madre
     */
    @Override
    public BancaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        return new BancaAdapter.ViewHolder(mInflater.inflate(R.layout.item_banca, parent, false), this);
    }

    /**
     * Pone la informacion en las vistas
     * holder   Instancia de la vista
     * position Posicion de los datos en el arreglo
     */
    @Override
    public void onBindViewHolder(BancaAdapter.ViewHolder holder, int position) {
        holder.tvNumeroApuesta.setText(mBanca.get(position).getNumero());
        holder.tvValorApuesta.setText(mBanca.get(position).getValor());

        // Changes the stored item, not just the view. A bet with product COD_SUPER_PALE but fewer
        // than two selected lotteries becomes COD_PALE, and getTotal then counts it by the rules
        // for that code.
        if (mBanca.get(position).getSeletLoterias().size() < 2 && mBanca.get(position).getCodigo_producto().equals(Premio.COD_SUPER_PALE)) {
            mBanca.get(position).setCodigo_producto(Premio.COD_PALE);
            mBanca.get(position).setProducto(Constants.PALE);
        }

        holder.tvProducto.setText(mBanca.get(position).getProducto());


        // getVerBotonLoteria decides whether the row shows the lottery picker button or the
        // lottery text; only the visible one is filled.
        if (mBanca.get(position).getVerBotonLoteria()) {
            holder.tvLoteriasApuesta.setVisibility(View.GONE);
            holder.btnLoterias.setVisibility(View.VISIBLE);
        } else {
            holder.tvLoteriasApuesta.setVisibility(View.VISIBLE);
            holder.btnLoterias.setVisibility(View.GONE);
            holder.tvLoteriasApuesta.setText(mBanca.get(position).getLoteria());
        }

    }


    /**
     * Obtiene el numero de elementos del arraylist
     */
    @Override
    public int getItemCount() {
        return mBanca.size();
    }

    /**
     * Remmueve todo el arreglo de mBanca
     */
    public void removeAll() {
        // Removing the list from itself empties it in place, so a caller holding this list from
        // getAllData sees it empty too.
        mBanca.removeAll(mBanca);

        ((MainActivity) mActivity).setActionBarTitle(mContext.getString(R.string.title_banca));

        notifyDataSetChanged();

    }

    /**
     * Obtiene el total de la venta de las apuestas cargadas en la venta
     */
    private String getTotal() {
        int total = 0;


        for (int i = 0; i < mBanca.size(); i++) {

            Banca banca = mBanca.get(i);

            List<Loteria> loterias = new ArrayList<>();
            List<Loteria> sele_loterias = banca.getSeletLoterias();

            int j = 0;
            int sencillo = 0;
            int combinado = 0;

            while (sele_loterias.size() > j) {

                // Lottery codes and bet amounts must parse as integers; a non-numeric value throws
                // NumberFormatException out of getTotal and showTotal.
                int valor = Integer.parseInt(sele_loterias.get(j).getCodigo());

                // && binds before ||, so a lone lottery is a single play even under
                // COD_SUPER_PALE, and code 99 or above goes to the pair list.
                if (valor < 99 && !banca.getCodigo_producto().equals(Premio.COD_SUPER_PALE) || sele_loterias.size() == 1) {
                    sencillo++;
                } else {

                    loterias.add(sele_loterias.get(j));
                }
                j++;
            }

            // The inner loop runs size - i2 - 1 times, so the count added is the number of
            // unordered pairs; the outer pass at i2 == size adds nothing.
            for (int i2 = 0; i2 <= loterias.size(); i2++) {

                for (int j2 = i2 + 1; j2 < loterias.size(); j2++) {
                    combinado++;
                }

            }

            int num = Integer.parseInt(banca.getValor());
            total += (num * (sencillo + combinado));
        }
        return Utilities.formatDoubleStringSinDecimales(total);
    }

    /**
     * Muestra el total en el TextView de la acción
     */
    public void showTotal() {
        ActionMenuItemView actionTotal = (ActionMenuItemView) mActivity.findViewById(R.id.action_total);
        TextView tvTotal1 = (TextView) mActivity.findViewById(R.id.tvTotalVenta);
        // Non-monitor builds write to the action-bar menu item, monitor builds to the tvTotalVenta
        // TextView; the other view is not touched.
        if (!Constants.DISPLAY_MONITOR) {
            actionTotal.setText("Total RD$" + getTotal());
        } else {
            tvTotal1.setText("Total RD$" + getTotal());
        }
    }

    /**
     * Mueve la posicion de los datos en el arreglo
     *
     * @param fromPosition Posicion desde la mueve
     * @param toPosition   Posicion hacia la mueve
     */
    public void swap(int fromPosition, int toPosition) {
        // Both positions must lie within the list, or Collections.swap throws
        // IndexOutOfBoundsException.
        Collections.swap(mBanca, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Obtiene los datos del arreglo
     *
     * @return Lista de datos del adapter
     */
    public List<Banca> getAllData() {
        // Returns the adapter's own list, so changes the caller makes also change what the adapter
        // shows and totals.
        return mBanca;
    }

    /**
     * Elimina el elemento de posicion de la lista
     *
     * @param position Posicion del elmento a eliminar
     */
    public void removeAt(int position) {
        // notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the rows
        // after it so their positions are refreshed.
        mBanca.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mBanca.size());
        String newTitle = mContext.getString(R.string.title_banca);
        // With items left the title shows their count, e.g. three bets gives # (3); an empty list
        // restores the default banca title.
        if (mBanca != null && mBanca.size() > 0) {
            newTitle = "# (" + mBanca.size() + ")";
        }
        ((MainActivity) mActivity).setActionBarTitle(newTitle);
        // The total is recomputed after the removal, so it no longer includes the removed bet.
        showTotal();
    }

    /**
     * Interfaz para el click del RecycleView
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, int id_boton);
    }

    /**
     * Define las vistas de los valores del la apuesta
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {
        public EditText tvNumeroApuesta, tvValorApuesta, tvLoteriasApuesta;
        public TextView tvProducto;
        public ImageButton btnLoterias;
        private BancaAdapter parent;


        /**
         * Constructor con parametros
         *
         * @param view     Objeto de la vista
         * @param argParent Objeto del adapter
         */
        public ViewHolder(View view, BancaAdapter argParent) {
            super(view);
            tvNumeroApuesta = view.findViewById(R.id.tvNumeroApuesta);
            tvValorApuesta = view.findViewById(R.id.tvValorApuesta);
            tvLoteriasApuesta = view.findViewById(R.id.tvLoteriasApuesta);
            tvProducto = view.findViewById(R.id.tvProductoApuesta);

            btnLoterias = view.findViewById(R.id.btnLoterias);

            tvNumeroApuesta.setOnClickListener(this);
            tvValorApuesta.setOnClickListener(this);
            tvLoteriasApuesta.setOnClickListener(this);
            tvProducto.setOnClickListener(this);

            btnLoterias.setOnClickListener(this);

            // onTouch runs for every touch event, so one press can reach the listener several
            // times, plus once more through onClick.
            tvNumeroApuesta.setOnTouchListener(this);
            tvValorApuesta.setOnTouchListener(this);
            tvLoteriasApuesta.setOnTouchListener(this);


            tvNumeroApuesta.setOnFocusChangeListener(this);
            tvValorApuesta.setOnFocusChangeListener(this);
            tvLoteriasApuesta.setOnFocusChangeListener(this);

            // Without a key listener the fields cannot be typed into, yet they still take focus
            // and report clicks.
            tvNumeroApuesta.setKeyListener(null);
            tvValorApuesta.setKeyListener(null);
            tvLoteriasApuesta.setKeyListener(null);

            tvNumeroApuesta.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cambiarProductos(s.length());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            tvLoteriasApuesta.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            parent = argParent;
        }

        /**
         * Obtiene el nombre del item
         */
        public CharSequence getItemName() {
            return tvNumeroApuesta.getText();
        }

        /**
         * Evento al hacer click sobre la vista
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            OnItemClickListener clickListener = parent.getOnItemClickListener();
            if (null != clickListener) {
                clickListener.onItemClick(this, position, view.getId());
            }
        }

        /**
         * Evento al hacer touch sobre la vista
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int position = getAdapterPosition();
            OnItemClickListener clickListener = parent.getOnItemClickListener();
            if (null != clickListener) {
                clickListener.onItemClick(this, position, view.getId());
            }
            // Returning false leaves the event unconsumed, so the EditText still handles it, can
            // gain focus and can fire onClick.
            return false;
        }

        private void cambiarProductos(int argLength) {
            String[] arrayProductos = mContext.getResources().getStringArray(R.array.array_productos);
            List<String> newData = new ArrayList<>();
            if (argLength == 2) {
                newData.add(arrayProductos[1]);
            } else if (argLength == 4) {
                newData.add(arrayProductos[2]);
                newData.add(arrayProductos[6]);
                newData.add(arrayProductos[4]);
                newData.add(arrayProductos[5]);
            } else if (argLength == 6) {
                newData.add(arrayProductos[3]);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, newData);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focused fields show white text on the secondary-text color, unfocused ones the
            // reverse. The cast holds because only the three EditTexts register this listener.
            if (hasFocus) {
                EditText editText = (EditText) v;
                editText.setBackgroundColor(v.getResources().getColor(R.color.colorSecondaryText));
                editText.setTextColor(Color.WHITE);
            } else {
                EditText editText = (EditText) v;
                editText.setBackgroundColor(Color.WHITE);
                editText.setTextColor(v.getResources().getColor(R.color.colorSecondaryText));
            }
        }
    }

}
