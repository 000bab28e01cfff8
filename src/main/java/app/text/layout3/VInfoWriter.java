/*
 * Collects frame information for a PageLayoutView and saves it with Java serialization. run resets
 * the owner's counters and positions and sizes a table from the owner's nodes and stores. It fills
 * the table's first row with one ShapeAttributes per top-level child, then writes the table to a
 * file under the document's path.
 */
package app.text.layout3;

import app.text.run.ShapeAttributes;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.style2.WpDocument;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

class VInfoWriter implements Runnable {

	private final DocumentModel context;
	final PageLayoutView owner;

	VInfoWriter(PageLayoutView owner, DocumentModel context) {
		super();
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		this.owner.countA = 0;
		this.owner.countB = 0;
		this.owner.countC = 0;
		this.owner.countD = 0;
		this.owner.countE = 0;

		this.owner.lastPos = 0L;
		this.owner.headerPos = 3458764513820540928L;
		this.owner.footerPos = 4611686018427387904L;
		DoorData doors = this.context.getDocument();
		try {
			DoorData doors2 = this.context.getLayoutDoors();
			LayoutNode agent = this.owner.getFirstChild();
			int totalBandCount = 0;
			LayoutNode searcher = agent;

			int bandIdx;
			while (searcher != null) {
				totalBandCount += searcher.getChildCount();
				searcher = searcher.getNext();
			}

			// The row width is the largest of the summed child counts of the top-level nodes,
			// itemTotal plus 2, and the two store capacities.
			int limit = Math.max(totalBandCount,
					this.owner.itemTotal + 2);
			limit = Math.max(limit, this.owner.secondaryStore
					.getCapacity());
			limit = Math.max(limit, this.owner.tertiaryStore
					.getCapacity());
			// slots 0 and 1 of the first row hold the scale and the entry count
			bandIdx = 2;
			this.owner.cachedData = new Object[6][limit];

			while (agent != null) {
				ShapeAttributes info = this.owner.buildFrameInfo(
						this.context, doors, doors2, agent);
				this.owner.cachedData[0][bandIdx] = info;
				agent = agent.getNext();
				++bandIdx;
			}

			this.owner.cachedData[0][0] = new Float(
					DlgUtility.POINT_TO_PIXEL);
			// After the loop bandIdx is the node count plus 2, so three nodes give bandIdx 5 and
			// store 3.
			this.owner.cachedData[0][1] = new Integer(bandIdx - 2);
			// The file name is the document path followed by the decimal hash code of a fixed
			// string, so one document path always maps to one file. Rows 1 to 5 are written as
			// null.
			ObjectOutputStream writer = new ObjectOutputStream(
					new FileOutputStream(
							new File(
									new StringBuilder()
											.append(
													((WpDocument) this.context)
															.getAppContext().getDocPath())
											.append("vinfo.txt".hashCode())
											.toString())));

			writer.writeObject(this.owner.cachedData);
			writer.close();
		} catch (Exception e) {
			// Failures, including file errors, are only printed. run returns normally and
			// cachedData keeps whatever was filled.
			e.printStackTrace();
		}

	}
}
