/*
 * Paints a model's shape objects as a Swing component and hosts in-place editing of one object at
 * a time. The mediator registers the view, and the model reports changes through stateChanged,
 * which works out a dirty region and calls repaint. paintContent then loads the cached object
 * list, clips, and paints the background, the objects, selection frames, handles, absorb points,
 * decorations and foreground in that order, putting the graphics state back afterwards. beginEdit
 * and stopEdit bind the edited object's content editor and keep editObject, editing and editMode
 * consistent, which painting and input handling both read. Ink marks can be queued and inserted
 * later, and input-method events either start editing or are forwarded to an input editor.
 */
package app.clipboard;

import emo.chart.control.ChartAccess;
import app.jalsalio.JalsaLioData;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontUtils;
import emo.commonkit.mediaplayer.FrameListener;
import emo.doors.AttrTable;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.UIConstants;
import emo.ebeans.mt.GestureEvent;
import emo.ebeans.mt.IProcessGesture;
import emo.ebeans.taskpane.ITaskPanel;
import emo.enative.ENativeMethods;
import emo.enative.GrabTextHandler;
import emo.enative.GrabTextInfo;
import emo.file.print.PrintState;
import emo.graphics.wintabaccess.WintabAccess;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.chart.data.ChartObject;
import app.core.book.BookEditor;
import doc.edit.EditController;
import app.view.text.caret.CaretState;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.core.text.view.TextShapeView;
import app.view.layout.DragSource;
import app.view.layout.SheetContext;
import app.doc.attrs.AttrUtilities;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.RowSpanElement;
import app.doc.layout.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.doc.util.StateListener;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.editkit.WordBoundary;
import app.hyperlink.dialog.BorderState;
import app.media.CdMediaObject;
import app.media.MediaInserter;
import app.media.MediaObject2;
import app.present.model.layer.SlideObjectModel;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ObjectFilters;
import app.shape.edit.PictureUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeGuideHolder;
import app.shape.edit.ShapeToolbarState;
import app.shape.edit.ShapeUtils;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import app.shape.ShapeObject;
import app.fill2.ObjectTaskPane;
import app.slide.layout.SheetModel;
import app.slide.view.EditMediator;
import app.border2.BorderResolver;
import app.table.control.focus.ControlFocusUtil;
import app.hyperlink.LinkController;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.FlowUtil;
import app.text.layout3.TextBoxLayout;
import app.text.layout3.TextFrame;
import app.text.layout3.TextRun7;
import sheet.edit.ActionList;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputMethodEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.im.InputMethodRequests;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Base view whose paint hooks (background, decorations, foreground, extra, before-selection) are
 * empty here and whose getAppType returns -1. Subclasses override these hooks to add
 * per-application drawing and behaviour.
 */
public class ShapeEditView extends JComponent implements ShapeView, ShapeChangeListener,
		GrabTextHandler , IProcessGesture {
	/**
	 * Model-to-view multiplier for the horizontal axis. The vertical scale is derived as viewScale
	 * / getWHScale(). setViewScale only accepts positive values.
	 */
	protected double viewScale = 1.0;
	/**
	 * Set by beginEdit to a value from 1 to 6 and reset to 0 whenever setEditing(false) runs.
	 */
	protected int editMode;
	public JComponent editor;
	public IShapeMediator mediator;
	/**
	 * While true, loadCurrentObjects fetches a fresh array from the model and then clears this
	 * flag. setChanged sets it and repaints.
	 */
	public boolean objectsDirty = true;
	/**
	 * Cached result of loadCurrentObjects, reused by paint and stateChanged until objectsDirty is
	 * set again.
	 */
	protected ISolidObject[] currentObjects;
	protected boolean paintEnabled = true;
	/**
	 * Clip taken from the last SelectionEvent, in model units. paintContent uses it only when no
	 * viewport rectangle is passed in.
	 */
	protected Shape clipShape;

	/**
	 * Clip of the current paint pass converted to model units, so it can be compared directly with
	 * object bounds to skip objects outside it.
	 */
	protected Shape paintClip;

	protected boolean printMode;

	/**
	 * View offset that is added after scaling model coordinates. getViewLocation returns this same
	 * instance rather than a copy.
	 */
	protected Point2D viewOrigin = new Point2D.Float(0, 0);

	protected boolean previewMode;

	protected boolean inkFlag;

	protected boolean lineEdit;

	/**
	 * Object whose content editor is currently bound. It is set through setEditObject, mostly via
	 * bindEditObject.
	 */
	protected ISolidObject editObject;

	protected ShapeMouseHandler mouseHandler;

	protected StateListener viewChangeListener;

	/**
	 * Scratch rectangle reused for every object during painting, which avoids an allocation per
	 * object. Its value only means something inside a single paint pass.
	 */
	protected Rectangle2D.Float dirtyRect = new Rectangle2D.Float();

	protected boolean drawAbsorb;

	private boolean editing;

	private boolean pictureClip;

	private boolean pcChange;

	/**
	 * Layer or index position remembered by setPictureClip while a picture is moved to the top for
	 * clipping. It holds -1 when nothing is saved.
	 */
	private int savedClipIndex = -1;

	/**
	 * Holds 4 while setPictureClip has switched a picture from layout type 4 to 5, and -1
	 * otherwise.
	 */
	private int savedLayoutType = -1;

	private boolean inkMark;

	private boolean insertMark;

	private boolean isfMark;

	/**
	 * Drag flags read by painting: while either dragging flag is set, drag frames and previews
	 * replace normal selection frames.
	 */
	private boolean dndDragging, dragging, ctrlCopy;

	private ISolidObject backupObject;

	private boolean deferFlag;

	/**
	 * Editor that receives input-method events. It is taken from beginEdit, from the mediator, or
	 * created lazily in getInputMethodRequests.
	 */
	private TextEditor inputEditor;

	/**
	 * Set when an input-method composition was ended because nothing was being edited. The next
	 * non-starting event is then swallowed once and the flag cleared.
	 */
	private boolean compositionEnded;

	private boolean needInsertLink;

	private ISolidObject activeObject;

	/**
	 * Ink marks waiting to be inserted. Entry i pairs with entry i of pendingInkPoints, and both
	 * lists are used while synchronized on this list.
	 */
	protected List pendingInkMarks;

	/**
	 * View origin captured when each pending mark was queued, or a point with NaN coordinates when
	 * there was no origin.
	 */
	protected List pendingInkPoints;

	/**
	 * Registers no mediator and installs no mouse handler; paintComponent only paints the Swing
	 * default until a mediator is set.
	 */
	public ShapeEditView() {
		this.enableEvents(AWTEvent.INPUT_METHOD_EVENT_MASK);
		// Disabling focus traversal keys lets Tab and Shift+Tab reach this component's own key
		// handling instead of moving focus.
		this.setFocusTraversalKeysEnabled(false);
		setFocusable(true);
	}

	public ShapeEditView(ShapeController mediator) {
		this(mediator, true);
	}

	/**
	 * Registers this view with the mediator, subscribes to the model's state changes when a model
	 * exists, and installs the mouse handler. useMouseListener is passed on to the mediator.
	 */
	public ShapeEditView(ShapeController mediator, boolean useMouseListener) {
		this.enableEvents(AWTEvent.INPUT_METHOD_EVENT_MASK);
		this.mediator = mediator;
		if (mediator != null) {
			mediator.registerView(this, useMouseListener);
			if (mediator.getModel()!=null)
			mediator.getModel().addStateChangeListener(this);
		}
		installMouseHandler();
		setFocusable(true);
	}

	protected void installMouseHandler() {
		// Removing any earlier handler first keeps the listeners from being registered twice when
		// this is called again.
		uninstallMouseHandler();
		mouseHandler = createMouseHandler();
		// A null result from createMouseHandler leaves the view without mouse listeners.
		if (mouseHandler != null) {
			addMouseListener(mouseHandler);
			addMouseMotionListener(mouseHandler);
		}
	}

	/**
	 * Detaches both listener roles, lets the handler release its resources, and drops the
	 * reference so a second call does nothing.
	 */
	protected void uninstallMouseHandler() {
		if (mouseHandler != null) {
			removeMouseListener(mouseHandler);
			removeMouseMotionListener(mouseHandler);
			mouseHandler.release();
			mouseHandler = null;
		}
	}

	/**
	 * Factory hook; subclasses return their own handler type, and installMouseHandler wires up
	 * whatever is returned.
	 */
	protected ShapeMouseHandler createMouseHandler() {
		return new ShapeMouseHandler(this);
	}

	public void setDeferred(boolean deferFlag) {
		this.deferFlag = deferFlag;
	}

	public boolean isDeferred() {
		return deferFlag;
	}

	public void setActiveObject(ISolidObject solidObj) {
		activeObject = solidObj;
	}

	public ISolidObject getActiveObject() {
		return this.activeObject;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Without a mediator there is no model to paint. When a mediator is set, the mouse
		// handler's cursor state is refreshed before each paint.
		if (mediator==null)return;
		ShapeUtils.updateCursorState(mediator.getMainControl(), mouseHandler.cursorState, null, null);
		paintView(g);
	}

	public void paintView(Graphics g) {
		// Both scales come from viewScale: with viewScale 1.5 and the base getWHScale of 1.0, x
		// and y scales are both 1.5. The clip is the mediator's viewport size and no hub is
		// passed.
		double s = getViewScale();
		paintContent(g, getViewLocation(), getViewPortBounds(), s, s
				/ getWHScale(), null);
	}

	public void paintContent(Graphics g, Point2D point2D, Rectangle rect,
			double viewScaleX, double viewScaleY, ObjectMediatorHub hub) {
		// Refreshes the cached object list only if objectsDirty was set, so repeated paints reuse
		// the same array.
		this.currentObjects = loadCurrentObjects();
		drawAbsorb = isDrawAbsorb();
		Graphics2D g2 = (Graphics2D) g;
		Shape shape = g2.getClip();
		AppContext2 mainControl=this.mediator.getMainControl();
		// A passed rectangle takes priority over clipShape. For app type 2 without the exactClip
		// view option, the region replaces the existing clip; otherwise it is intersected with it.
		if (clipShape != null || rect != null) {
			if (rect != null) {
				if(this.mediator.getAppType()==2&&!mainControl.getViewOptions().exactClip){
					g2.setClip(rect);
				}else{
				    g2.clip(rect);
				}
				
			} else if (clipShape != null) {
				if(this.mediator.getAppType()==2&&!mainControl.getViewOptions().exactClip){
					g2.setClip(clipShape);
				}else{
				    g2.clip(clipShape);
				}
			}
		}
		// The final device clip is mapped back to model units so the intersects tests below
		// compare against object bounds in model units.
		paintClip = g2.getClip();
		if (paintClip != null) {
			paintClip = ShapeUtils.toModelShape(paintClip, viewScaleX, viewScaleY, point2D);
		}
		// Paint, stroke, colour and rendering hints are saved here and put back near the end,
		// together with the original clip, so callers get their Graphics unchanged.
		Paint paint = g2.getPaint();
		Stroke stroke = g2.getStroke();
		Color oldColor = g2.getColor();
		RenderingHints eval = g2.getRenderingHints();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paintBackground(g2, viewScaleX, viewScaleY, point2D);
		boolean flag = false;
		boolean embeddedMedia = false;
		
		if (this.currentObjects != null) {
			paintObjects(g2, this.currentObjects, viewScaleX, viewScaleY,
					point2D, hub);
			if ((null != ShapeGuideHolder.instance())
					&& (ShapeGuideHolder.instance().isActive())
					&& (ShapeGuideHolder.instance().isOwner(this))) {
				ShapeGuideHolder.instance().paint(g2);
				ShapeGuideHolder.instance().reset();
			}
			// Selection frames, handles and media controls are drawn only in display mode 0, with
			// painting enabled and outside print mode.
			if (mainControl.getViewOptions().displayMode == 0
					&& this.isPaintEnabled() && !isPrintMode()) {
				ISolidObject barcodeObj = null;
				// A barcode frame is drawn for the edited object when it carries a barcode and is
				// not object type 3.
				if(this.editObject!=null && this.editObject.getObjectType() != 3 ) {
					if (BarcodeUtils.getBarcode(this.editObject)!=null) {
						barcodeObj=editObject;
					}
				}		
				paintBeforeSelection(this.currentObjects, g2, viewScaleX, viewScaleY,
						point2D);
				// In edit mode 3 no selection frames, handles or media bar are drawn.
				if (getEditMode() != 3) {
					int size = 0;
					ISolidObject selectedObject = null;
					// margin around a selection frame that has to be repainted
					double p = ObjectRenderUtil.isReadingMode(mainControl) ? 6: (ShapeUtils.handleSize + 10);
					// The margin is in screen pixels and is divided by the horizontal scale to get
					// model units; at scale 2 a margin of 6 becomes 3 model units on every side.
					p /= viewScaleX;
					// size counts every selected object that hidesSelection lets through,
					// including hidden ones, and selectedObject ends as the last of them. Frames
					// are drawn only for visible objects whose padded bounds meet the clip and
					// only when no drag is in progress.
					for (int i = 0, len = this.currentObjects.length; i < len; i++) {
						if (this.currentObjects[i].isSelected()
								&& !hidesSelection(this.currentObjects[i])) {
							if (this.currentObjects[i].getHide() == 0) {
								dirtyRect
										.setFrame(this.currentObjects[i]
												.getShowBounds(1));
								dirtyRect.x -= p;
								dirtyRect.y -= p;
								dirtyRect.width += 2 * p;
								dirtyRect.height += 2 * p;
								if ((paintClip == null || paintClip
										.intersects(dirtyRect))
										&& !dndDragging && !dragging) {
									paintSelection(
											g2,
											this.currentObjects[i],
											viewScaleX,
											viewScaleY,
											point2D);
								}
							}
							size++;
							selectedObject = this.currentObjects[i];
						}
					}
					if (barcodeObj != null) {
						ShapeUtils.paintBarcodeFrame(this, g2, barcodeObj, viewScaleX,
								viewScaleY, point2D,true);
					}
					// Extra handles appear only when exactly one object passed the selection test
					// above.
					if ((size == 1) && ShapeUtils.needsExtraHandles(mainControl,
							selectedObject)) {
						ShapeUtils.paintExtraHandles(this, g2,
								selectedObject, viewScaleX, viewScaleY,
								point2D);
					}
					if (lineEdit&&selectedObject != null) {
						ShapeUtils.paintPathPoints(this, g2, 
								selectedObject, viewScaleX, viewScaleY,
								point2D);
					}
					
					// The media bar is considered only when the player is usable, something is
					// selected, and the mediator is an EditMediator. A group is replaced by its
					// single flattened member, or by null when it holds more or fewer.
					if( !MediaObject2.isPlayerDisabled() && (MediaObject2.isPlayerReady() || MediaObject2.playerLoaded) && selectedObject != null &&
							(mediator instanceof EditMediator)){
				 			if(selectedObject.isGroup()){
				 				ISolidObject[] objs=ShapeObjectUtils.flatten(new ISolidObject[]{selectedObject});
				 				selectedObject=(objs != null && objs.length==1) ?  objs[0] :null;
				 			}
							ISolidObject[] array = mediator.getSelectedObjects();
							// Media whose source type is 3 counts as embedded. It neither shows
							// the media bar nor hides the media frame below.
							embeddedMedia = selectedObject==null?false:MediaInserter.getMediaType(ShapeUtils.getMediaSource(selectedObject))==3;
							if( selectedObject!=null
									&&ShapeUtils.isPlayableMedia(selectedObject)
				    			&&array!=null && array.length<=1   && !embeddedMedia){
								// The bar is shown only for a single selection; flag records that,
								// so the frame is not hidden afterwards.
								flag = true;
								((EditMediator) mediator).setMediaObject(selectedObject);
								((EditMediator) mediator)
										.setMediaPlayerVisible(flag);
								((EditMediator) mediator).showMediaBar();
							}
						}
				}
			}
		}
		// The media frame is hidden when no playable media was shown and the selection is not
		// embedded media, or while any drag is running.
		if(mediator instanceof EditMediator&&((!flag && !embeddedMedia)||dndDragging||dragging)){
			FrameListener frameLis=((EditMediator)mediator).getMediaFrame();
			if(frameLis!=null){
				 frameLis.setVisible(false);
			}
		}
		if (mainControl.getViewOptions().displayMode == 0
				&& isPaintEnabled() && !isPrintMode()
				&& drawAbsorb) {
			// The view type passed to the absorb-point drawing is 0 unless the model is a
			// SheetContext, which supplies its own.
			int viewType = 0;
			if ((mediator != null)) {
				ShapeModel model = mediator.getModel();
				if (model instanceof SheetContext) {
					viewType = ((SheetContext) model).getViewType();
				}
			}
			AbsorbPointTool.drawObjectAbsorbPoints(g2, mediator.getSelectedObjects(0),
					viewScaleX, viewScaleY, point2D, viewType);
			AbsorbPointTool.drawSelectedAbsorbPoint(g2, mediator, viewScaleX, viewScaleY,
					point2D, viewType);
		}
		paintDecorations(g2, viewScaleX, viewScaleY, point2D);
		// Colour and paint are put back before paintForeground runs, while hints, stroke and clip
		// are restored only after it.
		g2.setColor(oldColor);
		g2.setPaint(paint);
		paintForeground(g2, viewScaleX, viewScaleY, point2D);
		g2.setRenderingHints(eval);
		g2.setStroke(stroke);
		g2.setClip(shape);
		if (isPrintMode()) {
			g2.drawRect(0, 0, 0, 0);
		}
		// paintExtra gets the original Graphics after the clip has been restored, so it draws
		// outside the clip used for the objects.
		paintExtra(g, point2D, rect, viewScaleX, viewScaleY, hub);
	}

	public void paintExtra(Graphics g, Point2D point2D, Rectangle rect,
			double viewScaleX, double viewScaleY, ObjectMediatorHub hub) {

	}

	public void paintForeground(Graphics2D g, double viewScaleX, double viewScaleY,
			Point2D point2D) {
	}

	public void paintDecorations(Graphics2D g, double viewScaleX, double viewScaleY,
			Point2D point2D) {
	}

	public void paintBackground(Graphics2D g, double viewScaleX, double viewScaleY,
			Point2D point2D) {
	}

	public void paintObjects(Graphics2D g, ISolidObject[] objects,
			double viewScaleX, double viewScaleY, Point2D point2D,
			ObjectMediatorHub hub) {
		// The object being edited is set aside in textData and painted after all others, so its
		// live content stays on top.
		ISolidObject textData = null;
		// The padding is 2 screen pixels expressed in model units; at scale 0.5 it is 4 model
		// units.
		double p = 2 / viewScaleX;
		ISolidObject picData = null;
		int cacheIndex = -1;
		// Only app type 2 in picture-clip mode tracks the clip picture, which widens every
		// object's repaint test.
		if (getAppType() == 2
				&& isPictureClip()) {
			picData = mediator.getPicObj();
		}
		for (int i = 0; i < objects.length; i++) {
			// These kinds of object are previewed differently during a drag from text-bearing
			// objects.
			boolean isNonText = objects[i].isJalsaLio()
					|| objects[i].isPGFreeTable() || objects[i].isChartType()
					|| objects[i].getObjectType()==27;
			if ((isEditing()) && (objects[i] == editObject)) {
				textData = objects[i];
			} else {
				dirtyRect.setFrame(objects[i]
						.getShowBounds(1));
				dirtyRect.x -= p;
				dirtyRect.y -= p;
				dirtyRect.width += 2 * p;
				dirtyRect.height += 2 * p;
				// With a clip picture, each object's test rectangle is stretched to also cover the
				// picture, or its drag copy, plus padding, so objects repaint whenever the picture
				// area is dirty.
				if (picData != null) {
					if ((dragging || dndDragging) && picData != null
							&& picData.getTempObject() != null) {
						dirtyRect.add(picData.getTempObject().getShowBounds(
								1));
					} else {
						dirtyRect.add(picData.getShowBounds(1));
					}
					dirtyRect.x -= p;
					dirtyRect.y -= p;
					dirtyRect.width += 2 * p;
					dirtyRect.height += 2 * p;
				}
				// During a drag the moving copy is previewed. JalsaLio, tables, charts and type 27
				// objects are previewed from the source when dragging, and from the copy
				// otherwise.
				if ((dragging || dndDragging)
						&& objects[i].getTempObject() != null) {
					if (getMouseHandler().paintSourceOnDrag) {
						paintObject(g, objects[i], viewScaleX, viewScaleY,
								point2D);
					}
					// The drag copy's cache image key is passed to the preview so a cached
					// rendering can be reused.
					cacheIndex = objects[i].getTempObject().getCacheImageKey();
					if (!isNonText) {
						objects[i].getTempObject().paintPreview(g, viewScaleX,
								viewScaleY, point2D, cacheIndex);
						paintSelection(g, objects[i].getTempObject(), viewScaleX,
								viewScaleY, point2D);
					} else {
						if (dragging) {
							objects[i].paintPreview(g, viewScaleX, viewScaleY,
									point2D, cacheIndex);
							paintSelection(g, objects[i].getTempObject(), viewScaleX,
									viewScaleY, point2D);
						} else {
							objects[i].getTempObject().paintPreview(g,
									viewScaleX, viewScaleY, point2D, cacheIndex);
						}
					}
				} else if ((paintClip == null)
						|| (paintClip.intersects(dirtyRect))) {
					if (!printMode || objects[i].isPreviewMode()) {
						paintObject(g, objects[i], viewScaleX, viewScaleY,
								point2D);
					}
					// During a picture-clip drag, selected objects keep their frames even though
					// paintContent suppresses frames while dragging.
					if ((dragging || dndDragging) && picData != null
							&& picData.getTempObject() != null
							&& objects[i].isSelected()) {
						paintSelection(g, objects[i], viewScaleX, viewScaleY, point2D);
					}
				}
			}
		}
		if (isEditing()) {
			if (textData != null) {
				// Without a drag copy the edited object is painted normally; otherwise its source
				// is painted only if the handler asks for it, and the preview follows.
				if (!((dragging || dndDragging) && textData.getTempObject() != null)) {
					paintObject(g, textData, viewScaleX, viewScaleY, point2D);
				} else {
					if (getMouseHandler().paintEditSourceOnDrag) {
						paintObject(g, textData, viewScaleX, viewScaleY, point2D);
					}
					boolean isNonText = textData.isJalsaLio()
							|| textData.isPGFreeTable() || textData.isChartType()
							|| textData.getObjectType()==27;
					if (!isNonText) {
						// Text-bearing edited objects are previewed with cache key -1, unlike the
						// other objects, which use their copy's key.
						textData.getTempObject().paintPreview(g, viewScaleX,
								viewScaleY, point2D, -1);
						paintSelection(g, textData.getTempObject(), viewScaleX, viewScaleY, point2D);
					} else {
						cacheIndex = textData.getTempObject()
								.getCacheImageKey();
						if (dragging) {
							textData.paintPreview(g, viewScaleX, viewScaleY,
									point2D, cacheIndex);
							paintSelection(g, textData.getTempObject(), viewScaleX,
									viewScaleY, point2D);
						} else {
							textData.getTempObject().paintPreview(g, viewScaleX,
									viewScaleY, point2D, cacheIndex);
						}
					}
				}
			}
		}
	}

	public void paintFinalObject(Graphics2D g, ISolidObject o, double viewScaleX,
			double viewScaleY, Point2D point2D, boolean finish) {
		// Hidden objects are skipped. Preview mode is switched on only for this call and then
		// reset to false, so the object's flag never outlives the paint.
		if (o.getHide() != 0) {
			return;
		}
		o.setPreviewMode(isPreviewMode());
		o.paint(g, viewScaleX, viewScaleY, point2D, finish, false);
		o.setPreviewMode(false);
	}

	public void paintObject(Graphics2D g, ISolidObject o, double viewScaleX,
			double viewScaleY, Point2D point2D) {
		// Same as paintFinalObject but uses the shorter paint call without the finish argument.
		if (o.getHide() != 0) {
			return;
		}
		o.setPreviewMode(isPreviewMode());
		o.paint(g, viewScaleX, viewScaleY, point2D);
		o.setPreviewMode(false);
	}

	public void paintSelection(Graphics2D g, ISolidObject o, double viewScaleX,
			double viewScaleY, Point2D point2D) {
		// Outside a drag the full selection frame is drawn, with path points when line editing is
		// on; during a drag a lighter drag frame is drawn instead.
		if (!dndDragging && !dragging) {
			ShapeUtils.paintSelectionFrame(this, g, o, viewScaleX, viewScaleY,
					point2D, isLineEdit());
		} else {
			ShapeUtils.paintDragFrame(this, g, o,
					viewScaleX, viewScaleY, point2D);
		}
	}

	public void setPaintEnabled(boolean paintEnabled) {
		this.paintEnabled = paintEnabled;
	}

	public boolean isPaintEnabled() {
		return this.paintEnabled;
	}

	public double getViewScale() {
		return this.viewScale;
	}

	public void setViewScale(double scale) {
		// Non-positive or unchanged scales are ignored, so repaint is requested only for a real
		// change.
		if (scale > 0 && this.viewScale != scale) {
			this.viewScale = scale;
			repaint();
		}
	}

	/**
	 * Ratio of horizontal to vertical scale; vertical scale is viewScale divided by this. The base
	 * view uses 1.
	 */
	public double getWHScale() {
		return 1.0f;
	}

	public Point2D getViewLocation() {
		return this.viewOrigin;
	}

	public IShapeMediator getMediator() {
		return mediator;
	}

	public void setMediator(IShapeMediator mediator) {
		this.mediator = mediator;
	}

	public void beginEdit() {
		// Groups are flattened first, and editing starts only when the selection resolves to
		// exactly one leaf object; otherwise nothing happens.
		ISolidObject[] selectedObjects = ShapeObjectUtils.flatten(getMediator()
				.getSelectedObjects());
		if ((selectedObjects != null) && (selectedObjects.length == 1)) {
			beginEdit(selectedObjects[0]);
		}
	}

	public void beginEdit(ISolidObject object) {
		// Toolbar and selection state are updated by default.
		beginEdit(object, true);
	}

	/**
	 * Begins in-place editing of one object. Any other object being edited is stopped first;
	 * editing the same object again does nothing. Locked content (lock 1) and hidden JalsaLio are
	 * refused.
	 */
	public void beginEdit(ISolidObject object, boolean updateToolbar) {
		if (editing && editObject != null) {
			if (editObject == object) {
				return;
			}
			this.stopEdit(editObject);
		}
		if (object != null) {
			if (object.getContentLock() == 1)
				return;
			if (object.isJalsaLio() && object.getHide() != 0) {
				return;
			}
			// Cached drawing and quick paint are turned off so edits show live. stopEdit turns
			// cached drawing back on for the object.
			getMediator().setFingerBarShow(true);
			object.enableCachDrawing(false);
			ObjectRenderUtil.setQuickPaint(false);
			SelectionEvent.beforeEdit(new ISolidObject[] { object }, this);
			// Selects the edit mode from the content: hasText gives mode 1 unless the content is a
			// chart.
			boolean isAuto = ShapeObjectUtils.hasText(object);
			boolean isEmbedded = ObjectRenderUtil.isEmbeddedObject(object);
			JalsaLioData jalsaLio = null;
			SolidContentInterface data = object.getDataByPointer();
			// Edit mode: 6 chart, 1 text, 2 embedded, 3 cell, 4 otherwise. Mode 5 is never chosen
			// here, because jalsaLio is still null at this point.
			int type = 4;
			boolean isCell = object.getDataByPointer() instanceof SheetComponent;
			if(data instanceof ChartObject){
				type = 6;
			}else if (isAuto) {
				type = 1;
			} else if (isEmbedded) {
				type = 2;
			} else if (isCell) {
				type = 3;
			} else if (jalsaLio != null) {
				type = 5;
			}
			this.setEditMode(type);
			AttrTable table = object.getShareAttLib();
			// A text-bearing object with no content gets a new content object created by
			// reflection with its sheet and this component. It is stored on the object, so later
			// edits find it.
			if (data == null && isAuto) {
				// A grouped object receives its own copy of the text attributes before the content
				// is created.
				if (object.getGroup() != null) {
					object.setTextAttLib(CellAttributes
							.copyTextAttributes(table, object
									.getTextAttRow(), object
									.getTextAttLib(), true));
				}
				jalsaLio = (JalsaLioData)ReflectUtil.newInstanceWithArgs("g.a9.c.ah", object.getCellObjectSheet(),getComponent());
				object.setDataByPointer(jalsaLio);
				data = jalsaLio;
				// The task pane is refreshed only when the panel found under that index is an
				// ObjectTaskPane.
				ITaskPanel panel = mediator.getMainControl().navPanel.getTaskPanel(67);
				if (panel instanceof ObjectTaskPane) {
					((ObjectTaskPane) panel).refresh();
				}
				// For app type 2 the new content starts from the document style found under the
				// name "SHAPE:1", then layers on the object's shape style.
				if (object.getApplicationType() == 2) {
					TextEditor textB = jalsaLio.activeEditor();
					DocumentModel document = textB.getDocument();
					app.imagecache.DocumentModel doc = (app.imagecache.DocumentModel)ShapeUtil.getDocumentOf(document);
					int index = doc.getStyleTable().findStyle("SHAPE:"+String.valueOf(1), null, -1, -1,
							1);
					AttributeSet2 attrSet = new AttributeSet2();
					AttrUtilities statyle = document.getStyles();
					statyle.loadStyle(attrSet, index);
					int shapeAttId = object.getShapeStyleIndex();
					if (shapeAttId >= 0) {
						// Shape style type goes in the upper 16 bits and the index in the lower
						// 16; type 2 with index 5 gives 0x20005, which is 131077.
						statyle.applyShapeStyle(attrSet,
								object.getShapeStyleType() << 16 | shapeAttId);
					}
					jalsaLio.applyStyle(attrSet);
					boolean flag2 = false;
					PresetShape shape = (PresetShape)object.getShapeByPointer();
					// flag2 is set for style type 0 on preset type 0 that is not a closed curve.
					// Such shapes skip the style-id lookup, and non-JalsaLio ones get only the
					// default shape style.
					if(object.getShapeStyleType()==0 && shape.getType()==0 && (!(shape instanceof CurveLine)|| !((CurveLine)shape).isClosed())){
						flag2 = true;
					}
					if(!flag2){
					int ids[] =  AttrStyleApplier.forObject(object).getStyleIds(AttrStyleApplier.getStyleKey(object));
					// Slot 11 of the style ids, when not -1, is applied to the whole content;
					// otherwise a non-JalsaLio object falls back to the default shape style. Slot
					// 12 is applied to the content's text range.
					if (ids != null && ids[11] != -1) {
						AttributeSet2 attr = new AttributeSet2(table.getAttrs(67108873, ids[11]));
						jalsaLio.applyStyle(attr);
					} else if(!object.isJalsaLio()){
						jalsaLio.applyStyle(EditorHelper.createShapeStyle(textB, 1));
					}
					if (ids != null && ids[12] != -1) {
						AttributeSet2 attr = new AttributeSet2(table.getAttrs(67108873, ids[12]));
						RowSpanElement rowspan = jalsaLio.getTextRange();
						document.applyAttributes(rowspan.getStartOffset(document), rowspan
								.getLimitOffset(document), attr);
					}
					}else if(!object.isJalsaLio()){
						jalsaLio.applyStyle(EditorHelper.createShapeStyle(textB, 1));
					}
					if (object.getParent() != null) {
						object.getParent().refreshChild(object);
					}
				} else  {
				    // Other app types apply the shape style only for a non-negative index. App
				    // type 1 adds the default shape style for non-JalsaLio objects, and style-id
				    // slots 11 and 12 are applied without a fallback.
				    DocumentModel document = jalsaLio.activeEditor().getDocument();
				int shapeAttId = object.getShapeStyleIndex();
				if (shapeAttId >= 0) {
					AttributeSet2 attrSet = new AttributeSet2();
					document.getStyles().applyShapeStyle(attrSet,
							object.getShapeStyleType() << 16 | shapeAttId);
					jalsaLio.applyStyle(attrSet);
				}
				if (getAppType() == 1 && !object.isJalsaLio()) {
					 jalsaLio.applyStyle(EditorHelper.createShapeStyle(jalsaLio.activeEditor(), 1));
				}
				boolean flag2 = false;
				PresetShape shape = (PresetShape)object.getShapeByPointer();
				if(object.getShapeStyleType()==0 && shape.getType()==0 && (!(shape instanceof CurveLine)|| !((CurveLine)shape).isClosed())){
					flag2 = true;
				}
				if(!flag2){
				    int[] ids = AttrStyleApplier.forObject(object).getStyleIds(AttrStyleApplier.getStyleKey(object));
					
					if (ids != null && ids[11] != -1) {
					    AttributeSet2 attr = new AttributeSet2(table
					            .getAttrs(67108873, ids[11]));
					    jalsaLio.applyStyle(attr);
					}
					if (ids != null && ids[12] != -1) {
					    AttributeSet2 attr = new AttributeSet2(table.getAttrs(
									67108873, ids[12]));
					   RowSpanElement rowspan = jalsaLio.getTextRange();
					   document.applyAttributes(rowspan.getStartOffset(document),
								rowspan.getLimitOffset(document), attr);
					}
				}					
				}
			}
			AppContext2 mainControl = mediator.getMainControl();
			// When the content cannot be edited, the edit mode above stays set but editing is not
			// switched on; the listener, reading-mode and event steps below still run.
			if (data.canEdit()) {
				// Rotated objects showing rotated text get their shape cache rebuilt before
				// editing starts.
				if (object.getTotalAngle() != 0
						&& ObjectFilters.hasRotatableText(object)
						&& CellAttributes.isRotatedText(
								object.getShareAttLib(), object
										.getTextAttRow(), object
										.getTextAttLib())) {
					((ShapeObject) object).getShapeCache().setNeedsRebuild(true);
				}
				// The object must be bound before setEditing(true), which also clears any
				// absorb-point edit target.
				bindEditObject(object);
				setEditing(true);

				Point2D origin = getViewLocation();
				double viewScale = getViewScale();
				double viewScaleY = viewScale / getWHScale();
				Rectangle2D rectangle2d = ShapeUtils.getTextBounds(object, viewScale, viewScaleY, origin);
				// For rotated JalsaLio, the editor keeps its unrotated size but is centred on the
				// centre of the rotated bounds. The angle is in degrees; 0.0174532925… is π/180.
				if (object.isJalsaLio() && object.getTotalAngle() != 0) {
			        float scale =(float) getViewScale();
					Shape shape = rectangle2d;
					float angle = object.getTotalAngle();
					if (angle != 0) {
						Point2D pt = object.getShapeByPointer().getCenterPoint();
						shape = ShapeObjectUtils.rotateShape(scale * pt.getX() + origin.getX(),
								scale * pt.getY() + origin.getY(), (float) (angle * 0.017453292519943295),
								shape);
					} 
					Rectangle2D rect=shape.getBounds2D();
					// Example: for unrotated bounds of 100×40 whose rotated bounds centre on (200,
					// 150), the editor starts at (150, 130) with size 100×40.
					float x = (float) (rect.getCenterX() - rectangle2d.getWidth() / 2);
					float y = (float) (rect.getCenterY() - rectangle2d.getHeight() / 2);
					float width = (float) rectangle2d.getWidth();
					float height = (float) rectangle2d.getHeight();
					data.beginEdit(getComponent(), x, y, width, height, 0.0, scale);
				} else {
					// In app 1 with edit mode 2, the text bounds are measured from the object's
					// location in the document instead of from the view origin.
					if (mainControl.getActiveApp() == 1&&getEditMode()==2	) {
	                    TextEditor textEditor = EditorHelper.getActiveEditor(mainControl);
	                    if(textEditor!=null){
	                        DocumentModel wordDoc = textEditor.getDocument();
	                        long pos  =ShapeLayoutUtil.getPositionOf(wordDoc, object);
	                        Point2D pt =ShapeLayoutUtil.getLocation(textEditor, pos);
	                        rectangle2d = ShapeUtils.getTextBounds(object, viewScale, viewScaleY, pt);
	                    }
	                    data.beginEdit(getComponent(), (float) rectangle2d.getX(), (float) rectangle2d.getY(),
	                    (float) rectangle2d.getWidth(), (float) rectangle2d.getHeight(), 0.0, (float) getViewScale());
					}else if (mainControl.getActiveApp() == 1&&getEditMode()==6	) {
					    TextEditor textEditor = EditorHelper.getActiveEditor(mainControl);
					    if(textEditor!=null){
					        DocumentModel wordDoc = textEditor.getDocument();
                            long pos  =ShapeLayoutUtil.getPositionOf(wordDoc, object);
                            int nodeType = SelectionUtil.getNodeType(pos);
                            if(nodeType == 5){
                                ISolidObject textbox = BorderUtil.getTextBoxObject(wordDoc, pos);
                                if(textbox != null){
                                	Bounds b=DrawObjectFactory.defaultInstance();
                                    b=((TextContent)textbox.getDataByPointer()).currentLayout().getAbsoluteBounds(b);
                                    Point2D pt=new Point2D.Float();
                                    pt.setLocation(b.getX()*getViewScale(), b.getY()*getViewScale());
                                    rectangle2d = ShapeUtils.getTextBounds(object, viewScale, viewScaleY, pt);
                                    LayoutNode layTree = ((TextContent)textbox.getDataByPointer()).currentLayout();
                                    int i=0;
                                    // climb to the enclosing text box layout, at most a few levels
                                    while(!(layTree instanceof TextBoxLayout) && layTree.getParent() != null){
                                        layTree = layTree.getParent();
                                        i++;
                                        if(i>5) break;
                                    }
                                    // When the climb reaches the text box layout owned by this
                                    // object, or a run, the box is laid out in page layout or view
                                    // modes 0 and 0xC, and the text offset scaled to view units is
                                    // added.
                                    if((layTree instanceof TextBoxLayout && ((TextBoxLayout)layTree).getParent() == object) || layTree instanceof TextRun7){
                                        Rectangle2D.Float rect = new Rectangle2D.Float();
                                        rect.setRect(ShapeObjectUtils.hasText(object)?ShapeUtils.getTextBounds(object, 1, 1, null):object.getShapeByPointer().getTextSize());
                                        if(SelectionUtil.isPageLayout(textEditor)||textEditor.getViewMode() == 0||textEditor.getViewMode() == 0xC){
                                            FlowUtil.layoutTextBox(layTree, object, rect, true);
                                        }
                                        Rectangle2D textRect = ShapeObjectUtils.hasText(object)?ShapeUtils.getTextBounds(object, 1, 1, null):object.getShapeByPointer().getTextSize();
                                        // Example: a text offset of (4, 3) at scale 2 moves the
                                        // editor 8 pixels right and 6 down, keeping its size.
                                        rectangle2d.setRect(rectangle2d.getX()+ textRect.getX()*viewScale,
                                                rectangle2d.getY()+ textRect.getY()*viewScaleY, rectangle2d.getWidth(), rectangle2d.getHeight());
                                    }
                                }
                            }else if(nodeType == 0){
                                Point2D pt =ShapeLayoutUtil.getLocation(textEditor, pos);
                                rectangle2d = ShapeUtils.getTextBounds(object, viewScale, viewScaleY, pt);
                            }
					    }
                        data.beginEdit(getComponent(), (float) rectangle2d.getX(), (float) rectangle2d.getY(),
                                        (float) rectangle2d.getWidth(), (float) rectangle2d.getHeight(), 0.0, (float) getViewScale());
					}else{
						
					 data.beginEdit(getComponent(),
                                   (float) rectangle2d.getX(),
                                   (float) rectangle2d.getY(),
                                   (float) rectangle2d.getWidth(),
                                   (float) rectangle2d.getHeight(),
                                   0.0,
                                   (float) getViewScale());
					}
				}
				// The content learns its owning object only after its editor has been placed.
				data.setSolidObject(object);
				mediator.getToolbarInfo().setSelectedObject(
						new ISolidObject[] { object });
				// The toolbar receives a single style-set id for the edited object.
				int[] styleSetIds = new int[] { ShapeToolbarState.getStyleSetId(mainControl, object) };
				// Callers passing false leave the selection state, edit state and editor
				// background unchanged.
				if (updateToolbar) {
					mainControl.getSelectionState().setSelectedObject(styleSetIds, mediator
							.getToolbarInfo());
					mainControl.getEditState().setState(4);
					changeEditorBackground();
				}
				object.setShowBoundsChanged(true);
			}
			// The view listener is created lazily and shared with stopEdit, which removes the same
			// instance. It is not attached to editors of type 10.
			if(editor instanceof TextEditor){
				if(viewChangeListener==null) viewChangeListener = (StateListener)ReflectUtil.newInstanceWithArgs("g.f.j", this);			
				if(((TextEditor)editor).getEditorType()!= 10)
				((TextEditor)editor).addViewListener(viewChangeListener);
			}
			// In reading mode the IME mode is set to 0 and button 353 is turned off.
			if (ObjectRenderUtil.isReadingMode(mainControl)) {
				mediator.getMainControl().setImeMode(0);
				mediator.getMainControl().getActions().setButtonState(353,
						false);
			}
			if (pictureClip) {
				this.setPictureClip(false);
			}
			// Event 141 tells listeners that editing began. Its flag is true for app type 2
			// objects.
			this.mediator.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlaggedAtLevel(this,
							new ISolidObject[] { object },
							object.getApplicationType() == 2,
							141));
			// Edit mode 2 disables action 515; stopEdit enables it again when it sees edit mode 2.
			if(type == 2)
				mainControl.getActions().getAction(515).setEnabled(false);
			if(object.getApplicationType() == 2 && object.isJalsaLio()){
				 // For slide JalsaLio, the owner update is deferred to the event thread, so it
				 // runs after this edit setup completes.
				 SwingUtilities.invokeLater(new OwnerUpdateTask(this));
			}
		}
	}
	
	public void updateTableEditor(final ISolidObject solidObj, boolean update){
		// Only an unlocked app-type-2 table with content is handled, and only when update is true.
		if(!update){
			return;
		}
		if(solidObj == null||solidObj.getContentLock() ==1||(solidObj.getApplicationType()!=2)||!solidObj.isPGFreeTable()||(solidObj.getDataByPointer() == null)
		  ){
			return;
		}
		// An object that is not being edited is bound just for this layout and unbound at the end,
		// so the view's edit state is left as it was.
		if(!solidObj.isEditing()){
			bindEditObject(solidObj);
		}
		Point2D viewLoc = getViewLocation();
		double viewScale = getViewScale();
		Rectangle2D rect = ShapeUtils.getTextBounds(solidObj, viewScale, viewScale, viewLoc);
		TextContent content = (TextContent)solidObj.getDataByPointer();
		TextEditor textEditor = content.activeEditor();
		content.attachEditor(textEditor);
		textEditor.setActiveContent(content);
		TextFrame contentFrame = content.getTextFrame();
		// The focus frame is changed only when it is missing or points at another frame.
		if(textEditor.getController().getFocusManager().getFocusFrame() == null || textEditor.getController().getFocusManager().getFocusFrame()!=contentFrame)
			textEditor.getController().getFocusManager().setFocusFrame((byte)6, contentFrame, false);
		
		AttrTable table = solidObj.getShareAttLib();
		int textAttRow = solidObj.getTextAttRow();
		int textAttLib = solidObj.getTextAttLib();
		float left = CellAttributes3.getLeftInset(table, textAttRow, textAttLib);
		float top = CellAttributes.getTop(table, textAttRow, textAttLib);
		float currentZone = textEditor.getZoom();
		// Insets are scaled by the editor zoom and rounded; a left inset of 3.6 at zoom 1.5 gives
		// 5.4, rounded to 5.
		left = Math.round(left*currentZone);
		top = Math.round(top*currentZone);
		textEditor.setBounds((int) (rect.getX()+left), (int) (rect.getY()+top), (int) rect.getWidth(),(int) rect.getHeight());
	
		if(!solidObj.isEditing()){
			bindEditObject(null);
		}
	}

	/**
	 * Takes the editor from the object's content. For an object without content, editor keeps its
	 * previous value, while editObject is still replaced.
	 */
	protected void bindEditObject(ISolidObject obj) {
		if (obj == null) {
			editor = null;
		} else {
			SolidContentInterface data = obj.getDataByPointer();
			if (data != null && data instanceof SolidContentInterface) {
				editor = ((SolidContentInterface) data).getEditor();
			}
		}
		setEditObject(obj);
	}

	/**
	 * Public form of bindEditObject with the same steps and result.
	 */
	public void setEditingObject(ISolidObject obj) {
		if (obj == null) {
			editor = null;
		} else {
			SolidContentInterface data = obj.getDataByPointer();
			if (data != null && data instanceof SolidContentInterface) {
				editor = ((SolidContentInterface) data).getEditor();
			}
		}
		setEditObject(obj);
	}

	public void stopEdit(boolean b, boolean fa) {
		
	}

	public void stopChartEdit() {
	}
	
	/**
	 * Ends editing of one object: the content stops editing, cached drawing is re-enabled, the
	 * view is unbound, and editMode returns to 0. No state events are fired.
	 */
	public void stopEdit(ISolidObject object) {
		if (object != null&&object.getDataByPointer() != null ) {
			object.getDataByPointer().stopEdit(getComponent());				
		}
		if(object!=null){
			 object.enableCachDrawing(true);
		}
		bindEditObject(null);
		setEditing(false);
	}

	public void stopEdit() {
		if (isEditing() && (editObject != null)) {
			// This check must run before setEditing(false) below, which resets editMode to 0.
			if (editMode == 2)
				mediator.getMainControl().getActions().getAction(515).setEnabled(true);
			// For app type 0, or a view of app type 3, the text editor's own shape mediator is
			// cleared: its selection, focus, picture clip and bean, plus the view listener added
			// in beginEdit.
			if ((editor instanceof TextEditor) && (mediator.getAppType() == 0 || mediator.getView().getAppType()==3 )) {
				IShapeMediator mediator = ((TextEditor) (editor)).getShapeMediator();
				mediator.deSelectAll(false);
				ControlFocusUtil.restoreFocus(mediator.getMainControl());
				mediator.synchronizeState((ISolidObject) null);
				ShapeView view = mediator.getView();
				if (view != null) {
					view.setPictureClip(false);
				}				
				((TextEditor) (editor)).getShapeMediator().removeBean();
				if(viewChangeListener==null)viewChangeListener = (StateListener)ReflectUtil.newInstanceWithArgs("g.f.j", this);
				if(((TextEditor)editor).getEditorType()!= 10)((TextEditor)editor).removeViewListener(viewChangeListener);
			}
			if(editObject.getTotalAngle()!=0 && ObjectFilters.hasRotatableText(editObject) && CellAttributes.isRotatedText(editObject.getShareAttLib(), editObject.getTextAttRow(), editObject.getTextAttLib())){
				((ShapeObject)editObject).getShapeCache().setNeedsRebuild(true);
			}
			// Editing is marked off before the content finishes, so callbacks during finishing see
			// the view as not editing.
			setEditing(false);
			ISolidObject object = editObject;
			SolidContentInterface data = object.getDataByPointer();
			// Without content the method returns here, leaving the object bound and the later
			// state updates undone.
			if (data == null) {
				return;
			}
			if (data instanceof SheetComponent) {
				// A sheet content's finish returns an action list that is reported as one undoable
				// edit. A resize marks the owning sheet as modified.
				ActionList list = ((SheetComponent) data).finishEdit(getComponent());
				if (list != null) {
					this.mediator.fireUndoableEditUpdate(list, "\u8868\u683c\u5927\u5c0f");
				}
				if (((SheetComponent) data).isResized()) {
					editObject.getCellObjectSheet().setModified(
							true);
				}
			}else if(data!=null){
				if(data instanceof ChartObject){
					ChartAccess.endChartEdit(mediator.getMainControl());
				}
				data.stopEdit(getComponent());
			}
			editObject.setShowBoundsChanged(true);
			// For app types other than 2, content type 15 restores the caret in app 1 and fires a
			// flagged selection event; other content fires event 142.
			if(data!=null && getAppType()!=2){
				if(data.getContentType() == 15){
					if(getAppType()==1){
						TextEditor textB = ((TextShapeView)this).getTextEditor();
						boolean isVisible = true;
					    CaretState caretModel = textB.getCaret();
						if(!textB.isLocked()){
					    	caretModel.resetSelection();
						}
					    isVisible = textB.getCaret().isVisibleFlag();
					    textB.getCaret().setVisibleFlag(false);
					    ISolidObject cellObj = ShapeUtils.getContainer(editObject);
						if(cellObj == null) cellObj = editObject;
					    DocumentModel doc = null;
					    doc = textB.getDocument();
					    long caretPos = doc.getPosition(cellObj.getPositionID());
						// Adjusting mode wraps the caret moves. The caret goes to the container's
						// position, or one past it for layout type 6.
						caretModel.setAdjusting(true);
						caretModel.setPosition(caretPos);
						if(cellObj.getLayoutType() == 6){
							caretModel.setPosition(caretPos+1);
						}
					    caretModel.setAdjusting(false);
					    textB.getCaret().setVisibleFlag(isVisible);
					}
					this.mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(this, editObject, true) );
				} else {
					SelectionEvent evt = SelectionEvent.obtainSingleFlagged(this, editObject, false);
					evt.setType(142);
					this.mediator.getModel().fireStateChangeEvent(evt);
				}
			}
			editObject.enableCachDrawing(true);
			bindEditObject(null);
			mediator.getMainControl().getEditState().setState(-1);

			// Exceptions while synchronizing or notifying are swallowed so the focus request below
			// still runs.
			try {
				mediator.synchronizeState(mediator.getSelectedObjects());
				if (mediator.getMainControl() != null && !mediator.getMainControl().batchUpdating )
				{
					ENativeMethods.notifyDataChange();
				}
			} 
			catch(Exception e)
			{
			}
			if(ObjectRenderUtil.shouldRequestFocus(mediator.getMainControl())||ObjectRenderUtil.isActiveView(this)){
				this.requestFocus();
			}
		}
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		// Turning editing off also resets editMode to 0; turning it on clears any absorb-point
		// edit target.
		if (!editing) {
			editMode = 0;
		} else {
			AbsorbPointTool.setEditTarget(false, null, null, false);
		}
	}

	public void repaint(ISolidObject[] objects, boolean selected) {
		// Routes through stateChanged with a multi-object event, so the repaint region is worked
		// out the same way as for model events.
		stateChanged(SelectionEvent.obtainMulti(this,
				objects));
	}

	public JComponent getEditor() {
		return editor;
	}

	public boolean isFocusable() {
		// A view in preview mode refuses focus even if Swing would allow it.
		if ((super.isFocusable()) && !isPreviewMode()) {
			return true;
		}else{
		    return false;
		}
	}

	public void setChanged(boolean change) {
		this.objectsDirty = change;
		if (change) {
			repaint();
		}
	}

	public Rectangle getViewPortBounds() {
		return getMediator().getViewPortSize();
	}

	public void stateChanged(Object event) {
        if (!(event instanceof SelectionEvent)) {
            return;
        }
        SelectionEvent evt = ((SelectionEvent) event);
        // The old clip is kept so the repaint can cover both where things were and where they are
        // now.
        Shape preClipShape = this.clipShape;
        this.clipShape = evt.getClip();
        currentObjects = loadCurrentObjects();
        // For position 147, when flattening yields a different array than the current objects, the
        // old clip is replaced by the new one, so only the new area is repainted.
        if(evt.getPosition()==147 && currentObjects!=ShapeObjectUtils.flatten(currentObjects)){
        	preClipShape =this.clipShape;
        }

        double viewScaleX = getViewScale();
        double viewScaleY = viewScaleX / getWHScale();
        Point2D location = getViewLocation();

        ISolidObject[] selectedObjects = evt.getObjects();
        AppContext2 mainControl = mediator.getMainControl();
        // objects placed in a text document are painted relative to their layout node
        if (selectedObjects != null && selectedObjects.length > 0 &&
                selectedObjects[0] != null && mainControl.getActiveApp() == 1
                && selectedObjects[0].getApplicationType() == 1 &&
                mainControl.getEditState().activeOwner == null) {
            TextEditor textEditor = ((TextShapeView) this).getTextEditor();
            float wzoom = textEditor.getZoom();
            ISolidObject parentObj = ShapeUtils.getContainer(selectedObjects[0]);
            // A top-level object is located through its own document position; an object inside a
            // container uses the container's position. Either case applies only when that position
            // is not in view.
            if (parentObj == null) {
				long pos = textEditor.getDocument().
                        getPosition(selectedObjects[0].getPositionID());
                if (pos != -1 && (EditorHelper.getStyleIndex(pos) != 1) && (EditorHelper.getStyleIndex(pos) != 2) && !EditorHelper.getLayoutHelper().isInView(textEditor, pos, location)) {
                    LayoutNode tree = EditorHelper.getLayoutHelper().findNode(textEditor, pos, false);
                        if (tree != null) {
							// The node's position is scaled by the editor zoom; a node at (100,
							// 50) with zoom 1.25 gives an origin of (125, 62.5).
							location = new Point2D.Float(tree.getX()*wzoom, tree.getY()*wzoom);

                        }
                }

            }  else{
                long pos = textEditor.getDocument().
                        getPosition(parentObj.getPositionID());
                if(pos != -1 && !EditorHelper.getLayoutHelper().isInView(textEditor, pos, location)){
                    LayoutNode tree = EditorHelper.getLayoutHelper().findNode(textEditor, pos, false);
                        if (tree != null) {
							location = new Point2D.Float(tree.getX()*wzoom, tree.getY()*wzoom);
                        }
                }
            }
        }
        if (selectedObjects != null
				&& selectedObjects.length > 0
				&& selectedObjects[0] != null
				&& mainControl.getActiveApp() == 1
				&& selectedObjects[0].getApplicationType() == 1
				&& mainControl.getEditState().activeOwner == null) {
			// Layout type 6 takes its origin from the object anchored at that document position,
			// when there is one.
			if( selectedObjects[0].getLayoutType()==6){
				TextEditor textEditor = ((TextShapeView) this).getTextEditor();
				ISolidObject temp=BorderUtil.getAnchoredObject(textEditor,textEditor.getDocument().getPosition(selectedObjects[0].getPositionID()));
				 if(temp !=null){
					float wzoom = textEditor.getZoom();
					long pos = textEditor.getDocument().
	    	                getPosition(temp.getPositionID());
			        LayoutNode tree = EditorHelper.getLayoutHelper().findNode(textEditor, pos, false);
			        if (tree != null) {
						location = new Point2D.Float(tree.getX()*wzoom, tree.getY()*wzoom);
			}
			}
		}
		}
		// Without a clip, the whole viewport is repainted and stored as the clip in model units,
		// so the next event has a previous clip to union with.
		if (clipShape == null) {
			Rectangle rc = getViewPortBounds();
			clipShape = ShapeUtils.toModelShape(rc, viewScaleX, viewScaleY, location);
			repaint(rc);
		} else {
			if (preClipShape != null) {
				// Union of the old and new clip bounds in model units, converted to view pixels
				// before repainting.
				Rectangle2D rect = preClipShape.getBounds().union(clipShape.getBounds());
				int type = evt.getPosition();
				if (selectedObjects != null && selectedObjects.length > 0
						&& selectedObjects[0] != null
						&& (selectedObjects[0].isJalsaLioCan() || selectedObjects[0].isJalsaLio())
						&& selectedObjects[0].getApplicationType() == 2) {
					// JalsaLio in app type 2 widens the repaint region 10 pixels to the left for
					// these event types. Dividing by the scale keeps the margin at 10 screen
					// pixels; at scale 2 the model rectangle grows by 5 units.
					if (type == 101 || type == 102 || type == 103
							|| type == 104 || type == 1 || type == 2 || type == 143||type ==142) {
						double scale = getViewScale();
						rect.setRect(rect.getX() - 10 / scale, rect.getY(), rect
								.getWidth()
								+ 10 / scale, rect.getHeight());
					}
				}
				repaint(ObjectRenderUtil.toViewArea(rect, viewScaleX, viewScaleY, location).getBounds());
			} else {
				repaint(getViewPortBounds());
			}
		}
		// The ribbon is refreshed after every selection event that reaches this point.
		mediator.setRibbonObjectData();
	}

	public void setPrintMode(boolean printMode) {
		this.printMode = printMode;
	}

	public boolean isPrintMode() {
		return printMode;
	}

	protected ISolidObject[] loadCurrentObjects() {
		// Returns the cached array unless objectsDirty asks for a reload from the model.
		if (objectsDirty) {
			currentObjects = mediator.getModel().getCurrentObjects();
			objectsDirty = false;
		}
		return currentObjects;
	}

	public boolean isPreviewMode() {
		return previewMode;
	}

	public int getEditMode() {
		return editMode;
	}

	public void setEditMode(int mode) {
		editMode = mode;
	}

	public void setInkFlag(boolean ink) {
		this.inkFlag = ink;
	}

	public void setLineEdit(boolean flag) {
		// The button state and a selection event change only on an actual change; the field is
		// assigned after the event is fired.
		if (lineEdit != flag) {
			mediator.getMainControl().getActions().setButtonState(356, flag);
			mediator.getModel().fireStateChangeEvent(
					SelectionEvent.obtainMultiFlagged(this, getMediator()
							.getSelectedObjects(), false));
		}
		this.lineEdit = flag;
	}

	public boolean isLineEdit() {
		// Path-point editing is reported off while printing, so printed output has no path points.
		if(PrintState.printing){
			return false;
		}else{
			return this.lineEdit;
		}
	}

	public JComponent getComponent() {
		return this;
	}

	
	public void changeEditorBackground() {
		if ((editObject != null) && getEditor() != null) {
			SolidContentInterface data;
			// Content type 30 keeps its own editor background.
			if((data = editObject.getDataByPointer()) != null
					&& data.getContentType() == 30) return;
			
			Color currentColor = ShapeUtils.getEditorBackground(editObject);
			editor.setBackground(currentColor);

		} else {
			return;
		}
	}

	
	/**
	 * Re-fits the bound editor after scale or geometry changes, using the same geometry as
	 * beginEdit, including centring rotated JalsaLio editors, but resizing rather than starting an
	 * edit.
	 */
	public void resetEditorBounds() {
		if (editObject == null) {
			return;
		}
		Point2D origin = getViewLocation();
		double viewScale = getViewScale();
		double viewScaleY = viewScale / getWHScale();
		Rectangle2D rectangle2d = ShapeUtils.getTextBounds(editObject, viewScale,
				viewScaleY, origin);
		SolidContentInterface data = editObject.getDataByPointer();
		if (data != null) {
			if (editObject.isJalsaLio()&& editObject.getTotalAngle() != 0) {
				Shape shape = rectangle2d; 
				float angle = editObject.getTotalAngle();
				if (angle != 0) {
					Point2D pt = editObject.getShapeByPointer().getCenterPoint();
					shape = ShapeObjectUtils.rotateShape(viewScale
							* pt.getX() + origin.getX(), viewScale
							* pt.getY() + origin.getY(), (float) (angle * 0.017453292519943295),
							shape);
				}
				Rectangle2D rect=shape.getBounds2D();
				float cx = (float) (rect.getCenterX() - rectangle2d.getWidth() / 2);
				float cy = (float) (rect.getCenterY() - rectangle2d.getHeight() / 2);
				float cw = (float) rectangle2d.getWidth();
				float ch = (float) rectangle2d.getHeight();
				data.resetSize(cx, cy, cw, ch, viewScale);
			}else{
				data
				.resetSize((float) rectangle2d.getX(), (float) rectangle2d
						.getY(), (float) rectangle2d.getWidth(),
						(float) rectangle2d.getHeight(), viewScale);
			}
		}
	}

	public void setDndDragging(boolean dndDragging) {
		this.dndDragging = dndDragging;
	}

	
	public void setDndDragging(boolean dndDragging, int modifiersEx) {
		this.dndDragging = dndDragging;
	}

	
	public boolean isDndDragging() {
		return dndDragging;
	}

	
	public boolean isDraging() {
		return dragging;
	}

	
	public void setDragState(boolean drag) {
		this.dragging = drag;
	}

	
	public boolean isCtrlCopy() {
		return this.ctrlCopy;
	}

	
	public void setCtrlCopy(boolean ctrlCopy) {
		this.ctrlCopy = ctrlCopy;
	}

	public ShapeMouseHandler getMouseHandler() {
		return this.mouseHandler;
	}

	
	public ISolidObject getEditObject() {
		return editObject;
	}

	public void setEditObject(ISolidObject object) {
		editObject = object;
	}

	public void paintBeforeSelection(ISolidObject[] obj, Graphics2D graphics,
			double viewScaleX, double viewScaleY, Point2D origin) {
	}

	
	/**
	 * Moves a single clippable picture to the top while clipping and returns it afterwards. How
	 * depends on the app type: page child index for 2, column layer for 1, model layer for 0.
	 */
	public void setPictureClip(boolean b) {
		pictureClip = b;
		ISolidObject[] array = mediator.getSelectedObjects();
		// while clipping, the picture is moved to the top and restored afterwards
		if (mediator.getView().getAppType() == 2
				&& array != null && array.length == 1
				&& PictureUtil.isClippable(array[0])) {
			if (mediator.getModel() instanceof SheetContext) {
				SheetContext model = (SheetContext) mediator.getModel();
				if (model.getCurrentPage() instanceof SheetModel) {
					SheetModel model2 = (SheetModel) model.getCurrentPage();
					if (pictureClip) {
						// The current index is saved and the picture moved to the last child
						// position; clearing restores the index and resets it to -1.
						this.savedClipIndex = model2
								.indexOfChild(array[0]);
						model2.moveTo(array[0],
										model2.getCount() - 1);
					} else if (this.savedClipIndex != -1) {
						model2.moveTo(array[0],
										this.savedClipIndex);
						this.savedClipIndex = -1;
					}
				}
			}
		}
		if (mediator.getView().getAppType() == 1
				&& array != null && array.length == 1
				&& PictureUtil.isClippable(array[0])
				&& (mediator instanceof ShapeEditor)) {
			ShapeEditor canvas = (ShapeEditor) mediator;
			int col = array[0].getColumnNumber();
			int e = canvas.getColumnLayer(col);
			if (pictureClip) {
				this.savedClipIndex = e;
				// Layout type 4 is switched to 5 while clipping and set back afterwards.
				if (array[0].getLayoutType() == 4) {
					array[0]
							.setLayoutType((byte) 5);
					this.savedLayoutType = 4;
				}
				canvas.bringToFront(col);
			} else if (this.savedClipIndex != -1) {
				int f = -1;
				// The picture is sent backward until it reaches the saved layer or stops moving.
				// Example: saved layer 2 and current 5 gives 4, 3, 2, then the loop stops.
				while (e != this.savedClipIndex && f != e) {
					f = e;
					canvas.sendBackward(col);
					e = canvas.getColumnLayer(col);
				}
				this.savedClipIndex = -1;
				if (this.savedLayoutType == 4) {
					array[0]
							.setLayoutType((byte) 4);
					this.savedLayoutType = -1;
				}
				TextEditor word = mediator.getWord();
				if (word != null) {
					// After restoring, the document is laid out again.
					SelectionUtil.relayout(word);
				}
			}
		}
		if (mediator.getAppType() == 0
				&& array != null && array.length == 1
				&& PictureUtil.isClippable(array[0])) {
			ISolidObject object = array[0];
			SlideObjectModel model = (SlideObjectModel) mediator
					.getModel();
			if (pictureClip) {
				this.savedClipIndex = model.getLayer(object);
				// The object ID is read before removal and written back before reinsertion, so the
				// object keeps its identity across the move.
				int objectID = object.getObjectID();
				model.removeObject(object, 2);
				object.setObjectID(objectID);
				// The picture is reinserted at the layer count, which is past the last existing
				// layer, or at 0 when there is no layer data.
				int index = 0;
				if (model.getLayerData() != null) {
					Object[] layers = model.getLayers();
					index = layers.length;
				}
				model.insertObject(index, object, 1, true);
			} else if (this.savedClipIndex != -1) {
				int objectID = object.getObjectID();
				model.removeObject(object, 2);
				object.setObjectID(objectID);
				model.insertObject(this.savedClipIndex, object, 1, true);
				this.savedClipIndex = -1;
			}
		}
	}

	
	public boolean isPictureClip() {
		return this.pictureClip;
	}

	
	public boolean isInkMark() {
		return inkMark;
	}

	
	public void setInkMark(boolean inkMark) {
		// Switching ink marking off first inserts any queued marks and clears insert mode. Toggle
		// 529 is updated in both directions.
		if(!inkMark)
		{
			insertInkMarkNow();
		}
		this.inkMark = inkMark;
		if (!inkMark) {
			setInsertMark(false);
		}
		mediator.getMainControl().getActions().setToggleState(529, inkMark);
	}

	
	public boolean isNeedInsertInkMarkLater() {
		if (pendingInkMarks != null && !pendingInkMarks.isEmpty()) {
			return true;
		}
		return false;
	}

	
	public void insertInkMarkLater(CurveLine mark) {
		// The lists are created lazily on the first mark.
		if (pendingInkMarks == null) {
			pendingInkMarks = new ArrayList();
		}
		synchronized (pendingInkMarks) {
			pendingInkMarks.add(mark);
			if (pendingInkPoints == null) {
				pendingInkPoints = new ArrayList();
			}
			// The origin is copied because getViewLocation returns the live origin object; the
			// copy keeps the position at queue time.
			Point2D point = new Point2D.Double();
			Point2D vloc = getViewLocation();
			if (vloc != null) {
				point.setLocation(vloc);
			} else {
				point.setLocation(Double.NaN , Double.NaN);
			}
			pendingInkPoints.add(point);
		}
		// On OS 1 marks are inserted at once; elsewhere the insertion is posted to the event
		// thread.
		if(UIConstants.OS==1){
			insertInkMarkNow();
		}else{
		  SwingUtilities.invokeLater(new InkMarkTask(this));
		}
	}

	
	public void insertInkMarkNow() {
		if (pendingInkMarks != null) {
			synchronized (pendingInkMarks) {
				if(!pendingInkMarks.isEmpty())
				{
					ShapeMouseHandler handler = getMouseHandler();
					Point point = new Point();
					// Each mark is inserted with its saved origin in queue order, then both lists
					// are cleared together to keep them paired.
					for (int i = 0; i < pendingInkMarks.size(); i++) {
						Point2D p = (Point2D) pendingInkPoints.get(i);
						handler.insertInkMark(point, 
								(CurveLine) pendingInkMarks.get(i), p, false);
					}
					pendingInkMarks.clear();
					pendingInkPoints.clear();
				}
			}
		}
	}

	public void paintPendingInk(Graphics context) {
		// Queued marks are drawn only when marks are not hidden, or when the handler asks to show
		// pending ink.
		if (isNeedInsertInkMarkLater()&&(!mediator.isMarkHide()||getMouseHandler().showPendingInk)) {
			if(pendingInkMarks != null){
				synchronized (pendingInkMarks) {
					if(!pendingInkMarks.isEmpty())
					{
						BasicStroke stroke = null;
						for (int i = 0, len = pendingInkMarks.size(); i < len; i++) {
							// Marks are drawn newest first. Drawing stops at a mark whose view
							// shape is empty, and after the first mark when marks are hidden.
							CurveLine curve = (CurveLine)pendingInkMarks.get(len -1- i);
							GeneralPath gp = curve.getShape();
							Point2D off = (Point2D) pendingInkPoints.get(len -1- i);
							Shape shape = ObjectRenderUtil.toViewShape(gp, getViewScale(), getViewScale(), off == null ?getViewLocation():off,
								true);
							if(shape == null || shape.getBounds2D() == null 
									|| shape.getBounds2D().getWidth() == 0 && shape.getBounds2D().getHeight()==0) break;
							Graphics2D g2d = (Graphics2D) context;
							float markWidth = (float) (getMediator().getMarkLineWidth() * 4/3 * getViewScale());
							markWidth = 1;
							if (stroke == null || stroke.getLineWidth() != markWidth) {
								stroke = new BasicStroke(markWidth, BasicStroke.CAP_ROUND,
										BasicStroke.JOIN_ROUND);
							}
							g2d.setStroke(stroke);
							Color c = null;
							Object obj = getMediator().getMarkTexture();
							// A TRUE texture means the window font colour; a Color is used as
							// given.
							if(obj == Boolean.TRUE) {
								c = UIConstants.WINDOW_FONTCOLOR;
							}else if(obj instanceof Color){
								c = (Color)obj;
							}
							// Pen types 3 and 12 are drawn half transparent, with alpha 128,
							// unless the colour already has alpha 0x80.
							if (c!=null&&(getMediator().getMarkPenType() == 3
									||getMediator().getMarkPenType() == 12)
									&& c.getAlpha()!=0x80){
								c=ColorUtil.getColor(c.getRed(), c.getGreen(), c.getBlue(), 128);
							}
							g2d.setColor(c);
							g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
							g2d.fill(shape);
							g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
							if(mediator.isMarkHide()){
								break;
							}
						}
					}
				}
				
			}
		}
	}

	
	public boolean isInsertMark() {
		return insertMark;
	}

	
	public void setInsertMark(boolean insertMark) {
		this.insertMark = insertMark;
	}

	public String[] getHyperlinkTargets(ISolidObject obj) {
		BorderState linkData = (BorderState) obj
				.getHyperLinkByPointer();
		// An empty stored address is resolved through the application, and the address is then
		// split into targets for the active app. Without link data the result is null.
		if (linkData != null) {
			String str = linkData.getAddress();
			if (str == null || str.equals("")) {
				str = linkData.resolveAddress(this.mediator
						.getMainControl());
			}
			return LinkController.parseTargets(str, this.mediator
					.getMainControl().getActiveApp());
		}
		return null;
	}

	
	/**
	 * Base views report app type -1; subclasses return their own type.
	 */
	public int getAppType() {
		return -1;
	}

	
	public void processInputMethodEvent(InputMethodEvent event) {
		if(event == null) return;
		AppContext2.imeInput = true;
		// Typing into an unedited view starts editing when the event has text and either nothing
		// is committed yet or one character is committed with the caret at index 0.
		if (!isEditing()
				&& event.getText() != null
				&& (event.getCommittedCharacterCount() == 0 || (event
						.getCommittedCharacterCount() == 1 && event
						.getCaret() != null && event.getCaret().getCharIndex() == 0))) {
			ISolidObject[] selectedObjects = ShapeObjectUtils
					.flatten(mediator.getSelectedObjects());
			if (selectedObjects != null && selectedObjects.length == 1
					&& ShapeObjectUtils.hasText(selectedObjects[0])) {
				// A single text-bearing selection enters edit mode, and its editor becomes the
				// input editor. A previous editor of type 15 is disposed first.
				this.beginEdit(selectedObjects[0]);
				if(this.inputEditor!=null&&inputEditor.getEditorType() == 15)
				    this.inputEditor.dispose();
				this.inputEditor = (TextEditor) getEditor();
			}else{
				// Otherwise app type 2 asks the mediator for an input editor, keeping the current
				// one if the call returns null.
				if ((this.mediator != null) &&(this.mediator.getAppType() == 2)){
					Object obj = mediator.call(5, this.inputEditor);
					if(obj!=null){
						this.inputEditor = (TextEditor)obj;
				}
			}
		}
			// When nothing could be edited, the composition is ended and the flag set, so the next
			// forwarded event is swallowed.
			if (this.getEditObject() == null) {
				this.compositionEnded = true;
				this.getInputContext().endComposition();
			} else {
				SolidContentInterface cinf = getEditObject()
						.getDataByPointer();
				if (cinf instanceof JalsaLioData && inputEditor != null) {
					DocumentModel doc = inputEditor
							.getDocument();
					// The caret goes to the last character of the JalsaLio text range, or to the
					// table cell caret when one is found.
					long pos = ((JalsaLioData) cinf).getTextRange().getEndOffset(
							doc) - 1;
					if (getEditObject().isPGFreeTable()) {
						long p = BorderResolver.getCellCaret(this.inputEditor,
								((JalsaLioData) cinf).getTextRange().getStartOffset(doc));
						if (p != -1) {
							pos = p;
						}
					}
					this.inputEditor.getCaret().setInsertPosition(pos);
					inputEditor.processInputMethodEvent(event);
				}
			}
		}else {
			// A textless event ends IME input for the application.
			if(event.getText() == null){
				AppContext2.imeInput = false;
				
			}
			// Swallows one event after a forced end of composition and resets the flag.
			if(this.compositionEnded){
				this.compositionEnded = !this.compositionEnded;
			}else if (inputEditor != null && inputEditor.getInputSession() != null) {
	            inputEditor.processInputMethodEvent(event);
	        }
        }
    }

	
	public InputMethodRequests getInputMethodRequests() {
		// An input editor is created on first request, so input method requests can be answered
		// before any edit.
		if(inputEditor==null){
			inputEditor = EditorHelper.createInputEditor();
		}
		return inputEditor.getInputMethodRequests();
	}

	
	public void setNeedInsertLink(boolean need) {
		this.needInsertLink = need;
	}

	
	public boolean isNeedInsertLink() {
		
		return this.needInsertLink;
	}

	public StateListener getViewChangeListener() {
		// Same lazily created listener instance that beginEdit adds and stopEdit removes.
		if (viewChangeListener == null) {
			viewChangeListener = (StateListener) ReflectUtil
					.newInstanceWithArgs(
							"g.f.j",
							this);
		}
		return viewChangeListener;
	}

	public GrabTextInfo getGrabTextInfo(int x, int y) {
		
		try {
			ShapeCursor cursor = ShapeCursor.create(null, -1, null);
			// Finds the object under the point; only objects with JalsaLio content give grab text.
			ISolidObject obj = HitTester.hitTest(mediator, getViewScale(), getViewScale(),
					getViewLocation(), false, false, false, cursor, new Point(x, y)).getObject();
			if (obj == null || !(obj.getDataByPointer() instanceof JalsaLioData)) {
				return null;
			}
			JalsaLioData jalsaLio = (JalsaLioData)obj.getDataByPointer();
			LayoutNode layout = jalsaLio.currentLayout();
			TextEditor textEditor = jalsaLio.activeEditor();
			Rectangle2D rangl = obj.getTextSize();
			float posX = x;
			float posY = y;
			AttrTable table = obj.getShareAttLib();
			int textAttRow = obj.getTextAttRow();
			int textAttLib = obj.getTextAttLib();
			float offX = Math.round(CellAttributes3.getLeftInset(table, textAttRow, textAttLib));
			float offY = Math.round(CellAttributes.getTop(table, textAttRow, textAttLib));
			// Screen origin of the text area: (text x + inset) × scale + view origin. Text x 10,
			// inset 2, scale 2 and origin 30 give 54.
			double originX = (rangl.getX() + offX) * getViewScale() + viewOrigin.getX();
			float localX = (float) (posX - originX);
			double originY = (rangl.getY() + offY) * getViewScale() + viewOrigin.getY();
			float localY = (float) (posY - originY);
			// Local offsets are divided by the scale to hit-test in model units; a click at x 74
			// with origin 54 at scale 2 gives 10.
			long lpos = layout.hitTest(localX / (float) getViewScale(), localY / (float) getViewScale(), new boolean[1], false);

			DocumentModel doc = textEditor.getDocument();
			long fb = WordBoundary.getWordStart(doc, lpos);
			long lf = WordBoundary.getWordEnd(doc, lpos);
			LayoutNode line = EditorHelper.getLayoutHelper().findLine(textEditor, layout, lpos, false);
			if (lpos == line.getStartOffset(doc)) {
				// a point above a line start belongs to the word ending the previous line
				LayoutNode prevLine = EditorHelper.getLayoutHelper().findLine(textEditor, layout, lpos, true);
				if (prevLine != line && localY < layout.getCaretBounds(lpos, false, null).y * getViewScale()) {
					fb = WordBoundary.getWordStart(doc, lpos - 1);
					lf = lpos;
					line = prevLine;
				}
			}
			// The word is clamped to the line so a word spanning a line break reports only the
			// visible part.
			long start = Math.max(fb, line.getStartOffset(doc));
			long end = Math.min(lf, line.getEndOffset(doc));
			AttrUtilities styles = doc.getStyles();
			TextRun rn = doc.getLeafElement(start);
			float fontSize = styles.getFontSize(rn, doc.getParagraphAt(start));
			String text = BitMaskUtil.getText(doc, start, end - start).toString();
			// The first character chooses the East Asian or the regular font name.
			char c = text.charAt(0);
			String fontName;
			if (FontUtils.isCjkChar(c, FontUtils.getCharType(c))) {
				fontName = styles.getEastAsianFontName(rn);
			} else {
				fontName = styles.getFontName(rn);
			}
			Bounds b = layout.getCaretBounds(start, false, null);
			Bounds b2 = layout.getCaretBounds(end, true, null);
			posX = (float) (b.x * getViewScale() + originX);
			posY = (float) (b.y * getViewScale() + originY);
			// Width is the distance between caret positions at start and end, and height is the
			// start caret's height, both scaled to the view.
			double w = (b2.x - b.x) * getViewScale();
			double h = b.height * getViewScale();
			// The result is the instance supplied by getGrabTextInfoInstance, filled in here. Any
			// exception yields null.
			GrabTextInfo info=GrabTextInfo.getGrabTextInfoInstance();
			info.setGrabText(text);
			info.setGrabTextMaxFontSize((float) (fontSize * getViewScale()));
			info.setGrabTextFontName(fontName);
			info.getGrabTextRectangle().setBounds((int)posX, (int)posY, (int)w, (int)h);
			return info;
		}catch (Exception e) {
			return null;
		}
	}

	/**
	 * Base views always draw absorb points when paintContent allows them; subclasses can return
	 * false.
	 */
	public boolean isDrawAbsorb(){
		return true;
	}
	public void repaintDelay(){
		repaint();
	}
	public Point2D getViewLocation(ObjectMediatorHub mediatorHub,SheetModel2 SheetModel2,int location){
		return null;
	}
  	public Point2D getViewLocation(ObjectMediatorHub mediatorHub,int off,int row){
  		return null;
	}
  	public void recalcTextBox(ISolidObject int1, int int2){
  	}
	public void setChartEdit(boolean chartEditing){}
	public void paintSlideViewRuler(int x2, int y2, TextEditor textEditor){}
	public void drawDashedInRuler(int x, int y){}
	public void processEscAction(){
	}
	public void recalcView(DocumentModel doc, long start, long end ){
	}
	public boolean isSelected(){
		return false;
	}
	public DragSource getFun(int location){
		return null;
	}
	
    private boolean hidesSelection(ISolidObject o)
    {
			// A type 3 object with an EditController hides its frame while its book has an editing
			// index of 0 or more or -2, while the book's mediator has selected objects, or while
			// that mediator's view is editing.
			if (o.getObjectType() == 3
					&& o.getDataByPointer() instanceof EditController) {
			EditController cellModel = (EditController) o
					.getDataByPointer();
			if (cellModel != null) {
				BookEditor book = cellModel.getBookEditor();
				if (book.getEditingIndex() >= 0 || book.getEditingIndex() == -2) {
					return true;
				}
				IShapeMediator shapeMediator = book.getMediator();
				if ((shapeMediator != null)
						&& (shapeMediator.getSelectedObjects() != null)) {
					return true;
				}
				if (shapeMediator != null && shapeMediator.getView().isEditing()) {
					return true;
				}
			}
		}
		if (!this.mediator.getMainControl().getSelectionState().groupObject
				&& (this.mediator.getMainControl().getSelectionState().selectSize <= 1)
				&& (BarcodeUtils.getBarcode(o)==null) )
		{
			return false;
		}
		return false;
	}

	public void dispose(){
		// Detaches from the model, ignoring failures, then removes the mouse handler. checkOutView
		// must run before the mediator reference is cleared.
		if(mediator.getModel()!=null){
			try{
				mediator.getModel().removeStateChangeListener(this);
			}catch(Exception ex){};
		}
		uninstallMouseHandler();
		this.getMediator().checkOutView(this);
		mediator = null;
		if(editor!=null)editor = null;
		clipShape = null;
		paintClip = null;
		if(currentObjects!=null){currentObjects = null;}
		viewOrigin = null;
		// The edited object and the backup object are disposed, not just dropped. An input editor
		// of type 15 is deactivated.
		if(editObject!=null){ 
			editObject.dispose();
			editObject = null;}
		if(mouseHandler!=null){ mouseHandler.release();mouseHandler = null;}
		viewChangeListener = null;
		if(backupObject!=null){ backupObject.dispose();backupObject =null;}
		if(inputEditor!=null&&inputEditor.getEditorType() == 15){inputEditor.setActive(false);}
		inputEditor = null;
	}

	public void releaseInputEditor() {
		// Only an input editor of type 15 is disposed; others are just released.
		if(inputEditor!=null&&inputEditor.getEditorType() == 15)this.inputEditor.dispose();
		this.inputEditor = null;
	}
	// stops and releases media that is still playing
	public void stopMedia(boolean remove)
	{

		ShapeMouseHandler handler = getMouseHandler();
		if(handler!=null)
			{				
				Vector keep = handler.getPlayingMedia();
				if(keep!=null&&keep.size()>0){
			    // The loop runs backwards because entries are removed from the same vector. Types
			    // 5, 6 and 33 are stopped and released, type 12 is closed, and an entry that
			    // throws stays in the list.
			    for (int i = keep.size() - 1; i >= 0; i--) {
			        ISolidObject test = (ISolidObject)keep.get(i);
			    if(test != null){
			    	try{
			            if (test.getObjectType() == 5 || test.getObjectType() == 6||	test.getObjectType() == 33)
			            {
			              MediaObject2  media = (MediaObject2) test.getDataByPointer();
			              if (media != null)
			              {
			                media.stop();
			                media.release(handler);
			              }
			            }else if (test.getObjectType() == 12) {
										CdMediaObject cd = (CdMediaObject) test
												.getDataByPointer();
										if (cd != null) {
											cd.close();
										}
								}
			            keep.remove(test);
			    	}catch(Exception ex){
			    		test = null;
			    	}
			    }
			  }
				}
			}
	}
	
  
	public void setIsfMark(boolean value) {
		
		this.isfMark = value;
						
		// When enabling, the tablet instance is requested with false and then with true. The last
		// instance obtained is enabled or disabled to match, and a null instance is skipped.
		WintabAccess c = WintabAccess.getInstance(this.isfMark);
		if(value ==true)
		{
			c = WintabAccess.getInstance(false);
			c = WintabAccess.getInstance(this.isfMark);
		}
		if(c!=null)
		c.setEnabled(this.isfMark);
	}
	public boolean isIsfMark() {
		
		return this.isfMark;
		
	}

	public void setIsPCChange(boolean isPC) {
		
		this.pcChange =isPC;
		
	}
	public boolean isPCChange() {
		
		return this.pcChange;
	}

	@Override
	public void processGestureEvent(GestureEvent e) {
		// Gesture ids map onto the mouse handler. Gesture mode is set before a press and cleared
		// after a release, so the handler sees it for the whole gesture; 4107 only sets the mode
		// and consumes the event.
		switch(e.getID()){
			case 4098:
				EMenuSelectionManager.clearPath();
				getMouseHandler().mouseDragged(e);
				break;
			case 4099:
				getMouseHandler().setGestureMode(true);
				getMouseHandler().mousePressed(e);
				break;
			case 4100:
				getMouseHandler().mouseReleased(e);
				getMouseHandler().setGestureMode(false);
				break;
			case 4107:
				getMouseHandler().setGestureMode(true);
				e.consume();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean canProcessGestureEvent(int id) {
		// Accepts every gesture id; ids that processGestureEvent does not handle are ignored
		// there.
		return true;
	}
}
