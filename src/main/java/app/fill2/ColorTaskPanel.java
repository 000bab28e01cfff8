/*
 * Task-pane page that hosts a fill option panel and exposes the current slide's background
 * settings as a BackgroundSpec. The constructor creates the widgets, layoutComponents places the
 * toggle and callout in contentPanel and the fill panel in mainPanel, and doLayout sizes them from
 * parentPanel and mainPanel. In mode 2 with a palette available, setupComponents, layoutComponents
 * and refresh push that palette and the selection indexes into the solid and gradient sub-panels.
 * getConfig reads the document into a spec, and setConfig passes a spec to the editor's input
 * handler. releaseResources empties and nulls every reference, so no other method can be used
 * afterward.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.fill.ConfigHolder;
import app.fill.FillOptionPanel;
import app.fill.FillPanel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.shape.picture.ui.ToggleButton;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;
import app.format2.BackgroundSpec;
import app.chart.style.ColorPalette;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class ColorTaskPanel extends EPanel implements ITaskPanel, ActionListener, ConfigHolder {
	
	private AppContext2 view ;
	private EPanel contentPanel ;
	private ObjectTaskPane container ;
	private EPanel parentPanel ;
	private EPanel mainPanel ;
	private ToggleButton toggleButton ;
	private CalloutPanel calloutPanel ;
	private FillOptionPanel colorPanel;
	
	/**
	 * Assigned only in getConfig and read by computeSelectionState, so the latter works only after
	 * getConfig has set it.
	 */
	private SlideEditorPanel model ; // 当前文档
	
	/**
	 * Raised for the whole of refresh and cleared at its end.
	 */
	public boolean updating;
	
	public ColorTaskPanel(AppContext2 view, ObjectTaskPane container,
	        EPanel parentPanel, EPanel mainPanel) {
	    this.view = view;
	    this.container = container;
	    this.parentPanel = parentPanel;
	    this.mainPanel = mainPanel;
	    setupComponents();
	}
	
	private void setupComponents() {
		// Each widget is created only if absent, so existing instances are kept.
		if (contentPanel == null)
			contentPanel = new EPanel() ;
		if(toggleButton == null) 
			toggleButton = new ToggleButton("", ImageLoader.getScaledIcon(8518, view.getMode()), false) ;
		
		toggleButton.addActionListener(this) ;

		if (calloutPanel == null)
			calloutPanel = new CalloutPanel(this) ;
		
		if (colorPanel == null) {
		    colorPanel = new FillOptionPanel(view, container, this);
		}
		
		// The callback handler may be null, in which case the palette is skipped.
		ColorPalette scheme = view.getCallbackHandler() != null 
				? ((ColorPalette)view.getCallbackHandler().
						queryValue(38, null)) : null;
		if (view.getMode() == 2 && scheme != null) {
			int[] arr = ShapeUtil.getSelectionIndexes(view);
			colorPanel.effectPanel.solidPanel.setTextureLib(scheme, arr);
		}
	}
	
	public void layoutComponents() {
		int width = LayoutMetrics.fullWidth - LayoutMetrics.sideWidth ;
		int y = 0;
		contentPanel.added(this, width, y) ;
		
		toggleButton.setToolTipText("\u586b\u5145");
		toggleButton.setIcon(ImageLoader.getScaledIcon(8518, view.getMode()));
		EBeanUtilities.added(toggleButton, contentPanel, width, y, SizeConstants.buttonSize, SizeConstants.buttonSize) ;
		toggleButton.setSelected(true) ;
		// The callout's pointer sits at the toggle's horizontal center.
		calloutPanel.setAnchor(new int[]{toggleButton.getX() + toggleButton.getWidth() / 2, 0}) ;
		calloutPanel.added(contentPanel, 0, y + toggleButton.getHeight() + LayoutMetrics.gap) ;
		
		// The fill panel goes into mainPanel, not into contentPanel with the toggle.
		colorPanel.added(mainPanel, 0, 0);
		colorPanel.syncState();
		ColorPalette scheme = view.getCallbackHandler() != null 
				? ((ColorPalette)view.getCallbackHandler().
						queryValue(38, null)) : null;
		if (view.getMode() == 2 && scheme != null && colorPanel != null) {
			int[] arr = ShapeUtil.getSelectionIndexes(view);
			FillPanel fp = colorPanel.effectPanel;
			if (fp != null) {
				if (fp.solidPanel != null) {
					fp.solidPanel.setTextureLib(scheme, arr);
				}
				if (fp.gradientPanel != null) {
					fp.gradientPanel.setPalette(scheme, arr);
				}
			}
		}
	}
	
	/**
	 * Re-pushes the palette, reloads the fill settings and lays everything out again; each
	 * sub-panel is null-checked because refresh can run in any state.
	 */
	public void refresh() {
        updating = true;

        ColorPalette scheme = view.getCallbackHandler() != null
                ? ((ColorPalette) view.getCallbackHandler().
                queryValue(38, null))
                : null;
        if (view.getMode() == 2 && scheme != null && colorPanel != null) {
            int[] arr = ShapeUtil.getSelectionIndexes(view);
            if (colorPanel.effectPanel != null && colorPanel.effectPanel.solidPanel != null) {
                colorPanel.effectPanel.solidPanel.setTextureLib(scheme, arr);
            }
            if (colorPanel.effectPanel != null && colorPanel.effectPanel.gradientPanel != null) {
                colorPanel.effectPanel.gradientPanel.setPalette(scheme, arr);
            }
        }
        if (colorPanel != null) {
            if (colorPanel.effectPanel != null) {
                colorPanel.effectPanel.reloadFill();
            }
            colorPanel.doLayout();
        }
        doLayout();
        revalidate();

        updating = false;
    }
	
	@Override
	public void doLayout() {
		// The toolbar strip keeps a fixed DPI-adjusted height and follows parentPanel's width
		// minus the left inset.
		contentPanel.setSize(parentPanel.getWidth() - LayoutMetrics.leftInset, UIConstants.DPIAdjust(44)) ;
		calloutPanel.setSize(contentPanel.getWidth() - LayoutMetrics.rightInset, SizeConstants.calloutHeight) ;
		calloutPanel.doLayout() ;
		// The fill panel is stretched over mainPanel only while the toggle is selected.
		if(toggleButton.isSelected()) 
			EBeanUtilities.setBounds(colorPanel,mainPanel, 0, 0, mainPanel.getWidth(), mainPanel.getHeight()) ;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource() ;
		int gap = toggleButton.getHeight() + LayoutMetrics.gap;
		if (source == toggleButton) {
			// The single toggle is forced back to selected, so clicking it never deselects it.
			toggleButton.setSelected(true) ;
			calloutPanel.setAnchor(new int[]{toggleButton.getX() + toggleButton.getWidth() / 2, 0}) ;
			calloutPanel.added(contentPanel, 0, gap) ;
			colorPanel.added(mainPanel, 0, 0);
		}

		mainPanel.updateUI();
	    doLayout();
		
		TextEditor textComp = EditorHelper.getActiveEditor(view);
    	if(textComp!=null){
    		textComp.requestFocusInWindow();
    	} else {
			view.getShapeMediator().restoreFocus();
		}
	}
	
	public FillOptionPanel getEditPanel() {
		return colorPanel;
	}

	/**
	 * 从 Host 拿掉自己的背景选项框
	 */
	public void detachColorPanel() {
	    // colorPanel stays non-null, so layoutComponents or a toggle click can add it back.
	    mainPanel.remove(colorPanel);
	    mainPanel.updateUI();
	}
	
	@Override
	public int getMinHeight(int width) {
		return 0;
	}
	
	
	public void setControlsEnabled(boolean b) {
		if (toggleButton != null)
			toggleButton.setEnabled(b);
		if (colorPanel != null)
		    colorPanel.setControlsEnabled(b);
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public void willBeRemoved() {
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int arg0, Object arg1) {
		return null;
	}

	/**
	 * The order matters: listeners and child references go first, then each field is nulled;
	 * container and parent panels lose their children too.
	 */
	protected void releaseResources() {
	    view = null;

	    if (container != null) {
	        container.removeAll ();
		    container = null;
	    }
	    if (parentPanel != null) {
	        parentPanel.clearReference ();
	        parentPanel.removeAll();
		    parentPanel = null;
	    }
	    if (mainPanel != null) {
	        mainPanel.clearReference ();
	        mainPanel.removeAll();
		    mainPanel = null;
	    }
	    if (contentPanel != null) {
	        contentPanel.clearReference ();
	        contentPanel.removeAll();
		    contentPanel = null;
	    }
	    if (toggleButton != null) {
	        toggleButton.removeActionListener(this);
		    toggleButton = null;
	    }
	    if (calloutPanel != null) {
	        calloutPanel.clearReference ();
	        calloutPanel.removeAll();
		    calloutPanel = null;
	    }
	    if (colorPanel != null) {
	        colorPanel.willBeRemoved();
	        colorPanel.clearReference ();
	        colorPanel.removeAll ();
		    colorPanel = null;
	    }
	    model = null;
	}
	
	public FillOptionPanel getColorPanel() {
	    return colorPanel;
	}
	
	// 获取当前选择的模式
	private int computeSelectionState() {
		// Returns 1 if the relevant slides or layouts are selected, 0 if not, and -1 when they
		// disagree; other modes give 0.
		boolean selected = false;
		DocumentModel doc = model.getDocument() ;
		int mode = model.getCurrentMode() ;
		if(mode == 1
				|| mode == 4
				|| mode == 0) {
			 // Assumes at least one selected index, since element 0 is read unchecked.
			 int[] selIndexes = doc.getSelectedIndexes() ;
			 // 第一个选择幻灯片的状态
			 selected = doc.getSlide(selIndexes[0]).isSelected() ;
			 for (int i = 1, length = selIndexes.length; i < length; i++) {
				if(doc.getSlide(selIndexes[i]).isSelected() != selected) {
					return -1 ;
				}
			}
		} else if(mode == 2
				|| mode == 3
				|| mode == 9
				|| mode == 5) {
			SheetModel currentSlide = doc.getCurrentPage();
			selected = currentSlide.isSelected();
		} else if(mode == 6) {
			// Assumes a non-empty layout array.
			SlideLayout[] layouts = doc.getLayoutArray();
			selected = layouts[0].isSelected() ;
			for (int i = 1, length = layouts.length; i < length; i++) {
				if(layouts[i].isSelected() != selected) {
					return -1 ;
				}
			}
		}
		
		return selected ? 1 : 0 ;
	}
	
	// 查看是否均为同一面
	private boolean allSidesEqual(DocumentModel doc) {
	    PresentationSlide[] slides = doc.getSlides();
	    
		// Counts slides sharing the first slide's index; e.g. indexes 5, 5, 7 give number 2
		// against count 3, so false.
		int number = 1 ;
		int count = slides != null ? slides.length : 0 ;
		if (count > 0) {
			int sideIndex = slides[0].getIndex() ;
			for (int i = 1; i < count; i++) {
				if(slides[i].getIndex() == sideIndex)
					number ++ ;
			}
		}
	    
	    // With no slides number stays 1 against count 0, so the result is false.
	    return number == count ;
	}
	
	// 取得索引, 为 Integer.MAX_VALUE 时向版式或母版查找
	private int resolveSideIndex(SheetModel editor) {
		// Integer.MAX_VALUE marks an inherited index: a layout-based sheet asks its layout, and
		// the layout recurses up when it also inherits and has an override set.
		int sideIndex = editor.getIndex() ;
		if(editor.isLayoutBased() && sideIndex == Integer.MAX_VALUE) {
			SlideLayout layout = (SlideLayout)editor.getLayout() ;
			sideIndex = layout.getIndex() ;
		if(hasColorOverride(layout) && sideIndex == Integer.MAX_VALUE)
			sideIndex = resolveSideIndex(layout) ; 
			return sideIndex ;
		} else {
		if(hasColorOverride(editor) && sideIndex == Integer.MAX_VALUE)
			sideIndex = ((SlideLayout)editor).getMaster().getIndex() ;
		return sideIndex ;
		}
	}
	
	private boolean hasColorOverride(SheetModel editor) {
		// An override counts only when the sheet allows one and either the on or the off flag is
		// set.
		boolean b =  editor.isOverridable() && (editor.isOverrideOn() || editor.isOverrideOff()) ;
		return b ;
	}
	
    @Override
    public BackgroundSpec getConfig() {
        // The handler is cast to SlideEditorPanel and kept in model for computeSelectionState.
        model = (SlideEditorPanel) view.getCallbackHandler();
        if (model == null)
        {
            return null;
        }
        BackgroundSpec spec = new BackgroundSpec();
        DocumentModel doc = model.getDocument();
        if (doc == null)
        {
            return spec;
        }
        SheetModel editor = doc.getCurrentPage();
        if (editor == null)
        {
            return spec;
        }
        int[] selIndexes = doc.getSelectedIndexes();
        // A negative first selected index yields a default spec with no fields set.
        if (selIndexes != null && selIndexes[0] < 0)
        {
            return spec;
        }
        
        spec.setMode(computeSelectionState());
        spec.setSideIndex(resolveSideIndex(editor));
        spec.setEditable(editor.isEditable());
        spec.setAllSidesEqual(allSidesEqual(doc));
        spec.setAlignment(doc.getSettings().getConfig().getIntValue(1104));
        return spec;
    }

    @Override
    public void setConfig(BackgroundSpec value) {
    	SlideEditorPanel spe = (SlideEditorPanel)view.getCallbackHandler() ;
    	// Relies on view still being set, so it must not run after releaseResources.
    	spe.getInputHandler().applyConfig(value);
    }
}
