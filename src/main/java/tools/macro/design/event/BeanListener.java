package tools.macro.design.event;

import java.beans.PropertyChangeEvent;
import java.util.EventListener;

/**
 * Hears the controls (beans) of the macro forms: added, updated, their properties changed, their editors notified, their custom events and actions fired.
 */
public interface BeanListener extends EventListener {

    void beanAdded(BeanEvent event);

    void beanUpdated(BeanEvent event);

    void propertyChanged(PropertyChangeEvent event);

    void beanNotified(BeanEditorEvent event);

    void customFired(BeanCustomEvent event);

    void actionInvoked(BeanActionEvent event);
}
