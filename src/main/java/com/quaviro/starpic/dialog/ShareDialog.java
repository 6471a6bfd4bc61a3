/*
 * Shows a share-options dialog whose grid lists five share targets, each drawn from an icon array
 * and a label array at the same position. The grid's adapter receives the positions 0 to 4 as its
 * data, and each position picks one icon and one label. Clicks on the dialog's buttons all go to
 * this dialog's onClick.
 */
package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;

import java.util.Arrays;

public class ShareDialog extends BaseOptionDialog implements View.OnClickListener
{
    /**
     * Icon selectors for the share targets, in the same order as tvs; both arrays must keep the
     * same length and order, since one position indexes both.
     */
    private int[] resids = new int[] { R.drawable.weixin_selecter, R.drawable.weixin_friends_selecter, R.drawable.qq_selecter,
            R.drawable.qzone_selecter, R.drawable.weibo_selecter };

    private String[] tvs = new String[] { "微信好友", "朋友圈", "QQ", "QQ空间", "新浪微博" };

    private GridView mShareGridView;

    private CommonAdapter mShareAdapter;

    /**
     * Adapter data: each value is a position into resids and tvs, so any value here must be below
     * 5 or convert will throw ArrayIndexOutOfBoundsException.
     */
    private Integer[] indexs = new Integer[] { 0, 1, 2, 3, 4 };

    public ShareDialog(Context context, int theme, boolean canCel, int layoutId, float alpha, int gravity, int x, int y, int layoutWidthParam,
            int layoutHeightParam)
    {
        super(context, theme, canCel, layoutId, alpha, gravity, x, y, layoutWidthParam, layoutHeightParam);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);
        findViewById(R.id.id_del).setOnClickListener(this);
        findViewById(R.id.id_report).setOnClickListener(this);
        findViewById(R.id.id_stick).setOnClickListener(this);
        findViewById(R.id.id_cancel_sharedialog).setOnClickListener(this);

        mShareGridView = (GridView) findViewById(R.id.id_gridview_share);
        mShareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id)
            {

            }
        });

        // Each grid item is item_single_one_pic, filled with the icon and label found at its
        // position.
        mShareAdapter = new CommonAdapter<Integer>(getContext(), R.layout.item_single_one_pic)
        {

            @Override
            public void convert(ViewHolder helper, Integer position)
            {

                // The Integer handed to convert is the data element from indexs, not the grid row;
                // for example, element 2 shows resids[2] and tvs[2].
                helper.setImageResource(R.id.id_public_item_pic, resids[position]);
                helper.setText(R.id.id_public_item_tv, tvs[position]);

            }

        };
        // The adapter is attached before its data is supplied through setmDatas on the next line.
        mShareGridView.setAdapter(mShareAdapter);
        mShareAdapter.setmDatas(Arrays.asList(indexs));

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_cancel_sharedialog:
                dismiss();
                break;
        }
    }
}
