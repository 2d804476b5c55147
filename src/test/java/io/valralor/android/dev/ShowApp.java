/*
 * Starts the backend, launches ActMain until its issue list is filled, then draws the window's
 * decor view into an ARGB bitmap with native graphics. The bitmap is written as a PNG to
 * target/screen.png, and the path and every visible non-empty text in the view tree are printed.
 */
package io.valralor.android.dev;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start, not a test: starts the backend stand-in with its sample data, launches
 * ActMain, saves a picture of the screen to target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {

    @Test
    public void show() throws Exception {
        Backend.start();
        ActMain activity = ActMainTest.startWithIssues();
        // A further idle lets pending main-looper work run before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // Width and height come from the laid-out decor view; createBitmap throws if either is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + picture.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE skips its whole subtree, so texts inside hidden or gone
        // parents are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
