/*
 * A process-wide singleton map from conversation name to its latest NotificationInfo.
 * NotificationListener fills it and MessageSender reads it. It lives only in memory, so it is
 * empty after the process restarts.
 */
package electron.media.hiddenchatforwhatsapp;

import java.util.HashMap;
import java.util.Map;

// The kept notifications, the latest one of each conversation.
public class NotificationStore {
    private static final NotificationStore instance = new NotificationStore();
    private final Map<String, NotificationInfo> notifications = new HashMap<>();

    public static NotificationStore getInstance() {
        return instance;
    }

    public void add(NotificationInfo notification) {
        // A later notification for the same name replaces the earlier one.
        notifications.put(notification.name, notification);
    }

    public NotificationInfo getNotificationByConverName(String name) {
        // Returns null when no reply action has been kept for the name.
        return notifications.get(name);
    }
}
