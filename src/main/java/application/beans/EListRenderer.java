/*
 * Public bean name for ItemRenderer, adding no behaviour of its own.
 */
package application.beans;

import ui.controls.ItemRenderer;

public class EListRenderer extends ItemRenderer {
}
