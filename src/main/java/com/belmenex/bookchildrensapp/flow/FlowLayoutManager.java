/*
 * Lays RecyclerView items out like wrapped text. Each item sits right of the previous one, and an
 * item that would cross the right padding edge starts a new row, placed below the tallest item of
 * the current row. Every layout pass scraps all attached views and places every adapter item again
 * from the top-left padding corner.
 */
package com.belmenex.bookchildrensapp.flow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：列表项从左到右排列，排不下时换行，每行顶部、左侧对齐
 */
public final class FlowLayoutManager extends RecyclerView.LayoutManager {

	@Override
	public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int x = left;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getItemCount(); i++) {
			View child = recycler.getViewForPosition(i);
			addView(child);
			// Decorated sizes include the item decoration's offsets, such as SpaceItemDecoration.
			measureChildWithMargins(child, 0, 0);
			int width = getDecoratedMeasuredWidth(child);
			int height = getDecoratedMeasuredHeight(child);
			// The x > left test keeps an item wider than the row from wrapping forever. For
			// example, with a row 300 wide, an item 350 wide at x = left stays on its own row and
			// overflows it.
			if (x + width > right && x > left) {
				x = left;
				y += rowHeight;
				rowHeight = 0;
			}
			layoutDecorated(child, x, y, x + width, y + height);
			x += width;
			rowHeight = Math.max(rowHeight, height);
		}
	}
}
