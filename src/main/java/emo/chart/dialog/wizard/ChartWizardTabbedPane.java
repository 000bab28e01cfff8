/*
 * Tabbed pane that holds the chart option pages of the wizard dialog. The constructor builds all
 * six page panels once. rebuildTabs adds either the single page chosen by pageType or the set of
 * pages that fits the dialog model's chart. The selected page is remembered by class name in a
 * static field, so the choice carries over to the next instance. Tab changes record the new class
 * name and refresh that page through updatePage. selectPage sets the remembered name, then
 * refreshSelection rebuilds the tabs and reselects. dispose removes and releases every page, and
 * the pane must not be used after it.
 */
package emo.chart.dialog.wizard;

import app.chart.data.ChartUtil;
import app.office.labels.ChartDialogLabels;
import game.commonkit.CommonKit;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ui.LayoutMetrics;

public class ChartWizardTabbedPane extends ETabbedPane implements ChangeListener{

    // set while the tabs are rebuilt, so that change events are ignored
    boolean updating;
    /**
     * Class names of the six pages, filled in by the constructor and compared with
     * selectedPageClass to map a remembered name back to its panel.
     */
    private   String titlePanelClass;
    private String dataPanelClass;
    private String gridPanelClass;
    private String legendPanelClass;
    private String axisPanelClass;
    private String labelPanelClass;

    // class name of the last selected page, kept across instances
    private static String selectedPageClass;
    private TitlePanel titlePanel;
    /**
     * The field names do not follow the panel types: dataPanel holds the axis options page,
     * axisPanel the data label options page, and labelPanel the series options page shown under
     * the data table label.
     */
    private AxisOptionPanel dataPanel;
    private GridPanel gridPanel;
    private LegendPositionPanel legendPanel;
    private DataLabelOptionPanel axisPanel;
    private SeriesOptionPanel labelPanel;

    private ChartWizardDialog dialog;
    // single page to show (1-6), or 0 for all pages that apply
    private int pageType;

    public ChartWizardTabbedPane(EDialog dialog,int pageType) {
        super();
        this.setPreferredSize(new Dimension(LayoutMetrics.tabPaneWidth,LayoutMetrics.tabPaneHeight));
        this.setFont(UIConstants.FONT);
        // The argument is shifted by one: 0 shows only the title page (type 1), 5 only the sixth
        // page, and -1 gives 0, meaning all pages that apply.
        this.pageType = pageType+1;
        this.dialog = (ChartWizardDialog)dialog;
        titlePanel      = new TitlePanel(this.dialog);
        dataPanel       = new AxisOptionPanel(this.dialog);
        gridPanel       = new GridPanel(this.dialog);
        legendPanel     = new LegendPositionPanel(this.dialog);
        axisPanel       = new DataLabelOptionPanel(this.dialog);
        labelPanel 		= new SeriesOptionPanel(this.dialog);

        titlePanel.setOpaque(false);
        dataPanel.setOpaque(false);
        gridPanel.setOpaque(false);
        legendPanel.setOpaque(false);
        axisPanel.setOpaque(false);
        labelPanel.setOpaque(false);

        // The tabs are added before the listener is registered, so the selection made by the first
        // add does not reach stateChanged while the class-name fields are still unset.
        rebuildTabs();

        addChangeListener(this);

        titlePanelClass   = titlePanel.getClass().getName();
        dataPanelClass    = dataPanel.getClass().getName();
        gridPanelClass    = gridPanel.getClass().getName();
        legendPanelClass  = legendPanel.getClass().getName();
        axisPanelClass    = axisPanel.getClass().getName();
        labelPanelClass = labelPanel.getClass().getName();

        // reselect the page that was selected last time, if it is still present
        boolean find = true;
        // A null name is treated as empty, so it matches no tab and the first tab is chosen.
        String keyString = selectedPageClass == null ? "" : selectedPageClass;
        Component[] componentarray = this.getComponents();
        for (Component com : componentarray) {
            if(keyString.equals(com.getClass().getName())){
                find = false;
                setSelectedComponent(com);
                selectedPageClass = com.getClass().getName();
                break;
            }
        }
        // find stays true when no tab's class matched the remembered name.
        if (find) {
            setSelectedIndex(0);
            selectedPageClass = getSelectedComponent().getClass().getName();
        }
        updatePage();

    }

    public void stateChanged(ChangeEvent ce) {
        if(updating){return;}
        // The index is -1 once every tab has been removed, for example by removeAll.
        if(((ETabbedPane)ce.getSource()).getSelectedIndex()<0){
            return;
        }
        selectedPageClass = getSelectedComponent().getClass().getName();
        updatePage();
    }

    /** Rebuilds the tabs and selects the remembered page, or the first one.
     */
    protected void refreshSelection() {
        rebuildTabs();

        // With no remembered page, the tabs are only rebuilt and the selection is left to Swing.
        if(selectedPageClass == null){return;}
        JPanel panel = null;
        if (selectedPageClass.equals(titlePanelClass)) {
            panel = titlePanel;
        } else if (selectedPageClass.equals(dataPanelClass)) {
            panel = dataPanel;
        } else if (selectedPageClass.equals(gridPanelClass)) {
            panel = gridPanel;
        } else if (selectedPageClass.equals(legendPanelClass)) {
            panel = legendPanel;
        } else if (selectedPageClass.equals(axisPanelClass)) {
            panel = axisPanel;
        } else if (selectedPageClass.equals(labelPanelClass)) {
            panel = labelPanel;
        }
        // panel stays null when the name matches none of the six, and indexOfComponent(null) then
        // gives -1, so this case also falls back to the first tab and remembers it.
        if(indexOfComponent(panel)<0){
            setSelectedIndex(0);
            selectedPageClass = getSelectedComponent().getClass().getName();
        }else{
            setSelectedComponent(panel);
        }
        updatePage();
        requestFocus();
    }

    /** Refreshes the selected page.
     */
    protected void updatePage() {
        // Only the selected page is refreshed, and each page type has its own refresh call; the
        // data label page also updates its secondary state.
        if(selectedPageClass == null){return;}
        if (selectedPageClass.equals(titlePanelClass)) {
            titlePanel.refresh();
            titlePanel.repaint();
        } else if (selectedPageClass.equals(dataPanelClass)) {
            dataPanel.refresh();
            dataPanel.repaint();
        } else if (selectedPageClass.equals(gridPanelClass)) {
            gridPanel.refreshControls();
            gridPanel.repaint();
        } else if (selectedPageClass.equals(axisPanelClass)) {
            axisPanel.refreshControls();
            axisPanel.updateSecondaryState();
            axisPanel.repaint();
        } else if (selectedPageClass.equals(labelPanelClass)) {
            labelPanel.loadState();
            labelPanel.repaint();
        } else if (selectedPageClass.equals(legendPanelClass)) {
            legendPanel.updateState();
            legendPanel.repaint();
        }

        // A refresh can change a page's contents, so the layout is revalidated before the repaint.
        revalidate();
        repaint();
    }

    /** Adds the pages that apply to the page type and the current chart.
     */
    private void rebuildTabs() {
    	// Single-page mode replaces all tabs with just the page for pageType and returns without
    	// reading the chart model; a value outside 1-6 leaves the pane with no tabs.
    	if(pageType>0){
    		removeAll();
    		switch (pageType) {
			case 1:
				add("\u6807\u9898",titlePanel);
				break;
			case 2:
				add(ChartDialogLabels.axisLabels[0],dataPanel);
				break;
			case 3:
				add("\u7f51\u683c\u7ebf",gridPanel);
				break;
			case 4:
				add("\u56fe\u4f8b",legendPanel);
				break;
			case 5:
				add(ChartDialogLabels.dataLabelOptions[0],axisPanel);
				break;
			case 6:
				add(ChartDialogLabels.dataTableLabels[0],labelPanel);
				break;

			default:
				break;
			}
    		return;
    	}
        // A legend-only chart gets only the legend page.
        boolean legendOnly = dialog.getModel().isLegendOnly();
        updating = true;
        removeAll();
        if (legendOnly) {
            add("\u56fe\u4f8b",legendPanel);
        } else if (dialog.getModel().mode == 1) {
            // In mode 1 the value from countRows picks the page set: 3 or 6 give title, legend and
            // data labels; 4, 7 or 8 give five pages without the data table; 13 gives four pages
            // without data labels or the data table; any other value gives all six.
            int subtype = dialog.getModel().countRows();

            switch (subtype) {
                case 3:
                case 6:
                    add("\u6807\u9898",titlePanel);
                    add("\u56fe\u4f8b",legendPanel);
                    add(ChartDialogLabels.dataLabelOptions[0],axisPanel);
                    break;

                case 4:
                case 7:
                case 8:
                    add("\u6807\u9898",titlePanel);
                    add(ChartDialogLabels.axisLabels[0],dataPanel);
                    add("\u7f51\u683c\u7ebf",gridPanel);
                    add("\u56fe\u4f8b",legendPanel);
                    add(ChartDialogLabels.dataLabelOptions[0],axisPanel);
                    break;

                case 13:
                    add("\u6807\u9898",titlePanel);
                    add(ChartDialogLabels.axisLabels[0],dataPanel);
                    add("\u7f51\u683c\u7ebf",gridPanel);
                    add("\u56fe\u4f8b",legendPanel);
                    break;

                default:
                    add("\u6807\u9898",titlePanel);
                    add(ChartDialogLabels.axisLabels[0],dataPanel);
                    add("\u7f51\u683c\u7ebf",gridPanel);
                    add("\u56fe\u4f8b",legendPanel);
                    add(ChartDialogLabels.dataLabelOptions[0],axisPanel);
                    add(ChartDialogLabels.dataTableLabels[0],labelPanel);
                   break;
            }
        } else {
            add("\u6807\u9898",titlePanel);
            add(ChartDialogLabels.axisLabels[0],dataPanel);

            // Only the first index of each selection is checked; the high 16 bits of its effective
            // type are the type compared below, so 0x30005 >> 16 gives 3.
            int[] linkX = ChartUtil.selectIndices(dialog.getModel().chartDocument,dialog.getModel().objectIndex,true,false,false);
            if(linkX!=null){
                int type = ChartUtil.getEffectiveType(dialog.getModel().chartDocument,dialog.getModel().objectIndex,linkX[0])>>16;
                int[] linkY = ChartUtil.selectIndices(dialog.getModel().chartDocument,dialog.getModel().objectIndex,false,false,false);
                if(linkY!=null){
                    int type2 = ChartUtil.getEffectiveType(dialog.getModel().chartDocument,dialog.getModel().objectIndex,linkY[0])>>16;
                    // no axis page when both series have type 3 or 6
                    if((type==3||type==6)
                            &&(type2==3||type2==6)){
                        remove(dataPanel);
                    }
                }
            }

            // no gridline page when the attribute is 1 and the series has type 3 or 6
            boolean hide = false;
            // The gridline check uses the first visible id, and the page stays when no id is
            // returned.
            int[] valueLink = ChartUtil.getVisibleIds(dialog.getModel().chartDocument,dialog.getModel().objectIndex,0);
            if(valueLink!=null){
                int vt = ChartUtil.getEffectiveType(dialog.getModel().chartDocument,dialog.getModel().objectIndex,valueLink[0]) >> 16;
                hide  = CommonKit.read(dialog.getModel().chartDocument,dialog.getModel().objectIndex,0xa0000,valueLink[0],-180)==1&&(vt==3||vt==6);
            }
            if(!hide){
                add("\u7f51\u683c\u7ebf",gridPanel);
            }
            add("\u56fe\u4f8b",legendPanel);
            add(ChartDialogLabels.dataLabelOptions[0],axisPanel);
            // The data table page is added only when ChartUtil.isSimpleTypeRow accepts the chart.
            if(ChartUtil.isSimpleTypeRow(dialog.getModel().chartDocument,dialog.getModel().objectIndex)){
                add(ChartDialogLabels.dataTableLabels[0],labelPanel);
            }
        }

        // Cleared only on the model-driven path, after all tabs are in place.
        updating = false;
    }
    /**
     * Pages are numbered 0-5 here, in the same order as pageType 1-6. Any other value leaves the
     * remembered page as it is and only rebuilds and reselects.
     */
    public void selectPage(int page) {
    	switch (page) {
		case 0:
            selectedPageClass = titlePanelClass;
			break;
		case 1:
            selectedPageClass = dataPanelClass;
			break;
		case 2:
            selectedPageClass = gridPanelClass;
			break;
		case 3:
            selectedPageClass = legendPanelClass;
			break;
		case 4:
            selectedPageClass = axisPanelClass;
			break;
		case 5:
            selectedPageClass = labelPanelClass;
			break;
		default:
			break;
		}
        refreshSelection();
    }

    /** Removes and releases all pages.
     */
    public void dispose(){
        // The listener is removed first so the tab removals below cannot call updatePage on pages
        // that are being released.
        removeChangeListener(this);

        if (titlePanel != null) {
            this.remove(titlePanel);
            titlePanel.release();
            titlePanel=null;
        }

        if (dataPanel != null) {
            this.remove(dataPanel);
            dataPanel.release();
            dataPanel=null;
        }

        if (gridPanel != null) {
            this.remove(gridPanel);
            // The grid page is released through releaseComponents; the other pages use release.
            gridPanel.releaseComponents();
            gridPanel=null;
        }

        if (legendPanel != null) {
            this.remove(legendPanel);
            legendPanel.release();
            legendPanel=null;
        }

        if (axisPanel != null) {
            this.remove(axisPanel);
            axisPanel.release();
            axisPanel=null;
        }

        if (labelPanel != null) {
            this.remove(labelPanel);
            labelPanel.release();
            labelPanel=null;
        }
        dialog = null;
    }
}
