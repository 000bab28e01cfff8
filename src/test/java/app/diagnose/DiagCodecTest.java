/*
 * Checks DiagCodec's record format through Wire, a subclass that frames a request as an int id, a
 * short command and a data value. Encoding and decoding share the inherited buffer and dataOffset
 * fields, so each call resets dataOffset first, and decode also puts the given bytes into buffer.
 * The tests round-trip a tree of ETreeNode and a serialized list, and check that a cut record
 * fails.
 */
package app.diagnose;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import emo.ebeans.ETreeNode;

/** The diagnostic record codec, as the office process and its request handler use it. */
class DiagCodecTest {

	/** A request as OfficeProcess.request writes it and DiagRequestHandler reads it. */
	private static final class Wire extends DiagCodec {
		/**
		 * dataOffset goes back to 0 so that the request starts at the front. The copy is trimmed
		 * to dataOffset because buffer can be longer than the bytes written.
		 */
		byte[] encode(int reqId, int command, Object data) throws IOException {
			dataOffset = 0;
			writeInt(reqId);
			writeShort(command);
			writeData(data);
			return Arrays.copyOf(buffer, dataOffset);
		}

		Object[] decode(byte[] bytes) throws IOException {
			buffer = bytes;
			dataOffset = 0;
			// Array elements are evaluated left to right, so the reads follow the write order:
			// int, short, then data. The short is widened so that it boxes as an Integer equal to
			// 3.
			return new Object[] { readInt(), (int) readShort(), readData() };
		}
	}

	private static ETreeNode tree() {
		ETreeNode root = new ETreeNode("threads");
		// The root gets flags 1|2 = 3 and the leaf gets 2, and both values must survive the round
		// trip.
		root.setFlag(1 | 2);
		ETreeNode leaf = new ETreeNode("main");
		leaf.setFlag(2);
		root.add(leaf);
		return root;
	}

	@Test
	void requestWithTreeAndSerializedValueComesBack() throws IOException {
		Wire wire = new Wire();
		// -70000 is outside the range of a short, so it shows that the id keeps all four bytes.
		byte[] bytes = wire.encode(-70000, 3, new Object[] { tree(), new ArrayList<>(List.of("heap", 42)) });

		Object[] read = new Wire().decode(bytes);
		assertEquals(-70000, read[0]);
		assertEquals(3, read[1]);
		Object[] data = (Object[]) read[2];
		ETreeNode root = (ETreeNode) data[0];
		assertEquals("threads", root.toString());
		assertEquals(3, root.getFlags());
		ETreeNode leaf = (ETreeNode) root.getChildAt(0);
		assertEquals("main", leaf.toString());
		assertEquals(2, leaf.getFlags());
		// The list read back equals the original by content.
		assertEquals(List.of("heap", 42), data[1]);
	}

	@Test
	void truncatedTreeRecordFails() throws IOException {
		byte[] bytes = new Wire().encode(1, 0, tree());
		// Dropping the last three bytes cuts the tree record, and decode has to throw IOException
		// rather than return part of a tree.
		byte[] cut = Arrays.copyOf(bytes, bytes.length - 3);
		assertThrows(IOException.class, () -> new Wire().decode(cut));
	}
}
