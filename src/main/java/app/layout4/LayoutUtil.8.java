package app.layout4;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.connector.ConnectorShape2;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;
import app.editor.layout.TypedLayoutNode;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.doc.model.DocumentModel;
import app.text.model.JalsaLioData;
import app.text.view.LayoutNode;
import app.geom.render.ShapeModel2;
import app.shape.edit.ShapeMover;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class LayoutUtil implements ShapeSelectionHandler, ActionListener {
	private static int[] indexBuffer;
	private static ArrayList childBuffer;
	private static ArrayList shapeBuffer;
	private boolean busy = false;
	private ArrayList listeners = new ArrayList<>();
	private static boolean autoRelayout;
	private ShapeAnimationTimer animationTimer;
	
	/**
	 * Scales the laid-out children so that their common bounds fit into the frame, keeping the aspect ratio and
	 * centring them along the free axis.
	 */
	private static void fitChildrenToFrame(final ISolidObject jalsaLio, final ISolidObject[] children,
			final Rectangle2D.Float frame, final int direction, final float gap, final boolean computePrimaryScale) {
		int n = (children == null) ? 0 : children.length;
		if (n == 0) {
			return;
		}
		// Overlaps are separated before the bounds are measured, so the fit uses the children's
		// final positions.
		LayoutUtil.separateOverlaps(jalsaLio, jalsaLio, children, direction, gap);
		Rectangle2D.Float bounds = null;
		final int typeOfDiagram = jalsaLio.getJalsaLio_Type();
		n = children.length;
		for (int i = 0; i < n; ++i) {
			if (bounds == null) {
				bounds = new Rectangle2D.Float();
				bounds.setFrame(computeTreeBounds(children[i], typeOfDiagram));
			} else {
				bounds.add(LayoutUtil.computeTreeBounds(children[i], typeOfDiagram));
			}
		}
		float scaleY = frame.height / bounds.height;
		float scaleX = frame.width / bounds.width;
		final float scale = Math.min(scaleY, scaleX);
		Rectangle2D.Float targetBounds;
		// When the height limits the scale, the result fills the frame's height and is centred
		// across its width; otherwise it fills the width and is centred down the height. For
		// example, with a 200x100 frame and 100x100 bounds, scaleY is 1 and scaleX is 2, so the
		// width becomes 100 and x becomes frame.x + 50.
		if (scaleY < scaleX) {
			final float newWidth = bounds.width * scale;
			targetBounds = new Rectangle2D.Float(frame.x + (frame.width - newWidth) / 2.0f, frame.y, newWidth,
					frame.height);
		} else {
			final float newHeight = bounds.height * scale;
			targetBounds = new Rectangle2D.Float(frame.x, frame.y + (frame.height - newHeight) / 2.0f, frame.width,
					newHeight);
		}
		// The static buffer is cleared before and after use, so it holds nothing between calls.
		final ArrayList buffer = LayoutUtil.childBuffer;
		buffer.clear();
		final ISolidObject[] table = jalsaLio.getDirectChild();
		if (table != null) {
			n = table.length;
			for (int j = 0; j < n; ++j) {
				// Only direct children with a non-zero node type that are not texture shapes are
				// moved. If the diagram has no direct children, nothing moves.
				if (table[j].getNodeType() != 0) {
					if (!ShapeUtil.isTextureShapeType(table[j].getShapeType())) {
						buffer.add(table[j]);
					}
				}
			}
			// The move is skipped when the target rectangle equals the current bounds exactly.
			if (targetBounds.x != bounds.x || targetBounds.y != bounds.y || targetBounds.width != bounds.width
					|| targetBounds.height != bounds.height) {
				final ISolidObject[] shapesToMove = (ISolidObject[]) buffer.toArray(new ISolidObject[0]);
				final ShapeMover sm = ShapeMover.getInstance();
				// Offsets are taken against the old bounds before the shapes are moved into the
				// new rectangle.
				sm.computeOffsets(bounds.x, bounds.y, bounds.width, bounds.height, shapesToMove);
				ShapeMover.getInstance().moveObjectsToRect(null, bounds, targetBounds, shapesToMove, 2, true);
			}
		}
		buffer.clear();
	}
	
	/**
	 * Moves the object by its translation attributes, clamped to the given area, and does the same for its
	 * employees and directors.
	 */
	public static void keepInBounds(ISolidObject object, float areaX, float areaY, float pWidth, float pHeight) {

		if(object == null)
			return;
		
		float left,width;
		float top,height;
		float areaWidth = pWidth;
		float areaHeight = pHeight;
		float deltaX, deltaY;
		
		left = object.getX();
		width = object.getWidth();
		// The translation is a fraction of the unscaled width. For example, width 80, scale 0.8
		// and translate 0.25 give 80 / 0.8 * 0.25 = 25.
		deltaX = width / getScaleX(object) * getTranslateX(object);
        // Shifts of half a unit or less are ignored. A shift to the left stops at areaX, and a
        // shift to the right stops with the right edge at areaX + areaWidth.
        if (Math.abs(deltaX) > 0.5f) {
            if (deltaX < 0.0f) {
                left = ((left + deltaX >= areaX) ? left + deltaX : areaX);
            } else {
                left = ((left + deltaX + width < areaX + areaWidth) ? left + deltaX : areaX + areaWidth - width);
            }
        }
        
		top = object.getY();
		height = object.getHeight();
		deltaY = height / getScaleY(object) * getTranslateY(object);
        if (Math.abs(deltaY) > 0.5f) {
            if (deltaY < 0.0f) {
                top = ((top + deltaY >= areaY) ? top + deltaY : areaY);
            } else {
                top = ((top + deltaY + height < areaY + areaHeight) ? top + deltaY : areaY + areaHeight - height);
            }
        }
        
        object.setBoundsByLayout(left,top,width,height);
        
        // Element 1 of the split holds the employees and element 0 the directors. Each is clamped
        // to the same area, recursively.
        ArrayList arraylist = splitEmployees(object);
        ISolidObject employees[] = arraylist == null ? null : (ISolidObject[]) arraylist.get(1);
        ISolidObject directors[] = arraylist == null ? null : (ISolidObject[]) arraylist.get(0);
        if(employees != null)
        {
        		for(int i = 0; i < employees.length; i++)        		
        			keepInBounds(employees[i], areaX, areaY, areaWidth, areaHeight);                	        		
        }
        if(directors != null)
        {
        		for(int i = 0; i < directors.length; i++)
        				keepInBounds(directors[i], areaX, areaY, areaWidth, areaHeight);
        }
	}
	
	/**
	 * Chooses the connection sites and arrow style of the connector between the leader and the node.
	 */
	public static final void connectShapes(final ISolidObject leader, final ISolidObject node, 
			final ISolidObject connector, final float lineWidth, int startSite, int grow) {
		// Only the connector may be null. The leader and node are dereferenced without a check.
		if (connector == null) {
			return;
		}
		int nodeType = node.getNodeType();
		final ISolidObject jalsaLio = JalsaLioUtil.jalsaLioOf(leader);
		int diagramType = -1;
		if (jalsaLio != null) {
			diagramType = jalsaLio.getJalsaLio_Type();
		}
		// For diagram type 90, the node type and layout type come from the leader objects one
		// level up.
		if (diagramType == 90) {
			nodeType = node.getLeaderObject().getNodeType();
		}
		int jalsaLioLayoutType = leader.getJalsaLioLayoutType();
		if (diagramType == 90) {
			jalsaLioLayoutType = leader.getLeaderObject().getJalsaLioLayoutType();
		}
		final ConnectorShape2 cs = (ConnectorShape2) connector.getShapeByPointer();
		int type = -1;
		int connectorType = 33;
		float leaderX;
		float leaderX2;
		float leaderX3;
        float leaderX4;
		// The swap keeps the centre. For example, x=0, y=0, w=100, h=40 becomes x=30, y=-30, w=40,
		// h=100.
		if (jalsaLio != null && jalsaLio.getJalsaLio_Type() == 95
				&& leader.getLeaderObject() == jalsaLio) {
			// the leader is drawn turned by a quarter, so its bounds are swapped around the centre
			float modelY = leader.getX();
			float modelShapeX = leader.getY();
			float modelShapeY = leader.getWidth();
			float modelShapeZ = leader.getHeight();
			leaderX = modelY + modelShapeY / 2.0f - modelShapeZ / 2.0f;
			leaderX2 = modelShapeX + modelShapeZ / 2.0f - modelShapeY / 2.0f;
			leaderX3 = leader.getHeight();
			leaderX4 = leader.getWidth();
		} else {
			leaderX = leader.getX();
			leaderX2 = leader.getY();
			leaderX3 = leader.getWidth();
			leaderX4 = leader.getHeight();
		}
		int startIndex;
		// Start sites 0 and 1 use index 2. Otherwise grow 2 uses index 1 and anything else uses
		// index 3.
		if (startSite == 0 || startSite == 1) {
			startIndex = 2;
		} else if (grow == 2) {
			startIndex = 1;
		} else {
			startIndex = 3;
		}
		if (diagramType == 95) {
			if (leader.getLeaderObject() == jalsaLio) {
				if (jalsaLio.isLayoutFromLeftToRight()) {
					// Turns the start index by one quarter: (i+3)%4 steps back one site and
					// (i+1)%4 steps forward one.
					startIndex = (startIndex + 3) % 4;
				} else {
					startIndex = (startIndex + 1) % 4;
				}
			}
		} else if (diagramType == 91) {
			startIndex = 2;
		} else if (diagramType == 88 || diagramType == 89) {
			final ArrayList arraylist = splitEmployees(leader);
			final ISolidObject employees[] = (arraylist == null) ? null : ((ISolidObject[]) arraylist.get(1));
			// A leader without employees starts from index 5 or 4. The fork point below then moves
			// to 7/8 or 1/8 of the leader's width.
			if (employees == null || employees.length == 0) {
				if (jalsaLioLayoutType == 2) {
					startIndex = 5;
				} else if (jalsaLioLayoutType == 3) {
					startIndex = 4;
				}
			}
		}
		// In this branch the node's vertical position is compared with the leader's vertical
		// centre. Entirely above gives site 2 with type 33, centre above gives 2 with 32, top
		// above gives 0 with 32, and otherwise 0 with 33.
		if (startSite != 0 && startSite != 1) {
			if (nodeType == 2) {
				switch (jalsaLioLayoutType) {
				case 1:
				case 2:
				case 3: {
					if (node.getY() + node.getHeight() < leaderX2 + leaderX4 / 2.0f) {
						type = 2;
						connectorType = 33;
						break;
					}
					if (node.getY() + node.getHeight() / 2.0f < leaderX2 + leaderX4 / 2.0f) {
						type = 2;
						connectorType = 32;
						break;
					}
					if (node.getY() < leaderX2 + leaderX4 / 2.0f) {
						type = 0;
						connectorType = 32;
						break;
					}
					type = 0;
					connectorType = 33;
					break;
				}
				case 0: {
					if (grow == 2) {
						type = 3;
						connectorType = 34;
						break;
					}
					type = 1;
					connectorType = 34;
					break;
				}
				}
			} else if (nodeType == 3) {
				if (node.getY() + node.getHeight() < leaderX2 + leaderX4 / 2.0f) {
					type = 2;
					connectorType = 33;
				} else if (node.getY() + node.getHeight() / 2.0f < leaderX2 + leaderX4 / 2.0f) {
					type = 2;
					connectorType = 32;
				} else if (node.getY() < leaderX2 + leaderX4 / 2.0f) {
					type = 0;
					connectorType = 32;
				} else {
					type = 0;
					connectorType = 33;
				}
			}
			// When the node overlaps the leader horizontally on the growing side, the connector
			// type changes to 32.
			if (grow == 2) {
				if (type == 1) {
					if (node.getX() + node.getWidth() >= leaderX) {
						connectorType = 32;
					}
				} else if ((type == 0 || type == 2)
						&& node.getX() + node.getWidth() / 2.0f >= leaderX) {
					connectorType = 32;
				}
			} else if (type == 1) {
				if (node.getX() <= leaderX + leaderX3) {
					connectorType = 32;
				}
			} else if ((type == 0 || type == 2)
					&& node.getX() + node.getWidth() / 2.0f <= leaderX + leaderX3) {
				connectorType = 32;
			}
		} else {
			float ferchX = leaderX + leaderX3 / 2.0f;
			if (diagramType == 88 || diagramType == 89) {
				if (startIndex == 5) {
					ferchX = leaderX + leaderX3 * 7.0f / 8.0f;
				} else if (startIndex == 4) {
					ferchX = leaderX + leaderX3 / 8.0f;
				}
			}
			if (nodeType == 2) {
				switch (jalsaLioLayoutType) {
				case 1:
				case 2:
				case 3: {
					if (node.getX() + node.getWidth() < ferchX) {
						type = 3;
						connectorType = 33;
						break;
					}
					if (node.getX() + node.getWidth() / 2.0f < ferchX) {
						type = 3;
						connectorType = 32;
						break;
					}
					if (node.getX() < ferchX) {
						type = 1;
						connectorType = 32;
						break;
					}
					type = 1;
					connectorType = 33;
					break;
				}
				case 0: {
					type = 0;
					connectorType = 34;
					break;
				}
				}
			} else if (nodeType == 3) {
				if (node.getX() + node.getWidth() < ferchX) {
					type = 3;
					connectorType = 33;
				} else if (node.getX() + node.getWidth() / 2.0f < ferchX) {
					type = 3;
					connectorType = 32;
				} else if (node.getX() < ferchX) {
					type = 1;
					connectorType = 32;
				} else {
					type = 1;
					connectorType = 33;
				}
			}
			if (type == 0) {
				if (node.getY() <= leaderX2 + leaderX4) {
					connectorType = 32;
				}
			} else if ((type == 1 || type == 3)
					&& node.getY() + node.getHeight() / 2.0f <= leaderX2 + leaderX4) {
				connectorType = 32;
			}
		}
		cs.setStartIndex(startIndex);
		// A node type other than 2 or 3, or a layout type outside 0..3, leaves the type unset, so
		// it falls back to end site 0.
		if (type == -1) {
			type = 0;
		}
		cs.setEndIndex(type);
		// Type 32 gives no start arrow, 33 to 36 give size 1, and 37 and above give size 2.
		// Diagram types 96 and 97 never get one.
		final int n = connectorType - 32;
		int arrowStartSize;
		if (n <= 0) {
			arrowStartSize = 0;
		} else if (n < 5) {
			arrowStartSize = 1;
		} else {
			arrowStartSize = 2;
		}
		if (jalsaLio != null && (jalsaLio.getJalsaLio_Type() == 96
				|| jalsaLio.getJalsaLio_Type() == 97)) {
			arrowStartSize = 0;
		}
		cs.setArrowsStyle(arrowStartSize, false);
		connector.setLeader(leader.getColumnNumber());
		connector.setEmployeeTarget(node.getColumnNumber());
		cs.setLineInset(lineWidth / 2.0f);
		cs.attachShape(connector);
	}
	
	/**
	 * Lays the children out in a row: 0 left to right, 1 right to left, 2 top to bottom, 3 bottom to top.
	 */
	public static void distributeChildren(ISolidObject jalsaLio, ISolidObject[] children, float originX, float originY,
			float areaWidth, float areaHeight, float nodeFrameWidth, float nodeFrameHeight, float hSpaceRatio,
			float vSpaceRatio, int depth, int order, int layoutType) {
		int nChildren = (children == null) ? 0 : children.length;
		if (nChildren == 0) {
			return;
		}
		final float hSpace = nodeFrameWidth * hSpaceRatio;
		// Both gaps are fractions of the node frame width, including the vertical one.
		final float vSpace = nodeFrameWidth * vSpaceRatio;
		// The depth argument selects the direction: 0 left to right, 1 right to left, 2 top to
		// bottom, 3 bottom to top. Any other value lays out nothing.
		if (depth == 0) {
			float xLocation = originX;
			final float yLocation = originY;
			final float nodeFrameWidth2 = nodeFrameWidth;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xLocation, yLocation, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				xLocation += nodeFrameWidth2 + hSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, hSpace, true);
		} else if (depth == 1) {
			final float nodeFrameWidth2 = nodeFrameWidth;
			float xMax = originX + areaWidth - nodeFrameWidth2;
			final float yMin = originY;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xMax, yMin, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				xMax -= nodeFrameWidth2 + hSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, hSpace, true);
		} else if (depth == 2) {
			final float xMin = originX;
			float yLocation = originY;
			// Here nodeFrameHeight acts as a height-to-width ratio. For example, width 100 and
			// ratio 0.5 give a step of 50 plus vSpace.
			final float nodeFrameHeight2 = nodeFrameWidth * nodeFrameHeight;
			final float nodeFrameWidth2 = nodeFrameWidth;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xMin, yLocation, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				yLocation += nodeFrameHeight2 + vSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, vSpace, true);
		} else if (depth == 3) {
			final float nodeFrameHeight2 = nodeFrameWidth * nodeFrameHeight;
			final float nodeFrameWidth2 = nodeFrameWidth;
			final float xMin = originX;
			float yMax = originY + areaHeight - nodeFrameHeight2;
			for (int j = 0; j < nChildren; ++j) {
				layoutNode(jalsaLio, children[j], depth, order, layoutType, xMin, yMax, nodeFrameWidth2,
						nodeFrameHeight, hSpace, vSpace);
				yMax -= nodeFrameHeight2 + vSpace;
			}
			fitChildrenToFrame(jalsaLio, children, new Rectangle2D.Float(originX, originY, areaWidth, areaHeight),
					depth, vSpace, true);
		}
	}
	
	/**
	 * Returns 0 when the shape has no data. Padding is applied before the paragraph format is
	 * measured, and the top and bottom margins are added after conversion from points to pixels.
	 */
	public static float computeTextBoxHeight(final JalsaLioShape jalsaLio, final ISolidObject shape, final float
			leftInset, final float rightInset, final float inter) {
		final JalsaLioData data = (JalsaLioData) shape.getDataByPointer();
		if (data == null) {
			return (float) 0;
		}
		final DocumentModel docModel = data.getTextEditor().getDocumentModel();
		JalsaLioUtil.applyPadding(jalsaLio, shape, leftInset, rightInset, inter);
		float inteRatio = (float) 0;
		final ShapeModel2 spt = JalsaLioUtil.applyParagraphFormat(jalsaLio, shape, data, docModel, leftInset);
		if (spt != null) {
			inteRatio = spt.getTextHeight();
		}
		return inteRatio
				+ (data.getTopMargin() * DlgUtility.POINT_TO_PIXEL + data.getBottomMargin() * DlgUtility.POINT_TO_PIXEL);
	}
	
	/**
	 * Scans two levels, lines and then the nodes in each line, and stops at the first match. The
	 * data must be non-null.
	 */
	public static boolean containsTypeOne(final JalsaLioData data) {
		boolean contains = false;
		final LayoutNode root = data.getRootNode();
		if (root == null) {
			return false;
		}
		LayoutNode line = root.getFirstChild();
		while (line != null) {
			LayoutNode node = line.getFirstChild();
			while (node != null) {
				if (node instanceof TypedLayoutNode) {
					if (((TypedLayoutNode) node).getNodeKind() == 1) {
						contains = true;
						break;
					}
				}
				node = node.getNext();
			}
			if (contains) {
				break;
			}
			line = line.getNext();
		}
		return contains;
	}
	
	public static boolean containsTypeOneOrTwo(final JalsaLioData data) {
		boolean contains = false;
		final LayoutNode root = data.getRootNode();
		if (root == null) {
			return false;
		}
		LayoutNode line = root.getFirstChild();
		int type = 0;
		while (line != null) {
			LayoutNode node = line.getFirstChild();
			while (node != null) {
				if (node instanceof TypedLayoutNode) {
					type = ((TypedLayoutNode) node).getNodeKind();
					if (type == 2 || type == 1) {
						contains = true;
						break;
					}
				}
				node = node.getNext();
			}
			if (contains) {
				break;
			}
			line = line.getNext();
		}
		return contains;
	}
	
	/**
	 * Collapses and hides the objects from start on, together with their employees, ending any text editing in them.
	 */
	public static void hideObjects(ISolidObject childs[], int start)
	{
			int length = childs == null ? 0 : childs.length;
			for(int i = start; i < length; i++)
			{
				if(childs[i] != null)
				{
					// Hidden objects are collapsed to a zero rectangle. An open text edit on them
					// is stopped, and their employees are hidden from index 0 on.
					childs[i].setBoundsByLayout(0.0f, 0.0f, 0.0f, 0.0f);
					childs[i].setHide(1);
				
					if(childs[i].isEditing() && childs[i].getDataByPointer() instanceof JalsaLioData)
					{
						TextEditor smartTedit = ((JalsaLioData)childs[i].getDataByPointer()).getTextEditor();
						if(smartTedit != null)
						{
							IShapeMediator iMediator = smartTedit.getContext().getMediator();
							if(iMediator != null && iMediator.getView() != null)
							{
								iMediator.getView().stopEdit();
							}
						}
					}
					childs[i].setDrawSelectFlag(false);
					ISolidObject employees[] = childs[i].getEmployeeObjects();
					LayoutUtil.hideObjects(employees, 0);
				}
			}
	}
	
	/**
	 * A null root counts as 0 and a leaf as 1, so a root with one leaf child has depth 2.
	 */
	public static int treeDepth(final ISolidObject root) {
        if (root == null) {
            return 0;
        }
        final ISolidObject[] children = root.getEmployeeObjects();
        if (children == null || children.length == 0) {
            return 1;
        }
        int maxDepth = 0;
        for (final ISolidObject child : children) {
            final int d = treeDepth(child);
            if (maxDepth < d) {
                maxDepth = d;
            }
        }
        return maxDepth + 1;
    }
	
	public static int getLineCount(final ISolidObject jalsaLio) {
        if (jalsaLio == null) {
            return 0;
        }
        final JalsaLioData data = (JalsaLioData)jalsaLio.getDataByPointer();
        if (data == null) {
            return 0;
        }
        final RowSpanElement rowSpan = data.getRowSpan();
        if (rowSpan == null) {
            return 0;
        }
        // The row range is inclusive: rows 2 to 4 give 3.
        return rowSpan.getEndRow() - rowSpan.getStartRow() + 1;
    }
	
	/**
	 * Returns the direction from the first point to the second in degrees, from 0 up to 360.
	 */
	public static double angleBetween(final double x1, final double y1, final double x2, final double y2) {
		double angle;
		final double xx = x2 - x1;
		final double yy = y2 - y1;
		// When xx is 0, yy / xx is infinite and atan gives ±90, so a downward vector ends up at
		// 270.
		angle = Math.atan(yy / xx);
		if (Double.isNaN(angle)) {
			angle = 90.0;
		}
		angle = angle * 180.0 / 3.141592653589793;
		// Quadrants II and III add 180. For example, (0,0) to (-1,-1) gives atan(1) = 45, and
		// adding 180 gives 225.
		if (xx < 0.0) {
			if (yy > 0.0) {
				angle += 180.0;
			} else if (yy < 0.0) {
				angle += 180.0;
			}
		} else if (xx >= 0.0) {
			if (yy < 0.0) {
				angle = 360.0 + angle;
			}
		}
		// For a point straight to the left, yy / xx is -0.0, which compares equal to 0.0. The x
		// check turns that case into 180.
		if (angle == 0.0) {
			if (x1 > x2) {
				angle = 180.0;
			}
		}
		return angle;
	}
	
	public static float getScaleX(final ISolidObject obj)
	{
			int primaryAttr = JalsaLioLayout2.getPrimaryAttr(obj);
			// The attributes are stored in units of 1/100000, so 50000 means 0.5.
			// Integer.MAX_VALUE marks an unset attribute, which gives 1 for scale and zoom and 0
			// for translation and shear.
			return (primaryAttr == Integer.MAX_VALUE ? 1.0f : ((float)primaryAttr/100000.0f));
	}
	
	public static float getScaleY(final ISolidObject obj)
	{
			int scalyAttr = JalsaLioLayout2.getSecondaryAttr(obj);
			return (scalyAttr == Integer.MAX_VALUE ? 1.0F : ((float)scalyAttr/100000.0f));
	}
	
	public static float getTranslateX(final ISolidObject obj)
	{
			int transxAttr = JalsaLioLayout2.getTertiaryAttr(obj);
			return (transxAttr == Integer.MAX_VALUE ? 0.0f : ((float)transxAttr/100000.0f));
	}
	
	public static float getTranslateY(final ISolidObject obj)
	{
			int transyAttr = JalsaLioLayout2.getQuaternaryAttr(obj);
			return (transyAttr == Integer.MAX_VALUE ? 0.0f : ((float)transyAttr/100000.0f));
	}
	
	public static float getShearX(final ISolidObject obj)
	{
			int shearAttr = JalsaLioLayout2.getQuinaryAttr(obj);
			return (shearAttr == Integer.MAX_VALUE ? 0.0f : ((float)shearAttr/100000.0f));
	}
	
	public static float getZoomFactor(final ISolidObject obj)
	{
			int zoomAttr = JalsaLioLayout2.getSenaryAttr(obj);
			return (zoomAttr == Integer.MAX_VALUE ? 1.0f : ((float)zoomAttr/100000.0f));
	}
	
	public static void setJalsaLioRotation(final ISolidObject jalsaLio, final float rotAngle) {
        if (jalsaLio == null) {
            return;
        }
        final JalsaLioShape jalsaLioShape = JalsaLioUtil.jalsaLioOf(jalsaLio);
        float rotation = 0.0f;
        // The previous base angle is read before setLayoutAngle overwrites it.
        if (jalsaLioShape != null && jalsaLioShape.keepsRotation()) {
            rotation = ((ShapeObject)jalsaLio).getLayoutAngle();
        }
        else {
            rotation = rotAngle;
        }
        // the part of the rotation that the user added on top of the layout angle
        if (jalsaLio.hasJalsaLioChangeRotateAngle()) {
            rotation = jalsaLio.getRotateAngle() - rotation;
        }
        else {
            rotation = 0.0f;
        }
        ((ShapeObject)jalsaLio).setLayoutAngle(rotAngle);
        if (jalsaLio.hasJalsaLioChangeRotateAngle()) {
            // With autoRelayout on, the new layout angle is added to the full current angle
            // instead of to the user's extra.
            if (LayoutUtil.autoRelayout) {
                jalsaLio.setRotateAngle(jalsaLio.getRotateAngle() + rotAngle);
            }
            else {
                jalsaLio.setRotateAngle(rotation + rotAngle);
            }
        }
        else {
            ((ShapeObject)jalsaLio).setLayoutRotating(true);
            jalsaLio.setRotateAngle(rotation + rotAngle);
            ((ShapeObject)jalsaLio).setLayoutRotating(false);
        }
    }
	
	public static void fitToScaledSize(ISolidObject jalsaLio, float x, float y, float width, float height, boolean flag)
	{
			if (jalsaLio==null)
	             return;
			float fobject_width = jalsaLio.getWidth();
			float fobject_height = jalsaLio.getHeight();
			// A zero height on shape type 20 is replaced by 3.76.
			if(fobject_height == 0.0f && jalsaLio.getShapeType() == 20)
				fobject_height = 3.76f;
			float angle = ((ShapeObject)jalsaLio).getLayoutAngle();
			// Normalises angles from -360 up, so -90 becomes 270. At 90 and 270 the width and
			// height are swapped.
			angle = (angle + 360.0f) % 360.0f;
			if(angle == 90.0f || angle == 270.0f)
			{
				float temp = fobject_width;
				fobject_width = fobject_height;
				fobject_height = temp;
			}
			float scalex = getScaleX(jalsaLio);
			float scaley = getScaleY(jalsaLio);
			// Dividing by the scale gives the unscaled size, so width 80 at scale 0.8 becomes 100.
			// A zero scale is treated as 1.
			fobject_width /= (scalex == 0.0f ? 1.0f : scalex);
			fobject_height /=(scaley == 0.0f ? 1.0f : scaley);
			fitShapeInFrame(jalsaLio, fobject_width, fobject_height, x, y, width, height, flag);
	}
}
