/*
 * Builds four percentage spinners for the left, right, up and down offsets inside a null-layout
 * panel. Every label and spinner is stored on the owning TexturePanel, and each spinner is seeded
 * from the owner's matching float field. The panel listens for key and focus events on each
 * spinner's editor, and spinner changes arrive in stateChanged. There, mode 2 from
 * UiState.getAnchorX() stores and applies style attributes at once, while modes 0 and 1 call
 * applySelection on a dirty owner and copy the source spinner's value back. releaseControls undoes
 * the listener wiring and nulls the owner's spinner fields; resizeControls and the key and focus
 * handlers dereference those fields without null checks.
 */
package app.shape.fill2;

import emo.ebeans.EBeanUtilities;
import app.fill2.SizeConstants;
import app.fill2.FillLinePanel;
import app.fill2.UiState;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import app.align.StyleAttributes;

import app.ui.toolbar.ComboSizes;

import app.dialog.line.widget.SwingUtils;

import app.quaverio.format.FormatUtil;

import ui.LayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 纹理填充面板中的偏移设置：向左/向右/向上/向下偏移四个百分比微调框。
 *
 * 由 TexturePanel 创建，控件及其取值都保存在 TexturePanel 中。
 */
public class ActionTarget2 extends EPanel implements ChangeListener, KeyListener, FocusListener {

	/**
	 * Takes the TexturePanel that will hold every control this panel creates, and builds the
	 * controls at once.
	 */
	public ActionTarget2( TexturePanel p ) {
		super();
        this.owner = p;
		// The owner must already be assigned here, because buildControls writes each control into
		// the owner's fields and reads the owner's stored offsets.
		buildControls();
	}
	/**
	 * 构建并布局面板中的标签与微调框。
	 */
	@SuppressWarnings("unused")
	private void buildControls() {
		// With a null layout every control sits at explicit coordinates, so resizeControls has to
		// move the spinners by hand when the width changes.
		setLayout( null );
		FontMetrics fm = getFontMetrics( UIConstants.FONT );
		int left = LayoutMetrics.gap + LayoutMetrics.indent;
		int cy = 0;
		// rightG is the right edge shared by all four spinners; each spinner's x is rightG minus
		// SizeConstants.spinnerWidth, so their right sides line up.
		final int rightG = ComboSizes.contentSize - LayoutMetrics.rightMargin;

		String[] leftLabels = { "向左偏移(L)", "向上偏移(O)" };
		int labelWidth = SwingUtils.maxStringWidth( leftLabels, fm, 0 ) + LayoutMetrics.gap * 2;
		String[] rightLabels = { "向右偏移(H)", "向下偏移(M)" };
		int leaderWidth = SwingUtils.maxStringWidth( rightLabels, fm, 0 ) + LayoutMetrics.gap * 2;
		// y of the first row. Each later row adds LayoutMetrics.rowHeight, and each spinner is
		// placed LayoutMetrics.fieldYOffset above its label's y.
		int xl = cy + ( LayoutMetrics.rowTop - LayoutMetrics.rowOffset );

		owner.leftOffsetLabel = new ELabel( "向左偏移(L)", 'L' );
		owner.leftOffsetLabel.added( this, left, xl );

		// Starts at 0.0 with a step of 1.0, two decimals and a % suffix; the panel itself is
		// handed in as the last argument.
		owner.leftOffsetSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth, 2, "%", this );
		// The range runs from -100000 to 100000 percent, so negative offsets are legal. That is
		// why stateChanged lets an editor holding only "-" pass while a negative number is being
		// typed.
		owner.leftOffsetSpinner.setLimit( -100000.0, 100000.0, true, false, 0.0d );
		owner.leftOffsetSpinner.enableCheck();
		owner.leftOffsetSpinner.enableBlank();
		// Key and focus listeners go on the editor rather than the spinner, so keyPressed and
		// focusLost compare the event source with getEditor().
		owner.leftOffsetSpinner.getEditor().addKeyListener( this );
		owner.leftOffsetSpinner.getEditor().addFocusListener( this );
		owner.leftOffsetSpinner.addDocumentListener();
		// Shows the owner's last recorded left offset; the other three spinners are seeded the
		// same way from their own fields.
		owner.leftOffsetSpinner.setValue( owner.leftOffset );
		EBeanUtilities.added( owner.leftOffsetSpinner, this, rightG - SizeConstants.spinnerWidth, xl - LayoutMetrics.fieldYOffset, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
		// Moves down one row, so the four rows stack at rowHeight intervals in the order left,
		// right, up, down.
		xl += LayoutMetrics.rowHeight;

		owner.rightOffsetLabel = new ELabel( "向右偏移(H)", 'H' );
		owner.rightOffsetLabel.added( this, left, xl );

		owner.rightOffsetSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth, 2, "%", this );
		owner.rightOffsetSpinner.setLimit( -100000.0, 100000.0, true, false, 0.0d );
		owner.rightOffsetSpinner.enableCheck();
		owner.rightOffsetSpinner.enableBlank();
		owner.rightOffsetSpinner.getEditor().addKeyListener( this );
		owner.rightOffsetSpinner.getEditor().addFocusListener( this );
		owner.rightOffsetSpinner.addDocumentListener();
		owner.rightOffsetSpinner.setValue( owner.rightOffset );
		EBeanUtilities.added( owner.rightOffsetSpinner, this, rightG - SizeConstants.spinnerWidth, xl - LayoutMetrics.fieldYOffset, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
		xl += LayoutMetrics.rowHeight;

			owner.upOffsetLabel = new ELabel( "向上偏移(O)", 'O' );
			owner.upOffsetLabel.added( this, left, xl );

			owner.upOffsetSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth, 2, "%", this );
			owner.upOffsetSpinner.setLimit( -100000.0, 100000.0, true, false, 0.0 );
			owner.upOffsetSpinner.enableCheck();
			owner.upOffsetSpinner.enableBlank();
			owner.upOffsetSpinner.getEditor().addKeyListener( this );
			owner.upOffsetSpinner.getEditor().addFocusListener( this );
			owner.upOffsetSpinner.addDocumentListener();
			owner.upOffsetSpinner.setValue( owner.upOffset );
			EBeanUtilities.added( owner.upOffsetSpinner, this, rightG - SizeConstants.spinnerWidth, xl - LayoutMetrics.fieldYOffset, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
			xl += LayoutMetrics.rowHeight;

            owner.downOffsetLabel = new ELabel( "向下偏移(M)", 'M' );
            owner.downOffsetLabel.added( this, left, xl );

            owner.downOffsetSpinner = new ESpinner( 0.0, 1.0, LayoutMetrics.fieldWidth, 2, "%", this );
            owner.downOffsetSpinner.setLimit( -100000.0, 100000.0, true, false, 0.0 );
            owner.downOffsetSpinner.enableCheck();
            owner.downOffsetSpinner.enableBlank();
            owner.downOffsetSpinner.getEditor().addKeyListener( this );
            owner.downOffsetSpinner.getEditor().addFocusListener( this );
            owner.downOffsetSpinner.addDocumentListener();
            owner.downOffsetSpinner.setValue( owner.downOffset );
            EBeanUtilities.added( owner.downOffsetSpinner, this, rightG - SizeConstants.spinnerWidth, xl - LayoutMetrics.fieldYOffset, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
        // The height stays fixed at baseHeight plus fieldWidth; later only resizeControls changes
        // the width.
        setSize( ComboSizes.dialogWidth - LayoutMetrics.gap - LayoutMetrics.edgeMargin, ComboSizes.baseHeight + LayoutMetrics.fieldWidth );
	}

	/**
	 * 根据新的容器宽度调整微调框位置。
	 * @param newWidth 新的容器宽度（像素）
	 */
	public void resizeControls( int newWidth ) {
        // Keeps the current height; only the panel width and the spinners' x positions change.
        setSize( newWidth, this.getHeight() );
		// All four spinners move to the new width minus a DPI-scaled inset and keep their own y.
		// Unlike buildControls, this x is not reduced by the spinner width.
		int rightG = newWidth - UIConstants.DPIAdjust(179);
		EBeanUtilities.setBounds( owner.leftOffsetSpinner, this, rightG, owner.leftOffsetSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
        EBeanUtilities.setBounds( owner.rightOffsetSpinner, this, rightG, owner.rightOffsetSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
            EBeanUtilities.setBounds( owner.upOffsetSpinner, this, rightG, owner.upOffsetSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
            EBeanUtilities.setBounds( owner.downOffsetSpinner, this, rightG, owner.downOffsetSpinner.getY(), SizeConstants.spinnerWidth, SizeConstants.spinnerHeight );
	}

	/**
	 * 处理微调框数值变化：校验输入，满足条件时应用设置并记录新值。
	 * @param e ChangeEvent
	 */
	public void stateChanged( ChangeEvent e ) {
        // Clears suppressEvents and sets FlagB at entry. An error exit below sets FlagB back to
        // false and sets FlagA, while a normal pass ends with suppressEvents false.
        owner.suppressEvents = false;
		UiState.setFlagB(true);
		StyleAttributes attr = FormatUtil.getStyleAttributes( owner.control );
		int type = UiState.getAnchorX();
		// In mode 2 the whole style is stored and applied immediately for any source, but only
		// when style attributes and a target exist and FillLinePanel is not mid-update. Modes 0
		// and 1 are handled at the end of the method instead.
		if ( attr != null && owner.target != null && type == 2 && FillLinePanel.isUpdating() == false ) {
			owner.storeSettings( attr );
			FormatUtil.applyStyleAttributes( owner.control, attr );
		}
		final Object object = e.getSource();

		// 输入有误（单独的负号除外）时提示错误并中止
		if ( object == owner.leftOffsetSpinner ) {
			// Any nonzero error type blocks the change unless the editor text is exactly "-". For
			// example, typing "-5" passes through a lone "-" without raising an error popup.
			int errorType = owner.leftOffsetSpinner.getErrorType();
			if ( errorType != 0 && !owner.leftOffsetSpinner.getEditor().getText().equals( "-" ) ) {
				owner.leftOffsetSpinner.showError( errorType );
				UiState.setFlagB( false );
				UiState.setFlagA( true );
				return;
			}
		} else if ( object == owner.rightOffsetSpinner ) {
			int errorType = owner.rightOffsetSpinner.getErrorType();
			if ( errorType != 0 && !owner.rightOffsetSpinner.getEditor().getText().equals( "-" ) ) {
				owner.rightOffsetSpinner.showError( errorType );
				UiState.setFlagB( false );
				UiState.setFlagA( true );
				return;
			}
        } else if ( object == owner.upOffsetSpinner ) {
            int errorType = owner.upOffsetSpinner.getErrorType();
            if ( errorType != 0 && !owner.upOffsetSpinner.getEditor().getText().equals( "-" ) ) {
                owner.upOffsetSpinner.showError( errorType );
                UiState.setFlagB( false );
                UiState.setFlagA( true );
                return;
            }
        } else if ( object == owner.downOffsetSpinner ) {
            int errorType = owner.downOffsetSpinner.getErrorType();
            if ( errorType != 0 && !owner.downOffsetSpinner.getEditor().getText().equals( "-" ) ) {
                owner.downOffsetSpinner.showError( errorType );
                UiState.setFlagB( false );
                UiState.setFlagA( true );
                return;
            }
        }
		// suppressEvents is raised only for events from the four spinners, and it stays true
		// through applySelection and the field writes below.
		if ( object == owner.leftOffsetSpinner || object == owner.rightOffsetSpinner || object == owner.upOffsetSpinner || object == owner.downOffsetSpinner ) { owner.suppressEvents = true; }

		// Without a target that has content nothing is recorded, and the owner's offset fields
		// keep their previous values.
		if ( owner.target != null && owner.target.content != null ) {
			// 模式 0/1 下有改动时先应用设置，再记录触发控件的新值
			if ( type == 0 || type == 1 ) {
				// Example: in mode 1 with a dirty owner, setting the left spinner to 12.5 first
				// runs applySelection, then stores 12.5f in owner.leftOffset. If the owner is not
				// dirty, nothing is recorded.
				if ( owner.isDirty() ) {
					owner.applySelection();
					if ( object == owner.leftOffsetSpinner ) {
						// getValue is narrowed to float to fit the owner's field; each if matches
						// only the spinner that fired.
						owner.leftOffset = (float) owner.leftOffsetSpinner.getValue();
					}
					if ( object == owner.rightOffsetSpinner ) {
						owner.rightOffset = (float) owner.rightOffsetSpinner.getValue();
					}
					if ( object == owner.upOffsetSpinner ) {
						owner.upOffset = (float) owner.upOffsetSpinner.getValue();
					}
					if ( object == owner.downOffsetSpinner ) {
						owner.downOffset = (float) owner.downOffsetSpinner.getValue();
					}
				}
			}
		}
        owner.suppressEvents = false;
	}


	/**
	 * 设置控件是否可用。
	 * @param disable true=禁用所有控件，false=全部可用
	 */
	public void setControlsEnabled( boolean disable ) {
        // The parameter means disable, so each control receives its negation. Labels are used
        // without a null check, while spinners are skipped once releaseControls has nulled them.
        owner.rightOffsetLabel.setEnabled( !disable );
        owner.leftOffsetLabel.setEnabled( !disable );
        owner.upOffsetLabel.setEnabled( !disable );
        owner.downOffsetLabel.setEnabled( !disable );
        if ( owner.leftOffsetSpinner != null ) owner.leftOffsetSpinner.setEnabled( !disable );
		if ( owner.rightOffsetSpinner != null ) owner.rightOffsetSpinner.setEnabled( !disable );
        if ( owner.upOffsetSpinner != null ) owner.upOffsetSpinner.setEnabled( !disable );
        if ( owner.downOffsetSpinner != null ) owner.downOffsetSpinner.setEnabled( !disable );
	}

    /**
     * 移除监听器并释放所有控件引用。
     */
    protected void releaseControls() {
        // For each spinner, the editor listeners, document listener, references and children are
        // removed before the owner field is set to null. The null checks make a repeated call do
        // nothing.
        if ( owner.leftOffsetSpinner != null ) { owner.leftOffsetSpinner.getEditor().removeKeyListener( this );owner.leftOffsetSpinner.getEditor().removeFocusListener( this );owner.leftOffsetSpinner.removeDocumentListener();owner.leftOffsetSpinner.clearReference();owner.leftOffsetSpinner.removeAll();owner.leftOffsetSpinner=null; }
        if ( owner.rightOffsetSpinner != null ) { owner.rightOffsetSpinner.getEditor().removeKeyListener( this );owner.rightOffsetSpinner.getEditor().removeFocusListener( this );owner.rightOffsetSpinner.removeDocumentListener();owner.rightOffsetSpinner.clearReference();owner.rightOffsetSpinner.removeAll();owner.rightOffsetSpinner=null; }
        if ( owner.upOffsetSpinner != null ) { owner.upOffsetSpinner.getEditor().removeKeyListener( this );owner.upOffsetSpinner.getEditor().removeFocusListener( this );owner.upOffsetSpinner.removeDocumentListener();owner.upOffsetSpinner.clearReference();owner.upOffsetSpinner.removeAll();owner.upOffsetSpinner=null; }
        if ( owner.downOffsetSpinner != null ) { owner.downOffsetSpinner.getEditor().removeKeyListener( this );owner.downOffsetSpinner.getEditor().removeFocusListener( this );owner.downOffsetSpinner.removeDocumentListener();owner.downOffsetSpinner.clearReference();owner.downOffsetSpinner.removeAll();owner.downOffsetSpinner=null; }
    }

    public void keyPressed( KeyEvent e ) {
        final int keyCode = e.getKeyCode();
        final Object o = e.getSource();
        // Only Enter is handled: the focused editor's spinner has its current value passed back
        // through setValue.
        if ( keyCode == KeyEvent.VK_ENTER ) {
            // Every comparison dereferences the owner's spinners, so this handler expects
            // releaseControls not to have run.
            if ( o == owner.leftOffsetSpinner.getEditor() ) {
                owner.leftOffsetSpinner.setValue( owner.leftOffsetSpinner.getValue() );
            } else if ( o == owner.rightOffsetSpinner.getEditor() ) {
                owner.rightOffsetSpinner.setValue( owner.rightOffsetSpinner.getValue() );
            } else if ( o == owner.upOffsetSpinner.getEditor() ) {
                owner.upOffsetSpinner.setValue( owner.upOffsetSpinner.getValue() );
            } else if ( o == owner.downOffsetSpinner.getEditor() ) {
                owner.downOffsetSpinner.setValue( owner.downOffsetSpinner.getValue() );
            }
        }
    }

    /**
     * Only keyPressed and focusLost do anything; the remaining key and focus callbacks are left
     * empty.
     */
    public void keyReleased( KeyEvent e ) {}
    public void keyTyped( KeyEvent e ) {}

    public void focusGained( FocusEvent e ) {}

    public void focusLost( FocusEvent e ) {
        final Object o = e.getSource();
        int type = UiState.getAnchorX();
        // On focus loss the value is re-set only in modes 0 and 1, and only when the spinner
        // reports no error, so invalid text is left in place.
        if ( type == 0 || type == 1 ) {
            if ( o == owner.leftOffsetSpinner.getEditor() && owner.leftOffsetSpinner.getErrorType() == 0 ) {
                owner.leftOffsetSpinner.setValue( owner.leftOffsetSpinner.getValue() );
            } else if ( o == owner.rightOffsetSpinner.getEditor() && owner.rightOffsetSpinner.getErrorType() == 0 ) {
                owner.rightOffsetSpinner.setValue( owner.rightOffsetSpinner.getValue() );
            } else if ( o == owner.upOffsetSpinner.getEditor() && owner.upOffsetSpinner.getErrorType() == 0 ) {
                owner.upOffsetSpinner.setValue( owner.upOffsetSpinner.getValue() );
            } else if ( o == owner.downOffsetSpinner.getEditor() && owner.downOffsetSpinner.getErrorType() == 0 ) {
                owner.downOffsetSpinner.setValue( owner.downOffsetSpinner.getValue() );
            }
        }
    }
    /**
     * Owning TexturePanel, fixed at construction; it holds every control and stored offset that
     * this panel reads and writes.
     */
    final TexturePanel owner;

}
