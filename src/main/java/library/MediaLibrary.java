package library;

import android.support.v4.media.MediaMetadataCompat;

/**
 * The media that the player can hand to the session.
 */
public final class MediaLibrary {

    public interface Item {
        void fillMetadata(MediaMetadataCompat.Builder builder);
    }

    private MediaLibrary() {
    }
}
