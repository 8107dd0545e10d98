/*
 * Shows a list of hot words in a RecyclerView, one flow_laout_item view per string, and reports
 * clicks by position through the public itemClickListener. setWords swaps in a new list and
 * redraws every item.
 */
package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;

import java.util.List;

public final class HotWordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private List<String> words = null;

    private Context context = null;

    public interface OnItemClickListener
    {
        /**
         * 列表项点击事件
         * @param position 列表项下标
         */
        void onItemClick(int position);
    }

    /**
     * Must be assigned before any item is clicked, because the click handler calls it without a
     * null check.
     */
    public OnItemClickListener itemClickListener = null;

    public HotWordsAdapter(List<String> words, Context context)
    {
        this.words = words;
        this.context = context;
    }

    /**
     * 设置热词列表
     * @param words 热词列表
     */
    public final void setWords(List<String> words)
    {
        // The new list is kept by reference, and the count comes from it directly, so it must not
        // be null.
        this.words = words;
        // 刷新列表
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // 实例化列表项ViewHolder
        View wordView = View.inflate(context, R.layout.flow_laout_item, null);
        return new HotWordViewHolder(wordView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        HotWordViewHolder hotHolder = (HotWordViewHolder)holder;
        // The position is captured at bind time and passed unchanged to the listener when that
        // view is clicked.
        hotHolder.wordText.setText(words.get(position));

        // Items are made focusable so key navigation can reach each word.
        holder.itemView.setFocusable(true);
        // 设置点击事件监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return words.size();
    }

    /**
     * Looks up the word TextView once when the holder is created, so binding only sets text.
     */
    final class HotWordViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * 热词文本框
         */
        private TextView wordText = null;

        /**
         * 构造方法
         * @param itemView 列表项视图
         */
        public HotWordViewHolder(View itemView)
        {
            super(itemView);
            // 查找相关控件
            wordText = (TextView)itemView.findViewById(R.id.tv_hot_words_item);
        }
    }
}
