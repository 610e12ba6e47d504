/*
 * Shows a list of winning tickets in a RecyclerView, one row per item with its consecutive number,
 * lottery, prize and status. onCreateViewHolder inflates the row layout, and the ViewHolder
 * constructor looks up its four TextViews once. onBindViewHolder passes the item at the given
 * position to bindData, which fills those views. The adapter keeps the list it was given rather
 * than a copy, so changes the caller makes to it show up once the adapter is notified.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.TicketsGanadores;

import java.util.ArrayList;
import java.util.List;

public class TicketsGanadoresAdapter extends RecyclerView.Adapter<TicketsGanadoresAdapter.ViewHolder> {

    private Context mContext;
    private List<TicketsGanadores> mTicketsGanadores;
    /**
     * Static, so one listener is shared by every instance of this adapter, and setting it through
     * any instance replaces it for all of them.
     */
    private static OnItemClickListener onItemClickListener;

    public TicketsGanadoresAdapter(Context mContext, List<TicketsGanadores> mTicketsGanadores) {
        this.mContext = mContext;
        this.mTicketsGanadores = mTicketsGanadores;
    }

    public TicketsGanadoresAdapter(ArrayList<TicketsGanadores> list) {
        this.mTicketsGanadores = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        TicketsGanadoresAdapter.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return this.onItemClickListener;
    }

    @NonNull
    @Override
    public TicketsGanadoresAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ticket_ganadores, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketsGanadoresAdapter.ViewHolder holder, int position) {
        holder.bindData(mTicketsGanadores.get(position));
    }


    /**
     * Returns the same list object the adapter renders, so edits made through it change what is
     * displayed.
     */
    public List<TicketsGanadores> getAllLoterias(){
        return mTicketsGanadores;
    }

    @Override
    public int getItemCount() {
        return mTicketsGanadores.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvConsecutivo;
        public TextView tvLoterias;
        public TextView tvPremio;
        public TextView tvEstado;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvConsecutivo = itemView.findViewById(R.id.tvConsecutivo);
            tvLoterias = itemView.findViewById(R.id.tvLoteriasSpinner);
            tvPremio = itemView.findViewById(R.id.tvPremio);
            tvEstado = itemView.findViewById(R.id.tvEstado);
        }

        public void bindData(TicketsGanadores data){
            // The four fields are written on every bind, so a recycled holder never keeps text
            // from an earlier row.
            tvConsecutivo.setText(data.getConsecutivo());
            tvLoterias.setText(data.getLoteria());
            // The prize is stored as a string: it is parsed to a double, formatted to two decimals
            // by Utilities, and prefixed with RD$. A non-numeric value makes parseDouble throw
            // NumberFormatException, and a null value makes it throw NullPointerException, during
            // binding.
            tvPremio.setText(String.format("RD$%s", Utilities.formatDoubleDosDecimales(Double.parseDouble(data.getValorpremio()))));
            tvEstado.setText(data.getEstado());
        }
    }

    public interface  OnItemClickListener {
        void onItemClick(TicketsGanadoresAdapter.ViewHolder itemView, int position);
    }
}
