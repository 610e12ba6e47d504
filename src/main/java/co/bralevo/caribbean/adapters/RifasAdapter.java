/*
 * Lists raffle products (ProductosRifas) as rows with a name and a price, and tracks a single
 * selected row. Tapping the row body calls the listener for the new row and, if one exists, for
 * the previously tapped row, so the listener can highlight one row and reset the other. Tapping
 * the details button sends the position to VentasRifasHandler instead. The selection state lives
 * in the adapter fields anterior, vAnterior and itemAnterior, which every holder reads and writes.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentasRifasHandler;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.ProductosRifas;

import java.util.List;

public class RifasAdapter extends RecyclerView.Adapter<RifasAdapter.ViewHolder> {

    private Context mContext;

    private List<ProductosRifas> mCards;

    public TextView tv_title_rifas;

    private VentasRifasHandler ventasRifasHandler;

    /**
     * Adapter position of the last tapped row body, or -1 before the first tap.
     */
    public int anterior=-1;

    public View vAnterior;
    /**
     * Holder and view from the last tap. The holder may since have been recycled to show another
     * row.
     */
    public ViewHolder itemAnterior;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }; 

    public RifasAdapter(Context context, List<ProductosRifas> cards, VentasRifasHandler ventasRifasHandler) {
        mContext = context;
        mCards    = cards;
        this.ventasRifasHandler = ventasRifasHandler;
    }

    public static interface OnItemClickListener {
        void onItemClick(ViewHolder item, int position, int id);
    }

    /**
     * Each instance of this adapter keeps its own listener.
     */
    public OnItemClickListener onItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_productos_rifas, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductosRifas productosRifas = mCards.get(position);
        holder.bindData(productosRifas);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    public void onItemDetallesClick(int position){

        System.out.println();
    }


    public class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener  {

        public TextView tv_Descripcion;
        public TextView tv_title_rifas;

        public FrameLayout flOperadorSelected;
        public RelativeLayout relativeLayout;
        public RelativeLayout btnButtonDetalles;
        private RifasAdapter parent;
        public ViewHolder(View itemView,RifasAdapter parent) {
            super(itemView);

            tv_Descripcion = (TextView) itemView.findViewById(R.id.tv_Descripcion);
            tv_title_rifas = (TextView) itemView.findViewById(R.id.tv_title_rifas);
            flOperadorSelected =  (FrameLayout) itemView.findViewById(R.id.flOperadorSelected);
            btnButtonDetalles = (RelativeLayout) itemView.findViewById(R.id.btnButtonDetalles);
            relativeLayout    = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            btnButtonDetalles.setOnClickListener(this);
            flOperadorSelected.setOnClickListener(this);
            relativeLayout.setOnClickListener(this);
            this.parent = parent;
        }

        public void bindData(ProductosRifas productosRifas) {
            tv_title_rifas.setText(productosRifas.getSbNombreRifa());
            // The price text is "$ " followed by the result of Utilities.formatDoubleDosDecimales
            // applied to getNuValorRifa().
            tv_Descripcion.setText("$ "+Utilities.formatDoubleDosDecimales(productosRifas.getNuValorRifa()).toString());
        }

        // Notifies the newly selected item, then the previously selected one
        public void setColorView(View view,int position,OnItemClickListener onItemClickListener){
            // Example: tap row 2, then row 5. The first tap calls only onItemClick(holder2, 2,
            // id), since anterior is -1, and anterior becomes 2. The second tap calls
            // onItemClick(holder5, 5, id), then onItemClick(holder2, 2, id of the earlier view).
            // Tapping the same row twice reports that row twice. The listener must be set before
            // the first tap.
            onItemClickListener.onItemClick(this,position,view.getId());
            if (anterior!=-1){
                onItemClickListener.onItemClick(itemAnterior,anterior,vAnterior.getId());
            }
            itemAnterior = this;
            vAnterior=view;
            anterior=position;
        }
        /**
         * Only taps on btnButtonDetalles and relativeLayout act here, each branch checking the
         * tapped view's id. getAdapterPosition() is read first so that both branches use the
         * position at tap time.
         */
        public void onClick(View view) {
            int position = getAdapterPosition();
            OnItemClickListener listener = parent.getOnItemClickListener();
            if (view.getId()==R.id.btnButtonDetalles){
                ventasRifasHandler.onItemClickDetalle(position);
            }
            if (view.getId()==R.id.relativeLayout){
                setColorView(view,position,listener);
            }


        }
    }


}
