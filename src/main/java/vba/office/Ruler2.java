package vba.office;

/**
 * The ruler of a text frame: its tab stops and indent levels, as TextFrame2 hands it out.
 */
public class Ruler2 extends OfficeBaseImpl {

	public Ruler2(Object application, Object parent) {
		super(application, parent);
	}
}
