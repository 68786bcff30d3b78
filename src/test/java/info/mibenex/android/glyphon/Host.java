/*
 * Drives the app under Robolectric in the order Android would. launch clears the AppPreferences
 * singleton and brings MainActivity up to resumed. startService then builds LayerService from the
 * intent that the activity's onCreate sent, so it must come after launch. Every helper that acts
 * (startService, open, tap, touch) ends by idling the main looper, so posted work has run before a
 * test asserts. overlayWindows reads back the views the service added to the window manager.
 */
package info.mibenex.android.glyphon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import info.mibenex.android.glyphon.service.LayerService;
import info.mibenex.android.glyphon.util.AppPreferences;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Does the host's part of a start, as Android would: launches MainActivity from the launcher,
 * starts the service that it asked for with the intent that it sent, and runs the main looper.
 */
public final class Host {

    private Host() {
    }

    public static MainActivity launch() throws Exception {
        // A new process starts without the AppPreferences of an earlier one.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so the startService call in
        // onCreate has already been recorded here.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    public static ServiceController<LayerService> startService(MainActivity activity) {
        // Robolectric hands back, and removes from its record, the intent the activity passed to
        // startService.
        Intent intent = shadowOf(activity).getNextStartedService();
        ServiceController<LayerService> controller =
                Robolectric.buildService(LayerService.class, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the settings entry with the key, as a user taps its row; returns the dialog it opens. */
    public static Dialog open(MainActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListView list = activity.getListView();
        int position = 0;
        // Walks the top-level screen's rows until it reaches the preference with the key. The key
        // must be on that screen, or the loop runs past the last row.
        while (screen.getRootAdapter().getItem(position) != screen.findPreference(key)) {
            position++;
        }
        // The position is also used as a child index, which matches only while the list shows its
        // first row at the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
        // If the tap opened no dialog, this is whatever dialog was opened last, or null.
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    /** One touch on the view, down at the first x, y pair, through the others, up at the last. */
    public static void touch(View view, float... xy) {
        // For 20,180, 40,180, 60,180, 80,180, last is 6. The finger goes down at (20,180), moves
        // through (40,180) and (60,180), and lifts at (80,180). With a single pair, last is 0 and
        // there are no moves, so the touch is a tap. The values must come in x, y pairs, at least
        // one pair.
        int last = xy.length - 2;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < last; i += 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xy[last], xy[last + 1]));
        idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta keys pressed.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The windows that the service added last: the strip, the drawing pad and the playback pad. */
    public static List<View> overlayWindows(Context context) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        // Depends on the service having added exactly these three windows last, in the order
        // strip, drawing pad, playback pad.
        return views.subList(views.size() - 3, views.size());
    }
}
