package com.quaviro.starpic.dialog;

import android.content.Context;
import android.os.Bundle;

import com.quaviro.starpic.R;
import com.quaviro.starpic.view.wheel.WheelView;

import java.util.Calendar;

/**
 * Birthday picker: the two wheels of WheelViewTwoDialog, birth year (this year and the 100 before
 * it, newest first) and day of the year ("MM-dd", 02-29 included). Used like WheelViewDialog:
 * confirm reports "yyyy-MM-dd" together with the position set through setPositon.
 */
public class WheelViewDateDialog extends WheelViewTwoDialog
{

    private static final int YEAR_COUNT = 101;
    // The year wheel opens on the birth year of a 20-year-old.
    private static final int DEFAULT_YEAR_INDEX = 20;
    private static final int[] DAYS_IN_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Passed to the listener unchanged, as in WheelViewDialog.
     */
    private int positon = -10;

    public interface OnItemSelectLsn
    {
        public void onItemSel(String name, int position);
    }

    public WheelViewDateDialog(Context context, int theme)
    {
        super(context, theme);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[YEAR_COUNT];
        for (int i = 0; i < YEAR_COUNT; i++)
        {
            years[i] = String.valueOf(thisYear - i);
        }
        String[] days = new String[366];
        int index = 0;
        for (int month = 1; month <= 12; month++)
        {
            for (int day = 1; day <= DAYS_IN_MONTH[month - 1]; day++)
            {
                days[index++] = String.format("%02d-%02d", month, day);
            }
        }
        updateDatas(years, days);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ((WheelView) findViewById(R.id.id_country)).setCurrentItem(DEFAULT_YEAR_INDEX);
        ((WheelView) findViewById(R.id.id_singer_type)).setCurrentItem(0);
    }

    public void setPositon(int positon)
    {
        this.positon = positon;
    }

    public void setOnItemSelLsn(final OnItemSelectLsn _Lsn)
    {
        super.setOnItemSelLsn(new WheelViewTwoDialog.OnItemSelectLsn()
        {
            @Override
            public void onItemSel(String year, String monthDay)
            {
                _Lsn.onItemSel(year + "-" + monthDay, positon);
            }
        });
    }
}
