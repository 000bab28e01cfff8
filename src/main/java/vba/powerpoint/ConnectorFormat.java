package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The format of a connector shape: the shapes it joins and the sites it joins them at.
 */
public class ConnectorFormat extends OfficeBaseImpl {

	public ConnectorFormat(Object application, Object parent) {
		super(application, parent);
	}
}
