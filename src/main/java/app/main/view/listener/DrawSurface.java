package app.main.view.listener;

/**
 * A window whose caller asks whether its work is over: WatermarkDialog answers true once it was
 * closed with OK or Cancel.
 */
public interface DrawSurface {

    /** True once the work is over (confirmed or cancelled), false while it is still open. */
    boolean isFinished();
}
