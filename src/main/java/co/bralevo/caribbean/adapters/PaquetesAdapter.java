/*
 * Shows purchasable packages in a RecyclerView; each row shows the package type and a one-line
 * summary of its fields. Text size is fixed when each holder is created, based on
 * Constants.DISPLAY_MONITOR. Whole rows are clickable. The holder finds the listener through its
 * adapter at click time and reports the row position.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.Paquetes;

import java.util.ArrayList;

public class PaquetesAdapter extends RecyclerView.Adapter<PaquetesAdapter.ViewHolder>{
    private Context mContext;
    private ArrayList<Paquetes> mPaquetes;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    private OnItemClickListener onItemClickListener;

    public PaquetesAdapter(Context mContext, ArrayList<Paquetes> mPaquetes)
    {
        this.mContext = mContext;
        this.mPaquetes = mPaquetes;

    }

    public void setOnItemClickListener(PaquetesAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {

        return this.onItemClickListener;
    }

    @Override
    public PaquetesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new PaquetesAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_paquetes, parent, false), this);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PaquetesAdapter.ViewHolder holder, int position) {

        holder.bindData(mPaquetes.get(position));
    }

    @Override
    public int getItemCount() {
        //returning the size of the list
        return mPaquetes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvNombre2;
        public TextView tvNombre;
        private PaquetesAdapter parent;

        public ViewHolder(View itemView, PaquetesAdapter parent) {

            super(itemView);
            // The names cross over: tvNombre2 holds the view with id tvNombreLoteria, and tvNombre
            // holds the view with id tvNombreLoteria2.
            tvNombre2 = (TextView) itemView.findViewById(R.id.tvNombreLoteria);
            tvNombre = (TextView) itemView.findViewById(R.id.tvNombreLoteria2);

            // Sizes are in scaled pixels: 25 on a monitor display and 10 otherwise. The flag is
            // read once per holder, so holders that already exist keep their size.
            if(!Constants.DISPLAY_MONITOR) {
                tvNombre.setTextSize(10);
                tvNombre2.setTextSize(10);
            }
            else {
                tvNombre.setTextSize(25);
                tvNombre2.setTextSize(25);
            }

            itemView.setOnClickListener(this);
            this.parent = parent;
        }

        public void bindData(Paquetes paquete) {
            // Joins four fields with " + ". For example, description "Diario", detail "Voz",
            // duration "30" and value 5000 appear as "Diario + Voz + 30 + 5000".
            tvNombre.setText(paquete.getSbDescripcion() + " + " + paquete.getSbDetalle() + " + " +
                    paquete.getSbDuracion() + " + " + paquete.getNuValor());
            tvNombre2.setText(paquete.getSbTipo());
        }

        @Override
        public void onClick(View view) {

            // Logs the id of the item view, because the whole row is the click target.
            Log.e("TAGCLICK", "LOTERIA CLICK " + view.getId());

            OnItemClickListener onItemClickListener = parent.getOnItemClickListener();

            if(onItemClickListener != null)
            {
                mPaquetes.get(getPosition()).getNuValor();
                System.out.println(mPaquetes.get(getPosition()).getSbDescripcion() + "XD");
                // The holder's position indexes the adapter's own list, which this inner class
                // reads through its enclosing instance.
                onItemClickListener.onItemClick(this, getPosition());

            }
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(ViewHolder viewHolder, int position);
    }
}
