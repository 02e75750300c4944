// Stand-in for the app.davee.assistant UI kit (not served by any registry): a dialog with a message and action buttons.
package app.davee.assistant.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionSheet {
    private final Context mContext;
    private int mMessageId;
    private final List<AlertAction> mActions = new ArrayList<>();

    public ActionSheet(Context context) {
        mContext = context;
    }

    public void setMessage(int resId) {
        mMessageId = resId;
    }

    public void addAlertAction(AlertAction action) {
        mActions.add(action);
    }

    /** Shows the message above one button per action; a button calls its listener and closes the sheet. */
    public void show(boolean animated) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(mContext);
        message.setText(mMessageId);
        message.setPadding(0, 0, 0, pad);
        root.addView(message);
        for (final AlertAction action : mActions) {
            Button button = new Button(mContext);
            button.setText(action.title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action.listener != null) {
                        action.listener.onClick(action);
                    }
                    dialog.dismiss();
                }
            });
            root.addView(button);
        }
        dialog.setContentView(root);
        if (!animated && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }
}
