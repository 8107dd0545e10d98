/*
 * Shows category names as a single-choice list where one row has a highlighted background. The
 * caller moves the highlight with setSelectedPosition, which redraws every visible row so the old
 * row loses the highlight and the new one gains it.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;

import java.util.List;

public final class BookSortListAdapter extends DataListAdapter {
    private Context context = null;
    private int selectedPosition = 0;

    public BookSortListAdapter(Context context, List<CategoryDatas> items) {
        super(context, items, R.layout.book_sort_list_item);
        this.context = context;
    }

    @Override
    public void bindView(ItemViewHolder holder, Object obj, int position) {
        CategoryDatas info = (CategoryDatas) obj;
        TextView tv_sort_name = (TextView) holder.findView(R.id.tv_sort_name);
        tv_sort_name.setText(info.getName());
        // Both branches set a background because rows are recycled, and a reused row would
        // otherwise keep the highlight of the item it showed before.
        if (selectedPosition == position) {
            tv_sort_name.setBackgroundResource(R.mipmap.submenu_left_list_bg_sel);
        } else {
            tv_sort_name.setBackgroundResource(R.mipmap.submenu_left_list_bg);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
