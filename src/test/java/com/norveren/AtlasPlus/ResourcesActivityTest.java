/*
 * Checks that ResourcesActivity lists a manga post's link texts in order and opens a tapped one by
 * its address.
 */
package com.norveren.AtlasPlus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.norveren.AtlasPlus.Class.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ResourcesActivityTest {
    @Test
    public void listsAMangaPostsLinksAndOpensATappedOne() {
        // Post rows hold the id in field 1, the title in field 4 and the links in field 5, as
        // text=address pairs separated by semicolons.
        String[] post = Stand.rows("post").stream().filter(f -> f[1].equals("m2")).findFirst().get();
        List<String> links = Arrays.asList(post[5].split(";"));
        Module.title = post[4];
        Module.link = "http://www.animetox.com/post/m2";
        ResourcesActivity resources = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
        RecyclerView re = resources.findViewById(R.id.re);
        // The adapter is set only after the page arrives, so its presence marks the end of
        // loading.
        Ui.waitUntil(() -> re.getAdapter() != null);
        assertEquals(links.stream().map(l -> l.split("=")[0]).collect(Collectors.toList()),
                ((ResourcesAdapter) re.getAdapter()).getData().stream().map(d -> d.text).collect(Collectors.toList()));

        Ui.tapRow(re, 1);
        Intent view = shadowOf(resources).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Splitting at the first "=" only keeps any "=" that is part of the address itself.
        assertEquals(links.get(1).split("=", 2)[1], view.getDataString());
    }
}
