/*
 * On a left D-pad key-down, this moves focus to the activity's channelList and makes the nav views
 * and categoryList unfocusable, then restores both after 200 ms so the focus move can't land on
 * them. It always returns false, so the event is never consumed and other handlers still see it.
 */
package app.tv.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

public class DpadLeftKeyListener implements View.OnKeyListener {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public DpadLeftKeyListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so this runs once per press, not on release.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                activity.setNavFocusable(false);
                activity.categoryList.setFocusable(false);
                activity.channelList.requestFocus();
                // The no-argument Handler posts to the current thread's Looper, so the restore
                // runs on the thread that handled the key.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DpadLeftKeyListener.this.activity.setNavFocusable(true);
                        DpadLeftKeyListener.this.activity.categoryList.setFocusable(true);
                    }
                }, 200L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }
}
