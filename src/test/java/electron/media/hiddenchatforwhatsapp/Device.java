/*
 * ScreensTest and StartApp drive the app through this class. Every post and click ends by idling
 * the main looper, so work the app queued on it has run before a test checks anything. heads()
 * reads the windows through the service's window manager, and tap and click act on those views.
 */
package electron.media.hiddenchatforwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.flipkart.chatheads.ui.ChatHead;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

// Plays the device's part: creates ChatHeadService for whoever binds it, posts notifications to
// the app's listener, runs the main looper and finds the overlay windows.
class Device {
    final Context app = RuntimeEnvironment.getApplication();
    final ChatHeadService service = Robolectric.buildService(ChatHeadService.class).create().get();
    /**
     * Both services are only created, not connected by the system, so notifications reach the
     * listener through direct calls from post.
     */
    final NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

    Device() {
        // Any bindService to ChatHeadService's component gets the binder of the service created
        // above, so the app and the test share one instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatHeadService.class), service.onBind(null));
        // AsyncTasks run their background part at once on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // A messenger notification with a reply action.
    void post(String from, String text) {
        // Uses the messenger's package name with a reply action, the case the tests rely on.
        post("com.whatsapp", from, text, true);
    }

    // A notification of the package with a red avatar, and a reply action under "reply_text" when
    // reply is set.
    void post(String packageName, String from, String text, boolean reply) {
        Notification.Builder builder = new Notification.Builder(app, "messages")
                .setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(from).setContentText(text)
                .setLargeIcon(Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888));
        if (reply) {
            // The RemoteInput key is the key a reply's text is filled in under, and the pending
            // intent comes from replyIntent, one per sender.
            builder.addAction(new Notification.Action.Builder(null, "Reply", replyIntent(from))
                    .addRemoteInput(new RemoteInput.Builder("reply_text").build()).build());
        }
        // Every post uses notification id 1 with no tag and the current clock as its post time,
        // whoever the sender is.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                builder.build(), Process.myUserHandle(), null, System.currentTimeMillis()));
        idle();
    }

    PendingIntent replyIntent(String from) {
        // The request code is the sender's hashCode, so two senders get distinct PendingIntents
        // unless their hashes clash, and the same sender gets a matching one each time.
        // FLAG_MUTABLE lets the reply text be filled into the intent when it is sent.
        return PendingIntent.getBroadcast(app, from.hashCode(), new Intent("reply"), PendingIntent.FLAG_MUTABLE);
    }

    void idle() {
        // Robolectric's paused looper leaves posted messages waiting until it is idled; this runs
        // everything that is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(int head) {
        // head is an index into heads(), so 0 is the first ChatHead found among the overlay
        // windows.
        click(heads().get(head));
    }

    void click(View view) {
        // For a ChatHead under the stub manager, this runs its click listener, which opens or
        // closes its panel window.
        view.performClick();
        idle();
    }

    List<ChatHead<?>> heads() {
        List<ChatHead<?>> heads = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Other windows, such as an open panel, are skipped by this check.
            if (view instanceof ChatHead) {
                heads.add((ChatHead<?>) view);
            }
        }
        return heads;
    }
}
