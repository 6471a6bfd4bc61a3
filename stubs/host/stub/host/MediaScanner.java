/*
 * Stand-in for the phone's media scanner (registered as a shadow in robolectric.properties): Robolectric's own
 * MediaScannerConnection only records the paths; this one also answers the caller's OnScanCompletedListener, on the
 * main thread, with the file's row in the gallery stand-in (Gallery), which lists every image file it finds.
 */
package stub.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class MediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (callback == null || paths == null) return;
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) main.post(() -> callback.onScanCompleted(path, Gallery.uriOf(path)));
    }
}
