// Stand-in for the app.davee.assistant UI kit (not served by any registry): the data of one table row.
package app.davee.assistant.uitableview.models;

import app.davee.assistant.uitableview.UITableViewCell;

public class UITableViewCellModel {
    /** VIEW_TYPE_DEFAULT, VIEW_TYPE_VALUE1, or a layout id whose root is the cell. */
    public int viewType = UITableViewCell.VIEW_TYPE_DEFAULT;
    public CharSequence titleText;
    public CharSequence detailText;
    public int cellId;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setDetailText(CharSequence detailText) {
        this.detailText = detailText;
    }

    public CharSequence getDetailText() {
        return detailText;
    }

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public int getCellId() {
        return cellId;
    }
}
