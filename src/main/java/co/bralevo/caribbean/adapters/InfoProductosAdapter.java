/*
 * Shows products in a RecyclerView, one row per Producto with its code and name. It reuses the
 * item_info_modalidad layout and its tvCodigoModalidad and tvNombreModalidad views, so product
 * rows look the same as mode rows. Despite the field and getter names, mModalidad and
 * getAllModalidades hold and return Producto items.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Producto;

import java.util.List;

public class InfoProductosAdapter extends RecyclerView.Adapter<InfoProductosAdapter.ViewHolder> {

    private List<Producto> mModalidad;
    /**
     * Static, so every instance of this adapter shares it: the last listener set through any
     * instance replaces it for all of them.
     */
    private static InfoProductosAdapter.OnItemClickListener onItemClickListener;
    private Context mContext;

    // Constructor.

    public InfoProductosAdapter(Context ctx, List<Producto> aModalidad) {
        this.mContext = ctx;
        // Kept by reference, so the caller's later changes appear only after a notify call.
        this.mModalidad = aModalidad;
    }

    public void setOnItemClickListener(InfoProductosAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    public InfoProductosAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
    @Override
    public InfoProductosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate item acuerdo
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info_modalidad, parent, false);
        // Row views come from the same layout InfoModalidadAdapter uses, so a change to that
        // layout affects both lists.
        return new InfoProductosAdapter.ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Producto mModalidad = this.mModalidad.get(position);
        holder.bindData(mModalidad);
    }
    public List<Producto> getAllModalidades() {
        // Returns the live product list, not a copy.
        return mModalidad;
    }

    @Override
    public int getItemCount() {
        return mModalidad.size();
    }

    public interface OnItemClickListener {
        void onItemClick(InfoProductosAdapter.ViewHolder item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCodigo, tvNombre;

        public ViewHolder(View itemView) {
            super(itemView);

            tvCodigo = itemView.findViewById(R.id.tvCodigoModalidad);
            tvNombre = itemView.findViewById(R.id.tvNombreModalidad);
        }

        public void bindData(Producto data) {
            // String.valueOf turns the product code into text before it is shown.
            tvCodigo.setText(String.valueOf(data.getCodigoProducto()));
            tvNombre.setText(data.getNombreProducto());
        }
    }
}
