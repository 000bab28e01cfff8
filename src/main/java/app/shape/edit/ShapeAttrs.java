/*
 * Works out which attributes a selection of solid objects share, and builds attribute libs in an
 * AttrTable that keep only the values common to all of them. Most methods take element 0 as the
 * reference, compare each later object against it, and either return -1 on the first mismatch or
 * drop each differing key from a fresh attribute set before merging that set into a running lib
 * with addAttrRow. The shadow, 3D, text, picture, word-art and transform methods first flatten
 * groups with ShapeObjectUtils.flattenGroupArray, so they compare the members of groups. The
 * picture, word-art and transform libs are first filled from the first object through the table's
 * shared ShortPairBuffer and then narrowed. The class holds no state; every result lives in the
 * AttrTable that is passed in.
 */
package app.shape.edit;

import app.format2.PictureObject;
import app.listformat.ListFormatUtil;
import app.view2.ContentView;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.doors.DoorsObject;
import emo.doors.ShortPairBuffer;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.ISolidObject;

/**
 * Stateless static helpers; callers pass the selected objects and the table that receives any lib
 * built here.
 */
public class ShapeAttrs {

    // Each flag tells whether all objects share one attribute: level, fill, line, line other,
    // shadow, 3D, text, picture, word art, reflection and shine.
    public static boolean[] getCommonAttrFlags(ISolidObject[] objects) {
        // The eleven entries follow the order given in the comment above. Each starts true, is
        // cleared at the first difference found, and is never set back to true.
        boolean[] flags = new boolean[]{true, true, true, true, true, true, true, true, true, true, true};
        // objects[0] is the reference, so an empty array throws here. The cast means every element
        // must also be a DoorsObject.
        int level = ((DoorsObject)objects[0]).getLevel();
        int fillAttLib = objects[0].getFillAttLib();
        int lineAttLib = objects[0].getLineAttLib();
        int lineOtherLib = objects[0].getLineOtherLib();
        int shadowAttLib = objects[0].getShadowAttLib();
        int threeDAttLib = objects[0].getThreeDAttLib();
        int textAttLib = objects[0].getTextAttLib();
        // -1 means the first object holds no PictureObject. Flag 7 is then cleared at once, so the
        // loop never compares picture levels; even a single non-picture object gets false at index
        // 7.
        int level2 = objects[0].getDataByPointer() instanceof PictureObject ? ((PictureObject)objects[0].getDataByPointer()).getLevel() : -1;
        if (level2 == -1) {
            flags[7] = false;
        }
        // The word-art level works the same way, keyed on the shape rather than the data. A first
        // object whose shape is not a WordArtShape clears flag 8 before the loop runs.
        int level3 = objects[0].getShapeByPointer() instanceof WordArtShape ? ((WordArtShape)objects[0].getShapeByPointer()).getLevel() : -1;
        if (level3 == -1) {
            flags[8] = false;
        }
        int reflectAttLib = objects[0].getReflectAttLib();
        int shineAttLib = objects[0].getShineAttLib();
        // The loop starts at 1, so with one object only flags 7 and 8 can come back false.
        for (int i2 = 1; i2 < objects.length; i2++) {
            // Testing the flag first skips the getter once a difference has already been found for
            // that attribute.
            if (flags[0] && level != ((DoorsObject)objects[i2]).getLevel()) {
                flags[0] = false;
            }
            if (flags[1] && fillAttLib != objects[i2].getFillAttLib()) {
                flags[1] = false;
            }
            if (flags[2] && lineAttLib != objects[i2].getLineAttLib()) {
                flags[2] = false;
            }
            if (flags[3] && lineOtherLib != objects[i2].getLineOtherLib()) {
                flags[3] = false;
            }
            if (flags[4] && shadowAttLib != objects[i2].getShadowAttLib()) {
                flags[4] = false;
            }
            if (flags[5] && threeDAttLib != objects[i2].getThreeDAttLib()) {
                flags[5] = false;
            }
            if (flags[6] && textAttLib != objects[i2].getTextAttLib()) {
                flags[6] = false;
            }
            if (flags[7]) {
                // A later object that is not a picture clears the flag even when every earlier
                // level matched. Example: a picture, then a plain shape, gives false.
                if (objects[i2].getDataByPointer() instanceof PictureObject) {
                    if (level2 != ((PictureObject)objects[i2].getDataByPointer()).getLevel()) {
                        flags[7] = false;
                    }
                } else {
                    flags[7] = false;
                }
            }
            if (flags[8]) {
                if (objects[i2].getShapeByPointer() instanceof WordArtShape) {
                    if (level3 != ((WordArtShape)objects[i2].getShapeByPointer()).getLevel()) {
                        flags[8] = false;
                    }
                } else {
                    flags[8] = false;
                }
            }
            if (flags[9] && reflectAttLib != objects[i2].getReflectAttLib()) {
                flags[9] = false;
            }
            if (flags[10] && shineAttLib != objects[i2].getShineAttLib()) {
                flags[10] = false;
            }
        }
        return flags;
    }

    /**
     * Starts from the lib that AttLibUtil.applyFormat builds for the selection. Only when every
     * object reports the same fill transparency is that value added under key -232; otherwise the
     * lib is returned as applyFormat gave it.
     */
    public static int getCommonFillAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        int lib = AttLibUtil.applyFormat(attributeTable, solidObjectArr);
        int commonFillAlignment = getCommonFillAlignment(attributeTable, solidObjectArr);
        if (commonFillAlignment != -1) {
            // setAttribute hands back a lib, so the result must be reassigned; dropping it would
            // lose the transparency.
            lib = attributeTable.setAttribute(268435479, lib, -232, commonFillAlignment);
        }
        return lib;
    }

    /**
     * Builds the line lib step by step. Each common value found is written into the first object's
     * line row, and each call receives the lib returned by the previous one. If no line type,
     * arrow type or float is common, -1 is returned.
     */
    public static int getCommonLineAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        int commonLineType = AttLibUtil.getCommonLineType(attributeTable, solidObjectArr);
        int lib = -1;
        if (commonLineType != -1) {
            // lib is still -1 here, so the line type is the first value written.
            lib = attributeTable.setAttribute(solidObjectArr[0].getLineAttRow(), -1, -202, commonLineType);
        }
        int commonArrowType = AttLibUtil.getCommonArrowType(attributeTable, solidObjectArr);
        if (commonArrowType != -1) {
            lib = attributeTable.setAttribute(solidObjectArr[0].getLineAttRow(), lib, -201, commonArrowType);
        }
        float commonFloatAttr = AttLibUtil.getCommonFloatAttr(attributeTable, solidObjectArr);
        // -1.0f is the sentinel for no common float, and in that case lib comes back as built so
        // far.
        return commonFloatAttr != -1.0f ? attributeTable.setFloat(solidObjectArr[0].getLineAttRow(), lib, -200, commonFloatAttr) : lib;
    }

    /**
     * All comparison logic for the combined fill and line lib lives in
     * AttLibUtil.getCommonFillLine.
     */
    public static int getCommonFillLineAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        return AttLibUtil.getCommonFillLine(attributeTable, solidObjectArr);
    }

    /**
     * Returns the fill transparency shared by every non-null object, or -1. Objects with the
     * content flag are read from the lib of their ContentView's content model, and all others from
     * their own fill lib. Null elements are skipped. A null first element leaves the reference at
     * -1, so [null, A(50), B(50)] returns -1 because A's 50 differs from -1.
     */
    public static int getCommonFillAlignment(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        int alignment = -1;
        int alignment2;
        // A null array gives -1, but an empty array throws on the index-0 read below.
        if (solidObjectArr == null) {
            return -1;
        }
        if (solidObjectArr[0] != null) {
            if (ObjectRenderUtil.hasContentFlag(solidObjectArr[0])) {
                // When the content flag is set, the object's data is cast to ContentView, so it
                // must be one.
                alignment = CellAttributes3.getTransparency(attributeTable, solidObjectArr[0].getFillAttRow(), ((ContentView)solidObjectArr[0].getDataByPointer()).getContentModel().getAttLib());
            } else {
                alignment = CellAttributes3.getTransparency(attributeTable, solidObjectArr[0].getFillAttRow(), solidObjectArr[0].getFillAttLib());
            }
        }
        int length = solidObjectArr.length;
        for (int i = 1; i < length; i++) {
            if (solidObjectArr[i] != null) {
                if (ObjectRenderUtil.hasContentFlag(solidObjectArr[i])) {
                    alignment2 = CellAttributes3.getTransparency(attributeTable, solidObjectArr[i].getFillAttRow(), ((ContentView)solidObjectArr[i].getDataByPointer()).getContentModel().getAttLib());
                } else {
                    alignment2 = CellAttributes3.getTransparency(attributeTable, solidObjectArr[i].getFillAttRow(), solidObjectArr[i].getFillAttLib());
                }
                // The method returns on the first mismatch; later objects are not read.
                if (alignment2 != alignment) {
                    return -1;
                }
            }
        }
        return alignment;
    }

    /**
     * Same flow as getCommonFillAlignment. The difference is that objects without the content flag
     * pass getLineOtherLib, still with the fill row, to getTransparency. Objects with the content
     * flag still read the lib of their content model.
     */
    public static int getCommonLineOtherAlignment(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        int alignment = -1;
        int alignment2;
        if (solidObjectArr == null) {
            return -1;
        }
        if (solidObjectArr[0] != null) {
            if (ObjectRenderUtil.hasContentFlag(solidObjectArr[0])) {
                alignment = CellAttributes3.getTransparency(attributeTable, solidObjectArr[0].getFillAttRow(), ((ContentView)solidObjectArr[0].getDataByPointer()).getContentModel().getAttLib());
            } else {
                alignment = CellAttributes3.getTransparency(attributeTable, solidObjectArr[0].getFillAttRow(), solidObjectArr[0].getLineOtherLib());
            }
        }
        int length = solidObjectArr.length;
        for (int i = 1; i < length; i++) {
            if (solidObjectArr[i] != null) {
                if (ObjectRenderUtil.hasContentFlag(solidObjectArr[i])) {
                    alignment2 = CellAttributes3.getTransparency(attributeTable, solidObjectArr[i].getFillAttRow(), ((ContentView)solidObjectArr[i].getDataByPointer()).getContentModel().getAttLib());
                } else {
                    alignment2 = CellAttributes3.getTransparency(attributeTable, solidObjectArr[i].getFillAttRow(), solidObjectArr[i].getLineOtherLib());
                }
                if (alignment2 != alignment) {
                    return -1;
                }
            }
        }
        return alignment;
    }

    /**
     * Flattens groups, then compares each object's shadow row and lib with the first one through
     * ListFormatUtil.isSameBulletFormat. Any mismatch gives -1, and so does an empty or null
     * flattened array. On success the first object's lib is returned, converted when its row is
     * 201326602.
     */
    public static int getCommonShadowAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(solidObjectArr);
        if (flatObjects == null || flatObjects.length == 0) {
            return -1;
        }
        int length = flatObjects.length;
        // Rows and libs are gathered first so that every comparison can use the row and lib at
        // index 0.
        int[] rows = new int[length];
        int[] libs = new int[length];
        for (int i = 0; i < length; i++) {
            rows[i] = flatObjects[i].getShadowAttRow();
            libs[i] = flatObjects[i].getShadowAttLib();
        }
        int i2 = rows[0];
        int i3 = libs[0];
        if (length > 1) {
            for (int i4 = 1; i4 < length; i4++) {
                if (!ListFormatUtil.isSameBulletFormat(attributeTable, rows[0], i3, rows[i4], libs[i4])) {
                    return -1;
                }
            }
        }
        // Only the first object's row decides the conversion; convertAttributes moves the lib into
        // row 268435481.
        if (i2 == 201326602) {
            i3 = attributeTable.convertAttributes(201326602, i3, 268435481, -1, false);
        }
        return i3;
    }

    /**
     * Mirrors getCommonShadowAttLib, but compares with CellAttributes2.isSameStyle and converts
     * into row 268435480.
     */
    public static int getCommonThreeDAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(solidObjectArr);
        if (flatObjects == null || flatObjects.length == 0) {
            return -1;
        }
        int length = flatObjects.length;
        int[] rows = new int[length];
        int[] libs = new int[length];
        for (int i = 0; i < length; i++) {
            rows[i] = flatObjects[i].getThreeDAttRow();
            libs[i] = flatObjects[i].getThreeDAttLib();
        }
        int i2 = rows[0];
        int i3 = libs[0];
        if (length > 1) {
            for (int i4 = 1; i4 < length; i4++) {
                if (!CellAttributes2.isSameStyle(attributeTable, rows[0], i3, rows[i4], libs[i4])) {
                    return -1;
                }
            }
        }
        if (i2 == 201326602) {
            i3 = attributeTable.convertAttributes(201326602, i3, 268435480, -1, false);
        }
        return i3;
    }

    /**
     * Merges the text attributes of the eligible flattened objects into one lib. Values that
     * differ from the first eligible object are dropped, and -1 is returned when no object is
     * eligible. Note that the fill-kind test reads flatObjects[0] on every pass, so when that
     * object's kind equals KEY_LINE_ATTR every entry is marked ineligible.
     */
    public static int getCommonTextAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(solidObjectArr);
        if (flatObjects == null || flatObjects.length == 0) {
            return -1;
        }
        int length2 = flatObjects.length;
        int[] rows = new int[length2];
        int[] libs = new int[length2];
        // i3 and i4 hold the reference row and lib. i5 holds the index of the first eligible
        // object and stays -1 until one is found.
        int i3 = -1;
        int i4 = -1;
        int i5 = -1;
        for (int i6 = 0; i6 < length2; i6++) {
            int objectType = flatObjects[i6].getObjectTypeDirect();
            // Objects of these types carry no text attributes
            if (objectType != 13 && objectType != 0 && objectType != 14 && objectType != 6 && AttrStyleApplier.getFillKind(flatObjects[0]) != AttrStyleApplier.KEY_LINE_ATTR) {
                rows[i6] = flatObjects[i6].getTextAttRow();
                libs[i6] = flatObjects[i6].getTextAttLib();
                if (i5 == -1) {
                    i5 = i6;
                    i3 = rows[i6];
                    i4 = libs[i6];
                }
            } else {
                // -1 in both arrays marks a skipped object so that the merge loop passes over it.
                rows[i6] = -1;
                libs[i6] = -1;
            }
        }
        // With no eligible object, i4 is still -1 and that is what is returned.
        if (i5 >= 0) {
            // length2 counts skipped objects too. A selection with only one eligible object still
            // enters this block, the loop finds nothing to merge, and i7 stays equal to i4.
            if (length2 > 1) {
                // The reference lib's flag is cleared before the merge and set again at the end of
                // this block, around every addAttrRow call.
                attributeTable.setLibFlag(i3, i4, false);
                int i7 = i4;
                // The reference values are read once from the first eligible object. Every later
                // object is compared with these, not with the merged lib.
                int index = CellAttributes.getIndex(attributeTable, i3, i4);
                float right = CellAttributes.getRight(attributeTable, i3, i4);
                float bottom = CellAttributes.getBottom(attributeTable, i3, i4);
                float left = CellAttributes.getLeft(attributeTable, i3, i4);
                float top = CellAttributes.getTop(attributeTable, i3, i4);
                boolean enabled = CellAttributes.isEnabled(attributeTable, i3, i4);
                boolean selected = CellAttributes.isSelected(attributeTable, i3, i4);
                boolean checked = CellAttributes.isChecked(attributeTable, i3, i4);
                int width = CellAttributes.getWidth(attributeTable, i3, i4);
                int height = CellAttributes.getHeight(attributeTable, i3, i4);
                int depth = CellAttributes.getDepth(attributeTable, i3, i4);
                int mode = CellAttributes.getMode(attributeTable, i3, i4);
                int count = CellAttributes.getCount(attributeTable, i3, i4);
                // For each eligible object after the reference, a fresh set from newAttrSet(-1)
                // has the key of every differing value removed and is merged into i7. Example: if
                // the second object differs only in width, only -259 is removed on that pass.
                for (int i8 = i5 + 1; i8 < length2; i8++) {
                    if (rows[i8] != -1 && libs[i8] != -1) {
                        int mask = attributeTable.newAttrSet(-1);
                        if (index != CellAttributes.getIndex(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -423);
                        }
                        if (right != CellAttributes.getRight(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -428);
                        }
                        if (bottom != CellAttributes.getBottom(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -427);
                        }
                        if (left != CellAttributes.getLeft(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -426);
                        }
                        if (top != CellAttributes.getTop(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -425);
                        }
                        if (enabled != CellAttributes.isEnabled(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -429);
                        }
                        if (selected != CellAttributes.isSelected(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -430);
                        }
                        if (checked != CellAttributes.isChecked(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -424);
                        }
                        if (width != CellAttributes.getWidth(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -259);
                        }
                        if (height != CellAttributes.getHeight(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -258);
                        }
                        if (depth != CellAttributes.getDepth(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -255);
                        }
                        if (mode != CellAttributes.getMode(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -362);
                        }
                        if (count != CellAttributes.getCount(attributeTable, rows[i8], libs[i8])) {
                            attributeTable.removeAttrKey(mask, -256);
                        }
                        i7 = attributeTable.addAttrRow(mask, i3, i7);
                    }
                }
                attributeTable.setLibFlag(i3, i4, true);
                // The merged lib replaces the reference lib as the result.
                i4 = i7;
            }
            // As in the shadow and 3D methods, a first row of 201326602 triggers conversion, here
            // into row 268435470.
            if (i3 == 201326602) {
                i4 = attributeTable.convertAttributes(201326602, i4, 268435470, -1, false);
            }
        }
        return i4;
    }

    /**
     * Builds a picture lib of effect type, contrast and brightness. Every flattened object must be
     * a content object, since a count mismatch with the flattened length returns -1. Values that
     * differ from the first picture are then removed pass by pass.
     */
    public static int getCommonPictureAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(solidObjectArr);
        int length = flatObjects != null ? flatObjects.length : 0;
        ISolidObject[] contentObjects = AttLibUtil.getContentObjects(flatObjects);
        if (contentObjects == null || contentObjects.length == 0 || contentObjects.length != length) {
            return -1;
        }
        int length2 = contentObjects.length;
        PictureObject[] pictures = new PictureObject[length2];
        for (int i = 0; i < length2; i++) {
            // Each content object's data is cast to PictureObject, so it must be one.
            pictures[i] = (PictureObject)contentObjects[i].getDataByPointer();
        }
        int effectType = pictures[0].getEffectType();
        int contrastPercent = pictures[0].getContrastPercent();
        int brightnessPercent = pictures[0].getBrightnessPercent();
        // The table's pair buffer is filled with the first picture's values and turned into a lib
        // in row 268435475. This lib is the starting point for the merge.
        ShortPairBuffer pairBuffer = attributeTable.getPairBuffer();
        pairBuffer.putPair(-438, effectType);
        pairBuffer.putPair(-437, contrastPercent);
        pairBuffer.putPair(-436, brightnessPercent);
        int lib = pairBuffer.toAttLib(268435475, -1);
        if (length2 > 1) {
            for (int i2 = 1; i2 < length2; i2++) {
                // Each pass starts a new set and removes only the keys whose values differ from
                // the first picture. addAttrRow then merges that set into the running lib.
                int mask = attributeTable.newAttrSet(-1);
                if (effectType != pictures[i2].getEffectType()) {
                    attributeTable.removeAttrKey(mask, -438);
                }
                if (contrastPercent != pictures[i2].getContrastPercent()) {
                    attributeTable.removeAttrKey(mask, -437);
                }
                if (brightnessPercent != pictures[i2].getBrightnessPercent()) {
                    attributeTable.removeAttrKey(mask, -436);
                }
                lib = attributeTable.addAttrRow(mask, 268435475, lib);
            }
        }
        return lib;
    }

    /**
     * Same scheme as the picture lib, but over WordArtShape mode, style, alignment and spacing. It
     * requires every flattened object to be word art and builds row 268435476.
     */
    public static int getCommonWordArtAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(solidObjectArr);
        int length = flatObjects != null ? flatObjects.length : 0;
        ISolidObject[] wordArtObjects = AttLibUtil.getWordArtObjects(flatObjects);
        if (wordArtObjects == null || wordArtObjects.length == 0 || wordArtObjects.length != length) {
            return -1;
        }
        int length2 = wordArtObjects.length;
        WordArtShape[] wordArtShapes = new WordArtShape[length2];
        for (int i = 0; i < length2; i++) {
            wordArtShapes[i] = (WordArtShape)wordArtObjects[i].getShapeByPointer();
        }
        int mode = wordArtShapes[0].getMode();
        int style = wordArtShapes[0].getStyle();
        int alignment = wordArtShapes[0].getAlignment();
        float spacing = wordArtShapes[0].getSpacing();
        ShortPairBuffer pairBuffer = attributeTable.getPairBuffer();
        pairBuffer.putPair(-362, mode);
        pairBuffer.putPair(-433, style);
        pairBuffer.putPair(-329, alignment);
        // Spacing is a float, so it goes in with putFloat and is compared with != below.
        pairBuffer.putFloat(-432, spacing);
        int lib = pairBuffer.toAttLib(268435476, -1);
        if (length2 > 1) {
            for (int i2 = 1; i2 < length2; i2++) {
                int mask = attributeTable.newAttrSet(-1);
                if (mode != wordArtShapes[i2].getMode()) {
                    attributeTable.removeAttrKey(mask, -362);
                }
                if (style != wordArtShapes[i2].getStyle()) {
                    attributeTable.removeAttrKey(mask, -433);
                }
                if (alignment != wordArtShapes[i2].getAlignment()) {
                    attributeTable.removeAttrKey(mask, -329);
                }
                if (spacing != wordArtShapes[i2].getSpacing()) {
                    attributeTable.removeAttrKey(mask, -432);
                }
                lib = attributeTable.addAttrRow(mask, 268435476, lib);
            }
        }
        return lib;
    }

    /**
     * Builds a lib of rotation, hide, both flips, lock ratio, half-drag and print mode from the
     * first flattened object. Keys whose values differ in later objects are removed. Example: with
     * rotations of 30 and 45 degrees, key -457 is removed on the second object's pass, and equal
     * keys are kept.
     */
    public static int getCommonTransformAttLib(AttrTable attributeTable, ISolidObject[] solidObjectArr) {
        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(solidObjectArr);
        if (flatObjects == null || flatObjects.length == 0) {
            return -1;
        }
        int length = flatObjects.length;
        float rotateAngle = flatObjects[0].getRotateAngle();
        int hide = flatObjects[0].getHide();
        boolean horizontalFlip = flatObjects[0].isHorizontalFlip();
        boolean verticalFlip = flatObjects[0].isVerticalFlip();
        int lockRatio = flatObjects[0].getLockRatio();
        int halfDrag = flatObjects[0].getHalfDrag();
        int printMode = flatObjects[0].getPrintMode();
        ShortPairBuffer pairBuffer = attributeTable.getPairBuffer();
        pairBuffer.putFloat(-457, rotateAngle);
        pairBuffer.putPair(-294, hide);
        // The flips are booleans, so they are stored as 1 or 0.
        pairBuffer.putPair(-415, horizontalFlip ? 1 : 0);
        pairBuffer.putPair(-416, verticalFlip ? 1 : 0);
        pairBuffer.putPair(-417, lockRatio);
        pairBuffer.putPair(-418, halfDrag);
        pairBuffer.putPair(-419, printMode);
        int lib = pairBuffer.toAttLib(268435471, -1);
        if (length>1) {
            for (int i = 1; i < length; i++) {
                int mask = attributeTable.newAttrSet(-1);
                if (rotateAngle != flatObjects[i].getRotateAngle()) {
                    attributeTable.removeAttrKey(mask, -457);
                }
                if (hide != flatObjects[i].getHide()) {
                    attributeTable.removeAttrKey(mask, -294);
                }
                if (horizontalFlip != flatObjects[i].isHorizontalFlip()) {
                    attributeTable.removeAttrKey(mask, -415);
                }
                if (verticalFlip != flatObjects[i].isVerticalFlip()) {
                    attributeTable.removeAttrKey(mask, -416);
                }
                if (lockRatio != flatObjects[i].getLockRatio()) {
                    attributeTable.removeAttrKey(mask, -417);
                }
                if (halfDrag != flatObjects[i].getHalfDrag()) {
                    attributeTable.removeAttrKey(mask, -418);
                }
                if (printMode != flatObjects[i].getPrintMode()) {
                    attributeTable.removeAttrKey(mask, -419);
                }
                lib = attributeTable.addAttrRow(mask, 268435471, lib);
            }
        }
        return lib;
    }

    /**
     * True only when every object's shape reports isArrowOK. A single object returns its own
     * value, and a false first value returns false at the first loop pass. Every getShapeByPointer
     * result must be non-null.
     */
    public static boolean areArrowsOK(ISolidObject[] objects) {
        boolean arrowOK = objects[0].getShapeByPointer().isArrowOK();
        int length = objects.length;
        for (int i = 1; i < length; i++) {
            if (!arrowOK || !objects[i].getShapeByPointer().isArrowOK()) {
                return false;
            }
        }
        return arrowOK;
    }

    /**
     * True when every shape has the same begin-arrow size as the first. A single object gives
     * true, and an empty array throws at index 0.
     */
    public static boolean isSameBeginArrowSize(ISolidObject[] objects) {
        int beginArrowSize = objects[0].getShapeByPointer().getBeginArrowSize();
        int length = objects.length;
        for (int i = 1; i < length; i++) {
            if (beginArrowSize != objects[i].getShapeByPointer().getBeginArrowSize()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same check as isSameBeginArrowSize, applied to the begin-arrow style.
     */
    public static boolean isSameBeginArrowStyle(ISolidObject[] objects) {
        int beginArrowStyle = objects[0].getShapeByPointer().getBeginArrowStyle();
        int length = objects.length;
        for (int i = 1; i < length; i++) {
            if (beginArrowStyle != objects[i].getShapeByPointer().getBeginArrowStyle()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same check, applied to the end-arrow size.
     */
    public static boolean isSameEndArrowSize(ISolidObject[] objects) {
        int endArrowSize = objects[0].getShapeByPointer().getEndArrowSize();
        int length = objects.length;
        for (int i = 1; i < length; i++) {
            if (endArrowSize != objects[i].getShapeByPointer().getEndArrowSize()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same check, applied to the end-arrow style.
     */
    public static boolean isSameEndArrowStyle(ISolidObject[] objects) {
        int endArrowStyle = objects[0].getShapeByPointer().getEndArrowStyle();
        int length = objects.length;
        for (int i = 1; i < length; i++) {
            if (endArrowStyle != objects[i].getShapeByPointer().getEndArrowStyle()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares getCellPosition on the solid objects themselves, not on their shapes. An empty
     * array throws, and a single object gives true.
     */
    public static boolean isSameCellPosition(ISolidObject[] objects) {
        int cellPosition = objects[0].getCellPosition();
        int length = objects.length;
        for (int i = 1; i < length; i++) {
            if (cellPosition != objects[i].getCellPosition()) {
                return false;
            }
        }
        return true;
    }
}
