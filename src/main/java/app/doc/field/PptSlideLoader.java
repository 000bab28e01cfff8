/*
 * Builds slide masters (GridKey) and their layouts (SlideLayout) from a binary record stream,
 * following offsets that the decoder holds for each record id. loadShapes walks the decoder's
 * record-id/slide-id pairs. readRecord seeks to each container, and readSlideBody notes where its
 * child records start. Then createShape builds a master, or createSharedShape attaches a layout to
 * an existing or newly built master. Themes, color maps, master text styles and layouts are
 * embedded zip packages that are unpacked into temp directories and read as XML. Maps keyed by
 * master or group key carry state across records, while the per-container offset lists are cleared
 * after each record. After all records, loadShapes gives every master its final, sorted layout
 * table, and findShapeByIds and findShapeByType answer lookups from the same maps until release
 * drops them.
 */
package app.doc.field;

import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.StyleUtil;
import app.attrs.AttributeSet2;
import app.style2.WpDocument;
import app.style2.ParagraphHandler;
import app.numfmt.NumberParser;
import app.format2.IntList;
import app.office.ooxml.ColorNames;
import app.office.ooxml.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.SlideTextParser;
import app.office.ooxml.ThemeLoader;
import app.office.ooxml.Relationships;
import app.office.ooxml.ChartTheme;
import app.docx.drawing.SlideShapeReader;
import app.docx.drawing.DrawingUtils;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ElementUtil;
import app.chart.style.ColorPalette;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.style2.SprmUtil;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.GridKey;
import app.sheet.edit5.AttrApplier;
import app.office.color.BitFlags;
import app.resources.text.slide.LayoutNames;
import tools.core.model.values.DefaultValues;
import app.core.io.DataStream;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.milato.Element;
import org.kxml2.io.XmlPullParser;

public class PptSlideLoader {
    /**
     * Binary source; the value of available() is used as the current read position, since it is
     * later passed back to seekTo.
     */
    private DataStream stream;
    private RecordDecoder context;
    private DoorData shapeLib;
    private DoorData styleLib;
    private DocumentModel sheetModel;
    private WpDocument docSettings;
    private AttrTable attrTable;
    /**
     * Start offsets of the 1054 child records in the current container, parallel by index to
     * layerIds; both are cleared after each record.
     */
    private Vector recordPositions;
    /**
     * Layout ids taken as header[0] shifted right by 4 for each 1054 child, at the same index as
     * the offset in recordPositions.
     */
    private Vector layerIds;
    /**
     * Value read from the last 1052 or 1053 child; it keys shapeByGroup so later containers with
     * the same value reach the same master.
     */
    private int groupKey;
    /**
     * True sends readSlideBody to createShape, false to createSharedShape; it also decides whether
     * copyMasterPlaceholders runs for a parsed layout.
     */
    private boolean flagState;
    /**
     * Layout-table (106) indexes handed out in loadShapes, passed to the sheet model in one call
     * at the end.
     */
    private IntList newIds;
    /**
     * Color parser that receives the color map and color scheme of whatever package was read most
     * recently.
     */
    private ColorParser attrCache;
    /**
     * Start offsets (before the header) of 2032 children, replayed through readSlideProperty once
     * the current shape exists.
     */
    private IntList preSeekOffsets;
    /**
     * Start offsets of 4003 children, replayed through readTextRecord only in createShape.
     */
    private IntList postSeekOffsets;
    /**
     * 0 while reading a 1016 container, 1 while reading a 1006 container; 1 forces the shared path
     * and the attach-to-last-master branch.
     */
    private int loadMode;
    /**
     * Stays true only when the container had no 1052, 1053 or 1054 child and loadMode is 0; such a
     * master gets empty layout tables.
     */
    private boolean isSimple;
    /**
     * Theme loaded for each master, reused when a shared layout is parsed or its own theme is
     * merged.
     */
    private HashMap themeByShape;
    /**
     * Raw color mapping (name to value) per master, handed to attrCache before a shared layout is
     * parsed.
     */
    private HashMap colorMapByShape;
    /**
     * Layout types already used by the current master; parseLayout treats a repeated type as
     * unknown. createShape clears it for each non-simple master.
     */
    private IntList layoutTypes;
    /**
     * Masters in creation order; a master replaced by a newer one of the same group is removed, so
     * loadShapes finalises only the survivors.
     */
    private Vector shapeList;
    /**
     * Group key to the latest master built for it.
     */
    private HashMap shapeByGroup;
    /**
     * Master to the slide id it was created under, used to share the writer's per-slide lists with
     * layouts.
     */
    private HashMap shapeIds;
    /**
     * Master to a HashMap from layout id to SlideLayout.
     */
    private HashMap shapeChildren;
    /**
     * Master to the list of its layout ids in insertion order; loadShapes rewrites it in sorted
     * order.
     */
    private HashMap shapeIndexes;
    /**
     * Master to the masterIndex it received, used as its index in shape table 101.
     */
    private HashMap shapeRecordIds;
    /**
     * Slide id to the master or layout created for that record.
     */
    private HashMap shapeByRecord;
    /**
     * Counter appended to every temp directory name so each unpacked package gets its own folder.
     */
    private int partCounter;
    private DrawingContext partLoader;
    private SlideTextParser styleReader;
    private SlideShapeReader shapeReader;

    /**
     * Leaves the stream, decoder and model null and skips initContext, so loadShapes needs the
     * three-argument constructor.
     */
    public PptSlideLoader() {
        this.flagState = true;
    }

    public PptSlideLoader(DataStream dataStream, RecordDecoder recordDecoder, DocumentModel documentModel) {
        this.flagState = true;
        this.stream = dataStream;
        this.context = recordDecoder;
        this.sheetModel = documentModel;
        initContext();
    }

    /**
     * Takes the data tables from the decoder and builds the DrawingContext used for every package
     * part. The attribute table is shared so that parsed attributes land in the document's own
     * table; this must run before any loading.
     */
    private void initContext() {
        this.shapeLib = this.context.context.shapeData;
        this.styleLib = this.context.context.styleData;
        this.docSettings = this.context.wpDocument;
        this.attrTable = this.context.context.getDocument().getAttrTable();
        this.partLoader = new DrawingContext();
        // Same file-type code that is given to the ColorParser below.
        this.partLoader.fileType = 29;
        this.partLoader.viewState = this.sheetModel.getViewState();
        this.partLoader.getAttrContext().setAttrTable(this.attrTable);
        this.attrCache = new ColorParser(29);
        this.styleReader = this.partLoader.getTextParser();
        this.styleReader.init(this.shapeLib, this.docSettings);
        // The shape reader is bound to the style table, settings, drawing context and model once,
        // and is later pointed at each master and layout in turn.
        this.shapeReader = new SlideShapeReader(this.styleLib, this.docSettings, this.partLoader, this.sheetModel);
    }

    /**
     * Entry point. The first pass turns every record pair into masters and layouts. The second
     * pass adds fallback layouts, sorts each master's layout ids, stores the layouts in table 106
     * and hands their new indexes to the model.
     */
    public void loadShapes() throws IOException {
        this.sheetModel.setLoading(true);
        // Every collection is recreated, so a second call does not see the masters of a first one.
        this.shapeList = new Vector();
        this.shapeIds = new HashMap();
        this.shapeChildren = new HashMap();
        this.shapeIndexes = new HashMap();
        this.shapeByGroup = new HashMap();
        this.shapeByRecord = new HashMap();
        this.layerIds = new Vector();
        this.newIds = new IntList();
        this.recordPositions = new Vector();
        this.themeByShape = new HashMap();
        this.colorMapByShape = new HashMap();
        // Cleared here because loadLayoutFromPackage adds one shape map per parsed layout.
        this.context.layoutShapes = new HashMap();
        this.layoutTypes = new IntList();
        this.shapeRecordIds = new HashMap();
        RecordDecoder recordDecoder = this.context;
        int recordCount = recordDecoder.slideRecords.size();
        // the record list holds pairs of record id and slide id
        for (int i = 0; i < recordCount; i++) {
            // The loop body reads two entries and the loop adds one more, so i steps by two. For
            // [r0, s0, r1, s1], the first pass reads r0 with slide id s0 + 256 and the next starts
            // at i = 2.
            recordDecoder.recordId = recordDecoder.slideRecords.get(i);
            int i2 = i + 1;
            // The stored slide id plus 256 is the key used in shapeByRecord and in the writer's
            // per-slide maps.
            recordDecoder.slideId = recordDecoder.slideRecords.get(i2) + 256;
            readRecord();
            i = i2;
        }
        int size = this.shapeList.size();
        for (int i3 = 0; i3 < size; i3++) {
            GridKey gridKey = (GridKey) this.shapeList.get(i3);
            // The master goes into table 101 at the index it was given in createShape.
            this.shapeLib.setAt(101, (Integer) this.shapeRecordIds.get(gridKey), gridKey);
            IntList intList = (IntList) this.shapeIndexes.get(gridKey);
            HashMap map = (HashMap) this.shapeChildren.get(gridKey);
            int size2 = map.size();
            // A group master that has no layouts gets exactly one layout of type 107 under id 1.
            if (size2 == 0 && this.shapeByGroup.containsValue(gridKey)) {
                SlideLayout placeholderShape = new SlideLayout(gridKey, 107);
                placeholderShape.setDocument(this.sheetModel);
                placeholderShape.setStyleData(this.styleLib);
                placeholderShape.setText32744(LayoutNames.NAMES[6]);
                intList.add(1);
                map.put(1, placeholderShape);
            } else if (!this.shapeByGroup.containsValue(gridKey)) {
                if (size2 == 0) {
                    intList.add(1);
                    map.put(1, createBlankPlaceholder(gridKey));
                }
                intList.add(2);
                map.put(2, createDefaultTextPlaceholder(gridKey));
            }
            // Sorting puts layouts in id order before indexes are handed out. Example: ids {2, 0,
            // 1} with flag 106 at 40 become {0, 1, 2}, stored at 40, 41 and 42, and layoutIds ends
            // as {40, 41, 42}.
            int[] layoutIds = intList.toArray();
            Arrays.sort(layoutIds);
            int size3 = map.size();
            // Read once per master, so this master's layouts take consecutive indexes starting
            // from this value.
            int objectsFlag = this.shapeLib.getFlags(106);
            for (int i4 = 0; i4 < size3; i4++) {
                // At this point layoutIds[i4] still holds the sorted original id, so the index
                // list keeps original ids in ascending order.
                intList.set(i4, layoutIds[i4]);
                SlideLayout slideLayout = (SlideLayout) map.get(layoutIds[i4]);
                // Only when the first two sorted ids are 0 and 1 and layout 1 is a default layout
                // is layout 0 renamed with a "1_" prefix and given the master's layout type.
                if (i4 == 0 && layoutIds[i4] == 0 && layoutIds.length >= 2 && layoutIds[1] == 1 && ((SlideLayout) map.get(layoutIds[1])).isDefaultLayout()) {
                    slideLayout.setText32744("1_" + LayoutNames.NAMES[0]);
                    slideLayout.setLayoutType(gridKey.getLayoutType());
                }
                int i5 = objectsFlag + i4;
                slideLayout.setIndex(i5);
                slideLayout.setMasterId(gridKey.getId());
                this.shapeLib.setAt(106, i5, slideLayout);
                this.newIds.add(i5);
                // From here on the array holds table-106 indexes rather than layout ids.
                layoutIds[i4] = i5;
            }
            gridKey.setLayoutIds(layoutIds);
        }
        this.sheetModel.addLayoutIds(this.newIds.toArray());
    }

    /**
     * Looks up the stream offset of the current record id; ids with no offset are skipped. The
     * header's type (index 1) picks the container kind, and its end offset (index 3) bounds the
     * child scan.
     */
    private void readRecord() throws IOException {
        RecordDecoder recordDecoder = this.context;
        PptLoader pptLoader = recordDecoder.context;
        Integer num = (Integer) pptLoader.recordOffsets.get(recordDecoder.recordId);
        if (num == null) {
            return;
        }
        pptLoader.setLastIndex(pptLoader.recordOffsets.size() - 1);
        this.stream.seekTo(num.intValue());
        FormatUtils.readFormatHeader(this.stream, pptLoader.header);
        int i = pptLoader.header[1];
        int i2 = pptLoader.header[3];
        // A 1016 container starts a new master: shared maps are created on first use, and the
        // per-slide lists are always new.
        if (i == 1016) {
            FieldWriter fieldWriter = recordDecoder.shapeBuilder;
            if (fieldWriter.shapeIdLists == null) {
                fieldWriter.shapeIdLists = new HashMap();
            }
            if (recordDecoder.masterStyleIds == null) {
                recordDecoder.masterStyleIds = new HashMap();
            }
            if (fieldWriter.styleMap == null) {
                fieldWriter.styleMap = new HashMap();
            }
            if (this.preSeekOffsets == null) {
                this.preSeekOffsets = new IntList();
            }
            if (this.postSeekOffsets == null) {
                this.postSeekOffsets = new IntList();
            }
            if (recordDecoder.pendingShapes == null) {
                recordDecoder.pendingShapes = new Vector();
            }
            recordDecoder.shapeIdList = new IntList(10);
            recordDecoder.slideObjects = new Vector();
            if (fieldWriter.objectLists == null) {
                fieldWriter.objectLists = new HashMap();
            }
            recordDecoder.textLoaded = false;
            this.loadMode = 0;
            // readSlideBody stops once a child's end offset reaches this container's end offset.
            readSlideBody(i2);
        } else if (i == 1006) {
            this.loadMode = 1;
            readSlideBody(i2);
        }
        // Per-container lists are emptied so the next record's scan starts clean.
        this.layerIds.clear();
        this.recordPositions.clear();
        recordDecoder.pendingShapes.clear();
        this.preSeekOffsets.clear();
        this.postSeekOffsets.clear();
    }

    /**
     * Scans the container's children and records where each relevant one starts, without parsing
     * most of them. It then builds the master or layout and reads the trailing extra record last.
     */
    private void readSlideBody(int i) throws IOException {
        int position = 0;
        int masterOffset = 0;
        int masterLength = 0;
        this.isSimple = true;
        this.flagState = true;
        int extraOffset = 0;
        int tagOffset = 0;
        String bodyText = null;
        int themeOffset = 0;
        int themeLength = 0;
        int colorMapOffset = 0;
        int colorMapLength = 0;
        RecordDecoder recordDecoder = this.context;
        int[] header = recordDecoder.context.header;
        // collect the positions of the child records up to the end of the container
        while (position < i) {
            // Taken before the header so replay loops can re-read the header at this offset.
            int recordStart = this.stream.available();
            FormatUtils.readFormatHeader(this.stream, header);
            int i3 = header[0];
            int i4 = header[1];
            // Index 3 of the header is the child's end offset, used both as the loop bound and for
            // the skip below.
            position = header[3];
            if (i4 == 1017) {
                extraOffset = this.stream.available();
            } else if (i4 == 1036) {
                recordDecoder.drawingOffset = this.stream.available();
            } else if (i4 == 2032) {
                this.preSeekOffsets.add(recordStart);
            } else if (i4 == 4003) {
                this.postSeekOffsets.add(recordStart);
            } else if (i4 == 5000) {
                tagOffset = this.stream.available();
            } else if (i4 == 4026) {
                // header[2] is the byte length, so half of it is the character count at two bytes
                // per character.
                bodyText = this.stream.readString(header[2] / 2, 1);
            } else if (i4 == 1059) {
                masterOffset = this.stream.available();
                // For package children the body start and byte length are kept so the zip can be
                // read later.
                masterLength = header[2];
            } else if (i4 == 1038) {
                themeOffset = this.stream.available();
                themeLength = header[2];
            } else if (i4 == 1039) {
                colorMapOffset = this.stream.available();
                colorMapLength = header[2];
            } else if (i4 == 1054) {
                this.recordPositions.addElement(recordStart);
                // Each 1054 child is a layout package; its id comes from the top bits of the first
                // header word.
                this.layerIds.addElement(i3 >> 4);
                this.isSimple = false;
            } else if (i4 == 1052) {
                // 1052 and 1053 both give a group key, but only 1052 keeps the master path; 1053
                // routes to createSharedShape.
                this.groupKey = (int) this.stream.readUInt();
                this.flagState = true;
                this.isSimple = false;
            } else if (i4 == 1053) {
                this.groupKey = (int) this.stream.readUInt();
                this.flagState = false;
                this.isSimple = false;
            }
            // Jumps to the child's end whatever was read, so partial reads above do not shift the
            // scan.
            this.stream.seekTo(position);
        }
        // A 1006 container is always a layout, so it goes down the shared path with no placeholder
        // copying.
        if (this.loadMode == 1) {
            this.isSimple = false;
            this.flagState = false;
        }
        FieldWriter fieldWriter = recordDecoder.shapeBuilder;
        // The writer is opened for this slide id before any shape is added to it.
        fieldWriter.beginSlide(recordDecoder.slideId);
        fieldWriter.prepareSlide(recordDecoder.slideId);
        if (this.flagState) {
            createShape(masterOffset, masterLength, themeOffset, themeLength, colorMapOffset, colorMapLength, tagOffset, bodyText);
        } else {
            createSharedShape(masterOffset, masterLength, themeOffset, themeLength, colorMapOffset, colorMapLength, tagOffset, bodyText);
        }
        // Whichever path ran leaves its shape in currentShape, and findShapeByType later looks it
        // up by this slide id.
        this.shapeByRecord.put(recordDecoder.slideId, recordDecoder.currentShape);
        // An offset of 0 means the 1017 child was absent.
        if (extraOffset > 0) {
            this.stream.seekTo(extraOffset);
            recordDecoder.readExtraRecord();
        }
    }

    /**
     * Builds a master, registers it with the writer and the maps, replays the recorded children,
     * and applies its color map, theme, text styles, tags and drawing. It then gathers the layouts
     * carried in 1054 children under the current group key.
     */
    private void createShape(int masterOffset, int masterLength, int themeOffset, int themeLength, int colorMapOffset, int colorMapLength, int tagOffset, String bodyText) throws IOException {
        RecordDecoder recordDecoder = this.context;
        PptLoader pptLoader = recordDecoder.context;
        FieldWriter fieldWriter = recordDecoder.shapeBuilder;
        int[] header = pptLoader.header;
        GridKey gridKey = new GridKey();
        gridKey.setDocument(this.sheetModel);
        gridKey.setStyleData(this.styleLib);
        this.shapeList.addElement(gridKey);
        // Style index comes from table flag 50 but is at least 36; a flag of 20 gives 36 and a
        // flag of 50 stays 50.
        int flags = this.styleLib.getFlags(50);
        if (flags < 36) {
            flags = 36;
        }
        gridKey.setStyleIndex(flags);
        gridKey.setText32744(bodyText);
        fieldWriter.addSlide(gridKey);
        this.shapeIds.put(gridKey, recordDecoder.slideId);
        fieldWriter.setStyleIndex(flags);
        recordDecoder.masterStyleIds.put(recordDecoder.slideId, flags);
        gridKey.setIndex(recordDecoder.masterIndex);
        this.shapeRecordIds.put(gridKey, recordDecoder.masterIndex);
        recordDecoder.currentShape = gridKey;
        // Replayed only now because currentShape points at the new master from the line above.
        int preCount = this.preSeekOffsets.size();
        for (int i6 = 0; i6 < preCount; i6++) {
            this.stream.seekTo(this.preSeekOffsets.get(i6));
            FormatUtils.readFormatHeader(this.stream, header);
            recordDecoder.readSlideProperty();
        }
        int postCount = this.postSeekOffsets.size();
        for (int i7 = 0; i7 < postCount; i7++) {
            this.stream.seekTo(this.postSeekOffsets.get(i7));
            FormatUtils.readFormatHeader(this.stream, header);
            recordDecoder.readTextRecord(header[0], header[3]);
        }
        // The color map is read before the theme so the scheme check below can map theme colors
        // through it.
        if (colorMapOffset > 0 && colorMapLength > 0) {
            this.stream.seekTo(colorMapOffset);
            HashMap colorMapping = readColorMapping(colorMapLength);
            gridKey.setColorMap(FormatUtils.toColorMap(colorMapping));
            this.colorMapByShape.put(gridKey, colorMapping);
        }
        ChartTheme theme = null;
        if (themeOffset > 0 && themeLength > 0) {
            this.stream.seekTo(themeOffset);
            theme = loadThemeFromPackage(themeLength);
            if (theme != null) {
                this.themeByShape.put(gridKey, theme);
            }
        }
        if (theme != null) {
            ColorPalette colorPalette = FormatUtils.readThemeColors(theme);
            // The new palette replaces the master's scheme only if the first 8 mapped theme colors
            // match the current scheme.
            if (isSameColorScheme(colorPalette, gridKey.getColorMap(), gridKey.getColorScheme(), 8)) {
                gridKey.setColorScheme(colorPalette);
            }
        }
        // The position is saved and restored around the master package so the following reads
        // start where they expect.
        if (masterOffset > 0 && masterLength > 0) {
            int returnPosition = this.stream.available();
            this.stream.seekTo(masterOffset);
            loadMasterFromPackage(masterLength);
            this.stream.seekTo(returnPosition);
        }
        if (tagOffset > 0) {
            this.stream.seekTo(tagOffset);
            // Reset to -1 before every tag read.
            recordDecoder.tagIndex = -1;
            recordDecoder.readTags();
        }
        // Stored by slide id so layouts built later for this master can share the same list
        // objects.
        fieldWriter.shapeIdLists.put(recordDecoder.slideId, recordDecoder.shapeIdList);
        fieldWriter.objectLists.put(recordDecoder.slideId, recordDecoder.slideObjects);
        recordDecoder.readDrawing(recordDecoder.drawingOffset, recordDecoder.currentShape);
        // Non-simple masters collect layouts from the 1054 children.
        if (!this.isSimple) {
            this.layoutTypes.clear();
            HashMap map = new HashMap();
            IntList intList = new IntList();
            // layouts of a master read earlier for the same group move to this master
            GridKey gridKey2 = (GridKey) this.shapeByGroup.get(new Integer(this.groupKey));
            if (gridKey2 != null) {
                map.putAll((Map) this.shapeChildren.get(gridKey2));
                IntList intList2 = (IntList) this.shapeIndexes.get(gridKey2);
                int count = intList2.size();
                for (int i8 = 0; i8 < count; i8++) {
                    intList.add(intList2.get(i8));
                }
                // The older master leaves shapeList so loadShapes finalises only this one, which
                // now holds both masters' layouts.
                this.shapeList.remove(gridKey2);
            }
            // The shape reader must know the master before any layout of it is parsed.
            this.shapeReader.setMaster(gridKey);
            int size = this.recordPositions.size();
            for (int i9 = 0; i9 < size; i9++) {
                int layerId = ((Integer) this.layerIds.get(i9)).intValue();
                SlideLayout slideLayout = loadLayoutFromPackage(gridKey, (Integer) this.recordPositions.get(i9), flags);
                // A repeated layout id replaces the earlier map entry, while the id list gets it
                // twice.
                map.put(layerId, slideLayout);
                intList.add(layerId);
            }
            // This master becomes the group's latest, replacing any older one in the map.
            this.shapeByGroup.put(new Integer(this.groupKey), gridKey);
            this.shapeIndexes.put(gridKey, intList);
            this.shapeChildren.put(gridKey, map);
        } else {
            // Empty tables here make loadShapes add the blank and default text layouts later.
            this.shapeIndexes.put(gridKey, new IntList());
            this.shapeChildren.put(gridKey, new HashMap());
        }
        // masterIndex gives the next master its table-101 index.
        recordDecoder.masterIndex++;
        recordDecoder.masterCount++;
    }

    /**
     * Builds a layout instead of a master. In loadMode 1 it attaches a new layout to the last
     * master. Otherwise it uses the group's master, creating it through a nested createShape when
     * the group has none, and takes the first 1054 child as the layout. It then applies
     * properties, theme, tags and drawing.
     */
    private void createSharedShape(int masterOffset, int masterLength, int themeOffset, int themeLength, int colorMapOffset, int colorMapLength, int tagOffset, String str) throws IOException {
        RecordDecoder recordDecoder = this.context;
        PptLoader pptLoader = recordDecoder.context;
        FieldWriter fieldWriter = recordDecoder.shapeBuilder;
        int[] header = pptLoader.header;
        boolean isShared = true;
        GridKey gridKey;
        int styleIndex;
        if (this.loadMode == 1) {
            gridKey = (GridKey) this.shapeList.lastElement();
            // Layouts attached this way use a style index 9 above the master's.
            styleIndex = gridKey.getStyleIndex() + 9;
            recordDecoder.currentShape = new SlideLayout(gridKey);
            recordDecoder.currentShape.setDocument(this.sheetModel);
            recordDecoder.currentShape.setStyleData(this.styleLib);
            ((SlideLayout) recordDecoder.currentShape).setText32744(str == null ? LayoutNames.NAMES[0] : str);
            // The layout takes id 0 if free, otherwise the current map size; with ids {0, 1}
            // present it gets id 2.
            if (((HashMap) this.shapeChildren.get(gridKey)).get(0) == null) {
                ((IntList) this.shapeIndexes.get(gridKey)).add(0);
                ((HashMap) this.shapeChildren.get(gridKey)).put(0, (SlideLayout) recordDecoder.currentShape);
            } else {
                int size = ((HashMap) this.shapeChildren.get(gridKey)).size();
                ((IntList) this.shapeIndexes.get(gridKey)).add(size);
                ((HashMap) this.shapeChildren.get(gridKey)).put(size, (SlideLayout) recordDecoder.currentShape);
            }
            ((SlideLayout) recordDecoder.currentShape).setStyleIndex(styleIndex);
            // Recorded in layoutFlags so this layout is marked as not shared.
            isShared = false;
        } else {
            int created = 0;
            if (this.shapeByGroup.get(new Integer(this.groupKey)) == null) {
                recordDecoder.setNested(true);
                // The nested flag is set only for the duration of this inner master build.
                createShape(masterOffset, masterLength, themeOffset, themeLength, colorMapOffset, colorMapLength, tagOffset, str);
                recordDecoder.setNested(false);
                created = 1;
            }
            gridKey = (GridKey) this.shapeByGroup.get(new Integer(this.groupKey));
            styleIndex = gridKey.getStyleIndex();
            // The master's theme and color map are loaded into the part reader before its layout
            // is parsed.
            this.partLoader.setProperties((ChartTheme) this.themeByShape.get(gridKey));
            this.attrCache.setColorMap((HashMap) this.colorMapByShape.get(gridKey));
            if (created == 0) {
                // For an existing master, only the first 1054 child becomes the layout; its id
                // comes from the parallel layerIds entry.
                recordDecoder.currentShape = loadLayoutFromPackage(gridKey, (Integer) this.recordPositions.get(0), styleIndex);
                int layerId = ((Integer) this.layerIds.get(0)).intValue();
                ((IntList) this.shapeIndexes.get(gridKey)).add(layerId);
                ((HashMap) this.shapeChildren.get(gridKey)).put(layerId, (SlideLayout) recordDecoder.currentShape);
            } else {
                // the master was just created here: keep only its placeholders
                ISolidObject[] objects = gridKey.getChildren();
                if (objects != null) {
                    for (int i9 = 0; i9 < objects.length; i9++) {
                        // Children whose placeholder type is 0 or below are removed, leaving only
                        // placeholders.
                        if (objects[i9].getPlaceHolderType() <= 0) {
                            gridKey.removeChild(objects[i9]);
                        }
                    }
                }
                // createShape stored the layout under this same boxed id, so the Integer from
                // layerIds finds it.
                recordDecoder.currentShape = (SheetModel) ((HashMap) this.shapeChildren.get(gridKey)).get(this.layerIds.get(0));
            }
        }
        // Only the 2032 children are replayed here; 4003 text records are handled by createShape
        // alone.
        int preCount = this.preSeekOffsets.size();
        for (int i10 = 0; i10 < preCount; i10++) {
            this.stream.seekTo(this.preSeekOffsets.get(i10));
            FormatUtils.readFormatHeader(this.stream, header);
            recordDecoder.readSlideProperty();
        }
        ChartTheme theme = null;
        if (themeOffset > 0 && themeLength > 0) {
            this.stream.seekTo(themeOffset);
            theme = loadThemeFromPackage(themeLength);
            // The layout's own theme is merged with the master's when both exist.
            if (theme != null && this.themeByShape.get(gridKey) != null) {
                theme.merge((ChartTheme) this.themeByShape.get(gridKey));
            }
        }
        SheetModel sheetModel = recordDecoder.currentShape;
        if (theme != null) {
            ColorPalette colorPalette = FormatUtils.readThemeColors(theme);
            // Same 8-color check as for masters, applied to the layout's palette.
            if (isSameColorScheme(colorPalette, sheetModel.getColorMap(), sheetModel.getPalette(), 8)) {
                sheetModel.setPalette(colorPalette);
            }
        }
        if (tagOffset > 0) {
            this.stream.seekTo(tagOffset);
            recordDecoder.tagIndex = -1;
            recordDecoder.readTags();
        }
        recordDecoder.currentId = recordDecoder.currentShape.getSlideId();
        recordDecoder.masterStyleIds.put(recordDecoder.slideId, styleIndex);
        fieldWriter.setStyleIndex(styleIndex);
        fieldWriter.addSlide(recordDecoder.currentShape);
        // The layout gets the master's shape-id list and object list by reference under its own
        // slide id, so both slides add to the same lists.
        int masterSlideId = ((Integer) this.shapeIds.get(gridKey)).intValue();
        fieldWriter.shapeIdLists.put(recordDecoder.slideId, (IntList) fieldWriter.shapeIdLists.get(masterSlideId));
        fieldWriter.objectLists.put(recordDecoder.slideId, (Vector) fieldWriter.objectLists.get(masterSlideId));
        if (recordDecoder.layoutFlags == null) {
            recordDecoder.layoutFlags = new HashMap();
        }
        // Shared-path layouts are marked true, and layouts attached in loadMode 1 are marked
        // false.
        recordDecoder.layoutFlags.put((SlideLayout) recordDecoder.currentShape, isShared);
        recordDecoder.readDrawing(recordDecoder.drawingOffset, recordDecoder.currentShape);
    }

    /**
     * Makes a fallback layout that copies the master's attribute ids and background and holds
     * placeholder types 3 and 10. Entry 5 of its attributes is replaced by a copy with attribute
     * -423 set to 2, so the master's own entry stays unchanged.
     */
    private SlideLayout createBlankPlaceholder(GridKey gridKey) {
        SlideLayout layoutShape = new SlideLayout(gridKey);
        layoutShape.setDocument(this.sheetModel);
        layoutShape.setStyleData(this.styleLib);
        layoutShape.setStyleIndex(gridKey.getStyleIndex());
        int[] attrIds = gridKey.getAttrIds();
        int[] newAttrIds = new int[attrIds.length];
        for (int i = 0; i < attrIds.length; i++) {
            if (i == 5) {
                // The cloned array is modified and added as a new row, and its new id replaces
                // only slot 5.
                short[] attrs = DoorsUtil.setValue((short[]) this.attrTable.getAttrs(201326602, attrIds[i]).clone(), -423, 2, false, false);
                newAttrIds[i] = this.attrTable.addAttrs(attrs, 201326602);
            } else {
                newAttrIds[i] = attrIds[i];
            }
        }
        // Attributes are applied before the ids are stored on the layout.
        AttrApplier.applyAttrs(this.attrTable, newAttrIds, 201326602, true);
        layoutShape.setAttrIds(newAttrIds);
        layoutShape.setBackground(gridKey.getBackground());
        ISolidObject placeholder = layoutShape.createPlaceholder(3);
        layoutShape.addChild2(placeholder);
        placeholder.setWantResetContentSize();
        ISolidObject placeholder2 = layoutShape.createPlaceholder(10);
        layoutShape.addChild2(placeholder2);
        placeholder2.setWantResetContentSize();
        layoutShape.setText32744(LayoutNames.NAMES[0]);
        // The master's placeholders of types 6, 7 and 8 are always copied here.
        copyMasterPlaceholders(gridKey, layoutShape, true);
        return layoutShape;
    }

    /**
     * Makes the fallback layout of type 99 with the master's attribute ids and background, holding
     * placeholders (1, 0) and (2, 1) under a fixed name.
     */
    private SlideLayout createDefaultTextPlaceholder(GridKey gridKey) {
        SlideLayout placeholderShape = new SlideLayout(gridKey, 99);
        placeholderShape.setDocument(this.sheetModel);
        placeholderShape.setStyleData(this.styleLib);
        placeholderShape.setStyleIndex(gridKey.getStyleIndex());
        placeholderShape.setAttrIds(gridKey.getAttrIds());
        placeholderShape.setBackground(gridKey.getBackground());
        ISolidObject placeholder = placeholderShape.createPlaceholder(1, 0);
        placeholderShape.addChild2(placeholder);
        placeholder.setWantResetContentSize();
        ISolidObject placeholder2 = placeholderShape.createPlaceholder(2, 1);
        placeholderShape.addChild2(placeholder2);
        placeholder2.setWantResetContentSize();
        placeholderShape.setText32744("\u9ed8\u8ba4\u8bbe\u8ba1\u7248\u5f0f");
        copyMasterPlaceholders(gridKey, placeholderShape, true);
        return placeholderShape;
    }

    /**
     * Parameters are group key, layout id, slide id and type. If the slide id maps to the group's
     * current master, it returns that master's layout with the given id; otherwise, or when that
     * is null, it searches by type.
     */
    public SlideLayout findShapeByIds(int i, int i2, int i3, int i4) {
        SlideLayout slideLayout;
        SheetModel sheetModel = (SheetModel) this.shapeByRecord.get(new Integer(i3));
        GridKey gridKey = (GridKey) this.shapeByGroup.get(new Integer(i));
        if (this.shapeByGroup.containsValue(sheetModel) && gridKey != null && gridKey == sheetModel) {
            slideLayout = (SlideLayout) ((HashMap) this.shapeChildren.get(gridKey)).get(new Integer(i2));
        } else {
            slideLayout = findShapeByType(i3, i4);
        }
        return slideLayout == null ? findShapeByType(i3, i4) : slideLayout;
    }

    /**
     * A slide id that maps to a layout returns that layout. For a master, the type is translated
     * (0→101, 1→102, 7→106, 8→104, 9→105, 17→117, anything else 107) and searched; then type 99 is
     * tried; last comes the layout under the first id in the index list. After loadShapes that
     * list is sorted, so this is the lowest id. Null only when the slide id is unknown.
     */
    public SlideLayout findShapeByType(int i, int i2) {
        SheetModel sheetModel = (SheetModel) this.shapeByRecord.get(new Integer(i));
        if (sheetModel == null) {
            return null;
        }
        if (!sheetModel.isMaster()) {
            return (SlideLayout) sheetModel;
        }
        int i3 = 107;
        switch (i2) {
            case 0:
                i3 = 101;
                break;
            case 1:
                i3 = 102;
                break;
            case 7:
                i3 = 106;
                break;
            case 8:
                i3 = 104;
                break;
            case 9:
                i3 = 105;
                break;
            case 17:
                i3 = 117;
                break;
        }
        SlideLayout slideLayout = this.sheetModel.findLayout((GridKey) sheetModel, i3);
        if (slideLayout == null && (slideLayout = this.sheetModel.findLayout((GridKey) sheetModel, 99)) == null) {
            int firstIndex = ((IntList) this.shapeIndexes.get((GridKey) sheetModel)).get(0);
            slideLayout = (SlideLayout) ((HashMap) this.shapeChildren.get((GridKey) sheetModel)).get(new Integer(firstIndex));
        }
        return slideLayout;
    }

    /**
     * Unpacks the layout zip stored in the record at offset i, follows the package's slideLayout
     * relationship, and parses sldLayout: type, flags, name and shapes. It then copies the
     * master's scheme and placeholders. Any failure falls through to an empty layout of the
     * master's type. If the part has no sldLayout element, it returns null.
     */
    private SlideLayout loadLayoutFromPackage(GridKey gridKey, int i, int i2) throws IOException {
        try {
            this.stream.seekTo(i);
            FormatUtils.readFormatHeader(this.stream, this.context.context.header);
            // The record's byte length is the zip size.
            int length = this.context.context.header[2];
            byte[] bArr = new byte[length];
            this.stream.readBytes(bArr, 0, length);
            String str = this.context.context.tempDir + (this.partCounter++) + "slideLayout" + File.separator;
            BitFlags.unzip(bArr, str);
            Relationships relationships = this.partLoader.readRelationships(str, "");
            if (relationships != null) {
                String target = relationships.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout");
                if (target != null) {
                    String str2 = str + target;
                    if (ObjectLayouter.exists(str2)) {
                        Relationships partRelationships = this.partLoader.readRelationshipsOf(str2);
                        XmlPullParser parser = this.partLoader.openXmlParser(str2);
                        if (parser != null) {
                            SlideLayout slideLayout = null;
                            // Event 1 is the pull parser's END_DOCUMENT and 2 its START_TAG.
                            while (parser.next() != 1) {
                                if (parser.getEventType() == 2 && parser.equalsName("sldLayout")) {
                                    slideLayout = parseLayout(parser, gridKey);
                                    // The shape map must exist before readSpTree adds to it.
                                    this.context.layoutShapes.put(slideLayout, new HashMap());
                                    slideLayout.setStyleIndex(i2);
                                    this.styleReader.setLayout(slideLayout);
                                    this.styleReader.setContext(partRelationships);
                                    this.shapeReader.setLayout(partRelationships, slideLayout);
                                    // Event 3 is END_TAG; the inner loop stops at the closing
                                    // sldLayout.
                                    while (parser.next() != 3 || !parser.equalsName("sldLayout")) {
                                        if (parser.getEventType() == 2 && parser.equalsName("cSld")) {
                                            slideLayout.setText32744(parser.getAttributeValue("name"));
                                            readSpTree(parser, slideLayout, partRelationships);
                                        }
                                    }
                                    slideLayout.setColorScheme(gridKey.getColorScheme());
                                    // flagState is false on the shared path and in loadMode 1, so
                                    // those layouts skip the placeholder copy.
                                    copyMasterPlaceholders(gridKey, slideLayout, this.flagState);
                                }
                            }
                            parser.close();
                            return slideLayout;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Fallback layout; its type is recorded so later layouts of the same type count as
        // repeats.
        int layoutType = gridKey.getLayoutType();
        SlideLayout placeholderShape = new SlideLayout(gridKey, layoutType);
        placeholderShape.setDocument(this.sheetModel);
        placeholderShape.setStyleData(this.styleLib);
        this.layoutTypes.add(layoutType);
        return placeholderShape;
    }

    /**
     * Maps the type attribute through the parallel name and id tables. A missing, unmatched or
     * already used type falls back to the master's layout type. For example, a second "title"
     * layout under one master takes the master's type. The first table id gets the one-argument
     * constructor.
     */
    private SlideLayout parseLayout(XmlPullParser xmlPullParser, GridKey gridKey) {
        String attributeValue = xmlPullParser.getAttributeValue("type");
        int i = -1;
        if (attributeValue != null) {
            int length = ColorNames.LAYOUT_TYPE_NAMES.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                if (ColorNames.LAYOUT_TYPE_NAMES[i2].equals(attributeValue)) {
                    i = ColorNames.LAYOUT_TYPE_IDS[i2];
                    break;
                }
                i2++;
            }
        }
        if (isUnknownType(i)) {
            i = gridKey.getLayoutType();
        }
        SlideLayout layoutShape = i == ColorNames.LAYOUT_TYPE_IDS[0] ? new SlideLayout(gridKey) : new SlideLayout(gridKey, i);
        layoutShape.setDocument(this.sheetModel);
        layoutShape.setStyleData(this.styleLib);
        layoutShape.setAutoLayout(true);
        this.layoutTypes.add(i);
        // showMasterSp "0" hides master shapes, userDrawn "1" turns off auto layout, and
        // showMasterPhAnim "0" hides master animation.
        if ("0".equals(xmlPullParser.getAttributeValue("showMasterSp"))) {
            layoutShape.setHideMasterShapes(true);
        }
        if ("1".equalsIgnoreCase(xmlPullParser.getAttributeValue("userDrawn"))) {
            layoutShape.setAutoLayout(false);
        }
        if ("0".equalsIgnoreCase(xmlPullParser.getAttributeValue("showMasterPhAnim"))) {
            layoutShape.setHideMasterAnimation(true);
        }
        return layoutShape;
    }

    /**
     * True for a negative type or one already in layoutTypes.
     */
    private boolean isUnknownType(int i) {
        if (i < 0) {
            return true;
        }
        if (this.layoutTypes.size() > 0) {
            int count = this.layoutTypes.size();
            for (int i2 = 0; i2 < count; i2++) {
                if (this.layoutTypes.get(i2) == i) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * When z is true, it copies the master's placeholders of types 6, 7 and 8 (those present, in
     * that order) into new entries of base table 49. They are placed at the layout's base position
     * plus their order, so a master with types 6 and 8 puts copies at base and base + 1. Each copy
     * then gets attributes and a link to the matching master placeholder.
     */
    private void copyMasterPlaceholders(GridKey gridKey, SlideLayout slideLayout, boolean z) {
        if (!z) {
            return;
        }
        Vector vector = new Vector();
        ISolidObject placeholder = gridKey.getPlaceholder(6);
        if (placeholder != null) {
            vector.addElement(placeholder);
        }
        ISolidObject placeholder2 = gridKey.getPlaceholder(7);
        if (placeholder2 != null) {
            vector.addElement(placeholder2);
        }
        ISolidObject placeholder3 = gridKey.getPlaceholder(8);
        if (placeholder3 != null) {
            vector.addElement(placeholder3);
        }
        DoorData baseData = this.shapeLib.getBase();
        int basePosition = slideLayout.getBaseLayout();
        int size = vector.size();
        for (int i = 0; i < size; i++) {
            // The copy returns a new column id, which the layout slot and the shape lookup below
            // both use.
            int columnId = DoorsUtil.copyEntry(baseData, 49, ((ISolidObject) vector.get(i)).getColumnNumber(), baseData, 49, -1, 0);
            slideLayout.setObjectAt(basePosition + i, columnId);
            ISolidObject iSolidObject = (ISolidObject) this.shapeLib.getValue(49, columnId);
            iSolidObject.setLayoutPosition(basePosition + i);
            iSolidObject.setMasterAtt(buildPlaceholderAttrs(this.attrTable, slideLayout, iSolidObject.getPlaceHolderType()));
            copyShapeAttributes(iSolidObject, iSolidObject.getPlaceHolderType(), slideLayout.getMaster());
            applyPlaceholderLink(iSolidObject, iSolidObject.getPlaceHolderType(), gridKey);
        }
    }

    /**
     * Reads every sp element until the closing spTree into the layout's shape map, keyed by object
     * id; a repeated id replaces the earlier shape.
     */
    private void readSpTree(XmlPullParser xmlPullParser, SheetModel sheetModel, Relationships relationships) throws Exception {
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName("spTree")) {
            if (xmlPullParser.getEventType() == 2 && xmlPullParser.equalsName("sp")) {
                ShapeObject shapeObject = this.shapeReader.readShape(xmlPullParser, 1, null);
                ((HashMap) this.context.layoutShapes.get((SlideLayout) sheetModel)).put(new Integer(shapeObject.getObjectID()), shapeObject);
            }
        }
    }

    /**
     * Maps placeholder type to the master type it links to: 1, 2, 5, 6, 7, 8 and 9 map to
     * themselves, 10, 26 and 28 to 2, 3 and 27 to 1, and anything else links nothing. For example,
     * type 26 links to the master's type 2 placeholder.
     */
    private void applyPlaceholderLink(ISolidObject iSolidObject, int i, GridKey gridKey) {
        if (iSolidObject == null) {
            return;
        }
        int i2 = -1;
        if (i != 2 && i != 6 && i != 8 && i != 9 && i != 7 && i != 1 && i != 5) {
            if (i != 10 && i != 26 && i != 28) {
                if (i == 3 || i == 27) {
                    i2 = 1;
                }
            } else {
                i2 = 2;
            }
        } else {
            i2 = i;
        }
        if (i2 != -1) {
            ISolidObject masterPlaceholder = gridKey.getPlaceholder(i2);
            if (masterPlaceholder != null) {
                DrawingUtils.linkPlaceholder(masterPlaceholder, iSolidObject);
            }
        }
    }

    /**
     * Uses the same mapping as applyPlaceholderLink plus 29 to 2. For each attribute group the
     * copy lacks (shadow -445, fill -233, 3D -454, line via -233), it takes the master
     * placeholder's library.
     */
    private void copyShapeAttributes(ISolidObject iSolidObject, int i, GridKey gridKey) {
        if (iSolidObject == null) {
            return;
        }
        int i2 = -1;
        if (i != 2 && i != 6 && i != 8 && i != 9 && i != 7 && i != 1 && i != 5) {
            if (i != 10 && i != 26 && i != 29 && i != 28) {
                if (i == 3 || i == 27) {
                    i2 = 1;
                }
            } else {
                i2 = 2;
            }
        } else {
            i2 = i;
        }
        if (i2 != -1) {
            ISolidObject masterPlaceholder = gridKey.getPlaceholder(i2);
            if (masterPlaceholder != null) {
                AttrTable shareAttLib = iSolidObject.getShareAttLib();
                if (!SprmUtil.contains(shareAttLib.getAttrs(iSolidObject.getShadowAttRow(), iSolidObject.getShadowAttLib()), -445)) {
                    iSolidObject.setShadowAttLib(masterPlaceholder.getShadowAttLib());
                }
                if (!SprmUtil.contains(shareAttLib.getAttrs(iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib()), -233)) {
                    iSolidObject.setFillAttLib(masterPlaceholder.getFillAttLib());
                }
                if (!SprmUtil.contains(shareAttLib.getAttrs(iSolidObject.getThreeDAttRow(), iSolidObject.getThreeDAttLib()), -454)) {
                    iSolidObject.setThreeDAttLib(masterPlaceholder.getThreeDAttLib());
                }
                if (!SprmUtil.contains(shareAttLib.getAttrs(iSolidObject.getFillAttRow(), iSolidObject.getLineOtherLib()), -233)) {
                    iSolidObject.setLineOtherLib(masterPlaceholder.getLineOtherLib());
                    iSolidObject.setLineAttLib(masterPlaceholder.getLineAttLib());
                }
                // When the solid attribute arrays of both objects are equal, the copy takes the
                // master's level as its shared library.
                if (Arrays.equals(shareAttLib.getAttrs(iSolidObject.getSolidAttRow(), ((ShapeObject) iSolidObject).getLevel()), masterPlaceholder.getShareAttLib().getAttrs(masterPlaceholder.getSolidAttRow(), ((ShapeObject) masterPlaceholder).getLevel()))) {
                    iSolidObject.setShareAttLib(((ShapeObject) masterPlaceholder).getLevel());
                }
            }
        }
    }

    /**
     * Builds the master attribute ids for a copied placeholder. Types 1 and 2 keep their type, 10,
     * 26, 19 and 28 map to 2, and 3 and 27 map to 1. If a mapped type has no master placeholder,
     * defaults are returned. Otherwise, and for unmapped types such as 6, it builds seven ids from
     * key -32767 with values 1, 2, 4, 3, 5, 8 and 2, and entry 5 also gets -424 set to 1.
     */
    private int[] buildPlaceholderAttrs(AttrTable attrTable, SheetModel sheetModel, int i) {
        GridKey master = ((SlideLayout) sheetModel).getMaster();
        int i2 = -1;
        if (i != 2 && i != 1) {
            if (i != 10 && i != 26 && i != 19 && i != 28) {
                if (i == 3 || i == 27) {
                    i2 = 1;
                }
            } else {
                i2 = 2;
            }
        } else {
            i2 = i;
        }
        if (i2 != -1 && master.getPlaceholder(i2) == null) {
            return ShapeUtil.createDefaultAttrIds(attrTable);
        }
        int[] iArr = new int[7];
        iArr[0] = attrTable.setAttribute(201326602, -1, -32767, 1);
        iArr[1] = attrTable.setAttribute(201326602, -1, -32767, 2);
        iArr[2] = attrTable.setAttribute(201326602, -1, -32767, 4);
        iArr[3] = attrTable.setAttribute(201326602, -1, -32767, 3);
        iArr[4] = attrTable.setAttribute(201326602, -1, -32767, 5);
        iArr[5] = attrTable.setAttribute(201326602, -1, -32767, 8);
        iArr[6] = attrTable.setAttribute(201326602, -1, -32767, 2);
        int i3 = iArr[5];
        iArr[5] = attrTable.setAttribute(201326602, i3, -424, 1);
        return iArr;
    }

    /**
     * Reads i bytes at the current position as a zip and follows officeDocument. It then takes
     * either the theme or the themeOverride relationship, resolved next to the main part. It loads
     * the theme into the current shape and gives it to attrCache. Any failure yields null.
     */
    protected ChartTheme loadThemeFromPackage(int i) throws IOException {
        ChartTheme theme = null;
        try {
            byte[] bArr = new byte[i];
            this.stream.readBytes(bArr, 0, i);
            String str = this.context.context.tempDir + (this.partCounter++) + "theme" + File.separator;
            BitFlags.unzip(bArr, str);
            Relationships relationships = this.partLoader.readRelationships(str, "");
            if (relationships != null) {
                String target = relationships.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
                if (target != null) {
                    String str2 = str + target;
                    if (ObjectLayouter.exists(str2)) {
                        Relationships partRelationships = this.partLoader.readRelationshipsOf(str2);
                        if (partRelationships != null) {
                            String themeTarget = partRelationships.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme");
                            if (themeTarget != null) {
                                // 47 is '/'; the target is joined to the main part's directory, so
                                // "x/ppt/a.xml" with "theme/t.xml" gives "x/ppt/theme/t.xml".
                                int lastSlash = str2.lastIndexOf(47);
                                String str3 = str2.substring(0, lastSlash + 1) + themeTarget;
                                if (ObjectLayouter.exists(str3)) {
                                    ThemeLoader themeLoader = this.partLoader.getPropertiesLoader();
                                    themeLoader.init(2, this.styleLib, this.attrTable, this.docSettings);
                                    theme = themeLoader.load(this.context.currentShape, str3);
                                    this.attrCache.setColorScheme(theme);
                                }
                            } else {
                                String overrideTarget = partRelationships.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride");
                                if (overrideTarget != null) {
                                    int lastSlash = str2.lastIndexOf(47);
                                    String str4 = str2.substring(0, lastSlash + 1) + overrideTarget;
                                    if (ObjectLayouter.exists(str4)) {
                                        ThemeLoader themeLoader = this.partLoader.getPropertiesLoader();
                                        themeLoader.init(2, this.styleLib, this.attrTable, this.docSettings);
                                        theme = themeLoader.load(this.context.currentShape, str4);
                                        this.attrCache.setColorScheme(theme);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return theme;
    }

    /**
     * Same reference is true, and one null palette is false. Otherwise the first i colors of the
     * first palette, mapped through iArr (or the default map when null), must equal the second
     * palette's scheme colors. Entries that map to null are skipped, so if all of them are null
     * the result is true.
     */
    protected boolean isSameColorScheme(ColorPalette colorPalette, int[] iArr, ColorPalette colorPalette2, int i) {
        if (colorPalette == colorPalette2) {
            return true;
        }
        if (colorPalette == null || colorPalette2 == null) {
            return false;
        }
        boolean z = true;
        for (int i2 = 0; i2 < i; i2++) {
            if (iArr == null) {
                iArr = ColorNames.DEFAULT_COLOR_MAP;
            }
            Color color = colorPalette.getMappedColor(iArr, i2);
            if (color != null) {
                z = z && color.equals(colorPalette2.getSchemeColor(i2));
            }
        }
        return z;
    }

    /**
     * Reads i bytes as a zip, follows the slideMaster relationship and reads only txStyles into
     * the current master. Failures are swallowed, so the caller's saved position is what restores
     * the stream.
     */
    private void loadMasterFromPackage(int i) {
        try {
            byte[] bArr = new byte[i];
            this.stream.readBytes(bArr, 0, i);
            String str = this.context.context.tempDir + (this.partCounter++) + "slideMaster" + File.separator;
            BitFlags.unzip(bArr, str);
            Relationships relationships = this.partLoader.readRelationships(str, "");
            if (relationships != null) {
                String target = relationships.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster");
                if (target != null) {
                    String str2 = str + target;
                    if (ObjectLayouter.exists(str2)) {
                        Relationships partRelationships = this.partLoader.readRelationshipsOf(str2);
                        XmlPullParser parser = this.partLoader.openXmlParser(str2);
                        if (parser != null) {
                            while (parser.next() != 1) {
                                if (parser.getEventType() == 2 && parser.equalsName("txStyles")) {
                                    readTextStyles(parser, this.groupKey, (GridKey) this.context.currentShape, partRelationships);
                                }
                            }
                            parser.close();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Base style index is 36 when the group key is 0, otherwise table flag 50 unclamped. Title
     * styles go to the base index and body styles to the base plus one; other children are
     * ignored.
     */
    private void readTextStyles(XmlPullParser xmlPullParser, int i, GridKey gridKey, Relationships relationships) throws Exception {
        int styleIndex = i == 0 ? 36 : this.styleLib.getFlags(50);
        String nameINS = xmlPullParser.getNameINS();
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("titleStyle")) {
                    readTextStyle(xmlPullParser, styleIndex, gridKey, relationships);
                    continue;
                }
                if (xmlPullParser.equalsName("bodyStyle")) {
                    readTextStyle(xmlPullParser, styleIndex + 1, gridKey, relationships);
                }
            }
        }
    }

    /**
     * defPPr becomes the default for every level. Each lvlNpPr starts from a copy of it with
     * preset line rule, spacing, alignment, 18-point space before and after, and wrap mode; the
     * level's own properties then override those. Title levels all write to index i. Body levels 0
     * to 7 write to i plus level with paragraph level + 1, and level 8 goes to addBodyStyle.
     * Example: lvl3pPr in body with i = 37 gives level 2, paragraph level 3, style 39.
     */
    private void readTextStyle(XmlPullParser xmlPullParser, int i, SheetModel sheetModel, Relationships relationships) throws Exception {
        ParagraphHandler paragraphHandler = this.context.paragraphHandler;
        this.styleReader.setContext(relationships);
        String nameINS = xmlPullParser.getNameINS();
        boolean isTitle = "titleStyle".equals(nameINS);
        boolean isBody = "bodyStyle".equals(nameINS);
        AttributeSet2 defaultAttrs = null;
        int i2 = -1;
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("defPPr")) {
                    defaultAttrs = new AttributeSet2();
                    this.styleReader.readParagraphProps(xmlPullParser, defaultAttrs, true);
                    // Only at index 1 is a font that defPPr sets (-268) resolved and added to the
                    // font list.
                    if (i == 1 && StyleUtil.contains(defaultAttrs, -268)) {
                        String fontName = BitFlags.resolveFont(paragraphHandler.getFontName(defaultAttrs), "ZH-CN");
                        if (fontName != null) {
                            this.partLoader.getFontList().add(fontName, null);
                        }
                    }
                    continue;
                }
                if (!xmlPullParser.equalsName("lvl1pPr") && !xmlPullParser.equalsName("lvl2pPr") && !xmlPullParser.equalsName("lvl3pPr")
                        && !xmlPullParser.equalsName("lvl4pPr") && !xmlPullParser.equalsName("lvl5pPr")
                        && !xmlPullParser.equalsName("lvl6pPr") && !xmlPullParser.equalsName("lvl7pPr")
                        && !xmlPullParser.equalsName("lvl8pPr") && !xmlPullParser.equalsName("lvl9pPr")) {
                    continue;
                }
                // the level number is the fourth character of "lvlNpPr"
                int level = NumberParser.parseInt(String.valueOf(xmlPullParser.getNameINS().charAt(3)), 1) - 1;
                AttributeSet2 levelAttrs = defaultAttrs == null ? new AttributeSet2(DefaultValues.DEFAULT) : defaultAttrs.copy();
                // The presets are applied after the defPPr copy, so they override defPPr values
                // unless the level sets its own.
                paragraphHandler.setLineRule(levelAttrs, 6);
                paragraphHandler.setSpacingUnit(levelAttrs, 7);
                paragraphHandler.setAlignment(levelAttrs, 2);
                paragraphHandler.setSpaceBefore(levelAttrs, 18.0f);
                paragraphHandler.setSpaceAfter(levelAttrs, 18.0f);
                paragraphHandler.setWrapMode(levelAttrs, 4);
                this.styleReader.readParagraphProps(xmlPullParser, levelAttrs, true);
                if (isTitle) {
                    paragraphHandler.setLevel(levelAttrs, level);
                    FormatUtils.applyParagraphStyle(this.styleLib, i, levelAttrs);
                    continue;
                }
                if (isBody) {
                    if (level < 8) {
                        paragraphHandler.setLevel(levelAttrs, level + 1);
                        FormatUtils.applyParagraphStyle(this.styleLib, i + level, levelAttrs);
                        continue;
                    }
                    this.styleReader.addBodyStyle(sheetModel, levelAttrs);
                }
            }
        }
    }

    /**
     * Parses i bytes as clrMap, or as clrMapOvr with its overrideClrMapping child, and copies
     * every attribute name and value into the map. For example, bg1="lt1" gives {bg1: lt1}. The
     * map goes to attrCache whenever any element was parsed, and is empty when the name does not
     * match.
     */
    protected HashMap readColorMapping(int i) throws IOException {
        byte[] bArr = new byte[i];
        this.stream.readBytes(bArr, 0, i);
        Element element = BitFlags.parseElement(new ByteArrayInputStream(bArr));
        HashMap map = new HashMap();
        if (element != null) {
            String name = element.getName();
            if ("clrMapOvr".equals(name)) {
                element = (Element) ElementUtil.findChild(element, "overrideClrMapping");
                if (element != null) {
                    name = element.getName();
                }
            }
            if ("clrMap".equals(name) || "overrideClrMapping".equals(name)) {
                int attributeCount = element.attributeCount();
                for (int i2 = 0; i2 < attributeCount; i2++) {
                    map.put(element.attribute(i2).getName(), element.attribute(i2).getValue());
                }
            }
            this.attrCache.setColorMap(map);
        }
        return map;
    }

    /**
     * Clears and drops the loader's references, flushes the drawing context's session and disposes
     * the shape reader. Calls made after this find the maps null.
     */
    public void release() {
        this.stream = null;
        this.context = null;
        this.sheetModel = null;
        if (this.recordPositions != null) {
            this.recordPositions.clear();
            this.recordPositions = null;
        }
        if (this.layerIds != null) {
            this.layerIds.clear();
            this.layerIds = null;
        }
        if (this.newIds != null) {
            this.newIds.clear();
            this.newIds = null;
        }
        if (this.attrCache != null) {
            this.attrCache.dispose();
            this.attrCache = null;
        }
        if (this.themeByShape != null) {
            this.themeByShape.clear();
            this.themeByShape = null;
        }
        if (this.colorMapByShape != null) {
            this.colorMapByShape.clear();
            this.colorMapByShape = null;
        }
        if (this.layoutTypes != null) {
            this.layoutTypes.clear();
            this.layoutTypes = null;
        }
        if (this.shapeChildren != null) {
            this.shapeChildren.clear();
            this.shapeChildren = null;
        }
        if (this.shapeIndexes != null) {
            this.shapeIndexes.clear();
            this.shapeIndexes = null;
        }
        if (this.shapeByGroup != null) {
            this.shapeByGroup.clear();
            this.shapeByGroup = null;
        }
        if (this.shapeIds != null) {
            this.shapeIds.clear();
            this.shapeIds = null;
        }
        if (this.shapeList != null) {
            this.shapeList.clear();
            this.shapeList = null;
        }
        if (this.shapeByRecord != null) {
            this.shapeByRecord.clear();
            this.shapeByRecord = null;
        }
        if (this.shapeRecordIds != null) {
            this.shapeRecordIds.clear();
            this.shapeRecordIds = null;
        }
        if (this.partLoader != null) {
            this.partLoader.flushSession();
            this.partLoader = null;
        }
        if (this.shapeReader != null) {
            this.shapeReader.dispose();
            this.shapeReader = null;
        }
    }
}
