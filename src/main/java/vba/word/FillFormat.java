/*
 * Exposes the fill properties of either a shape or a document background as a VBA-style FillFormat
 * object. One attribute set, mFill, is read once in a constructor and held: getters read fields of
 * it after casting to FormatAttributes, and setters change it in place. Most setters then write it
 * back, to the document background when mdoc is set and otherwise to attribute slot 0 of the
 * shape. The kind of fill is kept in spacingRule, which getType turns into an MS code (-1→1, 0→3,
 * 1→4, 2→2, 3→6). Private and static switch tables convert pattern codes and gradient style codes
 * between the internal numbering and the MS numbering.
 */
package vba.word;

import app.clipboard.ShapeObject;
import app.macro.support.FormatAttributes;
import app.model.attr.AttributeSink;
import tools.word.model.DocumentBody;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.PictureEffects;
import vba.office.Utilities;

/**
 * 用来指定对象的填充格式属性
 */
public class FillFormat extends OfficeBaseImpl {
    private static final short clsid = 75;

    /**
     * Set only by the shape constructor, so it is null for a background instance; setTransparency
     * uses this to decide whether to store anything.
     */
    private ShapeObject shape;

    /**
     * The one attribute set every getter and setter works on; changes to it are seen by later
     * getters on this object even before they are written back.
     */
    private app.model.attr.AttributeSink mFill;

    /**
     * Non-null only for a background instance, and its presence alone chooses applyBackground over
     * apply in each setter.
     */
    private tools.word.model.DocumentBody mdoc;

    public FillFormat(Application app, Object parent, ShapeObject shape) {
        super(app, parent);
        this.shape = shape;
        // Slot 0 is read here and written back to by apply, so reads and writes use the same slot.
        this.mFill = shape.getAttributes(0);
    }

    public FillFormat(Application app, Object parent, tools.word.model.DocumentBody doc) {
        super(app, parent);
        // 文档背景的填充属性
        this.mFill = doc.getBackground(). getFill();
        // shape stays null on this path, so ColorFormat objects built from a background instance
        // get a null shape.
        this.mdoc = doc;
    }

    /**
     * 获取shape的填充属性
     */
    protected AttributeSink getFillAttribute() {
        // Reads slot 0 from the shape anew on each call rather than returning the held mFill, so
        // it reflects what was last applied.
        return this.shape.getAttributes(0);
    }

    /**
     * 返回指定填充的背景色
     *
     */
    public ColorFormat getBackColor() {
        writeLog("FillFormat::getBackColor");
        return getBackColor(this.mFill);
    }

    /**
     * Picks the colour by fill kind: fillColor for a gradient (spacingRule 0), highlightBack for a
     * pattern (2), and white in every other case or when that colour is null.
     */
    private ColorFormat getBackColor(AttributeSink fill) {
        int rgb = java.awt.Color.WHITE.getRGB();
        if(((FormatAttributes)fill).spacingRule == 0) {// 渐变
            java.awt.Color col = ((FormatAttributes)fill).fillColor;
            if (col != null)
                rgb = col.getRGB();
        } else if(((FormatAttributes)fill).spacingRule == 2) {// 图案填充
            java.awt.Color col = ((FormatAttributes)fill).highlightBack;
            if (col != null)
                rgb = col.getRGB();
        }
        // Built like getForeColor's result except for the final argument, 1 here and 0 there.
        return new ColorFormat((Application) getApplication(),
                getParent(), shape, fill, rgb, 0, 1);
    }

    /**
     * 返回指定填充的前景色
     */
    public ColorFormat getForeColor() {
        writeLog("FillFormat::getForeColor");
        return getForeColor(this.mFill);
    }

    /**
     * A null fill gives white; otherwise spacingRule -1 reads color, 0 reads backColor, 2 reads
     * highlight, and any other rule or a null colour falls back to white.
     */
    private ColorFormat getForeColor(AttributeSink fill) {
        int rgb = java.awt.Color.WHITE.getRGB();
        if (fill != null) {
            if(((FormatAttributes)fill).spacingRule == -1) {// 纯色
                java.awt.Color col = ((FormatAttributes)fill).color;
                if (col != null)
                    rgb = col.getRGB();
            } else if(((FormatAttributes)fill).spacingRule == 0) {// 渐变
                java.awt.Color col = ((FormatAttributes)fill).backColor;
                if (col != null)
                    rgb = col.getRGB();
            } else if(((FormatAttributes)fill).spacingRule == 2) {// 图案填充
                java.awt.Color col = ((FormatAttributes)fill).highlight;
                if (col != null)
                    rgb = col.getRGB();
            }
        }
        return new ColorFormat((Application) getApplication(),getParent(),
                shape,fill, rgb,0, 0);
    }

    /**
     * 返回或设置渐变填充的渐变角度，仅渐变填充时可设置
     */
    public double getGradientAngle() {
        writeLog("FillFormat::getGradientAngle");
        return this.mFill.angle();
    }

    public void setGradientAngle(double newValue) {
        writeLog("FillFormat::setGradientAngle(" + newValue + ")");
        // getType returns 3 only when spacingRule is 0, so the angle can be set only on a gradient
        // fill; any other fill throws MacroRunException before mFill changes.
        if (getType() != 3) {
            throw new MacroRunException("\u65b9\u6cd5 GradientAngle\u4f5c\u7528\u4e8e\u201cFillFormat\u201d\u65f6\u5931\u8d25 ");
        }
        this.mFill.setAngle((float)newValue);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 渐变调色板类型
     *
     */
    public void SetGradientColorType(int colorType) {
        writeLog("FillFormat::SetGradientColorType(" + colorType + ")");
        // The value goes into the indent level field, which presetGradient fills with 2 and the
        // two-colour methods fill with 1.
        this.mFill.setIndentLevel(colorType);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    public int getGradientColorType() {
        writeLog("FillFormat::getGradientColorType");
        return this.mFill.getIndentLevel();
    }

    /**
     * 获取渐变强度系数，非渐变填充时为0
     *
     */
    public double getGradientDegree() {
        writeLog("FillFormat::getGradientDegree");
        // The stored leftIndent is divided by 510, so 255 reads as 0.5 and 510 as 1.0; fills that
        // are not gradients always report 0.
        return (getType() == 3) ?
                (((FormatAttributes)mFill).leftIndent / 510.0F)
                : 0d;
    }

    /**
     * 返回或设置渐变填充的渐变样式
     *
     */
    public int getGradientStyle() {
        writeLog("FillFormat::getGradientStyle");
        // The stored internal style goes through transGradientStyleToMS, e.g. 0 reads as 1 and an
        // unset -1 reads as -2.
        return transGradientStyleToMS(this.mFill.getTopSpacing());
    }

    public void setGradientStyle(int value) {
        writeLog("FillFormat::setGradientStyle(" + value + ")");
        // The value is stored as given with no MS-to-internal conversion, unlike presetGradient
        // and the two-colour methods, which convert through transGradientStyleToEIO.
        this.mFill.setTopSpacing(value);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 返回填充的图案类型
     */
    public int getPattern() {
        writeLog("FillFormat::getPattern");
        // spaceAfter holds the internal pattern code; codes outside 0 to 47 come back as -2.
        return changeYzoTypeToMsType(
                ((FormatAttributes)mFill).spaceAfter);
    }

    public void patterned(int p0) {
        writeLog("FillFormat::patterned(" + p0 + ")");
        // Values below 1 return before any field changes, since the MS pattern codes start at 1.
        if (p0 < 1) return;
        // 设置为图案填充
        this.mFill.setFillType(2);
        // The pattern held before this call is checked: internal 0 maps to MS 1, and an unknown
        // code maps to -2, so both pass the test below.
        int patternType = changeYzoTypeToMsType(((FormatAttributes) mFill).spaceAfter);
        if (patternType <= 1) {
            int rgb = getForeColor().getRGB();
            // The colour is split low byte first, e.g. 0x00336699 passes 0x99, 0x66, 0x33 in that
            // order.
            this.mFill.setPatternForeRgb(rgb >> 0 & 0xFF,
                    rgb >> 8 & 0xFF, rgb >> 16 & 0xFF);
        }
        // The MS code is converted back to internal numbering; an MS code above 48 is stored as
        // internal 0.
        this.mFill.setPatternType(changeMSTypeToYzoType(p0));

        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 指定预设的填充渐变
     */
    public void presetGradient(int style, int variant, int p2) {
        writeLog("FillFormat::presetGradient(" + style + "," + variant + ","
                + p2 + ")");
        // 设置为渐变填充
        this.mFill.setFillType(0);
        /*
         渐变调色板类型, 0x00-背景,  0x01-双色调,
         0x02-预设
         */
        this.mFill.setIndentLevel(2);
        // Styles outside 1 to 5 and 7 become -1.
        int preset = transGradientStyleToEIO((int)style);
        this.mFill.setTopSpacing(preset);
        // 渐变强度系数
        this.mFill.setRightIndent(p2-1+100);
        // variant is stored one lower, so variant 1 is kept as 0, the same value the two-colour
        // methods store.
        this.mFill.setBottomSpacing(variant-1);

        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 返回预置填充渐变的类型，未设置时为-2
     */
    public int getPresetGradientType() {
        writeLog("FillFormat::getPresetGradientType");
        int t = ((FormatAttributes) this.mFill).rightIndent;
        // -1 marks no preset, and is reported as -2 to callers.
        return t == -1 ? -2 : t;
    }

    /**
     * 返回系统预设的纹理，未设置时为-2
     */
    public int getPresetTexture() {
        writeLog("FillFormat::getPresetTexture");
        // The preset texture number is kept in lineWidth; -1 there means none and reads as -2.
        return ((FormatAttributes) mFill).lineWidth == -1 ?
                -2 : ((FormatAttributes) mFill).lineWidth;
    }

    public void presetTextured(int p0) {
        writeLog("FillFormat::presetTextured(" + p0 + ")");
        // 设置为纹理填充
        this.mFill.setFillType(1);
        // The same lineWidth field is used by userTextured, so a later call to either method
        // replaces the texture number set by the other.
        this.mFill.setLineWidth((int) p0);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 返回或设置纹理的对齐方式
     */
    public int getTextureAlignment() {
        writeLog("FillFormat::getTextureAlignment");
        return this.mFill.textureAlignment();
    }

    public void setTextureAlignment(int newValue) {
        writeLog("FillFormat::setTextureAlignment(" + newValue + ")");
        this.mFill.setTextureAlignment(newValue);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 以十进制值返回和设置纹理的水平缩放系数。
     * 值 0.5 表示纹理缩放50%；
     * 值 2 表示纹理放大200%。
     */
    public double getTextureHorizontalScale() {
        writeLog("FillFormat::getTextureHorizontalScale");
        //纹理沿X轴放大系数
        return this.mFill.textureScaleX() / 100.0F;
    }

    public void setTextureHorizontalScale(double newValue) {
        writeLog("FillFormat::setTextureHorizontalScale(" + newValue + ")");
        //纹理沿X轴放大系数
        this.mFill.setTextureScaleX((float)newValue * 100f);
    }

    /**
     * 纹理沿X轴的位移量
     */
    public double getTextureOffsetX() {
        writeLog("FillFormat::getTextureOffsetX");
        //纹理沿X轴位移量
        return ((FormatAttributes) this.mFill).getTextureOffsetX();
    }

    public void setTextureOffsetX(double newValue) {
        writeLog("FillFormat::setTextureOffsetX(" + newValue + ")");
        // Like the scale setters, this stores the value in mFill without calling apply or
        // applyBackground.
        this.mFill.setTextureOffsetX((float)newValue);
    }

    /**
     * 纹理沿Y轴的位移量
     */
    public double getTextureOffsetY() {
        writeLog("FillFormat::getTextureOffsetY");
        return ((FormatAttributes) this.mFill).getTextureOffsetY();
    }

    public void setTextureOffsetY(double newValue) {
        writeLog("FillFormat::setTextureOffsetY(" + newValue + ")");
        this.mFill.setTextureOffsetY((float)newValue);
    }

    /**
     * 以十进制值返回和设置纹理的垂直缩放系数。
     * 值 0.5 表示纹理缩放50%；
     *   2    表示纹理放大200%。
     */
    public double getTextureVerticalScale() {
        writeLog("FillFormat::getTextureVerticalScale");
        //纹理沿Y轴放大系数
        return this.mFill.textureScaleY() / 100.0F;
    }

    public void setTextureVerticalScale(double newValue) {
        writeLog("FillFormat::setTextureVerticalScale(" + newValue + ")");
        //纹理沿Y轴放大系数
        this.mFill.setTextureScaleY((float)newValue * 100f);
    }

    /**
     * 返回或设置纹理的名称
     */
    public String getTextureName() {
        writeLog("FillFormat::getTextureName");
        FormatAttributes f = (FormatAttributes) mFill;
        // fontName wins when it is non-empty, which is where setTextureName and userTextured put
        // the name; otherwise fontFace is returned even if that is null.
        return (f.fontName != null && f.fontName.length() > 0) ? f.fontName : f.fontFace;
    }

    public void setTextureName(String newValue) {
        writeLog("FillFormat::setTextureName(" + newValue + ")");
        // Null or blank names return before mFill changes.
        if (newValue == null || newValue.trim().length() == 0) {
            return;
        }
        this.mFill.setFontName(newValue);

        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 通过单一的填充色对对象进行填充。
     */
    public void solid() {
        // The work is passed by method name to invoke from the base class, so renaming solidImpl
        // would break this call.
        invoke(this, "solidImpl", null, null);
    }

    /**
     * Only writes a log entry; the fill fields are not changed.
     */
    public void solidImpl() {
        writeLog("FillFormat::solid");
    }

    /**
     * 纹理类型：大于31为用户定义，0到31为预设，否则为-2
     */
    public int getTextureType() {
        writeLog("FillFormat::getTextureType");
        // Reads the lineWidth value through getPresetTexture, so an unset -1 has already become -2
        // here.
        int type = getPresetTexture();
        // userTextured stores 800, which lands in this branch and reports 2; presetTextured with 0
        // to 31 reports 1.
        if (type > 31) {
            return 2;
        } else if (type >= 0) {
            return 1;
        }
        return -2;
    }

    /**
     * 获得对象或区域的透明度
     */
    public double getTransparency() {
        writeLog("FillFormat::getTransparency");
        int percent = this.mFill.getTransparency();
        // -1 means no transparency set and is returned unchanged as -1.0; other values are
        // percentages, so 50 reads as 0.5.
        if(percent == -1) return percent;
        return percent / 100f;
    }

    /**
     * 透明度为 0（完全不透明）到 1（完全透明），超出范围的值被截断。
     */
    public void setTransparency(double newValue) {
        writeLog("FillFormat::setTransparency(" + newValue + ")");
        // Out-of-range values are clamped rather than rejected, so -0.3 becomes 0 and 1.5 becomes
        // 1.
        if (newValue < 0.0) {
            newValue = 0.0;
        }
        if (newValue > 1.0) {
            newValue = 1.0;
        }
        if (shape != null) {
            // The cast truncates, so 0.257 is stored as 25 and reads back as 0.25.
            this.mFill.setTransparency((int)(newValue*100));
        } else {
            // A background instance has a null shape, so here the clamped value is not stored and
            // nothing is applied.
            return;
        }
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 返回填充的类型
     *
     */
    public int getType() {
        writeLog("FillFormat::getType");
        // spacingRule carries the fill kind; the mapped codes are the ones setGradientAngle and
        // getGradientDegree compare with 3.
        int type = ((FormatAttributes)mFill).spacingRule;
        switch (type) {
            case -1:
                return 1;
            case 1:
                return 4;
            case 2:
                return 2;
            case 3:
                return 6;
            case 0:
                return 3;
            default:
                return -2;
        }
    }

    /**
     * 以文件名作为参数，使用该文件中的图片对对象进行填充
     */
    public void userPicture(String p0) {
        writeLog("FillFormat::userPicture(" + p0 + ")");
        if (p0 == null || p0.trim().length() == 0) {
            return;
        }
        // The path first goes through Utilities.download, and the returned string, not the
        // caller's, is what gets stored.
        p0= Utilities.download(p0);
        this.mFill.setFillType(3);
        // The picture reference is held in the language field, with fill type 3.
        this.mFill.setLanguage(p0);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 使用用户指定的纹理进行平铺填充
     */
    public void userTextured(String p0) {
        writeLog("FillFormat::userTextured(" + p0 + ")");
        // Null or blank names return before the fill type is changed.
        if (p0 == null || p0.trim().length() == 0) {
            return;
        }

        // 设置为纹理填充
        this.mFill.setFillType(1);
        // 设置纹理名称
        this.mFill.setFontName(p0);

        // 800 lies above 31, so getTextureType reports this texture as 2 rather than as a preset.
        this.mFill.setLineWidth(800);

        // User textures are set to tile each time, which replaces any tiling set earlier with
        // setTextureTile.
        this.mFill.setTextureTile(true);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    public int getVisible() {
        writeLog("FillFormat::getVisible");
        // Uses the VBA convention of -1 for true and 0 for false.
        return this.mFill.isVisible() ? -1 : 0;
    }

    public void setVisible(int value) {
        writeLog("FillFormat::setVisible(" + value + ")");
        // Both -1 and 1 count as visible; 0 and any other value hide the fill.
        this.mFill.setVisible((value == -1 || value == 1));

        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 设置纹理是否平铺
     */
    public void setTextureTile(int value) {
        writeLog("FillFormat::setTextureTile(" + value + ")");
        // Any non-zero value turns tiling on.
        this.mFill.setTextureTile(value != 0);
        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 返回纹理是否平铺
     */
    public int getTextureTile() {
        writeLog("FillFormat::getTextureTile");
        // The tiling flag is read from the landscape field and reported as -1 or 0.
        return ((FormatAttributes) mFill).landscape ? -1 : 0;
    }

    public PictureEffects getPictureEffects() {
        writeLog("FillFormat::getPictureEffects");
        PictureEffects pe = new PictureEffects(getApplication(), this);
        return pe;
    }

    public int getGradientVariant() {
        writeLog("FillFormat::getGradientVariant");
        // Reports 1 for any gradient fill (spacingRule 0) and 0 otherwise; it does not read the
        // bottomSpacing value that presetGradient stores.
        if(((FormatAttributes)mFill).spacingRule == 0) {
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * 将该形状的填充类型设置为用形状的 ForeColor 属性指定的单一渐变色来平滑地填充，
     * 本过程会将填充类型设置为单色渐变
     *
     */
    public void oneColorGradient(int p0, int p1, double p2) {
        writeLog("FillFormat::oneColorGradient(" + p0 + "," + p1 + "," + p2
                + ")");
        // 设置为渐变填充
        this.mFill.setFillType(0);
        /*
         渐变调色板类型, 0x00-背景,  0x01-双色调,
         0x02-预设
         */
        this.mFill.setIndentLevel(1);

        // For a fill whose spacingRule is 0, getForeColor reads backColor, so this writes the
        // resolved foreground, or white when unset, back into that field.
        Color color = new Color(getForeColor().getJavaRGB());
        this.mFill.setBackColor(color.getRed(), color.getGreen(),
                color.getBlue());
        this.mFill.setTabStop(-1);

        // For a gradient fill, getBackColor reads fillColor, which this step writes back in the
        // same way.
        Color color1 = new Color(getBackColor(this.mFill).getJavaRGB());
        this.mFill.setFillColor(color1.getRed(), color1.getGreen(),
                color1.getBlue());
        this.mFill.setHangingIndent(-1);

        // 设置单色渐变的离散
        this.mFill.setGradientStop((int)(p2 * 100));

        // p0 sets both the stored style and, through getAngleFromMsStyle, the angle, so style 3
        // gives internal style 2 and an angle of 45.
        int preset = transGradientStyleToEIO(p0);
        this.mFill.setTopSpacing(preset);

        // 渐变角度
        this.mFill.setAngle((float)(getAngleFromMsStyle(p0)));

        this.mFill.setBottomSpacing(0);

        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    /**
     * 使用背景色和前景色，将填充类型设置为双色渐变
     */
    public void twoColorGradient(int p0, int p1) {
        // Argument types are passed as int.class, so the call matches twoColorGradientImpl(int,
        // int) by name and signature.
        invoke(this, "twoColorGradientImpl",
                new Class<?>[] { int.class, int.class },
                new Object[] { p0, p1 });
    }

    /**
     * 使用背景色和前景色，将填充类型设置为双色渐变
     */
    public void twoColorGradientImpl(int p0, int p1) {
        writeLog("FillFormat::twoColorGradient(" + p0 + "," + p1 + ")");
        // 设置为渐变填充
        this.mFill.setFillType(0);
        /*
         渐变调色板类型, 0x00-背景,  0x01-双色调,
         0x02-预设
         */
        this.mFill.setIndentLevel(1);

        // As in oneColorGradient, the foreground is resolved before backColor is overwritten with
        // it.
        Color color = new Color(getForeColor().getJavaRGB());
        this.mFill.setBackColor(color.getRed(), color.getGreen(),
                color.getBlue());
        this.mFill.setTabStop(-1);

        Color color1 = new Color(getBackColor(mFill).getJavaRGB());
        this.mFill.setFillColor(color1.getRed(), color1.getGreen(),
                color1.getBlue());
        this.mFill.setHangingIndent(-1);

        // Unlike oneColorGradient, no gradient stop is set here, so any earlier value stays in
        // mFill.
        int preset = transGradientStyleToEIO(p0);
        this.mFill.setTopSpacing(preset);

        // 渐变角度
        this.mFill.setAngle((float)getAngleFromMsStyle(p0));

        this.mFill.setBottomSpacing(0);

        if(mdoc != null) {
            applyBackground(mFill);
        } else {
            apply(mFill);
        }
    }

    private void apply(AttributeSink fill) {
        // Writes the held set back to slot 0, the slot the shape constructor read from.
        shape.setAttributes(fill, 0);
    }

    private void applyBackground(AttributeSink fill) {
        if(mdoc != null) {
            // mdoc is checked again here, so this method does nothing when called on a shape
            // instance.
            this.mdoc.getBackground(). setFill(fill);
        }
    }

    /**
     * 将Yozo图案类型转换为MS图案类型，未知类型返回-2
     */
    public static int changeYzoTypeToMsType(int textureID) {
        // Maps internal pattern codes 0 to 47 to MS codes 1 to 48 as the exact inverse of
        // changeMSTypeToYzoType, e.g. 2 to 21 and back; anything else gives -2.
        switch (textureID) {
            case 0:
                return 1;
            case 1:
                return 7;
            case 2:
                return 21;
            case 3:
                return 20;
            case 4:
                return 28;
            case 5:
                return 38;
            case 6:
                return 46;
            case 7:
                return 23;
            case 8:
                return 2;
            case 9:
                return 8;
            case 10:
                return 22;
            case 11:
                return 19;
            case 12:
                return 27;
            case 13:
                return 48;
            case 14:
                return 45;
            case 15:
                return 34;
            case 16:
                return 3;
            case 17:
                return 9;
            case 18:
                return 15;
            case 19:
                return 29;
            case 20:
                return 32;
            case 21:
                return 40;
            case 22:
                return 24;
            case 23:
                return 17;
            case 24:
                return 4;
            case 25:
                return 10;
            case 26:
                return 16;
            case 27:
                return 30;
            case 28:
                return 31;
            case 29:
                return 35;
            case 30:
                return 47;
            case 31:
                return 36;
            case 32:
                return 5;
            case 33:
                return 11;
            case 34:
                return 25;
            case 35:
                return 14;
            case 36:
                return 37;
            case 37:
                return 44;
            case 38:
                return 18;
            case 39:
                return 41;
            case 40:
                return 6;
            case 41:
                return 12;
            case 42:
                return 26;
            case 43:
                return 13;
            case 44:
                return 33;
            case 45:
                return 42;
            case 46:
                return 43;
            case 47:
                return 39;
            default:
                return -2;
        }
    }

    /**
     * 将MS图案类型转换为Yozo图案类型，未知类型返回0
     */
    public static int changeMSTypeToYzoType(int textureID) {
        // Inverse of changeYzoTypeToMsType over MS codes 1 to 48, e.g. 7 gives 1; unknown codes
        // give 0, not -2, so they become a valid internal pattern.
        switch (textureID) {
            case 1:
                return 0;
            case 2:
                return 8;
            case 3:
                return 16;
            case 4:
                return 24;
            case 5:
                return 32;
            case 6:
                return 40;
            case 7:
                return 1;
            case 8:
                return 9;
            case 9:
                return 17;
            case 10:
                return 25;
            case 11:
                return 33;
            case 12:
                return 41;
            case 13:
                return 43;
            case 14:
                return 35;
            case 15:
                return 18;
            case 16:
                return 26;
            case 17:
                return 23;
            case 18:
                return 38;
            case 19:
                return 11;
            case 20:
                return 3;
            case 21:
                return 2;
            case 22:
                return 10;
            case 23:
                return 7;
            case 24:
                return 22;
            case 25:
                return 34;
            case 26:
                return 42;
            case 27:
                return 12;
            case 28:
                return 4;
            case 29:
                return 19;
            case 30:
                return 27;
            case 31:
                return 28;
            case 32:
                return 20;
            case 33:
                return 44;
            case 34:
                return 15;
            case 35:
                return 29;
            case 36:
                return 31;
            case 37:
                return 36;
            case 38:
                return 5;
            case 39:
                return 47;
            case 40:
                return 21;
            case 41:
                return 39;
            case 42:
                return 45;
            case 43:
                return 46;
            case 44:
                return 37;
            case 45:
                return 14;
            case 46:
                return 6;
            case 47:
                return 30;
            case 48:
                return 13;
            default:
                return 0;
        }
    }
    /**
     * 根据MS渐变样式返回渐变角度
     */
    private int getAngleFromMsStyle(int msStyle) {
        // Only styles 1, 3 and 4 give a non-zero angle (90, 45 and 135); every other style,
        // including -2, 5 and 7, gives 0.
        switch (msStyle) {
            case 1:
                return 90;
            case 2:
                return 0;
            case 3:
                return 45;
            case 4:
                return 135;
            case 5:
            case -2:
            case 7:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * 将MS渐变样式转换为EIO渐变样式，未知样式返回-1
     */
    private int transGradientStyleToEIO(int msStyle) {
        // MS styles 1 to 5 map to 0 to 4 and style 7 maps to 5; everything else becomes -1.
        switch (msStyle) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 7:
                return 5;
            case -2:
            default:
                return -1;
        }
    }

    /**
     * 将EIO渐变样式转换为MS渐变样式，未知样式返回-1
     */
    private int transGradientStyleToMS(int eioStyle) {
        // Inverse of transGradientStyleToEIO for 0 to 5, and -1 maps back to -2, so an unknown MS
        // style such as 6 is stored as -1 and read back as -2.
        switch (eioStyle) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 7;
            case -1:
                return -2;
            default:
                return -1;
        }
    }
}
