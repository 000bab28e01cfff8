/*
 * Shows a row of five toggle buttons inside an object task pane and places one page (dynamic, fill
 * and line, effect, size, picture) in a shared container, chosen by the selected button and by
 * what is selected in the document. layoutComponents places the buttons, reads the selection, lets
 * adjustSelectionMode correct the remembered UiState anchor Y, selects the matching button and
 * calls refreshSelectionState. refreshSelectionState creates the chosen page on first use, sets
 * the host's editor enablement and adds the page to the container. layoutPanels then decides which
 * buttons are visible, wraps them into rows, sizes the holders and stretches the active page over
 * the container. A click runs actionPerformed, which records the button in UiState and repeats
 * refreshSelectionState, layoutPanels and host.refresh in that order; willBeRemoved releases every
 * reference.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.AttLibUtil;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.chart.style.ColorPalette;
import app.shape.picture.ui.ToggleButton;
import doc.edit.ShapeEditor;
import app.jalsalio.JalsaLioData;

import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;

import emo.system.AppContext2;
import emo.system.ImageLoader;

import ui.LayoutMetrics;
import app.ui.style.StyleMetrics;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;

public class ShapeFormatPanel extends EPanel implements ITaskPanel,  ActionListener {

    /**
     * Source of icons, the view kind, the mediator that yields the selection, the attribute holder
     * that yields the palette, and the active text editor.
     */
    private AppContext2 view;
    private EPanel contentPanel;
    /**
     * Owning task pane: queried for panel mode, single object type, multi-select, text box and
     * suppressed state, and told to enable editors and refresh.
     */
    private ObjectTaskPane host;
    /**
     * Holder above the pages; layoutPanels gives it the height of the button row, and the
     * container gets the rest of the host's height.
     */
    private EPanel sizePanelHolder;
    /**
     * Area where the active page is shown; removeSubPanels empties it before any page is added, so
     * it holds at most one page from this panel.
     */
    private EPanel container;
    /**
     * Every path that selects one of these five buttons also deselects the others, except that the
     * picture button is cleared by the other buttons only in multi-select.
     */
    public ToggleButton dynamicButton;
    public ToggleButton fillButton;
    public ToggleButton effectButton;
    public ToggleButton sizeButton;
    public ToggleButton pictureButton;
    /**
     * Buttons of the current row in left-to-right order; cleared and refilled on each layoutPanels
     * call, and every show method adds at least the size button, so layoutButtonRow always finds a
     * last element.
     */
    private Vector visibleButtons;
    /**
     * Callout drawn under the button row; layoutPanels points it at the middle of the selected
     * button.
     */
    private CalloutPanel arrowPointer;
    /**
     * The five pages stay null until refreshSelectionState or layoutComponents first needs them,
     * and are then kept and reused.
     */
    private DynamicTaskPanel effectPanel;
    private FillLinePanel fillPanel;
    private EffectTaskPanel shadowPanel;
    private ShapeTaskPane linePanel;
    private PictureTrimPanel picturePanel;
    /**
     * Set only while selectionType is 1: 1 when an object selected in the active editor carries
     * TextContent, 2 when none does, 0 when there is no editor or no editor selection; otherwise
     * it keeps its last value.
     */
    private int selectionKind;
    private IShapeMediator mediator;
    /**
     * Taken from host.getPanelMode in layoutComponents and replaced by view.getKind in
     * refreshAllPanels; the page and enablement rules below branch on 0, 1 and 2.
     */
    private int selectionType;
    /**
     * Mediator selection passed through getSelectedChildren; refreshed in layoutComponents and in
     * layoutPanels.
     */
    private ISolidObject[] selectedObjects;
    /**
     * Parent ids of the first flattened selected object, passed to the fill page and to palette
     * updates.
     */
    private int[] parentIds;
    /**
     * True while refreshAllPanels is pushing the selection into the pages.
     */
    boolean updating;


    /**
     * Only stores the references and builds the buttons and callout; nothing is laid out or read
     * from the selection until layoutComponents runs.
     */
    public ShapeFormatPanel( AppContext2 view, ObjectTaskPane host , EPanel sizePanelHolder, EPanel container) {
        this.view = view;
        this.host = host;
        this.sizePanelHolder = sizePanelHolder;
        this.container = container;
        new Binder( view ) ;
        initComponents();
        
    }
    
    /**
     * Replaces contentPanel and visibleButtons on each call; a button is created only when its
     * field is null, while the action listener is added on every call whether or not the button
     * was just created.
     */
    public void initComponents() {
        contentPanel = new EPanel();
        visibleButtons = new Vector();

        if( dynamicButton == null ) {
            dynamicButton = new ToggleButton( "",
                    ImageLoader.getScaledIcon( 8547, view.getKind() ),
                    false );
        }
        dynamicButton.addActionListener( this );

        if ( fillButton == null ) {
            fillButton = new ToggleButton( "",
                    ImageLoader.getScaledIcon( 8518, view.getKind() ),
                    false );
        }
        fillButton.addActionListener( this );

        if ( effectButton == null ) {
            effectButton = new ToggleButton( "",
                    ImageLoader.getScaledIcon( 8519, view.getKind() ),
                    false );
        }
        effectButton.addActionListener( this );

        if ( sizeButton == null ) {
            sizeButton = new ToggleButton( "",
                    ImageLoader.getScaledIcon( 8517, view.getKind() ),
                    false );
        }
        sizeButton.addActionListener( this );

        if ( pictureButton == null ) {
            pictureButton = new ToggleButton( "",
                    ImageLoader.getScaledIcon( 8523, view.getKind() ),
                    false );
        }
        pictureButton.addActionListener( this );

        // The callout is given this panel as its owner.
        if ( arrowPointer == null ) {
            arrowPointer = new CalloutPanel( this );
        }
    }

    /**
     * Builds the page for the selected button and shows it; the selection state is computed first
     * because the page branches read selectionKind, hasContent and parentIds. Each branch
     * deselects all other buttons before later checks run, so at most one branch runs: the first
     * selected button in the order dynamic, fill, effect, size, picture wins.
     */
    public void refreshSelectionState() {
        ISolidObject[] objects = ShapeObjectUtils.flattenGroupArray( selectedObjects );
        // Only the first flattened object is consulted, and parentIds becomes null when there is
        // no selection or that object has no parent.
        parentIds = objects != null && objects[0] != null && objects[0].getParent() != null
                ? objects[0].getParent().getParentIds() : null;
        boolean hasContent = false;
        // containsContentObject gets the whole array and so gives the same answer on every pass;
        // the loop adds only the per-object test for type 17.
        for ( int i = 0; objects != null && i < objects.length; i++ ) {
            if ( AttLibUtil.containsContentObject( objects )
                    || objects[i].getObjectType() == 17 ) {
                hasContent = true;
            }
        }
        // Example: in mode 1 with two editor-selected objects of which the second carries
        // TextContent, the loop stops at the second and selectionKind is 1; with neither carrying
        // it, selectionKind becomes 2.
        if ( selectionType == 1 ) {
            TextEditor editor = EditorHelper.getActiveEditor( view );
            ISolidObject[] editorObjects = editor != null ? editor.getDrawing().getSelectedObjects() : null;
            if ( editorObjects != null ) {
                for ( int i = 0; i < editorObjects.length; i++ ) {
                    if ( editorObjects[i].getDataByPointer() instanceof TextContent ) {
                        selectionKind = 1;
                        break;
                    }
                }
                if ( selectionKind != 1 ) {
                    selectionKind = 2;
                }
            } else {
                selectionKind = 0;
            }
        }
        // The dynamic page is built once and reset on every later visit instead of being rebuilt.
        if ( dynamicButton.isSelected() ) {
            dynamicButton.setSelected( true );
            fillButton.setSelected( false );
            effectButton.setSelected( false );
            sizeButton.setSelected( false );
            pictureButton.setSelected( false );
            if ( effectPanel == null ) {
                effectPanel = new DynamicTaskPanel( view, host );
            } else {
                effectPanel.reset( );
            }
            // The container is emptied before the page is added, so pages shown earlier do not
            // stay under the new one.
            removeSubPanels();
            effectPanel.added( container, 0, 0 );
        }
        if ( fillButton.isSelected() ) {
            dynamicButton.setSelected( false );
            fillButton.setSelected( true );
            effectButton.setSelected( false );
            sizeButton.setSelected( false );
            pictureButton.setSelected( false );
            // Both branches create the fill page and set enablement the same way; they differ only
            // in applyState's arguments, which in the suppressed case depend on selectionKind
            // being 0 or 1.
            if (!host.suppressed) {
                if ( fillPanel == null ) {
                    fillPanel = new FillLinePanel( view, host );
                }
                // Enablement rule shared by the fill, effect and size branches: in mode 1 it
                // follows canEditSelection on the active editor and is left unchanged when there
                // is no editor; in mode 0 with nothing selected editors are disabled; in every
                // other case they are enabled.
                if ( selectionType == 1 ) {
                    TextEditor editor = EditorHelper.getActiveEditor( view );
                    if ( editor != null ) {
                        if ( LockedTextHelper.canEditSelection( editor, false ) ) {
                            host.setEditorsEnabled( true );
                        } else {
                            host.setEditorsEnabled( false );
                        }
                    }
                } else if( selectionType == 0 && selectedObjects == null ) {
                    host.setEditorsEnabled( false );
                } else {
                    host.setEditorsEnabled( true );
                }
                fillPanel.applyState( false, false, parentIds);
            } else {
                if ( fillPanel == null ) {
                    fillPanel = new FillLinePanel( view, host );
                }
                if ( selectionType == 1 ) {
                    TextEditor editor = EditorHelper.getActiveEditor( view );
                    if ( editor != null ) {
                        if ( LockedTextHelper.canEditSelection( editor, false ) ) {
                            host.setEditorsEnabled( true );
                        } else {
                            host.setEditorsEnabled( false );
                        }
                    }
                } else if( selectionType == 0 && selectedObjects == null ) {
                    host.setEditorsEnabled( false );
                } else {
                    host.setEditorsEnabled( true );
                }
                fillPanel.applyState( selectionKind == 1 || selectionKind == 0, true, parentIds);
            }

            removeSubPanels();
            fillPanel.added( container, 0, 0 );
            // The palette is attribute 38 of the view's attributes; only in mode 2 with a palette
            // present are the solid fill and line colour pickers updated, after the page is
            // already in the container.
            ColorPalette palette = view.getAttributes() != null
                    ? (ColorPalette)view.getAttributes().getAttribute( 38, null ) : null;
            if ( selectionType == 2 && palette != null) {
                fillPanel.fillPanel.solidPanel.setTextureLib( palette, parentIds);
                fillPanel.linePanel.solidPanel.updateColorData( palette, parentIds);
            }
        }
        if( effectButton.isSelected() ) {
            effectButton.setSelected( true );
            dynamicButton.setSelected( false );
            fillButton.setSelected( false );
            sizeButton.setSelected( false );
            pictureButton.setSelected( false );
            // The effect page is built once with the shared container and reused afterwards.
            if ( shadowPanel == null ) {
                shadowPanel = new EffectTaskPanel( view, host, container, false );
            }
            if ( selectionType == 0 && selectedObjects == null ) {
                host.setEditorsEnabled( false );
            } else if ( selectionType == 1 ) {
                TextEditor editor = EditorHelper.getActiveEditor( view );
                if ( editor != null ) {
                    if( LockedTextHelper.canEditSelection( editor, false ) ) {
                        host.setEditorsEnabled( true );
                    } else {
                        host.setEditorsEnabled( false );
                    }
                }
            } else {
                host.setEditorsEnabled( true );
            }
            // Check boxes are synchronised before the page is shown.
            shadowPanel.syncCheckBoxes( );
            removeSubPanels( );
            shadowPanel.added( container, 0, 0 );
        }
        if( sizeButton.isSelected() ){
            sizeButton.setSelected( true );
            dynamicButton.setSelected( false );
            fillButton.setSelected( false );
            effectButton.setSelected( false );
            pictureButton.setSelected( false );
            // Besides the size page, the picture page is created here when the selection has
            // content, so it exists if the user switches to the picture button later.
            if ( linePanel == null ) {
                linePanel = new ShapeTaskPane( view, this, host );
            }
            if( hasContent && picturePanel == null ){
                picturePanel = new PictureTrimPanel(  view, this, host );
            }
            if ( selectionType == 0 && selectedObjects == null ) {
                host.setEditorsEnabled( false );
            } else if ( selectionType == 1 ) {
                TextEditor editor = EditorHelper.getActiveEditor( view );
                if ( editor != null ) {
                    if ( LockedTextHelper.canEditSelection( editor, false ) ) {
                        host.setEditorsEnabled(true);
                    } else {
                        host.setEditorsEnabled(false);
                    }
                }
            } else {
                host.setEditorsEnabled( true );
            }

            // Toggles are enabled when selectionKind is 0 or 1, that is, outside the mode 1 case
            // without text content.
            linePanel.updateToggles( selectionKind == 1 || selectionKind == 0 );
            removeSubPanels();
            linePanel.added( container, 0, 0 );
        }
        if( pictureButton.isSelected() ){
            pictureButton.setSelected( true );
            dynamicButton.setSelected( false );
            fillButton.setSelected( false );
            effectButton.setSelected( false );
            sizeButton.setSelected( false );
            // Both pages are created here only when the selection has content.
            if( hasContent && linePanel == null ){
                linePanel = new ShapeTaskPane( view, this, host );
            }
            if( hasContent && picturePanel == null ){
                picturePanel = new PictureTrimPanel( view, this, host );
            }
            picturePanel.refresh( );
            linePanel.updateToggles( selectionKind == 1 || selectionKind == 0 );
            removeSubPanels( );
            if ( picturePanel != null ) {
                picturePanel.added( container, 0, 0 );
            }
        }
    }
    
    /**
     * Positions set here are provisional: each button starts right after the previous one, and
     * layoutPanels re-bounds the visible ones through layoutButtonRow. The size button gets no
     * tooltip here because its text depends on the view kind and is set in the layout paths.
     */
    public void layoutComponents() {
        int x = LayoutMetrics.totalWidth - LayoutMetrics.rightInset ;
        int y = 0 ;
        contentPanel.added( this, x, y );
        dynamicButton.setIcon( ImageLoader.getScaledIcon( 8547, view.getKind() ) );
        dynamicButton.setToolTipText( "动态面板" );
        EBeanUtilities.added( dynamicButton, contentPanel, x, y, SizeConstants.buttonSize, SizeConstants.buttonSize );
        fillButton.setIcon( ImageLoader.getScaledIcon( 8518, view.getKind() ) );
        fillButton.setToolTipText( "填充线条" );
        EBeanUtilities.added( fillButton, contentPanel, dynamicButton.getX() + dynamicButton.getWidth() + LayoutMetrics.gap, y, SizeConstants.buttonSize , SizeConstants.buttonSize );
        effectButton.setToolTipText( "效果" );
        effectButton.setIcon( ImageLoader.getScaledIcon( 8519, view.getKind() ) );
        EBeanUtilities.added( effectButton, contentPanel, fillButton.getX() + fillButton.getWidth() + LayoutMetrics.gap, y, SizeConstants.buttonSize, SizeConstants.buttonSize );
        sizeButton.setIcon( ImageLoader.getScaledIcon( 8517, view.getKind() ) );
        EBeanUtilities.added( sizeButton, contentPanel, effectButton.getX() + effectButton.getWidth() + LayoutMetrics.gap, y, SizeConstants.buttonSize, SizeConstants.buttonSize );
        pictureButton.setToolTipText( "图片" );
        pictureButton.setIcon( ImageLoader.getScaledIcon( 8523, view.getKind() ) );
        EBeanUtilities.added( pictureButton, contentPanel, sizeButton.getX() + sizeButton.getWidth() + LayoutMetrics.gap, y, SizeConstants.buttonSize , SizeConstants.buttonSize );
        // Four buttons are cleared unconditionally, the picture button only in multi-select, so a
        // single-object picture selection survives into the choice below.
        dynamicButton.setSelected( false );
        fillButton.setSelected( false );
        effectButton.setSelected( false );
        sizeButton.setSelected( false );
        if(host.isMultiSelect()){
          pictureButton.setSelected(false);  
        }
        arrowPointer.added( contentPanel, 0,0 );
        // The selection is read only after the buttons exist, because the choice below selects one
        // of them.
        selectionType = host.getPanelMode();
        mediator = view.getMediator();
        selectedObjects = mediator != null ? mediator.getSelectedObjects() : null;
        selectedObjects = ShapeObjectUtils.getSelectedChildren( selectedObjects );
        // For single object type 8 or 24 the size page is shown directly without
        // refreshSelectionState, enablement does not consult the text editor, and the size button
        // is selected after its page is in the container.
        if ( host.getSingleObjectType() == 8 || host.getSingleObjectType() == 24 ) {
            adjustSelectionMode();
            if ( linePanel == null ) {
                linePanel = new ShapeTaskPane( view, this, host );
            }
            if ( selectionType == 0 && selectedObjects == null ) {
                host.setEditorsEnabled( false );
            } else {
                host.setEditorsEnabled( true );
            }
            linePanel.updateToggles( selectionKind == 1 || selectionKind == 0 );
            linePanel.added( container, 0, 0 );
            sizeButton.setSelected( true );
        } else {
            // adjustSelectionMode runs before the anchor is read so it can move the anchor to a
            // button that exists for this selection. Anchor 0 selects fill for a single editing
            // object and dynamic otherwise; 1 to 4 select fill, effect, size and picture; any
            // other value selects none, so refreshSelectionState shows no page.
            adjustSelectionMode();
            if ( UiState.getAnchorY() == 0 ) {
                if (isSingleEditingObject(selectedObjects)) {
                    fillButton.setSelected(true);
                } else {
                    dynamicButton.setSelected(true);
                }
            } else if ( UiState.getAnchorY() == 1 ) {
                fillButton.setSelected(true);
            } else if ( UiState.getAnchorY() == 2 ) {
                effectButton.setSelected(true);
            } else if ( UiState.getAnchorY() == 3 ) {
                sizeButton .setSelected(true);
            } else if ( UiState.getAnchorY() == 4 ) {
                pictureButton.setSelected(true);
            } 
            refreshSelectionState();
        }
        UiState.setFlagD( true );
    }

    /**
     * Pushes the current selection and palette into pages that already exist; it never creates a
     * page. It does nothing without a mediator, and it replaces selectionType with the view kind
     * before the mode 2 checks.
     */
    public void refreshAllPanels( ) {
        updating = true;
        int anchorX = UiState.getAnchorX( );
        mediator = view.getMediator();
        if (mediator == null) {
            return;
        }
        selectionType = view.getKind();
        if (fillPanel != null ) {
            fillPanel.setOpaque(false);
        }
        // In mode 2 the palette reaches the solid and gradient fill pickers, the line colour
        // picker and the reflection palette; each nested part is null-checked before use.
        ColorPalette palette = view.getAttributes() != null
                ? (ColorPalette)view.getAttributes().getAttribute( 38, null ) : null;
        if ( selectionType == 2 && palette != null && fillPanel != null) {
            if ( fillPanel.fillPanel != null ) {
                if ( fillPanel.fillPanel.solidPanel != null) {
                    fillPanel.fillPanel.solidPanel.setTextureLib( palette, parentIds);
                }
                if ( fillPanel.fillPanel.gradientPanel != null ) {
                    fillPanel.fillPanel.gradientPanel.applyPalette( palette, parentIds );
                }
            }
            if ( fillPanel.linePanel != null && fillPanel.linePanel.solidPanel != null ) {
                fillPanel.linePanel.solidPanel.updateColorData( palette, parentIds);
            }
        }

        if ( selectionType == 2 && palette != null && shadowPanel != null) {
            if ( shadowPanel.reflectionPanel != null && shadowPanel.reflectionPanel.palette != null) {
                shadowPanel.reflectionPanel.palette.applyPalette( palette, parentIds);
            }
        }

        // The fill and effect pages are refreshed only for anchor X 0 or 1; for other values only
        // this panel is laid out again.
        if (fillPanel != null && (anchorX == 0 || anchorX == 1)) {
            if ( fillPanel.fillPanel != null ) {
                fillPanel.fillPanel.refreshFromSelection();
            }
            if ( fillPanel.linePanel != null ) {
                fillPanel.linePanel.refreshAll();
            }
            
            fillPanel.doLayout();
        }
        // Shadow and 3-D parts are reset and then refreshed, glow and reflection are only reset,
        // and soft edge is only refreshed.
        if (shadowPanel != null && (anchorX == 0 || anchorX == 1)) {
            if( shadowPanel.getShadowPanel() != null ) {
                shadowPanel.getShadowPanel().reset();
                shadowPanel.getShadowPanel().refresh();
            }
            if( shadowPanel.getGlowPanel() != null) {
                shadowPanel.getGlowPanel().reset();
            }
            if( shadowPanel.getReflectionPanel() != null ) {
                shadowPanel.getReflectionPanel().reset();
            }
            if( shadowPanel.getSoftEdgePanel() != null ) {
                shadowPanel.getSoftEdgePanel().refresh();
            }
            if( shadowPanel.getThreeDPanel() != null ){
                shadowPanel.getThreeDPanel().reset();
                shadowPanel.getThreeDPanel().refresh();
            }
            shadowPanel.doLayout();
        }
        doLayout();
        revalidate();
        updating = false;
    }
    /**
     * For anchor X 0 or 1 clears the line page state and deactivates the 3-D part; for any other
     * value it does nothing.
     */
    public void deactivatePanels( ) {
        int anchorX = UiState.getAnchorX( );
        if (anchorX == 0 || anchorX == 1 ) {
        	
            if ( fillPanel != null && fillPanel.linePanel != null ) {
            	fillPanel.linePanel.clearState();
            }
            if ( shadowPanel != null && shadowPanel.getThreeDPanel() != null ) {
                shadowPanel.getThreeDPanel().deactivate();
            }
        }
    }

    /**
     * Rewrites the UiState anchor Y so that layoutComponents picks a button the selection
     * supports; it changes nothing else. With no selection both flags stay false and only the host
     * checks below apply.
     */
    private void adjustSelectionMode() {
        ISolidObject[] objects = ShapeObjectUtils.flattenGroupArray( selectedObjects );
        boolean hasContent = false;
        boolean allSpecial = false;
        // The loop stops at the first object that is neither type 8 nor 24, so allSpecial ends
        // true only when every object is one of those types. Example: types 8 and 24 give
        // allSpecial true and anchor 3; types 8 and 1 stop at the second object with allSpecial
        // false.
        for ( int index = 0; objects != null && index < objects.length; index++ ) {
            if ( AttLibUtil.containsContentObject( objects )
                    || objects[index].getObjectType() == 17 ) {
                hasContent = true;
            }
            // Content counts only when the host reports single type 22 or 17 or a multi-select;
            // for any other single selection the flag is cleared again on each pass.
            if ( hasContent && host.getSingleObjectType() != 22
                    && !host.isMultiSelect() && host.getSingleObjectType() != 17 ) {
                hasContent = false;
            }
            if ( objects[index].getObjectType() == 8
                    || objects[index].getObjectType() == 24 ) {
                allSpecial = true;
            } else {
                allSpecial = false;
                break;
            }
        }
        // The first matching rule wins: all objects of type 8 or 24 force the size page; content
        // keeps the anchor as it is; a single type 8 or 24 forces size; types 35 and 27, text
        // boxes and a single free table with content move anchor 4 or 2 to size; otherwise only
        // anchor 4 moves to size, so the picture page stays reachable only with content.
        if ( allSpecial ) {
            UiState.setAnchorY(3);
        } else if (hasContent) {
            if ( UiState.getAnchorY() == 4 ) {
                UiState.setAnchorY( 4 );
            }
        } else if ( host.getSingleObjectType() == 8
                || host.getSingleObjectType() == 24 ) {
            if ( UiState.getAnchorY() != 3 ) {
                UiState.setAnchorY( 3 );
            }
        } else if ( host.getSingleObjectType() == 35
                || host.getSingleObjectType() == 27
                || host.isTextBox()
                || AttLibUtil.isSingleFreeTableWithContent( selectedObjects ) ) {
            if ( UiState.getAnchorY() == 4 || UiState.getAnchorY() == 2 ) {
                UiState.setAnchorY( 3 );
            }
        } else if ( UiState.getAnchorY() == 4 ) {
            UiState.setAnchorY( 3 );
        }
    }
    
    /**
     * Rebuilds the visible button row for the current selection and sizes the holders: the row top
     * is two row spacings when JalsaLio needs room, otherwise 0. It then places the active page
     * over the whole container.
     */
    public void layoutPanels(int width) {
        // Buttons start at the line width, and the row top defaults to two row spacings until the
        // rules below set it to 0 or restore it.
        int startX = StyleMetrics.lineWidth ;
        int rowY = LayoutMetrics.rowSpacing * 2 ;
        selectedObjects = mediator != null ?
                mediator.getSelectedObjects() : null;
        selectedObjects = ShapeObjectUtils.getSelectedChildren( selectedObjects );
        ISolidObject[] objects = ShapeObjectUtils.flattenGroupArray( selectedObjects );
        // In mode 0 with nothing selected the row sits at the top.
        if ( selectionType == 0 && selectedObjects == null ) {
            rowY = 0;
        }

        boolean hasJalsaLio = false;
        boolean hasJalsaLioSelected = false;
        boolean hasContent = false;
        boolean hasShapeObject = false;
        boolean hasTypeEight = false;
        boolean hasTypeThirtyFive = false;

        visibleButtons.clear();
        // Each flattened object falls into the first matching class of the else-if chain, so an
        // object of type 17 counts only as content. The content test again uses the whole array,
        // so once any content exists every object counts as content.
        for ( int i = 0; objects != null && i < objects.length; i++ ) {
            if( objects[i].getDataByPointer() instanceof JalsaLioData ) {
                hasJalsaLio = true;
            }
            if ( AttLibUtil.containsContentObject( objects )
                    || objects[i].getObjectType() == 17 ) {
                hasContent = true;
            } else if ( ( objects[i].getObjectType() == 1 && !objects[i].isInkMark() )
                    || objects[i].getObjectType() == 2
                    || objects[i].getObjectType() == 4
                    || (objects[i].getObjectType() == 7 && !objects[i].isPGFreeTable() )
                    || objects[i].getObjectType() == 34
                    || objects[i].getObjectType() == 21
                    || objects[i].getObjectType() == 10 ) {
                hasShapeObject = true;
            } else if( objects[i].getObjectType() == 35
                    || objects[i].getObjectType() == 27
                    || objects[i].isInkMark() || objects[i].isPGFreeTable() ) {
                hasTypeThirtyFive = true;
            } else if( objects[i].getObjectType() == 8
                    || objects[i].getObjectType() == 24 ) {
                hasTypeEight = true;
            }
        }

        // Group-type hosts and multi-selections take this branch. singleKind stays true only when
        // more than one object is selected under a type 22 host and every one is of type 22, 0 or
        // 1.
        if ( host.getSingleObjectType() == 22
                || ( selectedObjects != null && selectedObjects.length > 1 ) ) {
            boolean singleKind = true;
            if ( selectedObjects.length > 1  && host.getSingleObjectType() == 22
                    ) {
                for ( int j = 0; j < selectedObjects.length; j++ ) {
                    int objectType = selectedObjects[j].getObjectType();
                    if ( !( objectType == 22 || objectType == 0 || objectType == 1 ) ) {
                        singleKind = false;
                    }
                }
            } else {
                singleKind = false;
            }

            // The row keeps its extra top only when some flattened object holds JalsaLioData and
            // singleKind is false; for example, two shapes with no JalsaLio data give rowY 0.
            if ( !hasJalsaLio || singleKind ) {
                rowY = 0;
            }
            
            // The row is chosen by priority: content gives the full row, shapes the size row, the
            // type 35 class the line row, the type 8 class the size button alone, and anything
            // else the size row.
            if (hasContent) {
                showFullButtonRow(startX, rowY, width);
            } else if ( hasShapeObject ) {
                if ( view.getKind() == 1 ) {
                    sizeButton.setToolTipText( "布局属性" );
                } else {
                    sizeButton.setToolTipText( "大小属性" );
                }
                showSizeButtonRow( startX, rowY, width );
            } else if ( hasTypeThirtyFive ) {
                showLineButtonRow(startX, rowY, width);
            } else if ( hasTypeEight ) {
                showIconOnlyRow( startX, rowY, width );
            } else {
                if ( view.getKind() == 1 ) {
                    sizeButton.setToolTipText( "布局属性" );
                } else {
                    sizeButton.setToolTipText( "大小属性" );
                }
                showSizeButtonRow(startX, rowY, width);
            }
        } else {
            // In the single-selection branch only the top-level selected objects are checked for
            // JalsaLioData, not their flattened members.
            for ( int i = 0; selectedObjects != null && i < selectedObjects.length; i++ ) {
                if( selectedObjects[i].getDataByPointer() instanceof JalsaLioData ) {
                    hasJalsaLioSelected = true;
                    break;
                }
            }
            if( !hasJalsaLioSelected ) {
                rowY = 0;
            }
            
            if ( AttLibUtil.containsContentObject(selectedObjects)
                    || host.getSingleObjectType() == 17 ) {
                // Content always puts the full row at the top, whatever rowY holds.
                showFullButtonRow( startX, UIConstants.DPIAdjust( 0 ), width );
            } else if (selectedObjects != null && selectedObjects.length == 1
                    && selectedObjects[0].isJalsaLioCan()) {
                rowY = LayoutMetrics.rowSpacing * 2 ;
                sizeButton.setToolTipText( "大小属性" );
                showSizeButtonRow( startX , rowY, width );
            } else if (host.getSingleObjectType() == 21
                            || host.getSingleObjectType() == 10 ) {
                rowY = UIConstants.DPIAdjust( 0 );
                sizeButton.setToolTipText( "大小属性" );
                showSizeButtonRow(startX, rowY, width );
            } else if ( host.getSingleObjectType() == 8
                            || host.getSingleObjectType() == 24 ) {
                if ( !hasJalsaLioSelected ) {
                    rowY = UIConstants.DPIAdjust( 0 );
                }
                showIconOnlyRow(startX, rowY, width);
            } else if (  host.isTextBox() ) {
                showLineButtonRow(startX, rowY, width);
            } else if ( host.getSingleObjectType() == 35
                    || host.getSingleObjectType() == 27 ) {
                rowY = UIConstants.DPIAdjust( 0 );
                showLineButtonRow(startX, rowY, width );
            } else if ( AttLibUtil.isSingleFreeTableWithContent( selectedObjects ) ) {
                showLineButtonRow( startX, rowY, width );
            } else {
                if ( view.getKind() == 1 ) {
                    sizeButton.setToolTipText("布局属性");
                } else {
                    sizeButton.setToolTipText("大小属性");
                }
                showSizeButtonRow(startX, rowY, width);
            }
        }
        
        // The content panel and holder take the height up to the bottom of the row; the container
        // gets what remains of the host height, so the holder must be sized first.
        contentPanel.setSize( width - LayoutMetrics.gap, getButtonRowBottom() );
        sizePanelHolder.setSize( width, getButtonRowBottom() );
        container.setSize( width, host.getHeight() - sizePanelHolder.getHeight() );
        arrowPointer.doLayout();
        // the pointer reads the anchor x from the first slot of a two-element array
        if ( pictureButton.isSelected() && picturePanel != null) {
            arrowPointer.setAnchor( new int[]{ pictureButton.getX()+ pictureButton.getWidth()/2, 0 } );
            EBeanUtilities.setBounds( picturePanel, container, 0, 0, container.getWidth(), container.getHeight() );
        } else if (dynamicButton.isSelected() && effectPanel != null) {
            arrowPointer.setAnchor( new int[]{ dynamicButton.getX() + dynamicButton.getWidth()/2, 0 } );
            EBeanUtilities.setBounds( effectPanel, container, 0, 0, container.getWidth(), container.getHeight() );
        } else if ( fillButton.isSelected() && fillPanel != null) {
            arrowPointer.setAnchor( new int[]{ fillButton.getX()+ fillButton.getWidth()/2, 0 } );
            EBeanUtilities.setBounds( fillPanel, container, 0, 0, container.getWidth(), container.getHeight() );
        } else if ( effectButton.isSelected() && shadowPanel != null ) {
            arrowPointer.setAnchor( new int[]{ effectButton.getX()+ effectButton.getWidth()/2, 0 } );
            EBeanUtilities.setBounds( shadowPanel, container, 0, 0, container.getWidth(), container.getHeight() );
        } else if ( sizeButton.isSelected() && linePanel != null ) {
            arrowPointer.setAnchor( new int[]{ sizeButton.getX() + sizeButton.getWidth()/2, 0 } );
            EBeanUtilities.setBounds( linePanel, container, 0, 0, container.getWidth(), container.getHeight() );
        }
    }

    /**
     * Full row of up to five buttons; the dynamic button is hidden and left out for a single
     * editing object, and the size tooltip is always the size text here.
     */
    private void showFullButtonRow( int x, int y, int maxX ) {
        sizeButton.setToolTipText( "大小属性" );
        dynamicButton.setVisible(!isSingleEditingObject(selectedObjects));
        fillButton.setVisible( true );
        effectButton.setVisible( true );
        pictureButton.setVisible( true );
        if (!isSingleEditingObject(selectedObjects)) {
            visibleButtons.add( dynamicButton );
        }
        visibleButtons.add( fillButton );
        visibleButtons.add( effectButton );
        visibleButtons.add( sizeButton );
        visibleButtons.add( pictureButton );

        layoutButtonRow( x, y, maxX );
    }

    /**
     * The picture button is hidden. The dynamic button is hidden for a chart in fill mode -1 and
     * joins the row only when there is no chart or the chart is in fill mode -2, and never for a
     * single editing object.
     */
    private void showSizeButtonRow( int x, int y, int maxX ) {
        dynamicButton.setVisible(!isSingleEditingObject(selectedObjects));
        ShapeEditor editor = ChartUtils.getSelectedChart( view );
        if (editor != null && editor.getFillMode() == -1 ) {
            dynamicButton.setVisible(false);
        }
        fillButton.setVisible( true );
        effectButton.setVisible( true );
        pictureButton.setVisible(false);
        if (!isSingleEditingObject(selectedObjects) && ( editor == null || (editor != null && editor.getFillMode() == -2 ) )) {
            visibleButtons.add( dynamicButton );
        }
        visibleButtons.add( fillButton );
        visibleButtons.add( effectButton );
        visibleButtons.add( sizeButton );
        layoutButtonRow( x, y, maxX );
    }

    /**
     * Row of dynamic, fill and size buttons; effect and picture are hidden, and the dynamic button
     * is again left out for a single editing object.
     */
    private void showLineButtonRow( int x, int y, int maxX ) {
        if ( view.getKind() == 1 ) {
            sizeButton.setToolTipText( "布局属性" );
        } else {
            sizeButton.setToolTipText( "大小属性" );
        }
        dynamicButton.setVisible(!isSingleEditingObject(selectedObjects));
        fillButton.setVisible( true );
        effectButton.setVisible( false );
        pictureButton.setVisible( false );
        if (!isSingleEditingObject(selectedObjects)) {
            visibleButtons.add( dynamicButton );
        }
        visibleButtons.add( fillButton );
        visibleButtons.add( sizeButton );
        layoutButtonRow( x, y, maxX );
    }

    /**
     * Only the size button is shown and placed.
     */
    private void showIconOnlyRow( int x, int y, int maxX ) {
        if ( view.getKind() == 1 ) {
            sizeButton.setToolTipText( "布局属性" );
        } else {
            sizeButton.setToolTipText( "大小属性" );
        }
        dynamicButton.setVisible( false );
        fillButton.setVisible( false );
        effectButton.setVisible( false );
        pictureButton.setVisible(false);
        visibleButtons.add( sizeButton );
        layoutButtonRow( x, y, maxX );
    }

    /**
     * True only in mode 1 for exactly one object that is being edited, has data and is of type 15;
     * this is what removes the dynamic button from the rows.
     */
    private boolean isSingleEditingObject(ISolidObject[] objects) {
        if (selectionType == 1 && objects != null && objects.length == 1 && objects[0].isEditing()
                && objects[0].getDataByPointer() != null && objects[0].getObjectType()==15) {
            return true;
        }
        return false;
    }

    /**
     * The first button goes at (x, y); each later one moves right by buttonStep unless the
     * previous x plus a button exceeds maxX minus edgeGap, in which case it wraps to the line
     * width one icon height lower. Example with x 4, buttonSize 24, buttonStep 30 and a limit of
     * 80: the buttons land at 4, 34 and 64, and the fourth wraps because 64 plus 24 is 88. The
     * callout goes under the last row.
     */
    private void layoutButtonRow(int x, int y, int maxX) {
        int count = 0;
        for (int i = 0; i < visibleButtons.size(); i++) {
            if (i == 0) {
                EBeanUtilities.setBounds((Component)visibleButtons.get(i), contentPanel, x, y, SizeConstants.buttonSize , SizeConstants.buttonSize );
            } else if (x + SizeConstants.buttonSize > maxX - LayoutMetrics.edgeGap) {
                x = StyleMetrics.lineWidth;
                y += StyleMetrics.iconSize;
                EBeanUtilities.setBounds((Component)visibleButtons.get(i), contentPanel, x, y,SizeConstants.buttonSize, SizeConstants.buttonSize);
            } else {
                x += LayoutMetrics.buttonStep;
                EBeanUtilities.setBounds((Component)visibleButtons.get(i), contentPanel, x, y, SizeConstants.buttonSize, SizeConstants.buttonSize);
            }
        }
        EBeanUtilities.setBounds( arrowPointer, contentPanel, 0, y + ((ToggleButton)visibleButtons.get( visibleButtons.size() - 1)).getHeight() + LayoutMetrics.bottomGap ,
                maxX  - LayoutMetrics.rightPadding, SizeConstants.calloutHeight );
    }
    
    /**
     * The picture button ends the full row and the size button ends the other rows, so this reads
     * the bottom of whichever ends the row for this selection and adds bottom padding.
     */
    public int getButtonRowBottom() {
        if ( AttLibUtil.containsContentObject( selectedObjects ) ) {
            return pictureButton.getY() + pictureButton.getHeight() + LayoutMetrics.bottomPadding;
        }
        return sizeButton.getY() + sizeButton.getHeight() + LayoutMetrics.bottomPadding;
    }

    /**
     * Each button stores its index 0 to 4 as the UiState anchor Y, which layoutComponents uses to
     * reselect it later. The page must be added by refreshSelectionState before layoutPanels
     * bounds it, and host.refresh comes last.
     */
    @Override
    public void actionPerformed( ActionEvent event ) {
        Object source = event.getSource();
        if ( source == dynamicButton ) {
            UiState.setAnchorY(0);
            dynamicButton.setSelected(true);
            fillButton.setSelected(false);
            effectButton.setSelected( false );
            sizeButton.setSelected( false );
            if(host.isMultiSelect()){
              pictureButton.setSelected(false);  
            }
        }
        if ( source == fillButton ) {
            UiState.setAnchorY(1);
            fillButton.setSelected( true );
            dynamicButton.setSelected( false );
            effectButton.setSelected( false );
            sizeButton.setSelected( false );
            if(host.isMultiSelect()){
              pictureButton.setSelected(false);  
            }
        }
        if ( source == effectButton ) {
            UiState.setAnchorY(2);
            effectButton.setSelected( true );
            dynamicButton.setSelected( false );
            fillButton.setSelected( false );
            sizeButton.setSelected( false );
            if(host.isMultiSelect()){
              pictureButton.setSelected(false);  
            }
        }
        if ( source == sizeButton ) {
            UiState.setAnchorY(3);
            sizeButton.setSelected( true );
            dynamicButton.setSelected( false );
            fillButton.setSelected( false );
            effectButton.setSelected( false );
            if(host.isMultiSelect()){
              pictureButton.setSelected(false);  
            }
        }
        if ( source == pictureButton ) {
            UiState.setAnchorY( 4 );
            pictureButton.setSelected( true );
            dynamicButton.setSelected( false );
            fillButton.setSelected( false );
            effectButton.setSelected( false );
            sizeButton.setSelected( false );
        }
        refreshSelectionState();
        layoutPanels( contentPanel.getWidth() );
        host.refresh();
    }

    /**
     * getLineColorPanel, getLineTransparencyPanel and getPictureCropPanel reach into the size and
     * picture pages, which exist only after refreshSelectionState or layoutComponents has built
     * them; getLineStylePanel and getLineArrowPanel return null until then.
     */
    public FillLinePanel getFillPanel() {
        return fillPanel;
    }

    public ShapeSizePanel getLineColorPanel() {
        return linePanel.getSizePanel();
    }

    public PositionPanel getLineTransparencyPanel() {
        return linePanel.getPositionPanel();
    }

    public ImagePositionPanel getPictureCropPanel() {
        return picturePanel.getImagePositionPanel();
    }

    public EffectTaskPanel getShadowPanel() {
        return shadowPanel;
    }

    public PictureTrimPanel getPictureTrimPanel() {
        return picturePanel;
    }

    public DynamicTaskPanel getEffectPanel() {
        return effectPanel;
    }

    public LinePatternPanel getLineStylePanel() {
        if ( linePanel != null ) {
            return linePanel.getPropertyPanel();
        }
        return null;
    }

    public AltTextPanel getLineArrowPanel() {
        if ( linePanel != null ) {
            return linePanel.getOptionalTextPanel();
        }
        return null;
    }

    public ShapeTaskPane getLinePanel() {
        return linePanel;
    }

    /**
     * Enables or disables the parts of each page that exists, for the current mediator selection;
     * when the first selected object is of type 22 its selected children are used instead. Local
     * selectedObjects hides the field, so the field is not changed here. Without a selection every
     * condition defaults to true, so enablement follows the argument alone.
     */
    public void updateEnabledStates(boolean enable) {
        ISolidObject[] objects = view.getMediator() == null ?
                null : view.getMediator().getSelectedObjects();
        ISolidObject[] selectedObjects = objects == null ? null :
                objects[0].getObjectType() == 22 ?
                        ShapeObjectUtils.getSelectedChildren( objects ) : objects;
        if (effectPanel != null) {
            effectPanel.setMultiSelect( enable );
        }
        ShapeEditor editor = ChartUtils.getSelectedChart( view );
        if ( fillPanel != null ) {
            boolean anySelectable = true;
            boolean anyFillEditable = true;
            boolean hasEditable = true;
            if ( selectedObjects != null ) {
                anySelectable = AttLibUtil.anySelectable( selectedObjects );
                anyFillEditable = AttLibUtil.anyFillEditable( selectedObjects );
                hasEditable = AttLibUtil.hasEditableShape( selectedObjects );
            }
            // The fill parts are disabled when the first object is a type 15 object being edited
            // or the selected chart is in fill mode -1.
            boolean flag2 = true;
            if ( ( selectedObjects != null
                        && selectedObjects[0] != null
                        && selectedObjects[0].getObjectType() == 15
                        && selectedObjects[0].isEditing() )
                    || (editor != null && editor.getFillMode() == -1 ) ) {
                flag2 = false;
            }
            fillPanel.getFillPanel().setControlsEnabled( enable && anySelectable && flag2 );
            fillPanel.getLineOptions().setEnabledState( enable && anyFillEditable && flag2 );
            fillPanel.getLineStylePanel().setEnabledState( enable &&  hasEditable && flag2 );
        }
        if ( shadowPanel != null ) {
            // The effect parts are disabled when the first object is type 21 with common fill
            // pattern 0, or when it is type 15; only the first object is inspected.
            boolean isEmbeddedOnly = selectedObjects != null && selectedObjects[0] != null
                    && selectedObjects[0].getObjectType() == 21
                    && AttLibUtil.getCommonFillPattern( selectedObjects ) == 0;
            boolean flag2 = true;
            if ( selectedObjects != null
                    && selectedObjects[0] != null
                    && selectedObjects[0].getObjectType() == 15 ) {
                flag2 = false;
            }
            shadowPanel.getShadowPanel().setEnabledState( enable && !isEmbeddedOnly && flag2 );
            shadowPanel.getGlowPanel().setEnabledState( enable && !isEmbeddedOnly && flag2 );
            shadowPanel.getReflectionPanel().setEnabledState( enable && !isEmbeddedOnly && flag2 );
            shadowPanel.getSoftEdgePanel().setEnabledState( enable && !isEmbeddedOnly && flag2 );
            shadowPanel.getThreeDPanel().setEnabledState( enable && !isEmbeddedOnly && flag2 );
        }
        if ( linePanel != null ) {
            boolean hasText = true;
            
            // For a type 22 first object the property part stays enabled only when the group
            // members include text content.
            if ( selectedObjects != null
                    && selectedObjects[0] != null
                    && selectedObjects[0].getObjectType() == 22 ) {
                hasText = AttLibUtil.filterTextContent(
                        ShapeObjectUtils.collectGroupMembers( selectedObjects ) ) != null;
            }
            // Chart fill mode -1 disables all four parts of the size page.
            boolean flag1 = true ;
            if(editor != null &&  editor.getFillMode() == -1 ){
                flag1 = false;
            }
            linePanel.getOptionalTextPanel().setEnabledAll( enable && flag1 );
            linePanel.getTextBoxPanel().setEnabledState( enable && flag1 );
            linePanel.getPropertyPanel().setEnabledState( enable && hasText && flag1 );
            linePanel.getSizePanel().setAllEnabled( enable && flag1 );
            
        }
    }

    /**
     * Removes every page built so far from the container; Container.remove ignores a component
     * that is not its child, so pages not shown are harmless. The container is then refreshed.
     */
    public void removeSubPanels() {
        if (effectPanel != null) {
            container.remove( effectPanel );
        }
        if (fillPanel != null) {
            container.remove( fillPanel );
        }
        if (linePanel != null) {
            container.remove( linePanel );
        }
        if (shadowPanel != null) {
            container.remove( shadowPanel );
        }
        if ( picturePanel != null ) {
            container.remove( picturePanel );
        }
        container.updateUI();
    }

    /**
     * Affects the five buttons and the fill, effect and size pages; the dynamic and picture pages
     * are not touched.
     */
    public void setButtonsEnabled(boolean enable) {
        if( dynamicButton != null ) {
            dynamicButton.setEnabled( enable );
        }
        if ( fillButton != null ) {
            fillButton.setEnabled( enable );
        }
        if ( effectButton != null ) {
            effectButton.setEnabled( enable );
        }
        if ( sizeButton != null ) {
            sizeButton.setEnabled( enable );
        }
        if ( pictureButton != null ) {
            pictureButton.setEnabled( enable );
        }
        if ( fillPanel != null ) {
            fillPanel.setControlsEnabled( enable );
        }
        if ( shadowPanel != null ) {
            shadowPanel.setEffectsEnabled( enable );
        }
        if ( linePanel != null ) {
            linePanel.setControlsEnabled( enable );
        }
    }

    /**
     * Passes the flag to the size page for its content panel, only when that page and its content
     * panel exist.
     */
    public void setLineEnabled( boolean enable ) {
        if ( linePanel != null && linePanel.getContentPanel() != null) {
            linePanel.onContainerChanged(linePanel.getContentPanel(), enable);
        }
    }

    /**
     * Drops all references: after this the buttons, holders and pages are null, so the panel
     * cannot be laid out again. sizePanelHolder and container came from the constructor, yet they
     * are emptied and cleared here too. Listeners are removed before the buttons are released.
     */
    public void releaseResources() {
        removeAll();
        view = null;
        mediator = null;
        parentIds = null;
        if( host != null ){
            host = null;
        }
        if( sizePanelHolder != null ) {
            sizePanelHolder.clearReference();
            sizePanelHolder.removeAll();
            sizePanelHolder = null;
        }
        if( container != null ){
            container.clearReference();
            container.removeAll();
            container = null;
        }
        if( contentPanel != null ) {
            contentPanel.clearReference();
            contentPanel.removeAll();
            contentPanel = null;
        }
        if( dynamicButton != null ) {
            dynamicButton.removeActionListener( this );
            dynamicButton = null;
        }
        if ( fillButton != null ) {
            fillButton.removeActionListener( this );
            fillButton = null;
        }
        if ( effectButton != null ) {
            effectButton.removeActionListener( this );
            effectButton = null;
        }
        if ( sizeButton != null ) {
            sizeButton.removeActionListener( this );
            sizeButton = null;
        }
        if ( pictureButton != null ) {
            pictureButton.removeActionListener( this );
            pictureButton = null;
        }
        if ( visibleButtons != null ) {
            visibleButtons.clear();
            visibleButtons = null;
        }
        if( arrowPointer != null ) {
            arrowPointer.clearReference();
            arrowPointer.removeAll();
            arrowPointer = null;
        }
        // Each page gets willBeRemoved before its references are cleared and its children removed.
        if( effectPanel != null ) {
            effectPanel.willBeRemoved();
            effectPanel.clearReference();
            effectPanel.removeAll();
            effectPanel = null;
        }
        if( fillPanel != null ){
            fillPanel.willBeRemoved();
            fillPanel.clearReference();
            fillPanel.removeAll();
            fillPanel = null;
        }
        if( shadowPanel != null ){
            shadowPanel.willBeRemoved();
            shadowPanel.clearReference();
            shadowPanel.removeAll();
            shadowPanel = null;
        }
        if( linePanel != null ){

            linePanel.willBeRemoved();
            linePanel.clearReference();
            linePanel.removeAll();
            linePanel = null;
        }
        if( picturePanel != null ){
            picturePanel.willBeRemoved();
            picturePanel.clearReference();
            picturePanel.removeAll();
            picturePanel = null;
        }
        selectedObjects = null;
    }

    /**
     * Returns null instead of a component; callers use this panel itself.
     */
    @Override
    public JComponent getComponent() {
        return null;
    }

    @Override
    public void hasBeenAdded() {}

    /**
     * This is the task-pane path into releaseResources; hasBeenAdded does nothing.
     */
    @Override
    public void willBeRemoved() {
        releaseResources();
    }

    @Override
    public Object checkInfo( int infoId, Object data ) {
        return null;
    }

    @Override
    public int getMinHeight( int width ) {
        return 0;
    }
    
}
