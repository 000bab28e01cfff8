/*
 * Keeps a presentation's slides, masters and layouts as numbered slots in a DoorData document,
 * plus the arrays that give their display order: itemOrder for slides (category 104), objectIds
 * for masters (category 101) and colKeys for layouts (category 106). loadTemplates ends in
 * refreshState, which calls rebuildLayout; that pass links every master, layout, template, chart
 * selector, slide and notes collection back to this model and registers their shapes. Two
 * selection schemes sit side by side: slide selection in activeIndex and boundIds, and
 * master/layout selection in activeIndex2, activeSubIndex, groupIds and colRefs, with outline
 * positions in lastHitIndex and focusIndex. Settings are read and written through DoorsUtil on the
 * attributes array. Listeners in one EventListenerList hear changes through setActionSink,
 * addShapeListener and fireStateChangeEvent.
 */
package app.imagecache;

import game.commonkit.ShapeObjectUtils;
import emo.commonkit.image.CachedImage;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import app.dalsavia.AppState;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.SolidContentInterface;

import app.assistant.ItemAssistant;
import app.attrs.RowSpanElement;
import app.chart.style.LayoutRecord;
import app.attrs.TextDocument;
import app.style2.WpDocument;
import app.style2.CellLookup;
import app.attrs.ObjectChangeCommand;
import app.clipboard.SelectionEvent;
import app.command2.SelectionState;
import app.layout4.JalsaLioLayout2;
import app.transition.PageRenderer;
import chart.toolbar.ChartMenuRegistry;
import emo.doors.PictureEntry;
import emo.doors.WorkbookDocument;
import app.editor.input.TextContent;
import app.format2.ItemList;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.ShapeUtil;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.FontResolver;
import app.sheet.edit5.SlideCache;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.PageTemplate;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SlideLayout;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.ui.selection.Selectable;
import app.view.layout.DragSource;
import app.view.layout.SheetContext;
import doc.api.DocumentView;
import doc.paragraph.Paragraph;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Hashtable;
import app.chart.style.Item;
import app.chart.style.PlaySettings;
import app.command2.ObjectPasteCommand;
import app.command2.ObjectSelectAction;
import app.doc.model.CaretState;
import app.view.layout.event.AnimationPaneListener;
import app.media.MediaObject2;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.placeholder.DocumentHelpers;
import sheet.edit.CompoundEdit;
import app.sheet.edit.UndoableAction;
import app.sheet.edit5.ShapeFactory;
import app.slide.layout.SheetModel;
import app.slide.view.PageFitter;
import app.view.layout.ContentEditor;
import app.view.layout.event.DropEvent;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.dialog.texture.AnchoredTexturePaint;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.event.EventListenerList;
import style.gallery.StyleGallery;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil;
import emo.enative.ENativeMethods;
import app.chart.style.ColorPalette;
import app.doors.model.ClipUtils;
import app.imagecache.event.ShapeChangeListener;
import app.command2.UndoManager2;
import app.sheet.edit5.PlaceholderRenderer;
import app.headerfooter.SlideLayoutPanel;
import app.view.layout.ShapeRenderer;
import app.view.layout.event.SlideEvent;
import java.awt.Color;
import emo.doors.ImageObject2;
import emo.file.print.PrintSettings;
import app.chart.style.ChartElement;
import sheet.edit.ActionList;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import app.slide.view.SlideView2;
import app.view.layout.DrawObject;
import app.jalsalio.JalsaLioData;
import app.render3.BarcodeData;
import app.command2.ShapeEditCommand2;
import app.layout5.PageAdapter;
import app.paste.ShapeClipHelper;
import animation.effect.AnimationEffect;
import app.doc.util.TextEditor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import app.graphics.params.MessageIds;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Slides live in document slots under key 104. itemOrder gives their display order as slot
 * numbers, and itemCounter is the next slot never handed out.
 *
 * Page and view parameters are held in plain fields. Document-level settings live in the
 * attributes array under numeric keys. Each attribute setter must assign DoorsUtil's result back
 * to attributes. Transient fields are excluded from Java serialization.
 */
/// Shape collections and editor selection state.
public final class DocumentModel extends DoorObject implements Disposable, ShapeModel, JustSaver, Selectable, SheetContext {

	/**
	 * Has three uses at once: getWidth reports it, getDefaultSizeWithMargin reports it plus 10,
	 * and rebuildLayout reads the document row with this number to reset row spans, so a change
	 * here affects all three.
	 */
	private int capacity = 200;

    /**
     * attachDocument starts it at the document's count for category 104. setItem raises it past
     * any slot it fills, and insertItem, insertItems and nextItemIndex take its value and add one.
     * removeItem drops only the order entry, so that slot stays in the document and is not handed
     * out again.
     */
    private int itemCounter = 0;

    /**
     * Next free slot in category 101 (masters). addGroup and insertGroup store there and add one,
     * allocateId hands it out, and rebuildLayout and loadTemplates reset it to the stored row
     * length.
     */
    private int nextId = 0;

	/**
	 * Display position (an index into itemOrder) of the active slide, or -1 when there is none;
	 * getLastObject, getActiveNotes, getSelectedIndexes and gotoPage read it.
	 */
	private int activeIndex = -1;

	/** 对象的ObjectId列表。 */
	private int[] objectIds;

    /**
     * getSlide(i) looks up slot itemOrder[i] in category 104, and getSlideCount is this array's
     * length, so null simply means no slides.
     */
    private int[] itemOrder;

    /**
     * dispose sets this to null, which is why getSlide, getAttrTable, getSystemContext and
     * setSuspended test it before use.
     */
    private transient DoorData document;

    /**
     * removeObject asks this mediator for a delete command when the panel type is 2 or 5.
     */
    private transient EditMediator con;

    /**
     * Created as a WpDocument over the document with 8 by attachDocument, loadTemplates or
     * initialize when missing; obtainLayerInfo hands it to the FontResolver, and dispose disposes
     * it.
     */
    private transient TextDocument documentState;

    private transient boolean dirty2;

	/** 所属的编辑面板。 */
	private transient SlideEditorPanel context;

    /**
     * Created on demand by getNavigator and by setZoomLevel, which touches it with the id of each
     * slide it shows.
     */
    private transient RecentIndexCache helperModel;

    /**
     * Cached page template from category 103 slot 0. getActiveObject and getFirstObject read the
     * slot again on each call, and getCurrentPage returns it in view mode 8.
     */
    private transient PageTemplate headerItem;

    /**
     * Cached chart selector from category 100 slot 1, set by getSelectedObject and attachDocument
     * and returned by getCurrentPage in view mode 7.
     */
    private transient ChartSelector footerItem;

    /**
     * Counts position-143 state events in fireStateChangeEvent. It starts at -1 and climbs to 4
     * over five such events; the sixth sends a native data-change notice and resets it to -1.
     */
    private transient int currentPageIndex = -1;

    protected transient SlideCache cache;

    /**
     * Written by setActiveIndex. It is kept apart from activeIndex, which is what the slide
     * getters read.
     */
    private transient int pageNo;

    private static transient int MODE_NONE = 0;

    private static transient int MODE_DRAW = 1;

    private static transient int MODE_ACTIVE = 2;

    private static transient int MODE_CLOSED = 3;

    /**
     * Holds one of the four MODE_ constants. initialize and attachDocument act on draw and text
     * mode, and getObjectByOrdinal adds placeholder 12 only in MODE_NONE.
     */
    private transient int mode = DocumentModel.MODE_NONE;

    /**
     * Static, so one value is shared by every model; rebuildLayout passes its negation to
     * SlideUtils.updateSlide.
     */
    private static transient boolean building = false;

    /**
     * isModified reads this flag back; attachDocument and initialize set it to true when they load
     * a document.
     */
    private transient boolean initialized;

    private transient boolean dirty;

    /**
     * getImageCache creates this as an ImageHolder; dispose releases it and drops it.
     */
    private transient CachedImage imageCache;

    /**
     * Display positions of the selected slides when more than one is selected; null means the
     * selection is activeIndex alone.
     */
    private transient int[] boundIds;

    /**
     * getPortraitSize computes this once from shortEdge and longEdge and returns the same object
     * afterwards; dispose clears it.
     */
    private transient Dimension minSize;

    private transient Dimension maxSize;

    /**
     * obtainLayerInfo makes this and keeps it pointed at documentState; dispose releases it.
     */
    private transient FontResolver documentView;

    /**
     * ItemList over the document, built on the first getItemList call; getSelectedSlideNumbers
     * reads custom shows from it.
     */
    private transient ItemList dataModel;

    /**
     * Cursor of kind 0, made by getPageCursor or by initialize, which fills it from the stored
     * colour stops and positions. lastBound is the kind-1 twin, filled from the weights and
     * angles.
     */
    private transient SlideMode firstBound;

    private transient SlideMode lastBound;

    private transient Paragraph fontCache;

	/** 子对象的ObjectId列表。 */
	private transient int[] colKeys;

    /**
     * Next free slot in category 106 (layouts); addShape and insertShape use it and advance it,
     * and allocateIndex hands it out.
     */
    private transient int nextIndex = 0;

    /**
     * When set, refreshState calls refresh instead of doing the full rebuild.
     */
    private transient boolean locked;

    /**
     * Caches ShapeUtil.hasContentPicture. refreshState does the full rebuild only while this is
     * false, then sets it true, so later calls only relink.
     */
    private transient boolean initialized2;

    /**
     * Passed to every master and layout during a full rebuildLayout.
     */
    private transient boolean readOnly;

    /**
     * Drag sources keyed by int, made on the first putCache. Key 0 holds the ItemAssistant, and
     * dispose ends the drag of every entry before dropping the table.
     */
    private transient Hashtable cache2;

    /**
     * Links every master (category 101), layout (106), the page template (103 slot 0), the chart
     * selector (100 slot 1) and each slide with its notes collection (105) back to this model.
     * With full set it also passes readOnly down, registers shapes through SlideUtils, replaces
     * objectIds and colKeys with the ids it collected, and refreshes or creates the item
     * assistant. Without full it only repairs parents, content and slide layouts. nextId and
     * nextIndex come from the stored row lengths at both ends of the pass.
     */
    public void rebuildLayout(boolean full) {
        int[] layoutIds = null;
        int[] masterIds = null;
        int[] linkedIds = null;
        // Map a slide's layout id to a master position (primaryIndex) or to a layout id
        // (secondaryIndex). The slide loop takes its second branch when either map holds the
        // slide's layout id.
        HashMap primaryIndex = new HashMap<>();
        HashMap secondaryIndex = new HashMap<>();
        int layoutCount = document.getRowLength(101);
        int masterCount = document.getRowLength(106);
        // The slot counters start at the stored row lengths, so a group that addGroup creates
        // below takes the first free slot.
        nextId = layoutCount;
        nextIndex = masterCount;

        boolean isTemplate = false;
        // Cached for refreshState, which uses it to choose between a full rebuild and a relink.
        initialized2 = ShapeUtil.hasContentPicture(this);

        // Makes sure the FontResolver exists and follows documentState before any view is
        // configured.
        obtainLayerInfo();

        if (layoutCount != 0) {
            for (int i = 0; i < layoutCount; ++i) {
                SlideLayout layout = (SlideLayout) document.getValue(101, i);
                if (layout != null) {
                    layout.setDocument(this);
                    layout.setIndex(i);
                    if (full) {
                        // readOnly is pushed down only on a full rebuild; a relink leaves the
                        // layout's own flag as it was.
                        layout.setReadOnly(readOnly);
                    }
                    layout.setType(100);
                    DocumentView view = ((GridKey) layout).getView();
                    view.setSource(document.copy());
                    view.setAttrTable(getAttrTable());
                    view.setAppContext(getSystemContext());
                    view.setMode(2);
                    view.setPageSize(layout.getPageSize());
                    // An invalid master id leaves the view's master unset.
                    int masterId = layout.getMasterId();
                    if (DoorsUtil.isValid(masterId)) {
                        view.setMasterId(masterId);
                    }
                    // The linked ids of all masters are merged into one list, which decides below
                    // which layouts of category 106 are relinked.
                    if (linkedIds == null) {
                        linkedIds = layout.getLinkedIds();
                    } else {
                        linkedIds = ArrayUtils2.merge(linkedIds, layout.getLinkedIds());
                    }
                    // expand flattens grouped children, so nested placeholders are handled too;
                    // ignored placeholder types are skipped entirely.
                    ISolidObject[] objects = ShapeObjectUtils.expand(layout.getChildren());
                    if (objects != null && objects.length > 0) {
                        for (int j = 0; j < objects.length; ++j) {
                            if (!ShapeUtil.isIgnored(objects[j].getPlaceHolderType())) {
                                objects[j].setParent(layout);
                                if (ShapeUtil.isMasterHolder(objects[j])) {
                                    objects[j].setIsMasterHolder(true);
                                }
                                SolidContentInterface dataByPointer = objects[j].getDataByPointer();
                                // A type-26 placeholder that still holds a plain TextContent gets
                                // an editable ChartSheet copy, written back at the same data
                                // pointer in category 48. The ChartSheet test keeps an already
                                // converted one from being copied again on a later pass.
                                if (dataByPointer != null && objects[j].getPlaceHolderType() == 26 && dataByPointer instanceof TextContent && !(dataByPointer instanceof ChartSheet)) {
                                    ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);
                                    document.copy().setAt(48, objects[j].getDataPointer(), sheet);
                                }

                                // Shapes are registered only on a full rebuild.
                                if (full) {
                                    SlideUtils.registerObject(this, objects[j], true, false);
                                }
                            }
                        }
                    }

                    if (full) {
                        SlideUtils.registerObjects(this, layout);
                    }

                    // Second pass over the direct children, not the expanded list: free tables
                    // with content are attached to the layout, and each child's parent link is set
                    // again.
                    objects = layout.getChildren();
                    if (objects != null && objects.length > 0) {
                        ISolidObject[] objects2 = objects;
                        int ob_length = objects.length;

                        for (int i2 = 0; i2 < ob_length; ++i2) {
                            ISolidObject object = objects2[i2];

                            if (object.isPGFreeTable() && object.hasContent()) {
                                SlideUtils.attachTable(object, layout);
                            }
                            object.setParent(layout);
                        }
                    }

                    // These collected ids become objectIds at the end of a full rebuild.
                    layoutIds = ArrayUtils2.appendWithCheck(layoutIds, layout.getId(), true);
                }
            }
        } else {
            // No stored layouts: start from a fresh default group.
            isTemplate = true;
            // With no stored masters, a default group is created at slot nextId (0 here) and
            // isTemplate is set. That skips the layout pass and sends every slide to master 0
            // below.
            GridKey group = new GridKey();
            addGroup(group);
            group.initDefault();
            group.setDefault(true);
            layoutIds = ArrayUtils2.appendWithCheck(layoutIds, group.getId(), true);
        }

        if (!isTemplate) {
            for (int i = 0; i < masterCount; ++i) {
                SlideLayout para = (SlideLayout) document.getValue(106, i);
                // A layout is relinked at most once (its id is not yet in masterIds). When some
                // master listed linked ids, the layout must be among them; when none listed any,
                // every stored layout passes.
                if (para != null && ArrayUtils2.indexOf(masterIds, para.getId()) == -1 && (linkedIds == null || ArrayUtils2.indexOf(linkedIds, para.getId()) != -1)) {
                    para.setDocument(this);
                    if (full) {
                        para.setReadOnly(readOnly);
                    }
                    para.initMaster();
                    ISolidObject[] objects = ShapeObjectUtils.expand(para.getChildren());
                    if (objects != null && objects.length > 0) {
                        for (int j = 0; j < objects.length; ++j) {
                            int placeHolderType = objects[j].getPlaceHolderType();
                            if (!ShapeUtil.isIgnored(placeHolderType)) {
                                objects[j].setParent(para);
                                // Master placeholder types always count as master holders; types
                                // 24, 20 and 21 count only when they sit at a layout position of 0
                                // or more.
                                if (ShapeUtil.isMasterType(placeHolderType)) {
                                    objects[j].setIsMasterHolder(true);
                                } else if ((placeHolderType == 24 || placeHolderType == 20 || placeHolderType == 21) && objects[j].getLayoutPosition() >= 0) {
                                    objects[j].setIsMasterHolder(true);
                                }

                                SolidContentInterface dataByPointer = objects[j].getDataByPointer();
                                if (dataByPointer != null && objects[j].getPlaceHolderType() == 26 && dataByPointer instanceof TextContent && !(dataByPointer instanceof ChartSheet)) {
                                    ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);
                                    document.copy().setAt(48, objects[j].getDataPointer(), sheet);
                                }

                                if (full) {
                                    SlideUtils.registerObject(this, objects[j], true, false);
                                }
                            }
                        }
                    }

                    if (full) {
                        SlideUtils.registerObjects(this, para);
                    }

                    objects = para.getChildren();
                    if (objects != null && objects.length > 0) {
                        ISolidObject[] objects2 = objects;
                        int ob_length = objects.length;

                        for (int j = 0; j < ob_length; ++j) {
                            ISolidObject object = objects2[j];

                            if (object.isPGFreeTable() && object.hasContent()) {
                                SlideUtils.attachTable(object, para);
                            }
                            object.setParent(para);
                        }
                    }

                    // These ids become colKeys on a full rebuild.
                    masterIds = ArrayUtils2.appendWithCheck(masterIds, para.getId(), true);
                }
            }
        }

        // The template and the chart selector are set up only on a full rebuild, with views
        // configured the same way as the masters' views.
        if (full) {
            PageTemplate template = (PageTemplate) document.getValue(103, 0);
            if (template != null) {
                template.setDocument(this);
                DocumentView view = template.getView();
                view.setSource(document.copy());
                view.setAttrTable(getAttrTable());
                view.setAppContext(getSystemContext());
                view.setMode(2);
                view.setPageSize(template.getPageSize());
                SlideUtils.registerObjects(this, template);
                ISolidObject[] shapes = template.getChildren();
                if (shapes != null && shapes.length > 0) {
                    ISolidObject[] temp = shapes;
                    int length = shapes.length;

                    for (int i = 0; i < length; ++i) {
                        ISolidObject object = temp[i];
                        if (object.isPGFreeTable() && object.hasContent()) {
                            SlideUtils.attachTable(object, template);
                        }
                    }
                }
            }

            ChartSelector selector = (ChartSelector) document.getValue(100, 1);
            if (selector != null) {
                selector.setDocument(this);
                DocumentView view = selector.getView();
                view.setSource(document.copy());
                view.setAttrTable(getAttrTable());
                view.setAppContext(getSystemContext());
                view.setMode(2);
                view.setPageSize(selector.getPageSize());
                SlideUtils.registerObjects(this, selector);
                ISolidObject[] shapes = selector.getChildren();
                if (shapes != null && shapes.length > 0) {
                    ISolidObject[] temp = shapes;
                    int length = shapes.length;

                    for (int i = 0; i < length; ++i) {
                        ISolidObject object = temp[i];
                        if (object.isPGFreeTable() && object.hasContent()) {
                            SlideUtils.attachTable(object, selector);
                        }
                    }
                }
            }
        }

        // Each slide is matched to its layout, its children are reconciled with the layout's
        // placeholders, and then its notes collection is laid out.
        PresentationSlide[] cslides = getSlides();
        if (cslides != null && cslides.length > 0) {
            for (int i = 0; i < cslides.length; ++i) {
                PresentationSlide slide = cslides[i];
                int layoutId = slide.getLayoutId();

                boolean hasMaster = primaryIndex.containsKey(layoutId);
                boolean hasLayout = secondaryIndex.containsKey(layoutId);

                slide.setDocument(this);
                LayoutRecord context = slide.getLayoutRecord();
                // First branch: the layout id is in neither map and a stored master set exists.
                // The layout is resolved only on the slide's first pass.
                if (!hasMaster && !hasLayout && !isTemplate) {
                    // layoutApplied makes the mapping run once per slide; later passes go to the
                    // else branch and only re-register the slide's visible shapes.
                    if (!slide.layoutApplied) {
                        slide.layoutApplied = true;

                        // mapIndex returns the id unchanged unless indexMap holds a remapping for
                        // it.
                        int index = mapIndex(layoutId);
                        SlideLayout slideLayout2 = getFlatById(index);
                        // A slide that should follow its master's own layout moves to the group's
                        // marker layout when its current layout is not the primary one. For
                        // example, layout 7 in a group whose marker is layout 2 gives index 2.
                        if (slide.useMasterLayout && !slideLayout2.isPrimary()) {
                            SlideLayout marker = findMarkerIn(slideLayout2.getGroupIndex());
                            if (marker != null) {
                                index = marker.getId();
                            }
                        }

                        slide.setLayoutIndex(index);
                        slide.setLayoutModel(getFlatById(index));
                        // The slide keeps its original layout id, while its layout index and model
                        // point at the layout that was resolved.
                        slide.setLayoutId(layoutId);
                        // The slide's existing layout record is merged with the record of the new
                        // layout before the slide is updated.
                        LayoutRecord ctx = SlideUtils.mergeLayoutRecord(slide.getLayout(), context);
                        slide.setLayoutRecord(ctx);
                        SlideUtils.updateSlide(slide, !building);

                        ISolidObject[] objects3 = ShapeObjectUtils.expand(slide.getChildren());

                        if (objects3 != null && objects3.length > 0) {
                            for (int j = 0; j < objects3.length; ++j) {
                                ISolidObject object2 = objects3[j];
                                object2.setParent(slide);
                                int placeHolderType = object2.getPlaceHolderType();
                                int layoutPosition = object2.getLayoutPosition();
                                // Only layout-type placeholders at a position of 0 or more stay
                                // linked to the layout; every other child gets position -1 below.
                                if (ShapeUtil.isLayoutType(placeHolderType) && layoutPosition >= 0) {
                                    // A type-25 placeholder that is not a free table has its text
                                    // turned into an editable ChartSheet when it holds
                                    // TextContent; otherwise its object is attached to the slide.
                                    if (object2.getPlaceHolderType() == 25 && !object2.isPGFreeTable()) {
                                        SolidContentInterface dataByPointer = object2.getDataByPointer();
                                        int dataPointer = object2.getDataPointer();
                                        if (dataByPointer != null && dataByPointer instanceof TextContent) {
                                            ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);
                                            document.copy().setAt(48, dataPointer, sheet);
                                        } else {
                                            AttrApplier.attachObjectToParent(this, slide, object2);
                                        }
                                    } else if (ShapeUtil.isBodyTypeAt(ctx, object2.getLayoutPosition())) {
                                        AttrApplier.attachObjectToParent(this, slide, object2);
                                    }

                                    // Flow and fixed placeholder types are flagged to recompute
                                    // their content size.
                                    if (ShapeUtil.isFlowType(placeHolderType) || ShapeUtil.isFixedType(placeHolderType)) {
                                        object2.setWantResetContentSize();
                                    }

                                } else {
                                    object2.setLayoutPosition(-1);
                                }

                                // Hidden placeholder types get their parent set but are not
                                // registered.
                                if (!ShapeUtil.isHidden(placeHolderType)) {
                                    SlideUtils.registerObject(this, objects3[j], true, false);
                                }
                            }
                        }

                        SlideUtils.layoutPage(this, slide);
                    } else {
                        ISolidObject[] objects = slide.getChildren();
                        if (objects != null && objects.length > 0) {
                            for (int j = 0; j < objects.length; ++j) {
                                if (!ShapeUtil.isHidden(objects[j].getPlaceHolderType())) {
                                    SlideUtils.registerObject(this, objects[j], true, false);
                                }
                            }
                        }
                    }
                } else {
                    // Second branch: one of the maps knows the slide's layout id, or isTemplate is
                    // set. The placeholder count before the change is kept so the children can be
                    // reconciled.
                    int oldCount = context.getCount();
                    int newCount;
                    // Layout-map path: a slide with a fixed layout moves to the layout of the same
                    // attribute type within that layout's group.
                    if (!hasMaster && !isTemplate) {
                        SlideLayout slideLayout3 = getFlatById((Integer) secondaryIndex.get(layoutId));
                        if (slide.hasFixedLayout()) {
                            int layoutType = ShapeUtil.toAttrType(context.getType());
                            slideLayout3 = SlideUtils.findLayout(getGridKey(slideLayout3.getGroupIndex()), layoutType);
                        }

                        slide.setLayoutModel(slideLayout3);
                        LayoutRecord newRecord = SlideUtils.createLayoutRecord(slideLayout3);
                        slide.setLayoutRecord(newRecord);
                        slide.setLayoutId(layoutId - 1);
                        newCount = newRecord.getCount();
                    } else {
                        // Master path: in template mode master 0 is used. A fixed layout asks for
                        // type 101; otherwise the type comes from the old record.
                        int n = isTemplate ? 0 : ((Integer) primaryIndex.get(Integer.valueOf(layoutId))).intValue();
                        int attrType = slide.hasFixedLayout() ? 101 : ShapeUtil.toAttrType(context.getType());

                        SlideLayout slide3 = SlideUtils.findLayout(getGridKey(n), attrType);
                        LayoutRecord newRecord = SlideUtils.createLayoutRecord(slide3);
                        slide.setLayoutRecord(newRecord);
                        // The chosen layout is added to masterIds, so it also lands in colKeys.
                        masterIds = ArrayUtils2.appendWithCheck(masterIds, slide3.getId(), true);
                        slide.setLayoutModel(slide3);
                        slide.setLayoutId(layoutId);
                        newCount = newRecord.getCount();
                    }

                    LayoutRecord ctx = slide.getLayoutRecord();
                    SlideLayout layout = slide.getLayout();

                    ISolidObject[] objects = slide.getChildren();
                    if (objects != null && objects.length > 0) {
                        for (int j = 0; j < objects.length; ++j) {
                            ISolidObject object = objects[j];
                            object.setParent(slide);

                            int placeHolderType = object.getPlaceHolderType();
                            int layoutPosition = object.getLayoutPosition();
                            if (ShapeUtil.isLayoutType(placeHolderType) && layoutPosition >= 0) {
                                // Children between the two counts are relinked by their child
                                // index. With oldCount 5 and newCount 3, children 3 and 4 drop to
                                // -1; with oldCount 2 and newCount 4, children 2 and 3 take
                                // positions 2 and 3.
                                if (oldCount > newCount && j >= newCount && j < oldCount) {
                                    object.setLayoutPosition(-1);
                                } else if (oldCount < newCount && j >= oldCount && j < newCount) {
                                    object.setLayoutPosition(j);
                                }

                                SolidContentInterface dataByPointer = object.getDataByPointer();
                                if (dataByPointer != null) {
                                    // A ChartSheet only needs to be reattached to this model.
                                    if (dataByPointer instanceof ChartSheet) {
                                        ((ChartSheet) dataByPointer).attachModel(this);
                                    } else if (ShapeUtil.isBodyTypeAt(ctx, object.getLayoutPosition())) {
                                        // Other content on a body position becomes a type-25
                                        // placeholder, holding either editable text or an attached
                                        // object.
                                        if (!object.isPGFreeTable()) {
                                            object.setPlaceHolderType(25);
                                            if (dataByPointer instanceof TextContent) {
                                                ChartSheet sheet = AttrApplier.copyToEditable(this, (TextContent) dataByPointer);

                                                document.copy().setAt(48, object.getDataPointer(), sheet);
                                            } else {
                                                AttrApplier.attachObjectToParent(this, slide, object);
                                            }
                                        }
                                    }
                                }

                                // A child that is still linked takes the bounds of the matching
                                // placeholder on the new layout.
                                if (object.getLayoutPosition() != -1) {
                                    ISolidObject shape = layout.getPlaceholder(object.getLayoutPosition());
                                    object.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
                                }
                            } else {
                                // Children that are not layout placeholders are unlinked from any
                                // position.
                                object.setLayoutPosition(-1);
                            }

                            if (!ShapeUtil.isHidden(placeHolderType)) {
                                SlideUtils.registerObject(this, objects[j], true, false);
                            }
                        }
                    }

                    SlideUtils.layoutPage(this, slide);
                }

                // After either branch, free tables on the slide are attached and every child's
                // parent is set again.
                ISolidObject[] objects = slide.getChildren();
                if (objects != null && objects.length > 0) {
                    ISolidObject[] objects2 = objects;
                    int length = objects.length;

                    for (int j = 0; j < length; ++j) {
                        ISolidObject object = objects2[j];

                        if (object.isPGFreeTable() && object.hasContent()) {
                            SlideUtils.attachTable(object, slide);
                        }

                        object.setParent(slide);
                    }
                }

                // The slide's notes collection, when one is stored, is laid out and its free
                // tables are attached.
                ShapeCollection shapeCollection = getObjectAtIndex(i);
                if (shapeCollection != null) {
                    SlideUtils.layoutPage(this, shapeCollection);

                    objects = shapeCollection.getChildren();
                    if (objects != null && objects.length > 0) {
                        ISolidObject[] objects2 = objects;
                        int length = objects.length;

                        for (int j = 0; j < length; ++j) {
                            ISolidObject object = objects2[j];

                            if (object.isPGFreeTable() && object.hasContent()) {
                                SlideUtils.attachTable(object, shapeCollection);
                            }
                        }
                    }
                }
            }
        }

        // Row-span elements stored under the category numbered by capacity that report a negative
        // row count get a row span of 0.
        layoutCount = document.getRowLength(capacity);
        if (layoutCount > 0) {
            for (int i = 0; i < layoutCount; ++i) {
                RowSpanElement roleAddress = (RowSpanElement) document.getValue(capacity, i);
                if (roleAddress != null && roleAddress.getRowCount() < 0) {
                    roleAddress.setRowSpan(0);
                }
            }
        }

        // Only a full rebuild replaces the master and layout orders with what was collected, then
        // refreshes the assistant or creates it.
        if (full) {
            objectIds = layoutIds;
            colKeys = masterIds;

            ItemAssistant itemAssistant1 = getCache();
            if (itemAssistant1 != null) {
                itemAssistant1.refresh();
            } else {
                getOrCreateCache(true);
            }
        }

        // The counters are read again because addGroup may have added a master during the pass.
        nextId = document.getRowLength(101);
        nextIndex = document.getRowLength(106);
    }

    /**
     * Reads the initialized flag, which attachDocument and initialize set to true.
     */
    public boolean isModified() {
        return initialized;
    }

    public void setModified(boolean b) {
        initialized = b;
    }

    /**
     * The most recently used colours as RGB values, newest first; a 0 ends the list
     * (RecentColors keeps it, HeaderWriter writes it as the file's colour MRU table).
     */
    private int[] recentColorValues;

    public int[] getRecentColorValues() {
        return recentColorValues;
    }

    public void setRecentColorValues(int[] values) {
        recentColorValues = values;
    }

    public void setViewport(SlideEditorPanel viewport) {
        this.context = viewport;
    }

    @Override
    public SlideEditorPanel getViewport() {
        return this.context;
    }

    /**
     * Returns the assistant in slot 0 without creating one; an assistant that exists but is not
     * ready is prepared first.
     */
    public ItemAssistant getCache() {
        return getOrCreateCache(false);
    }

    /**
     * With init set, a missing assistant is created and stored under key 0. Either way, an
     * assistant that is present is prepared if not yet ready.
     */
    public ItemAssistant getOrCreateCache(boolean init) {
        ItemAssistant itemAssistant = (ItemAssistant) getCacheEntry(0);
        if (init && itemAssistant == null) {
            itemAssistant = new ItemAssistant(this);
            putCache(0, itemAssistant);
        }

        if (itemAssistant != null && !itemAssistant.isReady()) {
            itemAssistant.prepare();
        }

        return itemAssistant;
    }

    /**
     * The first value stored under a key wins: a later put with the same key leaves the old entry
     * and returns it, so callers should use the return value rather than their argument.
     */
    public DragSource putCache(int key, DragSource value) {
        if (cache2 == null) {
            cache2 = new Hashtable();
        }

        if (!cache2.containsKey(key)) {
            cache2.put(key, value);
        }

        return (DragSource) cache2.get(key);
    }

    /**
     * null when the table has not been created or has no entry for the key.
     */
    public DragSource getCacheEntry(int key) {
        return cache2 != null && cache2.containsKey(key) ? (DragSource) cache2.get(key) : null;
    }

    public void removeCache(int key) {
        if (cache2 != null && cache2.containsKey(key)) {
            cache2.remove(Integer.valueOf(key));
        }

    }

    public void setDocumentState(TextDocument documentState) {
        this.documentState = documentState;
    }

    @Override
    public TextDocument getDocumentState() {
        return documentState;
    }

    public void setInvalidated(boolean invalidated) {
        this.dirty2 = invalidated;
    }

    public boolean isInvalidated() {
        return dirty2;
    }

    /**
     * Built over the document on the first call and reused afterwards.
     */
    @Override
    public ItemList getItemList() {
        if (dataModel == null) {
            dataModel = new ItemList(document.copy());
        }

        return dataModel;
    }

    @Override
    public AttrTable getAttrTable() {
        // null once dispose has cleared the document.
        return document != null ? document.getData().getAttrTable() : null;
    }

    /**
     * Stores a slide in slot index of category 104 and appends that slot at the end of itemOrder.
     * A negative index, or a slot already taken, falls back to itemCounter: with itemCounter 5 and
     * slot 2 occupied, setItem(2, s) stores s in slot 5, appends 5 to the order and raises
     * itemCounter to 6.
     */
    public void setItem(int index, PresentationSlide shape) {
        if (shape == null) {
            return;
        }

        if (index < 0) {
            index = itemCounter;
        }

        int max = getSlideCount();
        if (document.getValue(104, index) == null) {
            document.setValue(104, index, shape);
            shape.setLayer2(index);
        } else {
            index = itemCounter;
            document.setValue(104, index, shape);
            shape.setLayer2(index);
        }

        shape.setModel(document);
        shape.setDocument(this);

        itemOrder = ArrayUtils2.insertAt(itemOrder, index, max);

        // The counter only moves up, so a free low slot filled here does not lower it.
        if (itemCounter <= index) {
            itemCounter = index + 1;
        }

    }

    /**
     * Appends the slide after the last display position.
     */
    public void addItem(PresentationSlide shape) {
        insertItem(getSlideCount(), shape);
    }

    /**
     * Always takes the fresh slot itemCounter and inserts it at display position index. With
     * itemOrder [0,1,2] and itemCounter 3, insertItem(1, s) stores s in slot 3 and leaves
     * itemOrder [0,3,1,2].
     */
    public void insertItem(int index, PresentationSlide shape) {
        if (shape == null) {
            return;
        }

        document.setValue(104, itemCounter, shape);
        shape.setLayer2(itemCounter);
        shape.setModel(document);
        shape.setDocument(this);

        itemOrder = ArrayUtils2.insertAt(itemOrder, itemCounter, index);

        ++itemCounter;
    }

    /**
     * Clamps the display position into 0..slide count, links slot x back to this model and inserts
     * x there. The method does not take x out of itemOrder first.
     */
    public void moveItem(int index, int x) {
        if (index < 0) {
            index = 0;
        } else if (index > getSlideCount()) {
            index = getSlideCount();
        }

        PresentationSlide para = (PresentationSlide) document.getValue(104, x);
        para.setLayer2(x);
        para.setModel(document);
        para.setDocument(this);

        itemOrder = ArrayUtils2.insertAt(itemOrder, x, index);

        SlideUtils.refreshSlide(para);
    }

    /**
     * The position is clamped into 0..slide count, and each slide gets a fresh slot at consecutive
     * positions. With itemCounter 8 and index 2, two slides go to slots 8 and 9 at positions 2 and
     * 3.
     */
    public void insertItems(int index, PresentationSlide[] shapes) {
        if (shapes == null) {
            return;
        }

        float scaleX = 1.0F;
        float scaleY = 1.0F;
        if (index < 0) {
            index = 0;
        } else if (index > getSlideCount()) {
            index = getSlideCount();
        }

        for (int i = 0; i < shapes.length; ++i) {
            document.setValue(104, itemCounter, shapes[i]);
            shapes[i].setLayer2(itemCounter);

            itemOrder = ArrayUtils2.insertAt(itemOrder, itemCounter, index + i);
            ++itemCounter;

            shapes[i].setDocument(this);
            shapes[i].setModel(document);

            if (scaleX != 1.0F || scaleY != 1.0F) {
                for (int j = 0; j < shapes[i].getChildCount(); ++j) {
                    ISolidObject shape = shapes[i].findChildById(j);
                    SlideUtils.scale(shape, scaleY, scaleX, con);
                }
            }

        }

    }

    /**
     * Removes only the display entry at the position; the slide stays in its document slot. When
     * the last position is removed, the active position moves to the new last one (3 slides,
     * remove position 2, active becomes 1), and it becomes -1 when no slides remain.
     */
    public void removeItem(int index) {
        int max = getSlideCount();
        if (index < 0 || index >= max) {
            return;
        }

        itemOrder = ArrayUtils2.removeAt(itemOrder, index);

        if (index == max - 1) {
            activeIndex = max - 2;
        }

        if (getSlideCount() == 0) {
            activeIndex = -1;
        }

    }

    /**
     * Takes display positions, marks them -1 and compacts the rest in order. With itemOrder
     * [4,7,9,2] and positions {1,3}, the result is [4,9]. The positions must be distinct and in
     * range, since the new array is sized as the count minus the number of positions.
     */
    public void removeItems(int[] indexes) {
        if (indexes == null || indexes.length == 0) {
            return;
        }

        int itemCount = getSlideCount();
        int[] array = new int[itemCount - indexes.length];

        for (int i = 0; i < indexes.length; ++i) {
            itemOrder[indexes[i]] = -1;
        }

        int index = 0;
        int i;
        for (i = 0; i < itemOrder.length; ++i) {
            if (itemOrder[i] != -1) {
                assert index < itemCount - indexes.length;

                array[index] = itemOrder[i];
                ++index;
            }
        }

        itemOrder = array;

        if (getSlideCount() == 0) {
            setActiveIndex(-1);
        }

    }

    /**
     * Hands out the next slot in category 104 without storing anything there.
     */
    public int nextItemIndex() {
        int index = itemCounter;
        ++itemCounter;
        return index;
    }

    /**
     * Returns null, not an empty array, when there are no slides.
     */
    @Override
    public PresentationSlide[] getSlides() {
        int max = getSlideCount();
        if (max == 0) {
            return null;
        }

        PresentationSlide[] shapes = new PresentationSlide[max];
        for (int i = 0; i < max; ++i) {
            shapes[i] = getSlide(i);
        }

        return shapes;
    }

	private int flags;

	/** The kind of presentation the file was read as; 0 is a plain presentation. */
	private int documentType;

	private boolean autoFit = true;

	/**
	 * Created by addShaape-free paths only: addShapeEvent or addStateChangeListener creates it;
	 * dispose and clearListeners set it to null.
	 */
	transient protected EventListenerList listeners;

	/**
	 * Pixel size reused by getSlideSize and setPixelSize; dispose sets it to null.
	 */
	transient protected Dimension size = new Dimension();

	transient private EditMediator editor;

	transient private long lastSaveTime;

	transient private ArrayList changeList;

	/**
	 * Visibility flag read by isVisible and written by setVisible.
	 */
	transient private boolean isInitialized = true;

	/**
	 * Multi-select switch: when on, setSelectedIndexes fires event 311 for a selection of more
	 * than one slide.
	 */
	transient private boolean hasChanges;

	transient protected boolean isReady;

	/**
	 * Shape order numbers for setOrder and getOrder; dispose clears it.
	 */
	transient private HashMap cacheMap;

	/** 当前选中的子对象索引。 */
	private transient int activeSubIndex = 0;

	/** 多选时选中对象的索引列表。 */
	private transient int[] groupIds;

	/** 多选时选中子对象的索引列表。 */
	private transient int[] colRefs;

	transient private float scaleX = 1F;

	transient private float scaleY = 1F;

	/** 选中对象的ObjectId列表。 */
	private transient int[] displayIds;

	/** 当前选中对象的ObjectId。 */
	private transient int lastHitIndex;

	/** 当前选中子对象的ObjectId，-1表示无。 */
	private transient int focusIndex = -1;

	/** 锁定标记。 */
	private transient boolean changed;

	/** 隐藏标记。 */
	private transient boolean hidden;

	transient private int fontStyle;

	transient private int fontSize;

	transient private int alpha;

	transient private double skew;

	transient private Paint background;

	/**
	 * Returned by getAttributeIndex for an index outside 0..2.
	 */
	transient private int defaultIndex = -1;

	/** 画布宽度。 */
	private transient int shortEdge = 540000;

	/** 画布高度。 */
	private transient int longEdge = 720000;

	transient private HashMap nameMap;

	/**
	 * Layout id remapping read by mapIndex; attachDocument and dispose clear it.
	 */
	transient private Hashtable indexMap;

	/**
	 * Gives 1-based slide numbers for the show range chosen by getFillType; the default case
	 * returns null.
	 */
	public int[] getSelectedSlideNumbers() {
		int[] selectedArray = null;
		switch (getFillType()) {
		case 0:
			// Range 0: every slide, numbered 1 to the slide count.
			selectedArray = new int[getSlideCount()];
			for (int i = 0; i < selectedArray.length; i++)
				selectedArray[i] = i + 1;
			break;
		case 1:
			// Range 1: both ends are clamped to the slide count, then shifted by the first slide
			// number. With first number 1, a stored start of 3, an end of 5 and 10 slides, the
			// result is 3, 4, 5.
			int startIndex = getSlideCount() > getOffsetX() ? getOffsetX()
					: getSlideCount();
			int endIndex = getSlideCount() > getOffsetY() ? getOffsetY() : getSlideCount();
			int arrayLength = endIndex - startIndex + 1;
			selectedArray = new int[arrayLength];
			for (int i = 0; i < selectedArray.length; i++)
				selectedArray[i] = i + startIndex - getSelectionIndex() + 1;
			break;
		// Range 2: the custom show at getShadowIndex lists slide ids, which are turned into
		// 1-based positions; an id that matches no slide stays 0, and a missing show gives null.
		case 2:
			Item curItem = getItemList().getItem(
					getShadowIndex());
			if (curItem != null) {
				selectedArray = new int[curItem.getCount()];
				if (selectedArray.length > 0) {
					PresentationSlide[] slides = getSlides();
					int[] slideIDs = curItem.getSlideIds();
					for (int i = 0; i < selectedArray.length; i++) {
						for (int j = 0; j < slides.length; j++)
							if (slideIDs[i] == slides[j]
									.getId()) {
								selectedArray[i] = j + 1;
								break;
							}
					}
				}
			}
			break;
		default:
			break;
		}
		return selectedArray;
	}

	/**
	 * Copies the array and appends the new slide's 1-based position, or 0 when the slide is not in
	 * the model.
	 */
	public int[] withShapeIndex(int[] oldIndexArray, PresentationSlide newShape) {
		int[] newIndexArray = null;
		newIndexArray = new int[oldIndexArray.length + 1];
		PresentationSlide[] slides = getSlides();
		for (int i = 0; i <= oldIndexArray.length; i++) {
			if (i == oldIndexArray.length) {
				for (int j = 0; j < slides.length; j++)
					if (newShape.getId() == slides[j]
							.getId()) {
						newIndexArray[i] = j + 1;
						break;
					}
			} else
				newIndexArray[i] = oldIndexArray[i];
		}
		return newIndexArray;
	}

	/**
	 * Created on first use; setZoomLevel creates it too.
	 */
	public RecentIndexCache getNavigator() {
		if (helperModel == null)
			helperModel = new RecentIndexCache(this);
		return helperModel;
	}

	/**
	 * Picks the page the editor works on by view mode: 0 and 3 the active slide, 5 and 11 the
	 * active or selected master/layout, 8 the template, 7 the chart selector, 9 the active notes.
	 * Any other mode trips the assertion and returns null.
	 */
	@Override
	public SheetModel getCurrentPage() {
		if (getViewMode() == 0
				|| getViewMode() == 3)
			return getLastObject();
		else if (getViewMode() == 5
				|| getViewMode() == 11)
			return getActiveObjectOrSelected();
		else if (getViewMode() == 8)
			return headerItem;
		else if (getViewMode() == 7)
			return footerItem;
		else if (getViewMode() == 9)
			return getActiveNotes();
		else {
			assert false;
			return null;
		}
	}

	/**
	 * Same mode mapping as getCurrentPage, but returns the selection: selected slides for 0 and 3,
	 * selected layouts or masters for 5 and 11, and one-element arrays for 8, 7 and 9.
	 */
	public SheetModel[] getActiveShapes() {
		if (getViewMode() == 0
				|| getViewMode() == 3)
			return getSelectedShapes();
		else if (getViewMode() == 5
				|| getViewMode() == 11)
			return collectSelectionArray();
		else if (getViewMode() == 8) {
			return new SheetModel[] { headerItem };
		} else if (getViewMode() == 7)
			return new SheetModel[] { footerItem };
		else if (getViewMode() == 9)
			return new SheetModel[] { getActiveNotes() };
		else {
			assert false;
			return null;
		}
	}

	/**
	 * Notes collections are stored in category 105 under the slide's id, not its position. One not
	 * yet ready is bound to its slide and to this model on first access.
	 */
	@Override
	public ShapeCollection getObjectAtIndex(int index) {
		if (index < 0 || index >= getSlideCount())
			return null;
		PresentationSlide slide = getSlide(index);
		if (slide == null)
			return null;
		int id = slide.getId();
		ShapeCollection data = (ShapeCollection) document.getValue(105,
				id);
		if (data == null)
			return null;
		if (!data.ready) {
			data.attachSource(slide);
			data.attach(this);
		}
		return data;
	}

	/**
	 * Like getObjectAtIndex, but a missing collection is created and initialised for the slide
	 * rather than returning null.
	 */
	@Override
	public ShapeCollection getObjectByOrdinal(int index) {
		if (index < 0 || index >= getSlideCount())
			return null;
		PresentationSlide slide = getSlide(index);
		int id = slide.getId();
		ShapeCollection data = (ShapeCollection) document.getValue(105,
				id);
		if (data == null) {
			data = new ShapeCollection();
			data.attachSource(slide);
			data.initialize(this, slide);
		} else {
			if (!data.ready) {
				data.attachSource(slide);
				data.attach(this);
			}
			// Restore the missing placeholder 12 unless a special mode is active
			if (data.getObjectAt(12) == null) {
				// Placeholder 12 is added only when the owner page is not landscape.
				if (!data.getOwnerNode().isLandscape()) {
					if (!isModeSelect() && !isModeDraw()
							&& !isModeText()) {
						ISolidObject extra = data.createPlaceholder(12);
						data.addChild2(extra);
					}
				}
			}
		}
		return data;
	}

	/**
	 * Maps the display position through itemOrder to the slot in category 104; out of range or
	 * after dispose gives null.
	 */
	@Override
	public PresentationSlide getSlide(int index) {
		if (document == null)
			return null;
		if (index < 0 || index >= getSlideCount())
			return null;
		int id = itemOrder[index];
		return (PresentationSlide) document.getValue(104, id);
	}

	/**
	 * Slot number at a display position, or -1 out of range.
	 */
	public int getStorageIdAt(int index) {
		if (index < 0 || index >= getSlideCount())
			return -1;
		return itemOrder[index];
	}

	/**
	 * Linear scan over the display order comparing slide ids, so its cost grows with the slide
	 * count.
	 */
	@Override
	public PresentationSlide getObjectByIndex(int key) {
		if (document == null)
			return null;
		PresentationSlide slide = null;
		for (int i = 0; i < getSlideCount(); i++) {
			slide = getSlide(i);
			if (slide.getId() == key)
				return slide;
		}
		return null;
	}

	/**
	 * Reads the slot directly, without checking that the slot is in itemOrder.
	 */
	public PresentationSlide getShapeById(int slideId) {
		PresentationSlide slide = (PresentationSlide) document
				.getValue(104, slideId);
		return slide;
	}

	public int indexOfId(int slideId) {
		for (int i = 0; i < getSlideCount(); i++) {
			if (getSlide(i).getId() == slideId)
				return i;
		}
		return -1;
	}

	/**
	 * Only pages that are presentations or of group kind 5 are looked up. Their id is compared
	 * with the slot numbers in itemOrder, so it finds a slide whose id equals its slot.
	 */
	public int getSlideIndex(SheetModel page) {
		if (page == null)
			return -1;
		if (page.isPresentation()
				|| page.isGroupKind5()) {
			int id = page.getId();
			for (int i = 0; i < getSlideCount(); i++) {
				if (id == itemOrder[i])
					return i;
			}
		}
		return -1;
	}

	/**
	 * Position of the layout's id in colKeys, or -1.
	 */
	public int indexOfFrame(SlideLayout frame) {
		int id = frame.getId();
		for (int i = 0; i < getFlatCount(); i++) {
			if (id == colKeys[i])
				return i;
		}
		return -1;
	}

	public int indexOfHidden(int i) {
		return -1;
	}

	public int indexOfLocked(int i) {
		return -1;
	}

	public int indexOfPlaceholder(int i) {
		return -1;
	}

	/**
	 * 0 when itemOrder is null.
	 */
	@Override
	public int getSlideCount() {
		int pageArray = 0;
		if (itemOrder != null)
			pageArray = itemOrder.length;
		return pageArray;
	}

	/**
	 * Rereads the template, creating it if missing, and calls getObjectByOrdinal for the active
	 * slide, which binds or creates its notes collection.
	 */
	public void refreshMasterAndActive() {
		headerItem = getFirstObject();
		getObjectByOrdinal(activeIndex);
	}

	@Override
	public void setZoomLevel(int newPageNo) {
		// Stores the position as the active slide: -1 when negative or when there are no slides,
		// and a position above the count is pulled back to the last slide.
		activeIndex = newPageNo;
		if (activeIndex < 0 || getSlideCount() == 0)
			activeIndex = -1;
		else if (activeIndex > getSlideCount())
			activeIndex = getSlideCount() - 1;
		SheetModel currentPage = getSlide(newPageNo);
		if (currentPage != null) {
			// Check for placeholders that require their default text to be
			// recalculated...
			ISolidObject[] shapes = currentPage.getChildren();
			// In view mode 0, text and body placeholders with no content of their own but
			// TextContent data are flagged to recompute their text size.
			if (shapes != null && getViewMode() == 0) {
				for (int i = 0; i < shapes.length; i++) {
					int placeHolderType = shapes[i].getPlaceHolderType();
					if ((DocumentHelpers.isTextPlaceholder(placeHolderType) || DocumentHelpers.isBodyPlaceholder(placeHolderType))
							&& !shapes[i].hasContent()
							&& shapes[i].getDataByPointer() instanceof TextContent) {
						shapes[i].setWantRecalTextSize();
					}
				}
			}
			// The shown slide's layout becomes the selected master/layout, and the slide id is
			// recorded in the recent-index cache.
			setSelectedObject((SlideLayout) currentPage.getLayout());
			if (helperModel == null) helperModel = new RecentIndexCache(this);
			helperModel.touch(currentPage.getId());
		} else {
			setSelectedObject(null);
		}
	}

	/**
	 * Shows the slide at the position: the selection is dropped, the position becomes the active
	 * one and the listeners get a page change (105) that carries the old selection. Unless forced,
	 * asking for the active slide again does nothing.
	 */
	public void gotoPage(int page, boolean force) {
		if (!force && page == activeIndex) {
			return;
		}
		SlideEvent event = new SlideEvent(this, 105);
		// The old selection is put on the event before it is cleared, so listeners can see which
		// slides were selected.
		event.setSelectedIndexes(getSelectedIndexes());
		setSelectedIndexes(null);
		setZoomLevel(page);
		setActionSink(event);
	}

	/**
	 * Reports the active display position.
	 */
	@Override
	public int getLayerCount() {
		return activeIndex;
	}

	@Override
	public PresentationSlide getLastObject() {
		return getSlide(activeIndex);
	}

	/**
	 * Pulls the active position back by one only when it points past the end of the order, as it
	 * can after a removal.
	 */
	public PresentationSlide stepBack() {
		if (activeIndex > 0 && itemOrder != null
				&& activeIndex >= itemOrder.length)
			activeIndex--;
		return getSlide(activeIndex);
	}

	public ShapeCollection getActiveNotes() {
		return getObjectAtIndex(activeIndex);
	}

	/** Adds a listener told of the shapes dropped on or changed on the slides (see addShapeListener). */
	public void addPaneListener(app.presentation.model.event.AnimationPaneListener listener) {
		// Does nothing until addShapeEvent or addStateChangeListener has created the listener
		// list.
		if (listeners != null)
			listeners.add(app.presentation.model.event.AnimationPaneListener.class, listener);
	}

	public void removePaneListener(app.presentation.model.event.AnimationPaneListener listener) {
		if (listeners != null)
			listeners.remove(app.presentation.model.event.AnimationPaneListener.class, listener);
	}

	/**
	 * Reads the slot on every call and may return null; getFirstObject is the variant that creates
	 * the template.
	 */
	@Override
	public PageTemplate getActiveObject() {
		headerItem = (PageTemplate) document.getValue(103, 0);
		return headerItem;
	}

	/**
	 * Creates and stores the template with its placeholders when slot 103/0 is empty. Otherwise
	 * the content editor of its child 4 is pointed at the master listed last in objectIds.
	 */
	@Override
	public PageTemplate getFirstObject() {
		headerItem = (PageTemplate) document.getValue(103, 0);
		if (headerItem == null) {
			headerItem = new PageTemplate();
			document.addValue(103, 0,
					headerItem);
			headerItem.setDocument(this);
			headerItem.attachData(document);
			headerItem.setupPlaceholders();
		} else {
			ISolidObject barObject = headerItem.getChild(4);
			if (barObject != null) {
				ContentEditor barTextObject = (ContentEditor) barObject
						.getDataByPointer();
				int[] oldKeys = getObjectIdsCopy();
				if (oldKeys != null && oldKeys.length > 0)
					barTextObject.setContentTarget(getObjectById(oldKeys[oldKeys.length - 1]));
			}
		}
		return headerItem;
	}

	/**
	 * Creates, stores and sets up the chart selector in slot 100/1 when it is missing.
	 */
	@Override
	public ChartSelector getSelectedObject() {
		footerItem = (ChartSelector) document
				.getValue(100, 1);
		if (footerItem == null) {
			footerItem = new ChartSelector(this);
			document.addValue(100, 1,
					footerItem);
			footerItem.attachData(document);
			footerItem.setUp();
		}
		return footerItem;
	}

	/**
	 * Reads slot 100/1 without creating anything.
	 */
	@Override
	public ChartSelector getCurrentObject() {
		return (ChartSelector) document.getValue(100,
				1);
	}

	public boolean getAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean b) {
		autoFit = b;
	}

	public void setViewContext(EditMediator e) {
		editor = e;
	}

	@Override
	public EditMediator getMediator() {
		return editor;
	}

	/**
	 * Builds a media object from the file, marks it as audio and wraps it in a shape with fill and
	 * line turned off. It then adds the shape to the page, replacing the page's first audio child,
	 * and returns the compound edit.
	 */
	public UndoableAction createTextShape(PresentationSlide page, String imagePath) {
		CompoundEdit ce = null;
		ObjectSelectAction shapeEdit = null;
		MediaObject2 vco;
		ISolidObject shape = null;

		try {
			vco = new MediaObject2(imagePath);
			vco.setSheet(getDocument());
			vco.prepare();
			vco.setAudio(true);
			shape = getMediator().getSolidObject(vco);

			AttrTable at = getAttrTable();
			shape.setFillAttLib(CellAttributes3.setFillVisible(at,
					shape.getFillAttRow(),
					shape.getFillAttLib(), false));
			shape.setLineOtherLib(CellAttributes3.setFillVisible(at,
					shape.getFillAttRow(),
					shape.getLineOtherLib(), false));
		} catch (Exception ex) {
			// A failure while building the media object or shape returns null, and the page is
			// left unchanged.
			return null;
		}

		// Load the image
		vco.loadImage();

		// Now set the image size...

		int imageWidth = vco.getImage().getWidth(null);
		int imageHeight = vco.getImage().getHeight(null);
		if (shape.getObjectType() == 5 && editor.getView() != null) {
			// Adjust according to document view scale
			imageWidth = (int) (imageWidth / editor.getView().getViewScale());
			imageHeight = (int) (imageHeight / editor.getView().getViewScale());
		}
		// The position comes from getPageWidth and getRowCount divided by 750, minus twice the
		// image size in points, each passed through UIConstants.DPIAdjust; width and height are
		// the image size.
		shape.setBounds(UIConstants.DPIAdjust((int) ((getPageWidth() / 750.0)
				- (imageWidth / DlgUtility.POINT_TO_PIXEL * 2))),
				UIConstants.DPIAdjust((int) ((getRowCount() / 750.0)
						- (imageHeight / DlgUtility.POINT_TO_PIXEL * 2))),
				imageWidth,
				imageHeight
				);

		ISolidObject audioElement = page.getAudioObject();
		ce = new CompoundEdit();
		// Remove the existing audio object before adding the new one.
		if (audioElement != null) {
			// Finds the first child of object type 5 whose media is audio; setting i to the child
			// count ends the loop at the first match.
			int index = -1;
			ISolidObject objectAt = null;
			for (int i = 0; i < page.getChildCount(); i++) {
				objectAt = page.getObjectAt(i);
				if (objectAt.getObjectType() == 5
						&& ((MediaObject2) objectAt
								.getDataByPointer()).isAudio()) {
					index = i;
					i = page.getChildCount();
				}
			}
			// The removal is recorded as an ObjectPasteCommand that holds the removed child and
			// the page's object ids before and after.
			if (index != -1) {
				int[] backup = page.getObjectIds();
				page.removeChild(objectAt);
				int[] newindices = page.getObjectIds();
				ObjectPasteCommand pasteCMD = new ObjectPasteCommand(
						page,
						new ISolidObject[] { objectAt },
						backup, newindices, 0);
				ce.addEdit(pasteCMD);
			}
		}
		// Now add the audio object...
		page.setDirty(true);
		shapeEdit = new ObjectSelectAction(page, shape);
		page.addChild2(shape);
		// Listeners get a DropEvent of type 200 for the new shape. The compound edit holds the
		// removal, if there was one, followed by the addition.
		addShapeListener(new DropEvent(page, 200,
				shape));
		ce.addEdit(shapeEdit);
		ce.end();
		return ce;
	}

	/**
	 * Locks or unlocks the document and its copy, except while the editor panel reports running.
	 */
	public void setSuspended(boolean set) {
		if (document == null)
			return;
		if (context != null && context.isRunning())
			return;
		document.setLocked(set);
		document.copy().setLocked(set);
	}

	public void clearListeners() {
		listeners = null;
	}

	@Override
	public void dispose() {
		// A second call returns here at once, because document is already null.
		if (document == null)
			return;
		// A textured background has its cached image removed before the reference is dropped.
		if (background != null
				&& background instanceof AnchoredTexturePaint) {
			ImageCache.getInstance().removeImageByKeyForced(
					((AnchoredTexturePaint) background)
							.getCacheKey(), false);
			background = null;
		}
		// Every cached drag source is told its drag ended before the table is cleared.
		if (cache2 != null) {
			Enumeration enumer = cache2.keys();
			while (enumer.hasMoreElements()) {
				Object key = enumer.nextElement();
				DragSource listener = (DragSource) cache2
						.get(key);
				listener.endDrag2();
			}
			cache2.clear();
			cache2 = null;
		}
		StyleGallery.clearDocumentCaches(document);
		listeners = null;
		size = null;
		document = null;
		editor = null;
		if (documentState != null) {
			documentState.dispose();
			documentState = null;
		}
		context = null;
		helperModel = null;
		if (imageCache != null) {
			imageCache.release();
			imageCache = null;
		}
		boundIds = null;
		groupIds = null;
		minSize = null;
		maxSize = null;
		if (documentView != null) {
			documentView.release();
			documentView = null;
		}
		dataModel = null;
		firstBound = null;
		lastBound = null;
		objectIds = null;
		if (cacheMap != null) {
			cacheMap.clear();
			cacheMap = null;
		}
		clearIndexMap();
		// These resets act on static instances of the paste and shape factory helpers.
		ClipCopier.resetInstance();
		PasteHandler2.releaseInstance();
		ShapeFactory.reset();
	}

	/**
	 * Visits slide slots 1 to getIndexAt(104) - 1 and master slots 1 to 4, skipping empty ones.
	 */
	public static final void applyToShapes(DoorData doc,
			int oldFlags, int newFlags) {
		if (doc == null)
			return;
		SheetModel sh = null;
		int endIndex = doc.getIndexAt(104);
		for (int i = 1; i <= endIndex - 1; i++) {
			sh = (SheetModel) doc.getValue(104,
					i);
			if (sh != null)
				visitShape(sh, oldFlags, newFlags);
		}
		for (int i = 1; i <= 4; i++) {
			sh = (SheetModel) doc.getValue(101,
					i);
			if (sh != null)
				visitShape(sh, oldFlags, newFlags);
		}
	}

	private static void visitShape(SheetModel prsShape, int oldFlags,
			int newFlags) {
	}

	/**
	 * These three flags live in PlaySettings as static state, so they are shared rather than kept
	 * per document.
	 */
	public boolean isPreviewFlag() {
		return PlaySettings.isPreviewEnabled();
	}

	public void setPreviewFlag(boolean flag) {
		PlaySettings.setPreviewEnabled(flag);
	}

	public boolean isTextFlag() {
		return PlaySettings.isTextEnabled();
	}

	public void setTextFlag(boolean flag) {
		PlaySettings.setTextEnabled(flag);
	}

	public boolean isGridFlag() {
		return PlaySettings.isGridEnabled();
	}

	public void setGridFlag(boolean flag) {
		PlaySettings.setGridEnabled(flag);
	}

	/**
	 * Kind-0 cursor created on first use; initialize may have made it already from the stored
	 * colour stops and positions.
	 */
	public SlideMode getPageCursor() {
		if (firstBound == null)
			firstBound = new SlideMode(this, 0);
		return firstBound;
	}

	public SlideMode getNotesCursor() {
		if (lastBound == null)
			lastBound = new SlideMode(this, 1);
		return lastBound;
	}

	/**
	 * The document's name; getTitle3 instead reads the string in category 41 slot 1.
	 */
	@Override
	public String getTitle() {
		return document.getName();
	}

	public String getTitle3() {
		return (String) getDocument().getValue(41, 1);
	}

	public void setTitle(String title) {
		getDocument().putValue(41, 1, title);
	}

	public Vector getComments() {
		return null;
	}

	/** Whether the annotations are shown (set by SlideEditor.setAnnotationsVisible and its undo). */
	private boolean commentsVisible = true;

	public boolean isCommentsVisible() {
		return commentsVisible;
	}

	public void setCommentsVisible(boolean visible) {
		commentsVisible = visible;
	}

	/**
	 * The last slide, but only when its flag bit is set; otherwise null.
	 */
	public PresentationSlide getLastSelectableShape() {
		PresentationSlide result = null;
		PresentationSlide shape = getSlide(getSlideCount() - 1);
		if (shape != null && shape.isFlag16069Bit15())
			result = shape;
		return result;
	}

	/**
	 * Counts the slides whose flag bit is set.
	 */
	public int countSelectable() {
		int num = 0;
		for (int i = 0; i < getSlideCount(); i++)
			if (getSlide(i).isFlag16069Bit15())
				num++;
		return num;
	}

	/**
	 * Writes pageNo, not activeIndex.
	 */
	@Override
	public void setActiveIndex(int pageNo) {
		this.pageNo = pageNo;
	}

    /**
     * Number of masters in display order.
     */
    @Override
    public int getObjectCount() {
        if (objectIds != null) {
            return objectIds.length;
        }
        return 0;
    }

	/**
	 * Resizes with factors derived from the new size and records undo.
	 */
	@Override
	public void setCellAt(int newWidth, int newHeight, boolean rotate) {
		resizeTo(newWidth, newHeight, rotate, true);
	}

	public CompoundEdit resizeTo(int newWidth, int newHeight,
			boolean rotate, boolean writeUndo) {
		return resizeWithFactors(newWidth, newHeight, 1f, 1f, rotate, writeUndo);
	}

	/**
	 * Scales the whole presentation to a new page size and, when the orientation changes, rotates
	 * headers, template and notes. Factors equal to 1 are replaced by the new size over the
	 * current one; for example, a new height of 405000 against 540000 gives scaleY 0.75. Undo is
	 * collected only with writeUndo and a default layout info from the mediator.
	 */
	public CompoundEdit resizeWithFactors(int newWidth, int newHeight,
			float scaleX, float scaleY, boolean rotate, boolean writeUndo) {
		int i;
		CaretState ce = null;
		// The edit on the caret state is opened with 2 here and closed with 2 at the end, so
		// everything in between becomes one compound edit.
		if (writeUndo && getMediator() != null
				&& getMediator().getDefaultLayoutInfo() != null) {
			ce = getMediator().getDefaultLayoutInfo();
			ce.beginEdit(2);
		}
		float oldWidth = getLayoutWidth();
		float oldHeight = getLayoutHeight();
		if (scaleX == 1)
			scaleX = (float) newWidth / (float) getPageWidth();
		if (scaleY == 1)
			scaleY = (float) newHeight / (float) getRowCount();
		CompoundEdit layoutEdit = null;
		// swap is true when rotate differs from the current landscape state, so it says whether
		// the orientation flips.
		boolean swap = rotate ^ isLandscape();
		ShapeView spv = getMediator().getView();
		if (scaleX != 1 || scaleY != 1) {
			// only scale if we have to
			PageScaler.scaleDocument(this, scaleX, scaleY);
			setPageSize(newWidth, newHeight);
			// The ruler scale uses integer division by 1000 first: a width of 720000 gives 720
			// times POINT_TO_PIXEL times 0.25; lineHeight is the height-to-width ratio.
			float lineWidth = newWidth
					/ 1000 * DlgUtility.POINT_TO_PIXEL * 0.25f;
			float lineHeight = (float) newHeight
					/ (float) newWidth;
			// Slides are scaled one by one only when undo is written.
			if (writeUndo) {
				for (i = 0; i < getSlideCount(); i++) {
					PresentationSlide page = getSlide(i);
					page.scale(scaleX, scaleY,
							oldWidth, oldHeight, spv);
				}
			}
			// The normal view's page fitter and ruler follow the new factors when that panel
			// exists.
			if (context.getNormalPanel() != null) {
				context
						.getNormalPanel()
						.getEditorPane()
						.getPagePanel()
						.getPageFitter()
						.scale(scaleX, scaleY);
				context.getNormalPanel().getRuler().setLineScale(lineWidth,
						lineHeight);
			}
			// In view mode 5 the outline view's fitter and ruler are scaled too.
			if (getViewMode() == 5) {
				context
						.getOutlineView()
						.getContentPane()
						.getPageFitter()
						.scale(scaleX, scaleY);
				context.getOutlinePanel().getRuler().setLineScale(lineWidth,
						lineHeight);
			}
			SlideLayout s = null;
			// Each master and every layout under it are scaled, again only with undo.
			if (writeUndo) {
				for (i = 0; i < getObjectCount(); i++) {
					s = getLayerObject(i);
					if (s != null) {
						s.scale(scaleX, scaleY, oldWidth,
								oldHeight, spv);
						SlideLayout[] list2 = getSubObjects(s
								.getId());
						if (list2 != null && list2.length > 0) {
							for (int j = 0; j < list2.length; j++) {
								list2[j].scale(scaleX, scaleY,
										oldWidth, oldHeight,
										spv);
							}
						}
					}
				}
			}
			PageTemplate bar = getActiveObject();
			// Template placeholders are moved here only without an orientation flip; the flip
			// branch moves them itself.
			if (bar != null && !swap) {
				bar.movePlaceholder(scaleX, scaleY);
			}
			if (context.getCurrentMode() == 4) {
				context.getTextPanel()
						.setValid(false);
				context.getTextPanel().refresh();
			}
		}
		int len = getSlideCount();
		// The flip stores rotate in attribute 16101 and scales by the canvas edge ratio. With the
		// defaults 540000 and 720000, width is 720000 and height 540000, so ldWidth is about 1.333
		// and ldHeight 0.75.
		if (swap) {
			setFlagBit16101(rotate);
			ChartSelector header = getCurrentObject();
			boolean sw = shortEdge > longEdge;
			int width = sw ? shortEdge : longEdge;
			int height = sw ? longEdge : shortEdge;
			float ldWidth = (float) width / (float) height;
			float ldHeight = (float) height / (float) width;
			if (header != null && writeUndo) {
				if (rotate) {
					header.scaleChildren(
									ldWidth, ldHeight, spv);
				} else {
					header.scaleChildren(
									ldHeight, ldWidth, spv);
				}
			}
			PageTemplate bar = getActiveObject();
			if (bar != null) {
				if (rotate) {
					if (writeUndo) {
						bar
								.scaleChildren(ldWidth, ldHeight,
										spv);
					}
					((PageTemplate) bar).movePlaceholder(
							scaleX, scaleY);
				} else {
					if (writeUndo) {
						bar
								.scaleChildren(ldHeight, ldWidth,
										spv);
					}
					((PageTemplate) bar).movePlaceholder(
							scaleX, scaleY);
				}
			}
			ShapeCollection data = null;
			// rotate decides the order of the two ratios, and the special panel's fitter reverses
			// it again when it is already rotated.
			if (!rotate) {
				if (context.getSpecialPanel() != null) {
					PageFitter pi = context.getSpecialPanel().getPagePanel().getPageFitter();
					if (pi.isRotated()) {
						pi.scale(ldWidth, ldHeight);
					} else {
						pi.scale(ldHeight, ldWidth);
					}
				}
				for (i = 0; i < len; i++) {
					data = (ShapeCollection) getObjectAtIndex(i);
					if (data != null) {
						if (writeUndo) {
							data.scaleChildren(ldHeight,
											ldWidth, spv);
						}
						// Notes placeholders are refreshed with the page factors whether or not
						// undo is written.
						data.refreshPlaceholders(scaleX, scaleY);
					}
				}
			} else {
				if (context.getSpecialPanel() != null) {
					PageFitter pi = context.getSpecialPanel().getPagePanel().getPageFitter();
					if (pi.isRotated()) {
						pi.scale(ldHeight, ldWidth);
					} else {
						pi.scale(ldWidth, ldHeight);
					}
				}
				for (i = 0; i < len; i++) {
					data = (ShapeCollection) getObjectAtIndex(i);
					if (data != null) {
						if (writeUndo) {
							data.scaleChildren(ldWidth, ldHeight,
									spv);
						}
						data.refreshPlaceholders(scaleX, scaleY);
					}
				}
			}
		} else {
			// Without a flip, notes placeholders are refreshed only when the page was actually
			// scaled.
			if (scaleX != 1 || scaleY != 1) {
				for (i = 0; i < len; i++) {
					ShapeCollection data = (ShapeCollection) getObjectAtIndex(i);
					if (data != null)
						data.refreshPlaceholders(scaleX, scaleY);
				}
			}
		}
		// View mode 9 repaints the special panel; a headless run skips the relayout.
		if (context.getCurrentMode() == 9) {
			context.getSpecialPanel().getPagePanel().repaint();
		}
		if (!AppContext2.headless)
			context.relayoutNow();
		System.gc();

		// With undo requested and a caret state available, the collected edit is returned;
		// otherwise null.
		if (writeUndo) {
			if (ce != null) {
				layoutEdit = ce.endEdit(2);
				return layoutEdit;
			}
		}
		return layoutEdit;
	}

	/**
	 * Page width in thousandths of a point; getColumnIndex clamps it into 72000..4031433.
	 */
	protected int pageWidth = 960000;

	/**
	 * Page height in thousandths of a point; getRowCount clamps it into 72000..4031433.
	 */
	protected int pageHeight = 540000;

    /******************************************通用页面参数start *****************************************/
	
	private int editDepth = 0;

	private float zoomScale = 1f;

	/**
	 * Returned by getScaleX and getScaleXAsDouble and set by applyScaleX.
	 */
	private float minZoomRatio = 1f/3;

	/**
	 * Returned by getRatioY and set by setRatioY.
	 */
	private float fitMargin = 1f/6;

	private float lineScale = 1f;

	private boolean dirtyFlag;

	/**
	 * Returned by getHeight and set by setOrderValue.
	 */
	private int orderValue = 1;

	private int depthLevel;

	private int firstVisibleIndex;

	/**
	 * Returned by getStartIndex; attachDocument puts 33 here when it is 0 or less.
	 */
	private int refreshInterval;

	private int levelCount;

	private int flushCounter;

	private int gridStep;

	private int groupCount;

	private int counter;

	private boolean autoRefresh;

	/**
	 * Returned by isSnapEnabled.
	 */
	private boolean readOnlyFlag;

	/** 当前激活对象的索引。 */
	private int activeIndex2 = 0;

	/**
	 * Created on the first getShapeRenderer call.
	 */
	private transient PlaceholderRenderer shapeRenderer;

	/**
	 * 设置幻灯片在演示中的实际位置并发出事件
	 * @param index 幻灯片在演示中的位置
	 */
	public void applyLevel4(int index) {
		// Event 124 makes setActionSink refresh every slide.
		setLevel4(index);
		setActionSink(new SlideEvent(this, 124));
	}

	/**
	 * 设置幻灯片在编辑中的实际位置并发出事件
	 * @param index 幻灯片在编辑中的位置
	 */
	public void applyIndexValue(int index) {
		// Event 126 reaches only the pane listeners and the native notification in setActionSink.
		setIndexValue(index);
		setActionSink(new SlideEvent(this, 126));
	}

	/** 分发对象事件，并同步子图表编辑器与修改状态 */
	@Override
	public void setActionSink(SlideEvent event) {
		// EventListenerList keeps class and listener in alternating slots, so the loop steps by 2
		// and calls the newest listener first. The list has to exist before this is called.
		Object[] list = listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == AnimationPaneListener.class)
				((AnimationPaneListener) list[i + 1]).onSlideEvent(event);
		}
		AppContext2 appContext = getSystemContext();
		int type = event.getType();
		// Event 119 pushes each selected slide to ClipUtils.update. The other types fall into
		// three groups below: 104, 103, 106 and 206; 108 to 111; and the rest, where only 105 and
		// 124 have work.
		if (type == 119) {
			PresentationSlide[] editingShapes = getSelectedShapes();
			if (editingShapes != null) {
				for (int i = 0; i < editingShapes.length; i++) {
					ClipUtils.update(editingShapes[i]);
				}
			}
		} else if (type != 104 && type != 103 && type != 106 && type != 206) {
			if (type != 108 && type != 109 && type != 110 && type != 111) {
				// Page change: the sub-chart editor stays visible only when its chart sits on the
				// slide that is now active, and retained images are flushed.
				if (type == 105) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					boolean visible = false;
					if (selectedChart != null && selectedChart.getParent() != null) {
						int selectedTabIndex = selectedChart.getParent().getIndex();
						PresentationSlide slide = getLastObject();
						int resideIndex = slide == null ? -1 : slide.getIndex();
						visible = selectedTabIndex == resideIndex ? true : false;
					}
					ChartUtils.setSubChartEditorVisible(appContext, visible);
					ImageCache.getInstance().flushRetained();
				} else if (type == 124 && getViewport() != null) {
					// Event 124 refreshes every slide while busy flag 1 of the undo manager is on.
					UndoManager2 um = getViewport().getController();
					um.setBusy(1, true);
					refreshAll();
					um.setBusy(1, false);
				}
			} else {
				// 109 brings the chart editor to the front when its chart is on another page than
				// the current one; 108 hides it in that case; 110 shows it only when the chart is
				// on the current page.
				if (type == 109) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
						int index = selectedChart.getParent().getIndex();//判断图表与当前表不同:把子图表移到前面
						SheetModel sheet = getCurrentPage();
						int currentIndex1 = sheet == null? -1 : sheet.getIndex();
						if(index!=currentIndex1)
							ChartUtils.bringChartEditorToFront(appContext);
					}
				}
				if (type == 108) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					if (selectedChart != null && selectedChart.getParent() != null) {//判断当前有子图表编辑
						int selectedTabIndex = selectedChart.getParent().getIndex();//判断图表与当前表不同:关闭图表
						SheetModel sheet = getCurrentPage();
						int resideIndex = sheet==null ? -1:sheet.getIndex();
						if (selectedTabIndex != resideIndex) {
							ChartUtils.setSubChartEditorVisible(appContext, false);
						}
					}
				} else if (type == 110) {
					ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
					boolean visible = false;
					if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
						int index = selectedChart.getParent().getIndex();
						SheetModel sheet = getCurrentPage();
						int currentIndex = sheet==null ? -1 : sheet.getIndex();
						visible = index == currentIndex? true : false;
					}
					ChartUtils.setSubChartEditorVisible(appContext, visible);
				}
				ImageCache.getInstance().flushRetained();
			}
		} else {
			// 104 brings the chart editor forward and 103 hides it when its chart is on another
			// page; all four types of this group flush retained images.
			if (type == 104) {
				ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
				if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
					int index = selectedChart.getParent().getIndex();//判断图表与当前表不同:把子图表移到前面
					SheetModel sheet = getCurrentPage();
					int currentIndex1 = sheet == null? -1 : sheet.getIndex();
					if(index!=currentIndex1)
						ChartUtils.bringChartEditorToFront(appContext);
				}
			} else if (type == 103) {
				ISolidObject selectedChart = ChartUtils.getSubChartObject(appContext);
				if(selectedChart!=null && selectedChart.getParent()!=null) {//判断当前有子图表编辑
					int index = selectedChart.getParent().getIndex();//判断图表与当前表不同:关闭图表
					SheetModel sheet = getCurrentPage();
					int currentIndex1 = sheet==null?-1:sheet.getIndex();
					if(index!=currentIndex1) {
						ChartUtils.setSubChartEditorVisible(appContext, false);
					}
				}
			}
			ImageCache.getInstance().flushRetained();
			// For 103 and 206, when controller setting (0, 6, 21) is true, flag 512 is set on the
			// app of the current page's document viewport.
			if ((type == 103 || type == 206) && document != null && document.getSystem() != null
					&& document.getSystem().getController() != null
					&& document.getSystem().getController().getSettings() != null
					&& document.getSystem().getController().getSettings().getValue(0, 6, 21) != null
					&& (Boolean) document.getSystem().getController().getSettings().getValue(0, 6, 21)) {
				getCurrentPage().getDocument().getViewport().getApp().flagSet.set(512, true);
			}
		}
		try {
            // Every type except 101 and 102 sends a native data-change notice while the app is not
            // suppressed and the viewport is not running; any exception from these checks or from
            // the call is swallowed.
            if (type != 101 && type != 102
					&& getViewport().getApp() != null
					&& !getViewport().getApp().suppressed
					&& getViewport() != null
					&& !getViewport().isRunning()) {
                    ENativeMethods.notifyDataChange();
                }
			} catch (Exception e) {
			}
		}

    /**
     * 添加选区事件
     */
	@Override
	public void addShapeEvent(AnimationPaneListener listener){
		// The list is created here on first use; addPaneListener relies on it already existing.
		if (listeners == null)
			listeners = new EventListenerList();
		listeners.add(AnimationPaneListener.class, listener);
	}

    /**
     * 多选还是单选,true:多选
     */
    public void setMultiSelect(boolean hasChanges){
    	// When true, setSelectedIndexes fires event 311 for a selection of more than one slide.
    	this.hasChanges = hasChanges;
    }

    /**
     * 是否为多选
     */
    public boolean isMultiSelect(){
    	return hasChanges;
    }

	/**删除选区事件 */
	@Override
	public void removeShapeEvent(AnimationPaneListener listener){
		if (listeners != null) {
			listeners.remove(AnimationPaneListener.class, listener);
		}
	}

	/**
	 * Created on first use; dispose releases it.
	 */
	public emo.commonkit.image.ImageHolder getImageCache(){
		if (imageCache == null)
			imageCache = new emo.commonkit.image.ImageHolder();
		return imageCache;
	}

	@Override
	public void addShapeListener(DropEvent event){
		if (event == null)
			return;
		// Listeners run newest first. ShapeChangeListener gets every event, and the list has to
		// exist before this is called.
		Object[] list = listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == ShapeChangeListener.class)
				((ShapeChangeListener) list[i + 1]).shapeChanged(event);
			else if (list[i] == app.presentation.model.event.AnimationPaneListener.class) {
				// Shapes added (200) or removed (201) are drops; any other type is a change of state.
				app.presentation.model.event.AnimationPaneListener l = (app.presentation.model.event.AnimationPaneListener) list[i + 1];
				if (event.getType() == 200 || event.getType() == 201)
					l.onDrop(event);
				else
					l.onStateChanged(event);
			}
		}

		try {
			int type = event.getType();
            // Only types 200, 201, 204, 205 and 357 send a native data-change notice, and only
            // while the app is not suppressed; exceptions are swallowed.
            if (type == 200
                    || type == 204
                    || type == 205
                    || type == 201
                    || type == 357) {
                if (getViewport().getApp() != null && !getViewport().getApp().suppressed) {
                        ENativeMethods.notifyDataChange();
                }
            }
		} catch (Exception e) {
		}
	}

	/**
	 * Reports editDepth, which setLayerIndex writes.
	 */
	@Override
	public int getRowIndex(){
		return editDepth;
	}

	public void setLayerIndex(int layerIndex){
		this.editDepth = layerIndex;
	}

	@Override
	public int getColumnIndex(){
	
		// Clamps the stored width: 50000 gives 72000 and 5000000 gives 4031433.
		if ( pageWidth < 72000)
			return 72000;
		else if (pageWidth > 4031433)
			return 4031433;
		return pageWidth;
	}

	public void setPageWidth(int width) {
		pageWidth = width;
	}

	@Override
	public int getRowCount(){
		// Clamps the stored height the same way as getColumnIndex clamps the width.
		if ( pageHeight < 72000)
			return 72000;
		else if (pageHeight > 4031433)
			return 4031433;
		return pageHeight;
	}

	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	/**
	 * Backed by readOnlyFlag.
	 */
	public boolean isSnapEnabled(){
		return readOnlyFlag;
	}

	public void setSnapEnabled(boolean isArrowHead){
		this.readOnlyFlag = isArrowHead;
	}

	public int getCounter2() {
		return counter;
	}

	public void setCounter(int textWrapFlag) {
		this.counter = textWrapFlag;
	}

	public float getZoomScale() {
		return zoomScale;
	}

	public void setZoomScale(float zoomScale) {
		this.zoomScale = zoomScale;
	}

	public int getTickCount() {
		return gridStep;
	}

	public void setTickCount(int levelCount) {
		this.gridStep = levelCount;
	}

	public int getLevelCount() {
		return levelCount;
	}

	public void setLevelCount(int viewLevelCount) {
		this.levelCount = viewLevelCount;
		// More than five view levels reset the first visible index to 0.
		if (viewLevelCount > 5)
			setSelectedIndex(0);
	}

	public int getStartIndex() {
		return refreshInterval;
	}

	public void setStartIndex(int startViewSlideIndex) {
		this.refreshInterval = startViewSlideIndex;
	}

	public boolean isShowGrid() {
		return autoRefresh;
	}

	public void setShowGrid(boolean showViewGrid) {
		this.autoRefresh = showViewGrid;
	}

	public int getRowCount2() {
		return flushCounter;
	}

	public void setRowCount(int viewRowCount) {
		this.flushCounter = viewRowCount;
	}

	/**
	 * Returns minZoomRatio (1/3 by default).
	 */
	public float getScaleX() {
		return minZoomRatio;
	}

	/******************************************通用页面参数end *****************************************/
	/**
	 * @Description 幻灯片在演示中的实际位置
	 */
	@Override
	public int getSelectionIndex(){
		// First slide number, key 16094; invalid means 1. getOffsetX and getOffsetY store their
		// values relative to it.
		int v = DoorsUtil.getValue(attributes, 16094);
		if(!DoorsUtil.isValid(v))
			v = 1;
		return v;
	}

	/**
	 * @Description 设置幻灯片在演示中的实际位置
	 * @param index 幻灯片在演示中的位置
	 */
	public void setLevel4(int index){
		// Written without any event; applyLevel4 writes it and fires event 124.
		attributes =DoorsUtil.setValue(attributes, 16094, index,  false);
	}

	/**
	 * @Description 幻灯片在编辑中的实际位置
	 */
	@Override
	public int getSelectionCount(){
		int v = DoorsUtil.getValue(attributes, 16627);
		if(!DoorsUtil.isValid(v)){
			v = 0;
		}
		// Key 16627, defaulting to 0, but -1 whenever the full-text edit switch in
		// SlideLayoutPanel is off.
		return isEnabledFlag() ? v : -1;
	}

	/**
	 * @Description 设置幻灯片在编辑中的实际位置
	 * @param index 幻灯片在编辑中的位置
	 */
	public void setIndexValue(int index){
		// Stores -1 instead of the index while the switch is off.
		int v = isEnabledFlag() ? index : -1;
		attributes =DoorsUtil.setValue(attributes, 16627, v,  false);
	}

	/**
	 * @Description 是否开启全文编辑模式
	 */
	public boolean isEnabledFlag(){
		return SlideLayoutPanel.enabled;
	}

	/**
	 * @Description 获取演示的比例大小
	 */
	public float getTransitionRatio(){
		// Key 16049; an invalid value or one outside 0.1..5.079 falls back to
		// PlaySettings.getGridSize. getGridWidth and getGridHeight scale from it.
		float v = DoorsUtil.getFloat(attributes, 16049);
		if(!(DoorsUtil.isValid(v)) || v < 0.1F || v > 5.079F){
			v = PlaySettings.getGridSize();
		}
		return v;
	}

	/**
	 * @Description 设置演示幻灯片的比例大小
	 * @param size 比例大小
	 */
	public void setTransitionRatio(float size){
		attributes = DoorsUtil.setFloat(attributes, 16049, size, false);
	}

	/**
	 * @Description 获取实时播放时自动适应窗口缩放是否选中
	 */
	public boolean isAutoFit(){
		// Key 16050; without a stored value it follows PlaySettings.isChangeSize. This is separate
		// from the autoFit field that getAutoFit reads.
		int v = DoorsUtil.getValue(attributes, 16050);
		if(!DoorsUtil.isValid(v)){
			return PlaySettings.isChangeSize();
		}else
			if(v != 0){
				return true;
			}
			else
				return false;
	}

	/**
	 * @Description 设置实时播放时自动适应窗口缩放是否选中
	 * @param isSelected 是否选中
	 */
	public void setAutoFit2(boolean isSelected){
		attributes = DoorsUtil.setValue(attributes, 16050, isSelected?1:0, false);
	}

	/**
	 * @Description 实时播放时是否显示放映控制栏
	 */
	public boolean isShowBorder(){
		// Key 16051; true unless a 0 is stored. isConstrainObject returns it.
		int v = DoorsUtil.getValue(attributes, 16051);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else {
            if (v != 0)
                return true;
            else
                return false;
        }
	}

	/**
	 * @Description 设置实时播放时是否显示放映控制栏
	 * @param isSelected 是否选中
	 */
	public void setShowBorder(boolean isSelected){
		attributes = DoorsUtil.setValue(attributes, 16051, isSelected?1:0, false);
	}

	/**
	 * @Description 获取渐变参数
	 */
	public float[] getColorStops(){
		// The attribute holds an index into category 35, where the float array lives.
		int v = DoorsUtil.getValue(attributes, 32736);
		return (float[])document.getValue(35, v);
	}

	/**
	 * @Description 设置渐变参数
	 */
	public void setColorStops(float[] placement){
        // The first call adds the array to category 35 and stores its index; later calls overwrite
        // the array in place. The next three setters work the same way with their own keys.
        int v = DoorsUtil.getValue(attributes, 32736);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setValue(attributes, 32736, dv,  false);
        }else{
            document.setValue(35, v, placement);
        }
	}

	/**
	 * @Description 获取渐变位置参数
	 */
	public float[] getPositions(){
		int v = DoorsUtil.getValue(attributes, 32737);
		return (float[])document.getValue(35, v);
	}

	/**
	 * @Description 设置渐变位置参数
	 */
	public void setPositions(float[] placement){
        int v = DoorsUtil.getValue(attributes, 32737);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setValue(attributes, 32737, dv,  false);
        }else{
            document.setValue(35, v, placement);
        }
	}

	/**
	 * @Description 获取渐变描边宽度参数
	 */
	public float[] getWeights(){
		int v = DoorsUtil.getValue(attributes, 32738);
		return (float[])document.getValue(35, v);
	}

	/**
	 * @Description 设置渐变描边宽度参数
	 */
	public void setWeights(float[] placement){
        int v = DoorsUtil.getValue(attributes, 32738);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setValue(attributes, 32738, dv,  false);
        }else{
            document.setValue(35, v, placement);
        }
	}

	/**
	 * @Description 获取渐变线性角度参数
	 */
	public float[] getAngles(){
		int v = DoorsUtil.getValue(attributes, 32739);
		return (float[])document.getValue(35, v);
	}

	/**
	 * @Description 设置渐变线性角度参数
	 */
	public void setAngles(float[] placement){
        int v = DoorsUtil.getValue(attributes, 32739);
        if(!DoorsUtil.isValid(v)){
            int dv = document.addObject(35, placement);
            attributes =DoorsUtil.setValue(attributes, 32739, dv,  false);
        }else{
            document.setValue(35, v, placement);
        }
	}

	/**
	 * @Description 获取水印对齐方式
	 */
	public int getAlignment(){
		// Key 16052; anything outside 1..9, or no value, gives 6.
		int v = DoorsUtil.getValue(attributes, 16052);
		if(!DoorsUtil.isValid(v)||v<1||v>9)
			v = 6;
		return v;
	}

	/**
	 * @Description 设置水印对齐方式
	 * @param position 对齐方式
	 */
	public void setAlignment(int position){
		attributes = DoorsUtil.setValue(attributes, 16052, position, false);
	}

	/**
	 * @Description 获取水印延伸方式
	 * @return 0,不延伸；1延伸到脚注；2延伸到批注；
	 */
	public int getDirection(){
		// Key 16053; anything outside 0..2 gives 0.
		int v = DoorsUtil.getValue(attributes, 16053);
		if(!DoorsUtil.isValid(v)||v<0||v>2)
			v = 0;
		return v;
	}

	/**
	 * @Description 设置水印延伸方式
	 */
	public void setDirection(int direction){
		attributes = DoorsUtil.setValue(attributes, 16053, direction, false);
	}

	/**
	 * @Description 获取水印下划线是否选中
	 */
	public boolean isUnderline(){
		int v = DoorsUtil.getValue(attributes, 16095);
		if(!DoorsUtil.isValid(v)){
			return false;
		}else
			if(v != 0){
				return true;	
			}
			else
				return false;
	}

	/**
	 * @Description 设置水印下划线是否选中
	 * @param isSelected is选中
	 */
	public void setUnderline(boolean isSelected){
		attributes = DoorsUtil.setValue(attributes, 16095, isSelected?1:0, false);
	}

	public void applyAttributes(short[] attrs) {
		// These twelve keys are removed before the merge, so a key that attrs leaves out goes back
		// to its getter's default instead of keeping an earlier value.
		short[] exclude = DoorsUtil.newAttrs(12);
		exclude[0] = (short) 16053;
		exclude[1] = (short) 16054;
		exclude[2] = (short) 16055;
		exclude[3] = (short) 16056;
		exclude[4] = (short) 16057;
		exclude[5] = (short) 16058;
		exclude[6] = (short) 16059;
		exclude[7] = (short) 16060;
		exclude[8] = (short) 16095;
		exclude[9] = (short) 16096;
		exclude[10] = (short) 16097;
		exclude[11] = (short) 16098;

		attributes = DoorsUtil.removeValues(attributes, exclude);
		attributes = DoorsUtil.mergeAttrs(attributes, attrs, false);
	}

	/**
	 * @Description 获取阴影是否启用?
	 */
	public boolean isShadow(){
		// Shadow, outline and glow all default to on when no value is stored.
		int v = DoorsUtil.getValue(attributes, 16096);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else
			if(v!=0){
				return true;
			}
			else
				return false;
	}

	/**
	 * @Description 设置阴影是否启用
	 * @param enable 设置阴影是否启用
	 */
	public void setShadow(boolean enable){
		attributes = DoorsUtil.setValue(attributes, 16096, enable?1:0, false);
	}

	/**
	 * @Description 获取描边是否启用?
	 */
	public boolean isOutline(){
		int v = DoorsUtil.getValue(attributes, 16097);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else
			if(v!=0){
				return true;
			}
			else
				return false;		
	}

	/**
	 * @Description 设置描边是否启用?
	 * @param enable 设置描边是否启用?
	 */
	public void setOutline(boolean enable){
		attributes = DoorsUtil.setValue(attributes, 16097, enable?1:0, false);
	}

	/**
	 * @Description 获取外发光是否启用?
	 */
	public boolean isGlow(){
		int v = DoorsUtil.getValue(attributes, 16098);
		if(!DoorsUtil.isValid(v)){
			return true;
		}else
			if(v!=0){
				return true;
			}
			else
				return false;	
	}

	/**
	 * @Description 设置外发光是否启用?
	 */
	public void setGlow(boolean enable){
		attributes = DoorsUtil.setValue(attributes, 16098, enable?1:0, false);
	}

	/**
	 * The kind of presentation the file was read as: 0 a plain presentation; the binary loader
	 * sets 5, 7 or 9 for the other script types it meets.
	 */
	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int type) {
		documentType = type;
	}

	/**
	 * @Description 获取水印填充类型
	 * @return 0,单色填充；1渐变；
	 */
	public int getFillType(){
		// Key 16054; anything outside 0..2 gives 0. getSelectedSlideNumbers and
		// rebuildSelectionArrays branch on it.
		int v = DoorsUtil.getValue(attributes, 16054);
		if(!DoorsUtil.isValid(v)||v<0||v>2)
			v = 0;
		return v;
	}

	/**
	 * @Description 设置水印填充类型
	 * @param type 0,单色填充；1渐变；
	 */
	public void setFillType(int type){
		attributes = DoorsUtil.setValue(attributes, 16054, type, false);
	}

	/**
	 * @Description 获取水印横向偏移量参数
	 */
	public int getOffsetX(){
		// Stored relative to the first slide number: a stored 2 with first number 1 returns 3; no
		// value returns the first number itself.
		int index = getSelectionIndex();
		int v = DoorsUtil.getValue(attributes, 16055);
		if(!DoorsUtil.isValid(v))
			return index;
		else
			return v+index;
	}

	/**
	 * @Description 设置水印横向偏移量参数
	 * @param v 水印横向偏移量
	 */
	public void setOffsetX(int v){
       // Converts back to the relative value and floors it at 0, so with first number 1,
       // setOffsetX(0) stores 0 and getOffsetX then returns 1.
       int index = v - getSelectionIndex();
       if(index < 0) index = 0;
		attributes = DoorsUtil.setValue(attributes, 16055, index, false);
	}

	/**
	 * @Description 获取水印纵向偏移量参数
	 */
	public int getOffsetY(){
		int index = getSelectionIndex(); 
		int v = DoorsUtil.getValue(attributes, 16056);
		if(!DoorsUtil.isValid(v))
			return index;
		else
			return v+index;
	}

	/**
	 * @Description 设置水印纵向偏移量参数
	 * @param v 水印纵向偏移量
	 */
	public void setOffsetY(int v){
		// Stores v minus the first slide number.
		int index = v - getSelectionIndex();
		attributes = DoorsUtil.setValue(attributes, 16056, index, false);
	}

	/**
	 * @Description 获取填充颜色
	 */
	public Color getFillColor(){
		// An explicit RGB under 16057 wins. Otherwise the colour index (16058, default 1) is
		// mapped through the current page's palette and colour map, or preset palette 1 when there
		// is no page; index -1 gives black.
		int v = DoorsUtil.getValue(attributes, 16057);
		if(!DoorsUtil.isValid(v)){
			int index = getFillColorIndex();
			if(index!=-1){
				SheetModel sheet = getCurrentPage();
				ColorPalette p= (sheet==null?ColorPalette.getPreset(1) : sheet.getPalette());
                return p.getMappedColor(sheet==null?null:sheet.getColorMap(), index);
			}else
				return Color.BLACK;
		}else
			return ColorUtil.getColor(v);
	}

	/**
	 * @Description 设置填充颜色
	 * @param col 填充颜色
	 */
	public void setFillColor(Color col){
		attributes = DoorsUtil.setValue(attributes, 16057, col.getRGB(), false);	
	}

	/**
	 * @Description 获取填充颜色类型
	 * @return 0，手动选择；1,颜色索引值；
	 */
	public int getFillColorIndex(){
		int v = DoorsUtil.getValue(attributes, 16058);
		if(!DoorsUtil.isValid(v))
			return 1;
		else
			return v;
	}

	/**
	 * @Description 设置填充颜色类型
	 * @param type 0，手动选择；1,颜色索引值；
	 */
	public void setFillColorIndex(int type){
		attributes = DoorsUtil.setValue(attributes, 16058, type, false);
	}

	public Color getLineColor(){
		// Same scheme as getFillColor with keys 16628 and 16629, but a page present selects the
		// default palette with no colour map.
		int v = DoorsUtil.getValue(attributes, 16628);
		if(!DoorsUtil.isValid(v)){
			int index = getLineColorIndex();
			if(index!=-1){
				SheetModel sheet = getCurrentPage();
				ColorPalette p= (sheet==null?ColorPalette.getPreset(1) : ColorPalette.getDefaultPalette());
				return p.getMappedColor(null, index);
			}else
				return Color.BLACK;
		}else
			return ColorUtil.getColor(v);
	}

	public void setLineColor(Color col){
		attributes = DoorsUtil.setValue(attributes, 16628, col.getRGB(), false);	
	}

	public int getLineColorIndex(){
		int v = DoorsUtil.getValue(attributes, 16629);
		if(!DoorsUtil.isValid(v))
			return 1;
		else
			return v;
	}

	public void setLineColorIndex(int type){
		attributes = DoorsUtil.setValue(attributes, 16629, type, false);
	}

	public int getLineStyle(){
		// 0 when key 16103 holds no value.
		int v = DoorsUtil.getValue(attributes, 16103);
		if(!DoorsUtil.isValid(v))
			return 0;
		else
			return v;
	}

	public void setLineStyle(int s){
		attributes = DoorsUtil.setValue(attributes, 16103, s, false);
	}

	/**
	 * @Description 获取阴影颜色
	 */
	public Color getShadowColor(){
		// Black when key 16059 holds no value.
		int v = DoorsUtil.getValue(attributes, 16059);
		if(!DoorsUtil.isValid(v)){
			return Color.BLACK;
		}else
			return ColorUtil.getColor(v);
	}

	/**
	 * @Description 设置阴影颜色
	 * @param col 阴影颜色
	 */
	public void setShadowColor(Color col){
		attributes = DoorsUtil.setValue(attributes, 16059, col.getRGB(), false);
	}

	/**
	 * @Description 获取阴影颜色类型
	 * @return 0，手动选择；1,颜色索引值；
	 */
	public int getShadowIndex(){
		// Key 16060, default 1; getSelectedSlideNumbers also uses it as the index of the custom
		// show.
		int v = DoorsUtil.getValue(attributes, 16060);
		if(!DoorsUtil.isValid(v))
			return 1;
		else
			return v;
	}

	/**
	 * @Description 设置阴影颜色类型
	 * @param index 0，手动选择；1,颜色索引值；
	 */
	public void setShadowIndex(int index){
		attributes = DoorsUtil.setValue(attributes, 16060, index, false);
	}

	@Override
	public DoorData getDocument() {
		return document;
	}

	@Override
	public DoorData getMainDocument() {
		// Asks the document for its main document; not safe to call after dispose.
		return document.getMain();
	}

	public void onAttach(DoorData doc, int id) {
		
		
	}

	@Override
	public int getDoorsObjectType() {
		return 2686976;
	}

	@Override
	public int getInternalType() {
		return 2686976;
	}

	@Override
	public int getWidth() {
		// Reports capacity.
		return capacity;
	}

	/**
	 * @Description 获取用于选择、渲染等处理时，当前对象的真实宽度
	 */
	public int getDefaultSizeWithMargin(){
		// capacity plus a margin of 10.
		return capacity + 10;
	}

	public void applyZoomScale(float zoomRadio) {
		this.zoomScale = zoomRadio;

	}

	public double getZoomAsDouble() {
		return (double)zoomScale;
	}

	public double getScaleXAsDouble(){
		return (double)minZoomRatio;
	}

	public void applyScaleX(float scaleRatioX){
		this.minZoomRatio = scaleRatioX;
	}

	/**
	 * @param lineScale the lineScale to set
	 */
	public void setLineScale(float lineScale) {
		this.lineScale = lineScale;
	}

	public double getLineScale() {
		return lineScale;
	}

	public double getRatioY() {
		return fitMargin;
	}

	/**
	 * @param scaleY the scaleY to set
	 */
	public void setRatioY(float scaleY) {
		this.fitMargin = scaleY;
	}

	/**
	 * @Description 文档区域在容器张贴的页码
	 */
	public void setOrderValue(int order) {
		orderValue = order;
	}

	@Override
	public int getHeight() {
		// Reports orderValue.
		return orderValue;
	}

    /**
     * 是否锁定，控制selection，选中后，执行命令，禁止修改选区
     * @param locked
     */
    public void setLockedFlag(boolean locked){
        dirtyFlag = locked;
    }

    /**
     * 是否锁定，true：不能修改selection｜false：可以修改selection(Default)
     */          
    public boolean isLockedFlag(){
        return dirtyFlag;
    }

	/**
	 * 长按删除时用
	 */
	public void setDepthLevel(int level2){
		this.depthLevel = level2;
	}

	/**
	 * 长按删除时用
	 */
	public int getDepthLevel(){
		return depthLevel;
	}

	public void setSelectedIndex(int firstIndex){
		this.firstVisibleIndex = firstIndex;
	}

	/**
	 * @Description 屏幕内第一个可见组件索引
	 */
	public int getSelectedIndex(){
		return firstVisibleIndex;
	}

	/**
	 * @Description 锁定
	 */
	@Override
	public boolean isLocked(){
		// Key 16101; resizeWithFactors writes the rotate flag here through setFlagBit16101 when
		// the orientation flips.
		int v = DoorsUtil.getValue(attributes, 16101);
		if(!DoorsUtil.isValid(v)){
			return false;
		}else
			if(v!=0){
				return true;
			}
			else
			return false;
	}

	/**
	 * @Description 锁定
	 */
	public void setFlagBit16101(boolean f){
		attributes = DoorsUtil.setValue(attributes, 16101, f?1:0, false);
	}

	/**
	 * @Description 获取选中下发的索引数组
	 */
	@Override
	public int[] getSelectedIndexes() {
		// null without an active slide. Without a multi-selection the active position alone is
		// returned.
		if(activeIndex == -1)
			return null;
		if(boundIds == null)
			return new int[] {activeIndex};
		return boundIds;
	}

	/**
	 * @Description 获取选中下发的选区数组
	 */
	public PresentationSlide[] getSelectedShapes() {
		// Positions with no slide are skipped: boundIds {0, 5} with 3 slides gives only the slide
		// at 0. A lone negative entry, or nothing left after skipping, gives null.
		if(activeIndex == -1 && boundIds == null)
			return null;
		if(boundIds == null)
			return new PresentationSlide[] {getSlide(this.activeIndex)};
		if(boundIds.length==1 && boundIds[0]<0) return null;
			ArrayList<PresentationSlide> al = new ArrayList<PresentationSlide>();
				for (int i = 0; i < boundIds.length; i++) {
					PresentationSlide ds = getSlide(boundIds[i]);
					if(ds != null)
						al.add(ds);
			}
			if(al.size() == 0)
				return null;
				return al.toArray(new PresentationSlide[al.size()]);
	}

	/**
	 * Whether the slide at the position is one of the selected slides (getSelectedIndexes); the
	 * slide list draws the focus border of such a slide.
	 */
	@Override
	public boolean isIndexFlagged(int index) {
		int[] indexes = getSelectedIndexes();
		if (indexes == null) {
			return false;
		}
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] == index) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Description 获取选中数组长度
	 */
	@Override
	public int getIndexCount(){
		// 1 whenever no multi-selection is stored, even when no slide is active.
		return boundIds==null?1:boundIds.length;
	}

	/**
	 *  @Description 设置选中下发的索引数组
	 * @param ids 选中下发的索引数组
	 */
	@Override
	public void setSelectedIndexes(int[] ids) {
		// The first selected slide sets the active master and layout positions. Every selected
		// slide then adds its master and column position to groupIds and colRefs once each.
		this.boundIds = ids;
        PresentationSlide[] shapes = getSelectedShapes();
        // Both arrays are cleared first, so the appends below start from null.
        groupIds = colRefs = null;
        if(shapes != null && shapes.length > 0 && shapes[0] != null){
        	int group = shapes[0].getModel().getGroupId();
        	int col = shapes[0].getColumnId();
        	activeIndex2 = ArrayUtils2.indexOf(objectIds, group);
        	activeSubIndex = ArrayUtils2.indexOf(colKeys, col);
        	for (int i = 0; i < shapes.length; i++) {
            	group = ArrayUtils2.indexOf(objectIds, shapes[i].getModel().getGroupId());
            	if(ArrayUtils2.indexOf(groupIds, group) == -1)
            		groupIds = ArrayUtils2.append(groupIds, group);
            	col = ArrayUtils2.indexOf(colKeys, shapes[i].getColumnId());
            	if(ArrayUtils2.indexOf(colRefs, col) == -1)
            		colRefs = ArrayUtils2.append(colRefs, col);
            		
			}
		}
		if(hasChanges && boundIds != null && boundIds.length > 1) {
			setActionSink(new SlideEvent(this, 311));
		}
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int colCount) {
		this.groupCount = colCount;
	}

	@Override
	public ShapeRenderer getShapeRenderer() {
		if (shapeRenderer == null){
			shapeRenderer = new PlaceholderRenderer();
		}
		return shapeRenderer;
	}

    private transient Paragraph colorCache;

    /**
     * isTimedOut compares the system monitor's idle time with this value.
     */
    private transient long idleLimit = 22;

    private transient PageAdapter hitTester;

    private transient PrintSettings printInfo;

    private transient boolean grouped;

    private transient int dragStartX;

    private transient int dragStartY;

    private transient String fontName;

    private transient double rotation;

    /**
     * Renumbers the image entries (category 110) so that only the referenced ones
     * remain, in the order they are first used, and updates all references.
     */
    public void reassignIds() {
        // The picture table in category 110 of the document copy is what gets renumbered.
        DoorData oldDoc = document.copy();
        if (oldDoc == null) {
            return;
        }
        int flagCount = oldDoc.getFlags(110);
        if (flagCount <= 0) {
            return;
        }
        // idMap[old] holds the new id, or -1 while unused. New ids are given in order of first
        // use: effects, then masters with their layouts, then slides, then charts.
        int[] idMap = new int[flagCount];
        for (int i = 0; i < idMap.length; i++) {
            idMap[i] = -1;
        }
        int nextValidId = 0;
        int effectCount = oldDoc.getFlags(76);
        for (int i = 0; i < effectCount; i++) {
            AnimationEffect effect = (AnimationEffect) oldDoc.getEntry(76, i);
            if (effect != null) {
                int oldId = effect.getAfterIndex();
                if (oldId >= 0 && oldId < flagCount) {
                    // A picture met for the first time takes the next new id; a picture met again
                    // reuses the id it already got.
                    if (idMap[oldId] == -1) {
                        effect.setAfterIndex(nextValidId);
                        idMap[oldId] = nextValidId++;
                    } else {
                        effect.setAfterIndex(idMap[oldId]);
                    }
                }
            }
        }
        int objCount = getObjectCount();
        for (int i = 0; i < objCount; i++) {
            SlideLayout obj = getLayerObject(i);
            int oleKey = obj.getImageIndex();
            // Image indexes are stored with an offset of 20. A master index of 23 is old picture
            // 3, which the first time becomes new id 0 and is stored as 20.
            if (oleKey >= 20) {
                int oldId = oleKey - 20;
                if (idMap[oldId] == -1) {
                    obj.setImageIndex(nextValidId + 20);
                    idMap[oldId] = nextValidId++;
                } else {
                    obj.setImageIndex(idMap[oldId] + 20);
                }
                int[] subIds = obj.getChildIds();
                if (subIds != null && subIds.length > 0) {
                    for (int j = 0; j < subIds.length; j++) {
                        SlideLayout subObj = getFlatById(subIds[j]);
                        int subKey = subObj.getImageIndex();
                        if (subKey >= 20) {
                            int subOldId = subKey - 20;
                            if (idMap[subOldId] == -1) {
                                subObj.setImageIndex(nextValidId + 20);
                                idMap[subOldId] = nextValidId++;
                            } else {
                                subObj.setImageIndex(idMap[subOldId] + 20);
                            }
                        } else {
                            // A layout without an image of its own (index below 20) takes its
                            // master's new id.
                            subObj.setImageIndex(idMap[oldId] + 20);
                        }
                    }
                }
            }
        }
        int slideCount = getSlideCount();
        for (int i = 0; i < slideCount; i++) {
            PresentationSlide pageObj = getSlide(i);
            int oleKey = pageObj.getImageIndex();
            if (oleKey >= 20) {
                int oldId = oleKey - 20;
                if (idMap[oldId] == -1) {
                    pageObj.setImageIndex(nextValidId + 20);
                    idMap[oldId] = nextValidId++;
                } else {
                    pageObj.setImageIndex(idMap[oldId] + 20);
                }
            }
        }
        int chartCount = oldDoc.getFlags(29);
        for (int i = 0; i < chartCount; i++) {
            ChartElement chart = (ChartElement) oldDoc.getEntry(29, i);
            if (chart == null) {
                continue;
            }
            String chartTitle = chart.getTitle();
            if ((chartTitle != null) && (chartTitle.length() > 0)) {
                // A chart's title is matched against the picture paths; a match keeps that picture
                // but changes no reference.
                int sheetIndex = Big5FontNameComparator.findIndex(chartTitle, getStringProperties());
                if ((sheetIndex >= 0) && (sheetIndex < idMap.length) && (idMap[sheetIndex] == -1)) {
                    idMap[sheetIndex] = nextValidId;
                    nextValidId++;
                }
            }
        }
        // When no picture is referenced at all, the path list and the picture row are cleared.
        if (nextValidId <= 0) {
            setStringProperties(null);
        } else {
            // Kept pictures are rewritten in category 110 from slot 0 in new-id order, and their
            // paths are collected.
            ImageObject2[] images = new ImageObject2[nextValidId];
            for (int i = 0; i < idMap.length; i++) {
                if (idMap[i] != -1) {
                    images[idMap[i]] = (ImageObject2) oldDoc.getEntry(110, i);
                }
            }
            oldDoc.selectIndex(110);
            String[] urlList = new String[nextValidId];
            for (int i = 0; i < images.length; i++) {
                oldDoc.replaceItem(110, i, images[i]);
                urlList[i] = images[i].getOriginalPath();
            }
            // The old path list in category 45 is removed before the new one is stored and its
            // index put under 16106.
            int oldI = DoorsUtil.getValue(this.attributes, 16106);
            if (DoorsUtil.isValid(oldI)) {
                DoorsUtil.removeEntry(document.copy(), 45, oldI, document.copy().size());
            }
            int newIndex = document.indexOfValue(45, urlList);
            this.attributes = DoorsUtil.setValue(this.attributes, 16106, newIndex, false);
        }
    }

    @Override
    public PageAdapter getPageAdapter() {
        // Created on first use.
        if (hitTester == null) {
            hitTester = new PageAdapter(this);
        }
        return hitTester;
    }

    public void clearImages() {
        // Acts on category 150 only when it has entries.
        if (document.getFlags(150) > 0) {
            document.selectIndex(150);
        }
    }

    public boolean isVisible() {
        // Backed by isInitialized, which starts true.
        return isInitialized;
    }

    public void setVisible(boolean visible) {
        this.isInitialized = visible;
    }

    public BufferedImage loadImage(int index) {
        // Looks in the image cache by the picture's cache key first, then reads the file at the
        // resolved path and caches the result under the entry's hash code. A missing file, an
        // empty path or a read error gives null.
        ImageObject2 imgData = (ImageObject2) document.getValue(150, index);
        if (imgData != null) {
            imgData.getImage(getViewport().getApp().getLayout().getResourceRoot());
            if (imgData.getCacheKey() != -1) {
                BufferedImage bfImg = ImageCache.getInstance().getImageByKey(imgData.getCacheKey());
                if (bfImg != null) {
                    return bfImg;
                }
            }
            String path = imgData.resolvePicturePath();
            File f = new File(path);
            if (!f.exists() || path.length() == 0) {
                return null;
            } else {
                try {
                    BufferedImage bfImg = ImageIO.read(f);
                    ImageCache.getInstance().putImageByKey(imgData.hashCode(), bfImg, false);
                    return bfImg;
                } catch (IOException ioe) {
                    return null;
                }
            }
        }
        return null;
    }

    public boolean isTimedOut() {
        // True when the idle time exceeds idleLimit (22).
        if (this.document.getData().getSystemMonitor().getIdleTime() > idleLimit) {
            return true;
        }
        return false;
    }

    @Override
    public Object call(int id, Object parameter) {
        return null;
    }

    @Override
    public PrintSettings getPrintSettings() {
        // Built once, and only when flag 16108 is stored, from the stored media type, paper index,
        // borderless, header and footer keys; otherwise null until setPrintSettings gives one.
        if ((printInfo == null) && isOption16108()) {
            int tmpV;
            printInfo = new PrintSettings();
            printInfo.setUniformScaling(false); //默认缩放
            printInfo.setMediaType((byte) getOption16109());
            tmpV = getOption16110();
            printInfo.setPaperIndex((byte) tmpV);
            printInfo.setBorderless(isOption16111());
            printInfo.setPrintHeader(isOption16112()); //打印页眉
            printInfo.setPrintFooter(isPrintFooterOn());
        }
        return printInfo;
    }

    @Override
    public void setPrintSettings(PrintSettings printSettings) {
        printInfo = printSettings;
        // Only settings with collation enabled are stored in the attributes. Uniform scaling
        // clears flag 16108 instead of storing the values, and the document is then suspended.
        if ((printSettings != null) && printSettings.isCollateEnabled()) {
            if (!printSettings.getUniformScaling()) {
                setOption16108(true);
                setOption16109(printSettings.getMediaType());
                setOption16110(printSettings.getPaperIndex());
                setOption16111(printSettings.isBorderless());
                setOption16112(printSettings.getPrintHeader());
                setPrintFooterOn(printSettings.getPrintFooter());
            } else {
                setOption16108(false);
            }
            setSuspended(true);
        }
    }

    /** The print type the preview shows (the settings' type code; 3 is one slide a sheet). */
    private transient int printType;

    public int getPrintType() {
        return printType;
    }

    public void setPrintType(int printType) {
        this.printType = printType;
    }

    /**
     * 获取一个文本编辑编辑对象.
     *
     * @return TextEditor.
     */
    @Override
    public TextEditor getTextEditor() {
        // Needs the editor panel; getActiveTextEditor is the variant that returns null without
        // one.
        return context.getEditorView();
    }

    /**
     * 获取当前活动文档的TextEditor.
     *
     * @return TextEditor.
     */
    @Override
    public TextEditor getActiveTextEditor() {
        return (context == null) ? null : context.getEditorView();
    }

    @Override
    public AppContext2 getSystemContext() {
        return (document == null) ? null : document.getData().getApp();
    }

    //取图形当前状态
    @Override
    public int getState() {
        return context.getCurrentMode();
    }

    @Override
    public CompoundEdit getCompoundEdit(TextEditor editor) {
        return ShapeEditCommand2.obtainFrom(editor);
    }

    public CompoundEdit getHostBounds() {
        return ShapeEditCommand2.obtainFrom(context.getEditorView());
    }

    @Override
    public void updateSelectionMode() {
        ShapeClipHelper.updateSelectionMode(this);
    }

    @Override
    public boolean isNotDuplicate(ISolidObject[] selection) {
        return ShapeClipHelper.isNotDuplicateObject(selection);
    }

    @Override
    public void layoutText(JalsaLioData data, ArrayList arry) {
        ShapeClipHelper.layoutTextObject(this, data, arry);
    }

    //取所有图形的容器
    @Override
    public ISolidObject[] getAllObjectsForTabAction() {
        // null while the viewport still needs a refresh.
        if (getViewport().needsRefresh()) {
            return null;
        }
        return getCurrentObjects();
    }

    //取所有图形
    @Override
    public ISolidObject[] getAllObjects(boolean locked) {
        SheetModel sheet = getCurrentPage();
        if (sheet != null) {
            return sheet.getChildren();
        } else {
            return null;
        }
    }

    //未实现.
    @Override
    public ActionList addObject(ISolidObject obj, long dbid) {
        return null;
    }

    @Override
    public ActionList addObjectToModel(ISolidObject obj, long dbid, boolean isUndo) {
        return null;
    }

    //未实现.
    @Override
    public int getObjectByPoint(int x, int y) {
        return -1;
    }

    //计算文档的对象标志位.
    @Override
    public int getDocumentFlags() {
        // Bit 0x02 marks a restricted document, 0x01 a barcode object (type 24) with tag type 0,
        // and 0x10 any object of type 25, 26 or 27. A restricted document with one type-26 object
        // gives 0x12.
        int state = 0;
        if (document != null) {
            if (document.getData().getApp().getDocumentManager().isRestricted(document.getData(), document.size())) {
                state |= 0x02;
            }
            ISolidObject[] allObjs;
            int slideCount = getSlideCount();
            for (int i = 0; i < slideCount; i++) {
                allObjs = getSlide(i).getChildren();
                for (int z = 0; (allObjs != null) && (z < allObjs.length); z++) {
                    switch (allObjs[z].getObjectType()) {
                        case 24 -> {
                            if (((BarcodeData) allObjs[z].getDataByPointer()).getTagType() == 0) {
                                state |= 0x01;
                            }
                        }
                        case 26, 25, 27 ->
                            state |= 0x10;
                        default -> {
                        }
                    }
                }
            }
            return state;
        } else {
            return state;
        }
    }

    @Override
    public int[] getCenterDots() {
        // Key 32639 holds the index of the int array in category 77.
        int pos = DoorsUtil.getValue(this.attributes, 32639);
        return (int[]) document.getEntry(77, pos);
    }

    @Override
    public void setCenterDots(int[] centerDots) {
        int pos = DoorsUtil.getValue(this.attributes, 32639);
        // The first store adds the array and records its index; later stores replace the array in
        // place.
        if (!DoorsUtil.isValid(pos)) {
            int index = document.indexOfValue(77, centerDots);
            this.attributes = DoorsUtil.setValue(this.attributes, 32639, index, false);
        } else {
            document.replaceItem(77, pos, centerDots);
        }
    }

    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean modified) {
        this.isReady = modified;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Set the order of shape in slide. This order number dynamic changing.
     */
    public void setOrder(SlideLayout shape, int order) {
        // Keyed by the shape object; a second call for the same shape overwrites its order.
        if (cacheMap == null) {
            cacheMap = new HashMap();
        }
        cacheMap.put(shape, order);
    }

    /**
     * Get the order of shape in slide.
     *
     * @return The order of the shape, or -1.
     */
    public int getOrder(SlideLayout shape) {
        if ((cacheMap != null) && cacheMap.containsKey(shape)) {
            return ((Integer) cacheMap.get(shape)).intValue();
        }
        return -1;
    }

    /**
     * clear the order value.
     */
    public void clearOrders() {
        if (cacheMap != null) {
            cacheMap.clear();
        }
    }

    public HashMap getProperties() {
        return nameMap;
    }

    public void setProperties(HashMap properties) {
        this.nameMap = properties;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getStrokeWidth() {
        // The stroke width is kept in dragStartX and the fill mode in dragStartY.
        return dragStartX;
    }

    public int getFillMode() {
        return dragStartY;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public Paint getFillPaint() {
        return background;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.dragStartX = strokeWidth;
    }

    public void setFillMode(int fillMode) {
        this.dragStartY = fillMode;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    public double getSkew() {
        return skew;
    }

    public void setSkew(double skew) {
        this.skew = skew;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setFillPaint(Paint paint) {
        // Replacing a textured paint releases its cached image, unless some shape still uses that
        // paint.
        if ((this.background != null) && (this.background != paint)
                && (this.background instanceof AnchoredTexturePaint)) {
            if (!ShapeUtil.isPaintUsedBy(this, this.background)) {
                ImageCache.getInstance().releaseImageByKey(this.background.hashCode());
            }
        }
        this.background = paint;
    }

    /**
     * Update and return the nextId.
     *
     * @return The next id.
     */
    public int allocateId() {
        // Returns the current slot and moves nextId on, without storing anything.
        int id = nextId;
        nextId++;

        return id;
    }

    public int allocateIndex() {
        int index = nextIndex;
        nextIndex++;
        return index;
    }

    /**
     * Get the object at hierarchy.
     *
     * @param hierarchy the obj's hierachy.
     * @return The object getValue at hierarchy.
     */
    @Override
    public SlideLayout getLayerObject(int hierarchy) {
        // Maps a position in objectIds to its slot in category 101; out of range gives null.
        if ((hierarchy >= 0) && (hierarchy < getObjectCount())) {
            int id = objectIds[hierarchy];
            return (SlideLayout) document.getValue(101, id);
        }
        return null;
    }

    @Override
    public SlideLayout getFlatObject(int index) {
        // Maps a position in colKeys to its slot in category 106; out of range gives null.
        if ((index >= 0) && (index < getFlatCount())) {
            int id = colKeys[index];
            return (SlideLayout) document.getValue(106, id);
        }
        return null;
    }

    //用指定的id取图形.
    @Override
    public SlideLayout getObjectById(int id) {
        return (SlideLayout) document.getValue(101, id);
    }

    //用指定的id取分组图形.
    @Override
    public GridKey getGroupById(int id) {
        return (GridKey) document.getValue(101, id);
    }

    //用指定的id取子图形.
    @Override
    public SlideLayout getFlatById(int id) {
        return (SlideLayout) document.getValue(106, id);
    }

    /** The number of layouts in flat order that are not hidden. */
    public int getVisibleCount() {
        int count = 0;
        for (int i = 0, n = getFlatCount(); i < n; i++) {
            SlideLayout layout = getFlatObject(i);
            if (layout != null && !layout.isHidden()) {
                count++;
            }
        }
        return count;
    }

    public SlideLayout findObjectByHandle(LayoutRecord rpn) {
        // Looks up the layout with the record's order number under the record's master.
        return findFlatObject(getGroupById(rpn.getGroupId()), rpn.getOrderNumber());
    }

    //用指定的分组id和子图形id取子图形.
    @Override
    public SlideLayout getChild(int groupId, int order) {
        return findChild(getGroupById(groupId), order);
    }

    //用指定的GridKey取指定id的子图形.
    @Override
    public SlideLayout findChild(GridKey gk, int ofid) {
        // Searches only the group's own child ids, matching the order within the group.
        int[] ids = gk.getChildIds();
        if ((ids != null) && (ids.length > 0)) {
            for (int i : ids) {
                SlideLayout obj = getFlatById(i);
                if ((obj != null) && (obj.getOrderInGroup() == ofid)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public SlideLayout findFlatObject(GridKey parent, int order) {
        // Scans every slot of category 106, not the group's child list, matching the parent key
        // and the order.
        int total = document.getFlags(106);
        for (int i = 0; i < total; i++) {
            SlideLayout obj = (SlideLayout) document.getValue(106, i);
            if ((obj != null) && (obj.getParentId() == parent.getKey()) && (obj.getOrderInGroup() == order)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * The layout of the master with the layout type (101, 102 and so on), or null when the master
     * has no layout of that type. Unlike SlideUtils.findLayout, a miss gives no fallback, so the
     * caller can try another type.
     */
    public SlideLayout findLayout(GridKey master, int layoutType) {
        if (master == null) {
            return null;
        }
        for (SlideLayout layout : master.getLayoutChildren()) {
            if (layout != null && layout.getLayoutType() == layoutType) {
                return layout;
            }
        }
        return null;
    }

    /** The layout with the layout type of the master with the id (see getGroupById), or null. */
    public SlideLayout findLayout(int masterId, int layoutType) {
        return findLayout(getGroupById(masterId), layoutType);
    }

    //取图层图形集合.
    @Override
    public SlideLayout[] getLayerObjects() {
        SlideLayout[] objs;
        // Array in master order; an empty slot gives a null element.
        objs = new SlideLayout[getObjectCount()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = getLayerObject(i);
        }
        return objs;
    }

    public SlideLayout[] getLayouts() {
        SlideLayout[] objs;
        objs = new SlideLayout[getFlatCount()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = getFlatObject(i);
        }
        return objs;
    }

    /**
     * 插入组对象.
     */
    public void insertGroup(GridKey group, int index) {
        if (group == null) {
            return;
        }
        // The group takes slot nextId, and the position is clamped: negative or an empty order
        // gives 0, and a position past the end gives the end.
        document.putObject(101, nextId, group);
        group.setIndex(nextId);
        group.setDocument(this);
        group.setModel(document);
        //校正插入位置
        if ((index < 0) || (objectIds == null) || (objectIds.length == 0)) {
            index = 0;
        } else {
            if (index >= objectIds.length) {
                index = objectIds.length;
            }
        }
        // With objectIds [0,1,2], nextId 3 and index 1, the order becomes [0,3,1,2].
        objectIds = ArrayUtils2.insertAt(objectIds, group.getIndex(), index);

        nextId++;
    }

    public void addGroup(GridKey group) {
        // Stores at slot nextId and inserts that id at position nextId, which is the end while
        // each slot below nextId is listed once.
        document.putObject(101, nextId, group);
        group.setIndex(nextId);
        group.setDocument(this);
        group.setModel(document);
        // add to elements.
        objectIds = ArrayUtils2.insertAt(objectIds, nextId, nextId);
        nextId++;
    }

    /**
     * Append the group id to the hierarchy list, together with its children.
     * @param index the group's id in document.
     */
    public void removeGroup(int index) {
        removeGroupEntry(index, true);
    }

    /**
     * Append the group id to the hierarchy list.
     * @param index the group's id in document.
     * @param flag whether the group's children are appended to colKeys.
     */
    public void removeGroupEntry(int index, boolean flag) {
        objectIds = ArrayUtils2.append(objectIds, index);
        if (flag) {
            GridKey group = getGroupById(index);
            int[] ids = group.getChildIds();
            if ((ids != null) && (ids.length > 0)) {
                for (int id : ids) {
                    colKeys = ArrayUtils2.append(colKeys, id);
                }
            }
        }
    }

    public void moveGroup(int slot, int index, boolean restoredRunt) {
        // Inserts the slot at the position; with restoredRunt the group's children are also
        // appended to colKeys.
        objectIds = ArrayUtils2.insertAt(objectIds, slot, index);
        if (restoredRunt) {
            GridKey group = getGroupById(slot);
            int[] ids = group.getChildIds();
            if ((ids != null) && (ids.length > 0)) {
                for (int id : ids) {
                    colKeys = ArrayUtils2.append(colKeys, id);
                }
            }
        }
    }

    /**
     * Add the object to flat array list.
     * @param shape the object.
     */
    public void addShape(SlideLayout shape) {
        if (shape == null) {
            return;
        }
        // The layout takes slot nextIndex and is listed at the same position in colKeys.
        document.putObject(106, nextIndex, shape);
        shape.setIndex(nextIndex);
        shape.setDocument(this);
        shape.setModel(document);
        colKeys = ArrayUtils2.insertAt(colKeys, nextIndex, nextIndex);
        nextIndex++;

        // link with the partner object.
        SlideLayout partner = shape.getPartner();
        // A child shape with a partner is linked both ways.
        if (shape.isChildShape() && (partner != null)) {
            partner.setPartner(shape);
            shape.setPartner(partner);
        }
    }

    /**
     * Insert the obj to flat array list.
     * @param shape the object.
     * @param order the insert position in the flat list.
     */
    public void insertShape(SlideLayout shape, int order) {
        if (shape == null) {
            return;
        }
        document.putObject(106, nextIndex, shape);
        shape.setIndex(nextIndex);
        shape.setDocument(this);
        shape.setModel(document);
        // Same as addShape, but the slot is listed at the given position in colKeys.
        colKeys = ArrayUtils2.insertAt(colKeys, nextIndex, order);
        nextIndex++;
        // link with the partner object.
        SlideLayout partner = shape.getPartner();
        if (shape.isChildShape() && (partner != null)) {
            partner.setPartner(shape);
            shape.setPartner(partner);
        }
    }

    public void addItem(SlideLayout obj) {
        // Groups go to the master list, everything else to the layout list.
        if (obj.isGroup()) {
            addGroup((GridKey) obj);
        } else {
            addShape(obj);
        }
    }

    /**
     * Append this index to the flat array list.
     * @param index the object's index in document.
     */
    public void removeFlat(int index) {
        colKeys = ArrayUtils2.append(colKeys, index);
    }

    /**
     * Insert the object's id into the hierarchy at the given slot.
     * @param slot the position in hierarchy
     * @param index the index in document.
     */
    public void moveObject(int slot, int index) {
        // The position is clamped into 0..master count, and the object in slot index is linked
        // back to this model before being listed.
        if (slot > getObjectCount()) {
            slot = getObjectCount();
        } else if (slot < 0) {
            slot = 0;
        }
        SlideLayout obj = (SlideLayout) document.getValue(101, index);
        obj.setIndex(index);
        obj.setDocument(this);
        obj.setModel(document);
        objectIds = ArrayUtils2.insertAt(objectIds, index, slot);
    }

    /**
     * Re-attach the flat object and append its index to colKeys.
     * @param index The object's index in document.
     */
    public void removeFlatAt(int index) {
        SlideLayout obj = (SlideLayout) document.getValue(106, index);
        obj.setIndex(index);
        obj.setDocument(this);
        obj.setModel(document);
        colKeys = ArrayUtils2.append(colKeys, index);
    }

    //添加到层次末尾.
    public void moveToEnd(int slotIndex) {
        moveObject(getObjectCount(), slotIndex);
    }

    /**
     * Remove the object at index in objectIds.
     *
     * @param index The index in objectIds.
     */
    public void removeObjectAt(int index) {
        // The master's children are removed from colKeys by value, then the master's position from
        // objectIds.
        if ((index >= 0) && (index < getObjectCount())) {
            SlideLayout obj = getLayerObject(index);
            int[] ids = obj.getChildIds();
            removeIds(ids);
            objectIds = ArrayUtils2.removeAt(objectIds, index);
        }
    }

    /**
     * Remove the group object at index.
     */
    public void removeGroupAt(int index) {
        // Takes the master's slot, not its position; its children and its id are removed from the
        // orders by value.
        GridKey group = getGroupById(index);
        removeIds(group.getChildIds());
        // remove this group id in order list.
        objectIds = ArrayUtils2.removeValue(objectIds, index);
    }

    /**
     * Remove obj from flat list.
     * @param obj The removed object.
     */
    public void removeFlatObject(SlideLayout obj) {
        // Remove partner object.
        if (obj.getPartner() != null) {
            // The partner drops its link before this layout leaves the list.
            obj.getPartner().removePartner(obj);
        }
        // remove self.
        removeFlatId(obj.getIndex());

    }

    /**
     * Remove the entry at this position from colKeys.
     * @param id the position in colKeys.
     */
    public void removeFlatId(int id) {
        // Removes by position; a position out of range is ignored.
        if ((id >= 0) && (id < getFlatCount())) {
            // remove this id in flat array.
            colKeys = ArrayUtils2.removeAt(colKeys, id);
        }
    }

    /**
     * Remove the id from flat.
     * @param id The object's index in document.
     */
    public void removeFlatIndex(int id) {
        // Removes by value, not by position.
        colKeys = ArrayUtils2.removeValue(colKeys, id);
    }

    /**
     * Remove the ids from flatArray.
     */
    public void removeIds(int[] ids) {
        if (ids != null) {
            for (int id : ids) {
                removeFlatIndex(id);
            }
        }
    }

    /**
     * Delete object from model.
     * @param obj The object should be delete.
     */
    public void deleteObject(SlideLayout obj) {
        // Groups are removed with their children. A layout unlinks its partner, which rebuilds its
        // linked shapes once (the rebuilt flag blocks a repeat), and is then removed by position.
        int index = indexOf(obj);
        if (obj.isGroup()) {
            removeObjectAt(index);
        } else {
            SlideLayout partner = obj.getPartner();
            if (partner != null) {
                partner.removePartner(obj);
                if (!partner.isRebuilt()) {
                    getLinkedShapes(partner.getKey());
                }
                partner.setRebuilt(true);
            }
            removeFlatId(index);
        }
    }

    public void deleteObjects(SlideLayout[] objs) {
        for (int i = 0; i < objs.length; i++) {
            deleteObject(objs[i]);
        }
    }

    /*
     * Add the object to model.
     */
    public void restoreObject(SlideLayout obj, int index) {
        // Groups go back with their children; other layouts are appended to colKeys.
        if (obj.isGroup()) {
            restoreGroup(obj, index);
        } else {
            restoreShape(obj);
        }
    }

    /**
     * Restore the object to model at index.
     */
    public void restoreGroup(SlideLayout group, int index) {
        // add the objectId Index.
        int id = group.getKey();
        // The group's key goes back at the position, and its children are appended at the end of
        // colKeys rather than at their old positions.
        objectIds = ArrayUtils2.insertAt(objectIds, id, index);

        // append the group list objects.
        int[] ids = group.getChildIds();
        colKeys = ArrayUtils2.concat(colKeys, ids);
    }

    public void restoreShape(SlideLayout shape) {
        colKeys = ArrayUtils2.append(colKeys, shape.getKey());
    }

    /**
     * Get the index of this groupkey obj.
     *
     * @param group The group obj.
     */
    public int indexOfGroup(GridKey group) {
        // Compares the group's index with each entry of objectIds.
        int id = group.getIndex();
        for (int i = 0; i < objectIds.length; i++) {
            if (objectIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the index of this obj in array.
     *
     * @param obj The object.
     */
    public int indexOfFlat(SlideLayout obj) {
        // -1 when colKeys is null or does not hold the object's index.
        if (colKeys != null) {
            int id = obj.getIndex();
            for (int i = 0, len = colKeys.length; i < len; i++) {
                if (colKeys[i] == id) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public int indexOfGroupId(int id) {
        for (int i = 0, len = objectIds.length; i < len; i++) {
            if (objectIds[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfFlatId(int id) {
        if (colKeys != null) {
            for (int i = 0, len = colKeys.length; i < len; i++) {
                if (colKeys[i] == id) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public int getObjectIndex(DrawObject obj) {
        // A selected object is looked up itself, otherwise its parent.
        return indexOf(obj.isSelected() ? (SlideLayout) obj : (SlideLayout) obj.getParent());
    }

    /**
     * Get the shape object's index in models.
     *
     * @param shape The shape object.
     */
    public int indexOf(SlideLayout shape) {
        // Child and floating shapes are looked up in colKeys; anything else is treated as a group
        // in objectIds.
        if (shape.isChildShape() || shape.isFloating()) {
            return indexOfFlat(shape);
        }
        return indexOfGroup((GridKey) shape);
    }

    /**
     * Get indexes of object: index in objectIds.
     *
     * @param objs the objects.
     * @return int[].
     */
    public int[] indexesOf(SlideLayout[] objs) {
        // null for a null or empty input; otherwise one position per object, -1 where not found.
        if ((objs == null) || (objs.length == 0)) {
            return null;
        }
        int[] indexes;
        indexes = new int[objs.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = indexOf(objs[i]);
        }
        return indexes;
    }

	/** 选中子对象的ObjectId列表。 */
	private transient int[] displaySubIds;

	/**
	 * Returns the number of child objects.
	 */
	@Override
	public int getSubObjectCount() {
		if (colKeys != null)
			return colKeys.length;
		return 0;
	}

	/** Returns the number of objects. */
	@Override
	public int getPageWidth() {
		// Reports the master count; createTextShape and resizeWithFactors divide by this value.
		return getObjectCount();
	}

	// ── Index clamping ──

	/** Returns the active index clamped into current object range. */
	public int getActiveIndex2() {
		// Writes the clamped value back. With no masters it ends at -1: 0 first, then pulled to
		// count - 1.
		if (activeIndex2 < 0)
			activeIndex2 = 0;
		if (activeIndex2 >= getObjectCount())
			activeIndex2 = getObjectCount() - 1;
		return activeIndex2;
	}

	/** Returns the active child index clamped into current range. */
	public int getActiveSubIndex() {
		// Only the upper bound is clamped, so -1 stays -1.
		if (activeSubIndex >= getSubObjectCount())
			activeSubIndex = getSubObjectCount() - 1;
		return activeSubIndex;
	}

	// ── Active/Index API ──

	/** Returns current slide layout's group or active object shape. */
	public SlideLayout getPrimaryObject() {
		// With an active slide, the parent of the slide's layout; otherwise the active master.
		PresentationSlide slide = getLastObject();
		if (slide != null) {
			return slide.getLayout().getParentLayout();
		}
		return getActiveObject2();
	}

	/** Returns the currently active object. */
	public SlideLayout getActiveObject2() {
		return getLayerObject(getActiveIndex2());
	}

	/** Returns active slide layout or active child shape. */
	public SlideLayout getPrimaryGroup() {
		PresentationSlide slide = getLastObject();
		if (slide != null) {
			return slide.getLayout();
		}
		return getActiveSubObject();
	}

	/** Returns the currently active child object. */
	public SlideLayout getActiveSubObject() {
		return getFlatObject(getActiveSubIndex());
	}

	/** Returns the object reference requested by callers. */
	public SlideLayout getSelectedObject3() {
		// Syncs the selection with the active slide first. A selected layout wins over its master.
		refreshSelection();
		if (activeSubIndex != -1) {
			return getActiveSubObject();
		} else {
			return getActiveObject2();
		}
	}

	/** Stores one direct object selection. */
	public void setSelectedObject(SlideLayout obj) {
		// null keeps the master position, setting it to 0 only when unset and masters exist, and
		// clears the layout selection. A group selects itself; a layout selects its parent master
		// and itself.
		if (obj == null) {
			// Reset an unset index to the first object.
			if (activeIndex2 == -1 && objectIds != null && objectIds.length > 0) {
				activeIndex2 = 0;
			}
			activeSubIndex = -1;
		} else if (obj.isGroup()) {
			activeIndex2 = ArrayUtils2.indexOf(objectIds, obj.getId());
			activeSubIndex = -1;
		} else {
			SlideLayout slide = obj.getParentLayout();
			activeIndex2 = ArrayUtils2.indexOf(objectIds, slide.getId());
			activeSubIndex = ArrayUtils2.indexOf(colKeys, obj.getId());
		}
	}

	/** Selects the object at the requested position. */
	public void setCurrentItem(int index) {
		activeIndex2 = index;
		groupIds = null;
	}

	/** Selects the child object at the requested position. */
	public void setActiveSubIndex(int subIndex) {
		activeSubIndex = subIndex;
		// Called for its clamping side effect on activeSubIndex.
		getActiveSubIndex();
		if (activeSubIndex >= 0) {
			// A selected layout also makes its parent group the active master.
			activeIndex2 = indexOfGroup(getFlatObject(activeSubIndex).getParent());
		}
		groupIds = null;
		colRefs = null;
	}

	/** Same as setCurrentItem. */
	public void setIndex(int index) {
		activeIndex2 = index;
		groupIds = null;
	}

	// ── Selection sync and indexing ──

	/** Synchronizes selection from the active slide. */
	public void refreshSelection() {
		// The active slide's layout drives the selection; without an active slide the layout
		// selection is cleared.
		setSelectedObject(getLastObject() != null ? getLastObject().getLayout() : null);
		rebuildSelectionArrays();
	}

	/** Rebuilds the raw selected object/sub-object index arrays. */
	public void rebuildSelectionArrays() {
		// Show range 1 clears both multi-selections. Otherwise the distinct layout and master
		// positions of the selected slides are gathered, and each array is kept, sorted, only when
		// it holds two or more values.
		if (getFillType() != 1) {
			ArrayList<Integer> objIds = new ArrayList<Integer>();
			ArrayList<Integer> subIds = new ArrayList<Integer>();
			PresentationSlide[] slides = getSelectedShapes();
			if (slides == null)
				return;

			for (int i = 0; i < slides.length; i++) {
				int subIndex = ArrayUtils2.indexOf(colKeys, slides[i].getLayoutId());
				if (!subIds.contains(subIndex))
					subIds.add(subIndex);

				int objIndex = ArrayUtils2.indexOf(objectIds, slides[i].getLayout().getParentId());
				if (!objIds.contains(objIndex))
					objIds.add(objIndex);
			}
			if (objIds.size() >= 2) {
				groupIds = new int[objIds.size()];
				for (int i = 0; i < groupIds.length; i++) {
					groupIds[i] = objIds.get(i);
				}
				Arrays.sort(groupIds);
			} else {
				groupIds = null;
			}

			if (subIds.size() < 2) {
				colRefs = null;
			} else {
				colRefs = new int[subIds.size()];
				for (int i = 0; i < colRefs.length; i++) {
					colRefs[i] = subIds.get(i);
				}
				Arrays.sort(colRefs);
			}

		} else {
			groupIds = null;
			colRefs = null;
		}

	}

	/**
	 * Resolves raw selected object indexes to object references.
	 */
	public SlideLayout[] getSelectedObjects() {
		SlideLayout[] objs = null;
		// Without a multi-selection the single entry may be null when activeIndex2 is out of
		// range; with one, groupIds is sorted in place first.
		if (groupIds == null) {
			objs = new SlideLayout[1];
			objs[0] = getLayerObject(activeIndex2);
		} else {
			Arrays.sort(groupIds);
			objs = new SlideLayout[groupIds.length];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = getLayerObject(groupIds[i]);
			}
		}
		return objs;
	}

	/** Resolves raw selected child indexes to child object references. */
	public SlideLayout[] getSelectedSubObjects() {
		SlideLayout[] objs = null;
		if (colRefs == null) {
			objs = new SlideLayout[1];
			objs[0] = getFlatObject(activeSubIndex);
		} else {
			Arrays.sort(colRefs);
			objs = new SlideLayout[colRefs.length];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = getFlatObject(colRefs[i]);
			}
		}
		return objs;
	}

	/** Returns the number of selected objects. */
	public int getSelectionCount2() {
		// The multi-selection size, else 1 for an active master, else 0.
		return groupIds != null ? groupIds.length : activeIndex2 != -1 ? 1 : 0;
	}

	/** Returns the number of selected child objects. */
	public int getSubSelectionCount() {
		return colRefs != null ? colRefs.length : activeSubIndex != -1 ? 1 : 0;
	}

	/** Returns object array indexes for the current raw selection. */
	public int[] getSelectedIndexes2() {
		// Without a multi-selection this returns a new one-element array, so writing into it
		// changes nothing.
		if (groupIds == null) {
			return new int[] { activeIndex2 };
		}
		return groupIds;
	}

	/** Returns child object array indexes for the current raw selection. */
	public int[] getSelectedSubIndexes() {
		if (colRefs == null) {
			return new int[] { activeSubIndex };
		}
		return colRefs;
	}

	/** Updates the multi-object selection index array. */
	public void setSelectedIndexes2(int[] selectedObjects) {
		this.groupIds = selectedObjects;
	}

	/** Updates the multi-child selection index array. */
	public void setSelectedSubIndexes(int[] selectedSubObjects) {
		this.colRefs = selectedSubObjects;
	}

	/** Returns child references stored under one object group. */
	public SlideLayout[] getSubObjects(int index) {
		// null when the group has no children; the group itself has to exist.
		GridKey group = getGroupById(index);
		int[] subIds = group.getChildIds();
		if (subIds == null || subIds.length == 0) {
			return null;
		}
		SlideLayout[] subObjects = new SlideLayout[subIds.length];
		for (int i = 0; i < subIds.length; i++) {
			subObjects[i] = getFlatById(subIds[i]);
		}
		return subObjects;
	}

	/**
	 * Builds the object order with the selected positions moved to the given index;
	 * returns false if they are already there.
	 */
	public boolean removeShapes(int[] selects, int index) {

		// Refuses an empty selection or one covering every master.
		if ((selects == null || selects.length == 0) || selects.length >= objectIds.length)
			return false;

		int[] newStub = new int[objectIds.length];
		int[] src = new int[objectIds.length - selects.length];
		int m = 0;
		int[] dest = new int[selects.length];
		int n = 0;
		// selected is true for positions not in selects. allAtTail stays true only while the
		// selected positions, in ascending order, are exactly index, index + 1 and so on; selects
		// {2, 3} with index 2 returns false.
		boolean allAtTail = true;
		int k = index;
		for (int i = 0; i < objectIds.length; i++) {
			boolean selected = ArrayUtils2.indexOf(selects, i) == -1;
			if (selected) {
				src[m] = objectIds[i];
				m++;
			} else {
				dest[n] = objectIds[i];
				n++;
				if (allAtTail)
					allAtTail = i == k;
				k++;
			}
		}
		if (allAtTail)
			return false;

		// A target past the remaining entries places the moved block at the end.
		if (index < 0)
			index = 0;
		boolean appliedEnd = false;
		if (index >= src.length) {
			index = src.length;
			appliedEnd = true;
		}
		// The order is rebuilt as: remaining entries up to the target, then the moved block, then
		// the rest of the remaining entries.
		System.arraycopy(src, 0, newStub, 0, index);
		System.arraycopy(dest, 0, newStub, index, dest.length);
		if (!appliedEnd)
			System.arraycopy(src, index, newStub, index + dest.length, src.length - index);

		return true;
	}

	/**
	 * Returns the top-level object index for one layout object.
	 * 
	 * @return object index
	 */
	public int indexOfObject(SlideLayout obj) {

		// A top-level object uses its own id in place of the parent id.
		int groupKey = obj.getParentId();
		// 顶层对象的groupKey(parentId)为Integer.MAX_VALUE
		if (groupKey == Integer.MAX_VALUE)
			groupKey = obj.getId();
		return ArrayUtils2.indexOf(objectIds, groupKey);
	}

	/** Returns marker shape at a flat object position. */
	public SlideLayout getMarkerAt(int index) {

		// A layout shape is its own marker; any other layout asks its parent group for one.
		SlideLayout realObj = getFlatObject(index);
		if (realObj.isLayoutShape()) {
			return (SlideLayout) realObj;
		}
		return findMarkerIn(realObj.getParentId());
	}

	/** Returns marker shape stored under one object group. */
	public SlideLayout findMarkerIn(int groupKey) {

		// The first layout shape among the group's children, or null.
		SlideLayout[] objs = getSubObjects(groupKey);
		if (objs == null || objs.length <= 0)
			return null;

		for (int i = 0; i < objs.length; i++) {
			if (objs[i].isLayoutShape()) {
				return (SlideLayout) objs[i];
			}
		}

		return null;
	}

	/** Returns the child after the given child key, clamped to the group's children. */
	public SlideLayout getNearestSubObject(int groupKey, int subKey) {
		// Given children [10, 11, 12], key 11 gives 12, key 12 stays 12, and an unknown key gives
		// 10.
		int[] subIds = getGroupById(groupKey).getChildIds();
		if (subIds != null && subIds.length > 0) {

			int subIndex = ArrayUtils2.indexOf(subIds, subKey);
			if (subIndex < 0)
				subIndex = 0;
			else if (subIndex < subIds.length - 1) {
				subIndex++;
			} else
				subIndex = subIds.length - 1;

			subKey = subIds[subIndex];
			return getFlatById(subKey);
		}
		return null;
	}

	/** Returns an object id by vector index. */
	public int getObjectId(int index) {
		// No range check; a position out of bounds throws.
		return objectIds[index];
	}

	/** Returns a subobject id by vector index. */
	public int getSubObjectId(int index) {
		return colKeys[index];
	}

	/** Returns the objects that are not background objects. */
	public List getVisibleObjects() {
		List vs = new LinkedList();
		for (int i = 0; i < getObjectCount(); i++) {
			SlideLayout obj = getLayerObject(i);
			if (obj.isBackground())
				continue;
			vs.add(obj);
		}
		return vs;
	}

	/** Returns the objects that are neither background objects nor locked, or null if there are none. */
	public SlideLayout[] getSelectableObjects() {
		// Leaves out background masters and locked ones; the cast assumes every master is a
		// GridKey.
		Vector vs = new Vector();
		for (int i = 0; i < getObjectCount(); i++) {
			SlideLayout obj = getLayerObject(i);
			if (obj.isBackground())
				continue;
			if (((GridKey) obj).isLocked() == true)
				continue;
			vs.add(obj);
		}
		if (vs.size() > 0) {
			SlideLayout[] sls = new SlideLayout[vs.size()];
			for (int i = 0; i < sls.length; i++) {
				sls[i] = (SlideLayout) vs.get(i);
			}
			return sls;
		}
		return null;
	}

	/** Returns the object id array. */
	public int[] getObjectIds() {
		return objectIds;
	}

	/** Returns the object id array. */
	public int[] getObjectIdsCopy() {
		return objectIds;
	}

	/** Updates the object id array. */
	public void setObjectIds(int[] is) {
		objectIds = is;
	}

	/** Returns the subobject id array. */
	public int[] getSubObjectIds() {
		return colKeys;
	}

	/** Updates the subobject id array. */
	public void setSubObjectIds(int[] is) {
		colKeys = is;
	}

	@Override
	public SlideLayout[] getSubObjectsWithPlaceholders(int j) {

		// Runs its merge once per group: a group without standard placeholders, one already
		// filled, or one with no children returns the children as they are.
		SlideLayout[] shapes = getSubObjects(j);
		GridKey group = getGroupById(j);

		if (group.hasStandardPlaceholders() == false || group.isPlaceholdersFilled() == true || shapes == null)
			return shapes;

		ArrayList<SlideLayout> objects = new ArrayList<SlideLayout>();

		// Ids of the rebuilt child list.
		ArrayList<Integer> newKeys = new ArrayList<Integer>();

		int matched = 0;
		int missing = 0;
		// Walks the children and the built-in list together. With built-in kinds [A, B, C] and
		// children [A, 1005, C], A matches, 1005 is kept, B is created, and C matches, giving [A,
		// 1005, B, C].
		while (matched < shapes.length || missing < MessageIds.messageCodeList.length) {
			// 现有对象与内置占位符类型一致时直接沿用。
			boolean needOutputExistPH = matched < shapes.length && missing < MessageIds.messageCodeList.length
					&& shapes[matched].getKind() == MessageIds.messageCodeList[missing];
			if (needOutputExistPH) {
				objects.add(shapes[matched]);
				newKeys.add(shapes[matched].getId());
				matched++;
				missing++;
			} else if (matched < shapes.length && shapes[matched].getKind() >= 1000) {
				// kind>=1000 的对象原样保留。
				objects.add(shapes[matched]);
				newKeys.add(shapes[matched].getId());
				matched++;
			} else {
				// Add the missing built-in placeholder to the document.
				int kind = MessageIds.messageCodeList[missing];
				// A missing built-in placeholder is created, stored in category 106 and given its
				// defaults.
				SlideLayout sub = new SlideLayout(group, kind);
				addShape(sub);
				sub.initDefaults();
				objects.add(sub);
				newKeys.add(sub.getId());
				missing++;
			}
		}
		int index = 0;
		int[] ikeys = new int[newKeys.size()];
		for (int key : newKeys) {
			ikeys[index] = key;
			index++;
		}
		// The group's child list is replaced by the merged ids and marked filled, so later calls
		// return early.
		group.setChildIds(ikeys);
		group.setPlaceholdersFilled(true);
		return objects.toArray(new SlideLayout[objects.size()]);
	}

	/**
	 * Creates layout children for one group.
	 * 
	 * @param obj object layout
	 */
	public void initSubObjects(GridKey obj) {
		// First child is SlideLayout.
		int mLength = MessageIds.messageCodeList.length;
		// One child per entry of the built-in list: the first is the layout shape bound to the
		// group, the rest are placeholders of the listed kinds.
		int[] subs = new int[mLength];
		for (int i = 0; i < mLength; i++) {
			SlideLayout sub = null;
			if (i == 0) {
				// First child is layout shape
				sub = new SlideLayout(obj);
				addShape(sub);
				((SlideLayout) sub).setGridKey(obj);
			} else {
				sub = new SlideLayout(obj, MessageIds.messageCodeList[i]);
				addShape(sub);
				((SlideLayout) sub).initDefaults();
			}
			subs[i] = sub.getId();
		}
		obj.setChildIds(subs);
	}

	public void addSubObject(int j, int kind) {
		GridKey layoutGroup = getGroupById(j);
		SlideLayout ch;
		// Kind 101 or 0 makes a layout shape bound to the group; any other kind makes a
		// placeholder with defaults.
		if (kind == 101 || kind == 0) {
			ch = new SlideLayout(layoutGroup);
			addShape(ch);
			((SlideLayout) ch).setGridKey(layoutGroup);
		} else {
			// 以下为占位符
			ch = new SlideLayout(layoutGroup, kind);
			addShape(ch);
			((SlideLayout) ch).initDefaults();
		}
		layoutGroup.addChild(ch);
	}

	/**
	 * Returns object by name.
	 * 
	 * @param name object name
	 * @return found object or null
	 */
	public SlideLayout findObjectByName(String name) {
		// Only masters with a name are compared, and the first match wins.
		for (int i = 0; i < objectIds.length; i++) {
			SlideLayout obj = getLayerObject(i);
			if (obj.hasName() && obj.getName().equals(name))
				return obj;
		}
		return null;
	}

	/**
	 * Returns the lock flag.
	 *
	 * @return lock flag
	 */
	public boolean isLocked3() {
		return this.changed;
	}

	/**
	 * Returns the hidden flag.
	 *
	 * @return hidden flag
	 */
	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Sets the lock flag.
	 *
	 * @param flag lock flag
	 */
	public void setLocked3(boolean flag) {
		this.changed = flag;
	}

	/**
	 * Sets the hidden flag.
	 *
	 * @param flag hidden flag
	 */
	public void setHidden(boolean flag) {
		this.hidden = flag;
	}

	/** Returns the displayed object ids, or the primary id alone. */
	public int[] getDisplayIds() {
		// Without a display list, the primary id alone.
		if (displayIds == null)
			return new int[] { lastHitIndex };
		return displayIds;
	}

	/** Returns the displayed child ids, or the primary child id alone. */
	public int[] getDisplaySubIds() {
		if (displaySubIds == null) {
			return new int[] { focusIndex };
		} else
			return displaySubIds;
	}

	/** Updates the displayed object id list. */
	public void setDisplayIds(int[] is) {
		this.displayIds = is;
	}

	public void setDisplaySubIds(int[] is) {
		this.displaySubIds = is;
	}

	/** Returns the primary selected object id. */
	public int getPrimaryId() {
		return lastHitIndex;
	}

	/** Returns the primary selected child id. */
	public int getPrimarySubId() {
		return focusIndex;
	}

	// ── Outline selection ──

	/**
	 * Stores the selected object id.
	 */
	public void setPrimaryId(int i) {
		// Clears the display object list but keeps the display child list.
		this.lastHitIndex = i;
		displayIds = null;
	}

	/**
	 * Stores the selected child id.
	 */
	public void setPrimarySubId(int i) {
		this.focusIndex = i;
		displayIds = null;
		displaySubIds = null;
	}

	/**
	 * Returns the object or child at the given outline position.
	 *
	 * @param selectIndex outline position
	 * @return object or child object, null if not found
	 */
	public SlideLayout getObjectAtPosition(int selectIndex) {
		// Outline positions list each master followed by one position per child. Without the
		// outline panel, the first master is returned.
		if (context.getOutlinePanel() == null) {
			return getGroupById(objectIds[0]);
		}
		// Masters with 2 and 3 children have offsets [0, 3]: position 3 is the second master, and
		// position 4 is its child 0 (4 - 3 - 1).
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(selectIndex, offsets);
		if (offsets[floorIndex] == selectIndex) {
			return getLayerObject(floorIndex);
		} else if (offsets[floorIndex] < selectIndex) {
			return getFlatById(getLayerObject(floorIndex).getChildIds()[selectIndex - offsets[floorIndex] - 1]);
		}
		return null;
	}

	/**
	 * Returns the outline position of an object or child.
	 *
	 * @param obj object or child object
	 * @return outline position
	 */
	public int getPositionOf(SlideLayout obj) {
		// Without the outline panel this is 0; with it, the position from indexOf in objectIds or
		// colKeys.
		if (context.getOutlinePanel() == null) {
			return 0;
		}

		return indexOf(obj);
	}

	/**
	 * Returns the current selection as a list.
	 *
	 * @return list of selected objects or child objects
	 */
	public ArrayList collectSelection() {
		SlideLayout[] shapes = null;
		// Without the outline panel the current layout or master selection is used; otherwise the
		// displayed masters, or the displayed layouts when a child has focus.
		if (context.getOutlinePanel() == null) {
			shapes = collectSelectionArray();
		} else if (focusIndex == -1) {
			int[] objectIds = getDisplayIds();
			int length = objectIds.length;
			shapes = new SlideLayout[length];
			for (int i = 0; i < length; i++) {
				shapes[i] = getGroupById(objectIds[i]);
			}
		} else {
			int[] subObjectIds = getDisplaySubIds();
			int length = subObjectIds.length;
			shapes = new SlideLayout[length];
			for (int i = 0; i < length; i++) {
				shapes[i] = getFlatById(subObjectIds[i]);
			}
		}
		ArrayList<SlideLayout> selectedList = new ArrayList<SlideLayout>();
		for (SlideLayout shape : shapes) {
			selectedList.add(shape);
		}
		return selectedList;

	}

	/**
	 * Returns current selected objects or children based on the outline mode.
	 *
	 * @return array of selected objects or child objects, or null if empty
	 */
	public SlideLayout[] collectSelectionArray() {
		// Without the outline panel, selected layouts, falling back to selected masters when there
		// are none.
		if (context.getOutlinePanel() == null) {

			SlideLayout[] subObjs = getSelectedSubObjects();
			if (subObjs == null) {
				subObjs = getSelectedObjects();
			}
			return subObjs;
		}

		ArrayList selectedList = collectSelection();
		if (selectedList != null && selectedList.size() > 0) {
			return (SlideLayout[]) selectedList.toArray(new SlideLayout[selectedList.size()]);
		}
		return null;
	}

	/**
	 * Returns the displayed objects.
	 *
	 * @return display objects
	 */
	public SlideLayout[] getDisplayObjects() {
		// Without the outline panel the selected masters; otherwise the displayed masters by id.
		if (context.getOutlinePanel() == null) {
			return getSelectedObjects();
		}
		int[] objectIds = getDisplayIds();
		int length = objectIds.length;
		SlideLayout shapes[] = new SlideLayout[length];
		for (int i = 0; i < length; i++) {
			shapes[i] = getGroupById(objectIds[i]);
		}
		return shapes;
	}

	/**
	 * Returns objects filtered by whether they are background objects.
	 *
	 * @param hasBck include background objects or not
	 * @return filtered objects
	 */
	public List getObjectsByFlag(boolean hasBck) {
		SlideLayout[] objs = getDisplayObjects();
		List vs = new LinkedList();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].isBackground() == hasBck) {
				vs.add(objs[i]);
			}
		}
		return vs;
	}

	/**
	 * Returns the display subobject list.
	 *
	 * @return display subobjects
	 */
	public SlideLayout[] getDisplaySubObjects() {

		// Without the outline panel the selected layouts; otherwise the displayed layouts by id.
		if (context.getOutlinePanel() == null) {
			return getSelectedSubObjects();
		}

		int[] subObjectIds = getDisplaySubIds();
		int length = subObjectIds.length;
		SlideLayout shapes[] = new SlideLayout[length];
		for (int i = 0; i < length; i++) {
			shapes[i] = getFlatById(subObjectIds[i]);
		}
		return shapes;
	}

	/**
	 * Returns the active object, selected object or the object at active position based on final selection state.
	 *
	 * @return active object or null
	 */
	public SlideLayout getActiveObjectOrSelected() {
		// Without an outline panel, or before any master id is picked, the selection state
		// decides; otherwise the outline position does.
		if (context == null || context.getOutlinePanel() == null)
			return getSelectedObject3();
		// No object id selected yet.
		if (context.getOutlinePanel() != null && lastHitIndex == -1)
			return getSelectedObject3();

		int activePos = getActivePosition();
		return getObjectAtPosition(activePos);
	}

	/**
	 * Returns the current active position in the outline.
	 *
	 * @return active position
	 */
	public int getActivePosition() {
		// With no master picked, the first master becomes the primary one. A focused child sits
		// one position past its master plus its index among the children.
		if (context.getOutlinePanel() != null || focusIndex != -1) {
			int[] offsets = computeOffsets();
			if (focusIndex == -1) {
				if (lastHitIndex == -1) {
					lastHitIndex = objectIds[0];
				}
				return offsets[indexOfGroupId(lastHitIndex)];
			} else {
				GridKey group = getGroupById(lastHitIndex);
				return offsets[indexOfGroupId(lastHitIndex)] + group.indexOfChildId(focusIndex) + 1;
			}
		}

		return 0;
	}

	/**
	 * Returns the total number of objects and subobjects for the general structure.
	 *
	 * @return total count
	 */
	public int getTotalObjectCount() {
		// Masters plus layouts, which is the number of outline positions.
		return getObjectCount() + getSubObjectCount();
	}

	/**
	 * Creates a custom shape and returns it.
	 *
	 * @param objIndex object group id
	 * @param insertIndex insertion position for the shape
	 * @param subIndex child insertion position in the group
	 * @return created custom shape
	 */
	public SlideLayout createCustomShape(int objIndex, int insertIndex, int subIndex) {
		// The new layout has kind 106, is inserted at insertIndex in colKeys, inherits the group's
		// template id, gets a fixed label as text 32744, is registered and is placed at subIndex
		// among the group's children.
		GridKey group = getGroupById(objIndex);
		SlideLayout shape = new SlideLayout(group, 106);
		insertShape(shape, insertIndex);
		((SlideLayout) shape).initDefaults();
		shape.setTemplateId(group.getTemplateId());
		shape.setText32744("\u81ea\u5b9a\u4e49\u7248\u5f0f");
		Big5FontNameComparator.registerShape(this, objIndex, shape.getKind(), shape);
		group.insertChildId(shape.getId(), subIndex);
		// Placeholders 6, 8 and 7 are copied into the new layout's own objects only when the group
		// lacks them.
		if (group.getPlaceholder(6) == null) {
			ISolidObject fill = shape.getPlaceholder(6);
			if (fill != null) {
				shape.putSolidObject(fill);
			}
		}
		if (group.getPlaceholder(8) == null) {
			ISolidObject lineColor = shape.getPlaceholder(8);
			if (lineColor != null) {
				shape.putSolidObject(lineColor);
			}
		}
		if (group.getPlaceholder(7) == null) {
			ISolidObject lineWidth = shape.getPlaceholder(7);
			if (lineWidth != null) {
				shape.putSolidObject(lineWidth);
			}
		}
		return shape;
	}

	/**
	 * Selects the object or child at the given outline position.
	 *
	 * @param selectIndex outline position
	 * @param refreshCache whether display caches should be invalidated
	 */
	public void selectAt(int selectIndex, boolean refreshCache) {
		// Ignored without the outline panel or for a negative position; a position past the end is
		// pulled to the last one.
		if (context.getOutlinePanel() == null || selectIndex < 0) {
			return;
		}
		if (selectIndex >= getTotalObjectCount()) {
			selectIndex = getTotalObjectCount() - 1;
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(selectIndex, offsets);
		// A master row selects the master and clears the child focus; a child row selects the
		// child and its master.
		if (offsets[floorIndex] == selectIndex) {
			lastHitIndex = objectIds[floorIndex];
			focusIndex = -1;
		} else {
			focusIndex = getGroupById(objectIds[floorIndex]).getChildIds()[selectIndex
					- offsets[floorIndex] - 1];
			lastHitIndex = objectIds[floorIndex];
		}
		if (refreshCache) {
			displayIds = null;
			displaySubIds = null;
		}
	}

	/**
	 * Sets the selected object and subobject ids and clears display caches.
	 *
	 * @param kdIndex object group id
	 * @param subIndex child id
	 */
	public void setActive(int kdIndex, int subIndex) {
		this.lastHitIndex = kdIndex;
		this.focusIndex = subIndex;
		displayIds = null;
		displaySubIds = null;
	}

	/**
	 * Computes the start position of each group in the general structure.
	 *
	 * @return group start positions
	 */
	public int[] computeOffsets() {
		// Each master takes one position plus one per child. Children counts [2, 0, 3] give
		// offsets [0, 3, 4].
		int len = objectIds.length;
		int[] offsets = new int[len];
		int start = 0;
		int subCount = 0;
		for (int i = 0; i < len; i++) {
			offsets[i] = start;
			GridKey gp = getGroupById(objectIds[i]);
			if (gp.getChildIds() != null) {
				subCount = gp.getChildIds().length;
			}

			// subCount is reset each round, so a master without a child list adds only its own
			// position.
			start += subCount + 1;
			subCount = 0;
		}
		return offsets;
	}

	/** Returns the outline positions of the displayed selection. */
	public int[] getSubOffsets() {
		int[] offsets = computeOffsets();
		SlideLayout obj;
		int[] objectIds = getDisplayIds();
		int[] subObjectIds = getDisplaySubIds();
		// Without child focus, the offset of each displayed master; otherwise each displayed
		// child's master offset plus its index among the children plus one.
		if (focusIndex == -1) {
			int length = objectIds.length;
			int[] selects = new int[length];
			for (int i = 0; i < length; i++) {
				selects[i] = offsets[indexOfGroupId(objectIds[i])];
			}
			return selects;
		} else {
			int length = subObjectIds.length;
			obj = null;
			GridKey group = null;
			int[] selects = new int[length];
			for (int i = 0; i < length; i++) {
				obj = getFlatById(subObjectIds[i]);
				group = obj.getParent();
				selects[i] = offsets[indexOfGroup(group)] + group.indexOfChildId(subObjectIds[i]) + 1;
			}
			return selects;
		}
	}

	/**
	 * Encodes an outline position as objectId<<16 | childId, with flag 0x20000000 for an object. `-1` means no match.
	 */
	public int encodePosition(int absIndex) {
		// A master row gives 0x20000000 | slot << 16: master slot 3 gives 0x20030000. Child 7
		// under master slot 3 gives 0x00030007.
		if (absIndex >= getTotalObjectCount()) {
			absIndex = getTotalObjectCount() - 1;
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(absIndex, offsets);
		if (offsets[floorIndex] == absIndex) {
			return 0x20000000 | (objectIds[floorIndex] << 16);
		} else if (offsets[floorIndex] < absIndex) {
			int[] subObjectIds = getLayerObject(floorIndex).getChildIds();
			return (objectIds[floorIndex] << 16) | subObjectIds[absIndex - offsets[floorIndex] - 1];
		}
		return -1;
	}

	/**
	 * Computes the absolute position of an object or subobject.
	 */
	public int getOffsetOf(SlideLayout obj) {
		// A master gives its own offset; a layout gives its master's offset plus its index among
		// the children plus one.
		int[] offsets = computeOffsets();
		if (obj.isGroup()) {
			return offsets[indexOfGroup((GridKey) obj)];
		} else {
			GridKey group = obj.getParent();
			int index = indexOfGroup(group);
			int subIdx = group.indexOfChild(obj);
			return offsets[index] + subIdx + 1;
		}
	}

	public SlideLayout getPrimaryTarget() {
		// The focused child when there is one, otherwise the primary master.
		if (focusIndex == -1) {
			return getGroupById(getPrimaryId());
		} else {
			return getFlatById(getPrimarySubId());
		}
	}

	/**
	 * Invalidates selection display caches.
	 */
	public void clearCache(int[] elementIndices) {
		displayIds = null;
		displaySubIds = null;
	}

	/**
	 * Checks whether the selected index belongs to an object.
	 *
	 * @param selectIndex selected index
	 * @return true for an object index, otherwise false
	 */
	public boolean isIndexSelected(int selectIndex) {
		// True when the position, clamped to the last one, is a master row rather than a child
		// row.
		if (selectIndex >= getTotalObjectCount()) {
			selectIndex = getTotalObjectCount() - 1;
		}
		int[] offsets = computeOffsets();
		int floorIndex = ArrayUtils2.floorIndex(selectIndex, offsets);
		if (offsets[floorIndex] == selectIndex) {
			return true;
		} else {
			return false;
		}
	}

	public int getPrimaryKey() {
		// Same encoding as encodePosition, built from the primary master and child ids.
		if (focusIndex == -1) {
			return 0x20000000 | (lastHitIndex << 16);
		} else {
			return (lastHitIndex << 16) | focusIndex;
		}
	}

	/**
	 * Updates the horizontal canvas size.
	 *
	 * @param a4Width horizontal size
	 */
	public void setWidth(int a4Width) {
		// Stored without checks; setHeight validates both edges.
		shortEdge = a4Width;
	}

	/**
	 * Updates the vertical canvas size and resets both sizes to the defaults when one is out of range.
	 *
	 * @param a4Height vertical size
	 */
	public void setHeight(int a4Height) {
		longEdge = a4Height;
		// If either edge is below 78740 or above 4031433, both go back to 540000 and 720000, so
		// setWidth(10) followed by setHeight(600000) ends at the defaults.
		if (shortEdge < 78740 || longEdge < 78740 || shortEdge > 4031433 || longEdge > 4031433) {
			shortEdge = 540000;
			longEdge = 720000;
		}
	}

	/* ── Members of the other presentation models (app.slide.model, app.show.model, app.slide.doc),
	 * merged here so that this class is the one presentation DocumentModel. ── */

	/**
	 * Gets the slide's dimension in pixels.
	 */
	public Dimension getSlideSize() {
		// Integer division by 1000 comes first: 960000 gives 960 times POINT_TO_PIXEL.
		float scale = DlgUtility.POINT_TO_PIXEL;
		int width = (int) ((pageWidth / 1000) * scale);
		int height = (int) ((pageHeight / 1000) * scale);
		if (size == null) {
			size = new Dimension(width, height);
		} else {
			size.setSize(width, height);
		}
		// Current pages of kind 3, 5 or 2 get the portrait size instead.
		if (getCurrentPage() != null) {
			int pageType = getCurrentPage().getKind();
			if (pageType == 3 || pageType == 5 || pageType == 2) {
				return getPortraitSize();
			}
		}
		return size;
	}

	public Dimension getPortraitSize() {
		if (minSize == null) {
			// The longer edge becomes the width: with the defaults that is 720000, giving 720000
			// times POINT_TO_PIXEL over 1000.
			boolean isSolden = longEdge > shortEdge;
			int x = (isSolden ? longEdge : shortEdge);
			int y = (isSolden ? shortEdge : longEdge);
			minSize = new Dimension((int) (x * DlgUtility.POINT_TO_PIXEL / 1000), (int) (y * DlgUtility.POINT_TO_PIXEL / 1000));
		}
		return minSize;
	}

	public FontResolver obtainLayerInfo() {
		// Created on the first call; later calls re-point it at documentState whenever it has
		// drifted.
		if (documentView == null) {
			documentView = new FontResolver(this);
		} else if (documentView.getDocument() == null || documentView.getDocument() != documentState) {
			documentView.setDocument(documentState);
		}
		return documentView;
	}

	/**
	 * Sets the page size, in thousandths of a point.
	 */
	public void setPageSize(int width, int height) {
		// The same integer division as getSlideSize turns thousandths of a point into pixels.
		setPageWidth(width);
		setPageHeight(height);
		float scale = DlgUtility.POINT_TO_PIXEL;
		setPixelSize((int) ((width / 1000) * scale), (int) ((height / 1000) * scale));
	}

	/**
	 * Sets the document size in pixels.
	 */
	public void setPixelSize(int width, int height) {
		if (size == null) {
			size = new Dimension(width, height);
		} else {
			size.setSize(width, height);
		}
	}

	@Override
	public double getGridHeight() {
		// 0.39370078740157477 is 1 / 2.54, so the ratio is taken as centimetres and turned into
		// inches before multiplying by DlgUtility.screenResolution; 1 at 96 gives about 37.8.
		return getTransitionRatio() * 0.39370078740157477 * DlgUtility.screenResolution;
	}

	@Override
	public double getGridWidth() {
		return getTransitionRatio() * 0.39370078740157477 * DlgUtility.screenResolution;
	}

	@Override
	public boolean isConstrainGrid() {
		// Follows isAutoFit (key 16050).
		return isAutoFit();
	}

	/**
	 * Shapes are held to their constraints while the view shows the border.
	 */
	@Override
	public boolean isConstrainObject() {
		return isShowBorder();
	}

	/**
	 * return the origin point of the shape Model
	 */
	@Override
	public java.awt.geom.Point2D getOrigin() {
		// Integer division by 1000 and by 2 comes before scaling: a width of 960000 gives 480
		// times POINT_TO_PIXEL.
		return new java.awt.geom.Point2D.Double(this.pageWidth / 1000 / 2 * DlgUtility.POINT_TO_PIXEL,
				this.pageHeight / 1000 / 2 * DlgUtility.POINT_TO_PIXEL);
	}

	@Override
	public ISolidObject[] getCurrentObjects() {
		// Children of the current page chosen by view mode, or null.
		SheetModel page = this.getCurrentPage();
		if (page != null) {
			return page.getChildren();
		}
		return null;
	}

	@Override
	public int getLayer(ISolidObject o) {
		if (this.getCurrentPage() != null) {
			// Layer of the object on the current page, or -1 without a page.
			return this.getCurrentPage().indexOfChild(o);
		}
		return -1;
	}

	public int getLayerAt(int index) {
		// Slot at a display position; no range check.
		return itemOrder[index];
	}

	/**
	 * The column numbers of the current page's children, in layer order; null without a page.
	 */
	@Override
	public int[] getLayers() {
		SheetModel page = this.getCurrentPage();
		if (page != null) {
			int count = page.getChildCount();
			int[] result = new int[count];
			for (int index = 0; index < count; index++) {
				result[index] = page.getChild(index).getColumnNumber();
			}
			return result;
		}
		return null;
	}

	public ISolidObject findLayerObjectById(int reqLayer) {
		SheetModel page = this.getCurrentPage();
		if (page != null) {
			for (int i = 0; i < page.getChildCount(); i++) {
				// Matches by object id on the current page; null when none matches.
				if (page.getChild(i).getObjectID() == reqLayer) {
					return page.getChild(i);
				}
			}
		}
		return null;
	}

	@Override
	public ActionList addObject(ISolidObject o) {
		SheetModel page = getCurrentPage();
		if (page == null) {
			return null;
		}
		// The undo action is built before the child is added. A master-holder added to a master
		// marks the master's holders as out of sync.
		ObjectSelectAction undo = new ObjectSelectAction(page, o);
		page.addChild2(o);
		if (page.isMaster() && o.isMasterHolder()) {
			SlideLayout master = (SlideLayout) page;
			master.setHoldersSynced(false);
		}
		page.notifyAdded(o);
		return undo;
	}

	@Override
	public ActionList insertObject(int ordinal, ISolidObject o, int objectId) {
		if (o == null) {
			return null;
		}
		SheetModel page = getCurrentPage();
		if (page == null) {
			return null;
		}
		// -1 means append after the last child.
		if (ordinal == -1) {
			ordinal = page.getChildCount();
		}
		// An object with a negative column number is inserted with id 0.
		if (o.getColumnNumber() < 0) {
			objectId = 0;
		}
		ObjectSelectAction undo = new ObjectSelectAction(page, o, ordinal, objectId);
		page.insertChildAt(ordinal, o, objectId);
		return undo;
	}

	@Override
	public ActionList insertObjects(ISolidObject[] objects, int ordinal, int layer, boolean oper) {
		SheetModel page = getCurrentPage();
		if (page == null) {
			return null;
		}
		if (ordinal == -1) {
			ordinal = page.getChildCount();
		}
		page.insertChildrenAt(ordinal, objects, layer);
		// An undo action is returned only when oper is set.
		if (oper) {
			return new ObjectSelectAction(page, objects, ordinal, layer);
		}
		return null;
	}

	@Override
	public void setObjectID(ISolidObject object) {
		// The object id is set to its column number.
		object.setObjectID(object.getColumnNumber());
	}

	/**
	 * Paints the lines of text centred in the shape's box, at the scale, from the point.
	 */
	@Override
	public void drawTextBlock(Graphics2D graphics, ISolidObject solidObject, String[] texts,
			double dx, double dy, Point2D point) {
		SlideView2.paintShape(graphics, solidObject, texts, dx, dy, point);
	}

	/**
	 * Paints the lines of text in the shape's box; option and flag place them as
	 * SlideView2.paintShapeImpl says.
	 */
	@Override
	public void drawTextLine(Graphics2D graphics, ISolidObject solidObject, String[] texts,
			double dx, double dy, Point2D point, int option, boolean flag) {
		SlideView2.paintShapeImpl(graphics, solidObject, texts, dx, dy, point, option, flag);
	}

	/**
	 * Unlinks the objects in the list from the page (EditMediator.unlinkObjects).
	 */
	public void setObjectsList(DrawObject drawObject, Vector vector) {
		getMediator().unlinkObjects((SheetModel) drawObject, vector);
	}

	/**
	 * Whether the shape mediator is busy (EditMediator.isChanged).
	 */
	public boolean isPrinting() {
		return getMediator().isChanged();
	}

	/**
	 * Whether the slide view's editor pane has been created.
	 */
	public boolean isFrozen() {
		return context.isEditorPaneCreated();
	}

	/**
	 * Nothing to do for the presentation model: its views repaint themselves on the model's
	 * events. Kept as the other presentation models have it, for the callers that refresh any
	 * document view.
	 */
	public void refreshView() {
	}

	@Override
	public ActionList removeObjects(ISolidObject[] list, int position) {
		if (list == null || list.length == 0) return null;
		// The parent comes from the first object, or the current page when it has none; the child
		// column ids are captured before and after the removal.
		SheetModel parent = (SheetModel) list[0].getParent();
		if (parent == null) {
			parent = this.getCurrentPage();
		}
		if (parent == null) return null;
		CompoundEdit u = new CompoundEdit();
		int[] oldx = parent.getChildColumnIds();
		parent.removeChildren(list);
		int[] newx = parent.getChildColumnIds();
		u.addEdit(new ObjectPasteCommand(parent, list, oldx, newx, position));
		// Position 0 also records removal of the inline content.
		if (position == 0) {
			u.addEdit(document.getData().getInlineManager().createRemoveEdit(document.copy(), list));
		}
		u.end();
		return u;
	}

	@Override
	public ActionList removeObject(ISolidObject o, int i) {
		int type = getViewport().getPanelType();
		CompoundEdit undo = new CompoundEdit();
		// Panel types 2 and 5 record a delete command first, except for object type 20.
		if (type == 2 || type == 5) {
			if (o != null && o.getObjectType() != 20) {
				undo.addEdit(con.buildDeleteCommand(new ISolidObject[]{o}));
			}
		}
		undo.addEdit(this.removeObjects(new ISolidObject[]{o}, i));
		undo.end();
		return undo;
	}

	public void recordEdit(CompoundEdit action) {
		UndoManager2 manager = context.getController();
		// A null action outside a batch does nothing; inside a batch the host's compound edit is
		// used.
		if (action == null) {
			if (!manager.isInBatch()) {
				return;
			}
			action = getHostBounds();
		} else if (!manager.isInBatch()) {
			// Outside a batch an action joins the pending edit rather than a batch.
			manager.getPendingEdit().addEdit(action);
			return;
		}
		manager.addBatch(action);
	}

	/**
	 * Post an edit action.
	 */
	public void postEdit(ActionList val) {
		// Needs both an action and the editor panel; a missing undo manager is skipped.
		if (val != null && context != null) {
			UndoManager2 manager = context.getController();
			if (manager != null) {
				manager.add(new ObjectChangeCommand(this, val));
			}
		}
	}

	public SelectionState openEditSession(boolean promoteSelection) {
		if (context != null) {
			UndoManager2 manager = context.getController();
			if (manager != null) {
				// null when there is no editor panel or undo manager.
				return manager.beginPending(this, promoteSelection);
			}
		}
		return null;
	}

	public void submitEdit(ActionList obj, String type, boolean promoteSelection) {
		if (obj != null) {
			UndoManager2 manager = context.getController();
			// A compound edit with promoteSelection is recorded as a batch and refreshes the
			// action states; anything else is recorded as a single command. A pending session is
			// then committed.
			if (promoteSelection && obj instanceof CompoundEdit) {
				manager.recordBatch((CompoundEdit) obj, type);
				context.getApp().getActionManager().update();
			} else {
				manager.recordCommand(obj, type);
			}
			if (manager.isPending()) {
				manager.commitPending();
			}
		}
	}

	@Override
	public void fireUndoableEditUpdate(ActionList obj, String type) {
		submitEdit(obj, type, false);
	}

	public void addStateChangeListener(emo.interfaces.graphics.ShapeChangeListener listener) {
		if (listeners == null)
			listeners = new EventListenerList();
		listeners.add(emo.interfaces.graphics.ShapeChangeListener.class, listener);
	}

	public void removeStateChangeListener(emo.interfaces.graphics.ShapeChangeListener listener) {
		if (listeners != null)
			listeners.remove(emo.interfaces.graphics.ShapeChangeListener.class, listener);
	}

	@Override
	public void fireStateChangeEvent(Object var) {
		// Other event types are ignored.
		if (!(var instanceof SelectionEvent)) {
			return;
		}
		SelectionEvent se = (SelectionEvent) var;
		// Listeners run newest first; the list has to exist before this is called.
		Object[] list = this.listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == emo.interfaces.graphics.ShapeChangeListener.class) {
				((emo.interfaces.graphics.ShapeChangeListener) list[i + 1]).stateChanged(se);
			}
		}
		ISolidObject[] objects = se.getObjects();
		// A change whose first object sits on a page of kind 4 refreshes that page in ClipUtils.
		if (objects != null && objects[0] != null && objects[0].getParent() != null
				&& objects[0].getParent().getKind() == 4) {
			ClipUtils.refresh(objects[0].getParent());
		}
		SelectionEvent.recycle(se);
		int position = se.getPosition();
		// 10001 suspends the document; 2 sends a type-201 drop to a chart editor that reports
		// ended; 141, 142, 148, 103 and 104 go to the chart menu registry with the first object.
		if (position == 10001) {
			setSuspended(true);
		} else if (position == 2) {
			SlideEditorPanel pg1 = getViewport();
			PageRenderer pdc = (pg1 != null) ? pg1.getChartEditor() : null;
			if (pdc != null && pdc.isEnded()) {
				pdc.handleKey(new DropEvent(this.getCurrentPage(), 201, objects));
			}
		} else if (position == 141 || position == 142 || position == 148 || position == 103 || position == 104) {
			ChartMenuRegistry.getInstance(getViewport().getApp()).handleEvent(0, objects[0]);
		}
		try {
			int tag = se.getTag();
			// A tag of -1, or a positive tag with bit 0x40000000, marks a change that arose from
			// an edit, which sends no notice.
			boolean fromChange = (tag == -1) || ((tag > 0) && ((tag & 0x40000000) != 0));
			if (getViewport().getApp() != null && !getViewport().getApp().closing) {
				boolean noText = (objects != null && objects.length > 0)
						&& (objects[0] != null && !objects[0].isEditing()) && !fromChange;
				if (noText && position != 104 && position != 101 && position != 102) {
					// Position 143 sends a native data-change notice only every sixth time: it
					// counts from -1 up to 4, then the next one notifies and resets the count.
					if (position == 143 && currentPageIndex < 4) {
						currentPageIndex += 1;
					} else {
						ENativeMethods.notifyDataChange();
						currentPageIndex = -1;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void setModeDraw() {
		mode = MODE_DRAW;
	}

	public boolean isModeDraw() {
		return mode == MODE_DRAW;
	}

	public void setModeSelect() {
		mode = MODE_ACTIVE;
	}

	public void setModeNone() {
		mode = MODE_NONE;
	}

	public boolean isModeSelect() {
		return mode == MODE_ACTIVE;
	}

	public void setModeText() {
		mode = MODE_CLOSED;
	}

	public boolean isModeText() {
		return mode == MODE_CLOSED;
	}

	public boolean isModeNone() {
		return mode == MODE_NONE;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/*
	 * The normal view's panes as its split pane lays them out: which list stands beside the slide
	 * (layout mode 1 the slide thumbnails, 0 the outline text), and for each list the share of the
	 * width it takes and the share of the height the slide takes over the notes.
	 */
	private transient int layoutMode = 1;
	/**
	 * Width share of the thumbnail list (1/6) and height share of the slide over the notes (8/9).
	 */
	private transient float thumbnailWidthRatio = 1f / 6;
	private transient float thumbnailHeightRatio = 8f / 9;
	private transient float outlineWidthRatio = 1f / 6;
	private transient float outlineHeightRatio = 8f / 9;
	/**
	 * How each side list of the normal view stands: 0 at its width ratio, 1 collapsed, 2 held at
	 * its minimum width.
	 */
	private transient int thumbnailState;
	private transient int outlineState;
	/**
	 * The height ratio is still to be taken from the divider once it is laid out.
	 */
	private transient boolean ratioPending = true;
	private transient boolean layoutChanged;
	/**
	 * Zoom percent of the thumbnails; getZoomPercent returns it.
	 */
	private transient int thumbnailZoom = 100;

	/** 1 when the slide thumbnails stand beside the slide, 0 for the outline. */
	public int getLayoutMode() {
		return layoutMode;
	}

	/** How the slide thumbnail list stands: 0 at its width ratio, 1 collapsed, 2 at its minimum. */
	public int getThumbnailState() {
		return thumbnailState;
	}

	public void setThumbnailState(int state) {
		thumbnailState = state;
	}

	/** How the outline list stands: 0 at its width ratio, 1 collapsed, 2 at its minimum. */
	public int getOutlineState() {
		return outlineState;
	}

	public void setOutlineState(int state) {
		outlineState = state;
	}

	/** Whether the height ratio is still to be taken from the laid-out divider. */
	public boolean isRatioPending() {
		return ratioPending;
	}

	public void setRatioPending(boolean pending) {
		ratioPending = pending;
	}

	/** Marks that the user moved a divider of the normal view. */
	public void setLayoutChanged(boolean changed) {
		layoutChanged = changed;
	}

	public float getThumbnailWidthRatio() {
		return thumbnailWidthRatio;
	}

	public void setThumbnailWidthRatio(float ratio) {
		thumbnailWidthRatio = ratio;
	}

	public float getThumbnailHeightRatio() {
		return thumbnailHeightRatio;
	}

	public void setThumbnailHeightRatio(float ratio) {
		thumbnailHeightRatio = ratio;
	}

	public float getOutlineWidthRatio() {
		return outlineWidthRatio;
	}

	public void setOutlineWidthRatio(float ratio) {
		outlineWidthRatio = ratio;
	}

	public float getOutlineHeightRatio() {
		return outlineHeightRatio;
	}

	public void setOutlineHeightRatio(float ratio) {
		outlineHeightRatio = ratio;
	}

	/** The zoom, in percent, of the slide thumbnails beside the slide. */
	public void setThumbnailZoom(int percent) {
		thumbnailZoom = percent;
	}

	/**
	 * The zoom percent of the slide views, as the sorter and split pane last set it (100 until
	 * then).
	 */
	public int getZoomPercent() {
		return thumbnailZoom;
	}

	public String[] getStringProperties() {
		// With picture entries in category 110, their original paths are returned; otherwise the
		// stored list in category 45 under key 16106, or null.
		int count = document.getFlags(110);
		if (count > 0) {
			String[] dest = new String[count];
			for (int i = 0; i < count; i++) {
				PictureEntry picture = (PictureEntry) document.getEntry(110, i);
				if (picture != null) {
					dest[i] = picture.getOriginalPath();
				}
			}
			return dest;
		}
		int ii = DoorsUtil.getValue(attributes, 16106);
		if (!DoorsUtil.isValid(ii))
			return null;
		return (String[]) document.getEntry(45, ii);
	}

	public void setStringProperties(String[] val) {
		// The old list is removed from category 45 before the new one is stored; null removes the
		// key instead.
		int ii = DoorsUtil.getValue(attributes, 16106);
		if (DoorsUtil.isValid(ii)) {
			DoorsUtil.removeEntry(document.copy(), 45, ii, document.copy().size());
		}
		if (val != null) {
			int nIndex = document.indexOfValue(45, val);
			attributes = DoorsUtil.setValue(attributes, 16106, nIndex, false);
		} else {
			attributes = DoorsUtil.removeAttr(attributes, 16106);
		}
		applyNames(val);
	}

	private void applyNames(String[] val) {
		if (val != null) {
			// When the row already holds as many entries as val, nothing changes. Otherwise each
			// position whose path differs, ignoring case, gets a new PictureEntry, and null clears
			// the row.
			int count = document.getFlags(110);
			if (count == val.length)
				return;
			for (int i = 0; i < val.length; i++) {
				PictureEntry picture = (PictureEntry) document.getEntry(110, i);
				if (picture == null || picture.getOriginalPath() == null || !picture.getOriginalPath().equalsIgnoreCase(val[i])) {
					document.replaceItem(110, i, new PictureEntry(val[i]));
				}
			}
		} else {
			document.copy().clearRow(110);
		}
	}

	/**
	 * Records the presentation under type 100 at position, without this object when reduce is set.
	 * Save mode 2 also records the first layout (mode 108) and every slide (mode 103).
	 */
	@Override
	public void justSave(AppState writer, DoorData document, int sheet, int position, boolean reduce, int saveMode) {
		// With reduce set, null is recorded in place of this object.
		writer.markChanged(document.size(), 100, position, reduce ? null : this);

		if (saveMode != 2) {
			return;
		}

		// Only the first master is saved in mode 108.
		SlideLayout layout = getLayerObject(0);
		if (layout != null) {
			layout.justSave(writer, document, layout.getSaveCode(), layout.getIndex(), reduce, 108);
		}

		int i = this.getSlideCount();

		for (int j = 0; j < i; ++j) {
			PresentationSlide slide = this.getSlide(j);
			if (slide != null) {
				slide.justSave(writer, document, slide.getSaveCode(), slide.getIndex(), reduce, 103);
			}
		}
	}

	public boolean isOption16108() {
		int ii = DoorsUtil.getValue(attributes, 16108);
		return DoorsUtil.isValid(ii) && ii != 0;
	}

	public void setOption16108(boolean isOldPicture) {
		attributes = DoorsUtil.setValue(attributes, 16108, isOldPicture ? 1 : 0, false);
	}

	public int getOption16109() {
		int ii = DoorsUtil.getValue(attributes, 16109);
		return DoorsUtil.isValid(ii) ? ii : 0;
	}

	public void setOption16109(int val) {
		attributes = DoorsUtil.setValue(attributes, 16109, val, false);
	}

	public int getOption16110() {
		int ii = DoorsUtil.getValue(attributes, 16110);
		return DoorsUtil.isValid(ii) ? ii : 0;
	}

	public void setOption16110(int val) {
		attributes = DoorsUtil.setValue(attributes, 16110, val, false);
	}

	public boolean isOption16111() {
		int ii = DoorsUtil.getValue(attributes, 16111);
		return DoorsUtil.isValid(ii) && ii != 0;
	}

	public void setOption16111(boolean val) {
		attributes = DoorsUtil.setValue(attributes, 16111, val ? 1 : 0, false);
	}

	public boolean isOption16112() {
		int ii = DoorsUtil.getValue(attributes, 16112);
		return DoorsUtil.isValid(ii) && ii != 0;
	}

	public void setOption16112(boolean val) {
		attributes = DoorsUtil.setValue(attributes, 16112, val ? 1 : 0, false);
	}

	/**
	 * 重新初始化当前文档
	 */
	public void attachDocument(DoorData document) {
		// Binds the model to the document and rebuilds the slide order: itemCounter takes the
		// stored count, and an order that does not exist yet becomes the identity [0..n-1].
		initialized = true;
		this.document = document;
		clearIndexMap();
		int n = this.document.getFlags(104);
		itemCounter = n;
		if (itemOrder == null) {
			itemOrder = new int[n];
			for (int i = 0; i < n; i++)
				itemOrder[i] = i;
		}
		// A refresh interval of 0 or less becomes 33.
		if (refreshInterval <= 0) {
			refreshInterval = 33;
		}
		if (documentState == null) {
			documentState = new WpDocument(this.document, 8);
		}
		// The text document gets the panel's undo controller when it has no source yet.
		if (documentState.getSource() == null && context != null) {
			documentState.setSource(context.getController());
		}
		headerItem = getActiveObject();
		if (headerItem != null) {
			headerItem.attach(this);
		}
		footerItem = getCurrentObject();
		if (footerItem != null) {
			footerItem.attach(this);
		}
		List list = null;
		int count = getSlideCount();
		PresentationSlide slide;
		for (int i = 0; i < count; i++) {
			slide = getSlide(i);
			if (slide == null) {
				if (list == null) {
					list = new LinkedList();
				}
				list.add(i);
			} else {
				// In draw mode the order is cut at the first slide without guides: if slide 3
				// lacks them, itemOrder becomes [0,1,2] and itemCounter 3.
				if (isModeDraw() && !slide.showGuides) {
					itemOrder = new int[i];
					for (int j = 0; j < i; j++) {
						itemOrder[j] = j;
					}
					itemCounter = i;
					break;
				}
				// Each slide learns its slot before it is attached.
				slide.setPosition(getLayerAt(i));
				slide.attach(this);
			}
		}
		// Positions whose slot is empty are dropped from the order afterwards.
		if (list != null && list.size() > 0) {
			int[] ints = new int[list.size()];
			for (int i = 0; i < ints.length; i++) {
				ints[i] = (Integer) list.get(i);
			}
			removeItems(ints);
		}
		// The first slide becomes active.
		activeIndex = 0;
		// JalsaLio is updated from a copy of the document data, not the live instance.
		JalsaLioLayout2.updateAllJalsaLioCans(document.copy(), getMediator());
	}

	/** 装载样式中的内容 */
	public void loadTemplates(DoorData data) {
		// Loads a template document: every child of a master or layout is marked as a template
		// object, objectIds and colKeys are rebuilt from the stored slots, and refreshState
		// follows.
		document = data;
		if (documentState == null) {
			documentState = new WpDocument(document, 8);
		}
		int count = document.getFlags(101);
		int templateCount = document.getFlags(106);
		SlideLayout layout;
		int[] layouts = null;
		int[] groups = null;
		// 加载布局
		for (int i = 0; i < count; i++) {
			layout = (SlideLayout) document.getValue(101, i);
			if (layout != null) {
				layout.setDocument(this);
				layout.setPosition(i);
				layout.setLayoutId(true);
				layout.setInitialized(false);
				// 设置模板标记
				ISolidObject[] os = layout.getChildren();
				if (os != null) {
					for (ISolidObject solid : os)
						solid.setTemplateObj(true);
				}
				layouts = ArrayUtils2.append(layouts, layout.getId());
			}
		}
		// 加载模板
		for (int i = 0; i < templateCount; i++) {
			layout = (SlideLayout) document.getValue(106, i);
			// Layouts with no grid key are skipped, so they do not enter colKeys.
			if (layout == null || layout.getGridKey() == null)
				continue;
			layout.setDocument(this);
			layout.setPosition(i);
			layout.setLayoutId(true);
			// A grid-linked layout is attached to its key.
			if (layout.isGridLinked()) {
				GridKey key = layout.getGridKey();
				key.attachLayout(layout);
				layout.setGridKey(key);
			}
			// 设置模板标记
			ISolidObject[] os = layout.getChildren();
			if (os != null) {
				for (ISolidObject solid : os)
					solid.setTemplateObj(true);
			}
			groups = ArrayUtils2.append(groups, layout.getId());
		}
		objectIds = layouts;
		colKeys = groups;
		// Counters resume after the stored rows.
		nextId = document.getFlags(101);
		nextIndex = document.getFlags(106);
		refreshState();
	}

	public synchronized void refreshState() {
		// Synchronized so that two refreshes do not overlap.
		initialized2 = ShapeUtil.hasContentPicture(this);
		WorkbookDocument doc = (WorkbookDocument) document.getData();
		// preserveState and the attribute check run only until the workbook's repaintNeeded flag
		// is set, which the end of this method does.
		if (!doc.repaintNeeded) {
			preserveState = initialized2;
		}
		// The first call on an unlocked model without content pictures does the full rebuild;
		// every later call only relinks.
		if (!locked && !initialized2) {
			rebuildLayout(true);
			initialized2 = true;
		} else {
			refresh();
		}
		if (!doc.repaintNeeded) {
			checkAttributes();
		}
		doc.repaintNeeded = true;
	}

	/**
	 * Copy of initialized2 taken while repaintNeeded is still false.
	 */
	private transient boolean preserveState;

	/** Relinks the layouts, masters and slides to this model without a full rebuild. */
	public void refresh() {
		rebuildLayout(false);
	}

	public void clearIndexMap() {
		if (indexMap != null) {
			indexMap.clear();
			indexMap = null;
		}
	}

	public int mapIndex(int index) {
		// Returns the mapped value, or the index unchanged.
		if (indexMap != null && indexMap.containsKey(index)) {
			return (Integer) indexMap.get(index);
		}
		return index;
	}

	public boolean isPrintable() {
		// Key 16061; getDefaultTitleFlag reads the same key raw.
		int prop = DoorsUtil.getValue(attributes, 16061);
		return DoorsUtil.isValid(prop) && prop != 0;
	}

	public void setPrintable(boolean printable) {
		attributes = DoorsUtil.setValue(attributes, 16061, printable ? 1 : 0, false);
	}

	public boolean isEditable() {
		int prop = DoorsUtil.getValue(attributes, 16062);
		return DoorsUtil.isValid(prop) && prop != 0;
	}

	public void setEditable(boolean editable) {
		attributes = DoorsUtil.setValue(attributes, 16062, editable ? 1 : 0, false);
	}

	/**
	 * Raw value of key 16062, possibly invalid.
	 */
	public int getEditMode() {
		return DoorsUtil.getValue(attributes, 16062);
	}

	/*
	 * The document defaults of the slides' header and footer settings: the raw value the document
	 * stores under the slide's key (16061, 16063, 32742, 16065, 16066, 16067), or an invalid value
	 * when it stores none; a slide that sets no value of its own reads these before its layout's.
	 * The default of key 16062 is read through getEditMode.
	 */

	public int getDefaultTitleFlag() {
		return DoorsUtil.getValue(attributes, 16061);
	}

	public int getDefaultDateFormat() {
		return DoorsUtil.getValue(attributes, 16063);
	}

	/** The index of the default footer text in the document's string table (24). */
	public int getDefaultFooterRef() {
		return DoorsUtil.getValue(attributes, 32742);
	}

	public int getDefaultNotesFlag() {
		return DoorsUtil.getValue(attributes, 16065);
	}

	public int getDefaultHeaderFlag() {
		return DoorsUtil.getValue(attributes, 16066);
	}

	public int getDefaultSlideKind() {
		return DoorsUtil.getValue(attributes, 16067);
	}

	public String getDescription() {
		// Key 32743 indexes the string table in category 24; no value gives an empty string.
		int index = DoorsUtil.getValue(attributes, 32743);
		if (!DoorsUtil.isValid(index)) {
			return "";
		}
		return (String) document.getEntry(24, index);
	}

	public int getPageIndex() {
		// Key 16067 clamped to 0..SlideUtils.getMaxLayoutIndex(); an invalid or out-of-range value
		// gives 0.
		int index = DoorsUtil.getValue(attributes, 16067);
		if (!DoorsUtil.isValid(index) || index < 0 || index > SlideUtils.getMaxLayoutIndex()) {
			return 0;
		}
		return index;
	}

	public boolean isSelectable() {
		int prop = DoorsUtil.getValue(attributes, 16099);
		return DoorsUtil.isValid(prop) && prop != 0;
	}

	public void setSelectable(boolean selectable) {
		attributes = DoorsUtil.setValue(attributes, 16099, selectable ? 1 : 0, false);
	}

	public String getName() {
		int index = DoorsUtil.getValue(attributes, 32744);
		if (!DoorsUtil.isValid(index)) {
			return "";
		}
		return (String) document.getEntry(24, index);
	}

	public short[] getShapeTypes() {
		return SlideUtils.getAttributeList(attributes);
	}

	public void refreshAll() {
		// Refreshes every position in the display order.
		int[] slides = getZOrder();
		if (slides != null && slides.length > 0) {
			refreshRange(0, slides.length - 1);
		}
	}

	public void refreshRange(int start, int end) {
		// The range is clamped to the order: refreshRange(-3, 100) with 5 slides covers 0..4.
		int[] slides = getZOrder();
		ArrayList changedSlides = null;
		if (slides != null && slides.length > 0) {
			boolean changed;
			start = Math.max(0, start);
			end = Math.min(end, slides.length - 1);
			ISolidObject[] items;
			for (int i = start; i <= end; i++) {
				PresentationSlide slide = getSlide(i);
				// A slide counts as changed when SlideUtils reports a change to it or to any of
				// its non-header/footer objects.
				changed = SlideUtils.syncSlide(this, slide, null);
				boolean objectChanged = false;
				items = slide.getChildren();
				if (items != null && items.length > 0) {
					for (int j = 0; j < items.length; j++) {
						if (!ShapeUtil.isHeaderFooterType(items[j].getPlaceHolderType())) {
							if (SlideUtils.syncObject(this, items[j], false, true)) {
								objectChanged = true;
							}
						}
					}
				}
				// Notes collections are synced as well, but their changes do not mark the slide.
				ShapeCollection collect = getObjectAtIndex(i);
				if (collect != null) {
					SlideUtils.syncSlide(this, collect, null);
					items = collect.getChildren();
					if (items != null && items.length > 0) {
						for (int j = 0; j < items.length; j++) {
							if (!ShapeUtil.isHeaderFooterType(items[j].getPlaceHolderType())) {
								SlideUtils.syncObject(this, items[j], false, true);
							}
						}
					}
				}
				if (changed || objectChanged) {
					if (changedSlides == null) {
						changedSlides = new ArrayList();
					}
					changedSlides.add(slide);
				}
			}
			// The active slide is refreshed and event 358 is sent whenever the z-order is
			// non-empty. The payload is null when no slide changed.
			SlideUtils.refreshSlide(this, getLastObject());
			SlideEvent event = new SlideEvent(this, 358);
			event.setPayload(changedSlides);
			setActionSink(event);
		}
	}

	public int[] getZOrder() {
		// Returns the live array, not a copy.
		return this.itemOrder;
	}

	public void setZOrder(int[] order) {
		this.itemOrder = order;
	}

	public void checkAttributes() {
		// Keys 32699 to 32701 each hold an index into category 23; a key whose record is missing
		// is marked.
		for (int k = 0; k < 3; k++) {
			int index = getAttributeIndex(k);
			if (index != -1 && CellLookup.getRecord(this.document.copy(), 23, index) == null) {
				this.attributes = DoorsUtil.markAttr(this.attributes, 32699 + k);
			}
		}
	}

	public int getAttributeIndex(int index) {
		// Indexes 0 to 2 read keys 32699 to 32701; any other index uses defaultIndex. An invalid
		// value gives -1.
		int value = (index >= 0 && index <= 2) ? DoorsUtil.getValue(this.attributes, 32699 + index) : this.defaultIndex;
		return DoorsUtil.isValid(value) ? value : -1;
	}

	/**
	 * This method expects document to be set already, because it reads flags from document and
	 * wraps it in a WpDocument.
	 */
	public void initialize() {
		initialized = true;
		int count;
		int i;
		// In draw and text mode the master, layout and slide orders are rebuilt as identity orders
		// from the stored counts; colKeys is left alone when there are no layouts.
		if (isModeDraw() || isModeText()) {
			objectIds = new int[document.getFlags(101)];
			for (i = 0; i < objectIds.length; i++) {
				objectIds[i] = i;
			}
			count = document.getFlags(106);
			if (count > 0) {
				colKeys = new int[count];
				for (i = 0; i < colKeys.length; i++) {
					colKeys[i] = i;
				}
			}
			count = document.getFlags(104);
			itemOrder = new int[count];
			for (i = 0; i < count; i++) {
				itemOrder[i] = i;
			}
		}
		// Gradient cursors are created only when their stored arrays exist.
		if (getColorStops() != null || getPositions() != null) {
			firstBound = new SlideMode(this, 0);
			firstBound.setXValues(getColorStops());
			firstBound.setYValues(getPositions());
		}
		if (getWeights() != null || getAngles() != null) {
			lastBound = new SlideMode(this, 1);
			lastBound.setXValues(getWeights());
			lastBound.setYValues(getAngles());
		}
		// A new text document replaces any existing one.
		documentState = new WpDocument(document, 8);
		// 关联母版
		SlideLayout slideLayout;
		// Paired layouts are linked both ways.
		for (i = 0; i < getFlatCount(); i++) {
			slideLayout = getFlatObject(i);
			if (slideLayout.hasPairedLayout()) {
				SlideLayout pairedLayout = slideLayout.getPairedLayout();
				slideLayout.setPairedLayout(pairedLayout);
				pairedLayout.setPairedLayout(slideLayout);
			}
		}
		headerItem = getActiveObject();
		footerItem = getCurrentObject();
		// Each slide's notes collection is bound to its slide.
		for (i = 0; i < getSlideCount(); i++) {
			ShapeCollection collection = getObjectAtIndex(i);
			if (collection != null) {
				collection.attachSource(getSlide(i));
			}
		}
		activeIndex = 0;
	}

	public void setTracking(boolean enabled) {
		// Turning tracking on starts an empty list; turning it off clears and drops it.
		if (enabled) {
			if (this.changeList == null) {
				this.changeList = new ArrayList();
			} else {
				this.changeList.clear();
			}
		} else if (this.changeList != null) {
			this.changeList.clear();
			this.changeList = null;
		}
	}

	public ArrayList getTracking() {
		return this.changeList;
	}

	/* ── Accessors that the callers of the presentation model use. ── */

	/** The mode the panel shows the presentation in; the same numbers as getState. */
	public int getViewMode() {
		// 0 when no editor panel is set, which getCurrentPage treats like the normal slide view.
		return context == null ? 0 : context.getCurrentMode();
	}

	public UndoManager2 getController() {
		return context == null ? null : context.getController();
	}

	public int getFlatCount() {
		// 0 when colKeys is null.
		return colKeys == null ? 0 : colKeys.length;
	}

	/** Whether the page is at least as wide as it is high. */
	public boolean isLandscape() {
		// A square page counts as landscape.
		return pageWidth >= pageHeight;
	}

	public int getSelectedSlideCount() {
		// 0 when nothing is selected.
		PresentationSlide[] slides = getSelectedShapes();
		return slides == null ? 0 : slides.length;
	}

	/** The master at the position among the masters (category 101, listed in objectIds). */
	public GridKey getGridKey(int index) {
		return (GridKey) getLayerObject(index);
	}

	/** The item assistant of the document, made on first use; see getOrCreateCache. */
	public ItemAssistant getAssistant() {
		return getOrCreateCache(true);
	}

	/*
	 * The range of slides a show plays (key 16054, read by getFillType): 0 all, 1 from
	 * getSelectionStart to getSelectionEnd (keys 16055, 16056, as slide numbers), 2 the custom
	 * show at getSelectionItem (key 16060). Slide numbers start at getFirstSlideNumber (key 16094).
	 */

}
