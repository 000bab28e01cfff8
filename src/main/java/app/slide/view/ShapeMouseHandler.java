/*
 * Routes mouse input on the slide canvas and falls back to the clipboard shape mouse handler it
 * extends. In show mode, press, drag, release and move are filtered first: the view can be panned
 * by hand, the slide can be enlarged with resize icons, and touch highlights are updated. Edit
 * gestures are also blocked while the panel's A4 flag is off. Assistant items are dragged across
 * calls: beginHolderDrag on press, the holderDrag state during drag, finishDrop on release, and
 * updateHoverTip while moving. handleMouseMove drags guide lines in three phases chosen by tip.
 * Selecting a media object starts it, and releasing it stops or resets it. The methods share
 * lastMouseX/Y for pan deltas and releasedOutside between release and mouse-up, and the inherited
 * scaleX, scaleY and offset are refreshed from the view before each model-space conversion.
 */
package app.slide.view;

import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.TouchSettings;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ToolTip;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.page.taskpane.CustomAnimationPane;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.commonkit.mediaplayer.FrameListener;

import app.assistant.ItemAssistant;
import app.chart.style.ChartElement;
import app.chart.style.PlaySettings;
import app.clipboard.ShapeEditView;
import app.slide.command.ActionEdit;
import app.dialog.action.ActionSettingDialog;
import app.doc.menu.AnimationUtil;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.media.CdMediaObject;
import app.media.MediaObject;
import app.media.MediaObject2;
import app.shape.Comment2;
import app.shape.JalsaLioShape;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ArrowHelper;
import app.shape.edit.ShapeUtils;
import app.shape.edit.SnapGuide;
import app.tools.pointer.ItemLocator;
import app.tools.pointer.ItemRange;
import app.view.layout.event.SlideEvent;
import sheet.edit.CompoundEdit;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Mouse handler for the objects on the slide canvas.
 **/
public class ShapeMouseHandler extends app.clipboard.ShapeMouseHandler
{
	public ShapeMouseHandler(ShapeView view)
	{
		super(view);
	}

	/**
	 * In show-mode hand mode, pans the view by the pointer delta since the last event instead of
	 * dragging. If ink marking or editing blocks panning, hand mode is reset to 0. With the A4
	 * flag off, the drag is consumed and ignored. When an assistant item is highlighted in view
	 * mode 2, the drag becomes a holder drag and bypasses the superclass. Auto-scroll runs unless
	 * a drag of a type-0 target is in progress.
	 */
	@Override
	public void mouseDragged(final MouseEvent e)
	{
		// Runs on every drag, before any early return.
		view.getMediator().setFingerBarShow(true);
		if(view.getMediator() instanceof EditMediator)
		{
			DocumentModel model = (DocumentModel)view.getMediator().getModel();
			SlideEditorPanel editPanel =model.getViewport();
			if(appContext.isShowMode())
			{
				ItemRange ir = ItemLocator.locate(appContext);
				// hand mode: dragging moves the whole view
				if (ir.getMode()==1) {
					SlideView viewPanel = editPanel.getViewPanel();
					if (!view.isInkMark() && !ObjectRenderUtil.hasFlag1(appContext)&&!ObjectRenderUtil.isEditableView(viewPanel)){
						e.consume();
						viewPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						Point2D xy = viewPanel.getViewLocation();
						// The delta is per event: last (100,50) and now (112,47) shift the view
						// location by (+12,-3). lastMouse is then updated, so the next event adds
						// only its own step.
						int dltx = e.getX() - lastMouseX;
						int dlty = e.getY()- lastMouseY;

						xy.setLocation(xy.getX()+dltx,xy.getY()+dlty);
						viewPanel.setViewLocation(xy);
						viewPanel.repaint();
						lastMouseX = e.getX();
						lastMouseY = e.getY();
						return;
					}else{
						// Panning is not allowed here, so the cursor is restored and hand mode
						// left; this drag event is still dropped.
						appContext.getShapeMediator().getView().setCursor(Cursor.getDefaultCursor());
						ir.setMode(0);
						return;
					}
				}
			}
			// With the A4 flag off, no editing drag happens, and consuming the event keeps the
			// superclass from acting on it.
			if(!editPanel.isFlagA4())
			{
				e.consume();
				return;
			}
		}
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		ItemAssistant assistant = model.getAssistant();
		boolean processed = false;
		// A highlighted assistant item turns the drag into a holder drag. Scale and offset are
		// re-read so later model conversions use the current zoom. scaleY is scaleX divided by the
		// width/height scale, e.g. 1.5 / 1.25 = 1.2.
		if (assistant!=null && model.getViewMode() ==2 && assistant.getHighlightedItem()!=null) {
			processed = true;
			dragActive = true;
			holderDrag = true;
			view.setDndDragging(true,0);
			scaleX = view.getViewScale();
			scaleY = scaleX / view.getWHScale();
			offset = view.getViewLocation();
		}
		if(!processed)
			super.mouseDragged(e);
		if(!isDragging() || dragTarget==null || dragTarget.getType()!=0)
			autoScroll(e.getPoint());
	}

	/**
	 * Repeats mouseDragged's show-mode pan for the last delta and then calls finishMouseAction.
	 * With touch enabled in show mode, a release on a SlideView only updates the highlight.
	 * Otherwise it records whether a handle-type 13 or 14 gesture ended outside the viewport,
	 * releases the snap guide, and finishes any assistant drop before the superclass sees the
	 * release.
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Returns before any state changes while the viewport needs a refresh.
		if(((DocumentModel)view.getMediator().getModel()).getViewport().needsRefresh())
			return;
		if(view.getMediator() instanceof EditMediator)
		{
			DocumentModel model = (DocumentModel)view.getMediator().getModel();
			SlideEditorPanel editPanel =model.getViewport();
			if(appContext.isShowMode())
			{
				ItemRange ir = ItemLocator.locate(appContext);
				if (ir.getMode()==1) {
					SlideView viewPanel = editPanel.getViewPanel();
					if (!view.isInkMark() && !ObjectRenderUtil.hasFlag1(appContext)&& !ObjectRenderUtil.isEditableView(viewPanel)){
						e.consume();
						viewPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						Point2D xy = viewPanel.getViewLocation();
						int dltx = e.getX() - lastMouseX;
						int dlty = e.getY()- lastMouseY;
						xy.setLocation(xy.getX()+dltx,xy.getY()+dlty);
						viewPanel.setViewLocation(xy);
						viewPanel.repaint();
						lastMouseX = e.getX();
						lastMouseY = e.getY();
						finishMouseAction();
						return;
					}
					else{
						appContext.getShapeMediator().getView().setCursor(Cursor.getDefaultCursor());
						ir.setMode(0);
						return;
					}
				}else if(view instanceof SlideView)
				{
					SlideView sv = (SlideView)view;
					if(TouchSettings.isEnabled())
					{
						sv.updateHighlight(true, e.getPoint());
						return;
					}
				}
			}
			if(!editPanel.isFlagA4())
			{
				e.consume();
				return;
			}
		}
		// Cleared on each release, so a value from an earlier release cannot suppress the next
		// onMouseUp.
		releasedOutside = false;
		int createMode =  hitResult.getHandleType();
		if(createMode==13 || createMode==14)
		{
			if(view!=null && view.getMediator()!=null)
			{
				ShapeEditView compoView = (ShapeEditView)view;
				Rectangle comRect = compoView.getMediator().getViewPortSize().getBounds();
				Point comPoi = compoView.getLocation();
				// The negated view location is the viewport origin in view coordinates. With the
				// view at (-40,-30) and an 800x600 viewport, x must lie in 40..840 and y in
				// 30..630; anything else counts as outside.
				if(e.getX() <-comPoi.getX() || e.getY() <-comPoi.getY() || e.getX() >-comPoi.getX()+comRect.getWidth() ||e.getY() >-comPoi.getY()+comRect.getHeight())
				{
					releasedOutside = true;
				}
			}
		}
		// The snap guide started in mousePressed is released before the superclass handles the
		// release.
		if(SnapGuide.getInstance()!=null)
			SnapGuide.getInstance().release();
		// Runs before the superclass, so in view mode 2 holderDrag is already cleared when the
		// superclass processes the release.
		finishDrop(e);
		super.mouseReleased(e);
	}

	/**
	 * Set by mouseReleased for handle types 13/14 ending outside the viewport. While true,
	 * onMouseUp does nothing, and entering or exiting clears pending.
	 */
	private boolean releasedOutside;
	/** Whether a drag moves the horizontal or the vertical guide line. */
	private boolean horizontalGuideDrag;
	/**
	 * Set in tip 0 of handleMouseMove when the press lies within one pixel of an x guide position.
	 * It is tested only if no y position matched, so at most one of the two flags is true. Both
	 * are cleared in tip 2.
	 */
	private boolean verticalGuideDrag;
	/**
	 * Pointer position in view coordinates, set on press and after each pan step so each pan moves
	 * only by its own delta.
	 */
	private int lastMouseX;
	private int lastMouseY;
	/**
	 * Ignored while the panel needs a refresh or is running. In show mode, a press on a resize
	 * icon (chosen in mouseMoved) enlarges the slide and ends handling. Otherwise, with an edit
	 * mediator and the A4 flag set, one of three paths runs. A left press with model count 0 in
	 * modes 0-3 or 9 takes the page path. A press on a highlighted assistant item starts a holder
	 * drag. Anything else goes to the superclass and may start the snap guide.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		SlideEditorPanel editPanel =model.getViewport();
		SlideEditor iconUtil = editPanel.getInputHandler();
		if(editPanel.needsRefresh() || editPanel.isRunning())
			return;

		// A snap guide left running from an earlier gesture is stopped before this press is
		// handled.
		if(SnapGuide.getInstance()!=null)
			SnapGuide.getInstance().stop();
		if(appContext.isShowMode() && view instanceof SlideView)
		{
			SlideView sv = (SlideView)view;
			int index = sv.getIconMode();
			// Icon mode is read and then cleared, so a single press consumes it.
			sv.setIconMode(0);

			Point mordel = sv.getLocation();
			double scaleX = sv.getViewScale();
			boolean dowith = false;
			int deltX=0,deltY=0;
			// a pressed resize icon enlarges the slide by 10%
			if(index ==1)
			{
				// After resizing, the content is moved to the negated view location plus this
				// offset: 280 horizontally here, 200 vertically for the other icon.
				deltX = 280;
				// Width plus TouchSettings.MARGIN is converted with DlgUtility.toCentimeters and
				// divided by 1000. Above 55.87, a message is shown and nothing is resized; the
				// height branch adds 200 instead.
				if(DlgUtility.toCentimeters(model.getWidth()+TouchSettings.MARGIN,1)/1000f > 55.87)
				{
					MessageBox.showMessage(appContext.getMainFrame(), "w10327", "2.54 \u5398\u7c73 \u548c 55.87 \u5398\u7c73", "");
					return;
				}
				dowith = true;
				// The new width is truncated, e.g. 1000 * 1.1 gives 1100; height and auto-fit are
				// passed unchanged.
				iconUtil.resizeTo((int)(model.getWidth()*1.1), model.getHeight(), false, model.isAutoFit(), false);
			}
			else if(index ==2)
			{
				deltY = 200;
				if(DlgUtility.toCentimeters(model.getHeight()+200,1)/1000f > 55.87)
				{
					MessageBox.showMessage(appContext.getMainFrame(), "w10327", "2.54 \u5398\u7c73 \u548c 55.87 \u5398\u7c73", "");
					return;
				}
				dowith = true;
				iconUtil.resizeTo(model.getWidth(), (int)(model.getHeight()*1.1), false, model.isAutoFit(), false);
			}
			if(dowith)
			{
				// Stores the current view scale in option 294 and reports it as a percent, e.g.
				// 0.75 gives "75%".
				appContext.getOptions().setState(294, (float)scaleX);
				appContext.getCommands().doSpecial(12,294,0, (int)(scaleX*100)+"%");
				sv.resetIconState();
				// The location is negated before adding the offset: a view at (-120,-40) with the
				// width icon gives (400,40).
				mordel.setLocation(-mordel.getX()+deltX,-mordel.getY()+deltY);
				sv.getCallback().getTarget().getContent().moveTo(mordel);
				return;
			}
		}
		// press position, used by the hand drag in mouseDragged
		lastMouseX = e.getX();
		lastMouseY = e.getY();
		// Non-edit mediators stop here, after the press position has been recorded for panning.
		if(!(view.getMediator() instanceof EditMediator))
			return;
		if(!editPanel.isFlagA4())
		{
			e.consume();
			return;
		}
		// The drop target is cleared on every edit press, before the mode checks.
		model.setDropTarget(null);
		int mode = editPanel.getCurrentMode();
		if((mode==9 || mode==2 || mode==1
				|| mode==0 ||  mode==3) && model.getCount()==0 &&
				EBeanUtilities.isLeftButton(e))
		{

			// Mode 9 is kept; modes 0, 1 and 3 become 2.
			if(mode!=9)
				editPanel.setCurrentMode(2);
			SlideView2 slideView = (SlideView2)view;
			Rectangle rect = slideView.getPageLayout().getBounds();
			Point2D xy = slideView.getViewLocation();
			Point xy2 = e.getPoint();
			// Moves the point into page-layout space by subtracting the view location minus the
			// layout origin. Point (300,200), view location (50,20) and layout at (10,10) give
			// (260,190), which is then tested against the layout bounds.
			xy2.x -= (int)xy.getX()-rect.x;
			xy2.y -= (int)xy.getY()-rect.y;
			if(rect.contains(xy2))
				iconUtil.setActive(0, true);
			// Resets the hit result to no object with handle -1 at the press point.
			hitResult.setState(null, -1, e.getPoint());
			if(!component.hasFocus())
				component.requestFocus();
			if(appContext.getOptions().isEnabled(288))
				appContext.getOptions().setState(288, false);
		}
		else if(beginHolderDrag(e))
		{
			// beginHolderDrag has already started the item drag, so normal mode is restored, all
			// shapes are deselected, and the superclass press never runs.
			editPanel.restoreNormalMode();
			IShapeMediator m = view!=null?view.getMediator():null;
			if(m!=null) {
				m.restoreFocus();
				m.deSelectAll();
			}
			return;
		}
		else
		{
			// Only when the view shows this model: interaction mode 0 switches the panel to view
			// mode 2, and mode 5 clears the focus object and switches to view mode 5.
			int holderMode = model.getInteractionMode();
			if(view!=null && view.getMediator().getModel() == model)
			{
				if(holderMode==0)
					editPanel.setViewMode(2);
				else if(holderMode==5)
				{
					model.setFocusObject(null);
					editPanel.setViewMode(5);
				}
			}
			// The click checks below read hitResult, hitObject and handleIndex as they stand after
			// this superclass press.
			super.mousePressed(e);
			if(e.getClickCount()==1)
			{
				// In edit mode 3, pressing an object of any type other than 13 disposes the table
				// editor. In other modes, a press with a hit object while a picture is being
				// edited stops editing.
				if(this.view.getEditMode()==3)
				{
					if(view!=null && hitResult.getObject()!=null && 13!=hitResult.getObject().getObjectType()) {
						view.getMediator().disposeTableEditor();
					}
				} else {
					if ( hitObject!=null && ShapeUtil.isEditingPicture(appContext)!=false) {
						view.stopEdit();
					}

				}
				// The snap guide starts only for a single click when edits are not locked, the
				// handle is not 10, the mode is 2 or 5 and both render-util checks fail. The Ctrl
				// state is passed through.
				if(!AppContext2.editLocked && handleIndex!=10 && (mode==2 ||mode==5) && !ObjectRenderUtil.hasFlag1(appContext)&& !ObjectRenderUtil.isEditableView(view) )
				{
					SnapGuide.getOrCreateInstance(true).start(view.getMediator().getModel(), view, scaleX,scaleY,offset,e.isControlDown());
				}
			}
		}
		// With no hit object but a type-13 object in the hit result, options 20 and 21 are turned
		// on.
		if(hitObject==null)
		{
			ISolidObject target;
			if(hitResult!=null && (target = hitResult.getObject())!=null&& target.getObjectType()==13)
			{
				appContext.getOptions().setState(20, true);
				appContext.getOptions().setState(21, true);
			}
		}


	}

	/**
	 * Ignores null objects. Unless the place-holder type is 4 or 11, a click while several objects
	 * are selected goes to handleMultiSelection and stops there. Otherwise the object type selects
	 * a special action, such as inserting content into an empty holder or running a command. When
	 * no special action applies, the superclass click runs.
	 */
	@Override
	public void onObjectClick(MouseEvent e,ISolidObject object)
	{
		if(object==null)
			return;
		if (object.getPlaceHolderType() != 11
				&& object.getPlaceHolderType() != 4) {
			if (handleMultiSelection(object)) {
				return;
			}
		}
		SlideEditorPanel editPanel =((DocumentModel)view.getMediator().getModel()).getViewport();
		boolean taken = false;
		int type = object.getObjectType();
		switch(type)
		{
			case 0:
				// Restricted type-0 objects clicked with handle 13 or 1000-1007 turn off the move
				// and resize picture-in-clip states, and the superclass click still runs.
				if(ShapeUtils.isRestricted(view, object) && (handleIndex>=1000 && handleIndex<=1007 ||handleIndex==13 ))
				{
					view.getMediator().setMovePicInClipState(false);
					view.getMediator().setResizePicInClipState(false);
				}
				break;
			case 5:
			case 6:
				// An empty, non-master type 5/6 holder with place-holder type 24 gets content
				// inserted, and the event is consumed.
				if((object.getPlaceHolderType()==24)&& !object.hasContent() && !object.isMasterHolder())
				{
					taken = true;
					editPanel.getInputHandler().insertObject(object);
					e.consume();
				}
				break;
			case 13:
				if (!object.isMasterHolder()) {
					editPanel.getInputHandler().insertObject(object);
					taken = true;
				}
				break;
			case 14:
				if(!object.hasContent() && !object.isMasterHolder())
				{
					// Inserts into an empty, non-master type-14 object only if it is a holder or
					// its link row is not 79.
					if(object.isHolder() || object.getLinkRow()!=79)
					{
						editPanel.getInputHandler().insertObject(object);
						taken = true;
					}
				}
				break;
			case 11:
				if(object.getPlaceHolderType()==4 ||
						object.getPlaceHolderType()==11)
				{
					appContext.getCommands().perform(13, -7,-1,null,12,0);
					taken = true;
				}
				break;
			case 8:
			{
				editPanel.getApp().getCommands().perform(12, 343,0,null,0,0);
				taken = true;
			}
			break;
			case 22:
			{
				// Only a single selected child with place-holder type 4 or 11 triggers the
				// command; zero or several children fall through to the superclass.
				ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{object});
				if(objs!=null && objs.length==1)
				{
					ISolidObject obj = objs[0];
					if(obj.getPlaceHolderType()==4 ||
							obj.getPlaceHolderType()==11)
					{
						appContext.getCommands().perform(13, -7,-1,null,12,0);
						taken = true;
					}
				}
			}
			break;
		}

		if(!taken) {
			super.onObjectClick(e,object);
		}

	}


	public void selectCurrent(){
		// Re-selects hitObject as left by the latest press handling.
		view.getMediator().select(hitObject,true,false);

	}
	/**
	 * Starts the media of an object when it gets selected.
	 */
	@Override
	public void onObjectSelected(ISolidObject object)
	{
		// Does nothing unless the context is interactive. The object is first released through
		// onObjectRelease, which stops or resets earlier playback. It then becomes dataTarget and
		// is appended to objectList without a duplicate check. Types 5 and 6 open through the edit
		// mediator when isMediaObject holds, and all other 5, 6 and 33 objects start MediaObject2
		// playback with the current scale and offset. Type 12 plays its CD media.
		if(!appContext.isInteractive()) {
			return;
		}
		onObjectRelease(object);
		dataTarget = object;
		// Created lazily on the first selection.
		if(objectList==null)
			objectList = new Vector<ISolidObject>();
		objectList.add(dataTarget);



		if(object.getObjectType()==5 || object.getObjectType()==6 ||object.getObjectType()==33) {
			if(isMediaObject(object))
			((EditMediator)view.getMediator()).openMedia(object);
			else {
				MediaObject2 media = (MediaObject2)object.getDataByPointer();
				SlideView2 sv = (SlideView2)view;
				media.startPlayback(false, appContext.getMainFrame(), sv, scaleX,scaleY,offset, object, true, sv);
			}
		}
		else if(object.getObjectType()==12) {
			CdMediaObject mo = (CdMediaObject) object.getDataByPointer();
			mo.play();
		}
	}


	/**
	 * Stops the media of an object that is released.
	 * @param object
	 */
	@Override
	protected void onObjectRelease(ISolidObject object) {
		// Passes true so the file-path filter in refreshData is skipped.
		refreshData(object, true);
	}

	/**
	 * With recurves false, only media whose file path ends in "mid" go on; with true, every object
	 * does. For types 5, 6 and 33, the mediator's media is stopped when isMediaObject holds and
	 * FrameListener has a player; otherwise the MediaObject2 is reset. Type 12 closes its CD
	 * media.
	 */
	protected void refreshData(ISolidObject object, boolean recurves) {
		MediaObject mobj = (MediaObject)object.getDataByPointer();
		String path = mobj.getFilePath();
		if(!recurves && !path.endsWith("mid")) {
			return;
		}
		if(object.getObjectType()==5 || object.getObjectType()==6 ||object.getObjectType()==33) {
			FrameListener listener = FrameListener.getInstance();
			if(isMediaObject(object) && listener!=null&&listener.getPlayer()!=null)
			{
        ShapeModel shape = view.getMediator().getModel();
        if (shape instanceof DocumentModel) {
          DocumentModel sm= (DocumentModel) shape;
          if (sm!=null) {
            SlideEditorPanel sep= sm.getViewport();
            // While the viewport's chart editor is showing, playback is left running.
            if (sep!=null && sep.getChartEditor()!=null && sep.getChartEditor().isShowing()) {
            }else
          ((EditMediator)view.getMediator()).stopMedia();
          }
        }
          }
			else
      {
        MediaObject2 media = (MediaObject2)object.getDataByPointer();
        if (media != null) {
          media.reset();
        }
      }

		}
		else if(object.getObjectType()==12) {
			CdMediaObject mo = (CdMediaObject) object.getDataByPointer();
			if (mo != null) {
				mo.close();
			}
		}
	}

	/**
	 * True only for types 5 and 6 under an EditMediator, with native media disabled and either the
	 * Xuggle jar present or nativeMode set. Such objects go through the mediator's
	 * openMedia/stopMedia instead of MediaObject2.
	 */
	private boolean isMediaObject(ISolidObject object)
	{
		boolean result = false;
		if(!MediaObject2.isNativeMediaEnabled() && (MediaObject2.hasXuggleJar()|| MediaObject2.nativeMode) && (object.getObjectType()==5 || object.getObjectType()==6) && view.getMediator() instanceof EditMediator)
			result = true;
		return result;
	}

	@Override
	public void setCurrentObject(ISolidObject obj) {
		// Only sets dataTarget, which onMouseUp passes to the viewport listener's onHover.
		this.dataTarget = obj;
	}


	/**
	 * False only when both ObjectRenderUtil checks fail; either check alone makes it true.
	 */
	public static boolean isWritable(AppContext2 appContext) {
		if(!ObjectRenderUtil.hasFlag1(appContext) && !ObjectRenderUtil.hasPositiveCount(appContext))
			return false;
		return true;
	}


	/**
	 * Retargets the event to the view's editor, correcting for zoom or scroll changes since
	 * scaleX, scaleY and offset were stored. The point is mapped to model space with the old
	 * values, the fields are refreshed, and it is mapped again. The difference is then scaled back
	 * into pixels. A model x shift of +2 at new scale 1.5 moves x by +3 pixels; y uses old minus
	 * new, so its shift has the opposite sign. Returns null when the editor is null or tip is not
	 * 0-2.
	 */
	@Override
	public MouseEvent convertMouseEvent(MouseEvent e, int tip) {

		MouseEvent result =null;
		if (tip==0) {
			Point2D pf = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			scaleX = view.getViewScale();
			scaleY = scaleX / view.getWHScale();
			offset = view.getViewLocation();
			Point2D pf2 = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			Point pd = new Point((int)(e.getX()+(pf2.getX()-pf.getX())*scaleX),(int)(e.getY()+(pf.getY()-pf2.getY())*scaleY));
			JComponent com = view.getEditor();
			if(com!=null)
			{
				// Converts the point and builds the event while holding the editor's monitor.
				synchronized(com)
				{
					pd = SwingUtilities.convertPoint(component, pd, com);
					result = new MouseEvent(com,e.getID(),e.getWhen(),e.getModifiers(),pd.x,pd.y,e.getClickCount(),e.isPopupTrigger());
				}
			}
			// Tip 0 resets the editor bounds even when no editor was found.
			view.resetEditorBounds();
		}
		else if(tip ==1)
		{
			Point2D pf = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			scaleX = view.getViewScale();
			scaleY = scaleX / view.getWHScale();
			offset = view.getViewLocation();
			Point2D pf2 = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			pf2.setLocation(e.getX()+(pf2.getX()-pf.getX())*scaleX,e.getY()+(pf.getY()-pf2.getY())*scaleY);
			JComponent com = view.getEditor();
			if(com!=null)
			{
				synchronized(com)
				{
					Point pd = SwingUtilities.convertPoint(component, new Point((int)pf2.getX(),(int)pf2.getY()), com);
					result = new MouseEvent(com,e.getID(),e.getWhen(),e.getModifiers(),pd.x,pd.y,e.getClickCount(),e.isPopupTrigger());
				}
			}
		}
		if(tip == 2)
		{
			Point2D pf = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			scaleX = view.getViewScale();
			scaleY = scaleX / view.getWHScale();
			offset = view.getViewLocation();
			Point2D pf2 = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			pf2.setLocation(e.getX()+(pf2.getX()-pf.getX())*scaleX,e.getY()+(pf.getY()-pf2.getY())*scaleY);
			JComponent com = view.getEditor();
			if(com!=null)
			{
				synchronized(com)
				{
					Point pd = SwingUtilities.convertPoint(component, new Point((int)pf2.getX(),(int)pf2.getY()), com);
					result = new MouseEvent(com,e.getID(),e.getWhen(),e.getModifiers(),pd.x,pd.y,e.getClickCount(),e.isPopupTrigger());
				}
			}
		}
		return result;
	}
	/**
	 * Tip 0 applies the same zoom correction as convertMouseEvent, without the null check or
	 * bounds reset. Tip 2 converts the event unchanged through SwingUtilities. Any other tip,
	 * including 1, returns null.
	 */
	@Override
	public MouseEvent convertPressEvent(MouseEvent e, int tip) {

		MouseEvent result =null;
		if (tip==0) {
			Point2D pf = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			scaleX = view.getViewScale();
			scaleY = scaleX / view.getWHScale();
			offset = view.getViewLocation();
			Point2D pf2 = ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset);
			Point pd = new Point((int)(e.getX()+(pf2.getX()-pf.getX())*scaleX),(int)(e.getY()+(pf.getY()-pf2.getY())*scaleY));
			pd = SwingUtilities.convertPoint(component, pd, view.getEditor());
			result = new MouseEvent(view.getEditor(),e.getID(),e.getWhen(),e.getModifiers(),pd.x,pd.y,e.getClickCount(),e.isPopupTrigger());
		}
		if(tip == 2)
		{
			result = SwingUtilities.convertMouseEvent(component, e, view.getEditor());
		}
		return result;
	}

	/**
	 * Drags guide lines in three phases chosen by tip. On press (0), it looks for a guide within
	 * one pixel. While moving (1), it tracks the snap position and repaints. On release (2), it
	 * commits the guide and clears all guide state. A drag starts only for a left button after
	 * pressPoint is set, and only when PlaySettings reports availability.
	 */
	@Override
	public void handleMouseMove(MouseEvent e, int tip)
	{
		if(tip==0)
		{
			if(pressPoint==null||!EBeanUtilities.isLeftButton(e))
				return;
			SlideView2 sv  = (SlideView2)view;
			if(PlaySettings.isAvailable())
			{
				double[] yy = sv.getCurrentDocument();
				double[] xx = sv.getGuideXPositions();
				if(yy!=null)
				{
					// A position hits within one pixel: a guide at 120.7 truncates to 120, so
					// pointer y 119-121 matches. The first match wins.
					for(int i=0,len = yy.length;i<len;i++)
					{
						int yi = (int)(yy[i]);
						int y = (int)e.getPoint().getY();
						if(yi-1<=y && yi+1>=y)
						{
							horizontalGuideDrag =true;
							sv.setActiveVerticalGuide(i);
							sv.setSnapY(e.getPoint().y);
							// Ctrl turns on guide highlighting and Shift turns on snapping, both
							// read from the event modifiers.
							sv.setGuideHighlighted((e.getModifiers()&MouseEvent.CTRL_MASK)!=0);
							sv.setGuideSnapping((e.getModifiers()&MouseEvent.SHIFT_MASK)!=0);
							break;
						}
					}
				}
				if(!horizontalGuideDrag && xx!=null)
				{
					for(int i=0,len = xx.length;i<len;i++)
					{
						int xi = (int)(xx[i]);
						int x = (int)e.getPoint().getX();
						if(xi-1<=x && xi+1>=x)
						{
							verticalGuideDrag =true;
							sv.setActiveHorizontalGuide(i);
							sv.setSnapX(e.getPoint().x);
							sv.setGuideHighlighted((e.getModifiers()&MouseEvent.CTRL_MASK)!=0);
							sv.setGuideSnapping((e.getModifiers()&MouseEvent.SHIFT_MASK)!=0);
							break;
						}
					}
				}
				// Runs after the search whether or not a guide matched.
				sv.setSnapPoint(-1, -1);
			}
		}
		else if(tip==1)
		{
			// A y-guide drag follows the pointer's y and tracks x only for the snap point; an
			// x-guide drag does the reverse.
			if(horizontalGuideDrag)
			{
				SlideView2 sv  = (SlideView2)view;
				sv.setGuideHighlighted((e.getModifiers()&MouseEvent.CTRL_MASK)!=0);
				sv.setGuideSnapping((e.getModifiers()&MouseEvent.SHIFT_MASK)!=0);
				sv.setSnapY(e.getPoint().y);
				sv.setSnapPointX(e.getPoint().x);
				sv.repaint();
			}
			else if(verticalGuideDrag)
			{
				SlideView2 sv  = (SlideView2)view;
				sv.setGuideHighlighted((e.getModifiers()&MouseEvent.CTRL_MASK)!=0);
				sv.setGuideSnapping((e.getModifiers()&MouseEvent.SHIFT_MASK)!=0);
				sv.setSnapX(e.getPoint().x);
				sv.setSnapPointY(e.getPoint().y);
				sv.repaint();
			}
		}
		else if(tip ==2)
		{
			SlideView2 sv  = (SlideView2)view;
			// A null event skips the commit, but all guide state is still cleared below.
			if(e!=null)
			{
				// with Ctrl a new guide is added, otherwise the active one is moved
				if ((e.getModifiers()&MouseEvent.CTRL_MASK)!=0)
				{
					if(horizontalGuideDrag)
					{
						sv.addGuideY(e.getPoint().y);
					}
					if(verticalGuideDrag)
					{
						sv.addGuideX(e.getPoint().x);
					}
				}
				else
				{
					if(horizontalGuideDrag)
					{
						// Moves the guide whose index was recorded in tip 0.
						sv.setGuideY(sv.getActiveVerticalGuide(), e.getPoint().y);
					}
					if(verticalGuideDrag)
					{
						sv.setGuideX(sv.getActiveHorizontalGuide(), e.getPoint().x);
					}
				}
			}
			// Flags are cleared and indices set to -1, so later tip-1 moves do nothing until a new
			// tip-0 hit.
			verticalGuideDrag=false;
			horizontalGuideDrag = false;
			sv.setSnapPoint(-1, -1);
			sv.setActiveVerticalGuide(-1);
			sv.setActiveHorizontalGuide(-1);
			sv.setSnapY(-1);
			sv.setSnapX(-1);
			sv.setGuideHighlighted(false);
			sv.setGuideSnapping(false);
			sv.repaint();
		}
	}
	
	public void reset()
	{
	}

	/**
	 * Returns the selected child of a group, or the shape itself.
	 * @param shape
	 * @return
	 */
	private ISolidObject findSelectedChild(ISolidObject shape)
	{
		// Only direct children are checked, and the first selected one wins; nested groups are not
		// searched.
		if(!shape.isGroup())
			return shape;
		else
		{

			ISolidObject[] shapes = shape.getObjects();
			for(int i=0,len = shapes.length;i<len;i++)
			{
				if(shapes[i].isSelected())
					return shapes[i];
			}

			return shape;
		}
	}

	/**
	 * Opens the action dialog for the selected child of shape, or shape itself. On confirm, it
	 * stores the new click and move actions on that target and records an undoable ActionEdit from
	 * old to new pointers. It then syncs the hyperlink pointer. Old pointers stay -1 unless both
	 * actions existed before. The new pointers and hyperlink are read from and written to shape,
	 * not target, which differ when a group child is selected.
	 */
	@Override
	public void applyActionSettings(ISolidObject shape)
	{
	  ISolidObject target = findSelectedChild(shape);
		SlideUtils.prepare(appContext, target);
		ChartElement ccCp = target.getActionClickByPointer();
		ChartElement ccMp =target.getActionMoveByPointer();
		int clickPointer =-1;
		int mvPointer=-1;
		if(ccCp!=null && ccMp!=null)
		{
		  clickPointer = target.getActionClickPointer();
		  mvPointer = target.getActionMovePointer();
		}

		ActionSettingDialog dialog = new ActionSettingDialog(appContext.getMainFrame(), true, target,((DocumentModel)view.getMediator().getModel()).getSlideList());
		int cPonterNew =-1;
		int mPointNew = -1;
		if(dialog.isConfirmed())
		{
		  ccCp = dialog.getClickAction();
		  target.setActionClickByPointer(ccCp);
			int clickPointerNew =shape.getActionClickPointer();
			ccMp = dialog.getMoveAction();
			target.setActionMoveByPointer(ccMp);
			int moPointerNew = shape.getActionMovePointer();
			
			ActionEdit edit = new ActionEdit(target,clickPointer,mvPointer,clickPointerNew,moPointerNew);
			appContext.getShapeMediator().fireUndoableEditUpdate(edit,"\u52a8\u4f5c\u8bbe\u7f6e");
			// With an existing hyperlink, a click action without a palette resets the pointer to
			// -1. Without one, the pointer is set only when a palette exists.
			if(shape.getHyperLinkByPointer()!=null)
			{
				if(ccCp.getPalette()!=null)
					shape.setHyperLinkPointer(ccCp.getPaletteIndex());
				else
					shape.setHyperLinkPointer(-1);
			}
			else
			{
				if(ccCp.getPalette()!=null)
					shape.setHyperLinkPointer(ccCp.getPaletteIndex());
			}
		}
	}


	@Override
	public void onObjectUpdated(ISolidObject shape) {
	}


	@Override
	public void onObjectsPressed(ISolidObject[] shapes, int start, CompoundEdit mark) {
	}


	/**
	 * With more than one selection, it always returns true and so consumes the click. All type-20
	 * selections open the animation pane's path dialog if the arrow feature is on. Selections not
	 * made up entirely of type 8 format auto-shapes, and all type-8 selections do nothing. With
	 * one object or none selected, it returns false.
	 */
	protected boolean handleMultiSelection(ISolidObject shape)
	{

		if(view.getMediator().getSelectedObjects().length>1)
		{
			ISolidObject[] shapes = view.getMediator().getSelectedObjects();
			boolean textBox=true;
			for(int i=0,len=shapes.length;i<len;i++)
			{
				if(shapes[i].getObjectType()!=8)
				{
					textBox=false;
					break;
				}
			}
			boolean autoShape =true;
			for(int i=0,len=shapes.length;i<len;i++)
			{
				if(shapes[i].getObjectType()!=20)
				{
					autoShape=false;
					break;
				}
			}
			if(autoShape)
			{
				if(ArrowHelper.isFeatureEnabled(appContext))
				{
					CustomAnimationPane cap = AnimationUtil.getAnimationPane(appContext);
					if(cap!=null)
					{
						cap.openPathDialog();
					}
				}
			}
			else if(!textBox)
				view.getMediator().formatAutoShape();
			return true;
		}

		return false;
	}

	@Override
	public void onMouseUp(MouseEvent e) {
		// A release that ended outside the viewport skips mouse-up handling entirely.
		if(releasedOutside)
			return;
		super.onMouseUp(e);
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		if(dataTarget!=null &&model.getViewport().hasEventListener())
		{
			// The last selected or set object is reported to the viewport listener after the
			// superclass mouse-up.
			model.getViewport().getEventListener().onHover(model, dataTarget);

		}
		((EditMediator)view.getMediator()).refresh();
	}


	@Override
	public void onMouseEntered(MouseEvent e) {
		// After an outside release, pending is cleared before the superclass handles entering;
		// exiting below does the same.
		if(releasedOutside)
			pending = false;
		super.onMouseEntered(e);
	}


	@Override
	public boolean onMouseExited(MouseEvent e) {
		if(releasedOutside)
			pending = false;
		return super.onMouseExited(e);
	}
	@Override
	protected void onObjectDoubleClick(MouseEvent e, ISolidObject searchResult) {
		// With the arrow feature on, double-clicking a type-20 object opens the path dialog
		// instead of the default action.
		if(searchResult.getObjectType()==20 && ArrowHelper.isFeatureEnabled(appContext))
		{
			AnimationUtil.getAnimationPane(appContext).openPathDialog();
		}
		else
			super.onObjectDoubleClick(e, searchResult);


	}
	/**
	 * Empty override, so superclass hover handling never runs; tips come from updateHoverTip in
	 * mouseMoved.
	 */
	@Override
	protected void onMouseHover(MouseEvent e) {
	}

	@Override
	protected void onEmptyClick(MouseEvent e, ISolidObject result) {
		super.onEmptyClick(e, result);
		// Editing stops only when the click hit nothing at all.
		if(view!=null && view.isEditing() && result==null)
			view.stopEdit();
	}

	/**
	 * Scrolls the view when the point comes near the edge of the visible area.
	 * @param pt
	 */
	private void autoScroll(Point pt)
	{
		// Scrolls a fixed 20 pixels toward any edge the point is within 20 pixels of. If the view
		// already touches that edge, it returns without scrolling either axis. With the visible x
		// range 100..600 and point x 590, detaX is 20 and a zero-size rect at x 620 is requested.
		int margin =20;
		int detaX =0;
		int detaY =0;
		Rectangle viewRect = view.getComponent().getVisibleRect();
		if(viewRect ==null)
			return;
		if(pt.x < viewRect.x+margin)
		{
			if(viewRect.x<=0)
				return;
			detaX = -margin;
		}
		else if(pt.x > viewRect.x+viewRect.width-margin)
		{
			if(viewRect.x+viewRect.width >= view.getComponent().getWidth())
				return;
			detaX = margin;
		}

		if(pt.y < viewRect.y+margin)
		{
			if(viewRect.y<=0)
				return;
			detaY = -margin;
		}
		else if(pt.y > viewRect.y+viewRect.height-margin)
		{
			if(viewRect.y+viewRect.height >= view.getComponent().getHeight())
				return;
			detaY = margin;
		}
		if(detaX==0 && detaY ==0) {
			return;
		}
		// The target is a zero-size rectangle just past the matching corner. When detaX is 0, its
		// x is the visible right edge itself, so only the y scroll matters.
		if(detaX<0)
		{
			if(detaY<0)
				view.getComponent().scrollRectToVisible(new Rectangle(detaX+viewRect.x,detaY+viewRect.y,0,0));
			else
				view.getComponent().scrollRectToVisible(new Rectangle(detaX+viewRect.x,detaY+viewRect.y+viewRect.height,0,0));
		}
		else
		{
			if(detaY<0)
				view.getComponent().scrollRectToVisible(new Rectangle(detaX+viewRect.x+viewRect.width,detaY+viewRect.y,0,0));
			else
				view.getComponent().scrollRectToVisible(new Rectangle(detaX+viewRect.x+viewRect.width,detaY+viewRect.y+viewRect.height,0,0));
		}

	}


	/**
	 * Updates the resize icons and hover tips while the mouse moves.
	 */
	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Ignored while the viewport needs a refresh.
		if(((DocumentModel)view.getMediator().getModel()).getViewport().needsRefresh())
			return;
		if(appContext.isShowMode() && view instanceof SlideView)
		{
			SlideView sv = (SlideView)view;
			// Icon mode is cleared on every move and set to 1 or 2 over the matching icon bounds,
			// for mousePressed to read. Both icon areas are repainted so an old highlight is
			// erased.
			sv.setIconMode(0);
			if(sv.getBounds4()!=null)
			{
				Rectangle bound1 = sv.getIconBounds(1);
				Rectangle bound2 = sv.getIconBounds(2);
				if(bound1.contains(e.getPoint()))
				{
					sv.setIconMode(1);
					sv.repaint(bound1);
					sv.repaint(bound2);
					return;
				}
				if(bound2.contains(e.getPoint()))
				{
					sv.setIconMode(2);
					sv.repaint(bound1);
					sv.repaint(bound2);
					return;
				}
				sv.repaint(bound1);
				sv.repaint(bound2);
			}
			// With touch enabled, the show-mode highlight update ends handling before hover tips.
			if(TouchSettings.isEnabled())
			{
				sv.updateHighlight(false,e.getPoint());
				return;
			}
		}
		// A hover tip over an assistant item consumes the move; otherwise the superclass handles
		// it.
		if(updateHoverTip(e))
			return;
		else
			super.mouseMoved(e);
	}

	/**
	 * Starts dragging the highlighted item on mouse press.
	 * @param e
	 */
	public boolean beginHolderDrag(MouseEvent e)
	{
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		SlideEditorPanel	 editPanel =model.getViewport();
		boolean result = false;
		ItemAssistant assistant = model.getAssistant();
		// Acts only in interaction mode 0, where the tooltip is always cleared. pressPoint is
		// created once and reused; it holds the press location for beginDrag and also gates tip 0
		// of handleMouseMove.
		if(assistant!=null && model.getInteractionMode()==0 ) {
			Comment2 item = assistant.getHighlightedItem();
			ToolTip.startTip(editPanel.getViewPanel(), null);
			if(item!=null)
			{
				if(pressPoint==null)
					pressPoint = new Point2D.Float();
				pressPoint.setLocation(e.getX(), e.getY());
				holderDrag = true;
				assistant.beginDrag(item, pressPoint);
				result = true;
			}
		}
		return result;
	}


	/**
	 * Highlights the item under the mouse and shows its tip while moving.
	 * @param e
	 */
	public boolean updateHoverTip(MouseEvent e)
	{
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		boolean result = false;
		ItemAssistant assistant = model.getAssistant();
		// Requires interaction mode 0, a positive count and a current item whose index has an
		// assistant group. The pointer is converted to model space with freshly read scale and
		// offset. The highlight changes, with a delayed repaint, only when isSameItem reports a
		// different item. Returns true only over an item.
		if(assistant!=null &&model.getInteractionMode()==0  && model.getCount()>0 && model.getCurrentItem()!=null) {
			int seq = model.getCurrentItem().getIndex();
			if(assistant.hasGroup(seq))
			{
				scaleX = view.getViewScale();
				scaleY = scaleX / view.getWHScale();
				offset = view.getViewLocation();
				Comment2 item = assistant.findItemAt(ShapeUtils.toModelPoint(e.getPoint(), scaleX, scaleY, offset), seq);
				if(item!=null)
				{
					view.setCursor(Cursor.getDefaultCursor());
					ToolTip.startTip(model.getViewport().getViewPanel(), "\u5355\u51fb\u663e\u793a\u6279\u6ce8\u9762\u677f", -1, e.getX(), e.getY());
					result = true;
				}
				else
				{
					ToolTip.startTip(model.getViewport().getViewPanel(), null);
				}
				if(!assistant.isSameItem(item, assistant.getHighlightedItem()))
				{
					assistant.setHighlightedItem(item);
					view.repaintDelay();
				}
			}
		}
		else if(assistant!=null)
		{
			// Outside those conditions, any assistant highlight is cleared.
			assistant.setHighlightedItem(null);
		}
		return result;
	}

	/**
	 * Finishes dragging an item when the mouse is released.
	 * @param e
	 */
	public boolean finishDrop(MouseEvent e)
	{
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		boolean result= false;
		ItemAssistant assistant = model.getAssistant();
		// Acts only with an assistant in view mode 2, where holderDrag is always cleared.
		if(assistant!=null && model.getViewMode()==2) {
			Comment2 item = assistant.getHighlightedItem();
			holderDrag = false;
			// Releasing over an item other than the current one ends the drag display and makes
			// that item current. A SlideEvent 353 with the old and new indices is then handed to
			// the model; focus is requested only for a non-null item.
			if(!assistant.isSameItem(item, assistant.getCurrentItem()))
			{
				view.setDndDragging(false,-1);
				int oldIndex = assistant.getCurrentIndex();
				assistant.setCurrentItem(item);
				SlideEvent sevent = new SlideEvent(this, 353);
				sevent.setNewIndex(assistant.getCurrentIndex());
				sevent.setOldIndex(oldIndex);
				model.setActionSink(sevent);
				if(item!=null)
					((SlideView)view).requestFocus();
				view.repaintDelay();
				result = true;

			}
			else if(item!=null)
			{
				// Releasing over the current item sets flag 518 the first time; later releases end
				// the drag display and repaint.
				if(!appContext.flagSet.isSet(518))
				{
					appContext.flagSet.set(518, true);
					result = true;
				}
				else
				{
					view.setDndDragging(false,-1);
					view.repaintDelay();
					result = true;
				}
			}

			// A popup trigger without button 1 held opens the item's menu at the pointer and
			// consumes the event.
			if(item!=null && EBeanUtilities.isPopupTrigger(e) && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK)==0) {
				model.getMenuHost().popupMenu(item, hitResult.getHandleType(),e.getPoint(), true,true,view.getComponent());
				e.consume();
				result = true;
			}
			if(item!=null)
			{

				// Every release over a non-null item resets the assistant's drag, after any popup.
				assistant.resetDrag();
				result = true;
			}

		}
		return result;
	}

	/**
	 * Dispatches a appContext click to the dragged item.
	 * @param e
	 */
	public boolean handleContextClick(MouseEvent e)
	{
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		boolean result = false;
		ItemAssistant assistant = model.getAssistant();
		// Only in interaction mode 0 with a drag item: that item is highlighted and dispatch 7 is
		// sent with the view and event.
		if(assistant!=null  && model.getInteractionMode()==0) {
			Comment2 item = assistant.getDragItem();
			if(item!=null)
			{
				assistant.setHighlightedItem(item);
				assistant.dispatch(7,view,e);
				result = true;
			}

		}
		return result;
	}


	@Override
	public boolean insertObject(ISolidObject target, final IBaseShape shape, Point2D pf, boolean flag,
			boolean f2, JalsaLioShape artShape) {
		// The superclass inserts first. On success, targets other than type 20 are recorded as
		// redo action 5, and the listener gets onSelect. The superclass result is returned
		// unchanged.
		boolean result = super.insertObject(target, shape, pf, flag, f2, artShape);
		DocumentModel model = (DocumentModel)view.getMediator().getModel();
		if(result)
		{
			if(target.getObjectType()!=20)
			{
				model.getViewport().getRedoAction().setAction(5,target);
			}
			if(hasEventListener())
				model.getViewport().getEventListener().onSelect(model, target);

		}


		return result;
	}



	@Override
	public boolean hasEventListener()
	{
		return  ((DocumentModel)view.getMediator().getModel()).getViewport().hasEventListener();
	}

	public boolean ensureVisible(int horizontalMargin, int verticalMargin)
	{
		// Returns true without scrolling when there is a hit object, no visible rect, or the whole
		// component is visible. Otherwise it requests the visible rect shifted up-left by the
		// margins and returns false: visible at (200,150) with margins 20 and 10 requests
		// (180,140) at the same size.
		if(hitObject!=null)
			return true;
		Rectangle viewRect = view.getComponent().getVisibleRect();
		if(viewRect ==null)
			return true;
		if(viewRect.equals(view.getComponent().getBounds()))
			return true;
		else
		{
			view.getComponent().scrollRectToVisible( new Rectangle(viewRect.x-horizontalMargin,viewRect.y-verticalMargin,viewRect.width,viewRect.height));
			return false;
		}
	}


}
