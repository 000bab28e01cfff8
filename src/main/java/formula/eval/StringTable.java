/*
 * Expands a packed array of entries into a table of strings once, when the class loads, and
 * answers character lookups against that table by slot number. The static initializer runs
 * decodeEntries before any lookup can execute, so both query methods can rely on str1 being
 * filled. Each entry gives its own slot, so array order is irrelevant. Both queries accept slot
 * numbers 200 to 1023, which match the 824 table positions after subtracting 200, and return the
 * char 0 outside that range.
 */
package formula.eval;

/**
 * The methods are static and share the single str1 table.
 */
public class StringTable {
	// First char minus 200 is the slot; a trailing '\u2026' pads the entry by repeating
	// its last char or its last parenthesized group.
	private static String[] s0 = {"\u00c8VVV", "\u00c9VVV", "\u00caVVV", "\u00cbVVV", "\u00ccVVV", "\u00cdVVV",
            "\u00ceVVV", "\u00cfVVV", "\u00d0VVV", "\u00d1VVV", "\u00d2VVV", "\u00d3RRR", "\u00d4VVV", "\u00d5VVV",
            "\u00d6RRR", "\u00d8VVV", "\u00d9VV", "\u00ffRRR", "\u01a4VV", "\u0161VVVVVVVV", "\u012cVVVVVV", "\u01a5VV",
            "\u01a6VV", "\u0258VVVVVV", "\u015cVVVVVVVV", "\u0157VVVVVVVV", "\u0317VR\u2026", "\u0259VR", "\u0294VV",
            "\u01a7VV", "\u01a8VV", "\u01a9VV", "\u01aaVVV", "\u01abVV", "\u01f4VR\u2026", "\u01f5VR\u2026",
            "\u01f6VR\u2026", "\u0242VRVR", "\u0243VR(RV)\u2026", "\u0307VVV", "\u0308VVV", "\u0309VVV", "\u030aVVV",
            "\u023dVVVVVV", "\u022fVVVVVV", "\u02e4VV", "\u02e6VV", "\u02e5VV", "\u01f7VVVVV", "\u01acVVV", "\u02c7VVR",
            "\u0295VV", "\u0230VVV", "\u023cVVV", "\u0231VAA", "\u025aRVR\u2026", "\u0296VV", "\u0297VV", "\u025bVR",
            "\u025cVr", "\u01adVVV", "\u02e7VVVV", "\u02b7VR\u2026", "\u0298VV\u2026", "\u01f8VVVV", "\u02e8VVVV",
            "\u01f9VAA", "\u01aeVV", "\u01afVV", "\u01faVR\u2026", "\u01fbVR\u2026", "\u02c8VR", "\u01b0VRV",
            "\u01e0V(RV)\u2026", "\u012dVVVVV", "\u012eVVVVV", "\u012fVVVVV", "\u0130VVVVV", "\u0131VVVVV",
            "\u0132VVVVV", "\u01fcVAA", "\u01fdVVVV", "\u0133VVVVVVVV", "\u0134VVVVVVVV", "\u017cVVVV", "\u017dVVVV",
            "\u017eVV", "\u0276VRRR", "\u017fVV", "\u0180VVVVV", "\u0135VVVVVV", "\u029eVV", "\u0277VRRR", "\u0278VRRR",
            "\u0136VVVVVV", "\u02e9VVV", "\u02eaVVV", "\u02ebVVV", "\u01b1VV", "\u02ecVVV", "\u01feVR\u2026",
            "\u0279VRRR", "\u0137VVVVVV", "\u032dVVV", "\u027aVRRR", "\u027bVRRR", "\u0138VVV", "\u0139VVV",
            "\u027cVRRR", "\u027dVRRR", "\u027eVRRR", "\u027fVRRR", "\u013aVVVVVVVV", "\u0280VRRR", "\u0281VRRR",
            "\u0181VVV", "\u013bVVV", "\u0182VVV", "\u02edVVV", "\u02eeVV", "\u02c9VV", "\u032cVV", "\u01b2VV",
            "\u029aVVV", "\u01b3VV", "\u01ffVVVV", "\u01b4VV", "\u01b5VV", "\u0316V", "\u0233VVVV", "\u029bVVVV",
            "\u029cVVVV", "\u0232VVVV", "\u0200VV", "\u0201VV", "\u029dVVV", "\u01b6VVV", "\u0202VVAA", "\u0238ARR",
            "\u0234VAA", "\u013cVVVVVV", "\u013dVVR", "\u0235VVVVV", "\u023fVVVV", "\u0203VV", "\u01b7VR\u2026",
            "\u0204VR\u2026", "\u02efVVV", "\u0282VV\u2026", "\u02dcVR", "\u02ddVV", "\u0205ARRRV", "\u0206VR\u2026",
            "\u02f0VV", "\u02f1VV", "\u02f2VV", "\u025dVVRVV", "\u0183VV", "\u025eVVV", "\u0207VVVVV", "\u0318RVRR",
            "\u031fR(VR)\u2026", "\u02f3VV", "\u02f4VV", "\u02f5VV", "\u02f6VV", "\u02f7VV", "\u02f8VVV", "\u02f9VVV",
            "\u02faVV", "\u02fbVV", "\u02fcVV", "\u02fdVVV", "\u02feVR\u2026", "\u02ffVVV", "\u0300VV", "\u0301VV",
            "\u0302VV", "\u0303VR\u2026", "\u025fRrVVV", "\u0266RVV", "\u02caVV", "\u01b8VV", "\u0208VAA",
            "\u013eVVVVVV", "\u013fVVVVVVV", "\u0140VrV", "\u02cbVV", "\u02ccVV", "\u02cdVV", "\u02c6VV", "\u02ceVVV",
            "\u02cfVV", "\u02d0VV", "\u02d1VV", "\u02d4VV", "\u0141VVVVV", "\u02d2VR", "\u02d3VV", "\u0191V",
            "\u0209VR\u2026", "\u020aVRV", "\u01b9VR\u2026", "\u029fVVV", "\u02a0VVV", "\u02a1VV", "\u02a2VV",
            "\u0241ARRVV", "\u01baVV", "\u01bbVVV", "\u01bcVV", "\u0237ARRVV", "\u020bVVVV", "\u020cVVVV", "\u0260VVrR",
            "\u02a3VV", "\u0261VVRV", "\u020dVR\u2026", "\u020eVR\u2026", "\u0244VR(RV)\u2026", "\u01bdVA",
            "\u0142VVVVVVVV", "\u020fVR\u2026", "\u02a4VVVV", "\u02a5VVVV", "\u0210VR\u2026", "\u0211VR\u2026",
            "\u0245VR(RV)\u2026", "\u0184VV", "\u01beAA", "\u0143VRVV", "\u01bfAAA", "\u01c0VVV", "\u0212VA\u2026",
            "\u0185VV", "\u01c1VVV", "\u01c2VR\u2026", "\u02d5VV", "\u02d6V\u2026", "\u02dbVR", "\u0213VVVV",
            "\u0186VVVR", "\u0194VVVVR", "\u0144VVV", "\u0214VVVVV", "\u0236VVVV", "\u0216VV", "\u0215VV", "\u0319VV",
            "\u0187V\u2026", "\u0145VVVVVV", "\u0146VVR\u2026", "\u02b6VVV", "\u015bVVV", "\u02b9VVV", "\u0304VVV",
            "\u0305VV", "\u0306VVV", "\u01c3VV", "\u0163VVVVVVVVVV", "\u0162VVVVVVVVVV", "\u015dVVVVVVVVV",
            "\u015eVVVVVVVVV", "\u0262RRVVVV", "\u031aVR\u2026", "\u0164VVVV", "\u0217VAA", "\u0218VRV", "\u0240VRVV",
            "\u0219VVV", "\u01c4V", "\u0147VVVVVV", "\u021aVVVV", "\u0159VVVV", "\u01c5VVV", "\u0148VVVVVVV",
            "\u0158VVVV", "\u015fVVVVVVVV", "\u0149VVVVVV", "\u014aVVVVVVV", "\u021bVAAVV", "\u01c6VR\u2026",
            "\u02a6VV", "\u014bVVVVVV", "\u021cVRV", "\u01c7VVV", "\u01c8VV", "\u01c9V\u2026", "\u01caVVV", "\u032aVR",
            "\u021dVVRV", "\u014cVVVVVVV", "\u014dVVVVVV", "\u02a7VVVVV", "\u02a8VVVVV", "\u02a9VVV", "\u02aaVVV",
            "\u02abVVV", "\u02b4VVV", "\u01cbVVV", "\u01ccVVV", "\u01cdVVV", "\u01ceVVV", "\u0263VR", "\u0264Vr",
            "\u0165VVVV", "\u021eVAA", "\u026bVV\u2026", "\u02acVVVV", "\u02adVVVV", "\u0188VV", "\u01cfVVVVR",
            "\u01d0VV", "\u01d1VV", "\u01d2VV", "\u021fVR\u2026", "\u014eVVVV", "\u0220VAA", "\u0221VRV", "\u026dArrrr",
            "\u026eVA(rV)\u2026", "\u01d3VV", "\u01d4VVV", "\u0222VVVV", "\u0223VR\u2026", "\u0224VR\u2026",
            "\u0225VR\u2026", "\u0226VR\u2026", "\u0227VAA", "\u02aeVVVVV", "\u01d5VVR\u2026", "\u01d6VR\u2026",
            "\u01d7VRVR", "\u01e1VR(RV)\u2026", "\u01d8VA\u2026", "\u01d9VR\u2026", "\u01daVAA", "\u01dbVAA",
            "\u01dcVAA", "\u014fVVVVV", "\u02afVV", "\u01ddVV", "\u01deVV", "\u015aVVVV", "\u0150VVVV", "\u0151VVVV",
            "\u023eVVV", "\u02b5VVV", "\u02b8VRVR\u2026", "\u0189VVVV", "\u018aVV", "\u023bVVV", "\u018bV\u2026",
            "\u0267AA", "\u0228ARRRV", "\u02b0VV", "\u0229VRV", "\u031bV", "\u01dfVV", "\u0239VAAVV", "\u02d7VV",
            "\u026aVRVV", "\u026cAARR", "\u02b1VV", "\u0299VVV", "\u02b2VV", "\u022aVR\u2026", "\u022bVR\u2026",
            "\u022cVR\u2026", "\u022dVR\u2026", "\u0152VVVVVVVV", "\u0265VVRVV", "\u018cVVV", "\u018dVVV",
            "\u022eVVVVV", "\u018eVVVR", "\u0153VRRV", "\u0269VAAAVVV", "\u0154VVRR", "\u018fVV", "\u0190VVVV",
            "\u0160VVVVVVVV", "\u0155VVVVVV", "\u0156VVVVVVV", "\u023aVRVV", "\u03e8VVVAA", "\u03e9VVV", "\u0192VVV",
            "\u0193VV", "\u01e2VV", "\u01e3VV", "\u01e4VV", "\u01e5VVV", "\u01e6VVV", "\u01e7VV", "\u01e8VV",
            "\u01e9VV", "\u01eaVV", "\u01ebVVV", "\u01ecVV", "\u01edVV", "\u0268VR", "\u02d8VR", "\u02d9VV", "\u02daVR",
            "\u031cRVR", "\u031dRVR", "\u031eVR\u2026"};
	
	/**
	 * Decoded strings indexed by slot minus 200; slots that no entry names stay null.
	 */
	private static String[] str1; 
	static {
		decodeEntries();
	}

	/**
	 * Entries with a trailing ellipsis get a prefix plus padding; every other entry is stored as
	 * its text after the slot char.
	 */
	private static void decodeEntries()
	{
    // One buffer is reused for every padded entry and is cleared with setLength(0) before each
    // one.
    StringBuffer dest = new StringBuffer(10);
    
    // 824 slots cover slot numbers 200 through 1023, the same range the query methods accept.
    str1 = new String[824];
    for (int index = 0, size = s0.length; index < size; index++)
    {
    	String number = s0[index];
        int id = number.charAt(0)-200;
        final int maxPos = number.length() - 1;
        
        // maxPos is the last char's position, so this detects the padding marker.
        if (number.charAt(maxPos) == '\u2026')
        {
            String substr, src;
            char ch;
            dest.setLength(0);
            
            // A ')' just before the marker means a parenthesized group is repeated rather than a
            // single char.
            if (number.charAt(maxPos-1) == ')')
            {
                // The search starts before the ')' so it finds the matching '(' of the last group;
                // the group text lies between the two parens.
                int openIndex = number.lastIndexOf('(', maxPos-1);
                src = number.substring(openIndex+1, maxPos-1);
                int srcLen = maxPos-1 - (openIndex+1);
                substr = number.substring(1, openIndex);
                dest.append(substr);
                // The count is sized toward a total near 255 chars. For an entry of the form
                // slot-char, "VR(RV)", ellipsis: openIndex is 3, the prefix is "VR", the group is
                // "RV" with srcLen 2, and n is (255-2)/2 = 126, giving a stored string of 2+252 =
                // 254 chars.
                int n = (255-(openIndex-1))/srcLen;
                for(int i=0; i<n; i++) dest.append(src);
            } else
            {
                // The prefix keeps its last char, which is then repeated as padding.
                substr = number.substring(1, maxPos);
                dest.append(substr);
                ch = number.charAt(maxPos-1);
                // The loop appends 255-(maxPos-1)+1 copies. For an entry of the form slot-char,
                // "VR", ellipsis: maxPos is 3, the prefix "VR" is appended, and 254 more 'R's
                // follow, for 256 chars in total.
                for(int i=255-(maxPos-1); i>=0; i--) dest.append(ch);
            }
            str1[id] = dest.toString();        
        }
        else str1[id] = number.substring(1);
    }
}
	
	/**
	 * Reads the char one position after charIndex, so charIndex 0 gives the stored string's second
	 * char; firstChar covers position 0.
	 */
	public static char charAt2(int strIndex, int charIndex) {
		char res = 0;
		// Slot numbers outside the table range fall through and return 0.
		if ((strIndex < 200) || (strIndex > 1023)) {
			;
		} else {
			String s = StringTable.str1[strIndex - 200];
			// After the shift, any index that lands on position 0 or past the end returns 0. For
			// example, charIndex -1 becomes 0 and fails the lower bound.
			charIndex++;
			if (1 <= charIndex && charIndex < s.length()) {
				res = s.charAt(charIndex);
			}
		}
		return res;
	}
	
	/**
	 * Returns the char at position 0 of the decoded string, the one position charAt2 never reads.
	 */
	public static char firstChar(int strIndex) {
		char res = 0;
		if ((strIndex < 200) || (strIndex > 1023)) {
			;
		} else {
			String s = StringTable.str1[strIndex - 200];
			// No bounds check is made here, unlike charAt2; this position is read whenever the
			// slot is in range.
			res = s.charAt(0);
		}
		return res;
	}
}
