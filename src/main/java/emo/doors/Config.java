package emo.doors;

import emo.system.AppContext2;

/**
 * Makes the free-standing tables in which editors keep their working state.
 */
public final class Config {

	private Config() {
	}

	/**
	 * A new table of the generic kind (-2, as the object factory makes for ids outside its ranges)
	 * with no structure index, owned by the active document of the context. It is not put in the
	 * document's object cache: it belongs to the caller alone.
	 */
	public static DoorData createData(AppContext2 context) {
		Document2 document = context == null ? null : context.getActiveDocument();
		return new BaseSheet(document instanceof Binder ? (Binder) document : null, -2, -1);
	}
}
