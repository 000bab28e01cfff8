package doc.api.editor.spell;

import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;

import java.awt.Graphics;

/**
 * The background spelling and grammar check of one text editor: it is asked to check a range, can
 * be waited for and stopped, and paints the marks of what it found under the text.
 */
public interface EditorHost {
    /** Stops the check and lets go of the document. */
    void reset();

    /** Sets the listener of check type 1 (spelling) or any other type (grammar). */
    void setListener(SpellListener listener, int type);

    /** Asks for the range from startPos, length long, to be checked; true once it is queued. */
    boolean requestCheck(long startPos, long length);

    /** Stops the running pass and waits until it has finished. */
    boolean waitForCancel();

    boolean isPending();

    boolean isIdle();

    void setIdle(boolean idle);

    /** Shows the check's state to the user. */
    void updateStatus();

    /** Starts the check; called once. */
    void startChecking();

    /** Checks again at level (0 paints no marks), at once where force is set. */
    void onCheckRequest(boolean force, int level);

    /** Whether check type 1 (spelling) or 2 (grammar) is on. */
    boolean isEnabled(int checkType);

    /** Paints the marks that fall between document offsets spos and epos in node. */
    void paint(DocumentModel document, Graphics g, LayoutNode node, float x, float y, long spos, long epos, float scale);

    /** Sets the level of the marks painted (0: none). */
    void setStyle(byte level);
}
