/*
 * Checks BindingKeymap's lookup chain and the Swing wrappers built on it. A keymap looks a stroke
 * up in its own bindings and then in its parent's. InputMapWrapper turns a stroke into a key, and
 * ActionMapWrapper turns that key into the Action, so the two are used as a pair. Entries put
 * directly into the wrappers are listed next to the keymap's bindings.
 */
package app.editor.input2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

/** Resolving the editor's key strokes to actions through a keymap chain and its Swing map wrappers. */
class KeymapTest {

	/**
	 * Only the identity and the name of this action matter, so it does nothing when performed.
	 */
	static Action action(String name) {
		return new AbstractAction(name) {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		};
	}

	private static final KeyStroke CTRL_B = KeyStroke.getKeyStroke("control B");
	private static final KeyStroke CTRL_I = KeyStroke.getKeyStroke("control I");

	@Test
	void childBindingsFallBackToTheParent() {
		Action bold = action("bold");
		Action italic = action("italic");
		Action type = action("type");
		BindingKeymap base = new BindingKeymap("base", null);
		base.addActionForKeyStroke(CTRL_B, bold);
		base.setDefaultAction(type);
		BindingKeymap doc = new BindingKeymap("doc", base);
		doc.addActionForKeyStroke(CTRL_I, italic);

		assertSame(bold, doc.getAction(CTRL_B));
		assertSame(italic, doc.getAction(CTRL_I));
		// The default action is found through the parent as well.
		assertSame(type, doc.getDefaultAction());
		// CTRL_B is bound only in base, so it is not local to doc even though doc resolves it.
		assertFalse(doc.isLocallyDefined(CTRL_B));
		assertArrayEquals(new KeyStroke[] { CTRL_I }, doc.getKeyStrokesForAction(italic));
		// With no local stroke for an action the result is null, not an empty array.
		assertNull(doc.getKeyStrokesForAction(bold), "only local bindings are listed");
		doc.addActionForKeyStroke(CTRL_B, italic);
		assertSame(italic, doc.getAction(CTRL_B), "a local binding hides the parent's");
		doc.removeKeyStrokeBinding(CTRL_B);
		// Removing the local binding uncovers the parent's binding again.
		assertSame(bold, doc.getAction(CTRL_B));
	}

	@Test
	void wrappersResolveStrokesAndTypedCharactersToActions() {
		Action bold = action("bold");
		Action type = action("type");
		BindingKeymap map = new BindingKeymap("m", null);
		map.addActionForKeyStroke(CTRL_B, bold);
		map.setDefaultAction(type);
		InputMapWrapper input = new InputMapWrapper(map);
		ActionMapWrapper actions = new ActionMapWrapper(map);

		// The key from the input wrapper is what the action wrapper maps to bold.
		assertSame(bold, actions.get(input.get(CTRL_B)));
		// A typed 'a' with no modifier falls to the default action. The same character with Ctrl
		// held, or a stroke with no binding, gives null.
		assertSame(type, actions.get(input.get(KeyStroke.getKeyStroke('a'))), "typed keys use the default action");
		assertNull(input.get(KeyStroke.getKeyStroke(Character.valueOf('a'), InputEvent.CTRL_DOWN_MASK)));
		assertNull(input.get(KeyStroke.getKeyStroke("control Q")));

		Action own = action("own");
		actions.put("own", own);
		input.put(KeyStroke.getKeyStroke("F5"), "own");
		assertSame(own, actions.get("own"));
		List<Object> keys = Arrays.asList(actions.keys());
		// The keys are listed in this order: the wrapper's own "own", then the keymap's bound
		// Action object itself, then the DEFAULT_ACTION marker. size counts all three.
		assertEquals(List.of("own", bold, InputMapWrapper.DEFAULT_ACTION), keys);
		assertEquals(3, actions.size());
		// The input keys list the wrapper's own F5 before the keymap's CTRL_B.
		assertEquals(List.of(KeyStroke.getKeyStroke("F5"), CTRL_B), Arrays.asList(input.keys()));
	}

	/**
	 * Expects the mend of a fault: InputMapWrapper.get never asks super.get, so strokes bound in the
	 * wrapper itself or in the parent map that EquationEditor.swapKeymap chains behind it (the look
	 * and feel's caret keys) are lost. ActionMapWrapper.get does ask its super.
	 */
	@Test
	void inputWrapperStillResolvesItsOwnAndItsParentsBindings() {
		BindingKeymap map = new BindingKeymap("m", null);
		InputMapWrapper input = new InputMapWrapper(map);
		javax.swing.InputMap parent = new javax.swing.InputMap();
		parent.put(KeyStroke.getKeyStroke("LEFT"), "caret-backward");
		input.setParent(parent);
		input.put(KeyStroke.getKeyStroke("F5"), "refresh");
		assertEquals("refresh", input.get(KeyStroke.getKeyStroke("F5")));
		assertEquals("caret-backward", input.get(KeyStroke.getKeyStroke("LEFT")));
	}
}
