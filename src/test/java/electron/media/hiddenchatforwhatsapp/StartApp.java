/*
 * Manual run that prints what the app shows after one message and a tap on the first head: the
 * title and text of the service's foreground notification, each head's key with its title and
 * unread count, and each row of the chat adapter. Sender and text come from the from and text
 * system properties, with Alice and Hello as defaults.
 */
package electron.media.hiddenchatforwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.flipkart.chatheads.ui.ChatHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the app with Robolectric as its device: mvn test -Dtest=StartApp -Dfrom=NAME -Dtext=MESSAGE
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Device device = new Device();
        device.post(System.getProperty("from", "Alice"), System.getProperty("text", "Hello"));
        device.tap(0);
        // Read after the tap, so it is the notification the service last gave to startForeground
        // by then.
        Notification foreground = shadowOf(device.service).getLastForegroundNotification();
        System.out.println("Foreground notification: " + foreground.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + foreground.extras.getCharSequence(Notification.EXTRA_TEXT));
        for (ChatHead<?> head : device.heads()) {
            // A head's key is a title row's id as a string, parsed back to an int to look up the
            // title.
            String title = ChatHeadService.database.getTitleById(Integer.parseInt((String) head.getKey()));
            System.out.println("Head " + head.getKey() + ": " + title + ", unread " + ChatHeadService.database.getUnreadCount(title));
        }
        for (int row = 0; row < ChatHeadService.chatAdapter.getItemCount(); row++) {
            System.out.println("Row " + row + ": " + ChatHeadService.chatAdapter.getItem(row));
        }
    }
}
