/*
 * Models one undoable step as two flags: alive, and hasBeenDone. undo and redo flip hasBeenDone,
 * but only when canUndo or canRedo allow it. In this class, discard, release, dispose and clear
 * all end in die, which clears alive and blocks both directions. Names, extra info, marks and
 * positions are plain state that a history manager sets and reads.
 */
package sheet.edit;

import app.attrs.ElementCache;

/**
 * 可撤销的一步操作。新建时视为已经做过：undo 把它撤销，redo 再次执行；
 * die 之后两者都不再可用。位置与长度未设置时为 Integer.MIN_VALUE。
 */
public abstract class ActionList {
	/** 操作是否还可以撤销或重做（die 之后为 false） */
	protected boolean alive = true;
	/** 操作当前是否处于已执行状态 */
	protected boolean hasBeenDone = true;
	/** 由撤销管理器在成组撤销/重做时设置 */
	protected boolean precedent;
	/**
	 * The default is the int minimum widened to long, not Long.MIN_VALUE, so an unset check must
	 * compare against Integer.MIN_VALUE.
	 */
	protected long offset = Integer.MIN_VALUE;
	protected long length = Integer.MIN_VALUE;
	/** 操作的名称，显示在撤销/重做菜单中 */
	protected String name;
	/** 随操作记录的附加信息（如受影响对象的键） */
	protected String[] extraInfo;
	/** 撤销管理器对历史条目所做的标记 */
	protected boolean marked;

	/**
	 * 撤销本操作。
	 * @return 不能撤销时为 false
	 */
	public boolean undo() {
		if (!canUndo()) {
			return false;
		}
		// Subclasses call this first and stop when it returns false, so their own undo work never
		// runs for a dead or already undone step.
		hasBeenDone = false;
		return true;
	}

	/**
	 * 重做本操作。
	 * @return 不能重做时为 false
	 */
	public boolean redo() {
		if (!canRedo()) {
			return false;
		}
		hasBeenDone = true;
		return true;
	}

	/**
	 * A new step starts with alive and hasBeenDone both true, so canUndo is true and canRedo is
	 * false until undo runs.
	 */
	public boolean canUndo() {
		return alive && hasBeenDone;
	}

	public boolean canRedo() {
		return alive && !hasBeenDone;
	}

	/** 操作不再会被撤销或重做时调用，释放它持有的内容。 */
	public void die() {
		alive = false;
	}

	/** 放弃本操作，它不会再被撤销或重做。 */
	public void discard() {
		// Each of these routes to die, so a subclass that overrides die changes all of them unless
		// it overrides them too.
		die();
	}

	/** 释放操作持有的对象；之后操作不能再撤销或重做。 */
	public void release() {
		die();
	}

	public void dispose() {
		release();
	}

	/** 丢掉本操作记录的内容。 */
	public void clear() {
		die();
	}

	/** 没有任何有意义的内容时为 true */
	public boolean isEmpty() {
		// Derived from isSignificant, so in this class a step is never empty.
		return !isSignificant();
	}

	/**
	 * 把另一个操作并入本操作。
	 * @return 并入时为 true；基类不并入任何操作
	 */
	public boolean add(ActionList action) {
		return false;
	}

	/**
	 * 用本操作取代另一个操作。
	 * @return 取代时为 true；基类不取代任何操作
	 */
	public boolean replace(ActionList action) {
		return false;
	}

	/** 与 add 相同 */
	public boolean addEdit(ActionList action) {
		return add(action);
	}

	public boolean isSignificant() {
		return true;
	}

	/** 由多个操作组成的操作返回 true。 */
	public boolean isCompound() {
		return false;
	}

	/** 批处理模式下撤销管理器可以跳过的操作返回 true。 */
	public boolean isSkippable() {
		return false;
	}

	public String getPresentationName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setExtraInfo(String[] info) {
		this.extraInfo = info;
	}

	public String[] getExtraInfo() {
		return extraInfo;
	}

	public String[] getTargets() {
		return extraInfo;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isMarked() {
		return marked;
	}

	public String undoName() {
		String name = getPresentationName();
		// A name of "Paste" gives "Undo Paste". A null or empty result from an overriding
		// getPresentationName gives just "Undo".
		return name == null || name.length() == 0 ? "Undo" : "Undo " + name;
	}

	public String redoName() {
		String name = getPresentationName();
		return name == null || name.length() == 0 ? "Redo" : "Redo " + name;
	}

	public void setPrecedent(boolean precedent) {
		this.precedent = precedent;
	}

	public boolean isPrecedent() {
		return precedent;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/** 按单元格记录的操作返回其元素缓存；其他操作没有缓存。 */
	public ElementCache getElementCache() {
		return null;
	}

	@Override
	public String toString() {
		return super.toString() + " hasBeenDone: " + hasBeenDone + " alive: " + alive;
	}
}
