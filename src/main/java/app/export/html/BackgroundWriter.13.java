package app.export.html;

import app.drawing.reader.ObjectLayouter;
import app.chart.style.ColorPalette;
import app.slide.layout.SheetModel;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import java.awt.Color;
import java.util.HashMap;
import org.milato.Element;
import org.milato.QName;

public class BackgroundWriter {

    private String unit = "pt"; // NOI18N

    private WordHtmlExporter context;

    private HtmlTableExporter context2;

    private int exportMode;

    private ISolidObject currentObject;

    private SheetModel context3;

    private SheetModel2 sheet;

    private IntObjectTable connectorMap;

    private String imageFileName;

    protected ExportContext namespace;

    private PresentationExporter drawing;

    private SheetHtmlExporter commentAlignment;

    private PageUpdateTask chartHolder;

    private IntObjectTable elementCache;

    private HashMap attributeCache;

    protected HashMap styleMap;


    /**
     * Layout types without a case, such as 4 or 5, add no wrap element. Any failure is logged and
     * not rethrown.
     */
    private void writeTextWrap(Element element, ISolidObject shape) {
        try {
            byte wrapType = shape.getLayoutType();
            String wrapString = null;
            switch (wrapType) {
                case 2:
                    if (namespace.useThroughWrap) {
                        wrapString = "through"; // NOI18N
                        break;
                    }
                    // without through wrapping, falls back to square
                case 0:
                    wrapString = "square"; // NOI18N
                    break;
                case 1:
                    wrapString = "tight"; // NOI18N
                    break;
                case 3:
                    wrapString = "topAndBottom"; // NOI18N
                    break;
                case 6:
                    wrapString = "none"; // NOI18N
                    break;
                default:
                    break;
            }
            String sideString = null;
            byte sideValue = shape.getWrapTextType();
            if (sideValue == 1) {
                sideString = "left"; // NOI18N
            } else if (sideValue == 2) {
                sideString = "right"; // NOI18N
            } else if (sideValue == 3) {
                sideString = "largest"; // NOI18N
            }
            Element wrapNode = null;
            if (wrapString != null) {
                wrapNode = element.addElement(new QName("wrap", namespace.wrapNamespace)); // NOI18N
                wrapNode.addAttribute("type", wrapString); // NOI18N
            }
            // The side is dropped when there is no wrap type to attach it to.
            if (sideString != null) {
                if (wrapNode != null) {
                    wrapNode.addAttribute("side", sideString); // NOI18N
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

    }

    /**
     * A negative colorValue means the passed color is used as is. Otherwise the index is resolved
     * by palette or style, and a failed lookup becomes white.
     */
    private String colorToString(Color color, int colorValue, String white) {
        String temp = null;
        if (colorValue >= 0) {
            if (exportMode == 1) {
                colorValue = (short) colorValue;
                ColorPalette temp1 = AppContext2.getInstance(null).getColorPalette();
                if (temp1 != null) {
                    color = temp1.getColor(colorValue);
                }
            } else if (exportMode == 2) {
                colorValue = (short) colorValue;
                ColorPalette temp1 = AppContext2.getInstance(null).getColorPalette();
                if (temp1 != null) {
                    color = temp1.getColor(colorValue);
                }
            } else {
                color = ObjectLayouter.getColorFromStyle(context3, colorValue);
            }
            if (color == null) {
                color = Color.WHITE;
            }
        }
        if (color != null) {
            temp = ColorNames.toColorName(color, "white"); // NOI18N
        }
        if (temp == null) {
            temp = white;
        }
        // Indexes 0 to 7 get a bracketed suffix only outside modes 1 and 2. A negative value never
        // gets one.
        if (exportMode != 1 && exportMode != 2) {
            if (colorValue >= 0 && colorValue <= 7) {
                temp = temp + " [" + colorValue + "]"; // NOI18N
            }
        }
        return temp;
    }

    /**
     * Stop offsets are relative steps, so each stop sits at the running sum of the earlier steps,
     * in 16.16 fixed point. Offsets {0.25, 0.25} put the second stop at 16384 and the third at
     * 32768, written "0.5". Empty colors gives null.
     */
    private String buildCumulativeStops(Color[] colors, float[] offsets) {
        int len = colors.length;
        String result = null;
        float t = 0.0f;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                result = "0 " + colorToString(colors[i], -1, ""); // NOI18N
            } else {
                // Needs offsets to hold at least colors.length - 1 entries. t is updated only
                // after use, so stop i uses the offsets up to index i - 1.
                result = result + ";" + formatFloat((offsets[i - 1] + t) * 65536.0f) + " " + colorToString(colors[i], -1, ""); // NOI18N
                t = offsets[i - 1] + t;
            }
        }
        return result;
    }

    /**
     * Offsets here are absolute. Stop i uses offsets[i], so offsets[0] is never read and offsets
     * must be as long as colors.
     */
    private String buildStops(Color[] colors, float[] offsets) {
        int len = colors.length;
        String result = null;
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                result = "0 " + colorToString(colors[i], -1, ""); // NOI18N
            } else {
                result = result + ";" + formatFloat(offsets[i] * 65536.0f) + " " + colorToString(colors[i], -1, ""); // NOI18N
            }
        }
        return result;
    }

    /**
     * A value of 65536 means 1.0. Exact halves and ones are written as fractions, and anything
     * else keeps the "f" suffix, so 16384 becomes "16384.0f".
     */
    private String formatFloat(float v) {
        if (v == 32768f) {
            return "0.5"; // NOI18N
        } else if (v == -32768f) {
            return "-0.5"; // NOI18N
        } else if (v == 65536f) {
            return "1"; // NOI18N
        } else if (v == -65536f) {
            return "-1"; // NOI18N
        } else if (v == 0f) {
            // A zero position is left empty rather than written as "0".
            return ""; // NOI18N
        } else {
            return Float.toString(v).concat("f"); // NOI18N
        }
    }

    /**
     * Returns null when there is no table or no entry. A non-String entry fails the cast.
     */
    protected String getPropertyString(int index) {
        if (connectorMap != null) {
            Object te = connectorMap.get(index);
            if (te != null) {
                return (String) te;
            }
        }
        return null;
    }

    protected ISolidObject getShape() {
        return currentObject;
    }

    /**
     * Empties the table but keeps it for reuse.
     */
    public void releaseProperties() {
        if (connectorMap != null) {
            connectorMap.clear();
        }
    }

    /**
     * Tables are cleared before being dropped, so any other holder of the same table sees it
     * empty.
     */
    public void releaseAll() {
        unit = null;
        context = null;
        context2 = null;
        currentObject = null;
        context3 = null;
        sheet = null;
        imageFileName = null;
        namespace = null;
        drawing = null;
        commentAlignment = null;
        chartHolder = null;
        if (connectorMap != null) {
            connectorMap.clear();
            connectorMap = null;
        }
        if (elementCache != null) {
            elementCache.clear();
            elementCache = null;
        }
        if (attributeCache != null) {
            attributeCache.clear();
            attributeCache = null;
        }
        if (styleMap != null) {
            styleMap.clear();
            styleMap = null;
        }
    }

    // Throws the given throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased. The return type only lets callers write "throw
        // rethrow(e)", and the method never returns.
        throw (T) thrown;
    }

}
