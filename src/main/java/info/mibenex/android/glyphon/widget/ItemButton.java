package info.mibenex.android.glyphon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import info.mibenex.android.glyphon2.R;

/**
 * Grid item that shows an image with a toggle overlay. The checked state lives in this view and is
 * mirrored to the toggle.
 */
public class ItemButton extends FrameLayout implements Checkable {
	private boolean checked = false;

	private ToggleButton toggleButton = null;
	private ImageView imageView = null;

	/**
	 * Items in a grid with checkbox overlay
	 * 
	 * @param context
	 */
	public ItemButton(Context context) {
		this(context, null);
	}

	/**
	 * Items in a grid with checkbox overlay
	 * 
	 * @param context
	 * @param attrs
	 */
	public ItemButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Items in a grid with checkbox overlay
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ItemButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout is inflated with this view as its root, so R.id.button and R.id.image must
		// exist in it.
		View.inflate(context, R.layout.view_item_button, this);

		toggleButton = (ToggleButton) findViewById(R.id.button);
		// The toggle takes no clicks itself and changes only through setChecked.
		toggleButton.setClickable(false);

		imageView = (ImageView) findViewById(R.id.image);
	}

	public void setImage(Bitmap bitmap) {
		if (bitmap != null) {
			// Scales to imageView's current size without keeping the aspect ratio, so imageView
			// must already be laid out. Example: 400x400 into 200x100 scales by 0.5 and 0.25.
			Matrix m = new Matrix();
			m.postScale((float) imageView.getWidth() / bitmap.getWidth(), // Fit
																			// to
																			// width
					(float) imageView.getHeight() / bitmap.getHeight()); // Fit to
																			// height
			Bitmap bitmapResized = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), m, true);

			imageView.setImageBitmap(bitmapResized);
		} else {
			imageView.setImageDrawable(null);
		}
		imageView.invalidate();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		toggleButton.setChecked(this.checked);
	}

	@Override
	public void toggle() {
		// Goes through setChecked so the toggle stays in sync.
		setChecked(!checked);
	}
}
