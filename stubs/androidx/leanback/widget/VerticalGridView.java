// Stand-in for leanback's VerticalGridView: a one-column BaseGridView.
package androidx.leanback.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VerticalGridView extends BaseGridView {

    public VerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A ListView has one column, the only number the code sets.
    public void setNumColumns(int numColumns) {
    }
}
