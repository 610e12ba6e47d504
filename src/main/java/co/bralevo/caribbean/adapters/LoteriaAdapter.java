/*
 * Binds each Loteria in the list to a checkbox row and writes the box's new state back into that
 * same Loteria on every click, so the caller's list itself holds the selection. After the flag is
 * set, the optional listener is told, with the holder and its adapter position.
 */
package co.bralevo.caribbean.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import co.bralevo.caribbean.R;
import co.bralevo.caribbean.objects.Loteria;

import java.util.List;

/**
 * Lists the lotteries with a CheckBox each; checking a row sets that Loteria's selected flag,
 * which the dialogs read back when the user confirms.
 */
public class LoteriaAdapter extends RecyclerView.Adapter<LoteriaAdapter.ViewHolder> {

    /**
     * Kept by reference: setSelected in onClick changes the caller's own objects, and getItemCount
     * follows the list's current size.
     */
    private List<Loteria> mLoteria;
    private OnItemClickListener onItemClickListener;

    public LoteriaAdapter(Context ctx, List<Loteria> aLoteria) {
        this.mLoteria = aLoteria;
    }

    public void setOnItemClickListener(LoteriaAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public LoteriaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loteria, parent, false);
        return new LoteriaAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both the text and the checked state are set on every bind, so a recycled row never keeps
        // the previous lottery's tick.
        holder.bindData(mLoteria.get(position));
    }

    @Override
    public int getItemCount() {
        return mLoteria.size();
    }

    public interface OnItemClickListener {
        void onItemClick(LoteriaAdapter.ViewHolder item, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CheckBox chkLoteria;

        public ViewHolder(View itemView) {
            super(itemView);
            chkLoteria = itemView.findViewById(R.id.chkLoteria);
            // The listener is on the CheckBox itself, which toggles before it calls onClick, so
            // isChecked() there already gives the new value.
            chkLoteria.setOnClickListener(this);
        }

        public void bindData(Loteria data) {
            chkLoteria.setText(data.getNombre());
            chkLoteria.setChecked(data.isSelected());
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the row is being removed or the adapter is waiting for
            // a layout; the click is dropped rather than written to an unknown item.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mLoteria.get(position).setSelected(chkLoteria.isChecked());
            // The listener is optional; with none set, only the Loteria's flag changes.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, position);
            }
        }
    }
}
