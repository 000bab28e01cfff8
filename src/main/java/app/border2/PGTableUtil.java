package app.border2;

import emo.system.ActionManager;
import emo.system.AppContext2;

import app.doc.util.TextEditor;

/**
 * The table drawing tool of a window: the pen that draws a table, its rows, columns and borders,
 * and the eraser that takes cell borders away. The tool is the state of command 510 in the
 * context's action manager (the draw-table and eraser commands set it, FunctionCommands'
 * toggleDrawTable and toggleEraser read it); editing, selecting other objects, escape and undo
 * put it down again.
 */
public final class PGTableUtil {

    /** The command whose state holds the table tool. */
    public static final int DRAW_TABLE = 510;

    /** State of command 510: no table tool. */
    public static final int DRAW_NONE = 0;

    /** State of command 510: the pen that draws a table. */
    public static final int DRAW_PEN = 1;

    private PGTableUtil() {
    }

    /** The table tool of the context: DRAW_NONE, DRAW_PEN or 2 (the eraser). */
    public static int getDrawMode(AppContext2 context) {
        if (context == null) {
            return DRAW_NONE;
        }
        ActionManager actions = context.getActionManager();
        return actions == null ? DRAW_NONE : actions.getState(DRAW_TABLE);
    }

    /** True while the pen or the eraser is taken up in the context. */
    public static boolean isDrawing(AppContext2 context) {
        return getDrawMode(context) != DRAW_NONE;
    }

    /**
     * Takes up the pen (on) or puts the table tool down (off) in the window of the editor. A null
     * editor, or one in no window, changes nothing.
     */
    public static void setDrawing(TextEditor editor, boolean on) {
        if (editor == null) {
            return;
        }
        AppContext2 context = editor.getMainControl();
        ActionManager actions = context == null ? null : context.getActionManager();
        if (actions == null) {
            return;
        }
        actions.setState(DRAW_TABLE, on ? DRAW_PEN : DRAW_NONE);
    }
}
