/*
 * Carries out shape edits on a slide document, such as insertion, deletion, grouping, reordering,
 * type changes, merging, media and OLE placement, context menus and motion-path animations, by
 * calling the document model and collecting the changes into CompoundEdit objects. Those edits are
 * either returned to the caller or fired as one undo step. Insert methods add objects through the
 * document, post a DropEvent with code 200 to the shape listeners and then call synchronizeState,
 * which enables actions and refreshes the task panes for the new selection. Delete and type-change
 * paths scan the page's AnimationItemList twice: once over the scheme of object-level effects, and
 * once over the trigger groups, whose rows hold an owner id in column 0 followed by effect
 * columns. Media insertion passes its placement between calls through the mediaStopped, pointX,
 * pointY and inSync fields.
 */
package app.slide.view;

import app.chart.style.LayoutRecord;
import app.doc.util.EditorHelper;
import app.shape.draw.ShapeUtil;
import app.editor.input.TextContent;
import app.macro.support.link.AutoLinkHelper;
import app.media.MediaObject2;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeController;
import app.layout4.JalsaLioUtil;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.slide.command.ActiveIndexAction;
import app.command2.AnimationEdit;
import app.command2.CellEditAction;
import app.command2.ObjectSelectAction;
import app.command2.UndoManager2;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.AttrApplier;
import app.sheet.edit5.TextLayouts;
import app.view.layout.event.DropEvent;
import game.commonkit.CellAttributes3;
import emo.commonkit.mediaplayer.FrameListener;
import emo.doors.AttrTable;
import emo.ebeans.EDialog;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;
import app.chart.style.ChartElement;
import app.chart.style.ColorPalette;
import app.media.CdMediaObject;
import app.media.MediaInserter;
import app.macro.support.core.SlideDao;
import app.clipboard.SelectionEvent;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ConnectorStateAction;
import app.align.ShapeAttrState;
import app.align.ShapeStyleDialog;
import emo.commonkit.mediaplayer.FlashPlayerPanel;
import emo.interfaces.graphics.ShapeModel;
import emo.system.MessageBox;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.page.taskpane.CustomAnimationPane;
import emo.page.taskpane.SlideAnimationPanel;
import emo.page.taskpane.SlideEffectPanel;
import emo.system.ActionManager;
import app.command2.ObjectTypeAction;
import app.command2.SelectionCommand2;
import app.assistant.ItemAssistant;
import app.listformat.ListFormatUtil;
import app.shape.draw.SelectionUtil;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeToolbarState;
import app.doc.util.TextEditor;
import app.macro.support.focus.ControlFocusUtil;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import emo.chart.control.ChartControl;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.SolidContentInterface;
import app.chart.data.ChartObject;
import app.shape.draw.ArrayUtils2;
import app.shape.draw.TextAutoFitter;
import app.dialog.hyperlink.panel.LinkPanelBox;
import app.hyperlink.dialog.BorderState;
import app.format2.PictureObject;
import app.view.layout.event.SlideEvent;
import app.clipboard.ShapeEditView;
import app.slide.layout.ShapeCollection;
import java.awt.Point;
import app.about.ContextBar;
import app.clipboard.ShapeCursor;
import app.shape.Comment2;
import app.shape.edit.ShapeUtils;
import app.shape.line.CurveLine;
import app.sheet.edit5.TableContextMenu;
import app.text.util.TextUtils;
import emo.ebeans.UIConstants;
import emo.system.ShapeContextMenu;
import media.open.MediaOpener;
import java.awt.Container;
import emo.doors.Book;
import emo.interfaces.spreadsheet.SheetTable;
import sheet.edit.Command;
import app.command2.ObjectPasteCommand;
import chart.toolbar.ChartMenuRegistry;
import app.attrs.AttributeSet2;
import app.chart.style.PlaySettings;
import app.command2.EditCommandBase;
import app.command2.PropertyChangeAction;
import app.doc.menu.AnimationUtil;
import app.attrs.TextDocument;
import app.doc.model.TextRun;
import app.editor.input.StyleDefaults;
import app.shape.draw.TextFormatUtils;
import app.transition.AnimationUtils;
import emo.system.DragDropHandler;
import game.commonkit.AttrStyleApplier;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.text.DecimalFormat;
import emo.system.link.ClipItem;
import emo.commonkit.image.ImageSaver;
import app.dalsavia.AppState;
import app.attrs.RowSpanElement;
import app.chart.style.ClipAssistant;
import app.dispatch.Handler2;
import app.editor.input.ClipHelper;
import app.paste.PasteHandler2;
import app.paste.ShapeClipHelper;
import app.shape.GroupShape;
import app.style2.AttrStyleManager;
import app.style2.ObjectNode;
import app.style2.WpDocument;
import app.view.control.ControlEditor;
import app.view.layout.ContentEditor;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import app.attrs.ObjectChangeCommand;
import app.jalsalio.JalsaLioData;
import app.render.line.TextLine;
import app.dialog.action.ActionSettingDialog;
import app.slide.edit.AnimationListEdit;
import app.slide.command.HyperLinkUndoEdit;
import app.slide.command.ActionEdit;
import app.shape.edit.PictureLayoutEdit;
import app.slide.edit.PaneController;
import app.text.edit.StyleService;
import app.text.edit.UnitConverter;
import app.text.layout3.TextFrame;
import app.editor.input.CaretPainter;
import java.awt.geom.AffineTransform;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import emo.commonkit.image.CachedImageLoader;
import emo.commonkit.image.PropertyEdit;
import emo.enative.EClient;
import app.doc.model.CaretState;
import app.sheet.edit5.LayoutNotifier;
import app.doc.util.SelectionStyler;
import app.clipboard.ShapeFactory;
import app.shape.edit.ObjectBoundsAction;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.ShapeSnapshotTask;
import app.shape.ShapeObject;
import app.slide.text.LayoutLoader;
import app.editor.input.FormatController;
import java.util.List;

/**
 * Slide editing controller. It keeps animations, media placeholders, grouping and connectors
 * consistent with shape edits, and it reports each edit as one undo step.
 *
 * Shape controller for a slide document. It keeps actions 20, 21, 37 and 38 and the task panes in
 * step with the selection, reorders objects with undo, and places inserted media and OLE objects
 * on the slide. As a listener it reacts only to "GetImage" events from media objects.
 *
 * An EditMediator extends the standard ShapeController with behavior relevant
 * in the context of slides.
 *
 * 图形对象编辑控制者, 负责控制图形对象的操作;
 *
 * 多媒体演示编辑器编辑管理器
 *
 * 编辑调解器
 *
 * Keeps slide animations in step with shape edits: when objects are unlinked or deleted, their
 * object-level scheme entries and cell-level effects are removed and recorded as undoable edits.
 *
 * Slide-view shape controller. It aligns animation paths to text or objects, changes shape types
 * with undo, and inserts objects centered on the page.
 *
 * Edit mediator for slide shapes: creation, merging, text and animation bookkeeping.
 */
public final class EditMediator extends ShapeController implements PropertyChangeListener {
	/**
	 * Document that every edit in this class targets. The constructor sets it, setDocument
	 * replaces it and dispose clears it to null, so any method that dereferences it after dispose
	 * throws NullPointerException.
	 */
	private DocumentModel document = null;
	/**
	 * Parent for the MessageBox.showMessage call that insertAudio uses when firstInsert is set.
	 * Only playMediaWithDialog assigns it, and dispose clears it.
	 */
	private EDialog dialog = null;
    private boolean refreshing;
	/**
	 * When true, insertAudio and insertVideo skip the question about adding an animation and treat
	 * the answer as 0. Each of them resets it to false once it has been used. playMediaFile sets
	 * it from its argument.
	 */
	private boolean inSync;
	/**
	 * Set only by insertMediaAtPoint, and only while its loadMedia call runs. The flag is cleared
	 * again together with pointX and pointY.
	 */
	private boolean mediaStopped;
	// mediaStopped 为 true 时媒体对象插入在此位置
    private float pointX;
    private float pointY;
    /**
     * Text line indexes. addAnimation uses them to build one path per line, and getSelectedIndexes
     * returns them once while inserting is set.
     */
    private int[] selectedColumns;
    /**
     * One-shot flag. The next getSelectedIndexes call returns selectedColumns and clears this
     * flag.
     */
    private boolean inserting;
	/**
	 * Set by setSuppressUpdates and read by isChanged. Nothing else in this class writes it.
	 */
	private boolean busy = false;
    /**
     * Set through setLocked. When it is true, addAnimation keeps the existing effects that
     * comp.delAction would otherwise remove.
     */
    private boolean keepPath;

    /**
     * Calls super first so the inherited model and application are in place, then keeps the
     * document and registers this mediator as the document's view context and model listener.
     */
    public EditMediator(DocumentModel doc, AppContext2 context) {
        super(doc, context);
        this.document = doc;
        doc.setViewContext(this);
        this.registerModel(doc);
    }

    /**
     * Returns the constant 2. processContentBeforeClone and processContentAfterClone stamp the
     * same code as the source and object application type.
     */
    @Override
    public int getAppType() {
        return 2;
    }

    /**
     * Runs the inherited cleanup first, then drops the dialog and document references held here.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.dialog = null;
        this.document = null;
    }

    public void setDocument(DocumentModel doc) {
        this.document = doc;
    }

    public DocumentModel getDocument() {
        return this.document;
    }

    /** The application the mediator works in. */
    public AppContext2 getApp() {
        return this.application;
    }

    /**
     * Appends the objects to the last page and returns one compound edit without firing it. In
     * order, the edit holds the selection, an active-index step marked true, the undo-manager
     * group captured around the append and cell refill, and an active-index step marked false. The
     * caller decides when to fire it.
     */
    public ActionList insertObjects(ISolidObject[] objects, boolean notify) {
        // Tracking, when present, receives every object before anything is appended.
        if (this.document.getTracking() != null) {
            int length = objects.length;

            for (int i = 0; i < length; ++i) {
                this.document.getTracking().add(objects[i]);
            }
        }

        // Page that receives the objects; the document's last object is used as the target slide.
        SheetModel slide = this.document.getLastObject();
        // The layer count serves as the active index that both ActiveIndexAction steps and the
        // cell refill below refer to.
        int index = this.document.getLayerCount();
        CompoundEdit edit = new CompoundEdit();
        // Selection is cleared before getSelectionState is read, so the recorded state is the one
        // after clearing.
        this.deSelectAll();
        edit.addEdit(new ObjectSelectAction(slide, objects, slide.getSelectionState()));
        edit.addEdit(new ActiveIndexAction(this.document, index, true));
        SlideEditorPanel panel = this.document.getViewport();
        // With no editor panel or no controller, no group is opened and the compound lacks the
        // captured group.
        UndoManager2 undoManager = panel != null ? panel.getController() : null;
        if (undoManager != null) {
            // startGroup(2) and endGroup(2) must pair up; both sit behind the same null check so
            // they cannot get out of step.
            undoManager.startGroup(2);
        }

        int length = objects.length;

        // For each object, a placeholder on a presentation slide is first detached from a taken
        // layout slot, then its column is reserved, then it is appended as a child.
        for (int i = 0; i < length; ++i) {
            if (slide.isPresentation()) {
                this.clearPlaceholderLayout((PresentationSlide) slide, objects[i]);
            }

            slide.reserveColumn(objects[i].getColumnNumber());
            slide.appendChild(objects[i]);
        }

        // Refreshes every appended object once after all of them are in place, not one by one.
        SlideUtils.refreshObjects(objects);
        // The refill starts at the index itself only when it is the last slide; otherwise it
        // starts one past it. With 5 slides, index 4 refills from 4 and index 2 refills from 3.
        if (index == this.document.getSlideCount() - 1) {
            AttrApplier.fillCells(index, this.document, true);
        } else {
            AttrApplier.fillCells(index + 1, this.document, true);
        }

        CompoundEdit groupEdit = null;
        if (undoManager != null) {
            groupEdit = undoManager.endGroup(2);
        }

        // groupEdit wraps everything the undo manager captured between startGroup(2) and
        // endGroup(2), including the cell refill. It is null when the slide has no editor panel or
        // controller.
        edit.addEdit(groupEdit);
        edit.addEdit(new ActiveIndexAction(this.document, index, false));
        // A DropEvent is posted only on request, carrying code 200 with the whole array, which is
        // the code this class uses for added objects.
        if (notify) {
            DropEvent event = new DropEvent(slide, 200, objects);
            this.document.addShapeListener(event);
        }

        // Closes the compound. The method never fires it; the return value is the undo step.
        edit.end();
        return edit;
    }

    /**
     * Detaches an inserted placeholder from its layout slot when the slide already has a
     * placeholder of the same type at that position. The object's layout position becomes -1 and
     * it stays on the slide as an ordinary object.
     */
    private void clearPlaceholderLayout(PresentationSlide slide, ISolidObject object) {
        int placeHolderType = object.getPlaceHolderType();
        if (ShapeUtil.isValidPlaceHolder(placeHolderType)) {
            ISolidObject placeHolder = slide.findPlaceHolder(placeHolderType, object.getLayoutPosition());
            if (placeHolder != null) {
                object.setLayoutPosition(-1);
            }

        }
    }

    /**
     * Default column reported to the base controller; this subclass uses 21.
     */
    @Override
    public int getDefaultColumn() {
        return 21;
    }

    /**
     * Adds one object to the last page and returns, without firing, a compound whose base edit
     * records the selection before and the new object after. It returns null when the document has
     * no last object.
     */
    @Override
    public ActionList addObject(ISolidObject object) {
        if (this.document.getLastObject() == null) {
            return null;
        } else {
            if (this.document.getTracking() != null) {
                this.document.getTracking().add(object);
            }

            // The current selection is the before state and the new object is the after state of
            // the BarcodeEditCommand.
            CompoundEdit edit = new BarcodeEditCommand(this, this.getSelectedObjects(), new ISolidObject[] { object});
            AttrTable attrTable = this.document.getAttrTable();
            // Only objects whose id is still -1, that have no default attributes and are of type 7
            // get their fill and line hidden. Both calls use the fill attribute row, including the
            // one that edits the line library.
            if (object.getObjectID() == -1 && !object.hasDefaultAttr() && object.getObjectType() == 7) {
                object.setFillAttLib(CellAttributes3.setFillVisible(attrTable, object.getFillAttRow(), object.getFillAttLib(), false));
                object.setLineOtherLib(CellAttributes3.setFillVisible(attrTable, object.getFillAttRow(), object.getLineOtherLib(), false));
            }

            // Auto-linking is a global switch checked on each add.
            if (SlideApplication.isAutoLinkEnabled()) {
                AutoLinkHelper.attach(this, object);
            }

            // Yutong mode above -1 means the object is also appended to the Yutong vector.
            if (this.getYutongMode() > -1) {
                this.getYutongVector().add(object);
            }

            // The document's own add edit goes inside the compound, so undoing the compound also
            // undoes the add.
            edit.addEdit(this.document.addObject(object));
            // A master holder is added to a layout, so every slide using that layout is moved onto
            // the layout's current record. Each slide whose record actually changes gets a
            // CellEditAction from its old layout id to its new one.
            if (object.isMasterHolder()) {
                SlideLayout layout = (SlideLayout) object.getParent();
                LayoutRecord lay = SlideUtils.layoutRecordOf(layout);
                PresentationSlide[] presses = layout.getSlides();
                if (presses != null && presses.length > 0) {
                    PresentationSlide[] aone = presses;
                    int ilen = presses.length;
                    for(int i = 0; i< ilen; i++) {
                        PresentationSlide presentationSlide = aone[i];
                        LayoutRecord preLayout = presentationSlide.getLayoutRecord();
                        int oldLayoutId = presentationSlide.getLayoutId();

                        // Slides whose record already equals the layout's add nothing to the undo.
                        if(!preLayout.equals(lay)) {
                            presentationSlide.setLayoutRecord(lay);
                            int newLayoutId = presentationSlide.getLayoutId();
                            edit.addEdit(new CellEditAction(presentationSlide,oldLayoutId, newLayoutId, 0));
                        }

                    }
                }

                // Holder content is resized for the current view scale after the slides have been
                // updated.
                object.resetContentSize(this.document.getViewScale());
            }

            DropEvent event = new DropEvent(this.document.getLastObject(), 200, object);
            this.document.addShapeListener(event);
            edit.end();
            return edit;
        }
    }

    /**
     * Adds several objects with a DropEvent notification.
     */
    @Override
    public ActionList addObjects(ISolidObject[] objects) {
        return this.addObjectsWithUndo(objects, true);
    }

    /**
     * Adds several objects and returns, unfired, a compound whose base edit has no
     * before-selection and the new objects as after. It returns null when there is no model or no
     * last page.
     */
    public ActionList addObjectsWithUndo(ISolidObject[] objects, boolean notify) {
        if (this.getModel() != null && this.document.getLastObject() != null) {
            if (this.document.getTracking() != null) {
                int length = objects.length;

                for (int i = 0; i < length; ++i) {
                    this.document.getTracking().add(objects[i]);
                }
            }

            // stopAll runs before any object is added.
            this.stopAll();
            CompoundEdit edit = new BarcodeEditCommand(this, (ISolidObject[]) null, objects);
            int length = objects.length;

            for (int i = 0; i < length; ++i) {
                // Same hiding of fill and line as in addObject, except that PGFreeTable objects
                // keep theirs and the default-attribute test is not made.
                if (objects[i].getObjectID() == -1 && objects[i].getObjectType() == 7 && !objects[i].isPGFreeTable()) {
                    objects[i].setFillAttLib(CellAttributes3.setFillVisible(this.document.getAttrTable(), objects[i].getFillAttRow(), objects[i].getFillAttLib(), false));
                    objects[i].setLineOtherLib(CellAttributes3.setFillVisible(this.document.getAttrTable(), objects[i].getFillAttRow(), objects[i].getLineOtherLib(), false));
                }

                edit.addEdit(this.document.addObject(objects[i]));
            }

            // The compound is closed before the DropEvent is posted, so listeners see a finished
            // edit.
            edit.end();
            if (notify) {
                DropEvent event = new DropEvent(this.document.getLastObject(), 200, objects);
                this.document.addShapeListener(event);
            }

            return edit;
        } else {
            return null;
        }
    }

    /**
     * Deletes the selection, or a narrower set chosen inside a single selected group, and passes
     * record through to deleteObjects.
     */
    @Override
    public ActionList deleteSelectObjects(boolean record) {
        ISolidObject[] selected = this.getSelectedObjects();
        ISolidObject[] objs = selected;
        // With a single group selected, the first matching child decides the target set. A
        // JalsaLio container with a selection of its own gives that selection. A JalsaLio node
        // gives all selected children of the group. Otherwise the selection itself is deleted.
        if (selected != null && selected.length == 1 && selected[0].isGroup()) {
            ISolidObject[] children = selected[0].getSelectedObjects();
            if (children != null) {
                for (int i = 0; i < children.length; ++i) {
                    if (children[i].isJalsaLioCan() && children[i].getSelectedObjects() != null) {
                        objs = children[i].getSelectedObjects();
                        break;
                    }

                    // Example: a group whose selected children are [A, B], where A is a plain
                    // shape and B is a JalsaLio node. A matches neither test, B matches the
                    // second, so both A and B are deleted.
                    if (children[i].isJalsaLio() && !children[i].isJalsaLioCan()) {
                        objs = children;
                        break;
                    }
                }
            }
        }

        return this.deleteObjects(objs, record);
    }

    /**
     * Deletes the objects from the current page and cleans their animations. The objects that
     * vanish are found by comparing child lists before and after removal, and the scheme and
     * trigger effects of those objects are removed. Media is then stopped, the view refreshed,
     * connected shapes updated and a DropEvent with code 201 posted. The compound is returned only
     * when it holds at least one sub-edit; otherwise the result is null.
     */
    public ActionList deleteObjects(ISolidObject[] objects, boolean record) {
        // Dialogs and tips are closed only when the application is not in silent mode.
        if (!AppContext2.silentMode) {
            EditorHelper.getDialogFactoryAlt().closeAll();
            EditorHelper.getDrawingService().hideTip();
        }

        // The bar returned for code -1, if any, is closed before the deletion starts.
        InstantBar bar = this.document.getViewport() != null ? this.document.getViewport().showInstantBar(-1, null) : null;
        if (bar != null) {
            bar.close();
        }

        SheetModel slide = this.document.getLastObject();
        if (slide == null) {
            return null;
        }
        // A null or empty array returns null without touching the page.
        if (objects != null && objects.length != 0) {
            CompoundEdit edit = new CompoundEdit();
            AnimationItemList animationList = slide.getAnimationList();
            int count = objects.length;
            // Keeps the original list, because objects is reassigned below to the animation
            // targets. The original list is what connected shapes and the DropEvent receive.
            ISolidObject[] deleted = new ISolidObject[count];
            System.arraycopy(objects, 0, deleted, 0, count);
            // Snapshot of the page's children, plus visible JalsaLio children, taken before
            // removal.
            ISolidObject[] objs = slide.getChildren();
            Vector<ISolidObject> vector = new Vector<ISolidObject>();
            this.collectVisibleObjects(objs, vector);
            // Resets action and pane state as if nothing were selected before the objects
            // disappear.
            this.updateTaskPaneForObject((ISolidObject) null, true);
            Vector<ISolidObject> vector2 = new Vector<ISolidObject>();
            // Maps each deleted JalsaLio node to its JalsaLio, and each direct child of a deleted
            // JalsaLio container to that container. The animation cleanup uses it to find the
            // object that actually owns a node's path.
            Hashtable<ISolidObject, ISolidObject> nodeObjMap = new Hashtable<ISolidObject, ISolidObject>();

            // 删除SmartArt子对象时，设置父对象节点和child
            for (int i = 0; i < objects.length; ++i) {
                ISolidObject object = objects[i];
                if (object.isJalsaLio() && !object.isJalsaLioCan()) {
                    nodeObjMap.put(object, JalsaLioUtil.jalsaLioOf(object));
                } else if (object.isJalsaLioCan()) {
                    ISolidObject[] directChild = object.getDirectChild();
                    if (directChild != null) {
                        for (int j = 0; j < directChild.length; ++j) {
                            nodeObjMap.put(directChild[j], object);
                        }
                    }
                }

                // A deleted placeholder of type 25 that has content becomes an animation-cleanup
                // target directly.
                if (object.getPlaceHolderType() == 25 && object.hasContent()) {
                    vector2.add(object);
                }

                // A chart in the list clears the object-selected state.
                if (object.isChartType()) {
                    this.setObjectSelected(false);
                }
            }

            // The removal itself; record is passed through to the undo kit.
            edit.addEdit(this.getUndoEditKit().removeObjects(objects, this.document, true, record));
            // Snapshot after removal. Anything that was in the first snapshot and is missing here
            // was removed, whether directly or together with a deleted parent.
            ISolidObject[] remainingObjs = slide.getChildren();
            Vector<ISolidObject> remaining = new Vector<ISolidObject>();
            this.collectVisibleObjects(remainingObjs, remaining);
            // objects that vanished along with the deleted ones
            for (int i = 0; i < vector.size(); ++i) {
                if (!remaining.contains(vector.get(i))) {
                    vector2.add(vector.get(i));
                }
            }

            // When something vanished, the animation targets and their ids come from that list.
            int size = vector2.size();
            int[] ids;
            if (size > 0) {
                ISolidObject[] targets = new ISolidObject[size];
                ids = new int[size];

                for (int i = 0; i < size; ++i) {
                    targets[i] = vector2.get(i);
                    ids[i] = vector2.get(i).getObjectID();
                }

                objects = targets;
            } else {
                // Reached only when nothing vanished and no type-25 placeholder was deleted. Then
                // only type-20 objects become targets, and if there are none, size stays 0 and the
                // loops below match nothing.
                int length = objects.length;
                ids = new int[length];
                Vector<ISolidObject> groups = new Vector<ISolidObject>();

                for (int i = 0; i < length; ++i) {
                    if (objects[i].getObjectType() == 20) {
                        groups.add(objects[i]);
                    }
                }

                size = groups.size();
                if (size > 0) {
                    ISolidObject[] targets = new ISolidObject[size];
                    ids = new int[size];

                    for (int i = 0; i < size; ++i) {
                        targets[i] = groups.get(i);
                        ids[i] = groups.get(i).getObjectID();
                    }

                    objects = targets;
                }
            }

            // Object-level cleanup runs only when the list has sequences. Type-20 targets are
            // matched by column number against an effect's source id; other targets are matched by
            // object id against the scheme's object ids.
            if (animationList != null) {
                if (animationList.getSequenceCount() > 0) {
                    boolean changed = false;
                    AnimationScheme scheme;
                    // Targets of type 20 are path objects. Their column numbers are the source ids
                    // of path effects (effect type 3).
                    if (objects[0].getObjectType() == 20) {
                        int[] columns = new int[size];

                        for (int i = 0; i < size; ++i) {
                            columns[i] = objects[i].getColumnNumber();
                        }

                        scheme = animationList.getScheme();
                        int removed = 0;
                        int effectCount = scheme.getEffectCount();

                        // Scans from the last effect down so that remove(k) never shifts an index
                        // the loop has yet to visit.
                        for (int k = effectCount - 1; k >= 0; --k) {
                            AnimationEffect effect = scheme.getEffect(k);
                            if (effect != null) {
                                // In this branch each matched effect gets its own AnimationEdit
                                // with its own before and after snapshot.
                                AnimationEdit animationEdit = null;
                                if (effect.getEffectType() == 3) {
                                    int pathId = effect.getSourceId();

                                    for (int i = 0; i < size; ++i) {
                                        if (pathId == columns[i]) {
                                            if (animationEdit == null) {
                                                animationEdit = new AnimationEdit(animationList, this.document, 2);
                                                animationEdit.setBefore(scheme.getOrders(), scheme.getEffects());
                                            }

                                            if (this.getView() != null) {
                                                this.getView().setLineEdit(false);
                                            }

                                            // The path object goes into the undo edit before it is
                                            // detached from its parent, so undo can restore it.
                                            animationEdit.addPath(objects[i]);
                                            scheme.remove(k);
                                            ((ISolidObject) objects[i].getParentObject()).removeAnimationPath(objects[i]);
                                            ++removed;
                                            changed = true;
                                            this.refreshPlaceHolder((ISolidObject) objects[i].getParentObject());
                                            break;
                                        }
                                    }
                                }

                                if (animationEdit != null) {
                                    animationEdit.setAfter(scheme.getOrders(), scheme.getEffects());
                                    edit.addEdit(animationEdit);
                                }

                                // Stops early once every target has been matched. Example: paths
                                // with columns 7 and 9; the first two matching effects raise
                                // removed to 2 and the scan ends.
                                if (removed >= size) {
                                    break;
                                }
                            }
                        }

                        // The cursor is reset once, after all matched paths are gone.
                        this.resetCursor();
                    } else {
                        // Non-path targets share a single AnimationEdit, created on the first
                        // match.
                        scheme = animationList.getScheme();
                        int effectCount = scheme.getEffectCount();
                        AnimationEdit animationEdit = null;

                        for (int k = effectCount - 1; k >= 0; --k) {
                            AnimationEffect effect = scheme.getEffect(k);
                            if (effect != null) {
                                int objectId = scheme.getObjectId(k);

                                for (int i = 0; i < size; ++i) {
                                    if (objectId == ids[i]) {
                                        if (animationEdit == null) {
                                            animationEdit = new AnimationEdit(animationList, this.document, 2);
                                            animationEdit.setBefore(scheme.getOrders(), scheme.getEffects());
                                        }

                                        // lineCount stays -1 unless the target has text content,
                                        // so only text objects can take the first branch.
                                        int lineCount = -1;
                                        if (objects[i].hasContent() && objects[i].getDataByPointer() instanceof TextContent) {
                                            lineCount = TextLayouts.getLineCount(objects[i]);
                                        }

                                        int textIndex = effect.getTextIndex();
                                        // An effect on a line that exists takes this branch.
                                        // Example: 3 lines and text index 2 match here, while text
                                        // index -1 takes the else branch. Both branches remove the
                                        // effect and its path; the else branch also routes a
                                        // JalsaLio node's path to its owner and repaints.
                                        if (textIndex > -1 && lineCount >= textIndex) {
                                            if (effect.getEffectType() == 3) {
                                                int pathId = effect.getSourceId();
                                                animationEdit.addPath(objects[i].getAnimationPath(pathId));
                                                objects[i].removeAnimationPath(pathId);
                                            }

                                            animationList.getScheme().remove(k);
                                            animationList.getScheme();
                                            changed = true;
                                            this.refreshPlaceHolder(objects[i]);
                                        } else {
                                            // 在删除SmartArt子对象时，需要找到父对象进行删除
                                            if (effect.getEffectType() == 3) {
                                                int pathId = effect.getSourceId();
                                                animationEdit.addPath(objects[i].getAnimationPath(pathId));
                                                if (objects[i].isJalsaLio()) {
                                                    // A JalsaLio node's path is removed from the owner
                                                    // found in nodeObjMap. If the node has no entry, no
                                                    // path is removed here.
                                                    ISolidObject parent = nodeObjMap.get(objects[i]);
                                                    if (parent != null) {
                                                        parent.removeAnimationPath(pathId);
                                                    }
                                                } else {
                                                    objects[i].removeAnimationPath(pathId);
                                                }

                                                if (this.getView() != null) {
                                                    ((Component) this.getView()).repaint();
                                                }
                                            }

                                            this.refreshPlaceHolder(objects[i]);
                                            scheme.remove(k);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                        }

                        // The shared edit is closed and recorded only if at least one effect
                        // matched.
                        if (animationEdit != null) {
                            animationEdit.setAfter(scheme.getOrders(), scheme.getEffects());
                            edit.addEdit(animationEdit);
                        }
                    }

                    // The scheme is written back to its owner only when something was removed.
                    if (changed) {
                        scheme.justSave(scheme.getOwner().getBinder().getId(), scheme.getOwner(), animationList.getSlideIndex(), 0, false, 0);
                    }
                }

                // Trigger cleanup. Each row of getTriggerGroups starts with the trigger owner's
                // id, and effect column c of the row is read as getEffect(row, c) and removed as
                // column c + 1.
                if (animationList.getTriggerGroups() != null) {
                    // The type-20 branch removes single path effects, matched by source id against
                    // the path columns, from every row.
                    if (objects[0].getObjectType() == 20) {
                        int[] columns = new int[size];

                        for (int i = 0; i < size; ++i) {
                            columns[i] = objects[i].getColumnNumber();
                        }

                        int[][] timings = animationList.getTriggerGroups();
                        int timingCount = animationList.getSlotCount();
                        int removed = 0;

                        for (int row = timingCount - 1; row >= 0; --row) {
                            // Starts at length - 2 because the row's slot 0 holds the owner id, so
                            // a row of length 4 holds effect columns 0 to 2.
                            for (int col = timings[row].length - 1 - 1; col >= 0; --col) {
                                AnimationEffect effect = animationList.getEffect(row, col);
                                if (effect != null && effect.getEffectType() == 3) {
                                    int pathId = effect.getSourceId();

                                    for (int i = 0; i < size; ++i) {
                                        if (pathId == columns[i]) {
                                            ((ISolidObject) objects[i].getParentObject()).removeAnimationPath(objects[i]);
                                            // Passes col + 1 because the effect's slot in the row
                                            // is one past its column index.
                                            ActionList timingEdit = animationList.removeEffect(timings[row][0], row, col + 1);
                                            ((AnimationEdit) timingEdit).addPath(objects[i]);
                                            edit.addEdit(timingEdit);
                                            ++removed;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (removed >= size) {
                                break;
                            }
                        }
                    } else {
                        // Ids are refreshed from the current targets before the rows are compared.
                        for (int i = 0; i < size; ++i) {
                            ids[i] = objects[i].getObjectID();
                        }

                        int[][] timings = animationList.getTriggerGroups();
                        int timingCount = animationList.getSlotCount();
                        AnimationScheme scheme = animationList.getScheme();
                        int effectCount = scheme == null ? 0 : scheme.getEffectCount();

                        for (int row = timingCount - 1; row >= 0; --row) {
                            // The row owner's id. When it belongs to a deleted object the whole
                            // row is removed below; otherwise only effects owned by deleted
                            // objects are removed.
                            int targetId = timings[row][0];

                            for (int i = 0; i < size; ++i) {
                                if (targetId == ids[i]) {
                                    Vector<ISolidObject> paths = null;

                                    for (int col = timings[row].length - 1 - 1; col >= 0; --col) {
                                        AnimationEffect effect = animationList.getEffect(row, col);
                                        if (effect != null) {
                                            // getOrder2 gives the object an effect animates; here
                                            // it differs from the row's trigger owner.
                                            if (targetId != effect.getOrder2()) {
                                                boolean keepEffect = true;

                                                for (int j = 0; j < size; ++j) {
                                                    if (ids[j] == effect.getOrder2()) {
                                                        keepEffect = false;
                                                        break;
                                                    }
                                                }

                                                // an effect of an object that stays moves back into the scheme
                                                if (keepEffect) {
                                                    AnimationEdit animationEdit = new AnimationEdit(animationList, this.document, 1);
                                                    animationEdit.setBefore(animationList.getScheme().getOrders(), animationList.getScheme().getEffects());
                                                    AnimationEffect copy = (AnimationEffect) effect.clone();
                                                    copy.setDocument(slide.getModel());
                                                    copy.clearOrder();
                                                    // The copy is inserted at the effect count read
                                                    // before this loop, so effects moved out of several
                                                    // rows keep the order in which they were met.
                                                    animationList.getScheme().insert(effect.getOrder2(), copy, effectCount);
                                                    animationEdit.setAfter(animationList.getScheme().getOrders(), animationList.getScheme().getEffects());
                                                    edit.addEdit(animationEdit);
                                                    continue;
                                                }

                                                // An effect of another deleted object loses its
                                                // path, which is collected so that the row removal
                                                // below can keep it for undo.
                                                if (effect.getEffectType() == 3) {
                                                    if (paths == null) {
                                                        paths = new Vector<ISolidObject>();
                                                    }

                                                    ISolidObject owner = slide.findChildById(effect.getOrder2());
                                                    if (owner != null) {
                                                        paths.add(owner.getAnimationPath(effect.getSourceId()));
                                                        owner.removeAnimationPath(effect.getSourceId());
                                                    }

                                                    if (this.getView() != null) {
                                                        ((Component) this.getView()).repaint();
                                                    }
                                                }
                                                continue;
                                            }

                                            // The owner's own path effect is collected only when
                                            // the owner is a valid placeholder with content.
                                            if (targetId == effect.getOrder2() && ShapeUtil.isValidPlaceHolder(objects[i].getPlaceHolderType()) && objects[i].hasContent() && effect.getEffectType() == 3) {
                                                if (paths == null) {
                                                    paths = new Vector<ISolidObject>();
                                                }

                                                ISolidObject owner = slide.findChildById(effect.getOrder2());
                                                paths.add(owner.getAnimationPath(effect.getSourceId()));
                                                owner.removeAnimationPath(effect.getSourceId());
                                                if (this.getView() != null) {
                                                    ((Component) this.getView()).repaint();
                                                }
                                            }
                                        }
                                    }

                                    // -1 removes the whole row. The paths collected for it are
                                    // attached to the returned edit so undo can restore them.
                                    ActionList timingEdit = animationList.removeEffect(targetId, row, -1);
                                    if (paths != null) {
                                        int pathCount = paths.size();

                                        for (int p = 0; p < pathCount; ++p) {
                                            ((AnimationEdit) timingEdit).addPath(paths.get(p));
                                        }
                                    }

                                    edit.addEdit(timingEdit);
                                } else {
                                    // Row owned by an object that stays: only the deleted object's
                                    // own effects are removed, one column at a time.
                                    for (int col = timings[row].length - 1 - 1; col >= 0; --col) {
                                        AnimationEffect effect = animationList.getEffect(row, col);
                                        if (effect != null && effect.getOrder2() == ids[i]) {
                                            ISolidObject path = null;
                                            if (effect.getEffectType() == 3) {
                                                ISolidObject owner = null;

                                                for (int j = 0; j < objects.length; ++j) {
                                                    if (objects[j].getObjectID() == effect.getOrder2()) {
                                                        owner = objects[j];
                                                    }
                                                }

                                                path = owner.getAnimationPath(effect.getSourceId());
                                                // The path was read from the node first. Removal
                                                // then goes to the JalsaLio that contains the node.
                                                if (owner.isJalsaLio()) {
                                                    owner = JalsaLioUtil.jalsaLioOf(owner);
                                                }

                                                owner.removeAnimationPath(effect.getSourceId());
                                                if (this.getView() != null) {
                                                    ((Component) this.getView()).repaint();
                                                }
                                            }

                                            // col + 1 again addresses the effect's slot after the
                                            // owner id.
                                            ActionList timingEdit = animationList.removeEffect(targetId, row, col + 1);
                                            if (path != null) {
                                                ((AnimationEdit) timingEdit).addPath(path);
                                            }

                                            edit.addEdit(timingEdit);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            ISolidObject[] removedObjects = deleted;
            // Media playback and native playback stop after the model has changed.
            this.stopMedia();
            FrameListener player = FrameListener.getInstance();
            if (player != null && player.getView() != null && MediaObject2.nativeMode) {
                player.stopPlayback();
            }

            // The editor view's layout is refreshed only in edit mode 0 and view mode 0.
            if (this.document.getEditMode() == 0 && this.document.getViewMode() == 0) {
                SlideEditorPanel panel = this.document.getViewport();
                if (panel != null) {
                    panel.getEditorView().updateLayout();
                }
            }

            // Line editing ends because the edited line may have been deleted.
            if (this.view != null && this.view.isLineEdit()) {
                this.view.setLineEdit(false);
            }

            // Connectors attached to the deleted shapes are updated using the original list, not
            // the animation targets.
            AttLibUtil.updateConnectedShapes(removedObjects);
            // Code 201 announces removed objects to the shape listeners.
            DropEvent event = new DropEvent(this.document.getLastObject(), 201, removedObjects);
            this.document.addShapeListener(event);
            this.synchronizeState(this.getSelectedObjects());
            edit.end();
            // A compound with no sub-edits becomes null, so callers do not record an empty undo
            // step.
            if (edit.getEdits() != null && edit.getEdits().size() > 0) {
                return edit;
            }

            return null;
        }
        return null;
    }

    /**
     * Adds every given object, whether hidden or not. Direct children of JalsaLio containers are
     * added only when getHide() is 0, and only one level deep.
     */
    private void collectVisibleObjects(ISolidObject[] objects, Vector<ISolidObject> vector) {
        if (objects != null) {
            for (int i = 0; i < objects.length; ++i) {
                vector.add(objects[i]);
                // Only containers are expanded, and only their direct children, so deeper levels
                // are not collected.
                if (objects[i].isJalsaLioCan()) {
                    ISolidObject[] directChild = objects[i].getDirectChild();
                    if (directChild != null) {
                        for (int j = 0; j < directChild.length; ++j) {
                            if (directChild[j].getHide() == 0) {
                                vector.add(directChild[j]);
                            }
                        }
                    }
                }
            }

        }
    }

    private boolean dialogMode;

    private int[] objectIds;

    private boolean insertPending;

    private boolean formatPending;

    private boolean refreshPending;

    // 删除对象时一并删除动画方案和自定义动画中与该对象相关的动画，返回撤消记录
    public CompoundEdit deleteObject(ISolidObject obj) {
        // Removes the scheme and trigger effects tied to one object and returns them as a
        // compound. The object itself stays on the page. The single object is wrapped in an array
        // so the loops match the multi-object code.
        ISolidObject[] objs = new ISolidObject[1];
        objs[0] = obj;

        // Dialogs are closed only when the application is not headless.
        if (!AppContext2.headless) {
            EditorHelper.getDialogFactoryAlt().closeDialogs();
        }

        // With no current page there is nothing to clean and null is returned.
        SheetModel sheet = document.getCurrentPage();
        if (sheet == null)
            return null;
        if (objs == null || objs.length == 0)
            return null;
        CompoundEdit edit = new CompoundEdit();

        //修改动画方案
        AnimationItemList itemList = document.getCurrentPage().getAnimationList();

        // With no animation list an empty but closed compound is returned.
        if (itemList != null) {
            if (itemList.getItemCount() > 0) {
                int size = objs.length;
                boolean remove = false;
                AnimationEdit edit1 = null;
                int[] objectIDs = new int[size];
                for (int i = 0; i < size; i++) {
                    objectIDs[i] = objs[i].getObjectID();
                }
                AnimationScheme scheme;
                scheme = itemList.getScheme();
                int count = scheme.getEffectCount();
                // Walks the scheme from the end so removals do not shift unvisited indexes.
                for (int effectIndex = count - 1; effectIndex >= 0; effectIndex--) {
                    AnimationEffect effect = scheme.getEffect(effectIndex);
                    if (effect != null) {
                        // Effects are matched by the scheme's object id for each position.
                        int targetId = scheme.getObjectId(effectIndex);
                        for (int i = 0; i < size; i++) {
                            if (targetId == objectIDs[i]) {
                                // One AnimationEdit covers every scheme removal, with effects and
                                // object ids saved before the first one.
                                if (edit1 == null) {
                                    edit1 = new AnimationEdit(itemList, document, 2);
                                    edit1.saveBefore(scheme.getEffects(), scheme.getObjectIds());
                                }

                                int arrCount = -1;
                                int targId = effect.getTargetId();
                                if (targId > -1 && arrCount >= targId) {
                                    if (effect.getEffectType() == 3) {
                                        int pathID = effect.getSourceId();
                                        edit1.addPath(objs[i].getAnimationPath(pathID));//保存动作路径
                                        objs[i].removeAnimationPath(pathID);
                                    }
                                    itemList.getScheme().remove(effectIndex);
                                    itemList.getScheme();
                                    remove = true;
                                    refreshPlaceHolder(objs[i]);
                                } else {
                                    // 删除作为对象的动作路径
                                    if (effect.getEffectType() == 3) {
                                        int pathID = effect.getSourceId();
                                        edit1.addPath(objs[i].getAnimationPath(pathID));//保存动作路径
                                        objs[i].removeAnimationPath(pathID);
                                        if (getView() != null)
                                            ((Component) getView()).repaint();
                                    }
                                    refreshPlaceHolder(objs[i]);
                                    scheme.remove(effectIndex);
                                    remove = true;
                                }
                            }
                        }
                    }
                }
                // After-state is saved and the edit recorded only when something matched.
                if (edit1 != null) {
                    edit1.saveAfter(scheme.getEffects(), scheme.getObjectIds());
                    edit.addEdit(edit1);
                }
                // The scheme is written back with the binder's shared attributes when an effect
                // was removed.
                if (remove) {
                    scheme.justSave(scheme.getOwner().getBinder().getSharedAttributes(), scheme.getOwner(),
                            itemList.getSlideIndex(), 0, false, 0);
                }
            }
            // Trigger cleanup for this path matches effects by getRepeatType rather than by
            // getOrder2.
            if (itemList.getTriggerGroups() != null) {
                int size = objs.length;
                int[] objectIDs = new int[size];
                for (int i = 0; i < size; i++) {
                    objectIDs[i] = objs[i].getObjectID();
                }
                int[][] timeNodeInfo = itemList.getTriggerGroups();
                int count = itemList.getSlotCount();
                // Rows and effect columns are walked from the end; column j is removed as slot j +
                // 1.
                for (int layoutIndex = count - 1; layoutIndex >= 0; layoutIndex--) {
                    int timeNodeID = timeNodeInfo[layoutIndex][0];
                    for (int i = 0; i < size; i++) {
                        int timePoses = timeNodeInfo[layoutIndex].length - 1;
                        for (int j = timePoses - 1; j >= 0; j--) {
                            AnimationEffect effect = itemList.getEffect(layoutIndex, j);
                            if (effect == null) {
                                continue;
                            }
                            // The owner of a path effect is looked up on the page by the same
                            // repeat-type id before its path is detached.
                            if (effect.getRepeatType() == objectIDs[i]) {
                                ISolidObject path = null;
                                if (effect.getEffectType() == 3) {
                                    ISolidObject srcObj = sheet.findChildById(effect.getRepeatType());
                                    path = srcObj.getAnimationPath(effect.getSourceId());//路径
                                    srcObj.removeAnimationPath(effect.getSourceId());
                                    if (getView() != null)
                                        ((Component) getView()).repaint();
                                }
                                ActionList undoRoot = itemList.removeEffect(timeNodeID, layoutIndex,
                                        j + 1);
                                if (path != null) {
                                    ((AnimationEdit) undoRoot).addPath(path);
                                }
                                edit.addEdit(undoRoot);
                            }
                        }
                    }
                }
            }
        }
        // Line editing ends in case the edited line belonged to the object.
        if (view != null && view.isLineEdit())
            view.setLineEdit(false);

        // 重置任务窗格的状态
        synchronizeState(getSelectedObjects());
        edit.end();
        return edit;
    }

    /**
     * 对相应被选中的wordArt对象进行添加
     */
    @Override
    public void addWordArtObject(ISolidObject shapeObj) {
        // Modes 0, 1 and 3 switch to 2, and mode 6 switches to 5; other modes stay. The same
        // mapping recurs in addMediaFile, loadMedia, insertCdAudio, displayOLE and the insert
        // helpers.
        SlideEditorPanel tempPanel = document.getViewport();
        if (tempPanel != null) {
            if (tempPanel.getViewMode() == 1 || tempPanel.getViewMode() == 3 || tempPanel.getViewMode() == 0) {
                tempPanel.setViewMode(2);
            } else if (tempPanel.getViewMode() == 6) {
                tempPanel.setViewMode(5);
            }
        }

        // Bounds are read before any repositioning; both the canvas test and the centering use
        // them.
        Rectangle2D bounds = shapeObj.getRectBounds();
        JalsaLioShape current2D = getCurrentCanvas();
        // The current canvas is replaced only when it is strictly larger than the WordArt in both
        // width and height and is not JalsaLio.
        if (current2D != null
                && current2D.getWidth() > bounds.getWidth() &&
                current2D.getHeight() > bounds.getHeight() && !current2D.isJalsaLio()) {
            // The canvas is replaced by the WordArt through a replace edit, fired with the same
            // undo label as the plain insertion below.
            model.fireUndoableEditUpdate(BarcodeUtils.createReplaceEdit(this, current2D, shapeObj), "插入艺术字");
        }

        // The shape is linked on every call, whatever the auto-link switch used in addObject says.
        AutoLinkHelper.linkShape(this, shapeObj);

        // Everything except the WordArt is deselected, then the WordArt is selected in this view.
        deSelectAll(shapeObj);
        shapeObj.setSelected(this.view, true);
        // Only a WordArt without a parent object is centered and added. One inside a parent is
        // just selected and synchronized.
        if (shapeObj != null && shapeObj.getParentObject() == null) {
            Dimension pageSize = getCurrentPageSize();
            // Centers without clamping. Example: page 960 by 540 and WordArt 300 by 100 give (330,
            // 220); a WordArt wider than the page gets a negative x.
            shapeObj.setXY((float) (pageSize.width - bounds.getWidth()) / 2, (float) (pageSize.height - bounds.getHeight()) / 2);
            ActionList action = addObject(shapeObj);
            model.fireUndoableEditUpdate(action, "插入艺术字");
        }
        // Selection state and panes follow the WordArt on both paths.
        synchronizeState(shapeObj);
    }

    /**
     * 对相应被选中的mediaFile对象进行添加
     *
     * @param mediaFile   对应文件的路径名称
     * @param coordinateX X坐标
     * @param coordinateY Y坐标
     */
    public ActionList addMediaFile(String mediaFile, float coordinateX, float coordinateY) {
        CompoundEdit compound = new CompoundEdit();

        // The viewport is used without a null check; its media manager performs the actual
        // insertion.
        SlideEditorPanel p = ((DocumentModel) model).getViewport();
        if (mediaFile != null) {
            // The manager's edit becomes the compound's only sub-edit.
            ActionList edit = p.getMediaManager().insertMediaFile(mediaFile);
            compound.addEdit(edit);
            //刷新媒体播放器
            if (view != null) {
                // Listeners get a selection event for the first selected object at level 103.
                this.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleAtLevel(view, getSelectedObjects()[0], 103));
            }
            // The file is added to the recent-media list only on success.
            SlideDao.addRecentMedia(mediaFile);
        } else {
            // A null file name shows message w10418, and the compound stays empty.
            MessageBox.show("w10418");
        }

        // Task pane 9 is made visible in both outcomes.
        p.getTaskPanel().panes.setVisible(9, true);

        // The compound is closed and returned, not fired; insertMedia3 decides what to do with it.
        compound.end();

        if (p.getViewMode() == 1 || p.getViewMode() == 3 || p.getViewMode() == 0) {
            p.setViewMode(2);
        } else if (p.getViewMode() == 6) {
            p.setViewMode(5);
        }
        // The mode switch happens after the compound is closed, so it is not part of the undo.
        return compound;
    }

    /**
     * Stores inSync for the insertAudio or insertVideo call that loadMedia reaches, then inserts
     * the file.
     */
    public void playMediaFile(String mediaFile, boolean inBackGround, boolean inSilde, boolean inSync) {
        this.inSync = inSync;
        loadMedia(mediaFile, inBackGround, inSilde, null);
    }

    /**
     * Stores the dialog for insertAudio's first question and sets dialogMode, then inserts with
     * the cache flag set.
     */
    public void playMediaWithDialog(EDialog dialog, String mediaFile, boolean inBackGround) {
        this.dialog = dialog;
        this.dialogMode = true;
        loadMedia(mediaFile, inBackGround, true, null);
    }

    /**
     * Plain insertion with no image key.
     */
    @Override
    public void insertMedia(String fileName, boolean inBackGround, boolean inSilde) {
        loadMedia(fileName, inBackGround, inSilde, null);
    }

    /**
     * 插入媒体文件（声音、视频）
     *
     * @param fileName     媒体文件
     * @param inBackGround 决定出错时显示的提示
     * @param showAni      写入媒体对象的缓存标志
     * @param imagekey     图片的key
     */
    public void loadMedia(String fileName, boolean inBackGround, boolean showAni, String imagekey) {
        // stopAll runs before anything else. Media types 2 and 4 go through a picture placeholder
        // and insertAudio, types 1 and 3 go through loadMediaObject, and any other type only shows
        // an error message chosen by inBackGround.
        stopAll();

        // 先插入图片作为占位符
        if (MediaInserter.getMediaType(fileName) == 2 ||
                MediaInserter.getMediaType(fileName) == 4) {
            // getSolidObject(5) builds the placeholder object, whose data is read back as a
            // MediaObject2.
            ISolidObject rtn = getSolidObject(5);

            MediaObject2 media = (MediaObject2) rtn.getDataByPointer();

            // With the Xuggle jar present, a FlashPlayerPanel probes the file. An unsupported
            // type-2 file shows w10406 and returns before anything is inserted; type 4 goes on
            // even when unsupported.
            if (media != null && MediaObject2.hasXuggleJar()) {
                FlashPlayerPanel player = new FlashPlayerPanel(fileName, MediaInserter.getMediaType(fileName));
                if (!player.isSupported() && MediaInserter.getMediaType(fileName) != 4) {
                    player.dispose();
                    player = null;
                    MessageBox.show("w10406");
                    return;
                }
            }

            // An exception from openFile is swallowed, so the placeholder is still sized, tagged
            // and inserted.
            if (media != null) {
                try {
                    media.openFile(fileName, true);
                } catch (Exception ex) {
                    // 打开失败时仍保留占位符
                }
                // The media object is tied to the main document, sized from its image and given
                // the source path before insertion.
                media.setSheet(document.getMainDocument());
                media.updateSizeFromImage();
                media.setSourcePath(fileName);
                if (MediaInserter.getMediaType(fileName) == 2 || MediaInserter.getMediaType(fileName) == 4) {
                    media.cacheFlag = showAni;
                }
            }

            // Fill and line are hidden on the object's shared attribute table, which leaves only
            // the media image visible.
            AttrTable sharelib = rtn.getShareAttLib();
            rtn.setFillAttLib(CellAttributes3.setFillVisible(sharelib,
                    rtn.getFillAttRow(), rtn.getFillAttLib(), false));

            rtn.setLineOtherLib(CellAttributes3.setFillVisible(sharelib,
                    rtn.getFillAttRow(), rtn.getLineOtherLib(), false));

            // Two actions on the object's cell sheet: index 0 becomes the click action with state
            // 4 and a fixed label, and index 1 becomes the mouse-over action.
            ChartElement action = new ChartElement(rtn
                    .getCellObjectSheet(), 0);
            ChartElement action2 = new ChartElement(rtn
                    .getCellObjectSheet(), 1);

            // The same click-action setup appears in loadMediaObject, insertCdAudio and
            // propertyChange.
            action.setState(4);
            action.setLabel("播放");
            rtn.setActionClickByPointer(action);
            rtn.setActionMoveByPointer(action2);

            // The shared player, if it exists, is reset to volume 50 and unmuted before insertion.
            FrameListener listener = FrameListener.getInstance();
            if (listener != null) {
                listener.getVolumeSlider().setValue(50);
                listener.setMuted(false);
                listener.updateDisplay();
            }

            // imagekey is passed as insertAudio's prompt argument. Every call to loadMedia in this
            // class passes null, so the default undo label is used.
            insertAudio(rtn, imagekey);
        } else if (MediaInserter.getMediaType(fileName) == 1 ||
                MediaInserter.getMediaType(fileName) == 3) {
            try {
                // Files ending in .rm or .dat are refused with c10387 before any player is tried.
                if (fileName != null && (fileName.toLowerCase().endsWith(".rm") || fileName.toLowerCase().endsWith(".dat"))) {
                    MessageBox.show("c10387");
                    return;
                }
                // Native media enabled, or neither the Xuggle jar nor native mode, loads the file
                // directly. Native mode probes with a FlashPlayerPanel first. Xuggle without
                // native mode probes and refuses unsupported files.
                if (MediaObject2.isNativeMediaEnabled() ||
                        (!MediaObject2.hasXuggleJar() && !MediaObject2.nativeMode)) {
                    loadMediaObject(fileName, showAni, imagekey);
                } else if (MediaObject2.nativeMode) {
                    // In native mode the probe panel is disposed only after the media has been
                    // loaded.
                    FlashPlayerPanel player = new FlashPlayerPanel(fileName,
                            MediaInserter.getMediaType(fileName));
                    if (!player.isSupported()) {
                        // 外部播放器不可用时不能插入媒体文件
                        MessageBox.show("w10406");
                        return;
                    }
                    loadMediaObject(fileName, showAni, imagekey);
                    player.dispose();
                } else {
                    // A refused file shows w10406 and returns before loading.
                    if (!new FlashPlayerPanel(fileName,
                            MediaInserter.getMediaType(fileName)).isSupported()) {
                        MessageBox.show("w10406");
                        return;
                    }
                    loadMediaObject(fileName, showAni, imagekey);
                }
            } catch (Exception ex) {
                // Any exception on the video path aborts before the mode switch, with the message
                // chosen by inBackGround.
                if (inBackGround)
                    MessageBox.show("c10386");
                else
                    MessageBox.show("c10387");
                return;
            }
        } else if (inBackGround)
            MessageBox.show("c10386");
        else
            MessageBox.show("c10387");

        // Reached after successful insertion and also after the unknown-type message. Mode 2, once
        // in effect, also relays the media player.
        SlideEditorPanel tempPanel = document.getViewport();
        if (tempPanel != null) {
            if (tempPanel.getViewMode() == 1 || tempPanel.getViewMode() == 3 || tempPanel.getViewMode() == 0) {
                tempPanel.setViewMode(2);
            } else if (tempPanel.getViewMode() == 6) {
                tempPanel.setViewMode(5);
            }
            if (tempPanel.getViewMode() == 2) {
                refreshMediaPlayer();
            }
        }
        // The media tab bar's toolbar is refreshed, then its action state is updated with the
        // given code.
        document.getMediaTabBar().toolbar.refresh();
        document.getMediaTabBar().getActionState().update(8388608);
    }

    /**
     * 导入视频控件
     */
    private void loadMediaObject(String file, boolean inBackGround, String imagekey) throws Exception {
        //执行等待光标
        getView().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The wait cursor covers only the MediaObject2 construction; the default cursor returns
        // right after it.
        MediaObject2 media = new MediaObject2(file, true, true);
        getView().setCursor(Cursor.getDefaultCursor());
        // An object without a ready image shows c10387 and nothing is inserted.
        if (!media.imageReady) {
            MessageBox.show("c10387");
            return;
        }
        // The shared player is reset to volume 50 and unmuted, as on the audio path.
        FrameListener listener = FrameListener.getInstance();
        if (listener != null) {
            listener.getVolumeSlider().setValue(50);
            listener.setMuted(false);
            listener.updateDisplay();
        }

        // The second argument is stored as cacheFlag; loadMedia passes its showAni value here.
        media.setSheet(document.getMainDocument());
        media.setSourcePath(file);
        media.cacheFlag = inBackGround;

        // With the Xuggle jar, native mode and loading finished, no object is inserted yet. This
        // mediator only registers as listener, and propertyChange inserts the object when the
        // media reports GetImage.
        if (MediaObject2.hasXuggleJar() && MediaObject2.nativeMode && !media.isLoading()) {
            // 只注册监听，不插入占位符
            if (MediaObject2.hasXuggleJar()) {
                media.addListener(this);
            }
        } else {
            // Otherwise the object is created and inserted right away.
            ISolidObject o = getSolidObject(media);

            AttrTable sharelib = o.getShareAttLib();
            o.setLineOtherLib(CellAttributes3.setFillVisible(sharelib,
                    o.getFillAttRow(), o.getLineOtherLib(), false));
            // Type-33 objects keep their fill; other types have it hidden along with the line.
            if (o.getObjectType() != 33) {
                o.setFillAttLib(CellAttributes3.setFillVisible(sharelib,
                        o.getFillAttRow(), o.getFillAttLib(), false));
            }
            // insertVideo fires the undo step before the click and mouse-over actions are assigned
            // below.
            insertVideo(o, imagekey);
            ChartElement action = new ChartElement(o.getCellObjectSheet(),
                    0);
            ChartElement action2 = new ChartElement(o.getCellObjectSheet(),
                    1);
            action.setState(4);
            action.setLabel("播放");
            o.setActionClickByPointer(action);
            o.setActionMoveByPointer(action2);
        }
    }

    /**
     * Inserts media at a drop point given in view coordinates. Example: x 300 with view location x
     * 100 and scale 2 gives model x 100. The method returns null, so insertMedia3 records nothing
     * on this path.
     */
    public ActionList insertMediaAtPoint(String fileName, float x, float y) {
        mediaStopped = true;
        Point2D atf = getView().getViewLocation();
        double scale = getView().getViewScale();
        this.pointX = (float) ((x - atf.getX()) / scale);
        this.pointY = (float) ((y - atf.getY()) / scale);

        // The error message uses the background form only for type-2 files.
        loadMedia(fileName, MediaInserter.getMediaType(fileName) == 2, true, null);

        // The point and flag are cleared right after insertion, so later insertions are centered
        // again.
        this.pointX = 0;
        this.pointY = 0;
        mediaStopped = false;
        return null;
    }

    /**
     * Inserts a CD audio object at double its image size, centered and shrunk to fit, then asks
     * whether to animate it and fires the whole step with one undo label.
     */
    public void insertCdAudio(CdMediaObject audio) {
        stopAll();
        audio.setSheet(document.getMainDocument());
        audio.initSize();
        ISolidObject o = getSolidObject(audio);
        // Locking the ratio keeps the width-to-height proportion that the sizing below preserves.
        o.setLockRatio(1);
        AttrTable sharelib = o.getShareAttLib();
        o.setFillAttLib(CellAttributes3.setFillVisible(sharelib,
                o.getFillAttRow(), o.getFillAttLib(), false));

        o.setLineOtherLib(CellAttributes3.setFillVisible(sharelib,
                o.getFillAttRow(), o.getLineOtherLib(), false));
        DocumentModel doc = (DocumentModel) getModel();

        // Example on a 960 by 540 slide: a 100 by 50 image becomes 200 by 100 at (380, 220). A 600
        // by 100 image becomes 1200 by 200; x would be -120, so x becomes 40, width 880, height
        // about 146.7 and y about 196.7.
        double w = audio.getImageWidth() * 2;
        double h = audio.getImageHeight() * 2;
        Dimension size = document.getSlideSize();
        double xx = (size.width - w) / 2;
        double tmp = w / h;
        // When the object is too wide it gets a 40-unit margin on each side and its height follows
        // the ratio.
        if (xx <= 0) {
            xx = 40;
            w = size.width - 80;
            h = w / tmp;

        }
        // When it is still too tall it gets a 30-unit margin top and bottom and its width follows
        // the ratio.
        double yy = (size.height - h) / 2;
        if (yy <= 0) {
            yy = 30;
            h = size.height - 60;
            w = h * tmp;
        }
        o.setStartEnd((float) xx, (float) yy, (float) (xx + w), (float) (yy + h));

        // The document's add edit is the first sub-edit of the compound.
        ActionList action = doc.addObject(o);
        select(o, true, false);
        CompoundEdit ct = new CompoundEdit();
        ct.addEdit(action);
        // Answer 0 puts an effect with direction 2 into the scheme. Any other answer adds a
        // trigger effect with direction 0 whose target is the object itself.
        int value = MessageBox.show("q50388");
        // Effect type 4 with id 0, owned by the new object's id, is used on both paths.
        AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getSlideId());
        effect.setEffectTypeAndId(4, 0);
        effect.setRepeatType(o.getObjectID());
        AnimationItemList list = document.getCurrentPage().getAnimationList();
        if (value == 0) {
            AnimationScheme scheme = list.getScheme();
            AnimationEdit edit = new AnimationEdit(list, document, 1);
            edit.saveBefore(scheme.getEffects(), scheme.getObjectIds());
            effect.setDirection(2);
            scheme.addEffect(o.getObjectID(), effect);
            edit.saveAfter(scheme.getEffects(), scheme.getObjectIds());
            ct.addEdit(edit);
        } else {
            effect.setDirection(0); // 点击播放
            // The object triggers its own effect on this path.
            effect.setTargetId(o.getObjectID());
            ActionList item = list.addTriggerEffect(o.getObjectID(), effect);
            ct.addEdit(item);
        }
        ct.end();

        // The compound is fired before the DropEvent and synchronization.
        doc.fireUndoableEditUpdate(ct, "播放 CD 乐曲");
        // Same code 200 as the other insert notifications.
        int MODE_INTERVAL_200 = 200;
        DropEvent ev = new DropEvent(doc.getCurrentPage(), MODE_INTERVAL_200, o);
        document.addShapeListener(ev);
        synchronizeState(o);
        // 产生播放动作
        ChartElement action2 = new ChartElement(o.getCellObjectSheet(),
                0);
        // The click and mouse-over actions are assigned after the undo point has been fired.
        ChartElement action3 = new ChartElement(o.getCellObjectSheet(),
                1);
        action2.setState(4);
        action2.setLabel("播放");
        o.setActionClickByPointer(action2);
        o.setActionMoveByPointer(action3);
        SlideEditorPanel tempPanel = document.getViewport();
        if (tempPanel != null) {
            if (tempPanel.getViewMode() == 1 || tempPanel.getViewMode() == 3 || tempPanel.getViewMode() == 0) {
                tempPanel.setViewMode(2);
            } else if (tempPanel.getViewMode() == 6) {
                tempPanel.setViewMode(5);
            }
        }
    }

    /**
     * 设置组合后需要刷新演示窗口
     */
    @Override
    public void setGroup() {
        // The inherited grouping runs first; the new group is then the selection and is announced
        // with code 200 and deleted set to false.
        super.setGroup();

        ISolidObject[] shapes = getSelectedObjects();

        // Listeners get the current selection after grouping.
        DropEvent ev = new DropEvent(document.getCurrentPage(), 200, shapes);
        ev.setDeleted(false);
        document.addShapeListener(ev);

    }

    /**
     * 取消组合后需要刷新演示窗口
     */
    @Override
    public void setUnGroup() {
        // After ungrouping, the freed members are the selection and are announced the same way as
        // in setGroup.
        super.setUnGroup();

        ISolidObject[] shapes = getSelectedObjects();

        DropEvent ev = new DropEvent(document.getCurrentPage(), 200, shapes);
        ev.setDeleted(false);
        document.addShapeListener(ev);
    }

    /**
     * Formats the selection with the animation pane allowed.
     */
    @Override
    public void formatAutoShape() {
        formatAutoShape(false);
    }

    /**
     * A viewport with an event listener blocks formatting. A single PGFreeTable with content opens
     * this class's dialog; everything else uses the inherited dialog.
     */
    @Override
    public void formatAutoShape(boolean notDisplayAniPane) {

        if (document.getViewport().hasEventListener()) {
            return;
        }

        ISolidObject[] shapes = getSelectedObjects();
        if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].isPGFreeTable() && shapes[0].hasContent()) {
            applyObjectFormat(shapes);
        } else {
            super.formatAutoShape(notDisplayAniPane);
        }
    }

    /**
     * Opens the object format dialog for exactly one PGFreeTable and records the confirmed changes
     * as one undo step. Any other input returns without effect.
     */
    public void applyObjectFormat(ISolidObject[] shapes) {

        if (document.getViewport().hasEventListener()) {
            return;
        }

        // The loop also stops when the single object cannot be formatted.
        if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].isPGFreeTable()) {
            for (int i = 0; i < shapes.length; i++) {
                if (!shapes[i].isCanFormat()) {
                    return;
                }
            }

            // The dialog is modal and owned by the main frame, and it talks back through this
            // mediator.
            ShapeStyleDialog dlg = new ShapeStyleDialog(application, application.getMainFrame(), true);
            dlg.setMediator(this);

            dlg.setReadOnly(false);
            // The attribute table comes from the active cell sheet's binder and is shared by the
            // state object and the dialog.
            AttrTable attrTable = getActiveCellSheet().getBinder().getAttrTable();
            dlg.setSelectedTab(0);
            ShapeAttrState state = new ShapeAttrState(attrTable, view);
            // Palette resource 38 from the main control's resource table supplies the colors.
            dlg.init(attrTable, state, shapes, true, 2,
                    (ColorPalette) getMainControl().getResourceTable().getResource(38, null));
            //菜单“格式“|”对象“
            application.commands.setSelected(67, true);
            // Nothing is recorded when the dialog is cancelled.
            if (dlg.isConfirmed()) {
                // The compound snapshots the shapes before and after; the applied edits and the
                // undo command built by the state go inside it.
                CompoundEdit action = new BarcodeEditCommand(this, shapes, shapes, true);
                ActionList action2 = state.applyEdits(dlg, dlg.getLayoutPanel(), shapes);
                action.addEdit(action2);
                ActionList undoTarget = state.createUndoCommand(this, shapes);
                action.addEdit(undoTarget);

                action.end();
                // Fire, state event 147, synchronization and editor bounds reset run in that order
                // after the compound is closed.
                getModel().fireUndoableEditUpdate(action, "对象格式");
                getModel().fireStateChangeEvent(SelectionEvent.createMultiEvent(view, shapes, true, 147));
                synchronizeState(shapes);
                view.resetEditorBounds();

            }
            return;
        }
    }

    // 清除选中的连接线
    public void clearConnectors() {
        // Editing stops before connectors are removed.
        if (view != null) {
            view.stopEdit();
        }

        // Selected connectors are removed and the result fired under the clear label; with nothing
        // selected the edit is null and nothing is fired.
        ActionList uedit = removeConnectors(model);

        if (uedit != null) {
            synchronizeState(getSelectedObjects());

            fireUndoableEditUpdate(uedit, "清除");
        }

        // Focus returns to the slide view whether or not anything was removed.
        if (view != null) {
            ((SlideView) this.view).requestFocus();
        }

        // The toolbox is refreshed on every call.
        SlideDao.refreshToolbox();

    }

    /**
     * Removes the selected type-10 connectors and returns one compound, or null when nothing
     * qualifies. Objects attached to a connector but left in place have their connection state
     * recorded before the removals so undo can restore it.
     */
    private ActionList removeConnectors(ShapeModel imodel) {
        CompoundEdit compoundEdit = null;
        ISolidObject[] currentObjects = imodel.getCurrentObjects();
        Vector<ISolidObject> connectors = new Vector<ISolidObject>();
        // A null object list returns null at once.
        if (currentObjects == null) {
            return compoundEdit;
        }

        int leng = currentObjects.length;
        for (int i = 0; i < leng; i++) {
            // Only selected objects of type 10 qualify.
            if (currentObjects[i].isSelected() && currentObjects[i].getObjectType() == 10) {
                connectors.add(currentObjects[i]);
            }
        }
        if (connectors.size() > 0) {
            HashSet<ISolidObject> connectedSet = null;
            int connectorSize = connectors.size();
            for (int i = 0; i < connectorSize; i++) {
                ISolidObject obj = connectors.get(i);
                // For ordinary connectors, every connected object that is grouped or not selected
                // is kept for state recording. A grouped object counts even when selected.
                if (!app.shape.ShapeUtil.isTextureShapeType(obj.getShapeType())) {
                    Enumeration connections = obj.getConnector();
                    while (connections.hasMoreElements()) {
                        ISolidObject connected = (ISolidObject) connections.nextElement();
                        //保存连接但没有选中的对象
                        if (connected.getGroup() != null || !connected.isSelected()) {
                            if (connectedSet == null) {
                                connectedSet = new HashSet<ISolidObject>();
                            }
                            connectedSet.add(connected);
                        }
                    }
                } else {
                    // A connector of a texture shape type records its own state instead of its
                    // connections.
                    if (connectedSet == null) {
                        connectedSet = new HashSet<ISolidObject>();
                    }
                    connectedSet.add(obj);
                }
            }

            // The connectors are the before-state of the compound, and there is no after-state.
            currentObjects = new ISolidObject[connectors.size()];
            connectors.copyInto(currentObjects);
            compoundEdit = new BarcodeEditCommand(this, currentObjects, null);
            //保存连接但没有选中的对象
            if (connectedSet != null) {
                // The ConnectorStateAction goes in ahead of the removals.
                ConnectorStateAction statuAction = new ConnectorStateAction(connectedSet.toArray(new ISolidObject[0]));
                compoundEdit.addEdit(statuAction);
            }
            leng = connectors.size();
            for (int i = 0; i < leng; i++) {
                // Each connector is removed through the model with flag 0, and each removal is a
                // separate sub-edit.
                ActionList action = imodel.removeObject(connectors.get(i), 0);
                compoundEdit.addEdit(action);
            }
            compoundEdit.end();

            // The working vector is emptied once its contents have been copied into the array.
            connectors.removeAllElements();
            connectors = null;

            return compoundEdit;
        }
        return compoundEdit;
    }

    /**
     * Array form of synchronizeState, with the task panes refreshed.
     */
    @Override
    public void synchronizeState(ISolidObject[] select) {
        updateTaskPaneState(select, true);
    }

	// 是否第一次询问是否添加动画
	private boolean firstInsert;

	/**
	 * Updates the inherited state and the ribbon, then sets actions 20, 21, 37 and 38 for the
	 * given objects. It refreshes the custom-animation and slide-animation panes when asked.
	 */
	public void updateTaskPaneState(ISolidObject[] objects, boolean refreshTaskPane) {
		SlideEditorPanel editor = document.getViewport();
		// The viewport is read before the null check further down; getApp is called on it directly
		// here.
		super.synchronizeState(objects);
		RibbonController.updateRibbonState(document, objects);
		ActionManager manager = editor.getApp().getActionManager();

		// With no selection, draw type 2 disables 20, 21 and 37 and enables 38 only when the
		// assistant has a selected item. Any draw type other than 1 and 2 ties 20 and 21 to
		// whether a text editor with a font exists. Draw type 1 leaves all four unchanged.
		if (objects == null) {

			app.sheet.edit5.EditorHelper.updateMenuState(-1, editor.getApp());
			if(editor != null){
				int drawType = editor.getDrawType();
				if(drawType == 2){
					manager.setEnabled3(20, false);
					manager.setEnabled3(21, false);
					manager.setEnabled3(37, false);
					ItemAssistant itemAssistant = document.getAssistant();
					if(itemAssistant != null){
						itemAssistant.refresh();
						manager.setEnabled3(38, itemAssistant.getSelectedIndex() >= 0);
					}else{
						manager.setEnabled3(38, false);
					}
				}else if(drawType != 1){
					//判断当前是否有文本编辑器，有则按其字体状态设置按钮
					boolean flag = false;
					// The editor comes from the view; with none found, 20 and 21 stay disabled.
					TextEditor editer2 = SelectionUtil.findDocumentFromView(application);
					if(editer2 != null)flag = editer2.getFont() != null;
					manager.setEnabled3(20, flag);
					manager.setEnabled3(21, flag);
					manager.setEnabled3(37, false);
					manager.setEnabled3(38, false);
				}
			}
		}

		else {
			int type = 0;
			int count = objects.length;
			for (int k = 1; k < count; k++) {
				if (type != 0) {
					type = -1;
				}
			}
			// A locked editor leaves the actions unchanged.
			if (!editor.isLocked()) {
				// 刷新任务窗格
				app.sheet.edit5.EditorHelper.updateMenuByObjects( objects, editor.getApp() );
				// True when the first object is in text editing; the JalsaLio and hidden-object
				// checks are then skipped.
				boolean disposed = objects.length > 0 && objects[0].isEditing();
				// Actions change only while the view is not editing, or when the first object is
				// the one being edited.
				if ((view != null && !view.isEditing()) || disposed) {

					// hasFont starts true, so outside text editing only canCopy and the
					// hidden-object test can disable actions.
					boolean hasFont = true;
					if (objects.length > 0 && objects[0].isEditing()) {
						// 检测编辑中的文本控件是否含有字体对象
						TextEditor editer1 = SelectionUtil.findDocumentForObject(application, this, objects[0]);
						hasFont = editer1 != null && editer1.getFont() != null;
						// Objects of type 3 count as having a font even without an editor.
						if (objects[0].getObjectType() == 3) hasFont = true;
					}
					// Example: two objects where the first is not a JalsaLio container and the
					// second is a JalsaLio shape outside a canvas. canCopy becomes false, so 20
					// and 21 are disabled and 38 follows hasFont.
					boolean canCopy = true;
					boolean autoAlignByTextMenu = false;

					if (objects.length > 0 && !disposed) {
						int max = objects.length;
						// Any JalsaLio object outside a canvas blocks 20 and 21, unless
						// objects[0].isJalsaLioCan() is true.
						if (!objects[0].isJalsaLioCan()) {
							for (int i = 0; i < max; i++) {
								if (objects[i].isJalsaLio() && !objects[i].isCanvasObject()) {
									canCopy = false;
									break;
								}
							}
						}
						// A hidden object without the draw-select flag disables 20 only.
						for (int i = 0; i < max; i++) {
							if (objects[i].getHide() == 1 && !objects[i].getDrawSelectFlag()) {
								autoAlignByTextMenu = true;
								break;
							}
						}
					}
					manager.setEnabled3(20, hasFont && canCopy && !autoAlignByTextMenu);
					manager.setEnabled3(21, hasFont && canCopy);
					manager.setEnabled3(38, hasFont);
				}
			}
		}

		// Pane 516 is told it was added unless it is in object-edit mode; pane 515 is refreshed
		// with code 4.
		if (refreshTaskPane) {
			// 516：自定义动画任务窗格
			ITaskPanel pane = application.navPanel.getTaskPanel(516);
			if (pane instanceof CustomAnimationPane && !((CustomAnimationPane) pane).isObjectEdit) {
				pane.hasBeenAdded();
			}
			application.navPanel.refreshTaskPanel(515, 4, null);
		}
	}

	/**
	 * Single-object form of synchronizeState, with the task panes refreshed.
	 */
	@Override
	public void synchronizeState(ISolidObject object) {
		updateTaskPaneForObject(object, true);
	}

	/**
	 * Single-object version of updateTaskPaneState. With an object, draw type 0 becomes 2 and 6
	 * becomes 5, and 20, 21 and 38 follow whether a font is available. With null, draw type 2
	 * handles the assistant and types other than 0 and 1 disable all four actions.
	 */
	public void updateTaskPaneForObject(ISolidObject object, boolean refreshTaskPane) {
		// A null object turns into a null array for the inherited update and the ribbon.
		ISolidObject[] objects = (object != null ? new ISolidObject[] { object } : null);
		super.synchronizeState(objects);
		ActionManager manager = application.getActionManager();
		RibbonController.updateRibbonState(document, objects);

		SlideEditorPanel editor = document.getViewport();
		AppContext2 context = editor.getApp();

		// Draw type -1 stands for a missing editor; the context above is still read from it.
		int type = (editor != null ? editor.getDrawType() : -1);
		if (object != null) {
			if (editor != null) {
				// A selection switches drawing mode 0 to 2 and mode 6 to 5.
				if (type == 0) {
					editor.setDrawType(2);
				}else if (type == 6) {
					editor.setDrawType(5);
				}
			}

			// 刷新任务窗格
			app.sheet.edit5.EditorHelper.updateMenuByObjects(new ISolidObject[]{ object }, document.getMediator().getMainControl());

			// As in the array version, actions change only when the view is not editing or the
			// object itself is being edited.
			if ((view != null && !view.isEditing())
					|| (objects.length > 0 && objects[0].isEditing())) {
				boolean hasFont = true;
				if (objects.length > 0 && objects[0].isEditing()) {
					TextEditor editer1 = SelectionUtil.findDocumentForObject(context, this, objects[0]);
					hasFont = editer1 != null && editer1.getFont() != null;
				}
				manager.setEnabled3(20, hasFont);
				manager.setEnabled3(21, hasFont);
				manager.setEnabled3(38, hasFont);
			}
		}
		else {

			// 刷新任务窗格
			app.sheet.edit5.EditorHelper.updateMenuState(-1, document.getMediator().getMainControl());

			// Draw types 0 and 1 leave the actions unchanged when nothing is selected.
			if (editor != null) {
				if (type == 2) {
					manager.setEnabled3(20, false);
					manager.setEnabled3(21, false);
					manager.setEnabled3(37, false);
					ItemAssistant itemAssistant = document.getAssistant();
					if(itemAssistant != null){
						itemAssistant.refresh();
						manager.setEnabled3(38, itemAssistant.getSelectedIndex() >= 0);
					}else{
						manager.setEnabled3(38, false);
					}
				}else if (type != 1 && type != 0) {
					// Every other draw type without a selection disables all four actions.
					manager.setEnabled3(20, false);
					manager.setEnabled3(21, false);
					manager.setEnabled3(37, false);
					manager.setEnabled3(38, false);
				}
			}
		}

		// Besides pane 516, panes 515 and 517 are told they were added when they have the expected
		// types.
		if (refreshTaskPane) {
			ITaskPanel pane = context.navPanel.getTaskPanel(516);
			if (pane instanceof CustomAnimationPane && !((CustomAnimationPane) pane).isObjectEdit) {
				pane.hasBeenAdded();
			}

			ITaskPanel pane1 = context.navPanel.getTaskPanel(515);
			if(pane1 instanceof SlideAnimationPanel){
				pane1.hasBeenAdded();
			}
			ITaskPanel pane2 = context.navPanel.getTaskPanel(517);
			if(pane2 instanceof SlideEffectPanel){
				((SlideEffectPanel)pane2).hasBeenAdded();
			}
		}
	}

	/**
	 * Ends table editing. While the view is still editing and the table toolbar is allowed, the
	 * matching toolbar is shown and ribbon tab 4 selected; otherwise only the state is
	 * synchronized.
	 */
	@Override
	public void disposeTableEditor() {
		super.stopTableEdit();
		ISolidObject[] objects = getSelectedObjects();
		if (objects == null) return;
		if (!AppContext2.disableTableToolbar && view.isEditing()) {

			toolbarInfo.setSelectedObject(objects);
			// The toolbar index is chosen from the first selected object.
			int index = ShapeToolbarState.getToolbarIndex(application, objects[0]);
			document.getMediator().getMainControl().getToolbar().setSelectedObject(new int[] { index }, toolbarInfo);
			document.getMediator().getMainControl().getRibbon().selectTab(4);
		}
		else{
			synchronizeState(objects);

		}
	}

	/**
	 * Visible rectangle of the slide view, or null without a view.
	 */
	@Override
	public Rectangle getViewPortSize() {
		if (view == null) return null;
		return ((SlideView2)view).getVisibleRect();
	}

	/**
	 * 改变对象的层次
	 * @param position 1：下移一层 2：上移一层 3：置于底层 4：置于顶层
	 * @param objects 要改变层次的对象，为 null 时取选中的对象
	 */
	@Override
	public void changePosition(int position, ISolidObject[] objects) {
		// A null argument falls back to the selection at levels 2 and 0.
		if (objects == null) objects = getSelectedObjects(2, 0);
		// Moving every object on the page changes nothing. Example: with 3 objects on the page and
		// 3 passed in, the method returns at once.
		if(model.getCurrentObjects().length == objects.length)return;
		// One undo label per position value; any other position keeps the empty label.
		String text = "";
		if (position == 3) text = "\u7f6e\u4e8e\u5e95\u5c42";
		else if (position == 2) text = "\u4e0a\u79fb\u4e00\u5c42";
		else if (position == 1) text = "\u4e0b\u79fb\u4e00\u5c42";
		else if (position == 4) text = "\u7f6e\u4e8e\u9876\u5c42";
		// When BarcodeUtils handles the move itself and returns true, none of the steps below run.
		if(!BarcodeUtils.handleChangePosition(this, objects, position, text))
		{
			ControlFocusUtil.notifyPositionChange(application, position);
			// Picture-clip mode is switched off during the reorder and switched back on
			// afterwards.
			boolean isPictureClip=false;
			IShapeMediator mediator = application.getShapeMediator();
			if(mediator!=null){
				ShapeView shapeview=mediator.getView();
				if(shapeview!=null){
					isPictureClip=shapeview.isPictureClip();
					if(isPictureClip)shapeview.setPictureClip(false);
				}
			}
			SheetModel sheetModel = document.getCurrentPage();
			// Child column ids are read before and after the reorder, and SelectionCommand2 keeps
			// both orders for undo and redo.
			int[] oldIndexs = sheetModel.getChildColumnIds();
			sheetModel.reorderChildren(objects, position);
			int[] newIndexs = sheetModel.getChildColumnIds();
			SelectionCommand2 selectedObjCommand = new SelectionCommand2(sheetModel, objects,  oldIndexs, newIndexs);
			fireUndoableEditUpdate(selectedObjCommand, text);
			if(isPictureClip)view.setPictureClip(true);
			// Code 203 announces the order change.
			DropEvent event = new DropEvent(sheetModel, 203, objects);
			document.addShapeListener(event);
		}
	}

	/**
	 * Reacts only to the GetImage event. A media object without a solid object is created and
	 * inserted through insertVideo or insertAudio. One with an existing solid object gets its data
	 * swapped, and its animation is recorded here. Both paths end by giving the object play
	 * actions.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String prop = evt.getPropertyName();
		if (prop.equals("GetImage"))
		{
			// The event source is cast to MediaObject2 and its image loaded before anything else.
			MediaObject2 mediaObject = (MediaObject2)evt.getSource();
			mediaObject.loadImage();

			Object renderer = null;

			ISolidObject obj;
			CompoundEdit edit = null;

			// The page's animation list is read once and used for both new effects below.
			AnimationItemList aeaList = this.document.getCurrentPage().getAnimationList();
			if(mediaObject.getSolidObject() == null)
			{
				// 新插入的媒体对象
				obj = getSolidObject(mediaObject);
				// The line is hidden first. Type-5 objects have their fill hidden; other types
				// show fill and a shadow offset of (-2, -2) when the media has a shadow.
				AttrTable shareAttLib = obj.getShareAttLib();
				obj.setLineOtherLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getLineOtherLib(), false));
				if (obj.getObjectType() == 5) obj.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), false));
				else
				{
					if (mediaObject.hasShadow())
					{
						obj.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), true));
						obj.setShadowAttLib(ListFormatUtil.setShadowOffset(shareAttLib, obj.getShadowAttRow(), obj.getShadowAttLib(), 13, -2, -2));
					}
					else
					{
						obj.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), false));
					}
				}

				// Content type 6 goes through insertVideo, type 5 through insertAudio, and any
				// other type is not inserted.
				if (mediaObject.getContentType() == 6)
					insertVideo(obj, null);
				else if (mediaObject.getContentType() == 5)
					insertAudio(obj, null);
			}
			else
			{
				// The existing object gets the media as its data; the old data pointer is kept for
				// ObjectTypeAction.
				obj = (ISolidObject)mediaObject.getSolidObject();
				int oldDataPointer = obj.getDataPointer();
				obj.setDataByPointer(mediaObject); // 设置为影片 或 音乐

				// Selection happens before the undo snapshot is taken.
				select(obj, true, false);
				// A media object that has not loaded shows c10387 and gets no animation, but is
				// still announced and synchronized.
				if (mediaObject.loaded)
				{
					// The snapshot at level 10 opens the compound so undo restores the object as
					// it was before the attribute changes.
					edit = new CompoundEdit();
					edit.addEdit(new ShapeSnapshot(this, new ISolidObject[]{obj}, 10, true));
					AttrTable shareAttLib = obj.getShareAttLib();
					obj.setLineOtherLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getLineOtherLib(), false));
					if (mediaObject.hasShadow())
					{
						obj.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), true));
						obj.setShadowAttLib(ListFormatUtil.setShadowOffset(shareAttLib, obj.getShadowAttRow(), obj.getShadowAttLib(), 13, -2, -2));
					}
					else
					{
						obj.setFillAttLib(CellAttributes3.setFillVisible(shareAttLib, obj.getFillAttRow(), obj.getFillAttLib(), false));
					}
					// Answer 0 adds an effect of type 4 id 0 with direction 2 to the scheme; each
					// answer also adds the timeline effect below.
					if(MessageBox.show("q50367") == 0)
					{
						AnimationScheme selectedScheme  = aeaList.getScheme();
						AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
						aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
						// 刚插入的对象加入动画方案
						AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
						effect.setDirection(2);
						effect.setEffectTypeAndId(4, 0);
						effect.setRepeatType(obj.getObjectID());
						selectedScheme.addEffect(obj.getObjectID(), effect);
						aea.setAfter(
								selectedScheme.getEffects(),
								selectedScheme.getOrder()
						);
						edit.addEdit(aea);
					}
					// 对象加入时间线
					AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
					// Timeline effect of type 4 id 1 with direction 0, whose target is the object
					// itself.
					effect.setDirection(0);
					effect.setEffectTypeAndId(4, 1);
					effect.setRepeatType(obj.getObjectID());
					effect.setTargetId(obj.getObjectID());
					edit.addEdit(aeaList.addEffect(obj.getObjectID(), effect));
					// The compound is closed and fired together with an ObjectTypeAction only for
					// objects of type 6.
					if(obj!=null && obj.getObjectType() == 6){
						ObjectTypeAction fromOldTypeAction = new ObjectTypeAction(obj, 6, oldDataPointer);
						if(edit!=null){
							edit.addEdit(fromOldTypeAction);
							edit.end();
							model.fireUndoableEditUpdate(edit, "\u63d2\u5165\u5f71\u7247");
						}else{
							model.fireUndoableEditUpdate(fromOldTypeAction, "\u63d2\u5165\u5f71\u7247");
						}
					}
				}
				else MessageBox.show("c10387");
				// Code 200 announces the object whether or not it loaded.
				DropEvent event = new DropEvent(document.getCurrentPage(), 200, obj);
				document.addShapeListener(event);
				// 刷新任务窗格
				synchronizeState(obj);
			}

			// Both paths give the object click and mouse-over actions with state 4 on the click.
			ChartElement ae = new ChartElement(obj.getCellObjectSheet(), 0);
			ChartElement ae2 = new ChartElement(obj.getCellObjectSheet(), 1);
			ae.setState(4);
			ae.setLabel("\u64ad\u653e");
			obj.setActionClickByPointer(ae);
			obj.setActionMoveByPointer(ae2);

		}
	}

	/**
	 * 插入声音
	 * @param obj 声音对象
	 * @param operPrompt 操作提示，为插入背景音乐时放在页面左下角
	 */
	private void insertAudio(ISolidObject obj, String operPrompt) {
		// isEqual is true only when operPrompt equals the fixed literal. That marks the media as
		// background music, places it at the lower left and keeps the selection as it was.
		boolean isEqual = "\u63d2\u5165\u80cc\u666f\u97f3\u4e50".equals(operPrompt);
		if (isEqual && obj.getDataByPointer() != null && obj.getDataByPointer() instanceof MediaObject2) {
			((MediaObject2) obj.getDataByPointer()).setBackgroundMusic(true);
		}
		// b is true when no synced call is in progress, which selects the question path below.
		boolean b = !inSync;
		// Audio objects have a fixed size of 32 by 32.
		double width = 32.0;
		double height = 32.0;
		// A drop insertion places the icon with its top-left corner at the converted point.
		if (mediaStopped) {
			obj.setStartEnd(pointX, pointY, (float) (pointX + width), (float) (pointY + height));
		} else {
			Dimension size = document.getSlideSize();
			if(isEqual){
				double x = width;
				// Background placement is 32 from the left and 64 above the bottom. On a 540-high
				// slide that gives (32, 476).
				double y = size.height - height * 2.0;
				obj.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
			}else{
				// Centered placement on a 960 by 540 slide gives (464, 254). The clamps below only
				// apply when the slide is narrower or shorter than the icon.
				double x = (size.width - width) / 2.0;	//横坐标
				// 等比例缩放
				double wh = width / height;
				if (x <= 0.0) {
					x = 40.0;
					width = size.width - 80;
					height = width / wh;
				}

				double y = (size.height - height) / 2.0;		//纵坐标
				if (y <= 0.0) {
					y = 30.0;
					height = size.height - 60;
					width = height * wh;
				}

				obj.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
			}
		}

		// (1)写入文档
		ActionList actionList = document.addObject(obj);
		// (2)选取对象
		if(!isEqual)
		select(obj, true, false);

		// The compound is created only once an effect is added, and it starts with the add edit.
		CompoundEdit edit = null;
		MediaObject2 mo = (MediaObject2)obj.getDataByPointer();

		// Media type 3 gets no effect at all; only the add edit is fired.
		boolean isVisualMedia = MediaInserter.getMediaType(mo.getFilePath()) == 3;
		if(!isVisualMedia)
		{
			int index = -1;
			AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
			effect.setEffectTypeAndId(4, 0);
			effect.setRepeatType(obj.getObjectID());
			AnimationItemList aeaList = document.getCurrentPage().getAnimationList();
			// Without sync the user is asked; the background case takes answer 0 without asking.
			// With sync, media flagged animated goes to the scheme and other media to the
			// timeline.
			if(b)
			{
				int okToAddVisible;
				// firstInsert chooses the dialog-parented message over the plain one.
				if (!inSync && !isEqual)
				{
					if (firstInsert)
					{
						firstInsert = false;
						okToAddVisible = MessageBox.showMessage(dialog, "q50388");
					}
					else
					{
						okToAddVisible = MessageBox.show("q50388");
					}
				}
				else
				{
					okToAddVisible = 0;
				}
				// Answer 0 inserts the effect with direction 2 into the scheme. A background
				// effect goes to position 0 with stop-after 999 and continuous play; others go to
				// the end.
				if(okToAddVisible == 0)
				{
					AnimationScheme selectedScheme = aeaList.getScheme();
					AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
					aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
					if(isEqual){
						effect.setDirection(2);
						effect.setStopAfter(999);
						((MediaObject2)obj.getDataByPointer()).setContinuous(true);
					}
					effect.setDirection(2);
					// Example: with 4 effects already present, a normal insertion lands at index 4
					// and a background one at index 0.
					index = (isEqual ? 0 : aeaList.getEffectCount());
					selectedScheme.insert(obj.getObjectID(), effect, index);
					aea.setAfter(selectedScheme.getEffects(), selectedScheme.getOrder());
					if (edit == null)
					{
						edit = new CompoundEdit();
						edit.addEdit(actionList);
					}
					edit.addEdit(aea);
				}
				else//用户选择了"不加动画"
				{
					// 只加入时间线
					effect.setDirection(0);
					// The "no animation" choice still puts the effect on the timeline, with
					// direction 0 and the object as its own target.
					effect.setTargetId(obj.getObjectID());
					if (edit == null)
					{
						edit = new CompoundEdit();
						edit.addEdit(actionList);
					}
					edit.addEdit(aeaList.addEffect(obj.getObjectID(), effect));
				}
				// inSync is cleared after the question path so the next insertion asks again.
				inSync = false;
			}
			else if (((MediaObject2) obj.getDataByPointer()).animated)
			{
				// Synced insertion of animated media goes straight into the scheme with direction
				// 2.
				AnimationScheme selectedScheme = aeaList.getScheme();
				AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
				aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
				effect.setDirection(2);
				selectedScheme.addEffect(obj.getObjectID(),effect);
				aea.setAfter(selectedScheme.getEffects(),selectedScheme.getOrder());
				if (edit == null)
				{
					edit = new CompoundEdit();
					edit.addEdit(actionList);
				}
				edit.addEdit(aea);
			}
			else
			{
				// Synced insertion of other media gets a timeline effect targeting itself.
				effect.setDirection(0);
				effect.setTargetId(obj.getObjectID());
				if (edit == null)
				{
					edit = new CompoundEdit();
					edit.addEdit(actionList);
				}
				edit.addEdit(aeaList.addEffect(obj.getObjectID(), effect));
			}
		}
		// (4)生成撤消点
		String irdPrompt = (operPrompt != null ? operPrompt : "\u63d2\u5165\u58f0\u97f3");
		// The compound, if any, is fired; otherwise the bare add edit is fired under the same
		// label.
		if(edit != null){
			edit.end();
			document.fireUndoableEditUpdate(edit, irdPrompt);
		}
		else{
			document.fireUndoableEditUpdate(actionList, irdPrompt);
		}

		// Announcement and synchronization follow the undo point.
		DropEvent event = new DropEvent(document.getCurrentPage(), 200, obj);
		document.addShapeListener(event);
		synchronizeState(obj);
	}

	/**
	 * 插入影片
	 * @param obj 影片对象
	 * @param operPrompt 操作提示
	 */
	private void insertVideo(ISolidObject obj, String operPrompt) {
		// Inserts a video object at its media size, records the add and, for media flagged
		// animated, its scheme and timeline effects as one undo step.
		MediaObject2 mediaObject = (MediaObject2) obj.getDataByPointer();
		boolean isVisualMedia = MediaInserter.getMediaType(mediaObject.getFilePath()) == 3;
		// Only media flagged animated receives effects; others record just the add.
		boolean isFirst = mediaObject.animated;
		// The media's own size is the starting size for placement.
		double width = mediaObject.getMediaWidth();
		double height = mediaObject.getMediaHeight();
		// A drop insertion keeps the media size at the converted point.
		if (mediaStopped) {
			obj.setStartEnd(pointX, pointY, (float) (pointX + width), (float) (pointY + height));
		} else {
			Dimension size = document.getSlideSize();
			// Example: a 1280 by 720 video on a 960 by 540 slide would start at x -160, so x
			// becomes 40, width 880, height 495 (ratio kept) and y 22.5.
			double x = (size.width - width) / 2.0;	//横坐标
			// 等比例缩放
			double wh = width / height;
			if (x <= 0.0) {
				x = 40.0;
				width = size.width - 80;
				height = width / wh;
			}

			double y = (size.height - height) / 2.0;		//纵坐标
			if (y <= 0.0) {
				y = 30.0;
				height = size.height - 60;
				width = height * wh;
			}

			obj.setStartEnd((float) x, (float) y, (float) (x + width), (float) (y + height));
		}

		// (1)写入文档
		ActionList actionList = document.addObject(obj);
		// (2)选取对象
		CompoundEdit compositeAction = null;
		// The object is selected before the availability check, so it stays selected even when
		// playback is unavailable.
		select(obj, true, false);

		// When media is unavailable, the bare add is fired, c10387 is shown and no effect is
		// added.
		if (MediaObject2.isUnavailable()) {
			String prompt = (operPrompt != null ? operPrompt : "\u63d2\u5165\u5f71\u7247");
			document.fireUndoableEditUpdate(actionList, prompt);
			MessageBox.show("c10387");
			return;
		}
		int index = -1;
		// Media type 3 is asked q51413 and others q50367; synced calls take answer 0.
		if (isFirst) {
			int question;
			if (!inSync)
			{
				if (isVisualMedia) question = MessageBox.show("q51413");
				else question = MessageBox.show("q50367");
			}
			else question = 0;
			AnimationItemList aeaList = document.getCurrentPage().getAnimationList();
			// Answer 0 adds an effect of type 4 id 0 with direction 2 to the scheme.
			if (question == 0) {
				AnimationScheme selectedScheme = aeaList.getScheme();
				AnimationEdit aea = new AnimationEdit(aeaList, document, 1);
				aea.setBefore(selectedScheme.getEffects(), selectedScheme.getOrder());
				// 刚插入的对象加入动画方案
				AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
				effect.setDirection(2);
				effect.setEffectTypeAndId(4, 0);
				effect.setRepeatType(obj.getObjectID());
				selectedScheme.addEffect(obj.getObjectID(),effect);

				aea.setAfter(selectedScheme.getEffects(),
						selectedScheme.getOrder());
				if (compositeAction == null) {
					compositeAction = new CompoundEdit();
					compositeAction.addEdit(actionList);
				}
				compositeAction.addEdit(aea);
			}
			// 添加到时间线
			if (compositeAction == null) {
				compositeAction = new CompoundEdit();
				compositeAction.addEdit(actionList);
			}
			// Every animated insertion also gets a timeline effect of type 4 id 1 targeting the
			// object, whatever the answer.
			AnimationEffect effect = new AnimationEffect(document.getCurrentPage().getModel());
			effect.setDirection(0);
			effect.setEffectTypeAndId(4, 1);
			effect.setRepeatType(obj.getObjectID());
			effect.setTargetId(obj.getObjectID());
			compositeAction.addEdit(aeaList.addEffect(obj.getObjectID(), effect));
			// inSync is reset only on the animated path.
			inSync = false;
		}

		// The compound, or the bare add edit, is fired under the same fixed label.
		if (compositeAction != null) {
			compositeAction.end();
			document.fireUndoableEditUpdate(compositeAction, "\u63d2\u5165\u5f71\u7247");
		}
		else document.fireUndoableEditUpdate(actionList, "\u63d2\u5165\u5f71\u7247");
		DropEvent event = new DropEvent(document.getCurrentPage(), 200, obj);
		document.addShapeListener(event);
		synchronizeState(obj);
	}

	/**
	 * 重写显示自定义的OLE对象
	 * @param operPrompt 操作提示
	 */
	@Override
	public void displayOLE(ISolidObject solidObject, String operPrompt) {
		// A null prompt gets a fixed default label.
		if (operPrompt == null) {
			operPrompt = "\u63d2\u5165\u5bf9\u8c61";
		}

		// 把对象添加到画布并置为选择状态
		document.setEditingObject(null);
		// The editing object and every other selection are cleared before the OLE object is
		// selected.
		deSelectAll();
		solidObject.setSelected(view, true);

		// 显示对象
		double w = solidObject.getWidth(),
		h = solidObject.getHeight();
		// This local hides the field with the same name but reads the same model through getModel.
		DocumentModel document = (DocumentModel)getModel();
		// Page size takes orientation into account through getCurrentPageSize.
		Dimension size = getCurrentPageSize();

		// Example: a 1000 by 500 object on a 960 by 540 page would start at x -20, so x becomes
		// 40, width 880 and height (int)(880 / 2) = 440, then y is 50. The clamped sizes are
		// truncated to whole units.
		double x = (size.width - w) / 2.0;		//横坐标
		double wh = w / h;				//获取显示对象的比例。
		// 等比例缩放
		boolean defineInt = x <= 0;
		x = defineInt ? 40 : x;
		w = defineInt ? size.width - 80 : w;
		h = defineInt ? (int)(w / wh) : h;

		double y = (size.height - h) / 2.0;		//纵坐标
		defineInt = y <= 0;
		y = defineInt ? 30 : y;
		h = defineInt ? size.height - 60 : h;
		w = defineInt ? (int)(h * wh) : w;

		// setStartEnd takes corner coordinates, so width and height are added to x and y.
		solidObject.setStartEnd((float)x, (float)y, (float)(w+x), (float)(h+y));

		// addObjects posts its own DropEvent; the edit it returns is fired here under the prompt.
		ActionList actionList = addObjects(new ISolidObject[]{solidObject});
		// 生成撤消点
		fireUndoableEditUpdate(actionList, operPrompt);

		SlideEditorPanel presentEditor = document.getViewport();
		if(presentEditor != null){
			// Draw types 0, 1 and 3 become 2, type 6 becomes 5, and other types stay.
			int type = presentEditor.getDrawType();
			if( type != 1 && type != 3 && type != 0){
				if (type == 6) {
					presentEditor.setDrawType(5);
				}
			}
			else {
				presentEditor.setDrawType(2);
			}
		}

		// The state event carries no objects and a false flag.
		if (view != null) getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(view, null, false));
		// 刷新任务窗格
		synchronizeState(new ISolidObject[]{solidObject});
	}

	/**
	 * The wrapped document.
	 */
	private DocumentModel doc;

	/**
	 * Insert a new chart.
	 */
	public void insertChart() {
		// A chart already in fill mode is being edited, so stopAll is skipped to keep that edit
		// alive.
		boolean editChart = false;
		// Only the first selected child is checked for a chart.
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
		if (objs != null) {
			if (objs[0].getDataByPointer() != null && objs[0].getDataByPointer() instanceof ChartObject) {
				ChartControl ctrl = ((ChartObject) objs[0].getDataByPointer()).getChartEditor();
				if (ctrl != null && ctrl.getFillMode() != -1)
					editChart = true;
			}
		}
		if (!editChart)
			stopAll();

		// Modes 0, 1 and 3 also clear the editing shape before switching to zoom mode 2.
		SlideEditorPanel view = doc.getViewport();
		if (view.getCurrentMode() == 1
				|| view.getCurrentMode() == 3
				|| view.getCurrentMode() == 0) {
			doc.setEditingShape(null);
			view.setModeZoom(2);
		} else if (view.getCurrentMode() == 6) {
			view.setModeZoom(5);
		}

		// A null result from ChartUtils.editChart ends the method with nothing inserted.
		SolidContentInterface surfaceChart = ChartUtils.editChart(doc.getDocument(), this);
		if (surfaceChart == null)
			return;
		ISolidObject obj = getSolidObject(surfaceChart);
		// The default chart is 360 by 216 points, converted to pixels, placed at (97, 83).
		float w = 360, h = 216;
		obj.setBounds(97, 83, w * DlgUtility.POINT_TO_PIXEL, h * DlgUtility.POINT_TO_PIXEL);
		surfaceChart.setSolidObject(obj);
		// Fill and line attribute libraries are copied with visibility off.
		obj.setFillAttLib(obj.getFillInfo().copyAttLib(obj.getShareAttLib(), obj.getFillAttRow(), obj.getFillAttLib(), false));
		obj.setLineOtherLib(
				obj.getLineInfo().copyAttLib(obj.getShareAttLib(), obj.getFillAttRow(), obj.getLineOtherLib(), false));
		// The chart is selected, added, fired, synchronized and then opened for editing in the
		// view, in that order.
		select(obj, true);
		ActionList undo = addObject(obj);
		doc.fireUndoableEditUpdate(undo, "\u63d2\u5165\u56fe\u8868");
		synchronizeState(obj);

		ShapeEditView view1 = (ShapeEditView) getView();
		view1.beginEdit(obj, false);
	}

	/**
	 * Add the given object to the view, centered on the page.
	 * 
	 * @param obj
	 *            the object to be added
	 * @param undoStr
	 *            the text for recording the undo step
	 */
	@Override
	public void addGraphObject(ISolidObject obj, String undoStr) {
		// Centers the object without shrinking it; only the position is clamped to 40 or 30.
		// Example: a 1000-wide object on a 960-wide slide gets x 40 and runs past the right edge.
		Dimension size = doc.getSlideSize();

		float x = (size.width - obj.getWidth()) / 2;
		float y = (size.height - obj.getHeight()) / 2;

		if (x <= 0)
			x = 40;
		if (y <= 0)
			y = 30;

		obj.setXY(x, y);
		ActionList undo = doc.addObject(obj);
		select(obj, true, false);

		// A SlideEvent with code 200 is set as the document's action sink instead of posting a
		// DropEvent.
		SlideEvent event = new SlideEvent(doc.getCurrentPage(), 200, obj);
		doc.setActionSink(event);
		doc.fireUndoableEditUpdate(undo, undoStr);
		synchronizeState(obj);
	}

	/**
	 * Get the size of the page of the current sheet.
	 * 
	 * @return The size.
	 */
	public Dimension getCurrentPageSize() {
		// Kinds 2, 3 and 5 follow the document's orientation, and every other kind returns the
		// slide size unchanged.
		SheetModel sheet = ((DocumentModel) getModel()).getCurrentPage();
		if (sheet != null) {
			int eOG = sheet.getKind();
			if (eOG == 3 || eOG == 5 || eOG == 2) {
				Dimension d = doc.getSlideSize();
				// For those kinds, a document that is not landscape gets width and height swapped.
				// Example: 960 by 540 becomes 540 by 960.
				if (!getDocument().isLandscape())
					return new Dimension((int) d.getHeight(), (int) d.getWidth());
				return d;
			}
		}
		return doc.getSlideSize();
	}

	/**
	 * Prefers the document held in doc, then the model's document, then the inherited sheet.
	 */
	@Override
	public DoorData getActiveCellSheet() {
		if (doc != null)
			return doc.getDocument();
		if (model != null)
			return ((DocumentModel) model).getDocument();
		else
			return super.getActiveCellSheet();
	}

	/**
	 * Passes the changed attributes of the given place holders on to the
	 * holders that follow them.
	 */
	@Override
	public void updateHolder(ISolidObject[] shapes, int action) {
		// Null or empty input returns at once.
		if (shapes == null || shapes.length == 0)
			return;
		// Action bits: 1 position, 2 shape type, 4 rotation, 8 text size and 0x10 text refresh.
		// Each set bit first marks the matching modify flag on the source shape itself.
		for (int i = 0; i < shapes.length; i++) {
			ISolidObject shape = shapes[i];
			if ((action & 2) != 0) {
				shape.setShapeTypeModify(true);
			}
			if ((action & 1) != 0) {
				shape.setPositionModify(true);
			}
			if ((action & 4) != 0) {
				shape.setRotateModify(true);
			}
			// Only holders with a parent sheet pass changes on; the parent's kind picks the
			// branch.
			if (shape.getParent() != null && shape.isHolder()) {
				int eOG = shape.getParent().getKind();
				// Kinds 0, 1 and 6 with content pictures pass changes to each dependent sheet. Bit
				// 2 is handled on its own branch; bits 1, 4, 8 and 0x10 are handled only when bit
				// 2 is clear. Example: action 3 on this path updates the shape type only.
				if ((eOG == 1 || eOG == 6 || eOG == 0) && ShapeUtil.hasContentPicture(doc)) {
					SlideLayout slideLayout = (SlideLayout) shape.getParent();
					SheetModel[] parents = slideLayout.getDependentSheets();
					if (parents != null) {
						// The holder's layout position and placeholder type select the matching
						// holder on each dependent sheet.
						int holderPosition = shape.getLayoutPosition();
						int hloderType = shape.getPlaceHolderType();
						// Field placeholders are found by child index, others by layout position.
						boolean flag = ShapeUtil.isFieldType(hloderType);
						for (SheetModel parent : parents) {
							int pos = hloderType;
							// Presentation slides use the converted placeholder code.
							if (parent.isPresentation()) {
								pos = ShapeUtil.toNewCode(hloderType);
							}

							// allowSynPicture is true when the layout type allows the placeholder
							// at that position, checked on a draw-delegate sheet's own layout or
							// on a presentation slide's layout.
							boolean allowSynPicture = ((parent.isDrawDelegate()
									? ShapeUtil.isAnimationAllowed(((SlideLayout) parent).getLayoutType(),
											holderPosition, pos)
									: false) || (parent.isPresentation() ? ShapeUtil.isAnimationAllowed(
											((SlideLayout) parent.getLayout()).getLayoutType(),
											holderPosition, pos) : false));

							// Shape-type changes copy the type and the adjust values to each
							// matching holder that has not been changed by hand. Every change also
							// asks for a content resize.
							if ((action & 2) != 0) {
								int[] adj = shape.getShapeByPointer().getAdj();
								// For non-field holders on sheets of kind 0, position 0 updates
								// the single holder at that position, while position 1 updates
								// every layout holder at a position above 0.
								if (!flag && eOG != 1 && eOG != 6) {
									if (holderPosition == 0) {
										ISolidObject s = (parent).findByLayoutPosition(holderPosition);
										if (s != null && !s.isShapeTypeModify()) {
											if (s.getShapeType() != shape.getShapeType()) {
												s.setShapeType(shape.getShapeType(), 1);
												s.setWantResetContentSize();
											}
											IBaseShape baseShape = s.getShapeByPointer();
											if (!ArrayUtils2.equalArrays(baseShape.getAdj(), adj)) {
												baseShape.setAdj(adj);
												s.setWantResetContentSize();
											}
										}
									} else if (holderPosition == 1) {
										ISolidObject[] animated = (parent).getLayoutHolders();
										if (animated != null && animated.length > 0) {
											for (int j = 0; j < animated.length; j++) {
												ISolidObject animation = animated[j];
												if (animation != null && !animation.isShapeTypeModify()) {
													if (animation.getLayoutPosition() > 0) {
														if (animation.getShapeType() != shape.getShapeType()) {
															animation.setShapeType(shape.getShapeType(), 1);
															animation.setWantResetContentSize();
														}
														IBaseShape shape2 = animation.getShapeByPointer();
														if (!ArrayUtils2.equalArrays(shape2.getAdj(), adj)) {
															shape2.setAdj(adj);
															animation.setWantResetContentSize();
														}
													}
												}
											}
										}
									}
								} else {
									// Field holders, and sheets of kinds 1 and 6, look up one
									// target holder.
									ISolidObject s = null;
									if (flag) {
										s = (parent).getChild(pos);
									} else {
										s = (parent).findByLayoutPosition(holderPosition);
									}
									if (s != null && !s.isShapeTypeModify()) {
										if (s.getShapeType() != shape.getShapeType()) {
											s.setShapeType(shape.getShapeType(), 1);
											s.setWantResetContentSize();
										}
										IBaseShape baseShape = s.getShapeByPointer();
										if (!ArrayUtils2.equalArrays(baseShape.getAdj(), adj)) {
											baseShape.setAdj(adj);
											s.setWantResetContentSize();
										}
									}
								}
							} else {
								// Without bit 2, the same target lookup is followed by position,
								// text-size, rotation and refresh updates.
								ISolidObject s = null;
								if (flag) {
									s = (parent).getChild(pos);
								} else {
									s = (parent).findByLayoutPosition(holderPosition);
								}
								if (s != null) {
									// Position goes only to holders whose position was not changed
									// by hand. Presentation slides take the layout bounds,
									// corrected to the picture bounds for picture holders.
									if ((action & 1) != 0 && !s.isPositionModify()) {
										if (parent.isPresentation()) {
											SlideUtils.applyLayoutBounds(doc, parent, s);
											if (s.getDataByPointer() instanceof PictureObject) {
												Rectangle2D bounds = SlideUtils.getPictureBounds(s.getDataByPointer(),
														s);
												if (bounds != null) {
													s.setBounds((float) bounds.getX(),
															(float) bounds.getY(), (float) bounds.getWidth(),
															(float) bounds.getHeight());
												}
											}
										} else {
											// Other sheets copy the source bounds only when
											// allowSynPicture holds.
											if (allowSynPicture)
												s.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
										}
									}

									// 同步文本大小
									if ((action & 8) != 0
											&& s.getDataByPointer() instanceof TextContent) {
										// The text size in the holder's attributes is compared
										// with the size in its text document; on a mismatch the
										// text is resized, refitted and a cell change is fired.
										int textSize = CellAttributes.getMode(s.getShareAttLib(), s.getTextAttRow(),
												s.getTextAttLib());
										TextContent textContent = (TextContent) s.getDataByPointer();
										int eleTextSize = textContent.getLayer().getTextDocument().getAttrTable()
												.getTextSize(textContent.getOrCreateModel());
										if (textSize != eleTextSize) {
											app.sheet.edit5.EditorHelper.adjustTextSizeToShape(textContent.getLayer().getTextDocument(), s);
											TextAutoFitter.resetAndAdjust(s, getView());
											app.sheet.edit5.EditorHelper.fireCellChange(s.getCellObjectSheet(), s);
										}
									}

									// Rotation skips holders rotated by hand and PGFreeTable
									// holders with content.
									if ((action & 4) != 0 && !s.isRotateModify()) {
										if (!s.isPGFreeTable()||!s.hasContent()) {
											// Kind 0 copies rotation only when allowSynPicture
											// holds; other kinds copy it unless the holder holds
											// media.
											if (eOG == 0) {
												if (allowSynPicture)
													s.setRotateAngle(shape.getRotateAngle());
											} else {
												if (!(s.getDataByPointer() instanceof MediaObject2)) {
													s.setRotateAngle(shape.getRotateAngle());
												}
											}
										}
									}

									// Bit 0x10 marks type-7 text holders dirty and refits their
									// text.
									if ((action & 0x10) != 0) {
										if (s.getObjectType() == 7
												&& s.getDataByPointer() != null) {
											((TextContent) s.getDataByPointer()).markDirty();
											TextAutoFitter.adjustTextSize(s, view, 2);
										}
									}
								}
							}
						}
					}
				} else if ((eOG == 0 || eOG == 1) && !ShapeUtil.hasContentPicture(doc)) {
					// Kinds 0 and 1 without content pictures update the slides whose layout id
					// equals the holder's sheet id, using findPlaceHolder.
					int id = shape.getParent().getSheetId();
					int count = doc.getSlideCount();
					for (int j = 0; j < count; j++) {
						PresentationSlide slide = doc.getSlide(j);
						if (slide.getLayoutId() == id) {
							ISolidObject s = findPlaceHolder(shape, slide, action);
							if (s != null) {
								if ((action & 2) != 0 && !s.isShapeTypeModify()) {
									s.setShapeType(shape.getShapeType(), 1);
								}
								// Here each bit is handled on its own, so action 3 updates both
								// position and shape type.
								if ((action & 1) != 0 && !s.isPositionModify()) {
									s.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
								}

								// 同步文本大小
								if ((action & 8) != 0
										&& s.getDataByPointer() instanceof TextContent) {
									int textSize = CellAttributes.getMode(s.getShareAttLib(), s.getTextAttRow(),
											s.getTextAttLib());
									TextContent textContent = (TextContent) s.getDataByPointer();
									int eleTextSize = textContent.getLayer().getTextDocument().getAttrTable()
											.getTextSize(textContent.getOrCreateModel());
									if (textSize != eleTextSize) {
										app.sheet.edit5.EditorHelper.adjustTextSizeToShape(textContent.getLayer().getTextDocument(), s);
										TextAutoFitter.resetAndAdjust(s, getView());
										app.sheet.edit5.EditorHelper.fireCellChange(s.getCellObjectSheet(), s);
									}
								}

								if ((action & 4) != 0 && !s.isRotateModify()) {
									s.setRotateAngle(shape.getRotateAngle());
								}

								if ((action & 0x10) != 0) {
									if (s.getObjectType() == 7
											&& s.getDataByPointer() != null) {
										((TextContent) s.getDataByPointer()).markDirty();
										TextAutoFitter.adjustTextSize(s, view, 2);
									}
								}
							}
						}
					}
				} else if (eOG == 3) {
					// Kind 3 updates the object at each slide index. Position and rotation are
					// copied without checking the modify flags.
					int count = doc.getSlideCount();
					for (int j = 0; j < count; j++) {
						ShapeCollection master = doc.getObjectAtIndex(j);
						ISolidObject s = null;
						if (master == null)
							continue;
						int position = shape.getPlaceHolderType();
						boolean flag = ShapeUtil.isFieldType(position);
						// Field holders are found by child index under the converted code; others
						// use findPlaceHolder.
						int pos = ShapeUtil.toNewCode(position);
						if (flag) {
							s = master.getChild(pos);
						} else {
							s = findPlaceHolder(shape, master, action);
						}

						if (s != null) {
							if ((action & 2) != 0 && !s.isShapeTypeModify()) {
								s.setShapeType(shape.getShapeType(), 1);
							}
							if ((action & 1) != 0) {
								s.setBounds(shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight());
							}
							if ((action & 4) != 0) {
								s.setRotateAngle(shape.getRotateAngle());
							}
						}
					}
				} else if (eOG == 4) {
					// Kind 4 only marks slide holders as modified by hand.
					if (shape.isSlideHolder()) {
						if ((action & 2) != 0)
							shape.setShapeTypeModify(true);
						if ((action & 1) != 0)
							shape.setPositionModify(true);
						if ((action & 4) != 0)
							shape.setRotateModify(true);
					}
				} else if (eOG == 5) {
					// Kind 5 marks only handout holders; other shapes are skipped.
					if (!SlideUtils.isHandoutHolder(shape))
						continue;
					if ((action & 2) != 0)
						shape.setShapeTypeModify(true);
					if ((action & 1) != 0)
						shape.setPositionModify(true);
					if ((action & 4) != 0)
						shape.setRotateModify(true);
				}
			}
		}
	}

	/**
	 * Resets the click and mouse-over actions of the shape according to its
	 * shape type.
	 * 
	 * @param shape
	 * 
	 */
	private void resetShapeActions(ISolidObject shape) {
		// Rebuilds the click and mouse-over actions of an action-button shape in shape types 189
		// to 200, using the shape type to pick the action kind.
		int shapeType = shape.getShapeType();
		ChartElement actionClick = null;
		ChartElement actionMove = null;
		// New actions are created only when both are missing.
		if (shape.getActionClickByPointer() == null || shape.getActionMoveByPointer() == null) {
			if (shape.getActionClickByPointer() == null && shape.getActionMoveByPointer() == null) {
				actionClick = new ChartElement(shape.getCellObjectSheet(), 0);
				actionMove = new ChartElement(shape.getCellObjectSheet(), 1);
			}
		} else {
			// Existing actions are replaced by copies made with DoorsUtil.copyObject, so the shape
			// no longer shares the originals.
			actionClick = shape.getActionClickByPointer();
			actionMove = shape.getActionMoveByPointer();
			actionClick = (ChartElement) DoorsUtil.copyObject(actionClick, actionClick.getSheetIndex(),
					29, actionClick.getSheetIndex(),
					29, 1);
			actionMove = (ChartElement) DoorsUtil.copyObject(actionMove, actionClick.getSheetIndex(),
					29, actionClick.getSheetIndex(),
					29, 1);
		}
		// The actions are stored on the shape before they are configured.
		shape.setActionClickByPointer(actionClick);
		shape.setActionMoveByPointer(actionMove);
		int nTarget = 0;
		// Types 189, 191, 192, 198 and 200 get an enabled click in state 0. Type 199 gets a
		// highlighted click with action mode 2. Other types keep the actions unchanged.
		switch (shapeType) {
		case 189:
		case 191:
		case 192:
		case 198:
		case 200:
			actionClick.setState(0);
			actionClick.setEnabled(true);
			break;
		case 190:
		case 193:
		case 194:
		case 195:
		case 196:
		case 197:
			// Types 190 and 193 to 197 get state 1 with a target index into
			// LinkPanelBox.EXTERN_TARGET.
			actionClick.setState(1);
			// Mapping: 193 gives 0, 194 gives 1, 190 and 196 give 2, 195 gives 3 and 197 gives 4.
			// Example: type 196 gets target index 2 and the name EXTERN_TARGET[2].
			if (shapeType == 194) {
				nTarget = 1;
			} else if (shapeType == 193) {
				nTarget = 0;
			} else if (shapeType == 190 || shapeType == 196) {
				nTarget = 2;
			} else if (shapeType == 195) {
				nTarget = 3;
			} else if (shapeType == 197) {
				nTarget = 4;
			}
			actionClick.setTargetIndex(nTarget);
			actionClick.setTargetName(LinkPanelBox.EXTERN_TARGET[nTarget]);

			// The click's border state is reused when present, otherwise created and stored.
			BorderState state = null;
			if (actionClick.getBorderState() != null) {
				state = actionClick.getBorderState();
			} else {
				state = new BorderState();
				actionClick.setBorderState(state);
			}
			state.setSheet(shape.getCellObjectSheet());
			// The link keeps its current index with the click's target address; tip and title are
			// off and enter and exit modes are 2.
			state.setLink(state.getLinkIndex(), 1, actionClick.getTargetAddress());
			state.setShowTip(false);
			state.setShowTitle(false);
			state.setEnterMode(2);
			state.setExitMode(2);
			actionClick.setEnabled(true);
			break;
		case 199:
			actionClick.setHighlightClick(true);
			actionClick.setActionMode(2);
			actionClick.setEnabled(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a holder's placeholder type to the matching object on a sheet. Types 1 and 2 use the
	 * title or main object, types 3 and 10 use children 15 and 16, and types 4 and 5 use children
	 * 11 and 12. Any other type gives null.
	 */
	private ISolidObject findPlaceHolder(ISolidObject shape, SheetModel sheet, int action) {
		ISolidObject s = null;
		int position = shape.getPlaceHolderType();
		// Types 1 and 2 return null for a position change when the sheet's fill type code is 0.
		if (position == 1) {
			if (sheet.getFillTypeCode() == 0 && (action & 1) != 0)
				return null;
			s = ((PresentationSlide) sheet).getTitleObject();
		} else if (position == 2) {
			if (sheet.getFillTypeCode() == 0 && (action & 1) != 0)
				return null;
			s = ((PresentationSlide) sheet).findMainObject();
		}

		// Types 3 and 10 find a child only when the fill type code is 0; otherwise null is
		// returned.
		if (position == 3) {
			if (sheet.getFillTypeCode() == 0) {
				s = sheet.getChild(15);
				return s;
			}
		} else if (position == 10) {
			if (sheet.getFillTypeCode() == 0) {
				s = sheet.getChild(16);
				return s;
			}
		} else if (position == 4) {
			// Types 4 and 5 return their children whatever the fill type.
			return sheet.getChild(11);
		} else if (position == 5) {
			return sheet.getChild(12);
		}
		return s;
	}

	/**
	 * Shows the context menu with trigger type 0.
	 */
	@Override
	public void popupMenu(Object owner, int id, Point point, boolean popup, boolean nofill, Component cmpFrom) {
		popupMenu(owner, id, point, popup, nofill, cmpFrom, 0);
	}

	/**
	 * 弹出指定操作的右键菜单.
	 */
	@Override
	public int popupMenu(Object target, int handleType, Point aPoint, boolean aboolean, boolean refType, Component invoker, int triggerType) {
		// Returns the menu id that was shown, or -1 when nothing was shown. Trigger type 0 shows
		// menus directly; trigger type 2 toggles touch bars.
		int res = -1;
		// With refType false, the target and handle come from a ShapeCursor at an anchor computed
		// from the selection, not from the arguments.
		if (!refType) {
			// The view's mediator supplies the selection when a view exists.
			ISolidObject[] selectedArray = null;
			if (this.view != null) {
				selectedArray = this.view.getMediator().getSelectedObjects();
			} else {
				selectedArray= getSelectedObjects();
			}
			ISolidObject ref = null;
			if (selectedArray != null) {
				// The anchor starts at Float.MAX_VALUE so the first compared x always wins.
				float x = Float.MAX_VALUE;
				float y = Float.MAX_VALUE;
				int length = selectedArray.length;
				for (int i = 0; i < length; i++) {
					ISolidObject obj = selectedArray[i];
					// Type-20 selections anchor at their parent's center point.
					if (obj.getObjectType() == 20)
					{
						ISolidObject par = (ISolidObject) obj.getParentObject();
						if(null != par){
							Point2D pt = par.getFinalCenterPoint(1, 1, null);
							x = (float) pt.getX();
							y = (float) pt.getY();
						}
						
					}
					else
					{
						// Other selections anchor at the leftmost object, taking its y as well.
						// Example: A at (100, 50) and B at (40, 200) give (40, 200).
						if (obj.getX() < x) {
							x = obj.getX();
							y = obj.getY();
						}
					}
					// ref ends up as the last selected object, not the anchor object.
					ref = selectedArray[i];
				}
				aPoint.setLocation(x, y);
			}
			// The anchor is converted from model to view coordinates with the view's scales and
			// location.
			if (this.view != null) {
				aPoint.setLocation(ShapeUtils.modelToView(aPoint, this.view.getViewScale(), this.view
						.getViewScale()
						/ this.view.getWHScale(), this.view.getViewLocation()));
			}
			// Handle type 14 is asked for at the anchor.
			ShapeCursor cursor = ShapeCursor.create(ref, 14, aPoint);
			target = cursor.getObject();
			handleType = cursor.getHandleType();
		}
		DocumentModel model = ((DocumentModel) getModel());
		SlideEditorPanel panel =model.getViewport();
		int mode= panel.getCurrentMode() ;
		// Modes 0, 1 and 3 set the editor context to 2 when the document has locks and to 0
		// otherwise.
		if(mode == 3 || mode == 0 || mode == 1){
			if(model.getLockCount() >= 1){
				panel.getEditorContext().setMode(2);
			}else {
				panel.getEditorContext().setMode(0);
			}

		}
		
		Container item = (Container) this.view;
		
		// Comments always get menu 99.
		if(target instanceof Comment2){
			DocumentModel document2 = (DocumentModel) getModel();
    		ShapeContextMenu comMenu= new ShapeContextMenu(document2.getViewport().getApp());
    		res = 99;
    		comMenu.showAt(res, item, aPoint.x, aPoint.y);
    		return res;
			
		}
		
		// The target is cast to a shape from here on.
		ISolidObject obj = (ISolidObject) target;
		// With no target, menu 24 needs an active selection; otherwise -1 is returned.
		if(obj==null){
		    DocumentModel document2 = (DocumentModel) getModel();
		    if(document2.getActiveSelection() == null){
				return -1;
			}
		    
		    ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document2.getViewport().getApp());
		    // Trigger type 2 shows touch bar 74 when none is showing and hides it when one is.
		    if (triggerType == 0) 
		    {
				shapeContextMenu.showAt(24, item, aPoint.x, aPoint.y);
		    } 
		    else if (!this.isFingerBarShow() && triggerType == 2)
		    {
		    	InstantBar bar = this.document.getViewport().showInstantBar(74,null);
		    	bar.show((Container) item, aPoint.x, aPoint.y);
		    	if(bar instanceof ContextBar)
		    		((ContextBar)bar).setContext(24);
		    	this.setFingerBarShow(true);
		    }
		    else if(this.isFingerBarShow()){
		    	this.setFingerBarShow(false);
		    }
		    // res is 24 for every trigger type here, even when only the touch bar was toggled.
		    res = 24;
		}else{

			// 按选中子对象的类型决定弹出菜单所对应的对象
			ISolidObject[] selectObjs = this.getSelectedObjects();
			// A selected child of type 3, 5, 6 or 12 replaces the target, so menus follow the
			// child rather than its group.
			if (selectObjs != null) {
				ISolidObject parent = ShapeObjectUtils
						.getSelectedChildren(selectObjs)[0];
				if (parent != null && (parent.getObjectType() == 5
						|| parent.getObjectType() == 6 || parent.getObjectType() == 12 
						|| parent.getObjectType() == 3))
					obj = parent;
			}
			// Handle 15 on a text object shows the table menu, relative to the text editor's
			// position.
			if (handleType == 15 && obj.getDataByPointer() instanceof TextContent){
			    TextContent textContent = (TextContent) obj.getDataByPointer();
			    TextEditor textEditor = textContent.getLayer();
				TableContextMenu menu = (TableContextMenu) textEditor.getMenuOwner()
						.getTableMenu();
				return menu.buildMenu(textEditor, aPoint.x - textEditor.getX(), aPoint.y
						- textEditor.getY(), triggerType);
			}
			// Several selected objects, none a path, are handled like the listed types below.
			boolean isOle = false;
			int type = obj.getObjectType();
			if (selectObjs != null && selectObjs.length > 1 && type != 20)
			    isOle = true;
			// Click and mouse-over actions start from the target and are replaced by those of a
			// selected group member, if any.
			ChartElement eClick = obj.getActionClickByPointer();
			ChartElement eMove = obj.getActionMoveByPointer();

			boolean supportClick = false;
			boolean isMouseMove = false;
			boolean supportHlink = false;
			ISolidObject realObj = null;
			if (obj.isGroup()) {
				ISolidObject[] objs = obj.getObjects();
				int length = objs.length;
				for (int i = 0; i < length; i++) {
					if (objs[i].isSelected()) {
						realObj = objs[i];
						break;
					}
				}
				if(realObj != null)
				{
					eClick = realObj.getActionClickByPointer();
					eMove = realObj.getActionMoveByPointer();
				}
			}
			// Without a selected group member the target itself provides the hyperlink.
			if (realObj == null)
				realObj = obj;
			if (realObj.getHyperLinkByPointer() != null)
			{
				supportClick = true;
				supportHlink = true;
				BorderState hb = (BorderState) realObj.getHyperLinkByPointer();
				// A hyperlink enables click and hyperlink entries, except that link type 1 with
				// target type 2 and display mode 2, or a click action of index 4, disables the
				// hyperlink entry.
				if (hb.getLinkType() == 1 && hb.getTargetType() == 2
						&& hb.getDisplayMode() == 2)
					supportHlink = false;
				else if (eClick != null && eClick.getIndex() == 4)
					supportHlink = false;
			}
			// A click in state 1 enables click. Otherwise a mouse-over in state 1 marks
			// mouse-over.
			if (eClick != null && eMove != null) {
								
				if (eClick.getState() == 1)
					supportClick = true;
				else if (eMove.getState() == 1)
					isMouseMove = true;
				// Mode 9 disables both.
				if(mode == 9){
					supportClick = false;
					isMouseMove = false;
				}

				// A click in state 1 with index 6 clears the hyperlink entry, and any index above
				// 6 sets it.
				if(eClick.getState() == 1 && eClick.getIndex() == 6)
					supportHlink = false;
				if(eClick.getState() == 1 && eClick.getIndex() > 6)
					supportHlink = true;
			}
			// A group without a selected member supports neither click nor mouse-over.
			boolean flag = false;
			if(obj.isGroup())//如果是组合对象，且内部没有选中项，不支持动画。
			{
				ISolidObject[] objs = obj.getObjects();
				
				for (ISolidObject object : objs) 
				{
					if (object.isSelected()) 
					{
						flag = true;
						break;
					}
				}
				if(!flag)
				{
					supportClick = false;
					isMouseMove = false;
				}
				
			}
			// Text, drawing and other listed types share one menu family.
			if (isOle || type == 7 || type == 1 || type == 10 || type == 0 || type == 17 || type == 2
					|| type == 15 || type == 16 || type == 24 || type == 22 || type == 31 || type == 32
					|| type == 36) {
				
				// Line edit with handle types 21 to 24 uses the inherited menu for curve points.
				if (this.view != null && aboolean && view.isLineEdit()
						&& handleType > 20
						&& handleType < 25) {
					res = super.popupMenu(obj, handleType, aPoint, aboolean, refType,
							view.getComponent(), triggerType);
				}else
				{
					if (eClick != null) {
						if (eClick.getPalette() != null && eClick.getIndex() < 5)
							document.getViewport().getApp().getActionManager().setSelectedFlag(134, false);
					} else{
						document.getViewport().getApp().getActionManager().setSelectedFlag(134, supportHlink);
					}
					// Flags 135 and 134 carry supportClick and supportHlink to the menu built
					// below.
					document.getViewport().getApp().getActionManager().setSelectedFlag(135, supportClick);
					document.getViewport().getApp().getActionManager().setSelectedFlag(134, supportHlink);
					 
					// A group whose selected member is of type 8 gets menu 27.
					if (obj.isGroup()&&realObj!=null&&realObj.getObjectType()==8)
				     {
				    	res = 27;						
						ShapeContextMenu menuJalsaLio = new ShapeContextMenu(document.getViewport().getApp());							
						if (triggerType == 0) {
							menuJalsaLio.showAt(res, item, aPoint.x, aPoint.y);
						}						
						return res;
				     }
				   // PGFreeTable objects get menu 100 plus instant bar 4 anchored in the view.
				   if(obj.isPGFreeTable()){
					    res = 100;						
						ShapeContextMenu menuJalsaLio = new ShapeContextMenu(document.getViewport().getApp());							
						if (triggerType == 0) {
							menuJalsaLio.showAt(res, item, aPoint.x, aPoint.y);
						}	
						InstantBar bar= document.getViewport().showInstantBar(4,menuJalsaLio); 
						Container anchor = getView() != null ? getView().getComponent()
								: item;
					    bar.show(anchor, aPoint.x, aPoint.y);
					   return res;
				    }
				   

					
				   // The default menu id is 25; a node object of a texture shape type gets 87.
				   res = 25;
					
				    if (obj != null && obj.getNodeType() != 0){
				    	 if (app.shape.ShapeUtil.isTextureShapeType(obj.getShapeType()))
						 res = 87;
				    }
				    // JalsaLio text objects enable flag 138 when they have a data pointer.
				    if ( obj != null && obj.isJalsaLio() && type == 7){
				    	document.getViewport().getApp().getActionManager().setSelectedFlag(138, obj.getDataPointer() != -1);	
				    }
					// Curves of line type 3 disable flags 356 and 552.
					if(obj.getShapeByPointer() instanceof CurveLine)
					{
						CurveLine curve = (CurveLine) obj.getShapeByPointer();
						document.getViewport().getApp().getActionManager().setSelectedFlag(356, curve.getLineType()!=3);
						document.getViewport().getApp().getActionManager().setSelectedFlag(552, curve.getLineType()!=3);
					}
					// The menu is told whether editing is under way and whether click or
					// mouse-over actions exist.
					ShapeContextMenu shapecontextMenu2 = new ShapeContextMenu(
							document.getViewport().getApp(), (this.view != null && view.isEditing()) ||( obj !=null && obj.isEditing()),
							supportClick || isMouseMove);

					if (triggerType == 0) {
						shapecontextMenu2.showAt(res, item, aPoint.x, aPoint.y);
					}
					
					//弹出的ｉｎｓｔａｎｔＢａｒ
					if(selectObjs != null && selectObjs.length > 0){
						// Instant bars appear only with trigger type 0 and instant bars enabled.
						int instatBarType = Integer.MAX_VALUE;
						if(triggerType == 0 && document.getViewport().getApp().instantBarEnabled){
							// Several objects get bar 102 when any is of type 7, 1, 22, 2 or 4,
							// and bar 103 otherwise.
							if(selectObjs.length != 1){
								boolean flag2 = false;
								for(ISolidObject so:selectObjs){
									int soType = so.getObjectType();
									if(soType == 7 || soType == 1 || soType == 22 || soType == 2 || soType == 4){
										flag2 = true;
										break;
									}
								}
								if(flag2){
									InstantBar bar = document.getViewport().showInstantBar(102,shapecontextMenu2);
									Container anchor = getView() != null ? getView().getComponent()
											: item;
									bar.show(anchor, aPoint.x, aPoint.y);
									return res;
								}else{
									InstantBar bar = document.getViewport().showInstantBar(103, shapecontextMenu2);
									Container anchor = getView() != null ? getView().getComponent()
											: item;
									bar.show(anchor, aPoint.x, aPoint.y);
									return res;
								}
							}else{
								instatBarType = type;
								// A single type-0 object gets bar 3 when it is empty and bar 2
								// when it has content.
								if(instatBarType == 0){
									if(!obj.hasContent()){//文本框还没有插入内容
										InstantBar bar = document.getViewport().showInstantBar(3,shapecontextMenu2);
										Container anchor = getView() != null ? getView().getComponent()
												: item;
										bar.show(anchor, aPoint.x, aPoint.y);
									}else
									{
										InstantBar bar = document.getViewport().showInstantBar(2,shapecontextMenu2);
										Container anchor = getView() != null ? getView().getComponent()
												: item;
										bar.show(anchor, aPoint.x, aPoint.y);
									}
								}else if(instatBarType == 7 && selectObjs.length ==1 && obj.getDataByPointer() != null
										&& TextUtils.classifyEditAction((TextEditor) obj.getDataByPointer().getEditor() , (byte) 1) > 0){
									// A type-7 object whose edit-action classification is above 0
									// gets bar 4, placed at the text editor's origin.
									InstantBar bar = document.getViewport().showInstantBar(4, shapecontextMenu2);
									bar.show((TextEditor) obj.getDataByPointer().getEditor(), 0, 0);
								}else if((instatBarType != 7 && instatBarType != 1 && instatBarType != 2 && instatBarType != 4 && instatBarType != 36) || isAllEmptyFreeTables(selectObjs)){
									// A type-22 group with several selected members follows the
									// same 102 or 103 rule as a multiple selection.
									if(instatBarType == 22){//组合对象
										ISolidObject[] objs = selectObjs[0].getSelectedObjects();
										if(objs != null && objs.length > 1){
											boolean flag2 = false;
											for(ISolidObject so:objs){
												int soType = so.getObjectType();
												if(soType == 7 || soType == 1 || soType == 2 || soType == 4){
													flag2 = true;
													break;
												}
											}
											if(flag2){
												InstantBar bar = document.getViewport().showInstantBar(102,shapecontextMenu2);
												Container anchor = getView() != null ? getView().getComponent()
														: item;
												bar.show(anchor, aPoint.x, aPoint.y);
												return res;
											}else{
												InstantBar bar = document.getViewport().showInstantBar(103, shapecontextMenu2);
												Container anchor = getView() != null ? getView().getComponent()
														: item;
												bar.show(anchor, aPoint.x, aPoint.y);
												return res;
											}
										}
										// Otherwise the selected member decides: none gives 101,
										// type 0 gives 100 and text-like types give 3.
										int realObjType = -1;
										if(realObj != null && realObj != selectObjs[0]){
											realObjType = realObj.getObjectType();
										}
										if(realObjType == -1){
											InstantBar bar = document.getViewport().showInstantBar(101,shapecontextMenu2);
											Container anchor = getView() != null ? getView().getComponent()
													: item;
											bar.show(anchor, aPoint.x, aPoint.y);
										}else if(realObjType == 0){
											InstantBar bar = document.getViewport().showInstantBar(100,shapecontextMenu2);
											Container anchor = getView() != null ? getView().getComponent()
													: item;
											bar.show(anchor, aPoint.x, aPoint.y);
										}else if(realObjType == 1 || realObjType == 7 || realObjType == 2 || realObjType == 4 || realObjType == 21){
											InstantBar bar = document.getViewport().showInstantBar(3,shapecontextMenu2);
											Container anchor = getView() != null ? getView().getComponent()
													: item;
											bar.show(anchor, aPoint.x, aPoint.y);
										}
									}
								}else{
									// Text-like single objects that are not empty free tables get
									// bar 3.
									InstantBar bar = document.getViewport().showInstantBar(3,shapecontextMenu2);
									Container anchor = getView() != null ? getView().getComponent()
											: item;
									bar.show(anchor, aPoint.x, aPoint.y);
								}
							}
						}else if(triggerType == 2){
							InstantBar fingerInstantBar = null;
							int temp = 60;							
							switch (instatBarType) {
							case 0:
								if(!isFingerBarShow()){
									fingerInstantBar = document.getViewport().showInstantBar(temp + 2, shapecontextMenu2);
									Container anchor2 = getView() != null ? getView().getComponent() : item;
									fingerInstantBar.show(anchor2, aPoint.x, aPoint.y);
									this.setFingerBarShow(true);
								}else
								{
									this.setFingerBarShow(false);
								}
								break;
							case 7:
								if(selectObjs.length ==1 && TextUtils.classifyEditAction((TextEditor) obj.getDataByPointer().getEditor() , (byte) 1)>=0){
									if(!isFingerBarShow()){
										fingerInstantBar = document.getViewport().showInstantBar(temp + 4, shapecontextMenu2);
										fingerInstantBar.show((TextEditor) obj.getDataByPointer().getEditor(), 0, 0);
										this.setFingerBarShow(true);
									}else
									{
										this.setFingerBarShow(false);
									}
									break;
								}
							case 1:
								if(!isFingerBarShow()){
									fingerInstantBar = document.getViewport().showInstantBar(temp + 3, shapecontextMenu2);
									Container anchor2 = getView() != null ? getView().getComponent()
											: item;
									fingerInstantBar.show(anchor2, aPoint.x, aPoint.y);
									this.setFingerBarShow(true);
								}else
								{
									this.setFingerBarShow(false);
								}
								break;
							case 2:
							case 4:
								if(!isFingerBarShow()){
									fingerInstantBar = document.getViewport().showInstantBar(temp + 4, shapecontextMenu2);
									Container anchor2 = getView() != null ? getView().getComponent()
											: item;
									fingerInstantBar.show(anchor2, aPoint.x, aPoint.y);
									this.setFingerBarShow(true);
								}else
								{
									this.setFingerBarShow(false);
								}
								break;
							default:
								break;
							}
							if(fingerInstantBar instanceof ContextBar)
								((ContextBar)fingerInstantBar).setContext(res);
						}
					}
					
				}
			} else if (type == 11 || type == 9 || type == 13 || type == 14 || type == 3) {
				// Types 9, 11, 13, 14 and 3 use placeholder-aware menus. Placeholder types 4 and
				// 11 get menu 38.
				if (obj.getPlaceHolderType() != 4 && obj.getPlaceHolderType() != 11) {
					if (type == 3) {
						ISolidObject[] selObj = this.getSelectedObjects();
						if(null != selObj && selObj[0] != null && selObj[0].getObjectType() == 3 && selObj[0].getDataByPointer() instanceof ChartObject){
							ChartObject chartObj = (ChartObject)selObj[0].getDataByPointer();
							ChartControl chart = chartObj.getChartEditor();
							if(null != chart){
								// A chart whose cell range state is above 0 or equal to -2 returns
								// -1 with no menu.
								if(chart.getCellRangeState() > 0 || chart.getCellRangeState() == -2){
									return -1;
								}
							}
						}
						
						ShapeContextMenu shapeMenu = new ShapeContextMenu(document.getViewport().getApp(),true, supportClick);
						
						// Chart items are refreshed before menu 102 is shown.
						ChartUtils.updateChartMenuItems(chartMenuSource);
						
						shapeMenu.showAt(102, item, aPoint.x, aPoint.y);
					} else {
						document.getViewport().getApp().getActionManager().setSelectedFlag(135, supportClick);
						document.getViewport().getApp().getActionManager().setSelectedFlag(134, supportHlink);
						// Other types in this group get menu 25 with the click and hyperlink flags
						// set.
						ShapeContextMenu menu = new ShapeContextMenu(document
								.getViewport().getApp(), false, supportClick);
						res = 25;
						if (triggerType == 0) {
							menu.showAt(res, item, aPoint.x, aPoint.y);
						}
					}
				} else {
					ShapeContextMenu menu = new ShapeContextMenu(document
							.getViewport().getApp(), false, supportClick);
					res = 38;
					if (triggerType == 0) {
						menu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
			} else if (type == 8) {
				// Type 8 gets menu 27.
				ShapeContextMenu menu3 = new ShapeContextMenu(document
						.getViewport().getApp());
				res = 27;
				if (triggerType == 0) {
					menu3.showAt(res, item, aPoint.x, aPoint.y);
				}
			} else if (type == 5 || type == 12) {
				// An empty placeholder of type 24 gets menu 25 without action support.
				if (obj.getPlaceHolderType() == 24 && !obj.hasContent()) {
			    	ShapeContextMenu smenu2 = new ShapeContextMenu(
							document.getViewport().getApp(), false, false);
					res = 25;
					if (triggerType == 0) {
						smenu2.showAt(res, item, aPoint.x, aPoint.y);
					}	
				} else {
					// Flag -33 is on for a single non-group selection, state -32 shows whether the
					// object is the current media, and index 9 of -3 follows toolbar 9's
					// visibility.
					if(selectObjs != null && selectObjs.length == 1)
						document.getViewport().getApp().getActionManager().setSelectedFlag(-33, !selectObjs[0].isGroup());
					document.getViewport().getApp().getActionManager().setState(-32,
							MediaOpener.isCurrentObject(obj) ? 1 : 0);
					document.getViewport().getApp().getActionManager().setStateIndex(-3,
							9, document
									.getViewport().getApp().toolbar.isVisible(9) ? 1
									: 0);
				    ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getViewport().getApp());
				    res = 33;
				    if (triggerType == 0) {
					shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
				    }
				}
			} else if (type == 6 || type == 33) {
				// Media objects with content get menu 36 for media type 3 and menu 32 otherwise;
				// empty ones get menu 25.
				if(obj.hasContent()){
					if(selectObjs != null && selectObjs.length == 1)
						document.getViewport().getApp().getActionManager().setSelectedFlag(-31, !selectObjs[0].isGroup());
					String mediastr = ((MediaObject2) obj.getDataByPointer()).getFileName().toLowerCase();

					// State -6 is 2 for the current media object, 1 for media type 3 and 0
					// otherwise.
					document.getViewport().getApp().getActionManager().setState(-6,
							MediaOpener.isCurrentObject(obj) ? 2
									: MediaInserter.getMediaType(mediastr) == 3 ? 1 : 0);

					document.getViewport().getApp().getActionManager().setStateIndex(-3,
							9, document
									.getViewport().getApp().toolbar.isVisible(9) ? 1
									: 0);
					if(MediaInserter.getMediaType(mediastr) == 3){
						 ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getViewport().getApp());
						 res = 36;
						 if (triggerType == 0) {
							 shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
						 }
					}else{
						 ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getViewport().getApp());
						 res = 32;
						 if (triggerType == 0) {
							 shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
						 }
					}
						
				}else{
					ShapeContextMenu mediamenu = new ShapeContextMenu(document
							.getViewport().getApp(), false, false);
					res = 25;
					if (triggerType == 0) {
						mediamenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
			} else if (type == 21 || type == 27) {
				// Type 21 inside a parent gets menu 3; types 21 and 27 otherwise use the inherited
				// menu with both flags set.
				if (type == 21 && null != obj.getParentObject())  
				{
				    ShapeContextMenu shapeContextMenu = new ShapeContextMenu(document.getViewport().getApp(),  this.view.isEditing(), supportClick );
					res = 3;
					if (triggerType == 0) 
					{
						shapeContextMenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				} else {
				    document.getViewport().getApp().getActionManager().setSelectedFlag(135, supportClick);
					document.getViewport().getApp().getActionManager().setSelectedFlag(134, supportHlink);
					res = super.popupMenu(obj, handleType, aPoint, aboolean, refType, getView() != null ? getView().getComponent()
									: item, triggerType);
				}
			} else if (type == 20) {
				// Paths are curves. In line edit they get menu 48 with the handle type; otherwise
				// menu 47.
				CurveLine shape = (CurveLine) obj.getShapeByPointer();
				
				if(view!=null&&view.isLineEdit())
				{
					  if(!document.getViewport().getApp().getActionManager().isSelected(552))
						  document.getViewport().getApp().getActionManager().setSelectedFlag(552, true);
					// A negative handle type becomes -2 for a flat selected point and -3
					// otherwise.
					int c_type1 = shape.getHandleType();
					if (c_type1 < 0)
					{
						if (shape.isSelectedPointFlat())
							c_type1 = -2;
						else
							c_type1 = -3;
					}
					
					ShapeContextMenu curveMenu= new ShapeContextMenu(document.getViewport().getApp(),shape.getPointTotal(),
							c_type1,shape.isClosed(),toIdArray(selectObjs));
					res = 48;
					if (triggerType == 0) {
						curveMenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
				else
				{
					// Outside line edit, flags 356 and 552 are enabled only for a single curve not
					// of line type 3, and index 2 of 552 is 0 for closed curves.
					boolean isMulti = selectObjs != null && selectObjs.length > 1;
					document.getViewport().getApp().getActionManager().setSelectedFlag(356, !isMulti && shape.getLineType()!=3);
					document.getViewport().getApp().getActionManager().setSelectedFlag(552, !isMulti && shape.getLineType()!=3);
					document.getViewport().getApp().getActionManager().setStateIndex(552, 2, shape.isClosed() ? 0 : 1);
					ShapeContextMenu curveMenu= new ShapeContextMenu(document.getViewport().getApp(),shape.getPointTotal(),
						    		shape.getHandleType(),shape.isClosed(),toIdArray(selectObjs));
					res = 47;
					if (triggerType == 0) {
						curveMenu.showAt(res, item, aPoint.x, aPoint.y);
					}
				}
			} else if (type == 35 && UIConstants.OS == 0) {
				// Type 35 on OS 0 gets menu 95.
				res = 95;
				ShapeContextMenu menu4 = new ShapeContextMenu(document.getViewport().getApp(),false,false);
				menu4.showAt(res, item, aPoint.x, aPoint.y);
			} else {
				// Every other type falls back to the inherited menu.
				res = super.popupMenu(obj, handleType, aPoint, aboolean, refType, getView() != null ? getView().getComponent()
								: item, triggerType);
			}
		}

		return res;
	}

	/**
	 * Shows a floating instant bar above a single object or a selection, chosen by object type.
	 * Nothing is shown without a shape, a selection or enabled context menus.
	 */
	public void showContextMenu(final Object Object, final int flg, final Point start, final boolean drawingPopup, final boolean valueChange, Component component, int autoPosition) {
		ISolidObject so = (ISolidObject) Object;
		if (so == null) {
			return;
		}
		ISolidObject[] selectObjs = this.getSelectedObjects();
		int type = so.getObjectType();
		Container comp = (Container) view;
		// groupSelect is the first selected member of a group target.
		ISolidObject groupSelect = null;
		if (so.isGroup()) {
			ISolidObject[] children = so.getObjects();
			for (ISolidObject child : children) {
				if (child.isSelected()) {
					groupSelect = child;
					break;
				}
			}
		}
		if (selectObjs == null || selectObjs.length <= 0) {
			return;
		}

		// type is overwritten with the first selected object's type before any test uses it.
		type = Integer.MAX_VALUE;
		if (!document.getViewport().getViewSettings().contextMenuEnabled) {
			return;
		}
		// several objects selected: one menu for all of them
		if(selectObjs.length != 1) {
		    boolean keyNavigate = false;
		    for (ISolidObject obj : selectObjs) {
		        int objType = obj.getObjectType();
		        if (objType == 7 || objType == 1 
		                || objType == 22 || objType == 2
		                || objType == 4) {
		            keyNavigate = true;
		            break;
		        }
		    }
		    
		    if (keyNavigate) {
		        // Multiple selections always get bar 205, 90 above the start point.
		        document.getViewport().getInstantBar(205, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 90);
		        return;
		    }
	        document.getViewport().getInstantBar(205, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 90);
	        return;
		}

		type = selectObjs[0].getObjectType();
		// Type 0 gets bar 201.
		if (type == 0) {
			document.getViewport().getInstantBar(201, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 90);
		} else if (type == 7 && selectObjs.length == 1 && so.getDataByPointer() != null && so.isPGFreeTable()) {
	        // A PGFreeTable with data gets bar 207, 62 above the start point.
	        document.getViewport().getInstantBar(207, null).show(getView() != null ? getView().getComponent() : comp, start.x,  start.y - 62);
		} else if (type == 7 || type == 1 || type == 2 || type == 4 || type == 36) {
			// Text-like objects that are not all empty free tables get bar 206 while a slide
			// holder's text is being edited, and bar 200 otherwise.
			if (!this.isAllEmptyFreeTables(selectObjs)) {
			    TextEditor wpEditor = null;
				SolidContentInterface layer = so.getDataByPointer();
				if (layer != null && layer instanceof TextContent) {
				    wpEditor = ((TextContent) layer).getLayer();
				}
				if (type == 7 && so.isSlideHolder() && wpEditor != null
						&& wpEditor.isInEditMode() && so.isEditing()) {
					document.getViewport().getInstantBar(206, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
				} else {
					document.getViewport().getInstantBar(200, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
				}
			}
			
		} else if (type == 22) {
			// several objects selected inside the group
			ISolidObject[] groupSelection = selectObjs[0].getSelectedObjects();
			// A group with several selected members gets bar 205.
			if (groupSelection != null && groupSelection.length > 1) {
				boolean hasContentObject = false;
				for (ISolidObject obj : groupSelection) {
					int objType = obj.getObjectType();
					if (objType == 7 || objType == 1 || objType == 2 || objType == 4) {
						hasContentObject = true;
						break;
					}
				}
				if (hasContentObject) {
					document.getViewport().getInstantBar(205, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
					return;
				}
				document.getViewport().getInstantBar(205, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
				return;
			}
            // With one member, the member's type picks bar 204 for none, 203 for type 0 and 202
            // for text-like types.
            int levdObjType = -1;
            if (groupSelect != null && groupSelect != selectObjs[0]) {
            	levdObjType = groupSelect.getObjectType();
            }
            if (levdObjType == -1) {
                document.getViewport().getInstantBar(204, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
            } else if (levdObjType == 0) {
                document.getViewport().getInstantBar(203, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
            } else if (levdObjType == 1 || levdObjType == 7 || levdObjType == 2 || levdObjType == 4 || levdObjType == 21) {
                document.getViewport().getInstantBar(202, null).show(getView() != null ? getView().getComponent() : comp, start.x, start.y - 90);
            }
        }
    }

	/**
	 * After the inherited selection, a pending assistant edit is cleared, then the media player is
	 * attached to or detached from the selected media.
	 */
	@Override
	public void select(ISolidObject shape, boolean editObjectVisible, boolean notifySelection, boolean order) {
		super.select(shape, editObjectVisible, notifySelection, order);

		ISolidObject object = shape;
		if (object != null) {
		    // The pending edit is cleared for every non-null selection, even one without content.
		    clearPendingEdit();
			// Objects without content stop here, leaving the media player untouched.
			if (!object.hasContent()) {
				return;
			}

			// Media of types 5 and 6 get the embedded player when native media is off and either
			// the Xuggle jar or native mode is available.
			if (!MediaObject2.isNativeMediaEnabled()
					&& (MediaObject2.hasXuggleJar() || MediaObject2.nativeMode)
					&& (object.getObjectType() == 6
					|| object.getObjectType() == 5)) {
				FrameListener mediaPlayer = FrameListener.getInstance();
				// The player is reset, and media already playing is stopped before it is attached
				// to the new object.
				mediaPlayer.reset();
				if (mediaPlayer.isSessionPlaying()) {
					this.stopMedia();
				}
				if (view != null) {
					mediaPlayer.attach(this.getView(), object, (DocumentModel) this.getView().getMediator().getModel());
					view.getComponent().add(mediaPlayer);
					// The player is visible only when the object is selected.
					this.setMediaPlayerVisible(object.isSelected());
					((SlideView2) this.getView()).notifySelectionChanged(object);
				}
			} else {
				// Other content hides and releases the player; type 33 still notifies the view.
				this.setMediaPlayerVisible(false);
				if (object.getObjectType() == 33) {
					((SlideView2) this.getView()).notifySelectionChanged(object);
				}
			}
		}
	}

	/**
	 * Does nothing when media is disabled or no player exists; hiding also releases the player.
	 */
	public void setMediaPlayerVisible(boolean visible) {
        if (AppContext2.mediaDisabled) {
            return;
        }
		if(!FrameListener.hasInstance()) {
		    return;
		}
		FrameListener mediaPlayer = FrameListener.getInstance();
		mediaPlayer.setVisible(visible);

		if (!visible) {
			mediaPlayer.release();
		}
	}

	/**
	 * Re-lays out and revalidates the player after the objects move.
	 */
	public void refreshMediaPlayer() {
        if (emo.system.AppContext2.mediaDisabled) {
            return;
        }
	    if (FrameListener.hasInstance()) {
	        FrameListener.getInstance().doLayout();
	        FrameListener.getInstance().revalidate();
	    }
	}

	/**
	 * Puts the typing into the notes of the slide shown: the panel's notes editor, made from its
	 * text editor where it has none yet, gets the focus.
	 */
	public void activateNotes() {
		SlideEditorPanel panel = document == null ? null : document.getViewport();
		if (panel == null) {
			return;
		}
		TextEditor notes = panel.getNotesTextEditor();
		if (notes == null) {
			panel.ensureEditorPane();
			notes = panel.getEditorView();
			panel.setNotesTextEditor(notes);
		}
		if (notes != null) {
			notes.requestFocusInWindow();
		}
	}

	/** Repaints the view of the slide shown and the panel that holds it. */
	public void refresh() {
		if (view != null && view.getComponent() != null) {
			view.getComponent().repaint();
		}
		SlideEditorPanel panel = document == null ? null : document.getViewport();
		if (panel != null) {
			panel.revalidate();
			panel.repaint();
		}
	}

	/**
	 * Restarts the player when one exists.
	 */
	public void resetMediaPlayer() {
        if (FrameListener.hasInstance()) {
            FrameListener.getInstance().restart();
        }
	}

	/**
	 * Adds the player to the view component and attaches it when a view exists. The shape is
	 * recorded on the player in either case.
	 */
	public void attachMediaPlayer(ISolidObject shape) {
		FrameListener mediaPlayer = FrameListener.getInstance();
		if (view != null) {
			view.getComponent().add(mediaPlayer);
			mediaPlayer.attach(this.getView(), shape, (DocumentModel) this.getView().getMediator().getModel());
		}
		mediaPlayer.setShapeObject(shape);
	}

	/**
	 * Uses the same test as loadMedia. Native media enabled, or neither Xuggle nor native, opens
	 * the object externally; otherwise playback is toggled on the shared player.
	 */
	public void playMediaObject(ISolidObject object) {
		if (MediaObject2.isNativeMediaEnabled()
				|| (!MediaObject2.hasXuggleJar()
				&& !MediaObject2.nativeMode)) {
			MediaOpener.open(object);
		} else {
			if (FrameListener.hasInstance()) {
				if (MediaObject2.nativeMode) {
					FrameListener.getInstance().togglePlaybackDirect(object);
					FrameListener.getInstance().startSeeking();
				}else {
					FrameListener.getInstance().togglePlayback(object);
				}
			}
		}
	}

	/**
	 * With a view and a player, a player without a view only repaints the slide view. A player
	 * with a view hides itself when the mouse is outside, unless the panel is playing.
	 */
	@Override
	public void stopMedia() {
		if (this.getView() != null && FrameListener.hasInstance()) {
			FrameListener mediaPlayer = FrameListener.getInstance();
			if (mediaPlayer == null || (mediaPlayer != null && mediaPlayer.getView() == null)) {
				((SlideView2) this.getView()).repaint();
			} else {
				if (this.model != null) {
					SlideEditorPanel panel = ((DocumentModel) this.model).getViewport();
					if (panel == null || !panel.isPlaying()) {
						mediaPlayer.hideIfMouseOutside();
					}
				} else {
					mediaPlayer.hideIfMouseOutside();
				}
			}
		}
	}

	/**
	 * Releases the player only when it has a view.
	 */
	@Override
	public void releaseMediaPlayer() {
		FrameListener mediaPlayer = FrameListener.getInstance();
		if (mediaPlayer != null && mediaPlayer.getView() != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * After nudging, the player is relaid out and chart menus get event 0 with the edited object.
	 */
	@Override
	public void nudgeObjects(int code, boolean useSnap) {
		super.nudgeObjects(code, useSnap);

		this.refreshMediaPlayer();
		ChartMenuRegistry.getInstance(getDocument().getMainBook()).handleEvent(0, this.getEditObject());
	}

	@Override
	public void nudgeObjects(int code, int selectCount) {
		super.nudgeObjects(code, selectCount);
		this.refreshMediaPlayer();
		ChartMenuRegistry.getInstance(getDocument().getMainBook()).handleEvent(0, this.getEditObject());
	}

	/**
	 * Re-adds a stored object as a plain add rather than a redo.
	 */
	@Override
	public ActionList addObject(int index) {
		return addObject(index, false);
	}

	/**
	 * Puts the object stored at index in entry table 49 back on the current page. It returns only
	 * the selection action, built with the old selected index and flag 1 for redo.
	 */
	@Override
	public ActionList addObject(int index, boolean redo) {
		SheetModel sheet = document.getCurrentPage();
		// Table 49 is also where saveObjectCells writes objects.
		ISolidObject object = (ISolidObject) document.getBook().getEntry(49, index);
		int oldSelect = sheet.getSelectedIndex();
		if (document.getTracking() != null) {
			document.getTracking().add(object);
		}
		int flag = redo ? 1 : 0;
		ObjectSelectAction redoAction = new ObjectSelectAction(sheet, object, oldSelect, flag);
		// The child is added by its id before the DropEvent is posted.
		sheet.addChildById(index);
		DropEvent event = new DropEvent(sheet, 200, object);
		document.addShapeListener(event);
		return redoAction;
	}

	/**
	 * Removes the object stored at index from the current page. Its animations are removed first
	 * and wrapped around the removal command, and the outermost edit is returned.
	 */
	@Override
	public ActionList removeObject(int index) {
		SheetModel sheet = document.getCurrentPage();
		ISolidObject object = (ISolidObject) document.getBook().getEntry(49, index);
		int[] oldSelect = sheet.getSelectedIndices();
		int[] selectArray = null;
		ISolidObject[] deletes = {object};

		// The paste command records the old selection and a null new selection.
		Command command = new ObjectPasteCommand(sheet, deletes, oldSelect, selectArray, 0);
		
		int placeholder = object.getPlaceHolderType();
		if (object != null) {
			// The animation delete edit is built while the object is still on the page. It is
			// reopened, gets the command appended last and is closed again.
			CompoundEdit deleteEdit = (CompoundEdit) this.buildDeleteCommand(deletes);
			if (deleteEdit != null && !deleteEdit.isEmpty()) {
				deleteEdit.begin();
				deleteEdit.addEdit(command);
				deleteEdit.end();
				command = deleteEdit;
			}
		}
		// Special placeholders and special shapes wrap the command once more in a placeholder
		// edit.
		if (ShapeUtil.isSpecialPlaceHolder(placeholder)
				|| ShapeUtil.isSpecialShape(object)) {
			CompoundEdit edit = (CompoundEdit) SlideUtils.buildPlaceHolderEdit(object);
			if (edit != null && !edit.isEmpty()) {
				edit.begin();
				edit.addEdit(command);
				edit.end();
				command = edit;
			}
		}
		// The child is removed only after every edit has been built.
		sheet.removeObjectAt(index);
		DropEvent event = new DropEvent(sheet, 201, object);
		document.addShapeListener(event);
		return command;
	}

	/**
	 * Sets the edit mode.
	 * 
	 * @param mode
	 *            the new edit mode, or -1 to leave it
	 */
	public void applyEditMode(int mode) {

		// -1 turns print mode off and restores saved states when the application is writable, then
		// returns.
		if (mode == -1) {
			ShapeUtil.setPrintMode2(false);
			if (ShapeMouseHandler.isWritable(application)) {
    			AppContext2 ct = document.getBook().getMainControl().getAppContext();
    			ct.restoreStates();
			}
			return;
		}
		// Status 1 is set before the chart and JalsaLio edits below are stopped.
		document.getBook().getMainControl().getAppContext().setStatus(1);
		ISolidObject edit_obj = this.getEditObject();

		// A chart being edited stops editing in the view component.
		if (edit_obj != null && (edit_obj.getDataByPointer() instanceof ChartObject) && view != null) {
			edit_obj.getDataByPointer().stopEdit(view.getComponent());
		}

		// Every selected JalsaLio container finishes its edit.
		ISolidObject[] sels = this.getSelectedObjects(0);
		if (sels != null) {
			for (int i = 0; i < sels.length; i++) {
				if (sels[i] != null && sels[i].isJalsaLioCan() && view != null)
					BarcodeUtils.finishJalsaLioEdit(view, sels[i]);
			}
		}

		// modes 1 to 3 are shifted by two
		if (mode >= 1 && mode <= 3) {
			// Example: mode 2 stores states {1, 0, 4}, while mode 5 stores {1, 0, 5}.
			AppContext2 ct = document.getBook().getMainControl().getAppContext();
			ct.setStates(new int[] { 1, 0, 2 + mode });
		} else {
			AppContext2 ct = document.getBook().getMainControl().getAppContext();
			ct.setStates(new int[] { 1, 0, mode });
		}

		if(view != null)
			view.getComponent().requestFocus();
		
		// Print mode is turned on at the end of every non-negative call.
		ShapeUtil.setPrintMode2(true);
	}

	/**
	 * Zoom percent as a factor; 150 gives 1.5.
	 */
	public float getZoomScale() {
		return (float) document.getViewport().getCurrentZoom() / 100;
	}

	/**
	 * Inserts a given table at (97, 83) at its own size and selects it. The ActionList from
	 * addObject is not passed on.
	 */
	public void insertObject(SheetTable info){
		this.stopAll();
		SlideEditorPanel view = document.getViewport();
		// Edit modes 0, 1 and 3 clear the active editor and restore mode 2; mode 6 restores mode
		// 5.
		if (view.getEditMode() == 1 || view.getEditMode() == 3 || view.getEditMode() == 0) {
			document.setActiveEditor(null);
			view.restoreEditMode(2, false, false);
        } else if (view.getEditMode() == 6) {
            view.restoreEditMode(5, false, false);
        }		

		ISolidObject object = this.getSolidObject(info);
        // getWidth(false) and getHeight(false) give the table's size.
        object.setBounds(97.0F, 83.0F, info.getWidth(false), info.getHeight(false));
		info.setSolidObject(object);
		object.setFillAttLib(object.getFillInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
		object.setLineOtherLib(object.getLineInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));

		select(object, true);
		// addObject posts the DropEvent; synchronization follows.
		addObject(object);
		synchronizeState(object);
	}

    /**
     * Creates a rows by columns table at the current zoom, inserts it at (97, 83), fires the add
     * as an undo step and returns the table.
     */
    @Override
    public SheetTable insertTable(int rows,int columns,boolean isDraw){
        this.stopAll();
        SlideEditorPanel view = document.getViewport();
        if (view.getEditMode() == 1 || view.getEditMode() == 3 || view.getEditMode() == 0) {
            document.setActiveEditor(null);
            view.restoreEditMode(2, false, false);
        } else if (view.getEditMode() == 6) {
            view.restoreEditMode(5, false, false);
        }
        Book book = document.getBook();
        // Zoom percent becomes a factor, so 75 gives 0.75.
        float ss = view.getCurrentZoom() /100f;
        // the table implementation is created by its class name
        SheetTable infor = (SheetTable) game.commonkit.ReflectUtil.newInstanceWithArgs("g.a4.f.j", book.getMainControl(), rows, columns, ss);
        // The table is wrapped in a solid object and linked back to it through setSolidObject.
        ISolidObject object = this.getSolidObject(infor);
        object.setBounds(97.0F, 83.0F, infor.getWidth(false), infor.getHeight(false));
        infor.setSolidObject(object);
        object.setFillAttLib(object.getFillInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getFillAttLib(), false));
        object.setLineOtherLib(object.getLineInfo().resolveAttLib(object.getShareAttLib(), object.getFillAttRow(), object.getLineOtherLib(), false));
        this.select(object, true);
        ActionList action = this.addObject(object);
        String editType = ("\u63d2\u5165\u5de5\u4f5c\u8868\u8868\u683c");
        // The add is fired under the fixed table-insert label before synchronization.
        document.fireUndoableEditUpdate(action, editType);
        synchronizeState(object);
        return infor;
    }

    /**
     * 添加动画效果。
     */
    public void addAnimation(ISolidObject[] objSrcs, ISolidObject objDest) {
        // Adds motion-path effects (type 3, id 64) for each source, using objDest as the path, or
        // switches the custom animation pane to the path when any source is itself a path.
        boolean motionExist = false;
        if (objSrcs != null) {
            for (ISolidObject objSrc : objSrcs) {
                if (objSrc.getObjectType() == 20) {
                    motionExist = true;
                    break;
                }
            }
        }

        // The pane is fetched from the application; getAnimationPane decides which pane.
        CustomAnimationPane comp = AnimationUtil.getAnimationPane(application);
        SheetModel model = document.getCurrentPage();


        if (objSrcs != null && !motionExist) {  //不存在路径动画
            CompoundEdit undo = new CompoundEdit();
            DoorData dataTable = objDest.getCellObjectSheet();
            // All effects go into the current page's scheme and are recorded in one AnimationEdit.
            AnimationItemList list = document.getCurrentPage().getBindings();
            AnimationScheme scheme = list.getScheme();
            AnimationEffect effect = null;
            // Non-null line indexes switch to one path per chosen line of the first source.
            int[] selectedColumns = this.selectedColumns;
            AnimationEdit animationEdit = new AnimationEdit(list, document, 1);
            animationEdit.setup(scheme.getIds(), scheme.getSteps());

            Vector<AnimationEffect> effectV = new Vector<>();
            Vector<ISolidObject> vectObjects = new Vector<>();

            // Existing effects are removed through the pane unless a path is being added or
            // keepPath is set.
            if (!CustomAnimationPane.addPath && !keepPath) {
                comp.delAction(undo);
            }
            // The add-path flag is consumed here whichever way the test went.
            CustomAnimationPane.addPath = false;
            if (selectedColumns == null) {
                int iteratorCount = objSrcs.length;
                for (int i = 0; i < iteratorCount; i++) {
                    // The media id of every effect is the page's highest animation layer, read
                    // again for each source.
                    int nLastAnimationLayer = AnimationUtils.getMaxAnimationLayer(model); //获取当前SheetModel中最大的动画层级值
                    ISolidObject objSrc = objSrcs[i];
                    vectObjects.add(objSrc);

                    // Titles get one path with shape target 0 and no text index.
                    if (ShapeUtil.isTitleType(objSrc.getPlaceHolderType())) {  //标题
                        AnimationEffect effect1 = new AnimationEffect();
                        effect1.setDocument(dataTable);
                        effect1.setShapeTarget(0);
                        effect1.setTargetIndex(-1);
                        // The first source uses objDest itself. Each later one works on a clone
                        // with column -1, and the effect's source id is read after
                        // addAnimationPath.
                        if (i > 0) {
                            objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                            objDest.setColumnNumber(-1);
                        }
                        objSrc.addAnimationPath(objDest);
                        effect1.setSourceId(objDest.getColumnNumber());
                        effect1.setRepeatType(objSrc.getObjectID());
                        effect1.setTiming(2);
                        effect1.setMediaId(nLastAnimationLayer);
                        animationEdit.addPath(objDest);
                        effect1.setEffectTypeAndId(3, 64);
                        scheme.putEffect(objSrc.getObjectID(), effect1);
                        effectV.add(effect1);
                        vectObjects.add(objDest);
                    } else if (ShapeUtil.isBodyPlaceholder(objSrc) || ShapeUtil.isSpecialText(objSrc.getPlaceHolderType())) { //文本占位符
                        // Body and special text placeholders get a whole-object path when their
                        // fill or line is visible, then one path per non-empty line.
                        boolean path = false;
                        AttrTable table = objSrc.getShareAttLib();
                        int attributeRowId = objSrc.getFillAttRow();
                        if (CellAttributes3.isFillVisible(table, attributeRowId, objSrc.getFillAttLib()) || CellAttributes3.isFillVisible(table, attributeRowId, objSrc.getLineOtherLib())) {
                            AnimationEffect effect2 = new AnimationEffect(dataTable);
                            if (i > 0) {
                                objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                objDest.setColumnNumber(-1);
                            }
                            // path records that objDest is taken, so every later line needs a
                            // fresh clone.
                            path = true;
                            objSrc.addAnimationPath(objDest);
                            IBaseShape shape = objDest.getShapeByPointer();
                            // The path string is written from the shape's geometry through
                            // toPathString.
                            shape.setPath(toPathString(shape.getShape()));
                            animationEdit.addPath(objDest);
                            effect2.setShapeTarget(-1);
                            effect2.setTargetIndex(-1);
                            effect2.setSourceId(objDest.getColumnNumber());
                            effect2.setRepeatType(objSrc.getObjectID());
                            effect2.setEffectTypeAndId(3, 64);
                            effect2.setTiming(2);
                            effect2.setMediaId(nLastAnimationLayer);
                            alignToTextAnchor(objSrc, objDest, effect2);
                            scheme.putEffect(objSrc.getObjectID(), effect2);

                            effectV.add(effect2);
                        }
                        // A line holding only one character is skipped when the object has
                        // content; otherwise every non-null line gets a path.
                        int lineCount = TextLayouts.getLineCount(objSrc);
                        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                            AnimationEffect effect21 = new AnimationEffect();
                            String line = TextLayouts.getLineText(objSrc, lineIndex); //获取objSrc中第lineIndex行的文本
                            if (line != null && (line.length() != 1 || !objSrc.hasContent())) {
                                if (path || i > 0) {
                                    objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                    objDest.setColumnNumber(-1);
                                }
                                objSrc.addAnimationPath(objDest);
                                if (!path) {
                                    IBaseShape shape = objDest.getShapeByPointer();
                                    shape.setPath(toPathString(shape.getShape()));
                                }
                                path = true;
                                animationEdit.addPath(objDest);
                                effect21.setDocument(dataTable);
                                effect21.setShapeTarget(2);
                                effect21.setTargetIndex(lineIndex);
                                effect21.setSourceId(objDest.getColumnNumber());
                                alignToTextAnchor(objSrc, objDest, effect21);
                                effect21.setRepeatType(objSrc.getObjectID());
                                effect21.setEffectTypeAndId(3, 64);
                                effect21.setTiming(2);
                                effect21.setMediaId(nLastAnimationLayer);
                                scheme.putEffect(objSrc.getObjectID(), effect21);
                                effectV.add(effect21);
                                vectObjects.add(objDest);
                            }
                        }
                    }
                    else if (objSrc.isJalsaLio()) {

                        // All effects made for one JalsaLio source share the millisecond clock,
                        // truncated to 32 bits, as trigger shape id.
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException ex) {
                        }
                        long time = System.currentTimeMillis();
                        boolean find = false;
                        int stepCount = 0;
                        // find is set when an effect in the scheme belongs to the first direct
                        // child of the source; stepCount keeps the sequence id of the last effect
                        // examined.
                        if (!find && scheme != null) {
                            int count = scheme.getCount();
                            for (int i22 = 0; i22 < count; i22++) {
                                int k = scheme.getEffect(i22).getRepeatType();
                                stepCount = scheme.getEffect(i22).getSequenceId();
                                ISolidObject child[] = objSrc.getDirectChild();
                                if (child != null) {
                                    int size = child.length;
                                    for (int j = 0; j < size; j++) {
                                        if (!find) {
                                            find = child[j].getObjectID() == k;
                                            break;
                                        }
                                    }
                                }

                            }
                        }

                        // When found, every object returned by the pane for the JalsaLio gets its
                        // own path and effect, all attached to the JalsaLio.
                        if (find) {

                            boolean isOne = true;
                            ISolidObject jalsaLio = JalsaLioUtil.jalsaLioOf(objSrc);
                            Vector v = comp.getJalsalioAllObject(jalsaLio);
                            int size = v.size();
                            for (int m = 0; m < size; m++) {
                                // Only the very first path reuses objDest; all others are clones.
                                if (i > 0 || m > 0) {
                                    objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                    objDest.setColumnNumber(-1);
                                }
                                ISolidObject po = (ISolidObject) v.get(m);
                                jalsaLio.addAnimationPath(objDest);
                                IBaseShape shape = objDest.getShapeByPointer();
                                shape.setPath(toPathString(shape.getShape()));
                                animationEdit.addPath(objDest);
                                AnimationEffect effect22 = new AnimationEffect();
                                effect22.setDocument(dataTable);
                                effect22.setTargetIndex(-1);
                                effect22.setSourceId(objDest.getColumnNumber());
                                alignToTextAnchor(jalsaLio, objDest, effect22);
                                effect22.setRepeatType(po.getObjectID());
                                effect22.setEffectTypeAndId(3, 64);
                                effect22.setTiming(2);
                                // The direction comes from stepCount: 1 gives 0 then 1, 2 asks
                                // AnimationUtils, 3 gives 0 to the first and to the first node of
                                // relation 2, 4 and 6 give 0, and 5 gives 0 to the first two.
                                int animation_type = 0;

                                if (stepCount == 1) {
                                    animation_type = m == 0 ? 0 : 1;
                                } else if (stepCount == 2) {
                                    animation_type = AnimationUtils.getJalsaLioSide(jalsaLio, JalsaLioUtil.relationOf(po), m, false);
                                } else if (stepCount == 3) {
                                    if (m == 0) {
                                        animation_type = 0;
                                    } else {
                                        int relation = JalsaLioUtil.relationOf(po);
                                        if (isOne && relation == 2) {
                                            animation_type = 0;
                                            isOne = false;
                                        } else {
                                            animation_type = 1;
                                        }
                                    }
                                } else if (stepCount == 4) {
                                    animation_type = 0;
                                } else if (stepCount == 5) {
                                    // Example for stepCount 5 with four objects: directions 0, 0,
                                    // 1, 1.
                                    animation_type = !(m == 0 || m == 1) ? 1 : 0;
                                } else if (stepCount == 6) {
                                    animation_type = 0;
                                }

                                effect22.setDirection(animation_type);
                                effect22.setShapeTarget(0);
                                effect22.setSequenceId(stepCount);
                                effect22.setTriggerShapeId((int) time);
                                effect22.setSplitMode(0);
                                scheme.putEffect(po.getObjectID(), effect22);
                                effectV.add(effect22);
                                vectObjects.add(objDest);
                            }
                        } else {
                            // When not found, the JalsaLio source gets one path with sequence id
                            // 0.
                            if (i > 0) {
                                objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                objDest.setColumnNumber(-1);
                            }
                            objSrc.addAnimationPath(objDest);
                            IBaseShape shape = objDest.getShapeByPointer();
                            shape.setPath(toPathString(shape.getShape()));
                            animationEdit.addPath(objDest);
                            AnimationEffect effect22 = new AnimationEffect();
                            effect22.setDocument(dataTable);
                            effect22.setTargetIndex(-1);
                            effect22.setSourceId(objDest.getColumnNumber());
                            effect22.setRepeatType(objSrc.getObjectID());
                            effect22.setEffectTypeAndId(3, 64);
                            effect22.setTiming(2);
                            // The first source gets direction 0 and later ones direction 1.
                            effect22.setDirection(i == 0 ? 0 : 1);
                            effect22.setShapeTarget(0);
                            effect22.setSequenceId(0);
                            effect22.setTriggerShapeId((int) time);
                            effect22.setSplitMode(0);
                            scheme.putEffect(objSrc.getObjectID(), effect22);
                            effectV.add(effect22);
                            vectObjects.add(objDest);
                        }

                    } else {
                        // Other shapes get one path; shape target is 0 when the list has an item
                        // for the source and -1 otherwise.
                        if (i > 0) {
                            objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                            objDest.setColumnNumber(-1);
                        }
                        objSrc.addAnimationPath(objDest);
                        IBaseShape shape = objDest.getShapeByPointer();
                        shape.setPath(toPathString(shape.getShape()));
                        animationEdit.addPath(objDest);
                        AnimationEffect effect23 = new AnimationEffect();
                        effect23.setDocument(dataTable);
                        effect23.setTargetIndex(-1);
                        effect23.setSourceId(objDest.getColumnNumber());
                        effect23.setRepeatType(objSrc.getObjectID());
                        effect23.setEffectTypeAndId(3, 64);
                        effect23.setTiming(2);
                        effect23.setDirection(i == 0 ? 0 : 1);
                        if (list.getItemFor(objSrc) != null) {
                            effect23.setShapeTarget(0);
                        } else {
                            effect23.setShapeTarget(-1);
                        }

                        scheme.putEffect(objSrc.getObjectID(), effect23);
                        effectV.add(effect23);
                        vectObjects.add(objDest);
                    }
                }
            } else if (objSrcs != null) {
                // The line-index path works only on the first source.
                vectObjects.add(objSrcs[0]);
                int nLastAnimationLayer = AnimationUtils.getMaxAnimationLayer(model);
                // For non-title sources each chosen line that is not a lone paragraph mark gets a
                // path aimed at that line index.
                if (!ShapeUtil.isTitleType(objSrcs[0].getPlaceHolderType())) {
                    int iteratorCount = selectedColumns.length;
                    for (int i = 0; i < iteratorCount; i++) {

                        String line = TextLayouts.getLineText(objSrcs[0], selectedColumns[i]);
                        if (line != null) {
                            if (!line.equals("\r")) {
                                effect = new AnimationEffect();
                                if (i > 0) {
                                    objDest = (ISolidObject) objDest.clone(dataTable, dataTable, dataTable.size(), false);
                                    objDest.setColumnNumber(-1);
                                }
                                objSrcs[0].addAnimationPath(objDest);
                                if (i == 0) {
                                    IBaseShape shape = objDest.getShapeByPointer();
                                    shape.setPath(toPathString(shape.getShape()));
                                }
                                animationEdit.addPath(objDest);
                                effect.setDocument(dataTable);
                                effect.setShapeTarget(2);
                                effect.setTargetIndex(selectedColumns[i]);
                                alignToTextAnchor(objSrcs[0], objDest, effect);
                                effect.setSourceId(objDest.getColumnNumber());
                                effect.setRepeatType(objSrcs[0].getObjectID());
                                effect.setTiming(2);
                                effect.setMediaId(nLastAnimationLayer);
                                effect.setEffectTypeAndId(3, 64);
                                scheme.putEffect(objSrcs[0].getObjectID(), effect);
                            }
                        }
                        // The effect and path are appended for every chosen index, including
                        // skipped lines.
                        effectV.add(effect);
                        vectObjects.add(objDest);
                    }
                } else {
                    // Titles get a single path for the first source, using objDest without
                    // cloning.
                    objSrcs[0].addAnimationPath(objDest);
                    animationEdit.addPath(objDest);
                    AnimationEffect effect3 = new AnimationEffect();
                    effect3.setDocument(dataTable);
                    effect3.setShapeTarget(0);
                    effect3.setTargetIndex(-1);
                    effect3.setSourceId(objDest.getColumnNumber());
                    effect3.setRepeatType(objSrcs[0].getObjectID());
                    effect3.setTiming(2);
                    effect3.setMediaId(nLastAnimationLayer);
                    effect3.setEffectTypeAndId(3, 64);
                    scheme.putEffect(objSrcs[0].getObjectID(), effect3);
                    effectV.add(effect3);
                    vectObjects.add(objDest);
                }
            }
            // Changed effects are written to a copy of the page model, and the scheme is saved
            // there too.
            saveChangedCells(document.getCurrentPage(), effectV, true, false);
            // Path objects are saved to table 49 of their cell sheet.
            saveObjectCells(vectObjects);
            int[] ids = scheme.getIds();
            int[] steps = scheme.getSteps();
            // The edit's after-state is the scheme's ids and steps once every effect is in.
            animationEdit.commit(ids, steps);
            undo.addEdit(animationEdit);
            control.fireUndoableEditUpdate(undo, "\u52a8\u753b\u8bbe\u7f6e");
            synchronizeState(objSrcs);
            // The last path object is announced as the selection.
            control.fireStateChangeEvent(
                    SelectionEvent.obtainMultiFlagged(
                            (SlideView2) view,
                            new ISolidObject[]{objDest}, true));

            // With auto play on, the pane previews the new effects.
            if (PlaySettings.isAutoPlay()) {
                comp.justShowOneAni(effectV);
            }
        } else { //选中了动画路径，修改动画路径和动画效果
            // When a source is a path, the pane switches to objDest and selects it unless its
            // parent is already selected.
            if (comp != null && comp instanceof CustomAnimationPane) {
                comp.changeToPath(objDest);
                // 选中对象
                ISolidObject par = (ISolidObject) objDest.getParentObject();
                if (par != null && !par.isSelected()) {
                    objDest.setSelected(view, true);
                }
                if (motionExist) {
                    ((Component) getView()).repaint();
                }
            }
        }
        return;
    }

    /**
     * Writes the shape's outline as path commands M, L, C and Z. Each coordinate is multiplied by
     * 1000 and divided by the document scale times POINT_TO_PIXEL on its axis.
     */
    public String toPathString(Shape shape) {
        PathIterator path = shape.getPathIterator(null);
        StringBuffer pathBuf = new StringBuffer();
        // Example: with scale times POINT_TO_PIXEL equal to 2, x 50 becomes 25000. The grouping
        // pattern prints it as "25,000" in a locale that groups with commas, with up to five
        // decimals.
        float scaleX = (document.getScaleX()) * DlgUtility.POINT_TO_PIXEL;
        float scaleY = (document.getScaleY()) * DlgUtility.POINT_TO_PIXEL;
        // Every subpath after the first is preceded by a space.
        boolean isPrev = false;
        while (!path.isDone()) {
            float[] pts = new float[6];
            switch (path.currentSegment(pts)) {
                case PathIterator.SEG_MOVETO:
                    if (isPrev) {
                        pathBuf.append(" ");
                    }
                    isPrev = true;
                    pathBuf.append("M");
                    pathBuf.append(" ");
                    // Even array indexes are x values and odd indexes are y values.
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[0] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[1] * 1000 / scaleY));
                    break;
                case PathIterator.SEG_LINETO:
                    pathBuf.append(" ");
                    pathBuf.append("L");
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[0] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[1] * 1000 / scaleY));
                    break;
                // Cubic segments write both control points, then the end point.
                case PathIterator.SEG_CUBICTO:
                    pathBuf.append(" ");
                    pathBuf.append("C");
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[0] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[1] * 1000 / scaleY));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[2] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[3] * 1000 / scaleY));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[4] * 1000 / scaleX));
                    pathBuf.append(" ");
                    pathBuf.append(new DecimalFormat("###,###,###.#####").format(pts[5] * 1000 / scaleY));
                    break;
                // A closed subpath ends with Z.
                case PathIterator.SEG_CLOSE:
                    pathBuf.append(" ");
                    pathBuf.append("Z");
                    break;
                default:
                    break;
            }
            path.next();
        }
        return pathBuf.toString();
    }

    /**
     * Stores the copied object's text run styles, alignment kind and spacing in StyleDefaults,
     * which createColorEdit later applies to other objects.
     */
    @Override
    protected void onFormatCopied(ISolidObject dest) {
        SolidContentInterface content = dest.getDataByPointer();
        if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            TextEditor objLayer = textContent.getLayer();
            TextRun model = textContent.getOrCreateModel();
            // The whole run, from its start to its end in the layer's document, is captured.
            long start = model.getStart(objLayer.getDocument());
            long end = model.getEnd(objLayer.getDocument());
            AttributeSet2[][] styles = AttrApplier.collectRunStyles(objLayer, start, end);
            StyleDefaults.setCache(styles);
        } else {
            // Non-text objects clear the style cache, so a later paste applies no text styles.
            StyleDefaults.setCache(null);
        }

        StyleDefaults.setAlignment(AttrStyleApplier.getPictureKind(dest));
        StyleDefaults.setSpacing(dest.getShapeStyleType());
    }

    @Override
    protected ActionList createColorEdit(ISolidObject[] arrInputData, Color color) {
        ActionList list = null;
        int nSize = arrInputData.length;
        boolean isPictureRemoved = false;
        boolean isUndoAdded = false;
        // One compound snapshots all objects.
        CompoundEdit edit = new EditCommandBase(document, arrInputData);
        for (int i = 0; i < nSize; i++) {
            ISolidObject dest = arrInputData[i];
            SolidContentInterface content = dest.getDataByPointer();
            // Objects with no data that can take text start text editing; the added text becomes
            // an undo step when that succeeds.
            if (content == null && ShapeObjectUtils.isSupportedObject(arrInputData[i])) {
                boolean r = TextFormatUtils.beginTextEditing(arrInputData[i], document);
                content = dest.getDataByPointer();
                if (r) {
                    edit.addEdit(getAddTextUndo(arrInputData[i]));
                }
            }

            if (content instanceof TextContent) {
                TextContent textContent = (TextContent) content;
                TextEditor objLayer = textContent.getLayer();
                app.doc.model.DocumentModel docModel = objLayer.getDocument();
                // The compound becomes the undo target of the first text layer only.
                if (!isUndoAdded) {
                    objLayer.attachUndo(edit);
                    isUndoAdded = true;
                }
                TextRun model = textContent.getOrCreateModel();
                long start = model.getStart(docModel);
                long end = model.getEnd(docModel);
                // The styles cached by onFormatCopied are applied over the whole run.
                AttributeSet2[][] styles = (AttributeSet2[][]) StyleDefaults.getCache();
                AttrApplier.applyCellStyles(objLayer, styles, start, end);
                // Objects not being edited also record a property change with code 12.
                if (!dest.isEditing()) {
                    edit.addEdit(new PropertyChangeAction(dest, 12, true));
                }
                // The changed range is marked with code 2 and the composition finished before the
                // text is refreshed.
                objLayer.getDocument().getTextManager().markRange(start, end, 2);
                objLayer.finishComposition();

                textContent.refresh();
            } else {
                isPictureRemoved = true;
            }
        }
        if (isPictureRemoved && getView() != null) {
            ((SlideView2) getView()).updateBoundsIfNeeded();
        }
        return list;
    }

    /**
     * Centers the code on the page without clamping and returns false.
     */
    @Override
    public boolean setBarCodePos(ISolidObject obj, boolean next, boolean cancel) {
        // 将二维码定位在页面中央
        Dimension pageSize = getCurrentPageSize();
        obj.setBounds(
                (pageSize.width - obj.getWidth()) / 2.0F,
                (pageSize.height - obj.getHeight()) / 2.0F,
                obj.getWidth(),
                obj.getHeight());
        return false;
    }

    /**
     * Drag handler of the slide view's guide handler.
     */
    @Override
    public DragDropHandler getAutoShapeDrag() {
        return ((SlideView2) getView()).getGuideHandler().getDragHandler();
    }

    @Override
    public DragDropHandler getAutoShapeDrag(ShapeView view) {
        return ((SlideView2) view).getGuideHandler().getDragHandler();
    }

    /**
     * 获取当前编辑的选中项目中被选中的行号。
     *
     * @return 当前编辑的选中项目中被选中的行号，如果都不是则返回null。
     */
    public int[] getSelectedIndexes() {
        // A pending index list from setSelectedIndexesPending is returned once and the flag
        // cleared.
        if (inserting) {
            inserting = false;
            return selectedColumns;
        }
        // Otherwise only the first selected object's text is examined.
        ISolidObject[] selections = getSelectedObjects();
        if (selections == null) {
            return null;
        }
        SolidContentInterface content = (selections[0]).getDataByPointer();
        if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            TextEditor objLayer = textContent.getLayer();
            // Tables return null.
            if (selections[0].isPGFreeTable()) {  //不支持表
                return null;
            }
            // The layer gives the first and last selected line.
            int[] indexes = TextLayouts.getLineRangeIndices(selections[0], objLayer);
            if (indexes != null) {
                // Example: lines [2, 4] give {2, 3, 4}, and [3, 3] gives {3}.
                if (indexes[0] == indexes[1]) {
                    return new int[]{indexes[0]};
                }
                int count = indexes[1] - indexes[0] + 1;
                // A reversed range returns null.
                if (count < 0) {
                    return null;
                }
                int[] arrayOfInt = new int[count];
                for (int i = 0; i < count; i++) {
                    arrayOfInt[i] = (indexes[0] + i);
                }
                return arrayOfInt;
            }
        }
        return null;
    }

    /**
     * Sets line indexes for addAnimation without making them pending.
     */
    public void setSelectedIndexes(int[] indexes) {
        selectedColumns = indexes;
    }

    /**
     * flag true makes the next getSelectedIndexes return these indexes once.
     */
    public void setSelectedIndexesPending(int[] indexes, boolean flag) {
        selectedColumns = indexes;
        inserting = flag;
    }

    /**
     * 将指向该对象、目标索引和最大次数均为 -1 的动画效果的最大次数置为 0。
     *
     * @param model SheetModel
     * @param obj   对象
     */
    public void resetDefaultAttributes(SheetModel model, ISolidObject obj) {
        // Null arguments, PGFreeTable objects and type-13 objects are skipped.
        if (model == null || obj == null) {
            return;
        }
        int id = obj.getObjectType();
        if (obj.isPGFreeTable() || id == 13) {
            return;
        }
        AnimationItemList list = model.getBindings();
        int objId = obj.getObjectID();
        if (list != null) {
            AnimationScheme scheme = list.getScheme();
            int i = 0;
            int sum = scheme.getCount();
            int ids[] = scheme.getIds();
            // Scheme effects owned by the object with text index -1 and shape target -1 get shape
            // target 0.
            for (i = 0; i < sum; i++) {
                if (ids[i] != objId) {
                    continue;
                }
                AnimationEffect effect = scheme.getEffect(i);
                if (effect.getTargetIndex() == -1 && effect.getShapeTarget() == -1) {
                    effect.setShapeTarget(0);
                }
            }
            // Trigger effects animating the object are updated by the same rule.
            int[][] grid = list.getTriggerGroups();
            if (grid != null) {
                int rsum = grid.length;
                int row;
                for (row = 0; row < rsum; row++) {
                    int sumi = list.getTriggerEffectCount(row);
                    for (i = 0; i < sumi; i++) {
                        AnimationEffect effect = list.getEffect(row, i);
                        if (effect.getOrder2() == objId && effect.getTargetIndex() == -1 && effect.getShapeTarget() == -1) {
                            effect.setShapeTarget(0);
                        }

                    }
                }
            }
        }
    }

	/**
	 * Builds the maps that let pasted copies keep their animations. relations maps each column of
	 * exsitObjs to the matching column of newObjs, including JalsaLio sub pointers and animation
	 * path ids. Matching scheme and trigger effects are copied into data's table 76, and their new
	 * pointers are handed to clip.
	 */
	public void mapCloneReferences(ClipAssistant clip, SheetModel sh, ISolidObject[] newObjs, ISolidObject[] exsitObjs,
			DoorData data) {

		if (sh == null || newObjs == null)
			return;

		Hashtable relations = null;

		AnimationItemList aiList = sh.getBindings();
		if (aiList == null)
			return;
		int length = newObjs.length;
		Hashtable list = new Hashtable();

		for (int i = 0; i < length; i++) {

			if(relations == null){
				relations = new Hashtable();
			}

			// Keys come from exsitObjs and values from newObjs, matched by position in the two
			// arrays.
			int oid = newObjs[i].getColumnNumber();

			// Only JalsaLio containers that are also GroupShapes add their sub pointers to the
			// maps.
			if (!newObjs[i].isJalsaLioCan() || !(newObjs[i] instanceof GroupShape)) {
				Integer key = exsitObjs[i].getColumnNumber();
				relations.put(key, oid);
				list.put(oid, oid);
			} else {
				Integer key = exsitObjs[i].getColumnNumber();
				relations.put(key, oid);
				list.put(oid, oid);
				int[] oldsub = newObjs[i].getSubByPointer();
				if(oldsub != null && oldsub.length > 0){
					int[] newsub = exsitObjs[i].getSubByPointer();
					if (newsub != null && newsub.length > 0){
						int sn = oldsub.length;
						for(int j = 0; j < sn; j++){
							relations.put(newsub[j], oldsub[j]);
							list.put(oldsub[j], oldsub[j]);
						}
					}
				}
			}
			// Path ids pair by position: exsitObjs' path id maps to newObjs' path id.
			int[] otids = newObjs[i].getAnimationPathByPointer();
			int[] ntids = exsitObjs[i].getAnimationPathByPointer();
			if(otids != null){
				int sn = otids.length;
				for(int j = 0; j < sn; j++){
					relations.put(ntids[j], otids[j]);
				}
			}
		}


		// Scheme effects whose object id is among newObjs' columns are retargeted and copied.
		AnimationScheme scheme = aiList.getScheme();
		int animCount = scheme.getEffectCount();
		int[] arr_id = scheme.getObjectIds();
		int[] arr_pointer = scheme.getEffectPointers();
		Vector v = null;
		DoorData sdf = sh.getModel();
		for (int i = 0; i < animCount; i++) {
			Integer temp = (Integer)list.get(arr_id[i]);
			if(temp != null){
				if(v == null){
					v = new Vector();
				}
				AnimationEffect effect = scheme.getEffect(i);
				effect.setRepeatType(temp.intValue());
				// The copy goes to data's table 76 with no fixed row.
				int newPointer = DoorsUtil.copyEntry(sdf, 76, arr_pointer[i], data, 76, -1, 0x10000000);
				v.add(Integer.valueOf(newPointer));

			}
		}
		// Trigger effects are matched by the object they animate, getOrder2.
		int[][] fxNameData = aiList.getTriggerPointers();
		if (fxNameData != null) {
			int len = fxNameData.length;
			for (int i = 0; i < len; i++) {
				int s = aiList.getTriggerEffectCount(i);
				for (int j = 0; j < s; j++) {

					AnimationEffect effect = aiList.getEffect(i, j);
					int id = effect.getOrder2();
					Integer temp = (Integer)list.get(id);
					if(temp != null){
						if(v == null){
							v = new Vector();
						}
						effect.setRepeatType(id);
						int newno = DoorsUtil.copyEntry(sdf, 76, fxNameData[i][j + 1], data, 76, -1, 0x10000000);
						v.add(Integer.valueOf(newno));
					}
				}
			}
		}

		// v lists the copied effect pointers and relations the id map; both are left for a later
		// relink.
		if (clip != null)
			clip.setReferences(v, relations);
	}

	/**
	 * 根据对象id号，重建动画关系
	 */
	public void relinkReferences(SheetModel m, Vector v1, Hashtable relations, DoorData la_document) {
		// Relinks with no paste table index and no barcode edit.
		applyReferenceRelink(m, v1, relations, la_document, -1, null);
	}

	/**
	 * 根据对象id号，重建动画关系
	 */
	public void applyReferenceRelink(SheetModel m, Vector v1, Hashtable relations, DoorData la_document, int sheetNo, BarcodeEditCommand bec) {
		// Copies each effect pointer in v1 from la_document back into the sheet and retargets it
		// through relations. Path sources are remapped with the owner column * 10000 + path id
		// key, and trigger effects are rejoined to pasted triggers when the selection matches.
		if (m != null && la_document != null) {
			// A missing list or map returns before anything is copied, but the selection is still
			// synchronized at the end.
			if (v1 == null || relations == null) {
				return;
			}
			AnimationItemList aiList = m.getBindings();
			DoorData sdf = m.getModel();
			AnimationScheme scheme = aiList.getScheme();
			int size = v1.size();
			Vector v2 = new Vector();
			for (int i = 0; i < size; i++) {
				boolean isUse = false;
				// Each pointer's entry is copied from la_document's table 76 into the sheet
				// model's table 76, and the copy is read back.
				int messageNo = ((Integer) v1.get(i)).intValue();
				int newno1 = DoorsUtil.copyEntry(la_document, 76, messageNo, sdf, 76, -1, 0x10000000);
				AnimationEffect ani = (AnimationEffect) sdf.getValue(76, newno1);
				// Effects whose owner has no entry in relations are dropped.
				Integer temp = (Integer) relations.get(ani.getRepeatType());
				if (temp != null) {
					// 处理效果为路径的情况
					if (ani.getEffectType() == 3) {
						// The owner is looked up by its new id.
						ISolidObject is = m.findChildById(temp);
						// A shape inside a JalsaLio that is not the JalsaLio container is replaced
						// by its JalsaLio owner, so the path key uses the owner's column number.
						if (is.isJalsaLio() && !is.isJalsaLioCan()) {
							is = JalsaLioUtil.jalsaLioOf(is);
						}
						// 路径的键为所属对象号 * 10000 + 路径号
						int aid = (is.getColumnNumber() * 10000) + ani.getSourceId();
						// Example: owner column 12 and path id 3 give key 120003, the form
						// remapObjectIds writes.
						aid = ((Integer) relations.get(aid)).intValue();
						ani.setSourceId(aid);
						ISolidObject ani_object = is.getAnimationPath(ani.getSourceId());
						if (ani_object != null) {
							// The remapped path is attached back to its owner.
							ani_object.setParentObject(is);
						}
					}
					ani.setRepeatType(temp.intValue());
					int aniorder = ani.getOrder2();
					boolean hasrelation = false;
					ISolidObject[] sb = getSelectedObjects();
					// Effects with an order are checked against pasted trigger rows from table 84
					// at sheetNo.
					if (aniorder != -1) {

						int[][] pastes = (int[][]) la_document.getValue(84, sheetNo);
						if (pastes != null) {
							for (int k = 0; k < pastes.length; k++) {
								for (int n = 0; n < sb.length; n++) {
									// A pasted row counts when its mapped owner is one of the
									// selected objects.
									if (relations.get(pastes[k][0]) != null && sb[n].getObjectID() == ((Integer) relations.get(Integer.valueOf(pastes[k][0]))).intValue()) {
										hasrelation = true;
										break;
									}
								}
							}
							if (hasrelation) {
								ani.setOrder((Integer) relations.get(aniorder));
								for (int k = 0; k < pastes.length; k++) {
									Integer intKey = (Integer) relations.get(pastes[k][0]);
									if (intKey != null) {
										for (int n = 1; n < pastes[k].length; n++) {
											// An effect whose extra pointer appears in a pasted
											// row becomes a trigger edit in bec instead of a
											// scheme entry.
											if (ani.getExtra() == pastes[k][n]) {
												isUse = true;
												bec.addEdit(aiList.createTriggerEdit(intKey, ani));
												break;
											}
										}
									}
								}
							}
						}
					}
					// Other effects point to their new copy and are registered in the scheme under
					// the new owner.
					if (!isUse) {
						ani.setExtra(newno1);
						ani.setDocument(sdf);
						scheme.putEffectPointer(temp, newno1);
					}
					v2.add(ani);
				}
			}

			// The scheme is saved when at least one pointer was processed.
			saveChangedCells(m, v2, size > 0 , false);
		}
		synchronizeState(getSelectedObjects());
	}

	/**
	 * Copies animations without dropping effects on missing lines.
	 */
	public void copyAnimationState(SheetModel source, SheetModel target) {
		copyContentState(source, target, false);
	}

	/**
	 * 将一个对象的动画状态复制到另外一个对象上
	 * @param source 　源对象
	 * @param target　 目标对象
	 */
	public void copyContentState(SheetModel source, SheetModel target, boolean shapesVisible) {
		// Null sheets, no effects and no triggers, or no cached objects return at once.
		if(source == null || target == null)
			return;
		AnimationItemList ai_slist = source.getBindings();
		AnimationScheme anischeme = ai_slist.getScheme();
		int animation1total = anischeme.getEffectCount();
		int fxnumber = ai_slist.getTriggerMaxIndex();
		if (animation1total < 1 && fxnumber < 0)
			return;
		// Both object lists are flattened the same way; they must match in length or nothing is
		// copied.
		ISolidObject[] preObjects0 = source.getCachedObjects();
		if(preObjects0 == null)
			return;
		Vector tempVector = new Vector();
		// JalsaLio children are listed right after their container on both sides, so that index i
		// pairs a source object with its target.
		for(ISolidObject so: preObjects0) {
			tempVector.add(so);
			if(so instanceof JalsaLioShape) {
				if(so.isJalsaLio()) {
					ISolidObject[] sao = so.getDirectChild();
					if(sao != null) {
						for(ISolidObject so1: sao) {
							tempVector.add(so1);
						}
					}
				}
			}
		}
		ISolidObject[] preObjects = new ISolidObject[tempVector.size()];
		for(int i = 0; i < preObjects.length; i++) {
			preObjects[i] = (ISolidObject)tempVector.get(i);
		}
		AnimationItemList ai_stlist = target.getBindings();
		ISolidObject[] newObjects0 = target.getCachedObjects();
		tempVector.clear();
		for(ISolidObject so: newObjects0) {
			tempVector.add(so);
			if(so instanceof JalsaLioShape) {
				if(so.isJalsaLio()) {
					ISolidObject[] sao = so.getDirectChild();
					if(sao != null) {
						for(ISolidObject so1: sao) {
							tempVector.add(so1);
						}
					}
				}
			}
		}
		ISolidObject[] newObjects = new ISolidObject[tempVector.size()];
		for(int i = 0; i < newObjects.length; i++) {
			newObjects[i] = (ISolidObject)tempVector.get(i);
		}
		int n = preObjects.length;
		Hashtable relations = new Hashtable();
		Hashtable table = null;
		Hashtable subTable = null;
		if(n != newObjects.length)
			return;
		// relations maps old object ids to new ones. table keeps each new object's line count when
		// shapesVisible is true. subTable maps old path ids to new ones.
		for (int i = 0; i < n; i++) {
			int newid = newObjects[i].getObjectID();
			int oldid = preObjects[i].getObjectID();
			relations.put(oldid, newid);
			if(shapesVisible) {
				if(table == null) {
					table = new Hashtable();
				}
				table.put(newid, TextLayouts.getLineCount(newObjects[i]));
			}
			int[] otids = preObjects[i].getAnimationPathByPointer();
			int[] ntids = newObjects[i].getAnimationPathByPointer();
			if(otids != null && ntids != null) {
				if(subTable == null) {
					subTable = new Hashtable();
				}
				int sn2 = otids.length;
				for(int j = 0; j < sn2; j++) {
					subTable.put(otids[j], ntids[j]);
				}
			}
		}
		DoorData newData = source.getModel();
		DoorData newData1 = target.getModel();
		boolean hasEffects = animation1total > 0;
		boolean hasTriggers = false;
		Vector hasanivector = new Vector();
		// Scheme effects are cloned into the target's table 76, retargeted and written as a new id
		// and pointer list.
		if(animation1total > 0){
			AnimationScheme scheme = ai_stlist.getScheme();
			AppState as_text = newData1.getBinder().getAppState();
			int[] info = anischeme.getObjectIds();
			int[] arr_id = new int[animation1total];
			int[] arr_pointer = new int[animation1total];
			int c = 0;
			// 处理SmartArt效果路径
			for (int i = 0; i < animation1total; i++) {
				AnimationEffect effect = anischeme.getEffect(i);
				if (effect == null)
					return;
				// With shapesVisible, an effect on a line past the target's last line is dropped
				// and its path removed. Example: 3 lines allow indexes 0 to 2, so index 3 is
				// dropped.
				if (shapesVisible && effect.getTargetIndex() > ((Integer) table.get(relations.get(info[i]))).intValue() - 1) {
					arr_id[i] = -1;
					if(effect.getEffectType() == 3) {
						Integer pathid = null;
						if(subTable != null) {
							pathid = (Integer)subTable.get(effect.getSourceId());
						}
						if(pathid != null) {
							target.findChildById((Integer)relations.get(info[i])).removeAnimationPath(pathid);
						}
					}
					continue;
				}
				c++;
				// The clone goes from the source model's table 76 into the target's.
				effect = (AnimationEffect)effect.clone(newData, 76, newData1, 76, 0x10000000);
				effect.setDocument(newData1);
				if(effect.getEffectType() == 3) {
					Integer pathid = null;
					if(subTable != null) {
						pathid = (Integer)subTable.get(effect.getSourceId());
					}
					// A path without a mapped id stops the whole copy at this point.
					if(pathid == null)
						return;
					effect.setSourceId(pathid);
					ISolidObject is = target.findChildById((Integer)relations.get(info[i]));
					ISolidObject so = is.getAnimationPath(effect.getSourceId());
					if(so != null)
						so.setParentObject(is);
					
				}
				// The pointer is the clone's position in the target's table 76.
				arr_pointer[i] = newData1.indexOfValue(76, effect);
				arr_id[i] = relations.get(Integer.valueOf(info[i])) == null ? -1
						: ((Integer) relations.get(Integer.valueOf(info[i]))).intValue();
				effect.setRepeatType(arr_id[i]);
				effect.setExtra(arr_pointer[i]);
				hasanivector.add(effect);
			}
			// Dropped entries are squeezed out. Example: 5 effects with 2 dropped give arrays of
			// 3.
			if (c > 0) {
					if(c < animation1total ) {
						int[] temp_arr_id = new int[c];
						int[] temp_arr_pointer = new int[c];
						int t = 0;
						for(int j = 0; j < animation1total; j++) {
							if(arr_id[j] != -1) {
								temp_arr_id[t] = arr_id[j];
								temp_arr_pointer[t] = arr_pointer[j];
								t++;
							}
						}
						arr_id = temp_arr_id;
						arr_pointer = temp_arr_pointer;
					}
					scheme.setObjectIds(arr_id);
					scheme.setEffectPointers(arr_pointer);
					scheme.justSave(as_text, scheme.getSaveType(), ai_stlist.getSlideIndex(), 0, false, 0);
			}
		}
		// Trigger rows are cloned in order, with the owner id in slot 0 and effect pointers after
		// it.
		int[][] smil = ai_slist.getTriggerPointers();

		if (smil != null) {
			int smilLength = smil.length;
			int[][] newPairs = new int[smilLength][];
			hasTriggers = smilLength > 0;
			for (int l = 0; l < smilLength; l++) {
				int secondLength = ai_slist.getTriggerEffectCount(l);
				newPairs[l] = new int[secondLength + 1];
				Integer pointerObj = (Integer) relations.get(smil[l][0]);
				// A row whose owner has no new id stops the copy.
				if(pointerObj == null) {
					return;
				}
				newPairs[l][0] = pointerObj.intValue();

				for (int j = 0; j < secondLength; j++) {
					AnimationEffect srcEffect = ai_slist.getEffect(l, j);
					AnimationEffect effect = (AnimationEffect)srcEffect.clone(newData, 76, newData1, 76, 0x30000000);
					effect.setDocument(newData1);
					// 处理SmartArt效果路径
					if(effect.getEffectType() == 3) {
						Integer pathid = null;
						if(subTable != null) {
							pathid = (Integer)subTable.get(srcEffect.getSourceId());
						}
						if(pathid == null)
							return;
						effect.setSourceId(pathid);
						ISolidObject ss = target.findChildById((Integer)relations.get(srcEffect.getOrder2()));
						ISolidObject ss1 = ss.getAnimationPath(effect.getSourceId());
						ss1.setParentObject(ss);
					}
					// Each effect's pointer is stored one slot after its column.
					newPairs[l][j + 1] = newData1.indexOfValue(76, effect);
					int messageNo = srcEffect.getOrder2();
					effect.setExtra(newPairs[l][j + 1]);
					// The new id becomes both the order and the repeat type.
					int newno = ((Integer) relations.get(messageNo)).intValue();
					effect.setOrder(newno);
					effect.setRepeatType(newno);
					hasanivector.add(effect);
				}

			}
			ai_stlist.setTriggerPointers(newPairs);
		}
		// Effects and, when triggers exist, the trigger list are saved on the target.
		saveChangedCells(target, hasanivector, hasEffects , hasTriggers);

	}

	/**
	 * Adds to the inherited clipboard data a PNG of each type-11 object's preview, stored under
	 * the image flavor, and marks the source application as 2.
	 */
	@Override
	public void processContentBeforeClone(ClipItem ev, ISolidObject[] scope, int editMode) {
		super.processContentBeforeClone(ev, scope, editMode);
		for(int i=0;i<scope.length;i++){
			if(scope[i].getObjectType() == 11){
				SolidContentInterface con=scope[i].getDataByPointer();
				if(con != null){
					String s=ImageSaver.saveAsPng(((ContentEditor)con).getPreviewImage());
					ev.setData(DataFlavor.imageFlavor, s);
				}
			}
		}
		ev.setSourceApplicationType(2);

	}

	/**
	 * Adapts pasted objects to this slide. Holders become standalone or take free layout slots,
	 * and text bodies are rebuilt from the clipboard's text nodes in order. Placeholder state is
	 * reset, and external controls are reattached. The result is null.
	 */
	@Override
	public ActionList processContentAfterClone(ClipItem item, ISolidObject[]
		target, int editType, ColorPalette fillData, int[] indices) {
		DocumentModel model = getDocument();
		// The pasting flag is set for the whole loop and cleared at the end.
		ClipHelper.setPasting(editType == 1);
		// View mode 5 counts as layout mode.
		boolean inLayoutMode = model.getViewport().getViewMode() == 5;
		Handler2[] objs_node=item.getTextObjectNodes();
		//文本节点数组索引
		int k = 0;
		// Free layout slots start one past the page's highest position. Example: highest 4 and i =
		// 2 give 7.
		int layoutpos = SlideUtils.maxLayoutPosition(model.getCurrentPage()) + 1;
		int n=target.length;
		for (int i = 0; i < n; i++) {
			// A master holder not pasted onto a master or notes sheet counts as a holder here.
			boolean isHolder = target[i].isMasterHolder() && !target[i].getParent().isMasterSheet() && !target[i].getParent().isNotesSheet();
			boolean islayout = target[i].getParent().getSheetKind()==1;
			boolean iind = ShapeUtil.isNonNumberField(target[i].getPlaceHolderType());
			// Holders pasted outside layout mode, onto a layout sheet or as non-number fields
			// become standalone, with custom libraries and written attributes.
			if (isHolder) {
				if ((!inLayoutMode || islayout || iind)) {
					target[i].setIsMasterHolder(false);
					ShapeUtils.setStandalone(target[i],true);
					ShapeClipHelper.applyCustomLibs(target[i],document.getCustomLibs());
					AttrApplier.writeAttrs(target[i].getShareAttLib(), SlideUtils.getAttrPointer(target[i]), target[i].getAttrType(), false);
				}
			}
			// Everything except a holder in layout mode on a non-layout sheet that is not a
			// non-number field goes through the object rebuild.
			if (!(isHolder && inLayoutMode && !islayout && !iind)) {
				boolean isJalsaLio = false;
				ISolidObject[] array = null;
				// Composites are handled member by member; only JalsaLio containers mark their
				// nodes.
				if (target[i].isComposite()) {
					array = target[i].getObjects();
					isJalsaLio = target[i].isJalsaLioCan();
				} else {
					array = new ISolidObject[] { target[i] };
				}

				int len = array.length;
				for (int j = 0; j < len; j++) {
					// Objects from other applications take this application's shape style details.
					if (item.getSourceApplicationType() != 2){
						ShapeClipHelper.applyShapeStyleDetail(array[j], 1, this, fillData, indices);
					}
					// Every object becomes application type 2 with no placeholder type or layout
					// position.
					array[j].setApplicationType(2);
					array[j].setPlaceHolderType(-1);
					array[j].setLayoutPosition(-1);
					SolidContentInterface item2 = array[j].getDataByPointer();
					if (item2 != null && item2 instanceof TextContent) {
						TextContent textEditor =(TextContent)item2;
						// The text content is reset with state 14 and flags -1 before the node is
						// imported.
						textEditor.setState(14);
						textEditor.setFlags((byte)-1);
						RowSpanElement attrText = textEditor.getContent();
						TextDocument lib = textEditor.getEditor().getTextDocument();
						// Loading mode is on while the node is imported and its style set.
						lib.setLoading(1, true);
						//对SmartArt内的形状处理其段落样式节点
						if(isJalsaLio && objs_node[k] != null){
							((ObjectNode)objs_node[k]).setInJalsaLio(true);
						}
						((WpDocument)lib).importNode(objs_node[k], attrText);
						if(isJalsaLio && objs_node[k] != null){
							((ObjectNode)objs_node[k]).setInJalsaLio(false);
						}
						// k advances once for each text object, so text nodes must be in the same
						// order as the text objects.
						k++;
						// The cached style is mapped into this document; when no mapping exists a
						// new style is added.
						int t = attrText.getCachedAttr();
						int styleNo = document.getStyleMapper().mapStyle(268435468, t, -330);
						if (styleNo < 0)
							styleNo = lib.getStyleManager().addStyle(-1, 268435468);
						attrText.setStyle(styleNo, lib);
						lib.getStyleManager().flush();
						lib.setLoading(1, false);
						// Paragraph styles are collected from the same node that was just
						// imported.
						ArrayList v = ShapeClipHelper.collectParagraphStyles(textEditor,objs_node[k-1]);
						// Source format 1 gets 10.5-point fonts and color -1 for attributes it
						// lacks.
						if(((ObjectNode)objs_node[k-1]).getSourceFormat() == 1){
							AttributeSet2 as2 = new AttributeSet2();
							AttrStyleManager asm = (AttrStyleManager)lib.getStyleManager();
							asm.setFontSize(as2, 10.5f);
							asm.setFontSizeCs(as2, 10.5f);
							asm.setFontColor(as2, -1, null);
							ShapeClipHelper.applyMissingAttrs(textEditor, as2, 2);
						}
						ShapeClipHelper.restoreParagraphStyles(model, textEditor, v);
						// Source object type 1 gets an extra text fix-up.
						if (item.getSourceObjectType() == 1){
							EditorHelper.fixImportedText(textEditor);
						}
						textEditor.refresh();
						// The text size is refitted once the refresh has run.
						TextAutoFitter.adjustTextSize(array[j], getView(), 2);
					}

					int phtype = array[j].getPlaceHolderType();
					if (((phtype == 20 || phtype == 21 || phtype == 22
						|| phtype == 24) && !array[j].hasContent())
						|| phtype == 11 || phtype == 4) {
						PasteHandler2.getInstance().resetPlaceholder(document, array[j]);
					}

					// Type-8 controls from other applications are marked as pasted and attached to
					// the document's container.
					if (array[j].getObjectType() == 8
						&& item.getSourceApplicationType() != 2) {
						SolidContentInterface con = array[j].getDataByPointer();
						if (con instanceof ControlEditor) {
							((ControlEditor) con).setPasted(true);
							((ControlEditor) con).attach(document.getContainer(),array[j]);
							((ControlEditor) con).refresh();
						}
					}
				}

				// Objects of type 13 become type 7 after the rebuild.
				if (target[i].getObjectType() == 13)
					target[i].setObjectType(7);
			} else {
				// Holders kept in layout mode take the next free slot, and their text is resized.
				target[i].setLayoutPosition(layoutpos + i);
				SolidContentInterface con = target[i].getDataByPointer();
				if (con != null && con instanceof TextContent) {
					target[i].setWantResetContentSize();
				}
			}
		}
		// All pasted objects are updated together after the loop.
		SlideUtils.updateObjects(target);
		ClipHelper.setPasting(false);
		return null;
	}

	/**
	 * 刷新面板
	 * @param obj
	 * 		对象
	 */
	public void refreshParentPanel(ISolidObject obj) {
		// The dirty flag is cleared before any early return.
		SlideUtils.setDirty(false);
		if (obj == null) return;
		if (document == null) return;
		SlideEditorPanel panel = document.getViewport();
		if (panel == null) return;
		SheetModel slide = (SheetModel)obj.getParent();
		if (slide == null) return;
		// Presentation slides refresh their item in the slide list, and layouts refresh theirs in
		// the layout list.
		if (slide.isPresentation()) {
			if (panel.getSlidePane() != null) {
				int index = document.getSlideIndex(slide);
				panel.getSlidePane().getList().refreshItem(index);
			}
		} else if (slide instanceof SlideLayout){
			if (panel.getLayoutPane() != null) {
				int index = document.getLayoutIndex((SlideLayout)slide);
				panel.getLayoutPane().getList().refreshItem(index);
			}
		}
	}

	/**
	 * After the inherited insertion, the active object is cleared and the zoom mode is switched as
	 * in the other insert helpers.
	 */
	@Override
	public void insertBarCode(Object msg) {
		super.insertBarCode(msg);
		SlideEditorPanel panel = document.getViewport();
		if (panel != null) {
			document.setActiveObject(null);
			if (panel.getViewMode() == 1 || panel.getViewMode() == 3
				|| panel.getViewMode() == 0) {
				panel.setModeZoom(2);
			} else if (panel.getViewMode() == 6) {
				panel
					.setModeZoom(5);
			}
		}
	}

	public void setSuppressUpdates(boolean b) {
		busy = b;
	}

	public boolean isChanged() {
		return busy;
	}

	/**
	 * Removes level effects whose text is gone, without forcing removal.
	 */
	public void unlinkObjects(SheetModel sheet, Vector unlink) {
		unlinkObjectsWithFlag(sheet, unlink, false);
	}

	/**
	 * Removes the build-level effects of the given objects whose level text no longer exists, or
	 * every such effect when animationChange is true. Each removal is added directly to the undo
	 * manager, wrapped in an ObjectChangeCommand, and nothing is returned.
	 */
	public void unlinkObjectsWithFlag(SheetModel sheet, Vector unlink, boolean animationChange) {
		if (unlink == null || sheet == null)
			return;
		boolean changed = false;
		// Index the objects by id: their last text level and the object itself
		Hashtable ht = new Hashtable();
		// ht maps each id to its last line index (line count - 1); htSo maps it to the object.
		Hashtable htSo = new Hashtable();
		int ulsize = unlink.size();
		for (int i = 0; i < ulsize; i++) {
			ht.put(((ISolidObject) unlink.get(i)).getObjectID(), TextLayouts.getLineCount((ISolidObject) unlink.get(i)) - 1);
			htSo.put(((ISolidObject) unlink.get(i)).getObjectID(), (ISolidObject) unlink.get(i));
		}
		AnimationItemList itemList = sheet.getAnimationList();
		if (itemList != null) {
			AnimationScheme schemes = itemList.getScheme();
			UndoManager2 uMgr = document.getMediator().getUndoManager();
			// Scans the scheme from the end so removals keep earlier indexes.
			for (int i = schemes.size() - 1; i >= 0; i--) {
				Integer textLevel = (Integer) ht.get(schemes.getObjectId(i));
				AnimationEdit edit = null;
				ISolidObject so = (ISolidObject) htSo.get(schemes.getObjectId(i));
				if (textLevel != null) {
					AnimationEffect effect = schemes.getEffect(i);
					// Scheme effects with build level -1 or 0 are kept.
					if (effect.getBuildLevel() != -1 && effect.getBuildLevel() != 0) {
						String text = TextLayouts.getLevelText(so, effect.getBuildLevel());
						// An effect is removed when forced, when its level has no text, or when
						// the text is a single character in an object with content.
						if (animationChange || text == null || (text.length() == 1 && so.hasContent())) {
							if (edit == null) {
								edit = new AnimationEdit(itemList, document, 2);
								edit.setBefore(schemes.getObjectIds(), schemes.getEffects());
							}
							// Get animation object if any and remove it
							if (effect.getEffectType() == 3) {
								int pathAnimationType = effect.getSourceId();
								edit.addPath(so.getAnimationPath(pathAnimationType));
								so.removeAnimationPath(pathAnimationType);
							}
							changed = true;
							schemes.remove(i);
							edit.setAfter(schemes.getObjectIds(), schemes.getEffects());
							// Each removal gets its own edit and is added to the undo manager
							// right away.
							uMgr.addEdit(new ObjectChangeCommand(so, edit));
							document.fireStateChangeEvent(SelectionEvent.obtainMultiFlagged((FrameEdge) owner,
									new ISolidObject[] {so}, true));
						}
					}
				}
			}
			// check cell-level animations
			int[][] effects = itemList.getTriggerGroups();
			if (effects != null) {
				int size = effects.length;
				for (int i = 0; i < size; i++) {
					// Trigger rows keep the owner in slot 0; j runs over slots and the effect is
					// read as column j - 1. Example: a row of length 4 reads effects 2, 1 and 0
					// and removes slots 3, 2 and 1.
					for (int j = effects[i].length - 1; j > 0; j--) {
						AnimationEffect effect = itemList.getEffect(i, j - 1);
						// Here only level -1 is excluded, so level 0 effects can be removed.
						if (effect != null && effect.getBuildLevel() != -1) {
							ISolidObject so = (ISolidObject) htSo.get(effect.getRepeatType());
							Integer textLevel = (Integer) ht.get(effect.getRepeatType());
							if (textLevel != null) {
								String text = TextLayouts.getLevelText(so, effect.getBuildLevel());
								if (animationChange || text == null || (text.length() == 1 && so.hasContent())) {
									ISolidObject lso = null;
									// Get animation object if any and remove it
									if (effect.getEffectType() == 3) {
										lso = so.getAnimationPath(effect.getSourceId());
										so.removeAnimationPath(effect.getSourceId());
									}
									ActionList actionList = itemList.removeEffect(effects[i][0],
											i, j);
									if (lso != null)
										((AnimationEdit) actionList).addPath(lso);
									changed = true;
									uMgr.addEdit(new ObjectChangeCommand(so, actionList));
								}
							}
						}
					}
				}
			}
			// After any removal, panes 516 and 515 run with code 4.
			if (changed) {
				document.getMediator().getFrame().actions.execute(516, 4, null);
				document.getMediator().getFrame().actions.execute(515, 4, null);
			}
		}
	}

	/**
	 * Lists the positions of all effects owned by the objects. Scheme positions are plain indexes,
	 * and trigger positions are ((row + 1) << 16) + effect column. Example: row 0, column 2 gives
	 * 65538, and row 1, column 0 gives 131072.
	 */
	public Vector findPositions(ISolidObject[] objs, AnimationItemList animationItem) {
		if (objs == null || animationItem == null)
			return null;
		Hashtable ht = new Hashtable();
		int size = objs.length;
		for (int i = 0; i < size; i++) {
			ht.put(objs[i].getObjectID(), i);
		}
		AnimationScheme schemes = animationItem.getScheme();
		Vector plist = new Vector();
		if (schemes != null) {
			int objSize = schemes.size();
			int[] listIds = schemes.getObjectIds();
			// Scheme entries match on object id.
			for (int m = 0; m < objSize; m++) {
				// has object-level animation
				if (ht.get(listIds[m]) != null)
					plist.add(Integer.valueOf(m));
			}
		}
		// check cell-level animation
		int[][] effects = animationItem.getTriggerGroups();
		// Trigger entries match on repeat type.
		if (effects != null) {
			int size2 = effects.length;
			for (int m = 0; m < size2; m++) {
				int len = effects[m].length - 1;
				for (int n = 0; n < len; n++) {
					AnimationEffect curEffect = animationItem.getEffect(m, n);
					if (ht.get(curEffect.getRepeatType()) != null)
						plist.add(Integer.valueOf(((m + 1) << 16) + n));
				}
			}
		}
		// An empty result is returned as null.
		if (plist.size() > 0)
			return plist;
		return null;
	}

	/**
	 * Like findPositions, but narrowed to the selected text lines when there are any. The
	 * positions use the same encoding.
	 */
	public Vector findMatchingPositions(ISolidObject[] objs, boolean onlyCheckCell, AnimationItemList animationItem) {
		if (objs == null || animationItem == null)
			return null;
		Hashtable ht = new Hashtable();
		int nsize = objs.length;
		// onlyCheckCell keys on column numbers, so it matches path effects through their source
		// id.
		if (onlyCheckCell) {
			for (int i = 0; i < nsize; i++) {
				ht.put(objs[i].getColumnNumber(), i);
			}
		} else {
			// Otherwise JalsaLio shapes, their owner and its direct children all map to the same
			// input index.
			for (int i = 0; i < nsize; i++) {
				if (objs[i].isJalsaLio()) {
					// A JalsaLio shape and its direct children all map to the same input index, so
					// an effect on any of them counts as a match.
					ISolidObject chart = JalsaLioUtil.jalsaLioOf(objs[i]);
					ISolidObject[] objects = chart.getDirectChild();
					ht.put(chart.getObjectID(), i);
					if (objects != null) {
						for (ISolidObject objectsi:objects)
							ht.put(objectsi.getObjectID(), i);
					}
				} else {
					ht.put(objs[i].getObjectID(), i);
				}
			}
		}
		AnimationScheme schemes = animationItem.getScheme();
		Vector plist = new Vector();
		if (schemes != null) {
			int nSize = schemes.size();
			// getSelectedIndexes is called here and again below. The first call consumes any
			// pending list, so the two calls can return different arrays.
			int[] selectedIndexes = this.getSelectedIndexes();
			if (selectedIndexes != null) {
				for (int m = 0; m < nSize; m++) {
					AnimationEffect curEffect = schemes.getEffect(m);
					if (ht.get(curEffect.getRepeatType()) != null) {
						int level = curEffect.getBuildLevel();
						// An effect with a build level matches only when that level is one of the
						// selected lines; level -1 matches always.
						if (level != -1) {
							for (int n : selectedIndexes) {
								if (n == level)
									plist.add(Integer.valueOf(m));
							}
						} else {
							plist.add(Integer.valueOf(m));
						}
					}
				}
			} else if (!onlyCheckCell) {
				// Without selected lines, object-level effects (repeat type -1) match by scheme
				// object id.
				int[] listIds = schemes.getObjectIds();
				for (int m = 0; m < nSize; m++) {
					AnimationEffect curEffect = schemes.getEffect(m);
					if (curEffect != null && curEffect.getRepeatType() == -1)
						if (ht.get(listIds[m]) != null)
							plist.add(Integer.valueOf(m));
				}
			} else {
				// onlyCheckCell without lines matches path effects by source id.
				for (int m = 0; m < nSize; m++) {
					AnimationEffect curEffect = schemes.getEffect(m);
					if (curEffect != null && curEffect.getEffectType() == 3)
						if (ht.get(curEffect.getSourceId()) != null)
							plist.add(Integer.valueOf(m));
				}
			}
		}
		// check cell-level animation
		int[][] effects = animationItem.getTriggerGroups();
		if (effects != null) {
			int size2 = effects.length;
			int[] selectedIndexes = this.getSelectedIndexes();
			if (selectedIndexes != null) {
				for (int m = 0; m < size2; m++) {
					int len = effects[m].length - 1;
					for (int n = 0; n < len; n++) {
						AnimationEffect curEffect = animationItem.getEffect(m, n);
						if (ht.get(curEffect.getRepeatType()) != null) {
							int level = curEffect.getBuildLevel();
							if (level != -1) {
								for (int o : selectedIndexes) {
									if (o == level)
										plist.add(Integer.valueOf(((m + 1) << 16)
												+ n));
								}
							} else {
								plist.add(Integer.valueOf(((m + 1) << 16) + n));
							}
						}

					}
				}
			} else if (!onlyCheckCell) {
				// Trigger effects are matched the same way, with positions encoded by row.
				int size = effects.length;
				for (int m = 0; m < size; m++) {
					int len = effects[m].length - 1;
					for (int n = 0; n < len; n++) {
						AnimationEffect curEffect = animationItem.getEffect(m, n);
						if (ht.get(curEffect.getRepeatType()) != null)
							plist.add(Integer.valueOf(((m + 1) << 16) + n));
					}
				}
			} else {
				int size = effects.length;
				for (int m = 0; m < size; m++) {
					int len = effects[m].length - 1;
					for (int n = 0; n < len; n++) {
						AnimationEffect curEffect = animationItem.getEffect(m, n);
						if (ht.get(curEffect.getSourceId()) != null)
							plist.add(Integer.valueOf(((m + 1) << 16) + n));
					}
				}
			}
		}
		if (plist.size() > 0)
			return plist;
		return null;
	}

	private void refreshPlaceHolder(ISolidObject so) {
		// Acts only when the page has an animation scheme (effect group above 1) and the shape is a
		// title, body or one of the listed placeholder types: the scheme is dropped (group 1, item -1).
		if (document.getCurrentPage().getEffectGroup() > 1) {
			int phType = so.getPlaceHolderType();
			if (ShapeUtil.isTitleType(phType) || ShapeUtil.isBodyPlaceholder(so)
					|| phType == 1
					|| phType == 2 || phType == 3 || phType == 10) {
				document.getCurrentPage().selectEffect(1, -1);
				document.getMediator().getFrame().actions.execute(515, 4, null);
			}
		}
	}

	/**
	 * Merges effects into one clone of the first. Each property that differs between any two
	 * becomes -32768, auto-reverse becomes false if any differ, and text survives only when all
	 * texts are equal. Cell formats survive only when every effect has the same values.
	 */
	public AnimationEffect mergeCellFormats(AnimationEffect[] effects) {
		if (effects != null) {
			int len = effects.length;
			AnimationEffect curEffect = (AnimationEffect) effects[0].clone();
			// Cell formats are triples of id, value and value.
			short[] ids = curEffect.getCellFormats();
			int cfLen = ids.length;
			Hashtable htCell = new Hashtable(); // for currentEffect
			Hashtable htAdd = new Hashtable();
			Vector vRemove = new Vector();
			// Example: first (5, 1, 2) and second (5, 1, 3) disagree, so id 5 is marked -32768.
			for (int i = 0; i < cfLen; i += 3)
				htCell.put(ids[i], ids[i + 1] + " " + ids[i + 2]);

			String text = curEffect.getText();
			// The loop starts with the first effect, which always agrees with its own clone.
			for (int i = 0; i < len; i++) {
				if (text != null) {
					String str = effects[i].getText();
					if (str == null || !str.equals(text))
						text = null;
				}
				if (effects[i] != null) {
					if (curEffect.getEffectType() != -32768
							&& curEffect.getEffectType() != effects[i].getEffectType())
						curEffect.setEffectType(-32768);
					if (curEffect.getDirection() != -32768
							&& curEffect.getDirection() != effects[i].getDirection())
						curEffect.setDirection(-32768);
					if (curEffect.getDirection() != -32768
							&& curEffect.getDirection() != effects[i].getDirection())
						curEffect.setDirection(-32768);
					if (curEffect.getSpeed() != -32768
							&& curEffect.getSpeed() != effects[i].getSpeed())
						curEffect.setSpeed(-32768);
					if (curEffect.getDelay() != -32768.0F
							&& curEffect.getDelay() != effects[i].getDelay())
						curEffect.setDelay(-32768.0F);
					if (curEffect.isAutoReverse() != effects[i].isAutoReverse())
						curEffect.setAutoReverse(false);
					if (curEffect.getDuration() != -32768.0F
							&& curEffect.getDuration() != effects[i].getDuration())
						curEffect.setDuration(-32768.0F);
					if (curEffect.getEasing() != -32768
							&& curEffect.getEasing() != effects[i].getEasing())
						curEffect.setEasing(-32768);
					if (curEffect.getRestart() != -32768
							&& curEffect.getRestart() != effects[i].getRestart())
						curEffect.setRestart(-32768);
					if (curEffect.getSound() != -32768
							&& curEffect.getSound() != effects[i].getSound())
						curEffect.setSound(-32768);
					if (curEffect.getSplitMode() != -32768
							&& curEffect.getSplitMode() != effects[i].getSplitMode())
						curEffect.setSplitMode(-32768);

					// compare cell formats
					short[] otherIds = effects[i].getCellFormats();
					// Triples that match move to htAdd; the rest are queued for removal.
					if (otherIds != null) {
						int otherLen = otherIds.length;
						for (int j = 0; j < otherLen; j += 3) {
							String str = (String) htCell.get(otherIds[j]);
							if (str != null) {
								if (str.equals(otherIds[j + 1] + " " + otherIds[j + 2]))
									htAdd.put(otherIds[j], str);
								else
									vRemove.add(otherIds[j]);
								htCell.remove(otherIds[j]);
							} else
								vRemove.add(otherIds[j]);
						}
						// Ids missing from the current effect are also queued for removal.
						if (htCell.size() != 0) {
							vRemove.addAll(htCell.keySet());
							htCell.clear();
						}
						// The two maps swap, so the surviving triples become the reference for the
						// next effect.
						Hashtable tmp = htCell;
						htCell = htAdd;
						htAdd = tmp;
					} else {
						// An effect without formats queues every remaining id.
						vRemove.addAll(htCell.keySet());
						htCell.clear();
					}
				}
			}
			// Each queued id is set to -32768 in the format array.
			int size = vRemove.size();
			for (int i = 0; i < size; i++) {
				ids = DoorsUtil.setValue(ids,
						((Short) vRemove.get(i)).shortValue(),
						-32768, false);
			}
			curEffect.setAttributes(ids);
			if (text != null)
				curEffect.setText(text);
			return curEffect;
		}
		return null;
	}

	/**
	 * Writes changed effects, optionally the scheme, and optionally the sheet itself to a copy of
	 * the sheet's model.
	 */
	public void saveChangedCells(SheetModel curSheet, Vector changedCells,
			boolean isChanged, boolean justSaveCurrentData) {
		DoorData dd = null;
		// All saves go through a copy of the sheet model.
		if (curSheet != null)
			dd = curSheet.getModel().copy();
		if (dd == null)
			return;
		int dlen = changedCells == null ? 0 : changedCells.size();
		if (dlen > 0) {
			Hashtable ht = new Hashtable();
			for (int i = 0; i < dlen; i++) {
				AnimationEffect em = (AnimationEffect) changedCells.get(i);
				// Effects are deduplicated by hashCode, so two entries with equal hash codes are
				// saved once.
				int key = em.hashCode();
				if (ht.get(key) == null) {
					if (em != null && dd != null) {
						ht.put(key, 0);
						// Each effect is saved into table 76 at its own column.
						em.justSave(dd.getBinder().getSaveContext(), dd,
								76,
								em.getColumnNumber(), false, 0);
					}
				}
			}
		}
		// The scheme is saved at the sheet's animation row.
		if (isChanged) {
			AnimationScheme schemes = curSheet.getAnimationList().getScheme();
			if (schemes != null) {
				schemes.justSave(dd.getBinder().getSaveContext(), dd,
						curSheet.getAnimationRow(), 0, false, 0);
			}
		}
		// The sheet saves itself to its own model at its save row and column with flag 1.
		if (justSaveCurrentData) {
			curSheet.justSave(dd.getBinder().getSaveContext(),
					curSheet.getModel(), curSheet.getSaveRow(),
					curSheet.getSaveColumn(), false,
					1);
		}
	}

	/**
	 * Saves each distinct object (by hashCode) into table 49 of the first object's cell sheet.
	 */
	public void saveObjectCells(Vector changedObjects) {
		int dlen = changedObjects == null ? 0 : changedObjects.size();
		if (dlen > 0) {
			DoorData dd = null;
			Hashtable ht = new Hashtable();
			for (int i = 0; i < dlen; i++) {
				ISolidObject so = (ISolidObject) changedObjects.get(i);
				if (so != null) {
					if (dd == null)
						dd = so.getCellObjectSheet();
					if (dd != null) {
						int key = so.hashCode();
						if (ht.get(key) == null) {
							ht.put(key, 0);
							so.justSave(dd.getBinder().getSaveContext(), dd,
									49,
									so.getColumnNumber(), false, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds, without removing the objects, the animation cleanup for deleting them and returns it
	 * closed. removeObject wraps this around its removal command.
	 */
	public ActionList buildDeleteCommand(ISolidObject[] dos) {
		SheetModel ss = document.getCurrentPage();
		if (ss == null)
			return null;

		if (dos == null || dos.length == 0)
			return null;
		int oCount = dos.length;
		CompoundEdit ce = new CompoundEdit();

		AnimationItemList itemList = document.getCurrentPage().getAnimationList();
		if (itemList != null) {
			// delete object animations and schemes if the schemes available
			boolean changed = false;
			// Scheme cleanup runs only for non-path objects and when the list has sequences.
			if (itemList.getSequenceCount() > 0) {
				AnimationScheme schemes = null;
				if (dos[0].getObjectType() != 20) {
					int[] soIds = new int[oCount];
					for (int i = 0; i < oCount; i++) {
						soIds[i] = dos[i].getObjectID();
					}
					schemes = itemList.getScheme();
					int objSize = schemes.size();
					AnimationEdit edit = null;
					// Scans from the end so removals keep earlier indexes.
					for (int j = objSize - 1; j >= 0; j--) {
						AnimationEffect curEffect = schemes.getEffect(j);
						int objId = schemes.getObjectId(j);
						for (int i = 0; i < oCount; i++) {
							if (objId == soIds[i]) {
								if (edit == null) {
									edit = new AnimationEdit(itemList, document, 2);
									edit.setBefore(schemes.getObjectIds(), schemes.getEffects());
								}
								int nTextLines = -1;
								if (dos[i].hasContent() && dos[i].getDataByPointer() instanceof TextContent)
									nTextLines = TextLayouts.getLineCount(dos[i]);
								int textLevel = curEffect.getBuildLevel();
								// Effects on existing lines and whole-object effects are both
								// removed along with their paths.
								if (textLevel > -1 && nTextLines >= textLevel) {
									// Get animation object if any and remove it
									if (curEffect.getEffectType() == 3) {
										int pathAnimationType = curEffect
												.getSourceId();
										edit.addPath(dos[i].getAnimationPath(pathAnimationType));
										dos[i].removeAnimationPath(pathAnimationType);
									}
									itemList.getScheme().remove(j);
									itemList.getScheme();
									changed = true;
									refreshPlaceHolder(dos[i]);
								} else {
									if (curEffect.getEffectType() == 3) {
										int pathAnimationType = curEffect.getSourceId();
										edit.addPath(dos[i].getAnimationPath(pathAnimationType));
										dos[i].removeAnimationPath(pathAnimationType);
										((Component) getView()).repaint();
									}
									refreshPlaceHolder(dos[i]);
									schemes.remove(j);
									changed = true;
								}
							}
						}
					}
					if (edit != null) {
						edit.setAfter(schemes.getObjectIds(), schemes.getEffects());
						ce.add(edit);
					}
				}
				if (changed) {
					schemes.justSave(schemes.getOwner().getBinder().getSaveContext(),
							schemes.getOwner(), itemList.getSlideIndex(), 0,
							false, 0);
				}
			}

			// delete cell animations
			if (itemList.getTriggerGroups() != null && dos[0].getObjectType() != 20) {
				// Trigger cleanup for non-path objects.
				int[] soIds = new int[oCount];
				for (int i = 0; i < oCount; i++) {
					soIds[i] = dos[i].getObjectID();
				}
				int[][] effects = itemList.getTriggerGroups();
				int cSize = itemList.getCellEffectCount();
				for (int ii = cSize - 1; ii >= 0; ii--) {
					// The row's slot 0 is the trigger owner.
					int objId = effects[ii][0];
					for (int i = 0; i < oCount; i++) {
						if (objId == soIds[i]) {
							Vector vobj = null;
							int max = ii;
							for (int m = effects[max].length - 1 - 1; m >= 0; m--) {
								AnimationEffect em = itemList.getEffect(max, m);
								// In a row owned by a deleted object, effects of other objects
								// move into the scheme, detached from the trigger.
								if (objId != em.getRepeatType()) {
									AnimationEdit edit = new AnimationEdit(itemList, document, 1);
									edit.setBefore(itemList.getScheme().getObjectIds(), itemList.getScheme().getEffects());
									AnimationEffect ee = (AnimationEffect) em.clone();
									ee.setDocument(ss.getModel());
									ee.detachFromCell();
									itemList.getScheme().setEffect(em.getRepeatType(), ee);
									edit.setAfter(itemList.getScheme().getObjectIds(), itemList.getScheme().getEffects());
									ce.add(edit);
								} else {
									// The owner's own path effects have their paths saved for
									// undo.
									if (em.getEffectType() == 3) {
										if (vobj == null)
											vobj = new Vector();
										ISolidObject so = ss.findChildById(em.getRepeatType());
										vobj.add(so.getAnimationPath(em.getSourceId()));
										so.removeAnimationPath(em.getSourceId());
										((Component) getView()).repaint();
									}
								}
							}
							// -1 removes the whole row; the saved paths go into its undo edit.
							ActionList aList = itemList.removeEffect(objId, ii, -1);
							if (vobj != null) {
								int nSize = vobj.size();
								for (int ie = 0; ie < nSize; ie++)
									((AnimationEdit) aList).addPath((ISolidObject) vobj.get(ie));
							}
							ce.add(aList);
						} else {
							// In rows owned by others, only effects animating the deleted object
							// are removed, each at slot m + 1.
							int maxm = effects[ii].length - 1 - 1;
							for (int m = maxm; m >= 0; m--) {
								AnimationEffect em = itemList.getEffect(ii, m);
								if (em != null && em.getRepeatType() == soIds[i]) {
									ISolidObject lso = null;
									if (em.getEffectType() == 3) {
										ISolidObject so = ss.findChildById(em.getRepeatType());
										lso = so.getAnimationPath(em.getSourceId());
										so.removeAnimationPath(em.getSourceId());
										((Component) getView()).repaint();
									}
									ActionList aList = itemList.removeEffect(objId, ii, m+ 1);
									if (lso != null)
										((AnimationEdit) aList).addPath(lso);
									ce.add(aList);
								}
							}
						}
					}
				}

			}
		}
		ce.end();
		return ce;
	}

	/**
	 * Sets the show-bounds flag before and after reading the object's shape bounds as a
	 * whole-number rectangle.
	 */
	private Rectangle getShapeBounds(ISolidObject selectedShape) {
		selectedShape.setShowBoundsChanged(true);
		Rectangle bound = selectedShape.getObjectShapeBounds().getBounds();
		selectedShape.setShowBoundsChanged(true);
		return bound;
	}

	/**
	 * Bounds of the character at the given index inside the text of the object,
	 * rotated with the shape when its text turns with it.
	 */
	private Rectangle computeTextBounds(ISolidObject object, int index) {
		// Text position starts at the text area's origin plus the left and top insets converted to
		// pixels.
		Rectangle2D textSize = object.getTextSize();
		TextContent data = (TextContent) object.getDataByPointer();
		Rectangle shapeBounds = getShapeBounds(object);
		if (data != null) {
			AttrTable attrs = object.getShareAttLib();
			int row = object.getTextAttRow();
			int lib = object.getTextAttLib();
			double left = textSize.getX() + UnitConverter.toPixels(CellAttributes.getLeft(attrs, row, lib));
			double top = textSize.getY() + UnitConverter.toPixels(CellAttributes.getTop(attrs, row, lib));
			TextFrame frame = data.getLayout();
			// Walks index lines from the first, so index 0 is the first line.
			TextLine line = TextLayouts.getFirstLine(data.getLayout(), 0);
			int anchor = data.getAnchorType();
			for (int i = 0; i < index; i++) {
				line = line.getNext();
			}
			int x = (int) (line.getX() + left);
			int y = (int) (line.getY() + top);
			// The target's text shape is asked for its bounds at index.
			Rectangle bounds = TextLayouts.getTextShape(object, frame, index, true).getBounds();
			if (bounds != null) {
				// Anchors 0 to 3 offset the bounds by the line position; other anchors place them
				// at the line position.
				if (anchor == 0) {
					// a lone paragraph mark has no width
					if (ShapeUtil.isTextShape(object) && data.getContentText() != null && "\r".equals(data.getContentText())) {
						bounds.setFrame(bounds.x + x, bounds.y + y, 0.0, bounds.height);
					} else {
						bounds.setFrame(bounds.x + x, bounds.y + y, bounds.width, bounds.height);
					}
				} else if (anchor != 3 && anchor != 1 && anchor != 2) {
					// These anchors ignore the shape's own x and y.
					bounds.setFrame(x, y, bounds.width, bounds.height);
				} else {
					bounds.setFrame(x + bounds.x, y + bounds.y, bounds.width, bounds.height);
				}
				// With a nonzero angle and text that rotates with the shape, the bounds are
				// rotated about the shape's center in radians. Example: 90 degrees is about
				// 1.5708.
				double angle = object.getTotalAngle();
				if (angle != 0.0
						&& CellAttributes.rotatesWithShape(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib())) {
					bounds = AffineTransform.getRotateInstance(angle * 3.141592653589793 / 180.0, shapeBounds.getCenterX(),
							shapeBounds.getCenterY()).createTransformedShape(bounds).getBounds();
				}
				return bounds;
			}
			return null;
		}
		return null;
	}

	/**
	 * Moves the path so that it starts at the center of the effect's target character,
	 * or at the center of the target object when the effect has no text index.
	 */
	public void alignToTextAnchor(ISolidObject target,ISolidObject source, AnimationEffect effect) {
		// A text index at or above 0 aligns to that character, and a negative index aligns to the
		// object.
		int textPtr = effect.getTargetIndex();
		if (textPtr >= 0){
			Rectangle textBounds = computeTextBounds(target, textPtr);

			IBaseShape shape = source.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				CurveLine tempLine = ((CurveLine)shape);
				float startX = tempLine.getPosition(0, 0);
				float startY = tempLine.getPosition(0, 1);
				Rectangle rect = tempLine.getFillShape().getBounds();
				// The path is moved so its first point sits on the text center. Example: center x
				// 200, fill bounds x 10 and first point x 30 give x 180.
				source.setBounds((float)(textBounds.getCenterX()+rect.x-startX), (float)(textBounds.getCenterY()+rect.y-startY), source.getWidth(), source.getHeight());
			}

		}else{
			alignToObjectBounds(target, source);
		}
	}

	/**
	 * Like alignToTextAnchor, but title placeholders without a count are treated as text ranges.
	 */
	public void alignToTextAnchorOffset(ISolidObject target,ISolidObject source, AnimationEffect effect) {
		// Title placeholders with shape target -1 and a text index are treated as shape target 2.
		int textPtr = effect.getTargetIndex();
		int ran = effect.getShapeTarget();
		int shapeId = effect.getRepeatType();
		ISolidObject mapObject = document.findLayerObjectById(shapeId);
		if(mapObject != null && ShapeUtil.isTitleType(mapObject.getPlaceHolderType()) 
				&& ran == -1 && textPtr >= 0){
			ran = 2;
		}
		// A positive shape target or a text index aligns to text; otherwise to the object.
		if (ran > 0 || textPtr >=0 ){
			Rectangle tb = computeTextBounds(target, textPtr);
			
			IBaseShape shape = source.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				CurveLine tempLine = ((CurveLine)shape);
				float startX = tempLine.getPosition(0, 0);
				float startY = tempLine.getPosition(0, 1);
				Rectangle rect = tempLine.getFillShape().getBounds();
				source.setBounds((float)(tb.getCenterX()+rect.x-startX+rect.x), (float)(tb.getCenterY()+rect.y-startY+rect.y), source.getWidth(), source.getHeight());
			}
			
		}else{
			alignToObjectBounds(target, source);
		}
	}

	/**
	 * Moves the path in mirror by the offset from the first anchor to the second one,
	 * using text positions when the second effect has a count, else object centers.
	 */
	public void alignPairToText(ISolidObject target,ISolidObject source, ISolidObject mirror,AnimationEffect effect, AnimationEffect inverseEffect) {
		// Moves mirror by the same offset it has from the first anchor, applied to the second
		// anchor.
		int textPtrA = effect.getTargetIndex();
		int textPtrB = inverseEffect.getTargetIndex();
		int ranB = inverseEffect.getShapeTarget();
		// A positive shape target on the second effect uses text anchors; otherwise object
		// centers.
		if (ranB > 0){
			Rectangle tbA = computeTextBounds(target, textPtrA);
			Rectangle tbB = computeTextBounds(source, textPtrB);
			IBaseShape shape = mirror.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				// Example: mirror at (120, 80) and anchor A center (100, 50) give offset (20, 30).
				// With B center (300, 200) the mirror moves to (320, 230).
				int startX = (int) (mirror.getObjectShapeBounds().getX()-tbA.getCenterX()) ;
				int startY = (int) (mirror.getObjectShapeBounds().getY()-tbA.getCenterY()) ;
				mirror.setBounds((float)(tbB.getCenterX()+startX), (float)(tbB.getCenterY()+startY), mirror.getWidth(), mirror.getHeight());
			}
		}else{
			Rectangle2D frame = target.getObjectShapeBounds();
			Rectangle2D frame2 = source.getObjectShapeBounds();
			IBaseShape shape = mirror.getShapeByPointer();
			if(shape!=null && shape instanceof CurveLine){
				int startX = (int) (mirror.getObjectShapeBounds().getX()-frame.getCenterX()) ;
				int startY = (int) (mirror.getObjectShapeBounds().getY()-frame.getCenterY()) ;
				mirror.setBounds((float)(frame2.getCenterX()+startX), (float)(frame2.getCenterY()+startY), mirror.getWidth(), mirror.getHeight());
			}
		}
	}

	/**
	 * Moves the path so that it starts at the center of the target object.
	 */
	public void alignToObjectBounds(ISolidObject target, ISolidObject source) {
		// Same alignment as alignToTextAnchor, but to the center of the object's shape bounds.
		Rectangle2D frame = target.getObjectShapeBounds();
		IBaseShape shape = source.getShapeByPointer();
		if(shape!=null && shape instanceof CurveLine){
			CurveLine tempLine = ((CurveLine)shape);
			float startX = tempLine.getPosition(0, 0);
			float startY = tempLine.getPosition(0, 1);
			Rectangle rect = tempLine.getFillShape().getBounds();
			source.setBounds((float)(frame.getCenterX()-startX+rect.x), (float)(frame.getCenterY()-startY+rect.y), source.getWidth(), source.getHeight());
		}
	}

    /**
     * Selects the regions without notifying, groups them when there are two or more, then
     * announces and synchronizes the result.
     */
    @Override
    public void setGroupInText(Vector regions) {
        int size = regions.size();
        if (size > 0) {
            deSelectAll(false);
            for (int i = 0; i < size; i++) {
                ISolidObject obj = (ISolidObject) regions.get(i);
                select(obj, false, false, false);
            }
            if (size > 1) {
                setGroup();

            }
        }
        ISolidObject[] list = getSelectedObjects();
        if (view != null){
       	 getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, list));
        }
        synchronizeState(list);
    }

    /**
     * Changes the shape type of the selected children and records it as one undo step. Action
     * buttons keep their actions through a settings dialog, and a JalsaLio being edited is
     * reopened with its caret.
     */
    @Override
    public void changeType(int type) {

        // Selected children are taken twice, so nested selections reach the shapes themselves.
        ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        ISolidObject[] sel = ShapeObjectUtils.getSelectedChildren(objs);
        CompoundEdit undo = new BarcodeEditCommand(this, sel, sel);
        // Picture layouts are snapshotted before the change, with true, and after it, with false.
        undo.addEdit(new PictureLayoutEdit(this, sel, 2, true));
        undo.addEdit(getUndoEditKit().createEdit(sel, type, false));
        // Style changes also snapshot the affected placeholders and pass the new shape type to
        // dependent holders through updateHolder with bit 2.
        if (SlideUtils.hasStyleChanges(sel)) {
            ISolidObject[] holders = SelectionUtil.addPlaceholderObjects(document.getOwnerView(), sel);
            undo.addEdit(new ShapeSnapshot(this, holders, 9));
            undo.addEdit(ShapeUtils.createChangeEdit(holders));
            updateHolder(objs, 2);
        }
        // For a group, the first member decides the action-button handling below.
        ISolidObject obj = sel[0];
        if (obj.isGroup()) {
            obj = sel[0].getObjects()[0];
        }
        // action buttons keep their click and hover actions across the type change
        if (obj != null && obj.getShapeType() >= 189 && obj.getShapeType() <= 200) {

            // Action buttons, types 189 to 200, are announced before their actions are rebuilt.
            if (view != null){
                    SelectionEvent e = SelectionEvent.obtainMultiFlagged(view, sel, true);
                    getModel().fireStateChangeEvent(e);
           }

           // Old pointers are kept: the hyperlink when there are no actions, otherwise the click
           // and mouse-over pointers.
           int oldActionClickPtr=-1;
           int oldActionMovePtr=-1;
           int oldHyperLinkPtr=-1;
            if (obj != null) {
            	ChartElement associatedClickAction = obj.getActionClickByPointer();
            	ChartElement associatedMoveAction = obj.getActionMoveByPointer();
                if (associatedClickAction == null && associatedMoveAction == null) {
                    // only a hyperlink
                	if (obj.getHyperLinkByPointer() !=null)
                  		 oldHyperLinkPtr=obj.getHyperLinkPointer();
                } else {
                	oldActionClickPtr=obj.getActionClickPointer();
                	oldActionMovePtr=obj.getActionMovePointer();
                }
            }

            // The actions are rebuilt for the new type, then shown in the settings dialog.
            resetShapeActions(obj);
            ActionSettingDialog asp=new ActionSettingDialog(document.getViewport().getPanel().getTarget().getTitle(), true, obj, document.getCurrentPage());
            // Table 0x1D entries at the rebuilt pointers are set to the table size.
            DoorData db=obj.getCellObjectSheet();
            if (db!=null) {
            	DoorsUtil.setValue(db, 0x1D, obj.getActionMovePointer(), db.size());
            	DoorsUtil.setValue(db, 0x1D, obj.getActionClickPointer(), db.size());
            }
            // The old pointers are put back, so only a confirmed dialog changes them.
            obj.setActionClickPointer(oldActionClickPtr);
            obj.setActionMovePointer(oldActionMovePtr);
            obj.setHyperLinkPointer(oldHyperLinkPtr);

            // Mode 9, several objects, a group or a cancelled dialog finish here with the old
            // actions. A confirmed dialog still has its labels cleared and palette entries stored
            // in table 0x1E.
            if (document.getViewport().getCurrentMode() == 9 ||  sel.length>1 || sel[0].isGroup() ||  !asp.isConfirmed()) {
                if (asp.isConfirmed()){
                	ChartElement ae1=asp.getClickAction();
                	ChartElement ae2=asp.getMoveAction();
                	if (ae1.getLabel()!=null){
                        ae1.clearLabel();
                	}
                	if (ae2.getLabel()!=null){
                        ae2.clearLabel();
                	}
                	if (ae1.getPalette()!=null  &&  db!=null)
                		DoorsUtil.setValue(db, 0x1E, ae1.getPaletteIndex(), db.size());
                	if (ae2.getPalette()!=null  &&  db!=null)
                		DoorsUtil.setValue(db, 0x1E, ae2.getPaletteIndex(), db.size());
                }
                undo.addEdit(new PictureLayoutEdit(this, sel, 2, false));
                if (view != null) {
                   if (view.isEditing()) {
                        view.resetEditorBounds();
                   }
                   SelectionEvent e = SelectionEvent.obtainMultiFlagged(view, objs, true);
                   getModel().fireStateChangeEvent(e);
                }
                undo.end();
				synchronizeState(objs);
				model.fireUndoableEditUpdate(undo, "\u6539\u53d8\u81ea\u9009\u56fe\u5f62");
				return;
            } else if (sel.length ==1 && !sel[0].isGroup() && asp.isConfirmed()){
            	ChartElement ae1=asp.getClickAction();
            	ChartElement ae2=asp.getMoveAction();
            	if (obj.getHyperLinkByPointer()!=null){
            		if (ae1.getPalette()!=null)
            			obj.setHyperLinkPointer(ae1.getPaletteIndex());
            		else
            		    obj.setHyperLinkPointer(-1);
            	}else{
            		if (ae1.getPalette()!=null)
            			obj.setHyperLinkPointer(ae1.getPaletteIndex());
            	}

            	obj.setActionClickByPointer(ae1);
            	obj.setActionMoveByPointer(ae2);

            	if (ae1.getPalette()!=null)
        			obj.setHyperLinkPointer(ae1.getPaletteIndex());

            	// The new pointers are recorded against the old ones for undo.
            	int c=obj.getActionClickPointer();
            	int m=obj.getActionMovePointer();
            	ActionEdit le=new ActionEdit (obj, oldActionClickPtr, oldActionMovePtr, c, m);
            	// A shape that had only a hyperlink also records the hyperlink change.
            	if (oldHyperLinkPtr!=-1 && oldActionClickPtr==-1 && oldActionMovePtr==-1 )
            	{
            		int newHPtr=ae1.getPaletteIndex();
            		HyperLinkUndoEdit hle=new HyperLinkUndoEdit(obj, oldHyperLinkPtr, newHPtr);
            		undo.addEdit(hle);
            	}
            	undo.addEdit(le);
            }
		}
		undo.addEdit(new PictureLayoutEdit(this, sel, 2, false));
		if (view != null) {
			if (view.isEditing()) {
				view.resetEditorBounds();
			}
			SelectionEvent e = SelectionEvent.obtainMultiFlagged(view, objs, true);
			getModel().fireStateChangeEvent(e);
		}
		// The edited object is read before the view stops editing.
		ISolidObject editor = view.isEditing()?view.getEditObject():null;
		// restart editing of a smart art so it picks up the new shape, keeping the caret and selection
		if (editor != null && obj.isJalsaLio()){
			// The caret and selection of the active JalsaLio text are saved before the edit
			// restarts.
			TextEditor te = ((JalsaLioData)editor.getDataByPointer()).activeEditor();
			CaretPainter cp = (CaretPainter)te.getCaret();
			long[] pos = cp.getPosIndexes();
			if (pos != null) {
				// Offsets hold the range count, then pairs from index 2. Example: {1, x, 5, 9}
				// gives positions {5, 9}.
				long[] os = te.getTextOffsets();
				long size = os[0] * 2L;
				pos = new long[(int) size];
				for (int i=0; i<size; i++)
					pos[i] = os[i + 2];
			}
			// With no ranges, the saved dot is used as the caret.
			long caret = pos==null ? cp.getSavedDot() : pos[0];
			view.stopEdit(editor);
			view.beginEdit(editor);
			((CaretPainter)te.getCaret()).setPosition(caret);
			// Ranges are restored only when more than one exists or the single one is not empty.
			if (pos != null && (pos.length > 2 || pos[0] != pos[1]))
				te.getCaret().setPositions(pos);
		}

		undo.end();
		synchronizeState(objs);
		model.fireUndoableEditUpdate(undo, "\u6539\u53d8\u81ea\u9009\u56fe\u5f62");
	}

	/**
	 * Inserts an organization chart centered on the page and selects it.
	 */
	@Override
	public void addOrganization(ISolidObject object) {
		// 15.21cm x 3.8cm
		double w = (float) (15.21 * DlgUtility.screenResolution / 2.54);
		// Centimeters become pixels as cm * screenResolution / 2.54. At 96 dpi, 15.21 cm is about
		// 574.9 and 3.8 cm about 143.6.
		double h = (float) (7.6 * DlgUtility.screenResolution / 2.54 / 2.0);
		double x, y;
		Dimension size = document.getSlideSize();
		x = (size.width - w) / 2.0;
		double ratio = w / h;
		// Too-wide charts get 40-unit margins and keep their ratio; too-tall ones get 30-unit
		// margins.
		if (x <= 0) {
			x = 40;
			w = size.width - 80;
			h = w / ratio;
		}
		y = (size.height - h) / 2.0;
		if (y <= 0) {
			y = 30;
			h = size.height - 60;
			w = h * ratio;
		}
		// setBounds takes position and size here, unlike setStartEnd.
		object.setBounds((float) x, (float) y, (float) w, (float) h);
		ActionList rev = this.addObject(object);
		fireUndoableEditUpdate(rev, "\u63d2\u5165\u56fe\u793a");
		// switch the editor panel to object mode
		SlideEditorPanel contentPane = document.getViewport();
        // Modes 0, 1 and 3 switch to zoom mode 2, and mode 6 to 5.
        if (contentPane.getCurrentMode() == 1
                || contentPane.getCurrentMode() == 3
                || contentPane.getCurrentMode() == 0) {
            contentPane.setModeZoom(2);
        } else if (contentPane.getCurrentMode() == 6) {
            contentPane.setModeZoom(5);
        }

		// The object is selected with order true after the mode switch.
		this.select(object, true, false, true);
	}

	/**
	 * Inserts an auto shape centered on the page and selects it.
	 */
	@Override
	public void addAutoShapeForFinger(ISolidObject object) {
		// 5.13cm x 5.13cm
		double w = (float) (5.13 * DlgUtility.screenResolution / 2.54);
		// A 5.13 cm square is about 193.9 pixels at 96 dpi, which centers at about (383, 173) on a
		// 960 by 540 slide.
		double h = (float) (5.13 * DlgUtility.screenResolution / 2.54);
		double x, y;
		Dimension size = document.getSlideSize();
		x = (size.width - w) / 2.0;
		double ratio = w / h;
		if (x <= 0) {
			x = 40;
			w = size.width - 80;
			h = w / ratio;
		}
		y = (size.height - h) / 2.0;
		if (y <= 0) {
			y = 30;
			h = size.height - 60;
			w = h * ratio;
		}
		object.setBounds((float) x, (float) y, (float) w, (float) h);
		// The same fixed undo label as addOrganization is used.
		ActionList rev = this.addObject(object);
		fireUndoableEditUpdate(rev, "\u63d2\u5165\u56fe\u793a");
		// switch the editor panel to object mode
		SlideEditorPanel contentPane = document.getViewport();
        if (contentPane.getCurrentMode() == 1
                || contentPane.getCurrentMode() == 3
                || contentPane.getCurrentMode() == 0) {
            contentPane.setModeZoom(2);
        } else if (contentPane.getCurrentMode() == 6) {
            contentPane.setModeZoom(5);
        }

		// Selection follows the mode switch, as in addOrganization.
		this.select(object, true, false, true);
	}

	/**
	 * Centers the object on the page, shrinking it to fit with a margin when needed.
	 */
	public void centerInView(ISolidObject object) {
		// Resizes and centers without adding or recording undo; with no current page nothing
		// changes.
		if (document.getCurrentPage() == null) {
			return;
		}

		float w = object.getWidth();
		float h = object.getHeight();
		double x, y;
		Dimension size = document.getSlideSize();
		x = (size.width - w) / 2.0F;
		double ratio = w / h;
		// Example: 1200 by 200 on 960 by 540 gives x 40, width 880, height about 146.7 and y about
		// 196.7.
		if (x <= 0) {
			x = 40;
			w = size.width - 80;
			h = (float) (w / ratio);
		}
		y = (size.height - h) / 2.0F;
		if (y <= 0) {
			y = 30;
			h = size.height - 60;
			w = (float) (h * ratio);
		}
		object.setBounds((float) x, (float) y, w, h);
	}

	/**
	 * Adds a JalsaLio object and returns the document's add edit unfired; it returns null with no
	 * current page.
	 */
	@Override
	public ActionList addJalsaLio(ISolidObject object){
        if (document.getCurrentPage() == null) {
            return null;
        }
        if (document.getTracking() != null) {
            document.getTracking().add(object);
        }

        AttrTable sheet = document.getAttrTable();
        // New type-7 objects get fill and line hidden, as in addObject.
        if (object.getObjectID() == -1 && object.getObjectType() == 7) {
            object.setFillAttLib(CellAttributes3.setFillVisible(sheet, object.getFillAttRow(), object.getFillAttLib(), false));
            object.setLineOtherLib(CellAttributes3.setFillVisible(sheet, object.getFillAttRow(),
                    object.getLineOtherLib(),  false));
        }
        // Yutong mode above -1 also collects the object.
        if (getYutongMode() > -1) {
			getYutongVector().add(object);
        }

        ActionList al = document.addObject(object);

        // Code 200 announces the object before the mode switch.
        DropEvent de = new DropEvent(document.getCurrentPage(), 200, object);
        document.addShapeListener(de);

        // switch the editor panel to object mode
        SlideEditorPanel contentPane = document.getViewport();
        if (contentPane.getCurrentMode() == 1
                || contentPane.getCurrentMode() == 3
                || contentPane.getCurrentMode() == 0) {
            contentPane.setModeZoom(2);
        } else if (contentPane.getCurrentMode() == 6) {
            contentPane.setModeZoom(5);
        }
        this.select(object, true, false, true);
        return al;
    }

	@Override
	public void setNodeDefaultColor(ISolidObject child) {

	}

	/**
	 * Dispatches numbered requests after the inherited handler has run. The inherited result is
	 * returned unless a case returns its own.
	 */
	@Override
	public Object call(int type, Object arg) {
		Object obj = super.call(type, arg);
        switch (type) {

        // Case 0 restores normal mode when the editor view has focus or the panel is in mode 3,
        // focusing the slide view first.
        case 0: {
            SlideEditorPanel contentPane = getDocument().getViewport();
            if (!contentPane.getEditorView().hasFocus()
                    && contentPane.getCurrentMode() != 3) {
                return obj;
            }
            if (view != null) {
                view.getComponent().requestFocus();
            }
            contentPane.restoreNormalMode();
            return obj;
        }
        // Case 4 returns the chart editor's bounds during a session, and otherwise the container
        // bounds of the given view or the editor factory's size.
        case 4:
            if (ShapeUtil.isSessionActive()) {
                SlideEditorPanel contentPane = getDocument().getViewport();
                if (contentPane.getChartEditor() != null) {
                    return contentPane.getChartEditor().getComponentBounds();
                }
                // During a session without a chart editor, case 4 continues to the title check
                // below, as case 5 does.
                break;
            }
            if (arg != null) {
                return ((SlideView2) arg).getLayout().getContainer().getBounds();
            }
            return new Rectangle(ShapeUtil.getEditorFactory().getSize());
        case 5:
            break;
        // Case 10 takes {edit, objects} and removes their animations into the edit.
        case 10:
        {
            Object[] args = (Object[])arg;
            updateAnimationPaths((CompoundEdit)args[0],(ISolidObject[])args[1]);
            return null;
        }
        // Case 11 takes {edit, objects} and removes group animation items.
        case 11:
        {
            Object[] argsAry=(Object[])arg;
            removeGroupLinks((CompoundEdit)argsAry[0],(ISolidObject[])argsAry[1]);
            return null;
        }
        // Case 12 takes {edit, copies, sources} and relinks copied animations.
        case 12:
        {
            Object[] args = (Object[])arg;
            remapObjectIds((CompoundEdit)args[0],(ISolidObject[])args[1],(ISolidObject[])args[2]);
            return null;
        }
        case 13:
        {
            // [selected shapes, target shape]
            Object[] params = (Object[])arg;
            addAnimation((ISolidObject[])params[0], (ISolidObject)params[1]);
            return null;
        }
        default:
            return obj;
        }
        // start editing the title when nothing is selected and the title style asks for it
        PresentationSlide slide = null;
        // The title check applies only to presentation slides.
        if (document.getCurrentPage() instanceof PresentationSlide) {
            slide = (PresentationSlide) document.getCurrentPage();
        }
        if (slide != null) {
            ISolidObject titleObject = slide.getTitleObject();
            // With nothing selected, a title whose text model has value 1 for style (layout index,
            // 10) is selected and edited.
            if (getSelectedObjects() == null && titleObject != null
                    && ((TextContent) titleObject.getDataByPointer()).getOrCreateModel().getCellValue(
                            StyleService.getInstance().findStyle(slide.getLayoutIndex(), 10).getIndex()) == 1L) {
                TextEditor textEditor = (TextEditor) arg;
                select(titleObject, true);
                getView().beginEdit();
                // A passed text editor of type 15 is disposed once the title edit has started.
                if (textEditor != null && textEditor.getEditorType() == 15) {
                    textEditor.dispose();
                }
                return getView().getEditor();
            }
        }
        return null;
    }

	/**
	 * Deactivates and refreshes the viewport's pane controller.
	 */
	private void resetPane() {
		PaneController pane = getDocument().getViewport().getPaneController();
		pane.setActive(false);
		pane.refresh();
	}

	/**
	 * Code 0 refreshes the panel item of args[0], code 1 resets the pane, and other codes do
	 * nothing; all return null.
	 */
	@Override
	public Object handleLink(int type, Object... args) {
		switch (type) {
		case 0:
			refreshParentPanel((ISolidObject) args[0]);
			return null;
		case 1:
			resetPane();
			return null;
		default:
			return null;
		}
	}

	/**
	 * Removes the animation items that belong to the given groups, recording the change in edit.
	 */
	public void removeGroupLinks(CompoundEdit edit, ISolidObject[] objects) {
		// Removes scheme items owned by the given groups and records them as one list edit inside
		// edit.
		DocumentModel documentModel = (DocumentModel) this.model;
		AnimationScheme scheme = documentModel.getCurrentPage().getAnimationScheme();
		if (objects != null && scheme != null && scheme.getEffectCount() > 0) {
			int length = objects.length;
			// Non-groups get -1 so they never match.
			int[] groupIds = new int[length];
			for (int i = 0; i < length; i++) {
				if (objects[i].isGroup()) {
					groupIds[i] = objects[i].getObjectID();
				} else {
					groupIds[i] = -1;
				}
			}
			AnimationItemList items = scheme.getItemList();
			int count = items.getSequenceCount();
			AnimationListEdit listEdit = null;
			// Scans the item list from the end so removals keep earlier indexes.
			for (int i = count - 1; i >= 0; i--) {
				int id = items.getObjectId(i);
				for (int j = 0; j < length; j++) {
					if (groupIds[j] != -1 && id == groupIds[j]) {
						// The before-state is saved at the first match only.
						if (listEdit == null) {
							listEdit = new AnimationListEdit(scheme, documentModel, 2);
							listEdit.setBefore(items.getItems(), items.getIndexes());
						}
						scheme.getItemList().remove(i);
					}
				}
			}
			// Nothing is added to edit when no group matched.
			if (listEdit != null) {
				listEdit.setAfter(items.getItems(), items.getIndexes());
				edit.addEdit(listEdit);
			}
		}
	}

    /**
     * Removes the animations of the new objects, including JalsaLio members, and adds each removal
     * to compoundMode.
     */
    protected void updateAnimationPaths(CompoundEdit compoundMode, ISolidObject[] newObjects) {
        DocumentModel model = (DocumentModel) this.model;
        AnimationItemList list = model.getCurrentPage().getBindings();
        // JalsaLio containers are expanded into their members before matching.
        ISolidObject[] objectList = AnimationUtils.expandJalsaLioCans(newObjects);
        if (objectList == null || list == null) {
            return;
        }
        int l = objectList.length;
        int[] idList = new int[l];
        for(int i = 0; i < l; i ++){
            idList[i] = objectList[i].getObjectID();
        }

        // Every scheme effect owned by a listed object is removed along with its path, all in one
        // edit.
        if (list.getSequenceCount() > 0) {
            AnimationScheme scheme = list.getScheme();
            int s = scheme.size();
            AnimationEdit edit = new AnimationEdit(list, model, 2);
            edit.recordBefore(scheme.getStartIndex(), scheme.getEndIndex());
            for (int i2 = s-1; i2 >= 0; i2--) {
                int id = scheme.getObjectId(i2);
                for(int i = 0; i < l; i ++){
                    if (id == idList[i]) {
                        AnimationEffect path = scheme.getEffect(i2);
                        // 删除最先的轨迹父效果，同时删除路径
                        if (path.getEffectType() == 3) {
                            ISolidObject linePath = objectList[i].getAnimationPath(path.getSourceId());
                            edit.addPath(linePath);
                            objectList[i].removeAnimationPath(path.getSourceId());
                        }
                        list.getScheme().remove(i2);
                    }
                }
            }
            edit.recordAfter(scheme.getStartIndex(), scheme.getEndIndex());
            compoundMode.add(edit);
        }
        // Trigger rows owned by listed objects move effects of unlisted objects into the scheme
        // and remove those of listed ones. Rows owned by others lose only the listed objects'
        // effects.
        if(list.getTriggerGroups() != null){

            int[][] ranges = list.getTriggerGroups();
            int[] range = null;
            int size = list.getSlotCount();
            AnimationScheme scheme = list.getScheme();
            // orign is the scheme size before this pass, and moved effects are inserted there.
            int orign = scheme == null ? 0 : scheme.size();
            for(int i = size-1; i >= 0; i--){
                range = ranges[i];
                int id = range[0];

                for(int j = 0; j < l; j ++){
                    // test path and anim-group
                    int offset = range.length -1;
                    // havePath ends true only when the last effect examined, the lowest column,
                    // was moved to the scheme; the whole row is then removed.
                    boolean havePath = false;
                    for (int k = offset-1; k >= 0; k--) { // 效果顺序
                        AnimationEffect effect = list.getEffect(i, k);
                        if (effect != null) {
                            if (id == idList[j]) {
                                havePath = true;
                                // 查看动画效果所属：取决于effect的放置，先looking for ancestor
                                boolean isDeep = true;
                                // The effect's object is searched among the listed objects; isDeep
                                // stays true when it is not listed.
                                ISolidObject target = null;
                                for(int n = 0; n < l; n ++){
                                    if(objectList[n].getObjectID() == effect.getOrder2()){
                                        target = objectList[n];
                                        isDeep = false;
                                        break;
                                    }
                                }
                                if (isDeep) {
                                    AnimationEdit edit = new AnimationEdit(list, model, 1);
                                    edit.recordBefore(list.getScheme().getStartIndex(),
                                            list.getScheme().getEndIndex());
                                    AnimationEffect newEffect = (AnimationEffect) effect.clone();
                                    newEffect.setDocument(model.getCurrentPage().getModel());
                                    newEffect.clearOrder();
                                    // Moved effects are cloned, retargeted to the page model and
                                    // cleared of their order.
                                    list.getScheme().insert(effect.getOrder2(), newEffect, orign);
                                    edit.recordAfter(list.getScheme().getStartIndex(), list.getScheme().getEndIndex());
                                    compoundMode.add(edit);
                                } else {
                                    havePath = false;
                                    ISolidObject pt = null;
                                    if (effect.getEffectType() == 3) {
                                        pt = target.getAnimationPath(effect.getSourceId());
                                        target.removeAnimationPath(effect.getSourceId());
                                    }
                                    ActionList action = list.removeEffect(id, i, k+1);
                                    if(pt != null){
                                        ((AnimationEdit)action).addPath(pt);
                                    }
                                    compoundMode.add(action);
                                }
                            } else if (effect.getOrder2() == idList[j]){
                                // Effects of listed objects in other rows are removed at slot k +
                                // 1, together with their paths.
                                ISolidObject pt = null;
                                if (effect.getEffectType() == 3) {
                                    pt = objectList[j].getAnimationPath(effect.getSourceId());
                                    objectList[j].removeAnimationPath(effect.getSourceId());
                                    ((Component)getView()).repaint();
                                }
                                ActionList action = list.removeEffect(id, i, k+1);
                                if (pt != null) {
                                    ((AnimationEdit)action).addPath(pt);
                                }
                                compoundMode.add(action);
                            }
                        }
                    }

                    if (havePath) {
                        compoundMode.add(list.removeEffect(id, i, -1));
                    }
                }
            }
        }
    }

    /**
     * Maps the ids of the source objects (and of their animation paths) to the ids of the
     * copied objects, and relinks the animation references accordingly.
     */
    private void remapObjectIds(CompoundEdit compoundEdit, ISolidObject[] objects, ISolidObject[] sources) {
        // Only selection types 2 and 5 relink animations.
        int type = getDocument().getSystemContext().getSelectionType();
        if (type != 2 && type != 5){

            return;
        }
        SheetModel model = getDocument().getCurrentPage();
        ClipAssistant helper = new ClipAssistant();
        // The clone map is built with sources as newObjs and copies as exsitObjs, on the copies'
        // cell sheet.
        mapCloneReferences(helper, model, sources, objects, objects[0].getCellObjectSheet());
        Hashtable<Integer, Integer> table = new Hashtable<Integer, Integer>();
        int count = sources.length;
        // table maps source ids to copy ids.
        for(int i = 0; i < count; i++){
            table.put(sources[i].getObjectID(), objects[i].getObjectID());
            int[] oldAnim = sources[i].getAnimationPathByPointer();
            int[] newAnim = objects[i].getAnimationPathByPointer();
            if (oldAnim == null || newAnim == null){
                continue;
            }

            int n = oldAnim.length;
            int column = objects[i].getColumnNumber();
            // Path keys are the copy's column * 10000 + old path id. Example: column 8 and path 2
            // give 80002, mapped to the new path id.
            int multi = column*10000;
            for (int k = 0; k < n; k++) {
                table.put(multi + oldAnim[k] , newAnim[k]);
            }
        }

        DocumentModel model2 = getDocument();
        SheetModel sheet = model2.getCurrentPage();
        // The scheme's start and end indexes are recorded around the relink for undo.
        AnimationEdit edit = new AnimationEdit(sheet.getBindings(), model2, 1);
        edit.recordBefore(sheet.getBindings().getScheme().getStartIndex(),
                sheet.getBindings().getScheme().getEndIndex());

        relinkReferences(model, helper.getReferences(), table, model.getModel());

        AnimationScheme scheme = sheet.getBindings().getScheme();
        edit.recordAfter(scheme.getStartIndex(), scheme.getEndIndex());
        compoundEdit.add(edit);
    }

    /**
     * 去掉选中对象的文本内容
     */
    @Override
    public ActionList clearContent(ISolidObject select) {
        // Removes the object's text content through SlideUtils.
        return SlideUtils.removeContent(select);
    }

    /**
     * 去掉应用到选中对象的属性
     */
    @Override
    public CompoundEdit clearFormat(ISolidObject select) {
        // Removes the formatting applied to the object's text.
        return AttrApplier.layoutTextObject(select);
    }

    /**
     * Select-all is ignored for read-only documents.
     */
    @Override
    public void selectAll(){
        if(document.getSystemContext().isReadOnly()){

            return;
        }
        super.selectAll();
    }

    /**
     * Clears the assistant's current item and dispatches event 353. The event's current index is
     * read after clearing and its new index is the old one; then the view repaints. Nothing
     * happens without an assistant or with no current item.
     */
    public void clearPendingEdit() {
        ItemAssistant cash = document.getCache();
        if (cash == null){
            return;
        }
        int index = cash.getCurrentIndex();
        if (index < 0){
            return;
        }
        cash.setCurrentItem(null);
        SlideEvent slide = new SlideEvent(this, 353);
        slide.setCurrentIndex(cash.getCurrentIndex());
        slide.setNewIndex(index);
        document.dispatch(slide);
        view.repaintDelay();
    }

    /**
     * After the inherited change, an active handler also applies it, and the command queue records
     * it with code 13. The four methods below follow the same pattern with codes 12, 11, 9 and 10.
     */
    @Override
    public void method_formatLineWidth(int i) {
        super.method_formatLineWidth(i);
        if (document.getSystemContext().hasActiveHandler()){
            document.getSystemContext().getActiveHandler().applyLineWidth(document.getSystemContext(), i);
        }
        document.getSystemContext().getCommandQueue().record(13, i);
    }

    @Override
    public void method_formatLineDash(int i) {
        super.method_formatLineDash(i);
        if (document.getSystemContext().hasActiveHandler()){
            document.getSystemContext().getActiveHandler().applyLineDash(document.getSystemContext(), i);
        }
        document.getSystemContext().getCommandQueue().record(12, i);
    }

    @Override
    public void method_formatLineArrow(int i) {
        super.method_formatLineArrow(i);
        if (document.getSystemContext().hasActiveHandler()){
            document.getSystemContext().getActiveHandler().applyLineArrow(document.getSystemContext(), i);
        }
        document.getSystemContext().getCommandQueue().record(11, i);
    }

    @Override
    public void method_setThreeDType(int i) {
        super.method_setThreeDType(i);
        if (document.getSystemContext().hasActiveHandler()){
            document.getSystemContext().getActiveHandler().applyThreeDType(document.getSystemContext(), i);
        }
        document.getSystemContext().getCommandQueue().record(9, i);
    }

    @Override
    public void method_shadowType(int i) {
        super.method_shadowType(i);
        if (document.getSystemContext().hasActiveHandler()){
            document.getSystemContext().getActiveHandler().applyShadowType(document.getSystemContext(), i);
        }
        document.getSystemContext().getCommandQueue().record(10, i);
    }

    /**
     * State from the document's system context.
     */
    @Override
    public CaretState getDefaultLayoutInfo(){
        return document.getSystemContext().getState();
    }

    /** The caret state under the name chart/render/AbstractCellRenderer still calls. */
    public CaretState getCaretState() {
        return getDefaultLayoutInfo();
    }

    /**
     * 创建对象
     * @param createInfo 形状的插入信息
     * @param points 点的轨迹
     */
    @Override
    public ISolidObject createOject(int[] createInfo, List points) {
        // createInfo holds the object type and the shape id, and points holds the start and end.
        int objectType = createInfo[0];
        int shapeId = createInfo[1];
        float x,y,w,h;

        x = (float) ((Point2D.Float)points.get(0)).getX();
        y = (float) ((Point2D.Float)points.get(0)).getY();
        // A single point gives a 96-unit end point in each direction.
        w = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getX() : x + 96;
        h = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getY() : y + 96;

        // The application is prepared before the shape is created and its create state is cleared
        // at the end.
        application.prepareCreate(createInfo);

        IBaseShape shape = ShapeFactory.createShape(application, shapeId);

        CompoundEdit compoundEdit = new CompoundEdit();
        // Line shapes of line type 3 and shape 19 take explicit start and end points.
        if (ObjectRenderUtil.isLineShapeType(shapeId)) {
            int type = ((CurveLine)shape).getLineType();
            if(type == 3) {
                shape.setStartPoint(x, y);
                shape.setEndPoint(w, h);
            }
            ((CurveLine)shape).addPoint((Point2D)points.get(1), 4);
        } else if (shapeId == 19) {
            shape.setStartPoint(x, y);
            shape.setEndPoint(w, h);
        }

        // The shape is finished at scale 1 with no offset before it is wrapped.
        shape.insertFinish(1.0, 1.0, new Point2D.Float(0, 0));
        ISolidObject select = new ShapeObject(document.getRoot(), objectType, shape, null, this);
        select.changeParentPos();
        // The new object is the after-state of the first undo step.
        compoundEdit.add(BarcodeUtils.wrapCommand(this, select, null));

        // 设置属性
        {
            // Objects other than type 7 resolve fill and line when attribute -233 is missing or
            // the shape draws no fill or stroke.
            AttrTable attrTable = select.getShareAttLib();
            int row = select.getFillAttRow();
            int oldFillAttr = select.getFillAttLib();
            if (select.getObjectType() != 7) {
                if (!attrTable.hasValue(row, oldFillAttr, -233)
                        || !shape.hasFill()) {
                    oldFillAttr = select.getFillInfo().resolveAttr(attrTable, row, oldFillAttr, shape.hasFill());
                    select.setFillAttLib(oldFillAttr);
                }
                int oldLineAttr = select.getLineOtherLib();
                if (!attrTable.hasValue(row, oldLineAttr, -233)
                        || !shape.hasStroke()) {
                    oldLineAttr = select.getLineInfo().resolveAttr(attrTable, row, oldLineAttr, shape.hasStroke());
                    select.setLineOtherLib(oldLineAttr);
                }
            }
        }

        boolean createText = false;
        // Type 7 objects and shape types with text flags get a data instance of the reflectively
        // named class when they have none, and text editing starts after the undo step.
        if (select.getObjectType() == 7
                || app.shape.ShapeUtil.checkShapeTypeFlags(select.getShapeType(), true, false)) {

            if (select.getDataByPointer() == null) {
                JalsaLioData smart = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", select.getCellObjectSheet(), 14);
                select.setDataByPointer(smart);
            }
            createText = true;
        }

        // Lines are cut against the object. Type 7, and type 1 objects with a layout, get their
        // text attributes set.
        if (ObjectRenderUtil.isLineShapeType(shapeId)) {
            shape.getCutLine(select);
        } else if (objectType == 7 || objectType == 1
                && select.getLayoutByPointer() != null) {
            AttrTable attrTable = select.getShareAttLib();

            select.setTextAttLib(CellAttributes.setChecked(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setEnabled(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setSelected(attrTable, select.getTextAttRow(), select.getTextAttLib(), false));
        }

        // The bounds action is added before the bounds are set.
        ObjectBoundsAction action2 = new ObjectBoundsAction(this, new ISolidObject[]{select});
        compoundEdit.add(action2);

        // The two points may come in any order. Example: (200, 150) and (100, 50) give bounds
        // (100, 50, 100, 100).
        select.setBounds(x < w ? x : w, y < h ? y : h, Math.abs(w - x), Math.abs(h - y));

        select.setSelected(view, true);

        synchronizeState(select);

        compoundEdit.end();

        // Undo is fired before text editing begins, under the key for this object.
        fireUndoableEditUpdate(compoundEdit, ObjectRenderUtil.getUndoKey(select));

        if (createText) {
            AttrApplier.applyShapeTextAttr(select, view, true);
            ShapeUtils.bindView(select, view);
            if (view != null) {
                view.beginEdit(select);
                // The text range is set from the data's model before a flagged selection event at
                // level 1.
                g.a9.c.ah text = (g.a9.c.ah) select.getDataByPointer();
                text.getLayer().getEditor().setRange(text.getOrCreateModel().resolveRange(text.getLayer().getController()));
                SelectionEvent selectEvent = SelectionEvent.obtainSingleFlaggedAtLevel(view, select, false, 1);
                getModel().fireStateChangeEvent(selectEvent);
            }
        }

        // Code 5 records the creation in the command queue.
        document.getSystemContext().getCommandQueue().record(5, select);

        application.clearCreateState();

        application.refreshCreateState();

        return select;
    }

    /**
     * shape add text
     */
    @Override
    public void addText(ISolidObject select) {
        // Unsupported objects and objects that already have data are left alone.
        if (!ShapeObjectUtils.isSupportedObject(select)) {
            return;
        }
        if (select.getDataByPointer() == null) {
            JalsaLioData jalsaLio = (JalsaLioData) ReflectUtil.newInstanceWithArgs("g.a9.c.ah", select.getCellObjectSheet(), 14);
            select.setDataByPointer(jalsaLio);
            // State flag 2 is set for the whole setup and cleared at the end.
            document.getSystemContext().getState().setStateFlag(2, true);
            AttrTable attrTable = select.getShareAttLib();

            // Text attributes are checked, enabled, unselected and set to index 1.
            select.setTextAttLib(CellAttributes.setChecked(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setEnabled(attrTable, select.getTextAttRow(), select.getTextAttLib(), true));
            select.setTextAttLib(CellAttributes.setSelected(attrTable, select.getTextAttRow(), select.getTextAttLib(), false));
            select.setTextAttLib(CellAttributes.setIndex(attrTable, select.getTextAttRow(), select.getTextAttLib(), 1));

            // The text is rendered at level 1 and its format refreshed before it is bound to the
            // object.
            jalsaLio.render(EditorHelper.createStyleWithLevel(jalsaLio.getLayer(), 1));
            AttrApplier.refreshTextFormat((g.a9.c.ah) jalsaLio);
            ShapeUtils.bindText(select, jalsaLio);
            synchronizeState(select);
            select.setWantResetContentSize();

            TextEditor layer = jalsaLio.getLayer();
            if (layer.getEditor() == null) {
                LayoutNotifier notifier = layer.createLoader();
                // An editor is created through the loader: it is loaded normally, or notified in
                // embedded mode.
                if (!AppContext2.embedded) {
                    notifier.load();
                } else {
                    ((LayoutLoader) notifier).notifyLayout();
                }
            }
            // Any missing styler, controller or state holder is created, and the controller is
            // bound to the system state.
            if (layer.getSelectionStyler() == null) {
                layer.setSelectionStyler(new SelectionStyler(layer));
            }
            if (layer.getController() == null) {
                layer.setFormatController(new FormatController(layer.getMainControl()));
            }
            if (layer.getStateHolder() == null) {
                layer.setStateHolder(document.getSystemContext().getState());
                layer.getController().bindState(document.getSystemContext().getState());
            }

            document.getSystemContext().getState().setStateFlag(2, false);
        }
    }

    @Override
    public ISolidObject insertMasterHolder(IBaseShape shape, int option) {
        SlideLayout slide = document.getActiveObjectOrSelected();
        // Options 1 and 2 give type 26, 3 gives 2, 4 gives 28, 5 gives 29, and any other option
        // gives 0.
        int type = 0;
        switch (option) {
            case 1:
                type = 26;
                break;
            case 2:
                type = 26;
                break;
            case 3:
                type = 2;
                break;
            case 4:
                type = 28;
                break;
            case 5:
                type = 29;
                break;
        }

        ISolidObject select = SlideUtils.createPlaceholder(slide, shape, type);
        // Options 2 and 4 merge the text attributes into a new column and set mode 1 there.
        if (option == 2 || option == 4) {
            AttrTable attrTable = slide.getAttrTable();
            int row = select.getTextAttRow();
            int col = select.getTextAttLib();
            int oldAttrCol = AttrTable.mergeAttr(attrTable, attrTable, row, col, select.getCellObjectSheet().size());
            CellAttributes.setMode(slide.getAttrTable(), row, oldAttrCol, 1);
            select.setTextAttLib(oldAttrCol);
        }
        // The holder's content size is reset before it is returned.
        select.setWantResetContentSize();
        return select;
    }

    @Override
    public ISolidObject getEditObject(){
        ISolidObject result = null;
        // The view's edit object takes precedence.
        if (view != null){
            return view.getEditObject();
        }
        // Without a view, the first selected child whose data object is in editing is returned, or
        // null.
        ISolidObject[] objArray = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        if (objArray == null || objArray.length == 0) {
            result = null;
        } else {
            int k = 0;
            // if select many, but at most one EditObject
            for (k = 0; k < objArray.length; k++) {
                SolidContentInterface data = objArray[k].getDataByPointer();
                if (data instanceof g.a9.c.ah) {
                    if (((g.a9.c.ah)data).isEditing()) {
                        return objArray[k];
                    }
                }
            }
        }
        return result;
    }

    /**
     * This mediator has no instant bar of its own.
     */
    @Override
    public InstantBar getInstantBar(){
        return null;
    }

    /**
     * Null when no player instance exists.
     */
    public FrameListener getMediaPlayer() {
        if (FrameListener.hasInstance()) {
            return FrameListener.getInstance();
        }
        return null;
    }

    /**
     * Sets keepPath for addAnimation.
     */
    public void setLocked(boolean b) {
        keepPath = b;
    }

    /**
     * True when every non-null entry is a PGFreeTable with content; an empty array gives true and
     * null gives false.
     */
    public boolean isAllEmptyFreeTables(ISolidObject[] brTables) {
        boolean result = false;
        if (brTables != null) {
            for (ISolidObject ob : brTables) {
                if (ob != null && (!ob.isPGFreeTable() || !ob.hasContent())) {
                    return false;
                }
            }
            return true;
        }
        return result;
    }

    /**
     * Inserts media dropped at (x, y). A cached image of type 0 goes through addMediaFile; types 1
     * to 4 go through insertMediaAtPoint when insertion is allowed.
     */
    public void insertMedia3(int x, int y, String fileName, int mode) {
        byte index = MediaInserter.getMediaType(fileName);
        ActionList edit = null;
        if (CachedImageLoader.getService().findImage(fileName) != null
                && index == 0) {
            edit = addMediaFile(fileName, x, y);
        } else if (index == 1 || index == 4 || index == 2 || index == 3) {
            // A refused insertion returns before anything is changed.
            boolean insertable = application.canInsert();
            if (!insertable) {
                return;
            }
            edit = insertMediaAtPoint(fileName, x, y);
        }
        // Only a non-null edit is queued; insertMediaAtPoint returns null, so only the image path
        // adds one.
        if (edit != null) {
            UndoManager2 managerI2 = document.getSystemContext().getState();
            // A batch is created when the state has no queue.
            if (managerI2.getQueue() == null) {
                managerI2.addBatch(new CompoundEdit());
            }
            managerI2.getQueue().add(edit);
            synchronizeState(getSelectedObjects());
        }
    }

    /**
     * Clears right-drag state on this view and on the active view, repaints on request, stops
     * editing and clears the active view.
     */
    @Override
    public void cancelRightPopup(boolean repaint) {
        app.clipboard.ShapeMouseHandler mouseHandler = getMarkState();
        getView().setDndDragging(false);
        if (ShapeUtils.activeView != null) {
            mouseHandler = ((ShapeEditView)(ShapeUtils.activeView)).getMouseHandler();
            ShapeUtils.activeView.setDndDragging(false);
        }
        // The handler's drawn shapes are cleared before it is reset.
        mouseHandler.drawShapes(null);
        mouseHandler.resetState();
        mouseHandler.resetAll(true, true);
        if (repaint){
            getView().getComponent().repaint();
            if (ShapeUtils.activeView != null) {
                ShapeUtils.activeView.getComponent().repaint();
            }
        }
        // Editing stops and the pending-edit flag is cleared before the active view is dropped.
        application.stopEditing();
        application.pendingEdit = false;
        ShapeUtils.activeView = null;
        ChartMenuRegistry.getInstance(application).handleEvent(0, getEditObject());
    }

    /**
     * Outside embedded mode, with a slide view on OS 0, reports the OLE status and ends OLE
     * editing of a selected type-35 object.
     */
    @Override
    public void exitOleCtrlEdit(){
        if (AppContext2.embedded){
            return;
        }
        if ( this.getView() == null) {
            return;
        }
        if(UIConstants.OS == 0 && this.view != null && this.view instanceof SlideView2) {
            int status = ((SlideView2)getView()).getOleStatus(false);
            // Status flag 0x21 goes to the native client.
            EClient.setStatus(status, 0x21);

            // 退出编辑
            ISolidObject[] obs = getSelectedObjects();
            // Only the first selected object is checked.
            if (obs != null && obs[0].getObjectType() == 35) {
                if (obs[0].getOleEditStatus()){
                    obs[0].setOleEditStatus(false);
                    DropEvent event = new DropEvent(document.getCurrentPage(), 203, obs[0]);
                    this.document.addShapeListener(event);
                }

                // Command 67 is posted with 8192 for type-35 objects.
                application.commands.post(67, 8192, null);
            }
        }
    }

    /**
     * Merges two or more shapes by type and fires the merge as one undo step under the operation's
     * name; fewer than two returns null.
     */
    @Override
    public ActionList mergeShape(ISolidObject[] selects, int type){
        if (selects == null || selects.length < 2){
            return null;
        }
        // The result is re-created unless type is not 2 and the first shape is a valid
        // placeholder.
        boolean needReComb = !(type != 2
                && ShapeUtil.isValidPlaceHolder(selects[0].getPlaceHolderType()));
        CompoundEdit compoundEdit = new BarcodeEditCommand(this, selects, null);
        SheetModel sheet = document.getCurrentPage();
        // Merged objects are placed where the first shape sat in the child order.
        int indexStart = sheet.indexOfChild(selects[0]);
        ISolidObject[] combObject = null;

        // The combiner's enabled flag is on for the merge and off before the step is fired.
        ShapeCombiner.enabled = true;

        compoundEdit.add(new ShapeSnapshot(this, selects, 10));

        // Placeholder merges keep the first shape, record its shadow values, and delete the other
        // shapes.
        if(!needReComb){
            ISolidObject first = selects[0];
            compoundEdit.add(new ShapeSnapshotTask(new ISolidObject[]{first}));

            // Shadow sizes and offsets of a picture are kept before combining.
            float sx = 0, sy = 0, tx = 0, ty = 0;
            if (first.getDataByPointer() instanceof PictureObject){
                PictureObject pt = (PictureObject)first.getDataByPointer();
                sx = pt.getShadowSizeX();
                tx = pt.getShadowOffsetX();
                sy = pt.getShadowSizeY();
                ty = pt.getShadowOffsetY();
            }

            combObject = ShapeCombiner.getInstance(this).applyCombine(selects, type);

            if(combObject != null && combObject.length >= 1){
                if (combObject[0] != null && combObject[0].getDataByPointer() instanceof PictureObject){
                    PictureObject pt = (PictureObject)combObject[0].getDataByPointer();
                    // Old and new shadow values are recorded as property edits 16183 to 16186.
                    compoundEdit.add(new PropertyEdit(combObject[0],
                            16185, sx, pt.getShadowSizeX()));

                    compoundEdit.add(new PropertyEdit(combObject[0],
                            16186, sy, pt.getShadowSizeY()));

                    compoundEdit.add(new PropertyEdit(combObject[0],
                            16183, tx, pt.getShadowOffsetX()));

                    compoundEdit.add(new PropertyEdit(combObject[0],
                            16184, ty, pt.getShadowOffsetY()));
                }
            }

            // Without a result every shape is deleted; with one, all but the first.
            ISolidObject[] others = selects;
            if (combObject != null) {
                others = new ISolidObject[selects.length - 1];
                System.arraycopy(selects, 1, others, 0, others.length);
            }

            compoundEdit.add(getUndoEditKit().createEdit(others, this.document, true, false));
        } else {
            // Otherwise the selection is deleted and each result is added, and selected unless in
            // inline mode.
            combObject = ShapeCombiner.getInstance(this).applyCombine(selects, type);
            compoundEdit.add(deleteSelectObjects());

            if (combObject != null && combObject.length > 0) {
                // 添加对象
                for (ISolidObject ob : combObject) {
                    compoundEdit.add(model.addObject(ob));
                    if (!application.inlineMode) {
                        ob.setSelected(view, true);
                    }
                }

                // 调整Z序
                int[] oldZ = sheet.getChildObjectIds();
                // Example: first shape at index 3 and two results move them to 3 and 4.
                for (ISolidObject ob : combObject) {
                    sheet.moveChildTo(ob, indexStart);
                    indexStart ++;
                }
                int[] newZ = sheet.getChildObjectIds();
                // The old and new order of children is recorded for undo.
                compoundEdit.add(new SelectionCommand2(sheet, combObject, oldZ, newZ));
            }
        }

        ShapeCombiner.enabled = false;

        compoundEdit.end();

        model.fireUndoableEditUpdate(compoundEdit,  ShapeCombiner.getOperationName(type));

        // Results are recalculated, announced with code 200 and selected; without results the
        // originals are announced as removed with code 201.
        if (combObject != null && combObject.length > 0) {
            for (ISolidObject ob : combObject) {
                ((ShapeObject) ob).reCalcul(application);
            }
            DropEvent event = new DropEvent(document.getCurrentPage(), 200, combObject);
            document.addShapeListener(event);
            synchronizeState(combObject);
            return compoundEdit;
        } else {
            DropEvent event = new DropEvent(document.getCurrentPage(), 201, selects);
            document.addShapeListener(event);
        }

        return compoundEdit;
    }

    /**
     * Option 321 turns off sticky style defaults before the mode changes.
     */
    @Override
    public void setShapeMode(int type, int subType){
        if (application.getOptions().isEnabled(321) && application.getOptions()
                .isEnabled(321)) {
            StyleDefaults.applySticky(application, false);
        }
        super.setShapeMode(type, subType);
    }
}
