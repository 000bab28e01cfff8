/*
 * Fits the font sizes of text in diagram nodes and writes the matching margins and paragraph
 * formatting into each node's document. fitIfNeeded decides whether to fit at all. fitFontSizes
 * then sizes one edited node together with its peer group from childrenToFit, or hands the whole
 * diagram to fitChildFontSizes. That pass measures every child, builds a font limit for each depth
 * level, adjusts the limits by diagram type and applies them. Both passes write through
 * applyPadding and applyParagraphFormat. They share the static adjusting flag and the fitter. The
 * remaining static helpers find a node's diagram, its relation or type, draw an icon, refit the
 * selection and set smart-change flags.
 */
package app.layout4;

import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.attrs.StyleUtil;
import app.chart.style2.DrawSource;
import app.jalsalio.JalsaLioData;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.geom.render.LayoutNode;
import app.geom.render.ShapeModel2;
import app.preview.PreviewController;
import app.preview.ShapeStyle;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeController;
import app.jalsalio.style.ConnectorPainter;
import app.jalsalio.style.JalsaLioTextBuilder;
import app.text.layout3.LayoutElement;
import app.text.layout3.TextObject;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class JalsaLioUtil {

	/**
	 * Bounds for font sizes in points, used for clamping in scaledFontSize and stepFontSize;
	 * MAX_FONT_SIZE also serves as the "no limit yet" value for uniform and per-level limits.
	 */
	private static final int MIN_FONT_SIZE = 5;
	private static final int MAX_FONT_SIZE = 65;

	/**
	 * Results of fitKind: KIND_MULTI_LINE when a run is longer than one character or the layout
	 * has several non-skipped entries, KIND_ONE_LINE for a single such entry, KIND_NONE when no
	 * layout exists or every entry has level 1 or 2.
	 */
	private static final int KIND_NONE = 0;
	private static final int KIND_ONE_LINE = 1;
	private static final int KIND_MULTI_LINE = 2;

	/**
	 * Set for the duration of each fitting pass and cleared in its finally block; fitFontSizes
	 * returns at once while it is set, so writes made during a pass do not start a second pass.
	 */
	public static boolean adjusting;

	/**
	 * One fitter instance is shared by both passes; its fitFontSize is given the diagram, the node
	 * and a starting size and returns the size used as that node's fitted size.
	 */
	private static TextFitter fitter = new TextFitter();

	// Smaller font sizes used for lower text levels, indexed by (size - MIN_FONT_SIZE).
	private static final int[] fontSizeTable = new int[] {4,5,5,6,7,8,9,9,10,11,12,12,13,14,15,16,16,17,18,19,20,20,21,22,23,23,24,25,26,27,27,28,29,30,30,31,32,33,34,34,35,36,37,37,38,39,40,41,41,42,43,44,44,45,46,47,48,48,49,50,51};

	/**
	 * Fits only when bit 1 or bit 2 of TextFormatUtils.flagBits is set or the owner is being
	 * resized; otherwise the call does nothing.
	 */
	public static void fitIfNeeded(ISolidObject owner, IShapeMediator mediator) {
		if ((TextFormatUtils.flagBits & 1) != 0 || (TextFormatUtils.flagBits & 2) != 0
				|| owner.isObjectResize()) {
			fitFontSizes(owner, mediator);
		}
	}

	/**
	 * Aborts when a pass is already running, the sync is applying, the owner has no diagram data
	 * or its font size was set by hand. Otherwise it finds a uniform maximum for the owner's peer
	 * group and applies it to every visible peer.
	 */
	public static void fitFontSizes(ISolidObject owner, IShapeMediator mediator) {
		if (adjusting || JalsaLioSync.isApplying() || owner == null
				|| !( owner.getDataByPointer() instanceof JalsaLioData ) || owner.hasChangeFontSize()) {
			return ;
		}
		// The owner may be the diagram shape itself; otherwise jalsaLioOf climbs to the topmost
		// leader, which is accepted only when it is a diagram.
		JalsaLioShape coverGroup = owner instanceof JalsaLioShape ? (JalsaLioShape) owner : jalsaLioOf(owner);

		// For diagram type 6, rank counts the steps from owner up to the diagram: a node whose
		// leader is the diagram has rank 1 and is left untouched here.
		if (coverGroup.getJalsaLio_Type() == 6) {
			int rank = 1;
			ISolidObject scan = owner.getLeaderObject();
			while (scan != null && scan != coverGroup) {
				rank++;
				scan = scan.getLeaderObject();
			}
			if (rank == 1) {
				return ;
			}
		}

		if (coverGroup == null) {
			return ;
		}

		// The flag is raised before the document is unlocked; the finally block lowers it again
		// and restores the lock state even when a step below throws.
		adjusting = true;
		boolean wasLock = false;
		DocumentModel model = null;
		try {
			JalsaLioData owning = (JalsaLioData) owner.getDataByPointer();
			RowSpanElement run = owning.getContent();
			TextEditor helper = owning.getEditor();
			DocumentPane holder = helper instanceof DocumentPane ? (DocumentPane) helper : null;
			model = helper.getDocument();
			// The previous lock state is kept so the finally block can restore it; layout is
			// unlocked so the size and paragraph writes below are laid out.
			wasLock = model.getLocked();
			model.setLayoutLocked(false);
			// The base size is read at the first character of the content. In scroll mode 1, when
			// the pane's render state covers the range anchor to anchor+1, its line width is used;
			// otherwise the font size of the document attributes at anchor is used.
			long anchor = run.getStartPosition(model);
			ShapeStyle renderer = null;
			if (holder != null && holder.getScrollMode() == 1) {
				renderer = holder.getRenderState();
				if (!PreviewController.containsRange(holder, renderer.getRanges(), anchor, anchor + 1L)) {
					renderer = null;
				}
			}
			float baseSize = renderer != null ? renderer.getLineWidth()
					: model.getEditor().getFontSize(model.getAttributesAt(anchor));
			float focusFit = fitter.fitFontSize(coverGroup, owner, baseSize);
			// uniformMax starts from the owner's own fit only when the owner is KIND_MULTI_LINE;
			// for other kinds it starts at 65, so only peers can lower it.
			float uniformMax = fitKind(coverGroup, owner) == KIND_MULTI_LINE ? focusFit : MAX_FONT_SIZE;
			// For the types listed in isFitType the whole diagram is refit by fitChildFontSizes
			// and the peer logic below is skipped; the finally block still restores the lock and
			// flag.
			if (isFitType(coverGroup.getJalsaLio_Type())) {
				fitChildFontSizes(coverGroup, null);
				return ;
			}
			// A null group, when the owner is not node type 4 or its diagram type yields none,
			// ends the pass without a change event.
			ISolidObject[] tierPeers = childrenToFit(coverGroup, owner);
			if (tierPeers == null) {
				return ;
			}
			int count = tierPeers.length;
			int[] kinds = new int[count];
			// First loop: uniformMax drops to the smallest fit among visible, multi-line peers
			// other than the owner that have diagram data and no hand-set size. Example: owner fit
			// 18, peers fitting at 14 and 20 give 14.
			for (int k = 0; k < count; k++) {
				ISolidObject peer = tierPeers[k];
				kinds[k] = fitKind(coverGroup, peer);
				if (peer == null || peer.hasChangeFontSize()
						|| !( peer.getDataByPointer() instanceof JalsaLioData ) || kinds[k] != KIND_MULTI_LINE
						|| peer == owner || peer.getHide() != 0) {
					continue;
				}
				float peerFit = fitter.fitFontSize(coverGroup, peer, currentFontSize(peer));
				if (peerFit < uniformMax) {
					uniformMax = peerFit;
				}
			}
			// Second loop: applies the size to every visible peer with diagram data and no
			// hand-set size, including the owner, by the rules of its kind.
			for (int k = 0; k < count; k++) {
				ISolidObject peer = tierPeers[k];
				if (peer == null || peer.getHide() != 0 || peer.hasChangeFontSize()
						|| !( peer.getDataByPointer() instanceof JalsaLioData )) {
					continue;
				}
				JalsaLioData data = (JalsaLioData) peer.getDataByPointer();
				Rectangle2D frame = peer.getDefaultTextSize();
				// Text box width and height are converted from pixels to points before being
				// passed to applyPadding.
				float boxW = (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL);
				float boxH = (float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL);
				TextEditor peerHelper = data.getEditor();
				DocumentModel peerModel = peerHelper.getDocument();
				// A one-line peer changes only when its own fit is larger than uniformMax, in
				// which case it is cut down to uniformMax; smaller one-line text keeps its size.
				if (kinds[k] == KIND_ONE_LINE) {
					float texted = fitter.fitFontSize(coverGroup, peer, currentFontSize(peer));
					if (texted > uniformMax) {
						applyPadding(coverGroup, peer, uniformMax, boxW, boxH);
						applyParagraphFormat(coverGroup, peer, data, peerModel, uniformMax);
					}
				} else if (kinds[k] == KIND_NONE) {
					float currentSize = currentFontSize(peer);
					if (currentSize >= uniformMax) {
						applyPadding(coverGroup, peer, uniformMax, boxW, boxH);
						applyParagraphFormat(coverGroup, peer, data, peerModel, uniformMax);
					} else {
						float interpolation = fitter.fitFontSize(coverGroup, peer, uniformMax);
						if (interpolation > uniformMax) {
							interpolation = uniformMax;
						}
						applyPadding(coverGroup, peer, interpolation, boxW, boxH);
						applyParagraphFormat(coverGroup, peer, data, peerModel, interpolation);
					}
				} else {
					// Multi-line peers all get uniformMax, which is also stored as the node's
					// maximum font size.
					applyPadding(coverGroup, peer, uniformMax, boxW, boxH);
					applyParagraphFormat(coverGroup, peer, data, peerModel, uniformMax);
					peer.setJalsaLio_MaxFontSize(uniformMax);
				}
			}
			// One change event is fired for the diagram's direct children after all peers are
			// written.
			notifyChanged(coverGroup, mediator);
		} finally {
			// A refresh is scheduled when the owner's text is being edited and the mediator is a
			// ShapeController.
			if (((JalsaLioData) owner.getDataByPointer()).isEditing() && mediator instanceof ShapeController) {
				((ShapeController) mediator).scheduleRefresh();
			}
			model.setLayoutLocked(wasLock);
			adjusting = false;
		}
	}

	/**
	 * Fits every direct child of a diagram in three phases. First it measures each node's kind,
	 * depth level and fitted size and keeps the smallest size per level. Then it adjusts those
	 * level limits by diagram type. Last it writes a size to each node.
	 */
	public static void fitChildFontSizes(ISolidObject leader, IShapeMediator mediator) {
		if (leader == null || !leader.isJalsaLio()) {
			return ;
		}
		ISolidObject[] kids = leader.getDirectChild();
		if (kids == null || kids.length == 0) {
			return ;
		}
		// Outside application type 2, a mediator is needed, either passed in or found from the
		// first child's context; without one nothing is fitted.
		if (leader.getApplicationType() != 2 && mediator == null && mediatorOf(kids[0]) == null) {
			return ;
		}
		JalsaLioShape tree = leader instanceof JalsaLioShape ? (JalsaLioShape) leader : null;
		if (tree == null) {
			return ;
		}
		int type = tree.getJalsaLio_Type();

		adjusting = true;
		try {
			ISolidObject[] staff = tree.getEmployeeObjects();
			int staffCount = staff == null ? 0 : staff.length;
			int number = kids.length;
			int[] nodeKinds = new int[number];
			int[] depthLevels = new int[number];
			float[] baseSizes = new float[number];
			// levelLimit is indexed by depth level from 1 up to 49; all 50 slots start at 65,
			// meaning the level is not yet constrained.
			int maxDepth = 50;
			float[] levelLimit = new float[maxDepth];
			Arrays.fill(levelLimit, MAX_FONT_SIZE);

			for (int k = 0; k < number; k++) {
				ISolidObject peer = kids[k];
				if (peer == null || peer.getHide() != 0
						|| !( peer.getDataByPointer() instanceof JalsaLioData )) {
					continue;
				}
				nodeKinds[k] = fitKind(tree, peer);
				// level is the node's depth below the diagram, 1 for a node whose leader is the
				// diagram.
				int level = 1;
				ISolidObject up = peer.getLeaderObject();
				while (up != null && up != tree) {
					level++;
					up = up.getLeaderObject();
				}
				// When the diagram has employees, some types remap levels. Types 93 and 97 put the
				// first employee on level 2 and cap everything at 2. Type 65 puts the first and
				// last employee on level 1 and the rest on 2. Type 36 caps depth at 4.
				if (staffCount > 0) {
					if (type == 93 || type == 97) {
						if (peer == staff[0]) {
							level = 2;
						}
						if (level > 2) {
							level = 2;
						}
					} else if (type == 65) {
						if (staff[0] == peer || staff[staffCount - 1] == peer) {
							level = 1;
						} else {
							level = 2;
						}
					} else if (type == 36 && level > 4) {
						level = 4;
					}
				}
				depthLevels[k] = level;

				JalsaLioData owning = (JalsaLioData) peer.getDataByPointer();
				RowSpanElement run = owning.getContent();
				TextEditor helper = owning.getEditor();
				DocumentPane holder = helper instanceof DocumentPane ? (DocumentPane) helper : null;
				DocumentModel model = helper.getDocument();
				long anchor = run.getStartPosition(model);
				ShapeStyle renderer = null;
				if (holder != null && holder.getScrollMode() == 1) {
					renderer = holder.getRenderState();
					if (!PreviewController.containsRange(holder, renderer.getRanges(), anchor, anchor + 1L)) {
						renderer = null;
					}
				}
				float baseSize = renderer != null ? renderer.getLineWidth()
						: model.getEditor().getFontSize(model.getAttributesAt(anchor));
				// One-line nodes are not measured except in type 119; their baseSizes entry stays
				// 0 and they add nothing to any level limit.
				if (nodeKinds[k] == KIND_ONE_LINE && type != 119) {
					continue;
				}
				// A node with a hand-set size, or with a preview size other than -1, keeps that
				// size. Only margins and paragraph format are rewritten, and this is skipped for
				// type 6 level 2. Such nodes add no level limit.
				if (peer.hasChangeFontSize() || (renderer != null && baseSize != -1.0F)) {
					if (type == 6 && level == 2) {
						continue;
					}
					Rectangle2D frame = peer.getDefaultTextSize();
					applyPadding(tree, peer, baseSize, (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL),
							(float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL));
					applyParagraphFormat(tree, peer, owning, model, baseSize);
					continue;
				}
				// Type 6 level 1 shrinks one point at a time, rewriting the node each step, while
				// any bulleted entry still wraps, stopping at 5. Example: starting at 14, wrapping
				// at 14 and 13 but not 12, it stops at 12.
				if (type == 6 && level == 1) {
					Rectangle2D frame = peer.getDefaultTextSize();
					float boxW = (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL);
					float boxH = (float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL);
					while (baseSize > MIN_FONT_SIZE && hasMultiLevelBullets(peer)) {
						baseSize--;
						applyPadding(tree, peer, baseSize, boxW, boxH);
						applyParagraphFormat(tree, peer, owning, model, baseSize);
					}
					baseSizes[k] = baseSize;
				} else {
					baseSizes[k] = fitter.fitFontSize(tree, peer, baseSize);
				}

				// Node types 7 and 8, and node type 6 with shape type 13, are measured but never
				// lower a level limit; types 7 and 8 later keep their own fitted size.
				boolean constrains = (peer.getJalsaLio_NodeType() == 7 || peer.getJalsaLio_NodeType() == 8)
						|| (peer.getJalsaLio_NodeType() == 6 && peer.getShapeType() == 13);
				if (constrains) {
					continue;
				}
				// For types 5, 6, 7 and 40, and for level 2 of type 23, KIND_NONE nodes also lower
				// their level's limit; for other types only multi-line nodes do. The level <
				// maxDepth test keeps the index inside the array.
				if (type == 5 || type == 6 || (type == 23 && level == 2) || type == 7 || type == 40) {
					if ((nodeKinds[k] == KIND_MULTI_LINE || nodeKinds[k] == KIND_NONE) && level < maxDepth
							&& baseSizes[k] < levelLimit[level]) {
						levelLimit[level] = baseSizes[k];
					}
				} else if (nodeKinds[k] == KIND_MULTI_LINE && level < maxDepth && baseSizes[k] < levelLimit[level]) {
					levelLimit[level] = baseSizes[k];
				}
			}

			switch (type) {
				case 12:
				case 13:
					// Types 12 and 13: once level 1 is constrained, level 2 may not be larger than
					// level 1.
					if (levelLimit[1] < MAX_FONT_SIZE && levelLimit[2] > levelLimit[1]) {
						levelLimit[2] = levelLimit[1];
					}
					break;
				case 6:
					// Type 6 uses one limit for every level: level 2's when it was set, otherwise
					// level 1's.
					if (levelLimit[2] != MAX_FONT_SIZE) {
						Arrays.fill(levelLimit, levelLimit[2]);
					} else {
						Arrays.fill(levelLimit, levelLimit[1]);
					}
					break;
				case 2:
				case 25:
					if (levelLimit[2] > levelLimit[1]) {
						levelLimit[2] = levelLimit[1];
					}
					break;
				// Types 108 and 33 replace the gathered level 2 limit with the smallest positive
				// fitted size among depth-2 nodes. Unmeasured nodes have 0 and are ignored. With
				// no such node the limit stays 65.
				case 108:
				case 33: {
					float deepest = MAX_FONT_SIZE;
					for (int k = 0; k < number; k++) {
						if (depthLevels[k] != 2) {
							continue;
						}
						if (baseSizes[k] < deepest && baseSizes[k] > 0) {
							deepest = baseSizes[k];
						}
					}
					levelLimit[2] = deepest;
					break;
				}
				case 7:
				case 40:
					// Types 7 and 40: every level gets the smaller of the level 1 and level 2
					// limits.
					Arrays.fill(levelLimit, Math.min(levelLimit[1], levelLimit[2]));
					break;
				// Type 5 keeps level 2 at most 0.78 of level 1. Example: head 20 and body 24 give
				// body 15.6. Head 20 and body 12 give a ratio of about 15.4, so head becomes 15.4.
				// Head 20 and body 18 leave head at 20.
				case 5: {
					float head = levelLimit[1];
					float body = levelLimit[2];
					if (body > head) {
						levelLimit[2] = 0.78f * head;
					} else {
						float ratio = body / 0.78f;
						levelLimit[1] = head < ratio ? head : ratio;
					}
					break;
				}
				case 120:
					// Type 120 caps the level 2 limit at 36 points.
					if (levelLimit[2] > 36) {
						levelLimit[2] = 36;
					}
					break;
				case 49:
				case 88:
				case 90:
				case 91:
				case 92:
				case 94:
				case 96: {
					// The smallest limit over all 50 levels is applied to every level, so all
					// nodes of these types share one size.
					float linked = MAX_FONT_SIZE;
					for (int k = 0; k < maxDepth; k++) {
						if (levelLimit[k] < linked) {
							linked = levelLimit[k];
						}
					}
					Arrays.fill(levelLimit, linked);
					break;
				}
				case 89: {
					// Type 89 uses the smallest positive fitted size among node-type-4 children
					// for every level.
					float linked = MAX_FONT_SIZE;
					for (int k = 0; k < number; k++) {
						if (kids[k] == null || kids[k].getJalsaLio_NodeType() != 4) {
							continue;
						}
						if (baseSizes[k] < linked && baseSizes[k] > 0) {
							linked = baseSizes[k];
						}
					}
					Arrays.fill(levelLimit, linked);
					break;
				}
				case 67:
				case 68: {
					// Types 67 and 68: the level 1 limit is the smallest positive size among
					// node-type-4 children other than the last employee, which keeps its own size
					// in the apply phase.
					ISolidObject edgeEntry = staffCount - 1 >= 0 ? staff[staffCount - 1] : null;
					if (edgeEntry != null) {
						float linked = MAX_FONT_SIZE;
						for (int k = 0; k < number; k++) {
							if (kids[k] == edgeEntry) {
								continue;
							}
							if (kids[k].getJalsaLio_NodeType() != 4) {
								continue;
							}
							if (baseSizes[k] < linked && baseSizes[k] > 0) {
								linked = baseSizes[k];
							}
						}
						levelLimit[1] = linked;
					}
					break;
				}
			}

			// Apply phase: hidden nodes, node types 6 and 9, nodes with a hand-set size and nodes
			// without diagram data are left as they are.
			for (int k = 0; k < number; k++) {
				ISolidObject peer = kids[k];
				if (peer == null || peer.getHide() != 0 || peer.getJalsaLio_NodeType() == 6
						|| peer.getJalsaLio_NodeType() == 9) {
					continue;
				}
				if (peer == null || peer.hasChangeFontSize() || !( peer.getDataByPointer() instanceof JalsaLioData )) {
					continue;
				}
				float uniformMax = baseSizes[k];
				// A depth deeper than maxDepth falls back to the level 1 limit.
				int idx = depthLevels[k] > maxDepth ? 1 : depthLevels[k];
				float maxLimit = levelLimit[idx];
				// The first employee of types 118 and 119, and the last employee of types 67 and
				// 68, use their own fitted size as their limit.
				if (staffCount > 0) {
					if (type == 118 || type == 119) {
						if (peer == staff[0]) {
							maxLimit = uniformMax;
						}
					} else if (type == 67 || type == 68) {
						if (peer == staff[staffCount - 1]) {
							maxLimit = uniformMax;
						}
					}
				}
				JalsaLioData owning = (JalsaLioData) peer.getDataByPointer();
				DocumentModel model = owning.getEditor().getDocument();
				// A one-line node is fit from 65 and cut to the level limit when larger, or always
				// in type 6 below level 1. Otherwise its fitted size is written only when it
				// differs from the current size. No maximum is stored for it.
				if (nodeKinds[k] == KIND_ONE_LINE) {
					float texted = fitter.fitFontSize(tree, peer, MAX_FONT_SIZE);
					boolean oversized = texted > maxLimit || (type == 6 && idx > 1);
					if (oversized) {
						float limited = maxLimit;
						Rectangle2D frame = peer.getDefaultTextSize();
						applyPadding(tree, peer, limited, (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL),
								(float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL));
						applyParagraphFormat(tree, peer, owning, model, limited);
					} else {
						float currentSize = currentFontSize(peer);
						if (texted != currentSize) {
							Rectangle2D frame = peer.getDefaultTextSize();
							applyPadding(tree, peer, texted, (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL),
									(float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL));
							applyParagraphFormat(tree, peer, owning, model, texted);
						}
					}
					continue;
				}
				// A KIND_NONE node is only shrunk: when its fitted size exceeds the limit, the
				// limit is written and recorded in baseSizes; otherwise the node is untouched.
				if (nodeKinds[k] == KIND_NONE) {
					if (uniformMax > maxLimit) {
						uniformMax = maxLimit;
						baseSizes[k] = uniformMax;
						Rectangle2D frame = peer.getDefaultTextSize();
						applyPadding(tree, peer, uniformMax, (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL),
								(float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL));
						applyParagraphFormat(tree, peer, owning, model, uniformMax);
					}
					continue;
				}
				// For fit types other than 23, a node deeper than level 1 has its limit capped by
				// a parent level. In type 36, level 3 follows level 2 and level 4 follows level 3;
				// all others follow level 1. The capped value is written back for later nodes.
				if (isFitType(type)) {
					boolean applyTree = type == 23;
					if (idx > 1 && !applyTree) {
						// Lower levels may not exceed the limit of the level they follow.
						int parentLevel = 1;
						if (type == 36 && idx > 2) {
							parentLevel = idx == 3 ? 2 : 3;
						}
						if (maxLimit > levelLimit[parentLevel]) {
							maxLimit = levelLimit[parentLevel];
							levelLimit[idx] = maxLimit;
						}
					}
				}
				// Multi-line nodes get their level limit, except node types 7 and 8, which keep
				// their own fitted size; the written size is stored as the node's maximum.
				float fontSize = maxLimit;
				boolean treeRoot = peer.getJalsaLio_NodeType() == 7 || peer.getJalsaLio_NodeType() == 8;
				if (treeRoot) {
					fontSize = uniformMax;
				}
				Rectangle2D frame = peer.getDefaultTextSize();
				applyPadding(tree, peer, fontSize, (float) (frame.getWidth() / DlgUtility.POINT_TO_PIXEL),
						(float) (frame.getHeight() / DlgUtility.POINT_TO_PIXEL));
				applyParagraphFormat(tree, peer, owning, model, fontSize);
				peer.setJalsaLio_MaxFontSize(fontSize);
			}
			notifyChanged(tree, mediator);
		} finally {
			// Each child whose text is being edited schedules a refresh and refreshes the word
			// helper's view, so several editing children give several refreshes.
			for (int k = 0; k < kids.length; k++) {
				if (!( kids[k] ).isJalsaLio()) {
					continue;
				}
				JalsaLioData data = (JalsaLioData) ( kids[k] ).getDataByPointer();
				if (data != null && data.isEditing() && mediator instanceof ShapeController) {
					((ShapeController) mediator).scheduleRefresh();
					TextEditor helper = mediator.getWord();
					if (helper != null) {
						helper.getHelper().refresh();
					}
				}
			}
			adjusting = false;
		}
	}

	/**
	 * Returns 0 for a null target or one without JalsaLio data.
	 */
	private static float currentFontSize(ISolidObject target) {
		// Uses the same lookup as the fitting passes at the content's first character: the preview
		// line width when the pane is in scroll mode 1 and covers it, else the attribute font
		// size.
		if (target == null || !( target.getDataByPointer() instanceof JalsaLioData )) {
			return 0;
		}
		JalsaLioData bean = (JalsaLioData) target.getDataByPointer();
		RowSpanElement current = bean.getContent();
		TextEditor holding = bean.getEditor();
		DocumentPane selection = holding instanceof DocumentPane ? (DocumentPane) holding : null;
		DocumentModel carrying = holding.getDocument();
		long entry = current.getStartPosition(carrying);
		ShapeStyle paint = null;
		if (selection != null && selection.getScrollMode() == 1) {
			paint = selection.getRenderState();
			if (!PreviewController.containsRange(selection, paint.getRanges(), entry, entry + 1L)) {
				paint = null;
			}
		}
		float content = paint != null ? paint.getLineWidth()
				: carrying.getEditor().getFontSize(carrying.getAttributesAt(entry));
		return content;
	}

	/**
	 * Sends one change event for all direct children with -1 as the second argument. It uses the
	 * given mediator, or the one from the first child's context. No children or no view means no
	 * event.
	 */
	protected static void notifyChanged(ISolidObject root, IShapeMediator mediator) {
		ISolidObject[] employees = root.getDirectChild();
		if (employees == null || employees.length <= 0) {
			return ;
		}
		IShapeMediator target = mediator == null ? mediatorOf(employees[0]) : mediator;
		if (target != null && target.getView() != null) {
			target.fireChangeEvent(employees, -1);
		}
	}

	/**
	 * Diagram types for which fitFontSizes defers to the whole-diagram pass and for which
	 * fitChildFontSizes caps deeper levels by a parent level.
	 */
	private static boolean isFitType(int t) {
		switch (t) {
			case 6:
			case 28:
			case 2:
			case 7:
			case 8:
			case 122:
			case 25:
			case 49:
			case 12:
			case 13:
			case 23:
			case 35:
			case 44:
			case 46:
			case 53:
			case 39:
			case 36:
			case 33:
			case 84:
			case 85:
			case 114:
			case 95:
			case 5:
			case 58:
			case 40:
			case 120:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Computes node margins for the size and writes them to the shared attribute table, then to
	 * the node's document when they differ from the stored insets. Root-level content gets a row
	 * layout; other content gets a frame sized from the measured box.
	 */
	public static void applyPadding(JalsaLioShape rule, ISolidObject target, float contentSize, float measuredWidth,
			float measuredHeight) {
		// The size is truncated before computing margins, so 11.7 counts as 11; nodes other than
		// type 4 always get zero margins.
		float[] margins = ConnectorPainter.computeNodeMargins(rule, target, (int) contentSize);
		if (target.getJalsaLio_NodeType() != 4) {
			margins = new float[] { 0, 0, 0, 0 };
		}
		// The JalsaLio layout-changed flag is forced on while the margins are written and restored
		// to its earlier value in the finally block, on every return path.
		boolean wasDirty = ((ShapeObject) target).isJalsaLioLayoutChanged();
		try {
			SolidContentInterface pointed = target.getDataByPointer();
			float leftStored = 0f;
			float topStored = 0f;
			float rightStored = 0f;
			float bottomStored = 0f;
			if (pointed instanceof JalsaLioData) {
				JalsaLioData backing = (JalsaLioData) pointed;
				leftStored = backing.getLeftInset();
				topStored = backing.getTopInset();
				rightStored = backing.getRightInset();
				bottomStored = backing.getBottomInset();
			}
			((ShapeObject) target).setJalsaLioLayoutChanged(true);
			AttrTable container = target.getShareAttLib();
			int row = target.getTextAttRow();
			int selector = target.getTextAttLib();
			// A side whose border flag is set is passed as -1, and applyBounds returns the
			// attribute selector now stored on the node.
			boolean[] clamped = CellAttributes.getBorderFlags(container, row, selector);
			float marginLeft = clamped[0] ? -1 : margins[0];
			float marginTop = clamped[1] ? -1 : margins[1];
			float marginRight = clamped[2] ? -1 : margins[2];
			float marginBottom = clamped[3] ? -1 : margins[3];
			selector = CellAttributes.applyBounds(container, row, selector, marginLeft, marginTop, marginRight,
					marginBottom, false);
			target.setTextAttLib(selector);
			if (!( pointed instanceof JalsaLioData )
					|| ( (JalsaLioData) pointed ).getEditor() == null) {
				return ;
			}
			JalsaLioData backing = (JalsaLioData) pointed;
			DocumentModel settings = backing.getEditor().getDocument();
			CellFormat applier = settings.getEditor();
			if (backing.isRootLevel()) {
				RowSpanElement span = backing.getContent();
				// Negative sides fall back to stored insets in a rotated pairing: left from
				// bottom, top from right, right from left, bottom from top. The change test uses
				// the same pairing, so unchanged sides cause no write.
				marginLeft = marginLeft < 0 ? bottomStored : marginLeft;
				marginTop = marginTop < 0 ? rightStored : marginTop;
				marginRight = marginRight < 0 ? leftStored : marginRight;
				marginBottom = marginBottom < 0 ? topStored : marginBottom;
				if (bottomStored != marginLeft || rightStored != marginTop || leftStored != marginRight || topStored != marginBottom) {
					AttributeSet2 lay = new AttributeSet2 ();
					applier.setDashPattern(lay, applier.buildLayout(marginLeft, marginTop, marginRight, marginBottom,
							StyleUtil.getAttributeValue(-43, 13, settings), StyleUtil.getDefaultAttr(-42, 13),
							StyleUtil.getDefaultAttr(-41, 13), StyleUtil.getDefaultAttr(-40, 13),
							StyleUtil.getAttributeValue(-39, 13, settings), StyleUtil.getDefaultAttr(-38, 13),
							StyleUtil.getDefaultAttr(-37, 13)));
					EditorHelper.getNavigationService().applyRowStyle(settings, span, lay, true);
				}
			} else {
				marginLeft = marginLeft < 0 ? bottomStored : marginLeft;
				marginTop = marginTop < 0 ? rightStored : marginTop;
				marginRight = marginRight < 0 ? leftStored : marginRight;
				marginBottom = marginBottom < 0 ? topStored : marginBottom;
				if (bottomStored != marginLeft || rightStored != marginTop || leftStored != marginRight || topStored != marginBottom) {
					int frameBits = StyleUtil.getDefaultAttr(-31, 13);
					int cropBits = StyleUtil.getDefaultAttr(-28, 13);
					int coverBits = StyleUtil.getDefaultAttr(-27, 13);
					RowSpanElement span = backing.getContent();

					// The frame is built from the measured width less the right and bottom margins
					// and the measured height less the left and top margins. Example: width 100
					// with right 5 and bottom 5 gives 90. Nothing is written unless both results
					// are positive.
					float attr = measuredWidth - marginRight - marginBottom;
					float width = measuredHeight - marginLeft - marginTop;
					if (attr > 0 && width > 0) {
						AttributeSet2 lay = new AttributeSet2 ();
						applier.setOutlinePattern(lay, applier.createFrame(frameBits, attr, width, cropBits, coverBits));
						EditorHelper.getNavigationService().applyRowStyle(settings, span, lay, true);
					}
				}
			}
		} finally {
			((ShapeObject) target).setJalsaLioLayoutChanged(wasDirty);
		}
	}

	/**
	 * Finds the mediator through the object's application context; null when no context is found.
	 */
	private static final IShapeMediator mediatorOf(ISolidObject object) {
		AppContext2 context = AppContext2.findContext(object);
		if (context != null) {
			return context.getMediator();
		}
		return null;
	}

	/**
	 * Returns every node at the same depth as entry below root, across all branches. Depth is 1
	 * for a direct employee, so a grandchild yields all grandchildren of root.
	 */
	private static ISolidObject[] descendantsAtDepth(ISolidObject root, ISolidObject entry) {
		int depth = 1;
		ISolidObject scan = entry.getLeaderObject();
		while (scan != null) {
			if (scan == root) {
				break;
			}
			depth++;
			scan = scan.getLeaderObject();
		}
		if (depth == 0) {
			return new ISolidObject[0];
		}
		ArrayList<ISolidObject> bucket = new ArrayList<ISolidObject>();
		collectAtDepth(root, depth, 0, bucket);
		return bucket.toArray(new ISolidObject[bucket.size()]);
	}

	/**
	 * Depth-first walk over employee objects. current is the depth of scope, and at target - 1 its
	 * non-null employees are added. Null scopes and empty lists end a branch.
	 */
	private static void collectAtDepth(ISolidObject scope, int target, int current, ArrayList<ISolidObject> sink) {
		if (scope == null) {
			return ;
		}
		ISolidObject[] crew = scope.getEmployeeObjects();
		if (crew == null) {
			return ;
		}
		int len = crew.length;
		if (target == current + 1) {
			for (int k = 0; k < len; k++) {
				if (crew[k] != null) {
					sink.add(crew[k]);
				}
			}
			return ;
		}
		for (int k = 0; k < len; k++) {
			collectAtDepth(crew[k], target, current + 1, sink);
		}
	}

	/**
	 * Picks the group of nodes that must share a size with focus, according to the diagram type.
	 * Only node type 4 has a group, and null means no group. Types not listed fall back to the
	 * diagram's employees.
	 */
	private static ISolidObject[] childrenToFit(ISolidObject tree, ISolidObject focus) {
		if (focus.getJalsaLio_NodeType() != 4) {
			return null;
		}
		switch (tree.getJalsaLio_Type()) {
			case 2:
			case 98:
			case 114:
			case 12:
			case 13:
			case 108:
			case 33:
			case 106:
			case 107:
			case 14:
			case 122:
			case 15:
			case 69:
			case 11:
			case 44:
			case 45:
			case 46:
			case 82:
			case 39:
			case 53:
			case 116:
			case 47:
			case 83:
			case 34:
			case 24:
			case 29:
			case 52:
			case 28:
			case 26:
			case 101:
			case 54:
			case 9:
			case 84:
			case 8:
			case 7:
			case 85:
			case 127:
			case 30:
			case 51:
			case 10:
			case 35:
			case 42:
			case 86:
			case 87:
			case 5:
			case 58:
			case 23:
			case 131:
			case 57:
			case 40: {
				int column = tree.getColumnNumber();
				int divisor = focus.getLeader();
				// When focus has a leader index that differs from the tree's column number, the
				// group is every node-type-4 grandchild with JalsaLio data. Otherwise it is the
				// tree's employees.
				if (divisor != -1 && column != divisor) {
					ISolidObject[] allPeers = tree.getEmployeeObjects();
					ArrayList<ISolidObject> bucket = new ArrayList<ISolidObject>();
					for (ISolidObject branch : allPeers) {
						ISolidObject[] kids = branch.getEmployeeObjects();
						if (kids == null) {
							continue;
						}
						int len = kids.length;
						if (len <= 0) {
							continue;
						}
						for (int k = 0; k < len; k++) {
							if (kids[k] == null || !( kids[k].getDataByPointer() instanceof JalsaLioData )) {
								continue;
							}
							if (kids[k].getJalsaLio_NodeType() == 4) {
								bucket.add(kids[k]);
							}
						}
					}
					int count = bucket.size();
					if (count == 0) {
						return null;
					}
					return bucket.toArray(new ISolidObject[count]);
				}
				return tree.getEmployeeObjects();
			}
			// Types 4, 62 and 99 group focus with all nodes at its depth.
			case 4:
			case 62:
			case 99:
				return descendantsAtDepth(tree, focus);
			// Type 22: a node whose leader is the diagram has no group; deeper nodes are grouped
			// with the first employee's employees.
			case 22: {
				if (focus.getLeaderObject() == tree) {
					return null;
				}
				ISolidObject[] staff = tree.getEmployeeObjects();
				if (staff != null && staff.length > 0 && staff[0] != null) {
					return staff[0].getEmployeeObjects();
				}
				return null;
			}
			// Type 36: depths up to 3 use same-depth peers. Deeper nodes are grouped with every
			// direct child deeper than 3, so depths 4, 5 and more share one size.
			case 36: {
				int depth = 1;
				ISolidObject scan = focus.getLeaderObject();
				while (scan != null) {
					if (scan == tree) {
						break;
					}
					scan = scan.getLeaderObject();
					depth++;
				}
				if (depth <= 3) {
					return descendantsAtDepth(tree, focus);
				}
				ISolidObject[] staff = tree.getDirectChild();
				ArrayList<ISolidObject> bucket = new ArrayList<ISolidObject>();
				if (staff != null) {
					int len = staff.length;
					for (int k = 0; k < len; k++) {
						depth = 1;
						if (staff[k] == null) {
							continue;
						}
						scan = staff[k].getLeaderObject();
						while (scan != null) {
							if (scan == tree) {
								break;
							}
							scan = scan.getLeaderObject();
							depth++;
						}
						if (depth > 3) {
							bucket.add(staff[k]);
						}
					}
				}
				return bucket.toArray(new ISolidObject[bucket.size()]);
			}
			// Types 118 and 119: the first employee forms its own group; any other focus is
			// grouped with all employees after the first.
			case 118:
			case 119: {
				ISolidObject[] staff = tree.getEmployeeObjects();
				if (staff != null) {
					int len = staff.length;
					if (len == 0) {
						return null;
					}
					if (staff[0] == focus) {
						return new ISolidObject[] { staff[0] };
					}
					if (len > 0) {
						ISolidObject[] result = new ISolidObject[len - 1];
						for (int k = 0; k < len - 1; k++) {
							result[k] = staff[k + 1];
						}
						return result;
					}
				}
				return null;
			}
			// Types 67 and 68 mirror that with the last employee: it stands alone, and the rest
			// form one group.
			case 67:
			case 68: {
				ISolidObject[] staff = tree.getEmployeeObjects();
				if (staff != null) {
					int len = staff.length;
					if (len == 0) {
						return null;
					}
					if (staff[len - 1] == focus) {
						return new ISolidObject[] { staff[len - 1] };
					}
					if (len > 0) {
						ISolidObject[] result = new ISolidObject[len - 1];
						for (int k = 0; k < len - 1; k++) {
							result[k] = staff[k];
						}
						return result;
					}
				}
				return null;
			}
			// Type 95: a node whose leader is the diagram forms its own group; deeper nodes are
			// grouped with every direct child not directly under the diagram.
			case 95: {
				if (focus.getLeaderObject() == tree) {
					return new ISolidObject[] { focus };
				}
				ISolidObject[] staff = tree.getDirectChild();
				ArrayList<ISolidObject> bucket = new ArrayList<ISolidObject>();
				if (staff != null) {
					int len = staff.length;
					for (int k = 0; k < len; k++) {
						if (staff[k] == null) {
							continue;
						}
						if (staff[k].getLeaderObject() != tree) {
							bucket.add(staff[k]);
						}
					}
				}
				return bucket.toArray(new ISolidObject[bucket.size()]);
			}
			// Type 65: a single employee returns focus; the first and last employees form a pair;
			// middle employees form one group. With two employees and focus at neither end, the
			// result is null.
			case 65: {
				ISolidObject[] staff = tree.getEmployeeObjects();
				if (staff != null) {
					int len = staff.length;
					if (len == 0) {
						return null;
					}
					if (len == 1) {
						return new ISolidObject[] { focus };
					}
					if (staff[0] == focus || staff[len - 1] == focus) {
						return new ISolidObject[] { staff[0], staff[len - 1] };
					} else if (len > 2) {
						ISolidObject[] crew = new ISolidObject[len - 2];
						for (int k = 0; k < len - 2; k++) {
							crew[k] = staff[k + 1];
						}
						return crew;
					}
				}
				return null;
			}
			// Types 93 and 97: if focus is an employee after the first, the group is all employees
			// after the first. Otherwise it is the first employee plus every direct child not
			// directly under the diagram.
			case 93:
			case 97: {
				ISolidObject[] employees = tree.getEmployeeObjects();
				ISolidObject[] directChild = tree.getDirectChild();
				if (employees != null && directChild != null) {
					ArrayList<ISolidObject> sink = new ArrayList<ISolidObject>();
					boolean find = false;
					int len = employees.length;
					for (int k = 1; k < len; k++) {
						sink.add(employees[k]);
						if (focus == employees[k]) {
							find = true;
						}
					}
					if (find) {
						return sink.toArray(new ISolidObject[sink.size()]);
					} else {
						sink.clear();
						if (employees.length > 0) {
							sink.add(employees[0]);
						}
						len = directChild.length;
						for (int k = 0; k < len; k++) {
							if (directChild[k].getLeaderObject() != tree) {
								sink.add(directChild[k]);
							}
						}
						return sink.toArray(new ISolidObject[sink.size()]);
					}
				}
				return null;
			}
			// These types group every direct child, matching the single shared limit
			// fitChildFontSizes uses for them.
			case 49:
			case 88:
			case 90:
			case 91:
			case 92:
			case 94:
			case 96:
				return tree.getDirectChild();
			// Type 89 groups the direct children of node type 4.
			case 89: {
				ISolidObject[] staff = tree.getDirectChild();
				if (staff == null) {
					return null;
				}
				ArrayList<ISolidObject> bucket = new ArrayList<ISolidObject>();
				int len = staff.length;
				for (int k = 0; k < len; k++) {
					if (staff[k].getJalsaLio_NodeType() == 4) {
						bucket.add(staff[k]);
					}
				}
				return bucket.toArray(new ISolidObject[bucket.size()]);
			}
		}
		return tree.getEmployeeObjects();
	}

	/**
	 * Walks the runs from the start offset in step with the layout entries, from getFirst through
	 * getPrevious. It clears four paragraph flags on each run whose entry is a LayoutElement and
	 * stops when the entries run out.
	 */
	private static void resetRunFormat(JalsaLioShape tree, ISolidObject target, JalsaLioData data, DocumentModel model) {
		long position = data.getStartOffset();
		CellFormat applier = model.getEditor();
		TextRun run = model.getLeafElement(position);
		int count = model.getRunCount(position);
		run = model.getLeafElement(position);
		LayoutNode current = data.currentLayout();
		current = current.getFirst();
		for (int k = 0; k < count; k++) {
			long start = run.getStart(model);
			long end = run.getEnd(model);
			if (current != null && current instanceof LayoutElement) {
				AttributeSet2 reset = new AttributeSet2();
				applier.setWidowControl(reset, false);
				applier.setLocked(reset, false);
				applier.setHalf(reset, false);
				applier.setStyled(reset, false);
				model.setParagraphAttributes(start, end - start, reset);
			}
			if (current == null) {
				break;
			}
			current = current.getPrevious();
			run = model.getLeafElement(end);
		}
	}

	/**
	 * Writes font sizes, indents and paragraph spacing, without resetting run flags or setting
	 * line spacing.
	 */
	public static ShapeModel2 applyParagraphFormat(JalsaLioShape rule, ISolidObject target, JalsaLioData data,
			DocumentModel model, float base) {
		return applyParagraphFormatFull(rule, target, data, model, base, false, true, true,
				false);
	}

	/**
	 * Requires the current layout to be a ShapeModel2; otherwise it returns null and writes
	 * nothing. Each later pass is skipped when its flag is off or the node carries the matching
	 * smart-change flag. The model is refreshed at the end.
	 */
	static ShapeModel2 applyParagraphFormatFull(JalsaLioShape rule, ISolidObject target, JalsaLioData data,
			DocumentModel model, float base, boolean reset, boolean wantIndent, boolean wantSpacing,
			boolean wantLine) {
		LayoutNode grabbed = data.currentLayout();
		if (!(grabbed instanceof ShapeModel2)) {
			return null;
		}
		ShapeModel2 temp = (ShapeModel2) grabbed;
		if (reset) {
			resetRunFormat(rule, target, data, model);
		}
		// The base is truncated to whole points first, so 12.8 becomes 12.
		float floater = (int) base;

		// Level offsets are measured from the shallowest bulleted level present; Integer.MAX_VALUE
		// when no run has a level.
		int baseBullet = minBulletLevel(data, model);
		int bullet = -1;
		long position = data.getStartOffset();

		TextRun run = model.getLeafElement(position);
		CellFormat format = model.getEditor();
		int count = model.getRunCount(position);

		// Font pass, skipped for hand-set sizes. A run without a level inherits the previous run's
		// level, starting from -1. Runs at the shallowest level get the base; deeper runs get a
		// table size.
		if (!target.hasChangeFontSize()) {
			TextRun item = run;
			for (int k = 0; k < count; k++) {
				long start = item.getStart(model);
				long end = item.getEnd(model);
				int level = format.getLevelF(item);
				float fontSize;
				if (level >= 0) {
					bullet = level;
				} else {
					level = bullet;
				}
				fontSize = scaledFontSize(rule, target, floater, level - baseBullet);
				if (level == baseBullet) {
					floater = fontSize;
				}
				AttributeSet2 set = new AttributeSet2 ();
				format.setFontSize(set, fontSize);
				format.setFontSizeCs(set, fontSize);
				model.setRunStyle(start, end - start, set);
				item = model.getLeafElement(end);
			}
		}

		// Indent pass: the first decorated paragraph sits at indent 0. A level rise adds one step
		// and records it for that level, and a fall returns to the recorded step. Example: levels
		// 0, 1, 1, 0 give steps 0, 1, 1, 0.
		if (wantIndent && !target.hasSmartChangeParaIndent()) {
			LayoutNode grab = data.currentLayout();
			LayoutNode current = grab.getFirst();
			boolean first = true;
			int previous = 0;
			int indent = 0;
			HashMap<Integer, Integer> levelToIndent = new HashMap<Integer, Integer>();
			TextRun item = run;
			for (int k = 0; k < count; k++) {
				long start = item.getStart(model);
				long end = item.getEnd(model);

				if (current != null && current instanceof LayoutElement) {
					TextObject first2 = ((LayoutElement) current).getDecoration();
					final AttributeSet2 set;
					if (first2 != null) {
						int temp2 = format.getLevelF(item);
						if (first) {
							first = false;
							levelToIndent.put(temp2, 0);
						} else if (temp2 > previous) {
							indent++;
							levelToIndent.put(temp2, indent);
						} else if (temp2 < previous) {
							Integer temp3 = levelToIndent.get(temp2);
							if (temp3 != null) {
								indent = temp3.intValue();
							}
						}
						previous = temp2;
						float wtype = first2.getBaseSize();
						set = new AttributeSet2();
						// Left indent is the decoration's base size times the step; the hanging
						// measure comes from indentStep of that level's scaled size. Paragraphs
						// without decoration get indent 0 and direction 0.
						format.setLeftIndent(set, wtype * indent);
						float indentLevel = indentStep((int) scaledFontSize(rule, target, floater, temp2 - baseBullet));
						format.setSignedMeasure(set, indentLevel);
						format.setDirection(set, 2);
						model.setParagraphAttributes(start, end - start, set);
					} else {
						set = new AttributeSet2();
						format.setLeftIndent(set, 0f);
						format.setDirection(set, 0);
						model.setParagraphAttributes(start, end - start, set);
					}
				}
				if (current == null) {
					break;
				}
				current = current.getPrevious();
				item = model.getLeafElement(end);
			}
		}

		// Spacing pass: decorated paragraphs use their level's scaled size, and plain ones use the
		// base level. spacingFor turns it into 0.18 or 0.42 times the size, for example 3.6 at
		// size 20 when decorated.
		if (wantSpacing && !target.hasSmartChangeParaAfter()) {
			TextRun item = run;
			LayoutNode current = data.currentLayout().getFirst();
			for (int k = 0; k < count; k++) {
				long start = item.getStart(model);
				long end = item.getEnd(model);
				if (current != null && current instanceof LayoutElement) {
					AttributeSet2 set = new AttributeSet2();
					TextObject first = ((LayoutElement) current).getDecoration();
					int level = first != null ? format.getLevelF(item) : baseBullet;
					float fontSize = scaledFontSize(rule, target, floater, level - baseBullet);
					float spacing = spacingFor((int) fontSize, first != null);
					format.setBoldWeight(set, spacing);
					model.setParagraphAttributes(start, end - start, set);
				}
				if (current == null) {
					break;
				}
				current = current.getPrevious();
				item = model.getLeafElement(end);
			}
		}

		// Line pass sets spacing rule 5 with value 0.9 on each paragraph that has a layout
		// element.
		if (wantLine && !target.hasSmartChangeLineSpacing()) {
			TextRun item = run;
			LayoutNode current = data.currentLayout().getFirst();
			for (int k = 0; k < count; k++) {
				long start = item.getStart(model);
				long end = item.getEnd(model);
				if (current != null && current instanceof LayoutElement) {
					AttributeSet2 set = new AttributeSet2();
					format.setLineSpacingRule(set, 5);
					format.setLineSpacing(set, 0.9f);
					model.setParagraphAttributes(start, end - start, set);
				}
				if (current == null) {
					break;
				}
				current = current.getPrevious();
				item = model.getLeafElement(end);
			}
		}

		temp.refresh();
		return temp;
	}

	/**
	 * Returns the base unchanged at level offset 0 and for types 5, 6, 7, 23, 40 and 86. Otherwise
	 * the size is clamped to 5..65 and looked up at index size minus 5. Example: 70 clamps to 65
	 * and reads index 60, the last entry.
	 */
	private static float scaledFontSize(JalsaLioShape rule, ISolidObject target, float base, int first2) {
		int temp = (int) base;
		if (temp < MIN_FONT_SIZE) {
			temp = MIN_FONT_SIZE;
		} else if (temp > MAX_FONT_SIZE) {
			temp = MAX_FONT_SIZE;
		}
		int type = rule.getJalsaLio_Type();
		if (first2 == 0 || type == 6 || type == 5 || type == 23 || type == 7 || type == 40 || type == 86) {
			return base;
		}
		return fontSizeTable[temp - MIN_FONT_SIZE];
	}

	/**
	 * Smallest non-negative level over the node's runs, or Integer.MAX_VALUE when no run has one.
	 */
	private static int minBulletLevel(JalsaLioData data, DocumentModel model) {
		long position = data.getStartOffset();
		TextRun run = model.getLeafElement(position);
		CellFormat format = model.getEditor();
		int count = model.getRunCount(position);
		int result = Integer.MAX_VALUE;
		for (int k = 0; k < count; k++) {
			long end = run.getEnd(model);
			int level = format.getLevelF(run);
			if (level >= 0 && level < result) {
				result = level;
			}
			run = model.getLeafElement(end);
		}
		return result;
	}

	/**
	 * Null arguments or missing diagram data count as one-line. Any run longer than one character
	 * makes the text multi-line. Otherwise layout entries with level 1 or 2 are skipped, and the
	 * first other entry decides by the entry count.
	 */
	static int fitKind(JalsaLioShape rule, ISolidObject target) {
		if (target == null || rule == null) {
			return KIND_ONE_LINE;
		}
		SolidContentInterface ptr = target.getDataByPointer();
		if (!( ptr instanceof JalsaLioData )) {
			return KIND_ONE_LINE;
		}
		JalsaLioData data = (JalsaLioData) ptr;
		DocumentModel model = data.getEditor().getDocument();
		long position = data.getStartOffset();
		TextRun run = model.getLeafElement(position);
		int count = model.getRunCount(position);
		for (int k = 0; k < count; k++) {
			long start = run.getStart(model);
			long end = run.getEnd(model);
			if (end - start > 1) {
				return KIND_MULTI_LINE;
			}
			run = model.getLeafElement(end);
		}
		LayoutNode grab = data.currentLayout();
		if (grab == null) {
			return KIND_NONE;
		}
		LayoutNode current = grab.getFirst();
		int number = grab.getOrder();
		for (int k = 0; k < number; k++) {
			if (current != null) {
				TextRun index = current.getAnchorInfo();
				if (index == null) {
					return number == 1 ? KIND_ONE_LINE : KIND_MULTI_LINE;
				}
				int cT = model.getEditor().getLevelE(index);
				if (cT == 1 || cT == 2) {
					current = current.getPrevious();
					continue;
				}
				return number == 1 ? KIND_ONE_LINE : KIND_MULTI_LINE;
			}
			current = current.getPrevious();
		}
		return KIND_NONE;
	}

	/**
	 * True when an entry with a positive level is a LayoutElement laid out on more than one line;
	 * this drives the one-point shrink loop for type 6.
	 */
	static boolean hasMultiLevelBullets(ISolidObject target) {
		JalsaLioData data = (JalsaLioData) target.getDataByPointer();
		LayoutNode grab = data.currentLayout();
		if (grab == null) {
			return false;
		}
		LayoutNode current = grab.getFirst();
		int number = grab.getOrder();
		for (int k = 0; k < number; k++) {
			if (current != null) {
				TextRun index = current.getAnchorInfo();
				int level = data.getEditor().getDocument().getEditor().getLevelE(index);
				if (level > 0 && current instanceof LayoutElement && ((LayoutElement) current).getLineCount() > 1) {
					return true;
				}
			}
			current = current.getPrevious();
		}
		return false;
	}

	/**
	 * Maps the node box to device space with the scales and offset, falling back to x, y, width
	 * and height without rect bounds. The banner image is drawn centred as a square whose side is
	 * half the image width.
	 */
	public static void drawIcon(Graphics g2d, ISolidObject node, double xScale, double yScale, Point2D offset) {
		double offsetX = (offset != null ? offset.getX() : 0);
		double offsetY = (offset != null ? offset.getY() : 0);

		float x, y, width, height;
		Rectangle2D bounds = node.getRectBounds();
		if (bounds != null) {
			x = (float) (bounds.getX() * xScale + offsetX);
			y = (float) (bounds.getY() * yScale + offsetY);
			width = (float) (bounds.getWidth() * xScale);
			height = (float) (bounds.getHeight() * yScale);
		} else {
			x = (float) (node.getX() * xScale + offsetX);
			y = (float) (node.getY() * yScale + offsetY);
			width = (float) (node.getWidth() * xScale);
			height = (float) (node.getHeight() * yScale);
		}
		Image image = JalsaLioTextBuilder.banner;
		int iWidth = image.getWidth(null) / 2;
		int iHeight = image.getWidth(null) / 2;
		x = x + width / 2 - iWidth / 2;
		y = y + height / 2 - iHeight / 2;
		// Drawing is skipped when half the drawn side reaches the box's width or height. Example:
		// a 40-pixel image draws at 20 and is skipped in a box 10 wide or less.
		if (iWidth / 2 >= Math.abs(width) || iHeight / 2 >= Math.abs(height)) {
		}
		else
			g2d.drawImage(image, (int) x, (int) y, iWidth, iHeight, null);
	}

	/**
	 * Returns target itself if it is already a JalsaLioShape. Otherwise returns the topmost
	 * leader, but only when that leader is object type 21 with a JalsaLio type of 0 or more.
	 */
	public static final JalsaLioShape jalsaLioOf(ISolidObject target) {
		if (target == null || target instanceof JalsaLioShape) {
			return (JalsaLioShape) target;
		}
		ISolidObject temp = target.getLeaderObject();
		if (temp == null) {
			return null;
		}
		ISolidObject leader;
		leader = temp;
		while (leader.getLeaderObject() != null) {
			leader = leader.getLeaderObject();
		}
		if (leader.getObjectType() != 21 || ( leader ).getJalsaLio_Type() <= -1) {
			return null;
		}
		return (JalsaLioShape) leader;
	}

	/**
	 * Returns 0 without a leader or when target is in neither list, 1 when the leader's employees
	 * hold an object with its ID, and 2 when its assist objects do; employees are checked first.
	 */
	public static int relationOf(ISolidObject target) {
		if (target.getLeaderObject() == null) {
			return 0;
		}
		ISolidObject leader = target.getLeaderObject();
		ISolidObject[] temp = leader.getEmployeeObjects();
		if (temp != null) {
			for (ISolidObject p : temp) {
				if (p.getObjectID() == target.getObjectID()) {
					return 1;
				}
			}
		}
		temp = leader.getAssistObjects();
		if (temp == null) {
			return 0;
		}
		for (ISolidObject p : temp) {
			if (p.getObjectID() == target.getObjectID()) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * The first leader that is a JalsaLioShape with isJalsaLioCan decides. Without one, the
	 * mediator's current canvas is used. -1 when neither applies.
	 */
	public static int jalsaLioType(ISolidObject target) {
		if (target == null || !target.isJalsaLio()) {
			return -1;
		}
		ISolidObject leader = target.getLeaderObject();
		while (leader != null) {
			if (leader instanceof JalsaLioShape && leader.isJalsaLioCan()) {
				return leader.getJalsaLio_Type();
			}
			leader = leader.getLeaderObject();
		}
		AppContext2 context = AppContext2.findContext(target);
		if (context != null) {
			ShapeController mediator = (ShapeController) context.getMediator();
			if (mediator != null) {
				JalsaLioShape obj = mediator.getCurrentCanvas();
				if (obj != null && obj.isJalsaLioCan()) {
					return obj.getJalsaLio_Type();
				}
			}
		}
		return -1;
	}

	/**
	 * The object that holds target (for a JalsaLio node, the diagram shape), or null when target
	 * has none or its parent is not a shape.
	 */
	public static ISolidObject getParentObject(ISolidObject target) {
		if (target == null) {
			return null;
		}
		Object parent = target.getParentObject();
		return parent instanceof ISolidObject ? (ISolidObject) parent : null;
	}

	/**
	 * Only ASCII letters and digits pass; accented letters and non-ASCII digits return false.
	 */
	static boolean isAsciiAlphanumeric(char ch) {
		return ( ch >= 'a' && ch <= 'z' ) || ( ch >= 'A' && ch <= 'Z' ) || ( ch >= '0' && ch <= '9' );
	}

	/**
	 * Moves the size one point up or down and clamps it to 5..65. Example: 65 grown stays 65, and
	 * 5.5 shrunk becomes 5.
	 */
	static float stepFontSize(float current, boolean grow) {
		float factor;
		if (grow) {
			factor = current + 1;
		} else {
			factor = current - 1;
		}
		if (factor < MIN_FONT_SIZE) {
			factor = MIN_FONT_SIZE;
		} else if (factor > MAX_FONT_SIZE) {
			factor = MAX_FONT_SIZE;
		}
		return factor;
	}

	/**
	 * Hanging-indent step by size: 4.5 up to 11, 9 up to 15, 13.5 up to 19, 18 up to 27, then
	 * 22.5. Example: 14 gives 9.
	 */
	private static float indentStep(float baseLine) {
		if (baseLine <= 11) {
			return 4.5f;
		} else if (baseLine <= 15) {
			return 9;
		} else if (baseLine <= 19) {
			return 13.5f;
		} else if (baseLine <= 27) {
			return 18;
		}
		return 22.5f;
	}

	/**
	 * The size is truncated before scaling, so 20.9 decorated gives 0.18 times 20, which is 3.6.
	 */
	private static float spacingFor(float fontSize, boolean hasText) {
		int base = (int) fontSize;
		return (hasText ? 0.18f : 0.42f) * base;
	}

	/**
	 * Only the first selected object is checked. With createUndo, command 12 is dispatched before
	 * each refresh, so a group gets one command per JalsaLio child.
	 */
	public static void fitSelection(AppContext2 context, boolean createUndo) {
		IShapeMediator mediator = context.getMediator();
		ISolidObject[] objs = mediator.getSelectedObjects();
		if (objs == null || objs.length <= 0) {
			return ;
		}

		ISolidObject temp = objs[0];
		if (temp.isJalsaLio()) {
			JalsaLioShape coverGroup = jalsaLioOf(temp);
			if (coverGroup == null) {
				return ;
			}
			if (createUndo) {
				CommandRunner ops = CommandRunner.getInstance(context);
				ops.invokeWithArgs(12, true);
			}
			LayoutRules.refreshJalsaLio(mediator, coverGroup);
		} else if (temp instanceof GroupShape2) {
			ISolidObject[] objs1 = ( (GroupShape2) objs[0] ).getDirectChild();
			if (objs1 == null) {
				return ;
			}
			int len = objs1.length;
			for (int k = 0; k < len; k++) {
				ISolidObject po = objs1[k];
				if (po instanceof JalsaLioShape) {
					JalsaLioShape coverGroup = (JalsaLioShape) po;
					if (createUndo) {
						CommandRunner ops = CommandRunner.getInstance(context);
						ops.invokeWithArgs(12, true);
					}
					LayoutRules.refreshJalsaLio(mediator, coverGroup);
				}
			}
		}
	}

	/**
	 * Flags only JalsaLio nodes. Those flags make applyParagraphFormat skip indent or spacing for
	 * them afterwards.
	 */
	public static void applySmartChangeFlags(ISolidObject[] nodes, DrawSource format) {
		// The indent flag is set when any of left, right or first-line indent is present, and the
		// spacing flag when paragraph-after is present; with neither, no node is touched.
		boolean changeIndent = format.hasLeftIndent() || format.hasRightIndent() || format.hasFirstLineIndent();
		boolean changeAfter = format.hasParaAfter();
		if (!changeIndent && !changeAfter) {
			return ;
		}
		int count;
		count = nodes == null ? 0 : nodes.length;
		for (int k = 0; k < count; k++) {
			if (!nodes[k].isJalsaLio()) {
				continue;
			}
			if (changeIndent) {
				nodes[k].setSmartChangeParaIndent();
			}
			if (changeAfter) {
				nodes[k].setSmartChangeParaAfter();
			}
		}
	}

	public static void markSelectionChanges(AppContext2 context, boolean indentChanged, boolean spacingChanged,
			boolean lineSpacingChanged) {
		IShapeMediator mediator = context.getMediator();
		if (mediator != null) {
			ISolidObject[] selection = mediator.getSelectedObjects();
			int count;
			// A single selected object of type 21 that is JalsaLio expands to all of its nodes.
			// Only node type 4 is flagged.
			boolean coverGroup = selection != null && selection.length == 1
					&& selection[0].getObjectType() == 21 && selection[0].isJalsaLio();
			if (coverGroup) {
				selection = LayoutRules.collectAllNodes((JalsaLioShape) selection[0]);
			}
			if (selection != null && (count = selection.length) > 0) {
				for (int k = 0; k < count; k++) {
					if (selection[k].getJalsaLio_NodeType() != 4) {
						continue;
					}
					if (indentChanged) {
						selection[k].setSmartChangeParaIndent();
					}
					if (spacingChanged) {
						selection[k].setSmartChangeParaAfter();
					}
					if (lineSpacingChanged) {
						selection[k].setSmartChangeLineSpacing();
					}
				}
			}
		}
		// The refit runs after the flags are set, without an undo command, so applyParagraphFormat
		// leaves the flagged properties as the user set them.
		fitSelection(context, false);
	}
}
