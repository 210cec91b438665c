/*
 * Shows conversations stored in Database as floating chat heads, one per conversation key, and
 * opens a chat panel where the user can read messages and send replies. addChatHead maps a title
 * to its numeric id, builds the chat-head manager once through setupChatHeadManager, and then
 * either adds a head or refreshes the existing head's icon. If that conversation's panel is open,
 * addChatHead also reloads its messages. When a head is opened, ChatHeadViewAdapterImpl inflates
 * the panel and fills the static lists allChats and visibleChats and the index visibleStartIndex,
 * which the older-message and reload tasks share. The preferences "title", "attached" and
 * "setCount" record which conversation is open and whether its panel is showing. Removing the last
 * head drops the foreground state so the next head rebuilds everything.
 */
package electron.media.hiddenchatforwhatsapp;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.flipkart.chatheads.ui.ChatHead;
import com.flipkart.chatheads.ui.ChatHeadArrangement;
import com.flipkart.chatheads.ui.ChatHeadListener;
import com.flipkart.chatheads.ui.ChatHeadViewAdapter;
import com.flipkart.chatheads.ui.MinimizedArrangement;
import com.flipkart.chatheads.ui.container.DefaultChatHeadManager;
import com.flipkart.chatheads.ui.container.WindowManagerContainer;
import com.flipkart.circularImageView.BitmapDrawer;
import com.flipkart.circularImageView.CircularDrawable;
import com.flipkart.circularImageView.TextDrawer;
import com.flipkart.circularImageView.notification.CircularNotificationDrawer;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ChatHeadService extends Service {

    /**
     * Static so the static LoadChatsTask and every inner listener reach the same manager.
     * setupChatHeadManager replaces it whenever needsChatHeadSetup is true.
     */
    @SuppressLint("StaticFieldLeak")
    private static DefaultChatHeadManager<String> chatHeadManager;
    /**
     * Bound clients get this service instance back through LocalBinder.getService().
     */
    private final IBinder binder = new LocalBinder(this, this);
    SharedPreferences savedChatPreferences, defaultPreferences;
    /**
     * Set to true in onCreate and again when the last head is removed. While it is true,
     * setupChatHeadManager builds a fresh manager and foreground notification.
     */
    boolean needsChatHeadSetup;
    /**
     * Created in onCreate, so it posts to the looper of the thread running onCreate. Both
     * AsyncTasks hand their list work to it rather than doing it in the background.
     */
    static Handler mainHandler;
    NoPredictiveLayoutManager chatLayoutManager;
    static Database database;
    static SharedPreferences preferences;

    @SuppressLint("StaticFieldLeak")
    static RecyclerView chatRecyclerView;

    /**
     * The full conversation loaded from Database for the open title.
     */
    static ArrayList<Chats> allChats;
    /**
     * The slice of allChats from visibleStartIndex to the end; it is what chatAdapter shows.
     */
    static ArrayList<Chats> visibleChats;
    /**
     * Index in allChats of the first shown message. The initial load sets it, swipe-refresh lowers
     * it by 30, and LoadChatsRunnable resets it only when it is 0.
     */
    static int visibleStartIndex;
    Chats currentChat;
    SwipeRefreshLayout swipeRefreshLayout;
    SimpleDateFormat dateFormat;
    String currentTime;
    private NotificationStore notificationStore;
    byte[] avatarBytes;

    @SuppressLint("StaticFieldLeak")
    static ChatDetailAdapter chatAdapter;
    View chatHeadView;
    ImageView sendButton, goToAppButton, goToAudioButton;
    String currentTitle;
    Titles currentTitleRecord;
    /**
     * Written by BottomScrollListener on every scroll. It starts false, so a reload before any
     * scroll does not jump to the newest message.
     */
    static boolean isAtBottom;
    /**
     * Numeric key of the conversation last passed to addChatHead; its string form is the chat-head
     * key.
     */
    static int currentChatId;

    //Emoji
    ImageView emojiButton;
    ViewGroup rootView;
    EmojIconActions emojiActions;
    EmojiconEditText messageEditText;
    int unreadCount;

    //Center Title
    TextView centerTitleView;

    /**
     * Maps a head key to its inflated panel. attachView empties it before each attach, so it holds
     * at most the one panel that attachView built. detachView and removeView look the panel up
     * here.
     */
    private Map<String, View> chatHeadViews = new HashMap<>();

    public ChatHeadService() {

        // allChats is static, so each new service instance starts it over as an empty list.
        allChats = new ArrayList<>();
        avatarBytes = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Kept in static fields because the static LoadChatsTask and its runnable read them.
        database = new Database(this);
        preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);

        //Create Preference for detecting if Chat head is in background or not
        savedChatPreferences = getSharedPreferences("SavedCL", Context.MODE_PRIVATE);
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        notificationStore = NotificationStore.getInstance();

        //Boolean.TRUE to setup chat head
        needsChatHeadSetup = true;
        mainHandler = new Handler();

    }

    /**
     * Runs the task on the handler's thread. It must follow onCreate, since mainHandler is null
     * until then.
     */
    private static void postOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    //Creates Circular Drawable for Chat Head Icons
    private Drawable createCircularDrawable(String id) {
        // The colour is picked from the key, so the same key always gets the same colour.
        int generatedColor = ColorGenerator.MATERIAL.getColor(id);
        CircularDrawable circularDrawable = new CircularDrawable();
        String chatTitle = database.getTitleById(Integer.valueOf(id));
        // A failed avatar lookup is only logged, and the icon falls back to a letter.
        byte[] loadedAvatar = null;
        try {
            if (chatTitle != null) {
                loadedAvatar = database.getImageByTitle(chatTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int unreadMessageCount;
        if (chatTitle != null) {
            // Starts at 0 so a failed count lookup shows no badge.
            unreadMessageCount = 0;
            try {
                unreadMessageCount = database.getUnreadCount(chatTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (loadedAvatar != null) {
                BitmapDrawer avatarDrawer = new BitmapDrawer();
                avatarDrawer.bitmap = BitmapFactory.decodeByteArray(loadedAvatar, 0, loadedAvatar.length);
                circularDrawable.setBitmapOrTextOrIcon(avatarDrawer);
            } else if (chatTitle != null) {
                // An empty title gets neither an image nor a letter.
                if (chatTitle.length() >= 1) {
                    // Trimmed first, so " Work" yields "W" rather than a space.
                    String firstLetter = chatTitle.trim().substring(0, 1);
                    circularDrawable.setBitmapOrTextOrIcon(new TextDrawer().setText(firstLetter).setBackgroundColor(generatedColor));
                }
            }
            if (unreadMessageCount != 0) {
                circularDrawable.setNotificationDrawer(new CircularNotificationDrawer()
                        .setNotificationText(String.valueOf(unreadMessageCount))
                        .setNotificationAngle(135).setNotificationColor(Color.WHITE, Color.RED));
            }
            // The border colour comes from the "colorType" string, parsed as a colour with white
            // as the default. The width comes from "bubbles_width_border", which defaults to 3.
            circularDrawable.setBorder(Color.parseColor(defaultPreferences.getString("colorType", "#ffffff")), defaultPreferences.getInt("bubbles_width_border", 3));
            return circularDrawable;
        } else {
            if (loadedAvatar == null) {
                // No title is stored for this key, so the head is a plain circle with no letter.
                circularDrawable.setBitmapOrTextOrIcon(new TextDrawer().setText("").setBackgroundColor(generatedColor));
            } else {
                BitmapDrawer avatarDrawer = new BitmapDrawer();
                avatarDrawer.bitmap = BitmapFactory.decodeByteArray(loadedAvatar, 0, loadedAvatar.length);
                circularDrawable.setBitmapOrTextOrIcon(avatarDrawer);
            }
            circularDrawable.setBorder(Color.parseColor(defaultPreferences.getString("colorType", "#ffffff")), defaultPreferences.getInt("bubbles_width_border", 3));
            return circularDrawable;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void sendMessage(String message, String id) {
        //Get Chat Title
        currentTitle = database.getTitleById(Integer.valueOf(id));
        // The pattern gives day, month and year, then 12-hour time with seconds and an AM/PM
        // marker, in the device's default zone.
        dateFormat = new SimpleDateFormat("dd MM yyyy, h:mm:ss a");
        dateFormat.setTimeZone(TimeZone.getDefault());
        //Get Current Time
        currentTime = dateFormat.format(new Date());
        //Create a chat
        currentChat = new Chats(currentTitle, message, currentTime, database.getIdByTitle(currentTitle), "", "out", "");
        //Add To Database
        database.addChat(currentChat);
        // A reply marks the conversation read.
        currentTitleRecord = new Titles(database.getIdByTitle(currentTitle), currentTitle, avatarBytes, 0, currentTime);
        database.updateTitle(currentTitleRecord);
        // Adding to the live adapter shows the reply at once, without reloading the conversation
        // from Database.
        chatAdapter.add(currentChat);
        chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

    }

    private void showForegroundNotification() {
        // The same id, 111, is cancelled in onChatHeadRemoved when the last head goes away.
        int notificationForegroundId = 111;
        Intent intent = new Intent(this, MainActivity.class);
        // The notification opens MainActivity. It posts to channel "invisible_chat".
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "invisible_chat")
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.invisiblechaticon)
                .setContentTitle("You have new messages")
                .setContentText("Read it Silently");
        startForeground(notificationForegroundId, builder.build());
    }

    /**
     * Creates the manager inside a window container, gives it the view adapter and event listener,
     * and starts it in the minimized arrangement. The first vertical position is either the saved
     * "vertical" value or 200, depending on "key_bubble_position". The flag is cleared only after
     * every step succeeds. If anything throws, the error is only logged, and the next call tries
     * again.
     */
    public void setupChatHeadManager() {
        try {
            if (needsChatHeadSetup) {
                chatHeadManager = new DefaultChatHeadManager<>(this, new WindowManagerContainer(this));
                int savedVertical = preferences.getInt("vertical", 200);
                if (defaultPreferences.getBoolean("key_bubble_position", false)) {
                    chatHeadManager.setConfig(
                            new CustomChatHeadConfig(this, 0, savedVertical));
                } else {
                    chatHeadManager.setConfig(
                            new CustomChatHeadConfig(this, 0, 200));
                }
                chatHeadManager.setViewAdapter(new ChatHeadViewAdapterImpl(this));
                chatHeadManager.setListener(new ChatHeadEventListener(this));
                // Starting minimized shows only the head, without an open panel.
                chatHeadManager.setArrangement(MinimizedArrangement.class, null);

                //Make needsChatHeadSetup false so no need to perform actions again and again
                needsChatHeadSetup = false;

                showForegroundNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a conversation title, not a key; keys are ids in string form. A new conversation gets
     * a new head. For an existing head, the unread badge is refreshed. If this title is the open
     * one and its panel is attached, the visible messages are reloaded too.
     */
    public void addChatHead(String id) {
        currentChatId = database.getIdByTitle(id);
        // Setup must come before the key lookup, because chatHeadManager is null until the first
        // setup.
        setupChatHeadManager();
        if (chatHeadManager.findChatHeadByKey(String.valueOf(currentChatId)) == null) {
            chatHeadManager.addChatHead(String.valueOf(currentChatId), false, true);
        } else {
            // No panel has ever been inflated, so "attached" is forced to 2 and no reload is
            // attempted.
            if (chatRecyclerView == null) {
                savedChatPreferences.edit().putInt("attached", 2).apply();
            }
            // "1.1" is the default when no title has been saved yet.
            if (preferences.getString("title", "1.1").equals(id)) {
                if (savedChatPreferences.getInt("attached", 2) == 1) {
                    new LoadChatsTask().execute();
                }
            }
            // Reloading the drawable calls createCircularDrawable again, so the badge shows the
            // new unread count.
            chatHeadManager.reloadDrawable(String.valueOf(currentChatId));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reacts to head removal and animation. The remaining callbacks do nothing.
     */
    class ChatHeadEventListener implements ChatHeadListener {
        final ChatHeadService service;

        ChatHeadEventListener(ChatHeadService service) {
            this.service = service;
        }

        @Override
        public void onChatHeadAdded(Object key) {
        }

        //Custom onChatHeadRemoved Method
        @Override
        public void onChatHeadRemoved(Object key, boolean manager) {
            // Only the removal of the last head resets the service. Otherwise the other heads keep
            // the manager and the notification.
            if (chatHeadManager.getChatHeads().isEmpty()) {
                service.needsChatHeadSetup = true;
                NotificationManager notificationMGR = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                //Stop Foreground and Cancel Notification
                service.stopForeground(false);
                if (notificationMGR != null) {
                    notificationMGR.cancel(111);
                }
            }
        }

        @Override
        public void onChatHeadArrangementChanged(ChatHeadArrangement from, ChatHeadArrangement to) {
        }

        @Override
        public void onChatHeadAnimateStart(ChatHead chatHead) {
        }

        @Override
        public void onChatHeadAnimateEnd(ChatHead chatHead) {
            // The spring's current value is stored as an int. It is read back in
            // setupChatHeadManager() the next time the manager is built.
            if (chatHead.getVerticalSpring() != null)
                preferences.edit().putInt("vertical", (int) chatHead.getVerticalSpring().getCurrentValue()).apply();
        }

    }

    //Implement ChatHead Adapter Interface
    class ChatHeadViewAdapterImpl implements ChatHeadViewAdapter<String> {
        /**
         * Gives the adapter and its nested listeners the service's fields and methods.
         */
        final ChatHeadService chatService;

        ChatHeadViewAdapterImpl(ChatHeadService chatService) {
            this.chatService = chatService;
        }

        @Override
        public View attachView(final String id, ChatHead<? extends Serializable> key, ViewGroup parent) {
            /*
            Show Chat UI
             */
            //Set Notification
            chatService.notificationStore = NotificationStore.getInstance();
            //Get Chat Title
            chatService.currentTitle = database.getTitleById(Integer.valueOf(id));
            // Save Chat title in Preferences
            preferences.edit().putBoolean("setCount", false).apply();
            preferences.edit().putString("title", chatService.currentTitle).apply();
            /* Set value of preference to 1, so when new message arrives
             we can detect if this chat is open or not */
            chatService.savedChatPreferences.edit().putInt("attached", 1).apply();

            //Inflate the layout
            // The map is emptied before the lookup, so each attach builds the chat anew with the
            // messages that came while it was closed, and detachView and removeView find its view.
            chatService.chatHeadViews.clear();
            View chatView = chatService.chatHeadViews.get(id);
            LayoutInflater inflater = (LayoutInflater) chatService.getSystemService(LAYOUT_INFLATER_SERVICE);
            if (chatView == null) {
                if (inflater != null) {
                    chatService.chatHeadView = inflater.inflate(R.layout.chat_head_layout, parent, false);
                }

                //Initialize UI Elements
                chatService.messageEditText = chatService.chatHeadView.findViewById(R.id.et_message);
                // chatRecyclerView is static and set only here. addChatHead treats null as "no
                // panel ever built".
                chatRecyclerView = chatService.chatHeadView.findViewById(R.id.recyclerView);
                chatService.sendButton = chatService.chatHeadView.findViewById(R.id.btn_send);
                chatService.goToAppButton = chatService.chatHeadView.findViewById(R.id.go_to_app);
                chatService.goToAudioButton = chatService.chatHeadView.findViewById(R.id.go_to_audio);
                chatService.swipeRefreshLayout = chatService.chatHeadView.findViewById(R.id.swipeRefreshLayout);
                chatService.emojiButton = chatService.chatHeadView.findViewById(R.id.emoji_btn);
                chatService.rootView = chatService.chatHeadView.findViewById(R.id.root_view2);
                chatService.centerTitleView = chatService.chatHeadView.findViewById(R.id.centerTitle);
                chatService.centerTitleView.setText(chatService.currentTitle);
                // A pull-down on the panel loads older messages through LoadOlderMessagesTask.
                chatService.swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
                chatService.sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input does nothing. Otherwise a reply is sent only if a
                        // notification is stored for the open title and sendReply returns true. On
                        // success the unread count goes to 0, the icon is reloaded and the message
                        // is saved and shown. Either way the input box is cleared.
                        String messageSent = chatService.messageEditText.getText().toString();
                        if (!TextUtils.isEmpty(messageSent)) {
                            NotificationInfo currentNotificationInfo = chatService.notificationStore.getNotificationByConverName(preferences.getString("title", ""));
                            MessageSender messageSender = new MessageSender(chatService);
                            if (currentNotificationInfo != null) {
                                if (messageSender.sendReply(preferences.getString("title", ""), messageSent)) {
                                    database.setUnreadCount(Integer.valueOf(id), 0);
                                    chatHeadManager.reloadDrawable(id);
                                    chatService.sendMessage(messageSent, id);
                                } else {
                                    Toast.makeText(chatService.getBaseContext(), "Unable To Send, Try Again Later",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(chatService.getBaseContext(), "Unable To Send, Try Again Later",
                                        Toast.LENGTH_SHORT).show();
                            }
                            //Clear EditText of every text written
                            chatService.messageEditText.setText("");
                        }
                    }
                });


                // Opens AudioActivity and then removes every head.
                class AudioButtonClickListener implements View.OnClickListener {
                    //Go to audio Button
                    final ChatHeadViewAdapterImpl parentAdapter;

                    AudioButtonClickListener(ChatHeadViewAdapterImpl parentAdapter) {
                        this.parentAdapter = parentAdapter;
                    }

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(parentAdapter.chatService.getBaseContext(), AudioActivity.class);
                        // A new task is required because the activity is started from a service,
                        // not from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        parentAdapter.chatService.startActivity(intent);
                        chatHeadManager.removeAllChatHeads(true);
                    }
                }
                chatService.goToAudioButton.setOnClickListener(new AudioButtonClickListener(this));

                chatService.goToAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title and id are written to preferences before ChatDetail is
                        // started; then every head is removed.
                        preferences.edit().putString("title", chatService.currentTitle).apply();
                        preferences.edit().putInt("id", Integer.valueOf(id)).apply();
                        Intent intent = new Intent(chatService.getBaseContext(), ChatDetail.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chatService.startActivity(intent);
                        chatHeadManager.removeAllChatHeads(true);
                    }
                });
                try {
                    // If either lookup throws, unreadCount and allChats keep their previous
                    // values.
                    chatService.unreadCount = database.getUnreadCount(chatService.currentTitle);
                    allChats = database.getChatsByTitle(chatService.currentTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chatService.chatLayoutManager = new NoPredictiveLayoutManager(chatService);
                chatRecyclerView.setLayoutManager(chatService.chatLayoutManager);
                chatRecyclerView.setHasFixedSize(true);
                try {
                    // Lists of up to 30 messages are shown whole. For longer lists the window
                    // starts 30 from the end, or earlier when more than 30 are unread. For
                    // example, 50 chats with 40 unread start at 10 and show 40. With 5 unread the
                    // window starts at 20 and shows 30.
                    if (allChats.size() > 30) {
                        /*
                        Between index (startindex) to (size-1), the unreadCount number of messages are unread
                         */
                        // If unreadcount greater than 30
                        if (chatService.unreadCount > 30) {
                            visibleStartIndex = allChats.size() - chatService.unreadCount;
                        } else {
                            visibleStartIndex = allChats.size() - 30;
                        }
                        visibleChats = new ArrayList<>(allChats.subList(visibleStartIndex, allChats.size()));
                        chatAdapter = new ChatDetailAdapter(chatService, visibleChats, chatService.currentTitle);
                        chatRecyclerView.setAdapter(chatAdapter);
                        // The touch and scroll listeners go on the freshly inflated RecyclerView,
                        // so each attach adds one set.
                        chatRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(chatService.getBaseContext(), chatRecyclerView, new CopyMessageListener(this)));
                        chatRecyclerView.addOnScrollListener(new BottomScrollListener(this));
                        if (chatService.unreadCount != 0) {
                            // The scroll lands on the first unread message. With 30 shown and 5
                            // unread, that is position 25; with 40 shown and 40 unread, it is
                            // position 0.
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - chatService.unreadCount);
                        } else {
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }

                        chatView = chatService.chatHeadView;
                        chatService.chatHeadViews.put(id, chatService.chatHeadView);
                    } else {
                        // Here visibleChats is the same list object as allChats, not a copy.
                        // The window starts at 0, as LoadChatsRunnable expects of a short list.
                        visibleStartIndex = 0;
                        visibleChats = allChats;
                        chatAdapter = new ChatDetailAdapter(chatService, visibleChats, chatService.currentTitle);
                        chatRecyclerView.setAdapter(chatAdapter);
                        chatRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(chatService.getBaseContext(), chatRecyclerView, new CopyMessageListener(this)));
                        chatRecyclerView.addOnScrollListener(new BottomScrollListener(this));
                        if (chatService.unreadCount != 0) {
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - chatService.unreadCount);
                        } else {
                            chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        chatView = chatService.chatHeadView;
                        chatService.chatHeadViews.put(id, chatService.chatHeadView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The emoji popup is rebuilt against the current root view, input box and button on
            // every attach.
            chatService.emojiActions = new EmojIconActions(chatService, chatService.rootView, chatService.messageEditText, chatService.emojiButton);
            chatService.emojiActions.ShowEmojIcon();
            parent.addView(chatView);
            return chatView;
        }

        @Override
        public void detachView(String id, ChatHead<? extends Serializable> key, ViewGroup parent) {
            //Remove view from current view and dismiss notification of current message
            View chatView = chatService.chatHeadViews.get(id);
            if (chatView != null) {
                parent.removeView(chatView);
            }
            //Update unread count
            database.setUnreadCount(Integer.valueOf(id), 0);
            //Reload Chat Head drawable Icon to update unread count value
            if (chatHeadManager.getViewAdapter() != null) {
                chatHeadManager.reloadDrawable(id);
            }
            //Set savedChatPreferences to 2 on view detach, it let us know if chat head is in background
            //so we can update Database
            chatService.savedChatPreferences.edit().putInt("attached", 2).apply();
            //Now we need to update all UI/view elements again cause we're in background state
            //We can do that by setting a preference that triggers ChatHandler to run
            preferences.edit().putBoolean("setCount", true).apply();
        }

        @Override
        public void removeView(String id, ChatHead<? extends Serializable> key, ViewGroup parent) {
            View chatView = chatService.chatHeadViews.get(id);
            if (chatView != null) {
                chatService.chatHeadViews.remove(id);
                parent.removeView(chatView);
            }
            //Set savedChatPreferences to 2 on view remove, it let us know if chat head is in background
            chatService.savedChatPreferences.edit().putInt("attached", 2).apply();
            //Now we need to update all UI/view elements again cause we're in background state
            //We can do that by setting a preference that triggers ChatHandler to run
            preferences.edit().putBoolean("setCount", true).apply();
        }

        //Update Drawable
        @Override
        public Drawable getChatHeadDrawable(String s) {
            // The key s is the conversation id in string form, as createCircularDrawable expects.
            return chatService.createCircularDrawable(s);
        }

        /**
         * Handles row touches in the panel; only a long press does anything.
         */
        class CopyMessageListener implements ChatDetailAdapter.ChatItemListener {
            final ChatHeadViewAdapterImpl parentAdapter;

            CopyMessageListener(ChatHeadViewAdapterImpl parentAdapter) {
                this.parentAdapter = parentAdapter;
            }

            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //Perform action on long click, this will copy message to clipboard
                ClipboardManager clipboard = (ClipboardManager) parentAdapter.chatService.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the text after the first ": " is copied: "A: hi" becomes "hi". If there is
                // no ": ", the whole string is copied.
                String message = chatAdapter.getItem(position);
                ClipData clip = ClipData.newPlainText("text", message.contains(": ")
                        ? message.substring(message.indexOf(": ") + 2) : message);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(parentAdapter.chatService, "Copied", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Forwards swipe-refresh to a new LoadOlderMessagesTask on each pull.
         */
        class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
            final ChatHeadViewAdapterImpl parentAdapter;

            RefreshListener(ChatHeadViewAdapterImpl parentAdapter) {
                this.parentAdapter = parentAdapter;
            }

            @Override
            public void onRefresh() {
                new LoadOlderMessagesTask(parentAdapter.chatService).execute();
            }
        }

        class BottomScrollListener extends RecyclerView.OnScrollListener {
            final ChatHeadViewAdapterImpl parentAdapter;

            BottomScrollListener(ChatHeadViewAdapterImpl parentAdapter) {
                this.parentAdapter = parentAdapter;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The list is at the bottom when visible rows plus the first visible position
                // reach the item count. With 30 items and 8 rows on screen, a first position of 22
                // gives 30, which is true. A first position of 21 gives 29, which is false.
                isAtBottom = (parentAdapter.chatService.chatLayoutManager.getChildCount()
                        + parentAdapter.chatService.chatLayoutManager.findFirstVisibleItemPosition()) >= parentAdapter.chatService.chatLayoutManager.getItemCount();
            }
        }

        @SuppressLint("StaticFieldLeak")
        class LoadOlderMessagesTask extends AsyncTask<Void, Void, Void> {
            final ChatHeadService chatService;
            /**
             * The window start before this load, kept so onPostExecute can find the previously
             * first message.
             */
            int savedStartIndex;

            LoadOlderMessagesTask(ChatHeadService chatService) {
                this.chatService = chatService;
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... voids) {
                postOnMainThread(new LoadOlderMessagesRunnable(this));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    //Scroll to current unread messages if messages are unread
                    chatRecyclerView.scrollToPosition(visibleChats.size() - (allChats.size() - savedStartIndex + 1));
                    //Stop Swipe Refresh loading icon
                    chatService.swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            class LoadOlderMessagesRunnable implements Runnable {
                final LoadOlderMessagesTask parentTask;

                LoadOlderMessagesRunnable(LoadOlderMessagesTask parentTask) {
                    this.parentTask = parentTask;
                }

                @Override
                public void run() {
                    /*
                    Task performed whenever user swipe refresh to scroll up
                     */
                    parentTask.savedStartIndex = visibleStartIndex;
                    // The window moves 30 earlier and stops at 0. For example, a start of 20
                    // becomes -10 and is clamped to 0.
                    visibleStartIndex = visibleStartIndex - 30;
                    //Start Index 0 if less than 0
                    if (visibleStartIndex < 0) {
                        visibleStartIndex = 0;
                    }
                    //Set new messages on recyclerview
                    try {
                        // If subList rejects the range, the exception is logged and visibleChats
                        // keeps the old window.
                        visibleChats = new ArrayList<>(allChats.subList(visibleStartIndex, allChats.size()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    //Update Recycler View on the main thread
                    chatAdapter = new ChatDetailAdapter(parentTask.chatService, visibleChats, parentTask.chatService.currentTitle);
                    chatRecyclerView.setAdapter(chatAdapter);
                }
            }
        }
    }

    class LocalBinder extends Binder {
        /**
         * The value getService() hands to bound clients.
         */
        final ChatHeadService outerService;
        ChatHeadService service;

        LocalBinder(ChatHeadService outerService, ChatHeadService service) {
            this.outerService = outerService;
            this.service = service;
        }

        ChatHeadService getService() {
            return outerService;
        }
    }

    /**
     * Returns false so RecyclerView runs no predictive pre-layout pass when items change.
     */
    private static class NoPredictiveLayoutManager extends LinearLayoutManager {

        NoPredictiveLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static class LoadChatsTask extends AsyncTask<String, Void, Chats> {

        LoadChatsTask() {
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Chats doInBackground(String... strings) {
            postOnMainThread(new LoadChatsRunnable(this));
            return null;
        }

        @Override
        protected void onPostExecute(Chats currentChat) {
            super.onPostExecute(currentChat);
            // Recycled rows are dropped before the new list is set, so every row is bound again
            // from the new data.
            chatRecyclerView.getRecycledViewPool().clear();
            //Scroll to the newest chat only if user is at bottom
            if (isAtBottom) {
                chatAdapter.setChats(visibleChats);
                chatRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            } else {
                //If user not at bottom set Chats, no scrolling cause this may interrupt user
                chatAdapter.setChats(visibleChats);
            }

        }

        class LoadChatsRunnable implements Runnable {
            final LoadChatsTask parentTask;

            LoadChatsRunnable(LoadChatsTask parentTask) {
                this.parentTask = parentTask;
            }

            @Override
            public void run() {
                try {
                    //Fetch Chats of the currently open title
                    allChats = new ArrayList<>();
                    //Pass a non-existent title in case of error, to avoid chats load error
                    allChats = database.getChatsByTitle(preferences.getString("title", "1.1"));
                    //Get last(unread) messages only since user is in chat detail
                    if (allChats.size() > 30) {
                        /*
                        Only load the last 30 msgs
                        among (startindex) to (size-1), the unreadCount number of messages are unread
                         */
                        //Update start index only if 0
                        if (visibleStartIndex == 0) {
                            visibleStartIndex = allChats.size() - 30;
                        }
                        visibleChats = new ArrayList<>(allChats.subList(visibleStartIndex, allChats.size()));
                    } else {
                        // Short lists are shown whole; visibleChats is the same list object as
                        // allChats.
                        visibleChats = allChats;
                    }
                } catch (Exception e) {
                    // Any failure leaves allChats as the new empty list and visibleChats as it
                    // was.
                    e.printStackTrace();
                }
            }
        }

    }
}
