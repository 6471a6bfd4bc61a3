/*
 * Stand-in for the phone's gallery, which Robolectric does not play: the MediaStore images provider (authority
 * "media") over the image files in external storage (DCIM/Camera, Pictures, the app's own folders ...), newest
 * first by file time; the gallery's answer to ACTION_GET_CONTENT and ACTION_PICK (a picked picture's content URI:
 * picked(), pick()); and the system crop activity (com.android.camera.action.CROP, crop()), which cuts the picked
 * picture square, scales it to outputX x outputY and writes a JPEG to the request's EXTRA_OUTPUT file, as the camera
 * app's cropper does with return-data false. Tests and the start driver call install() after the app is up; put()
 * writes a picture file there, as a phone holds them. Camera answers the capture request and MediaScanner the scan
 * that follow a photo taken.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class Gallery extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.MIME_TYPE};
    private static final Map<String, Long> IDS = new HashMap<>();

    /**
     * The phone's external storage for the whole run (AppTest points Environment at it before each test): the app
     * keeps paths under it in static fields (FileUtil), as it may on a phone, where the storage does not move.
     */
    public static final File STORAGE = newStorage();

    private static File newStorage() {
        try {
            return Files.createTempDirectory("phone-storage").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An empty gallery: clears the storage and registers the provider for this test's content resolver. */
    public static void install() throws IOException {
        try (Stream<Path> all = Files.walk(STORAGE.toPath())) {
            all.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(STORAGE.toPath())).forEach(p -> p.toFile().delete());
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Writes a w x h picture of the given colour (RGB) to root()/relPath (PNG or JPEG by its extension), with a
     * little noise so that its size is that of a photo rather than of a flat image, and dates it age seconds ago.
     */
    public static File put(String relPath, int w, int h, int rgb, int age) throws IOException {
        File f = write(new File(root(), relPath), w, h, rgb);
        f.setLastModified(System.currentTimeMillis() - age * 1000L);
        return f;
    }

    /** Writes the picture file itself (see put). */
    static File write(File f, int w, int h, int rgb) throws IOException {
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(f.getName().hashCode());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb ^ noise.nextInt(64) * 0x010101);
        }
        ImageIO.write(img, f.getName().endsWith(".png") ? "png" : "jpeg", f);
        return f;
    }

    /** What the gallery app answers when the user picks this file. */
    public static Intent picked(File file) {
        return new Intent().setData(uriOf(file.getAbsolutePath()));
    }

    /** The gallery's answer to the activity's pending ACTION_PICK: the user picks this file. */
    public static void pick(Activity from, File file) {
        ShadowActivity.IntentForResult asked = asked(from, Intent.ACTION_PICK);
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, picked(file));
    }

    /** The cropper's answer to the activity's pending crop: the picture cut to size, written where it was asked. */
    public static File crop(Activity from) throws IOException {
        Intent crop = asked(from, "com.android.camera.action.CROP").intent;
        BufferedImage src = ImageIO.read(fileOf(crop.getData()));
        int w = crop.getIntExtra("outputX", src.getWidth()), h = crop.getIntExtra("outputY", src.getHeight());
        int side = Math.min(src.getWidth(), src.getHeight()); // aspect 1:1, cut from the middle
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.getGraphics().drawImage(src.getSubimage((src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side)
                .getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        File target = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        target.getParentFile().mkdirs();
        ImageIO.write(out, "jpeg", target);
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return target;
    }

    private static ShadowActivity.IntentForResult asked(Activity from, String action) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        Intent started = shadowOf(from).getNextStartedActivity(); // the same request, off the list of started ones
        if (asked == null || started != asked.intent || !action.equals(asked.intent.getAction())) {
            throw new AssertionError("the app did not ask for " + action);
        }
        return asked;
    }

    /** The content URI of a file's row. */
    static Uri uriOf(String path) {
        return Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + idOf(new File(path)));
    }

    /** The file of a row's content URI. */
    private static synchronized File fileOf(Uri uri) {
        for (Map.Entry<String, Long> e : IDS.entrySet()) {
            if (String.valueOf(e.getValue()).equals(uri.getLastPathSegment())) return new File(e.getKey());
        }
        throw new AssertionError("no picture in the gallery at " + uri);
    }

    /** A stable row id per file path for the whole run. */
    private static synchronized long idOf(File f) {
        return IDS.computeIfAbsent(f.getAbsolutePath(), k -> (long) IDS.size() + 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<File> files = new ArrayList<>();
        collect(root(), files);
        files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        if (sortOrder != null && sortOrder.toLowerCase().contains("desc")) Collections.reverse(files);
        String wanted = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment()
                : selection != null && selection.startsWith(MediaStore.Images.Media._ID) ? args[0] : null;
        String[] cols = projection != null ? projection : COLUMNS;
        MatrixCursor c = new MatrixCursor(cols);
        for (File f : files) {
            long id = idOf(f);
            if (wanted != null && !wanted.equals(String.valueOf(id))) continue;
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) row[i] = value(cols[i], f, id);
            c.addRow(row);
        }
        return c;
    }

    private static Object value(String column, File f, long id) {
        switch (column) {
            case MediaStore.Images.Media._ID: return id;
            case MediaStore.Images.Media.DATA: return f.getAbsolutePath();
            case MediaStore.Images.Media.DISPLAY_NAME: return f.getName();
            case MediaStore.Images.Media.SIZE: return f.length();
            case MediaStore.Images.Media.DATE_ADDED: return f.lastModified() / 1000;
            case MediaStore.Images.Media.MIME_TYPE:
                return f.getName().endsWith(".png") ? "image/png" : f.getName().endsWith(".gif") ? "image/gif" : "image/jpeg";
            default: return null;
        }
    }

    private static void collect(File dir, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory()) collect(f, out);
            else if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")) out.add(f);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
