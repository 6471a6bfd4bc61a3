/*
 * Shows a bottom popup grid of share targets and optional extra actions, then sends the chosen
 * content through the QQ, Qzone, WeChat or Weibo SDK. initPopuWindows must run first: it rebuilds
 * the menu list and wires the tap handler. It also starts a background thread that posts the popup
 * display to the given Handler, then downloads a thumbnail into the shared bitmap field. A tap
 * records the platform, data id and data type in static fields; shareTongji, called from the QQ
 * and Qzone completion callbacks, logs an analytics event, posts those fields to a statistics
 * endpoint and then clears them. The add methods append extra items whose taps go to the
 * registered OnExtraBtnClickListener.
 */
package com.quaviro.starpic.openshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.utils.PackageUtil;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 分享到各平台帮助类
 */

public class MenuUtils {
	/** 分享平台类型定义 begin**/
	public static final String Share_WEIXIN = "WEIXIN";
	public static final String Share_QQ = "QQ";
	public static final String Share_SINAWEIBO = "SINAWEIBO";
	public static final String Share_QZONE = "QZONE";
	public static final String Share_TENCENTWEIBO = "TENCENTWEIBO";
	public static final String Share_PENGYOUQUAN = "PENGYOUQUAN";
	/** 分享平台类型定义 end**/

	/** 数据类型定义begin */
	public static final String data_type_tian_pic = "tian-pic";
	public static final String data_type_tian_event = "tian-event";
	public static final String data_type_tian_original = "tian-original";
	public static final String data_type_tian_artist = "tian-artist";
	public static final String data_type_tian_topic_hot = "tian-topic_hot";
	public static final String data_type_tian_topic_detail = "tian-topic_detail";
	public static final String data_type_tian_series = "tian-series";
	public static final String data_type_tian_download = "tian-download";
	public static final String data_type_tian_v = "tian-v";
	/**
	 * Ids stored in MenuInfo.menuId and matched in the item click switch. Ids 1 to 5 are the share
	 * targets built by getShareMenuList; ids 6 to 10 are extra actions appended by the add methods
	 * and routed to OnExtraBtnClickListener.
	 */
	public static final int MENU_QQ = 1;
	public static final int MENU_WEIXIN = 2;
	public static final int MENU_WEIXIN_QUAN = 3;
	public static final int MENU_SINA = 4;
	public static final int MENU_QQ_KONG_JIAN = 5;
	private static final int MENU_DIGEST = 6;
	private static final int MENU_DELETE = 7;
	private static final int MENU_INFORM = 8;
	private static final int MENU_DASHANG = 9;
	private static final int MENU_MOVE = 10;
	

	/**
	 * Created once by getIwxapi and reused by sendToWX.
	 */
	private IWXAPI api;
	/**
	 * Replaced by initializeWeibo on every Weibo share and read by onWeiBoCall.
	 */
	public IWeiboShareAPI mWeiboShareAPI = null;
	private RelativeLayout menuGridView;
	private GridView gridView;

	private List<MenuInfo> menulists;
	private MenuAdapter menuAdapter;
	private PopupWindow popup;
	private QQAuth mQQAuth;
	private QQShare mQQShare;

	static MenuUtils menuUtils;
	/**
	 * Thumbnail scaled to 150x150 by the initPopuWindows thread, read for WeChat and Weibo cards
	 * and freed by clean.
	 */
	Bitmap bitmap;
	private Tencent mTencent;

	private OnExtraBtnClickListener onExtraBtnClickListener;

	/**
	 * Platform chosen by the last share tap, one of the Share_ constants; read and cleared by
	 * shareTongji.
	 */
	public static String shareType;

	/**
	 * Copied from the initPopuWindows argument on each tap and posted as datatype by shareTongji.
	 */
	public static String dataType;

	public static String dataId;

	/**
	 * Returns one lazily created shared instance, so the popup, menu list, SDK handles and
	 * thumbnail are shared by every caller.
	 */
	public static MenuUtils getinstenes() {
		if (menuUtils == null)
			menuUtils = new MenuUtils();
		return menuUtils;
	}

	/**
	 * Builds a new list on each call with the five share targets in display order: QQ, Qzone,
	 * WeChat, WeChat timeline, Weibo. Appending to the returned list leaves later calls
	 * unaffected.
	 */
	public static List<MenuInfo> getShareMenuList() {
		List<MenuInfo> list = new ArrayList<MenuInfo>();
		list.add(new MenuInfo(MENU_QQ, R.drawable.share_qq_selector,
				R.string.share_qq));
		list.add(new MenuInfo(MENU_QQ_KONG_JIAN,
				R.drawable.share_qq_kong_jian_selector,
				R.string.share_qq_kong_jian));
		list.add(new MenuInfo(MENU_WEIXIN, R.drawable.share_weixin_selector,
				R.string.share_weixin));
		list.add(new MenuInfo(MENU_WEIXIN_QUAN, R.drawable.share_quan_selector,
				R.string.share_weixin_quan));
		list.add(new MenuInfo(MENU_SINA, R.drawable.share_sina_selector,
				R.string.share_sina));
		return list;
	}
	
	/**
	 * Appends the digest action. menulists exists only after initPopuWindows, so call this
	 * afterwards, and again after each initPopuWindows because that call replaces the list. The
	 * adapter is built later on the handler thread over this same list, so the item shows even
	 * while menuAdapter is still null or belongs to an earlier popup.
	 */
	public void addDigest() {
		menulists.add(new MenuInfo(MENU_DIGEST,
				R.drawable.btn_pic_content_top_selector,
				R.string.share_digest));
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same contract as addDigest; taps route to onDeleteClickListener.
	 */
	public void addDelete() {
		menulists.add(new MenuInfo(MENU_DELETE,
				R.drawable.btn_pic_content_del_selector,
				R.string.share_delete));
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same contract as addDigest; taps route to onInformClickListener.
	 */
	public void addInform() {
		menulists.add(new MenuInfo(MENU_INFORM,
				R.drawable.btn_pic_content_jubao_selector,
				R.string.share_inform));
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same contract as addDigest; taps route to onDaShangClickListener.
	 */
	public void addDaShang() {
		menulists.add(new MenuInfo(MENU_DASHANG,
				R.drawable.btn_pic_content_dashang_selector,
				R.string.share_dashang));
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Same contract as addDigest; taps route to onMoveClickListener.
	 */
	public void addMove() {
		menulists.add(new MenuInfo(MENU_MOVE,
				R.drawable.btn_pic_content_move_selector,
				R.string.share_move));
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing until initPopuWindows has created a popup.
	 */
	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Builds the share popup and shows it anchored to the bottom of view. handler must be able to
	 * touch views, because adapter setup and showAtLocation run through handler.post. The dataId
	 * and dataType parameters shadow the static fields of the same names and are copied into them
	 * only when an item is tapped.
	 */
	public void initPopuWindows(final Activity activity, final String title,
			final String content, final String url, final String picUrl,
			View view, Handler handler, String dataId, String dataType) {
		// A new list on each call drops extra items added for an earlier popup.
		menulists = getShareMenuList();// 加载数据
		menuGridView = (RelativeLayout) View.inflate(activity,
				R.layout.gridview_menu, null);
		gridView = (GridView) menuGridView.findViewById(R.id.gvmenu);
		popup = new PopupWindow(menuGridView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setFocusable(true); // 加上这个popupwindow中的ListView才可以接收点击事件
		// 设置允许在外点击消失
		popup.setBackgroundDrawable(new PaintDrawable());
		popup.setAnimationStyle(R.style.menushow);
		popup.setOutsideTouchable(true);
		// 设置弹框消失监听
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});
		popup.update();
		menuGridView.findViewById(R.id.share_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popup.dismiss();
					}
				});
		gridView.setFocusableInTouchMode(true);
		// Transparent selector color, so tapped cells get no highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map one to one onto menulists because the adapter is built over this
				// same list.
				MenuInfo mInfo = menulists.get(position);
				popup.dismiss();
				// Checked after dismiss, so with no network the popup closes and neither a share
				// nor an extra action runs.
				if (!Utils.isNetValid(activity)) {
					ToastUtils.showToast("网络未连接");
					return;
				}
				// The qualified names are needed because the captured parameters shadow the static
				// fields; the values stay until shareTongji's request finishes.
				MenuUtils.dataId = dataId;
				MenuUtils.dataType = dataType;
				switch (mInfo.menuId) {
				// Qzone needs the full QQ client, while the plain QQ case below also accepts the
				// lite client.
				case MENU_QQ_KONG_JIAN:
					if (PackageUtil.isAvilible(activity, "com.tencent.mobileqq")) {
						// 初始化QQ
						if (getQQapi(activity)) {
							shareQQZoneTextNetImg(activity, url, title, content,
									picUrl);
						}
					} else {
						ToastUtils.showToast("请安装qq客户端");
					}
					// shareType is set even when the client is missing, overwriting any earlier
					// value.
					shareType = Share_QZONE;
					break;
				case MENU_QQ:
					if (PackageUtil.isAvilible(activity, "com.tencent.mobileqq") || (PackageUtil.isAvilible(activity, "com.tencent.qqlite"))) {
						// 初始化QQ
						if (getQQapi(activity)) {
							// 分享的内容值
							onQQShare(activity, title, content, url, picUrl);
						}
					} else {
						ToastUtils.showToast("请安装qq客户端");
					}
					shareType = Share_QQ;
					break;
				case MENU_SINA:
					if (PackageUtil.isAvilible(activity, "com.sina.weibo")) {
						// 初始化新浪微博
						initializeWeibo(activity, view, picUrl, title,
								content, url);
					} else {
						ToastUtils.showToast("请安装微博客户端");
					}
					shareType = Share_SINAWEIBO;
					break;
				case MENU_WEIXIN:
					if (PackageUtil.isAvilible(activity, "com.tencent.mm")) {
						// 初始化微信
						if (getIwxapi(activity)) {
							// Passes whatever the bitmap field holds at tap time; it stays null
							// until the download started below finishes.
							sendToWX(url, title, content, bitmap, false);
						}
					} else {
						ToastUtils.showToast("请安装微信客户端");
					}
					shareType = Share_WEIXIN;
					break;
				case MENU_WEIXIN_QUAN:
					if (PackageUtil.isAvilible(activity, "com.tencent.mm")) {
						// 初始化微信
						if (getIwxapi(activity)) {
							sendToWX(url, title, content, bitmap, true);
						}
					} else {
						ToastUtils.showToast("请安装微信客户端");
					}
					shareType = Share_PENGYOUQUAN;
					break;
				// Extra actions do nothing when no listener is registered.
				case MENU_DIGEST:
					if (onExtraBtnClickListener != null) {
						onExtraBtnClickListener.onDegistClickListener();
					}
					break;
				case MENU_DASHANG:
					if (onExtraBtnClickListener != null) {
						onExtraBtnClickListener.onDaShangClickListener();
					}
					break;
				case MENU_DELETE:
					if (onExtraBtnClickListener != null) {
						onExtraBtnClickListener.onDeleteClickListener();
					}
					break;
				case MENU_INFORM:
					if (onExtraBtnClickListener != null) {
						onExtraBtnClickListener.onInformClickListener();
					}
					break;
				case MENU_MOVE:
					if (onExtraBtnClickListener != null) {
						onExtraBtnClickListener.onMoveClickListener();
					}
					break;
				default:
					break;
				}
			};
		});
		// The popup is posted first, so the download below never delays its display.
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						menuAdapter = new MenuAdapter(activity, menulists);
						gridView.setAdapter(menuAdapter);
						popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
					}
				});
				// An empty picUrl or a failed download yields the app icon instead.
				Bitmap bitMap = MenuUtils.getBitMapFromUrl(picUrl, activity);
				Message message = new Message();
				message.what = 1;
				// A null result from undecodable data is stored as null rather than scaled.
				MenuUtils.this.bitmap = bitMap == null ? null : MenuUtils.small(bitMap);
			};
		}.start();

	}

	/**
	 * Forwards a Weibo callback intent only after initializeWeibo has created the API; before that
	 * it is ignored.
	 */
	public void onWeiBoCall(Intent intent, IWeiboHandler.Response baseResp) {
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, baseResp);
		}
	}

	/**
	 * Scales each axis independently to 150 pixels, ignoring aspect ratio. For example, a 600x300
	 * source gets factors 0.25 and 0.5 and becomes 150x150. w and h must be non-zero.
	 */
	public static Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		matrix.postScale((float) 150 / w, (float) 150 / h);// 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * Sends url as a WeChat web page card with bmp as its thumbnail; isWeixinQuan picks the
	 * timeline scene instead of a chat. Requires api, which getIwxapi creates.
	 */
	public void sendToWX(String url, String title, String content, Bitmap bmp,
			boolean isWeixinQuan) {
		if (isWeixinQuan) {
			// 创建一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			// 设置WXWebpageObject的网页地址
			webpage.webpageUrl = url;
			// 构建一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Timeline cards use content as the title and join both in the description: title "A"
			// with content "B" gives title "B" and description "A-B".
			msg.title = content;
			msg.description = title + "-" + content;
			// 设置缩略图
			msg.setThumbImage(bmp);
			// 构建一个请求
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// transaction字段用于唯一标识一个请求
			req.transaction = "tian" + System.currentTimeMillis();
			// 将req的message对象赋值
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈

			api.sendReq(req);// 发送请求
		} else {
			// 创建一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			// 设置WXWebpageObject的网页地址
			webpage.webpageUrl = url;
			// 构建一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// 获得微信发送内容的文本，然后赋值给WXMediaMessage对象
			msg.title = title;
			msg.description = content;
			// 设置缩略图
			msg.setThumbImage(bmp);
			// 构建一个请求
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// transaction字段用于唯一标识一个请求
			req.transaction = "tian" + System.currentTimeMillis();
			// 将req的message对象赋值
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;// 聊天类型 SCENE_SESSION

			api.sendReq(req);// 发送请求
		}
	}

	/**
	 * Creates and registers the WX API only once, then on every call reports whether the WeChat
	 * app is installed; the caller sends only when this is true.
	 */
	public boolean getIwxapi(Context context) {
		if (api == null) {
			api = WXAPIFactory
					.createWXAPI(context, "YOUR_WX_APP_ID", true);
			api.registerApp("YOUR_WX_APP_ID");
		}
		return api.isWXAppInstalled();
	}

	/**
	 * Builds the Weibo web page card; identify gets a fresh GUID on each call, and content serves
	 * as both description and default text.
	 */
	public WebpageObject getWebpageObj(Context context, String url,
			String title, String content, Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = content;
		return mediaObject;
	}

	/**
	 * Creates and registers a new Weibo API on every call and keeps it in mWeiboShareAPI for
	 * onWeiBoCall. The page card uses the cached thumbnail field, while the full image is fetched
	 * again on a new thread, which sends the request after the download returns.
	 */
	public void initializeWeibo(Context activity, View v, final String imageUrl,
			String title, String content, String url) {
		final WeiboMultiMessage weiboMessage;
		final ImageObject imageObject;
		WebpageObject object = getWebpageObj(activity, url, title, content,
				bitmap);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = object;
		// The post text is content framed by a fixed hashtag before it and a fixed mention after
		// it, each part separated by single spaces.
		String shareText = " #舔APP#" + " " + content + " " + "@舔APP" + " ";
		weiboMessage.textObject = getTextObj(shareText);
		imageObject = new ImageObject();
		new Thread() {
			public void run() {
				// getBitmapViaNet returns null on a non-200 status or an I/O failure, and that
				// null is set on the image object as is.
				Bitmap imageObj = getBitmapViaNet(imageUrl);
				imageObject.setImageObject(imageObj);
				weiboMessage.imageObject = imageObject;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				mWeiboShareAPI.sendRequest(request);
			};
		}.start();

	}

	private TextObject getTextObj(String shareText) {
		TextObject textObject = new TextObject();
		textObject.text = shareText;
		return textObject;
	}

	/**
	 * Creates the auth and share objects only on the first call, bound to the first activity
	 * passed. It always returns true, so the caller's check never blocks the share.
	 */
	private boolean getQQapi(Activity activity) {
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
			mQQShare = new QQShare(activity, mQQAuth.getQQToken());
		}
		return true;
	}

	/**
	 * Shares a default link card to QQ; the listener shows a toast for each outcome and logs
	 * statistics only on completion.
	 */
	private void onQQShare(final Activity activity, final String title,
			String content, String url, String pic) {
		final Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		// Only image URLs beginning with "http" are passed; anything else leaves the image out of
		// the share.
		if (pic.startsWith("http")) {
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, pic);
		}
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
				activity.getString(R.string.app_name));
		mQQShare.shareToQQ(activity, params, new IUiListener() {
			@Override
			public void onCancel() {
				ToastUtils.showToast("分享取消");
			}

			@Override
			public void onError(UiError e) {
				ToastUtils.showToast(R.string.share_erro);
			}

			@Override
			public void onComplete(Object response) {
				ToastUtils.showToast(R.string.share_success);
				shareTongji();
			}
		});
	}

	/**
	 * Packs a Qzone share with the single image URL wrapped in a list; a new Tencent instance
	 * replaces mTencent on each call.
	 */
	public void shareQQZoneTextNetImg(Activity activity, String shareUrl,
			String title, String content, String imgUrl) {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imgUrl);
		params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		doShareToQQZone(activity, params);

	}

	/**
	 * Uses mTencent as set by shareQQZoneTextNetImg, so call that first. The share call runs on a
	 * new thread, and its listener mirrors the QQ one.
	 */
	public void doShareToQQZone(final Activity activity, final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
						ToastUtils.showToast("分享取消");
					}

					@Override
					public void onError(UiError e) {
						ToastUtils.showToast(R.string.share_erro);
					}

					@Override
					public void onComplete(Object response) {
						ToastUtils.showToast(R.string.share_success);
						shareTongji();
					}

				});

			}
		}).start();
	}

	/**
	 * Loads a bitmap with HttpURLConnection. An empty url or any IOException falls back to the app
	 * icon resource, while data that cannot be decoded returns null. It does network I/O, so run
	 * it off the main thread.
	 */
	public static Bitmap getBitMapFromUrl(String url, Context context) {
		Bitmap data = null;
		try {
			if (TextUtils.isEmpty(url)) {
				data = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.appicon);
			} else {
				URL myFileUrl = new URL(HttpClients.getUrl(url));
				HttpURLConnection conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				data = BitmapFactory.decodeStream(is); // 将图片流创建成位图
				is.close();
			}

		} catch (IOException e) {
			data = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.appicon);
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Fetches a bitmap with a GET whose connect and socket timeouts are both 5000 ms. It returns
	 * null for a non-200 status, a protocol or I/O error, or undecodable data, and the client's
	 * connection manager is shut down in every case.
	 */
	public static Bitmap getBitmapViaNet(String path) {
		Bitmap data = null;
		// 用户要使用GET方式
		// 送出请求
		HttpGet httpRequest = new HttpGet(HttpClients.getUrl(path));
		// 取得默认的HttpClient
		HttpClient httpclient = new DefaultHttpClient();

		HttpParams httpParameters = httpclient.getParams();
		httpParameters.setParameter("http.connection.timeout", 5000);
		httpParameters.setParameter("http.socket.timeout", 5000);
		try {
			// 请求httpClient，取得httpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得相关信息 取得HttpEntiy
				HttpEntity httpEntity = httpResponse.getEntity();

				// 由HttpEntity取得InputStream
				InputStream is = httpEntity.getContent();
				data = BitmapFactory.decodeStream(is); // 将图片流创建成位图
				is.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return data;
	}

	/**
	 * Recycles the cached thumbnail and clears the field so the recycled bitmap is not handed to a
	 * later share; the next initPopuWindows download refills it.
	 */
	public void clean() {
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 分享统计用
	 */
	public static void shareTongji() {
		// Nothing is reported when shareType is unset. An unrecognised value logs no analytics event
		// but is still posted below.
		if (shareType == null) {
			return;
		}
		// Matching ignores case; each known platform maps to its own analytics event name.
		if (shareType.equalsIgnoreCase(Share_PENGYOUQUAN)) {
			MobclickAgent.onEvent(StarpicApp.getInstance(),
					"pic_share_weixinpengyouquan");
		} else if (shareType.equalsIgnoreCase(Share_QZONE)) {
			MobclickAgent.onEvent(StarpicApp.getInstance(),
					"pic_share_qqkongjian");
		} else if (shareType.equalsIgnoreCase(Share_WEIXIN)) {
			MobclickAgent.onEvent(StarpicApp.getInstance(),
					"pic_share_weixinhaoyou");
		} else if (shareType.equalsIgnoreCase(Share_SINAWEIBO)) {
			MobclickAgent.onEvent(StarpicApp.getInstance(),
					"pic_share_xinlang");
		} else if (shareType.equalsIgnoreCase(Share_QQ)) {
			MobclickAgent.onEvent(StarpicApp.getInstance(),
					"pic_share_qq");
		}

		// Platform, data type and id are posted for every non-null shareType, with dataType and
		// dataId as stored by the last tap.
		RequestParams params = new RequestParams();
		params.put("platform", shareType);
		params.put("datatype", dataType);
		params.put("dataid", dataId);
		HttpClients.post(
				StarpicApp.getInstance(),
				"http://statistics.example/share/statistics.json",
				params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Clearing on both success and failure means a later call without a new
						// tap returns early once this request has finished.
						shareType = null;
						dataType = null;
						dataId = null;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						shareType = null;
						dataType = null;
						dataId = null;
					}
				});
	}

	/**
	 * Receives taps on the five extra actions added by addDigest, addDelete, addInform, addDaShang
	 * and addMove.
	 */
	public interface OnExtraBtnClickListener {
		void onDegistClickListener();

		void onDeleteClickListener();

		void onInformClickListener();

		void onDaShangClickListener();

		void onMoveClickListener();
	}

	/**
	 * Replaces any previous listener; passing null makes the extra actions do nothing.
	 */
	public void setOnExtraBtnClickListener(
			OnExtraBtnClickListener onExtraBtnClickListener) {
		this.onExtraBtnClickListener = onExtraBtnClickListener;
	}

	/**
	 * Empty implementation, so callers can override only the actions they add.
	 */
	public static class DefaultOnExtraBtnClickListener implements
			OnExtraBtnClickListener {

		@Override
		public void onDegistClickListener() {
		}

		@Override
		public void onDeleteClickListener() {
		}

		@Override
		public void onInformClickListener() {
		}

		@Override
		public void onDaShangClickListener() {
		}

		@Override
		public void onMoveClickListener() {
		}

	}

}
