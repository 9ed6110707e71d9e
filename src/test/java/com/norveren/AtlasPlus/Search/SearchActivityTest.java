/*
 * Drives SearchActivity from the keyword box through to its results. An empty keyword sends
 * nothing, and 夏日 pages through matching posts of three categories until the last page. An unknown
 * keyword fails, and a tapped result opens DetailsActivity or ResourcesActivity by its type.
 */
package com.norveren.AtlasPlus.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norveren.AtlasPlus.DetailsActivity;
import com.norveren.AtlasPlus.R;
import com.norveren.AtlasPlus.ResourcesActivity;
import com.norveren.AtlasPlus.Stand;
import com.norveren.AtlasPlus.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    private RecyclerView re;

    @Before
    public void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        re = search.findViewById(R.id.re);
    }

    /**
     * Types the keyword and taps the search icon, the same path a user takes.
     */
    private void search(String keyword) {
        ((EditText) search.findViewById(R.id.editTextTextPersonName)).setText(keyword);
        search.findViewById(R.id.iv_search).performClick();
    }

    /**
     * Zero until a search succeeds, since the adapter is set only then.
     */
    private int shown() {
        return re.getAdapter() == null ? 0 : re.getAdapter().getItemCount();
    }

    @Test
    public void emptyInputSendsNoRequest() {
        search("");
        Ui.idle(3000);
        assertNull(Ui.find(search.getWindow().getDecorView(), "正在加载中..."));
        assertNull(re.getAdapter());
    }

    @Test
    public void listsTheThreeCategoriesPagesUntilThePageCount() {
        // The expected titles are the matching posts of the three categories in file order; posts
        // of any other kind must not appear.
        List<String> expected = Stand.rows("post").stream()
                .filter(f -> f[4].contains("夏日") && List.of("pixiv", "anime", "manga").contains(f[2]))
                .map(f -> f[4]).collect(Collectors.toList());
        search("夏日");
        Ui.waitUntil(() -> shown() == 6);
        Ui.idle(2000);
        // Bottom, up a little, then bottom again: reaching the end twice before the next page
        // arrives must still add that page only once.
        re.scrollBy(0, 100000);
        re.scrollBy(0, -10);
        re.scrollBy(0, 100000);
        Ui.waitUntil(() -> shown() >= 7);
        Ui.runFor(1000);
        Ui.idle(3000);
        assertEquals(expected, titles());

        // One more bottom hit past the page count only shows 没有下一页了 and leaves the list as it was.
        re.scrollBy(0, 100000);
        Ui.idle(3000);
        assertEquals("没有下一页了", Ui.toast());
        assertEquals(expected, titles());
    }

    @Test
    public void aKeywordWithNoPageFails() {
        search("不存在的关键词");
        Ui.waitUntil(() -> "搜索失败".equals(Ui.toast()));
    }

    @Test
    public void aResultOpensPicturesOrResourcesByItsType() {
        search("夏日");
        Ui.waitUntil(() -> shown() == 6);
        // Rows 0 and 3 are expected to open different screens, so each result's type decides the
        // screen it opens.
        Ui.tapRow(re, 0);
        assertEquals(DetailsActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        Ui.tapRow(re, 3);
        assertEquals(ResourcesActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    private List<String> titles() {
        return ((SearchAdapter) re.getAdapter()).getData().stream().map(d -> d.title).collect(Collectors.toList());
    }
}
