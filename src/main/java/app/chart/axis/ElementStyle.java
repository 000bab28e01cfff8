/*
 * Reads and edits the axis settings of one chart element held in a DoorData document. loadStyle
 * fills the fields inherited from AxisSettings by looking each value up first under packedKey,
 * then under highWord, then in the document-level attributes that take no key, and finally taking
 * a default. Integer.MAX_VALUE, and -1 for style indexes, count as "not set" at every step. Every
 * overriding setter stores its field, writes or clears the matching attribute, marks the document
 * modified and calls fireChanged, and most of them reread the style index their write touched.
 * loadStyle must run first, because the setters use the key halves, fillImage, showUnit and the
 * style indexes it sets.
 */
package app.chart.axis;

import java.awt.Color;
import java.awt.Paint;

import app.chart.data.ChartUtil;
import chart.render.BitFields;
import emo.chart.control.ChartActions;
import emo.chart.dialog.wizard.ChartElementLists;
import emo.chart.control.ChartHelper;
import game.commonkit.CellAttributes3;
import emo.commonkit.LeaderResolver;
import game.commonkit.ColorUtil2;
import game.commonkit.CommonKit;
import emo.doors.DoorData;

public class ElementStyle extends AxisSettings {
    /**
     * Fallback split index and value, used when the document holds none; loadStyle refreshes them
     * from each successful read, so a value survives later reloads that find nothing.
     */
    private int cachedIndex;
    private double cachedValue;
    /**
     * 0 when the highWord-level -180 flag is 1, otherwise 1; setMode writes the inverse back.
     */
    private int mode;
    public ElementStyle(DoorData data, int index, int packedKey) {
        this.data = data;
        this.index = index;
        // Arithmetic shift keeps the upper 16 bits as a signed value; packedKey 0x00030005 gives
        // highWord 3.
        this.highWord = packedKey >> 16;
        this.packedKey = packedKey;
    }
    
    public void loadStyle() {
        docProps = data.getBinder().getAttrTable();
       
        // The document-level value is the default, and the highWord-level item attribute replaces
        // it when set. Upper 16 bits are the style type and lower 16 the subtype: t = 0x00030002
        // gives styleType 3, subType 2.
        int t = CommonKit.read(data, index, 196608, 16209);
        int temp = CommonKit.getItemAttr(data, index, 655360, highWord, 16243, false);
        if(temp != Integer.MAX_VALUE)
            t = temp;
        styleType = (t >> 16) & 0xffff;
        subType = t & 0xffff;
        
        // Style type 3 never loads a marker here, so marker keeps whatever value it had.
        if(styleType != 3)
            marker = (ChartUtil.getMarker(data, index));
        
        //文本样式
        textLayout = CommonKit.getTextLayout(data, index);
        //阴影样式
        shadowLayout = CommonKit.getShadowLayout(data, index);
        //获取基础样式索引
        baseImage = CommonKit.getBaseImage(data, index);
        //获取填充图片样式索引
        fillImage = CommonKit.getFillImage(data, index);
        
        //获取格式化代码
        formatCode = CommonKit.getItemAttr(data, index, 327680, packedKey, -178, false);
        // A format code at packedKey level takes priority; otherwise the highWord-level code is
        // read without a further default.
        if (formatCode == Integer.MAX_VALUE) {
            formatCode = CommonKit.read(data, index, 655360, highWord, -182);
        }
        
        //获取轴标签属性
        labelStyleIndex = CommonKit.read(data, index, 327680, packedKey, 74);
        // -1 means the element has no label style of its own, so the highWord-level label style is
        // used.
        if (labelStyleIndex == -1) {
            labelStyleIndex = CommonKit.read(data, index, 655360, highWord, 72);
        }
        
        //坐标轴标签显示
        labelDisplay = docProps.getInt(268435487, labelStyleIndex, -155);
        // Three-step fallback: the element's label style entry, then a search at highWord level,
        // then the inherited default.
        if (labelDisplay == Integer.MAX_VALUE) {
            labelDisplay = CommonKit.findStyleValue(data, index, 655360, highWord, 72, -155, false);
            if (labelDisplay == Integer.MAX_VALUE) {
                labelDisplay = getDefaultLabelDisplay();
            }
        }
        
        //显示间隔
        labelInterval = docProps.getInt(268435487, labelStyleIndex, -154);
        if (labelDisplay == Integer.MAX_VALUE) {
            labelInterval = CommonKit.findStyleValue(data, index, 655360, highWord, 72, -154, false);
            if (labelInterval == Integer.MAX_VALUE || labelInterval <= 0) {
                labelInterval = 1;
            }
        }
        else if (labelDisplay == 1) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -154, true);
            labelInterval = 1;
        }

        //偏转角度
        labelRotation = docProps.getInt(268435487, labelStyleIndex, -153);
        if (labelRotation == Integer.MAX_VALUE) {
            labelRotation = CommonKit.findStyleValue(data, index, 655360, highWord, 72, -153, false);
            if (labelRotation == Integer.MAX_VALUE) {
                labelRotation = getDefaultLabelRotation();
            }
        }
        // Label display 1 also removes the stored rotation and forces rotation 2, whatever was
        // read above.
        if (labelDisplay == 1) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -153, true);
            labelRotation = 2;
        }
        
        //获取轴标签字体颜色
        int gh = docProps.getInt(268435487, labelStyleIndex, -151);
        if (gh == Integer.MAX_VALUE) {
            gh = CommonKit.findStyleValue(data, index, 655360, highWord, 72, -151, false);
            if (gh == Integer.MAX_VALUE) {
                labelFontColor = null;
            }
            else{
                labelFontColor = ColorUtil2.colorFromIndex(gh);
            }
        }
        else {
            labelFontColor = ColorUtil2.colorFromIndex(gh);
        }
        // Label display 1 drops any explicit label color and leaves labelFontColor null.
        if (labelDisplay == 1) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -151, true);
            labelFontColor = null;
        }
        // An explicit label color surviving the reset above switches label display to 2, so
        // display 1 and a label color never hold together after loading.
        if (labelFontColor != null) {
            labelDisplay = 2;
        }
        
        //获取坐标轴标题样式索引
        titleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 68);
        if (titleStyleIndex == -1) {
            titleStyleIndex = CommonKit.read(data, index, 655360, highWord, 66);
        }
        //获取字体大小
        titleFontSize = LeaderResolver.readValidInt(docProps, 268435479, titleStyleIndex);
        //获取角度
        titleAngle = LeaderResolver.readValidFloat(docProps, 268435479, titleStyleIndex);
        //初始化透明度，缩放尺寸，偏移位置信息
        titleOpacity = CellAttributes3.getOpacity(docProps, 268435479, titleStyleIndex);
        titleScaleX = CellAttributes3.getScaleX(docProps, 268435479, titleStyleIndex);
        titleScaleY = CellAttributes3.getScaleY(docProps, 268435479, titleStyleIndex);
        titleOffsetX = CellAttributes3.getOffsetX(docProps, 268435479, titleStyleIndex);
        // A title angle of 0 is stored as 1.
        if (titleAngle == 0) {
            titleAngle = 1;
        }
        
        //标题显示
        titleDisplay = docProps.getInt(268435479, titleStyleIndex, -210);
        if (titleDisplay == Integer.MAX_VALUE) {
            titleDisplay = CommonKit.findStyleValue(data, index, 655360, highWord, 66, -210, false);
            if (titleDisplay == Integer.MAX_VALUE) {
                titleDisplay = getDefaultTitleDisplay();
            }
        }
        
        //标题颜色
        gh = docProps.getInt(268435479, titleStyleIndex, -229);
        if (gh == Integer.MAX_VALUE) {
            if(styleType == 3 || styleType == 6)
                highWord = packedKey & 0xffff;
            titleColor = getDefaultTextColor();
            highWord = packedKey >> 16;
        }
        else {
            titleColor = ColorUtil2.colorFromIndex(gh);
        }
        // Equivalent to titleStyleIndex < 0 or (titleDisplay != 1 and the -233 attribute != 1): a
        // new title style is created unless a valid index exists and one of those two values is 1.
        // titleColor must be non-null here because getRGB is called on it.
        if ((titleStyleIndex < 0 || titleDisplay != 1)
                && (titleStyleIndex < 0 || docProps.getInt(268435479, titleStyleIndex, -233) != 1)) {
            titleStyleIndex = ChartUtil.createTitleStyle(data, titleDisplay, titleColor.getRGB());
        }
        
        //获取坐标轴刻度的样式索引
        scaleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 30);
        // As with the label style, -1 at packedKey level falls back to the highWord-level tick
        // style.
        if (scaleStyleIndex == -1) {
            scaleStyleIndex = CommonKit.read(data, index, 655360, highWord, 30);
        }
        
        //刻度绘制
        tickDrawMode = docProps.getInt(268435490, scaleStyleIndex, -163);
        if (tickDrawMode == Integer.MAX_VALUE) {
            tickDrawMode = CommonKit.findStyleValue(data, index, 655360, highWord, 30, -163, false);
            if (tickDrawMode == Integer.MAX_VALUE) {
                tickDrawMode = getDefaultTickDrawMode();
            }
        }
        
        //刻度宽度
        tickWidth = docProps.getInt(268435490, scaleStyleIndex, -162);
        if (tickWidth == Integer.MAX_VALUE) {
            tickWidth = CommonKit.findStyleValue(data, index, 655360, highWord, 30, -162, false);
            if (tickWidth == Integer.MAX_VALUE) {
                tickWidth = getDefaultTickWidth();
            }
        }
        
        //刻度类型
        tickType = docProps.getInt(268435490, scaleStyleIndex, -161);
        // With draw mode 0, or draw mode 1 and a stored type present, the tick type is recomputed
        // from fillImage and written back at highWord level; otherwise the type is only derived
        // when none is stored.
        if ((tickDrawMode == 1 && tickType != Integer.MAX_VALUE) || tickDrawMode == 0) {
            tickType = BitFields.getTickType(fillImage);
            CommonKit.setSubAttr(data, index, 655360, highWord, 30, -161, tickType);
        }
        else if (tickType == Integer.MAX_VALUE) {
            tickType = BitFields.getTickType(fillImage);
        }
        
        //刻度中心圆颜色
        gh = docProps.getInt(268435490, scaleStyleIndex, -157);
        if (gh == Integer.MAX_VALUE) {
            gh = CommonKit.findStyleValue(data, index, 655360, highWord, 30, -157, false);
            if (gh == Integer.MAX_VALUE) {
                tickCenterColor = getDefaultTickColor();
            }
            else{
                tickCenterColor = ColorUtil2.colorFromIndex(gh);
            }
        }
        else{
            tickCenterColor = ColorUtil2.colorFromIndex(gh);
        }
        
        //刻度内外侧颜色
        gh = docProps.getInt(268435490, scaleStyleIndex, -156);
        if (gh == Integer.MAX_VALUE) {
            gh = CommonKit.findStyleValue(data, index, 655360, highWord, 30, -156, false);
            if (gh == Integer.MAX_VALUE) {
                tickSideColor = getDefaultTickColor();
            }
            else{
                tickSideColor = ColorUtil2.colorFromIndex(gh);
            }
        }
        else{
            tickSideColor = ColorUtil2.colorFromIndex(gh);
        }
        
        //获取刻度线样式
        tickLineStyle = CommonKit.read(data, index, 327680, packedKey, 31, -134);
        // Bit 6 marks a complete line style. If it is clear, the highWord value is merged in with
        // OR, and then the document-level value if bit 6 is still clear. Bits accumulate rather
        // than replace: element 0x05 with highWord 0x42 gives 0x47.
        if ((tickLineStyle >> 6 & 0x01) == 0) {
            int temp2 = CommonKit.read(data, index, 655360, highWord, 31, -134);
            if ((temp2 >> 6 & 0x01) == 0) {
                temp2 |= CommonKit.read(data, index, 196608, 31, -134);
            }
            this.tickLineStyle |= temp2;
        }
        
        //刻度分隔符
        separator = CommonKit.getStringValue(data, index, 327680, packedKey, 31, 125);
        if (separator == null) {
            separator = CommonKit.getStringValue(data, index, 655360, highWord, 31, 125);
            if (separator == null) {
                separator = CommonKit.getObjectSubText(data, index, 196608, 31, 125);
                if (separator == null) {
                    // The four tests require the low four bits to be 1010. For style types 3, 6
                    // and 7, tickLineStyle 0x4A gives a newline separator, while 0x4B gives a
                    // comma.
                    boolean hasChange = false;
                    if((styleType == 3 || styleType == 6 || styleType == 7)) {
                        if((tickLineStyle & 0x01) == 0 && (tickLineStyle >> 1 & 0x01) == 1
                                && (tickLineStyle >> 2 & 0x01) == 0 && (tickLineStyle >> 3 & 0x01) == 1)
                            hasChange = true;
                    }
                    if(hasChange)
                        separator = "\n";
                    else
                        separator = ",";
                }
            }
        }
        
        // showUnit selects which of each paired attribute is used: style index 58 or 59, and the
        // odd or even number in each later pair such as 16422/16423.
        showUnit = CommonKit.read(data, index, 655360, highWord, -180) == 1;//显示单位开关
        if(showUnit)
            unitStyleIndex = CommonKit.read(data, index, 196608, 58);
        else
            unitStyleIndex = CommonKit.read(data, index, 196608, 59);

        //单位栏显示
        unitBarDisplay = docProps.getInt(268435503, unitStyleIndex, -133);
        
        //单位栏背景
        unitBarBackground = docProps.getInt(268435503, unitStyleIndex, -132);
        
        //单位颜色
        unitColor = docProps.getInt(268435503, unitStyleIndex, -117);
        if (unitColor == Integer.MAX_VALUE) {
            unitColor = getDefaultUnitColor();
        }

        //单位边框
        unitBorder = docProps.getInt(268435503, unitStyleIndex, -379);
        if (unitBorder == Integer.MAX_VALUE) {
            unitBorder = getDefaultUnitBorder();
        }
        
        //单位字体名称
        unitFontName = docProps.getInt(268435503, unitStyleIndex, -534);
        if (unitFontName == Integer.MAX_VALUE) {
            unitFontName = getDefaultUnitFontName();
        }

        //单位字体大小
        unitFontSize = docProps.getInt(268435503, unitStyleIndex, -533);
        if (unitFontSize == Integer.MAX_VALUE) {
            unitFontSize = getDefaultUnitFontSize();
        }

        //单位字体样式
        unitFontStyle = docProps.getInt(268435503, unitStyleIndex, -532);
        if (unitFontStyle == Integer.MAX_VALUE) {
            unitFontStyle = getDefaultUnitFontStyle();
        }

        //计算图表样式是极坐图还是直角坐标系
        int chartType = CommonKit.read(data, index, 655360, highWord, 16242);
        int[] ids = ChartUtil.getVisibleIds(data, index, chartType);
        // True only when exactly one visible id comes back and the document has exactly one group.
        singleChartGroup = (ids != null && ids.length == 1 && (ChartUtil.getGroupCount(data, index)) == 1);//标识折线雷达图或者散点图
        
        //对数均匀图
        logScale = docProps.getInt(268435503, unitStyleIndex, -458);
        if (logScale == Integer.MAX_VALUE) {
            logScale = getDefaultLogScale();
        }
        
        //单位位置
        unitPosition = docProps.getInt(268435503, unitStyleIndex, -122);
        if (unitPosition == Integer.MAX_VALUE) {
            unitPosition = getDefaultUnitPosition();
        }
        
        //单位横向位置
        unitHorizontalPosition = docProps.getInt(268435503, unitStyleIndex, -121);
        if (unitHorizontalPosition == Integer.MAX_VALUE) {
            unitHorizontalPosition = getDefaultUnitHorizontalPosition();
        }
        
        //单位竖向位置
        unitVerticalPosition = docProps.getInt(268435503, unitStyleIndex, -120);
        if (unitVerticalPosition == Integer.MAX_VALUE) {
            unitVerticalPosition = getDefaultUnitVerticalPosition();
        }
        
        //单位栏横向位置
        unitBarX = docProps.getInt(268435503, unitStyleIndex, -130);

        //单位栏竖向位置
        unitBarY = docProps.getInt(268435503, unitStyleIndex, -129);

        //单位栏横向宽度
        unitBarWidth = docProps.getInt(268435503, unitStyleIndex, -126);

        // Same flag as showUnit, inverted: flag 1 gives mode 0.
        this.mode = CommonKit.read(data, index, 655360, highWord, -180) == 1 ? 0 : 1;
        
        //国家
        country = ChartUtil.getCountry(data, index, highWord);
        
        if(styleType == 3) {
            t = CommonKit.read(data, index, 196608, showUnit ? 16422 : 16423);
            autoScale = t == -1 ? true : t == 1;
        }
        // A stored -1 counts as auto scale on. Only subtypes 2 and 5 load the split settings.
        if(styleType == 3) {
            t = CommonKit.read(data, index, 196608, showUnit ? 16422 : 16423);
            autoScale = t == -1 ? true : t == 1;
            if(subType == 0x02 || subType == 0x05) {
                splitType  = docProps.getInt(268435503, unitStyleIndex, -114);
                splitStart = docProps.getInt(268435503, unitStyleIndex, -113);
                splitEnd = docProps.getInt(268435503, unitStyleIndex, -112);
                splitCount = CommonKit.read(data, index, 196608, showUnit ? 16420 : 16421);
                // A missing split count (-1) defaults to 10.
                splitCount = splitCount == -1 ? 10 : splitCount;
                splitIndex = CommonKit.read(data, index, 196608, showUnit ? 16418 : 16419);
                // A missing split index falls back to cachedIndex, and the index used becomes the
                // new cache; split value does the same with a null result.
                splitIndex = splitIndex == -1 ? cachedIndex : splitIndex;
                cachedIndex = splitIndex;
                Double ret = ChartUtil.getLevelDouble(data, index, 196608, showUnit ? 32683 : 32682);
                splitValue = ret == null ? cachedValue : ret;
                cachedValue = splitValue;
            }
        }
        else if(styleType != 13 && styleType != 11 && styleType != 10 && styleType != 12) {
            t = CommonKit.read(data, index, 196608, showUnit ? 16422 : 16423);
            autoScale = t == -1 ? true : t == 1;
        }
        // A positive fillImage supplies the default text and label colors. Types 2, 4 and 7 use
        // the simple text style; the rest also pass the key built from styleType and subType.
        if(this.fillImage > 0) {
            if(styleType == 2 || styleType == 4 || styleType == 7) {
                textStyle = BitFields.getSimpleTextStyle(fillImage);
                this.defaultLabelColor = BitFields.getSimpleTextColor(fillImage, getDefaultTextColor());
            }
            else {
                textStyle = BitFields.getTextStyle(fillImage);
                this.defaultLabelColor = BitFields.getTextColor(fillImage, getDefaultTextColor(), ChartUtil.getStyleKey(styleType, subType));
            }
            Paint pt = BitFields.getTextPaint(fillImage, getDefaultTextColor(), null,
                    ChartUtil.getStyleKey(styleType, subType), styleType == 1);
            // Only a plain Color replaces defaultTextColor; any other Paint leaves the previous
            // value.
            if(pt instanceof Color) {
                defaultTextColor = ((Color)pt);
            }
        }
        else {
            // The superclass getters are called directly, because this class's
            // getDefaultLabelColor returns the field being set here.
            this.defaultLabelColor = super.getDefaultLabelColor();
            this.defaultTextColor = super.getDefaultTextColor();
        }
    }
    
    /**
     * Seeds the fallback that loadStyle uses when the document has no split index.
     */
    public void setCachedIndex(int ci) {
        cachedIndex = ci;
    }
    
    /**
     * Seeds the fallback that loadStyle uses when the document has no split value.
     */
    public void setCachedValue(double cd) {
        cachedValue = cd;
    }
    
    @Override
    public void setFormatCode(int i) {
        // Written at packedKey level, so it overrides the highWord-level code that loadStyle falls
        // back to.
        CommonKit.setSubValue(data, index, 327680, packedKey, -178, i);
        formatCode = i;
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setLabelFontColor(Color c) {
        labelFontColor = c;
        // Null removes the element's color attribute instead of storing one. The label style index
        // is reread afterwards because the write may leave the element on a different style entry.
        if(labelFontColor == null) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -151, true);
        }
        else {
            CommonKit.setSubAttr(data, index, 327680, packedKey, 74, -151, labelFontColor.getRGB());
        }
        labelStyleIndex = CommonKit.read(data, index, 327680, packedKey, 74);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public Color getDefaultLabelColor() {
        // Returns the value computed by loadStyle, so it is null until loadStyle has run.
        return defaultLabelColor;
    }
    
    @Override
    public void setLabelInterval(int j) {
        this.labelInterval = j;
        // Interval 1 is stored by removing the attribute rather than writing 1.
        if(labelInterval == 1) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -154, true);
        }
        else{
            CommonKit.setSubAttr(data, index, 327680, packedKey, 74, -154, j);
        }
        labelStyleIndex = CommonKit.read(data, index, 327680, packedKey, 74);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    

    @Override
    public void setLabelDisplay(int j) {
        this.labelDisplay = j;
        // Display 0 removes the stored interval, color and rotation and resets the fields to
        // interval 1, rotation 1 and the default label color.
        if(j == 0) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -154, true);
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -151, true);
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74,-153, true);
            this.labelFontColor = getDefaultLabelColor();
            this.labelInterval = 0x01;
            this.labelRotation = 1;
        }
        CommonKit.setSubAttr(data, index, 327680, packedKey, 74, -155, j);
        labelStyleIndex = CommonKit.read(data, index, 327680, packedKey, 74);
        
        // A positive format code is reset through setFormatCode, which itself marks the document
        // and fires, so listeners get two notifications here.
        if(formatCode > 0) {
            setFormatCode(0);
        }
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setLabelRotation(int m) {
        this.labelRotation = m;
        // Rotation 1, or rotation 3 when verticalText is set, is stored by removing the attribute.
        if(m == 1 || (verticalText && m == 3)) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 74, -153, true);
        }
        else{
            CommonKit.setSubAttr(data, index, 327680, packedKey, 74, -153, m);
        }
        labelStyleIndex = CommonKit.read(data, index, 327680, packedKey, 74);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTitleAttributes(Object[] vs) {
        // Expects an array of at least four entries: vs[1] an Integer font size, vs[2] a double[4]
        // of opacity, scale X, scale Y and offset X, and vs[3] a Float angle. Null entries leave
        // the fields unchanged, and the whole array is passed on for the document write.
        if (vs[1] != null) {
            titleFontSize = (Integer) vs[1];
        }
        if(vs[2] != null) {
            double[] vl = (double[])vs[2];
            titleOpacity = vl[0];
            titleScaleX = vl[1];
            titleScaleY = vl[2];
            titleOffsetX = vl[3];
        }
        if(vs[3] != null) {
            titleAngle = (Float)vs[3];
        }
        titleStyleIndex = ChartUtil.applyTitleAttributes(data, index, 327680, packedKey, vs, false);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTitleDisplay(int titleDisplay) {
        this.titleDisplay = titleDisplay;
        // Display 0 or 1 first removes the element's title attribute before the new display value
        // is written.
        if(titleDisplay == 0 || titleDisplay == 1) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, -1, 68, true);
        }
        CommonKit.setSubAttr(data, index, 327680, packedKey, 68, -210, titleDisplay);
        titleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 68);
        if(formatCode > 0) {
            setFormatCode(0);
        }
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTitleStyleIndex(int styleIndex) {
        this.titleStyleIndex = styleIndex;
        CommonKit.setSubAttr(data, index, 327680, packedKey, -1, 68, styleIndex);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTickDrawMode(int i) {
        tickDrawMode = i;
        // Draw modes 0 and 1 remove the stored tick setting and reset the type from fillImage and
        // the width to the standard width.
        if(tickDrawMode == 0 || tickDrawMode == 1) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, -163, 30, true);
            tickType = BitFields.getTickType(fillImage);
            tickWidth = getStandardTickWidth();
        }
        CommonKit.setSubAttr(data, index, 327680, packedKey, 30, -163, tickDrawMode);
        scaleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 30);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTickType(int i) {
        tickType = i;
        // Tick type 5 is stored by removing the attribute; any other type writes the full tick set
        // through saveColors.
        if(tickType == 5)
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 30, -161, true);
        else
            saveColors();

        scaleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 30);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTickWidth(int i) {
        tickWidth = i;
        // The standard width is stored by removing the attribute; any other width writes the full
        // tick set.
        if(tickWidth == getStandardTickWidth())
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 30, -162, true);
        else
            saveColors();

        scaleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 30);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTickCenterColor(Color c) {
        tickCenterColor = c;
        // Null removes the center color so the default applies; otherwise all tick settings are
        // rewritten.
        if(tickCenterColor == null) {
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 30, -157, true);
        }
        else{
            saveColors();
        }
        scaleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 30);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setTickSideColor(Color c) {
        tickSideColor = c;
        // Null removes the side color so the default applies; otherwise all tick settings are
        // rewritten.
        if(tickSideColor == null){
            ChartUtil.applyTypedAction(data, index, 327680, packedKey, 30, -156, true);
        }
        else{
            saveColors();
        }
        scaleStyleIndex = CommonKit.read(data, index, 327680, packedKey, 30);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setOptionEnabled(boolean b) {
        // The superclass stores the value; this override only adds the document modification and
        // the change event, as do the four setters below.
        super.setOptionEnabled(b);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setLabelBase(int lb) {
        super.setLabelBase(lb);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setPercent(double dblPercent) {
        super.setPercent(dblPercent);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setBase(int base) {
        super.setBase(base);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setInterval(int interval1) {
        super.setInterval(interval1);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    /**
     * 保存设置的颜色属性
     */
    private void saveColors(){
        // Type, draw mode and width are always written. A color is written only when it is
        // non-null and its RGB differs from the default tick color, so the default color is never
        // stored.
        CommonKit.setSubAttr(data, index, 327680, packedKey, 30, -161, tickType);
        if(this.tickSideColor != null && this.tickSideColor.getRGB() != this.getDefaultTickColor().getRGB())
            CommonKit.setSubAttr(data, index, 327680, packedKey, 30, -156, this.tickSideColor.getRGB());
        if(this.tickCenterColor != null && this.tickCenterColor.getRGB() != this.getDefaultTickColor().getRGB())
            CommonKit.setSubAttr(data, index, 327680, packedKey, 30, -157, this.tickCenterColor.getRGB());
        CommonKit.setSubAttr(data, index, 327680, packedKey, 30, -163, tickDrawMode);
        CommonKit.setSubAttr(data, index, 327680, packedKey, 30, -162, tickWidth);
    }

    /**
     * 设置单位样式索引
     */
    @Override
    public void setUnitStyleIndex(int n) {
        // Written to attribute 58 or 59 according to showUnit, matching the slot that loadStyle
        // reads.
        unitStyleIndex = n;
        CommonKit.setAttribute(data, index, 196608, showUnit ? 58 : 59, unitStyleIndex);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    public void setFillPaint(int fp) {
        // Changes only the field: nothing is written to the document and no change event fires.
        marker = fp;
    }
    
    @Override
    public int getMode() {
        return mode;
    }
    
    @Override
    public void setMode(int m) {
        mode = m;
        // The stored flag is the inverse of m: mode 0 writes 1, mode 1 writes 0.
        CommonKit.setSubValue(data, index, 655360, highWord, -180, m == 0 ? 1 : 0);
        int[] axis = ChartUtil.selectIndices(data, index, m == 0, false, false);
        int colorType = ChartUtil.getEffectiveType(data, index, highWord);
        ChartHelper.applyAxes(data, index, axis, styleType, colorType);

        int size = ChartUtil.getGroupCount(data, index);
        int vaType = -1, vaTypeDivision = -1;
        // vaType comes from the first group whose first visible id has upper type 3 (gives 1) or 6
        // (gives 0). vaTypeDivision comes from the first group with type 0 (gives 1) or 1 (gives
        // 0). Each stays -1 when no group matches, and groups with no visible ids are skipped.
        for(int i = 0; i < size; i++) {
            int[] ids = ChartUtil.getVisibleIds(data, index, i);
            if(ids != null) {
                int type =  ChartUtil.getEffectiveType(data, index, ids[0]) >> 16;
                if(vaType == -1) {
                    if(type == 3)
                        vaType = 1;
                    else if(type == 6)
                        vaType = 0;
                }
                if(vaTypeDivision == -1) {
                    if(type == 0)
                        vaTypeDivision = 1;
                    else if(type == 1)
                        vaTypeDivision = 0;
                }
            }
        }
        ChartUtil.setAxisTypes(data, index, vaType, vaTypeDivision);
        ChartUtil.updateAxes(data, index, false);
        ChartHelper.applyAxisType(data, index, highWord, colorType >> 16);

        // Copies one unit style slot into the other so both share the same index, then removes a
        // position attribute from the target slot: -122 in slot 59 for mode 1, -121 in slot 58
        // otherwise.
        if(m == 1) {
            int unitStyle = CommonKit.read(data, index, 196608, 58);
            unitStyleIndex = unitStyle;
            CommonKit.setAttribute(data, index, 196608, 59, unitStyle);
            ChartUtil.applyTypedAction(data, index, 196608, -1, 59, -122, true);
        }
        else{
            int unitStyle = CommonKit.read(data, index, 196608, 59);
            unitStyleIndex = unitStyle;
            CommonKit.setAttribute(data, index, 196608, 58, unitStyle);
            ChartUtil.applyTypedAction(data, index, 196608, -1, 58, -121, true);
        }

        // The chart element lists of the application's chart view are refreshed and revalidated so
        // they reflect the new axes.
        ChartElementLists.refresh(data.getBinder().getApp().getChartView());
        ChartElementLists.revalidate(data.getBinder().getApp().getChartView());
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public void setNumberFormat(int format, int loc) {
        super.setNumberFormat(format, loc);
        ChartActions.applyFormat(data, index, packedKey, format);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
    
    @Override
    public boolean isElementMissing() {
        // True when no element exists at packedKey level.
        if(ChartUtil.findElement(data, index, 327680, packedKey) == null) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setSeparator(String c) {
        // After the superclass call, the separator field is what gets written at packedKey level,
        // so the stored text is that field's value.
        super.setSeparator(c);
        CommonKit.setSubText(data, index, 327680, packedKey, 31, 125, separator);
        CommonKit.setModified(data, index, true);
        fireChanged();
    }
}
