/*
 * Groups child steps into one step. add and addFirst collect children only while inProgress is
 * true, and end closes collection. Only after end can canUndo and canRedo pass, so undo and redo
 * first pass the base checks and then walk the children. undo runs them from last to first and
 * redo from first to last. The display name comes from the last child.
 */
package sheet.edit;

import java.util.Vector;

/**
 * 把多个操作组成一个操作：在 end 之前 add 收集操作，
 * undo 按相反顺序撤销各操作，redo 按原顺序重做。
 */
public class CompoundEdit extends Command {
	/** 仍在收集操作时为 true */
	protected boolean inProgress = true;
	/** 收集到的操作 */
	protected Vector edits = new Vector();
	protected boolean canceled;
	protected boolean silent;

	@Override
	public boolean undo() {
		// canUndo is overridden to need !inProgress, so an unfinished group returns false here
		// without touching any child.
		if (!super.undo()) {
			return false;
		}
		// Reverse order undoes later changes before the ones they were built on. The children's
		// own return values are ignored.
		for (int i = edits.size() - 1; i >= 0; i--) {
			((ActionList) edits.get(i)).undo();
		}
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		// Redo replays the children in the order they were collected.
		for (int i = 0, size = edits.size(); i < size; i++) {
			((ActionList) edits.get(i)).redo();
		}
		return true;
	}

	@Override
	public boolean canUndo() {
		return !inProgress && super.canUndo();
	}

	@Override
	public boolean canRedo() {
		return !inProgress && super.canRedo();
	}

	/** 按相反顺序通知各操作 */
	@Override
	public void die() {
		// The children are released from last to first before this group's own alive flag is
		// cleared.
		for (int i = edits.size() - 1; i >= 0; i--) {
			((ActionList) edits.get(i)).die();
		}
		super.die();
	}

	/**
	 * 收集一个操作：最后一个操作能并入它时并入，否则它能取代最后一个时取代，否则追加。
	 * @return 已不在收集时为 false
	 */
	@Override
	public boolean add(ActionList action) {
		// A null step is rejected, and so is any step after end.
		if (!inProgress || action == null) {
			return false;
		}
		// Take edits [A] and add B. If A.add(B) is true, B is absorbed and the list stays [A].
		// Otherwise, if B.replace(A) is true, the list becomes [B]. Otherwise it becomes [A, B].
		// Plain ActionList steps refuse both, so they are always appended. The method returns true
		// in all three cases.
		ActionList last = lastEdit();
		if (last == null) {
			edits.add(action);
		} else if (!last.add(action)) {
			if (action.replace(last)) {
				edits.set(edits.size() - 1, action);
			} else {
				edits.add(action);
			}
		}
		return true;
	}

	/**
	 * 把操作放在最前面，撤销时它最后撤销。
	 * @return 已不在收集时为 false
	 */
	public boolean addFirst(ActionList action) {
		if (!inProgress || action == null) {
			return false;
		}
		// Because undo walks backwards, a step put at index 0 is undone last and redone first.
		edits.add(0, action);
		return true;
	}

	/** 结束收集；之后本操作才能撤销和重做。 */
	public void end() {
		inProgress = false;
	}

	/** 与 begin 相同 */
	public void start() {
		begin();
	}

	/** 重新开始收集操作 */
	public void begin() {
		// Reopening collection makes canUndo and canRedo false again until end is called.
		inProgress = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	/** 收集途中操作被取消时设置，组合操作之后不再提交 */
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isSilent() {
		return silent;
	}

	/** 静默的组合操作不刷新界面上的动作状态 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	public boolean isEmpty() {
		// Counts entries rather than significance. A group holding only insignificant steps is not
		// empty, yet isSignificant returns false.
		return edits.isEmpty();
	}

	public boolean hasEdits() {
		return !edits.isEmpty();
	}

	/** 通知各操作失效并清空列表 */
	@Override
	public void clear() {
		// This kills the children and empties the list, but it does not call super.die, so the
		// group itself stays alive.
		for (int i = edits.size() - 1; i >= 0; i--) {
			((ActionList) edits.get(i)).die();
		}
		edits.clear();
	}

	public boolean isInProgress() {
		return inProgress;
	}

	/** 丢掉已经失效的尾部空位，让列表占用的空间与操作数一致。 */
	public void compact() {
		edits.trimToSize();
	}

	public ActionList lastEdit() {
		int count = edits.size();
		// Returns null when there are no edits. add and the name methods rely on that to fall
		// back.
		return count > 0 ? (ActionList) edits.get(count - 1) : null;
	}

	/**
	 * Returns the live vector, so changes made through it affect this group directly.
	 */
	public Vector getEdits() {
		return edits;
	}

	public int size() {
		return edits.size();
	}

	/** 任一操作有意义时本操作有意义 */
	@Override
	public boolean isSignificant() {
		// Returns false for an empty list.
		for (int i = 0, size = edits.size(); i < size; i++) {
			if (((ActionList) edits.get(i)).isSignificant()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPresentationName() {
		ActionList last = lastEdit();
		// With no children, the group's own name is used.
		return last != null ? last.getPresentationName() : super.getPresentationName();
	}

	@Override
	public String undoName() {
		ActionList last = lastEdit();
		return last != null ? last.undoName() : super.undoName();
	}

	@Override
	public String redoName() {
		ActionList last = lastEdit();
		return last != null ? last.redoName() : super.redoName();
	}

	@Override
	public String toString() {
		return super.toString() + " inProgress: " + inProgress + " edits: " + edits;
	}
}
