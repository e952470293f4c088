/*
 * Attaches one shared callback holder to a grid and routes its item click, long-click and
 * selection events to whichever callback fields are set at the time of each event. addTo wires the
 * listeners once and stores the holder in the grid's tag. Later calls find it there and return it,
 * so callers only assign fields.
 */
package app.tv.core.support;

import android.view.View;
import android.widget.AdapterView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Click, long-click and focus callbacks with the row's position for a grid's item views. One
 * instance per grid, kept in its tag, so each addTo call sets a callback on the same instance.
 * Focus follows the grid's selection (D-pad).
 */
public class ItemClickSupport {
    public OnItemClick onItemClick;
    public OnItemLongClick onItemLongClick;
    public OnItemFocusChange onItemFocusChange;

    public static ItemClickSupport addTo(final RecyclerView grid) {
        // Reuses the holder already in the tag, so the listeners are never registered twice. A tag
        // holding any other object is overwritten by the new holder.
        if (grid.getTag() instanceof ItemClickSupport) {
            return (ItemClickSupport) grid.getTag();
        }
        final ItemClickSupport support = new ItemClickSupport();
        grid.setTag(support);
        // Each listener reads the callback field when the event fires, so a callback assigned
        // after addTo still takes effect. A null field makes the event do nothing.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (support.onItemClick != null) {
                support.onItemClick.clicked(grid, position, view);
            }
        });
        // Returns false when no long-click callback is set, so the long press is left unconsumed.
        grid.setOnItemLongClickListener((parent, view, position, id) ->
                support.onItemLongClick != null && support.onItemLongClick.longClicked(grid, position, view));
        grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only gained focus is ever reported (hasFocus is always true here).
                // onNothingSelected is empty, so no lost-focus call is made.
                if (support.onItemFocusChange != null) {
                    support.onItemFocusChange.focusChanged(grid, position, view, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return support;
    }

    public interface OnItemClick {
        void clicked(RecyclerView parentView, int position, View itemView);
    }

    public interface OnItemLongClick {
        boolean longClicked(RecyclerView parentView, int position, View itemView);
    }

    public interface OnItemFocusChange {
        void focusChanged(RecyclerView parentView, int position, View itemView, boolean hasFocus);
    }
}
