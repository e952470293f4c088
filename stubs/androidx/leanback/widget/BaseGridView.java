// Stand-in for leanback's BaseGridView: it keeps a selected position and hands keys it did not consume
// to its unhandled-key listener.
package androidx.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseGridView extends RecyclerView {
    private OnUnhandledKeyListener unhandledKeyListener;
    private int selectedPosition = INVALID_POSITION;

    BaseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // This selects through ListView's setSelection, while leanback's grid selects through its
        // layout manager.
        setSelection(position);
    }

    // The list's selection, or, while it has none (touch mode), the last position set.
    public int getSelectedPosition() {
        int position = getSelectedItemPosition();
        return position != INVALID_POSITION ? position : selectedPosition;
    }

    public void setOnUnhandledKeyListener(OnUnhandledKeyListener listener) {
        unhandledKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        return unhandledKeyListener != null && unhandledKeyListener.onUnhandledKey(event);
    }

    public interface OnUnhandledKeyListener {
        boolean onUnhandledKey(KeyEvent event);
    }
}
