/*
 * Implements a Swing Keymap. Its own key bindings live in a Hashtable from KeyStroke to Action,
 * and it may have a resolve parent. Looking up an action or the default action tries the local
 * table or field first. It falls back to the parent only when the local result is null. The
 * methods that list bindings or search by action see local bindings only.
 */
package app.editor.input2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

class BindingKeymap implements Keymap {
    /**
     * Synthesize instance of BindingKeymap class.
     */
    BindingKeymap(String name, Keymap parent) {
        this.name = name ;
        this.parent = parent ;
        bindings = new Hashtable();
    }

    public String getName() {
        return name;
    }

    public Action getDefaultAction() {
        if (defaultAction != null) {
            return defaultAction;
        }
        // A null local default defers to the parent, so a chain of keymaps gives the nearest
        // non-null default, or null at the root.
        return parent != null ? parent.getDefaultAction() : null;
    }

    public void setDefaultAction(Action a) {
        defaultAction = a;
    }

    public Action getAction(KeyStroke key) {
        Action a = (Action)bindings.get(key);
        // Only a missing local binding falls through to the parent, so a local binding shadows the
        // same keystroke in every ancestor.
        if ((a == null) && (parent != null)) {
            a = parent.getAction(key);
        }
        return a;
    }

    public KeyStroke[] getBoundKeyStrokes() {
        KeyStroke[] keys = new KeyStroke[bindings.size()];
        int i = 0;
        for (Enumeration e = bindings.keys() ; e.hasMoreElements() ;) {
            keys[i++] = (KeyStroke) e.nextElement();
        }
        return keys;
    }

    public Action[] getBoundActions() {
        Action[] actions = new Action[bindings.size()];
        int i = 0;
        for (Enumeration e = bindings.elements() ; e.hasMoreElements() ;) {
            actions[i++] = (Action) e.nextElement();
        }
        return actions;
    }

    public KeyStroke[] getKeyStrokesForAction(Action a) {
        if (a == null) {
            return null;
        }
        KeyStroke[] retValue = null;
        Vector keyList = null;
        for (Enumeration e = bindings.keys() ; e.hasMoreElements();) {
            Object key = e.nextElement();
            // Compares by identity, so an equal but distinct Action instance is not matched.
            if (bindings.get(key) == a) {
                if (keyList == null) {
                    keyList = new Vector();
                }
                keyList.addElement(key);
            }
        }
        if (keyList != null) {
            retValue = new KeyStroke[keyList.size()];
            keyList.copyInto(retValue);
        }
        // Returns null, not an empty array, when no local key maps to the action.
        return retValue;
    }

    public boolean isLocallyDefined(KeyStroke key) {
        return (bindings.containsKey(key));
    }

    public void addActionForKeyStroke(KeyStroke key,  Action a){
        // Hashtable rejects a null key or value with NullPointerException, so neither argument may
        // be null; binding a key again replaces its old action.
        bindings.put(key, a);
    }

    public void removeKeyStrokeBinding(KeyStroke key){
        bindings.remove(key);
    }

    public void removeBindings(){
        bindings.clear();
    }

    public Keymap getResolveParent(){
        return parent;
    }

    public void setResolveParent(Keymap parent){
      this.parent = parent;
    }


	  // --- variables ---------------------------------------------

	  String name;
	  Keymap parent;
	  Hashtable bindings;
	  Action defaultAction;

}
