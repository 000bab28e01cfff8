/*
 * Paints a TextEditor: under the component tree lock it clears the clip when the editor is opaque,
 * lays out the text runs and paints them at the editor's offset, then draws the caret and the
 * remaining content. paint returns early until installUI has set the editor and the layout.
 */
package app.sheet.input2;

import app.doc.util.HistorySnapshot;
import app.doc.util.SpanRecorder;
import app.doc.util.TextEditor;
import app.text.run2.TextRunLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class DocumentComponentUI extends HistorySnapshot {
    @Override
    public void installUI(JComponent c) {
        // The editor is assigned before the layout and span recorder are built, because both take
        // it.
        editor = (TextEditor)c;
        installDefaults();
        textLayout = new TextRunLayout(editor);
        spanRecorder = new SpanRecorder(editor, 0);
        editor.getHandlers().addSpanListener(spanRecorder);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        synchronized(c.getTreeLock()) {
            Rectangle bounds = g.getClipBounds();
            // Returning inside the lock also skips the caret and paintContent.
            if (bounds == null) return;
            if (editor == null) return;

            Color old = g.getColor();
            g.setColor(editor.getBackground());
            // clear the clip area only if the component is opaque.
            if (editor.isOpaque()) g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(old);

            if (textLayout == null || textLayout.getModel() == null) return;
            textLayout.layout(false, false, false);
            textLayout.paintRuns(g, null, 0f, 0f, editor.getOffset());
        }

        if (editor == null) return;

        if (editor.getCaret() != null) editor.getCaret().paint(g);
        paintContent(g, c);
    }
}
