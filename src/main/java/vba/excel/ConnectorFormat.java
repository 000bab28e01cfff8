/*
 * Connector-format facade for a shape. Each public method forwards by name through invoke to an
 * Impl method. The Impl methods only log: the getters return fixed values (false, null or 0), and
 * the setter, connect and disconnect calls store and change nothing. Reads therefore never reflect
 * earlier connect or setType calls.
 */
package vba.excel;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

public class ConnectorFormat extends OfficeBaseImpl {
	/**
	 * Shape passed in by the creator of this format object.
	 */
	private ShapeObject shape;

	private static final short clsid = 0x07f9;

	public ConnectorFormat(Object application, Object parent, ShapeObject shape) {
		super(application, parent);
		this.shape = shape;
	}

	/**
	 * Passes the Impl method name with null parameter types and arguments, and unboxes the Boolean
	 * result.
	 */
	public boolean isBeginConnected() {
		return (Boolean) invoke(this, "isBeginConnectedImpl", null, null);
	}

	/**
	 * Always reports the start as not connected.
	 */
	public boolean isBeginConnectedImpl() {
		writeLog("ConnectorFormat::isBeginConnected");
		return false;
	}

	public Shape getBeginConnectedShape() {
		return (Shape) invoke(this, "getBeginConnectedShapeImpl", null, null);
	}

	/**
	 * Always returns null, so callers must expect no Shape.
	 */
	public Shape getBeginConnectedShapeImpl() {
		writeLog("ConnectorFormat::getBeginConnectedShape");
		return null;
	}

	public int getBeginConnectionSite() {
		return (Integer) invoke(this, "getBeginConnectionSiteImpl", null, null);
	}

	/**
	 * Always returns 0 whatever site was passed to beginConnect.
	 */
	public int getBeginConnectionSiteImpl() {
		writeLog("ConnectorFormat::getBeginConnectionSite");
		return 0;
	}

	public boolean isEndConnected() {
		return (Boolean) invoke(this, "isEndConnectedImpl", null, null);
	}

	/**
	 * Always reports the end as not connected.
	 */
	public boolean isEndConnectedImpl() {
		writeLog("ConnectorFormat::isEndConnected");
		return false;
	}

	public Shape getEndConnectedShape() {
		return (Shape) invoke(this, "getEndConnectedShapeImpl", null, null);
	}

	public Shape getEndConnectedShapeImpl() {
		writeLog("ConnectorFormat::getEndConnectedShape");
		return null;
	}

	public int getEndConnectionSite() {
		return (Integer) invoke(this, "getEndConnectionSiteImpl", null, null);
	}

	public int getEndConnectionSiteImpl() {
		writeLog("ConnectorFormat::getEndConnectionSite");
		return 0;
	}

	public int getType() {
		return (Integer) invoke(this, "getTypeImpl", null, null);
	}

	/**
	 * Always returns 0; a value passed to setType is not kept.
	 */
	public int getTypeImpl() {
		writeLog("ConnectorFormat::getType");
		return 0;
	}

	public void setType(int type) {
		// The parameter type int.class must match setTypeImpl's signature for the by-name lookup.
		invoke(this, "setTypeImpl", new Class[] { int.class },
				new Object[] { type });
	}

	public void setTypeImpl(int type) {
		writeLog("ConnectorFormat::setType(" + type + ")");
	}

	/**
	 * Passes both argument types so that the two-parameter Impl method is found.
	 */
	public void beginConnect(Shape sourceShape, int sourceConnectionSite) {
		invoke(this, "beginConnectImpl", new Class[] { Shape.class,
				int.class }, new Object[] { sourceShape,
				sourceConnectionSite });
	}

	/**
	 * Logs the shape and site; no link between shapes is recorded.
	 */
	public void beginConnectImpl(Shape sourceShape, int sourceConnectionSite) {
		writeLog("ConnectorFormat::beginConnect(" + sourceShape + ","
				+ sourceConnectionSite + ")");
	}

	public void beginDisconnect() {
		invoke(this, "beginDisconnectImpl", null, null);
	}

	public void beginDisconnectImpl() {
		writeLog("ConnectorFormat::beginDisconnect");
	}

	public void endConnect(Shape sourceShape, int sourceConnectionSite) {
		invoke(this, "endConnectImpl", new Class[] { Shape.class,
				int.class }, new Object[] { sourceShape,
				sourceConnectionSite });
	}

	/**
	 * Logs only, like beginConnectImpl.
	 */
	public void endConnectImpl(Shape sourceShape, int sourceConnectionSite) {
		writeLog("ConnectorFormat::endConnect(" + sourceShape + ","
				+ sourceConnectionSite + ")");
	}

	public void endDisconnect() {
		invoke(this, "endDisconnectImpl", null, null);
	}

	/**
	 * Logs only; there is no connection state to clear.
	 */
	public void endDisconnectImpl() {
		writeLog("ConnectorFormat::endDisconnect");
	}
}
