/*
 * Exposes the formatting of one list numbering level through paired methods. Each public accessor
 * passes invoke the name of its matching *Impl method, that method's parameter types and the boxed
 * arguments, then casts the Object it gets back to the declared return type. The *Impl methods
 * only write a log line naming the class, the property and any argument, then return a fixed
 * default: 0, false, an empty string or null. Keeping a public name, its Impl name and the Class
 * array in agreement is what ties each pair together.
 */
package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * ListLevel 对象包含列表中编号级别外观格式设置信息。
 * ListLevel 对象是 ListLevels 集合的成员。每个 ListTemplate 或 List 对象就包括了所有九个编号级别的 ListLevels 集合。每个 ListLevel 对象就代表指定级别的外观。
 */
public class ListLevel extends OfficeBaseImpl {
    private static final short clsid = 125;
    private InlineShape inlineShape;
    private Font font;

    public ListLevel(Application app, Object parent) {
        super(app, parent);
    }

    /**
     * 获取或设置列表级别编号的对齐方式。可读写 Long 。可设置为 WdListLevelAlignment 常量之一。
     * <p/>
     * 在设置 Alignment 属性时，将获取 NumberPosition 属性，并将在 TextPosition 和 TabPosition 属性的当前值相对。
     * <p/>
     * Alignment 属性
     */
    public int getAlignment() {
        // The Integer cast matches the int that getAlignmentImpl returns once boxed into an
        // Object, and unboxing then gives the int result.
        return (Integer) invoke(this, "getAlignmentImpl", null, null);
    }

    public int getAlignmentImpl() {
        writeLog("ListLevel::getAlignment");
        return 0;
    }

    public void setAlignment(int alignment) {
        // The Class array names int.class, the primitive type in setAlignmentImpl's signature,
        // while the value itself goes in the Object array as an autoboxed Integer.
        invoke(this, "setAlignmentImpl", new Class[]{int.class}, new Object[]{alignment});
    }

    public void setAlignmentImpl(int alignment) {
        writeLog("ListLevel::setAlignment(" + alignment + ")");
    }

    /**
     * 获取该项目符号层或编号层的字符格式。
     * <p/>
     * Font 属性
     */
    public Font getFont() {
        return (Font) invoke(this, "getFontImpl", null, null);
    }

    public Font getFontImpl() {
        writeLog("ListLevel::getFont");
        return null;
    }

    public void setFont(Font lFont) {
        // Font.class pairs this call with setFontImpl(Font). A null lFont is allowed by the
        // signature, and string concatenation then logs it as null.
        invoke(this, "setFontImpl", new Class[]{Font.class}, new Object[]{lFont});
    }

    public void setFontImpl(Font lFont) {
        writeLog("ListLevel::setFont(" + lFont + ")");
    }

    /**
     * 以 ListTemplate 对象中的子集合返回列表模板的编号项目符号或编号层。返回一个 Long 型（只读）。
     * ListLevel 对象代表外观和指定列表编号的级别。例如，在 List 的特定具有编号级别的范围内，在缩排的列表中，默认按钮字符是一个黑色的小方形（级别 1）、带点的短线（级别 2）、尖括号（级别 3）或个别子弹（等级）。
     * 级别会影响编号的字符格式和编号位置。
     * <p/>
     * Index 属性
     */
    public int getIndex() {
        return (Integer) invoke(this, "getIndexImpl", null, null);
    }

    public int getIndexImpl() {
        writeLog("ListLevel::getIndex");
        // The fixed 0 is what the Index property reports through this Impl.
        return 0;
    }

    /**
     * 确定 ListLevel 对象的样式是否与列表编号的编号样式链接（可读写 StringString，默认：空字符串“ ”）。设置 LinkedStyle 属性为“ None ”，拆分忽略样式从链接候选样式，否则它为样式名称，
     * <p/>
     * LinkedStyle 属性
     */
    public String getLinkedStyle() {
        return (String) invoke(this, "getLinkedStyleImpl", null, null);
    }

    public String getLinkedStyleImpl() {
        writeLog("ListLevel::getLinkedStyle");
        // The empty string is the default link. It fits the String cast in getLinkedStyle.
        return "";
    }

    public void setLinkedStyle(String linkedStyle) {
        invoke(this, "setLinkedStyleImpl", new Class[]{String.class}, new Object[]{linkedStyle});
    }

    public void setLinkedStyleImpl(String linkedStyle) {
        writeLog("ListLevel::setLinkedStyle(" + linkedStyle + ")");
    }

    /**
     * 获取或设置列表中某个级别的编号文本（其中还可以包括显示在列表编号中的任何自定义文本）。可读写 String。
     * <p/>
     * NumberFormat 属性
     */
    public String getNumberFormat() {
        return (String) invoke(this, "getNumberFormatImpl", null, null);
    }

    public String getNumberFormatImpl() {
        writeLog("ListLevel::getNumberFormat");
        return "";
    }

    public void setNumberFormat(String numberFormat) {
        invoke(this, "setNumberFormatImpl", new Class[]{String.class}, new Object[]{numberFormat});
    }

    public void setNumberFormatImpl(String numberFormat) {
        writeLog("ListLevel::setNumberFormat(" + numberFormat + ")");
    }

    /**
     * 获取或设置列表级别编号（项目符号不缩进）的位置。可读写 Double。
     * <p/>
     * NumberPosition 属性
     */
    public double getNumberPosition() {
        // The Double cast matches getNumberPositionImpl's double return, so its 0 reaches callers
        // as 0.0.
        return (Double) invoke(this, "getNumberPositionImpl", null, null);
    }

    public double getNumberPositionImpl() {
        writeLog("ListLevel::getNumberPosition");
        return 0;
    }

    public void setNumberPosition(double numberPosition) {
        // double.class rather than Double.class, so the parameter list matches
        // setNumberPositionImpl(double).
        invoke(this, "setNumberPositionImpl", new Class[]{double.class}, new Object[]{numberPosition});
    }

    public void setNumberPositionImpl(double numberPosition) {
        writeLog("ListLevel::setNumberPosition(" + numberPosition + ")");
    }

    /**
     * 获取或设置指定的列表级别的编号样式。可读写 Long 类型。
     * 可以为 WdListNumberStyle 常量之一。默认值因段落所应用的列表级别而出现更改。
     * 第一级别的默认值为 wdListNumberStyleArabic ； 第二级别的默认值为 wdListNumberStyleLowercaseLetter 。 等等。
     * <p/>
     * NumberStyle 属性
     */
    public int getNumberStyle() {
        return (Integer) invoke(this, "getNumberStyleImpl", null, null);
    }

    public int getNumberStyleImpl() {
        writeLog("ListLevel::getNumberStyle");
        return 0;
    }

    public void setNumberStyle(int numberStyle) {
        invoke(this, "setNumberStyleImpl", new Class[]{int.class}, new Object[]{numberStyle});
    }

    public void setNumberStyleImpl(int numberStyle) {
        writeLog("ListLevel::setNumberStyle(" + numberStyle + ")");
    }

    /**
     * 获取用作项目符号的 InlineShape 图片符号或字体字符。返回一个 InlineShape 对象（只读）。
     * <p/>
     * 只能使用 apply 方法更改 PictureBullet 。要格式设置字体符号，请更改 ListLevel 的默认字体格式设置。
     * <p/>
     * PictureBullet 属性
     */
    public InlineShape getPictureBullet() {
        return (InlineShape) invoke(this, "getPictureBulletImpl", null, null);
    }

    public InlineShape getPictureBulletImpl() {
        writeLog("ListLevel::getPictureBullet");
        return null;
    }

    /**
     * 根据较高的列表级别获取或设置该列表级别是否重新编号（可读写 Boolean ，默认： True）。 True 确定列表编号在较高编号级别重新编号；否则为列表编号继续编号并忽略更高的编号级别。
     * <p/>
     * ResetOnHigher 属性
     */
    public boolean isResetOnHigher() {
        // The Boolean cast pairs with isResetOnHigherImpl, whose fixed result is false.
        return (Boolean) invoke(this, "isResetOnHigherImpl", null, null);
    }

    public boolean isResetOnHigherImpl() {
        writeLog("ListLevel::isResetOnHigher");
        return false;
    }

    public void setResetOnHigher(int resetOnHigher) {
        // The setter takes an int, not a boolean, so callers pass a number here. int.class keeps
        // the pairing with setResetOnHigherImpl(int).
        invoke(this, "setResetOnHigherImpl", new Class[]{int.class}, new Object[]{resetOnHigher});
    }

    public void setResetOnHigherImpl(int resetOnHigher) {
        writeLog("ListLevel::setResetOnHigher(" + resetOnHigher + ")");
    }

    /**
     * 获取或设置列表级别的起始编号（可读写 Long ，默认：1）。
     * <p/>
     * StartAt 属性
     */
    public int getStartAt() {
        return (Integer) invoke(this, "getStartAtImpl", null, null);
    }

    public int getStartAtImpl() {
        writeLog("ListLevel::getStartAt");
        // The fixed 0 is what StartAt reports through this Impl.
        return 0;
    }

    public void setStartAt(int startAt) {
        invoke(this, "setStartAtImpl", new Class[]{int.class}, new Object[]{startAt});
    }

    public void setStartAtImpl(int startAt) {
        writeLog("ListLevel::setStartAt(" + startAt + ")");
    }

    /**
     * 获取或设置列表级别的缩进方式 （可读写 下面， 默认：当前段落进入列表的默认制表符位置）。
     * <p/>
     * TabPosition 属性
     */
    public double getTabPosition() {
        // Same Double pairing as getNumberPosition. getTabPositionImpl's 0 comes back as 0.0.
        return (Double) invoke(this, "getTabPositionImpl", null, null);
    }

    public double getTabPositionImpl() {
        writeLog("ListLevel::getTabPosition");
        return 0;
    }

    public void setTabPosition(double tabPosition) {
        invoke(this, "setTabPositionImpl", new Class[]{double.class}, new Object[]{tabPosition});
    }

    public void setTabPositionImpl(double tabPosition) {
        writeLog("ListLevel::setTabPosition(" + tabPosition + ")");
    }

    /**
     * 获取或设置列表级别文本缩进的位置（可读写，下面）。如果改变 TextPosition 属性的值进行调整，将其与当前值相对，Word 可能改变 Alignment 属性的值。
     * <p/>
     * TextPosition 属性
     */

    public double getTextPosition() {
        return (Double) invoke(this, "getTextPositionImpl", null, null);
    }

    public double getTextPositionImpl() {
        writeLog("ListLevel::getTextPosition");
        return 0;
    }

    public void setTextPosition(double position) {
        // The parameter is named position, but the Impl name string is what links this call to
        // setTextPositionImpl.
        invoke(this, "setTextPositionImpl", new Class[]{double.class}, new Object[]{position});
    }

    public void setTextPositionImpl(double position) {
        writeLog("ListLevel::setTextPosition(" + position + ")");
    }

    /**
     * 获取或设置列表级别编号样式与文本之间的分隔符（可读写 Long，默认：wdTrailingTab）。可以为 WdTrailingCharacter 常量之一。
     * <p/>
     * TrailingCharacter 属性
     */
    public int getTrailingCharacter() {
        return (Integer) invoke(this, "getTrailingCharacterImpl", null, null);
    }

    public int getTrailingCharacterImpl() {
        writeLog("ListLevel::getTrailingCharacter");
        return 0;
    }

    public void setTrailingCharacter(int character) {
        // The WdTrailingCharacter value goes through int.class to setTrailingCharacterImpl(int).
        invoke(this, "setTrailingCharacterImpl", new Class[]{int.class}, new Object[]{character});
    }

    public void setTrailingCharacterImpl(int character) {
        writeLog("ListLevel::setTrailingCharacter(" + character + ")");
    }

    public InlineShape applyPictureBullet(String linkToFile) {
        // Sends linkToFile through String.class to applyPictureBulletImpl(String) and casts the
        // result to InlineShape. That Impl returns null, and a null linkToFile is logged as null.
        return (InlineShape) invoke(this, "applyPictureBulletImpl", new Class[]{String.class}, new Object[]{linkToFile});
    }

    public InlineShape applyPictureBulletImpl(String linkToFile) {
        writeLog("ListLevel::applyPictureBullet(" + linkToFile + ")");
        return null;
    }
}
