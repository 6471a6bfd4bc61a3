/*
 * Hosts a pager of picture fragments keyed by picture id, together with a shared toolbar and
 * comment box. Toolbar taps are forwarded as "send_to_fragment" broadcasts that carry an action
 * string and the current id. Fragments report back through "send_to_content" broadcasts, which set
 * the favorite icon or switch the comment box into reply mode. nowPid and reCommentId are shared
 * state: page changes set the id and clear the reply target, and sendComment posts both with the
 * text. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quaviro.starpic.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.quaviro.starpic.HttpClients;
import com.quaviro.starpic.R;
import com.quaviro.starpic.StarpicApp;
import com.quaviro.starpic.event.CommonEvents;
import de.greenrobot.event.EventBus;
import com.quaviro.starpic.fragment.PicFragment;
import com.quaviro.starpic.utils.ToastUtils;
import com.quaviro.starpic.utils.UIUtils;

import java.util.ArrayList;

import org.apache.http.Header;

public class PicContentActivity extends BaseActivity implements View.OnClickListener {

    /** 启动页面时传递的key,剧照的id */
    public static final String SINGLE_PIC_ID = "single_pic_id";

    /** 启动页面时传递的key,当前位置 */
    public static final String PIC_POSION = "pic_posion";

    /**
     * This key and RECOMMENT_ID are read only on the single-id path of onCreate, to open the page
     * in reply mode.
     */
    public static final String REUSER_NAME = "reuser_name";

    public static final String RECOMMENT_ID = "recomment_id";

    /**
     * A serializable ArrayList<Long> of ids, used when SINGLE_PIC_ID is absent.
     */
    public static final String PIC_LIST = "pic_list";

    /**
     * 我的图集
     */
    public static final String ALBUM_MY = "ALBUM_MY";

    /** 我的图集 的id */
    public static final String ALBUM_ID = "ALBUM_ID";

    /** 获取剧照内容 */
    public static final String GET_PIC_CONTENT = "get_pic_content";

    /** 收藏 */
    public static final String SHOU_PIC = "shou_pic";

    /** 移动 */
    public static final String MOVE_PIC = "move_pic";

    /** 下载 */
    public static final String DOWNLOAD_PIC = "download_pic";

    /** 评论 */
    public static final String IMAGE_COMMENT = "image_comment";

    /**
     * Incoming action whose boolean "shou" extra picks the filled or the empty favorite icon.
     */
    public static final String IMAGE_SHOU = "image_shou";

    /** 评论成功 */
    public static final String IMAGE_COMMENTED = "image_commented";

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_icon:
            // Posts the refresh flag on the bus before closing, so subscribers receive it as the
            // page goes away.
            EventBus.getDefault().post(new CommonEvents<String>("ALBUM_PAGE_REFRESH_FLAG", "ALBUM_PAGE_REFRESH_FLAG"));
            finish();
            break;
        case R.id.setting_icon:
            sendBroadCast(MOVE_PIC);
            break;
        case R.id.shoucang_icon:
            sendBroadCast(SHOU_PIC);
            break;
        case R.id.download_icon:
            sendBroadCast(DOWNLOAD_PIC);
            break;
        case R.id.comment_send_icon:// 发送评论
            String edit = commentEdit.getText().toString();
            if (TextUtils.isEmpty(edit)) {
                StarpicApp.getInstance().showShortToast(R.string.comment_null);
            } else {
                // A typed comment sends no audio or mentions, and -1 marks the missing duration;
                // reCommentId is 0 unless a reply target was chosen.
                sendComment(nowPid, reCommentId, edit, null, -1, null);
            }
            break;
        default:
            break;
        }
    }

    // 图片剧照的评论,发送评论
    void sendComment(long pid, long cid, String text, String audioUrl, int audioDuration, String mentions) {
        RequestParams rp = new RequestParams();
        rp.put("pid", pid);
        rp.put("cid", cid);
        if (text != null) {
            rp.put("text", text);
        }
        if (audioUrl != null) {
            rp.put("audioUrl", audioUrl);
        }
        // -1 is the only value treated as "no duration", so a duration of 0 is still sent.
        if (audioDuration != -1) {
            rp.put("audioDuration", audioDuration);
        }
        if (mentions != null) {
            rp.put("mentions", mentions);
        }

        HttpClients.post(this, "http://papi.picture-host.example/picture/comments/post.json", rp, new TextHttpResponseHandler() {

            // On failure nothing is reset, so the text and the reply target stay in place.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ToastUtils.showToast(getString(R.string.comment_ok));
                commentEdit.setText("");
                commentEdit.setHint("");
                // Resetting to 0 ends reply mode; later comments are top-level until another reply
                // target is picked.
                reCommentId = 0;
                UIUtils.hideSoftKe(PicContentActivity.this); // 隐藏键盘

                // Notifies the fragments, with the current pid, that a comment was posted.
                sendBroadCast(IMAGE_COMMENTED);
            }
        });
    }

    /**
     * Passes only the id, so the page opens at position 0 with isMy false and no album or reply
     * extras.
     */
    public static void launch(Activity aty, long pid) {
        Intent i = new Intent(UIUtils.getContext(), PicContentActivity.class);
        i.putExtra(SINGLE_PIC_ID, pid);
        aty.startActivity(i);
    }

    /** 当前显示的剧照的id */
    long nowPid = -1;

    /** 回复的评论的id */
    long reCommentId = 0;

    String reUserName;

    /**
     * imgid list
     */
    ArrayList<Long> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_content);

        // view pager
        if (getIntent().hasExtra(SINGLE_PIC_ID)) {
            // Single-id path: nowPosition stays 0, and the album and reply extras are read only
            // here.
            ids.add(getIntent().getLongExtra(SINGLE_PIC_ID, 0));
            mAlbumId = getIntent().getLongExtra(ALBUM_ID, 0);
            isMy = getIntent().getBooleanExtra(ALBUM_MY, false);
            reCommentId = getIntent().getLongExtra(RECOMMENT_ID, 0);
            reUserName = getIntent().getStringExtra(REUSER_NAME);
        } else {
            // Without SINGLE_PIC_ID, the PIC_LIST extra must be present.
            ids.addAll((ArrayList<Long>) getIntent().getSerializableExtra(PIC_LIST));
            nowPosition = getIntent().getIntExtra(PIC_POSION, 0);
        }
        // nowPosition must be a valid index into ids.
        nowPid = ids.get(nowPosition);
        titleText = (TextView) findViewById(R.id.pic_title);
        commentEdit = (EditText) findViewById(R.id.commit_edit);
        // A nonzero reply id opens the box focused, with a "reply to" hint.
        if (reCommentId != 0) {
            commentEdit.setHint("回复 " + reUserName + "：");
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
        }
        pager = (ViewPager) findViewById(R.id.pic_viewpager);
        pager.setAdapter(new HeadImageAdapter(getSupportFragmentManager(), ids));
        pager.setCurrentItem(nowPosition);

        shouIcon = (ImageView) findViewById(R.id.shoucang_icon);
        findViewById(R.id.setting_icon).setOnClickListener(this);
        findViewById(R.id.download_icon).setOnClickListener(this);
        findViewById(R.id.comment_send_icon).setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
        shouIcon.setOnClickListener(this);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Switching pages retargets comments to the new picture and drops any reply in
                // progress.
                nowPid = ids.get(position);
                reCommentId = 0;
                commentEdit.setHint("");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Fragments broadcast to this action; the matching unregister is in onDestroy.
        registerReceiver(receiver, new IntentFilter("send_to_content"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With request code 9998 and RESULT_OK, the result counts as a finished move: fragments
        // reload their content and an upload event is posted.
        if (resultCode == RESULT_OK && requestCode == 9998) {
            // 移动剧照
            sendBroadCast(GET_PIC_CONTENT);
            EventBus.getDefault().post(new CommonEvents<String>("upload_pic", "upload_pic"));
            MobclickAgent.onEvent(this, "pic_move");
        }
    }

    /**
     * 广播发送
     * 
     * @param args
     */
    void sendBroadCast(Object... args) {
        Intent intent = new Intent("send_to_fragment");
        // setPackage restricts delivery to receivers in this app.
        intent.setPackage(getPackageName());
        // Only the first argument is used, and it is cast to String.
        intent.putExtra("action", (String) args[0]);
        intent.putExtra("pid", nowPid);
        sendBroadcast(intent);
    }

    /**
     * 是否是我的相册
     */
    boolean isMy;

    /**
     * 当前图集的id
     */
    long mAlbumId;

    /**
     * 当前显示图片的位置
     */
    int nowPosition;

    /**
     * 剧照的Adapter
     * 
     */
    public class HeadImageAdapter extends FragmentStatePagerAdapter {

        /**
         * This is the activity's own ids list, so a pager position indexes the same id as nowPid
         * lookups.
         */
        ArrayList<Long> entityIds;

        public HeadImageAdapter(FragmentManager fm, ArrayList<Long> entityIds) {
            super(fm);
            this.entityIds = entityIds;

        }

        @Override
        public PicFragment instantiateItem(ViewGroup container, int position) {
            // Narrows the return type; the cast holds because getItem only creates PicFragment
            // instances.
            return (PicFragment) super.instantiateItem(container, position);
        }

        @Override
        public PicFragment getItem(int position) {
            // Creates a new fragment on every call, reading isMy and mAlbumId at that moment.
            return PicFragment.newInstance(entityIds.get(position), isMy, mAlbumId);
        }

        @Override
        public int getCount() {
            return entityIds.size();
        }
    }

    /** 标题 */
    TextView titleText;

    EditText commentEdit;

    ViewPager pager;

    ImageView shouIcon;

    /**
     * 广播，更新收藏状态及回复评论
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects an "action" extra and compares it case-insensitively.
            if (intent.getStringExtra("action").equalsIgnoreCase(IMAGE_SHOU)) {
                if (intent.getBooleanExtra("shou", false))
                    shouIcon.setImageResource(R.drawable.shoucanged);
                else
                    shouIcon.setImageResource(R.drawable.shoucang);
            } else if (intent.getStringExtra("action").equalsIgnoreCase(IMAGE_COMMENT)) {
                commentEdit.setHint("回复 " + intent.getStringExtra("user_name") + "：");
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.requestFocus();
                // A missing comment_id gives 0, the same as having no reply target.
                reCommentId = intent.getLongExtra("comment_id", 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
