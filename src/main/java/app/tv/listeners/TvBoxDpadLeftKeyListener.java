package app.tv.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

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
        // 21 and 0 are KeyEvent.KEYCODE_DPAD_LEFT and ACTION_DOWN, so this runs once per press.
        if (keyCode == 21 && event.getAction() == 0) {
            try {
                TvBoxExoNormalTvPlayerActivity.setNavFocusableFor(activity, false);
                // 393216 is FOCUS_BLOCK_DESCENDANTS. Category rows can't take focus while it moves
                // to the channel list.
                activity.categoryList.setDescendantFocusability(393216);
                activity.channelList.requestFocus();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TvBoxExoNormalTvPlayerActivity.setNavFocusableFor(
                                TvBoxDpadLeftKeyListener.this.activity, true);
                        // 262144 is FOCUS_AFTER_DESCENDANTS. It is restored after 200 ms.
                        TvBoxDpadLeftKeyListener.this.activity.categoryList.setDescendantFocusability(262144);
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
