/*
 * Builds a tiling panel with four spinners and two combo boxes. Two offset spinners use the unit
 * from DlgUtility.getUnitName(3) and a range of ±1584. Two percentage scale spinners are limited
 * to 0–100. Alignment and mirror combo boxes are filled from the owner's item arrays. All controls
 * and their values live on the owning TexturePanel; this panel only wires listeners and forwards
 * events. Spinner changes go through stateChanged, which applies styles in mode 2, and in modes 0
 * and 1 commits a dirty selection and records the changed value. Combo changes go through
 * actionPerformed, which applies styles in mode 2 and then hands focus back to the active text
 * editor or the main view.
 */
package app.shape.fill2;

import game.commonkit.DlgUtility;
import app.fill2.SizeConstants;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EComboBox;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import app.align.StyleAttributes;

import app.ui.toolbar.ComboSizes;

import app.dialog.line.widget.SwingUtils;

import app.quaverio.format.FormatUtil;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import app.fill2.UiState;
import app.fill2.FillLinePanel;

/**
 * 纹理填充面板中的平铺选项：偏移量 X/Y、缩放比例 X/Y 微调框，
 * 以及对齐方式与镜像类型组合框。
 *
 * 由 TexturePanel 创建，控件及其取值都保存在 TexturePanel 中。
 */
public class LeaderResolver extends EPanel implements ChangeListener, ActionListener, KeyListener, FocusListener {

	/**
	 * 构造函数，传入持有控件与取值的 TexturePanel。
	 */
	public LeaderResolver( TexturePanel nested ) {
		super();
        // The owner must be set before buildControls, which reads its stored values and item
        // arrays and writes every control into its fields.
        this.owner = nested;
		buildControls();
	}

	/**
	 * 构建并布局面板中的标签、微调框与组合框。
	 */
	@SuppressWarnings("unused")
	private void buildControls() {
        // With a null layout all controls use explicit coordinates, so resizeControls has to
        // reposition them itself.
        setLayout( null );
        FontMetrics fm = getFontMetrics( UIConstants.FONT );
        int left = LayoutMetrics.gap + LayoutMetrics.indent;
        int cy = 0;
        // Shared right edge. Spinners and the align combo are placed at rightG minus their own
        // width, so their right sides line up.
        final int rightG = ComboSizes.contentSize - LayoutMetrics.rightMargin;
        String[] lables = new String[] { "偏移量 X(O)", "偏移量 Y(E)", "对齐方式(L)", "镜像类型(M)" };
        int labelWidth = SwingUtils.maxStringWidth( lables, fm, 0 ) + LayoutMetrics.gap * 2;

        String[] rightlabels = new String[] { "缩放比例 X(X)", "缩放比例 Y(Y)" };
        int leaderWidth = SwingUtils.maxStringWidth( rightlabels, fm, 0 )+ LayoutMetrics.gap * 2;

        // y of the first row. Each control sits DPIAdjust(2) above its row's y. Only the first
        // label is shifted DPIAdjust(2) down; the other labels use the row y directly.
        int xl = cy + ( LayoutMetrics.rowTop - LayoutMetrics.rowOffset );
        owner.offsetXLabel = new ELabel( "偏移量 X(O)", 'O' );
        owner.offsetXLabel.added( this, left, xl + UIConstants.DPIAdjust(2) );
        
        // The offsets allow negative values down to -1584. That is why stateChanged lets a lone
        // "-" through for these two spinners only.
        owner.offsetXSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth, 2, DlgUtility.getUnitName( 3 ), this );
        owner.offsetXSpinner.setLimit( -1584.0, 1584.0, true, false, 0.0 );
        owner.offsetXSpinner.enableCheck();
        owner.offsetXSpinner.getEditor().addKeyListener( this );
        owner.offsetXSpinner.getEditor().addFocusListener( this );
        owner.offsetXSpinner.addDocumentListener();
        owner.offsetXSpinner.enableBlank();
        // Seeds the spinner from the owner's stored tile offset, so the panel opens on the last
        // recorded value.
        owner.offsetXSpinner.setValue( owner.tileOffsetX );
        EBeanUtilities.added( owner.offsetXSpinner, this, rightG - SizeConstants.spinnerWidth, xl - UIConstants.DPIAdjust(2), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );

        int rightColumn = left + LayoutMetrics.fieldWidth + LayoutMetrics.gap + leaderWidth;
        // Moves down one row. The six rows stack at rowHeight intervals: offset X, offset Y, scale
        // X, scale Y, alignment, mirror.
        xl += LayoutMetrics.rowHeight;
        owner.offsetYLabel = new ELabel( "偏移量 Y(E)", 'E' );
        owner.offsetYLabel.added( this, left, xl );
        owner.offsetYSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth, 2, DlgUtility.getUnitName( 3 ), this );
        owner.offsetYSpinner.setLimit( -1584.0, 1584.0, true, false, 0.0 );
        owner.offsetYSpinner.enableCheck();
		owner.offsetYSpinner.enableBlank();
        owner.offsetYSpinner.getEditor().addKeyListener( this );
        owner.offsetYSpinner.getEditor().addFocusListener( this );
        owner.offsetYSpinner.addDocumentListener();
        owner.offsetYSpinner.setValue( owner.tileOffsetY );
        EBeanUtilities.added( owner.offsetYSpinner, this, rightG - SizeConstants.spinnerWidth, xl - UIConstants.DPIAdjust(2), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );

        xl += LayoutMetrics.rowHeight;
        owner.scaleXLabel = new ELabel( "缩放比例 X(X)", 'X' );
        owner.scaleXLabel.added( this, left, xl );

        // Scale spinners get a field width 5 smaller and a percent range of 0 to 100. With no
        // negatives allowed, stateChanged reports any nonzero error for them, including text that
        // is just "-".
        owner.scaleXSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth - 5, 2, "%", this );
        owner.scaleXSpinner.setLimit( 0.0, 100.0, true, false, 0.0 );
        owner.scaleXSpinner.enableCheck();
        owner.scaleXSpinner.enableBlank();
        owner.scaleXSpinner.getEditor().addKeyListener( this );
        owner.scaleXSpinner.getEditor().addFocusListener( this );
        owner.scaleXSpinner.addDocumentListener();
        owner.scaleXSpinner.setValue( owner.tileScaleX );
        EBeanUtilities.added( owner.scaleXSpinner, this, rightG - SizeConstants.spinnerWidth, xl - UIConstants.DPIAdjust(2), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );

        xl += LayoutMetrics.rowHeight;
        owner.scaleYLabel = new ELabel( "缩放比例 Y(Y)", 'Y' );
        owner.scaleYLabel.added( this, left, xl );

        owner.scaleYSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth - 5, 2, "%", this );
        owner.scaleYSpinner.setLimit( 0.0, 100.0, true, false, 0.0 );
        owner.scaleYSpinner.enableCheck();
        owner.scaleYSpinner.enableBlank();
        owner.scaleYSpinner.getEditor().addKeyListener( this );
        owner.scaleYSpinner.getEditor().addFocusListener( this );
        owner.scaleYSpinner.addDocumentListener();
        owner.scaleYSpinner.setValue( owner.tileScaleY );
        EBeanUtilities.added( owner.scaleYSpinner, this, rightG - SizeConstants.spinnerWidth, xl - UIConstants.DPIAdjust(2), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );

        xl += LayoutMetrics.rowHeight;
        owner.alignLabel = new ELabel( "对齐方式(L)", 'L' );
        owner.alignLabel.added( this, left, xl );

        owner.alignCombo = new EComboBox();

        // Items are added in the order of owner.alignItems. This means owner.alignIndex must be a
        // valid index into that array when it is selected below.
        for ( int i = 0, size = owner.alignItems.length; i < size; i++ ) {
            owner.alignCombo.addItem( owner.alignItems[i] );
        }
        EBeanUtilities.added( owner.alignCombo, this, rightG - SizeConstants.comboWidth, xl - UIConstants.DPIAdjust(2), SizeConstants.comboWidth, SizeConstants.comboHeight );
        // The selection is set before this panel is added as ActionListener, so the initial choice
        // does not reach actionPerformed.
        owner.alignCombo.setSelectedIndex( owner.alignIndex );
        owner.alignCombo.addActionListener( this );

        xl += LayoutMetrics.rowHeight;
        owner.mirrorLabel = new ELabel( "镜像类型(M)", 'M' );
        owner.mirrorLabel.added( this, left, xl );

        owner.mirrorCombo = new EComboBox();

        for ( int i = 0, size = owner.mirrorItems.length; i < size; i++ ) {
            owner.mirrorCombo.addItem( owner.mirrorItems[i] );
        }

        // The mirror combo is placed by its own inset and shift constants, not by rightG minus its
        // width, and it uses SizeConstants.mirrorComboWidth.
        EBeanUtilities.added( owner.mirrorCombo, this, rightG - LayoutMetrics.mirrorComboInset - LayoutMetrics.mirrorComboShift, xl - UIConstants.DPIAdjust(2), SizeConstants.mirrorComboWidth, SizeConstants.comboHeight );
        owner.mirrorCombo.setSelectedIndex( owner.mirrorIndex );
        owner.mirrorCombo.addActionListener( this );
        // The height is fixed at baseHeight plus contentSize; afterwards only resizeControls
        // changes the width.
        setSize( ComboSizes.dialogWidth - LayoutMetrics.gap - LayoutMetrics.edgeMargin, ComboSizes.baseHeight + ComboSizes.contentSize );
	}

	/**
	 * 根据新的容器宽度调整微调框与组合框位置。
	 * @param newWidth 新的容器宽度（像素）
	 */
	public void resizeControls( int newWidth ) {
		// Spinners move to the new width minus a DPI-scaled inset. The align combo is offset from
		// that x by alignComboShift, and the mirror combo by mirrorComboShift plus rightMargin.
		// Every control keeps its y.
		int rightG = newWidth - UIConstants.DPIAdjust(179);
		this.setSize( newWidth, this.getHeight() );
		EBeanUtilities.setBounds( owner.offsetXSpinner, this, rightG, owner.offsetXSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
        EBeanUtilities.setBounds( owner.offsetYSpinner, this, rightG, owner.offsetYSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
		EBeanUtilities.setBounds( owner.scaleXSpinner, this, rightG, owner.scaleXSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
        EBeanUtilities.setBounds( owner.scaleYSpinner, this, rightG, owner.scaleYSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
        EBeanUtilities.setBounds( owner.alignCombo, this, rightG + LayoutMetrics.alignComboShift, owner.alignCombo.getY(), SizeConstants.comboWidth, SizeConstants.comboHeight );
        EBeanUtilities.setBounds( owner.mirrorCombo, this, rightG + LayoutMetrics.mirrorComboShift + LayoutMetrics.rightMargin, owner.mirrorCombo.getY(), SizeConstants.mirrorComboWidth, SizeConstants.comboHeight );
	}

	/**
	 * 处理微调框数值变化：校验输入，满足条件时应用设置并记录新值。
	 * @param e ChangeEvent
	 */
	public void stateChanged( ChangeEvent e ) {
        // Clears suppressEvents and sets FlagB at entry. An error exit sets FlagB back to false
        // and sets FlagA.
        owner.suppressEvents = false;
		UiState.setFlagB(true);
		StyleAttributes attr = FormatUtil.getStyleAttributes( owner.control );
		int type = UiState.getAnchorX();
		// In mode 2, for any source, the full style is stored and applied immediately. This
		// requires style attributes and a target, and FillLinePanel must not be updating.
		if ( attr != null && owner.target != null && type == 2 && FillLinePanel.isUpdating() == false ) {
			owner.storeSettings( attr );
			FormatUtil.applyStyleAttributes( owner.control, attr );
		}
		final Object object = e.getSource();
        // 输入有误时提示错误并中止；偏移量允许单独的负号
        if ( object == owner.offsetXSpinner ) {
            // suppressEvents is raised as soon as the source is known to be one of the four
            // spinners.
            owner.suppressEvents = true;
            int errorType = owner.offsetXSpinner.getErrorType();
            if ( errorType != 0 && !owner.offsetXSpinner.getEditor().getText().equals( "-" ) ) {
                owner.offsetXSpinner.showError( errorType );
                UiState.setFlagB( false );
                UiState.setFlagA( true );
                return;
            }
		} else if ( object == owner.offsetYSpinner )
			{ owner.suppressEvents = true; int errorType = owner.offsetYSpinner.getErrorType();if ( errorType != 0 && !owner.offsetYSpinner.getEditor().getText().equals( "-" ) ) { owner.offsetYSpinner.showError( errorType ); UiState.setFlagB( false );UiState.setFlagA( true );return; }
        } else if ( object == owner.scaleXSpinner ) {
            owner.suppressEvents = true;
            int errorType = owner.scaleXSpinner.getErrorType();
            // Scale has no "-" exemption, so a lone minus sign shows its error and stops
            // processing.
            if ( errorType != 0 ) {
                owner.scaleXSpinner.showError( errorType );
                UiState.setFlagB( false );
                UiState.setFlagA( true );
                return;
            }
        } else if ( object == owner.scaleYSpinner ) {
            owner.suppressEvents = true;
            int errorType = owner.scaleYSpinner.getErrorType();
            if ( errorType != 0 ) {
                owner.scaleYSpinner.showError( errorType );
                UiState.setFlagB( false );
                UiState.setFlagA( true );
                return;
            }
        }
        // Ensures suppressEvents is true for all four spinner sources while applySelection and the
        // field writes below run.
        if ( object == owner.offsetXSpinner ||  object == owner.offsetYSpinner
             || object == owner.scaleXSpinner
             || object == owner.scaleYSpinner ) {
            owner.suppressEvents = true;
        }

		// Without a target that has content, nothing is recorded and the owner's tile fields keep
		// their old values.
		if ( owner.target != null && owner.target.content != null ) {
			// 模式 0/1 下有改动时先应用设置，再记录触发控件的新值
			if ( type == 0 || type == 1 ) {
				// Example: in mode 0 with a dirty owner, setting scale X to 50 runs
				// applySelection, then stores 50f in owner.tileScaleX. The else-if chain records
				// only the spinner that fired.
				if ( owner.isDirty() ) {
					owner.applySelection();

					if ( object == owner.offsetXSpinner ) {
                        owner.tileOffsetX = (float) owner.offsetXSpinner.getValue();
					} else if ( object == owner.offsetYSpinner ) {
                        owner.tileOffsetY = (float) owner.offsetYSpinner.getValue();
					} else if ( object == owner.scaleXSpinner )
                        owner.tileScaleX = (float) owner.scaleXSpinner.getValue();
                    else if ( object == owner.scaleYSpinner )
                        owner.tileScaleY = (float) owner.scaleYSpinner.getValue();
				}
			}
		}
        // Normal exit always leaves suppressEvents false.
        owner.suppressEvents = false;
	}
	/**
	 * 设置控件是否可用。
	 * @param disable true=禁用所有控件，false=全部可用
	 */
	public void setControlsEnabled( boolean disable ) {
        // The parameter means disable, so each control gets its negation. Labels have no null
        // check, while spinners and combos are skipped once they have been released.
        owner.offsetXLabel.setEnabled( !disable );
		owner.offsetYLabel.setEnabled( !disable );
        owner.scaleXLabel.setEnabled( !disable );
        owner.scaleYLabel.setEnabled( !disable );
		owner.alignLabel.setEnabled( !disable );
		owner.mirrorLabel.setEnabled( !disable );
        if ( owner.offsetXSpinner != null ) owner.offsetXSpinner.setEnabled( !disable );
        if ( owner.scaleXSpinner != null ) owner.scaleXSpinner.setEnabled( !disable );
        if ( owner.offsetYSpinner != null) owner.offsetYSpinner.setEnabled( !disable );
		if ( owner.scaleYSpinner != null) owner.scaleYSpinner.setEnabled( !disable );
		if ( owner.alignCombo != null) owner.alignCombo.setEnabled( !disable );
        if ( owner.mirrorCombo != null ) owner.mirrorCombo.setEnabled( !disable );
	}
	/**
	 * 移除监听器并释放所有控件引用。
	 */
	protected void releaseControls() {
		// Removes editor listeners, the document listener, references and children before nulling
		// each owner field. The null checks make a second call do nothing.
		if ( owner.offsetXSpinner != null ) { owner.offsetXSpinner.getEditor().removeKeyListener( this );owner.offsetXSpinner.getEditor().removeFocusListener( this );owner.offsetXSpinner.removeDocumentListener();owner.offsetXSpinner.removeAll();owner.offsetXSpinner.clearReference();owner.offsetXSpinner=null; }
        if ( owner.scaleXSpinner != null ) { owner.scaleXSpinner.getEditor().removeKeyListener( this );owner.scaleXSpinner.getEditor().removeFocusListener( this );owner.scaleXSpinner.removeDocumentListener();owner.scaleXSpinner.clearReference();owner.scaleXSpinner.removeAll();owner.scaleXSpinner=null; }
		if ( owner.offsetYSpinner != null ) { owner.offsetYSpinner.getEditor().removeKeyListener( this );owner.offsetYSpinner.getEditor().removeFocusListener( this );owner.offsetYSpinner.removeDocumentListener();owner.offsetYSpinner.clearReference();owner.offsetYSpinner.removeAll();owner.offsetYSpinner=null; }
        if ( owner.scaleYSpinner != null ) { owner.scaleYSpinner.getEditor().removeKeyListener( this );owner.scaleYSpinner.getEditor().removeFocusListener( this );owner.scaleYSpinner.removeDocumentListener();owner.scaleYSpinner.clearReference();owner.scaleYSpinner.removeAll();owner.scaleYSpinner=null; }
        // The combo boxes are released through clearReference and removeAll before their fields
        // are nulled.
        if ( owner.alignCombo != null ) { owner.alignCombo.clearReference();owner.alignCombo.removeAll();owner.alignCombo=null; }
        if ( owner.mirrorCombo != null ) { owner.mirrorCombo.clearReference();owner.mirrorCombo.removeAll();owner.mirrorCombo=null; }
	}

	/**
	 * 组合框选择变化时应用设置，并把焦点交还编辑器或主视图。
	 * @param e ActionEvent
	 */
	public void actionPerformed( ActionEvent e ) {
		// Fires for either combo box. FlagB is set, and the style is stored and applied, only in
		// mode 2 with attributes and a target present and FillLinePanel not updating. In modes 0
		// and 1 a combo change records nothing here.
		final int type = UiState.getAnchorX();
		final StyleAttributes attr = FormatUtil.getStyleAttributes( owner.control );
		if ( attr != null && !FillLinePanel.isUpdating() && owner.target!=null && type == 2 ) {
            UiState.setFlagB( true );
		}
		if ( attr != null && !FillLinePanel.isUpdating() && owner.target!=null && type == 2 ) {
			owner.storeSettings( attr );
			FormatUtil.applyStyleAttributes( owner.control, attr );
		}
		// Focus goes to the active text editor if EditorHelper finds one; otherwise the main view
		// restores its focus. Either way the combo does not keep keyboard focus after a choice.
		final TextEditor textEditor = EditorHelper.getActiveEditor( owner.control );
		if( textEditor!=null ){
			textEditor.requestFocusInWindow();
		} else owner.control.getMainView().restoreFocus();
	}

    public void keyPressed( KeyEvent e ) {
        final int keyCode = e.getKeyCode();
        final Object o = e.getSource();
        // Only Enter is handled: the focused editor's spinner passes its current value back
        // through setValue. The comparisons dereference all four spinners, so they must not have
        // been released.
        if ( keyCode == KeyEvent.VK_ENTER ) {
            if ( o == owner.offsetXSpinner.getEditor() ) {
                owner.offsetXSpinner.setValue( owner.offsetXSpinner.getValue() );
            } else if ( o == owner.offsetYSpinner.getEditor() ) {
                owner.offsetYSpinner.setValue( owner.offsetYSpinner.getValue() );
            } else if ( o == owner.scaleXSpinner.getEditor() ) {
                owner.scaleXSpinner.setValue( owner.scaleXSpinner.getValue() );
            } else if ( o == owner.scaleYSpinner.getEditor() ) {
                owner.scaleYSpinner.setValue( owner.scaleYSpinner.getValue() );
            }
        }
    }

    /**
     * Only keyPressed and focusLost react; the other key and focus callbacks are empty.
     */
    public void keyReleased( KeyEvent e ) {}
    public void keyTyped( KeyEvent e ) {}

    public void focusGained( FocusEvent e ) {}

    public void focusLost( FocusEvent e ) {
        final Object o = e.getSource();
        // Unlike the offset panel, this runs in every mode. Only a spinner whose getErrorType() is
        // 0 is re-set; erroneous text is left as typed.
        if ( o == owner.offsetXSpinner.getEditor() && owner.offsetXSpinner.getErrorType() == 0 ) {
            owner.offsetXSpinner.setValue( owner.offsetXSpinner.getValue() );
        } else if ( o == owner.offsetYSpinner.getEditor() && owner.offsetYSpinner.getErrorType() == 0 ) {
            owner.offsetYSpinner.setValue( owner.offsetYSpinner.getValue() );
        } else if ( o == owner.scaleXSpinner.getEditor() && owner.scaleXSpinner.getErrorType() == 0 ) {
            owner.scaleXSpinner.setValue( owner.scaleXSpinner.getValue() );
        } else if ( o == owner.scaleYSpinner.getEditor() && owner.scaleYSpinner.getErrorType() == 0 ) {
            owner.scaleYSpinner.setValue( owner.scaleYSpinner.getValue() );
        }
    }
    /**
     * Owning TexturePanel, fixed at construction; it holds every control, item array and stored
     * tile value that this panel uses.
     */
    final TexturePanel owner;
}
