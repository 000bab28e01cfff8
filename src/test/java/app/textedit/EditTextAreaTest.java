/*
 * Tests EditTextArea, a Swing text area that grows with its text and has Ctrl+Z and Ctrl+Y bound
 * to undo and redo. Each test runs its body on the event thread through invokeAndWait. A failed
 * assertion there comes back wrapped in InvocationTargetException and fails the test. Tests are
 * skipped when there is no display.
 */
package app.textedit;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Typing a text note on a picture: the box grows with the text, Ctrl+Z and Ctrl+Y undo and redo. */
class EditTextAreaTest {

	/**
	 * Looks up the action for a key through the input map and then the action map; it gives null
	 * when the key is not bound.
	 */
	private static Action bound(EditTextArea t, String key) {
		return t.getActionMap().get(t.getInputMap().get(KeyStroke.getKeyStroke(key)));
	}

	/** The editor is a Swing component: without a display (no xvfb-run) these tests are skipped. */
	@BeforeEach
	void needsADisplay() {
		// Marks the test skipped rather than failed when no display is present.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@Test
	void growsWithItsTextUpToTheMaximumSize() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EditTextArea t = new EditTextArea();
			// The starting size is smaller than the text needs, so setting text must enlarge it.
			t.setSize(35, 20);
			t.setMaximumSize(new Dimension(150, 120));
			t.setText("hello");
			Dimension first = t.getSize();
			assertTrue(first.width > 35 && first.height > 20, first.toString());
			t.append(" world, this is a longer line of text that must wrap");
			Dimension grown = t.getSize();
			assertTrue(grown.width >= first.width && grown.width <= 150, grown.toString());
			// The long wrapped line pushes the height to the maximum of 120 and no further.
			assertEquals(120, grown.height);
			t.setText("");
			// Clearing the text keeps the grown size.
			assertEquals(grown, t.getSize(), "deleting never shrinks the box");
		});
	}

	@Test
	void keyBindingsUndoAndRedoTyping() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			EditTextArea t = new EditTextArea();
			t.setSize(100, 40);
			t.setText("hello");
			t.append(" world");
			Action undo = bound(t, "control Z");
			Action redo = bound(t, "control Y");
			// setText and append are undone as two separate steps, going back to "hello" and then
			// to empty.
			undo.actionPerformed(null);
			assertEquals("hello", t.getText());
			undo.actionPerformed(null);
			assertEquals("", t.getText());
			undo.actionPerformed(null);
			assertEquals("", t.getText(), "nothing left to undo is harmless");
			redo.actionPerformed(null);
			assertEquals("hello", t.getText());
			// After reset, undo has no history and leaves "hello" as it is.
			t.reset();
			undo.actionPerformed(null);
			assertEquals("hello", t.getText(), "reset forgets the history");
			// Copy, cut and paste keys must also have bound actions.
			assertNotNull(bound(t, "control C"));
			assertNotNull(bound(t, "control X"));
			assertNotNull(bound(t, "control V"));
		});
	}
}
