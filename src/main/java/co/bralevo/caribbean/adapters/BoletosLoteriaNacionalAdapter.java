/*
 * Lists national-lottery ticket sales in a RecyclerView, each row showing the sale time and the
 * tail of its transaction code. The row layout depends on the monitor build. Each row's annul
 * button forwards clicks to the listener set on the adapter, together with the holder, its
 * position and the button id.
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
import co.bralevo.caribbean.handlers.VentaLoteriaHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.BoletosLoteriaNacional;

import java.util.List;

public class BoletosLoteriaNacionalAdapter extends RecyclerView.Adapter<BoletosLoteriaNacionalAdapter.ViewHolder> {

    public static View.OnClickListener listernerGlobal;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    public OnItemClickListener onItemClickListener;
    public VentaLoteriaHandler objHandler;
    public int anterior = -1;
    public int nuPosition = -1;
    private Context mContext;
    private List<BoletosLoteriaNacional> mCards;

    public BoletosLoteriaNacionalAdapter(Context mContext, List<BoletosLoteriaNacional> mCards) {
        this.mContext = mContext;
        this.mCards = mCards;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = null;

        // Both branches build the inflater the same way; only the layout resource differs.
        if (Constants.DISPLAY_MONITOR) {
            mInflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(mInflater.inflate(R.layout.item_venta_boletos, parent, false), this);
        } else {
            mInflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(mInflater.inflate(R.layout.item_ventas_boletos_lot_nacional, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BoletosLoteriaNacional obj = mCards.get(position);
        holder.bindData(obj);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    public void setOnItemClickListener(OnItemClickListener argOnItemClickListener) {
        onItemClickListener = argOnItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Interfaz para el click del RecycleView
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, int id_boton);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvHora, tvDescripcionVenta;
        public ImageButton btnAnular;
        private BoletosLoteriaNacionalAdapter parent;

        public ViewHolder(View view, BoletosLoteriaNacionalAdapter argParent) {
            super(view);
            tvHora = view.findViewById(R.id.tvHora);
            tvDescripcionVenta = view.findViewById(R.id.tvDescripcionVenta);
            btnAnular = view.findViewById(R.id.btnAnular);
            // btnAnular is the only view wired to onClick, so its id is the one passed to the
            // listener.
            btnAnular.setOnClickListener(this);
            parent = argParent;
        }

        /**
         * Datos que van ir a la vista con el recycleview del cardview
         *
         * @param obj
         */
        public void bindData(BoletosLoteriaNacional obj) {
            tvHora.setText(obj.getSbHora());
            // substring(14) drops the first 14 characters, e.g. an 18-character code shows its
            // last 4 after ***. A code shorter than 14 characters makes substring throw.
            tvDescripcionVenta.setText("***" + obj.getSbCodigoTransaccion().substring(14));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed; the listener receives that value as is.
            int position = getAdapterPosition();
            OnItemClickListener clickListener = parent.getOnItemClickListener();
            if (null != clickListener) {
                clickListener.onItemClick(this, position, view.getId());
            }
        }
    }
}
