/*
 * Opens the conversation named by the "title" preference as a list of its stored chats, oldest
 * first, and resets the unread count of the row given by the "id" preference to zero. MainActivity
 * writes both keys before it starts this activity.
 */
package electron.media.hiddenchatforwhatsapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

// Shows the conversation whose title and id are stored in the "Preferences" preferences, and
// marks it read.
public class ChatDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        String title = preferences.getString("title", "");
        Database database = new Database(this);
        // With no stored id the default -1 matches no row, so the update changes nothing.
        database.setUnreadCount(preferences.getInt("id", -1), 0);
        setTitle(title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest chats visible at the bottom when the list is
        // longer than the screen.
        layoutManager.setStackFromEnd(true);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ChatDetailAdapter(this, database.getChatsByTitle(title), title));
        setContentView(recyclerView);
    }
}
