// Stand-in for the app.davee.assistant UI kit (not served by any registry): what a table reads its rows from.
package app.davee.assistant.uitableview;

import app.davee.assistant.uitableview.models.UITableViewCellModel;

public interface UITableViewDataSource {
    int numberOfSections();

    int numberOfRowsInSection(int section);

    /** Null means no header. */
    CharSequence titleForHeaderInSection(int section);

    UITableViewCellModel cellModelAtIndexPath(NSIndexPath indexPath);
}
