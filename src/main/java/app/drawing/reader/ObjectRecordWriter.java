/*
 * Reads one drawing record from the primary stream and acts on its record type. Type 61440 is run
 * through a LayoutContext, and its positions are kept. Type 61442 is run through a reused
 * ShapeRecordReader that fills the given sheet. Any other type leaves the stream where it started.
 * After a 61442 record, the sheet gets its attribute arrays from applyAttributes and its
 * placeholder layout positions from applyLayout, and the stream is moved past the record even when
 * reading throws. The ShapeContext is shared by all calls, and release drops the reader, clears
 * the context and nulls every reference, so the object is unusable afterwards.
 */
package app.drawing.reader;

import emo.interfaces.graphics.ISolidObject;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import app.imagecache.DocumentModel;
import app.doc.field.FieldWriter;
import app.doc.field.RecordDecoder;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SlideMaster;
import app.shape.attr.AttributeDefaults;
import app.shape.draw.ShapeUtil;
import app.core.io.DataStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class ObjectRecordWriter {
    private DataStream primary;
    private DataStream secondary;
    private ShapeContext context;
    /**
     * Created on the first 61442 record; later records reset and re-initialise the same reader
     * instead of building a new one, until release drops it.
     */
    private ShapeRecordReader encoder;
    private DoorData document;
    private PictureExporter options;
    /**
     * Set only by a 61440 record from the LayoutContext; records of other types leave the previous
     * value, initially null.
     */
    public int[] positions;

    public ObjectRecordWriter(DataStream primaryStream, DataStream secondaryStream, DoorData doc, ShapeContext ctx, PictureExporter opts) {
        primary = primaryStream;
        secondary = secondaryStream;
        document = doc;
        context = ctx;
        options = opts;
    }

    /**
     * Passes no RecordDecoder, so applyLayout skips its whole placeholder-position step and only
     * rebuilds the slot 4 object array when a layout flag is set.
     */
    public void writeObject(SheetModel sheet, boolean flag, FieldWriter fieldWriter, DocumentModel docModel) throws IOException {
        this.writeObjectWithMap(sheet, flag, fieldWriter, docModel, null);
    }

    public void writeObjectWithMap(SheetModel sheet, boolean flag, FieldWriter fieldWriter, DocumentModel docModel, RecordDecoder recordDecoder) throws IOException {
        // start is taken before the header is read so that every branch can seek back to it; the
        // header starts with two skipped bytes and then an unsigned 16-bit record type.
        int start = this.primary.available();
        this.primary.skipBytes(2);
        int recordType = this.primary.readUnsignedShort();
        if (recordType == 61440) {
            // Attribute ids are initialised here only while the context reports no document.
            if (this.context.getDocument() == null) {
                this.context.initAttributeIds(this.document.getBinder().getAttributeSet());
            }
            LayoutContext layout = new LayoutContext(docModel);
            // readCount() is called right after the type, so it takes the value that follows the
            // type in the header.
            layout.layout(this.primary, this.secondary, this.primary.readCount(), this.context.getPendingShapes(), this.context, this.options);
            this.positions = layout.getPositions();
        } else if (recordType == 61442) {
            // The kind is read up front because the finally block needs it after
            // sheet.clearState() has run.
            int kind = sheet.getSheetKind();
            if (this.encoder == null) {
                this.context.initAttributeIds(this.document.getBinder().getAttributeSet());
                this.encoder = new ShapeRecordReader(this.primary, (byte)2, this.document, this.context);
            } else {
                this.encoder.reset();
                this.encoder.init(this.primary, (byte)2, this.document, this.context);
            }

            // Interactive mode is switched off on the caller's FieldWriter for the read and is not
            // restored by this method.
            fieldWriter.interactive = false;
            HashMap map = null;
            // A map is made only for sheets that want one; applyLayout later reads its keys as
            // ISolidObjects and its values as Integer slot types, then clears it.
            if (sheet.wantsMap()) {
                map = new HashMap();
            }

            this.encoder.bind(sheet, flag, fieldWriter, recordDecoder, map);
            this.context.clearShapeById();
            // The end offset is fixed from the length value before rewinding, because the stream
            // is then moved back to start so that readRecords sees the record from its header on.
            int endOffset = this.primary.readCount() + start - 8;
            this.primary.seekTo(start);

            try {
                this.encoder.readRecords();
            } catch (Exception ex) {
                // Reader exceptions are logged and swallowed, so the finally block still finishes
                // the sheet and the caller sees no error.
                ObjectLayouter.logException(ex);
            } finally {
                sheet.clearState();
                // Kinds 4 and 5 get no attribute arrays; applyAttributes itself only acts on kinds
                // 0, 1 and 3.
                if (kind != 4 && kind != 5) {
                    applyAttributes(sheet, kind, this.context);
                }
                this.applyLayout(recordDecoder, sheet, map);
                // Seeking to the precomputed end keeps the stream aligned on the next record even
                // when readRecords stopped early or read too far.
                this.primary.seekTo(endOffset);
            }
        } else {
            // Unknown record types consume nothing: the stream returns to the header for the
            // caller.
            this.primary.seekTo(start);
        }

    }

    /**
     * Runs after every 61442 record. For sheets with layout A or B it rebuilds the slot 4 object
     * array. For sheets that want a map and have a decoder, it sets placeholder positions. In the
     * old format it either resets them to -1 (decoder flag set) or copies them from the matching
     * slot of the layout's slot map. It then gives every placeholder still below zero a fallback
     * position.
     */
    private void applyLayout(RecordDecoder recordDecoder, SheetModel model, HashMap map) {
        // Either layout flag makes the method treat the model as a SlideLayout, so the model must
        // be one.
        if (model.hasLayoutA() || model.hasLayoutB()) {
            Vector shapesBucket = new Vector();
            ISolidObject[] placeholders = ((SlideLayout)model).getPlaceholderObjects();
            if (placeholders != null) {
                for(ISolidObject o : placeholders) {
                    shapesBucket.addElement(o);
                }
            }
            // The bucket holds the placeholders, then the objects at slots 6, 8 and 7 in that
            // order; missing ones are skipped, so the array length varies.
            ISolidObject header = ((SlideLayout)model).getObjectAt(6);
            if (header != null) {
                shapesBucket.addElement(header);
            }

            ISolidObject date = null;
            date = ((SlideLayout)model).getObjectAt(8);
            if (date != null) {
                shapesBucket.addElement(date);
            }
            ISolidObject footer =  ((SlideLayout)model).getObjectAt(7);
            if (footer != null) {
                shapesBucket.addElement(footer);
            }
            model.setObjectArray((ISolidObject[])shapesBucket.toArray(new ISolidObject[shapesBucket.size()]), 4);
        }

        if (model.wantsMap() && recordDecoder != null) {
            if (!recordDecoder.newFormat) {
                SlideLayout layout = null;
                layout = ((PresentationSlide)model).getLayout();
                int position;
                int slotType;
                // With the decoder flag set, every placeholder child (type above zero) is marked
                // -1 so that the final loop assigns it a fresh position.
                if (recordDecoder.flag && model.getChildCount() > 0) {
                    ISolidObject[] objects = model.getChildren();
                    if (objects != null && objects.length > 0) {
                        for (ISolidObject o : objects) {
                            if (o != null) {
                                slotType = o.getPlaceHolderType();
                                if (slotType > 0) {
                                    o.setLayoutPosition(-1);
                                }
                            }
                        }
                    }
                } else if (map.size() > 0) {
                    // take over the positions of the matching layout placeholders
                    ISolidObject ob = null;
                    HashMap slots = null;
                    for (Object o : map.keySet()) {
                        ob = (ISolidObject) o;
                        slotType = (Integer) map.get(ob);
                        // Lookup goes first by the slide's layout, then by the object's slot type;
                        // when either lookup misses, the object keeps its current position.
                        slots = (HashMap) recordDecoder.layoutSlotMaps.get(layout);
                        if (slots != null) {
                            ISolidObject slot = (ISolidObject)slots.get(slotType);
                            if (slot != null) {
                                position = slot.getLayoutPosition();
                                ob.setLayoutPosition(position);
                            }
                        }
                    }
                    // Clearing empties the caller's map too, so its contents serve one record
                    // only.
                    map.clear();
                    map = null;
                }
            }

            ISolidObject[] ob = null;
            ob = model.getChildren();
            if (ob != null && ob.length > 0) {
                int i = 0;
                int titleFlag = 0;
                // Example: placeholder types T, B, T, F, all at -1, where isTitleType(T) and
                // isHeaderFooterType(F) hold, end as 0, 1000, 1001 and unchanged, because only the
                // first title gets 0.
                for(ISolidObject o : ob) {
                    int type = o.getPlaceHolderType();
                    if (type > 0 && o.getLayoutPosition() < 0) {
                        if (ShapeUtil.isTitleType(type) && titleFlag == 0) {
                            titleFlag = 1;
                            o.setLayoutPosition(0);
                        } else if (!ShapeUtil.isHeaderFooterType(type)) {
                            // i counts only objects numbered here, so these positions run 1000,
                            // 1001 and so on, after the title at 0.
                            o.setLayoutPosition(1000 + i);
                            ++i;
                        }
                    }
                }
            }
        }
    }

    /**
     * For sheet kinds 1, 0 and 3, it takes two objects from fixed slots (3 and 10, 1 and 2, 4 and
     * 5). It turns each into a seven-entry array of fill, line, shadow, 3D, level, text and
     * other-line values, and stores the first as the primary attributes and the second as the
     * secondary. A missing object yields the document's default ids instead. Other kinds change
     * nothing.
     */
    public static void applyAttributes(SheetModel model, int sheetKind, ShapeContext context) {
        ISolidObject ob = null;
        if (sheetKind == 1) {
            ob = model.getObjectAt(3);
            int[] attrs = null;
            if (ob == null) {
                attrs = AttributeDefaults.createDefaultAttrIds(context.getDocument());
            } else {
                // The level comes from the DoorsObject view, so an object in this slot must also
                // be a DoorsObject.
                attrs = new int[]{ob.getFillAttLib(), ob.getLineAttLib(), ob.getShadowAttLib(), ob.getThreeDAttLib(), ((DoorsObject)ob).getLevel(), ob.getTextAttLib(), ob.getLineOtherLib()};
            }

            ((SlideLayout)model).setPrimaryAttrs(attrs);
            ob = model.getObjectAt(10);
            attrs = null;
            if (ob == null) {
                attrs = AttributeDefaults.createDefaultAttrIds(context.getDocument());
            } else {
                attrs = new int[]{ob.getFillAttLib(), ob.getLineAttLib(), ob.getShadowAttLib(), ob.getThreeDAttLib(), ((DoorsObject)ob).getLevel(), ob.getTextAttLib(), ob.getLineOtherLib()};
            }

            ((SlideLayout)model).setSecondaryAttrs(attrs);
            ob = null;
        } else if (sheetKind == 0) {
            ob = model.getObjectAt(1);
            int[] attrs = null;
            if (ob == null) {
                attrs = AttributeDefaults.createDefaultAttrIds(context.getDocument());
            } else {
                attrs = new int[]{ob.getFillAttLib(), ob.getLineAttLib(), ob.getShadowAttLib(), ob.getThreeDAttLib(), ((DoorsObject)ob).getLevel(), ob.getTextAttLib(), ob.getLineOtherLib()};
            }

            ((SlideLayout)model).setPrimaryAttrs(attrs);
            ob = model.getObjectAt(2);
            attrs = null;
            if (ob == null) {
                attrs = AttributeDefaults.createDefaultAttrIds(context.getDocument());
            } else {
                attrs = new int[]{ob.getFillAttLib(), ob.getLineAttLib(), ob.getShadowAttLib(), ob.getThreeDAttLib(), ((DoorsObject)ob).getLevel(), ob.getTextAttLib(), ob.getLineOtherLib()};
            }

            ((SlideLayout)model).setSecondaryAttrs(attrs);
            ob = null;
        } else if (sheetKind == 3) {
            ob = model.getObjectAt(4);
            int[] attrs = null;
            if (ob == null) {
                attrs = AttributeDefaults.createDefaultAttrIds(context.getDocument());
            } else {
                attrs = new int[]{ob.getFillAttLib(), ob.getLineAttLib(), ob.getShadowAttLib(), ob.getThreeDAttLib(), ((DoorsObject)ob).getLevel(), ob.getTextAttLib(), ob.getLineOtherLib()};
            }

            ((SlideMaster)model).setPrimaryAttrs(attrs);
            ob = model.getObjectAt(5);
            attrs = null;
            if (ob == null) {
                attrs = AttributeDefaults.createDefaultAttrIds(context.getDocument());
            } else {
                attrs = new int[]{ob.getFillAttLib(), ob.getLineAttLib(), ob.getShadowAttLib(), ob.getThreeDAttLib(), ((DoorsObject)ob).getLevel(), ob.getTextAttLib(), ob.getLineOtherLib()};
            }

            ((SlideMaster)model).setSecondaryAttrs(attrs);
        }

    }

    /**
     * After this every field is null, so further writeObject calls cannot succeed; the
     * ShapeContext passed to the constructor is cleared before it is dropped.
     */
    public void release() {
        if (this.encoder != null) {
            this.encoder.release();
            this.encoder = null;
        }

        if (this.context != null) {
            this.context.clearState();
            this.context = null;
        }

        this.primary = null;
        this.secondary = null;
        this.document = null;
        this.options = null;
    }
}
