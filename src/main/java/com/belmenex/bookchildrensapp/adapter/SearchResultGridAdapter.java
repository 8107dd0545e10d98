/*
 * Fills the search result grid with the same card layout as the book grid: title, play count,
 * cover, series badge and new badge. The cell size is computed once in the constructor from the
 * width passed in, with a fallback based on the screen, and is reused for every cover load. Here
 * type 2 marks a series item, and only those items look through their image list for a cover.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.config.StoragePaths;
import com.belmenex.bookchildrensapp.datas.BookSearchPageList;
import com.belmenex.bookchildrensapp.datas.ImageList;
import com.belmenex.bookchildrensapp.g.UrlUtils;
import com.belmenex.bookchildrensapp.widget.MarqueeTextView;
import com.common.commontool.util.DensityUtils;
import com.common.commontool.util.ScreenUtils;
import com.common.commontool.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.Phoenix;

import java.util.List;

public final class SearchResultGridAdapter extends DataListAdapter implements StoragePaths {
    private Context context = null;
    /**
     * Holds the list given at construction, apart from the list the base class reads.
     */
    private List<BookSearchPageList> pageList = null;
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * gridWidth is the available width in pixels, and the width is always split into 4
     * columns.
     */
    public SearchResultGridAdapter(Context context, List pageList, int gridWidth) {
        super(context, pageList, R.layout.more_book_grid_item);
        this.context = context;
        this.pageList = pageList;
        // Example at density 2: 20dp × 4 = 160px, so a gridWidth of 1000 gives (1000 - 160) / 4 =
        // 210px.
        int spaceInGrid = DensityUtils.dpToPx(context, 20) * 4;
        itemWidth = (gridWidth - spaceInGrid) / 4;

        // At density 2, a gridWidth of 160px or less makes the result zero or negative. The
        // fallback divides the screen width by 1.8, truncates it, then divides by 4, e.g. 1920 /
        // 1.8 → 1066 → 266px.
        if (itemWidth <= 0) {
            itemWidth = (int)(ScreenUtils.getScreenWidth(context) / 1.8f) / 4;
        }
        // The gap is 20 pixels, not 20dp, so it stays fixed across densities, and a 210px width
        // gives a 190px height.
        itemHeight = itemWidth - 20;
    }

    @Override
    public void bindView(ItemViewHolder holder, Object obj, int position) {
        BookSearchPageList bookSearchPageList = (BookSearchPageList) obj;

        TextView tv_listener_text = (TextView) holder.findView(R.id.tv_listener_text);
        int playCount = bookSearchPageList.getPlayCount();
        // Counts above 99999 are shown in ten-thousands with two decimals and the play_count
        // suffix, e.g. 250000 → 25.00. Lower counts show the raw number.
        if (playCount > 99999) {
            double count = playCount / 10000.0;
            tv_listener_text.setText(String.format("%.2f", count) + context.getResources().getString(R.string.play_count));
        } else {
            tv_listener_text.setText(String.valueOf(playCount));
        }

        MarqueeTextView tv_itemName = (MarqueeTextView) holder.findView(R.id.tv_item_name);
        tv_itemName.setText(bookSearchPageList.getName());
        SimpleDraweeView sd_item_img = (SimpleDraweeView) holder.findView(R.id.sd_item_img);

        String picUrl = null;
        // For type 2 the cover is the first image whose type is 0, else the first image, else
        // getImage(). A null or empty list goes straight to getImage().
        if (bookSearchPageList.getType() == 2) {
            List<ImageList> images = bookSearchPageList.getImageList();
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
                picUrl = bookSearchPageList.getImage();
            }
        } else {
            picUrl = bookSearchPageList.getImage();
        }

        // Any URL that is still empty becomes a fixed placeholder, so the encoding steps never see
        // null.
        if (StringUtils.isEmpty(picUrl)) {
            picUrl = "http://test.picture.com:4444/test.jpg";
        }

        if (UrlUtils.containsChinese(picUrl)) {
            picUrl = UrlUtils.encodeUrl(picUrl);
        }

        // The space check runs on the URL after encodeUrl, so both encodings can apply to the same
        // address.
        String encodedFileUrl = picUrl;
        if (picUrl.contains(" ")) {
            encodedFileUrl = UrlUtils.encodeSpaces(picUrl);
        }
        Phoenix.with(sd_item_img).setWidth(itemWidth).setHeight(itemHeight).load(encodedFileUrl);

        ImageView iv_type_imageView = (ImageView) holder.findView(R.id.iv_type_imageView);
        // Visibility is set in both branches because cells are recycled, and INVISIBLE keeps the
        // badge's space.
        if (bookSearchPageList.getType() == 2) {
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
        // Both branches set visibility, so a recycled cell does not keep a new badge from an
        // earlier item.
        if (bookSearchPageList.getSequencetime() > UrlUtils.farFutureTimeMillis()) {
            iv_new_image.setVisibility(View.VISIBLE);
        } else {
            iv_new_image.setVisibility(View.INVISIBLE);
        }
    }
}
