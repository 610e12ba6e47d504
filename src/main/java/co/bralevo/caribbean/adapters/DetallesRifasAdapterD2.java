/*
 * Shows raffle ticket details in a RecyclerView, one row per DetalleRifas, and groups rows in a
 * row that share a raffle name under one title and column header. onBindViewHolder decides whether
 * the header shows by comparing each row's name with the name of the row before it. It then fills
 * the two numbers, the series and a dollar-prefixed value. Clicks on a row's btnQuitarDetalleRifa
 * go through the ViewHolder to the adapter and then to the OnItemClickListener it holds, so
 * setOnItemClickListener must be called before clicks reach any code.
 */
package co.bralevo.caribbean.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.DetalleRifas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetallesRifasAdapterD2 extends RecyclerView.Adapter<DetallesRifasAdapterD2.ViewHolder>{

    /**
     * The constructor replaces this empty default with the caller's list by reference, so the
     * caller's later changes show only after a RecyclerView notify call.
     */
    private List<DetalleRifas> lstRifas = new ArrayList<>();
    private Context context;
    /**
     * Each instance of this adapter keeps its own listener.
     */
    private OnItemClickListener onItemClickListener;
    private String sbNombreRifa = "";
    private Map<String, Boolean> titleVisibilityMap = new HashMap<>();

    public DetallesRifasAdapterD2(Context context, List<DetalleRifas> lstRifas) {
        this.context = context;
        this.lstRifas = lstRifas;
        initializeTitleVisibilityMap();
    }

    /**
     * Walks the list in order and sets a name to true when it differs from the previous row's
     * name, or to false when it repeats that name. Because the keys are names, a name that comes
     * back after another group is overwritten: for A, A, B, A the puts are A=true, A=false,
     * B=true, A=true. A null name throws NullPointerException at the equals call.
     */
    private void initializeTitleVisibilityMap() {
        // Clearing first means a rebuild starts from nothing instead of merging with old entries.
        titleVisibilityMap.clear();
        // El título solo es visible en la primera rifa de cada grupo con el mismo nombre
        String sbNombreRifaAnterior = "";
        for (DetalleRifas rifa : lstRifas) {
            String sbNombreRifa = rifa.getSbNombreRifa();
            if (!sbNombreRifa.equals(sbNombreRifaAnterior)) {
                titleVisibilityMap.put(sbNombreRifa, true);
                sbNombreRifaAnterior = sbNombreRifa;
            } else {
                titleVisibilityMap.put(sbNombreRifa, false);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boletas_detalles_rifas, parent, false);
        return new ViewHolder(view, this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DetalleRifas objDetalleRifas = lstRifas.get(position);
        String sbNombreRifa = objDetalleRifas.getSbNombreRifa();

        // The first row has no predecessor to compare with, so it always shows the title and the
        // column header.
        if (objDetalleRifas == lstRifas.get(0)) {
            holder.ltTittleRifas.setVisibility(View.VISIBLE);
            holder.ltColumns.setVisibility(View.VISIBLE);
            holder.tvTittleRifa.setText(sbNombreRifa);
        } else {
            // Obtén el nombre de la rifa actual y el anterior.
            String sbNombreRifaAnterior = lstRifas.get(position - 1).getSbNombreRifa();


            // Si el nombre de la rifa actual es igual al anterior, oculta las vistas.
            if (sbNombreRifa.equals(sbNombreRifaAnterior)) {
                // Example: names A, A, B give position 0 visible, position 1 hidden and position 2
                // visible, because only position 1 matches the row before it.
                holder.ltTittleRifas.setVisibility(View.GONE);
                holder.ltColumns.setVisibility(View.GONE);
            } else {
                // Visibility is set in every branch because holders are recycled, and a holder
                // reused from a repeated row would otherwise keep GONE.
                holder.ltTittleRifas.setVisibility(View.VISIBLE);
                holder.ltColumns.setVisibility(View.VISIBLE);
                holder.tvTittleRifa.setText(sbNombreRifa);
            }
        }

        holder.tvDetalleRifas1.setText(objDetalleRifas.getNumeroPrincipal());

        holder.tvDetalleRifas2.setText(objDetalleRifas.getNumeroSecundario());

        holder.tvDetalleRifas3.setText(objDetalleRifas.getSerie());

        // Double.parseDouble throws NumberFormatException for text that is not numeric and
        // NullPointerException for null, and either one fails this bind.
        double valor = Double.parseDouble(objDetalleRifas.getValor());

        holder.tvDetalleRifas4.setText("$" + Utilities.formatDoubleDosDecimales(valor, 2));
    }

    public void setOnItemClickListener(DetallesRifasAdapterD2.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public DetallesRifasAdapterD2.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return lstRifas.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes when rows before it are inserted or removed.
        return position;
    }

    public interface OnItemClickListener  {
        /**
         * menuPosition receives the id of the row's root view, not the id of the button that was
         * clicked.
         */
        void onItemClick(DetallesRifasAdapterD2.ViewHolder item, int position, int menuPosition);
    }

    /**
     * Keeps its adapter in parent and looks up the listener only at click time, so a listener set
     * after holders exist is still used.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        DetallesRifasAdapterD2 parent;
        TextView tvDetalleRifas1, tvDetalleRifas2, tvDetalleRifas3, tvDetalleRifas4, tvTittleRifa;
        ImageButton btnQuitarDetalleRifa;
        LinearLayout ltTittleRifas, ltColumns;

        ViewHolder(View itemView, DetallesRifasAdapterD2 parent) {
            super(itemView);

            tvDetalleRifas1 = itemView.findViewById(R.id.tvDetalleRifas1);
            tvDetalleRifas2 = itemView.findViewById(R.id.tvDetalleRifas2);
            tvDetalleRifas3 = itemView.findViewById(R.id.tvDetalleRifas3);
            tvDetalleRifas4 = itemView.findViewById(R.id.tvDetalleRifas4);
            ltTittleRifas = itemView.findViewById(R.id.ltTittleRifas);
            tvTittleRifa = itemView.findViewById(R.id.tvTittleRifa);
            btnQuitarDetalleRifa = itemView.findViewById(R.id.btnQuitarDetalleRifa);
            ltColumns = itemView.findViewById(R.id.ltColumns);

            btnQuitarDetalleRifa.setOnClickListener(this);

            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while adapter updates
            // are pending, and that value is passed on unchanged.
            int item = getAdapterPosition();
            DetallesRifasAdapterD2.OnItemClickListener onItemClickListener = parent.getOnItemClickListener();
            // With no listener set, the click is ignored.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(this, item, itemView.getId());
        }

    }
}
