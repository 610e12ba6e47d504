/*
 * Hooks a BancaAdapter into ItemTouchHelper: vertical drags go to swap, and swipes left or right
 * go to removeAt, both by the holders' adapter positions.
 */
package co.bralevo.caribbean.help;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import co.bralevo.caribbean.adapters.BancaAdapter;

/**
 * Drag moves a bet row, swipe removes it.
 */
public class BancaTouchHelper extends ItemTouchHelper.SimpleCallback {
    private BancaAdapter mBancaAdapter;

    public BancaTouchHelper(BancaAdapter bancaAdapter) {
        // The first mask sets the drag directions and the second the swipe directions.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mBancaAdapter = bancaAdapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mBancaAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was applied, so the drag carries on from
        // the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        mBancaAdapter.removeAt(viewHolder.getAdapterPosition());
    }
}
