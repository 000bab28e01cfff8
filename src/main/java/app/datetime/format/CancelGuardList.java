/*
 * List that ignores double-clicks while its owner dialog's OK button is the same object as its
 * cancel button.
 */
package app.datetime.format;

import emo.ebeans.EList;

import java.awt.event.MouseEvent;

import javax.swing.ListModel;

class CancelGuardList extends EList
{

	final DocDomainDialog owner;


	public CancelGuardList(DocDomainDialog p, ListModel model,
			int width, int height, boolean flag)
	{
		super( model, width, height, flag );
		owner = p;
	}


	/*
	 * 确定按钮即为取消按钮时，忽略双击
	 */
	protected void processMouseEvent( MouseEvent e )
	{
		// Only a double-click in that state is swallowed; every other mouse event is handled
		// normally.
		if( e.getID() == MouseEvent.MOUSE_CLICKED
				&& e.getClickCount() == 2
				&& ( owner.getOkButton() == ( (DocDomainDialog)( owner ) ).cancel ) )
			;
		else
			super.processMouseEvent( e );
	}
}
