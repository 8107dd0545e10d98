package com.belmenex.bookchildrensapp.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmenex.bookchildrensapp.R;

/**
 * 列表视图持有类
 */
public final class ItemViewHolder
{
    /**
     * 上下文
     */
    private Context context = null;
    
    /**
     * 视图集合
     */
    private SparseArray<View> views = null;
    
    /**
     * 列表项视图
     */
    View itemView = null;
    
    /**
     * 构造方法
     * @param context 上下文
     * @param parent 父容器
     * @param layoutId 列表项布局下标
     */
    public ItemViewHolder(Context context, ViewGroup parent, int layoutId)
    {
        this.context = context;
        this.views = new SparseArray<>();
        // 加载列表项布局
        this.itemView = LayoutInflater.from(context).inflate(layoutId,
                parent,
                false);
        // Lets code that only holds the item view get this holder back through getTag().
        this.itemView.setTag(this);
    }
    
    /**
     * 查找相关的控件
     * @param viewId 控件下标
     * @param <T> 控件类型
     * @return 控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int viewId)
    {
        View view = views.get(viewId);
        // Each id is looked up once and then cached. An id that is not in the layout caches null
        // and is searched again on every call.
        if (view == null)
        {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: if T does not match the real view type, the caller gets a
        // ClassCastException at the assignment.
        return (T)view;
    }
    
    /**
     * 设置文本框
     * @param viewId 文本框关联的视图下标
     * @param value 文本内容
     * @return 列表项视图持有对象
     */
    public ItemViewHolder setText(@IdRes int viewId, String value)
    {
        // viewId must name a TextView in this item layout.
        TextView textView = findView(viewId);
        textView.setText(value);
        return this;
    }
    
    /**
     * 设置键盘背景
     * @param resId 资源文件下标
     * @return 列表项视图持有对象
     */
    public ItemViewHolder setKeyBackground(int resId)
    {
        // Only valid for layouts that contain rl_key_item, such as the key item layout.
        View keyItem = findView(R.id.rl_key_item);
        keyItem.setBackgroundResource(resId);
        return this;
    }
}
