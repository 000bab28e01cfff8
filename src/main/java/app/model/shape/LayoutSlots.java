/*
 * Holds up to four optional rectangular slots. The size queries fall back through the slots in a
 * fixed order, each taking the first one that is set. The width queries serve leading and trailing
 * size, and the height queries serve leading and trailing extent. When no slot is set they return
 * -1, and getFirstAvailable returns null. Example: with only the second slot set, width 40, both
 * leading and trailing size return 40.
 */
package app.model.shape;

/**
 * 左右型槽细分图形
 * 
 */
public class LayoutSlots {
	public LayoutSlots() {
	}

	/**
	 * Sets only the first slot; the other three stay null until their setters are called.
	 */
	public LayoutSlots(CheckBoxUtility first) {
		this.first = first;
	}

	/**
	 * 区域
	 */
	private CheckBoxUtility first;

	/**
	 * 区域
	 */
	private CheckBoxUtility second;

	/**
	 * 区域
	 */
	private CheckBoxUtility third;

	/**
	 * 区域
	 */
	private CheckBoxUtility fourth;

	/**
	 * 设置第一个区域
	 */
	public void setFirst(CheckBoxUtility first) {
		this.first = first;
	}

	/**
	 * 返回第一个区域
	 */
	public CheckBoxUtility getFirst() {
		return first;
	}

	/**
	 * 设置第二个区域
	 */
	public void setSecond(CheckBoxUtility second) {
		this.second = second;
	}

	/**
	 * 返回第二个区域
	 */
	public CheckBoxUtility getSecond() {
		return second;
	}

	/**
	 * 设置第三个区域
	 */
	public void setThird(CheckBoxUtility third) {
		this.third = third;
	}

	/**
	 * 返回第三个区域
	 */
	public CheckBoxUtility getThird() {
		return third;
	}

	/**
	 * 设置第四个区域
	 */
	public void setFourth(CheckBoxUtility fourth) {
		this.fourth = fourth;
	}

	/**
	 * 返回第四个区域
	 */
	public CheckBoxUtility getFourth() {
		return fourth;
	}

	/**
	 * 获取横向的前沿距离
	 */
	public float getLeadingSize() {
		// Order is fourth, first, second, third, using width.
		CheckBoxUtility slot = getFourth();
		if (slot != null) {
			return slot.getWidth();
		}
		slot = getFirst();
		if (slot != null) {
			return slot.getWidth();
		}
		slot = getSecond();
		if (slot != null) {
			return slot.getWidth();
		}
		slot = getThird();
		if (slot != null) {
			return slot.getWidth();
		}
		// 没有设置任何辅助信息
		return -1;
	}

	/**
	 * 获取横向的后沿距离
	 */
	public float getTrailingSize() {
		// Order is third, second, first, fourth, using width.
		CheckBoxUtility slot = getThird();
		if (slot != null) {
			return slot.getWidth();
		}
		slot = getSecond();
		if (slot != null) {
			return slot.getWidth();
		}
		slot = getFirst();
		if (slot != null) {
			return slot.getWidth();
		}
		slot = getFourth();
		if (slot != null) {
			return slot.getWidth();
		}
		// 没有设置任何辅助信息
		return -1;
	}

	/**
	 * 获取前沿渲染高度
	 */
	public float getLeadingExtent() {
		// Same order as the trailing size, but it reads height.
		CheckBoxUtility slot = getThird();
		if (slot != null) {
			return slot.getHeight();
		}
		slot = getSecond();
		if (slot != null) {
			return slot.getHeight();
		}
		slot = getFirst();
		if (slot != null) {
			return slot.getHeight();
		}
		slot = getFourth();
		if (slot != null) {
			return slot.getHeight();
		}
		// 没有设置任何辅助信息
		return -1;
	}

	/**
	 * 获取后沿渲染高度
	 */
	public float getTrailingExtent() {
		// Same order as the leading size (fourth, first, second, third), reading height.
		CheckBoxUtility slot = getFourth();
		if (slot != null) {
			return slot.getHeight();
		}
		slot = getFirst();
		if (slot != null) {
			return slot.getHeight();
		}
		slot = getSecond();
		if (slot != null) {
			return slot.getHeight();
		}
		slot = getThird();
		if (slot != null) {
			return slot.getHeight();
		}
		// 没有设置任何辅助信息
		return -1;
	}

	/**
	 * 返回第一个可用槽
	 * 
	 * @return 其中的一个Slot对象
	 */
	public CheckBoxUtility getFirstAvailable() {
		// Follows the third, second, first, fourth order of the trailing queries, not the slot
		// numbering.
		CheckBoxUtility slot = getThird();
		if (slot != null) {
			return slot;
		}
		slot = getSecond();
		if (slot != null) {
			return slot;
		}
		slot = getFirst();
		if (slot != null) {
			return slot;
		}
		slot = getFourth();
		if (slot != null) {
			return slot;
		}
		return null;
	}

	/**
	 * With all four slots cleared, every size query returns -1 and getFirstAvailable returns null.
	 */
	public void clear() {
		this.fourth = null;
		this.first = null;
		this.second = null;
		this.third = null;

	}

}
