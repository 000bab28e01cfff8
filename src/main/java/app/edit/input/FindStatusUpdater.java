/*
 * A Runnable that writes a find-result message into the dialog's result area and then makes that
 * area visible. The message depends on whether controller.getFindText() returns zero.
 */
package app.edit.input;

class FindStatusUpdater implements Runnable {

    final FindReplaceDialog2 dialog;

    FindStatusUpdater(FindReplaceDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // When the count is non-zero, getFindText is called a second time, and that second value
        // is the one put in the text.
        this.dialog.findResultArea.setText(this.dialog.controller.getFindText() == 0 ? "Quillpad \u6ca1\u6709\u627e\u5230\u4e0e\u6b64\u6761\u4ef6\u76f8\u5339\u914d\u7684\u9879" : "Quillpad \u627e\u5230".concat(" ") + this.dialog.controller.getFindText() + " " + "\u4e2a\u4e0e\u6b64\u6761\u4ef6\u76f8\u5339\u914d\u7684\u9879\u3002");

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            // If the sleep is interrupted, the stack trace is printed and the area is still shown.
            e.printStackTrace();
        }

        this.dialog.findResultArea.setVisible(true);
    }
}
