/*
 * Binds keypad entries to key_item cells. Each KeyItem type picks a background selector, and only
 * ordinary keys show their number and letter text.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;

import com.belmenex.bookchildrensapp.R;
import com.belmenex.bookchildrensapp.datas.KeyItem;

import java.util.List;

/**
 * 数字键盘数据序列适配器
 */
public final class KeyGridAdapter extends DataListAdapter
{
    
    /**
     * 构造方法
     * @param context 上下文
     * @param keys 按键数据集合
     */
    public KeyGridAdapter(Context context, List<KeyItem> keys)
    {
        super(context, keys, R.layout.key_item);
    }
    
    @Override
    public void bindView(ItemViewHolder holder, Object data, int position)
    {
        KeyItem keyItem = (KeyItem)data;
        // Type 0 is an ordinary key with number and letters, 1 the clear key and 2 the delete key;
        // any other type sets nothing on the cell.
        switch (keyItem.getType())
        {
            case 0:
                // 普通的按键
                holder.setKeyBackground(R.drawable.key_item_selector);
                holder.setText(R.id.key_number_text, keyItem.getNumber());
                holder.setText(R.id.key_letter_text, keyItem.getLetters());
                break;
            case 1:
                // 清空按键
                holder.setKeyBackground(R.drawable.key_item_clear_selector);
                break;
            case 2:
                // 删除键
                holder.setKeyBackground(R.drawable.key_item_delete_selector);
                break;
            default:
                break;
        }
    }
}
