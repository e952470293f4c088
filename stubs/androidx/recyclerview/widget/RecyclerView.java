// Stand-in for RecyclerView and its Adapter/ViewHolder: a one-column list built on ListView that shows
// an Adapter, whose item views come from its view holders (the holder is kept in the item view's tag).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Extends ListView here, while RecyclerView extends ViewGroup and lays items out through a
 * LayoutManager.
 */
public class RecyclerView extends ListView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {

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
            // Item ids are positions here, while RecyclerView.Adapter's getItemId gives NO_ID
            // unless overridden.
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
    }
}
