/*
 * Exposes mailing-label settings and actions to macros. Every public member forwards through the
 * inherited invoke call, passing the name of its matching Impl method plus a Class array and an
 * argument array, and that Impl method does the work. Each Impl here only writes a log line naming
 * the member and, for getters, returns a fixed value: null for objects, an empty string, zero or
 * false. Setters and actions store nothing, so a value written through a setter does not come back
 * from the matching getter.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

public class MailingLabel extends OfficeBaseImpl {

	private static final short clsid = 132;
	private CustomLabels customLabels;
	public MailingLabel(final Application application, final Object parent) {
		super(application, parent);
	}


	public CustomLabels getCustomLabels() {
		// Passing null for both the type array and the argument array marks a no-argument Impl
		// method; every getter in this class uses the same shape.
		return (CustomLabels) invoke(this, "getCustomLabelsImpl", null, null);
	}

	public CustomLabels getCustomLabelsImpl() {
		writeLog("MailingLabel::getCustomLabels");
		return null;
	}

	public String getDefaultLabelName() {
		return (String) invoke(this, "getDefaultLabelNameImpl", null, null);
	}

	public String getDefaultLabelNameImpl() {
		writeLog("MailingLabel::getDefaultLabelName");
		return "";
	}

	public void setDefaultLabelName(final String value) {
		invoke(this, "setDefaultLabelNameImpl", new Class[]{String.class},
				new Object[]{value});
	}

	public void setDefaultLabelNameImpl(final String value) {
		writeLog("MailingLabel::setDefaultLabelName(" + value + ")");
	}

	public int getDefaultLaserTray() {
		// The Object result is cast to int, which unboxes an Integer; a null result from invoke
		// would throw NullPointerException here, so getDefaultLaserTrayImpl has to keep returning
		// a primitive.
		return (int) invoke(this, "getDefaultLaserTrayImpl", null, null);
	}

	public int getDefaultLaserTrayImpl() {
		writeLog("MailingLabel::getDefaultLaserTray");
		return 0;
	}

	public void setDefaultLaserTray(final int value) {
		// The value is boxed with Integer.valueOf, while int.class names the primitive parameter
		// type of setDefaultLaserTrayImpl rather than Integer.
		invoke(this, "setDefaultLaserTrayImpl",
				new Class[]{int.class}, new Object[]{
					Integer.valueOf(value)});
	}

	public void setDefaultLaserTrayImpl(final int value) {
		writeLog("MailingLabel::setDefaultLaserTray(" + value + ")");

	}

	public boolean isDefaultPrintBarCode() {
		return (boolean) invoke(this, "isDefaultPrintBarCodeImpl", null, null);
	}

	public boolean isDefaultPrintBarCodeImpl() {
		writeLog("MailingLabel::isDefaultPrintBarCode");
		return false;
	}

	public void setDefaultPrintBarCode(final boolean value) {
		invoke(this, "setDefaultPrintBarCodeImpl",
				new Class[]{boolean.class}, new Object[]{
					Boolean.valueOf(value)});
	}

	public void setDefaultPrintBarCodeImpl(final boolean value) {
		writeLog("MailingLabel::setDefaultPrintBarCode(" + value + ")");

	}

	public boolean isVertical() {
		return (boolean) invoke(this, "isVerticalImpl", null, null);
	}

	public boolean isVerticalImpl() {
		writeLog("MailingLabel::isVertical");
		return false;
	}

	public void setVertical(final boolean value) {
		invoke(this, "setVerticalImpl",
				new Class[]{boolean.class},
				new Object[]{Boolean.valueOf(value)});
	}

	public void setVerticalImpl(final boolean value) {
		writeLog("MailingLabel::setVertical(" + value + ")");
	}

	public Document createNewDocument(final Object pageSize, final Object
			height, final Object width, final Object pageHeight, final Object
			pageWidth, final Object leftMargin, final Object topMargin) {
		// The seven optional arguments travel as plain Object values, so null or any boxed type
		// reaches createNewDocumentImpl unchanged; the seven Object.class entries must stay in
		// step with the Impl's parameter list.
		return (Document) invoke(this, "createNewDocumentImpl", new Class[]{Object.class, Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class}, new Object[]{pageSize,
					height, width, pageHeight, pageWidth, leftMargin, topMargin});
	}

	public Document createNewDocumentImpl(final Object pageSize, final Object
			height, final Object width, final Object pageHeight, final Object
			pageWidth, final Object leftMargin, final Object topMargin) {
		// String concatenation prints each argument through String.valueOf, so a null argument
		// shows up as the text null in the log.
		writeLog("MailingLabel::createNewDocument(" + pageSize + "," + height + ","
				+ width + "," + pageHeight + "," + pageWidth + "," + leftMargin +
				"," + topMargin + ")");
		return null;
	}

	public void labelOptions() {
		invoke(this, "labelOptionsImpl", null, null);
	}

	public void labelOptionsImpl() {
		writeLog("MailingLabel::labelOptions");
	}

	public void printOut(final Object pageSize, final Object height, final Object
			width, final Object pageHeight, final Object pageWidth, final Object
			leftMargin, final Object topMargin, final Object address, final
			Object extractAddress) {
		// The nine Object.class entries line up one to one with the nine arguments, so adding a
		// parameter means extending both arrays and printOutImpl together.
		invoke(this, "printOutImpl", new Class[]{Object.class,
				Object.class, Object.class, Object.class, Object.class, Object.class, Object.class,
				Object.class, Object.class}, new Object[]{pageSize, height, width,
					pageHeight, pageWidth, leftMargin, topMargin, address,
					extractAddress});
	}

	public void printOutImpl(final Object pageSize, final Object height, final
			Object width, final Object pageHeight, final Object pageWidth, final
			Object leftMargin, final Object topMargin, final Object address, final
			Object extractAddress) {
		writeLog("MailingLabel::printOut(" + pageSize + "," + height + ","
				+ width + "," + pageHeight + "," + pageWidth + "," + leftMargin +
				"," + topMargin + "," + address + "," + extractAddress + ")");
	}
}
