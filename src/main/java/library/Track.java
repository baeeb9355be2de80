package library;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

/**
 * A track's title and subtitle, from the file's metadata; a file without a title is named by its
 * file name.
 */
public class Track implements MediaLibrary.Item {
    private final String title;
    private final String subtitle;

    public Track(Context context, Uri uri) {
        String title = null;
        String subtitle = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            subtitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        this.title = title != null ? title : uri.getLastPathSegment();
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void fillMetadata(MediaMetadataCompat.Builder builder) {
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
    }
}
