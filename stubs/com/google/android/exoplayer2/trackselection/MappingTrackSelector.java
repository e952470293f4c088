// Stand-in for ExoPlayer 2's MappingTrackSelector: onSelectionActivated(info) sets the current
// MappedTrackInfo (the renderer count, and the track groups by renderer index).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void onSelectionActivated(Object info) {
        currentMappedTrackInfo = (MappedTrackInfo) info;
    }

    public static final class MappedTrackInfo {
        private final TrackGroupArray[] rendererTrackGroups;

        /**
         * Holds only track groups; ExoPlayer's MappedTrackInfo also carries renderer types and
         * format support.
         */
        public MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }
}
