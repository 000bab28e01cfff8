/*
 * Runs a template search for the query, stores the matches in the panel, switches it to search
 * mode and lays them out.
 */
package app.template.ui;

import app.docprops.TemplateInfo;

import java.util.ArrayList;

class ListLoadTask implements Runnable {
    final TemplatePanel panel;
    private final String query;
    
    ListLoadTask(TemplatePanel panel, String query){
        this.panel = panel;
        this.query = query;
    }
    
    @Override
    public void run() {
        ArrayList<TemplateInfo> list = panel.search(query);
        panel.templates = (TemplateInfo[])list.toArray(new TemplateInfo[0]);
        if(panel.templates != null){
            panel.searchMode = true;
            panel.doLayout();
            panel.layoutTemplates(panel.templates, false, panel.docType, true);
        }
        // Scrolling to the minimum runs after layout, so the first results are shown.
        panel.scrollBar.setValue(panel.scrollBar.getMinimum());
    }

}
