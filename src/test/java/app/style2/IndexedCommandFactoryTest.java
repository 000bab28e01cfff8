package app.style2;

import static org.junit.jupiter.api.Assertions.*;

import app.style2.command.IndexCommand;
import org.junit.jupiter.api.Test;

/** The index given to the factory picks the kind of command it makes. */
class IndexedCommandFactoryTest {

	@Test
	void indexFourAndThreePickTheirCommandsAndOthersABasicOne() {
		assertEquals(IndexCommand.class, new IndexedCommandFactory(4).createCommand().getClass());
		assertEquals(IndexedCommand.class, new IndexedCommandFactory(3).createCommand().getClass());
		assertEquals(BasicCommand.class, new IndexedCommandFactory(0).createCommand().getClass());
	}
}
