package emo.chart.control;
import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.elements.attr.ElementHandle;
import app.render.kit.api.DocumentController;
import app.render.kit.api.JalsaLioData;
import app.attrs.TextLeaf;
import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Static helpers for chart state: updating the flag and text of the selected
 * element and resolving the text under the mouse.
 */
public class ChartAccess implements DocumentController {
    private static Color frameColor = new Color(0x57, 0x7C, 0xA4);
    private static Color highlightColor = new Color(157 , 230 , 230, 128);
    private static Rectangle chart_location_rect;

    /**
     * Updates the flag of the selected chart element and, for a single
     * selected object, appends its label text.
     *
     * @param sa     the document data carrying the active selection
     * @param itemId the selected item id
     */
    public static void editSelection(DoorData sa, int itemId) {
        Object[] objects = ChartUtil.getObjectsByType
            (sa, itemId, 720896);

        if(objects == null || objects.length == 0) {
            return;
        }

        if (objects != null){
            // bit 0 of the flags is set only for a single object that has a handle
            int flag2 = CommonKit.getIntAttr(sa, itemId, 786432, 0, -187);
            if(ChartHelper.getHandle(((AdjustAttr)objects[0]), 16236, sa, itemId) != null && objects.length == 1) {
                flag2 = CommonKit.setFlagBit(flag2, true, 0);
            } else {
                flag2 = CommonKit.setFlagBit(flag2, false, 0);
            }
            CommonKit.setIntAttr(sa, itemId, 786432, 0, -187, flag2);
        }

        int oe = objects.length;
        DoorObject ob;

        ob = ChartUtil.findObject(sa, itemId, 786432, 0);
        // An element of type 3670016 keeps the flag update above but never receives text.
        if (ob != null && ob.getDoorsObjectType() == 3670016)
            return;

        // With several selected objects only the flag changes; text is added for exactly one.
        if(oe == 1) {
            int seriesIndex = DoorsUtil.getInt
                (((AdjustAttr)objects[0]).getAttrs(), 16240);

            String value = null;
            ElementHandle lt = null;

            // An index of Integer.MAX_VALUE takes the same path as an odd index; only an even
            // index reads attribute 32758 as the text.
            if(seriesIndex != Integer.MAX_VALUE && (seriesIndex & 0x01) == 0) {
                value = (String)DoorsUtil.getValue(((AdjustAttr)objects[0]).getAttrs(),
                    32758, sa);
            } else {
                lt = ChartHelper.getHandle((AdjustAttr)objects[0], 16236, sa, itemId);
            }

            if(value == null && lt == null) {
                return;
            }
            // This reassignment drops the first lookup, so objects[0] is no longer the selected
            // item.
            objects = ChartUtil.getObjectsByType
                (sa, itemId, 655360);
            if(objects != null && objects.length != 0) {
                String value3 = BorderEditor.getLabelText
                    (sa, itemId, ((CountAttr)objects[0]).getObjectId());
                if(value3 == null) {
                    return;
                }
                // Passing true sets bit 0 again after the append, even when the check above
                // cleared it because the first object had no handle.
                appendLine(sa, itemId, value3,true, ob);
            }
        }
    }

    /**
     * Appends a line of text to the given chart element and sets bit 0 of its
     * flags to {@code obValidS}.
     *
     * @param sa        the document data carrying the active selection
     * @param sAna      the selected item id
     * @param lineText  the text to append (a newline is appended automatically)
     * @param obValidS  the value for bit 0 of the flags
     * @param ob        the element receiving the text
     */
    public static void appendLine(DoorData sa, int sAna, String lineText, boolean obValidS, DoorObject ob) {
        // Type 4325376 replaces the element's whole text with the line; every other type inserts
        // it at the element's insert position and keeps the rest.
        if (ob.getDoorsObjectType() == 4325376)
            ((TextLeaf)ob).setText(lineText.concat("\n").toCharArray());
        else {
            // ensureAttr runs only when the lookup returns a negative index, before the text is
            // written.
            if(CommonKit.getAttrIndex(sa, sAna, 196608, 0x0A) < 0) {
                CommonKit.ensureAttr(sa);
            }
            JalsaLioData tg = (JalsaLioData)ob;

            int p = tg.getInsertPosition();
            ChartUtil.updateText(sa, sAna, 786432, 0, lineText.concat("\n"), p);
        }
        // Both branches reach the flag write and the modified mark.
        int flags = CommonKit.getIntAttr(sa, sAna, 786432, 0, -187);
        flags = CommonKit.setFlagBit(flags, obValidS, 0);
        CommonKit.setIntAttr(sa, sAna, 786432, 0, -187, flags);
        CommonKit.setModified(sa, sAna, true);
    }

    /**
     * Resolves the text for the given mouse event.
     * Returns {@code null} when resolving fails.
     *
     * @param event    the mouse event
     * @param surface  the surface under the mouse
     * @param tooltip  the text passed on to the lookup
     */
    public static String extractText(MouseEvent event, DrawSurface surface, String tooltip) {
        // Any exception, not only a failed lookup, yields null, so callers must accept null.
        try {
            return tooltipAt(event, surface, tooltip);
        } catch(Exception exp) {
            return null;
        }
    }

    
}
