package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.core.shape.table.TableShapeNode;
import app.layout.flow.TextFrame;
import app.graphics.view.SpacingConstants;
import app.border2.TableHelper;
import app.barcode.ShapeEditor;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FlowUtil
{
	public static void translateToAnchor( LayoutNode node, AffineTransform at )
	{
		LayoutNode parent, lastLeaf = node;
		float tx, ty;

		// Walks forward to the first leaf; a leaf node leaves the transform unchanged.
		while( lastLeaf != null && !lastLeaf.isLeaf() )
		{
			lastLeaf = lastLeaf.getNext( );
		}

		if( lastLeaf != node )
		{
			// Removes the node's own origin before adding the anchor offset.
			at.translate( -node.getX( ), -node.getY( ) );

			if( lastLeaf != null )
			{
				parent = node.getParent( );
				// With no parent the type defaults to 2, the last branch.
				short type = parent != null ? parent.getType() : (short) 2;

				tx = 0.0f;
				ty = 0.0f;

				if( type == 0 )
				{
					tx = lastLeaf.getSpacingAfter( (byte) 0 ) +
					     lastLeaf.getSpacingBefore( (byte) 0 );
						
					ty = parent != null ? parent.getY() :
					     lastLeaf.getSpacingAfter( (byte) 1 );
				}
				else if( type == 1 )
				{
					tx = lastLeaf.getSpacingAfter( (byte) 0 );
					ty = lastLeaf.getSpacingAfter( (byte) 1 );
				}
				else
				{
					tx = parent != null ? parent.getX() : 
					     lastLeaf.getSpacingAfter( (byte) 1 );
						
					ty = lastLeaf.getSpacingAfter( (byte) 1 ) + 
					     lastLeaf.getSpacingBefore( (byte) 1 );
				}
				at.translate( tx, ty );
			}
		}
	}
	/**
	 * 调整浮动项的位置
	 */
	public static void adjustItemOffsets( DocumentModel dm,
	LayoutNode rowNode , int curNode , LayoutNode pageNode , long startOffset ,
	long endOffset , ItemNode node , Map floatingItemsInflate )
	{
		float x , y;
		long offset;
		LayoutNode anchNode;
		LayoutNode anchNodeX , anchNodeY;
		LevelMargins lm = node.getLevelMargins( );
		int layoutType;
		if( lm == null )
		{
			return;
		}
		layoutType = lm.getLayoutType( );

		// Layout types above 3 are not adjusted.
		if( layoutType > 3 )
		{
			return;
		}
		offset = node.getStartOffset( dm );
		// Only items starting in [startOffset, endOffset) are moved.
		if( offset < startOffset || offset >= endOffset )
		{
			return;
		}
		anchNodeX = resolveAlignTarget( rowNode , pageNode , startOffset , endOffset , curNode , 0 , offset , null , lm , null );
		anchNodeY = resolveAlignTarget( rowNode , pageNode , startOffset , endOffset , curNode , 1 , offset , null , lm , null );
		Point2D.Float offset0 = null;
		// Pass 0 climbs from the x anchor and adds only x offsets; pass 1 climbs from the y anchor
		// and adds only y offsets. Both stop below rowNode, and only leaves are looked up.
		for( int i = 0 ; i < 2 ; i++ )
		{
			anchNode = i == 0 ? anchNodeX : anchNodeY;
			for( ; anchNode != rowNode && anchNode != null ; anchNode = anchNode.getParent( ) )
			{
				Point2D.Float offsetTemp = null;
				if( anchNode.isLeaf( ) )
				{
					offsetTemp = (Point2D.Float)floatingItemsInflate.get( anchNode );
				}
				if( offsetTemp != null )
				{
					if( offset0 == null )
					{
						offset0 = new Point2D.Float( );
					}
					x = offset0.x;
					y = offset0.y;
					if( i == 0 )
					{
						x += offsetTemp.x;
					}
					else
					{
						y += offsetTemp.y;
					}
					offset0.setLocation( x , y );
				}
			}
		}
		if( offset0 != null && ( offset0.x != 0 || offset0.y != 0 ) )
		{
			Point2D origiOffset = node.getLocation( );
			if( origiOffset != null )
			{
				offset0.setLocation( origiOffset.getX( ) , origiOffset.getY( ) );
			}
			node.setLocation( offset0 );
		}
	}
	/**
	 * 从startOffset处的叶节点开始向前查找，返回锚点样式索引等于curNode的叶节点；
	 * 找不到时返回最先找到的叶节点
	 */
	protected static LayoutNode findTargetNode(DocumentModel dm, LayoutNode rowNode,
			LayoutNode pageNode, long startOffset, int curNode)
	{
		LayoutNode anchNode = null, resultNode = null;
		long so = pageNode.getStartOffset(dm);
		long eo = pageNode.getEndOffset(dm);
		while (startOffset < eo)
		{
			if (anchNode == null)
			{
				anchNode = pageNode;
				// Descends to the leaf that contains startOffset.
				while (anchNode != null && anchNode.getFirst() != null)
					anchNode = anchNode.getChildAt(startOffset);
			}
			if (anchNode == null)
				break;
			if (resultNode == null)
				resultNode = anchNode;
			AttrStyleManager sm = (AttrStyleManager) dm.getStyleManager();
			TextRun anInfo = anchNode.getAnchorInfo();
			if (sm != null && anInfo != null
					&& sm.getStyleIndex(anInfo.getStyleId()) == curNode)
				break;
			// Steps to just before the current leaf; the search never goes below the page's start
			// offset.
			startOffset = anchNode.getStartOffset(dm) - 1;
			anchNode = anchNode.getNext();
			if (anchNode == null || startOffset < so)
				break;
		}
		// When the walk ran off the end, falls back to the first leaf found, or else to the leaf
		// of rowNode at startOffset.
		if (anchNode == null)
		{
			if (resultNode != null)
			{
				anchNode = resultNode;
			}
			else
			{
				anchNode = rowNode;
				while (anchNode != null && anchNode.getFirst() != null)
					anchNode = anchNode.getChildAt(startOffset);
			}
		}
		return anchNode;
	}
	/**
	 * 对frameBandList中的浮动项按位置关系分组重排，组之间以null分隔；
	 * 没有需要处理的项时返回null。
	 */
	private static List arrangeNonOverlapping( DocumentModel dm , List frameBandList ,
	LayoutNode searchNode , long actualOffset , int boxIndex , int base , int type )
	{
		Rectangle2D.Float rect;
		ItemNode itemNode , prev;
		float x , y , w , h;
		Iterator frameBandIter = frameBandList.iterator( );
		LinkedList result = null;
		int size = frameBandList.size();
		// Fewer than two items cannot overlap.
		if(size <= 1)
		{
			return null;
		}
		float regionX = 0.0f , regionY = 0.0f , regionW = 0.0f , regionH = 0.0f;

		// 坐标统一按1/20磅取整后再比较
		if( searchNode != null )
		{
			regionX = 0.0f;
			regionW = searchNode.getWidth( );
			regionY = 0.0f;
			regionH = searchNode.getHeight( );
			if( searchNode instanceof GroupNode )
			{
				GroupNode grNode = (GroupNode)searchNode;
				float lbw = grNode.getBorderWidth( (byte) 3 );
				// Border widths below 1 count as 1, so the region shrinks by at least one unit on
				// each side.
				lbw = Math.max( 1 , lbw );
				regionX += lbw;
				regionW -= lbw;
				regionW -= Math.max( 1 , grNode.getBorderWidth( (byte) 1 ) );
				regionY += Math.max( 1 , grNode.getBorderWidth( (byte) 0 ) );
				regionH -= Math.max( 1 , grNode.getBorderWidth( (byte) 0 ) );
				regionH -= Math.max( 1 , grNode.getBorderWidth( (byte) 2 ) );
			}
			// Rounds to the nearest twentieth of a unit after dividing by POINT_TO_PIXEL, then
			// scales back, so both sides of every comparison are rounded the same way. A quotient
			// of 10.03 gives 200.6 + 0.5 = 201.1, truncated to 201, which is 10.05.
			regionX = (int)( regionX / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
			regionY = (int)( regionY / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
			regionW = (int)( regionW / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
			regionH = (int)( regionH / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
		}
		int dataInserted = 0;
		boolean dataNeedInsert;
		for( ; frameBandIter.hasNext( ) ; )
		{
			itemNode = (ItemNode)frameBandIter.next( );
			if(itemNode == null)
			{
				continue;
			}

			dataNeedInsert = false;
			if( itemNode == null )
				continue;

			LevelMargins lm = itemNode.getLevelMargins( );
			if( lm != null && lm.getCoordinateState( ) == 2 )
			{
				// Takes part only with coordinate state 2, a layout type within [boxIndex, base],
				// and a run index equal to actualOffset.
				if( boxIndex <= lm.getLayoutType( ) && base >= lm.getLayoutType( ) )
				{
					if( TextEditUtil.getRunIndex( itemNode.getStartOffset( dm ) ) == actualOffset )
						dataNeedInsert = true;
				}
			}
			if( dataNeedInsert )
			{
				rect = itemNode.getBounds( );
				x = rect.x;
				y = rect.y;
				w = rect.width;
				h = rect.height;
				x = (int)( x / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				y = (int)( y / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				w = (int)( w / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				h = (int)( h / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				// Skips items entirely outside the region and items reaching the corner picked by
				// type. With bit 4 set and bit 2 clear that corner is top-right, with both bits
				// set it is bottom-left, and otherwise it is bottom-right.
				if( searchNode != null
				&& ( x + w <= regionX || x >= regionX + regionW
				|| y + h <= regionY || y >= regionY + regionH
				|| ( type != -1 && (type & 4) != 0
				? (type & 2) == 0 ? x + w >= regionX + regionW && y <= regionY : x <= regionX && y + h >= regionY + regionH
				: x + w >= regionX + regionW && y + h >= regionY + regionH ) ) )
				{
					continue;
				}
				// Kind 49 gets no spacing; other items are widened by itemSpacing on each side,
				// with X moved left and the right edge grown by twice the spacing.
				float internalSpace = itemNode.getItemKind( ) == 49 ? 0 : SpacingConstants.itemSpacing;
				float itemX = (int)( ( x - internalSpace ) / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				float itemY = (int)( y / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				float itemW = (int)( w / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				float itemH = (int)( h / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
				if(result == null)
				{
					result = new LinkedList<ItemNode>();
					result.addLast( itemNode );
				}
				else
				{
					float itemRight = itemW + itemX + 2 * internalSpace;
					float itemBottom = itemH + itemY;
					long nodeStart = itemNode.getStartOffset( dm );
					boolean lmAllowOverlap = lm.isAllowOverlap( );
					// Every item after the first starts its own group behind a null separator;
					// grouping then merges it with overlapping earlier groups.
					result.addLast( null );
					result.add( itemNode );
					// Scans backward over existing entries; prev is set only for the first item of
					// a group (index 0 or just after a null). Inserting at i + 1 or appending only
					// shifts entries above i, so the backward scan still visits every earlier
					// entry once.
					for( int i = result.size( ) - 3 ; i >= 0 ; i-- )
					{
						prev = i != 0 && result.get( i - 1 ) != null ? null : (ItemNode)result.get( i );
						if( prev != null )
						{
							boolean canErase = prev.getLevelMargins( ).isAllowOverlap( );
							if( prev != itemNode )
							{
								// If prev starts at or after the new item in the document, the new
								// item is inserted right after prev; otherwise prev is appended so
								// it joins the new item's group.
								boolean insertAfterPrev = prev.getStartOffset( dm ) >= nodeStart;
								// Pairs where both items allow overlap are never grouped, and
								// neither are items with zero extent.
								if( ( !lmAllowOverlap || !canErase ) && itemRight != itemX && itemBottom != itemY )
								{
									rect = prev.getBounds( );
									float aiSp = prev.getItemKind( ) == 49 ? 0 : SpacingConstants.itemSpacing;
									float nodeX = rect.x;
									float nodeY = rect.y;
									float nodeW = rect.width;
									float nodeH = rect.height;
									nodeX = (int)( nodeX / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									nodeY = (int)( nodeY / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									nodeW = (int)( nodeW / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									nodeH = (int)( nodeH / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
									if( searchNode == null
									|| ! ( itemX + itemRight <= regionX ) && ! ( itemX >= regionX + regionW )
									&& ! ( itemY + itemBottom <= regionY ) && ! ( itemY >= regionY + regionH )
									&& ( type != -1 && (type & 4) != 0
									? (type & 2) == 0 ? ! ( itemX + itemRight >= regionX + regionW ) || ! ( itemY <= regionY )
									: ! ( itemX <= regionX ) || ! ( itemY + itemBottom >= regionY + regionH )
									: ! ( itemRight >= regionX + regionW ) || ! ( itemBottom >= regionY + regionH ) ) )
									{
										nodeX = (int)( ( nodeX - aiSp ) / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										nodeY = (int)( nodeY / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										nodeW = (int)( nodeW / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										nodeH = (int)( nodeH / DlgUtility.POINT_TO_PIXEL * 20 + 0.5f ) / 20.0f * DlgUtility.POINT_TO_PIXEL;
										float nodeRight = nodeW + nodeX + 2 * aiSp;
										float nodeBottom = nodeH + nodeY;
										// Strict interval intersection on both axes; the "< start"
										// clauses also accept extents that run in the negative
										// direction.
										if( ( itemRight < itemX || itemRight > nodeX ) && ( itemBottom < itemY || itemBottom > nodeY )
										&& ( nodeRight < nodeX || nodeRight > itemX ) && ( nodeBottom < nodeY || nodeBottom > itemY ) )
										{
											dataInserted = 1;
											if( insertAfterPrev )
												result.add( i + 1 , itemNode );
											else
												result.addLast( prev );
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Returns null when no pair overlapped, so the caller moves nothing.
		if( dataInserted == 0 )
		{
			return null;
		}
		LinkedList frameBandListClone = null;
		int subListStart , subListEnd;
		List list = result;
		itemNode = null;
		prev = null;
		subListStart = 0;
		int listSize = list == null ? 0 : list.size();
		// Second pass: each run between nulls is one group. The first run is copied as is, and
		// single-item runs are appended after a null. Longer runs are placed by a backward search
		// for their first item, or appended when it is not found.
		for( int i = 0 ; i < listSize ; i++ )
		{
			itemNode = (ItemNode)list.get( i );
			if( itemNode != null && prev == null )
			{
				subListStart = i;
			}
			if( i == listSize - 1 || itemNode == null && prev != null )
			{
				subListEnd = i == listSize - 1 ? listSize : i;
				if( subListEnd > subListStart )
				{
					if(frameBandListClone == null)
					{
						frameBandListClone = new LinkedList();
						frameBandListClone.addAll(list.subList( subListStart , subListEnd ));
					}
					else if(subListEnd == subListStart + 1)
					{
						frameBandListClone.add(null);
						frameBandListClone.addAll(list.subList( subListStart , subListEnd ));
					}
					else
					{
						ItemNode preNode = (ItemNode)frameBandListClone.getLast();
						ItemNode curNode = (ItemNode)list.get(subListStart);
						int curSize = frameBandListClone.size();
						boolean isFound = false;
						for(int j=curSize-1;j>=0;j--)
						{
							ItemNode node = (ItemNode)frameBandListClone.get( j );
							if(curNode.equals(node) )
							{
								isFound = true;
							}
							if((node == null || j == 0) && preNode != null)
							{
								if( !isFound )
								{
									break;
								}
								curSize = j + 1;
							}
							preNode = node;
						}
						if( curSize < frameBandListClone.size( ) )
						{
							frameBandListClone.add( curSize , null );
							frameBandListClone.addAll( curSize , list.subList(
									subListStart , subListEnd ) );						
						}
						else
						{
							frameBandListClone.add( null );
							frameBandListClone.addAll( list.subList(
									subListStart , subListEnd ) );
						}
					}
				}
			}
			prev = itemNode;
		}
		return frameBandListClone;
	}
	/**
	 * 对并排的浮动项进行判断，将与后续浮动项重叠的项移到不重叠的位置
	 */
	private static void separateOverlapping( DocumentModel dm , LayoutNode node , LayoutNode pageNode ,
	long startOffset , long endOffset , List frameBandList , int boxIndex , int base , int type )
	{
		List frameBandTemp;
		// An actual offset of 0 is passed here.
		frameBandTemp = arrangeNonOverlapping( dm , frameBandList , node , 0 , boxIndex , base , type );
		if( frameBandTemp != null )
		{
			// Copies into an ArrayList so the indexed get calls below do not walk a linked list.
			List frameBandTemp2 = new ArrayList( );
			frameBandTemp2.addAll( frameBandTemp );
			frameBandTemp = frameBandTemp2;
		}

		ItemNode itemTemp, currLayoutItem, nextLayoutItem;
		itemTemp = null;
		LevelMargins lm;
		float x, y, w, h, left, right, bottom, offsetx, offsety;
		float maxX , maxY;
		Rectangle2D.Float rect, nextRect;
		float interval, interval2;
		float x2, y2, w2, h2, left2, right2, bottom2;
		int i;
		int j;
		Point2D curLocation;
		int maxIndex = frameBandTemp == null ? 0 : frameBandTemp.size() - 1;

		for( i = 0 ; i < maxIndex ; ++i )
		{
			currLayoutItem = (ItemNode)frameBandTemp.get( i );
			// Handles only the first item of a group (previous entry null or i == 0) that has at
			// least one follower.
			if( currLayoutItem != null && itemTemp == null && frameBandTemp.get( i + 1 ) != null )
			{
				lm = currLayoutItem.getLevelMargins( );

				rect = currLayoutItem.getBounds( );
				interval = currLayoutItem.getItemKind( ) == 49 ? 0 : SpacingConstants.itemSpacing;
				x = rect.x;
				y = rect.y;
				left = x - interval;
				maxX = left;
				maxY = y;
				w = rect.width;
				h = rect.height;
				// Extends the box by 1 in the direction of the size sign and by spacing on both
				// sides. With x = 10, w = 20 and spacing 2: left = 8, right = 20 + 9 + 4 = 33.
				right = w + ( w > 0.0f ? maxX + 1.0f : maxX - 1.0f ) + 2.0f * interval;
				bottom = h + ( h > 0.0f ? maxY + 1.0f : maxY - 1.0f );
				for( j = i + 1 ; j <= maxIndex ; j++ )
				{
					nextLayoutItem = (ItemNode)frameBandTemp.get( j );
					if( nextLayoutItem == null )
					{
						break;
					}
					nextRect = nextLayoutItem.getBounds( );
					x2 = nextRect.x;
					y2 = nextRect.y;
					w2 = nextRect.width;
					h2 = nextRect.height;
					// Followers with zero or negative size are ignored.
					if( w2 <= 0.0f || h2 <= 0.0f )
					{
						continue;
					}
					interval2 = nextLayoutItem.getItemKind( ) == 49 ? 0 : SpacingConstants.itemSpacing;
					right2 = w2 + ( w2 > 0.0f ? x2 + 1.0f : x2 - 1.0f ) + 2.0f * interval2;
					left2 = x2 - interval2;
					bottom2 = h2 + ( h2 > 0.0f ? y2 + 1.0f : y2 - 1.0f );
					if( ( right < left || right > left2 ) && ( bottom < y || bottom > y2 )
					&& ( right2 < left2 || right2 > left ) && ( bottom2 < y2 || bottom2 > y ) )
					{
						maxX = Math.max( x2 + nextRect.width + interval2 * 2.0f , maxX );
						maxY = Math.max( y2 + nextRect.height , maxY );
					}
				}
				// Moves the item only if some follower in its group overlapped it.
				if( maxX != left || maxY != y )
				{
					long insterSectNodeOffset = currLayoutItem.getStartOffset( dm );
					Bounds bigRect = new Bounds();

					int k = 0;
					// Pass k = 0 tries a horizontal move. If the item still fits the align bounds
					// and the table wrap case with align flags 6 does not apply, the vertical move
					// is dropped and the loop ends. Pass k = 1 keeps the vertical move only when
					// it fits; otherwise it clamps it to the bounds' bottom.
					for( ; k < 2 ; k++ )
					{
						LayoutNode grandNode;
						if( currLayoutItem.getItemKind( ) == 49 )
						{
							grandNode = resolveAlignTarget( node , pageNode , startOffset , endOffset , type , k , insterSectNodeOffset , null , lm , null );
						}
						else
						{
							grandNode = node;
						}
						bigRect = buildAlignBounds( node , grandNode , k , lm , bigRect );

						TableShapeNode tn = TableHelper.findTableContaining( dm , insterSectNodeOffset );
						if( k == 0 )
						{
							if( ! ( maxX + rect.width > bigRect.x + bigRect.getWidth( ) )
							&& ( getAlignFlags( node ) != 6 || tn == null || !tn.getShapeAttr( ).isWrapped( ) ) )
							{
								maxY = y;
								break;
							}
							maxX = left;
						}
						else if( bottom >= bigRect.y + bigRect.getHeight( ) )
						{
							maxY = y;
						}
						else
						{
							if( ! ( maxY > bigRect.y + bigRect.getHeight( ) ) )
							{
								maxX = left;
								break;
							}
							maxY = bigRect.y + bigRect.getHeight( );
						}

					}

					offsetx = maxX - left;
					offsety = maxY - y;

					if( offsetx != 0.0f || offsety != 0.0f )
					{
						currLayoutItem.setDisabled( true );
						Point2D.Double pTemp = new Point2D.Double( );
						curLocation = currLayoutItem.getLocation( );
						pTemp.x = offsetx;
						pTemp.y = offsety;
						// The new location is the old one plus the offset, or the offset alone
						// when there is none.
						if( curLocation != null )
						{
							pTemp.x += curLocation.getX( );
							pTemp.y += curLocation.getY( );
						}
						// Absolute positions are read before setLocation, so a selected shape in
						// the editor moves by exactly the same delta.
						float lastAbsX = currLayoutItem.getAbsX( false );
						float lastAbsY = currLayoutItem.getAbsY( false );
						currLayoutItem.setLocation( pTemp );
						ShapeEditor shapeEd = (ShapeEditor)dm.getEditor( 2 );
						ShapeView view = shapeEd.getView( );
						ISolidObject shapeUserData = (ISolidObject)currLayoutItem.getUserData( );
						if( view != null && !view.isPCChange( ) && shapeUserData != null && shapeUserData.isSelected( ) )
						{	// 图形处于选中状态时，同步移动编辑器中的图形对象
							ISolidObject shapeObj = shapeEd.getPicObj( );
							if( shapeObj != null )
							{
								shapeObj.setXY( shapeObj.getX( ) + currLayoutItem.getAbsX( false ) - lastAbsX ,
								shapeObj.getY( ) + currLayoutItem.getAbsY( false ) - lastAbsY );
							}
						}
						// Coordinate state 2 is what arrangeNonOverlapping requires before an item
						// takes part in grouping.
						lm.setCoordinateState( (byte) 2 );
						currLayoutItem.setDisabled( false );
					}
				}
			}
			itemTemp = currLayoutItem;
		}
	}
	/**
	 * 将参数list集合中的元素按compara比较器进行排序
	 * @param frameBandList 待排序的集合
	 * @param compara 比较大小的依据
	 */
	public static void sortList(List frameBandList, Comparator compara) 
	{
		if (frameBandList.size() <= 0)
			return;
		// Collections.sort is stable, so equal items keep their order.
		Collections.sort(frameBandList, compara);
	}
	/**
	 * 将list中除bandColumn下的文本框以外、且父节点类型不为8的项移到列表末尾。
	 */
	public static void removeItemsUnder( ItemBand bandColumn, List list )
	{	   
	    List removedList = new ArrayList( );
	    int size = list.size();
	    for(int j=0;j<size;j++)
	    {
	    		ItemNode node = (ItemNode)list.get( j);
	    		if(node != null)
	    		{
		    		LayoutNode parent = node.getParent( );
		    		boolean isFLoatItem = ((node instanceof TextFrame) || (node instanceof FrameLayoutBox)) && 
		    					parent == bandColumn;
		    		// Every non-null item must have a parent here.
		    		if(!isFLoatItem && parent.getNodeType( ) != 8)
		    		{
		    			removedList.add( node );
		    		}
	    		}	    	   
	    }
	    if(removedList.size( ) > 0 )
	    {
	    		list.removeAll( removedList );
	    		// Moved items go to the end in their original relative order.
	    		list.addAll( removedList );
	    }
	    removedList.clear( );
	}
}
