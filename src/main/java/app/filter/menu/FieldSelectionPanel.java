/*
 * Builds the body of a value-field dialog and stores each widget it creates (a summary combo, a
 * source field list and an item list) back on the owning ValueFieldDialog. The constructor creates
 * the widgets and registers the dialog as their listener. It then restores the current value
 * field: the combo index from getRow, the source field from getStart, and the item from getEnd.
 * When a sheet context is present, the source field may instead come from the pivot filter or from
 * table cells. doLayout places the combo across the top and the two lists side by side below it.
 */
package app.filter.menu;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;

import app.menu.list.ItemCellRenderer;
import app.sheet.filter2.FilterColumn;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionListener;

class FieldSelectionPanel extends EPanel
{
	/**
	 * Dialog that receives every widget built here; doLayout reads them back from it, so it relies
	 * on the constructor having filled them.
	 */
	final ValueFieldDialog owner;
    /**
     * Layout cursor that only doLayout sets and advances.
     */
    int cursorX, cursorY;
    public FieldSelectionPanel( ValueFieldDialog owner, EDialog dialog )
    {
		this.owner = owner;

        owner.summaryCombo = new EComboBox(owner.calcNames, LayoutMetrics.comboWidth);
        owner.summaryCombo.added( this , LayoutMetrics.gap , 0, new ELabel("\u503c\u663e\u793a\u65b9\u5f0f(A)", 'A'), -1, dialog);

        owner.hintLabel =new ELabel( "\u57fa\u672c\u5b57\u6bb5(F):" , 'F');
        owner.sourceList = new EList( owner.workbook.getPivotTable().getFieldNames() , 200 , 
            LayoutMetrics.listHeight , false );
        owner.sourceList.setBorder(null);
        owner.sourceScroll = EBeanUtilities.getPane (owner.sourceList , 
            0 );
        owner.sourceScroll.setBorder( EBorder.TEXT_BORDER);

        owner.sourceList.setAutoscrolls(true);
        owner.sourceList.setTitleLabel( owner.hintLabel );
        owner.sourceList.setDialog( dialog );
        owner.sourceList.setCellRenderer( new ItemCellRenderer() );

        owner.listModel = new DefaultListModel();
        owner.infoLabel =new ELabel("\u57fa\u672c\u9879(I):", 'I');
        owner.positionList = new EList( owner.listModel , 200 , 
            LayoutMetrics.listHeight , false );
        owner.positionList.setBorder(null);
        owner.functionScroll = EBeanUtilities.getPane( owner.positionList , 
            4 );
        owner.functionScroll.setBorder( EBorder.TEXT_BORDER);
        owner.positionList.setAutoscrolls(true);
        owner.positionList.setTitleLabel( owner.infoLabel );
        owner.positionList.setDialog( dialog );
        // The dialog is cast to ActionListener and ListSelectionListener, so a dialog that
        // implements neither fails here with a ClassCastException.
        owner.summaryCombo.addActionListener((ActionListener) dialog);
        owner.sourceList.addListSelectionListener((ListSelectionListener) dialog);
          owner.positionList.addListSelectionListener((ListSelectionListener) dialog);
          // getRow supplies the combo index, and updateListsForType is then called with that same
          // index.
          int index = owner.valueField.getRow();
          owner.summaryCombo.setSelectedIndex(index);
          owner.updateListsForType(index);
              
          // A getStart of -1 means there is no base field to restore, and the whole restore block
          // is skipped.
          index = owner.valueField.getStart();
          if(index != -1)
          {
            // The field index is re-derived only with a sheet context and a base field id other
            // than -2; otherwise index keeps the getStart value.
            if(owner.sheetContext != null && owner.valueField.getBaseFieldId() !=-2)
            {              
              Vector filterColumns = owner.sheetContext.getPivotFilter().getColumnFields();
              Vector rfilterColumns = owner.sheetContext.getPivotFilter().getRowFields();
              // Row fields drive the lookup when there are no column filter fields, or exactly one
              // that isLoaded; any other case uses the column fields in the else branch.
              if(filterColumns == null || filterColumns.size() == 0 || (
                       filterColumns.size() == 1 && ((FilterColumn) filterColumns.get(0)).isLoaded()) )
              {
                if( rfilterColumns != null && rfilterColumns.size() != 0)
                {
                FilterColumn c = (FilterColumn )rfilterColumns.get(0);
                PivotStyleManager pivot = (PivotStyleManager)owner.sheetContext.getSheetModel().getSheet().findEntry(14);
                owner.sheetContext.getPivotFilter();
                // The scan starts at the table's last row, and the column is clamped to the
                // table's first column when the active column lies left of it.
                int rowID = ((FormulaEvaluator)owner.sheetContext).getTableRange().getEndRow();  
                int colID=owner.sheetContext.getSheetModel().getActiveColumn();
                if(colID<((FormulaEvaluator)owner.sheetContext).getTableRange().getStartColumn()) colID = ((FormulaEvaluator)owner.sheetContext).getTableRange().getStartColumn();
                long data = pivot.getCellInfo( owner.sheetContext.getSheetModel() , rowID , colID );
                int type = pivot.getCellType(data);
                // For a cell of type 9 at the end row, the field index is read from the cell one
                // row below the table start, in its first column.
                if(type == 9)
                {
                    rowID = ((FormulaEvaluator)owner.sheetContext).getTableRange().getStartRow()+1;
                    colID = ((FormulaEvaluator)owner.sheetContext).getTableRange().getStartColumn();
                    data = pivot.getCellInfo(owner.sheetContext.getSheetModel(),rowID,colID);
                    index = pivot.getFieldIndex(data);
                    ((FormulaEvaluator)owner.sheetContext).getHandler().getResolver().setType(index);

                }
                else
                {
                    // The loop walks upward and stops before the start row, looking for a cell of
                    // type 3 or 7. If none is found, index keeps its earlier value and data holds
                    // the last cell read, at startRow+1.
                    while(rowID>((FormulaEvaluator)owner.sheetContext).getTableRange().getStartRow())
                    {
                        data = pivot.getCellInfo( owner.sheetContext.getSheetModel() , rowID , colID );
                        int dataType = pivot.getCellType(data);
                        if(dataType == 3||dataType == 7)
                        {
                            index = pivot.getFieldIndex(data);
                            ((FormulaEvaluator)owner.sheetContext).getHandler().getResolver().setType(index);
                            break;
                        }
                        rowID--;
                    }
                }

                // End is always overwritten from whatever cell data was read last, including when
                // the loop found no match.
                owner.valueField.setEnd(SheetInteractions.unpackItemIndex(data));
                }
              }
              else
              {
                FilterColumn filterColumn = (FilterColumn) filterColumns.get(0);
                  // A findIndex of -2 on the first column field falls back to the second field, if
                  // one exists; otherwise index is left unchanged.
                  if(filterColumn.findIndex()!=-2)
                  {
                      index = filterColumn.findIndex();
                  }
                  else if(filterColumns.size()>1)
                  {
                      index =((FilterColumn) filterColumns.get(1)).findIndex();
                  }
              }
            }

            // The field name is matched case-insensitively. Because the loop scans from the end,
            // the highest matching position is the one selected.
            String fieldName = owner.workbook.getPivotTable().getField(index).getName();
            String[] names = owner.workbook.getPivotTable().getFieldNames();
            if ( names != null && names.length != 0)
            {
              for ( int i = names.length; i-- > 0; )
              {
                if ( fieldName.equalsIgnoreCase(names[i]))
                {
                  owner.sourceList.setSelectedIndex( i );
                  break;
                }
              }
            }
            // loadSelectedSource fills the item list for the chosen source before an item row is
            // selected from it.
            if(owner.valueField.getEnd() != -1 ){
              owner.loadSelectedSource();
              index = owner.valueField.getEnd();
              int temp = owner.summaryCombo.getSelectedIndex();
              // For combo indices 8, 9 and 4, ordinary items are shifted down by two rows. For
              // example, item 0 is selected as row 2, while other modes use the item index
              // directly.
              if (temp == 8 || temp ==9 || temp == 4){
                  // the two special item ids take the first two rows of the item list
                  if (index == 1048828){
                      owner.positionList.setSelectedIndex(0);
                  }
                  if (index == 1048829){
                    owner.positionList.setSelectedIndex(1);
                  }
                  if(index!=1048828&&index!=1048829&&index!=-1) owner.positionList.setSelectedIndex(index+2); 

              }
              else{
                  owner.positionList.setSelectedIndex(index);
              }
            }
       }
    }
    @Override
    public void doLayout()
    {
        // The combo spans the width minus a gap on each side, at y = rowHeight; cursorY then
        // accumulates the vertical positions.
        EBeanUtilities.setBounds( owner.summaryCombo , this , 
            cursorX = LayoutMetrics.gap , cursorY = LayoutMetrics.rowHeight ,
            getWidth() - LayoutMetrics.gap * 2 , 0 );
        EBeanUtilities.added(owner.hintLabel, this, cursorX,
                cursorY += LayoutMetrics.comboHeight + LayoutMetrics.gap , 0 , 0 );
        // Four gaps are reserved: one on each edge and two between the columns. For example, a
        // width of 400 with a gap of 5 gives (400-20)/2 = 190 per list.
        int width = ( getWidth() - LayoutMetrics.gap * 4 ) / 2;
        // The list height leaves room for three rows and two gaps above and below.
        int height = getHeight() - LayoutMetrics.rowHeight * (1 + 2) - LayoutMetrics.gap * 2;
        EBeanUtilities.added(owner.infoLabel, this,
                cursorX + width + LayoutMetrics.gap * 2 , cursorY , 0 , 0 );
        EBeanUtilities.added( owner.sourceScroll , this , cursorX , cursorY += LayoutMetrics.rowHeight ,
                width , height );
        EBeanUtilities.added( owner.functionScroll , this , cursorX + width + LayoutMetrics.gap * 2 , cursorY ,
                width , height );
    }
}
