/*
 * Checks ListActivity's paging for the anime category and its failure on an unknown type.
 */
package com.norveren.AtlasPlus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norveren.AtlasPlus.Class.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    @Test
    public void listsTheFirstPageThenAppendsTheNextAtTheBottom() {
        // With no "data" extra the category comes from Module.type; 1 is the one titled 动画番剧.
        Module.type = 1;
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        RecyclerView re = list.findViewById(R.id.re);
        List<String> titles = Stand.titles("anime");
        Ui.waitUntil(() -> re.getAdapter() != null);
        assertEquals("动画番剧", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // The first page holds the category's first four posts, in file order.
        assertEquals(titles.subList(0, 4), shown(re));

        Ui.idle(2000);
        re.scrollBy(0, 10000);
        // Reaching the bottom again before the page arrives asks for no second copy of it.
        re.scrollBy(0, -10);
        re.scrollBy(0, 10000);
        Ui.waitUntil(() -> shown(re).size() > 4);
        Ui.runFor(1000);
        // Exactly eight titles shows that the second bottom hit added no duplicate page.
        assertEquals(titles.subList(0, 8), shown(re));
    }

    @Test
    public void anUnknownTypeFailsToLoad() {
        // A "data" extra of 7 matches no category: the title falls back to 呵~忒 and the load fails
        // with a toast.
        ListActivity list = Robolectric.buildActivity(ListActivity.class, new Intent().putExtra("data", 7)).setup().get();
        assertEquals("呵~忒", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        Ui.waitUntil(() -> "加载失败".equals(Ui.toast()));
    }

    /**
     * Reads the titles straight from the adapter's data, in display order.
     */
    static List<String> shown(RecyclerView re) {
        return ((ListAdapter) re.getAdapter()).getData().stream().map(d -> d.title).collect(java.util.stream.Collectors.toList());
    }
}
