package app.tv.listeners;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import b.d.a.a.t0;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

/**
 * Handles the t0.c_2 callbacks. Only b() acts: on the first frame it hides videoViewLayout and
 * builds the track lists.
 */
public class NormalPlaybackStartListener implements t0.c_2 {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public NormalPlaybackStartListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height) {
        // Forwards both sizes, with this listener, to b.d.a.a.k1.p.a.
        b.d.a.a.k1.p.a(this, width, height);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void b() {
        Log.e("NormalExoTvAPlayerct", "play");

        RelativeLayout videoViewLayout = activity.videoViewLayout;
        if (videoViewLayout != null) {
            videoViewLayout.setVisibility(View.GONE);
        }

        // The layout is hidden first, then the track lists are built from trackSelector.c.
        activity.buildTrackLists(activity.trackSelector.c);
    }
}
