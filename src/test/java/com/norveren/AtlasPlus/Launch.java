/*
 * Builds HomeActivity from the exact intent StartActivity started, so it runs as a real launch
 * would. It waits until both the quote sentence and the header picture are in place before
 * printing the texts and drawing the screen.
 */
package com.norveren.AtlasPlus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveren.AtlasPlus.Home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README: mvn test -Dtest=Launch): opens the launcher under Robolectric, lets Home
 * load, prints the texts it shows and saves the screen as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Ui.waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        TextView quote = home.findViewById(R.id.tv_ytext);
        Ui.waitUntil(() -> Stand.isSentence(quote.getText())
                && ((ImageView) home.findViewById(R.id.iv_image)).getDrawable() != null);
        View screen = home.getWindow().getDecorView();
        print(screen);
        // The decor view is drawn into an ARGB_8888 bitmap of its own size, and PNG ignores the
        // quality argument. The target folder is resolved against the working directory and has to
        // exist already.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /**
     * Walks the view tree depth first and prints the text of every TextView, subclasses such as
     * buttons included; other leaf views print nothing.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
