/*
 * Handles each posted notification that comes from com.whatsapp, is not a group summary, and has
 * both a title and text, taking the title as the conversation name. Each action that carries
 * RemoteInputs is kept in NotificationStore for MessageSender. The title row is then ensured and
 * its id fetched, the text is stored as an "in" chat, and the title row gets the avatar, the new
 * unread count and the time. Last, the conversation is handed to ChatHeadService, which is bound
 * on first use and reused after that.
 */
package electron.media.hiddenchatforwhatsapp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

// The app's start: Android hands it each posted notification. A messenger message is stored, its
// reply action kept, and its conversation shown as a chat head.
public class NotificationListener extends NotificationListenerService {
    private ChatHeadService chatHeadService;
    private Database database;

    @Override
    public void onCreate() {
        super.onCreate();
        database = new Database(this);
        // ChatHeadService posts its foreground notification on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26. Creating one again with the same id on a later
            // onCreate keeps the existing channel.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("invisible_chat", "Chat heads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        Notification notification = statusBarNotification.getNotification();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (!"com.whatsapp".equals(statusBarNotification.getPackageName())
                || (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0 || title == null || text == null) {
            return;
        }
        String conversation = title.toString();
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) {
                if (action.getRemoteInputs() != null) {
                    // When there are several reply actions, each add replaces the one before under
                    // the same name, so the last action wins.
                    NotificationStore.getInstance().add(new NotificationInfo(conversation, action.actionIntent, action.getRemoteInputs()));
                }
            }
        }
        // The time is local wall-clock text, day then month, on a 12-hour clock with AM/PM. It is
        // stored as text only; getTitles sorts by chat id, not by this value.
        String time = new SimpleDateFormat("dd MM yyyy, h:mm:ss a").format(new Date());
        database.addTitle(conversation);
        // addTitle ignores names already present, so this returns the existing id for a known
        // conversation and the new id for a first message.
        int id = database.getIdByTitle(conversation);
        database.addChat(new Chats(conversation, text.toString(), time, id, "", "in", ""));
        // The conversation open in the head is being read, so its unread count stays.
        boolean open = conversation.equals(getSharedPreferences("Preferences", MODE_PRIVATE).getString("title", null))
                && getSharedPreferences("SavedCL", MODE_PRIVATE).getInt("attached", 2) == 1;
        // The unread count is read before this update, so a closed conversation at 1 goes to 2 and
        // an open one stays at 1. A null avatar leaves the stored image as it was, because
        // updateTitle skips a null image.
        database.updateTitle(new Titles(id, conversation, avatarOf(notification),
                database.getUnreadCount(conversation) + (open ? 0 : 1), time));
        showChatHead(conversation);
    }

    // The large icon's bitmap as PNG bytes, or null.
    private byte[] avatarOf(Notification notification) {
        Icon icon = notification.getLargeIcon();
        Drawable drawable = icon == null ? null : icon.loadDrawable(this);
        // instanceof is false for null, so a missing icon and a drawable that is not a bitmap both
        // give null.
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private void showChatHead(final String conversation) {
        // Once the service is bound, later messages go straight to it without binding again.
        if (chatHeadService != null) {
            chatHeadService.addChatHead(conversation);
            return;
        }
        // Binding is asynchronous, so the first conversation is only added to the service inside
        // onServiceConnected.
        bindService(new Intent(this, ChatHeadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                chatHeadService = ((ChatHeadService.LocalBinder) binder).getService();
                chatHeadService.addChatHead(conversation);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes the next message bind again.
                chatHeadService = null;
            }
        }, BIND_AUTO_CREATE);
    }
}
