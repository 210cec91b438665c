/*
 * Robolectric tests that drive the path from notification to chat head through a Device helper,
 * which posts notifications, taps heads and clicks views. Each test then checks the outcome in a
 * Database opened on the same app context. The tests cover one head per conversation, paging of
 * older chats, replies through the kept notification and their failure toasts, copying on long
 * press, the saved head position, and live updates to an open conversation. ChatHeadService's
 * static chatRecyclerView and chatAdapter are read directly to inspect the open chat.
 */
package electron.media.hiddenchatforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.RemoteInput;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {
    final Device device = new Device();
    /**
     * The database is opened on device.app, so the tests read the same chats.db that the listener
     * writes.
     */
    final Database database = new Database(device.app);

    // Adds chats to a conversation as earlier messages would have.
    void history(String title, int count) {
        database.addTitle(title);
        for (int i = 0; i < count; i++) {
            // Taking the id from getIdByTitle after addTitle links these chats to their title row
            // the way live messages are linked.
            database.addChat(new Chats(title, "old " + i, "", database.getIdByTitle(title), "", "in", ""));
        }
    }

    // The open chat's row at the position, or null when it is not on screen.
    View row(int position) {
        // The result is also null for a row scrolled off screen, which the paging test relies on.
        return ChatHeadService.chatRecyclerView.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void messageShowsOneHeadPerConversation() {
        device.post("Alice", "hi");
        // The head's key is expected to be the conversation's row id as text.
        assertEquals(String.valueOf(database.getIdByTitle("Alice")), device.heads().get(0).getKey());
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Drawable head = device.heads().get(0).getDrawable();
        head.setBounds(0, 0, 40, 40);
        head.draw(new Canvas(drawn));
        // After drawing the head at 40 by 40, its centre pixel is expected to be red.
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        Notification foreground = shadowOf(device.service).getLastForegroundNotification();
        assertEquals("invisible_chat", foreground.getChannelId());
        assertEquals("You have new messages", foreground.extras.getCharSequence(Notification.EXTRA_TITLE));
        device.post("Alice", "again");
        // A post from a package other than com.whatsapp is dropped, so Bob gets no title row and
        // no head.
        device.post("com.other", "Bob", "elsewhere", true);
        assertEquals(1, device.heads().size());
        // Two posts while the head is not open give an unread count of 2.
        assertEquals(2, database.getUnreadCount("Alice"));
        assertEquals(-1, database.getIdByTitle("Bob"));
    }

    @Test
    public void headShowsLastThirtyChatsAndSwipeLoadsOlder() throws Exception {
        history("Carol", 39);
        database.setUnreadCount(database.getIdByTitle("Carol"), 4);
        device.post("Carol", "new");
        device.tap(0);
        assertEquals("Carol", device.service.centerTitleView.getText().toString());
        // 39 old chats plus the new one make 40, and the open head is expected to hold only the
        // latest 30.
        assertEquals(30, ChatHeadService.chatAdapter.getItemCount());
        assertNotNull(row(25));
        // Row 25 is on screen and row 0 is not, so the list is expected to open scrolled toward
        // its end.
        assertNull(row(0));
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The private listener is read by reflection so that onRefresh can be fired as a swipe
        // would fire it.
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(device.service.swipeRefreshLayout)).onRefresh();
        device.idle();
        // The refresh is expected to load the remaining 10 older chats, bringing the total to 40.
        assertEquals(40, ChatHeadService.chatAdapter.getItemCount());
        device.tap(0);
        // Tapping the head again is expected to detach the chat view and leave Carol with no
        // unread chats.
        assertNull(device.service.chatHeadView.getParent());
        assertEquals(0, database.getUnreadCount("Carol"));
    }

    @Test
    public void sendRepliesThroughKeptNotification() {
        device.post("Dan", "hello");
        device.tap(0);
        device.service.messageEditText.setText("on my way ");
        // Selection 10 is the end of the 10-character "on my way ", so the picked grid item lands
        // after the text.
        device.service.messageEditText.setSelection(10);
        device.click(device.service.emojiButton);
        ((GridView) device.service.rootView.getChildAt(device.service.rootView.getChildCount() - 1)).performItemClick(null, 0, 0);
        device.click(device.service.sendButton);
        List<Intent> sent = shadowOf(device.service.getApplication()).getBroadcastIntents();
        assertEquals("on my way \uD83D\uDE00", RemoteInput.getResultsFromIntent(sent.get(sent.size() - 1)).getCharSequence("reply_text").toString());
        List<Chats> chats = database.getChatsByTitle("Dan");
        // The sent text is stored second, after the posted message, with type "out", and the open
        // adapter shows the same text at position 1.
        assertEquals("out", chats.get(1).type);
        assertEquals(chats.get(1).message, ChatHeadService.chatAdapter.getItem(1));
        assertEquals(0, database.getUnreadCount("Dan"));

        // A cancelled reply intent, no kept notification, and an empty field.
        device.replyIntent("Dan").cancel();
        device.service.messageEditText.setText("again");
        device.click(device.service.sendButton);
        assertEquals("Unable To Send, Try Again Later", ShadowToast.getTextOfLatestToast());
        device.post("com.whatsapp", "Eve", "hey", false);
        device.tap(1);
        device.service.messageEditText.setText("lost");
        device.click(device.service.sendButton);
        device.click(device.service.sendButton);
        // Two toasts in all are expected: one for the cancelled send and one for Eve's first send.
        // The repeated click adds none.
        assertEquals(2, ShadowToast.shownToastCount());
        // Eve still has only her posted chat, so no failed send stores an "out" chat.
        assertEquals(1, database.getChatsByTitle("Eve").size());
    }

    @Test
    public void longPressCopiesTextAfterSender() {
        // The message carries a sender prefix, and the long press is expected to copy only the
        // text after "A: ".
        device.post("Team", "A: hi");
        device.tap(0);
        View row = row(0);
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        ChatHeadService.chatRecyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper past the long-press timeout makes the GestureDetector fire
        // onLongPress without any up event.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ClipboardManager clipboard = (ClipboardManager) device.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    // Drags the first head down by the distance, then takes every head away through go_to_audio.
    void dragAndClose(int distance) {
        View head = device.heads().get(0);
        long now = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // The drag goes from y 0 to y distance, so the head moves down by that amount.
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, distance, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, distance, 0));
        device.click(head);
        // Clicking the head opens it, and go_to_audio then removes every head, so the next post
        // creates a fresh one.
        device.click(device.service.goToAudioButton);
    }

    int headY() {
        return ((WindowManager.LayoutParams) device.heads().get(0).getLayoutParams()).y;
    }

    @Test
    public void releasedHeadPositionIsKeptOnlyWhenSet() {
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean("key_bubble_position", true).apply();
        device.post("Fay", "one");
        // A new head is expected to start at y 200.
        assertEquals(200, headY());
        dragAndClose(300);
        device.post("Fay", "two");
        // With key_bubble_position true, the 300 drag is kept: 200 plus 300 gives 500.
        assertEquals(500, headY());
        PreferenceManager.getDefaultSharedPreferences(device.app).edit().putBoolean("key_bubble_position", false).apply();
        dragAndClose(100);
        device.post("Fay", "three");
        // With the preference false, the next head starts at 200 again despite the drag of 100.
        assertEquals(200, headY());
    }

    @Test
    public void messageToOpenShortConversationShowsAfterLongOne() {
        history("Long", 100);
        // Short has 29 old chats, fewer than the 30 a head shows, and it is opened right after the
        // 100-chat conversation.
        history("Short", 29);
        device.post("Long", "x");
        device.post("Short", "y");
        device.tap(0);
        device.tap(1);
        int unread = database.getUnreadCount("Short");
        device.post("Short", "while open");
        // A message to the open conversation leaves its unread count unchanged and is expected to
        // appear as the last row of the open chat.
        assertEquals(unread, database.getUnreadCount("Short"));
        assertEquals("while open", ChatHeadService.chatAdapter.getItem(ChatHeadService.chatAdapter.getItemCount() - 1));
    }
}
