/*
 * Runs three user flows end to end through Device: leaving a head for the app's conversation
 * screen, leaving it for the voice notes list, and picking a conversation on the main screen. Each
 * flow posts notifications, then checks what the app started through started(), which asserts the
 * activity class and launches that activity from the recorded intent. The two head flows also
 * check that the overlay heads are gone afterwards.
 */
package electron.media.hiddenchatforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A new Device for each test, so each test has its own services and binding.
     */
    final Device device = new Device();

    // Starts the activity that the app last asked for.
    <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity hands out started intents oldest first and consumes them, so
        // calls must follow the order in which the app started activities.
        Intent intent = shadowOf(device.service.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the recorded intent, so
        // it reads the same extras the app sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void goToAppShowsConversationAndRemovesHeads() {
        device.post("Gus", "see you");
        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After a message arrives, the app's own notification is expected under id 111, and the
        // last assert expects it cancelled once the app is opened.
        assertNotNull(shadowOf(notifications).getNotification(111));
        // Head 0 is the one created for Gus's message; it is tapped before the button is clicked.
        device.tap(0);
        device.click(device.service.goToAppButton);
        ChatDetail detail = started(ChatDetail.class);
        assertEquals("Gus", detail.getTitle().toString());
        ViewGroup content = detail.findViewById(android.R.id.content);
        // One item, matching the single message posted for Gus.
        assertEquals(1, ((RecyclerView) content.getChildAt(0)).getAdapter().getItemCount());
        assertTrue(device.heads().isEmpty());
        assertNull(shadowOf(notifications).getNotification(111));
    }

    @Test
    public void goToAudioListsVoiceNotesNewestFirst() throws Exception {
        // The files go in a folder one level below the voice notes folder on Robolectric's
        // external storage; they stay empty, because only their names and times are checked.
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Voice Notes/202612");
        folder.mkdirs();
        File older = new File(folder, "older.opus");
        File newer = new File(folder, "newer.opus");
        older.createNewFile();
        newer.createNewFile();
        // newer gets the later modification time and is expected as the first item.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);
        device.post("Hal", "listen");
        device.tap(0);
        device.click(device.service.goToAudioButton);
        ListAdapter list = started(AudioActivity.class).getListAdapter();
        assertEquals("newer.opus", list.getItem(0));
        assertEquals("older.opus", list.getItem(1));
        assertTrue(device.heads().isEmpty());
    }

    @Test
    public void mainListsConversationsAndOpensOne() {
        device.post("Ivy", "one");
        device.post("Jon", "two");
        device.post("Jon", "three");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each label joins the title with its message count in brackets: two for Jon, one for Ivy.
        assertEquals("Jon (2)", main.getListAdapter().getItem(0));
        assertEquals("Ivy (1)", main.getListAdapter().getItem(1));
        // Without notification access it first opens the screen that grants it.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(main.getApplication()).getNextStartedActivity().getAction());
        // Position 1 is Ivy, following the list order checked above.
        shadowOf(main.getListView()).performItemClick(1);
        assertEquals("Ivy", started(ChatDetail.class).getTitle().toString());
        // A RoboMenuItem built with no arguments is enough to make the main screen start
        // SettingsActivity.
        main.onOptionsItemSelected(new RoboMenuItem());
        started(SettingsActivity.class);
    }
}
