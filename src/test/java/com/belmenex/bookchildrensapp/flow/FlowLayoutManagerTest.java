/*
 * Builds a RecyclerView with FlowLayoutManager and a 5 px SpaceItemDecoration over five 90 by 30
 * px text views, then measures and lays it out at 300 by 300 px and reads the children's positions
 * straight after.
 */
package com.belmenex.bookchildrensapp.flow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Words flow left to right and wrap to a new row, with the item decoration's spacing. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutManagerTest {

    @Test
    public void itemsWrapIntoLeftAlignedRows() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new FlowLayoutManager());
        list.addItemDecoration(new SpaceItemDecoration(5));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView word = new TextView(parent.getContext());
                word.setLayoutParams(new RecyclerView.LayoutParams(90, 30));
                return new RecyclerView.ViewHolder(word) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        // EXACTLY specs fix the width at which the rows wrap.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 300);

        // Each word takes 90 + 2 x 5 px: three fit in a row of 300 px.
        assertEquals(5, list.getChildAt(0).getLeft());
        // Item 1's slot starts where item 0's ends, at 100, plus its own 5 px left offset.
        assertEquals(105, list.getChildAt(1).getLeft());
        assertEquals(list.getChildAt(0).getTop(), list.getChildAt(2).getTop());
        // Item 3's slot would end at 400, past 300, so it opens a new row at 5.
        assertEquals(5, list.getChildAt(3).getLeft());
        // The new row sits at least item 0's bottom offset plus item 3's top offset below the
        // first row.
        assertTrue(list.getChildAt(3).getTop() >= list.getChildAt(0).getBottom() + 10);
    }
}
