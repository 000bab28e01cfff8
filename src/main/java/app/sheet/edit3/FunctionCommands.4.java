package app.sheet.edit3;
import emo.system.MessageBox;
import emo.system.ActionManager;
import emo.system.AppContext2;

import app.api.doc.model.DocumentModel;
import app.api.table.command.RangeStyleBuilder;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.comment.StylePanel2;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import app.command.DocumentGuard;
import app.shape.draw.TextFormatUtils;
import app.layout.align.BorderApplier;
import app.sheet.edit4.RangeEditor;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import java.util.ArrayList;

/**
 * 表格的插入列、插入单元格和删除表格等编辑命令。
 */
public class FunctionCommands implements RangeStyleBuilder {
	
	public void insertColumn(TextEditor te, ShapeNode tnode, int count, boolean before) {
		if(!isAllowed(te, 1023))
			return;

		DocumentModel model = te.getModel();
		
        if(tnode == null)
            return;
        
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
        if(!DocumentViewUtils.isPositionVisible(te.getSelectionStart(), te))
        	return;
        
        int mode = EditorHelper.getCellAlignment(model);
		if(mode == 3 || mode == 4) {
			te.getNotifier().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
			return;
		}
		
        boolean rtl = tnode.getStyle().getDirection() == 1;
        
        // Fallback insertion anchor: two offsets before the table end. The loop below replaces it
        // with the end of the widest row, so the new column follows that row's cells.
        long nextPos = tnode.getEndOffset() - 2;
        ArrayList cells = tnode.getShapes();
        
        int len = cells.size(), max = 0, endu;
        for(int i = 0; i < len; i++) {
            endu = ((ContainerNode)cells.get(i)).getSlotCount();
            // The check adds the requested count: with 60 cells in a row and count 4, 60 + 4 = 64
            // is refused. No row may reach 64 cells.
            if(endu  + count  >= 64 ) {
            	MessageBox.show("w10306");
                return;
            }
            
            // Strictly greater, so when rows tie for width, the first widest row supplies nextPos.
            if(endu > max) {
                max = endu;
                nextPos = ((ContainerNode)cells.get(i)).getEndOffset() - 2;
            }
        }
        
        PageLayout layout = tnode.getPageAt(nextPos, model);
        if(layout == null) {
        	return;
        }

        if(BorderResolver.confirmAndRestore(te))
        	return;
        
        boolean rv = DocumentViewUtils.isFeatureEnabled(te.getAppContext());
        
        // Inserting before takes the page node's start index. Inserting after takes its last
        // index, which is end index minus one.
        int nextRow = before ? layout.getNode().getStartIndex() : layout.getNode().getEndIndex() - 1;
    	
		long[] range = {1L, 0L, nextPos, nextPos};
		boolean locked = SelectionGuard.isGuardedRange(te, range, 1);
		boolean lockedAll = SelectionGuard.isGuardedRangeAll(te, range);
		// Locked content blocks the insert only when the feature checked just above is off. When
		// it is on, the edit continues.
		if((locked || lockedAll) && !rv) {
			te.getNotifier().showWarning("不允许修改，因为所选内容已被锁定。");
			return;
		}
		
        // The begin/end pair runs before any model change. It comes after every early-return
        // check, so a refused command never reaches it.
        te.beginEdit() ;
        te.endEdit();
        
		// In a right-to-left table the side is flipped, so "before" is visual rather than logical.
		// The same flipped value must be passed to the control lookup, the cell insert and the
		// control reinsert, or the controls are restored on the wrong side.
		ArrayList controls = ContentControls.getControlsForRows(model, tnode, rtl ? !before : before, nextRow, false);
		
		//按列插入单元格时要将Range作为返回值返回
		long[] ranges = RangeEditor.insertCells(te, model, tnode, nextRow, count, rtl ? !before : before);
		
		ContentControls.reinsertControlsInRows(te, tnode, rtl ? !before : before, controls, false);
		ContentControls.updateControlRange(model, nextPos, 1, 0);
		
		// The compacted ranges give both the selection anchor (element 0) and the range list set
		// at the end of the method.
		ranges = BorderResolver.compactRanges(ranges);        
        ObjectStyle style = tnode.getStyle();
        // Mode 1 keeps its widths unchanged. In mode 4 with a non-fixed style, when the cursor's
        // style kind is 5 and the table is wider than the available space, the width is clamped to
        // that space. Every other case rescales the totals to the offset width.
        if(style.getMode() != 1) {
			if(style.getMode() == 4) {
				if(!style.isFixed()) {
					float space = CursorFinder.findCursor(tnode, te).getOffsetWidth();
					ObjectStyle tstyle = tnode.getStyle();
					if(CursorFinder.findCursor(tnode, te).getStyle().getKind() == 5 &&
							tnode.getWidth() > space) {
						tstyle.setWidth(space);
					} else {
						RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
					}
				} else {
					RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
				}
			} else {
				RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
			}
        }
        
        String name = before ? "插入列" : "在右侧插入列";
        AutoSumHelper.deselectNonDataObjects(te, false);
        
        model.invalidate();
        
        te.syncView();
        te.getSelectionModel().setSelecting(true);
        // The selection is rebuilt only after syncView, so the inserted-cell offsets resolve
        // against the refreshed view.
        te.getSelectionModel().setAnchor(ranges[0], false);
        te.getSelectionModel().setSelecting(false);
        te.getSelectionModel().setRanges(ranges);
        te.setActionName(name);
        notifyChange(te, 15);
	}
	
	@Override
	public void insertColumnsInSelection(TextEditor te, int count, boolean oriented) {
		if(!isAllowed(te, 1023))
			return;

		DocumentModel model = te.getModel();
		
		long[] ranges = BorderResolver.getSelectionRanges(te);
		
		// ranges holds start/end offset pairs. The table is looked up from the first start and the
		// last end.
		int endRange = ranges.length;
		ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[endRange - 1]);
        
		if(tnode == null) {//Range选择一段文本，点击插入列时tnode为空
			tnode = TableHelper.findTableContaining(model, ranges[0]);
			// When the selection lies inside text, the last end is stretched to the end of the
			// containing table. The ranges array is changed in place.
			ranges[endRange - 1] = tnode != null ? tnode.getEndOffset() : ranges[endRange - 1];
		}
		
        if(tnode == null)
            return;

        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
        if(!DocumentViewUtils.isPositionVisible(te.getSelectionStart(), te))
			return;
        
        int mode = EditorHelper.getCellAlignment(model);
		if(mode == 3 || mode == 4) {
			te.getNotifier().showWarning("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
			return;
		}
		
        boolean rtl = tnode.getStyle().getDirection() == 1;
		
		ArrayList cells = tnode.getShapes();
        
        int len = cells.size(), endu;
        for(int i = 0; i < len; i++) {
            endu = ((ContainerNode)cells.get(i)).getSlotCount();
            // Unlike insertColumn, count is not added here. A row is refused only when it already
            // has 64 or more cells.
            if(endu >= 64 ) {
                MessageBox.show("w10306");
                return;
            }
        }
        
        PageLayout start = tnode.getPageAt(ranges[0], model);
        if(start == null) {
        	return;
        }
        
        // End offsets are exclusive, so one is subtracted to find the page holding the last
        // selected character. For a collapsed selection the start page is reused.
        PageLayout end = ranges[0] == ranges[1] ? start : tnode.getPageAt(ranges[1] - 1, model);
        if(end == null) {
        	return;
        }

        if(BorderResolver.confirmAndRestore(te))
        	return;

        // "oriented" chooses the first row of the start page or the last row of the end page as
        // the insertion row.
        int nextRow = oriented ? start.getNode().getStartIndex() : end.getNode().getEndIndex() - 1;

        te.beginEdit() ;
        te.endEdit();
        
        // result[0] is the row index and result[1] the side flag. Both are used for collecting
        // controls and for reinserting them.
        Object[] result = ContentControls.computeCaretPosition(model, tnode, ranges, rtl ? !oriented : oriented, false);
        ArrayList controls = ContentControls.getControlsForRows(model, tnode, (Boolean)result[1], (Integer)result[0], false);
        long[] inserted = RangeEditor.insertCells(te, model, tnode, nextRow, count, rtl ? !oriented : oriented);
		ContentControls.reinsertControlsInRows(te, tnode, (Boolean)result[1], controls, false);
		ContentControls.updateControlRange(model, ranges[0], 1, 0);
		
		inserted = BorderResolver.compactRanges(inserted);        
        ObjectStyle style = tnode.getStyle();
        if(style.getMode() != 1) {
			if(style.getMode() == 4) {
				// Here the cursor can be null. In that case the table's own width is used as the
				// target total.
				if(!style.isFixed() && CursorFinder.findCursor(tnode, te) != null) {
					float space = CursorFinder.findCursor(tnode, te).getOffsetWidth();
					ObjectStyle tstyle = tnode.getStyle();
					if(CursorFinder.findCursor(tnode, te).getStyle().getKind() == 5 &&
							tnode.getWidth() > space) {
						tstyle.setWidth(space);
					} else {
						RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
					}
				} else if(CursorFinder.findCursor(tnode, te) == null) {
					RangeEditor.normalizeTotals(tnode, tnode.getWidth());
				} else {
						RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
				}
			} else {
				// This branch calls findCursor without a null check.
				RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
			}
        }
		
        String name = oriented ? "插入列" : "在右侧插入列";
        AutoSumHelper.deselectNonDataObjects(te, false);
        
        model.invalidate();
        
        te.syncView();
        te.getSelectionModel().setSelecting(true);
        te.getSelectionModel().setAnchor(inserted[0], false);
        te.getSelectionModel().setSelecting(false);
        te.getSelectionModel().setRanges(inserted);
        te.setActionName(name);
        notifyChange(te, 15);
	}

	@Override
	public void insertCell(TextEditor te, boolean inLine) {
		//动作不可用时直接返回
		if( !te.getAppContext().getActionManager().isEnabled3(196))
			return;
		
		if(!isAllowed(te, 1023))
			return;
		
		DocumentModel model = te.getModel();
        
		long[] ranges = BorderResolver.getSelectionRanges(te);
		ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[ranges.length - 1]);
		
        if(tnode == null) {
            return;
        }
        
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
		
		long start = te.getSelectionStart();
		
		if(!DocumentViewUtils.isPositionVisible(start, te))
			return;
		
		boolean wholeRow = false;
		if(inLine) {
			int i;
			if(ranges[0] != ranges[1])
				for(i = ranges.length - 1; i >= 0; i -= 2) {
					int s = tnode.getPageAt(ranges[i - 1], model).getIndex();
					int e = tnode.getPageAt(ranges[i] - 1, model).getIndex();
		            
		            if(e - s + tnode.getContainerAt(ranges[i - 1], model).getSlotCount() >= 64) {
		                MessageBox.show("w10306");
		                return;
		            }
				}
			else {
				if(tnode.getContainerAt(te.getSelectionModel().getCaretOffset(), model).getSlotCount()
						>= 64) {
	                MessageBox.show("w10306");
	                return;
				}
			}
		} else {
			// Type 1 expands the insert to whole rows. Type 2 is refused with a message. Any other
			// type inserts cells normally.
			int type = AutoSumHelper.classifyRangeOperation(te, tnode, ranges);
			
			if(type == 1) {
				wholeRow = true;
			} else if(type == 2) {
                MessageBox.show("w10069");
                return;
            }
		}
		
        if(BorderResolver.confirmAndRestore(te))
        	return;
        
        te.beginEdit();
        te.endEdit();
    	
		// The span mapping is taken before the structure changes, so the border update further
		// down still sees the original selection shape.
		int[][] info = RangeEditor.mapRangesToSpans(model, tnode, ranges);
		
		ArrayList controls = null;
		long[] ranges2 = null;
        if(wholeRow) {
        	//将选择区域扩大到整行
        	PageLayout start1 = tnode.getPageAt(ranges[0], model);
    		int cs = start1.getNode().getFirstColumn();
    		// For a collapsed selection the start offset itself is used. Otherwise the exclusive
    		// end minus one gives the last selected cell's page.
    		int ce = tnode.getPageAt(ranges[0] == ranges[1] ? ranges[0] : ranges[1] - 1, model).getNode().getLastColumn();
        	
    		int rowStart = start1.getCellInfo().getIndex();
    		int rowEnd = 0;
    		if(ranges.length == 2) {
    			rowEnd = rowStart;
    		} else {
    			ContainerNode cell = tnode.getContainerAt(ranges[ranges.length - 1] - 1, model);
    			rowEnd = cell.getIndex();
    		}

    		controls = ContentControls.getRowControls(model, tnode, true, rowEnd);
    		
    		int s = EditorHelper.getStyleIndex(start);
    		
    		ArrayList bookmarks = null;
    		// Only while IME is active and the style index is not 5, the bookmark around the end
    		// of the last affected row is recorded. The command stops if that range fails the
    		// guard check.
    		if (te instanceof DocumentPane && ((DocumentPane)te).isImeActive() && s != 5) {
    			long pos = tnode.getItemAt(rowEnd).getEndOffset();
				if (!DocumentGuard.checkRange(((DocumentPane)te), pos - 1, pos)) {
					return ;
				}
				
    			DocumentGuard docGuard = ((DocumentPane)te).getDocumentGuard();
    			if(tnode.getItemAt(tnode.getFlipCount() - 1).containsOffset(start)) {
					bookmarks = docGuard.getRangeMarkers(pos, true);
	    			if (bookmarks != null) {
	    				// Positions 2 and 3 keep the bookmark's absolute start and end before
	    				// removal, next to its two position handles.
	    				bookmarks.add(Long.valueOf(model.getPositions().getPosition((Integer) bookmarks.get(0) )));
	    				bookmarks.add(Long.valueOf(model.getPositions().getPosition((Integer) bookmarks.get(1) )));
	    			}
    			}
    		}

    		RangeEditor.removeRange(model, ranges, true);
    		
    		if (bookmarks != null) {
    			long pos1 = (Long) bookmarks.get(2);
    			long pos2 = (Long) bookmarks.get(3);
    			
    			long bkStart = model.getPositions().getPosition((Integer) bookmarks.get(0) );
    			long bkEnd = model.getPositions().getPosition((Integer) bookmarks.get(1) );

    			// Example: the bookmark spanned 10 to 14 and now spans 10 to 20. Then rlt = 10 - 4
    			// = 6 and its start moves to 16, so it keeps its old length at the end.
    			long rlt = bkEnd - bkStart - (pos2- pos1 );
    			
    			if (rlt > 0) {
    				model.getPositions().setPosition((Integer) bookmarks.get(0), pos1 + rlt); 
    			}
    			
    		}
    		
    		// Two entries per row from rowStart to rowEnd. Each pair runs from column cs's start
    		// to column ce's end, which reselects the rectangle in the rebuilt rows.
    		ranges2 = new long[2 * (rowEnd - rowStart + 1)];
    		for (int i = rowStart, j = 0; i <= rowEnd; i++, j += 2) {
    			ranges2[j] = tnode.getCellNode(i, cs).getStartOffset();
    			ranges2[j + 1] = tnode.getCellNode(i, ce).getEndOffset();
    		}
        		
			ContentControls.insertControlsAt(te, tnode, true, controls, rowEnd, false);
			ContentControls.updateControlRange(model, ranges[0], 1, 0);
			
        	int[] borderInfo = tnode.getStyle().getFlags();
    		// Borders are reapplied only for flag values 1 to 105. This check runs again after the
    		// branch with selection details.
    		if (borderInfo[0] <= 105 && borderInfo[0] > 0) {
    			BorderApplier.applyToSelectionRange(te, tnode, borderInfo, false, null, false);
    		}
        } else {
			Object[] result = ContentControls.computeCaretPosition(model, tnode, ranges, true, false);
			controls = ContentControls.getControlsForRows(model, tnode, (Boolean)result[1], (Integer)result[0], false);
			
			ranges2 = RangeEditor.applyRowEdit(te, model, ranges, inLine);
	        RangeEditor.normalizeTotals(tnode, CursorFinder.findCursor(tnode, te).getOffsetWidth());
	        
			ContentControls.reinsertControlsInRows(te, tnode, true, controls, false);
			ContentControls.updateControlRange(model, ranges[0], 1, 0);
        }
        
		AutoSumHelper.deselectNonDataObjects(te, false);
    	
    	int[] borderInfo = tnode.getStyle().getFlags();
		if (borderInfo[0] <= 105 && borderInfo[0] > 0) {
			int count = info.length;
			int num = info[0][2] - info[0][1] + 1;
			int mode = inLine ? 3 : 2;
			// The descriptor carries the first span's row and its column range. Example: columns 2
			// to 4 give num = 3, and count is the number of spans.
			int[] selection = new int[] {20010, mode, info[0][0], info[0][1], count, num};
			BorderApplier.applyToSelectionRange(te, tnode, borderInfo, false, selection, false);
		}
        
        model.invalidate();
        
        te.syncView();
        if(ranges2 != null) {
	        te.getSelectionModel().setSelecting(true);
	        te.getSelectionModel().setAnchor(ranges2[0], false);
	        te.getSelectionModel().setSelecting(false);
	        te.getSelectionModel().setRanges(ranges2);
        }
        
        te.setActionName("插入单元格");
        notifyChange(te, 15);
	}

	@Override
	public void deleteTable(TextEditor te) {
		if(!isAllowed(te, 1023))
			return;
		
		DocumentModel model = te.getModel();
		long[] ranges = BorderResolver.getSelectionRanges(te);
		
        ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[ranges.length - 1]);
        
		if(tnode == null) {
			return;
		}
		
		AppContext2 ac = te.getAppContext();
		ShapeNode flt = (ShapeNode)tnode.getParent();
		
		int type = te.getActionType();		
		// Action type 14 takes a separate delete path and skips every lock and control check
		// below.
		if(type == 14) {
			TextFormatUtils.deleteSelectedTable(te);
			TextFormatUtils.refreshOutline(ac);
			return;
		}

		te.beginEdit();
		te.endEdit();
		
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
		long end = tnode.getEndOffset();
		long start = tnode.getStartOffset();
		
		if(!DocumentViewUtils.isPositionVisible(start, te))
			return;
		
		ArrayList controls = ContentControls.getControlsInRangeOf(model, tnode);

		boolean rv = DocumentViewUtils.isFeatureEnabled(ac);
		
		SdtController sdt = ContentControls.getFormStore(model);
		if (sdt != null) {
			ShapeElement[] elements = sdt.getControlsIn(tnode.getStartOffset(), tnode.getEndOffset(), false);
			if (elements != null) {
				for (int i=0; i<elements.length;i++) {
					ShapeElement formEle = elements[i];
					if (formEle != null && formEle.isFlag1()) {
						// A flagged form control inside the table cancels the delete unless the
						// feature is enabled.
						if (!rv) {
							return ;
						}
					}
				}
			}
		}
		
		RangeEditor.cutRange(te, tnode);
		if(flt != null && ac != null && ac.getActionManager() != null) {
			ActionManager am = ac.getActionManager();
			// A flag of -1 is treated as 0 before the parent's state is selected in action 1130.
			// All states are cleared first, so only one stays selected.
			int mat = flt.getStyle().getFlags()[0];
			if(mat == -1) {
				mat = 0;
			}
			am.setSelectedState(1130, -1, false);
			am.setSelectedState(1130, mat, true);
		}
		StylePanel2.refreshTaskPane(ac);
		ContentControls.reinsertControls(te, controls);
		ContentControls.updateControlRange(model, start, 1, 0);
		AutoSumHelper.deselectNonDataObjects(te, true);
        te.syncView();
        // After the cut the caret is put at the table's old start offset. Under IME the guard
        // marks are reset to that empty position.
        te.getSelectionModel().setCaretOffset(start, false) ;
        
        if (te instanceof DocumentPane && ((DocumentPane)te).isImeActive() ) {
        	((DocumentPane)te).getDocumentGuard().clearMarks();
			((DocumentPane)te).getDocumentGuard().markRange(te.getSelectionStart(), te.getSelectionStart()) ;
		}
        te.setActionName("删除表格");
        notifyChange(te, 15);
	}
	
	@Override
	public void deleteTableSilently(TextEditor te) {
		if(!isAllowed(te, 1023))
			return;
		
		DocumentModel model = te.getModel();
		long[] ranges = BorderResolver.getSelectionRanges(te);
		
        ShapeNode tnode = BorderResolver.findTable(model, ranges[0], ranges[ranges.length - 1]);
        
		if(tnode == null) {
			return;
		}
		
		AppContext2 ac = te.getAppContext();
		
		int type = te.getActionType();		
		if(type == 14) {
			TextFormatUtils.deleteSelectedTable(te);
			TextFormatUtils.refreshOutline(ac);
			return;
		}

		// Unlike deleteTable, beginEdit has no endEdit here. There is also no action-state,
		// task-pane or action-name update.
		te.beginEdit();
		
        if(tnode.getStyle().isLocked()) {
			MessageBox.show("w11070");
			return;
        }
        
		long end = tnode.getEndOffset();
		long start = tnode.getStartOffset();
		
		if(!DocumentViewUtils.isPositionVisible(start, te))
			return;
		
		ArrayList controls = ContentControls.getControlsInRangeOf(model, tnode);

		boolean rv = DocumentViewUtils.isFeatureEnabled(ac);
		
		SdtController sdt = ContentControls.getFormStore(model);
		if (sdt != null) {
			ShapeElement[] elements = sdt.getControlsIn(tnode.getStartOffset(), tnode.getEndOffset(), false);
			if (elements != null) {
				for (int i=0; i<elements.length;i++) {
					ShapeElement formEle = elements[i];
					if (formEle != null && formEle.isFlag1()) {
						if (!rv) {
							return ;
						}
					}
				}
			}
		}
		
		RangeEditor.cutRange(te, tnode);
		
		ContentControls.reinsertControls(te, controls);
		ContentControls.updateControlRange(model, start, 1, 0);
		AutoSumHelper.deselectNonDataObjects(te, true);
        te.syncView();
        te.getSelectionModel().setCaretOffset(start, false) ;
        
        if (te instanceof DocumentPane && ((DocumentPane)te).isImeActive() ) {
        	((DocumentPane)te).getDocumentGuard().clearMarks();
			((DocumentPane)te).getDocumentGuard().markRange(te.getSelectionStart(), te.getSelectionStart()) ;
		}
        notifyChange(te, 15);
	}

}
