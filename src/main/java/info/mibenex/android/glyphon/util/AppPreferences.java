/*
 * Reads and writes app settings through one shared instance that holds the application context and
 * two preference stores. App state goes to a private file named Glyphon, written through the
 * private put helpers: the icon position, the bought count and the ad-free flag. User settings are
 * only read, from the default store: colours, guide visibility and the glyph limit.
 */
package info.mibenex.android.glyphon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

import info.mibenex.android.glyphon2.R;

public class AppPreferences {
	private static AppPreferences instance = null;

	// private variables
	private Context appContext = null;
	/**
	 * Every setter in this class writes to this store, never to defaultPrefs.
	 */
	private SharedPreferences glyphonPrefs = null;
	private SharedPreferences defaultPrefs = null;

	// make sure construction is private
	private AppPreferences(Context context) {
		// initialize private variables
		appContext = context.getApplicationContext();
		glyphonPrefs = appContext.getSharedPreferences("Glyphon",
				Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/**
	 * The first caller's context fixes the stored application context, and later calls return that
	 * same instance whatever context they pass.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	/**
	 * Each call opens its own editor, and commit blocks until the value is written to storage.
	 */
	private void putInt(String key, int value) {
		SharedPreferences.Editor editor = glyphonPrefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	private void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = glyphonPrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/*
	 * 
	 * Getters
	 * 
	 */

	public Point getIconPosition() {
		// Each coordinate falls back to -1, so (-1, -1) means no position has been saved yet.
		return new Point(glyphonPrefs.getInt("icon_position_x", -1),
				glyphonPrefs.getInt("icon_position_y", -1));
	}

	/*
	 * 
	 * Setters
	 * 
	 */

	public void setBoughtCount(int count) {
		putInt("bought_count", count);
	}

	public void setIconPosition(Point point) {
		putInt("icon_position_x", point.x);
		putInt("icon_position_y", point.y);
	}

	public void setAdFree(boolean isFree) {
		putBoolean("is_ad_free", isFree);
	}

	/*
	 * 
	 * Default SharedPreferences Accessors
	 * 
	 */

	public int getPanelSolidColor() {
		return defaultPrefs.getInt(
				"pref_key_glyph_panel_solid_color",
				appContext.getResources().getColor(R.color.glyph_panel_solid));
	}

	public int getEditStrokeColor() {
		return defaultPrefs.getInt(
				"pref_key_glyph_edit_stroke_color",
				appContext.getResources().getColor(R.color.glyph_edit_stroke));
	}

	public boolean isGlyphGuideShown() {
		return defaultPrefs
				.getBoolean("pref_key_show_glyph_guide", false);
	}

	public int getMaxGlyphs() {
		// The limit is stored as a string, so it is parsed here. A missing key gives 5, and a
		// non-numeric value makes parseInt throw NumberFormatException.
		return Integer.parseInt(defaultPrefs.getString(
				"pref_key_limit_max_glyphs", "5"));
	}

	public boolean isAdFree() {
		return glyphonPrefs.getBoolean("is_ad_free", false);
	}

	public int getBoughtCount() {
		return glyphonPrefs.getInt("bought_count", 0);
	}
}
