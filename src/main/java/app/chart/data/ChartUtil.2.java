package app.chart.data;

import emo.chart.dialog.wizard.ChartHelper;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;

import app.attrs.TextLeaf;
import app.attr.CountAttr;
import app.attr.AdjustAttr;
import app.attr.RankAttr;
import app.attr.LevelAttr;
import app.attr.FlagsAttr;
import app.attr.IntAttr;
import app.attr.IntListAttr;
import app.attr.IndexAttr;

// Collects and orders id lists from door data.
public class ChartUtil {
	
	/**
	 * Adds a LevelAttr for format to the row's 851968 list, creating the list when the row has
	 * none, and records the resulting index under 16206 in the row's FlagsAttr before saving. Rows
	 * whose index is 0 are left untouched.
	 */
	public static void applyFormat( DoorData host, int row, int format ) {
		if( host.getIndexAt( row ) == 0 )
			return;
		
		Object[] data = host.getRow( row );
		AttrTable table = host.getData().getAttrTable();
		
		FlagsAttr flagsAttr = ( FlagsAttr )data[ 0 ];
		int pos = CommonKit.findAttrRow( host, row, 851968 );
		int index;
		if( pos == Integer.MAX_VALUE || pos == -1 ) {
			LevelAttr formatAttr = new LevelAttr( format );
			formatAttr.bind( table, table.setAttr( 
					268435502, formatAttr.getAttrId(), -171, 0 ), host.size(), host.size() );
			
			index = host.indexOfAll( new LevelAttr[]{ formatAttr } );
		}
		else {
			LevelAttr formatAttr = new LevelAttr( format );
			Object[] poss = CommonKit.compact( host.getRow( pos ) );
			// The new attribute is bound with the current item count, so it takes the slot after
			// the existing entries; a newly created list starts at 0.
			int temp = CommonKit.countItems( poss );
			formatAttr.bind( table, table.setAttr( 
					268435502, formatAttr.getAttrId(), -171, temp ), host.size(), host.size() );
			
			index = host.fillFrom( pos, CommonKit.insertAt( poss, CommonKit.indexOfEntry( poss, 851968, format ), formatAttr ) );
		}
		flagsAttr.setAttrs( DoorsUtil.setValue( 
				flagsAttr.getAttrs(), 16206, index, false ) );
		flagsAttr.justSave( host.getData().getOwner(), host, row, 0, false, 0 );
	}
	
	/**
	 * Returns the id of the first item whose attribute id equals val, or -1 when none matches or
	 * the row has no 655360 list.
	 */
	public static int findValue( DoorData host, int row, int id, int val ) {
		if( host.getIndexAt( row ) == 0 )
			return -1;
		
		host.getRow( row );
		int pos = CommonKit.findAttrRow( host, row, 655360 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return -1;
		
		Object[] data = CommonKit.compact( host.getRow( pos ) );
		for( int i = 0, len = data.length; i < len; i++ ) {
			if( DoorsUtil.getValue( ( ( CountAttr )data[ i ] ).getAttrs(), id ) == val )
				return( ( CountAttr )data[ i ] ).getId();
		}
		return -1;
	}
	
	public static int[] getVisibleIds( DoorData host, int row, int id ) {
		return( collectSortedIds( host, row, id, true ) );
	}
	
	/**
	 * Returns ids of the entries whose 16242 value equals id, ordered by their 16244 value. A
	 * missing 16242 value counts as group 0, and id -1 or Integer.MAX_VALUE also means group 0.
	 * With flag set, plain label ranges are left out. Null when the row has no index, no 655360
	 * list, or no entry matches.
	 */
	public static int[] collectSortedIds( DoorData host, int row, int id, boolean flag ) {
		if( host.getIndexAt( row ) == 0 )
			return null;
		
		host.getRow( row );
		int pos = CommonKit.findAttrRow( host, row, 655360 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		Object[] data = host.getRow( pos );
		int itemCount = CommonKit.countItems( data );
		Object[] temp2 = null;
		int temp = 0, value = 0;
		if( id == -1 || id == Integer.MAX_VALUE )
			id = 0;
		
		for( int i = 0; i < itemCount; i++ ) {
			pos = DoorsUtil.getValue( ( ( CountAttr )data[ i ] ).getAttrs(), 16242 );
			if( pos == Integer.MAX_VALUE )
				pos = 0;
			
			if( pos == id )
				temp2 = ChartHelper.appendObject( temp2, data[ i ] );
		}
		
		if( temp2 == null )
			return null;
		
		int[] mode = new int[ temp2.length ];
		int[] value2 = new int[ temp2.length ];
		for( int i = 0, len = value2.length; i < len; i++ ) {
			if( flag && BorderEditor.isPlainLabelRange( host, row, ( ( CountAttr )temp2[ i ] ).getId() ) ) {
				mode[ i ] = -1;
				value2[ i ] = -1;
			}
			else {
				mode[ i ] = DoorsUtil.getValue( ( ( CountAttr )temp2[ i ] ).getAttrs(), 16244 );
				value2[ i ] = ( ( CountAttr )temp2[ i ] ).getId();
			}
		}
		
		int count = mode.length;
		for( int i = 0; i < count; i++ ) {
			if( mode[ i ] == -1 || mode[ i ] == Integer.MAX_VALUE ) {
				mode = CommonKit.removeAt( mode, i );
				count = mode.length;
			}
			
			if( value2[ i ] == -1 )
				value2 = CommonKit.removeAt( value2, i );
		}
		
		// Swaps only on strictly smaller keys, so entries with equal 16244 values keep their
		// stored order; value2 moves in step with mode.
		for( int i = 0, j; i < mode.length - 1; i++ ) {
			for( j = mode.length - 1; j > i; j-- ) {
				if( mode[ j ] < mode[ j - 1 ] ) {
					value = value2[ j - 1 ];
					value2[ j - 1 ] = value2[ j ];
					value2[ j ] = value;
					temp = mode[ j - 1 ];
					mode[ j - 1 ] = mode[ j ];
					mode[ j ] = temp;
				}
			}
		}
		
		return( CommonKit.stripInvalid( value2 ) );
	}
	
	public static int[] getItemIds( DoorData host, int row ) {
		return( collectIds( host, row, 655360, true ) );
	}
	
	public static int[] getItemIdsFiltered( DoorData host, int row, boolean filterPlain ) {
		return( collectIds( host, row, 655360, filterPlain ) );
	}
	
	public static int[] getItemKeys( DoorData host, int row ) {
		Object[] data = host.getRow( CommonKit.findAttrRow( host, row, 655360 ) );
		int[] ids = new int[ CommonKit.countItems( data ) ];
		AttrTable table = host.getData().getAttrTable();
		for( int i = 0; i < ids.length; i++ )
			ids[ i ] = table.resolveKey( -1, -1, -1, 268435499, ( ( CountAttr )data[ i ] ).getAttrId(), host.size() );
		
		return ids;
	}
	
	public static int[] getLinkIds( DoorData host, int row ) {
		return( collectIds( host, row, 720896, true ) );
	}
	
	public static int[] getNoteIds( DoorData host, int row ) {
		return( collectIds( host, row, 786432, true ) );
	}
	
	public static boolean hasEntry( DoorData host, int row ) {
		if( host.getIndexAt( row ) == 0 )
			return false;
		
		host.getRow( row );
		int pos = CommonKit.findAttrRow( host, row, 786432 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return false;
		
		return CommonKit.indexOfEntry( host.getRow( pos ), 786432, 0 ) >= 0 ? true : false; 
	}
	
	public static int[] getCodeIds( DoorData host, int row ) {
		return( collectIds( host, row, 524288, true ) );
	}
	
	public static int[] getStyleIds( DoorData host, int row ) {
		return( collectIds( host, row, 327680, true ) );
	}
	
	public static int[] getIdsByLevel( DoorData host, int row, int format ) {
		int pos = CommonKit.findAttrRow( host, row, 327680 );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		Object[] data = CommonKit.compact( host.getRow( pos ) );
		int[] re = new int[ data.length ];
		int data2 = 0, mode;
		for( int i = 0, len = data.length; i < len; i++ ) {
			mode = ( ( IntListAttr )data[ i ] ).getId();
			// The high 16 bits of an id carry its level; non-matching ids become -1 and are
			// stripped.
			if( mode >> 16 == format ) {
				re[ i ] = mode;
				data2++;
			}
			else
				re[ i ] = -1;
		}
		
		return( CommonKit.stripInvalid( re ) );
	}
	
	public static int[] getSortedIdsInOrder( DoorData host, int row ) {
		int[] re = collectIds( host, row, 851968, true );
		if( re == null || re.length == 0 )
			return null;
		
		// Each id lands at the slot named by its stored position, and 0 marks a free slot for the
		// later pass. Example: ids {5,7,9} with positions {2,-1,0} give {9,0,5}, then 7 fills slot
		// 1 for {9,7,5}.
		int[] data = new int[ re.length ];
		int[] mode = new int[ data.length ];
		for( int i = 0, len = data.length; i < len; i++ ) {
			mode[ i ] = CommonKit.getAttrValue( host, row, 851968, re[ i ], -1, -171, true, true );
			if( mode[ i ] == -1 )
				mode[ i ] = -1;
			else
				data[ mode[ i ] ] = re[ i ];
		}
		
		// ids without a position fill the free slots
		for( int i = 0; i < mode.length; i++ ) {
			if( mode[ i ] == -1 ) {
				for( int j = 0; j < data.length; j++ ) {
					if( data[ j ] == 0 ) {
						data[ j ] = re[ i ];
						break;
					}
				}
			}
		}
		
		return data;
	}
	
	public static int[] getIdsWithGroup( DoorData host, int row, int id ) {
		int[] re = collectIds( host, row, 851968, true );
		if( re == null || re.length == 0 )
			return null;
		
		int[] data = new int[ 0 ];
		for( int i = 0, len = re.length; i < len; i++ ) {
			// Keeps ids whose high 16 bits equal id; an empty array, not null, when none match.
			if( re[ i ] >> 16 == id )
				data = ChartHelper.appendInt( data, re[ i ] );
		}
		
		return data;
	}
	
	/**
	 * With mode false, returns the positional order from getSortedIdsInOrder unchanged; lists of
	 * zero or one id are also returned as they are.
	 */
	public static int[] reorderIds( DoorData host, int row, boolean mode ) {
		int[] re = getSortedIdsInOrder( host, row );
		if( !mode )
			return re;
		
		if( re == null || re.length <= 1 )
			return re;
		
		int count = re.length;
		AttrTable table = host.getData().getAttrTable();
		boolean[] result = new boolean[ count ];
		CountAttr refAttr = null;
		LevelAttr formatAttr = null;
		int data = 0, mode2;
		// An entry counts as true when its item's -180 attribute is 1 or unset
		// (Integer.MAX_VALUE); the item is the one whose id equals the high 16 bits of the format
		// id.
		for( int i = 0; i < count; i++ ) {
			formatAttr = ( LevelAttr )getEntry( host, row, 851968, re[ i ] );
			refAttr = ( CountAttr )getEntry( host, row, 655360, formatAttr.getId() >> 16 );
			if( refAttr != null ) {
				mode2 = table.getAttr( 268435499, refAttr.getAttrId(), -180 );
				result[ i ] = mode2 == Integer.MAX_VALUE ? true : mode2 == 1;
			}
		}
		
		for( int i = 0; i < count; i++ ) {
			if( result[ i ] )
				data = data + 1;
		}
		int[] re2 = new int[ count ];
		int counter = 0;
		// Stable partition into two blocks by result, keeping stored order inside each block. When
		// the first entry is true the false entries go first, otherwise the true ones do; data
		// first holds the number of true entries.
		if( result[ 0 ] ) {
			data = count - data;
			for( int i = 0; i < result.length; i++ ) {
				if( result[ i ] )
					re2[ data + counter++ ] = re[ i ];
				else
					re2[ i - counter ] = re[ i ];
			}
		}
		else {
			for( int i = 0; i < result.length; i++ ) {
				if( result[ i ] ) {
					re2[ i - counter ] = re[ i ];
				}
				else {
					re2[ data + counter++ ] = re[ i ];
				}
			}
		}
		
		if( mode ) {
			int[] newRe = new int[ re2.length ];
			if( result[ 0 ] ) {
				int middle = re2.length - data;
				for( int i = 0; i < middle; i++ )
					newRe[ i ] = re2[ middle - i - 1 ];
				
				for( int i = 0; i < data; i++ )
					newRe[ i + middle ] = re2[ data + middle - i - 1 ];
			}
			else {
				// Reverses the true block, then the false block. Example: ids {a,b,c,d} flagged
				// {false,true,false,true} partition to {b,d,a,c} and come out {d,b,c,a}.
				for( int i = 0; i < data; i++ )
					newRe[ i ] = re2[ data - i - 1 ];
				
				int middle = re2.length - data;
				for( int i = 0; i < middle; i++ )
					newRe[ i + data ] = re2[ middle + data - i - 1 ];
			}
			re2 = newRe;
		}
		
		return re2;
	}
	
	public static int[] getShapeIds( DoorData host, int row ) {
		return( collectIds( host, row, 131072, true ) );
	}
	
	public static int[] getShapeIdsFiltered( DoorData host, int row, boolean filterPlain ) {
		return( collectIds( host, row, 720896, filterPlain ) );
	}
	
	/**
	 * attr 196608 reads the row itself. 262144, 458752 and 393216 yield the first entry of their
	 * list, so id is ignored and may be -1. Other kinds need an id and return null when it is -1
	 * or not found.
	 */
	public static Object getEntry( DoorData host, int row, int attr, int id ) {
		if( attr == 196608 )
			return host.getRow( row )[ 0 ];
		
		if( id == -1 && ( attr != 262144 
				&& attr != 458752 
				&& attr != 393216 ) )
			return null;
		
		int pos = CommonKit.findAttrRow( host, row, attr );
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		Object[] data = host.getRow( pos );
		if( data == null )
			return null;
		
		if( attr == 262144 
				|| attr == 458752 
				|| attr == 393216 )
			return data[ 0 ];
		
		int index = CommonKit.indexOfEntry( data, attr, id );
		Object entry = null;
		if( index >= 0 )
			entry = data[ index ];
		
		return entry;
	}
	
	/**
	 * For 655360, a row without that list falls back to the 720896 list and reads AdjustAttr ids
	 * instead. Ids marked -1 here are dropped by stripInvalid before return.
	 */
	private static int[] collectIds( DoorData host, int row, int attr, boolean filterPlain ) {
		if( host.getIndexAt( row ) == 0 )
			return null;
		
		Object[] data = host.getRow( row );
		int pos = row;
		if( attr != 196608 )
			pos = CommonKit.findAttrRow( host, row, attr );
		
		boolean groupMode = false;
		if( ( pos == Integer.MAX_VALUE || pos == -1 )
			&& attr == 655360 ) {
			groupMode = true;
			pos = CommonKit.findAttrRow( host, row, 720896 );
		}
		
		if( pos == Integer.MAX_VALUE || pos == -1 )
			return null;
		
		data = host.getRow( pos );
		int count = CommonKit.countItems( data );
		int[] re = new int[ count ];
		for( int i = 0; i < count; i++ ) {
			switch( attr ) {
			case 131072:
				re[ i ] = ( ( IndexAttr )data[ i ] ).getId();
				break;
			case 327680:
				re[ i ] = ( ( IntListAttr )data[ i ] ).getId();
				break;
			case 524288:
				re[ i ] = ( ( IntAttr )data[ i ] ).getId();
				break;
			case 655360:
				if( groupMode ) {
					re[ i ] = ( ( AdjustAttr )data[ i ] ).getId();
				}
				else {
					CountAttr attr2 = ( CountAttr )data[ i ];
					if( filterPlain && BorderEditor.isPlainLabelRange( host, row, attr2.getId() ) )
						re[ i ] = -1;
					else
						re[ i ] = attr2.getId();
				}
				break;
			case 720896:
				AdjustAttr attr2 = ( AdjustAttr )data[ i ];
				if( filterPlain && BorderEditor.isPlainLabelCell( host, row, attr2 ) )
					re[ i ] = -1;
				else
					re[ i ] = attr2.getId();
				break;
			case 786432:
				RankAttr rankAttr = ( RankAttr )data[ i ];
				int edition = host.getData().getAttrTable().getAttr( 268435496, rankAttr.getAttrId(), -187 );
				// A missing edition is treated as 11.
				if( edition == Integer.MAX_VALUE )
					edition = 11;
				
				if( rankAttr.getId() != 0 || !CommonKit.isType( edition, 0 ) ) {
					DoorObject obj = findObject( host, row, 786432, rankAttr.getId() );
					if( obj == null )
						re[ i ] = -1;
					else
						re[ i ] = rankAttr.getId();
				}
				else if( CommonKit.getAttrValue( host, row, 196608, -1, -1, 16209, false, false ) >> 16 != 3
						&& CommonKit.getTypeCode( host, row ) != 1 ) { // drop the entry
					applyAction( host, row, 786432, 0 );
					data = host.getRow( CommonKit.findAttrRow( host, row, attr ) );
					count = CommonKit.countItems( data );
					re = CommonKit.removeAt( re, i );
					--i;
				}
				else {
					// The whole call returns null when the row has no item ids.
					int[] vals = getItemIdsFiltered( host, row, false );
					if( vals == null )
						return null;
					
					int val = getLabelItem( host, row, vals[ 0 ] ).getId();
					String temp = BorderEditor.formatLabel( host, row, val, 11 );
					// Null from formatLabel stores a tab, an empty string removes the entry, and
					// any other text is stored; stored text always ends with a newline.
					if( temp == null ) { // no label: store a tab
						String temp2 = "\t";
						DoorObject obj = findObject( host, row, 786432, 0 );
						if( obj == null ) {
							// Reuses the index stored under attribute 10 of the row, else
							// allocates a new one.
							int rev = CommonKit.getAttrIndex( host, row, 196608, 10 );
							if( rev == -1 )
								rev = CommonKit.allocateIndex( host );
							
							obj = new TextLeaf( rev, ( temp2 + "\n" ).toCharArray(), host );
						}
						else if( obj instanceof TextLeaf )
							( ( TextLeaf )obj ).setText( ( temp2 + "\n" ).toCharArray() );
						
						setObjectValue( host, row, 786432, 0, obj );
						re[ i ] = rankAttr.getId();
					}
					else if( temp.length() == 0 ) { // remove
						applyAction( host, row, 786432, 0 );
						data = host.getRow( CommonKit.findAttrRow( host, row, attr ) );
						count = CommonKit.countItems( data );
						re = CommonKit.removeAt( re, i );
						--i;
					}
					else { // formatted label
						DoorObject obj = findObject( host, row, 786432, 0 );
						if( obj == null ) {
							int rev = CommonKit.getAttrIndex( host, row, 196608, 10 );
							if( rev == -1 )
								rev = CommonKit.allocateIndex( host );
							
							obj = new TextLeaf( rev, ( temp + "\n" ).toCharArray(), host );
						}
						else if( obj instanceof TextLeaf )
							( ( TextLeaf )obj ).setText( ( temp + "\n" ).toCharArray() );
						
						setObjectValue( host, row, 786432, 0, obj );
						re[ i ] = rankAttr.getId();
					}
				}
				break;
			case 851968:
				re[ i ] = ( ( LevelAttr )data[ i ] ).getId();
				break;
			}
		}
		
		return( CommonKit.stripInvalid( re ) );
	}
	
	public static int[] getAllIds( DoorData host, int row ) {
		return( getUniqueIds( host, row, true ) );
	}
	
	public static int[] getIdsForAll( DoorData host, int data, boolean ignoreFiednote ) {
		// Concatenates each group's sorted ids in group order; null when the group count is
		// negative or no group yields any.
		int count = CommonKit.getGroupCount( host, data );
		if( count < 0 )
			return null;
		
		int[] value = null;
		int[] re = null;
		for( int i = 0; i < count; i++ ) {
			value = collectSortedIds( host, data, i, ignoreFiednote );
			if( value != null ) {
				for( int j = 0; j < value.length; j++ )
					re = ChartHelper.appendInt( re, value[ j ] );
			}
		}
		
		return re;
	}
	
	public static int[] getUniqueIds( DoorData host, int row, boolean useApiMethod ) {
		int[] re = collectIds( host, row, 655360, false );
		if( re == null || re.length == 0 )
			return null;
		
		int count = re.length;
		int[] data = new int[ count ];
		int[] mode = new int[ count ];
		int temp;
		for( int i = 0; i < count; i++ ) {
			// A missing position (-1) falls back to the item's index i.
			temp = ( useApiMethod ? CommonKit.getAttrValue( host, row, 655360, re[ i ], -1, 16244, false, true ) : CommonKit.getAttrValue( host, row, 655360, re[ i ], -1, 16244, false, true ) );
			if( temp == -1 )
				temp = i;
			
			data[ i ] = temp;
			mode[ i ] = re[ i ];
		}
		
		if( useApiMethod ) {
			// i steps back after each removal so the id shifted into slot i is checked too.
			for( int i = 0; i < mode.length; i++ ) {
				if( BorderEditor.isPlainLabelRange( host, row, mode[ i ] ) ) {
					mode = CommonKit.removeAt( mode, i );
					i--;
				}
			}
			return mode;
		}

		return mode;
	}
	
	public static int[] getUniqueIdsMapped( DoorData host, int row, boolean ignoreFiednote ) {
		int[] re = collectIds( host, row, 655360, false );
		if( re == null || re.length == 0 )
			return null;
		
		int count = re.length;
		int[] mode = new int[ count ];
		for( int i = 0; i < count; i++ ) {
			int temp = CommonKit.getAttrValue( 
					host, row, 655360, re[ i ], -1, 16244, false, true );
			// A missing position (-1) falls back to the item's index i.
			if( temp == -1 )
				temp = i;
			
			mode[ i ] = temp;
		}
		
		if( ignoreFiednote ) {
			for( int i = 0; i < mode.length; i++ ) {
				if( BorderEditor.isPlainLabelRange( host, row, mode[ i ] ) ) {
					mode = CommonKit.removeAt( mode, i );
					i--;
				}
			}
			return mode;
		}

		return mode;
	}
	
	public static int[] getFlatIds( DoorData host, int row, boolean ignoreFiednote ) {
		int[] items = getItemIds( host, row );
		if( items == null || items.length <= 0 )
			return null;
		
		// Sized by the total item count. Group results fill it in group order, and slots not
		// filled stay 0.
		int[] result = new int[ items.length ];
		int count = CommonKit.getGroupCount( host, row );
		int offset = 0;
		for( int i = 0; i < count; i++ ) {
			int[] temp = getVisibleIds( host, row, i );
			if( temp != null && temp.length != 0 ) {
				int len = temp.length;
				for( int j = 0; j < len; j++ )
					result[ j + offset ] = temp[ j ];
				
				offset += len;
			}
		}
		
		return result;
	}
	
	public static int[] getFlatIdsRaw( DoorData host, int row, boolean ignoreFiednote ) {
		return( remapValuesByIndex( host, row, ignoreFiednote, false ) );
	}
	
}
