package vba.word;

import app.bridge.ContentControlAccess;

import vba.office.OfficeBaseImpl;

/**
 * One content control of a document as the macros see it: the wrapper that ContentControls hands
 * out for a control of the document's content control plug-in (an SdtController).
 */
public class ContentControl extends OfficeBaseImpl {

    /** The control in the document's store. */
    private final ContentControlAccess mControl;

    public ContentControl(Application application, Object parent, ContentControlAccess control) {
        super(application, parent);
        mControl = control;
    }
}
