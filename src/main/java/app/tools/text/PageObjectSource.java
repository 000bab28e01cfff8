package app.tools.text;

import app.tools.panel.PanelItem;
import java.util.Vector;
import tools.word.model.Host;

/**
 * The objects of a page of a text document as the object model lists them: counted, all of them,
 * and a bar code inserted over a range.
 */
public interface PageObjectSource {

    int count();

    PanelItem[] getAll();

    PanelItem insertBarCode(Host range, Vector par);
}
