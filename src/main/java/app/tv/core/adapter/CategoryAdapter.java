/*
 * A RecyclerView adapter that binds each LiveCategory's name into the cat_name text. The row
 * layout is chosen once in the constructor: the TV layout when HomeActivity.isTv says so for the
 * given UI mode and screen density, the mobile one otherwise. After the Vector changes, the list
 * still needs a notify call on this adapter before it redraws.
 */
package app.tv.core.adapter;

import android.app.UiModeManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renritro.ibosston.HomeActivity;
import com.renritro.ibosston.R;

import java.util.Vector;

import app.tv.core.model.LiveCategory;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Category rows (cat_name) of the TV box screen over the Vector it is given, kept by reference so
 * rearranging and reloading that Vector show here.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public Vector<LiveCategory> categories;
    public int layoutResId;

    public CategoryAdapter(Context context, Vector<LiveCategory> categories, UiModeManager uiModeManager, int densityDpi) {
        this.context = context;
        this.categories = categories;
        layoutResId = HomeActivity.isTv(uiModeManager, densityDpi) ? R.layout.text_item_tv : R.layout.text_item20;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.cat_name)).setText(categories.get(position).categoryName);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
