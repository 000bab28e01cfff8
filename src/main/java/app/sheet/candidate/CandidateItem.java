/*
 * Builds and runs one row of a candidate list. The row has a label with the sheet name and cell
 * address (or the clipboard's HTML), an "=" label, and a read-only text editor that shows the
 * cell's text with highlighted spans. The owning list drives the row through setSelectedLayout,
 * loadContent, refreshText, reloadText, highlightRange and saveText. For storage-backed content,
 * text comes from the FormulaRunner callback as an Object[] of text, an int[4] span array and a
 * flag. applyText stores that span array, so highlightRange only works after some applyText call.
 * Mouse events are forwarded to the parent, and focus on the editor selects this row in the list.
 */
package app.sheet.candidate;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetStorage;

import app.value.CellValue;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.TextEditor;
import app.format2.PictureObject;
import app.sheet.selection.RangeSelector;

import ui.LayoutMetrics;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class CandidateItem extends EPanel implements FocusListener {
	private SheetModel2 sheet;
	private int row;
	private int col;
	/**
	 * Either a SheetClipboard, which makes the label show its HTML and the content come from its
	 * storage, or any other object, which makes the row read the cell at row/col.
	 */
	private Object source;
	private Object content;
	private String text;
	private FormulaRunner callback;
	private CandidateList list;
	private int index;
	/**
	 * True when the label plus its indentation fits left of labelWidth; paint uses it to pick the
	 * connector shape.
	 */
	private boolean fitsWidth;
	private TextEditor editor;
	private JScrollPane editorPane;
	private CellFormat styler;
	/**
	 * Span array from the last applyText: entries 0 and 1 drive the emphasis, entries 2 and 3
	 * drive the decoration; highlightRange reuses 2 and 3.
	 */
	private int[] range;
	
	CandidateItem(CandidateList list, int index, SheetModel2 sheet, int row, int col, Object source, FormulaRunner callback) {
		this.list = list;
		this.index = index;
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		this.source = source;
		this.callback = callback;
		this.buildUi();
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}
	
	private void buildUi() {
		TextFontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
		String addr;
		if (source instanceof SheetClipboard) {
			String plainText = ((SheetClipboard) source).getHtml();
			addr = plainText;
		} else {
			addr = "!" + SheetUtils.getRangeText(col, row, 1, 1);
			// Room left for the sheet name once the "!A1"-style address is placed.
			int maxWidth = LayoutMetrics.labelWidth - metrics.stringWidth(addr);
			String name = sheet.getName();
			if (metrics.stringWidth(name) > maxWidth) {
				// Drops one trailing character per pass and appends "..."; the first candidate
				// that fits wins. If even "..." alone is too wide, the name stays untruncated.
				for (int i = name.length() - 1; i >= 0; i--) {
					String nt = name.substring(0, i);
					// If the last kept character is a high surrogate, it is dropped too, so a
					// surrogate pair is never split.
					if ((i - 1) >= 0) {
						char complete = nt.charAt(i - 1);
						if (Character.isHighSurrogate(complete) || Character.isHighSurrogate(complete)) {
							nt = name.substring(0, i - 1);
						}
					}
					nt += "...";
					if (metrics.stringWidth(nt) <= maxWidth) {
						name = nt;
						break;
					}
				}
			}
			addr = name + addr;
		}
		ELabel label = new ELabel(addr);
		if (index > 0) {
			// Index 0 keeps the default colour; later rows cycle the seven palette colours
			// starting from entry 0, one behind highlightRange's index % 7.
			label.setForeground(RangeSelector.PALETTE[(index - 1) % 7]);
		}
		int width = metrics.stringWidth(addr);
		// Example: index 2, indent 10, labelWidth 100: a width of 70 gives 90 < 100, so the label
		// sits at x=20; a width of 85 gives 105, so it is right-aligned at x=15.
		fitsWidth = (width + index * LayoutMetrics.indent) < LayoutMetrics.labelWidth;
		label.added(this, fitsWidth ? (index * LayoutMetrics.indent) : (LayoutMetrics.labelWidth - width), 0);
		ELabel equal = new ELabel("=");
		equal.added(this, LayoutMetrics.labelWidth, 0);
		editor = new TextEditor(18, sheet.getSheet().getEditorContext());
		editor.getMarker().setAutoSwitch(true);
		editor.setWheelEnabled(true);
		editor.setEditable(false);
		editor.setLineWrap(true);
		editor.setViewOnly(true);
		editor.setBackground(UIConstants.WINDOW_BACKCOLOR);
        editor.addFocusListener(this);
		editorPane = EBeanUtilities.getPane(editor, 0);
		editorPane.setBorder(EBorder.TEXT_BORDER);
		styler = editor.getTextDocument().getEditor();
		EBeanUtilities.added(editorPane, this, LayoutMetrics.editorX, 1, LayoutMetrics.editorWidth, LayoutMetrics.itemHeight);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// Draws tree-style connector lines. A vertical stub sits at the previous indent level,
		// clamped so it never passes labelWidth - indent. It has a 6-pixel tick when the label is
		// indented and only a short stub when it is right-aligned.
		int delim = (index - 1) * LayoutMetrics.indent;
		if (index > 0) {
			delim = Math.min(delim, LayoutMetrics.labelWidth - LayoutMetrics.indent);
			g.drawLine(delim, 0, delim, fitsWidth ? UIConstants.DPIAdjust(8) : 2);
			if (fitsWidth) {
				g.drawLine(delim,UIConstants.DPIAdjust(8),delim + UIConstants.DPIAdjust(6),UIConstants.DPIAdjust(8));
			}

		}
		// Every row except the last continues a line one indent further down to its bottom edge,
		// linking it to the next row.
		if (index != (list.itemCount() - 1)) {
			delim = delim + LayoutMetrics.indent;
			delim = Math.min(delim, LayoutMetrics.labelWidth - LayoutMetrics.indent);
			g.drawLine(delim, UIConstants.DPIAdjust(16), delim, this.getHeight());
		}
	}
	
	/* package */ protected void setSelectedLayout(boolean selected) {
		// A selected row grows taller and may scroll; an unselected one is clipped with no
		// scrollbar.
		int height = selected ? LayoutMetrics.selectedItemHeight : LayoutMetrics.itemHeight;
		editor.setBounds(0, 0, LayoutMetrics.editorWidth, height);
		editorPane.setBounds(LayoutMetrics.editorX, 1, LayoutMetrics.editorWidth, height);
		editorPane.setVerticalScrollBarPolicy(
    		selected ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	}
	
	/* package */ protected boolean loadContent() {
		if (source instanceof SheetClipboard) {
			content = ((SheetClipboard) source).getStorage();
		} else {
			content = sheet.getCellObject(row, col);
			// Picture cells show their stored display text instead of the sheet's formatted text.
			if (content instanceof CellValue && (((CellValue) content).getPayload() instanceof PictureObject)) {
				text = ((CellValue) content).displayText;
			} else {
				text = SheetUtils.getCellDisplayText(sheet, row, col);
			}
		}
		if (content instanceof SheetStorage) {
			Object[] ret = callback.beginPick(sheet, row, col, (SheetStorage) content);
			if (ret != null) {
				this.applyText((String) ret[0], (int[]) ret[1]);
				if (ret[2] != null) return true;
			}
		} else {
			int[] strRg = new int[4];
			strRg[1] = text.length();
			String cmpValue = text;
			this.applyText(cmpValue, strRg);
		}
		return false;
	}
    /* package */ protected int contentState(){
        if(content==null){
            return 0;
        }else if(content instanceof SheetStorage){
            if(((SheetStorage)content).hasTargetRange()){
                return 3;
            }else{
                return 2;
            }
        }else{
            return 1;
        }
    
    }
	
	/* package */ protected boolean hasContentSource() {
		return content instanceof SheetStorage;
	}
	
	/* package */ protected void selectCell() {
		Vector<CellRange> ranges = new Vector<CellRange>(1);
		ranges.add(new CellRange(row, col, row, col));
		sheet.applySelections(ranges, true);
		sheet.getSheet().activateSheet(sheet.getIndex());
	}
	
	/* package */ protected void reloadText() {
		Object[] ret = callback.restart();
		this.applyText((String) ret[0], (int[]) ret[1]);
	}
	
	/* package */ protected boolean refreshText() {
		// A null result re-shows the stored text fully emphasized and still reports true.
		Object[] ret = callback.evaluate(false, true);
		if (ret != null) {
			this.applyText((String) ret[0], (int[]) ret[1]);
			if (ret[2] != null) return true;
		} else {
			int[] strRg = new int[4];
			strRg[1] = text.length();
			this.applyText(text, strRg);
			return true;
		}
		return false;
	}
	
	/* package */ protected void saveText() {
		// Only storage-backed rows call popFrame, the same rows for which loadContent called
		// beginPick.
		if (content instanceof SheetStorage) {
			callback.popFrame();
		}
	}
	
	protected void applyText(String txt, int[] range) {
		editor.setText(txt);
		AttributeSet2 set = new AttributeSet2();
        // The font is reset only for non-empty text.
        if (txt != null && txt.length() > 0) {
            editor.setFont(UIConstants.FONT);
        }
		if (range[1] > 0) {
			styler.setEmphasis(set, true);
			editor.setCharacterAttributes(set, range[0], range[1], false);
		}
        // When the list's OK button shows this exact label, decoration 0 is laid over the
        // emphasized span.
        if(list.getOkButton().getText().equals("求值(E)")){
            styler.setDecoration(set,0);
            editor.setCharacterAttributes(set,range[0],range[1],false);
        }
        if(list.getOwner().isEvaluated()){
            styler.setDecoration(set,0);
            editor.setCharacterAttributes(set,0,txt.length(),false);
        }
		// Decoration 2 is applied last, so it overrides the decoration-0 passes on the spans it
		// covers.
		if ((range[3] - range[2]) > 0) {
			styler.setDecoration(set, 2);
			editor.setCharacterAttributes(set, range[2], range[3], false);
		}
		this.range = range;
	}
	
	/* package */ protected void highlightRange() {
		AttributeSet2 set = new AttributeSet2();
		styler.setDecoration(set, 0);
		// Recolours the decorated span with this row's palette colour and clears its decoration.
		Color color = RangeSelector.PALETTE[index % 7];
		styler.setColor(set, color);
		editor.setCharacterAttributes(set, range[2], range[3], false);
	}
	
	@Override
	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		// Coordinates are converted to the parent's space first, so the list sees clicks at the
		// right position.
		MouseEvent newEvent = SwingUtilities.convertMouseEvent(this, e, getParent());
		getParent().dispatchEvent(newEvent);
	}
	
	@Override
	public void focusGained(FocusEvent e) {
        // Only focus on the editor counts; focus on other children does not select the row.
        if(e.getSource()==this.editor){
		      list.select(index);
        }
    }
    
	@Override
	public void focusLost(FocusEvent e) {}
}
