/*
 * Shows right-click context menus and floating quick bars for a text editor. A press goes through
 * dispatchClick to buildMenu, which reads the selection offsets, derives two flags from the link,
 * text and image styles at the selection, stores them as editor features 135 and 134, and then
 * picks a ShapeContextMenu and a menu id from the document type (8, 9/10/14 or 11). For free
 * tables the choice depends on BorderResolver's edit action. The menu and quick bar appear only
 * when action is 0, but the id is returned either way, or -1 when no branch or case applies.
 * showContextMenu shows only a quick bar at the event, shifted by an offset taken from the caret
 * height.
 */
package app.sheet.edit5;

import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import app.view.text.caret.CaretState;
import app.api.edit.input.EditTarget;
import app.api.edit.input.InputHandler;
import app.doc.model.TextRun;
import app.hyperlink.dialog.BorderState;
import app.chart.style.ChartElement;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.imagecache.DocumentModel;
import app.slide.view.SlideEditorPanel;
import app.border2.BorderResolver;
import app.link.CommentManager;
import app.hyperlink.LinkController;
import app.comment.nav.CommentSorter;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 文本编辑时的右键菜单分发器。
 * <p>
 * 根据文档类型和光标/选区状态，创建对应的 {@link ShapeContextMenu} 实例，
 * 显示右键弹出菜单和浮动快捷栏。
 */
public final class TableContextMenu implements InputHandler {
	/**
	 * Set in the constructor and nulled by release; dispatchClick checks it before any use.
	 */
	TextEditor editor; // 当前关联的文本编辑器

	/** 构造函数，持有编辑器引用 */
	public TableContextMenu(EditTarget target) {
		// The target must be a TextEditor, or the cast throws ClassCastException.
		this.editor = (TextEditor)target;
	}

	public void updateSelection(int[] data, TextEditor target) {
	}

	/** 右键按下时显示上下文菜单 */
	@Override
	public void mousePressed(MouseEvent event) {
		// Every press builds and shows the menu, whatever the button, because action 0 is passed.
		this.dispatchClick(event, 0);
	}

	@Override
	public void handleDrop(Point point, int type, Object data) {
	}

	@Override
	public int dispatchClick(MouseEvent event, int action) {
		// Returns -1 when the editor or the event is null; otherwise returns the id from
		// buildMenu.
		return this.editor != null && event != null ? buildMenu(this.editor, event.getX(), event.getY(), action) : -1;
	}

	/** 显示上下文菜单（非事件触发路径） */
	public static void showMenu(TextEditor editor, int x, int y) {
		// The menu id is discarded on this path.
		buildMenu(editor, x, y, 0);
	}

	/**
	 * 根据文档类型构建并显示上下文菜单。
	 * <p>
	 * 流程：获取选区所在位置的样式信息 -> 计算编辑工具的可用状态
	 * -> 根据文档类型调用对应的 ShapeContextMenu 变体 -> 弹出菜单。
	 *
	 * @param editor  文本编辑器
	 * @param posX    菜单 X 坐标
	 * @param posY    菜单 Y 坐标
	 * @param action  执行动作（0=显示菜单，其他值仅构建不显示）
	 * @return 菜单标识，无菜单返回 -1
	 */
	public static int buildMenu(TextEditor editor, int posX, int posY, int action) {
		// 获取文档模型和样式管理器
		WpDocument docModel = (WpDocument)editor.getDocument();
		// The document must be a WpDocument and its style manager an AttrStyleManager, or these
		// casts throw.
		AttrStyleManager sm = (AttrStyleManager)docModel.getStyleManager();
		int retMenuID;

		// 获取编辑器的选区/光标范围
		long[] ranges = editor.getSelectionRanges();
		// 选区起始和结束偏移量
		long priOff = ranges[2], secOff = ranges[3];

		// ===== 初始化样式组件 =====
		ChartElement linkStyle = null; // 超链接样式
		ChartElement textStyle = null; // 文本（字体）样式
		BorderState imageStyle = null; // 图片样式

		// 用于获取样式的 TextRun 引用
		TextRun run = null; // 最终确定的文本段
		TextRun run1 = docModel.getLeafElement(priOff); // 起始位置对应的文本段

		// 判断 run 类型，决定获取哪个 TextRun
		if (priOff != secOff || priOff != docModel.getAreaEnd(priOff))
			run = docModel.getRunForOffset(priOff); // 常规情况：取起始位置
		else
			run = docModel.getRunForOffset(priOff - 1); // 光标在段落末尾：取前一个位置

		// ===== 获取该 TextRun 对应的各种样式 =====
		if (run != null && run1 != null) {
			linkStyle = sm.getLinkStyle(run);   // 超链接样式
			textStyle = sm.getTextStyle(run);   // 文本样式
			imageStyle = sm.getImageStyle(run); // 图片样式
		}

		// ===== 初始化标志 =====
		boolean bImage = false;
		boolean bFootnote = false;

		int rangeState;
		{
			CommentManager cs = (CommentManager) editor.getDocument().getHandler(1);
			rangeState = cs.getRangeState(priOff, secOff);
		}
		// Range states 1 and 2 from the comment manager set the flag that is passed to the
		// five-argument menus.
		boolean bNotRelatedComment = (rangeState == 1) || (rangeState == 2);

		// ===== 样式互斥规则处理 =====
		if (imageStyle != null) {
			// 尝试通过链接控制器找到超链接边界
			LinkController manager = (LinkController) docModel.getHandler(4);
			long endLinkPos = -1;
			if (manager != null)
				endLinkPos = manager.findLinkBoundary(priOff, secOff);

			// 无选区且找不到超链接边界时，不设置该标志
			if ((priOff != secOff) || (endLinkPos != -1))
				bImage = true;
		} else if (linkStyle != null) {
			if (linkStyle.getState() == 1) {
				bImage = true;
			}
			if (linkStyle.getState() == 1
					&& linkStyle.getIndex() > 6) {
				bFootnote = true;
			}
		}

		// 文本样式独立判断
		if (textStyle != null) {
			if (textStyle.getState() == 1)
				bImage = true;
			if (textStyle.getState() == 1
					&& textStyle.getIndex() > 6) {
				bFootnote = true;
			}
		}

		// 二次确认
		if (imageStyle != null) {
			bFootnote = true;
			if (imageStyle.getBorderKind() == 1
					|| imageStyle.getBorderKind() == 2
					|| (linkStyle != null && linkStyle.getIndex() == 4)) {
				bFootnote = false;
			}
		} else if (linkStyle != null) {
			if (linkStyle.getPalette() != null) {
				if (linkStyle.getIndex() < 5) {
					bFootnote = false;
				}
			}
		} else if (textStyle != null) {
			if (textStyle.getPalette() != null) {
				if (textStyle.getIndex() < 5) {
					bFootnote = false;
				}
			}
		}

		// 将计算结果应用到编辑器的特征集
		editor.getFeatureHost().getFeatures().setFeature(135, bImage);
		editor.getFeatureHost().getFeatures().setFeature(134, bFootnote);

		// ===== 根据文档类型分派 =====
		int docType = docModel.getDocType();
		// The owner's panel must be a SlideEditorPanel; its app context feeds menu construction
		// and the menuEnabled switch for quick bars.
		SlideEditorPanel view = (SlideEditorPanel) ShapeUtil.findOwner(docModel).getPanel();
		AppContext2 appCtx = view.getApp();

		// 初始化弹出菜单引用
		ShapeContextMenu coMenu;
		retMenuID = -1;

		// ===================================================================
		//  文档类型 8
		// ===================================================================
		if (docType == 8) {
			// When the selection end equals the end of the object at priOff, feature 135 is
			// cleared, while the local bImage still goes into the menu.
			if (secOff == docModel.getObjectAt(priOff).getEndIn(docModel)) {
				if (bImage)
					editor.getFeatureHost().getFeatures().setFeature(135, false);
			}

			coMenu = new ShapeContextMenu(appCtx, true, bImage, bNotRelatedComment, false);

			if (action == 0) {
				// 显示上下文菜单
				coMenu.showAt(22, editor, posX, posY);

				// 浮动快捷栏
				if (appCtx.menuEnabled) {
					// Quick bar 10 is used for a nonempty selection with ranges[0] equal to 1;
					// otherwise 11.
					if ((ranges != null) && (ranges.length >= 4) && (ranges[0] == 1) && (priOff != secOff)) {
						view.showInstantBar(10, coMenu).show(editor, 0, 0);
					} else {
						view.showInstantBar(11, coMenu).show(editor, 0, 0);
					}
				}
			}
			// The id 22 is returned even when action is nonzero and nothing is shown.
			retMenuID = 22;
		}
		// ===================================================================
		//  文档类型 10、9、14
		// ===================================================================
		else if (docType == 10 || docType == 9
				|| docType == 14) {
			// 获取当前选中的单个图形对象
			ISolidObject object = ShapeUtil.getSingleObject((DocumentModel) ShapeUtil.findOwner(docModel));

			// 自由表格（PGFreeTable）处理
			if (object != null && object.isPGFreeTable()) {
				// 根据点击位置确定弹出菜单
				int hitType = BorderResolver.classifyEditAction(editor, (byte) 1);
				ShapeContextMenu m = null;

				// The edit action maps to menu ids 0→71, 1→77, 2→72, 3→78, 4→79, 5→73, 7→75, 8→76,
				// 9→74; cases 0 and 1 build the five-argument menu with the flags and the rest the
				// three-argument one, and any other value builds no menu and leaves the id at -1.
				switch(hitType){
					case 0:
						retMenuID = 71;
						coMenu = new ShapeContextMenu(appCtx, true, bImage, bNotRelatedComment, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(71, editor, posX, posY);
						break;
					case 1:
						retMenuID = 77;
						coMenu = new ShapeContextMenu(appCtx, true, bImage, bNotRelatedComment, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(77, editor, posX, posY);
						break;
					case 2:
						retMenuID = 72;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(72, editor, posX, posY);
						break;
					case 3:
						retMenuID = 78;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(78, editor, posX, posY);
						break;
					case 4:
						retMenuID = 79;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(79, editor, posX, posY);
						break;
					case 5:
						retMenuID = 73;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(73, editor, posX, posY);
						break;
					case 7:
						retMenuID = 75;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(75, editor, posX, posY);
						break;
					case 8:
						retMenuID = 76;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(76, editor, posX, posY);
						break;
					case 9:
						retMenuID = 74;
						coMenu = new ShapeContextMenu(appCtx, true, false);
						m = coMenu;
						if (action == 0)
							coMenu.showAt(74, editor, posX, posY);
						break;
					default:
						break;
				}

				// A quick bar appears only when a menu was built: 106 for case 0, 104 for case 1,
				// 105 for the others.
				if (appCtx.menuEnabled && m != null) {
					if (action == 0) {
						switch(hitType) {
							case 0:
								view.showInstantBar(106, m).show(editor, 0, 0);
								break;
							case 1:
								view.showInstantBar(104, m).show(editor, 0, 0);
								break;
							case 2:
							case 3:
							case 4:
							case 5:
							case 7:
							case 8:
							case 9:
								view.showInstantBar(105, m).show(editor, 0, 0);
								break;
							default:
								break;
						}
					}
				}
			} else {
				// Outside free tables, a selection the comment sorter contains gets menu 61; any
				// other gets 26.
				CommentSorter sorter = (CommentSorter) editor.getDocument().getHandler(3);

				coMenu = new ShapeContextMenu(appCtx, true, bImage, bNotRelatedComment, false);

				if (sorter.contains(priOff, secOff)) {
					if (action == 0)
						coMenu.showAt(61, editor, posX, posY);
					retMenuID = 61;
				} else {
					if (action == 0)
						coMenu.showAt(26, editor, posX, posY);
					retMenuID = 26;
				}

				if (appCtx.menuEnabled) {
					if (action == 0) {
						// A JalsaLio first selection replaces quick bar 0 or 1 with 6.
						boolean isJalsaLio = false;
						IShapeMediator mediator = appCtx.getShapeMediator();
						if (mediator != null) {
							ISolidObject[] selections = mediator.getSelectedObjects();
							// Only the first selected object decides JalsaLio; an empty array
							// counts as not JalsaLio.
							isJalsaLio = (selections != null && selections.length > 0 && selections[0].isJalsaLio());
						}

						if ((ranges != null) && (ranges.length >= 4) && (ranges[0] == 1) && (priOff != secOff)) {
							view.showInstantBar(isJalsaLio ? 6 : 0, coMenu).show(editor, 0, 0);
						} else {
							view.showInstantBar(isJalsaLio ? 6 : 1, coMenu).show(editor, 0, 0);
						}
					}
				}
			}
		}
		// ===================================================================
		//  文档类型 11
		// ===================================================================
		else if (docType == 11) {
			// Type 11 always returns menu id 34; quick bar 1 appears only when the menu is shown
			// and menus are enabled.
			coMenu = new ShapeContextMenu(appCtx, true, false);
			retMenuID = 34;
			if (action == 0) {
				coMenu.showAt(34, editor, posX, posY);
				if (appCtx.menuEnabled) {
					view.showInstantBar(1, coMenu).show(editor, 0, 0);
				}
			}
		}
		// The id stays -1 when the document type matches no branch.
		return retMenuID;
	}

	/**
	 * 在鼠标事件位置显示浮动快捷栏。
	 *
	 * @param editor  文本编辑器
	 * @param event   鼠标事件
	 * @param action  执行动作（0 时才显示普通选区的快捷栏）
	 */
	public static void showContextMenu(TextEditor editor, MouseEvent event, int action) {
		// No menu is built here; only a quick bar may be shown.
		if (editor == null)
			return;

		// 获取文档模型和样式管理器
		WpDocument docModel = (WpDocument) editor.getDocument();
		AttrStyleManager sm = (AttrStyleManager) docModel.getStyleManager();

		// 获取选区/光标范围
		long[] ranges = editor.getSelectionRanges();
		long priOff = ranges[2], secOff = ranges[3];

		int docType = docModel.getDocType();

		// 获取视图和应用上下文
		SlideEditorPanel view = (SlideEditorPanel) ShapeUtil.findOwner(docModel).getPanel();
		AppContext2 appCtx = view.getApp();

		// 获取光标高度用于快捷栏偏移
		CaretState cs = editor.getCaret();
		// Without a caret the offset is 10; with one it is minus three quarters of the caret
		// height, e.g. a height of 20 gives -15, and it is used as the bar's vertical offset.
		int offset = 10;
		if (cs != null) {
			offset = (cs.getCaretHeight() * 3 / 4) * (-1);
		}

		if (docType == 8) {
			// Type 8 shows bar 10 only for a nonempty selection with ranges[0] equal to 1.
			if ((ranges != null) && (ranges.length >= 4) && (ranges[0] == 1) && (priOff != secOff)) {
				((SlideEditorPanel) ShapeUtil.findOwner(editor.getDocument()).getPanel())
						.showInstantBar(10, null).show(event, 5, offset);
			}
		}
		else if (docType == 10 || docType == 9
				|| docType == 14) {
			// 自由表格
			ISolidObject object = ShapeUtil.getSingleObject((DocumentModel) ShapeUtil.findOwner(docModel));
			if (object != null && object.isPGFreeTable()) {
				// Bar 208 is shown for case 1 and 209 for cases 2, 3, 5, 7, 8 and 9; cases 0 and 4
				// show nothing, and action is not checked on this path.
				int hitType = BorderResolver.classifyEditAction(editor, (byte) 1);
				Object m = null;
				if (appCtx.menuEnabled) {
					switch (hitType) {
						case 1:
							view.showInstantBar(208, m).show(event, 5, offset);
							break;
						case 2:
						case 3:
						case 5:
						case 7:
						case 8:
						case 9:
							view.showInstantBar(209, m).show(event, 5, offset);
							break;
						default:
							break;
					}
				}
			} else {
				if (appCtx.menuEnabled) {
					if (action == 0) {
						boolean isJalsaLio = false;
						IShapeMediator mediator = appCtx.getShapeMediator();
						if (mediator != null) {
							ISolidObject[] selections = mediator.getSelectedObjects();
							// selections[0] is read before the length is checked, so an empty
							// array would throw here; group selections are replaced by their
							// children before the JalsaLio test.
							if (selections != null && selections[0] != null && selections[0].isGroup()) {
								selections = ShapeObjectUtils.getSelectedChildren(selections);
							}
							isJalsaLio = (selections != null && selections.length > 0 && selections[0].isJalsaLio());
						}

						// A nonempty selection with ranges[0] equal to 1 shows bar 5 or 0,
						// depending on JalsaLio; otherwise only non-JalsaLio selections get bar
						// 206.
						if ((ranges != null) && (ranges.length >= 4) && (ranges[0] == 1) && (priOff != secOff)) {
							if (isJalsaLio) {
								view.showInstantBar(5, null).show(event, 5, offset);
							} else {
								view.showInstantBar(0, null).show(event, 5, offset);
							}
						} else if (!isJalsaLio)
							view.showInstantBar(206, null).show(event, 5, offset);
					}
				}
			}
		}
		else if (docType == 11) {
			// Type 11 shows bar 0 only for a nonempty selection with ranges[0] equal to 1.
			if ((ranges != null) && (ranges.length >= 4) && (ranges[0] == 1) && (priOff != secOff)) {
				((SlideEditorPanel) ShapeUtil.findOwner(editor.getDocument()).getPanel())
						.showInstantBar(0, null).show(event, 5, offset);
			}
		}
	}

	@Override
	public boolean isActive() {
		// This handler always reports itself as inactive.
		return false;
	}

	/** 释放资源，清空编辑器引用 */
	@Override
	public void release() {
		// The static showMenu and buildMenu take the editor as an argument and do not depend on
		// this field.
		this.editor = null;
	}
}
