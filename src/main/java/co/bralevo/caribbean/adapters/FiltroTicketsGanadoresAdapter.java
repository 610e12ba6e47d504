/*
 * Shows a list of lottery names in a RecyclerView and binds each string to one TextView per row.
 * The list is supplied through either constructor, and the adapter reads it directly on each count
 * and bind. A listener can be stored and read back through the getter and setter.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.TicketGanadoresFragment;

import java.util.ArrayList;
import java.util.List;

public class FiltroTicketsGanadoresAdapter extends RecyclerView.Adapter<FiltroTicketsGanadoresAdapter.ViewHolder> {

    private List<String> mLoterias;
    /**
     * Static, so every instance of this adapter shares it: the last listener set through any
     * instance is the one that getOnItemClickListener returns for all of them.
     */
    private static OnItemClickListener onItemClickListener;
    private Context mContext;
    private TicketGanadoresFragment objFragment;

    public FiltroTicketsGanadoresAdapter (Context ctx, List<String> listLoterias) {
        this.mContext = ctx;
        this.mLoterias = listLoterias;
    }

    /**
     * Leaves mContext null, which does not affect binding because inflation uses the parent's
     * context.
     */
    public FiltroTicketsGanadoresAdapter(ArrayList<String> mLoterias) {
        this.mLoterias = mLoterias;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
    @Override
    public FiltroTicketsGanadoresAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item acuerdo
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filtro_tickets_ganadores, parent, false);
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        return new FiltroTicketsGanadoresAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String mLoteria = mLoterias.get(position);
        holder.bindData(mLoteria);
    }

    @Override
    public int getItemCount() {
        // Row count follows the stored list, so a null list throws here on the first call.
        return mLoterias.size();
    }

    public interface OnItemClickListener {
        void onItemClick(FiltroTicketsGanadoresAdapter.ViewHolder item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvLoteria;

        public ViewHolder(View itemView) {
            super(itemView);

            tvLoteria = itemView.findViewById(R.id.tvNombreLoteria);
        }

        public void bindData(String data) {
            tvLoteria.setText(data);
        }
    }
}
