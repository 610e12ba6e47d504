/*
 * Lists national-lottery tickets for annulment, each row showing ticket and fraction plus a
 * checkbox. A static flag shared by every instance marks whether all rows are selected. While it
 * is set, bound rows show checked and disabled; otherwise they show unchecked and enabled, so the
 * flag overrides any per-row tick whenever a row is rebound. Checkbox clicks go to the listener
 * set on the adapter with the holder, its position and the checkbox id. The row layout depends on
 * whether the monitor build is active.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentaLoteriaHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.AnularLotNacional;

import java.util.List;

public class AnularLotNacionalAdapter extends RecyclerView.Adapter<AnularLotNacionalAdapter.ViewHolder> {

    /**
     * Each instance of this adapter keeps its own listener.
     */
    private OnItemClickListener onItemClickListener;
    public  VentaLoteriaHandler objHandler;
    /**
     * Static, so one value applies to all instances. bindData2 reads it each time a row is bound.
     */
    public static Boolean todos= false;
    /**
     * Reassigned by every ViewHolder constructor, so it holds the checkbox of the most recently
     * created row.
     */
    public CheckBox flChceckGlobal;
    private Context mContext;
    private List<AnularLotNacional> mCards;
    public AnularLotNacionalAdapter(Context mContext, List<AnularLotNacional> mCards) {
        this.mContext = mContext;
        this.mCards = mCards;
    }

    /**
     * Indica si todos los elementos se muestran seleccionados
     * @param arTodos true para seleccionar todos
     */
    public static void validarSelect(Boolean arTodos){
        System.out.println("inicia el metodo");
        todos= arTodos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = null;

        // Both branches build the inflater the same way; only the layout resource differs.
        if (Constants.DISPLAY_MONITOR) {
            mInflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(mInflater.inflate(R.layout.item_ventas_boletos_lot_nacional_large, parent, false), this);
        } else {
            mInflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(mInflater.inflate(R.layout.item_destalle_boletos_loteria_nacional, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AnularLotNacional obj = mCards.get(position);
        // bindData2 is used here, so each bind also resets the checkbox from the shared flag.
        holder.bindData2(obj);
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

        public TextView tvHora, tvDescripcionVenta, tvDescripcionVenta2;
        public ImageButton btnAnular;
        public CheckBox flCheckSelected;
        private AnularLotNacionalAdapter parent;

        public ViewHolder(View view, AnularLotNacionalAdapter argParent) {
            super(view);
            System.out.println("Entre al parent ");
            tvDescripcionVenta = view.findViewById(R.id.tvDescripcionVenta);
            tvDescripcionVenta2 = view.findViewById(R.id.tvDescripcionVenta2);

            flCheckSelected = view.findViewById(R.id.flCheckSelected);

            flChceckGlobal = view.findViewById(R.id.flCheckSelected);


            // Only the checkbox is wired to onClick, so the id passed to the listener is always
            // the checkbox's.
            flCheckSelected.setOnClickListener(this);
            parent = argParent;
        }

        /**
         * Datos que van ir a la vista con el recycleview del cardview
         *
         * @param obj
         */
        public void bindData(AnularLotNacional obj) {
            tvDescripcionVenta.setText(obj.getSbTicket());
            tvDescripcionVenta2.setText(obj.getSbFraccion());


        }
        /**
         * Datos que van ir a la vista con el recycleview del cardview
         *
         * @param obj
         */
        public void bindData2(AnularLotNacional obj) {
            // A recycled row loses any tick the user made, because the checkbox state comes from
            // the flag, not from obj.
            if(todos){
                flCheckSelected.setChecked(true);
                flCheckSelected.setEnabled(false);
            }else {
                flCheckSelected.setChecked(false);
                flCheckSelected.setEnabled(true);
            }

            tvDescripcionVenta.setText(obj.getSbTicket());
            tvDescripcionVenta2.setText(obj.getSbFraccion());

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
