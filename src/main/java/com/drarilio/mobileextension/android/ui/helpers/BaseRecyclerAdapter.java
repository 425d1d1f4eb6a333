package com.drarilio.mobileextension.android.ui.helpers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.helpers.interfaces.OnItemClick;

import java.util.ArrayList;

/**
 * Basic recycler view adapter
 *
 * @param <T> type of list
 * @param <E> viewHolder type
 */
public abstract class BaseRecyclerAdapter<T, E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E> {

    /**
     * Starts empty, so getItemCount is 0 before setList.
     */
    private ArrayList<T> list = new ArrayList<>();
    private OnItemClick<T> onItemClick;
    private OnItemClick<T> onItemLongClick;

    /**
     * Set objects in RV adapter
     */
    public void setList(ArrayList<T> list) {
        // The caller's list is stored, not copied. Later outside changes appear only after a
        // notify call, and null breaks getItemCount.
        this.list = list;
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        // Every add refreshes all rows, so no per-item animation runs.
        notifyDataSetChanged();
    }

    public void add(int pos, T item) {
        // pos must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
        this.list.add(pos, item);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick<T> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(OnItemClick<T> onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public E onCreateViewHolder(ViewGroup viewGroup, int i) {
        return getViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(getRowLayoutId(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(E viewHolder, int position) {
        T item = list.get(position);
        // Listeners are attached at bind time, so changing one affects only rows bound afterwards.
        if (onItemClick != null) {
            viewHolder.itemView.setOnClickListener(v -> onItemClick.onClick(item));
        }
        if (onItemLongClick != null) {
            viewHolder.itemView.setOnLongClickListener(v -> {
                onItemLongClick.onClick(item);
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
        bind(viewHolder, item, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Get object with this position
     */
    public T getItem(int position) {
        int size = this.list.size();
        // Returns null at or past the end instead of throwing. With 3 items, position 3 gives
        // null.
        if (size == 0 || size <= position) {
            return null;
        } else {
            return list.get(position);
        }
    }

    /**
     * get object list
     */
    public ArrayList<T> getList() {
        // Returns the live list. Edits to it need a notify call to show.
        return list;
    }

    /**
     * Init viewHolder
     *
     * @param rowView - new row
     * @return init viewHolder
     */
    protected abstract E getViewHolder(View rowView);

    /**
     * To fill in the viewHolder
     *
     * @param viewHolder - current viewHolder
     * @param item       - current object
     * @param position   - current position
     */
    protected abstract void bind(E viewHolder, T item, int position);

    /**
     * Get layout
     *
     * @return layout
     */
    protected abstract int getRowLayoutId();
}
