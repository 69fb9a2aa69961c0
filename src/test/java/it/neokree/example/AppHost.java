/*
 * Robolectric records started activities instead of launching them, so start takes the intent the
 * splash started and builds the main activity from it. show then walks the visible view tree for
 * texts and draws the decor view into a PNG beside StandIns.DATA.
 */
package it.neokree.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltaren.superlistview.SuperListview;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import it.neokree.example.light.CustomDrawerHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README: mvn -B test -Dtest=AppHost): starts the stand-in server,
 * launches MainActivity on a phone with Play services, lets it run into the main screen and, for each screen
 * it reached, prints what it shows and writes a picture of it to target/screens. It taps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        StandIns.start();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = StandIns.nextStarted(splash);
        show("splash", splash);

        CustomDrawerHeader main = Robolectric.buildActivity(CustomDrawerHeader.class, next).setup().get();
        final SuperListview feed = (SuperListview) main.findViewById(R.id.grid_view_posts);
        // The first wait is for feed rows; the second does nothing but let 3000 ms pass inside
        // waitUntil before the picture is taken.
        StandIns.waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);
        long end = System.currentTimeMillis() + 3000;
        StandIns.waitUntil(() -> System.currentTimeMillis() > end);
        show("main", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);

        // Sized from the laid-out decor view; in native graphics mode draw paints real pixels. A
        // view not yet laid out would give zero sizes, which createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screens folder is created beside the DATA path if missing, and the screen's name
        // picks its file, so a rerun overwrites it.
        Path screens = StandIns.DATA.resolveSibling("screens");
        Files.createDirectories(screens);
        try (OutputStream out = new FileOutputStream(screens.resolve(name + ".png").toFile())) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + screens.resolve(name + ".png"));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, INVISIBLE as well as GONE, so only texts on
        // screen are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are listed; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
