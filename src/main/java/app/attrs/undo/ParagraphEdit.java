package app.attrs.undo;

import app.attrs.ChangeEvent2;
import app.attrs.TextDocument;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.text.attrs.edit.BaseEdit;

import java.util.ArrayList;

/**
 * Undo record of a change of paragraph attributes. It keeps each changed paragraph's old attribute
 * index and flags: for the paragraphs of a span (attributes merged in, whose old values the
 * document lists as it changes them, or a paragraph style set, whose old values are read here), or
 * for one paragraph element (the paragraph whose style a removal across paragraphs changes). Undo
 * puts the old values back and keeps the new ones; redo puts the new ones back.
 */
public class ParagraphEdit extends BaseEdit {
	/** The attribute table type of paragraph attributes (the references the document adds). */
	private static final int PARAGRAPH_ATTRS = 268435469;

	private TextDocument doc;
	/** The one paragraph of the element form, else null. */
	private TextRun node;
	/** Old attribute index (Integer) of each paragraph, in document order. */
	private ArrayList oldList;
	/** Old flags (short[] or null) of each paragraph, in document order. */
	private ArrayList attrList;
	/** Whether the document added a reference to each old index (the attributes form). */
	private boolean referenced;
	private int[] newIndices;
	private short[][] newFlags;

	/** The record of a change of the style of one paragraph element; its values are read now. */
	public ParagraphEdit(TextDocument doc, TextRun node, long pos, long length) {
		this.doc = doc;
		this.node = node;
		setStart(pos);
		setLength(length);
		this.oldList = new ArrayList();
		this.attrList = new ArrayList();
		record(node);
	}

	/**
	 * The record of merging attr into the paragraphs of offset..offset + length; the document
	 * adds each paragraph's old index and flags to oldList and attrList as it changes it.
	 */
	public ParagraphEdit(TextDocument doc, long offset, long length, CellRef attr, ArrayList oldList, ArrayList attrList) {
		this.doc = doc;
		setStart(offset);
		setLength(length);
		this.oldList = oldList;
		this.attrList = attrList;
		this.referenced = true;
	}

	/** The record of setting paragraph style index on the paragraphs of offset..offset + length. */
	public ParagraphEdit(TextDocument doc, long offset, long length, int index) {
		this.doc = doc;
		setStart(offset);
		setLength(length);
		this.oldList = new ArrayList();
		this.attrList = new ArrayList();
		long right = offset + (length > 0L ? length - 1L : 0L);
		long first = offset;
		while (first <= right) {
			TextRun paragraph = doc.getParagraphElement(first);
			first = paragraph.getEndOffset(doc);
			record(paragraph);
		}
	}

	private void record(TextRun paragraph) {
		oldList.add(Integer.valueOf(paragraph.getAttrIndex()));
		short[] flags = paragraph.getFlags();
		attrList.add(flags == null ? null : (short[]) flags.clone());
	}

	/** The changed paragraphs, in the order their old values were recorded. */
	private TextRun[] paragraphs() {
		if (node != null) {
			return new TextRun[]{node};
		}
		TextRun[] result = new TextRun[oldList.size()];
		long right = getStart() + (getLength() > 0L ? getLength() - 1L : 0L);
		long first = getStart();
		int i = 0;
		while (first <= right && i < result.length) {
			TextRun paragraph = doc.getParagraphElement(first);
			first = paragraph.getEndOffset(doc);
			result[i++] = paragraph;
		}
		if (i < result.length) {
			TextRun[] shorter = new TextRun[i];
			System.arraycopy(result, 0, shorter, 0, i);
			result = shorter;
		}
		return result;
	}

	/** Sets each paragraph's index and flags and tells the listeners of the change. */
	private void write(TextRun[] paragraphs, int[] indices, short[][] flags) {
		try {
			doc.beginWrite();
			doc.getEditor().setSuspended(false);
			long start = paragraphs.length == 0 ? getStart() : paragraphs[0].getStartOffset(doc);
			long end = paragraphs.length == 0 ? getStart() : paragraphs[paragraphs.length - 1].getEndOffset(doc);
			ChangeEvent2 e = new ChangeEvent2(doc, start, end - start, 4, 131072);
			for (int i = 0; i < paragraphs.length; i++) {
				paragraphs[i].setPosition(indices[i], doc);
				paragraphs[i].setAttrs(flags[i] == null ? null : (short[]) flags[i].clone());
			}
			doc.getRangeListener().changedUpdate(doc, start, end - start, true);
			e.finish();
			doc.fireChangedUpdate(e);
			doc.getEditor().setSuspended(true);
			doc.getEditor().clearCache();
		} finally {
			doc.endWrite();
		}
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		TextRun[] paragraphs = paragraphs();
		int count = paragraphs.length;
		newIndices = new int[count];
		newFlags = new short[count][];
		int[] oldIndices = new int[count];
		short[][] oldFlags = new short[count][];
		for (int i = 0; i < count; i++) {
			newIndices[i] = paragraphs[i].getAttrIndex();
			short[] flags = paragraphs[i].getFlags();
			newFlags[i] = flags == null ? null : (short[]) flags.clone();
			oldIndices[i] = ((Integer) oldList.get(i)).intValue();
			oldFlags[i] = (short[]) attrList.get(i);
		}
		write(paragraphs, oldIndices, oldFlags);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		TextRun[] paragraphs = paragraphs();
		int count = Math.min(paragraphs.length, newIndices.length);
		if (count < paragraphs.length) {
			TextRun[] shorter = new TextRun[count];
			System.arraycopy(paragraphs, 0, shorter, 0, count);
			paragraphs = shorter;
		}
		write(paragraphs, newIndices, newFlags);
		return true;
	}

	/**
	 * The references the document added to the old indices are let go with the record: here, as
	 * the undo managers drop a record with die (dispose and release end in it too).
	 */
	@Override
	public void die() {
		super.die();
		if (referenced && doc != null && oldList != null) {
			referenced = false;
			for (int i = 0; i < oldList.size(); i++) {
				doc.getAttrTable().recordEdit(PARAGRAPH_ATTRS, ((Integer) oldList.get(i)).intValue(), -1, -1, -1, -1);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		doc = null;
		node = null;
		oldList = null;
		attrList = null;
		newIndices = null;
		newFlags = null;
	}
}
