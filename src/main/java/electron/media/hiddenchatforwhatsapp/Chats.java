package electron.media.hiddenchatforwhatsapp;

// One message of a conversation; type is "in" or "out".
public class Chats {
    String title, message, time, extra, type, extra2;
    int titleId;

    public Chats(String title, String message, String time, int titleId, String extra, String type, String extra2) {
        this.title = title;
        this.message = message;
        this.time = time;
        this.titleId = titleId;
        this.extra = extra;
        this.type = type;
        this.extra2 = extra2;
    }
}
