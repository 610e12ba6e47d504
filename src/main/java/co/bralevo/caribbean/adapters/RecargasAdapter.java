/*
 * Lists top-up records in a RecyclerView; each row shows the number, the operator and the value,
 * with a cancel button. bindData also stores the row's transaction id in the holder. The click
 * listener receives the holder and its layout position, so it can read which transaction was
 * chosen. remove deletes an entry from the shared list and tells RecyclerView which row was
 * removed.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Recarga;

import java.util.List;

public class RecargasAdapter extends RecyclerView.Adapter<RecargasAdapter.ViewHolder> {
    private Context mContext;
    private List<Recarga> mRecarga;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    private OnItemClickListener onItemClickListener;

    public RecargasAdapter(Context context, List<Recarga> lstRecarga) {
        mContext = context;
        mRecarga = lstRecarga;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recarga, parent, false), this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(mRecarga.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    // Return number of elements to populate
    @Override
    public int getItemCount() {
        return mRecarga.size();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvNumero, tvOperador, tvValor;
        public ImageButton btnAnularRecarga;
        /**
         * Set on every bind, so after recycling it holds the id of the Recarga currently shown.
         */
        private String sbIdTransaccion;

        private RecargasAdapter parent;

        public ViewHolder(View itemView, RecargasAdapter parent) {
            super(itemView);
            tvNumero = (TextView) itemView.findViewById(R.id.tvNumeroRecarga);
            tvOperador = (TextView) itemView.findViewById(R.id.tvOperador);
            tvValor = (TextView) itemView.findViewById(R.id.tvValorRecarga);

            btnAnularRecarga = (ImageButton) itemView.findViewById(R.id.btnAnularRecarga);
            // Only the cancel button is wired to the click handler.
            btnAnularRecarga.setOnClickListener(this);
            this.parent = parent;
        }

        public CharSequence getIdTransaccion() {
            return sbIdTransaccion;
        }

        public void bindData(Recarga recarga) {
            tvNumero.setText(recarga.getNumero());
            tvOperador.setText(recarga.getSbOperador());
            tvValor.setText(recarga.getValor());

            sbIdTransaccion = recarga.getIdTrasnaccion();
        }

        @Override
        public void onClick(View view) {

            OnItemClickListener onItemClickListener = parent.getOnItemClickListener();
            if (onItemClickListener != null) {
                // getLayoutPosition is the position as last laid out, which matches the row the
                // user saw and tapped.
                onItemClickListener.onItemClick(this, getLayoutPosition());
            }
        }
    }

    /**
     * The position must be a valid index or List.remove throws IndexOutOfBoundsException. The list
     * belongs to the caller, so the caller's list loses the item too.
     */
    public void remove(int position) {
        mContext.getString(R.string.title_banca);
        mRecarga.remove(position);
        // notifyItemRemoved, rather than a full refresh, lets the following rows shift up with
        // their positions updated.
        notifyItemRemoved(position);
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder viewHolder, int nuPositon);
    }
}
