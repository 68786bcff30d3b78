// Stand-in for the colour picker preference whose licence the app ships: no served package gives
// one for framework preferences. A DialogPreference that shows its colour and lets the user type
// another one (#RRGGBB or #AARRGGBB), persisted as an int.
package colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ColorPickerPreference extends DialogPreference {

    private int value = Color.BLACK;
    private EditText editText;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    private void setValue(int color) {
        value = color;
        persistInt(color);
        // A block in the colour itself, then its code.
        SpannableString summary = new SpannableString("\u25A0 " + String.format("#%08X", color));
        summary.setSpan(new ForegroundColorSpan(color), 0, 1, 0);
        setSummary(summary);
    }

    @Override
    protected View onCreateDialogView() {
        editText = new EditText(getContext());
        editText.setId(android.R.id.edit);
        editText.setSingleLine();
        editText.setText(String.format("#%08X", value));
        return editText;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) {
            return;
        }
        try {
            int color = Color.parseColor(editText.getText().toString().trim());
            if (callChangeListener(color)) {
                setValue(color);
            }
        } catch (IllegalArgumentException e) {
            // Not a colour: the old one stays.
        }
    }
}
