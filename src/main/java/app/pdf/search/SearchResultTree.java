/*
 * Tree of hits for PdfRenderer searches. Hits are stored per page in an IntObjectTable of HitBlock
 * chains and shown either flat under the root or under one label node per page. SearchRunner calls
 * search once per page and then once more with null text to end the run; each call adds that
 * page's new hits and schedules run() on the event thread to refresh the root. close drops the
 * nodes and, depending on its flag, also the stored hits, the document and the listener.
 * rebuildTree rebuilds the nodes from the stored hits.
 */
package app.pdf.search;

import emo.doors.IntObjectTable;
import emo.ebeans.ETree;
import emo.ebeans.ETreeNode;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import app.pdf.view.PdfRenderer;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class SearchResultTree extends ETree implements Runnable {

	private PdfRenderer document;

	private IntObjectTable hitList;

	private Icon icon;

	private SearchTaskPanel listener;

	public SearchResultTree(SearchTaskPanel listener,
							ETreeNode root) {

		super(root, 130);

		this.listener = listener;

		this.icon = ImageLoader.getIcon(3015);

		this.rowHeight = UIConstants.DPIAdjust(18);
	}

	/**
	 * Flag 0 clears only the nodes and keeps the hits; 1 also drops the hits and the document; 2
	 * also drops the listener, so that run() clears references. A negative flag acts as 1 only
	 * when a document is set and its hDoc is 0; otherwise nothing happens. Returns true only when
	 * hits were dropped.
	 */
	public boolean close(int flag) {
		if (this.hitList == null) {
			return false;
		}
		if (flag < 0) {
			if (this.document == null
					|| this.document.hDoc != 0) {
				return false;
			}
			flag = 1;
		}
		root.removeAllChildren();
		this.selectedNode = null;
		if (flag > 0) {
			this.hitList.clear();
			this.hitList = null;
			if (this.document != null) {
				if (this.document.hDoc != 0) {
					PdfRenderer.searchInfo(this.document.hDoc,
							0, 0, -1);
				}
				this.document = null;
			}
			if (flag > 1) {
				this.listener = null;
			}
			SwingUtilities.invokeLater(this);
			return true;
		}
		return false;
	}

	/**
	 * Appends hitCount new hits for the page, then adds nodes for the page's whole chain. Hit
	 * indexes continue across blocks: with blocks of 2 and 3 hits, 4 new hits get indexes 5 to 8
	 * and the head's hitCount becomes 9. Returns that page total, or 0 when the page has no hits.
	 */
	private int addPageHits(int pageIndex, int hitCount, boolean groupByPage) {
		HitBlock block = this.hitList != null ?
				(HitBlock) this.hitList.get(pageIndex) : null;
		int pageCount = 0;
		if (hitCount > 0) {
			HitBlock newBlock = new HitBlock();
			long doc = this.document.hDoc;
			if (block != null) {
				HitBlock current = block;
				do {
					pageCount += current.hits.length;
					if (current.next == null) {
						current.next = newBlock;
						break;
					}
					current = current.next;
				} while (true);
			} else {
				block = newBlock;
				if (this.hitList == null) {
					this.hitList = new IntObjectTable(95);
				}
				this.hitList.put(pageIndex, block);
			}
			newBlock.hits = new SearchRange[hitCount];
			for (int idx = 0; idx < hitCount; pageCount++, idx++) {
				String text = (String) PdfRenderer.searchInfo(doc,
						pageIndex,
						pageCount,
						3);
				newBlock.hits[idx] = new SearchRange(text,
						pageIndex,
						pageCount);
			}
			block.hitCount = pageCount;
		}
		// A null parent makes the loop create one page label, and only for the first block.
		ETreeNode parent = null;
		if (!groupByPage) {
			parent = this.root;
		}
		for (HitBlock current = block; current != null; current = current.next) {
			if (parent == null) {
				hitCount = block.hitCount;
				Object[] pageLabelArgs = new Object[]{
						String.valueOf(pageIndex + 1),
						hitCount,
						hitCount};
				// Label nodes use -1 for both page and hit index, which nodeStateChanged skips.
				parent = new SearchRange(SearchRange.pageFormat.format(pageLabelArgs), -1, -1);
				this.root.add(parent);
			}
			for (SearchRange range : current.hits) {
				parent.add(range);
			}
		}

		return block != null ? block.hitCount : 0;
	}

	public void rebuildTree(boolean groupByPage) {

		// Flag 0 clears the nodes but keeps the stored hits, which the loop below adds back
		// without searching again.
		this.close(0);

		if (this.document != null) {
			long doc = this.document.hDoc;
			if (doc != 0) {
				int pageCount = PdfRenderer.pageCount(doc);
				for (int i = 0; i < pageCount; i++) {
					this.addPageHits(i, 0, groupByPage);
				}
			}
		}

		SwingUtilities.invokeLater(this);
	}

	public int search(PdfRenderer document,
					  int pageIndex,
					  String searchText,
					  int flags) {
		if (searchText == null) {
			PdfRenderer.searchInfo(document.hDoc, 0, 0, -2);
			SwingUtilities.invokeLater(this);
			return 0;
		}
		// Page 0 starts a new run: with flag 8 the earlier hits are kept, otherwise they are
		// dropped.
		if (pageIndex == 0) {
			this.document = document;
			if (this.hitList != null
					&& (flags & 8) == 0) {
				this.hitList.clear();
				this.hitList = null;
			}
		}

		int hitCount = PdfRenderer.search(document.hDoc, pageIndex, searchText, flags);
		int count = this.addPageHits(pageIndex, hitCount, (flags & 16) != 0);

		if (count > 0) {
			SwingUtilities.invokeLater(this);
		}
		return count;
	}

	public void run() {

		if (this.root != null) {

			this.nodeChanged(this.root, 16);

			if (this.listener == null) {
				this.clearReference();
			}
		}
	}

	@Override
	protected void nodeStateChanged(ETreeNode node,
									int stateChange) {
		// Only a hit node, one with a non-negative hitIndex, is passed to searchInfo with
		// operation 2; page labels are ignored.
		if (stateChange == 0) {
			SearchRange range = (SearchRange) node;
			if (range.hitIndex >= 0) {
				PdfRenderer.searchInfo(this.document.hDoc,
						range.page,
						range.hitIndex,
						2);
			}
		}
	}

	@Override
	protected void popup(ETreeNode node, int x, int y, int a) {

	}

	@Override
	protected boolean isSingleClick() {
		return true;
	}

	@Override
	protected String getTreeNodeName(ETreeNode node, boolean selected) {
		return (String) node.getUserObject();
	}

	@Override
	protected Icon getTreeNodeIcon(ETreeNode node, boolean expand, boolean leaf) {
		return this.icon;
	}

	@Override
	protected boolean renameTreeNode(ETreeNode node, String name, boolean progress) {
		return false;
	}
}
