/*
 * Renders a list of draw records as RecyclerView rows, each record a JSONObject with the keys
 * dtfecha, lotNumero and lotSerie. onBindViewHolder passes the record and its position to the
 * holder. A missing key makes JSONObject.get throw, and that exception is rethrown unchecked. The
 * holder relabels the first row and collapses the series section for records whose series is "-".
 * It restores heights captured when the holder was built, so recycled rows lay out correctly.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.handlers.VentasRifasHandler;
import co.bralevo.caribbean.help.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RifasItemSorteos extends RecyclerView.Adapter<RifasItemSorteos.ViewHolder> {

    private Context mContext;

    private ArrayList<JSONObject> mCards;

    public TextView tv_title_rifas;

    private VentasRifasHandler ventasRifasHandler;

    public int anterior=-1;
    /**
     * Pixel heights used for the collapsed item and its parent row. They are adapter-wide fields,
     * and in monitor mode bindData lowers them to 40 and 50, where they then stay.
     */
    public int nuHeigthReactive = 80;
    public int nuHeigthReactiveParent = 100;

    public View vAnterior;
    public ViewHolder itemAnterior;

    public RifasItemSorteos(Context context, ArrayList<JSONObject> cards) {
        mContext = context;
        mCards    = cards;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rifas_sorteos, parent, false), this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject productosRifas = mCards.get(position);
        try {
            holder.bindData(productosRifas,position);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {

        public TextView tv_Descripcion;
        TextView myTextView;
        TextView myTextView2;
        TextView myTextView3;
        TextView myTextView4;

        LinearLayout item_sorteos;
        LinearLayout padre_item_sorteos;
        LinearLayout ccopcional;

        public TextView tv_title_rifas;

        public FrameLayout flOperadorSelected;
        public RelativeLayout relativeLayout;
        public RelativeLayout btnButtonDetalles;

        private RifasItemSorteos parent;
        /**
         * Heights and label are read from the inflated layout before any bind changes them, so a
         * recycled holder can be reset when it shows a different kind of row.
         */
        private final int alturaPadreOriginal;
        private final int alturaItemOriginal;
        private final CharSequence textoTipoOriginal;
        public ViewHolder(View itemView,RifasItemSorteos parent) {
            super(itemView);
            myTextView = (TextView)itemView.findViewById(R.id.tv_fecha_rifa);
            myTextView2 = (TextView)itemView.findViewById(R.id.tv_numero_lot_rifa);
            myTextView3 = (TextView)itemView.findViewById(R.id.tv_serie_lot_rifa);
            myTextView4 = (TextView)itemView.findViewById(R.id.tv_tipo_sorteo);
            textoTipoOriginal = myTextView4.getText();
            ccopcional  = (LinearLayout) itemView.findViewById(R.id.ccopcionalnumero);
            item_sorteos = (LinearLayout) itemView.findViewById(R.id.item_sorteos);
            padre_item_sorteos = (LinearLayout) itemView.findViewById(R.id.ltPadreitemSorteo);
            alturaPadreOriginal = padre_item_sorteos.getLayoutParams().height;
            alturaItemOriginal = item_sorteos.getLayoutParams().height;
            this.parent = parent;
        }

        public void bindData(JSONObject productosRifas,int position) throws JSONException {
           // Only the first row sets this label. Other rows show the text the layout gives it.
           if (position==0){
               myTextView4.setText(R.string.lbl_fecha_pp);
           }else{
               myTextView4.setText(textoTipoOriginal);
           }
            // Values are shown through toString(), so JSON numbers appear as Java renders them,
            // with no extra formatting.
            myTextView.setText(productosRifas.get("dtfecha").toString());
            myTextView2.setText(productosRifas.get("lotNumero").toString());
            // No series: hide the series row and shrink the item
            if ("-".equals(productosRifas.get("lotSerie").toString())){
                ccopcional.setVisibility(View.GONE);
                if(Constants.DISPLAY_MONITOR) {
                    nuHeigthReactiveParent= 50;
                    nuHeigthReactive = 40;
                }
                // Example: lotSerie "-" with DISPLAY_MONITOR false gives the parent 100 px and the
                // item 80 px; with the flag true they get 50 px and 40 px. Changing the height on
                // the existing LayoutParams does not trigger a layout by itself, hence the
                // requestLayout call.
                padre_item_sorteos.getLayoutParams().height = nuHeigthReactiveParent;
                item_sorteos.getLayoutParams().height = nuHeigthReactive;
                item_sorteos.requestLayout();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item_sorteos.getLayoutParams();
                item_sorteos.setLayoutParams(params);
            }else{
                // Undoes an earlier collapse, since a holder that showed a "-" row may be reused
                // here.
                ccopcional.setVisibility(View.VISIBLE);
                padre_item_sorteos.getLayoutParams().height = alturaPadreOriginal;
                item_sorteos.getLayoutParams().height = alturaItemOriginal;
                item_sorteos.requestLayout();
                myTextView3.setText(productosRifas.get("lotSerie").toString());
            }




        }
    }
}
