/*
 * A Runnable that writes a highlight-result message into the dialog's result area, pauses briefly,
 * and then makes the area visible. It has the same structure as FindStatusUpdater; only the
 * non-zero message differs.
 */
package app.edit.input;

class HighlightStatusUpdater implements Runnable {

    final FindReplaceDialog2 dialog;

    HighlightStatusUpdater(FindReplaceDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // A zero count gives the same message as FindStatusUpdater. Otherwise the count from a
        // second getFindText call is placed between two fixed text parts.
        this.dialog.findResultArea.setText(this.dialog.controller.getFindText() == 0 ? "Quillpad \u6ca1\u6709\u627e\u5230\u4e0e\u6b64\u6761\u4ef6\u76f8\u5339\u914d\u7684\u9879" : "Quillpad \u7a81\u51fa\u663e\u793a\u4e86".concat(" ") + this.dialog.controller.getFindText() + " " + "\u9879\u3002\u82e5\u8981\u6e05\u9664\u7a81\u51fa\u663e\u793a\uff0c\u8bf7\u9009\u62e9\u201c\u9605\u8bfb\u7a81\u51fa\u663e\u793a\u201d\uff0c\u7136\u540e\u9009\u62e9\u201c\u6e05\u9664\u7a81\u51fa\u663e\u793a\u201d\u3002");

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            // An interruption only prints its stack trace, so the area is made visible either way.
            e.printStackTrace();
        }

        this.dialog.findResultArea.setVisible(true);
    }
}
