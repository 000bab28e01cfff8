package app.layout5;

import emo.system.AppContext2;
import tools.word.model.Host;

/**
 * Page settings as the script model reads and writes them: the page's names, title, key, label
 * and code, its size in units, rows and columns, margins, zoom, path and host; apply puts them in
 * force.
 */
public interface PageSettings {

    String getText(AppContext2 appContext);

    Host getHost();

    String getPath();

    void setPath(String path);

    void apply();

    void setPageName(String name);

    String getPageName();

    void setPageTitle(String title);

    String getPageTitle();

    void setPageKey(String key);

    String getPageKey();

    void setWidthUnits(int units);

    int getWidthUnits();

    void setHeightUnits(int units);

    int getHeightUnits();

    void setPageLabel(String text);

    String getPageLabel();

    void setColumns(int columns);

    int getColumns();

    void setRows(int rows);

    int getRows();

    void setMarginLeft(int marginLeft);

    int getMarginLeft();

    void setPageCode(String code);

    String getPageCode();

    void setMarginTop(int top);

    int getMarginTop();

    void setMarginRight(int right);

    int getMarginRight();

    void setPageIndex(int index);

    int getPageIndex();

    int getZoomLevel();

    void setZoomLevel(int zoom);
}
