/*
 * Keeps up to 25 recycled menu items in a static pool shared by the class. recycle pushes an item,
 * and obtain pops the latest one and resets its state, or constructs a new item when the pool is
 * empty. createItem builds on obtain and adds a mnemonic, an order and a tooltip.
 */
package emo.system;

import emo.ebeans.EMenuItem;

import java.awt.Graphics;

/**
 * 复用的菜单项.<br>
 *
 */
class PooledMenuItem extends EMenuItem
{
	protected static int poolSize;
	protected static PooledMenuItem[] pool;
	
	public PooledMenuItem(String text, Object icon, int mask, int flags)
    {
		super(text, icon, mask, flags);
	}

	public static PooledMenuItem obtain(String text, Object icon, int mask, int flags)
    {
		if(poolSize > 0)
		{
			PooledMenuItem item = pool[--poolSize];
			// Clearing the slot keeps the pool from referencing an item already handed out.
			pool[poolSize] = null;

			item.masks = mask;
			item.flag = flags;
			item.type = 0;
			item.setArmed(false);
			item.preferredMenuSize = 0;

			if(item.isFontSet())
			  item.setFont(null);
			if(item.isForegroundSet())
			  item.setForeground(null);

			item.setText(text);
			if(icon != null)
			  item.setIcons(icon);

			item.setMnemonic(0);
			item.setSelected(false);
			item.exFlag = 2097152;

			if((flags & 0x20000) != 0 && !item.isEnabled())
			  item.setEnabled(true);

			return item;
        }
		return new PooledMenuItem(text, icon, mask, flags);
	}

	public static PooledMenuItem createItem(String text, Object icon, String tip, int shortcut, int masks, int flags)
    {
		if(text != null)
        {
			// Flag 0x100 is what makes PooledMenuItemUI read the text.
			flags |= 0x100;
			if(tip == null && (flags & 8) != 0)
			  tip = text;
        }
		PooledMenuItem item = obtain(text, icon, masks, flags);

		if(!item.isEnabled())
		  item.setEnabled(true);

		// The low byte of shortcut is the mnemonic and the bits from 16 up are the order: 0x30041
		// gives mnemonic 0x41 and order 3.
		byte key = (byte)shortcut;
		if(key != 0)
		  item.setMnemonic(key);

		item.order = shortcut >> 16;
		if(tip != null)
		  item.setToolTipText(tip);

		return item;
	}

	@Override
	public void updateUI()
    {
		setUI(new PooledMenuItemUI());
	}

	@Override
    public void recycle()
    {
		super.recycle();
		
		// Only exact PooledMenuItem instances are pooled; a full pool of 25 leaves the item out.
		if(getClass() == PooledMenuItem.class && poolSize < 25)
		{
			if((masks & 0x10000000) != 0)
			  return;

			if(pool == null)
			{
				pool = new PooledMenuItem[25];
				poolSize = 0;
			}
			pool[poolSize++] = this;

			if(getIcon() != null)
			  super.setIcon(null);
		}
	}

	@Override
    protected void paintBorder(Graphics g)
    {
		
	}
}
