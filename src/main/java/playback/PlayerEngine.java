package playback;

/**
 * The player's listener and the values it reports. PlaybackState and RepeatMode carry
 * PlaybackStateCompat's codes.
 */
public interface PlayerEngine {

    interface Listener {
        void onPlaybackStateChanged(PlaybackState state);

        void onPlayerStateChanged(PlayerState state);

        // 1 after a shuffle change, 2 after a repeat change.
        void onPlayModeChanged(int state);

        void onMediaChanged();

        void onMediaInfoChanged();

        void onSongError(Song song, String lastError);

        void onEvent(Event state, boolean alreadyNotified);
    }

    enum PlaybackState {
        Stopped(1), Paused(2), Playing(3), Forwarding(4), Rewinding(5), Buffering(6), Connecting(8);

        public final int value;

        PlaybackState(int value) {
            this.value = value;
        }
    }

    enum PlayerState {
        Stopped, Paused, Playing
    }

    enum RepeatMode {
        None(0), One(1), All(2);

        public final int value;

        RepeatMode(int value) {
            this.value = value;
        }

        public static RepeatMode fromValue(int value) {
            return values()[value];
        }
    }

    enum Event {
    }
}
