/*
 * Orders EventSetDescriptor objects by display name using String's case-sensitive natural order;
 * an argument of any other type throws ClassCastException.
 */
package app.macro.props;

import java.beans.EventSetDescriptor;
import java.util.Comparator;

final class EventNameComparator implements Comparator {

	public final int compare(Object obj, Object obj1) {
			EventSetDescriptor eventSetDescriptor = (EventSetDescriptor) obj;
			EventSetDescriptor eventSetDescriptor1 = (EventSetDescriptor) obj1;
			return eventSetDescriptor.getDisplayName().compareTo(eventSetDescriptor1.getDisplayName());
	}
}
