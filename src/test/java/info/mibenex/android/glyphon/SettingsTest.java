/*
 * Checks that values set through the settings screen reach the code that reads them. Colours are
 * typed into the colour preference's text field and the max-glyph limit is picked from its list. A
 * GlyphEdit created afterwards, or a service started afterwards, is then inspected. NATIVE
 * graphics mode makes bitmaps hold real pixels, so colours can be compared exactly.
 */
package info.mibenex.android.glyphon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.mibenex.android.glyphon.widget.GlyphEdit;
import info.mibenex.android.glyphon2.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
    }

    private void setColor(String key, String color) {
        AlertDialog dialog = (AlertDialog) Host.open(activity, key);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(color);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void guideAndStrokeColourReachNewGlyphEdit() {
        // Tapping a checkbox entry flips its value; no dialog opens, and whatever open returns is
        // ignored.
        Host.open(activity, "pref_key_show_glyph_guide");
        setColor("pref_key_glyph_edit_stroke_color", "#FFFF0000");

        GlyphEdit edit = new GlyphEdit(activity);
        // Height 0 with no mode bits is UNSPECIFIED; layout then fixes the view at 200 by 200.
        edit.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), 0);
        edit.layout(0, 0, 200, 200);
        Host.touch(edit, 20, 180, 40, 180, 60, 180, 80, 180);
        // The stroke runs along y = 180 from x = 20 to x = 80, so (50, 180) lies on it and must
        // carry the stored stroke colour.
        assertEquals(Color.RED, edit.getBitmap().getPixel(50, 180));

        Bitmap shown = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        edit.draw(new Canvas(shown));
        // The middle guide circle, 10 px round (100, 100) at this density.
        assertTrue(Color.alpha(shown.getPixel(110, 100)) > 0);
        // The ring has only an outline, so its centre stays clear.
        assertEquals(Color.TRANSPARENT, shown.getPixel(100, 100));
    }

    @Test
    public void padColourAndMaxGlyphsReachOverlay() {
        setColor("pref_key_glyph_panel_solid_color", "#FF00FF00");
        AlertDialog dialog = (AlertDialog) Host.open(activity, "pref_key_limit_max_glyphs");
        // Picking item 1 of the list sets the limit to two glyphs here: the pad stays open after
        // one stroke and closes after the second.
        dialog.getListView().performItemClick(null, 1, 1);
        Host.idle();

        // The service is started only after the settings are written, so it reads the new values
        // when it builds its windows.
        List<View> windows = Host.overlayWindows(Host.startService(activity).get());
        View pad = windows.get(1);
        assertEquals(Color.GREEN, ((GradientDrawable) pad.getBackground()).getColor().getDefaultColor());

        View item1 = windows.get(0).findViewById(R.id.buttonItem1);
        Host.tap(item1);
        View edit = pad.findViewById(R.id.glyph);
        Host.touch(edit, 20, 50, 80, 50, 140, 50);
        assertEquals(View.VISIBLE, pad.getVisibility());
        Host.touch(edit, 50, 20, 50, 80, 50, 140);
        assertEquals(View.GONE, pad.getVisibility());
    }

    @Test
    public void licenceEntryShowsAssetText() {
        Dialog dialog = Host.open(activity, "pref_key_license");
        TextView text = (TextView) dialog.findViewById(R.id.text_license_color_picker_preference);
        // Only the heading line of the licence text is checked.
        assertTrue(text.getText().toString().startsWith("Color Picker Preference\n"));
    }
}
