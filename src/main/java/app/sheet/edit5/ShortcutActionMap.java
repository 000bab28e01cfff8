/*
 * Key action map that creates BinderImpl actions and remembers the action built for each key
 * stroke in a table created on first use.
 */
package app.sheet.edit5;

import app.doc.util.TextEditor;
import app.editor.input.KeyActionMap;
import app.view.text.action.ActionContext;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.KeyStroke;

public final class ShortcutActionMap extends KeyActionMap {
    private Hashtable actionCache;

    public Action newAction(int var1, int var2) {
        return new BinderImpl(var1, var2);
    }

    @Override
    public Action createAction(int var1, int var2, ActionContext var3) {
        return new BinderImpl(var3.getName(), var1, var2);
    }

    /**
     * Looks the stroke up in the cache first and otherwise builds the action through buildAction;
     * a null result is not cached, so the build is tried again on the next call for that stroke.
     */
    public Action getAction(KeyStroke var1, TextEditor var2) {
        Action var3 = (Action) this.getCache().get(var1);
        if (var3 == null) {
            var3 = this.buildAction(var1, var2);
            if (var3 != null) {
                this.getCache().put(var1, var3);
            }
        }

        return var3;
    }

    /**
     * Created on first use; Hashtable rejects null keys, so a null stroke makes getAction throw
     * NullPointerException.
     */
    private Hashtable getCache() {
        if (this.actionCache == null) {
            this.actionCache = new Hashtable();
        }

        return this.actionCache;
    }
}
