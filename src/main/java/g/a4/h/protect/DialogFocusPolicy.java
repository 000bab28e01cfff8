/*
 * Sets the keyboard focus order for a SchemeVariableDialog by walking that dialog's components
 * array in slot order. Forward and backward moves skip null or disabled slots. When no such slot
 * is found, focus falls back to the first or last slot. Initial focus goes to the first enabled,
 * editable value field, or to the OK button when the dialog has no value fields.
 */
package g.a4.h.protect;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;

class DialogFocusPolicy extends ContainerOrderFocusTraversalPolicy {

	public Component getComponentAfter(Container c, Component cmp) {
		SchemeVariableDialog sv = (SchemeVariableDialog) c;
		int size = sv.components.length;
		// Finds the slot holding cmp by comparing each slot with index i - 1, then searches
		// forward from i. A component that is not in the array, or the last slot, drops through to
		// slot 0.
		for (int i = 1; i < size; i++) {
			if (cmp == sv.components[i - 1]) {
				for (int j = i; j < size; j++) {
					if (sv.components[j] != null && sv.components[j].isEnabled()) {
						return sv.components[j];
					}
				}
			}
		}
		return sv.components[0];
	}

	public Component getComponentBefore(Container c, Component cmp) {
		SchemeVariableDialog sv = (SchemeVariableDialog) c;
		int size = sv.components.length;
		// Mirror of getComponentAfter: it finds cmp scanning from the end and then searches the
		// earlier slots. If nothing qualifies, it returns the last slot.
		for (int i = size; i-- > 0;) {
			if (cmp == sv.components[i]) {
				for (int j = i; j-- > 0;) {
					if (sv.components[j] != null && sv.components[j].isEnabled()) {
						return sv.components[j];
					}
				}
			}
		}
		return sv.components[size - 1];
	}

	public Component getDefaultComponent(Container c) {
		SchemeVariableDialog sv = (SchemeVariableDialog) c;
		if (sv.valueFields == null) return sv.ok;//没有输入框时返回确定按钮

		int size = sv.valueFields.length;
		for (int i = 0; i < size; i++) {
			if (sv.valueFields[i] != null && sv.valueFields[i].isEnabled() && sv.valueFields[i].isEditable())
				return sv.valueFields[i];//第一个可用且可编辑的输入框
		}
		// When no field is both enabled and editable, the first field is returned anyway.
		return sv.valueFields[0];
	}
}
