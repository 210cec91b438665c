package electron.media.hiddenchatforwhatsapp;

// One conversation with its avatar image, unread count and last time.
public class Titles {
    int id, unreadCount;
    String title, time;
    byte[] image;

    public Titles(int id, String title, byte[] image, int unreadCount, String time) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.unreadCount = unreadCount;
        this.time = time;
    }
}
