/*
 * Base for the list and grid adapters in this package. It holds the item list and a row layout,
 * and getView hands each position to the subclass's bindView along with a holder for the row.
 * Subclasses extend it without a type argument, so their bindView receives Object and casts it.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class DataListAdapter<T> extends BaseAdapter {
    private Context context = null;
    private List<T> items = null;
    private @LayoutRes int layoutResId;

    public DataListAdapter(Context context, List<T> items, @LayoutRes int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so list widgets never ask getView for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced through setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = convertView == null ? new ItemViewHolder(context, parent, layoutResId) :
                (ItemViewHolder) convertView.getTag();
        bindView(holder, items.get(position), position);
        return holder.itemView;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public abstract void bindView(ItemViewHolder holder, T obj, int position);
}
