/*
 * Fills a grid of book cards with a title, a play count, a cover image, a series badge and a new
 * badge. The constructor works out a fixed cell size once, from the grid's measured width or from
 * the screen width when the grid has no width yet, and bindView passes that size with every cover
 * load. Cover URLs fall back step by step to a fixed placeholder and are encoded before loading.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.datas.BookPageList;
import com.belmenex.bookchildrensapp.datas.ImageList;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.MarqueeTextView;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public final class MoreBookGridAdapter extends DataListAdapter implements StoragePaths {
    private Context context = null;
    private int rightMarginNormal = 0;
    private int topMargin = 0;
    private int rightMarginSeries = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;

    public MoreBookGridAdapter(Context context, List<BookPageList> items, GridView gridView) {
        super(context, items, R.layout.more_book_grid_item);
        this.context = context;
        rightMarginNormal = DensityUtils.dpToPx(this.context, 18);
        topMargin = DensityUtils.dpToPx(this.context, 0);
        rightMarginSeries  = DensityUtils.dpToPx(this.context, 15);

        // A column count of zero or less falls back to 5, so the divisions below never use zero or
        // a negative count.
        int columns = gridView.getNumColumns();
        if (columns <= 0) {
            columns = 5;
        }
        // Example at density 2 with 5 columns: 20dp × 5 = 200px of spacing, so a 1500px grid with
        // 20px padding on each side gives (1500 - 200 - 40) / 5 = 252px.
        int spaceInGrid = DensityUtils.dpToPx(context, 20) * columns;
        itemWidth = (gridView.getWidth() - spaceInGrid - gridView.getPaddingLeft() -
                gridView.getPaddingRight()) / columns;

        // A grid that has not been measured reports width 0, which makes the result above
        // negative. The fallback takes the screen width minus 370dp, e.g. (1920 - 740) / 5 = 236px
        // at density 2.
        if (itemWidth <= 0) {
            itemWidth = (ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 370)) / columns;
        }
        // The height is 20 pixels less than the width, not 20dp, so the gap between them does not
        // scale with density.
        itemHeight = itemWidth - 20;
    }

    @Override
    public void bindView(ItemViewHolder holder, Object obj, int position) {
        BookPageList info = (BookPageList) obj;

        TextView tv_listener_text = (TextView) holder.findView(R.id.tv_listener_text);
        int playCount = info.getPlayCount();
        // Counts above 99999 are shown in units of ten thousand with two decimals plus the
        // play_count suffix, e.g. 123456 → 12.35. String.format uses the default locale, so the
        // decimal separator may differ.
        if (playCount > 99999) {
            double count = playCount / 10000.0;
            tv_listener_text.setText(String.format("%.2f", count) + context.getResources().getString(R.string.play_count));
        } else {
            tv_listener_text.setText(String.valueOf(playCount));
        }

        MarqueeTextView tv_itemName = (MarqueeTextView) holder.findView(R.id.tv_item_name);
        tv_itemName.setText(info.getName());
        SimpleDraweeView sd_item_img = (SimpleDraweeView) holder.findView(R.id.sd_item_img);

        String picUrl = null;
        // For program type 1 the cover is the first image of type 0, else the first image in the
        // list, else getImage(). Other types use getImage() directly.
        if (info.getProgramtype() == 1) {
            List<ImageList> images = info.getImageList();
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).getType() == 0) {
                        picUrl = images.get(i).getFileurl();
                        break;
                    }
                }

                if (StringUtils.isEmpty(picUrl)) {
                    picUrl = images.get(0).getFileurl();
                }
            }

            if (StringUtils.isEmpty(picUrl)) {
                picUrl = info.getImage();
            }
        } else {
            picUrl = info.getImage();
        }

        if (StringUtils.isEmpty(picUrl)) {
            picUrl = "http://test.picture.com:4444/test.jpg";
        }

        // Encoding runs before the space check, so the space test sees the URL as encodeUrl
        // returned it.
        if (UrlUtils.containsChinese(picUrl)) {
            picUrl = UrlUtils.encodeUrl(picUrl);
        }

        String encodedFileUrl = picUrl;
        if (picUrl.contains(" ")) {
            encodedFileUrl = UrlUtils.encodeSpaces(picUrl);
        }
        Phoenix.with(sd_item_img).setWidth(itemWidth).setHeight(itemHeight).load(encodedFileUrl);

        ImageView iv_type_imageView = (ImageView) holder.findView(R.id.iv_type_imageView);
        // Each branch sets visibility itself because cells are recycled, and INVISIBLE keeps the
        // badge's space. isShown also checks the parents' visibility, so VISIBLE may be set again
        // on a badge that is already visible.
        if (info.getProgramtype() == 1) {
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

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView iv_new_image = (ImageView) holder.findView(R.id.iv_new_image);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, iv_type_imageView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, iv_type_imageView.getId());

        if (info.getProgramtype() == 0) {
            layoutParams.topMargin = topMargin;
            layoutParams.rightMargin = rightMarginNormal;
        } else {
            layoutParams.topMargin = topMargin;
            layoutParams.rightMargin = rightMarginSeries;
        }

        // The new badge shows only when the sequence time is greater than
        // UrlUtils.farFutureTimeMillis(). Both branches set visibility so a recycled cell does not
        // keep a stale badge.
        if (info.getSequencetime() > UrlUtils.farFutureTimeMillis()) {
            iv_new_image.setVisibility(View.VISIBLE);
        } else {
            iv_new_image.setVisibility(View.INVISIBLE);
        }
    }
}
