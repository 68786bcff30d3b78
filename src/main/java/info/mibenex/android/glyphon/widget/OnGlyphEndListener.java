/*
 * Receives the points of a finished stroke from GlyphEdit.
 */
package info.mibenex.android.glyphon.widget;

import java.util.List;

public interface OnGlyphEndListener {
	public void onGlyphEnd(List points);
}
