package emo.chart.control;

import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.chart.axis.AdjustableSettings;
import app.chart.model.axis.DisplayUnits;
import app.chart.data.ChartUtil;
import app.chart.props.CellStyle;
import app.chart.props.FillStyle;
import app.chart.props.LineStyle;
import app.chart.props.TextStyle;
import app.chart.style2.CharacterStyle;
import app.api.common.FontAttributes;
import app.api.chart.AxisScale;
import app.api.chart.AxisSettings;
import app.api.chart.AxisTitleFormat;
import app.api.chart.ChartAxis;
import app.api.chart.LineFormat;
import app.api.chart.TickLabelFormat;

public class AxisDescriptor implements ChartAxis, AxisSettings {
    private int originX;
    private int originY;
    public int mode;
    private double baseValue;
    private boolean minorAuto = true;
    private double maxValue;
    private double minValue;
    private double accumulated;
    public ChartControl chart;
    private FillStyle labelStyle;
    private CellStyle tickStyle;
    private TextStyle gridStyle;
    private LineStyle axisPaint;
    private LineStyle brushB;
    private LineStyle brushC;
    private int flags;
    private int unitType;

    @Override
    public void setTickLabelPosition(int mode) {
        if (mode < 0 || mode > 3) {
            return;
        }
        // The parameter shadows the axis mode field; this.mode still selects the axis, and the
        // local flags shadow the field of the same name.
        int flags = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // Bits 12 to 15 form a one-of-four choice: exactly one ends up set for a position from 0
        // to 3.
        flags = CommonKit.setBit(flags, mode == 0, 12);
        flags = CommonKit.setBit(flags, mode == 1, 13);
        flags = CommonKit.setBit(flags, mode == 2, 14);
        flags = CommonKit.setBit(flags, mode == 3, 15);
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, flags);
        // Unlike setTickLabels, this marks the chart modified and recomputes layout because label
        // position changes the plot area.
        CommonKit.setModified(this.chart.document, this.chart.chartIndex, true);
        this.chart.updateLayout();
    }

    @Override
    public TickLabelFormat getTickLabels() {
        // The same FillStyle instance is returned on every call and refilled from the document
        // each time, so callers share it and a held reference changes on the next call.
        if (this.labelStyle == null) {
            this.labelStyle = new FillStyle();
        }
        this.labelStyle.setAutoRotation(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149) == 1);
        this.labelStyle.setRotation(this.getLabelRotation());
        this.labelStyle.setAlignment(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -148));
        this.labelStyle.setDisplayValue(this.getDisplayValue());
        this.labelStyle.setStartValue(this.getStartValue());
        return this.labelStyle;
    }

    @Override
    public void setTickLabels(TickLabelFormat labelStyle) {
        // Writes the stored label settings only; unlike setTickLabelPosition it neither marks the
        // chart modified nor recomputes layout.
        if (labelStyle == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149, labelStyle.isAutoRotation() ? 1 : 0);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255, labelStyle.getRotation());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -148, labelStyle.getAlignment());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -259, labelStyle.getDisplayValue());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -258, labelStyle.getStartValue());
    }

    @Override
    public int getOrientation() {
        int type = this.getTickLabels().getRotation();
        return type;
    }

    @Override
    public void setOrientation(int angle) {
        TickLabelFormat labelStyle = this.getTickLabels();
        // This value turns auto-rotation on and resets the stored angle to 0, returning before any
        // explicit angle is written.
        if (angle == -4105) {
            CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149, 1);
            CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255, 0);
            return;
        }
        // -4170 and -4166 both become -90, -4128 becomes 0 and -4171 becomes 90; any other value
        // is taken as an angle in degrees as given.
        if (angle == -4170) {
            angle = -90;
        } else if (angle == -4128) {
            angle = 0;
        } else if (angle == -4171) {
            angle = 90;
        } else if (angle == -4166) {
            angle = -90;
        }
        labelStyle.setRotation(angle);
        // An explicit angle always turns auto-rotation off.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -149, 0);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 26, -255, labelStyle.getRotation());
    }

    @Override
    public void setMinimumAuto(boolean automatic) {
        // Bit 0 of sub-entry -140 marks the minimum as automatic; the word is read, changed and
        // stored back so the other bits survive.
        int actions = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29);
        int minFlags = CommonKit.getStyleAttr(this.chart.document, 268435489, actions, -140);
        minFlags = CommonKit.setBit(minFlags, automatic, 0);
        actions = CommonKit.setStyleAttr(this.chart.document, 268435489, actions, -140, minFlags);
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, actions);
        // Switching to a fixed minimum stores the cached minValue as the bound, and does so after
        // the flag is written.
        if (!automatic) {
            CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135, this.minValue);
            this.loadAxisSettings();
        }
    }

    @Override
    public void setMaximumAuto(boolean automatic) {
        int actions = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29);
        int maxFlags = CommonKit.getStyleAttr(this.chart.document, 268435489, actions, -140);
        maxFlags = CommonKit.setBit(maxFlags, automatic, 1);
        actions = CommonKit.setStyleAttr(this.chart.document, 268435489, actions, -140, maxFlags);
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, actions);
        // Switching to a fixed maximum stores the cached maxValue as the bound, after bit 1 is
        // written.
        if (!automatic) {
            CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136, this.maxValue);
            this.loadAxisSettings();
        }
    }

    @Override
    public int getDisplayUnit() {
        // A fresh AdjustableSettings is built on every call, so no display-unit state is kept on
        // this object.
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        int level = adjustableSettings.getUnitLevel();
        // Levels 1 to 9 map to -2 to -10, that is -(level + 1); level 0 or any other level reads
        // back as -4142.
        int result = -4142;
        switch (level) {
            case 1:
                result = -2; break;
            case 2:
                result = -3; break;
            case 3:
                result = -4; break;
            case 4:
                result = -5; break;
            case 5:
                result = -6; break;
            case 6:
                result = -7; break;
            case 7:
                result = -8; break;
            case 8:
                result = -9; break;
            case 9:
                result = -10; break;
            default:
        }
        return result;
    }

    @Override
    public void setDisplayUnit(int type) {
        // Inverse of getDisplayUnit; an unknown type, including -4142, stores level 0.
        int level = 0;
        switch (type) {
            case -2:
                level = 1; break;
            case -3:
                level = 2; break;
            case -4:
                level = 3; break;
            case -5:
                level = 4; break;
            case -6:
                level = 5; break;
            case -7:
                level = 6; break;
            case -8:
                level = 7; break;
            case -9:
                level = 8; break;
            case -10:
                level = 9; break;
            default:
        }
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        adjustableSettings.setUnitLevel(level);
    }

    @Override
    public boolean hasDisplayUnitLabel() {
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        return adjustableSettings.hasDisplayUnitLabel();
    }

    @Override
    public void setHasDisplayUnitLabel(boolean minor) {
        AdjustableSettings adjustableSettings = new AdjustableSettings(this.chart.document, this.chart.chartIndex, this.mode, this);
        adjustableSettings.setHasDisplayUnitLabel(minor);
    }

    @Override
    public AxisScale getScale() {
        if (this.tickStyle == null) {
            this.tickStyle = new CellStyle();
        }
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135, this.minValue);
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136, this.maxValue);
        int tooltype = CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
        this.tickStyle.setMinimumAuto(CommonKit.isBitSet(tooltype, 0));
        this.tickStyle.setMaximumAuto(CommonKit.isBitSet(tooltype, 1));
        this.tickStyle.setMajorUnitAuto(CommonKit.isBitSet(tooltype, 2));
        this.tickStyle.setMinorUnitAuto(CommonKit.isBitSet(tooltype, 3));
        this.tickStyle.setCrossesAtAuto(CommonKit.isBitSet(tooltype, 4));
        this.tickStyle.setLogarithmic(CommonKit.isBitSet(tooltype, 5));
        this.tickStyle.setReversed(CommonKit.isBitSet(tooltype, 6));
        this.tickStyle.setCrossesAtMaximum(CommonKit.isBitSet(tooltype, 7));
        this.tickStyle.setBetweenCategories(CommonKit.isBitSet(tooltype, 8));
        this.tickStyle.setMinimum(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135));
        this.tickStyle.setMaximum(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136));
        this.tickStyle.setMajorUnit(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 137));
        this.tickStyle.setMinorUnit(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138));
        this.tickStyle.setCrossesAt(CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 139));
        this.tickStyle.setTickLabelSpacing(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -139));
        this.tickStyle.setDisplayUnit(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138));
        // The log base is stored as a long and narrowed to int here.
        this.tickStyle.setLogBase((int)CommonKit.getSubAttrLong(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -137));
        this.tickStyle.setTickMarkSpacing(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136));
        return this.tickStyle;
    }

    @Override
    public void setScale(AxisScale tickAttr) {
        if (tickAttr == null) {
            return;
        }
        // Starting from the stored word keeps every bit above 8, such as the scale-visible bit 12,
        // while bits 0 to 8 are replaced one at a time.
        int tooltype = CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMinimumAuto(), 0);
        // Each store already holds all earlier bits, so the word is only ever partly updated,
        // never rolled back.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMaximumAuto(), 1);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMajorUnitAuto(), 2);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isMinorUnitAuto(), 3);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isCrossesAtAuto(), 4);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isLogarithmic(), 5);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isReversed(), 6);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isCrossesAtMaximum(), 7);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        tooltype = CommonKit.setBit(tooltype, tickAttr.isBetweenCategories(), 8);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, tooltype);
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 135, tickAttr.getMinimum());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 136, tickAttr.getMaximum());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 137, tickAttr.getMajorUnit());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138, tickAttr.getMinorUnit());
        CommonKit.setDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 139, tickAttr.getCrossesAt());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -139, tickAttr.getTickLabelSpacing());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -138, tickAttr.getDisplayUnit());
        CommonKit.setSubAttrLong(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -137, tickAttr.getLogBase());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136, tickAttr.getTickMarkSpacing());
        // The display-unit label is written only for axis modes 0 and 1, only for an index from 1
        // up to labels.length - 1; 0 or an out-of-range index leaves any existing label untouched.
        int legendPos = tickAttr.getDisplayUnit();
        // the two primary axes get a text label naming their display unit
        if (legendPos > 0 && (this.mode == 0 || this.mode == 1)) {
            String[] units = DisplayUnits.labels;
            if (legendPos < units.length) {
                int docId = CommonKit.getObjectAttr(this.chart.document, this.chart.chartIndex, 196608, 10);
                // A font handle of -1 means none is set on the chart object, so the document
                // default is used instead.
                if (docId == -1) {
                    docId = CommonKit.getDefaultFont(this.chart.document);
                }
                TextLeaf leaf = new TextLeaf(docId, units[legendPos].concat("\n").toCharArray(), this.chart.document);
                // Mode 0 writes its label into slot 5 and mode 1 into slot 6; the label text
                // always ends with a newline.
                ChartUtil.setObjectValue(this.chart.document, this.chart.chartIndex, 786432,
                        this.mode == 0 ? 5 : 6, leaf);
            }
        }
    }

    @Override
    public AxisTitleFormat getTitleFormat() {
        if (this.gridStyle == null) {
            this.gridStyle = new TextStyle();
        }
        int gridAttrs1 = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25);
        int gridAttrs2 = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        this.gridStyle.setIndex(CommonKit.getStyleAttr(this.chart.document, 268435485, gridAttrs1, -260));
        this.gridStyle.setTitle(CommonKit.getStyleObject(this.chart.document, 268435485, gridAttrs1, 124));
        // Bit 4 of entry -190 holds the checked state; bit 1 holds automatic text colour and bit 6
        // the border, so all three writers must keep the other bits.
        this.gridStyle.setChecked(CommonKit.isBitSet(gridAttrs2, 4));
        return this.gridStyle;
    }

    @Override
    public void setTitleFormat(AxisTitleFormat gridAttr) {
        if (gridAttr == null) {
            return;
        }
        int gridAttrs2 = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        gridAttrs2 = CommonKit.setBit(gridAttrs2, gridAttr.isChecked(), 4);
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190, gridAttrs2);
        // Entry 25 is read back only after the index has been stored through it, so the title is
        // set on the entry that already carries the new index rather than on the value read
        // earlier.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25, -260, gridAttr.getIndex());
        int gridAttrs1 = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25);
        gridAttrs1 = CommonKit.setStyleObject(this.chart.document, 268435485, gridAttrs1, 124, gridAttr.getTitle());
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 25, gridAttrs1);
    }

    @Override
    public FontAttributes getFont() {
        int fontHandle = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 10);
        // -1 means no font is set on the axis, so the document default font is used.
        if (fontHandle == -1) {
            fontHandle = CommonKit.getDefaultFont(this.chart.document);
        }
        FontAttributes fontStyle = StyleUtil.createDefaultStyle(fontHandle, this.chart.document.getBook().getFontTable());
        return fontStyle;
    }

    @Override
    public void setFont(FontAttributes fontStyle) {
        // Only a CharacterStyle can be converted to a font handle; any other FontAttributes,
        // including null, is ignored.
        if (!(fontStyle instanceof CharacterStyle)) {
            return;
        }
        int fontHandle = StyleUtil.measureText((CharacterStyle)fontStyle, this.chart.document.getBook().getFontTable());
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 10, fontHandle);
    }

    @Override
    public LineFormat getAxisLine() {
        // Entry 70 holds the axis line, 71 the major gridlines and 82 the minor gridlines, each
        // with the same sub-entries for transparency, width, style and colour.
        if (this.axisPaint == null) {
            this.axisPaint = new LineStyle();
        }
        this.axisPaint.setTransparency(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -155));
        this.axisPaint.setLineWidth(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -154));
        this.axisPaint.setLineStyle(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -153));
        this.axisPaint.setColor(ColorUtil.toColor(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -151)));
        return this.axisPaint;
    }

    @Override
    public void setAxisLine(LineFormat lineAttr) {
        if (lineAttr == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -155, lineAttr.getTransparency());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -154, lineAttr.getLineWidth());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -153, lineAttr.getLineStyle());
        // The colour is stored as its packed RGB int, so lineAttr.getColor() must not be null.
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 70, -151, lineAttr.getColor().getRGB());
    }

    @Override
    public void setHasMajorGridlines(boolean majorOn) {
        if (majorOn) {
            // Only one chart element is active at a time, so turning gridlines on for one axis
            // replaces whatever was active; modes other than 0 and 1 change nothing but still
            // refresh.
            if (this.mode == 0) {
                this.chart.setActiveElement(11);
            } else if (this.mode == 1) {
                this.chart.setActiveElement(10);
            }
        } else {
            // Turning off clears the active element even when it belongs to another axis or
            // another element type.
            this.chart.setActiveElement(-1);
        }
        this.chart.refreshView(0);
    }

    @Override
    public void setHasMinorGridlines(boolean minorOn) {
        if (minorOn) {
            if (this.mode == 0) {
                this.chart.setActiveElement(31);
            } else if (this.mode == 1) {
                this.chart.setActiveElement(30);
            }
        } else {
            this.chart.setActiveElement(-1);
        }
        this.chart.refreshView(0);
    }

    @Override
    public boolean hasMajorGridlines() {
        boolean state = false;
        int currentState = this.chart.getActiveElement();
        // Reflects only the chart's active element, so axes other than mode 0 and 1 always report
        // false.
        if ((this.mode == 0 && currentState == 11) || (this.mode == 1 && currentState == 10)) {
            state = true;
        }
        return state;
    }

    @Override
    public boolean hasMinorGridlines() {
        boolean state = false;
        int currentState = this.chart.getActiveElement();
        if ((this.mode == 0 && currentState == 31) || (this.mode == 1 && currentState == 30)) {
            state = true;
        }
        return state;
    }

    @Override
    public void setAutoTextColor(boolean autoColor) {
        int gridAttrs2 = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        gridAttrs2 = CommonKit.setBit(gridAttrs2, autoColor, 1);
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190, gridAttrs2);
    }

    @Override
    public void setShowBorder(boolean border) {
        int gridAttrs2 = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190);
        gridAttrs2 = CommonKit.setBit(gridAttrs2, border, 6);
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -190, gridAttrs2);
    }

    @Override
    public LineFormat getMajorGridlineFormat() {
        if (this.brushB == null) {
            this.brushB = new LineStyle();
        }
        this.brushB.setTransparency(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -155));
        this.brushB.setLineWidth(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -154));
        this.brushB.setLineStyle(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -153));
        this.brushB.setColor(ColorUtil.toColor(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -151)));
        return this.brushB;
    }

    @Override
    public LineFormat getMinorGridlineFormat() {
        if (this.brushC == null) {
            this.brushC = new LineStyle();
        }
        this.brushC.setTransparency(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -155));
        this.brushC.setLineWidth(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -154));
        this.brushC.setLineStyle(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -153));
        this.brushC.setColor(ColorUtil.toColor(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -151)));
        return this.brushC;
    }

    @Override
    public void setMajorGridlineFormat(LineFormat lineAttr) {
        if (lineAttr == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -155, lineAttr.getTransparency());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -154, lineAttr.getLineWidth());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -153, lineAttr.getLineStyle());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 71, -151, lineAttr.getColor().getRGB());
    }

    @Override
    public void setMinorGridlineFormat(LineFormat lineAttr) {
        if (lineAttr == null) {
            return;
        }
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -155, lineAttr.getTransparency());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -154, lineAttr.getLineWidth());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -153, lineAttr.getLineStyle());
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 82, -151, lineAttr.getColor().getRGB());
    }

    @Override
    public void setCrosses(int position) {
        // Positions outside 0 to 2 and axes whose mode is neither 0 nor 2 are ignored without any
        // write.
        if (position < 0 || position > 2) {
            return;
        }
        int axisType = this.getMode();
        if (axisType != 0 && axisType != 2) {
            return;
        }
        int flags = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // Position 0 is bit 16 alone; positions 1 and 2 clear bit 16 and set exactly one of bits 0
        // to 3, bit 3 for 1 and bit 2 for 2.
        if (position == 0) {
            flags = CommonKit.setBit(flags, true, 16);
        } else {
            flags = CommonKit.setBit(flags, false, 16);
            if (position == 1) {
                for (int index = 0; index < 4; index++) {
                    if (index == 3) {
                        flags = CommonKit.setBit(flags, true, index);
                    } else {
                        flags = CommonKit.setBit(flags, false, index);
                    }
                }
            } else {
                for (int index = 0; index < 4; index++) {
                    if (index == 2) {
                        flags = CommonKit.setBit(flags, true, index);
                    } else {
                        flags = CommonKit.setBit(flags, false, index);
                    }
                }
            }
        }
        CommonKit.setAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189, flags);
        CommonKit.setModified(this.chart.document, this.chart.chartIndex, true);
    }

    @Override
    public int getCrosses() {
        int flags = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        int mappedPos = 0;
        // Bit 16 wins over bits 2 and 3; with none of them set the result is 0, the same as an
        // explicit position 0.
        if (((flags >> 16) & 1) == 1) {
            mappedPos = 0;
        } else if (((flags >> 2) & 1) == 1) {
            mappedPos = 2;
        } else if (((flags >> 3) & 1) == 1) {
            mappedPos = 1;
        }
        return mappedPos;
    }

    public boolean isLayoutEnabled() {
        int[] attrCodes = ChartUtil.collectSortedIds(this.chart.document, this.chart.chartIndex, 0, false);
        // collectSortedIds must return at least one id, otherwise indexing element 0 throws; only
        // a stored value of exactly 1 counts as enabled.
        return CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 655360, attrCodes[0], -180) == 1;
    }

    @Override
    public void setUnitType(int type) {
        // Only stores the value; nothing shown here reads it back.
        this.unitType = type;
    }

    @Override
    public boolean isScaleVisible() {
        // Bit 12 of -140 holds scale visibility, apart from the scale bits 0 to 8 set by setScale.
        boolean state = CommonKit.isBitSet(CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140), 12);
        return state;
    }

    @Override
    public void setScaleVisible(boolean show) {
        int flags = CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140);
        flags = CommonKit.setBit(flags, show, 12);
        CommonKit.setSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140, flags);
    }

    public  int adjustX(int x) {
        // A vertical axis shifts x by its origin position and y by originY; a horizontal axis
        // swaps the two. For example, a vertical axis with origin position 40 maps adjustX(10) to
        // 50.
        return x + (this.isVertical() ? this.getOriginPosition() : this.originX);
    }

    public  int adjustY(int y) {
        return y + (this.isVertical() ? this.originY : this.getOriginPosition());
    }

    /**
     * Mode 0 reports the tick-mark spacing from sub-entry -136; every other mode reports
     * baseValue.
     */
    public double getCurrentValue() {
        return this.getMode() == 0
                ? CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136)
                : this.baseValue;
    }

    public double getScaledValue() {
        if (this.getMode() == 0) {
            return CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -136);
        }
        double value = this.baseValue;
        // an automatic minor unit is a fifth of the major unit
        if (((CommonKit.getSubAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 29, -140) >> 3) & 1) == 1) {
            value /= 5.0;
        } else {
            value = CommonKit.getDoubleAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, 138);
        }
        return value;
    }

    public int getBorderIndex() {
        int flags = CommonKit.getAttr(this.chart.document, this.chart.chartIndex, 131072, this.mode, -189);
        // Bits 4, 5 and 6 are tested in that order and the first set one wins, so flags with bits
        // 5 and 6 both set give 5; with none set the index is 7.
        int borderIndex = 7;
        if (CommonKit.isBitSet(flags, 4)) {
            borderIndex = 4;
        } else if (CommonKit.isBitSet(flags, 5)) {
            borderIndex = 5;
        } else if (CommonKit.isBitSet(flags, 6)) {
            borderIndex = 6;
        }
        return borderIndex;
    }

}
