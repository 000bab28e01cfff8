/*
 * Merges, resolves and stores formatting that is held as flat rows of attribute triples for a
 * document's runs, cells and paragraphs. applyAttributes and putAttr merge requested attributes
 * onto stored rows. resolveStyle, fillFormatWith, fillCharProps and applyParagraphFormat turn
 * resolved rows into the FillStyle, CharStyle, ParaStyle and ParagraphLayout records that callers
 * read, and a group of colour and visibility checks also weighs revision marks. Named styles live
 * in record 50 of the document data: slot 0 holds the prefixed names and slot index + 2 the
 * attributes of style index, while record 51 holds a second row used by writeIntsAt. Most readers
 * climb the -307 link to a parent style and then fall back to per-kind or document defaults. Style
 * writers clear the lookup table, cachedIndex and attrBuffer (and for style 0 cachedStyle), so
 * later reads do not reuse values worked out from the old entries.
 */
package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.editor.text.MathCellFormat;
import app.attrs.CellKey;
import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.attrs.StyleUtil;
import app.core.kinds.KindRules;
import app.text.run.FillStyle;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.shape.ShapeData;
import app.shape.draw.ShapeUtil;
import text.lookup.ShortPairTable;
import game.commonkit.AttrStyleApplier;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import java.util.ArrayList;
import java.util.Hashtable;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import app.text.layout4.LineBreaker;
import app.text.layout3.LayoutUtils;
import app.editor.input.DocumentViewUtils;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.format2.CellStyle;
import app.settings.DocumentSettings;
import app.border.ParaBorders;
import app.core.layout.LayoutScale;
import app.core.layout.ParagraphLayout;
import app.core.numbering.level.ListLevel;
import app.doc.tree.node.PositionedElement;
import app.doc.tree.node.TextElement;
import app.list.format.ListNumbering;
import app.office.para.GridScale;
import app.text.LineSpacing;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.TextFormatUtils;
import app.text.ext.PluginRegistry;
import app.list.format.BorderUndo;
import app.list.format.CellFormatter;
import app.comment.StylePanel;
import app.sheet.task.SheetActionTask;
import game.commonkit.CompareContext;
import java.util.Arrays;
import app.hyperlink.dialog.BorderState;
import game.commonkit.StylePropertyUtil;
import java.awt.Color;
import emo.interfaces.graphics.ISolidObject;
import doc.paragraph.Paragraph;
import app.chart.style.ColorPalette;
import app.props.ColorScheme;
import doc.api.PatternStyle;
import app.attrs.CellCursor;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.border2.TableHelper;
import app.chart.style.ChartElement;
import app.chart.style2.NumberingStyle;
import app.core.DocTypes;
import app.drawing.style.ShapeStyle;
import app.metrics.LayoutDefaults;
import app.select.TextRange;
import app.table.geometry.CellSlot;
import app.table.geometry.HeaderResizer;
import app.table.geometry.RowBand;
import app.ui.numbering.NumberingLookup;
import app.ui.refresh.ZoomController;
import app.sheet.view.SheetView;
import app.attrs.BitMaskUtil;
import app.attrs.TextLeaf;
import emo.doors.DoorsUtil;

/**
 * Extends CellFormat to merge requested cell and paragraph attributes onto base attributes, and to
 * compute the FillStyle drawn for a cell. Every format array here is a flat list of triples: an
 * attribute code followed by two shorts that ShortPairTable.combineValue joins into one int value.
 *
 * Fills character and paragraph style records for a cell from its attribute buffer, falling back
 * to per-kind defaults from SprmUtil when an option flag is not set.
 */
// Keeps the named styles of a document's attribute table: reading, adding, renaming,
// removing and listing them. Slot 0 of record 50 holds the names, each led by a
// one-character type; slot index + 2 holds the attribute codes of that style.
/**
 * Style-name queries and the writers that fill the fixed style data slots. Every write to a stored
 * entry goes through the editable doors and is committed there.
 *
 * Attribute rows are flat short arrays of triples: a code followed by its 32-bit value split
 * across two shorts, kept sorted by code so lookups and inserts can stop at the first larger code.
 */
public class AttrStyleManager extends MathCellFormat {

    /**
     * Scratch list that mergeWithDefaultStyles fills and empties inside one synchronized block. It
     * carries nothing from one call to the next, and the lock on it keeps two callers from
     * interleaving their names in the same list.
     */
    private ArrayList pendingList = new ArrayList<>();
    /** The style resolveStyle worked out last for attributes that add nothing to their base. */
    private FillStyle cachedStyle;
    private TextRun currentRun;
    private Hashtable cacheTable;
    /**
     * Reusable probe key for lookupTable. getCached resets it with the options and the two runs'
     * cached attributes while holding a lock on the key itself, so a lookup needs no new key. It
     * exists only when initCache turns the cache on, and clearState drops it.
     */
    private CellKey attributeReader;

    /**
     * The base document and param3 go to the superclass unchanged. initCache runs afterwards
     * because it reads the source that the superclass sets up.
     */
    public AttrStyleManager(DocumentModel baseDoc, int param3) {
        super(baseDoc, param3);
        this.initCache();
    }

    /**
     * 仅对 1、2、3 类的表转发修改通知.
     */
    public static void notifyIfApplicable(DocumentModel doc, DoorData table, int i, int i1, Object attrBuf) {
        // The slot count is read up to three times. A table with any other count, zero included,
        // is not forwarded, so CellLookup never hears of that change.
        if (table.getSlotCount() == 1 || table.getSlotCount() == 2 || table.getSlotCount() == 3) {
            CellLookup.notifyChange(doc, table, i, i1, attrBuf);
        }
    }

    /**
     * 把请求属性合并到 currentSlot 的基准属性上.
     */
    @Override
    public short[] applyAttributes(TextRun currentSlot, TextRun baseRow, short[] requestFormats) {
        // The current slot and the base row are each looked up in this table by their mapped kind
        // and their attribute index.
        AttrTable sourceTable = this.source.getAttrTable();

        // Whether the request carries code -9 decides, together with a 216 entry in the base,
        // whether the request is rebuilt through setParagraphStyle before any triple is applied.
        boolean flag = StyleUtil.hasKey(requestFormats, -9);

        short[] slotAttrs = sourceTable.getAttrs(this.mapKind(currentSlot), currentSlot.getAttrIndex());
        // A slot with no stored row starts from an empty array, so every later step can walk
        // baseFormats without a null check.
        if (slotAttrs == null) {
            slotAttrs = new short[0];
        }
        // putAttr can hand back the very array it received with a value rewritten inside it, so
        // the merge runs on the result of copyAttrs rather than on slotAttrs itself.
        short[] baseFormats = StyleUtil.copyAttrs(slotAttrs);

        short[] offsetFormats1 = null;
        // offsetFormats1 stays null without a base row. putAttr then skips its -662 and -307
        // lookups in it and takes the inherited value from the document default instead.
        if (baseRow != null) {
            offsetFormats1 = sourceTable.getAttrs(this.mapKind(baseRow), baseRow.getAttrIndex());
        }

        boolean flag1 = StyleUtil.hasKey(baseFormats, 216);
        // From here on the request is setParagraphStyle's raw result, not the caller's array, so
        // the later loops and the final merge see the rebuilt triples.
        if (flag && flag1) {
            AttributeSet2 attrSet = new AttributeSet2(requestFormats);
            this.setParagraphStyle(attrSet, baseFormats);
            requestFormats = attrSet.getRawAttributes(this.source);
        }

        // These two flags record whether the slot's own attributes, not the stored row, carry a
        // positive value under 16744 and under 16742 respectively.
        boolean contains63 = false;
        boolean contains62 = false;
        short[] figentSlotFormats = currentSlot.getAttrs();
        int formatCount = figentSlotFormats == null ? 0 : figentSlotFormats.length;

        // The scan ends early only when both flags are already set and a third, different code is
        // reached. Otherwise it reads every triple of the slot.
        for (int i = 0; i < formatCount; i += 3) {
            short attr = figentSlotFormats[i];
            if (attr == 16744 && ShortPairTable.combineValue(figentSlotFormats[i + 1], figentSlotFormats[i + 2]) > 0) {
                contains63 = true;
            } else if (attr == 16742 && ShortPairTable.combineValue(figentSlotFormats[i + 1], figentSlotFormats[i + 2]) > 0) {
                contains62 = true;
            } else if (contains63 && contains62) {
                break;
            }
        }

        // With 16744 set, the loop finds the positions of the last 107, 106 and 108 triples in the
        // request, and -1 means the request does not hold that code.
        if (contains63) {
            int subAttPos = -1;
            int att63Pos = -1;
            int pos108 = -1;

            for (int i = 0; i < requestFormats.length; i += 3) {
                short attr = requestFormats[i];
                if (attr == 107) {
                    subAttPos = i;
                }

                if (attr == 106) {
                    att63Pos = i;
                }

                if (attr == 108) {
                    pos108 = i;
                }
            }

            if (contains62) {
                // When 16742 is also set and the request carries 106 without 108, the base also
                // receives 108 with the 106 value, while 106 itself stays in the request and is
                // applied later.
                if (pos108 == -1 && att63Pos != -1) {
                    baseFormats = this.putAttr(baseFormats, offsetFormats1, 108, ShortPairTable.combineValue(requestFormats[att63Pos + 1], requestFormats[att63Pos + 2]));
                }

                // A request that holds 107 but not 106 removes the first 106 triple from the base,
                // so an old 106 does not survive beside the new 107.
                if (subAttPos != -1 && att63Pos == -1) {
                    for (int i = 0; i < baseFormats.length; i += 3) {
                        if (baseFormats[i] == 106) {
                            short[] v3 = new short[baseFormats.length - 3];
                            System.arraycopy(baseFormats, 0, v3, 0, i);
                            System.arraycopy(baseFormats, i + 3, v3, i, baseFormats.length - 3 - i);
                            baseFormats = v3;
                            break;
                        }
                    }
                }
            } else if (att63Pos != -1) {
                // Without 16742, a requested 106 is moved rather than copied. For example, a
                // request {106: v, 200: w} puts 108 = v into the base when the request had no 108,
                // and the request shrinks to {200: w}, so the main loop never applies 106.
                if (pos108 == -1) {
                    baseFormats = this.putAttr(baseFormats, offsetFormats1, 108, ShortPairTable.combineValue(requestFormats[att63Pos + 1], requestFormats[att63Pos + 2]));
                }
                short[] v2 = new short[requestFormats.length - 3];
                System.arraycopy(requestFormats, 0, v2, 0, att63Pos);
                System.arraycopy(requestFormats, att63Pos + 3, v2, att63Pos, requestFormats.length - 3 - att63Pos);
                requestFormats = v2;
            }
        }

        StyleUtil.hasKey(requestFormats, -621);

        // Request triples are applied to baseFormats one at a time in request order. The final
        // merge below still receives the whole request, including triples this loop skipped or
        // never reached.
        for (int index = 0; index < requestFormats.length; index += 3) {
            short attr = requestFormats[index];
            int intRet2 = ShortPairTable.combineValue(requestFormats[index + 1], requestFormats[index + 2]);
            // 值为 MIN_VALUE + 500 表示删除该属性
            if (intRet2 == -2147483148) {
                // Only the first base triple with that code is removed. A code that the base does
                // not hold is simply passed over.
                for (int j = 0; j < baseFormats.length; j += 3) {
                    if (baseFormats[j] == attr) {
                        short[] v4 = new short[baseFormats.length - 3];
                        System.arraycopy(baseFormats, 0, v4, 0, j);
                        System.arraycopy(baseFormats, j + 3, v4, j, baseFormats.length - 3 - j);
                        baseFormats = v4;
                        break;
                    }
                }
            } else if (attr == 216) {
                // att216 is the base's stored 268435470 list index, or MIN_VALUE when the base has
                // no 216 entry.
                int att216 = ShortPairTable.lookup(baseFormats, 216);
                // A MIN_VALUE request removes an existing 216 entry and goes straight to the next
                // triple without calling putAttr.
                if (intRet2 == Integer.MIN_VALUE && att216 != Integer.MIN_VALUE) {
                    for (int j = 0; j < baseFormats.length; j += 3) {
                        if (baseFormats[j] == attr) {
                            short[] v1 = new short[baseFormats.length - 3];
                            System.arraycopy(baseFormats, 0, v1, 0, j);
                            System.arraycopy(baseFormats, j + 3, v1, j, baseFormats.length - 3 - j);
                            baseFormats = v1;
                            break;
                        }
                    }
                    continue;
                }
                // When the base already names a list, the base list and the requested list are
                // merged, or the requested list is cloned if the base list is missing. The result
                // is added to the table as a new entry, and its index replaces the requested
                // value.
                if (att216 != Integer.MIN_VALUE) {
                    short[] preV1 = sourceTable.getAttrs(268435470, att216);
                    short[] tmpV1 = sourceTable.getAttrs(268435470, intRet2);
                    intRet2 = sourceTable.addAttrs(preV1 == null ? (short[]) tmpV1.clone() : StyleUtil.merge(preV1, tmpV1), 268435470);
                }

                baseFormats = this.putAttr(baseFormats, offsetFormats1, attr, intRet2);
            } else {
                // MAX_VALUE becomes MIN_VALUE here, so for every code handled below a MAX_VALUE
                // request reaches putAttr as a removal.
                if (intRet2 == Integer.MAX_VALUE) {
                    intRet2 = Integer.MIN_VALUE;
                }

                // Code -9 replaces the base with a reduced row, rewrites the slot's own formats
                // and then leaves the loop with break, so request triples after -9 are not applied
                // by this loop.
                if (attr == -9) {
                    // For FtRangeAttr slots in kinds that have an object tag, or in kind 12, the
                    // new base starts with a -307 triple whose two value shorts are zero.
                    if (currentSlot instanceof FtRangeAttr && (KindRules.hasObjectTag(this.kind) || this.kind == 12)) {
                        short[] suamVal = new short[3];
                        suamVal[0] = -307;
                        // 只保留 -48 与 -311
                        for (int j = 0; j < baseFormats.length; j += 3) {
                            short code = baseFormats[j];
                            int codeValue = ShortPairTable.combineValue(baseFormats[j + 1], baseFormats[j + 2]);
                            if (code == -48 || code == -311) {
                                suamVal = StyleUtil.putAttr(suamVal, code, codeValue);
                            }
                        }
                        baseFormats = suamVal;
                    } else {
                        // In other cases the base keeps the listed codes with their values and
                        // drops every other code. The exceptions are -11, -276, 111 and, when the
                        // slot has a non-negative 32728 entry, -307; these are rewritten with the
                        // values computed below.
                        short[] suamVal = new short[0];
                        boolean flag2 = ShortPairTable.lookup(currentSlot.getAttrs(), 32728) >= 0;
                        // idx182 is the base row's -307 style index. When it is negative, -276 and
                        // 111 take the document-level values of -304 and 107 instead of that
                        // style's values.
                        int idx182 = this.getAttrValue(offsetFormats1, -307);
                        for (int j = 0; j < baseFormats.length; j += 3) {
                            short code = baseFormats[j];
                            int codeValue = ShortPairTable.combineValue(baseFormats[j + 1], baseFormats[j + 2]);
                            if (code != -274
                                    && code != -685
                                    && code != -684
                                    && code != 127
                                    && code != -277
                                    && code != -265
                                    && code != 16040
                                    && code != 16370
                                    && code != 16369
                                    && code != 109
                                    && code != -278
                                    && code != -282
                                    && code != 152
                                    && code != -6
                                    && code != -58
                                    && code != -141) {
                                if (code == -11) {
                                    // -11 is reset to the fixed value 1000, whatever the base held
                                    // before.
                                    suamVal = StyleUtil.putAttr(suamVal, code, 1000);
                                } else if (code == -276) {
                                    if (idx182 >= 0) {
                                        suamVal = StyleUtil.putAttr(suamVal, code, this.getAttrValue(this.getData(idx182), -304));
                                    } else {
                                        suamVal = StyleUtil.putAttr(suamVal, code, StyleUtil.getAttributeValue(-304, -1, this.source));
                                    }
                                } else if (code == 111) {
                                    if (idx182 >= 0) {
                                        suamVal = StyleUtil.putAttr(suamVal, code, this.getAttrValue(this.getData(idx182), 107));
                                    } else {
                                        suamVal = StyleUtil.putAttr(suamVal, code, StyleUtil.getAttributeValue(107, -1, this.source));
                                    }
                                } else if (code == -307 && flag2) {
                                    // -307 becomes 85 only when the slot carries 32728. Without
                                    // 32728, the base's -307 is dropped like any other unlisted
                                    // code.
                                    suamVal = StyleUtil.putAttr(suamVal, code, 85);
                                }
                            } else {
                                suamVal = StyleUtil.putAttr(suamVal, code, codeValue);
                            }
                        }
                        baseFormats = suamVal;
                    }

                    // Both markers and 32735 are stripped from the slot's own formats. The slot
                    // then gets the cleaned array, or null when nothing is left.
                    short[] slotFormats = StyleUtil.removeAttr(this.stripSecondMarker(this.stripFirstMarker(currentSlot.getAttrs())), 32735);
                    // When the source carries this user-data key, 32654 is removed as well.
                    if (this.source.getUserData("CLEAR_FORMAT by sort") != null) {
                        slotFormats = StyleUtil.removeAttr(slotFormats, 32654);
                    }

                    // 16428 is removed whenever present; the length test only keeps hasKey from
                    // running on an empty array.
                    if (slotFormats != null && slotFormats.length != 0 && StyleUtil.hasKey(slotFormats, 16428)) {
                        slotFormats = StyleUtil.removeAttr(slotFormats, 16428);
                    }

                    if (slotFormats != null && slotFormats.length != 0) {
                        currentSlot.setFormats(slotFormats);
                        break;
                    }
                    currentSlot.setFormats(null);
                    break;
                }

                // -313 resets the base to a -307 triple plus any -48 and -311 entries, and keeps
                // the old -307 value when there was one. Only the low short of that value is
                // written; the high short stays zero.
                if (attr == -313) {
                    short[] varArr = new short[3];
                    varArr[0] = -307;
                    int level = ShortPairTable.lookup(baseFormats, -307);
                    if (level != Integer.MIN_VALUE) {
                        short[] withLevel = new short[3];
                        withLevel[0] = -307;
                        withLevel[2] = (short) level;
                        varArr = withLevel;
                    }

                    for (int pos = 0; pos < baseFormats.length; pos += 3) {
                        short code = baseFormats[pos];
                        int codeValue = ShortPairTable.combineValue(baseFormats[pos + 1], baseFormats[pos + 2]);
                        if (code == -48 || code == -311) {
                            varArr = StyleUtil.putAttr(varArr, code, codeValue);
                        }
                    }

                    baseFormats = varArr;
                    // Unlike -9, only the first marker and 32735 are stripped from the slot's own
                    // formats, and the loop ends here as well.
                    currentSlot.setFormats(StyleUtil.removeAttr(this.stripFirstMarker(currentSlot.getAttrs()), 32735));
                    break;
                }

                // 145 names a stored 536870969 array. The base's and the request's arrays are
                // merged; a null result makes the request a removal, and a non-null one is added
                // to the table so that intRet2 becomes its index.
                if (attr == 145) {
                    int pos = this.getAttrValue(baseFormats, attr);
                    short[] mergedBorders = SprmUtil.mergeBorders(pos < 0 ? null : (short[]) this.getObjectFromModel(536870969, pos),
                            intRet2 < 0 ? null : (short[]) this.getObjectFromModel(536870969, intRet2));
                    if (mergedBorders == null) {
                        intRet2 = Integer.MIN_VALUE;
                    } else {
                        intRet2 = CellLookup.getAttrTable(this.source).addObject(mergedBorders, 536870969);
                    }
                } else if (attr == 104) {
                    // 104 names a 536870968 float array whose stops are removed from the base's
                    // 145 array. getBaseValue writes a 104 holding just Float.MIN_VALUE when a
                    // style lacks 145, and that case lands in the else branch below, which stores
                    // an empty array.
                    int pos = this.getAttrValue(baseFormats, 145);
                    short[] baseBorders = pos < 0 ? null : (short[]) this.getObjectFromModel(536870969, pos);
                    float[] preValue = intRet2 < 0 ? null : (float[]) this.getObjectFromModel(536870968, intRet2);
                    // 104 最终按 145 写入
                    attr = 145;
                    // An empty float array also passes this test and goes to removeTabStops. A
                    // null result is stored as an empty array, so 145 ends up set rather than
                    // removed.
                    if (preValue != null && (preValue.length <= 0 || preValue[0] != Float.MIN_VALUE)) {
                        short[] widths = SprmUtil.removeTabStops(baseBorders, preValue);
                        if (widths == null) {
                            intRet2 = CellLookup.getAttrTable(this.source).addObject(new short[0], 536870969);
                        } else {
                            intRet2 = CellLookup.getAttrTable(this.source).addObject(widths, 536870969);
                        }
                    } else {
                        intRet2 = CellLookup.getAttrTable(this.source).addObject(new short[0], 536870969);
                    }
                } else if (attr == 106) {
                    // When isFlag277 holds for the slot, 106 is written under its own code and
                    // again under 110 with the same value, and the generic write at the end is
                    // skipped. In the same way 107 pairs with 111 and -290 pairs with -275.
                    if (this.isFlag277(currentSlot)) {
                        baseFormats = this.putAttr(this.putAttr(baseFormats, offsetFormats1, attr, intRet2), offsetFormats1, 110, intRet2);
                        continue;
                    }
                } else if (attr == 107) {
                    if (this.isFlag277(currentSlot)) {
                        baseFormats = this.putAttr(this.putAttr(baseFormats, offsetFormats1, attr, intRet2), offsetFormats1, 111, intRet2);
                        continue;
                    }
                } else if (attr != -304 && attr != -302) {
                    if (attr == -290) {
                        if (this.isFlag277(currentSlot)) {
                            baseFormats = this.putAttr(this.putAttr(baseFormats, offsetFormats1, attr, intRet2), offsetFormats1, -275, intRet2);
                            continue;
                        }
                    } else if (attr != 47 && attr != 48 && attr != 49 && attr != 50) {
                        if (attr == -328) {
                            // For -328, the base's -307 index counts only when it lies in 1 to 9.
                            // Outside table-like sheets the requested value is then replaced by
                            // that index; for example, a -307 of 4 turns any requested -328 into
                            // 4.
                            int indexRetInt = ShortPairTable.lookup(baseFormats, -307);
                            if (indexRetInt >= 1 && indexRetInt <= 9) {
                                if (ShapeUtil.isTableLike(this.source.getSheet())) {
                                    if (intRet2 == indexRetInt) {
                                        intRet2 = indexRetInt;
                                    }
                                } else {
                                    intRet2 = indexRetInt;
                                }
                            }
                        }
                    } else if (intRet2 < 0) {
                        // Codes 47 to 50 with a negative value are given the index of a fresh,
                        // empty 268435478 list instead, so they are never written as a removal.
                        intRet2 = sourceTable.addAttrs(new short[0], 268435478);
                    }
                } else if (this.isFlag277(currentSlot) && intRet2 != Integer.MIN_VALUE) {
                    // -304 and -302 with flag 277 and a real value are also copied to -276 before
                    // the loop moves on.
                    baseFormats = this.putAttr(this.putAttr(baseFormats, offsetFormats1, attr, intRet2), offsetFormats1, -276, intRet2);
                    continue;
                }

                // For kinds without connections, these four codes are skipped when the request
                // value is 0 and the base holds no non-negative value. -597 is still written when
                // the base's -595 is positive.
                if (!KindRules.hasConnections(this.kind) && (attr == -526 || attr == -511 || attr == -593 || attr == -597)) {
                    int basePos = this.getAttrValue(baseFormats, attr);
                    int requestPos = this.getAttrValue(requestFormats, attr);
                    if ((attr != -597 || this.getAttrValue(baseFormats, -595) <= 0) && requestPos == 0 && basePos < 0) {
                        continue;
                    }
                }

                // Every remaining case goes through putAttr. It compares the value with what the
                // base row or the parent style already gives, and then drops, inserts or updates
                // the triple.
                baseFormats = this.putAttr(baseFormats, offsetFormats1, attr, intRet2);
            }
        }

        // mergeAttributes combines the adjusted base with the request. The request may be the
        // rebuilt or shortened version from the steps above.
        return AttrStyleApplier.mergeAttributes(baseFormats, requestFormats);
    }

    /**
     * 获取基准属性值;
     */
    @Override
    public int getBaseValue(TextRun baseRow, int formatsFlag, CellRef figentSlot) {
        // The stored rows for the base row come from the source's attribute table; op, the run's
        // subtype, picks which codes are carried over from the style.
        AttrTable sourceTable = this.source.getAttrTable();
        short op = baseRow.getSubType();
        short[] baseRowFormat = sourceTable.getAttrs(this.mapKind(baseRow), baseRow.getAttrIndex());

        // MIN_VALUE asks for no style. The request is then a single -9 triple with zero value
        // shorts, merged with figentSlot's attributes when given; -9 is the code that
        // applyAttributes handles by reducing the base.
        if (formatsFlag == Integer.MIN_VALUE) {
            short[] reqFormats = new short[3];
            reqFormats[0] = -9;

            if (figentSlot != null) {
                reqFormats = SprmUtil.merge(figentSlot.getRawAttributes(this.source), reqFormats);
            }

            return this.evaluate(baseRow, null, new AttributeSet2(reqFormats));
        }

        short[] fmtPre = this.getData(formatsFlag);
        // A style index with no stored data leaves the run's own attribute index as the result.
        if (fmtPre == null) {
            return baseRow.getAttrIndex();
        }

        short[] fmts = new short[fmtPre.length];
        System.arraycopy(fmtPre, 0, fmts, 0, fmtPre.length);
        // A style kind of 85 narrows the first-table codes to -303 and -301.
        int styleId = this.getStyleKind(fmts);
        short[] expanded = SprmUtil.expand(fmts);
        int fmtLen = 3;

        // The first pass counts matching base-row codes so that fmtFG can be sized exactly, and
        // the second pass must apply the same tests or the cursor overruns or underfills it.
        // fmtLen starts at 3 and the array gets fmtLen - 3, so two matches give six shorts.
        for (int i = 0; i < baseRowFormat.length; i += 3) {
            if (op == 1 && this.isInFirstTable(baseRowFormat[i]) && (styleId != 85 || baseRowFormat[i] == -303 || baseRowFormat[i] == -301)
                    || op == 111 && this.isInSecondTable(baseRowFormat[i])
                    || op == 1 && baseRowFormat[i] == -276 && this.getAttrValue(expanded, -304) != Integer.MIN_VALUE) {
                fmtLen += 3;
            }
        }

        short[] fmtFG = new short[fmtLen - 3];
        int formatCursor = 0;

        for (int i = 0; i < baseRowFormat.length; i += 3) {
            if (op == 1 && this.isInFirstTable(baseRowFormat[i]) && (styleId != 85 || baseRowFormat[i] == -303 || baseRowFormat[i] == -301)
                    || op == 111 && this.isInSecondTable(baseRowFormat[i])) {
                // Each copied code takes the expanded style's value, which is MIN_VALUE when the
                // style does not set that code.
                int value = this.getAttrValue(expanded, baseRowFormat[i]);
                // A missing 145 is written as 104, pointing at an interned {Float.MIN_VALUE}
                // array; applyAttributes turns that 104 into an empty 145 tab array.
                if (baseRowFormat[i] == 145 && value == Integer.MIN_VALUE) {
                    fmtFG[formatCursor++] = 104;
                    value = this.getModel().intern(new float[]{Float.MIN_VALUE}, 536870968);
                } else {
                    fmtFG[formatCursor++] = baseRowFormat[i];
                }

                SprmUtil.putValue(fmtFG, formatCursor, value);
                formatCursor += 2;
            } else if (op == 1 && baseRowFormat[i] == -276 && this.getAttrValue(expanded, -304) != Integer.MIN_VALUE) {
                // -276 takes the style's -304 value rather than a -276 value of its own.
                fmtFG[formatCursor++] = baseRowFormat[i];
                SprmUtil.putValue(fmtFG, formatCursor, this.getAttrValue(expanded, -304));
                formatCursor += 2;
            }
        }

        // -307 is set to the style index so the result points back at the style, and figentSlot's
        // attributes are merged in after that.
        short[] merged = SprmUtil.setSprm(fmtFG, -307, formatsFlag);
        if (figentSlot != null) {
            merged = SprmUtil.merge(merged, figentSlot.getRawAttributes(this.source));
        }

        AttributeSet2 attrSet = new AttributeSet2(merged);
        // Kinds 8, 9, 10, 11 and 14 do not record the style through addCode and registerStyle, and
        // neither does a negative index.
        boolean var19x = this.kind == 8 || this.kind == 9 || this.kind == 10 || this.kind == 11 || this.kind == 14;

        if (formatsFlag >= 0 && !var19x) {
            this.addCode(formatsFlag);
            this.registerStyle(formatsFlag);
        }

        return this.evaluate(baseRow, null, attrSet);
    }

    /**
     * 将模型属性依次应用到请求属性上, MIN_VALUE 表示删除.
     */
    @Override
    public short[] filterAttributes(short[] requestFormats, CellRef model) {
        // A null request is treated as empty, so the result can still pick up the model's
        // attributes.
        if (requestFormats == null) {
            requestFormats = new short[0];
        }

        short[] attributeSet = model.getRawAttributes(this.source);
        // applyAttribute rewrites existing triples in the array it is given, which is why the loop
        // works on copyFormats' result rather than on requestFormats.
        short[] fmtResult = SprmUtil.copyFormats(requestFormats);

        for (int aid = 0; aid < attributeSet.length; aid += 3) {
            short attrType = attributeSet[aid];
            int v = ShortPairTable.combineValue(attributeSet[aid + 1], attributeSet[aid + 2]);
            // A MIN_VALUE triple in the model removes that code from the result. Any other value
            // goes through applyAttribute, which leaves out a new code whose value equals what the
            // result's -307 style or the document default already gives.
            if (v == Integer.MIN_VALUE) {
                fmtResult = SprmUtil.remove(fmtResult, attrType);
            } else {
                fmtResult = this.applyAttribute(fmtResult, null, attrType, v);
            }
        }

        return fmtResult;
    }

    /**
     * 计算样式; 只有模型本身的属性时使用缓存.
     */
    @Override
    public FillStyle resolveStyle(FormatOptions fmtOpt, CellRef model, CellRef baseRow, short[] requestFormats) {
        // Both rows are read as raw attributes from the source. A model whose raw attributes are
        // null yields a fresh default FillStyle.
        short[] modelFormats = model.getRawAttributes(this.source);
        short[] baseFormats = baseRow.getRawAttributes(this.source);

        if (modelFormats == null) {
            return new FillStyle();
        }

        // onlyModelBase holds when the model adds nothing, the base's code 0 value is 0 and there
        // is no request. Only this case reads and refills cachedStyle.
        boolean onlyModelBase = modelFormats.length == 0
                && this.getAttrValue(baseFormats, 0) == 0
                && requestFormats == null;

        if (onlyModelBase && cachedStyle != null) {
            return cachedStyle;
        }

        // The per-run cache is tried next. getCached hands back a clone, so a caller may change
        // the result without touching the cache.
        FillStyle fillStyle = this.getCached(fmtOpt, model, baseRow, requestFormats);
        if (fillStyle != null) {
            return fillStyle;
        }

        if (model != null && baseRow != null) {
            ShapeData shapeData = this.getShapeData(model);
            int shapeKind = this.getShapeKind(model);
            // active is passed to every resolver. It holds only for an active ShapeData whose
            // shape kind is 86.
            boolean active = shapeData != null && shapeData.isActive() && shapeKind == 86;
            FillStyle style = new FillStyle();

            int mode298;
            // Each field follows the same pattern: when its FormatOptions switch is on, the value
            // is resolved from the model and base rows; otherwise a per-kind or document default
            // is used.
            if (fmtOpt.useMode298) {
                // sourceType 98 reads -298 directly, while other sources go through
                // computeMode298, which also receives preferDirect.
                if (fmtOpt.sourceType == 98) {
                    mode298 = this.resolveIntAttr(modelFormats, baseFormats, -298, active);
                } else {
                    mode298 = this.computeMode298(model, modelFormats, baseFormats, active, fmtOpt.preferDirect);
                }
            } else {
                mode298 = SprmUtil.docDefault(-298, this.kind, this.source);
            }
            // Only 1 and 2 survive the byte mapping; any other value, MIN_VALUE included, becomes
            // 0.
            style.mode298 = mode298 == 1 ? (byte) 1 : mode298 == 2 ? (byte) 2 : (byte) 0;

            int mode297;
            if (fmtOpt.useMode297) {
                mode297 = this.resolveMode297(modelFormats, baseFormats, active);
            } else {
                mode297 = SprmUtil.docDefault(-297, this.kind, this.source);
            }
            style.mode297 = mode297 == 1 ? (byte) 1 : mode297 == 2 ? (byte) 2 : (byte) 0;

            int mode296;
            if (fmtOpt.useMode296) {
                mode296 = this.resolveMode296(modelFormats, baseFormats, active);
            } else {
                mode296 = SprmUtil.docDefault(-296, this.kind, this.source);
            }
            // lineType maps 2 and 3 to 1, 4 to 2, 8 to 3 and anything else to 0. For example, a
            // resolved 3 gives lineType 1 and, below, lineFlag true.
            style.lineType = mode296 != 2 && mode296 != 3 ? mode296 == 4 ? (byte) 2 : mode296 == 8 ? (byte) 3 : (byte) 0 : (byte) 1;
            // lineFlag reuses the mode296 found above unless useLineFlag asks for a fresh resolve,
            // and it is true for 1 and 3.
            if (fmtOpt.useLineFlag) {
                mode296 = this.resolveMode296(modelFormats, baseFormats, active);
            }
            style.lineFlag = mode296 == 1 || mode296 == 3;

            int mode295;
            if (fmtOpt.useMode295) {
                mode295 = this.resolveMode295(modelFormats, baseFormats, active);
            } else {
                mode295 = SprmUtil.docDefault(-295, this.kind, this.source);
            }
            // mode295 maps 2 to 2, 1 to 1 and everything else to 0.
            style.mode295 = mode295 == 2 ? (byte) 2 : mode295 == 1 ? (byte) 1 : (byte) 0;

            if (fmtOpt.useFlag294) {
                style.flag294 = this.resolveFlag294(modelFormats, baseFormats, active);
            } else {
                style.flag294 = SprmUtil.docDefault(-294, this.kind, this.source) == 1;
            }

            if (fmtOpt.useHighFlag) {
                style.highFlag = this.hasHighFlag(model);
            } else {
                // Without resolution, highFlag and lowFlag come from bits 1 and 0 of the kind
                // default for 16043, so a default of 3 sets both.
                style.highFlag = (SprmUtil.kindDefault(16043, this.kind) & 2) == 2;
            }

            if (fmtOpt.useLowFlag) {
                style.lowFlag = this.hasLowFlag(model);
            } else {
                style.lowFlag = (SprmUtil.kindDefault(16043, this.kind) & 1) == 1;
            }

            // With useFlagValue off, hasFlagValue keeps whatever the new FillStyle was created
            // with.
            if (fmtOpt.useFlagValue) {
                style.hasFlagValue = this.getFlagValue(model) != 0;
            }

            if (fmtOpt.useValue301) {
                if (fmtOpt.sourceType == 98) {
                    style.value301 = (byte) this.resolveAttr(modelFormats, baseFormats, true, -301, active);
                } else {
                    style.value301 = (byte) this.computeValue301(model, modelFormats, baseFormats, active, fmtOpt.preferDirect);
                }
            } else {
                style.value301 = (byte) SprmUtil.kindDefault(-301, this.kind);
            }

            if (fmtOpt.useColor) {
                if (fmtOpt.sourceType == 98) {
                    // For sourceType 98 the colour comes from -299, falling back to -303 when -299
                    // comes back as -2147483647.
                    int colorValue = this.resolveAttr(modelFormats, baseFormats, true, -299, active);
                    if (colorValue == -2147483647) {
                        colorValue = this.resolveAttr(modelFormats, baseFormats, true, -303, active);
                    }
                    style.color = ColorUtil.getColor(colorValue);
                } else {
                    style.color = this.computeColor(model, baseRow, modelFormats, baseFormats, active, fmtOpt.preferDirect, style);
                }
            } else {
                // Without useColor the colour is plain black, built by ColorUtil from three zero
                // components.
                style.color = ColorUtil.getColor(0, 0, 0);
            }

            // scale290 is resolved only when the model's own 16659 value is below 1. Otherwise the
            // kind default divided by 100 is used, so a default of 100 gives 1.0.
            if (fmtOpt.useScale290 && this.findAttrValue(model.getRawFormats(), 16659) < 1) {
                style.scale290 = this.resolveScale290(modelFormats, baseFormats, active);
            } else {
                style.scale290 = SprmUtil.kindDefault(-290, this.kind) / 100.0F;
            }

            if (fmtOpt.useOffset293) {
                // Offsets are divided by 100 and multiplied by POINT_TO_PIXEL, so a stored 150
                // gives 1.5 × POINT_TO_PIXEL. -292 is handled the same way below.
                style.offset293 = this.resolveAttr(modelFormats, baseFormats, true, -293, active) / 100.0F * DlgUtility.POINT_TO_PIXEL;
            } else {
                style.offset293 = SprmUtil.kindDefault(-293, this.kind) / 100.0F * DlgUtility.POINT_TO_PIXEL;
            }

            if (fmtOpt.useOffset292) {
                style.offset292 = this.resolveAttr(modelFormats, baseFormats, true, -292, active) / 100.0F * DlgUtility.POINT_TO_PIXEL;
            } else {
                style.offset292 = SprmUtil.kindDefault(-292, this.kind) / 100.0F * DlgUtility.POINT_TO_PIXEL;
            }

            float limit;
            if (fmtOpt.useLimit304) {
                limit = this.resolveLimit304(modelFormats, baseFormats, active);
            } else {
                limit = SprmUtil.kindDefault(-304, this.kind) / 100.0F;
            }
            // With clampLimit set, the limit is capped at maxLimit before withinLimit is worked
            // out.
            if (fmtOpt.clampLimit && limit > fmtOpt.maxLimit) {
                limit = fmtOpt.maxLimit;
            }

            // forceFlag289 sets flag289 without reading -289 at all.
            if (fmtOpt.forceFlag289) {
                style.flag289 = true;
            } else {
                style.flag289 = this.resolveAttr(modelFormats, baseFormats, true, -289, active) == 1;
            }

            if (fmtOpt.useScale288) {
                style.scale288 = this.resolveScale288(modelFormats, baseFormats, active);
            } else {
                style.scale288 = SprmUtil.kindDefault(-288, this.kind) / 100.0F;
            }
            // withinLimit requires scale288 to be positive and no larger than the limit. With a
            // limit of 2.0, a scale of 1.5 passes, while 0 and 2.5 do not.
            style.withinLimit = style.scale288 <= limit && style.scale288 > 0.0F;

            if (fmtOpt.useValue279) {
                style.value279 = this.resolveValue279(modelFormats, baseFormats, active);
            } else {
                style.value279 = SprmUtil.kindDefault(-279, this.kind);
            }

            // Only the plain case updates cachedStyle. Every computed style is also offered to
            // putCached, which stores a clone of it.
            if (onlyModelBase) {
                cachedStyle = style;
            }
            this.putCached(fmtOpt, model, baseRow, requestFormats, style);
            return style;
        }

        // Reached only when model or baseRow is null; it returns whatever cachedStyle holds, which
        // can be null.
        return cachedStyle;
    }

	/**
	 * FillStyle cache keyed by CellKey. initCache creates it only for sources whose format flags
	 * pass isGroupG, clearCache2 empties it whenever a style is written, and clearState drops it.
	 */
	private Hashtable lookupTable;

	@Override
	public void fillFormatWith(FormatOptions options, CellRef cell, CharStyle cs) {
		// The record is reset first, so fields that this method leaves alone do not keep values
		// from an earlier cell.
		cs.reset();
		// The active context supplies the view mode and the options. When there is no active
		// context, findContext(null) is asked for one.
		AppContext2 appContext = this.source.getApplication().getMainControl().getActiveContext();
		if(appContext == null) {
			appContext = AppContext2.findContext(null);
		}

		// pageView is 1 only in view mode 1, and it gates smallCaps further down.
		int pageView = appContext.getViewMode() == 1 ? 1 : 0;

		short[] sprmBuf = cell.getRawAttributes(this.source);
		// The kind default for -406 is divided by 100, so 1200 gives 12 × POINT_TO_PIXEL.
		if(options.lineSpacingSet) {
			cs.lineSpacing = getLineSpacing(sprmBuf) * DlgUtility.POINT_TO_PIXEL;
		} else {
			cs.lineSpacing = SprmUtil.kindDefault(-406, this.kind) / 100f * DlgUtility.POINT_TO_PIXEL;
		}
		if(options.visibleSet) {
			cs.visible = isHighlighted(sprmBuf);
		} else {
			cs.visible = SprmUtil.kindDefault(-13, this.kind) == 1;
		}

		// The next group copies application options, not cell attributes, so two cells in the same
		// context get the same values for these fields.
		final DocumentSettings params = appContext.getOptions();
		cs.underlineWords = params.isAllowDrag();
		cs.strikeWords = params.isAllowDrop();
		cs.hyperlink = params.isSnapEnabled();
		cs.rotation = params.getRotation() + 1;
		cs.highlight = params.isAutoFilterEnabled();
		if(cell instanceof WpDocument || cell instanceof DocumentModel) {
			cs.frozen = params.isFrozen((WpDocument) cell);
		} else {
			cs.frozen = params.isFrozen(appContext);
		}
		cs.rtl = params.isRightToLeft();
		// hidden, editable, hasShade and inverted are set to true for every cell, whatever its
		// attributes.
		cs.hidden = true;
		cs.editable = true;
		cs.hasShade = true;
		cs.noBreak = params.getDisplayMode() == 1;
		cs.noWrap = isNoWrap(sprmBuf);
		cs.inverted = true;
		int dirtyMode = this.source.getDirtyMode();
		// dirty holds for source dirty modes 0 and 2.
		cs.dirty = dirtyMode == 0 || dirtyMode == 2;
		// leftIndent is taken from style 0, not from the cell: style 0's base size times its -290
		// percentage (100 when unset), plus twice its -293 value over 100. For example, base size
		// 10, -290 of 150 and -293 of 50 give 10 × 1.5 + 0.5 × 2 = 16, which is then multiplied by
		// POINT_TO_PIXEL.
		int leftMargin = getAttrValue(getData(0), -290);
		int rightMargin = getAttrValue(getData(0), -293);
		cs.leftIndent = (getBaseSize(new AttributeSet2(getData(0))) * (leftMargin != Integer.MIN_VALUE ? leftMargin : 100) / 100f
				+ (rightMargin != Integer.MIN_VALUE ? rightMargin : 0) / 100f * 2f) * DlgUtility.POINT_TO_PIXEL;
		cs.rightIndent = getDescentRatio(sprmBuf) * DlgUtility.POINT_TO_PIXEL;
		cs.firstLineIndent = getDefaultSize(sprmBuf) * DlgUtility.POINT_TO_PIXEL;

		cs.justified = getAttrValue(sprmBuf, -402) == 1;
		cs.letterSpacing = DlgUtility.POINT_TO_PIXEL * getAttrValue(sprmBuf, -401) / 100.f;
		cs.wordSpacing = DlgUtility.POINT_TO_PIXEL * getAttrValue(sprmBuf, -400) / 100.f;

		// -399 drives three fields. 3 gives spaceAfter only, 2 gives both spaceAfter and
		// spaceBefore, and 1 gives neither; 3 and 1 also force verticalAlign to 0, while other
		// values read it from -397.
		int spaceBeforeAfter = getAttrValue(sprmBuf, -399);
		cs.spaceAfter = spaceBeforeAfter == 3 || spaceBeforeAfter == 2;
		cs.spaceBefore = spaceBeforeAfter == 2;

		cs.alignment = (byte)getAttrValue(sprmBuf, -398);

		if(spaceBeforeAfter == 3 || spaceBeforeAfter == 1) {
			cs.verticalAlign = 0;
		} else {
			cs.verticalAlign = (byte)getAttrValue(sprmBuf, -397);
		}
		cs.locked = isLocked(sprmBuf);
		cs.bold = isBold(sprmBuf);
		cs.italic = !isItalicOff(sprmBuf);
		cs.underline = !isUnderlineOff(sprmBuf);
		cs.strikethrough = hasStrikethrough(sprmBuf);
		cs.outline = isOutline(sprmBuf);
		cs.shadow = isShadow(sprmBuf);
		cs.emboss = isWrapped(sprmBuf);
		cs.boxed = isRotatedFlag(sprmBuf);
		if(options.wrappedSet) {
			cs.wrapped = isReversed(sprmBuf);
		}
		if(options.kernedSet) {
			cs.kerned = isVertical(sprmBuf);
		}
		cs.level = getLevel((CellRef) this.source);
		cs.lineCount = getUnderline((CellRef) this.source);
		cs.startOffset = LayoutUtils.getStartOffset(this.kind);
		cs.superscript = isSuperscript((CellRef) this.source);
		cs.ligature = isLigature((CellRef) this.source);
		cs.subscript = isSubscript((CellRef) this.source);
		// smallCaps is read from the source only in page view; in any other view it is false.
		cs.smallCaps = pageView == 0 ? false : isShrunk((CellRef) this.source);
		cs.allCaps = isAllCaps((CellRef) this.source);
		cs.doubleStrike = isStrikethrough((CellRef) this.source);
		cs.touched = isTouched((CellRef) this.source);
		cs.modified = isModified((CellRef) this.source);
		// When smartQuotes is set, the option-driven flags above are switched off again and frozen
		// is read from the cell.
		if(cs.smartQuotes) {
			cs.ligature = false;
			cs.underlineWords = false;
			cs.strikeWords = false;
			cs.hyperlink = false;
			cs.highlight = false;
			cs.frozen = params.isFrozen((WpDocument) cell);
		}

		// The three shading fields are set only when the source's -653 value is 1; otherwise they
		// keep the values that reset gave them.
		if(getFlagAttr((CellRef) this.source)) {
			cs.fillPattern = true;
			cs.outlineOnly = isVisibleAttr((CellRef) this.source);
			cs.shadowOnly = isEnabledAttr((CellRef) this.source);
		}
		// Prefix and suffix characters are filtered against the level found above, so level must
		// be set before these two calls.
		cs.prefixChars = LineBreaker.filterChars(getAltText((CellRef) this.source), true, cs.level);
		cs.suffixChars = LineBreaker.filterChars(getText((CellRef) this.source), false, cs.level);
		// endOffset is derived from startOffset, so it has to come after startOffset is set.
		cs.endOffset = mapMode(cs.startOffset);
    }

	@Override
	public synchronized void fillCharProps(FormatOptions options, CellRef cell, ParaStyle ps) {
		// synchronized stops two threads from running this method on the same manager at once. The
		// defaults below are set first, so an early return still leaves a usable record.
		ps.reset();
		ps.tabType = (byte) SprmUtil.docDefault(-363, this.kind, this.source);
		int flags = SprmUtil.docDefault(-365, this.kind, this.source);
		// In -365, bit 0 is autoHyphen and bit 1 is keepTogether. The attribute loop may later
		// overwrite autoHyphen but never keepTogether.
		ps.autoHyphen = (flags & 1) == 1;
		ps.keepTogether = (flags & 2) == 2;
		ps.borderStyle = (byte) SprmUtil.docDefault(-333, this.kind, this.source);
		// A null cell, or a cell with no raw attributes, returns with only the defaults filled in.
		if(cell == null)
			return;
		short[] sprmBuf = cell.getRawAttributes(this.source);
		if(sprmBuf == null)
			return;

		// keepTogether is then read from the source, not from this cell's attributes.
		if(options.keepTogetherSet) {
			ps.keepTogether = isKeepTogether((CellRef) this.source);
		}
		ps.rtl = isRightToLeft(sprmBuf);
		int newAlign = Integer.MIN_VALUE, newFloat = Integer.MIN_VALUE;
		short[] newBorder = null, newFrameSet = null, newBullet = null;
		// One pass over the triples reads the simple codes and remembers the stored arrays behind
		// three codes for the getters after the loop. A code that appears twice keeps its later
		// value.
		for (int i = 0; i < sprmBuf.length; i += 3) {
			switch (sprmBuf[i]) {
				case -365:
					int hyphenFlags = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(options.autoHyphenSet) {
						ps.autoHyphen = (hyphenFlags & 1) == 1;
					}
					break;
				case -363:
					if(options.tabTypeSet) {
						ps.tabType = (byte)ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					}
					break;
				case -361:
					if(options.indentCountSet) {
						// Only bit 0 of -361 is kept as indentCount.
						ps.indentCount = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]) & 1;
					}
					break;
				case -357:
					// -357 packs three fields. For example, 13 (binary 1101) gives layoutMode 13
					// >> 2 = 3, widowControl false from bit 1 and snapToGrid true from bit 0.
					int pageFlags = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(options.layoutModeSet) {
						ps.layoutMode = (byte)(pageFlags >> 2);
					}
					if(options.widowControlSet) {
						ps.widowControl = (pageFlags & 2) == 2;
					}
					if(options.snapToGridSet) {
						ps.snapToGrid = (pageFlags & 1) == 1;
					}
					break;
				case -351:
					if(options.bulletedSet) {
						ps.bulleted = (ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]) & 1) == 1;
					}
					break;
				case -350:
					if(options.tabCountSet) {
						ps.tabCount = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					}
					break;
				case -349:
					if(options.lineSpacingPctSet) {
						// -349 is divided by 100, so 150 becomes 1.5.
						ps.lineSpacingPct = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]) / 100f;
					}
					break;
				case -348:
					if(options.outlineLevelSet) {
						ps.outlineLevel = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					}
					break;
				case 101:
					if(options.tabWidthsSet) {
						// 101 and 100 name stored float arrays. Each entry is scaled to pixels
						// into a new array, and a negative index leaves the field as reset left
						// it.
						newAlign = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
						if(newAlign >= 0) {
							float[] values = (float[]) getObjectFromModel(536870968, newAlign);
							float[] realValues = new float[values.length];
							for (int k = 0; k < values.length; k++) {
								realValues[k] = DlgUtility.POINT_TO_PIXEL * values[k];
							}
							ps.tabWidths = realValues;
						}
					}
					break;
				case 100:
					if(options.tabPositionsSet) {
						newFloat = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
						if(newFloat >= 0) {
							float[] values = (float[]) getObjectFromModel(536870968, newFloat);
							float[] realValues = new float[values.length];
							for (int k = 0; k < values.length; k++) {
								realValues[k] = DlgUtility.POINT_TO_PIXEL * values[k];
							}
							ps.tabPositions = realValues;
						}
					}
					break;
				case 114: {
					// 114, 113 and 90 only fetch their stored arrays here; the getters after the
					// loop read frame, border and bullet values from them.
					int frameIndex = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(frameIndex >= 0) {
						newFrameSet = (short[]) getObjectFromModel(536870965, frameIndex);
					}
					break;
				}
				case 113: {
					int borderIndex = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(borderIndex >= 0) {
						newBorder = (short[]) getObjectFromModel(536870964, borderIndex);
					}
					break;
				}
				case 90: {
					int bulletIndex = ShortPairTable.combineValue(sprmBuf[i + 1], sprmBuf[i + 2]);
					if(bulletIndex >= 0) {
						newBullet = (short[]) getObjectFromModel(536870963, bulletIndex);
					}
					break;
				}
			}
		}
		if(options.borderStyleSet) {
			ps.borderStyle = (byte) getVerticalAlignment(sprmBuf);
		}

		// Every value below comes from its getter: with the option set the getter receives the
		// stored array, and otherwise null, which makes it return its default.
		if(options.hangIndentSet) {
			ps.hangIndent = DlgUtility.POINT_TO_PIXEL * getTop(newFrameSet);
		} else {
			ps.hangIndent = DlgUtility.POINT_TO_PIXEL * getTop(null);
		}
		if(options.firstIndentSet) {
			ps.firstIndent = DlgUtility.POINT_TO_PIXEL * getFirstIndent(newFrameSet);
		} else {
			ps.firstIndent = DlgUtility.POINT_TO_PIXEL * getFirstIndent(null);
		}
		if(options.leftSet) {
			ps.left = DlgUtility.POINT_TO_PIXEL * getLeftMargin(newBorder);
		} else {
			ps.left = DlgUtility.POINT_TO_PIXEL * getLeftMargin(null);
		}
		if(options.topSet) {
			ps.top = DlgUtility.POINT_TO_PIXEL * getTopMargin(newBorder);
		} else {
			ps.top = DlgUtility.POINT_TO_PIXEL * getTopMargin(null);
		}
		if(options.bottomSet) {
			ps.bottom = DlgUtility.POINT_TO_PIXEL * getBottomMargin(newBorder);
		} else {
			ps.bottom = DlgUtility.POINT_TO_PIXEL * getBottomMargin(null);
		}

		if(options.rightSet) {
			ps.right = DlgUtility.POINT_TO_PIXEL * getRightMargin(newBorder);
		} else {
			ps.right = DlgUtility.POINT_TO_PIXEL * getRightMargin(null);
		}

		if(options.spaceBeforeSet) {
			ps.spaceBeforePt = DlgUtility.POINT_TO_PIXEL * getSpaceBefore(newBorder);
		} else {
			ps.spaceBeforePt = DlgUtility.POINT_TO_PIXEL * getSpaceBefore(null);
		}
		if(options.lineGapSet) {
			ps.lineGap = DlgUtility.POINT_TO_PIXEL * getLineGap(newBorder);
		} else {
			ps.lineGap = DlgUtility.POINT_TO_PIXEL * getLineGap(null);
		}
		if(options.directionSet) {
			ps.direction = (byte) getDirection((CellRef) this.source);
		} else {
			ps.direction = (byte) SprmUtil.docDefault(-42, this.kind, this.source);
		}

		if(options.spaceAfterSet) {
			ps.spaceAfterPt = DlgUtility.POINT_TO_PIXEL * getSpaceAfter(newBorder);
		} else {
			ps.spaceAfterPt = DlgUtility.POINT_TO_PIXEL * getSpaceAfter(null);
		}
		if(options.alignSet) {
			ps.align = (byte) getAlign((CellRef) this.source);
		} else {
			ps.align = (byte) SprmUtil.kindDefault(-38, this.kind);
		}
		if(options.justifySet) {
			ps.justify = (byte) getJustify((CellRef) this.source);
		} else {
			ps.justify = (byte) SprmUtil.kindDefault(-37, this.kind);
		}
		if(options.bulletTypeSet) {
			ps.bulletType = (byte) getBulletType(newBullet);
		} else {
			ps.bulletType = (byte) getBulletType(null);
		}
		if(options.bulletSizeSet) {
			ps.bulletSize = DlgUtility.POINT_TO_PIXEL * getBulletSize(newBullet);
		} else {
			ps.bulletSize = DlgUtility.POINT_TO_PIXEL * getBulletSize(null);
		}
		if(options.bulletCharSet) {
			ps.bulletChar = (short) getBulletChar(newBullet);
		} else {
			ps.bulletChar = (short) getBulletChar(null);
		}
		if(options.bulletIndentSet) {
			float autoBullentIndent = getBulletIndent(newBullet);
			// Float.MIN_VALUE means no explicit indent: fall back to the view's default
			if(autoBullentIndent == Float.MIN_VALUE) {
				ps.bulletIndent = DlgUtility.POINT_TO_PIXEL * DocumentViewUtils.getDefaultIndent(this.source);
			} else {
				ps.bulletIndent = DlgUtility.POINT_TO_PIXEL * autoBullentIndent;
			}
		} else {
			ps.bulletIndent = DlgUtility.POINT_TO_PIXEL * getBulletIndent(null);
		}
		if(options.numberStartSet) {
			ps.numberStart = (short) getNumberStart(newBullet);
		} else {
			ps.numberStart = (short) getNumberStart(null);
		}
		if(options.wrapModeSet) {
			ps.wrapMode = (byte) getWrapMode(newBorder);
		} else {
			ps.wrapMode = (byte) getWrapMode(null);
		}
		if(options.tabAlignSet) {
			ps.tabAlign = (byte) getDirectionOf(sprmBuf);
		} else {
			ps.tabAlign = (byte) SprmUtil.docDefault(-8, this.kind, this.source);
		}
		if(options.writingModeSet) {
			ps.writingMode = (byte) getWritingMode(sprmBuf);
		} else {
			ps.writingMode = (byte) SprmUtil.docDefault(-362, this.kind, this.source);
		}
		// columns are read only for writing mode 5.
		if(ps.writingMode == 5) {
			ps.columns = getColumns(sprmBuf);
		}
		ps.marginA = getAttrValueOf(cell, -386);
		ps.marginB = getAttrValueOf(cell, -385);
		ps.marginC = getAttrValueOf(cell, -384);
		ps.marginD = getAttrValueOf(cell, -382);
		if(options.backgroundSet) {
			// A background record is built only when at least one of the four font entries exists.
			// Each entry that is present gets a type, a colour (WINDOW_FONTCOLOR when there is
			// none) and a width in pixels.
			if(getFontName(sprmBuf) != null || getFontFamily(sprmBuf) != null || getFontStyle(sprmBuf) != null
					|| getFontVariant(sprmBuf) != null) {
				if(ps.background == null) {
					ps.background = new CellStyle();
				}
				ps.background.fontName = getFontName(sprmBuf);
				ps.background.fontFamily = getFontFamily(sprmBuf);
				ps.background.fontStyle = getFontStyle(sprmBuf);
				ps.background.fontVariant = getFontVariant(sprmBuf);
				if(ps.background.fontName != null) {
					ps.background.fontNameType = getStyleType(ps.background.fontName);
					ps.background.fontNameColor = getStyleColor(ps.background.fontName);
					if(ps.background.fontNameColor == null) {
						ps.background.fontNameColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontNameWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontName);
				}
				if(ps.background.fontFamily != null) {
					ps.background.fontFamilyType = getStyleType(ps.background.fontFamily);
					ps.background.fontFamilyColor = getStyleColor(ps.background.fontFamily);
					if(ps.background.fontFamilyColor == null) {
						ps.background.fontFamilyColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontFamilyWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontFamily);
				}
				if(ps.background.fontStyle != null) {
					ps.background.fontStyleType = getStyleType(ps.background.fontStyle);
					ps.background.fontStyleColor = getStyleColor(ps.background.fontStyle);
					if(ps.background.fontStyleColor == null) {
						ps.background.fontStyleColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontStyleWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontStyle);
				}
				if(ps.background.fontVariant != null) {
					ps.background.fontVariantType = getStyleType(ps.background.fontVariant);
					ps.background.fontVariantColor = getStyleColor(ps.background.fontVariant);
					if(ps.background.fontVariantColor == null) {
						ps.background.fontVariantColor = UIConstants.WINDOW_FONTCOLOR;
					}
					ps.background.fontVariantWidth = DlgUtility.POINT_TO_PIXEL * getStyleWidth(ps.background.fontVariant);
				}
				// The child record adds page, size and flag values only when the attributes carry
				// one.
				short[] subBuf = getChildRecord(sprmBuf);
				if(subBuf != null) {
					ps.background.pageCount = getPageCount(subBuf);
					ps.background.minHeight = DlgUtility.POINT_TO_PIXEL * getMinHeight(subBuf, false);
					ps.background.maxWidth = DlgUtility.POINT_TO_PIXEL * getMaxWidth(subBuf, false);
					ps.background.rowHeight = DlgUtility.POINT_TO_PIXEL * getRowHeight(subBuf, false);
					ps.background.columnWidth = DlgUtility.POINT_TO_PIXEL * getColumnWidth(subBuf, false);
					ps.background.locked = isChildLocked(subBuf);
					ps.background.hidden = isHidden(subBuf);
					ps.background.wrapped = isChildWrapped(subBuf);
					ps.background.editable = isEditable(subBuf);
				}
				ps.background.visible = isVisible((CellRef) this.source);
				ps.background.merged = isMerged((CellRef) this.source);
				ps.background.frozen = isFrozen((CellRef) this.source);
			}
		}
		if(options.pageCountDummySet) {
			ps.pageCountDummy = (byte) getPageFlags(sprmBuf);
		} else {
			ps.pageCountDummy = (byte) SprmUtil.kindDefault(-2, this.kind);
		}
		// A positive marginA forces layoutMode to 0, which also skips the grid branch.
		if(ps.marginA > 0) {
			ps.layoutMode = 0;
		} else if(ps.layoutMode > 1 && ps.snapToGrid) {
			// Snapped to the grid: every grid line gets the same pitch
			float snapTabAlign;
			// The spacing getter and the three values passed to it depend on the writing mode.
			// Modes 0 and 4 use firstIndent, bottom and right; 1 and 3 use hangIndent, left and
			// top; 2 and 7 use hangIndent, top and left; any other mode uses hangIndent, bottom
			// and right.
			if(ps.writingMode == 0 || ps.writingMode == 4){
				snapTabAlign = SprmUtil.getGridSpacing(
						ps.layoutMode, ps.firstIndent, ps.bottom, ps.right, ps.spaceAfterPt, ps.direction,ps.tabWidths);
			}else{
				if (ps.writingMode == 1 || ps.writingMode == 3) {
					snapTabAlign = SprmUtil.getLineGridSpacing(
							ps.layoutMode, ps.hangIndent, ps.left, ps.top, ps.spaceAfterPt, ps.direction,ps.tabWidths);
				} else if (ps.writingMode == 2 || ps.writingMode == 7) {
					snapTabAlign = SprmUtil.getLineGridSpacing(
							ps.layoutMode, ps.hangIndent, ps.top, ps.left, ps.spaceAfterPt, ps.direction,ps.tabWidths);
				} else {
					snapTabAlign = SprmUtil.getLineGridSpacing(
							ps.layoutMode, ps.hangIndent, ps.bottom, ps.right, ps.spaceAfterPt, ps.direction,ps.tabWidths);
				}
			}
			// tabPositions is replaced by layoutMode equal entries, overriding any value read from
			// code 100; for example, a layoutMode of 3 gives three copies of the spacing.
			float[] result = new float[ps.layoutMode];
			for (int i = 0; i < result.length; ++i) {
				result[i] = snapTabAlign;
			}
			ps.tabPositions = result;
		}
    }

    @Override
    public void applyParagraphFormat(FormatOptions options, TextElement element, ParagraphLayout layout) {
        // The layout and the inherited counts array are cleared first, so a null attribute row
        // returns an empty layout rather than values left from an earlier paragraph.
        layout.reset();
        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }
        short[] attrs = element.getAttributes(source);
        if (attrs == null) {
            return;
        }
        short[] baseAttrs = element.getBaseAttributes();
        // offset is the element's position when it has one and 0 otherwise, and it is passed to
        // every layout and grid scale lookup below.
        long offset;
        if (element instanceof PositionedElement) {
            offset = ((PositionedElement) element).getOffset(source);
        } else {
            offset = 0L;
        }
        int alignment;
        if (options.hasAlignment) {
            alignment = resolveValue(attrs, -329, baseAttrs);
        } else {
            alignment = AttrDefaults.getDocumentDefault(-329, kind, source);
        }
        layout.alignment = (byte) alignment;
        layout.direction = getDirectionOf(attrs);
        int verticalAlignment;
        if (options.hasVerticalAlignment) {
            verticalAlignment = resolveValue(attrs, -328, baseAttrs);
        } else {
            verticalAlignment = AttrDefaults.getDefault(-328, kind);
        }
        layout.verticalAlignment = (byte) verticalAlignment;
        int leftIndent;
        if (options.hasLeftIndent) {
            // Indents are stored doubled: a -326 of 2880 gives 1440, then 14.4 after dividing by
            // 100, then 14.4 × POINT_TO_PIXEL.
            leftIndent = resolveValue(attrs, -326, baseAttrs) >> 1;
        } else {
            leftIndent = AttrDefaults.getDefault(-326, kind) >> 1;
        }
        // Scaling applies to the halved value, before the unit conversion.
        if (isLeftIndentScaled(attrs)) {
            leftIndent = (int) (leftIndent * LayoutScale.getScale(source, offset));
        }
        layout.leftIndent = leftIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        // Automatic spacing uses 1400 (14 after dividing by 100), or 500 when the source asks for
        // small automatic spacing.
        int largeAutoSpacing = usesSmallAutoSpacing((TextElement) source) ? 0 : 1;
        int spaceBefore;
        if (options.hasSpaceBefore) {
            layout.autoSpaceBefore = isAutoSpaceBefore(attrs);
            // Below compatibility version 15, an explicit value is read and clamped at 0, and
            // automatic spacing replaces it only when it is not zero. From version 15 on,
            // automatic spacing replaces it outright.
            if (getCompatibilityVersion((TextElement) source) < 15.0F) {
                spaceBefore = resolveValue(attrs, -324, baseAttrs) >> 1;
                if (spaceBefore < 0) {
                    spaceBefore = 0;
                }
                if (layout.autoSpaceBefore && spaceBefore != 0) {
                    spaceBefore = largeAutoSpacing != 0 ? 1400 : 500;
                }
            } else if (layout.autoSpaceBefore) {
                spaceBefore = largeAutoSpacing != 0 ? 1400 : 500;
            } else {
                spaceBefore = resolveValue(attrs, -324, baseAttrs) >> 1;
                if (spaceBefore < 0) {
                    spaceBefore = 0;
                }
            }
        } else {
            spaceBefore = AttrDefaults.getDefault(-324, kind) >> 1;
        }
        // Spacing is scaled by the line scale at offset only when autoSpaceBefore is false; -323
        // follows the same rule below.
        if (!layout.autoSpaceBefore && isSpaceBeforeScaled(attrs)) {
            spaceBefore = (int) (spaceBefore * GridScale.getLineScale(source, offset));
        }
        layout.spaceBefore = spaceBefore / 100.0F * DlgUtility.POINT_TO_PIXEL;
        int spaceAfter;
        if (options.hasSpaceAfter) {
            layout.autoSpaceAfter = isAutoSpaceAfter(attrs);
            if (layout.autoSpaceAfter) {
                spaceAfter = largeAutoSpacing != 0 ? 1400 : 500;
            } else {
                spaceAfter = resolveValue(attrs, -323, baseAttrs) >> 1;
                if (spaceAfter < 0) {
                    spaceAfter = 0;
                }
            }
        } else {
            spaceAfter = AttrDefaults.getDefault(-323, kind) >> 1;
        }
        if (!layout.autoSpaceAfter && isSpaceAfterScaled(attrs)) {
            spaceAfter = (int) (spaceAfter * GridScale.getLineScale(source, offset));
        }
        layout.spaceAfter = spaceAfter / 100.0F * DlgUtility.POINT_TO_PIXEL;
        int lineSpacingRule;
        if (options.hasLineSpacingRule) {
            lineSpacingRule = resolveValue(attrs, -322, baseAttrs);
        } else {
            lineSpacingRule = AttrDefaults.getDefault(-322, kind);
        }
        layout.lineSpacingRule = (byte) lineSpacingRule;
        int lineSpacing;
        if (options.hasLineSpacing) {
            lineSpacing = resolveValue(attrs, -321, baseAttrs);
        } else {
            lineSpacing = AttrDefaults.getDefault(-321, kind);
        }
        // LineSpacing.compute receives the partly filled layout, so lineSpacingRule has to be set
        // before this call.
        int spacingValue = LineSpacing.compute(source, element, layout, lineSpacing);
        // rule 5 holds a multiple, not a point size
        if (layout.lineSpacingRule == 5) {
            layout.lineSpacing = spacingValue / 100.0F;
        } else {
            layout.lineSpacing = spacingValue / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        // keepFlags is read once. Bit value 2 gives keepLines and bit value 4 gives keepNext, and
        // forceKeepNext can still switch keepNext on afterwards.
        int keepFlags = resolveValue(attrs, -320, baseAttrs);
        if (options.hasKeepLines) {
            layout.keepLines = (keepFlags & 2) == 2;
        } else {
            layout.keepLines = (AttrDefaults.getDefault(-320, kind) & 2) == 2;
        }
        if (options.hasKeepNext) {
            layout.keepNext = (keepFlags & 4) == 4;
        } else {
            layout.keepNext = (AttrDefaults.getDefault(-320, kind) & 4) == 4;
        }
        if (options.forceKeepNext) {
            layout.keepNext = true;
        }
        resolveValue(attrs, -319, baseAttrs);
        // The -319 defaults map bit 1 to pageBreakBefore, 2 to widowControl, 4 to
        // hyphenationSuppressed, 8 to lineNumbersSuppressed, 16 to contextualSpacing and 32 to
        // snapToGrid. Values that are set come from the named getters.
        if (options.hasLineNumbersSuppressed) {
            layout.lineNumbersSuppressed = isLineNumbersSuppressed(attrs);
        } else {
            layout.lineNumbersSuppressed = (AttrDefaults.getDefault(-319, kind) & 8) == 8;
        }
        if (options.hasSnapToGrid) {
            layout.snapToGrid = isSnapToGrid(attrs);
        } else {
            layout.snapToGrid = (AttrDefaults.getDefault(-319, kind) & 0x20) == 32;
        }
        if (options.hasWidowControl) {
            layout.widowControl = isWidowControl(attrs);
        } else {
            layout.widowControl = (AttrDefaults.getDefault(-319, kind) & 2) == 2;
        }
        if (options.hasHyphenationSuppressed) {
            layout.hyphenationSuppressed = isHyphenationSuppressed(attrs);
        } else {
            layout.hyphenationSuppressed = (AttrDefaults.getDefault(-319, kind) & 4) == 4;
        }
        if (options.hasContextualSpacing) {
            layout.contextualSpacing = isContextualSpacing(attrs);
        } else {
            layout.contextualSpacing = (AttrDefaults.getDefault(-319, kind) & 0x10) == 16;
        }
        if (options.hasPageBreakBefore) {
            layout.pageBreakBefore = isPageBreakBefore(attrs);
        } else {
            layout.pageBreakBefore = (AttrDefaults.getDefault(-319, kind) & 1) == 1;
        }
        int fontAlignment;
        if (options.hasFontAlignment) {
            fontAlignment = resolveValue(attrs, -317, baseAttrs);
        } else {
            fontAlignment = AttrDefaults.getDefault(-317, kind);
        }
        layout.fontAlignment = (byte) fontAlignment;
        // a list level adds its own tab stop unless a tab already lies within one point of it
        Float listTab = null;
        // Only list levels 0 to 8 with a non-negative list id are looked up. A level whose suffix
        // type is 0 and that does not ignore tabs contributes its tab position.
        int listId = getListId(attrs);
        byte level = getListLevel(attrs);
        if (listId >= 0 && level < 9 && level >= 0) {
            ListLevel listLevel = ListNumbering.getLevel(source, listId, level);
            if (listLevel != null && listLevel.getSuffixType() == 0 && !listLevel.isTabIgnored()) {
                float[] tabPositions = getTabPositions(attrs);
                float position = listLevel.getTabPosition();
                listTab = new Float(position);
                if (tabPositions != null) {
                    for (int index = 0; index < tabPositions.length; index++) {
                        if (Math.abs(position - tabPositions[index]) < 1.0F) {
                            listTab = null;
                            break;
                        }
                    }
                }
            }
        }
        int hasListTab = listTab != null ? 1 : 0;
        float listTabPosition = hasListTab != 0 ? listTab.floatValue() : -1.0F;
        int tabsIndex;
        if (options.hasTabs) {
            tabsIndex = resolveValue(attrs, 145, baseAttrs);
        } else {
            tabsIndex = AttrDefaults.getDefault(145, kind);
        }
        short[] tabs = null;
        if (tabsIndex >= 0) {
            tabs = (short[]) getObject(536870969, tabsIndex);
        }
        // The list tab is merged into the stored stops in position order. With stops at 36 and 72
        // and a list tab at 50, positions come out as 36, 50, 72; a list tab at 100 goes last.
        // Once the list tab is placed, shift becomes -1 so later slots read one stop back.
        if (tabs != null) {
            int tabCount = StyleUtil.getAttrTripleCount(tabs) + (hasListTab != 0 ? 1 : 0);
            float[] positions = new float[tabCount];
            int[] types = new int[tabCount];
            int[] leaders = new int[tabCount];
            int shift = 0;
            for (int index = 0; index < tabCount; index++) {
                if (hasListTab != 0 && shift == 0 && index == tabCount - 1) {
                    positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                    // The list tab always gets type 6 and leader 0.
                    types[index] = 6;
                    leaders[index] = 0;
                    shift = -1;
                } else {
                    float position = StyleUtil.getFloatValue(tabs, index + shift);
                    if (hasListTab != 0 && shift == 0 && listTabPosition < position) {
                        positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                        types[index] = 6;
                        leaders[index] = 0;
                        shift = -1;
                    } else {
                        positions[index] = position * DlgUtility.POINT_TO_PIXEL;
                        types[index] = StyleUtil.getLowByte(tabs, index + shift);
                        leaders[index] = StyleUtil.getHighByte(tabs, index + shift);
                    }
                }
            }
            layout.tabCount = tabCount;
            layout.tabPositions = positions;
            layout.tabTypes = types;
            layout.tabLeaders = leaders;
        } else {
            // With no stored stops the layout holds just the list tab, or no tab arrays at all.
            layout.tabCount = hasListTab != 0 ? 1 : 0;
            if (layout.tabCount > 0) {
                layout.tabPositions = new float[]{listTabPosition * DlgUtility.POINT_TO_PIXEL};
                layout.tabTypes = new int[]{6};
                layout.tabLeaders = new int[1];
            } else {
                layout.tabPositions = null;
                layout.tabTypes = null;
                layout.tabLeaders = null;
            }
        }
        if (options.hasOutlineLevel) {
            layout.outlineLevel = (byte) getOutlineLevel(attrs);
        } else {
            AttrDefaults.getDocumentDefault(-8, kind, source);
        }
        if (options.hasRightIndent) {
            layout.rightIndent = getRightIndent(attrs) * DlgUtility.POINT_TO_PIXEL;
        } else {
            layout.rightIndent = AttrDefaults.getDefault(-327, kind) / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        if (isRightIndentScaled(attrs)) {
            layout.rightIndent *= LayoutScale.getScale(source, offset);
        }
        // Without hasFirstLineType the type is 0.
        if (options.hasFirstLineType) {
            layout.firstLineType = (byte) getIndentKindOf(attrs);
        } else {
            layout.firstLineType = (byte) 0;
        }
        if (options.hasFirstLineIndent) {
            // Grid-scaled first-line indents are worked out in twentieths and rounded up when the
            // part past the whole number exceeds 0.6. For example, an amount of 0.29 with scale 1
            // gives 5.8, which rounds to 6 and becomes 0.3 × POINT_TO_PIXEL.
            if (isFirstLineIndentScaled(attrs)) {
                layout.firstLineIndent = getIndentAmountOf(attrs) * GridScale.getCharScale(source, offset) * 20.0F;
                if (layout.firstLineIndent != 0.0F && layout.firstLineIndent % (int) layout.firstLineIndent > 0.6F) {
                    layout.firstLineIndent = (int) (layout.firstLineIndent + 0.5F);
                }
                layout.firstLineIndent = layout.firstLineIndent / 20.0F * DlgUtility.POINT_TO_PIXEL;
            } else {
                layout.firstLineIndent = getIndentAmountOf(attrs) * DlgUtility.POINT_TO_PIXEL;
            }
        } else {
            // Without hasFirstLineIndent, only kind 8 reads a value, divided by 100; every other
            // kind gets 0.
            int firstLineIndent = 0;
            if (kind == 8) {
                firstLineIndent = getFirstLineIndentValue(attrs);
                if (isFirstLineIndentScaled(attrs)) {
                    firstLineIndent = (int) (firstLineIndent * GridScale.getCharScale(source, offset));
                }
            }
            layout.firstLineIndent = firstLineIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        // Borders are filled only when at least one of the five sides exists. Each side that is
        // present gets a style, a colour (WINDOW_FONTCOLOR when there is none) and a width in
        // pixels, and absent sides stay null.
        if (options.hasBorders && (getTopBorder(attrs) != null || getLeftBorder(attrs) != null || getBottomBorder(attrs) != null || getRightBorder(attrs) != null || getBetweenBorder(attrs) != null)) {
            if (layout.borders == null) {
                layout.borders = new ParaBorders();
            }
            layout.borders.top = getTopBorder(attrs);
            layout.borders.left = getLeftBorder(attrs);
            layout.borders.bottom = getBottomBorder(attrs);
            layout.borders.right = getRightBorder(attrs);
            layout.borders.between = getBetweenBorder(attrs);
            if (layout.borders.top != null) {
                layout.borders.topStyle = getValue205(layout.borders.top);
                layout.borders.topColor = getColor204(layout.borders.top);
                if (layout.borders.topColor == null) {
                    layout.borders.topColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.topWidth = getPercent203(layout.borders.top) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.left != null) {
                layout.borders.leftStyle = getValue205(layout.borders.left);
                layout.borders.leftColor = getColor204(layout.borders.left);
                if (layout.borders.leftColor == null) {
                    layout.borders.leftColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.leftWidth = getPercent203(layout.borders.left) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.bottom != null) {
                layout.borders.bottomStyle = getValue205(layout.borders.bottom);
                layout.borders.bottomColor = getColor204(layout.borders.bottom);
                if (layout.borders.bottomColor == null) {
                    layout.borders.bottomColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.bottomWidth = getPercent203(layout.borders.bottom) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.right != null) {
                layout.borders.rightStyle = getValue205(layout.borders.right);
                layout.borders.rightColor = getColor204(layout.borders.right);
                if (layout.borders.rightColor == null) {
                    layout.borders.rightColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.rightWidth = getPercent203(layout.borders.right) * DlgUtility.POINT_TO_PIXEL;
            }
            if (layout.borders.between != null) {
                layout.borders.betweenStyle = getValue205(layout.borders.between);
                layout.borders.betweenColor = getColor204(layout.borders.between);
                if (layout.borders.betweenColor == null) {
                    layout.borders.betweenColor = UIConstants.WINDOW_FONTCOLOR;
                }
                layout.borders.betweenWidth = getPercent203(layout.borders.between) * DlgUtility.POINT_TO_PIXEL;
            }
            // The spacing values are read with the true flag and converted to pixels, while
            // spacingOption is copied as it is.
            short[] spacing = getBorderSpacing(attrs);
            if (spacing != null) {
                layout.borders.topSpacing = getTopSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.leftSpacing = getLeftSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.bottomSpacing = getBottomSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.rightSpacing = getRightSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.betweenSpacing = getBetweenSpacing(spacing, true) * DlgUtility.POINT_TO_PIXEL;
                layout.borders.spacingOption = getSpacingOption(spacing);
            }
        }
        // shaded starts false and becomes true only when isShadingVisible accepts the pattern and
        // both colours.
        layout.shaded = false;
        if (options.hasShading) {
            layout.shading = getQuaternaryArrayOf(attrs);
        } else {
            layout.shading = null;
        }
        if (layout.shading != null) {
            layout.shadingPattern = getValue230(layout.shading);
            layout.shadingForeground = getColor229(layout.shading);
            layout.shadingBackground = getColor212(layout.shading);
            layout.shaded = isShadingVisible(layout.shadingPattern, layout.shadingForeground, layout.shadingBackground);
        }
        // The -318 defaults map bit 2 to mirrorIndents, 4 to adjustRightIndent, 8 to kinsoku, 16
        // to overflowPunctuation and 32 to wordWrap.
        if (options.hasMirrorIndents) {
            layout.mirrorIndents = isMirrorIndents(attrs);
        } else {
            layout.mirrorIndents = (AttrDefaults.getDefault(-318, kind) & 2) == 2;
        }
        if (options.hasKinsoku) {
            layout.kinsoku = isKinsoku(attrs);
        } else {
            layout.kinsoku = (AttrDefaults.getDefault(-318, kind) & 8) == 8;
        }
        if (options.hasAdjustRightIndent) {
            layout.adjustRightIndent = isAdjustRightIndent(attrs);
        } else {
            layout.adjustRightIndent = (AttrDefaults.getDefault(-318, kind) & 4) == 4;
        }
        if (options.hasWordWrap) {
            layout.wordWrap = isWordWrap(attrs);
        } else {
            layout.wordWrap = (AttrDefaults.getDefault(-318, kind) & 0x20) == 32;
        }
        if (options.hasOverflowPunctuation) {
            layout.overflowPunctuation = isOverflowPunctuation(attrs);
        } else {
            layout.overflowPunctuation = (AttrDefaults.getDefault(-318, kind) & 0x10) == 16;
        }
        if (options.hasElriNor) {
            layout.elriNor = getElriNor(attrs);
        }
        layout.styleId = getStyleId(attrs);
        // alternateView is true only when the source has a view and that view's mode is not 1.
        layout.alternateView = source != null && source.getView() != null && source.getView().getMode() != 1;
    }

    /**
     * Fills only the left and right indents, the tab stops and the first-line fields, in the same
     * way applyParagraphFormat does, but takes its switches from the formatOptions field instead
     * of a parameter.
     */
    @Override
    public void applyIndentsAndTabs(TextElement element, ParagraphLayout layout) {
        layout.reset();
        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }
        short[] attrs = element.getAttributes(source);
        if (attrs == null) {
            return;
        }
        short[] baseAttrs = element.getBaseAttributes();
        long offset;
        if (element instanceof PositionedElement) {
            offset = ((PositionedElement) element).getOffset(source);
        } else {
            offset = 0L;
        }
        int leftIndent;
        if (formatOptions.hasLeftIndent) {
            leftIndent = resolveValue(attrs, -326, baseAttrs) >> 1;
        } else {
            leftIndent = AttrDefaults.getDefault(-326, kind) >> 1;
        }
        if (isLeftIndentScaled(attrs)) {
            leftIndent = (int) (leftIndent * LayoutScale.getScale(source, offset));
        }
        layout.leftIndent = leftIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        Float listTab = null;
        int listId = getListId(attrs);
        byte level = getListLevel(attrs);
        if (listId >= 0 && level < 9 && level >= 0) {
            ListLevel listLevel = ListNumbering.getLevel(source, listId, level);
            if (listLevel != null && listLevel.getSuffixType() == 0 && !listLevel.isTabIgnored()) {
                float[] tabPositions = getTabPositions(attrs);
                float position = listLevel.getTabPosition();
                listTab = new Float(position);
                if (tabPositions != null) {
                    for (int index = 0; index < tabPositions.length; index++) {
                        if (Math.abs(position - tabPositions[index]) < 1.0F) {
                            listTab = null;
                            break;
                        }
                    }
                }
            }
        }
        int hasListTab = listTab != null ? 1 : 0;
        float listTabPosition = hasListTab != 0 ? listTab.floatValue() : -1.0F;
        int tabsIndex;
        if (formatOptions.hasTabs) {
            tabsIndex = resolveValue(attrs, 145, baseAttrs);
        } else {
            tabsIndex = AttrDefaults.getDefault(145, kind);
        }
        short[] tabs = null;
        if (tabsIndex >= 0) {
            tabs = (short[]) getObject(536870969, tabsIndex);
        }
        if (tabs != null) {
            int tabCount = StyleUtil.getAttrTripleCount(tabs) + (hasListTab != 0 ? 1 : 0);
            float[] positions = new float[tabCount];
            int[] types = new int[tabCount];
            int[] leaders = new int[tabCount];
            int shift = 0;
            for (int index = 0; index < tabCount; index++) {
                if (hasListTab != 0 && shift == 0 && index == tabCount - 1) {
                    positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                    types[index] = 6;
                    leaders[index] = 0;
                    shift = -1;
                } else {
                    float position = StyleUtil.getFloatValue(tabs, index + shift);
                    if (hasListTab != 0 && shift == 0 && listTabPosition < position) {
                        positions[index] = listTabPosition * DlgUtility.POINT_TO_PIXEL;
                        types[index] = 6;
                        leaders[index] = 0;
                        shift = -1;
                    } else {
                        positions[index] = position * DlgUtility.POINT_TO_PIXEL;
                        types[index] = StyleUtil.getLowByte(tabs, index + shift);
                        leaders[index] = StyleUtil.getHighByte(tabs, index + shift);
                    }
                }
            }
            layout.tabCount = tabCount;
            layout.tabPositions = positions;
            layout.tabTypes = types;
            layout.tabLeaders = leaders;
        } else {
            layout.tabCount = hasListTab != 0 ? 1 : 0;
            if (layout.tabCount > 0) {
                layout.tabPositions = new float[]{listTabPosition * DlgUtility.POINT_TO_PIXEL};
                layout.tabTypes = new int[]{6};
                layout.tabLeaders = new int[1];
            } else {
                layout.tabPositions = null;
                layout.tabTypes = null;
                layout.tabLeaders = null;
            }
        }
        if (formatOptions.hasRightIndent) {
            layout.rightIndent = getRightIndent(attrs) * DlgUtility.POINT_TO_PIXEL;
        } else {
            layout.rightIndent = AttrDefaults.getDefault(-327, kind) / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
        if (isRightIndentScaled(attrs)) {
            layout.rightIndent *= LayoutScale.getScale(source, offset);
        }
        if (formatOptions.hasFirstLineType) {
            layout.firstLineType = (byte) getIndentKindOf(attrs);
        } else {
            layout.firstLineType = (byte) 0;
        }
        if (formatOptions.hasFirstLineIndent) {
            if (isFirstLineIndentScaled(attrs)) {
                layout.firstLineIndent = getIndentAmountOf(attrs) * GridScale.getCharScale(source, offset) * 20.0F;
                if (layout.firstLineIndent != 0.0F && layout.firstLineIndent % (int) layout.firstLineIndent > 0.6F) {
                    layout.firstLineIndent = (int) (layout.firstLineIndent + 0.5F);
                }
                layout.firstLineIndent = layout.firstLineIndent / 20.0F * DlgUtility.POINT_TO_PIXEL;
            } else {
                layout.firstLineIndent = getIndentAmountOf(attrs) * DlgUtility.POINT_TO_PIXEL;
            }
        } else {
            int firstLineIndent = 0;
            if (kind == 8) {
                firstLineIndent = getFirstLineIndentValue(attrs);
                if (isFirstLineIndentScaled(attrs)) {
                    firstLineIndent = (int) (firstLineIndent * GridScale.getCharScale(source, offset));
                }
            }
            layout.firstLineIndent = firstLineIndent / 100.0F * DlgUtility.POINT_TO_PIXEL;
        }
    }

    /**
     * Flattens a paragraph's style chain into one row. Without a chain the element's own
     * attributes come back as a new copy.
     */
    @Override
    public short[] collectAttributes(TextElement element) {
        short[] attrs = element.getAttributes(source);
        int[] styleChain = getStyleChain(attrs, null);
        if (styleChain == null) {
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            return copy;
        }
        // Merging starts at the last chain entry and works toward the first, and the element's own
        // attributes go on last.
        short[] merged = getData(styleChain[styleChain.length - 1]);
        for (int index = styleChain.length - 2; index >= 0; index--) {
            merged = AttrDefaults.merge(merged, getData(styleChain[index]));
        }
        short[] result = AttrDefaults.merge(merged, attrs);
        if (result != null && result.length >= 3) {
            // drop the -307 and -12 entries, each three shorts long
            for (int index = 0; index < result.length; index += 3) {
                // After each removal, index is set to -3 so that the loop's += 3 restarts the scan
                // at 0. This removes every -307 and -12 entry, however many there are.
                if (result[index] == -307 || result[index] == -12) {
                    short[] reduced = new short[result.length - 3];
                    System.arraycopy(result, 0, reduced, 0, index);
                    System.arraycopy(result, index + 3, reduced, index, result.length - 3 - index);
                    result = reduced;
                    index = -3;
                }
            }
            return result;
        }
        return result;
    }

    @Override
    public short[] collectAttributesAgainst(TextElement element, TextElement other) {
        short[] attrs = element.getAttributes(source);
        // The chain is built from other's attributes, with element's own chain passed in beside
        // them, and the merging below uses mergeAgainst instead of merge.
        int[] styleChain = getStyleChain(other.getAttributes(source), getStyleChain(attrs, null));
        if (styleChain == null) {
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            return copy;
        }
        short[] merged = getData(styleChain[styleChain.length - 1]);
        for (int index = styleChain.length - 2; index >= 0; index--) {
            merged = AttrDefaults.mergeAgainst(merged, getData(styleChain[index]));
        }
        short[] result = AttrDefaults.mergeAgainst(merged, attrs);
        if (result != null && result.length >= 3) {
            // As in collectAttributes, every -307 and -12 entry is removed, and the scan restarts
            // from the start after each removal.
            for (int index = 0; index < result.length; index += 3) {
                if (result[index] == -307 || result[index] == -12) {
                    short[] reduced = new short[result.length - 3];
                    System.arraycopy(result, 0, reduced, 0, index);
                    System.arraycopy(result, index + 3, reduced, index, result.length - 3 - index);
                    result = reduced;
                    index = -3;
                }
            }
            return result;
        }
        return result;
    }

    @Override
    public short[] collectOverrideAttributes(TextElement element) {
        short[] attrs = element.getAttributes(source);
        int[] styleChain = getStyleChain(attrs, null);
        if (styleChain == null) {
            short[] copy = new short[attrs.length];
            System.arraycopy(attrs, 0, copy, 0, attrs.length);
            return copy;
        }
        short[] merged = getData(styleChain[styleChain.length - 1]);
        for (int index = styleChain.length - 2; index >= 0; index--) {
            merged = AttrDefaults.mergeOverride(merged, getData(styleChain[index]));
        }
        short[] result = AttrDefaults.mergeOverride(merged, attrs);
        if (result != null && result.length >= 3) {
            // The same flattening as collectAttributes using mergeOverride, with the same removal
            // of -307 and -12 entries.
            for (int index = 0; index < result.length; index += 3) {
                if (result[index] == -307 || result[index] == -12) {
                    short[] reduced = new short[result.length - 3];
                    System.arraycopy(result, 0, reduced, 0, index);
                    System.arraycopy(result, index + 3, reduced, index, result.length - 3 - index);
                    result = reduced;
                    index = -3;
                }
            }
            return result;
        }
        return result;
    }

  /**
   * Lists the display names without the append mode that puts unset styles first.
   */
  @Override
  public String[] getActiveNames() {
    return this.getDisplayStyleNames(false);
  }

  /**
   * Builds the list of style names to show from the index list in record 19, sorted only in some
   * cases and then wrapped with the two fixed names by mergeWithDefaultStyles.
   */
  public String[] getDisplayStyleNames(boolean flag) {
    // compactCodes runs first, so the index list read next reflects its result.
    this.compactCodes();
    // Record 19, slot 4, holds the style indexes to show. When it is absent, a default {0, 10} is
    // created and reported through notifyIfApplicable.
    int[] al_index = (int[])getObjectAt(this.source.getDocument(), 19, 4);
    if (al_index == null) {
      al_index = new int[2];
      al_index[1] = 10;
      notifyIfApplicable(this.source, this.source.getDocument(), 19, 4, al_index);
    }

    // With no name list there is nothing to show, and null is returned.
    if ((String[])getObjectAt(this.source.getDocument(), 50, 0) == null) {
      return null;
    } else {
      int count = 0;
      String[] all = new String[al_index.length];
      // Each index is turned into a name. Null names are counted and left out of the copy made
      // below.
      for(int i = 0; i < al_index.length; ++i) {
        all[i] = this.getStringAt(al_index[i]);
        if (all[i] == null) {
          ++count;
        }
      }

      // Only the copy made after dropping nulls is sorted. With no null names, the list keeps the
      // order of the index list.
      if (count > 0) {
        int m = 0;
        String[] array = new String[all.length - count];
        for(int i = 0; i < all.length; ++i) {
          if (all[i] != null) {
            array[m] = all[i];
            ++m;
          }
        }
        CompareContext.sort(array);
        // Cell-enabled sources filter the names before the fixed entries are added.
        if (EditorHelper.isCellEnabled(this.source)) {
          array = this.filterStyleNames(array);
        }
        return this.mergeWithDefaultStyles(array, flag);
      } else {
        if (EditorHelper.isCellEnabled(this.source)) {
          all = this.filterStyleNames(all);
        }
        return this.mergeWithDefaultStyles(all, flag);
      }
    }
  }

  /**
   * Wraps existing style names with the two fixed names, adding unset style names in front when
   * asked to.
   */
  private String[] mergeWithDefaultStyles(String[] existingStyles, boolean needScroll) {
    // An empty or null list returns null rather than a list holding only the fixed names.
    int size = existingStyles != null ? existingStyles.length : 0;
    if (size <= 0) {
      return null;
    } else {
      synchronized(this.pendingList) {
        String[] _List = this.getUnsetNames();
        // Append mode needs unset names and needScroll. The result then lists the unset names, the
        // first fixed name, the existing names not already listed, and the second fixed name last.
        boolean useAppendMode = _List != null && _List.length > 0 && needScroll;
        if (useAppendMode) {
          int xLength = _List.length;

          for(int i = 0; i < xLength; ++i) {
            this.pendingList.add(_List[i]);
          }

          this.pendingList.add("正文");

          for(int i = 0; i < size; ++i) {
            if (!this.pendingList.contains(existingStyles[i]) && !"默认段落字体".equals(existingStyles[i])) {
              this.pendingList.add(existingStyles[i]);
            }
          }

          this.pendingList.add("默认段落字体");
        } else {
          // Otherwise the first fixed name goes first, the existing names follow without either
          // fixed name, and the second fixed name ends the list; duplicates among the existing
          // names are kept.
          this.pendingList.add(0, "正文");

          for(int i = 0; i < size; ++i) {
            if (!"正文".equals(existingStyles[i]) && !"默认段落字体".equals(existingStyles[i])) {
              this.pendingList.add(existingStyles[i]);
            }
          }

          this.pendingList.add("默认段落字体");
        }

        // The list is copied out and cleared before the lock is released, so the next call starts
        // from an empty list.
        String[] result = (String[])this.pendingList.toArray(new String[0]);
        this.pendingList.clear();
        return result;
      }
    }
  }

  /**
   * Returns the names, without their type prefix and in table order, of styles whose style kind
   * lies in 19 to 27; null name slots are skipped.
   */
  @Override
  public String[] getSpecialNames() {
    int type = 0;
    String[] al = (String[])getObjectAt(this.source.getDocument(), 50, 0);
    ArrayList list = new ArrayList();

    for(int i = 0; i < al.length; ++i) {
      if (al[i] != null) {
        short[] codes = this.getData(i);
        type = this.getStyleKind(codes);
        if (type >= 19 && type <= 27) {
          list.add(al[i].substring(1));
        }
      }
    }

    al = new String[list.size()];
    list.toArray(al);
    return al;
  }

  @Override
  public String toString() {
    StringBuffer result = new StringBuffer("AttrStyleManager which based on WorkBook \"");
    result.append(this.source.getDocument().getBinder().getTitle()).append("\" ,Sheet \"").append(this.source.getDocument().getSheetName()).append("\"");
    return result.toString();
  }

  /**
   * Removes the style named title through setTitleWithFlag with loading false, so the panel is
   * refreshed and events are posted.
   */
  @Override
  public void setTitle(String title) {
    this.setTitleWithFlag(title, false);
  }

  /**
   * Removes the named style's name and data while keeping every other style's index.
   */
  @Override
  public void setTitleWithFlag(String title, boolean loading) {
    // A name that is not in the table returns at once, with nothing changed.
    int index = this.indexOfName(title);
    if (index == -1) {
      return;
    }

    this.clearCache2();
    // When plugin 6 is present, its CellFormatter collects the affected paragraph indexes into
    // sets before the style goes and applies them afterwards. While recording, an undo entry is
    // fired first.
    CellFormatter formatter = PluginRegistry.hasPlugin(6, this.source) ? (CellFormatter)this.source.getHandler(6) : null;
    ArrayList sets = null;
    if (formatter != null) {
      sets = new ArrayList();
      if (this.source.isRecording()) {
        this.source.fireCommand(new BorderUndo(formatter, sets, (byte)1, false, true));
      }

      ListNumbering.addParagraphIndex(this.source, index, sets);
    }

    AppContext2 mgr = this.source.getAppContext();
    // The style is removed by nulling its cell-store value, its name slot and its data slot at
    // index + 2, so the indexes of other styles do not move.
    mgr.getCellStore().setValue(index, (Object)null);
    ((Object[])getObjectAt(this.source.getDocument(), 50, 0))[index] = null;
    Dispatch.set(this.source, this.source.getDocument(), 50, index + 2, (Object)null);
    // cachedIndex and attrBuffer are reset, so nothing worked out from the removed style is
    // reused.
    this.cachedIndex = -1;
    this.attrBuffer = null;
    this.removeCode(index);
    this.removeStyleIndex(index);
    // While loading, the panel refresh and the events are skipped. Otherwise event 153 is posted
    // with 100, and again with 2000 when the context state is 1 and the source's -653 flag is set.
    if (!loading) {
      if (mgr != null) {
        StylePanel.refreshLater(mgr);
      }

      mgr.getEventBus().post(153, -3, 100, (Object)null);
      if (mgr.getState() == 1 && this.getFlagAttr((CellRef)this.source)) {
        mgr.getEventBus().post(153, -3, 2000, (Object)null);
      }
    }

    if (formatter != null) {
      formatter.apply(sets, false);
    }

    // Text is then reported as changed: all of it when the editor's page flag is set, and only
    // runs otherwise.
    TextEditor editor = EditorHelper.getNavigationService().getEditor(this.source);
    if (editor != null && editor.isPageFlagGc()) {
      TextEditUtil.fireChangedAll(this.source);
    } else {
      TextEditUtil.fireChangedRuns(this.source);
    }

  }

  /**
   * Returns the stored attribute row of style index.
   */
  @Override
  public short[] getData(int index) {
    short[] codes;
    // Group F kinds read a cached short array by index, negative indexes included. Other kinds use
    // record 50, slot index + 2.
    if (EditorHelper.isGroupF(this.kind)) {
      codes = TextFormatUtils.loadCachedShortArray(this.source.getDocument(), index);
      return codes;
    } else if (index < 0) {
      return null;
    } else {
      codes = (short[])getObjectAt(this.source.getDocument(), 50, index + 2);
      // In a one-sheet document whose style 0 exists, a missing style falls back to style 0's
      // data.
      if (codes == null && this.source.getDocument().getSheetCount() == 1 && getObjectAt(this.source.getDocument(), 50, 2) != null) {
        codes = this.getData(0);
      }

      return codes;
    }
  }

  /**
   * Renames style index while keeping its one-character type prefix.
   */
  @Override
  public void setStringAt(int index, String title) {
    // While recording, a type-5 task holding the old and new titles is fired before the index is
    // checked, so a negative index still produces an undo task.
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 5, this.getStringAt(index), title, -1, -1, (short[])null, (short[])null, (int[])null, (int[])null);
      this.source.fireCommand(task);
    }

    if (index < 0) {
      return;
    }

    String[] names = (String[])getObjectAt(this.source.getDocument(), 50, 0);
    // The prefix is kept, so renaming "1Heading" to Title gives "1Title". An unchanged result
    // returns before anything is written.
    String name = names[index].substring(0, 1).concat(title);
    if (name.equals(names[index])) {
      return;
    }

    AppContext2 mgr = this.source.getAppContext();
    // The new name goes to the cell store, to the name array and back into slot 0, and then the
    // style is registered again.
    mgr.getCellStore().setValue(index, name);
    names[index] = name;
    Dispatch.set(this.source, this.source.getDocument(), 50, 0, names);
    this.registerStyle(index);
  }

  /**
   * Renames like setStringAt but records no undo task and does not register the style again.
   */
  @Override
  public void setLabelAt(int index, String label) {
    if (index < 0) {
      return;
    }

    String[] names = (String[])getObjectAt(this.source.getDocument(), 50, 0);
    String name = names[index].substring(0, 1).concat(label);
    if (name.equals(names[index])) {
      return;
    }

    AppContext2 mgr = this.source.getAppContext();
    mgr.getCellStore().setValue(index, name);
    names[index] = name;
    Dispatch.set(this.source, this.source.getDocument(), 50, 0, names);
  }

  /**
   * Replaces the type prefix of style index with the decimal form of type.
   */
  @Override
  public void setTypeAt(int index, int type) {
    // The type-6 undo task keeps the old and new types, and it is fired before the index is
    // checked.
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 6, (String)null, this.getStringAt(index), this.getStyleType(index), type, (short[])null, (short[])null, (int[])null, (int[])null);
      this.source.fireCommand(task);
    }

    if (index < 0) {
      return;
    }

    this.clearCache2();
    String[] names = (String[])getObjectAt(this.source.getDocument(), 50, 0);
    String name = names[index];
    // The type replaces the first character, so type 3 turns "1Heading" into "3Heading".
    names[index] = Integer.toString(type).concat(name.substring(1));
    Dispatch.set(this.source, this.source.getDocument(), 50, 0, names);
    this.registerStyle(index);
  }

  /**
   * Appends a new style with the given attributes and prefixed title, and returns its index; the
   * caches are cleared first.
   */
  @Override
  public int getBorderCode(short[] array, String title, int type) {
    this.clearCache2();
    this.cachedIndex = -1;
    this.attrBuffer = null;
    Object[] keys = (Object[])getObjectAt(this.source.getDocument(), 50, 0);
    String[] cachedTitles;
    // With no name list yet, the style becomes index 0, with its data in slot 2.
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDocument(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDocument(), 50, 2, array);
      this.registerStyle(0);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return 0;
    } else {
      AppContext2 mgr2 = this.source.getAppContext();
      // Otherwise the list grows by one, and the new style takes index keys.length with its data
      // in slot keys.length + 2. Null slots are not reused here.
      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDocument(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDocument(), 50, keys.length + 2, array);
      this.registerStyle(keys.length);
      // A non-negative -12 value in the new attributes names a linked style, and that style is
      // registered again as well.
      int index = ShortPairTable.lookup(array, -12);
      if (index >= 0) {
        this.registerStyle(index);
      }

      StylePanel.refreshLater(mgr2);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return keys.length;
    }
  }

  /**
   * Adds a style like getBorderCode but fills the first null name slot before growing the list,
   * and returns the slot it used.
   */
  @Override
  public int getFillCode(short[] codes, String title, int type) {
    this.clearCache2();
    this.cachedIndex = -1;
    this.attrBuffer = null;
    Object[] keys = (Object[])getObjectAt(this.source.getDocument(), 50, 0);
    String[] cachedTitles;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDocument(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDocument(), 50, 2, codes);
      this.registerStyle(0);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return 0;
    } else {
      AppContext2 mgr1 = this.source.getAppContext();

      // reuse the first free slot before growing the name list
      for(int i = 0; i < keys.length; ++i) {
        if (keys[i] == null) {
          keys[i] = Integer.toString(type).concat(title);
          Dispatch.set(this.source, this.source.getDocument(), 50, i + 2, codes);
          this.registerStyle(i);
          StylePanel.refreshLater(mgr1);
          return i;
        }
      }

      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(type).concat(title);
      Dispatch.set(this.source, this.source.getDocument(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDocument(), 50, keys.length + 2, codes);
      this.registerStyle(keys.length);
      StylePanel.refreshLater(mgr1);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return keys.length;
    }
  }

  /**
   * Stores a style under index type when that slot exists, else appends one; the title gets style
   * as its prefix.
   */
  @Override
  public int getFontCode(short[] codes, String title, int style, int type) {
    this.clearCache2();
    this.cachedIndex = -1;
    this.attrBuffer = null;
    Object[] keys = (Object[])getObjectAt(this.source.getDocument(), 50, 0);
    String[] cachedTitles;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, this.source.getDocument(), 50, 0, cachedTitles);
      Dispatch.set(this.source, this.source.getDocument(), 50, 2, codes);
      this.registerStyle(0);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return 0;
    } else {
      AppContext2 context = this.source.getAppContext();
      // An existing index type is overwritten in place, both name and data. A type at or past the
      // end appends a new style, so the returned index may differ from type.
      if (type < keys.length) {
        keys[type] = Integer.toString(style).concat(title);
        Dispatch.set(this.source, this.source.getDocument(), 50, type + 2, codes);
        this.registerStyle(type);
        StylePanel.refreshLater(context);
        return type;
      } else {
        cachedTitles = new String[keys.length + 1];
        System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
        cachedTitles[keys.length] = Integer.toString(style).concat(title);
        Dispatch.set(this.source, this.source.getDocument(), 50, 0, cachedTitles);
        Dispatch.set(this.source, this.source.getDocument(), 50, keys.length + 2, codes);
        this.registerStyle(keys.length);
        StylePanel.refreshLater(context);
        if (this.source.getDocument() != null) {
          this.source.getDocument().setDirty(true);
          this.source.getDocument().setDirty(true);
        }

        return keys.length;
      }
    }
  }

  /**
   * Returns the number of name slots, null slots included, which is the index the next appended
   * style would take.
   */
  @Override
  public int getDefaultCode() {
    Object[] keys = (Object[])getObjectAt(this.source.getDocument(), 50, 0);
    if (keys == null) {
      return 0;
    } else {
      return keys.length;
    }
  }

  /**
   * Stores a style in the first free slot or at the end, stamping type under -271 first; the dirty
   * flag follows needEvent.
   */
  @Override
  public int getNumberCode(short[] codes, String title, int style, int type, boolean needEvent) {
    this.clearCache2();
    DoorData data = this.source.getDocument();
    Object[] keys = (Object[])getObjectAt(data, 50, 0);
    String[] cachedTitles;
    // Only a title leads to a write. Without a title nothing is stored, and the call returns 0
    // when there is no name list and the current slot count otherwise.
    if (title != null) {
      codes = AttrOps.withValue(codes, -271, type);
    } else if (keys == null) {
      cachedTitles = new String[1];
      return 0;
    } else {
      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      return keys.length;
    }

    this.cachedIndex = -1;
    this.attrBuffer = null;
    AppContext2 context;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, 2, codes);
      // The document is marked dirty only when needEvent asks for it, and this variant never
      // registers the style.
      if (needEvent && data != null) {
        this.source.getDocument().setDirty(true);
        data.setDirty(true);
      }

      return 0;
    } else {
      context = this.source.getAppContext();

      for(int i = 0; i < keys.length; ++i) {
        if (keys[i] == null) {
          keys[i] = Integer.toString(style).concat(title);
          Dispatch.set(this.source, data, 50, i + 2, codes);
          StylePanel.refreshLater(context);
          if (needEvent && data != null) {
            this.source.getDocument().setDirty(true);
            data.setDirty(true);
          }

          return i;
        }
      }

      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, keys.length + 2, codes);
      if (needEvent && data != null) {
        this.source.getDocument().setDirty(true);
        data.setDirty(true);
      }

      return keys.length;
    }
  }

  /**
   * Same flow as getNumberCode, except that the document is marked dirty on every path, the
   * no-title returns included.
   */
  @Override
  public int getAlignCode(short[] codes, String title, int style, int type) {
    this.clearCache2();
    DoorData data = this.source.getDocument();
    Object[] keys = (Object[])getObjectAt(data, 50, 0);
    String[] cachedTitles;
    if (title != null) {
      codes = AttrOps.withValue(codes, -271, type);
    } else if (keys == null) {
      cachedTitles = new String[1];
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return 0;
    } else {
      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return keys.length;
    }

    this.cachedIndex = -1;
    this.attrBuffer = null;
    AppContext2 context;
    if (keys == null) {
      cachedTitles = new String[1];
      cachedTitles[0] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, 2, codes);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return 0;
    } else {
      context = this.source.getAppContext();

      for(int i = 0; i < keys.length; ++i) {
        if (keys[i] == null) {
          keys[i] = Integer.toString(style).concat(title);
          Dispatch.set(this.source, data, 50, i + 2, codes);
          StylePanel.refreshLater(context);
          if (this.source.getDocument() != null) {
            this.source.getDocument().setDirty(true);
            this.source.getDocument().setDirty(true);
          }

          return i;
        }
      }

      cachedTitles = new String[keys.length + 1];
      System.arraycopy(keys, 0, cachedTitles, 0, keys.length);
      cachedTitles[keys.length] = Integer.toString(style).concat(title);
      Dispatch.set(this.source, data, 50, 0, cachedTitles);
      Dispatch.set(this.source, data, 50, keys.length + 2, codes);
      StylePanel.refreshLater(context);
      if (this.source.getDocument() != null) {
        this.source.getDocument().setDirty(true);
        this.source.getDocument().setDirty(true);
      }

      return keys.length;
    }
  }

  /**
   * Replaces the attributes of the named style and records an undo task. Index 0 also clears
   * cachedStyle so that resolveStyle works it out again.
   */
  @Override
  public void setDataByName(String name, short[] af) {
    int index = this.indexOfName(name);
    if (index == 0) {
      this.cachedStyle = null;
    }

    this.clearCache2();
    // The old attributes are read before the write, so the undo task can restore them.
    short[] oldAttrs = (short[])getObjectAt(this.source.getDocument(), 50, this.indexOfName(name) + 2);
    Dispatch.set(this.source, this.source.getDocument(), 50, this.indexOfName(name) + 2, af);
    this.cachedIndex = -1;
    this.attrBuffer = null;
    this.registerStyle(index);
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 0, (String)null, name, -1, -1, oldAttrs, af, (int[])null, (int[])null);
      this.source.fireCommand(task);
    }
  }

  /**
   * Replaces the attributes of the style that getNameSlot maps index to.
   */
  @Override
  public void setDataAt(int index, short[] af) {
    int oldIndex = this.getNameSlot(index);
    if (oldIndex == 0) {
      this.cachedStyle = null;
    }

    this.clearCache2();
    short[] oldAttrs = (short[])getObjectAt(this.source.getDocument(), 50, oldIndex + 2);
    // -271 is stamped with the caller's index, not with the mapped slot, before the data is
    // stored.
    af = AttrOps.withValue(af, -271, index);
    Dispatch.set(this.source, this.source.getDocument(), 50, oldIndex + 2, af);
    this.cachedIndex = -1;
    this.attrBuffer = null;
    this.registerStyle(oldIndex);
    if (this.source.isRecording()) {
      SheetActionTask task = new SheetActionTask(this.source, 0, (String)null, this.getStringAt(oldIndex), -1, -1, oldAttrs, af, (int[])null, (int[])null);
      this.source.fireCommand(task);
    }
  }

  /**
   * Applies req to a style's record-50 or record-51 row and optionally stores datas in record 51.
   */
  @Override
  public void writeIntsAt(int index, AttributeSet2 req, int[] datas) {
    short[] cachedBuffer = (short[])getObjectAt(this.source.getDocument(), 50, index + 2);
    // An empty or null request returns before any cache is cleared or anything is written.
    if (req == null || req.size() == 0) {
      return;
    }

    this.clearCache2();
    if (index == 0) {
      this.cachedStyle = null;
    }

    short[] newAttrs = null;
    // oldAttrs is the record-51 entry. In attribute modes 2 and 3 the result goes to record 51,
    // built from that entry when it exists. In other modes it goes to record 50, and record 50's
    // old row moves to record 51 when record 51 is empty and datas is given.
    short[] oldAttrs = (short[])getObjectAt(this.source.getDocument(), 51, index + 2);
    int task = 0;
    switch(this.source.getAttrMode()) {
    case 2:
    case 3:
      if (oldAttrs != null) {
        task = 1;
        newAttrs = this.filterAttributes(oldAttrs, req);
      } else if (datas != null) {
        task = 1;
      }
      break;
    default:
      if (oldAttrs == null && datas != null) {
        task = 2;
      }
    }

    // When no record-51 entry was used, the result is built from the record-50 row.
    if (newAttrs == null) {
      newAttrs = this.filterAttributes(cachedBuffer, req);
    }

    // A result equal to the record-50 row ends the call with nothing written, datas included.
    if (Arrays.equals(newAttrs, cachedBuffer)) {
      return;
    }

    String name = this.getStringAt(index);
    int[] oldInts = (int[])getObjectAt(this.source.getDocument(), 51, index + 2);
    // Task 0 writes record 50, task 1 writes record 51, and task 2 writes both; while recording,
    // each fires an undo task with the same number.
    if (task == 0) {
      Dispatch.set(this.source, this.source.getDocument(), 50, index + 2, newAttrs);
      if (this.source.isRecording()) {
        SheetActionTask frag = new SheetActionTask(this.source, 0, (String)null, name, -1, -1, cachedBuffer, newAttrs, datas, oldInts);
        this.source.fireCommand(frag);
      }
    } else if (task == 1) {
      Dispatch.set(this.source, this.source.getDocument(), 51, index + 2, newAttrs);
      if (this.source.isRecording()) {
        SheetActionTask frag = new SheetActionTask(this.source, 1, (String)null, name, -1, -1, oldAttrs, newAttrs, datas, oldInts);
        this.source.fireCommand(frag);
      }
    } else if (task == 2) {
      Dispatch.set(this.source, this.source.getDocument(), 51, index + 2, cachedBuffer);
      Dispatch.set(this.source, this.source.getDocument(), 50, index + 2, newAttrs);
      if (this.source.isRecording()) {
        SheetActionTask frag = new SheetActionTask(this.source, 2, (String)null, name, -1, -1, cachedBuffer, newAttrs, datas, oldInts);
        this.source.fireCommand(frag);
      }
    }

    // datas is written to the record-51 slot last, after whichever task ran.
    if (datas != null) {
      Dispatch.set(this.source, this.source.getDocument(), 51, index + 2, datas);
    }

    // The style and any linked style named by -12 are registered again, and then the document is
    // marked dirty.
    this.registerStyle(index);
    int styleIndex = ShortPairTable.lookup(newAttrs, -12);
    if (styleIndex >= 0) {
      this.registerStyle(styleIndex);
    }

    if (this.source.getDocument() != null) {
      this.source.getDocument().setDirty(true);
      this.source.getDocument().setDirty(true);
    }
  }

  /**
   * Returns the names without their type prefix, with null slots skipped, filtered for
   * cell-enabled sources and then sorted.
   */
  @Override
  public String[] getNames() {
    String[] allNames = (String[])getObjectAt(this.source.getDocument(), 50, 0);
    if (allNames == null) {
      return null;
    } else {
      int size = allNames.length;

      int i;
      // The first pass counts the non-null names so the result can be sized exactly.
      for(i = 0; i < allNames.length; ++i) {
        if (allNames[i] == null) {
          --size;
        }
      }

      int i2 = 0;
      String[] result = new String[size];

      for(i = 0; i < allNames.length; ++i) {
        if (allNames[i] != null) {
          result[i2] = allNames[i].substring(1);
          ++i2;
        }
      }

      if (EditorHelper.isCellEnabled(this.source)) {
        result = this.filterStyleNames(result);
      }

      CompareContext.sort(result);
      return result;
    }
  }

  /**
   * Collects the names whose style kind is 4094; mergeWithDefaultStyles lists these first in
   * append mode.
   */
  @Override
  public String[] getUnsetNames() {
    short[] ats = null;
    String[] allNames = (String[])getObjectAt(this.source.getDocument(), 50, 0);
    if (allNames == null) {
      return null;
    } else {
      ArrayList list = new ArrayList();

      for(int i = 0; i < allNames.length; ++i) {
        if (allNames[i] != null) {
          ats = this.getData(i);
          if (this.getStyleKind(ats) == 4094) {
            list.add(allNames[i].substring(1));
          }
        }
      }

      String[] result = new String[list.size()];
      list.toArray(result);
      if (EditorHelper.isCellEnabled(this.source)) {
        result = this.filterStyleNames(result);
      }

      CompareContext.sort(result);
      return result;
    }
  }

  /**
   * Reads the index list in record 50, slot 1, after compacting it, and creates and stores {0}
   * when it is missing. Negative entries are skipped, and the names are sorted.
   */
  @Override
  public String[] getIndexedNames() {
    this.compactActiveIndexes();
    int[] al_index = (int[])getObjectAt(this.source.getDocument(), 50, 1);
    if (al_index == null) {
      al_index = new int[1];
      Dispatch.set(this.source, this.source.getDocument(), 50, 1, al_index);
    }

    if ((String[])getObjectAt(this.source.getDocument(), 50, 0) == null) {
      return null;
    } else {
      ArrayList list = new ArrayList();

      for(int i = 0; i < al_index.length; ++i) {
        if (al_index[i] >= 0) {
          list.add(this.getStringAt(al_index[i]));
        }
      }

      String[] result = new String[list.size()];
      list.toArray(result);
      CompareContext.sort(result);
      return result;
    }
  }

    /**
     * Counts and then fills, using the same test in both passes, the names whose style type is 0
     * or 2, and sorts the result.
     */
    @Override
    public String[] getTypeZeroOrTwoNames() {
        String[] names = (String[])this.getObjectAt(this.source.getDocument(), 50, 0);
        int nb = 0;

        int name;
        for(name = 0; name < names.length; ++name) {
            if (names[name] != null && (this.getStyleType(name) == 0 || this.getStyleType(name) == 2)) {
                ++nb;
            }
        }

        String[] result = new String[nb];
        nb = 0;

        for(int mode = 0; mode < names.length; ++mode) {
            if (names[mode] != null && (this.getStyleType(mode) == 0 || this.getStyleType(mode) == 2)) {
                result[nb] = names[mode].substring(1);
                ++nb;
            }
        }

        CompareContext.sort(result);
        return result;
    }

    /**
     * The same two-pass collection as getTypeZeroOrTwoNames, for style types 1 and 3.
     */
    @Override
    public String[] getTypeOneOrThreeNames() {
        String[] names = (String[])this.getObjectAt(this.source.getDocument(), 50, 0);
        int nb = 0;

        int index;
        for(index = 0; index < names.length; ++index) {
            if (names[index] != null && (this.getStyleType(index) == 1 || this.getStyleType(index) == 3)) {
                ++nb;
            }
        }

        String[] result = new String[nb];
        nb = 0;

        for(int i = 0; i < names.length; ++i) {
            if (names[i] != null && (this.getStyleType(i) == 1 || this.getStyleType(i) == 3)) {
                result[nb] = names[i].substring(1);
                ++nb;
            }
        }

        CompareContext.sort(result);
        return result;
    }

    /**
     * Collects the names of styles whose style kind lies in 10 to 18, sorted.
     */
    @Override
    public String[] getRangeNames() {
        String[] names = (String[])this.getObjectAt(this.source.getDocument(), 50, 0);
        ArrayList list = new ArrayList();

        for(int i = 0; i < names.length; ++i) {
            if (names[i] != null) {
                short[] data = this.getData(i);
                int value = this.getStyleKind(data);
                if (value >= 10 && value <= 18) {
                    list.add(names[i].substring(1));
                }
            }
        }

        String[] result = new String[list.size()];
        list.toArray(result);
        CompareContext.sort(result);
        return result;
    }

    /**
     * Writes the orientation style and the nine spaced styles from one reused attribute set.
     */
    @Override
    public void setOrientation(int index) {
        AppContext2 context = this.source.getDocument().getAppContext().getAppContext();
        // isZ_P is true for file format types 1 and 15, and it is passed to the attribute builder.
        boolean isZ_P = context.getFileInfo().getFormatType() == 1 || context.getFileInfo().getFormatType() == 15;
        AttributeSet2 set = SprmUtil.buildOrientationAttrs(this, new AttributeSet2(), index, isZ_P);
        // Style 33 gets the orientation attributes. One AttributeSet2 is then reset and refilled
        // for styles 10 to 18, and each raw array is handed to setDataAt before the set is reset
        // for the next style.
        this.setDataAt(33, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(10, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        // Style 10 gets no character spacing, and styles 11 to 18 get 21 times their distance from
        // 10; style 14, for example, gets 84.
        this.setCharSpacing(set, 21.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(11, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 42.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(12, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 63.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(13, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 84.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(14, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 105.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(15, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 126.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(16, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 147.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(17, set.getRawAttributes(null));
        SprmUtil.resetAttrs(set);
        this.setCharSpacing(set, 168.0F);
        this.setStyleIndex(set, 0);
        this.setAttr12(set, 0);
        this.setDataAt(18, set.getRawAttributes(null));
    }

    /**
     * Writes styles 19 to 27 for levels 0 to 8.
     */
    @Override
    public void setAlignment(int index) {
        AppContext2 context = this.source.getDocument().getAppContext().getAppContext();
        // isZip is true for file format types 1 and 15.
        boolean isZip = context.getFileInfo().getFormatType() == 1 || context.getFileInfo().getFormatType() == 15;
        AttributeSet2 set0 = SprmUtil.buildAlignmentAttrs(this, new AttributeSet2(), index, 0, isZip);
        this.setDataAt(19, set0.getRawAttributes(null));
        SprmUtil.resetAttrs(set0);
        // Each level is built from the previous set after that set was reset, and the previous
        // level's raw attributes are stored before the reset.
        AttributeSet2 set1 = SprmUtil.buildAlignmentAttrs(this, set0, index, 1, isZip);
        this.setDataAt(20, set1.getRawAttributes(null));
        SprmUtil.resetAttrs(set1);
        AttributeSet2 set2 = SprmUtil.buildAlignmentAttrs(this, set1, index, 2, isZip);
        this.setDataAt(21, set2.getRawAttributes(null));
        SprmUtil.resetAttrs(set2);
        AttributeSet2 set3 = SprmUtil.buildAlignmentAttrs(this, set2, index, 3, isZip);
        this.setDataAt(22, set3.getRawAttributes(null));
        SprmUtil.resetAttrs(set3);
        AttributeSet2 set4 = SprmUtil.buildAlignmentAttrs(this, set3, index, 4, isZip);
        this.setDataAt(23, set4.getRawAttributes(null));
        SprmUtil.resetAttrs(set4);
        AttributeSet2 set5 = SprmUtil.buildAlignmentAttrs(this, set4, index, 5, isZip);
        this.setDataAt(24, set5.getRawAttributes(null));
        SprmUtil.resetAttrs(set5);
        AttributeSet2 set6 = SprmUtil.buildAlignmentAttrs(this, set5, index, 6, isZip);
        this.setDataAt(25, set6.getRawAttributes(null));
        SprmUtil.resetAttrs(set6);
        AttributeSet2 set7 = SprmUtil.buildAlignmentAttrs(this, set6, index, 7, isZip);
        this.setDataAt(26, set7.getRawAttributes(null));
        SprmUtil.resetAttrs(set7);
        AttributeSet2 set8 = SprmUtil.buildAlignmentAttrs(this, set7, index, 8, isZip);
        this.setDataAt(27, set8.getRawAttributes(null));
    }

    /**
     * Stores the level-0 cell offset attributes as style 35; the new set is reset before the
     * builder fills it.
     */
    public void writeCellOffset(int index) {
        AppContext2 context = this.source.getDocument().getAppContext().getAppContext();
        boolean isZ_P = context.getFileInfo().getFormatType() == 1 || context.getFileInfo().getFormatType() == 15;
        AttributeSet2 set = new AttributeSet2();
        SprmUtil.resetAttrs(set);
        AttributeSet2 set0 = SprmUtil.buildCellOffsetAttrs(this, set, index, 0, isZ_P);
        this.setDataAt(35, set0.getRawAttributes(null));
    }

    /**
     * Stores a named style in the editable copy of the document data and commits it.
     */
    @Override
    public void setNamedData(String name, int number, short[] newData) {
        this.clearCache2();
        // Every writing path commits the editable copy. No context, or no editable copy, returns
        // with nothing written.
        DoorData doors = ((WpDocument)this.source).getDocument();
        AppContext2 context = doors.getAppContext().getAppContext();
        if (context == null) {
            return;
        }

        DoorData openDoor = context.getDoorsManager().getEditableDoors(doors);
        if (openDoor == null) {
            return;
        }

        String[] arrs = (String[])this.getObjectAt(openDoor, 50, 0);
        int i;
        // With no name list, the style becomes slot 0 with its data in slot 2.
        if (arrs == null) {
            arrs = new String[]{Integer.toString(number).concat(name)};
            CellLookup.setValue(this.source, openDoor, 50, 2, newData);
            CellLookup.setValue(this.source, openDoor, 50, 0, arrs);
            context.getDoorsManager().commitDoors(openDoor);
            return;
        }

        boolean flag = false;
        int arrLength = -1;
        // The scan remembers the first null slot and stops at an entry equal to name, which is
        // updated in place. Otherwise the free slot is used, or the list grows by one.
        for(i = 0; i < arrs.length; ++i) {
            if (arrs[i] == null) {
                if (arrLength == -1) {
                    arrLength = i;
                }
            } else if (arrs[i].equals(name)) {
                CellLookup.setValue(this.source, openDoor, 50, i + 2, newData);
                arrs[i] = Integer.toString(number).concat(name);
                CellLookup.setValue(this.source, openDoor, 50, 0, arrs);
                flag = true;
                context.getDoorsManager().commitDoors(openDoor);
                break;
            }
        }

        if (!flag) {
            if (arrLength != -1) {
                CellLookup.setValue(this.source, openDoor, 50, arrLength + 2, newData);
                arrs[arrLength] = Integer.toString(number).concat(name);
                CellLookup.setValue(this.source, openDoor, 50, 0, arrs);
                context.getDoorsManager().commitDoors(openDoor);
            } else {
                String[] arr = new String[arrs.length + 1];
                System.arraycopy(arrs, 0, arr, 0, arrs.length);
                arr[arrs.length] = Integer.toString(number).concat(name);
                CellLookup.setValue(this.source, openDoor, 50, 0, arr);
                CellLookup.setValue(this.source, openDoor, 50, arrs.length + 2, newData);
                context.getDoorsManager().commitDoors(openDoor);
            }
        }

    }

    @Override
    public final boolean isAttr306Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr306PairFlag(cellRef, contentRef, false);
    }

    /**
     * Decides from -306 and, failing that, from visible revision marks.
     */
    @Override
    public final boolean isAttr306PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {
        // Bit 0 of -306 across the two rows decides first, and revision marks are consulted only
        // when that bit is clear.
        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -306) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getRevisions(cellRef);
            // No marks, a special type, or marks that are not visible all give false.
            if (ids != null && !this.isTypeSpecial()) {
                if (!((WpDocument) this.source).getRevisionTracker().isMarkVisible(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getRevisionTracker().getRevisionSettings();
                    // Settings 0, 2 and 4 must equal 1 for mark types 1, 2 and 12 to count.
                    boolean numFlag = level[0] == 1;
                    boolean letterFlag = level[2] == 1;
                    boolean macroFlag = level[4] == 1;
                    int type = this.source.getDocType();
                    // Document types 1 and 3 never count marks.
                    if (type != 1 && type != 3) {
                        // The mark array is read in groups of four ints, with the second int of
                        // each group as the mark type. A true flag ignores types 1 and 2 but still
                        // checks type 12.
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && numFlag && elementId == 1 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && letterFlag && elementId == 2 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (macroFlag && elementId == 12 && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean isAttr305Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr305PairFlag(cellRef, contentRef, false);
    }

    /**
     * The same test as isAttr306PairFlag, using -305 and settings that must equal 2.
     */
    @Override
    public final boolean isAttr305PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {

        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -305) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getRevisions(cellRef);
            if (ids != null && !this.isTypeSpecial()) {
                if (!((WpDocument) this.source).getRevisionTracker().isMarkVisible(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getRevisionTracker().getRevisionSettings();
                    boolean numFlag = level[0] == 2;
                    boolean letterFlag = level[2] == 2;
                    boolean macroFlag = level[4] == 2;
                    int type = this.source.getDocType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && elementId == 1 && numFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && elementId == 2 && letterFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (elementId == 12 && macroFlag && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean isAttr284Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr284PairFlag(cellRef, contentRef, false);
    }

    /**
     * The same test as isAttr306PairFlag, using -284.
     */
    @Override
    public final boolean isAttr284PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {
        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -284) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getRevisions(cellRef);
            if (ids != null && !this.isTypeSpecial()) {

                if (!((WpDocument) this.source).getRevisionTracker().isMarkVisible(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getRevisionTracker().getRevisionSettings();
                    boolean numFlag = level[0] == 1;
                    boolean letterFlag = level[2] == 1;
                    boolean macroFlag = level[4] == 1;
                    int type = this.source.getDocType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && numFlag && elementId == 1 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && letterFlag && elementId == 2 && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (macroFlag && elementId == 12 && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean isAttr283Pair(CellRef cellRef, CellRef contentRef) {
        return this.isAttr283PairFlag(cellRef, contentRef, false);
    }

    /**
     * The same test as isAttr305PairFlag, using -283.
     */
    @Override
    public final boolean isAttr283PairFlag(CellRef cellRef, CellRef contentRef, boolean flag) {
        boolean b = (this.getAttrValueBetween(cellRef, contentRef, -283) & 1) == 1;
        if (b) {
            return true;
        } else {
            int[] ids = this.getRevisions(cellRef);
            if (ids != null && !this.isTypeSpecial()) {
                if (!((WpDocument) this.source).getRevisionTracker().isMarkVisible(ids)) {
                    return false;
                } else {
                    int[] level = ((WpDocument) this.source).getRevisionTracker().getRevisionSettings();
                    boolean numFlag = level[0] == 2;
                    boolean letterFlag = level[2] == 2;
                    boolean macroFlag = level[4] == 2;
                    int type = this.source.getDocType();
                    if (type != 1 && type != 3) {
                        int elementSize = ids.length / 4;

                        for(int i = 0; i < elementSize; ++i) {
                            int elementId = ids[i * 4 + 1];
                            if (!flag && elementId == 1 && numFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (!flag && elementId == 2 && letterFlag && this.showsListColor((WpDocument) this.source)) {
                                return true;
                            }

                            if (elementId == 12 && macroFlag && this.showsMacroColor((WpDocument) this.source)) {
                                return true;
                            }
                        }

                        return false;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the row's numeric colour, or null when no colour is found or when a styled run in a
     * live context has a fill.
     */
    @Override
    public Color getColor303Of(CellRef ref, CellRef data) {
        boolean issetNoF = false;
        DocumentModel dm = this.source;
        short[] attr = ref.getRawAttributes(dm);
        short[] thisData = data == null ? null : data.getRawAttributes(dm);
        int integer = this.findNumericColorCode(attr, thisData, false);
        // The fill check applies only when data is a TextRun with a style index and the document
        // has a context.
        if (data != null && data instanceof TextRun) {
            TextRun run = (TextRun)data;
            AppContext2 appContext2 = ((WpDocument) dm).getAppContext();
            boolean isdef = this.source.getEditor().getRunStyleIndex(run) >= 0
                    && appContext2.findContext(this.source.getDocument()) != null;

            issetNoF = this.hasFill(attr) && isdef;
        }

        // -2147483647 marks that no colour value was found
        return integer != -2147483647 && !issetNoF ? ColorUtil.getColor(integer) : null;
    }

    /**
     * The search order is: the first -303 in attr, then -620 in thisData, then a full -303 lookup
     * when flag is set, then getAttrValueWithFallback. -2147483647 marks a miss between the steps.
     */
    private int findNumericColorCode(short[] attr, short[] thisData, boolean flag) {
        int code = -2147483647;
        if (attr != null && attr.length != 0) {
            for (int j = 0; j < attr.length; j += 3) {
                int n  = attr[j];
                if (n == -303) {
                    code = ShortPairTable.combineValue(attr[j + 1], attr[j + 2]);
                    break;
                }
            }
        }

        if (code == -2147483647 && StyleUtil.hasKey(thisData, -620)) {
            code = this.getAttrValue(thisData, -620);
        }

        if (code == -2147483647 && flag) {
            code = this.getAttrValueFull(attr, thisData, true, -303, flag);
        }

        if (code != -2147483647) {
            return code;
        }

        code = this.getAttrValueWithFallback(attr, thisData, -303);
        return code;
    }

    /**
     * useSuper selects the superclass colour; otherwise computeColorFor is called with its last
     * flag false.
     */
    public final Color resolveColor(boolean useSuper, CellRef member, CellRef context, boolean ignorePending, boolean preferRun, int formatFilter) {
        return useSuper
                ? super.getColorPairFull(member, context, ignorePending, preferRun, formatFilter)
                : this.computeColorFor(member, context, ignorePending, preferRun, formatFilter, false);
    }

    @Override
    public Color getColorPair(CellRef cell, CellRef data) {
        return this.getColorPairFlag(cell, data, true, false);
    }

    @Override
    public final Color getColorPairFull(CellRef cell, CellRef data, boolean ignorePending, boolean Loaddone, int formatFilter) {
        return this.computeColorFor(cell, data, ignorePending, Loaddone, formatFilter, false);
    }

    /**
     * Works out a run's text colour: revision marks first, then direct and inherited values, then
     * fallbacks.
     */
    public final Color computeCellColor(CellRef cellRef, CellRef input, boolean flag, boolean z, int flags, CharStyle charStyle) {

        // input has to be a TextRun, or this cast fails.
        TextRun textRun = (TextRun)input;
        DocumentModel m = this.source;
        CellFormat model = m.getEditor();
        FormatOptions effects = charStyle != null ? charStyle.effects : null;
        // suppressListColor, taken from the char style's effects, mutes the type 1 and type 2
        // revision colours but not type 12.
        boolean suppressListColor = effects != null ? effects.suppressListColor : false;
        if (true) {
            int[] ids = this.getRevisions(cellRef);
            if (ids != null && ((WpDocument) this.source).getRevisionTracker().isMarkVisible(ids)) {
                int[] level = ((WpDocument) this.source).getRevisionTracker().getRevisionSettings();
                int typeNum = level[0];
                int typeLetter = level[2];
                int typeMacro = level[4];
                int type = this.source.getDocType();
                if (type != 1 && type != 3) {
                    int idLength = ids.length / 4;
                    // cacheid records the first mark when it is type 12 and the third setting is
                    // not -1.
                    int cacheid = -1;

                    for(int i = 0; i < idLength; ++i) {
                        int idFlag = i * 4 + 1;
                        int id = ids[idFlag];
                        if (i == 0 && typeMacro != -1 && id == 12) {
                            cacheid = idFlag;
                        }

                        if (typeNum != -1 && id == 1 && this.showsListColor((WpDocument) this.source) && !suppressListColor) {
                            // If the first mark is type 12 but was not coloured itself, a later
                            // type 1 or type 2 mark takes setting 5 and the first int of that
                            // first mark, instead of its own setting and its own first int.
                            return ((WpDocument) this.source).getRevisionTracker().getMarkColor(level[i > 0 && cacheid != -1 ? 5 : 1], ids[(i > 0 && cacheid != -1 ? cacheid : idFlag) - 1]);
                        }

                        if (typeLetter != -1 && id == 2 && this.showsListColor((WpDocument) this.source) && !suppressListColor) {
                            return ((WpDocument) this.source).getRevisionTracker().getMarkColor(level[i > 0 && cacheid != -1 ? 5 : 3], ids[(i > 0 && cacheid != -1 ? cacheid : idFlag) - 1]);
                        }

                        if (typeMacro != -1 && id == 12 && this.showsMacroColor((WpDocument) this.source)) {
                            return ((WpDocument) this.source).getRevisionTracker().getMarkColor(level[5], ids[idFlag - 1]);
                        }
                    }
                }
            }
        }

        AppContext2 appContext2 = ((WpDocument) m).getAppContext();
        Color color = null;
        int styleIndex = model.getRunStyleIndex(textRun);
        // data1 is 1 for a run with a style index in a live context, and it enables both the
        // no-fill check and the style-colour fallback.
        int data1 = styleIndex >= 0 && appContext2.findContext(this.source.getDocument()) != null ? 1 : 0;

        boolean noFill = false;
        int colorValue = Integer.MIN_VALUE;
        if (color == null) {
            short[] cellAttrs = cellRef.getRawAttributes(m);
            if (cellAttrs != null && cellAttrs.length >= 3) {
                // A styled run whose cell has a fill skips the direct colour search.
                noFill = data1 > 0 && this.hasFill(cellAttrs);
                if (!noFill) {
                    short[] thisData = cellAttrs.clone();

                    // Without a direct -303, the search climbs the -307 chain one style at a time
                    // until a -303 appears, a style lacks -307, or a style has no data.
                    for(colorValue = model.getAttrValue(thisData, -303); colorValue == Integer.MIN_VALUE && thisData != null && StyleUtil.hasKey(thisData, -307); colorValue = model.getAttrValue(thisData, -303)) {
                        int id307 = model.indexOfAttr307(thisData);
                        thisData = model.getData(id307);
                        if (thisData == null) {
                            break;
                        }
                    }
                }
            }
        }

        short[] inputattr;
        // -620 from the input is used only when the cell search ended with -2147483647.
        if (colorValue == -2147483647) {
            inputattr = input.getRawAttributes(m);
            if (StyleUtil.hasKey(inputattr, -620)) {
                colorValue = this.getAttrValue(inputattr, -620);
            }
        }

        // With no value so far the input row is searched the same way, and this is also skipped
        // when noFill is set.
        if (colorValue == Integer.MIN_VALUE) {
            inputattr = input.getRawAttributes(m);
            if (inputattr != null && inputattr.length >= 3) {
                if (!noFill) {
                    short[] thisData = inputattr.clone();

                    for(colorValue = model.getAttrValue(thisData, -303); colorValue == Integer.MIN_VALUE && thisData != null && StyleUtil.hasKey(thisData, -307); colorValue = model.getAttrValue(thisData, -303)) {
                        int id307 = model.indexOfAttr307(thisData);
                        thisData = model.getData(id307);
                        if (thisData == null) {
                            break;
                        }
                    }
                }
            }
        }

        if (colorValue == Integer.MIN_VALUE) {
            short[] cellAttrs = cellRef.getRawAttributes(m);
            inputattr = input.getRawAttributes(m);
            // Rows that carry 62 in the cell or 154 in the input take the model's colour pair.
            if (model.getAttrValue(cellAttrs, 62) != Integer.MIN_VALUE || model.getAttrValue(inputattr, 154) != Integer.MIN_VALUE) {
                color = model.getColorPair(cellRef, input);
            }
        }

        if (colorValue != Integer.MIN_VALUE && colorValue != -2147483647) {
            short[] data = cellRef.getRawAttributes(this.source);
            short[] tData = input.getRawAttributes(this.source);
            // When the cell's picture data is enabled, the value is looked up again with that
            // flag.
            BorderState imageStyle = this.getImageStyle(cellRef);
            boolean border = imageStyle != null && imageStyle.isEnabled();
            if (border) {
                colorValue = this.getAttrValueFull(data, tData, true, -303, border);
            }

            color = ColorUtil.getColor(colorValue);
        }

        // Styled runs without a 32654 int array take their colour from the style properties.
        if (color == null && data1 != 0 && this.getIntsOf(textRun) == null) {
            color = StylePropertyUtil.resolveColor(appContext2.findContext(this.source.getDocument()), ShapeUtil.getSelectionIndexes(appContext2), styleIndex);
        }

        // The model's colour pair is the last fallback.
        if (color == null) {
            color = model.getColorPair(cellRef, input);
        }

        return color;
    }

    /**
     * flag307 is passed on as isPageFormat and holds only when the picture data is enabled and the
     * -307 index is 86.
     */
    public final Color computeColorFor(CellRef cellRef, CellRef context, boolean flag, boolean flag1, int flags, boolean flag2) {
        short[] cellAttrs = cellRef.getRawAttributes(this.source);
        short[] contextAttrs = context.getRawAttributes(this.source);
        int index307 = this.indexOfAttr307(cellAttrs);
        BorderState imageStyle = this.getImageStyle(cellRef);
        boolean flag307 = imageStyle != null && imageStyle.isEnabled();
        flag307 = flag307 && index307 == 86;
        return this.pickDisplayColor(cellRef, context, cellAttrs, contextAttrs, flag307, flag, flag1, flags, flag2);
    }

	/**
	 * Returns the colour to draw text in: revision colours first, then the stored colour, and for
	 * automatic colour a choice between white and the window font colour.
	 */
	public Color pickDisplayColor(CellRef cellRef, CellRef cellRef2, short[] sprmData, short[] sprmData2, boolean isPageFormat, boolean darkBackground, boolean isWatermark, int colorMode, boolean exportMode) {
      int[] markedRanges = this.getRevisions(cellRef);
      RevisionTracker rt = ((WpDocument)this.source).getRevisionTracker();
      // Revision colours are skipped in view modes 1 and 3 and for authors that are not shown, and
      // exportMode turns off types 1 and 2.
      if(markedRanges != null && rt.isMarkVisible(markedRanges)) {
         int[] colors = rt.getRevisionSettings();
         int isBg = colors[0];
         int isFont = colors[2];
         int isHighlight = colors[4];
         int mode = this.source.getViewMode();
         if(mode != 1 && mode != 3) {
            int runs = markedRanges.length / 4;
            int runCount = runs;

            // each mark takes four ints: author, mark type and two more
            for(int i = 0; i < runs; ++i) {
               int offset = i * 4 + 1;
               int type = markedRanges[offset];
               // runCount counts down from the number of marks, and only qualifying type 1 and
               // type 12 marks lower it, so their colour is returned only when every mark
               // qualifies. With two qualifying type 1 marks the second one's colour is returned,
               // while a qualifying type 2 mark returns at once.
               if(isBg != -1 && type == 1 && isFlag392((WpDocument)this.source) && !exportMode && rt.isAuthorVisible(markedRanges[offset - 1]) && --runCount <= 0) {
                  return rt.getMarkColor(colors[1], markedRanges[offset - 1]);
               }

               if(isFont != -1 && type == 2 && isFlag392((WpDocument)this.source) && !exportMode && rt.isAuthorVisible(markedRanges[offset - 1])) {
                  return rt.getMarkColor(colors[3], markedRanges[offset - 1]);
               }

               if(isHighlight != -1 && type == 12 && isFlag391((WpDocument)this.source) && rt.isAuthorVisible(markedRanges[offset - 1]) && --runCount <= 0) {
                  return rt.getMarkColor(colors[5], markedRanges[offset - 1]);
               }
            }
         }
      }

      // -2147483647 from findNumericColorCode means automatic, and the checks below then choose
      // white or the window font colour.
      int val = this.findNumericColorCode(sprmData, sprmData2, isPageFormat);
      // -2147483647 stands for an automatic colour
      if(val == -2147483647) {
         // Dark shading in either row gives white. With darkBackground a dark gradient in the
         // second row also gives white, and without it isWatermark alone does.
         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData))) {
            return Color.white;
         }

         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData2))) {
            return Color.white;
         }

         if(darkBackground) {
            if(isDarkStyle(this.getGradient(sprmData2))) {
               return Color.white;
            }
         } else if(isWatermark) {
            return Color.white;
         }

         // colorMode 2 forces white and colorMode 1 the window font colour.
         if(colorMode == 2) {
            return Color.white;
         }

         if(colorMode == 1) {
            return UIConstants.WINDOW_FONTCOLOR;
         }

         TextEditor te = EditorHelper.getActiveEditor(this.source.getAppContext());
         // In editor type 1 the language colour check is skipped.
         boolean rm = te != null && te.getEditorType() == 1;
         int lang = this.getLanguage((CellRef)this.source);
         if(lang > 0 && !rm) {
            emo.doors.AttributePool sm = Dispatch.getAttributePool(this.source);
            // For a positive language whose pool int is -1, the pool colour is scored as red × 2.5
            // + green × 5 + blue, and a score of at most 515 means white. For example, (60, 40,
            // 30) scores 380. Shading in the first row or a background colour in the second row's
            // gradient keeps the default.
            int idx = game.commonkit.AttrReader.getIntValue(sm, 268435479, lang);
            if(idx == -1) {
               Color c = game.commonkit.AttrReader.getColorValue(sm, 268435479, lang);
               // white text on a dark background
               if(c != null && c.getRed() * 2.5D + c.getGreen() * 5 + c.getBlue() <= 515.0D && this.getQuaternaryArrayOf(sprmData) == null && this.getColor212(this.getGradient(sprmData2)) == null) {
                  return Color.white;
               }
            }
         }

         return UIConstants.WINDOW_FONTCOLOR;
      } else {
         return game.commonkit.ColorUtil.getColor(val);
      }
   }

	/**
	 * Applies the same automatic-colour rules as pickDisplayColor without revision marks or the
	 * editor-type check; its picture-data flag uses isActive rather than isEnabled.
	 */
	public Color getDisplayColor(CellRef cp, CellRef lookup, boolean lineNumbers, boolean highlightMode, int idx) {
      short[] sprmData = cp.getRawAttributes(this.source);
      short[] sprmData2 = lookup.getRawAttributes(this.source);
      BorderState drawList = this.getImageStyle(cp);
      int val = this.getAttrValueFull(sprmData, sprmData2, true, -303, drawList != null && drawList.isActive());
      if(val == -2147483647) {
         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData))) {
            return Color.white;
         }

         if(isDarkStyle(this.getQuaternaryArrayOf(sprmData2))) {
            return Color.white;
         }

         if(lineNumbers) {
            if(isDarkStyle(this.getGradient(sprmData2))) {
               return Color.white;
            }
         } else if(highlightMode) {
            return Color.white;
         }

         if(idx == 2) {
            return Color.white;
         }

         if(idx == 1) {
            return UIConstants.WINDOW_FONTCOLOR;
         }

         int lang = this.getLanguage((CellRef)this.source);
         if(lang > 0) {
            emo.doors.AttributePool sm = Dispatch.getAttributePool(this.source);
            int valIndex = game.commonkit.AttrReader.getIntValue(sm, 268435479, lang);
            if(valIndex == -1) {
               Color c = game.commonkit.AttrReader.getColorValue(sm, 268435479, lang);
               if(c.getRed() * 2.5D + c.getGreen() * 5 + c.getBlue() <= 515.0D) {
                  return Color.white;
               }
            }
         }

         return UIConstants.WINDOW_FONTCOLOR;
      } else {
         return game.commonkit.ColorUtil.getColor(val);
      }
   }

	/**
	 * Returns the -301 value unless a qualifying revision mark with setting 3 or 4 answers first.
	 */
	private final int resolveStateIndex(CellRef cellRef, short[] sprmData, short[] sprmData2, boolean isUser, boolean ovPara) {
      int val = this.getAttrValueFull(sprmData, sprmData2, true, -301, isUser);
      int[] markedRanges = this.getRevisions(cellRef);
      if(markedRanges != null && !this.isTypeSpecial() && ((WpDocument)this.source).getRevisionTracker().isMarkVisible(markedRanges)) {
         int[] colors = ((WpDocument)this.source).getRevisionTracker().getRevisionSettings();
         int isBg = colors[0];
         int isFont = colors[2];
         int isHighlight = colors[4];
         int mode = this.source.getViewMode();
         // In view modes 1 and 3 the stored value is returned as it is.
         if(mode == 1 || mode == 3) {
            return val;
         }

         int runs = markedRanges.length / 4;

         for(int i = 0; i < runs; ++i) {
            int offset = i * 4 + 1;
            int type = markedRanges[offset];
            // A qualifying mark returns its setting minus one, so setting 4 on a type 2 mark gives
            // 3. ovPara skips types 1 and 2.
            if((isBg == 3 || isBg == 4) && type == 1 && isFlag392((WpDocument)this.source) && !ovPara) {
               return isBg - 1;
            }

            if((isFont == 3 || isFont == 4) && type == 2 && isFlag392((WpDocument)this.source) && !ovPara) {
               return isFont - 1;
            }

            if((isHighlight == 3 || isHighlight == 4) && type == 12 && isFlag391((WpDocument)this.source)) {
               return isHighlight - 1;
            }
         }
      }

      return val;
   }

	/**
	 * Works out the fill colour of a cell, trying revision marks, palette indexes, the book
	 * pattern and finally -299.
	 */
	private final Color resolveColor(CellRef cellRef, CellRef lookup, short[] sprmData, short[] sprmData2, boolean isUser, boolean ovPara, FillStyle fs) {
      if(fs != null) {
         // antialias is cleared first and set again only when the colour ends up automatic.
         fs.antialias = false;
      }

      int[] markedRanges = this.getRevisions(cellRef);
      if(markedRanges != null && ((WpDocument)this.source).getRevisionTracker().isMarkVisible(markedRanges)) {
         int[] colors = ((WpDocument)this.source).getRevisionTracker().getRevisionSettings();
         int isBg = colors[0];
         int isFont = colors[2];
         int isHighlight = colors[4];
         int mode = this.source.getViewMode();
         if(mode != 1 && mode != 3) {
            int runs = markedRanges.length / 4;
            int colorBackend = -1;

            int offset;
            for(int type = 0; type < runs; ++type) {
               offset = type * 4 + 1;
               int cl = markedRanges[offset];
               // colorBackend works like cacheid in computeCellColor: a first type 12 mark lends
               // setting 5 and its first int to later type 1 or type 2 marks.
               if(type == 0 && isHighlight != -1 && cl == 12) {
                  colorBackend = offset;
               }

               if((isBg == 3 || isBg == 4) && cl == 1 && isFlag392((WpDocument)this.source) && !ovPara) {
                  int n = type > 0 && colorBackend != -1?5:1;
                  int colors1 = type > 0 && colorBackend != -1?colorBackend:offset;
                  return ((WpDocument)this.source).getRevisionTracker().getMarkColor(colors[n], markedRanges[colors1 - 1]);
               }

               if((isFont == 3 || isFont == 4) && cl == 2 && isFlag392((WpDocument)this.source) && !ovPara) {
                  int n = type > 0 && colorBackend != -1?5:3;
                  int colors1 = type > 0 && colorBackend != -1?colorBackend:offset;
                  return ((WpDocument)this.source).getRevisionTracker().getMarkColor(colors[n], markedRanges[colors1 - 1]);
               }

               if((isHighlight == 3 || isHighlight == 4) && cl == 12 && isFlag391((WpDocument)this.source)) {
                  return ((WpDocument)this.source).getRevisionTracker().getMarkColor(colors[5], markedRanges[offset - 1]);
               }
            }
         }
      }

      // A non-negative getSpaceBefore result is an index into the resolved palette, adjusted by
      // the underline scheme if there is one. A null palette falls through to the pattern check,
      // and a negative index tries getColor299 first.
      int offset = this.getSpaceBefore(cellRef);
      int isWatermark;
      if(offset >= 0) {
         ColorPalette isPageFormat = game.commonkit.AttrStyleApplier.resolveCellStyle(this, this.source, lookup);
         if(isPageFormat != null) {
            Color highlightMode = isPageFormat.getMappedColor(ShapeUtil.getSelectionIndexes(this.source.getAppContext()), offset);
            ColorScheme darkBackground = this.getUnderlineStyle(cellRef);
            if(darkBackground != null) {
               highlightMode = darkBackground.applyColor(highlightMode, 0);
            }

            return highlightMode;
         }
      } else {
         Color highlightMode1 = this.getColor299(cellRef);
         if(highlightMode1 != null) {
            return highlightMode1;
         }
      }

      // The book pattern gives another mapped colour through -266, optionally adjusted by the
      // scheme stored under 202.
      PatternStyle highlightMode2 = this.source.getBook().getPattern(this.source.getDocIndex());
      if(highlightMode2 != null) {
         isWatermark = game.commonkit.AttrStyleApplier.resolveAttribute(this, highlightMode2, this.source, sprmData2, -266);
         if(isWatermark >= 0) {
            ColorPalette darkBackground1 = game.commonkit.AttrStyleApplier.resolveCellStyle(this, this.source, lookup);
            if(darkBackground1 != null) {
               Color colorMode = darkBackground1.getMappedColor(ShapeUtil.getSelectionIndexes(this.source.getAppContext()), isWatermark);
               int exportMode = game.commonkit.AttrStyleApplier.resolveAttribute(this, highlightMode2, this.source, sprmData2, 202);
               if(exportMode != Integer.MIN_VALUE) {
                  ColorScheme font = (ColorScheme)getAttrStore().getEntry(536870986, exportMode);
                  if(font != null) {
                     colorMode = font.applyColor(colorMode, 0);
                  }
               }

               return colorMode;
            }
         }
      }

      // -299 is read last. An automatic value resolves through pickDisplayColor with
      // darkBackground true and ovPara as exportMode.
      isWatermark = this.getAttrValueFull(sprmData, sprmData2, true, -299, isUser);
      if(isWatermark == -2147483647) {
         if(fs != null) {
            fs.antialias = true;
         }

         Color highlightMode3 = this.pickDisplayColor(cellRef, lookup, sprmData, sprmData2, isUser, true, false, 0, ovPara);
         if(highlightMode3 != null) {
            return highlightMode3;
         } else {
            return UIConstants.WINDOW_FONTCOLOR;
         }
      } else {
         return game.commonkit.ColorUtil.getColor(isWatermark);
      }
   }

	/**
	 * Returns a non-zero -298 as it is. Otherwise a qualifying mark whose setting is 5 gives 1,
	 * and view modes 1 and 3 give 0.
	 */
	private final int getSpecialFlag(CellRef cellRef, short[] sprmData, short[] sprmData2, boolean isUser, boolean ovPara) {
      int atrValueSimple = this.getAttrValueSimple(sprmData, sprmData2, -298, isUser);
      if(atrValueSimple != 0) {
         return atrValueSimple;
      } else {
         int[] markedRanges = this.getRevisions(cellRef);
         if(markedRanges != null && !this.isTypeSpecial() && ((WpDocument)this.source).getRevisionTracker().isMarkVisible(markedRanges)) {
            int[] colors = ((WpDocument)this.source).getRevisionTracker().getRevisionSettings();
            boolean isBg = colors[0] == 5;
            boolean isFont = colors[2] == 5;
            boolean isHighlight = colors[4] == 5;
            int mode = this.source.getViewMode();
            if(mode == 1 || mode == 3) {
               return 0;
            }

            int runs = markedRanges.length / 4;

            for(int i = 0; i < runs; ++i) {
               int type = markedRanges[i * 4 + 1];
               if(!ovPara && isBg && type == 1 && isFlag392((WpDocument)this.source)) {
                  return 1;
               }

               if(!ovPara && isFont && type == 2 && isFlag392((WpDocument)this.source)) {
                  return 1;
               }

               if(isHighlight && type == 12 && isFlag391((WpDocument)this.source)) {
                  return 1;
               }
            }
         }

         return 0;
      }
   }

	/**
	 * Decides whether a run is kept from display by deletion flags, the revision view, conflicts
	 * or embedded objects.
	 */
	@Override
	public boolean isBlockedBy(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      short[] sprmData = cellRef.getRawAttributes(this.source);
      boolean deleteTrackMode = this.source.getUserData("setIsCopyDeleteTrack") != null;
      boolean isVertical = false;
      // A 1 under -141 or -273 returns true at once, and -267 records the vertical flag for the
      // last check.
      if(sprmData != null) {
         for(int isBackwards = 0; isBackwards < sprmData.length; isBackwards += 3) {
            short overwriteText = sprmData[isBackwards];
            int force2act = ShortPairTable.combineValue(sprmData[isBackwards + 1], sprmData[isBackwards + 2]);
            if(overwriteText == -141 || overwriteText == -273) {
               if(force2act == 1) {
                  return true;
               }
            } else if(overwriteText == -267) {
               isVertical = force2act == 1;
            }
         }
      }

      // showOriginal comes from the char style when one is given and from the source otherwise.
      boolean showOriginal = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      boolean checked = false;
      AppContext2 atno2 = this.source.getAppContext();
      boolean finalView;
      // A char style with a baseline, or a view state mode other than 0, asks for the plain final
      // state; otherwise the final state for this context is used.
      if(paraRef != null && paraRef.baseline != 0 || atno2.getViewState().mode != 0) {
         finalView = atno2.getRevisionView().isFinal();
      } else {
         finalView = atno2.getRevisionView().isFinalFor(atno2);
      }

      // -294 equal to 1 hides the text unless the original is shown or the final view is active.
      boolean hiddenByView = !showOriginal && !finalView && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
      if(hiddenByView) {
         return true;
      } else if(this.isFlagB(cellRef)) {
         return true;
      } else if(paraRef != null && !paraRef.autoSpace && this.isLeftBlocked(cellRef, lookup, paraRef)) {
         // The conflict test is skipped while the source carries the setIsCopyDeleteTrack user
         // data.
         return true;
      } else if(!deleteTrackMode && paraRef != null && paraRef.autoSpace && this.isConflicting(cellRef, lookup, paraRef)) {
         return true;
      } else {
         // An embedded object blocks unless textBox is set and the object's shape has layout type
         // 6.
         int offset = this.getObjectIndex(cellRef);
         if(offset >= 0) {
            if(!textBox) {
               return true;
            }

            ISolidObject currentShape = (ISolidObject)Dispatch.get(this.source.getDocument(), 49, offset);
            if(currentShape != null && currentShape.getLayoutType() != 6) {
               return true;
            }
         }

         // A vertical-flagged run is blocked only when the char style's effects hide marked text.
         if(isVertical && paraRef != null && paraRef.effects.hideMarked) {
            return true;
         } else {
            return false;
         }
      }
   }

	/**
	 * The same checks as isBlockedBy, with different rules for the deletion flags.
	 */
	public boolean isExcluded(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      short[] sprmData = cellRef.getRawAttributes(this.source);
      boolean deleteCharMode = false;
      boolean deleteCellMode = false;
      boolean isVertical = false;

      // Unlike isBlockedBy, the loop reads every triple, so a later -141, -273 or -267 entry
      // overrides an earlier one.
      for(int isBackwards = 0; isBackwards < sprmData.length; isBackwards += 3) {
         short overwriteText = sprmData[isBackwards];
         int force2act = ShortPairTable.combineValue(sprmData[isBackwards + 1], sprmData[isBackwards + 2]);
         if(overwriteText == -141) {
            deleteCharMode = force2act == 1;
         } else if(overwriteText == -273) {
            deleteCellMode = force2act == 1;
         } else if(overwriteText == -267) {
            isVertical = force2act == 1;
         }
      }

      boolean showOriginal = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      boolean checked = false;
      AppContext2 atno2 = this.source.getAppContext();
      boolean finalView;
      if(paraRef != null && paraRef.baseline != 0 || atno2.getViewState().mode != 0) {
         finalView = atno2.getRevisionView().isFinal();
      } else {
         finalView = atno2.getRevisionView().isFinalFor(atno2);
      }

      boolean hiddenByView = !showOriginal && !finalView && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
      if(hiddenByView) {
         return true;
      } else if(deleteCharMode) {
         return true;
      } else if(!showOriginal && deleteCellMode) {
         return true;
      } else if(paraRef != null && !paraRef.autoSpace && this.isLeftBlocked(cellRef, lookup, paraRef)) {
         return true;
      } else if(paraRef != null && paraRef.autoSpace && this.isConflicting(cellRef, lookup, paraRef)) {
         return true;
      } else {
         int offset = this.getObjectIndex(cellRef);
         if(offset >= 0) {
            if(!textBox) {
               return true;
            }

            ISolidObject currentShape = (ISolidObject)Dispatch.get(this.source.getDocument(), 49, offset);
            if(currentShape != null && currentShape.getLayoutType() != 6) {
               return true;
            }
         }

         if(isVertical && paraRef != null && paraRef.effects.hideMarked) {
            return true;
         } else {
            return false;
         }
      }
   }

	/**
	 * Runs isInvisible with the conflict check switched on.
	 */
	@Override
	public boolean isBlockedNone(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      return this.isInvisible(cellRef, lookup, paraRef, textBox, true);
   }

	/**
	 * Checks the revision view, flags B, C and D, and the char-style rules.
	 */
	public boolean isInvisible(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean inlineMode, boolean currentSwitch) {
      boolean useCombinePara = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      if(!useCombinePara) {
         AppContext2 rootPara2 = this.source.getAppContext();
         boolean finalView;
         if(paraRef != null && paraRef.baseline != 0 || rootPara2.getViewState().mode != 0) {
            finalView = rootPara2.getRevisionView().isFinal();
         } else {
            finalView = rootPara2.getRevisionView().isFinalFor(rootPara2);
         }

         // Here -294 also needs markup to be on, and the view check is skipped entirely when the
         // original is shown.
         boolean hiddenByView = !finalView && !DocumentViewUtils.isMarkupOff(rootPara2) && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
         if(hiddenByView) {
            return true;
         }
      }

      // isFlagD applies only when the original is not shown, and currentSwitch gates the conflict
      // test.
      if(this.isFlagB(cellRef)) {
         return true;
      } else if(this.isFlagC(cellRef)) {
         return true;
      } else if(!useCombinePara && this.isFlagD(cellRef)) {
         return true;
      } else if(paraRef != null) {
         if(!paraRef.autoSpace && this.isLeftBlocked(cellRef, lookup, paraRef)) {
            return true;
         } else if(currentSwitch && paraRef.autoSpace && this.isConflicting(cellRef, lookup, paraRef)) {
            return true;
         } else if(paraRef.effects.hideMarked && this.isFlag267(cellRef)) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

	/**
	 * Checks only the -294 view rule, flag D and, with hideMarked, flag 267.
	 */
	@Override
	public boolean isBlockedNoneAlt(CellRef cellRef, CellRef lookup, CharStyle paraRef, boolean textBox) {
      boolean useCombinePara = paraRef != null?paraRef.showOriginal:this.isFlag461((CellRef)this.source);
      AppContext2 rootPara2 = this.source.getAppContext();
      boolean finalView;
      if(paraRef != null && paraRef.baseline != 0 || rootPara2.getViewState().mode != 0) {
         finalView = rootPara2.getRevisionView().isFinal();
      } else {
         finalView = rootPara2.getRevisionView().isFinalFor(rootPara2);
      }

      boolean hiddenByView = !useCombinePara && !finalView && this.getAttrValueBetween(cellRef, lookup, -294) == 1;
      if(hiddenByView) {
         return true;
      } else if(!useCombinePara && this.isFlagD(cellRef)) {
         return true;
      } else if(this.isFlag267(cellRef) && paraRef != null && paraRef.effects.hideMarked) {
         return true;
      } else {
         return false;
      }
   }

	/**
	 * Keeps only the embedded-object rule of isBlockedBy: an object blocks outside text boxes, and
	 * inside one when its shape's layout type is not 6.
	 */
	@Override
	public boolean isBlockedNoneThird(CellRef cellRef, CharStyle paraRef, boolean textBox) {
      int offset = this.getObjectIndex(cellRef);
      if(offset >= 0) {
         if(!textBox) {
            return true;
         }

         ISolidObject currentShape = (ISolidObject)this.getObjectAt(this.source.getDocument(), 49, offset);
         if(currentShape != null && currentShape.getLayoutType() != 6) {
            return true;
         }
      }

      return false;
   }

	/**
	 * Sets -329 and, unless the manager is dirty, marks the set.
	 */
	@Override
	public void setFormatId(AttributeSet2 sprmData, int code) {
      SprmUtil.setAttribute(sprmData, -329, code);
      if(!this.isDirty()) {
         this.setMarked(sprmData, true);
      }

   }

	@Override
	public boolean hasFlagBit(CellRef cl) {
      return this.isHiddenByStyle(cl.getRawAttributes(this.source));
   }

	/**
	 * Reads bit 0 of -327 and otherwise asks the parent style, with list entries able to stop the
	 * search.
	 */
	public boolean isHiddenByStyle(short[] sprmData) {
      int intValue = Integer.MIN_VALUE;
      int intValueB = Integer.MIN_VALUE;
      boolean hasIntValueB = false;
      int intValueC = Integer.MIN_VALUE;
      int n = Integer.MIN_VALUE;
      // One pass picks up the last -327, -307, -10 and -312 values.
      if(sprmData != null && sprmData.length != 0) {
         for(int i = 0; i < sprmData.length; i += 3) {
            if(sprmData[i] == -327) {
               intValue = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -307) {
               n = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -10) {
               hasIntValueB = true;
               intValueB = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -312) {
               intValueC = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            }
         }
      }

      // A direct -327 decides by bit 0, so 5 gives true and 4 gives false.
      if(intValue != Integer.MIN_VALUE) {
         return (intValue & 1) != 0;
      } else {
         // A -312 equal to 1 discards the -10 value.
         if(intValueC == 1) {
            intValueB = Integer.MIN_VALUE;
         }

         // Outside kinds 8 to 11 and 14, any -10 entry gives false, whatever its value.
         if(this.kind != 8 && this.kind != 9 && this.kind != 10 && this.kind != 11 && this.kind != 14) {
            if(intValueB >= 0) {
               return false;
            }

            if(hasIntValueB) {
               return false;
            }
         }

         if(n == Integer.MIN_VALUE) {
            return false;
         } else {
            // fall back to the referenced style
            short[] data = this.getData(n);
            // The parent style gets the row's -312 value on a clone, so the stored style row is
            // left as it is, and the check then repeats on the parent.
            if(data != null && !EditorHelper.isGroupF(this.kind) && SprmUtil.contains(sprmData, -312)) {
               int overrideValue = SprmUtil.getValue(sprmData, -312);
               if(overrideValue != Integer.MIN_VALUE) {
                  data = SprmUtil.setSprm((short[])data.clone(), -312, overrideValue);
               }
            }

            return this.hasFlagBit(new AttributeSet2(data));
         }
      }
   }

	@Override
	public float getMeasure(CellRef cl) {
      return this.getMeasureOf(cl.getRawAttributes(this.source));
   }

	/**
	 * Returns the -327 measure, taking it from the list level or parent style when the row does
	 * not set it.
	 */
	@Override
	public float getMeasureOf(short[] sprmData) {
      int intValue = Integer.MIN_VALUE;
      int intValueB = Integer.MIN_VALUE;
      boolean hasIntValueB = false;
      int intValueC = Integer.MIN_VALUE;
      byte n = -1;
      int styleRef = Integer.MIN_VALUE;
      if(sprmData != null && sprmData.length != 0) {
         for(int i = 0; i < sprmData.length; i += 3) {
            if(sprmData[i] == -327) {
               intValue = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -307) {
               styleRef = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -10) {
               hasIntValueB = true;
               intValueB = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -54) {
               n = (byte)ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            } else if(sprmData[i] == -312) {
               intValueC = ShortPairTable.combineValue(sprmData[i + 1], sprmData[i + 2]);
            }
         }
      }

      // A direct -327 is halved and divided by 100, so 2401 gives 1200 and then 12.0.
      if(intValue != Integer.MIN_VALUE) {
         return (intValue >> 1) / 100.0F;
      } else {
         if(intValueC == 1) {
            intValueB = Integer.MIN_VALUE;
         }

         if(this.kind != 8 && this.kind != 9 && this.kind != 10 && this.kind != 11 && this.kind != 14) {
            // A list entry without its own level uses getListLevel, clamped to 0.
            if(intValueB >= 0 && n < 0) {
               byte level = this.getListLevel(sprmData);
               n = level < 0?0:level;
            }

            if(intValueB >= 0) {
               // A missing level style gives 0. A level style without flag bit 4 gives the smaller
               // of its two indents, and one with the bit set falls through to the parent style.
               Paragraph levelStyle = ListNumbering.getLevelStyle(this.source, intValueB, n);
               if(levelStyle == null) {
                  return 0.0F;
               }

               if(!levelStyle.isFlagBit4()) {
                  return Math.min(levelStyle.getIndentStart(), levelStyle.getIndentEnd());
               }
            } else if(hasIntValueB) {
               return 0.0F;
            }
         }

         if(styleRef == Integer.MIN_VALUE) {
            // Without a parent style, the kind default is halved and divided by 100.
            return (SprmUtil.kindDefault(-327, this.kind) >> 1) / 100.0F;
         } else {
            // fall back to the referenced style
            short[] data = this.getData(styleRef);
            if(data != null && !EditorHelper.isGroupF(this.kind) && SprmUtil.contains(sprmData, -312)) {
               int overrideValue = SprmUtil.getValue(sprmData, -312);
               if(overrideValue != Integer.MIN_VALUE) {
                  data = SprmUtil.setSprm((short[])data.clone(), -312, overrideValue);
               }
            }

            return this.getMeasure(new AttributeSet2(data));
         }
      }
   }

	@Override
	public int getDirection(CellRef cl) {
      return this.getDirectionOf(cl.getRawAttributes(this.source));
   }

    /**
     * Top-level run set through setChildren; isLeftBlocked uses it only while it is at depth 0.
     */
    private TextRun children;

    /**
     * Returns 0, 1 or 2 from the sign of the -325 indent, the list level's indent, or the parent
     * style's result.
     */
    @Override
    public int getIndentKindOf(short[] attrs) {
        int indent = Integer.MIN_VALUE;
        int listId = Integer.MIN_VALUE;
        boolean hasListId = false;
        int listOff = Integer.MIN_VALUE;
        byte level = -1;
        int styleIndex = Integer.MIN_VALUE;
        // attributes are stored as triples: key, then the value split over two shorts
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    hasListId = true;
                    listId = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        // The sign of -325 gives the kind: 0 for zero, 1 for positive and 2 for negative, so -1440
        // gives 2.
        if (indent != Integer.MIN_VALUE) {
            if (indent == 0) {
                return 0;
            }
            if (indent > 0) {
                return 1;
            }
            return 2;
        }
        // A -312 equal to 1 makes the list id count as absent.
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        if (kind != 8 && kind != 9 && kind != 10 && kind != 11 && kind != 14) {
            if (listId >= 0 && level < 0) {
                byte listLevelIndex = getListLevel(attrs);
                level = listLevelIndex < 0 ? (byte) 0 : listLevelIndex;
            }
            if (listId >= 0) {
                // An enabled list level gives the kind from the sign of its indent, while a
                // disabled or missing level falls through to the parent style.
                ListLevel listLevel = NumberingLookup.getLevel(source, listId, level);
                if (listLevel != null && !listLevel.isDisabled()) {
                    float value = NumberingLookup.getIndent(source, listId, level);
                    if (value == 0.0F) {
                        return 0;
                    }
                    if (value > 0.0F) {
                        return 1;
                    }
                    return 2;
                }
            } else if (hasListId) {
                return 0;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            return 0;
        }
        // The parent style is cloned with the row's -312 value before it is asked.
        short[] styleAttrs = getData(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(kind) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getAttr(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return getSpecialIndentType(new AttributeSet2(styleAttrs));
    }

    @Override
    public float getIndentAmount(CellRef ref) {
        return getIndentAmountOf(ref.getRawAttributes(source));
    }

    /**
     * Returns the absolute -325 indent, from the row, the list level, the parent style or the
     * default.
     */
    @Override
    public float getIndentAmountOf(short[] attrs) {
        int indent = Integer.MIN_VALUE;
        int listId = Integer.MIN_VALUE;
        boolean hasListId = false;
        int listOff = Integer.MIN_VALUE;
        byte level = -1;
        int styleIndex = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    hasListId = true;
                    listId = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        // A direct -325 gives its absolute value halved and divided by 100, so -2880 gives 14.4.
        if (indent != Integer.MIN_VALUE) {
            return Math.abs((indent >> 1) / 100.0F);
        }
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        if (kind != 8 && kind != 9 && kind != 10 && kind != 11 && kind != 14) {
            if (listId >= 0 && level < 0) {
                byte listLevelIndex = getListLevel(attrs);
                level = listLevelIndex < 0 ? (byte) 0 : listLevelIndex;
            }
            if (listId >= 0) {
                ListLevel listLevel = NumberingLookup.getLevel(source, listId, level);
                if (listLevel != null && !listLevel.isDisabled()) {
                    // An enabled list level gives the absolute list indent.
                    return Math.abs(NumberingLookup.getIndent(source, listId, level));
                }
            } else if (hasListId) {
                return 0.0F;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            // Without a parent style, the kind default is halved, made positive and divided by
            // 100.
            return Math.abs(AttrOps.getDefault(-325, kind) >> 1) / 100.0F;
        }
        short[] styleAttrs = getData(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(kind) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getAttr(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return getIndentAmount(new AttributeSet2(styleAttrs));
    }

    /**
     * Like getIndentAmountOf but keeps the sign.
     */
    @Override
    public float getSignedIndent(CellRef ref) {
        int indent = Integer.MIN_VALUE;
        int listId = Integer.MIN_VALUE;
        boolean hasListId = false;
        int listOff = Integer.MIN_VALUE;
        byte level = -1;
        int styleIndex = Integer.MIN_VALUE;
        short[] attrs = ref.getRawAttributes(source);
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    hasListId = true;
                    listId = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        // The sign is kept, so -2880 gives -14.4.
        if (indent != Integer.MIN_VALUE) {
            return (indent >> 1) / 100.0F;
        }
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        if (kind != 8 && kind != 9 && kind != 10 && kind != 11 && kind != 14) {
            if (listId >= 0 && level < 0) {
                byte listLevelIndex = getListLevel(attrs);
                level = listLevelIndex < 0 ? (byte) 0 : listLevelIndex;
            }
            // Unlike getIndentAmountOf, a non-negative list id returns the list indent without
            // checking whether the level exists or is enabled.
            if (listId >= 0) {
                return NumberingLookup.getIndent(source, listId, level);
            }
            if (hasListId) {
                return 0.0F;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            return (AttrOps.getDefault(-325, kind) >> 1) / 100.0F;
        }
        short[] styleAttrs = getData(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(kind) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getAttr(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return getSignedIndent(new AttributeSet2(styleAttrs));
    }

    @Override
    public boolean isIndentFlagged(CellRef ref) {
        return isIndentFlaggedOf(ref.getRawAttributes(source));
    }

    /**
     * Reads bit 0 of -325, and otherwise asks the parent style unless an enabled list level
     * answers false first.
     */
    public boolean isIndentFlaggedOf(short[] attrs) {
        int indent = Integer.MIN_VALUE;
        // listId starts at -1, so an absent -10 skips the list check.
        int listId = -1;
        byte level = -1;
        int listOff = Integer.MIN_VALUE;
        int styleIndex = Integer.MIN_VALUE;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    indent = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307) {
                    styleIndex = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                    listId = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -54) {
                    level = (byte) ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -312) {
                    listOff = ShortPairTable.combineValue(attrs[k + 1], attrs[k + 2]);
                }
            }
        }
        if (indent != Integer.MIN_VALUE) {
            // the lowest bit of the stored value carries the flag
            return (indent & 1) != 0;
        }
        if (listOff == 1) {
            listId = Integer.MIN_VALUE;
        }
        // An enabled list level gives false, while a missing or disabled one falls through to the
        // parent style.
        if (kind != 8 && kind != 9 && kind != 10 && kind != 11 && kind != 14 && listId >= 0) {
            ListLevel listLevel = NumberingLookup.getLevel(source, listId, level);
            if (listLevel != null && !listLevel.isDisabled()) {
                return false;
            }
        }
        if (styleIndex == Integer.MIN_VALUE) {
            return false;
        }
        short[] styleAttrs = getData(styleIndex);
        if (styleAttrs != null && !DocTypes.isStandalone(kind) && AttrOps.contains(attrs, -312)) {
            int value = AttrOps.getAttr(attrs, -312);
            if (value != Integer.MIN_VALUE) {
                styleAttrs = AttrOps.withValue(styleAttrs.clone(), -312, value);
            }
        }
        return isIndentFlagged(new AttributeSet2(styleAttrs));
    }

    public void setChildren(TextRun children) {
        this.children = children;
    }

    /**
     * Tests the table cell at the end of atom2's run against the border-edge rule.
     */
    private boolean isLeftBlocked(CellRef atom, CellRef atom2, CharStyle style) {
        DocumentModel model = this.source;
        if (this.children == null || this.children.getDepth(model) != 0) {
            return false;
        }
        TextRun atom3 = (TextRun) atom2;
        // The run at atom2's last position must be a RowSpanElement. The last cell of its last row
        // decides, and no border edge there means blocked.
        long pos = atom3.getEnd(model) - 1;
        TextRun atom4 = this.children.findAt(model, pos);
        if (!(atom4 instanceof RowSpanElement)) {
            return false;
        }
        RowSpanElement rowSpan = (RowSpanElement) atom4;
        DoorData doorData = rowSpan.getRows();
        int endIdx = rowSpan.getRowCount(model) - 1;
        TextRun cellMark = (TextRun) doorData.getElement(endIdx, rowSpan.getRows().getCellCount(endIdx) - 1);
        return !hasBorderEdge(cellMark, style);
    }

    /**
     * Decides whether revision marks on a ref or in its table conflict with the style's view.
     */
    @Override
    public boolean isConflicting(CellRef excludeRef, CellRef cursorPos, CharStyle style) {
        // With no revisions on either ref, nothing conflicts.
        if (getRevisions(cursorPos) == null && getRevisions(excludeRef) == null) {
            return false;
        }
        int caretMode = this.source.getCaretMode();
        // The main test runs when the type is not special and the style's effect kind is neither
        // 14 nor 16 (or there is no style), or when the caret mode is neither 0 nor 2; otherwise
        // the result is false.
        if (!isTypeSpecial() && (style == null || style == null || style.effects.kind != 14 && style.effects.kind != 16) || caretMode != 0 && caretMode != 2) {
            if (((WpDocument) this.source).getRevisionTracker().getRevisionSettings() == null) {
                return false;
            }
            TextRun leafRun = (TextRun) cursorPos;
            DocumentModel model = this.source;
            int idx = AttrOps.getAttr(cursorPos.getOwnAttrs(), 16048);
            // For a run in a table whose header index sits under 16048, the rows are walked from
            // the last to the first.
            if (TableHelper.hasTables(model) && idx != Integer.MIN_VALUE) {
                HeaderResizer header = (HeaderResizer) model.getStore().getObject(89, idx);
                SheetView sheet = model.getStore().getApplication().getSheets().getSheet(header.getSheetId());
                int first = header.getFirstRow();
                int r = header.getLastRow();
                // walk the rows bottom-up; stop at the first row whose last merged cell has no border edge
                rows:
                while (r >= first) {
                    int col = Dispatch.getObjectCount(sheet, r);
                    while (col > 0) {
                        col--;
                        Object item = Dispatch.get(sheet, r, col);
                        if (!(item instanceof RowSpanElement)) {
                            continue;
                        }
                        RowSpanElement rowSpan = (RowSpanElement) item;
                        DoorData doorData = rowSpan.getRows();
                        int endIdx = rowSpan.getRowCount(model) - 1;
                        if (!hasBorderEdge((TextRun) doorData.getElement(endIdx, rowSpan.getRows().getCellCount(endIdx) - 1), style)) {
                            break rows;
                        }
                        break;
                    }
                    r--;
                }
                // If the walk got past the first row, every row passed and the answer is true.
                if (r < first) {
                    return true;
                }
                long startOffset = leafRun.getStart(model);
                long length = leafRun.getEnd(model) - startOffset;
                TextRun foundRun = Searcher.findRun(model, startOffset, length);
                // Otherwise the run found over the leaf's span must have subtype 10000, and the
                // leaf becomes the first cell of that run's last row.
                if (foundRun == null || foundRun.getSubType() != 10000) {
                    return false;
                }
                RowSpanElement rowSpan = (RowSpanElement) foundRun;
                int gridCount = rowSpan.getRowCount(model);
                leafRun = (TextRun) rowSpan.getRows().getElement(gridCount - 1, 0);
            }
            // A cursor at the leaf's last position checks the last slot of its band in the
            // containing table, and it is released on each way out.
            CellCursor temp = model.obtainCursor(leafRun.getEnd(model) - 1);
            if (temp != null) {
                if (temp.getRun().getSubType() == 10000) {
                    HeaderResizer tableInfo = TableHelper.findTableContaining(model, leafRun.getEnd(model) - 1);
                    if (tableInfo != null && (leafRun.getEnd(model) < 1152921504606846976L || leafRun.getEnd(model) >= 2305843009213693952L)) {
                        RowBand band = tableInfo.getBand(leafRun.getEnd(model) - 1, model);
                        CellSlot pl = band == null ? null : band.getSlot(band.getSlotCount() - 1);
                        if (pl != null && pl.isValid()) {
                            RowSpanElement rowSpan2 = (RowSpanElement) pl.getElement();
                            int rowIdx = rowSpan2.getRowIndex(model);
                            DoorData rowData = TableHelper.getCellData(pl.getTableId(), model);
                            TextRun cellMark2 = (TextRun) rowData.getElement(rowIdx, rowSpan2.getRows().getUsedCount(rowIdx) - 1);
                            if (hasBorderEdge(cellMark2, style)) {
                                CellCursor.release(temp);
                                return true;
                            }
                        }
                    }
                }
                CellCursor.release(temp);
            }
            // Finally the excluded ref's own marks decide.
            boolean hasBorder = hasBorderEdge(excludeRef, style);
            return hasBorder;
        }
        return false;
    }

    /**
     * Tests whether any of a ref's revision marks counts under the current settings and caret
     * mode.
     */
    public boolean hasBorderEdge(CellRef excludeRef, CharStyle style) {
        int[] ids = getRevisions(excludeRef);
        if (ids == null) {
            return false;
        }
        int[] escIds = ((WpDocument) this.source).getRevisionTracker().getRevisionSettings();
        int border = ((WpDocument) this.source).getRevisionTracker().getDisplayMode();
        int caretMode = this.source.getCaretMode();
        // Nothing counts when the display mode is 1 or 2 and the caret mode is 0 or 2.
        if ((border != 2 && border != 1) || (caretMode != 0 && caretMode != 2)) {
            // A setting of 6 at index 0, 2 or 4 marks types 1, 2 and 12.
            boolean firstMarked = escIds[0] == 6;
            boolean secondMarked = escIds[2] == 6;
            boolean thirdMarked = escIds[4] == 6;
            // A dirty style with a baseline maps caret mode 1 to 0 and caret mode 3 to 2.
            if (style != null && style.baseline != 0 && style.dirty) {
                if (caretMode == 1) {
                    caretMode = 0;
                } else if (caretMode == 3) {
                    caretMode = 2;
                }
            }
            // y starts at length - 3, which is the type of the last mark when the length is a
            // multiple of four, and steps back one mark at a time; for eight ints it reads
            // positions 5 and then 1.
            for (int y = ids.length - 3; y >= 0; y -= 4) {
                int p = ids[y];
                // Type 1 counts when marked or in caret mode 2 or 3, type 2 when marked or in
                // caret mode 0 or 1, and type 12 only when marked.
                if ((firstMarked || caretMode == 2 || caretMode == 3) && p == 1) {
                    return true;
                }
                if ((secondMarked || caretMode == 0 || caretMode == 1) && p == 2) {
                    return true;
                }
                if (thirdMarked && p == 12) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Walks cursors from start while their position is before end, and the first ref without an
     * edge returns false. An empty range gives true, and the last non-null cursor is released on
     * both exits.
     */
    public boolean allHaveBorderEdge(TextRange range, CharStyle style) {
        long start = range.getStart();
        long end = range.getEnd();
        CellCursor cursor = ((WpDocument) this.source).obtainCursor(start);
        CellCursor last = cursor;
        while (cursor != null && cursor.getPosition() < end) {
            if (!hasBorderEdge(cursor.getRef(), style)) {
                CellCursor.release(last);
                return false;
            }
            cursor = cursor.next();
            last = cursor != null ? cursor : last;
        }
        CellCursor.release(last);
        return true;
    }

    /**
     * A missing or negative 144 index returns a new NumberingStyle rather than null.
     */
    public NumberingStyle getBorderSpec(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 144);
        if (idx < 0) {
            return new NumberingStyle();
        }
        return (NumberingStyle) getObjectFromModel(536870976, idx);
    }

    /**
     * A null chart writes MIN_VALUE under 144. Otherwise the object is added to the attribute
     * table and its index is stored.
     */
    public void setBorderSpec(AttributeSet2 coll, NumberingStyle chart) {
        if (chart == null) {
            AttrOps.setAttr(coll, 144, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 144, getModel().getAttrTable().addObject(chart, 536870976));
        }
    }

    /**
     * Codes 129, 158, 159, 160, 161 and 162 each name a 536870971 entry. A negative index returns
     * the shared DEFAULT_STYLE, so a caller that changes the returned object changes it for every
     * caller.
     */
    @Override
    public ShapeStyle getStyle(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 129);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public ShapeStyle getLineColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 158);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    /**
     * Each of these setters writes MIN_VALUE for null and otherwise adds the object to the
     * attribute table and stores the returned index.
     */
    public void setLineColor(AttributeSet2 coll, ShapeStyle border) {
        if (border == null) {
            AttrOps.setAttr(coll, 158, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 158, getModel().getAttrTable().addObject(border, 536870971));
        }
    }

    public ShapeStyle getFrameColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 160);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setFrameColor(AttributeSet2 coll, ShapeStyle fill) {
        if (fill == null) {
            AttrOps.setAttr(coll, 160, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 160, getModel().getAttrTable().addObject(fill, 536870971));
        }
    }

    public ShapeStyle getShadowColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 161);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setShadowColor(AttributeSet2 coll, ShapeStyle shadow) {
        if (shadow == null) {
            AttrOps.setAttr(coll, 161, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 161, getModel().getAttrTable().addObject(shadow, 536870971));
        }
    }

    public ShapeStyle getFontColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 159);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setFontColor(AttributeSet2 coll, ShapeStyle rect) {
        if (rect == null) {
            AttrOps.setAttr(coll, 159, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 159, getModel().getAttrTable().addObject(rect, 536870971));
        }
    }

    public ShapeStyle getHighlightColor(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 162);
        if (idx < 0) {
            return ZoomController.DEFAULT_STYLE;
        }
        return (ShapeStyle) getObjectFromModel(536870971, idx);
    }

    public void setHighlightColor(AttributeSet2 coll, ShapeStyle ellipse) {
        if (ellipse == null) {
            AttrOps.setAttr(coll, 162, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 162, getModel().getAttrTable().addObject(ellipse, 536870971));
        }
    }

    /**
     * 32726 and 32727 index record 29 of the document, and a negative index gives null.
     */
    @Override
    public ChartElement getLinkStyle(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 32726);
        if (idx < 0) {
            return null;
        }
        return (ChartElement) getObjectAt(this.source.getDocument(), 29, idx);
    }

    /**
     * The stored index comes from indexOfValue in record 29, not from a new table entry.
     */
    @Override
    public void setLinkStyle(AttributeSet2 coll, ChartElement link) {
        if (link == null) {
            AttrOps.setAttr(coll, 32726, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 32726, indexOfValue(this.source.getDocument(), 29, link));
        }
    }

    @Override
    public ChartElement getTextStyle(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 32727);
        if (idx < 0) {
            return null;
        }
        return (ChartElement) getObjectAt(this.source.getDocument(), 29, idx);
    }

    @Override
    public void setTextStyle(AttributeSet2 coll, ChartElement pict) {
        if (pict == null) {
            AttrOps.setAttr(coll, 32727, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 32727, indexOfValue(this.source.getDocument(), 29, pict));
        }
    }

    /**
     * 32728 indexes record 30, and a negative index gives null.
     */
    public BorderState getPictureData(short[] attr) {
        int idx = getAttrValue(attr, 32728);
        if (idx < 0) {
            return null;
        }
        return (BorderState) getObjectAt(this.source.getDocument(), 30, idx);
    }

    /**
     * The picture data is read from the ref's own attributes, not from its raw ones.
     */
    @Override
    public BorderState getImageStyle(CellRef excludeRef) {
        return getPictureData(excludeRef.getOwnAttrs());
    }

    @Override
    public void setImageStyle(AttributeSet2 coll, BorderState path) {
        if (path == null) {
            AttrOps.setAttr(coll, 32728, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 32728, indexOfValue(this.source.getDocument(), 30, path));
        }
    }

    /**
     * -403 is divided by 100, so 250 gives 2.5. When it is missing, the result is half the default
     * spacing.
     */
    @Override
    public float getGapWidth(short[] attr) {
        int value = getAttrOrMin(attr, -403);
        if (value == Integer.MIN_VALUE) {
            return LayoutDefaults.getDefaultSpacing(this.source) / 2.0F;
        }
        return value / 100.0F;
    }

    /**
     * 122 indexes a 536870975 entry, and a missing entry gives null.
     */
    public FillStyle getFillStyle(CellRef excludeRef) {
        int idx = getAttrValueOf(excludeRef, 122);
        if (idx < 0) {
            return null;
        }
        return (FillStyle) getObjectFromModel(536870975, idx);
    }

    public void setFillStyle(AttributeSet2 coll, FillStyle fill) {
        if (fill == null) {
            AttrOps.setAttr(coll, 122, Integer.MIN_VALUE);
        } else {
            AttrOps.setAttr(coll, 122, getModel().getAttrTable().addObject(fill, 536870975));
        }
    }

    public int getTag(CellRef excludeRef) {
        return getAttrValueOf(excludeRef, -507);
    }

    public int getCommonTag(CellRef first, CellRef second) {
        return getCommonAttrValue(first, second, -507);
    }

    public void setTag(AttributeSet2 coll, int tag) {
        AttrOps.setAttr(coll, -507, tag);
    }

	/**
	 * Removes the group of four ints at entryIdx, so a 12-int array with entryIdx 1 keeps ints 0
	 * to 3 and 8 to 11. A null array, an index past the end, or an array of a single group gives
	 * null.
	 */
	public int[] removeEntry(int[] arr, int entryIdx) {
		if ((arr != null) && (4 * (entryIdx + 1) <= arr.length) && (arr.length > 4)) {
			int[] v = new int[arr.length - 4];
			System.arraycopy(arr, 0, v, 0, 4 * entryIdx);
			System.arraycopy(arr, 4 * (entryIdx + 1), v, 4 * entryIdx, v.length - 4 * entryIdx);
			return v;
		}

		return null;
	}

	/**
	 * -32 is divided by 10000, so 15000 gives 1.5; a missing value uses the view scale.
	 */
	@Override
	public float getLength32(short[] attributes) {
		int ival = getAttrValue(attributes, -32);
		if (ival == -2147483648) {
			return DocumentViewUtils.computeScale(this.source);
		}
		return ival / 10000.0F;
	}

	/**
	 * Sets code to attrValue in the row, or removes it when attrValue is MIN_VALUE or equals the
	 * value the row would inherit, kh. A new triple is inserted before the first larger code, and
	 * an existing one is rewritten in the array itself.
	 */
	@Override
	protected short[] putAttr(short[] attributes, short[] normalAttr, int code, int attrValue) {
		if (attributes == null)
			attributes = new short[0];

		int kh = -2147483648;
		// For -325 and -327 the inherited value starts from the list, as indent difference or
		// minimum indent stored doubled in hundredths, so 12.5 gives 1250 << 1 = 2500.
		if ((attributes.length != 0) && ((code == -325) || (code == -327))) {
			float fi = 0.0F;
			if (code == -325)
				fi = ListNumbering.getIndentDiff(this.source, getListId(attributes), getListLevel(attributes));
			else if (code == -327) {
				fi = ListNumbering.getMinIndent(this.source, getListId(attributes), getListLevel(attributes));
			}
			if (fi != 0.0F) {
				kh = (int) (fi * 100.0F) << 1;
			}
		}
		if (attributes.length != 0) {
			// The row's own -307 parent gives the inherited value for other codes, and for -325 or
			// -327 when the list gave none.
			int np = ShortPairTable.lookup(attributes, -307);
			if (np != -2147483648) {
				short[] nc = getData(np);
				if (code == -325) {
					if (kh == -2147483648)
						kh = (int) (getIndentAmount(new AttributeSet2(nc)) * 100.0F) << 1;
				} else if (code == -327) {
					if (kh == -2147483648)
						kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else {
					kh = getAttrValue(nc, code);
				}
			}
		}
		if ((kh == -2147483648) && (normalAttr != null) && (normalAttr.length != 0)) {
			// normalAttr's -662 value is split into its high 16 bits and its low short, so
			// 0x00030005 gives 3 and 5. A value found there that equals attrValue hands the row to
			// resolveAttrs instead.
			int n = ShortPairTable.lookup(normalAttr, -662);
			if (n >= 0) {
				short[] sm = AttrStyleApplier.findAttributeInRange(AppContext2.findContext(null).getFormatFor(this.source.getCodes()), n >> 16, (short) n, AttrStyleApplier.DEFAULT_ATT_INDEX);
				if (code == -325) {
					kh = (int) (getIndentAmount(new AttributeSet2(sm)) * 100.0F) << 1;
				} else if (code == -327) {
					kh = (int) (getMeasure(new AttributeSet2(sm)) * 100.0F) << 1;
				} else {
					kh = getAttrValue(sm, code);
				}

				if ((kh != -2147483648) && (kh == attrValue)) {
					return DoorsUtil.resolveAttrs(attributes, code, attrValue, true);
				}
			}
			// With still no inherited value, normalAttr's -307 parent is asked.
			if (kh == -2147483648) {
				int np = ShortPairTable.lookup(normalAttr, -307);
				if (np != -2147483648) {
					short[] nc = getData(np);
					if (code == -325) {
						kh = (int) (getIndentAmount(new AttributeSet2(nc)) * 100.0F) << 1;
					} else if (code == -327) {
						kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
					} else {
						kh = getAttrValue(nc, code);
					}
				}
			}
		}
		if (kh == -2147483648) {
			kh = SprmUtil.docDefault(code, this.kind, this.source);
		}
		// A dirty manager forgets the inherited value, so values are written explicitly instead of
		// being dropped as inherited.
		if (this.dirty) {
			kh = -2147483648;
		}
		for (int i = 0; i < attributes.length; i += 3) {
			if (attributes[i] == code) {
				if (attrValue != -2147483648) {
					// These codes are combined with the stored value through mergeValue before the
					// comparison.
					if ((code == 16043) || (code == 16040) || (code == -320) || (code == -396) || (code == -319) || (code == -318) || (code == -365) || (code == -361) || (code == -359) || (code == -296)) {
						attrValue = SprmUtil.mergeValue(ShortPairTable.combineValue(attributes[(i + 1)], attributes[(i + 2)]), attrValue, SprmUtil.flagOf(code));
					}
					// -307, -7, 193, -621 and, outside group G, -54 are kept even when they equal
					// the inherited value.
					if ((kh != attrValue) || (code == -307) || (code == -7) || (code == 193) || (code == -621) || ((code == -54) && (!EditorHelper.isGroupG(this.kind)))) {
						SprmUtil.putValue(attributes, i + 1, attrValue);
						return attributes;
					}
				}

				// Otherwise the triple is dropped, either because removal was asked for or because
				// the row already inherits the value.
				short[] ns = new short[attributes.length - 3];
				System.arraycopy(attributes, 0, ns, 0, i);
				System.arraycopy(attributes, i + 3, ns, i, attributes.length - 3 - i);
				return ns;
			}
			// Nothing is inserted for MIN_VALUE, for 51, 151 or 150 when attrValue is one more
			// than kh, or when attrValue equals kh for a code outside the listed ones that are
			// always inserted.
			if (attributes[i] > code) {
				if ((attrValue == -2147483648) || ((kh == attrValue - 1) && ((code == 51) || (code == 151) || (code == 150))) || ((kh == attrValue) && (code != -325) && (code != -621) && (code != -327) && (code != -54) && (code != -324) && (code != -323) && (code != -309) && (code != -308)))
				{
					return attributes;
				}
				short[] ns = new short[attributes.length + 3];
				System.arraycopy(attributes, 0, ns, 0, i);
				ns[i] = (short) code;
				SprmUtil.putValue(ns, i + 1, attrValue);
				System.arraycopy(attributes, i, ns, i + 3, attributes.length - i);
				return ns;
			}

		}

		// Past the end, a value other than MIN_VALUE is appended unless it equals kh, and -54 and
		// -10 are appended even then.
		if ((attrValue != -2147483648) || ((attrValue == -2147483647) && ((code == -303) || (code == -299) || (code == -287)))) {
			if ((kh == attrValue) && (code != -54) && (code != -10)) {
				return attributes;
			}
			short[] ns = new short[attributes.length + 3];
			System.arraycopy(attributes, 0, ns, 0, attributes.length);
			ns[attributes.length] = (short) code;
			SprmUtil.putValue(ns, attributes.length + 1, attrValue);
			attributes = ns;
		}
		return attributes;
	}

	/**
	 * Simpler form of putAttr used by filterAttributes. An existing triple is always overwritten
	 * in the array itself, and a new one is left out when it equals the inherited value, except
	 * for -325.
	 */
	private short[] applyAttribute(short[] inputAttrs, short[] nAttrs, int code, int value) {
		if (inputAttrs == null)
			inputAttrs = new short[0];

		// kh comes from the row's -307 parent, then from nAttrs' parent, then from the document
		// default. -325 and -327 are converted to the doubled hundredths form.
		int kh = -2147483648;
		if (inputAttrs.length != 0) {
			int np = ShortPairTable.lookup(inputAttrs, -307);
			if (np != -2147483648) {
				short[] nc = getData(np);
				if (code == -325) {
					kh = (int) (getIndentAmount(new AttributeSet2(nc)) * 100.0F) << 1;
				} else if (code == -327) {
					kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else {
					kh = getAttrValue(nc, code);
				}
			}
		}

		if ((kh == -2147483648) && (nAttrs != null) && (nAttrs.length != 0)) {
			int np = ShortPairTable.lookup(nAttrs, -307);
			if (np != -2147483648) {
				short[] nc = getData(np);
				if (code == -325)
					kh = (int) (getIndentAmount(new AttributeSet2(nc)) * 100.0F) << 1;
				else if (code == -327) {
					kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else
					kh = getAttrValue(nc, code);
			}
		}
		if (kh == -2147483648) {
			kh = SprmUtil.docDefault(code, this.kind, this.source);
		}
		for (int i = 0; i < inputAttrs.length; i += 3) {
			if (inputAttrs[i] == code) {
				if ((code == 16043) || (code == 16040) || (code == -320) || (code == -396) || (code == -319) || (code == -318) || (code == -365) || (code == -361) || (code == -359) || (code == -296)) {
					value = SprmUtil.mergeValue(ShortPairTable.combineValue(inputAttrs[(i + 1)], inputAttrs[(i + 2)]), value, SprmUtil.flagOf(code));
				}
				SprmUtil.putValue(inputAttrs, i + 1, value);
				return inputAttrs;
			}
			if (inputAttrs[i] > code) {
				if ((kh == value) && (code != -325)) {
					return inputAttrs;
				}
				short[] ns = new short[inputAttrs.length + 3];
				System.arraycopy(inputAttrs, 0, ns, 0, i);
				ns[i] = (short) code;
				SprmUtil.putValue(ns, i + 1, value);
				System.arraycopy(inputAttrs, i, ns, i + 3, inputAttrs.length - i);
				return ns;
			}

		}

		if ((value != -2147483648) || ((value == -2147483647) && ((code == -303) || (code == -299) || (code == -287)))) {
			if (kh == value) {
				return inputAttrs;
			}
			short[] ns = new short[inputAttrs.length + 3];
			System.arraycopy(inputAttrs, 0, ns, 0, inputAttrs.length);
			ns[inputAttrs.length] = (short) code;
			SprmUtil.putValue(ns, inputAttrs.length + 1, value);
			inputAttrs = ns;
		}
		return inputAttrs;
	}

	/**
	 * A simple lookup of code across the raw rows of start and end, passing start's picture-data
	 * enabled state as the flag.
	 */
	@Override
	public int getAttrValueBetween(CellRef start, CellRef end, int code) {
		short[] text_na = start.getRawAttributes(this.source);
		short[] normal_text_na = end.getRawAttributes(this.source);

		BorderState state = getImageStyle(start);
		return getAttrValueSimple(text_na, normal_text_na, code, state != null ? state.isEnabled() : false);
	}

	/**
	 * The same lookup through getAttrValueFull, with geted as its flag.
	 */
	public int compareWith(CellRef start, CellRef end, int code, boolean geted) {
		short[] text_na = start.getRawAttributes(this.source);
		short[] normal_text_na = end.getRawAttributes(this.source);

		BorderState state = getImageStyle(start);
		return getAttrValueFull(text_na, normal_text_na, geted, code, state != null ? state.isEnabled() : false);
	}

	/**
	 * Starts the search at level 0 and falls back to the document default when no row in the chain
	 * holds the code.
	 */
	private int findValue(short[] row_na, int code, short[] nattrs) {
		int ch = searchValue(row_na, code, 0, nattrs);

		if (ch == -2147483648) {
			ch = SprmUtil.docDefault(code, this.kind, this.source);
		}
		return ch;
	}

	// Looks the code up in the row, then follows the -307 link to the parent attributes.
	private int searchValue(short[] attrRow, int code, int level, short[] nattrs) {
		if (attrRow == null)
			return -2147483648;
		if (attrRow.length == 0) {
			return -2147483648;
		}
		// Each level's cursor resumes after the last hit at that level, so repeated calls find
		// only codes that lie past the previous hit. cursors is state shared across calls.
		for (int i = this.cursors[level]; i < attrRow.length; i += 3) {
			if (attrRow[i] == code) {
				this.cursors[level] = (i + 3);
				return ShortPairTable.combineValue(attrRow[(i + 1)], attrRow[(i + 2)]);
			}
		}

		// In application mode 2, a code that is present but lies behind the cursor returns -1.
		if ((this.source != null) && (this.source.getAppContext() != null) && (2 == this.source.getAppContext().getMode()) && (StyleUtil.hasKey(attrRow, code))) {
			return -1;
		}

		// -303 falls back to -620 in the same row before the parent style is tried.
		if ((code == -303) && (StyleUtil.hasAttribute(attrRow, -620))) {
			return getAttrValue(attrRow, -620);
		}

		int np = ShortPairTable.lookup(attrRow, -307);
		if (np == -2147483648)
			return -2147483648;
		short[] nc = getData(np);
		// The parent style is searched one level deeper, without nattrs.
		level = ensureCapacity(level + 1);
		return searchValue(nc, code, level, null);
	}

	/**
	 * Grows cursors to twice the level when needed, so length 4 and level 4 give 8, and the new
	 * slots start at 0.
	 */
	private int ensureCapacity(int level) {
		if (level >= this.cursors.length) {
			int[] arr = new int[level * 2];
			System.arraycopy(this.cursors, 0, arr, 0, this.cursors.length);
			this.cursors = arr;
		}
		return level;
	}

	/**
	 * Drops every reference, the source included, so the manager is not usable afterwards.
	 */
	@Override
	public void clearState() {
		this.cacheTable = null;
		this.attrBuffer = null;
		this.cachedStyle = null;
		this.source = null;
		this.store = null;
		this.cursors = null;
		this.cacheTable = null;
		clearCache2();
		this.lookupTable = null;
		this.attributeReader = null;
	}

	public void clearCache2() {
		if (this.lookupTable != null)
			this.lookupTable.clear();
	}

	/**
	 * Group G sources get the lookup table and the probe key and set loaded and busy. Other
	 * sources leave busy false, which keeps getCached and putCached away from the missing table.
	 */
	private void initCache() {
		if ((this.source != null) && (EditorHelper.isGroupG(this.source.getFormatFlags()))) {
			this.loaded = true;
			this.busy = true;
			this.lookupTable = new Hashtable();
			this.attributeReader = new CellKey(this.source, null, -1, -1, -1);
		} else {
			this.loaded = false;
			this.busy = false;
		}
	}

	/**
	 * Only requests without extra formats between two TextRuns are cached. The probe key is reset
	 * under its own lock, and a hit is returned as a clone.
	 */
	private FillStyle getCached(FormatOptions context, CellRef startLoc, CellRef endLoc, short[] sAttr) {
		if ((this.busy) && (sAttr == null) && ((startLoc instanceof TextRun)) && ((endLoc instanceof TextRun))) {
			synchronized (this.attributeReader) {
				this.attributeReader.reset(context, ((TextRun) startLoc).getCachedAttr(), ((TextRun) endLoc).getCachedAttr());
				FillStyle fg = (FillStyle) this.lookupTable.get(this.attributeReader);
				if (fg != null) {
					return (FillStyle) fg.clone();
				}
			}
		}
		return null;
	}

	/**
	 * A new key is built instead of the shared probe, because every lookup overwrites the probe,
	 * and a clone of the style is stored.
	 */
	private void putCached(FormatOptions context, CellRef startLoc, CellRef endLoc, short[] sAttr, FillStyle fg) {
		if ((this.busy) && (sAttr == null) && ((startLoc instanceof TextRun)) && ((endLoc instanceof TextRun))) {
			CellKey key = new CellKey(this.source, context, ((TextRun) startLoc).getCachedAttr(), ((TextRun) endLoc).getCachedAttr(), 268435470);

			this.lookupTable.put(key, (FillStyle) fg.clone());
		}
	}

	// Setting (0, 84, 1) is one byte: bits 0-5 hold the value in tens, bit 6 and bit 7 are flags.
	@Override
	public void onAttrChanged(int cv) {
		AppContext2 ar_ctx = ((WpDocument) this.source).getAppContext();
		if (ar_ctx == null)
			return;
		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		// The stored value is parsed from its string form and is 10 when absent. cv is kept in
		// tens: 120 over a stored 10 gives 12, which getFormatVersion reads back as 120.
		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		b = (byte) ((b & 0xC0) | cv / 10);
		ar_ctx.getProperties().setValue(0, 84, 1, b);
	}

	/**
	 * No context gives 10. Otherwise the result is bits 0 to 5 times ten, so it lies in 0 to 630.
	 */
	@Override
	public int getFormatVersion() {
		AppContext2 ar_ctx = ((WpDocument) this.source).getAppContext();
		if (ar_ctx == null)
			return 10;

		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		int cv = (b & 0x3F) * 10;
		return cv;
	}

	/**
	 * Sets bit 7, which makes the stored byte negative; isHighFlag's shift and mask still read it
	 * as 1.
	 */
	public static void setHighFlag(AppContext2 ar_ctx, boolean flag) {
		if (ar_ctx == null)
			return;

		Object a = ar_ctx.getProperties().getValue(0, 84, 1);

		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		int cv = flag ? 1 : 0;
		b = (byte) (b & 0x7F | cv << 7);
		ar_ctx.getProperties().setValue(0, 84, 1, b);
	}

	/**
	 * No context or no stored value gives false.
	 */
	public static boolean isHighFlag(AppContext2 ar_ctx) {
		if (ar_ctx == null)
			return false;

		Object a = ar_ctx.getProperties().getValue(0, 84, 1);

		if (a == null)
			return false;
		byte b = Byte.valueOf(String.valueOf(a)).byteValue();
		int cv = b >> 7 & 0x1;
		if (cv == 1)
			return true;
		return false;
	}

	/**
	 * Sets bit 6 and keeps the other bits.
	 */
	@Override
	public void onDirtyChanged(boolean flag) {
		AppContext2 ar_ctx = ((WpDocument) this.source).getAppContext();
		if (ar_ctx == null)
			return;
		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		int cv = flag ? 1 : 0;
		b = (byte) (b & 0xBF | cv << 6);
		ar_ctx.getProperties().setValue(0, 84, 1, b);
	}

	/**
	 * No context or no stored value gives true; otherwise bit 6 decides.
	 */
	@Override
	public boolean hasPendingChanges() {
		AppContext2 ar_ctx = ((WpDocument) this.source).getAppContext();
		if (ar_ctx == null)
			return true;
		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		if (a == null) {
			return true;
		}
		byte b = Byte.valueOf(String.valueOf(a)).byteValue();

		if ((b >> 6 & 0x1) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 170, 190 and 191 index 536870966 string entries and 171 a 536870967 int array, and a
	 * negative index gives null.
	 */
	public String getStringAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 170);
		return idx < 0 ? null : (String) getObjectFromModel(536870966, idx);
	}

	/**
	 * A null name writes MIN_VALUE. Otherwise the string is added to the table and its index
	 * stored.
	 */
	public void setStringAttr(AttributeSet2 attrs, String name) {
		if (name == null) {
			SprmUtil.setAttribute(attrs, 170, -2147483648);
			return;
		}
		int idx = getModel().getAttrTable().addObject(name, 536870966);

		SprmUtil.setAttribute(attrs, 170, idx);
	}

	public int[] getIntArrayAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 171);
		return idx < 0 ? null : (int[]) getObjectFromModel(536870967, idx);
	}

	public void setIntArrayAttr(AttributeSet2 attrs, int[] array) {
		if (array == null) {
			SprmUtil.setAttribute(attrs, 171, -2147483648);
			return;
		}
		int idx = getModel().getAttrTable().addObject(array, 536870967);

		SprmUtil.setAttribute(attrs, 171, idx);
	}

	/**
	 * Only a stored 1 gives true, so an absent value gives false.
	 */
	public boolean getBooleanAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, -483);
		if (idx == 1)
			return true;
		return false;
	}

	public void setBooleanAttr(AttributeSet2 attrs, boolean a) {
		SprmUtil.setAttribute(attrs, -483, a ? 1 : 0);
	}

	public int getIntAttr(CellRef textRun) {
		return getAttrValueOf(textRun, -486);
	}

	public void setIntAttr(AttributeSet2 attrs, int v) {
		SprmUtil.setAttribute(attrs, -486, v);
	}

	public int getCountAttr(CellRef textRun) {
		return getAttrValueOf(textRun, -482);
	}

	public void setCountAttr(AttributeSet2 attrs, int v) {
		SprmUtil.setAttribute(attrs, -482, v);
	}

	/**
	 * Follows the Integer at (1, 0) to a 268435467 attribute row, finds 171 by binary search and
	 * returns the int array it names. Any missing step gives null.
	 */
	public static int[] loadIntArray(DoorData t) {
		Object val = t.getValue(1, 0);
		if ((val == null) || (!(val instanceof Integer))) {
			return null;
		}
		AttrTable attrTable = t.getDoorData().getAttrTable();

		short[] sAttr = attrTable.getAttrs(268435467, ((Integer) val).intValue());

		if ((sAttr == null) || (sAttr.length == 0)) {
			return null;
		}
		int idx = binarySearchAttr(sAttr, 171, sAttr.length);
		if (idx >= 0) {
			int shortIdx = ShortPairTable.combineValue(sAttr[(idx + 1)], sAttr[(idx + 2)]);

			if (shortIdx >= 0) {
				return (int[]) attrTable.getObject(536870967, shortIdx);
			}
		}

		return null;
	}

	/**
	 * Applies a text transform of the given type to a range of a block's characters.
	 */
	@Override
	public void onRecordChange(DocumentModel g, TextLeaf paraBlock, long paraStart, int charStart, int charEnd, int type) {
		TextLeaf tb = paraBlock;
		// Blocks flagged by the views are left alone. Otherwise the block's char array is locked
		// for the change, so other code locking the same array waits.
		if (g.getViews().isFlagB(tb)) {
			return;
		}
		char[] ochar = tb.getChars();
		synchronized (ochar) {
			// Types 0 to 8 choose a transform. 20 and 21 build a new array, with 20 passed as
			// true, and set it only when one comes back; other types do nothing.
			switch (type) {
			case 0:
				TextEditUtil.replaceChars(g, paraStart, charStart, charEnd, ochar);
				break;
			case 1:
				TextEditUtil.toLowerRange(charStart, charEnd, ochar);
				break;
			case 2:
				TextEditUtil.toUpperRange(charStart, charEnd, ochar);
				break;
			case 3:
				TextEditUtil.replaceCharsAt(charStart, charEnd, ochar, paraStart);
				break;
			case 4:
				TextEditUtil.toggleCaseRange(charStart, charEnd, ochar);
				break;
			case 5:
				TextEditUtil.toFullWidthKatakana(g, paraBlock, paraStart, charStart, charEnd);
				break;
			case 6:
				TextEditUtil.toHalfWidthKatakana(g, paraBlock, paraStart, charStart, charEnd);
				break;
			case 7:
				TextEditUtil.toKatakanaChars(charStart, charEnd, ochar);
				break;
			case 8:
				TextEditUtil.toHiraganaRun(g, paraBlock, paraStart, charStart, charEnd);
				break;
			case 20:
			case 21:
				char[] newChars = BitMaskUtil.transformChars(charStart, charEnd, type == 20, ochar);
				if ((newChars != null) && (!newChars.equals(ochar))) {
					tb.setText(newChars);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Looks 32654 up in the run's index row, not its attributes. A null run or a negative index
	 * gives null.
	 */
	public int[] getIntsOf(CellRef textRun) {
		if (textRun == null)
			return null;
		int idx = findAttrValue(textRun.getIndexes(), 32654);
		if (idx < 0) {
			return null;
		}
		return (int[]) getObjectFromModel(536870967, idx);
	}

	/**
	 * The CellAttr receives a clone, so changing it leaves the stored array as it is.
	 */
	public CellAttr getCellAttr(CellRef textRun) {
		int[] ints = getIntsOf(textRun);
		if (ints == null)
			return null;
		return new CellAttr((int[]) ints.clone());
	}

	/**
	 * A null cellAttr writes MIN_VALUE under 32654 through putAttrOnto.
	 */
	public void setCellAttr(AttributeSet2 attrs, CellAttr cellAttr) {
		if (cellAttr == null) {
			StyleUtil.putAttrOnto(attrs, 32654, -2147483648);
			return;
		}
		int[] ints = cellAttr.getValues();

		int idx = getModel().getAttrTable().addObject(ints, 536870967);

		StyleUtil.putAttrOnto(attrs, 32654, idx);
	}

	public void setNameAttr(AttributeSet2 attrs, String name) {
		if (name == null) {
			SprmUtil.setAttribute(attrs, 190, -2147483648);
			return;
		}
		int idx = getModel().getAttrTable().addObject(name, 536870966);

		SprmUtil.setAttribute(attrs, 190, idx);
	}

	public String getNameAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 190);
		return idx < 0 ? null : (String) getObjectFromModel(536870966, idx);
	}

	public void setLabelAttr(AttributeSet2 attrs, String name) {
		if (name == null) {
			SprmUtil.setAttribute(attrs, 191, -2147483648);
			return;
		}
		int idx = getModel().getAttrTable().addObject(name, 536870966);

		SprmUtil.setAttribute(attrs, 191, idx);
	}

	public String getLabelAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 191);
		return idx < 0 ? null : (String) getObjectFromModel(536870966, idx);
	}

	public void setFlagAttr(AttributeSet2 attrs, boolean a) {
		SprmUtil.setAttribute(attrs, -653, a ? 1 : 0);
	}

	/**
	 * Only a stored 1 under -653 gives true.
	 */
	public boolean getFlagAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, -653);
		if (idx == 1)
			return true;
		return false;
	}

	public void setLevelAttr(AttributeSet2 attrs, int v) {
		SprmUtil.setAttribute(attrs, -654, v);
	}

	/**
	 * A missing -654 gives 0.
	 */
	public int getLevelAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, -654);
		if (idx == -2147483648) {
			return 0;
		}
		return idx;
	}

	public void setVisibleAttr(AttributeSet2 attrs, boolean visible) {
		SprmUtil.setAttribute(attrs, -655, visible ? 1 : 0);
	}

	/**
	 * A missing -655 counts as visible, and only a stored value other than 1 gives false.
	 */
	public boolean isVisibleAttr(CellRef textRun) {
		int attrVal = getAttrValueOf(textRun, -655);
		if (attrVal == -2147483648)
			return true;
		if (attrVal == 1)
			return true;
		return false;
	}

	public void setEnabledAttr(AttributeSet2 attrs, boolean enabled) {
		SprmUtil.setAttribute(attrs, -656, enabled ? 1 : 0);
	}

	/**
	 * A missing -656 counts as enabled, and only a stored value other than 1 gives false.
	 */
	public boolean isEnabledAttr(CellRef textRun) {
		int attrVal = getAttrValueOf(textRun, -656);
		if (attrVal == -2147483648)
			return true;
		if (attrVal == 1)
			return true;
		return false;
	}

	/** The tab entries that attrs name under 145 (an index into the shared arrays), or null. */
	public short[] getEntries(AttributeSet2 attrs) {
		int index = ShortPairTable.lookup(attrs.getRawAttributes(this.source), 145);
		return index < 0 ? null : (short[]) getObjectFromModel(536870969, index);
	}

	/** Stores the tab entries in the shared arrays and names them in attrs under 145; null removes them. */
	public void setEntries(AttributeSet2 attrs, short[] entries) {
		if (entries == null) {
			attrs.setAttrs(StyleUtil.removeAttr(attrs.getRawAttributes(this.source), 145));
		} else {
			setRawValue(attrs, 145, getAttrTable().addObject(entries, 536870969));
		}
	}

	/** The index of the base style that attrs name under -307, or -1 when they name none. */
	public int getBaseStyle(AttributeSet2 attrs) {
		int index = ShortPairTable.lookup(attrs.getRawAttributes(this.source), -307);
		return index >= 0 ? index : -1;
	}

	/** The index of the linked style that attrs name under -12, or -1 when they name none. */
	public int getLinkedStyle(AttributeSet2 attrs) {
		int index = ShortPairTable.lookup(attrs.getRawAttributes(this.source), -12);
		return index >= 0 ? index : -1;
	}

}
