package playback;

import android.content.ContentResolver;
import android.net.Uri;

import library.Track;

/**
 * One entry of the player's queue: where it plays from and what it is.
 */
public class Song {
    private final Uri uri;
    private final Track track;

    public Song(Uri uri, Track track) {
        this.uri = uri;
        this.track = track;
    }

    public Uri getUri() {
        return uri;
    }

    public Track getTrack() {
        return track;
    }

    // Local files can be sought; a stream from elsewhere may not be.
    public boolean isSeekable() {
        String scheme = uri.getScheme();
        return scheme == null || ContentResolver.SCHEME_FILE.equals(scheme) || ContentResolver.SCHEME_CONTENT.equals(scheme);
    }
}
