package app.panel.geometry;

import emo.ebeans.UIConstants;

/**
 * The layout of the auto format page: the list of preset formats on the left (e by f, at g, its
 * label above it), the preview right of it under its title (title h wide at i, preview at j, k),
 * and below both the "format content" title (m wide at g, l) over two rows of check boxes in the
 * columns n, o and p.
 */
public final class PrintDialogGeometry {

	private PrintDialogGeometry() {
	}

	/** Width of the preset list. */
	public static final int e = UIConstants.DPIAdjust(120);
	/** Height of the preset list. */
	public static final int f = UIConstants.DPIAdjust(200);
	/** Left of the preset list and of the format content title. */
	public static final int g = 0;
	/** Width of the preview title. */
	public static final int h = UIConstants.DPIAdjust(240);
	/** Left of the preview title, a gap right of the list. */
	public static final int i = e + UIConstants.DPIAdjust(12);
	/** Left of the preview, indented under its title. */
	public static final int j = i + UIConstants.DPIAdjust(8);
	/** Top of the preview, under its title. */
	public static final int k = UIConstants.DPIAdjust(22);
	/** Top of the format content title, under the list and its label. */
	public static final int l = f + UIConstants.DPIAdjust(32);
	/** Width of the format content title, across the list and the preview. */
	public static final int m = i + h;
	/** Left of the first, second and third column of check boxes. */
	public static final int n = UIConstants.DPIAdjust(12);
	public static final int o = UIConstants.DPIAdjust(132);
	public static final int p = UIConstants.DPIAdjust(252);
}
