// Stand-in for the app.davee.assistant UI kit (not served by any registry): one button of an ActionSheet.
package app.davee.assistant.actionsheet;

public class AlertAction {
    public interface OnActionClickListener {
        void onClick(AlertAction action);
    }

    final int style;
    final String title;
    final OnActionClickListener listener;

    /** listener may be null: the button then only closes the sheet. */
    public AlertAction(int style, String title, OnActionClickListener listener) {
        this.style = style;
        this.title = title;
        this.listener = listener;
    }
}
