/*
 * Stand-in for the JPEG transcoder in Fresco's native library (libimagepipeline, shipped for the phone's ABIs only),
 * which the JVM that hosts Robolectric cannot load (registered as a shadow in robolectric.properties): Fresco 0.9.0
 * scales a local JPEG down through it before decoding; here it is done with the platform's Bitmap calls.
 */
package stub.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(className = "com.facebook.imagepipeline.nativecode.JpegTranscoder")
public class FrescoJpeg {

    /** No library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Scales by scaleNumerator / 8 and rotates by rotationAngle, then writes a JPEG of the given quality. */
    @Implementation
    protected static void nativeTranscodeJpeg(InputStream in, OutputStream out, int rotationAngle, int scaleNumerator,
                                              int quality) throws IOException {
        Bitmap src = BitmapFactory.decodeStream(in);
        if (src == null) throw new IOException("not a JPEG");
        Matrix m = new Matrix();
        m.postScale(scaleNumerator / 8f, scaleNumerator / 8f);
        m.postRotate(rotationAngle);
        Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true)
                .compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
}
