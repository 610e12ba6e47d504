/*
 * Shows recharge suppliers (ProveedorRecarga) as tappable tiles, gives known supplier names a
 * brand background, and keeps one tile marked as selected. A tap reports the new tile to the
 * listener, then reports the previously selected tile if it is on screen, found through the parent
 * RecyclerView. The selected position is stored in anteior. onBindViewHolder shows the
 * flOperadorSelected marker only at that position, so a row that is scrolled off and rebound still
 * shows the right state without a callback. Holders read and write anteior, itemAnterior and
 * vAnterior on the adapter.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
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

public class SupplierAdapter extends RecyclerView.Adapter<SupplierAdapter.ViewHolder> implements Filterable {

    private Context mContext;

    private List<ProveedorRecarga> mProvedor;

    public SupplierAdapter(Context context, List<ProveedorRecarga> proveedorRecargas) {
        mContext = context;
        mProvedor = proveedorRecargas;
    }

    public static interface OnItemClickListener {
        void onItemClick(ViewHolder item, int position, int id);
    }

    /**
     * Adapter position of the selected tile, or -1 while nothing has been tapped.
     */
    public int anteior=-1;
    public ViewHolder itemAnterior;
    public View vAnterior;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(SupplierAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public SupplierAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SupplierAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_supplier, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProveedorRecarga proveedorRecarga = mProvedor.get(position);

        holder.bindData(proveedorRecarga);
        // INVISIBLE rather than GONE keeps the marker's space, so the tile size does not change
        // with selection. Every bind sets the visibility, which clears a marker left behind by a
        // recycled holder.
        holder.flOperadorSelected.setVisibility(position == anteior ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns the list the adapter reads, not a copy.
     */
    public List<ProveedorRecarga> getAllLoterias() {
        return mProvedor;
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
        private SupplierAdapter parent;
        public CardView cardview;
        private Drawable fondoInicial;

        public ViewHolder(View itemView,SupplierAdapter parent) {
            super(itemView);

            tvSupplier = (TextView) itemView.findViewById(R.id.tvSupplier);
            lfOperador = (FrameLayout) itemView.findViewById(R.id.lfOperador);
            // Saved before bindData ever replaces it. bindData restores it first, so a recycled
            // tile does not keep the previous supplier's drawable.
            fondoInicial = lfOperador.getBackground();
            flOperadorSelected =  (FrameLayout) itemView.findViewById(R.id.flOperadorSelected);

            tvSupplier.setOnClickListener(this);
            lfOperador.setOnClickListener(this);
            flOperadorSelected.setOnClickListener(this);

            this.parent = parent;
        }

        public void bindData(ProveedorRecarga proveedorRecarga) {
            tvSupplier.setText(proveedorRecarga.getNombre());

            // Names are matched exactly and case-sensitively, so getNombre() must not be null. A
            // name that matches none of these checks shows the layout's original background.
            lfOperador.setBackground(fondoInicial);
            if(proveedorRecarga.getNombre().equals("CLARO")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador1));

                // Enter key acts as a click
                lfOperador.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if(keyCode == KeyEvent.KEYCODE_ENTER)
                        {
                            if(event.getAction() == KeyEvent.ACTION_UP) {
                                // Acts only on key release, but returns true for both press and
                                // release, so ENTER is consumed and not passed on.
                                onClick(v);
                            }
                            return  true;
                        }
                        return false;
                    }
                });

            }
            if(proveedorRecarga.getNombre().equals("ALTICE")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador2));

            }
            if(proveedorRecarga.getNombre().equals("VIVA")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador3));

            }
            if(proveedorRecarga.getNombre().equals("TRICOM")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador4));

            }

            if(proveedorRecarga.getNombre().equals("DIGICEL")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador5));

            }
            if(proveedorRecarga.getNombre().equals("NATCOM")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador6));

            }

            if(proveedorRecarga.getNombre().equals("TODO+")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador10));

            }

            if(proveedorRecarga.getNombre().equals("LOTERIA NACIONAL")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador44));

            }

            if(proveedorRecarga.getNombre().equals("ORANGERD")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador2));

            }

            if(proveedorRecarga.getNombre().equals("CLARORD")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador3));

            }

            if(proveedorRecarga.getNombre().equals("CHAPINBET")){
                lfOperador.setBackground(mContext.getResources().getDrawable(R.drawable.operador90));

            }

        }
        public void onClick(View view){
            int position = getAdapterPosition();
            OnItemClickListener listener = parent.getOnItemClickListener();
            // The listener is called without a null check, so it must be set before any tile is
            // tapped.
            listener.onItemClick(this,position,view.getId());
            if(anteior!=-1){
                // The previous holder is looked up by position rather than taken from
                // itemAnterior, because the stored holder may now show another row. This requires
                // the item view's parent to be the RecyclerView. The lookup returns null when that
                // row is off screen, and then only onBindViewHolder updates it.
                ViewHolder previo = (ViewHolder) ((RecyclerView) itemView.getParent()).findViewHolderForAdapterPosition(anteior);
                if(previo!=null){
                    listener.onItemClick(previo,anteior,vAnterior.getId());
                }
            }
            // Records this tap as the selection. Tapping the same tile again reports it twice,
            // first as the new tile and then as the previous one.
            itemAnterior=this;
            vAnterior=view;
            anteior=position;

        }
    }
}
