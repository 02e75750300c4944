/*
 * Binds one alarm row of a table view. After inflation it finds its icon, time, content and switch
 * views. Binding a model shows the model's formatted time, content text and enabled state.
 * Toggling the switch writes the new state back into the model, through setEnabled or S_setEnabled
 * depending on S_Tools.is_S_OR_Z.
 */
package com.zaltator.app.fragments.alarms.managers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.davee.assistant.uitableview.UITableViewCell;

import com.zaltator.protocol.s.S_Tools;
import com.cylatec.ctfit.R;

public class AlarmClockCell extends UITableViewCell<AlarmClockCellModel> {
    public static final int VIEW_TYPE = R.layout.tableviewcell_alarm_clock;

    /**
     * Casts whatever instanceFromLayout inflates from VIEW_TYPE, so the root view of that layout
     * has to be an AlarmClockCell.
     */
    public static AlarmClockCell newInstance(Context context) {
        return (AlarmClockCell) instanceFromLayout(context, VIEW_TYPE);
    }

    private ImageView mIconImageView;
    private TextView timeTextView;
    private TextView contentTextView;
    private Switch switchView;

    public AlarmClockCell(Context context) {
        super(context);
    }

    public AlarmClockCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmClockCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up only here, after inflation. setModelInternal uses them, so
        // they must be set before any model is bound.
        mIconImageView = findViewById(R.id.alarmClockCell_imageView);
        timeTextView = findViewById(R.id.alarmClockCell_timeTextView);
        contentTextView = findViewById(R.id.alarmClockCell_contentTextView);
        switchView = findViewById(R.id.alarmClockCell_switchView);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The equality check drops the callback that setModelInternal's own setChecked
                // triggers, so binding a model never writes its value back into it. With no model
                // bound, toggles are ignored.
                if (mModel == null || mModel.enabled == isChecked) {
                    return;
                }
                if (S_Tools.is_S_OR_Z){
                    mModel.setEnabled(isChecked);
                }else {
                    mModel.S_setEnabled(isChecked);
                }

            }
        });
    }

    @Override
    protected void setModelInternal(AlarmClockCellModel model) {
        super.setModelInternal(model);
        // With a null model the views keep whatever the previous binding put in them.
        if (model == null) {
            return;
        }
        timeTextView.setText(model.getDetailText());
        contentTextView.setText(model.alarmContent);
        switchView.setChecked(model.enabled);
    }
}
