/*
 * Declares a view over a document: it binds a canvas, a document and a selection, exposes paging,
 * selection bounds, title and view mode, and reads or writes attributes, line offsets and
 * character runs by index range. It has no default methods, so implementations supply every one.
 */
package doc.api;

import app.doc.table.api.CharacterRun;
import app.chart.style.ColorPalette;
import sheet.edit.Command;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.util.HashMap;

public interface DocumentView
{
    void setCanvas(AppContext2 canvas);

    AppContext2 getCanvas();

    DoorData getDocument();

    void setDocument(DoorData document);

    void setSelection(AttrTable selection);

    AttrTable getSelection();

    void refresh();

    void setZoomLevel(int zoomLevel);

    void setStyleSet(ColorPalette styleSet);

    ColorPalette getStyleSet();

    short[] getLineOffsets(int start, int end);

    /**
     * The raw HashMap leaves keys and values untyped, so callers cast what they read;
     * applyAttributes takes the same raw type.
     */
    HashMap getAttributeMap(int start, int end);

    void applyAttributes(int start, int end, HashMap attributes);

    CharacterRun findRunAt(int index);

    void setRunAt(int index, CharacterRun run);

    int getPageCount();

    void setCurrentPage(int page);

    int getCurrentPage();

    void setSelectionStart(int start);

    int getSelectionStart();

    /**
     * The selection end is write-only here: unlike the start, it has no getter.
     */
    void setSelectionEnd(int end);

    String getTitle();

    void setTitle(String title);

    int[] getLineBreaks(int line);

    Command layoutLine(int line, int[] breaks);

    int getStyleIndex(int index);

    void setRange(int start, int end, int type);

    void setViewMode(int mode);

    int getViewMode();

    void insertShape(String content, int x, int y, int width, int height, int type, int style, int color, int flags);
}
