// Stand-in for the app.davee.assistant UI kit (not served by any registry): a data source backed by a UITableViewModel.
package app.davee.assistant.uitableview;

import app.davee.assistant.uitableview.models.UITableViewCellModel;
import app.davee.assistant.uitableview.models.UITableViewModel;

public class TableViewDataSourceAdapter implements UITableViewDataSource {
    protected final UITableViewModel mTableViewModel;

    public TableViewDataSourceAdapter(UITableViewModel tableViewModel) {
        mTableViewModel = tableViewModel;
    }

    @Override
    public int numberOfSections() {
        return mTableViewModel.getSectionCount();
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return mTableViewModel.sectionModelAtIndex(section).getCellCount();
    }

    @Override
    public CharSequence titleForHeaderInSection(int section) {
        return mTableViewModel.sectionModelAtIndex(section).getSectionHeaderTitle();
    }

    @Override
    public UITableViewCellModel cellModelAtIndexPath(NSIndexPath indexPath) {
        return mTableViewModel.cellModelAtIndexPath(indexPath);
    }
}
