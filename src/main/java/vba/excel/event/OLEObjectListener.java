package vba.excel.event;

import java.util.EventListener;

/**
 * Listener of one OLE object's events on a worksheet.
 */
public interface OLEObjectListener extends EventListener {
}
