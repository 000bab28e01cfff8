/*
 * Presents the ShortcutTable as KeyBinding objects. Every add or lookup wraps its result in a new
 * KeyBinding, so repeated calls return distinct wrapper objects.
 */
package application;

import tools.api.model.ShortcutBinding;
import tools.api.model.ShortcutTable;

public class KeyBindings  extends OfficeBaseImpl{

   
    private ShortcutTable mBindings;
 
    public KeyBindings(IApplication app, ShortcutTable mBindings) {
    	super(app, app);
        this.mBindings = mBindings;
    }
    
    public void clearAll() {
		writeDebugLog("KeyBindings::clearAll");
        mBindings.clearAll();
    }

    /**
     * Returns null when the table's add returns null.
     */
    public KeyBinding addKeyBinding(int keycoded, int keymodified) {
		writeDebugLog("KeyBindings::addKeyBinding("+keycoded+","+keymodified+")");
        ShortcutBinding binding = mBindings.add(keycoded, keymodified);
        if (binding != null) {
            return new KeyBinding(getApplication(), this, binding);
        }
        return null;
    }

    
    /**
     * Produces one new wrapper for each table entry, in the order the table returns them.
     */
    public KeyBinding[] getAllKeyBindings() {
		writeDebugLog("KeyBindings::getAllKeyBindings");
        ShortcutBinding[] bindingArray = mBindings.getAll();
        KeyBinding[] binds = new KeyBinding[bindingArray.length];
        for (int i = 0; i < binds.length; i++) {
            binds[i] = new KeyBinding(getApplication(), this, bindingArray[i]);
        }

        return binds;
    }


    
    public int getCount() {
		writeDebugLog("KeyBindings::getCount");
        return mBindings.getCount();
    }


    public KeyBinding getKeyBinding(int code, int modified) {
		writeDebugLog("KeyBindings::getKeyBinding("+code+","+modified+")");
        ShortcutBinding binding = mBindings.find(code, modified);
        if (binding != null) {
            return new KeyBinding(getApplication(), this, binding);
        }
        return null;
    }

    /**
     * Looks up the key with modifiers 0 and returns null when no such binding is found.
     */
    public KeyBinding getKeyBinding(int code) {
		writeDebugLog("KeyBindings::getKeyBinding("+code+")");
        ShortcutBinding binding = mBindings.find(code, 0);
        if (binding != null) {
            return new KeyBinding(getApplication(), this, binding);
        }
        return null;
    }
}
