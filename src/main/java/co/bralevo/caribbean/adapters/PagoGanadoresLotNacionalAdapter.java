/*
 * Lists winning national-lottery tickets waiting to be paid; each row shows the ticket, its prize
 * and a remove button. Each ViewHolder keeps a reference to the adapter that created it and, when
 * the button is clicked, asks the adapter for its current listener. Because of that, the listener
 * can be set or replaced after rows exist. The listener receives the holder, the row's adapter
 * position and the clicked view's id. The caller's list is kept by reference.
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
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.TicketsGanadoresLotNacional;

import java.util.List;

public class PagoGanadoresLotNacionalAdapter extends RecyclerView.Adapter<PagoGanadoresLotNacionalAdapter.ViewHolder> {

    private Context mContext;
    private List<TicketsGanadoresLotNacional> mCards;
    /**
     * The listener belongs to this adapter instance, so setting it affects only this adapter.
     */
    public PagoGanadoresLotNacionalAdapter.OnItemClickListener onItemClickListener;
    public int anterior = -1;

    public VentaLoteriaHandler objHandler;

    public PagoGanadoresLotNacionalAdapter(Context context, List<TicketsGanadoresLotNacional> lstCard) {
        mContext = context;
        mCards = lstCard;
    }

    public int nuPosition = -1;

    @Override
    public PagoGanadoresLotNacionalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter passes itself so the holder can look up the listener at click time rather
        // than at creation.
        ViewHolder viewHolder = new PagoGanadoresLotNacionalAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_info_tickets_ganadores, parent, false), this);

        return viewHolder;
    }

    // Setting the data on the view holder
    @Override
    public void onBindViewHolder(PagoGanadoresLotNacionalAdapter.ViewHolder holder, int position) {

        holder.bindData(mCards.get(position));


    }

    public void setOnItemClickListener(PagoGanadoresLotNacionalAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {

        return this.onItemClickListener;
    }

    // Return number of elements to populate
    @Override
    public int getItemCount() {
        return mCards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvValor, tvTicket;
        private ImageButton btnQuitar;

        private PagoGanadoresLotNacionalAdapter parent;

        public ViewHolder(View itemView, PagoGanadoresLotNacionalAdapter parent) {
            super(itemView);
            // Setting up views
            tvValor = (TextView) itemView.findViewById(R.id.tvValor);
            tvTicket = (TextView) itemView.findViewById(R.id.tvTicket);
            btnQuitar = (ImageButton) itemView.findViewById(R.id.btnQuitar);

            // Only the remove button is wired to this handler; tapping elsewhere in the row does
            // nothing here.
            btnQuitar.setOnClickListener(this);
            this.parent = parent;


        }

        // Filling the views with the data
        public void bindData(TicketsGanadoresLotNacional data) {
            tvTicket.setText(data.getSbTicket());

            // The prize is stored as a string and parsed with Double.parseDouble, so it must be
            // numeric or binding throws. For example, "1500" becomes 1500.0, Utilities formats it
            // with two decimals, and "$" is placed in front.
            tvValor.setText("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(data.getSbPremio())));
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before a pending data change is laid out. The value is passed to the
            // listener unchanged.
            int nuPositon = getAdapterPosition();
            OnItemClickListener onItemClickListener = parent.getOnItemClickListener();
            if (onItemClickListener != null) {
                // view.getId() is the remove button's id, since that button is the only view wired
                // here.
                onItemClickListener.onItemClick(this, nuPositon, view.getId());
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder viewHolder, int nuPositon, int id);
    }
}
