package app.list.format;

import app.doc.model.DocumentModel;
import app.style2.Dispatch;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import sheet.edit.ActionList;

import java.util.ArrayList;

/**
 * Undo record of a change of a list's stored styles. Three kinds:
 * <ul>
 * <li>a paragraph style unlinked from a list level (ListNumbering.addParagraphIndexWithStop sets
 * the level's sequence, the index of its paragraph style, to -1): undo links the style again,
 * redo unlinks it;</li>
 * <li>a list group's stub and level styles replaced (ListStyleHandler): undo puts the old stub and
 * levels back, redo the new ones;</li>
 * <li>a renumbering of list groups around a change: the record made before the change (when 1)
 * renumbers the groups when the change is undone, the one made after it (when 2) when it is done
 * again, with the formatter's renumber and the arguments the change's own renumbering takes.</li>
 * </ul>
 */
public class BorderUndo extends ActionList {
	private static final int UNLINK_STYLE = 0;
	private static final int REPLACE_LEVELS = 1;
	private static final int RENUMBER = 2;

	private final int kind;
	private DocumentModel doc;
	/** The list group (row 52 and rows 53 + level of the document's store). */
	private int listIndex;
	/** UNLINK_STYLE: the sequence the level's style had (the paragraph style it was linked to), and the level. */
	private int styleIndex;
	private byte level;
	/** REPLACE_LEVELS: the stub and level styles before and after the change. */
	private ParagraphStub oldStub;
	private Paragraph[] oldStyles;
	private ParagraphStub newStub;
	private Paragraph[] newStyles;
	/** RENUMBER: the formatter, the story positions and groups it renumbers, and when. */
	private CellFormatter formatter;
	private long[] selection;
	private ArrayList indices;
	private byte when;
	private boolean force;
	private boolean generateEvent;

	/**
	 * The record of unlinking paragraph style styleIndex from level of list listIndex; stop is the
	 * list the caller leaves alone (no record is made for it).
	 */
	public BorderUndo(DocumentModel doc, int styleIndex, int listIndex, byte level, int stop) {
		this.kind = UNLINK_STYLE;
		this.doc = doc;
		this.listIndex = listIndex;
		this.level = level;
		// Made before the level is unlinked: the sequence it has now is what undo restores.
		Object obj = Dispatch.get(doc.getDocument(), 53 + level, listIndex);
		this.styleIndex = obj != null ? ((Paragraph) obj).getSequence() : styleIndex;
	}

	/** The record of replacing the stub and level styles of list group index. */
	public BorderUndo(ListStyleHandler handler, int index, ParagraphStub oldStub, Paragraph[] oldStyles,
			ParagraphStub newStub, Paragraph[] newStyles) {
		this.kind = REPLACE_LEVELS;
		this.doc = handler.document;
		this.listIndex = index;
		this.oldStub = oldStub;
		this.oldStyles = oldStyles;
		this.newStub = newStub;
		this.newStyles = newStyles;
	}

	/**
	 * The record of renumbering the groups of indices (filled by the caller, it may be after this
	 * is made) from the positions of selection: when 1 for the record made before the change, 2 for
	 * the one made after it; force and generateEvent as the formatter's renumber takes them.
	 */
	public BorderUndo(CellFormatter formatter, long[] selection, ArrayList indices, byte when, boolean force,
			boolean generateEvent) {
		this.kind = RENUMBER;
		this.formatter = formatter;
		this.doc = formatter.document;
		this.selection = selection;
		this.indices = indices;
		this.when = when;
		this.force = force;
		this.generateEvent = generateEvent;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (kind == UNLINK_STYLE) {
			setSequence(styleIndex);
		} else if (kind == RENUMBER) {
			// Undone last, after the change itself: the groups are numbered as before it.
			if (when == 1) {
				formatter.renumber(indices, force, selection, generateEvent);
			}
		} else {
			ListNumbering.setLevelStyles(doc, listIndex, oldStub, oldStyles);
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (kind == UNLINK_STYLE) {
			setSequence(-1);
		} else if (kind == RENUMBER) {
			// Done again last, after the change itself.
			if (when == 2) {
				formatter.renumber(indices, force, selection, generateEvent);
			}
		} else {
			ListNumbering.setLevelStyles(doc, listIndex, newStub, newStyles);
		}
		return true;
	}

	/** Sets the sequence (linked paragraph style) of the recorded level's style. */
	private void setSequence(int sequence) {
		Object obj = Dispatch.get(doc.getDocument(), 53 + level, listIndex);
		if (obj != null) {
			((Paragraph) obj).setSequence(sequence);
		}
	}

	@Override
	public void release() {
		super.release();
		doc = null;
		oldStub = null;
		oldStyles = null;
		newStub = null;
		newStyles = null;
		formatter = null;
		selection = null;
		indices = null;
	}
}
