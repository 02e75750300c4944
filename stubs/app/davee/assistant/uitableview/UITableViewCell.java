// Stand-in for the app.davee.assistant UI kit (not served by any registry): one table row view bound to a model.
package app.davee.assistant.uitableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.davee.assistant.uitableview.models.UITableViewCellModel;

public class UITableViewCell<M extends UITableViewCellModel> extends LinearLayout {
    /** Title only. */
    public static final int VIEW_TYPE_DEFAULT = 0;
    /** Title left, detail right. */
    public static final int VIEW_TYPE_VALUE1 = 1;

    protected M mModel;

    public UITableViewCell(Context context) {
        super(context);
    }

    public UITableViewCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UITableViewCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static UITableViewCell instanceFromLayout(Context context, int layoutId) {
        return (UITableViewCell) LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** Builds a code-made cell: text1 = title; VIEW_TYPE_VALUE1 adds text2 = detail on the right. */
    static UITableViewCell forViewType(Context context, int viewType) {
        UITableViewCell cell = new UITableViewCell(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        cell.setPadding(pad, pad, pad, pad);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setBackgroundColor(Color.WHITE);
        cell.addView(newText(context, android.R.id.text1, Color.BLACK), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (viewType == VIEW_TYPE_VALUE1) {
            cell.addView(newText(context, android.R.id.text2, Color.DKGRAY));
        }
        return cell;
    }

    private static TextView newText(Context context, int id, int color) {
        TextView text = new TextView(context);
        text.setId(id);
        text.setTextColor(color);
        text.setTextSize(16);
        return text;
    }

    public void setModel(M model) {
        setModelInternal(model);
    }

    /** Stores the model and shows its title in text1 and its detail in text2, where present. */
    protected void setModelInternal(M model) {
        mModel = model;
        if (model == null) {
            return;
        }
        TextView title = findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(model.titleText);
        }
        TextView detail = findViewById(android.R.id.text2);
        if (detail != null) {
            detail.setText(model.detailText);
        }
    }
}
