/*
 * Hosts a border editor subpanel and a preview canvas and records which border properties were
 * changed. Construction clones the options into a snapshot, builds the canvas and the BorderPanel
 * editor over the same options object, and queues the editor on the Swing event thread.
 * commitEditorState adopts the editor's model, when present, as the options and runs syncOptions,
 * which compares each property with the snapshot and sets the matching changed marker on the
 * options. confirmAndClose then hands the options to the controller and closes dialogs, and
 * releaseResources disposes the editor, the canvas and a shared check box dialog.
 */
package app.border.ui;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.interfaces.spreadsheet.SheetModel2;
import app.chart.style2.ChartStyle;
import app.doc.api.control.DocumentController;

import javax.swing.SwingUtilities;

import static ui.LayoutMetrics.MARGIN;
import static ui.LayoutMetrics.SPACING;
import static layout.dialog.BorderPanelMetrics.CANVAS_HEIGHT;
import static layout.dialog.BorderPanelMetrics.CANVAS_WIDTH;
import static layout.dialog.BorderPanelMetrics.CANVAS_X;
import static layout.dialog.BorderPanelMetrics.DIALOG_HEIGHT;
import static layout.dialog.BorderPanelMetrics.DIALOG_WIDTH;
import static layout.dialog.BorderPanelMetrics.HEADER_HEIGHT;
import static layout.dialog.BorderPanelMetrics.TOP_GAP;

/**
 * 边框设置面板：包含编辑子面板和预览，并记录哪些边框属性发生了变化。
 */
public class BorderPanel2 extends EPanel {

    /**
     * Options under edit; commitEditorState replaces them with the editor's model when that model
     * is not null.
     */
    ChartStyle options;
    SheetModel2 view;

    private BorderCanvas preview;	// 预览图
    private BorderPanel editor;		// 对话框子面板
	EDialog dialog;
	DocumentController controller;
    /**
     * Only mode 0 lets syncOptions read the editor's modified state into dataChanged.
     */
    int mode;

    private static final long serialVersionUID = 1L;
    /**
     * Set only through setChanged and read through isChanged; syncOptions does not touch it.
     */
    private boolean changed;
	private final boolean autoApply = true;
	private boolean editable = true;
	/**
	 * Clone of the options taken at build time; syncOptions compares against it and copies the
	 * current mode into it.
	 */
	private ChartStyle snapshot;

	public BorderPanel2(EDialog dialog, ChartStyle options, SheetModel2 view, int mode, DocumentController controller) {
		this.dialog = dialog;
	    this.options = options;
	    this.controller = controller;
	    this.mode = mode;
	    this.view = view;
	    buildPanels();
	}

    /**
     * A null editor model keeps the current options, and syncOptions runs either way.
     */
    public void commitEditorState() {
        ChartStyle current = editor.getModel();
        if(current != null) {
        	setOptions(current);
        }
        syncOptions();
    }

	public void confirmAndClose() {
	    commitEditorState();
        // The committed options, with their changed markers, go to the controller with arguments 4
        // and 1 before the dialogs close.
        controller.execute(options, 4, 1);
        EDialog.closeDialogs(false);
	}

	public void refreshEditor() {
		editor.resetToDefault();
	}

	public boolean isChanged() {
		return changed;
	}

	private void buildPanels() {
	    // A null options becomes a new ChartStyle, so the snapshot, canvas and editor always get
	    // an object.
	    if(options == null) {
            options = new ChartStyle();
        }
	    snapshot = (ChartStyle)options.clone();		// 用于比较属性是否改变的快照
	    preview = new BorderCanvas(options, CANVAS_WIDTH + 2 * MARGIN, CANVAS_HEIGHT);
	    preview.setSize(CANVAS_WIDTH + 2 * MARGIN, CANVAS_HEIGHT);
	    EBeanUtilities.added(preview, this, CANVAS_X, (TOP_GAP + HEADER_HEIGHT) + SPACING * 3, CANVAS_WIDTH + 2 * MARGIN, CANVAS_HEIGHT);
	    // The editor shares the options object and canvas with this panel; buildControls runs
	    // before it is added, and invokeLater then runs it as a Runnable on the event thread.
	    editor = new BorderPanel(dialog, this, options, preview, view, mode, controller);
	    editor.buildControls();
	    EBeanUtilities.added(editor, this, 0, 0, DIALOG_WIDTH, DIALOG_HEIGHT);
		SwingUtilities.invokeLater(editor);
		preview.repaint();
	}

	public boolean isEditable() {
	    if (editable) {
	    	return true;
	    }
		return false;
	}

	public void setOptions(ChartStyle newOptions) {
		this.options = newOptions;
	}

	/**
	 * 将与快照不同的属性标记为已改变。
	 */
	private void syncOptions() {
		boolean dataChanged = false;
		// Mode is compared and then copied into the snapshot, so a later call compares only
		// against the mode seen on the previous call.
		if(snapshot.getMode() != options.getMode()) {
			options.setModeChanged(true);
		}
		snapshot.setMode(options.getMode());

        // dataChanged forces the type marker on every side and, in the flagged block, the stroke,
        // line style, marker size and tick markers too.
        if(mode == 0) {
            dataChanged = editor.isModified();
        }

		if(snapshot.getShape() != options.getShape()) {
            options.setShapeChanged(true);
        }
		// Each side repeats one pattern: mixed state, colour, type, width, presence. A mixed-state
		// change while the symbol is stroked and the shape is 0 also resets that side's index to
		// -1 and marks its type changed.
		if(snapshot.isLeftMixed() != options.isLeftMixed()) {
			if(options.isSymbolStroked() && options.getShape() == 0) {
				options.setDefaultIndex(-1);
				options.markBorderTypeChanged(true);
			}
			options.markDefaultChanged(true);
		}
		// The colour marker is set when the snapshot flag is on or the colours differ; a null
		// snapshot colour matches only a null current colour.
		if(snapshot.isDashed() || (snapshot.getLeftColor() != null ? !snapshot.getLeftColor().equals(options.getLeftColor()) : options.getLeftColor() != null)) {
            options.markBorderStyleChanged(true);
        }
		int border = options.getLeftType();
		// With mode above 1 and shape 1 or 3, the current type passes through mirrorType(1, ...)
		// first, so a mirrored type equal to the snapshot's counts as unchanged.
		if(options.getMode() > 1 && (options.getShape() == 1 || options.getShape() == 3)) {
            border = ChartStyle.mirrorType(1, border);
        }
		if(snapshot.getLeftType() != border) {
            options.markBorderTypeChanged(true);
        }
		if(snapshot.getLeftWidth() != options.getLeftWidth()) {
            options.markBorderWidthChanged(true);
        }
		// && binds tighter than ||, so presence is compared only in mode 1, while dataChanged
		// alone sets the marker in any mode.
		if(1 == options.getMode() && snapshot.isLeftPresent() != options.isLeftPresent() || dataChanged) {
            options.markBorderTypeChanged(true);
        }
		if(snapshot.isTopMixed() != options.isTopMixed()) {
			if(options.isSymbolStroked() && options.getShape() == 0) {
				options.setSymbolIndex(-1);
				options.markSymbolChanged(true);
			}
			options.markSymbolHiddenChanged(true);
		}
		if(snapshot.isZOrderSet() || (snapshot.getTopColor() != null ? !snapshot.getTopColor().equals(options.getTopColor()) : options.getTopColor() != null)) {
            options.markSymbolColorChanged(true);
        }
		if(snapshot.getTopType() != options.getTopType()) {
            options.markSymbolChanged(true);
        }
		if(snapshot.getTopWidth() != options.getTopWidth()) {
            options.markSymbolSizeChanged(true);
        }
		if(1 == options.getMode() && snapshot.isTopPresent() != options.isTopPresent() || dataChanged) {
            options.markSymbolChanged(true);
        }
		if(snapshot.isRightMixed() != options.isRightMixed()) {
			if(options.isSymbolStroked() && options.getShape() == 0) {
				options.setPressedIndex(-1);
				options.markTextChanged(true);
			}
			options.markPressedChanged(true);
		}
		if(snapshot.isMarkerEnabled() || (snapshot.getRightColor() != null ? !snapshot.getRightColor().equals(options.getRightColor()) : options.getRightColor() != null)) {
            options.markMarkerChanged(true);
        }
		if(snapshot.getRightType() != options.getRightType()) {
            options.markTextChanged(true);
        }
		if(snapshot.getRightWidth() != options.getRightWidth()) {
            options.markHoverWidthChanged(true);
        }
		if(1 == options.getMode() && snapshot.isRightPresent() != options.isRightPresent() || dataChanged) {
            options.markTextChanged(true);
        }
		if(snapshot.isInnerHidden() != options.isInnerHidden()) {
			if(options.isSymbolStroked() && options.getShape() == 0) {
				options.setInnerIndex(-1);
				options.markInnerChanged(true);
			}
			options.markInnerHiddenChanged(true);
		}
		if(snapshot.isInnerColorSet() || (snapshot.getInnerColor() != null ? !snapshot.getInnerColor().equals(options.getInnerColor()) : options.getInnerColor() != null)) {
            options.markInnerColorChanged(true);
        }
		// Inner lines use the same mirroring rule as the left border before their type is
		// compared.
		int inner = options.getInnerType();
		if(options.getMode() > 1 && (options.getShape() == 1 || options.getShape() == 3)) {
            inner = ChartStyle.mirrorType(1, inner);
        }
		if(snapshot.getInnerType() != inner) {
            options.markInnerChanged(true);
        }
		if(snapshot.getInnerWidth() != options.getInnerWidth()) {
            options.markInnerWidthChanged(true);
        }
		if(1 == options.getMode() && snapshot.isInnerFlagSet() != options.isInnerFlagSet() || dataChanged) {
            options.markInnerChanged(true);
        }

        // Line, stroke, marker, dash and tick properties are compared only when one of these four
        // flags is set on the current options; otherwise their markers stay as they were.
        if (options.isMarked() || options.isPaused() || options.isSelected() || options.isActive2()) {
            if(snapshot.isLineFlag() != options.isLineFlag()) {
                options.markLineFlagChanged(true);
            }
    		if(options.isSymbolFlag() || (snapshot.getLabel() != null ? !snapshot.getLabel().equals(options.getLabel()) : options.getLabel() != null)) {
                options.markSymbolFlagChanged(true);
            }
    		if(snapshot.getStrokeWidth() != options.getStrokeWidth()) {
                options.markStrokeChanged(true);
            }
    		if(snapshot.getStrokeType() != options.getStrokeType()) {
                options.markStrokeTypeChanged(true);
            }
    		if(dataChanged) {
                options.markStrokeChanged(true);
            }
    		if(snapshot.getBorderShape() != options.getBorderShape()) {
                options.markBorderShapeChanged(true);
            }
    		if(options.isStriped() || (snapshot.getLineColor() != null ? !snapshot.getLineColor().equals(options.getLineColor()) : options.getLineColor() != null)) {
                options.markLineColorChanged(true);
            }
    		if(snapshot.getLineStyle() != options.getLineStyle()) {
                options.markLineStyleChanged(true);
            }
    		if(snapshot.getLabelPosition() != options.getLabelPosition()) {
                options.markLabelPositionChanged(true);
            }
    		if(dataChanged) {
                options.markLineStyleChanged(true);
            }
    		if(snapshot.isFirstDiagonalMixed() != options.isFirstDiagonalMixed()) {
                options.markCountedChanged(true);
            }
    		if(options.isSecondaryFlag() || (snapshot.getSecondaryColor() != null ? !snapshot.getSecondaryColor().equals(options.getSecondaryColor())
    				: (options.getSecondaryColor() != null))) {
                options.markSecondaryChanged(true);
            }
    		if(snapshot.getMarkerSize() != options.getMarkerSize()) {
                options.markMarkerSizeChanged(true);
            }
    		if(snapshot.getMarkerWidth() != options.getMarkerWidth()) {
                options.markMarkerWidthChanged(true);
            }
    		if(dataChanged) {
                options.markMarkerSizeChanged(true);
            }
    		if(snapshot.isSecondDiagonalMixed() != options.isSecondDiagonalMixed()) {
                options.markPressedFlagChanged(true);
            }
    		if(options.isDashedFlag() || (snapshot.getDashPattern() != null ? !snapshot.getDashPattern().equals(options.getDashPattern()) : options.getDashPattern() != null)) {
                options.markDashChanged(true);
            }
    		if(snapshot.getTickStyle() != options.getTickStyle()) {
                options.markTickChanged(true);
            }
    		if(snapshot.getLineWeight() != options.getLineWeight()) {
                options.markLineWeightChanged(true);
            }
    		if(dataChanged) {
                options.markTickChanged(true);
            }
        }
	}

	public void setChanged(boolean isChanged) {
		this.changed = isChanged;
	}

	public void setEditable(boolean editable) {
	    this.editable = editable;
	}

	protected void releaseResources() {
		// The editor is disposed and cleared only when it still has child components; otherwise
		// its reference is kept.
		if(editor!= null && editor.getComponentCount() > 0) {
			editor.dispose();
			editor = null;
		}
		controller = null;
		options = null;
		if(preview != null) {
			preview.dispose();
			preview = null;
		}
		controller = null;
		// The check box dialog is a static field on CheckBoxUtility, so it is disposed and cleared
		// here for all users.
		if(CheckBoxUtility.dialog != null) {
			CheckBoxUtility.dialog.dispose();
			CheckBoxUtility.dialog = null;
		}
	}

	/**
	 * Reads the editor's live model rather than the options field, which may still hold the model
	 * from before the last commit.
	 */
	public ChartStyle currentOptions() {
		return editor.getModel();
	}
}
