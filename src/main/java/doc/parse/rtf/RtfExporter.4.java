package doc.parse.rtf;

import app.core.io.Exporter;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.document.format.DocumentConstants;
import app.drawing.reader.ExportContext;
import app.drawing.reader.ObjectLayouter;
import app.export.html.ColorParser;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import app.style2.WpDocument;
import color.DocUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetFlags;
import layout.text.position.CharInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes field data for RTF output. Reference and form fields become a \*\datafield group of hex
 * digits, and form fields also get a \*\formfield group that follows it.
 */
public class RtfExporter
    extends Object
    implements Exporter
{
    private WpDocument document;
    private DoorData attributes;
    private Document2 context2;
    private SheetFlags docContext;
    private ExportContext exportContext;
    private RtfWriter rtfWriter;
    private ObjectSink bodyWriter;
    private TextRun lastStyle;
    private boolean flag;
    private int fieldDepth2;
    private FieldEntry currentField;
    private Vector fieldStack;
    private Hashtable cellMap;
    private Vector bookmarkNames;
    private Vector endPositions;
    private Vector pendingItems = new Vector<>();
    private boolean storeTOCField;
    private int annotationCount;
    private ISolidObject[] annotationShapes;
    private boolean dirty;
    private long[] annotationStarts;

    private void handleField( CellRef pCell, long nPosition ) {
	int nDepth = this.fieldDepth2;
	if ( nDepth > 0 ) {
	    // Uses the innermost open field, the top of fieldStack. It also sets currentField, which
	    // writeRefField and the form-field writers rely on.
	    this.currentField = ( (FieldEntry) this.fieldStack.elementAt( nDepth - 1 ) );
	    if ( DocUtil.isPlainText( this.currentField.type ) ) {
		String sContent = this.currentField.text.trim();
		String sFiedContent = stripFormatSwitches( sContent );
		int nContentLen = sFiedContent.length();
		if ( nContentLen > 0 ) {
		    CellRef pCellParent = ( this.currentField.cell == null ) ?
			pCell : this.currentField.cell;
		    // Assumes the stripped text ends at nPosition, so the text starts nContentLen
		    // characters earlier. Text left empty after stripping writes nothing.
		    this.writeSegmentPlain( pCellParent,
			nPosition - nContentLen, sFiedContent );
		}
	    } else if ( ( this.currentField.type == 71 )
		|| ( this.currentField.type == 73 )
		|| ( this.currentField.type == 70 ) ) {
		this.writeRefField();
	    } else if ( this.currentField.type == 131 ) {
		this.writeTextFormField( nPosition );
	    } else if ( this.currentField.type == 132 ) {
		this.writeCheckBoxFormField( nPosition );
	    } else if ( this.currentField.type == 133 ) {
		this.writeDropDownFormField( nPosition );
	    } else if ( this.currentField.type == 134 ) {
		this.writeTextDataField( nPosition );
	    }
	}
    }

    private void writeRefField() {
	try {

	    String refName = this.currentField.text.trim();
	    boolean hasPageField = false;
	    String upperCaseText = refName.toUpperCase();
	    // The prefix test runs on an upper-case copy, but the cut is made on the original text so
	    // the bookmark name keeps its case.
	    if ( upperCaseText.startsWith( "PAGEREF" ) ) {
		refName = refName.substring( "PAGEREF".length() );
		hasPageField = true;
	    } else if ( upperCaseText.startsWith( "REF" ) ) {
		refName = refName.substring( "REF".length() );
		hasPageField = true;
	    } else if ( upperCaseText.startsWith( "NOTEREF" ) ) {
		refName = refName.substring( "NOTEREF".length() );
		hasPageField = true;
	    }
	    if ( hasPageField ) {
		int ends = refName.indexOf( "\\" );
		// A reference with no backslash switch after the name writes no data. For 'PAGEREF "_Toc1"
		// \h' the reference is _Toc1, with one quote removed from each side.
		if ( ends > 0 ) {
		    String reference = refName.substring( 0, ends ).trim();
		    if ( reference.startsWith( "\"" ) == true ) {
			reference = reference.substring( 1 );
		    }
		    if ( reference.endsWith( "\"" ) == true ) {
			reference = reference.substring( 0, reference.length() - 1 );
		    }
		    if ( reference.length() > 0 ) {

			StringBuffer datas = new StringBuffer();
			int nLength =
			    DocumentConstants.children.length;
			for ( int i = 0;i < nLength;i++ ) {
			    int aByte = DocumentConstants.children[i];
			    String hexStr = Integer.toHexString( aByte );
			    hexStr = toHexByte( hexStr );
			    datas.append( hexStr );
			}
			int namelen = reference.length();
			// The name length plus one goes out as a single byte. A 300-character name gives 301 =
			// 0x12d, which is written as "2d".
			String lenStr = Integer.toHexString( namelen + 1 );
			lenStr = toHexByte( lenStr );
			datas.append( lenStr );

			datas.append( "000000" );

			// each name character as a little-endian 16-bit unit
			for ( int i = 0;i < namelen;i++ ) {
			    char aChar = reference.charAt( i );
			    String charStr = Integer.toHexString( aChar );
			    // Only the low byte of each char survives toHexByte, and the high byte is always
			    // written as 00.
			    charStr = toHexByte( charStr );
			    datas.append( charStr );

			    datas.append( "00" );
			}

			datas.append( "0000" );

			this.rtfWriter.beginGroup();
			this.rtfWriter.writeControlWord( "*" );
			this.rtfWriter.writeControlWord( "datafield" );
			this.rtfWriter.writeRaw( " " );
			this.rtfWriter.writeRaw( datas.toString() );
			this.rtfWriter.endGroup();
		    }
		}
	    }
	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
    }

    private void writeTextDataField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldManager fieldManager =
		(FieldManager) this.document.getComponent( 5 );
	    if ( ( charInfo2 == null ) || ( fieldManager == null ) ) {
		return;
	    }
	    String tooltips = fieldManager.getHyperlinkTarget( charInfo2 );
	    if ( !ColorParser.isNotEmpty( tooltips ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();
	    int nLength = tooltips.length();
	    for ( int i = 0;i < nLength;i++ ) {
		char aChar = tooltips.charAt( i );
		// Each char goes out as its low byte then its high byte. 'A' gives "4100" and U+4E2D gives
		// "2d4e". Neither a length prefix nor a terminator is added.
		String hexStr = Integer.toHexString( aChar );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		hexStr = Integer.toHexString( ( aChar >> 8 ) & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }

	    this.rtfWriter.beginGroup();
	    this.rtfWriter.writeControlWord( "*" );
	    this.rtfWriter.writeControlWord( "datafield" );
	    this.rtfWriter.writeRaw( " " );
	    this.rtfWriter.writeRaw( datas.toString() );
	    this.rtfWriter.endGroup();

	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
    }

    private void writeTextFormField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldHandler fieldHandler =
		(FieldHandler) this.document.getComponent( 24 );
	    if ( ( charInfo2 == null ) || ( fieldHandler == null ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();

	    int nType = fieldHandler.getFieldType( charInfo2 );
	    int nFormat = 0x100;
	    if ( nType == 1 ) {
		nFormat = 0x800;
	    } else if ( nType == 2 ) {
		nFormat = 0x1100;
	    } else if ( nType == 3 ) {
		nFormat = 0x1B00;
	    } else if ( nType == 4 ) {
		nFormat = 0x2300;
	    } else if ( nType == 5 ) {
		nFormat = 0x2B00;
	    }

	    boolean isLocked = fieldHandler.isLocked( charInfo2 );
	    if ( isLocked ) {
		// Masking with 0xFDFF clears bit 0x200, and the else branch sets it. The ffprot word
		// written below follows the same condition, so the bit and the word always agree.
		nFormat = ( nFormat & 0xFDFF );
	    } else {
		nFormat = ( nFormat | 0x200 );
	    }

	    boolean isHidden = fieldHandler.isHidden( charInfo2 );
	    if ( isHidden ) {
		nFormat = ( nFormat | 0x4000 );
	    } else {
		nFormat = ( nFormat & 0xBFFF );
	    }

	    String tooltips = fieldHandler.getTooltip( charInfo2 );
	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		nFormat = ( nFormat | 0x100 );
	    }

	    // The flags go out as two bytes, low byte first. Type 2, unlocked, visible and without a
	    // tooltip gives 0x1300, written as "0013".
	    String hexStr = Integer.toHexString( nFormat );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nFormat >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    int nMaxLength = fieldHandler.getMaxLength( charInfo2 );
	    // Integer.MAX_VALUE stands for no limit here and becomes 0. Other values are clamped to
	    // 0..32767, so 40000 is written as "ff7f" and as ffmaxlen32767.
	    if ( nMaxLength == Integer.MAX_VALUE ) {
		nMaxLength = 0;
	    }
	    if ( nMaxLength > 32767 ) {
		nMaxLength = 32767;
	    }
	    if ( nMaxLength < 0 ) {
		nMaxLength = 0;
	    }

	    hexStr = Integer.toHexString( nMaxLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nMaxLength >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    String fieldName = fieldHandler.getFieldName( charInfo2 );
	    if ( fieldName == null ) {
		fieldName = "";
	    }
	    // The name goes out as GBK bytes after a one-byte length prefix and ends with a 00
	    // terminator.
	    byte[] tempData = fieldName.getBytes( "GBK" );
	    int nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    String defaultText = fieldHandler.getFormatString( charInfo2 );
	    if ( defaultText == null ) {
		defaultText = "";
	    }
	    nLength = defaultText.length();
	    // This prefix counts characters, not encoded bytes, and goes out as two bytes, low first.
	    // Three characters give "0300".
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nLength >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		// Each character is encoded on its own. A two-byte result is written second byte first,
		// and a one-byte result is followed by 00, so every character takes exactly two bytes in
		// the data.
		tempData = ( defaultText.substring( j, j + 1 ) ).getBytes( "GBK" );
		if ( tempData.length == 2 ) {

		    hexStr = Integer.toHexString( tempData[1] & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );

		    hexStr = Integer.toHexString( tempData[0] & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		} else {
		    hexStr = Integer.toHexString( tempData[0] & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		    datas.append( "00" );
		}
	    }
	    datas.append( "0000" );

	    String formatIndex =
		DocUtil.formatValue( nType,
				fieldHandler.getFormatIndex( charInfo2 ),
				false );
	    tempData = formatIndex.getBytes( "GBK" );
	    nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    datas.append( "0000" );
	    // With a tooltip this writes length-prefixed bytes and a terminator. Without one, "0000"
	    // stands for a zero length plus the terminator.
	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		tempData = tooltips.getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
		datas.append( "00" );
	    } else {
		datas.append( "0000" );
	    }

	    datas.append( "0000" );
	    datas.append( "0000" );

	    // The datafield group is always written before the formfield group.
	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "datafield" );
	    rtfWriter.writeRaw( " " );
	    rtfWriter.writeRaw( datas.toString() );
	    rtfWriter.endGroup();

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "formfield" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "fftype0" );

	    // ffownstat is written only when bit 0x100 was set for a tooltip.
	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		rtfWriter.writeControlWord( "ffownstat" );
	    }
	    if ( isLocked == false ) {
		rtfWriter.writeControlWord( "ffprot" );
	    }

	    if ( nType == 1 ) {
		rtfWriter.writeControlWord( "fftypetxt1" );
	    } else if ( nType == 2 ) {
		rtfWriter.writeControlWord( "fftypetxt2" );
	    } else if ( nType == 3 ) {
		rtfWriter.writeControlWord( "fftypetxt3" );
	    } else if ( nType == 4 ) {
		rtfWriter.writeControlWord( "fftypetxt4" );
	    } else if ( nType == 5 ) {
		rtfWriter.writeControlWord( "fftypetxt5" );
	    } else {
		rtfWriter.writeControlWord( "fftypetxt0" );
	    }

	    // ffrecalc mirrors the 0x4000 bit, so it is written only for hidden fields.
	    if ( isHidden ) {
		rtfWriter.writeControlWord( "ffrecalc" );
	    }

	    rtfWriter.writeControlWord( "ffmaxlen" + String.valueOf( nMaxLength ) );

	    if ( ColorParser.isNotEmpty( fieldName ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffname" );
		rtfWriter.writeText( fieldName );
		rtfWriter.endGroup();
	    }

	    if ( ColorParser.isNotEmpty( defaultText ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffdeftext" );
		rtfWriter.writeText( defaultText );
		rtfWriter.endGroup();
	    }

	    if ( ColorParser.isNotEmpty( formatIndex ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffformat" );
		rtfWriter.writeText( formatIndex );
		rtfWriter.endGroup();
	    }

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffstattext" );
		rtfWriter.writeText( tooltips );
		rtfWriter.endGroup();
	    }

	    rtfWriter.endGroup();

	    rtfWriter.endGroup();

	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
    }

    private void writeCheckBoxFormField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldHandler fieldHandler =
		(FieldHandler) this.document.getComponent( 24 );
	    if ( ( charInfo2 == null ) || ( fieldHandler == null ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();

	    // When isWrap is false, bit 0x400 is set here and ffsize1 is written below, so the flag
	    // and the word always match.
	    int nFormat = 0x265;

	    boolean isWrap = fieldHandler.isWrapped( charInfo2 );
	    if ( isWrap == false ) {
		nFormat = ( nFormat | 0x400 );
	    } else {
		nFormat = ( nFormat & 0xFBFF );
	    }

	    boolean isLocked = fieldHandler.isLocked( charInfo2 );
	    if ( isLocked ) {
		nFormat = ( nFormat & 0xFDFF );
	    } else {
		nFormat = ( nFormat | 0x200 );
	    }

	    boolean isHidden = fieldHandler.isHidden( charInfo2 );
	    if ( isHidden ) {
		nFormat = ( nFormat | 0x4000 );
	    } else {
		nFormat = ( nFormat & 0xBFFF );
	    }

	    String tooltips = fieldHandler.getTooltip( charInfo2 );
	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		nFormat = ( nFormat | 0x100 );
	    }

	    String hexStr = Integer.toHexString( nFormat );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nFormat >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    // The level is doubled before use, and the same value feeds both the two data bytes and
	    // ffhps. A level of 10 gives 20, written as "1400" and ffhps20.
	    int outlevel = fieldHandler.getOutlineLevelOrDefault( charInfo2 ) * 2;
	    hexStr = Integer.toHexString( outlevel );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( outlevel >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    String fieldName = fieldHandler.getFieldName( charInfo2 );
	    if ( fieldName == null ) {
		fieldName = "";
	    }
	    byte[] tempData = fieldName.getBytes( "GBK" );
	    int nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    boolean res = fieldHandler.isNumbered( charInfo2 );
	    // The default state is one byte, 01 or 00, followed by three zero bytes, and it also
	    // selects ffdefres1 or ffdefres0.
	    hexStr = Integer.toHexString( res == true ? 1 : 0 );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "000000" );

	    datas.append( "0000" );

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		tempData = tooltips.getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
		datas.append( "00" );
	    } else {
		datas.append( "0000" );
	    }

	    datas.append( "0000" );
	    datas.append( "0000" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "datafield" );
	    rtfWriter.writeRaw( " " );
	    rtfWriter.writeRaw( datas.toString() );
	    rtfWriter.endGroup();

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "formfield" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "fftype1" );

	    rtfWriter.writeControlWord( "ffres25" );

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		rtfWriter.writeControlWord( "ffownstat" );
	    }
	    if ( isLocked == false ) {
		rtfWriter.writeControlWord( "ffprot" );
	    }

	    if ( isWrap == false ) {
		rtfWriter.writeControlWord( "ffsize1" );
	    }
	    rtfWriter.writeControlWord( "fftypetxt0" );

	    if ( isHidden ) {
		rtfWriter.writeControlWord( "ffrecalc" );
	    }

	    rtfWriter.writeControlWord( "ffhps" + String.valueOf( outlevel ) );

	    if ( ColorParser.isNotEmpty( fieldName ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffname" );
		rtfWriter.writeText( fieldName );
		rtfWriter.endGroup();
	    }

	    if ( res ) {
		rtfWriter.writeControlWord( "ffdefres1" );
	    } else {
		rtfWriter.writeControlWord( "ffdefres0" );
	    }

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffstattext" );
		rtfWriter.writeText( tooltips );
		rtfWriter.endGroup();
	    }

	    rtfWriter.endGroup();

	    rtfWriter.endGroup();

	} catch ( Exception e ) {

	}
    }

    private void writeDropDownFormField( long nPosition ) {
	try {
	    CharInfo charInfo2 =
		(CharInfo) this.cellMap.get( nPosition );
	    FieldHandler fieldHandler =
		(FieldHandler) this.document.getComponent( 24 );
	    if ( ( charInfo2 == null ) || ( fieldHandler == null ) ) {
		return;
	    }

	    StringBuffer datas = new StringBuffer();

	    int nFormat = 0xC000;

	    boolean isLocked = fieldHandler.isLocked( charInfo2 );
	    if ( isLocked ) {
		nFormat = ( nFormat & 0xFDFF );
	    } else {
		nFormat = ( nFormat | 0x200 );
	    }

	    boolean isHidden = fieldHandler.isHidden( charInfo2 );
	    if ( isHidden ) {
		nFormat = ( nFormat | 0x4000 );
	    } else {
		// The base 0xC000 already has 0x4000 set, so a visible drop-down ends with 0x8000 in its
		// high bits. Unlocked, visible and order 1 gives 0x8286, written as "8682".
		nFormat = ( nFormat & 0xBFFF );
	    }

	    int order = fieldHandler.getOrder( charInfo2 );
	    // Each step of order adds 4 to the low byte, and only the low byte is kept. Order 1 gives
	    // 134 (0x86); from order 32 on the sum passes 255 and wraps, so order 32 gives 0x02.
	    int temp = 2 + order * 4 + 128;
	    nFormat = ( nFormat | ( temp & 0xFF ) );

	    String tooltips = fieldHandler.getTooltip( charInfo2 );
	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		nFormat = ( nFormat | 0x100 );
	    }

	    String hexStr = Integer.toHexString( nFormat );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    hexStr = Integer.toHexString( ( nFormat >> 8 ) & 0xFF );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    String fieldName = fieldHandler.getFieldName( charInfo2 );
	    if ( fieldName == null ) {
		fieldName = "";
	    }
	    byte[] tempData = fieldName.getBytes( "GBK" );
	    int nLength = tempData.length;
	    hexStr = Integer.toHexString( nLength );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    for ( int j = 0;j < nLength;j++ ) {
		byte aByte = tempData[j];
		hexStr = Integer.toHexString( aByte & 0xFF );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
	    }
	    datas.append( "00" );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    datas.append( "0000" );

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		tempData = tooltips.getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
		datas.append( "00" );
	    } else {
		datas.append( "0000" );
	    }

	    datas.append( "0000" );
	    datas.append( "0000" );

	    String[] options = fieldHandler.getOptions( charInfo2 );
	    int count = 0;
	    if ( options != null ) {
		count = options.length;
	    }
	    // An empty or missing option list returns before anything is written, so the field leaves
	    // no datafield or formfield group at all.
	    if ( count == 0 ) {
		return;
	    }

	    datas.append( "0000" );

	    // The option count appears twice, each time as one byte followed by 00. Counts above 255
	    // keep only their low byte.
	    hexStr = Integer.toHexString( count );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    datas.append( "00" );

	    hexStr = Integer.toHexString( count );
	    hexStr = toHexByte( hexStr );
	    datas.append( hexStr );
	    datas.append( "00" );

	    datas.append( "0000" );

	    // This writes count + 1 zero words, so three options give 16 zero hex digits.
	    for ( int i = 0;i < count + 1;i++ ) {
		datas.append( "0000" );
	    }

	    for ( int i = 0;i < count;i++ ) {
		// Each option is written as its GBK bytes after a one-byte length, with no terminator,
		// unlike the name and tooltip.
		tempData = ( options[i] ).getBytes( "GBK" );
		nLength = tempData.length;
		hexStr = Integer.toHexString( nLength );
		hexStr = toHexByte( hexStr );
		datas.append( hexStr );
		for ( int j = 0;j < nLength;j++ ) {
		    byte aByte = tempData[j];
		    hexStr = Integer.toHexString( aByte & 0xFF );
		    hexStr = toHexByte( hexStr );
		    datas.append( hexStr );
		}
	    }

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "datafield" );
	    rtfWriter.writeRaw( " " );
	    rtfWriter.writeRaw( datas.toString() );
	    rtfWriter.endGroup();

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "*" );
	    rtfWriter.writeControlWord( "formfield" );

	    rtfWriter.beginGroup();
	    rtfWriter.writeControlWord( "fftype2" );

	    // Only orders 1 to 24 produce an ffres word, while the order bits above are set for any
	    // order.
	    if ( ( order > 0 ) && ( order < 25 ) ) {
		rtfWriter.writeControlWord( "ffres" + String.valueOf( order ) );
	    }

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		rtfWriter.writeControlWord( "ffownstat" );
	    }
	    if ( isLocked == false ) {
		rtfWriter.writeControlWord( "ffprot" );
	    }

	    rtfWriter.writeControlWord( "fftypetxt0" );
	    if ( isHidden ) {
		rtfWriter.writeControlWord( "ffrecalc" );
	    }

	    rtfWriter.writeControlWord( "ffhaslistbox" );

	    if ( ColorParser.isNotEmpty( fieldName ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffname" );
		rtfWriter.writeText( fieldName );
		rtfWriter.endGroup();
	    }

	    rtfWriter.writeControlWord( "ffdefres0" );

	    if ( ColorParser.isNotEmpty( tooltips ) ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffstattext" );
		rtfWriter.writeText( tooltips );
		rtfWriter.endGroup();
	    }

	    for ( int i = 0;i < count;i++ ) {
		rtfWriter.beginGroup();
		rtfWriter.writeControlWord( "*" );
		rtfWriter.writeControlWord( "ffl" );
		rtfWriter.writeText( options[i] );
		rtfWriter.endGroup();
	    }

	    rtfWriter.endGroup();

	    rtfWriter.endGroup();

	} catch ( Exception e ) {

	}
    }

    // Pads or cuts a hex string to exactly two digits.
    private String toHexByte(String hexByte) {
	try {
	    int nLength = hexByte.length();
	    // Only lengths 1 and above 2 are changed. "a" becomes "0a", and the eight digits of a
	    // negative int such as "ffffffe3" are cut to "e3".
	    if ( nLength == 1 ) {
		hexByte = "0" + hexByte;
	    } else if ( nLength > 2 ) {
		hexByte = hexByte.substring( nLength - 2 );
	    }

	} catch ( Exception e ) {
	    ObjectLayouter.logException( e );
	}
	return hexByte;
    }

    private String stripFormatSwitches(String fieldContent){
	String tempContent = fieldContent;
	try{
	    // The trailing switch is matched without regard to case and removed before the \@ search.
	    // An exception later returns the text with this switch already gone.
	    if(tempContent.toUpperCase().endsWith( "\\* MERGEFORMAT") ){
		int format = "\\* MERGEFORMAT".length();
		tempContent = tempContent.substring( 0, tempContent.length() - format ).trim();
	    }
	    StringBuffer buf = new StringBuffer();
	    int start = tempContent.indexOf( "\\@" );
	    if(start < 0){
		return tempContent;
	    }
	    // When \@ opens the text, a leading space is added before the prefix.
	    if(start == 0){
		buf.append( " " );
	    }
	    // The prefix keeps everything up to and including \@ plus one space. 'DATE \@
	    // "yyyy-MM-dd"' gives 'DATE \@ ' and the format yyyy-MM-dd.
	    buf.append( tempContent.substring( 0, start + 2 ) ).append( " " );
	    String formatString = tempContent.substring( start + 2 ).trim();
	    if ( formatString.startsWith( "\"" ) == true ) {
		formatString = formatString.substring( 1 );
	    }
	    if ( formatString.endsWith( "\"" ) == true ) {
		formatString = formatString.substring( 0, formatString.length() - 1 );
	    }
	    return DocUtil.applyFormat( buf.toString(), formatString.trim() );
	}catch(Exception e){
	    return tempContent;
	}
    }
}
