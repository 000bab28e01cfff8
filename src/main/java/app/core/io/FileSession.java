/*
 * Declares a session with open, write, flush and close steps that exposes its Document2 and an
 * array of DoorData. writeToSession, which takes an AppContext2 and an int id, is the only method
 * that declares a checked exception.
 */
package app.core.io;

import emo.doors.Document2;
import emo.doors.DoorData;
import emo.system.AppContext2;

public interface FileSession {

	public abstract int getStatus();

	public abstract void openSession();

	public abstract void writeToSession(AppContext2 appContext2, int id) throws Exception;

	public abstract void closeSession();

	public abstract Document2 getSessionInfo();

	public abstract DoorData[] getSessionFiles();

	public abstract void flushSession();

}
