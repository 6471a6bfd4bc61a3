/*
 * Runs a photo-editing screen for the list of images passed in the intent, with one editable
 * canvas per page in a ViewPager, a horizontal indicator list for jumping between pages, and
 * bottom panels that switch between text and watermark tools. The pager adapter and the bottom
 * panels are handed wHandler, and indicator taps, template callbacks and canvas readiness are all
 * turned into Message codes that wHandler handles on the main thread. Leaving a page, tapping the
 * indicator or pressing OK first finishes the current template. If the canvas changed and canEdit
 * is set, the page layout is then snapshotted to a file through saveViewBitmap; otherwise the
 * item's changed path is cleared. A page's canvas is bound to curCanvasView only after
 * ChangePhotoHelper reports it ready and the pager is idle, which readyToShowBack, scrollEnd and
 * initFirstPage coordinate. Shared singletons are prepared in onCreate, and their listeners and
 * static state are released in onDestroy.
 */
package com.quaviro.starpic.editpic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.activity.BaseActivity;
import com.quaviro.starpic.activity.lick.topic.PublishTopicActivity;
import com.quaviro.starpic.activity.uploadpic.UploadPicActivity;
import com.quaviro.starpic.adapter.EditIndicatorAdapter;
import com.quaviro.starpic.adapter.PhotoEditAdapter;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.entity.EditType;
import com.quaviro.starpic.editpic.entity.LocalImageModel;
import com.quaviro.starpic.editpic.entity.TemplateData;
import com.quaviro.starpic.editpic.inface.AddCustomInterface;
import com.quaviro.starpic.editpic.inface.AvatarCreateInterface;
import com.quaviro.starpic.editpic.inface.OnApply;
import com.quaviro.starpic.editpic.util.AddWaterMarkTemplateTask;
import com.quaviro.starpic.editpic.util.ChangePhotoHelper;
import com.quaviro.starpic.editpic.util.CreateOrChangeTextTemplateTask;
import com.quaviro.starpic.editpic.util.PhotoUtil;
import com.quaviro.starpic.editpic.view.CanvasView;
import com.quaviro.starpic.editpic.view.EditBottomMainUi;
import com.quaviro.starpic.editpic.view.LogoEditBottom;
import com.quaviro.starpic.editpic.view.PagerEditBottom;
import com.quaviro.starpic.entity.AlbumItem;
import com.quaviro.starpic.entity.FileItem;
import com.quaviro.starpic.utils.AsynchronousHandler;
import com.quaviro.starpic.utils.FileUtil;
import com.quaviro.starpic.utils.SharedPreferencesHelper;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.Utils;
import com.quaviro.starpic.view.HorizontalListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PhotoEditActivity extends BaseActivity implements OnApply,
        ChangePhotoHelper.ReadyToShowCallback, AddCustomInterface, AvatarCreateInterface {
    /**
     * Request code passed to startActivityForResult in callSelectImgAct and matched again in
     * onActivityResult.
     */
    public static final int SELECT_IMG_REQUEST = 1000;
    /**
     * Mode values for setEditType, which switches on the literals 0, 1 and 2, so these three must
     * keep those values.
     */
    private static final int MAIN_MODEL = 0;
    private static final int LOGO_MODEL = 1;
    private static final int TIEZHI_MODEL = 2;

    // 消息类型
    private static final int SHOW_ADAPTER = 3003;
    /**
     * Binds the canvas of page arg1; sent by readyToShow or by the pager's idle callback once a
     * deferred readiness can be applied.
     */
    private static final int SHOW_IMG = 3005;
    private static final int SET_EDIT_MODEL = 4000;
    private static final int SHOW_LOGO = 4001;
    private static final int SHOW_TIEZHI = 4004;
    private static final int ADD_TEXT = 4005;
    private static final int CHANGE_BOTTOM_MODEL_ONE = 4006;
    /**
     * Sent by customTPSuc; adds a watermark layer only while the page holds fewer than five
     * layers.
     */
    private static final int ADD_TP = 8001;
    private static final int CALL_PICK = 8010;
    /**
     * The only message in this class that sets canEdit to true, which enables snapshot saving for
     * the current page.
     */
    private static final int ADD_TP_SUC = 8011;
    /**
     * Posted from onApplyComplete with type 2 so the finished text is added to the canvas on the
     * handler thread.
     */
    private static final int ADD_TEXT_SUC = 9000;

    /**
     * Read from the intent and forwarded unchanged to the next screen by the OK button.
     */
    AlbumItem mIntentAlbum;
    /**
     * Canvas of the current page; null until SHOW_IMG binds it and cleared on page change. Most
     * handler actions do nothing while it is null.
     */
    private CanvasView curCanvasView;
    private ViewPager viewPager;
    private LinearLayout llEidtBottom, llEditHide;
    private EditBottomMainUi editBottomMainUi;
    private LogoEditBottom editBottomWaterMark;
    private PagerEditBottom editBottomText;
    private EditIndicatorAdapter indicatorAdapter;
    /**
     * The same list is given to LocalImageModel, the pager adapter and the indicator, and is
     * forwarded to the next screen, so changed-path updates on its items travel with it.
     */
    private ArrayList<FileItem> selectedList;
    private PhotoEditAdapter eidtViewPagerAdapter;
    /**
     * Index used both to look up the page's EditModel data and as the target item when saving; it
     * changes only in onPageSelected.
     */
    public int curPagePos = 0;

    /**
     * Topic extras: when this equals the marker string, OK opens PublishTopicActivity and passes
     * the title, id and description back.
     */
    private String flag_publish_topic_add_img;
    private String flag_publish_topic_title;
    private long flag_publish_topic_topicid;
    private String flag_publish_topic_desc;
    EditText editText;
    /**
     * Loaded from shared preferences; false means the three-page guide overlay is shown in
     * findView.
     */
    boolean hasShowLearn;


    private ProgressDialog dialog;

    private RelativeLayout learnLayout;
    /**
     * One image per guide page; the guide loop in findView builds exactly three pages indexed into
     * this array.
     */
    int[] imageRes = {R.drawable.learn_edit_1, R.drawable.learn_edit_2,
            R.drawable.learn_edit_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // canEdit is static and outlives any single instance, so every new screen starts with
        // saving disabled.
        canEdit = false;
        StarpicApp.getInstance().initTemplateData();
        setContentView(R.layout.activity_photo_edit);
        mIntentAlbum = (AlbumItem) getIntent().getSerializableExtra(
                "ALBUM_OBJECT");
        curPagePos = 0;
        selectedList = (ArrayList<FileItem>) getIntent().getSerializableExtra(
                "file_item");
        // The shared singletons are prepared before findView so the adapter and panels built there
        // see this selection and fresh edit data.
        LocalImageModel.getInstance().setSelectList(selectedList);
        EditModel.getInstance().initEditDataList();
        ChangePhotoHelper.getInstance().enqueueListener(this);
        // Clearing this flag makes the pre-draw hook in findView measure the pager and call
        // initCanvasSize again for this screen.
        ChangePhotoHelper.getInstance().setHasInitCanvasSize(false);

        hasShowLearn = SharedPreferencesHelper.getSharedPreferences().getBoolean(
                "has_show_edit_learn", false);

        findView();
        // Starts in main mode, which shows the text panel and hides the watermark panel.
        setEditType(MAIN_MODEL);
    }

    private void findView() {
        flag_publish_topic_add_img = getIntent().getStringExtra(
                "FLAG_PUBLISH_TOPIC_ADD_IMG");
        flag_publish_topic_title = getIntent().getStringExtra(
                "FLAG_PUBLISH_TOPIC_TITLE");
        // -1 is stored when no topic id was passed.
        flag_publish_topic_topicid = getIntent().getLongExtra(
                "FLAG_PUBLISH_TOPIC_TOPIC_ID", -1L);
        flag_publish_topic_desc = getIntent().getStringExtra(
                "FLAG_PUBLISH_TOPIC_DESC");

        editText = (EditText) findViewById(R.id.text_edit);

        viewPager = (ViewPager) findViewById(R.id.vp_photo);
        // ViewPager raises limits below 1 to 1, so the neighbouring page on each side is still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);
        eidtViewPagerAdapter = new PhotoEditAdapter(this, selectedList);
        // The adapter receives the pager and the handler so it can reach both after creation.
        eidtViewPagerAdapter.viewPager = viewPager;
        eidtViewPagerAdapter.wHandler = wHandler;
        viewPager.setAdapter(eidtViewPagerAdapter);

        initIndicatorAdapter();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Re-selecting the same page does nothing; only a real switch saves or discards
                // the page being left.
                if (curPagePos != position) { // 滑动切换照片
                    // Captured before curPagePos is overwritten, so the save and hide steps act on
                    // the page being left.
                    final int hideIndex = curPagePos;
                    if (curCanvasView != null) {
                        curCanvasView.finishTemplate();
                        // A modified canvas is saved only when canEdit is true; a modified canvas
                        // with canEdit false leaves the item's changed path as it was.
                        if (curCanvasView.bitmapModified()) {
                            if (canEdit) {
                                final View view = ((PhotoEditAdapter.PhotoEditItem) curCanvasView.getTag()).picLayout;
                                saveViewBitmap(PhotoEditActivity.this, view, selectedList.get(hideIndex));
                            }
                        } else {
                            // An unmodified canvas clears the item's changed path, so later
                            // screens fall back to the original file.
                            selectedList.get(hideIndex).setChangedFilePath(null);
                        }
                    }
                    eidtViewPagerAdapter.hideCavans(hideIndex);
                    // Clears any readiness that arrived for the old page, tells ChangePhotoHelper
                    // about the switch, and unbinds the canvas until SHOW_IMG rebinds it for the
                    // new page.
                    readyToShowBack = false;
                    ChangePhotoHelper.getInstance().selectedItem(hideIndex, position);
                    curCanvasView = null;
                    canEdit = false;
                    curPagePos = position;

                    if (indicatorAdapter != null) {
                        indicatorAdapter.refreshIndicator(curPagePos);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                StarpicApp.hideInput(PhotoEditActivity.this); // 滑动时隐藏软键盘
                // While dragging, scrollEnd is false, so readyToShow records readiness in
                // readyToShowBack instead of binding at once.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    scrollEnd = false;
                }

                // On idle, any readiness deferred during the scroll is applied. Example: swiping
                // from 0 to 1 while readyToShow(1) arrives mid-settle leaves readyToShowBack true,
                // so here SHOW_IMG is sent with arg1 1.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scrollEnd = true;
                    if (readyToShowBack) {
                        readyToShowBack = false;
                        Message msg = new Message();
                        msg.what = SHOW_IMG;
                        msg.arg1 = curPagePos;

                        wHandler.sendMessage(msg);
                    }
                }
            }
        });

        ViewTreeObserver viewPagerObserver = viewPager.getViewTreeObserver();
        viewPagerObserver
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Pre-draw fires on every frame; posting the work defers the measured-size
                        // read until after this pass, and the flag check stops initCanvasSize once
                        // the helper reports it initialised.
                        AsynchronousHandler.handlerMainThread().post(
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!ChangePhotoHelper.getInstance()
                                                .isHasInitCanvasSize()) {
                                            ChangePhotoHelper.getInstance().initCanvasSize(viewPager.getMeasuredWidth(),
                                                    viewPager.getMeasuredHeight(), curPagePos);
                                        }
                                    }
                                });

                        // Returning true lets the current draw pass go ahead.
                        return true;
                    }
                });

        llEidtBottom = (LinearLayout) findViewById(R.id.ll_eidt_bottom);
        llEditHide = (LinearLayout) findViewById(R.id.ll_edit_hide);
        editBottomMainUi = (EditBottomMainUi) findViewById(R.id.bottom_edit_main_ui);
        editBottomMainUi.setwHandler(wHandler);
        editBottomText = (PagerEditBottom) findViewById(R.id.bottom_edit_text);
        editBottomText.setwHandler(wHandler);
        // The text panel is initialised here at startup, while the watermark panel is only
        // initialised when SHOW_LOGO arrives with a bound canvas.
        editBottomText.initWMBottom();
        editBottomWaterMark = (LogoEditBottom) findViewById(R.id.bottom_edit_watermark);
        editBottomWaterMark.setwHandler(wHandler);

        // Both panels listen to TemplateData until onDestroy dequeues them.
        TemplateData.instance().enqueueListener(editBottomWaterMark);
        TemplateData.instance().enqueueListener(editBottomText);

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK does nothing until a canvas has been bound by SHOW_IMG.
                if (null != curCanvasView) {
                    // GIF pages are never snapshotted and always have their changed path cleared,
                    // as are unmodified pages.
                    if (!PhotoUtil.isGIF(selectedList.get(curPagePos)
                            .getTruePath())
                            && curCanvasView != null
                            && curCanvasView.bitmapModified()) {
                        if (canEdit) {
                            curCanvasView.finishTemplate();
                            View view = ((PhotoEditAdapter.PhotoEditItem) curCanvasView.getTag()).picLayout;
                            saveViewBitmap(PhotoEditActivity.this, view, selectedList.get(curPagePos));
                        }
                    } else {
                        selectedList.get(curPagePos).setChangedFilePath(null);
                    }

                    String message = getString(R.string.combine_photo);
                    dialog = ProgressDialog.show(PhotoEditActivity.this, "",
                            message);
                    Intent intent;
                    /* 在话题添加图片，进入话题编辑页面 */
                    if ((flag_publish_topic_add_img != null)
                            && "FLAG_PUBLISH_TOPIC_ADD_IMG"
                            .equals(flag_publish_topic_add_img)) {
                        intent = new Intent(PhotoEditActivity.this,
                                PublishTopicActivity.class);
                        intent.putExtra("FLAG_PUBLISH_TOPIC_TITLE",
                                flag_publish_topic_title);
                        intent.putExtra(
                                "FLAG_PUBLISH_TOPIC_TOPIC_ID",
                                flag_publish_topic_topicid);
                        intent.putExtra("FLAG_PUBLISH_TOPIC_DESC",
                                flag_publish_topic_desc);
                    } else {
                        intent = new Intent(PhotoEditActivity.this,
                                UploadPicActivity.class);
                    }
                    // The list carries each item's changed path, which tells the next screen which
                    // images were edited.
                    intent.putExtra("file_item", selectedList);
                    intent.putExtra("ALBUM_OBJECT", mIntentAlbum);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoEditActivity.this.finish();
            }
        });

        // 引导的显示
        if (!hasShowLearn) {
            SharedPreferences.Editor editor = SharedPreferencesHelper.getEditor();
            editor.putBoolean("has_show_edit_learn", true);
            editor.commit();
            learnLayout = (RelativeLayout) findViewById(R.id.learn_layout);
            learnLayout.setVisibility(View.VISIBLE);
            ViewPager learnPager = (ViewPager) findViewById(R.id.learn_edit_pager);
            ArrayList<View> views = new ArrayList<View>();
            for (int i = 0; i < 3; i++) {
                View view = getLayoutInflater().inflate(R.layout.edit_pic_learn_layout, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.pic);
                imageView.setImageResource(imageRes[i]);

                view.findViewById(R.id.know_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        learnLayout.setVisibility(View.GONE);
                    }
                });

                // Only the last of the three guide pages (i == 2) shows the dismiss button.
                if (i == 2) {
                    view.findViewById(R.id.know_btn).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.know_btn).setVisibility(View.GONE);
                }

                views.add(view);

            }

            learnPager.setAdapter(new LearnPagerAdapter(views));
            learnPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The last guide page highlights the logo hint; the others highlight the pager
                    // hint.
                    if (position == 2) {
                        findViewById(R.id.img_bottom_main_logo_learn).setVisibility(View.VISIBLE);
                        findViewById(R.id.img_bottom_main_pager_learn).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.img_bottom_main_logo_learn).setVisibility(View.INVISIBLE);
                        findViewById(R.id.img_bottom_main_pager_learn).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Indicator taps are sent as SHOW_ADAPTER messages, so they save and switch pages through the
     * same handler path as the rest of the screen.
     */
    private void initIndicatorAdapter() {
        HorizontalListView indicatorList = (HorizontalListView) findViewById(R.id.lv_indicator);
        indicatorAdapter = new EditIndicatorAdapter(this);
        indicatorList.setAdapter(indicatorAdapter);
        indicatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Message msg = new Message();
                msg.what = SHOW_ADAPTER;
                msg.arg1 = position;
                if (wHandler != null) {
                    wHandler.sendMessage(msg);
                }
            }
        });

        indicatorAdapter.setList(selectedList);

    }

    /**
     * Created without a looper, so it runs on the looper of the thread that builds the activity
     * (the main thread). It is set at construction, before onCreate hands it to the views.
     */
    private Handler wHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            switch (action) {
                case CALL_PICK:
                    callSelectImgAct();
                    break;
                case SHOW_LOGO:// 显示水印
                    // Without a bound canvas only the panels change; with one, EditModel switches
                    // to watermark editing and the watermark panel is initialised before it is
                    // shown.
                    if (null == curCanvasView) {// 未选择图片点击tabLogo
                        setEditType(LOGO_MODEL);
                    } else { // 其他条件下tabLogo
                        EditModel.setEditType(EditType.EDIT_WATERMARK);
                        editBottomWaterMark.initWMBottom();
                        setEditType(LOGO_MODEL);
                    }
                    break;

                // Like SHOW_LOGO but shows the text panel, and initialises it after changing
                // visibility.
                case SHOW_TIEZHI:
                    if (curCanvasView == null) {
                        setEditType(TIEZHI_MODEL);
                    } else {
                        EditModel.setEditType(EditType.EDIT_WATERMARK);
                        setEditType(TIEZHI_MODEL);
                        editBottomText.initWMBottom();
                    }

                    break;

                case ADD_TP:
                    if (curCanvasView != null) {
                        // The check is strictly below five. Example: with four layers a fifth is
                        // allowed, while at five the toast appears and nothing is added.
                        if (EditModel
                                .getInstance()
                                .getEditDataNoSetCurIndex(curPagePos)
                                .getLayerDataList().size() < 5) {
                            final AddWaterMarkTemplateTask addTemplateTask = new AddWaterMarkTemplateTask(
                                    PhotoEditActivity.this);
                            addTemplateTask.execute();
                        } else {
                            ToastUtils.showToast("贴纸不能超过5张！");
                        }
                    }
                    break;
                case ADD_TEXT:
                    if (curCanvasView != null) {
                        if (EditModel.getInstance()
                                .getEditDataNoSetCurIndex(curPagePos)
                                .getLayerDataList().size() < 5) {
                            // Opens the inline text editor; the layer itself is only created later
                            // in addTextFinish.
                            addNewText();
                        } else {
                            ToastUtils.showToast("贴纸不能超过5张！");
                        }
                        // The edit type becomes watermark even when the limit toast was shown.
                        EditModel.setEditType(EditType.EDIT_WATERMARK);
                    }
                    break;
                case ADD_TEXT_SUC:
                    if (curCanvasView != null) {
                        if (editBottomText != null) {
                            // After the text is added, the shared template layer and element are
                            // cleared so the next add starts from nothing.
                            curCanvasView.addText();
                            EditModel.wTemplateLayer = null;
                            EditModel.element = null;
                        }
                    }
                    break;
                case SET_EDIT_MODEL:
                    // Clears the custom-template bitmap as well as resetting the edit type and
                    // panels to main mode.
                    setTpToNull();
                    EditModel.setEditType(EditType.EDIT_MAIN);
                    setEditType(MAIN_MODEL);
                    break;
                case SHOW_IMG:
                    if (null != eidtViewPagerAdapter) {
                        int position = msg.arg1;

                        // GIF pages hide the whole edit bar, so no editing tools are offered for
                        // them.
                        if (PhotoUtil.isGIF(selectedList.get(position)
                                .getTruePath())) {
                            llEidtBottom.setVisibility(View.GONE);
                        } else {
                            llEidtBottom.setVisibility(View.VISIBLE);
                        }

                        eidtViewPagerAdapter
                                .setCanvasProperty(position);
                        // The canvas is bound only after the adapter has applied its properties
                        // for this position.
                        curCanvasView = eidtViewPagerAdapter
                                .getCanvasView(position);
                    }
                    break;
                case SHOW_ADAPTER:
                    // A jump through setCurrentItem with no animation involves no drag, so
                    // readiness for the target page can bind at once.
                    scrollEnd = true;// 是否滚动结束 ,切换viewPager
                    if (curCanvasView != null) {
                        curCanvasView.finishTemplate();
                        // Unlike onPageSelected, a modified canvas with canEdit false also has its
                        // changed path cleared here.
                        if (canEdit && curCanvasView.bitmapModified()) {
                            final View view = ((PhotoEditAdapter.PhotoEditItem) curCanvasView.getTag()).picLayout;
                            saveViewBitmap(PhotoEditActivity.this, view, selectedList.get(curPagePos));
                        } else {
                            selectedList.get(curPagePos).setChangedFilePath(null);
                        }
                    }
                    // When the page changes, curCanvasView is cleared before setCurrentItem, so the
                    // onPageSelected call that follows skips its own save. On the same page no
                    // onPageSelected follows, so the canvas stays bound.
                    if (msg.arg1 != curPagePos) {
                        curCanvasView = null;
                    }

                    if (viewPager != null) {
                        // The jump runs with no animation; when the page changes it triggers
                        // onPageSelected, which does the hide and helper bookkeeping.
                        viewPager.setCurrentItem(msg.arg1, false);
                    }

                    if (indicatorAdapter != null) {
                        indicatorAdapter.refreshIndicator(msg.arg1);
                    }
                    break;
                case CHANGE_BOTTOM_MODEL_ONE:
                    // Toggles the expandable tool area, swapping the toggle icon each time.
                    if (llEditHide.getVisibility() == View.VISIBLE) {
                        hideLLEditBottom();
                    } else {
                        showLLEditBottom();
                    }
                    break;
                case ADD_TP_SUC:
                    canEdit = true;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 切换照片编辑界面底部的编辑栏
     */
    private void setEditType(int i) {
        // Does nothing until findView has set up both panels. Modes 0 and 2 show the same text
        // panel, but only modes 1 and 2 expand the tool area; mode 0 leaves it as it is.
        if (editBottomText != null && editBottomWaterMark != null) {
            switch (i) {
                case 0:
                    editBottomText.setVisibility(View.VISIBLE);
                    editBottomWaterMark.setVisibility(View.GONE);

                    break;
                case 1:
                    showLLEditBottom();
                    editBottomText.setVisibility(View.GONE);
                    editBottomWaterMark.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    showLLEditBottom();
                    editBottomText.setVisibility(View.VISIBLE);
                    editBottomWaterMark.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expands the tool area and gives the toggle the show-state icon; hideLLEditBottom does the
     * reverse.
     */
    private void showLLEditBottom() {
        llEditHide.setVisibility(View.VISIBLE);
        editBottomMainUi.setShowEditBg(R.drawable.edit_photo_show_selector);
    }

    private void hideLLEditBottom() {
        llEditHide.setVisibility(View.GONE);
        editBottomMainUi.setShowEditBg(R.drawable.edit_photo_hide_selector);
    }

    /**
     * Static, so it is shared across instances. It is set true only by ADD_TP_SUC and reset by
     * onCreate and page changes.
     */
    public static boolean canEdit = false;
    /**
     * True when the current page became ready while the pager was still scrolling; the idle
     * callback then sends SHOW_IMG.
     */
    private boolean readyToShowBack = false;
    /**
     * True once the pager is idle or after an indicator jump; false while dragging.
     */
    private boolean scrollEnd = false;
    /**
     * Lets the first page's readiness bind at once, before any scroll has set scrollEnd.
     */
    private boolean initFirstPage = true;

    @Override
    protected void onResume() {
        super.onResume();

        // A null edit-data list leaves nothing to edit, so the screen closes on resume.
        if (EditModel.getInstance().getEditDataList() == null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // These dequeues match the enqueues in onCreate and findView. The static EditModel fields
        // are cleared because they would otherwise carry template state into the next editing
        // session.
        TemplateData.instance().dequeueListener(editBottomWaterMark);
        TemplateData.instance().dequeueListener(editBottomText);
        ChangePhotoHelper.getInstance().dequeueListener(this);
        EditModel.getInstance().recycle();

        if (null != eidtViewPagerAdapter) {
            eidtViewPagerAdapter.recycle();
        }
        EditModel.wmTemplate = null;
        EditModel.wTemplateLayer = null;
        setTpToNull();
        EditModel.element = null;
        EditModel.textColor = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void readyToShow(int index) {
        // Readiness for any page other than the current one is ignored. Example: with curPagePos
        // 2, readyToShow(1) changes nothing.
        if (index == curPagePos) {
            readyToShowBack = true;
            // Binds at once when idle or on first load; otherwise only readyToShowBack is set and
            // the idle callback sends SHOW_IMG later.
            if (scrollEnd || initFirstPage) {
                readyToShowBack = false;
                initFirstPage = false;
                final Message msg = new Message();
                msg.what = SHOW_IMG;
                msg.arg1 = index;

                wHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onApplyErr(int type) {
        // Only error type 0 shows a message; other types are ignored.
        switch (type) {
            case 0:
                Toast.makeText(this, R.string.failed_combine,
                        Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

    }

    @Override
    public void onApplyComplete(int costType) {
        // Type 2 (text) goes through the handler as ADD_TEXT_SUC, while type 3 adds the template
        // layer to the canvas directly.
        switch (costType) {
            case 2: // 添加文字了
                wHandler.sendEmptyMessage(ADD_TEXT_SUC);
                break;
            case 3:
                curCanvasView.addTemplateLayer();
                break;
            default:
                break;
        }
    }

    private void setTpToNull() {
        EditModel.wTpOnlyForWKTemplate = null;
    }

    /**
     * The layer limit is checked when the handler processes ADD_TP, not here.
     */
    @Override
    public void customTPSuc() {
        wHandler.sendEmptyMessage(ADD_TP);
    }

    @Override
    public void customTPFail() {
    }

    @Override
    public void avatarFinish(boolean res) {
    }

    /**
     * Serves the three pre-inflated guide pages, adding and removing the same View objects by
     * index.
     */
    class LearnPagerAdapter extends PagerAdapter {
        private ArrayList<View> mListViews;

        public LearnPagerAdapter(ArrayList<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(mListViews.get(position));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inserts at index position and returns the View itself, which is what
            // isViewFromObject compares by identity.
            container.addView(mListViews.get(position), position);
            return mListViews.get(position);
        }


        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * A touch outside the visible text editor clears its focus, which fires the focus listener set
     * in addNewText and so finishes the text. The event is always passed on afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (editText.getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            editText.getGlobalVisibleRect(r);
            if ((ev.getX() > r.right) || (ev.getX() < r.left) || (ev.getY() > r.bottom) || (ev.getY() < r.top)) {
                editText.clearFocus();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void addNewText() {
        editText.setVisibility(View.VISIBLE);
        // Defaults to black when no text colour is set in EditModel.
        if (Utils.isEmpty(EditModel.textColor)) {
            editText.setTextColor(Color.parseColor("#000000"));
        } else {
            editText.setTextColor(Color.parseColor(EditModel.textColor));
        }
        // Caps the input at 46 bytes as counted by WMTextFilter.
        editText.setFilters(new InputFilter[]{new WMTextFilter(46)});

        try {
            InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            input.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

            // When EditModel names a background asset it is loaded from the app assets as the
            // editor background, and the stream is closed even if decoding throws.
            if (!Utils.isEmpty(EditModel.backgound)) {
                InputStream bgStream = StarpicApp.getInstance().getAssets().open(EditModel.backgound, AssetManager.ACCESS_STREAMING);
                try {
                    editText.setBackgroundDrawable(Drawable.createFromStream(bgStream, null));
                } finally {
                    bgStream.close();
                }
            }
        } catch (IOException e) {
            // 背景加载失败时保留默认背景
        }

        editText.requestFocus();

        // Both the keyboard Done action and losing focus end the edit through addTextFinish.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addTextFinish();
                    handle = true;
                }

                return handle;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    addTextFinish();
                }
            }
        });
    }

    /**
     * 添加文字
     */
    private void addTextFinish() {
        // Passing this as the callback lets onApplyComplete receive the result. The field is
        // cleared and hidden right after the task starts.
        final CreateOrChangeTextTemplateTask addSignlTextTask = new CreateOrChangeTextTemplateTask(
                PhotoEditActivity.this, editText.getText().toString(), this);
        addSignlTextTask.execute();
        editText.setText("");
        editText.setVisibility(View.GONE);
    }

    /**
     * 按 GB18030 字节数限制输入长度
     */
    private class WMTextFilter implements InputFilter {
        private int wMaxLength;

        public WMTextFilter(int iMaxLength) {
            this.wMaxLength = iMaxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                int iSource = dest.toString().getBytes("GB18030").length;

                int iDest = source.toString().getBytes("GB18030").length;
                if (iSource + iDest > wMaxLength)
                    return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * 选择图片作为自定义水印
     */
    private void callSelectImgAct() {
        // Opens a system chooser for any image through ACTION_GET_CONTENT; the pick is handled
        // under SELECT_IMG_REQUEST.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                SELECT_IMG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_IMG_REQUEST:
                if (null != data && null != data.getData()) {
                    Uri uri = data.getData();

                    String path = PhotoUtil.getImageAbsolutePath(this, uri);

                    // The break here skips the fall-through to super for an empty file.
                    if (FileUtil.fileEmpty(path)) {
                        ToastUtils.showToast("图片无法使用");
                        break;
                    }

                    if (path != null) {
                        // The chosen path becomes a custom watermark in the watermark panel.
                        editBottomWaterMark.addCustom(path);
                    }
                }
                // 继续交给父类处理

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Snapshots view v through its drawing cache and copies it on the calling thread into a
     * mutable ARGB_8888 bitmap. The file write and media scan then run later on the user-thread
     * handler, so the file may not exist yet when this returns.
     */
    public static void saveViewBitmap(Context context, View v, FileItem photoItem) {
        // The destination path is derived from the item by FileUtil.getSaveFilePath.
        final File photoPath = new File(FileUtil.getSaveFilePath(photoItem));
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(1048576);
        Bitmap bitmap = v.getDrawingCache();
        // The copy is what the background task writes and then recycles; the cache bitmap is
        // recycled right away.
        final Bitmap bitmapfinal = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final Context scanContext = context;
        bitmap.recycle();
        AsynchronousHandler.handlerUserThread().post(new Runnable() {

            @Override
            public void run() {
                PhotoUtil.saveBitmapToFile(bitmapfinal, photoPath);
                bitmapfinal.recycle();
                MediaScannerConnection.scanFile(scanContext, new String[]{photoPath.getAbsolutePath()}, null, null);
            }
        });
        // The drawing cache is switched back off once the copy is taken.
        v.setDrawingCacheEnabled(false);

    }

}
