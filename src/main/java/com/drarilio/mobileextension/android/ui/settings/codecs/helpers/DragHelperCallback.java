/*
 * Connects ItemTouchHelper to the codec adapter. A long press starts a vertical drag, each step of
 * the drag is passed to onItemMove, and once the row is released onChange recomputes the
 * priorities. Swiping is disabled.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs.helpers;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;

    public DragHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        // Swipe flags of 0 allow no swipe direction, which matches isItemViewSwipeEnabled.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags) | makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so it keeps tracking the row
        // at its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // do nothing
    }

    /**
     * Called when {@link ItemTouchHelper dragging} state changes.
     * ItemTouchHelper.ACTION_STATE_IDLE - 0
     * ItemTouchHelper.ACTION_STATE_SWIPE - 1
     * ItemTouchHelper.ACTION_STATE_DRAG - 2
     **/
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state marks the end of a drag, so priorities are written once per drop rather
        // than on each intermediate move.
        if (actionState==ItemTouchHelper.ACTION_STATE_IDLE) mAdapter.onChange();
        super.onSelectedChanged(viewHolder, actionState);
    }
}
