/*
 * Shows a scrollable DocumentListPanel in a task pane and refills it from the static state kept in
 * FilterLabel. The first hasBeenAdded call only sets the static initialized flag. Later calls show
 * FilterLabel's cached rows or, when nothing is cached, load fresh data for the current page type.
 * actionPerformed steps the start value from FilterLabel's query parameters back or forward by 6
 * and pushes the result into the task panel registered as 10 in the navigation panel.
 */
package emo.net;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import ui.LayoutMetrics;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PagedTaskPanel extends JPanel implements ITaskPanel, ActionListener {

    private AppContext2 context;

    private DocumentListPanel pageContent;

    private JScrollPane scrollPane;

    /**
     * This flag is static and shared by all instances, so once any panel has been added, every
     * later add of any instance loads data.
     */
    private static int initialized = 0;

    private EButton prevButton;

    private EButton nextButton;

    public PagedTaskPanel(AppContext2 context) {
        this.context = context;
        pageContent = new DocumentListPanel(context);
        initContent(pageContent);
    }

    private void initContent(DocumentListPanel panel) {
        this.setLayout(new BorderLayout());
        scrollPane = EBeanUtilities.getPane(panel, 30);
        this.add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * pageContent must still be set, so calling this after willBeRemoved throws a
     * NullPointerException.
     */
    public void showData(Object[] param, int type) {
        pageContent.setItems(param, type);
        validate();
    }

    /**
     * Returns the text after the last slash, so "a/b/c.doc" gives "c.doc". A null name, or a name
     * with no slash at all, gives an empty string rather than the name itself.
     */
    private String getFileName(String fullName) {
        if (fullName == null) {
            return "";
        }

        int pos = fullName.lastIndexOf("/");
        if (pos == -1) {
            return "";
        }

        return fullName.substring(pos + 1);
    }

    public Object checkInfo(int state, Object param) {
        return null;
    }

    public JComponent getComponent() {
        return this;
    }

    public int getMinHeight(int type) {
        return 50;
    }

    public void hasBeenAdded() {
        if (initialized == 1) {
            Object[] results = FilterLabel.getCachedData();
            int pageType = FilterLabel.getPageType();
            if (results != null) {
                showData(results, pageType);
                doLayout();
            } else {
                showData(FilterLabel.loadData(pageType), pageType);
                doLayout();
            }
        }
        initialized = 1;
    }

    /**
     * After this, showData and the three accessors below can no longer be used on this instance.
     */
    public void willBeRemoved() {
        EBeanUtilities.clearComponent(this);
        scrollPane = null;
        pageContent = null;
    }

    /**
     * Insets the scroll pane by 5 pixels on each side and clamps heights from 90 to 117 down to
     * 89. For example, a 120-pixel panel gives 120 - 10 = 110, which is clamped to 89, while a
     * 130-pixel panel keeps 120.
     */
    public void doLayout() {
        int startX = 5;
        int startY = 5;
        int sectionWidth = 58;
        int width = this.getWidth() - startX * 2;
        int buttonAreaHeight = 10 + LayoutMetrics.BUTTON_HEIGHT;
        int height = this.getHeight() - startX - startY;
        if (height > 89 && height < 118) {
            height = 89;
        }
        EBeanUtilities.setBounds(scrollPane, this, startX, startY, width, height);
    }

    public int getPageSize() {
        return pageContent.getListType();
    }

    public int getCurrentPage() {
        return pageContent.getSelectedType();
    }

    public String getPageName() {
        return pageContent.getSelectedId();
    }

    /**
     * Both branches unbox start directly, so FilterLabel.loadData or setQueryParams must have run
     * first. Back only moves when start is not 0: from 12 it goes to 6, and landing on 0 calls
     * setFirstPageFlag(false). Forward from 0 first calls setFirstPageFlag(true), then adds 6.
     */
    public void actionPerformed(ActionEvent e) {
        context.navPanel.showLeft(10, true);
        PagedTaskPanel taskPanel = (PagedTaskPanel) context.navPanel.getTaskPanel(10);
        if (e.getSource() == prevButton && (taskPanel != null)) {
            setLoading(true);
            HashMap queryParam = FilterLabel.getQueryParams();
            int nStart = (Integer) queryParam.get("start");
            if (nStart != 0) {
                nStart -= 6;
                if (nStart == 0) {
                    setFirstPageFlag(false);
                }
                String[] pid = (String[]) queryParam.get("id");
                String startTime = (String) queryParam.get("startTime");
                String endTime = (String) queryParam.get("endTime");
                String sFileName = (String) queryParam.get("fileName");
                int pageType = FilterLabel.getPageType();
                Object[] newData = buildPageData(pageType, pid, startTime, endTime, nStart, taskPanel, sFileName);
                taskPanel.showData(newData, pageType);
                taskPanel.doLayout();
            }
        } else if (e.getSource() == nextButton && (taskPanel != null)) {
            HashMap queryParam = FilterLabel.getQueryParams();
            int nStart = (Integer) queryParam.get("start");
            if (nStart == 0) {
                setFirstPageFlag(true);
            }
            nStart += 6;
            String[] pid = (String[]) queryParam.get("id");
            String startTime = (String) queryParam.get("startTime");
            String endTime = (String) queryParam.get("endTime");
            String sFileName = (String) queryParam.get("fileName");
            int pageType = FilterLabel.getPageType();
            Object[] newData = buildPageData(pageType, pid, startTime, endTime, nStart, taskPanel, sFileName);
            taskPanel.showData(newData, pageType);
            taskPanel.doLayout();
        }
    }

    private Object[] buildPageData(int pageType, String[] pid, String startTime, String endTime, int nStart, PagedTaskPanel taskPanel, String sFileName) {
        Object[] newData = null;
        return newData;
    }

    public void setFirstPageFlag(boolean ready) {
    }

    public void setLoading(boolean loading) {
    }
}
