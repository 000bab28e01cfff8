/*
 * Exposes a NegativeBarFormatData record as a scriptable object for the border and fill colors of
 * negative bars and whether each color is automatic. Each public accessor without the Impl suffix
 * passes its matching Impl method's name to invoke, and that Impl method logs the call and reads
 * or writes the shared data record. The color getters return FormatColor objects tagged with a
 * FormatConditions constant, and the protected setters store an explicit color and clear its auto
 * flag.
 */
package vba.excel;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.word.constants.YwColor;

public class NegativeBarFormat extends OfficeBaseImpl {

    private static final short clsid = 2124;

    NegativeBarFormatData negativeBarFormat;

    Application app;

    Object parent;

    public NegativeBarFormat(Application application, Object parent, NegativeBarFormatData formatData) {
        super(application, parent);
        negativeBarFormat = formatData;
        app = application;
        this.parent = parent;
    }

    protected NegativeBarFormatData getMNegativeBarFormat() {
        return negativeBarFormat;
    }

    public Object getBorderColor() {
        // Dispatches by name to getBorderColorImpl with no parameter types and no arguments.
        return invoke(this, "getBorderColorImpl", null, null);
    }

    public Object getBorderColorImpl() {
        writeLog("NegativeBarFormat::getBorderColor");
        Color color = negativeBarFormat.getBorderColor();
        // A border color that was never set falls back to YwColor.ywColorBlack instead of failing
        // on getRGB.
        return new FormatColor(app, this, color == null ? YwColor.ywColorBlack : color.getRGB(), FormatConditions.negativeBarFormatBorderColor);
    }

    protected void setBorderColor(Color borderColor) {
        negativeBarFormat.setBorderColor(borderColor);
        // Clears the auto flag, so after an explicit color getBorderColorType reports 0.
        negativeBarFormat.setBorderColorAuto(false);
    }

    public int getBorderColorType() {
        return (Integer) invoke(this, "getBorderColorTypeImpl", null, null);
    }

    public int getBorderColorTypeImpl() {
        writeLog("NegativeBarFormat::getBorderColorType");
        // Maps the auto flag to 1 and an explicit color to 0.
        return negativeBarFormat.isBorderColorAuto() ? 1 : 0;
    }

    public void setBorderColorType(int colorType) {
        // Declares Integer.TYPE and boxes the value so that the int-parameter Impl method is
        // matched.
        invoke(this, "setBorderColorTypeImpl", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(colorType) });
    }

    public void setBorderColorTypeImpl(int colorType) {
        writeLog("NegativeBarFormat::setBorderColorType(" + colorType + ")");
        // Only 1 turns auto on; 0, 2 or any other value turns it off.
        negativeBarFormat.setBorderColorAuto(colorType == 1);
    }

    public Object getColor() {
        return invoke(this, "getColorImpl", null, null);
    }

    public Object getColorImpl() {
        writeLog("NegativeBarFormat::getColor");
        return new FormatColor(app, this, negativeBarFormat.getColor().getRGB(), FormatConditions.negativeBarFormatColor);
    }

    protected void setColor(Color color) {
        negativeBarFormat.setColor(color);
        // Clears the fill auto flag, so getColorType then reports 0.
        negativeBarFormat.setColorAuto(false);
    }

    public int getColorType() {
        return (Integer) invoke(this, "getColorTypeImpl", null, null);
    }

    public int getColorTypeImpl() {
        writeLog("NegativeBarFormat::getColorType");
        return negativeBarFormat.isColorAuto() ? 1 : 0;
    }

    public void setColorType(int colorType) {
        invoke(this, "setColorTypeImpl", new Class<?>[] { Integer.TYPE }, new Object[] { Integer.valueOf(colorType) });
    }

    public void setColorTypeImpl(int colorType) {
        writeLog("NegativeBarFormat::setColorType(" + colorType + ")");
        negativeBarFormat.setColorAuto(colorType == 1);
    }
}
