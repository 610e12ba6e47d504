/*
 * Displays TableLotNacional records as five-column rows: transaction number, date, time, ticket
 * count and amount. Each bind recomputes the column widths from the summary popup's width given by
 * ResumenLotNacionalHandler.obtenerWidthPopUp, and enlarges the text when DISPLAY_MONITOR is set.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.ResumenLotNacionalHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.help.Utilities;
import co.bralevo.caribbean.objects.TableLotNacional;

import java.util.List;

public class LotNacionalCantidadRegistrosAdapter extends RecyclerView.Adapter<LotNacionalCantidadRegistrosAdapter.ViewHolder> {

    private Context mContext;
    private List<TableLotNacional> mDetail;

    public LotNacionalCantidadRegistrosAdapter(Context mContext, List<TableLotNacional> mDetail) {
        this.mContext = mContext;
        this.mDetail = mDetail;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resumen_lot_nacional_por_registros, parent, false),this);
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
        TextView tvPrimerCampo;
        TextView tvSegundoCampo;
        TextView tvTercerCampo;
        TextView tvCuartoCampo;
        TextView tvQuintoCampo;

        public ViewHolder(View view, LotNacionalCantidadRegistrosAdapter cantidadRegistrosAdapter) {
            super(view);
            tvPrimerCampo = (TextView) view.findViewById(R.id.tvPrimerCampo);
            tvSegundoCampo = (TextView) view.findViewById(R.id.tvSegundoCampo);
            tvTercerCampo = (TextView) view.findViewById(R.id.tvTercerCampo);
            tvCuartoCampo = (TextView) view.findViewById(R.id.tvCuartoCampo);
            tvQuintoCampo = (TextView) view.findViewById(R.id.tvQuintoCampo);
        }

        public void bindData(TableLotNacional tableLotNacional) {

            // The width is read again on every bind, and each column gets a fixed fraction of it
            // with integer division truncating the result. Example: a width of 600 gives 120, 150,
            // 120, 100 and 120. The new widths are written into each view's existing LayoutParams.
            int width = ResumenLotNacionalHandler.obtenerWidthPopUp();

            tvPrimerCampo.getLayoutParams().width = width / 5;
            tvSegundoCampo.getLayoutParams().width = width / 4;
            tvTercerCampo.getLayoutParams().width = width / 5;
            tvCuartoCampo.getLayoutParams().width = width / 6;
            tvQuintoCampo.getLayoutParams().width = width / 5;
           
            if(Constants.DISPLAY_MONITOR) {
                // setTextSize(float) works in scaled pixels, so monitor displays get 20sp text.
                // Otherwise the row layout's own size stays in effect.
                tvPrimerCampo.setTextSize(20);
                tvSegundoCampo.setTextSize(20);
                tvTercerCampo.setTextSize(20);
                tvCuartoCampo.setTextSize(20);
                tvQuintoCampo.setTextSize(20);
            }

            tvPrimerCampo.setText(tableLotNacional.getSbNuTransaccion());
            tvSegundoCampo.setText(tableLotNacional.getSbFecha());
            tvTercerCampo.setText(tableLotNacional.getSbHora());
            tvCuartoCampo.setText(tableLotNacional.getSbCantTicket());
            // The amount string is parsed as a double and shown with two decimals after a dollar
            // sign. A value that is not a number makes Double.parseDouble throw
            // NumberFormatException, and a null value throws NullPointerException.
            tvQuintoCampo.setText("$" + Utilities.formatDoubleDosDecimales(Double.parseDouble(tableLotNacional.getSbValor())));
        }
    }

}
