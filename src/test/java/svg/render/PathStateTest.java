/*
 * Feeds SVG path command letters to PathState one at a time and reads commandCode, which is
 * expected to number the eighteen letters 1 to 18 in the listed order, with z giving CMD_CLOSE.
 */
package svg.render;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Reading the command letters of an SVG path: absolute upper case, relative lower case. */
class PathStateTest {

	@Test
	void commandLettersPickAbsoluteOrRelativeSegments() {
		PathState s = new PathState();
		// Upper- and lower-case pairs alternate, so each absolute code is odd and each relative
		// code is even: M is 1, m is 2.
		String[] letters = { "M", "m", "L", "l", "H", "h", "V", "v", "C", "c", "S", "s", "Q", "q", "T", "t", "A", "a" };
		for (int i = 0; i < letters.length; i++) {
			s.setCommand(letters[i]);
			assertEquals(i + 1, s.commandCode, letters[i]);
		}
		s.setCommand("z");
		assertEquals(SvgConstants.CMD_CLOSE, s.commandCode);
		s.setCommand("L");
		s.setCommand("X");
		assertEquals(SvgConstants.CMD_LINE_TO, s.commandCode, "an unknown letter keeps the segment going");
	}
}
