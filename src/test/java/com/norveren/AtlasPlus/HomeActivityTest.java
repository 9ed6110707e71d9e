package com.norveren.AtlasPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norveren.AtlasPlus.Class.Module;
import com.norveren.AtlasPlus.Home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void typesTheQuoteAndFetchesTheCode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView quote = home.findViewById(R.id.tv_ytext);
        Ui.waitUntil(() -> Stand.quotes().stream().anyMatch(q -> quote.getText().toString().equals(q.substring(0, q.lastIndexOf('-')))));
        assertEquals(Stand.setting("code"), Module.sCode);
    }
}
