/*
 * Renders the rows of a daily sales table inside a popup, where each row has three to six text
 * columns. validarColumnas picks the column count from which trailing fields of the VentasDia item
 * are non-null. bindData then splits the width returned by DetailSaleHandler.obtenerWidthPopUp
 * evenly among the visible column layouts, hides the unused ones, and sets alignment and text.
 * Because RecyclerView reuses holders, bindData first restores visibility and the fifth field's
 * text size, and only then applies the case for the current row. When Constants.DISPLAY_MONITOR is
 * set, all six fields use a larger text size.
 */
package co.bralevo.caribbean.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.fragments.DetailSaleFragment;
import co.bralevo.caribbean.handlers.DetailSaleHandler;
import co.bralevo.caribbean.help.Constants;
import co.bralevo.caribbean.objects.VentasDia;

import java.util.List;

public class VentasDiaTittleAdapter extends RecyclerView.Adapter<VentasDiaTittleAdapter.ViewHolder> {

    private Context mContext;
    private List<VentasDia> mVentasDia;
    private Fragment mFragment;
    private Activity mActivity;

    public DetailSaleHandler objHandler;

    public VentasDiaTittleAdapter(Context mContext, List<VentasDia> mNumerosGanadores, Activity activity, DetailSaleFragment fragment) {
        this.mContext = mContext;
        this.mVentasDia = mNumerosGanadores;
        this.mActivity = activity;
        this.mFragment = fragment;
    }
    @NonNull
    @Override
    public VentasDiaTittleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_info_ventas_dias, parent, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull VentasDiaTittleAdapter.ViewHolder holder, int position) {
        holder.bindData(mVentasDia.get(position));
    }

    @Override
    public int getItemCount() {
        return mVentasDia.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvPrimerCampo;
        public TextView tvSegundoCampo;
        public TextView tvTercerCampo;
        public TextView tvCuartoCampo;
        public TextView tvQuintoCampo;
        public TextView tvSextoCampo;
        public LinearLayout lt1;
        public LinearLayout lt2;
        public LinearLayout lt3;
        public LinearLayout lt4;
        public LinearLayout lt5;
        public LinearLayout lt6;
        /**
         * Pixel size of the fifth field's text as it stands after construction, including the
         * DISPLAY_MONITOR override. bindData uses it to undo the smaller size given to rows marked
         * ANULADO.
         */
        private float quintoTextSizePx;

        public VentasDiaTittleAdapter parent;

        public ViewHolder(@NonNull View itemView, VentasDiaTittleAdapter parent) {
            super(itemView);

            tvPrimerCampo = itemView.findViewById(R.id.tvPrimerCampo);
            tvSegundoCampo = itemView.findViewById(R.id.tvSegundoCampo);
            tvTercerCampo = itemView.findViewById(R.id.tvTercerCampo);
            tvCuartoCampo = itemView.findViewById(R.id.tvCuartoCampo);
            tvQuintoCampo = itemView.findViewById(R.id.tvQuintoCampo);
            lt1 = itemView.findViewById(R.id.lt1);
            lt2 = itemView.findViewById(R.id.lt2);
            lt3 = itemView.findViewById(R.id.lt3);
            lt4 = itemView.findViewById(R.id.lt4);
            lt5 = itemView.findViewById(R.id.lt5);
            lt6 = itemView.findViewById(R.id.lt6);
            tvSextoCampo = itemView.findViewById(R.id.tvSextoCampo);

            // The one-argument setTextSize takes sp units, so 15 here means 15sp.
            if(Constants.DISPLAY_MONITOR){
                tvPrimerCampo.setTextSize(15);
                tvSegundoCampo.setTextSize(15);
                tvTercerCampo.setTextSize(15);
                tvCuartoCampo.setTextSize(15);
                tvQuintoCampo.setTextSize(15);
                tvSextoCampo.setTextSize(15);
            }
            // Read after the override above, so the saved base size matches what this holder shows
            // by default.
            quintoTextSizePx = tvQuintoCampo.getTextSize();

            this.parent = parent;

        }

        public void bindData(VentasDia data){

            // Always 3, 4, 5 or 6, as returned by validarColumnas.
            int columnas = validarColumnas(data);

            // Integer division drops the remainder: a width of 1000 split into 3 columns gives 333
            // each. The first two layouts are visible in every case, so their widths are set for
            // every row.
            lt1.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
            lt2.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;

            tvPrimerCampo.setText(data.getSbPrimerDato());
            tvSegundoCampo.setText(data.getSbSegundoDato());

            // Undoes what an earlier row may have changed on this recycled holder. Without it, a
            // holder last bound to a 3-column row would keep lt4 to lt6 hidden, or keep a shrunken
            // fifth field.
            lt4.setVisibility(View.VISIBLE);
            lt5.setVisibility(View.VISIBLE);
            lt6.setVisibility(View.VISIBLE);
            // COMPLEX_UNIT_PX is required because the saved value is in pixels. The one-argument
            // form would read it as sp and scale it a second time.
            tvQuintoCampo.setTextSize(TypedValue.COMPLEX_UNIT_PX, quintoTextSizePx);

            switch (columnas){
                // Three columns: only the first three layouts show, and the third is aligned to
                // the end because it is the last column.
                case 3:


                    lt6.setVisibility(View.GONE);
                    lt5.setVisibility(View.GONE);
                    lt4.setVisibility(View.GONE);
                    tvTercerCampo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    lt3.setGravity(Gravity.END);
                    lt3.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;

                    tvTercerCampo.setText(data.getSbTercerDato());
                    break;
                // Four columns: the fifth and sixth are hidden, the third layout is centered, and
                // the fourth text is aligned to the end because it is the last column.
                case 4:

                    lt6.setVisibility(View.GONE);
                    lt5.setVisibility(View.GONE);

                    lt1.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt2.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt3.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt4.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;

                    tvCuartoCampo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    lt3.setGravity(Gravity.CENTER);

                    tvTercerCampo.setText(data.getSbTercerDato());
                    tvCuartoCampo.setText(data.getSbCuartoDato());

                    break;
                // Five columns: only the sixth is hidden, the fourth is centered, and the fifth is
                // aligned to the end because it is the last column.
                case 5:

                    lt6.setVisibility(View.GONE);

                    lt3.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt4.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt5.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;

                    lt4.setGravity(Gravity.CENTER);
                    tvQuintoCampo.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    tvCuartoCampo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


                    tvTercerCampo.setText(data.getSbTercerDato());
                    tvCuartoCampo.setText(data.getSbCuartoDato());
                    tvQuintoCampo.setText(data.getSbQuintoDato());

                    // Off the monitor display, a voided row (fifth field equal to ANULADO) gets an
                    // 8sp fifth field. This case is reached only when the fifth field is non-null,
                    // so equals is called on a real string here.
                    if(!Constants.DISPLAY_MONITOR) {
                        if (data.getSbQuintoDato().equals("ANULADO")) {
                            tvQuintoCampo.setTextSize(8);
                        }
                    }

                    break;
                // Six columns: all layouts show, the fourth and fifth are centered, and the sixth
                // is aligned to the view end.
                case 6:
                    lt3.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt4.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt5.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;
                    lt6.getLayoutParams().width = DetailSaleHandler.obtenerWidthPopUp() / columnas;

                    lt6.setGravity(Gravity.END);
                    tvSextoCampo.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                    tvQuintoCampo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    tvCuartoCampo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


                    tvTercerCampo.setText(data.getSbTercerDato());
                    tvCuartoCampo.setText(data.getSbCuartoDato());
                    tvQuintoCampo.setText(data.getSbQuintoDato());
                    tvSextoCampo.setText(data.getSbSextoDato());

                    // Same 8sp shrink for ANULADO rows as in the five-column case.
                    if(!Constants.DISPLAY_MONITOR) {
                        if (data.getSbQuintoDato().equals("ANULADO")) {
                            tvQuintoCampo.setTextSize(8);
                        }
                    }

                    break;
                // Not reached, since validarColumnas returns only 3, 4, 5 or 6.
                default:

                    break;
            }
        }
    }

    /**
     * Counts columns from the highest-numbered non-null field among the fourth to sixth, without
     * checking the fields before it. A row with only the sixth set gives 6, a row with the fourth
     * and fifth set gives 5, and a row with none of them set gives 3. The first three fields are
     * always counted.
     */
    public int validarColumnas(VentasDia obj){

        int NUM_COLUMNS = 3;

        if(obj.getSbSextoDato() != null){
            NUM_COLUMNS = 6;
        }
        else{
            if(obj.getSbQuintoDato() != null){
                NUM_COLUMNS = 5;
            }
            else{
                if(obj.getSbCuartoDato() != null){
                    NUM_COLUMNS = 4;
                }
            }
        }

        return NUM_COLUMNS;
    }
}
