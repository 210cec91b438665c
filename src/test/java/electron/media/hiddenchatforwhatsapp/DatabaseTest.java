/*
 * Checks Database under Robolectric: chats are filtered by title and kept in insertion order,
 * lookups of titles and ids that were never stored give empty answers, and updating a title
 * without an image keeps the stored one.
 */
package electron.media.hiddenchatforwhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Database
     * built on the Robolectric application context.
     */
    final Database database = new Database(RuntimeEnvironment.getApplication());

    @Test
    public void chatsComeBackOldestFirstForTheirTitleOnly() {
        database.addTitle("A");
        database.addTitle("B");
        database.addChat(new Chats("A", "first", "", 1, "", "in", ""));
        database.addChat(new Chats("B", "other", "", 2, "", "in", ""));
        // This is the third insert and comes after B's chat, so the list for "A" must skip B's row
        // and keep "first" before "second".
        database.addChat(new Chats("A", "second", "", 1, "", "out", ""));
        List<Chats> chats = database.getChatsByTitle("A");
        assertEquals(2, chats.size());
        assertEquals("first", chats.get(0).message);
        assertEquals("second", chats.get(1).message);
    }

    @Test
    public void unknownTitleOrIdAnswersEmpty() {
        assertNull(database.getTitleById(7));
        // An unknown title gives -1 here, while getTitleById above gives null for an unknown id.
        assertEquals(-1, database.getIdByTitle("nobody"));
        assertEquals(0, database.getUnreadCount("nobody"));
        assertNull(database.getImageByTitle("nobody"));
    }

    @Test
    public void updateWithoutImageKeepsStoredAvatar() {
        database.addTitle("A");
        int id = database.getIdByTitle("A");
        database.updateTitle(new Titles(id, "A", new byte[]{1, 2}, 3, "t1"));
        // The null image and zero unread are both passed in, but only the unread count takes
        // effect; the stored avatar {1, 2} stays, as the next assert checks.
        database.updateTitle(new Titles(id, "A", null, 0, "t2"));
        assertArrayEquals(new byte[]{1, 2}, database.getImageByTitle("A"));
        assertEquals(0, database.getUnreadCount("A"));
    }
}
