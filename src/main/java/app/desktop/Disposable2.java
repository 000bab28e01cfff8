/*
 * Declares one no-argument dispose method for implementing classes to provide.
 */
package app.desktop;

public interface Disposable2
{
	public void dispose();
}
