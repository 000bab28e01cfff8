/*
 * Interface for objects that report readiness and a short code and can be reset.
 */
package app.chart.node;

public interface StateHolder {
	public abstract boolean isReady();

	public abstract short getCode();

	public abstract void reset();
}
