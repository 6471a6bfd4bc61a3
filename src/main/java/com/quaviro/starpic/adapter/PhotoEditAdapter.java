/*
 * Supplies ViewPager pages for photo editing, one per FileItem, each inflated from a layout
 * holding a drawee image, a CanvasView and a progress bar. instantiateItem stores each page in
 * actViews by position, and the other public methods find it there to load, show or hide its image
 * and canvas. viewPager and wHandler must be set before pages are inflated, since each CanvasView
 * copies them at that point. recycle must be the last call made on the adapter.
 */
package com.quaviro.starpic.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quaviro.starpic.R;
import com.quaviro.starpic.editpic.PhotoEditActivity;
import com.quaviro.starpic.editpic.entity.Constant;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.util.PhotoUtil;
import com.quaviro.starpic.editpic.view.CanvasView;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.MySimpleDraweeView;

import java.util.ArrayList;

public class PhotoEditAdapter extends PagerAdapter
{
	private ArrayList<FileItem> list = new ArrayList<FileItem>();
	private Context wContext;
	public Handler wHandler;
	public ViewPager viewPager;
	/**
	 * Page root views indexed by pager position, null where none is attached. Its length is fixed
	 * in the constructor, so the list should keep that size while the adapter is in use.
	 */
	private View[] actViews;
	/**
	 * Shared by every image request made in setCanvasProperty, so it cannot tell which page
	 * finished loading.
	 */
	ControllerListener controllerListener = new ControllerListener(){

		@Override
		public void onSubmit(String id, Object callerContext)
		{}

		@Override
		public void onFinalImageSet(String id, Object callerContext,
				Animatable animatable)
		{
			// A load that fails runs the empty onFailure instead, so the static flag is left as it
			// was and no message is sent.
			PhotoEditActivity.canEdit = true;
			if(wHandler != null)
			{
				// edit image finished loading
				wHandler.sendEmptyMessageDelayed(Constant.MSG_EDIT_CAN, 100);
			}
		}

		@Override
		public void onIntermediateImageSet(String id, Object maybeImage)
		{}

		@Override
		public void onIntermediateImageFailed(String id, Throwable throwable)
		{}

		@Override
		public void onFailure(String id, Throwable throwable)
		{}

		@Override
		public void onRelease(String id)
		{}
	};

	public PhotoEditAdapter(Context context, ArrayList<FileItem> list)
	{
		 wContext = context;
		 this.list = list;
		 int number = list.size();
		 actViews = new View[number];
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// Works because instantiateItem returns the page view itself as its key.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// An empty slot passes untouched; clearing the slot stops lookups by position from finding
		// the removed page.
		if(actViews[position] != null)
		{
			container.removeView(actViews[position]);
			actViews[position] = null;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = getActViews();
		actViews[position] = v;
		container.addView(v);
		return v;
	}

	/**
	 * The holder is set as tag on both the root and the CanvasView, so either can reach its
	 * siblings. Later changes to viewPager or wHandler do not reach pages already built.
	 */
	@SuppressLint("InflateParams")
	private View getActViews()
	{
		PhotoEditItem holder = new PhotoEditItem();
		LayoutInflater inflater = (LayoutInflater)wContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(
				R.layout.eidt_photo_viewpager_item, null);
		holder.imageView = (MySimpleDraweeView)convertView
				.findViewById(R.id.img_main);
		holder.canvasView = (CanvasView)convertView.findViewById(R.id.cv_view);
		holder.picLayout = (RelativeLayout)convertView
				.findViewById(R.id.pic_layout);
		holder.progressBar = (ProgressBar)convertView
				.findViewById(R.id.loading_progress_bar);
		holder.canvasView.viewPager = viewPager;
		holder.canvasView.wHandler = wHandler;
		convertView.setTag(holder);
		holder.canvasView.setTag(holder);
		return convertView;
	}

	/**
	 * With no page stored at this position, or a position beyond the array, a fresh page is
	 * inflated and its canvas returned, but that page is neither stored nor added to a container.
	 */
	public CanvasView getCanvasView(int viewpagerPosition)
	{
		View v = null;
		if(viewpagerPosition < actViews.length)
		{
			v = actViews[viewpagerPosition];
		}
		if(v == null)
		{
			v = getActViews();
		}
		PhotoEditItem holder = (PhotoEditItem)v.getTag();
		return holder.canvasView;
	}
	
	/**
	 * Unlike getCanvasView, returns null for an empty slot and never inflates a page.
	 */
	public View getCurView(int viewpagerPosition)
	{
		View v = null;
		if(viewpagerPosition < actViews.length){
			v = actViews[viewpagerPosition];
		}
		return v;
	}
	
	/**
	 * Recycles each stored canvas, then drops every reference the adapter holds. An exception in
	 * the loop is ignored, and the fields are cleared all the same. Afterwards getCount and the
	 * position methods throw NullPointerException.
	 */
	public void recycle()
	{
		if(this.actViews != null)
		{
			View v;
			try
			{
				for(int i = 0; i < actViews.length; i++)
				{
					v = actViews[i];
					actViews[i] = null;
					if(v != null)
					{
						PhotoEditItem holder = (PhotoEditItem)v.getTag();
						holder.canvasView.hasInit = false;
						holder.canvasView.recycle();
					}
				}
			}
			catch(Exception e)
			{}
				viewPager = null;
				wHandler = null;
				list = null;
				wContext = null;
				actViews = null;
		}
	}
	
	/**
	 * Shows the loading state: canvas and image hidden, progress bar shown, hasInit cleared. The
	 * position must be inside actViews.
	 */
	public void hideCavans(int position)
	{
		View v = actViews[position];
		if(v != null)
		{
			PhotoEditItem holder = (PhotoEditItem)v.getTag();
			holder.canvasView.hasInit = false;
			holder.canvasView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			v.invalidate();
		}
	}

	/**
	 * A GIF path gets a fixed placeholder image and no canvas. Any other file is loaded at its
	 * source size, with a canvas of the same size initialised over it.
	 */
	public void setCanvasProperty(int position)
	{
		View v = actViews[position];
		if(v == null)
		{
			// With no attached page, a detached page is built and configured here, but it is never
			// stored or shown.
			v = getActViews();
		}
		PhotoEditItem holder = (PhotoEditItem)v.getTag();
		if(PhotoUtil.isGIF(list.get(position).getTruePath()))
		{// 处理gif的情况
			// Android resource Uri: the drawable's resource id becomes the path under the res
			// scheme.
			holder.imageView.setImageURI((new Uri.Builder()).scheme("res")
					.path(String.valueOf(R.drawable.gif_no_edit)).build());
			holder.canvasView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.imageView
					.getLayoutParams();
			params.height = UIUtils.dip2px(117.5f);
			params.width = UIUtils.dip2px(124);
			holder.imageView.setLayoutParams(params);
			holder.progressBar.setVisibility(View.GONE);
		}
		else
		{// 非GIF的情况
			holder.imageView.setHierarchy(UIUtils.getDefaultGenericDraweeHierarchy());
			// Decoding is capped at the source width and height from EditModel, cast to int so any
			// fraction is dropped.
			ResizeOptions re = new ResizeOptions((int)EditModel.getInstance()
					.getEditDataNoSetCurIndex(position).getSrcImgWidth(),
					(int)EditModel.getInstance()
							.getEditDataNoSetCurIndex(position).getSrcImgHeight());
			request = UIUtils.getDefaultImageRequest(Uri.parse(list.get(position)
					.getFilePath()), re);
			controller = UIUtils.getDefaultDraweeControllerBuilder(request,
					holder.imageView);

			controller.addControllerListener(controllerListener);

			holder.imageView.setController(controller);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.imageView
					.getLayoutParams();
			// Image and canvas get the same pixel size, so the drawing area matches the image.
			params.height = (int)EditModel.getInstance().getEditData(position)
					.getSrcImgHeight();
			params.width = (int)EditModel.getInstance().getEditData(position)
					.getSrcImgWidth();
			holder.imageView.setLayoutParams(params);

			RelativeLayout.LayoutParams cavansparams = (RelativeLayout.LayoutParams)holder.canvasView
					.getLayoutParams();
			cavansparams.height = (int)EditModel.getInstance()
					.getEditData(position).getSrcImgHeight();
			cavansparams.width = (int)EditModel.getInstance()
					.getEditData(position).getSrcImgWidth();
			holder.canvasView.setLayoutParams(cavansparams);
			holder.canvasView.init(EditModel.getInstance().getEditData(
					position));
			holder.canvasView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.canvasView.invalidate();
		}
	}

	public class PhotoEditItem
	{
		public MySimpleDraweeView imageView;
		public CanvasView canvasView;
		public RelativeLayout picLayout;
		public ProgressBar progressBar;
	}
	
	/**
	 * Last controller and request built by setCanvasProperty; each call replaces them.
	 */
	private AbstractDraweeController controller;

	private ImageRequest request;
}
