/*
 * Menu items recycled through a static pool of at most 25 instances shared by all callers. obtain
 * pops the last pooled item and resets its masks, flags, font, foreground, text, mnemonic and
 * selection, and sets the icon only when one is given; with an empty pool it constructs a new
 * item. createWithTip builds on obtain to add a mnemonic, an order value and a tooltip. recycle
 * pushes an item back only when it is exactly this class, the pool has room and mask bit 268435456
 * is clear.
 */
package app.filter.dialog;

import emo.ebeans.EMenuItem;
import emo.ebeans.FilterMenuItemUI;

class PooledMenuItem extends EMenuItem {
    protected static int poolSize;
    protected static PooledMenuItem[] pool;
    public PooledMenuItem(String name, Object icon, int masks, int type){
        super(name, icon, masks, type);
    }

    public static PooledMenuItem obtain(String text, Object icon, int mask, int type) {
        PooledMenuItem item;
        // Every item returned by obtain carries bit 1073741824 in its type.
        type = type | 1073741824;
        if(poolSize > 0) {
            // The pool is used as a stack: the count is decremented first, then that slot is
            // cleared so the array no longer holds the item.
            item = PooledMenuItem.pool[--PooledMenuItem.poolSize];
            PooledMenuItem.pool[PooledMenuItem.poolSize] = null;
            item.masks = mask;
            item.flag = type;
            item.type = 0;
            item.setArmed(false);
            item.preferredMenuSize = 0;
            if(item.isFontSet()) {
                item.setFont(null);
            }

            if(item.isForegroundSet()) {
                item.setForeground(null);
            }

            item.setText(text);
            if(icon != null) {
                item.setIcons(icon);
            }

            item.setMnemonic(0);
            item.setSelected(false);
            item.exFlag = 0;
            // A disabled pooled item is re-enabled here only when bit 131072 is set in the type.
            if((type & 131072) != 0 && !item.isEnabled()) {
                item.setEnabled(true);
            }
        }else{
            item = new PooledMenuItem(text, icon, mask, type);
        }
        return item;
    }
    public static PooledMenuItem createWithTip(String text, Object icon, String tip, int order, int mask, int type){
        if(text != null) {
            type |= 256;
            // Any item with text gets bit 256; with bit 8 set and no tip given, the text itself
            // becomes the tooltip.
            if(tip == null && (type & 8) != 0) {
                tip = text;
            }
        }

        PooledMenuItem item = obtain(text, icon, mask, type);
        if(!item.isEnabled()) {
            item.setEnabled(true);
        }

        // The low byte of order is the mnemonic and the higher bits are the order value: 0x0341
        // gives mnemonic 0x41 and order 3.
        if ((byte) order != 0) {
            item.setMnemonic((byte) order);
        }
        item.order = order >> 8;
        if (tip != null) {
            item.setToolTipText(tip);
        }

        return item;
    }

    public void updateUI() {
        this.setUI(new FilterMenuItemUI());
    }

    // Puts plain items back into a small pool for reuse by obtain().
    public void recycle() {
        super.recycle();
        if(this.getClass() == PooledMenuItem.class && PooledMenuItem.poolSize < 25) {
            if ((this.masks & 268435456) != 0) {
                return;
            }
            // The pool array is created on first recycle with 25 slots.
            if (PooledMenuItem.pool == null) {
                PooledMenuItem.pool = new PooledMenuItem[25];
                PooledMenuItem.poolSize = 0;
            }

            PooledMenuItem.pool[PooledMenuItem.poolSize++] = this;
            // The icon is cleared so a pooled item does not keep it.
            if(this.getIcon() != null) {
                super.setIcon(null);
            }
        }
    }
}
