/*
 * Converts document objects, lists, arrays, images and embedded files to and from a record stream,
 * with a 4-byte type header in front of each value. saveObject asks ClassTypeMapper for a 64-bit
 * key: the upper half is the type code written to the stream, and the lower half picks the branch
 * (0 for single objects and lists, 1 for Object[] values, anything else for nested arrays).
 * readObject reads the header back and splits it with the 0x70000000 mask into a kind and a type.
 * It then routes to readSerialized, readArrayWithIndex, readDocObjectWithIndex, readImage, or
 * readValue followed by copyArrayStructure. Both directions share one ObjectCache, the last
 * document, its looked-up style context and the static SheetExtension.shared buffer, so the public
 * read and save entry points are synchronized on the single instance and reset drops that state.
 * The int -10 stands for a null or unwritten object on both sides.
 */
package app.dalsavia;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.serial.binary.ByteWriters;
import app.storage.ClassTypeMapper;
import app.serial.binary.ObjectCache;
import app.serial.binary.PluginHolder;
import app.serial.binary.StreamObject;
import app.serial.binary.TypeResolver;
import app.serial.binary.ValueReader;
import app.imagecache.ChartSheet;
import game.commonkit.DocumentFileKit;
import game.commonkit.ReflectUtil;
import emo.doors.AttrUsageTracker;
import emo.doors.DataObject;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.EmbeddedObject;
import emo.doors.PictureObject;
import emo.doors.WorkbookDocument;
import emo.ebeans.data.IPluginObject;
import emo.system.AppContext2;
import emo.system.ErrorLog;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

/**
 * Holds state that carries over from one call to the next, so the same document and record item
 * can reuse the earlier style lookup and cache.
 */
public class DocObjectCodec {
    /**
     * Created lazily by saveObject, readObject and readSerialized, and cleared by reset; the
     * actual byte encoding and decoding of values and document objects is delegated to it.
     */
    ObjectCache cache;
    /**
     * Last document taken from a stream's context; a different document forces a new style lookup.
     */
    Document2 doc;
    /**
     * Style entry looked up through the record item; reused while its getIndex equals the item's
     * flags, and passed with start and end to every adjust and segment call.
     */
    DoorData context;
    /**
     * One reusable holder that wraps plugin data during save, so successive plugin objects go
     * through the same instance.
     */
    PluginHolder pluginWrapper;
    /**
     * The only instance, since the constructor is private.
     */
    public static final DocObjectCodec instance = new DocObjectCodec();
    /**
     * Set once in the static block and read only by nextRandomId.
     */
    private static Random random;

    private DocObjectCodec() {
    }

    /**
     * Writes with dataType -1, so the plain lookupStyle and the non-indexed cache writers are
     * used.
     */
    public synchronized void save(Object o, RecordStream recordOut, RecordItem recordItem) throws IOException {
        this.saveObject(o, recordOut, recordItem, -1);
    }

    /**
     * Writes o behind a type header chosen from its class. dataType -1 means no index; any other
     * value selects lookupStyleAt and the indexed cache writers. The branch taken depends only on
     * the class key, never on the object's contents.
     */
    public synchronized void saveObject(Object o, RecordStream recordOut, RecordItem recordItem, int dataType) throws IOException {
        // Null becomes the single int -10, which readObject turns back into null.
        if (o == null) {
            recordOut.writeInt(-10);
            return;
        }
        if (this.cache == null) {
            this.cache = new ObjectCache();
        }
        // Example: a key of (0x10000005L << 32) | 1 gives typeCode 0x10000005 and takes branch 1
        // of the switch below.
        long classType = ClassTypeMapper.computeTypeKey(o.getClass());
        int typeCode = (int) (classType >> 32);
        // Without a record item, start and end stay -1 and the style context is left as it was.
        int start = -1;
        int end = -1;
        // The style context is looked up again only when the stream's document changed or the
        // cached context's index no longer matches the item's flags; otherwise the earlier lookup
        // is reused.
        if (recordItem != null) {
            if (this.doc != recordOut.getContext()) {
                this.doc = recordOut.getContext();
                if (dataType == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, dataType);
                }
            } else if (this.context == null || this.context.getIndex() != recordItem.getFlags()) {
                if (dataType == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, dataType);
                }
            }
            // start and end come from the item's type and count and are handed unchanged to the
            // adjust and segment calls.
            start = recordItem.getType();
            end = recordItem.getCount();
        }
        switch ((int) classType) {
            case 0:
                // Negative type codes are encoded entirely by the cache's writeValue.
                if (typeCode < 0) {
                    ByteWriter writer = this.cache.writeValue(o, classType);
                    recordOut.writeBytes(writer.data, 0, writer.length);
                    ByteWriters.release(writer);
                    break;
                }
                // Vector contents go out as an element list; readObject rebuilds a Vector for the
                // same code by skipping one int, reading a count and calling read that many times.
                if (typeCode == 268369921) {
                    ByteWriter writer;
                    if (dataType == -1) {
                        writer = this.cache.writeElements((WorkbookDocument) recordOut.getContext(), ((Vector) o).toArray(), classType, recordItem);
                    } else {
                        writer = this.cache.writeElementsIndexed((WorkbookDocument) recordOut.getContext(), ((Vector) o).toArray(), classType, recordItem, dataType);
                    }
                    recordOut.writeBytes(writer.data, 0, writer.length);
                    ByteWriters.release(writer);
                    break;
                }
                // Same as the Vector branch but for ArrayList, mirrored by the 268369922 branch of
                // readObject.
                if (typeCode == 268369922) {
                    ByteWriter writer;
                    if (dataType == -1) {
                        writer = this.cache.writeElements((WorkbookDocument) recordOut.getContext(), ((ArrayList) o).toArray(), classType, recordItem);
                    } else {
                        writer = this.cache.writeElementsIndexed((WorkbookDocument) recordOut.getContext(), ((ArrayList) o).toArray(), classType, recordItem, dataType);
                    }
                    recordOut.writeBytes(writer.data, 0, writer.length);
                    ByteWriters.release(writer);
                    break;
                }
                // Type codes below 36863 are written as the internal type, then the segment
                // length, then the segment bytes built in the static SheetExtension.shared buffer,
                // which is reset first because the read side uses it too.
                if (typeCode < 36863) {
                    // While the stream is pending, the before-save adjustment and the attribute
                    // usage recording are skipped and only the bytes are written.
                    if (!recordOut.pending) {
                        ((DoorsObject) o).adjustBeforeSave(this.context, start, end);
                        AttrUsageTracker.recordAttrUsage(this.context.getBinder(), (DoorsObject) o);
                    }
                    recordOut.writeInt(((DoorsObject) o).getInternalType());
                    final SheetExtension bao = SheetExtension.shared;
                    bao.reset();
                    // The buffer gets the stream's current length as its base position before the
                    // header is written into it.
                    bao.setPosition(recordOut.getLength());
                    ((DoorsObject) o).writeSegmentHeader(bao, this.context, start, end);
                    recordOut.writeInt((int) bao.getLength());
                    recordOut.writeBytes(bao.toByteArray(), 0, (int) bao.getLength());
                    break;
                }
                // For 65535 the segment's bytes 4 to 7 are replaced by the body length: a 20-byte
                // header is written as bytes 0 to 3, the int 12, then bytes 8 to 19. When reading,
                // readDocObjectWithIndex rebuilds an 8-byte prefix from the type and that size.
                if (typeCode == 65535) {
                    final SheetExtension writeArray = SheetExtension.shared;
                    writeArray.reset();
                    ((DoorsObject) o).writeSegmentHeader(writeArray, this.context, start, end);
                    // With an encrypting binder only the body past the first 8 bytes is encrypted,
                    // and the length written is the ciphertext length, which
                    // readDocObjectWithIndex reads and then decrypts.
                    final BinderManager binder = (this.doc == null) ? null : this.doc.getBinder();
                    if (binder != null && binder.isEncrypted()) {
                        // the 8-byte header is kept, the body behind it is encrypted
                        byte[] plain = BufferPool.acquire((int) writeArray.getLength() - 8);
                        System.arraycopy(writeArray.toByteArray(), 8, plain, 0, (int) writeArray.getLength() - 8);
                        byte[] encrypted = binder.encrypt(plain);
                        BufferPool.release(plain);
                        recordOut.writeBytes(writeArray.toByteArray(), 0, 4);
                        recordOut.writeInt(encrypted.length);
                        recordOut.writeBytes(encrypted, 0, encrypted.length);
                        break;
                    }
                    recordOut.writeBytes(writeArray.toByteArray(), 0, 4);
                    recordOut.writeInt((int) writeArray.getLength() - 8);
                    recordOut.writeBytes(writeArray.toByteArray(), 8, (int) writeArray.getLength() - 8);
                    break;
                }
                // Plugin objects are replaced by the shared PluginHolder wrapping their data and
                // then take the general document object path below; reading type 5046272 unwraps
                // it again with PluginHolder.unwrap.
                if (typeCode == 5046272) {
                    if (this.pluginWrapper == null) {
                        this.pluginWrapper = new PluginHolder();
                    }
                    // The holder's previous content is overwritten here, which is why it can be
                    // shared between calls.
                    this.pluginWrapper.wrap(((IPluginObject) o).getData());
                    o = this.pluginWrapper;
                }
                // The before-save adjustment here is paired with adjustAfterSave after the cache
                // write; both are skipped while the stream is pending.
                if (!recordOut.pending) {
                    final Document2 owner = this.context.getBinder();
                    ((DoorsObject) o).adjustBeforeSave(this.context, start, end);
                    AttrUsageTracker.recordAttrUsage(owner, (DoorsObject) o);
                }
                try {
                    // A StreamObject is first written on its own, then swapped for a DataObject
                    // holding a copy of those bytes and the source object, so the wrapper is what
                    // reaches the stream. The wrapper class follows getType: 36866 gives
                    // EmbeddedObject, 36867 a class created by name, anything else PictureObject.
                    if (o instanceof StreamObject) {
                        final StreamObject streamObject = (StreamObject) o;
                        DataObject dataObject;
                        switch (streamObject.getType()) {
                            case 36866:
                                dataObject = new EmbeddedObject();
                                break;
                            case 36867:
                                dataObject = (DataObject) ReflectUtil.newInstance2("g.o.d.j");
                                break;
                            default:
                                dataObject = new PictureObject();
                                break;
                        }
                        // This first write uses the non-indexed writer regardless of dataType.
                        ByteWriter content = this.cache.writeObject((WorkbookDocument) recordOut.getContext(), streamObject, recordItem);
                        streamObject.adjustAfterSave(this.context, start, end);
                        // The DataObject gets its own array of exactly content.length bytes;
                        // readDocObjectWithIndex later reads a type int at offset 0 of this array
                        // and decodes the stored object from offset 8.
                        byte[] src = new byte[content.length];
                        System.arraycopy(content.data, 0, src, 0, content.length);
                        dataObject.setData(src);
                        dataObject.setSource(streamObject);
                        o = dataObject;
                    }
                    ByteWriter bao2;
                    // ChartSheet objects use the cache's chart writers and everything else the
                    // plain object writers, each in an indexed form when dataType is not -1.
                    if (o instanceof ChartSheet) {
                        if (dataType == -1) {
                            bao2 = this.cache.writeChart((WorkbookDocument) recordOut.getContext(), (DoorsObject) o, recordItem);
                        } else {
                            bao2 = this.cache.writeChartIndexed((WorkbookDocument) recordOut.getContext(), (DoorsObject) o, recordItem, dataType);
                        }
                    } else if (dataType == -1) {
                        bao2 = this.cache.writeObject((WorkbookDocument) recordOut.getContext(), (DoorsObject) o, recordItem);
                    } else {
                        bao2 = this.cache.writeObjectIndexed((WorkbookDocument) recordOut.getContext(), (DoorsObject) o, recordItem, dataType);
                    }
                    // Paired with the adjustBeforeSave call above, under the same pending check.
                    if (!recordOut.pending) {
                        ((DoorsObject) o).adjustAfterSave(this.context, start, end);
                    }
                    // As in the 65535 branch, bytes 0 to 3 are kept, the ciphertext length
                    // replaces bytes 4 to 7 and everything after the first 8 bytes is encrypted.
                    final BinderManager binder = (this.doc == null) ? null : this.doc.getBinder();
                    if (binder != null && binder.isEncrypted()) {
                        final byte[] plain = BufferPool.acquire(bao2.length - 8);
                        System.arraycopy(bao2.data, 8, plain, 0, bao2.length - 8);
                        final byte[] encrypted = binder.encrypt(plain);
                        BufferPool.release(plain);
                        recordOut.writeBytes(bao2.data, 0, 4);
                        recordOut.writeInt(encrypted.length);
                        recordOut.writeBytes(encrypted, 0, encrypted.length);
                    } else {
                        // Without encryption the writer's bytes go to the stream unchanged.
                        recordOut.writeBytes(bao2.data, 0, bao2.length);
                    }
                    ByteWriters.release(bao2);
                    break;
                } catch (Exception e) {
                    // A failure anywhere in the block above writes -10, logs the exception and
                    // ends the call.
                    recordOut.writeInt(-10);
                    ErrorLog.log(e);
                    return;
                }
            // Branch 1 handles Object[] values: negative type codes through writeValue, code 0 as
            // an untyped element list, and any other code as elements of that type.
            case 1: {
                if (typeCode < 0) {
                    ByteWriter writer = this.cache.writeValue(o, classType);
                    recordOut.writeBytes(writer.data, 0, writer.length);
                    ByteWriters.release(writer);
                    break;
                }
                // Code 0 writes each element with its own header, matching readObject's kind
                // 0x10000000, type 0 branch, which reads a header per element.
                if (typeCode == 0) {
                    ByteWriter bao4;
                    if (dataType == -1) {
                        bao4 = this.cache.writeElements((WorkbookDocument) recordOut.getContext(), (Object[]) o, classType, recordItem);
                    } else {
                        bao4 = this.cache.writeElementsIndexed((WorkbookDocument) recordOut.getContext(), (Object[]) o, classType, recordItem, dataType);
                    }
                    recordOut.writeBytes(bao4.data, 0, bao4.length);
                    ByteWriters.release(bao4);
                    break;
                }
                if (dataType == -1) {
                    ByteWriter writer = this.cache.writeTypedElements((WorkbookDocument) recordOut.getContext(), (Object[]) o, classType, recordItem);
                    recordOut.writeBytes(writer.data, 0, writer.length);
                    ByteWriters.release(writer);
                    break;
                }
                ByteWriter writer = this.cache.writeTypedElementsIndexed((WorkbookDocument) recordOut.getContext(), (Object[]) o, classType, recordItem, dataType);
                recordOut.writeBytes(writer.data, 0, writer.length);
                ByteWriters.release(writer);
                break;
            }
            // Other branches accept only negative type codes, written by writeNestedArray;
            // anything else is written as the null marker -10.
            default:
                if (typeCode < 0) {
                    ByteWriter writer = this.cache.writeNestedArray(o, classType);
                    recordOut.writeBytes(writer.data, 0, writer.length);
                    ByteWriters.release(writer);
                    break;
                }
                recordOut.writeInt(-10);
                break;
        }
    }

    /**
     * Returns the byte length of a serialized value. For kind 0 the listed codes have fixed sizes
     * of 8, 4, 2 or 1 bytes, among them the codes copyArrayStructure maps to double and long (8),
     * float and int (4), short and char (2), byte and boolean (1). -1879048201 reads an int and
     * doubles it (5 gives 10), and every other code or nonzero kind reads the length as an int, so
     * the stream moves only in those cases.
     */
    public static int getElementSize(final RecordStream stream, final int typeCode) throws IOException {
        // Example: 0x9000000A has kind 0x10000000 and type 0x8000000A. Only the kind 0 branch uses
        // type, and there it equals typeCode.
        int type = typeCode & 0x70000000;
        if (type == 0) {
            type = typeCode;
        } else {
            type = (typeCode & 0x8FFFFFFF);
        }
        switch (typeCode & 0x70000000) {
            case 0: {
                switch (type) {
                    case -1879048210:
                    case -1879048208:
                    case -1879048200:
                    case -1879048198: {
                        return 8;
                    }
                    case -1879048209:
                    case -1879048207:
                    case -1879048199:
                    case -1879048197: {
                        return 4;
                    }
                    case -1879048206:
                    case -1879048205:
                    case -1879048196:
                    case -1879048195: {
                        return 2;
                    }
                    case -1879048204:
                    case -1879048203:
                    case -1879048194:
                    case -1879048193: {
                        return 1;
                    }
                    case -1879048201: {
                        return stream.readInt() * 2;
                    }
                    default: {
                        return stream.readInt();
                    }
                }
            }
            default: {
                return stream.readInt();
            }
        }
    }

    /**
     * Reads with index -1, the counterpart of save.
     */
    public synchronized Object read(final RecordStream recordIn, final RecordItem recordItem) throws IOException {
        return this.readObject(recordIn, recordItem, -1);
    }

    /**
     * Reads one header and dispatches on its kind. Kind 0 covers single objects, lists, images and
     * raw values, kind 0x10000000 covers Object[] and typed object arrays, and any other kind
     * covers nested primitive arrays. Returns null for -10, for type 0 and for data that fails a
     * size check.
     */
    public synchronized Object readObject(final RecordStream recordIn, final RecordItem recordItem, final int index) throws IOException {
        final int header = recordIn.readInt();
        // a marker instead of an object: step back so it stays unread
        if (((short) (header >> 16) & 0xFFFF) == 0xACDE) {
            recordIn.seek(recordIn.getPosition() - 4L);
            return null;
        }
        if (header == -10) {
            return null;
        }
        // Header 268370944 hands the rest of the value to ValueReader before any style lookup is
        // done.
        if (header == 268370944) {
            return ValueReader.read(recordIn);
        }
        int start = -1;
        int end = -1;
        // Same style refresh as in saveObject, done before the branches so every reader below sees
        // this item's context.
        if (recordItem != null) {
            if (this.doc != recordIn.getContext()) {
                this.doc = recordIn.getContext();
                if (index == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, index);
                }
            } else if (this.context == null || this.context.getIndex() != recordItem.getFlags()) {
                if (index == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, index);
                }
            }
            start = recordItem.getType();
            end = recordItem.getCount();
        }
        if (this.cache == null) {
            this.cache = new ObjectCache();
        }
        // Example: header 0xAFFFFFF8 gives kind 0x20000000 and type 0x8FFFFFF8, which is
        // -1879048200; a kind 0 header such as 0x0000000C keeps 12 as its type.
        int type = header & 0x70000000;
        if (type == 0) {
            type = header;
        } else {
            type = (header & 0x8FFFFFFF);
        }
        switch (header & 0x70000000) {
            case 0: {
                if (type < 0) {
                    // Type -1879048202 is an image stored as width, height and pixels; other
                    // negative types are values sized by getElementSize.
                    if (type == -1879048202) {
                        return this.readImage(recordIn);
                    }
                    return this.readSerialized(recordIn, header);
                }
                // Type 0 still consumes one int after the header so the stream stays aligned, then
                // yields null.
                if (type == 0) {
                    recordIn.readInt();
                    return null;
                }
                if (type == 268369921) {
                    // The int after the header is skipped; the count that follows sets how many
                    // nested read calls run, each reading its own header.
                    recordIn.readInt();
                    final int count = recordIn.readInt();
                    final Vector vector = new Vector<Object>();
                    for (int j = 0; j < count; ++j) {
                        vector.addElement(this.read(recordIn, recordItem));
                    }
                    return vector;
                }
                if (type == 268369922) {
                    recordIn.readInt();
                    final int count = recordIn.readInt();
                    final ArrayList<Object> list = new ArrayList<Object>();
                    for (int k = 0; k < count; ++k) {
                        list.add(this.read(recordIn, recordItem));
                    }
                    return list;
                }
                // Small type codes read a size-prefixed segment into SheetExtension.shared and let
                // the new object parse it with writeSegment. A size of 0, a size larger than the
                // remaining bytes, or a read that returns 0 gives null.
                if (type < 36863) {
                    final Object docObject = ClassTypeMapper.createInstance((this.doc == null) ? null : this.doc.getApp(), type);
                    final int size = recordIn.readInt();
                    if (size > 0 && fitsInStream(recordIn, size, 1)) {
                        final byte[] array = new byte[size];
                        final long position = recordIn.getPosition();
                        if (recordIn.readBytes(array, 0, size) != 0) {
                            final SheetExtension branchObject = SheetExtension.shared;
                            // The stream's row, flag and column masks are handed to the buffer,
                            // and its position is set to where the segment bytes began in the
                            // stream.
                            branchObject.init(recordIn.rowMask, recordIn.flagMask, recordIn.colMask);
                            branchObject.reset();
                            branchObject.writeRaw(array, 0, size);
                            branchObject.setPosition(position);
                            ((DoorsObject) docObject).writeSegment(branchObject, size, this.context, start, end);
                            ((DoorsObject) docObject).adjustAfterOpen(this.context, start, end);
                            return docObject;
                        }
                    }
                    return null;
                }
                // Other non-negative kind 0 types are document objects decoded by the cache, with
                // or without the style index.
                if (index == -1) {
                    return this.readDocObject(recordIn, type, recordItem);
                }
                return this.readDocObjectWithIndex(recordIn, type, recordItem, index);
            }
            case 268435456: {
                if (type < 0) {
                    return this.readSerialized(recordIn, header);
                }
                // Type 0 here is an Object[] whose elements each carry their own header; the count
                // is checked at 4 bytes per element, the least any element can take.
                if (type == 0) {
                    recordIn.readInt();
                    final int count = recordIn.readInt();
                    if (!fitsInStream(recordIn, count, 4)) {
                        return null;
                    }
                    final Object[] array2 = new Object[count];
                    for (int l = 0; l < count; ++l) {
                        array2[l] = this.read(recordIn, recordItem);
                    }
                    return array2;
                }
                // Other types are arrays of document objects of that type.
                if (index == -1) {
                    return this.readArray(recordIn, type, recordItem);
                }
                return this.readArrayWithIndex(recordIn, type, recordItem, index);
            }
            default: {
                // Negative types under the remaining kinds are nested value arrays: readValue
                // builds an Object[] tree and copyArrayStructure turns it into a primitive array;
                // non-negative types give null.
                if (type < 0) {
                    return this.copyArrayStructure(this.readValue(recordIn, header), header);
                }
                return null;
            }
        }
    }

    /**
     * Reads a value whose length comes from getElementSize into a pooled buffer and lets the cache
     * decode it with the full type code. Returns null when the read reports end of data.
     */
    private Object readSerialized(final RecordStream recordIn, final int typeCode) throws IOException {
        final int elementSize = getElementSize(recordIn, typeCode);
        final byte[] buffer = BufferPool.acquire(elementSize);
        if (recordIn.readBytes(buffer, 0, elementSize) < 0) {
            return null;
        }
        if (this.cache == null) {
            this.cache = new ObjectCache();
        }
        final Object value = this.cache.readValue(buffer, typeCode);
        BufferPool.release(buffer);
        return value;
    }

    /**
     * Reads with index -1, so non-standard streams use the non-indexed readObject.
     */
    private Object readArray(final RecordStream recordIn, final int type, final RecordItem recordItem) throws IOException {
        return this.readArrayWithIndex(recordIn, type, recordItem, -1);
    }

    /**
     * Reads a skipped int and a count, then for each element a skipped int, a size and that many
     * bytes. The count is checked at 8 bytes per element, the two ints every element has.
     */
    private Object readArrayWithIndex(final RecordStream recordIn, final int type, final RecordItem recordItem, final int index) throws IOException {
        recordIn.readInt();
        final int count = recordIn.readInt();
        int start = -1;
        int end = -1;
        if (recordItem != null) {
            if (this.doc != recordIn.getContext()) {
                this.doc = recordIn.getContext();
                if (index == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, index);
                }
            } else if (this.context == null || this.context.getIndex() != recordItem.getFlags()) {
                if (index == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, index);
                }
            }
            start = recordItem.getType();
            end = recordItem.getCount();
        }
        if (!fitsInStream(recordIn, count, 8)) {
            return null;
        }
        // The array is created with the element class of type, so its slots can hold the instances
        // made below.
        final Object[] array = ClassTypeMapper.newArrayOfType(type, count);
        // Standard streams decode with readStandard and ignore the index; others use readObject or
        // readObjectIndexed.
        if (recordIn.isStandard) {
            for (int j = 0; j < count; ++j) {
                recordIn.readInt();
                final int size = recordIn.readInt();
                // Elements with a size of 0 or less, or whose bytes cannot be read, stay null in
                // the array.
                if (size > 0) {
                    final byte[] buffer = BufferPool.acquire(size);
                    if (recordIn.readBytes(buffer, 0, size) < 0) {
                        BufferPool.release(buffer);
                    } else {
                        // A fresh instance per element; if decoding throws, this instance is
                        // stored as it was created.
                        Object obj = ClassTypeMapper.createInstance((this.doc == null) ? null : this.doc.getApp(), type);
                        try {
                            obj = this.cache.readStandard((WorkbookDocument) recordIn.getContext(), obj, TypeResolver.resolve(obj.getClass(), type), buffer, 0, recordItem);
                            ((DoorsObject) obj).adjustAfterOpen(this.context, start, end);
                        } catch (Exception ex) {
                            // an element that cannot be read stays as created
                        }
                        BufferPool.release(buffer);
                        array[j] = obj;
                    }
                }
            }
        } else {
            for (int k = 0; k < count; ++k) {
                recordIn.readInt();
                final int size = recordIn.readInt();
                if (size > 0) {
                    final byte[] buffer = BufferPool.acquire(size);
                    if (recordIn.readBytes(buffer, 0, size) < 0) {
                        BufferPool.release(buffer);
                    } else {
                        Object obj2 = ClassTypeMapper.createInstance((this.doc == null) ? null : this.doc.getApp(), type);
                        try {
                            if (index == -1) {
                                obj2 = this.cache.readObject((WorkbookDocument) recordIn.getContext(), obj2, TypeResolver.resolve(obj2.getClass(), type), buffer, 0, size, recordItem);
                            } else {
                                obj2 = this.cache.readObjectIndexed((WorkbookDocument) recordIn.getContext(), obj2, TypeResolver.resolve(obj2.getClass(), type), buffer, 0, size, recordItem, index);
                            }
                            ((DoorsObject) obj2).adjustAfterOpen(this.context, start, end);
                        } catch (Exception ex2) {
                            // an element that cannot be read stays as created
                        }
                        BufferPool.release(buffer);
                        array[k] = obj2;
                    }
                }
            }
        }
        return array;
    }

    /**
     * Copies the Object[] tree from readValue into a primitive array. Kind 0x30000000 expects rows
     * of cells that are primitive arrays and builds a three-level array; kind 0x20000000 expects
     * rows that are primitive arrays and builds a two-level one. Null rows and cells stay null,
     * and the outer array is created at the first copied element, so a source that is not Object[]
     * or has nothing to copy gives null.
     */
    private Object copyArrayStructure(final Object source, final int typeCode) {
        int kind = typeCode & 0x70000000;
        int elementType;
        if (kind == 0) {
            elementType = typeCode;
        } else {
            elementType = (typeCode & 0x8FFFFFFF);
        }
        Object[] array = null;
        if (source != null && source instanceof Object[]) {
            for (int length = ((Object[]) source).length, i = 0; i < length; ++i) {
                final Object row = ((Object[]) source)[i];
                if (row == null) {
                    continue;
                }
                if (row instanceof Object[]) {
                    for (int rowLength = ((Object[]) row).length, j = 0; j < rowLength; ++j) {
                        final Object cell = ((Object[]) row)[j];
                        // Example: a source of 2 rows whose row 0 holds 3 cells gives an outer
                        // array of length 2 whose entry 0 has length 3, and each cell is copied
                        // element by element.
                        if (cell != null && !(cell instanceof Object[]) && kind == 805306368) {
                            // The element type picks the primitive: -1879048200 double,
                            // -1879048199 float, -1879048198 long, -1879048197 int, -1879048196
                            // short, -1879048195 char, -1879048194 byte, -1879048193 boolean;
                            // other codes leave the slot null.
                            switch (elementType) {
                                case -1879048200: {
                                    if (array == null) {
                                        array = new double[((Object[]) source).length][][];
                                    }
                                    if (((double[][][]) array)[i] == null) {
                                        ((double[][][]) array)[i] = new double[((Object[]) row).length][];
                                    }
                                    ((double[][][]) array)[i][j] = new double[((double[]) cell).length];
                                    for (int cellLength = ((double[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((double[][][]) array)[i][j][k] = ((double[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048199: {
                                    if (array == null) {
                                        array = new float[((Object[]) source).length][][];
                                    }
                                    if (((float[][][]) array)[i] == null) {
                                        ((float[][][]) array)[i] = new float[((Object[]) row).length][];
                                    }
                                    ((float[][][]) array)[i][j] = new float[((float[]) cell).length];
                                    for (int cellLength = ((float[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((float[][][]) array)[i][j][k] = ((float[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048198: {
                                    if (array == null) {
                                        array = new long[((Object[]) source).length][][];
                                    }
                                    if (((long[][][]) array)[i] == null) {
                                        ((long[][][]) array)[i] = new long[((Object[]) row).length][];
                                    }
                                    ((long[][][]) array)[i][j] = new long[((long[]) cell).length];
                                    for (int cellLength = ((long[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((long[][][]) array)[i][j][k] = ((long[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048197: {
                                    if (array == null) {
                                        array = new int[((Object[]) source).length][][];
                                    }
                                    if (((int[][][]) array)[i] == null) {
                                        ((int[][][]) array)[i] = new int[((Object[]) row).length][];
                                    }
                                    ((int[][][]) array)[i][j] = new int[((int[]) cell).length];
                                    for (int cellLength = ((int[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((int[][][]) array)[i][j][k] = ((int[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048196: {
                                    if (array == null) {
                                        array = new short[((Object[]) source).length][][];
                                    }
                                    if (((short[][][]) array)[i] == null) {
                                        ((short[][][]) array)[i] = new short[((Object[]) row).length][];
                                    }
                                    ((short[][][]) array)[i][j] = new short[((short[]) cell).length];
                                    for (int cellLength = ((short[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((short[][][]) array)[i][j][k] = ((short[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048195: {
                                    if (array == null) {
                                        array = new char[((Object[]) source).length][][];
                                    }
                                    if (((char[][][]) array)[i] == null) {
                                        ((char[][][]) array)[i] = new char[((Object[]) row).length][];
                                    }
                                    ((char[][][]) array)[i][j] = new char[((char[]) cell).length];
                                    for (int cellLength = ((char[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((char[][][]) array)[i][j][k] = ((char[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048194: {
                                    if (array == null) {
                                        array = new byte[((Object[]) source).length][][];
                                    }
                                    if (((byte[][][]) array)[i] == null) {
                                        ((byte[][][]) array)[i] = new byte[((Object[]) row).length][];
                                    }
                                    ((byte[][][]) array)[i][j] = new byte[((byte[]) cell).length];
                                    for (int cellLength = ((byte[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((byte[][][]) array)[i][j][k] = ((byte[]) cell)[k];
                                    }
                                    break;
                                }
                                case -1879048193: {
                                    if (array == null) {
                                        array = new boolean[((Object[]) source).length][][];
                                    }
                                    if (((boolean[][][]) array)[i] == null) {
                                        ((boolean[][][]) array)[i] = new boolean[((Object[]) row).length][];
                                    }
                                    ((boolean[][][]) array)[i][j] = new boolean[((boolean[]) cell).length];
                                    for (int cellLength = ((boolean[]) cell).length, k = 0; k < cellLength; ++k) {
                                        ((boolean[][][]) array)[i][j][k] = ((boolean[]) cell)[k];
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                    continue;
                }
                // Two-level case: each non-null row must be a primitive array of the element type
                // and is copied into a new array of the same length.
                if (kind == 536870912) {
                    switch (elementType) {
                        case -1879048200: {
                            if (array == null) {
                                array = new double[((Object[]) source).length][];
                            }
                            ((double[][]) array)[i] = new double[((double[]) row).length];
                            for (int rowLength = ((double[]) row).length, j = 0; j < rowLength; ++j) {
                                ((double[][]) array)[i][j] = ((double[]) row)[j];
                            }
                            break;
                        }
                        case -1879048199: {
                            if (array == null) {
                                array = new float[((Object[]) source).length][];
                            }
                            ((float[][]) array)[i] = new float[((float[]) row).length];
                            for (int rowLength = ((float[]) row).length, j = 0; j < rowLength; ++j) {
                                ((float[][]) array)[i][j] = ((float[]) row)[j];
                            }
                            break;
                        }
                        case -1879048198: {
                            if (array == null) {
                                array = new long[((Object[]) source).length][];
                            }
                            ((long[][]) array)[i] = new long[((long[]) row).length];
                            for (int rowLength = ((long[]) row).length, j = 0; j < rowLength; ++j) {
                                ((long[][]) array)[i][j] = ((long[]) row)[j];
                            }
                            break;
                        }
                        case -1879048197: {
                            if (array == null) {
                                array = new int[((Object[]) source).length][];
                            }
                            ((int[][]) array)[i] = new int[((int[]) row).length];
                            for (int rowLength = ((int[]) row).length, j = 0; j < rowLength; ++j) {
                                ((int[][]) array)[i][j] = ((int[]) row)[j];
                            }
                            break;
                        }
                        case -1879048196: {
                            if (array == null) {
                                array = new short[((Object[]) source).length][];
                            }
                            ((short[][]) array)[i] = new short[((short[]) row).length];
                            for (int rowLength = ((short[]) row).length, j = 0; j < rowLength; ++j) {
                                ((short[][]) array)[i][j] = ((short[]) row)[j];
                            }
                            break;
                        }
                        case -1879048195: {
                            if (array == null) {
                                array = new char[((Object[]) source).length][];
                            }
                            ((char[][]) array)[i] = new char[((char[]) row).length];
                            for (int rowLength = ((char[]) row).length, j = 0; j < rowLength; ++j) {
                                ((char[][]) array)[i][j] = ((char[]) row)[j];
                            }
                            break;
                        }
                        case -1879048194: {
                            if (array == null) {
                                array = new byte[((Object[]) source).length][];
                            }
                            ((byte[][]) array)[i] = new byte[((byte[]) row).length];
                            for (int rowLength = ((byte[]) row).length, j = 0; j < rowLength; ++j) {
                                ((byte[][]) array)[i][j] = ((byte[]) row)[j];
                            }
                            break;
                        }
                        case -1879048193: {
                            if (array == null) {
                                array = new boolean[((Object[]) source).length][];
                            }
                            ((boolean[][]) array)[i] = new boolean[((boolean[]) row).length];
                            for (int rowLength = ((boolean[]) row).length, j = 0; j < rowLength; ++j) {
                                ((boolean[][]) array)[i][j] = ((boolean[]) row)[j];
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        return array;
    }

    /**
     * Reads a nested value tree. Kind 0x10000000 is a leaf read by readSerialized. Kinds
     * 0x20000000, 0x30000000 and 0x40000000 read a skipped int and a count checked at 4 bytes per
     * element, then for each element its own type header and a recursive call. Other kinds, and
     * counts that cannot fit, give null.
     */
    private Object readValue(final RecordStream recordIn, final int typeCode) throws IOException {
        switch (typeCode & 0x70000000) {
            case 268435456: {
                return this.readSerialized(recordIn, typeCode);
            }
            case 536870912:
            case 805306368:
            case 1073741824: {
                recordIn.readInt();
                final int count = recordIn.readInt();
                if (!fitsInStream(recordIn, count, 4)) {
                    return null;
                }
                final Object[] array = new Object[count];
                for (int i = 0; i < count; ++i) {
                    final int elementType = recordIn.readInt();
                    array[i] = this.readValue(recordIn, elementType);
                }
                return array;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Reads with index -1.
     */
    private Object readDocObject(final RecordStream recordIn, final int type, final RecordItem recordItem) throws IOException {
        return this.readDocObjectWithIndex(recordIn, type, recordItem, -1);
    }

    /**
     * Reads a size-prefixed document object body, decrypting it first when the document's binder
     * encrypts. Type 65535 is rebuilt from a segment; other types are decoded by the cache, and a
     * DataObject result is swapped for the object stored in its bytes. After adjustAfterOpen,
     * plugin holders are unwrapped; decoding failures are logged and give null.
     */
    private Object readDocObjectWithIndex(final RecordStream recordIn, final int type, final RecordItem recordItem, final int index) throws IOException {
        int size = recordIn.readInt();
        int start = -1;
        int end = -1;
        if (recordItem != null) {
            if (this.doc != recordIn.getContext()) {
                this.doc = recordIn.getContext();
                if (index == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, index);
                }
            } else if (this.context == null || this.context.getIndex() != recordItem.getFlags()) {
                if (index == -1) {
                    this.context = recordItem.lookupStyle(this.doc);
                } else {
                    this.context = recordItem.lookupStyleAt(this.doc, index);
                }
            }
            start = recordItem.getType();
            end = recordItem.getCount();
        }
        byte[] buffer;
        try {
            // A failure to get a buffer is caught and leaves buffer null.
            buffer = BufferPool.acquire(size);
        } catch (Throwable t) {
            buffer = null;
        }
        if (recordIn.readBytes(buffer, 0, size) >= 0) {
            final BinderManager binder = (this.doc == null) ? null : this.doc.getBinder();
            // The decrypted array replaces the buffer and size takes its length, so everything
            // below works on the plain bytes.
            if (binder != null && binder.isEncrypted()) {
                buffer = binder.decrypt(buffer);
                size = buffer.length;
            }
            final AppContext2 appContext = (this.doc == null) ? null : this.doc.getApp();
            final Object obj = ClassTypeMapper.createInstance(appContext, type);
            if (((DoorsObject) obj).getDoorsObjectType() == 65535) {
                // When bit 56 of the stream's last flags is set (mask 0x100000000000000L, which is
                // 1L << 56), an object of this type is not rebuilt and null is returned.
                if ((recordIn.getLastFlags() & 0x100000000000000L) == 0x100000000000000L) {
                    return null;
                }
                if (size > 0) {
                    // The type and size are written in front of the body, rebuilding an 8-byte
                    // prefix before writeSegment parses it.
                    final SheetExtension segment = SheetExtension.shared;
                    segment.reset();
                    segment.writeInt(type);
                    segment.writeInt(size);
                    segment.writeBytes(buffer, 0, size);
                    ((DoorsObject) obj).writeSegment(segment, segment.getLength(), this.context, start, end);
                    return obj;
                }
                return null;
            }
            try {
                Object result;
                // Standard streams decode with readStandard and others with readObject, each in an
                // indexed form when index is not -1.
                if (recordIn.isStandard) {
                    if (index == -1) {
                        result = this.cache.readStandard((WorkbookDocument) recordIn.getContext(), obj, TypeResolver.resolve(obj.getClass(), type), buffer, 0, recordItem);
                    } else {
                        result = this.cache.readStandardIndexed((WorkbookDocument) recordIn.getContext(), obj, TypeResolver.resolve(obj.getClass(), type), buffer, 0, recordItem, index);
                    }
                    if (result instanceof DataObject) {
                        // the stored bytes start with the type of the object they hold
                        final DataObject dataObject = (DataObject) result;
                        // The payload after the first 8 bytes is decoded into an instance of that
                        // stored type, recorded in the DataObject through setLoaded and returned
                        // in its place; a PanelContext leaves the DataObject as the result.
                        final Object stored = ClassTypeMapper.createInstance(appContext, BinaryCodec.readInt(dataObject.getData(), 0));
                        if (!(stored instanceof PanelContext)) {
                            final Object loaded = this.cache.readStandard((WorkbookDocument) recordIn.getContext(), stored,
                                    TypeResolver.resolve(stored.getClass(), ((DoorsObject) stored).getDoorsObjectType()), dataObject.getData(), 8, recordItem);
                            dataObject.setLoaded((StreamObject) loaded);
                            result = loaded;
                        }
                    }
                } else {
                    if (index == -1) {
                        result = this.cache.readObject((WorkbookDocument) recordIn.getContext(), obj, TypeResolver.resolve(obj.getClass(), type), buffer, 0, size, recordItem);
                    } else {
                        result = this.cache.readObjectIndexed((WorkbookDocument) recordIn.getContext(), obj, TypeResolver.resolve(obj.getClass(), type), buffer, 0, size, recordItem, index);
                    }
                    // Same unwrapping as in the standard branch, with the stored payload decoded
                    // by readStandard in both cases.
                    if (result instanceof DataObject) {
                        final DataObject dataObject = (DataObject) result;
                        final Object stored = ClassTypeMapper.createInstance(appContext, BinaryCodec.readInt(dataObject.getData(), 0));
                        if (!(stored instanceof PanelContext)) {
                            this.cache.readStandard((WorkbookDocument) recordIn.getContext(), stored,
                                    TypeResolver.resolve(stored.getClass(), ((DoorsObject) stored).getDoorsObjectType()), dataObject.getData(), 8, recordItem);
                            dataObject.setLoaded((StreamObject) stored);
                            result = stored;
                        }
                    }
                }
                ((DoorsObject) result).adjustAfterOpen(this.context, start, end);
                BufferPool.release(buffer);
                // Type 5046272 comes back as the PluginHolder written by saveObject; unwrap turns
                // it into the plugin object for this application context.
                if (type != 5046272) {
                    return result;
                }
                return ((PluginHolder) result).unwrap(appContext);
            } catch (Exception e) {
                ErrorLog.log(e);
                return null;
            }
        }
        BufferPool.release(buffer);
        return null;
    }

    /**
     * Reads width and height, then width*height ints as pixels in row order with a scan width
     * equal to width. The product is taken as long, so 70000 by 70000 (4.9 billion pixels) is
     * compared correctly instead of overflowing int. Negative sizes, or more pixels than the
     * remaining bytes hold, give null.
     */
    private Image readImage(final RecordStream recordIn) throws IOException {
        final int width = recordIn.readInt();
        final int height = recordIn.readInt();
        if (width < 0 || height < 0 || !fitsInStream(recordIn, (long) width * height, 4)) {
            return null;
        }
        final int[] array = new int[width * height];
        for (int length = array.length, i = 0; i < length; ++i) {
            array[i] = recordIn.readInt();
        }
        final MemoryImageSource memoryImageSource = new MemoryImageSource(width, height, array, 0, width);
        return Toolkit.getDefaultToolkit().createImage(memoryImageSource);
    }

    /**
     * Copies an embedded file from the stream into the temporary ole folder and returns its
     * canonical path, or "" when the leading boolean is false. Names ending in .eof are paired
     * with a .ezf sibling and all others with a .eof sibling. When s is given, the file takes the
     * base name of s and keeps the stored extension.
     */
    public String saveEmbeddedFile(final RecordStream recordIn, String s) throws IOException {
        int nextRandomId = nextRandomId();
        File file = null;
        boolean isEof = false;
        if (recordIn.readBoolean()) {
            String name = recordIn.readString();
            final String original = name;
            if (name.endsWith(".eof")) {
                isEof = true;
            }
            // length is the number of file bytes that follow, copied by BinderManager.writeFile at
            // the end.
            final int length = recordIn.readInt();
            if (name == null) {
                name = "";
            }
            File nameFile = new File(name);
            String sibling;
            // Example: "chart.eof" gives sibling "chart.ezf", while "chart.ezf" or any other
            // extension gives "chart.eof"; original must contain a dot, as substring ends at its
            // last one.
            if (isEof) {
                sibling = original.substring(0, original.lastIndexOf(".")).concat(".ezf");
            } else {
                sibling = original.substring(0, original.lastIndexOf(".")).concat(".eof");
            }
            final File siblingFile = new File(sibling);
            // The target folder is BinderManager.baseDir/Temp/ole, created when it does not exist
            // as a directory.
            final String tempDir = BinderManager.baseDir + File.separator + "Temp" + File.separatorChar + "ole";
            final File tempFolder = new File(tempDir);
            if (!tempFolder.exists() || !tempFolder.isDirectory()) {
                DocumentFileKit.ensureDirectory(tempDir);
            }
            if (s == null) {
                // A random name is needed when name is the empty literal, or when a file with the
                // stored name or its sibling already exists at the stored path; otherwise the
                // stored file name is kept.
                if (name == "" || nameFile != null && nameFile.exists() || siblingFile.exists()) {
                    // pick a random name that is free under both extensions
                    while (true) {
                        // Example: with id 123 and a .eof name, the loop checks 123.eof and
                        // 123.ezf in the temp folder and draws a new id while either exists.
                        String otherName;
                        String sameName;
                        if (isEof) {
                            otherName = nextRandomId + ".ezf";
                            sameName = nextRandomId + ".eof";
                        } else {
                            otherName = nextRandomId + ".eof";
                            sameName = nextRandomId + ".ezf";
                        }
                        nameFile = new File(tempDir + File.separatorChar + sameName);
                        final File otherFile = new File(tempDir + File.separatorChar + otherName);
                        if (!nameFile.exists() && !otherFile.exists()) {
                            break;
                        }
                        nextRandomId = nextRandomId();
                    }
                }
            } else {
                try {
                    if (name == "") {
                        // With no stored name, the base of s gets the .emf extension, so s ending
                        // in report.xls gives report.emf.
                        name = s.substring(s.lastIndexOf(File.separatorChar) + 1, s.lastIndexOf('.')).concat(".emf");
                    } else {
                        // Compares the base names of the stored name and of s, from after the last
                        // separator to the last dot, or to the end when no dot follows. If they
                        // differ, the name becomes the base of s plus the stored extension: with
                        // '/' as separator, a/chart.eof (base length 5) and /tmp/report.doc (base
                        // length 6) give report.eof.
                        final int n2 = name.lastIndexOf(File.separatorChar) + 1;
                        final int lastIndex = name.lastIndexOf('.');
                        final int baseLength = (lastIndex > n2) ? (lastIndex - n2) : (name.length() - n2);
                        final int n3 = s.lastIndexOf(File.separatorChar) + 1;
                        final int lastIndex2 = s.lastIndexOf('.');
                        if (baseLength != ((lastIndex2 > n3) ? (lastIndex2 - n3) : (s.length() - n3))
                                || !name.regionMatches(n2, s, n3, baseLength)) {
                            final String extension = (lastIndex > n2) ? name.substring(lastIndex) : "";
                            name = s.substring(n3, lastIndex2).concat(extension);
                        }
                    }
                } catch (Exception ex) {
                    // keep the stored name
                }
                // From here only the file name part is used, placed inside the temp folder.
                nameFile = new File(name);
            }
            file = new File(tempDir + File.separatorChar + nameFile.getName());
            // The length bytes announced earlier are copied from the stream into the target file.
            BinderManager.writeFile(recordIn, file, 0L, length);
        }
        return (file == null) ? "" : DocumentFileKit.canonicalPathOf(file);
    }

    /**
     * True when count is non-negative and that many units of unitSize bytes fit in what remains:
     * with length 1000, position 200 and unit 4, at most 200 pass. Callers check this before
     * allocating an array sized by a count read from the stream.
     */
    private static boolean fitsInStream(final RecordStream recordIn, final long count, final int unitSize) throws IOException {
        return count >= 0 && count <= (recordIn.getLength() - recordIn.getPosition()) / unitSize;
    }

    /**
     * Negative draws are negated, so -42 becomes 42; saveEmbeddedFile uses the result as a file
     * name.
     */
    public static int nextRandomId() {
        final int nextInt = DocObjectCodec.random.nextInt();
        return (nextInt < 0) ? (-nextInt) : nextInt;
    }

    /**
     * Clears the cache contents before dropping it and forgets the document, style context and
     * plugin holder; the next save or read creates a fresh cache and repeats the style lookup.
     */
    public synchronized void reset() {
        if (this.cache != null) {
            this.cache.clear();
        }
        this.cache = null;
        this.doc = null;
        this.context = null;
        this.pluginWrapper = null;
    }

    static {
        // One generator shared by every nextRandomId call.
        DocObjectCodec.random = new Random();
    }
}
