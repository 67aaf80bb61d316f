/*
 * Checks LangLoader on a small sample and on the game's own text file: one text per line with
 * escaped breaks turned into '\n', exactly one text per TextIds id, and an IOException for a
 * missing resource.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class LangLoaderTest {
    @Test
    public void oneTextALineWithEscapedBreaks() throws IOException {
        assertArrayEquals(new String[] {"first", "second\nline", "third"}, new LangLoader().load("/lines.lang"));
        String[] texts = new LangLoader().load("/txt.lang");
        assertEquals(TextIds.CREDITS[TextIds.CREDITS.length - 1] + 1, texts.length);
        assertEquals("第一章", texts[TextIds.CHAPTER_1]);
    }

    @Test(expected = IOException.class)
    public void aMissingFileThrows() throws IOException {
        new LangLoader().load("/missing.lang");
    }
}
