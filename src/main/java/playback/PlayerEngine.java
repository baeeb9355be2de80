package playback;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * The player's listener and the values it reports. PlaybackState and RepeatMode carry
 * PlaybackStateCompat's codes.
 */
public interface PlayerEngine {

    interface Listener {
        void onPlaybackStateChanged(PlaybackState state);

        void onPlayerStateChanged(PlayerState state);

        // 1 after a shuffle change, 2 after a repeat change.
        void onPlayModeChanged(int which);

        void onMediaChanged();

        void onMediaInfoChanged();

        void onSongError(Song song, String lastError);

        void onEvent(Event event, boolean alreadyNotified);
    }

    enum PlaybackState {
        Stopped(PlaybackStateCompat.STATE_STOPPED), Paused(PlaybackStateCompat.STATE_PAUSED),
        Playing(PlaybackStateCompat.STATE_PLAYING), Forwarding(PlaybackStateCompat.STATE_FAST_FORWARDING),
        Rewinding(PlaybackStateCompat.STATE_REWINDING), Buffering(PlaybackStateCompat.STATE_BUFFERING),
        Connecting(PlaybackStateCompat.STATE_CONNECTING);

        public final int value;

        PlaybackState(int value) {
            this.value = value;
        }
    }

    enum PlayerState {
        Stopped, Paused, Playing
    }

    enum RepeatMode {
        None(PlaybackStateCompat.REPEAT_MODE_NONE), One(PlaybackStateCompat.REPEAT_MODE_ONE),
        All(PlaybackStateCompat.REPEAT_MODE_ALL);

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
