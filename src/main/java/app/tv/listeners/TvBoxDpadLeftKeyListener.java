package app.tv.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renritro.ibosston.LiveTv.TvBoxExoNormalTvPlayerActivity;

/**
 * Moves focus to the channel list when D-pad left is pressed.
 */
public class TvBoxDpadLeftKeyListener implements View.OnKeyListener {
    public final TvBoxExoNormalTvPlayerActivity activity;

    public TvBoxDpadLeftKeyListener(TvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down event counts, so this runs once per press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                TvBoxExoNormalTvPlayerActivity.setNavFocusableFor(activity, false);
                // Category rows can't take focus while it moves to the channel list.
                activity.categoryList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                activity.channelList.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TvBoxExoNormalTvPlayerActivity.setNavFocusableFor(
                                TvBoxDpadLeftKeyListener.this.activity, true);
                        // Focus for the category rows is restored after 200 ms.
                        TvBoxDpadLeftKeyListener.this.activity.categoryList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                }, 200L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
}
