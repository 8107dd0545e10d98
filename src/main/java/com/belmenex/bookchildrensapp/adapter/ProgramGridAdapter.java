/*
 * Fills a grid of locally saved programs with a title, a cover image and a series badge, and shows
 * a clear icon on every cell while edit mode is on. The constructor fixes the cell size once, from
 * the grid's width or, before layout, from the screen width, and bindView passes that size with
 * each cover load. setEditMode redraws all cells so the clear icons appear or disappear together.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.datas.ProgramInfoData;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.MarqueeTextView;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public final class ProgramGridAdapter extends DataListAdapter implements StoragePaths {
    private Context context = null;
    private int rightMarginNormal = 0;
    private int topMargin = 0;
    private int rightMarginSeries = 0;

    private boolean editMode = false;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public ProgramGridAdapter(Context context, List<ProgramInfoData> items, GridView gridView) {
        super(context, items, R.layout.local_book_grid_item);
        this.context = context;
        rightMarginNormal = DensityUtils.dpToPx(this.context, 18);
        topMargin = DensityUtils.dpToPx(this.context, 0);
        rightMarginSeries  = DensityUtils.dpToPx(this.context, 15);

        int columns = gridView.getNumColumns();
        // A column count of zero or less falls back to 4, so the divisions below never use zero or
        // a negative count.
        if (columns <= 0) {
            columns = 4;
        }

        // Example at density 2 with 4 columns: 20dp × 4 = 160px, so an 1800px grid with no padding
        // gives (1800 - 160) / 4 = 410px wide and 390px high.
        int spaceInGrid = DensityUtils.dpToPx(context, 20) * columns;
        itemWidth = (gridView.getWidth() - spaceInGrid - gridView.getPaddingLeft() -
                gridView.getPaddingRight()) / columns;

        // A grid that has not been measured reports width 0, which gives a negative result. The
        // fallback subtracts 220dp from the screen width, e.g. (1920 - 440) / 4 = 370px at density
        // 2.
        if (itemWidth <= 0) {
            itemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 220)) / columns;
        }
        itemHeight = itemWidth - 20;
    }

    @Override
    public void bindView(ItemViewHolder holder, Object obj, int position) {
        ProgramInfoData program = (ProgramInfoData) obj;
        ImageView iv_clear_image = (ImageView) holder.findView(R.id.iv_clear_image);

        MarqueeTextView tv_itemName = (MarqueeTextView) holder.findView(R.id.tv_item_name);
        tv_itemName.setText(program.getProgramName());
        SimpleDraweeView sd_item_img = (SimpleDraweeView) holder.findView(R.id.sd_item_img);

        String picUrl = program.getProgramImage();

        // A missing program image is replaced by a fixed placeholder URL, so the encoding and the
        // load below always get a non-empty address.
        if (StringUtils.isEmpty(picUrl)) {
            picUrl = "http://test.picture.com:4444/test.jpg";
        }

        if (UrlUtils.containsChinese(picUrl)) {
            picUrl = UrlUtils.encodeUrl(picUrl);
        }

        String encodedFileUrl = picUrl;
        if (picUrl.contains(" ")) {
            encodedFileUrl = UrlUtils.encodeSpaces(picUrl);
        }
        Phoenix.with(sd_item_img).setWidth(itemWidth).setHeight(itemHeight).load(encodedFileUrl);

        ImageView iv_type_imageView = (ImageView) holder.findView(R.id.iv_type_imageView);
        // Program type 1 shows the badge, and other types hide it with INVISIBLE, which keeps its
        // space. Visibility is set in both branches because cells are recycled.
        if (program.getProgramtype() == 1) {
            if (!iv_type_imageView.isShown()) {
                iv_type_imageView.setVisibility(View.VISIBLE);
            }
            iv_type_imageView.setImageResource(R.mipmap.book_serise_bg);
        } else {
            if (iv_type_imageView.getVisibility() == View.VISIBLE) {
                iv_type_imageView.setVisibility(View.INVISIBLE);
            }
            iv_type_imageView.setImageResource(R.mipmap.book_serise_bg);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_type_imageView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_type_imageView.getId());

        if (program.getProgramtype() == 0) {
            layoutParams.topMargin = topMargin;
            layoutParams.rightMargin = rightMarginNormal;
        } else {
            layoutParams.topMargin = topMargin;
            layoutParams.rightMargin = rightMarginSeries;
        }

        // GONE is used rather than INVISIBLE, so the clear icon takes no space outside edit mode.
        if (editMode) {
            iv_clear_image.setVisibility(View.VISIBLE);
        } else {
            iv_clear_image.setVisibility(View.GONE);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }
}
