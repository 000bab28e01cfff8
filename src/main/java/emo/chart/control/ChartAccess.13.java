package emo.chart.control;

import game.commonkit.CommonKit;
import game.commonkit.ReflectUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.DoorObject;
import emo.system.AppContext2;

import app.chart.data.ChartUtil;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.doc.util.TextEditor;
import app.doc.util.TextFormatHandler;
import g.render.shape.api.DocumentController;
import g.render.shape.api.ShapeData;
import app.doc.model.DocumentModel;
import app.shape.edit.ShapeToolbarState;
import app.chart.style2.CharacterStyle;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

public class ChartAccess implements DocumentController {

    public static CharacterStyle borderInfo = new CharacterStyle();
    private static Rectangle bounds;
    private static CellFormat cachedHelper;

    /**
     * Builds a preview of the text style for the chart part chosen by the fill mode, or selects
     * that part's existing text object instead. Any exception ends the method silently, and writes
     * already made stay in place.
     */
    public static void renderPreview(ChartControl chart) {
        int fillMode = chart.getFillMode();
        if (fillMode < 0) {
            return;
        }
        ShapeToolbarState objectInfo = (ShapeToolbarState) chart.getSurface().getHostObject().objectInfo;
        objectInfo.resetToolbarStates();
        // Fill modes 1, 13 and 14 still reset the toolbar states but render nothing. A negative
        // mode returns before the reset.
        if ((fillMode == 1) || (fillMode == 13) || (fillMode == 14)) {
            return;
        }
        // Rebinds the shared static helper to this chart's editor. applyStyleChange uses the same
        // helper, so it acts on whichever model was bound most recently.
        cachedHelper.setModel(chart.document.getContext().getEditor());
        int index = -1;
        int index2 = -1;
        int index3 = -1;
        boolean done = false;
        TextLeaf textLeaf = new TextLeaf();
        textLeaf.attept(new char[]{'a'});
        ShapeData jalsaLio = (ShapeData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", chart.document, 19, true);
        int i = 480;
        int j = 360;
        double k = 0.0d;
        try {
            if (fillMode == 0) {
                // Fill mode 0 uses the 196608 entry, or the document default when that is -1.
                index = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                if (index == -1) {
                    index = CommonKit.defaultIndex(chart.document);
                }
                // A style index is rescaled only when the chart is rotated. An unrotated chart
                // keeps the looked-up index.
                if (chart.getRotation() != 0) {
                    index = ChartAccess.scaledStyleIndex(chart, chart.getZoomScale(), index, 0);
                }
                textLeaf.setAttrAdapter(index, chart.document);
                jalsaLio.renderInto(textLeaf, i, j, k, false);
            } else if (fillMode == 2) {
                // Fill mode 2 tries 458752 first, then falls back like mode 0.
                index = CommonKit.findIndex(chart.document, chart.chartIndex, 458752, 10);
                if (index == -1) {
                    index = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                    if (index == -1) {
                        index = CommonKit.defaultIndex(chart.document);
                    }
                }
                textLeaf.setAttrAdapter(index, chart.document);
                jalsaLio.renderInto(textLeaf, i, j, k, false);
            } else if (fillMode == 3) {
                int handlePointIndex = chart.getHandleSize();
                // Tries the handle's own entry first, then 458752, then 196608, then the document
                // default. A lookup returns -1 when nothing is found.
                int index4 = CommonKit.lookupIndex(chart.document, chart.chartIndex, 524288, handlePointIndex, 10);
                if (index4 == -1) {
                    index4 = CommonKit.findIndex(chart.document, chart.chartIndex, 458752, 10);
                }
                if (index4 == -1) {
                    index4 = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                    if (index4 == -1) {
                        index4 = CommonKit.defaultIndex(chart.document);
                    }
                }
                textLeaf.setAttrAdapter(index4, chart.document);
                jalsaLio.renderInto(textLeaf, i, j, k, false);
            } else if ((fillMode != 6) && (fillMode != 5) && (fillMode != 20) && (fillMode != 19) && (fillMode != 33)) {
                if (fillMode != 12) {
                    if ((fillMode != 7) && (fillMode != 9) && (fillMode != 8) && (fillMode != 15) && (fillMode != 16) && (fillMode != 24) && (fillMode != 25) && (fillMode != 22) && (fillMode != 23) && (fillMode != 34)) {
                        if ((fillMode != 17) && (fillMode != 18)) {
                            if (fillMode == 32) {
                                int handlePointIndex2 = chart.getHandleSize();
                                // Packs the handle as (high - 1) << 16 plus (low - 1): both halves
                                // are 1-based in the handle and 0-based in the key. Subtraction
                                // binds tighter than the shift, so 0x00030005 gives (2 << 16) + 4
                                // = 0x00020004.
                                int handlePointIndex3 = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                                DoorObject object = ChartUtil.findObject(chart.document, chart.chartIndex, 851968, handlePointIndex3);
                                if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                                    done = true;
                                    ShapeData[] shapeArray = (ShapeData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                    shapeArray[0] = (ShapeData) object;
                                    TextFormatHandler.getSharedInstance(chart.getSurface()).setTargets(shapeArray);
                                    chart.getSurface().getSelection().refresh();
                                    // Writes key 26 twice, -259 before -258, on the same item.
                                    // Every branch below keeps this order.
                                    CommonKit.setInt(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -259);
                                    CommonKit.setInt(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -258);
                                } else if (object == null) {
                                    done = true;
                                    ArrayList aList = chart.getAuxHandles().getItems();
                                    if (aList != null) {
                                        // Scans from the last aux handle to the first and takes
                                        // only the first selected one it meets.
                                        for (int i2 = aList.size() - 1; i2 >= 0; i2--) {
                                            LeaderResolver bean = (LeaderResolver) aList.get(i2);
                                            if (bean.isSelectedItem()) {
                                                ShapeData[] array2 = (ShapeData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                                array2[0] = bean.getJalsaLio();
                                                TextFormatHandler.getSharedInstance(chart.getSurface()).setTargets(array2);
                                                chart.getSurface().getSelection().refresh();
                                                CommonKit.setInt(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -259);
                                                CommonKit.setInt(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -258);
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!done) {
                                    int temp = CommonKit.lookupIndex(chart.document, chart.chartIndex, 851968, handlePointIndex3, 10);
                                    if (temp == -1) {
                                        temp = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                                        if (temp == -1) {
                                            temp = CommonKit.defaultIndex(chart.document);
                                        }
                                    }
                                    textLeaf.setAttrAdapter(temp, chart.document);
                                    jalsaLio.renderInto(textLeaf, i, j, k, false);
                                    CommonKit.setInt(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -259);
                                    CommonKit.setInt(chart.document, chart.chartIndex, 851968, handlePointIndex3, 26, -258);
                                }
                            }
                        } else {
                            int handlePointIndex2 = chart.getHandleSize();
                            if (fillMode == 17) {
                                // Only the level half of the handle is used here. For example,
                                // 0x00030000 gives level 2, and each item in that level is then
                                // keyed as (2 << 16) + i2.
                                int handlePointIndex3 = (handlePointIndex2 >> 16) - 1;
                                int[] idsArray = ChartUtil.getIdsByLevel(chart.document, chart.chartIndex, handlePointIndex3);
                                if (idsArray != null) {
                                    int len = idsArray.length;
                                    for (int i2 = 0; i2 < len; i2++) {
                                        int handlePointIndex4 = (handlePointIndex3 << 16) + i2;
                                        DoorObject object = ChartUtil.findObject(chart.document, chart.chartIndex, 327680, handlePointIndex4);
                                        // Takes the first item in the level whose door object has
                                        // type 3670016. Key 26 is then written on the level, not
                                        // on the item.
                                        if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                                            done = true;
                                            ShapeData[] shapeArray = (ShapeData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                            shapeArray[0] = (ShapeData) object;
                                            TextFormatHandler.getSharedInstance(chart.getSurface()).setTargets(shapeArray);
                                            CommonKit.setInt(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -259);
                                            CommonKit.setInt(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -258);
                                            chart.getSurface().getSelection().refresh();
                                            break;
                                        }
                                    }
                                }
                                if (!done) {
                                    int temp6 = CommonKit.lookupIndex(chart.document, chart.chartIndex, 655360, handlePointIndex3, 10);
                                    if (temp6 == -1) {
                                        temp6 = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                                        if (temp6 == -1) {
                                            temp6 = CommonKit.defaultIndex(chart.document);
                                        }
                                    }
                                    textLeaf.setAttrAdapter(temp6, chart.document);
                                    jalsaLio.renderInto(textLeaf, i, j, k, false);
                                    CommonKit.setInt(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -259);
                                    CommonKit.setInt(chart.document, chart.chartIndex, 655360, handlePointIndex3, 26, -258);
                                }
                            } else {
                                // Same packing as fill mode 32: handle 0x00030005 becomes level 2,
                                // item 4, that is 0x00020004. The level part alone is recovered
                                // later with >> 16.
                                int handlePointIndex3 = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                                DoorObject object = ChartUtil.findObject(chart.document, chart.chartIndex, 327680, handlePointIndex3);
                                if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                                    done = true;
                                    ShapeData[] shapeArray = (ShapeData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                                    shapeArray[0] = (ShapeData) object;
                                    TextFormatHandler.getSharedInstance(chart.getSurface()).setTargets(shapeArray);
                                    chart.getSurface().getSelection().refresh();
                                    // A value of Integer.MAX_VALUE from the item is treated as
                                    // unset for that key. Only then is the same key written at the
                                    // level, keyed by (handle >> 16) - 1, so any value the item
                                    // already holds is left alone.
                                    int base = CommonKit.getInt(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -259, false);
                                    if (base == Integer.MAX_VALUE) {
                                        CommonKit.setInt(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -259);
                                    }
                                    base = CommonKit.getInt(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -258, false);
                                    if (base == Integer.MAX_VALUE) {
                                        CommonKit.setInt(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -258);
                                    }
                                }
                                if (!done) {
                                    // Fallback order is the item, then its level (the high half of
                                    // the packed key), then the 196608 entry, then the document
                                    // default.
                                    int temp4 = CommonKit.lookupIndex(chart.document, chart.chartIndex, 327680, handlePointIndex3, 10);
                                    if (temp4 == -1) {
                                        temp4 = CommonKit.lookupIndex(chart.document, chart.chartIndex, 655360, handlePointIndex3 >> 16, 10);
                                    }
                                    if (temp4 == -1) {
                                        temp4 = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                                        if (temp4 == -1) {
                                            temp4 = CommonKit.defaultIndex(chart.document);
                                        }
                                    }
                                    textLeaf.setAttrAdapter(temp4, chart.document);
                                    jalsaLio.renderInto(textLeaf, i, j, k, false);
                                    // Same rule as above: the level receives -259 and -258 only
                                    // for keys that the item reports as Integer.MAX_VALUE.
                                    int base2 = CommonKit.getInt(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -259, false);
                                    if (base2 == Integer.MAX_VALUE) {
                                        CommonKit.setInt(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -259);
                                    }
                                    base2 = CommonKit.getInt(chart.document, chart.chartIndex, 327680, handlePointIndex3, 26, -258, false);
                                    if (base2 == Integer.MAX_VALUE) {
                                        CommonKit.setInt(chart.document, chart.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 26, -258);
                                    }
                                }
                            }
                        }
                    } else {
                        // Maps fill modes to item slots: 7→0, 9→1, 8→2, 22→3, 23→4, 15→5, 16→6,
                        // 24→7, 25→8, 34→9. Mode 23 reaches 4 through the final else.
                        int handlePointIndex = (fillMode == 7) ? 0 : (
                                (fillMode == 9) ? 1 : (
                                        (fillMode == 8) ? 2 : (
                                                (fillMode == 15) ? 5 : (
                                                        (fillMode == 16) ? 6 : (
                                                                (fillMode == 24) ? 7 : (
                                                                        (fillMode == 25) ? 8 : (
                                                                                (fillMode == 22) ? 3 : (
                                                                                        (fillMode == 34) ? 9 : 4))))))));
                        // Starts from the owner flag. When that flag is set, nothing is rendered
                        // and the preview shape is not released, even if no door object matches.
                        done = chart.getOwner().isOwnerFlagSet();
                        DoorObject object = ChartUtil.findObject(chart.document, chart.chartIndex, 786432, handlePointIndex);
                        if ((object != null) && (object.getDoorsObjectType() == 3670016)) {
                            done = true;
                            ShapeData[] shapeArray = (ShapeData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                            shapeArray[0] = (ShapeData) object;
                            TextFormatHandler.getSharedInstance(chart.getSurface()).setTargets(shapeArray);
                            chart.getSurface().getSelection().refresh();
                            CommonKit.setInt(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -259);
                            CommonKit.setInt(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -258);
                        }
                        if (!done) {
                            int temp2 = CommonKit.lookupIndex(chart.document, chart.chartIndex, 786432, handlePointIndex, 10);
                            if (temp2 == -1) {
                                temp2 = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                                if (temp2 == -1) {
                                    // Only slot 0 (fill mode 7) falls back to computeLength. Every
                                    // other slot uses the document default.
                                    if (handlePointIndex == 0) {
                                        temp2 = chart.computeLength(true, chart.getScale(), true, 7);
                                    } else {
                                        temp2 = CommonKit.defaultIndex(chart.document);
                                    }
                                }
                            }
                            textLeaf.setAttrAdapter(temp2, chart.document);
                            jalsaLio.renderInto(textLeaf, i, j, k, false);
                            CommonKit.setInt(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -259);
                            CommonKit.setInt(chart.document, chart.chartIndex, 786432, handlePointIndex, 26, -258);
                        }
                    }
                } else {
                    // Fill mode 12 tries 393216 first, then 196608, then the document default.
                    int temp3 = CommonKit.findIndex(chart.document, chart.chartIndex, 393216, 10);
                    if (temp3 == -1) {
                        temp3 = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                        if (temp3 == -1) {
                            temp3 = CommonKit.defaultIndex(chart.document);
                        }
                    }
                    textLeaf.setAttrAdapter(temp3, chart.document);
                    jalsaLio.renderInto(textLeaf, i, j, k, false);

                }
            } else {
                // Maps fill modes to slots: 6→0, 5→1, 20→2, 19→3, 33→4. Mode 19 reaches 3 through
                // the final else.
                int handlePointIndex = (fillMode == 6) ? 0 : (
                        (fillMode == 5) ? 1 : (
                                (
                                        (fillMode == 20) ? 2 : (
                                                (fillMode == 33) ? 4 : 3))));
                int temp = CommonKit.lookupIndex(chart.document, chart.chartIndex, 131072, handlePointIndex, 10);
                if (temp == -1) {
                    temp = CommonKit.findIndex(chart.document, chart.chartIndex, 196608, 10);
                    if (temp == -1) {
                        temp = CommonKit.defaultIndex(chart.document);
                    }
                }
                textLeaf.setAttrAdapter(temp, chart.document);
                jalsaLio.renderInto(textLeaf, i, j, k, false);
            }
            chart.getSurface();
            // When done, the selection already points at an existing door object. Only the
            // temporary preview leaf and shape are released.
            if (!done) {
                ShapeData[] shapeArray = (ShapeData[]) (ReflectUtil.newArrayByName("g.a9.c.ah", 1));
                shapeArray[0] = jalsaLio;
                if (textLeaf != null) {
                    textLeaf.clear();
                    textLeaf = null;
                }
                if (shapeArray != null) {
                    jalsaLio.dispose();
                    jalsaLio = null;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies one attribute selected by flag to aset through the shared helper. isBold serves as
     * the on/off switch for the boolean flags, and v carries the choice for flags 5 to 7, 16 and
     * 17. An unknown flag does nothing.
     */
    public static void applyStyleChange(AppContext2 afc, AttributeSet2 aset, String fontName, float fonsize, boolean isBold, int v, Color color, int flag) {
        switch (flag) {
            case 1:
                // CJK fonts set the Asian and regular names. Other fonts set the regular and
                // symbol names.
                if (FontFileParseKit.isCJKFont(fontName)) {
                    cachedHelper.setAsianFontName(aset, fontName);
                    cachedHelper.setFontName(aset, fontName);
                } else {
                    cachedHelper.setFontName(aset, fontName);
                    cachedHelper.setSymbolFontName(aset, fontName);
                }
                break;
            case 2:
                float fonsize2 = cachedHelper.getAttr304(aset);
                float fonsize3 = cachedHelper.getAttr302(aset);
                // Moves attribute 302 by the same amount that 304 changes, so their difference is
                // kept. For example, 304 = 10 and 302 = 12 with a new size of 14 give 302 = 16.
                fonsize3 = fonsize3 + fonsize - fonsize2;
                cachedHelper.setAttr302(aset, fonsize3);
                cachedHelper.setAttr304(aset, fonsize);
                break;
            case 3:
                cachedHelper.setAttr284(aset, isBold);
                cachedHelper.setAttr306(aset, isBold);
                break;
            case 4:
                cachedHelper.setAttr283(aset, isBold);
                cachedHelper.setAttr305(aset, isBold);
                break;
            case 5:
            case 17:
                // v = -1 keeps the current value of 301. Flag 17 also skips the color and only
                // refreshes the derived state below.
                if (v != -1) {
                    cachedHelper.setAttr301(aset, v);
                }
                if (flag != 17) {
                    cachedHelper.setColor299(aset, color);
                }
                // Re-reads 301 after the write, so hasItems and property 299 reflect the stored
                // value even when v was -1.
                v = cachedHelper.getAttr301(aset);
                afc.getState().hasItems = (v > 0);
                afc.getPropertyTable().setValue(299, 8, 3, (afc.getState().hasItems) ? Boolean.TRUE : Boolean.FALSE);
                break;
            // Falls through into case 6, so flag 16 sets the color and then the format id from v.
            case 16:
                cachedHelper.setColorValue(aset, color);
            case 6:
                // Only v from 0 to 4 sets a format id. Any other v leaves the attribute set
                // unchanged.
                if (v == 0) {
                    cachedHelper.setFormatId(aset, 0);
                } else if (v == 1) {
                    cachedHelper.setFormatId(aset, 1);
                } else if (v == 2) {
                    cachedHelper.setFormatId(aset, 2);
                } else if (v == 3) {
                    cachedHelper.setFormatId(aset, 3);
                } else if (v == 4) {
                    cachedHelper.setFormatId(aset, 4);
                }
                break;
            case 7:
                if (v == 0) {
                    cachedHelper.setWidth2(aset, 0);
                } else if (v == 1) {
                    cachedHelper.setWidth2(aset, 1);
                } else if (v == 2) {
                    cachedHelper.setWidth2(aset, 2);
                } else if (v == 3) {
                    cachedHelper.setWidth2(aset, 3);
                } else if (v == 4) {
                    cachedHelper.setWidth2(aset, 3);
                }
                break;
            case 8:
                if (isBold) {
                    cachedHelper.setAttr298(aset, 2);
                } else {
                    cachedHelper.setAttr298(aset, 0);
                }
                break;
            case 9:
                if (isBold) {
                    cachedHelper.setAttr297(aset, 1);
                } else {
                    cachedHelper.setAttr297(aset, 0);
                }
                break;
            case 10:
                if (isBold) {
                    cachedHelper.setAttr297(aset, 2);
                } else {
                    cachedHelper.setAttr297(aset, 0);
                }
                break;
            case 11:
                cachedHelper.setBit16(aset, isBold);
                break;
            case 12:
                if (isBold) {
                    cachedHelper.setNibble296(aset, 4);
                } else {
                    cachedHelper.setNibble296(aset, 0);
                }
                break;
            case 13:
                if (isBold) {
                    cachedHelper.setNibble296(aset, 8);
                } else {
                    cachedHelper.setNibble296(aset, 0);
                }
                break;
            case 14:
                if (isBold) {
                    // Turning this on also sets properties 517 and 518 to 10 (11 for flag 15).
                    // Turning it off sets both to -1.
                    cachedHelper.setAttr295(aset, 1);
                    afc.getPropertyTable().setInt(518, 10);
                    afc.getPropertyTable().setInt(517, 10);
                } else {
                    cachedHelper.setAttr295(aset, 0);
                    afc.getPropertyTable().setInt(518, -1);
                    afc.getPropertyTable().setInt(517, -1);

                }
                break;
            case 15:
                if (isBold) {
                    cachedHelper.setAttr295(aset, 2);
                    afc.getPropertyTable().setInt(518, 11);
                    afc.getPropertyTable().setInt(517, 11);

                } else {
                    cachedHelper.setAttr295(aset, 0);
                    afc.getPropertyTable().setInt(518, -1);
                    afc.getPropertyTable().setInt(517, -1);

                }
                break;
            case 18:
                if (isBold) {
                    cachedHelper.setAttr298(aset, 1);
                } else {
                    cachedHelper.setAttr298(aset, 0);
                }
                break;
            case 19:
                if (isBold) {
                    cachedHelper.setAttr279(aset, 1);
                } else {
                    cachedHelper.setAttr279(aset, 0);
                }
                break;
        }

    }

    /**
     * Steps the font size of the selected chart part by one point, with a floor of 2. If a
     * matching door object handles the change, the method returns without touching the style path.
     */
    public static void stepBorderWidth(ChartControl chat, Boolean isBigger) {
        boolean done;
        int index;
        int handlePointIndex2;
        int handlePointIndex3 = chat.getFillMode();
        int index2 = 0;
        int handlePointIndex = 0;
        int index3 = 0;
        done = false;
        switch (handlePointIndex3) {
            case 0:
                index2 = CommonKit.findIndex(chat.document, chat.chartIndex, 196608, 10);
                break;
            case 12:
                index2 = CommonKit.findIndex(chat.document, chat.chartIndex, 393216, 10);
                break;
            case 2:
                index2 = CommonKit.findIndex(chat.document, chat.chartIndex, 458752, 10);
                break;
            case 3:
                handlePointIndex2 = chat.getHandleSize();
                index2 = CommonKit.lookupIndex(chat.document, chat.chartIndex, 524288, handlePointIndex2, 10);
                if (index2 == -1) {
                    index2 = CommonKit.findIndex(chat.document, chat.chartIndex, 458752, 10);
                }
                break;
            case 6:
            case 5:
            case 20:
            case 19:
            case 33:
                if (handlePointIndex3 == 6) {
                    index = 0;
                } else {
                    if (handlePointIndex3 == 5) {
                        index = 1;
                    } else {
                        if (handlePointIndex3 == 20) {
                            index = 2;
                        } else {
                            if (handlePointIndex3 == 33) {
                                index = 4;
                            } else {
                                index = 3;
                            }
                        }
                    }
                }
                index2 = CommonKit.lookupIndex(chat.document, chat.chartIndex, 131072, index, 10);
                break;
            case 7:
            case 9:
            case 8:
            case 15:
            case 16:
            case 24:
            case 25:
            case 22:
            case 23:
            case 34:
                int h6;
                if (handlePointIndex3 == 7) {
                    h6 = 0;
                } else {
                    if (handlePointIndex3 == 9) {
                        h6 = 1;
                    } else {
                        if (handlePointIndex3 == 8) {
                            h6 = 2;
                        } else {
                            if (handlePointIndex3 == 15) {
                                h6 = 5;
                            } else {
                                if (handlePointIndex3 == 16) {
                                    h6 = 6;
                                } else {
                                    if (handlePointIndex3 == 24) {
                                        h6 = 7;
                                    } else {
                                        if (handlePointIndex3 == 25) {
                                            h6 = 8;
                                        } else {
                                            if (handlePointIndex3 == 22) {
                                                h6 = 3;
                                            } else {
                                                if (handlePointIndex3 == 34) {
                                                    h6 = 9;
                                                } else {
                                                    h6 = 4;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A door object with usable text state takes the step directly. Only when
                // stepDoorValue returns false does the style index below get used.
                done = ChartAccess.stepDoorValue(chat, 786432, h6, isBigger);
                if (done) {
                    return;
                }
                index2 = CommonKit.lookupIndex(chat.document, chat.chartIndex, 786432, h6, 10);
                break;
            case 17:
                handlePointIndex2 = chat.getHandleSize();
                // The index is looked up before the door step. It is only used if stepDoorValue
                // returns false.
                index2 = CommonKit.lookupIndex(chat.document, chat.chartIndex, 655360, (handlePointIndex2 >> 16) - 1, 10);
                done = ChartAccess.stepDoorValue(chat, 655360, handlePointIndex2, isBigger);
                if (done) {
                    return;
                }
                break;
            case 18:
                handlePointIndex2 = chat.getHandleSize();
                handlePointIndex = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                index2 = CommonKit.lookupIndex(chat.document, chat.chartIndex, 327680, handlePointIndex, 10);
                done = ChartAccess.stepDoorValue(chat, 327680, handlePointIndex, isBigger);
                if (done) {
                    return;
                }
                break;
            case 32:
                handlePointIndex2 = chat.getHandleSize();
                handlePointIndex = ((handlePointIndex2 >> 16) - 1 << 16) + ((handlePointIndex2 & 0xFFFF) - 1);
                index2 = CommonKit.lookupIndex(chat.document, chat.chartIndex, 851968, handlePointIndex, 10);
                done = ChartAccess.stepDoorValue(chat, 851968, handlePointIndex, isBigger);
                if (done) {
                    return;
                }
                break;
            // For these modes index2 stays 0 rather than -1, so the style at index 0 is read and
            // computeLength is not called.
            case 1:
            case 4:
            case 10:
            case 11:
            case 13:
            case 14:
            default:
                break;
        }
        // -1 means no entry was found for the part. computeLength then supplies an index at scale
        // 1.0.
        if (index2 == -1) {
            index2 = chat.computeLength(true, 1.0F, true, handlePointIndex3);
        }
        // The previous borderInfo is passed in and the result replaces it, so the static field
        // always holds the style of the last step.
        borderInfo = StyleUtil.createStyledNode(index2, chat.document.getContext().getEditor(), borderInfo);
        float fon = borderInfo.getFontSize();
        // The size is stepped as a float. For example, 10.5 becomes 11.5, unlike stepDoorValue,
        // which truncates first.
        if (isBigger) {
            fon++;
        } else {
            fon--;
        }
        if (fon < 2.0F) {
            fon = 2.0F;
        }
        chat.drawText(null, fon, false, -1, null, 2);
        return;
    }

    /**
     * Returns true only when the object exists with type 3670016 and its layer, model, cell format
     * and current attributes are all non-null. Any false return lets the caller fall back to the
     * style index.
     */
    private static boolean stepDoorValue(ChartControl chart, int i, int i2, boolean bigger) {
        DoorObject door = ChartUtil.findObject(chart.document, chart.chartIndex, i, i2);
        if ((door != null) && (door.getDoorsObjectType() == 3670016)) {

            g.a9.c.ah shapeData = (g.a9.c.ah) door;
            TextEditor pane = shapeData.getLayer();
            if (pane == null) {
                return false;
            }
            DocumentModel document = pane.getDocumentModel();
            if (document == null) {
                return false;
            }
            CellFormat helper = document.getCellFormat();
            if (helper == null) {
                return false;
            }
            AttributeSet2 as = (AttributeSet2) pane.getCurrentAttrs();
            if (as == null) {
                return false;
            }
            // Truncates before stepping, so 10.5 becomes 11 when growing and 9 when shrinking. The
            // result never goes below 2.
            int fontsize = (int) helper.getAttr304(as);
            if (bigger) {
                fontsize++;
            } else {
                fontsize--;
            }
            if (fontsize < 2) {
                fontsize = 2;
            }
            chart.drawText(null, fontsize, false, -1, null, 2);
            return true;
        }
        return false;
    }

}
