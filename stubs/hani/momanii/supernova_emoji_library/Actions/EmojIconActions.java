// Stand-in for the emoji library's EmojIconActions: the button opens and closes a panel of emoji
// inside the root view, and a tapped emoji goes in at the cursor.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {
    /**
     * This stub has a fixed ten emoji in a grid added to the root view, while the library shows
     * its own popup with emoji sorted into categories.
     */
    private static final String[] EMOJI = {"😀", "😂", "😍", "😉", "😢", "😡", "👍", "🙏", "❤", "🎉"};
    private final Context context;
    private final ViewGroup root;
    private final EmojiconEditText editText;
    private final ImageView button;
    private GridView panel;

    public EmojIconActions(Context context, View root, EmojiconEditText editText, ImageView button) {
        this.context = context;
        this.root = (ViewGroup) root;
        this.editText = editText;
        this.button = button;
    }

    public void ShowEmojIcon() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panel != null) {
                    root.removeView(panel);
                    panel = null;
                    return;
                }
                panel = new GridView(context);
                panel.setNumColumns(5);
                panel.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EMOJI));
                panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), EMOJI[position]);
                    }
                });
                root.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (120 * context.getResources().getDisplayMetrics().density));
            }
        });
    }
}
