package app.transition;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Shared input listener: every handled event stops slide playback and refreshes the view.
 */
public class InputHandler extends HostView {
    private static InputHandler instance;

    private PageRenderer view;



    private InputHandler(PageRenderer view) {
        this.view=view;

    }



    /**
     * Only the first call's view is kept; later views are ignored until reset() clears the
     * instance.
     */
    public static InputHandler forView(PageRenderer view) {
        if (instance==null) instance=new InputHandler(view);

        instance.touch();

        return instance;
    }



    private void touch() {
    }



    // any input stops the playback of a slide document and refreshes the view
    private void handleInput() {
        if (view!=null) {
            if (view.getDocument2()!=null)
                if (view.getDocument2().getViewMode()==3) view.getDocument2().getViewport().getTextPanel().stopPlayback();

            view.refresh();
        }
    }



    public void keyPressed(KeyEvent e) {
        handleInput();
    }



    public void keyReleased(KeyEvent e) {
        handleInput();
    }



    public void keyTyped(KeyEvent e) {
        handleInput();
    }


    /** Invoked when a mouse button has been clicked on a component. */
    public void mouseClicked(MouseEvent e) {
        handleInput();
    }


    /** Invoked when a mouse button is pressed on a component and then
     * dragged.
     */
    public void mouseDragged(MouseEvent e) {
        handleInput();
    }


    /** Invoked when the mouse enters a component.
     */
    public void mouseEntered(MouseEvent e) {
    }


    /** Invoked when the mouse exits a component. */
    public void mouseExited(MouseEvent e) {
    }


    /**
     * Invoked when the mouse has been moved onto a component but
     * no buttons have been pushed.
     */
    public void mouseMoved(MouseEvent e) {
    }


    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    public void mousePressed(MouseEvent e) {
        handleInput();
    }


    /**
     * Invoked when a mouse button has been released on a component.
     */
    public void mouseReleased(MouseEvent e) {
        handleInput();
    }


    /**
     * Invoked when the mouse wheel has been rotated.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        handleInput();
    }


    /**
     * Focus gain and loss count as input too, so switching windows stops playback.
     */
    public void focusGained(FocusEvent e) {
        handleInput();
    }


    public void focusLost(FocusEvent e) {
        handleInput();
    }


    /**
     * Clears the shared instance so the next forView call binds a new view.
     */
    public void reset() {

        instance=null;

        view=null;

    }
}
