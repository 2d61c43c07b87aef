/*
 * Provides a generic RecyclerView adapter that keeps its rows in an ArrayList and leaves the row
 * layout, holder creation and binding to subclasses. onCreateViewHolder inflates getRowLayoutId()
 * and wraps the result with getViewHolder. onBindViewHolder takes the item at the position,
 * attaches the click and long-click callbacks that are set, then hands off to bind. Every mutator
 * calls notifyDataSetChanged, so the whole list redraws on each change.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kr.dorretix.util.interfaces.OnItemClick;

public abstract class BaseRecyclerAdapter<T,E extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<E>  {

    private ArrayList<T> list;
    private OnItemClick<T> onItemClick;
    private OnItemClick<T> onItemLongClick;

    public BaseRecyclerAdapter() {
        list = new ArrayList<>();
    }

    /**
     * The given list becomes the backing list itself, so changes made through the caller's
     * reference or getList show here. It must not be null, since getItemCount calls size on it.
     */
    public void setList(ArrayList<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void add(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, T item) {
        list.add(index, item);
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick<T> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnItemLongClick(OnItemClick<T> onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    @Override
    public E onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getRowLayoutId(), parent, false);
        return getViewHolder(view);
    }

    @Override
    public void onBindViewHolder(E holder, int position) {
        final T item = list.get(position);
        // Each listener captures the item of this bind, so a reused row view reports the item it
        // shows now rather than an earlier one.
        if (onItemClick != null) holder.itemView.setOnClickListener(view -> onItemClick.onClick(item));
        if (onItemLongClick != null)
            holder.itemView.setOnLongClickListener(view -> {
                onItemLongClick.onClick(item);
                // Returning true consumes the long press, so a click does not also fire for the
                // same touch.
                return true;
            });
        bind(holder, item, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public T getItem(int position) {
        int size = list.size();
        // Returns null instead of throwing when the position is past the end, e.g. size 3 and
        // position 3, or when the list is empty.
        if (size == 0 || size <= position) return null;
        return list.get(position);
    }

    public ArrayList<T> getList() {
        return list;
    }

    protected abstract void bind(E holder, T item, int position);

    protected abstract int getRowLayoutId();

    protected abstract E getViewHolder(View view);


}
