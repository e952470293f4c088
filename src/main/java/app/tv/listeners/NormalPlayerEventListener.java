package app.tv.listeners;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import app.tv.core.ResolutionFormatter;

import b.d.a.a.e1.d0;
import b.d.a.a.g1.k;
import b.d.a.a.k0;
import b.d.a.a.m0;
import b.d.a.a.u0;
import b.d.a.a.v;

import com.renritro.ibosston.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

/**
 * Passes player callbacks to the activity. Only the state-change and error callbacks do anything;
 * the other overrides are empty.
 */
public class NormalPlayerEventListener implements m0.b_2 {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public NormalPlayerEventListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(k0 playbackParameters) {
    }

    @Override
    public void a(boolean isLoading) {
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // Only playbackState 3, ready, gets past this test. Any other state leaves the views
        // untouched.
        if (playbackState == 3) {
            RelativeLayout videoViewLayout = this.activity.videoViewLayout;
            if (videoViewLayout != null) {
                videoViewLayout.setVisibility(View.GONE);
            }
            if (this.activity.player != null && this.activity.channelResolutionText != null) {
                try {
                    // The "p x q" label is saved on the activity as well as shown. Any exception
                    // while building it is printed and skipped.
                    this.activity.resolutionLabel = this.activity.player.o.p + " x " + this.activity.player.o.q;
                    this.activity.channelResolutionText.setText(this.activity.resolutionLabel);
                    try {
                        if (this.activity.currentChannel != null) {
                            String str = ResolutionFormatter.label(this.activity.player.o.p);
                            if (this.activity.currentChannel.name.contains("HEVC")) {
                                str = str + "  HEVC";
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void a(int repeatMode) {
    }

    /**
     * An error leads to a retry only when both a player and a current channel exist.
     */
    @Override
    public void a(v error) {
        Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");
        if (this.activity.player != null && this.activity.currentChannel != null) {
            // The info panel is shown for 2000 ms only if it was hidden, so errors that arrive
            // while it is visible don't each post a hide timer.
            if (this.activity.channelInfoLayout.getVisibility() == View.GONE) {
                this.activity.channelInfoLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        NormalPlayerEventListener.this.activity.channelInfoLayout.setVisibility(View.GONE);
                        NormalPlayerEventListener.this.activity.emptyHook();
                    }
                }, 2000L);
            }
            // Every error posts another retry after 4000 ms. Retries already pending are not
            // removed, so several errors can queue several retries.
            this.activity.handler.postDelayed(this.activity.retryPlaybackRunnable, 4000L);
        }
    }

    @Override
    public void b(int reason) {
    }

    @Override
    public void a() {
    }

    @Override
    public void a(u0 timeline, Object manifest, int reason) {
    }

    @Override
    public void a(d0 trackGroups, k trackSelections) {
    }

    @Override
    public void b(boolean loadingInterleaved) {
    }
}
