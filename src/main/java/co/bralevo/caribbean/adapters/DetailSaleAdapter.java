/*
 * Shows DetailSale entries as rows of value, consecutive number and hour, with a check or cross
 * icon as the state button's background. The adapter keeps the caller's list by reference, and
 * each bind reads one element and picks the icon from that entry's state code. The drawables are
 * loaded through the adapter's context, so the adapter must be built with a Context that can load
 * this app's resources.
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

public class DetailSaleAdapter extends RecyclerView.Adapter<DetailSaleAdapter.ViewHolder> {


    private Context mContext;

    private List<DetailSale> mDetail;


    public DetailSaleAdapter(Context mContext, List<DetailSale> lstLottery) {
        this.mContext = mContext;
        this.mDetail = lstLottery;

    }

    @NonNull
    @Override
    public DetailSaleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detail_sale, parent, false);
        return new DetailSaleAdapter.ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailSaleAdapter.ViewHolder holder, int position) {

        holder.bindData(mDetail.get(position));
    }


    @Override
    public int getItemCount() {
        return mDetail.size();
    }

    /**
     * Returns the displayed list itself, not a copy.
     */
    public List<DetailSale> getAllLoterias() {
        return mDetail;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private DetailSaleAdapter parent;

        public TextView tvValue;
        public TextView tvConsecutive;
        public TextView tvHour;
        public ImageButton btnState;


        public ViewHolder(@NonNull View itemView, DetailSaleAdapter parent) {
            super(itemView);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
            tvConsecutive = (TextView) itemView.findViewById(R.id.tvConsecutive);
            tvHour = (TextView) itemView.findViewById(R.id.tvHour);
            btnState = (ImageButton) itemView.findViewById(R.id.btnState);


        }


        public void bindData(DetailSale detailSale) {

            // The three texts come straight from the entry with no formatting, so the row shows
            // them exactly as the getters return them.
            tvValue.setText(detailSale.getValue());
            tvConsecutive.setText(detailSale.getConsecutive());
            tvHour.setText(detailSale.getHour());

            // Only the exact state "A" gives the check icon, and any other code, including
            // lowercase "a", gives the cross. A null state throws, since equals is called on it.
            if (detailSale.getState().equals("A")) {
                btnState.setBackground(mContext.getResources().getDrawable(R.drawable.ic_baseline_check_24));
            } else {
                btnState.setBackground(mContext.getResources().getDrawable(R.drawable.ic_baseline_close_24));
            }

        }


    }


}
