/*
 * The list rows are built from database.getTitles in its order and kept in titles, so a clicked
 * position maps to the same Titles entry. The activity listens to the shared "Preferences" file,
 * and a "setCount" change to true reloads the rows. On create it sends the user to the
 * notification-access screen or, once that access is granted, to the overlay-permission screen,
 * and it shows the list in either case. Tapping a row stores that row's title and id for
 * ChatDetail.
 */
package electron.media.hiddenchatforwhatsapp;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

// The launcher screen: the conversations with their unread counts, newest first.
public class MainActivity extends ListActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private Database database;
    private SharedPreferences preferences;
    private ArrayList<Titles> titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new Database(this);
        preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Messages come in only with notification access, and heads show only over other apps.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            // At most one settings screen opens per creation; the overlay check only comes into
            // play once notification access is already granted.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else if (!Settings.canDrawOverlays(this)) {
            // The "package:" URI opens the overlay page for this app directly, instead of the list
            // of all apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        loadTitles();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops change callbacks from reaching an activity that has been destroyed.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void loadTitles() {
        titles = database.getTitles();
        ArrayList<String> rows = new ArrayList<>();
        for (Titles title : titles) {
            // The row text reads like "Alice (2)" for a conversation with two unread chats.
            rows.add(title.title + " (" + title.unreadCount + ")");
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // ChatDetail reads the title and id from these preferences, as go_to_app stores them.
        preferences.edit().putString("title", titles.get(position).title).putInt("id", titles.get(position).id).apply();
        startActivity(new Intent(this, ChatDetail.class));
    }

    // detachView and removeView set "setCount" so that the counts shown here are read again.
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a true value reloads; false values and any other key are ignored.
        if ("setCount".equals(key) && sharedPreferences.getBoolean(key, false)) {
            loadTitles();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("Settings");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item opens SettingsActivity, and only one item is ever added.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
