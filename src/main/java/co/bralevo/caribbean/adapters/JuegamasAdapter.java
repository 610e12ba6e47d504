/*
 * Shows a list of Juegamas entries as rows of five read-only number fields plus an amount, and
 * keeps the host activity's title and running total in step with the list. The adapter works on
 * the caller's list directly: removeAt, removeAll and swap change that list first and then notify
 * the RecyclerView. Taps and touches on any row field go to one OnItemClickListener together with
 * the id of the field that was hit. The activity passed in must be a MainActivity and must hold
 * the total view that showTotal writes to.
 */
package co.bralevo.caribbean.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.activities.MainActivity;
import co.bralevo.caribbean.fragments.JuegamasPegamasFragment;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.Juegamas;

import java.util.Collections;
import java.util.List;

public class JuegamasAdapter extends RecyclerView.Adapter<JuegamasAdapter.ViewHolder> {

    private Context mContext;
    private Activity mActivity;
    private JuegamasPegamasFragment mFragment;
    /**
     * The list passed to the constructor is stored as is, so every change made here is also seen
     * by the code that passed it in.
     */
    private List<Juegamas> mJuegaMas;
    private OnItemClickListener onItemClickListener;

    /**
     * Removes the entry, then renotifies the rows from that position onward so their later
     * callbacks use current indexes, and rebuilds the title and the total. Example: with four
     * entries, removeAt(1) leaves three and the title becomes "# (3)". Removing the last entry
     * falls back to the resource title.
     */
    public void removeAt(int position) {
        mJuegaMas.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mJuegaMas.size());

        String title = mContext.getString(R.string.title_sale_juegamas_pegamas);
        if (mJuegaMas != null && mJuegaMas.size() > 0) {
            title = "# (" + mJuegaMas.size() + ")";
        }

        ((MainActivity)mActivity).setActionBarTitle(title);

        //recalcular el total
        showTotal();
    }

    public JuegamasAdapter(Context mContext, List<Juegamas> juegamases, Activity mActivity, JuegamasPegamasFragment fragment )
    {
        this.mContext = mContext;
        this.mJuegaMas = juegamases;
        this.mActivity = mActivity;
        this.mFragment = fragment;
    }

    //se llama para mostrar el total
    private void showTotal() {
        // Both views are looked up on every call, but DISPLAY_MONITOR decides which one gets the
        // text. Only the view for the current mode has to exist in the activity.
        ActionMenuItemView totalMenuItem = (ActionMenuItemView) mActivity.findViewById(R.id.action_total);
        TextView tvTotalVenta = (TextView) mActivity.findViewById(R.id.tvTotalVenta);
        if(!Constants.DISPLAY_MONITOR) {
            totalMenuItem.setText("Total RD$" + getTotal());
        }else{
            tvTotalVenta.setText("Total RD$" + getTotal());
        }
    }

    //se llama para obtener el total
    private Object getTotal() {
        // Counts the entries whose isBlState flag is set and multiplies that count by the fixed
        // per-play amount. Example: three flagged entries out of five give three times
        // MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT. The result is returned as a String so it can be
        // appended straight to the "Total RD$" label.
        int contador = 0;
        int total;

        for (int i = 0; i < mJuegaMas.size(); i++){
            if (mJuegaMas.get(i).isBlState()){
                contador++;
            }
        }

        total = contador * Constants.MONTO_VALOR_JUEGA_MAS_PEGA_MAS_INT;

        return String.valueOf(total);
    }

    /**
     * Swaps two entries in the backing list and reports the move so the RecyclerView can animate
     * it. Collections.swap throws IndexOutOfBoundsException if either position is outside the
     * list.
     */
    public void swap(int firstPosition, int secondPosition){
        Collections.swap(mJuegaMas, firstPosition, secondPosition);
        notifyItemMoved(firstPosition, secondPosition);
    }

    public void setOnItemClickListener(OnItemClickListener mListener){this.onItemClickListener = mListener;}

    public OnItemClickListener getOnItemClickListener(){return onItemClickListener;}

    /**
     * Receives the holder, its adapter position and the view id of the tapped field, so one
     * callback can tell which of the six fields was hit.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, int Id);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_juegamas, parent, false),this);
    }

    /**
     * Only copies the entry's five numbers and its amount into the row. Listeners are not set here
     * because the holder registers them once, when it is created.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvNumeroAzul1.setText(mJuegaMas.get(position).getSbNumero1Azul());
        holder.tvNumeroAzul2.setText(mJuegaMas.get(position).getSbNumero2Azul());
        holder.tvNumeroRojo1.setText(mJuegaMas.get(position).getSbNumero1Rojo());
        holder.tvNumeroRojo2.setText(mJuegaMas.get(position).getSbNumero2Rojo());
        holder.tvNumeroBlanco.setText(mJuegaMas.get(position).getSbNumeroBlanco());
        holder.tvMonto.setText(mJuegaMas.get(position).getValor());
    }

    @Override
    public int getItemCount() {
        return mJuegaMas.size();
    }

    /**
     * Empties the list, resets the title to the resource string and redraws every row. showTotal
     * then reports zero because no flagged entry remains.
     */
    public void removeAll() {

        mJuegaMas.removeAll(mJuegaMas);

        String title = mContext.getString(R.string.title_sale_juegamas_pegamas);

        ((MainActivity)mActivity).setActionBarTitle(title);

        notifyDataSetChanged();

        showTotal();
    }

    /**
     * Each holder registers itself as click, touch and focus listener on all six fields. It keeps
     * the adapter and fetches the listener at event time, so a listener set after the rows exist
     * still receives their events.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnTouchListener,
            View.OnFocusChangeListener {
        public EditText tvNumeroAzul1;
        public EditText tvNumeroAzul2;
        public EditText tvNumeroRojo1;
        public EditText tvNumeroRojo2;
        public EditText tvNumeroBlanco;
        public TextView tvMonto;

        private JuegamasAdapter parent;

        public ViewHolder(View view, JuegamasAdapter parent) {
            super(view);
            tvNumeroAzul1 = (EditText) view.findViewById(R.id.tvNumeroAzulApuesta);
            tvNumeroAzul2 = (EditText) view.findViewById(R.id.tvNumeroAzulApuesta2);
            tvNumeroRojo1 = (EditText) view.findViewById(R.id.tvNumeroRojoApuesta);
            tvNumeroRojo2 = (EditText) view.findViewById(R.id.tvNumeroRojoApuesta2);
            tvNumeroBlanco = (EditText) view.findViewById(R.id.tvNumeroBlanco);
            tvMonto = (TextView) view.findViewById(R.id.tvMonto);

            tvNumeroAzul1.setOnClickListener(this);
            tvNumeroAzul2.setOnClickListener(this);
            tvNumeroRojo1.setOnClickListener(this);
            tvNumeroRojo2.setOnClickListener(this);
            tvNumeroBlanco.setOnClickListener(this);
            tvMonto.setOnClickListener(this);

            tvNumeroAzul1.setOnTouchListener(this);
            tvNumeroAzul2.setOnTouchListener(this);
            tvNumeroRojo1.setOnTouchListener(this);
            tvNumeroRojo2.setOnTouchListener(this);
            tvNumeroBlanco.setOnTouchListener(this);
            tvMonto.setOnTouchListener(this);

            tvNumeroAzul1.setOnFocusChangeListener(this);
            tvNumeroAzul2.setOnFocusChangeListener(this);
            tvNumeroRojo1.setOnFocusChangeListener(this);
            tvNumeroRojo2.setOnFocusChangeListener(this);
            tvNumeroBlanco.setOnFocusChangeListener(this);
            tvMonto.setOnFocusChangeListener(this);

            //para evitar el KeyListener
            tvNumeroAzul1.setKeyListener(null);
            tvNumeroAzul2.setKeyListener(null);
            tvNumeroRojo1.setKeyListener(null);
            tvNumeroRojo2.setKeyListener(null);
            tvNumeroBlanco.setKeyListener(null);

            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION while a layout update is
            // pending, and that value is passed on unchanged.
            int position=getAdapterPosition();
            OnItemClickListener mListener=parent.getOnItemClickListener();
            if(mListener!=null) {
                mListener.onItemClick(this, position, v.getId());
            }
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The focused field is drawn inverted, white text on the secondary-text colour, and
            // goes back to secondary-text colour on white when it loses focus. This way the field
            // being worked on stands out.
            if (hasFocus){
                ((EditText)v).setBackgroundColor(v.getResources().getColor(R.color.colorSecondaryText));
                ((EditText)v).setTextColor(0xFFFFFFFF);
            }else {
                ((EditText)v).setBackgroundColor(0xFFFFFFFF);
                ((EditText)v).setTextColor(v.getResources().getColor(R.color.colorSecondaryText));
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int position=getAdapterPosition();
            OnItemClickListener listener=parent.getOnItemClickListener();
            // Only the finger-up action is reported, so a press-and-move gesture gives one
            // callback instead of one per motion event.
            if(listener!=null && event.getAction() == MotionEvent.ACTION_UP)
            {
                listener.onItemClick(this, position,v.getId());
            }

            // Returning false leaves the event to the view's own handling, so focus still changes
            // and the highlight in onFocusChange still runs.
            return false;
        }
    }
}
