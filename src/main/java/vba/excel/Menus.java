/*
 * Presents the top-level menus of one command bar as a collection. Counting and lookup read the
 * controls of bar, while adding creates a key item through the CommandBars model in bars and wraps
 * it in a new CommandBar and Menu. In ribbon view, add also places a matching control on bar.
 * Lookup maps a control back to a menu by turning the control's caption into a key for bars.
 */
package vba.excel;

import emo.ebeans.EBeanUtilities;

import app.ui.command.Entry;

import vba.office.AbstractApplication;
import vba.office.CommandBar;
import vba.office.CommandBarControl;
import vba.office.CommandBars;
import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

public class Menus extends OfficeBaseImpl {

    private static final short clsid = 2120;

    /**
     * Source of the command bar model used to create menus and to find a menu's CommandBar by
     * name.
     */
    private CommandBars bars;

    /**
     * Bar whose controls are the menus counted and looked up here.
     */
    private CommandBar bar;

    /**
     * Leaves bars and bar null, so getCount, add and item only work on an instance built with the
     * four-argument constructor.
     */
    public Menus(Object application, Object parent) {
        super(application, parent);
    }

    public Menus(Object application, Object parent, CommandBars commandbars, CommandBar commandbar) {
        super(application, parent);
        bars = commandbars;
        bar = commandbar;
    }

    public int getCount() {
        return (Integer) invoke(this, "getCountImpl", null, null);
    }

    public int getCountImpl() {
        writeLog("Menus::getCount");
        return bar.getControls().getCount();
    }

    public Menu add(String caption, Object before, Object restore) {
        return (Menu) invoke(this, "addImpl", new Class<?>[] { String.class, Object.class, Object.class }, new Object[] { caption, before, restore });
    }

    /**
     * Before is turned into a position, the caption is split into mnemonic and plain text, and a
     * key item is created. A null key item gives null and no Menu.
     */
    public Menu addImpl(String caption, Object before, Object restore) {
        writeLog("Menus::add(" + caption + "," + before + "," + restore + ")");
        // A name is mapped to the position after the named control; an unknown name stays -1. For
        // example, a match at index 2 becomes 3.
        if (before instanceof String) {
            int i = bar.getControls().getIndexByName((String) before);
            before = i == -1 ? Integer.valueOf(i) : Integer.valueOf((int) i + 1);
        }

        // Non-Integer values, -1 and Integer.MAX_VALUE all become -1. Any other Integer is passed
        // through Utilities.decreaseValue before it is used as the position.
        int i = before instanceof Integer ? (Integer) before : -1;
        if (i != Integer.MAX_VALUE && i != -1) {
            i = Utilities.decreaseValue(i);
        } else {
            i = -1;
        }

        // Computed from the caption before the '&' is removed, so the ribbon control gets text
        // derived from the original caption.
        String mParams = EBeanUtilities.processText(caption, 7);
        // the character after the last '&' is the mnemonic; the '&' itself is removed from the caption
        int j = caption.lastIndexOf("&");
        char c = j != -1 ? caption.charAt(j + 1) : '\0';
        caption = j != -1 ? caption.substring(0, j) + caption.substring(j + 1) : caption;

        Entry mLevelData = bars.getMCommandBars().createKeyItem(i, c, caption);
        if (mLevelData != null) {
            CommandBar commandbar = new CommandBar(getApplication(), bars, mLevelData);
            Menu menu = new Menu(getApplication(), this, commandbar);
            // The ribbon control is added only after the key item exists, so a failed creation
            // adds nothing to bar.
            if (((AbstractApplication) getApplication()).isRibbonView()) {
                bar.getControls().add2(10, -1, null, null, null, 1, mParams, null);
            }
            return menu;
        } else {
            return null;
        }
    }

    public Menu item(Object index) {
        return (Menu) invoke(this, "itemImpl", new Class<?>[] { Object.class }, new Object[] { index });
    }

    /**
     * The control's caption goes through the same processText call that addImpl uses, and the
     * result is used as the key into bars. A missing control or a key with no matching bar gives
     * null.
     */
    public Menu itemImpl(Object index) {
        writeLog("Menus::item(" + index + ")");
        CommandBarControl mLevelData = bar.getControls().getItem(index);
        if (mLevelData == null) {
            return null;
        }
        String s = mLevelData.getCaption();
        s = EBeanUtilities.processText(s, 7);
        CommandBar commandbar = bars.getItem(s);
        if (commandbar != null) {
            return new Menu(getApplication(), this, commandbar);
        }
        return null;
    }
}
