/*
 * Shows each category as an icon. It picks the icon by matching the category name against the
 * localized names of the Chinese and English book categories.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.CategoryDatas;

import java.util.List;

public final class SortGridAdapter extends DataListAdapter {
    private Context context = null;

    public SortGridAdapter(Context context, List<CategoryDatas> items) {
        super(context, items, R.layout.sort_grid_item);
        this.context = context;
    }

    @Override
    public void bindView(ItemViewHolder holder, Object obj, int position) {
        CategoryDatas info = (CategoryDatas) obj;

        ImageView iv_icon = (ImageView) holder.findView(R.id.iv_sort_item);
        // equals is called on the resource string, so a null name does not throw and gets the role
        // icon, as does any other name that does not match.
        if (context.getResources().getString(R.string.chinese_book).equals(info.getName())) {
            iv_icon.setImageResource(R.drawable.book_chinese_selector);
        } else if (context.getResources().getString(R.string.english_book).equals(info.getName())) {
            iv_icon.setImageResource(R.drawable.book_english_selector);
        } else {
            iv_icon.setImageResource(R.drawable.book_role_selector);
        }
    }
}
