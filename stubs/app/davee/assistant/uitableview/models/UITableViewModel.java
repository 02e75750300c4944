// Stand-in for the app.davee.assistant UI kit (not served by any registry): the sections of a table.
package app.davee.assistant.uitableview.models;

import java.util.ArrayList;
import java.util.List;

import app.davee.assistant.uitableview.NSIndexPath;

public class UITableViewModel {
    private final List<UITableViewSectionModel> mSections = new ArrayList<>();

    public UITableViewSectionModel appendNewSectionModel() {
        UITableViewSectionModel section = new UITableViewSectionModel();
        mSections.add(section);
        return section;
    }

    public int getSectionCount() {
        return mSections.size();
    }

    public UITableViewSectionModel sectionModelAtIndex(int section) {
        return mSections.get(section);
    }

    public UITableViewCellModel cellModelAtIndexPath(NSIndexPath indexPath) {
        return mSections.get(indexPath.section).cellModelAtIndex(indexPath.row);
    }
}
