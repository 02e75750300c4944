/*
 * Holds one schedule row: a date shown as year-month-day plus a 1-24 hour time, and raw
 * scheduleSet and ringSet bytes, with scheduleSet starting at 0x01.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.format.DateFormat;

import app.davee.assistant.uitableview.models.UITableViewCellModel;

import com.cylatec.ctfit.R;

import java.util.Date;

public class AlarmScheduleCellModel extends UITableViewCellModel {
    private String dateFormat;
    public Date date;
    public byte scheduleSet = (byte) 0x01;
    public byte ringSet;
    public String scheduleContent;


    public AlarmScheduleCellModel() {
        viewType = R.layout.tableviewcell_alarm_schedule;
        dateFormat = "yyyy-MM-dd kk:mm";
    }

    /**
     * detailText changes only through this setter or updateValueText. Assigning the public date
     * field directly leaves the shown text stale.
     */
    public void setDate(Date date) {
        this.date = date;
        updateValueText();
    }

    public void updateValueText() {
        detailText = DateFormat.format(dateFormat, date);
    }
}
