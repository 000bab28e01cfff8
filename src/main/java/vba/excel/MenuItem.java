/*
 * Lets macros read and change one command bar control as a menu item: its caption, the macro it
 * runs and whether it is enabled, and delete it. Each public accessor passes its Impl method's
 * name, parameter types and arguments to invoke; the Impl logs the call and forwards to the
 * control, so every value read or written lives on the control and this object keeps none of its
 * own.
 */
package vba.excel;

import vba.office.CommandBarControl;
import vba.office.OfficeBaseImpl;

/**
 * An item of a menu: a button control of a command bar, with its caption and the macro it runs.
 */
public class MenuItem extends OfficeBaseImpl {

    private final CommandBarControl control;

    public MenuItem(Object application, Object parent, CommandBarControl commandbarcontrol) {
        super(application, parent);
        control = commandbarcontrol;
    }

    public String getCaption() {
        return (String) invoke(this, "getCaptionImpl", null, null);
    }

    public String getCaptionImpl() {
        writeLog("MenuItem::getCaption");
        return control.getCaption();
    }

    public void setCaption(String caption) {
        invoke(this, "setCaptionImpl", new Class<?>[] { String.class }, new Object[] { caption });
    }

    public void setCaptionImpl(String caption) {
        writeLog("MenuItem::setCaption(" + caption + ")");
        control.setCaption(caption);
    }

    public String getOnAction() {
        return (String) invoke(this, "getOnActionImpl", null, null);
    }

    public String getOnActionImpl() {
        writeLog("MenuItem::getOnAction");
        return control.getOnAction();
    }

    public void setOnAction(String macro) {
        invoke(this, "setOnActionImpl", new Class<?>[] { String.class }, new Object[] { macro });
    }

    public void setOnActionImpl(String macro) {
        writeLog("MenuItem::setOnAction(" + macro + ")");
        control.setOnAction(macro);
    }

    public boolean isEnabled() {
        // The Boolean that invoke hands back is unboxed for the primitive result.
        return (Boolean) invoke(this, "isEnabledImpl", null, null);
    }

    public boolean isEnabledImpl() {
        writeLog("MenuItem::isEnabled");
        return control.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        // boolean.class, not Boolean.class, matches setEnabledImpl's primitive parameter, while
        // the value itself travels boxed in the Object array.
        invoke(this, "setEnabledImpl", new Class<?>[] { boolean.class }, new Object[] { Boolean.valueOf(enabled) });
    }

    public void setEnabledImpl(boolean enabled) {
        writeLog("MenuItem::setEnabled(" + enabled + ")");
        control.setEnabled(enabled);
    }

    public void delete() {
        invoke(this, "deleteImpl", null, null);
    }

    public void deleteImpl() {
        writeLog("MenuItem::delete");
        // Removes the control through its own delete, passing null as the argument.
        control.delete(null);
    }
}
