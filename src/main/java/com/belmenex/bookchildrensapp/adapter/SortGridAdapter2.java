/*
 * Binds sort tags to grid cells; each cell shows only the icon resource its SortData carries, set
 * as the ImageView background.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.SortData;

import java.util.List;

/**
 * 排序适配器
 */
public final class SortGridAdapter2 extends DataListAdapter
{
    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 选中标签下标
     */
    private int selectedPosition = -1;

    /**
     * 构造方法
     * @param context 上下文
     * @param tags 排序标签
     */
    public SortGridAdapter2(Context context, List<SortData> tags)
    {
        super(context, tags, R.layout.sort_grid_item);
        this.context = context;
    }

    /**
     * The ImageView is looked up through the holder's cached findView, so repeated binds of the
     * same row skip searching the layout again.
     */
    @Override
    public void bindView(ItemViewHolder holder, Object data, int position)
    {
        // 获取排序标签数据
        SortData tag = (SortData)data;
        // 获取标签控件
        ImageView tagIcon = (ImageView)holder.findView(R.id.iv_sort_item);
        // 设置标签图标
        tagIcon.setBackgroundResource(tag.getmIconId());
	}
}
