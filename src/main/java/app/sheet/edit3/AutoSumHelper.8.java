package app.sheet.edit3;

import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.TextContent;
import app.text.layout3.DrawObjectFactory;
import app.editor.layout.LayoutRangeUtil;
import app.style2.TextEditUtil;
import app.sheet.edit4.RangeEditor;
import app.sheet.edit4.SegmentChange;
import app.layout.flow.ContainerBox;
import app.layout.flow.GeometryUtil;
import app.format.border.TableMenuHandler2;
import app.layout.align.BorderApplier;
import app.sheet.table.TableLayoutDialog;
import app.border2.BorderResolver;
import app.border2.CalcContext;
import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.text.model.doc.DocumentModel;
import app.text.model.doc.TextEvent;
import app.text.model.doc.TextRun;
import app.text.model.geom.Bounds;
import app.text.model.geom.LayoutNode;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.text.view.select.SelectionInfo;
import app.layout.pagestate.PageStateExtended;

import java.util.ArrayList;

import javax.swing.JComponent;

// Table editing helpers: row insertion, cell spacing, range classification
// and repaint handling.
public class AutoSumHelper {

    /** Flag set through setUpdateSuppressed */
    public static boolean enabled = false;
    /** True while the confirmation prompt of confirmSheetFlag is suppressed */
    private static boolean initialized = false;
    
    
    public static void copySelectionAsText(TextEditor editor) {
		AppContext2 appContext = editor.getAppContext();
		if (appContext == null) {
			return;
		}
		
		TextContent textObject = getSingleSelectedData(editor.getShapeMediator().getSelectedObjects());
		long selBegin = textObject.getStartOffset();
		long selEnd = textObject.getEndOffset();
		long selCount = selEnd - selBegin;
		int limit = 1;
		
		if (selCount > 1) {
			String text = "*";
			byte type = BorderApplier.detectDelimiterInRange(editor, selBegin, selEnd);
			if (type == 3) {
				Object object = appContext.getOptions().getOption(0, 73, 6);
				text = object == null ? "*" : (String) object;
			} else if (type == 1) {
				text = "\t";
			} else if (type == 2) {
				text = ",";
			} else if (type == 4) {
				text = " ";
			} else {
				text = "\n";
			}

			char ch = text.charAt(0);
			if (ch == '\n' || ch == '\r') {
				limit = 1;
			} else {
				limit = TableTextConverter.countLinesBetween(editor, ch, selBegin, selEnd);
			}
			int pageLineNum = TableTextConverter.countWrappedLines(editor, selBegin, selEnd, limit, ch);
			TableTextConverter.insertTableFromText(editor, selBegin, selCount, ch, pageLineNum, limit, false);
		} else {
			appContext.getDispatcher().doSpecial(6, 191, -1, editor);
		}
	}
    
    /**
	 * Executes the insert row command in text table
	 * @param editor the associated text editor object
	 * @param object the number of rows to insert, as an Integer
	 */
	public static void insertRows(TextEditor editor, Object object) {
		if (!editor.getCommandHandler().checkCommand(editor, 0)) {
			return;
		}
		editor.beginUpdate();
		editor.lockView();
		// The table is found at one offset before the paragraph start found from the cursor with
		// -2.
		long mark = EditorHelper.findParagraphStart(editor.getDocument(), editor.getSelection().getCursor(), -2) - 1L;
		ShapeNode ss = TableHelper.getTableAt(mark, editor.getDocument());
		// Rows are inserted after the current last row, so index is the position of the first new
		// row once insertLines has run.
		int index = ss.getItemCount();
		int count = ((Integer)object).intValue();
		RangeEditor.insertLines(editor, ss, index - 1, count, false);
		editor.endUpdate();
		// A single new row is selected from its start to its end; several new rows are selected
		// from the start of the first to the end of the last, index through index + count - 1.
		if (count == 1) {
			ContainerNode container = ss.getItemAt(index);
			editor.getSelection().setSelectedRanges(
					new long[] {container.getStartOffset(), container.getEndOffset()}, 0);
		} else {
			editor.getSelection().setSelectedRanges(
					new long[] {ss.getItemAt(index).getStartOffset(), ss.getItemAt(index + count - 1).getEndOffset()}, 0);
		}		
		editor.showStatus("\u63d2\u5165\u884c");
		// Runs only after endUpdate, so the update batch is closed before the follow-up command.
		editor.getCommandHandler().runCommand(editor, 15);
	}
	
	/**
	 * Opens the table layout dialog for selection types 30 and 32,
	 * otherwise applies the command state of the editor
	 * @param editor the associated text editor object
	 */
	public static void openCustomDialog(TextEditor editor) {
		int selectionType = editor.getSelectionInfo().getType();
		if (selectionType == 30 || selectionType == 32) {
			ShapeNode tTable = TableHelper.getTableAt(
					EditorHelper.findParagraphStart(editor.getDocument(), 
							editor.getSelection().getCursor(), -2) - 1L, editor.getDocument());
			if (tTable != null && tTable.getInfo().isBlocked()) {
				MessageBox.showMessage("w11070");
				return;
			}
			
			if (!BorderResolver.confirmAndRestore(editor)) {
				AppContext2 appContext = editor.getAppContext();
				if (appContext == null) {
					editor.getDocument().refresh();
					return;
				}
				new TableLayoutDialog(appContext.getTableHost(), true, 
						(TableMenuHandler2) appContext.getDispatcher().getMethods(6));
				editor.getDocument().refresh();
			}
		} else {
			editor.getCommandHandler().applyCommandState(editor, true);
		}
	}
	
	/**
     * Judges whether the layout containing the first offset begins at the second offset
     * @param editor the associated text editor object
     * @param off1 the text offset whose layout is checked
     * @param off2 the expected starting offset
     * @return if the layout begins at the specified position
     */
    public static boolean isRangeEndingAt(TextEditor editor, long off1, long off2) {
        ShapeNode shapeNode = TableHelper.getTableAt(off1, editor.getDocument());
        if (shapeNode == null) {
            return false;
        }
        return shapeNode.findLayoutAt(off1, editor.getDocument()).getStartOffset() == off2;
    }
    
    /**
     * Select the cells within the specified area
     * @param editor the associated text editor object
     * @param startRow the starting row of the area
     * @param startColumn the starting column of the area
     * @param endRow the ending row of the area
     * @param endColumn the ending column of the area
     * @param shapeNode the specified ShapeNode object
     */
    public static void selectCellRange(TextEditor editor, int startRow, int startColumn, int endRow, int endColumn, ShapeNode shapeNode) {
        PageLayout layout = shapeNode.getLayoutAt(startRow, startColumn);
        PageLayout layout2 = shapeNode.getLayoutAt(startRow, endColumn);
        int level1 = layout.getRange().getFirstIndex();
        int level2 = layout2.getRange().getLastIndex();
        
        // Two offsets per row: the start of the first cell and the end of the last cell in the
        // column span.
        long[] ranges = new long[(endRow - startRow + 1) * 2];
        int count = 0;
        for (int level = startRow; level <= endRow; level++) {
            int first = shapeNode.getItemAt(level).getIndex3();
            int last = shapeNode.getItemAt(level).getRows();
            // The column indexes come from the layouts in startRow; in a row whose cells do not
            // reach them, each one falls back to that row's first or last index (e.g. level1 = 4
            // with first 0 and last 2 becomes 0).
            ranges[count++] = shapeNode.getCellLayout(level, (level1 < first || level1 > last ? first : level1)).getStartOffset();
            ranges[count++] = shapeNode.getCellLayout(level, (level2 < first || level2 > last ? last : level2)).getEndOffset();
        }
        // The cursor goes to the start of the first row's range before the ranges are set.
        editor.getSelection().setCursor(ranges[0]);
        editor.getSelection().setSelectedRanges(ranges, 0);
    }
    
    /**
     * Applies the spacing values of the layout's ranges that overlap the model
     * @param layout the PageLayout object whose ranges are processed
     * @param model the document model receiving the attributes
     * @param flag for 1..3 and 5..7 values below 6 are raised to 6, otherwise values up to 6 are cleared
     */
    public static void layoutCellSpacing(PageLayout layout, DocumentModel model, int flag) {
    	CellFormat tableFormat = model.getCellFormat();
        AttributeSet2 attributeSet = new AttributeSet2();
        
        ArrayList children = layout.getChildren();
        int sz = children.size();
        // Children are walked from last to first; segments that do not overlap the model are
        // skipped.
        for (int i = sz - 1; i >= 0; i--) {
        	FtRangeAttr segment = (FtRangeAttr) children.get(i);
            if (segment.countOverlaps(model) == 0) {
            	continue;
            }
            
            float width = tableFormat.getMeasure(segment);
            float height = tableFormat.getMeasureB(segment);
            // For flags 1 to 3 and 5 to 7 both measures are raised to at least 6 (4.5 becomes 6, 8
            // stays 8); any other flag, 4 included, clears values of 6 or less to 0 and keeps
            // larger ones.
            if ((flag > 0 && flag < 4) || (flag >= 5 && flag <= 7)) {
            	if (width < 6.0F) {
            		tableFormat.setMeasure(attributeSet, 6.0F);
            	} else {
            		tableFormat.setMeasure(attributeSet, width);
            	}
            	if (height < 6.0F) {
            		tableFormat.setMeasureB(attributeSet, 6.0F);
            	} else {
            		tableFormat.setMeasureB(attributeSet, height);
            	}
            } else {
            	if (width <= 6.0F) {
            		tableFormat.setMeasure(attributeSet, 0.0F);
            	} else {
            		tableFormat.setMeasure(attributeSet, width);
            	}
            	if (height <= 6.0F) {
            		tableFormat.setMeasureB(attributeSet, 0.0F);
            	} else {
            		tableFormat.setMeasureB(attributeSet, height);
            	}
            }
            // The same AttributeSet2 is reused for every segment; each pass overwrites both
            // measures before it is applied.
            model.applyAttributes(segment.getStartPos(), segment.getEndPosIn(model), attributeSet);
        }
    }
    
    /**
     * Cleans the data segment borders within the specified cells
     * @param table the ShapeNode object containing the offsets
     * @param offsets the array for the offset list
     */
    public static void clearSpanBorders(ShapeNode table, long[] offsets) {
        DocumentModel model = table.getModel();
        CellFormat tableFormat = model.getCellFormat();
        long startoff;
        long endoff;
        if (!model.hasRecords()) {
            return;
        }

        long lastoff = 0;
        for (int i = 0; i < offsets.length; i++) {
            // Offsets below lastoff lie in a row already cleared and are skipped, so each row is
            // cleared only once when offsets are ascending.
            if (offsets[i] < lastoff) {
                continue;
            }

            ContainerNode itemContainer = table.findItemAt(offsets[i], model);
            if (itemContainer == null) {
                continue;
            }
            startoff = itemContainer.getStartOffset();
            endoff = itemContainer.getEndOffset();
            
            // The row is cleared as a whole only when its last record has placeholder ids and the
            // record at the offset has none or its first value is not 12.
            if (tableFormat.getPlaceholderIds(model.getRecordAt(endoff - 1)) != null) {
            	int[] ids = tableFormat.getPlaceholderIds(model.getRecordAt(offsets[i]));
            	if (ids == null || tableFormat.getRecordValue(ids, 0) != 12) {
                    AttributeSet2 attributeSet = new AttributeSet2();
                    tableFormat.setIntArray(attributeSet, null);
                    table.getModel().setRangeAttributes(startoff, endoff - startoff, attributeSet);
                    lastoff = endoff;
            	}
            } else {
            	PageLayout layout = table.findLayoutAt(offsets[i], model);
            	startoff = layout.getStartOffset();
            	endoff = layout.getEndOffset();
    	        // In the other branch only a layout of length 1 is cleared, so wider cells keep
    	        // their borders.
    	        if (endoff - startoff == 1) {
	                AttributeSet2 attributeSet = new AttributeSet2();
	                tableFormat.setIntArray(attributeSet, null);
	                table.getModel().setRangeAttributes(endoff, endoff - startoff, attributeSet);
    	        }
            }
        }
    }
    
    /**
     * Judges whether the offset lies outside every range of the editor's range array
     * @param editor the associated text editor object
     * @param off the specified text offset
     * @return true if no range contains the offset
     */
    public static boolean isOutsideRanges(TextEditor editor, long off) {
        long[] offsets = editor.getRangeArray();
        // offsets[0] is read as the highest pair index to test, so pairs from index offsets[0]
        // down to 0 are scanned; each pair holds [start, end) and a pair whose end equals off does
        // not contain it.
        for (int i = (int) offsets[0]; i >= 0; --i) {
            if ((offsets[2 * i] <= off) && (offsets[2 * i + 1] > off)) {
               return false;
            }
        }
        return true;
    }
    
    /**
     * Updates the content of the status bar
     * @param appContext the passed AppContext2 object
     * @param editor the specified text editor object
     */
    public static void updateStatusBar(AppContext2 appContext, TextEditor editor) {
        if (appContext == null) {
            return;
        }
        
        // The status bar is cast to JComponent for the visibility check; a hidden bar is not
        // updated.
        if (appContext.statusBar == null || !((JComponent) appContext.statusBar).isVisible()) {
            return;
        }
        
        if (editor == null) {
            appContext.statusBar.setLeftText("");
            appContext.statusBar.setRightText("");            
        } else {
            // With a range array present the caret offset is taken one before the cursor.
            long loc = editor.getRangeArray() == null ? 
                    editor.getSelection().getCursor() : editor.getSelection().getCursor() - 1;
            CalcContext.setCaretOffset(editor, loc);
        }
    }
    
    /**
     * Judges the operation range type
     * @param editor the specified text editor object
     * @param shNodeape the specified ShapeNode object
     * @param ranges the specified range list
     * @return 2 when every range starts in a continued layout,
     * 1 when the ranges cannot be handled as one block, 0 otherwise
     */
    public static int classifyRangeOperation(TextEditor editor, ShapeNode shNodeape, long[] ranges) {
        int RowRange = 0;
        int ColRange = 0;

        int j = 0, k = 0;

        int len = ranges.length;
        PageLayout layout = shNodeape.findLayoutAt(ranges[0], 
        		shNodeape.getModel());
        // The loop returns 2 only when every start offset, stepping by pairs, lies in a continued
        // layout; one layout that is not continued ends the loop and falls through to the other
        // checks.
        for ( ; j < len && shNodeape.findLayoutAt(ranges[j],
                shNodeape.getModel()).isContinued(); 
                j += 2) {
            if (j == len - 2) {
                return 2;
        	}
        }
        
        // A selection reaching past the first layout is acceptable only when it covers a complete
        // block; otherwise it is classified as 1.
        if (layout.getEndOffset() < ranges[len - 1]
        		&& !isCompleteBlock(editor, ranges, shNodeape, false)) {
            return 1;
        }

        for (j = 0; j < len; j += 2) {
            layout = shNodeape.findLayoutAt(ranges[j],
                    shNodeape.getModel());
            RowRange = layout.getRange().getFirstIndex();
            while (true) {
                if (layout.isVisible()) {
                    return 1;
                }
                
                if (ranges[j + 1] <= layout.getEndOffset()) {
                    if (layout.isContinued()) {
                        // A continued layout takes its column index from the previous layout, so
                        // the span ends at the column of the layout it continues.
                        ColRange = layout.getPrevious().getRange().getLastIndex();
                    } else {
                        ColRange = layout.getRange().getLastIndex();
                    }
                    break;
                }
                layout = layout.getNext();
            }
        }
        
        // Every row from the last one down to the row of the selection end must
        // hold plain cells across the column span
        ContainerNode container = shNodeape.findItemAt(
                ranges[0] == ranges[1] ? ranges[0] : ranges[len - 1] - 1, shNodeape.getModel());
        k = container.getRowNumber();
        // Rows are walked from the last one down to the row holding the selection end; any
        // missing, continued or visible cell on the way makes the whole range a non-block
        // operation.
        for (j = shNodeape.getFlipCount() - 1; j >= k; j--) {
            layout = shNodeape.getCellLayout(j, RowRange);
            while (true) {
                if (layout == null || layout.isContinued() || layout.isVisible()) {
                    return 1;
                }
                
                // RowRange is advanced in place, so after the first row it already equals ColRange
                // and later rows check only that one column.
                if (RowRange >= ColRange) {
                    break;
                }
                layout = layout.getNext();
                RowRange++;
            }
        }
        return 0;
    }
    
	/**
	 * Shows the confirmation prompt when needed and stores whether it is suppressed afterwards
	 * @param flag whether further prompts are suppressed
	 * @param editor the associated text editor
	 * @param off the specified position offset, or -1 for the cursor
	 * @return false if the prompt was answered with 2
	 */
    public static boolean confirmSheetFlag(boolean flag, TextEditor editor, long off) {
		int sub = 0;
    	// The prompt appears only while prompting is enabled, the document has records, prompts
    	// are not suppressed, and the offset, or the cursor when off is -1, lies outside a marker
    	// range.
    	if (BorderResolver.promptEnabled && editor.getDocument().hasRecords() &&
        		!initialized && !EditorHelper.isInMarkerRange(
        		editor.getDocument(), (off == -1 ? editor
        		.getSelection().getCursor() : off))) {
    		sub = MessageBox.showMessage("q21048");
        }
    	// The suppression state is written on every call, whether or not the prompt was shown.
    	if (!flag) {
    		initialized = false;
    	} else {
    		initialized = true;
    	}
    	// Returns true when no prompt was shown, since sub then stays 0.
    	return sub != 2;
    }
    
    /**
     * Reset the confirmation dialog flag
     */
    public static void resetPromptFlag() {
        initialized = false;
    }
    
    /**
     * Judges whether there is a cell at the specified location
     * @param model the specified model object to judge
     * @param off the specified text offset
     * @return whether there is a cell
     */    
    public static boolean hasCellAt(DocumentModel model, long off) {
        if (!DocumentViewUtils.hasListItems(model)) {
            return false;
        }
        
        ShapeNode shapeNode = TableHelper.getTableAt(off, model);
        if (shapeNode != null) {
            return true;
        }
        return false;
    }
    
	/**
	 * Judges whether the last cells of all rows share the same record type, which must be 1 or 2
	 * @param tTable the table to check
	 * @return the result of the check
	 */
	public static boolean allRowsSameType(ShapeNode tTable) {
		DocumentModel model = tTable.getModel();
		CellFormat tableFormat = model.getCellFormat();
		int topcnt = tTable.getItemCount();
		// The record type of the first row's last cell sets the reference; only types 1 and 2 are
		// accepted.
		ContainerNode rowBox = tTable.getItemAt(0);
		int[] IDs = tableFormat.getPlaceholderIds(model
				.getRecordAt(rowBox.getChildAt(rowBox.getChildCount() - 1).getStartOffset()));
		int firstType = tableFormat.getRecordValue(IDs, 0);
		if (firstType != 2 && firstType != 1) {
			return false;
		}
		
		for (int i = 1; i < topcnt; i++) {
			rowBox = tTable.getItemAt(i);
			IDs = tableFormat.getPlaceholderIds(model
					.getRecordAt(rowBox.getChildAt(rowBox.getChildCount() - 1).getStartOffset()));
			int type = tableFormat.getRecordValue(IDs, 0);
			if (type != firstType) {
				return false;
			}
		}
		return true;
	}
	
	/**
     * Keeps only the ranges that lie within the bounds of the table
     * @param table the ShapeNode object giving the bounds
     * @param selRanges the array containing all selected offsets
     * @return the filtered offset array
     */
    public static long[] clipRangesToBounds(ShapeNode table, long[] selRanges) {
        int count = selRanges.length;
        // The result starts with room for two pairs and grows by four entries when full.
        long[] offsets = new long[4];

        long startOffset = table.getStartOffset();
        long endOffset = table.getEndOffset();

        int k = 0;
        for (int i = 0; i < count; i += 2) {
            // A pair is kept only when it lies wholly inside the table's start and end offsets.
            if (selRanges[i] < startOffset || selRanges[i + 1] > endOffset) {
                continue;
            }

            if (k == offsets.length) {
                long[] temp = new long[k + 4];
                System.arraycopy(offsets, 0, temp, 0, k);
                offsets = temp;
            }
            offsets[k] = selRanges[i];
            offsets[k + 1] = selRanges[i + 1];
            k += 2;
        }
        
        // A full buffer is returned directly; otherwise it is trimmed to the k entries used, and
        // an empty array when nothing fits.
        if (k == offsets.length) {
            return offsets;
        }

        long[] temp = new long[k];
        System.arraycopy(offsets, 0, temp, 0, k);
        return temp;
    }
    
    /**
     * Deselects the selected objects that hold no text content and selects the focused object
     * @param editor the associated text editor object
     * @param flag when true the current selection is kept
     */
	public static void deselectNonDataObjects(TextEditor editor, boolean flag) {
		if (editor.getMode() == 14) {
			return;
		}

		ISolidObject[] days = editor.getShapeMediator().getSelectedObjects();
		if (days != null && !flag) {
			int sz = days.length;
			// Objects with no TextContent are deselected together with their root parent.
			for (int i = 0; i < sz; i += 1) {
				if (!(days[i].getDataByPointer() instanceof TextContent)) {
					editor.getShapeMediator().deSelect(days[i]);
					ISolidObject dParent = ShapeObjectUtils.getRootParent(days[i]);
					if (dParent != null) {
						editor.getShapeMediator().deSelect(dParent);
					}
				}
			}
		}

		if (editor.getFocusedObject() != null) {
			ISolidObject focsObj = editor.getFocusedObject().getSolidObject();
			// The focused object is selected only when it is not selected already and is not of
			// type 23.
			if (!focsObj.isSelected() && focsObj.getObjectType() != 23) {
				focsObj.setSelected(editor.getShapeMediator().getView(), true);
				editor.getShapeMediator().synchronizeState(focsObj);
			}
		}
	}
	
	/**
	 * Gets the table cell object that is currently selected
	 * @param days any selected object that may contain table cell
	 * @return the text content of the only selected object, or null
	 */
	public static TextContent getSingleSelectedData(ISolidObject[] days) {
		TextContent dataObj = null;
		// Exactly one selected object is required; an object of type 22 is replaced by its
		// selected children and the first child is examined.
		if (days.length == 1) {
			if (days[0].getObjectType() == 22) {
				days = ShapeObjectUtils.getSelectedChildren(days);
			}
			if (days != null && days[0].getDataByPointer() instanceof TextContent) {
				dataObj = (TextContent) days[0].getDataByPointer();
			}
		}
		return dataObj;
	}
    
    /**
     * Adjusts the cursor for new selection range
     * @param editor the associated text editor object
     * @param selStart the text offset for selection beginning
     * @param selEnd the text offset for selection ending
     * @param reset whether to go on when the selection ranges are not collapsed
     */
    public static void updateSelectionCursor(TextEditor editor, long selStart, long selEnd, boolean reset) {
    	long[] ranges = BorderResolver.getSelectionRanges(editor);
		// Returns early on empty ranges, or on non-collapsed ranges when reset is false; null
		// ranges go on.
		if (ranges != null && (ranges.length == 0 || ranges[ranges.length - 1] > ranges[0] && !reset)) {
			return;
		}
    	
		SelectionInfo selectionInfo = editor.getSelectionInfo();
		ShapeNode shNodeape = selectionInfo.getActiveShape();
		if (selStart != selEnd) {
			repaintAffectedObjects(editor, selStart, selEnd);
			// The end offset is adjusted first and its result becomes the reset flag of the start
			// adjustment.
			adjustSpanAt(editor, selStart, false, adjustSpanAt(editor, selEnd, true, false, 0), selEnd);
		} else if (selectionInfo.isShapeMode() && shNodeape != null) {
			long endOffset = shNodeape.getEndOffset();			
			if (endOffset != selStart) {
				// A negative end offset makes the active shape's end unusable, so selStart is used
				// and reset is set to true.
				adjustSpanAt(editor, endOffset < 0 ? selStart : endOffset, endOffset < 0, false, 0);
			} else if (editor.getSelection().isCursorVisible()) {
				adjustSpanAt(editor, endOffset, true, false, 0);
			}
		} else if (!selectionInfo.isShapeMode()) {
			adjustSpanAt(editor, selEnd, true, false, 0);
		}
    }
    
    /**
     * Changes the highlighted row/column when the selection is changed by locating its cursor
     * @param view the associated document pane
     * @param off the offset for current selection
     * @param reset whether the shape mode is entered
     * 
     * @return the boolean value of result after cursor positioning
     */
    public static boolean moveCursorTo(DocumentPane view, long off, boolean reset) {
    	return adjustSpanAt(view, off, reset, true, 0);
    }
    
    /**
     * Changes the highlighted row/column when the selection is changed by locating its cursor
     * @param editor the associated text editor object
     * @param off the offset for current selection
     * @param reset whether the shape mode is entered
     * @param back when true only the first case is handled
     * @param caret the offset of current caret
     * 
     * @return the boolean value of result after cursor positioning
     */
	private static boolean adjustSpanAt(TextEditor editor, long off, boolean reset, boolean back, long caret) {
		DocumentModel model = editor.getDocument();
		ShapeNode ss = TableHelper.getTableAt(off, model);
		SelectionInfo selectionInfo = editor.getSelectionInfo();
		if (ss != null && ss.getShapes() != null && selectionInfo != null) {
			PageLayout layout = ss.findLayoutAt(off, model);
			long nbeg = layout.getStartOffset();
			// Only offsets at the last position of their layout are handled; the table at off - 1
			// decides whether shape mode is left or entered.
			if (layout.getEndOffset() == off + 1) {
				ShapeNode nSs = TableHelper.getTableAt(off - 1, model);
				if (nSs == null) {
					return false;
				}
				
				ShapeNode saveSS = selectionInfo.getActiveShape();
				if (nSs == ss || nSs.getStartOffset() < nbeg) {
					// Leaving shape mode fires a 2048 change on the table at the active shape's
					// end, then clears the mode and the active shape.
					if (!back && !reset && selectionInfo.isShapeMode() && saveSS != null) {
						long nOff = saveSS.getEndOffset();
						ShapeNode rss = TableHelper.getTableAt(nOff, model);
						TextEvent evt = model.createEvent(model, nOff,
								1, 2097152, 0);
						evt.addChange(new SegmentChange(rss, rss, -1, null, null, 2048));
						selectionInfo.setShapeMode(false);
						selectionInfo.setActiveShape(null);
						model.fireChangedUpdate(evt);
						// Each change that fires an event also calls endUpdate before returning
						// true.
						editor.endUpdate();
						return true;
					} else if (!back && !reset && !selectionInfo.isShapeMode()
							&& saveSS == null) {
						// Shape mode is entered only when the table after off is the one at the
						// caret and its layout holds the caret.
						ShapeNode rss = TableHelper.getTableAt(caret, model);
						ShapeNode sSs = TableHelper.getTableAt(off + 1, model);
						if (sSs != null && sSs != ss && rss == sSs) {
							PageLayout odPage = sSs.findLayoutAt(off + 1, model);
							if (odPage.getStartOffset() <= caret && odPage.getEndOffset() > caret) {
								TextEvent evt = model
										.createEvent(model, off + 1, 1, 2097152, 0);
								evt.addChange(new SegmentChange(
										sSs, sSs, -1, null, null, 1024));
								selectionInfo.setShapeMode(true);
								selectionInfo.setActiveShape(ss);
								model.fireChangedUpdate(evt);
								editor.endUpdate();
								return true;
							}
						}
					}
					return false;
				}
				
                CellFormat tableFormat = model.getCellFormat();
                TextRun run = model.getRunAt(off);
                // A run with negative visible rank or fill code toggles shape mode: reset enters
                // it with nSs active, otherwise it is left.
                if (tableFormat.getVisibleRank(run) < 0 || tableFormat.getFillCode(run) < 0) {                    	
                	if (reset) {
    					TextEvent evt = model.createEvent(model, off,
    							1, 2097152, 0);
    					evt.addChange(new SegmentChange(ss, ss, -1, null, null, 1024));
    					selectionInfo.setShapeMode(true);
    					selectionInfo.setActiveShape(nSs);
    					model.fireChangedUpdate(evt);
    					editor.endUpdate();
    				} else {
    					TextEvent evt = model.createEvent(model, off,
    							1, 2097152, 0);
    					evt.addChange(new SegmentChange(ss, ss, -1, null, null, 2048));
    					selectionInfo.setShapeMode(false);
    					selectionInfo.setActiveShape(null);
    					model.fireChangedUpdate(evt);
    					editor.endUpdate();
    				}
    				return true;
                }
                return false;
			}
			return false;
		} else {
			return false;
		}
	}
    
    /**
     * Repaints all objects affected by the specified range
     * @param editor the associated text editor object
     * @param selStart the text offset for selection beginning
     * @param selEnd the text offset for selection ending
     */
    private static void repaintAffectedObjects(TextEditor editor, long selStart, long selEnd) {
        SelectionInfo selectionInfo = editor.getSelectionInfo();
        
        // When both ends fall into the same node, repaint only if a repaint is pending
        LayoutNode body1 = GeometryUtil.findLayoutNode(editor, selStart, false);
        ContainerBox p1 = null;
        if (body1 != null) {
        	p1 = (ContainerBox) CursorFinder.findNodeAt(body1, selStart, false);
        	if (p1 == null) {
        		return;
        	}
        	if (LayoutRangeUtil.isOffsetInside(p1, false, selEnd)) {
            	ISolidObject[] days = editor.getShapeMediator().getSelectedObjects();
            	if (editor.getFocusedObject() == null && days != null && getSingleSelectedData(days) != null) {
                	selectionInfo.setPendingRepaint(true);
            	} else if (!selectionInfo.isPendingRepaint()) {
                	return;
            	}
            }        	
        }
        
        LayoutNode body2 = GeometryUtil.findLayoutNode(editor, selEnd, false);
        PageStateExtended p2 = null;
        if (body2 != null) {
        	p2 = CursorFinder.findNodeAt(body2, selEnd, false);
        	if (p2 == null) {
        		return;
        	}
        }
        
        // Same node at both ends with no pending repaint needs no repaint.
        if (!selectionInfo.isPendingRepaint() && p1 == p2) {
        	return;
        }

        long dFlags = TextEditUtil.getRunFlags(selStart);
        // For these two run flag values the whole editor is repainted instead of the two node
        // regions.
        if (dFlags != 1152921504606846976L && dFlags != 2305843009213693952L) {
	        if (p1 != null && p1.getBounds().isValid()) {
		        float factor = editor.getZoomFactor();
		        Bounds bounds = DrawObjectFactory.defaultInstance();
		        GeometryUtil.computeBounds(p1, bounds);
		        // The region is scaled by the zoom factor and grown by 1 pixel left and top and 2
		        // right and bottom, e.g. left 10 at zoom 1.5 gives 14.
		        editor.repaintRegion(
		                (int) (bounds.left * factor) - 1,
		                (int) (bounds.top * factor) - 1,
		                (int) (bounds.right * factor) + 2,
		                (int) (bounds.bottom * factor) + 2);
		        // The Bounds taken from defaultInstance is recycled after use.
		        bounds.recycle();
	        }
        
	        if (p2 != null && p2.getBounds().isValid()) {
		        float factor = editor.getZoomFactor();
		        Bounds bounds = DrawObjectFactory.defaultInstance();
		        GeometryUtil.computeBounds((ContainerBox) p2, bounds);
		        editor.repaintRegion(
		                (int) (bounds.left * factor) - 1,
		                (int) (bounds.top * factor) - 1,
		                (int) (bounds.right * factor) + 2,
		                (int) (bounds.bottom * factor) + 2);
		        bounds.recycle();
	        }
        } else {
            editor.repaint();
        }
    }
    
    /**
     * Sets the {@link AutoSumHelper#enabled} flag
     * @param f the new value of the flag
     */
    public static void setUpdateSuppressed(boolean f) {
    	enabled = f;
    }
}
