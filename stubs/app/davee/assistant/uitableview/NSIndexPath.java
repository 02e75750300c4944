// Stand-in for the app.davee.assistant UI kit (not served by any registry): a row position in a table.
package app.davee.assistant.uitableview;

public class NSIndexPath {
    public final int section;
    public final int row;

    public NSIndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }
}
