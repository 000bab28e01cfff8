/*
 * Holds a set of criteria (a character style, paragraph attributes, indexes from a VertexStore,
 * filter text and a mode) plus an int of flag bits. Setters recompute the derived attribute sets
 * selection and extraSelection and the summary and description strings through EditUtil, using the
 * model or view of the EditController. computeFlags only adds bits for criteria in use; reset
 * clears those bits and the criteria and returns mode to 2.
 */
package app.bridge;

public class RevisionViewState implements app.bridge.DrawOptions {
	private String tag = null;
	private short[] indexes;
	private app.text.attrs.FontAttributes filterSet;
	private String summary = "";
	private app.attrs.AttributeSet2 selection = new app.attrs.AttributeSet2();
	/**
	 * 0x820200 has bit 0x800000 set and 0x400000 clear, the same pair that setMode(2) leaves.
	 */
	private int flags = 0x820200;
	private app.api.text.VertexStore data;
	private app.api.attr.ParagraphAttributes rule;
	private String description = "";
	private app.attrs.AttributeSet2 extraSelection = new app.attrs.AttributeSet2();
	private int mode = 2;
	private ItemSession owner;
	private app.edit.input.EditController options;
	private String filterText = "";

	public RevisionViewState() {
		options = new app.edit.input.EditController();
	}

	public RevisionViewState(ItemSession cession, app.edit.input.EditController o) {
		owner = cession;
		options = o;
	}

	@Override
	public void reset() {
		flags &= ~0x800;
		filterText = "";
		flags &= ~0x200000;
		indexes = null;
		flags &= ~0x100000;
		filterSet = null;
		selection = new app.attrs.AttributeSet2();
		flags &= ~0x40000;
		// With an owner, rule is set from createParagraphAttributes, and a non-null rule counts as
		// a criterion in use for isModified; without an owner it is null.
		rule = owner == null ? null : owner.getEditor().createParagraphAttributes();
		extraSelection = new app.attrs.AttributeSet2();
		flags &= ~0x80000;
		mode = 2;
		flags &= ~0xc00000;
		flags |= 0x800000;
		app.edit.input.FindReplaceDialog2.resetSearchState(false);
	}

	@Override
	public void setTag(String s) {
		tag = s;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public boolean isModified() {
		// filterText must be non-null here, since equals is called on it.
		if (mode != 2 || filterSet != null || rule != null || indexes != null || !filterText.equals(""))
			return true;
		else
			return false;
	}

	@Override
	public void setFilterSet(app.text.attrs.FontAttributes cs) {
		filterSet = cs;
		// selection is read by describeCharacterStyle and then replaced by
		// EditUtil.getLastAttributes; a null style instead leaves selection null.
		if (cs != null) {
			if (filterSet == null)
				filterSet = new app.chart.style2.CharacterStyle(true);
			summary = app.edit.input.EditUtil.describeCharacterStyle(options.getModel(), selection, (app.chart.style2.CharacterStyle) this.filterSet);
			selection = app.edit.input.EditUtil.getLastAttributes();
		} else {
			summary = "";
			selection = null;
		}
	}

	@Override
	public app.text.attrs.FontAttributes getFilterSet() {
		return filterSet;
	}

	@Override
	public void setRule(app.api.attr.ParagraphAttributes g) {
		rule = g;
		if (rule != null) {
			if (this.rule == null)
				rule = owner == null ? null : owner.getEditor().createParagraphAttributes();
			// extraSelection goes in and is replaced by the result; a null rule leaves
			// extraSelection null for later setFilterText and setData calls.
			extraSelection = app.edit.input.EditUtil.applyParagraphStyle(options.getModel(), extraSelection, (app.chart.style2.DrawSource) this.rule);
			description = app.edit.input.EditUtil.describeParagraphStyle(options.getView5(), (app.chart.style2.DrawSource) this.rule);
		} else {
			description = "";
			extraSelection = null;
		}
	}

	@Override
	public app.api.attr.ParagraphAttributes getRule() {
		return rule;
	}

	@Override
	public void setFilterText(String s) {
		filterText = s;
		// Uses whatever selection and extraSelection hold now, so it reflects the most recent
		// style and rule settings.
		app.edit.input.EditUtil.applyFilterText(options.getModel(), selection, extraSelection, filterText);
	}

	@Override
	public String getFilterText() {
		return this.filterText;
	}

	@Override
	public void setData(app.api.text.VertexStore o) {
		data = o;
		// o must be non-null; its indexes are stored and folded into extraSelection.
		indexes = data.getIndexes();
		extraSelection = app.edit.input.EditUtil.applyIndexes(options.getModel(), extraSelection, indexes);
	}

	@Override
	public app.api.text.VertexStore getData() {
		// A lazily created store leaves indexes and extraSelection as they were, unlike setData.
		if (data == null)
			data = new DefaultVertexStore();
		return data;
	}

	// The mode is mirrored in the bits 0x400000 (mode 1) and 0x800000 (mode 2) of the flags.
	@Override
	public void setMode(int m) {
		mode = m;
		// Values other than 0, 1 and 2 change mode but keep the flag bits.
		if (m == 1) {
			flags &= (~0xc00000);
			flags |= 0x400000;
		} else if (m == 0) {
			flags &= (~0xc00000);
		} else if (m == 2) {
			flags &= (~0xc00000);
			flags |= 0x800000;
		}
	}

	@Override
	public int getMode() {
		return mode;
	}

	// Sets a flag bit for each criterion that is in use.
	@Override
	public int computeFlags() {
		// Bits are never cleared here; with only filterText set, 0x820200 becomes 0x820200 |
		// 0x200000 | 0x800 = 0xa20a00.
		if (filterSet != null)
			flags |= 0x40000;
		if (rule != null)
			flags |= 0x80000;
		if (indexes != null)
			flags |= 0x100000;
		if (!filterText.equals(""))
			flags |= 0x200000;
		if (isModified())
			flags |= 0x800;
		return flags;
	}

	@Override
	public app.attrs.AttributeSet2 getSelection() {
		return selection;
	}

	@Override
	public app.attrs.AttributeSet2 getExtraSelection() {
		return extraSelection;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setOptions(app.edit.input.EditController os) {
		options = os;
	}
}
