/*
 * Builds a modal format dialog for shapes, pictures and text effects, in which a column of toggle
 * tabs on the left swaps one settings panel at a time into mainPanel. There are two paths. In
 * text-effect mode the constructors call initFromApp, which loads the fill, line, shadow,
 * reflection and glow panels from a StyleAttributes, and on OK saveStyles writes them back.
 * Otherwise a caller runs open or initDialog with the selection and a ShapeAttrState; each loadX
 * method fills a panel from that state, and on OK the matching applyX methods copy panel values
 * into it before the dialog closes. extraAction releases the panels and drops the references once
 * the dialog is closed.
 */
package app.align;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.chart.style.ColorPalette;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout3.BarcodeState;
import app.office.labels.OfficeFormatLabels;
import app.shape.JalsaLioShape;
import app.shape.connector.IconStyles;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.quaverio.format.FormatUtil;
import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;

import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Listens to its own OK button and to tabGroup: actionPerformed validates and commits, while
 * selected swaps the visible panel.
 */
public class ShapeStyleDialog extends EDialog implements ActionListener, EButtonGroupListener
{
	/**
	 * Working selection that every load and apply call reads; initDialog replaces it with the
	 * result of removeFreeTableContent unless the selection is a single free table with content.
	 */
	private ISolidObject[] objList;
	/**
	 * The selection exactly as passed to initDialog, kept before that filtering.
	 */
	private ISolidObject[] oldObjList;
	/**
	 * The entryType from initDialog, or the app type in initFromApp; showPanel checks it for 2
	 * when choosing which position panel to show.
	 */
	protected int dialogMode = -1;
	/**
	 * Picks the tab selectDefaultButton opens first; it comes from the deskFlag constructor or
	 * setEntryType, and is 0 in the other constructors that set it.
	 */
	private int correlateID;

	private EPanel mainPanel;

	private FillSettingsPanel fillSettingsPanel;
	private boolean isFillFormatFlag;
	protected ResizePanel sizePanel;
	private boolean isSizeFormatFlag;
	private ObjectLayoutPanel attributePanel;
	private TextFramePanel textBoxPanel;
	private boolean textFrameEditable;
	private TextInputPanel textInputPanel;
	protected boolean isModifiable;
	private PositionPanel shadowPanel;
	private boolean isAllowShadow;
	private TextLayoutPanel layoutPanel;
	private CustomPanel customPanel;
	private AltTextPanel altTextPanel;

	/**
	 * Static, so all dialogs share it; init receives the current value and returns the new one,
	 * which is stored back here.
	 */
	private static int dialogInstanceCount = 0;

	private boolean isModified;
	private int measurementUnit;
	private boolean isSpecialObject;
	private boolean isOperationShape;
	private boolean isChartObject;
	private boolean isWordArtFlag;
	private boolean noImage;
	private boolean isFormField;
	private boolean isReadOnly;
	protected boolean noLayout;
	protected boolean isWordFormat;
	/**
	 * State object that the loaders read from and the appliers write into; extraAction clears it
	 * only when isNewState is true.
	 */
	private ShapeAttrState styleState;
	/**
	 * Static tab index remembered across dialog instances; it is stored on OK and reused by
	 * selectDefaultButton when correlateID names no tab.
	 */
	public static int savedTabIndex;
	private int originalSizeMode=-1;
	private AppContext2 mAppContext;
	/**
	 * Set true by the deskFlag and StyleAttributes constructors, taken from emptyFallback in the
	 * four-argument one, and left false by the showCustomOnly constructor.
	 */
	private boolean isNewState;
	private IShapeMediator mediator;
	private EPanel tabPanel;
	private EButtonGroup tabGroup;

	private ToolToggleButton tabButton;
	/**
	 * Must be set before initComponents runs, because initComponents calls initFromApp only when
	 * it is true, and each panel constructor receives !isTextMode().
	 */
	private boolean isTextMode;
	/**
	 * When true, saveStyles only writes into styleAttributes and does not push them to the
	 * application.
	 */
	private boolean isWriteMode;
	/**
	 * Source and target of the text-effect panels; a constructor supplies it, or initFromApp
	 * fetches it from the application when it is still null.
	 */
	protected StyleAttributes styleAttributes;
	private int BUTTON_GROUP_HEIGHT;

	private FillPanel fillPanel;
	private LineTypePanel lineColorPanel1;
	private ShadowPanel shadowEffectPanel;
	private ImagePanel  imagePanel;
	private GlowSoftEdgePanel edgePanel;
	private LineArrowPanel lineTypePanel;

	private ImageColorPanel imageColorPanel;
	private ImageCorrectPanel imageCorrectPanel;
	protected CropPanel cropPanel;

	private PositionPanel2 positionPanel;
	private boolean isLocEditable;

	private String textTabName;
	private boolean showCustomOnly;
	/**
	 * Starts true; initDialog clears it for entryType 2 in app type 0, which stops PositionPanel2
	 * from being built.
	 */
	private boolean isCompositePanel = true;
	private boolean forceExtendedOptions;
	
	/**
	 * Text-effect dialog with a tab preselection: deskFlag becomes correlateID, and isTextMode is
	 * raised before initComponents so the panels are built from the application.
	 */
	public ShapeStyleDialog( AppContext2 appCtx, int deskFlag ) {
		super( appCtx.getFrame(),true);
		this.mAppContext = appCtx;
		this.isNewState = true;
		this.correlateID = deskFlag;
		
		this.isTextMode = true;
		
		initComponents();
	}

	/**
	 * null resolves to the StyleAttributes constructor because an int parameter cannot take null;
	 * that constructor sets isWriteMode true, and this one then resets it to false so saveStyles
	 * applies the result to the application.
	 */
	public ShapeStyleDialog( AppContext2 appCtx ) {
		this( appCtx, null);
		this.isWriteMode = false;
	}

	/**
	 * Text-effect dialog that edits the given StyleAttributes; isWriteMode keeps saveStyles from
	 * pushing them to the application.
	 */
	public ShapeStyleDialog( AppContext2 appCtx, StyleAttributes styleAttributes){
		super( appCtx.getFrame(),true);
		this.mAppContext = appCtx;
		this.isNewState = true;
		this.correlateID = 0;
		
		this.isTextMode = true;
		
		this.styleAttributes = styleAttributes;
		this.isWriteMode = true;
		
		initComponents();
	}
	
	public ShapeStyleDialog(AppContext2 appCtx,Frame frame, boolean isModal){
	    this(appCtx,frame,isModal,true);
	}
	
	/**
	 * forceExtendedOptions is assigned only after the delegated constructor has run
	 * initComponents, so it takes effect when initDialog later consults allowsCustomSetting.
	 */
	public ShapeStyleDialog(boolean forceExtended,AppContext2 appCtx, Frame frame, boolean isModal) {
	    this(appCtx,frame,isModal,true);
	    this.forceExtendedOptions = forceExtended;
	}
	
	/**
	 * Shape and picture dialog: isTextMode stays false, so initComponents builds only the frame
	 * and buttons, and the panels come later from open or initDialog.
	 */
	public ShapeStyleDialog(AppContext2 appCtx, Frame frame, boolean isModal, boolean emptyFallback) {
		super(frame, isModal);
		mAppContext = appCtx;
		this.isNewState = emptyFallback;
		this.correlateID = 0;
		
		initComponents();
	}
	
	/**
	 * Records only showCustomOnly and leaves mAppContext, isNewState and correlateID at their
	 * defaults.
	 */
	public ShapeStyleDialog(Frame frame, boolean isModal,boolean showCustomOnly) {
	    super(frame, isModal);
	    this.showCustomOnly = showCustomOnly;
	    initComponents();
	}
	
	/**
	 * Builds the frame, with the tab column on the left, mainPanel for the active panel on the
	 * right, and OK and Cancel at the bottom. The tab column width comes from the longest tab
	 * name; outside text mode no panels exist yet, so only the three base names are measured.
	 */
	private void initComponents() {
		tabPanel = new EPanel();
		
		// Content-area width is comboDropWidth plus a DPI-adjusted margin of 50 when
		// UIConstants.OS is 0 and 80 otherwise; for example, with comboDropWidth 400 and DPIAdjust
		// leaving 50 unchanged, the result is 450.
		int dialogHeight = ComboSizes.comboDropWidth + UIConstants.DPIAdjust(UIConstants.OS==0?50:80);

		mainPanel = new EPanel( "",dialogHeight,ComboSizes.comboListWidth );
		mainPanel.setBorder( EBorder.TEXT_BORDER );

		// Records panel's height before panel is resized below.
		BUTTON_GROUP_HEIGHT = panel.getHeight();

		// Text-effect panels are created and loaded here, so getTabNames sees them when the tab
		// column is measured on the next step.
		if(isTextMode())
			initFromApp();

		// The tab column is the widest tab label plus one gap, and the dialog width is this column
		// plus the content width.
		int tabContentY = measureMaxWidth(getTabNames()) + LayoutMetrics.gap * 1;
		int dialogInstanceWidthTemp= dialogHeight + tabContentY;

		panel.setOpaque(false);
		panel.setSize( dialogInstanceWidthTemp,  ComboSizes.comboListWidth );

		EBeanUtilities.added( tabPanel, panel, 0, 0, tabContentY, ComboSizes.comboListWidth );
		mainPanel.added( panel, tabContentY, 0 );

		// OK sits two button steps plus a gap from the right edge and Cancel one step from it,
		// both at the same height near the bottom.
		ok = new EButton( "确定", panel, dialogInstanceWidthTemp - 2 * LayoutMetrics.buttonStep - LayoutMetrics.gap, ComboSizes.comboHeight - LayoutMetrics.buttonOffset, this );
		cancel = new EButton( "取消", panel, dialogInstanceWidthTemp - LayoutMetrics.buttonStep, ComboSizes.comboHeight - LayoutMetrics.buttonOffset, this );

		ok.addActionListener( this );

		int dialogHeightTemp = ComboSizes.comboHeight + 3;
		// init returns an updated instance count, which is written back to the shared static
		// field.
		dialogInstanceCount = init( dialogInstanceCount, dialogInstanceWidthTemp, dialogHeightTemp );

		ok.grabFocus();
	}

	public void setReadOnly( boolean isReadOnly ) {
		this.isReadOnly = isReadOnly;
	}
	
	/**
	 * Short form of the eight-argument open, with page mode off and no paragraph selection.
	 */
	public void open( AttrTable sheetTable, ShapeAttrState styleState, ISolidObject[] selectedList, boolean isPatternFill, int entryType,ColorPalette colourPalette) {
		open(sheetTable,styleState,selectedList,isPatternFill,entryType,colourPalette, false,null);
	}
	
	/**
	 * Delegates to initDialog with no explicit editor, so TextLayoutPanel falls back to
	 * EditorHelper.getActiveEditor.
	 */
	public void open( AttrTable sheetTable, ShapeAttrState styleState, ISolidObject[] selectedList, boolean isPatternFill, int entryType,ColorPalette colourPalette, boolean isInPageMode ,BarcodeState paragraphSelection)
	{
		initDialog( sheetTable, styleState, selectedList, isPatternFill, entryType, colourPalette, isInPageMode, paragraphSelection, null);
	}

	/**
	 * Affects only later calls; panels that are already built keep the mode they were constructed
	 * with.
	 */
	public void setTextMode( boolean isTextMode )
	{
		this.isTextMode = isTextMode;
	}

	protected boolean isTextMode()
	{
		return isTextMode;
	}

	/**
	 * Derives the selection flags that decide which tabs initDialog builds. It writes
	 * fetchShadowType and fullMode into styleState, so styleState must already be assigned, as
	 * initDialog does first.
	 */
	private void applyObjects( ISolidObject[] selectedObjects, int styleMode, boolean escherFlag )
	{
		this.objList = selectedObjects;
		this.oldObjList = selectedObjects;
		this.isWordArtFlag = AttLibUtil.containsContentObject( selectedObjects );
		// Both branches yield the result of containsContentObject, so noImage always equals
		// isWordArtFlag.
		this.noImage = isWordArtFlag ? true : AttLibUtil.containsContentObject( selectedObjects );
		this.isChartObject = AttLibUtil.isAllType15( selectedObjects );
		this.isOperationShape = AttLibUtil.containsSpecialShape( selectedObjects );
		this.isSpecialObject = ObjectRenderUtil.anyObjectHasFlag( selectedObjects );
		this.styleState.fetchShadowType = isSpecialObject;
		this.isFormField = AttLibUtil.containsFreeTableType18( selectedObjects );
		this.isWordFormat = AttLibUtil.isSingleFreeTableWithContent( selectedObjects );
		this.styleState.fullMode = isWordFormat;

		// Free-table content stays in objList only in the single-free-table-with-content case;
		// otherwise it is stripped, while oldObjList keeps the original array.
		if( !isWordFormat )
			this.objList = ShapeObjectUtils.removeFreeTableContent( selectedObjects );

		this.dialogMode = styleMode;
		this.noLayout = escherFlag;
	}
	
	/**
	 * Builds the fill panel once per dialog, so a second initDialog reuses it and only resets its
	 * opacity. When option 320 is off, the panel is still built but its components are disabled.
	 */
	private void createFillPanel( AttrTable sheetTable, ColorPalette colourPalette, int[] colors ) {
		if( this.fillPanel == null )
		{
			boolean isAutoShape = AttLibUtil.anySelectable( this.objList );
			this.fillPanel = new FillPanel( this.mAppContext, sheetTable, colourPalette, this, !isTextMode(), isAutoShape, colors );

			if( !allowsFillOption())
				disableComponents( this.fillPanel, false );
		}

		this.fillPanel.setOpaque( false );
	}
	
	/**
	 * Creates the line, line-type, shadow, reflection and glow panels anew on each call. In text
	 * mode none of them is disabled; otherwise each one is disabled when its option check fails.
	 */
	private void createPanels() {
		this.lineColorPanel1 = new LineTypePanel( this, !isTextMode());

		if( !allowsOutlineOption() && !isTextMode)
			disableComponents( this.lineColorPanel1, false );

		this.lineColorPanel1.setOpaque( false );

		// The line-type panel is handed lineColorPanel1, and setProperties links it back, so both
		// panels must exist before either one is loaded.
		this.lineTypePanel = new LineArrowPanel( this,this.lineColorPanel1,!isTextMode());
		this.lineTypePanel.setOpaque( false );
		// Only text mode preselects the line options from styleAttributes here.
		if(isTextMode)
			this.lineColorPanel1.loadSelection(styleAttributes);
		this.lineColorPanel1.setProperties( this.lineTypePanel );

		this.shadowEffectPanel = new ShadowPanel( this.mAppContext, this, !isTextMode());
		this.shadowEffectPanel.setOpaque( false );

		if(!allowsShadow() && !isTextMode)
			disableComponents( this.shadowEffectPanel, false );

		this.imagePanel = new ImagePanel(this,!isTextMode());
		this.imagePanel.setOpaque( false );

		if(!allowsShadowPanel() && !isTextMode)
			disableComponents( this.imagePanel, false );

		this.edgePanel = new GlowSoftEdgePanel( this, !isTextMode());
		this.edgePanel.setOpaque( false );
		if(!allowsGlowPanel() && !isTextMode)
			disableComponents( this.edgePanel, false );
	}
	
	/**
	 * Sets up the shape and picture path: it derives the selection flags, builds the panels the
	 * selection allows, lays out the tabs, then loads each panel from styleState and preselects a
	 * tab. Order matters, because the panels must exist before layoutButtons counts them, and
	 * selectDefaultButton needs the tabGroup that layoutButtons creates.
	 */
	public void initDialog(AttrTable sheetTable, ShapeAttrState styleState, ISolidObject[] selectedList, boolean isPatternFill, int entryType,ColorPalette colourPalette, boolean isInPageMode ,BarcodeState paragraphSelection,TextEditor editor)
	{
		this.styleState = styleState;
	
		// firstObj is null for a null array or a null first entry; a non-null selectedList must
		// hold at least one element.
		ISolidObject firstObj = selectedList==null || selectedList[0]==null ? null : BarcodeUtils.getSourceObject( selectedList[0] );
		boolean imgPalFlag = firstObj!=null && firstObj.isOrganization();
		
		// escherFlag means a first object that is not an organization object; together with
		// imgPalFlag it splits the selection into none, organization and other.
		boolean escherFlag = firstObj != null && !imgPalFlag;
		
		int srcProFlag = entryType;
		applyObjects( selectedList, srcProFlag, escherFlag );

		// The fill panel's colour map comes from the first object's parent; a null anywhere along
		// that chain gives null.
		createFillPanel( sheetTable, colourPalette, this.objList != null && this.objList[0] != null && this.objList[0].getParent() != null ? this.objList[0].getParent().getColorMap() : null );

		createPanels();
		
		// Picture panels exist only outside text mode; correction and colour are disabled unless
		// allowsCustomSetting passes, and crop is disabled unless option 384 is on.
		if( !isTextMode())
		{
			this.imageCorrectPanel = new ImageCorrectPanel( this.mAppContext, this, this.objList );
			this.imageCorrectPanel.setOpaque( false );

			this.imageColorPanel = new ImageColorPanel( this, this.objList );
			this.imageColorPanel.setOpaque( false );

			if(!allowsCustomSetting()){
				disableComponents( this.imageCorrectPanel, false );
				disableComponents( this.imageColorPanel, false );
			}

			this.cropPanel=new CropPanel(this,entryType);
			this.cropPanel.setOpaque( false );

			if(!allowsGlow())
				disableComponents( this.cropPanel, false );
		}

		this.fillSettingsPanel = new FillSettingsPanel(this);

		// Palette selection indexes are fetched only for entryType 2 with a palette, and they are
		// reused by fill loading and the custom panel; otherwise they stay null.
		int[] selectedKey =null;

		if(entryType==2){
			if(colourPalette!=null){
		
			selectedKey  = ShapeUtil.getSelectionIndexes( this.mAppContext);
			this.fillSettingsPanel.setColorPalette( colourPalette,selectedKey);
			}
		}

		// This flag later enables the fill and line tabs in layoutButtons and gates loadFillPanel
		// and applyFillPanel.
		this.isFillFormatFlag = AttLibUtil.containsNonMarker( this.objList );

		if( !isTextMode())
		{
			// The size panel is always built outside text mode, and isSizeFormatFlag starts true,
			// so the size tab stays enabled unless setSizeEnabled turns it off.
			int mode = this.mAppContext.getAppType();

			this.sizePanel = new ResizePanel( this, mode );
			this.sizePanel.setOpaque( false );
			this.isSizeFormatFlag = true;

			// On a first call isCompositePanel is still true here, since it is only cleared below,
			// so the PositionPanel is built for any escherFlag selection, and whether it applies
			// follows the read-only flag.
			if( escherFlag && ( entryType!=2 || this.isCompositePanel ) )
			{
				this.shadowPanel = new PositionPanel( this );
				this.shadowPanel.setOpaque( false );
				this.isAllowShadow = !this.isReadOnly;
			}
			
			// JalsaLio never allows the position tab to be applied, even when it is not read-only.
			if( this.objList != null && this.objList.length > 0 && this.objList[0].isJalsaLio() )
				this.isAllowShadow = false;
			
			// Clearing the flag here affects case 2 just below, where PositionPanel2 is then
			// skipped.
			if(entryType == 2 && this.mAppContext.getAppType() == 0)
				this.isCompositePanel = false;

			// escherFlag false with imgPalFlag false can only mean firstObj was null, so this
			// branch runs only without a usable first selected object.
			if( !escherFlag && imgPalFlag==false)
			{
				switch( entryType )
				{
					case 0:
					case 3:
						this.attributePanel = new ObjectLayoutPanel( this, entryType );
						this.attributePanel.setOpaque( false );
						break;
					case 1:
						// With a paragraph selection the layout panel is built for that selection,
						// otherwise for the editor alone; in both cases a null editor falls back
						// to the active one.
						if( paragraphSelection == null )
							this.layoutPanel = new TextLayoutPanel( this, editor==null ? EditorHelper.getActiveEditor( this.mAppContext ) : editor,this.lineColorPanel1, this.noImage );
						else
							this.layoutPanel = new TextLayoutPanel( this, editor==null ? EditorHelper.getActiveEditor( this.mAppContext ) : editor, paragraphSelection, this.lineColorPanel1, this.noImage );

						this.layoutPanel.setOpaque( false );

						break;
					case 2:
						
						if(this.isCompositePanel){
							this.positionPanel = new PositionPanel2( this );
							this.positionPanel.setOpaque( false );
							this.isLocEditable = true;
						}
						
						break;

				}

			}

			// The custom tab appears for special objects or special shapes; loadCustomPanel
			// decides later which parts of it are enabled.
			if( this.isSpecialObject || this.isOperationShape )
			{
				this.customPanel = new CustomPanel( this );
				this.customPanel.setOpaque( false );

				if(entryType==2&&colourPalette!=null){
					this.customPanel.setPalette(colourPalette,selectedKey);
				}
			}
		}

		// The text box tab exists for free-table selections, but its controls are editable only
		// when containsFreeTable also holds.
		if( AttLibUtil.isFreeTableSelection( this.objList ) )
		{
			this.textBoxPanel = new TextFramePanel( this );
			this.textBoxPanel.setOpaque( false );
			this.textFrameEditable = AttLibUtil.containsFreeTable( this.objList );
		}

		if( !isTextMode())
		{
			this.altTextPanel = new AltTextPanel( this );
			this.altTextPanel.setOpaque( false );
		}

		// Builds the tab buttons from the panels created so far; a panel built after this point
		// would get no button.
		layoutButtons();
	
		if( !isTextMode())
		{
			// Word format forces title index 18; otherwise option 151 is used, and any index past
			// the end of formatSettingNames falls back to 1.
			int formatIndex = isWordFormat ? 18 : this.mAppContext.getOptions().getInt( 151, -1 );
			if(formatIndex >= OfficeFormatLabels.formatSettingNames.length){
			    formatIndex = 1;
			}
			setTitle( OfficeFormatLabels.formatSettingNames[formatIndex]);

		}
		else
			setTitle("设置文本效果格式");
		
		// Pixel units apply only for entryType 1, where unit code 5 replaces the configured unit;
		// every other type keeps getMeasureUnit.
		this.measurementUnit = this.mAppContext.getOptions().getMeasureUnit();
		if(this.mAppContext.getOptions().isPixelUnit() && entryType == 1){
			this.measurementUnit = 5;
		}
		
		this.styleState = styleState;
		// Cleared on every initDialog, so isConfirmed reports false until OK is applied.
		this.isModified = false;

		if( this.isFillFormatFlag )
			loadFillPanel( sheetTable, styleState,colourPalette,selectedKey);

		// When the text box tab is shown but not editable, only the fit-to-shape value is captured
		// into styleState.
		if( this.textFrameEditable )
			loadTextBox( styleState );
		else if( this.textBoxPanel != null )
			styleState.savedFitShape = styleState.fetchTextAttrMode( this.objList );

		// Both branches record the original size mode and the fit-to-shape value; only the
		// modifiable case also loads the text input panel.
		if( this.isModifiable )
		{
			this.originalSizeMode = styleState.getSizeMode( this.objList );
			styleState.savedFitShape = styleState.fetchTextAttrMode( this.objList );
			loadTextInput( styleState );
		}
		else if( this.textInputPanel != null )
		{
			this.originalSizeMode = styleState.getSizeMode( this.objList );
			styleState.savedFitShape = styleState.fetchTextAttrMode( this.objList );
		}

		if( this.shadowPanel != null )
			loadShadowPanel( styleState );

		if( this.sizePanel != null )
			loadSizePanel(styleState, isInPageMode);

		if( this.positionPanel != null )
			loadPositionPanel( styleState );

		// noImage gates both loading and applying of the picture panels.
		if( this.noImage )
			loadImagePanel( styleState );

		if( this.attributePanel != null )
			loadAttributePanel(styleState, isInPageMode );

		if( this.customPanel != null )
			loadCustomPanel(sheetTable,styleState);

		if( this.altTextPanel != null )
			loadOptionalText( styleState );

		// Preselects a tab after loading, so the first panel shown already holds the selection's
		// values.
		selectDefaultButton();

		// These refreshes run unconditionally; createFillPanel and createPanels above guarantee
		// that none of these panels is null.
		this.fillPanel.refresh();

		this.lineColorPanel1.restoreState();

		this.shadowEffectPanel.applyShadowInfo();

		imagePanel.refresh();

		this.edgePanel.loadSettings();
		
		// Runs last so that its locks override any enabling the loaders did.
		updateJalsaLioButtons();
	}
	
	/**
	 * Scaling and text box controls are locked if any selected JalsaLio object is not a
	 * JalsaLioShape. With no mediator or no selection, nothing changes.
	 */
	private void updateJalsaLioButtons() {
        // Becomes true once a JalsaLio object that is not a JalsaLioShape is found; one such
        // object is enough to lock the controls.
        boolean allowed = false;
        
        ISolidObject[] sell = mediator==null ? null : mediator.getSelectedObjects();
        if( sell!=null ){
            for( ISolidObject obj : sell ){
                if( obj.isJalsaLio() ){
                    if( !(obj instanceof JalsaLioShape) )
                        allowed = true;
                }
            }
        }
        
        if( allowed ){
            if( this.sizePanel!=null )
                this.sizePanel.disableScaling();
            
            if( this.textBoxPanel!=null )
                this.textBoxPanel.lockControls();
        }
    }

    /**
     * Text-effect setup: builds the panels from the application's current state and loads them
     * from styleAttributes. mAppContext must already be set, because the mediator, app type and
     * options are all read from it.
     */
    public void initFromApp()
	{
	    this.mediator = mAppContext.getShapeMediator();
		int entryType = mAppContext.getAppType();
		this.dialogMode = entryType;
		
		// Keeps caller-supplied attributes, and fetches them from the application only when none
		// were given.
		if(this.styleAttributes == null)
		    this.styleAttributes = FormatUtil.getStyleAttributes(mAppContext);
		
		if( this.fillPanel == null )
		{
			boolean isAutoShape = true;
			// For app type 2 the fill panel gets the active document's attribute table, palette
			// and selection indexes; other types get none of these.
			if(entryType == 2)
				this.fillPanel = new FillPanel( this.mAppContext, mAppContext.getActiveDocument().getAttrTable(),mAppContext.getColorPalette(), this, !isTextMode(), isAutoShape, ShapeUtil.getSelectionIndexes(mAppContext) );
			else
				this.fillPanel = new FillPanel( this.mAppContext, null,null, this, !isTextMode(), isAutoShape, null );
		}

		this.fillPanel.setOpaque( false );

		createPanels();

		// When reached from initComponents, objList is still null, because only applyObjects
		// assigns it.
		if(AttLibUtil.isFreeTableSelection(this.objList))
		{
			this.textBoxPanel = new TextFramePanel( this );
			this.textBoxPanel.setOpaque( false );
			this.textFrameEditable = AttLibUtil.containsFreeTable( this.objList );
		}

		// Property 38 is read as a ColorPalette; for app type 2 it re-themes the fill, line and
		// glow colour pickers with the current selection indexes.
		ColorPalette pal = (ColorPalette)getApp().getPropertyStore().getProperty(38,null);
		if(entryType==2&&pal!=null){
			
			int[] indexs = ShapeUtil.getSelectionIndexes( mAppContext );
			
			this.fillPanel.solidPanel.setAttrTable(mAppContext.getActiveDocument().getAttrTable());
			this.fillPanel.solidPanel.setPalette(pal,indexs);
			this.lineColorPanel1.solidPanel.setPalette(pal,indexs);
			this.edgePanel.colorPicker.refreshScheme(pal, indexs);
		}

		layoutButtons();
	
		setTitle("设置文本效果格式");
		this.measurementUnit = mAppContext.getOptions().getMeasureUnit();
		if(mAppContext.getOptions().isPixelUnit() && entryType == 1){
			this.measurementUnit = 5;
		}
		
		// Each text-effect panel reads its own part of styleAttributes, and saveStyles later
		// writes the same parts back.
		if( this.fillPanel != null )
			this.fillPanel.readFill(styleAttributes);

		if( this.lineColorPanel1 != null )
			this.lineColorPanel1.loadFrom(styleAttributes);

		if( this.lineTypePanel != null )
			this.lineTypePanel.loadFrom(styleAttributes);

		if( this.shadowEffectPanel != null )
			this.shadowEffectPanel.loadFromShadow(styleAttributes);

		if( this.imagePanel != null )
			this.imagePanel.loadFrom(styleAttributes);

		if( this.edgePanel != null )
			this.edgePanel.applyStyleData(styleAttributes);

		selectDefaultButton();
	}
	
	/**
	 * Chooses the opening tab. correlateID maps to a tab title; otherwise the remembered
	 * savedTabIndex is used, or 图片更正 for image content outside text mode. If that index is out of
	 * range or its button is disabled, the first enabled button is taken, and when none is enabled
	 * nothing is shown.
	 */
	private void selectDefaultButton() {
		int maxIndex = tabGroup.buttons.length;
		int defaultIndex = savedTabIndex;

		boolean b = false;
		// indexOfTab returns 0 for a title with no button, so an absent tab resolves to the first
		// one; for example, correlateID 3 without a 大小 tab opens tab 0 if that tab is enabled.
		if(this.correlateID == 3) {
			defaultIndex = indexOfTab("大小");
			b = true;
		}else if( this.correlateID == 4) {
			defaultIndex = indexOfTab("颜色与线条");
			b = true;
		}else if( this.correlateID == 5){
			defaultIndex = indexOfTab("文本框");
			b = true;
		}
		else if(this.correlateID == 300 || this.correlateID == 301 || this.correlateID == 175 || this.correlateID == 150){
			defaultIndex = indexOfTab("填充");
			b = true;
		}
		else if(this.correlateID == 302 || this.correlateID == 177){
			defaultIndex = indexOfTab("阴影");
			b = true;
		}
		else if(this.correlateID == 303 || this.correlateID == 178){
			defaultIndex = indexOfTab("映像");
			b = true;
		}
		else if(this.correlateID == 304 || this.correlateID == 305 || this.correlateID == 179){
			defaultIndex = indexOfTab("发光和柔化边缘");
			b = true;
		}
		else if(this.correlateID == 64 || this.correlateID==500){
			defaultIndex = indexOfTab(isTextMode?"轮廓样式":"线型");
			b = true;
		}
		else if(this.correlateID == 600){
			defaultIndex = indexOfTab("图片更正");
			b = true;
		}
		else if(this.correlateID == 601){
			defaultIndex = indexOfTab("图片颜色");
			b = true;
		}
		else{
			if(!isTextMode() && !b && this.noImage)
				defaultIndex = indexOfTab("图片更正");
		}

		// defaultIndex+1 <= maxIndex is the upper-bound check; with 5 buttons, index 4 passes and
		// index 5 falls back to the scan for an enabled button.
		if(!(defaultIndex+1 <=maxIndex && tabGroup.buttons[defaultIndex].isEnabled())){
			for( int n=0; n<maxIndex; n++ ){
				if( tabGroup.buttons[n].isEnabled() ){
					tabGroup.setSelectIndex( n );
					showPanel( tabGroup.buttons[n].getText() );
					break;
				}
			}
		}else{
			tabGroup.setSelectIndex( defaultIndex );
			showPanel( tabGroup.buttons[defaultIndex].getText() );
		}
	}

	/**
	 * Only the OK button is handled here; events from other sources cause no action.
	 */
	@Override
	public void actionPerformed( ActionEvent ae )
	{
		Object source = ae.getSource();
		if(source==ok)
		{
			if( this.isModifiable )
			{
				String name = this.textInputPanel.getObjectName();
				// && binds tighter than ||, so the name is rejected when it is null, when it is
				// blank and a name is required, or when another shape on the sheet already uses it
				// and it differs from the first object's current name. Returning keeps the dialog
				// open.
				if( name==null || name.trim().equals("") && this.textInputPanel.isNameRequired() || AttLibUtil.hasObjectNamed( objList[0].getCellObjectSheet().getBinder().getShapeNames(), name ) && !objList[0].getName().equals( name ) )
				{
					MessageBox.show("w10488");
					return;
				}
			}

			applyChanges();
		}
	}
	
	/**
	 * Marks the dialog confirmed and commits. Text mode writes into styleAttributes and stops.
	 * Otherwise each panel that was built and editable copies its values into styleState, and the
	 * effect panels do so only when the user changed them, so untouched shadow, reflection and
	 * glow values are left as they were.
	 */
	private void applyChanges() {
		this.isModified = true;
		
		if( isTextMode() )
		{
			saveStyles();
			savedTabIndex=tabGroup.getSelectIndex();
			closeDialog();
			return;
		}
		
		// "填充"面板中如果存在数据，则应进行赋值。
		if( this.isFillFormatFlag )
			applyFillPanel();
		
		// "大小"面板中如果存在数据，则应进行赋值。
		if( this.isSizeFormatFlag )
			applySizePanel();
		
		if( this.textFrameEditable )
			applyTextBox();
		
		if( this.isModifiable )
			applyTextInput();
		
		if( this.isAllowShadow )
			applyShadowPanel();
		
		// "位置"面板中如果存在数据，则应进行赋值
		if( this.isLocEditable )
			applyPositionPanel();
		
		if( this.attributePanel != null )
			applyAttributePanel();
		
		if( this.customPanel != null )
			applyCustomPanel();
		
		if( this.altTextPanel != null )
			applyOptionalText();
		
		if( this.noImage )
			applyImagePanel();
		
		if( shadowEffectPanel != null){
			if(shadowEffectPanel.isModified()){
				Object[] paramsitems = shadowEffectPanel.buildShadowParams();
				this.styleState.setShadow(paramsitems);	
			}	
		}
			
		if(imagePanel !=null ){
			if(imagePanel.isModified()){
				
				float[] params = imagePanel.getParams();
				this.styleState.setReflection(params);	
			}
		}
			
		if(edgePanel !=null ){
			if(edgePanel.hasChanged()){
				
				Object[] paramsitems = edgePanel.collectSettings();
				// collectSettings packs the glow parameters at index 0 and the soft-edge values at
				// index 1.
				this.styleState.setGlow((Object[]) paramsitems[0]);	
				this.styleState.setSoftEdge((float[]) paramsitems[1]);	
			}
		}
		
		// Stored statically so that the next dialog opens on the same tab.
		savedTabIndex=tabGroup.getSelectIndex();
		closeDialog();
	}
	
	/**
	 * Closes the dialog, then returns focus to the owner when the owner is a Frame.
	 */
	public void closeDialog() {
		close();

		Window wnd = (Window) getParent();
		if(wnd instanceof Frame)
			((Frame)wnd).requestFocus();
	}
	
	public boolean isConfirmed() {
		return isModified;
	}
	
	/**
	 * Copies text-box margins, alignment, fit, wrap, rotation, overflow and text mode from
	 * styleState into the panel; autofit is offered only when the dialog is not read-only and
	 * canAutoFit accepts the selection.
	 */
	private void loadTextBox( ShapeAttrState styleState ) {
		this.textBoxPanel.setUnitType( this.measurementUnit );
		this.textBoxPanel.setFitEnabled( !isReadOnly && ShapeAttrState.canAutoFit( this.objList ) );
		this.textBoxPanel.setLeftMargin( styleState.fetchMarginLeft( this.objList ) );
		this.textBoxPanel.setRightMargin( styleState.fetchMarginRight( this.objList ) );
		this.textBoxPanel.setTopMargin( styleState.fetchMarginTop( this.objList ) );
		this.textBoxPanel.setBottomMargin( styleState.fetchMarginBottom( this.objList ) );
		this.textBoxPanel.setAlign( styleState.fetchAlignment( this.objList ) );
		this.textBoxPanel.setFitShape( styleState.fetchTextAttrMode( this.objList ) );
		this.textBoxPanel.setWrap( styleState.fetchTextAttributes( this.objList ) );
		this.textBoxPanel.setNoRotate( styleState.getNoRotate( this.objList ) );
		this.textBoxPanel.setOverflow( styleState.getOverflow( this.objList ) );
		this.textBoxPanel.setRadioIndex( styleState.fetchTextMode( this.objList ) );
	}
	
	/**
	 * Margins and alignment are always written; the remaining settings pass through the -3 check.
	 */
	private void applyTextBox() {
		this.styleState.setAlignment( this.textBoxPanel.getAlign() );
		this.styleState.setMarginLeft( this.textBoxPanel.getLeftMargin() );
		this.styleState.setMarginRight( this.textBoxPanel.getRightMargin() );
		this.styleState.setMarginTop( this.textBoxPanel.getTopMargin() );
		this.styleState.setMarginBottom( this.textBoxPanel.getBottomMargin() );

		// -3 marks a value that is not to be applied
		int selIndex = this.textBoxPanel.getFitShape();
		if( selIndex != -3 )
			this.styleState.setTextAttrMode( selIndex );

		selIndex = this.textBoxPanel.getWrap();
		if( selIndex != -3 )
			this.styleState.setTextAttributes( selIndex );

		selIndex = this.textBoxPanel.getNoRotate();
		if( selIndex != -3 )
			this.styleState.setNoRotate( selIndex );

		selIndex = this.textBoxPanel.getOverflow();
		if( selIndex != -3 )
			this.styleState.setOverflow( selIndex );

		selIndex = this.textBoxPanel.getRadioIndex();
		if( selIndex != -3 )
			this.styleState.setTextMode( selIndex );
	}
	
	/**
	 * Loads the name, alt text, size and layout modes; layout mode 1 disables the layout panel,
	 * and a layout style index of 0 disables text input.
	 */
	private void loadTextInput( ShapeAttrState styleState ) {
		this.textInputPanel.setAltText( styleState.getAltText(this.objList));
		this.textInputPanel.setSizeMode( this.originalSizeMode );
		this.textInputPanel.setInputOption( styleState.getInputOption( this.objList ) );
		int mode = styleState.getLayoutMode( this.objList );
		this.textInputPanel.setLayoutMode( mode );
		setLayoutEnabled( mode != 1 ? true : false );
		if( this.layoutPanel != null )
			setTextInputEnabled( this.layoutPanel.getStyleIndex() == 0 ? false : true );

		this.textInputPanel.setPrint( styleState.fetchPrintMode( this.objList, true, false ) );
		this.textInputPanel.setObjectName(styleState.fetchObjectName(this.objList));
	}
	
	/**
	 * Writes every text input value back, with no mixed-value check.
	 */
	private void applyTextInput() {
		this.styleState.setAltText( this.textInputPanel.getAltText() );
		this.styleState.setSizeMode( this.textInputPanel.getSizeMode() );
		this.styleState.setInputOption( this.textInputPanel.getInputOption() );
		this.styleState.setLayoutMode( this.textInputPanel.getLayoutMode() );
		this.styleState.setPrintMode( this.textInputPanel.getPrint() );
		this.styleState.setObjectName( this.textInputPanel.getObjectName() );
	}
	
	/**
	 * Loads the combined fill and line settings from styleState. Fill values load only when some
	 * object is selectable as an autoshape; the line controls then open or close by selection
	 * type, and the line colour's match against the sheet table decides whether cap and arrow
	 * options apply.
	 */
	private void loadFillPanel( AttrTable sheetTable, ShapeAttrState styleState, ColorPalette colourPalette, int[] actKeys) {
		this.fillSettingsPanel.setAttrTable( sheetTable);
		this.fillSettingsPanel.setObjects( objList );		
		this.fillSettingsPanel.setUnit( measurementUnit);
		
		boolean isWholeAutoShp = AttLibUtil.anySelectable( this.objList);
		this.fillSettingsPanel.setAutoShapeMode( isWholeAutoShp);
		if( isWholeAutoShp)
		{
			this.fillSettingsPanel.setFillType( styleState.getFillType( this.objList), styleState.getFillSubType( this.objList) );
			boolean flag6 = this.isWordFormat ? true : styleState.isFillColorEditable( this.objList);
			this.fillSettingsPanel.setFillColorEnabled( flag6);
			this.fillSettingsPanel.setFillColor( this.isWordFormat ? CellAttributes3.getAlignmentWithPalette( sheetTable,268435479, fillSettingsPanel.getFillColor(),colourPalette,actKeys) : styleState.getFillColor( this.objList));
			this.fillSettingsPanel.setTransparency( styleState.getTransparency( this.objList));
		}
		else
			this.fillSettingsPanel.setFillColorEnabled( false);
		
		if( AttLibUtil.anyFillEditable( this.objList) )
			this.fillSettingsPanel.setTransparency( styleState.getTransparency( this.objList));
		
		// isAutoShape is fixed at false, so each !isAutoShape term below holds, and each flag
		// depends only on its helper check and isWordFormat.
		boolean isAutoShape = false;
		
		boolean isWholeShp = AttLibUtil.anyFillEditable( this.objList) && !isAutoShape && !this.isWordFormat;
		this.fillSettingsPanel.setLineColorEnabled( isWholeShp);
		
		boolean isAutoShl = AttLibUtil.hasFillableNotLocked( this.objList) && !isAutoShape && !this.isWordFormat;
		
		boolean picFlag = AttLibUtil.hasEditableShape( this.objList) && !isAutoShape && !this.isWordFormat ? true : false;

		boolean arrowFlag = AttLibUtil.anyFillLocked( this.objList) && !isAutoShape && !this.isWordFormat;
		
		boolean flag2 = styleState.hasCapType( this.objList) && !isAutoShape && !this.isWordFormat ? true : false;
		
		boolean lineFlag = AttLibUtil.hasArrowShape( this.objList) && !isAutoShape && !this.isWordFormat;
		this.fillSettingsPanel.setArrowsEnabled( lineFlag);
		
		boolean isVer4 = true;
		if( isWholeShp)
		{
			int colorVal = styleState.getLineColor( this.objList);
			
			int style;
			// Common line-style index of the selection; for a first object of type 22, the index
			// of its child objects is used instead.
			style =AttLibUtil.getCommonIndex( sheetTable, this.objList);
			if( this.objList[0].getObjectType()==22 )
				style = AttLibUtil.getCommonIndex( sheetTable, this.objList[0].getObjects() );
			
			boolean isBoxMatched;
			isBoxMatched = style == 0;

			boolean isFontMatched;
			if( CellAttributes3.getShadingIndex( sheetTable,268435479, colorVal) >= 0 ) {
				isFontMatched = true;
			} else {
				isFontMatched = false;
			}

			boolean isGridMatched;
			if( style==1&&!isFontMatched ) {
				isGridMatched = true;
			} else {
				isGridMatched = false;
			}

			boolean flag5=ShapeUtils.containsLineShape(this.objList)||ShapeUtils.containsConnector(this.objList);

			lineColorPanel1.noLineAllowed = !flag5;
			lineColorPanel1.solidLineAllowed = true;
			lineColorPanel1.gradientLineAllowed = !flag5;

			// Line type for the line panel: 0 when the style is 0, else 1 for the grid case, else
			// 2 when the colour is found in the sheet table, else -1; for example, style 1 with a
			// colour not found gives 1.
			lineColorPanel1.savedType=isBoxMatched?0 : isGridMatched?1:isFontMatched?2:-1;
			
			this.fillSettingsPanel.setLineColor( colorVal, !AttLibUtil.hasEditableObject(this.objList));

			// isVer4 gates the cap and arrow controls: style 0 gives false, a found colour or the
			// grid case gives true, another style with an unfound colour gives false, and it stays
			// true when no line check ran.
			isVer4 = !isBoxMatched && (isFontMatched || isGridMatched);
		}
		
		this.fillSettingsPanel.refreshState();
		
		fillSettingsPanel.setLineWidthEnabled( isAutoShl);
		this.fillSettingsPanel.setLineWidth( styleState.fetchLineWidth( this.objList));
		this.fillSettingsPanel.refreshLineWidth();
		
		this.fillSettingsPanel.setDashEnabled( picFlag && !isTextMode());
		this.fillSettingsPanel.setDashStyle( styleState.getDashStyle( this.objList));
		
		this.fillSettingsPanel.setCompoundEnabled( arrowFlag);
		this.fillSettingsPanel.setCompoundType( styleState.getCompoundType( this.objList));
		
		this.fillSettingsPanel.setCapEnabled( flag2&& isVer4);
		if( flag2)
			this.fillSettingsPanel.setCapType( styleState.getCapType( objList));
		
		this.fillSettingsPanel.setBeginArrowEnabled( lineFlag&&isVer4 );
		boolean flag4 = lineFlag;
		// A begin arrow style of 0 means no arrow, so the size control stays disabled and the size
		// is not loaded; the end arrow below works the same way.
		if( lineFlag )
		{
			int flag1 = styleState.fetchBeginArrowStyle( this.objList);
			this.fillSettingsPanel.setBeginArrowType( flag1);
			if(flag1 ==0)
				flag4 = false;
		}
		
		this.fillSettingsPanel.setBeginArrowSizeEnabled( flag4&& isVer4);
		if( flag4)
			this.fillSettingsPanel.setBeginArrowSize( styleState.fetchBeginArrowSize( this.objList));
		
		this.fillSettingsPanel.setEndArrowEnabled( lineFlag&& isVer4);
		boolean flag3 = lineFlag;
		if( lineFlag )
		{
			int flag0 = styleState.fetchEndArrowStyle( this.objList);
			this.fillSettingsPanel.setEndArrowType( flag0);
			if( flag0 ==0)
				flag3 = false;
		}

		this.fillSettingsPanel.setEndArrowSizeEnabled( flag3&& isVer4);
		if( flag3)
			this.fillSettingsPanel.setEndArrowSize( styleState.fetchEndArrowSize( this.objList));
		
		this.fillSettingsPanel.setJoinType( styleState.getJoinType( this.objList));

		this.fillSettingsPanel.setLineEffect(styleState.getLineEffect(this.objList));

		this.fillSettingsPanel.setCompoundType( styleState.getCompoundType( this.objList));
	}
	
	/**
	 * Copies the fill and line settings back: fill colour only when it changed, and transparency
	 * and compound type only when they are not mixed across objects.
	 */
	private void applyFillPanel() {
		if(this.fillSettingsPanel.isFillColorChanged())
			this.styleState.setFillColor(this.fillSettingsPanel.getFillColor());
		if(!this.fillSettingsPanel.isTransparencyMixed()){
			this.styleState.setTransparency(this.fillSettingsPanel.getTransparency());
		}
		// Panel fill mode 3 is stored as fill mode 0 with the flag set.
		if(this.fillSettingsPanel.getFillMode()==3){
			this.styleState.setFillMode(0,true);
		}
		this.styleState.setLineColor(this.fillSettingsPanel.getLineColor());
		this.styleState.setLineWidth(this.fillSettingsPanel.getLineWidth());
		this.styleState.setDashStyle(this.fillSettingsPanel.getDashStyle());

		if(!this.fillSettingsPanel.isCompoundMixed()){
			this.styleState.setCompoundType(this.fillSettingsPanel.getCompoundType());
		}
		this.styleState.setCapType(this.fillSettingsPanel.getCapType());
		this.styleState.setBeginArrowStyle(this.fillSettingsPanel.getBeginArrowType());

		this.styleState.setBeginArrowSize(this.fillSettingsPanel.getBeginArrowSize());

		this.styleState.setEndArrowStyle(this.fillSettingsPanel.getEndArrowType());

		this.styleState.setJoinType(this.fillSettingsPanel.getJoinType());
		
		this.styleState.setLineEffect(this.fillSettingsPanel.getLineEffect());
	}
	
	private void loadAttributePanel( ShapeAttrState styleState, boolean isPageStyle ) {
		this.attributePanel.setMode( styleState.getPlacementMode( this.objList, isPageStyle) );
	}
	
	private void applyAttributePanel() {
		this.styleState.setPlacementMode( this.attributePanel.getMode() );
	}
	
	/**
	 * Loads the size, scale, rotation and print settings. The panel is read-only when the dialog
	 * is read-only or the layout is not editable, and print and drag settings are skipped for form
	 * fields.
	 */
	protected void loadSizePanel( ShapeAttrState styleState, boolean isPageStyle ) {
		// updating is cleared before the values are set; applySizePanel copies it back into
		// styleState.
		this.sizePanel.updating = false;
		this.sizePanel.applyUnit( this.measurementUnit, ShapeAttrState.allObjectType14( this.objList) );
		
		boolean sizeLocked = this.isReadOnly || !AttLibUtil.isLayoutEditable( this.objList);
		this.sizePanel.setReadOnly( sizeLocked );
		if( !sizeLocked )
			this.sizePanel.applyLayout( this.isFormField, this.noImage || this.isChartObject );
		
		if( !this.isFormField )
		{
			boolean isChanged = sizeLocked ? false : styleState.canPrint( this.objList);
			
			this.sizePanel.setPrintEnabled( isChanged );
			if( isChanged )
				this.sizePanel.setPrint( styleState.fetchPrintMode( this.objList, false, isPageStyle) );
			
			this.sizePanel.setLocked( styleState.getLocked( this.objList) );
			this.sizePanel.setDrag( styleState.fetchHalfDrag( this.objList, isPageStyle) );
		}
		// Height and width are read with a flag that is true when the text box is editable or a
		// text input panel exists.
		float height = styleState.getTargetHeight( this.objList, this.textFrameEditable || this.textInputPanel != null, isPageStyle );
		this.sizePanel.setHeightValue( height );
		
		float width = styleState.getTargetWidth( this.objList, this.textFrameEditable || this.textInputPanel != null, isPageStyle );
		this.sizePanel.setWidthValue( width );
		
		// Scale percentages need a reference size: WordArt uses its original pixel size, charts
		// use their preset size, page style passes the first object's size, and anything else
		// passes -1 with the relative flag set.
		if( this.isWordArtFlag ){
			int h = styleState.getOriginalHeightPx(objList);
			this.sizePanel.setOriginalHeight(h);

			h = styleState.getOriginalWidthPx(objList);
			this.sizePanel.setOriginalWidth(h);

			this.sizePanel.setResetEnabled( !sizeLocked );
			//竖向缩放百分比
			this.sizePanel.setScaleHeight(styleState.computePercentY(height, styleState.getOriginalHeight(objList), false, false));
			//横向缩放百分比
			this.sizePanel.setScaleWidth(styleState.computePercentX(width, styleState.getOriginalWidth(objList), false, false));
		
		}else if( this.isChartObject ){
			float h = styleState.getPresetHeight(objList);
			this.sizePanel.setOriginalHeight(h);

			float w = styleState.getPresetWidth(objList);
			this.sizePanel.setOriginalWidth(w);

			this.sizePanel.setResetEnabled( !sizeLocked );
			//竖向缩放百分比
			this.sizePanel.setScaleHeight(styleState.computePercentY(height, h, false, false));
			//横向缩放百分比
			this.sizePanel.setScaleWidth(styleState.computePercentX(width, w, false, false));
		}
		else if( isPageStyle ) {
			sizePanel.setOriginalSize(this.objList[0].getWidth(),this.objList[0].getHeight());
		}else{
			this.sizePanel.setOriginalHeight( -1.0f );

			this.sizePanel.setOriginalWidth( -1.0f );
			this.sizePanel.setScaleHeight(styleState.computePercentY(-1.0f, -1.0f,true, this.textFrameEditable || this.textInputPanel != null));
			this.sizePanel.setScaleWidth(styleState.computePercentX(-1.0f, -1.0f,true, this.textFrameEditable || this.textInputPanel != null));
		}

		// Rotation is editable only when the panel is unlocked and some object is visible and
		// unlocked under styleState.rotationFlags.
		boolean rotateFlag = sizeLocked ? false : AttLibUtil.hasVisibleUnlocked( objList, styleState.rotationFlags);

		this.sizePanel.setRotationEnabled( rotateFlag);
		
		this.sizePanel.setRotation( styleState.getRotation( this.objList) );
		this.sizePanel.setAspectLock( styleState.fetchLockRatio( this.objList, isPageStyle) );
	}
	
	/**
	 * Copies the panel's updating and suppressEvents flags first, so styleState knows how the
	 * values below were produced.
	 */
	private void applySizePanel() {
		this.styleState.sizeUpdating = this.sizePanel.updating;
		this.styleState.sizeSuppressEvents = this.sizePanel.suppressEvents;

		if( !this.isFormField )
		{
			this.styleState.setPrintMode( this.sizePanel.getPrint() );
			this.styleState.setHalfDrag( this.sizePanel.getDrag() );
		}
		
		this.styleState.setTargetHeight( this.sizePanel.getHeightValue() );
		this.styleState.setTargetWidth( this.sizePanel.getWidthValue() );
		
		this.styleState.setPercentY( this.sizePanel.getScaleHeight() );
		this.styleState.setPercentX( this.sizePanel.getScaleWidth() );
		
		this.styleState.setRotation( this.sizePanel.getRotation() );
		this.styleState.setLockRatio( this.sizePanel.getAspectLock() );
	}
	
	/**
	 * fetchAnchor must run before getAnchorX and getAnchorY, which read the values it stored.
	 */
	private void loadShadowPanel( ShapeAttrState styleState ) {
		this.shadowPanel.setUnit( this.measurementUnit );
		
		styleState.fetchAnchor( this.objList);
		this.shadowPanel.setHorizontal( styleState.getAnchorX());
		this.shadowPanel.setVertical( styleState.getAnchorY());
		
		this.shadowPanel.setHorizontalRelEnabled( !BarcodeUtils.isRelativeLocked( this.objList, true) );
		this.shadowPanel.setVerticalRelEnabled( !BarcodeUtils.isRelativeLocked( this.objList, false) );
		// Every position control is disabled when any object has aimed endpoints.
		this.shadowPanel.setControlsEnabled( !AttLibUtil.hasAimedEndpoints( this.objList) );
	}
    
    /**
     * Writes the position and both relative-to settings in one call.
     */
    public void applyShadowPanel()
	{
		this.styleState.setAnchor( this.shadowPanel.getHorizontal(), this.shadowPanel.getVertical(), this.shadowPanel.getHorizontalRelative(), this.shadowPanel.getVerticalRelative() );
	}
    
    /**
     * Uses the same fetch-then-read order as loadShadowPanel; both axes are locked when noLayout,
     * the escherFlag from initDialog, is set.
     */
    private void loadPositionPanel( ShapeAttrState styleState )
    {
        this.positionPanel.setUnit( this.measurementUnit );
        
        styleState.fetchAnchorValues(objList);
        this.positionPanel.setHorizontal( styleState.getAnchorX() );
        this.positionPanel.setVertical( styleState.getAnchorY() );
        this.positionPanel.setHorizontalEnabled( !this.noLayout );
        this.positionPanel.setVerticalEnabled( !this.noLayout );
    }
    
    public void applyPositionPanel()
    {
        // Skipped unless the user changed the panel, which leaves the stored anchor intact.
        if( this.positionPanel.isModified() )
            this.styleState.setAnchorValues( this.positionPanel.getHorizontal(), this.positionPanel.getVertical(), this.positionPanel.getHorizontalAlign(), this.positionPanel.getVerticalAlign() );
    }
    
    /**
     * Loads the crop, correction and colour values; it needs the three picture panels, which
     * initDialog builds only outside text mode.
     */
    protected void loadImagePanel( ShapeAttrState styleState )
    {
    	this.cropPanel.setUnitIndex(this.measurementUnit);
		// The crop setters take styleState values in a fixed pairing, such as bound left into
		// scale width, and applyImagePanel uses the reverse pairing, so the two methods must
		// change together.
		this.cropPanel.setScaleWidth(styleState.fetchBoundLeft(objList));
		this.cropPanel.setScaleHeight(styleState.fetchBoundTop(objList));

		this.cropPanel.setOffsetX(styleState.fetchBoundRight(objList));
		this.cropPanel.setOffsetY(styleState.fetchBoundBottom(objList));

		this.cropPanel.setCropWidth(styleState.fetchBoundWidth(objList));
		this.cropPanel.setCropHeight(styleState.fetchBoundHeight(objList));

		this.cropPanel.setCropLeft(styleState.fetchOriginX(objList));
		this.cropPanel.setCropTop(styleState.fetchOriginY(objList));

		this.cropPanel.setBorderLeft( styleState.fetchDeltaLeft(objList) );
		this.cropPanel.setBorderTop( styleState.fetchDeltaTop(objList));

		this.cropPanel.setBorderRight(styleState.fetchDeltaWidth(objList));
		this.cropPanel.setBorderBottom(styleState.fetchDeltaHeight(objList));
         
		this.imageCorrectPanel.setSharpness(styleState.getSharpness(objList));

		this.imageCorrectPanel.setBrightness(styleState.getBrightness(objList));
		this.imageCorrectPanel.setContrast(styleState.fetchContrast(objList));

		this.imageColorPanel.setSaturation(styleState.fetchSaturation(objList));

		this.imageColorPanel.setColorTone(styleState.getColorTone(objList));
		
		float[] paramsitems = styleState.getColorMode(objList);
		
		// Colour mode type 2 with factor 0.25, 0.5 or 0.75 maps to recolour entries 4, 5 or 6, and
		// any other factor gives -1; types 1 and 3 keep their own number as the index.
		int colorType = (int) paramsitems[0];
		if(colorType ==2){
			float factor = paramsitems[1];
			int type=-1;
			
			if(factor==0.25f){
				type =4;
			}else if(factor==0.5f){
				type =5;
			}else if(factor==0.75f){
				type =6;
			}
			
			this.imageColorPanel.setRecolorIndex(type);
			
		}
		else if(colorType ==1 || colorType ==3){
			this.imageColorPanel.setRecolorIndex(colorType);
		}else{
			int[] selectedItem = styleState.getRecolor(objList);
			int color_v = selectedItem[0];
			int andiColo = selectedItem[1];
			int pos=0;
			
        	// Otherwise the recolour pair is matched against the 21 presets by RGB and group. No
        	// match leaves pos at 0, and 0 survives only when the colour is -1, so any other
        	// colour left at 0 becomes -1, including a match on preset 0.
        	for (int i = 0; i < 21; i++) {
        		Color col1 = IconStyles.getPresetColor(i);
        	
        		int andiColor1 = IconStyles.isSpecialGroup(i);
        		if(col1!=null&&col1.getRGB()==color_v&&andiColo==andiColor1){
        			pos=i;
            		break;
        		}
        	}
        	if(pos==0&&color_v!=-1)
        		pos=-1;
        	
        	this.imageColorPanel.setRecolorIndex(pos);
        	
			this.imageColorPanel.updatePreview(); 
		}

    }
    
    /**
     * Reverse of loadImagePanel; crop values are written only when option 384 is on, the same
     * check that disables the crop panel.
     */
    private void applyImagePanel()
    {
    	
		//裁剪
    	if(allowsGlow()){
    		this.styleState.setBoundLeft(this.cropPanel.getScaleWidth());
			this.styleState.setBoundTop(this.cropPanel.getScaleHeight());

			this.styleState.setBoundRight(this.cropPanel.getOffsetX() );
			this.styleState.setBoundBottom( this.cropPanel.getOffsetY() );

			this.styleState.setBoundWidth( this.cropPanel.getCropWidth() );
			this.styleState.setBoundHeight( this.cropPanel.getCropHeight() );

			this.styleState.setOriginX( this.cropPanel.getCropLeft() );
			this.styleState.setOriginY( this.cropPanel.getCropTop() );

			this.styleState.setDeltaLeft( this.cropPanel.getBorderLeft() );
			this.styleState.setDeltaTop( this.cropPanel.getBorderTop() );

			this.styleState.setDeltaWidth( this.cropPanel.getBorderRight() );
			this.styleState.setDeltaHeight( this.cropPanel.getBorderBottom());
    	}
    	

		//更正
		this.styleState.setSharpness(this.imageCorrectPanel.getSharpness());
		this.styleState.setBrightness( this.imageCorrectPanel.getBrightness());
		this.styleState.setContrast( this.imageCorrectPanel.getContrast());
		
		//颜色
		this.styleState.setSaturation( this.imageColorPanel.getSaturation());
		
		this.styleState.setColorTone( this.imageColorPanel.getColorTone());
		
		// The colour mode type is read before any change below, so the recolour branch sees the
		// mode the selection already had.
		int pictureType = (int) this.styleState.getColorMode(objList)[0];
		
		Object[] settin = imageColorPanel.getTransparentSettings();
		if(settin!=null)
		{
			Color color = (Color) settin[0];
			float[] transparentC = (float[]) settin[1];
			
			// A transparency setting without a colour carries a mode and a percent, and only a
			// positive mode is stored.
			if(color==null)
			{
				int mt = (int) transparentC[0];
				float percent = transparentC[1];
				if(mt>0){
					this.styleState.setColorMode(mt,percent);
				}
				
			}
		}
    	int selectId=this.imageColorPanel.getRecolorIndex();
    	if(selectId>=0){

    		int[] colors ={-1,-1};
    		int newType=-1;
    		float factor=-1.0f;
    		
    		// For example, selectId 5 stores colour mode 2 with factor 0.5, while selectId 1 or 3
    		// stores that mode with factor -1.
    		switch(selectId){
    			case 1:{
    				newType =selectId;
    				break;
    			}
    			case 3:{
    				newType =selectId;
    				break;
    			} 
    			case 4:{
    				newType =2;
    				factor =0.25f;
    				break;
    			}
    			case 5:{
    				newType =2;
    				factor =0.5f;
    				break;
    			}
    			case 6:{
    				newType =2;
    				factor =0.75f;
    				break;
    			}
    			default:
        	}
    		
    		if(newType>=0){
    			this.styleState.setColorMode(newType,factor);
    		}else{
    			// Other indexes store a recolour pair: a preset's RGB and group for a nonzero
    			// index, or {-1,-2} for index 0 when the picture had mode 1 to 3, and {-1,-1}
    			// otherwise.
    			if(selectId!=0){

    				Color color = IconStyles.getPresetColor(selectId);
    				int andiColor = IconStyles.isSpecialGroup(selectId);

    	    		colors[0] =color.getRGB();
    	    		colors[1] = andiColor;
    			}
    			else if(pictureType>=1&&pictureType<=3){
    				colors[1] =-2;
    			}
    			
    			this.styleState.setRecolor(colors);
    		}	
    	}
    }
    
    /**
     * Enables the operation part for special shapes and the custom colour and style parts for
     * special objects. When both apply, operation stays enabled, because the later branch disables
     * it only for non-operation shapes.
     */
    private void loadCustomPanel(AttrTable sheetTable,ShapeAttrState styleState) {
    	this.customPanel.setAttrTable(sheetTable);
		this.customPanel.setUnit(this.measurementUnit);
		if(this.isOperationShape)
		{	
			this.customPanel.setOperationEnabled(true);

			this.customPanel.setCustomEnabled(false);
			this.customPanel.setStyleEnabled(false);
			
			this.customPanel.setOperationValue(styleState.getOperationValue(objList));
		}
		
		
		if(this.isSpecialObject)
    		{
    			this.customPanel.setCustomEnabled(true);
    			this.customPanel.setStyleEnabled(true);

    			this.customPanel.setCustomColor(styleState.getCustomColor(objList));
    			
    			this.customPanel.refreshOptions();
    			this.customPanel.setCustomLocked(styleState.isCustomLocked( objList));
    			
    			this.customPanel.setCustomStyle(styleState.getCustomStyle( objList));
    			
    			if(!isOperationShape){
	    			this.customPanel.setOperationEnabled(false);
    			}

	    		this.customPanel.setCustomPattern(styleState.getCustomPattern(objList));
    		}
    }
    
    /**
     * Writes back only the parts that loadCustomPanel enabled, and leaves a mixed pattern
     * unchanged.
     */
    private void applyCustomPanel() {
    	if(isSpecialObject){
	    	this.styleState.setCustomStyle(this.customPanel.getCustomStyle());
	    	
			this.styleState.setCustomColor(this.customPanel.getCustomColor());
	    	
	    	if(!this.customPanel.isPatternMixed())
	    		this.styleState.setCustomPattern(this.customPanel.getCustomPattern());
    	}
    	if(isOperationShape){
    		this.styleState.setOperationValue(this.customPanel.getOperationValue());
    	}
    }
    
    private void loadOptionalText( ShapeAttrState styleState ) {
		this.altTextPanel.setTitle( styleState.getAltTextTitle( this.objList) );
		this.altTextPanel.setDescription( styleState.getAltText( this.objList) );
	}
	
	private void applyOptionalText() {
		this.styleState.setAltTextTitle( this.altTextPanel.getTitle() );
		this.styleState.setAltText( this.altTextPanel.getDescription() );
	}

	/**
	 * Teardown after closing: each panel releases its resources and its reference is dropped.
	 * styleState is cleared only when isNewState is set, so a dialog built with emptyFallback
	 * false leaves the caller's state intact.
	 */
	@Override
	protected void extraAction() {
		if( objList != null )
			objList = null;

		oldObjList = null;

		if( this.fillPanel != null )
		{
			this.fillPanel.setActive( false );
			this.fillPanel.removeAll();
			this.fillPanel.dispose();
			
			this.fillPanel = null;
		}

		if( this.mainPanel != null )
			this.mainPanel = null;
		
		if( this.fillSettingsPanel != null )
		{
			this.fillSettingsPanel.refreshState();
			this.fillSettingsPanel.release();
			this.fillSettingsPanel = null;
		}
		if( this.lineTypePanel != null )
		{
			this.lineTypePanel.dispose();
			this.lineTypePanel = null;
		}
		
		if( this.lineColorPanel1 != null )
		{
			this.lineColorPanel1.releaseResources();
			this.lineColorPanel1 = null;
		}

		if( this.positionPanel != null )
		{
			this.positionPanel.release();
			this.positionPanel = null;
		}

		if( this.sizePanel != null )
		{
			this.sizePanel.release();
			this.sizePanel = null;
		}

		if( this.attributePanel != null )
		{
			this.attributePanel.release();
			this.attributePanel = null;
		}
		if( this.textBoxPanel != null ) {
		    this.textBoxPanel.release();
		    this.textBoxPanel = null;
		}
		
		if( this.textInputPanel != null )
		{
			this.textInputPanel.release();
			this.textInputPanel = null;
		}
		
		if( this.shadowPanel != null )
		{
			this.shadowPanel.dispose();
			this.shadowPanel = null;
		}
		if( this.layoutPanel != null )
		{
			this.layoutPanel.releaseResources();
			this.layoutPanel = null;
		}

		if( this.customPanel != null )
		{
			this.customPanel.release();
			this.customPanel = null;
		}

		if( this.altTextPanel != null )
		{
			this.altTextPanel.release();
			this.altTextPanel = null;
		}

		if( this.cropPanel != null )
		{
			this.cropPanel.release();
			this.cropPanel = null;
		}
		if( this.imageCorrectPanel != null )
		{
			this.imageCorrectPanel.release();
			this.imageCorrectPanel = null;
		}

		if( this.imageColorPanel != null )
		{
			this.imageColorPanel.release();
			this.imageColorPanel = null;
		}
		if( this.edgePanel != null )
		{
			this.edgePanel.releaseResources();
			this.edgePanel = null;
		}
		if( this.imagePanel != null )
		{
			this.imagePanel.release();
			this.imagePanel = null;
		}

		if( this.shadowEffectPanel != null )
		{
			this.shadowEffectPanel.release();
			this.shadowEffectPanel = null;
		}

		if( this.tabPanel != null )
		{
			this.tabPanel.removeAll();
			this.tabPanel = null;
		}
		if( this.isNewState && this.styleState != null )
		{
			this.styleState.clear();
			this.styleState = null;
		}
		// Listeners are removed before the button references are dropped.
		ok.removeActionListener( this );
		cancel.removeActionListener( this );
		ok = null;
		cancel = null;
		panel = null;
	}

	public ISolidObject[] getSelectedObjects() { return this.objList; }
	
	public TextLayoutPanel getLayoutPanel()
	{
		return layoutPanel;
	}

	/**
	 * Changes which tab selectDefaultButton opens on the next initDialog.
	 */
	public void setEntryType( int entryType ) { this.correlateID = entryType; }

	/**
	 * Toggles the button at fixed position 1 in tabGroup, found by position rather than by title.
	 */
	public void setSizeEnabled( boolean enabled )
	{
		this.isSizeFormatFlag = enabled;
		this.tabGroup.buttons[1].setEnabled( isSizeFormatFlag );
	}

	/**
	 * Has effect only when the PositionPanel exists and the dialog is not read-only; it toggles
	 * the button at fixed position 2.
	 */
	public void setShadowEnabled( boolean enabled )
	{
		if( this.shadowPanel != null && !this.isReadOnly )
		{
			this.isAllowShadow = enabled;
			this.tabGroup.buttons[2].setEnabled( isAllowShadow );
		}
	}

	public void setLayoutEnabled( boolean enabled )
	{
		if(this.layoutPanel != null)
			this.layoutPanel.setPanelEnabled(enabled);
	}

	public void setTextInputEnabled( boolean enabled )
	{
		if( this.textInputPanel != null )
			this.textInputPanel.setInputEnabled(enabled);
	}

	public ResizePanel getSizePanel() { return sizePanel; }

	public ShapeAttrState getStyleData() { return this.styleState; }
	
	protected IShapeMediator getMediator(){
		return mediator;
	}
	
	public void setMediator( IShapeMediator mediator ) {
		this.mediator = mediator;
	}
	
	public AppContext2 getApp()
	{
		return mAppContext;
	}

	/**
	 * Clears mainPanel and shows the panel named by the chosen button.
	 */
	@Override
	public void selected( EButtonGroup btnGroup, int index )
	{
		if( btnGroup == this.tabGroup )
		{
			mainPanel.removeAll();
			showPanel( tabGroup.buttons[index].getText() );
		}
	}

	/**
	 * Recursively disables every descendant; labels are disabled only when they carry a mnemonic,
	 * so plain captions stay unchanged. Each child is cast to Container, which holds for every
	 * JComponent.
	 */
	private void disableComponents( Container parent, boolean all )
	{
		int count = parent.getComponentCount();
		for( int n=0; n<count; n++ )
		{
			Container component = (Container)parent.getComponent( n );
			if( component instanceof ELabel )
			{
				if( ((ELabel)component).getMnemonic() > 0 )
					component.setEnabled( false );
			}
			else
			{
				component.setEnabled( false );
			}
			disableComponents( component, all );
		}
	}

	/**
	 * Maps a tab title to its panel by reference comparison. The titles here and in getTabNames
	 * are the same string literals, which Java interns, so == matches. An unknown title or a null
	 * panel leaves mainPanel empty.
	 */
	private void showPanel( String name ) {
		JComponent tabPanel = null;
		if(name=="填充"||name=="文本填充")tabPanel=this.fillPanel;
		if(name=="线条"||name=="文本边框")tabPanel=this.lineColorPanel1;
		if(name=="线型"||name=="轮廓样式")tabPanel=this.lineTypePanel;
		if(name=="阴影")tabPanel=this.shadowEffectPanel;
		if(name=="映像")tabPanel=this.imagePanel;
		if(name=="发光和柔化边缘")tabPanel=this.edgePanel;
		if(name=="图片更正")tabPanel=this.imageCorrectPanel;
		if(name=="图片颜色")tabPanel=this.imageColorPanel;
		if(name=="裁剪")tabPanel=this.cropPanel;
		if(name=="大小")tabPanel=this.sizePanel;
		// The position title goes to PositionPanel2 when dialogMode is 2 and noLayout is off, and
		// to the PositionPanel otherwise.
		if(name=="位置"||name=="位置")tabPanel= dialogMode == 2&&!this.noLayout? this.positionPanel : this.shadowPanel;
		if(name=="属性")tabPanel=this.attributePanel;
		if(name=="版式")tabPanel=this.layoutPanel;
		if(name=="自定义")tabPanel=this.customPanel;
		if(name=="文本框")tabPanel=this.textBoxPanel;
		if(name=="可选文字")tabPanel=this.altTextPanel;
		
		
		if( tabPanel != null)
		{
			mainPanel.add( tabPanel );
			tabPanel.setSize( mainPanel.getSize() );
			mainPanel.updateUI();
		}
	}

	/**
	 * The order here fixes each button's index, which indexOfTab, setTabEnabled and the
	 * fixed-position setters depend on. Only panels that exist get a tab, and textTabName ends up
	 * as the last of 大小, 属性 and 位置 present.
	 */
	private String[] getTabNames() {
		ArrayList set = new ArrayList();
		if(!isTextMode())
		{
			set.add("填充");
			set.add("线条");
			set.add("线型");
		}
		else
		{
			set.add("文本填充");
			set.add("文本边框");
			set.add("轮廓样式");
		}
		if(this.shadowEffectPanel!=null)
		{
			set.add("阴影");
		}
		if(this.imagePanel!=null )
		{
			set.add("映像");
		}

		if(this.edgePanel!=null )
		{
			set.add("发光和柔化边缘");
		}
		
		if(this.imageCorrectPanel!=null)
		{
			set.add("图片更正");
		}
		if(this.imageColorPanel!=null)
		{
			set.add("图片颜色");
		}
		if(this.cropPanel!=null)
		{
			set.add("裁剪");
		}
		if(this.sizePanel!=null)
		{
			set.add("大小");
			textTabName="大小";
		}
		if(this.shadowPanel!=null)
		{
			set.add("位置");
		}
		if(this.attributePanel!=null)
		{
			set.add("属性");
			textTabName="属性";
		}
		if(this.positionPanel!=null){
			set.add("位置");
			textTabName="位置";
		}
		if(this.layoutPanel!=null)
		{
			set.add("版式");
		}

		if(this.customPanel!=null)
		{
			set.add("自定义");
		}
		if(this.textBoxPanel!=null)
		{
			set.add("文本框");
		}
		if(this.altTextPanel!=null )
		{
			set.add("可选文字");
		}
		return (String[])set.toArray( new String[set.size()]);
	}
	
	/**
	 * Returns the widest label in UIConstants.FONT plus three gaps; for example, labels of 40 and
	 * 56 pixels with a gap of 4 give 68, and an empty array gives 0.
	 */
	private int measureMaxWidth( String[] names ) {
		int maxWidth = 0;
		for( String str : names ) {
			maxWidth = Math.max( maxWidth, EBeanUtilities.getTextWidth( str, UIConstants.FONT, 0, 0 ) + 3 * LayoutMetrics.gap );
		}
		return maxWidth;
	}

	/**
	 * Creates one toggle button per tab name in a vertical column, then enables or disables tabs
	 * by the flags set so far. tabGroup is replaced on each call, so this must run after all
	 * panels exist and before selectDefaultButton.
	 */
	private void layoutButtons() {
		if( tabPanel==null )
			tabPanel = new EPanel();

		String[] names = getTabNames();
		int buttonCount = names.length;
		int buttonWidth = measureMaxWidth( names );
		
		int panelWidth = buttonWidth + LayoutMetrics.gap*1;
		
		EBeanUtilities.added( tabPanel, panel, 0, 0, panelWidth, ComboSizes.comboListWidth );
		
		tabGroup = new EButtonGroup( buttonCount, this, ok, this );
		tabGroup.setMode( 1 );
		
		int gap = ComboSizes.comboBorder;
		int y = ComboSizes.comboBorder;
		for( int n=0; n<buttonCount; n++){
			tabButton = new ToolToggleButton( names[n], null, true );
			tabButton.setOpaque(false);
			// Button n lands at comboBorder + n*(comboPad + rowStep), since y has already advanced
			// by comboPad per row and n*rowStep is added on top; for example, border 5, pad 24 and
			// step 4 put button 2 at 61.
			tabButton.added( tabPanel, gap, y + n * LayoutMetrics.rowStep, buttonWidth, ComboSizes.comboPad, this );
			tabButton.setType( false, ' ' );
			y += ComboSizes.comboPad;
			tabGroup.add( tabButton );
		}
		tabGroup.setSelectIndex( 0 );
		
		if( this.fillSettingsPanel != null ){
			setTabEnabled( "填充", this.isFillFormatFlag );
			setTabEnabled( "线条", this.isFillFormatFlag );
			setTabEnabled( "线型", this.isFillFormatFlag );
		}
		if(this.sizePanel!=null){
			setTabEnabled( "大小", this.isSizeFormatFlag );
		}
		
		// The position tab is only ever disabled here, never explicitly enabled.
		if(this.shadowPanel!=null&& !this.isAllowShadow){
			setTabEnabled( "位置", this.isAllowShadow );
		}
		
		if(this.layoutPanel!=null){
			TextEditor editor = EditorHelper.getActiveEditor(mAppContext);
			SdtController stor = ContentControls.getFormStore(editor.getDocument());
			ShapeElement ele =stor==null ? null : stor.getControlAt(editor.getSelectionStart(), false);
			
			// A content control of type 3 at the selection start disables the layout panel's
			// controls, while the tab itself stays enabled unless the dialog is read-only.
			boolean controlLock = ele!=null&&ele.getType()==3;
			
			if(controlLock){
				setTabEnabled( "版式", !isReadOnly );
			
				layoutPanel.setControlsEnabled(!controlLock);
			}
			
			else{
				
				setTabEnabled( "版式", !isReadOnly&& !controlLock);
			}
		}
		
		if(this.textBoxPanel!=null){
			setTabEnabled( "文本框", this.textFrameEditable);
		}
		
		// Outside text mode, when there is no image content, the picture panels are built but made
		// non-editable.
		if(!isTextMode()&&!(this.noImage)){
			this.cropPanel.setAllEditable(false);
			
			this.imageCorrectPanel.setAllEditable(false);
        	this.imageColorPanel.setAllEditable(false);
		}
		if(this.objList!=null){
    		// Layout type 6 on the first object enables the crop edge controls.
    		if(this.objList[0].getLayoutType() ==6)
    		{
    			this.cropPanel.setCropEdgesEnabled(true);
    		}
    	}

		// Same width as the content area computed in initComponents.
		int dialogInstanceWidthTemp = ComboSizes.comboDropWidth + UIConstants.DPIAdjust(UIConstants.OS==0?50:80);

		this.tabPanel.setSize( panelWidth, ComboSizes.comboListWidth );
		this.mainPanel.setBounds( panelWidth, 0, dialogInstanceWidthTemp, ComboSizes.comboListWidth );
	}
	
	@Override
	public void show() {
		super.show();
	}

	/**
	 * When a tab at index 0, 1 or 2 is disabled outside text mode, a panel's contents are disabled
	 * instead of the button: index 0 disables lineColorPanel1, index 1 the fillPanel and index 2
	 * the lineTypePanel. Every other case sets the button's enabled state, and a missing title
	 * resolves to index 0.
	 */
	private void setTabEnabled( String title, boolean isEnabled ) {
		if( !isEnabled && indexOfTab(title)==0 &&this.isTextMode==false)
			disableComponents( this.lineColorPanel1, false );
		else
			if( !isEnabled && indexOfTab(title)==1&& this.isTextMode==false)
				disableComponents( this.fillPanel, false );
			else
				if( !isEnabled && indexOfTab(title)==2&& this.isTextMode==false)
				disableComponents( this.lineTypePanel, false );
			else
				this.tabGroup.buttons[ indexOfTab(title) ].setEnabled( isEnabled );
	}
	
	/**
	 * Compares button text by reference; a title with no button returns 0, not -1, so callers
	 * cannot tell it apart from the first tab.
	 */
	private int indexOfTab( String title ) {
		int count = this.tabGroup.buttons.length;
		for( int n = 0; n < count; n++ ){
			if( this.tabGroup.buttons[n].getText()==title )
				return n;
		}
		return 0;
	}
	
	/**
	 * Writes each text-effect panel into styleAttributes, the reverse of the loading in
	 * initFromApp, then applies them to the application unless isWriteMode is set.
	 */
	private void saveStyles() {
		if(this.fillPanel!=null)
		{
			this.fillPanel.writeFill(this.styleAttributes);
		}

		if(this.lineColorPanel1!=null)
		{
			this.lineColorPanel1.saveTo(this.styleAttributes);
		}

		if(this.lineTypePanel!=null)
		{
			this.lineTypePanel.saveTo(this.styleAttributes);
		}

		if(this.shadowEffectPanel!=null)
		{
			this.shadowEffectPanel.saveToShadow(this.styleAttributes);
		}
		if(this.imagePanel!=null)
		{
			this.imagePanel.saveTo(this.styleAttributes);
		}
		if(this.edgePanel!=null)
		{
			this.edgePanel.saveStyleData(this.styleAttributes);
		}
		if(!this.isWriteMode)
		    FormatUtil.applyStyleAttributes(this.mAppContext,this.styleAttributes);
	}
	
	public StyleAttributes getStyleSource(){
		return this.styleAttributes;
	}

	private boolean allowsFillOption(){
		return this.mAppContext.getOptions().isEnabled(320);
	}

	/**
	 * Outline options need option 366 and either 367 or 368, and are never offered for word
	 * format.
	 */
	private boolean allowsOutlineOption(){
		boolean result = this.mAppContext.getOptions().isEnabled(366);
		if(this.isWordFormat||(!this.mAppContext.getOptions().isEnabled(367)&& !this.mAppContext.getOptions().isEnabled(368)))
			result = false;

		return result;
	}
	private boolean allowsGlow(){
		return this.mAppContext.getOptions().isEnabled(384);
	}

	/**
	 * Shadow, and through the two wrappers below also reflection and glow, are offered in text
	 * mode or when the selection state allows shadows, and never for word format.
	 */
	private boolean allowsShadow(){
		IAutoShapeManager manager = this.mAppContext.getSelectionState();
		
		boolean result = false;
		if(!this.isWordFormat&&(isTextMode||manager.isShadowEnabled()))
			result = true;
		
		return result;
	}

	private boolean allowsShadowPanel(){
		return allowsShadow();
	}

	private boolean allowsGlowPanel(){
		return allowsShadow();
	}

	/**
	 * Picture correction and colour need option 379 or the forced flag, and are off for word
	 * format.
	 */
	private boolean allowsCustomSetting(){
		boolean result = false;
		if(!isWordFormat&&(forceExtendedOptions||this.mAppContext.getOptions().isEnabled(379)))
			result = true;

		return result;
	}

	protected boolean isTableSelected()
	{
		return AttLibUtil.containsSpecialObject( this.objList );
	}

	public FillPanel getFillPanel(){
		return this.fillPanel;
	}

	public LineTypePanel getLinePanel(){
		return this.lineColorPanel1;
	}

	public GlowSoftEdgePanel getGlowPanel(){
		return this.edgePanel;
	}
	public LineArrowPanel getLineTypePanel(){
		return this.lineTypePanel;
	}
	
}
