/*
 * Runs the app's playback as a media browser service. It mirrors the shared media controller's
 * state into a MediaSessionCompat and a foreground notification, and forwards session transport
 * commands back to that controller. onCreate takes the controller and its notifier from
 * AppManager, registers playerListener, creates the session and publishes its token, and onDestroy
 * undoes these steps. Player callbacks flow through updateState, updateMetadata and updatePlayMode
 * into the session, while player state changes drive handlePlay, handlePause and handleStop, which
 * move the service into or out of the foreground. The service counts as active only while the
 * controller's attached service is this instance, and onStartCommand attaches it on first start.
 */
package com.seltenex.spectrolizer.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.seltenex.spectrolizer.AppManager;
import com.seltenex.spectrolizer.ui.MainActivity;

import library.MediaLibrary;
import library.Track;

import notification.SessionNotifier;

import playback.PlayerEngine;
import playback.PlayerEngine.PlaybackState;
import playback.PlayerEngine.PlayerState;
import playback.Song;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerService extends MediaBrowserServiceCompat {

	/**
	 * Wall-clock time of the last play/pause key seen while the service was not in the foreground
	 * and the player was stopped; onDestroy compares it with the current time to decide whether to
	 * delay the session release.
	 */
	private long lastMediaButtonTime;
	private MediaSessionCompat mediaSession;
	private PlaybackStateCompat.Builder playbackStateBuilder;
	private PlaybackController player;
	private SessionNotifier notifier;
	/**
	 * Set after startForeground succeeds and cleared by stopForegroundCompat; it is checked before
	 * promoting or demoting so that neither step is repeated.
	 */
	private boolean isForeground;

	private final PlayerEngine.Listener playerListener = new PlayerEngine.Listener() {

		@Override public void onPlaybackStateChanged(PlaybackState state) {
			// The player state is read fresh here, so the action flags and the notification
			// reflect the current player. The notification is told whether playback is playing and
			// whether the player is anything but stopped.
			PlayerState playerState = player.getPlayerState();
			updateState(playerState, state);
			notifier.update(state == PlaybackState.Playing, playerState != PlayerState.Stopped);
		}

		@Override public void onPlayerStateChanged(PlayerState state) {
			switch (state) {
				case Playing:
					handlePlay();
					break;
				case Paused:
					handlePause();
					break;
				case Stopped:
					handleStop();
					break;
				default:
					break;
			}
		}

		@Override public void onPlayModeChanged(int which) {
			updatePlayMode(which);
		}

		// Both media-change callbacks rebuild the session metadata, and the notification is
		// rebuilt only while the player reports itself active.
		@Override public void onMediaChanged() {
			updateMetadata();
			if (player.isActive())
				notifier.buildNotification(true);
		}

		@Override public void onMediaInfoChanged() {
			updateMetadata();
			if (player.isActive())
				notifier.buildNotification(true);

		}

		@Override public void onSongError(Song song, String lastError) {

		}

		@Override public void onEvent(PlayerEngine.Event event, boolean alreadyNotified) {

		}
	};

	/**
	 * Transport commands arriving at the session go to the media controller fetched from
	 * AppManager on each call, not through the player field, which onDestroy sets to null.
	 */
	private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

		@Override public void onPlayFromMediaId(String mediaId, Bundle extras) {
			AppManager.instance.getMediaController().playFromMediaId(mediaId);
		}

		// Preparing without playing is accepted but does nothing.
		@Override public void onPrepareFromMediaId(String mediaId, Bundle extras) {
		}

		@Override public void onPlayFromUri(Uri uri, Bundle extras) {
			AppManager.instance.getMediaController().playFromUri(uri);
		}

		@Override public void onFastForward() {
			AppManager.instance.getMediaController().fastForward();
		}

		@Override public void onPause() {
			AppManager.instance.getMediaController().pause();
		}

		@Override public void onRewind() {
			AppManager.instance.getMediaController().rewind();
		}

		@Override public void onSkipToPrevious() {
			AppManager.instance.getMediaController().skipToPrevious();
		}

		@Override public void onSkipToNext() {
			AppManager.instance.getMediaController().skipToNext();
		}

		@Override public void onStop() {
			AppManager.instance.getMediaController().stop(true);
		}

		@Override public void onSetShuffleMode(int shuffleMode) {
			switch (shuffleMode) {
				// The default label sits with SHUFFLE_MODE_NONE, so any unknown shuffle value turns shuffle
				// off.
				default:
				case PlaybackStateCompat.SHUFFLE_MODE_NONE:
					AppManager.instance.getMediaController().setShuffle(false);
					break;

				case PlaybackStateCompat.SHUFFLE_MODE_ALL:
					AppManager.instance.getMediaController().setShuffle(true);
					break;
			}
		}

		@Override public void onSetRepeatMode(int repeatMode) {
			// Out-of-range values, such as REPEAT_MODE_GROUP, are clamped to REPEAT_MODE_NONE before conversion.
			if (repeatMode > PlaybackStateCompat.REPEAT_MODE_ALL || repeatMode < PlaybackStateCompat.REPEAT_MODE_NONE) repeatMode = PlaybackStateCompat.REPEAT_MODE_NONE;
			AppManager.instance.getMediaController().setRepeatMode(PlayerEngine.RepeatMode.fromValue(repeatMode));
		}

		@Override public void onPlay() {
			AppManager.instance.getMediaController().play(MediaPlayerService.this);
		}

		@Override
		public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
			// Recording the time here lets onDestroy keep the session for another 2000 ms if the
			// service ends within 3000 ms of this key. The event always continues to the
			// superclass's default handling.
			if (!isForeground && AppManager.instance.getMediaController().getPlayerState() == PlayerState.Stopped) {
				final KeyEvent ke = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (ke.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) lastMediaButtonTime = System.currentTimeMillis();
			}
			return super.onMediaButtonEvent(mediaButtonEvent);
		}

		@Override
		public void onSeekTo(long position) {
			AppManager.instance.getMediaController().seekTo(position);
		}
	};

	/**
	 * Starts the service through the application context with the given action. From API 26 it
	 * must be a foreground-service start, which requires the service to call startForeground
	 * promptly; onStartCommand does this first. On failure the exception is logged to analytics, a
	 * toast is shown, and false is returned.
	 */
	public static boolean startPlayerService(Context ctx, String action) {
		Context appCtx = ctx.getApplicationContext();
		Intent intent = new Intent(appCtx, MediaPlayerService.class);
		intent.setAction(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				ctx.startForegroundService(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				AppManager.instance.getAnalytics().logEvent("startForegroundService_Exception", null);
				AppManager.showToastText("Failed to start foreground player service!", Toast.LENGTH_SHORT);
			}

		} else {

			try {
				ctx.startService(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				AppManager.instance.getAnalytics().logEvent("startService_Exception", null);
				AppManager.showToastText("Failed to start player service!", Toast.LENGTH_SHORT);
			}
		}
		return false;
	}

	/**
	 * Demotes the service and clears isForeground. The notification is cancelled through the
	 * notifier only when removeNotification is true, so a paused player can keep its notification
	 * visible.
	 */
	private void stopForegroundCompat(boolean removeNotification) {
		stopForeground(removeNotification);
		isForeground = false;
		if (removeNotification)
			notifier.cancel();
	}

	private void startForegroundSafely() {
		// A failed promotion is reported to analytics and to the user; tryStartForeground has
		// already asked the session to stop playback.
		if (!tryStartForeground()) {
			AppManager.instance.getAnalytics().logEvent("startForeground_Exception", null);
			AppManager.showToastText("Failed to bring player service to foreground! Playback stopped.", Toast.LENGTH_SHORT);
		}
	}

	private boolean tryStartForeground() {
		try {
			startForeground(notifier.getNotificationId(), notifier.buildNotification(false));
			isForeground = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// If promotion throws, playback is stopped through the session's own transport
			// controls, which leads to mediaSessionCallback.onStop and the controller's
			// stop(true).
			if (mediaSession != null) mediaSession.getController().getTransportControls().stop();
		}
		return false;
	}

	public void releaseSessionDelayed() {
		// The Handler binds to the calling thread's looper, which is the main thread when called
		// from onDestroy. The session is released 2000 ms later, and exceptions from the release
		// are ignored.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					mediaSession.release();
					mediaSession = null;
				} catch (Exception ex) {
				}
			}
		}, 2000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Promotion is attempted first on every start command, which meets the foreground-service
		// start from startPlayerService before any branch can stop the service.
		tryStartForeground();
		if (isServiceActive()) {
			handleMediaButtonIntent(intent);
			updateServiceState();

		} else {
			if (intent != null) {
				// A StartPlay action attaches with true and skips media-button handling. Any other
				// action, null included, attaches with false and then passes the intent to the
				// session as a media button; startPlaybackAction(null) takes this path.
				if ("StartPlay".equals(intent.getAction())) {
					player.attachService(this, true);

				} else {
					player.attachService(this, false);
					handleMediaButtonIntent(intent);
					updateServiceState();
				}

			} else {
				// With no intent and no attached player there is nothing to serve, so the session
				// is deactivated, the notification removed and the service stopped.
				mediaSession.setActive(false);
				stopForegroundCompat(true);
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected void handleMediaButtonIntent(Intent intent) {
		try {
			// The support library turns an ACTION_MEDIA_BUTTON intent into a call on the session's
			// callback, such as onMediaButtonEvent; exceptions are printed and ignored.
			MediaButtonReceiver.handleIntent(mediaSession, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isServiceActive() {
		// Active means this instance is the service the controller has attached, not merely that a
		// controller exists.
		return player != null && player.getAttachedService() == this;
	}

	public boolean hasPlayer() {
		return player != null;
	}

	protected void updateServiceState() {
		// While the player is active, a pause with stop-foreground-on-pause enabled demotes the
		// service but keeps its notification; any other active state promotes the service if
		// needed. An inactive player leads to the same teardown as handleStop.
		if (player.isActive()) {
			mediaSession.setActive(true);
			if (player.getPlayerState() == PlayerState.Paused && player.isStopForegroundOnPause()) {
				if (isForeground)
					stopForegroundCompat(false);
				return;
			}
			if (!isForeground)
				startForegroundSafely();

		} else {
			mediaSession.setActive(false);
			stopForegroundCompat(true);
			stopSelf();
			if (isServiceActive())
				player.detachService(MediaPlayerService.this);
		}
	}

	// Session action flags; the seekable variants also offer seek, fast forward and rewind.
	protected void updateActions(PlayerState playerState, boolean seekable) {
		// Playing and Paused each have a seekable and a non-seekable set; every other state gets
		// one fixed set.
		long actions;
		switch (playerState) {
			case Playing:
				actions = seekable ? 2369403L : 2369075L;
				break;
			case Paused:
				actions = seekable ? 2369405L : 2369077L;
				break;
			default:
				actions = 2369076L;
				break;
		}
		playbackStateBuilder.setActions(actions);
	}

	protected void applyPlaybackState(PlaybackState state) {
		// The position is read once and stamped with a speed that tells session clients how to
		// extrapolate it: 1 while playing, 2 or -2 while forwarding or rewinding, and 0 while
		// paused or connecting.
		long position = player.getPosition();
		switch (state) {
			case Paused:
				playbackStateBuilder.setState(state.value, position, 0.0F);
				break;
			case Playing:
				playbackStateBuilder.setState(state.value, position, 1.0F);
				break;
			case Forwarding:
				playbackStateBuilder.setState(state.value, position, 2.0F);
				break;
			case Rewinding:
				playbackStateBuilder.setState(state.value, position, -2.0F);
				break;
			case Buffering:
				// Buffering is reported to the session as Connecting.
				playbackStateBuilder.setState(PlaybackState.Connecting.value, position, 0.0F);
				break;
			default:
				// Other states report position -1, which session clients treat as unknown.
				playbackStateBuilder.setState(state.value, -1L, 0.0F);
				break;
		}
	}

	protected void updateMetadata() {
		try {
			// With no current item the metadata is cleared. Otherwise the item fills the builder
			// itself, and any exception leaves the previous metadata in place.
			MediaLibrary.Item item = player.getCurrentItem();
			if (item != null) {
				MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
				item.fillMetadata(metadataBuilder);
				mediaSession.setMetadata(metadataBuilder.build());
			} else {
				mediaSession.setMetadata(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 1 refreshes the shuffle mode only, 2 the repeat mode only, anything else both.
	protected void updatePlayMode(int which) {
		// For example, onPlayModeChanged(2) sends only the repeat mode, while initMediaSession
		// passes 0 to send both.
		if (which != 1) {
			if (which != 2) {
				mediaSession.setShuffleMode(player.isShuffleEnabled() ? PlaybackStateCompat.SHUFFLE_MODE_ALL : PlaybackStateCompat.SHUFFLE_MODE_NONE);
				mediaSession.setRepeatMode(player.getRepeatMode().value);
			} else {
				mediaSession.setRepeatMode(player.getRepeatMode().value);
			}
		} else {
			mediaSession.setShuffleMode(player.isShuffleEnabled() ? PlaybackStateCompat.SHUFFLE_MODE_ALL : PlaybackStateCompat.SHUFFLE_MODE_NONE);
		}
	}

	protected void updateState(PlayerState playerState, PlaybackState state) {
		// Seeking also needs a duration above 3000 ms and a seekable source. For example, a
		// seekable 10-second track gets the seekable flags while playing, but a 3000 ms one does
		// not.
		int value = state.value;
		// Seeking is offered only for the paused, playing, forwarding and rewinding states.
		updateActions(playerState, value >= PlaybackStateCompat.STATE_PAUSED && value <= PlaybackStateCompat.STATE_REWINDING && player.getDuration() > 3000L && player.getCurrentSource().isSeekable());
		applyPlaybackState(state);
		// The builder is shared, so the snapshot carries both the actions and the state set just
		// above.
		mediaSession.setPlaybackState(playbackStateBuilder.build());
	}

	protected void handlePause() {
		// The session stays active across a pause so transport controls keep reaching it. The
		// service leaves the foreground only when the controller asks for that on pause, and it
		// keeps the notification.
		mediaSession.setActive(true);
		if (player.isStopForegroundOnPause())
			stopForegroundCompat(false);
		notifier.buildNotification(true);
	}

	protected void handlePlay() {
		// If this instance is not the attached service, play restarts the service with a null
		// action, which onStartCommand handles by attaching with false.
		if (!isServiceActive())
			startPlaybackAction(null);
		else {
			mediaSession.setActive(true);
			if (isForeground)
				notifier.buildNotification(true);
			else
				startForegroundSafely();
		}
	}

	protected void handleStop() {
		// Detaching happens only if this instance is still the attached one.
		mediaSession.setActive(false);
		stopForegroundCompat(true);
		stopSelf();
		if (isServiceActive())
			player.detachService(MediaPlayerService.this);
	}

	public boolean startPlaybackAction(String action) {
		// The session is activated before the start request, whether or not the request succeeds.
		mediaSession.setActive(true);
		return startPlayerService(MediaPlayerService.this, action);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// player and notifier must be set before initMediaSession, which reads the player, and the
		// notifier gets the session before that call.
		player = AppManager.instance.getMediaController();
		notifier = player.getNotifier();
		player.addListener(playerListener);
		playbackStateBuilder = new PlaybackStateCompat.Builder();
		mediaSession = new MediaSessionCompat(MediaPlayerService.this, MediaPlayerService.class.getSimpleName());
		notifier.setMediaSession(mediaSession);
		initMediaSession();
		// The token is published only after the session has its callback and initial state.
		setSessionToken(mediaSession.getSessionToken());
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	protected void initMediaSession() {
		Intent intent = new Intent(MediaPlayerService.this, MainActivity.class);
		// Tapping the session's activity opens MainActivity, with FLAG_IMMUTABLE from API 23 on.
		PendingIntent pendingIntent = PendingIntent.getActivity(MediaPlayerService.this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		mediaSession.setSessionActivity(pendingIntent);
		updateMetadata();
		updatePlayMode(0);
		updateState(player.getPlayerState(), player.getPlaybackState());
		mediaSession.setCallback(mediaSessionCallback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaching and removing the listener come before player is set to null, since both need
		// it.
		if (isServiceActive())
			player.detachService(MediaPlayerService.this);
		player.removeListener(playerListener);
		player = null;
		notifier.setMediaSession(null);
		notifier = null;
		// A play/pause key received while stopped keeps the session alive a little longer.
		if (System.currentTimeMillis() - lastMediaButtonTime > 3000)
			mediaSession.release();
		else
			releaseSessionDelayed();
	}

	@Override public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		// A client asking for recent media in its root hints gets the Recent root with the flag
		// echoed back. Any other client gets an Empty root, which onLoadChildren answers with no
		// items.
		if (null != rootHints && rootHints.getBoolean("android.service.media.extra.RECENT")) {
			Bundle extras = new Bundle();
			extras.putBoolean("android.service.media.extra.RECENT", true);
			return new BrowserRoot("Recent", extras);
		}
		return new BrowserRoot("Empty", null);
	}

	@Override public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
		List<MediaBrowserCompat.MediaItem> mediaList = new ArrayList<>();
		// Only the Recent root lists anything: at most one playable item for the current song,
		// with media id "0", its title and its subtitle.
		if (TextUtils.equals("Recent", parentId)) {
			Song song = player.getCurrentSong();
			if (null != song) {
				MediaDescriptionCompat.Builder descBuilder = new MediaDescriptionCompat.Builder();
				Track track = song.getTrack();
				descBuilder.setMediaId("0");
				descBuilder.setTitle(track.getTitle());
				descBuilder.setSubtitle(track.getSubtitle());
				MediaDescriptionCompat desc = descBuilder.build();
				mediaList.add(new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
			}
		}
		// The result is sent synchronously and may be an empty list.
		result.sendResult(mediaList);
	}
}
