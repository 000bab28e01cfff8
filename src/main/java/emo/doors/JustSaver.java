/*
 * One callback taking an AppState, a DoorData table and int and boolean options.
 */
package emo.doors;

import app.dalsavia.AppState;

public interface JustSaver {

    void justSave(AppState state, DoorData data, int r, int type, boolean sync, int option);

}
