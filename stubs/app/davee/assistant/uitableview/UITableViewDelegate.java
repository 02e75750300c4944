// Stand-in for the app.davee.assistant UI kit (not served by any registry): row click callback.
package app.davee.assistant.uitableview;

public interface UITableViewDelegate {
    void onTableViewCellClicked(UITableView tableView, UITableViewCell cell, NSIndexPath indexPath);
}
