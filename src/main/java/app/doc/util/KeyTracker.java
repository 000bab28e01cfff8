/*
 * Tracks which key codes are currently held down, fed by AWT key events through handleKeyEvent.
 * The held codes sit in an IntArrayList kept per AppContext. A released key leaves a -1 hole, and
 * the next pressKey fills that hole before the list grows. The last typed character and its
 * timestamp are kept in static fields.
 */
package app.doc.util;

import java.awt.event.KeyEvent;
import java.io.Serializable;

import sun.awt.AppContext;

public class KeyTracker implements Serializable {
    public static final Object APP_KEY = KeyTracker.class;
    public static long lastWhen = 0L;
    public static char lastChar;

    public static IntArrayList getPressedKeys() {
        // The list is looked up on every call, so each AppContext gets its own list, created empty
        // on first use.
        IntArrayList array = (IntArrayList) AppContext.getAppContext().get(
                APP_KEY);
        if (array == null) {
            array = new IntArrayList();
            AppContext.getAppContext().put(APP_KEY, array);
        }
        return array;
    }

    public static void pressKey(int key) {
        IntArrayList array = getPressedKeys();
        int length = array.getSize();

        for (int i = 0; i < length; i++) {
            if (array.get(i) == -1) {
                array.set(key, i);
                return;
            }
        }

        array.add(key);
    }

    public static void releaseKey(int key) {
        IntArrayList array = getPressedKeys();
        int length = array.getSize();

        for (int i = 0; i < length; i++) {
            if (array.get(i) == key) {
                array.set(-1, i);
                return;
            }
        }
    }

    public static boolean isPressed(int key) {
        IntArrayList array = getPressedKeys();
        int length = array.getSize();

        for (int i = 0; i < length; i++) {
            if (array.get(i) == key) {
                return true;
            }
        }

        return false;
    }

    public static boolean handleKeyEvent(KeyEvent keyEvent) {
        switch (keyEvent.getID()) {
        // 401 is KEY_PRESSED; the isPressed check stops repeated presses of a held key from adding
        // duplicates.
        case 401:
            if (!isPressed(keyEvent.getKeyCode())) {
                pressKey(keyEvent.getKeyCode());
            }
            return true;
        // 400 is KEY_TYPED and 402 is KEY_RELEASED; a release returns false unless the key was
        // recorded or its code is 154.
        case 400:
            lastWhen = keyEvent.getWhen();
            lastChar = keyEvent.getKeyChar();
            return true;
        case 402:
            if (isPressed(keyEvent.getKeyCode())
                    || (keyEvent.getKeyCode() == 154)) {
                releaseKey(keyEvent.getKeyCode());
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    protected KeyTracker() {
    }
}
