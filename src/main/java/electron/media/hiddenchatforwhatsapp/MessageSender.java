/*
 * Looks up the NotificationInfo kept under a conversation name in NotificationStore, fills each of
 * its RemoteInputs with the same text, and fires its PendingIntent so the messenger receives the
 * reply. sendReply returns false when nothing is kept for the name or the intent has been
 * cancelled, and returns true once send returns.
 */
package electron.media.hiddenchatforwhatsapp;

import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// Sends a reply through the reply action of a conversation's kept notification.
public class MessageSender {
    private final Context context;

    public MessageSender(Context context) {
        this.context = context;
    }

    public boolean sendReply(String conversation, String message) {
        NotificationInfo notification = NotificationStore.getInstance().getNotificationByConverName(conversation);
        if (notification == null) {
            return false;
        }
        Bundle results = new Bundle();
        for (RemoteInput remoteInput : notification.remoteInputs) {
            // Each input gets the message under its own result key, so an action with several
            // inputs receives the text in all of them.
            results.putCharSequence(remoteInput.getResultKey(), message);
        }
        Intent intent = new Intent();
        // addResultsToIntent puts the bundle where the receiver reads it with
        // RemoteInput.getResultsFromIntent.
        RemoteInput.addResultsToIntent(notification.remoteInputs, intent, results);
        try {
            notification.pendingIntent.send(context, 0, intent);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
