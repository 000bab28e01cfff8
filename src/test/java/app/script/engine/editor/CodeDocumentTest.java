/*
 * Tests the macro editor's CodeDocument built from three text blocks, the middle one guarded.
 * Plain insertString and remove calls that touch guarded text leave the document unchanged, while
 * edits outside it go through. A LineChain passed to apply can remove the guarded block. Text
 * inserted through insertString gets keyword, comment and plain colouring.
 */
package app.script.engine.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import emo.macro.model.FileChooserDialog;
import emo.macro.model.LineChain;

/** The macro editor's module text: guarded blocks and syntax colouring. */
class CodeDocumentTest {

	/**
	 * HEAD is 7 characters and GUARDED is 15, so the guarded block covers offsets 7 to 21 and the
	 * last block starts at 22.
	 */
	private static final String HEAD = "int a;\n";
	private static final String GUARDED = "void init() {}\n";

	/**
	 * Appends the blocks end to end at their running offsets; only the middle block has its flag
	 * set to true, and that is the block edits are refused in.
	 */
	private static CodeDocument moduleWithGuardedBlock() throws Exception {
		CodeDocument doc = new CodeDocument(SyntaxStyle.class);
		doc.appendBlock(0, new FileChooserDialog(HEAD, false));
		doc.appendBlock(HEAD.length(), new FileChooserDialog(GUARDED, true));
		doc.appendBlock(HEAD.length() + GUARDED.length(), new FileChooserDialog("x = 1;\n", false));
		return doc;
	}

	private static String text(CodeDocument doc) throws Exception {
		return doc.getText(0, doc.getLength());
	}

	@Test
	void handEditsInsideGuardedTextAreRefusedAndOutsideItApplied() throws Exception {
		CodeDocument doc = moduleWithGuardedBlock();
		String before = text(doc);
		// Offset 10 is three characters into the guarded block.
		int inGuarded = HEAD.length() + 3;

		doc.insertString(inGuarded, "zz", null);
		assertEquals(before, text(doc));
		// Removing 4 characters from offset 5 starts in HEAD but reaches into the guarded block,
		// and the whole removal is refused.
		doc.remove(HEAD.length() - 2, 4);
		assertEquals(before, text(doc));

		doc.insertString(2, "zz", null);
		assertEquals("inzzt a;\n" + GUARDED + "x = 1;\n", text(doc));
		doc.remove(0, 2);
		assertEquals("zzt a;\n" + GUARDED + "x = 1;\n", text(doc));
		// Offset 22 is the first character of the last block, so an insert right after the guarded
		// block is allowed.
		doc.insertString(HEAD.length() + GUARDED.length(), "y", null);
		assertEquals("zzt a;\n" + GUARDED + "yx = 1;\n", text(doc));
	}

	@Test
	void designerEditsChangeGuardedText() throws Exception {
		CodeDocument doc = moduleWithGuardedBlock();
		// Built to remove the 15 guarded characters at offset 7; unlike a hand edit, applying it
		// changes guarded text.
		LineChain removal = new LineChain(1, HEAD.length(), GUARDED.length(), doc);
		doc.apply(removal);
		assertTrue(removal.succeeded());
		assertEquals(HEAD + "x = 1;\n", text(doc));
	}

	@Test
	void anEditColoursTheLinesItTouches() throws Exception {
		CodeDocument doc = moduleWithGuardedBlock();
		// The appended line starts at offset 29, the length of the three blocks.
		int at = doc.getLength();
		doc.insertString(at, "return y; // done", null);

		// In "return y; // done", offset at + 1 is inside return, at + 7 is y and at + 12 lies
		// after the two slashes; they expect bold dark blue, plain black and green.
		AttributeSet keyword = doc.getCharacterElement(at + 1).getAttributes();
		assertTrue(StyleConstants.isBold(keyword));
		assertEquals(new Color(0, 0, 192), StyleConstants.getForeground(keyword));
		AttributeSet comment = doc.getCharacterElement(at + 12).getAttributes();
		assertFalse(StyleConstants.isBold(comment));
		assertEquals(new Color(0, 128, 0), StyleConstants.getForeground(comment));
		assertEquals(Color.BLACK, StyleConstants.getForeground(doc.getCharacterElement(at + 7).getAttributes()));
	}
}
