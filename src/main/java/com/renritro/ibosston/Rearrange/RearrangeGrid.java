/*
 * While reArrangeMode is true, onKeyDown swaps the selected row with its neighbour in rows() and
 * keeps the selection on the moved row. Subclasses only supply which list rows() returns. With the
 * mode off, every key goes to VerticalGridView.
 */
package com.renritro.ibosston.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;
import androidx.leanback.widget.VerticalGridView;

/**
 * A one-column grid with a rearrange mode: while it is on, D-pad up and down move the selected row
 * within the adapter's list (in place) instead of moving the selection.
 */
public abstract class RearrangeGrid extends VerticalGridView {
    public boolean reArrangeMode;

    public RearrangeGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list the adapter shows. */
    public abstract List<?> rows();

    /** Whether rearrange mode is on. */
    public boolean isReArrangeMode() {
        return reArrangeMode;
    }

    public void setReArrangeMode(boolean reArrangeMode) {
        this.reArrangeMode = reArrangeMode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (reArrangeMode && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            int from = getSelectedPosition();
            int to = from + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
            // A move past either end changes nothing, but the key is still consumed. With three
            // rows, up at 0 and down at 2 are both no-ops.
            if (from >= 0 && to >= 0 && to < rows().size()) {
                Collections.swap(rows(), from, to);
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                setSelectedPosition(to);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
