/*
 * Builds the view once for each fragment instance. A path ending in ".gif" goes to a Drawee view
 * sized from the file's pixel dimensions, and any other path goes to a PhotoView. Later calls
 * return that same view after detaching it from its old parent.
 */
package com.quaviro.starpic.fragment;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.starpic.R;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.utils.ViewUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import uk.co.senab.newphotoview.PhotoView;

/**
 * Shows one picture from the FileItem passed to newInstance; its paths are kept in the arguments so
 * a restored fragment still has them.
 */
public class AlbumDetailFragment extends BaseFragment {
    private View view;
    public static AlbumDetailFragment newInstance(FileItem item) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putString("filePath", item.getFilePath());
        args.putString("truePath", item.getTruePath());
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            String filePath = getArguments().getString("filePath");
            String truePath = getArguments().getString("truePath");
            // The test is case-sensitive, so a path ending in ".GIF" takes the PhotoView branch.
            if (filePath.endsWith(".gif")) {
                view = UIUtils.inflate(R.layout.fragment_preview_draweeview);
                MySimpleDraweeView draweeView = (MySimpleDraweeView) view.findViewById(R.id.draweeview);
                BitmapFactory.Options opts=new BitmapFactory.Options();
                // Only the bounds are decoded from truePath, which fills outWidth and outHeight
                // without allocating pixels. This gives the view its size, while the image itself
                // is loaded from filePath.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(truePath, opts);
                draweeView.setWidthAndHeight(opts.outWidth, opts.outHeight);
                draweeView.setPlaceholderDrawable(null);
                draweeView.setDraweeViewUri(Uri.parse(filePath));
            } else {
                view = UIUtils.inflate(R.layout.fragment_album_detail);
                PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_fragment_detail);
                photoView.setImageUri(filePath);
            }
        }else{
            // The cached view still has the parent it had before. Removing it first lets the
            // container add it again, since Android rejects adding a child that already has a
            // parent.
            ViewUtils.removeSelfFromParent(view);
        }
        return view;
    }
}
