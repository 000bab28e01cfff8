package app.text.layout3;

import app.geom.render.ElementMap;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.style2.AttrStyleManager;
import app.pool.IntList;
import java.awt.geom.Point2D;
import java.util.List;

public class LayoutBase implements LayoutDispatcher
{
	protected AttrStyleManager	tc;
	protected CharStyle 		cc;
	protected ParaStyle			pc;
	protected ParaStyle			pc2;
	protected LayoutState		state;

	protected ElementMap 		ctx;
	protected ElementMap 		ctx2;

	/**
	 *  moves the nodes of a block along the axis picked by the alignment, so that
	 *  they take up the free space
	 */
	protected void arrangeSpacing (BlockNode node, byte alignment)
	{
		int axis;

		// Alignments 0 and 4 shift along Y, 1, 3 and 5 towards smaller X, and 2 and 7 towards
		// larger X. Any other value falls back to Y.
		if (alignment == 0 || alignment == 4)
			axis = 0;
		else if (alignment == 1 || alignment == 3 || alignment == 5)
			axis = 1;
		else if (alignment == 2 || alignment == 7)
			axis = 2;
		else
			axis = 0;
		float 		w, space, gap;
		LayoutNode 	child, last, first;
		TextRun 	run;
		DocumentModel doc = node.getDocument();
		int			count, nx, ix, level, limit, firstIndex, lastIndex;

		first = node.getFirstChild();
		last = node.getLastChild();

		// An empty block is left untouched.
		if (last == null || first == null)
			return;
		firstIndex = doc.runIndexOf(first.getDocOffset(doc));
		lastIndex = doc.runIndexOf(last.getDocOffset(doc));
		if (firstIndex != lastIndex)
		{
			level = 0;	// alignment shared by all the runs, 0 if they differ
			for (ix = firstIndex; ix <= lastIndex; ix++)
			{
				run = doc.runAt(ix);
				nx = tc.getAlignment(run.getAttributes());
				if (level != nx)
					level = ix == firstIndex ? nx : 0;
			}
			if (level == 1 || level == 2)	// 1 centres, 2 moves by the whole free space
			{
				child = node.getFirstChild();
				run = doc.runAt(lastIndex);
				// There is no null check, so a child belonging to the last run must be present.
				for (; (child.getRun() != run); child = child.getNext());
				w = (axis == 0 ? child.getHeight() : child.getWidth());
				// Free space comes from the first child of the last run only. An extent of 100 and
				// spacing of 60 give 20 when centring and 40 otherwise.
				space = maxSpacing(child, axis, false);
				if (level == 1)
					gap = (w - space) / 2.0f;
				else
					gap = w - space;
				// Shifts under one unit are skipped.
				if (gap < 1) return;
				for (child = node.getFirstChild(); child != null; child = child.getNext())
				{
					if (axis == 0)
						child.setY(child.getY() + gap);
					else if (axis == 1)
						child.setX(child.getX() - gap);
					else
						child.setX(child.getX() + gap);
				}
				return;
			}
			else if (level == 3) // divide the space between all the runs
			{
				TextRun 	runb, runc;
				LayoutNode 	upper;
				child = node.getFirstChild();
				runc = doc.runAt(lastIndex);
				for (; (child.getRun() != runc); child = child.getNext());
				IntList array = new IntList(6);
				w = (axis == 0 ? child.getHeight() : child.getWidth());
				space = maxSpacing(child, axis, false);
				w -= space;

				// Groups consecutive children by run and stores, for each run, the largest node
				// count of any of its children, including leading and trailing nodes. The
				// placement loop below must group the same way, because it reads array by group
				// index.
				for (child = node.getFirstChild(); child != null; )
				{
					runb = child.getRun();
					limit = 0;
					for (; child != null && child.getRun() == runb; child = child.getNext())
					{
						count = 0;
						for (upper = child.getFirstChild(); upper != null; upper = upper.getNext())
							count++;
						// Every child here must be a LayoutBox.
						for (upper = ((LayoutBox) child).getFirstLeading(); upper != null; upper = upper.getNext())
							count += upper.getChildCount();
						for (upper = ((LayoutBox) child).getFirstTrailing(); upper != null; upper = upper.getNext())
							count += upper.getChildCount();
						if (count > limit)
							limit = count;
					}
					array.insert(limit, array.size());
				}
				limit = 0;
				nx = array.size();
				for (ix = 0; ix < nx; ix++)
					limit += array.get(ix);
				// Fewer than two nodes leave nothing to spread.
				if (limit <= 1) return;
				// Gaps fall between nodes, so there is one fewer than the nodes: w of 100 over 6
				// nodes gives 20. The check above also keeps this from dividing by zero.
				gap = w/(limit - 1);
				if (gap < 1)
					return;
				ItemNode[] items = null;
				List list = node.getItems();
				if (list != null && list.size() > 0)
				{
					items = new ItemNode [list.size()];
					list.toArray(items);
					// partition the items around the offset of the first one
					int i = 0, j = items.length - 1;
					long lvl = items[i].getAnchorOffset(doc);
					ItemNode item = items[i];
					for (; i < j; )
					{
						for (; i < j && items[j].getAnchorOffset(doc) >= lvl; j--);
						items[i] = items[j];
						for (; i < j && items[i].getAnchorOffset(doc) <= lvl; i++);
						items[j] = items[i];
					}
					// Drops the first item into the slot left between the two sides. Items within
					// each side stay unordered.
					items[i] = item;
				}
				// Index of the next item not yet placed. Each distributeNodes call returns where
				// the following one continues.
				int next = 0;
				int group = -1;
				float offset = 0.0f;
				child = node.getFirstChild();
				while (child != null)
				{
					runb = child.getRun();
					group++;
					limit = array.get(group);
					for (; child != null && child.getRun() == runb; child = child.getNext())
					{
						// Read before the resize below, so w stays the child's original extent
						// when the space handed to distributeNodes is worked out.
						w = (axis == 0 ? child.getHeight() : child.getWidth());
						if (axis == 0)
						{
							// Children of earlier runs grow by gap * limit. The last run is
							// shifted by offset and shrunk by the same amount, so its far edge
							// stays put. With counts 3, 2 and 1 and w of 100, gap is 20, the
							// second run starts 60 further on and the last 100.
							child.setY(child.getY() + offset);
							if (runb != runc)
								child.setHeight(child.getHeight() + gap * limit);
							else
								child.setHeight(child.getHeight() - offset);
						}
						else if (axis == 1)
						{
							child.setX(child.getX() - offset);
							if (runb != runc)
								child.setWidth(child.getWidth() + gap * limit);
							else
								child.setWidth(child.getWidth() - offset);
						}
						else
						{
							child.setX(child.getX() + offset);
							if (runb != runc)
								child.setWidth(child.getWidth() + gap * limit);
							else
								child.setWidth(child.getWidth() - offset);
						}
						space = maxSpacing(child, axis, true);
						next = distributeNodes(items, next, runb == runc ? w - offset - space : w + gap * limit - space, (LayoutBox) child, axis, runb == runc);
					}
					offset += limit * gap;
				}
				return;
			}
			// Reached when the runs differ or share an alignment other than 1, 2 or 3.
			run = doc.runAt(lastIndex);
			if (tc.getAlignment(run.getAttributes()) == 3)	// spread only the last run
			{
				child = node.getFirstChild();
				for (; (child.getRun() != run); child = child.getNext());
				ItemNode[] items = null;
				List list = node.getItems();
				if (list != null && list.size() > 0)
				{
					items = new ItemNode [list.size()];
					list.toArray(items);
					// partition the items around the offset of the first one
					int i = 0, j = items.length - 1;
					long lvl = items[i].getAnchorOffset(doc);
					ItemNode item = items[i];
					for (; i < j; )
					{
						for (; i < j && items[j].getAnchorOffset(doc) >= lvl; j--);
						items[i] = items[j];
						for (; i < j && items[i].getAnchorOffset(doc) <= lvl; i++);
						items[j] = items[i];
					}
					items[i] = item;
				}
				count = 0;
				if (items != null && items.length > 0)
				{
					long start = run.getStartOffset(doc);
					// skip the items that lie before the run
					for (int i = items.length - 1; i > 0; i--)
					{
						if (items[i].getAnchorOffset(doc) < start)
						{
							count = i + 1;
							break;
						}
					}
				}
				for (; child != null && child.getRun() == run; child = child.getNext())
				{
					w = (axis == 0 ? child.getHeight() : child.getWidth());
					space = maxSpacing(child, axis, true);
					w = w - space;
					count = distributeNodes(items, count, w, (LayoutBox) child, axis, true);
				}
				return;
			}
			return;
		}
		// a single run: the paragraph alignment decides
		if (pc.alignment == 1 || pc.alignment == 2)
		{
			LayoutBox box = (LayoutBox) node.getFirstChild();
			w = (axis == 0 ? box.getHeight() : box.getWidth());
			space = maxSpacing(box, axis, false);
			gap = pc.alignment == 1 ? (w - space) / 2.0f : w - space;
			if (gap < 1) return;
			// Every box, with its leading and trailing nodes, moves by the gap measured on the
			// first box.
			for (box = (LayoutBox) node.getFirstChild(); box != null; box = (LayoutBox) box.getNext())
			{
				if (axis == 0)
				{
					for (child = box.getFirstChild(); child != null; child = child.getNext())
						child.setY(child.getY() + gap);
					for (child = box.getFirstTrailing(); child != null; child = child.getNext())
						child.setY(child.getY() + gap);
					for (child = box.getFirstLeading(); child != null; child = child.getNext())
						child.setY(child.getY() + gap);
				}
				else if (axis == 1)
				{
					for (child = box.getFirstChild(); child != null; child = child.getNext())
						child.setX(child.getX() - gap);
					for (child = box.getFirstTrailing(); child != null; child = child.getNext())
						child.setX(child.getX() - gap);
					for (child = box.getFirstLeading(); child != null; child = child.getNext())
						child.setX(child.getX() - gap);
				}
				else
				{
					for (child = box.getFirstChild(); child != null; child = child.getNext())
						child.setX(child.getX() + gap);
					for (child = box.getFirstTrailing(); child != null; child = child.getNext())
						child.setX(child.getX() + gap);
					for (child = box.getFirstLeading(); child != null; child = child.getNext())
						child.setX(child.getX() + gap);
				}
			}
			List list = node.getItems();
			nx = list != null ? list.size() : 0;
			if (nx > 0)
			{
				for (ix = 0; ix < nx; ix++)
				{
					ItemNode item = (ItemNode) list.get(ix);
					// Each item is flagged as updating while it is examined, and the flag is
					// cleared afterwards whether or not the item moves.
					item.setUpdating(true);
					// Only items of these kinds are moved. A missing position counts as the
					// origin.
					if (item.getShapeKind() == 49 || item.getAnchorKind() == 66)
					{
						Point2D from = item.getPosition();
						if (from == null)
							from = new Point2D.Double();
						Point2D to = new Point2D.Double();
						if (axis == 0)
							to.setLocation(from.getX(), from.getY() + gap);
						else if (axis == 1)
							to.setLocation(from.getX() - gap, from.getY());
						else
							to.setLocation(from.getX() + gap, from.getY());
						item.setPosition(to);
					}
					item.setUpdating(false);
				}
				return;
			}
			return;
		}
		if (pc.alignment == 3)
		{
			ItemNode[] items = null;
			List list = node.getItems();
			if (list != null && list.size() > 0)
			{
				items = new ItemNode [list.size()];
				list.toArray(items);
				// partition the items around the offset of the first one
				int i = 0, j = items.length - 1;
				long lvl = items[i].getAnchorOffset(doc);
				ItemNode item = items[i];
				for (; i < j; )
				{
					for (; i < j && items[j].getAnchorOffset(doc) >= lvl; j--);
					items[i] = items[j];
					for (; i < j && items[i].getAnchorOffset(doc) <= lvl; i++);
					items[j] = items[i];
				}
				items[i] = item;
			}
			count = 0;
			// Each box uses its own extent less its spacing, and count carries the item index from
			// box to box.
			for (LayoutBox box = (LayoutBox) node.getFirstChild(); box != null; box = (LayoutBox) box.getNext())
				count = distributeNodes(items, count, (axis == 0 ? box.getHeight() : box.getWidth()) - maxSpacing(box, axis, true), box, axis, true);
			return;
		}
		return;
	}

}
