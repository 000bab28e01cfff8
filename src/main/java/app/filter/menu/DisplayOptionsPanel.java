/*
 * Builds a display-options form of five check boxes and a two-choice sort radio group, seeds every
 * control from a SheetView, and lets the owning dialog read the choices back through
 * package-private getters. Controls are stacked top to bottom by advancing the shared
 * cursorX/cursorY fields, so the order of statements in initComponents is the on-screen order. The
 * classic-layout box drives the values-row box: checking it disables that box, and a resolver that
 * forces the values row keeps it checked and disabled in both initComponents and actionPerformed.
 * Read the choices before clearReference, which nulls most of the controls the getters use.
 */
package app.filter.menu;
import ui.LayoutMetrics;
import ui.UiMetrics;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;

import app.filter.rule.SheetView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DisplayOptionsPanel extends EPanel implements EButtonGroupListener, ActionListener
{
    /**
     * Running layout position: each added call advances cursorY with +=, so moving one line shifts
     * that control and every control after it.
     */
    int cursorX, cursorY;
    private ECheckBox gridLayoutBox, valueRowsBox, expandButtonBox,
                      fieldTitleBox, emptyLabelBox;
    private EButtonGroup sortGroup;
    
    private SheetView settings;
    private EDialog dialog;
    
    DisplayOptionsPanel( EDialog dialog , SheetView settings)
    {
        this.settings = settings;
        this.dialog = dialog;
        // The width must be set before initComponents because the titles take their widths from
        // getWidth(); the height starts at 0.
        setSize( UiMetrics.DialogMetrics.sizes.dialogWidth - LayoutMetrics.borderWidth , 0 );
        initComponents();
    }

    private void initComponents()
    {
        ( new ETitle( "\u663e\u793a" , getWidth() - LayoutMetrics.indent * 2 ) ).added( this , cursorX += LayoutMetrics.indent , cursorY += LayoutMetrics.gap );
        // show expand/collapse buttons
        expandButtonBox = new ECheckBox( "\u663e\u793a\u5c55\u5f00/\u6298\u53e0\u6309\u94ae(S)" , false , 'S');
        // cursorX moves a second indent here, so the check boxes sit one indent right of the
        // section title, and the later rows reuse this cursorX.
        expandButtonBox.added( this , cursorX += LayoutMetrics.indent , cursorY += LayoutMetrics.rowHeight );
        ( new ETitle( "" , getWidth() - LayoutMetrics.indent * 10 ) ).added( this , cursorX - LayoutMetrics.indent , cursorY += LayoutMetrics.rowHeight );
        fieldTitleBox = new ECheckBox( "\u663e\u793a\u5b57\u6bb5\u6807\u9898\u548c\u7b5b\u9009\u4e0b\u62c9\u5217\u8868(D)" , false , 'D');
        fieldTitleBox.added( this , cursorX , cursorY += LayoutMetrics.itemHeight );
        gridLayoutBox = new ECheckBox( "\u7ecf\u5178\u6570\u636e\u900f\u89c6\u8868\u5e03\u5c40(\u542f\u7528\u7f51\u683c\u62d6\u653e)(L)", false, 'L');
        gridLayoutBox.added( this , cursorX , cursorY += LayoutMetrics.itemHeight + LayoutMetrics.gap);
        gridLayoutBox.addActionListener(this);

        valueRowsBox = new ECheckBox("\u663e\u793a\u503c\u884c(V)" , false , 'V');
        valueRowsBox.added( this , cursorX , cursorY += LayoutMetrics.rowHeight + LayoutMetrics.gap );
         ( new ETitle( "" , getWidth() - LayoutMetrics.indent * 10 ) ).added( this , cursorX - LayoutMetrics.indent , cursorY += LayoutMetrics.rowHeight );
        emptyLabelBox = new ECheckBox("\u503c\u533a\u57df\u6ca1\u6709\u5b57\u6bb5\u65f6\u663e\u793a\u9879\u76ee\u6807\u7b7e(Y)" , false , 'Y');
        emptyLabelBox.added( this , cursorX , cursorY += LayoutMetrics.rowHeight );

        ( new ETitle( "\u5b57\u6bb5\u5217\u8868" , getWidth() - LayoutMetrics.indent * 2 ) ).added( this , cursorX - LayoutMetrics.indent , cursorY += LayoutMetrics.itemHeight + LayoutMetrics.gap );
        ERadioButton sortAZ = new ERadioButton( "\u5347\u5e8f(A)", false , 'A');
        sortAZ.added( this , cursorX , cursorY += LayoutMetrics.rowHeight );
        ERadioButton sortByOrder = new ERadioButton( "\u6309\u6570\u636e\u6e90\u6392\u5e8f(R)", false , 'R');
        sortByOrder.added( this , cursorX , cursorY += LayoutMetrics.radioHeight );
        // The array order fixes the indices: 0 is sortAZ and 1 is sortByOrder. setSelectIndex and
        // isAscending rely on that order. The dialog's ok button and this panel as listener are
        // also handed to the group.
        sortGroup = new EButtonGroup(
            new ERadioButton[] { sortAZ , sortByOrder } , dialog ,
            ((EDialog)dialog).ok, this);

        expandButtonBox.setSelected( settings.isShowExpandButtons() );
        fieldTitleBox.setSelected( settings.isShowFieldCaptions() );
        gridLayoutBox.setSelected( settings.isClassicLayout() );
        // A forced values row overrides the stored setting, so the box shows checked and cannot be
        // changed. Otherwise it follows isShowValuesRow and stays editable only while the
        // classic-layout box is unchecked.
        if (settings.getResolver().isValuesRowForced())
        {
            valueRowsBox.setSelected(true);
            valueRowsBox.setEnabled(false);
        }
        else
        {
            valueRowsBox.setSelected( settings.isShowValuesRow() );
            valueRowsBox.setEnabled(!gridLayoutBox.isSelected());
        }

        emptyLabelBox.setSelected(settings.isShowItemLabels());
        // The box takes its state from settings but is left disabled, and nothing in this class
        // enables it.
        emptyLabelBox.setEnabled(false);
        sortGroup.setSelectIndex( settings.isSortAscending() ? 0 : 1 );
    }

    @Override
    public void selected(EButtonGroup source, int selectIndex) {

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only toggles of the classic-layout box matter. Checking it disables the values-row box
        // and unchecking re-enables it, without changing whether that box is checked.
        if (e.getSource()==gridLayoutBox) {
            if (gridLayoutBox.isSelected()) {
                valueRowsBox.setEnabled(false);
            } else {
                valueRowsBox.setEnabled(true);
            }
            // This runs after the toggle so that unchecking the layout box cannot re-enable a
            // values row the resolver forces. The null checks let it run when settings or its
            // resolver is missing.
            if (settings!=null&&settings.getResolver()!=null&&settings.getResolver().isValuesRowForced())
            {
                valueRowsBox.setSelected(true);
                valueRowsBox.setEnabled(false);
            }
        }
    }
    /**
     * Drops the control references and unregisters this panel from the sort group. sortGroup must
     * still be non-null when this is called, and the getters that read the nulled fields fail
     * afterwards.
     */
    @Override
    public void clearReference()
    {
        expandButtonBox = null;
        fieldTitleBox = null;
        gridLayoutBox = null;
        valueRowsBox = null;
        sortGroup.removeEButtonGroupListener(this);
          sortGroup = null;

    }
    boolean isExpandButtonSelected(){ return expandButtonBox.isSelected(); }
    boolean isFieldTitleSelected(){ return fieldTitleBox.isSelected(); }
    boolean isGridLayoutSelected(){ return gridLayoutBox.isSelected(); }
    boolean isValueRowsSelected(){ return valueRowsBox.isSelected(); }
    boolean isEmptyLabelSelected() {return  emptyLabelBox.isSelected();}
    /**
     * Returns true only when the first radio button, sortAZ, is selected; any other index gives
     * false.
     */
    boolean isAscending(){
        if(sortGroup.getSelectIndex() == 0)
        {
            return true;
        }
        return false;
    }

}
