// Stand-in for the app.davee.assistant UI kit (not served by any registry): a header title and its rows.
package app.davee.assistant.uitableview.models;

import java.util.ArrayList;
import java.util.List;

public class UITableViewSectionModel {
    private CharSequence mHeaderTitle;
    private final List<UITableViewCellModel> mCells = new ArrayList<>();

    public void setSectionHeaderTitle(CharSequence title) {
        mHeaderTitle = title;
    }

    public CharSequence getSectionHeaderTitle() {
        return mHeaderTitle;
    }

    public void addCellModel(UITableViewCellModel model) {
        mCells.add(model);
    }

    public int getCellCount() {
        return mCells.size();
    }

    public UITableViewCellModel cellModelAtIndex(int row) {
        return mCells.get(row);
    }
}
