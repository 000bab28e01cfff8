/*
 * Popup shown below a UserButton, or above it when space below is short, and painted as a box with
 * a small arrow pointing at the button. showAt computes the screen position, the arrow offset and
 * the outline polygon. paintComponent draws that polygon, and contains uses the same shape to
 * exclude the area beside the arrow. addImpl doubles as an event hook that closes the popup on
 * events aimed at the owner, on outside mouse events and on Escape.
 */
package app.cloud.account;

import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;
import emo.ebeans.InstantBar;
import emo.ebeans.PaintGraphics;
import emo.ebeans.ScreenUtil;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ArrowPopup extends InstantBar
{
	private static final int ARROW_INSET = 5;
	private static final int ARROW_BASE = 6;
	private AppContext2 app;
	private int[] xPoints;
	private int[] yPoints;
	private int arrowX;
	private boolean flipped;
	private UserButton owner;

	public ArrowPopup(UserButton paramUserButton, AppContext2 paramAppContext2, int paramInt)
	{
		// The same test on app.i and app.j chooses the style flag here and the outline colour in
		// paintComponent.
		super(-1, paramInt | (paramAppContext2.i == null && paramAppContext2.j <= 0?1024:8192) |0x200);
		app = paramAppContext2;


		// 8 leaves room for the 6-pixel arrow plus 2 pixels; showAt moves this space to the bottom
		// when the popup flips.
		this.insets.top = 8;
		this.owner = paramUserButton;
		this.processor = paramAppContext2.ac;
	}

	/**
	 * paramInt1 gives the popup's right edge and paramInt2 the arrow tip, both as x offsets from
	 * the owner's left edge.
	 */
	public void showAt(int paramInt1, int paramInt2)
	{
		UserButton localUserButton = this.owner;
		Point localPoint = getLocationOnScreen(localUserButton);
		int i = localUserButton.getWidth();
		int j = localUserButton.getHeight();

		int k = ScreenUtil.getScreen(localPoint.x + i / 2, localPoint.y + j / 2);
		Rectangle localRectangle = ScreenUtil.getBounds(k);
		Insets localInsets = ScreenUtil.getScreenInsets(k | 0x4000, localUserButton);
		int m;
		int n;
		if (localInsets == null)
		{
			localInsets = new Insets(0, 0, 0, 0);

		}
		Dimension localDimension = getPreferredSize();
		m = localDimension.width;
		n = localDimension.height;
		int i2 = localPoint.x;
		int i3 = localPoint.y;

		// The right edge is clamped to the usable screen area first, then the left edge, so the
		// left clamp wins on a narrow screen.
		i2 += paramInt1;
		int i4 = localRectangle.x + localRectangle.width - localInsets.right;
		if (i2 > i4)
			i2 = i4;

		i2 -= m;
		if (i2 < localRectangle.x + localInsets.left)
			i2 = localRectangle.x + localInsets.left;

		// Arrow x relative to the popup, kept at least 5 pixels from each side so its 10-pixel
		// base stays inside. With the owner at x 500, offsets 40 and 20 and width 100, the left
		// edge is 440 and the arrow sits at 80.
		int i5 = localPoint.x + paramInt2 - i2;
		if (i5 < 5)
			i5 = 5;
		else if (i5 > m - 5)
			i5 = m - 5;

		this.arrowX = i5;

		// By default the popup starts 4 pixels above the owner's bottom edge, overlapping it.
		i3 += localUserButton.getHeight();
		i3 -= 4;

		int i6 = localRectangle.y + localRectangle.height - localInsets.bottom - i3;
		int i7 = localPoint.y + 4;
		this.xPoints = new int[] { i5, i5 + 5, m - 1, m - 1, 0, 0, i5 - 5 };
		// The popup flips only when it does not fit below and there is more room above than below;
		// the flipped box then ends 4 pixels below the owner's top.
		if ((n > i6) && (i7 - (localRectangle.y + localInsets.top) > i6))
		{
			this.flipped = true;
			i3 = i7 - n;
			this.insets.top = 2;
			this.insets.bottom = 8;
			int i8 = n - 6 - 1;
			// Seven points matching xPoints: the arrow tip, the arrow base corners and the box
			// corners. The literals 5 and 6 equal ARROW_INSET and ARROW_BASE.
			this.yPoints = new int[] { n - 1, i8, i8, 0, 0, i8, i8 };
		}
		else
		{
			this.yPoints = new int[] { 0, 6, 6, n - 1, n - 1, 6, 6 };
		}
		showPopup(localUserButton, i2, i3, false);
	}

	@Override
	protected void paintComponent(Graphics paramGraphics)
	{
		Graphics2D localGraphics2D = (Graphics2D)paramGraphics;

		Color localColor;

		// When app.j > 0 or app.i is set, a fixed 200x20 strip is painted at the top first: white
		// on the top bar and C2019_PE elsewhere.
		if (app.j > 0 || (app.i != null))
		{
			localColor = Color.white;
			if (!this.owner.isTopBar())
			{
				localColor = UIConstants.C2019_PE;
			}
			localGraphics2D.setColor(localColor);
			localGraphics2D.fillRect(0, 0, 200, 20);
		}

		localGraphics2D.setColor(Color.white);
		localGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		localGraphics2D.fillPolygon(this.xPoints, this.yPoints, this.xPoints.length);
		localGraphics2D.setColor(app.i == null && app.j <= 0  ? PaintGraphics.tabScheme : Color.lightGray);
		localGraphics2D.drawPolygon(this.xPoints, this.yPoints, this.xPoints.length);
		// Antialiasing is switched off again so that later painting on this Graphics is
		// unaffected.
		localGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	@Override
	public boolean contains(int paramInt1, int paramInt2)
	{
		// Mirroring y lets one test handle the arrow strip at either end.
		if (this.flipped)
			paramInt2 = getHeight() - paramInt2;

		// Points in the 6-pixel arrow strip that lie outside the arrow's base do not count as part
		// of the popup.
		if ((paramInt2 < 6) && ((paramInt1 <= this.arrowX - 5) || (paramInt1 >= this.arrowX + 5)))
			return false;
		return true;
	}

	@Override
	protected void addImpl(Component paramComponent, Object paramObject, int paramInt)
	{
		// A null component with an id other than 1004 means paramObject is an event and paramInt
		// is its id; anything else is a normal add.
		if ((paramComponent == null) && (paramInt != 1004))
			switch (paramInt)
			{

			case 201:
			case 209:
				// Events whose source lies inside the owner close the popup.
				if (EMenuSelectionManager.isChild(((AWTEvent)paramObject).getSource(), this.owner))
					close();
				break;
			case 100:
			case 101:
				if (EMenuSelectionManager.isChild(((AWTEvent)paramObject).getSource(), this.owner))
					close();
				break;
			case 501:
			case 507:
				// These mouse events are ignored while bit 0x2 of EShortcut.dialogState is set.
				if ((EShortcut.dialogState & 0x2) != 0)
					return;
				Component localComponent = (Component)((MouseEvent)paramObject).getSource();
				// Mouse events inside the popup or its child leave it open.
				if (((this.child != null) && (EMenuSelectionManager.isChild(this.child, localComponent))) || (EMenuSelectionManager.isChild(this, localComponent)))
					return;
				if (paramInt == 501)
				{
					close();
					// For id 501, owner.skipClick is also set when the event came from within the
					// owner.
					if (EMenuSelectionManager.isChild(this.owner, localComponent))
						this.owner.skipClick = true;
				}
				else if (!(localComponent instanceof Window))
					close();
				break;
			case 401:
				if ((EShortcut.dialogState & 0x2) != 0)
					return;

				KeyEvent localKeyEvent = (KeyEvent)paramObject;
				// Key code 27 is Escape.
				if (localKeyEvent.getKeyCode() == 27)
				{
					close();
				}

			}
		else
			super.addImpl(paramComponent, paramObject, paramInt);
	}
}
