/*
 * A preference whose dialog body is the text of a bundled license asset. onCreateDialogView
 * inflates the license layout, reads the asset line by line as UTF-8 into one string, and sets
 * that string on the layout's TextView. The shorter constructors chain to the three-argument one
 * with null attributes and default style 0.
 */
package info.mibenex.android.glyphon.preference;

import android.content.Context;
import android.content.res.AssetManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import info.mibenex.android.glyphon2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseDialogPreference extends DialogPreference {

    public LicenseDialogPreference(Context context) {
        this(context, null);
    }

    public LicenseDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LicenseDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected View onCreateDialogView() {
        View view = View.inflate(getContext(), R.layout.dialog_opensource_license, null);

        // open the text information.
        AssetManager manager = getContext().getResources().getAssets();
        StringBuilder builder = new StringBuilder();
        // If the asset cannot be opened or read, the exception is swallowed and the view shows
        // whatever was read so far, possibly nothing.
        try {
            InputStream inputStream = manager.open("license_color_picker_preference.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back; any non-empty
                // text therefore ends with one.
                builder.append(line + "\n");
            }
            reader.close();
        } catch (IOException e) {
        }

        TextView tv = (TextView) view.findViewById(R.id.text_license_color_picker_preference);
        tv.setText(builder.toString());

        return view;
    }
}
