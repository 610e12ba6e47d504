/*
 * Shows betting modes in a RecyclerView, one row per Modalidades with its code and name.
 * onBindViewHolder takes the element at the given position and passes it to the holder's bindData,
 * which writes the two getters into TextViews found once when the holder is built.
 * getAllModalidades returns the same list the adapter displays.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Modalidades;

import java.util.List;

public class InfoModalidadAdapter extends RecyclerView.Adapter<InfoModalidadAdapter.ViewHolder> {

    private List<Modalidades> mModalidad;
    /**
     * Static, so every instance of this adapter shares it: the last listener set through any
     * instance is the one that all of them return.
     */
    private static OnItemClickListener onItemClickListener;
    private Context mContext;

    // Constructor.

    public InfoModalidadAdapter(Context ctx, List<Modalidades> aModalidad) {
        this.mContext = ctx;
        // Stored by reference, so changes the caller makes to this list appear after a notify
        // call.
        this.mModalidad = aModalidad;
    }

    public void setOnItemClickListener(InfoModalidadAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public InfoModalidadAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
    @Override
    public InfoModalidadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item acuerdo
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_modalidad, parent, false);
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new InfoModalidadAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Modalidades mModalidad = this.mModalidad.get(position);
        holder.bindData(mModalidad);
    }
    public List<Modalidades> getAllModalidades() {
        // Returns the live list, not a copy, so edits through it change what the adapter displays.
        return mModalidad;
    }

    @Override
    public int getItemCount() {
        // Row count follows the list, so a null list throws on the first call.
        return mModalidad.size();
    }

    public interface OnItemClickListener {
        void onItemClick(InfoModalidadAdapter.ViewHolder item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCodigo, tvNombre;

        public ViewHolder(View itemView) {
            super(itemView);

            tvCodigo = itemView.findViewById(R.id.tvCodigoModalidad);
            tvNombre = itemView.findViewById(R.id.tvNombreModalidad);
        }

        public void bindData(Modalidades data) {
            tvCodigo.setText(data.getSbCodigo());
            tvNombre.setText(data.getSbNombre());
        }
    }
}
