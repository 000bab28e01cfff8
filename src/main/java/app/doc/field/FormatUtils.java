/*
 * Static conversion helpers for a document model. They read and write record headers and nested
 * length-prefixed containers, and translate between numbering kinds, built-in format ids,
 * date-field pictures, language ids, page sizes and effect flag values. A second group finds
 * placeholder shapes on a sheet model by placeholder type, looking one level into groups, and
 * decides which placeholders count as visible in a layout; findObjectByType and
 * findFirstObjectOfType feed findPlaceholderByKind, findPlaceholderByKindLayout, isMatchingTitle
 * and indexOfObject. Other methods build sheet models, sub-documents, hyperlink targets and
 * paragraph numbering, and register font substitutes with the document's binder. The theme color
 * helpers share one 12-slot order, turning names into slot indexes and back and resolving
 * attribute values through a palette. No state is kept between calls.
 */
package app.doc.field;

import game.commonkit.ColorUtil;
import game.commonkit.ShapeColors;
import game.commonkit.ThemeColorKit;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.AttrValues;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import doc.api.DocumentView;
import app.core.io.DataStream;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import app.dialog.insert.link.HyperlinkStyles;
import app.export.html.ColorParser;
import app.office.ooxml.ChartTheme;
import app.office.ooxml.ColorNames;
import app.drawing.reader.ObjectLayouter;
import app.shape.draw.ShapeUtil;
import app.grid.metrics.unit.UnitScale;
import app.hyperlink.dialog.BorderState;
import app.props.ColorScheme;
import app.shape.GroupShape;
import app.shape.ShapeObject;
import app.sheet.style.attr.SheetStyles;
import app.sheet.style.CellStyle;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.model.page.HeaderFooter;
import app.slide.layout.SlideLayout;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.model.page.ShapeSlot;
import app.slide.layout.SheetModel;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import doc.paragraph.Paragraph;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Element;

/**
 * Holds only static methods and no fields, so each result depends on the arguments and the objects
 * they reach. writeHeaderBlock is the one place where the order of writes inside a method matters.
 */
public class FormatUtils {
    /**
     * Reads an 8-byte record header into v, which must hold at least five ints. v[0] keeps the top
     * 12 bits of the first unsigned short and v[4] its low 4 bits. v[1] is the second unsigned
     * short and v[2] the signed body length. Example: a first short of 0x0F12 gives v[0]=0x0F10
     * and v[4]=2.
     */
    public static void readFormatHeader(DataStream dataStream, int[] v) throws IOException {
        int len;
        len = dataStream.readUShort();
        v[0] = len & 0xfff0;
        v[1] = dataStream.readUShort();
        v[2] = dataStream.readInt();
        // The position is read after all eight header bytes are consumed. So with a body length of
        // 40 and the header ending at offset 100, v[3] is 140, the first byte past the body.
        v[3] = v[2] + dataStream.getPosition();
        v[4] = len & 0x0f;
    }


    /**
     * Turns a numbering kind and its punctuation pattern into a built-in format id. The pattern is
     * classified by shape only: three chars are one form, two chars with ')' in slot 1 another,
     * and anything else the plain form. Several kinds ignore the pattern entirely. toFormatCode
     * maps most of the ids back to the kind.
     */
    public static int toBuiltinFormatId(short currencyCode, char[] chars) {
        int charCount = chars.length;
        switch (currencyCode) {
            // Example: kind 4 with a three-char pattern gives 8, with a pattern whose second char
            // is ')' gives 9, and with any other pattern gives 0.
            case 4:  return charCount == 3 ? 8 : (charCount == 2 && chars[1] == ')') ? 9 : 0;
            // Kind 0 is the only kind with four outcomes: 12, 2, 13 for a single char, and 3 for
            // the rest. 3 is also the default returned for unknown kinds.
            case 0:  return charCount == 3 ? 12 : (charCount == 2 && chars[1] == ')') ? 2 : (charCount == 1 ? 13 : 3);
            case 3:  return charCount == 3 ? 10 : (charCount == 2 && chars[1] == ')') ? 11 : 1;
            case 1:  return charCount == 3 ? 14 : (charCount == 2 && chars[1] == ')') ? 15 : 7;
            case 2:  return charCount == 3 ? 4 : (charCount == 2 && chars[1] == ')') ? 5 : 6;
            // From here several kinds share an id pair, and only a one-char pattern changes the
            // result. Example: kind 37 with one char gives 16, with two or more gives 17.
            case 39: case 37: return charCount == 1 ? 16 : 17;
            case 28: return 18;
            case 18: return 19;
            case 35: case 33: return charCount == 1 ? 21 : 22;
            case 46: return 23;
            case 48: return 24;
            case 47: return 25;
            case 36: case 10: case 17: return charCount == 1 ? 26 : 27;
            case 50: return 36;
            case 14: return charCount == 1 ? 28 : 29;
            case 49: return 40;
            case 53: return charCount == 3 ? 32 : (charCount == 2 && chars[1] == ')') ? 31 : 30;
            case 54: return charCount == 3 ? 35 : (charCount == 2 && chars[1] == ')') ? 34 : 33;
            // Kind 51 has no three-char form, so a three-char pattern falls to 37 like the plain
            // form.
            case 51: return (charCount == 2 && chars[1] == ')') ? 39 : 37;
            default: return 3;
        }
    }


    /**
     * Maps a built-in format id back to a numbering kind, reversing toBuiltinFormatId for the ids
     * it produces. Ids 8 and 9 both return 4, so the punctuation form is lost. Ids 19 and 20 both
     * return 18, and id 38 returns 10. Unknown ids return 0, which is also the kind for ids 2, 3,
     * 12 and 13.
     */
    public static byte toFormatCode(short fmtId) {
        switch (fmtId) {
            case 0: case 8: case 9: return 4;
            case 1: case 10: case 11: return 3;
            case 2: case 3: case 12: case 13: return 0;
            case 4: case 5: case 6: return 2;
            case 7: case 14: case 15: return 1;
            case 16: case 17: return 39;
            case 18: return 28;
            case 19: case 20: return 18;
            case 21: case 22: return 35;
            case 23: return 46;
            case 24: return 48;
            case 25: return 47;
            case 26: case 27: case 38: return 10;
            case 28: case 29: return 14;
            case 30: case 31: case 32: return 53;
            case 33: case 34: case 35: return 54;
            case 36: return 50;
            case 37: case 39: return 51;
            case 40: return 49;
            default: return 0;
        }
    }


    /**
     * Reads the picture from a date field argument and classifies it. It appends exactly one
     * language id to dest and returns a style index. An empty or null argument, an unrecognized
     * picture, or a '@' not placed before '|' yields language 0 and index 17. The if-else chain is
     * ordered, so the first branch listing a picture decides its result.
     */
    public static int parseDateFormat(String fieldArg, IntList dest) {
        int valueDelimIdx;
        int pipeIdx;
        String value;

        if (fieldArg == null || fieldArg.length() == 0) {
            dest.add(0);
            return 17;
        }

        pipeIdx = fieldArg.indexOf('|');
        valueDelimIdx = fieldArg.indexOf('@');

        // Without '|', the picture is everything after the first '@'. With no '@' either, indexOf
        // returns -1 and substring(0) takes the whole argument. Example: the argument DATE \@
        // yyyy/M/d gives yyyy/M/d.
        if (pipeIdx == -1) {
            value = fieldArg.substring(valueDelimIdx + 1).trim();
        } else if (valueDelimIdx >= pipeIdx) {
            dest.add(0);
            return 17;
        } else {
            // With both markers, the picture is the trimmed text between them. Example: x@ d-MMM
            // |y gives d-MMM.
            value = fieldArg.substring(fieldArg.indexOf('@') + 1, fieldArg.indexOf('|')).trim();
        }

        // A picture still starting with '@' loses that char and its last char. The quote check
        // below then runs on what is left.
        if ('@' == (value.charAt(0))) {
            value = value.substring(1, value.length() - 1);
        }

        // Surrounding double quotes are dropped by cutting the first and last chars. So a quoted
        // M/d/yyyy becomes M/d/yyyy, which matches a later branch returning language 1033 and
        // index 0.
        if (value.charAt(0) == '\"') {
            value = value.substring(1, value.length() - 1);
        }

        if ("".equals(value) || "yyyy-M-d".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 0;
        } else if ("d/M/yyyy".equals(value) || "yyyy/M/d".equals(value) || "yyyy/MM/dd".equals(value)) {
            dest.add(2052);
            return 4;
        } else if ("".equals(value)) {
            dest.add(2052);
            return 6;
        } else if ("".equals(value) || "".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 1;
        } else if ("[DBNum1]yyyy年M月".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 5;
        } else if ("aaaa".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 2;
        } else if ("".equals(value)) {
            dest.add(2052);
            return 7;
        } else if ("[DBNum1]yyyy年M月d日".equals(value) || "".equals(value)) {
            dest.add(1028);
            return 7;
        } else if ("".equals(value)) {
            dest.add(2052);
            return 8;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(1028);
            return 8;
        } else if ("".equals(value)) {
            dest.add(2052);
            return 8;
        } else if ("".equals(value) || "".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 9;
        } else if ("".equals(value) || "".equals(value) || "".equals(value) || "".equals(value)) {
            dest.add(1028);
            return 9;
        } else if ("".equals(value)) {
            dest.add(1028);
            return 11;
        } else if ("".equals(value)) {
            dest.add(1028);
            return 12;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 10;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(1028);
            return 10;
        } else if ("".equals(value) || "".equals(value) || "".equals(value) || "".equals(value)) {
            dest.add(2052);
            return 11;
        } else if ("".equals(value) || "".equals(value) || "".equals(value)) {
            dest.add(1028);
            return 11;
        } else if ("".equals(value)) {
            dest.add(2052);
            return 12;
        } else if ("".equals(value)) {
            dest.add(1028);
            return 12;
        } else if ("".equals(value)) {
            // The 1033 group starts here. Its indexes reuse the numbers of the earlier groups, so
            // an index alone does not identify a picture.
            dest.add(1033);
            return 9;
        } else if ("".equals(value)) {
            dest.add(1033);
            return 10;
        } else if ("M/d/yyyy".equals(value) || "".equals(value) || "M.d.yyyy".equals(value) || "yyyy-MM-d".equals(value)) {
            dest.add(1033);
            return 0;
        } else if ("".equals(value) || "d-MMM".equals(value) || "MMM-yy".equals(value) || "".equals(value)) {
            dest.add(1033);
            return 6;
        } else if ("".equals(value)) {
            dest.add(1033);
            return 5;
        } else if ("".equals(value) || "".equals(value) || "dd-MMM-yy".equals(value) || "".equals(value) || "d-MMM-yy".equals(value)) {
            dest.add(1033);
            return 4;
        } else if ("".equals(value) || "MMM. d, yy".equals(value) || "".equals(value)) {
            dest.add(1033);
            return 3;
        } else if ("".equals(value)) {
            dest.add(1033);
            return 2;
        } else if ("".equals(value)) {
            dest.add(1033);
            return 1;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(1033);
            return 7;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(1033);
            return 8;
        } else if ("".equals(value)) {
            dest.add(1033);
            return 11;
        } else if ("".equals(value)) {
            dest.add(1033);
            return 12;
        } else if ("[$-411]yyyy/m/d".equals(value)) {
            dest.add(1041);
            return 0;
        } else if ("[$-411]yyyy年m月d日".equals(value)) {
            dest.add(1041);
            return 3;
        } else if ("".equals(value)) {
            dest.add(1041);
            return 1;
        } else if ("".equals(value)) {
            dest.add(1041);
            return 7;
        } else if ("".equals(value)) {
            dest.add(1041);
            return 8;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(1041);
            return 11;
        } else if ("".equals(value) || "".equals(value)) {
            dest.add(1041);
            return 12;
        } else if ("[$-411]ggge年m月d日".equals(value) || "".equals(value) || "".equals(value)) {
            dest.add(1041);
            return 2;
        } else if ("[$-411]ggge年m月".equals(value)) {
            dest.add(1041);
            return 5;
        } else if ("".equals(value)) {
            dest.add(1041);
            return 6;
        } else {
            dest.add(0);
            return 17;
        }
    }


    /**
     * Translates a field style number into a format index within a language's table. The language
     * comes from getDefaultLanguage(innerCalendarType): 2052 for 0 and 2, 1033 for 1, and 0
     * otherwise. So inner type 0 or 2 selects the 2052 table, and every other inner type falls
     * through to the final table. Numbers without a case in the chosen table return 0.
     */
    public static int mapFormatIndexForLocale(int cjkCalendar, int innerCalendarType) {
        int id = getDefaultLanguage(innerCalendarType);

        if (id == 1041) {
            switch (cjkCalendar) {
                case 0:
                    return 0;
                case 1:
                case 3:
                    return 3;
                case 2:
                case 4:
                    return 1;
                case 5:
                    return 7;
                case 6:
                    return 8;
                case 7:
                case 9:
                    return 11;
                case 8:
                case 10:
                    return 12;
                case 11:
                case 12:
                case 15:
                    return 2;
                case 13:
                    return 5;
                case 14:
                    return 6;
            }
            return 0;
        }
        if (id == 1028) {
            switch (cjkCalendar) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 7;
                case 3:
                    return 8;
                case 4:
                    return 4;
                case 5:
                    return 12;
            }
            return 0;
        }
        // Example: inner type 0 with style number 15 returns 9, style 4 returns 6, and style 22
        // has no case and returns 0.
        if (id == 2052) {
            switch (cjkCalendar) {
                case 0:
                case 9:
                    return 1;
                case 1:
                case 2:
                case 5:
                    return 4;
                case 3:
                case 6:
                case 7:
                    return 0;
                case 4:
                    return 6;
                case 8:
                    return 5;
                case 10:
                case 13:
                    return 2;
                case 11:
                    return 7;
                case 12:
                    return 8;
                case 14:
                case 18:
                    return 10;
                case 15:
                case 16:
                case 17:
                    return 9;
                case 19:
                case 20:
                    return 11;
                case 21:
                    return 12;
            }
            return 0;
        }
        // Final table, reached for language ids 1033 and 0. Example: style 2 gives 5, style 16
        // gives 1 and style 22 gives 12.
        switch (cjkCalendar) {
            case 0:
            case 1:
            case 6:
                return 0;
            case 2:
                return 5;
            case 3:
            case 7:
            case 11:
            case 12:
            case 13:
                return 6;
            case 4:
            case 5:
            case 8:
            case 9:
                return 4;
            case 10:
            case 14:
            case 15:
                return 3;
            case 16:
                return 1;
            case 17:
                return 7;
            case 18:
                return 8;
            case 19:
                return 9;
            case 20:
                return 10;
            case 21:
                return 11;
            case 22:
                return 12;
        }
        return 0;
    }

    /**
     * Looks up a format index for slot lang in a per-locale table. Locales 0 and 1031 both use the
     * 2052 table. A lang outside 0..12 returns 0 before any table is built. Each table is a fresh
     * 13-int array, so unassigned slots read as 0.
     */
    public static int lookupFormatTable(int lang, short locale) {
        short mapped;
        if (locale == 0) {
            mapped = 2052;
        } else if (locale == 1031) {
            mapped = 2052;
        } else {
            mapped = locale;
        }

        if (mapped == 1028) {
            if (lang < 0 || lang > 12) {
                return 0;
            }
            int[] table = new int[13];

            table[0] = 1;
            table[4] = 10;
            table[7] = 16;
            table[8] = 17;
            table[9] = 21;
            table[10] = 22;
            table[11] = 23;
            table[12] = 25;
            // Example for 1028: lang 9 returns 21, while lang 2 is never assigned and returns 0.
            return table[lang];
        } else if (mapped == 1041) {
            if (lang < 0 || lang > 12) {
                return 0;
            }
            int[] table = new int[13];

            table[0] = 1;
            table[4] = 2;
            table[5] = 8;
            table[6] = 16;
            table[7] = 11;
            table[8] = 12;
            table[9] = 20;
            table[10] = 22;
            table[11] = 20;
            table[12] = 22;
            return table[lang];
        } else if (mapped == 2052) {
            if (lang < 0 || lang > 12) {
                return 0;
            }
            int[] table = new int[13];

            table[0] = 1;
            table[2] = 10;
            table[3] = 1;
            table[4] = 1;
            table[5] = 8;
            table[6] = 4;
            table[7] = 11;
            table[8] = 12;
            table[9] = 17;
            table[10] = 18;
            table[11] = 19;
            table[12] = 21;
            // Example: locale 0 is treated as 2052, so lang 6 returns 4 and lang 1 returns 0.
            return table[lang];
        }

        // All other locales use this table, where slot 0 stays 0 and lang 4 returns 9.
        if (lang < 0 || lang > 12) {
            return 0;
        }
        int[] table = new int[13];

        table[1] = 16;
        table[2] = 10;
        table[3] = 15;
        table[4] = 9;
        table[5] = 11;
        table[6] = 13;
        table[7] = 17;
        table[8] = 18;
        table[9] = 19;
        table[10] = 20;
        table[11] = 21;
        table[12] = 22;

        return table[lang];
    }

    /**
     * Returns true once a second object with placeholder type 14 is found. It counts top-level
     * children and the direct members of composite children, which are cast to GroupShape. The
     * flag first carries across groups, so one match at top level and one inside a group count as
     * a duplicate. Group members are visited from last to first; the order does not change the
     * answer.
     */
    public static boolean hasDuplicatePlaceholder(SheetModel smodel) {
        int i;
        ISolidObject o;
        boolean first;

        first = false;
        // Children are fetched by position 0..getChildCount()-1 through findChildById.
        for (i = 0; i < smodel.getChildCount(); i++) {
            o = smodel.findChildById(i);

            if (o.isComposite()) {
                int j;
                ISolidObject[] objs;

                objs = ((GroupShape) o).getObjects();

                for (j = objs.length; j > 0; j--) {
                    if (objs[j - 1].getPlaceHolderType() == 14) {
                        if (first) {
                            return true;
                        } else {
                            first = true;
                        }
                    }
                }
            } else {
                if (o.getPlaceHolderType() == 14) {
                    if (first) {
                        return true;
                    } else {
                        first = true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Finds the placeholder for a slot kind by trying types in priority order. Kind 0 tries 13,
     * then 15, then 17; kind 1 tries 14, 16, then 18. Kind 2 returns the second type-14 object,
     * and only when a layout record exists and is compact. Any other kind returns null. Each try
     * scans the whole sheet, so an earlier type found anywhere beats a later type.
     */
    public static ISolidObject findPlaceholderByKind(SheetModel smodel, int kind) {
        switch (kind) {
            case 0: {
                ISolidObject obj = findFirstObjectOfType(smodel, 13, false);
                if (obj == null) {
                    obj = findFirstObjectOfType(smodel, 15, false);
                }

                if (obj == null) {
                    obj = findFirstObjectOfType(smodel, 17, false);
                }
                return obj;
            }
            case 1: {
                ISolidObject obj = findFirstObjectOfType(smodel, 14, false);
                if (obj == null) {
                    obj = findFirstObjectOfType(smodel, 16, false);
                }
                if (obj == null) {
                    obj = findFirstObjectOfType(smodel, 18, false);
                }
                return obj;
            }
            case 2:
                // Kind 2 shares type 14 with kind 1; second=true skips the first match, which is
                // the one kind 1 would return.
                if (smodel.getLayoutRecord() != null && smodel.getLayoutRecord().isCompact()) {
                    return findFirstObjectOfType(smodel, 14, true);
                }
                return null;
            default:
                return null;
        }
    }


    /**
     * Same priority search as findPlaceholderByKind but through findObjectByType, with canNull
     * passed as its layout filter. When canNull is true, only objects whose layout position is 0
     * or more are eligible. Kind 1 adds type 25 as a last fallback.
     */
    public static ISolidObject findPlaceholderByKindLayout(SheetModel smodel, int kind, boolean canNull) {
        switch (kind) {
            case 0: {
                ISolidObject obj = findObjectByType(smodel, 13, false, canNull);
                if (obj == null) {
                    obj = findObjectByType(smodel, 15, false, canNull);
                }

                if (obj == null) {
                    obj = findObjectByType(smodel, 17, false, canNull);
                }
                return obj;
            }
            case 1: {
                ISolidObject obj = findObjectByType(smodel, 14, false, canNull);
                if (obj == null) {
                    obj = findObjectByType(smodel, 16, false, canNull);
                }
                if (obj == null) {
                    obj = findObjectByType(smodel, 18, false, canNull);
                }

                if (obj == null) {
                    obj = findObjectByType(smodel, 25, false, canNull);
                }
                return obj;
            }
            case 2:
                if (smodel.getLayoutRecord() != null && smodel.getLayoutRecord().isCompact()) {
                    return findObjectByType(smodel, 14, true, canNull);
                }
                return null;
            default:
                return null;
        }
    }


    /**
     * Returns the first object of placeholder type phType, or with second=true the second one.
     * Children are visited in index order, and composite children one level deep in array order.
     * The flag bl counts across both levels, so for children [A(14), group[B(14)]] with
     * second=true the result is B. With layout=true, objects with a negative layout position are
     * skipped and not counted. Returns null when there are too few matches.
     */
    public static ISolidObject findObjectByType(SheetModel sm, int phType, boolean second, boolean layout) {
        ISolidObject tmp;
        int i;
        int j;
        int len;

        boolean bl = false;
        for (i = 0; i < sm.getChildCount(); i++) {
            tmp = sm.findChildById(i);
            if (tmp.isComposite()) {
                ISolidObject[] objs;
                objs = ((GroupShape) tmp).getObjects();

                for (j = 0, len = objs.length; j < len; j++) {
                    if (objs[j].getPlaceHolderType() == phType) {
                        // The condition reduces to: layout is false, or the layout position is not
                        // negative.
                        if ((layout && objs[j].getLayoutPosition() >= 0) || layout == false) {
                            if (!second) {
                                return objs[j];
                            } else {
                                if (bl) {
                                    return objs[j];
                                } else {
                                    bl = true;
                                }
                            }
                        }
                    }
                }
            } else {
                if (tmp.getPlaceHolderType() == phType) {
                    if ((layout && tmp.getLayoutPosition() >= 0) || layout == false) {
                        if (!second) {
                            return tmp;
                        } else {
                            if (bl) {
                                return tmp;
                            } else {
                                bl = true;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Same walk and second-match counting as findObjectByType, without the layout filter. Objects
     * with a negative layout position therefore still count for findPlaceholderByKind and
     * isMatchingTitle.
     */
    public static ISolidObject findFirstObjectOfType(SheetModel sm, int phType, boolean second) {
        ISolidObject tmp;
        int i;
        int j;
        int len;

        boolean bl = false;
        for (i = 0; i < sm.getChildCount(); i++) {
            tmp = sm.findChildById(i);
            if (tmp.isComposite()) {
                ISolidObject[] objs;
                objs = ((GroupShape) tmp).getObjects();

                for (j = 0, len = objs.length; j < len; j++) {
                    if (objs[j].getPlaceHolderType() == phType) {
                        if (!second) {
                            return objs[j];
                        } else {
                            if (bl) {
                                return objs[j];
                            } else {
                                bl = true;
                            }
                        }
                    }
                }
            } else {
                if (tmp.getPlaceHolderType() == phType) {
                    if (!second) {
                        return tmp;
                    } else {
                        if (bl) {
                            return tmp;
                        } else {
                            bl = true;
                        }
                    }
                }
            }
        }

        return null;
    }


    /**
     * Sorts placeholder types into three groups: 0 for 1, 3, 13, 15, 17 and 27; 1 for 10 and 16; 2
     * for 2, 14, 18, 25, 26 and 28; and -1 for anything else. Types 13/15/17 line up with the
     * kind-0 search list and 14/18 with kind 1. Type 16, though tried by the kind-1 search, lands
     * in group 1.
     */
    public static byte classifyLayoutType(int layoutType) {
        switch (layoutType) {
            case 15:
            case 13:
            case 17:
            case 1:
            case 3:
            case 27:
                return 0;

            case 16:
            case 10:
                return 1;

            case 14:
            case 18:
            case 2:
            case 26:
            case 28:
            case 25:
                return 2;
        }

        return -1;
    }


    /**
     * Tests whether the range's first row has one particular attribute shape. It reads the
     * attribute list of the range item at (start, 0), which must be an FtRangeAttr, under one
     * table key. It reads the list of the text item at (start, 1), which must be a TextLeaf, under
     * another key. The result is true only when the second list is empty and the first has 3
     * entries, or has 6 entries including -328.
     */
    public static boolean isSpecialRange(RowSpanElement range, DoorData dd) {
        int start = range.getStartIndex(null);

        short[] attrs;
        AttrTable att = dd.getBinder().getAttrTable();

        attrs = att.getAttrData(268435469, ((FtRangeAttr) dd.getRoot().getItem(start, 0)).getAttrs());

        if (att.getAttrData(268435470, ((TextLeaf) dd.getRoot().getItem(start, 1)).getAttrs()).length == 0) {
            if (attrs.length == 3 || (attrs.length == 6 && SprmUtil.contains(attrs, -328))) {
                return true;
            }
        }

        return false;
    }


    /**
     * Writes three nested containers, the second also holding an extra record and a string, with
     * the writeObjectList container innermost. The length slots are filled only after everything
     * is written: each container's int at start+4 becomes end - start - 8, its size minus an
     * 8-byte header. Example: if writeObjectList emits 36 bytes, the innermost length becomes 36.
     */
    public static void writeHeaderBlock(DataStream buf, Vector parts) throws IOException {
        int start = buf.getPosition();
        ObjectLayouter.writeAnchorIndices(5000, 15, 0, buf);

        int start1 = buf.getPosition();
        ObjectLayouter.writeAnchorIndices(5002, 15, 0, buf);
        ObjectLayouter.writeAnchorIndices(4026, 0, 14, buf);
        buf.writeString("");

        int start2 = buf.getPosition();
        ObjectLayouter.writeAnchorIndices(5003, 0, 0, buf);

        writeObjectList(buf, parts);

        int end = buf.getPosition();
        // All lengths are patched inner to outer from the same end position, after writeObjectList
        // returns. That is why every container's length covers all of its nested content.
        buf.writeIntAt(start2 + 4, end - start2 - 8);
        buf.writeIntAt(start1 + 4, end - start1 - 8);
        buf.writeIntAt(start + 4, end - start - 8);
    }


    /**
     * True when the slide has an outline and either has no range or has a range that fails
     * isSpecialRange. It returns false only without an outline, or for an outline with a special
     * range.
     */
    public static boolean needsRefresh(PresentationSlide ps, DoorData dd) {
        if (ps.getOutline() != null && (!ps.hasRange() || ps.hasRange() && !isSpecialRange(ps.getRange(), dd))) {
            return true;
        }

        return false;
    }


    /**
     * Builds a placeholder shape for a text range. It inherits master attributes from the object
     * at slot 5 of the model's header/footer when both exist; otherwise masterAtt stays null. The
     * text content is created first, the shape wraps it, and setSolidObject links the content back
     * to the shape. The result has the read flag set and placeholder type 12.
     */
    public static ISolidObject createPlaceholderObject(RowSpanElement range, DocumentModel sm) {
        HeaderFooter hf;
        ISolidObject po;
        TextContent ps;
        int[] masterAtt = null;
        DoorData dd;

        hf = sm.getHeaderFooter();
        if (hf != null) {
            po = hf.getObjectAt(5);
            if (po != null) {
                masterAtt = po.getMasterAtt();
            }
        }

        dd = sm.getDocument();
        ps = new TextContent(range, null, sm.getDocument().getBinder().getAttrTable(), dd, 14);

        po = new ShapeObject(dd, ps, 1, masterAtt, null);
        po.setFCReadFlag(true);
        ps.setSolidObject(po);
        po.setPlaceHolderType(12);

        return po;
    }

    /**
     * Writes a container of entries from parts and patches its length at start+4 as end - start -
     * 8. Each int[] entry takes 18 bytes and stores its first two ints as shorts. Each Integer
     * entry takes 12 bytes for -1, 16 bytes for -4, or 14 bytes with the value written as an int.
     * An Integer of -2 stops the loop, and later elements are not written.
     */
    private static void writeObjectList(DataStream buf, Vector parts) throws IOException {
        int start;
        int end;

        start = buf.getPosition();
        ObjectLayouter.writeAnchorIndices(4012, 0, 0, buf);

        int i = 0;
        while (i < parts.size()) {
            if (!(parts.get(i) instanceof Integer)) {
                if (parts.get(i) instanceof int[]) {
                    // Only the first two ints are read, so each int[] element needs at least two
                    // entries, and writeShort keeps 16 bits of each.
                    int x = ((int[]) parts.get(i))[0];
                    int y = ((int[]) parts.get(i))[1];

                    buf.writeZeros(3);
                    buf.writeByte(3);

                    buf.writeByte(1);

                    buf.writeZeros(1);

                    buf.writeShort(x);
                    buf.writeShort(y);

                    buf.writeZeros(8);
                    i++;
                }
                continue;
            }

            // -2 ends the list without writing an entry, so parts may carry trailing elements
            // after it.
            if (((Integer) parts.get(i)).intValue() == -2) {
                break;
            }

            int index = ((Integer) parts.get(i)).intValue();

            if (index == -1) {
                buf.writeZeros(12);
            } else if (index == -4) {
                buf.writeZeros(2);

                buf.writeUShort(32770);
                buf.writeUShort(65535);

                buf.writeZeros(10);
            } else {
                buf.writeZeros(2);

                // Index entries are 2 zero bytes, the short 128, the 4-byte index and 6 zero
                // bytes.
                buf.writeShort(128);
                buf.writeInt(index);

                buf.writeZeros(6);
            }
            i++;
        }

        end = buf.getPosition();

        buf.writeIntAt(start + 4, end - start - 8);
    }


    /**
     * Language 0 is accepted up front. The switch selector is the constant 1, so the result always
     * comes from case 1. Only 2052 and 1041 return true; every other id, 1033 and 1028 included,
     * returns false.
     */
    public static boolean isSupportedLanguage(short langId) {
        if (langId == 0) {
            return true;
        }
        switch (1) {
            case 0:
                return (langId == 2052 || langId == 1041 || langId == 1033);
            case 3:
                return (langId == 2052 || langId == 1041);
            case 2:
                return (langId == 1028);
            case 1:
                return (langId == 2052 || langId == 1041);
        }
        return false;
    }


    /**
     * Maps a page size to a size code by matching width and height in either orientation, so 4320
     * x 5760 is treated like 5760 x 4320. Several sizes accept a neighbour one unit off, such as
     * 8064 or 8065 against 6048, and 6238 through 6240 against 4320. Unmatched sizes return -1.
     */
    public static int mapPaperSize(int width, int height, int type, String orient) {
        if ((width == 5760 && height == 4320) || (width == 4320 && height == 5760)) {
            // Only the 5760/4320 size looks at type and orient, checked in this order. Type 0 or
            // orient screen gives 0; type 1 or letterPaper gives 1; type 4 or overhead gives 8.
            // Type 2 with a null orient falls out as 0.
            if (type == 0 || "screen".equals(orient)) {
                return 0;
            } else if (type == 1 || "letterPaper".equals(orient)) {
                return 1;
            } else if (type == 4 || "overhead".equals(orient)) {
                return 8;
            }
            return 0;
        } else if ((width == 7672 && height == 5754) || (width == 5754 && height == 7672)) {
            return 2;
        } else if (((width == 8064 || width == 8065) && height == 6048) || (width == 6048 && (height == 8064 || height == 8065))) {
            return 3;
        } else if ((width <= 6240 && width >= 6238 && height == 4320) || (width == 4320 && height <= 6240 && height >= 6238)) {
            return 4;
        } else if ((width == 6820 && (height == 5115 || height == 5114)) || ((width == 5115 || width == 5114) && height == 6820)) {
            return 5;
        } else if (((width == 4515 || width == 4516) && (height == 3387 || height == 3386)) || ((width == 3387 || width == 3386) && (height == 4515 || height == 4516))) {
            return 6;
        } else if (((width == 6480 || width == 6479) && height == 4320) || (width == 4320 && (height == 6480 || height == 6479))) {
            return 7;
        } else if ((width == 4608 && height == 576) || (width == 576 && height == 4608)) {
            return 9;
        }

        return -1;
    }


    /**
     * True only when the content text is exactly one carriage return or one line feed; null, empty
     * or longer text returns false.
     */
    public static boolean isLineBreakText(TextContent ps) {
        String firstText;
        firstText = ps.getContentText();
        if (firstText != null && firstText.length() == 1) {
            if (firstText.equals("\r") || firstText.equals("\n")) {
                return true;
            }
        }

        return false;
    }


    /**
     * Picks a value from one of four UnitScale tables: index 0, 1, 2 and 3 select metricsA,
     * metricsB, metricsC and metricsD. Index 4 always yields 1. A frequencyType at or past the
     * chosen table's length, or any other index, yields 0.
     */
    public static int getLookupValue(int index, int frequencyType) {
        int value = 0;

        if (index == 0 && frequencyType < UnitScale.metricsA.length) {
            value = UnitScale.metricsA[frequencyType];
        } else if (index == 2 && frequencyType < UnitScale.metricsC.length) {
            value = UnitScale.metricsC[frequencyType];
        } else if (index == 1 && frequencyType < UnitScale.metricsB.length) {
            value = UnitScale.metricsB[frequencyType];
        } else if (index == 3 && frequencyType < UnitScale.metricsD.length) {
            value = UnitScale.metricsD[frequencyType];
        } else if (index == 4) {
            value = 1;
        }

        return value;
    }

    /**
     * Converts an effect type and subtype into a flag value; pairs without a case return 0. Values
     * are often sums of the single flags 1, 2, 4 and 8: type 17 subtype 0 gives 10, and type 2
     * subtype 6 gives 9. Types 4 and 6 share one mapping, as do 5, 14 and 19, and also 8 and 13.
     */
    public static int mapBorderStyle(int borderType, int subtype) {
        int mappedType = 0;

        switch (borderType) {
            case 16:
                switch (subtype) {
                    case 0:
                        mappedType = 26;
                        break;
                    case 1:
                        mappedType = 42;
                        break;
                    case 2:
                        mappedType = 21;
                        break;
                    case 3:
                        mappedType = 37;
                        break;
                }
                break;
            case 6:
                if (subtype == 0) {
                    mappedType = 16;
                } else {
                    mappedType = 32;
                }
                break;

            case 4:
                if (subtype == 0) {
                    mappedType = 16;
                } else {
                    mappedType = 32;
                }
                break;

            case 17:
                switch (subtype) {
                    case 1:
                        mappedType = 4;
                        break;
                    case 2:
                        mappedType = 8;
                        break;
                    case 3:
                        mappedType = 2;
                        break;
                    case 4:
                        mappedType = 1;
                        break;
                    case 0:
                        mappedType = 10;
                        break;
                }
                break;
            case 23:
                switch (subtype) {
                    case 0:
                        mappedType = 16;
                        break;
                    case 1:
                        mappedType = 528;
                        break;
                    case 2:
                        mappedType = 272;
                        break;
                    case 3:
                        mappedType = 20;
                        break;
                    case 4:
                        mappedType = 24;
                        break;
                    case 5:
                        // Type 23 subtype 5 gives 120 here. mapBorderFlagsFromAttr returns 288 for
                        // the same subtype when the effect's mode is 0.
                        mappedType = 120;
                        break;
                }
                break;
            case 2:
                switch (subtype) {
                    case 2:
                        mappedType = 2;
                        break;
                    case 3:
                        mappedType = 1;
                        break;
                    case 0:
                        mappedType = 4;
                        break;
                    case 1:
                        mappedType = 8;
                        break;
                    case 6:
                        mappedType = 9;
                        break;
                    case 7:
                        mappedType = 3;
                        break;
                    case 4:
                        mappedType = 12;
                        break;
                    case 5:
                        mappedType = 6;
                        break;
                }
                break;
            case 3:
                if (subtype == 0) {
                    mappedType = 10;
                } else {
                    mappedType = 5;
                }
                break;
            case 21:
                switch (subtype) {
                    case 0:
                        mappedType = 1;
                        break;
                    case 1:
                        mappedType = 2;
                        break;
                    case 2:
                        mappedType = 3;
                        break;
                    case 3:
                        mappedType = 4;
                        break;
                    case 4:
                        mappedType = 8;
                        break;
                }
                break;
            case 22:
                switch (subtype) {
                    case 0:
                        mappedType = 4;
                        break;
                    case 1:
                        mappedType = 8;
                        break;
                    case 2:
                        mappedType = 2;
                        break;
                    case 3:
                        mappedType = 1;
                        break;
                }
                break;
            case 7:
                switch (subtype) {
                    case 0:
                        mappedType = 4;
                        break;
                    case 1:
                        mappedType = 8;
                        break;
                    case 2:
                        mappedType = 2;
                        break;
                    case 3:
                        mappedType = 1;
                        break;
                }
                break;
            case 18:
                switch (subtype) {
                    case 3:
                        mappedType = 3;
                        break;
                    case 2:
                        mappedType = 6;
                        break;
                    case 1:
                        mappedType = 9;
                        break;
                    case 0:
                        mappedType = 12;
                        break;
                }
                break;
            // For types 5, 14 and 19, subtype 1 is the only value giving 5; every other subtype
            // gives 10. This is the reverse of type 3, where only subtype 0 gives 10.
            case 5:
            case 14:
            case 19:
                if (subtype == 1) {
                    mappedType = 5;
                } else {
                    mappedType = 10;
                }
                break;

            case 8:
            case 13:
                if (subtype == 1) {
                    mappedType = 32;
                } else {
                    mappedType = 16;
                }
                break;

            case 12:
                switch (subtype) {
                    case 1:
                        mappedType = 8;
                        break;
                    case 2:
                        mappedType = 2;
                        break;
                    case 3:
                        mappedType = 1;
                        break;
                    case 0:
                        mappedType = 4;
                        break;
                }
                break;
        }
        return mappedType;
    }

    /**
     * Same mapping as mapBorderStyle, but the subtype and mode are read from the effect, and types
     * 4, 23 and 5 depend on the mode. Type 4 in mode 0 behaves like mapBorderStyle, in mode 1
     * returns 2, and in other modes 0. Type 5 no longer follows 14 and 19: subtype 0 gives 10 and
     * any other gives 5 in modes 0 and 2. Subtypes 2 and up therefore differ from mapBorderStyle.
     */
    public static int mapBorderFlagsFromAttr(int spid, AnimationEffect attr) {
        int flags = attr.getSubtype();
        int attrType = attr.getMode();
        int mapped = 0;
        switch (spid) {
            case 16:
                switch (flags) {
                    case 0:
                        mapped = 26;
                        break;
                    case 1:
                        mapped = 42;
                        break;
                    case 2:
                        mapped = 21;
                        break;
                    case 3:
                        mapped = 37;
                        break;
                }
                break;
            case 6:
                if (flags == 0) {
                    mapped = 16;
                } else {
                    mapped = 32;
                }
                break;
            case 4:
                if (attrType == 0) {
                    if (flags == 0) {
                        mapped = 16;
                    } else {
                        mapped = 32;
                    }
                } else if (attrType == 1) {
                    mapped = 2;
                }
                break;
            case 17:
                switch (flags) {
                    case 1:
                        mapped = 4;
                        break;
                    case 2:
                        mapped = 8;
                        break;
                    case 3:
                        mapped = 2;
                        break;
                    case 4:
                        mapped = 1;
                        break;
                    case 0:
                        mapped = 10;
                        break;
                }
                break;
            // Type 23 has separate tables for mode 0 and mode 2, and any other mode leaves 0.
            // Example: subtype 1 gives 544 in mode 2 but 528 in mode 0.
            case 23:
                if (attrType == 0) {
                    switch (flags) {
                        case 0:
                            mapped = 16;
                            break;
                        case 1:
                            mapped = 528;
                            break;
                        case 2:
                            mapped = 272;
                            break;
                        case 3:
                            mapped = 32;
                            break;
                        case 4:
                            mapped = 36;
                            break;
                        case 5:
                            mapped = 288;
                            break;
                    }
                } else if (attrType == 2) {
                    switch (flags) {
                        case 0:
                            mapped = 32;
                            break;
                        case 1:
                            mapped = 544;
                            break;
                        case 2:
                            mapped = 288;
                            break;
                        case 3:
                            mapped = 16;
                            break;
                        case 4:
                            mapped = 20;
                            break;
                        case 5:
                            mapped = 272;
                            break;
                    }
                }
                break;
            case 3:
                if (flags == 0) {
                    mapped = 10;
                } else {
                    mapped = 5;
                }
                break;
            case 21:
                switch (flags) {
                    case 0:
                        mapped = 1;
                        break;
                    case 1:
                        mapped = 2;
                        break;
                    case 2:
                        mapped = 3;
                        break;
                    case 3:
                        mapped = 4;
                        break;
                    case 4:
                        mapped = 8;
                        break;
                }
                break;
            case 22:
                switch (flags) {
                    case 0:
                        mapped = 4;
                        break;
                    case 1:
                        mapped = 8;
                        break;
                    case 2:
                        mapped = 2;
                        break;
                    case 3:
                        mapped = 1;
                        break;
                }
                break;
            case 7:
                switch (flags) {
                    case 0:
                        mapped = 4;
                        break;
                    case 1:
                        mapped = 8;
                        break;
                    case 2:
                        mapped = 2;
                        break;
                    case 3:
                        mapped = 1;
                        break;
                }
                break;
            case 18:
                switch (flags) {
                    case 0:
                        mapped = 12;
                        break;
                    case 1:
                        mapped = 9;
                        break;
                    case 2:
                        mapped = 6;
                        break;
                    case 3:
                        mapped = 3;
                        break;
                }
                break;
            case 5:
                if (attrType == 1) {
                    // In mode 1 the effect's custom value is returned as it is, with no range
                    // check.
                    mapped = attr.getCustomValue();
                } else if (attrType == 0 || attrType == 2) {
                    if (flags == 0) {
                        mapped = 10;
                    } else {
                        mapped = 5;
                    }
                }
                break;
            case 14:
            case 19:
                if (flags == 1) {
                    mapped = 5;
                } else {
                    mapped = 10;
                }
                break;
            case 8:
            case 13:
                if (flags == 1) {
                    mapped = 32;
                } else {
                    mapped = 16;
                }
                break;
            case 12:
                switch (flags) {
                    case 1:
                        mapped = 8;
                        break;
                    case 2:
                        mapped = 2;
                        break;
                    case 3:
                        mapped = 1;
                        break;
                    case 0:
                        mapped = 4;
                        break;
                }
                break;
        }
        return mapped;
    }

    /**
     * Syncs the body index with the layout position. With reset and a positive position, the
     * position is copied and returned. In every other case, position 0 included, the body index
     * becomes -1 and -1 is returned. A null object returns 0 and changes nothing.
     */
    public static int updateBodyIndex(ISolidObject partObj, boolean reset) {
        if (partObj == null) {
            return 0;
        }

        if (reset) {
            if (partObj.getLayoutPosition() > 0) {
                partObj.setBodyIndex(partObj.getLayoutPosition());

                return partObj.getLayoutPosition();
            }
        }
        partObj.setBodyIndex(-1);

        return -1;
    }

    /**
     * True only when the part has a body placeholder type and is the same object, by id, as the
     * second type-14 placeholder found by findFirstObjectOfType.
     */
    public static boolean isMatchingTitle(ISolidObject part, SheetModel sm) {
        ISolidObject tmpTitle;
        int type;

        type = part.getPlaceHolderType();
        if (ShapeUtil.isBodyType(type) == false) {
            return false;
        }

        tmpTitle = FormatUtils.findFirstObjectOfType(sm, 14, true);
        if (tmpTitle != null) {
            if (part.getObjectID() == tmpTitle.getObjectID()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Decides whether a placeholder shows in the current layout. It checks only sheets with no
     * layout record, or with a record whose type is neither 16 nor 99 or above; all others return
     * false. A negative layout position hides the part, and a title type is visible only at
     * position 0. A body type must match a body slot in the record; it is then visible at position
     * 1 or 2, or with visibleTitle only at position 2 in a compact layout.
     */
    public static boolean isLayoutVisible(ISolidObject part, SheetModel sm, boolean visibleTitle) {
        int type;
        int index;
        LayoutRecord record;

        record = sm.getLayoutRecord();
        if (record == null || (record.getType() != 16 && record.getType() < 99)) {
            index = part.getLayoutPosition();
            if (index < 0) {
                return false;
            }

            type = part.getPlaceHolderType();
            if (ShapeUtil.isTitleType(type)) {
                if (index == 0) {
                    return true;
                }
                return false;
            } else if (ShapeUtil.isBodyType(type)) {
                // With no layout record this check is skipped, so a body part at position 1 or 2
                // is visible.
                if (record != null && ShapeUtil.isBodyType(record.getPlaceholderType(index)) == false) {
                    return false;
                }

                if (visibleTitle) {
                    if (index == 2 && record != null && record.isCompact()) {
                        return true;
                    }
                    return false;
                } else if (index == 1 || index == 2) {
                    return true;
                }

                return false;
            }
        }
        return false;
    }


    /**
     * The second type-14 body placeholder is tested with visibleTitle=true, and every other part
     * with false.
     */
    public static boolean isVisibleObject(ISolidObject part, SheetModel sm) {
        return isLayoutVisible(part, sm, isMatchingTitle(part, sm));
    }


    /**
     * Adds up the lengths of the items of kind sizeType from index 1 upward, stopping at the first
     * null, so index 0 is never included. Each item must be a TextLeaf. The long accumulator keeps
     * large totals from overflowing an int.
     */
    public static long sumSizes(int sizeType, DoorData doorData) {
        long size = 0;
        int idx = 1;
        TextLeaf range;
        while ((range = (TextLeaf) doorData.
                getItem(sizeType, idx++)) != null) {
            size += range.getLength(null);

        }
        return size;

    }


    /**
     * Clamps both inputs to zero or more. Unless both are zero, it rebases them so that position
     * start becomes 1, and a rebased end of 0 or less is replaced by the rebased begin. Example:
     * (10, 3, 5) rebases to 6 and -1, so the result is {6, 6}; (0, 0, 5) stays {0, 0}.
     */
    public static int[] clampRange(int viewport, int rowspan, int start) {
        int idx0 = viewport;
        int idx1 = rowspan;

        if (idx0 < 0) {
            idx0 = 0;
        }
        if (idx1 < 0) {
            idx1 = 0;
        }

        if (idx0 != 0 || idx1 != 0) {
            idx0 = idx0 - (start - 1);
            idx1 = idx1 - (start - 1);
            if (idx1 <= 0) {
                idx1 = idx0;
            }

        }

        return new int[]{idx0, idx1};
    }


    /**
     * Returns o's position among the visible placeholders, in the order kind 0, kind 1, kind 2. A
     * kind-0 or kind-1 slot with no object still takes a position when the layout record reports a
     * left or right note. A found but hidden object does not take a position. Example: kind 0
     * visible but not o, kind 1 missing with a right note, kind 2 is o: the result is 2. When o
     * matches none, the result is 0, the same as a match in the first position.
     */
    public static int indexOfObject(PresentationSlide sm, ISolidObject o) {
        ISolidObject tmp;
        int index = 0;

        tmp = findPlaceholderByKindLayout(sm, 0, true);
        if (tmp != null && FormatUtils.isLayoutVisible(tmp, sm, false) == true) {
            if (tmp.getObjectID() == o.getObjectID()) {
                return index;
            } else {
                index++;
            }
        } else {
            // This branch reads the layout record without a null check, so a sheet missing a
            // kind-0 placeholder must have a record.
            if (tmp == null && sm.getLayoutRecord().hasLeftNote()) {
                index++;
            }
        }

        tmp = findPlaceholderByKindLayout(sm, 1, true);
        if (tmp != null && FormatUtils.isLayoutVisible(tmp, sm, false) == true) {
            if (tmp.getObjectID() == o.getObjectID()) {
                return index;
            } else {
                index++;
            }
        } else {
            if (tmp == null && sm.getLayoutRecord().hasRightNote()) {
                index++;
            }
        }

        tmp = findPlaceholderByKindLayout(sm, 2, true);
        // Kind 2 is tested with visibleTitle=true, so it is only found visible at position 2 in a
        // compact layout.
        if (tmp != null && FormatUtils.isLayoutVisible(tmp, sm, true) == true) {
            if (tmp.getObjectID() == o.getObjectID()) {
                return index;
            }
        }

        return 0;
    }


    /**
     * Marks the run as Latin or far-east according to the class of c, then appends it. A char in
     * neither class is appended with no script setter called. The setter is called before
     * appendRun, on the same attribute set.
     */
    public static void writeCharRun(char c, AttrStyleManager asm, String text, AttributeSet2 attset) {
        if (FontUtils.isCharInRange(c, false, 65)) {
            asm.setLatinRun(attset, text);
        } else if (FontUtils.isSymbolChar(c) || FontUtils.isFullWidthChar(c)) {
            asm.setFarEastRun(attset, text);
        }

        asm.appendRun(attset, text);
    }

    /**
     * Adds str to vec if it is not already there and stores its position as the effect's name
     * index, then clears the selected index to -1. A null vec is replaced by a new vector, so
     * callers must keep the returned one. Example: with vec [a, b], adding b sets index 1, and
     * adding c appends it and sets index 2.
     */
    public static Vector addUniqueString(AnimationEffect vi, String str, Vector vec) {
        if (vec == null) {
            vec = new Vector();
        }

        if (vec.contains(str)) {
            vi.setNameIndex(vec.indexOf(str));
        } else {
            vec.add(str);
            vi.setNameIndex(vec.size() - 1);
        }

        vi.setSelectedIndex(-1);

        return vec;
    }


    /**
     * For each scheme in itemList, and each non-null effect in it, calls updateItem on table 76 at
     * the effect's link index with null. Every element must be an AnimationScheme; a null or empty
     * list returns at once.
     */
    public static void applyCellLinks(Vector itemList, DoorData dd) {
        if (itemList == null || itemList.size() <= 0) {
            return;
        }

        int len = itemList.size();
        int j;
        int jn;
        AnimationEffect item;
        AnimationScheme scheme;

        for (int i = 0; i < len; i++) {
            scheme = (AnimationScheme) itemList.get(i);

            for (j = 0, jn = scheme.getEffectCount(); j < jn; j++) {
                item = scheme.getEffect(j);
                if (item != null) {
                    dd.updateItem(76, item.getLinkIndex(), null);
                }
            }
        }
    }

    /**
     * Walks the table's font names and registers an alias for each name ColorParser.hasText
     * accepts, the first time that name is seen in list. Names already in list are skipped, so a
     * list reused across calls registers each name once. Aliases are registered with charset,
     * family and pitch all 0.
     */
    public static void registerFontNames(DoorData dd, ArrayList list) {
        String[] fontNames = dd.getBinder().getAttrTable().getFontNames();
        for (int i = 0, len = fontNames.length; i < len; i++) {
            if (ColorParser.hasText(fontNames[i])) {
                if (list == null) {
                    list = new ArrayList();
                }

                if (list.contains(fontNames[i]) == false) {
                    list.add(fontNames[i]);

                    registerFontAlias(fontNames[i], 0, 0, 0, dd);
                }
            }
        }
    }

    /**
     * Chooses a substitute for fontName by exact comparison, case-sensitive except for one name;
     * the first match wins. It always ends by registering fontName with that substitute, which
     * stays null when nothing matches. The family is stored as a byte and charset and pitch as a
     * two-byte array.
     */
    public static void registerFontAlias(String fontName, int charset, int family, int pitch, DoorData dd) {
        String newName = null;
        if ("Monotype Sorts".equals(fontName)) {
            // This name also depends on the other arguments. Charset 2 with one of the listed
            // family or pitch values gets the first substitute; charset, family and pitch all 0
            // gets the second; anything else gets the third.
            if ((charset == 2) && (family == 4 || family == 6 || pitch == 2 || pitch == 0 || pitch == 7)) {
                newName = "Wingdings";
            } else if ((charset == 0) && (family == 0) && (pitch == 0)) {
                newName = "Arial";
            } else {
                newName = "Times New Roman";
            }
        } else if ("MT Extra".equals(fontName) || "Wingdings 2".equals(fontName) || "".equals(fontName) || "SymbolPS".equalsIgnoreCase(fontName)) {
            newName = "Symbol";
        } else if ("".equals(fontName) || "".equals(fontName) || "".equals(fontName)) {
            newName = "";
        } else if ("".equals(fontName) || "".equals(fontName)) {
            newName = "";
            if ("".equals(fontName)) {
                // This branch registers two extra entries before the final registration. The
                // second has family 0 and a zeroed two-byte array.
                FontUtils.registerFont(dd.getBinder(), new FontFileInfo(null, "", (byte) family, newName, new byte[]{(byte) charset, (byte) pitch}));
            } else {
                FontUtils.registerFont(dd.getBinder(), new FontFileInfo(null, "", (byte) family, newName, new byte[]{(byte) charset, (byte) pitch}));
            }
            FontUtils.registerFont(dd.getBinder(), new FontFileInfo(null, "", (byte) 0, "Arial Unicode MS", new byte[2]));
        } else if ("FrizQuadrata BT".equals(fontName) || "Times".equals(fontName) || "Siemens Sans".equals(fontName) || "".equals(fontName) || "Goudy".equals(fontName) ||
                "times new roman".equals(fontName) || "".equals(fontName) || "Goudy Old Style".equals(fontName) || "pinyin".equals(fontName)
                ) {
            newName = "Times New Roman";

        } else if ("OpenSymbol".equals(fontName) || "Arial MT Black".equals(fontName) || "Staccato222 BT".equals(fontName) || "Anastasia".equals(fontName) ||
                "Times-Roman".equals(fontName) || "Helvetica-Bold".equals(fontName) || "Helvetica 55 Roman".equals(fontName) || "MS UI Gothic".equals(fontName)) {
            newName = "Arial";
        } else if ("CourierPS".equals(fontName) || "Courier (W1)".equals(fontName) || "Andale Mono".equals(fontName) || "Courier".equals(fontName)) {
            newName = "Courier New";
        } else if ("Arial OUP".equals(fontName) || "Math B".equals(fontName) || "Sports".equals(fontName) || "Map Symbols".equals(fontName) ||
                "Legend".equals(fontName) || "CommonBullets".equals(fontName) || "ScriptBlack".equals(fontName) || "ZapfDingbats".equals(fontName)
                || "Zapf Dingbats".equals(fontName) || "MS Outlook".equals(fontName)) {
            newName = "Wingdings";
        } else if ("".equals(fontName)) {
            newName = "";
        } else if ("".equals(fontName) || "".equals(fontName)) {
            newName = "Arial Unicode MS";
        } else if ("".equals(fontName) || "STKaiti".equals(fontName)) {
            newName = "";
        } else if ("方正魏碑简体".equals(fontName) || "".equals(fontName) || "".equals(fontName) || "".equals(fontName) ||
                "Arial Unicode MS".equals(fontName) || "".equals(fontName) || "方正彩云简体".equals(fontName) || "Shruti".equals(fontName) || "方正小标宋简体".equals(fontName)) {
            newName = "";
        } else if ("方正粗宋简体".equals(fontName)) {
            newName = "";
        } else if ("".equals(fontName)) {
            newName = "";
        } else if ("经典空叠圆简".equals(fontName)) {
            newName = "";
        } else if ("方正综艺简体".equals(fontName)) {
            newName = "";
        } else if ("方正大黑简体".equals(fontName)) {
            newName = "";
        } else if ("方正琥珀简体".equals(fontName)) {
            newName = "";
        } else if ("方正准圆简体".equals(fontName)) {
            newName = "";
        } else if ("".equals(fontName)) {
            newName = "";
        } else if ("文鼎特粗宋简".equals(fontName)) {
            newName = "";
        } else if ("汉鼎简中行书".equals(fontName)) {
            newName = "";
        } else if ("方正超粗黑简体".equals(fontName)) {
            newName = "";
        } else if ("方正粗圆简体".equals(fontName)) {
            newName = "";
        } else if ("方正新舒体简体".equals(fontName)) {
            newName = "";
        } else if ("方正行楷简体".equals(fontName)) {
            newName = "";
        } else if ("方正康体简体".equals(fontName)) {
            newName = "";
        } else if ("".equals(fontName)) {
            newName = "";
        } else if ("方正黄草简体".equals(fontName)) {
            newName = "";
        } else if ("".equals(fontName)) {
            newName = "";
        } else if ("Segoe Light".equals(fontName) || "Segoe Semibold".equals(fontName) || "Arial Euro".equals(fontName)) {
            newName = "";
        } else if ("Segoe".equals(fontName)) {
            newName = "";
        } else if ("가는각진제목체".equals(fontName) || "".equals(fontName)) {
            newName = "Batang";
        } else if ("CordiaUPC".equals(fontName)) {
            newName = "Tahoma";
        } else if ("Arial MT Black".equals(fontName)) {
            if (charset == 0 && family == 0 && pitch == 0) {
                newName = "MS Mincho";
            } else {
                newName = "Arial";
            }
        } else if ("".equals(fontName)) {
            newName = "MS PMincho";
        } else if ("Papyrus".equals(fontName)) {
            newName = "Comic Sans MS";
        } else if ("".equals(fontName)) {
            newName = "Gulim";
        } else if ("Benguiat Bk BT".equals(fontName)) {
            newName = "Book Antiqua";
        } else if ("Gentium".equals(fontName)) {
            newName = "Times New Roman";
        } else if ("".equals(fontName)) {
            newName = "";
        }
        // This platform check runs after the chain, so when it matches it overrides any substitute
        // chosen above.
        if (UIConstants.OS == 1 && UIConstants.OS_RELEASE == 0 && "".equals(fontName)) {
            newName = "";
        }
        // The final registration happens for every name, including names with no substitute.
        FontUtils.registerFont(dd.getBinder(), new FontFileInfo(null, fontName, (byte) family, newName, new byte[]{(byte) charset, (byte) pitch}));
    }


    /**
     * 1 maps to 0, 2 to 1, 3 to 3, and every other value, 0 included, to 2.
     */
    public static int mapFormatOrientation(short orient) {
        if (orient == 1) {
            return 0;
        } else if (orient == 2) {
            return 1;
        } else if (orient == 3) {
            return 3;
        }

        return 2;
    }


    /**
     * Sorts language ids into two classes. 1033 and any id not listed give 1; 0, 1031, 1028, 1041
     * and 2052 give 0.
     */
    public static int mapLanguageId(int langId) {
        switch (langId) {
            case 1033:
                return 1;

            case 1031:
            case 2052:
            case 1028:
            case 1041:
                return 0;

            case 0:
                return 0;
        }

        return 1;
    }

    /**
     * Expands a small code to a language id: 0 and 2 give 2052, 1 gives 1033, and others give 0.
     * mapFormatIndexForLocale uses it to pick its table.
     */
    public static int getDefaultLanguage(int langId) {
        switch (langId) {
            case 0:
                return 2052;
            case 1:
                return 1033;
            case 2:
                return 2052;
        }

        return 0;
    }

    /**
     * Returns true when the name is none of the four names listed, compared case-sensitively; a
     * null name throws.
     */
    public static boolean isStandardFont(String fontName) {
        return (!fontName.equals("Times New Roman"))
                && (!fontName.equals("Tahoma")) && (!fontName.equals("Arial")) && (!fontName.equals("Calibri"));
    }


    public static boolean isNonEmpty(String name) {
        return !name.equals("");
    }

    /**
     * For a registered font, returns three bytes: the first extra byte, the family class, then the
     * second extra byte. No entry, or an entry with fewer than two extra bytes, gives null. One
     * specific name gets a second lookup when the first one finds nothing.
     */
    public static byte[] getFontSignature(String fontName, DoorData dd) {
        FontFileInfo fontInfo = FontUtils.findFont(dd.getBinder(), fontName);
        if (fontInfo == null && "".equals(fontName)) {
            fontInfo = FontUtils.findFont(dd.getBinder(), "");
        }
        if (fontInfo != null && fontInfo.getExtraBytes() != null && fontInfo.getExtraBytes().length > 1) {
            return new byte[]{fontInfo.getExtraBytes()[0], fontInfo.getFamilyClass(), fontInfo.getExtraBytes()[1]};
        } else {
            return null;
        }
    }


    /**
     * Prepares a sub-document's style manager. skipLayout is set before any attributes are
     * applied. A fresh attribute set built from the document's attribute root is applied to the
     * manager and then attached to the document.
     */
    public static void initFormulaContext(WpDocument sub, AttrStyleManager asm) {
        AttributeSet2 a;

        asm.skipLayout = true;
        a = new AttributeSet2(sub.getAttrRoot(null));
        asm.applyAttributeSet(a, false);
        sub.attachAttributes(a);
    }


    /**
     * Creates a kind-8 sub-document and initializes it with its own style manager, which must be
     * an AttrStyleManager. Only then is it attached to the model.
     */
    public static WpDocument createFormulaBlock(DoorData doorData, DocumentModel sm) {
        WpDocument sub;

        sub = new WpDocument(doorData, 8);
        initFormulaContext(sub, (AttrStyleManager) sub.getStyleManager());
        sm.attachDocument(sub);
        return sub;
    }

    /**
     * Builds a model with fixed grid, scale, padding, grid display, auto-fit and view settings.
     * initDefaults runs last, after all of them are set.
     */
    public static DocumentModel createDocumentModel(DoorData dd) {
        DocumentModel dm = new DocumentModel(dd);
        dm.setGridSize(100);
        dm.setScale(33);
        dm.setPadding(66);
        dm.setShowGrid(true);
        dm.setAutoFit(true);
        dm.setViewMode(1);

        dm.initDefaults();
        return dm;
    }

    /**
     * Creates the sheet model for type and stores it in the DoorData table for that type at index.
     * Type 0 goes to table 101, types 1 and 6 to 106, type 2 to 100, type 3 to 103 and type 5 to
     * 105. Any other type, 4 included, becomes a PresentationSlide in table 104. Every model then
     * gets the owner document, the root data source and its index.
     */
    public static SheetModel createSheetObject(DoorData dd, DocumentModel dm, int index, int type, boolean layout, GridKey range) {
        SheetModel sm;
        switch (type) {
            case 0:
                sm = new GridKey();
                dd.setItem(101, index, sm);
                break;
            case 1:
                sm = new SlideLayout(range);
                ((SlideLayout) sm).attachKey(range);
                dd.setItem(106, index, sm);
                break;
            case 2:
                sm = new ShapeSlot();
                dd.setItem(100, index, sm);
                break;
            case 3:
                sm = new HeaderFooter();
                // In layout mode a new header/footer shows only the header; date, footer and
                // number are turned off.
                if (layout) {
                    sm.setDateShown(false);
                    sm.setFooterShown(false);
                    sm.setNumberShown(false);
                    sm.setHeaderShown(true);
                }
                dd.setItem(103, index, sm);
                break;
            case 5:
                sm = new ShapeCollection();
                dd.setItem(105, index, sm);
                break;
            case 6:
                sm = new SlideLayout(range, 101);
                dd.setItem(106, index, sm);
                break;
            default:
                sm = new PresentationSlide();
                dd.setItem(104, index, sm);
                break;
        }

        sm.setOwnerDocument(dm);
        sm.setDataSource(dd.getRoot());
        sm.setLayer2(index);

        // A collection is linked to the header/footer at table 103, index 0, only if that object
        // exists at this moment. That object must therefore be created first for the link to be
        // made.
        if (type == 5) {
            Object ns = dd.getItem(103, 0);
            if (ns != null) {
                ((ShapeCollection) sm).setHeaderSource((HeaderFooter) ns);
            }
        }

        return sm;
    }

    public static void writeSheetName(DoorData dd, int index, AttributeSet2 a) {
        dd.setItem(50, index, a.getRawAttributes(null));
    }

    /**
     * Copies the vector into a new String array for the model. Every element must be a String, and
     * a null vector leaves the names untouched.
     */
    public static void setStringArray(DocumentModel dm, Vector vec) {
        if (vec != null) {
            int size = vec.size();
            String[] ns = new String[size];
            for (int i = 0; i < size; i++) {
                ns[i] = (String) vec.get(i);
            }
            dm.setNames(ns);
        }
    }

    /**
     * Compares lang, ignoring case, against four tags and returns the matching language id; no
     * match, null included, returns 0.
     */
    public static short mapLanguageTag(String lang) {
        if ("".equalsIgnoreCase(lang)) {
            return 1041;
        } else if ("".equalsIgnoreCase(lang)) {
            return 2052;
        } else if ("".equalsIgnoreCase(lang)) {
            return 1033;
        } else if ("".equalsIgnoreCase(lang)) {
            return 1028;
        } else {
            return 0;
        }
    }


    /**
     * Converts two lists of raw sizes to floats by shifting each right three bits, so both 96 and
     * 100 become 12.0. layoutId 0 stores them as first and second widths, and any other value as
     * heights. Each non-empty list is cleared after use, which empties the caller's list. Null or
     * empty lists leave the model unchanged.
     */
    public static void applyColumnWidths(DocumentModel dm, int layoutId, IntList xWidths, IntList yWidths) {
        IntList curr = xWidths;
        float[] fWidths;
        int len;


        if (curr != null) {
            len = curr.size();
            if (len > 0) {
                fWidths = new float[len];
                for (int i = 0; i < len; i++) {
                    fWidths[i] = curr.get(i) >> 3;
                }

                if (layoutId == 0) {
                    dm.setFirstWidths(fWidths);
                } else {
                    dm.setFirstHeights(fWidths);
                }
                curr.clear();
                curr = null;
            }
        }

        curr = yWidths;
        if (curr != null) {
            len = curr.size();
            if (len > 0) {
                fWidths = new float[len];
                for (int i = 0; i < len; i++) {
                    fWidths[i] = curr.get(i) >> 3;
                }

                if (layoutId == 0) {
                    dm.setSecondWidths(fWidths);
                } else {
                    dm.setSecondHeights(fWidths);
                }
                curr.clear();
                curr = null;
            }
        }
    }


    /**
     * Fills a link element from parsed hyperlink data. type and status decide whether a
     * BorderState target is built and how its address, title kind, flags, display mode and style
     * index are set. Any target built then gets the root DoorData and the optional from target,
     * and is attached to vi. An id above 0 turns the tip on with id as the count; above 1 it also
     * sets to as the tip text.
     */
    public static void applyHyperlink(DoorData dd, ChartElement vi, int type, int status, String url, int id, String from, String to) {
        DoorData d = dd.getRoot();
        BorderState b = null;
        vi.setState(type);
        vi.setAddress(url);
        AppContext2 ac = dd.getBinder().getApp();
        if (type == 1) {
            vi.setLinkKind(status);
            if (status >= 0 && status <= 5) { // preset styles 0-5; 4 is skipped and 5 reuses style 4
                if (status != 4) {
                    b = new BorderState(ac);
                    int styleIndex = status == 5 ? 4 : status;
                    b.setAddress(HyperlinkStyles.NAMES[styleIndex]);
                    b.setTitle(ac, 1, HyperlinkStyles.NAMES[styleIndex]);
                    b.setFlags(2);
                    b.setDisplayMode(2);
                    b.setStyleIndex(status);
                    // The doc id is the DoorData size at the time of the call.
                    b.setDocId(dd.size());
                }
            } else if (status == 6) {
                b = new BorderState(ac);
                b.setAddress(url);
                b.setTitle(ac, 1, url);
                b.setFlags(2);
                b.setDisplayMode(1);
                b.setStyleIndex(32);
                b.setDocId(dd.size());
            } else if (status == 7) {
                b = new BorderState(ac);
                // Status 7 is reset to 0 before it is stored as both the link style and the border
                // style.
                status = 0;
                vi.setLinkStyle(status);
                b.setStyle(status);
                b.setTitle(ac, 1, "");
                b.setFlags(2);
                b.setDisplayMode(0);
                b.setStyleIndex(7);
                b.setDocId(dd.size());
            } else if (status == 9) {
                b = new BorderState(ac);
                b.setAddress(url);
                b.setTitle(ac, 0, url);
                b.setDoorData(d);
                vi.setLinkTarget(b);
            } else if (status == 8) {
                b = new BorderState(ac);
                b.setAddress(url);
                boolean isEMail = false;
                // Only a url starting with mailto: gets title kind 3; everything else, null
                // included, gets 0.
                if (ColorParser.hasText(url) && (url.startsWith("mailto:"))) {
                    isEMail = true;
                }
                b.setTitle(ac, isEMail ? 3 : 0, url);
            }

        } else if (type == 4) {
            // Type 4 replaces the address set above and builds no target. Status 4, or a status
            // not handled under type 1, also leaves b null.
            vi.setAddress("");
        } else if (type == 8) {
            b = new BorderState(ac);
            b.setFlags(2);
            b.setDisplayMode(2);
            b.setDocId(dd.size());
            b.setTitle(ac, 0, url);
            b.setAddress(url);
        } else if (type == 0) {
            b = new BorderState(ac);
            b.setTitle(ac, 1, url);
        }
        if (b != null) {
            b.setDoorData(d);
            if (from != null) {
                b.setTarget(from);
            }
            vi.setLinkTarget(b);
        }

        if (id > 0) {
            vi.setShowTip(true);
            vi.setTipCount(id);
            if (id > 1) {
                vi.setTipText(to);
            }


        }
    }

    /**
     * Sets a paragraph's numbering from a format name, compared ignoring case against
     * ColorNames.FORMAT_NAMES entries 0 to 40; the first match wins. Each branch sets a kind, a
     * char pattern whose unassigned chars stay 0, and a 9-byte array. The first byte is 2 for
     * three-char patterns and 1 otherwise. Kind and pattern have the shape toBuiltinFormatId
     * reads: entry 0 gives kind 4 with a three-char pattern, which it maps to id 8.
     */
    public static void applyNumberFormat(Paragraph para, String code) {
        byte type;
        char[] step;
        byte[] wt;
        if (ColorNames.FORMAT_NAMES[0].equalsIgnoreCase(code)) {
            type = 4;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[1].equalsIgnoreCase(code)) {
            type = 3;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[2].equalsIgnoreCase(code)) {
            type = 4;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[3].equalsIgnoreCase(code)) {
            type = 3;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[4].equalsIgnoreCase(code)) {
            type = 4;
            step = new char[2];
            step[1] = '．';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[5].equalsIgnoreCase(code)) {
            type = 3;
            step = new char[2];
            step[1] = '．';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[6].equalsIgnoreCase(code)) {
            type = 0;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[7].equalsIgnoreCase(code)) {
            type = 0;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[8].equalsIgnoreCase(code)) {
            type = 0;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[9].equalsIgnoreCase(code)) {
            type = 0;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[10].equalsIgnoreCase(code)) {
            type = 2;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[11].equalsIgnoreCase(code)) {
            type = 1;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[12].equalsIgnoreCase(code)) {
            type = 2;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[13].equalsIgnoreCase(code)) {
            type = 1;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[14].equalsIgnoreCase(code)) {
            type = 2;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[15].equalsIgnoreCase(code)) {
            type = 1;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[16].equalsIgnoreCase(code)) {
            type = 28;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[17].equalsIgnoreCase(code)) {
            type = 18;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[18].equalsIgnoreCase(code)) {
            type = 18;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[19].equalsIgnoreCase(code)) {
            type = 14;
            step = new char[2];
            step[1] = '．';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[20].equalsIgnoreCase(code)) {
            type = 14;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[21].equalsIgnoreCase(code)) {
            type = 37;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[22].equalsIgnoreCase(code)) {
            type = 39;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[23].equalsIgnoreCase(code)) {
            type = 35;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[24].equalsIgnoreCase(code)) {
            type = 35;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[25].equalsIgnoreCase(code)) {
            type = 36;
            step = new char[2];
            step[1] = '．';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[26].equalsIgnoreCase(code)) {
            type = 36;
            step = new char[1];
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[27].equalsIgnoreCase(code)) {
            type = 17;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[28].equalsIgnoreCase(code)) {
            type = 46;
            step = new char[2];
            step[1] = '-';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[29].equalsIgnoreCase(code)) {
            type = 48;
            step = new char[2];
            step[1] = '-';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[30].equalsIgnoreCase(code)) {
            type = 47;
            step = new char[2];
            step[1] = '-';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[31].equalsIgnoreCase(code)) {
            type = 53;
            step = new char[2];
            step[1] = '．';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[32].equalsIgnoreCase(code)) {
            type = 53;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[33].equalsIgnoreCase(code)) {
            type = 53;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[34].equalsIgnoreCase(code)) {
            type = 54;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[35].equalsIgnoreCase(code)) {
            type = 54;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[36].equalsIgnoreCase(code)) {
            type = 54;
            step = new char[3];
            step[0] = '(';
            step[2] = ')';
            wt = new byte[9];
            wt[0] = 2;
        } else if (ColorNames.FORMAT_NAMES[37].equalsIgnoreCase(code)) {
            type = 50;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[38].equalsIgnoreCase(code)) {
            type = 51;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[39].equalsIgnoreCase(code)) {
            type = 51;
            step = new char[2];
            step[1] = ')';
            wt = new byte[9];
            wt[0] = 1;
        } else if (ColorNames.FORMAT_NAMES[40].equalsIgnoreCase(code)) {
            type = 49;
            step = new char[2];
            step[1] = '.';
            wt = new byte[9];
            wt[0] = 1;
        } else {
            type = 0;
            step = new char[2];
            step[1] = '0';
            wt = new byte[9];
            wt[0] = 1;
        }
        para.setKind(type);
        para.setText(step);
        para.setRawBytes(wt);
    }

    /**
     * Turns a paragraph's numbering into kind 23 with the given pattern. The custom flag is
     * cleared, the first raw byte is zeroed when present, and the text is replaced. The checks
     * only skip writes that would not change anything, and null raw bytes stay null.
     */
    public static void resetNumberFormat(Paragraph para, char[] wt) {
        if (para.isCustomFormat()) {
            para.setCustomFormat(false);
        }
        if (para.getRawBytes() != null && para.getRawBytes()[0] != 0) {
            para.getRawBytes()[0] = 0;
        }

        if (para.getKind() != 23) {
            para.setKind((byte) 23);
        }

        para.setText(wt);
    }

    /**
     * Switches a paragraph to custom text numbering: an empty pattern, kind 23, the custom flag
     * on, and the text stored and marked applied. resetNumberFormat clears the custom flag again.
     */
    public static void setTextFormat(Paragraph para, String text) {
        para.setText(new char[]{});
        para.setKind((byte) 23);
        para.setCustomFormat(true);
        para.setFormatText(text);
        para.setFormatApplied(true);
    }

    /**
     * Replaces a shape's click or move action with vi. The old item behind the pointer is first
     * removed from table 29, unless the pointer holds Integer.MAX_VALUE, which marks no action.
     * For click actions, a palette index of 0 or more other than MAX_VALUE becomes the hyperlink
     * pointer.
     */
    public static void updateActionPointers(ShapeObject vo, boolean clickAction, ChartElement vi) {
        int i = (clickAction ? vo.getActionClickPointer() : vo.getActionMovePointer());
        if (i != Integer.MAX_VALUE) {
            vo.getCellObjectSheet().removeItem(29, i);
        }

        if (clickAction) {
            vo.setActionClickByPointer(vi);
            i = vo.getActionClickPointer();


            i = vi.getPaletteIndex();
            if (i >= 0 && i != Integer.MAX_VALUE) { // set hyperlinkpointer
                vo.setHyperLinkPointer(i);
            }

        } else {
            vo.setActionMoveByPointer(vi);
            i = vo.getActionMovePointer();
        }

        // The opposite action gets a default element, kind 1 for move or 0 for click, only when
        // its pointer is still MAX_VALUE. An existing opposite action is kept.
        if (clickAction && vo.getActionMovePointer() == Integer.MAX_VALUE) {
            vo.setActionMoveByPointer(new ChartElement(vo.getCellObjectSheet(), 1));
        } else if (clickAction == false && vo.getActionClickPointer() == Integer.MAX_VALUE) {
            vo.setActionClickByPointer(new ChartElement(vo.getCellObjectSheet(), 0));
        }
    }


    /**
     * Clamps view-relative rows to 1..viewSize and turns them into absolute rows by adding the top
     * row minus 1. Example: viewSize 20, top row 100, rowStart 0 and rowEnd 25 clamp to 1 and 20
     * and are stored as 100 and 119. Start and end are clamped separately and not ordered.
     */
    public static void clampSelection(DocumentModel dm, int viewSize, int rowStart, int rowEnd) {
        if (rowStart < 1) {
            rowStart = 1;
        } else if (rowStart > viewSize) {
            rowStart = viewSize;
        }

        dm.setStartRow(rowStart + dm.getTopRow() - 1);

        if (rowEnd < 1) {
            rowEnd = 1;
        } else if (rowEnd > viewSize) {
            rowEnd = viewSize;
        }

        dm.setEndRow(rowEnd + dm.getTopRow() - 1);
    }

    public static boolean isBlankFontName(String lang) {
        if ("".equalsIgnoreCase(lang)
                || "".equalsIgnoreCase(lang)
                || "".equalsIgnoreCase(lang)
                || "".equalsIgnoreCase(lang)
                || "".equalsIgnoreCase(lang)
                || "".equalsIgnoreCase(lang)
                || "".equalsIgnoreCase(lang)) {
            return true;
        }
        return false;
    }


    /**
     * Builds a fixed 256 by 256 int table from a linear congruential sequence seeded with 1, so
     * every call yields the same values. Each cell takes four successive 15-bit outputs r0 to r3
     * and keeps their low 8 bits. It packs r3 in the top byte and r0 in the bottom byte.
     */
    public static int[][] buildRandomTable() {
        int[][] rnd = new int[256][256];
        int state = 1;
        for (int i = 0; i < 256; i++) {
            for (int j = 0; j < 256; j++) {
                // each step feeds the 15-bit output back in as the next seed
                int r0 = state * 214013 + 2531011 >> 16 & 0x7fff;
                // The product can exceed int range for inputs near 32767 and wraps. The mask after
                // the signed shift still keeps the result in 0..32767.
                int r1 = r0 * 214013 + 2531011 >> 16 & 0x7fff;
                int r2 = r1 * 214013 + 2531011 >> 16 & 0x7fff;
                int r3 = r2 * 214013 + 2531011 >> 16 & 0x7fff;
                state = r3;

                // Worked first cell: state 1 gives r0 = (214013 + 2531011) >> 16 = 41, then r1 =
                // 172, r2 = 600 and r3 = 1997. Their low bytes 205, 88, 172 and 41 are packed from
                // high to low, and 1997 seeds the next cell. % binds before << and << before |.
                rnd[i][j] = r3 % 256 << 24
                        | r2 % 256 << 16
                        | r1 % 256 << 8
                        | r0 % 256;
            }
        }
        return rnd;
    }


    /**
     * Copies the file at path into buf in chunks of up to 4096 bytes. Each write uses only the
     * count the read returned, until read reports end of stream. The stream is closed after the
     * loop.
     */
    public static void readFileInto(String path, FrameEdge buf) throws IOException {
        InputStream is;
        int len;
        int total;
        byte[] b;

        is = new FileInputStream(path);
        total = 0;
        b = new byte[4096];

        while ((len = is.read(b)) != -1) {
            buf.write(b, 0, len);
        }

        is.close();
    }


    /**
     * Turns a packed theme reference into a scheme color name; a negative input gives null. The
     * high 16 bits choose the variant and the low 16 bits, read as a signed short, the slot. A
     * high part of exactly 2 makes the whole int the switch key instead. A positive high part
     * picks the first name of each pair for slots 0 to 3. Example: 0x00010004 gives accent1,
     * 131072 hits its own case, and 131073 returns null.
     */
    public static String getThemeColorName(int index) {
        if (index < 0) {
            return null;
        }

        short part1;
        int part2;
        part1 = (short) (index >> 16);
        part2 = part1 == 2 ? index : (short) (index);
        boolean isDark = part1 > 0;

        switch (part2) {
            case 2:
                if (isDark) {
                    return "";
                } else {
                    return "";
                }

            case 3:
                if (isDark) {
                    return "";
                } else {
                    return "";
                }

            case 0:
                if (isDark) {
                    return "";
                } else {
                    return "";
                }

            case 1:
                if (isDark) {
                    return "";
                } else {
                    return "";
                }

            case 4:
                return "accent1";
            case 5:
                return "accent2";
            case 6:
                return "hlink";
            case 7:
                return "folHlink";
            case 8:
                return "accent3";
            case 9:
                return "accent4";
            case 10:
                return "accent5";
            case 11:
                return "accent6";
            case 131072:
                return "";
            default:
        }

        return null;
    }


    /**
     * Builds a 12-slot palette from a chart theme in the shared slot order. The four base colors
     * go to slots 0 to 3, accent1 and accent2 to 4 and 5, the two link colors to 6 and 7, and
     * accent3 to accent6 to 8 to 11. A color the theme lacks becomes black, and a null theme
     * returns a palette with no slots set.
     */
    public static ColorPalette readThemeColors(ChartTheme colorTheme) {
        ColorPalette sc = new ColorPalette();

        if (colorTheme != null) {
            Color color;

            color = colorTheme.getColor("");
            sc.setColor(0, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("");
            sc.setColor(1, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("");
            sc.setColor(2, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("");
            sc.setColor(3, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("accent1");
            sc.setColor(4, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("accent2");
            sc.setColor(5, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("accent3");
            sc.setColor(8, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("accent4");
            sc.setColor(9, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("accent5");
            sc.setColor(10, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("accent6");

            sc.setColor(11, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("hlink");
            sc.setColor(6, color == null ? Color.BLACK : color);

            color = colorTheme.getColor("folHlink");
            sc.setColor(7, color == null ? Color.BLACK : color);
        }
        return sc;
    }


    /**
     * Maps each of the 12 slots to the slot index of the name colors holds for it. A missing key
     * or an unknown name gives 0. Example: if accent1 maps to accent2, indexes[4] is 5.
     */
    public static int[] buildThemeColorIndexes(HashMap colors) {
        int[] indexes = new int[12];
        indexes[0] = themeColorIndex((String) colors.get(""));
        indexes[1] = themeColorIndex((String) colors.get(""));
        indexes[2] = themeColorIndex((String) colors.get(""));
        indexes[3] = themeColorIndex((String) colors.get(""));

        indexes[4] = themeColorIndex((String) colors.get("accent1"));
        indexes[5] = themeColorIndex((String) colors.get("accent2"));

        indexes[6] = themeColorIndex((String) colors.get("hlink"));
        indexes[7] = themeColorIndex((String) colors.get("folHlink"));

        indexes[8] = themeColorIndex((String) colors.get("accent3"));
        indexes[9] = themeColorIndex((String) colors.get("accent4"));
        indexes[10] = themeColorIndex((String) colors.get("accent5"));
        indexes[11] = themeColorIndex((String) colors.get("accent6"));
        return indexes;
    }

    /**
     * Reverse of themeColorName for the names it knows, compared ignoring case; null or unknown
     * names return 0.
     */
    private static int themeColorIndex(String name) {
        if ("".equalsIgnoreCase(name)) {
            return 1;
        } else if ("".equalsIgnoreCase(name)) {
            return 0;
        } else if ("".equalsIgnoreCase(name)) {
            return 3;
        } else if ("".equalsIgnoreCase(name)) {
            return 2;
        } else if ("accent1".equalsIgnoreCase(name)) {
            return 4;
        } else if ("accent2".equalsIgnoreCase(name)) {
            return 5;
        } else if ("accent3".equalsIgnoreCase(name)) {
            return 8;
        } else if ("accent4".equalsIgnoreCase(name)) {
            return 9;
        } else if ("accent5".equalsIgnoreCase(name)) {
            return 10;
        } else if ("accent6".equalsIgnoreCase(name)) {
            return 11;
        } else if ("hlink".equalsIgnoreCase(name)) {
            return 6;
        } else if ("folHlink".equalsIgnoreCase(name)) {
            return 7;
        }

        return 0;
    }


    /**
     * Writes the identity mapping, where each scheme name points to itself.
     */
    public static void addDefaultThemeColors(Element ele) {
        ele.addAttribute("", "");
        ele.addAttribute("", "");
        ele.addAttribute("", "");
        ele.addAttribute("", "");
        ele.addAttribute("accent1", "accent1");
        ele.addAttribute("accent2", "accent2");
        ele.addAttribute("accent3", "accent3");
        ele.addAttribute("accent4", "accent4");
        ele.addAttribute("accent5", "accent5");
        ele.addAttribute("accent6", "accent6");
        ele.addAttribute("hlink", "hlink");
        ele.addAttribute("folHlink", "folHlink");
    }


    /**
     * Writes each scheme name with the name of the slot stored for it in colorIndexes, which needs
     * 12 entries in the shared slot order; null writes the identity mapping instead. A round trip
     * through buildThemeColorIndexes and back keeps every name themeColorIndex recognizes, in its
     * canonical spelling.
     */
    public static void addThemeColors(Element ele, int[] colorIndexes) {
        if (colorIndexes == null) {
            addDefaultThemeColors(ele);
        } else {
            ele.addAttribute("", themeColorName(colorIndexes[0]));
            ele.addAttribute("", themeColorName(colorIndexes[1]));
            ele.addAttribute("", themeColorName(colorIndexes[2]));
            ele.addAttribute("", themeColorName(colorIndexes[3]));

            ele.addAttribute("accent1", themeColorName(colorIndexes[4]));
            ele.addAttribute("accent2", themeColorName(colorIndexes[5]));
            ele.addAttribute("accent3", themeColorName(colorIndexes[8]));
            ele.addAttribute("accent4", themeColorName(colorIndexes[9]));
            ele.addAttribute("accent5", themeColorName(colorIndexes[10]));
            ele.addAttribute("accent6", themeColorName(colorIndexes[11]));

            ele.addAttribute("hlink", themeColorName(colorIndexes[6]));
            ele.addAttribute("folHlink", themeColorName(colorIndexes[7]));
        }
    }

    /**
     * Converts a slot index to a scheme name in the order readThemeColors uses. An index outside 0
     * to 11 matches no case and keeps the initial value of s.
     */
    private static String themeColorName(int colorIndex) {
        String s = "";

        switch (colorIndex) {
            case 0:
                s = "";
                break;
            case 1:
                s = "";
                break;
            case 2:
                s = "";
                break;
            case 3:
                s = "";
                break;
            case 4:
                s = "accent1";
                break;
            case 5:
                s = "accent2";
                break;
            case 6:
                s = "hlink";
                break;
            case 7:
                s = "folHlink";
                break;
            case 8:
                s = "accent3";
                break;
            case 9:
                s = "accent4";
                break;
            case 10:
                s = "accent5";
                break;
            case 11:
                s = "accent6";
                break;
        }

        return s;
    }

    /**
     * Resolves a color attribute to a Color; a null view or palette falls back to the active one
     * of the current context. The attribute values are read with the high 16 bits of offset as one
     * key and the low 16 bits as the other. A code -7 entry whose low 16 bits lie in 0 to 11 is a
     * theme slot: it is looked up through themeIndexes, then adjusted by the selection's brush
     * when one exists. Otherwise a valid code -303 entry becomes a color through
     * ColorUtil.fromCode. The result is null when neither applies or the palette maps no color.
     */
    public static Color resolveColor(DocumentView view, ColorPalette theme, int[] themeIndexes, int offset) {
        if (view == null) {
            view = AppContext2.findContext(null).getActiveDocView();
        }

        if (theme == null) {
            theme = AppContext2.findContext(null).getActivePalette();
        }

        short[] col = ThemeColorKit.getAttrValue(view, offset >> 16, (short) offset, ThemeColorKit.DEFAULT_ATT_INDEX);

        int colIndex = -1;
        if (col != null) {
            colIndex = AttrValues.getIndex(col, -7);
        }
        Color c = null;
        if ((short) colIndex >= 0 && (short) colIndex < 12) {
            c = theme.getMappedColor(themeIndexes, colIndex);
            if (c != null) {
                ColorScheme brush = ThemeColorKit.getBrushFromAttrs(view.getSelection(), col);
                if (brush != null) {
                    c = brush.applyColor(c, 0);
                }
            }
        } else {
            colIndex = AttrValues.getIndex(col, -303);
            if (AttrValues.isValidCode(colIndex)) {
                c = ColorUtil.fromCode(colIndex);
            }
        }
        return c;
    }


    /**
     * True when the style attributes for row carry a valid code -306 entry that is not 0; a
     * missing or invalid entry gives false.
     */
    public static boolean isAutoColor(AttrTable att, int row) {

        short[] attrs = SheetStyles.getColumnAttrs(att, (short) row, ThemeColorKit.DEFAULT_ATT_INDEX);
        if (StyleUtil.hasStyleAttr(attrs, -306)) {
            int col = StyleUtil.getStyleAttr(attrs, -306);
            if (AttrValues.isValidCode(col)) {
                return col != 0;
            }
        }
        return false;
    }

    /**
     * Picks an index for a cell style, in order: an explicit index on m; else, when m has a flag,
     * the valid code 19 entry of the attribute list stored for m's flag value; else o's explicit
     * index; else 0. m must be a CellStyle whenever it has no index, because its flag is read
     * through that cast.
     */
    public static int resolveIndex(CellStyle2 m, CellStyle2 o, AttrTable att) {
        short[] attributes;

        if (m != null && m.hasIndex) {
            return m.index;
        } else if (m != null && !m.hasIndex && ((CellStyle) m).hasFlag) {
            attributes = att.getAttrData(268435484, ((CellStyle) m).flagValue);
            if (AttrValues.isValidCode(AttrValues.getIndex(attributes, 19))) {
                return AttrValues.getIndex(attributes, 19);
            }
        }

        if (m != null && m.hasIndex) {
            return m.index;
        } else if (o != null && o.hasIndex) {
            return o.index;
        }

        return 0;
    }

    /**
     * With a palette, a value from ShapeColors.getBorderSide whose low 16 bits lie in 0 to 11 is a
     * theme slot. Its mapped color is returned after ThemeColorKit.applyOpacity. Without a
     * palette, or for other values, the direct color from getColor2 is returned.
     */
    public static Color resolveCellColor(AttrTable att, int row, int col, ColorPalette theme, int[] themeIndexes) {
        if (theme != null) {
            int color = ShapeColors.getBorderSide(att, row, col);
            if ((short) color >= 0 && (short) color <= 11) {
                return ThemeColorKit.applyOpacity(att, row, col, theme.getMappedColor(themeIndexes, color), false);
            }
        }
        return ShapeColors.getColor2(att, row, col);
    }

    /**
     * Background counterpart of resolveCellColor. paragraphStyle chooses the source of the slot
     * (getStackLevel or getPatternType), the brush mode passed to applyColor (0 or 1), and the
     * fallback getter (getFillColor or getPatternColor). A slot from 0 to 11 returns the mapped
     * theme color, adjusted by the cell's brush when one exists. Without a palette the fallback is
     * used directly.
     */
    public static Color resolveCellBackground(AttrTable att, int row, int col, ColorPalette theme, int[] themeIndexes, boolean paragraphStyle) {
        int pattern = -1;
        if (theme != null) {
            if (paragraphStyle) {
                pattern = ShapeColors.getStackLevel(att, row, col);
            } else {
                pattern = ShapeColors.getPatternType(att, row, col);
            }
            if ((short) pattern >= 0 && (short) pattern <= 11) {
                Color color;
                color = theme.getMappedColor(themeIndexes, pattern);
                ColorScheme brush = ThemeColorKit.getBrushAt(att, row, col);
                if (brush != null) {
                    color = (brush.applyColor(color, paragraphStyle ? 0 : 1));
                }
                return color;
            }
        }
        return paragraphStyle ? ShapeColors.getFillColor(att, row, col) :
                ShapeColors.getPatternColor(att, row, col);
    }

}
