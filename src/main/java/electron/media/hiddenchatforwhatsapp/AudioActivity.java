/*
 * Builds a list of every file under the voice-notes folder of external storage, sorted by
 * last-modified time with the newest first, and plays whichever file is tapped. onResume rebuilds
 * voiceNotes and the adapter's names in the same order, so a list position indexes voiceNotes
 * directly in onListItemClick. One MediaPlayer is kept at a time: each tap releases the previous
 * player before preparing the next, and onDestroy releases the last one.
 */
package electron.media.hiddenchatforwhatsapp;

import android.Manifest;
import android.app.ListActivity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Lists the messenger's voice notes, newest first; a tap plays one.
public class AudioActivity extends ListActivity {
    private final ArrayList<File> voiceNotes = new ArrayList<>();
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the permission is denied or still pending, collect finds nothing readable, so the
        // list stays empty until a later onResume.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    // Also runs again once the permission dialog closes.
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the activity returns, so without the clear the entries would
        // repeat and positions would stop matching the shown names.
        voiceNotes.clear();
        collect(new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Voice Notes"));
        Collections.sort(voiceNotes, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // The arguments are swapped so that larger timestamps sort first: a file modified
                // at 2000 ms comes before one modified at 1000 ms.
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File voiceNote : voiceNotes) {
            names.add(voiceNote.getName());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void collect(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder, such as one with no voice notes
        // yet, and that ends this branch.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are walked depth first, and only files are added, never the folders
                // themselves.
                collect(file);
            } else {
                voiceNotes.add(file);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (player != null) {
            // Releasing the earlier player stops its playback, so a new tap does not overlap the
            // old note.
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(voiceNotes.get(position).getPath());
            // prepare blocks until the file is ready. An unreadable file throws IOException, which
            // is only printed, and the new player is left unstarted.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // player is still null if no row was ever tapped.
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
