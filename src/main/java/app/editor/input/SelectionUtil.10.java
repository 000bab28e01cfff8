package app.editor.input;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import game.commonkit.ShapeObjectUtils;
import emo.system.AppContext2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.border.BorderUtil;
import app.doc.control.CaretState;
import app.doc.control.DocumentController;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.HyperlinkDialog;
import app.ui.scroll.ScrollElementLayout;
import app.ui.scroll2.DocumentPanel;
import app.shape.ShapeEditorLookup;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.ShapeSnapshot;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.border2.TableHelper;
import app.hyperlink.LinkController;
import app.style2.OffsetFlags;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.text.layout3.Anchor;
import app.text.layout3.RulerIndentMarker;
import app.barcode.ShapeLayoutUtil;
import app.comment.nav.CommentSorter;
import app.layout.page.ShapeNode;
import app.attrs.CellFormat;
import app.geom.render.LayoutNode;
import app.view.ZoomView;
import text.lookup.OffsetLocator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * 选择状态与光标位置工具类
 */
public final class SelectionUtil extends EditorHelper {

    /**
         * 对齐编辑视图与锚点的y坐标。
    
         * 将文本滚动区的y坐标设置为锚点滚动区的y坐标。
    
         * @param view 编辑视图实例，可为 null（此时静默返回）。
         */
    public static void alignToAnchorY(final TextEditor view) {
		if (null == view) {
			return;
		}

		Container container = view.getParent();
		while (!(container instanceof DocumentPanel)) {
			if (null == container) {
				return;
			}
			container = container.getParent();
		}

		final DocumentPanel docPanel = (DocumentPanel) container;
		ScrollElementLayout eTxtScroll = docPanel.getTextScroll();
		ScrollElementLayout eAnchorScroll = docPanel.getAnchorScroll();

		if (null == eAnchorScroll || null == eTxtScroll) {
			return;
		}

		final Point txtPoint = eTxtScroll.getPosition();
		final Point anchorPoint = eAnchorScroll.getPosition();
		txtPoint.y = anchorPoint.y;
		eTxtScroll.setPosition(txtPoint);
	}
	
	/**
		 * 如果选定了图形对象或超链接,则对其进行编辑,否则进行插入操作
	
		 * @param au
		 *            应用上下文
		 *
		 * @param mode
		 *            模式  = 0，插入模式；否则为编辑模式
	
		 * @param ctrl
		 *            文档控制器
		 *
		 * @param aShapeMD
		 *            图形对象协调器
		 * @param view
		 *            编辑视图实例
		 */
	public static void insertOrEditHyperlink(final AppContext2 au,
			final TextEditor view, final int mode,
			final DocumentController ctrl, final IShapeMediator aShapeMD) {
				IShapeMediator targetMD = aShapeMD;
				if(aShapeMD.getView().isEditing())
				{
					TextEditor view_ = ShapeEditorLookup
							.findDocument(ShapeObjectUtils.getSelectedChildren(aShapeMD.getSelectedObjects()));
					if(null != view_){
						targetMD = view_.getShapeMediator();
					}
				}
        ISolidObject[] aTargets = ShapeObjectUtils.getSelectedChildren(targetMD.getSelectedObjects());

		if ((null != aTargets) && (aTargets.length == 1)&&
				(!aShapeMD.getView().isEditing() || BorderUtil.isTextShape(aTargets[0])||aTargets[0].isJalsaLio())) {
			// 有图形对象被选定
			final BarcodeEditCommand undo = new BarcodeEditCommand(aShapeMD,
					aTargets, aTargets
					,true);
			undo.addEdit(new ShapeSnapshot(targetMD, aTargets,
					2));
			undo.end();
			final BorderState hyperlink = 
					(BorderState)aTargets[0].getHyperLinkByPointer();
			HyperlinkDialog dlg=new HyperlinkDialog(au.getMainFrame(), true, 3,
					hyperlink, aTargets[0].getCellObjectSheet(),
							"<<在文档中选定的内容>>", false);
					if(dlg.isOK()){
			
					targetMD.fireUndoableEditUpdate(undo, (mode == 0 ? "插入超链接"
							: "编辑超链接"));}
			return;
		}

		view.flushInput();
		long start = view.getSelectionStart();
		long end = view.getSelectionEnd();

		final DocumentModel tm = view.getDocument();
		// 选择区域结束于表格内部时不处理
		if(start!=end)
		{
			final ShapeNode parentNode = TableHelper.findTableContaining(tm,
				end - 1);
			if (parentNode != null && end < parentNode.getEnd()) {
				return;
			}
		}
		long originalStart = start;
		long originalEnd = end;

		final LinkController hsc = (LinkController) tm.getController(4);

		long cursor = hsc.findLink(start, end, true);
		if (cursor != -1) {
			TextRun orgRun = view.getDocument().getRunAt(cursor);
			BorderState orgUrl = view.getDocument().getFormat().getImageStyle(orgRun.getAttrKey());
			while (orgUrl == null && cursor != -1) {
				cursor = hsc.nextLink(cursor + 1, end);
				orgRun = view.getDocument().getRunAt(cursor);
				orgUrl = view.getDocument().getFormat().getImageStyle(orgRun.getAttrKey());
			}
		}

		boolean hasHandler = (cursor == -1 ? false : true);

		EditorHelper.prepareHyperlinkEdit(view);
		// 记录原来选择的超链接状态
		int lastHyperlinkStatus = ((Dispatch) view).getLinkTracker() == null ? 0 : ((Dispatch) view)
				.getLinkTracker().getStatus();
		if (!hasHandler) {
			String name = tm.getText(start, end - start);
			int nameLength = name.length();
			final BorderState url = 
					tm.getFormat().getImageStyle(
						tm.getRunAt(start).getAttrKey());
			final long lineStart = tm.getParagraphAt(start)
					.getStartOffset(tm);
			final long lineEnd = tm.getParagraphAt(start).getEndOffset(tm) - 1;
			
			final CommentSorter csm = (CommentSorter)tm
					.getController(3);
			ISolidObject shape = csm.findShape(view);
			final long shapeStart = (shape != null)? ((WpShape)shape.getDataByPointer()).getOffset():-1;
		
			TextRun run = OffsetLocator.locate(tm, start);
			boolean isContainEnter = false;// 选择是否包含最后的回车符
			if (run != null && (nameLength == (run.getEndOffset(tm) - start + 1))
					&& (name.charAt(nameLength - 1) == '\n' || name
							.charAt(nameLength - 1) == '\r')) {
				isContainEnter = true;
				view.getCaret().setDot(start);
			}

			Anchor anchor = LayoutUtils
					.findAnchor((Dispatch) view, start);
			RulerIndentMarker ruler_l = PageLayout3.getInstance().findRuler(anchor,
				start - 1, true);
			RulerIndentMarker ruler_r = PageLayout3.getInstance().findRuler(anchor,
				start + 1, true);
			boolean isFirPageRuler = false;
			if (start == end
					&& ((ruler_l != null && ruler_l.getStart(tm) == lineStart && ruler_l
							.getEnd(tm) == start) || (ruler_r != null
							&& ruler_r.getEnd(tm) == lineEnd && ruler_r.getStart(tm) == end))) {
				isFirPageRuler = true;
			}
			// 这里加上对光标前是对象的处理 将选择区域重新向后圈一格
			// 1. 当前光标前无选择                                           
			// 2. 当前光标不等于行首尾
			// 3. 当前光标不等于对象开始
			if ((nameLength == 0) && (url == null) && (start != lineStart)
					&& (start != lineEnd) && (start != shapeStart) 
					&& !isFirPageRuler) {
				if(tm!=null)
					tm.putProperty("isCrossOffset", true);
				long starttemp = crossStartOffset(view, start);
				long endtemp = crossEndOffset(view, end);
				if(tm!=null)
					tm.putProperty("isCrossOffset", null);
				long cursorTemp = hsc.nextLink(starttemp, starttemp);
				long startNew = hsc.linkStart(starttemp, starttemp, cursorTemp);
				if (cursorTemp != -1) {
					starttemp = startNew;
				}
				if (starttemp != endtemp) {
					view.getCaret().setDot(starttemp);
					view.getCaret().moveDot(endtemp);
				}
			} else if (!isContainEnter && nameLength != 0
					&& (name.charAt(nameLength - 1) == '\n' || name
							.charAt(nameLength - 1) == '\r')) {
				// 当前选择最后一个为回车符，将选择区域缩进一个
				view.getCaret().setDot(start);
				view.getCaret().moveDot(end - 1);
			}

			// 如果选定了图形对象，则编辑图形对象中的超链接
			aTargets = ShapeObjectUtils.getSelectedChildren(targetMD.getSelectedObjects());
			if ((null != aTargets) && (aTargets.length == 1)&&
					(!aShapeMD.getView().isEditing() || BorderUtil.isTextShape(aTargets[0]))) {
				// 有图形对象被选定
				final BarcodeEditCommand undo = new BarcodeEditCommand(aShapeMD,
						aTargets, aTargets
						,true);
				undo.addEdit(new ShapeSnapshot(targetMD, aTargets,
						2));
				undo.end();
				final BorderState hyperlink = 
						(BorderState)aTargets[0].getHyperLinkByPointer();
				HyperlinkDialog dlg=new HyperlinkDialog(au.getMainFrame(), true, 3,
						hyperlink, aTargets[0].getCellObjectSheet(),
								"<<在文档中选定的内容>>", false);
						if(dlg.isOK()){
				
						targetMD.fireUndoableEditUpdate(undo, (!hasHandler ? "插入超链接"
								: "编辑超链接"));}
				return;
			} else {
				String nameTemp = hsc.getDisplayName(view);
				nameTemp = nameTemp.replaceAll(String.valueOf('\f'), "");
				nameTemp = nameTemp.replaceAll(String.valueOf('\u000F'), "");
				boolean isSupport=true;
				if(nameTemp.equals("<<在文档中选定的内容>>"))
					isSupport=false;
				HyperlinkDialog hyperlinkDlg = new HyperlinkDialog(au.getMainFrame(), true,
						1, null, tm.getSheet(),
						nameTemp, isSupport,
								ctrl);
				if (hyperlinkDlg.isCancelled()) {
					// 取消超链接，那么恢复原来选中的内容
					view.getCaret().setDot(originalStart);
					view.getCaret().moveDot(originalEnd);

					if (view.getLinkTracker() != null) {
						view.getLinkTracker().setStatus(
							lastHyperlinkStatus);
					}
				}
			}
		} else if (hasHandler) {
			// 有关联的超链接时
			String name = tm.getText(start, end - start);
			int nameLength = name.length();
			// 选择以回车符结束时，将选择区域缩进一个
			if (nameLength != 0 && name.charAt(nameLength - 1) == '\r') {
				view.getCaret().setDot(start);
				view.getCaret().moveDot(end - 1);
			}
			TextRun orgRun = tm.getRunAt(cursor);
			BorderState url = tm.getFormat().getImageStyle(orgRun.getAttrKey());

			if (url != null) {			
				final TextRun run = OffsetLocator.locate(tm, start);			
				if(run != null){
					run.activate(tm);
				}

				// 取得 显示名
				String nameStr = hsc.getDisplayName(view);
				if (nameStr.equals("<<在文档中选定的内容>>")) {

				} 
				else if (!nameStr.equals("")&&(nameStr.charAt(nameStr.length() - 1) == '\n')) {
					nameStr = "<<在文档中选定的内容>>";
				}
				
				boolean isSupport = true;
				if (nameStr.equals("<<在文档中选定的内容>>")) {
					isSupport = false;
				}				
				new HyperlinkDialog(au.getMainFrame(), true,
						1, url, tm.getSheet(),
						nameStr, isSupport, ctrl);
			}
		}
	}


	/**
		 * 重置输入状态。
	
		 * @param view 编辑视图实例，不可为 null。
		 */
    public static void resetEditState(final TextEditor view) {
		if (view.getEditHandler() == null) {
			return;
		}

		view.getEditHandler().getMouseHandler().resetButton();
		view.getEditHandler().cancelDrag();
		view.getEditHandler().getMouseHandler().reset();
		view.setInputActive(false);
	}

	/**
		 * 获取当前输入目标。
	
		 * 在分割显示的情况下，返回父容器较高的那个编辑视图。
	
		 * @param view 编辑视图实例，不可为 null。
		 * @return TextEditor 当前处于输入状态的编辑视图。
		 */
    public static TextEditor resolveTargetView( TextEditor view) {
		final PatternFillPanel dd = (PatternFillPanel) EditorHelper
				.getNotePane(view);
		if (dd != null && !dd.isClosed() && dd.getFirstView() != null) {
			if (dd.isSplit()) {
				final Component com1 = dd.getFirstView().getParent();
				final Component com2 = dd.getSecondView().getParent();
				if (com1.getHeight() > com2.getHeight()) {
					return dd.getFirstView();
				} else {
					return dd.getSecondView();
				}
			} else {
				return view;
			}
		} else {
			return view;
		}
	}

	/**
		 * 去掉选择区域内各段落首尾的空白字符。
	
		 * @param view 编辑视图实例，可为 null（此时静默返回）。
		 */
	public static void trimSelectionWhitespace( TextEditor view) {
		if (view == null) {
			return;
		}
		if (EditorHelper.isBodyFrame(view.getFrameType())
				|| view.getFrameType() == 13) {
			boolean isChanged = false;
			int startKey = 0;
			int endKey = 0;

			WpDocument tm = (WpDocument) view.getDocument();

			long selStart = view.getSelectionStart();
			long selEnd = view.getSelectionEnd();

			boolean isGap = selStart != selEnd;

			startKey = tm.getPositionKeeper().register(selStart, false);
			endKey = tm.getPositionKeeper().register(selEnd, isGap);

			long[] highlights = view.getHighlights();
			long[] newHighlights = new long[(int) highlights[0] * 2];
			int[] highlightsKeys = new int[(int) highlights[0] * 2];
			for (int i = 1; i < highlights[0] + 1; i++) {
				newHighlights[2 * (i - 1)] = highlights[2 * i];
				newHighlights[2 * i - 1] = highlights[2 * i + 1];

				highlightsKeys[2 * (i - 1)] = tm.getPositionKeeper().register(
						newHighlights[2 * (i - 1)], false);
				highlightsKeys[2 * i - 1] = tm.getPositionKeeper().register(
						newHighlights[2 * i - 1], true);
			}

			TextRun run = null;
			for (int i = 0; i < newHighlights.length / 2; i++) {
				run = tm.getParagraphAt(newHighlights[2 * i]);
				while (run != null && run.getStartOffset(tm) <= newHighlights[2 * i + 1]) {
					long pos = run.getStartOffset(tm);
					long runStart = pos;
					long runEnd = run.getEndOffset(tm);
					// 记录段尾待删除区域的位置（不含段落结束符）
					long markStart = runEnd - 1;
					long markEnd = markStart;
					long realStart = pos;
					// 段首空白
					while (pos < runEnd) {
						char c = tm.charAt(pos);

						CellFormat fm = tm.getFormat();
						TextRun cr = tm.getRunAt(pos);
						BorderState ur = cr != null ? fm.getImageStyle(cr.getAttrKey())
								: null;

						if (c == '\b') {
							ISolidObject object = ShapeLayoutUtil.getObjectAt(tm, pos);
							if (object != null && object.getLayoutType() != 6) {
								if (pos != runStart) {
									tm.removeText(runStart, pos - runStart);
									isChanged = true;
									int len = newHighlights.length;
									for (int k = 0; k < len; k++) {
										newHighlights[k] = tm.getPositionKeeper().resolve(
												highlightsKeys[k]);
									}
									pos = run.getStartOffset(tm) + 1;
									runStart = pos;
									continue;
								}
								runStart += 1;
								pos += 1;
								continue;
							}
						} else if ((c == ' ' && ur == null)
								|| (c == '\u3000')
								|| (c == '\t')) {
							pos += 1;
							continue;
						}
						break;
					}
					if (pos != runStart) {
						try {
							tm.setInternalEdit(true);
							tm.removeText(runStart, pos - runStart);
							markStart = runEnd - (pos - runStart)
									- 1;
							markEnd = markStart;
						} finally {
							tm.setInternalEdit(false);
						}
						isChanged = true;

						int len = newHighlights.length;
						for (int k = 0; k < len; k++) {
							newHighlights[k] = tm.getPositionKeeper().resolve(
									highlightsKeys[k]);
						}
					}
					// 段尾空白
					while (realStart < markStart) {
						char c = tm.charAt(markStart - 1);
						if (c == '\b') {
							ISolidObject object = ShapeLayoutUtil.getObjectAt(tm, markStart - 1);
							if (object != null && object.getLayoutType() != 6) {
								if (markStart != markEnd) {
									tm.removeText(markStart, markEnd - markStart);
									isChanged = true;
									int len = newHighlights.length;
									for (int k = 0; k < len; k++) {
										newHighlights[k] = tm.getPositionKeeper().resolve(
												highlightsKeys[k]);
									}
									markStart -= 1;
									markEnd = markStart;
									continue;
								}
								markStart -= 1;
								markEnd -= 1;
								continue;
							}
						} else if ((c == ' ')
								|| (c == '\u3000')
								|| (c == '\t')) {
							markStart -= 1;
							continue;
						}
						break;
					}
					if (markStart != markEnd) {
						try {
							tm.setInternalEdit(true);
							tm.removeText(markStart, markEnd - markStart);
						} finally {
							tm.setInternalEdit(false);
						}
						isChanged = true;

						int len = newHighlights.length;
						for (int k = 0; k < len; k++) {
							newHighlights[k] = tm.getPositionKeeper().resolve(
									highlightsKeys[k]);
						}
					}
					if (run.getEndOffset(tm) == tm.getParagraphEnd(pos)) {
						break;
					}
					run = tm.getParagraphAt(run.getEndOffset(tm));
				}
			}

			if (isChanged) {
				
				view.fireAttributeChange(); // 激发属性变化事件

				if (newHighlights.length == 2
						&& newHighlights[0] == newHighlights[1]) {
					view.getCaret().setPosition(newHighlights[0]);
				} else {
					long[] copyHighlight = copyRangesWithOffset(view, newHighlights);
					view.getRangeSelection().setHighlights(copyHighlight);

					long start = tm.getPositionKeeper().resolve(startKey);
					long end = tm.getPositionKeeper().resolve(endKey);
					
					
					if (start == end) {
						view.getCaret().clearMark();
					}
					((FrameEdge) view.getCaret()).select(
							end, start, true);
				}
			}

			for (int i = 0, len = highlightsKeys.length; i < len; i++) {
				tm.getPositionKeeper().release(highlightsKeys[i]);
			}
			tm.getPositionKeeper().release(startKey);
			tm.getPositionKeeper().release(endKey);
		}
	}
	
	/**
		 * 复制当前高亮数组，并从第三个元素起写入给定的区域。
		 */
	public static long[] copyRangesWithOffset(TextEditor view,long[] ranges) {
		long[] highlight_tmp = view.getHighlights();
		long[] highlight_temp =new long[highlight_tmp.length];
		System.arraycopy(highlight_tmp, 0, highlight_temp, 0, highlight_temp.length);
		for (int i = 0,len = ranges.length; i < len; i++) {
			highlight_temp[i + 2] = ranges[i];
		}
		return highlight_temp;
	}

	/**
		 * 从输入处理器中注销当前编辑视图。
	
		 * @param view 编辑视图实例；可为 null（此时静默返回）。
		 */
    public static void unregisterView( TextEditor view) {
		if (null == view || (view instanceof ZoomView)) {
			return;
		}
		boolean NotHF = (!(view instanceof Dispatch) || view
				.getFrameType() != 28);
		if (NotHF) {
			 ((Dispatch) view).getInputHandler().unregister(view);
		}

	}
	
	/**
		 * 如果编辑视图不是特定类型，则取消所有图形对象选择。
	
		 * @param view 编辑视图实例；可为 null（此时静默返回）。
		 */
    public static void deselectUnlessExcluded( TextEditor view) {
		if (view == null) {
			return;
		}
		int type = view.getFrameType();
		if (isExcludedFrame(type)) {
			return;
		}
		
		if (!(view instanceof Dispatch)
				|| view.getFrameType() != 28)
			view.getShapeMediator().deSelectAll();
	}

	/**
		 * 能力 288 可用且开启时，设置撤销支持的自动撤销模式。
	
		 * @param view 编辑视图实例，不可为 null。
		 */
    public static void applyFeature288(final TextEditor view) {
		if (view.getEditHandler() == null) {
			return;
		}
		if (view.getEditHandler().getCapabilities().isSupported(288))
		{
			if(view.getEditHandler().getCapabilities().isEnabled(288))
			{
				if (view != null) {
					if(view.getUndoSupport() != null)
					{
						view.getUndoSupport()
						.setAutoUndoMode(0); 
					}
				}
			}
		}
	}
	
	/**
		 * 能力 321 可用且开启时，关闭撤销支持的异常标记。
	
		 * @param view 编辑视图实例，不可为 null。
		 */
    public static void applyFeature321( TextEditor view) {
		if (view.getEditHandler() == null) {
			return;
		}
		if (view.getEditHandler().getCapabilities().isSupported(321))
		{
			if(view.getEditHandler().getCapabilities().isEnabled(321))
			{
				if (view != null) {
					if(view.getUndoSupport()!= null)
					{
						view.getUndoSupport()
						.setExceptionMarking(false); 
					}
				}
			}
		}
	}
 /**
       * 取消当前编辑视图的多选（范围选择）模式。
      
       @param view 编辑视图实例；可为 null（此时静默返回）。
      */
    public static void cancelSelectionMode(final TextEditor view) {
		if(null == view){
			return;
		}
		if (null != view.getRangeSelection()
				&& view.getRangeSelection().getMode() != -1) {
			view.setRangeMode(false);
			view.getRangeSelection().resetRange(false, null, -1);
			view.getRangeSelection().setRepaintAll(true);
			view.getCaret().setVisible(true);
			view.repaint();
		}
	}

	/**
		 * 判断当前光标位置（比较模式下）的布局节点处是否有标记。
	
		 * @param view 编辑视图实例，不可为 null。
		 * @return boolean 光标处于比较模式且该位置标记不为 0 时返回 true。
		 */
    public static boolean hasDropTargetAt( TextEditor view) {
		long typeFlag = OffsetFlags.getFlag(view.getCaret().getDot());
		if (typeFlag != 1152921504606846976L
				&& typeFlag != 2305843009213693952L)
			return false;
		FrameEdge fe = (FrameEdge) view.getCaret();

		float znum = EditorHelper.getZoomSupport().getZoom(view);
		Point2D.Float cpoint = fe.getCaretPoint();
		LayoutNode node = LayoutUtils.findNodeAt(view,
				cpoint.x / znum, cpoint.y / znum);
		if (node != null) {
			DocumentModel tm = view.getDocument();
			if (tm.getMarkAt(node.getStart(tm)) != 0)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
		 * 根据移动后的目标点计算下一个光标位置。
	
		 * 光标位于元素边界外时移到边界内侧；否则按元素的方向比较目标点与
		 * 前后字符的位置，决定向前或向后移动一格。
	
		 * @param aViewEdit 编辑视图实例，不可为 null。
		 * @param newCursor 新的光标位置。
		 * @param afterPoint 移动后的目标点。
		 * @return long 计算得到的下一个光标位置，可能返回原始位置。
		 */
    public static long nextCaretPosition(final TextEditor aViewEdit,
			final long newCursor, final Point afterPoint) {

		DocumentModel dm = aViewEdit.getDocument();
		CellFormat hs = dm.getFormat();

		CaretState cs = aViewEdit
				.getCaret();
		long cur = newCursor;
		long ff = newCursor;
		TextRun element = dm.getElement(cur);
		if (OffsetFlags.getFlag(cur) == 1152921504606846976L) {
			element = dm.getActiveElement(cur);
		}
		if (OffsetFlags.getFlag(cur) == 2305843009213693952L) {
			element = dm.getInactiveElement(cur);
		}
		int depth = hs.getDepth(element);
		long caretStart = DocumentViewUtils.getStartPosition(dm, cur);
		long caretEnd = DocumentViewUtils.getEndPosition(dm,
				cur > caretStart && cs.isLeadingBias() ? cur - 1 : cur);

		if (cur <= caretStart) {
			ff = caretStart + 1;
		} else if (cur >= caretEnd) {
			ff = caretEnd - 1;
		} else if ((cur > caretStart) && (cur < caretEnd)) {
			long left = cur - 1;
			long right = cur + 1;
			long docLeft = left;
			long docRight = right;

			Rectangle lRec = aViewEdit.getLayoutView().modelToView(left,
					cs.isLeadingBias(),
					cs.getCaretPoint());
			Rectangle cRec = aViewEdit.getLayoutView().modelToView(cur,
					cs.isLeadingBias(),
					cs.getCaretPoint());

			if (lRec == null || cRec == null) {
				return newCursor;
			}

			if (depth != 0
					&& depth != 4) {
				if ((afterPoint.y >= lRec.y) && (afterPoint.y <= cRec.y)) {
					ff = docLeft;
				} else {
					ff = docRight;
				}
			} else {
				if (afterPoint.x >= lRec.x && afterPoint.x <= cRec.x) {
					ff = docLeft;
				} else {
					ff = docRight;
				}
			}
		}

		return ff;
	}
}
