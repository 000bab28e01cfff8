package app.contentcontrol;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;

import app.doc.util.TextEditor;
import app.doc.text.chars.CharInfo;
import app.editor.input.DocumentViewUtils;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.TextFrame;
import app.shape.edit.ShapeUtils;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.fields.FieldManager;
import app.layout.flow.FlowFrame;
import app.layout.pagestate.PageStateExtended;
import app.layout.model.doc.DocumentModel;
import app.layout.model.doc.TextRun;
import app.layout.model.node.CellRef;
import app.layout.model.node.LayoutNode;
import app.table.model.TableNode;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/** 给Content Control绘制框边用的. */
public class BorderPainter {

	/**
	 * 返回在坐标处点中其按钮的内容控件, 没有则返回null.
	 */
	public static ShapeElement findObjectAt(TextEditor textView, float x, float y) {
		DocumentModel docModel = textView.getDocument();
		long[] leakX = textView.getSelection();
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null || leakX[2] == -1)
			return null;

		float s = textView.getZoom();
		ShapeElement content = sv.getControlAt(leakX[2], true);
		Anchor obj = LayoutUtils.findAnchor(textView, leakX[2]);
		CharInfo ci = ((FieldManager) docModel.getHandler(5)).getInfoAt(leakX[2]);
		LayoutNode cell = LayoutUtils.findCell(textView, leakX[2], true);
		if (content == null || obj == null)
			return null;
		if (cell == null && ci == null) {
			return null;
		}
		// 向外查找类型为10或9的控件, 且它本身还须有外层控件
		while (!(content.getType() == 10 || content.getType() == 9)) {
			content = sv.getOuterControl(content);
			if (content == null) {
				return null;
			}
		}
		// The type 10 or 9 control found must itself sit inside another control, otherwise there
		// is no button to hit.
		if (sv.getOuterControl(content) == null) {
			return null;
		}

		boolean flag = DocumentViewUtils.isFeatureEnabled(textView.getMainControl());
		ShapeElement[] content2 = sv.getControls();
		ArrayList<ShapeElement> stt = new ArrayList<ShapeElement>();
		for (int i = 0; i < content2.length; i++) {
			// The selection [leakX[2], leakX[3]] must lie inside the control; the end may run one
			// past getEnd, so a selection stopping just after the last character still counts.
			if (leakX[2] >= content2[i].getStart(docModel) && leakX[3] <= content2[i].getEnd(docModel) + 1) {
				if (content2[i].getType() == 10)
					stt.add(content2[i]);
				ShapeElement[] Tar = sv.getControlsIn(content2[i].getStart(docModel), content2[i].getEnd(docModel),
						true);
				int l = 0;
				for (int en = 0; en < Tar.length; en++) {
					if (Tar[en].getType() == 10)
						l++;
				}
				// For a type 9 control holding exactly one type 10 control, Tar[1] is taken, so
				// the list from getControlsIn is expected to put the control itself first and its
				// type 10 child second.
				if (content2[i].getType() == 9 && Tar != null && l == 1)
					stt.add(Tar[1]);
			}
		}
		// When the feature reported by isFeatureEnabled is on, no button is hit-tested at all.
		if (flag || stt == null) {
			return null;
		}
		for (int k = 0; k < stt.size(); k++) {
			ShapeElement sub = stt.get(k);
			// Controls in zone 2 are skipped and can never be returned.
			if (sub.getZone() == 2)
				continue;
			if (sub.getType() == 10) {
				LayoutNode target = obj;
				float xViewLeak = 0, yViewLeak = 0;
				ISolidObject ins = null;
				if (cell != null && cell.getContainer().getNodeType() == 18) {
					TextFrame frame = (TextFrame) cell.getContainer();
					ins = frame.getSolidObject();
				}
				if (ins != null) {
					xViewLeak += ins.getX();
					yViewLeak += ins.getY();
				}
				// Only when the cell's start offset is of one of these three kinds is the
				// reference node moved up to the nearest ancestor of type 7 or 18; a type 7
				// ancestor also replaces the offsets taken from the solid object.
				if (cell != null
						&& (TextEditUtil.getOffsetKind(cell.getStartOffset(docModel)) == 1152921504606846976L
								|| TextEditUtil.getOffsetKind(cell.getStartOffset(docModel)) == 2305843009213693952L
								|| TextEditUtil.getOffsetKind(cell.getStartOffset(docModel)) == 5764607523034234880L)) {
					LayoutNode targetO = cell;
					while (targetO != null) {
						if (targetO.getNodeType() == 7) {
							target = targetO;
							xViewLeak = target.getX();
							yViewLeak = target.getY();
							break;
						}
						if (targetO.getNodeType() == 18) {
							target = targetO;
							break;
						}
						targetO = targetO.getParent();
					}
				}
				float[] gf = caretPosition(textView, sub, target, xViewLeak, yViewLeak);
				if (gf == null)
					continue;
				// The button sits above the caret point: the hit box spans 18 by 18 with (tx, ty)
				// as its lower-left corner, e.g. tx 100, ty 200 accepts x in [100, 118] and y in
				// [182, 200].
				float tx = (float) ((gf[0] + obj.getX())) * s;
				float ty = (float) ((gf[1] + obj.getY())) * s;
				int wid = 18;
				int hei = 18;
				if (x >= tx && x <= tx + wid && y >= ty - hei && y <= ty) {
					return sub;
				}
			}
		}
		return null;
	}

	/**
	 * 在选择范围内的内容控件中查找坐标处的控件, 并设置其锁定状态.
	 */
	public static ShapeElement findItemInRange(TextEditor textView, long start, long end, float x, float y, long p) {
		DocumentModel docModel = textView.getDocument();
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null) {
			return null;
		}
		ShapeElement[] ses = sv.getControlsIn(start, end, false);
		LayoutNode obj = LayoutUtils.findAnchor(textView, p);
		LayoutNode cell = LayoutUtils.findCell(textView, p, false);
		// A selection of exactly one newline character with no controls in range falls back to
		// controls collected from the anchor, so a click on an empty paragraph mark can still find
		// a control.
		if (start + 1 == end && docModel.getChar(start) == '\n' && ses == null && obj != null) {
			ArrayList sos = sv.collectSelectedControls(textView, obj, null, start, end);
			if (sos != null && sos.size() > 0) {
				ses = new ShapeElement[sos.size()];
				for (int i = 0; i < sos.size(); i++) {
					ses[i] = (ShapeElement) sos.get(i);
				}
			}
		}
		if (obj == null || ses == null || ses.length == 0) {
			return null;
		}
		LayoutNode target = obj;
		// For positions of these two kinds the reference node becomes the nearest type 7 ancestor
		// of the cell, when there is one.
		if (TextEditUtil.highBits(p) == 1152921504606846976L
				|| TextEditUtil.highBits(p) == 2305843009213693952L) {
			if (cell != null) {
				LayoutNode targetO = cell.getParent();
				while (targetO != null) {
					if (targetO.getNodeType() == 7) {
						break;
					}
					targetO = targetO.getParent();
				}
				if (targetO != null) {
					target = targetO;
				}
			}
		}
		ShapeElement res = null;
		float DPIZoom = (float) UIConstants.DPIZoom;
		for (ShapeElement content : ses) {
			if (content != null) {
				float s = textView.getZoom();
				float xViewLeak = 0, yViewLeak = 0;
				if (target.getNodeType() != 8) {
					xViewLeak = target.getX();
					yViewLeak = target.getY();
				}
				float[] gf = computeLayoutOffsets(textView, target, content, xViewLeak, yViewLeak);
				if (gf == null) {
					// One control without layout offsets ends the whole search with null, not just
					// this control.
					return null;
				}
				LayoutNode rows = LayoutUtils.findRow(textView, content.getStart(docModel), false);
				LayoutNode cells = LayoutUtils.findCell(textView, content.getStart(docModel), false);
				float xd = 0;
				// For a depth-1 row and depth-2 cell inside a type 18 container, the cell's x is
				// removed so gf[0] is relative to that cell.
				if (rows != null && cells != null && rows.getDepth() == 1 && cells.getDepth() == 2) {
					if (cells.getContainer().getNodeType() == 18) {
						xd = cells.getX();
						gf[0] -= xd;
					}
				}
				// The label box starts 4 units left of the control and is 13 units wider than its
				// text, all scaled by DPIZoom; e.g. with DPIZoom 1 and gf[2] 50 the box is 63
				// wide.
				float tx = (gf[0] - 4 * DPIZoom) * s;
				float ty = (gf[1]) * s;
				float wid = gf[2] + 13 * DPIZoom;
				float hei = 17 * DPIZoom;
				String text = content.getText(false);
				int type = content.getType();
				int tarZone = content.getZone();
				long contentStart = content.getStart(docModel);
				long contentEnd = content.getEnd(docModel);
				if (type == 10) {
					continue;
				} else {
					// A selection reaching outside this control stops the search, unless it only
					// runs one past a control ending in a newline.
					if (start < contentStart || end > contentEnd) {
						if (!(end == (contentEnd + 1) && docModel.getChar(contentEnd) == '\n')) {
							break;
						}
					}
					if (type == 3) {
						hei = 21 * DPIZoom;
						wid = wid - 4 * DPIZoom;
						text = " ";
					} else if (type == 4) {
						hei = 24 * DPIZoom;
						wid = wid - 4 * DPIZoom;
						text = " ";
					} else if (type == 11) {
						wid = 13 * DPIZoom;
						text = null;
					}
					// With label text the box is lifted above the line by its height; without text
					// it is shifted 13 units left instead.
					if (text != null && text.length() != 0) {
						ty -= hei;
					} else {
						tx -= (13 * DPIZoom);
					}
					ISolidObject shapeObj = null;
					Rectangle2D lastRect = null;
					float cTrans = 0, rTrans = 0, cScale = 0, rScale = 0;
					if (cell != null && cell.getContainer().getNodeType() == 18) {
						TextFrame frame = (TextFrame) cell.getContainer();
						cTrans = frame.getTranslateX();
						rTrans = frame.getTranslateY();
						shapeObj = frame.getSolidObject();
						lastRect = ShapeUtils.getBounds(shapeObj, 1, 1, null);
						if (shapeObj != null && frame.getDepth() == 1) {
							if (content.getType() != 3) {
								cScale = cell.getParent().getParent().getX();
								rScale = 5 * DPIZoom;
							}
						}
					}
					ShapeView view = textView.getViewContainer().getView();
					float rx = (float) view.getViewLocation().getX() / s;
					float ry = (float) view.getViewLocation().getY() / s;
					if (lastRect != null) {
						rx = (float) (obj.getX() + (lastRect.getX() + cScale + cTrans));
						ry = (float) (obj.getY() + (lastRect.getY() - rScale + rTrans));
					}
					// textX and textY are the point relative to the view origin, or to the frame's
					// shape when the cell is in a text frame.
					float textX = x - rx * s;
					float textY = y - ry * s;
					LayoutNode ob = textView.getMediator().getSelectionManager().getSelectedNode();
					// Only zone 0 controls react to a hit on the label; a hit unlocks the control,
					// and the search continues only while the selection lies strictly inside it.
					if (ob != null && tarZone == 0) {
						if (ob.getNodeType() == 10 && textX >= tx && textX <= tx + wid && textY >= ty
								&& textY <= ty + hei) {
							res = content;
							sv.setLocked(false);
							if (start > contentStart && end < contentEnd) {
								continue;
							}
							break;
						}
						if (ob.getNodeType() == 16 && x >= tx && x <= tx + wid && y >= ty && y <= ty + hei) {
							res = content;
							sv.setLocked(false);
							if (start > contentStart && end < contentEnd) {
								continue;
							}
							break;
						}
					}
					// Type 4 has a drop region 33 units wide to the right of the label, and type 3
					// one of 20 units; a hit there locks the control. In zone 1 the region starts
					// at tx itself.
					if (type == 4) {
						float lens = 0;
						if (tarZone == 1) {
							wid = 0;
						}
						lens = 33 * DPIZoom;
						if (textX >= tx + wid && textX <= tx + wid + lens && textY >= ty && textY <= ty + hei) {
							res = content;
							sv.setLocked(true);
							break;
						}
					}
					if (type == 3) {
						float lens = 0;
						if (content.getZone() == 1) {
							wid = 0;
						}
						lens = 20 * DPIZoom;
						if (textX >= tx + wid && textX <= tx + wid + lens && textY >= ty && textY <= ty + hei) {
							res = content;
							sv.setLocked(true);
							break;
						}
					}

				}

			}
		}
		return res;
	}

	/**
	 * 查找坐标落在其首字符或末字符上的内容控件.
	 */
	public static ShapeElement findItemAtEdge(TextEditor textView, long p, float x, float y) {
		DocumentModel docModel = textView.getDocument();
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null) {
			return null;
		}
		ShapeElement[] ses = sv.getControls();
		Anchor obj = LayoutUtils.findAnchor(textView, p);
		LayoutNode cell = LayoutUtils.findCell(textView, p, false);

		if (obj == null || ses == null || ses.length == 0) {
			return null;
		}
		float DPIZoom = (float) UIConstants.DPIZoom;
		ShapeElement res = null;
		for (ShapeElement content : ses) {
			if (content != null) {
				// Only zone 1 controls are tested, unless the feature from isFeatureEnabled is on.
				if (!(content.getZone() == 1 || DocumentViewUtils.isFeatureEnabled(textView.getMainControl()))) {
					continue;
				}
				float s = textView.getZoom();
				float[] gff = getRectangle(textView, content.getStart(docModel), 0, 0);
				// The control is hit if the point falls on the rectangle of its first character or
				// of the character before its end.
				float[] gffs = getRectangle(textView, content.getEnd(docModel) - 1, 0, 0);
				Rectangle2D rect = null;
				float cScale = 0, rScale = 0;
				if (textView.getViewMode() != 19 && cell != null
						&& cell.getContainer().getNodeType() == 18) {
					TextFrame frame = (TextFrame) cell.getContainer();
					ISolidObject shapeObj = frame.getSolidObject();
					rect = ShapeUtils.getBounds(shapeObj, 1, 1, null);
					if (shapeObj != null && frame.getDepth() == 1) {
						cScale = cell.getParent().getParent().getX();
						rScale = 5 * DPIZoom;
					}
				}
				float rx = obj.getX();
				float ry = obj.getY();
				if (rect != null) {
					rx = (float) (rx + (rect.getX() + cScale));
					ry = (float) (ry + (rect.getY() - rScale));
				}
				float textX = x - rx * s;
				float textY = y - ry * s;
				if (gff != null && gffs != null) {
					boolean flag, flag2;
					flag = textX >= gff[0] * s && textX <= (gff[0] + gff[2]) * s && (textY >= gff[1] * s)
							&& (textY <= (gff[1] + gff[3]) * s);
					flag2 = textX >= gffs[0] * s && textX <= (gffs[0] + gffs[2]) * s && (textY >= gffs[1] * s)
							&& (textY <= (gffs[1] + gffs[3]) * s);
					if (flag || flag2) {
						return content;
					}
				}
			}
		}
		return res;
	}

	public static float[] getItemScreenPosition(TextEditor textView, ShapeElement content, float x, float y) {
		float DPIZoom = (float) UIConstants.DPIZoom;
		DocumentModel docModel = textView.getDocument();
		Point point = textView.getLocationOnScreen();
		long start = content.getStart(docModel);
		float s = textView.getZoom();
		CellRef cell = LayoutUtils.findCell(textView, start, false);
		if (cell == null) {
			return null;
		}
		float[] gf = computeLayoutOffsets(textView, cell, content, x, y);
		if (gf == null) {
			return null;
		}
		// Zone 0 controls are shifted right by 10 screen pixels, so the layout shift is 10 divided
		// by the zoom.
		if (content.getZone() == 0) {
			float l = 10 / s;
			gf[0] = gf[0] + l;
		}
		float tx = gf[0] - 4 * DPIZoom;
		float ty = gf[1];
		if (content.getZone() == 1) {
			ty = ty - 2 * DPIZoom;
		}
		// gf[2] is added after scaling, so it is taken as already in screen units.
		return new float[] { tx * s + gf[2] + point.x, ty * s + point.y };
	}


	private static ArrayList collectItemsFor(DocumentModel docModel, LayoutNode cell) {
		SdtController sv = ContentControls.getFormStore(docModel);
		if (sv == null) {
			return null;
		}
		ArrayList<ShapeElement> sourceList = collectOverlappingItems(docModel, cell, null, sv);
		return sourceList;
	}


	private static ArrayList collectOverlappingItems(DocumentModel docModel, LayoutNode cell,
			ArrayList<ShapeElement> sourceList, SdtController sv) {
		if (sourceList == null) {
			sourceList = new ArrayList<ShapeElement>();
		}
		int num = sv.getControlCount();
		long start = cell.getStartOffset(docModel);
		long end = cell.getEndOffset(docModel);
		if (cell.getNodeType() == 18) {
			TextRun cellTemp = ((TextFrame) cell).getTextRun();
			start = cellTemp.getStart(docModel);
			end = cellTemp.getEnd(docModel);
		}
		for (int i = 0; i < num; i++) {
			ShapeElement con = sv.getControl(i);
			if (con == null) {
				continue;
			}
			long startTemp = con.getStart(docModel);
			long endTemp = con.getEnd(docModel);
			// A control is kept when it starts inside [start, end), ends inside [start, end], or
			// covers the whole range.
			if ((startTemp >= start && startTemp < end) || (endTemp >= start && endTemp <= end)
					|| (startTemp <= start && endTemp >= end)) {
				sourceList.add(con);
			}
		}
		return sourceList;
	}

	/**
	 * 根据表格中的选择计算结果: res[0]为类别(0, 1或2), res[1]为位置.
	 */
	public static long[] computeSelectionBounds(TextEditor textView, long start, long end, int type) {
		long[] res = new long[2];
		DocumentModel docModel = textView.getDocument();
		long[] leakX = textView.getSelection();
		int index = (int) leakX[0];
		long caretPosition = leakX[2];
		long last = leakX[index * 2 + 1];
		String tempString = textView.getSelectedText();
		// An empty selection or one that is a single line break never counts as a table selection.
		if (end - start == 0 || "\n".equals(tempString) || tempString.equals("\r")) {
			res[0] = 0;
			res[1] = end;
			return res;
		}
		LayoutNode cell1 = (FlowFrame) CursorFinder.getTableAt(textView, last - 1);
		LayoutNode cell2 = (FlowFrame) CursorFinder.getTableAt(textView, caretPosition);
		if (cell1 == null) {
			res[0] = 0;
			res[1] = end;
			return res;
		}
		LayoutNode startCell = (FlowFrame) CursorFinder.getCellAt(textView, caretPosition);
		LayoutNode endCell = (FlowFrame) CursorFinder.getCellAt(textView, last - 1);
		long caretPositionLeak;
		if (cell2 != null) {
			caretPositionLeak = startCell.getRangeStart(docModel);
			if (caretPositionLeak == caretPosition) {
				startCell = cell2;
			}
		} else {
			caretPositionLeak = cell1.getRangeStart(docModel);
		}
		long lastLeak = endCell.getRangeEnd(docModel);
		int mToBToB = BorderResolver.getSelectionMode(textView, (byte) 0);
		// Indexes 0 and 1 are handled by row state unless selection mode is 2; a range ending
		// inside the first row is treated as plain text.
		if (index <= 1 && mToBToB != 2) {
			long temp = CursorFinder.getRowAt((TableNode) endCell, last - 1).getRangeEnd(docModel);
			PageStateExtended nRowUp1 = CursorFinder.getRowState((TableNode) endCell, caretPosition, false);
			PageStateExtended nRowUp2 = CursorFinder.getRowState((TableNode) startCell, caretPosition, false);
			PageStateExtended nRowDown = CursorFinder.getRowState((TableNode) endCell, last, true);
			if (last != lastLeak && (caretPosition != caretPositionLeak || last != lastLeak - 1)) {
				if (nRowUp1 == nRowDown) {
					res[0] = 0;
					res[1] = end;
					return res;
				}
				res[0] = 2;
				res[1] = temp - 2;
				return res;
			}
			if (nRowUp1 == null && nRowUp2 == null) {
				res[0] = 0;
			} else if (caretPosition != caretPositionLeak) {
				res[0] = 2;
			} else {
				res[0] = 1;
			}
			res[1] = lastLeak - 2;
			return res;
		}
		LayoutNode count = null;
		if (type == 9) {
			count = CursorFinder.getRowAt((TableNode) endCell, last - 1);
		} else {
			count = CursorFinder.getRowAt((TableNode) startCell, caretPosition);
		}
		long temp = count.getRangeEnd(docModel);
		// A zero-length previous range means the cell result requires both ends to match the cell
		// bounds exactly.
		if (leakX[index * 2] - leakX[index * 2 - 1] == 0) {
			if (caretPosition == caretPositionLeak && last == lastLeak) {
				res[0] = 1;
				res[1] = lastLeak - 2;
				return res;
			}
			res[0] = 2;
			res[1] = temp - 2;
			return res;
		}
		if (caretPosition == caretPositionLeak && last == lastLeak - 1) {
			res[0] = 1;
			res[1] = lastLeak - 2;
			return res;
		}
		res[0] = 2;
		res[1] = temp - 2;
		return res;
	}

}
