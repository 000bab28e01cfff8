/*
 * Writes drawing data out as nested records. writeSegment emits a 1035 record wrapping a 61440
 * record whose body comes from a HeaderWriter. writeTable emits a 1036 record wrapping a 61442
 * record whose body a TableWriter produces from an ordered selection of the sheet's objects. Both
 * write the two headers first and patch their lengths once the body size is known. Before
 * selecting objects, writeTable rebuilds the ShapeRenderState's placeholder map from the sheet's
 * animations, and the one TableWriter is re-initialised on each call.
 */
package app.drawing.reader;

import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.doc.field.ShapeRenderState;
import app.slide.layout.SheetModel;
import app.slide.layout.GridKey;
import app.slide.layout.SlideLayout;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import animation.effect.AnimationEffect;
import app.imagecache.DocumentModel;
import app.core.io.DataStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SegmentWriter {
    private AppContext2 application;
    private ShapeRenderState options;
    private TableWriter tableWriter;
    private PaintState context;

    public SegmentWriter(AppContext2 app, PaintState ctx, ShapeRenderState opts) {
        application = app;
        context = ctx;
        options = opts;
    }

    public void writeSegment(DataStream output, DocumentModel docModel) throws IOException {
        int startPos = output.available();
        ObjectLayouter.writeAnchorIndices(1035, 15, 0, output);
        ObjectLayouter.writeAnchorIndices(61440, 15, 0, output);
        HeaderWriter headerWriter = new HeaderWriter(output, context, docModel);
        headerWriter.write((byte)2, docModel.getDocument());
        // patch the lengths of both record headers written above
        int length = output.available() - startPos;
        // The offsets 4 and 12 put each header at 8 bytes with its length at byte 4, so the outer
        // length leaves out 8 bytes and the inner one 16: 100 bytes written gives 92 and 84.
        output.writeShortAt(startPos + 4, length - 8);
        output.writeShortAt(startPos + 12, length - 16);
    }

    public void writeTable(SheetModel sheet, DataStream output, boolean flag) throws IOException {
        if (sheet == null) {
            return;
        }
        ISolidObject[] objects = sheet.getChildren();
        ISolidObject[] filtered = null;
        // With flag false, the list is built only when objects is non-null, so objects cannot be
        // null inside the !flag branch; with flag set, the grid key can supply objects even when
        // the sheet has none.
        if (objects != null || flag) {
            assignPlaceHolders(sheet);
            ArrayList list = new ArrayList();
            int n;
            // Without flag, every top-level object (no parent) is listed, holders included.
            if (!flag) {
                n = objects.length;
                for (int i = 0; i < n; i++) {
                    if (objects[i].getParentObject() == null) {
                        list.add(objects[i]);
                    }
                }
            } else {
                // With flag, the sheet must be a SlideLayout. The list order is: grid top-level
                // non-holders (skipped for a locked sheet), the sheet's own top-level non-holders,
                // the grid's placeholders, then sheet objects of placeholder type 6, 7 or 8.
                // writeRecords receives them in this order.
                GridKey grid = ((SlideLayout)sheet).getGridKey();
                ISolidObject[] gridObjects = grid.getChildren();
                if (gridObjects != null) {
                    if (!sheet.isLocked()) {
                        n = gridObjects.length;
                        for (int i = 0; i < n; i++) {
                            if (gridObjects[i].getParentObject() == null && !gridObjects[i].isHolder()) {
                                list.add(gridObjects[i]);
                            }
                        }
                    }
                    if (objects != null) {
                        n = objects.length;
                        for (int i = 0; i < n; i++) {
                            if (objects[i].getParentObject() == null && !objects[i].isHolder()) {
                                list.add(objects[i]);
                            }
                        }
                    }
                    ISolidObject[] placeholders = grid.getPlaceholderObjects();
                    if (placeholders != null) {
                        for (ISolidObject object : placeholders) {
                            list.add(object);
                        }
                    }
                    if (objects != null) {
                        n = objects.length;
                        for (int i = 0; i < n; i++) {
                            int type = objects[i].getPlaceHolderType();
                            if (type == 6 || type == 7 || type == 8) {
                                list.add(objects[i]);
                            }
                        }
                    }
                } else if (objects != null) {
                    n = objects.length;
                    for (int i = 0; i < n; i++) {
                        if (objects[i].getParentObject() == null && !objects[i].isHolder()) {
                            list.add(objects[i]);
                        }
                    }
                    n = objects.length;
                    for (int i = 0; i < n; i++) {
                        int type = objects[i].getPlaceHolderType();
                        if (type == 6 || type == 7 || type == 8) {
                            list.add(objects[i]);
                        }
                    }
                }
            }
            n = list.size();
            // An empty list leaves filtered null, and writeRecords is called with null.
            if (list.size() > 0) {
                filtered = new ISolidObject[n];
                list.toArray(filtered);
            }
        }
        context.flushState();
        int startPos = output.available();
        ObjectLayouter.writeAnchorIndices(1036, 15, 0, output);
        ObjectLayouter.writeAnchorIndices(61442, 15, 0, output);
        // The TableWriter is built once; later calls release it and re-init it with the same
        // application and context.
        if (tableWriter == null) {
            tableWriter = new TableWriter(application, (byte)2, context);
        } else {
            tableWriter.release();
            tableWriter.init(application, (byte)2, context);
        }
        // writeCells runs before writeRecords, and only writeRecords is given the output stream.
        tableWriter.writeCells(sheet, options);
        tableWriter.writeRecords(filtered, true, output);
        int length = output.available() - startPos;
        // Same patch as in writeSegment: the 1036 length leaves out its own 8-byte header, and the
        // 61442 length leaves out both headers.
        output.writeShortAt(startPos + 4, length - 8);
        output.writeShortAt(startPos + 12, length - 16);
    }

    /**
     * Fills options.placeholderMap with the first qualifying animation effect for each key, and
     * sets each kept effect's z-order to the index of the segment or trigger group it came from.
     * Scheme effects are added first, so for a shared key they win over trigger-group effects.
     */
    private void assignPlaceHolders(SheetModel sheet) {
        AnimationItemList animList = sheet.getAnimationList();
        // Without an animation list, the flags and map already on options are left as they were.
        if (animList == null) {
            return;
        }
        options.placeholderFlags = 0;
        options.placeholderMap = new HashMap();
        AnimationScheme anims = animList.getScheme();
        AnimationEffect effect;
        if (anims != null) {
            Vector boundaries = anims.getBoundaries();
            // Neighbouring boundary values mark effect index ranges: boundaries [0, 2, 5] give
            // segment 0 = indices 0..1 and segment 1 = indices 2..4, so n boundaries make n-1
            // segments.
            int size = boundaries.size() - 1;
            for (int si = 0; si < size; si++) {
                int start = ((Integer)boundaries.get(si));
                int end = ((Integer)boundaries.get(si + 1));
                for (int i = start; i < end; i++) {
                    effect = anims.getEffect(i);
                    int key = anims.getObjectId(i);
                    // Only effect types 0 and 4 are kept, and a key already present keeps its
                    // first effect.
                    if (effect != null && (effect.getEffectType() == 0 || effect.getEffectType() == 4) && !options.placeholderMap.containsKey(key)) {
                        effect.setZOrder(si);
                        options.placeholderMap.put(key, effect);
                    }
                }
            }
        }
        int[][] slots = animList.getTriggerGroups();
        if (slots != null) {
            int size = slots.length;
            for (int si = 0; si < size; si++) {
                // The last entry of each group is not visited, so a group of length 1 contributes
                // nothing.
                int slotCount = slots[si].length - 1;
                for (int y = 0; y < slotCount; y++) {
                    effect = animList.getEffect(si, y);
                    if (effect != null && effect.getEffectType() == 4) {
                        // Trigger effects are keyed by getRepeatType() rather than an object id,
                        // in the same map as the scheme effects.
                        int flags16384 = effect.getRepeatType();
                        if (!options.placeholderMap.containsKey(flags16384)) {
                            effect.setZOrder(si);
                            options.placeholderMap.put(flags16384, effect);
                        }
                    }
                }
            }
        }
    }
}
