/*
 * Floating button placed at the end of a tagged bookmark mark in a DocumentPane. Clicking it opens
 * a menu of the mark's tags, and picking one passes that text to FormatController.applyFormat for
 * the mark. The panel lives in its own JWindow owned by the view's window, and visibility and size
 * calls are redirected to that window. showAtFocus finds the mark under the caret, stores it in
 * currentRange of the pane's overlay popup (creating the popup on demand), and shows or hides the
 * window; showMenu and actionPerformed later read currentRange.
 */
package app.datetime.format;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPopupMenu;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.editor.input.FormatController;
import app.editor.input.DocumentPane;
import app.mark.BookmarkManager;
import app.ui.shape.ShapeElement;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class FormatPopup extends JPanel implements ActionListener
{

	private AppContext2 app;
	private DocumentPane view;
	private EButton button;
	private JWindow window;
	private EButtonMenu menuButton;
	/**
	 * The mark the button currently serves; showAtFocus sets it to null when it hides the popup.
	 */
	private ShapeElement currentRange;


	public FormatPopup(DocumentPane view)
	{
		super( null );

		this.view = view;

		window = new JWindow( SwingUtilities.getWindowAncestor( view ) );
		window.getContentPane().add( this );
		// The window is not focusable, so showing it leaves keyboard focus in the document.
		window.setFocusable( false );
		// Because setSize swaps its arguments, this makes the window 15 wide and 22 tall after DPI
		// scaling, matching the button's bounds.
		setSize( UIConstants.DPIAdjust( 22 ), UIConstants.DPIAdjust( 15 ) );

		button = new EButton();
		button.setIcon( ImageLoader.getCachedIcon( 5344, true ) );
		button.addActionListener( this );
		button.setFocusable( false );
		button.setBounds( 0, 0, UIConstants.DPIAdjust( 15 ), UIConstants.DPIAdjust( 22 ) );
		this.add( button );
	}


	private void showMenu()
	{
		EMenuItem item;
		int styleFlag = 0x4003;

		EPopupMenu menu = new EPopupMenu();
		String[] tags = currentRange.getTags( view.getDocument() );
		FormatPopup popup = view.getOverlayPanel();
		// With no tags, the pane's overlay window is hidden; that is this window when this popup
		// is the view's overlay.
		if( tags == null )
		{
			popup.window.setVisible( false );
			return;
		}
		for( String formatTag : tags )
		{
			item = new EMenuItem( formatTag, null, 0, styleFlag );
			item.addActionListener( this );
			item.order = 0;
			menu.add( item );
		}
		// 菜单右端与按钮右端对齐
		int menuWidth = Math.max( (int)menu.getPreferredSize().getWidth(),
				85 );

		// An x of 15 minus the menu width lines the menu's right edge up with the button's right
		// edge. The width is at least 85: a preferred width of 120 gives x -105, and one of 60 is
		// raised to 85, giving x -70.
		menu.show( window, 15 - menuWidth, 20 );
	}


	/**
	 * Handle the action event.
	 */
	public void actionPerformed( ActionEvent e )
	{
		Object source = e.getSource();
		// The button opens the menu; any menu item applies its own text to currentRange through
		// the view's controller.
		if( source == button )
			showMenu();
		else if( source instanceof EMenuItem )
		{
			FormatController controller = (FormatController)( view.getController() );
			controller.applyFormat( view, currentRange,
					( (EMenuItem)source ).getText() );
		}
	}


	public static void showAtFocus(DocumentPane view)
	{

		// With a non-empty selection while the view has focus, the popup is left exactly as it is.
		if( ( view.getSelectionStart() != view.getSelectionEnd() )
				&& view.hasFocus() )
			return;

		BookmarkManager block = (BookmarkManager)( view.getDocument().getHandler( 23 ) );

		ShapeElement current = block.findMarkAt( view.getSelectionStart() );
		FormatPopup popup = view.getOverlayPanel();
		// With no mark, or a mark without tags, an existing popup is hidden and its currentRange
		// cleared; a popup with no currentRange is left alone.
		if( current == null || !current.hasTags( view.getDocument() ) )
		{
			if( popup != null && popup.currentRange != null )
			{
				popup.currentRange = null;
				popup.window.setVisible( false );
			}
			return;
		}
		// The popup is created only once a tagged mark is found under the caret.
		if( popup == null )
			popup = view.createOverlayPanel();
		if( popup.currentRange == current
				&& !current.hasTags( view.getDocument() ) )
			return;
		popup.currentRange = current;

		Point p = view.getLocationOnScreen();
		// modelToView gives coordinates relative to the view, so the view's screen origin is added
		// to place the window at the mark's end.
		Rectangle rect = view.modelToView( current.readEnd( view.getDocument() ), true );
		// rect 相对于视图，需要加上视图的屏幕位置
		popup.window.setLocation( (int)( rect.getX() + p.getX() ),
				(int)( rect.getY() + p.getY() ) );
		Rectangle r = view.getVisibleRect();
		rect.width = 1;// 标记结束处对应字符的矩形，宽度按1计算
		// Shown only while a 1-pixel-wide slice at the mark's end lies fully inside the visible
		// rectangle, so scrolling that end out of view hides the button.
		if( r.contains( rect ) )
		{
			popup.window.setVisible( true );
		}
		else
		{
			popup.window.setVisible( false );
		}
	}


	public static void showAtPosition(DocumentPane view, long pos)
	{
		// Does nothing without an existing popup. Unlike showAtFocus, it neither checks visibility
		// in the viewport nor changes currentRange.
		FormatPopup popup = view.getOverlayPanel();
		if( popup == null )
			return;
		Point p = view.getLocationOnScreen();
		Rectangle rect = view.modelToView( pos, true );
		popup.window.setLocation( (int)( rect.getX() + p.getX() ),
				(int)( rect.getY() + p.getY() ) );
		popup.window.setVisible( true );
	}


	public ShapeElement getCurrentRange()
	{
		return currentRange;
	}


	public void setCurrentRange( ShapeElement newCurrentRange )
	{
		currentRange = newCurrentRange;
	}


	public void setVisible( boolean flag )
	{
		// The window is touched only when its state differs; after release the window is null and
		// calls are ignored.
		if( window != null )
		{
			if( flag != window.isVisible() )
				window.setVisible( flag );
		}
	}


	public boolean isVisible()
	{
		if( window != null )
			return window.isVisible();
		// After release, this falls back to the panel's own visibility flag.
		return super.isVisible();
	}


	public void setSize( int x, int y )
	{
		// The first argument becomes the height and the second the width, so setSize(22, 15)
		// yields a window 15 wide by 22 tall.
		window.setSize( y, x );
		window.validate();
	}


	public void release()
	{
		// Detaches the listener and disposes the window, then nulls both so later visibility and
		// release calls skip them.
		if( button != null )
		{
			button.removeActionListener( this );
			button = null;
		}
		if( window != null )
		{
			window.dispose();
			window = null;
		}
		EBeanUtilities.clearComponent( this );
	}
}
