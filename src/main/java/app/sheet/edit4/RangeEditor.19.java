package app.sheet.edit4;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.link.ClipItem;

import app.attrs.CellStyle;
import app.format2.CellStyle2;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.style2.ObjectNode;
import app.editor.input.DocumentViewUtils;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.model.text.core.DocumentModel;
import app.model.text.core.TextEvent;
import app.doors.model.AppOptions;
import app.layout.align.BorderApplier;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.sheet.edit4.commands.PendingEdit;
import app.commands.SelectionModeAction;

/**
 * 范围编辑工具
 */
public class RangeEditor {

	/**
	 * 将范围下方的行上移到范围内,并处理空出的行
	 * @param doc      文档对象
	 * @param shape    表格对象
	 * @param p        范围列表
	 */
	private static void processRange(DocumentModel doc, ShapeNode shape, int[][] p, TextEvent myRedo, TextEvent myUndo) {
		if(!hasCellsBelow(shape, p)) {
			resetCellFormats(doc, shape, p, myRedo, myUndo);
			return;
		}
		if(!isSegmentMovable(shape, p)) {
			int[][][] ps = splitIntoSegments(shape, p);
			int incSize = ps.length;
			if(ps.length > 1) {
				for(int i=incSize-1; i>=0; i--) {
					processRange(doc, shape, ps[i], myRedo, myUndo);
				}
			}else{
				resetCellFormats(doc, shape, p, myRedo, myUndo);
			}
			return;
		}
		if(needsExpand(shape, p)) {
			p = expandRows(doc, shape, p, myRedo, myUndo);
		}
		int countSize = p.length;					// 选择范围的行数
		// 选择范围下面的第一行
		int startRow = p[countSize-1][0]+1;
		int startActive = p[0][0];
		// 最大行
		int mR = shape.getLevel7();
		int endRow = p[countSize-1][0]+countSize;
		int incR = endRow;
		// 左边列
		PageLayout cp1 = shape.getCell(p[countSize-1][0], p[countSize-1][1]);
		// 右边列
		PageLayout cp2 = shape.getCell(p[countSize-1][0], p[countSize-1][2]);
		// 起始位置和终止位置对应的单元格列
		int sC = cp1.getRange().getStartCol();
		int eC = cp2.getRange().getEndCol();
		for(int i=startRow; i<=endRow; i++) {
			// 行超出最大行
			if(i > mR) {
				int[][] p2 = new int[1][3];
				p2[0] = p[i-mR];
				if((startActive+(i-startRow)) <= mR) {
					updateRowCells(doc, shape, startActive+i-startRow, sC, eC, myRedo, myUndo);
				}
				resetCellFormats(doc, shape, p2, myRedo, myUndo);
				continue;
			}
			// 范围内的行,进行上移
			moveRowBlock(doc, shape, startActive+i-startRow, i, sC, eC, myRedo, myUndo);
		}
		if(endRow > mR) endRow = mR;
		int[][] p1 = new int[endRow-startRow+1][3];
		for(int i=startRow; i<=endRow; i++) {
			p1[i-startRow][0] = i;
			p1[i-startRow][1] = shape.findCell(i, sC).getIndex();
			p1[i-startRow][2] = shape.findCell(i, eC).getIndex();
			for(int j=sC; j<=eC; j++) {
				// 单元格为空时跳过
				PageLayout c = shape.findCell(startActive+i-startRow, j);
				if(c == null || c.isEmpty()) continue;
				if(c.isSubCell()) c = c.getParent();
				PageLayout c2 = shape.findCell(i, j);
				if(c2 == null || c2.isSubCell() || c2.isEmpty()) {
					continue;
				}
				CellRange r2 = c2.getRange();
				// 仅对每个单元格的首单元处理
				if(r2.getStartCol() < j) {
					continue;
				}
				applyCellChange(doc, shape, c2, c, myRedo, myUndo);
				if(r2.getEndCol() > j) {
					j = r2.getEndCol();
				}
			}
		}
		// 若没有超出最大行,继续做类似处理
		if(incR < mR) {
			processRange(doc, shape, p1, myRedo, myUndo);
		}else{
			for(int i=endRow; i>=(endRow-p.length+1); i--) {
				updateRowCells(doc, shape, i, sC, eC, myRedo, myUndo);
			}
			resetCellFormats(doc, shape, p1, myRedo, myUndo);			
		}
	}

	/**
	 * 判断范围下是否存在数据
	 * @param shape
	 * @param p
	 * @return
	 */
	private static boolean hasCellsBelow(ShapeNode shape, int[][] p) {
		int count=p.length;
		int de=p[count-1][0];
		PageLayout c = shape.getCell(de, p[count-1][1]);
		int mR = shape.getLevel7();
		int pc = c.getRange().getStartCol();
		// 范围以下,是否有存在数据的地方
		for(int r=de+1; r<=mR; r++) {
			PageLayout cp = shape.findCell(r, pc);
			if(cp == null || cp.isEmpty()) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 更新指定行内列范围的单元格
	 * @param shape   表格对象
	 * @param r       行
	 * @param sC      起始列
	 * @param eC      终止列
	 */
	private static void updateRowCells(DocumentModel doc, ShapeNode shape, int r, int sC, int eC, TextEvent myRedo, TextEvent myUndo) {
		PageLayout cp = shape.findCell(r, sC);
		PageLayout cp2 = shape.findCell(r, eC);
		int sC2 = cp.getIndex();
		int eC2 = cp2.getIndex();
		for(int i=sC2; i<=eC2; i++) {
			PageLayout cp3 = shape.getCell(r, i);
			CellRange cp3R = cp3.getRange();
			if(cp3.isSubCell()) {
				DoorData de = TableHelper.getDoorsAt(shape.getSheetIndex(), doc);
				long pos1 = cp3.getStart();
                if(doc.isRecording()) {
                    doc.record(new CellCommand(doc, pos1, 1L, 0));
                }
				doc.setRangeLinked(pos1, 1L, true);
				cp3.setContent(createCellStyleAt(de, doc, pos1));
				myRedo.add(newTableSelection(shape, cp3, myUndo));
			}else if(cp3R.getSpanCount() > 1) {
                if(doc.isRecording()) {
                    doc.record(new CellMoveAction(shape, r, i, cp3R.clone(), 1));
                }
				cp3.attachData(new CellRange(cp3R.getLeft(), cp3R.getTop(), cp3R.getLeft(), cp3R.getBottom()));
				myRedo.add(newTableSelection(shape, cp3, myUndo));
			}
		}
	}

	/**
	 * 指定行的范围向上移动
	 * @param shape     表格对象
	 * @param r2        目标行
	 * @param r         来源行
	 * @param sC        起始列
	 * @param eC        终止列
	 */
	private static void moveRowBlock(DocumentModel doc, ShapeNode shape, int r2, int r, int sC, int eC, TextEvent myRedo, TextEvent myUndo) {
		if(r2 == r) return;
		PageLayout cp = shape.findCell(r, sC);
		PageLayout cp2 = shape.findCell(r, eC);
		// 来源范围的列信息
		int sC2 = cp.getIndex();
		int eC2 = cp2.getIndex();
		// 目标范围的列信息
		PageLayout c3 = shape.findCell(r2, sC);
		PageLayout c4 = shape.findCell(r2, eC);
		int sC3 = c3.getIndex();
		int eC3 = c4.getIndex();
		// 目标范围的单元格信息
		PageLayout[] dts = new PageLayout[(eC3-sC3)+1];
		for(int j=sC3; j<=eC3; j++) {
			dts[j-sC3] = shape.getCell(r2, j);
			dts[j-sC3].reset();
		}
	    // 来源的范围对象
	    PageLayout[] cs = new PageLayout[(eC2-sC2)+1];
	    for(int j=sC2; j<=eC2; j++) {
	        cs[j-sC2] = shape.getCell(r, j);
	    }
		// 两者结构是否不同
		if(layoutDiffers(dts, cs)) {
			// 目标范围的起始位置,终止位置
			long pos5 = c3.getStart();
			long pos3 = pos5, pos4 = c4.getEnd();
			long size2 = pos4-pos3;
			// 来源范围中非子单元格的个数
			long limit = 0;
			for(int i=sC2; i<=eC2; i++) {
			    if(!cs[i-sC2].isSubCell()) {
			        limit++;
	    		}
			}
			if(doc.isRecording()) {
				doc.record(new SelectionModeAction(doc, shape, shape.getPosition(), 1L, 2, 0));
			}
			if(size2 != limit) {
				if(size2 > limit) {
					if(doc.isRecording()) {
						doc.record(new SelectionModeAction(doc, shape, pos3, size2-limit, 1, 1));
					}	
					notifyRangeChanged(doc, shape, pos3, size2-limit);
				}else{
					if(doc.isRecording()) {
						doc.record(new SelectionModeAction(doc, shape, pos4, limit-size2, 0, 1));
					}	
					doc.setRangeLinked(pos4, limit-size2, true);
				}
			}
			for(int k=sC3; k<=eC3; k++) {
				dts[k-sC3].setContent(null);
			}
			PageLayout[] toAdd = new PageLayout[eC2-sC2+1];
			ContainerNode container = shape.getRow(r2);
			// 将对应的内容填充到数组
			DoorData de = TableHelper.getDoorsAt(shape.getSheetIndex(), doc);
			for(int j=sC2; j<=eC2; j++) {
				CellRange r3 = cs[j-sC2].getRange();
				CellRange r4 = new CellRange(r2, r3.getTop(), r2+r3.getSpanCount()-1, r3.getBottom());
				// 生成对应的单元格布局对象
				PageLayout c5 = new TableSegment(container, r4);
	   		    if(!cs[j-sC2].isSubCell()) {
		    		c5.setContent(createCellStyleAt(de, doc, pos5));
		    		pos5++;
		        }
	   			toAdd[j-sC2] = c5;
			}
			container.replaceCells(doc, sC3, dts.length, toAdd, myRedo, myUndo);
			if(size2 > limit) {
    			if(doc.isRecording()) {
	   				doc.record(new SelectionModeAction(doc, shape, pos3, size2-limit, 1, 0));
    			}
			}else{
		    	if(doc.isRecording()) {
	   				doc.record(new SelectionModeAction(doc, shape, pos4, limit-size2, 0, 0));
	   			}
			}
			if(doc.isRecording()) {
				doc.record(new SelectionModeAction(doc, shape, shape.getPosition(), 1L, 2, 1));
			}
		}
	}

	/**
	 * 判断两组单元格的结构是否不同
	 * @param cp1    左边数组
	 * @param cp2     右边数组
	 * @return 不同时返回true
	 */
	private static boolean layoutDiffers(PageLayout[] cp1, PageLayout[] cp2) {		
		if(cp1.length != cp2.length) {
			return true;
		}
		for(int i=0; i<cp1.length; i++) {
			CellRange r1 = cp1[i].getRange();
			CellRange r2 = cp2[i].getRange();
			if(r1.getSpanCount() > 1 || r2.getSpanCount() > 1
					|| cp2[i].isSubCell() || cp1[i].isSubCell()) {
				return true;
			}
			if(r1.getTop() != r2.getTop() || r1.getBottom() != r2.getBottom()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 范围所在行是否需要扩展
	 * @param shape  表格对象
	 * @param p       范围列表
	 * @return
	 */
	private static boolean needsExpand(ShapeNode shape, int[][] p) {
		int count=p.length;
		// 起始行
		int startActive = p[0][0];
		// 终止行
		int endActive = p[count-1][0]+count;
		int mR = shape.getLevel7();
		// 行超出最大行
		if(endActive > mR) endActive = mR;
		PageLayout c1 = shape.getCell(p[0][0], p[0][1]);
		PageLayout cp2 = shape.getCell(p[0][0], p[0][2]);
		if(c1.isEmpty() && count > 1) {
			for(int i=1; i<count; i++) {
				c1 = shape.getCell(p[i][0], p[i][1]);
				if(!c1.isEmpty()) {
					cp2 = shape.getCell(p[i][0], p[i][2]);
				}
			}
		}
		int sC = cp2.getRange().getEndCol();
		// 遍历每行的信息
		for(int i=startActive; i<=endActive; i++) {
			PageLayout cpLast = shape.findCell(i, sC);
			if(cpLast != null && !cpLast.isEmpty()) {
				continue;
			}
			// 获取每行对应的最终列信息
			ContainerNode container = shape.getRow(i);
			int lastCIndex = container.getCount()-1;
			int endCol = container.getChildAt(lastCIndex).getRange().getEndCol();
			if(sC < endCol) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 扩展范围所在的行
	 * @param shape     表格对象
	 * @param p          范围列表
	 * @return
	 */
	private static int[][] expandRows(DocumentModel doc, ShapeNode shape, int[][] p, TextEvent myRedo, TextEvent myUndo) {
		int count=p.length;
		// 起始行
		int startActive = p[0][0];
		// 终止行
		int endActive = p[count-1][0]+count;
		int mR = shape.getLevel7();
		// 行超出最大行
		if(endActive > mR) endActive = mR;
		PageLayout c1 = shape.getCell(p[0][0], p[0][1]);
		PageLayout cp2 = shape.getCell(p[0][0], p[0][2]);
		if(c1.isEmpty() && count > 1) {
			for(int i=1; i<count; i++) {
				PageLayout next = shape.getCell(p[i][0], p[i][1]);
				if(!next.isEmpty()) {
					c1 = next;
					cp2 = shape.getCell(p[i][0], p[i][2]);
				}
			}
		}
		int sC = c1.getRange().getStartCol();
		int sC2 = cp2.getRange().getEndCol();
		if(cp2.isEmpty() && count > 1) {
			int currentEndCol = sC2;
			for(int i=1; i<count; i++) {
				c1 = shape.getCell(p[i][0], p[i][2]);
				int colEnd = c1.getRange().getEndCol();
				if(colEnd > currentEndCol) {
					currentEndCol = colEnd;
				}
			}
			sC2 = currentEndCol;
		}
		// 遍历每行的信息
		for(int i=startActive; i<=endActive; i++) {
			PageLayout cpLast = shape.findCell(i, sC2);
			if(cpLast != null && !cpLast.isEmpty()) {
				continue;
			}
			// 获取每行对应的最终列信息
			ContainerNode container = shape.getRow(i);
			int lastCIndex = container.getCount()-1;
			int endCol = container.getChildAt(lastCIndex).getRange().getEndCol();
			int sIndex = container.getChildAt(lastCIndex).getIndex();
			if(sC2 < endCol) {
				continue;
			}
			// 补齐该行
			copyRowSpan(doc, shape, i, sIndex, sC2-endCol+1, myRedo, myUndo);
			// 更新选择范围内的列信息
			if(i >= startActive && i <= p[count-1][0]) {
				cpLast = shape.findCell(i, sC);
				if(cpLast != null) {
					p[i-startActive][1] = cpLast.getIndex();
				}
				cpLast = shape.findCell(i, sC2);
				if(cpLast != null) {
					p[i-startActive][2] = cpLast.getIndex();
				}
			}
		}
		return p;
	}

	/**
	 * 复制指定单元格所在的行列
	 * @param shape   表格对象
	 * @param r       行
	 * @param sC      单元格索引
	 * @param sC2     复制的个数
	 */
	private static void copyRowSpan(DocumentModel doc, ShapeNode shape, int r, int sC, int sC2, TextEvent myRedo, TextEvent myUndo) {
		PageLayout cp1 = shape.getCell(r, sC);
		CellRange r2 = cp1.getRange();
		int[][] p2 = new int[1][7];
		p2[0][0] = r2.getStartRow();
		p2[0][1] = r2.getEndRow();
		p2[0][2] = r2.getSpanCount();
		p2[0][3] = r2.getColSpanCount();
		p2[0][4] = sC;
		p2[0][5] = sC+sC2-1;
		p2[0][6] = r2.getStartCol();
		copyCellRange(doc, shape, p2, true, myRedo, myUndo);		
	}
	
	/**
	 * 更新单元格的内容信息
	 * @param shape    表格对象
	 * @param cp1       目标单元格
	 * @param cp2       来源单元格
	 */
	private static void applyCellChange(DocumentModel doc, ShapeNode shape, PageLayout cp1, PageLayout cp2, TextEvent myRedo, TextEvent myUndo) {
		boolean pendingEnabled = doc.isUpdating();
		if(pendingEnabled) {
	        doc.setUpdating(false);
	    }
		applyCellPair(doc, shape, cp1, cp2, myRedo, myUndo);
	    DoorData de = shape.getEditor().copy();
	    if(!cp2.isDetached()) {
	        addGroupObject(de, (RowSpanElement)cp2.getContent(), cp2, doc);
	    }
	    doc.setUpdating(pendingEnabled);
	}

	/**
	 * 将一个单元格的属性和内容转到另一个单元格
	 * @param shape    表格对象
	 * @param cp1       来源单元格
	 * @param cp2       目标单元格
	 */
	private static void applyCellPair(DocumentModel doc, ShapeNode shape, PageLayout cp1, PageLayout cp2, TextEvent myRedo, TextEvent myUndo) {
		SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
		cp2.reset();
		TextStyle style = cp1.getStyle();
		CellStyle outClear = style.getSelection();
		CellStyle2 p1 = TableHelper.copyStyleAt(sheet, cp1.getRange().getStartRow(), cp1.getRange().getStartCol());
		boolean indented = style.isIndented();
		boolean smallCaps = style.isSmallCaps();
		CellRange r = cp2.getRange();
		int sR = r.getStartRow();
		int sC = r.getStartCol();
		applyCellStyleWithUndo(doc, sheet, sR, sC, p1);
		TextStyle style2 = cp2.getStyle();
		style2.setSelection(outClear);
		if(indented) {
			int cW = style.getIndentLevel();
			style.setIndentLevel(0);
			style2.setIndentLevel(cW);
		} else if(style2.isIndented()) {
			style2.setIndentLevel(0);
			cp2.reset();		
		}
		if(smallCaps) {
			Object value = cp1.getValue();
			CellRange r2 = cp1.getRange();
			style.setSmallCaps(false);
			replaceCellObjectWithUndo(doc, sheet, r2.getLeft(), r2.getTop(), null);
			style2.setSmallCaps(true);
			replaceCellObjectWithUndo(doc, sheet, sR, sC, value);
		}else if(style2.isSmallCaps()) {
			style2.setSmallCaps(false);
			replaceCellObjectWithUndo(doc, sheet, sR, sC, null);
		}
		myRedo.add(newTableSelection(shape, cp1, myUndo));
		myRedo.add(newTableSelection(shape, cp2, myUndo));
		if(r.getSpanCount() > 1) {
			// 跨行的单元格,其余各行同样处理
			int endRow = r.getEndRow();
			for(int i=sR+1; i<=endRow; i++) {
				PageLayout cp = shape.findCell(i, sC);
				cp.getStyle().setSelection(outClear);
			}
		}
		if(cp1.isDetached()) {
			return;
		}
		ClipItem item = doc.getHost().getContext().getDocument().getClipboard()
				.createClipItem(doc.getHost().getContext().getDocument());
		ObjectNode oc = new ObjectNode(doc);
		oc.setAC(true);
		item.setAssistant(oc);
		// 复制来源单元格的内容
		long pos = cp1.getStart();
		long length = cp1.getEnd()-pos;
		AppOptions.setCopyMode(true);
		doc.insertClip(pos, length, item);
		// 覆盖内容
		doc.insertClipAt(cp2.getEnd()-1L, item);
		item.dispose();
		AppOptions.setCopyMode(false);
	}

	/**
	 * 添加选择对象
	 * @param shape   表格对象
	 * @param cp1      单元格对象
	 */
	private static void addPendingEdit(DocumentModel doc, ShapeNode shape, PageLayout cp1, TextEvent myRedo, TextEvent myUndo) {
		if(doc.isRecording()) {
			doc.record(new PendingEdit(shape, cp1, myUndo, 128));
		}
		myRedo.add(new FrameEdge(shape, cp1.getRegion(), new PageLayout[]{cp1}, 128));
	}

    /**
     * 是否不允许操作
     * @param shape     表格对象
     * @param doc
     * @param p
     * @param pc        0或1
     * @return
     */
    public static boolean isRangeBlocked(ShapeNode shape, DocumentModel doc, long[] p, int pc) {
        if(pc == 0) {
            int[][] p2 = collectRowRanges(doc, shape, p);
            if(p2.length == shape.getRowCount()) {
                return true;
            }
            if(isFullRowRange(shape, p2)) {
                return true;
            }
        }
        int[][][] ps = splitSpanGroups(doc, shape, p);
        if(isFullRowRange(shape, ps[0])) {
            return true;
        }
        if(pc == 1) {
            int[] p3 = getSpanEdgeBounds(shape, ps[0]);
            if(canMoveSpan(shape, ps[0], p3)) {
                if(ps.length > 1) {
                    int[][] mv = computeSpanBounds(doc, shape, p3[0], p3[1]);
                    if(isFullRowRange(shape, mv)) {
                        return true;
                    }
                }else if(isFullRowRange(shape, ps[0])) {
                    return true;
                }
            }else{
                int[] d = rangeColumnBounds(doc, shape, p);
                int[][][] ps2 = groupRowRanges(doc, shape, BorderResolver.computeRanges(d[0], d[1], shape));
                if(ps2 != null && isFullRowRange(shape, ps2[0])) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * 对选择范围进行处理
	 * @param editor   编辑器对象
	 * @param doc      文档对象
	 * @param p         范围
	 */
	public static void applyToRange(TextEditor editor, DocumentModel doc, long[] p) {
		ShapeNode shape = TableHelper.getTableForRanges(doc, p);
		if(shape == null) return;
		int[][][] ps1 = splitSpanGroups(doc, shape, p);
		if(editor == null) {
			editor = EditorHelper.getActiveEditor(doc.getHost().getContext().getDocument());
		}
		int pc = editor != null ? BorderResolver.getBorderState(editor) :-2;
		boolean blinkOnly = false;
		if(pc == 2) {
			if(shape.getContainerAt(p[0], doc).getCount() == shape.getAnchor()
					&& ps1[0][0][1] != ps1[0][0][2]) {
				blinkOnly = true;
			}
		}
		if(isFullRowRange(shape, ps1[0]) || blinkOnly) {
			deleteRange(shape);
		} else {
			int[] p1 = getSpanEdgeBounds(shape, ps1[0]);
			if(canMoveSpan(shape, ps1[0], p1)) {
				if(ps1.length > 1) {
					int[][] mv = computeSpanBounds(doc, shape, p1[0], p1[1]);
					if(isFullRowRange(shape, mv)) {
						deleteRange(shape);
						return;
					}
					trimRanges(doc, shape, mv);							
				}else{
					if(isFullRowRange(shape, ps1[0])) {
						deleteRange(shape);
						return;
					}
					// 范围终止于行末单元格时,不包含该单元格
					int cc = ps1[0].length;
					for(int i=0; i<cc; i++) {
						int c = shape.getRow(ps1[0][i][0]).getCount()-1; 
						if(c == ps1[0][i][2] && ps1[0][i][2] > ps1[0][i][1]) {
							ps1[0][i][2] = c-1;
						}
					}
					relayoutRanges(doc, shape, ps1[0]);
				}
			} else {
				int[] p2 = rangeColumnBounds(doc, shape, p);
				long[] la = BorderResolver.computeRanges(p2[0], p2[1], shape);
				boolean updating = DocumentViewUtils.isFeatureEnabled(doc.getHost().getContext().getDocument());
				SdtController fs = ContentControls.getFormStore(doc);
				if(fs != null) {
					for(int i=0; i<la.length; i+=2) {
						ShapeElement[] eles = fs.getControlsIn(la[i], la[i+1], false);
						if(eles != null) {
							for(int j=0; j<eles.length; j++) {
								ShapeElement ele = eles[j];
								if(ele != null && ele.isFlag1() 
										&& !updating) {
									return;
								}
							}
						}
					}
				}
				applyRows(doc, la, true);
			}
			int[] p2 = shape.getLayoutInfo().getBounds();
			if(p2[0] <= 105 && p2[0] > 0) {
				int[] ps2 = ps1[0][0];
				int eCol = ps2[2] - ps2[1] + 1;
				BorderApplier.applyToSelectionRange(editor, shape, p2, false, 
						new int[] {20003, 3, ps2[1], eCol}, false);
			}
		}
	}
	
	/**
	 * 执行选择范围校验
	 * @param doc     doc对象
	 * @param shape    表格对象
	 * @param p        选择范围
	 * @param pc       校验类型:0、1、2,其他值返回false
	 * @return
	 */
	public static boolean checkRange(DocumentModel doc, ShapeNode shape, long[] p, int pc) {
		switch (pc) {
		case 0:
			return isFullSpan(doc, shape, p);
		case 1:
			return isRowBlocked(doc, shape, p);
		case 2:
			return coversAllRows(doc, shape, p);
		}
		return false;
	}
	
	/**
	 * 校验类型1的判断
	 * @param doc    文档对象
	 * @param shape   组件
	 * @param p       选择范围
	 * @return
	 */
	private static boolean isRowBlocked(DocumentModel doc, ShapeNode shape, long[] p) {
		int[][][] ps1 = splitSpanGroups(doc, shape, p);
		if(isFullRowRange(shape, ps1[0])) {
			return true;
		}
		int[] p1 = getSpanEdgeBounds(shape, ps1[0]);
		if(canMoveSpan(shape, ps1[0], p1)) {
			if(ps1.length > 1) {
				int[][] mv = computeSpanBounds(doc, shape, p1[0], p1[1]);
				if(isFullRowRange(shape, mv)) {
					return true;
				}							
			}
		}else{
			int[] p2 = rangeColumnBounds(doc, shape, p);
			long[] la = BorderResolver.computeRanges(p2[0], p2[1], shape);
			if(isFullSpan(doc, shape, la)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否包含了所有行
	 * @param doc    doc文档对象
	 * @param shape   表格对象
	 * @param p        选择范围
	 * @return
	 */
	private static boolean coversAllRows(DocumentModel doc, ShapeNode shape, long[] p) {
        int[][] p2 = collectRowRanges(doc, shape, p);
        if(p2.length == shape.getRowCount()) {
            return true;
        }
        return false;
	}
}
