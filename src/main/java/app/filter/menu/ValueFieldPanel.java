/*
 * Builds the summary-function list of the value-field dialog and stores it and its scroll pane on
 * the owning ValueFieldDialog. It preselects the saved function from valueField.getState and
 * registers the dialog for selection events. doLayout then sizes the scroll pane to the panel
 * height left over and moves focus to the list.
 */
package app.filter.menu;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import javax.swing.event.ListSelectionListener;

class ValueFieldPanel extends EPanel
{
	final ValueFieldDialog owner;
    int cursorX, cursorY;
    public ValueFieldPanel(ValueFieldDialog owner, EDialog dialog)
    {
		this.owner = owner;
          owner.functionList = new EList( owner.aggregateNames , UIConstants.DPIAdjust(200),
                                      UIConstants.DPIAdjust(150), false );
        
        // getState is used directly as the list row, and ensureIndexIsVisible scrolls that row
        // into view.
        int index = owner.valueField.getState();
        
        owner.functionList.setSelectedIndex( index );
        owner.functionList.ensureIndexIsVisible( index );
        
          owner.functionList.setAutoscrolls(true);
          // The cast needs dialog to implement ListSelectionListener; otherwise construction
          // throws ClassCastException.
          owner.functionList.addListSelectionListener((ListSelectionListener) dialog);
          owner.functionList.setBorder(null);
          owner.positionScroll = EBeanUtilities.getPane(owner.functionList, 0);
          owner.positionScroll.setBorder(EBorder.TEXT_BORDER);
          owner.functionList
				.setTitleLabel( new ELabel("\u503c\u5b57\u6bb5\u6c47\u603b\u65b9\u5f0f(S)", 'S'));
          owner.functionList.setDialog(dialog);
          EBeanUtilities.added(owner.functionList, owner.positionScroll, this, LayoutMetrics.gap, 0, new ELabel( "\u503c\u5b57\u6bb5\u6c47\u603b\u65b9\u5f0f(S)" , 'S'), -1);
       }
    @Override
    public void doLayout()
    {
        // The width is a DPI-scaled 200. The height is what remains below the label row after two
        // gaps and a button height; for example, 300 - 20 - 2 * 10 - 30 = 230.
        EBeanUtilities.added( owner.positionScroll , this , cursorX = LayoutMetrics.gap , cursorY = LayoutMetrics.rowHeight , UIConstants.DPIAdjust(200) ,
            getHeight() - cursorY - LayoutMetrics.gap * 2 - LayoutMetrics.buttonHeight );
          // Focus is requested on every layout pass, not only the first.
          owner.functionList.requestFocus();
     }
}
