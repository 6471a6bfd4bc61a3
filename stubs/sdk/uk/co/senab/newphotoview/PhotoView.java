// Stand-in for the private PhotoView fork uk.co.senab.newphotoview.PhotoView: Chris Banes' PhotoView 1.2.4
// (pinch-zoom) plus the one member this app calls, setImageUri(String) with a local file path.
package uk.co.senab.newphotoview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /** Decodes the local file at path and shows it (nothing shown when it cannot be decoded). */
    public void setImageUri(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
