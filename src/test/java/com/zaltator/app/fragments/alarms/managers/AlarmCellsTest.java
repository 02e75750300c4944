/*
 * Robolectric tests build alarm list cells from their models and check both directions: model
 * values shown in the row, and switch changes written back to the model. How the switch is stored
 * depends on S_Tools.is_S_OR_Z: either as the enabled bit in the alarm byte or as a switchState
 * number. The tests show that either path keeps the alarm byte updated. The static flag is reset
 * after each test, so one test's family never leaks into the next.
 */
package com.zaltator.app.fragments.alarms.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltator.protocol.manager.BHAlarmSet;
import com.zaltator.protocol.s.S_Tools;
import com.cylatec.ctfit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

import app.davee.assistant.uitableview.TableViewDataSourceAdapter;
import app.davee.assistant.uitableview.UITableView;
import app.davee.assistant.uitableview.models.UITableViewModel;

@RunWith(RobolectricTestRunner.class)
public class AlarmCellsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes a one-based month and passes Calendar its zero-based form, so 12 becomes 11 for
     * December. Seconds are zeroed, but milliseconds keep the current value.
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTime();
    }

    @After
    public void restoreFamily() {
        S_Tools.is_S_OR_Z = true;
    }

    @Test
    public void alarmRowShowsModelAndSwitchWritesAlarmByte() {
        AlarmClockCellModel model = new AlarmClockCellModel();
        // Starts from an all-clear byte and sets only the enabled flag.
        model.alarmSet = BHAlarmSet.setAlarmEnabled((byte) 0, true);
        model.alarmContent = "Wake up";
        model.setDate(date(2026, 12, 15, 7, 5));
        AlarmClockCell cell = AlarmClockCell.newInstance(context);
        cell.setModel(model);

        // Hours and minutes are zero-padded, so 7:05 shows as 07:05.
        assertEquals("07:05", ((TextView) cell.findViewById(R.id.alarmClockCell_timeTextView)).getText().toString());
        assertEquals("Wake up", ((TextView) cell.findViewById(R.id.alarmClockCell_contentTextView)).getText().toString());
        Switch switchView = cell.findViewById(R.id.alarmClockCell_switchView);
        assertTrue(switchView.isChecked());
        // Unchecking the switch must update both the enabled field and the alarm byte.
        switchView.setChecked(false);
        assertFalse(model.enabled);
        assertFalse(BHAlarmSet.isAlarmEnabled(model.alarmSet));
    }

    @Test
    public void otherFamilyReadsAndWritesSwitchState() {
        // In the other family, the cell reads switchState instead of the alarm byte.
        S_Tools.is_S_OR_Z = false;
        AlarmClockCellModel model = new AlarmClockCellModel();
        // 0 means off, so the switch starts unchecked.
        model.switchState = 0;
        model.setDate(date(2026, 12, 15, 22, 30));
        AlarmClockCell cell = AlarmClockCell.newInstance(context);
        cell.setModel(model);
        Switch switchView = cell.findViewById(R.id.alarmClockCell_switchView);
        assertFalse(switchView.isChecked());
        switchView.setChecked(true);
        // Checking the switch writes 1 into switchState and also sets the enabled flag in the
        // alarm byte.
        assertEquals(1, model.switchState);
        assertTrue(BHAlarmSet.isAlarmEnabled(model.alarmSet));
    }

    @Test
    public void scheduleRowIsMadeFromItsLayoutAndShowsTheDate() {
        AlarmScheduleCellModel model = new AlarmScheduleCellModel();
        model.setDate(date(2026, 12, 15, 7, 5));
        UITableViewModel tableModel = new UITableViewModel();
        tableModel.appendNewSectionModel().addCellModel(model);
        UITableView tableView = new UITableView(context);
        // Setting the data source builds the rows right away, so the detail text can be read
        // without a layout pass.
        tableView.setTableViewDataSource(new TableViewDataSourceAdapter(tableModel) {});
        // The schedule row's layout uses the platform text2 id for its detail line.
        TextView detail = tableView.findViewById(android.R.id.text2);
        // The date is shown as year-month-day hour:minute, so December 15 at 7:05 reads 2026-12-15
        // 07:05.
        assertEquals("2026-12-15 07:05", detail.getText().toString());
    }
}
