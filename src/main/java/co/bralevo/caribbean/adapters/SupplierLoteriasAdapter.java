/*
 * Shows lottery suppliers as tiles in the shared item_supplier layout, giving one name its own
 * background, and reports taps so a single tile can be marked as selected. Each tap calls the
 * listener for the tapped tile and then for the last tapped one, using the anteior, itemAnterior
 * and vAnterior fields on the adapter. The listener is kept in a static field, so all instances
 * share it.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.ProveedorRecarga;

import java.util.List;

public class SupplierLoteriasAdapter extends RecyclerView.Adapter<SupplierLoteriasAdapter.ViewHolder> implements Filterable {

    private Context mContext;

    private List<ProveedorRecarga> mProvedor;

    public SupplierLoteriasAdapter(Context context, List<ProveedorRecarga> proveedorRecargas) {
        mContext = context;
        mProvedor = proveedorRecargas;
    }

    public static interface OnItemClickListener {
        void onItemClick(ViewHolder item, int position, int id);
    }

    public int anteior=-1;
    public ViewHolder itemAnterior;
    public View vAnterior;
    /**
     * Static, so the whole class has one listener. The last set call from any instance replaces
     * it, and it remains after the adapter is gone.
     */
    public static OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(SupplierLoteriasAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public SupplierLoteriasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SupplierLoteriasAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_supplier, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProveedorRecarga proveedorRecarga = mProvedor.get(position);

        holder.bindData(proveedorRecarga);
    }


    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public int getItemCount() {
        return mProvedor.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener  {

        public TextView tvSupplier;
        public FrameLayout lfOperador;
        public FrameLayout flOperadorSelected;
        private SupplierLoteriasAdapter parent;
        public CardView cardview;
        private Drawable fondoOriginal;

        public ViewHolder(View itemView,SupplierLoteriasAdapter parent) {
            super(itemView);

            tvSupplier = (TextView) itemView.findViewById(R.id.tvSupplier);
            lfOperador = (FrameLayout) itemView.findViewById(R.id.lfOperador);
            // Background from the layout, kept so it can be restored on tiles whose supplier is
            // not the special one.
            fondoOriginal = lfOperador.getBackground();
            flOperadorSelected =  (FrameLayout) itemView.findViewById(R.id.flOperadorSelected);

            tvSupplier.setOnClickListener(this);
            lfOperador.setOnClickListener(this);
            flOperadorSelected.setOnClickListener(this);

            this.parent = parent;
        }

        public void bindData(ProveedorRecarga proveedorRecarga) {
            tvSupplier.setText(proveedorRecarga.getNombre());

            // Exact, case-sensitive match, so getNombre() must not be null. Every other name
            // resets to the saved background, which clears the special drawable from a recycled
            // holder.
            if(proveedorRecarga.getNombre().equals("EXTRAORDINARIO DE NAVIDAD")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador44));
            } else {
                lfOperador.setBackground(fondoOriginal);
            }

        }
        public void onClick(View view){
            int position = getAdapterPosition();
            OnItemClickListener listener = parent.getOnItemClickListener();
                // The listener must be set before the first tap, as there is no null check.
                listener.onItemClick(this,position,view.getId());
            if(anteior!=-1){
                // Uses the stored holder, which after scrolling may be bound to another row, while
                // the position and view id still refer to the earlier tap. Example: tapping 1 and
                // then 3 calls onItemClick for 3, then for 1.
                listener.onItemClick(itemAnterior,anteior,vAnterior.getId());
            }
            itemAnterior=this;
            vAnterior=view;
            anteior=position;
        }
    }
}
