/*
 * Performs equation-editor commands chosen by a numeric id fixed at construction. Each
 * actionPerformed call looks up the context's active editor at that moment. Caret moves and
 * selections go to its CaretHandler.handleCommand, page moves go to moveByPage, and the other ids
 * go to deletion, layout, character insertion, stopping the edit, a context menu or a zoom level.
 * Typed text arrives as the event's action command and is inserted into the TextView that sent the
 * event.
 */
package app.editor.input2;

import emo.system.AppContext2;

import app.style.dialog2.ContextMenu;
import app.view2.TextView;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Implements the editing actions of the equation editor.
 */
public class EditAction extends AbstractAction {
	  /**
	   * Ids 0 through 20 are each handled in actionPerformed; any other id reaches the default
	   * branch and throws Error.
	   */
	  public static final short ACTION_NOOP_A            = 0 ;
	  public static final short ACTION_NOOP_B            = 1 ;
	  public static final short ACTION_LINE_MOVE_A       = 2 ;	
	  public static final short ACTION_LINE_MOVE_B       = 3 ;
	  public static final short ACTION_WORD_MOVE_A       = 4 ;
	  public static final short ACTION_WORD_MOVE_B       = 5 ;
	  public static final short ACTION_DOC_MOVE_A        = 6 ;
	  public static final short ACTION_DOC_MOVE_B        = 7 ;
	  public static final short ACTION_SCROLL_MOVE       = 8 ;
	  public static final short ACTION_SCROLL_MOVE_B     = 9 ;
	  public static final short ACTION_PAGE_MOVE_A       = 10 ;
	  public static final short ACTION_PAGE_MOVE_B       = 11 ;
	  /**
	   * type text
	   */
	  public static final short ACTION_TYPE_TEXT         = 12 ;
	  /**
	   * an enter string
	   */
	  public static final short ACTION_ENTER            = 13 ;
	  public static final short ACTION_SELECT_A         = 14 ;
	  public static final short ACTION_SELECT_B         = 15 ;
	  /**
	   * stop editing
	   */
	  public static final short ACTION_STOP_EDIT        = 16 ;  
	  /**
	   * a dialog popup
	   */
	  public static final short ACTION_DIALOG      	    = 17 ;

	  public static final short ACTION_MODE_A           = 18 ;
	  public static final short ACTION_MODE_B           = 19 ;
	  public static final short ACTION_MODE_C           = 20 ;

	  private AppContext2 editor ;
	 /**
	  * Drives dispatch and also serves as the hash code.
	  */
	 int actionId ;

    /**
     * Synthesize instance of EditAction object by given editor and action ID.
     * @param editor the editor which the action belongs to
     * @param actionID the given ID of an action
     */
    public EditAction(AppContext2 editor , short actionID) {
        super("");
        this.editor = editor;
        this.actionId = actionID ;
    }

    /**
     * Performs the given action by action ID.
     */
    public final void actionPerformed(ActionEvent evt) {
        switch (this.actionId) {
        // processing null action
        case EditAction.ACTION_NOOP_A:
        case EditAction.ACTION_NOOP_B:
            return;
        // moving cursor within equation cell
        case ACTION_LINE_MOVE_A:
        case ACTION_LINE_MOVE_B:
        case ACTION_WORD_MOVE_A:
        case ACTION_WORD_MOVE_B:
        case ACTION_DOC_MOVE_A:
        case ACTION_DOC_MOVE_B:
        case ACTION_SELECT_A:
        case ACTION_SELECT_B:
            ((EquationEditor) this.editor.getActiveEditor()).getCaret().handleCommand(this.actionId);
            break;
        case ACTION_SCROLL_MOVE:
            ((EquationEditor) this.editor.getActiveEditor()).deleteBackward();
            break;
        case ACTION_SCROLL_MOVE_B:
            this.editor.getActiveEditor().updateLayout();
            break;
        // page left and right
        case ACTION_PAGE_MOVE_A:
        case ACTION_PAGE_MOVE_B:
            ((EquationEditor) this.editor.getActiveEditor()).getCaret().moveByPage(actionId) ;
            break;

        // insert Text using text field
        case ACTION_TYPE_TEXT:
            insertTypedText(evt);
            break;
        case ACTION_ENTER:
        	this.editor.getActiveEditor().insertChar('\r');
            break;
        // stop edit
        case ACTION_STOP_EDIT:
            editor.getDocument().getView().stopEdit() ;
            break;
        case ACTION_DIALOG:
            // Opens the same context menu as a mouse popup, placed at component position 0,0.
            new ContextMenu(this.editor, (EquationEditor) this.editor.getActiveEditor(), 0, 0);
            break;
        case ACTION_MODE_A:
            this.editor.getActiveEditor().setZoom(1);
            break;
        case ACTION_MODE_B:
        	this.editor.getActiveEditor().setZoom(2);
            break;
        case ACTION_MODE_C:
        	this.editor.getActiveEditor().setZoom(3);
            break;
        default:
            throw new Error("Unknown Action");
        }
    }

    private final void insertTypedText(ActionEvent action) {
        Object source = action.getSource();
        // Events from any other source are ignored.
        if (source instanceof TextView) {
            String text = action.getActionCommand();
            int modifiers = action.getModifiers();

            // Null or empty text does nothing. The masked Alt and Ctrl bits compare equal when
            // neither key or both keys are held, so only text typed with exactly one of them is
            // dropped.
            if (text != null && text.length() > 0) {
                // only accept text typed without Alt or Ctrl held
                if ((modifiers & ActionEvent.ALT_MASK) == (modifiers & ActionEvent.CTRL_MASK))
                {
                    if (text.length() == 1) {
                        char keyChar = text.charAt(0);
                        // A single character is inserted only if printable: codes below 32 and 127
                        // are skipped, so a tab (9) is ignored. Longer strings are inserted whole
                        // without this filter.
                        if(keyChar >= 32 && keyChar != 127) //ignore unprintable chars
                            ((TextView) source).insertChar(keyChar);
                    } else {
                        ((TextView) source).insertText(text.toCharArray());
                    }
                }
            }
        }
    }

    public final int hashCode() {
        // Actions with the same id hash alike; equals is inherited, so distinct instances stay
        // unequal.
        return actionId;
    }

    /**
     * Selects all the nodes in the active editor.
     */
    static public final void selectAll(AppContext2 editor) {
    	// Selects offsets 0 to node count minus one on row 1, e.g. 0 to 9 for ten nodes, then
    	// repaints.
    	TextView editView = editor.getActiveEditor(); 
        ((EquationEditor)editView).setSelection(0, editView.getPageView().getNodeCount() - 1, 1);
        ((EquationEditor)editView).repaint();
    }

    public void setEditor(AppContext2 editor) {
    	// Later actionPerformed calls find the active editor through the new context.
    	this.editor = editor ;
    }
}
