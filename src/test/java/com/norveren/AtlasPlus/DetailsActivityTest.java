/*
 * Drives DetailsActivity over a post's large pictures: listing them, saving one into a temporary
 * DCIM folder, sharing a hidden copy, and setting the home and startup pictures that HomeActivity
 * then shows. Each test goes through open(), which sets Module's title and link first; it then
 * waits for the adapter and taps a row and a menu entry by its text.
 */
package com.norveren.AtlasPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norveren.AtlasPlus.Class.Module;
import com.norveren.AtlasPlus.Home.HomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsActivityTest {
    @Rule
    public TemporaryFolder dcim = new TemporaryFolder();
    private ActivityController<DetailsActivity> controller;
    private RecyclerView re;
    private View screen;

    @Before
    public void useTheTestsFolder() {
        // Module.DCIMPath is joined directly to file names, so the trailing slash is required;
        // each test gets a fresh, empty folder.
        Module.DCIMPath = dcim.getRoot().getAbsolutePath() + "/";
    }

    private void open(String link) {
        Module.title = "星空下的猫";
        Module.link = link;
        // setup() takes the activity through create, start and resume, so the page request is
        // already under way when this returns.
        controller = Robolectric.buildActivity(DetailsActivity.class).setup();
        re = controller.get().findViewById(R.id.re);
        screen = controller.get().getWindow().getDecorView();
    }

    private void openPost() {
        open("http://www.animetox.com/post/p2");
        Ui.waitUntil(() -> re.getAdapter() != null);
    }

    @Test
    public void aPostThatFailsToLoadShowsTheDialog() {
        open("http://www.animetox.com/post/none");
        // A link with no post behind it has to end in the failure dialog instead of a list.
        Ui.waitUntil(() -> Ui.find(screen, "加载失败") != null);
    }

    @Test
    public void listsTheLargePicturesAndSavesOne() {
        openPost();
        List<String> images = ((DetailsAdapter) re.getAdapter()).getData().stream().map(d -> d.image).collect(Collectors.toList());
        assertEquals(Arrays.asList("http://www.animetox.com/large/p2-1.jpg", "http://www.animetox.com/large/p2-2.jpg",
                "http://www.animetox.com/large/p2-3.jpg", "http://www.animetox.com/large/p2-4.jpg"), images);

        Ui.tapRow(re, 0);
        Ui.tap(screen, "保存");
        // Saving runs asynchronously, so the test polls until exactly one file is in the folder
        // before checking that the media scan broadcast names that file's URI.
        Ui.waitUntil(() -> dcim.getRoot().listFiles().length == 1);
        File saved = dcim.getRoot().listFiles()[0];
        Intent scan = shadowOf(controller.get()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void sharesAHiddenCopyThatIsGoneOnReturn() {
        openPost();
        Ui.tapRow(re, 1);
        Ui.tap(screen, "分享");
        Ui.waitUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        File copy = new File(shared.getPath());
        // The copy's name is a dot, the MD5 of the image address and .jpg; the leading dot hides
        // it from listings that skip dot files.
        assertEquals(Module.DCIMPath + "." + Module.MD5("http://www.animetox.com/large/p2-2.jpg") + ".jpg", copy.getPath());
        assertTrue(copy.exists());

        // Pausing and resuming the activity has to delete the shared copy.
        controller.pause().resume();
        assertFalse(copy.exists());
    }

    @Test
    public void setsTheHomeAndStartupPictures() {
        openPost();
        Ui.tapRow(re, 2);
        Ui.tap(screen, "设为软件启动图");
        Ui.waitUntil(() -> new File(Module.FileCachePath + "Startup diagram").exists() && "设置成功".equals(Ui.toast()));

        Ui.tapRow(re, 3);
        Ui.tap(screen, "设为主页横图");
        File map = new File(Module.FileCachePath + "Home Page Map");
        Ui.waitUntil(() -> map.exists() && "设置成功".equals(Ui.toast()));
        // Comparing one centre pixel checks that HomeActivity's header shows the saved map and not
        // some other picture.
        int colour = centre(BitmapFactory.decodeFile(map.getPath()));
        ImageView header = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.iv_image);
        Ui.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) header.getDrawable()).getBitmap()) == colour);
    }

    /**
     * For a 100 by 80 bitmap this reads the pixel at (50, 40).
     */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
