/*
 * Binds DetailSale entries into the item_detail_sale layout, following the same rules as
 * DetailSaleAdapter: value, consecutive and hour go into text fields, and the state picks a check
 * or cross icon. The adapter holds the caller's list by reference and reads one element per bind,
 * using its own context to load the drawables.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.DetailSale;

import java.util.List;

public class DetailSaleRefillAdapter extends RecyclerView.Adapter<DetailSaleRefillAdapter.ViewHolder> {


    private Context mContext;

    private List<DetailSale> mDetail;


    public DetailSaleRefillAdapter(Context mContext, List<DetailSale> lstLottery) {
        this.mContext = mContext;
        this.mDetail = lstLottery;

    }

    @NonNull
    @Override
    public DetailSaleRefillAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, while the icons use the context given to
        // the constructor, so both must be able to load this app's resources.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_sale, parent, false);
        return new DetailSaleRefillAdapter.ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailSaleRefillAdapter.ViewHolder holder, int position) {

        holder.bindData(mDetail.get(position));
    }


    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so an empty list shows no rows.
        return mDetail.size();
    }

    /**
     * Returns the live list, so changes made through it show only after the adapter is notified.
     */
    public List<DetailSale> getAllLoterias() {
        return mDetail;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private DetailSaleRefillAdapter parent;

        public TextView tvValue;
        public TextView tvConsecutive;
        public TextView tvHour;
        public ImageButton btnState;


        public ViewHolder(@NonNull View itemView, DetailSaleRefillAdapter parent) {
            super(itemView);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
            tvConsecutive = (TextView) itemView.findViewById(R.id.tvConsecutive);
            tvHour = (TextView) itemView.findViewById(R.id.tvHour);
            btnState = (ImageButton) itemView.findViewById(R.id.btnState);


        }


        public void bindData(DetailSale detailSale) {

            tvValue.setText(detailSale.getValue());
            tvConsecutive.setText(detailSale.getConsecutive());
            tvHour.setText(detailSale.getHour());

            // The state code must be non-null: exactly "A" selects the check icon and every other
            // value selects the cross.
            if (detailSale.getState().equals("A")) {
                btnState.setBackground(mContext.getResources().getDrawable(R.drawable.ic_baseline_check_24));
            } else {
                btnState.setBackground(mContext.getResources().getDrawable(R.drawable.ic_baseline_close_24));
            }

        }


    }


}
