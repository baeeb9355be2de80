package com.seltenex.spectrolizer.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.net.Uri;

import com.seltenex.spectrolizer.AppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import library.MediaLibrary;
import library.Track;
import notification.SessionNotifier;
import playback.PlayerEngine;
import playback.PlayerEngine.PlaybackState;
import playback.PlayerEngine.PlayerState;
import playback.PlayerEngine.RepeatMode;
import playback.Song;

/**
 * The app's player: plays a queue of the songs it was handed on a MediaPlayer and tells its
 * listeners of each change. MediaPlayerService attaches itself while it runs; the player also
 * holds the media projection that MediaProjectionService shows.
 */
public class PlaybackController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    public interface ProjectionListener {
        void onProjectionStateChanged(boolean active);
    }

    private static final int SEEK_STEP = 10000;

    private final Context context;
    private final SessionNotifier notifier;
    private final List<PlayerEngine.Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<ProjectionListener> projectionListeners = new CopyOnWriteArrayList<>();
    private final List<Song> queue = new ArrayList<>();
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int index = -1;
    private PlayerState playerState = PlayerState.Stopped;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private boolean shuffle;
    private RepeatMode repeatMode = RepeatMode.None;
    private MediaPlayerService attachedService;
    private MediaProjection projection;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            projection = null;
            for (ProjectionListener listener : projectionListeners)
                listener.onProjectionStateChanged(false);
        }
    };

    public PlaybackController(Context context) {
        this.context = context;
        notifier = new SessionNotifier(context);
    }

    public void addListener(PlayerEngine.Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerEngine.Listener listener) {
        listeners.remove(listener);
    }

    public SessionNotifier getNotifier() {
        return notifier;
    }

    public boolean isStopForegroundOnPause() {
        return AppManager.instance.getSettings().isStopForegroundOnPause();
    }

    public MediaPlayerService getAttachedService() {
        return attachedService;
    }

    // A service attached with play set starts the playback that play(Context) asked for.
    public void attachService(MediaPlayerService service, boolean play) {
        attachedService = service;
        if (play)
            start();
    }

    public void detachService(MediaPlayerService service) {
        if (attachedService == service)
            attachedService = null;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public boolean isActive() {
        return playerState != PlayerState.Stopped;
    }

    public long getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0L;
    }

    public Song getCurrentSong() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    public Song getCurrentSource() {
        return getCurrentSong();
    }

    public MediaLibrary.Item getCurrentItem() {
        Song song = getCurrentSong();
        return song == null ? null : song.getTrack();
    }

    public boolean isShuffleEnabled() {
        return shuffle;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setShuffle(boolean on) {
        shuffle = on;
        for (PlayerEngine.Listener listener : listeners)
            listener.onPlayModeChanged(1);
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        for (PlayerEngine.Listener listener : listeners)
            listener.onPlayModeChanged(2);
    }

    /**
     * Without an attached service, the service is started with "StartPlay" and starts playback
     * when it attaches.
     */
    public void play(Context ctx) {
        if (getCurrentSong() == null)
            return;
        if (attachedService == null)
            MediaPlayerService.startPlayerService(ctx, "StartPlay");
        else
            start();
    }

    public void playFromUri(Uri uri) {
        queue.add(new Song(uri, new Track(context, uri)));
        playAt(queue.size() - 1);
    }

    // Browsing hands out one media id, "0", for the current song.
    public void playFromMediaId(String mediaId) {
        if ("0".equals(mediaId))
            play(context);
    }

    public void pause() {
        if (playerState == PlayerState.Playing) {
            mediaPlayer.pause();
            setState(PlayerState.Paused, PlaybackState.Paused);
        }
    }

    // release also frees the MediaPlayer; the queue stays for the next play.
    public void stop(boolean release) {
        if (mediaPlayer != null) {
            if (release) {
                mediaPlayer.release();
                mediaPlayer = null;
            } else {
                mediaPlayer.reset();
            }
        }
        prepared = false;
        setState(PlayerState.Stopped, PlaybackState.Stopped);
    }

    public void seekTo(long position) {
        if (prepared)
            mediaPlayer.seekTo((int) position);
    }

    // The new position is told once the MediaPlayer has reached it.
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        for (PlayerEngine.Listener listener : listeners)
            listener.onPlaybackStateChanged(playbackState);
    }

    public void fastForward() {
        seekTo(Math.min(getPosition() + SEEK_STEP, getDuration()));
    }

    public void rewind() {
        seekTo(Math.max(getPosition() - SEEK_STEP, 0L));
    }

    public void skipToNext() {
        int next = nextIndex(1);
        if (next >= 0)
            playAt(next);
    }

    public void skipToPrevious() {
        int previous = nextIndex(-1);
        if (previous >= 0)
            playAt(previous);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int next = repeatMode == RepeatMode.One ? index : nextIndex(1);
        if (next >= 0)
            playAt(next);
        else
            stop(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failed("MediaPlayer error " + what + ", " + extra);
        return true;
    }

    public void handleKeyR() {
        setRepeatMode(RepeatMode.fromValue((repeatMode.value + 1) % 3));
    }

    public void handleKeyS() {
        setShuffle(!shuffle);
    }

    // Ends the projection; its callback then clears it.
    public void handleKeyX() {
        if (projection != null)
            projection.stop();
    }

    public MediaProjection getProjection() {
        return projection;
    }

    public void setProjection(MediaProjection projection) {
        this.projection = projection;
        if (projection != null) {
            projection.registerCallback(projectionCallback, null);
            MediaProjectionService.startProjectionService(context);
        }
    }

    public void onProjectionServiceStarted() {
        for (ProjectionListener listener : projectionListeners)
            listener.onProjectionStateChanged(true);
    }

    public void addProjectionListener(ProjectionListener listener) {
        projectionListeners.add(listener);
    }

    public void removeProjectionListener(ProjectionListener listener) {
        projectionListeners.remove(listener);
    }

    /**
     * With shuffle on, any other song of the queue; else the neighbour in the given direction,
     * wrapping around only when the whole queue repeats. -1 when there is none.
     */
    private int nextIndex(int step) {
        int size = queue.size();
        if (shuffle && size > 1)
            return (index + 1 + random.nextInt(size - 1)) % size;
        int next = index + step;
        if (next < 0 || next >= size)
            return repeatMode == RepeatMode.All && size > 0 ? (next + size) % size : -1;
        return next;
    }

    private void playAt(int songIndex) {
        index = songIndex;
        prepared = false;
        for (PlayerEngine.Listener listener : listeners)
            listener.onMediaChanged();
        if (prepare())
            play(context);
    }

    private void start() {
        if (getCurrentSong() == null || !prepared && !prepare())
            return;
        mediaPlayer.start();
        setState(PlayerState.Playing, PlaybackState.Playing);
    }

    private boolean prepare() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDataSource(context, getCurrentSong().getUri());
            mediaPlayer.prepare();
            prepared = true;
        } catch (Exception e) {
            failed(e.toString());
        }
        return prepared;
    }

    private void failed(String error) {
        Song song = getCurrentSong();
        for (PlayerEngine.Listener listener : listeners)
            listener.onSongError(song, error);
        stop(false);
    }

    // The session's state is told first, so the player's state handlers find it in place.
    private void setState(PlayerState state, PlaybackState playback) {
        playerState = state;
        playbackState = playback;
        for (PlayerEngine.Listener listener : listeners)
            listener.onPlaybackStateChanged(playback);
        for (PlayerEngine.Listener listener : listeners)
            listener.onPlayerStateChanged(state);
    }
}
