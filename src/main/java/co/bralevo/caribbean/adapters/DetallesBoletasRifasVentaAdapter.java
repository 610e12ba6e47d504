/*
 * Shows the tickets of one parent row of DetallesRifasAdapter, one row per object in a JSONArray.
 * Each row has the main and secondary numbers, the series count, a dollar-formatted value and a
 * checkbox taken from the object's blEstado flag. The checkbox state comes only from the JSON on
 * each bind. A tap does not change this adapter's data; it calls
 * DetallesRifasAdapter.ValidacionCheckPadrehijo, which rewrites the parent's static data list and
 * notifies the parent adapter. The parent then builds a fresh child adapter for the row while
 * rebinding, and that is how the new check states reach the screen.
 */
package co.bralevo.caribbean.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.help.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetallesBoletasRifasVentaAdapter extends RecyclerView.Adapter<DetallesBoletasRifasVentaAdapter.ViewHolder> {
    private Context context;
    private JSONArray childItems;
    public int posicionPadre;
    public DetallesRifasAdapter detallesRifasAdapter;
    private List<Boolean> checkboxStates;
    public List<Integer> lstIdBoletas = new ArrayList<>();
    public List<String> lstNumeros = new ArrayList<>();



    public DetallesBoletasRifasVentaAdapter(Context context, JSONArray childItems, int posicionPadres, DetallesRifasAdapter dtDetallesRifasAdapter) {
        this.context = context;
        this.childItems = childItems;
        this.posicionPadre = posicionPadres;
        this.detallesRifasAdapter = dtDetallesRifasAdapter;





    }

    /**
     * Rebinds every row from childItems, and the boolean argument has no effect on what is done.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateAdapterState(boolean isButtonSelected) {
        // Actualiza el estado del adaptador
        notifyDataSetChanged();
    }

    public View itemView1;

    class ViewHolder extends RecyclerView.ViewHolder {




        TextView tvDetalleRifas1;
        TextView tvDetalleRifas2;
        TextView tvDetalleRifas3;
        TextView tvDetalleRifas4;
        CheckBox flCheckSelected;


        ViewHolder(View itemView) {
            super(itemView);
            // Each new holder overwrites itemView1, so it holds the view of the most recently
            // created holder.
            itemView1 = itemView; // Sustitución de la instancia local por la global

            tvDetalleRifas1 = itemView.findViewById(R.id.tvDetalleRifas1);
            tvDetalleRifas2 = itemView.findViewById(R.id.tvDetalleRifas2);
            tvDetalleRifas3 = itemView.findViewById(R.id.tvDetalleRifas3);
            tvDetalleRifas4 = itemView.findViewById(R.id.tvDetalleRifas4);
            flCheckSelected = itemView.findViewById(R.id.flCheckSelectedRifas);

        }

        public void bindData(DetallesRifasAdapter detallesRifasAdapter1){

            // The listener is set again on every bind, so it refers to the parent adapter passed
            // in at that bind.
            flCheckSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean status = flCheckSelected.isChecked();
                    boolean activarIncidentes = flCheckSelected.isChecked();

                    // If the holder is detached, the position is -1 and the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Every entry of lstIdBoletas equals posicionPadre, so this passes the parent
                    // row index and this ticket's index. The parent then sets this ticket's
                    // blEstado and the group's flag. Unchecking makes the flag false, while
                    // checking makes it true only if no ticket is left unchecked after the update.
                    // For example, with three tickets of which one is unchecked, checking it gives
                    // true; with two unchecked, checking one leaves the flag false.
                    DetallesRifasAdapter.ValidacionCheckPadrehijo(status, lstIdBoletas.get(position), position, detallesRifasAdapter1);

                }
            });

        }
    }









    // Este método se llama para obtener el ViewHolder correspondiente a la vista de elemento.

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {




        View view = LayoutInflater.from(context).inflate(R.layout.item_boletas_detalladas_rifas, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            JSONObject childItem = childItems.getJSONObject(position);

            // One entry is appended on every bind, rebinds included, so the list grows over time
            // and every entry holds posicionPadre.
            lstIdBoletas.add(posicionPadre);


            holder.tvDetalleRifas1.setText(childItem.getString("nuNumeroPrincipal"));
            holder.tvDetalleRifas2.setText(childItem.getString("nuNumeroSecun"));
            holder.tvDetalleRifas3.setText(childItem.getString("nuCanSerie"));

            // nuValorRifa is read as a string and parsed to a double before formatting, so a
            // non-numeric value throws NumberFormatException.
            holder.tvDetalleRifas4.setText("$"+Utilities.formatDoubleDosDecimales(Double.parseDouble(String.valueOf(childItem.getString("nuValorRifa")))));

            holder.flCheckSelected.setChecked(childItem.getBoolean("blEstado"));

            holder.bindData(detallesRifasAdapter);

        } catch (JSONException e) {
            // A missing or mistyped key is rethrown as an unchecked exception, so the bind fails
            // instead of going on.
            throw new RuntimeException(e);
        }
    }





    @Override
    public int getItemCount() {
        return childItems.length();
    }






}
