/*
 * Holds one alarm row's data and keeps enabled in step with the device-side fields. With
 * S_Tools.is_S_OR_Z set, enabled comes from alarmSet through BHAlarmSet. Otherwise it comes from
 * switchState, where 0 means off and any other value means on.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.text.format.DateFormat;

import app.davee.assistant.uitableview.models.UITableViewCellModel;

import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.cylatec.ctfit.R;

import java.util.Date;

public class AlarmClockCellModel extends UITableViewCellModel {
    private String dateFormat;
    public Date date;
    public boolean enabled;
    public String alarmContent;
    public byte alarmSet;
    public byte ringSet;
    public int switchState;

    public AlarmClockCellModel() {
        viewType = R.layout.tableviewcell_alarm_clock;
        // In Android DateFormat, kk is the hour of day counted 1 to 24, so half past midnight
        // shows as 24:30.
        dateFormat = "kk:mm";
    }

    public void setDate(Date date) {
        this.date = date;
        updateValueText();
    }

    /**
     * Call this after alarmSet or switchState has been filled in, because it recomputes enabled
     * from them. It also formats date into detailText, so date should be set first.
     */
    public void updateValueText() {
        if (S_Tools.is_S_OR_Z){
            enabled = BHAlarmSet.isAlarmEnabled(alarmSet);
        }else {
            if (switchState == 0x00){
                enabled = false;
            }else {
                enabled = true;
            }
        }
        detailText = DateFormat.format(dateFormat, date);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, enabled);
    }

    /**
     * Sets switchState, enabled and alarmSet together, so the value agrees whichever of them is
     * read later.
     */
    public void S_setEnabled(boolean enabled) {
        if (enabled) {
            switchState = 0x01;
        }else {
            switchState = 0x00;
        }
        this.enabled = enabled;
        this.alarmSet = BHAlarmSet.setAlarmEnabled(alarmSet, enabled);
    }

}
