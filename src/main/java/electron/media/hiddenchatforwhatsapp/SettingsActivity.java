package electron.media.hiddenchatforwhatsapp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The chat heads' settings: border colour and width, and whether a head starts where it was left.
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
