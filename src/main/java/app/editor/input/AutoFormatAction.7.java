package app.editor.input;

import emo.ebeans.EAction;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.document.api.control.DocumentController;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.doc.util.MathUtil;
import app.shape.edit.ShapeController;
import app.shape.JalsaLioShape;
import app.shape.ShapeUtil;
import app.layout4.CommandRunner;
import app.clipboard.ShapeCursor;
import app.style2.TextEditUtil;
import app.editor.reference.note.NoteUtil;
import app.editor.model.mark.Element;
import app.ui.shape.MarkManager;
import app.index.dialog.IndexEntryDialog;
import app.ui.menu2.InsertMenuHandler;
import app.contentcontrol.SdtController;
import app.contentcontrol.ContentControls;
import app.editor.model.contentcontrol.ShapeElement;
import app.command.DocumentGuard;
import app.barcode.ShapeLayoutUtil;
import app.editor.model.link.LinkRemover;
import app.contextmenu.ContextMenuController;
import app.text.layout3.FlowItem;
import app.text.layout3.LayoutUtils;
import app.chart.style2.ChartStyleOptions;
import app.ui.paste.PasteDialog;
import app.doc.view.BorderUtil;
import media.open.MediaOpener;
import app.macro.support.log.ActionLogger;
import app.media.MediaObject;
import app.media.MediaInserter;
import app.document.api.text.DocumentModel;
import app.document.api.text.BaseAttList;
import app.document.api.geom.Bounds;
import doc.edit.ShapeEditor;
import game.commonkit.CellAttributes;
import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * Runs editor commands and shows context menus, dispatching on commandId. The switch bodies
 * compare commandId only against literal codes, so a code that no case lists does nothing.
 */
public class AutoFormatAction extends EAction implements DocumentController,Runnable {
	private AppContext2 appContext;
	private Timer timer;
	protected int commandId;
	private int mode;
	private long lastPosition;

	protected void runCommand(ActionEvent e, TextEditor editor) {
		DocumentModel dm = editor.getDocument();
		switch (commandId) {
		// Case 37 promotes JalsaLio nodes, and case 39 demotes them. In plain text, the outline
		// level changes only when the caret region is 0.
		case 37: {
			ShapeController controller = (ShapeController) appContext.getShapeMediator();
			ISolidObject object = controller == null ? null : controller
					.getCurrentCanvas();
			if (object == null) {
				object = appContext.getMainControl().objectInfo
						.getSelectJalsaLioCanvas(null);
			}
			if (null != object && object.isJalsaLio()) {
				JalsaLioShape jalsaLio = (JalsaLioShape) object;
				// This is reached when the canvas came from objectInfo while controller is null.
				// In that case the call throws.
				ISolidObject[] objs = controller.getSelectedObjects();
				CommandRunner runner = CommandRunner.getInstance(appContext);
				runner.promote(controller, jalsaLio, objs, !appContext
						.getEnvironment().isLocked());
			} else {
				if (TextEditUtil.getRegion(editor.getCaretPosition()) == 0L) {
					editor
							.getCommands()
							.changeLevel(editor, true);
				}
			}
		}
			break;
		case 38:
			editor.getCommands().moveUp(editor);
			break;
		case 39: {
			ShapeController controller1 = (ShapeController) appContext.getShapeMediator();
			ISolidObject object1 = controller1 == null ? null : controller1
					.getCurrentCanvas();
			if (object1 == null) {
				object1 = appContext.getMainControl().objectInfo
						.getSelectJalsaLioCanvas(null);
			}
			if (null != object1 && object1.isJalsaLio()) {
				JalsaLioShape jalsaLio = (JalsaLioShape) object1;
				ISolidObject[] objs = controller1.getSelectedObjects();
				CommandRunner runner = CommandRunner.getInstance(appContext);
				runner.demote(controller1, jalsaLio, objs, !appContext
						.getEnvironment().isLocked());
			} else {
				if (TextEditUtil.getRegion(editor.getCaretPosition()) == 0L) {
					editor
							.getCommands()
							.changeLevel(editor, false);
				}
			}
		}
			break;
		case 40:
			editor.getCommands().moveDown(editor);
			break;
		case 45:
			if (EditorHelper.isEmbeddedType(editor.getEditorType())
					&& editor.getSelectionMode() == 1) {
				editor.getCommands().setCollapsed(editor, editor.getSelectionData(),
						true);
			}
			break;
		// Codes 49 to 57 map to levels 1 to 9. For example, 53 - 49 + 1 = 5.
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
			// 按键 1 到 9 对应级别 1 到 9
			if (EditorHelper.isEmbeddedType(editor.getEditorType())
					&& editor.getSelectionMode() == 1) {
				editor
						.getCommands()
						.showLevels(editor,
								commandId - 49 + 1);
			}
			break;
		case 61:
			if (EditorHelper.isEmbeddedType(editor.getEditorType())
					&& editor.getSelectionMode() == 1) {
				editor.getCommands().setCollapsed(editor, editor.getSelectionData(), false);
			}
			break;
		case 67: {
			DocumentPanel docEditor = ((DocumentPanel) EditorHelper.getPanel(editor));
			if (docEditor != null) {
				docEditor.replay();
			}
		}
			break;
		case 68:
			// Notes are inserted only outside embedded editors, unless action 94 is enabled. Case
			// 68 passes kind 0 and case 84 passes kind 1.
			if (!EditorHelper.isEmbeddedType(editor.getEditorType())
					|| appContext.getActionManager().isEnabled(94)) {
				editor
						.getCommands()
						.insertNote(
								editor,
								NoteUtil.createNote(
										editor, 0));
			}
			break;
		case 80:
			editor.getCommands().gotoNote(editor);
			break;
		case 84:
			if (!EditorHelper.isEmbeddedType(editor.getEditorType())
					|| appContext.getActionManager().isEnabled(94)) {
				editor
						.getCommands()
						.insertNote(
								editor,
								NoteUtil.createNote(
										editor, 1));
			}
			break;
		case 88: {
			if (!appContext.getActionManager().isEnabled(119)) {
				return;
			}
			String text = editor.getSelectedText();
			Element[] commentEles = ((MarkManager) dm
					.getData(0))
					.getElements();
			// With no mark elements, the dialog gets a single empty entry rather than a null
			// array.
			if (commentEles != null) {
				String[] mark = new String[commentEles.length];
				for (int i = 0; i < mark.length; i++) {
					mark[i] = commentEles[i].getText();
				}
				IndexEntryDialog.show(
						new InsertMenuHandler(
								appContext), mark, text, false,
						null);
			} else {
				IndexEntryDialog.show(
						new InsertMenuHandler(
								appContext), new String[] { "" }, text, false, null);
			}
		}
			break;
		case 112:
			ActionTarget.selectHeading(editor, false);
			if (EditorHelper.isRecording(editor)) {
				ActionLogger.recordSelectHeading(editor, false);
			}
			break;
		}
	}

	/**
	 * This does nothing unless the first selected object is non-null. Its document position is
	 * read before editing is exited and the selection is cleared. The caret then moves one past
	 * that position, after the object.
	 */
	public static void jumpPastObject(TextEditor textEditor) {
        IShapeMediator obj = textEditor.getShapeMediator();
        ISolidObject[] objs = (obj == null)? null:obj.getSelectedObjects();
		if( objs==null||objs.length==0||objs[0]==null){
            return;
		}
		DocumentModel doc = textEditor.getDocument();
		long position = ShapeLayoutUtil.getPosition(doc, objs[0]);
		((Dispatch) textEditor).exitObjectEditing();
		if(objs[0].isChartType()){
			((Dispatch) textEditor).exitChartEditing();
		}
		obj.deSelectAll();
		// position + 1 places the caret just after the object's anchor.
		textEditor.getCaret().moveTo(
				position + 1);
	}

	protected void insertSymbol(ActionEvent e, TextEditor editor) {
		switch (commandId) {
		case 47:
			// The symbol is inserted when the editor is not a Dispatch. For a Dispatch, it is
			// inserted only when the document is protected and no input composition is in
			// progress.
			if (!(editor instanceof Dispatch)
					|| (DocumentGuard.isProtected((Dispatch) editor) && !editor
							.getInputState().composing)) {
				ActionTarget.insertText("¿", editor,
						true, true);
				if (EditorHelper.isRecording(editor)) {
					ActionLogger.recordInsertText(editor,
							"¿");
				}
			}
			break;
		}
	}

	public void performAction(ActionEvent e, TextEditor editor) {

		switch (commandId) {
		case 0:
			editor.getCommands().insertField(editor,
					e.getActionCommand(), 1);
			break;
		case 45:
			editor.getCommands().applyBookmark(editor,
					e.getActionCommand());
			break;
		case 14:
			editor.getCommands().selectAll(editor);
			break;
		case 15:
			editor.getCommands().clearFormat(editor);
			break;
		case 13: {
			ChartStyleOptions option = new ChartStyleOptions();
			if (option.prepare(editor)) {
				new PasteDialog(appContext.getFrame(), true,
						option, this, appContext.getOwner());
			}
		}
			break;

		case 46: {
			SdtController sdtController = ContentControls
					.getController(editor.getDocument());
			long[] tp = editor
					.getSelectionData();
			// The controller is looked up at selection element 2. A result of -1, whether from no
			// controller or no element there, ends the action.
			int metaAddress = sdtController == null ? -1 : sdtController
					.indexAt(tp[2]);
			if (metaAddress == -1)
				return;

			ShapeElement sdtEle = sdtController.getElement(metaAddress);
			// The menu item order picks the action: 0 and 1 set lock modes 0 and 1, and 2 edits
			// the properties.
			switch (((EMenuItem) e.getSource()).order) {
			case 0:
				sdtController.setLockMode(editor,
						sdtEle, 0);
				break;
			case 1:
				sdtController.setLockMode(editor,
						sdtEle, 1);
				break;
			case 2:
				sdtController.editProperties(editor, sdtEle, tp);
				break;
			}
		}
			break;
		}
	}

	public int getMode() {
		return mode;
	}

	public int getCommandId() {
		return commandId;
	}

	/**
	 * A link or anchor flow item under the caret takes priority. It returns after showing its
	 * popup, or without one in open mode 2, and never falls through to the shape or text menus.
	 */
	protected void showContextMenu(TextEditor editor) {
		FlowItem flowItem = LinkRemover.getFlowItem(editor);
		if (flowItem != null) {
			if (EditorHelper.getOpenMode(editor.getDocument()) == 2) {
				return;
			}
			Bounds bound = LayoutUtils.getBounds(flowItem,
					new Bounds());
			if (bound != null) {
				float zoom = editor.getZoom();
				ContextMenuController cmc = (ContextMenuController) editor.getUI().getMouseHandler();
				// Item type 24 gets the link popup with its target, and type 25 gets the anchor
				// popup. For any other type no menu is shown.
				if (flowItem.getItemType() == 24) {
					cmc
							.showLinkPopup(
									new MouseEvent(editor,
											0, 0L, 0,
											(int) (bound.x * zoom),
											(int) (bound.y * zoom), 1, true),
									flowItem.getTarget());
				} else if (flowItem.getItemType() == 25) {
					cmc.showAnchorPopup(new MouseEvent(editor,
							0, 0L, 0, (int) (bound.x
							* zoom), (int) (bound.y * zoom), 1, true));
				}
			}
			return;
		}
		// 获取图形对象
		boolean isShapeAtt = false;
		boolean isTextEdit = false;
		boolean isShapeGroup = false;
		IShapeMediator mediator = appContext
				.getShapeMediator();

		if (appContext.viewMode == 1
				|| appContext.viewMode == 3) {
			mediator = BorderUtil.getMediator(appContext);
		}

		if (mediator != null
				&& mediator.getSelectedObjects() != null) {
			isShapeAtt = true;
			// Only the first selected object decides group and text-edit state. This assumes a
			// non-null selection array has at least one element.
			ISolidObject obj = mediator.getSelectedObjects()[0];
			isShapeGroup = obj.isGroup();
			if (obj.getDataByPointer() instanceof HmtxTable
					&& mediator.getView()
							.getEditMode() == 1) {
				isTextEdit = true;
			}

		}

		if (isShapeAtt) {
			ISolidObject v[] = mediator
					.getSelectedObjects();

			// In open mode 2 no menu is shown for a first selected object of layout type 6.
			if (EditorHelper.getOpenMode(editor.getDocument()) == 2
					&& v != null && v[0] != null
					&& v[0].getLayoutType() == 6) {
				return;
			}

			ShapeView imm = mediator
					.getView();
			ShapeView emith = imm;
			Point2D basePoint = emith.getViewLocation();
			int shapeType = getObjectTypeOf(v);

			Point pos = null;
			boolean hasLink = v[0].getHyperLinkByPointer() == null ? false : true;

			// In view modes 1 and 3, a single layout-type-6 object can also take its hyperlink
			// from the text attributes at its position. This works only when that position is
			// found, meaning it is not -1.
			if (v.length == 1 && v[0].getLayoutType() == 6
					&& (appContext.viewMode == 1 || appContext.viewMode == 3)) {
				DocumentModel doc = editor.getDocument();
				// 处理超链接
				if (doc.findPosition(v[0].getPositionID()) != -1) {

					BaseAttList baseAtt = doc.getAttributes(doc
							.findPosition(v[0]
									.getPositionID()));

					if (doc.getHyperlinkTable().getHyperlink(baseAtt.getLinkKey()) != null) {
						hasLink = true;
					}

				}

			}

			// View mode 0 always places the menu at the origin. It skips all of the geometry
			// below.
			if( appContext.viewMode==0 ){
              pos = new Point(0, 0);
			}else if (editor.getEditorType() == 28) {
				Rectangle rect = editor.getLayoutView().getCaretBounds(editor.getCaret()
						.getMark(), false);
				pos = new Point(rect.x, rect.y);
			} else {
				float textR = 0, textL = 0, textD = 0;
				if (imm.getEditMode() == 1
						&& !isShapeGroup) {
					ISolidObject iobj = imm
							.getEditObject();
					Rectangle dRect = new Rectangle();
					long gcp = ShapeLayoutUtil.getPosition(editor.getDocument(), iobj);
					long position = TextEditUtil
							.getRegion(gcp);

					Rectangle rect = null;

					// 这两种区域需要额外传入光标偏向
					if (position == 1152921504606846976L
							|| position == 2305843009213693952L) {
						rect = LayoutUtils.getCellBounds(
								gcp, false,
								dRect, editor,
								editor.getCaret().getBias());
					} else {
						rect = LayoutUtils.getTextBounds(
								gcp, false,
								dRect, editor);
					}

					float zoom = editor.getZoom();
					// basePoint comes from the view and is overwritten here. Later pos
					// calculations in this branch add to it, so this call must come before them.
					basePoint.setLocation(
							(rect.getX() + iobj.getX()) * zoom,
							(rect.getY() + iobj.getY()) * zoom);

					// textR holds the left margin and textL holds the bottom margin, despite their
					// names. Both are used only when the view is in edit mode 1 and the selection
					// is not a group. Otherwise they stay 0, and the offsets collapse to the bare
					// shape position.
					textR = CellAttributes.getLeftMargin(
							iobj
									.getShareAttLib(), iobj
									.getTextAttRow(), iobj
									.getTextAttLib());
					textD = CellAttributes.getTopMargin(
							iobj
									.getShareAttLib(), iobj
									.getTextAttRow(), iobj
									.getTextAttLib());
					textR = MathUtil.toDisplayUnits(textR);
					textD = MathUtil.toDisplayUnits(textD);
					textL = CellAttributes.getBottomMargin(
							iobj
									.getShareAttLib(), iobj
									.getTextAttRow(), iobj
									.getTextAttLib());
					textL = MathUtil.toDisplayUnits(textL);

				}
				// For shape types 0 and 2 the menu is anchored below the shape: the y value adds
				// the object's height plus the bottom margin, scaled by zoom. For example, at zoom
				// 2 with y=10, height=30 and bottom margin 5, the offset from basePoint is
				// (10+30+5)*2 = 90.
				if (shapeType == 0
						|| shapeType == 2) {
					pos = new Point(
							(int) ((v[0].getX() + textR)
									* editor.getZoom() + basePoint
									.getX()),
							(int) (v[0].getY()
									* editor.getZoom()
									+ basePoint.getY()
									+ (v[0].getHeight() + textL)
									* editor.getZoom()));

				}// 文字编辑时菜单出现在光标处
				else if (isTextEdit) {
					pos = new Point((int) basePoint.getX(),
							(int) basePoint.getY());
				}
				else if (isShapeGroup) {
					Rectangle rectAll = ShapeLayoutUtil.getGroupBounds(v[0], imm);

					ISolidObject[] vMore = ShapeObjectUtils.getSelectedChildren(v);
					// pos is assigned only when exactly one child is selected. With any other
					// count pos stays null, and the pos.x reads further down will then throw.
					if (vMore.length == 1) {
						if (vMore[0].getParentObject() == null) {
							pos = new Point((int) ((v[0].getX() + rectAll.getX()) * editor
									.getZoom()),
									(int) ((v[0].getY() + rectAll.getY()) * editor
											.getZoom()));
						} else {
							pos = new Point((int) ((vMore[0].getX() + rectAll.getX()) * editor
									.getZoom()),
									(int) ((vMore[0].getY() + rectAll.getY()) * editor
											.getZoom()));
						}
					}

				}
				else {
					pos = new Point(
							(int) ((v[0].getX() + textR)
									* editor.getZoom() + basePoint
									.getX()),
							(int) ((v[0].getY() + textD)
									* editor.getZoom()
									+ basePoint.getY()));
				}

			}
			if (editor.hasCustomPopup()) {
				JPopupMenu popupMenu = editor.getCustomPopup();
				if (popupMenu != null) {
					popupMenu.show(editor, pos.x, pos.y);
				}
				return;
			}
			// Content types above 10000 get a content-specific menu. The generic object menus are
			// never reached for them.
			if (v[0] != null
					&& v[0].getDataByPointer() != null
					&& v[0].getDataByPointer()
							.getContentType() > 10000) {
				new ShapeContextMenu(appContext).showForContent(
						v[0].getDataByPointer().getContentType(), v[0]
								.getDataByPointer(),
						3, editor,
						pos.x, pos.y);
				return;
			}

			// Selection state is synchronized before showObjectMenu, because the menu reads action
			// states.
			mediator.synchronizeState(mediator
					.getSelectedObjects());
			showObjectMenu(editor, mediator, isTextEdit, v, emith,
					shapeType, pos, hasLink);
		}
		/** 文本输入 */
		else {

			long loc = editor.getCaretPosition();
			Rectangle baseRect = editor.getLayoutView().getCaretBounds(loc,
					(editor.getSelectionOwner() != null) ? false : editor.getCaret()
							.isTrailing());
			if (baseRect != null) {
				int x = (int) baseRect.getX();
				int y = (int) (baseRect.getY() + baseRect.getHeight());
				Rectangle rect = editor.getVisibleRect();
				// If the caret lies above the visible area, the menu is moved to the top-left of
				// the visible rectangle. This keeps it on screen.
				if (y < rect.y) {
					y = rect.y;
					x = rect.x;
				}
				if (editor.hasCustomPopup()) {
					JPopupMenu popupMenu = editor.getCustomPopup();
					if (popupMenu != null) {
						popupMenu.show(editor, x, y);
					}
					return;
				}
				if (appContext.getHost() != null
						&& appContext.getHost().query(
								36,
								null) == Boolean.TRUE
						&& !(editor.getParent() instanceof ShapeEditor)) {
					new ShapeContextMenu(appContext)
							.show(
									14,
									editor, x, y);
				} else {
					editor.getUI()
							.getMouseHandler()
							.showPopup(new MouseEvent(editor,
									0, 0L, 0, x, y, 1,
									true));
				}
			}
		}
	}

	/**
	 * When exactly one non-null child is selected, its type wins. Otherwise the type of the first
	 * top-level object is used.
	 */
	protected int getObjectTypeOf(ISolidObject[] objects) {
		ISolidObject[] objs = ShapeObjectUtils.getSelectedChildren(objects);
		int shapeType;
		if (objs != null && objs.length == 1 && objs[0] != null) {
			shapeType = objs[0].getObjectType();
		} else {
			shapeType = objects[0].getObjectType();
		}
		return shapeType;
	}

	protected void showObjectMenu(TextEditor editor,
			IShapeMediator mediator, boolean isTextEdit, ISolidObject v[], ShapeView emith,
			int shapeType, Point pos, boolean hasLink) {

		// Type 21 splits on isOrganization. Each branch first syncs a toolbar-visibility state:
		// state 66 for bar 41, or state -66 for bar 51. If the bar does not exist, that state is
		// 0.
		if (shapeType == 21) {
			if(!v[0].isOrganization()){
				if(appContext.toolbars.getBar(41)!=null){
					boolean isVisible = appContext.toolbars.getBar(41).isVisible();
					appContext.getActionManager().setState(66, isVisible?1:0);
				}else{
					appContext.getActionManager().setState(66, 0);
				}
				new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
						45, editor, pos.x,
						pos.y);
			}else {
				if(appContext.toolbars.getBar(51)!=null){
					boolean isVisible = appContext.toolbars.getBar(51).isVisible();
					appContext.getActionManager().setState(-66, isVisible?1:0);
				}else{
					appContext.getActionManager().setState(-66, 0);
				}
				//组织结构图
				new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
						85, editor, pos.x,
						pos.y);
			}
			return;
		}

		// With flag bit 0x400 set, shape type 18 shows no menu.
		if (((appContext.flags & 0x400) != 0)
				&& shapeType == 18) {
			return;
		}
		if (shapeType == 5) {
			appContext.getActionManager().setState(-32,
					MediaOpener.isActive(v[0]) ? 1
							: 0);
			appContext.getActionManager().setGroupState(-3, 9,
					appContext.toolbars.isVisible(9) ? 1
							: 0);
			new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
					33, editor, pos.x, pos.y);
			return;
		}
		// The file name is lower-cased before getMediaKind. The state is 2 when the media is
		// active, 1 when the kind is 3, and 0 otherwise.
		if (shapeType == 6) {
			String fileName = ((MediaObject) v[0]
					.getDataByPointer()).getFileName().toLowerCase();
			appContext.getActionManager().setState(
					-6,
					MediaOpener.isActive(v[0]) ? 2
							: MediaInserter.getMediaKind(
									fileName) == 3 ? 1
									: 0);
			appContext.getActionManager().setGroupState(-3, 9,
					appContext.toolbars.isVisible(9) ? 1
							: 0);
			new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
					32, editor, pos.x, pos.y);
			return;
		}
		// The base point is the selected object with the smallest x, using that object's own y. If
		// v is null, basePoint stays (0,0) and baseshape stays null.
		if (shapeType == 27) {
			// 1.获取原点位置

			Point2D basePoint = new Point2D.Float();
			ISolidObject baseshape = null;
			if (v != null) {
				float bpx = Float.MAX_VALUE;
				float bpy = Float.MAX_VALUE;
				for (int i = 0; i < v.length; i++) {
					if (v[i].getX() < bpx) {
						bpx = v[i].getX();
						bpy = v[i].getY();
						baseshape = v[i];
					}
				}
				basePoint.setLocation(bpx, bpy);
			}
			// 2.获得请求内容
			Point basepoint = new Point(
					(int) basePoint.getX(),
					(int) basePoint.getY());
			ShapeCursor sc = ShapeCursor.create(baseshape, 14,
					basepoint);
			mediator.popupMenu(sc.getMenuItems(), sc.getMenuListeners(), basepoint,
					false, false, emith.getComponent());
			return;
		}
		// When the active chart editor has edit state above 0 or equal to -2, it is reactivated
		// and no menu appears.
		if (shapeType == 3) {
			ShapeEditor shapeEditor = ChartUtils
					.getActiveEditor(appContext);
			
			if (shapeEditor != null
					&& ((shapeEditor.getEditState() > 0) || shapeEditor
							.getEditState() == -2)) {
				ChartUtils.activate(shapeEditor,0,0);
				return;
			}else{
				new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
						102, editor, pos.x, pos.y);
				ChartUtils.afterPopup(appContext);
				return;
			}
			
		}
		// 仅仅文本状态下直接显示默认的文本菜单
		if (isTextEdit) {
			editor.getUI().getMouseHandler()
					.showPopup(new MouseEvent(editor,
							0, 0L, 0, pos.x,
							pos.y, 1, true));
			return;
		}

		// This branch covers JalsaLio nodes only, meaning node type other than 0. Anything that
		// reaches the end gets default menu 3.
		if (v != null
				&& v.length > 0
				&& v[0] != null
				&& v[0].getNodeType() != 0
				&& ShapeUtil.isJalsaLioType(v[0]
						.getShapeType())) {
			new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
					87, editor, pos.x,
					pos.y);
			return;
		}

		// 其他的返回默认请求菜单
		new ShapeContextMenu(appContext, emith.isEditing(), hasLink).show(
				3, editor, pos.x, pos.y);
	}
}
