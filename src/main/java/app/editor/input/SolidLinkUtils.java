/*
 * Static helpers for shapes whose text flows through a chain joined by next and previous links,
 * where each shape's data is a TextContent holding a TextFrame cursor. Navigation helpers step
 * along that chain one link at a time. seekCursor walks it by document offset to find the frame
 * holding a position, and seekObject and beginEditAt build on that to move editing into another
 * shape of the chain. fireLinkChanged relayouts a chain head and announces it, and relinkObjects
 * rebuilds links between new objects by position after grouping.
 */
package app.editor.input;

import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.history.LinkChangeCommand;
import app.text.layout3.TextFrame;
import app.editor.model.TEDocument;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import sheet.edit.ActionList;

/**
 * 形状（含文本框、艺术字、组合对象）链接文本时操作对象形状的实用工具类, 
 */
public final class SolidLinkUtils
{
	private static boolean enabled;
	
	/**
	 * 通知链对象的内容已变更, 
	 */
	public static void fireLinkChanged(IShapeMediator  c, ISolidObject linkHead) {
		// The head's layout is refreshed before the event fires, so listeners see up-to-date text.
		// The link partner, when present, is included in the notification.
		ISolidObject pre =  BorderUtil.getLinkPartner(linkHead);
        TextContent headData = (TextContent)linkHead.getDataByPointer();
        headData.refreshLayout();

        ISolidObject[] result = (pre != null)
        		? new ISolidObject[] {linkHead, pre}
                : new ISolidObject[] {linkHead} ;
        c.fireChangeEvent(result, true, 11);
	}
	
	/**
	 * 获取对象所属链的其他对象;
	 */
	public static ISolidObject[] getLinkedObjects(ISolidObject[] objs, ActionList action) {
		if(objs != null && objs.length > 0) {
			// The action must be a LinkChangeCommand or the cast fails. A null or empty array
			// gives null.
			LinkChangeCommand lc = (LinkChangeCommand) action;
			return  BorderUtil.collectLinked( BorderUtil.expandObjects(objs), lc);
		}
		return null;
	}

	/**
	 * 获取链的首个光标对象
	 */
	public static TextFrame getHeadCursor(TextFrame cursor) {
		// A cursor with no shape counts as its own head. A root whose data is not TextContent
		// gives null.
		if (cursor != null) {
			ISolidObject so = cursor.getSolidObject();
			if (so == null)
				return cursor;

			so =  BorderUtil.getRootObject(so);

			if(so!=null){
				SolidContentInterface data = so.getDataByPointer();
				if ((data!=null) && (data instanceof TextContent))
					return ((TextContent) data).getTextLayout();
			}
		}
		return null;
	}

	/**
	 * 判断当前cursor是否是链首的cursor;
	 */
	public static boolean isHeadCursor(TextFrame cursor) {
		// Compares by identity. Because getHeadCursor(null) is null, a null cursor also yields
		// true.
		if(cursor == getHeadCursor(cursor))
			return true;
		return false;
	}

	/**
	 * 返回链中指定对象之后的第i个对象；
	 */
	public static ISolidObject getNthNext(ISolidObject obj, int i) {
		ISolidObject result = obj;
		// An unlinked object is returned unchanged whatever i is, and i of zero or less also
		// returns obj.
		if (ObjectRenderUtil.isLinked(obj)) {
			for (int k = 0; k < i; k++)
				result = result.getNextSolidInLink();
		}
		return result;
	}

	/**
	 * 获前链对象的下一个Cursor
	 */
	public static TextFrame getNextCursor(TextFrame cursor) {
		if (cursor != null) {
			ISolidObject so = cursor.getSolidObject();

			if (so != null) {
				so = so.getNextSolidInLink();
				if (so != null) {
					// The next shape's data is cast to TextContent without checking its type.
					TextContent data = (TextContent) so.getDataByPointer();
					return data.getTextLayout();
				}
			}
		}
		return null;
	}

	/**
	 * 获取当前链对象的上一个Cursor
	 */
	public static TextFrame getPreviousCursor(TextFrame cursor) {
		if (cursor != null) {
			ISolidObject so = cursor.getSolidObject();

			if (so != null) {
				so = so.getPreSolidInLink();
				if (so != null) {
					TextContent data = (TextContent) so.getDataByPointer();
					return data.getTextLayout();
				}
			}
		}
		return null;
	}

	/**
	 * 根据对象获取前一个子数据。
	 */
	public static TextContent getPreviousData(ISolidObject obj) {
		if (obj != null) {
			// Looks only one link back, and returns null for a null object or the first shape in
			// the chain.
			ISolidObject so = obj.getPreSolidInLink();
			if (so != null) {
				TextContent data = (TextContent) so.getDataByPointer();
				return data;
			}
		}
		return null;
	}

	/**
	 * 根据offset位置查找其所在的cursor;
	 * 
	 * @param doc       文档对象, 不能为null
	 * @param offset   指定位置
	 * @param including 是否包含offset为内容结束位置的Cursor
	 * @param cursor    起始查找位置Cursor
	 */
	public static TextFrame seekCursor(DocumentModel doc, long offset, boolean including, TextFrame cursor) {
		if (cursor == null || !ObjectRenderUtil.isLinked(cursor.getSolidObject()))
			return cursor;

		// A frame in an invalid state stops the search at once with null.
		if (cursor.getFrameState().isInvalid())
			return null;

		long start = cursor.getStartPos(doc), end = cursor.getEndPos(doc);

		LayoutNode node = cursor.getLayoutNode();
		// Shortcut: a layout node of type 4 that reports containing the offset settles the search
		// without any walking.
		if (node != null && (node.getType() == 4
				&& node.containsOffset(offset, including))) {
			return cursor;
		}

		cursor.getFormatter().format(doc);

		// An empty frame gets both bounds set to Long.MAX_VALUE, so every offset is below start
		// and the search goes backward.
		if (start == end) {
			start = end = Long.MAX_VALUE;
		}

		// With frames [0,10) and [10,20) and offset 10, starting at the first frame, including
		// true returns the first frame. With including false it moves on, end becomes 20, the loop
		// stops, and the second frame is returned.
		if (offset >= start) {// 向后查找offset位置所在的cursor
			if (offset == start){
				return cursor;
			}

			while (offset >= end)
			{
				if (offset == end && including)
					return cursor;
				else {
					TextFrame nextC = getNextCursor(cursor);
					// Running past the last frame of the chain gives null, not the last frame.
					if (nextC == null){// 链最后一个cursor
						return null;
					}else{
						LayoutNode node2 = nextC.getLayoutNode();
						if (node2 != null && (node2.getType() == 4
								&&	node2.containsOffset(offset, including))) {
							return nextC;
						}
					}
					cursor = nextC;
				}

				end = cursor.getEndPos(doc);
			}
		} else {// 向前查找offset位置所在的cursor
			// Starting at [10,20) with offset 5, the search steps to the previous frame [0,10).
			// Its start of 0 ends the loop and that frame is returned. An offset equal to start
			// stays in the current frame only when including is false.
			while (offset <= start) {
				if (offset == start && !including) {
					return cursor;
				}else {
					TextFrame preC = getPreviousCursor(cursor);
					if (preC == null){// 链首一个cursor
						return null;
					}
					cursor = preC;
				}
				start = cursor.getStartPos(doc);
			}
		}

		return cursor;
	}

	/**
	 * 基于链接关系，在以startC为起始位置的cursor链中查找含有offset位置的cursor;
	 * 
	 * @param doc       文档对象, 不能为null
	 * @param offset   指定位置
	 * @param including 是否包含offset为内容结束位置的Cursor
	 * @param startO    起始查找位置的对象;
	 */
	public static ISolidObject seekObject(DocumentModel doc, long offset, boolean including,
			ISolidObject startO) {
		// The search starts from the given object's own frame, not from the chain head. The result
		// is null when the object is unlinked or no frame holds the offset.
		if (ObjectRenderUtil.isLinked(startO)) {
			TextFrame startC = ((TextContent) startO.getDataByPointer()).getTextLayout();
			TextFrame cursor = seekCursor(doc, offset, including, startC);
			return cursor!=null ? cursor.getSolidObject() : null;
		}
		return null;
	}

	/**
	 * 若目标位置位于链中的其他对象, 则切换到该对象进行编辑;
	 */
	public static boolean beginEditAt(TextEditor i, ISolidObject obj, long offset,
			long targetOffset, boolean isDocumentMode) {
		boolean flag = false;
		if (ObjectRenderUtil.isLinked(obj)) {
			// Switching is tried only when the target offset's area equals this value, and
			// isDocumentMode is passed on as seekCursor's including flag.
			if (TEDocument.getArea(targetOffset) == 5764607523034234880L) {
				ISolidObject so_ = seekObject(i.getDocument(), targetOffset, isDocumentMode, obj);
				if (so_ != null && so_ != obj) {
					// The current shape is deselected only when it is selected or being edited,
					// before the found shape is selected in its place.
					if (obj.isSelected() || obj.isEditing())
						i.getShapeMediator().deSelectAll();
					so_.setSelected(i.getShapeMediator().getView(), true);

					// The editing flag is set only around the beginEdit call and cleared straight
					// after it.
					EditorHelper.setEditingFlag(true);
					i.getShapeMediator().getView().beginEdit(so_, true);
					EditorHelper.setEditingFlag(false);

					flag = true;// 已经切换
				}
			}
		}
		return flag;
	}

	/**
	 * Selects the previous or next shape in the chain. In a ShapeEditor whose view has app type 1,
	 * it also scrolls the word view to show that shape.
	 */
	public static void selectNeighbor(IShapeMediator creator, ISolidObject emo, boolean preCursor) {
		if (ObjectRenderUtil.isLinked(emo)) {
			ISolidObject target = preCursor ? emo.getPreSolidInLink() : emo.getNextSolidInLink();
			if (target != null) {
				creator.select(target, true, false);
				if (creator instanceof ShapeEditor && creator.getView().getAppType() == 1) {
					TextEditor word = ((ShapeEditor)creator).getWord();
					if (word != null) {
						Point2D viewLoc =  ShapeLayoutUtil.getLocation(word, ShapeLayoutUtil.getPositionOf(word.getDocument(), target));
						Rectangle r = target.getRectBounds(false).getBounds();
					    final float factor = word.getZoom();
					    // The view location is divided by zoom before shifting the bounds; for
					    // example, at zoom 2 a location of (200,100) shifts them by (100,50).
					    r.translate((int)(viewLoc.getX()/factor), (int)(viewLoc.getY()/factor));
						word.scrollRectToVisible(r);
					}
				}
				creator.synchronizeState(target);
			}
		}
	}

	/**
	 * 根据对象找到所在链的首个对象
	 */
	public static ISolidObject findLinkHead(ISolidObject obj){
		// Starts at obj itself and walks back to the nearest shape whose frame holds at least one
		// character. The root is returned only when no shape from obj back to the chain's start
		// has content.
		if (ObjectRenderUtil.isLinked(obj)) {
			// 找不到有内容的对象时使用的链首;
			ISolidObject linkHead =  BorderUtil.getRootObject(obj);
			// 向前查找内容长度不小于1的对象;
			ISolidObject curObj = obj;
			DocumentModel doc = ((TextContent)curObj.getDataByPointer()).getEditor().getDocument();
			do{
				TextFrame cursor = ((TextContent)curObj.getDataByPointer()).getTextLayout();
				if(cursor.getEndPos(doc) - cursor.getStartPos(doc) >= 1)
					break;
            	curObj = curObj.getPreSolidInLink();
			}while (curObj != null);
            if(curObj == null)
            	curObj = linkHead;
			return curObj;
		}
		return obj;
	}
	
	/**
	 * 对象组合后, 按组合前对象之间的链接关系更新新对象的链接;
	 * @param src:对象组合前的链接对象数组；
	 * @param desc:对象组合后的新链接数组；
	 */
	public static void relinkObjects(ISolidObject[] src, ISolidObject[] desc) {
		if(src == null || desc == null)
			return;
		
		boolean relink = false;
		int len = src.length;
		// First pass only checks whether anything is linked. For a composite object its children
		// are checked, and its own link state is not.
		for (int i = 0; i < len; i++) {
			if (src[i] != null && src[i].isComposite()) {
				ISolidObject[] e = src[i].getObjects();
				if(e!=null){
					for (int j = 0; j < e.length; j++)
						if (ObjectRenderUtil.isLinked(e[j])) {
							relink = true;
							break;
						}
				}
			} else if (ObjectRenderUtil.isLinked(src[i])) {
				relink = true;
				break;
			}
		}
		
		if(!relink)//对象搜索后确定无链接
			return;

		ISolidObject[] fragSrc = BorderUtil.expandObjects(src);
		ISolidObject[] fragDesc = BorderUtil.expandObjects(desc);
		int slen = fragSrc.length;

		// The expanded arrays are matched by index, so fragSrc[i] and fragDesc[i] must stand for
		// the same piece. A link pointing outside src is not carried over, and neither end is
		// relinked unless both new pieces hold TextContent.
		if (slen > 1) {
			for (int i = 0; i < slen; i++) {
				ISolidObject so = fragSrc[i].getNextSolidInLink();
				if (so != null) {
					if (fragDesc[i].getDataByPointer() instanceof TextContent) {
						for (int j = 0; j < slen; j++) {
							if (so == fragSrc[j]) {
								if (fragDesc[j].getDataByPointer() instanceof TextContent) {
									fragDesc[i].setNextSolidInLink(fragDesc[j]);
									fragDesc[j].setPreSolidInLink(fragDesc[i]);
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	public static void setEnabled(boolean b) {
		enabled = b;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
