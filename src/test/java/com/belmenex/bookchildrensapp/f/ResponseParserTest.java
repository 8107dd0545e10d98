/*
 * Feeds ResponseParser's static parsers replies they must reject: returnCode 1, text that isn't
 * JSON, returnCode 0 without the expected data, and an empty string, each giving null. The last
 * assertion shows that an accepted reply's page list is sized by its array, two items, not by
 * totalSize 9.
 */
package com.belmenex.bookchildrensapp.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Replies the server refuses, or that can't be read, give no data. */
@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void aRefusedOrUnreadableReplyGivesNothing() {
        assertNull(ResponseParser.parseBookProgramList("{\"returnCode\":\"1\"}"));
        assertNull(ResponseParser.parseRecordProgramList("{\"returnCode\":\"1\"}"));
        assertNull(ResponseParser.parseBookPlayList("not json"));
        assertNull(ResponseParser.parseCategories("{\"returnCode\":\"0\"}"));
        assertNull(ResponseParser.parseLoginCode(""));
        assertEquals(2, ResponseParser.parseBookProgramList(
                "{\"returnCode\":\"0\",\"totalSize\":9,\"pageList\":[{\"id\":1},{\"id\":2}]}").getPageList().size());
    }
}
