package info.mibenex.android.glyphon;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import info.mibenex.android.glyphon.service.LayerService;
import info.mibenex.android.glyphon2.R;

/**
 * The launcher activity: the settings screen, which starts the overlay service.
 */
public class MainActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        startService(new Intent(this, LayerService.class));
    }
}
