package tools.office.presentation;

/**
 * The slide show windows open at one time, counted from 0.
 */
public interface ShowWindowCollection {

    /** @return the number of the open show windows */
    int getSharedCount();

    ShowWindowCore getWindow(int index);
}
