/*
 * Edits the line settings of a selected chart element (none, custom or automatic, plus color, dash
 * style, width and round corners) from a task pane, writing changes into an AxisSettings object.
 * bind stores the settings, rebuilds every control and calls refreshControls, which maps the
 * settings' selection kind onto a radio button, fills the combos and color box, and either lays
 * out the detail controls or removes them while setting panelHeight and extraHeight. Radio clicks
 * arrive in selected and combo, color or check box events in actionPerformed; both end in
 * applyChange, which changes the settings and, only when they report a change, commits an undoable
 * edit and repaints the chart. Controls exist only after bind, so it must run before resize,
 * resetPanel or any event, and release or willBeRemoved detach the listeners when the panel is
 * discarded.
 */
package app.chart.axis;

import app.ui.toolbar.ComboSizes;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;
import app.chart.edit.ChartEditAction;
import app.fill2.SizeConstants;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.spreadsheet.ISpreadsheetView;

import java.awt.Color;
import java.awt.Container;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Acts as listener for its own combos, color box, check box and radio group, and as a task panel
 * whose host reads getPanelHeight and getExtraHeight after each change.
 */
public class LineStylePanel2 extends EPanel implements ActionListener, EButtonGroupListener, ITaskPanel
{
    /**
     * Radio order fixed in buildControls: index 0 is no line, 1 is custom, 2 is automatic;
     * refreshControls, applyChange and selected all rely on these indices.
     */
    public EButtonGroup buttonGroup;

    private EPanel panel;

    private ERadioButton autoRadio;

    private ERadioButton noLineRadio;

    private ERadioButton customRadio;

    private ELabel styleLabel;
    private ELabel colorLabel;
    private ELabel widthLabel;

    /**
     * Shown only when the chart's fill mode is 0; otherwise it is added but hidden.
     */
    private ECheckBox roundCheck;
    //样式
    private LineStyleComboBox styleCombo;
    //颜色
    private app.align.AutoColorBox colorChooser;
    //粗细
    private ColorComboBox2    widthCombo;

    /**
     * Raw line color read from the settings; null means the settings' default color is shown
     * instead.
     */
    private Color            color;

    private emo.system.AppContext2            document;

    /**
     * Settings object edited in place by applyChange; null after release or willBeRemoved, so no
     * event may be handled afterwards.
     */
    private AxisSettings     lineAttributes;

    /**
     * 80 (DPI-adjusted) when collapsed, 182 or 212 when the detail controls are shown, depending
     * on whether the round check box is visible.
     */
    private int panelHeight;

    /**
     * Last radio index passed to selected, stored even when the event comes from another button
     * group.
     */
    private int groupIndex;

    private FillBorderPanel host;

    private ETitle title;
    
    /**
     * 235 (DPI-adjusted) while the detail controls are shown, 0 when collapsed.
     */
    private int extraHeight;
    
    private EPanel parentPanel;

    /**
     * Used only to hand focus back to the view after a committed change.
     */
    private app.fill2.ObjectTaskPane refresher;

    /**
     * Builds no controls; they are created by the first call to bind.
     */
    public LineStylePanel2(FillBorderPanel host, EPanel parentPanel, emo.system.AppContext2 document, app.fill2.ObjectTaskPane refresher)
    {
    	this.host = host;
        this.document = document;
        this.parentPanel = parentPanel;
        this.refresher = refresher;
    }

    /**
     * Uses absolute positioning, so every child needs explicit coordinates; the labels, combos and
     * color box are created here but only added to the panel by layoutControls.
     */
    private void buildControls()
    {
    	setLayout(null);
    	int y = LayoutMetrics.originY;
    	title = new ETitle("", ComboSizes.comboTextWidth);
    	title.added(this, 0, 0);

        panel = new EPanel( );
        panel.added(this,0,0);

        // Inner panel height is the sum of the row, gap and spacing metrics for the three radio
        // rows and the detail area beneath them.
        panel.setSize( ChartLayoutMetrics.sizes.width,LayoutMetrics.gap * 2 +
        LayoutMetrics.labelGap * 3 + LayoutMetrics.rowHeight * 3 + LayoutMetrics.sectionGap *2
        + ChartLayoutMetrics.sizes.gap*5+ LayoutMetrics.gap /2 + ChartLayoutMetrics.sizes.spacing);

        // The radios are stacked vertically at the same x: no line at gap, custom one row plus
        // lineGap lower, automatic two rows plus indentX lower.
        noLineRadio = new ERadioButton( " \u65e0\u7ebf\u6761(N)", false , 'N');
        noLineRadio.added(panel,y,LayoutMetrics.gap);

        customRadio = new ERadioButton( " \u81ea\u5b9a\u4e49",false, '\0');
        customRadio.added(panel,y, LayoutMetrics.gap + LayoutMetrics.rowHeight + LayoutMetrics.lineGap);

        autoRadio = new ERadioButton( " \u81ea\u52a8(A)", false , 'A');
        autoRadio.added(panel,y,LayoutMetrics.gap + LayoutMetrics.rowHeight * 2 + LayoutMetrics.indentX);

        colorLabel = new ELabel( "\u989c\u8272(C)", 'C' );

        styleLabel = new ELabel( "\u6837\u5f0f(S)", 's' );

        widthLabel = new ELabel ( "\u7c97\u7ec6(W)", 'W' );

        // A chart view must exist here, since both combos take its selected shape.
        ChartControl chart = ChartAccess.getChartView( document );
        // Five two-string entries in which only the second value changes; the selected index plus
        // one is what applyChange stores as the style index.
        styleCombo = new LineStyleComboBox( chart.getSelectedShape(),
                                            new Object[]{new Object[]{ "1" , "1" },new Object[]{"1" , "2" },
                                                         new Object[]{ "1" , "3" },new Object[]{"1" , "4" },
                                                         new Object[]{ "1" , "5" }},
                                            ChartLayoutMetrics.sizes.itemWidth +0);

        colorChooser = new app.align.AutoColorBox(app.fill2.SizeConstants.metric16, false);
        colorChooser.setMore("\u5176\u4ed6\u989c\u8272(M)...", "\u5176\u4ed6\u989c\u8272", 'M');

        // Four entries in which only the first value changes; index plus one becomes the stored
        // width index.
        widthCombo = new ColorComboBox2( chart.getSelectedShape(),
            new Object[]{new Object[]{ "1" , "1" },new Object[]{"2" , "1" },
                         new Object[]{ "3" , "1" },new Object[]{"4" , "1" } },ChartLayoutMetrics.sizes.itemWidth + 0 );

        // This array order defines the radio indices used everywhere else, and this panel receives
        // the group's selection callbacks.
        buttonGroup = new EButtonGroup(new ERadioButton[]{noLineRadio,customRadio,autoRadio},null,this);

        // The panel is handed to the check box constructor instead of being added with
        // addActionListener, and actionPerformed expects round-corner events from it.
        roundCheck = new ECheckBox("\u5706\u89d2(R)" , false , 'r' , null , this);

        styleCombo.addActionListener(this);
        colorChooser.addActionListener(this);
        widthCombo.addActionListener(this);
    }

    /**
     * Each call discards all children and builds fresh controls, so the panel always reflects the
     * newly bound settings rather than a previous element.
     */
    public void bind(AxisSettings attributes)
    {
        lineAttributes = attributes;
        this.removeAll();
        buildControls();
        ChartControl chart = ChartAccess.getChartView(document);
        // No line is disabled for fill mode 41, or for fill mode 3 when the upper 16 bits of the
        // handle size are nonzero and the settings have no secondary; for example a handle size of
        // 0x00020000 shifts to 2 and disables it.
        if ((chart.getFillMode() == 3 && chart.getHandleSize() >> 16 > 0 && !attributes.hasSecondary)
                || chart.getFillMode() == 41)
            noLineRadio.setEnabled(false);
        else
            noLineRadio.setEnabled(true);
        refreshControls();
		// In document mode 1, an active editor whose selection cannot be edited and whose raw text
		// is not locked text greys out the whole panel after it has been filled.
		if (document.getDocumentMode() == 1)
		{
			TextEditor textmod = EditorHelper.getActiveEditor(document);
			if (textmod != null && !app.editor.input.LockedTextHelper.canEditSelection(textmod, false) && !app.editor.input.LockedTextHelper.isLockedText(textmod.getRawText()))
				setChildrenEnabled(this, false);
		}
    }
    
    /**
     * Walks the component tree depth first; labels are toggled only when they carry a mnemonic,
     * while every other component is toggled and then searched for children of its own.
     */
    private void setChildrenEnabled(Container c, boolean enable)
    {
		int comNumber = c.getComponentCount();
		for (int j = 0; j < comNumber; j++)
		{
			Container subContainer = (Container) c.getComponent(j);
			if (subContainer instanceof ELabel)
			{
				if (((ELabel)subContainer).getMnemonic() > 0)
					subContainer.setEnabled(enable);
			}
			else
				subContainer.setEnabled(enable);
			setChildrenEnabled(subContainer, enable);
		}
    }

    /**
     * Clears the radio selection and collapses the panel to the radio rows; the argument is passed
     * straight to setEnabled, so true enables the group.
     */
    public void resetPanel( boolean disable )
    {
        buttonGroup.setSelectIndex( - 1);

        this.remove( title );
        panel.remove( styleLabel );
        panel.remove( styleCombo );

        panel.remove( colorLabel );
        panel.remove( colorChooser );

        panel.remove( widthLabel );
        panel.remove( widthCombo );
        panel.remove( roundCheck );

        this.panelHeight =  UIConstants.DPIAdjust(80);
        this.extraHeight = 0;

        buttonGroup.setEnabled( disable );
    }

    /**
     * Widths below 235 (DPI-adjusted) are raised to that minimum, so a narrow host never squeezes
     * the combos; at DPI scale 1 and width 300 the color box lands at x 209.
     */
    public void resize(int width, int height)
    {
    	if ( width > UIConstants.DPIAdjust(235))
    		width = width;
    	else
    		width = UIConstants.DPIAdjust(235);
        setSize(width,height);
        panel.setSize(width,height);

        int xpos = width - UIConstants.DPIAdjust(91);
        EBeanUtilities.setBounds(title, this, UIConstants.DPIAdjust(21), UIConstants.DPIAdjust(82), width - UIConstants.DPIAdjust(65), title.getHeight());

        // Each control is aligned to its label's y minus lineGap, so layoutControls must have
        // placed the labels first or these positions come out wrong.
        EBeanUtilities.setBounds( colorChooser, panel, xpos , colorLabel.getY() - LayoutMetrics.lineGap, app.fill2.SizeConstants.metric16, app.fill2.SizeConstants.metric17 );
        xpos = xpos + LayoutMetrics.labelPad;

        // Style and width combos share one x: labelPad to the right of the color box, then four
        // spinStep units back to the left.
        xpos = xpos - LayoutMetrics.spinStep * 4 ;
        EBeanUtilities.setBounds(styleCombo, panel, xpos, styleLabel.getY() - LayoutMetrics.lineGap,  app.fill2.SizeConstants.metric18, app.fill2.SizeConstants.metric19);
        EBeanUtilities.setBounds(widthCombo, panel, xpos, widthLabel.getY() - LayoutMetrics.lineGap, app.fill2.SizeConstants.metric18, app.fill2.SizeConstants.metric19);
    }


    /**
     * Pushes the bound settings into the controls and decides whether the detail area is shown; it
     * changes nothing in the settings.
     */
    private void refreshControls( )
    {
        int selectionKind = lineAttributes.getSelectionKind();
        // Selection kind 0 selects automatic (2), kind 1 selects no line (0), and every other kind
        // selects custom (1).
        buttonGroup.setSelectIndex( selectionKind == 0?2 : ((selectionKind == 1)?0:1));
        color = lineAttributes.getLineColor();
        Color lineColor = color == null ? lineAttributes.getDefaultColor() : color;
        ChartControl chart = ChartAccess.getChartViewWith(document, false, true);
        // Kind 2 with no stored color on these five settings types shows black, unless the chart
        // is at origin 9 with fill mode 44 and its style source resolves to a Color, which is used
        // instead.
        if (selectionKind == 2 && color == null &&
        	(lineAttributes instanceof GridOption || lineAttributes instanceof CellFillParams || 
        	 lineAttributes instanceof LineOption || lineAttributes instanceof StyleAttributes ||
        	 lineAttributes instanceof ElementStyle))
        {
        	lineColor = Color.BLACK;
        	if (chart.getOriginX() == 9 && chart.getFillMode() == 44)
        	{
                //获取图表样式
                Paint cp = BitFields.resolvePaint(CommonKit.getChartStyleSource(chart.document, chart.chartIndex), 44, null);
                if (cp != null && (cp instanceof Color))
                	lineColor = (Color) cp;
        	}
        }
        // Automatic on a LineOption with no stored color shows white for fill mode 26 and black
        // otherwise, takes the chart style color under the same origin 9, fill mode 44 rule, and
        // shows null for target kind 2 subtype 6.
        if (selectionKind == 0 && color == null && lineAttributes instanceof LineOption)
        {
        	if (chart.getFillMode() == 26)
        		lineColor = Color.WHITE;
        	else
        		lineColor = Color.BLACK;
        	if (chart.getOriginX() == 9 && chart.getFillMode() == 44)
        	{
                //获取图表样式
                Paint cp = BitFields.resolvePaint(CommonKit.getChartStyleSource(chart.document, chart.chartIndex), 44, null);
                if (cp != null && (cp instanceof Color))
                	lineColor = (Color) cp;
        	}
        	if (lineAttributes.getTargetKind() == 2 && lineAttributes.getTargetSubtype() == 6)
        		lineColor = null;
        }
        colorChooser.setProperty(9, lineColor);
        colorChooser.setColor(lineColor);
        // Kinds 0 and 1 use the low value directly as a zero-based item, while other kinds use the
        // high value minus one; a high style of 3 selects item 2, matching applyChange, which
        // stores selected index plus one.
        styleCombo.setToolbarItem(selectionKind < 2 ?
        	styleCombo.getModel().getElementAt( lineAttributes.getLineStyleLow()) :
        	styleCombo.getModel().getElementAt( lineAttributes.getLineStyleHigh()-1));
        styleCombo.setItemColor( lineColor );
        widthCombo.setToolbarItem(selectionKind < 2 ?
        	widthCombo.getModel().getElementAt( lineAttributes.getWidthLow()) :
        	widthCombo.getModel().getElementAt( lineAttributes.getWidthHigh()-1));
        // With a secondary in automatic mode the width item is re-chosen from the low value minus
        // one, overriding the choice made just above.
        if (lineAttributes.hasSecondary && selectionKind == 0)
        	widthCombo.setToolbarItem(widthCombo.getModel().getElementAt( lineAttributes.getWidthLow()-1 ));
        widthCombo.setColor(lineColor);
        roundCheck.setSelected(lineAttributes.isRoundCorner());
        // Only kinds 0 and 2 show the detail controls; every other kind removes them and collapses
        // the heights.
        if ( selectionKind != 0 && selectionKind != 2 )
        {
            this.panel.remove( this.styleLabel );
            this.panel.remove( this.styleCombo );

            this.panel.remove( this.colorLabel );
            this.panel.remove( this.colorChooser );

            this.panel.remove( this.widthLabel );
            this.panel.remove( this.widthCombo );

            this.panel.remove( roundCheck );
            this.panelHeight = UIConstants.DPIAdjust(80);
            this.extraHeight = 0;
        }
        else
        {
            layoutControls();
            this.extraHeight = UIConstants.DPIAdjust(235);
        }
        
        // The title is shown only while custom or automatic is selected.
        if (this.buttonGroup.getSelectIndex() == 1 || this.buttonGroup.getSelectIndex() == 2)
        	this.add(this.title);
        else 
        	this.remove(this.title);
    }

    /**
     * Derives a line code from the owner document and the base and default specs, then looks up
     * its width in the document's settings; Integer.MAX_VALUE from the lookup is treated as no
     * width and stored as 0.
     */
    protected void syncSettings()
    {
        int line = CommonKit.computeLineCode(lineAttributes.ownerDoc, lineAttributes.baseSpec,
                                             655360, lineAttributes.defaultSpec, 66);
        int width = lineAttributes.ownerDoc.getBinder().getSettings()
            .lookupValue(
                268435479,
                line, -210 );
        if( width == Integer.MAX_VALUE )
            width = 0;
        lineAttributes.setStyleCode( line );
        lineAttributes.setWidthCode( width );
    }

    /**
     * Stacks the color, style and width labels 25 (DPI-adjusted) plus the size gap apart, starting
     * 85 below the radio gap; the combos and color box go in at 0,0 and get their real bounds from
     * resize.
     */
    private void layoutControls()
    {
        int xpos = LayoutMetrics.leftMargin + LayoutMetrics.rightMargin;

        this.colorLabel.added(panel, xpos, LayoutMetrics.gap + UIConstants.DPIAdjust(85));
        this.styleLabel.added(panel,xpos, this.colorLabel.getY()  + UIConstants.DPIAdjust(25) + ChartLayoutMetrics.sizes.gap + 0);

        this.widthLabel.added(panel, xpos, this.styleLabel.getY() + UIConstants.DPIAdjust(25) + ChartLayoutMetrics.sizes.gap + 0);

        this.colorChooser.added( panel , 0  , 0 , null , 0 , null);

        styleCombo.added(panel,0,0);
        widthCombo.added(panel,0,0);

        int fillMode = ChartAccess.getChartView(document).getFillMode();
        // The round-corner check box appears only for fill mode 0, which is also why the expanded
        // height is 212 there and 182 otherwise.
        if (fillMode == 0)
        {
        	this.roundCheck.added(panel, ChartLayoutMetrics.sizes.leftOffset + UIConstants.DPIAdjust(11),
        			this.widthLabel.getY() + LayoutMetrics.labelGap + LayoutMetrics.itemSpace);
        	this.roundCheck.setVisible(true);
        	this.panelHeight = UIConstants.DPIAdjust(212);
        }
        else
        {
        	this.roundCheck.setVisible(false);
        	this.panelHeight = UIConstants.DPIAdjust(182);
        }
    }

    /**
     * Combos and the color box apply as type 2 with the matching spec, the check box as type 1;
     * events from any other source are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if(source.equals( styleCombo))
        {
           applyChange(2, -1 , SPEC_STYLE );
        }
        else if(source.equals(colorChooser))
        {
            applyChange(  2 , -1 , SPEC_COLOR );
        }
        else if(source.equals(widthCombo))
        {
            applyChange ( 2 , -1 , SPEC_WIDTH );
        }
        else if(source.equals(roundCheck))
        {
            applyChange ( 1 , -1 , -1 );
        }
    }

    /**
     * These values match the branch tests spec == 0 and spec == 1 in applyChange; any other value
     * reaches the width branch.
     */
    private static final int SPEC_STYLE     = 0;
    private static final int SPEC_COLOR     = 1;
    private static final int SPEC_WIDTH     = 2;

    /**
     * grantApplyType 0 is a radio choice with target as the radio index, 1 is the round-corner
     * toggle, and anything else is a combo or color change chosen by spec.
     */
    private void applyChange(int grantApplyType, int target, int spec )
    {
        ChartControl chart = ChartAccess.getChartViewWith(document, false, true);
        if (chart == null)
        	return;
        ISpreadsheetView spreadsheetView = chart.document.getBinder().getViewHolder();
        // Nothing is applied while the active text editor overrides the cursor and bit 8192 of its
        // mouse state is clear.
        if ((spreadsheetView != null && spreadsheetView.getActiveTextEditor() != null)
        		&& spreadsheetView.getActiveTextEditor().getCursorOverride() && (spreadsheetView.getActiveTextEditor().mouseCtrl() & 8192) == 0)
        {
            return;
        }
        // The edit is created before any change to the settings and is handed to whichever commit
        // path runs at the end.
        ChartEditAction edit = ChartActions.createEditAction(chart);

        // Undo label for the edit; only the no-line choice replaces it.
        String s = "\u7ebf\u578b";
        if( grantApplyType == 0 )
        {
        	// Radio 0 writes apply mode 1, radio 1 writes 2 and radio 2 writes 0.
        	lineAttributes.setApplyMode(target == 0?1:(target == 1?2:0));
        	// Switching to custom copies the current combo items as one-based indices and the fill
        	// mode's default color, and with a secondary also the chosen color.
        	if (target == 1)
        	{
        		lineAttributes.setStyleIndex(styleCombo.getSelectedIndex()+1);
        		lineAttributes.setWidthIndex(widthCombo.getSelectedIndex()+1);
        		this.applyDefaultColor(chart);
        		if (lineAttributes.hasSecondary)
                    lineAttributes.setLineColor(colorChooser.getColor());
        	}

            if( target == 0 )
                s = "\u65e0\u7ebf\u6761";
            // Automatic clears the stored color for these settings types; a LineOption at origin 9
            // with fill mode 44 instead takes the chart style color when that resolves to a Color.
            if( target == 2 &&
            	(lineAttributes instanceof ChartTypeOption ||
            	(lineAttributes instanceof LineOption && chart.getOriginX() == 2) ||
            	(lineAttributes.getTargetKind() == 3 && (lineAttributes instanceof StyleAttributes || lineAttributes instanceof ElementStyle))))
            	lineAttributes.setLineColor(null);
        	else if (target == 2 && lineAttributes instanceof LineOption && chart.getOriginX() == 9 && chart.getFillMode() == 44)
        	{
        		Paint cp = BitFields.resolvePaint(CommonKit.getChartStyleSource(chart.document, chart.chartIndex), 44, null);
        		if (cp != null && (cp instanceof Color))
        			lineAttributes.setLineColor((Color) cp);
        	}
        }
        else if( grantApplyType == 1 )
        {
            lineAttributes.setRoundCorner(roundCheck.isSelected());
        }
        else if(spec == 0)
        {
        	int selindex = styleCombo.getSelectedIndex();
            // The style is written only for indices 0 to 7 that differ from the stored high value;
            // the width goes through the same test against the low or high value by selection
            // kind, and any real change switches the group to custom.
            if( selindex >= 0 && selindex <= 7 && lineAttributes.getLineStyleHigh() !=
                selindex+1)
            {
            	lineAttributes.setStyleIndex(selindex+1);
                int wheightIndex = widthCombo.getSelectedIndex();
                if( wheightIndex >= 0 && wheightIndex < 4 && (lineAttributes.getSelectionKind() < 2 ? lineAttributes.getWidthLow() != wheightIndex + 1 : lineAttributes.getWidthHigh() != wheightIndex + 1 ) ){
                    lineAttributes.setWidthIndex(wheightIndex+1);
                }

                Color selcolor = colorChooser.getColor();
                // A null chooser color is replaced by the settings' default color before storing.
                lineAttributes.setLineColor(selcolor == null ? lineAttributes.getDefaultColor() : selcolor);
                lineAttributes.setApplyMode(2);
                buttonGroup.setSelectIndex(1);
            }
        }
        else if(spec == 1)
        {
            // Unlike the style and width branches, the chooser color is stored as it is, null
            // included, and the group switches to custom even if nothing else changed.
            Color selcolor = colorChooser.getColor();
            lineAttributes.setLineColor(selcolor);

            int wheightIndex = widthCombo.getSelectedIndex();
            if( wheightIndex >= 0 && wheightIndex < 4 && (lineAttributes.getSelectionKind() < 2 ? lineAttributes.getWidthLow() != wheightIndex + 1 : lineAttributes.getWidthHigh() != wheightIndex + 1 ) )
                lineAttributes.setWidthIndex(wheightIndex+1);

            int selindex = styleCombo.getSelectedIndex();
            if( selindex >= 0 && selindex <= 7 && lineAttributes.getLineStyleHigh() != selindex+1)
            {
                lineAttributes.setStyleIndex(selindex + 1);
            }
            buttonGroup.setSelectIndex(1);

            // Both combos are recolored so their previews draw in the new color.
            styleCombo.setItemColor(selcolor);
            styleCombo.repaint();

            widthCombo.setColor(selcolor);
            widthCombo.repaint();

            lineAttributes.setApplyMode(2);
        }
        else
        {
        	// Width changes apply only for indices 0 to 3 that differ from the stored value; the
        	// style and color are then synced the same way as in the style branch.
        	int selindex = widthCombo.getSelectedIndex();
        	if( selindex >= 0 && selindex < 4 && (lineAttributes.getSelectionKind() < 2 ? lineAttributes.getWidthLow() != selindex+1 : lineAttributes.getWidthHigh() != selindex+1) )
        	{
        		lineAttributes.setWidthIndex(selindex+1);

        		selindex = styleCombo.getSelectedIndex();
        		if( selindex >= 0 && selindex <= 7 && lineAttributes.getLineStyleHigh() !=  selindex + 1)
        			lineAttributes.setStyleIndex(selindex + 1);

        		Color selcolor = colorChooser.getColor();
                lineAttributes.setLineColor(selcolor == null ? lineAttributes.getDefaultColor() : selcolor);
                lineAttributes.setApplyMode(2);
                buttonGroup.setSelectIndex(1);
        	}
        }
        // 记录可撤销的修改并刷新图表
        if (lineAttributes.hasChanged())
        {
			// Chart-selection mode commits through the chart helper, a drawing layer re-applies
			// the spreadsheet view's formula and references, and anything else fires a plain
			// undoable edit on the shape mediator.
			if (ChartUtils.isChartSelectionKind())
	        	ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), edit, s);
			else if (chart.isDrawingLayer())
				SheetFormulaUtil.applyFormula(chart.getSurface(), edit, s, spreadsheetView.getFormulaString(), spreadsheetView.getFormulaRefs(), true, true, true);
	    	else
	    		chart.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, s);
        	chart.repaint();
        	CommonKit.setModified(chart.document, chart.chartIndex, true);
        	chart.document.getBinder().refreshView();
            // Focus returns to the view so keyboard input goes back to the document after clicking
            // a control.
            refresher.restoreFocusToView();
        }
    }

    /**
     * No line applies the change and collapses the panel; custom and automatic apply it and then
     * refresh from the updated settings; the host is always laid out again afterwards so it picks
     * up the new heights.
     */
    public void selected(EButtonGroup eButtonGroup, int selectedindex)
    {
        setGroupIndex(selectedindex);
        if( eButtonGroup == buttonGroup )
        {
            if( selectedindex == 0)
            {
                applyChange(0, selectedindex , -1 );
                this.remove(title);
                this.panel.remove( this.styleLabel );
                this.panel.remove( this.styleCombo );

                this.panel.remove( this.colorLabel );
                this.panel.remove( this.colorChooser );

                this.panel.remove( this.widthLabel );
                this.panel.remove( this.widthCombo );

                this.panel.remove( this.roundCheck );
                this.panelHeight = UIConstants.DPIAdjust(80);
                this.extraHeight = 0;
            }
            else if( selectedindex == 1 || selectedindex ==2)
            {
                applyChange(0, selectedindex , -1);
                refreshControls();
                this.add(title);
            }
        }

        this.panel.updateUI();
        host.doLayout();
    }

    /**
     * Detaches the listeners and drops the control and settings references; unlike willBeRemoved
     * it keeps host, document, title and the labels.
     */
    public void release()
    {
    	if (panel != null) {
    		panel = null;
    	}

    	if( styleCombo != null ){
    		styleCombo.removeActionListener(this);
    		styleCombo = null;
    	}

    	if( widthCombo != null ){
    		widthCombo.removeActionListener(this);
    		widthCombo = null;
    	}

    	if( colorChooser != null ){
    		colorChooser.removeActionListener(this);
    		colorChooser = null;
    	}

    	if( buttonGroup != null ){
    		buttonGroup.removeEButtonGroupListener(this);
    		buttonGroup = null;
    	}
    	autoRadio = null;
    	noLineRadio = null;
    	customRadio = null;
    	roundCheck = null;
    	color = null;
    	lineAttributes = null;
    }

    public void setPanelHeight(int thePanelHeight)
    {
        this.panelHeight = thePanelHeight;
    }

    /**
     * Reflects whatever refreshControls, layoutControls, selected or resetPanel last set, or a
     * value pushed in through setPanelHeight.
     */
    public int getPanelHeight()
    {
        return this.panelHeight;
    }

    public void setGroupIndex(int i){
    	groupIndex = i;
    }

    public int getGroupIndex(){
    	return groupIndex;
    }

    /**
     * Returns no component and a zero minimum height, leaving the host to size this panel from
     * getPanelHeight and getExtraHeight.
     */
    public JComponent getComponent()
    {
        return null;
    }

    public int getMinHeight(int width)
    {
    	return 0;
    }

    /**
     * Clears every reference, host and document included, and removes the listeners, so the panel
     * cannot be bound again after this.
     */
    public void willBeRemoved()
    {
		host = null;
		lineAttributes = null;
		document = null;
		panel = null;
		noLineRadio = null;
		customRadio = null;
		autoRadio = null;
		colorLabel = null;
		styleLabel = null;
		widthLabel = null;
		roundCheck = null;

        if( styleCombo != null ){
            styleCombo.removeActionListener(this);
            styleCombo = null;
        }

        if( colorChooser != null ){
            colorChooser.removeActionListener(this);
            colorChooser = null;
        }

        if( widthCombo != null ){
            widthCombo.removeActionListener(this);
            widthCombo = null;
        }

        if( buttonGroup != null ) {
            buttonGroup.removeEButtonGroupListener(this);
            buttonGroup = null;
        }
    }

    public void hasBeenAdded()
    {
    }

    public Object checkInfo(int i, Object obj)
    {
        return null;
    }

    public void setExtraHeight(int extraH)
    {
    	extraHeight = extraH;
    }

    public int getExtraHeight()
    {
    	return extraHeight;
    }

    /**
     * Fill mode 13 qualifies on its own because it is listed unconditionally at the end, so the
     * target-kind conditions only restrict mode 14; a null color from the resolver leaves the
     * stored color unchanged.
     */
    public void applyDefaultColor(ChartControl chart)
    {
    	int fillMode = chart.getFillMode();
    	if (fillMode == 0 || fillMode == 37 || fillMode == 1 || fillMode == 38 ||
				fillMode == 40 || fillMode == 39 || fillMode == 26 || fillMode == 27 ||
				(lineAttributes.getTargetKind() == 3 && (fillMode == 13 || fillMode == 14)) ||
				fillMode == 5 || fillMode == 6 || fillMode == 33 ||
				(lineAttributes.getTargetKind() == 2 && lineAttributes.getTargetSubtype() == 6 &&(fillMode == 13 || fillMode == 14)) ||
				fillMode == 13)
		{
    		Color lineColor = ChartColors.resolveColor(
    				chart.document, -1, lineAttributes.colorSource, 2, -1, -1, -1, -1);
    		if (lineColor != null)
    			lineAttributes.setLineColor(lineColor);
		}
    }
}
