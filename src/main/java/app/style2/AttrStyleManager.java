package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.CellKey;
import app.attrs.FormatOptions;
import app.attrs.FtRangeAttr;
import app.attrs.StyleUtil;
import app.core.kinds.KindRules;
import app.text.run.FillStyle;
import app.doc.model.cells.CellRef;
import app.doc.model.cells.DocumentModel;
import app.doc.model.cells.TextRun;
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

/**
 * Extends CellFormat to merge requested cell and paragraph attributes onto base attributes, and to
 * compute the FillStyle drawn for a cell. Every format array here is a flat list of triples: an
 * attribute code followed by two shorts that ShortPairTable.combineValue joins into one int value.
 */
public class AttrStyleManager extends CellFormat {

    private ArrayList pendingList = new ArrayList<>();
    private TextRun currentRun;
    private Hashtable cacheTable;
    private CellKey attributeReader;

    public AttrStyleManager(DocumentModel baseDoc, int param3) {
        super(baseDoc, param3);
        this.initCache();
    }

    /**
     * 仅对 1、2、3 类的表转发修改通知.
     */
    public static void notifyIfApplicable(DocumentModel doc, DoorData table, int i, int i1, Object attrBuf) {
        if (table.getSlotCount() == 1 || table.getSlotCount() == 2 || table.getSlotCount() == 3) {
            CellLookup.notifyChange(doc, table, i, i1, attrBuf);
        }
    }

    /**
     * 把请求属性合并到 currentSlot 的基准属性上.
     */
    @Override
    public short[] applyAttributes(TextRun currentSlot, TextRun baseRow, short[] requestFormats) {
        AttrTable sourceTable = this.DocProps.getAttrTable();

        boolean flag = StyleUtil.contains(requestFormats, -9);

        // A missing table entry is treated as no attributes, so the loops below can run on an
        // empty array.
        short[] slotAttrs = sourceTable.getAttrs(this.mapKind(currentSlot), currentSlot.getAttrIndex());
        if (slotAttrs == null) {
            slotAttrs = new short[0];
        }
        short[] baseFormats = StyleUtil.copy(slotAttrs);

        short[] offsetFormats1 = null;
        if (baseRow != null) {
            offsetFormats1 = sourceTable.getAttrs(this.mapKind(baseRow), baseRow.getAttrIndex());
        }

        // The paragraph style is only folded into the request when it asks for -9 and the base
        // already carries a 216 entry.
        boolean flag1 = StyleUtil.contains(baseFormats, 216);
        if (flag && flag1) {
            AttributeSet2 attrSet = new AttributeSet2(requestFormats);
            this.setParagraphStyle(attrSet, baseFormats);
            requestFormats = attrSet.toFormats(this.DocProps);
        }

        boolean contains63 = false;
        boolean contains62 = false;
        short[] figentSlotFormats = currentSlot.getFormats();
        int formatCount = figentSlotFormats == null ? 0 : figentSlotFormats.length;

        // This finds out whether the slot's own formats hold a positive 16744 and a positive
        // 16742. The break fires only on an entry after both are found, so a list that ends with
        // them is scanned to the end.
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

        if (contains63) {
            int subAttPos = -1;
            int att63Pos = -1;
            int pos108 = -1;

            // The last occurrence of 106, 107 and 108 wins if the request repeats a code.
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
                // When both slot flags are set, a requested 106 is mirrored into 108 on the base,
                // unless 108 is requested directly.
                if (pos108 == -1 && att63Pos != -1) {
                    baseFormats = this.putAttr(baseFormats, offsetFormats1, 108, ShortPairTable.combineValue(requestFormats[att63Pos + 1], requestFormats[att63Pos + 2]));
                }

                // A request for 107 without 106 drops the first 106 entry from the base.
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
                if (pos108 == -1) {
                    baseFormats = this.putAttr(baseFormats, offsetFormats1, 108, ShortPairTable.combineValue(requestFormats[att63Pos + 1], requestFormats[att63Pos + 2]));
                }
                short[] v2 = new short[requestFormats.length - 3];
                System.arraycopy(requestFormats, 0, v2, 0, att63Pos);
                System.arraycopy(requestFormats, att63Pos + 3, v2, att63Pos, requestFormats.length - 3 - att63Pos);
                requestFormats = v2;
            }
        }

        StyleUtil.contains(requestFormats, -621);

        // Each request triple is applied in order. A -9 or -313 entry ends the loop with break, so
        // entries after it are not applied here; they are still passed to mergeAttributes at the
        // end.
        for (int index = 0; index < requestFormats.length; index += 3) {
            short attr = requestFormats[index];
            int intRet2 = ShortPairTable.combineValue(requestFormats[index + 1], requestFormats[index + 2]);
            // 值为 MIN_VALUE + 500 表示删除该属性
            if (intRet2 == -2147483148) {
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
                int att216 = ShortPairTable.lookup(baseFormats, 216);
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
                if (att216 != Integer.MIN_VALUE) {
                    short[] preV1 = sourceTable.getAttrs(268435470, att216);
                    short[] tmpV1 = sourceTable.getAttrs(268435470, intRet2);
                    // tmpV1 is dereferenced when there is no previous entry, so intRet2 must name
                    // an existing 268435470 entry.
                    intRet2 = sourceTable.register(preV1 == null ? (short[]) tmpV1.clone() : StyleUtil.merge(preV1, tmpV1), 268435470);
                }

                baseFormats = this.putAttr(baseFormats, offsetFormats1, attr, intRet2);
            } else {
                // MAX_VALUE in a request is stored as MIN_VALUE, the same value the rest of this
                // class treats as unset.
                if (intRet2 == Integer.MAX_VALUE) {
                    intRet2 = Integer.MIN_VALUE;
                }

                // -9 resets the base. For FtRangeAttr slots of object-tagged kinds or kind 12,
                // only the -307 slot and the -48 and -311 entries survive. Otherwise the codes in
                // the list below are kept as they are, and a few others are rebuilt from defaults.
                if (attr == -9) {
                    if (currentSlot instanceof FtRangeAttr && (KindRules.hasObjectTag(this.kind) || this.kind == 12)) {
                        short[] suamVal = new short[3];
                        suamVal[0] = -307;
                        // 只保留 -48 与 -311
                        for (int j = 0; j < baseFormats.length; j += 3) {
                            short code = baseFormats[j];
                            int codeValue = ShortPairTable.combineValue(baseFormats[j + 1], baseFormats[j + 2]);
                            if (code == -48 || code == -311) {
                                suamVal = StyleUtil.put(suamVal, code, codeValue);
                            }
                        }
                        baseFormats = suamVal;
                    } else {
                        short[] suamVal = new short[0];
                        // flag2 is true when the slot holds a non-negative 32728 value. Only then
                        // is a -307 entry kept, and it is forced to 85.
                        boolean flag2 = ShortPairTable.lookup(currentSlot.getFormats(), 32728) >= 0;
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
                                // -11 is reset to 1000. -276 and 111 take their values from -304
                                // and 107 of the style referenced by the base row's -307, or from
                                // document defaults when there is none.
                                if (code == -11) {
                                    suamVal = StyleUtil.put(suamVal, code, 1000);
                                } else if (code == -276) {
                                    if (idx182 >= 0) {
                                        suamVal = StyleUtil.put(suamVal, code, this.findAttrValue(this.getData(idx182), -304));
                                    } else {
                                        suamVal = StyleUtil.put(suamVal, code, StyleUtil.defaultValue(-304, -1, this.DocProps));
                                    }
                                } else if (code == 111) {
                                    if (idx182 >= 0) {
                                        suamVal = StyleUtil.put(suamVal, code, this.findAttrValue(this.getData(idx182), 107));
                                    } else {
                                        suamVal = StyleUtil.put(suamVal, code, StyleUtil.defaultValue(107, -1, this.DocProps));
                                    }
                                } else if (code == -307 && flag2) {
                                    suamVal = StyleUtil.put(suamVal, code, 85);
                                }
                            } else {
                                suamVal = StyleUtil.put(suamVal, code, codeValue);
                            }
                        }
                        baseFormats = suamVal;
                    }

                    // After the reset, the slot's own formats lose both markers and 32735. If the
                    // document property "CLEAR_FORMAT by sort" is present, 32654 is removed as
                    // well. An empty result is stored as null, not as an empty array.
                    short[] slotFormats = StyleUtil.remove(this.stripSecondMarker(this.stripFirstMarker(currentSlot.getFormats())), 32735);
                    if (this.DocProps.getProperty("CLEAR_FORMAT by sort") != null) {
                        slotFormats = StyleUtil.remove(slotFormats, 32654);
                    }

                    if (slotFormats != null && slotFormats.length != 0 && StyleUtil.contains(slotFormats, 16428)) {
                        slotFormats = StyleUtil.remove(slotFormats, 16428);
                    }

                    if (slotFormats != null && slotFormats.length != 0) {
                        currentSlot.setFormats(slotFormats);
                        break;
                    }
                    currentSlot.setFormats(null);
                    break;
                }

                // -313 keeps the current -307 level, placed in the low short only, together with
                // the -48 and -311 entries. It then drops the first marker and 32735 from the
                // slot.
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
                            varArr = StyleUtil.put(varArr, code, codeValue);
                        }
                    }

                    baseFormats = varArr;
                    currentSlot.setFormats(StyleUtil.remove(this.stripFirstMarker(currentSlot.getFormats()), 32735));
                    break;
                }

                // A 145 request is merged with the existing border array rather than replacing it.
                // If the merge returns null, the entry is set to MIN_VALUE.
                if (attr == 145) {
                    int pos = this.getAttrValue(baseFormats, attr);
                    short[] mergedBorders = SprmUtil.mergeBorders(pos < 0 ? null : (short[]) this.getObjectFromModel(536870969, pos),
                            intRet2 < 0 ? null : (short[]) this.getObjectFromModel(536870969, intRet2));
                    if (mergedBorders == null) {
                        intRet2 = Integer.MIN_VALUE;
                    } else {
                        intRet2 = CellLookup.modelOf(this.DocProps).intern(mergedBorders, 536870969);
                    }
                } else if (attr == 104) {
                    int pos = this.getAttrValue(baseFormats, 145);
                    short[] baseBorders = pos < 0 ? null : (short[]) this.getObjectFromModel(536870969, pos);
                    float[] preValue = intRet2 < 0 ? null : (float[]) this.getObjectFromModel(536870968, intRet2);
                    // 104 最终按 145 写入
                    attr = 145;
                    if (preValue != null && (preValue.length <= 0 || preValue[0] != Float.MIN_VALUE)) {
                        short[] widths = SprmUtil.applyBorderWidths(baseBorders, preValue);
                        if (widths == null) {
                            intRet2 = CellLookup.modelOf(this.DocProps).intern(new short[0], 536870969);
                        } else {
                            intRet2 = CellLookup.modelOf(this.DocProps).intern(widths, 536870969);
                        }
                    } else {
                        intRet2 = CellLookup.modelOf(this.DocProps).intern(new short[0], 536870969);
                    }
                } else if (attr == 106) {
                    // For slots where isFlag277 holds, 106, 107, -290 and -304/-302 are written in
                    // pairs (with 110, 111, -275 and -276) and then skip the shared put below.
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
                            int indexRetInt = ShortPairTable.lookup(baseFormats, -307);
                            // When the base -307 lies in 1..9 and the sheet is not table-like,
                            // -328 is replaced by that level.
                            if (indexRetInt >= 1 && indexRetInt <= 9) {
                                if (ShapeUtil.isTableLike(this.DocProps.getSheet())) {
                                    if (intRet2 == indexRetInt) {
                                        intRet2 = indexRetInt;
                                    }
                                } else {
                                    intRet2 = indexRetInt;
                                }
                            }
                        }
                    } else if (intRet2 < 0) {
                        intRet2 = sourceTable.register(new short[0], 268435478);
                    }
                } else if (this.isFlag277(currentSlot) && intRet2 != Integer.MIN_VALUE) {
                    baseFormats = this.putAttr(this.putAttr(baseFormats, offsetFormats1, attr, intRet2), offsetFormats1, -276, intRet2);
                    continue;
                }

                // For kinds without connections, these four codes are skipped when the request
                // value is 0 and the base has no entry, so a zero does not create a new attribute.
                // For -597 this applies only when the base -595 is not positive.
                if (!KindRules.hasConnections(this.kind) && (attr == -526 || attr == -511 || attr == -593 || attr == -597)) {
                    int basePos = this.getAttrValue(baseFormats, attr);
                    int requestPos = this.getAttrValue(requestFormats, attr);
                    if ((attr != -597 || this.getAttrValue(baseFormats, -595) <= 0) && requestPos == 0 && basePos < 0) {
                        continue;
                    }
                }

                baseFormats = this.putAttr(baseFormats, offsetFormats1, attr, intRet2);
            }
        }

        return AttrStyleApplier.mergeAttributes(baseFormats, requestFormats);
    }

    /**
     * 获取基准属性值;
     */
    @Override
    public int getBaseValue(TextRun baseRow, int formatsFlag, CellRef figentSlot) {
        AttrTable sourceTable = this.DocProps.getAttrTable();
        short op = baseRow.getType();
        short[] baseRowFormat = sourceTable.getAttrs(this.mapKind(baseRow), baseRow.getAttrIndex());

        if (formatsFlag == Integer.MIN_VALUE) {
            short[] reqFormats = new short[3];
            reqFormats[0] = -9;

            if (figentSlot != null) {
                reqFormats = SprmUtil.mergeFormats(figentSlot.resolveAttrs(this.DocProps), reqFormats);
            }

            return this.evaluate(baseRow, null, new AttributeSet2(reqFormats));
        }

        short[] fmtPre = this.getData(formatsFlag);
        if (fmtPre == null) {
            return baseRow.getAttrIndex();
        }

        short[] fmts = new short[fmtPre.length];
        System.arraycopy(fmtPre, 0, fmts, 0, fmtPre.length);
        int styleId = this.decodeValue(fmts);
        short[] expanded = SprmUtil.expand(fmts);
        int fmtLen = 3;

        // This counting pass must test exactly the same conditions as the filling pass below.
        // fmtFG is sized from it (fmtLen starts at 3 and 3 is subtracted), so any mismatch
        // overruns the array or leaves zero triples.
        for (int i = 0; i < baseRowFormat.length; i += 3) {
            // Type-1 rows take first-table codes, limited to -303 and -301 when the style id is
            // 85. Type-111 rows take second-table codes. A -276 is taken when the style defines
            // -304.
            if (op == 1 && this.isInFirstTable(baseRowFormat[i]) && (styleId != 85 || baseRowFormat[i] == -303 || baseRowFormat[i] == -301)
                    || op == 111 && this.isInSecondTable(baseRowFormat[i])
                    || op == 1 && baseRowFormat[i] == -276 && this.findAttrValue(expanded, -304) != Integer.MIN_VALUE) {
                fmtLen += 3;
            }
        }

        short[] fmtFG = new short[fmtLen - 3];
        int formatCursor = 0;

        for (int i = 0; i < baseRowFormat.length; i += 3) {
            if (op == 1 && this.isInFirstTable(baseRowFormat[i]) && (styleId != 85 || baseRowFormat[i] == -303 || baseRowFormat[i] == -301)
                    || op == 111 && this.isInSecondTable(baseRowFormat[i])) {
                int value = this.findAttrValue(expanded, baseRowFormat[i]);
                // A 145 the style does not define is written as 104 with a Float.MIN_VALUE array,
                // which applyAttributes turns into empty borders.
                if (baseRowFormat[i] == 145 && value == Integer.MIN_VALUE) {
                    fmtFG[formatCursor++] = 104;
                    value = this.getModel().intern(new float[]{Float.MIN_VALUE}, 536870968);
                } else {
                    fmtFG[formatCursor++] = baseRowFormat[i];
                }

                SprmUtil.writeInt(fmtFG, formatCursor, value);
                formatCursor += 2;
            } else if (op == 1 && baseRowFormat[i] == -276 && this.findAttrValue(expanded, -304) != Integer.MIN_VALUE) {
                fmtFG[formatCursor++] = baseRowFormat[i];
                SprmUtil.writeInt(fmtFG, formatCursor, this.findAttrValue(expanded, -304));
                formatCursor += 2;
            }
        }

        // The style index itself is recorded under -307 before figentSlot's attributes are layered
        // on top.
        short[] merged = SprmUtil.putValue(fmtFG, -307, formatsFlag);
        if (figentSlot != null) {
            merged = SprmUtil.mergeFormats(merged, figentSlot.resolveAttrs(this.DocProps));
        }

        AttributeSet2 attrSet = new AttributeSet2(merged);
        // Kinds 8 to 11 and 14 do not record or register the style.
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
        // A null request is treated as empty. Model entries of MIN_VALUE remove the code, and all
        // others are applied in model order.
        if (requestFormats == null) {
            requestFormats = new short[0];
        }

        short[] attributeSet = model.resolveAttrs(this.DocProps);
        short[] fmtResult = SprmUtil.copyFormats(requestFormats);

        for (int aid = 0; aid < attributeSet.length; aid += 3) {
            short attrType = attributeSet[aid];
            int v = ShortPairTable.combineValue(attributeSet[aid + 1], attributeSet[aid + 2]);
            if (v == Integer.MIN_VALUE) {
                fmtResult = SprmUtil.removeAttr(fmtResult, attrType);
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
        short[] modelFormats = model.resolveAttrs(this.DocProps);
        short[] baseFormats = baseRow.resolveAttrs(this.DocProps);

        if (modelFormats == null) {
            return new FillStyle();
        }

        // The shared cachedStyle is used only when the model adds no attributes, base code 0 is 0
        // and nothing is requested. Only that case stores into it at the end.
        boolean onlyModelBase = modelFormats.length == 0
                && this.findAttrValue(baseFormats, 0) == 0
                && requestFormats == null;

        if (onlyModelBase && cachedStyle != null) {
            return cachedStyle;
        }

        FillStyle fillStyle = this.lookupCachedStyle(fmtOpt, model, baseRow, requestFormats);
        if (fillStyle != null) {
            return fillStyle;
        }

        if (model != null && baseRow != null) {
            ShapeData shapeData = this.getShapeData(model);
            int shapeKind = this.getShapeKind(model);
            boolean active = shapeData != null && shapeData.isActive() && shapeKind == 86;
            FillStyle style = new FillStyle();

            int mode298;
            if (fmtOpt.useMode298) {
                if (fmtOpt.sourceType == 98) {
                    mode298 = this.resolveIntAttr(modelFormats, baseFormats, -298, active);
                } else {
                    mode298 = this.computeMode298(model, modelFormats, baseFormats, active, fmtOpt.preferDirect);
                }
            } else {
                mode298 = SprmUtil.docDefault(-298, this.kind, this.DocProps);
            }
            // Values other than 1 and 2 collapse to 0. Lines 509 and 529 do the same.
            style.mode298 = mode298 == 1 ? (byte) 1 : mode298 == 2 ? (byte) 2 : (byte) 0;

            int mode297;
            if (fmtOpt.useMode297) {
                mode297 = this.resolveMode297(modelFormats, baseFormats, active);
            } else {
                mode297 = SprmUtil.docDefault(-297, this.kind, this.DocProps);
            }
            style.mode297 = mode297 == 1 ? (byte) 1 : mode297 == 2 ? (byte) 2 : (byte) 0;

            int mode296;
            if (fmtOpt.useMode296) {
                mode296 = this.resolveMode296(modelFormats, baseFormats, active);
            } else {
                mode296 = SprmUtil.docDefault(-296, this.kind, this.DocProps);
            }
            // Maps 2 or 3 to 1, 4 to 2, 8 to 3, and anything else to 0. lineFlag is taken
            // afterwards and may re-resolve the value; it is true for 1 or 3.
            style.lineType = mode296 != 2 && mode296 != 3 ? mode296 == 4 ? (byte) 2 : mode296 == 8 ? (byte) 3 : (byte) 0 : (byte) 1;
            if (fmtOpt.useLineFlag) {
                mode296 = this.resolveMode296(modelFormats, baseFormats, active);
            }
            style.lineFlag = mode296 == 1 || mode296 == 3;

            int mode295;
            if (fmtOpt.useMode295) {
                mode295 = this.resolveMode295(modelFormats, baseFormats, active);
            } else {
                mode295 = SprmUtil.docDefault(-295, this.kind, this.DocProps);
            }
            style.mode295 = mode295 == 2 ? (byte) 2 : mode295 == 1 ? (byte) 1 : (byte) 0;

            if (fmtOpt.useFlag294) {
                style.flag294 = this.resolveFlag294(modelFormats, baseFormats, active);
            } else {
                style.flag294 = SprmUtil.docDefault(-294, this.kind, this.DocProps) == 1;
            }

            if (fmtOpt.useHighFlag) {
                style.highFlag = this.hasHighFlag(model);
            } else {
                style.highFlag = (SprmUtil.kindDefault(16043, this.kind) & 2) == 2;
            }

            if (fmtOpt.useLowFlag) {
                style.lowFlag = this.hasLowFlag(model);
            } else {
                style.lowFlag = (SprmUtil.kindDefault(16043, this.kind) & 1) == 1;
            }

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
                    int colorValue = this.resolveAttr(modelFormats, baseFormats, true, -299, active);
                    // MIN_VALUE + 1 from -299 means no direct colour, so -303 is read instead.
                    if (colorValue == -2147483647) {
                        colorValue = this.resolveAttr(modelFormats, baseFormats, true, -303, active);
                    }
                    style.color = ColorUtil.fromInt(colorValue);
                } else {
                    style.color = this.computeColor(model, baseRow, modelFormats, baseFormats, active, fmtOpt.preferDirect, style);
                }
            } else {
                style.color = ColorUtil.rgb(0, 0, 0);
            }

            // A positive 16659 in the model's raw formats forces the kind default scale.
            if (fmtOpt.useScale290 && this.findAttrValue(model.getRawFormats(), 16659) < 1) {
                style.scale290 = this.resolveScale290(modelFormats, baseFormats, active);
            } else {
                style.scale290 = SprmUtil.kindDefault(-290, this.kind) / 100.0F;
            }

            if (fmtOpt.useOffset293) {
                // Stored values are hundredths of a point. For example, 1200 becomes 12 points,
                // then is scaled to pixels.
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
            if (fmtOpt.clampLimit && limit > fmtOpt.maxLimit) {
                limit = fmtOpt.maxLimit;
            }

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
            // withinLimit needs a positive scale288 no larger than limit, taken after the optional
            // clamp to maxLimit.
            style.withinLimit = style.scale288 <= limit && style.scale288 > 0.0F;

            if (fmtOpt.useValue279) {
                style.value279 = this.resolveValue279(modelFormats, baseFormats, active);
            } else {
                style.value279 = SprmUtil.kindDefault(-279, this.kind);
            }

            if (onlyModelBase) {
                cachedStyle = style;
            }
            this.finishStyle(fmtOpt, model, baseRow, requestFormats, style);
            return style;
        }

        return cachedStyle;
    }
}
