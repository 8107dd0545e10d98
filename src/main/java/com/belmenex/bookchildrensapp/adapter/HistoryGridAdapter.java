/*
 * Binds saved program records to grid cells that show only a cover image, sized to fit the grid's
 * columns. The constructor computes one image width and height from the grid's current
 * measurements, falling back to a share of screen width when the grid has none yet. bindView then
 * normalises each image address and loads it at that size through the Fresco helper.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.widget.GridView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

/**
 * 历史程序列表数据适配器
 */
public final class HistoryGridAdapter extends DataListAdapter implements StoragePaths
{
    /**
     * 上下文
     */
    private Context context = null;
    
    /**
     * 图片宽度
     */
    private int imageWidth = 0;
    
    /**
     * 图片高度
     */
    private int imageHeight = 0;
    
    /**
     * 构造方法
     * @param context 上下文
     * @param historys 历史数据
     * @param gridView 历史表格视图
     */
    public HistoryGridAdapter(Context context,
            List<ProgramInfoData> historys,
            GridView gridView)
    {
        super(context, historys, R.layout.home_history_grid_item);
        this.context = context;
        // Each image width is (grid width - columns × horizontal spacing - left and right padding)
        // / columns. Example: width 900, 3 columns, spacing 20 and padding 30 on each side give
        // (900-60-60)/3 = 260, with height 240.
        int numColumns = gridView.getNumColumns();
        if (numColumns <= 0)
        {
            // 默认列数为3
            numColumns = 3;
        }
        // 设置图片宽度
        this.imageWidth = (gridView.getWidth()
                - (numColumns * gridView.getHorizontalSpacing())
                - gridView.getPaddingLeft() - gridView.getPaddingRight())
                / numColumns;
        // A grid not yet laid out reports width 0, so the result is zero or negative. Example: a
        // 1920-pixel screen then gives (int)(1920/2.3) = 834, and 834/3 = 278.
        if (this.imageWidth <= 0)
        {
            // 宽度默认为屏幕宽度的2.3分之一再按列数均分
            this.imageWidth = (int)(ScreenUtils.getScreenWidth(context) / 2.3)
                    / numColumns;
        }
        // 设置图片高度
        this.imageHeight = this.imageWidth - 20;
    }
    
    @Override
    public void bindView(ItemViewHolder holder, Object data, int position)
    {
        // 获取数据项
        ProgramInfoData program = (ProgramInfoData)data;
        // 获取图片控件
        final SimpleDraweeView img = (SimpleDraweeView)holder.findView(
                R.id.home_history_item_img);
        String uri = program.getProgramImage();
        // An empty address falls back to a fixed default image address.
        if (StringUtils.isEmpty(uri))
        {
            // URL为空时使用默认地址
            uri = "http://test.picture.com:4444/test.jpg";
        }
        // Addresses are rewritten in a fixed order: Chinese characters are encoded first, then any
        // remaining spaces.
        if (UrlUtils.containsChinese(uri))
        {
            // 进行URL编码
            uri = UrlUtils.encodeUrl(uri);
        }
        if (uri.contains(" "))
        {
            // 替换掉URL中的空格
            uri = UrlUtils.encodeSpaces(uri);
        }
        // 显示图片，设置宽度，高度
        Phoenix.with(img).setWidth(imageWidth).setHeight(imageHeight).load(uri);
    }
}
