/*
 * Shared constants for row height, the two bar policies and numbered view modes, plus the
 * accessors an owner supplies for its scroll pane, document model and current view mode.
 */
package app.grid.header;

import app.imagecache.DocumentModel;

public interface ScrollConstants {

    int ROW_HEIGHT = 20;
    int AS_NEEDED = 0;
    int NEVER = 1;
    int MODE_WRAP = 11;
    int MODE_PAGE = 12;
    int MODE_FIT = 3;
    int MODE_FILL = 4;
    int MODE_ROWS = 6;
    int MODE_COLUMNS = 5;
    
    
    ViewScrollPane getScrollPane();
    DocumentModel getScrollModel();
     
     
    int getViewMode();
    
    
}
