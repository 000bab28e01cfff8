/*
 * Edits the shadow, reflection and shine attribute sets of drawing objects and packages each
 * change as an undoable compound edit. The entry points take the mediator's editable selection, or
 * a given one. Each builds a BarcodeEditCommand over it and adds the result of a worker method run
 * on the flattened objects. It then ends the edit and, for most entry points or when isForward is
 * set, fires the undo update, synchronizes state and sends a selection event. Each worker builds a
 * ShapeSnapshot before touching any object, then for each eligible object reads a row and library
 * index from the object's shared AttrTable, writes new keys and stores the returned index back on
 * the object. Many workers also pass the requested value to ViewUpdater, some only while the main
 * control is recording.
 */
package app.shape.edit;

import app.shape.draw.ShapeUtil;
import app.macro.support.view.ViewUpdater;
import app.clipboard.SelectionEvent;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.shape.geom.ShapeTypes;
import sheet.edit.ActionList;
import sheet.edit.Command;
import sheet.edit.CompoundEdit;
import app.props.ColorScheme;
import app.view.layout.DrawObject;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CropUtil;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;

/**
 * Has no fields; all state that these methods read or change lives in each object's AttrTable and
 * in the mediator.
 */
public class ShadowActions {
    /**
     * Writes the given shadow color, transparency and color scheme into the shadow set of every
     * object that passes supportsShadow. It marks the shadow image for rebuild only when the color
     * actually changes, and returns the snapshot taken before any write.
     */
    public static final ActionList applyShadowColor(IShapeMediator mediator, ISolidObject[] objects, Color color, int transparencyPct, ColorScheme scheme) {
        // Built before the loop, so it is constructed while the objects still hold their old
        // attribute indexes.
        ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
        AttrTable attrTable = null;
        Color unsetColor = null;
        ISolidObject[] targets = objects;
        int index = 0;

        for (int count = objects.length; index < count; ++index) {
            ISolidObject shapeObject = targets[index];
            if (ShapeUtils.supportsShadow(shapeObject)) {
                attrTable = shapeObject.getShareAttLib();
                int attrRow = shapeObject.getShadowAttRow();
                int attrIndex = shapeObject.getShadowAttLib();
                DrawObject drawObject = shapeObject.getParent();
                // The current color is resolved against the parent's palette and color map; an
                // object with no parent falls back to the main control's default style and no
                // color map.
                Color colorValue = ListFormatUtil.resolveBulletColor(attrTable, attrRow, attrIndex,
                        drawObject == null ? mediator.getMainControl().getDefaultStyle() : drawObject.getPalette(), 0,
                        drawObject == null ? null : drawObject.getColorMap());
                // Marks the shadow image for rebuild only on a real change: old null and new red
                // sets the flag, old red and new red does not, and old null and new null does not.
                if ((colorValue == null ^ color == null) || colorValue != null && color != null && !colorValue.equals(color)) {
                    shapeObject.setShadowImageFlag(true);
                }

                // Read from the old index before any pair is queued, so the check below sees the
                // shadow type as it was.
                int listLevel = ListFormatUtil.getListLevel(attrTable, attrRow, attrIndex);
                // Pairs are queued in the table's buffer and only written by flushTo below, which
                // returns the new index; every pair for this object must be queued before that
                // call.
                ShortPairBuffer buffer = attrTable.getPairBuffer();
                buffer.putPair(-445, 1);
                if (listLevel == 20) {
                    buffer.putPair(-444, 13);
                }

                buffer.putPair(-441, transparencyPct);
                buffer.putPair(-440, color == null ? null : color.getRGB());
                // Each object registers the scheme again through addObject; with no scheme, -1 is
                // stored under key 193.
                if (scheme != null) {
                    buffer.putPair(193, attrTable.addObject(scheme, 536870986));
                } else {
                    buffer.putPair(193, -1);
                }

                // The index returned by flushTo replaces the old one on the object; leaving the
                // old index would drop the queued pairs from this object.
                attrIndex = buffer.flushTo(attrRow, attrIndex);
                shapeObject.setShadowAttLib(attrIndex);
                // After the shadow set changes, the 3D set's index is re-resolved with the false
                // flag and stored back.
                int threeDRow = shapeObject.getThreeDAttRow();
                attrIndex = shapeObject.getThreeDAttLib();
                attrIndex = CellAttributes2.resolveIndex(attrTable, threeDRow, attrIndex, false);
                shapeObject.setThreeDAttLib(attrIndex);
                shapeObject.setShowBoundsChanged(true);
            }
        }

        // Reports the requested color and transparency even when no object in the array supported
        // a shadow.
        ViewUpdater.updateShadowColor(mediator.getMainControl(), color, transparencyPct);
        return snapshot;
    }

    /**
     * Flips key -439 of the shadow set on every object that passes supportsShadow, and always
     * marks its shadow image for rebuild.
     */
    public static final ActionList setShadowTransparency(IShapeMediator mediator, ISolidObject[] objects) {
        ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
        AttrTable attrTable = null;
        Color unsetColor = null;
        int index = 0;

        for (int count = objects.length; index < count; ++index) {
            ISolidObject shapeObject = objects[index];
            if (ShapeUtils.supportsShadow(shapeObject)) {
                attrTable = objects[index].getShareAttLib();
                shapeObject.setShadowImageFlag(true);
                int attrRow = shapeObject.getShadowAttRow();
                int attrIndex = shapeObject.getShadowAttLib();
                int listLevel = ListFormatUtil.getListLevel(attrTable, attrRow, attrIndex);
                // The current key value is read through getBulletSize on the shadow row and index.
                int transparencyValue = ListFormatUtil.getBulletSize(attrTable, attrRow, attrIndex);
                ShortPairBuffer buffer = attrTable.getPairBuffer();
                buffer.putPair(-445, 1);
                if (listLevel == 20) {
                    buffer.putPair(-444, 13);
                }

                // Example: a current value of 128 becomes 255, while 255, or any other value such
                // as 0, becomes 128.
                buffer.putPair(-439, transparencyValue == 128 ? 255 : 128);
                attrIndex = buffer.flushTo(attrRow, attrIndex);
                shapeObject.setShadowAttLib(attrIndex);
                int threeDRow = shapeObject.getThreeDAttRow();
                attrIndex = shapeObject.getThreeDAttLib();
                attrIndex = CellAttributes2.resolveIndex(attrTable, threeDRow, attrIndex, false);
                shapeObject.setThreeDAttLib(attrIndex);
                shapeObject.setShowBoundsChanged(true);
            }
        }

        return snapshot;
    }

    /**
     * Switches the shadow type of objects to hasChanged. Type 20 only rewrites the level. Any
     * other type writes a full set of keys, removes keys that no longer apply and may update the
     * line settings.
     */
    public static final Command applyShadowStyle(IShapeMediator mediator, ISolidObject[] objects, int hasChanged) {
        ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
        AttrTable attrTable = null;
        Color unsetColor = null;
        ISolidObject[] targets = objects;
        int index = 0;

        for (int count = objects.length; index < count; ++index) {
            ISolidObject shapeObject = targets[index];
            // Eligibility depends on the requested type as well as the object, unlike the other
            // shadow workers.
            if (ShapeUtils.supportsShadowType(shapeObject, hasChanged)) {
                attrTable = shapeObject.getShareAttLib();
                int attrRow = shapeObject.getShadowAttRow();
                int attrIndex = shapeObject.getShadowAttLib();
                int listLevel = ListFormatUtil.getListLevel(attrTable, attrRow, attrIndex);
                // Types 12, 16 and 17 form one group. Moving from 12 to 16 stays inside it and
                // does not set the flag. Moving from 5 to 16 crosses the group boundary and does.
                boolean isSpecialType = hasChanged == 12 || hasChanged == 16 || hasChanged == 17;
                boolean wasSpecialType = listLevel == 12 || listLevel == 16 || listLevel == 17;
                // Leaving type 20 also sets the flag: 20 to 5 crosses no group, but listLevel is
                // 20 and hasChanged is not.
                if (isSpecialType ^ wasSpecialType || listLevel == 20 && hasChanged != 20) {
                    shapeObject.setShadowImageFlag(true);
                }

                // Any type other than 20 rewrites the set in full, and the offsets under -443 and
                // -442 are reset to zero.
                if (hasChanged != 20) {
                    ShortPairBuffer buffer = attrTable.getPairBuffer();
                    buffer.putPair(-445, 1);
                    buffer.putPair(-444, hasChanged);
                    buffer.putPair(-443, 0);
                    buffer.putPair(-442, 0);
                    // Types 16 and 17 get 255 under -439; all other types get 128.
                    if (hasChanged != 16 && hasChanged != 17) {
                        buffer.putPair(-439, 128);
                    } else {
                        buffer.putPair(-439, 255);
                    }

                    attrIndex = buffer.flushTo(attrRow, attrIndex);
                    boolean wasInnerType = listLevel == 16 || listLevel == 17;
                    boolean isInnerType = hasChanged == 16 || hasChanged == 17;
                    // The removal set is sized to the removals queued below. From 12 to 16 the
                    // type moves into the 16/17 group, giving 6 keys. From 16 to 17 it stays
                    // inside, giving 3.
                    int removalSize = wasInnerType ^ isInnerType ? 6 : 3;
                    int removal = attrTable.newAttrSet(removalSize);
                    attrTable.removeAttrKey(removal, -492);
                    attrTable.removeAttrKey(removal, -493);
                    attrTable.removeAttrKey(removal, -490);
                    wasInnerType = listLevel == 16 || listLevel == 17;
                    isInnerType = hasChanged == 16 || hasChanged == 17;
                    // Only a move into or out of the 16/17 group also drops the color,
                    // transparency and scheme keys, so they are kept when switching within a
                    // group.
                    if (wasInnerType ^ isInnerType) {
                        attrTable.removeAttrKey(removal, -440);
                        attrTable.removeAttrKey(removal, -441);
                        attrTable.removeAttrKey(removal, 193);
                    }

                    // The removals are applied to the index that flushTo just returned, so they
                    // take effect after the new pairs are written.
                    attrIndex = attrTable.addAttrRow(removal, attrRow, attrIndex);
                    shapeObject.setShadowAttLib(attrIndex);
                    // For types 16 and 17, an object that cannot take arrows or is a line shape,
                    // and whose fill is visible, has its other-line index recomputed from the fill
                    // row.
                    if (hasChanged == 16 || hasChanged == 17) {
                        int fillRow = shapeObject.getFillAttRow();
                        if ((!shapeObject.getShapeByPointer().isArrowOK() || ShapeTypes.isLineShape(shapeObject.getShapeType(), false))
                                && CellAttributes3.isFillVisible(attrTable, fillRow, shapeObject.getFillAttLib())) {
                            int lineOtherLib = shapeObject.getLineInfo().updateLineOtherLib(attrTable, fillRow, shapeObject.getLineOtherLib(), false);
                            shapeObject.setLineOtherLib(lineOtherLib);
                        }
                    }

                    int threeDRow = shapeObject.getThreeDAttRow();
                    int threeDLib = shapeObject.getThreeDAttLib();
                    threeDLib = CellAttributes2.resolveIndex(attrTable, threeDRow, threeDLib, false);
                    shapeObject.setThreeDAttLib(threeDLib);
                } else {
                    // Type 20 only rewrites the level; offsets, color and the 3D set are left as
                    // they are.
                    attrIndex = shapeObject.getShadowAttLib();
                    attrIndex = ListFormatUtil.setListLevel(attrTable, attrRow, attrIndex, hasChanged);
                    shapeObject.setShadowAttLib(attrIndex);
                }

                // Both branches flag the path for recalculation and the bounds for refresh.
                shapeObject.setRecalPath(true);
                shapeObject.setShowBoundsChanged(true);
            }
        }

        // Reports the requested type even when no object was eligible.
        ViewUpdater.updateShadowType(mediator.getMainControl(), hasChanged);
        return snapshot;
    }

    /**
     * Applies a packed parameter array to the shadow sets. values[0] is an Integer mode, values[1]
     * a Color, values[2] a float array of at least nine entries with an optional tenth, and
     * values[3] a ColorScheme. The mode decides whether alignment, color and margins are set or
     * reset.
     */
    public static final Command applyShadowParams(IShapeMediator mediator, ISolidObject[] objects, Object[] values) {
        int one = 1;
        int two = 2;
        ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
        AttrTable attrTable = null;
        Color unsetColor = null;
        // A null array returns the snapshot without touching anything; a non-null array must hold
        // at least one object because the layout mode is read from the first.
        if (objects == null) {
            return snapshot;
        } else {
            // The layout mode of the first object's sheet settings is used for every object in the
            // array.
            int layoutMode = objects[0].getCellObjectSheet().getBinder().getSettings().getLayoutMode();
            int count = objects.length;

            for (int index = 0; index < count; ++index) {
                ISolidObject shapeObject = objects[index];
                int objectType = shapeObject.getObjectType();
                // A lone object is always edited. In a larger array, objects of type 24, 25, 26,
                // 27 or 33 are skipped, and so are objects that are PG free tables with content.
                if (count <= 1 || (!shapeObject.isPGFreeTable() || !shapeObject.hasContent()) && objectType != 27 && objectType != 25 && objectType != 26 && objectType != 33 && objectType != 24) {
                    attrTable = shapeObject.getShareAttLib();
                    // The same flag array is handed to applyLayoutAtt before the edit and to
                    // syncMasterAttLibs after it, both only in layout mode 2.
                    int[] layoutFlags = {2};
                    if (layoutMode == 2) {
                        ShapeUtil.applyLayoutAtt(objects[index], layoutFlags);
                    }

                    int attrRow = shapeObject.getShadowAttRow();
                    int attrIndex = shapeObject.getShadowAttLib();
                    int listLevel = (Integer) values[0];
                    if (listLevel >= 0) {
                        // Any non-negative mode, including 0 and 1000, clears key -445 to 0; mode
                        // -1 leaves it untouched.
                        attrIndex = attrTable.setAttribute(attrRow, attrIndex, -445, 0);
                    }

                    boolean hasApply = false;
                    if (listLevel != -1) {
                        int alignment = ListFormatUtil.getListAlignment(attrTable, attrRow, attrIndex);
                        // Mode 1000 keeps an existing alignment. With a stored alignment of 3,
                        // hasApply becomes true and 3 is written back. With 0 stored, hasApply
                        // stays false and alignment 1 is written.
                        if (listLevel == 1000) {
                            hasApply = alignment > 0;
                            listLevel = hasApply ? alignment : 1;
                        }

                        attrIndex = ListFormatUtil.setListAlignment(attrTable, attrRow, attrIndex, listLevel);
                    }

                    // Mode -1 also enters this branch, so only mode 0 takes the reset path below.
                    if (listLevel != 0) {
                        Color shadowColor = (Color) values[1];
                        // The color block runs only when a color is given, and then values[2] must
                        // be a non-null array because its length is read.
                        if (shadowColor != null) {
                            attrIndex = ListFormatUtil.setBulletColor(attrTable, attrRow, attrIndex, shadowColor);
                            float[] colorParams = (float[]) values[2];
                            int transparency = -1;
                            if (colorParams.length >= 10) {
                                transparency = (int) colorParams[9];
                            }

                            // A tenth entry of zero or more writes key -441 and the scheme key
                            // 193. A negative or missing entry removes both keys, the removal of
                            // -441 feeding its index into the removal of 193.
                            if (transparency >= 0) {
                                ColorScheme colorScheme = (ColorScheme) values[3];
                                int colorIndex = attrTable.setAttribute(attrRow, attrIndex, -441, transparency);
                                if (colorScheme != null) {
                                    attrIndex = attrTable.setAttribute(attrRow, colorIndex, 193, attrTable.addObject(colorScheme, 536870986));
                                } else {
                                    attrIndex = attrTable.setAttribute(attrRow, colorIndex, 193, -1);
                                }
                            } else {
                                attrIndex = attrTable.removeAttr(attrRow, attrTable.removeAttr(attrRow, attrIndex, -441), 193);
                            }
                        }

                        // Entries are, in order: number alignment, bullet size, left margin,
                        // right-to-left ratio, top margin, bottom margin, spacing before, spacing
                        // after and line spacing.
                        float[] params = (float[]) values[2];
                        if (params != null) {
                            float numberAlignment = params[0];
                            float bulletSize = params[1];
                            float leftMargin = params[2];
                            float rightRatio = params[3];
                            float topMargin = params[4];
                            float bottomMargin = params[5];
                            float marginWidth = params[6];
                            float marginHeight = params[7];
                            float paddingLeft = params[8];
                            // When an existing alignment was kept, number alignment, top, bottom
                            // and the right ratio are set to NaN so the NaN checks below leave
                            // those settings alone.
                            if (hasApply) {
                                numberAlignment = topMargin = bottomMargin = rightRatio = Float.NaN;
                            }

                            // a NaN value leaves that setting unchanged
                            if (numberAlignment == numberAlignment) {
                                // The float is truncated toward zero before it is stored, so 2.9
                                // becomes 2.
                                attrIndex = ListFormatUtil.setListNumberAlignment(attrTable, attrRow, attrIndex, (int) numberAlignment);
                            }

                            if (bulletSize == bulletSize) {
                                attrIndex = ListFormatUtil.setBulletSize(attrTable, attrRow, attrIndex, (int) bulletSize);
                            }

                            if (marginWidth == marginWidth) {
                                attrIndex = ListFormatUtil.setListSpacingBefore(attrTable, attrRow, attrIndex, marginWidth);
                            }

                            if (marginHeight == marginHeight) {
                                attrIndex = ListFormatUtil.setListSpacingAfter(attrTable, attrRow, attrIndex, marginHeight);
                            }

                            if (paddingLeft == paddingLeft) {
                                attrIndex = ListFormatUtil.setListLineSpacing(attrTable, attrRow, attrIndex, paddingLeft);
                            }

                            // Margins are written only when the resolved mode is 1, which includes
                            // mode 1000 on an object with no stored alignment.
                            if (listLevel == 1) {
                                if (leftMargin == leftMargin) {
                                    float oldLeftMargin = ListFormatUtil.getListLeftMargin(attrTable, attrRow, attrIndex);
                                    // A stored left margin of zero is treated as 1, so the ratio
                                    // below never divides by zero.
                                    if (oldLeftMargin == 0.0F) {
                                        oldLeftMargin = 1.0F;
                                    }

                                    attrIndex = ListFormatUtil.setListLeftMargin(attrTable, attrRow, attrIndex, leftMargin);
                                    // Without a given ratio the old right-to-left ratio is kept.
                                    // An old left of 2, an old right of 6 and a new left of 4 give
                                    // a ratio of 3 and a new right margin of 12. A ratio of 0.5
                                    // with a new left of 4 gives 2.
                                    float rightMargin = rightRatio;
                                    if (rightRatio != rightRatio) {
                                        rightMargin = ListFormatUtil.getListRightMargin(attrTable, attrRow, attrIndex) / oldLeftMargin;
                                    }

                                    rightMargin *= leftMargin;
                                    attrIndex = ListFormatUtil.setListRightMargin(attrTable, attrRow, attrIndex, rightMargin);
                                }

                                if (topMargin == topMargin) {
                                    attrIndex = ListFormatUtil.setListTopMargin(attrTable, attrRow, attrIndex, topMargin);
                                }

                                if (bottomMargin == bottomMargin) {
                                    attrIndex = ListFormatUtil.setListBottomMargin(attrTable, attrRow, attrIndex, bottomMargin);
                                }
                            }
                        }
                    } else {
                        // Mode 0 resets the right margin to 1 and the top and bottom margins to 0,
                        // and clears the shadow image flag.
                        attrIndex = ListFormatUtil.setListRightMargin(attrTable, attrRow, attrIndex, 1.0F);
                        attrIndex = ListFormatUtil.setListTopMargin(attrTable, attrRow, attrIndex, 0.0F);
                        attrIndex = ListFormatUtil.setListBottomMargin(attrTable, attrRow, attrIndex, 0.0F);
                        shapeObject.setShadowImageFlag(false);
                    }

                    // Each setter above returned a new index that fed the next call; only the last
                    // one is stored on the object.
                    shapeObject.setShadowAttLib(attrIndex);
                    // In layout mode 2 the master attribute libraries are synced afterwards for
                    // every object type except 10.
                    if (layoutMode == 2 && (shapeObject == null || shapeObject.getObjectType() != 10)) {
                        AttLibUtil.syncMasterAttLibs(shapeObject, layoutFlags);
                    }

                    shapeObject.setRecalPath(true);
                    shapeObject.setShowBoundsChanged(true);
                }
            }

            // The view updater is notified only while the main control is recording.
            if (mediator != null && mediator.getMainControl().isRecording()) {
                int styleValue = (Integer) values[3];
                ViewUpdater.updateShadowType(mediator.getMainControl(), styleValue);
            }

            return snapshot;
        }
    }

    /**
     * Moves the shadow relative to its current offset by delegating with absolute set to false.
     */
    public static final ActionList moveShadow(IShapeMediator mediator, ISolidObject[] objects, int deltaX, int deltaY) {
        return setShadowOffset(mediator, objects, deltaX, deltaY, false);
    }

    /**
     * Sets or shifts the shadow offset under keys -443 and -442 for each object that passes
     * supportsShadow. With absolute false the deltas are added to the stored offsets; with true
     * they replace them.
     */
    public static final ActionList setShadowOffset(IShapeMediator mediator, ISolidObject[] objects, int deltaX, int deltaY, boolean absolute) {
        ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
        AttrTable attrTable = null;
        Color unsetColor = null;
        ISolidObject[] targets = objects;
        int i = 0;

        for (int count = objects.length; i < count; ++i) {
            ISolidObject shapeObject = targets[i];
            if (ShapeUtils.supportsShadow(shapeObject)) {
                attrTable = shapeObject.getShareAttLib();
                int attrRow = shapeObject.getShadowAttRow();
                int attLib = shapeObject.getShadowAttLib();
                int listLevel = ListFormatUtil.getListLevel(attrTable, attrRow, attLib);
                ShortPairBuffer pairBuffer = attrTable.getPairBuffer();
                pairBuffer.putPair(-445, 1);
                // When the current type is 20, key -444 is also written with 13 along with -445.
                if (listLevel == 20) {
                    pairBuffer.putPair(-444, 13);
                }

                // Example: a stored horizontal offset of 3 and deltaX 2 give 5 when relative, and
                // 2 when absolute.
                int offset = deltaX;
                if (!absolute) {
                    int markStyle = ListFormatUtil.getListMarkStyle(attrTable, attrRow, attLib);
                    offset = deltaX + markStyle;
                }

                pairBuffer.putPair(-443, offset);
                offset = deltaY;
                if (!absolute) {
                    int numberStyle = ListFormatUtil.getListNumberStyle(attrTable, attrRow, attLib);
                    offset = deltaY + numberStyle;
                }

                pairBuffer.putPair(-442, offset);
                // All queued pairs are written at once and the returned index is stored back
                // before the 3D set is re-resolved.
                attLib = pairBuffer.flushTo(attrRow, attLib);
                shapeObject.setShadowAttLib(attLib);
                int threeDRow = shapeObject.getThreeDAttRow();
                attLib = shapeObject.getThreeDAttLib();
                attLib = CellAttributes2.resolveIndex(attrTable, threeDRow, attLib, false);
                shapeObject.setThreeDAttLib(attLib);
                shapeObject.setRecalPath(true);
                shapeObject.setShowBoundsChanged(true);
            }
        }

        // Reports the deltas as passed in, not the resulting offsets.
        ViewUpdater.updateShadowOffset(mediator.getMainControl(), deltaX, deltaY);
        return snapshot;
    }

    /**
     * Turns shadows on across the objects unless every object already has one, in which case it
     * turns them off. The decision is made once for the whole array in a first pass and applied in
     * a second.
     */
    public static final ActionList switchShadowState(IShapeMediator mediator, ISolidObject[] objects) {
        ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
        AttrTable attrTable = null;
        Color unsetColor = null;
        if (objects != null) {
            ISolidObject[] targets = objects;
            boolean hasAlpha = false;
            boolean hasNoAlpha = false;
            int index = 0;

            // The first pass sorts objects into those with a shadow and those without, and stops
            // as soon as both kinds are seen, since the result cannot change after that.
            for (int count = objects.length; index < count; ++index) {
                ISolidObject shapeObject = targets[index];
                attrTable = shapeObject.getShareAttLib();
                if (ObjectFilters.hasShadow(shapeObject)) {
                    hasAlpha = true;
                } else {
                    hasNoAlpha = true;
                }

                if (hasAlpha && hasNoAlpha) {
                    break;
                }
            }

            targets = objects;
            index = 0;

            for (int count = objects.length; index < count; ++index) {
                ISolidObject shapeObject = targets[index];
                // Every object has its bounds flagged, including ones skipped later by continue.
                shapeObject.setShowBoundsChanged(true);
                attrTable = shapeObject.getShareAttLib();
                int rowIndex = shapeObject.getShadowAttRow();
                int attrType = shapeObject.getShadowAttLib();
                // Objects that cannot take a shadow get only their enabled 3D set re-resolved.
                if (ShapeUtils.supportsShadow(shapeObject)) {
                    // shadows are removed only when every object already has one
                    if (hasAlpha && hasNoAlpha || !hasAlpha || hasNoAlpha) {
                        // An object whose shadow is already enabled is skipped, and continue also
                        // skips its path recalculation below.
                        if (ListFormatUtil.isListEnabled(attrTable, rowIndex, attrType)) {
                            continue;
                        }

                        int rowThreed = shapeObject.getThreeDAttRow();
                        int valThreed = shapeObject.getThreeDAttLib();
                        // The 3D index is re-resolved only when the 3D set is enabled at the
                        // current index.
                        if (CellAttributes2.isEnabledAt(attrTable, rowThreed, valThreed)) {
                            rowThreed = shapeObject.getThreeDAttRow();
                            valThreed = shapeObject.getThreeDAttLib();
                            valThreed = CellAttributes2.resolveIndex(attrTable, rowThreed, valThreed, false);
                            shapeObject.setThreeDAttLib(valThreed);
                        }

                        int listLevel = ListFormatUtil.getListLevel(attrTable, rowIndex, attrType);
                        ShortPairBuffer pairBuffer = attrTable.getPairBuffer();
                        pairBuffer.putPair(-445, 1);
                        if (listLevel == 20) {
                            pairBuffer.putPair(-444, 13);
                        }

                        attrType = pairBuffer.flushTo(rowIndex, attrType);
                        shapeObject.setShadowAttLib(attrType);
                    } else {
                        // Reached only when every object had a shadow; the shadow is disabled
                        // rather than its keys removed.
                        int shadowRow = shapeObject.getShadowAttRow();
                        int shadowLib = shapeObject.getShadowAttLib();
                        shadowLib = ListFormatUtil.setListEnabled(attrTable, shadowRow, shadowLib, false);
                        shapeObject.setShadowAttLib(shadowLib);
                    }
                } else {
                    int rowThreed = shapeObject.getThreeDAttRow();
                    int valThreed = shapeObject.getThreeDAttLib();
                    if (CellAttributes2.isEnabledAt(attrTable, rowThreed, valThreed)) {
                        rowThreed = shapeObject.getThreeDAttRow();
                        valThreed = shapeObject.getThreeDAttLib();
                        valThreed = CellAttributes2.resolveIndex(attrTable, rowThreed, valThreed, false);
                        shapeObject.setThreeDAttLib(valThreed);
                    }
                }

                shapeObject.setRecalPath(true);
            }
        }

        // The toggle is reported even when the array was null and nothing changed.
        ViewUpdater.updateShadowToggle(mediator.getMainControl());
        return snapshot;
    }

    /**
     * Applies the shadow type to the mediator's current selection through applyShadowType.
     */
    public static void applyShadowToSelection(IShapeMediator mediator, int shadowType) {
        ISolidObject[] selection = mediator.getSelectedObjects();
        applyShadowType(mediator, shadowType, selection);
    }

    /**
     * Runs applyShadowParams on the editable selection inside a compound edit. It returns null
     * when obj[1] is null, since that slot is read as the shadow color by the worker.
     */
    public static ActionList applyShadowProperties(IShapeMediator mediator, Object[] obj, boolean isForward) {
        if (obj[1] == null) {
            return null;
        } else {
            ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
            ISolidObject picObj = mediator.getPicObj();
            // A crop edit is built first when a picture object exists, the app type is 1, the
            // first editable object has layout type 6 and the view reports a change; this reads
            // rls[0], so the editable list must be non-empty.
            if (picObj != null && rls[0] != null && mediator.getAppType() == 1 && rls[0].getLayoutType() == 6 && mediator.getView().isPCChange()) {
                CropUtil.buildCropEdit(rls[0], picObj);
            }

            // The worker's snapshot is added and the edit is ended before anything is fired, so
            // listeners receive a finished edit.
            CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls, true);
            Command c = applyShadowParams(mediator, ShapeObjectUtils.flattenObjects(rls), obj);
            ce.addEdit(c);
            ce.end();
            // With isForward false the edit is still built and applied and returned, but no undo
            // update or selection event is fired.
            if (isForward) {
                mediator.fireUndoableEditUpdate(ce, "阴影");
                mediator.synchronizeState(rls);
                if (mediator.getView() != null) {
                    SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
                    mediator.getModel().fireStateChangeEvent(se);
                }
            }

            return ce;
        }
    }

    /**
     * Runs applyReflection on the editable selection inside a compound edit. It returns null for a
     * null array, a NaN state, a request with nothing set, or a state other than 0 or 1.
     */
    public static ActionList applyImageAdjust(IShapeMediator mediator, float[] obj, boolean isForward) {
        if (obj == null) {
            return null;
        } else {
            float state = obj[0];
            if (state != state) {
                return null;
            } else {
                // A negative state with entries 1 to 4 all NaN means nothing to apply. With state
                // -1 and obj[1] at 0.5 this check passes, but the switch below then returns null.
                if (state < 0.0F && obj[1] != obj[1] && obj[2] != obj[2] && obj[3] != obj[3] && obj[4] != obj[4]) {
                    return null;
                }

                // The state is truncated, so 1.7 selects case 1 and -0.5 selects case 0.
                int stateValue = (int) state;
                switch (stateValue) {
                    case 0:
                    case 1:
                        ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
                        ISolidObject picObj = mediator.getPicObj();
                        if (picObj != null && rls[0] != null && mediator.getAppType() == 1 && rls[0].getLayoutType() == 6 && mediator.getView().isPCChange()) {
                            CropUtil.buildCropEdit(rls[0], picObj);
                        }

                        CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls, true);
                        Command c = applyReflection(mediator, ShapeObjectUtils.flattenObjects(rls), obj);
                        ce.addEdit(c);
                        ce.end();
                        if (isForward) {
                            mediator.fireUndoableEditUpdate(ce, "映像");
                            mediator.synchronizeState(rls);
                            if (mediator.getView() != null) {
                                SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
                                mediator.getModel().fireStateChangeEvent(se);
                            }
                        }

                        return ce;
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Runs applyShineColor on the editable selection inside a compound edit; obj[1] must be a
     * float array with at least three entries because they are read before any check.
     */
    public static ActionList applyGlowEffect(IShapeMediator mediator, Object[] obj, boolean isForward) {
        if (obj == null) {
            return null;
        } else {
            Color color = (Color) obj[0];
            float[] param = (float[]) obj[1];
            int styleValue = (int) param[0];
            float glowSize = param[1];
            float glowTransparency = param[2];
            // Returns null only when the style is negative, no color is given and both size and
            // transparency are NaN.
            if (styleValue < 0 && color == null && glowSize != glowSize && glowTransparency != glowTransparency) {
                return null;
            } else {
                ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
                ISolidObject picObj = mediator.getPicObj();
                if (picObj != null && rls[0] != null && mediator.getAppType() == 1 && rls[0].getLayoutType() == 6 && mediator.getView().isPCChange()) {
                    CropUtil.buildCropEdit(rls[0], picObj);
                }

                CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls, true);
                Command c = applyShineColor(mediator, ShapeObjectUtils.flattenObjects(rls), obj);
                ce.addEdit(c);
                ce.end();
                if (isForward) {
                    mediator.fireUndoableEditUpdate(ce, "发光");
                    mediator.synchronizeState(rls);
                    if (mediator.getView() != null) {
                        SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
                        mediator.getModel().fireStateChangeEvent(se);
                    }
                }

                return ce;
            }
        }
    }

    /**
     * Runs applyShineTransparency on the editable selection inside a compound edit; param needs at
     * least two entries, and a third when recording.
     */
    public static ActionList applySoftEdge(IShapeMediator mediator, float[] param, boolean isForward) {
        if (param == null) {
            return null;
        } else {
            int styleValue = (int) param[0];
            float radius = param[1];
            // Returns null only when the style is negative and the radius is NaN.
            if (styleValue < 0 && radius != radius) {
                return null;
            } else {
                ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
                ISolidObject picObj = mediator.getPicObj();
                if (picObj != null && rls[0] != null && mediator.getAppType() == 1 && rls[0].getLayoutType() == 6 && mediator.getView().isPCChange()) {
                    CropUtil.buildCropEdit(rls[0], picObj);
                }

                CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls, true);
                Command c = applyShineTransparency(mediator, ShapeObjectUtils.flattenObjects(rls), param);
                ce.addEdit(c);
                ce.end();
                if (isForward) {
                    mediator.fireUndoableEditUpdate(ce, "柔化边缘");
                    mediator.synchronizeState(rls);
                    if (mediator.getView() != null) {
                        SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
                        mediator.getModel().fireStateChangeEvent(se);
                    }
                }

                return ce;
            }
        }
    }

    /**
     * Applies a shadow type to the given objects and always fires the undo update and selection
     * event, unlike the isForward variants.
     */
    public static void applyShadowType(IShapeMediator mediator, int shadowType, ISolidObject[] selection) {
        ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(selection);
        CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls, true);
        Command c = applyShadowStyle(mediator, ShapeObjectUtils.flattenObjects(rls), shadowType);
        ce.addEdit(c);
        ce.end();
        // Type 20 gets a different undo label from every other type.
        mediator.fireUndoableEditUpdate(ce, shadowType == 20 ? "无阴影" : "阴影");
        mediator.synchronizeState(rls);
        if (mediator.getView() != null) {
            SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
            mediator.getModel().fireStateChangeEvent(se);
        }
    }

    /**
     * Wraps applyShadowColor in a compound edit built with the two-argument constructor, and sends
     * the selection event with its flag false.
     */
    public static void setShadowColor(IShapeMediator mediator, Color color, int transparencyPct, ColorScheme scheme) {
        ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
        CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls);
        ActionList c = applyShadowColor(mediator, ShapeObjectUtils.flattenObjects(rls), color, transparencyPct, scheme);
        ce.addEdit(c);
        ce.end();
        mediator.fireUndoableEditUpdate(ce, "阴影颜色");
        mediator.synchronizeState(rls);
        if (mediator.getView() != null) {
            SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, false);
            mediator.getModel().fireStateChangeEvent(se);
        }
    }

    /**
     * Wraps setShadowTransparency in a compound edit, using the same constructor and event flag as
     * setShadowColor.
     */
    public static void toggleShadowTransparency(IShapeMediator mediator) {
        ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
        CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls);
        ActionList c = setShadowTransparency(mediator, ShapeObjectUtils.flattenObjects(rls));
        ce.addEdit(c);
        ce.end();
        mediator.fireUndoableEditUpdate(ce, "绘图命令");
        mediator.synchronizeState(rls);
        if (mediator.getView() != null) {
            SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, false);
            mediator.getModel().fireStateChangeEvent(se);
        }
    }

    /**
     * Wraps switchShadowState in a compound edit and sends the selection event with its flag true.
     */
    public static void toggleShadow(IShapeMediator mediator) {
        ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
        CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls);
        ActionList c = switchShadowState(mediator, ShapeObjectUtils.flattenObjects(rls));
        ce.addEdit(c);
        ce.end();
        mediator.fireUndoableEditUpdate(ce, "切换阴影");
        mediator.synchronizeState(rls);
        if (mediator.getView() != null) {
            SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
            mediator.getModel().fireStateChangeEvent(se);
        }
    }

    /**
     * Wraps the relative shadow move in a compound edit so each nudge is undone separately.
     */
    public static void nudgeShadow(IShapeMediator mediator, int deltaX, int deltaY) {
        ISolidObject[] rls = ShapeObjectUtils.getEditableObjects(mediator.getSelectedObjects());
        CompoundEdit ce = new BarcodeEditCommand(mediator, rls, rls);
        ActionList c = moveShadow(mediator, ShapeObjectUtils.flattenObjects(rls), deltaX, deltaY);
        ce.addEdit(c);
        ce.end();
        mediator.fireUndoableEditUpdate(ce, "微移阴影");
        mediator.synchronizeState(rls);
        if (mediator.getView() != null) {
            SelectionEvent se = SelectionEvent.obtainMultiFlagged(mediator.getView(), rls, true);
            mediator.getModel().fireStateChangeEvent(se);
        }
    }

    /**
     * Writes reflection settings to each eligible object's reflection set. params holds state,
     * preset, transparency, size and distance, plus a sixth entry read only while recording. It
     * returns null for a null or empty array.
     */
    public static final Command applyReflection(IShapeMediator mediator, ISolidObject[] objects, float[] params) {
        if (objects != null && objects.length != 0) {
            int index = 0;
            ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
            AttrTable attrTable = null;
            Color unsetColor = null;
            int state = (int) params[0];
            float preset = params[1];
            float transparency = params[2];
            float size = params[3];
            float distance = params[4];
            ISolidObject[] targets = objects;
            index = 0;

            for (int count = objects.length; index < count; ++index) {
                ISolidObject shapeObject = targets[index];
                int objectType = shapeObject.getObjectType();
                // The same eligibility filter as applyShadowParams: a lone object is always
                // edited.
                if (count <= 1 || (!shapeObject.isPGFreeTable() || !shapeObject.hasContent()) && objectType != 27 && objectType != 25 && objectType != 26 && objectType != 33 && objectType != 24) {
                    attrTable = shapeObject.getShareAttLib();
                    int reflectRow = shapeObject.getReflectAttRow();
                    int libIndex = shapeObject.getReflectAttLib();
                    // The state is written for every eligible object, including state 0.
                    libIndex = ShapeAttributes.setReflectionState(attrTable, reflectRow, libIndex, state);
                    // State 0 leaves the other reflection settings as they are stored; any other
                    // state writes each setting that is not NaN.
                    if (state != 0) {
                        float value = preset;
                        if (preset == preset) {
                            // The preset is truncated to an int before it is stored.
                            libIndex = ShapeAttributes.setReflectionPreset(attrTable, reflectRow, libIndex, (int) value);
                        }

                        value = transparency;
                        if (transparency == transparency) {
                            libIndex = ShapeAttributes.setReflectionTransparency(attrTable, reflectRow, libIndex, value);
                        }

                        value = size;
                        if (size == size) {
                            libIndex = ShapeAttributes.setReflectionSize(attrTable, reflectRow, libIndex, value);
                        }

                        value = distance;
                        if (distance == distance) {
                            libIndex = ShapeAttributes.setReflectionDistance(attrTable, reflectRow, libIndex, value);
                        }
                    }

                    shapeObject.setReflectAttLib(libIndex);
                    shapeObject.setRecalPath(true);
                    shapeObject.setShowBoundsChanged(true);
                }
            }

            if (mediator != null && mediator.getMainControl().isRecording()) {
                // The sixth entry is read only here, so shorter arrays work when not recording.
                int reflectionValue = (int) params[5];
                ViewUpdater.updateReflection(mediator.getMainControl(), reflectionValue);
            }

            return snapshot;
        } else {
            return null;
        }
    }

    /**
     * Writes glow settings to the shine set. values[0] is a Color, values[1] a float array of
     * state, size, transparency and an optional color transparency, values[2] a ColorScheme, and
     * values[3] an Integer read while recording.
     */
    public static final Command applyShineColor(IShapeMediator mediator, ISolidObject[] objects, Object[] values) {
        if (objects != null && objects.length != 0) {
            int index = 0;
            ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
            AttrTable attrTable = null;
            Color unsetColor = null;
            Color color = (Color) values[0];
            float[] params = (float[]) values[1];
            int state = (int) params[0];
            float size = params[1];
            float transparency = params[2];
            ColorScheme scheme = (ColorScheme) values[2];
            // Starts at -1 so the scheme is added to the table at most once for the whole array.
            int schemeIndex = -1;
            ISolidObject[] targets = objects;
            index = 0;

            for (int count = objects.length; index < count; ++index) {
                ISolidObject shapeObject = targets[index];
                int objectType = shapeObject.getObjectType();
                if (count <= 1 || (!shapeObject.isPGFreeTable() || !shapeObject.hasContent()) && objectType != 27 && objectType != 25 && objectType != 26 && objectType != 33 && objectType != 24) {
                    attrTable = shapeObject.getShareAttLib();
                    int shineRow = shapeObject.getShineAttRow();
                    int shineLib = shapeObject.getShineAttLib();
                    // A negative state keeps the stored style, yet still counts as nonzero below,
                    // so color and sizes are applied.
                    if (state >= 0) {
                        shineLib = ShapeAttributes.setLineStyle(attrTable, shineRow, shineLib, state);
                    }

                    if (state != 0) {
                        if (color != null) {
                            shineLib = ShapeAttributes.setFillColor(attrTable, shineRow, shineLib, color);
                            int colorTransparency = -1;
                            if (params.length >= 4) {
                                colorTransparency = (int) params[3];
                            }

                            // A fourth entry of zero or more writes key -441 and the scheme key
                            // 193; a negative or missing entry removes both keys.
                            if (colorTransparency >= 0) {
                                shineLib = attrTable.setAttribute(shineRow, shineLib, -441, colorTransparency);
                                // the scheme is registered once and shared by all objects
                                if (schemeIndex == -1 && scheme != null) {
                                    schemeIndex = attrTable.addObject(scheme, 536870986);
                                }

                                // With no scheme, -1 is written under key 193.
                                shineLib = attrTable.setAttribute(shineRow, shineLib, 193, schemeIndex);
                            } else {
                                shineLib = attrTable.removeAttr(shineRow, shineLib, -441);
                                shineLib = attrTable.removeAttr(shineRow, shineLib, 193);
                            }
                        }

                        if (transparency == transparency) {
                            // The transparency is truncated to an int before it is stored.
                            shineLib = ShapeAttributes.setTransparency(attrTable, shineRow, shineLib, (int) transparency);
                        }

                        if (size == size) {
                            shineLib = ShapeAttributes.setTiltAngle(attrTable, shineRow, shineLib, size);
                        }
                    }

                    shapeObject.setShineAttLib(shineLib);
                    shapeObject.setRecalPath(true);
                    shapeObject.setShowBoundsChanged(true);
                }
            }

            if (mediator != null && mediator.getMainControl().isRecording()) {
                // values[3] is read only while recording.
                int glowValue = (Integer) values[3];
                ViewUpdater.updateGlow(mediator.getMainControl(), glowValue);
            }

            return snapshot;
        } else {
            return null;
        }
    }

    /**
     * Writes soft edge settings to the shine set. params holds state and radius, plus a third
     * entry read only while recording. It returns null for a null or empty array.
     */
    public static final Command applyShineTransparency(IShapeMediator mediator, ISolidObject[] objects, float[] params) {
        if (objects != null && objects.length != 0) {
            int index = 0;

            ShapeSnapshot snapshot = new ShapeSnapshot(mediator, objects, 0);
            AttrTable attrTable = null;
            Color unsetColor = null;
            int state = (int) params[0];
            float radius = params[1];
            ISolidObject[] targets = objects;
            index = 0;

            for (int count = objects.length; index < count; ++index) {
                ISolidObject shapeObject = targets[index];
                int objectType = shapeObject.getObjectType();
                if (count <= 1 || (!shapeObject.isPGFreeTable() || !shapeObject.hasContent()) && objectType != 27 && objectType != 25 && objectType != 26 && objectType != 33 && objectType != 24) {
                    attrTable = shapeObject.getShareAttLib();
                    int shineRow = shapeObject.getShineAttRow();
                    int shineLib = shapeObject.getShineAttLib();
                    if (state >= 0) {
                        // A negative state keeps the stored width but still applies the radius
                        // below.
                        shineLib = ShapeAttributes.setBorderWidth(attrTable, shineRow, shineLib, state);
                    }

                    if (state != 0) {
                        if (radius == radius) {
                            shineLib = ShapeAttributes.setScaleFactor(attrTable, shineRow, shineLib, radius);
                        }
                    } else {
                        // State 0 resets the scale factor to 100 instead of leaving the old
                        // radius.
                        shineLib = ShapeAttributes.setScaleFactor(attrTable, shineRow, shineLib, 100.0F);
                    }

                    shapeObject.setShineAttLib(shineLib);
                    shapeObject.setRecalPath(true);
                    shapeObject.setShowBoundsChanged(true);
                }
            }

            if (mediator != null && mediator.getMainControl().isRecording()) {
                // The third entry is read only while recording.
                int softEdgeValue = (int) params[2];
                ViewUpdater.updateSoftEdge(mediator.getMainControl(), softEdgeValue);
            }

            return snapshot;
        } else {
            return null;
        }
    }
}
