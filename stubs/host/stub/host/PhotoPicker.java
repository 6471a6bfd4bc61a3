/*
 * The phone's part that Robolectric does not play, for tests: a picture in the phone's storage, the gallery
 * answering ACTION_PICK with it, and the system crop activity (com.android.camera.action.CROP) answering with the
 * square it cut: it reads the picture the intent names, scales it to outputX x outputY and writes a JPEG to the
 * intent's EXTRA_OUTPUT file, as the camera app's cropper does with return-data false.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class PhotoPicker {

    /** A photo of the given size in the phone's storage, as the gallery hands it over (a file Uri). */
    public static Uri photo(String name, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        ImageIO.write(img, "jpeg", file);
        return Uri.fromFile(file);
    }

    /** The gallery's answer to the activity's pending ACTION_PICK: the chosen photo. */
    public static void pick(Activity from, Uri photo) {
        ShadowActivity.IntentForResult asked = next(from, Intent.ACTION_PICK);
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The cropper's answer to the activity's pending crop: the photo cut to size and written where it was asked. */
    public static void crop(Activity from) throws IOException {
        ShadowActivity.IntentForResult asked = next(from, "com.android.camera.action.CROP");
        Intent crop = asked.intent;
        BufferedImage src = ImageIO.read(new File(crop.getData().getPath()));
        int w = crop.getIntExtra("outputX", src.getWidth()), h = crop.getIntExtra("outputY", src.getHeight());
        int side = Math.min(src.getWidth(), src.getHeight()); // aspect 1:1, cut from the middle
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(src.getSubimage((src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side)
                .getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        File target = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        target.getParentFile().mkdirs();
        ImageIO.write(out, "jpeg", target);
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    private static ShadowActivity.IntentForResult next(Activity from, String action) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        if (asked == null || !action.equals(asked.intent.getAction())) {
            throw new AssertionError("the app did not ask for " + action);
        }
        return asked;
    }
}
