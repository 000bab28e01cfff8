package app.export.html;

import java.awt.Color;
import java.util.Hashtable;
import org.milato.tree.DefaultIValue;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.doc.util.TextEditor;
import doc.api.model.range.CellRef;

public class FontStyleWriter {

    private WpDocument document;

    private AttrStyleManager propertyReader;

    protected float baseHeight;

    protected CellRef baseRange;

    protected DefaultIValue attributes = new DefaultIValue();

    protected boolean fullStyle;

    protected CellRef baseCell;

    protected boolean flagSet;

    protected int counter;

    protected Hashtable attributeCache;

    protected Hashtable borderCache;

    protected CellRef baseProps;

    protected int borderIndex;

    private IntList attrBuffer = new IntList();

    protected int lastCombineKey = -1;

    protected TextEditor layout;

    private short[] borderData;

    protected float minTextIndent;

    protected float marginTop;

    protected void addBorder(short[] source, DefaultIValue target, int context,
            boolean optimize, String attr, String altAttr) {
        float width = propertyReader.getPercent203(source);
        int style = propertyReader.getValue205(source);

        // A zero or negative width, or style -2, writes nothing at all, not even "none".
        if (width <= 0.0F || style == -2) {
            return;
        }

        // Context 6 is the only one that passes true to adjustFontSize. It is also the only
        // context that gets mso-border-shadow below.
        width = adjustFontSize(width, context == 6, style);
        String colorName = ColorNames.toColorName(propertyReader.getColor204(source), "windowtext");
        String widthStr = Float.toString(width) + "pt";

        // The value starts with a space so it can follow an art name directly, e.g.
        // "thin-thick-small-gap red 1.5pt" plus altAttr.
        String value = new StringBuilder(" ").append(colorName).append(" ").append(widthStr).append(altAttr).toString();

        // Asymmetric styles are split into separate top/left and bottom/right variants
        if (style == 8 || style == 9 || style == 11 || style == 12
                || style == 4 || style == 5 || style == 22 || style == 23) {
            // The optimize flag decides which contexts get the split. With optimize set, contexts
            // 6 and 7 split. Without it, only context 5 splits. Every other context writes one
            // combined value under attr.
            if (optimize) {
                if (context == 6 || context == 7) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    // Styles 4, 8 and 11 step up to their partner and the rest step down, so 8
                    // gives 9 and 9 gives 8. The swap happens after the top/left values are built,
                    // so those keep the original style.
                    if (style != 4 && style != 8 && style != 11) {
                        style--;
                    } else {
                        style++;
                    }
                    String bottomValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            } else {
                if (context == 5) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    if (style != 4 && style != 8 && style != 11) {
                        style--;
                    } else {
                        style++;
                    }
                    String bottomValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            }
        } else if (style != 20 && style != 21) {
            if (style != 14 && style != 15) {
                String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                target.addAttribute(attr, fullValue);
            } else if (optimize) {
                if (context == 7) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    // 29 - style swaps the pair, so 14 gives 15 and 15 gives 14.
                    String shortName = mapBorderArt(29 - style);
                    String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            } else {
                if (context == 5 || context == 6) {
                    String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                    target.addAttribute("mso-border-top-alt", topValue);
                    target.addAttribute("mso-border-left-alt", topValue);
                    String shortName = mapBorderArt(29 - style);
                    String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                    target.addAttribute("mso-border-bottom-alt", bottomValue);
                    target.addAttribute("mso-border-right-alt", bottomValue);
                    target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                    target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
                } else {
                    String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                    target.addAttribute(attr, fullValue);
                }
            }
        } else if (optimize) {
            if (context == 7) {
                String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                target.addAttribute("mso-border-top-alt", topValue);
                target.addAttribute("mso-border-left-alt", topValue);
                // 41 - style swaps the pair, so 20 gives 21 and 21 gives 20.
                String shortName = mapBorderArt(41 - style);
                String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                target.addAttribute("mso-border-bottom-alt", bottomValue);
                target.addAttribute("mso-border-right-alt", bottomValue);
                target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
            } else {
                String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                target.addAttribute(attr, fullValue);
            }
        } else {
            if (context == 5 || context == 6) {
                String topValue = new StringBuilder(mapBorderArt(style)).append(altAttr).toString();
                target.addAttribute("mso-border-top-alt", topValue);
                target.addAttribute("mso-border-left-alt", topValue);
                String shortName = mapBorderArt(41 - style);
                String bottomValue = new StringBuilder(shortName).append(altAttr).toString();
                target.addAttribute("mso-border-bottom-alt", bottomValue);
                target.addAttribute("mso-border-right-alt", bottomValue);
                target.addAttribute("mso-border-color-alt", new StringBuilder(colorName).append(altAttr).toString());
                target.addAttribute("mso-border-width-alt", new StringBuilder(widthStr).append(altAttr).toString());
            } else {
                String fullValue = new StringBuilder(mapBorderArt(style)).append(value).toString();
                target.addAttribute(attr, fullValue);
            }
        }

        // The shadow flag is added for context 6 whether or not a split happened above.
        if (context == 6) {
            target.addAttribute("mso-border-shadow", new StringBuilder("yes").append(altAttr).toString());
        }
    }

    /**
     * Each side takes its own style name, or writes mso-*-alt "none" when it is absent or of type
     * -2. A null cell writes nothing. With optimize set, the CSS side goes to the border-*
     * property. Otherwise both values go to the same mso-*-alt name.
     */
    protected void addBorders(DefaultIValue target, CellStyle2 cell, boolean optimize) {
        if (cell != null) {

            // top
            if (cell.hasTopBorder
                    && cell.topBorderType != -2) {
                addBorderLine(cell.topBorderColor,
                        cell.topBorderType,
                        cell.topBorderWidth,
                        target,
                        optimize ? "border-top" : "mso-border-top-alt",
                        "mso-border-top-alt");
            } else {
                target.addAttribute("mso-border-top-alt", "none");
            }

            // left
            if (cell.hasLeftBorder
                    && cell.leftBorderType != -2) {
                addBorderLine(cell.leftBorderColor,
                        cell.leftBorderType,
                        cell.leftBorderWidth,
                        target,
                        optimize ? "border-left" : "mso-border-left-alt",
                        "mso-border-left-alt");
            } else {
                target.addAttribute("mso-border-left-alt", "none");
            }

            // bottom
            if (cell.hasBottomBorder
                    && cell.bottomBorderType != -2) {
                addBorderLine(cell.bottomBorderColor,
                        cell.bottomBorderType,
                        cell.bottomBorderWidth,
                        target,
                        optimize ? "border-bottom" : "mso-border-bottom-alt",
                        "mso-border-bottom-alt");
            } else {
                target.addAttribute("mso-border-bottom-alt", "none");
            }

            // right
            if (cell.hasRightBorder
                    && cell.rightBorderType != -2) {
                addBorderLine(cell.rightBorderColor,
                        cell.rightBorderType,
                        cell.rightBorderWidth,
                        target,
                        optimize ? "border-right" : "mso-border-right-alt",
                        "mso-border-right-alt");
            } else {
                target.addAttribute("mso-border-right-alt", "none");
            }

        }
    }

    protected void addBorderLine(Color color,
                int borderType,
                float width,
                DefaultIValue target,
                String cssAttrName,
                String msAttrName) {
        // A missing border is written as an explicit "none" under cssAttrName only.
        if (width <= 0.0F || borderType == -2) {
            target.addAttribute(cssAttrName, "none");
            return;
        }

        width = adjustFontSize(width, false, borderType);
        String colorName = ColorNames.toColorName(color, "windowtext");

        StringBuffer buffer = new StringBuffer();
        // && binds tighter than ||, so this covers types 2, 4 and 5, types 7 through 21, or any
        // width under 1pt. These get a plain CSS keyword plus a separate mso art value. All other
        // types get only the art name, written under cssAttrName.
        if (borderType == 2
                || borderType == 4
                || borderType == 5
                || borderType > 6
                && borderType < 22
                || width < 1.0F) {
            // css
            buffer.append(mapBorderStyle(borderType));
            buffer.append(" ");
            buffer.append(colorName);
            buffer.append(" ");
            // The CSS width is raised to at least 1pt while the mso value keeps the real width.
            // For example, 0.5 is written as "1.0pt" in CSS and "0.5pt" in the mso value.
            buffer.append(Float.toString(width < 1.0F ? 1.0F : width));
            buffer.append("pt");
            target.addAttribute(cssAttrName, buffer.toString());

            // The buffer is reused, so it must be emptied before the mso value is built.
            buffer.setLength(0);

            // microsoft art
            buffer.append(mapBorderArt(borderType));
            buffer.append(" ");
            buffer.append(colorName);
            buffer.append(" ");
            buffer.append(Float.toString(width));
            buffer.append("pt");
            target.addAttribute(msAttrName, buffer.toString());
        } else {
            buffer.append(mapBorderArt(borderType));
            buffer.append(" ");
            buffer.append(colorName);
            buffer.append(" ");
            buffer.append(Float.toString(width));
            buffer.append("pt");
            target.addAttribute(cssAttrName, buffer.toString());
        }

    }

    /**
     * Turns a border type into the nearest CSS border-style keyword. Any type not listed falls
     * back to "solid".
     */
    private String mapBorderStyle(int artId) {
        String result;
        switch (artId) {
            case 0:
            case 17:
            case 19:
                result = "solid";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                result = "double";
                break;
            case 1:
                result = "dotted";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                result = "dashed";
                break;
            case 20:
                result = "ridge";
                break;
            case 21:
                result = "groove";
                break;
            case 22:
                result = "outset";
                break;
            case 23:
                result = "inset";
                break;
            default:
                result = "solid";
        }
        return result;
    }

    /**
     * Turns a border type into its mso art name. The pairs 8/9, 11/12, 14/15, 20/21 and 22/23 are
     * mirror images, and addBorder relies on this. Unknown types give "solid".
     */
    private String mapBorderArt(int borderType) {
        String result;
        switch (borderType) {
            case 0:
                result = "solid";
                break;
            case 1:
                result = "dotted";
                break;
            case 2:
                result = "dash-small-gap";
                break;
            case 3:
                result = "dashed";
                break;
            case 4:
                result = "dot-dash";
                break;
            case 5:
                result = "dot-dot-dash";
                break;
            case 6:
                result = "double";
                break;
            case 7:
                result = "triple";
                break;
            case 8:
                result = "thin-thick-small-gap";
                break;
            case 9:
                result = "thick-thin-small-gap";
                break;
            case 10:
                result = "thin-thick-thin-small-gap";
                break;
            case 11:
                result = "thin-thick-medium-gap";
                break;
            case 12:
                result = "thick-thin-medium-gap";
                break;
            case 13:
                result = "thin-thick-thin-medium-gap";
                break;
            case 14:
                result = "thin-thick-large-gap";
                break;
            case 15:
                result = "thick-thin-large-gap";
                break;
            case 16:
                result = "thin-thick-thin-large-gap";
                break;
            case 17:
                result = "wave";
                break;
            case 18:
                result = "double-wave";
                break;
            case 19:
                result = "dash-dot-stroked";
                break;
            case 20:
                result = "three-d-emboss";
                break;
            case 21:
                result = "three-d-engrave";
                break;
            case 22:
                result = "outset";
                break;
            case 23:
                result = "inset";
                break;
            default:
                result = "solid";
        }
        return result;
    }

    /**
     * Page borders default to 24pt spacing on every side. A side's spacing is taken from the
     * section record only when that side's border is present.
     */
    private void addPageBorders(CellRef range, DefaultIValue target) {
        short[] sepM = propertyReader.getChildRecordOf(range);

        float topSpace = 24.0F;
        float rightSpace = 24.0F;
        float bottomSpace = 24.0F;
        float leftSpace = 24.0F;

        short[] borderM = propertyReader.getFontName2(range);
        // Only this branch writes all four sides at once in context 6. Otherwise each side is
        // written on its own, with context 0 through 3 for top, left, bottom and right.
        if (propertyReader.isEditable(propertyReader.getChildRecordOf(range))
                && borderM != null
                && borderM.length > 0) {
            writeBorders(borderM, target, 6, 2, "border", "mso-border-alt", "mso-page-border-art", "");

            topSpace = propertyReader.getMinHeight(sepM, false);
            leftSpace = propertyReader.getRowHeight(sepM, false);

            bottomSpace = propertyReader.getMaxWidth(sepM, false);
            rightSpace = propertyReader.getColumnWidth(sepM, false);
        } else {
            if (borderM != null) {
                writeBorders(borderM, target, 0, 2, "border-top", "mso-border-top-alt", "mso-page-border-top-art", "");
                topSpace = propertyReader.getMinHeight(sepM, false);
            }

            borderM = propertyReader.getFontStyle(range);
            if (borderM != null) {
                writeBorders(borderM, target, 1, 2, "border-left", "mso-border-left-alt", "mso-page-border-left-art", "");
                leftSpace = propertyReader.getRowHeight(sepM, false);
            }

            borderM = propertyReader.getFontFamily(range);
            if (borderM != null) {
                writeBorders(borderM, target, 2, 2, "border-bottom", "mso-border-bottom-alt", "mso-page-border-bottom-art", "");
                bottomSpace = propertyReader.getMaxWidth(sepM, false);
            }

            borderM = propertyReader.getFontVariant(range);
            if (borderM != null) {
                writeBorders(borderM, target, 3, 2, "border-right", "mso-border-right-alt", "mso-page-border-right-art", "");
                rightSpace = propertyReader.getColumnWidth(sepM, false);
            }
        }

        // Padding uses the CSS shorthand order: top, right, bottom, left. For example, "24.0pt
        // 24.0pt 24.0pt 24.0pt".
        String padding = new StringBuilder(Float.toString(topSpace)).append("pt").append(" ").append(Float.toString(rightSpace)).append("pt").append(" ").append(Float.toString(bottomSpace)).append("pt").append(" ").append(Float.toString(leftSpace)).append("pt").toString();
        target.addAttribute("padding", padding);

        if (propertyReader.isLocked2(sepM)) {
            target.addAttribute("mso-page-border-display", "first-page");
        }

        // This writes the same key as the first-page case above and comes after it. When both
        // tests hold, this call is the later one.
        if (propertyReader.isHidden(sepM)) {
            target.addAttribute("mso-page-border-display", "all-pages-except-first");
        }

        if (propertyReader.getPageCount(sepM) == 0) {
            target.addAttribute("mso-page-border-offset-from", "text");
        }

        if (!propertyReader.isWrapped2(sepM)) {
            target.addAttribute("mso-page-border-z-order", "in-back");
        }

    }

    /**
     * Writes mso-columns only for more than one column. Even columns give "N even <spacing>pt".
     * Uneven columns list each width followed by its spacing. The last width may have no spacing
     * when spacings is shorter.
     */
    private void addColumns(CellRef range, DefaultIValue target) {

        int columnCount = propertyReader.getLineCount(range);
        if (columnCount > 1) {

            StringBuffer buffer = new StringBuffer(Integer.toString(columnCount)).append(" ");
            float[] widths = propertyReader.getTabStops2(range);
            float[] spacings = propertyReader.getIndentStops(range);

            // When either array is null, the value is just the count and a space, such as "3 ".
            if (widths != null && spacings != null) {

                if (!propertyReader.isFirstLineIndent(range)) {
                    buffer.append("not-even");

                    int length = widths.length;
                    for (int i = 0; i < length; i++) {
                        buffer.append(" ").append(widths[i]).append("pt");

                        if (i < spacings.length) {
                            buffer.append(" ").append(spacings[i]).append("pt");
                        }

                    }
                } else if (spacings.length > 0) {
                    buffer.append("even ").append(spacings[0]).append("pt");
                }

            }

            target.addAttribute("mso-columns", buffer.toString());

            if (propertyReader.isJustified(range)) {
                target.addAttribute("mso-column-separator", "solid");
            }

        }

    }

    /**
     * The context passed on depends on the range. An editable child record gives 6, a non-empty
     * tertiary array gives 5, and anything else gives 7.
     */
    protected void addTableBorders(CellRef range, DefaultIValue target, String pathSuffix) {
        short[] borderRef;

        borderRef = propertyReader.getSecondaryArray(range);

        if (borderRef != null && borderRef.length > 0) {
            short[] borderM = propertyReader.getTertiaryArray(range);
            if (propertyReader.isEditable(propertyReader.getChildRecordOf(range))) {
                writeBorders(borderRef, target, 6, 0, "border", "mso-border-alt", null, pathSuffix);
            } else if (borderM != null && borderM.length > 0) {
                writeBorders(borderRef, target, 5, 0, "border", "mso-border-alt", null, pathSuffix);
            } else {
                writeBorders(borderRef, target, 7, 0, "border", "mso-border-alt", null, pathSuffix);
            }
        } else if (SprmUtil.hasSprm(range, -307, document)) {

            short[] borderM = propertyReader.getSecondaryArray(baseRange);
            if (borderM != null && borderM.length > 0) {
                target.addAttribute("border", new StringBuilder("none").append(pathSuffix).toString());
            }

        }

    }

    /**
     * Padding starts at 0pt on every side. The spacing for a side is read only when that side has
     * a border, and padding is written only if some border was found.
     */
    private void addCellBorders(CellRef range, DefaultIValue target, String pathSuffix) {
        short[] sepM = propertyReader.getChildRecordOf(range);
        short[] borderM;

        float topSpace = 0.0F;
        float rightSpace = 0.0F;
        float bottomSpace = 0.0F;
        float leftSpace = 0.0F;

        boolean foundFlag = false;

        borderM = propertyReader.getTabStops(range);
        if (borderM != null && borderM.length > 0
                && propertyReader.isEditable(sepM)) {
            writeBorders(borderM, target, 6, 1, "border", "mso-border-alt", null, pathSuffix);

            topSpace = propertyReader.getMinHeight(sepM, true);
            leftSpace = propertyReader.getRowHeight(sepM, true);

            bottomSpace = propertyReader.getMaxWidth(sepM, true);
            rightSpace = propertyReader.getColumnWidth(sepM, true);

            foundFlag = true;

        } else {
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 0, 1, "border-top", "mso-border-top-alt", null, pathSuffix);

                topSpace = propertyReader.getMinHeight(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getFooterRows(range);
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 1, 1, "border-left", "mso-border-left-alt", null, pathSuffix);

                leftSpace = propertyReader.getRowHeight(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getHeaderRows(range);
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 2, 1, "border-bottom", "mso-border-bottom-alt", null, pathSuffix);

                bottomSpace = propertyReader.getMaxWidth(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getSectionBreaks(range);
            if (borderM != null && borderM.length > 0) {
                writeBorders(borderM, target, 3, 1, "border-right", "mso-border-right-alt", null, pathSuffix);

                rightSpace = propertyReader.getColumnWidth(sepM, true);
                foundFlag = true;
            }

            borderM = propertyReader.getTextures(range);
            if (borderM != null && borderM.length > 0) {
                // The between-border uses context 4 and does not change padding.
                writeBorders(borderM, target, 4, 1, "mso-border-between", "mso-border-between", null, pathSuffix);
                foundFlag = true;
            }

        }

        if (foundFlag) {
            String padding = new StringBuilder(Float.toString(topSpace)).append("pt").append(" ").append(Float.toString(rightSpace)).append("pt").append(" ").append(Float.toString(bottomSpace)).append("pt").append(" ").append(Float.toString(leftSpace)).append("pt").append(pathSuffix).toString();

            target.addAttribute("mso-padding-alt", padding);
            target.addAttribute("padding", padding);
        } else {
            // No own borders: clear any borders inherited from the base range
            borderM = propertyReader.getTabStops(baseRange);
            boolean borderFlag = false;
            if (borderM != null && borderM.length > 0) {
                borderFlag = true;
            } else {
                borderM = propertyReader.getFooterRows(baseRange);
                if (borderM != null && borderM.length > 0) {
                    borderFlag = true;
                } else {
                    borderM = propertyReader.getHeaderRows(baseRange);
                    if (borderM != null && borderM.length > 0) {
                        borderFlag = true;
                    } else {
                        borderM = propertyReader.getSectionBreaks(baseRange);
                        if (borderM != null && borderM.length > 0) {
                            borderFlag = true;
                        } else {
                            borderM = propertyReader.getTextures(baseRange);
                            if (borderM != null && borderM.length > 0) {
                                borderFlag = true;
                            }

                        }

                    }

                }

            }

            // "none" and zero padding are written only when the base range defines at least one of
            // the five border arrays. Otherwise nothing is added.
            if (borderFlag) {
                target.addAttribute("border", new StringBuilder("none").append(pathSuffix).toString());

                target.addAttribute("mso-padding-alt", new StringBuilder("0pt 0pt 0pt 0pt").append(pathSuffix).toString());
            }

        }

    }

    /**
     * A null shading array writes nothing.
     */
    private void addShadingSprm(DefaultIValue target, short[] shading, String styleSuffix) {
        if (shading == null) {
            return;
        }

        Color foreground = propertyReader.getColor229(shading);
        Color background = propertyReader.getColor212(shading);

        int pattern = propertyReader.getValue230(shading);
        addBackground(target, foreground, background, pattern, styleSuffix);
    }

    protected void addBackground(DefaultIValue target, Color foreground, Color background, int pattern, String styleSuffix) {
        addShadingWithPattern(target, foreground, background, pattern, false, styleSuffix);
    }

    protected void addShadingWithPattern(DefaultIValue target, Color foreground, Color background, int pattern, boolean shading, String suffix) {

        // A pattern of zero or below is a plain fill with the background color. The fill goes to
        // mso-shading when shading is true, and to background otherwise.
        if (pattern <= 0) {
            String value = new StringBuilder(ColorNames.toColorName(background, "transparent")).append(suffix).toString();

            if (shading) {
                target.addAttribute("mso-shading", value);
            } else {
                target.addAttribute("background", value);
            }
            return;
        }

        // CSS has no fill patterns, so the background color is approximated by blending. The
        // foreground is weighted by the pattern's coverage and the background by the rest. With
        // shading set, this CSS value is skipped.
        if (!shading) {
            // css
            float divider = toPatternThousandths(pattern) / 1000.0F;
            // A pattern with no entry maps to 0, so the blend gives the background color alone.
            Color patternForeground = blendColors(divider, foreground, (double) (1.0F - divider), background);
            String value = new StringBuilder(ColorNames.toColorName(patternForeground, "auto")).append(suffix).toString();
            target.addAttribute("background", value);
        }

        // microsoft
        String value = new StringBuilder(ColorNames.toColorName(background, "windowtext")).append(suffix).toString();
        target.addAttribute("mso-shading", value);

        value = new StringBuilder(patternName(pattern)).append(" ").append(ColorNames.toColorName(foreground, "auto")).append(suffix).toString();
        target.addAttribute("mso-pattern", value);

    }

    /**
     * A null first color is treated as black and a null second color as white. Each channel is
     * truncated to an int. The weights are meant to add up to 1, which keeps channels within 0 to
     * 255.
     */
    private Color blendColors(double colorReduction1, Color color1, double colorReduction2, Color color2) {

        if (color1 == null) {
            color1 = Color.BLACK;
        }
        if (color2 == null) {
            color2 = Color.WHITE;
        }

        int red = (int) (color1.getRed() * colorReduction1 + color2.getRed() * colorReduction2);
        int green = (int) (color1.getGreen() * colorReduction1 + color2.getGreen() * colorReduction2);
        int blue = (int) (color1.getBlue() * colorReduction1 + color2.getBlue() * colorReduction2);

        return new Color(red, green, blue);
    }

    /**
     * Gives the share of foreground in a pattern, in thousandths, such as 13 for 500. Patterns not
     * listed, including 0, give 0.
     */
    private int toPatternThousandths(int pattern) {
        int result = 0;

        switch (pattern) {
            case 53:
                result = 500;
                break;
            case 1:
                result = 1000;
                break;
            case 2:
                result = 50;
                break;
            case 3:
                result = 100;
                break;
            case 4:
                result = 125;
                break;
            case 5:
                result = 150;
                break;
            case 6:
                result = 200;
                break;
            case 7:
                result = 250;
                break;
            case 8:
                result = 300;
                break;
            case 9:
                result = 350;
                break;
            case 10:
                result = 375;
                break;
            case 11:
                result = 400;
                break;
            case 12:
                result = 450;
                break;
            case 13:
                result = 500;
                break;
            case 14:
                result = 550;
                break;
            case 15:
                result = 600;
                break;
            case 16:
                result = 625;
                break;
            case 17:
                result = 650;
                break;
            case 18:
                result = 700;
                break;
            case 19:
                result = 750;
                break;
            case 20:
                result = 800;
                break;
            case 21:
                result = 850;
                break;
            case 22:
                result = 875;
                break;
            case 23:
                result = 900;
                break;
            case 24:
                result = 950;
                break;
            case 41:
            case 44:
            case 47:
            case 50:
                // fall through
            case 42:
            case 45:
            case 48:
            case 51:
                // fall through
            case 43:
            case 46:
            case 49:
            case 52:
                result = 294;
                break;
            case 25:
            case 31:
            case 37:
            case 38:
            case 39:
            case 40:
                // fall through
            case 26:
            case 32:
                result = 133;
                break;
            case 27:
            case 33:
            case 58:
                // fall through
            case 28:
            case 34:
            case 54:
            case 59:
                // fall through
            case 29:
            case 35:
            case 60:
                // fall through
            case 30:
            case 36:
            case 57:
                result = 294;
                break;
            case 55:
                // fall through
            case 56:
                result = 250;
                break;
        }
        return result;
    }

}
