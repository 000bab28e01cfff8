package app.export.html;
import java.util.Hashtable;

/**
 * Translates HTML class names, tag names and list keywords into the numeric indices used by the
 * export. Each lookup returns a fixed fallback instead of failing, so a miss never throws.
 */
public class CssAttributeApplier {
	private Hashtable attributeMap = new Hashtable(); 

	// Maps a CSS class or tag name to a built-in style index; 4094 when the name is not known.
	protected int getStyleIndex(String name) {
		// A null name matches nothing and falls through to 4094. Matching ignores case and needs
		// the whole name, so "MsoNormalIndent" never hits the "MsoNormal" branch, and the branch
		// order does not change any result.
		if ("MsoNormal".equalsIgnoreCase(name)) {
			return 0;
		} else if ("h1".equalsIgnoreCase(name)) {
			return 1;
		} else if ("h2".equalsIgnoreCase(name)) {
			return 2;
		} else if ("h3".equalsIgnoreCase(name)) {
			return 3;
		} else if ("h4".equalsIgnoreCase(name)) {
			return 4;
		} else if ("h5".equalsIgnoreCase(name)) {
			return 5;
		} else if ("h6".equalsIgnoreCase(name)) {
			return 6;
		} else if ("MsoHeading7".equalsIgnoreCase(name)) {
			return 7;
		} else if ("MsoHeading8".equalsIgnoreCase(name)) {
			return 8;
		} else if ("MsoHeading9".equalsIgnoreCase(name)) {
			return 9;
		} else if ("MsoIndex1".equalsIgnoreCase(name)) {
			return 10;
		} else if ("MsoIndex2".equalsIgnoreCase(name)) {
			return 11;
		} else if ("MsoIndex3".equalsIgnoreCase(name)) {
			return 12;
		} else if ("MsoIndex4".equalsIgnoreCase(name)) {
			return 13;
		} else if ("MsoIndex5".equalsIgnoreCase(name)) {
			return 14;
		} else if ("MsoIndex6".equalsIgnoreCase(name)) {
			return 15;
		} else if ("MsoIndex7".equalsIgnoreCase(name)) {
			return 16;
		} else if ("MsoIndex8".equalsIgnoreCase(name)) {
			return 17;
		} else if ("MsoIndex9".equalsIgnoreCase(name)) {
			return 18;
		} else if ("MsoToc1".equalsIgnoreCase(name)) {
			return 19;
		} else if ("MsoToc2".equalsIgnoreCase(name)) {
			return 20;
		} else if ("MsoToc3".equalsIgnoreCase(name)) {
			return 21;
		} else if ("MsoToc4".equalsIgnoreCase(name)) {
			return 22;
		} else if ("MsoToc5".equalsIgnoreCase(name)) {
			return 23;
		} else if ("MsoToc6".equalsIgnoreCase(name)) {
			return 24;
		} else if ("MsoToc7".equalsIgnoreCase(name)) {
			return 25;
		} else if ("MsoToc8".equalsIgnoreCase(name)) {
			return 26;
		} else if ("MsoToc9".equalsIgnoreCase(name)) {
			return 27;
		} else if ("MsoNormalIndent".equalsIgnoreCase(name)) {
			return 28;
		} else if ("MsoFootnoteText".equalsIgnoreCase(name)) {
			return 29;
		} else if ("MsoCommentText".equalsIgnoreCase(name)) {
			return 30;
		} else if ("MsoHeader".equalsIgnoreCase(name)) {
			return 31;
		} else if ("MsoFooter".equalsIgnoreCase(name)) {
			return 32;
		} else if ("MsoIndexHeading".equalsIgnoreCase(name)) {
			return 33;
		} else if ("MsoCaption".equalsIgnoreCase(name)) {
			return 34;
		} else if ("MsoTof".equalsIgnoreCase(name)) {
			return 35;
		} else if ("MsoEnvelopeAddress".equalsIgnoreCase(name)) {
			return 36;
		} else if ("MsoEnvelopeReturn".equalsIgnoreCase(name)) {
			return 37;
		} else if ("MsoFootnoteReference".equalsIgnoreCase(name)) {
			return 38;
		} else if ("MsoCommentReference".equalsIgnoreCase(name)) {
			return 39;
		} else if ("MsoLineNumber".equalsIgnoreCase(name)) {
			return 40;
		} else if ("MsoPageNumber".equalsIgnoreCase(name)) {
			return 41;
		} else if ("MsoEndnoteReference".equalsIgnoreCase(name)) {
			return 42;
		} else if ("MsoEndnoteText".equalsIgnoreCase(name)) {
			return 43;
		} else if ("MsoToa".equalsIgnoreCase(name)) {
			return 44;
		} else if ("MsoMacroText".equalsIgnoreCase(name)) {
			return 45;
		} else if ("MsoToaHeading".equalsIgnoreCase(name)) {
			return 46;
		} else if ("MsoList".equalsIgnoreCase(name)) {
			return 47;
		} else if ("MsoListBullet".equalsIgnoreCase(name)) {
			return 48;
		} else if ("MsoListNumber".equalsIgnoreCase(name)) {
			return 49;
		} else if ("MsoList2".equalsIgnoreCase(name)) {
			return 50;
		} else if ("MsoList3".equalsIgnoreCase(name)) {
			return 51;
		} else if ("MsoList4".equalsIgnoreCase(name)) {
			return 52;
		} else if ("MsoList5".equalsIgnoreCase(name)) {
			return 53;
		} else if ("MsoListBullet2".equalsIgnoreCase(name)) {
			return 54;
		} else if ("MsoListBullet3".equalsIgnoreCase(name)) {
			return 55;
		} else if ("MsoListBullet4".equalsIgnoreCase(name)) {
			return 56;
		} else if ("MsoListBullet5".equalsIgnoreCase(name)) {
			return 57;
		} else if ("MsoListNumber2".equalsIgnoreCase(name)) {
			return 58;
		} else if ("MsoListNumber3".equalsIgnoreCase(name)) {
			return 59;
		} else if ("MsoListNumber4".equalsIgnoreCase(name)) {
			return 60;
		} else if ("MsoListNumber5".equalsIgnoreCase(name)) {
			return 61;
		} else if ("MsoTitle".equalsIgnoreCase(name)) {
			return 62;
		} else if ("MsoClosing".equalsIgnoreCase(name)) {
			return 63;
		} else if ("MsoSignature".equalsIgnoreCase(name)) {
			return 64;
		} else if ("MsoBodyText".equalsIgnoreCase(name)) {
			// Index 65 is never returned. The indices have gaps, so callers must not treat them as
			// a dense 0..n range or size an array from the number of names.
			return 66;
		} else if ("MsoBodyTextIndent".equalsIgnoreCase(name)) {
			return 67;
		} else if ("MsoListContinue".equalsIgnoreCase(name)) {
			return 68;
		} else if ("MsoListContinue2".equalsIgnoreCase(name)) {
			return 69;
		} else if ("MsoListContinue3".equalsIgnoreCase(name)) {
			return 70;
		} else if ("MsoListContinue4".equalsIgnoreCase(name)) {
			return 71;
		} else if ("MsoListContinue5".equalsIgnoreCase(name)) {
			return 72;
		} else if ("MsoMessageHeader".equalsIgnoreCase(name)) {
			return 73;
		} else if ("MsoSubtitle".equalsIgnoreCase(name)) {
			return 74;
		} else if ("MsoSalutation".equalsIgnoreCase(name)) {
			return 75;
		} else if ("MsoDate".equalsIgnoreCase(name)) {
			return 76;
		} else if ("MsoBodyTextFirstIndent".equalsIgnoreCase(name)) {
			return 77;
		} else if ("MsoBodyTextFirstIndent2".equalsIgnoreCase(name)) {
			return 78;
		} else if ("MsoNoteHeading".equalsIgnoreCase(name)) {
			return 79;
		} else if ("MsoBodyText2".equalsIgnoreCase(name)) {
			return 80;
		} else if ("MsoBodyText3".equalsIgnoreCase(name)) {
			return 81;
		} else if ("MsoBodyTextIndent2".equalsIgnoreCase(name)) {
			return 82;
		} else if ("MsoBodyTextIndent3".equalsIgnoreCase(name)) {
			return 83;
		} else if ("MsoBlockText".equalsIgnoreCase(name)) {
			return 84;
		} else if ("MsoHyperlink".equalsIgnoreCase(name)) {
			return 85;
		} else if ("MsoHyperlinkFollowed".equalsIgnoreCase(name)) {
			return 86;
		} else if ("strong".equalsIgnoreCase(name)) {
			return 87;
		} else if ("em".equalsIgnoreCase(name)) {
			return 88;
		} else if ("MsoDocumentMap".equalsIgnoreCase(name)) {
			return 89;
		} else if ("MsoPlainText".equalsIgnoreCase(name)) {
			return 90;
		} else if ("MsoAutoSig".equalsIgnoreCase(name)) {
			return 91;
		} else if ("p".equalsIgnoreCase(name)) {
			// Indices 92 and 93 are skipped, as are others further on. The jumps to 153, 180 and
			// 260 keep the range sparse.
			return 94;
		} else if ("acronym".equalsIgnoreCase(name)) {
			return 95;
		} else if ("address".equalsIgnoreCase(name)) {
			return 96;
		} else if ("cite".equalsIgnoreCase(name)) {
			return 97;
		} else if ("code".equalsIgnoreCase(name)) {
			return 98;
		} else if ("dfn".equalsIgnoreCase(name)) {
			return 99;
		} else if ("kbd".equalsIgnoreCase(name)) {
			return 100;
		} else if ("pre".equalsIgnoreCase(name)) {
			return 101;
		} else if ("samp".equalsIgnoreCase(name)) {
			return 102;
		} else if ("tt".equalsIgnoreCase(name)) {
			return 103;
		} else if ("var".equalsIgnoreCase(name)) {
			return 104;
		} else if ("MsoCommentSubject".equalsIgnoreCase(name)) {
			return 106;
		} else if ("MsoAcetate".equalsIgnoreCase(name)) {
			return 153;
		} else if ("MsoPlaceholderText".equalsIgnoreCase(name)) {
			return 156;
		} else if ("MsoNoSpacing".equalsIgnoreCase(name)) {
			return 157;
		} else if ("MsoListParagraph".equalsIgnoreCase(name)) {
			return 159;
		} else if ("MsoQuote".equalsIgnoreCase(name)) {
			return 180;
		} else if ("MsoIntenseQuote".equalsIgnoreCase(name)) {
			return 181;
		} else if ("MsoSubtleEmphasis".equalsIgnoreCase(name)) {
			return 260;
		} else if ("MsoIntenseEmphasis".equalsIgnoreCase(name)) {
			return 261;
		} else if ("MsoSubtleReference".equalsIgnoreCase(name)) {
			return 262;
		} else if ("MsoIntenseReference".equalsIgnoreCase(name)) {
			return 263;
		} else if ("MsoBookTitle".equalsIgnoreCase(name)) {
			return 264;
		} else if ("MsoBibliography".equalsIgnoreCase(name)) {
			return 265;
		} else if ("MsoTocHeading".equalsIgnoreCase(name)) {
			return 266;
		} else {
			// 4094 is the only value returned for an unknown or null name. Callers test for it to
			// tell a miss apart from a real style.
			return 4094;
		}
	}

	// Maps a list number format name to its index; -1 when the name is not known.
	private int getListNumberFormat(String listNumFormat) {
		// -1 stays as the result when nothing matches, including a null name. Unlike
		// getListNumberStyle, a miss here can be told apart from the first entry.
		int listNumFormatIndex = -1;
		// Matching here is case-sensitive, unlike getStyleIndex, so "Arabic" gives -1.
		if ("arabic".equals(listNumFormat)) {
			listNumFormatIndex = 0;
		} else if ("roman-upper".equals(listNumFormat)) {
			listNumFormatIndex = 1;
		} else if ("roman-lower".equals(listNumFormat)) {
			listNumFormatIndex = 2;
		} else if ("alpha-upper".equals(listNumFormat)) {
			listNumFormatIndex = 3;
		} else if ("alpha-lower".equals(listNumFormat)) {
			listNumFormatIndex = 4;
		} else if ("decimal-full-width".equals(listNumFormat)) {
			listNumFormatIndex = 5;
		} else if ("ideograph-traditional".equals(listNumFormat)) {
			listNumFormatIndex = 6;
		} else if ("ideograph-zodiak".equals(listNumFormat)) {
			listNumFormatIndex = 7;
		} else if ("chinese-legal-simplified".equals(listNumFormat)
				|| "ideograph-legal-traditional".equals(listNumFormat)) {
			listNumFormatIndex = 8;
		} else if ("chinese-counting-thousand".equals(listNumFormat)
				|| "taiwanese-counting-thousand".equals(listNumFormat)) {
			listNumFormatIndex = 9;
		} else if ("num-in-dash".equals(listNumFormat)) {
			listNumFormatIndex = 10;
		} else if ("japanese-counting".equals(listNumFormat)) {
			listNumFormatIndex = 11;
		} else if ("japanese-legal".equals(listNumFormat)) {
			listNumFormatIndex = 12;
		} else if ("decimal-enclosed-circle".equals(listNumFormat)) {
			listNumFormatIndex = 13;
		} else if ("chinese-counting".equals(listNumFormat)) {
			listNumFormatIndex = 14;
		}
		return listNumFormatIndex;
	}

	// Maps a list number style name to its index; 0 when the name is not known.
	private int getListNumberStyle(String listNumStyle) {
		// The fallback 0 equals the index for "arabic". An unknown or null name is
		// indistinguishable from "arabic" in the result.
		int listNumStyleIndex = 0;
		// Several names map to different numbers here than in getListNumberFormat. For example,
		// "ideograph-traditional" gives 30 here but 6 there, and "decimal-enclosed-circle" gives
		// 18 here but 13 there. Keep the two tables separate when editing.
		if ("arabic".equals(listNumStyle)) {
			listNumStyleIndex = 0;
		} else if ("roman-upper".equals(listNumStyle)) {
			listNumStyleIndex = 1;
		} else if ("roman-lower".equals(listNumStyle)) {
			listNumStyleIndex = 2;
		} else if ("alpha-upper".equals(listNumStyle)) {
			listNumStyleIndex = 3;
		} else if ("alpha-lower".equals(listNumStyle)) {
			listNumStyleIndex = 4;
		} else if ("ordinal".equals(listNumStyle)) {
			listNumStyleIndex = 5;
		} else if ("cardinal-text".equals(listNumStyle)) {
			listNumStyleIndex = 6;
		} else if ("ordinal-text".equals(listNumStyle)) {
			listNumStyleIndex = 7;
		} else if ("chicago".equals(listNumStyle)) {
			listNumStyleIndex = 9;
		} else if ("ideograph-digital".equals(listNumStyle)) {
			listNumStyleIndex = 10;
		} else if ("japanese-counting".equals(listNumStyle)) {
			listNumStyleIndex = 11;
		} else if ("aiueo".equals(listNumStyle)) {
			listNumStyleIndex = 12;
		} else if ("iroha".equals(listNumStyle)) {
			listNumStyleIndex = 13;
		} else if ("decimal-full-width".equals(listNumStyle)) {
			listNumStyleIndex = 14;
		} else if ("japanese-legal".equals(listNumStyle)) {
			listNumStyleIndex = 16;
		} else if ("aiueo-full-width".equals(listNumStyle)) {
			listNumStyleIndex = 20;
		} else if ("iroha-full-width".equals(listNumStyle)) {
			listNumStyleIndex = 21;
		} else if ("arabic-leading-zero".equals(listNumStyle)) {
			listNumStyleIndex = 22;
		} else if ("decimal-enclosed-circle-chinese".equals(listNumStyle)) {
			listNumStyleIndex = 28;
		} else if ("ideograph-enclosed-circle".equals(listNumStyle)) {
			listNumStyleIndex = 29;
		} else if ("ideograph-traditional".equals(listNumStyle)) {
			listNumStyleIndex = 30;
		} else if ("ideograph-zodiak".equals(listNumStyle)) {
			listNumStyleIndex = 31;
		} else if ("ideograph-zodiak-traditional".equals(listNumStyle)) {
			listNumStyleIndex = 32;
		} else if ("ideograph-legal-traditional".equals(listNumStyle)) {
			listNumStyleIndex = 34;
		} else if ("taiwanese-counting-thousand".equals(listNumStyle)) {
			listNumStyleIndex = 35;
		} else if ("chinese-counting".equals(listNumStyle)) {
			listNumStyleIndex = 37;
		} else if ("chinese-legal-simplified".equals(listNumStyle)) {
			listNumStyleIndex = 38;
		} else if ("chinese-counting-thousand".equals(listNumStyle)) {
			listNumStyleIndex = 39;
		} else if ("bullet".equals(listNumStyle)) {
			listNumStyleIndex = 23;
		} else if ("decimal-enclosed-paren".equalsIgnoreCase(listNumStyle)) {
			listNumStyleIndex = 27;
		} else if ("decimal-enclosed-circle".equals(listNumStyle)) {
			listNumStyleIndex = 18;
		}

		return listNumStyleIndex;
	}
}
