/*
 * Displays TableLotNacional records for a date range as seven-column rows: date, time, ticket
 * number, boleto, fraction, state and amount. onCreateViewHolder picks a separate row layout when
 * DISPLAY_MONITOR is set. bindData then sizes the columns from the summary popup's width on every
 * bind. In monitor mode the width goes to the LinearLayout around each field and the text grows;
 * otherwise the width goes to the TextViews themselves.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.ResumenLotNacionalHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.TableLotNacional;

import java.util.List;

public class LotNacionalRangoFechasAdapter extends RecyclerView.Adapter<LotNacionalRangoFechasAdapter.ViewHolder> {

 
    private Context mContext;
 
    private List<TableLotNacional> mDetail;

    public LotNacionalRangoFechasAdapter(Context mContext, List<TableLotNacional> mDetail) {
        this.mContext = mContext;
        this.mDetail = mDetail;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The _d2 layout is used on monitor displays. Both layouts need the seven tv ids because
        // bindData always fills them, but the seven lt containers are only dereferenced in monitor
        // mode.
        if(Constants.DISPLAY_MONITOR) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resumen_lot_nacional_rango_fechas_d2, parent, false), this);
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resumen_lot_nacional_rango_fechas, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(mDetail.get(position));
    }

    @Override
    public int getItemCount() {
        return mDetail.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPrimerCampoFecha;
        TextView tvSegundoCampoFecha;
        TextView tvTercerCampoFecha;
        TextView tvCuartoCampoFecha;
        TextView tvQuintoCampoFecha;
        TextView tvSextoCampoFecha;
        TextView tvSeptimoCampoFecha;

        /**
         * Containers around each field. They are sized only in monitor mode and left as the layout
         * defines them otherwise.
         */
        LinearLayout ltPrimerCampoFecha;
        LinearLayout ltSegundoCampoFecha;
        LinearLayout ltTercerCampoFecha;
        LinearLayout ltCuartoCampoFecha;
        LinearLayout ltQuintoCampoFecha;
        LinearLayout ltSextoCampoFecha;
        LinearLayout ltSeptimoCampoFecha;

        public ViewHolder(View view, LotNacionalRangoFechasAdapter cantidadRegistrosAdapter) {
            super(view);
            tvPrimerCampoFecha = (TextView) view.findViewById(R.id.tvPrimerCampoFecha);
            tvSegundoCampoFecha = (TextView) view.findViewById(R.id.tvSegundoCampoFecha);
            tvTercerCampoFecha = (TextView) view.findViewById(R.id.tvTercerCampoFecha);
            tvCuartoCampoFecha = (TextView) view.findViewById(R.id.tvCuartoCampoFecha);
            tvQuintoCampoFecha = (TextView) view.findViewById(R.id.tvQuintoCampoFecha);
            tvSextoCampoFecha = (TextView) view.findViewById(R.id.tvSextoCampoFecha);
            tvSeptimoCampoFecha = (TextView) view.findViewById(R.id.tvSeptimoCampoFecha);

            ltPrimerCampoFecha = (LinearLayout) view.findViewById(R.id.ltPrimerCampoFecha);
            ltSegundoCampoFecha = (LinearLayout) view.findViewById(R.id.ltSegundoCampoFecha);
            ltTercerCampoFecha = (LinearLayout) view.findViewById(R.id.ltTercerCampoFecha);
            ltCuartoCampoFecha = (LinearLayout) view.findViewById(R.id.ltCuartoCampoFecha);
            ltQuintoCampoFecha = (LinearLayout) view.findViewById(R.id.ltQuintoCampoFecha);
            ltSextoCampoFecha = (LinearLayout) view.findViewById(R.id.ltSextoCampoFecha);
            ltSeptimoCampoFecha = (LinearLayout) view.findViewById(R.id.ltSeptimoCampoFecha);

        }

        public void bindData(final TableLotNacional tableLotNacional) {

            // The width is fetched on every bind, so a change in the popup width shows up in every
            // row bound afterwards.
            int width = ResumenLotNacionalHandler.obtenerWidthPopUp();

            if(Constants.DISPLAY_MONITOR) {
                tvPrimerCampoFecha.setTextSize(20);
                tvSegundoCampoFecha.setTextSize(20);
                tvTercerCampoFecha.setTextSize(20);
                tvCuartoCampoFecha.setTextSize(20);
                tvQuintoCampoFecha.setTextSize(20);
                tvSextoCampoFecha.setTextSize(20);
                tvSeptimoCampoFecha.setTextSize(20);

                // Monitor columns, for a width of 840: 140 for the first, 120 for each of the next
                // five, then 105 for the last. Integer division drops any remainder.
                ltPrimerCampoFecha.getLayoutParams().width = width / 6;
                ltSegundoCampoFecha.getLayoutParams().width = width / 7;
                ltTercerCampoFecha.getLayoutParams().width = width / 7;
                ltCuartoCampoFecha.getLayoutParams().width = width / 7;
                ltQuintoCampoFecha.getLayoutParams().width = width / 7;
                ltSextoCampoFecha.getLayoutParams().width = width / 7;
                ltSeptimoCampoFecha.getLayoutParams().width = width / 8;
            } else {
                // On other displays the text views are sized directly. For a width of 840 they get
                // 168, 140, 168, 168, 120, 120 and 168.
                tvPrimerCampoFecha.getLayoutParams().width = width / 5;
                tvSegundoCampoFecha.getLayoutParams().width = width / 6;
                tvTercerCampoFecha.getLayoutParams().width = width / 5;
                tvCuartoCampoFecha.getLayoutParams().width = width / 5;
                tvQuintoCampoFecha.getLayoutParams().width = width / 7;
                tvSextoCampoFecha.getLayoutParams().width = width / 7;
                tvSeptimoCampoFecha.getLayoutParams().width = width / 5;
            }

            tvPrimerCampoFecha.setText(tableLotNacional.getSbFecha());
            tvSegundoCampoFecha.setText(tableLotNacional.getSbHora());
            tvTercerCampoFecha.setText(tableLotNacional.getSbNoTicket());
            tvCuartoCampoFecha.setText(tableLotNacional.getSbBoleto());
            tvQuintoCampoFecha.setText(tableLotNacional.getSbFraccion());
            tvSextoCampoFecha.setText(tableLotNacional.getSbEstado());
            // The amount is parsed as a double and formatted with two decimals behind a dollar
            // sign. A value that is not numeric throws NumberFormatException.
            tvSeptimoCampoFecha.setText("$" + Utilities.formatDoubleDosDecimales(Double.parseDouble(tableLotNacional.getSbValor())));

        }
    }

}
