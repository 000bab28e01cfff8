package app.api.text.edit;

import app.doc.model.DocumentModel;
import app.doc.util.KeyEventHandler;
import app.view.text.caret.CaretState;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.AppContext2;

import javax.swing.ActionMap;
import javax.swing.Timer;

/**
 * The component a KeyEventHandler sends key input to: whether it takes keys, its kind, the typing
 * state and the timer that commits buffered typing, its model, context, selection, caret, zoom and
 * shapes, and the actions bound to its keys.
 */
public interface EditTarget {

    boolean isEnabled();

    /** Whether the target takes every key, not only the ones bound to it. */
    boolean acceptsAllKeys();

    /** The kind of target (SelectionUtil.isTextKind tells the text kinds). */
    int getKind();

    /** Called for each key typed, other than Shift and Control. */
    void onKeyTyped();

    void setTypingFlag(boolean typing);

    void setTyping(boolean typing);

    /** Whether typed keys are buffered and committed by getTimer(). */
    boolean isTimerEnabled();

    Timer getTimer();

    void requestRefresh();

    DocumentModel getModel();

    /** Called when a navigation key (arrows, page up and down) is released. */
    void onNavigate();

    AppContext2 getAppContext();

    long[] getSelectionRange();

    CaretState getCaretState();

    float getZoom();

    IShapeMediator getShapeMediator();

    boolean isReadOnly();

    void endEdit();

    void refreshUI();

    ActionMap getActionMap();

    KeyEventHandler getKeyHandler();
}
