/*
 * Describes the OLE format of one shape for macros. Only getClassType and getObject read the
 * shape. The other getters log and return fixed values, and every setter and action forwards
 * through the inherited invoke to an Impl method that only logs its arguments. The getters call
 * writeLog directly rather than going through invoke, so only setters and actions pass through
 * invoke.
 */
package vba.word;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

public class OLEFormat extends OfficeBaseImpl {

	private static final short clsid = 147;

	private OLEControl oleControl;
	private ShapeObject macroShape;
	public OLEFormat(final Application application, final Object parent, final ShapeObject s) {
		super(application, parent);
		this.macroShape = s;
	}

	public String getClassType() {
		writeLog("OLEFormat::getClassType");
		return macroShape.getClassType();
	}

	public void setClassType(final String value) {
		invoke(this, "setClassTypeImpl", new Class[]{String.class},
				new Object[]{value});
	}

	public void setClassTypeImpl(final String value) {
		writeLog("OLEFormat::setClassType(" + value + ")");
	}

	/**
	 * Reports false whatever setDisplayAsIcon was given, because setDisplayAsIconImpl stores
	 * nothing.
	 */
	public boolean isDisplayAsIcon() {
		writeLog("OLEFormat::isDisplayAsIcon");
		return false;
	}

	public void setDisplayAsIcon(final boolean value) {
		invoke(this, "setDisplayAsIconImpl", new Class[]{boolean.class},
				new Object[]{Boolean.valueOf(value)});
	}

	public void setDisplayAsIconImpl(final boolean value) {
		writeLog("OLEFormat::setDisplayAsIcon(" + value + ")");
	}

	public int getIconIndex() {
		writeLog("OLEFormat::getIconIndex");
		return 0;
	}

	public void setIconIndex(final int value) {
		// The int is autoboxed to an Integer in the argument array, while int.class names the
		// primitive parameter type of setIconIndexImpl.
		invoke(this, "setIconIndexImpl", new Class[]{int.class},
				new Object[]{value});
	}

	public void setIconIndexImpl(final int value) {
		writeLog("OLEFormat::setIconIndex(" + value + ")");
	}

	public String getIconLabel() {
		writeLog("OLEFormat::getIconLabel");
		return "";
	}

	public void setIconLabel(final String value) {
		invoke(this, "setIconLabelImpl", new Class[]{String.class},
				new Object[]{value});
	}

	public void setIconLabelImpl(final String value) {
		writeLog("OLEFormat::setIconLabel(" + value + ")");
	}

	public String getIconName() {
		writeLog("OLEFormat::getIconName");
		return "";
	}

	public void setIconName(final String value) {
		invoke(this, "setIconNameImpl", new Class[]{String.class},
				new Object[]{value});
	}

	public void setIconNameImpl(final String value) {
		writeLog("OLEFormat::setIconName(" + value + ")");
	}

	public String getIconPath() {
		writeLog("OLEFormat::getIconPath");
		return "";
	}

	public String getLabel() {
		writeLog("OLEFormat::getLabel");
		return "";
	}

	public Object getObject() {
		writeLog("OLEFormat::getObject");
		if (macroShape != null) {
			// The id is returned boxed as a Long; callers get null both when no shape was supplied
			// and when the shape reports no object.
			long id = macroShape.getObjectId();
			// -1 means the shape has no embedded object
			if (id != -1) {
				return id;
			}
		}
		return null;
	}

	public boolean isPreserveFormattingOnUpdate() {
		writeLog("OLEFormat::isPreserveFormattingOnUpdate");
		return false;
	}

	public void setPreserveFormattingOnUpdate(final boolean value) {
		invoke(this, "setPreserveFormattingOnUpdateImpl",
				new Class[]{boolean.class}, new Object[]{Boolean.valueOf(value)});
	}

	public void setPreserveFormattingOnUpdateImpl(final boolean value) {
		writeLog("OLEFormat::setPreserveFormattingOnUpdate(" + value + ")");
	}

	public String getProgID() {
		writeLog("OLEFormat::getProgID");
		return "";
	}

	public void activate() {
		// activate, activateAs, convertTo, doVerb, edit and open all reach Impl methods that only
		// write a log line, so none of them change the shape.
		invoke(this, "activateImpl", null, null);
	}

	public void activateImpl() {
		writeLog("OLEFormat::activate");
	}

	public void activateAs(final String value) {
		invoke(this, "activateAsImpl", new Class[]{String.class},
				new Object[]{value});
	}

	public void activateAsImpl(final String value) {
		writeLog("OLEFormat::activateAs(" + value + ")");
	}

	public void convertTo(final Object className, final Object displayAsIcon, final Object iconName, final Object iconLabel, final Object iconIndex) {
		// All five conversion options are typed as Object, so null and any boxed value pass
		// unchanged into the log text.
		invoke(this, "convertToImpl",
				new Class[]{Object.class, Object.class, Object.class, Object.class, Object.class},
				new Object[]{className, displayAsIcon, iconName, iconLabel, iconIndex});
	}

	public void convertToImpl(final Object className, final Object displayAsIcon, final Object iconName, final Object iconLabel, final Object iconIndex) {
		writeLog("OLEFormat::convertTo(" + className + "," + displayAsIcon + "," + iconName + ","
				+ iconLabel + "," + iconIndex + ")");
	}

	public void doVerb(final Object verbIndex) {
		invoke(this, "doVerbImpl",
				new Class[]{Object.class},
				new Object[]{verbIndex});
	}

	public void doVerbImpl(final Object verbIndex) {
		writeLog("OLEFormat::doVerb(" + verbIndex + ")");
	}

	public void edit() {
		invoke(this, "editImpl", null, null);
	}

	public void editImpl() {
		writeLog("OLEFormat::edit");
	}

	public void open() {
		invoke(this, "openImpl", null, null);
	}

	public void openImpl() {
		writeLog("OLEFormat::open");
	}
}
