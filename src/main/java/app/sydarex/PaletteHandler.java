/*
 * When an element ends, reads its Index and RGB children, matching the names without regard to
 * case, and stores the parsed color in the reader's shared palette array at that index. Element
 * starts do nothing. A parse failure is printed and leaves the palette unchanged.
 */
package app.sydarex;

import java.awt.Color;
import java.util.List;

import app.export.html.ColorParser;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.ElementPath;

class PaletteHandler implements ElementHandler {
    final SpreadsheetXmlReader loader;

    PaletteHandler(SpreadsheetXmlReader loader) {
        this.loader = loader;
    }

    @Override
    public boolean onStart(ElementPath path) {
        return false;
    }

    @Override
    public boolean onEnd(ElementPath path) {
        try {
            List list = path.getCurrent().elements();
            if (list != null) {
                // -1 and null mean "not seen yet". If a child repeats, the last one wins.
                int index = -1;
                Color color = null;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element element = (Element) list.get(i);
                    if (element != null) {
                        String name = element.getName();
                        if ("Index".equalsIgnoreCase(name)) {
                            index = Integer.parseInt(element.getText());
                        } else if ("RGB".equalsIgnoreCase(name)) {
                            color = ColorParser.parseColor(element.getText());
                        }
                    }
                }
                // Only indices 0 through 56 that come with a parsed color are stored. For example,
                // Index 3 writes palette[3], while Index 57 or a missing RGB child is ignored.
                if (index >= 0 && index <= 56 && color != null) {
                    loader.palette[index] = color;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
