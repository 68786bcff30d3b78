/*
 * Brings the app up under Robolectric and saves the settings screen and each of the service's
 * three overlay windows as a PNG under target/. For each view it prints the file path, or "not
 * shown" when the view cannot be drawn. The activity must be launched before the service is
 * started, because the service is built from the intent the activity sent.
 */
package info.mibenex.android.glyphon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, and writes what the screen shows as PNG files under
 * target/: the settings screen and each overlay window. Run by the README's start command; it
 * asserts nothing and is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.launch();
        Host.startService(activity);

        write(activity.getWindow().getDecorView(), "screen-settings.png");
        List<View> windows = Host.overlayWindows(activity);
        // Names pair with windows by index, in the order overlayWindows returns them: strip,
        // drawing pad, playback pad.
        String[] names = {"screen-strip.png", "screen-pad.png", "screen-playback.png"};
        for (int i = 0; i < windows.size(); i++) {
            write(windows.get(i), names[i]);
        }
    }

    private static void write(View view, String name) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height. The drawing and playback pads start
        // GONE, so on a fresh start those two print "not shown".
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            System.out.println(name + ": not shown");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create a
        // missing target folder.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + file.getPath());
    }
}
