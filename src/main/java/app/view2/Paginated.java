package app.view2;

/**
 * Content laid out in pages: how many there are, which one is current, and each page's height.
 */
public interface Paginated {

	public abstract int getPageCount();

	public abstract int getPageIndex();

	public abstract int getPageHeight(int index);
}
