/*
 * Checks that NodeListParser, built on a KXmlParser standing on a start tag, buffers that
 * element's whole subtree as a list of events. The buffer can then be replayed with next() or
 * entered at any index with setPosition(). Building the buffer consumes the source up to the
 * matching end tag, so the source resumes after the element, and a nested element of the same name
 * does not end it early. A second buffer can be cut from a first one that stands on a start tag.
 * Event types 2 and 3 are XmlPullParser's START_TAG and END_TAG.
 */
package app.xml.nodes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.kxml2.io.KXmlParser;

/** Reading a .docx content control (w:sdt): the subtree is buffered and replayed event by event. */
class NodeListParserTest {

	/**
	 * The outer sdt holds an inner sdt inside its sdtContent, so stopping at the first end tag of
	 * that name would cut it short. The trailing w:p shows where the source continues.
	 */
	private static final String BODY = "<w:body><w:sdt w:id=\"7\"><w:sdtPr><w:alias w:val=\"Name\"/></w:sdtPr>"
			+ "<w:sdtContent><w:p><w:t>hi</w:t></w:p><w:sdt><w:sdtContent/></w:sdt></w:sdtContent></w:sdt><w:p/></w:body>";

	private static KXmlParser atFirstSdt() throws Exception {
		KXmlParser p = new KXmlParser();
		p.setInput(new StringReader(BODY));
		p.next();
		// Skips events until the outer w:sdt start tag, which is the first start tag that matches.
		while (!(p.getEventType() == 2 && p.equalsName("sdt"))) {
			p.next();
		}
		return p;
	}

	/** Replays every buffered event as "start:name", "end:name" or "text:value". */
	private static List<String> replay(NodeListParser n) throws Exception {
		List<String> out = new ArrayList<>();
		// After construction the buffer already stands on node 0, so next() is called only from
		// the second node on.
		for (int i = 0; i < n.getNodes().size(); i++) {
			if (i > 0) {
				n.next();
			}
			int t = n.getEventType();
			// Any event type other than a start or end tag is recorded as text. BODY has no
			// whitespace between tags, so "hi" is the only text event.
			out.add(t == 2 ? "start:" + n.getName() : t == 3 ? "end:" + n.getName() : "text:" + n.getText());
		}
		return out;
	}

	@Test
	void buffersTheWholeElementIncludingNestedOnesOfTheSameName() throws Exception {
		KXmlParser p = atFirstSdt();
		NodeListParser n = new NodeListParser(p, "sdt");
		assertEquals(3, p.getEventType(), "the source stops on the element's end tag");
		assertEquals("w:sdt", p.getName());
		p.next();
		assertEquals("w:p", p.getName(), "and continues after it");

		assertEquals("7", n.getAttributeValue("w:id"));
		assertEquals(2, n.getNestingDepth(), "sdtPr and sdtContent");
		assertEquals(List.of("start:w:sdt", "start:w:sdtPr", "start:w:alias", "end:w:alias", "end:w:sdtPr",
				"start:w:sdtContent", "start:w:p", "start:w:t", "text:hi", "end:w:t", "end:w:p", "start:w:sdt",
				"start:w:sdtContent", "end:w:sdtContent", "end:w:sdt", "end:w:sdtContent", "end:w:sdt"), replay(n));
		// The replay above used all 17 nodes, so one more next() has nowhere to go.
		assertThrows(Exception.class, n::next, "nothing after the end");
	}

	@Test
	void recordsAttributesByFullAndLocalNameAndWhereContentEnds() throws Exception {
		NodeListParser n = new NodeListParser(atFirstSdt(), "sdt");
		// Index 2 in the replay list, counted from 0, is start:w:alias (0 w:sdt, 1 w:sdtPr, 2
		// w:alias).
		n.setPosition(2);
		assertEquals("w:alias", n.getName());
		assertEquals("alias", n.getNameINS());
		assertEquals("w", n.getNameSpace());
		assertEquals("Name", n.getAttributeValueINS("val"));
		assertEquals(1, n.getAttributeCount());
		n.setPosition(5);
		// Node 5 is the outer start:w:sdtContent, and its end:w:sdtContent is entry 15 of the 17,
		// so getEndIndex gives the index of the matching end event.
		assertEquals(15, n.getCurrentNode().getEndIndex(), "outer sdtContent closes at node 15");
		n.setPosition(12);
		// Node 12 is the inner start:w:sdtContent, which closes straight away at 13.
		assertEquals(13, n.getCurrentNode().getEndIndex());
		n.setPosition(99);
		// The previous setPosition(12) still holds after the out-of-range call.
		assertEquals(12, n.getPosition(), "out-of-range positions are ignored");
	}

	@Test
	void aBufferedElementCanBeCutFromAnotherBuffer() throws Exception {
		NodeListParser outer = new NodeListParser(atFirstSdt(), "sdt");
		// Node 11 is the inner start:w:sdt, so the new buffer copies nodes 11 to 14 of the outer
		// one.
		outer.setPosition(11);
		NodeListParser inner = new NodeListParser(outer, "sdt");
		assertEquals(List.of("start:w:sdt", "start:w:sdtContent", "end:w:sdtContent", "end:w:sdt"), replay(inner));
		assertEquals(1, inner.getNestingDepth());
	}
}
