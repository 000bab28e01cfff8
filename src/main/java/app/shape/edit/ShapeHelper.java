package app.shape.edit;

import app.format2.PictureObject;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;

import java.awt.Color;

/**
 * Reads one setting shared by all the selected objects, for the format states and panels that
 * show the selection's current values. A setting the objects do not share reads -1 (a colour null),
 * which those states take as "no value".
 */
public class ShapeHelper {

    /**
     * The begin arrow style of the objects' shapes, or -1 when there are no objects or their
     * styles differ. Same comparison as ShapeAttrs.isSameBeginArrowStyle.
     */
    public static int getBeginArrowStyle(ISolidObject[] objects) {
        if (objects == null || objects.length == 0 || !ShapeAttrs.isSameBeginArrowStyle(objects)) {
            return -1;
        }
        return objects[0].getShapeByPointer().getBeginArrowStyle();
    }

    /**
     * The begin arrow size of the objects' shapes, or -1 when there are no objects or their sizes
     * differ.
     */
    public static int getBeginArrowSize(ISolidObject[] objects) {
        if (objects == null || objects.length == 0 || !ShapeAttrs.isSameBeginArrowSize(objects)) {
            return -1;
        }
        return objects[0].getShapeByPointer().getBeginArrowSize();
    }

    /**
     * The end arrow style of the objects' shapes, or -1 when there are no objects or their styles
     * differ.
     */
    public static int getEndArrowStyle(ISolidObject[] objects) {
        if (objects == null || objects.length == 0 || !ShapeAttrs.isSameEndArrowStyle(objects)) {
            return -1;
        }
        return objects[0].getShapeByPointer().getEndArrowStyle();
    }

    /**
     * The end arrow size of the objects' shapes, or -1 when there are no objects or their sizes
     * differ.
     */
    public static int getEndArrowSize(ISolidObject[] objects) {
        if (objects == null || objects.length == 0 || !ShapeAttrs.isSameEndArrowSize(objects)) {
            return -1;
        }
        return objects[0].getShapeByPointer().getEndArrowSize();
    }

    /**
     * The 3-D depth of the objects the 3-D format applies to (ShapeUtils.isEligible), as
     * ThreeDActions.buildDepth writes it into their 3-D attributes; -1 when none has one or they
     * differ.
     */
    public static int getDepth(ISolidObject[] objects) {
        int depth = -1;
        boolean first = true;
        if (objects == null) {
            return -1;
        }
        for (ISolidObject shape : objects) {
            if (!ShapeUtils.isEligible(shape)) {
                continue;
            }
            int value = CellAttributes.getDepth(shape.getShareAttLib(), shape.getThreeDAttRow(),
                    shape.getThreeDAttLib());
            if (first) {
                depth = value;
                first = false;
            } else if (value != depth) {
                return -1;
            }
        }
        return depth;
    }

    /**
     * The 3-D (depth) colour of the objects the 3-D format applies to, as
     * ThreeDActions.buildFillColor writes it into their 3-D attributes; null when none has one or
     * they differ.
     */
    public static Color getDepthColor(ISolidObject[] objects) {
        Color color = null;
        boolean first = true;
        if (objects == null) {
            return null;
        }
        for (ISolidObject shape : objects) {
            if (!ShapeUtils.isEligible(shape)) {
                continue;
            }
            AttrTable table = shape.getShareAttLib();
            Color value = CellAttributes2.getColor(table, shape.getThreeDAttRow(), shape.getThreeDAttLib());
            if (first) {
                color = value;
                first = false;
            } else if (value == null ? color != null : !value.equals(color)) {
                return null;
            }
        }
        return color;
    }

    /**
     * The rotation in whole degrees shared by every object, or -1 when they differ or there is
     * none (the rule of ShapeAttrState.getRotation, the twin of ShapePropertyState.fetchRotation).
     */
    public static int getRotation(ISolidObject[] objects) {
        if (objects == null || objects.length == 0) {
            return -1;
        }
        int angle = Math.round(objects[0].getRotateAngle()) % 360;
        for (int i = 1; i < objects.length; i++) {
            if (Math.round(objects[i].getRotateAngle()) % 360 != angle) {
                return -1;
            }
        }
        return angle;
    }

    /**
     * The shadow colour of the pictures among the objects (PictureObject.getShadowColor, what
     * ShapeAttrController.setPictureShadowColor sets on each picture); null when there is no
     * picture, none has a shadow colour or they differ.
     */
    public static Color getPictureShadowColor(ISolidObject[] objects) {
        Color color = null;
        boolean first = true;
        if (objects == null) {
            return null;
        }
        for (ISolidObject shape : objects) {
            if (!AttLibUtil.isPicture(shape)) {
                continue;
            }
            Color value = ((PictureObject) shape.getDataByPointer()).getShadowColor();
            if (first) {
                color = value;
                first = false;
            } else if (value == null ? color != null : !value.equals(color)) {
                return null;
            }
        }
        return color;
    }

    /**
     * The colour temperature (in kelvin) of the pictures PictureFormat.setColorTemperature formats
     * (formattable objects that hold a picture), as PictureObject.getColorTemperature reads it; -1
     * when there is no such picture or their values differ.
     */
    public static int getColorTemperature(ISolidObject[] objects) {
        int temperature = -1;
        boolean first = true;
        if (objects == null) {
            return -1;
        }
        for (ISolidObject shape : objects) {
            if (shape == null || !shape.isCanFormat() || !AttLibUtil.isPicture(shape)) {
                continue;
            }
            int value = ((PictureObject) shape.getDataByPointer()).getColorTemperature();
            if (first) {
                temperature = value;
                first = false;
            } else if (value != temperature) {
                return -1;
            }
        }
        return temperature;
    }
}
