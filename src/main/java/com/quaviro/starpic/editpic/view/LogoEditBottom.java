/*
 * Shows a horizontal strip of logo stickers from TemplateData and reports the user's choices to
 * the editor through wHandler. Choosing an item, or adding a custom image, puts its path in the
 * shared EditModel.imgPath and then sends MSG_EDIT_WATERMARK_ADD_TEMPLATE. The add button sends
 * MSG_EDIT_WATERMARK_ADD_CUSTOM while fewer than 40 items are listed, and otherwise shows a tip
 * dialog. A long press asks for confirmation and then removes the item from both this list and
 * TemplateData. setwHandler must be called before any of these, since every path sends or posts
 * through the handler.
 */
package com.quaviro.starpic.editpic.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.dialog.BaseDialog;
import com.quaviro.starpic.dialog.TipDialog;
import com.quaviro.starpic.editpic.entity.Constant;
import com.quaviro.starpic.editpic.entity.EditModel;
import com.quaviro.starpic.editpic.entity.PasterItem;
import com.quaviro.starpic.editpic.entity.TemplateData;
import com.quaviro.starpic.view.HorizontalListView;

import java.util.ArrayList;

public class LogoEditBottom extends LinearLayout implements TemplateData.TemplateDataCallback {

    private HorizontalListView templates;
    /**
     * Local copy of TemplateData's logo list; its size is what the 40-item limit counts.
     */
    private ArrayList<PasterItem> templateLsit = new ArrayList<>();
    private Handler wHandler;
    CommonAdapter<PasterItem> adapter;
    private ImageView imgAddLogo;

    /**
     * This constructor inflates no layout, so the view fields stay null; only the two-argument
     * constructor builds the strip.
     */
    public LogoEditBottom(Context context) {
        super(context);
    }

    public LogoEditBottom(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_edit_watermark, this);
        templates = (HorizontalListView) findViewById(R.id.lv_templates);
        imgAddLogo = (ImageView) findViewById(R.id.img_add_logo);
        imgAddLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts every listed item, template and custom alike.
                if (templateLsit.size() < 40) {
                    wHandler.sendEmptyMessage(Constant.MSG_EDIT_WATERMARK_ADD_CUSTOM);
                } else {
                    final BaseDialog mTipDlg = new TipDialog(context, R.style.my_tip_dialog, null, "Logo已超过最大添加额度，长按贴纸可清除现有的贴纸");
                    mTipDlg.show();
                    mTipDlg.setCancelable(true);
                    mTipDlg.setSingleBtn(true);
                    mTipDlg.setSingleTv("知道了");
                    mTipDlg.setTitle("提示");
                    mTipDlg.setOnSingleClickLsn(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTipDlg.dismiss();
                        }
                    });
                }
            }
        });
        adapter = new CommonAdapter<PasterItem>(context, R.layout.item_template) {

            @Override
            public void convert(ViewHolder helper, PasterItem item) {
                // Each cell loads the item's path as an image URL.
                helper.setImageByUrl(R.id.img_org, item.getPath());
            }
        };
        templates.setAdapter(adapter);
        templates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only type 0 items are applied; a tap on any other type is ignored.
                switch (adapter.getItem(arg2).getType()) {
                    case 0:
                        // The shared path is set before MSG_EDIT_WATERMARK_ADD_TEMPLATE is sent, since an empty message
                        // carries no data.
                        EditModel.imgPath = adapter.getItem(arg2).getPath();
                        wHandler.sendEmptyMessage(Constant.MSG_EDIT_WATERMARK_ADD_TEMPLATE);
                        break;
                    default:
                        break;
                }
            }
        });
        templates.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final BaseDialog mTipDlg = new TipDialog(context, R.style.my_tip_dialog, null, "是否删除该贴纸");
                mTipDlg.show();
                mTipDlg.setSingleBtn(false);
                mTipDlg.setTitle("删除提示");
                mTipDlg.setRightTv("确定");
                mTipDlg.setBtnLeftTv("取消");
                mTipDlg.setCancelable(true);
                mTipDlg.setOnCustomClickLsn(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDlg.cancel();
                    }
                });
                mTipDlg.setOnConfirmClickLsn(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mTipDlg.dismiss();
                        // The item to remove is looked up in templateLsit by the pressed position.
                        deleteCustom(templateLsit.get(position));
                    }
                });

                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    public void setwHandler(Handler wHandler) {
        this.wHandler = wHandler;
    }

    public void selectedTemplateClassify() {
        // Posting makes the list swap run on the handler's thread.
        wHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh list replaces the old one; if TemplateData has no logo list,
                // templateLsit is left empty and the adapter keeps showing what it had.
                templateLsit = new ArrayList<>();
                if (TemplateData.instance().getLogoList() != null) {
                    templateLsit.addAll(TemplateData.instance().getLogoList());
                    adapter.setmDatas(templateLsit);
                    templates.scrollTo(0);
                }
            }
        });
    }

    public void initWMBottom() {
        // State 2 loads the list now and state 0 starts loading; any other value does nothing here
        // and relies on initFinished.
        if (TemplateData.instance().getInitState() == 2) { //已经完成了,否则初始化
            selectedTemplateClassify();
        } else if (TemplateData.instance().getInitState() == 0) {
            TemplateData.instance().startInit();
        }
    }

    public void addCustom(String file) {
        String s = "file://" + file;
        PasterItem logoSub = new PasterItem();
        logoSub.setPath(s);
        // Type 0 makes later taps apply this logo like a template.
        logoSub.setType(0);
        // New custom logos go first in the list, and the new logo is applied at once, as if it had
        // been tapped.
        templateLsit.add(0, logoSub);
        adapter.notifyDataSetChanged();
        TemplateData.instance().addCustomLogo(logoSub);
        EditModel.imgPath = s;
        wHandler.sendEmptyMessage(Constant.MSG_EDIT_WATERMARK_ADD_TEMPLATE);
    }

    public void deleteCustom(PasterItem item) {
        templateLsit.remove(item);
        adapter.notifyDataSetChanged();
        TemplateData.instance().deleteCustomLogo(item);
    }

    @Override
    public void initFinished() {
        selectedTemplateClassify();
    }
}
