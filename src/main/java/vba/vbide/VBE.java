package vba.vbide;

import emo.doors.Document2;

/**
 * The code editing environment of a document's macros, the root of the VBIDE objects.
 */
public class VBE extends IDEBaseImpl {

	public VBE(Object application, Object parent, Document2 binder) {
		super(application, parent, binder);
	}
}
