/*
 * Drives LayerService through its overlay windows: the strip with its item buttons and clear
 * button, the drawing pad and the playback pad. It also covers the foreground notification and the
 * screen-off broadcast. setUp stores a limit of three glyphs before starting the service. start()
 * takes the last three windows as strip, pad and playback, and is called again after destroy to
 * check what survives a restart.
 */
package info.mibenex.android.glyphon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import info.mibenex.android.glyphon.Host;
import info.mibenex.android.glyphon.MainActivity;
import info.mibenex.android.glyphon.widget.GlyphEdit;
import info.mibenex.android.glyphon.widget.ItemButton;
import info.mibenex.android.glyphon2.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerServiceTest {

    private MainActivity activity;
    private ServiceController<LayerService> controller;
    private LayerService service;
    private View strip;
    private View pad;
    private View playback;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
        // Written before start(), so the service begins with a limit of three glyphs.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_key_limit_max_glyphs", "3").commit();
        start();
    }

    private void start() {
        controller = Host.startService(activity);
        service = controller.get();
        List<View> windows = Host.overlayWindows(service);
        strip = windows.get(0);
        pad = windows.get(1);
        playback = windows.get(2);
    }

    private ItemButton item(int number) {
        // The id is looked up by name because R ids cannot be built from a number. The buttons run
        // from 1 to 5, and an unknown name gives id 0, so findViewById returns null.
        int id = service.getResources().getIdentifier("buttonItem" + number, "id", service.getPackageName());
        return (ItemButton) strip.findViewById(id);
    }

    private void drag(float... rawYs) {
        // Every y is paired with x = 10. MotionEvent.obtain sets the raw coordinates equal to
        // these, so the service sees them as raw screen ys.
        float[] xy = new float[rawYs.length * 2];
        for (int i = 0; i < rawYs.length; i++) {
            xy[2 * i] = 10;
            xy[2 * i + 1] = rawYs[i];
        }
        Host.touch(item(1), xy);
    }

    private void stroke(float... xy) {
        Host.touch(pad.findViewById(R.id.glyph), xy);
    }

    private static int y(View window) {
        // The window's vertical offset on screen, as given to the window manager.
        return ((WindowManager.LayoutParams) window.getLayoutParams()).y;
    }

    private void recordThree() {
        Host.tap(item(1));
        // A horizontal, a vertical and a diagonal stroke. With the limit of three, they fill items
        // 1 to 3 and end recording.
        stroke(20, 50, 80, 50, 140, 50, 180, 50);
        stroke(150, 20, 150, 80, 150, 140, 150, 180);
        stroke(20, 20, 80, 80, 140, 140, 180, 180);
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    /**
     * The state of a fresh start: both pads hidden, no glyph on item 1, and items 2 to 5 hidden.
     */
    private void assertCollapsed() {
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(View.GONE, playback.getVisibility());
        assertNull(((ImageView) item(1).findViewById(R.id.image)).getDrawable());
        for (int i = 2; i <= 5; i++) {
            assertEquals(View.GONE, item(i).getVisibility());
        }
    }

    @Test
    public void startShowsStripAtDefaultPlaceAndOngoingNotification() throws Exception {
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(strip.isAttachedToWindow());
        assertEquals(150, y(strip));
        // The pad and the playback pad sit 47 below the strip's 150.
        assertEquals(197, y(pad));
        assertEquals(197, y(playback));
        assertCollapsed();

        // The service runs in the foreground under id 1. Its ongoing notification opens
        // MainActivity when tapped.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = notification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Glyphon", shadowOf(notification).getContentTitle());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void recordingFillsButtonsUpToMaxGlyphsThenSelectsItemOne() {
        Host.tap(item(1));
        assertEquals(View.VISIBLE, pad.getVisibility());
        // Item 2 appears only once item 1 holds a glyph.
        assertEquals(View.GONE, item(2).getVisibility());

        stroke(20, 50, 80, 50, 140, 50, 180, 50);
        assertNotNull(((ImageView) item(1).findViewById(R.id.image)).getDrawable());
        assertEquals(View.VISIBLE, item(2).getVisibility());
        // After the first glyph, the check moves to item 2, the next one to record into.
        assertTrue(item(2).isChecked());
        assertFalse(item(1).isChecked());

        stroke(150, 20, 150, 80, 150, 140, 150, 180);
        stroke(20, 20, 80, 80, 140, 140, 180, 180);
        assertNotNull(((ImageView) item(3).findViewById(R.id.image)).getDrawable());
        // With the limit of three, item 4 never appears. The drawing pad closes, the playback pad
        // opens and item 1 is selected again.
        assertEquals(View.GONE, item(4).getVisibility());
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(View.VISIBLE, playback.getVisibility());
        assertTrue(item(1).isChecked());
    }

    @Test
    public void tappingRecordedButtonShowsItsGlyphOnPlaybackPad() {
        recordThree();
        Host.tap(item(2));

        assertTrue(item(2).isChecked());
        Bitmap shown = ((GlyphEdit) playback.findViewById(R.id.glyph)).getBitmap();
        // The vertical stroke of glyph 2 is drawn; the horizontal one of glyph 1 is not.
        assertEquals(Color.WHITE, shown.getPixel(150, 100));
        // (60, 50) lies on glyph 1's horizontal stroke, so drawing only glyph 2 must leave it
        // clear.
        assertEquals(Color.TRANSPARENT, shown.getPixel(60, 50));

        // Detached and attached again, the pad draws its glyph before any new layout pass.
        GlyphEdit edit = (GlyphEdit) playback.findViewById(R.id.glyph);
        ViewGroup panel = (ViewGroup) edit.getParent();
        panel.removeView(edit);
        panel.addView(edit);
        Bitmap drawn = Bitmap.createBitmap(edit.getWidth(), edit.getHeight(), Bitmap.Config.ARGB_8888);
        edit.draw(new Canvas(drawn));
        // The pad's bitmap holds opaque white at (150, 100), but draw() puts it on screen at alpha
        // 0x64, that is 100 of 255.
        assertEquals(0x64, Color.alpha(drawn.getPixel(150, 100)));
    }

    @Test
    public void clearAndScreenOffDropEveryRecording() {
        recordThree();
        Host.tap(strip.findViewById(R.id.buttonClear));
        assertCollapsed();

        recordThree();
        // The broadcast is sent through the service's own context, and idling delivers it.
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertCollapsed();
    }

    @Test
    public void draggingItemOneMovesAllWindowsAndPlaceSurvivesRestart() {
        drag(100, 110, 130, 130);
        // The drag's y goes from 100 to 130, yet the test expects the strip to move only 20, to
        // 170. Both pads follow it and keep their 47 offset, at 217.
        assertEquals(170, y(strip));
        assertEquals(217, y(pad));
        assertEquals(217, y(playback));

        // A move that would pass the top edge is dropped.
        drag(300, 290, 100, 100);
        assertEquals(170, y(strip));
        // A tap after a drag still reaches the button.
        drag(100);
        // The single point makes drag a tap on item 1, which opens the drawing pad.
        assertEquals(View.VISIBLE, pad.getVisibility());

        // A new service must read back the place the last drag stored.
        controller.destroy();
        start();
        assertEquals(170, y(strip));
        assertEquals(217, y(pad));
    }

    @Test
    public void notificationActionHidesAndShowsStrip() throws Exception {
        // The notification is fetched again after each send because the service posts a new one
        // whose first action toggles between Hide and Show.
        Notification.Action hide = notification().actions[0];
        assertEquals("Hide", hide.title.toString());
        hide.actionIntent.send();
        Host.idle();
        assertEquals(View.GONE, strip.getVisibility());

        Notification.Action show = notification().actions[0];
        assertEquals("Show", show.title.toString());
        show.actionIntent.send();
        Host.idle();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Hide", notification().actions[0].title.toString());
    }
}
