package test.pg;

import java.awt.GridLayout;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the panels that show the attributes of a master. When the panel is first shown it
 * lists the value of each public getter its class declares (get... and is..., no arguments), one
 * line each, sorted by name; a getter that fails shows the exception.
 */
public class MasterPanel extends JPanel {

	@Override
	public void addNotify() {
		super.addNotify();
		if (getComponentCount() == 0) {
			listAttributes();
		}
	}

	private void listAttributes() {
		Method[] methods = getClass().getDeclaredMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		setLayout(new GridLayout(0, 1));
		for (Method m : methods) {
			String name = m.getName();
			if (!Modifier.isPublic(m.getModifiers()) || Modifier.isStatic(m.getModifiers())
					|| m.getParameterCount() != 0 || m.getReturnType() == void.class
					|| !(name.startsWith("get") || name.startsWith("is"))) {
				continue;
			}
			Object value;
			try {
				value = m.invoke(this);
			} catch (Exception e) {
				value = e.getCause() != null ? e.getCause() : e;
			}
			add(new JLabel(name + ": " + value));
		}
	}
}
