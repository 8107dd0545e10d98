/*
 * Adds the same space on all four sides of every RecyclerView item, so neighbouring items end up 2
 * × space apart while the outer edges get a single space.
 */
package com.belmenex.bookchildrensapp.flow;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	private int space;

	public SpaceItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view,
			RecyclerView parent, RecyclerView.State state) {
		outRect.top = space;
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
	}
}
