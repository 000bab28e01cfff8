/*
 * Keeps a short, single line of input. Unless the string is exactly "=", leading line breaks are
 * dropped, the text is cut at the first LF or CR and then to 32 characters. A non-empty result is
 * added to the EntryStore and, when recordMode is 1, passed to the MacroRecorder.
 */
package app.ui.text3;

import emo.system.AppContext2;

import app.doc.input.history.EntryStore;
import app.word.macro.recorder.MacroRecorder;

public class LineText {

    private String text;

    public LineText(AppContext2 context, String str) {
        this.text = str;

        if (!this.text.equals("="))
            trimToFirstLine(context);
    }

    private void trimToFirstLine(AppContext2 context) {
        // For example, "\n\nabc\r\nx" becomes "abc"; a string made only of line breaks is left
        // whole here and emptied by the cuts below.
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) != '\n' && text.charAt(i) != '\r') {
                text = text.substring(i);
                break;
            }
        text = text.indexOf(10) >= 0 ? text.substring(0, text.indexOf(10)) : text;
        text = text.indexOf(13) >= 0 ? text.substring(0, text.indexOf(13)) : text;
        text = text.length() > 32 ? text.substring(0, 32) : text;

        if (text.length() == 0)
            return ;
        EntryStore.addEntry(context, text);
        if (context.recordMode == 1) {
            MacroRecorder.record(context, text);
        }
    }

}
