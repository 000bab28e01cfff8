/*
 * Orders PropertyDescriptor objects by display name using String's case-sensitive natural order;
 * an argument of any other type throws ClassCastException.
 */
package app.macro.props;

import java.beans.PropertyDescriptor;
import java.util.Comparator;

final class PropertyNameComparator implements Comparator {

	public final int compare(Object obj, Object obj1) {
			PropertyDescriptor propertyDescriptor = (PropertyDescriptor) obj;
			PropertyDescriptor propertyDescriptor1 = (PropertyDescriptor) obj1;
			return propertyDescriptor.getDisplayName().compareTo(propertyDescriptor1.getDisplayName());
	}

}
