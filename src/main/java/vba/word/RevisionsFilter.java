package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * Which revisions a view shows, as macros see it; it is read from the view it is made for.
 */
public class RevisionsFilter extends OfficeBaseImpl {
	private static final short clsid = 190;
	private View view;

	public RevisionsFilter(Application app, Object parent, View view) {
		super(app, parent);
		this.view = view;
	}
}
