// Stand-in for the app.davee.assistant UI kit (not served by any registry): a scrolling list of sections of rows.
package app.davee.assistant.uitableview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.davee.assistant.uitableview.models.UITableViewCellModel;

/** All rows are built at once when the data source is set. */
public class UITableView extends ScrollView {
    private final LinearLayout mContent;
    private final List<List<UITableViewCell>> mCells = new ArrayList<>();
    private UITableViewDataSource mDataSource;
    private UITableViewDelegate mDelegate;

    public UITableView(Context context) {
        super(context);
        setBackgroundColor(0xFFF2F2F2);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTableViewDataSource(UITableViewDataSource dataSource) {
        mDataSource = dataSource;
        mContent.removeAllViews();
        mCells.clear();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int s = 0; s < dataSource.numberOfSections(); s++) {
            CharSequence title = dataSource.titleForHeaderInSection(s);
            if (title != null) {
                TextView header = new TextView(getContext());
                header.setText(title);
                header.setTextColor(Color.GRAY);
                header.setPadding(pad, pad, pad, pad / 2);
                mContent.addView(header);
            }
            List<UITableViewCell> rows = new ArrayList<>();
            for (int r = 0; r < dataSource.numberOfRowsInSection(s); r++) {
                final NSIndexPath indexPath = new NSIndexPath(s, r);
                UITableViewCellModel model = dataSource.cellModelAtIndexPath(indexPath);
                int type = model.viewType;
                final UITableViewCell cell = type == UITableViewCell.VIEW_TYPE_DEFAULT || type == UITableViewCell.VIEW_TYPE_VALUE1
                        ? UITableViewCell.forViewType(getContext(), type)
                        : UITableViewCell.instanceFromLayout(getContext(), type);
                cell.setModel(model);
                cell.setClickable(true);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDelegate != null) {
                            mDelegate.onTableViewCellClicked(UITableView.this, cell, indexPath);
                        }
                    }
                });
                rows.add(cell);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = 1; // thin separator showing the grey background
                mContent.addView(cell, lp);
            }
            mCells.add(rows);
        }
    }

    public void setTableViewDelegate(UITableViewDelegate delegate) {
        mDelegate = delegate;
    }

    /** Binds the row's cell again to the data source's current model. */
    public void reloadRowAtIndexPath(NSIndexPath indexPath) {
        mCells.get(indexPath.section).get(indexPath.row).setModel(mDataSource.cellModelAtIndexPath(indexPath));
    }
}
