package app.sheet.subtotal;

import sheet.edit.Command;

/**
 * Undo/redo command for adding a table (an AutoFilter) to its book's TableStyleManager or
 * removing it from there. It also keeps whether the table had its filter applied at that moment,
 * so a table that comes back gets its filter again.
 */
public class MoveAction extends Command {
	private static final long serialVersionUID = 1L;
	private TableStyleManager manager;
	private AutoFilter table;
	private final boolean added;
	private final boolean filtered;

	/**
	 * @param added true when the change added the table, false when it removed it
	 * @param filtered whether the table's filter was applied (AutoFilter.hasListener())
	 */
	public MoveAction(TableStyleManager manager, AutoFilter table, boolean added, boolean filtered) {
		this.manager = manager;
		this.table = table;
		this.added = added;
		this.filtered = filtered;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		if (added)
			remove();
		else
			add();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		if (added)
			add();
		else
			remove();
		return true;
	}

	private void add() {
		manager.addCell(table);
		if (filtered && !table.hasListener())
			table.setAutoReset(true);
	}

	private void remove() {
		manager.removeCell(table);
	}

	@Override
	public void release() {
		super.release();
		manager = null;
		table = null;
	}
}
