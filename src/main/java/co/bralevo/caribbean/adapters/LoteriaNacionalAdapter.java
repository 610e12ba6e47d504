/*
 * Shows lottery product cards, each with a logo and a description, and tracks a single selected
 * card. The selected position is held in anterior. onBindViewHolder shows the selection frame only
 * on that position. Each click reports the newly tapped card, and also the card tapped before it
 * if that card's holder can still be found, so the listener hears about both.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.ProductosVentaLoterias;

import java.util.List;

public class LoteriaNacionalAdapter extends RecyclerView.Adapter<LoteriaNacionalAdapter.ViewHolder> {

    /**
     * Holder of the most recently clicked card, replaced on every click.
     */
    public ViewHolder itemAnterior;
    /**
     * -1 means no card has been clicked yet. It stops the second callback in onClick, as does a
     * previous card that is no longer shown.
     */
    public int anterior=-1;
    /**
     * View from the most recent click. Its id is reused when the next click reports the previous
     * card again.
     */
    public View vAnterior;
    private Context mContext;
    private List<ProductosVentaLoterias> mCards;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    public OnItemClickListener onItemClickListener;


    public LoteriaNacionalAdapter(Context mContext, List<ProductosVentaLoterias> mCards) {
        this.mContext = mContext;
        this.mCards = mCards;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_productos_loteria_nacional, parent, false),this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(mCards.get(position));
        // Rebinding moves the frame along with the data: only the row at anterior shows it, and
        // recycled rows hide it again. INVISIBLE keeps the frame's space in the layout, so rows do
        // not change size.
        holder.flOperadorSelected.setVisibility(position == anterior ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    public void setOnItemClickListener(OnItemClickListener mListener){this.onItemClickListener = mListener;}

    public OnItemClickListener getOnItemClickListener(){return onItemClickListener;}

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, int Id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_Descripcion;
        public ImageView image_product;
        public FrameLayout flOperadorSelected;

        public CardView cardView;

        private LoteriaNacionalAdapter parent;

        public ViewHolder(View view, LoteriaNacionalAdapter parent) {
            super(view);
            tv_Descripcion = (TextView) view.findViewById(R.id.tv_Descripcion);
            image_product = (ImageView) view.findViewById(R.id.image_product);
            flOperadorSelected = (FrameLayout) view.findViewById(R.id.flOperadorSelected);
            view.setOnClickListener(this);
            this.parent = parent;
        }

        public void bindData(ProductosVentaLoterias productosVentaLoterias) {
            image_product.setImageBitmap(productosVentaLoterias.getBtLogoCabecera());
            tv_Descripcion.setText(productosVentaLoterias.getSbDescripcion());
        }

        /**
         * The listener is called without a null check, so one must be set before any card is
         * tapped. Example: tapping card 2 and then card 5 reports 5 first, then 2 with the view
         * saved from the earlier tap. Tapping the same card twice in a row reports that card
         * twice.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            OnItemClickListener listener=parent.getOnItemClickListener();
            listener.onItemClick(this, position, v.getId());

            // avisa tambien al elemento seleccionado antes
            if (anterior != -1) {
                // The earlier holder is looked up through the RecyclerView that currently contains
                // this row, so this row must be attached when the click arrives.
                ViewHolder previo = (ViewHolder) ((RecyclerView) itemView.getParent())
                        .findViewHolderForAdapterPosition(anterior);
                if (previo != null) {
                    listener.onItemClick(previo, anterior, vAnterior.getId());
                }
            }

            // The fields are updated only after both callbacks, so inside them anterior still
            // holds the previous position.
            itemAnterior=this;

            vAnterior=v;
            anterior=position;
        }
    }

}
