package emo.doors;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.SheetContent;

/**
 * A stand-in table of a workbook document that refers to another one: it holds data of its own
 * (row 0 the header, the rows after it the body), and points at its target (a sheet, or the table
 * it was made for), which may come later than the proxy. Proxies sit under the id of their target
 * plus 100000.
 */
public class ProxyNode extends BaseSheet {

	/** The node kind of a proxy (a plain table is 0). */
	public static final int NODE_KIND = 1;

	private final Document2 context;
	private DoorData target;
	private SheetContent owner;
	private final int handle;

	/**
	 * A proxy with id handle in context for target (null until setTarget); kind is the kind of
	 * the tables it stands for.
	 */
	public ProxyNode(Document2 context, DoorData target, int kind, int handle) {
		super((Binder) context, kind, handle);
		this.context = context;
		this.target = target;
		this.handle = handle;
	}

	/** The proxy through which owner reaches base, under base's id plus 100000. */
	public ProxyNode(DelegatingTable owner, DelegatingTable base) {
		this((Document2) owner.getBinder(), base, 0, base.getIndex() + 100000);
	}

	/** The id of the proxy. */
	public int getHandle() {
		return handle;
	}

	@Override
	public int size() {
		return getHandle();
	}

	public int getNodeKind() {
		return NODE_KIND;
	}

	public DoorData getTarget() {
		return target;
	}

	/** Points the proxy at the sheet that was built after it. */
	public void setTarget(SheetModel2 sheet) {
		this.target = sheet;
	}

	/** The sheet whose attributes the proxy stores. */
	public void setOwner(SheetContent owner) {
		this.owner = owner;
		this.target = owner;
	}

	public SheetContent getSheetData() {
		return owner;
	}

	/** The first header row. */
	public int getHeadStart() {
		return 0;
	}

	/** The first body row: the one after the header row. */
	public int getBodyStart() {
		return 1;
	}

	/** One past the last body row. */
	public int getBodyEnd() {
		return rowCount;
	}

	/** The object of kind with id ref in the proxy's document. */
	public DoorData lookup(int kind, int ref) {
		return context.findDoorData(kind, ref);
	}
}
