/*
 * Stand-in for the bitmap calls in Fresco's native library (libimagepipeline, shipped for the phone's ABIs only),
 * which the JVM that hosts Robolectric cannot load (registered as a shadow in robolectric.properties): Fresco 0.9.0
 * copies a decoded picture into the bitmap a postprocessor draws on through it; here the platform's pixel calls do it.
 */
package stub.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.imagepipeline.nativecode.Bitmaps")
public class FrescoBitmaps {

    /** No library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Pinning keeps purgeable memory in place on a phone; nothing to do here. */
    @Implementation
    protected static void nativePinBitmap(Bitmap bitmap) {
    }

    @Implementation
    protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
        int[] pixels = new int[src.getWidth() * rows];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), rows);
        dest.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), rows);
    }
}
