/*
 * Reads and writes one color through its IColorFormat owner, converting between the owner's Java
 * colors and the VB color form that macros use.
 */
package vba.powerpoint;

import java.awt.Color;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * 颜色格式：一个对象（其 IColorFormat 所有者）的颜色。RGB 为 VB 颜色值（0x00BBGGRR）。
 */
public class ColorFormat extends OfficeBaseImpl {

    private final IColorFormat owner;

    public ColorFormat(Object application, IColorFormat owner) {
        super(application, owner);
        this.owner = owner;
    }

    public int getRGB() {
        writeLog("ColorFormat::getRGB");
        Color color = owner.getObjectColor(this);
        if (color == null) {
            color = owner.getDefaultColor(this);
        }
        // Falls back to the owner's default color when none is set, and gives 0 when neither
        // exists; the mask drops the alpha byte first.
        return color == null ? 0 : Utilities.translateToVBColor(color.getRGB() & 0xFFFFFF);
    }

    public void setRGB(int rgb) {
        writeLog("ColorFormat::setRGB(" + rgb + ")");
        owner.setObjectColor(this, Utilities.translateToJavaColor(rgb));
    }
}
