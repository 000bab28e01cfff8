/*
 * Holds static paging state shared with PagedTaskPanel (page type, cached rows and a map of query
 * parameters) beside a label component whose text is measured once for its preferred size.
 * loadData fetches rows for page type 2 and resets the parameters to a first-page state;
 * PagedTaskPanel then reads the cache, type and parameters to fill and page its list. The static
 * fields are shared by every instance and caller.
 */
package emo.net;

import app.sellebex.dialog.DocumentPlugin;
import emo.ebeans.ELabel;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Hashtable;

public class FilterLabel extends ELabel implements MouseListener {

    private AppContext2 context;

    private static HashMap queryParams;

    private Dimension preferredSize;

    private static Object[] cachedData;

    private static int pageType = 2;

    public static boolean dirty = false;


    public FilterLabel(AppContext2 context) {
        super();
        this.context = context;
        String label = "";
        this.setText(label);
        // Measures the text while it is still empty, so the preferred width is just the 10-pixel
        // padding; later setText calls do not change it.
        FontMetrics fontMetrics = getFontMetrics(new Font("Dialog", 0, 12));
        int length = (int) fontMetrics.getStringBounds(label, null).getWidth();
        preferredSize = new Dimension(length + 10, LayoutMetrics.LABEL_HEIGHT);
        addMouseListener(this);
    }

    public Dimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * Only page type 2 fetches data (the draft keys) and records the type; any other value returns
     * null and leaves pageType as it was. In both cases the query parameters are reset with start
     * 0.
     */
    public static Object[] loadData(int pageType) {
        Hashtable[] theResult = null;
        if (pageType == 2) {
            theResult = DocumentPlugin.getInstance().getDraftKeys();
            FilterLabel.pageType = 2;
        }
        FilterLabel.setQueryParams(null, "", "", 0, "");
        return theResult;
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        String text = this.getText();
        if (text != null && text.length() > 0) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    public void mouseExited(MouseEvent e) {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public static void setPageType(int pageType) {
        FilterLabel.pageType = pageType;
    }

    public static int getPageType() {
        return pageType;
    }

    public static Object[] getCachedData() {
        return cachedData;
    }

    /**
     * Creates the map on first use and then overwrites the same five keys, so only one query is
     * held at a time; start is stored boxed as an Integer, which PagedTaskPanel unboxes.
     */
    public static void setQueryParams(String[] ids, String startTime, String endTime, int start, String fileName) {
        if (queryParams == null) {
            queryParams = new HashMap();
        }
        queryParams.put("id", ids);
        queryParams.put("startTime", startTime);
        queryParams.put("endTime", endTime);
        queryParams.put("start", start);
        queryParams.put("fileName", fileName);
    }

    public static HashMap getQueryParams() {
        return queryParams;
    }

    public static void setCachedData(Object[] data) {
        cachedData = data;
    }
}
