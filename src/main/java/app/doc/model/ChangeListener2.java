/*
 * An EventListener with one callback that receives an IndexChangeEvent.
 */
package app.doc.model;

import app.attrs.IndexChangeEvent;

import java.util.EventListener;

public interface ChangeListener2 extends EventListener {
    void changed(IndexChangeEvent event);
}
