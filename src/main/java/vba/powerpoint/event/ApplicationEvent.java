/*
 * The event passed to ApplicationListener methods carries the Application, a source object, an
 * optional int type and a cancel flag. Listeners set the flag and the sender reads it back. The
 * getters derive a presentation, slide, window, selection or title from the source by testing its
 * runtime type, returning null when it does not match.
 */
package vba.powerpoint.event;

import emo.doors.Document2;

import java.util.EventObject;

import vba.powerpoint.Application;
import vba.powerpoint.DocumentWindow;
import vba.powerpoint.Presentation;
import vba.powerpoint.Selection;
import vba.powerpoint.Slide;
import vba.powerpoint.SlideRange;

public class ApplicationEvent extends EventObject {
    private static final long serialVersionUID = -3655465857666507800L;
    /**
     * Stays false until a listener calls setCancel; the bridge turns it into its boolean result.
     */
    private boolean cancel;
    private Application app;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int type;

    public static final int PRESENTATION_CLOSE = 1;

    public ApplicationEvent(Application app, Object source) {
        super(source);
        this.app = app;
    }

    public ApplicationEvent(Application app, Object source, int type) {
        this(app, source);
        this.type = type;
    }

    public Application getApplication() {
        return app;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    /**
     * Checks the source in the order Presentation, Slide, SlideRange, DocumentWindow. A Slide or
     * SlideRange yields its parent cast to Presentation, so a parent of any other type throws
     * ClassCastException. Any other source gives null.
     */
    public Presentation getPresentation() {
        Object src = this.getSource();
        if (src instanceof Presentation) {
            return ((Presentation) src);
        } else if (src instanceof Slide) {
            return ((Presentation) ((Slide) src).getParent());
        } else if (src instanceof SlideRange) {
            return ((Presentation) ((SlideRange) src).getParent());
        } else if (src instanceof DocumentWindow) {
            return ((DocumentWindow) src).getPresentation();
        }
        return null;
    }

    public Slide getSlide() {
        Object src = this.getSource();
        if (src instanceof Slide) {
            return (Slide) src;
        }
        return null;
    }

    public DocumentWindow getDocumentWindow() {
        Object source = this.getSource();
        if (source instanceof DocumentWindow) {
            return (DocumentWindow) source;
        }
        return null;
    }

    /**
     * Non-null only when the source is a DocumentWindow.
     */
    public Selection getSelelction() {
        DocumentWindow window = this.getDocumentWindow();
        if (window != null) {
            return window.getSelection();
        }
        return null;
    }

    /**
     * Only a Document2 source yields its title; any other source gives null.
     */
    public String getPresentationName() {
        Object source = this.getSource();
        if (source instanceof Document2) {
            Document2 doc = (Document2) source;
            return doc.getTitle();
        }
        return null;
    }

    public int getType() {
        return type;
    }
}
