package app;

import b.d.a.a.t0;

import com.renritro.ibosston.ExoMobileChannelsActivity;

/**
 * The mobile screen's video listener: on the first frame it sorts the stream's tracks into the
 * screen's audio, video and subtitle lists.
 */
public class PlaybackStartListener implements t0.c_2 {
    public final ExoMobileChannelsActivity activity;

    public PlaybackStartListener(ExoMobileChannelsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(int width, int height) {
        b.d.a.a.k1.p.a(this, width, height);
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void b() {
        activity.updateTrackLists(activity.trackSelector.c);
    }
}
