/*
 * Displays prize results in a RecyclerView, one row per Premio with its number, lottery, bet
 * value, prize and modality. Constants.DISPLAY_MONITOR chooses the large or normal row layout for
 * each holder. When a row is tapped, its holder looks up the click listener through the adapter
 * and passes itself and its position. The listener field is static, so every instance of this
 * adapter shares it.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.Premio;

import java.util.List;

public class PremiosAdapter extends RecyclerView.Adapter<PremiosAdapter.ViewHolder> {
    private Context mContext;
    private List<Premio> mPremios;
    /**
     * Because this field is static, setting a listener on any instance replaces it for every
     * PremiosAdapter, including rows that belong to other instances.
     */
    private static OnItemClickListener onItemClickListener;

    public PremiosAdapter(Context context, List<Premio> lstCard) {
        mContext = context;
        mPremios = lstCard;
    }

    public void setOnItemClickListener(PremiosAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {

        return this.onItemClickListener;
    }
    // Create new views (This is invoked by the layout manager)
    @Override
    public PremiosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The flag is read each time a holder is created, so holders created before a change keep
        // their layout.
        if(Constants.DISPLAY_MONITOR) {
            return new PremiosAdapter.ViewHolder(
                    LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.item_ticket_ganadores_large, parent, false), this);
        }
        else {
            return new PremiosAdapter.ViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_ticket_ganadores, parent, false), this);
        }
    }

    // Replace the contents of a view (This is invoked by the layout manager)
    @Override
    public void onBindViewHolder(final PremiosAdapter.ViewHolder holder, final int position) {
        holder.bindData(mPremios.get(position));
    }

    /*
    Return all the results for the adapter
     */
    public List<Premio> getAllResultados(){
        // Returns the list the adapter displays, not a copy; changes made through it appear only
        // after a notify call.
        return mPremios;
    }

    // Returns the size of the dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mPremios.size();
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tvNumeroGanador, tvValor, tvLoteriaGanador, tvValorPremio, tvModalidadGanador;
        private PremiosAdapter parent;

        public ViewHolder(View itemView, PremiosAdapter parent) {
            super(itemView);
            tvNumeroGanador = (TextView) itemView.findViewById(R.id.tvNumeroGanador);
            tvLoteriaGanador = (TextView) itemView.findViewById(R.id.tvLoteriaGanador);
            tvValor = (TextView) itemView.findViewById(R.id.tvValor);
            tvValorPremio = (TextView) itemView.findViewById(R.id.tvValorPremio);
            tvModalidadGanador = (TextView) itemView.findViewById(R.id.tvModalidadGanador);

            this.parent = parent;
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        // Filling the views with the data
        public void bindData(Premio premio) {
            tvNumeroGanador.setText(premio.getsbNumero());
            tvLoteriaGanador.setText(premio.getSbLoteria());
            tvValor.setText(premio.getNuValor());
            tvValorPremio.setText(premio.getNuPremio());
            tvModalidadGanador.setText(premio.getSbModalidad());
        }

        @Override
        public void onClick(View view) {

            OnItemClickListener onItemClickListener = parent.getOnItemClickListener();

            if(onItemClickListener != null)
            {
                // getPosition gives the holder's position at the moment of the click, not the
                // position it was bound at.
                onItemClickListener.onItemClick(this, getPosition());
            }
        }

    }

    public interface OnItemClickListener
    {
        void onItemClick(ViewHolder viewHolder, int position);
    }
}
