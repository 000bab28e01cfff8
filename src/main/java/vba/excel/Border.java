/*
 * Exposes one edge of a cell range, cell style, chart series, axis, plot area or gridlines as a
 * VBA-style border with Color, ColorIndex, LineStyle and Weight properties. The constructor picks
 * a single backing object from the target's type, and every accessor tests the backing fields in a
 * fixed order and works on whichever is set. Range edits read a BorderStyleModel, change the edge
 * chosen by index and hand the model back through applyBorderAttributes. Chart edits fetch a
 * DrawSurface, change it and store it back with setSurface. Range and style line styles are kept
 * as an internal line type plus a width in points, and are turned back into Excel constants by
 * matching those pairs.
 */
package vba.excel;

import emo.interfaces.ss.ma.CellRange;

import game.commonkit.CommonKit;
import app.chart.style2.ChartStyle;
import app.chart.data.ChartUtil;
import chart.render.ChartColors;
import app.ui.api.BorderStyleModel;
import tools.model.chart.AxisModel;
import tools.model.chart.CellVisitState;
import emo.chart.control.AuxHandleSet;
import tools.model.chart.Dispatch;
import tools.model.chart.DrawSurface;
import doc.edit.ShapeEditor;

import java.awt.Color;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Most public property methods go through invoke with the name of their Impl method, and each Impl
 * method first writes a log line and then ignores any argument that is not a Number.
 */
public class Border extends OfficeBaseImpl {

    private static final short clsid = 0x7df;
    /**
     * At most one of the backing fields below is non-null, since each constructor branch sets one;
     * a CellFormat target or any unmatched type leaves all of them null.
     */
    private CellRange mRange;
    /**
     * Edge selector, per the labels in the colour switch: 7 left, 10 right, 8 top, 9 bottom, 11
     * inside vertical, 12 inside horizontal, 6 diagonal up, 5 diagonal down.
     */
    int index;
    private Style style;
    private CellVisitState mSeries;
    private AuxHandleSet mChartArea;
    private AxisModel mAxis;
    private Dispatch mGridLine;

    /**
     * With no backing field set, the getters return null and the setters change nothing, though an
     * unsupported line style value still throws in setLineStyleImpl.
     */
    public Border(Object parent, Object target, int i) {
        super(parent, target);
        if (target instanceof Range) {
            mRange = ((Range) target).getMRange();
        } else if (target instanceof Style) {
            style = (Style) target;
        } else if (target instanceof CellFormat) {
            // a cell format binds no backing object here
        } else if (target instanceof Series) {
            mSeries = ((Series) target).getmSeries();
        } else if (target instanceof Axis) {
            mAxis = ((Axis) target).getmAxis();
        } else if (target instanceof PlotArea) {
            mChartArea = ((PlotArea) target).getmChartArea();
        } else if (target instanceof Gridlines) {
            mGridLine = ((Gridlines) target).getmGridLine();
        }
        // The index picks the edge in the border format switches; an index outside 5 to 12 makes
        // those switches do nothing and the getters return null.
        this.index = i;
    }

    /**
     * Calls the implementation directly, not through invoke as the other property setters do.
     */
    public void setColor(Object o1) {
        setColorImpl(o1);
    }

    /**
     * The Number is read as a VB colour and turned into a java.awt.Color before it is applied;
     * non-Number arguments are ignored.
     */
    public void setColorImpl(Object o1) {
        writeLog("Border::setColor(" + o1 + ")");
        if (o1 instanceof Number) {
            Color color = Utilities.getJavaColorFromVBColor(((Number) o1).intValue());

            if (style != null) {
                style.setColor(color, this);
                // With a style set, getLineStyle reads from the style and ignores its argument, so
                // passing null is fine here.
                int styleX = getLineStyle(null);
                // no line or no line style yet: use a continuous 0.75pt line
                if (styleX == -4142 || styleX == -3) {
                    style.setLineStyle(0, 0.75f, this);
                }
                return;
            }

            // The colour goes on the edge chosen by index; if that edge has no line or a mixed
            // line (-4142 or -3), a continuous 0.75pt line is added as well, and only then is the
            // edited model handed back to the range.
            if (mRange != null) {
                BorderStyleModel format = mRange.getBorderAttributes();
                setColor(color, format);
                int styleX = getLineStyle(format);
                if (styleX == -4142 || styleX == -3) {
                    setLineStyle(0, 0.75f, format);
                }
                mRange.applyBorderAttributes(format);
            }

            // Each chart target follows the same steps: fetch its surface, set mode 2, set the
            // colour, then store the surface back on the target.
            if (mSeries != null) {
                DrawSurface surface = mSeries.getSurface();
                surface.setMode(2);
                surface.setColor(color);
                mSeries.setSurface(surface);
            }

            if (mAxis != null) {
                DrawSurface surface = mAxis.getSurface();
                surface.setMode(2);
                surface.setColor(color);
                mAxis.setSurface(surface);
            }

            if (mChartArea != null) {
                DrawSurface surface = mChartArea.getSurface();
                surface.setMode(2);
                surface.setColor(color);
                mChartArea.setSurface(surface);
            }

            if (mGridLine != null) {
                DrawSurface surface = mGridLine.getSurface();
                surface.setMode(2);
                surface.setColor(color);
                mGridLine.setSurface(surface);
            }
        }
    }

    /**
     * Writes the colour to the edge named by index; an index outside 5 to 12 leaves the format
     * unchanged. The diagonal cases cast the format to ChartStyle, so a range whose border model
     * is not a ChartStyle throws ClassCastException for those indexes.
     */
    private void setColor(Color color, BorderStyleModel format) {
        switch (index) {
            case 7: // left edge
                format.setLeftColor(color);
                break;
            case 10: // right edge
                format.setRightColor(color);
                break;
            case 8: // top edge
                format.setTopColor(color);
                break;
            case 9: // bottom edge
                format.setBottomColor(color);
                break;
            case 11: // inside vertical
                format.setSecondInnerColor(color);
                break;
            case 12: // inside horizontal
                format.setFirstInnerColor(color);
                break;
            case 6: // diagonal up
                format.setDiagonalUpColor(color);
                ((ChartStyle) format).setDiagonalUpOverride(true);
                break;
            case 5: // diagonal down
                format.setDiagonalDownColor(color);
                ((ChartStyle) format).setDiagonalDownOverride(true);
                break;
        }
    }

    public Object getColor() {
        return getColorImpl();
    }

    /**
     * Takes the colour from the first backing object set, in the order style, range, series, axis,
     * plot area, gridlines. It then turns the colour's RGB into a VB colour Integer, or returns
     * null when there is no source or the edge has no colour.
     */
    public Object getColorImpl() {
        writeLog("Border::getColor");

        Color color = null;
        if (style != null) {
            color = style.getColor(this);
        } else if (mRange != null) {
            color = getColor(mRange.getBorderAttributes());
        } else if (mSeries != null) {
            color = mSeries.getSurface().getColor();
        } else if (mAxis != null) {
            color = mAxis.getSurface().getColor();
        } else if (mChartArea != null) {
            color = mChartArea.getSurface().getColor();
        } else if (mGridLine != null) {
            color = mGridLine.getSurface().getColor();
        }

        return color != null ? Integer.valueOf(Utilities.translateToVBColor(color.getRGB())) : null;
    }

    /**
     * Read-side mirror of the private colour setter; any index outside 5 to 12 yields null, which
     * getColorImpl reports as null.
     */
    private Color getColor(BorderStyleModel format) {
        switch (index) {
            case 7:
                return format.getLeftColor();
            case 10:
                return format.getRightColor();
            case 8:
                return format.getTopColor();
            case 9:
                return format.getBottomColor();
            case 11:
                return format.getSecondInnerColor();
            case 12:
                return format.getFirstInnerColor();
            case 6:
                return format.getSecondDiagonalColor();
            case 5:
                return format.getFirstDiagonalColor();
            default:
                return null;
        }
    }

    public void setColorIndex(Object o1) {
        // The Impl method is named as a string with its parameter types, so renaming
        // setColorIndexImpl or changing its signature has to be matched here.
        invoke(this, "setColorIndexImpl", new Class[]{Object.class}, new Object[]{o1});
    }

    public void setColorIndexImpl(Object o1) {
        writeLog("Border::setColorIndex(" + o1 + ")");
        if (o1 instanceof Number) {
            // The palette index is turned into a Color, and that colour's RGB int is passed on to
            // setColor.
            Color color = Utilities.getJavaColorFromVBColorIndex(((Number) o1).intValue(), 0);
            setColor(color.getRGB());
        }
    }

    public Object getColorIndex() {
        return invoke(this, "getColorIndexImpl", null, null);
    }

    /**
     * Reads the colour through the public getter, so one call logs twice. The VB colour int is
     * wrapped in a Color and mapped back to a palette index; without a numeric colour the result
     * is null.
     */
    public Object getColorIndexImpl() {
        writeLog("Border::getColorIndex");
        if (getColor() instanceof Number) {
            int color = ((Number) getColor()).intValue();
            return Utilities.getVBColorIndexFromJavaColor(new Color(color), 0);
        } else {
            return null;
        }
    }

    public void setLineStyle(Object o) {
        invoke(this, "setLineStyleImpl", new Class[]{Object.class}, new Object[]{o});
    }

    /**
     * Chart targets take the chart code from setLineStyle2, while style and range targets take an
     * internal line type plus width from the switch below. In every path an unsupported value
     * throws before any state is written.
     */
    public void setLineStyleImpl(Object o) {
        writeLog("Border::setLineStyle(" + o + ")");
        if (o instanceof Number) {
            int value = ((Number) o).intValue();
            if (mSeries != null) {
                DrawSurface surface2 = mSeries.getSurface();
                ShapeEditor editor = mSeries.getEditor();
                surface2.setMode(2);
                // A series whose line colour equals VB colour 0xffffff has that colour replaced
                // before the style is set. The replacement is derived from the shape and draw
                // state when the editor's originX is 2 or 4, and is palette index 255 otherwise.
                if (surface2.getColor().equals(Utilities.getJavaColorFromVBColor(0xffffff))) {
                    if (editor.getOriginX() == 2 || editor.getOriginX() == 4) {
                        int seriesIndex = mSeries.getSeriesIndex();
                        int sizeA = CommonKit.computeSizeA(editor.getSelectedShape(), editor.getDrawState(), 655360, seriesIndex, 72);
                        int pattern = ChartUtil.resolvePattern(editor.getSelectedShape(), editor.getDrawState());
                        int sizeB = CommonKit.computeSizeB(editor.getSelectedShape(), editor.getDrawState());
                        int sizeC = CommonKit.computeSizeC(editor.getSelectedShape(), editor.getDrawState());
                        int sizeD = CommonKit.computeSizeD(editor.getSelectedShape(), editor.getDrawState());
                        int sizeE = CommonKit.computeSizeE(editor.getSelectedShape(), 268435487, sizeA, -155);
                        Color color = ChartColors.getLineColor(editor.getSelectedShape(), seriesIndex, sizeA, sizeE, pattern, sizeC, sizeB, sizeD);
                        surface2.setColor(color);
                    } else {
                        surface2.setColor(Utilities.getJavaColorFromVBColor(Utilities.getJavaColorFromVBColorIndex(255, 0).getRGB()));
                    }
                }
                surface2.setLineStyleCode(setLineStyle2(value));
                mSeries.setSurface(surface2);
            } else if (mAxis != null) {
                DrawSurface surface2 = mAxis.getSurface();
                // Axis, plot area and gridlines share the helper, which also swaps out a 0xffffff
                // colour after setting the code.
                setLineStyle(setLineStyle2(value), surface2);
                mAxis.setSurface(surface2);
            } else if (mChartArea != null) {
                DrawSurface surface2 = mChartArea.getSurface();
                setLineStyle(setLineStyle2(value), surface2);
                mChartArea.setSurface(surface2);
            } else if (mGridLine != null) {
                DrawSurface surface2 = mGridLine.getSurface();
                setLineStyle(setLineStyle2(value), surface2);
                mGridLine.setSurface(surface2);
            } else {
                // Weight stays 0.0 only for xlLineStyleNone, which is stored as line type -1.
                float weight = 0.0f;
                int lineStyle;
                switch (value) {
                    case 1: // xlContinuous
                        lineStyle = 0;
                        weight = 0.75f;
                        break;
                    case -4115: // xlDash
                        lineStyle = 2;
                        weight = 0.25f;
                        break;
                    case 5: // xlDashDotDot
                        lineStyle = 5;
                        weight = 0.5f;
                        break;
                    case -4118: // xlDot
                        // xlDash and xlDot share line type 2 and differ only in width (0.25 vs
                        // 0.5); getLineStyle relies on that width to tell them apart when reading
                        // back.
                        lineStyle = 2;
                        weight = 0.5f;
                        break;
                    case -4119: // xlDouble
                        lineStyle = 6;
                        weight = 0.75f;
                        break;
                    case 4: // xlDashDot
                        lineStyle = 4;
                        weight = 0.5f;
                        break;
                    case 13: // xlSlantDashDot
                        lineStyle = 4;
                        weight = 1.5f;
                        break;
                    case -4142: // xlLineStyleNone
                        lineStyle = -1;
                        break;
                    default:
                        throw new MacroRunException("无效参数");
                }
                // A style takes the pair directly; a range writes it into the edge chosen by index
                // and then hands the model back to the range.
                if (style != null) {
                    style.setLineStyle(lineStyle, weight, this);
                } else if (mRange != null) {
                    BorderStyleModel format = mRange.getBorderAttributes();
                    setLineStyle(lineStyle, weight, format);
                    if (getColor(format) == null) {
                        setColor(null, format);
                    }
                    mRange.applyBorderAttributes(format);
                }
            }
        }
    }

    /**
     * Writes the line type and width to the edge named by index; an index outside 5 to 12 changes
     * nothing. The diagonal cases also set ChartStyle flags for both line and weight, so they need
     * the format to be a ChartStyle.
     */
    private void setLineStyle(int lineStyle, float weight, BorderStyleModel format) {
        switch (index) {
            case 7:
                format.setLeftType(lineStyle);
                format.setLeftWidth(weight);
                break;
            case 10:
                format.setRightType(lineStyle);
                format.setRightWidth(weight);
                break;
            case 8:
                format.setTopType(lineStyle);
                format.setTopWidth(weight);
                break;
            case 9:
                format.setBottomType(lineStyle);
                format.setBottomWidth(weight);
                break;
            case 11:
                format.setSecondInnerType(lineStyle);
                format.setSecondInnerWidth(weight);
                break;
            case 12:
                format.setFirstInnerType(lineStyle);
                format.setFirstInnerWidth(weight);
                break;
            case 6:
                format.setDiagonalUpStyle(lineStyle);
                format.setDiagonalUpWidth(weight);
                ((ChartStyle) format).setDiagonalUpLineFlag(true);
                ((ChartStyle) format).setDiagonalUpWeightFlag(true);
                break;
            case 5:
                format.setDiagonalDownStyle(lineStyle);
                format.setDiagonalDownWidth(weight);
                ((ChartStyle) format).setDiagonalDownLineFlag(true);
                ((ChartStyle) format).setDiagonalDownWeightFlag(true);
                break;
        }

    }

    /** Maps an Excel line style constant to the chart line style code. */
    private int setLineStyle2(int value) {
        // Both xlDot (-4118) and xlDash (-4115) map to code 3, which getLineStyle2 reads back as
        // -4115. xlDouble (-4119) and xlSlantDashDot (13) have no chart code here, so they throw
        // for chart targets even though ranges and styles accept them.
        switch (value) {
            case -4142:
                return 0;
            case -4118:
                return 3;
            case -4115:
                return 3;
            case 1:
                return 1;
            case 4:
                return 5;
            case 5:
                return 4;
            default:
                throw new MacroRunException("无效参数");
        }
    }

    /**
     * The style code is set before the colour check, so the surface is in mode 2 with its new code
     * whichever colour it ends up with.
     */
    private void setLineStyle(int lineStyle, DrawSurface surface2) {
        surface2.setMode(2);
        surface2.setLineStyleCode(lineStyle);
        initBorderColor(surface2);
    }


    /**
     * Only a colour equal to VB colour 0x00ffffff is replaced, by the colour of palette index 255;
     * any other colour is kept. The surface must already have a colour, since equals is called on
     * it.
     */
    public void initBorderColor(DrawSurface surface2) {
        Color borderColor = surface2.getColor();
        if (borderColor.equals(Utilities.getJavaColorFromVBColor(0x00ffffff))) {
            surface2.setColor(Utilities.getJavaColorFromVBColor(Utilities.getJavaColorFromVBColorIndex(255, 0).getRGB()));
        }
    }

    public Object getLineStyle() {
        return invoke(this, "getLineStyleImpl", null, null);
    }


    /**
     * A range edge whose line style is mixed (-3) throws MacroRunException instead of returning a
     * value; chart targets answer from the surface's line style kind.
     */
    public Object getLineStyleImpl() {
        writeLog("Border::getLineStyle");
        if (style != null) {
            return getLineStyle(null);
        } else if (mRange != null) {
            BorderStyleModel format = mRange.getBorderAttributes();
            int ret = getLineStyle(format);
            if (ret != -3) {
                return ret;
            }
            throw new MacroRunException("line style is null");
        } else if (mSeries != null) {
            DrawSurface surface1 = mSeries.getSurface();
            return getLineStyle2(surface1);
        } else if (mAxis != null) {
            DrawSurface surface1 = mAxis.getSurface();
            return getLineStyle2(surface1);
        } else if (mChartArea != null) {
            DrawSurface surface1 = mChartArea.getSurface();
            return getLineStyle2(surface1);
        } else if (mGridLine != null) {
            DrawSurface surface1 = mGridLine.getSurface();
            return getLineStyle2(surface1);
        }
        return null;
    }

    /** Returns the Excel line style of this border, or -3 when no line style is set. */
    private int getLineStyle(BorderStyleModel format) {
        int lineStyle;
        float weight;
        // For a style the format argument is never read, which is why callers on the style path
        // pass null.
        if (style != null) {
            lineStyle = style.getLineStyle(this);
            weight = style.getLineWidth(this);
        } else {
            switch (index) {
                case 7:
                    lineStyle = ((ChartStyle) format).isBottomMixed() ? -3 : format.getLeftType();
                    weight = format.getLeftWidth();
                    break;
                case 10:
                    lineStyle = ((ChartStyle) format).isRightMixed() ? -3 : format.getRightType();
                    weight = format.getRightWidth();
                    break;
                case 8:
                    lineStyle = ((ChartStyle) format).isTopMixed() ? -3 : format.getTopType();
                    weight = format.getTopWidth();
                    break;
                case 9:
                    lineStyle = ((ChartStyle) format).isLeftMixed() ? -3 : format.getBottomType();
                    weight = format.getBottomWidth();
                    break;
                case 11:
                    lineStyle = ((ChartStyle) format).isSecondInnerMixed() ? -3 : format.getSecondInnerType();
                    weight = format.getSecondInnerWidth();
                    break;
                case 12:
                    lineStyle = ((ChartStyle) format).isFirstInnerMixed() ? -3 : format.getFirstInnerType();
                    weight = format.getFirstInnerWidth();
                    break;
                case 6:
                    lineStyle = ((ChartStyle) format).isSecondDiagonalMixed() ? -3 : format.getRightType();
                    weight = format.getRightWidth();
                    break;
                case 5:
                    lineStyle = ((ChartStyle) format).isFirstDiagonalMixed() ? -3 : format.getFirstDiagonalType();
                    weight = format.getLeftWidth();
                    break;
                default:
                    // An index outside 5 to 12 reads as xlLineStyleNone, so setColorImpl then also
                    // adds a continuous line for it.
                    return -4142;
            }
        }
        if (lineStyle == -3) {
            return -3;
        }
        // Each stored type and width pair is mapped back to the Excel constant that
        // setLineStyleImpl stores it as. For example, type 2 with width 0.5 returns -4118 (xlDot)
        // and type 4 with width 1.5 returns 13.
        if (lineStyle == -1) {
            return -4142;
        } else if (lineStyle == 0) {
            if (weight == 0.75f) {
                return 1;
            }
        } else if (lineStyle == 2) {
            if (weight == 0.25f) {
                return -4115;
            } else if (weight == 0.5f) {
                return -4118;
            }
        } else if (lineStyle == 4) {
            if (weight == 0.5f) {
                return 4;
            } else if (weight == 1.5f) {
                return 13;
            }
        } else if (lineStyle == 5) {
            if (weight == 0.5f) {
                return 5;
            }
        } else if (lineStyle == 6) {
            if (weight == 0.75f) {
                return -4119;
            }
        }
        // A pair that matches no constant returns the raw internal type. For example, setWeight
        // with xlMedium stores type 0 and width 1.5, which comes back here as 0 rather than 1.
        return lineStyle;
    }

    /**
     * Inverse of setLineStyle2, except that code 3 always reads as xlDash. Kinds 1, 3, 4, 5 and 0
     * map to 1, -4115, 5, 4 and -4142; any other kind yields -1.
     */
    public int getLineStyle2(DrawSurface surface) {
        int lineStyleKind = surface.getLineStyleKind();
        if (lineStyleKind == 1) {
            return 1;
        } else if (lineStyleKind == 3) {
            return -4115;
        } else if (lineStyleKind == 5) {
            return 4;
        } else if (lineStyleKind == 4) {
            return 5;
        } else if (lineStyleKind == 0) {
            return -4142;
        } else {
            return -1;
        }
    }

    public void setWeight(Object o) {
        invoke(this, "setWeightImpl", new Class[]{Object.class}, new Object[]{o});
    }

    /**
     * The style or range path runs first and throws on an unsupported weight before
     * applyBorderAttributes, so the range stays unchanged in that case. Chart targets are then
     * checked with separate ifs and receive the value as a raw weight code.
     */
    public void setWeightImpl(Object o) {
        writeLog("Border::setWeight(" + o + ")");
        if (o instanceof Number) {
            int weight1 = ((Number) o).intValue();
            if (style != null) {
                setWeight(weight1, null);
            } else if (mRange != null) {
                BorderStyleModel format = mRange.getBorderAttributes();
                setWeight(weight1, format);
                if (getColor(format) == null) {
                    setColor(null, format);
                }
                mRange.applyBorderAttributes(format);
            }
            // Only the series path turns xlMedium into code 3 and clears the surface colour; axis
            // and gridlines store the weight value exactly as given.
            if (mSeries != null) {
                DrawSurface surface2 = mSeries.getSurface();
                surface2.setMode(2);
                // xlMedium maps to chart weight code 3
                if (weight1 == -4138){
                    weight1 = 3;
                }
                surface2.setWeightCode(weight1);
                surface2.setColor(null);
                mSeries.setSurface(surface2);
            }

            if (mAxis != null) {
                DrawSurface surface2 = mAxis.getSurface();
                surface2.setMode(2);
                surface2.setWeightCode(weight1);
                mAxis.setSurface(surface2);
            }

            if (mGridLine != null) {
                DrawSurface surface2 = mGridLine.getSurface();
                surface2.setMode(2);
                surface2.setWeightCode(weight1);
                mGridLine.setSurface(surface2);
            }
        }
    }

    /**
     * Every accepted weight also resets the line type, to 0 or to 1 for xlHairline. For example, a
     * dashed edge (type 2, width 0.25) set to xlThick becomes type 0, width 2.25, so setting a
     * weight drops any dash pattern.
     */
    private void setWeight(int weight1, BorderStyleModel format) {
        int lineStyle;
        float weight2;
        switch (weight1) {
            case 2: // xlThin
                lineStyle = 0;
                weight2 = 0.75f;
                break;
            case -4138: // xlMedium
                lineStyle = 0;
                weight2 = 1.5f;
                break;
            case 4: // xlThick
                lineStyle = 0;
                weight2 = 2.25f;
                break;
            case 1: // xlHairline
                lineStyle = 1;
                weight2 = 0.25f;
                break;
            default:
                throw new MacroRunException("无效参数");
        }
        if (style != null) {
            style.setLineStyle(lineStyle, weight2, this);
        } else {
            setLineStyle(lineStyle, weight2, format);
        }
    }

    public Object getWeight() {
        return invoke(this, "getWeightImpl", null, null);
    }

    /**
     * The line style and width are bucketed into an Excel weight. For example, a style holding
     * type 0 at 2.25pt gives line style 0 from getLineStyle, and since 2.25 exceeds every limit
     * the result is 4 (xlThick).
     */
    public Object getWeightImpl() {
        writeLog("Border::getWeight");

        int lineStyle;
        float weight;
        if (style != null) {
            lineStyle = getLineStyle(null);
            weight = style.getLineWidth(this);
        } else if (mRange != null) {
            BorderStyleModel format = mRange.getBorderAttributes();
            lineStyle = getLineStyle(format);
            if (lineStyle == -3) {
                throw new MacroRunException("line style is null");
            }
            weight = format.getTopWidth();
        } else {
            // Chart targets return straight from the surface's weight kind and skip the bucketing
            // below.
            if (mSeries != null) {
                DrawSurface surface1 = mSeries.getSurface();
                return getWeight2(surface1);

            } else if (mAxis != null) {
                DrawSurface surface1 = mAxis.getSurface();
                return getWeight2(surface1);

            } else if (mChartArea != null) {
                DrawSurface surface1 = mChartArea.getSurface();
                return getWeight2(surface1);

            } else if (mGridLine != null) {
                DrawSurface surface1 = mGridLine.getSurface();
                return getWeight2(surface1);
            }
            return null;

        }
        if (lineStyle == -1) {
            return 2;
        }
        // Tests run from thinnest to thickest, so the first limit the width falls under wins: up
        // to 0.25pt is xlHairline, up to 0.75pt xlThin, up to 1.5pt xlMedium, and anything above
        // is xlThick.
        if (lineStyle == -4115 || weight <= 0.25f) {
            return 1;
        } else if (lineStyle == 1 || weight <= 0.75f) {
            return 2;
        } else if (lineStyle == 13 || weight <= 1.5f) {
            return -4138;
        } else {
            return 4;
        }
    }

    /**
     * Weight kinds 1 to 4 map to xlHairline (1), xlThin (2), xlMedium (-4138) and xlThick (4); any
     * other kind returns null.
     */
    public Object getWeight2(DrawSurface surface) {
        int weightKind = surface.getWeightKind();
        if (weightKind == 1) {
            return 1;
        } else if (weightKind == 2) {
            return 2;
        } else if (weightKind == 3) {
            return -4138;
        } else if (weightKind == 4) {
            return 4;
        } else {
            return null;
        }
    }
}
