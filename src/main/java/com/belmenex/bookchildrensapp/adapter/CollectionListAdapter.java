/*
 * Draws the button images for a collection screen's action menu, where position 0 is the edit or
 * exit-edit button and position 1 the cancel-all button. Two flags pick the image set, and they
 * are set through setMenuFocus and setSelectAllMode. Each setter triggers a full redraw, so every
 * button shows both flags at once.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.belmenex.bookchildrensapp.R;

import java.util.List;

public final class CollectionListAdapter extends DataListAdapter {
    private Context context = null;
    private int editPosition = 0;
    private boolean menuFocused = false;
    private boolean selectAllMode = false;
    public CollectionListAdapter(Context context, List<ImageView> items) {
        super(context, items, R.layout.collection_list_item);
        this.context = context;
    }

    /**
     * The four combinations of menuFocused and selectAllMode decide each button's image.
     */
    @Override
    public void bindView(ItemViewHolder holder, Object obj, int position) {
        ImageView iv_item = (ImageView) holder.findView(R.id.iv_sort_item);
        // The focused states use the selector drawables or the image ending in _sel, while the
        // unfocused states use the plain images.
        if (menuFocused) {
            if (selectAllMode) {
                if (position == 0) {
                    iv_item.setBackgroundResource(R.drawable.collection_exit_edit_selector);
                } else if (position == 1) {
                    iv_item.setBackgroundResource(R.drawable.cancel_all_selector);
                }

            } else {
                // Outside select-all mode only the first button is visible, and every other
                // position gets a transparent background so it shows nothing.
                if (position == 0) {
                    iv_item.setBackgroundResource(R.mipmap.collect_button_edit_sel);
                } else {
                    iv_item.setBackgroundResource(R.color.transparent);
                }
            }
        } else {
            if (selectAllMode) {
                if (position == 0) {
                    iv_item.setBackgroundResource(R.mipmap.collect_button_exit);
                } else {
                    iv_item.setBackgroundResource(R.mipmap.collect_button_cancel);
                }
            } else {
                if (position == 0) {
                    iv_item.setBackgroundResource(R.mipmap.collect_button_edit);
                } else {
                    iv_item.setBackgroundResource(R.color.transparent);
                }
            }
        }
    }

    /**
     * editPosition is stored along with the focus flag; only the flag takes effect on the redraw.
     */
    public void setMenuFocus(boolean menuFocused, int editPosition) {
        this.editPosition = editPosition;
        this.menuFocused = menuFocused;
        notifyDataSetChanged();
    }

    /**
     * Switching select-all mode swaps position 0 between the edit and exit images and brings up
     * the cancel button at position 1.
     */
    public void setSelectAllMode(boolean selectAllMode) {
        this.selectAllMode = selectAllMode;
        notifyDataSetChanged();
    }
}
