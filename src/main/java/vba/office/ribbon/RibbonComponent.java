/*
 * Contract for ribbon elements: a settable name plus hooks to suspend, perform and resume layout.
 */
package vba.office.ribbon;

public abstract interface RibbonComponent
{
	public abstract String getName();

	public abstract void setName(String paramString);

	public abstract void resumeLayout();

	public abstract void performLayout();

	public abstract void suspendLayout();

	public abstract void performDynamicLayout();

	public abstract void resumeLayout(boolean paramBoolean);
}
