/*
 * Robolectric test that drives the full detail screen against the stub server and dumps what it
 * shows. It waits for the name text, walks the view tree for visible texts and renders the decor
 * view into a PNG. The server is stopped in finally, even when opening the screen or waiting for
 * it fails.
 */
package com.bravano.vvportal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.stub.StubServer;
import com.publish.arcM5f4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (README): the stub server on the API base, user 1 signed in through the sign-in
 * stand-in, BookStoreActivity for the item -Ditem (101 if not given). Prints the screen's visible
 * texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        StubServer server = TestApp.startServer();
        try {
            // Integer.getInteger reads the item system property and falls back to 101 when it is
            // unset or not a number.
            BookStoreActivity activity = TestApp.open(Integer.getInteger("item", 101), 1).get();
            TextView name = activity.findViewById(R.id.tv_muke_detail_name);
            // Waits up to ten seconds for the name view to hold text; if the view is missing, the
            // wait fails instead of throwing a null pointer exception.
            TestApp.await(() -> name != null && name.length() > 0);
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The configured qualifiers give a 360dp by 720dp screen at xhdpi, which is 2 pixels
            // per dp, and the bitmap takes the decor view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Hidden or fully transparent views are skipped along with their whole subtree.
        if (!view.isShown() || view.getAlpha() == 0) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
