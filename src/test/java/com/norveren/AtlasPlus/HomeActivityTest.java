/*
 * Checks HomeActivity's quote line and its menu. Online, the typed quote and a tapped sentence
 * come from the site data, and the code setting is fetched. Offline, the line stays empty and
 * nothing crashes. The menu opens the donation sheets, a payment app and a group link.
 */
package com.norveren.AtlasPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norveren.AtlasPlus.Class.Module;
import com.norveren.AtlasPlus.Home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void typesTheQuoteThenATappedSentenceWithItsSourceAndFetchesTheCode() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView quote = home.findViewById(R.id.tv_ytext);
        Ui.waitUntil(() -> Stand.isSentence(quote.getText()));
        // Module.sCode has to hold the code setting once the quote has appeared.
        assertEquals(Stand.setting("code"), Module.sCode);

        quote.performClick();
        // A tapped sentence shows the whole quote with its dash replaced: "A-B" becomes "A。", a
        // line break, an indent, "—" and then "B".
        Ui.waitUntil(() -> Stand.quotes().stream().anyMatch(q -> quote.getText().toString().equals(q.replace("-", "。\n               —"))));
    }

    @Test
    public void offlineTheQuoteAndATappedSentenceStayEmptyWithoutACrash() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions on background threads reach this handler instead of ending the run, so the
        // test can assert that none happened.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Ui.offline(true);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TextView quote = home.findViewById(R.id.tv_ytext);
            Ui.runFor(1500);
            quote.performClick();
            Ui.runFor(1500);
            assertEquals("", quote.getText().toString());
            assertEquals(List.of(), crashes);
        } finally {
            // Restored in finally, so later tests get the network and the default handler back
            // even when an assertion fails.
            Ui.offline(false);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void menuOpensTheDonationSheetsThePaymentAppAndTheGroup() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        home.findViewById(R.id.iv_menu).performClick();
        Ui.idle(500);
        Ui.tap(screen, "捐赠");
        screen.findViewById(R.id.Lin_wx).performClick();
        Ui.idle(500);
        assertNotNull(Ui.find(screen, "截图扫码进行捐赠"));

        home.findViewById(R.id.iv_menu).performClick();
        Ui.idle(500);
        Ui.tap(screen, "捐赠");
        screen.findViewById(R.id.Lin_zfb).performClick();
        // The second donation entry hands off to another app by package name instead of showing a
        // sheet.
        assertEquals("com.eg.android.AlipayGphone", shadowOf(home).getNextStartedActivity().getPackage());

        home.findViewById(R.id.iv_menu).performClick();
        Ui.idle(500);
        Ui.tap(screen, "加入官方群");
        Intent qq = shadowOf(home).getNextStartedActivity();
        assertEquals("mqqopensdkapi", qq.getData().getScheme());
    }
}
