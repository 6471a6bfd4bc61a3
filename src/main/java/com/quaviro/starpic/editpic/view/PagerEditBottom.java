/*
 * Runs a two-level picker: a main strip of TaotuItem categories and, once a category is tapped, a
 * content panel listing that category's PasterItems. The type of the category's first item decides
 * how the panel shows and handles taps: type 1 uses KuaiTieAdapter with kuaitieListener, and any
 * other type uses adapterCotent with logoListener. A tap is passed to the editor by writing
 * EditModel fields and then sending an empty message on wHandler. Tapping the category icon
 * returns to the main strip. Categories come from TemplateData once its init state is 2, either at
 * once or through initFinished.
 */
package com.quaviro.starpic.editpic.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.KuaiTieAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.editpic.entity.Constant;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.entity.PasterItem;
import com.quaviro.starpic.editpic.entity.TaotuItem;
import com.quaviro.starpic.editpic.entity.TemplateData;
import com.quaviro.starpic.utils.UIUtils;
import com.quaviro.starpic.view.HorizontalListView;
import com.quaviro.starpic.view.MySimpleDraweeView;

public class PagerEditBottom extends RelativeLayout implements TemplateData.TemplateDataCallback {

    Handler wHandler;
    private LinearLayout llCotent;
    private HorizontalListView pagerMainList;
    private MySimpleDraweeView imgTaotu;
    private CommonAdapter<TaotuItem> adapterMain;
    private KuaiTieAdapter kuaitieAdapter;
    private CommonAdapter<PasterItem> adapterCotent;

    /**
     * This constructor inflates no layout, so every view field stays null.
     */
    public PagerEditBottom(Context context) {
        super(context);
    }

    public PagerEditBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_edit_text, this);
        imgTaotu = (MySimpleDraweeView) findViewById(R.id.img_taotu);
        llCotent = (LinearLayout) findViewById(R.id.ll_taotu_cotent);
        pagerMainList = (HorizontalListView) findViewById(R.id.lv_pager_main);
        final HorizontalListView pagerContentList = (HorizontalListView) findViewById(R.id.lv_pager_content);
        adapterMain = new CommonAdapter<TaotuItem>(context, R.layout.item_edit_photo_main) {
            @Override
            public void convert(ViewHolder helper, TaotuItem item) {
                MySimpleDraweeView simpleDraweeView = helper.getView(R.id.img_color);
                simpleDraweeView.setmTargetColor(UIUtils.getColor(R.color.ececec));
                simpleDraweeView.setIsProcessPNG2TargetColor(true);
                simpleDraweeView.setDraweeViewUrl("asset:///" + item.getIcon());
            }
        };
        kuaitieAdapter = new KuaiTieAdapter(context);
        pagerMainList.setAdapter(adapterMain);
        pagerMainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the main strip with the content panel and shows the category icon in
                // the panel header.
                pagerMainList.setVisibility(GONE);
                llCotent.setVisibility(VISIBLE);
                imgTaotu.setIsProcessPNG2TargetColor(true);
                imgTaotu.setmTargetColor(UIUtils.getColor(R.color.ececec));
                imgTaotu.setDraweeViewUrl("asset:///" + adapterMain.getItem(position).getIcon());
                // The panel type is decided by the first entry alone.
                if (adapterMain.getItem(position).getList().get(0).getType() == 1) {
                    pagerContentList.setAdapter(kuaitieAdapter);
                    kuaitieAdapter.setList(adapterMain.getItem(position).getList());
                    kuaitieAdapter.notifyDataSetChanged();
                    // The listener is swapped together with the adapter, so a tap reads from the
                    // adapter that is showing.
                    pagerContentList.setOnItemClickListener(kuaitieListener);
                } else {
                    pagerContentList.setAdapter(adapterCotent);
                    adapterCotent.setmDatas(adapterMain.getItem(position).getList());
                    adapterCotent.notifyDataSetChanged();
                    pagerContentList.setOnItemClickListener(logoListener);
                }
            }
        });
        imgTaotu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llCotent.setVisibility(GONE);
                pagerMainList.setVisibility(VISIBLE);
            }
        });
        // adapterCotent is created after the main click listener is registered; that listener
        // reads it only when a tap happens, by which time the constructor has finished.
        adapterCotent = new CommonAdapter<PasterItem>(context, R.layout.item_edit_photo_logo) {
            @Override
            public void convert(ViewHolder helper, PasterItem item) {
                MySimpleDraweeView simpleDraweeView = helper.getView(R.id.img_color);
                simpleDraweeView.setmTargetColor(UIUtils.getColor(R.color.ececec));
                simpleDraweeView.setIsProcessPNG2TargetColor(true);
                simpleDraweeView.setDraweeViewUrl("asset:///" + item.getPath());
            }
        };
        // The content list starts out with the logo-style adapter.
        pagerContentList.setAdapter(adapterCotent);
    }

    private void setData() {
        // Posted to wHandler, so setwHandler must be called first; the update runs on the
        // handler's thread.
        wHandler.post(new Runnable() {
            @Override
            public void run() {
                adapterMain.setmDatas(TemplateData.instance().getTaotuList());
                adapterMain.notifyDataSetChanged();
            }
        });
    }

    public void setwHandler(Handler wHandler) {
        this.wHandler = wHandler;
    }

    public void initWMBottom() {
        // State 2 fills the strip now and state 0 starts loading; any other value waits for
        // initFinished.
        if (TemplateData.instance().getInitState() == 2) { //已经完成了,否则初始化
            setData();
        } else if (TemplateData.instance().getInitState() == 0) {
            TemplateData.instance().startInit();
        }
    }

    @Override
    public void initFinished() {
        setData();
    }

    /**
     * Text colors for quick-paste items, chosen by the tapped position; the item at position 3
     * gets "#94d200". The array holds 8 entries.
     */
    private String[] colors = new String[]{"#171e00", "#001a1c",
            "#232323", "#94d200", "#ffffff", "#232323", "#232323",
            "#ff6a96",};

    /**
     * Field initializers run before the constructor body, so both listeners exist by the time the
     * main strip's click handler assigns them.
     */
    private AdapterView.OnItemClickListener logoListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only type 0 entries are applied; a tap on any other type is ignored.
            switch (adapterCotent.getItem(position).getType()) {
                case 0:
                    EditModel.imgPath = adapterCotent.getItem(position).getPath();
                    wHandler.sendEmptyMessage(Constant.MSG_EDIT_WATERMARK_ADD_TEMPLATE);
                    break;
                default:
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener kuaitieListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PasterItem item = kuaitieAdapter.getItem(position);
            // Background and text color are stored in EditModel before MSG_EDIT_TO_INIT_TEXT_ADD is sent, since an
            // empty message carries no data.
            EditModel.backgound = item.getPath();
            // The color is matched to the item by its position in the list, not stored on the
            // item.
            EditModel.textColor = colors[position];
            wHandler.sendEmptyMessage(Constant.MSG_EDIT_TO_INIT_TEXT_ADD);
        }
    };
}
