/*
 * Connects RecyclerView gestures to the sale rows held by JuegamasAdapter: dragging up or down
 * swaps two rows, and swiping left or right removes one. The adapter and handler live in static
 * fields, so the most recently constructed helper replaces them for every instance and for
 * removeItemManually.
 */
package co.bralevo.caribbean.help;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import co.bralevo.caribbean.adapters.JuegamasAdapter;
import co.bralevo.caribbean.handlers.JuegaMasHandler;

public class JuegamasTouchHelper extends ItemTouchHelper.SimpleCallback {
    private static JuegamasAdapter mJuegaMasAdapter;
    private static JuegaMasHandler mJuegaMasHandler;

    public JuegamasTouchHelper(JuegamasAdapter juegaMasAdapter, JuegaMasHandler _juegaMasHandler) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        mJuegaMasAdapter = juegaMasAdapter;
        mJuegaMasHandler = _juegaMasHandler;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        mJuegaMasAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // Read before removeAt, so this is the last index as it stood before the swipe; with 3
        // rows it is 2.
        int lastPosition = mJuegaMasHandler.lstJuegamasItem.size() - 1;
        mJuegaMasAdapter.removeAt(viewHolder.getAdapterPosition());
        mJuegaMasAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
        mJuegaMasAdapter.notifyDataSetChanged();
        // Swiping away the last row starts a new empty sale row
        if (lastPosition == viewHolder.getPosition()) {
            mJuegaMasHandler.addNewVenta();
            mJuegaMasHandler.nuPosicionColumna = 1;
        }
    }

    /**
     * Static, and it uses the fields set by the constructor, so calling it before any helper has
     * been built throws NullPointerException.
     */
    public static void removeItemManually(int position) {
        mJuegaMasAdapter.removeAt(position);
    }
}
