/*
 * Handles mouse input on a table's borders while the editor's auto-spacing state is on, and
 * otherwise hands each event to MouseHandlerBase. hitTest turns a screen point into a hit code: -1
 * when the point is outside the table's hit region or on another anchor, 22 or 23 on a border
 * found by findBorderIndex, and otherwise a code derived from how the pointer selection and the
 * selection start classify and from the zoom. mousePressed reads the pointer hit type and, when it
 * is 38 or 39, picks a size from the table's fixed and current sizes, applies it, and stores the
 * other of the two codes. hitInfo, hitCode and hitType keep the results of the last hitTest, and
 * finishDrag does nothing while hitInfo is null.
 */
package app.sheet.edit5;

import app.doc.util.EditorHelper;
import app.doc.util.HitState;
import app.doc.util.TextEditor;
import app.shape.ShapeFontSize;
import app.print.sheet2.PrintPreview2;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.contextmenu.MouseHandlerBase;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 表格边框鼠标处理工具。
 * <p>
 * 在自动分布状态下对表格边框进行命中测试，并处理点击时的缩放状态切换；
 * 其他状态下交给父类处理。
 */
public final class TableBorderDragTool 
extends MouseHandlerBase{

	// 命中的边框信息,int [2]
	// [0]:线的位置,单元格之间是 1,2,...;最上端是 -1,最下端是 -2,最左端是 0,最右端是 n + 1.
	// [1]:该线对应的尺寸
	private int[] hitInfo;

	// 最近一次命中测试得到的选区分类,-1 表示无意义
	long hitType = -1;
	
	/**
	 * Holds the last code hitTest assigned; paths that return -1 leave it unchanged, and it stays
	 * -2 until a code is assigned.
	 */
	int hitCode = -2; // 最近一次命中测试的结果
	
	private TextEditor view; //编辑
	
	private final int tolerance = 10;
	
	private RulerView table; //边框所在的表格

	public TableBorderDragTool(TextEditor editor) {
		super(editor);
		this.view = editor;
		// The parent layout may come back null here; hitTest repeats the lookup before using the
		// table.
		this.table = (RulerView)(EditorHelper.getParentLayout(editor)); //取得编辑单元
	}

	/*
	 * 鼠标按下:在状态 38 和 39 之间切换并调整缩放
	 */
	@Override
	public void mousePressed(MouseEvent event){
		
		//非自动分布状态
		if (!EditorHelper.isAutoSpacing(view.getFeatureHost())) {
			super.mousePressed(event);
			return;
		}
		
		//对拖动的开始
		DragTracker.begin(event.getPoint());
		DragTracker.track(event.getPoint());
		
		// Middle and right buttons stop only after the drag tracker has started, so they never
		// toggle the hit type.
		if(event.getButton() == MouseEvent.BUTTON2) return;
		if(event.getButton() == MouseEvent.BUTTON3) return;
		
		// Only a nonzero drag mode in the model settings lets a press switch between hit types 38
		// and 39.
		if (view.getDocument().getDocView().getLayoutRoot().getModelState().getSettings().dragMode != 0
				&& EditorHelper.isAutoSpacing(view.getFeatureHost())) {
		
			short h;
			float scale = EditorHelper.getBorderService().getZoom(view);
			int spare = view.getMarker().getPointerState().getHitState().getHitType();
			int zoom = 0;

			// From 38 the size h is 100 with no fixed size, the fixed size when the current size
			// is smaller (current 80, fixed 120 gives 120), 100 when they are equal, and otherwise
			// the current size (current 150, fixed 120 gives 150); feature 294 then gets h / 100,
			// e.g. 1.5.
			if(spare == 38){
				
				if (table.getFixedSize() == 0) {
					h = 100;
				} else if (table.getCurrentSize() < table.getFixedSize()) {
					h = table.getFixedSize();
				} else if (table.getCurrentSize() == table.getFixedSize()) {
					h = 100;
				} else {
					h = table.getCurrentSize();
				}
				
				view.getFeatureHost().getFeatures().setValue(294,
						h / 100f);
				spare = 39;
				
				ShapeFontSize.apply(view, h);
				
			}
			
			else if(spare == 39){
				
				// From 39, h is the current size when there is no fixed size or when the zoom
				// times 100 exceeds the current size (zoom 1.25, current 110 gives 110); otherwise
				// it is the fixed size.
				if (table.getFixedSize()==0) {
					h = table.getCurrentSize();
				} else if (scale*100>table.getCurrentSize()) {	
					h = table.getCurrentSize();	
				} else {
					h = table.getFixedSize();	
				}
				
				view.getFeatureHost().getFeatures().setValue(294, zoom / 100f);
				spare = 38;
				
				ShapeFontSize.apply(view, h);

			}
			
			//重新加载
			PrintPreview2.updateView(view);
			// Writing the switched code back makes the next press take the other branch; the flush
			// then pushes the pending updates out.
			view.getMarker().getPointerState().getHitState().setHitType(spare);
			view.getUpdater().getQueue().flush();
		}
		
	}



	/**
	 * 鼠标拖动:自动分布状态下按拖动模式更新命中状态
	 * 
	 * @param e 鼠标事件
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		//非自动分布状态
		if (!EditorHelper.isAutoSpacing(view.getFeatureHost())) {
			super.mouseDragged(e);
			return;
		}

		if ( view.getDocument().getDocView().getLayoutRoot().getModelState().getSettings().dragMode
				== 2) {
			// Only drag mode 2 updates the hit state during a drag; motion in other modes is
			// ignored.
			dragBorder(e);
		}
	}



	/**
	 * 拖动时更新命中状态 <br>
	 * @param e 鼠标事件
	 */
	public void dragBorder(MouseEvent e) {
		DragTracker.begin(e.getPoint());
		HitState hitState = view.getMarker().getPointerState().getHitState();
		// The hit type is replaced by whatever getDragTarget reports for the current point, and
		// pending updates are flushed right after.
		hitState.setHitType(getDragTarget(e.getPoint()));
		view.getUpdater().getQueue().flush();
	}
	
	/**
	 * 释放按住的鼠标按键。
	 * @param e 鼠标信息
	 */
	@Override
	public void mouseReleased(MouseEvent e){
		if (!EditorHelper.isAutoSpacing(view.getFeatureHost())) {
			super.mouseReleased(e);
		}

		// The pressed flag is cleared in both states, after any delegation.
		view.setPressed(false);
	}

	@Override
	public void finishDrag(MouseEvent event) {
		//非自动分布状态
		if (!EditorHelper.isAutoSpacing(view.getFeatureHost())) {
			// Outside auto-spacing the base class's selection finish handles the end of the drag.
			super.finishSelection(event);
			return;
		}

		// With no border recorded by the last hitTest there is nothing to finish.
		if (hitInfo == null) return;

		DragTracker.begin(event.getPoint());
		DragTracker.track(event.getPoint());
		
		// The selection state is cleared before the refresh and commit; the canvas and the parent
		// document view then repaint.
		view.clearSelectionState();
		view.refresh();
		view.commitChanges();
		view.getPaint().getCanvas().paintNow();
		
		EditorHelper.getParentDocView(view).repaint();
	}

	/**
	 * 测试点是否在表格区域内
	 * @param editor 编辑器
	 * @param scale 缩放比例
	 * @param point 要测试的点
	 * @return 点在表格区域内返回 true,否则返回 false
	 */
	private boolean isPointInTable(TextEditor editor, float scale, Point point) {
		float x, y;
		// Dividing by the zoom turns screen coordinates into layout coordinates, e.g. x 300 at
		// zoom 1.5 becomes 200.
		x = (float)point.getX()/scale;
		y = (float)point.getY()/scale;

		// fillHitRegion fills the static RulerView.hitRegion for this point, so the containment
		// test sees the region from this call.
		LayoutUtils.fillHitRegion(x, y, RulerView.hitRegion, editor, 1f);

		if (RulerView.hitRegion.contains(x, y)) {
			return true;
		}
		return false;
	}

	/**
	 * 对鼠标所指区域进行测试,返回鼠标所在位置的类型,不在表格上返回 -1
	 */
	int hitTest(Point point){

		float scale = EditorHelper.getBorderService().getZoom(view);

		if (table == null)
			table = (RulerView)(EditorHelper.getParentLayout(view));

		if (table == null)
			return -1;
		
		
		//如果不在表格所占据的区域内，那么整体不响应
		if (!isPointInTable(view, scale, point)) {
			return -1;
		}

		// Even inside the region, the point misses unless the anchor found there is the table's
		// own anchor, compared by identity.
		Anchor anchor = (Anchor)(table.getAnchor());
		if (RulerView.anchorAtPoint(view, scale, point) != anchor)
			return -1;

	
		//在表格的边框上
		hitInfo = findBorderIndex(point, scale);
		// Inner lines and the left and right edges give 22; the top and bottom edges (-1 and -2)
		// give 23.
		if (hitInfo != null) {
			if (hitInfo[0] != -1 && hitInfo[0] != -2) {	//不在上下边框上
				hitCode = 22;
				return hitCode;
			}
			hitCode = 23;	//上下边框
			return hitCode;
		}
		
		//当前状态
		int st1 = SelectionUtil.classify(view.getMarker().getPointerState().getHitState().getSelection(false));
		int st2 = SelectionUtil.classify(view.getSelectionStart());
		this.hitType = st1;
		
		// st1 of 1 or 2 gives 5 or 6 when st2 is neither 1 nor 2, and 0 when it is; st1 of 0 gives
		// 37 when st2 is 1 or 2, and when st2 is 0 gives 38 below zoom 1 and 39 at or above it,
		// e.g. zoom 0.75 gives 38; any other combination returns -1.
		if (st1 == 1 || st1 == 2) {
			
			if (st2 != 1 && st2 != 2) {
				hitCode = st1 == 1 ? 5 : 6;
				return hitCode;
			}
			
			hitCode = 0;
			return hitCode;

		} else if (st1 == 0) {
			
			if (st2 == 1 || st2 == 2) {
				hitCode = 37;
				return hitCode;
			}

			if (st2 == 0) {

				//按缩放比例区分
				if (scale < 1.0f) {
					hitCode = 38;
					return hitCode;
				}
				else if (scale >= 1.0f) {
					hitCode = 39;
					return hitCode;
				}
					
			}
		}
		
		return -1;
	}

	
	int getDragTarget(Point ptStart){
		return -1;
	}
	
	/**
	 * 在表格的边框上进行测试
	 * @param hitPoint 要测试的点
	 * @param scale 缩放比例
	 * @return int[2],[0]是线的位置,[1]是线的尺寸;
	 * 返回 null,如果不在表格的边框之上
	 */
	public int[] findBorderIndex(Point hitPoint, float scale) {
		// Row 1 of the border table holds widths along x in layout units; entries that are not
		// positive are skipped but still count toward the line index.
		int[][] rowcol = table.getBorderTable();
		if (rowcol == null) 
			return null;
		
		Anchor anchor = (Anchor)(table.getAnchor());
		
		int outTop = (int)(anchor.getTopInset()*scale);
		int outBottom = (int)(anchor.getBottomInset()*scale);
		int outLeft = (int)(anchor.getLeftInset()*scale);
		int outRight =  (int)(anchor.getRightInset()*scale);
		int width = (int)(anchor.getWidth()*scale);
		int height = (int)(anchor.getHeight()*scale);

		// x and y are measured from the inner top-left corner, after removing the anchor position
		// and the left and top insets, all scaled.
		int x = hitPoint.x - (int)(anchor.getX()*scale) - outLeft;
		int y = hitPoint.y - (int)(anchor.getY()*scale) - outTop;
		
		int[] ret = new int[2];

		
		//内部的分隔线
		for (int i = 0; i < rowcol[1].length; i++) {
			if (rowcol[1][i] > 0) {
				int linePos = (int)(rowcol[1][i]*scale);
				int pre = 0;
				for(int j=0; j<i;j++) {
					pre += (int)(rowcol[1][j]*scale);
				}
				linePos += pre;
				if (x >= linePos - 5 && x <= linePos + 5) {
					ret[0] = i + 1;
					ret[1] = rowcol[1][i];
					return ret;
				}
			}
		}


		//上下边框
		if (y >= -5 && y <= 5) {
			ret[0] = -1;
			ret[1] = outTop;
			return ret;
		}
		if (y >= height - outBottom - outTop - 5 && y <= height - outBottom - outTop + 5) {
			ret[0] = -2;
			ret[1] = outBottom;
			return ret;
		}

		
		//左右边框
		if (x >= -5 && x <= 5) {
			ret[0] = 0;
			ret[1] = outLeft;
			return ret;
		}
		// The right edge gets index n + 1, where n is the number of width entries.
		if (x >= width - outRight - outLeft - 5 && x <= width - outRight - outLeft + 5) {
			ret[0] = rowcol[1].length + 1;
			ret[1] = outRight;
			return ret;
		}
		return null;
	}
	
	/**
	 * 计算内部分隔线左侧单元格的起止位置
	 * @param anchor 表格位置信息
	 * @param scale 缩放比例
	 * @param border 命中的边框信息
	 * @return int[2] 起止位置;外侧边框或 border 为 null 时返回 null
	 */
	int[] getBorderRect(Anchor anchor, float scale, int[] border) {

		// A null border gives null before the border table is read.
		if (border == null)
			return null;

		int[][] rowcol = table.getBorderTable();
		int pos = border[0];
		int outLeft = (int)(anchor.getLeftInset()*scale);

		// Only inner lines qualify; the widths before pos are summed from the left inset, so with
		// inset 10, widths 40 and 60, zoom 1 and pos 2 the result is {50, 110}.
		if (pos != 0 && pos != rowcol[1].length + 1 && pos != -1 && pos != -2) {
			
			int prePos = outLeft;
			
			for(int j=0; j<pos;j++) {
				prePos = (int)(prePos + rowcol[1][j]*scale);
			}

			int r1 = prePos - (int)(rowcol[1][pos-1]*scale);
			int r2 = prePos;

			return new int[] {r1,r2};
		}

		return null;
	}
}
