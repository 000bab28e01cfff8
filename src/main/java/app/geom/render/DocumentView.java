/*
 * Gives a SheetComponent, a SheetViewport and a readiness flag.
 */
package app.geom.render;

import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetViewport;

public interface DocumentView {
    SheetComponent getSheet();

    SheetViewport getViewport();

    boolean isReady();
}
