package application.event;

import java.util.EventListener;

/**
 * Hears the events of the application: documents opened, printed, saved or closed, windows and
 * full screen changing. The event's type tells which; a listener may cancel an event that comes
 * before an operation.
 */
public interface ApplicationListener extends EventListener {

	void statusChanged(ApplicationEvent event);
}
