/*
 * Event wrapping a source object, with its own clsid and no further data.
 */
package vba.office.event;

import java.util.EventObject;

public class YzoEnvelopeEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final static short clsid = (short) 0x276F;
    
    public YzoEnvelopeEvent(Object source) {
        super(source);
    }
}
