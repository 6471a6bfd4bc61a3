/*
 * Stand-in for the phone's camera app, which Robolectric does not play: answers the ACTION_IMAGE_CAPTURE request
 * an activity made by writing a picture to the path the app passed in MediaStore.EXTRA_OUTPUT and returning
 * RESULT_OK (no data, as camera apps do when given an output path).
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

public class Camera {

    /** Takes a w x h picture of the given colour for the activity's pending capture request; returns the file. */
    public static File answer(Activity app, int w, int h, int rgb) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no camera request from " + app);
        }
        Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = Gallery.write(new File(out.getPath()), w, h, rgb);
        shadowOf(app).receiveResult(request.intent, Activity.RESULT_OK, null);
        return file;
    }
}
