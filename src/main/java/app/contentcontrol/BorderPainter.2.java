package app.contentcontrol;

import emo.commonkit.font.FontConfig;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.sheet.validation.ValidationDropdown;
import app.text.form.validation.ValidationHint;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout.ParagraphNode;
import app.text.layout3.TextFrame;
import app.style2.TextEditUtil;
import app.editor.input.DocumentViewUtils;
import app.shape.edit.ShapeUtils;
import app.docapi.core.layout.LayoutNode;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;

// Paints the flags, expand icons and highlights of content controls, and collects the
// controls that the current selection touches.
@SuppressWarnings("rawtypes")
public class BorderPainter {
	private static void paintFlag(FontConfig app2, app.docapi.core.model.DocumentModel model, TextEditor edi, LayoutNode page, float curLeft,
			float cutTop, float f) {

		float x = curLeft, y = cutTop;
		// The selection array holds a range count in slot 0, then one start/end pair per range
		// from slot 2; the flag follows the lower end of the first pair, so a backward selection
		// is handled the same as a forward one.
		long[] bounds = edi.getSelectionBounds();

		long coord2 = Math.min(bounds[2], bounds[3]);
		long block = TextEditUtil.getBlockKey(coord2);

		long start = page.getStart(model);
		long end = page.getEnd(model);

		if (page.getType() == 18) {
			app.docapi.core.model.TextRun rows = ((TextFrame) page).getRowCollection();
			start = rows.getStartPos(model);
			end = rows.getEndPos(model);
		} else if(TableHelper.hasTableAt(model, coord2) && page.getType() == 8){
			Anchor anchor = LayoutUtils.asAnchor(LayoutUtils.findNodeAt(edi, coord2, false));
			int id = ((Anchor)page).getAnchorId();
			if(anchor == null || id != anchor.getAnchorId()){
				return;
			}

			LayoutNode node = anchor;
			// Inside a table, step forward to the layout node that holds the caret, so the check
			// below uses that node's range and not the anchor's first node.
			while(node != null && coord2 > node.getEnd(model)){
				node = node.getNext();
			}

			if(node != null && page != node){
				start = node.getStart(model);
				end = node.getEnd(model);
			}
		}

		// 选区末端不在当前范围内,返回.
		if (block == TextEditUtil.getBlockKey(start) && (bounds[3] < start || bounds[3] > end)) {
			return;
		}

		ValidationDropdown drop = edi.getDropdown();
		ValidationHint hint = edi.getHint();

		// 获取items
		ArrayList items = collectItems(model, edi, page, bounds);

		// 没有flag,隐藏弹出菜单
		int index = findContainingSegment(model, edi, items, bounds);
		// In a text frame whose text starts after its first row, controls are still present, so
		// the menu is left alone here.
		if (items == null || index == -1) {
			if (page.getType() == 18) {
				ArrayList it = collectItemsFor(model, page);
				TextFrame tf = (TextFrame) page;
				if (it != null && it.size() != 0) {
					if (tf.getStartPos(model) != tf.getRowCollection().getStartPos(model)) {
						return;
					}
				}
			}

			if (drop != null) {
				drop.setVisible(false);
			}
			if (hint != null) {
				edi.setHint(null);
			}
			return;
		}

		if (page.getType() == 18) {
			TextFrame frame = (TextFrame) page;
			ISolidObject shape = frame.getShape();
			// For an empty frame on a shape of type 7, the selection is replaced by a single
			// one-position range at the shape's anchor. The drawing offset is also moved into the
			// shape's own space, so the flag is placed in the page that holds the anchor.
			if ((items == null || (items != null && items.size() == 0))
					&& page.getType() == 18
					&& shape.getObjectType() == 7) {
				long pos = model.getPositionIndex(shape.getPositionID());
				bounds = new long[4];
				bounds[0] = 1;
				bounds[2] = pos;
				bounds[3] = bounds[2] + 1;
				
				if(shape != null){
					java.awt.geom.Rectangle2D rect = ShapeUtils.getShapeBounds(shape, 1.0, 1.0, null);
					if(rect != null){
						x -= (rect.getX() + frame.getOffsetX());
						y -= (rect.getY() + frame.getOffsetY());
					}
				}

				page = LayoutUtils.findNodeFor(edi, pos, false);
				
			}
			items = collectItems(model, edi, page, bounds);
		}
		if (DocumentViewUtils.isFeatureEnabled(edi.getAppContext())) {
			if (drop != null) {
				drop.setVisible(false);
			}
			if (hint != null) {
				edi.setHint(null);
			}
			return;
		}
		ShapeElement cc = (ShapeElement) items.get(index);

		// 选区在cc范围内,则画边框和flag;如果不在cc范围内则隐藏弹出菜单
		if (bounds[0] <= 1 && (coord2 >= start && coord2 < end || cc.getPosAttr(model) > start && cc.getPosAttr(model) <= end)
				|| block == 3458764513820540928L
				|| block == 4611686018427387904L) {

			// 获取占位符属性
			CellFormat format = model.getFormat();
			// A placeholder record with mode 2 suppresses the flag and the dropdown for this
			// control.
			int type =  model.getStyleCodeAt(cc.getSizeAttr(model));
			int[] ids = format.getPlaceholderIds(type);
			
			if (ids != null) {
				int size = format.countRecords(ids);
				for (int i = 0; i < size; i++) {
					int mode = format.getRecordValue(ids, i);
					if (mode == 2) {
						if (drop != null) {
							drop.setVisible(false);
						}
						return;
					}
				}
			}

			// 隐藏cc
			if (cc.isHidden() || cc.getLayer() == 2) {
				// 隐藏弹出菜单
				if (drop != null) {
					drop.setVisible(false);
				}
				return;
			}

			// 检测下拉菜单状态
			if (drop == null) {
				ValidationDropdown.openFor(edi);
				drop = edi.getDropdown();
			} else if (cc != drop.getValidation()) {
				drop.closeDropdown();
			}

			boolean inTable = false;
			if(TableHelper.hasTableAt(model, cc.getSizeAttr(model)) && cc.getMode() != 1){
				inTable = true;
			}

			float[] leftbound = getEdgeBounds(edi, page, cc, x, y);
			LayoutNode prev = LayoutUtils.findNodeAt(edi, cc.getPosAttr(model) - 1, false);
			LayoutNode sec = null;
			// 画边框
			if (leftbound != null && prev != null) {
				float left = leftbound[0] + 2 * (float) UIConstants.DPIZoom;
				float top = leftbound[1];
				
				java.awt.Color dark = cc.getColor() == null ? new java.awt.Color(150, 150, 150) : cc.getColor();
				// Each channel of the flag fill is the border colour brightened by 1.5 and capped
				// at 255; for example, the default grey 150 gives 225.
				float flagColorRed = dark.getRed() * 1.5f > 255 ? 255 : dark.getRed() * 1.5f;
				float flagColorBlue = dark.getGreen() * 1.5f > 255 ? 255 : dark.getGreen() * 1.5f;
				float flagColorGreen = dark.getBlue() * 1.5f > 255 ? 255 : dark.getBlue() * 1.5f;
				java.awt.Color flag = new java.awt.Color((int) flagColorRed, (int) flagColorBlue, (int) flagColorGreen);
				java.awt.Color color = flag;
				// 如果当前选区正好是cc,则改用选中时的边框颜色.
				if (cc.getSizeAttr(model) == bounds[2] && cc.getPosAttr(model) == bounds[3]) {
					if(UIConstants.OS == 1) 
						color = new java.awt.Color(145,145,157);
					else
						color = new java.awt.Color(0,0,200,50);
				}

				// Only types 6, 7 and 8 get a dropdown flag; type 8 uses a wider button, 27.5
				// instead of 15.5 units before DPI zoom.
				float width = 15.5f * (float) UIConstants.DPIZoom;
				if (cc.getType() == 8) {
					width = 27.5f * (float) UIConstants.DPIZoom;
				} 

				if (cc.getType() != 8 && cc.getType() != 7 && cc.getType() != 6) {
					// 隐藏弹出菜单
					if (drop != null) {
						drop.setVisible(false);
					}
					return;
				}else{
					drop.setVisible(true);
				}

				float offset = leftbound[2];
				if(!inTable)
					offset += UIConstants.DPIAdjust(2.0f);
				// The button height is rounded to the nearest whole pixel by adding 0.5 before the
				// cast.
				drop.configure((int) (offset * f + 0.5), color, cc);

				float spacing = offset - prev.getContainer().getSpacingBefore();
				if (prev.getContainer().getNextSibling() == null) {
					float parentSpacing = spacing - prev.getContainer().getParent().getSpacingBefore();
				}

				boolean empty = cc.isFlag10() ? true : false;

				boolean isSeg = isEmptyRange(edi, cc.getPosAttr(model) - 1, model
						.getRunAt(cc.getSizeAttr(model)).getEndPos(model) - 1);

				if (page.getType() == 18) {
					TextFrame frame = (TextFrame) page;
					start = frame.getStartPos(model);
					end = frame.getEndPos(model);
				}

				boolean blongCC  = false;
				if(block == 3458764513820540928L || block == 4611686018427387904L) {
					Anchor owner = LayoutUtils.findNodeFor(edi, cc.getPosAttr(model)-1, false);
					if(owner!=null && page.getType() == 8){
						if(owner.getAnchorId() == ((Anchor)page).getAnchorId())
							blongCC = true;
					}
				}

				if ((cc.getPosAttr(model) > start && cc.getPosAttr(model) <= end) || blongCC) {
					long position = cc.getSizeAttr(model);
					// 文本框中,位置取不早于文本框的起始位置
					if(page.getType() == 18){
						long startPos = ((TextFrame)page).getStartPos(model);
						// In a text frame, the control's start is clamped to the frame start so a
						// control that begins in an earlier frame still finds a layout node here.
						if (startPos > position) {
							position = startPos;					
						}
					}
					
					ParagraphNode node2 = LayoutUtils.findLayoutNode(edi, position, false);
					boolean bufferZone = false;
					if (node2 != null && node2.getRole() == 2){
						bufferZone = true;
					}
					// 重新定位光标位置
					if (!empty && !isSeg || bufferZone) {
						if(node2 != null && node2.getEnd(model) < cc.getPosAttr(model)){
							ValidationDropdown.repositionFor(edi, node2.getEnd(model), false);
						} else {
							ValidationDropdown.repositionFor(edi, cc.getPosAttr(model), false);
						}
					}else{
						ValidationDropdown.repositionFor(edi, cc.getPosAttr(model), false);
					}
					sec = LayoutUtils.findNodeAt(edi, position, false);

					if (!cc.isFlag10() && TableHelper.hasTableAt(model, cc.getSizeAttr(model))) {
						LayoutNode node = LayoutUtils.findNodeAt(edi, drop.getCellPos(), true);
						long size = cc.getSizeAttr(model);
						LayoutNode p = TableHelper.getTableAt(size, model);
						LayoutNode cell = CursorFinder.findCursorAt(CursorFinder.locateCursor(p, edi), size, false);
						if (node != null && node.getContainer() != null && cell != null) {
							prev = LayoutUtils.findNodeAt(edi, cc.getPosAttr(model)-1, false);
							if(sec != null && prev != null && sec.getContainer() != prev.getContainer()){
								if(!empty && !isSeg){
									left += cell.getLayoutBox().getWidth()
											- (node.getContainer().getMarginStart() + node.getContainer().getMarginEnd() + node.getContainer().getSpacingAfter());
								}
							}
						}
					}

					if (page.getType() == 18 && page.getRole() == 1
							|| page.getRole() == 2 &&  page.getType() == 8) {
						top += sec.getOffsetY();
						left += sec.getContainer().getSpacingAfter() - sec.getOffsetX() - sec.getPadding();
					}
					app2.translate(left * f, top * f);
					java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
					// In a table the flag is exactly the line height; elsewhere it is 2 zoomed
					// units taller. The dropdown button is sized to the same height less one
					// pixel.
					if(inTable){
						path.moveTo(0, 0);
						path.lineTo(width, 0);
						path.lineTo(width, leftbound[2] * f);
						path.lineTo(0, leftbound[2] * f);
						path.lineTo(0, 0);
						path.closePath();

						drop.resizeButton((int) width, (int)( leftbound[2] * f - 1));
					}else{
						path.moveTo(0, 0);
						path.lineTo(width, 0);
						path.lineTo(width, (leftbound[2] + 2 * (float) UIConstants.DPIZoom) * f);
						path.lineTo(0, (leftbound[2] + 2 * (float) UIConstants.DPIZoom) * f);
						path.lineTo(0, 0);
						path.closePath();

						drop.resizeButton((int) width, (int)( (leftbound[2] + 2 * (float) UIConstants.DPIZoom) * f - 1 ));
					}

					app2.setPaint(flag);
					app2.fill(path);
					// 画边框
					if (cc.getLayer() == 0) {
						app2.setPaint(dark);
						app2.draw(path);
					}
					// This undoes the translation above, so the canvas transform is back where the
					// caller left it.
					app2.translate(-left * f, -top * f);
				}

				drop.repaint();
			} else {
				// 隐藏弹出菜单
				if (drop != null) {
					drop.setVisible(false);
				}
			}
			return;
		}

		// 选区不在cc范围内,隐藏弹出菜单
		if (block == TextEditUtil.getBlockKey(start) && block == 0) {
			if (page.getType() == 8) {
				Anchor anchor = (Anchor) page;
				if (LayoutUtils.findNodeAtPosition(edi, coord2).getAnchorId() != anchor.getAnchorId()) {
					return;
				}
			}
			if (drop != null) {
				drop.setVisible(false);
			}
			if (hint != null) {
				edi.setHint(null);
			}
		}
	}			

	private static void paintExpandIcon(FontConfig app2, app.docapi.core.model.DocumentModel model, TextEditor edi, LayoutNode page, float curLeft,
			float cutTop, float f) {
		float x = curLeft, y = cutTop;

		long[] bounds = edi.getSelectionBounds();
		if (DocumentViewUtils.isFeatureEnabled(edi.getAppContext()))
			return;

		SdtController sdt = ContentControls.getFormStore(model);
		ArrayList items = null;
		if (sdt != null)
			items = collectItems(model, edi, page, bounds);
		else
			return;

		if (items == null) {
			return;
		}

		for (Object item : items) {
			ShapeElement cc = (ShapeElement) item;
			int type = cc.getType();
			// Only types 9 and 10 get expand icons; the first other type stops the scan of the
			// remaining items.
			if (type != 9 && type != 10) {
				break;
			}

			ShapeElement[] input = sdt.getControlsIn(bounds[2], bounds[3], false);

			// When the selection is within a type 9 control that holds at most two controls, the
			// type 10 control inside it is drawn instead. If the selection lies past the end of an
			// empty range, nothing is drawn.
			if (input != null && input.length <= 2 && type == 9) {
				if(bounds[3] > cc.getPosAttr(model) && isEmptyRange(edi, cc.getPosAttr(model) - 1, model
						.getRunAt(cc.getSizeAttr(model)).getEndPos(model) - 1))
					return;

				for (int i = 0; i < input.length; i++) {
					if (input[i].getType() == 10) {
						cc = input[i];
					}
				}
			}

			if (ContentControls.hasMarkedRow(model, cc)) {
				continue;
			}

			ShapeElement parentGroup = sdt.getControl(sdt.findNeighborControl(cc, 1));

			if (parentGroup == null || type != 10
					|| !parentGroup.isFlag6() && !cc.isFlag6()) {
				continue;
			}

			if (cc.getLayer() == 2) {
				return;
			}

			Paint old = app2.getPaint();
			java.awt.Color dark = cc.getColor();
			float[] bound = caretPosition(edi, cc, page, x, y);

			if (bound == null) {
				return;
			}

			Shape clip = app2.getClip();
			// The clip is lifted so the icon, drawn above the baseline at negative y, is not cut
			// off by the line's clip; it is restored after drawing.
			app2.setClip(null);

			float left = bound[0], top = bound[1];

			Rectangle rect = new Rectangle();
			app2.translate(left * f, top * f);
			rect.setRect(1.5, -16.5, 17, 17);
			java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
			path.moveTo(0, 0);
			path.lineTo(18, 0);
			path.lineTo(18, -18);
			path.lineTo(0, -18);
			path.closePath();
			if(cc.getColor() == null)
				app2.setPaint(new java.awt.Color(150,150,150));
			else
				app2.setPaint(dark);
			app2.draw(path);
			app2.setPaint(old);
			if(cc.getColor() == null){
				app2.setPaint(new java.awt.Color(255,255,255));
				Rectangle rect2 = new Rectangle();
				rect2.setRect(2, -16, 16, 15.5);
				app2.fill(rect2);
				app2.setPaint(new java.awt.Color(150,150,150,50));
			}else{
				app2.setPaint(new java.awt.Color(255,255,255));
				Rectangle rect2 = new Rectangle();
				rect2.setRect(2, -16, 16, 15.5);
				app2.fill(rect2);
				app2.setPaint(new java.awt.Color(dark.getRed(),dark.getGreen(),dark.getBlue(), 50));
			}
			app2.fill(rect);
			app2.setPaint(old);

			// 画 +
			java.awt.geom.GeneralPath path2 = new java.awt.geom.GeneralPath();
			// A plus sign with 4-unit arms, drawn inside the 18-unit box whose origin sits at its
			// lower left corner.
			path2.moveTo(7, -3);
			path2.lineTo(11, -3);

			path2.lineTo(11, -7);
			path2.lineTo(15, -7);
			path2.lineTo(15, -11);
			path2.lineTo(11, -11);

			path2.lineTo(11, -15);
			path2.lineTo(7, -15);
			path2.lineTo(7, -11);
			path2.lineTo(3, -11);
			path2.lineTo(3, -7);
			path2.lineTo(7, -7);
			path2.lineTo(7, -3);

			path2.closePath();
			app2.setPaint(new java.awt.Color(74,125,177));
			app2.fill(path2);

			app2.translate(-left * f, -top * f);
			app2.setClip(clip);
		}
	}

	private static void paintHighlights(FontConfig app2, app.docapi.core.model.DocumentModel model, TextEditor edi, LayoutNode page, float curLeft,
			float cutTop, float f) {
		SdtController sdt = ContentControls.getFormStore(model);

		if (sdt == null || page == null)
			return;

		long pos = sdt.getSavedPos();
		if(TextEditUtil.getBlockKey(page.getStart(model)) != TextEditUtil.getBlockKey(pos))
			return;


		java.awt.Point pt = sdt.getAnchorPoint();
		if(page.getType() == 18)
			page = LayoutUtils.findNodeAtPosition(edi, pos);

		if (pt == null || page == null)
			return;

		ArrayList items = sdt.getControlIndexesAt(pos);			

		if (items == null) {
			return;
		}

		long start = page.getStart(model);
		long end = page.getEnd(model);				

		int x = (int) (pt.getX() - page.getOffsetX() * f);
		int y = (int) (pt.getY() - page.getOffsetY() * f);

		long[] bounds = edi.getSelectionBounds();			
		ShapeElement parentGroup;
		boolean feature = DocumentViewUtils.isFeatureEnabled(edi.getAppContext());

		// Alpha per nesting depth: the outermost control gets 30 and deeper ones fade, down to 4.
		// The table has 21 entries but only the first 20 are used; from the 21st control on, alpha
		// stays 0 and the highlight is invisible.
		int[] catten = { 30, 30,28,26,24,22,20,20,18,16,14,12,10,10,6,4,4,4,4,4,4};
		for (int i = 0; i < items.size(); i++) {
			ShapeElement cc = sdt.getControl((Integer) items.get(i));
			long begin = cc.getSizeAttr(model);
			long stop = cc.getPosAttr(model);
			int type = cc.getType();
			// The first control that lies wholly outside this page ends the whole pass, not just
			// this item, so later controls are not painted either.
			if (stop <= start || begin >= end){
				return;
			}
			boolean isSelection = true;
			// The control is drawn as an outline instead of a filled block as soon as any selected
			// range overlaps its begin..stop span; touching at an edge does not count as overlap.
			for (int k = 1; k <= bounds[0]; k++){
				if(bounds[k * 2] < stop && bounds[k * 2 + 1] > begin){
					isSelection = false;
					break;
				}
			}

			if(cc.getLayer() != 0)
				continue;
			if (!feature) {
				if (type == 11) {
					continue;
				}
			} else {
				if (type != 9 && type != 10) {
					continue;
				}
			}

			int alpha = 0;
			if(i<20)
				alpha = catten[i] ;

			java.awt.Color dark = cc.getColor();
			if(dark == null)
				dark = new java.awt.Color(128,128,128);
			java.awt.Color color = new java.awt.Color(dark.getRed(),dark.getGreen(), dark.getBlue(), alpha);
			if(cc.getColor() == null) dark =  color;

			// Climb to the outermost parent while the control stays nested in it, so the hit test
			// and fill use the widest enclosing shape; controls with flag 10 keep their own
			// outline.
			while(!cc.isFlag10() && (parentGroup = sdt.getParentOf(cc)) != null && isNestedIn(model, cc, parentGroup)){
				cc = parentGroup;
			}

			java.awt.geom.GeneralPath path = buildFilterPath(model, edi, page, cc, curLeft, cutTop);
			if (path == null) {
				return;
			}
			// The stored point is in scaled device space, while the path is in unscaled layout
			// space, so the point is divided by f before testing.
			boolean hit = path.contains(x / f, y / f);
			if(!hit){
				// When the control starts before this page, earlier pages are walked back until
				// one begins at or before the control's start, so a click on its earlier part
				// still lights it here.
				if(page.getStart(model) > cc.getSizeAttr(model)){// 如果cc属于上一个page,则需要把前一个page的path也要生成,并判断是否选中
					LayoutNode prev = page.getPrevious();
					while(prev != null){
						java.awt.geom.GeneralPath prevPath = buildFilterPath(model, edi, prev, cc, curLeft, cutTop);
						if(prevPath != null && prevPath.contains((pt.getX() - prev.getOffsetX() * f) / f, (pt.getY() - prev.getOffsetY() * f) / f)){
							hit = true;
							break;
						}
						if(prev.getStart(model) > cc.getSizeAttr(model)){
							prev = prev.getPrevious();
						} else {
							break;
						}
					}
				}
			}
			if(!hit){
				// The same search runs forward when the control ends past this page.
				if(page.getEnd(model) < cc.getPosAttr(model)){//如果cc属于下一个page,则需要把下一个page的path也要生成,并判断是否选中
					LayoutNode next = page.getNext();
					while(next != null){
						java.awt.geom.GeneralPath nextPath = buildFilterPath(model, edi, next, cc, curLeft, cutTop);
						if(nextPath != null && nextPath.contains((pt.getX() - next.getOffsetX() * f) / f, (pt.getY() - next.getOffsetY() * f) / f)){
							hit = true;
							break;
						}
						if(next.getEnd(model) < cc.getPosAttr(model)){
							next = next.getNext();
						} else {
							break;
						}
					}
				}
			}

			if (path != null && hit) {
				Paint oldPaint = app2.getPaint();
				app2.setColor(color);
				// The path is in layout units, so the canvas is scaled by f for the drawing and
				// then scaled back by 1/f, leaving the transform for later painters as it was.
				app2.scale(f, f);
				// 选区与该元素不相交时画色块,否则画色框
				if (isSelection) {// 色块
					if(type != 3)
						app2.fill(path);
				}else {// 色框
					app2.setColor(dark);
					app2.draw(path);
				}
				app2.scale(1 / f, 1 / f);

				app2.setPaint(oldPaint);
			}
		}		
	}

	private static ArrayList collectItems(app.docapi.core.model.DocumentModel model, TextEditor edi, LayoutNode page, long[] bounds) {
		ArrayList ret = null;
		// A null array or a range count below 1 means no selection, and callers then get null
		// rather than an empty list.
		if (bounds == null || bounds[0] < 1) {
			return ret;
		}
		SdtController sdt = ContentControls.getFormStore(model);
		if (sdt == null) {
			return ret;
		}
		long start = Math.min(bounds[2], bounds[3]);
		long end = Math.max(bounds[2], bounds[3]);

		// Each extra range adds one pair at slots i*2+2 and i*2+3, so this loop widens the span to
		// cover every range; with a count of 1 it runs zero times and only the first pair is used.
		for (int i = 1; i < bounds[0]; i++) {
			start = Math.min(start, Math.min(bounds[i * 2 + 2], bounds[i * 2 + 3]));
			end = Math.max(end, Math.max(bounds[i * 2 + 2], bounds[i * 2 + 3]));
		}

		// When a break sits inside the span, the end is pulled back by one position so the control
		// after the break is not counted as selected.
		if (hasBreakBetween(edi, start, end)) {
			end-=1;
		}
		ret = sdt.collectSelectedControls(edi, page, ret, start, end);
		return ret;
	}

}
