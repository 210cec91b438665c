package electron.media.hiddenchatforwhatsapp;

import android.app.PendingIntent;
import android.app.RemoteInput;

// One kept messenger notification: its conversation and its reply action's intent and inputs.
public class NotificationInfo {
    final String name;
    final PendingIntent pendingIntent;
    final RemoteInput[] remoteInputs;

    NotificationInfo(String name, PendingIntent pendingIntent, RemoteInput[] remoteInputs) {
        this.name = name;
        this.pendingIntent = pendingIntent;
        this.remoteInputs = remoteInputs;
    }
}
