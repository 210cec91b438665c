/*
 * A RecyclerView adapter over a list of Chats that the caller owns. add appends in place and
 * reports a single insertion, while setChats swaps in a new list and redraws every row. Rows use
 * the platform two-line layout, with the message in text1 and the time in text2. ChatItemListener
 * is the callback through which RecyclerTouchListener reports taps and long presses.
 */
package electron.media.hiddenchatforwhatsapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

// Shows the list of chats it is given, a row each with the message and its time: "out" rows at
// the right, "in" rows at the left.
public class ChatDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<Chats> chats;

    public interface ChatItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public ChatDetailAdapter(Context context, ArrayList<Chats> chats, String title) {
        this.context = context;
        // The list is held rather than copied, so add also changes the caller's list.
        this.chats = chats;
    }

    public void add(Chats chat) {
        chats.add(chat);
        // The new chat is the last element, so its position is size minus one: a list growing from
        // 3 to 4 items reports position 3.
        notifyItemInserted(chats.size() - 1);
    }

    public void setChats(ArrayList<Chats> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return chats.get(position).message;
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The class is an empty anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Chats chat = chats.get(position);
        // Calling equals on the literal means a null type does not throw. Any type other than
        // "out", null included, aligns to the start.
        int gravity = "out".equals(chat.type) ? Gravity.END : Gravity.START;
        TextView message = holder.itemView.findViewById(android.R.id.text1);
        TextView time = holder.itemView.findViewById(android.R.id.text2);
        message.setText(chat.message);
        message.setGravity(gravity);
        time.setText(chat.time);
        time.setGravity(gravity);
    }
}
