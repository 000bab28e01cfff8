package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The customer data of a slide or a shape.
 */
public class CustomerData extends OfficeBaseImpl {

	public CustomerData(Object application, Object parent) {
		super(application, parent);
	}
}
