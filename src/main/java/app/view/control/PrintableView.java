package app.view.control;

import java.awt.print.Printable;

/**
 * A view that prints itself page by page: the print task appends it to the book it prints with
 * the page format and the number of copies, so the printer job asks it for each page.
 */
public interface PrintableView extends Printable {
}
