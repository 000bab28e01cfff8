package app.shape.edit;

import app.doc.shape.BorderUtil;
import app.doc.util.TextEditor;
import app.doc.util.TextFormatHandler;
import app.format.range.RangeHelper;
import app.macro.control.support.AutoLinkHelper;
import app.macro.control.support.ControlFocusUtil;
import app.shape.ole.OleObject2;
import app.fendetro.OleViewHelper;
import app.clipboard.SelectionEvent;
import app.clipboard.ShapeCursor;
import app.clipboard.ShapeEditView;
import app.shape.line.CurveLine;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.chart.interaction.SheetShapeModel;
import app.slide.view.EditMediator;
import app.view.control.ControlEditor;
import app.doc.model.CaretState;
import app.doc.model.DocumentModel;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.file.ole.OleDisplay;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidEvent;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Vector;
import javax.swing.Timer;
import app.chart.data.ChartObject;
import app.doors.model.AppOptions;
import app.doc.util.EditorHelper;
import doc.edit.EditController;
import app.edit.control.EditTool;
import app.jalsalio.JalsaLioData;
import app.editor.input.SelectionUtil;
import app.editor.pos.PositionUtil;
import app.imagecache.ImageCache;
import app.slide.view.SlideEditorPanel;
import app.paste.PasteHandler2;
import app.layout4.JalsaLioUtil;
import app.sheet.paste.ClipItemFactory;
import emo.chart.control.ChartControl;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import game.commonkit.DlgUtility;
import emo.ebeans.UIConstants;
import emo.eiobeans.EIOTextBox;
import emo.eiobeans.IBean;
import emo.interfaces.graphics.ISolidContentEvent;
import emo.system.DndManager;
import emo.system.MessageBox;
import app.storage.BinaryPicture;
import app.filedialog.OpenFileDialog;
import app.shape.menu.FileDialogs;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.shape.draw.ShapeUtil;
import app.shape.ShapeObject;
import app.shape.connector.PresetShape;
import app.clipboard.HitTester;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.swing.JComponent;
import application.IApplication;
import app.shape.history.LinkChangeCommand;
import ruler.CoordinateSystem;
import ruler.CurveData;
import app.editor.input.DocumentPane;
import app.barcode.OleObjectEditor;
import app.hyperlink.dialog.BorderState;
import app.format2.PictureObject;
import app.clipboard.ShapeDndHandler;
import app.clipboard.ShapeMouseHandler;
import app.layout4.CommandRunner;
import app.layout4.LayoutRules;
import app.shape.GroupShape;
import app.sheet.view.SheetView;
import game.commonkit.CellAttributes;
import emo.ebeans.InstantBar;
import emo.system.DocumentFrame;
import emo.system.ShapeContextMenu;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;
import app.shape.ShapeSelector;
import app.shape.connector.ConnectorShape;
import java.util.Enumeration;
import app.attrs.RowSpanElement;
import app.editor.input.TextContent;
import app.style2.AttrStyleManager;
import constants.ShapeTypeTable;
import doc.api.DocumentView;
import app.layout.page.ShapeNode;
import app.command2.ValueSetCommand;
import game.commonkit.AttrStyleApplier;
import emo.doors.AttrTable;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.graphics.wordart.WordArtShape;
import emo.graphics.wordart.WordArtLibraryDialog;
import emo.graphics.wordart.WordArtStyles;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import java.awt.Container;
import java.awt.Font;
import app.chart.mouse.ChartMediator;
import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;
import app.shape.connector.IconStyles;
import app.align.CompressPictureDialog;
import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.text.layout.service.TextService;
import app.view2.ContentView;
import app.text.view.PageAttributes;
import emo.chart.control.ChartAccess;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import emo.commonkit.image.CropUtils;
import app.chart.mouse.ChartEditController;
import app.props.ColorScheme;
import app.doc.model.TextRun;
import app.core.doc.view.DocShapeMediator;
import app.view2.TextView;
import doc.edit.ShapeEditor;
import app.attrs.CellHelper;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.editor.input.LockedTextHelper;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import app.layout3.BarcodeState;
import app.layout3.ObjectLayoutSync;
import app.clipboard.ClipSession;
import app.align.DepthDialog;
import app.align.ImageOptionsDialog;
import app.align.MultiSelectDialog;
import app.align.ShapeAttrState;
import app.align.ShapeStyleDialog;
import game.commonkit.NumberKit;
import game.commonkit.ReflectUtil;
import app.format.FormatUtil;
import app.shape.draw.TextAutoFitter;
import emo.commonkit.image.PropertyEdit;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.system.link.ClipItem;
import java.util.Hashtable;
import app.align.BarCodeDialog;
import app.align.BarcodeInfoDialog;
import app.dialog.tabs.QrCodeDialog;
import app.render3.BarcodeData;
import app.shape.connector.ConnectorShape2;
import app.text.input.TextCursor;
import dialog.secrecy.BarcodeInfo;
import app.doc.api.control.DocumentController;
import java.util.HashSet;
import sheet.edit.Command;
import app.clipboard.SolidObjectGroup;
import app.dispatch.Handler2;
import app.doc.model.ViewFilter;
import app.editor.input.TipPanel;
import app.style2.ObjectNode;
import emo.interfaces.spreadsheet.SheetComponent;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;
import app.border2.CursorFinder;
import app.shape.ole.OleHost;
import app.shape.ole.OleObjectApi;
import app.chart.style.ColorPalette;
import app.geom.render.LayoutNode;
import emo.commonkit.image.ImageClipUtil;
import emo.ebeans.ESpinner;
import emo.system.DragDropHandler;
import java.io.IOException;
import emo.interfaces.graphics.IAutoShapeManager;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Set;
import emo.system.ViewState;
import app.clipboard.ShapeFactory;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.sheet.EditorTypes;
import app.shape.draw.TextFormatUtils;
import app.imagecache.ChartSheet;

public class ShapeController implements Runnable, OleDisplay, ActionListener, IShapeMediator {
    protected AppContext2 application;
    /**
	 * Shape and the shape model corresponding to the view object.
	 */
	protected ShapeModel model;
    /**
	 * Shape view object.
	 */
	protected ShapeView view;
    protected ArrayList extraViews = new ArrayList();
    protected UndoEditKit undoEditKit;
    protected IToolbarInfo toolbarInfo;
    protected ControlEditor beanData;
    public ArrayList selectionBuffer = new ArrayList();
    /**
     * True while the link tip may still be shown for the current hover target. It is cleared once
     * a tip is shown, so further moves over the same target don't show it again. It is set again
     * on exit or when the hovered target changes.
     */
    private boolean autoFit = true;
    /**
     * The same rule as autoFit, for media tips.
     */
    private boolean autoScale = true;
    private Component currentBean;
    private ISolidObject lastMediaObject;
    private ISolidObject activeObject;
    private ISolidObject previousObject;
    private ISolidObject linkedObject;
    /**
     * Stays -1 until a copy whose first shape has a shape pointer. It is not reset when a later
     * copy lacks one.
     */
    private int copiedSheetId = -1;
    /**
    * -1 means no mode is active.
    */
   private int endIndex = -1;
    private Vector pendingObjects;
    private ISolidObject animatedObject;
    private Timer animationTimer;
    private int animationStep;
    private int animationLimit;
    private int groupAnimationStep = -1;
    private boolean inkMarking;
    private int markPenType = 10;
    private boolean lineEditing;
    private Object color = Color.BLACK;
    /**
     * The default style 3 maps to width 1.0 in the getMarkLineWidth table.
     */
    private int lineWidth = 3;
    private boolean suspended;
    private transient boolean dirty2;
    private boolean editing;
    /**
     * -1 means idle and 0 means a focus request is pending. run also handles 1 by resetting the
     * editor bounds and repainting.
     */
    private transient short cursorType = -1;
    public boolean allowDrag;
    public boolean allowResize;
    private LinkedHashSet selObjSet;
    private ISolidObject[] selObjArr;
    private boolean selChanged;
    private ISolidObject clipObject;
    private boolean pendingFlag;
    private boolean dirtyFlag;
	protected app.shape.edit.ShapeEditor undoKit;
	private boolean dirty = false;
  private ISolidObject placeholder;
    protected AppContext2 m_app;
    protected ShapeModel m_model;
    protected ShapeView m_view;
    private ISolidObject m_pic;
//图片裁剪时使用的图片副本
    private boolean resizingPicInClip;
//裁剪状态下是否在调整图片大小
    private boolean movingPicInClip;
   private Vector yutongVector;
    private ISolidObject anchorObject;
    private ISolidObject hoverObject;
    private ISolidObject dragObject;
    private LinkedHashSet dirtyItems;
    private ISolidObject[] selectedObjectArray;
    private boolean markActive;

    public ShapeController(ShapeModel model, final AppContext2 app) {
        this.model = model;
        this.application = app;

        this.toolbarInfo = new ShapeToolbarState(this);
        this.setCustomAttr();

        // Only the first controller created for a toolbar manager installs the default object
        // info. Later controllers leave it in place.
        if (app != null && app.getSelectionState() != null
                && app.getSelectionState().getDefaultObjectInfo() == null) {
            app.getSelectionState().setDefaultObjectInfo(new ShapeToolbarState(app, this));
        }
    }

    @Override
    public void formatAutoShape() {
        this.formatAutoShape(false);
    }

    @Override
    public void setShapeMode(int type, int modifier) {
        // For type 1, modifier bit 2 clears action state 353 and ends editing. Edit modes 0 and 6
        // only leave line editing. Other modes drop the objects BorderUtil marks and stop the
        // edit. Rubber-mark mode is always turned off afterwards.
        if (type == 1) {
            if ((modifier & 2) != 0) {
                this.application.getActionManager().setState(353, false);
                this.changeEditMode();
            } else if (this.getView().getEditMode() == 0 || this.getView().getEditMode() == 6) {
                if (this.getView().isLineEdit()) {
                    this.getView().setLineEdit(false);
                    this.fireChangeEvent();
                }
            } else {
                ISolidObject[] v = this.getSelectedObjects(4);
                if (v != null && v.length > 0) {
                    int i = 0;
                    for (int n = v.length; i < n; i++) {
                        if (BorderUtil.shouldDeselect(v[i])) {
                            this.deSelect(v[i]);
                        }
                    }
                }
                this.getView().stopEdit();
            }

            if (this.getMarkRubberMode()) {
                this.setMarkRubberMode(false);
            }
        } else if (type == 4) {
            this.setMarkRubberMode(false, false);
        } else if (type == 0) {
            if (this.getView() != null) {
                this.getView().setCursor(this.getOutSizeCursor(null));
            }
        }
    }

    @Override
    public void resetShapeMode(int flags) {
        if ((flags & 2) != 0) {
            this.changeEditMode();
        }
    }

    @Override
    public void setShapeType(int shapeType) {
        // Shape types 18 and 27, and any ink-mark view, never create a canvas. For type 7, a
        // canvas is added only when converting text to a text box fails.
        if (shapeType != 18 && shapeType != 27 && this.view != null && !this.view.isInkMark()) {
            if (shapeType == 7) {
                if (!this.text2TextBox()) {
                    this.addCanvas(true);
                }
            } else {
                this.addCanvas(true);
            }
        }
    }

    @Override
    public void changeEditMode() {
        if (this.view != null) {
            // Editing stops before the event fires, so listeners see the finished state.
            this.view.stopEdit();
            SelectionEvent evt = SelectionEvent.obtainMultiFlagged(this.view, this.getSelectedObjects(), false);
            this.getModel().fireStateChangeEvent(evt);
        }
    }

    @Override
    public DoorData getActiveCellSheet() {
        // A sheet copy is returned only in sheet mode. There, the model is assumed to be a
        // SheetShapeModel.
        return !AppContext2.sheetMode || this.model == null || ((SheetShapeModel) this.model).getSheet() == null
                ? null
                : ((SheetShapeModel) this.model).getSheet().copy();
    }

    @Override
    public int[] getActiveMasterLibs() {
        return null;
    }

    @Override
    public ActionList addObject(ISolidObject type) {
        return this.addObject(type, false);
    }

    @Override
    public ActionList addObject(int type) {
        return null;
    }

    @Override
    public ActionList addObject(int type, boolean copy) {
        return this.addObject(type);
    }

    @Override
    public ActionList addObjects(ISolidObject[] objs) {
        // Any running edit is stopped first. objs must not be null, and the undo records no prior
        // selection.
        this.stopAll();
        CompoundEdit undo = new BarcodeEditCommand(this, (ISolidObject[]) null, objs);
        int i = 0;

        for (int n = objs.length; i < n; i++) {
            // While a yutong mode is active (any value above -1), every added object is also
            // recorded in the yutong vector.
            if (this.getYutongMode() > -1) {
                this.getYutongVector().add(objs[i]);
            }

            undo.addEdit(this.model.addObject(objs[i]));
        }

        undo.end();
        return undo;
    }

    @Override
    public ActionList addObject(ISolidObject obj, boolean quiet) {
        // The undo is built before the object is added, so it records the current selection as its
        // starting state. Ink marks, and a yutong mode above 0, record no new selection.
        CompoundEdit undo = new BarcodeEditCommand(this,
                this.getSelectedObjects(),
                !obj.isInkMark() && this.getYutongMode() <= 0 ? new ISolidObject[]{obj} : null);
        if (this.getYutongMode() > -1) {
            this.getYutongVector().add(obj);
        }

        undo.addEdit(this.model.addObject(obj));
        if (this.application.getAppKind() == 1) {
            TextEditor worder = this.getWord();
            if (worder != null) {
                app.view.text.caret.CaretState hound = worder.getCaret();
                if (hound != null) {
                    hound.beginEdit(2);
                }

                DocumentModel wordDoc = worder.getDocument();
                // The object is anchored at one document position. The range entries at that
                // position and at the following one are fixed up and refreshed so the range table
                // stays consistent with the inserted anchor.
                long pos = wordDoc.getLayoutCache().getPosition(obj.getPositionID());
                int start = wordDoc.getLayoutCache().insert(pos, false);
                int end = wordDoc.getLayoutCache().insert(1L + pos, false);
                RangeHelper.fixRangeEdges(wordDoc, start, end);
                wordDoc.getLayoutCache().update(start);
                wordDoc.getLayoutCache().update(end);
                CompoundEdit edit = null;
                if (hound != null) {
                    edit = hound.endEdit(2);
                }

                // The caret edit joins the compound undo only while the document is recording
                // undo.
                if (wordDoc.isRecording() && edit != null) {
                    undo.addEdit(edit);
                }
            }
        }

        // The compound edit is closed only after the document-side edit has been added.
        undo.end();
        if (this.application.isMacroEnabled()) {
            int type = obj.getObjectType();
            // Automatic linking applies only to types 1 and 7, never to ink marks, and is
            // suppressed when quiet is true.
            if ((type == 1 || type == 7) && !quiet && !obj.isInkMark()) {
                AutoLinkHelper.attach(this, obj);
            }
        }

        return undo;
    }

    @Override
    public ActionList removeObject(int type) {
        return null;
    }

    @Override
    public ActionList deleteSelectObjects() {
        return this.deleteSelectObjects(false);
    }

    @Override
    public ActionList deleteSelectObjects(boolean b) {
        // A read-only application deletes nothing and returns no undo.
        if (this.application.readOnly) {
            return null;
        } else {
            if (!AppContext2.sheetMode) {
                this.moveOut(true);
            }

            this.hideChartToolTip();
            ControlFocusUtil.resetFocus(this.application);
            ActionList undo = this.getUndoEditKit().deleteObjects(this.model, false, b);
            // The selection is read after the deletion, so the toolbar is resynchronized with what
            // remains selected.
            ISolidObject[] objs = this.getSelectedObjects();
            if (this.view != null && this.view.isLineEdit()) {
                this.view.setLineEdit(false);
            }

            this.synchronizeState(objs);
            return undo;
        }
    }

    @Override
    public ISolidObject[] deleteLinkAction(Vector vector, CompoundEdit undo) {
        ISolidObject[] objs = BorderUtil.deleteLinks(vector, undo);
        // This closes the caller's compound edit, so nothing may be added to it afterwards.
        undo.end();
        return objs;
    }

    @Override
    public void fireChangeEvent() {
        this.model
                .fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(this.getView(), this.getSelectedObjects(), false));
    }

    @Override
    public void fireChangeEvent(ISolidObject object) {
        this.model.fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.getView(), object, false));
    }

    @Override
    public void fireChangeEvent(ISolidObject[] obj, int mask) {
        this.fireChangeEvent(obj, false, mask);
    }

    @Override
    public void fireChangeEvent(ISolidObject[] obj, boolean stateChanged, int mask) {
        // A JalsaLio canvas selected on its own is reported through its direct children.
        if (obj != null && obj.length == 1 && obj[0].isJalsaLioCan() && obj[0].getDirectChild() != null) {
            obj = obj[0].getDirectChild();
        }

        int len = obj == null ? 0 : obj.length;

        for (int i = 0; i < len; i++) {
            ISolidObject[] tmp = null;
            ISolidObject toResetBorder = null;
            // Groups are flattened so that glow and shadow effects are released on every leaf
            // shape. The event itself is fired only when a view exists.
            if (obj[i].isGroup()) {
                tmp = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{obj[i]});
                int j = 0;

                for (int length = tmp.length; j < length; j++) {
                    if (tmp[j] != null) {
                        ShapeEffects.releaseOuterGlow(tmp[j]);
                        ShapeEffects.releaseInnerShadow(tmp[j]);
                        ShapeEffects.releaseDropShadow(tmp[j]);
                    }
                }
            } else {
                toResetBorder = obj[i];
                if (toResetBorder != null) {
                    ShapeEffects.releaseOuterGlow(toResetBorder);
                    ShapeEffects.releaseInnerShadow(toResetBorder);
                    ShapeEffects.releaseDropShadow(toResetBorder);
                }
            }
        }

        if (this.getView() != null) {
            SelectionEvent evt = SelectionEvent.obtainMultiFlaggedAtLevel(this.getView(), obj, stateChanged, mask);
            this.model.fireStateChangeEvent(evt);
        }
    }

    private void handleSelectionEvent(SelectionEvent evt, boolean handledFlag) {}

    @Override
    public void fireUndoableEditUpdate(ActionList e, String name) {
        // A null edit is not reported.
        if (e != null) {
            this.model.fireUndoableEditUpdate(e, name);
        }
    }

    @Override
    public void stateChanged(ISolidEvent evt) {
        if (evt.getData() != null && (evt.getData() instanceof SolidContentInterface)) {
            SolidContentInterface data = (SolidContentInterface) evt.getData();
            ISolidObject obj = (ISolidObject) data.getSolidObject();
            if (obj == null) {
                return;
            }

            int type = evt.getEventType();
            // Event types 1 and 2 leave the object's size alone. Any other type resizes the object
            // to the event's width and height and keeps its position.
            if (type != 1 && type != 2) {
                obj.setBounds(obj.getX(), obj.getY(), evt.getWidth(), evt.getHeight());
            }

            // Content types above 10000 are reported with level 10001 and skip the per-type
            // handling below.
            if (obj.getDataByPointer() != null && obj.getDataByPointer().getContentType() > 10000) {
                SelectionEvent evt1 = SelectionEvent.obtainSingleFlaggedAtLevel(this.getView(), obj, false, 10001);
                this.getModel().fireStateChangeEvent(evt1);
            } else {
                if (this.getView() == null) {
                    return;
                }

                SelectionEvent evt2;
                if (type == 1) {
                    evt2 = SelectionEvent.obtainSingleFlaggedAtLevel(this.getView(), obj, false, 144);
                    this.handleSelectionEvent(evt2, false);
                } else if (type == 2) {
                    evt2 = SelectionEvent.obtainSingleFlaggedAtLevel(this.getView(), obj, false, 146);
                    this.handleSelectionEvent(evt2, false);
                } else if (type == 0) {
                    evt2 = SelectionEvent.obtainSingleFlagged(this.getView(), obj, false);
                    this.model.fireStateChangeEvent(evt2);
                }
            }

            // Keep the in-place editor aligned with the object's bounds
            if (obj.isEditing() && this.view.getEditor() != null) {
                double scale;
                double yscale;
                Point2D trans = this.view.getViewLocation();
                scale = this.view.getViewScale();
                // The vertical scale is the view scale divided by the width/height ratio. For
                // example, scale 2 with a ratio of 1.25 gives 1.6.
                yscale = scale / this.view.getWHScale();
                Rectangle2D rect = ShapeUtils.getTextBounds(obj, scale, yscale, trans);
                Point2D p = data.getEditorOffset();
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel. For example, x 10.2 plus an offset of 3 at scale 1.5 gives 10.2 + 4.5 +
                // 0.5 = 15.2, which becomes 15.
                int x = (int) (rect.getX() + p.getX() * scale + 0.5D);
                int y = (int) (rect.getY() + p.getY() * yscale + 0.5D);
                this.view.getEditor().setLocation(x, y);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.animationTimer) {
            if (!this.animatedObject.isGroup()) {
                if (this.animatedObject.getShapeByPointer() instanceof CurveLine) {
                    // For a single curve, one tick reveals one more step of the path, and the
                    // shape stays locked while it draws. Once the step passes animationLimit, the
                    // lock is released and the timer is stopped.
                    ++this.animationStep;
                    if (this.animationStep > this.animationLimit) {
                        ((CurveLine) this.animatedObject.getShapeByPointer()).setShapeLocked(false);
                        this.stopAnimation();
                        return;
                    }

                    ((CurveLine) this.animatedObject.getShapeByPointer()).buildPathUpTo(this.animationStep);
                    ((CurveLine) this.animatedObject.getShapeByPointer()).setShapeLocked(true);
                }
            } else {
                GroupShape2 groupObject = (GroupShape2) this.animatedObject;
                ++this.animationStep;
                if (this.animationStep > this.animationLimit) {
                    // stopAnimation clears animatedObject, so the unlock loop below has to use the
                    // local groupObject reference.
                    this.stopAnimation();
                    int i = 0;

                    for (int length = groupObject.getObjects().length; i < length; i++) {
                        if (groupObject.getObjects()[i].getShapeByPointer() instanceof CurveLine) {
                            ((CurveLine) groupObject.getObjects()[i].getShapeByPointer()).setShapeLocked(false);
                        }
                    }

                    return;
                }

                // animationStep starts counting from 1 for the first child. animationLimit must
                // therefore not exceed the group's child count, or this index runs past the array.
                ISolidObject object = groupObject.getObjects()[this.animationStep - 1];
                object.setHide(0);
                IBaseShape drawShape = object.getShapeByPointer();
                if (drawShape != null && drawShape instanceof CurveLine) {
                    // For a curve child, each tick draws one more point. Stepping animationStep
                    // back keeps the same child until groupAnimationStep reaches the curve's size,
                    // then the counter resets to -1 for the next child.
                    ++this.groupAnimationStep;
                    if (this.groupAnimationStep < ((CurveLine) drawShape).getSize()) {
                        --this.animationStep;
                        ((CurveLine) drawShape).buildPathUpTo(this.groupAnimationStep);
                    } else {
                        this.groupAnimationStep = -1;
                    }

                    ((CurveLine) drawShape).setShapeLocked(true);
                }
            }

            // Failures while repainting a frame are swallowed so that one bad tick does not break
            // the timer callback.
            try {
                this.getModel()
                        .fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this.view, this.animatedObject, false));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * This must only run while an animation is active, because it dereferences both animationTimer
     * and animatedObject. Every animated child is made visible again before the reference is
     * dropped.
     */
    private void stopAnimation() {
        this.animationTimer.stop();
        this.animationTimer = null;
        if (this.animatedObject.isGroup()) {
            GroupShape2 groupObject = (GroupShape2) this.animatedObject;
            int i = 0;

            for (int length = groupObject.getObjects().length; i < length; i++) {
                groupObject.getObjects()[i].setHide(0);
            }
        } else {
            this.animatedObject.setHide(0);
        }

        this.animatedObject = null;
        ((ShapeEditView) this.getView()).repaint();
    }

    @Override
    public void synchronizeState(ISolidObject[] objs) {
        this.synchronizeState(objs, null);
    }

    @Override
    public void synchronizeState(ISolidObject[] objs, ISolidObject currentTextBox) {
        // In ink-mark mode a null argument means the current selection.
        if (this.view != null && this.view.isInkMark() && objs == null) {
            objs = this.getSelectedObjects();
        }

        ISolidObject[] objTemp = ShapeObjectUtils.getSelectedChildren(objs);
        // Children are ignored when nothing is currently selected. In that case a given text box
        // becomes the sole object.
        if (objTemp != null && this.getSelectedObjects() == null) {
            objTemp = null;
        }

        boolean TextBoxSelected = false;
        ISolidObject currentTextBoxTemp = null;
        if (objTemp != null && currentTextBox != null) {
            TextBoxSelected = true;
        }

        boolean bSSPGTextBoxEditing = false;
        if (objTemp == null && currentTextBox != null) {
            currentTextBoxTemp = currentTextBox;
            objTemp = new ISolidObject[]{currentTextBoxTemp};
            bSSPGTextBoxEditing = true;
        }

        this.toolbarInfo.setIsSSPGTextBoxEditing(bSSPGTextBoxEditing);
        this.toolbarInfo.setInTextBox(TextBoxSelected);
        // The full refresh runs unless an edit or text-box edit is in progress. It also runs
        // whenever there is nothing to show.
        if ((this.view == null || !this.view.isEditing()) && !bSSPGTextBoxEditing || objTemp == null) {
            if (objTemp != null) {
                // Control-toolbox and OLE handling look only at the first object's type.
                int type = objTemp[0].getObjectType();
                if (objTemp.length == 1 && type == 8 && this.application.getActionManager().getState(341)
                        && this.application.isControlToolboxOpen()) {
                    this.application.getControlToolbox().setSelection(objTemp[0].getCellObjectSheet(),
                            (ControlEditor) objTemp[0].getDataByPointer());
                } else if (this.application.isControlToolboxOpen()) {
                    this.application.getControlToolbox().setSelection(objTemp[0].getCellObjectSheet(), null);
                }

                if (type == 35 && OleViewHelper.getPane(this.application) != null) {
                    OleObject2 sr = (OleObject2) objTemp[0].getDataByPointer();
                    OleViewHelper.refresh(this.application, this.application.getFrame(), sr);
                }

                this.toolbarInfo.setSelectedObject(objTemp);
                int[] illustrationMode = new int[objTemp.length];
                if (this.view != null && this.view.isPictureClip()) {
                    // Picture clipping survives only for a single ungrouped object of type 0. In
                    // silent mode it is never switched off here.
                    if (!this.application.silentMode && (objTemp.length > 1
                            || type == 21 || objTemp[0].isGroup() || type != 0)) {
                        this.view.setPictureClip(false);
                    }
                }

                int i = 0;

                for (int length = illustrationMode.length; i < length; i++) {
                    illustrationMode[i] = ShapeToolbarState.getObjectCategoryFlags(this.application, objTemp[i]);
                }

                this.application.getSelectionState().setSelectedObject(illustrationMode, this.toolbarInfo);
            } else {
                if (this.application.isControlToolboxOpen() && this.view.getAppType() == 2) {
                    this.application.getControlToolbox()
                            .setSelection((DoorData) this.getMainControl().getProperty(15, null), null);
                } else if (this.application.isControlToolboxOpen() && (this.application.appMode == 1
                        || this.application.appMode == 3)) {
                    this.application.getControlToolbox()
                            .setSelection((DoorData) this.getMainControl().getProperty(15, null), null);
                }

                this.toolbarInfo.setSelectedObject(null);
                this.application.getSelectionState().setSelectedObject(null, null);
                if (this.view != null && this.view.isPictureClip() && !this.application.silentMode) {
                    this.view.setPictureClip(false);
                }
            }

            if (this.view != null
                    && (this.view.getAppType() == 2 || this.view.getAppType() == 0
                            || this.view.getAppType() == 3)
                    && this.getView().getEditMode() != 2) {
                // Text formatting follows the flattened selection for application types 0, 2 and
                // 3, except in edit mode 2.
                TextFormatHandler.getSharedInstance(this.application)
                        .updateSelection(ShapeObjectUtils.flattenGroupArray(objTemp));
            }

            if (!this.application.silentMode) {
                ITaskPanel panel = this.application.getTaskPaneManager().getTaskPanel(67);
                if (panel instanceof ObjectTaskPane) {
                    if (((ObjectTaskPane) panel).getContentPanel() != null
                            && ((ObjectTaskPane) panel).getContentPanel().getTarget() != null) {
                        ((ObjectTaskPane) panel).getContentPanel().getEditor().refresh();
                    }
                }
            }
        } else {
            // Editing text: only the first object drives the toolbar state
            this.toolbarInfo.setSelectedObject(objTemp);
            // While editing text, only the first object's category flags are sent to the toolbar
            // manager.
            int[] illustrationMode = new int[1];
            illustrationMode[0] = ShapeToolbarState.getObjectCategoryFlags(this.application, objTemp[0]);
            this.application.getSelectionState().setSelectedObject(illustrationMode, this.toolbarInfo);
            if (this.view != null && this.view.isPictureClip() && this.view.getAppType() == 0) {
                this.view.setPictureClip(false);
            }
        }
    }

    @Override
    public void synchronizeState(ISolidObject obj) {
        this.synchronizeState(obj != null ? new ISolidObject[]{obj} : null);
    }

    @Override
    public void synchronizeState(ISolidObject object1, ISolidObject object2) {
        this.synchronizeState(object1 != null ? new ISolidObject[]{object1} : null, object2);
    }

    @Override
    public void resetCursor() {
        // The cursor is left unchanged while input is busy.
        if (!this.application.getInputState().isBusy()) {
            if (this.view != null) {
                ShapeCursor hnCursor = ((ShapeEditView) this.view).getMouseHandler().getCurrentHandle();
                // After a mouse position is known, the handle is hit-tested again at that point,
                // so the cursor reflects what is under the mouse.
                if (hnCursor.getMousePoint() != null) {
                    hnCursor = ((ShapeEditView) this.view).getMouseHandler()
                            .getHandleAt(hnCursor.getMousePoint());
                }

                if (hnCursor.getHandleType() == 13 && ((ShapeEditView) this.view)
                        .getMouseHandler().textCursorActive) {
                    this.view.setCursor(ShapeCursor.getTextCursor());
                } else {
                    Cursor cursor = hnCursor.getCursor(this, false, false);
                    if (cursor != null) {
                        this.view.setCursor(cursor);
                        // Type 12 is Cursor.HAND_CURSOR. Showing it also completes a pending mouse
                        // release.
                        if (cursor.getType() == 12) {
                            this.mouseRelease();
                        }
                    }
                }
            }
        }
    }

    @Override
    public ISolidObject[] getSelectedObjects() {
        // By default mask bit 2 is set, so a selected JalsaLio of type 21 yields its selected
        // children.
        return this.getSelectedObjects(2);
    }

    @Override
    public ISolidObject[] getSelectedObjectsByType(int ObjectType) {
        if (this.model == null) {
            return null;
        } else {
            ISolidObject[] objs = this.model.getCurrentObjects();
            ISolidObject[] returnObjs = null;
            synchronized (this.selectionBuffer) {
                if (objs != null) {
                    int k = 0;

                    int m;
                    for (m = objs.length; k < m; ++k) {
                        if (objs[k].isSelected() && objs[k].getObjectType() == ObjectType) {
                            this.selectionBuffer.add(objs[k]);
                        }
                    }

                    if (this.selectionBuffer.size() > 0 && returnObjs == null) {
                        returnObjs = new ISolidObject[this.selectionBuffer.size()];
                        this.selectionBuffer.toArray(returnObjs);
                    }
                }

                this.selectionBuffer.clear();
                return returnObjs;
            }
        }
    }

    @Override
    public ISolidObject[] getSelectedObjects(int mask) {
        // Controllers that are EditMediator instances pass type bit 1, which lets the cached
        // selection array be returned.
        return this.getSelectedObjects(mask, this instanceof EditMediator ? 1 : 0);
    }

    @Override
    public ISolidObject[] getSelectedObjects(int mask, int type) {
        if (this.model == null) {
            return null;
        } else {
            ISolidObject[] objs = this.model.getCurrentObjects();
            ISolidObject[] returnObjs = null;
            boolean isto = (mask & 1) != 0;
            // selectionBuffer is a shared scratch list, so it is filled and cleared under its own
            // lock. It must be empty again on every exit, or the next caller would see stale
            // entries.
            synchronized (this.selectionBuffer) {
                int count = 0;
                if (objs != null) {
                    int k = 0;

                    int m;
                    for (m = objs.length; k < m; ++k) {
                        // Mask bit 1 leaves objects of type 16 out. Every other selected object
                        // counts.
                        if (objs[k].isSelected() && (!isto || objs[k].getObjectType() != 16)) {
                            ++count;
                            this.selectionBuffer.add(objs[k]);
                            // Only the first 1000 selected objects keep their selection border.
                            // Every later match has border painting switched off, but it is still
                            // returned.
                            if (count > 1000) {
                                objs[k].setPaintBorder(false);
                            }
                        }
                    }

                    // For application type 2, when no top-level object is selected, the selected
                    // objects reachable through each object's animation paths are collected
                    // instead.
                    if (m > 0 && objs[0].getApplicationType() == 2 && this.selectionBuffer.size() == 0) {
                        k = 0;

                        for (m = objs.length; k < m; ++k) {
                            int[] shapePath = objs[k].getAnimationPathByPointer();
                            if (shapePath != null) {
                                int m1 = 0;

                                for (int m2 = shapePath.length; m1 < m2; ++m1) {
                                    ISolidObject smart = objs[k].getAnimationPath(shapePath[m1]);
                                    if (smart != null && smart.isSelected()) {
                                        this.selectionBuffer.add(smart);
                                    }
                                }
                            }
                        }
                    }

                    if (this.selectionBuffer.size() > 0) {
                        // Mask bit 2 lets a lone selected object of type 21 be replaced by its own
                        // selected children. A null result falls through to the plain copy below.
                        if ((mask & 2) != 0) {
                            returnObjs = this.expandGroupSelection(this.selectionBuffer);
                        }

                        if (returnObjs == null) {
                            // The cached array is reused only when the cached set and the buffer
                            // hold the same members, checked by containment in both directions.
                            // Order and duplicates in the buffer are not compared.
                            if ((type & 1) != 0 && this.getSelObjSet() != null
                                    && !this.getSelObjSet().isEmpty()
                                    && this.getSelObjSet().containsAll(this.selectionBuffer)
                                    && this.selectionBuffer.containsAll(this.getSelObjSet())) {
                                returnObjs = this.getSelObjArr();
                            } else {
                                returnObjs = new ISolidObject[this.selectionBuffer.size()];
                                this.selectionBuffer.toArray(returnObjs);
                            }
                        }
                    }
                }

                this.selectionBuffer.clear();
            }

            return returnObjs;
        }
    }

    /**
     * This acts only when exactly one object of type 21 is selected and it has selected children.
     * The JalsaLio is swapped out of the selection set for those children, and the children are
     * returned. Null means no expansion happened.
     */
    protected ISolidObject[] expandGroupSelection(ArrayList selectionBuffer) {
        if (selectionBuffer.size() == 1 && ((ISolidObject) selectionBuffer.get(0)).getObjectType() == 21) {
            JalsaLioShape jalsaLio = (JalsaLioShape) selectionBuffer.get(0);
            ISolidObject[] selected = jalsaLio.getSelectedObjects();
            if (selected != null && selected.length > 0) {
                this.removeSelObj(jalsaLio);
                ISolidObject[] children = selected;
                int count = selected.length;

                for (int index = 0; index < count; ++index) {
                    ISolidObject obj = children[index];
                    this.addSelObj(obj);
                }

                return selected;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public ISolidObject[] getSelectedObjectsAndComment(int mask) {
        return this.getSelectedObjects(mask);
    }

	/**
	 * Selects all objects of the current view; inside a JalsaLio its direct
	 * children are selected as well.
	 */
	@Override
	public void selectAll()
	{
	    // If the only selected object is a type 21 JalsaLio, or the current canvas is a JalsaLio,
	    // select-all stays inside that JalsaLio instead of taking every object of the view.
	    ISolidObject[] selObjs = getSelectedObjects();
	    boolean isLine = true;
	    ISolidObject curCanvas = getCurrentCanvas();
	    boolean isJalsaLio = false;
	    if (selObjs != null && selObjs.length == 1
	            && selObjs[0].getObjectType() == 21
	            && selObjs[0].isJalsaLio())
	    {
	        isJalsaLio = true;
	    }
	    else if (selObjs != null && curCanvas != null && curCanvas.isJalsaLio())
	    {
	        selObjs = new ISolidObject[]{curCanvas};
	        isJalsaLio = true;
	    }
	    
        if (view.getAppType() == 0)
        {
            if (!isJalsaLio)
            {
                selObjs = (ISolidObject[]) model.call(6, ColorUtil.valueOf(8));
            }
        }
        else if (view.getAppType() == 2)
        {
            // A type 20 selection selects the animation paths of its parent instead, walked from
            // last to first. With isLine false the selection pass below is skipped, so doFlag
            // stays false and no event fires.
            if (selObjs != null && selObjs.length > 0 && selObjs[0].getObjectType() == 20)
            {
                ISolidObject animEditObj = (ISolidObject) selObjs[0].getParentObject();
                int[] apPt = animEditObj.getAnimationPathByPointer();
                if (apPt != null)
                {
                    for (int i = apPt.length - 1; i >= 0; i--)
                    {
                        ISolidObject asPart = animEditObj.getAnimationPath(apPt[i]);
                        if (asPart != null)
                            asPart.setSelected(view, true);
                    }
                }
                isLine = false;
                selObjs = new ISolidObject[] { animEditObj };
            }
            else if (selObjs == null || selObjs.length != 1 || !selObjs[0].isJalsaLio())
            {
                selObjs = model.getCurrentObjects();
            }
        }
        else if (!isJalsaLio)
        {
            selObjs = model.getCurrentObjects();
        }
		
		if (selObjs != null)
		{
			// doFlag records whether anything changed. The event, state sync and focus callback
			// run only when it is true, so repeating select-all on objects that are already
			// selected, with no child selection to clear, does nothing.
			boolean doFlag = false;
			if (isLine)
			{
			    // A single type 3 object outside app type 0 enters editing instead of a plain
			    // selection. The editing flag is held only around beginEdit and the stroke reset.
			    if (selObjs.length == 1 && selObjs[0].getObjectType() == 3 && view.getAppType() != 0)
				{
					doFlag = true;
					EditorHelper.setEditingFlag(true);
					view.beginEdit(selObjs[0]);
					((ChartObject) selObjs[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
					EditorHelper.setEditingFlag(false);
					selObjs[0].setSelected(view, true);
				}
				else
				{
					for (int i = 0, n = selObjs.length; i < n; i++)
					{
					    if (selObjs[i].isSelected())
					    {
					        if (BarcodeUtils.clearChildSelection(view, selObjs[i]))
							{
								doFlag = true;
							}
					    }
					    else
					    {
					        doFlag = true;
					        if (selObjs[i].isJalsaLioCan())
					        {
					            ((JalsaLioShape)selObjs[i]).selectCanvas(view, true, false);
					        }
					        else
					        {
					            selObjs[i].setSelected(view, true);
					        }
					    }
					}
					
					if (doFlag && isJalsaLio)
					{
						if (selObjs.length == 1 && selObjs[0].getObjectType() == 21
								&& selObjs[0].isJalsaLio())
						{
							ISolidObject[] childs = ((JalsaLioShape)selObjs[0]).getDirectChild();
							if (childs != null)
							{
								for (ISolidObject child: childs)
								{
									child.setSelected(view, true);
								}
							}
						}
					}
					else if (isJalsaLio && selObjs.length >= 1 && selObjs[0].isJalsaLio()) // 全选时，选中smartart的所有直接子元素
					{
						ISolidObject jalsaLio = null;
						// 选中的是smartart
						if (selObjs.length == 1
								&& selObjs[0].getObjectType() == 21)
						{
							jalsaLio = selObjs[0];
						}
						else
						{
							jalsaLio = JalsaLioUtil.jalsaLioOf(selObjs[0]);
						}
						if (jalsaLio != null && jalsaLio.getObjectType() == 21)
						{
							ISolidObject[] childs = ((JalsaLioShape)jalsaLio).getDirectChild();
							if (childs != null)	
							{
								for (ISolidObject o: childs)
									o.setSelected(view, true);
								doFlag = true;
							}
						}
					}
				}
			}
			if (doFlag)
			{
				getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, selObjs, true, 101));
				synchronizeState(getSelectedObjects());
				
				ControlFocusUtil.onSelectAll(application);
			}
		}
	}

	/**
	 * Deselect all objects.
	 */
	@Override
	public void deSelectAll()
	{
		deSelectAll(true);
		
		ControlFocusUtil.onDeselectAll(application);
	}

	@Override
	public void deSelectAll(boolean syncState)
	{
		// Edit mode is read before stopAll() ends editing. The deselection event then fires only
		// when the view was not in an edit mode.
		boolean isEdit = view != null && view.getEditMode() != 0;
		
		stopAll();
		resetEditState();
		clearSelection(syncState, !isEdit);
		
		dirty = false;
	}

	/**
	 * Deselect all objects.
	 */
	@Override
	public void deSelectAll(boolean syncState, ISolidObject set)
	{	
		// Editing is kept when set is an assistant line of this view.
		stopAll(!BorderUtil.isAssistantLine(set, getView()));
		clearSelection(syncState, true);
	}

	@Override
	public void deSelectAll(ISolidObject editO)
	{
		// Editing is kept only when editO maps to a text position of alt type 5 whose alt index
		// equals that of the current JalsaLio edit object's position. The selection is then
		// cleared without an event.
		boolean stopedit = true;
		
		TextEditor we = getWord();
		if (we != null)
		{
			long pos = SelectionUtil.slide2Pos(we.getDocument(), editO);
			int type = PositionUtil.getAltType(pos);
			if (type == 5 && getEditObject() != null)
			{
				ISolidObject obj = getEditObject();
				if (obj.getDataByPointer() instanceof JalsaLioData)
				{
					JalsaLioData smd = (JalsaLioData) obj.getDataByPointer();
					
					long pos2 = smd.getStartOffset();
					int a1 = PositionUtil.getAltIndex(pos);
					int a2 = PositionUtil.getAltIndex(pos2);
					if (a1 == a2)
					{
						stopedit = false;
					}
				}
				
			}
		}
		
		stopAll(stopedit);		
		resetEditState();
		clearSelection(true, false);
		
	}

	/**
	 * Clear the selection.
	 */
	protected void clearSelection(boolean syncState, boolean doEvent)
	{
		AbsorbPointTool.setEditTarget(false, null, null, false);
		ObjectRenderUtil.setEnabledFlag(false);
		ISolidObject[] selObjs = getSelectedObjects(0);
		DoorData sd1 = getActiveCellSheet();
		// sv: the sheet view and the clipboard sheet view belong to workbooks with the same id.
		// sd: the active sheet and the clipboard sheet have equal size. Only when both hold is the
		// pending paste dropped.
		DoorData sd2 = ClipItemFactory.clipSheet;
		boolean sv = false;
		boolean sd = false;
		if (model instanceof SheetShapeModel)
		{
			SheetModel2 sm1 = ((SheetShapeModel) model).getSheet();
			SpreadsheetView sv1 = sm1 != null ? sm1.getSheetView() : null;
			
			SpreadsheetView sv2 = ClipItemFactory.clipSheetView;
			sv = sv1 != null && sv1.getDocument() != null && sv2 != null && sv2.getDocument() != null && sv1.getWorkbookId() == sv2.getWorkbookId();
			sd = sd1 != null && sd2 != null && sd1.size() == sd2.size();
		}


		SelectionEvent se = null;
		if (selObjs != null)
		{
			// The event is obtained from the selection captured above, before the loop clears it.
			// It is fired only after removeAllSelObj and once updates are enabled again.
			if (doEvent && view != null)
			{
				if (view.getAppType() == 2 && view.isPictureClip())
					se = SelectionEvent.obtainMultiFlaggedAtLevel(view, selObjs, true, 102);
				else
					se = SelectionEvent.obtainMultiFlaggedAtLevel(view, selObjs, false, 102);
			}
			
			int length = selObjs.length;
			if (view != null)
			{
				view.setLineEdit(false);
				
				if (view.isPictureClip())
				{
					view.setPictureClip(false);
					if (clipObject != null)
					{
						int key = clipObject.getCacheImageKey();
						ImageCache.getInstance().removeImageByKey(key);
					}
				}
			}
			
			// Updates stay off for the whole per-object pass and come back on after
			// removeAllSelObj.
			AppOptions.setUpdateEnabled(false);
			
			for (int i = 0; i < length; i++)
			{
				selObjs[i].setSelected(view, false);
				BarcodeUtils.clearChildSelection(view, selObjs[i]);
				// For a type 3 object that holds an EditController, the inner tool is reset
				// (stroke -1, mode 1), the component is detached, and the inner mediator's
				// selection and animation paths are cleared too.
				if (selObjs[i].getObjectType() == 3 && view != null && selObjs[i].getDataByPointer() instanceof EditController)
				{
					EditController controller = (EditController)selObjs[i].getDataByPointer();
					controller.setAutoScroll(false);

					// 清除内部的选择
	            	EditTool se2 = controller.getTool();
	            	se2.setStrokeWidth(-1);
					((ChartControl)se2).applyMode(1, false, -1);
	            	controller.setComponent((ShapeEditView)view,false);

	            	IShapeMediator ve2 = se2.getMediator();
					ve2.getView().setLineEdit(false);
	            	if (ve2 != null)
	            	{
	            		ISolidObject[] selObjs2 = ve2.getSelectedObjects(0);
	    				if (selObjs2 != null)
	    				{
	    					int cl1 = selObjs2.length;
	    					for (int ii = 0; ii < cl1; ii++)
	    					{
	    						selObjs2[ii].setSelected(view, false);
	    						BarcodeUtils.clearChildSelection(view, selObjs2[ii]);
	    						// 取消动画路径的选择
	    						int[] apPt = selObjs2[ii].getAnimationPathByPointer();
            	       		 	if (apPt != null)
            	       		 	{
            	       		 		for (int kjk = apPt.length - 1; kjk >= 0; kjk--)
            	       		 		{
            	       		 			ISolidObject asPart = selObjs2[ii].getAnimationPath(apPt[kjk]);
            	       		 			if (asPart != null)
            	       		 				asPart.setSelected(view, false);
            	       		 		}
            	       		 	}
	    					}
	    				}
	            	}
				}
            	 int[] apPt = selObjs[i].getAnimationPathByPointer();
            	 if (apPt != null)
            	 {
            		 for (int kjk = apPt.length - 1; kjk >= 0; kjk--)
            		 {
            			 ISolidObject asPart = selObjs[i].getAnimationPath(apPt[kjk]);
            			 if (asPart != null)
            				 asPart.setSelected(view, false);
            		 }
            	 }
			}
			
			removeAllSelObj();
			AppOptions.setUpdateEnabled(true);
			if (doEvent)
			{
				getModel().fireStateChangeEvent(se);
			}
			// With syncState the state is reset and the paste anchor cleared, whether or not
			// anything was selected.
			if (syncState)
			{			
				synchronizeState((ISolidObject)null);
				PasteHandler2.anchorPoint = null;
				if (sv && sd)
				{
					ClipItemFactory.pendingPaste = null;
				}				
			}
		}
		else
		{
			if (syncState)
			{			
				synchronizeState((ISolidObject)null);
				PasteHandler2.anchorPoint = null;
				if (sv && sd)
				{
					ClipItemFactory.pendingPaste = null;
				}				
			}			
		}		
	}

	/**
	 * Selects the object, optionally clearing the previous selection first.
	 */
	@Override
	public void select(ISolidObject selObj, boolean deSelect)
	{		
		select(selObj, deSelect, true);
	}

	@Override
	public void select(ISolidObject selObj, boolean deSelect, boolean doEvent)
	{
		select(selObj, deSelect, doEvent, false);
	}

	@Override
	public void select(ISolidObject selObj, boolean deSelect, boolean doEvent, boolean sync)
	{
		setFingerBarShow(true);

		boolean isEnbaled = ObjectRenderUtil.getEnabledFlag();
		boolean isPresSelect = false;
		ISolidObject[] selectedObjs = getSelectedObjects();
		
		// 清除点选内部控件的情况
		if (selectedObjs != null)
    	{
    		int length = selectedObjs.length;
    		for (int ii = 0; ii < length; ii++)
    		{
            	if (selectedObjs[ii].getObjectType() == 3
            			&& selectedObjs[ii].getDataByPointer() instanceof EditController)
            	{
            		IShapeMediator sm = ((EditController)selectedObjs[ii].getDataByPointer()).getTool().getMediator();
            		if (sm != null)
            		{
            			sm.deSelectAll(false);
            			ControlFocusUtil.onDeselectAll(application);
            			sm.synchronizeState((ISolidObject)null);
            		}
            	}
    		}
    	}

		if (selObj != null)
		{
			// isPresSelect is set when the parent of selObj is a changed type 21 object. It is
			// passed as the flag of the events below.
			ISolidObject layout_pager1 = (ISolidObject) selObj.getParentObject();
			if (layout_pager1 != null && layout_pager1.getObjectType() == 21
					&& layout_pager1.isChanged())
			{
				isPresSelect = true;
			}
		}
		
		// Line edit is read before deselection switches it off. It is restored at the end only for
		// a single non-freehand line.
		boolean lineEdit = getView() == null ? false : getView().isLineEdit();
		
		if (deSelect)
		{
			SelectionEvent se = null;
			// The event is built from the old selection before deSelectAll(selObj) clears it, then
			// fired afterwards.
			if (selectedObjs != null)
			{
				if (view != null)
					se = SelectionEvent.obtainMultiFlaggedAtLevel(view, selectedObjs, isPresSelect, 101);
			}
			deSelectAll(selObj);
			if (se != null)
			{
				getModel().fireStateChangeEvent(se);
			}
		}
		else if (view != null)
		{
			if (!BorderUtil.isAssistantLine(selObj, getView()))
			{
				view.stopEdit();
			}
			view.setLineEdit(false);
		}
		
	    if (selObj != null && !selObj.isSelected())
	    {
			if (doEvent && selObj.getObjectType() != 17) 
			{
				ControlFocusUtil.onSelect(application, selObj, deSelect);
			}
		    
			ISolidObject gobj = null;
			int er = 0;
			boolean flag = false;
			ISolidObject[] sobjs = getSelectedObjects(0); // 当前已有的选择
			if (selObj.getObjectType() == 20)
			{
			    flag = true;
			}
			
			if (sobjs != null)
			{
				gobj = ShapeObjectUtils.getRootParent(selObj);
				
				//先处理SmartArt
				if (sobjs.length == 1
						&& sobjs[0].isGroup()
						&& gobj == sobjs[0])
				{
					ISolidObject[] sobjs1 = sobjs[0].getSelectedObjects();
					if (sobjs1 != null)
					{
					    ISolidObject oldSm = null;
					    if (selObj.isJalsaLio() && !selObj.isJalsaLioCan())
					    {
					        oldSm = (ISolidObject) selObj.getParentObject();
					    }
					    
						for (int m = 0; m < sobjs1.length; m++)
						{
						    if (oldSm != null)
						    {
						        if (!sobjs1[m].isJalsaLio())
						        {
						            selObj = oldSm;
						            break;
						        }
						        
						        ISolidObject oSm = sobjs1[m];
						        if (!sobjs1[m].isJalsaLioCan())
						            oSm = (ISolidObject) sobjs1[m].getParentObject();
						        
						        if (oldSm != oSm)
						        {
						            selObj = oldSm;
						            BarcodeUtils.clearChildSelection(view, oSm);
						            oSm.setSelected(view, true);
						            break;
						        }
						        else
						        {
						            continue;
						        }
						    }
							if (sobjs1[m].isJalsaLio())
							{
								ISolidObject oSm2 = sobjs1[m];
								if (!sobjs1[m].isJalsaLioCan())
								{
								    oSm2 = (ISolidObject) sobjs1[m].getParentObject();
								}
								BarcodeUtils.clearChildSelection(view, oSm2);
								oSm2.setSelected(view, true);
								break;
							}
						}
					}
				}
			
				boolean isChartGroup = gobj != null && gobj.getObjectType() == 27;
				// Walked from last to first. Mixing a type 20 selection with a plain one deselects
				// the old objects and drops line edit. er counts the selected objects that equal
				// selObj's root.
				for (int i = sobjs.length - 1; i >= 0; i--)
				{
					boolean isea = sobjs[i].getObjectType() == 20;
					if ((!flag && isea) || (flag && !isea)) // 一个是普通的选择，一个是动画选择
					{
					    sobjs[i].setSelected(view, false);
					    lineEdit = false; // 在选择情况切换时要取消线段编辑
					}
					
					if (gobj == sobjs[i] && !isChartGroup)
					{
						er++;
					}
					else
					{
						BarcodeUtils.clearChildSelection(view, sobjs[i]);
					}
				}
				
				// The root replaces selObj unless every selected object is that root. Example:
				// with the selection [G, X] and G as root, er is 1 and length is 2, so G is
				// selected; with [G] alone the child itself is selected.
				if (!isChartGroup && gobj != null && er != sobjs.length)
				{
					selObj = gobj;
				}
			}
			
			selObj.setSelected(view, !selObj.isSelected());

			sobjs = getSelectedObjects();
			
			// A single top-level, non-group type 3 object outside app type 0 enters editing right
			// after being selected.
			if (sobjs != null && sobjs.length == 1 && !sobjs[0].isGroup()
					&& sobjs[0].getParentObject() == null
					&& view != null)
			{
			    if (selObj.getObjectType() == 3 && view.getAppType() != 0)
				{
					EditorHelper.setEditingFlag(true);
					view.beginEdit(selObj);
					((ChartObject) selObj.getDataByPointer()).getChartEditor().setStrokeWidth(0);
					EditorHelper.setEditingFlag(false);
				}
			}
			
			// App type 1 places the caret at the root object's document position, hiding the caret
			// and marking it adjusting while it moves. Layout type 6 extends the caret one
			// position past the object.
			if (view != null && view.getAppType() == 1)
			{
				if (selObj.isSelected())
				{
					synchronizeState(selObj);
				}
				TextEditor word = getWord();
				app.view.text.caret.CaretState caret = word.getCaret();
				if (!word.isFocused())
				{
					caret.reset();
				}
				boolean visible = word.getCaret().isVisibleFlag();
				word.getCaret().setVisibleFlag(false);
				ISolidObject root = ShapeObjectUtils.getRootParent(selObj);
				if (root == null)
				{
					root = selObj;
				}
				long pos = word.getDocument().getPosition(root.getPositionID());
				caret.setAdjusting(true);
				caret.setPosition(pos);
				if (root.getLayoutType() == 6)
				{
					if (word.getDocument().getPosition(root.getPositionID()) != pos)
					{
						caret.setPosition(word.getDocument().getPosition(root.getPositionID()));
					}
					caret.moveDot(word.getDocument().getPosition(root.getPositionID()) + 1L);
				}
				caret.setAdjusting(false);
				word.getCaret().setVisibleFlag(visible);
			}
	    }
		
		// Re-enables the render flag only if it was enabled on entry and selObj has a container.
		if (isEnbaled && BarcodeUtils.getContainer(selObj) != null)
			ObjectRenderUtil.setEnabledFlag(isEnbaled);
		
		ISolidObject[] curObjs = getSelectedObjects();
		// With more than one object selected, child selections are cleared and type 16 objects
		// drop out.
		if (curObjs != null && curObjs.length > 1)
		{
			for (int i = curObjs.length - 1; i >= 0; i--)
			{
				BarcodeUtils.clearChildSelection(view, curObjs[i]);
				if (curObjs[i].getObjectType() == 16)
				{
					curObjs[i].setSelected(getView(), false);
				}
			}
		}
		
		if (lineEdit && view != null)
		{
			if (curObjs != null && curObjs.length == 1 
					&& ObjectRenderUtil.isLineShapeType(curObjs[0].getShapeType())
					&& !((CurveLine) curObjs[0].getShapeByPointer()).isFreehand())
				getView().setLineEdit(true);
		}
		if (view != null)
		{
		    // In preview mode of app type 2, this view only repaints, and every other extra view
		    // gets its own single-object event.
		    if (view.getAppType() == 2 && ((ShapeEditView)view).isPreviewMode2())
		    {
		        for (int l = 0; l < extraViews.size(); l++)
		        {
		            if (view == extraViews.get(l))
		            {
		                view.repaint(new ISolidObject[]{selObj}, false);
		            }
		            else
		            {
		                SelectionEvent sf = SelectionEvent.obtainSingleAtLevel((ShapeView) extraViews.get(l), selObj, 101);
		                getModel().fireStateChangeEvent(sf);
		            }
		        }
		    }
		    else
		    {
		        SelectionEvent sf = SelectionEvent.obtainMultiFlaggedAtLevel(view, ShapeObjectUtils.getSelectedChildren(curObjs), isPresSelect, 101);
		        getModel().fireStateChangeEvent(sf);
		    }
		}
		
		if(sync)
		{
			synchronizeState(selObj);
		}
	}

	/**
	 * Deselects the object.
	 */
	@Override
	public void deSelect(ISolidObject obj)
	{
	    if (obj.isSelected())
	    {
        	// The selection is captured before obj is deselected, so its length still counts obj.
        	// Example: two type 3 objects give dirty true. With one type 3 object, dirty is false
        	// only when obj is that object.
        	ISolidObject[] sobjs = getSelectedObjects();
        	
        	if (view != null)
    			view.setLineEdit(false);
        	
        	// The border flag is read before deselecting. The deselection event fires only when it
        	// was set.
        	boolean cl = obj.isPaintBorder();
        	obj.setSelected(view, false);
        	
        	if (obj != null && sobjs != null)
        	{
        		ChartControl chartCtrl = null;
        		if (obj.getDataByPointer() instanceof ChartObject)
        		{
        			 chartCtrl = ((ChartObject)(obj.getDataByPointer())).getChartEditor();
        		}
        	
        		if (sobjs.length == 1 && obj.getObjectType() == 3)
        		{
        			dirty = false;
        			if (chartCtrl != null)
        			{
        				chartCtrl.setStrokeWidth(-1);
        			}
        		}
        		else if (sobjs.length == 2)
        		{
        			int count = 0;
        			for (int i = 0; i < 2; i++)
        			{
        				if (sobjs[i].getObjectType() == 3)
        					count++;
        			}
        			if (count == 2)
        			{
        				dirty = true;
        			}
        			else if (count == 1)
        			{
        				if (obj.getObjectType() == 3)
        				{
        					dirty = false;
        					if (chartCtrl != null)
                			{
                				chartCtrl.setStrokeWidth(-1);
                			}
        				}
        				else
        					dirty = true;
        			}
        		}
        	}
        	
        	if (cl && view != null)
    		{
    			SelectionEvent se = SelectionEvent.obtainMultiFlaggedAtLevel(view, sobjs, true, 102);
    			getModel().fireStateChangeEvent(se);
    		}
        	synchronizeState(getSelectedObjects());
        	        	
        	ControlFocusUtil.onDeselect(application, obj);
	    }
	}

	/**
	 * Stops all possible editing operations (Shape editing mode/Table edit/Media edit/Chart edit/OLE Ctrl edit).
	 */
	@Override
	public void stopAll()
	{
		if (getView() != null)
		{
			// The edit object is read before stopEdit() so a type 3 edit object can also be
			// stopped by stopEdit(obj).
			ISolidObject obj = getView().getEditObject();

			getView().stopEdit();
			if (obj != null && obj.getObjectType() == 3)
			{
				getView().stopEdit(obj);
			}
		}
		stopMedia();
		stopTableEdit();
		stopChartEdit3();
		exitOleCtrlEdit();
	}

	/**
	 * Does nothing here. deSelectAll calls it between stopping edits and clearing the selection,
	 * so an override runs at that point.
	 */
	public void resetEditState()
	{
	    
	}

	/**
	 * Ends chart editing in a presentation document when its chart editor is active.
	 */
	public void stopChartEdit3()
	{
	    if (view == null) return;
	    
	    // Uses the model of the view's own mediator. Only a DocumentModel has a chart editor panel
	    // here.
	    ShapeModel model = view.getMediator().getModel();
	    
	    if (model instanceof app.imagecache.DocumentModel)
	    {
	        SlideEditorPanel see = ((app.imagecache.DocumentModel)model).getViewport();
	        
	        // The edit is ended only in mode 1 and only while the chart is modified, being dragged
	        // or being resized.
	        if (see.getChartEditor() != null && see.getChartEditor().getMode() == 1)
	        if (see.getChartEditor().isDirty() || see.getChartEditor().hasPendingEdit()
	                    || see.getChartEditor().isBusy())
	        {
	            see.getChartEditor().stopAllEditing();
	        }
	    }
	}

 	/**
	 * Stops media, table and OLE control editing; shape editing only when {@code edit} is true.
	 */
	@Override
	public void stopAll(boolean edit)
	{
		// Unlike stopAll(), this variant does not end chart editing. Shape editing stops only when
		// edit is true.
		if (view != null && edit)
		{
			getView().stopEdit();
			ISolidObject obj = getView().getEditObject();
			if (obj != null && obj.getObjectType() == 3)
			{
				getView().stopEdit(obj);
			}
		}
		
		stopMedia();
		stopTableEdit();
		exitOleCtrlEdit();
	}

	/**
	 * 将焦点切换到下一个或上一个物件
	 */
	@Override
	public void focusNext(boolean dir) {
		if (application.busy)
			return;
		ISolidObject[] solidObjects = null;
		if (view.getAppType() == 0) {
			solidObjects = (ISolidObject[]) model.call(6, ColorUtil.valueOf(8));
		}
		else if (view.getAppType() == 1 || view.getAppType() == 2) {
			solidObjects = model.getAllObjectsForTabAction();
		} else {
			solidObjects = model.getCurrentObjects();
		}

		ISolidObject solidObject = null;
		boolean flag = true;
		int length;
		if (solidObjects != null
				&& (length = (solidObjects).length) > 0) {

			/**
			 * 焦点的编号
			 */
			int num_selected = -1;
			//找到上一个被选中的物件序列号:
			if (dir) {
				for (int i = length - 1; i >= 0; i--) {
					if (solidObjects[i].isSelected()) {
						num_selected = i;
						break;
					}
				}
			} else {
				for (int i = 0; i < length; i++) {
					if (solidObjects[i].isSelected()) {
						num_selected = i;
						break;
					}
				}
			}

			// Forward wraps past the end: with 5 objects and index 4 selected the next is 0, and
			// with none selected (-1) it is also 0. Backward wraps to the end: with index 0
			// selected it lands on 4.
			int lastlen = -1;
			if (dir) {
				lastlen = (num_selected + 1) % length;
			} else {
				lastlen = (num_selected - 1 + length) % length;
			}

			solidObject = solidObjects[lastlen];

			/**处于表格分界线缩放时的处理 */
			if (num_selected != -1
					&& solidObjects[num_selected] != null
					&& PGTableUtil.isScaling(application)
					&& solidObjects[num_selected].isPGFreeTable()) {
				PGTableUtil.setScaling(TableHelper
						.getTableOfObject(solidObjects[num_selected]), false);
			}
			// 当组物件或智能图形处于焦点时, 进行相应处理
			if (num_selected != -1
					&& (solidObjects[num_selected].getObjectType() == 21 || solidObjects[num_selected]
							.getObjectType() == 22)) {
				ISolidObject[] so = null;
				boolean check = false;
				if (solidObjects[num_selected].getObjectType() == 21) {
					so = ((JalsaLioShape) solidObjects[num_selected])
							.getCurrentObjects();
					check = true;
				} else {
					so = ((GroupShape2) solidObjects[num_selected])
							.getObjects();
				}
				ISolidObject sObject = findAdjacentObject(so, check, dir);
				if (sObject != null) {
					solidObject = sObject;
				}
			}

			// Line edit mode is left on only when the newly focused object is itself a line shape.
			if (getView().isLineEdit()
					&& !ObjectRenderUtil.isLineShapeType(solidObject
							.getShapeType())) {
				getView().setLineEdit(false);
			}
			select(solidObject, true);

			if(view.getAppType() == 1){
				TextEditor word = getWord() ;
				Point2D location = EditorHelper.getNavigationService()
						.toViewPoint(word, BorderUtil.getPosition(word.getDocument(), solidObject));
				Rectangle r = solidObject.getRectBounds(false).getBounds();
				r.translate((int) location.getX(), (int) location.getY());
				word.scrollRectToVisible(r);
			}

			flag = false;

			// The dirty flag follows the first selected object after the move: it is true only
			// when that object is of type 3.
			solidObjects = getSelectedObjects();
			if (solidObjects != null && solidObjects[0] != null) {
				if (solidObjects[0].getObjectType() == 3) {
					dirty = true;
				} else {
					dirty = false;
				}
			}

			synchronizeState(solidObject);
		}
		// Reached only when there were no objects to cycle through, so the dirty flag is still
		// refreshed from the current selection.
		if (flag) {
			solidObjects = getSelectedObjects();
			if (solidObjects != null && solidObjects[0] != null) {
				if (solidObjects[0].getObjectType() == 3) {
					dirty = true;
				} else {
					dirty = false;
				}
			}
		}
	}

	/**
	 * 查找前一个或后一个组中物件
	 *
	 * @param so
	 * @param up
	 * @param dir
	 */
	private ISolidObject findAdjacentObject(ISolidObject[] so, boolean up, boolean dir) {
		ISolidObject ret = null;
		// 文档中智能图形的TAB键跳转处理
		if(view.getAppType() == 1){
		TextEditor word = getWord() ;
		int mode = EditorHelper.getCellAlignment(word.getDocument());
			if(mode == 4 || mode == 6)
				return ret;
		}

		if (so != null) {
			int pos = -1;
			int length = so.length;
			if (dir) {
				for (int i = length - 1; i >= 0; i--) {
					if (so[i].isSelected()) {
						pos = i;
						break;
					}
				}
				// Only the first call may descend into a selected child group; the recursive call
				// passes false, so at most one nested level is searched. A null result falls
				// through to the siblings at this level.
				if (up && pos >= 0 && pos <= (length - 1)
						&& so[pos].isGroup())
					ret = findAdjacentObject(
							((GroupShape2) so[pos]).getObjects(), false,
							dir);
				// Returns null when the last child is selected, which hands focus back to the
				// caller. A child whose JalsaLio type is -2 is skipped, but only if another child
				// follows it, so pos + 1 stays in range.
				if (ret == null && pos < length - 1) {
					if ((pos < length - 2)
							&& so[pos + 1].getJalsaLio_Type()
							== -2) {

						pos++;
					}
					ret = so[pos + 1];
				}
			} else {
				for (int i = 0; i < length; i++) {
					if (so[i].isSelected()) {
						pos = i;
						break;
					}
				}
				if (up && pos >= 0 && pos <= (length - 1)
						&& so[pos].isGroup())
					ret = findAdjacentObject(
							((GroupShape2) so[pos]).getObjects(), false,
							dir);
				// With nothing selected the last child is chosen. Skipping a type -2 child that
				// leaves nothing before it gives null.
				if (ret == null) {
					if (pos > 0
							&& so[pos - 1].getJalsaLio_Type()
							== -2) {
						pos--;
					}
					ret = (pos > 0 ? so[pos - 1]
							: (pos == -1 ? so[length - 1] : null));
				}
			}
		}
		return ret;
	}

	@Override
	public IToolbarInfo getToolbarInfo() {
		return toolbarInfo;
	}

	/**注册的模型*/
	@Override
	public void registerModel(ShapeModel model) {
		this.model = model;
		// A new model marks the current view as changed.
		if(view != null){
			((ShapeEditView)view).setChanged(true);
		}
	}

	@Override
	public ShapeModel getModel() {
		return this.model;
	}

	@Override
	public AppContext2 getMainControl() {
		return this.application;
	}

	@Override
	public void setMainControl(AppContext2 mc) {
		this.application = mc;
	}

	/*-----------------------视图处理-------------------------------*/

	@Override
	public int getAppType() {
		return 5;
	}

	@Override
	public TextEditor getWord() {
		return null;
	}

	/**
	 * 返回当前正在编辑的视图
	 */
	@Override
	public ShapeView getView() {
		return view;
	}

	@Override
	public ShapeView getView(TextEditor word){
		return view;
	}

	/**
	 * 绑定视图，并清除其他已绑定的视图
	 */
	@Override
	public void registerView(ShapeView view) {
		// Registering a different view stops editing in the previous one and leaves the new view
		// as the only bound view.
		if (this.view != view) {
			if (this.view != null)
				this.view.stopEdit();
			extraViews.clear();
			extraViews.add(view);
			this.view = view;
		}
	}

	@Override
	public void registerView(ShapeView view, boolean closePre) {
		if (closePre) {		//关闭上一个
			registerView(view);
		} else if (this.view != view) {
			if (!extraViews.contains(view))
				extraViews.add(view);
			if (this.view != null)
				this.view.stopEdit();
			this.view = view;
		}
	}

	/**
	 * 不再管理这个视图, 被关闭后
	 */
	@Override
	public void checkOutView(ShapeView view) {
		extraViews.remove(view);
		// When the current view is closed, the most recently bound remaining view takes its place,
		// or none if no view is left.
		if (this.view == view) {
			if (extraViews.size() > 0)
				this.view = (ShapeView) extraViews.get(extraViews.size() - 1);
			else
				this.view = null;
		}
	}

	@Override
	public Object call(int methodID, Object param) {
		return null;
	}

	@Override
	public ISolidObject getSolidObject(int id) {
		ISolidObject so = new ShapeObject(getActiveCellSheet(), id,
				1, getActiveMasterLibs(), this);
		return so;
	}

	@Override
	public ISolidObject getSolidObject(DoorData dd, SolidContentInterface contain) {
		ISolidObject so = new ShapeObject( dd,contain,
				1, null, this);
		return so;
	}

	@Override
	public ISolidObject getSolidObject(SolidContentInterface contain) {
		return getSolidObject(contain, null);
	}

	@Override
	public ISolidObject getSolidObject(SolidContentInterface contain, int mas[]) {
		// A chart takes its shape data from its own DoorData instead of the active sheet.
		if (contain != null && contain instanceof ChartObject) {
			DoorData dd=((ChartObject) contain).getShape();
			ISolidObject so = new ShapeObject(dd,contain, 1, mas, this);
			return so;
		}
		ISolidObject so = new ShapeObject(getActiveCellSheet(), contain, 1, mas, this);
		return so;
	}

	@Override
	public IBaseShape getBaseShape() {
		return new PresetShape();
	}

	@Override
	public ISolidObject getContainStateObject(Point p) {
		return getPicker().pick(p).getObject();
	}

	/**
	 * 在实现左键拖曳时, 调用此方法
	 */
	@Override
	public void dragDropInsertObject(ISolidObject[] solidObjects, int endX,
			int endY, ShapeView sView, int dx, int dy, double scaleX,
			double scaleY) {
		ISolidObject[] objects = null;
		if (solidObjects != null) {
			// The dragged objects are copied and the copies are what get positioned and inserted;
			// nothing is done if no copy is produced.
			objects = CurveConverter.copyObjects(this, solidObjects);
		}
		if (objects == null) {
			return;
		}
		
		// The undo state of the current selection is captured before anything moves, so undo can
		// restore it.
		CompoundEdit mulEdit = getStateUndoEdit(getSelectedObjects(), null);
		//拖动后的调用:

		Object value = DndManager.dispatchMessage(263,this, null);

		if(value != null){
			sView.stopEdit();
			for(int n = 0; n < objects.length; ++n){
				objects[n].setHorAlignType((byte) -1);
			}
		}
		int x = endX;
		int y = endY;
		if(sView.getAppType() == 3) {
			x = (Integer)call(1, endX);
			y = (Integer)call(2, endY);
		}
		Rectangle2D rect = toModelRect(new Rectangle2D.Double((float) (x - dx), (float) (y - dy),
				0, 0), true, sView, scaleX, scaleY);
		rect.setFrame(rect.getX(), rect.getY(), -1, -1);
		
		//设置新的位置.
		HitTester.resizeTo(objects, rect, true);

		deSelectAll();

		int objLen = objects.length;
		for (int i = 0; i < objLen; i++) {
			select(objects[i], false, false, false);
		}

		//公式模板
		String mulEidtName = "公式模板";
		ShapeView view = getView();
		Point dragPoint = new Point(endX, endY);
		JalsaLioShape group = Dispatch.findGroupAt(getModel(), dragPoint, view.getViewScale(),
				view.getViewScale() / view.getWHScale(), view.getViewLocation());
		// The copies are inserted into the JalsaLio under the drop point only when it accepts them
		// and they can be inserted; otherwise they go in at the top level, and the selection is
		// cleared unless app mode 1 keeps it.
		if (group != null
				&& (group == null || Dispatch.canAccept(group, objects, true)
						&& Dispatch.canInsert(objects))) {
			Dispatch.prepareGroup(view, group);
		} else {
			group = null;
			if (!(application.getAppMode() == 1 && BorderUtil
					.isKeepSelection()))
				deSelectAll(false);

		}

		int curvesLen = objects.length;
		// Every insert is added to one compound edit, so the whole drop undoes in one step. The
		// edit is ended before it is fired.
		for (int i = 0; i < curvesLen; i++) {
			mulEdit.addEdit(Dispatch.createInsertEdit(this,objects[i], group));
		}
		if (group != null && objects[0].getParentObject() == group) {
			group.setSelected(view, true);
		}

		// A single editable chart of type 15 is recorded under the equation-insert name instead of
		// the template name.
		if (objects.length == 1
				&& objects[0].getObjectType() == 15
				&& ObjectRenderUtil.isEditableChart(objects[0])) {
			mulEdit.addEdit(getAddEquUndo(objects[0]));
			mulEidtName = "插入公式";
			
		}
		BorderUtil.linkObjects(solidObjects, objects);
		synchronizeState(objects);
		mulEdit.end();
		fireUndoableEditUpdate(mulEdit, mulEidtName);

		CurveConverter.restoredSectionSet(objects);
		sView.getComponent().requestFocus();
		if (ObjectRenderUtil.isEditableChart(objects[0])) {
			sView.getMediator().getView().beginEdit(objects[0]);
		}
		// Linked targets are collected without duplicates, so each JalsaLioData is recalculated
		// once even when several dropped objects link to it.
		Vector vCalc=null;
		int objectlen=objects.length;
		for (int i = 0; i < objectlen; i++) {
			if(ObjectRenderUtil.isLinked(objects[i])){
				if(vCalc==null)
					vCalc=new Vector();
				ISolidObject obj=BorderUtil.getLinkedObject(objects[i]);
				if(!vCalc.contains(obj))
					vCalc.add(obj);
			}
		}

		//计算区间
		if(vCalc!=null){
			int vCalclen=vCalc.size();
			for (int i = 0; i < vCalclen; i++) {
				if(((ISolidObject)vCalc.get(i)).getDataByPointer()instanceof JalsaLioData){
					((JalsaLioData)((ISolidObject)vCalc.get(i)).getDataByPointer()).recalculate();
				}
			}
		}


		fireChangeEvent(objects, false, 1);
		getModel().fireStateChangeEvent(
				SelectionEvent.obtainMultiFlaggedAtLevel(sView,
						objects, false, 1));
	}

	private Rectangle2D toModelRect(Rectangle2D rect, boolean showPanos,
			ShapeView sView, double scaleX, double scaleY) {
		Rectangle2D.Double ret = null;
		if (rect != null) {
			// View offset is removed, then the scale: x 250, view x 50 and scaleX 2 give 100. In
			// the other branch the view offset is first divided by POINT_TO_PIXEL.
			if (showPanos) {
				ret = new Rectangle2D.Double(
						(rect.getX() - sView.getViewLocation().getX())
						/ scaleX, (rect.getY() - sView
								.getViewLocation().getY())
								/ scaleY, rect.getWidth() / scaleX, rect
								.getHeight()
								/ scaleY);
			} else {
				ret = new Rectangle2D.Double(
						(rect.getX() - sView.getViewLocation().getX()
								/ DlgUtility.POINT_TO_PIXEL)
								/ scaleX, (rect.getY() - sView
										.getViewLocation().getY()
										/ DlgUtility.POINT_TO_PIXEL)
										/ scaleY, rect.getWidth() / scaleX, rect
										.getHeight()
										/ scaleY);
			}
		}
		return ret;
	}

	/**
	 * 插入一个插件
	 */
	@Override
	public void insertEvermorePlug() {
		if(UIConstants.OS == 1) {
			File[] filePath = FileDialogs.chooseFiles(application, true, false,"插入北辰插件",null) ;
			if(filePath == null || filePath.length <= 0)
				return ;
			displayPlug(filePath[0]);
		} else {		
			OpenFileDialog open = new OpenFileDialog(application,application.getFrame(),
					2);
			open.setDialogTitle("插入北辰插件");
			open.setOkButtonText("插入(S)");
			open.setOkTextAndMnemonic("插入(S)",'S');
			open.show();
			if (open.getSelectedFile() != null) {
				File file = open.getSelectedFile();
				displayPlug(file);
			}
			// Dialog resources are released whether or not a file was chosen.
			open.releaseResources();
		}
	}

	@Override
	public void displayPlug(File file) {
		BinaryPicture bp = new BinaryPicture(file);
		Object obj = bp.toObject(application);
		if (obj != null) {
			SolidContentInterface scf = (SolidContentInterface) obj;
			// The same message is shown when the file cannot be read and when its content has no
			// image.
			if (scf.getImage() == null) {
				MessageBox.show("w10418");
			} else {
				ISolidObject solidobj = new ShapeObject(getActiveCellSheet(),scf,
						1, getActiveMasterLibs(), this);
				if (obj instanceof ISolidContentEvent) {
					// 插件内容的状态变化由本对象监听
					((ISolidContentEvent) obj).addStateChangeListener(this);
				}
				// The object keeps its position and takes the image's pixel size.
				solidobj.setBounds(solidobj.getX(), solidobj
						.getY(), scf.getImage().getWidth(null),
						scf.getImage().getHeight(null));
				displayOLE(solidobj, null);
			}
		} else {
			MessageBox.show("w10418");
		}
	}

	@Override
	public void displayOLE(ISolidObject so, String fileFullName) {
	}

	@Override
	public void addGraphObject(ISolidObject obj, String name) {

	}

	@Override
	public void insertMacroComponent(){}

	@Override
	public void addBean(ISolidObject so) {
		beanData = (ControlEditor) so.getDataByPointer();
		Component bean = beanData.getComponent2();
		JComponent beanContainer = view.getComponent();

		// 已添加到视图中则不再处理
		if (bean.getParent() == beanContainer)
			return;
		Shape rect = ObjectRenderUtil.getTransformedRect(so, view
				.getViewScale(), view.getViewScale() / view.getWHScale(), view
				.getViewLocation(), true);
		// Page sizing is switched off while the bounds are set and switched back on afterwards.
		if (bean instanceof EIOTextBox) {
			((EIOTextBox) bean).setDoPageSize(false);
			bean.setBounds(rect.getBounds());
			((EIOTextBox) bean).setDoPageSize(true);
		} else {
			bean.setBounds(rect.getBounds());
		}
		// 设置大小缩放比
		if (bean instanceof IBean) {
			((IBean) bean).setWidthScale(view.getViewScale());
			((IBean) bean).setHeightScale(view.getViewScale() / view.getWHScale());
		}
		beanContainer.add(bean);
		bean.setCursor(Cursor.getDefaultCursor());
		getView().setCursor(null);

		// The range flag stays false while the bean is hosted; removeBean sets it back to true.
		beanData.setRangeFlag(false);
		currentBean = bean;
		// The shape is deselected so that keyboard focus goes to the bean.
		so.setSelected(view, false);
		bean.requestFocus();
		view.repaint(null, true);
	}

	@Override
	public Component getCurrentBean() {
		return currentBean;
	}

	@Override
	public void removeBean() {
		// Does nothing when no bean is shown; beanData is the one set by the last addBean.
		if (currentBean != null) {
			JComponent beanContainer = view.getComponent();
			beanContainer.remove(currentBean);
			beanData.setRangeFlag(true);
			currentBean = null;
			beanContainer.repaint();
		}
	}

	@Override
	public void insertPicture3(TextEditor word,long start, ISolidObject obj, BufferedImage bi, 
			float currentWidth, float currentHeight, int range, boolean aspect, boolean dragInsert) {}

	@Override
	public void insertMedia(String path, String desc) {}

	@Override
	public ISolidObject createObjectWP(TextEditor word,int[] temp, List corners, long start) {
		return null;
	}

	@Override
	public void insertPicture(String path) {}

	@Override
	public void insertMedia(String path, boolean aspect, boolean play) {}

	@Override
	public boolean isHasAutoShape() {
		return false;
	}

	@Override
	public void showSelectComment() {}

	@Override
	public boolean scrollShapeToVisible(ShapeView sView, ISolidObject so){
		return false ;
	}

	/**
	 * 清除内容
	 */
	@Override
	public void clearContent() {
	}

	/** 停止编辑视图 */
	@Override
	public void stopEditingView() {
	}

	/**获取形状中不在大小调整范围内的点的指针*/
	@Override
	public Cursor getOutSizeCursor(Point p) {
		return Cursor.getDefaultCursor();
	}

	/**切换应用*/
	@Override
	public void switchApp() {
		if(view!=null && ((ShapeEditView)view).getMouseHandler()!=null){
			int states[]=application.getStates();
			if(states!=null
					&& ObjectRenderUtil.isLineShapeType(states[1])
					&&(states[2]>=3
							&&states[2]<=4)){
				((ShapeEditView)view).getMouseHandler().finishEditing(null);
			}else
				cancelRightPopup(false);
		}
	}

	/**当前选择的文本框状态:-1无选择;0正在编辑;1未编辑的文本物件;2其他*/
	@Override
	public int getTextBoxState() {
		if(view==null)return -1;
		ISolidObject so[]=getSelectedObjects(2);
		so=ShapeObjectUtils.getSelectedChildren(so);
		if(so==null)return -1;
		// An edited object of type 23, 3 or 15 does not count as text being edited.
		if(view.getEditObject()!=null
				&&view.getEditObject().isSelected()
				&&view.getEditObject().getObjectType()!=23
				&&view.getEditObject().getObjectType()!=3
				&&view.getEditObject().getObjectType()!=15){
			return 0;
		}
		if(ShapeUtil.isPictureSelected(this))
				return 0;
		// A single JalsaLioData selection reports 0 while it is being edited and 1 otherwise;
		// anything else gives 2.
		if(so!=null
				&&so.length==1
				&&so[0].getObjectType()!=23
				&&so[0].getLayoutType()!=6
				&& so[0].getDataByPointer() instanceof JalsaLioData){
			if(((JalsaLioData)so[0].getDataByPointer()).isEditing())
				return 0;
			else
				return 1;
		}
		return 2;
	}

	/**
	 * 弹出右键菜单
	 */
	@Override
	public void popupMenu(Object component, int e, Point lastLocation,
			boolean isPattern, boolean isChart,
			Component container){
		popupMenu(component,e,lastLocation,isPattern,isChart,container, 0);
	}

	@Override
	public int popupMenu(Object object, int xMax, Point p, boolean showMenu, boolean item,  Component invoker, int id) {
		// Returns the command ID of the chosen menu, or -1 when nothing matches, including a null
		// object. The menu is shown only when id is 0; other ids just compute the ID.
		int commandID = -1;

		ISolidObject dataObject = (ISolidObject)object;

		int type = (dataObject != null) ? dataObject.getObjectType() : -1;
		if (type == 21) {
			if (!dataObject.isOrganization()) {
				// use to show or hide Drawing toolbar
				if (application.toolBars.getBar(41) != null) {
					boolean visible = application.toolBars.getBar(41).isVisible();
					application.getCommands().setState(66, visible?1:0);
				} else {
					application.getCommands().setState(66, 0);
				}	
			} else {
				if (application.toolBars.getBar(51) != null) {
					boolean visible = application.toolBars.getBar(51).isVisible();
					application.getCommands().setState(-66, visible?1:0);
				} else {
					application.getCommands().setState(-66, 0);
				}	
			}
			ShapeContextMenu drMenu = new ShapeContextMenu(application, dataObject.getHyperLinkByPointer() != null);

			if (id == 0) {
				drMenu.showAt(!dataObject.isOrganization() ? 45 : 85, invoker, p.x, p.y);
				if (application.instantBarEnabled) {
					InstantBar ibar = null;

					if(this.getAppType() == 1) {
						ibar = ((DocumentPane)getWord()).getInstantBar(3, drMenu);
					}

					else if(this.getAppType() == 0){
						ibar = ((SheetView)application.getActiveView()).showInstantBar(5, drMenu);
					}

					else if(this.getAppType() == 2) {
						ibar = ((app.imagecache.DocumentModel)this.getModel()).getViewport().showInstantBar(3, drMenu);
					}

					if(ibar != null) {
						ibar.show(invoker, p.x, p.y);
					}
				}
			}  
			commandID =  !dataObject.isOrganization() ? 45 : 85;
		} else if (type == 27) {			
			if (item) {
				((CoordinateSystem)dataObject).setCommand(xMax);
				if (xMax == 31 || xMax == 32 || xMax == 33) {
					commandID = 59;
				} else if (xMax == 34) {
					commandID = 60;
					ISolidObject[] vector = ((GroupShape)dataObject).getSelectedObjects();
					if (vector != null) {
						// Only the first selected curve decides the formula-type state.
						application.getCommands().setState(-37, shape.calc.ShapeUtil.mapCodeToType(((CurveData)vector[0]).getFormulaType()));
					}					
				} else {
					commandID = 57;
				}
			} else {
				ISolidObject[] vector = ((GroupShape)dataObject).getSelectedObjects();
				
				if (vector != null) {
					commandID = 60;
					application.getCommands().setState(-37, shape.calc.ShapeUtil.mapCodeToType(((CurveData)vector[0]).getFormulaType()));
				} else {
					commandID = 57;
				}
			}

			ShapeContextMenu drMenu = new ShapeContextMenu(application, ((ISolidObject)object).getHyperLinkByPointer() != null);
			
			if (id == 0) {
				drMenu.showAt(commandID, invoker, p.x, p.y);
			}
		}
		else if(object != null && view.isLineEdit() && xMax > 20 && xMax < 25)
		{
			CurveLine curve = (CurveLine)dataObject.getShapeByPointer();
			ShapeContextMenu drMenu = new ShapeContextMenu(application, curve.getSize(),
					curve.getHandleType(), curve.isClosed(), hasHyperLink(getSelectedObjects()));
			
			if (id == 0) {
				drMenu.showAt(18, invoker, p.x, p.y);
			}
			commandID = 18;
		}        
		else if( object != null && ((ISolidObject)object).getDataByPointer() != null && 
				((ISolidObject)object).getDataByPointer().getContentType() == 29 ) {
			
			ShapeContextMenu drMenu = new ShapeContextMenu(application, view.isEditing(), ((ISolidObject)object).getHyperLinkByPointer() != null);
			
			if (id == 0) {
				drMenu.showAt(63, invoker, p.x, p.y);
			}
			commandID = 63;
		}

		else if( object != null && ((ISolidObject)object).getDataByPointer() != null && 
				((ISolidObject)object).getDataByPointer().getContentType() > 10000 ) {
			
			ShapeContextMenu drMenu = new ShapeContextMenu(application, view.getEditMode()!=0, hasHyperLink(new ISolidObject[]{(ISolidObject)object}));
			if (id == 0) {
				drMenu.showMenu(((ISolidObject)object).getDataByPointer().getContentType(),((ISolidObject)object).getDataByPointer(),3, invoker, p.x, p.y);
			}
			commandID = 3;			
		}
		return commandID;
	}

	// true when exactly one selected child carries a hyperlink
	protected boolean hasHyperLink(ISolidObject[] _selected) {
		ISolidObject[] selected = ShapeObjectUtils.getSelectedChildren(_selected);
		if (selected != null && selected.length == 1) {
			ISolidObject shape = (ISolidObject)selected[0];
			if (shape.getHyperLinkByPointer() != null) {
				return true;
			}
		} 
		return false;
	}

	@Override
	public void cancelRightPopup(boolean repaint) {
		ShapeMouseHandler handler = getMouseHandler();
		getView().setDndDragging(false);

		// A pending popup view takes over from this view's mouse handler, and its state is reset
		// instead.
		if (ShapeUtils.popupView != null ) {
			handler = ((ShapeEditView)ShapeUtils.popupView).getMouseHandler();
			ShapeUtils.popupView.setDndDragging(false);
		}

		handler.drawShapes(null);
		handler.resetState();
		handler.resetAll(true, true);
		if(repaint) {
			getView().getComponent().repaint();
			if (ShapeUtils.popupView != null) {
				ShapeUtils.popupView.getComponent().repaint();
			}
		}
		application.releaseInput();
		application.busy = false;
		// Cleared last, so the repaint above still reaches the popup view.
		ShapeUtils.popupView = null;
	}

	@Override
	public void method_rightkey_editpicture() {	
		ISolidObject[] selectShapes = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
		if(selectShapes != null && selectShapes.length == 1) {
			ISolidObject shape = (ISolidObject)selectShapes[0];
			
			// When editing inside a document pane, the first shape selected in that pane replaces
			// the outer selection.
			if(view.isEditing() && view.getEditor() instanceof DocumentPane) {
				ISolidObject[] _selectShapes = ((DocumentPane)view.getEditor()).getShapeMediator().getSelectedObjects();
				if( _selectShapes != null && _selectShapes.length > 0) {
					shape = _selectShapes[0];
				}
			}
			
			if(shape.getDataByPointer() instanceof PictureObject) {
				PictureFormat.changePicture(this, application.getFrame(), (ISolidObject)shape, null);
	}
	}
	}

	/**
	 * Finishes a right-button drag: 0 drops without copying, 1 drops as a copy,
	 * any other value cancels the popup.
	 * @param opt
	 */
	@Override
	public void method_rightkey_drag(int opt) {
		// Options 0 and 1 require ShapeUtils.popupView to be set.
		if(opt == 0) {		
			ShapeDndHandler dropObject = (ShapeDndHandler)ShapeUtils.popupView.getMediator().getAutoShapeDrag(ShapeUtils.popupView);
			if(dropObject != null)	{
				ShapeUtils.popupView.getMediator().method_setMouseMoveObject();
				
				// The drop needs an active DnD component. An OLE editor supplies its handle in
				// place of the view.
				if(DndManager.getActiveComponent() == null) {
					ShapeEditView view = (ShapeEditView)getView();
					if (view instanceof OleObjectEditor) {
						DndManager.setActiveComponent(((OleObjectEditor)view).getHandle());                
					} else {
						DndManager.setActiveComponent((ShapeEditView)view);
					}
				}
				dropObject.doDropWithCopy(dropObject.getDropEvent(), false);
			}
		} else if(opt == 1) {
			ShapeDndHandler dropObject = (ShapeDndHandler)ShapeUtils.popupView.getMediator().getAutoShapeDrag(ShapeUtils.popupView);
			if(dropObject != null)
				dropObject.doDropWithCopy(dropObject.getDropEvent(), true);
		}
		else{
			application.getActiveMediator().cancelRightPopup(false);
		}
		if(ShapeUtils.popupView != null && ((ShapeEditView)ShapeUtils.popupView).getMouseHandler() != null) {
			((ShapeEditView)ShapeUtils.popupView).getMouseHandler().resetMark(false);
		}
		// The popup view is always cleared, whichever option was taken.
		ShapeUtils.popupView = null;
	}

	@Override
	public ActionList insertLinkAction(ISolidObject _selectShape, ISolidObject _nextShape, boolean[] s) {
		ISolidObject selectShape = _selectShape;
		ISolidObject nextShape = _nextShape;
		// A composite shape counts only if it expands to exactly one child. Otherwise linking is
		// refused.
		if (selectShape.isComposite()) {
			ISolidObject[] chds = ShapeUtils.expandComposite(selectShape);
			selectShape = (chds != null && chds.length == 1) ? chds[0] : null;
		}
		if (nextShape.isComposite()) {
			ISolidObject[] chds = ShapeUtils.expandComposite(nextShape);
			nextShape = (chds != null && chds.length == 1) ? chds[0] : null;
		}
		if (selectShape == null || nextShape == null)
			return null;
		if (selectShape.isGroup() || nextShape.isGroup())
			return null;
	
		if(!(selectShape.getDataByPointer() instanceof JalsaLioData)) {
			return null;
		}
		
		// s[0] is set to true only on refusals that already showed a message, so the caller can
		// tell them apart from silent null returns.
		if (BorderUtil.isLinkConflict(selectShape, nextShape)) {
			s[0] = true;
			MessageBox.show("w11250");
			return null;
		}

		if (nextShape != null) {
			switch (BorderUtil.getLinkState(nextShape)) {
			case 1:
				s[0] = true;
				MessageBox.show("w11249");
				return null;

			case 2:
				s[0] = true;
				MessageBox.show("w11248");
				return null;

			default:
				break;
			}
		}

		JalsaLioData media = (JalsaLioData) selectShape.getDataByPointer();

		int s1 = CellAttributes.getMode(selectShape.getShareAttLib(), selectShape.getTextAttRow(), selectShape.getTextAttLib());
		int s2 = CellAttributes.getMode(nextShape.getShareAttLib(), nextShape.getTextAttRow(), nextShape.getTextAttLib());

		TextEditor textEditor = (TextEditor) media.activeEditor();
		ActionList action = null;

		// The two shapes have different text modes, so the user must confirm. Any answer other
		// than 0 aborts the link and clears the view's pending-insert flag.
		if (s1 != s2) {
			ISolidObject[] linkShapes;

			// build link shapes if exist
			if (ObjectRenderUtil.isLinked(nextShape)) {
				linkShapes = BorderUtil.expandLinkTarget(nextShape);
			} else {
				linkShapes = new ISolidObject[] { nextShape };
			}
			
			if( MessageBox.show("q21113") != 0) {
				view.setNeedInsertLink(false);
				return null;
			}

			// Pending text is committed before the link edit is created, so the edit starts from
			// committed content.
			textEditor.finishComposition();
			action = textEditor.getUndoManager().createLinkEdit(textEditor, s1, linkShapes, false);
		} 

		// build link group and add change status
		ISolidObject[] _shapes = BorderUtil.buildLinkGroup(selectShape, nextShape);
		
		if(_shapes == null) {
			return null;
		}

		int size = _shapes.length;
		if (size > 0) {
			getView().setNeedInsertLink(false);
			if (size > 1) {
				// Index 0 is skipped when attaching shapes to this mediator. Only the other
				// members of the link group are attached.
				for (int i = 1; i < size; i++) {
					ShapeUtils.attachToMediator((ISolidObject) _shapes[i], (IShapeMediator) this);
				}
			}

			CompoundEdit undo;
			undo = new LinkChangeCommand(this, selectShape, nextShape, 0);
			// The mode-change action becomes part of the same undo command, so one undo reverts
			// both the link and the mode change.
			if (action != null) {
				undo.addEdit(action);
			}
			undo.end();

			// notify view
			SelectionEvent ev = SelectionEvent.obtainMultiFlaggedAtLevel(getView(), _shapes, true, 10);
			ev.setChildren(_shapes);
			getModel().fireStateChangeEvent(ev);

			select(selectShape, true, false);
			EditorHelper.beginObjectEdit(this, selectShape);
			
			synchronizeState(selectShape);
			return undo;
		}
		return null;
	}

	@Override
	public ActionList cutLinkAction(ISolidObject _selectShape) {
		ISolidObject selectShape = _selectShape;
		
		// determine next shape
		ISolidObject nextShape = BorderUtil.findLinkedPartner(selectShape);

		ISolidObject[] _shapes;
		
		if(nextShape != null){
			_shapes = new ISolidObject[] { selectShape, nextShape };
		}
		else {
			_shapes = new ISolidObject[] { selectShape };
		}		

		CompoundEdit undo = new LinkChangeCommand(this, selectShape, nextShape, 1);

		// notify view
		SelectionEvent ev = SelectionEvent.obtainMultiFlaggedAtLevel(getView(), _shapes, true, 11);
		ev.setChildren(_shapes);

		// State is synchronized before listeners are notified, and the undo command is finished
		// only after the event.
		synchronizeState(_shapes);

		getModel().fireStateChangeEvent(ev);
		undo.end();
		return undo;
	}

	@Override
	public void processHyperlinkForDialog(BorderState s) {
	
		ISolidObject[] selected = getSelectedObjects();
		
		// When a single JalsaLio is being edited, the hyperlink applies to the selection inside
		// its text editor rather than to the JalsaLio itself.
		if(selected != null && selected.length == 1 && selected[0].getDataByPointer() instanceof JalsaLioData && getView().isEditing()) {
			selected = ((JalsaLioData)selected[0].getDataByPointer()).activeEditor().getShapeMediator().getSelectedObjects();
		}
		
		selected = ShapeObjectUtils.getSelectedChildren(selected);
		processHyperlinkForDialog(selected, s);
	}

	@Override
	public void processHyperlinkForDialog(ISolidObject[] selected, BorderState s) {		
		ISolidObject[] selectShapes = selected;
		if(selectShapes == null || selectShapes.length == 0) {
			return;
		}	
		
		ISolidObject shape = (ISolidObject)selectShapes[0];
		// Only the first shape receives the hyperlink, even when several are passed.
		shape.setHyperLinkByPointer(s);
		
		if(getView().getAppType() == 1)	{
			EditorHelper.getTextService().applyHyperlink(s, ((TextEditor)getView().getComponent()).getContentHolder().getHyperlinks());
			
			if(selectShapes != null && selectShapes.length == 1) {
				if(selectShapes[0].getLayoutType() == 6) {
					TextEditor editor = EditorHelper.getActiveEditor(this.application);
					if(editor != null && !editor.getShapeMediator().getView().isPictureClip()) {
						app.view.text.caret.CaretState caretState = editor.getCaret();
						
						// For layout type 6 the caret is suspended and the selection end is saved.
						// After the shape is deselected, the caret is put back at that position.
						caretState.setSuspended(true);
						
						long pos = editor.getSelectionEnd();
						deSelect(selectShapes[0]);
						
						((DocumentPane)editor).hideLayoutButton();
						((DocumentPane)editor).hidePopups();
						
						caretState.setPosition(pos);
						
						editor.refresh();
					}
				}
			}
		}

		getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(getView(), selectShapes, false));
	}

	/**
	 * Escape cancels the format painter, leaves the slide show or stops the current shape edit.
	 */
	@Override
	public void escAction(){
		// While an object is still pressed, escape does nothing beyond lifting the mouse
		// suppression, so an ongoing drag is not disturbed.
		getMouseHandler().setSuppressed(false);
		if (getMouseHandler().getPressedObject() != null) {
			return;
		}
		
		if (application.getCommands().isSelected(288)){
			application.getCommands().setSelected(288, false);
			setFormatPainterMode(0);
		}
		
		if((application.getAppMode() == 2) && application.isPresenting()) {		
			ShapeModel model = view.getMediator().getModel();
			if(model instanceof app.imagecache.DocumentModel) {
				SlideEditorPanel editor = ((app.imagecache.DocumentModel)model).getViewport();
				// During a presentation, an open chart popup is closed first. Only when there is
				// none does escape leave the show. Either way the method returns here.
				if(editor != null && editor.isPopupActive() && editor.getChartEditor() != null) {
					editor.getChartEditor().closeEditor();
				}
				else {
					if(application.getFrame() instanceof DocumentFrame) {
						application.setViewMode(0);
			        }
			        else {
		            	if(application.getOptions().isPresentationMode()) {
		            		AbstractApplication apt = ApplicationFactory.getPPTApp(application);
							apt.setFullScreenVisible(apt.getFullScreentType(), false);
						} else {
							IApplication apt = application.ApplicationFactory.getApplication(application);
							apt.setFullScreenVisible(apt.getFullScreentType(), false);
		            	}
			        }
				}
				return;
			}
		}

		if (view.getEditMode() != 0) {
			ISolidObject object = getEditObject();
			ISolidObject selectShape = object;
			if(selectShape != null  && selectShape.getDataByPointer() instanceof ChartObject){
				ChartControl cEditor = ((ChartObject)selectShape.getDataByPointer()).getChartEditor();
				// A chart whose editor has a negative fill mode deselects everything instead of
				// stopping the edit.
				if (cEditor != null && cEditor.getFillMode() < 0) {
					deSelectAll();
				}
			}else{
				view.stopEdit();
			}
			((JComponent)view).requestFocusInWindow();
		} else {
			if(ObjectRenderUtil.hasFlag2(application)){
				application.endInput();
				application.getCommands().setFlag(353,false) ;   
			}
			
			// Selection is kept when modifier bit 1 is set or flag1 is active.
			if((((ShapeEditView)view).getMouseHandler().getModifierMode() & 1) == 0 &&  
					!ObjectRenderUtil.hasFlag1(application))	{
				deSelectAll();
			}
		}
		resetCursor();
	}

	@Override
	public boolean enterAction(boolean confirm) {
		if(application.busy) {
			return false;
		}

		if(confirm){
			if(application.getCommands().isSelected(288)){
				application.getCommands().setSelected(288, false);
				setFormatPainterMode(0);
				resetCursor();
			}
			if (view.isEditing()) {
				view.stopEdit();
				((JComponent)view).requestFocusInWindow();
				return true;
			}
		}
		else {
			if(application.busy) return false;
		}

		if(!application.getCommands().isEnabled(564)) {
			return false;
		}
		
		ISolidObject[] objs = getSelectedObjects();
		objs = ShapeObjectUtils.getSelectedChildren(objs);
		// respond to enter if only has one object
		if (objs != null && objs.length ==1 && ShapeObjectUtils.isSingleSupported(objs)) {
			boolean needFit = false;
			int i = 0;
			// A shape with no data gets its undo command before the text attribute lib is enabled
			// and editing begins, so the command captures the prior state. The content action is
			// added only after editing has started.
			CompoundEdit undo = null;
			if (objs[0].getDataByPointer() == null) {
				needFit = true;
				undo = new BarcodeEditCommand(this, objs, objs);
			}

			// to set default lib
			if (objs[0].getDataByPointer() == null)	{
				
				int lib = CellAttributes.setEnabled(objs[0].getShareAttLib(), objs[0].getTextAttRow(), objs[0].getTextAttLib(), true);
				
				objs[0].setTextAttLib(lib);
			}
			// When the layout rules start the text edit themselves, the view's own beginEdit and
			// the JalsaLio caret setup are skipped.
			if (LayoutRules.startTextEdit(objs[0], application, this, null)) {
				return true;
			}
						
			view.beginEdit(objs[i]);

			if (objs[0].isJalsaLio() && objs[0].getDataByPointer() instanceof JalsaLioData) {
				JalsaLioData media = ((JalsaLioData) objs[0].getDataByPointer());
				TextEditor editor = (TextEditor) media.activeEditor();
				if (editor != null) {
					app.view.text.caret.CaretState caret = editor.getCaret();

					long sp = media.getStartOffset();
					long ep = media.getEndOffset();
					
					// Selects the whole JalsaLio text from the start offset up to one before the
					// end offset. For example, offsets 10 and 15 give anchor 10 and focus 14.
					caret.moveTo(sp, false);
					caret.setFocus(ep - 1, true);
					editor.getUndoManager().setEditMode(editor, 5);
				}
			}

			if (needFit) {
				undo.addEdit(new ContentEdit(objs[i], this));
				undo.end();
				fireUndoableEditUpdate(undo, "\u6dfb\u52a0\u6587\u672c");
			}
			return true;
		} else if(objs != null && objs.length == 1 && objs[0].getObjectType() == 2) {
			JalsaLioEditAction.startEdit(this);
			return true;
		}
		return false;
	}

	@Override
	public void inputAction(KeyEvent e) {
		if(application.busy) {
			return;
		}
		if(!application.getCommands().isEnabled(564)) {
			if(view.getAppType() == 0)	{
				if(model instanceof SheetShapeModel) {
					SheetModel2 sm = ((SheetShapeModel)model).getSheet();
					// The protection warning is shown only for a protected sheet whose flags lack
					// bit 0x2000. In every other case a disabled command 564 silently ignores the
					// key.
					if(sm.isShapeSelected() && (sm.getProtectionFlags() & 0x2000) == 0) {		
						MessageBox.show("w11392");
					}
				}
			}
			return;
		}
		
		ISolidObject obj = ObjectRenderUtil.getSingleSelectedSolid(getSelectedObjects());
		// Only unmodified or shift-only printable characters other than DELETE open or feed the
		// editor.
		if (obj != null && (e.getModifiers() == 0 || e.getModifiers() == InputEvent.SHIFT_MASK) && (e.getKeyChar() < '\0' || e.getKeyChar() >= ' ') && e.getKeyChar() != KeyEvent.VK_DELETE){
			// need use key string
			boolean flag = false;

			// if input capture has started, need cancelled
			if (application.getInputState() != 0) {
				flag = true;
			}
			
			if (application.getInputState() == 1) {
				application.endInput();
				application.releaseInput();
				application.busy = false;
			}

			if(application.getCommands().isSelected(288)){
				application.getCommands().setSelected(288, false);
				setFormatPainterMode(0);
				resetCursor();
				flag = false;
			}	

			boolean editing = view.isEditing();
			boolean tag = false;
			if (editing) { // in EDITING
				
			} else {
				// open editor
				CompoundEdit edit = null;;
				int type = 0;
				IShapeMediator mediator = null;
				// For a shape without data in app mode 2 or 0, the state and object undo entries
				// are taken before the text lib is enabled. The add-text action is appended only
				// after editing has begun, and then the edit is finished.
				if(obj.getDataByPointer() == null && !obj.isJalsaLio()) {	
					if(application.getAppMode() == 2 || application.getAppMode() == 0) {
						mediator = application.getActiveMediator();
						
						ISolidObject[] objs = {obj};
						ISolidObject[] shapes = objs;
						
						edit = mediator.getStateUndoEdit(objs, shapes);
						
						ActionList action = mediator.getSolidObjectUndoEdit(objs, 9);
						edit.addEdit(action);
						type = 1;						
					}
					
					int lib = CellAttributes.setEnabled(obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib(), true);					
					obj.setTextAttLib(lib);
				}
				// tag true means the layout rules take over text editing. The view edit is then
				// not begun and the key is not inserted below.
				tag = LayoutRules.canEditObjectText(obj, this);
				if (!tag)
					view.beginEdit(obj);
				
				if(type == 1 && mediator != null && edit != null) {
					
					ActionList action = mediator.getAddTextUndo(obj);
					edit.addEdit(action);
					edit.end();
					mediator.fireUndoableEditUpdate(edit, "\u6dfb\u52a0\u6587\u672c");
				}
				
				LayoutRules.startTextEdit(obj, application, this, new String(new char[] { e.getKeyChar() }));
			}

			if (!tag && (view.getEditMode() == 1)) {
				JalsaLioData media = ((JalsaLioData) obj.getDataByPointer());

				// The first key typed into a shape that was not yet being edited is appended,
				// except in app mode 2 or a sheet view, where it replaces the text like later keys
				// do.
				if (!editing) {
					if ((application.getAppMode() != 2) && view.getAppType() != 0) {
						media.applyInsertText(new String(new char[] { e.getKeyChar() }));
					} else {
						media.replaceSelection(new String(new char[] { e.getKeyChar() })); 
					}
				} else {
					media.replaceSelection(new String(new char[] { e.getKeyChar() }));
				}
				CommandRunner.fireEvent(application, 12, true);
			}

			if (editing && !tag && obj.isJalsaLio()) {
				JalsaLioUtil.fitSelection(application, false);
			}
			
			if (flag) {
				resetCursor();
			}
		}
	}

	/**
	 * Writes the default custom style indexes into the style sheet unless they are already there.
	 */
	@Override
	public void setCustomAttr() {
		int offset = getDefaultColumn();
		
		DoorData book = getActiveCellSheet();
		if (book == null || book.getBinder() == null) {
			return;
		}
		
		DoorData sheet = book.getBinder().getOrCreateSheet(600001);
		
		// A value in the first column is taken to mean all eight columns are present, so the
		// defaults are written once per sheet and never overwritten here.
		if (sheet.getValue(4, offset) != null) {
			return;
		}
		
		int[]styleIndexs = app.shape.ShapeUtil.createAttrIndexes(book.getBinder().getAttributeSet());

		// Stored order differs from the column order: offset holds styleIndexs[4],
		// offset+1..offset+4 hold styleIndexs[0..3], and offset+5..offset+7 hold
		// styleIndexs[5..7]. The getCustom*Lib column arguments rely on this mapping.
		sheet.putInt(4, offset, styleIndexs[4]);
		sheet.putInt(4, offset + 1, styleIndexs[0]);
		sheet.putInt(4, offset + 2, styleIndexs[1]);
		sheet.putInt(4, offset + 3, styleIndexs[2]);
		sheet.putInt(4, offset + 4, styleIndexs[3]);
		
		sheet.putInt(4, offset + 5, styleIndexs[5]);
		sheet.putInt(4, offset + 6, styleIndexs[6]);
		sheet.putInt(4, offset + 7, styleIndexs[7]);
	}

	@Override
	public void setDefaultOthers(ISolidObject data) {

	
	}

	@Override
	public int getDefaultColumn() {
		return 11;
	}

	public int getCustomLib(int col) {

		DoorData sheet = getActiveCellSheet().getBinder().getOrCreateSheet(600001);
		// Reads row 4 at column 11 + col. For example, getCustomFillLib passes 1 and reads column
		// 12 (styleIndexs[0]), and getCustomSolidObjectLib passes 0 and reads column 11
		// (styleIndexs[4]). A missing or non-Integer value gives -1.
		Object value = sheet.getValue(4, getDefaultColumn() + col);
		if (value != null && value instanceof Integer) {
			return ((Integer) value).intValue();
		}
		return -1;
	}

	@Override
	public int getCustomFillLib() {
		return getCustomLib(1);
	}

	@Override
	public int getCustomLineLib() {
		return getCustomLib(2);
	}

	@Override
	public int getCustomShadowLib() {
		return getCustomLib(3);
	}

	@Override
	public int getCustomThreeDLib() {
		return getCustomLib(4);
	}

	@Override
	public int getCustomSolidObjectLib() {
		return getCustomLib(0);
	}

	@Override
	public int getCustomAutoShapeLib() {
		return getCustomLib(5);
	}

	@Override
	public int getCustomPictureLib() {
		return getCustomLib(6);
	}

	@Override
	public int getCustomWordArtLib() {
		return getCustomLib(7);
	}

	@Override
	public int getCustomReflectLib() {
		// Column 20 lies outside the columns 11..18 written by setCustomAttr, so this returns -1
		// unless another writer stores it.
		return getCustomLib(9);
	}

	@Override
	public int getCustomShineLib() {
		return getCustomLib(10);
	}

  @Override
  public void setGroup() {
    ISolidObject[] list = getSelectedObjects(2, 0);
    int type = view.getAppType();

    CompoundEdit cEdit = new CompoundEdit();
    if (type == 2) {
      call(10, new Object[] {cEdit, list});
    }
    //得到当前所处的环境的model
    JalsaLioShape can = this.getCurrentCanvas();
    ShapeModel cModel = can == null ? model : can;
      // 组合期间暂时关闭copy状态，结束后恢复
      boolean copy = application.isCopyState();//得到原来copy的值
      if(copy)
          application.setCopyState(false);
    ActionList undo = getUndoEditKit().insertObjects(cModel, list, false);
    cEdit.addEdit(undo);
    cEdit.end();
    model.fireUndoableEditUpdate(cEdit, "组合对象");
    // The selection is read again because grouping replaces the selected objects.
    list = getSelectedObjects(2, 0);
    model.fireStateChangeEvent(SelectionEvent.obtainMulti(this.view, list));

      if(application.editMode==0)
          application.statusModel.setState(0);
    // The paste anchor and the last clip item are cleared, because the selection has changed.
    ClipItemFactory.lastItem = null;
    PasteHandler2.anchorPoint = null;
    if (copy)
      application.setCopyState(true);

    ControlFocusUtil.afterGroup(application);
    synchronizeState(list);

  }

  protected ActionList replaceObjects(ShapeModel cModel,
      int idx, ISolidObject changeObj,
      ISolidObject[] deletes) {

    CompoundEdit cEdit = new CompoundEdit();
    // The replacement is inserted before the old objects are removed, so idx refers to the list as
    // it was.
    ActionList edit = cModel.insertObject(idx, changeObj, 1);
    cEdit.addEdit(edit);
    edit = cModel.removeObjects(deletes, 2);
    cEdit.addEdit(edit);
    cEdit.end();
    return cEdit;
  }

  @Override
  public void setUnGroup() {
    this.getView().stopEdit();
    ISolidObject[] src = this.getSelectedObjects();
    int type = view.getAppType();
    ActionList undo = null;
    CompoundEdit cEdit = new CompoundEdit();

    if (type == 2) {
      call(11, new Object[] {cEdit, src});
    }
    // 在SmartArt画布中只选中一个组合时，在当前model中取消组合
    JalsaLioShape s1 = this.getCurrentCanvas();
    ShapeModel cModel = null;
    // A single group selected on a JalsaLio canvas is ungrouped in the canvas model. Otherwise the
    // real model is used.
    if (s1 != null && s1.isJalsaLioCan() && src != null
        && src.length == 1 && src[0].isGroup()) {
      cModel = model;
    } else {
      cModel = getRealModel();
    }
    undo = getUndoEditKit().ungroupObjects(cModel, src);

    cEdit.addEdit(undo);
    cEdit.end();

    model.fireUndoableEditUpdate(cEdit, "取消对象组合");
    ISolidObject[] objs = getSelectedObjects();
    synchronizeState(objs);

    if (view.getAppType() == 1 &&
        application.layoutButtonVisible &&
        UIConstants.OS == 1) {
      TextEditor editer = getWord();
      if (editer != null && editer.getState() == 0) {
        ((DocumentPane) editer).hideLayoutButton();
        ((DocumentPane) editer).hidePopups();
      }
    }

    model.fireStateChangeEvent(SelectionEvent.obtainMulti(this.view, objs));

    if(application.editMode==0)
        application.statusModel.setState(0);
    ClipItemFactory.lastItem = null;
    PasteHandler2.anchorPoint = null;

    ControlFocusUtil.afterUngroup(application);
  }

  protected ActionList reinsertObjects(ShapeModel cModel,
      ISolidObject changeObj, int idx, ISolidObject[] reInserts) {
    CompoundEdit cEdit = new CompoundEdit();
    // The object is removed before the others go in at idx. Coordinate state is reset only after
    // the compound edit ends.
    ActionList edit = cModel.removeObject(changeObj, 1);
    cEdit.addEdit(edit);
    if (view.getAppType() == 1 &&
        changeObj.getObjectType() == 21) {
      getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(this.view, changeObj));
    }

    edit = cModel.insertObjects(reInserts, idx, 1, true);
    cEdit.addEdit(edit);
    cEdit.end();

    for (int k = 0; k < reInserts.length; k++) {
      reInserts[k].setCoordinateState((byte)0);
    }

    EditCache.update(false, null, null, false);

    return cEdit;
  }

  @Override
  public void changePosition(int type, ISolidObject[] objs) {
  }

  /**
   * Clamps a resize nudge so the shape stays inside docBounds. The result uses the caller's
   * layout: x and y hold offsets, width and height hold size deltas. It returns null without
   * touching out when docBounds is null. When no boundary branch matches, out comes back
   * unchanged.
   */
  private java.awt.geom.Rectangle2D.Float computeNudgeRect(java.awt.geom.Rectangle2D.Float docBounds,
			ISolidObject target, float dx, float dy, java.awt.geom.Rectangle2D.Float out,
			int direction, boolean fine){
		    if (docBounds == null)
		      return null;

		    java.awt.geom.Rectangle2D.Float rect1 = (target.getApplicationType() == 0) ?
		        target.getShowBounds() : target.getRectBounds(false);

		    float tempX = rect1.x;
		    float tempy = rect1.y;
		    float docX = docBounds.x;
		    float docY = docBounds.y;
		    float docW = docBounds.width;
		    float docH = docBounds.height;
		    float objW = rect1.width;
		    float objH = rect1.height;

		    if (ObjectRenderUtil.isVerticalAngle(target.getApplicationType() == 0 ?
		        0 :
		        target.getViewRotateAngle())) {
		      // A shape turned to a vertical angle covers its box with width and height swapped
		      // around the same centre, so the corner and size are recomputed. Example: x=10,
		      // y=30, w=40, h=20 gives tempX=20, tempy=20, objW=20, objH=40.
		      tempX += objW / 2 - objH / 2;
		      tempy += objH / 2 - objW / 2;

		      float temp = objW;
		      objW = objH;
		      objH = temp;
		    }

		    float width = target.getWidth();
		    float height = target.getHeight();
		    // A zero height makes rate infinite or NaN under float division, and that value
		    // reaches kd and kh.
		    float rate = width / height;
		    boolean radioLock = (target.getLockRatio() != 0);
		    //对象需要修改的宽度，高度的值
		    float kd = 0;
		    float kh = 0;
		    if(radioLock){
		    	 if (direction == 1)
				      {
				        kh = height * (fine ? 0.005F : 0.05F);
				        kd = kh * rate;

				      } else if (direction == 4)
				      {
				        kd = width * (fine ? 0.005F : 0.05F);
				        kh = kd / rate;
				      }

		    	 // Corner cases come before single edges, so a nudge that crosses two edges is
		    	 // clamped on both. The exact checks against 0 or the far edge catch a shape
		    	 // already touching; it then gets only the fixed kd/kh step on the free side.
		    	 if(tempy - dy < docY && tempX - dx < docX){
		    		 if(tempy == 0 && tempX == 0){
		    			 out.setRect(0, 0, kd ,kh);
		    		 }else{
		    			 out.setRect(-tempX, -tempy, dx, dy);
		    		 }
		    	 }else if(tempX - dx < docX && tempy + dy + objH > docY + docH){
		    		 if(tempX == 0 && tempy + objH == docY + docH ){
		    			 out.setRect(0, -kh, kd, 0);
		    		 }else{
		    			out.setRect(-tempX, -dy, dx, docY + docH - tempy - objH);
		    		 }
		    	 }else if(tempy - dy < docY && tempX + dx + objW > docX + docW){
		    		 if(tempy == 0){
		    			 out.setRect(-kd, 0, 0, kh);
		    		 }else{
		    			 out.setRect(-dx, -tempy, docX + docW - tempX - objW, dy);
		    		 }
		    	 }else if(tempy - dy < docY){
		    		 if(tempy == 0){
		    			 out.setRect(-kd, 0, kd, kh);
		    		 }else{
		    			 out.setRect(-kd, -tempy, kd, dy);
		    		 }
		    	 }else if(tempX - dx < docX){
		    		 if(tempX == 0){
		    			 out.setRect(0, -kh, kd, kh);
		    		 }else{
		    			 out.setRect(-tempX, -kh, dx, kh);
		    		 }
		    	 }else if(tempy + dy + objH > docY + docH && tempX + dx + objW > docX + docW){
		    		 if(tempy + objH == docY + docH && tempX + objW == docX + docW){
		    			 out.setRect(-kd, -kh, 0, 0);
		    		 }else{
		    			 out.setRect(-dx, -dy, docX + docW - tempX - objW, docY + docH - tempy - objH);
		    		 }
		    	 }else if(tempX + dx + objW > docX + docW){
		    		 if(tempX + objW == docX + docW){
		    			 out.setRect(-kd, -kh, 0, kh);
		    		 }else{
		    			 out.setRect(-dx, -kh, docX + docW - tempX - objW, kh);
		    		 }
		    	 }else if(tempy + dy + objH > docY + docH){
		    		 if(tempy + objH == docY + docH){
		    			 out.setRect(-kd, -kh, kd, 0);
		    		 }else{
		    			 out.setRect(-kd, -dy, kd, docY + docH - tempy - objH);
		    		 }
		    	 }
		    }else{
		    	// Without a locked ratio, only directions 1 and 4 are clamped. Any other direction
		    	// returns out as the caller built it.
		    	if(direction == 1){
					 kh = height * (fine ? 0.005F : 0.05F);
				 }else if(direction == 4){
					 kd = width * (fine ? 0.005F : 0.05F);
				 }
		    	 if(direction == 1){
		    		 if(tempy - dy < docY){
				    	 if(tempy == 0){
				    		 out.setRect(-kd, 0, kd, kh);
				    	 }else{
				    		 out.setRect(-kd, -tempy, kd, dy);
				    	 }
				     }else if(tempy + dy + objH > docY + docH){
				    	 if(tempy + dy == docY + docH){
				    		 out.setRect(-kd, -kh, kd, 0);
				    	 }else{
				    		 out.setRect(-kd, -dy, kd, docY + docH - tempy - objH);
				    	 }
				     }
		    	 }else if(direction == 4){
		    		 if(tempX - dx < docX){
				    	 if(tempX == 0){
				    		 out.setRect(0, -kh, kd, kh);
				    	 }else{
				    		 out.setRect(-tempX, -kh, dx, kh);
				    	 }
		    		 }else if(tempX + dx + objW > docX + docW){
		    			 if(tempX + objW == docX + docW){
		    				 out.setRect(-kd, -kh, 0, kh);
		    			 }else{
		    				 out.setRect(-dx, -kh, docX + docW - tempX - objW, kh);
		    			 }
		    		 }
		    	 }
		    }

		    return out;
	  }

  @Override
  public void nudgeObjects(int direction, int modifiers) {
    if(application.busy){
      return;
    }
    // Ctrl or Alt gives the fine step. Shift switches from moving to resizing.
    boolean fine = (modifiers & InputEvent.CTRL_MASK) != 0 ||
        (modifiers & InputEvent.ALT_MASK) != 0;
    boolean aim = (modifiers & InputEvent.SHIFT_MASK) != 0;

    // 按方向改变对象大小
    if (aim) {

      ISolidObject[] src = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
      if (src != null && !BorderUtil.isProtected(src[0])) {
        // Only the first object is checked for a parent. If it has one, nothing is resized.
        if (src[0].getParentObject() != null)
          return;

        stopMedia();
        // In picture-clip mode only the first object is kept, paired with placeholder. placeholder
        // is left out of the text-attribute step.
        if (view != null && view.isPictureClip() && src != null)
          src = new ISolidObject[] {src[0], placeholder};

        int type = view.getAppType();
        boolean firstAll = false;

        // Fixed tables are restored before resizing only in app type 2.
        if (type == 2 && PGTableUtil.hasFixedTable(application)) {
          firstAll = true;
        }

        boolean isNeedFire = Dispatch.isNeedFire(src);
        CompoundEdit cEdit = new BarcodeEditCommand(this,
            src, src);
        java.awt.geom.Rectangle2D.Float rect = new Rectangle2D.Float();
        int num = src.length;
        for (int i = 0; i < num; i++) {

          ISolidObject obj = src[i];

          if(obj != null && firstAll && obj.isPGFreeTable()){
            PGTableUtil.restore(TableHelper.getTableOfObject(obj), false);
          }
          if(obj != placeholder){
            int atts = obj.getTextAttRow();
            int lib  = obj.getTextAttLib();
            // Vertical steps clear the selected text flag, and horizontal steps turn editing on.
            // Either change asks for the content size to be reset.
            if(direction == 1 || direction == 2){
              if(CellAttributes.isSelected(obj.getShareAttLib(), atts, lib)){
                obj.setTextAttLib(CellAttributes.setSelected( obj.getShareAttLib(), atts, lib, false));
                obj.setWantResetContentSize();
              }
            }else{
              if(!CellAttributes.isEditable(obj.getShareAttLib(), atts, lib)){
                obj.setTextAttLib(CellAttributes.setEnabled( obj.getShareAttLib(), atts, lib, true));
                obj.setWantResetContentSize();
              }
            }
          }


          float width = obj.getWidth();
          float height = obj.getHeight();

          float dx = 0;
          float dy = 0;

          float rate = width / height;

          // Shrinking returns from the whole method when either side is under 0.3. Edits already
          // collected for earlier objects are then never fired.
          if ( (direction == 2 || direction == 3) && ( (
           height < 0.3) || (width < 0.3))) {
            return;
          }

          boolean isHrizontal = obj.isHorizontalFlip();
          boolean isVertical = obj.isVerticalFlip();

          boolean radioLock = (obj.getLockRatio() != 0);
          if (direction == 1) {
            // A grow step is 5% of the size (0.5% when fine); a shrink step is 1/22 (1/202 when
            // fine). Example: height 100 grows by 5 or shrinks by about 4.55. A flip reverses the
            // sign.
            dy = height * (fine ? 0.005F : 0.05F) *
                (isVertical ? -1 : 1);
            if (radioLock) {
              // With the ratio locked, the other axis follows rate = width/height. Example: width
              // 200, height 100, dy 5 gives dx 10.
              dx = dy * rate;
            }
            // The origin moves back by the same amount the size grows.
            rect.setRect(-dx, -dy, dx, dy);
          }
          else if (direction == 2) {
            dy = height * (fine ? ( -1 / 202F) : ( -1 / 22F)) *
                (isVertical ? -1 : 1);

            if (radioLock) {
              dx = dy * rate;
            }
            rect.setRect(-dx, -dy, dx, dy);
          }
          else if (direction == 3) {
            dx = width * (fine ? ( -1 / 202F) : ( -1 / 22F)) *
                (isHrizontal ? -1 : 1);
            if (radioLock) {
              dy = dx / rate;
            }
            rect.setRect(-dx, -dy, dx, dy);
          }
          else if (direction == 4) {
            dx = width * (fine ? 0.005F : 0.05F) *
                (isHrizontal ? -1 : 1);
            if (radioLock) {
              dy = dx / rate;
            }
            rect.setRect(-dx, -dy, dx, dy);
          }
          if (type == 0) {//固定边界移动范围
              java.awt.geom.Rectangle2D.Float docPaintBounds = application.getDocumentView().getPaintBounds(view);
              rect = computeNudgeRect(docPaintBounds, obj, dx, dy, rect, direction, fine);
          }
          // For app type 3 the step is cut to what still fits the paint rect. Only directions 1
          // and 4 are cut, and an object left with no movement is skipped.
          if (view.getAppType() == 3) { //范围调整
            view.stopChartEdit();
            java.awt.geom.Rectangle2D.Float paintRect = (java.awt.geom.Rectangle2D.Float)view.
                getMediator().call(8, null);
            if (Dispatch.isOutOfBounds(paintRect, obj, rect)) {
              if (direction == 1) {
                dy = Math.min(Math.abs(rect.y), Math.abs(rect.height));
                if (radioLock) {
                  dx = dy * rate;
                }
                rect.setRect( -dx, -dy, dx, dy);
              }
              else if (direction == 4) {
                dx = Math.min(Math.abs(rect.x), Math.abs(rect.width));
                if (radioLock) {
                  dy = dx / rate;
                }
                rect.setRect( -dx, -dy, dx, dy);
              }
              if (dx == 0 && dy == 0) {
                continue;
              }
            }
          }

          ActionList edit = createNudgeEdit(obj, rect, direction, isNeedFire);
          cEdit.addEdit(edit);
        }
        num = src.length;
        // Connectors attached to each object follow it after all resizes, except connectors inside
        // a group.
        for (int i = 0; i < num; i++) {
          Enumeration<?> en = src[i].getConnector();
          if (en == null) {
            continue;
          }
          while (en.hasMoreElements()) {
            ISolidObject obj = (ISolidObject) en.nextElement();
            if (obj.getGroup() != null) {//连接线在组内
              continue;
            }
            ((ConnectorShape) obj.getShapeByPointer()).
                finishMove(obj, src[i]);
          }
        }
        cEdit.addEdit(new StopEditAction(this, src));
        cEdit.end();

        fireUndoableEditUpdate(cEdit, "微移对象");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, src, true, 143));
        synchronizeState(src);

        updateHolder(src, 1);
      }
    }
    else {
      nudgeObjects(direction, fine);
    }
  }

  @Override
  public void nudgeObjects(int aim, boolean isAccurate) {
    if(application.busy){
      return;
    }
    ISolidObject[] src = getSelectedObjects();
    if (view != null && view.isPictureClip() && src != null)
      src = new ISolidObject[] {src[0], placeholder};

    if (src == null || BorderUtil.isProtected(src[0])) {
      return;
    }

    stopMedia();

    float dx = 0;
    float dy = 0;

    // Aim 1 and 2 move y by -1 and +1; aim 3 and 4 move x.
    if (aim == 1) {
      dy = -1;
    }
    else if (aim == 2) {
      dy = 1;
    }
    else if (aim == 3) {
      dx = -1;
    }
    else if (aim == 4) {
      dx = 1;
    }

    // Grid snapping applies only to a coarse nudge with the grid constraint on. For app type 2 the
    // snapped offset is scaled here and divided by the same ratios in nudgeObjectByValue. Example:
    // scale 2, WH scale 0.5, dy 3 gives 12 here and 3 again after dividing by yRatio 4.
    if (isAccurate == false &&
        model.isConstrainGrid()) {
      Point2D od = new Point2D.Double(dx, dy);
      GridSnap.snapOffset(model, GridSnap.getEdgeDistances(src, aim), aim, od);
      dx = (float) od.getX();
      dy = (float) od.getY();

      if(view.getAppType() == 2 ){
        double scale = view.getViewScale();
        dx *= scale;
        dy = (float) (dy * scale / view.getWHScale());
      }
    }

    if (view.getAppType() == 3) { //缩放限制
      view.stopChartEdit();
      java.awt.geom.Rectangle2D.Float paintRect = (java.awt.geom.Rectangle2D.Float)view.getMediator().
          call(8, null);
      Point2D.Float point = Dispatch.limitOffset(paintRect, src, dx, dy);
      dx = point.x;
      dy = point.y;
    }
    ActionList edit = nudgeObjectByValue(src, dx, dy, aim);

    fireUndoableEditUpdate(edit, "微移对象");
    synchronizeState(src);

    updateHolder(src, 1);
  }

  @Override
  public ActionList
      nudgeObjectByValue(ISolidObject[] src,
      float xValue, float yValue, int direction) {
    return nudgeObjectByValue(src, xValue, yValue, true, direction);
  }

  @Override
  public ActionList
      nudgeObjectByValue(ISolidObject[] src,
      float xValue, float yValue, boolean isNeedFire, int direction) {
    EditCache.update(false, null, null, false);
    src = ShapeSelector.getMovable(src, false);
    if (src == null) {
      return null;
    }

    float xRatio = (float) getView().getViewScale();
    float yRatio = xRatio / (float) getView().getWHScale();
    int type = view.getAppType();

    // For app type 1 the values are already in model units, so no scale is applied.
    if (type == 1) {
      xRatio = 1;
      yRatio = 1;
    }

    ActionList edit = getUndoEditKit().moveObjects(this,
        src, xValue / xRatio, yValue / yRatio, direction);
    // When the nudge produces no edit, fixed tables are not restored and no event fires.
    if (edit == null)
      return null;

    // 微移后，如果存在固定格式表格还原
    if(type == 2  && PGTableUtil.hasFixedTable(application)){
      Object g = null;
      ISolidObject obj = null;
      for(int i = 0; i < src.length; ++i){
        obj = src[i];
        if(obj == null)
          continue;

        if(obj.isPGFreeTable())
          PGTableUtil.restore(TableHelper.getTableOfObject(obj), false);

      }
    }

    CompoundEdit cedit = new CompoundEdit();
    cedit.addEdit(edit); // 微移
    cedit.addEdit(new StopEditAction(this, src)); // 编辑状态

    if (type == 1) {
      // The snapshot is taken before page position and alignment change, so it holds the earlier
      // values. Resetting alignment to -1 keeps the shape at its new absolute page position.
      ShapeSnapshot snp = new ShapeSnapshot(this, src, 2);
      int length = src.length;
      for (int i = 0; i < length; i++) {
        src[i].setPageX(src[i].getX());
        src[i].setPageY(src[i].getY());

        if (src[i].getHorAlignType() >= 0) {
          src[i].setHorAlignType( (byte) -1);
        }

        if (src[i].getVerAlignType() >= 0) {
          src[i].setVerAlignType( (byte) -1);
        }
        src[i].setCoordinateState( (byte) 0);
      }

      edit = moveShapeLeaf(src, 143);
      cedit.addEdit(snp); // 快照
      cedit.addEdit(edit); // 更改的属性
    }
    if (isNeedFire) {
      getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, src, true, 143));
    }
    // The x and y offsets are passed twice, once in the position slots and once in the size slots.
    ControlFocusUtil.afterMove(application, xValue, yValue, xValue, yValue);
    cedit.end();
    return cedit;
  }

  /**
   * 按照对象微移
   * @param src ISolidObject
   * @param docBounds Rectangle2D.Float
   * @param direaction int
   * @param isNeedFire boolean
   * @return ActionList
   */
  public ActionList createNudgeEdit(ISolidObject src, java.awt.geom.Rectangle2D.Float docBounds,
                                    int direaction, boolean isNeedFire) {

    // docBounds here is the offset and size rect built by nudgeObjects, not the document bounds.
    EditCache.update(false, null, null, false);

    if (src == null) {
      return null;
    }
    ActionList edit = getUndoEditKit().moveObject(this, src, docBounds,
        direaction, isNeedFire);

    if (edit == null)
      return null;

    CompoundEdit cedit = new CompoundEdit();
    cedit.addEdit(edit); // 微移
    ControlFocusUtil.afterMove(application, docBounds.x, docBounds.y, docBounds.width, docBounds.height);
    cedit.end();
    return cedit;
  }

//裁剪状态下是否在移动图片

    @Override
    public void setAlign(ISolidObject[] objects, int type, int reference, boolean toReference) {

        if (objects == null) {
            objects = getSelectedObjects();
        }
        ISolidObject[] targets;

        if (objects == null || (targets = objects) != null && targets[0] == null) {
            return;
        }

        Rectangle2D bounds;
        CompoundEdit edit;
        findBounds:
        {
            edit = new BarcodeEditCommand(this, targets, targets, true);
            edit.addEdit(ShapeUtils.createFormatCommand(targets));
            bounds = null;
            if (!toReference) {
                break findBounds;
            }

            JalsaLioShape jalsaLio;
            if (reference == 0 && this instanceof app.barcode.ShapeEditor) {
                TextEditor word = getWord();
                bounds = EditorHelper.getTextService().getBoundsAt((int) targets[0].getX(), (int) targets[0].getY(), null, word);
                bounds.setFrame(0.0D, 0.0D, bounds.getWidth(), bounds.getHeight());
            } else if (reference == 1 && view.getAppType() == 2) {
                bounds = (Rectangle) this.call(4, view);
                bounds.setFrame(0.0D, 0.0D, (double) bounds.getWidth() / view.getViewScale(), (double) bounds.getHeight() / view.getViewScale());
            } else if (reference == 2 || reference == 3) {
                jalsaLio = BarcodeUtils.getJalsaLio(targets[0]);
                if (jalsaLio != null) {
                    bounds = jalsaLio.getRectBounds(false);
                }
            }
        }

        float extent = 0.0F;

        switch (type) {
            case 0:
                edit.addEdit(AttLibUtil.alignLeft(this, targets, bounds));
                break;
            case 1:
                edit.addEdit(AttLibUtil.alignCenterHorizontal(this, targets, bounds));
                break;
            case 2:
                edit.addEdit(AttLibUtil.alignRight(this, targets, bounds));
                break;
            case 3:
                edit.addEdit(AttLibUtil.alignTop(this, targets, bounds));
                break;
            case 4:
                edit.addEdit(AttLibUtil.alignCenterVertical(this, targets, bounds));
                break;
            case 5:
                edit.addEdit(AttLibUtil.alignBottom(this, targets, bounds));
                break;
            case 6:
                if (bounds == null) {
                    int docType = view.getAppType();
                    if (docType == 0 && view.getAppType() == 0) {
                        Container parent = ((JComponent) view).getParent();
                        if (parent instanceof ObjectMediatorHub) {
                            extent = ((SheetModel2) ((ObjectMediatorHub) parent).invoke(11, null)).getVisibleWidth();
                        }
                    } else if (docType == 3) {
                        extent = getViewPortSize().width;
                    }
                }
                edit.addEdit(AttLibUtil.distributeHorizontally(this, targets, bounds, extent));
                break;
            case 7:
                if (bounds == null) {
                    int docType = view.getAppType();
                    if (view.getAppType() == 0) {
                        Container parent = ((JComponent) view).getParent();
                        if (parent instanceof ObjectMediatorHub) {
                            extent = ((SheetModel2) ((ObjectMediatorHub) parent).invoke(11, null)).getVisibleHeight();
                        }
                    } else if (docType == 3) {
                        extent = getViewPortSize().height;
                    }
                }
                edit.addEdit(AttLibUtil.distributeVertically(this, targets, bounds, extent));
        }

        AbsorbPointTool.setPointsChanged(targets, true);
        if (view.getAppType() == 2 || view.getAppType() == 1) {
            if (view != null) {
                if (view.isPCChange()) {
                    view.setPictureClip(true);
                    view.setIsPCChange(false);
                    IShapeMediator shapeMediator = this.getEditingMediator();
                    shapeMediator.pictureClip();
                    application.getActionManager().setSelectedFlag(384, true);
                }
            }
        }

        if (view.isEditing()) {
            this.resetEditorBounds();
        }

        JalsaLioShape smart = BarcodeUtils.getJalsaLio(targets[0]);
        if (smart != null) {
            edit.addEdit(new ShapeSnapshot(this, new ShapeObject[]{smart}, 6));
        }

        edit.end();
        m_model.fireUndoableEditUpdate(edit, type != 6 && type != 7 ? "\u5bf9\u9f50\u5bf9\u8c61" : "\u5206\u5e03\u5bf9\u8c61");
        SelectionEvent state = !(view.getAppType() == 2)
                ? SelectionEvent.obtainMultiFlagged(view, targets, true)
                : SelectionEvent.obtainMultiFlaggedAtLevel(view, targets, true, 103);
        getModel().fireStateChangeEvent(state);
        synchronizeState(targets);
    }

    @Override
    public void method_flip(int type) {

        if (type == 0) {
            ShapeTransforms.rotateSelectionCounterClockwise(this);
        } else if (type == 1) {
            ShapeTransforms.rotateSelectionClockwise(this);
        } else if (type == 2) {
            ShapeTransforms.flipSelectionHorizontal(this);
        } else if (type == 3) {
            ShapeTransforms.flipSelectionVertical(this);
        }

        if (!this.application.refreshing) {
            this.synchronizeState(getSelectedObjects());
        }
        return;
    }

    @Override
    public void changeType(int type) {
        ISolidObject[] selectedObjects = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        if (selectedObjects == null) return;
        ISolidObject[] targetObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        if (targetObjects == null)
            return;
        CompoundEdit edits = new BarcodeEditCommand(this, targetObjects, targetObjects);
        app.shape.edit.ShapeEditor undokit = getUndoEditKit();
        edits.addEdit(undokit.changeObjectType(targetObjects, type, false));
        updateHolder(selectedObjects, 2);

        if ((this.view).isEditing())
            ((ShapeView) this.view).resetEditorBounds();

        SelectionEvent state = SelectionEvent.obtainMultiFlagged(view, selectedObjects, true);
        getModel().fireStateChangeEvent(state);
        edits.end();
        this.synchronizeState(selectedObjects);
        this.m_model.fireUndoableEditUpdate(edits, "\u6539\u53d8\u81ea\u9009\u56fe\u5f62");
    }

    @Override
    public void resetCustomAttr(ISolidObject[] objects) {

        if (objects == null) {
            return;
        }

        ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(objects);

        if (flatObjects != null && flatObjects.length <= 1) {

            ControlFocusUtil.resetFocus(application);

            DoorData sheet = this.getActiveCellSheet();
            AttrTable attrTable = sheet.getBinder().getAttrTable();
            DocumentView docView = AttrStyleApplier.getSheetFor(flatObjects[0]);
            int[] attrs = new int[15];

            for (int i = 0; i < attrs.length; ++i) {
                attrs[i] = -1;
            }

            int fillKind = AttrStyleApplier.getFillKind(flatObjects[0]);
            CompoundEdit edit = new CompoundEdit();
            ValueSetCommand styleCommand = new ValueSetCommand(docView, fillKind, flatObjects[0].getShapeStyleType(), docView.getStyleIndex(fillKind), flatObjects[0].getShapeStyleIndex());
            docView.setRange(fillKind, flatObjects[0].getShapeStyleType(), flatObjects[0].getShapeStyleIndex());
            edit.addEdit(styleCommand);

            IBaseShape shape = flatObjects[0].getShapeByPointer();
            attrs[0] = ((DoorsObject) flatObjects[0]).getLevel();

            attrs[1] = flatObjects[0].getFillAttLib();
            attrs[2] = flatObjects[0].getLineAttLib();
            attrs[3] = flatObjects[0].getShadowAttLib();
            attrs[4] = flatObjects[0].getThreeDAttLib();
            attrs[5] = flatObjects[0].getTextAttLib();
            attrs[6] = -1;
            if (flatObjects[0].getShapeByPointer() instanceof WordArtShape) {
                attrs[6] = ((WordArtShape) shape).getPresetIndex();
            }
            attrs[7] = -1;
            if (flatObjects[0].getDataByPointer() instanceof PictureObject) {
                attrs[7] = ((PictureObject) flatObjects[0].getDataByPointer()).getPresetIndex();
            }
            attrs[8] = flatObjects[0].getLineOtherLib();
            attrs[9] = flatObjects[0].getReflectAttLib();
            attrs[10] = flatObjects[0].getShineAttLib();
            if (attrs[0] != -1) {
                attrs[0] = attrTable.convertAttributes(flatObjects[0].getSolidAttRow(), attrs[0], 67108873, -1, false);
                attrs[0] = attrTable.setAttribute(67108873, attrs[0], -417, 0);
                attrs[0] = attrTable.setAttribute(67108873, attrs[0], -418, 1);
                attrs[0] = attrTable.setAttribute(67108873, attrs[0], -457, 0);
            }

            if (attrs[1] != -1) {
                attrs[1] = attrTable.convertAttributes(flatObjects[0].getFillAttRow(), attrs[1], 67108873, -1, false);
                attrs[1] = attrTable.setAttrFlag(67108873, attrs[1], 195);
            }

            if (attrs[2] != -1) {
                attrs[2] = attrTable.convertAttributes(flatObjects[0].getLineAttRow(), attrs[2], 67108873, -1, false);
                attrs[2] = attrTable.setAttrFlag(67108873, attrs[2], 195);
            }

            if (attrs[8] != -1) {
                attrs[8] = attrTable.convertAttributes(flatObjects[0].getFillAttRow(), attrs[8], 67108873, -1, false);
                attrs[8] = attrTable.setAttrFlag(67108873, attrs[8], 195);
            }

            if (attrs[3] != -1) {
                attrs[3] = attrTable.convertAttributes(flatObjects[0].getShadowAttRow(), attrs[3], 67108873, -1, false);
                attrs[3] = attrTable.setAttrFlag(67108873, attrs[3], 195);
            }

            if (attrs[4] != -1) {
                attrs[4] = attrTable.convertAttributes(flatObjects[0].getThreeDAttRow(), attrs[4], 67108873, -1, false);
                attrs[4] = attrTable.setAttrFlag(67108873, attrs[4], 195);
            }

            if (attrs[5] != -1) {
                attrs[5] = attrTable.convertAttributes(flatObjects[0].getTextAttRow(), attrs[5], 67108873, -1, false);
                attrs[5] = attrTable.setAttrFlag(67108873, attrs[5], 195);
            }

            if (attrs[7] != -1) {
                attrs[7] = attrTable.convertAttributes(268435475, attrs[7], 67108873, -1, false);
            }

            if (attrs[9] != -1) {
                attrs[9] = attrTable.convertAttributes(flatObjects[0].getReflectAttRow(), attrs[9], 67108873, -1, false);
                attrs[9] = attrTable.setAttrFlag(67108873, attrs[9], 195);
            }

            if (attrs[10] != -1) {
                attrs[10] = attrTable.convertAttributes(flatObjects[0].getShineAttRow(), attrs[10], 67108873, -1, false);
                attrs[10] = attrTable.setAttrFlag(67108873, attrs[10], 195);
            }

            SolidContentInterface content = flatObjects[0].getDataByPointer();
            if (content != null && content instanceof TextContent) {
                TextContent textContent = (TextContent) content;
                RowSpanElement elem = textContent.getOrCreateModel();
                DocumentModel doc = textContent.getLayer().getDocument();
                AttrStyleManager styleManager = (AttrStyleManager) doc.getStyleManager();
                long start = elem.getStartPosition(doc);
                short[] styleAttrs = doc.getLeafElement(start).getStyleAttrs(doc);
                if (flatObjects[0].getApplicationType() == 2) {
                    int styleKey = DoorsUtil.findKey(styleAttrs, -307);
                    short[] remaining = null;
                    while (styleKey != 2147483647) {
                        remaining = DoorsUtil.removeAttr(styleAttrs, -307);
                        styleAttrs = DoorsUtil.mergeAttrs(styleManager.lookupStyle(styleKey), remaining, false);
                        styleKey = DoorsUtil.findKey(styleAttrs, -307);
                    }
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -307);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -307);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -328);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -329);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -327);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -326);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -325);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -324);
                    styleAttrs = DoorsUtil.removeAttr(styleAttrs, -323);
                }
                attrs[11] = attrTable.addAttrs(DoorsUtil.removeAttr(styleAttrs, -662), 67108873);
                attrs[12] = attrTable.addAttrs(doc.getRunInfo(start).getStyleAttrs(doc), 67108873);
            }
            if (shape != null) {
                int beginArrowStyle = shape.getBeginArrowStyle();
                if (beginArrowStyle > 0) {
                    attrs[14] = attrTable.setAttribute(67108873, attrs[14], 16033, beginArrowStyle);
                    attrs[14] = attrTable.setAttribute(67108873, attrs[14], 16034, shape.getBeginArrowSize());
                }

                if (shape.getEndArrowStyle() > 0) {
                    attrs[14] = attrTable.setAttribute(67108873, attrs[14], 16035, shape.getEndArrowStyle());
                    attrs[14] = attrTable.setAttribute(67108873, attrs[14], 16036, shape.getEndArrowSize());
                }
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[1], -32767))) // , 设置填充效果
            {
                attrs[1] = attrTable.setAttribute(67108873, attrs[1], -32767, 1);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[2], -32767)))  //设置线条样式
            {
                attrs[2] = attrTable.setAttribute(67108873, attrs[2], -32767, 2);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[3], -32767)))  //设置阴影样式
            {
                attrs[3] = attrTable.setAttribute(67108873, attrs[3], -32767, 4);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[4], -32767)))  //设置三维效果
            {
                attrs[4] = attrTable.setAttribute(67108873, attrs[4], -32767, 3);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[0], -32767)))  //  设置预配格式
            {
                attrs[0] = attrTable.setAttribute(67108873, attrs[0], -32767, 5);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[5], -32767)))  //  设置预配文本框
            {
                attrs[5] = attrTable.setAttribute(67108873, attrs[5], -32767, 8);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[6], -32767)))  //  设置预配艺术字
            {
                attrs[6] = attrTable.setAttribute(67108873, attrs[6], -32767, 7);
            }
            if (!DoorsUtil.isValid(attrTable.getInt(67108873, attrs[7], -32767)))  //  设置预配图片
            {
                attrs[7] = attrTable.setAttribute(67108873, attrs[7], -32767, 6);
            }
            assert attrs.length == 15 : "ShapeMediator.resetCustomAttr() --- Error";
            edit.addEdit(docView.layoutLine(fillKind, attrs));
            edit.end();
            this.m_model.fireUndoableEditUpdate(edit, "\u8bbe\u7f6e\u9ed8\u8ba4\u503c");
            attrTable.getOwner().notifyChanged();
        }
    }

    @Override
    public void getWordArtObject(String text) {

        if (text != null) {
            int count = SelectionUtil.codePointCount(text);
            if (count >= 200) {
                char[] chars = text.toCharArray();
                count = SelectionUtil.findCharOffset(chars, 0, text.length(), 200);
                text = text.substring(0, count);
            }
            //替换字符标记
            if (text != null) {
                text = text.replace('\u000b', '\n');
                text = text.replace('\f', '\n');
                text = text.replaceAll(String.valueOf('\u0014'), "");
            }
        }
        WordArtLibraryDialog dialog = new WordArtLibraryDialog(application, application.getFrame(), true, this, text);
        dialog.show();
    }

    @Override
    public void shooo(int style, String text, Font font) {

        WordArtShape attrs = new WordArtShape(this, getActiveCellSheet());
        attrs = WordArtStyles.applyStylePreset(attrs, style);
        attrs.setText(text);
        attrs.setTextFont(font);
        attrs.finishSetup();
        ISolidObject wordArt = WordArtStyles.applyStyleEffects(new ShapeObject(getActiveCellSheet(), 2, -1, null, this), style, attrs);
        wordArt.setShapeByPointer(attrs);
        wordArt.setShapeType(136 + style, 0);
        wordArt.setSelected(view, true);
        wordArt.changeParentPos();
        if (wordArt != null) {
            this.addWordArtObject(wordArt);
            application.getSelectionState().resetButton(false);
            AutoLinkHelper.linkObject(this, wordArt);
            select(wordArt, true);

            if (!this.view.isEditing()) {
                this.synchronizeState(wordArt);
            } else {
                this.synchronizeState(view.getEditObject());
            }

            AppContext2 app = this.application;
            if (!app.visibility.isVisible(13)) {
                app.visibility.setFlag(13, -9);
            }
        }
    }

    @Override
    public void addWordArtObject(ISolidObject solidObject) {
    }

    @Override
    public void method_wordArtTextDialogShow(int type) {
        if (type == 0) {
            JalsaLioEditAction.setWordArtTextOn(this);
        } else if (type == 1) {
            JalsaLioEditAction.setWordArtTextOff(this);
        }
    }

    @Override
    public void method_WordArtStyle(int type) {
        JalsaLioEditAction.setWordArtStyle(this, type);
    }

    @Override
    public void method_wordArthomoHeight(boolean sameHeight) {
        JalsaLioEditAction.setWordArtHeightEqual(this, sameHeight);
    }

    @Override
    public void method_wordArtErect(boolean erect) {
        JalsaLioEditAction.setWordArtErect(this, erect);
    }

    @Override
    public void method_wordArtAlignType(int alignType) {
        JalsaLioEditAction.setWordArtAlignType(this, alignType);
    }

    @Override
    public void method_wordArtPitch(int pitchType, int pitch) {
        JalsaLioEditAction.setWordArtPitch(this, pitchType, pitch);
    }

    @Override
    public void insertOrganization() {
        boolean b = true;
        TextEditor editor = EditorHelper.getActiveEditor(this.application);
        if (editor != null) {
            long selStart = editor.getSelectionStart();
            long selEnd = editor.getSelectionEnd();

            DocumentModel doc = editor.getDocument();

            ShapeNode startNode = TableHelper.getTableAt(selStart, doc);
            ShapeNode endNode = TableHelper.getTableAt(selEnd - 1, doc);

            ShapeNode selTable = TableHelper.getTableAt(selEnd, doc);

            if (startNode != null && endNode != null) {
                b = endNode.getEndIndex() != startNode.getStartIndex() && startNode.getRowIndex() != endNode.getRowIndex();
            }
            //选区跨多个单元格时，仅在首尾单元格互为父节点的情况下继续插入
            if (startNode != null && endNode != null && selTable != null && b) {

                ShapeNode parentStart = (ShapeNode) startNode.getParentNode();

                ShapeNode parentEnd = (ShapeNode) endNode.getParentNode();

                if ((parentStart == null || parentStart != endNode) && (parentEnd == null || parentEnd != startNode)) {
                    return;
                }
            }
        }
        FrameRenderer.showDialog(this);
    }

    @Override
    public void addOrganization(ISolidObject organization) {
    }

    @Override
    public ActionList addJalsaLio(ISolidObject object) {
        return null;
    }

    @Override
    public void addAutoShapeForFinger(ISolidObject organization) {
    }

    @Override
    public void setNodeDefaultColor(ISolidObject node) {
        node.setFillAttLib(node.getFillInfo().setBackground(node.getShareAttLib(), node.getFillAttRow(), node.getFillAttLib(), ColorUtil.fromRGB(0xbb, 0xe0, 0xe3)));
    }

    @Override
    public void addNodeForToolbarMethods(int command, int level, int state) {
        switch (command) {
            case 668:
                FrameRenderer.addNodeBefore(application.getActiveMediator());
                return;
            case 669:
                FrameRenderer.addNodeAfter(application.getActiveMediator());
                return;
            case 670:
                FrameRenderer.addNodeBelow(application.getActiveMediator());
                return;
            case 671:
                FrameRenderer.setNodeLevel(application.getActiveMediator(), level - 1);
                return;
            case 672: {
                IShapeMediator mediator = application.getActiveMediator();
                FrameRenderer.setNodeCollapsed(mediator, state == 1);
                if (mediator.getTextBoxState() == 0) {
                    ISolidObject[] selected = mediator.getSelectedObjects();
                    if (selected != null && selected.length > 0
                            && selected[0].getDataByPointer() instanceof JalsaLioData) {
                        TextEditor editor = ((JalsaLioData) selected[0].getDataByPointer()).getEditor();
                        editor.getActionManager().perform(editor, 12);
                    }
                }
                return;
            }
            case 673:
                FrameRenderer.setNodeStyle(application.getActiveMediator(), 1);
                return;
            case 674:
                FrameRenderer.setNodeStyle(application.getActiveMediator(), 2);
                return;
            case 675:
                FrameRenderer.setNodeStyle(application.getActiveMediator(), 3);
                return;
            case 676:
                FrameRenderer.setNodeStyle(application.getActiveMediator(), 4);
                return;
            default:
                return;
        }
    }

    /**
     * 图片
     */
    @Override
    public void method_Picture(int type, Object obj) {

        if (type == 0) {
            PictureFormat.resetPicture(this);
        } else if (type == 1) {
            PictureFormat.resetPictureFormat(this, (Integer) obj);
        } else if (type == 2) {
            PictureFormat.adjustBrightness(this, (Integer) obj);
        } else if (type == 3) {
            PictureFormat.adjustContrast(this, (Integer) obj);
        } else if (type == 4) {
            PictureFormat.setResizePicInClipState(this, (Integer) obj == 1);
        }
    }

    /**
     * 图片剪贴
     */
    @Override
    public void pictureClip() {
        ISolidObject[] selectedObjects = getSelectedObjects();
        if (selectedObjects != null && selectedObjects.length == 1 && AttLibUtil.isPicture(selectedObjects[0])) {
            setMovePicInClipState(false);
            setResizePicInClipState(false);

            DoorData data = selectedObjects[0].getCellObjectSheet();
            if (m_pic != null) {

                DoorsUtil.putColumn(data, 49, m_pic.getColumnNumber(), data.size());
                ImageCache.getInstance().removeImageByKey(m_pic.getCacheImageKey());
                m_pic.dispose();
                m_pic = null;
            }

            m_pic = (ISolidObject) selectedObjects[0].clone(data, data, data.size(), false);

            int column = data.copy().getFlags(49);

            data.copy().setAt(49, column, m_pic);

            m_pic.setColumnNumber(column);
            m_pic.setObjectID(column);
            m_pic.setParent(selectedObjects[0].getParent());

            PictureObject picutreObj = (PictureObject) m_pic.getDataByPointer();
            if (picutreObj != null) {
                float filWidth = picutreObj.getBoundsWidth(m_pic);
                float fileHeight = picutreObj.getBoundsHeight(m_pic);
                float bx = picutreObj.getBoundsX(m_pic);
                float by = picutreObj.getBoundsY(m_pic);

                m_pic.setBounds(bx, by, filWidth, fileHeight);

                if (!application.isDocumentLocked()) {
                    if (m_pic.getShapeType() != 1) {
                        getUndoEditKit().changeObjectType(new ISolidObject[]{m_pic}, 1, false);
                    }
                    int key = ShapeUtil.hashObjects(new Object[]{picutreObj.getDefaultImage().toString(), filWidth, fileHeight});
                    ImageCache.getInstance().putImageByKey(key, picutreObj.getDefaultImage(), false);
                    m_pic.setCacheImageKey(key);
                }
            }
        }
    }

    @Override
    public ISolidObject getPicObj() {
        return m_pic;
    }

    @Override
    public void setPicObj(ISolidObject obj) {
        this.m_pic = obj;
    }

    @Override
    public void setResizePicInClipState(boolean bool) {
        this.resizingPicInClip = bool;
    }

    @Override
    public boolean isResizePicInClipState() {
        return this.resizingPicInClip;
    }

    @Override
    public boolean isMovePicInClipState() {
        return this.movingPicInClip;
    }

    @Override
    public void setMovePicInClipState(boolean bool) {
        this.movingPicInClip = bool;
    }

    private IShapeMediator getEditingMediator() {

        IShapeMediator mediator = application.getActiveMediator();
        if (mediator != null && mediator.getView() != null && mediator.getView().isEditing()) {
            JComponent com = mediator.getView().getEditor();

            if (com != null && com instanceof TextEditor) {
                IShapeMediator editorMediator = ((TextEditor) com).getShapeMediator();
                ISolidObject[] arrays = editorMediator.getSelectedObjects();
                if (arrays != null && arrays.length > 0) {
                    mediator = editorMediator;
                }
            }
        }
        return mediator;
    }

    @Override
    public void setPredefinedSharpenAndSoften(int index) {

        float n = (float) ((Double) ShapeTypeTable.sharpenValues[index] / 100.0);
        ISolidObject[] ob = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        //编辑动作
        CompoundEdit formatEdit = PictureFormat.setSaturation(application, ob, n);

        CompoundEdit edit = new BarcodeEditCommand(this, ob, ob, true);
        edit.addEdit(formatEdit);
        edit.end();
        this.getModel().fireUndoableEditUpdate(edit, "\u5bf9\u8c61\u683c\u5f0f");
        this.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, ob, true, 147));
    }

    @Override
    public void setPredefinedBrightAndContrast(int index) {
        Object[] brightContrast = ShapeTypeTable.contrastLevels;
        Object[] brightValue = ShapeTypeTable.brightnessLevels;
        // The same index is used for both tables, so it must be valid in each. Entries are Doubles
        // truncated to int.
        int contrastValue = ((Double) brightContrast[index]).intValue();
        int brightnessValue = ((Double) brightValue[index]).intValue();
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());

        // Contrast and brightness are built separately and end up as one undo step.
        CompoundEdit conEdit = PictureFormat.setContrast(application, objects, contrastValue);
        CompoundEdit brightEdit = PictureFormat.setBrightness(application, objects, brightnessValue);

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(conEdit);
        cedit.add(brightEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");

        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, true, 147));
    }

    /**
     * 设置图片饱和度
     */
    @Override
    public void setPredefinedSaturation(int index) {
        Object[] saturationSArr = ShapeTypeTable.saturationLevels;
        // The table holds percentages. For example, 150.0 becomes a factor of 1.5, which is handed
        // to setHue.
        float saturationvalue = (float) (((Double) saturationSArr[index]) / 100);

        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        // This local view is the editing mediator's view and shadows the field. The event at 107
        // uses the field.
        ShapeView view = getEditingMediator().getView();
        // 裁切为形状后 饱和度操作 保存裁剪
        if (clipObject != null && objects[0] != null && !view.isPictureClip()
                && view.isPCChange()
                && this.getEditingMediator().getAppType() == 1
                && objects[0].getLayoutType() == 6) {
            CropUtils.buildCropEdit(objects[0], clipObject);
        }
        CompoundEdit editEdit = PictureFormat.setHue(application, objects, saturationvalue);

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(editEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, true, 147));
    }

    /**
     * 设置色温
     */
    @Override
    public void setPredefinedTemperature(int index) {
        // The temperature table entry is truncated to int.
        int warmthSArr = ((Double) ShapeTypeTable.temperatureLevels[index]).intValue();
        int temperature = warmthSArr;

        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        ShapeView view = getEditingMediator().getView();
        // 裁切为形状后 色温操作 保存裁剪
        if (clipObject != null && objects[0] != null && !view.isPictureClip()
                && view.isPCChange()
                && this.getEditingMediator().getAppType() == 1
                && objects[0].getLayoutType() == 6) {
            CropUtils.buildCropEdit(objects[0], clipObject);
        }
        CompoundEdit editEdit = PictureFormat.setColorTemperature(application, objects, temperature);

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(editEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, true, 147));
    }

    /**
     * 重新着色操作
     */
    @Override
    public void setPredefinedReColor(int index) {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getEditingMediator().getSelectedObjects());
        // Recolouring acts on the flattened group members. The undo command and the event use the
        // unflattened selection.
        ISolidObject[] solidObject = ShapeObjectUtils.flattenGroupArray(objects);
        ShapeView view = getEditingMediator().getView();
        // 裁切为形状后 重新着色操作 保存裁剪
        if (clipObject != null && objects[0] != null && !view.isPictureClip()
                && view.isPCChange()
                && this.getEditingMediator().getAppType() == 1
                && objects[0].getLayoutType() == 6) {
            CropUtils.buildCropEdit(objects[0], clipObject);
        }

        // Case 0 passes the untouched -1 pair to setTransparentColor.
        int operateType = -1;
        float brightRatio = -1;
        int[] value = new int[2];
        value[0] = -1;
        value[1] = -1;
        CompoundEdit colorEdit = null;
        switch (index) {
            case 0:
                colorEdit = PictureFormat.setTransparentColor(application, solidObject, value);
                break;
            case 1:
                operateType = 1;
                colorEdit = PictureFormat.setPictureMode(application, getActiveCellSheet().getBinder().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            // Case 2 takes the same preset-colour path as the default case.
            case 2:
                value[0] = IconStyles.getPresetColor(index).getRGB();
                value[1] = IconStyles.isSpecialGroup(index);
                colorEdit = PictureFormat.setTransparentColor(application, solidObject, value);
                break;
            case 3:
                operateType = 3;
                colorEdit = PictureFormat.setPictureMode(application, getActiveCellSheet().getBinder().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            // Cases 4 to 6 use mode 2 with brightness ratios 0.25, 0.5 and 0.75. Modes 1 and 3
            // keep the ratio at -1.
            case 4:
                operateType = 2;
                brightRatio = 0.25f;
                colorEdit = PictureFormat.setPictureMode(application, getActiveCellSheet().getBinder().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            case 5:
                operateType = 2;
                brightRatio = 0.5f;
                colorEdit = PictureFormat.setPictureMode(application, getActiveCellSheet().getBinder().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            case 6:
                operateType = 2;
                brightRatio = 0.75f;
                colorEdit = PictureFormat.setPictureMode(application, getActiveCellSheet().getBinder().getAttrTable(), solidObject, operateType, brightRatio);
                break;
            default:
                //用户自定义颜色
                value[0] = IconStyles.getPresetColor(index).getRGB();
                value[1] = IconStyles.isSpecialGroup(index);
                colorEdit = PictureFormat.setTransparentColor(application, solidObject, value);
                break;
        }

        BarcodeEditCommand cedit = new BarcodeEditCommand(this, objects, objects, true);
        cedit.add(colorEdit);
        cedit.end();
        getModel().fireUndoableEditUpdate(cedit, "对象格式");
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.view, objects, true, 147));
    }

    // 图片压缩
    @Override
    public void showZipPictureDlg() {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
        new CompressPictureDialog(this.application, this.application.getMainFrame(), objects).show();
    }

    /**
     * 取消对图片插入网格中 操作
     */
    @Override
    public void setTransparentFroActionLib(boolean b) {
        PictureFormat.setResizePicInClipState(this, false);
    }

    @Override
    public void setAutoShapeFillColor(int type) {
        // Toolbar entry point, treated as a user action.
        this.setAutoShapeFillColor(type, true);
    }

    @Override
    public ActionList setAutoShapeFillColor(int type, boolean bUserAction) {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        CompoundEdit cedit = new BarcodeEditCommand(this, objects, objects);
        ISolidObject[] objArr = ShapeObjectUtils.flattenGroupArray(objects);
        objArr = ShapeObjectUtils.removeFreeTableContent(AttLibUtil.filterSelectable(objArr));
        // Returning here, before 245, leaves the attribute flag untouched.
        if (objArr == null) return null;
        // 只有一个图文框且包含文本时，做填充的时候需要为其中的文字做格式设置
        boolean freetext = AttLibUtil.isSingleFreeTableWithContent(objArr);

        if (freetext && model instanceof app.imagecache.DocumentModel) { // 图文框
            TextEditor text = TableHelper.getSheetFromObject(objArr[0]);
            if (text != null) {
                // A single free table with text in a DocumentModel records into a text-format
                // edit. The fill actions below then go into that edit instead of the
                // BarcodeEditCommand.
                cedit = ((app.imagecache.DocumentModel) model).getCompoundEdit(text);
            }
        }

        AttrTable attTable = getActiveCellSheet().getBinder().getAttrTable();
        // Attribute flag 268435479 for this type is switched off while the fill is applied and
        // switched back on at 304. The two calls must stay paired.
        attTable.setActive(268435479, type, false);

        int alignment = 0;
        int bottomStyle = -1;
        // The common colour and fill index are computed once over all objects. The -1 checks below
        // therefore describe the whole set, not each object.
        int color = AttLibUtil.getCommonFillColor(attTable, objArr);
        int fillStyle = AttLibUtil.getCommonFillIndex(attTable, objArr);
        int level = CellAttributes3.getFillType(attTable, 268435479, type);
        PageAttributes attContainer = null;
        int size = objArr.length;
        for (int i = 0; i < size; i++) {
            if (objArr[i] == null || !objArr[i].isCanFormat()) continue;

            cedit.add(new FillAttributeAction(view, attTable, objArr[i], 0));

            if (ObjectRenderUtil.hasContentFlag(objArr[i])) {
                attContainer = ((ContentView) objArr[i].getDataByPointer()).getContentModel();
                alignment = CellAttributes3.getTransparency(attTable, 268435479, attContainer.getPageRows());
            } else {
                alignment = CellAttributes3.getTransparency(attTable, objArr[i].getFillAttRow(), objArr[i].getFillAttLib());
            }
            int fillColor = attTable.setAttribute(268435479, type, -232, alignment);
            // Levels 0 to 3 inherit the fill style when there is no common colour. Level 3 also
            // looks at font size when there is no common fill index.
            if (level >= 0 && level <= 3) {
                int styleLevel = CellAttributes3.getRotateWithShape(attTable, 268435479, type);
                if (color == -1 && styleLevel == -1) {
                    if (attContainer != null) {
                        int style = CellAttributes3.getRotateWithShape(attTable, 268435479, attContainer.getPageRows());
                        fillColor = attTable.setAttribute(268435479, fillColor, -213, style);
                    } else {
                        // 描述对象没有背景色应该从继承的对象取得
                        int style = CellAttributes3.getRotateWithShape(attTable, objArr[i].getFillAttRow(), objArr[i].getFillAttLib());
                        fillColor = attTable.setAttribute(268435479, fillColor, -213, style);
                    }
                }

                if (level == 3) {
                    int sizeLevel = CellAttributes3.getTileMode(attTable, 268435479, type);
                    if (fillStyle == -1 && sizeLevel == -1) {
                        if (attContainer != null) {
                            int fontSize = CellAttributes3.getTileMode(attTable, 268435479, attContainer.getPageRows());
                            fillColor = attTable.setAttribute(268435479, fillColor, -213, fontSize);
                        } else {
                            // 描述对象没有背景色应该从继承的对象取得
                            int fontSize = CellAttributes3.getTileMode(attTable, objArr[i].getFillAttRow(), objArr[i].getFillAttLib());
                            fillColor = attTable.setAttribute(268435479, fillColor, -214, fontSize);
                        }
                    }
                }
            }

            // Only the free-text path adds its format edit. Other objects are undone through the
            // FillAttributeAction added at 257.
            if (freetext) {
                cedit.add(AttLibUtil.applyTextFormat(this.application, attTable, objArr[i], fillColor));
            } else {
                AttLibUtil.applyFillFormat(this.application, attTable, objArr[i], fillColor);
            }
        }

        cedit.end();
        // A non-user call does not register undo. The caller receives cedit to merge into its own
        // edit.
        if (bUserAction)
            model.fireUndoableEditUpdate(cedit, "填充颜色");
        attTable.setActive(268435479, type, true);
        if (bUserAction) {
            getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, false, 147));
            // The state is synchronised only when auto-sync, toolbar selection mode and edit lock
            // are all off. In toolbar selection mode the toolbar gets the objects directly.
            if (!this.application.autoSyncDisabled && !this.application.toolbarSelectionMode && !this.application.editLocked)
                synchronizeState(objects);
            else {
                if (this.application.toolbarSelectionMode && objects != null)
                    this.toolbarInfo.setSelectedObject(objects);
            }
        }

        // The toolbar info is published even for non-user calls.
        application.getSelectionState().objectInfo = toolbarInfo;

        return cedit;
    }

    @Override
    public void changeEditorBackground() {
        if (view == null) return;
        if (view.isEditing()) {
            // Extra views are refreshed before the main view, and only while the main view is
            // editing.
            for (int i = 0; i < extraViews.size(); i++) {
                ((ShapeView) extraViews.get(i)).changeEditorBackground();
            }
            view.changeEditorBackground();
        }
    }

    @Override
    public void setAutoShapeLineColor(int type) {
        // Applies to the current selection as a user action.
        this.setAutoShapeLineColor(type, true, ShapeObjectUtils.getSelectedChildren(getSelectedObjects()));
    }

    @Override
    public ActionList setAutoShapeLineColor(int type, boolean bUserAction, ISolidObject[] objects) {
        CompoundEdit cedit = new BarcodeEditCommand(this, objects, objects);
        ISolidObject[] objArr = AttLibUtil.getContentObjects(ShapeObjectUtils.flattenGroupArray(objects));
        AttrTable attTable = getActiveCellSheet().getBinder().getAttrTable();
        // The same flag pairing as in the fill path applies here: it is switched off now and
        // restored before cedit ends.
        attTable.setActive(268435479, type, false);

        if (objArr != null) {
            int size = objArr.length;
            for (int i = 0; i < size; i++) {
                cedit.add(new FillAttributeAction(attTable, objArr[i], 1));
                AttLibUtil.applyFormat(application, attTable, objArr[i], type);
            }
        }

        attTable.setActive(268435479, type, true);
        cedit.end();

        if (bUserAction) {
            model.fireUndoableEditUpdate(cedit, "线条颜色");
            if (view != null)
                model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, false, 147));
            synchronizeState(objects);
        }

        application.getSelectionState().objectInfo = toolbarInfo;

        return cedit;
    }

    // autoFitText 为 true 时把宽度设为 height，否则把高度设为 height
    @Override
    public void formatAutoShapeWidth_Height(boolean autoFitText, float height) {
        ISolidObject[] objects = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        if (objects == null) return;

        CompoundEdit cedit = null;
        ShapeSnapshot snapShot = null;
        cedit = new BarcodeEditCommand(this, objects, objects, true);
        if (application.layoutMode == 2) {
            ISolidObject[] allObjs = ShapeObjectUtils.flattenGroupArray(objects);
            ISolidObject[] objsContain = app.shape.draw.SelectionUtil.addPlaceholderObjects(application, allObjs);
            // The snapshot is built before any size change. In layout mode 2 it also covers
            // placeholder objects.
            snapShot = new ShapeSnapshot(this, objsContain, 10, false);
        } else {
            ISolidObject[] objs = ShapeObjectUtils.flattenGroupArray(objects);
            // Only the first object decides whether the snapshot uses the flattened group members.
            if (objects != null && objects[0].isGroup()) {
                snapShot = new ShapeSnapshot(this, objs, 10, false);
            } else {
                snapShot = new ShapeSnapshot(this, objects, 10, false);
            }
        }
        if (objects != null) {
            CompoundEdit jalsaLioEdit = null;
            // nChange is 0 exactly when autoFitText is true, so it selects width (0) or height
            // (1).
            int nChange = (autoFitText == true) ? 0 : 1;
            int size = objects.length;
            for (int index = 0; index < size; index++) {
                // 多个对象时跳过有内容的图文框
                if ((size > 1) && objects[index].isPGFreeTable() && objects[index].hasContent()) {
                    continue;
                }

                // JalsaLio (type 21, not organization) snapshots its current children in a
                // separate compound edit. That edit is appended to cedit only after the loop.
                if (objects[index].getObjectType() == 21 &&
                        !objects[index].isOrganization()) {
                    ISolidObject[] tmpobjects = ((JalsaLioShape) objects[index]).getCurrentObjects();
                    if (tmpobjects != null) {
                        if (jalsaLioEdit == null)
                            jalsaLioEdit = new CompoundEdit();
                        jalsaLioEdit.add(new ShapeSnapshot(view.getMediator(), tmpobjects, 9));
                    }
                }
                if (objects[index].isPGFreeTable() && objects[index].hasContent()) {
                } else {
                    Object contentView = objects[index].getDataByPointer();
                    int lastAnchorType = 0;
                    if (contentView instanceof TextContent)
                        lastAnchorType = ((TextContent) contentView).getAnchorMode();

                    // Adjust-by-shape is paused only for text anchor modes 0 and 1.
                    if ((nChange != 0 || autoFitText) &&
                            (lastAnchorType == 0 || lastAnchorType == 1)) {
                        objects[index].pauseAdjustByShape(true);
                    }
                }
                float oldW = 0;
                float oldH = 0;
                float width = objects[index].getWidth();
                float objHeight = objects[index].getHeight();
                float newWidth;
                float newHeight;
                if (objects[index].getLockRatio() == 1) {
                    // 锁定纵横比时按比例计算另一边
                    float ratioHeight;
                    if (nChange != 0 && !autoFitText) {
                        ratioHeight = height;
                        // If the height is 0.1 or less, there is no usable ratio. A shape that is
                        // also that narrow becomes square at the requested size; otherwise the
                        // width becomes 0.
                        if (Math.abs(objHeight) <= 0.1f) {
                            if (Math.abs(width) <= 0.1f) {
                                newWidth = height;
                            } else {
                                newWidth = 0;
                            }
                        } else {
                            // With the ratio locked and the height given, the width follows the
                            // old aspect ratio, rounded to two decimals. For example, 200 × 100
                            // set to height 50 gives round(100 × 50 × 200 / 100) / 100 = 100.00.
                            newWidth = Math.round(100.0f * height * width / objHeight) / 100.0f;
                        }
                    } else {
                        newWidth = height;
                        if (Math.abs(width) <= 0.1f) {
                            if (Math.abs(objHeight) <= 0.1f) {
                                ratioHeight = height;
                            } else {
                                ratioHeight = 0;
                            }
                        } else {
                            // This is the mirror case: the given value is the width. For example,
                            // 200 × 100 set to width 150 gives a ratio height of round(100 × 150 ×
                            // 100 / 200) / 100 = 75.00.
                            ratioHeight = Math.round(100.0f * height * objHeight / width) / 100.0f;
                        }
                    }

                    // A computed height within 1.0 of the requested value snaps to that value. For
                    // example, 100 × 100.5 set to width 80 gives a ratio height of 80.4, which
                    // becomes exactly 80. In the height branch the ratio height equals the
                    // request, so the request is kept.
                    newHeight = Math.abs(ratioHeight - height) <= 1.0f ? height : ratioHeight;
                } else {
                    // Without a locked ratio, only the chosen side changes.
                    newWidth = autoFitText ? height : width;
                    newHeight = nChange != 0 ? height : objHeight;
                }

                ISolidObject tmpObject = getCurrentCanvas();
                //将对象在目标位置调整到画布的范围内
                if (tmpObject != null && objects[index] != tmpObject) {

                    float newX = objects[index].getX();
                    float newY = objects[index].getY();

                    // Clamp the resized object into the current canvas. With canvas x 0 and width
                    // 300, an object at x 250 with width 100 moves to x 200. With width 400 it
                    // would move to x -100, so it is pinned to x 0 and shrunk to width 300.
                    if ((newX + newWidth) > (tmpObject.getX() + tmpObject.getWidth())) {
                        newX = tmpObject.getX() + tmpObject.getWidth() - newWidth;
                        if (newX < tmpObject.getX()) {
                            newX = tmpObject.getX();
                            newWidth = tmpObject.getWidth();
                        }
                    }
                    if ((newY + newHeight) > (tmpObject.getY() + tmpObject.getHeight())) {
                        newY = tmpObject.getY() + tmpObject.getHeight() - newHeight;
                        if (newY < tmpObject.getY()) {
                            newY = tmpObject.getY();
                            newHeight = tmpObject.getHeight();
                        }
                    }
                    objects[index].setXY(newX, newY);
                }

                if (newWidth != width || newHeight != objHeight) {
                    objects[index].setDefaultSize(false);// 防止属性面板进行宽高调整后，对象被移动
                    ((ShapeObject) objects[index]).adjustTextAlignment(newWidth != width, newHeight != objHeight);
                }
                // For a free table with content, the bounds are set in caret mode 2 and the
                // resulting caret edit is recorded. Editing is finished afterwards.
                if (objects[index].isPGFreeTable() && objects[index].hasContent()) {
                    ((ShapeObject) objects[index]).setFitFreeTable(true);
                    this.getCaretState().setMode(2);
                    AttLibUtil.setBoundsClamped(objects[index], view, newWidth, newHeight);
                    cedit.add(this.getCaretState().createEditCommand(2));
                    if (objects[index].isEditing())
                        TableHelper.getSheetFromObject(objects[index]).finishEditing();
                } else {
                    AttLibUtil.setBoundsClamped(objects[index], view, newWidth, newHeight);
                    //Excel表格图表缩放操作，同步图表实际高宽值，修改图表控件内部高宽
                    if (objects.length == 1 && objects[0].isChartType()) {
                        ChartObject temChart = (ChartObject) objects[0].getDataByPointer();
                        ChartControl tempControl = temChart.getChartEditor();
                        ShapeView viewTemp = this.getView();
                        Point2D p2dTemp = viewTemp.getViewLocation();
                        double scale = viewTemp.getViewScale();
                        Rectangle2D frc2d = ShapeObjectUtils.isSupportedObject(objects[0]) ? ShapeUtils.computeTextBounds(objects[0], 1.0, 1.0, null) : objects[0].getShapeByPointer().getTextSize();
                        // Vertical values use scale / WH scale, horizontal ones use scale alone.
                        // With scale 2 and WH scale 1, a new height of 50 becomes 100 pixels. The
                        // height comes from newHeight, while x, y and width come from the text
                        // bounds.
                        float scaleRatio = (float) (scale / viewTemp.getWHScale());
                        int scaleX = (int) (float) (frc2d.getX() * scale + p2dTemp.getX());
                        int scaleY = (int) (float) (frc2d.getY() * scaleRatio + p2dTemp.getY());
                        int width1 = (int) (float) (frc2d.getWidth() * scale);
                        int width2 = (int) (newHeight * scaleRatio);
                        tempControl.setBoundsDispatched(scaleX, scaleY, width1, width2, ShapeObjectUtils.getDisplayText(objects[0]));
                        // A ChartMediator skips the embedded-overlay repositioning and the chart
                        // refresh.
                        if (!(this instanceof ChartMediator)) {
                            EmbeddedShapeView control = (EmbeddedShapeView) viewTemp.getComponent();
                            // The control stops listening while the chart is rescaled and
                            // repositioned, so those changes do not call back into it. It is
                            // re-attached at 518.
                            tempControl.removeComponentListener(control);
                            tempControl.setScale((float) scale);
                            tempControl.setRotationAngle(scaleRatio);
                            if (control.getParent() instanceof SheetView) {
                                SheetView sheetView = (SheetView) control.getParent();
                                control.positionOverlay(tempControl, sheetView, null);
                                control.sizeOverlay(tempControl, sheetView);
                            }
                            tempControl.addComponentListener(control);
                            tempControl.resetState();
                            ChartAccess.executeCommand(tempControl);
                            CommonKit.setModified(tempControl.document, tempControl.chartIndex, true);
                        }
                    }
                }
                //调整的时候设置SmartArt不刷新
                if (objects[index].getObjectType() == 21) {
                    ((JalsaLioShape) objects[index]).setPendingLayout(false);
                    if (((JalsaLioShape) objects[index]).isJalsaLioCan()) {
                        // Without a view, the refresh still runs with a null mediator, as long as
                        // a current AppContext2 exists.
                        IShapeMediator mediator = view == null ? null : view.getMediator();
                        if (mediator != null) {
                            if (mediator.getMainControl() != null)
                                LayoutRules.refreshJalsaLio(mediator, objects[index]);
                        } else {
                            AppContext2 applicationContext = AppContext2.findContext(null);
                            if (applicationContext != null)
                                LayoutRules.refreshJalsaLio(mediator, objects[index]);
                        }
                    }
                } else if (objects[index].isGroup()) {
                    // Only the group's direct children are checked for JalsaLio, not nested
                    // groups.
                    ISolidObject[] tmpObjs = objects[index].getObjects();
                    int count = tmpObjs == null ? 0 : tmpObjs.length;
                    for (int i = 0; i < count; i++) {
                        ISolidObject obj = tmpObjs[i];
                        if (obj.isJalsaLioCan()) {
                            IShapeMediator mediator = view == null ? null : view.getMediator();
                            if (mediator != null) {
                                if (mediator.getMainControl() != null)
                                    LayoutRules.refreshJalsaLio(mediator, obj);
                            } else {
                                AppContext2 applicationContext = AppContext2.findContext(null);
                                if (applicationContext != null)
                                    LayoutRules.refreshJalsaLio(mediator, obj);
                            }
                        }
                    }
                }
            }

            //  连接线更新
            AttLibUtil.updateConnectedShapes(objects);
            if (jalsaLioEdit != null) {
                jalsaLioEdit.end();
                cedit.add(jalsaLioEdit);
            }
        }

        cedit.add(snapShot);
        //文本框自动更新不需要停止编辑
        if (objects.length == 1 && objects[0].isPGFreeTable()) {
            if (PGTableUtil.isDrawing(this.application)) {
                PGTableUtil.setDrawing(TableHelper.getSheetFromObject(objects[0]), false);
            }
        } else {
            cedit.add(new StopEditAction(this, objects));
        }
        cedit.end();
        model.fireUndoableEditUpdate(cedit, "对象格式");
        model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, objects, true, 147));
        synchronizeState(objects);

        application.getSelectionState().objectInfo = toolbarInfo;
        if (!(this instanceof CommentShape)) {
            if (this.application.getDocumentType() == 1) {
                if (this.application.panelsEnabled) {
                    TextEditor editor = EditorHelper.getActiveEditor(application);
                    // A ChartMediator with no active editor ends here. The chart popups are
                    // refreshed only for document type 1 with panels enabled.
                    if (this instanceof ChartMediator && editor == null) {
                        return;
                    }
                    LayoutOptionsButton.refreshPopup(editor);
                    ChartSourceButton.refreshPage(editor);
                    ChartElementButton.refreshPage(editor);
                    ChartStyleButton.tryShow(editor);
                }
            }
        }
    }

    /**
     * 设置对象是否随文字移动
     */
    @Override
    public void formatAutoShapeMovedByText(boolean bTextHor) {
        ISolidObject[] solidObjs = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        // Only a single selected object is handled. The begin/end format-change pair is opened
        // only after this check, so the early return leaves it balanced.
        if (solidObjs == null || solidObjs.length > 1) {
            return;
        }
        ISolidObject solidObj = solidObjs[0];
        // Must stay balanced with endFormatChange at 648.
        application.getActiveDocument().getFormatContext().getFormatHolder().beginFormatChange();

        TextService textService = EditorHelper.getTextService();
        int objectflags = textService.getPositionFlags(solidObj);
        boolean seHoizontalInit = ((objectflags & 2) == 2) ? true : false;

        byte horAlignType = solidObj.getHorAlignType();
        byte horAlignTo = solidObj.getHorAlignTo();
        float horPos = 0;
        // When following the text alignment, the horizontal position is the offset for horAlignTo.
        // If flag bit 2 is set and horAlignTo is neither 0 nor 1, the position is mirrored. For
        // example, offset 30 and width 100 give -130.
        if (horAlignType == -1) { // 跟随文字对齐方式时，根据不同的水平对齐方式，水平位置不同
            horPos = textService.computePosition(solidObj, 0, horAlignTo);
            if (seHoizontalInit) {
                if (horAlignTo != 0 && horAlignTo != 1) {
                    horPos = (horPos + solidObj.getWidth()) * -1;
                }
            }
        }

        CompoundEdit cedit = new BarcodeEditCommand(this, solidObjs, solidObjs, true);
        ShapeSnapshot snapShot = new ShapeSnapshot(this, solidObjs, 10, false);
        // The vertical target is 2 when the object moves with text and 1 otherwise. Its offset is
        // computed against that new target before it is applied.
        byte verAlignTo = (byte) (bTextHor ? 2 : 1);
        float verPos = textService.computePosition(solidObj, 1, verAlignTo);
        // An object that cannot be formatted still produces an undo entry and events, but nothing
        // changes.
        if (solidObj.isCanFormat()) {
            solidObj.setMovedByText(bTextHor);
            ControlFocusUtil.setMovedByText(bTextHor);
            solidObj.setVerAlignTo(verAlignTo);
            ControlFocusUtil.setVerAlignTo(this.application, verAlignTo);
            solidObj.setXY(horPos, verPos, true);
            ControlFocusUtil.applyOffsetY(this.application, verPos);

        }

        cedit.add(snapShot);
        cedit.add(new StopEditAction(this, solidObjs));
        cedit.end();
        model.fireUndoableEditUpdate(cedit, "对象格式");
        model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, solidObjs, true, 147));
        synchronizeState(solidObjs);
        application.getSelectionState().objectInfo = toolbarInfo;

        application.getActiveDocument().getFormatContext().getFormatHolder().endFormatChange();
    }

    /**
     * Opens the layout sync dialog on the given page for the selected child objects. On OK it
     * records a single undoable edit. Nothing happens when there are no selected children.
     */
    @Override
    public void formatAutoShapeLayout(int page) {
        // 设置改变提示符
        application.getMainControl().getActivePane().getChangeTracker().beginChange();
		// 自选图形或控件格式设置
        ISolidObject[] sos = getSelectedObjects();
        sos = ShapeObjectUtils.getSelectedChildren(sos);
        if(sos == null){
            return ;
        }
        ObjectLayoutSync util = new ObjectLayoutSync(sos);//对象格式同步工具类
        //记录对象格式同步时取的值
        BarcodeState oldState = util.getState();
        ImageOptionsDialog dialog = new ImageOptionsDialog(application, application.getFrame(), true,util,oldState);//对象格式同步对话框
        dialog.selectTab(page);
        dialog.show();

        if (dialog.isConfirmed()) {
            // 尺寸，位置的撤销
            CompoundEdit compoundEdit = new BarcodeEditCommand(this, sos, sos, true);
            ShapeSnapshot silentEdit = new ShapeSnapshot(this, sos, 10, false);
            DoorData sheet = view.getMediator().getActiveCellSheet();
            // Cloned so the old extent is a separate array even if apply updates the attribute
            // array in place.
            Object oldExtent = ((int[])CellHelper.getAttribute(sheet, 77, 1)).clone();
            Integer oldLayout = (Integer)CellHelper.getAttribute(sheet, 78, 1);
            CompoundEdit textEdit = null;
            app.view.text.caret.CaretState state = null;
            if (view != null && view instanceof TextView) {
                TextEditor te  = ((TextView)view).getEditor();
                if(te!=null){
                    //设置尺寸发生改变
                    state = te.getCaret();
                    if(state!=null){
                        state.markChanged(2);
                    }
                }
            }
            //同步显示格式
            util.applyState(application, oldState);
            if (state!=null){
                textEdit = state.takeEdit(2);
            } //尺寸改变后得到的撤销操作
            //同步后大小和布局改变
            Object newExtent = ((int[])CellHelper.getAttribute(sheet, 77, 1)).clone();
            Integer newLayout = (Integer)CellHelper.getAttribute(sheet, 78, 1);
            // The sheet-level edit is created by class name from the old and new extent and
            // layout. It may come back null.
            ActionList sheetEdit = (ActionList)ReflectUtil.newInstanceWithArgs("g.a9.e.ag.s", sheet, oldExtent, oldLayout, newExtent, newLayout);
            // When a sheet or text edit exists, the inner edit holds sheet, text and silent edits
            // in that order and is closed before being nested. Otherwise only silentEdit is
            // nested.
            if (textEdit != null || sheetEdit != null) {
                CompoundEdit edit = new CompoundEdit();
                edit.addEdit(sheetEdit);
                if (textEdit != null)
                    edit.addEdit(textEdit);
                edit.addEdit(silentEdit);
                edit.end();
                compoundEdit.addEdit(edit);
            } else {
                compoundEdit.addEdit(silentEdit);
            }
            compoundEdit.end();
            // One undo entry covers the whole dialog change.
            model.fireUndoableEditUpdate(compoundEdit, "对象格式");
            model.fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, sos, false,
                    147));
            synchronizeState(sos);
            application.getSelectionState().objectInfo = toolbarInfo;
        }
    }

    /**
     * 以当前工具选择的类型来调整自选图形或者控件格式
     */
    @Override
    public void formatAutoShape(boolean isTextBox) {
        formatAutoShape(isTextBox, 0);
    }

    /**
     * 以当前工具选择的类型来调整自选图形或者控件格式
     *
     * @param isTextBox
     *            是否用于文本框
     * @param mode
     *            实际不需要了，将设置为0即可
     */
    @Override
    public void formatAutoShape(boolean isTextBox, int mode) {
        //设置改变提示符
        application.getMainControl().getActivePane().getChangeTracker().beginChange();
        // A single object that cannot be formatted aborts the whole command.
        ISolidObject[] sos = getSelectedObjects();
        // 如果待设置格式的对象可编辑标志有一个不为true，则返回
        for (ISolidObject obj : sos) {
            if (!obj.isCanFormat())
                return;
        }
        sos = ShapeObjectUtils.getSelectedChildren(sos);
        if(sos == null){
            return ;
        }
		//开始设置选中图形的格式
        getActiveCellSheet().getBinder().getAttrTable();
        int appType = view.getAppType();
        // Starts true, so with no word editor state 67 is always enabled.
        boolean wfc = true;
        TextEditor te = EditorHelper.getActiveEditor(application);
        if (te != null)
        {
            DocumentModel m = te.getDocument();
            int order = SelectionUtil.getSelectionOrder(m);
            for (int i = 0; i < sos.length; i++)
            {
                if (sos[i].isSelected())
                {
                    SolidContentInterface data = sos[i].getDataByPointer();
                    if (data instanceof TextContent)
                    {
                        TextContent tc = (TextContent)data;
                        long index = ShapeLayoutUtil.getPositionOf(m, sos[i]);
                        long offset1 = tc.getStartOffset();
                        long offset2 = tc.getEndOffset();
                        // Element 0 is 1 and element 1 stays 0; elements 2 and 3 hold the start
                        // and end offsets of the text content.
                        long[] range = new long[4];
                        range[0] = 1L;
                        range[2] = offset1;
                        range[3] = offset2;
                        boolean rangeOk = SelectionUtil.canEditRange(te, order, range);
                        wfc = LockedTextHelper.canEditText(te, index, index);
                        // A text object passes only if both its text range and its anchor position
                        // are editable. The first failing object stops the loop and leaves wfc
                        // false.
                        wfc = rangeOk && wfc;
                        if (!wfc)
                            break;
                    }
                    else
                    {
                        long cp = ShapeLayoutUtil.getPositionOf(m, sos[i]);
                        // Other objects are checked on the one-character span at their anchor.
                        // They also pass when the document kind is not 4 or when that span is
                        // unprotected.
                        wfc = LockedTextHelper.canEditText(te, cp, cp + 1);
                        wfc = wfc
                                || EditorHelper.getDocumentKind(m) != 4
                                || LockedTextHelper.isUnprotected(te, cp, cp + 1);
                        if (!wfc)
                            break;

                    }
                }
            }
        }

        if (wfc)
        {
            // Only ever set to true here; a failed check leaves the state as it was.
            application.actionManager.setSelectedFlag(67, true);
        }
        // Only documents (appType 1) switch the view mode to 3.
        if (appType == 1)
        {
            TextEditor page = getWord();
            page.getViewControl().setMode((byte) 3);
        }
        // 设置更新
        application.getMainControl().getActivePane().getChangeTracker().endChange();
    }

    /**
     * 显示自选图形或控件格式对话框
     *
     * @param sos
     *            图形对象组
     * @param value
     *            状态数据
     * @return 返回格式化数据
     */
    public ShapeAttrState showFormatDialog(ISolidObject[] sos, ShapeAttrState value) {
        ShapeStyleDialog dlg = new ShapeStyleDialog(true, application,
                application.getFrame(), true);//格式对话框
        dlg.setMediator(this);
        dlg.setReadOnly(false);
        if (sos == null)
            return null;

        AttrTable attrTable = getActiveCellSheet().getBinder().getAttrTable();
        if (value == null)
            value = new ShapeAttrState(attrTable, view);

        dlg.initDialog(attrTable, value, sos, false, 2, null, false, null, getWord());
        dlg.show();

        if (dlg.isConfirmed()) {
            // The undo data is fetched before the edits are applied and the undo command is built
            // after, so it spans the change.
            value.fetchUndoCommand(sos);
            value.applyEdits(dlg, dlg.getChangeFlags(), sos);
            //创建撤销命令
            value.createUndoCommand(this, sos);
            getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, sos, true, 147));
            // 同步显示格式
            synchronizeState(sos);

            // 更新挂件选择器
            if (value.isChanged())
                updateHolder(sos, 4);
            if (value.hasAnyChange())
                updateHolder(sos, 16);

            view.resetEditorBounds();

            return value;
        }

        return null;
    }

    @Override
    public void method_formatLineWidth(int width)
    {
        ObjectFormatter.applyLineFormat(this, width);//设置线宽
    }

    @Override
    public void method_formatLineDash(int dash)
    {
        ObjectFormatter.applyFormat(this, dash);//线型
    }

    @Override
    public void method_formatLineArrow(int pos)
    {
        ObjectFormatter.applyArrowFormat(this, pos);//线端类型
    }

    @Override
    public void method_toggleShadow()
    {
        ShadowActions.toggleShadow(this);
    }

    @Override
    public void method_shadowType(int type)
    {
        ShadowActions.applyShadowToSelection(this, type );
    }

    @Override
    public void method_shadowOffset(int dir)
    {
        // dir 1 and 2 move the shadow by -1 and +1 on the second axis, 3 and 4 by -1 and +1 on the
        // first. Any other value does nothing.
        if (dir == 1) {
            ShadowActions.nudgeShadow(this, 0, -1);
        }
        else if (dir == 2) {
            ShadowActions.nudgeShadow(this,  0,  1);
        }
        else if (dir == 3) {
            ShadowActions.nudgeShadow(this,  -1, 0);
        }
        else if (dir == 4) {
            ShadowActions.nudgeShadow(this,   1, 0);
        }
    }

    @Override
    public void method_shadowTransparent()
    {
        ShadowActions.toggleShadowTransparency(this);
    }

    @Override
    public void method_shadowColor(Color c, int type, ColorScheme value)
    {
        ShadowActions.setShadowColor(this, c, type, value);
    }

    @Override
    public void method_toggle3D()
    {
        ThreeDActions.toggle3D(this);
    }

    @Override
    public void method_setThreeDType(int type)
    {
        ThreeDActions.apply3D(this, type);
    }

    @Override
    public void method_setThreeDProperty(int property)
    {
        ThreeDActions.rotate3D(this, property);
    }

    @Override
    public void method_setThreeDDepth(int type, int depth)
    {
        ThreeDActions.applyPerspective(this, type, depth);
    }

    @Override
    public void method_3d_depth_custom()
    {
        DepthDialog dlg = new DepthDialog(application.getFrame(), true);
        float dept = dlg.showDialog(application.getSelectionState().objectInfo.get3DDepth());
        // Float.MAX_VALUE from the dialog means no depth was given and is treated like cancel.
        if (!dlg.isConfirmed()|| dept == Float.MAX_VALUE)
            return;
        ThreeDActions.applyPerspective(this, 6,  dept);

        // After a custom depth, commands 430 and 437 are selected and 427 is cleared.
        application.getActionManager().setSelectedFlag(430, true);
        application.getActionManager().setSelectedFlag(427, false);
        application.getActionManager().setSelectedFlag(437, true);
    }

    @Override
    public void method_setThreedDirection(int type)
    {
        ThreeDActions.applyAngleOrientation(this, type);
    }

    @Override
    public void method_setThreedPerspective(boolean perspective)
    {
        ThreeDActions.applySmoothing(this, perspective);
    }

    @Override
    public void method_setThreedLightType(int type)
    {
        ThreeDActions.applyStagger(this, type);
    }

    @Override
    public void method_setThreedLightness(int light)
    {
        ThreeDActions.applyAlpha(this, light);
    }

    @Override
    public void method_setThreedStuffType(int type)
    {
        ThreeDActions.applyDepth(this, type);
    }

    @Override
    public void method_setThreedSideColor(Color c, int type,
                                          ColorScheme value)
    {
        ThreeDActions.applyColor3D(this, c, type, value);
    }

    /**
     * 启动对象选择器窗格
     */
    @Override
    public void showObjectSelectedDialog()
    {
        boolean isChart = false;
        int appType = view.getAppType();
        ISolidObject embObj = null;
        ISolidObject[] sos1 = getSelectedObjects(0);
        // 是否只选中了一个对象
        boolean single = sos1 != null && sos1.length == 1
                && sos1[0] != null;
        if (single) {
            // A background object that cannot be selected directly is replaced by its container,
            // or by the JalsaLio that holds it.
            if (BorderUtil.isBackgroundObject(sos1[0])
                    && ! EditorHelper
                    .getSelectionFilter().isDirectlySelectable(this, sos1[0])) {
                DocumentModel m = ((DocShapeMediator)this)
                        .getDocumentModel();
                embObj = sos1[0];
                sos1[0] = BorderUtil.getContainer(
                        m, m.getPosition(sos1[0].getPositionID()));
                // 可能通过上述步骤找到了 JalsaLio 父类
                JalsaLioShape jalsaLio = Dispatch.findJalsaLio(sos1[0]);
                if (jalsaLio != null) {
                    sos1[0] = jalsaLio;
                }
            } else if (sos1[0].isComposite() && sos1[0].getObjectType() != 21) {
                embObj = sos1[0];
            }
        }
        // A non-JalsaLio group (type 21) lists its direct children.
        if (single && sos1[0].getObjectType() == 21
                && ! sos1[0].isJalsaLio()) {

            sos1 = sos1[0].getDirectChild();
            // 获取编辑区选中的对象
            ISolidObject[] ets1 = getSelectedObjects();
            // 设置成员对象的选定状态，成员对象被选中
            if (ets1 != null && ets1.length == 1 && ets1[0].isComposite()
                    && ets1[0].getObjectType() != 21) {
                embObj = ets1[0];
            }
        } else if (appType == 0) {// 电子表格
            if (sos1 == null) {
                sos1 = model.getCurrentObjects();
                if (sos1 != null) {
                    int l = sos1.length;
                    int max = 0;
                    int i;
                    for (i = 0; i < l; i++) {
                        // Only type 10 objects that are not visible are dropped; null entries are
                        // kept. For example, [hidden type 10, b, null] becomes [b, null]. When
                        // nothing is left the list is null, not an empty array.
                        if (sos1[i] == null
                                || sos1[i]
                                .getObjectType() != 10
                                || sos1[i].isVisible())
                            max++;
                    }
                    if (max == 0) {
                        sos1 = null;
                    } else {
                        ISolidObject[] temp = new ISolidObject[max];
                        // Second pass: max is reused as the source index and i as the write index
                        // into temp.
                        for (i = 0, max = 0; max < l; max++) {
                            if (sos1[max] == null
                                    || sos1[max]
                                    .getObjectType() != 10
                                    || sos1[max].isVisible())
                                temp[i++] = sos1[max];
                        }
                        sos1 = temp;
                    }
                }
            } else if (sos1[0] != null
                    && sos1[0].getObjectType() != 10) {
                sos1 = (ISolidObject[]) model.call(6, NumberKit.valueOf(8));
            }
        } else if (appType == 1) {// 文档
            //是否是浮动图形
            if (single && sos1[0].getLayoutType() == 6 && (embObj == null || embObj.isComposite() && !isJalsaLioContainer(embObj))) {
                sos1 = null;
            } else {
                //去掉图片边裁剪
                if (view.isPCChange()) {
                    // Picture clipping is turned off before listing, and command 384 is cleared to
                    // match.
                    view.setPictureClip(false);
                    application.getActionManager().setSelectedFlag(384, false);
                    getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, sos1, true, 10000));
                    synchronizeState(sos1);
                }

                DocumentModel m = ((DocShapeMediator)this)
                        .getDocumentModel();
                TextEditor te = getWord();
                if (m != null && te != null) {
                    if (te.isSubDocumentMode()) {
                        // In sub-document mode the range starts at this fixed position and runs
                        // for its range length. It is narrowed to the matching back or front run
                        // only when the caret's anchor id equals the anchor id at the run start.
                        long pos1 = 1152921504606846976L;
                        long pos2 = pos1
                                + m.getAreaLength(pos1);
                        long caret = te.getCaret().getDot();
                        TextRun run = m.getLeafElement(caret);
                        int index = m
                                .getParagraphIndex(pos1);
                        //当前文字是否是带背景（页眉页脚?）
                        boolean isBack = TextEditUtil.getTypeBits(pos1) == 1152921504606846976L;
                        int arg = isBack ? 102
                                : 103;
                        Anchor anchor = LayoutUtils.getFirstAt(te,
                                caret);
                        int id = anchor == null ? 0
                                : anchor.getId();
                        if (run != null) {
                            int charId = TextEditUtil
                                    .findParagraph(m, index, 2, arg);
                            //匹配的位置
                            TextRun r1 = isBack ? m
                                    .getBackRun(charId) : m
                                    .getFrontRun(charId);
                            if (r1 != null
                                    && id == LayoutUtils
                                    .getFirstAt(te, run.getStart(m))
                                    .getId()) {
                                pos1 = r1.getStart(m);
                                pos2 = r1.getEnd(m);
                            }
                        }
                        // 查看页面图形，不包括页眉页脚
                        ISolidObject[] sos2 = ShapeLayoutUtil.getObjectsInRange(m, pos1, pos2);
                        // 查看页眉页脚图形
                        long pos4 = 2305843009213693952L;
                        ISolidObject[] sos3 = ShapeLayoutUtil.getObjectsInRange(m, pos4,
                                pos4 + m.getAreaLength(pos4));
                        if (sos2 == null && sos3 == null) {
                            sos1 = null;
                        } else {
                            if (sos2 == null) {
                                sos1 = sos3;
                            } else if (sos3 == null) {
                                sos1 = sos2;
                            } else {
                                int l2 = sos2.length;
                                int l3 = sos3.length;
                                // Page objects come first, then header and footer objects. If only
                                // one range has objects, that array is used as is.
                                ISolidObject[] ret = new ISolidObject[l2 + l3];
                                System.arraycopy(sos2, 0, ret, 0, l2);
                                System.arraycopy(sos3, 0, ret, l2, l3);
                                sos1 = ret;
                            }
                        }
                    } else {
                        // Outside sub-document mode the whole main range from position 0 is
                        // listed.
                        long attr = 0;

                        sos1 = ShapeLayoutUtil.getObjectsInRange(m, attr,
                                attr + m.getAreaLength(attr));
                    }
                }

                if (sos1 != null) {
                    int i, l = sos1.length;
                    int max = 0;
                    //去掉不能选择的图形
                    for (i = 0; max < l; max++) {
                        if (sos1[max] != null && sos1[max].getLayoutType() != 6)
                            i++;
                    }
                    if (i == 0) {
                        sos1 = null;
                    } else {
                        ISolidObject[] temp = new ISolidObject[i];
                        for (i = 0, max = 0; max < l; max++) {
                            if (sos1[max] != null && sos1[max].getLayoutType() != 6)
                                temp[i++] = sos1[max];
                        }
                        sos1 = temp;
                    }
                }
            }
        } else if (appType == 2) {// 演示文档
            sos1 = model.getCurrentObjects();
            if (sos1 != null) {
                int l = sos1.length;
                int max = 0;
                int i;
                for (i = 0; i < l; i++) {
                    // Presentations drop null objects and objects whose getHide() is 1.
                    if (sos1[i] != null && sos1[i].getHide() != 1)
                        max++;
                }
                if (max == 0) {
                    sos1 = null;
                } else {
                    ISolidObject[] temp = new ISolidObject[max];
                    for (i = 0, max = 0; max < l; max++) {
                        if (sos1[max] != null && sos1[max].getHide() != 1)
                            temp[i++] = sos1[max];
                    }
                    sos1 = temp;
                }
            }
        } else {
            isChart = sos1 != null
                    && sos1[0].getObjectType() == 20;
            sos1 = model.getCurrentObjects();
            if (model instanceof ChartEditController) {
                ChartControl cc = ((ChartEditController)model).getChartControl();
                if (sos1 == null && !cc.isEditing()) {
                    ISolidObject obj = (ISolidObject)cc.getChartEditor().getSolidObject();
                    if (obj != null) {
                        sos1 = new ISolidObject[1];
                        sos1[0] = obj;
                    }
                }
                if (cc.isEditing() && cc.getSelectionState() == -1) {
                    sos1 = null;
                }
            }
        }

        MultiSelectDialog dlg = new MultiSelectDialog(application.getFrame(), true, sos1, isChart, view);//选择窗格对话框
        // Nothing is restored unless the dialog was confirmed and the list is non-empty.
        if (dlg.isConfirmed() && sos1 != null && sos1.length > 0) {
            view.stopEdit();

            // Leaving picture clip or line edit mode sets isPC. That forces a selection refresh
            // even when no embedded object is involved.
            boolean isPC = false;
            if (view.isPictureClip()) {
                isPC = true;
                view.setPictureClip(false);
            }

            if (view.isLineEdit()) {
                isPC = true;
                view.setLineEdit(false);
            }

            if (embObj != null) {
                if (embObj.isComposite() && embObj.getObjectType() != 21) {
                    Dispatch.selectComposite(view, embObj);
                } else {
                    embObj.setSelected(view, false);
                    SolidContentInterface solid = embObj.getDataByPointer();
                    if (solid != null && solid instanceof ChartObject) {
                        ((ChartObject)solid).getChartEditor().setStrokeWidth(-1);
                    }
                }
            }

            // 退出编辑状态
            if (appType == 3) {
                view.stopEdit(false, true);
            }

            if (embObj == null && !dlg.isFormatRequested()) {
                if (isPC) {
                    getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(view, sos1, true));
                    synchronizeState(sos1);
                }
            } else {
                ISolidObject[] sos_new = getSelectedObjects();
                int i, l;
                if (sos_new != null && appType == 0) {
                    boolean editing = (view instanceof EmbeddedShapeView) && ((EmbeddedShapeView)view).isEditing();
                    // With several spreadsheet objects selected, each chart's shape editor gets
                    // stroke width -1. A chart in edit state -2 with a mediator has its selection
                    // cleared. A type 35 object clears all selection unless the view is editing.
                    if ((l = sos_new.length) > 1) {
                        boolean allComp = true, b;
                        for (b = false, i = 0; i < l; i++) {
                            if (sos_new[i].getObjectType() == 10)
                                b = true;
                            else
                                allComp = false;

                            if (sos_new[i].getDataByPointer() instanceof ChartObject) {
                                ShapeEditor sObject = ((ChartObject)sos_new[i].getDataByPointer()).getChartEditor();
                                IShapeMediator sm = sObject.getMediator();
                                if (sObject.getFillMode() == -2 && sm != null) {
                                    sm.deSelectAll(false);
                                }
                                sObject.setStrokeWidth(-1);
                            }

                            if (sos_new[i] != null && sos_new[i].getObjectType() == 35 && !editing) {
                                // 后建在先建之上的背景图形会置于顶层，去掉其选择手柄
                                deSelectAll();
                            }
                        }
                        // When any type 10 object is in the selection and all are type 10, only
                        // the last one stays selected. Otherwise type 10 objects from the last
                        // index down to 1 are deselected. Index 0 is never visited.
                        if (b) {
                            for (i = l - 1; i > 0; i--) {
                                if (allComp) {
                                    deSelectAll();
                                    sos_new[i].setSelected(view, true);
                                    break;
                                } else if (sos_new[i].getObjectType() == 10) {
                                    sos_new[i].setSelected(view, false);
                                }
                            }
                        }
                    } else if (l == 1) {
                        // A single type 3 object is opened for editing, with the editing flag held
                        // true only around beginEdit.
                        if (sos_new[0] != null && sos_new[0].getObjectType() == 3) {
                            EditorHelper.setEditingFlag(true);
                            view.beginEdit(sos_new[0]);
                            ((ChartObject)sos_new[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
                            EditorHelper.setEditingFlag(false);
                        }
                        if (sos_new[0] != null && sos_new[0].getObjectType() == 35 && !editing) {
                            // 后建在先建之上的背景图形会置于顶层，去掉其选择手柄
                            deSelectAll();
                        }
                    }
                }

                if (sos_new != null && appType == 2) {
                    if ((l = sos_new.length) > 1) {
                        for (i = 0; i < l; i++) {
                            if (sos_new[i].getDataByPointer() instanceof ChartObject)
                                ((ChartObject)sos_new[i].getDataByPointer()).getChartEditor().setStrokeWidth(-1);
                        }
                    } else if (l == 1) {
                        if (sos_new[0] != null && sos_new[0].getObjectType() == 3
                                && view.getAppType() != 0) {
                            EditorHelper.setEditingFlag(true);
                            view.beginEdit(sos_new[0]);
                            ((ChartObject)sos_new[0].getDataByPointer()).getChartEditor().setStrokeWidth(0);
                            EditorHelper.setEditingFlag(false);
                        }
                    }
                }

                // Re-read because the steps above may have changed the selection. The
                // object-selected flag is true only for one type 3 object.
                sos_new = getSelectedObjects();
                if (sos_new != null && sos_new.length == 1 && sos_new[0].getObjectType() == 3) {
                    setObjectSelected(true);
                } else {
                    setObjectSelected(false);
                }

                if (appType == 0) {
                    Container p = view.getComponent().getParent();
                    if (p instanceof ObjectMediatorHub) {
                        ObjectMediatorHub hub = (ObjectMediatorHub)p;
                        // The hub gets events 43 and 6 when nothing is selected, 44 otherwise.
                        if (sos_new == null) {
                            hub.invoke(43, Boolean.TRUE);
                            hub.invoke(6, null);
                        } else {
                            hub.invoke(44, Boolean.TRUE);
                        }
                    }
                } else if (appType == 1) {
                    TextEditor word = EditorHelper
                            .getActiveEditor(application);
                    // The object pane is refreshed only with pane sync on and view mode 0.
                    if (word.getOptions().objectPaneSync
                            && word.getViewMode() == 0) {
                        ((DocumentPane) word).refreshObjectPane();
                    }
                }

                if (dlg.isFormatRequested()) {//如果点击到一个对象试图格式化它
                    // The format action runs after selection and pane have been updated.
                    application.getActionCenter().execute(5, false);
                }
                getModel()
                        .fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, sos_new, true, 10000));
                synchronizeState(sos_new);
            }
        }
    }

    /**
     * Decides from the first direct child only: true when its JalsaLio type is -2.
     */
    private boolean isJalsaLioContainer(ISolidObject emObj) {
        if (emObj != null && emObj.isComposite()) {
            ISolidObject[] children = emObj.getDirectChild();
            if (children != null && children[0].getJalsaLio_Type() == -2) {
                return true;
            }

        }
        return false;
    }

    /**
     * 设置格式刷的剪贴板类别
     *
     * @param flag
     *            格式刷的剪贴板类别
     */
    @Override
    public void setFormatPainterInfo(int flag) {
        // The clipboard category is set before the format is copied.
        ClipSession.setState(flag);
        copyFormatInfo();
    }

    /**
     * 刷新格式刷 和显示格式刷状态
     */
    @Override
    public void copyFormatInfo() {
        copyFormatInfo(null);
    }

    /**
     * 将源数据索引号和源单元表记录下来，为粘贴到目标应用之处作准备（格式刷状态下有效）
     */
    @Override
    public void copyFormatInfo(ISolidObject[] targetShapes) {
        // When setting 288 is off nothing is recorded, so a later paste uses whatever the clip
        // session held before.
        if (!application.getOptions().isEnabled(288)) {
            return;
        }
        // A null argument means the current selection, reduced to selected children with groups
        // flattened, so the indexes refer to leaf shapes.
        if (targetShapes == null) {
            ISolidObject[] sos = getSelectedObjects();
            sos = ShapeObjectUtils.getSelectedChildren(sos);
            targetShapes = ShapeObjectUtils.flattenGroupArray(sos);
        }
        // Only null is checked, and element 0 is read below, so a non-null array must be
        // non-empty.
        if (targetShapes == null) {
            return;
        }
        // When the first shape has object type 30 the copy stops, and the clip session keeps its
        // earlier contents.
        if (targetShapes[0].getObjectType() == 30) {
            return;
        }
        ControlFocusUtil.markCopy(application);
        if (targetShapes[0].getShapeByPointer() != null) {
            copiedSheetId = Integer.valueOf(targetShapes[0].getShapeByPointer().getSheetID()).intValue();
        }
        // The hook runs before the active sheet check, so it is called even when the copy stops at
        // 83.
        onFormatCopied(targetShapes[0]);
        ClipItem clipItem = application.getClipBoard().createClipItem(application);
        Document2 document = clipItem.getDataBinder();
        DoorData sourceSheet = application.getDocumentManager().getActiveCellSheet();
        if (sourceSheet == null) {
            return;
        }
        // The clip sheet is keyed by the source sheet's size, and the same value is stored as the
        // source sheet ID at 92. applyFormat looks the sheet up again by one of these keys.
        DoorData targetSheet = document.bindSheet(sourceSheet.size());
        int[] sourceCells = new int[targetShapes.length];
        // Each entry copies the cell at getColumnNumber() into table 49 of the clip sheet using
        // flag 0x10000000. sourceCells stays parallel to targetShapes, so entry i belongs to shape
        // i.
        for (int i = 0; i < targetShapes.length; ++i) {
            int orignalRow = targetShapes[i].getColumnNumber();
            sourceCells[i] = DoorsUtil.copyEntry(sourceSheet, 49, orignalRow,
                    targetSheet, 49, -1, 0x10000000);
        }
        clipItem.setSourceSheetID(sourceSheet.size());
        ClipSession.setClipItem(clipItem);
        ClipSession.setSourceIndexes(sourceCells);
        // Records whether the first copied shape holds picture data.
        ClipSession.setPasting(targetShapes[0].getDataByPointer() instanceof PictureObject);
    }

    protected void onFormatCopied(ISolidObject sourceShape) {
    }

    /**
     * Subclasses return the edit for a colour change. Null is passed straight to
     * CompoundEdit.addEdit.
     */
    protected ActionList createColorEdit(ISolidObject[] shapes, Color color) {
        return null;
    }

    @Override
    public void pasteFormatInfo() {
        // Null makes the paste use the current selection.
        this.pasteFormatInfo(null);
    }

    /* 格式刷状态下粘贴格式 */
    @Override
    public void pasteFormatInfo(ISolidObject[] sos) {
        // Paste is marked before the selection is resolved, even when nothing is selected and
        // applyFormat returns at once.
        ControlFocusUtil.markPaste(application);
        if (sos == null) {
            sos = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
        }
        applyFormat(sos);
    }

    @Override
    public int getFormatPainterMode() {
        return ClipSession.getState();
    }

    @Override
    public void setFormatPainterMode(int mode) {
        ClipSession.setState(mode);
        // Only mode 0 restores the cursor; other modes keep the painter cursor.
        if (mode == 0) {
            resetCursor();
        }
    }

    @Override
    public void applyFormat(ISolidObject target) {
        // The array overload does not mark the paste itself, so only callers of this method or
        // pasteFormatInfo have it marked.
        ControlFocusUtil.markPaste(application);
        applyFormat(new ISolidObject[] {target});
    }

    @Override
    public void applyFormat(ISolidObject[] targetShapes) {
        if (targetShapes == null) {
            return;
        } else if ((targetShapes.length == 1) && (targetShapes[0].isJalsaLio())
                && (targetShapes[0].getJalsaLio_NodeType() != 5)) {
            return;
        }
        // The edit is created before filtering. A return before 547 leaves it unfinished, and no
        // undo update or state event is fired.
        CompoundEdit edit = new BarcodeEditCommand(this, targetShapes, targetShapes);
        ISolidObject[] shapes = ShapeUtils.filterEditable(ShapeObjectUtils
                .flattenGroupArray(targetShapes));
        if (shapes == null) {
            return;
        }
        // When the first shape has object type 30, an empty edit is still finished and fired along
        // with the state events.
        if (shapes[0].getObjectType() != 30) {
            for (int index = 0, cnt = shapes.length; index < cnt; ++index) {
                // Every shape linked through a connector records its state first, so undo can
                // restore the connectors too.
                for (Enumeration enumeration = shapes[index].getConnector(); enumeration.hasMoreElements();) {
                    ISolidObject connectedShape = (ISolidObject) enumeration.nextElement();
                    edit.addEdit(new ConnectorStateAction(new ISolidObject[] {connectedShape}));
                }
            }
            // The snapshot is taken before any attribute changes, and it includes placeholder
            // objects added for the selection.
            edit.addEdit(new ShapeSnapshot(this, app.shape.draw.SelectionUtil.addPlaceholderObjects(
                    application, shapes), 10, true));
            DoorData currentSheet = application.getDocumentManager().getActiveCellSheet();
            // A paste needs an earlier copy that stored both a clip item and source indexes, as
            // well as an active cell sheet.
            if ((ClipSession.getClipItem() == null) || (ClipSession.getSourceIndexes() == null)
                    || (currentSheet == null)) {
                return;
            }
            int[] sourceIndexes = ClipSession.getSourceIndexes();
            ClipItem clipItem = ClipSession.getClipItem();
            ISolidObject[] sourceObjects = new ISolidObject[sourceIndexes.length];
            // Cells copied into the current sheet on an earlier paste are reused while that same
            // sheet object is current. Repeated pastes to one sheet therefore do not copy the
            // source cells again.
            if ((ClipSession.getTargetIndexes() != null)
                    && (currentSheet == ClipSession.getPasteData())) {
                int[] targetIndexes = ClipSession.getTargetIndexes();
                for (int i = 0; i < targetIndexes.length; ++i) {
                    sourceObjects[i] = (ISolidObject) currentSheet.getAt(49, targetIndexes[i]);
                }
            } else {
                Document2 document = clipItem.getDataBinder();
                DoorData sourceSheet = null;
                // With paste mode 0 the clip sheet is found by the ID recorded at copy time.
                // Otherwise it is found by the current sheet's size, which matches only when that
                // size equals the one used at copy.
                if (application.pasteMode == 0) {
                    sourceSheet = document.getSheetOf(clipItem.getSourceSheetID());
                } else {
                    sourceSheet = document.getSheetOf(currentSheet.size());
                }
                int[] targetIndexes = new int[sourceIndexes.length];
                for (int i = 0; i < sourceIndexes.length; ++i) {
                    // Paste copies back into table 49 of the current sheet using flag 0x20000000,
                    // where copy used 0x10000000. sourceObjects[i] is the object now at the copied
                    // index.
                    targetIndexes[i] = DoorsUtil.copyEntry(sourceSheet, 49, sourceIndexes[i],
                            currentSheet, 49, -1, 0x20000000);
                    sourceObjects[i] = (ISolidObject) currentSheet.getAt(49, targetIndexes[i]);
                    ClipSession.setTargetIndexes(targetIndexes);
                    ClipSession.setPasteData(currentSheet);
                }
            }
            // Rows of style sheet 600001 at row 4 form a scratch record, and
            // ShapeUtil.applyShapeAttributes reads it back with the same room and titleCol. The
            // columns are titleCol+0..8 for the solid, fill, line, other, shadow, 3D, text,
            // picture and word-art indexes. Then +9..12 hold the begin/end arrow size and style,
            // +13 the cell position, +14 the JalsaLio index, +15 reflect, +16 shine, +17 the shape
            // type, +20 the master-holder flag and +21 the packed style.
            AttrTable attrTable = getActiveCellSheet().getBinder().getAttrTable();
            DoorData ruler = getActiveCellSheet().getBinder().getStyleSheet(600001);
            int titleCol = 100;
            int room = 4;
            ArrayList lst = new ArrayList();
            for (int i = 0; i < shapes.length; i++) {
                if (sourceObjects[0].getDataByPointer() instanceof PictureObject
                        && !(shapes[i].getDataByPointer() instanceof PictureObject)) {
                    short[] solidAttrRow = attrTable.getAttrs(268435475, attrTable
                            .resolveAttrIndex(268435475, ((PictureObject) sourceObjects[0].getDataByPointer())
                                    .getLevel(), false));
                    int ivalue = DoorsUtil.getValue(solidAttrRow, -608);
                    int sa = DoorsUtil.getValue(solidAttrRow, -607);
                    int bc = DoorsUtil.getValue(solidAttrRow, -438);
                    if ((bc != 0 || (sa != -1 || ivalue != -1) && DoorsUtil.isValid(ivalue)
                            && DoorsUtil.isValid(sa)) && DoorsUtil.isValid(bc)
                            || sa != -1 && ivalue != -1 && DoorsUtil.isValid(ivalue)
                                    && DoorsUtil.isValid(sa)) {
                        // This break leaves the whole loop, not just this shape. The current shape
                        // and every later one are left out of the list to format.
                        break;
                    }
                    if (shapes[i].getObjectType() != 23) {
                        lst.add(shapes[i]);
                    }
                } else if (shapes[i].getObjectType() != 23) {
                    lst.add(shapes[i]);
                }
            }
            // The list is never null. An empty list means nothing is left to format and returns
            // without firing.
            if (lst == null || lst.size() == 0)
                return;
            shapes = (ISolidObject[]) lst.toArray(new ISolidObject[lst.size()]);
            // Column +20 is 1 when the source is a master holder and 0 otherwise.
            ruler.putInt(room, titleCol + 20, (sourceObjects[0].isMasterHolder()) ? 1 : 0);
            int styleType = sourceObjects[0].getShapeStyleType();
            boolean isUufoStyle = (styleType == 1) ? true : false;
            int styleIndex = sourceObjects[0].getShapeStyleIndex();
            boolean formatStyle = styleIndex >= 0 ? true : false;
            if (formatStyle) {
                // The style type goes in the high 16 bits and the index in the low 16. For
                // example, type 1 with index 3 gives 0x10003 = 65539. The read at 512 casts to
                // short, so only the low half decides whether a colour is resolved.
                ruler.putInt(room, titleCol + 21,
                        sourceObjects[0].getShapeStyleType() << 0x10 | styleIndex);
            } else {
                ruler.putObject(room, titleCol + 21, null);
            }
            boolean emptyTextRecorder = false;
            int oldObjectType = sourceObjects[0].getObjectTypeDirect();
            int shapeType = sourceObjects[0].getShapeType();
            int connectType = -1;
            // With several sources, each attribute category takes the first source's value when
            // all sources agree. Otherwise the ShapeAttrs resolver supplies it, and the value is
            // then resolved in the current library.
            if (sourceObjects.length != 1) {
                int[] ia = new int[11];
                boolean[] flag = ShapeAttrs.getCommonAttrFlags(sourceObjects);
                if (flag[0]) {
                    ia[0] = ((DoorsObject) sourceObjects[0]).getLevel();
                } else {
                    ia[0] = ShapeAttrs.getCommonTransformAttLib(attrTable, sourceObjects);
                }
                ia[0] = attrTable.resolveAttrIndex(sourceObjects[0].getSolidAttRow(), ia[0], false);
                if (flag[1]) {
                    ia[1] = sourceObjects[0].getFillAttLib();
                } else {
                    ia[1] = ShapeAttrs.getCommonFillAttLib(attrTable, sourceObjects);
                }
                ia[1] = attrTable.resolveAttrIndex(sourceObjects[1].getFillAttRow(), ia[1], false);
                if (flag[2]) {
                    ia[2] = sourceObjects[0].getLineAttLib();
                } else {
                    ia[2] = ShapeAttrs.getCommonLineAttLib(attrTable, sourceObjects);
                }
                ia[2] = attrTable.resolveAttrIndex(sourceObjects[0].getLineAttRow(), ia[2], false);
                if (flag[3]) {
                    ia[3] = sourceObjects[0].getLineOtherLib();
                } else {
                    ia[3] = ShapeAttrs.resolveOtherAttr(attrTable, sourceObjects);
                }
                ia[3] = attrTable.resolveAttrIndex(sourceObjects[0].getFillAttRow(), ia[3], false);
                if (flag[4]) {
                    ia[4] = sourceObjects[0].getShadowAttLib();
                } else {
                    ia[4] = ShapeAttrs.getCommonShadowAttLib(attrTable, sourceObjects);
                }
                ia[4] = attrTable.resolveAttrIndex(sourceObjects[0].getShadowAttRow(), ia[4], false);
                if (flag[5]) {
                    ia[5] = sourceObjects[0].getThreeDAttLib();
                } else {
                    ia[5] = ShapeAttrs.getCommonThreeDAttLib(attrTable, sourceObjects);
                }
                ia[5] = attrTable.resolveAttrIndex(sourceObjects[0].getThreeDAttRow(), ia[5], false);
                if (flag[6]) {
                    ia[6] = isUufoStyle ? -1 : sourceObjects[0].getTextAttLib();
                } else {
                    ia[6] = ShapeAttrs.getCommonTextAttLib(attrTable, sourceObjects);
                }
                // A text index of -1, which is set for a type-1 style, stays -1 without resolving.
                // It is then written as null at 297.
                ia[6] = (ia[6] >= 0) ? attrTable.resolveAttrIndex(sourceObjects[0]
                        .getTextAttRow(), ia[6], false) : -1;
                if (flag[7]) {
                    ia[7] = ((PictureObject) sourceObjects[0].getDataByPointer()).getLevel();
                } else {
                    ia[7] = ShapeAttrs.getCommonPictureAttLib(attrTable, sourceObjects);
                }
                ia[7] = attrTable.resolveAttrIndex(268435475, ia[7], false);
                if (flag[8]) {
                    ia[8] = ((WordArtShape) sourceObjects[0].getShapeByPointer()).getAttrIndex();
                } else {
                    ia[8] = ShapeAttrs.getCommonWordArtAttLib(attrTable, sourceObjects);
                }
                ia[8] = attrTable.resolveAttrIndex(268435476, ia[8], false);
                // Only columns +0..8 are written here; a negative index becomes null. Columns +14
                // and +17 are written only in the single-source branch.
                for (int i = 0; i < 9; i++) {
                    ruler.putObject(room, titleCol + i, (ia[i] >= 0) ? Integer.valueOf(ia[i]) : null);
                }
                // Picture attributes are kept only when the first source's direct object type is
                // 13, 0, 14 or 6.
                if (oldObjectType != 13 && oldObjectType != 0
                        && oldObjectType != 14 && oldObjectType != 6) {
                    ruler.putObject(room, titleCol + 7, null);
                }
                if (!ShapeAttrs.areArrowsOK(sourceObjects)) {
                    ruler.putObject(room, titleCol + 9, null);
                    ruler.putObject(room, titleCol + 10, null);
                    ruler.putObject(room, titleCol + 11, null);
                    ruler.putObject(room, titleCol + 12, null);
                } else {
                    if (ShapeAttrs.isSameBeginArrowSize(sourceObjects)) {
                        ruler.putInt(room, titleCol + 9, sourceObjects[0]
                                .getShapeByPointer().getBeginArrowSize());
                    } else {
                        ruler.putObject(room, titleCol + 9, null);
                    }
                    if (ShapeAttrs.isSameBeginArrowStyle(sourceObjects)) {
                        ruler.putInt(room, titleCol + 10, sourceObjects[0]
                                .getShapeByPointer().getBeginArrowStyle());
                    } else {
                        ruler.putObject(room, titleCol + 10, null);
                    }
                    if (ShapeAttrs.isSameEndArrowSize(sourceObjects)) {
                        ruler.putInt(room, titleCol + 11, sourceObjects[0]
                                .getShapeByPointer().getEndArrowSize());
                    } else {
                        ruler.putObject(room, titleCol + 11, null);
                    }
                    if (ShapeAttrs.isSameEndArrowStyle(sourceObjects)) {
                        ruler.putInt(room, titleCol + 12, sourceObjects[0]
                                .getShapeByPointer().getEndArrowStyle());
                    } else {
                        ruler.putObject(room, titleCol + 12, null);
                    }
                }
                if (ShapeAttrs.isSameCellPosition(sourceObjects)) {
                    ruler.putInt(room, titleCol + 13, sourceObjects[0].getCellPosition());
                } else {
                    ruler.putObject(room, titleCol + 13, null);
                }
                if (flag[9]) {
                    ia[9] = sourceObjects[0].getReflectAttLib();
                    ia[9] = attrTable.resolveAttrIndex(sourceObjects[0].getReflectAttRow(),
                            ia[9], false);
                    ruler.putInt(room, titleCol + 15, ia[9]);
                } else {
                    ruler.putObject(room, titleCol + 15, null);
                }
                if (flag[10]) {
                    ia[10] = sourceObjects[0].getShineAttLib();
                    ia[10] = attrTable.resolveAttrIndex(
                            sourceObjects[0].getShineAttRow(), ia[10], false);
                    ruler.putInt(room, titleCol + 16, ia[10]);
                } else {
                    ruler.putObject(room, titleCol + 16, null);
                }
            } else {
                // Each single-source lookup is bracketed by an unlock and a relock of the same row
                // and library index. The offset is read while the entry is unlocked. Negative
                // results are stored as 0 here, whereas the multi-source branch stores null.
                attrTable.setLocked(sourceObjects[0].getSolidAttRow(),
                        ((DoorsObject) sourceObjects[0]).getLevel(), false);
                int solidIndex = (formatStyle) ? attrTable.getAttrOffset(sourceObjects[0]
                        .getSolidAttRow(), ((DoorsObject) sourceObjects[0]).getLevel(), 195)
                        : ((DoorsObject) sourceObjects[0]).getLevel();
                ruler.putInt(room, titleCol, (solidIndex < 0) ? 0 : solidIndex);
                attrTable.setLocked(sourceObjects[0].getSolidAttRow(),
                        ((DoorsObject) sourceObjects[0]).getLevel(), true);
                attrTable.setLocked(sourceObjects[0].getFillAttRow(),
                        sourceObjects[0].getFillAttLib(), false);
                int fillIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getFillAttRow(), sourceObjects[0].getFillAttLib(), 195)
                        : sourceObjects[0].getFillAttLib();
                ruler.putInt(room, titleCol + 1, (fillIndex < 0) ? 0 : fillIndex);
                attrTable.setLocked(sourceObjects[0].getFillAttRow(),
                        sourceObjects[0].getFillAttLib(), true);
                attrTable.setLocked(sourceObjects[0].getLineAttRow(),
                        sourceObjects[0].getLineAttLib(), false);
                int lineIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getLineAttRow(), sourceObjects[0].getLineAttLib(), 195)
                        : sourceObjects[0].getLineAttLib();
                ruler.putInt(room, titleCol + 2, (lineIndex < 0) ? 0 : lineIndex);
                attrTable.setLocked(sourceObjects[0].getLineAttRow(),
                        sourceObjects[0].getLineAttLib(), true);
                attrTable.setLocked(sourceObjects[0].getFillAttRow(),
                        sourceObjects[0].getLineOtherLib(), false);
                int extraIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getFillAttRow(), sourceObjects[0].getLineOtherLib(), 195) : sourceObjects[0]
                        .getLineOtherLib();
                ruler.putInt(room, titleCol + 3, (extraIndex < 0) ? 0 : extraIndex);
                attrTable.setLocked(sourceObjects[0].getFillAttRow(), sourceObjects[0]
                        .getLineOtherLib(), true);
                attrTable.setLocked(sourceObjects[0].getShadowAttRow(),
                        sourceObjects[0].getShadowAttLib(), false);
                int shadowIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getShadowAttRow(), sourceObjects[0].getShadowAttLib(), 195)
                        : sourceObjects[0].getShadowAttLib();
                ruler.putInt(room, titleCol + 4, (shadowIndex < 0) ? 0 : shadowIndex);
                attrTable.setLocked(sourceObjects[0].getShadowAttRow(),
                        sourceObjects[0].getShadowAttLib(), true);
                attrTable.setLocked(sourceObjects[0].getThreeDAttRow(),
                        sourceObjects[0].getThreeDAttLib(), false);
                int threeD = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getThreeDAttRow(), sourceObjects[0].getThreeDAttLib(), 195)
                        : sourceObjects[0].getThreeDAttLib();
                ruler.putInt(room, titleCol + 5, (threeD < 0) ? 0 : threeD);
                attrTable.setLocked(sourceObjects[0].getThreeDAttRow(), sourceObjects[0]
                        .getThreeDAttLib(), true);
                // Text attributes are copied only when the style type is not 1 and the source type
                // is not 13, 0, 14 or 6. The shape type must also not be 20, 500, 501 or a
                // connector; otherwise column +6 is cleared.
                if (!isUufoStyle && (oldObjectType != 13 && oldObjectType != 0
                        && oldObjectType != 14 && oldObjectType != 6)
                        && (shapeType != 20 && !ObjectRenderUtil.isConnectorType(shapeType, false))
                        && (shapeType != 500 && shapeType != 501)) {
                    attrTable.setLocked(sourceObjects[0].getTextAttRow(),
                            sourceObjects[0].getTextAttLib(), false);
                    int textAttrIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                            .getTextAttRow(), sourceObjects[0].getTextAttLib(), 195)
                            : sourceObjects[0].getTextAttLib();
                    // A type-0 style with no text data marks the source as empty text. The flag is
                    // passed to applyShapeAttributes.
                    if (styleType == 0
                            && sourceObjects[0].getDataByPointer() == null) { // 是否为空文本
                        emptyTextRecorder = true;
                    }
                    ruler.putInt(room, titleCol + 6, (textAttrIndex < 0) ? 0 : textAttrIndex);
                    attrTable.setLocked(sourceObjects[0].getTextAttRow(),
                            sourceObjects[0].getTextAttLib(), true);
                } else {
                    ruler.putObject(room, titleCol + 6, null);
                }
                if (sourceObjects[0].getDataByPointer() instanceof PictureObject) {
                    int oldPicIndex = ((PictureObject) sourceObjects[0].getDataByPointer())
                            .getLevel();
                    int newPicIndex = attrTable.resolveAttrIndex(268435475, oldPicIndex, false);
                    ruler.putInt(room, titleCol + 7, newPicIndex);
                } else {
                    ruler.putObject(room, titleCol + 7, null);
                }
                IBaseShape object = sourceObjects[0].getShapeByPointer();
                if (object instanceof WordArtShape) {
                    ruler.putInt(room, titleCol + 8, attrTable.resolveAttrIndex(
                            268435476, ((WordArtShape) object).getAttrIndex(),
                            false));
                } else {
                    ruler.putObject(room, titleCol + 8, null);
                }
                // The shape pointer is dereferenced here without a null check, so a single source
                // must have one.
                if (object.isArrowOK()) {
                    ruler.putInt(room, titleCol + 9, object.getBeginArrowSize());
                    ruler.putInt(room, titleCol + 10, object.getBeginArrowStyle());
                    ruler.putInt(room, titleCol + 11, object.getEndArrowSize());
                    ruler.putInt(room, titleCol + 12, object.getEndArrowStyle());
                } else {
                    ruler.putObject(room, titleCol + 9, null);
                    ruler.putObject(room, titleCol + 10, null);
                    ruler.putObject(room, titleCol + 11, null);
                    ruler.putObject(room, titleCol + 12, null);
                }
                ruler.putInt(room, titleCol + 13, sourceObjects[0].getCellPosition());
                if (sourceObjects[0].getDataByPointer() instanceof JalsaLioData) {
                    ruler.putInt(room, titleCol + 14,
                            ((JalsaLioData) sourceObjects[0].getDataByPointer()).getJalsaLioIndex());
                } else {
                    ruler.putObject(room, titleCol + 14, null);
                }
                attrTable.setLocked(sourceObjects[0].getReflectAttRow(),
                        sourceObjects[0].getReflectAttLib(), false);
                int reflectIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getReflectAttRow(), sourceObjects[0].getReflectAttLib(), 195)
                        : sourceObjects[0].getReflectAttLib();
                ruler.putInt(room, titleCol + 15, (reflectIndex < 0) ? 0 : reflectIndex);
                attrTable.setLocked(sourceObjects[0].getReflectAttRow(),
                        sourceObjects[0].getReflectAttLib(), true);
                attrTable.setLocked(sourceObjects[0].getShineAttRow(),
                        sourceObjects[0].getShineAttLib(), false);
                int shineIndex = formatStyle ? attrTable.getAttrOffset(sourceObjects[0]
                        .getShineAttRow(), sourceObjects[0].getShineAttLib(), 195)
                        : sourceObjects[0].getShineAttLib();
                ruler.putInt(room, titleCol + 16, (shineIndex < 0) ? 0 : shineIndex);
                attrTable.setLocked(sourceObjects[0].getShineAttRow(),
                        sourceObjects[0].getShineAttLib(), true);
                // The shape type in column +17 is written only for object type 0 sources.
                if (sourceObjects[0].getObjectType() == 0) {
                    ruler.putInt(room, titleCol + 17, object.getType());
                }
            }
            SolidContentInterface sdo = null;
            int attr = 0;
            Hashtable objs = null;
            Vector indexs = null;
            Vector attrRows = null;
            Vector attrIndexs = null;
            AttrTable sources = null;
            // Picture targets have their attribute index and row recorded before formatting, so
            // the PropertyEdit at 537 can hold both the old and the new state. Every entry is
            // read from the library of the first picture found, and the keys are positions in
            // shapes.
            for (int i = 0, cnt = shapes.length; i < cnt; ++i) {
                sdo = shapes[i].getDataByPointer();
                attr = shapes[i].getObjectType();
                if ((attr == 0) || (attr == 17)
                        || ((attr == 14) && (sdo instanceof PictureObject))) {
                    PictureObject pd = (PictureObject) sdo;
                    if (pd != null) {
                        if (objs == null) {
                            objs = new Hashtable();
                            indexs = new Vector();
                            attrRows = new Vector();
                            attrIndexs = new Vector();
                            sources = pd.getSheet().getBinder().getLibrary();
                        }
                        if (sources != null) {
                            objs.put(i, shapes[i]);
                            indexs.add(i);
                            attrIndexs.add(pd.getLevel());
                            short[] solidAttrRow = sources.getAttrs(268435475, pd.getLevel());
                            attrRows.add(solidAttrRow);
                        }
                    }
                }
            }
            // A colour is resolved only when column +21 holds a style whose low 16 bits, read as a
            // signed short, are not negative.
            Color color = null;
            DoorData sheet = getActiveCellSheet().getBinder().getStyleSheet(600001);
            if (sheet.getValue(room, titleCol + 21) != null) {
                int styleValue = (Integer) sheet.getValue(room, titleCol + 21);
                if ((short) styleValue >= 0) {
                    color = AttrStyleApplier.resolveColor(application.getPalette(getActiveCellSheet()),
                            FormatUtil.getSelectionIndexes(application), styleValue);
                }
            }
            // The default createColorEdit returns null, so addEdit receives null unless a subclass
            // supplies a colour edit.
            edit.addEdit(createColorEdit(shapes, color));
            ShapeUtil.applyShapeAttributes(this, shapes, getActiveCellSheet().getBinder()
                    .getStyleSheet(600001), room, titleCol, emptyTextRecorder);
            // A single type-9 target showing a read-only SheetViewport has its shadow, reflect,
            // shine and 3D attributes cleared after the format is applied.
            if (shapes != null && shapes.length == 1) {
                SolidContentInterface obj = shapes[0].getDataByPointer();
                if (obj != null && shapes[0].getObjectType() == 9) {
                    if ((obj instanceof SheetViewport)
                            && ((SheetViewport) obj).isReadOnly()) {
                        shapes[0].setShadowAttLib(-1);
                        shapes[0].setReflectAttLib(-1);
                        shapes[0].setShineAttLib(-1);
                        shapes[0].setThreeDAttLib(-1);
                    }
                }
            }

            // This runs after applyShapeAttributes, so readAttrRow here returns the new row. It
            // pairs with the old row saved earlier.
            if (objs != null && sources != null) {
                for (int i = 0, cnt = indexs.size(); i < cnt; ++i) {
                    ISolidObject pd = (ISolidObject) objs.get(indexs.get(i));
                    PictureObject pdto = (PictureObject) pd.getDataByPointer();
                    edit.addEdit(new PropertyEdit(pd, 0xffffff9c, ((Integer) attrIndexs
                            .get(i)).intValue(), pdto.getLevel(), (short[]) attrRows.get(i),
                            sources.getAttrs(268435475, pdto.getLevel())));
                }
            }

            // Text auto-fit is reset after the attributes change, because fill, line and text
            // settings may alter layout.
            int length = shapes.length;
            for (int i = 0; i < length; i++)
                TextAutoFitter.resetAndAdjust(shapes[i], null);

            edit.end();
        } else {
            edit.end();
        }

        // Events use shapes as filtered above, not the array the caller passed.
        model.fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(view, shapes, false));
        model.fireUndoableEditUpdate(edit, "\u5e94\u7528\u5bf9\u8c61\u683c\u5f0f");
        synchronizeState(shapes);
    }

    @Override
    public void changeConnector(int linetype) {
        changeConnector(getSelectedObjects(), linetype);
    }

    @Override
    public void changeConnector(ISolidObject[] targetShapes, int linetype) {
        changeConnector(targetShapes, linetype, false);
    }

    @Override
    public void changeConnector(ISolidObject[] targetShapes, int linetype, boolean notChooseChildren) {
        // When notChooseChildren is true the array is used as given, without descending into
        // selected children.
        ISolidObject[] shapes = notChooseChildren ? targetShapes
                : ShapeObjectUtils.getSelectedChildren(targetShapes);
        if (shapes == null) {
            return;
        }
        CompoundEdit edit = new BarcodeEditCommand(this, shapes, shapes);
        int type;
        // For example, linetype 0 maps to 0x20 and 1 maps to 0x21; any other value maps to 0x25.
        switch (linetype) {
            case 0:
                type = 0x20;
                break;
            case 1:
                type = 0x21;
                break;
            default:
                type = 0x25;
                break;
        }
        edit.addEdit(getUndoEditKit().changeObjectType(shapes, type, false));
        edit.end();
        fireUndoableEditUpdate(edit, "\u8bbe\u7f6e\u8fde\u63a5\u7ebf\u683c\u5f0f");
        // The event carries the caller's array, not the children that were changed.
        getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, targetShapes));
        // Receives the mapped object type, not the linetype argument.
        ControlFocusUtil.markConnector(application, type);
    }

   @Override
    public void resetConnector()
    {
        ISolidObject[] objects = getSelectedObjects();

        // A null selection is treated like an empty one, and nothing is recorded.
        int len = objects == null ? 0 : objects.length;
        if (len == 0) {
            return;
        }
        ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(objects);
        if (children == null) return;

        CompoundEdit compoundEdit = new BarcodeEditCommand(this, children, children);
        // The undo entries are added before any connector is moved, so whatever they capture is
        // taken from the pre-move state. Keep them ahead of the reroute loop.
        compoundEdit.addEdit(ShapeUtils.saveConnectorState(children));

        // Only the first child decides whether a smart-art canvas snapshot is added.
        JalsaLioShape sa = BarcodeUtils.toJalsaLioCanvas(children[0]);
        if (sa != null) {
            compoundEdit.addEdit(new ShapeSnapshot(view.getMediator(), new ISolidObject[]{sa}, 7));
        }

        ConnectorShape2 connector;
        ISolidObject obj;

        HashSet<ISolidObject> modifiedObjects = null;
        ISolidObject cobj;
        Enumeration en;
        for (int i = 0; i < len; i++) {
            obj = objects[i];
          if (ObjectRenderUtil.isConnectorType(obj.getShapeType(), false)) {
             // A set, so a connector that is selected and also attached to a selected shape is
             // rerouted only once.
             if (modifiedObjects == null) modifiedObjects = new HashSet<>();
             modifiedObjects.add(obj);
          } else {

            // Connectors hanging off groups and off type-21 shapes are not collected.
            if (!obj.isGroup() && obj.getShapeType() != 21) {
                en = obj.getConnector();
                if (en != null) {
                    while (en.hasMoreElements()) {
                        cobj = (ISolidObject) en.nextElement();
                        if (modifiedObjects == null) modifiedObjects = new HashSet<>();
                        modifiedObjects.add(cobj);
                    }
                }
            }
          }
        }

        if (modifiedObjects != null) {
            for (ISolidObject object : modifiedObjects) {
                // Every collected object must point to a ConnectorShape2, or this cast throws.
                connector = (ConnectorShape2) object.getShapeByPointer();
                // The centre is read before connectNearestPoints, so the animation path is shifted
                // from the connector's position before rerouting.
                Point2D p = connector.getCenterPoint();
                float x = (float) p.getX(), y = (float) p.getY();
                connector.connectNearestPoints(object);
                object.changeAnimationPathPos(connector, x, y);
            }
        }

        // Ended before it is fired, so no later edit is merged into it.
        compoundEdit.end();
        fireUndoableEditUpdate(compoundEdit, "设置连接线格式");

        // The event carries the original selection, not the expanded children.
        getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(view, objects));
    }

    @Override
    public Command getConnectorUndo(ISolidObject[] objects) {
        return ShapeUtils.saveConnectorState(objects);
    }

    @Override
    public void addCanvas(boolean auto) {

    }

    @Override
    public ISolidObject addCanvas(boolean auto, float x, float y, float w, float h ){
        return null;
    }

    @Override 
    public void addCanvas(ISolidObject father, boolean auto) {

    }

    @Override
    public JalsaLioShape getCurrentCanvas() {
        ISolidObject[]	objects			= getSelectedObjects(0);

        if(objects != null && objects.length == 1) {
            if (objects[0] instanceof GroupShape2) {
                ISolidObject[]			selcs			= objects[0].getSelectedObjects();
                if (selcs != null && selcs.length > 0) {
                    for (int i = 0; i < selcs.length; i++) {
                        if (selcs[i].isJalsaLioCan()) {
                            // && binds tighter than ||. So this returns null when several objects
                            // are selected and this canvas has no inner selection, or when the
                            // first selection is not a canvas. Otherwise it returns selcs[0], not
                            // selcs[i].
                            return selcs.length != 1 && selcs[i].getSelectedObjects() == null ||
                                    !selcs[0].isJalsaLioCan() ? null : (JalsaLioShape) selcs[0];
                        } else if (selcs[i].isJalsaLio()) {
                            return (JalsaLioShape) selcs[0].getParentObject();
                        }
                    }
                }
            }
            if(objects[0].getObjectType() == 21) return (JalsaLioShape)objects[0];
        }
        return null;
    }

    @Override
    public ShapeModel getRealModel() {
        JalsaLioShape canvas = getCurrentCanvas();
        // A canvas becomes the model only while something inside it is selected. Otherwise the
        // document model is used.
        if (canvas != null && canvas.getSelectedObjects() == null) canvas = null;
        return canvas == null ? model : canvas;
    }

    @Override
    public boolean removeAutoCanvas() {
        JalsaLioShape canvas = getCurrentCanvas();

        if (canvas != null && canvas.isDefaultText() && application.getDocument().mainMenuBar()) {
            canvas.setDefaultText(false);
            ((Component) view).repaint();
        }
        // Always returns false. The default-text flag is cleared only when mainMenuBar() is true.
        return false;
    }

    @Override
    public void adjustCanvasForToolbarMethod() {
        BarcodeUtils.adjustCanvas(this);
    }

    @Override
    public void expandCanvasForToolbarMethod() {
        BarcodeUtils.expandCanvas(this);
    }

    @Override
    public boolean clearSelectForToolbarMethod(ISolidObject old){
        return BarcodeUtils.clearSelectForToolbar(getView(), old);
    }

    @Override
    public void showBarCodeDlg(DocumentController handler) {
        Vector content = new Vector(12); 
        // Slot 0 is true when the dialog opens for a new code. formatBarCode puts false there
        // together with the shape's saved data.
        content.add(0, true); 
        int type = getView().getAppType();
        TextEditor editor = null; 
        // Application type 1 needs an active editor; without one, no dialog opens.
        if (type == 1) {
            editor = EditorHelper.getActiveEditor(application);
            if (editor == null) return; 
            
            EditorHelper.resetEditorStatue(editor);
            new BarCodeDialog(application, this.application.getSheetHost(), true, content, handler, 1, editor, null); 
        }
        else {
          new BarCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, null, null);
    }
    }

    @Override
    public void showBarCodeDlgGw(DocumentController handler) {
        Vector content = new Vector(12); 
        content.add(0, true); 
        int type = getView().getAppType();
        TextEditor editor = null; 
        BarcodeInfo info = null; 
        if (type == 1) {
            editor = EditorHelper.getActiveEditor(application);
            if (editor == null) return; 
            
            EditorHelper.resetEditorStatue(editor);
            // info is always null here, so the dialog gets a clone of a fresh BarcodeInfo.
            if (info == null) info = new BarcodeInfo();
            new BarcodeInfoDialog(application.getSheetHost(), application, true, (BarcodeInfo)info.clone(), content, handler, 1, null, editor); 
        }
        else {
            if (info == null) info = new BarcodeInfo();
            new BarcodeInfoDialog(application.getSheetHost(), application, true, (BarcodeInfo)info.clone(), content, handler, type, null, null); 
    }
    }

    @Override
    public void showQrCodeDlg(DocumentController handler) {
        Vector content = new Vector(13);
        content.add(0, true);

        // Read before the editor check, so an active cell sheet is needed even when the method
        // returns early.
        AttrTable doAttr = getActiveCellSheet().getBinder().getAttrTable();
        BarcodeData info = new BarcodeData();
        // Set before the content is saved, so the dialog starts from this tag type.
        info.setTagType(1);
        info.saveContentToVector(content);

       int type = getView().getAppType();
        TextEditor editor = null; 
        if (type == 1) {
            editor = EditorHelper.getActiveEditor(application);
            if (editor == null) return; 
            
            EditorHelper.resetEditorStatue(editor);
            new QrCodeDialog(application, this.application.getSheetHost(), true, content, handler, 1, null, null, doAttr);
        }
        else {
            new QrCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, null, null, doAttr); 
        }
    }

    @Override
    public void insertQrCode(Object data) {
        TextEditor editing = getWord(); 
        if (editing != null) {
            long selStart			= editing.getSelectionStart();
            long selEnd				= editing.getSelectionEnd();
            DocumentModel doc			= editing.getDocument();
            ShapeNode beginCell			= TableHelper.getTableAt(selStart, doc);
            // A collapsed selection reuses the start cell. The barcode path instead always looks
            // at selEnd - 1.
            ShapeNode endCell			= selEnd == selStart ? beginCell : TableHelper.getTableAt(selEnd - 1, doc);
            ShapeNode tableCell			= TableHelper.getTableAt(selEnd, doc);
            boolean s			= true;

            if(beginCell != null && endCell != null) {
                s = endCell.getBottomRow() != beginCell.getTopRow()
                        && beginCell.getColumn() != endCell.getColumn();
            }
            // The insert is refused when the selection ends inside a table and s is true. s stays
            // true when the start is outside a table, and otherwise only when the end cell differs
            // from the start in both row and column.
            if(endCell != null && tableCell != null && s) return;
        }
        DoorData doData = getActiveCellSheet();
        AttrTable doAttr = doData.getBinder().getAttrTable();

        BarcodeData info = new BarcodeData();
        info.loadContentFromVector((Vector) data, doAttr);
        info.renderText();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        float px = 0.0F, py = 0.0F;
        float w, h;
        if (view.getEditObject() != null && view.getEditObject().getObjectType() == 23) {
            // Inside an edit object of type 23 the code is inserted at 70% size. For example, 100
            // x 100 becomes 70 x 70.
            w = info.getImageWidth() * 0.7F;
            h = info.getImageHeight() * 0.7F;
        }
        else {
            w     = info.getImageWidth();
            h	  = info.getImageHeight();
        }

        ob.setSize(w, h);
        ActionList undo= null; 

        JalsaLioShape canvas		= getCurrentCanvas(); 
        if (ob.getApplicationType() == 1) {
            // editing is dereferenced here. Application type 1 therefore relies on getWord()
            // having returned an editor, because the table check above is skipped when it is null.
            ISolidObject[]		objs			= ShapeObjectUtils.getSelectedChildren(editing.getShapeMediator().getSelectedObjects());
            if (objs != null && objs.length == 1) {
                JalsaLioData sa			= editing.getContentHolder(); 
                // The canvas command is used only for type 1 with exactly one selected child, a
                // canvas, no smart-art data and a canvas that is not a smart-art canvas. Any other
                // case falls through to the placement below.
                if (canvas != null && sa == null) {
                    if (!canvas.isJalsaLioCan()) undo = BarcodeUtils.createAddCommand(this, canvas, ob);
                    else undo = null;
                } else undo = null;
            } else undo = null;
        } else undo = null;
        
        if (undo == null) { 
            // Both shown overloads of setBarCodePos centre and select the object, then always
            // return false, so one of the else branches always runs. A QR code is always passed
            // autoPosition true.
            if (setBarCodePos(ob, true, info.isCentered())) {}
            else if(canvas != null && !canvas.isJalsaLio()) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        // Without an undo entry, nothing is recorded and the state is not synchronised.
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入二维码");
            synchronizeState(ob);
        }
    }

    @Override
    public void insertBarCode(Object data) {
        TextEditor editing = getWord(); 
        if (editing != null) {
            long selStart			= editing.getSelectionStart();
            long selEnd				= editing.getSelectionEnd();
            DocumentModel doc			= editing.getDocument();
            ShapeNode beginCell			= TableHelper.getTableAt(selStart, doc);
            // With a collapsed selection this looks at the position just before the caret.
            ShapeNode endCell			= TableHelper.getTableAt(selEnd - 1, doc);
            ShapeNode tableCell			= TableHelper.getTableAt(selEnd, doc);
            boolean s			= true;

            if(beginCell != null && endCell != null) {
                s = endCell.getBottomRow() != beginCell.getTopRow()
                        && beginCell.getColumn() != endCell.getColumn();
            }
            if(endCell != null && tableCell != null && s) return;
        }
        BarcodeData info = new BarcodeData();
        info.loadFromVector((Vector) data);
        info.encodeAndLayout();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        ob.setSize(info.getImageWidth(), info.getImageHeight());

        ActionList undo= null; 

        JalsaLioShape canvas		= getCurrentCanvas(); 
        if (ob.getApplicationType() == 1) {
            ISolidObject[]		objs			= ShapeObjectUtils.getSelectedChildren(editing.getShapeMediator().getSelectedObjects());
            if (objs != null && objs.length == 1) {
                JalsaLioData sa			= editing.getContentHolder(); 
                // This checks isJalsaLio, where insertQrCode checks isJalsaLioCan.
                if (canvas != null && sa == null && !canvas.isJalsaLio()) {
                    undo = BarcodeUtils.createAddCommand(this, canvas, ob);
                } else undo = null;
            } else undo = null;
        } else undo = null;
        
        if (undo == null) { 
            if (setBarCodePos(ob, info.isTagFlag(), info.isCentered())) {}
            else if(canvas != null && !canvas.isJalsaLio()) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入条码");
            synchronizeState(ob);
        }
    }

    @Override
    public ISolidObject insertBarCode(Object data, long p) {
        BarcodeData info = new BarcodeData();
        info.loadFromVector((Vector) data);
        info.encodeAndLayout();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        ob.setSize(info.getImageWidth(), info.getImageHeight());

        ActionList undo= null; 

        if (setBarCodePos(ob, p, info.isTagFlag(), info.isCentered())) {}
        else {
            addObject(ob);
            JalsaLioShape canvas		= getCurrentCanvas(); 
            if(canvas != null && !canvas.isJalsaLio() ) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入条码");
            synchronizeState(ob);
        }
        return ob;
    }

    public ISolidObject insertBarCodeAt(Object data, TextCursor cursor) {
        BarcodeData info = new BarcodeData();
        info.loadFromVector((Vector) data);
        info.encodeAndLayout();

        // 设置公共信息
        ISolidObject ob = new ShapeObject(getActiveCellSheet(), 24, 1, null, this);
        ob.setLineOtherLib(ob.getLineInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getLineOtherLib(), false));
        ob.setFillAttLib(ob.getFillInfo().setAntialias(
                ob.getShareAttLib(), ob.getFillAttRow(), ob.getFillAttLib(), false));
        ob.setLockRatio(1);

        // 设置私有信息和初始大小
        ob.setDataByPointer(info);
        ob.setSize(info.getImageWidth(), info.getImageHeight());

        ActionList undo= null; 
        cursor.insertText("");
        long p = cursor.getCaret().getOffset();
        if (setBarCodePos(ob, p, info.isTagFlag(), info.isCentered())) {}
        else {
            addObject(ob);
            JalsaLioShape canvas		= getCurrentCanvas(); 
            if(canvas != null && !canvas.isJalsaLio() ) {
                undo		= BarcodeUtils.createAddCommand(this, canvas, ob);
            } else {
                undo		= addObject(ob);
                select(ob, true);
            }
        }
        if(undo != null) {
            fireUndoableEditUpdate(undo, "插入条码");
            synchronizeState(ob);
        }
        return ob;

    }

    @Override
    public boolean setBarCodePos(ISolidObject solid, boolean autoPosition, boolean center) {
        select(solid, true);
        Rectangle bounds = getViewPortSize();
        // Centres the shape in the viewport; autoPosition and center are not read. For example, a
        // viewport at x 0 with width 800 and a shape 200 wide gives x = 300. Float division keeps
        // half units for odd differences.
        solid.setBounds(bounds.x + (bounds.width - solid.getWidth()) / 2.0F,
                        bounds.y + (bounds.height - solid.getHeight()) / 2.0F,
                        solid.getWidth(),solid.getHeight());

        return false;
    }

    @Override
    public boolean setBarCodePos(ISolidObject solid, long p, boolean autoPosition, boolean center) {
        select(solid, true);
        Rectangle bounds = getViewPortSize();
        solid.setBounds(bounds.x + (bounds.width - solid.getWidth()) / 2.0F,
                        bounds.y + (bounds.height - solid.getHeight()) / 2.0F,
                        solid.getWidth(),solid.getHeight());

        return false;
    }

    @Override
    public void formatBarCode(ISolidObject sp) {
        Vector content = new Vector(12);

        content.add(0, false);
        ((BarcodeData) sp.getDataByPointer()).saveToVector(content);
        int type = sp.getApplicationType(); 
        DocumentController handler = null;
        TextEditor editor = null; 
        // Application types other than 0 to 3 leave handler null. Only type 1 passes the active
        // editor.
        switch (type) {
        case 2: 
            handler = (DocumentController) ReflectUtil.newInstance2("g.z.f.d");
            break;
        case 0: 
        case 3: 
            handler = (DocumentController) ReflectUtil.newInstance2("g.a4.m.f");
            break;
        case 1: 
            handler = (DocumentController) ReflectUtil.newInstance2("g.a9.g.g");
            editor = EditorHelper.getActiveEditor(application);
            break;
        }
        // saveToVector must put an Integer in slot 1 and, when it is 1, a BarcodeInfo in slot 2.
        // Otherwise the unboxing or the cast fails.
        if ((Integer)content.get(1) == 1) {
            new BarcodeInfoDialog(this.application.getSheetHost(), application, true, (BarcodeInfo)content.get(2), content, handler, type, sp, editor);
        }
        else {
            new BarCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, editor, sp);
        }
    }

    @Override
    public void formatQrCode(ISolidObject sp) {
        Vector content = new Vector(13);

        content.add(0, false);
        ((BarcodeData) sp.getDataByPointer()).saveContentToVector(content);
        int type = sp.getApplicationType(); 
        DocumentController handler = null;
        TextEditor editor = null; 
        DoorData doData = getActiveCellSheet();
        AttrTable doAttr = doData.getBinder().getAttrTable();

        switch (type) {
        case 2:
            handler = (DocumentController) ReflectUtil.newInstance2("g.z.f.d");
            break;
        case 0:
        case 3:
            handler = (DocumentController) ReflectUtil.newInstance2("g.a4.m.f");
            break;
        case 1:
            handler = (DocumentController) ReflectUtil.newInstance2("g.a9.g.g");
            editor = EditorHelper.getActiveEditor(application);
            break;
        }

        new QrCodeDialog(application, this.application.getSheetHost(), true, content, handler, type, editor, sp, doAttr);
    }

    @Override
    public void formatBarCode() {
        ISolidObject[]		objs			= getSelectedObjects();
        // getSelectedObjects() must not be null here. Only a single selection is handled, either a
        // type-24 object or a group with exactly one selected type-24 child.
        if(objs.length == 1) {
            if(objs[0].getObjectType() == 24) formatBarCode(objs[0]);
            else if(objs[0].isGroup()) {
                objs		= ((GroupShape)objs[0]).getSelectedObjects();
                if(objs != null && objs.length == 1 &&
                        objs[0].getObjectType() == 24) formatBarCode(objs[0]);
            }
        }
    }

    @Override
    public void formatQrCode() {
        ISolidObject[]		objs			= getSelectedObjects();
        if(objs.length == 1) {
            if(objs[0].getObjectType() == 24) formatQrCode(objs[0]);
            else if(objs[0].isGroup()) {
                objs		= ((GroupShape)objs[0]).getSelectedObjects();
                if(objs != null && objs.length == 1 &&
                        objs[0].getObjectType() == 24) formatQrCode(objs[0]);
            }
        }
    }

    @Override
    public void moveBarCode(TextEditor editor, ISolidObject sp) {

    }

    @Override
    public void setYutongMode(int index) {
        if (this instanceof app.barcode.ShapeEditor) EditorHelper.resetIndentIfNeeded(getWord());
        // Pending objects are applied under the old mode before it changes. true keeps endIndex so
        // the toggle below can compare against it.
        this.resetYutongMode(true);
        // Selecting the active mode again turns it off. For example, mode 2 followed by
        // setYutongMode(2) gives -1.
        if (index != endIndex) {
            endIndex = index;
        }
        else {
            endIndex = -1;
        }
        this.application.refresh();
        // Ink marking runs only in modes 2 and 6 and is ended for every other value, including -1.
        if (endIndex == 2 || endIndex == 6) this.startInkMark();
        else this.endInkMark();
        this.synchronizeState(getSelectedObjects());
    }

    @Override
    public int getYutongMode() {
        return this.endIndex;
    }

    @Override
    public void resetYutongMode() {
        this.resetYutongMode(false);
    }

    @Override
    public void resetYutongMode(boolean state) {
        if (yutongVector != null && yutongVector.size() > 0) {
            switch (this.endIndex) {
            case 1:   
            case 5:
                setGroupInText(this.yutongVector);
                break;
            case 2:
            case 6:
                int size = yutongVector.size(); 
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        ((ISolidObject)yutongVector.get(i)).setYutong(true);
                    }
                }
                break;
            case 3: 
            case 7: 
                setGroupInText(this.yutongVector);
                // Modes 3 and 7 need at least one selected object.
                this.getSelectedObjects()[0].setRecord(true);
                break;
            }
        }
        // Only a full reset clears the mode; the collected objects are always discarded.
        if (!state) this.endIndex = -1;
        this.resetYutongVector();
    }

    @Override
    public void setYutongCanceled() {
        // The edit is created before the mode reset and the removals below, and is ended only
        // after them.
        CompoundEdit compound = new BarcodeEditCommand(this, getSelectedObjects(), getSelectedObjects());
        // Passing -1 always leaves the mode at -1. It differs from any active mode, and when the
        // mode is already -1 the toggle also yields -1.
        this.setYutongMode(-1);
        // Read after the mode reset on purpose: in modes 2 and 6 resetYutongMode marks the
        // collected objects with setYutong(true), so they are removed by the loop below. Moving
        // this read or the reset changes which objects are deleted.
        ISolidObject[]			objects			= getModel().getCurrentObjects();
        // The selection is cleared before the marked objects are removed from the model.
        deSelectAll();
        if(objects != null && objects.length > 0) {
            for(int i = 0; i < objects.length; i++) {
                if(objects[i].isYutong()) {
                    compound.addEdit(getModel().removeObject(objects[i], 0));
                }
            }
        }
        compound.end();
        model.fireUndoableEditUpdate(compound, "清除");
        synchronizeState(objects);
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(getView(), objects, false));
    }

    @Override
    public void setGroupInText(Vector text) {

    }

    @Override
    public void addYutongVector(ISolidObject obj) {
        // Created on first use. Duplicates are kept, so an object added twice is processed twice.
        if (this.yutongVector == null) {
            yutongVector = new Vector();
        }
        yutongVector.add(obj);
    }

    @Override
    public void resetYutongVector() {
        this.resetYutongVector(false);
    }

    @Override
    public void resetYutongVector(boolean clear) {
        // Only with clear set and a non-empty vector are the saved objects reselected; the vector
        // is emptied in every case.
        if(clear) {
            int size = yutongVector != null ? yutongVector.size() : 0;
            if(yutongVector != null && size > 0) {
                deSelectAll(false);
                for(int i = 0; i < size; i++) {
                    // The selection must be in place first, because deleteSelectObjects removes
                    // whatever is selected.
                    select((ISolidObject) yutongVector.get(i), false, false, false);
                }
                if(this instanceof app.barcode.ShapeEditor) {
                    TextEditor word = getWord();
                    word.getViewController().refresh(word);
                    getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlagged(view, getSelectedObjects(), false));
                }else if(getAppType() == 2) {
                    ActionList  undo = deleteSelectObjects();
                    model.fireUndoableEditUpdate(undo, "清除");
                }
            }
        }
        if(yutongVector != null)
            yutongVector.clear();
    }

    @Override
    public Vector getYutongVector() {
        if(yutongVector == null) {
            yutongVector = new Vector();
        }
        return yutongVector;
    }

    @Override
    public boolean yutongPlay(ISolidObject[] selectedObjects) {
        // Plays only when exactly one object is selected and it is a record; true is returned for
        // such an object even when it is neither a group nor a CurveLine and no timer starts.
        if(selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isRecord()) {
            animatedObject = selectedObjects[0];
            if(animatedObject.isGroup()) {
                GroupShape2 group = (GroupShape2) animatedObject;
                animationLimit = group.getObjects().length;
                for(int i = 0; i < animationLimit; i++) {
                    // Every child is hidden first, so animationStep starting at 0 counts the
                    // children up to animationLimit.
                    group.getObjects()[i].setHide(1);
                }
                animationStep = 0;
                getDelayTimer(200).start();
                return true;
            }
            if(animatedObject.getShapeByPointer() instanceof CurveLine) {
                animationLimit = ((CurveLine) animatedObject.getShapeByPointer()).getSize();
                animationStep = 0;
                getDelayTimer(200).start();
            }
            return true;
        }
        return false;
    }

    /**
     * A single Swing Timer is reused and only its delay is updated, so repeated plays never add
     * another listener; it fires actionPerformed on this controller.
     */
    private Timer getDelayTimer(int delay) {
        if(animationTimer == null) {
            animationTimer = new Timer(delay, this);
        }else {
            animationTimer.setDelay(delay);
        }
        return animationTimer;
    }

    @Override
    public void startMark() {
        getView().setInkMark(true);
        // Only pen types 4, 10 and 11 turn the isf flag on.
        setIsfMark(markPenType == 4 || markPenType == 10 || markPenType == 11);
    }

    @Override
    public void endMark() {
        getMarkState().eventTime = 0;
        if(getView().isInsertMark()) {
            endInkMark();
        }
        getView().setInkMark(false);
        if(isSelectMarkMode()) {
            setSelectMarkMode(false, false);
        }
        if(getMarkRubberMode()) {
            setMarkRubberMode(false, false);
        }
        application.getActionManager().setSelectedFlag(527, false);
        synchronizeState(getSelectedObjects());
        getMarkState().active2 = true;
    }

    @Override
    public void startInkMark() {
        application.getSelectionState().resetButton();
        application.getSelectionState().resetButton();
        application.getActionManager().setSelectedFlag(527, false);
        application.getCommands().dispatch(23, null);
        startMark();
        deSelectAll();
        getView().setInsertMark(true);
        application.setInkMarkState(1);
        setSelectMarkMode(false, false);
        setMarkRubberMode(false, false);
        application.updateInkButtons(new int[]{1, 0, 5});
        resetCursor();
    }

    /**
     * 结束笔迹编辑模式
     */
    @Override
    public void endInkMark() {
        // Does nothing unless ink marking is on, or while yutong mode is 2 or 6.
        if(!view.isInkMark() || getYutongMode() == 2 || getYutongMode() == 6)
            return;
        getView().setInsertMark(false);
        getView().setIsfMark(false);
        setSelectMarkMode(false);
        setMarkRubberMode(false, false);
        application.getActionManager().setSelectedFlag(527, false);
        application.setInkMarkState(0);
        application.setInkToolBarVisible(false);
        application.restoreEditState();
        synchronizeState(getSelectedObjects());
    }

    @Override
    public void setSelectMarkMode(boolean flag) {
        setSelectMarkMode(flag, true);
    }

    @Override
    public void setSelectMarkMode(boolean flag, boolean changeState) {
        this.inkMarking = flag;
        if(changeState) {
            if(getView().isInsertMark()) {
                getView().setInsertMark(false);// 当时选择拨片时，要关闭插入新笔迹状态
            }
            if(flag) {
                // Keeps only bit 2 of the ink state, leaves insert mode when bit 1 is set, then
                // sets bit 4; for example state 3 becomes 6.
                int i = application.getInkMarkState() & 2;
                if((application.getInkMarkState() & 1) != 0)
                    application.exitInkInsert();
                application.setInkMarkState(4 + i);
                startMark();
                setMarkRubberMode(false, false);
            }else if((application.getInkMarkState() & 4) != 0) {
                endMark();
            }else {
                endMark();
            }
        }
    }

    @Override
    public boolean isSelectMarkMode() {
        return inkMarking;
    }

    @Override
    public void setMarkPenType(int type) {
        application.getCommands().dispatch(23, null);
        // Stored before startMark because startMark reads markPenType to choose the isf flag.
        markPenType = type;
        startMark();
        if(!getView().isInsertMark())
            startInkMark();
        else
            resetCursor();// 选择固定笔/荧光笔状态下，当在改变笔型式，重设鼠标形状
        setSelectMarkMode(false, false);
        setMarkRubberMode(false, false);
        getMarkState().active2 = true;
        getMarkState().eventTime -= 2000L;
    }

    @Override
    public void setIsfMark(boolean isf) {
        getView().setIsfMark(isf);
    }

    @Override
    public boolean isIsfMark() {
        return getView().isIsfMark();
    }

    @Override
    public boolean isInkMark() {
        return getView() == null ? false : getView().isInkMark();
    }

    @Override
    public int getMarkPenType() {
        return markPenType;
    }

    @Override
    public Object getMarkTexture() {
        // In a yutong mode above 0, other than 2 and 6, the colour and width come from this
        // controller's own fields and the shared mark settings are left untouched; the setters and
        // getters below follow the same rule.
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6)
            return color;
        int flag = application.getMarkSettings().getPenColor();
        if(markPenType == 3 || markPenType == 12) {
            flag = application.getMarkSettings().getHighlighterColor();
        }else if(markPenType == 4) {
            flag = application.getMarkSettings().getPen4Color();
        }else if(markPenType == 10) {
            flag = application.getMarkSettings().getPen10Color();
        }else if(markPenType == 11) {
            flag = application.getMarkSettings().getPen11Color();
        }
        // Colour settings are stored as ints: -1 stands for Boolean.FALSE, -3 for Boolean.TRUE,
        // and -2 for the default colour (yellow for pen types 3 and 12, black for the rest); any
        // other value is taken as an RGB int.
        if(flag == -1) return false;
        if(flag == -3) return true;
        if(flag == -2) return markPenType == 3 || markPenType == 12 ? Color.YELLOW : Color.black;
        return new Color(flag);
    }

    @Override
    public void setMarkTexture(Object obj) {
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6) {
            color = obj;
        }else {
            // The in-progress ink is inserted before the setting is written, while the old value
            // is still in effect.
            if(isInkMark())
                getView().insertInkMarkNow();
            // Stays -2 unless obj is a Color or one of the two Boolean constants, and in that case
            // no setting is written.
            int value = -2;
            if(obj instanceof Color)
                value = ((Color) obj).getRGB();
            else if(obj == Boolean.FALSE)
                value = -1;
            else if(obj == Boolean.TRUE)
                value = -3;
            if(value != -2) {
                // Pen type 1 writes the pen colour, types 4, 10 and 11 write their own slots, and
                // every other type writes the highlighter colour.
                if(markPenType == 1)
                    application.getMarkSettings().setPenColor(value);
                else if(markPenType == 4)
                    application.getMarkSettings().setPen4Color(value);
                else if(markPenType == 10)
                    application.getMarkSettings().setPen10Color(value);
                else if(markPenType == 11)
                    application.getMarkSettings().setPen11Color(value);
                else
                    application.getMarkSettings().setHighlighterColor(value);
            }
        }
        // Moves the handler's recorded event time back 2000 ms after each setting change; endMark
        // sets it to 0.
        getMarkState().eventTime -= 2000L;
    }

    @Override
    public void setMarkLineStyle(int style) {
        // Out-of-range styles are ignored, which keeps the getMarkLineWidth table index within 0
        // to 8.
        if(style < 0 || style > 8)
            return;
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6) {
            lineWidth = style;
        }else {
            if(isInkMark())
                getView().insertInkMarkNow();
            if(markPenType == 1) {
                application.getMarkSettings().setPenLineStyle(style);
            }else if(markPenType == 4) {
                application.getMarkSettings().setPen4LineStyle(style);
            }else if(markPenType == 10) {
                application.getMarkSettings().setPen10LineStyle(style);
            }else if(markPenType == 11) {
                application.getMarkSettings().setPen11LineStyle(style);
            }else {
                application.getMarkSettings().setHighlighterLineStyle(style);
            }
            getMarkState().eventTime -= 2000L;
        }
    }

    @Override
    public void setMarkLineStyle(int index, boolean reset, AppContext2 ac) {
        if(!reset)
            setMarkLineStyle(index);
        // With a unified style only the pen and highlighter styles are written, whatever the
        // current pen type; the 0 to 8 range check applies only through the single-argument path.
        if(ac.isUnifiedMarkStyle()) {
            ac.getMarkSettings().setPenLineStyle(index);
            ac.getMarkSettings().setHighlighterLineStyle(index);
        }else {
            if(isInkMark())
                getView().insertInkMarkNow();
            if(markPenType == 1) {
                ac.getMarkSettings().setPenLineStyle(index);
            }else if(markPenType == 4) {
                ac.getMarkSettings().setPen4LineStyle(index);
            }else if(markPenType == 10) {
                ac.getMarkSettings().setPen10LineStyle(index);
            }else if(markPenType == 11) {
                ac.getMarkSettings().setPen11LineStyle(index);
            }else {
                ac.getMarkSettings().setHighlighterLineStyle(index);
            }
        }
        getMarkState().eventTime -= 2000L;
    }

    @Override
    public int getMarkLineStyle() {
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6)
            return lineWidth;
        if(markPenType == 1)
            return application.getMarkSettings().getPenLineStyle();
        else if(markPenType == 4)
            return application.getMarkSettings().getPen4LineStyle();
        else if(markPenType == 10)
            return application.getMarkSettings().getPen10LineStyle();
        else if(markPenType == 11)
            return application.getMarkSettings().getPen11LineStyle();
        else
            return application.getMarkSettings().getHighlighterLineStyle();
    }

    @Override
    public double getMarkLineWidth() {
        // values above 10 hold a width in thousandths, smaller ones index the width table
        int pen = application.getMarkSettings().getPenLineStyle();
        // The first setting above 10 is returned whatever the current pen type, checked in the
        // order pen, highlighter, pen 4, pen 10, pen 11; for example a stored 2250 returns 2.25.
        if(pen > 10)
            return pen / 1000.0;
        int highlighter = application.getMarkSettings().getHighlighterLineStyle();
        if(highlighter > 10)
            return highlighter / 1000.0;
        int pen4 = application.getMarkSettings().getPen4LineStyle();
        if(pen4 > 10)
            return pen4 / 1000.0;
        int pen10 = application.getMarkSettings().getPen10LineStyle();
        if(pen10 > 10)
            return pen10 / 1000.0;
        int pen11 = application.getMarkSettings().getPen11LineStyle();
        if(pen11 > 10)
            return pen11 / 1000.0;
        // Entries 0 to 8 are widths for style indices 0 to 8, the range setMarkLineStyle(int)
        // accepts; for example style 4 gives 1.5 and style 8 gives 6.
        double[] width = {0.25, 0.5, 0.75, 1f, 1.5f, 2.25f, 3, 4.5f, 6};
        if(getYutongMode() > 0 && getYutongMode() != 2 && getYutongMode() != 6)
            return width[lineWidth];
        // Each pen type indexes the table with its own stored style, and every type other than 1,
        // 4, 10 and 11 uses the highlighter style; a highlighter style of -1 returns 6.0 without
        // using the table.
        if(markPenType == 1)
            return width[pen];
        else if(markPenType == 4)
            return width[pen4];
        else if(markPenType == 10)
            return width[pen10];
        else if(markPenType == 11)
            return width[pen11];
        else if(highlighter == -1)
            return 6.0;
        else
            return width[highlighter];
    }

    @Override
    public void setMarkRubberMode(boolean flag) {
        setMarkRubberMode(flag, true);
    }

    @Override
    public void setMarkRubberMode(boolean rubber, boolean reset) {
        lineEditing = rubber;
        application.getCommands().dispatch(23, null);
        if(reset) {
            getMarkState().active2 = true;
            if((application.getInkMarkState() & 4) != 0) {
                setSelectMarkMode(false, false);
                // Subtracting 4 clears only bit 4, because the test above ensures it is set; for
                // example 6 becomes 2.
                application.setInkMarkState(application.getInkMarkState() - 4);
            }
        }
        // Actions 366 and 367 stay disabled for as long as rubber mode is on.
        application.getActionManager().setEnabled3(366, !rubber);
        application.getActionManager().setEnabled3(367, !rubber);
    }

    @Override
    public boolean getMarkRubberMode() {
        return lineEditing;
    }

    @Override
    public void setMarkHide(boolean flag, boolean after) {
    }

    @Override
    public boolean isMarkHide() {
        return false;
    }

    @Override
    public void hideMarkByAlternativeAuthor(String author, boolean hide) {
        // A null author never matches because equals(null) is false.
        ISolidObject[] current = getModel().getCurrentObjects();
        if(current != null) {
            for(ISolidObject cur : current)
                if(cur.isInkMark()) {
                    String alt = ShapeUtils.normalizeAuthor(cur.getAlternativeText());
                    if(alt != null && alt.equals(author)) {
                        cur.setHide(hide ? 1 : 0);
                    }
                }
        }
    }

    @Override
    public void hideMarkByAlternativeAuthor(String au, boolean flag, boolean after) {
    }

    @Override
    public List getAllAuthorByAlternative() {
        ISolidObject[] current = getModel().getCurrentObjects();
        // Authors are de-duplicated through the set, so the returned list has no fixed order; it
        // is empty, never null, when nothing matches.
        HashSet authorSet = new HashSet();
        List<String> authorList = new ArrayList();
        if(current != null) {
            for(ISolidObject cur : current) {
                if(cur.isInkMark()) {
                    String Alternative = ShapeUtils.normalizeAuthor(cur.getAlternativeText());
                    if(Alternative != null && !"".equals(Alternative)) {
                        authorSet.add(Alternative);
                    }
                }
            }
            if(authorSet.size() > 0) {
                final Object[] array = authorSet.toArray();
                for(int i = 0; i < array.length; i++) {
                    authorList.add(array[i].toString());
                }
            }
        }
        return authorList;
    }

    @Override
    public boolean isMarkHide(String author) {
        ISolidObject[] current = getModel().getCurrentObjects();
        // The first ink mark by this author decides the answer, and later marks by the same author
        // are not looked at.
        for(ISolidObject cur : current) {
            if(cur.isInkMark() ) {
                String Alternative = ShapeUtils.normalizeAuthor(cur.getAlternativeText());
                if(Alternative != null && !"".equals(Alternative)) {
                    if(author.equals(Alternative)) {
                        if(cur.getHide() == 1) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setObjectsHideByAuthor(String author, boolean hide) {
        ISolidObject[] current = getModel().getCurrentObjects();
        for(int i = 0; i < current.length; i++) {
            String Alternative = (String) current[i].getOthersIDByPointer(24, 32696);
            if(Alternative.equals(author)) {
                current[i].setHide(hide ? 1 : 0);
            }
        }
    }

    /**
     * Returns null when there is no view; setMouseEndTime, endMark and the setters above call it
     * without a check.
     */
    public ShapeMouseHandler getMarkState() {
        if(view == null)
            return null;
        return ((ShapeEditView) view).getMouseHandler();
    }

    @Override
    public app.shape.edit.ShapeEditor getUndoEditKit() {
        if(undoKit == null) {
            undoKit = new ShapeEditor(this);
        }
        return undoKit;
    }

    @Override
    public void showVerifySealDialog()
    {

    }

    @Override
    public void setDrawComponent(int type) {
        ShapeView view = getView();
        // Edit mode 0, or mode 1 outside app type 2, only leaves line editing; every other mode
        // stops the editor.
        if(view.getEditMode() == 0 || (view.getEditMode() == 1 && view.getAppType() != 2)) {
            if(view.isLineEdit()) {
                view.setLineEdit(false);
                fireChangeEvent();
            }
        }else {
            view.stopEdit();
        }
    }

    @Override
    public void resetEditorBounds() {
        getView().resetEditorBounds();
    }

    public void scheduleRefresh() {
        // Locked because the check and the update of cursorType must not interleave between
        // callers.
        synchronized(this) {
            // -1 means nothing is pending: the first call queues this runnable on the event thread
            // once and marks it 1, later calls do nothing while it stays 1, and any other value
            // resets the editor bounds at once.
            if(cursorType == -1) {
                cursorType = 1;
                SwingUtilities.invokeLater(this);
            }else if(cursorType != 1) {
                if(view != null)
                    view.resetEditorBounds();
            }
        }
    }

    @Override
    public void setObjectSelected(boolean flag) {
        dirty = flag;
    }

    @Override
    public boolean isObjectSelect() {
        return dirty;
    }

    @Override
    public ActionList clearContent(ISolidObject object) {
        return null;
    }

    @Override
    public CompoundEdit clearFormat(ISolidObject object) {
        return null;
    }

    @Override
    public SheetComponent insertTable(int colCount, int rowCount, boolean redo) {
        return null;
    }

    @Override
    public void disposeTableEditor() {
        stopTableEdit();
    }

    @Override
    public void stopTableEdit() {
        stopTableEdit(false);
    }

    @Override
    public void stopTableEdit(boolean action) {
        // Only edit mode 3 is stopped here.
        if(view != null && view.getEditMode() == 3)
            view.stopEdit();
    }

    @Override
    public void stopMedia() {

    }

    @Override
    public boolean text2TextBox() {
        return false;
    }

    @Override
    public void updateHolder(ISolidObject[] selectedObjects, int flag) {

    }

    @Override
    public void showChartToolTip(MouseEvent event) {
        if(getMarkState() == null || (getMarkState() != null && getMarkState().isInputLocked()))
            return;
        ISolidObject currentChart = getMarkState().getHitResult().getHitObject();
        if(currentChart != null && currentChart.getObjectType() == 3) {
            if(currentChart.getDataByPointer() instanceof EditController) {
                EditController controller = (EditController) currentChart.getDataByPointer();
                if(controller == null || controller.isEditing() || controller.isModified())
                    return;
                doc.edit.ShapeEditor tool = controller.getTool();
                // Captured before translatePoint changes the event, so the tip appears at the
                // original mouse position.
                Point currentPoint = event.getPoint();
                double scale = view.getViewScale();
                Point2D pt = view.getViewLocation();
                // move the event into the chart's own coordinates
                int mousePositonX = -(int) (currentChart.getX() * scale + pt.getX());
                int mousePositonY = -(int) (currentChart.getY() * scale / view.getWHScale() + pt.getY());
                event.translatePoint(mousePositonX, mousePositonY);
                String description = tool.describeEvent(event, null);
                if(description != null) {
                    TipPanel tip = EditorHelper.getDrawingService();
                    tip.showTimedTip(description, (ShapeEditView) getView(), currentPoint, 500);
                }
            }
        }else if(currentChart != null && currentChart.getObjectType() == 22) {
            ISolidObject[] objects = currentChart.getObjects();
            if(objects != null) {
                ISolidObject temp = null;
                // Children are tested from last to first, and the first whose scaled text
                // rectangle contains the mouse is used.
                for(int i = objects.length - 1; i >= 0; i--) {
                    if(objects[i] != null && objects[i].getShapeByPointer() != null) {
                        Rectangle2D textRect = objects[i].getShapeByPointer().getTextSize();
                        double scale = view.getViewScale();
                        Rectangle rect = new Rectangle();
                        rect.setFrame(textRect.getX() * scale + view.getViewLocation().getX(),
                                textRect.getY() * scale / view.getWHScale() + view.getViewLocation().getY(),
                                textRect.getWidth() * scale, textRect.getHeight() * scale / view.getWHScale());
                        if(rect.contains(event.getPoint())) {
                            temp = objects[i];
                            break;
                        }
                    }
                }
                if(temp != null) {
                    if(temp.getObjectType() == 3 && temp.getDataByPointer() instanceof EditController) {
                        EditController controller = (EditController) temp.getDataByPointer();
                        if(controller == null || controller.isEditing() || controller.isModified())
                            return;
                        doc.edit.ShapeEditor tool = controller.getTool();
                        Point currentPoint = event.getPoint();
                        double scale = view.getViewScale();
                        Point2D pt = view.getViewLocation();
                        int mousePositonX = -(int) (temp.getX() * scale + pt.getX());
                        int mousePositonY = -(int) (temp.getY() * scale / view.getWHScale() + pt.getY());
                        event.translatePoint(mousePositonX, mousePositonY);
                        String description = tool.describeEvent(event, null);
                        if(description != null) {
                            TipPanel tip = EditorHelper.getDrawingService();
                            tip.showTimedTip(description, (ShapeEditView) getView(), currentPoint, 500);
                        }
                    }else {
                        // A hit child that is not a type 3 chart hides any type 10 tip unless tips
                        // are suppressed.
                        TipPanel tip = EditorHelper.getDrawingService();
                        if(!tip.isSuppressed())
                            tip.hideIfType(10);
                    }
                }
            }
        }else {
            TipPanel tip = EditorHelper.getDrawingService();
            if(!tip.isSuppressed())
                tip.hideIfType(10);
        }
    }

    @Override
    public void hideChartToolTip() {
        if(getMarkState() == null){
            return;
        }
        ISolidObject currentChart = getMarkState().getHitResult().getHitObject();
        if(currentChart != null && currentChart.getObjectType() == 3) {
            TipPanel tip = EditorHelper.getDrawingService();
            if(!tip.isSuppressed())
                tip.hideIfType(10);
        }else if(currentChart != null && currentChart.getObjectType() == 22) {
            ISolidObject[] objects = currentChart.getObjects();
            if(objects != null) {
                // The tip is hidden once for every type 3 child of a type 22 object.
                for(int i = objects.length - 1; i >= 0; i--) {
                    if(objects[i] != null && objects[i].getObjectType() == 3) {
                        TipPanel tip = EditorHelper.getDrawingService();
                        if(!tip.isSuppressed())
                            tip.hideIfType(10);
                    }
                }
            }
        }
    }

    @Override
    public int getDocFieldCount() {
        return 0;
    }

    @Override
    public void setDocFieldCount(int count) {

    }

    @Override
    public boolean isMouseInEditor() {
        return false;
    }

    @Override
    public void setMouseEndTime(long time1) {
        getMarkState().eventTime = time1;
    }

    @Override
    public void method_setMouseMoveObject() {
        if(((ShapeEditView) ShapeUtils.editorView).getMouseHandler() != null)
            ((ShapeEditView) ShapeUtils.editorView).getMouseHandler().onFocusChanged(true);
    }

    @Override
    public Object handleLink(int type, Object... args) {
        return null;
    }

    @Override
    public void processMacroComponentForRefreshView(boolean refreshAll) {
        ShapeView view = getView();
        if(view == null)
            return;
        // Level -1 refreshes everything, otherwise level 101 is passed.
        getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(view, getModel().getCurrentObjects(), false, refreshAll ? -1 : 101));
    }

    @Override
    public void setFormatsheetID(int sheetID) {
        copiedSheetId = sheetID;
    }

    @Override
    public int getFormatsheetID() {
        return copiedSheetId;
    }

    @Override
    public void parentGainFocus(boolean focus) {

    }

    @Override
    public void processContentBeforeClone(ClipItem ci, ISolidObject[] selectedObjects, int flag) {
        if(selectedObjects == null) return;
        // Stays -1 unless the clip's assistant is a SolidObjectGroup, and then no range is set on
        // the nodes.
        int index = -1;
        Handler2 assist = ci.getAssistant();
        if(assist instanceof SolidObjectGroup) {
            index = ((SolidObjectGroup) assist).getIndex();
        }
        List objectNodeList = new ArrayList<>();
        Document2 dataBinder = ci.getDataBinder();
        for(int i = 0; i < selectedObjects.length; i++) {
            ISolidObject[] shapeObjects;
            // For composite selections only the direct children are scanned for JalsaLio data.
            if(selectedObjects[i].isComposite()) {
                shapeObjects = selectedObjects[i].getObjects();
            }else {
                shapeObjects = new ISolidObject[] { selectedObjects[i] };
            }
            for(int j = 0; j < shapeObjects.length; j++) {
                SolidContentInterface cbox = shapeObjects[j].getDataByPointer();
                if(cbox != null && cbox instanceof JalsaLioData) {
                    JalsaLioData sa = (JalsaLioData) cbox;
                    RowSpanElement re = sa.getContent();
                    // Each node is created against the clip's data binder from the JalsaLio
                    // element.
                    ViewFilter tbox = (ViewFilter) sa.activeEditor().getNodeFactory().createNode(dataBinder, re);
                    objectNodeList.add(tbox);
                }
            }
        }
        int size = objectNodeList.size();
        // Text nodes are set on the clip only when at least one JalsaLio node was found.
        if(size > 0) {
            Handler2[] texts = new Handler2[size];
            for(int i = 0; i < size; i++) {
                texts[i] = (Handler2) objectNodeList.get(i);
                if(index != -1 && texts[i] instanceof ObjectNode) {
                    ((ObjectNode) texts[i]).setRange(index, ci.getSourceSheetID());
                }
            }
            ci.setTextObjectNodes(texts);
        }

    }

    @Override
    public ActionList processContentAfterClone(final ClipItem clipItem, final ISolidObject[] objects, final int type, final ColorPalette colorPalette, final int[] indexes) {
        return null;
    }

    @Override
    public DragDropHandler getAutoShapeDrag() {
        return null;
    }

    @Override
    public DragDropHandler getAutoShapeDrag(final ShapeView shapeView) {
        return this.getAutoShapeDrag();
    }

    @Override
    public ActionList moveShapeLeaf(final ISolidObject[] objects, final int direction) {
        return null;
    }

    @Override
    public ActionList moveShapeLeaf(final ISolidObject[] objects, final int direction, final Point point) {
        return null;
    }

    @Override
    public Rectangle getViewPortSize() {
        return null;
    }

    @Override
    public void restoreFocus() {
        synchronized (this) {
            // cursorType -1 means no request is pending. Setting it to 0 before invokeLater makes
            // repeated calls collapse into one deferred run until run resets it to -1.
            if (this.cursorType == -1) {
                this.cursorType = 0;
                SwingUtilities.invokeLater(this);
            }
            else if (this.cursorType != 0 && this.view != null && this.view.getEditor() != null) {
                this.view.getEditor().requestFocusInWindow();
            }
        }
    }

    @Override
    public void changeTextAction(final ISolidObject solidObject) {
        // Connectors are refreshed only after the object's first paint.
        if (!solidObject.isFirstPaint()) {
            AttLibUtil.refreshConnectors(new ISolidObject[] { solidObject }, false);
        }
    }

    @Override
    public synchronized void run() {
        if (this.getView() == null) {
            // With no view the pending request is dropped. The state is still reset, so a later
            // restoreFocus can queue again.
            this.cursorType = -1;
            return;
        }
        if (this.cursorType == 0) {
            if (this.view.getEditor() != null) {
                this.view.getEditor().requestFocusInWindow();
            }
            else {
                ((Component)this.view).requestFocusInWindow();
            }
        }
        else if (this.cursorType == 1) {
            this.view.resetEditorBounds();
            ((Component)this.view).repaint();
        }
        // Every path ends idle, so the next restoreFocus schedules a fresh run.
        this.cursorType = -1;
    }

    @Override
    public void mouseRelease() {
        // Without mark state there is no hit to show tips for. The link and media passes both run
        // on the same hit.
        if (this.getMarkState() == null) {
            return;
        }
        final ShapeCursor hitResult = this.getMarkState().getHitResult();
        final ISolidObject object = hitResult.getObject();
        final ISolidObject secondaryObject = hitResult.getSecondaryObject();
        this.showLinkTip(object, secondaryObject);
        this.showMediaLinkTip(object, secondaryObject);
    }

    private void showLinkTip(final ISolidObject object, final ISolidObject secondaryObject) {
        // The secondary object's link takes precedence over the primary's. No tip is shown for a
        // selected object whose content is a supported object or an editable chart, or a protected
        // object in the primary case.
        if (this.view.getAppType() != 2 && (object == null || ShapeUtils.isSelectableFor(this.application, object)) && (secondaryObject == null || ShapeUtils.isSelectableFor(this.application, secondaryObject))) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            if (object != null && (object.getHyperLinkByPointer() != null || (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null))) {
                if (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null) {
                    if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showSmartTip(this.getView(), secondaryObject, 700);
                }
                else {
                    if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object) || ShapeUtils.isObjectProtected(this.view, object))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showSmartTip(this.getView(), object, 700);
                }
                // This marks the tip as shown, so moveOut won't show it again for the same target.
                this.autoFit = false;
            }
        }
    }

    private void showMediaLinkTip(final ISolidObject object, final ISolidObject secondaryObject) {
        if (this.view.getAppType() != 0 && (object == null || ShapeUtils.isMediaSupported(object)) && (secondaryObject == null || ShapeUtils.isMediaSupported(secondaryObject))) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            if (object != null && (ShapeUtils.getMediaLink(object) != null || (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null))) {
                if (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null) {
                    if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showShapeInfoTip(this.getView(), secondaryObject, 700);
                }
                else {
                    if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                        return;
                    }
                    EditorHelper.getDrawingService().showShapeInfoTip(this.getView(), object, 700);
                }
                // This marks the media tip as shown, so moveOutForMedia won't show it again for
                // the same target.
                this.autoScale = false;
            }
        }
    }

    @Override
    public void moveOut(final boolean exited) {
        if (this.getMarkState() == null) {
            return;
        }
        final ShapeCursor hitResult = this.getMarkState().getHitResult();
        final ISolidObject object = hitResult.getObject();
        final ISolidObject secondaryObject = hitResult.getSecondaryObject();
        ISolidObject target = object;
        boolean leave = exited;
        // A type-21 object hit on its own, without a hyperlink, counts as leaving. Both tip passes
        // get no target and exited true.
        if (object != null && object.getObjectType() == 21 && secondaryObject == null && object.getHyperLinkByPointer() == null) {
            target = null;
            leave = true;
        }
        this.moveOut(leave, target, secondaryObject);
        this.moveOutForMedia(leave, target, secondaryObject);
    }

    @Override
    public void moveOut(final boolean exited, final ISolidObject object, final ISolidObject secondaryObject) {
        // Link tips are skipped for app type 2, and both hit objects must be selectable.
        if (this.view.getAppType() != 2 && (object == null || ShapeUtils.isSelectableFor(this.application, object)) && (secondaryObject == null || ShapeUtils.isSelectableFor(this.application, secondaryObject))) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            if (this.getMarkState().isInputLocked()) {
                return;
            }
            // This must run before autoFit is read. A new hover target resets autoFit to true so
            // that target's tip can show.
            this.updateLinkObject(object, secondaryObject);
            final int handleType = this.getMarkState().getHitResult().getHandleType();
            if (exited) {
                if (!this.autoFit && object != null && (object.getHyperLinkByPointer() != null || (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null)) && !this.getView().isLineEdit()) {
                    // The hit object is cleared only if a tip was shown for it and the view is not
                    // in line edit.
                    this.getMarkState().getHitResult().setObject(null);
                }
                EditorHelper.getDrawingService().hideIfType(6);
                if (object != null) {
                    EditorHelper.getDrawingService().hideIfType(2);
                }
                this.autoFit = true;
            }
            else if (object != null && (object.getHyperLinkByPointer() != null || (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null))) {
                if (this.autoFit) {
                    if (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null) {
                        // Handle type 12 suppresses the tip and leaves autoFit true, so the tip
                        // can still appear on a later move.
                        if (handleType == 12) {
                            this.autoFit = true;
                            EditorHelper.getDrawingService().hideIfType(6);
                            return;
                        }
                        if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                            return;
                        }
                        EditorHelper.getDrawingService().showSmartTip(this.getView(), secondaryObject, 700);
                    }
                    else if (object != null && object.getHyperLinkByPointer() != null) {
                        if (handleType == 12) {
                            this.autoFit = true;
                            EditorHelper.getDrawingService().hideIfType(6);
                            return;
                        }
                        if (object != null && object.getDataByPointer() != null && object.isSelected()) {
                            return;
                        }
                        // Only this branch clears the previous tip before showing the new one.
                        EditorHelper.getDrawingService().hideTip();
                        EditorHelper.getDrawingService().showSmartTip(this.getView(), object, 700);
                    }
                    this.autoFit = false;
                }
            }
            else {
                EditorHelper.getDrawingService().hideIfType(6);
                this.autoFit = true;
            }
            if (exited) {
                if (handleType == 12) {
                    this.autoFit = true;
                    EditorHelper.getDialogFactoryAlt().closeDialog(6);
                }
                this.anchorObject = null;
            }
            else if (this.anchorObject == null) {
                if (handleType == 12) {
                    this.autoFit = true;
                    EditorHelper.getDialogFactoryAlt().closeDialog(6);
                }
                this.anchorObject = secondaryObject;
            }
            else if (this.anchorObject != secondaryObject) {
                this.moveOut(true, object, secondaryObject);
            }
        }
    }

    @Override
    public void moveOutForMedia(final boolean exited, final ISolidObject object, final ISolidObject secondaryObject) {
        // Media tips are skipped for app type 0. Unlike moveOut, this pass checks neither
        // selectability nor the input lock.
        if (this.view.getAppType() != 0) {
            if (this.application.getSelectionState().index == -1 && !EditorHelper.isAutoSpacing(this.application)) {
                return;
            }
            this.updateMediaLinkObject(object, secondaryObject);
            if (exited) {
                if (!this.autoScale && object != null && (ShapeUtils.getMediaLink(object) != null || (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null)) && !this.getView().isLineEdit()) {
                    this.getMarkState().getHitResult().setObject(null);
                }
                EditorHelper.getDrawingService().hideIfType(11);
                this.autoScale = true;
            }
            else if (object != null && (ShapeUtils.getMediaLink(object) != null || (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null))) {
                if (this.autoScale) {
                    if (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null) {
                        if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                            return;
                        }
                        EditorHelper.getDrawingService().showShapeInfoTip(this.getView(), secondaryObject, 700);
                    }
                    else if (object != null && ShapeUtils.getMediaLink(object) != null) {
                        if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                            return;
                        }
                        EditorHelper.getDrawingService().showShapeInfoTip(this.getView(), object, 700);
                    }
                    this.autoScale = false;
                }
            }
            else {
                EditorHelper.getDrawingService().hideIfType(11);
                this.autoScale = true;
            }
            if (exited) {
                this.lastMediaObject = null;
            }
            else if (this.lastMediaObject == null) {
                this.lastMediaObject = secondaryObject;
            }
            else if (this.lastMediaObject != secondaryObject) {
                this.moveOut(true, object, secondaryObject);
            }
        }
    }

    private void updateLinkObject(final ISolidObject object, final ISolidObject secondaryObject) {
        if (secondaryObject != null && secondaryObject.getHyperLinkByPointer() != null) {
            if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                return;
            }
            if (secondaryObject != this.hoverObject) {
                this.autoFit = true;
                this.hoverObject = secondaryObject;
            }
        }
        else if (object != null && object.getHyperLinkByPointer() != null) {
            if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                return;
            }
            if (object != this.hoverObject) {
                this.autoFit = true;
                this.hoverObject = object;
            }
        }
    }

    private void updateMediaLinkObject(final ISolidObject object, final ISolidObject secondaryObject) {
        if (secondaryObject != null && ShapeUtils.getMediaLink(secondaryObject) != null) {
            if (secondaryObject != null && secondaryObject.getDataByPointer() != null && secondaryObject.isSelected() && (ShapeObjectUtils.isSupportedObject(secondaryObject) || ObjectRenderUtil.isEditableChart(secondaryObject))) {
                return;
            }
            if (secondaryObject != this.dragObject) {
                this.autoScale = true;
                this.dragObject = secondaryObject;
            }
        }
        else if (object != null && ShapeUtils.getMediaLink(object) != null) {
            if (object != null && object.getDataByPointer() != null && object.isSelected() && (ShapeObjectUtils.isSupportedObject(object) || ObjectRenderUtil.isEditableChart(object))) {
                return;
            }
            if (object != this.dragObject) {
                this.autoScale = true;
                this.dragObject = object;
            }
        }
    }

    @Override
    public void insertTemplate(final IBaseShape shape, final Point2D point2D, final boolean flag, final ISolidObject[] objects) {
        this.getMarkState().dropShape(shape, point2D, flag, objects);
    }

    @Override
    public CompoundEdit getStateUndoEdit(final ISolidObject[] objects, final ISolidObject[] otherObjects) {
        return new BarcodeEditCommand(this, objects, otherObjects);
    }

    @Override
    public CompoundEdit getStateUndoEdit(final ISolidObject[] objects, final ISolidObject[] otherObjects, final boolean flag) {
        return new BarcodeEditCommand(this, objects, otherObjects, flag);
    }

    @Override
    public Command getSolidObjectUndoEdit(final ISolidObject[] objects) {
        return new ShapeSnapshot(this, objects);
    }

    @Override
    public Command getSolidObjectUndoEdit(final ISolidObject[] objects, final int type) {
        return new ShapeSnapshot(this, objects, type);
    }

    @Override
    public Command getLineEditUndo(final ISolidObject solidObject, final float value) {
        return new ShapeSwapAction(this, solidObject, value);
    }

    @Override
    public Command getAddTextUndo(final ISolidObject solidObject) {
        return new ContentEdit(solidObject, this);
    }

    @Override
    public Command getAddEquUndo(final ISolidObject solidObject) {
        return new DataSwapEdit(solidObject, this);
    }

    @Override
    public void setRibbonObjectData() {
        // Nothing is updated until the ribbon exists.
        if (!this.application.ribbonReady) {
            return;
        }
        ISolidObject[] objects = null;
        if (this.view != null) {
            // Only a ChartMediator has a second mediator whose selection may be shown instead of
            // this one's.
            final IShapeMediator mediator = (this instanceof ChartMediator) ? ((ChartMediator)this).getMediator2() : null;
            final ISolidObject[] mediatorSelection = (mediator == null) ? null : mediator.getSelectedObjects();
            final ISolidObject editObject = this.getView().getEditObject();
            if (editObject != null && editObject.getDataByPointer() instanceof ChartObject) {
                final ChartObject chartObject = (ChartObject)editObject.getDataByPointer();
                if ((Boolean)chartObject.callAction(1, null)) {
                    objects = (ISolidObject[])chartObject.callAction(2, null);
                }
                else {
                    objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
                }
            }
            else if (mediator != null && mediator instanceof ChartMediator && this.getSelectedObjects() == null && mediatorSelection != null && mediatorSelection.length == 1 && mediatorSelection[0].isChartType()) {
                objects = mediator.getSelectedObjects();
            }
            else if (editObject == null || editObject.isPGFreeTable() || editObject.getDataByPointer() == null || !(editObject.getDataByPointer() instanceof JalsaLioData) || !((JalsaLioData)editObject.getDataByPointer()).isEditing()) {
                objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
            }
            else {
                objects = this.getView().getMediator().getSelectedObjects();
            }
        }
        else {
            objects = ShapeObjectUtils.getSelectedChildren(this.getSelectedObjects());
        }
        if (objects == null || objects.length == 0) {
            return;
        }
        float width = objects[0].getWidth();
        float height = objects[0].getHeight();
        // For a free table, the width is the laid-out width of the table found at its start
        // position, when that layout node exists. Otherwise the object width is kept.
        if (objects[0].isPGFreeTable() && objects[0].getDataByPointer() instanceof JalsaLioData && (JalsaLioData)objects[0].getDataByPointer() != null) {
            final TextEditor textEditor = ((JalsaLioData)objects[0].getDataByPointer()).activeEditor();
            final DocumentModel documentModel = textEditor.getDocument();
            final ShapeNode tableAt = TableHelper.getTableAt(((JalsaLioData)objects[0].getDataByPointer()).getLayoutData().getStartPosition(documentModel), documentModel);
            if (tableAt != null) {
                final LayoutNode layoutNode = CursorFinder.findCursor(tableAt, textEditor);
                if (layoutNode != null) {
                    width = layoutNode.getLayoutWidth();
                }
            }
        }
        // -1 marks a size that differs between the selected objects
        for (int i = 1; i < objects.length; ++i) {
            if (width != -1.0f) {
                final float otherWidth = objects[i].getWidth();
                // Differences up to 0.25 count as equal, so float noise doesn't blank the field.
                // For example, 10.0 and 10.2 show as 10.0, while 10.0 and 10.3 show blank.
                if (width != otherWidth && Math.abs(width - otherWidth) > 0.25f) {
                    width = -1.0f;
                }
            }
            if (height != -1.0f) {
                final float otherHeight = objects[i].getHeight();
                if (height != otherHeight && Math.abs(height - otherHeight) > 0.25f) {
                    height = -1.0f;
                }
            }
            // The loop stops early once both sizes are known to differ.
            if (width == -1.0f && height == -1.0f) {
                break;
            }
        }
        final int unitType = this.application.getUnitSettings().getUnitType();
        // Unit type 2 shows one decimal; every other unit shows two.
        final int digits = (unitType == 2) ? 1 : 2;
        final String unitName = DlgUtility.getUnitName(unitType);
        if (this.application.getViewMode() == 1) {
            final IShapeMediator activeMediator = this.application.getActiveMediator();
            final ShapeView shapeView = (activeMediator != null) ? activeMediator.getView() : null;
            if (shapeView != null && shapeView.isPictureClip()) {
                final ISolidObject picObj = activeMediator.getPicObj();
                final ISolidObject[] selectedObjects = activeMediator.getSelectedObjects();
                // In view mode 1, with picture clipping active, a crop edit is built for a picture
                // of layout type 6 whose clip is neither clip-shape nor clip-size.
                if (picObj != null && selectedObjects[0] != null && selectedObjects[0].getDataByPointer() instanceof PictureObject && !picObj.isPictureClipShape() && !picObj.isPictureClipSize() && selectedObjects[0].getLayoutType() == 6) {
                    ImageClipUtil.buildCropEdit(selectedObjects[0], picObj);
                }
            }
        }
        if (width != -1.0f) {
            // The value is rounded to two decimals after unit conversion. For example, 1.23456
            // becomes 123.456, rounds to 123, and gives 1.23. ESpinner then formats it with the
            // given number of digits.
            width = Math.round(DlgUtility.toUnit(width, unitType) * 100.0f) / 100.0f;
            // Pane 1 holds the width and pane 0 the height. Empty text shows that the selected
            // sizes differ.
            this.application.getCommandBar().setPaneText(798, 7, 1, ESpinner.toString(digits, width) + unitName);
        }
        else {
            this.application.getCommandBar().setPaneText(798, 7, 1, "");
        }
        if (height != -1.0f) {
            height = Math.round(DlgUtility.toUnit(height, unitType) * 100.0f) / 100.0f;
            this.application.getCommandBar().setPaneText(798, 7, 0, ESpinner.toString(digits, height) + unitName);
        }
        else {
            this.application.getCommandBar().setPaneText(798, 7, 0, "");
        }
    }

    @Override
    public void dispose() {
        if (this.undoKit != null) {
            // The mediator link is released before the reference is dropped.
            this.undoKit.releaseMediator();
            this.undoKit = null;
        }
        if (this.toolbarInfo != null) {
            this.toolbarInfo.dispose();
            this.toolbarInfo = null;
        }
        // extraViews ends up null, so the controller must not be used after dispose.
        this.extraViews.clear();
        this.extraViews = null;
        this.view = null;
        this.model = null;
        this.anchorObject = null;
        this.lastMediaObject = null;
        this.hoverObject = null;
        this.dragObject = null;
        this.color = null;
        if (this.clipObject != null) {
            // The cached image is evicted by key while clipObject is still live, and only then is
            // clipObject disposed.
            ImageCache.getInstance().removeImageByKey(this.clipObject.getCacheImageKey());
            this.clipObject.dispose();
            this.clipObject = null;
        }
    }

    public CaretState getDefaultLayoutInfo() {
        return null;
    }

    public boolean isEditing5() {
        return this.dirty2;
    }

    /**
     * This sets the editing state without JalsaLio propagation.
     */
    public void setEditing(final boolean editing) {
        this.setEditingState(editing, false, 0);
    }

    public void setEditingState(final boolean editing, final boolean propagate, final int mode) {
        // JalsaLio propagation happens only when entering edit with propagate set, mode 1, and a
        // view that is already editing. dirty2 is set in every case.
        if (editing && propagate && mode == 1 && this.getView() != null && this.getView().isEditing()) {
            final ISolidObject editObject = this.getView().getEditObject();
            if (editObject.isJalsaLio()) {
                final TextContent textContent = (TextContent)editObject.getDataByPointer();
                if (textContent != null) {
                    textContent.propagateJalsaLio(false, this.getView().getComponent());
                }
            }
        }
        this.dirty2 = editing;
    }

    @Override
    public void disposeAllStatic() {
        ShapeUtils.releaseResources(this.application);
    }

    @Override
    public InstantBar getInstantBar() {
        return null;
    }

    @Override
    public void setFingerBarShow(final boolean editing) {
        this.editing = editing;
    }

    @Override
    public boolean isFingerBarShow() {
        return this.editing;
    }

    @Override
    public void exitOleCtrlEdit() {
    }

    @Override
    public void dealCopyPasteOleCtrl(final OleHost oleHost, final ISolidObject solidObject) {
        final SolidContentInterface dataByPointer = solidObject.getDataByPointer();
        // This check runs before nextObjectId, so no id is taken for content that is not OLE.
        if (dataByPointer == null || !(dataByPointer instanceof OleObjectApi)) {
            return;
        }
        this.dealCopyPasteOleCtrl(oleHost, oleHost.ensureViewHandle(true), solidObject);
    }

    @Override
    public void dealCopyPasteOleCtrl(final OleHost oleHost, final long objectId, final ISolidObject solidObject) {
        final SolidContentInterface dataByPointer = solidObject.getDataByPointer();
        if (dataByPointer == null || !(dataByPointer instanceof OleObjectApi)) {
            return;
        }
        final OleObjectApi oleObjectApi = (OleObjectApi)dataByPointer;
        oleObjectApi.setHost(oleHost);
        final File file = new File(oleObjectApi.getFilePath());
        File uniqueFile = null;
        final File imageFile = new File(oleObjectApi.getImagePath());
        File uniqueImageFile = null;
        // The pasted object gets its own copies of the data and image files under fresh names.
        // createUniqueFile reserves empty files, which copyFile then fills, so the paste doesn't
        // share files with its source.
        if (oleHost instanceof OleHost) {
            uniqueFile = this.createUniqueFile(oleObjectApi.getFilePath());
            uniqueImageFile = this.createUniqueFile(oleObjectApi.getImagePath());
        }
        this.copyFile(file, uniqueFile);
        this.copyFile(imageFile, uniqueImageFile);
        oleObjectApi.setFilePath(uniqueFile.getPath());
        oleObjectApi.setImagePath(uniqueImageFile.getPath());
        int flags = 0;
        if (oleObjectApi.getData() instanceof String) {
            flags |= 0x800;
        }
        oleHost.insertShapeInto(objectId, oleObjectApi.getShapeX(), oleObjectApi.getShapeY(), oleObjectApi.getWidth(), oleObjectApi.getHeight(), oleObjectApi, oleObjectApi.getData(), 0, flags);
        // The name, the host's modified flag and command 341 are updated only after the host
        // insert.
        oleObjectApi.setName(solidObject.getShowText());
        oleHost.setModified(true);
        this.application.getCommandBar().setCommandState(341, true);
    }

    // Appends "_1" to the name, or increments an existing numeric "_n" suffix, keeping the extension.
    private String nextFileName(final String path) {
        final int dotIndex = path.lastIndexOf(".");
        String extension = null;
        String baseName;
        // dotIndex > 0 keeps a name that starts with a dot whole. For example, .png gives .png_1.
        if (dotIndex > 0) {
            extension = path.substring(dotIndex, path.length());
            baseName = path.substring(0, dotIndex);
        }
        else {
            baseName = path;
        }
        final int underscoreIndex = baseName.lastIndexOf("_");
        final int separatorIndex = baseName.lastIndexOf("\\");
        String nextName;
        // Only an underscore in the last backslash-separated segment counts. For example,
        // C:\my_dir\pic gives C:\my_dir\pic_1.
        if (underscoreIndex > 0 && underscoreIndex > separatorIndex) {
            final String counterText = baseName.substring(underscoreIndex + 1, baseName.length());
            long counter;
            try {
                counter = Long.parseLong(counterText);
            }
            catch (Exception ex) {
                // A suffix that is not a number, or is too large for a long, counts as 0 and so
                // becomes _1.
                counter = 0L;
            }
            // Whatever follows the underscore is replaced by the next number. For example,
            // pic_3.png gives pic_4.png and my_doc.png gives my_1.png.
            nextName = baseName.substring(0, underscoreIndex + 1) + (counter + 1L) + ((extension == null) ? "" : extension);
        }
        else {
            nextName = baseName + "_1" + ((extension == null) ? "" : extension);
        }
        return nextName;
    }

    // Creates an empty file at the first free name derived from the given path.
    public File createUniqueFile(final String path) {
        File file = new File(path);
        String candidate = path;
        // Names are derived until one does not exist, so pic.png, pic_1.png, pic_2.png and so on
        // are tried in order.
        for (; file.exists(); file = new File(candidate)) {
            candidate = this.nextFileName(file.getPath());
        }
        // A candidate ending in the separator names a directory, so null is returned.
        if (candidate.endsWith(File.separator)) {
            return null;
        }
        // Missing parent directories are created, and null is returned if that fails.
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            return null;
        }
        try {
            // createNewFile returns false if the name was taken after the exists check. In that
            // case null is returned, as it is on IOException.
            if (file.createNewFile()) {
                return file;
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public void copyFile(File source, File target) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            inChannel = input.getChannel();
            outChannel = output.getChannel();
            // The whole source is requested from offset 0.
            inChannel.transferTo(0L, inChannel.size(), outChannel);
        } catch (IOException e) {
            // Failures are printed, not thrown, so the caller cannot tell whether the target was
            // written.
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (output != null) {
                    output.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void insertCameraLinkRangeObject(IBaseShape shape, Point point) {
    }

    @Override
    public void startInkMark(int penType, Object texture, int lineStyle) {
        this.markPenType = penType;
        this.setMarkTexture(texture);
        this.setMarkLineStyle(lineStyle);
        this.setMarkPenType(penType);
    }

    protected Set getSelObjSet() {
        // The set is created lazily. A new set drops any cached array so it cannot outlive the
        // set.
        if (this.dirtyItems == null) {
            this.dirtyItems = new LinkedHashSet();
            this.selectedObjectArray = null;
        }

        return this.dirtyItems;
    }

    @Override
    public boolean addSelObj(ISolidObject object) {
        // Removing first and then adding moves an object that is already selected to the end, so
        // re-selecting it makes it the last selected. LinkedHashSet alone keeps the first
        // insertion position of a re-added element.
        this.getSelObjSet().remove(object);
        boolean added = this.getSelObjSet().add(object);
        if (added) {
            this.selectedObjectArray = null;
        }

        return added;
    }

    @Override
    public boolean addAllSelObj(Collection collection) {
        // For an empty collection this returns false and leaves the cache as it is.
        this.getSelObjSet().removeAll(collection);
        boolean added = this.getSelObjSet().addAll(collection);
        if (added) {
            this.selectedObjectArray = null;
        }

        return added;
    }

    @Override
    public boolean removeSelObj(ISolidObject object) {
        boolean removed = this.getSelObjSet().remove(object);
        if (removed) {
            this.selectedObjectArray = null;
        }

        return removed;
    }

    @Override
    public void removeAllSelObj() {
        this.selectedObjectArray = null;
        // The set is dropped entirely, and getSelObjSet creates a new one on next use.
        if (this.dirtyItems != null) {
            this.dirtyItems.clear();
            this.dirtyItems = null;
        }

    }

    @Override
    public ISolidObject[] getSelObjArr() {
        // The cache is reused only when it is non-empty. An empty selection rebuilds and returns a
        // fresh empty array each call, never null. The cached array itself is returned, so writing
        // into it changes what later callers see.
        if (this.selectedObjectArray != null && this.selectedObjectArray.length > 0) {
            return this.selectedObjectArray;
        } else {
            if (this.dirtyItems != null) {
                this.selectedObjectArray = (ISolidObject[])this.dirtyItems.toArray(new ISolidObject[0]);
                if (this.selectedObjectArray != null && this.selectedObjectArray.length > 0) {
                    return this.selectedObjectArray;
                }
            }

            return new ISolidObject[0];
        }
    }

    @Override
    public ISolidObject getLastSelObj() {
        ISolidObject[] selected;
        if ((selected = this.getSelObjArr()) != null && selected.length > 0) {
            // The last array element is the most recently added object, because addSelObj and
            // addAllSelObj move re-added objects to the end. Returns null when nothing is
            // selected.
            return selected[selected.length - 1];
        } else {
            return null;
        }
    }

    public boolean isDrawingEnabled() {
        // The drawing flag is stored in allowResize, and handleMouseEvent toggles it around drags.
        return this.allowResize;
    }

    public void setDrawingEnabled(boolean enabled) {
        this.allowResize = enabled;
    }

    @Override
    public void setMark(boolean mark) {
        this.markActive = mark;
    }

    @Override
    public boolean getMark() {
        return this.markActive;
    }

    @Override
    public ISolidObject createOject(int[] types, List points) {
        int objectType = types[0];
        int shapeType = types[1];
        float x1 = (float)((Point2D.Float)points.get(0)).getX();
        float y1 = (float)((Point2D.Float)points.get(0)).getY();
        // With a single point the object gets a default 96 by 96 extent, so (10, 20) becomes the
        // box from (10, 20) to (106, 116). Elements must be Point2D.Float.
        float x2 = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getX() : x1 + 96.0F;
        float y2 = points.size() >= 2 ? (float)((Point2D.Float)points.get(1)).getY() : y1 + 96.0F;
        this.application.beginInsert(types);
        IBaseShape shape = ShapeFactory.createShape(this.application, shapeType);
        CompoundEdit edit = new CompoundEdit();
        if (ObjectRenderUtil.isLineShapeType(shapeType)) {
            CurveLine line = (CurveLine)shape;
            if (line.getLineType() == 3) {
                shape.setStartPoint(x1, y1);
                shape.setEndPoint(x2, y2);
            }

            // This reads points.get(1) regardless of list size, so line shapes need at least two
            // points even though the default extent above allows one.
            line.addPoint((Point2D)points.get(1), 4);
        } else if (shapeType == 19) {
            shape.setStartPoint(x1, y1);
            shape.setEndPoint(x2, y2);
        }

        shape.insertFinish(1.0, 1.0, new Point2D.Float(0.0F, 0.0F));
        ISolidObject object = new ShapeObject(this.getActiveCellSheet(), objectType, shape, null, this);
        object.changeParentPos();
        edit.addEdit(Dispatch.createAddEdit(this, object, null));
        AttrTable shareAttLib = object.getShareAttLib();
        int fillAttRow = object.getFillAttRow();
        int fillAttLib = object.getFillAttLib();
        if (object.getObjectType() != 7) {
            // Defaults are written when attribute -233 is absent or the shape reports no fill.
            // Object type 7 skips both fill and line defaults.
            if (!shareAttLib.hasValue(fillAttRow, fillAttLib, -233) || !shape.hasFill()) {
                object.setFillAttLib(object.getFillInfo().ensureDefault(shareAttLib, fillAttRow, fillAttLib, shape.hasFill()));
            }

            int lineOtherLib = object.getLineOtherLib();
            if (!shareAttLib.hasValue(fillAttRow, lineOtherLib, -233) || !shape.hasStroke()) {
                object.setLineOtherLib(object.getLineInfo().ensureDefault(shareAttLib, fillAttRow, lineOtherLib, shape.hasStroke()));
            }
        }

        int beginTextEdit = 0;
        if (object.getObjectType() == 7 || app.shape.ShapeUtil.checkShapeTypeFlags(object.getShapeType(), true, false)) {
            if (object.getDataByPointer() == null) {
                object.setDataByPointer((JalsaLioData)ReflectUtil.newInstanceWithArgs("g.a9.c.ah", object.getCellObjectSheet(), 14));
            }

            beginTextEdit = 1;
        }

        if (ObjectRenderUtil.isLineShapeType(shapeType)) {
            shape.getCutLine(object);
        } else if (objectType == 7 || objectType == 1 && object.getLayoutByPointer() != null) {
            object.setTextAttLib(CellAttributes.setChecked(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), true));
            object.setTextAttLib(CellAttributes.setEnabled(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), true));
            object.setTextAttLib(CellAttributes.setSelected(shareAttLib, object.getTextAttRow(), object.getTextAttLib(), false));
        }

        // The bounds action is built before setBounds runs, so it sees the object's bounds from
        // before the new ones are applied.
        edit.addEdit(new ObjectBoundsAction(this, new ISolidObject[]{object}));
        // The corners are normalized, so a drag from (50, 40) to (10, 10) gives bounds x 10, y 10,
        // width 40, height 30.
        object.setBounds(x1 < x2 ? x1 : x2, y1 < y2 ? y1 : y2, Math.abs(x2 - x1), Math.abs(y2 - y1));
        object.setSelected(this.view, true);
        this.synchronizeState(object);
        // The compound edit is ended and fired before text editing begins, so the text edit
        // session below is not part of this undo step.
        edit.end();
        this.fireUndoableEditUpdate(edit, ObjectRenderUtil.getEditName(object));
        if (beginTextEdit != 0) {
            if (CellAttributes.isSelected(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib())) {
                ShapeUtils.charStylePending(object, this.view);
            }

            if (this.view != null) {
                this.view.beginEdit(object);
                // The cast assumes the data set for text shapes above is a TextContent.
                TextContent content = (TextContent)object.getDataByPointer();
                content.getLayer().getCaret().setPosition(content.getOrCreateModel().resolvePosition(content.getLayer().getPosition()));
                SelectionEvent event = SelectionEvent.obtainSingleFlaggedAtLevel(this.view, object, false, 1);
                this.getModel().fireStateChangeEvent(event);
            }
        }

        this.application.endInsert();
        this.application.refreshView();
        return object;
    }

    @Override
    public void addText(ISolidObject object) {
    }

    @Override
    public CompoundEdit setShapeStyle(ISolidObject[] objects, int style) {
        // A null or empty array returns null and records nothing. The returned edit is already
        // ended but not fired, unlike in createOject.
        if (objects != null && objects.length != 0) {
            CompoundEdit edit = new BarcodeEditCommand(this, objects, objects);
            ShapeSnapshot snapshot = new ShapeSnapshot(this, objects, 10, false, false, true);
            edit.addEdit(snapshot);
            IAutoShapeManager manager = this.application.getSelectionState();
            ViewState viewState = this.application.getViewState();
            // Both the attribute table and the branch choice come from objects[0] only. The other
            // objects are styled as if they shared its table and shape type.
            AttrTable shareAttLib = objects[0].getShareAttLib();
            Color lineColor = null;
            float lineWidth = 0.0F;
            if (objects[0].getShapeType() != 20) {
                // Scheme entries are line color, line width, fill (a Color or a gradient array),
                // text color and shadow, in that order.
                Object[] scheme = IconStyles.getColorSchemeEntry(style);
                lineColor = (Color)scheme[0];
                lineWidth = (Float)scheme[1];
                Object fill = scheme[2];
                Color textColor = (Color)scheme[3];
                Object[] shadow = (Object[])scheme[4];
                ISolidObject[] flatObjects = ShapeObjectUtils.flattenGroupArray(objects);
                ShapeView shapeView = this.getView();
                // Line styling is applied only when a color is given and the width is non-zero.
                // The AttributeChangeCommand for each attribute is added before the matching apply
                // call changes it.
                if (lineColor != null && lineWidth != 0.0F) {
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, flatObjects, -200));
                    AttLibUtil.applyLineWidth(this.application, flatObjects, lineWidth);
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, AttLibUtil.filterByContentFlag(flatObjects), -202));
                    AttLibUtil.applyLineShade(this.application, flatObjects, 0);
                    AttLibUtil.applyLineColor(this.application, flatObjects, 0);
                    int lineInfo = manager.objectInfo.getLineInfo();
                    // Shared attributes are unlocked only for the duration of the write and locked
                    // again right after.
                    shareAttLib.setLocked(268435479, lineInfo, false);
                    int colorIndex = shareAttLib.getInt(268435479, lineInfo, -529);
                    colorIndex = CellAttributes3.setFillColor(shareAttLib, 268435479, colorIndex, lineColor);
                    shareAttLib.setLocked(268435479, lineInfo, true);
                    // The line color edit is recorded only when a view exists and is not in ink
                    // mark mode, unless lineColorOverride is set.
                    if (shapeView != null && !shapeView.isInkMark() || AppContext2.lineColorOverride) {
                        ActionList lineEdit = this.setAutoShapeLineColor(colorIndex, false, flatObjects);
                        edit.addEdit(lineEdit);
                    }
                }

                if (fill instanceof Color) {
                    Color fillColor = (Color)fill;
                    // With no selection the fill goes into the view's default fill info, and no
                    // fill edit is recorded.
                    int fillInfo = manager.selectSize > 0 ? manager.objectInfo.getFillInfo() : viewState.defaultFillInfo;
                    shareAttLib.setLocked(268435479, fillInfo, false);
                    int fillIndex = CellAttributes3.setFillColor(shareAttLib, 268435479, -1, fillColor);
                    shareAttLib.setLocked(268435479, fillInfo, true);
                    if (manager.selectSize > 0) {
                        ActionList fillEdit;
                        // While a shape is being edited, the fill is applied through the mediator
                        // of the document that owns the edited object, not through this
                        // controller.
                        if (shapeView != null && shapeView.isEditing()) {
                            TextEditor editor = app.shape.draw.SelectionUtil.findDocument(this.getSelectedObjectsAndComment(2));
                            if (editor != null && editor.getShapeMediator().getSelectedObjectsAndComment(2) != null) {
                                fillEdit = ((ShapeController)editor.getShapeMediator()).setAutoShapeFillColor(fillIndex, false);
                                edit.addEdit(fillEdit);
                            }
                        } else {
                            fillEdit = this.setAutoShapeFillColor(fillIndex, false);
                            if (this.application.appMode == 0 && this.application.getOptions().isEnabled(65536)) {
                                this.changeEditorBackground();
                            }

                            edit.addEdit(fillEdit);
                        }
                    }
                }

                if (fill instanceof Object[]) {
                    // gradient[0] holds the stop positions as float[] and gradient[1] holds the
                    // colors as Color[].
                    Object[] gradient = (Object[])fill;
                    int fillInfo = manager.selectSize > 0 ? manager.objectInfo.getFillInfo() : viewState.defaultFillInfo;
                    shareAttLib.setLocked(268435479, fillInfo, false);
                    int kind = 268435479;
                    int gradientIndex = CellAttributes3.setAngle(shareAttLib, kind, -1, 0);
                    gradientIndex = CellAttributes3.setPatternBits(shareAttLib, kind, gradientIndex, new int[3]);
                    gradientIndex = CellAttributes3.setBorderWidth(shareAttLib, kind, gradientIndex, 0);
                    gradientIndex = CellAttributes3.setBorderOffset(shareAttLib, kind, gradientIndex, 90);
                    gradientIndex = CellAttributes3.encodeGradient(shareAttLib, kind, gradientIndex, 2, (Color[])gradient[1], (float[])gradient[0], 0, 0, 0, 0);
                    shareAttLib.setLocked(268435479, fillInfo, true);
                    if (manager.selectSize > 0) {
                        ActionList fillEdit;
                        if (shapeView != null && shapeView.isEditing()) {
                            TextEditor editor = app.shape.draw.SelectionUtil.findDocument(this.getSelectedObjectsAndComment(2));
                            if (editor != null && editor.getShapeMediator().getSelectedObjectsAndComment(2) != null) {
                                ShapeController controller = (ShapeController)editor.getShapeMediator();
                                fillEdit = controller.setAutoShapeFillColor(gradientIndex, false);
                                edit.addEdit(fillEdit);
                            }
                        } else {
                            fillEdit = this.setAutoShapeFillColor(gradientIndex, false);
                            if (this.application.appMode == 0 && this.application.getOptions().isEnabled(65536)) {
                                this.changeEditorBackground();
                            }

                            edit.addEdit(fillEdit);
                        }
                    }
                }

                if (textColor != null && manager.selectSize > 0) {
                    AttributeSet2 attributes = new AttributeSet2();
                    Component component = BorderUtil.getHostComponent(this.application, this);
                    // The per-object text color is applied only for application type 2. The
                    // attribute host path below runs for any type that has a host.
                    if (this.application.getAppType() == 2) {
                        TextFormatUtils.applyTextColor(component, objects, this, textColor, -1, null, edit);
                    }

                    CellFormat format;
                    if ((format = EditorHelper.getAttributeHost(this.application, this)) != null) {
                        format.setColorAndLineStyle(attributes, -1, null);
                        format.setColor(attributes, textColor);
                        CellAttributes3.setFillIndex(attributes, -1);
                        CellAttributes3.setFormatFillColor(attributes, null);
                        CellAttributes3.setLinkTarget(attributes, -1, null);
                        EditorHelper.applyStyleWithUndo(component, objects, attributes, EditorHelper.getPropertyHolder(this.application, this), 0, edit);
                        this.fireChangeEvent(objects, -1);
                    }
                }

                // In this branch a null shadow entry leaves the existing shadow untouched. In the
                // shape type 20 branch below, a null entry removes the shadow instead.
                if (shadow != null) {
                    float[] shadowParams = (float[])shadow[0];
                    Color shadowColor = (Color)shadow[1];
                    if (shadowParams != null && shadowColor != null) {
                        // Only shadowParams[0], [2], [3] and [4] are read into the nine shadow
                        // values. The other slots are fixed at 1 or 0.
                        float[] values = new float[]{1.0F, shadowParams[0], 1.0F, 1.0F, 0.0F, 0.0F, shadowParams[2], shadowParams[3], shadowParams[4]};
                        edit.addEdit(ShadowActions.setShadow(this, new Object[]{1, shadowColor, values}, false));
                    } else {
                        Object[] noShadow = new Object[3];
                        noShadow[0] = 0;
                        noShadow[1] = Color.black;
                        edit.addEdit(ShadowActions.setShadow(this, noShadow, false));
                    }
                }
            } else {
                Object[] lineParams = IconStyles.getLineStyleParams(style);
                lineColor = (Color)lineParams[0];
                lineWidth = (Float)lineParams[1];
                float[] shadowParams = (float[])lineParams[2];
                if (lineColor != null && lineWidth != 0.0F) {
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, objects, -200));
                    AttLibUtil.applyLineWidth(this.application, objects, lineWidth);
                    edit.addEdit(new AttributeChangeCommand(shareAttLib, objects, -202));
                    AttLibUtil.applyLineShade(this.application, objects, 0);
                    AttLibUtil.applyLineColor(this.application, objects, 0);
                    int lineInfo = manager.objectInfo.getLineInfo();
                    shareAttLib.setLocked(268435479, lineInfo, false);
                    int colorIndex = CellAttributes3.setFillColor(shareAttLib, 268435479, lineInfo, lineColor);
                    shareAttLib.setLocked(268435479, lineInfo, true);
                    ShapeView shapeView = this.getView();
                    if (shapeView != null && !shapeView.isInkMark() || AppContext2.lineColorOverride) {
                        ActionList lineEdit = this.setAutoShapeLineColor(colorIndex, false, objects);
                        edit.addEdit(lineEdit);
                    }
                }

                if (shadowParams != null) {
                    float[] params = shadowParams;
                    Color black = Color.black;
                    if (params != null && black != null) {
                        float[] values = new float[]{1.0F, params[0], 1.0F, 1.0F, 0.0F, 0.0F, params[2], params[3], params[4]};
                        edit.addEdit(ShadowActions.setShadow(this, new Object[]{1, black, values}, false));
                    }
                } else {
                    Object[] noShadow = new Object[3];
                    noShadow[0] = 0;
                    noShadow[1] = Color.black;
                    edit.addEdit(ShadowActions.setShadow(this, noShadow, false));
                }
            }

            // Reflection, glow and soft edges are reset to zero for every style, whichever branch
            // ran.
            edit.addEdit(ShadowActions.setReflection(this, new float[]{0.0F, 0.0F, 0.0F, 0.0F, 0.0F}, false));
            edit.addEdit(ShadowActions.setGlow(this, new Object[]{Color.black, new float[]{0.0F, 0.0F, 0.0F}}, false));
            edit.addEdit(ShadowActions.setSoftEdges(this, new float[]{0.0F, 0.0F}, false));
            if (this.getView() != null) {
                this.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(this.getView(), objects, false, 147));
            }

            this.synchronizeState(objects);
            edit.end();
            return edit;
        } else {
            return null;
        }
    }

    @Override
    public ISolidObject insertMasterHolder(IBaseShape shape, int type) {
        return null;
    }

    @Override
    public ISolidObject getEditObject() {
        return this.view != null ? this.view.getEditObject() : null;
    }

    // eventId is a MouseEvent id: 503 moved, 501 pressed, 502 released, 506 dragged.
    public boolean handleMouseEvent(MouseEvent event, TextEditor editor, int eventId) {
        // Returns true when the event is consumed here, and false otherwise or when there is no
        // view.
        if (EditorTypes.isShapeEditor(editor.getEditorType()) && this.view != null) {
            ShapeMouseHandler handler = ((ShapeEditView)this.view).getMouseHandler();
            // The event is moved from editor coordinates into view coordinates. A press at (5, 7)
            // in an editor at (100, 200) becomes (105, 207) in the view. The new event keeps the
            // original event id, while the branch below uses eventId.
            int x = event.getX() + editor.getX();
            int y = event.getY() + editor.getY();
            MouseEvent viewEvent = new MouseEvent((Component)this.view, event.getID(), event.getWhen(), event.getModifiers(), x,
                    y, event.getXOnScreen(), event.getYOnScreen(), event.getClickCount(), event.isPopupTrigger(),
                    event.getButton());
            int region = handler.hitTest(viewEvent.getPoint()).getRegion();
            if (eventId == 503) {
                if (handler instanceof app.slide.view.ShapeMouseHandler && ((app.slide.view.ShapeMouseHandler)handler).updateHoverTip(viewEvent)) {
                    editor.setCursor(Cursor.getDefaultCursor());
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && !editObject.hasContent() && editObject.getDataByPointer() instanceof ChartSheet) {
                    handler.mouseMoved(viewEvent);
                    // A positive hover cell forces the default cursor. Otherwise the cursor comes
                    // from the hit result.
                    if (((ChartSheet)editObject.getDataByPointer()).getHoverCell() > 0) {
                        if (!editor.getCursor().equals(Cursor.getDefaultCursor())) {
                            editor.setCursor(Cursor.getDefaultCursor());
                        }
                    } else {
                        editor.setCursor(handler.getHitResult().getCursor(this, false, ObjectRenderUtil.getCursorOption(this.application)));
                    }

                    return true;
                }

                // Regions 4 and 5 on a TextContent edit object are handled by the shape handler, not by
                // the text editor.
                if (editObject != null && editObject.getDataByPointer() instanceof TextContent && (region == 5 || region == 4)) {
                    editor.setCursor(handler.getHitResult().getCursor(this, false, ObjectRenderUtil.getCursorOption(this.application)));
                    return true;
                }
            } else if (eventId == 501) {
                if (handler instanceof app.slide.view.ShapeMouseHandler && ((app.slide.view.ShapeMouseHandler)handler).beginHolderDrag(viewEvent)) {
                    editor.setCursor(Cursor.getDefaultCursor());
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && !editObject.hasContent() && editObject.getDataByPointer() instanceof ChartSheet
                        && ((ChartSheet)editObject.getDataByPointer()).getHoverCell() > 0) {
                    handler.mousePressed(viewEvent);
                    return true;
                }

                if (editObject != null && editObject.getDataByPointer() instanceof TextContent && (region == 5 || region == 4)) {
                    // A press in those regions only suppresses the handler. The drag then enables
                    // drawing and the release stops editing and disables it again.
                    handler.setSuppressed(true);
                    return true;
                }
            } else if (eventId == 502) {
                if (handler instanceof app.slide.view.ShapeMouseHandler && ((app.slide.view.ShapeMouseHandler)handler).finishDrop(viewEvent)) {
                    this.view.stopEdit();
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && editObject.getDataByPointer() instanceof TextContent && (region == 5 || region == 4)) {
                    // Editing is stopped before the release is forwarded, so the handler receives
                    // it with no edit object active.
                    this.view.stopEdit();
                    handler.mouseReleased(viewEvent);
                    this.setDrawingEnabled(false);
                    return true;
                }
            } else if (eventId == 506) {
                if (handler instanceof app.slide.view.ShapeMouseHandler && ((app.slide.view.ShapeMouseHandler)handler).handleContextClick(viewEvent)) {
                    editor.setCursor(ShapeCursor.getCrossCursor(true));
                    this.view.setCursor(ShapeCursor.getCrossCursor(true));
                    return true;
                }

                ISolidObject editObject = this.getEditObject();
                if (editObject != null && editObject.getDataByPointer() instanceof TextContent && (region == 5 || region == 4)) {
                    this.setDrawingEnabled(true);
                    handler.mouseDragged(viewEvent);
                    return true;
                }
            }
        }

        return false;
    }

    public void setSelectionLocked(boolean locked) {
        // The lock state is stored in allowDrag.
        this.allowDrag = locked;
    }

    public boolean isSelectionLocked() {
        return this.allowDrag;
    }

    @Override
    public CompoundEdit addObjectInChart(ISolidObject[] objects) {
        if (objects != null && objects.length != 0) {
            ISolidObject[] selectedObjects = this.getSelectedObjects();
            // Objects are added only when exactly one object is selected and it holds chart data
            // whose mediator is a ChartMediator. Every other case returns null.
            if (selectedObjects != null && selectedObjects.length == 1
                    && selectedObjects[0].getDataByPointer() instanceof ChartObject) {
                ChartObject chartObject = (ChartObject)selectedObjects[0].getDataByPointer();
                if (chartObject != null) {
                    IShapeMediator mediator = chartObject.getChartEditor().getShapeMediator();
                    if (mediator instanceof ChartMediator) {
                        ShapeController chartController = (ChartMediator)mediator;
                        ChartControl chart = chartObject.getChartEditor();
                        float scale = chart.getScale();
                        CompoundEdit edit = new CompoundEdit();
                        int count = objects.length;

                        for (int index = 0; index < count; ++index) {
                            if (objects[index] != null) {
                                // Sizes are scaled first, and anything larger than the chart is
                                // clamped to 6 less than the chart size. With scale 2, a width of
                                // 100 becomes 200, and in a chart 150 wide it becomes 144.
                                float width = objects[index].getWidth() * scale;
                                float height = objects[index].getHeight() * scale;
                                float chartWidth = chart.getWidth();
                                float chartHeight = chart.getHeight();
                                if (width > chartWidth) {
                                    width = chartWidth - 6.0F;
                                }

                                if (height > chartHeight) {
                                    height = chartHeight - 6.0F;
                                }

                                // Center the object in the chart's visible area, in unscaled coordinates.
                                Rectangle viewPortSize = chartController.getViewPortSize();
                                // With viewport x 0 and width 300, a width of 144 and scale 2,
                                // left is (0 + 78) / 2 = 39.
                                float left = (viewPortSize.x + (viewPortSize.width - width) / 2.0F) / scale;
                                float top = (viewPortSize.y + (viewPortSize.height - height) / 2.0F) / scale;
                                objects[index].setBounds(left, top, width, height);
                                edit.addEdit(chartController.addObject(objects[index]));
                                // Only the first index passes true. If objects[0] is null it is
                                // skipped, and no call passes true.
                                chartController.select(objects[index], index == 0);
                            }
                        }

                        edit.end();
                        return edit;
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public ActionList mergeShape(ISolidObject[] objects, int type) {
        return null;
    }

    /** Whether shape updates are held back while a text layout edits the shape. */
    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
