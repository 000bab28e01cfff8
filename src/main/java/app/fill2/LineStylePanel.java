/*
 * Drives a line-format panel with three radio choices (no line, solid, gradient) that swaps a
 * solid-colour sub-panel or a gradient sub-panel, together with a shared width/dash/arrow settings
 * editor, into one content area. A button click runs actionPerformed, then selected, then
 * saveAndRefresh: the current editor values are cached in fields, layoutForMode places the
 * sub-panels for the mode, and applyMode writes the cached values back. For app kinds 0 and 1 the
 * result is applied to the selected shapes through EffectApplier; for kind 2 it is written into
 * StyleAttributes. refresh reloads the state from the current selection, and loadStyle and
 * saveStyle carry the mode in the StyleAttributes padding value. setSettingsPanel has to run
 * before any mode switch or updateWidth, because those paths dereference settingsPanel without a
 * null check.
 */
package app.fill2;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.AttLibUtil;
import app.shape.edit.ShapeController;
import app.align.StyleAttributes;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import app.clipboard.SelectionEvent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.chart.style.ColorPalette;
import app.quaverio.format.FormatUtil;
import app.editor.input.LockedTextHelper;
import app.props.ColorScheme;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class LineStylePanel extends EPanel implements EButtonGroupListener, ITaskPanel, ActionListener
{
    private int stateIndex=0;
    private boolean skipUpdate=false;
    /**
     * Mode restored by refresh and setSettingsPanel; values outside 0..2 are turned into -1
     * (nothing selected) before use.
     */
    protected int savedMode=0;
    /**
     * True only while refresh runs readControls; it stops applyColor from pushing colours and
     * stops selected from writing the style back.
     */
    private boolean refreshing;
    private ObjectTaskPane taskPane;
    private ColorPalette colorSource;
    private int[] selectionIndexes;
    private int lastIndex=-1;
    /**
     * Attribute table captured by refresh; the gradient branch of applyMode looks up the fill type
     * only when this is set.
     */
    protected AttrTable cellSheet;
    private ISolidObject[] selectedObjects;
    private AppContext2 context;
    private EPanel parentPanel;
    private boolean editable;
    private ERadioButton noLineButton;
    /**
     * The three enabled flags are only read here, by refresh, to enable or disable the matching
     * radio buttons.
     */
    protected  boolean noLineEnabled;
    private ERadioButton solidLineButton;
    protected boolean solidLineEnabled;
    ERadioButton gradientButton;
    protected boolean gradientEnabled;
    private EButtonGroup lineGroup;
    private EPanel contentPanel;
    protected TransparencyPanel solidPanel;
    private GradientEditPanel gradientPanel;
    private ArrowStyleEditor settingsPanel;
    /**
     * Values cached from the settings editor by saveAndRefresh and readControls and written back
     * by applyMode, so switching modes keeps the user's choices; -1 in an index means nothing was
     * cached. transparencyIndex and shadowIndex hold the front and rear arrow-size indexes.
     */
    private float lineWidth;
    private int OBJLineStyle;
    private int dashStyle;
    private int startIndex;
    private int joinIndex;
    private int patternIndex;
    private int cornerIndex;
    private int transparencyIndex;
    private int shadowIndex;
    private FillLinePanel hostPanel;
    /**
     * True while mode 0 is active; saveAndRefresh then skips reading the editor, whose controls
     * mode 0 has blanked.
     */
    private boolean noLine;
    private boolean readOnlyFlag;
    /**
     * Mode at the last refresh; hasChanges compares the current group index against it.
     */
    private int savedIndex;
    /**
     * Content height computed by layoutForMode and exposed through getContentHeight.
     */
    private int h;
    private int selectedIndex;
    private int width;
    private int panelHeight;
    /**
     * Cleared while applyMode sets controls programmatically, and set again when it finishes.
     */
    boolean eventsEnabled=true;
    /**
     * Combined bottom of the solid and gradient sub-panels, measured once at creation; updateWidth
     * adds the settings editor height to it.
     */
    private int subPanelsHeight;

    /**
     * Builds the components and listeners only; the buttons get their positions later, in bind.
     */
    public LineStylePanel(FillLinePanel flp, AppContext2 c,EPanel parent, ObjectTaskPane ot){
        hostPanel=flp;this.context=c;taskPane=ot;
        parentPanel =parent;
        this.init();}

    private void init(){
        createComponents();addListeners();}

    private void createComponents(){
        // With a null layout, every child is placed by the absolute coordinates given in bind and
        // layoutForMode.
        setLayout(null);
        noLineButton =new ERadioButton("\u65e0\u7ebf\u6761(N)",true,'N');
        solidLineButton =new ERadioButton("\u5b9e\u7ebf(S)",false,'S');

        gradientButton  =new ERadioButton("\u6e10\u53d8\u7ebf(G)",false,'G');

        // Registering this panel as the group listener is what routes group changes into selected.
        lineGroup =new EButtonGroup(new ERadioButton[]{noLineButton, solidLineButton, gradientButton},null,this);
        contentPanel=new EPanel();
        solidPanel =new TransparencyPanel(context,this,taskPane,hostPanel);
        gradientPanel =new GradientEditPanel(context,this,taskPane,hostPanel);

        subPanelsHeight =solidPanel.getBottomY()+gradientPanel.getPanelBottom();}

    //按给定宽度重新设置各面板尺寸
    public void updateWidth(int n){
        // Panel and content area both take the sub-panel height plus the settings editor height;
        // settingsPanel must already be set.
        setLayoutWidth(n);setSize(n, subPanelsHeight +settingsPanel.getPreferredHeight());
        contentPanel.setSize(n, subPanelsHeight +settingsPanel.getPreferredHeight());
        solidPanel.resizeTo(n, solidPanel.getBottomY());gradientPanel.layoutContents(n, gradientPanel.getPanelBottom());}

    /**
     * Stacks the three buttons vertically, each one buttonHeight plus half of buttonGap below the
     * previous one; for example topInset 4, buttonHeight 20 and buttonGap 8 give y values 4, 28
     * and 52.
     */
    public void bind(boolean b, ColorPalette cp, int[] n){
        editable=b;colorSource=cp;selectionIndexes=n;
        int p1=LayoutMetrics.leftInset,p2=LayoutMetrics.topInset,p3=LayoutMetrics.buttonGap/2;
        noLineButton.added(this, p1, p2);
        p2+=LayoutMetrics.buttonHeight+p3;
        solidLineButton.added(this, p1, p2);
        p2+=LayoutMetrics.buttonHeight+p3;
        gradientButton.added(this,p1,p2);
        // The content area starts below the last button after groupGap plus topInset, and is
        // shifted by panelOffset on both axes.
        p2=p2+LayoutMetrics.groupGap+LayoutMetrics.topInset;
        contentPanel.added(this,p1+LayoutMetrics.panelOffset,p2+LayoutMetrics.panelOffset);
        contentPanel.setSize(ComboSizes.comboDropWidth -LayoutMetrics.rightInset-LayoutMetrics.buttonHeight,ComboSizes.comboListWidth*2);
        setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth*2);}

    private void addListeners() {
        noLineButton.addActionListener(this);
        solidLineButton.addActionListener(this);
        gradientButton.addActionListener(this);}

    @Override
    public void actionPerformed(ActionEvent e) {
        // Marks the change as user-made, then reads the current selection from the shape
        // controller so that hasChanges and the apply step see the shapes selected at click time.
        FillPaneStatus.setUserChange(true);
        ShapeController ctr=(ShapeController) context.getMainControl();
        selectedObjects=null!=ctr?ctr.getSelectedObjects():null;
        Object obj=e.getSource();
        if (obj == noLineButton)selectedIndex = 0;
        if (obj == solidLineButton)
        {selectedIndex = 1;solidPanel.setTransparency(0);}
        if (obj == gradientButton)selectedIndex = 2;
        lineGroup.setSelectIndex(selectedIndex);
        // Calls selected directly so the layout and cached values are updated for the new mode.
        selected(lineGroup, selectedIndex);
        int type = FillPaneStatus.getAppKind();
        // Shapes are updated immediately only for app kinds 0 and 1, only when hasChanges reports
        // a difference from the last refresh, and only when the host has a selection helper.
        boolean b=type == 0 || type == 1;
        if(b && hasChanges() && null!=hostPanel && null!=hostPanel.selectionHelper)
        {
            if (selectedIndex == 0) noLine = true;else noLine = false;
            if(null!=selectedObjects)
            {
                EffectApplier.setTarget(hostPanel.selectionHelper);EffectApplier.applyTo(selectedObjects);
                // Notifies the model about the edited shapes and then resynchronizes the
                // controller state with them.
                ctr.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(ctr.getView(),selectedObjects,false,147));
                ctr.synchronizeState(selectedObjects);
            }
        }//endif
        // Focus goes back to the active text editor if there is one, otherwise to the main
        // control.
        TextEditor text=EditorHelper.getActiveEditor(context);
        if(null!=text)text.requestFocusInWindow();
        else context.getMainControl().restoreFocus();
    }

    @Override
    public void selected(EButtonGroup eg, int modeIdx)
    {
        // Records the mode and fetches the current style attributes before any layout work
        // happens.
        setMode(modeIdx);StyleAttributes se=FormatUtil.getStyleAttributes(context);
        int type = FillPaneStatus.getAppKind();
        if (eg == lineGroup)saveAndRefresh(modeIdx, false);
        if(null!=se && null!=hostPanel)
        {
            // For app kind 2 the mode and sub-panel settings are written into the style and
            // applied to the context; this is skipped while refreshing, so reloading state does
            // not write it back.
            if (type == 2 && !refreshing)
            {saveStyle(se);if (null!=settingsPanel){settingsPanel.mergeToModel(se);settingsPanel.saveToModel(se);}
                FormatUtil.applyStyleAttributes(context, se);}
        }
    }

    protected void saveAndRefresh(int idx, boolean b)
    {
        // Mode 0 has blanked the editor, so the cache is refreshed only while a line is shown; an
        // empty width text leaves lineWidth unchanged.
        if (!noLine)//不是 无线条
        {
            if (!(settingsPanel.getLengthSpinner().getEditorValue().trim().length() == 0))lineWidth = (float) settingsPanel.getLengthSpinner().getValue();//线条宽度
            OBJLineStyle = settingsPanel.getCompoundAction().getSelectedIndex();//复合型
            dashStyle = settingsPanel.getDashAction().getSelectedIndex();//虚实
            startIndex = settingsPanel.getEndTypeCombo().getSelectedIndex();//端点类型
            joinIndex = settingsPanel.getJoinCombo().getSelectedIndex();//连接类型
            patternIndex = settingsPanel.getFrontTypeAction().getSelectedIndex();//起点箭头形式
            cornerIndex = settingsPanel.getRearTypeAction().getSelectedIndex();//尾部箭头形式
            transparencyIndex = settingsPanel.getFrontSizeAction().getSelectedIndex();//起点箭头大小
            shadowIndex = settingsPanel.getRearSizeAction().getSelectedIndex();//尾部箭头大小
        }
        // Caching has to happen first, because applyMode for mode 0 clears every control to -1.
        layoutForMode(idx);applyMode(idx, b);contentPanel.updateUI();
    }

    private void applyMode(int idx, boolean b){
        // b0 is true when the width field is empty; b1 is true when readControls has not set
        // skipUpdate, the mode is solid or gradient, and the app kind is 2. When both hold, the
        // width defaults to 0.75.
        boolean b0=settingsPanel.getLengthSpinner().getEditorValue().trim().length() == 0;
        boolean b1 = !skipUpdate && (idx == 1 || idx == 2) && FillPaneStatus.getAppKind() == 2;//为真且线宽为空时设为默认宽度
        if(idx==0)
        {
            // Mode 0 suppresses editor updates, blanks the width and sets every combo to -1, then
            // disables the line and arrow controls.
            settingsPanel.setSuppressUpdates(true);
            eventsEnabled = false;
            settingsPanel.getLengthSpinner().setValue("");
            settingsPanel.getCompoundAction().setSelectedIndex(-1);
            settingsPanel.getDashAction().setSelectedIndex(-1);
            settingsPanel.getEndTypeCombo().setSelectedIndex(-1);
            settingsPanel.getJoinCombo().setSelectedIndex(-1);
            settingsPanel.getFrontTypeAction().setSelectedIndex(-1);
            settingsPanel.getRearTypeAction().setSelectedIndex(-1);
            settingsPanel.getFrontSizeAction().setSelectedIndex(-1);
            settingsPanel.getRearSizeAction().setSelectedIndex(-1);
            noLine = true;settingsPanel.setLineControlsEnabled(false);
            settingsPanel.setArrowControlsEnabled(false);
            eventsEnabled = true;settingsPanel.setSuppressUpdates(false);
        }
        else if(idx==1)
        {
            solidPanel.setSuppressEvents(true);settingsPanel.setSuppressUpdates(true);
            eventsEnabled=false;noLine=false;applyColor();
            // lineWidth == lineWidth is false only for NaN, so a NaN width is never written; under
            // b1 the width is left to the 0.75 default.
            if (!b1 && lineWidth == lineWidth){settingsPanel.getLengthSpinner().setValue(lineWidth);}
            // An uncached compound index becomes 0 and an uncached dash index becomes 100.
            settingsPanel.getCompoundAction().setSelectedIndex(OBJLineStyle == -1 ? 0 : OBJLineStyle);
            settingsPanel.getDashAction().setSelectedIndex(dashStyle == -1 ? 100 : dashStyle);
            // A width of 0 or less resets the end and join types to index 0 through setters that
            // take the flag b; otherwise the cached indexes are restored when they are not -1.
            if(lineWidth<=0)
            {
                settingsPanel.setEndTypeIndex(0,b);
                settingsPanel.setJoinIndex(0, b);
            }
            else
            {
                if (startIndex != -1)settingsPanel.getEndTypeCombo().setSelectedIndex(startIndex);
                if (joinIndex != -1)settingsPanel.getJoinCombo().setSelectedIndex(joinIndex);}
            if (b1 && b0)settingsPanel.getLengthSpinner().setValue(0.75);
            settingsPanel.getFrontTypeAction().setSelectedIndex(patternIndex);
            settingsPanel.getRearTypeAction().setSelectedIndex(cornerIndex);
            settingsPanel.getFrontSizeAction().setSelectedIndex(transparencyIndex);
            settingsPanel.getRearSizeAction().setSelectedIndex(shadowIndex);
            settingsPanel.setLineControlsEnabled(true);
            // The arrow controls are enabled according to readOnlyFlag.
            settingsPanel.setArrowControlsEnabled(readOnlyFlag);
            eventsEnabled = true;solidPanel.setSuppressEvents(false);settingsPanel.setSuppressUpdates(false);
        }
        else if(idx==2)
        {
            settingsPanel.setSuppressUpdates(true);gradientPanel.setLocked(true);
            // A NaN width is shown as 0.75.
            eventsEnabled=false;noLine=false;settingsPanel.getLengthSpinner().setValue(lineWidth != lineWidth ? 0.75 : lineWidth);
            settingsPanel.getCompoundAction().setSelectedIndex(OBJLineStyle == -1 ? 0 : OBJLineStyle);
            settingsPanel.getDashAction().setSelectedIndex(dashStyle == -1 ? 100 : dashStyle);
            // End and join fall back to 0 when the width is 0 or less, or when nothing is cached;
            // for example width 1.5 with startIndex -1 gives 0, and width 0 with startIndex 3 also
            // gives 0.
            settingsPanel.getEndTypeCombo().setSelectedIndex(lineWidth > 0 ? startIndex == -1 ? 0 : startIndex : 0);
            settingsPanel.getJoinCombo().setSelectedIndex(lineWidth > 0 ? joinIndex == -1 ? 0 : joinIndex : 0);
            if (gradientPanel != null)
            {
                // The index starts at Integer.MAX_VALUE, so the shared gradient state is loaded
                // only when the fill-type lookup actually runs and returns 0, and element 4 of the
                // gathered properties is non-null.
                int index=Integer.MAX_VALUE;
                if(null!=selectedObjects && null!=selectedObjects[0] && null!=cellSheet)index=CellAttributes3.getFillType(cellSheet,268435479,selectedObjects[0].getLineOtherLib());
                if(0==index)
                {
                    Object[] se= AttLibUtil.gatherSharedProperties(selectedObjects);
                    if(null!=se && null!=se[4]){gradientPanel.applyState(se);}
                }//endif
            }//endif
            gradientPanel.enabledFlag =true;
            settingsPanel.setLineControlsEnabled(true);
            settingsPanel.setArrowControlsEnabled(readOnlyFlag);
            eventsEnabled=true;settingsPanel.setSuppressUpdates(false);
            gradientPanel.setLocked(false);
        }//endIf
        // Applies the same 0.75 default after every branch, so mode 2 also receives it.
        if(b1 && b0)settingsPanel.getLengthSpinner().setValue(0.75);}

    protected void showSolidSettings(){contentPanel.removeAll();
        if(null!=solidPanel){solidPanel.added(contentPanel, 0, 0);}}

    protected void clearContent(){contentPanel.removeAll();}

    /**
     * Lays out for the mode, then copies each control into the cache only when it has a selection,
     * so a -1 keeps the earlier value.
     */
    protected void readControls(int n)
    {
        layoutForMode(n);
        if(!(settingsPanel.getLengthSpinner().getEditorValue().trim().length()==0)) lineWidth=(float) settingsPanel.getLengthSpinner().getValue();
        int index=settingsPanel.getEndTypeCombo().getSelectedIndex();if(index!=-1)startIndex =index;
        index=settingsPanel.getJoinCombo().getSelectedIndex();if(index!=-1)joinIndex =index;
        index=settingsPanel.getCompoundAction().getSelectedIndex();if(index!=-1)OBJLineStyle =index;
        index=settingsPanel.getDashAction().getSelectedIndex();if(index!=-1)dashStyle =index;
        index=settingsPanel.getFrontTypeAction().getSelectedIndex();if(index!=-1)patternIndex =index;
        index=settingsPanel.getRearTypeAction().getSelectedIndex();if(index!=-1)cornerIndex =index;
        index=settingsPanel.getFrontSizeAction().getSelectedIndex();if(index!=-1)transparencyIndex =index;
        index=settingsPanel.getRearSizeAction().getSelectedIndex();if(index!=-1)shadowIndex =index;
        // In mode 2, when the workbook has an attribute table, the gradient panel takes the
        // properties shared by the selected objects, but only if element 4 is present.
        if(2==n && null!=gradientPanel){if(null!= context.getMainControl().getActiveCellSheet().getBook().getAttrTable()){Object[] se=AttLibUtil.gatherSharedProperties(selectedObjects);if(null!=se && null!=se[4])gradientPanel.applyState(AttLibUtil.gatherSharedProperties(selectedObjects));}gradientPanel.enabledFlag =true;}
        // A negative mode sets skipUpdate, which disables the 0.75 width default in later
        // applyMode calls.
        skipUpdate=n<0;
        if(n==0 || n==-1)
        { settingsPanel.setLineControlsEnabled(false);settingsPanel.setArrowControlsEnabled(readOnlyFlag); }
        else {
            if (FillPaneStatus.getAppKind() == 2) settingsPanel.setLineControlsEnabled(true);
            // Dash is enabled only when some selected object is fillable and not locked and the
            // selection is not a single free table with content; compound follows the
            // editable-shape test under the same table condition.
            boolean b1=false, single=AttLibUtil.isSingleFreeTableWithContent(selectedObjects), b=AttLibUtil.hasFillableNotLocked(selectedObjects) && !b1 && !single,b2=AttLibUtil.hasEditableShape(selectedObjects) && !b1 && !single;
            settingsPanel.setDashEnabled(b);settingsPanel.setCompoundEnabled(b2);
            // While refreshing, the picker's colour is copied into the solid panel instead of
            // being pushed through applyColor.
            if (refreshing && null!=solidPanel.colorPicker.getColor()) solidPanel.setSelectedColor(solidPanel.colorPicker.getColor());
            if (!refreshing)applyColor();
        }//endif
    }

    private void applyColor()
    {
        // For app type 2, when there is no colour and the scheme is negative, the colour falls
        // back to palette index mapped through colorSource, or to the window font colour, with
        // scheme 1.
        Color x=solidPanel.getSelectedColor();int scm=solidPanel.colorPicker.getScheme();
        if(null!=taskPane && taskPane.getAppType()==2 && null==x && scm<0){x =null==colorSource?UIConstants.WINDOW_FONTCOLOR:colorSource.getMappedColor(solidPanel.colorPicker.getPaletteIndex(), 1);scm=1;}
        int type = FillPaneStatus.getAppKind();
        // App kinds 0 and 1 write the colour and scheme into the picker both as the plain colour
        // and as the effect colour.
        if(type==0 || type==1){solidPanel.colorPicker.setColor(x);solidPanel.colorPicker.setSchemeIndex(scm, solidPanel.colorPicker.getExtra());solidPanel.colorPicker.setEffectColor(x, scm, solidPanel.colorPicker.getExtra());solidPanel.colorPicker.getRealColor();}
        else if(type==2 && (null==solidPanel.colorPicker.getColor() || null==solidPanel.colorPicker.getRealColor()))
        {
            solidPanel.colorPicker.setColor(null);solidPanel.colorPicker.setEffectColor(null, solidPanel.colorPicker.getScheme(), solidPanel.colorPicker.getExtra());
            ColorPalette cp=solidPanel.colorPicker.getColorScheme();
            solidPanel.colorPicker.setAutoColor(null==cp?UIConstants.WINDOW_FONTCOLOR:cp.getMappedColor(solidPanel.colorPicker.getPaletteIndex(), 1));
            solidPanel.colorPicker.getRealColor();
        }
    }

    /**
     * y is the bottom edge of the gradient button. Mode 0 and any unknown mode show only the
     * buttons, with panel height DPIAdjust(120).
     */
    public void layoutForMode(int n){
        contentPanel.removeAll();int y=gradientButton.getY()+gradientButton.getHeight();
        if(0==n){h=y+LayoutMetrics.bottomInset;panelHeight= UIConstants.DPIAdjust(120);}
        else if(1==n)
        {
            if(null!=solidPanel){solidPanel.added(contentPanel, 0, 0);settingsPanel.added(contentPanel, 0, UIConstants.DPIAdjust(50));}
            // Mode 1 puts the solid panel at the top with the settings editor at DPIAdjust(50); h
            // adds the editor height, the solid panel bottom and y, minus heightTrim.
            solidPanel.refreshSlider();h=settingsPanel.getPreferredHeight()+solidPanel.getBottomY()+y-LayoutMetrics.heightTrim;panelHeight= UIConstants.DPIAdjust(243);
        }
        else if(2==n)
        {if(null!=gradientPanel){gradientPanel.added(contentPanel, 0, 0);gradientPanel.applyOptions(editable, false, false);settingsPanel.added(contentPanel, 0, gradientPanel.getPanelBottom()-UIConstants.DPIAdjust(27));h=settingsPanel.getPreferredHeight()+settingsPanel.getY()+contentPanel.getY()+LayoutMetrics.topInset;panelHeight=UIConstants.DPIAdjust(253);}
        }//endif
        else {h=y+LayoutMetrics.bottomInset;panelHeight=UIConstants.DPIAdjust(120);}
        selectedObjects=null!=context.getMainControl()?context.getMainControl().getSelectedObjects():null;
        // With no selection, every app type except 1 collapses the height to the buttons only.
        if(null==selectedObjects && null!=taskPane && taskPane.getAppType()!=1)h=gradientButton.getY()+gradientButton.getHeight();
        contentPanel.updateUI();
        // The host is laid out again so it picks up the new h and panelHeight.
        hostPanel.doLayout();}

    /**
     * Only mode 0 counts as no line; -1 (nothing selected) returns true.
     */
    protected boolean hasLine(){
        if (lineGroup.getSelectIndex() == 0)return false;
        return true;}

    public void applyEffect()
    {
        int selectIndex = lineGroup.getSelectIndex();
        // Mode 0 resets the picker effect.
        if(selectIndex==0)solidPanel.colorPicker.resetEffect();
        else if(selectIndex==2){
            // Mode 2 builds a gradient attribute entry by nesting type, parameters, angle, shade
            // and stops, starting from -1 and reading the positions of the collectState array; it
            // then adds one pair, flushes it, and stores the result as the texture index.
            int levelIndex=268435479;AttrTable se=context.getMainControl().getActiveCellSheet().getBook().getAttrTable();
            Object[] o=gradientPanel.collectState();
            int x=CellAttributes3.withGradientStops(se,levelIndex,CellAttributes3.withGradientShade(se,levelIndex,CellAttributes3.withGradientAngle(se,levelIndex,CellAttributes3.withGradientParams(se,levelIndex,CellAttributes3.withGradientType(se,levelIndex,-1,(Integer)o[0]),(int[])o[1]),(Integer)o[2]),(Integer)o[3]),selectIndex,(Color[])o[4],(int[])o[7],(ColorScheme[])o[8],(int[])o[6],(float[])o[5],0,0,0,0);
            ShortPairBuffer se2=se.getPairBuffer();se2.putPair(-213, 1);
            x=se2.flushTo(levelIndex, x);solidPanel.colorPicker.setTextureIndex(x,null);
        }//endif
        else{
            int levelIndex=268435479;int x=solidPanel.colorPicker.getEffectLib();AttrTable ds =context.getMainControl().getActiveCellSheet().getBook().getAttrTable();float tp=solidPanel.getTransparency();
            // Solid mode (and -1) edits an existing effect entry only: any gradient type is
            // cleared, and a changed transparency replaces the entry after releasing the old one.
            // The effect index is set only when something changed; the transparency is cast to
            // int.
            if(x>0)
            {
                boolean b=false;
                if(CellAttributes3.getGradientType(ds, 268435479, x)!=-1){x=CellAttributes3.withGradientType(ds, 268435479,x,-1);b=true;}
                if(CellAttributes3.getTransparency(ds, levelIndex,x)!=tp){ds.releaseEntry(268435479,x,false);x= CellAttributes3.withTransparency(ds, levelIndex, x, (int)tp);b=true;}
                if(b)solidPanel.colorPicker.setEffectIndex(x);}}}

    private void setControlsLocked(boolean b){
        // Locking disables all three buttons, so setControlsEnabled passes the inverted flag.
        noLineButton.setEnabled(!b);solidLineButton.setEnabled(!b);gradientButton.setEnabled(!b);}

    public void setControlsEnabled(boolean b) {setControlsLocked(!b);}

    /**
     * Disabling also clears the selection to -1 and collapses the layout; enabling does not
     * restore any selection.
     */
    public void setAvailable(boolean enable){if (!enable){lineGroup.setSelectIndex(-1);layoutForMode(-1);}noLineButton.setEnabled(enable);solidLineButton.setEnabled(enable);gradientButton.setEnabled(enable);}

    /**
     * Removes the listeners and nulls every reference; this is called from willBeRemoved, and the
     * panel cannot be used afterwards.
     */
    protected void release()
    {
        removeAll();
        if(null!=parentPanel){parentPanel.clearReference();parentPanel.removeAll();parentPanel=null;}
        selectedObjects=null;
        if(null!=noLineButton){noLineButton.removeActionListener(this);noLineButton=null;}
        if(null!=solidLineButton){solidLineButton.removeActionListener(this);solidLineButton=null;}
        if(null!=gradientButton){gradientButton.removeActionListener(this);gradientButton=null;}
        if(null!=lineGroup){lineGroup.removeEButtonGroupListener(this);lineGroup=null;}
        if(null!=settingsPanel){settingsPanel.removeAll();settingsPanel=null;}
        if(null!=contentPanel){contentPanel.clearReference(); contentPanel.removeAll(); contentPanel=null;}
        if(null!=solidPanel){solidPanel.releaseResources(); solidPanel.clearReference();solidPanel.removeAll();solidPanel=null;}
        if(null!=gradientPanel){gradientPanel.release(); gradientPanel.clearReference();gradientPanel.removeAll();gradientPanel=null;}
        if(null!=hostPanel){hostPanel.removeAll();hostPanel=null;}
        taskPane=null;colorSource=null;selectionIndexes=null;cellSheet=null;context=null;}

    /** 根据当前选中对象刷新线条面板 */
    public void refresh()
    {
        contentPanel.removeAll();
        selectedObjects=null!=context.getMainControl()?context.getMainControl().getSelectedObjects():null;
        int type = FillPaneStatus.getAppKind();
        // Full reload only for app kinds 0 and 1 with a selection: effects are loaded into the
        // selection helper, savedMode is restored (out of range becomes -1), and readControls runs
        // with refreshing set, so no colour is pushed.
        if(null!=selectedObjects && (type==0 || type==1))
        {
            cellSheet=context.getMainControl().getActiveCellSheet().getBook().getAttrTable();
            if(null!=hostPanel && null!=hostPanel.selectionHelper && null!=cellSheet && type!=2)
                EffectApplier.loadFrom(hostPanel.selectionHelper,selectedObjects,colorSource, selectionIndexes);
            savedIndex =savedMode;lineGroup.setSelectIndex(savedIndex>=0 && savedIndex<=2?savedIndex:-1);
            if(null !=selectedObjects && savedIndex==0)noLine=true;else noLine=false;
            refreshing=true;readControls(savedIndex);
            noLineButton.setEnabled(noLineEnabled);solidLineButton.setEnabled(solidLineEnabled);gradientButton.setEnabled(gradientEnabled);
            // When no-line is not allowed, the content collapses to the buttons.
            if(!noLineEnabled)layoutForMode(-1);
            refreshing=false;
        }
        else{layoutForMode(savedIndex);}//endif
        // App type 0 without a selection, or app type 1 whose text selection cannot be edited,
        // disables the whole group.
        if(null!=taskPane && taskPane.getAppType()== 0 && null==selectedObjects){setAvailable(false);}
        if(null!= taskPane && taskPane.getAppType()== 1){TextEditor se=EditorHelper.getActiveEditor(context);if(null!=se && !LockedTextHelper.canEditSelection(se, false))setAvailable(false);}
    }

    public void setSelectedObjects(ISolidObject[] i){selectedObjects=i;}

    /**
     * Changed if the mode differs from the last refresh or either sub-panel reports a change; only
     * lineGroup is null-checked.
     */
    protected boolean hasChanges(){
        if (null!=lineGroup && savedIndex!=lineGroup.getSelectIndex()){return true;}
        if (solidPanel.hasChanged()){return true;}
        if (gradientPanel.isDirty()){return true;}
        return false;}

    /** \u6839\u636e\u4f20\u5165\u53d8\u91cf\u8bbe\u5b9a\u7ebf\u6761\u9009\u9879 */
    public void syncSelection(StyleAttributes se)
    {
        // Only sets the group index from the style's padding value; nothing is laid out again
        // here.
        int mode=se.getPadding();
        lineGroup.setSelectIndex(mode);
    }

    protected void loadStyle(StyleAttributes se)
    {
        int selectIndex =lineGroup.getSelectIndex();
        // For app type 1, an ink-marked editor view forces no line and stops further loading.
        if(null!= taskPane && taskPane.getAppType()== 1){TextEditor sc = EditorHelper.getActiveEditor(context);boolean b=sc != null && sc.getEditorControl().getView().isInkMark();if(sc != null && b){lineGroup.setSelectIndex(0);return;}}
        if(null==se)
        {hostPanel.disableRecursive(solidPanel, false);hostPanel.disableRecursive(gradientPanel, false);}
        else
        {
            int mode=se.getPadding();lineGroup.setSelectIndex(mode);
            // Controls are read again only when the mode changed or is 0, so reloading the same
            // line mode keeps the cached values.
            if(selectIndex!=mode || mode==0){readControls(mode);}
            if(mode==1)solidPanel.loadStyle(se);
            else if(mode==2){gradientPanel.loadFromEffect(se);}
        }//endif
        solidPanel.repaint();gradientPanel.repaint();}

    protected void saveStyle(StyleAttributes se){
        // The mode is stored in the padding value; the solid panel saves its state without
        // transparency.
        int mode=lineGroup.getSelectIndex();se.setPadding(mode);
        if(mode==1){solidPanel.saveStyleWithoutTransparency(se);}
        else if(mode==2){gradientPanel.writeToEffect(se);}}

    /**
     * Applies savedMode to the new editor at once with the flag b set to true.
     */
    public void setSettingsPanel(ArrowStyleEditor tap){settingsPanel=tap;applyMode((savedMode>=0 && savedMode<=2?savedMode:-1),true);}

    public void commitSettings(){if(null!=settingsPanel){settingsPanel.updateEnabledStates();}}

    public EButtonGroup getButtonGroup(){
        return lineGroup;}

    public void setReadOnly(boolean b){readOnlyFlag =b;}

    //(以下为接口方法)
    @Override
    public JComponent getComponent(){
        // These interface methods return neutral values: no component, zero minimum height, and no
        // info.
        return null;}
    @Override
    public int getMinHeight(int i){
        return 0;}
    @Override
    public void willBeRemoved(){
        release();}
    @Override
    public void hasBeenAdded(){}
    @Override
    public Object checkInfo(int i, Object o){
        return null;}

    public void setMode(int n){
        selectedIndex=n;}
    public int getMode(){
        return selectedIndex;}
    public void setContentHeight(int n){
        h=n;}
    public int getContentHeight(){
        return h;}
    public void setLayoutWidth(int n){
        width=n;}
    public int getLayoutWidth(){
        return width;}
    public void setPanelHeight(int n){
        panelHeight=n;}
    public int getPanelHeight(){
        return panelHeight;}
}
