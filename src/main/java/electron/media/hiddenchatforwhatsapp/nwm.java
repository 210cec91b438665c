package electron.media.hiddenchatforwhatsapp;

import java.util.HashMap;
import java.util.Map;

// The kept notifications, the latest one of each conversation.
public class nwm {
    private static final nwm instance = new nwm();
    private final Map<String, nw> notifications = new HashMap<>();

    public static nwm getInstance() {
        return instance;
    }

    public void add(nw notification) {
        notifications.put(notification.name, notification);
    }

    public nw getNotificationByConverName(String name) {
        return notifications.get(name);
    }
}
