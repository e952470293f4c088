// Stand-in for leanback's BaseGridView/VerticalGridView and RecyclerView's Adapter/ViewHolder: a one-column
// list built on ListView. It keeps a selected position, hands keys it did not consume to its unhandled-key
// listener (e_2), and shows an Adapter, whose item views come from its view holders (the holder is kept
// in the item view's tag); a_4.b() is notifyDataSetChanged. No members named b, c, d or g: subclasses
// write such names in full.
package d.n.n;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class a extends ListView {
    private e_2 unhandledKeyListener;
    private int selectedPosition = INVALID_POSITION;

    public a(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A ListView has one column, the only number the code sets.
    public void setNumColumns(int numColumns) {
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        setSelection(position);
    }

    // The list's selection, or, while it has none (touch mode), the last position set.
    public int getSelectedPosition() {
        int position = getSelectedItemPosition();
        return position != INVALID_POSITION ? position : selectedPosition;
    }

    public void setOnUnhandledKeyListener(e_2 listener) {
        unhandledKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        return unhandledKeyListener != null && unhandledKeyListener.a(event);
    }

    public interface e_2 {
        boolean a(KeyEvent keyEvent);
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        public final Notifier a_4 = new Notifier();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder;
            if (convertView == null) {
                holder = onCreateViewHolder(parent, getItemViewType(position));
                holder.itemView.setTag(holder);
            } else {
                holder = (VH) convertView.getTag();
            }
            onBindViewHolder(holder, position);
            return holder.itemView;
        }

        public class Notifier {
            public void b() {
                notifyDataSetChanged();
            }
        }
    }
}
