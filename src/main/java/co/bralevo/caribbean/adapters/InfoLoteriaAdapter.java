/*
 * Shows lottery records in a RecyclerView, one row per Loteria with its name, code and closing
 * time as plain text. onBindViewHolder takes the element at the given position and hands it to the
 * holder's bindData, which copies the three getters into the row's TextViews. getAllLoterias
 * returns the same list the adapter displays.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Loteria;

import java.util.List;

public class InfoLoteriaAdapter extends RecyclerView.Adapter<InfoLoteriaAdapter.ViewHolder> {

    private List<Loteria> mLoteria;
    /**
     * Static, so every instance of this adapter shares it: setting it on one instance replaces it
     * for all of them.
     */
    private static OnItemClickListener onItemClickListener;
    private Context mContext;

    // Constructor.

    public InfoLoteriaAdapter(Context ctx, List<Loteria> aLoteria) {
        this.mContext = ctx;
        // Kept by reference, so the caller's later changes to the list appear only after a notify
        // call.
        this.mLoteria = aLoteria;
    }

    public void setOnItemClickListener(InfoLoteriaAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public InfoLoteriaAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
    @Override
    public InfoLoteriaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item acuerdo
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_loteria, parent, false);
        // The holder looks up its three TextViews once here, so bindData does no view lookups.
        return new InfoLoteriaAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Loteria mLoteria = this.mLoteria.get(position);
        holder.bindData(mLoteria);
    }
    public List<Loteria> getAllLoterias() {
        // Returns the live list, not a copy.
        return mLoteria;
    }

    @Override
    public int getItemCount() {
        return mLoteria.size();
    }

    public interface OnItemClickListener {
        void onItemClick(InfoLoteriaAdapter.ViewHolder item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNombre, tvCodigo, tvHoraCierre;

        public ViewHolder(View itemView) {
            super(itemView);

            tvNombre = itemView.findViewById(R.id.tvNombreLoteria);
            tvCodigo = itemView.findViewById(R.id.tvCodigoLoteria);
            tvHoraCierre = itemView.findViewById(R.id.tvHoraCierreLoteria);

        }

        public void bindData(Loteria data) {
            tvNombre.setText(data.getNombre());
            tvCodigo.setText(data.getCodigo());
            // Each getter's result goes straight to setText, so what is shown is exactly the
            // stored text for each field.
            tvHoraCierre.setText(data.getHoraCierre());
        }
    }
}
