/*
 * Feeds the touch events that RecyclerView offers this item-touch listener into a GestureDetector.
 * A completed single tap makes onInterceptTouchEvent report onItemClick for the row under the
 * event, and a long press reports onItemLongClick from the detector's callback. Because intercept
 * always returns false, the rows and scrolling still receive every event.
 */
package electron.media.hiddenchatforwhatsapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Passes taps and long presses on a RecyclerView's rows to a ChatItemListener.
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector gestureDetector;
    private final ChatDetailAdapter.ChatItemListener listener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ChatDetailAdapter.ChatItemListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Returning true here is what makes the detector's result true in
                // onInterceptTouchEvent; only the up event of a short tap does so.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (row != null) {
                    // The position passes to the listener unchecked, including
                    // RecyclerView.NO_POSITION for a row being removed.
                    listener.onItemLongClick(row, recyclerView.getChildAdapterPosition(row));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        // The detector only sees events over a row, so a gesture that starts in empty space never
        // reaches it.
        if (row != null && gestureDetector.onTouchEvent(event)) {
            listener.onItemClick(row, recyclerView.getChildAdapterPosition(row));
        }
        // Because nothing is intercepted, RecyclerView never routes events to onTouchEvent below.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
