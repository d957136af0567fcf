// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerView.
// No renderer exists here: initialize reports success at once with a player that records the
// video it was asked to load and its fullscreen flags.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Player player = new Player();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    public Player getPlayer() {
        return player;
    }

    public static class Player implements YouTubePlayer {

        private String videoId;
        private int controlFlags;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        /** The id of the video last asked to load, or null. */
        public String getVideoId() {
            return videoId;
        }

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            controlFlags |= controlFlag;
        }

        @Override
        public int getFullscreenControlFlags() {
            return controlFlags;
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
            this.controlFlags = controlFlags;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            // Without a renderer the player never enters or leaves fullscreen by itself, so it has
            // nothing to report to the listener.
        }
    }
}
