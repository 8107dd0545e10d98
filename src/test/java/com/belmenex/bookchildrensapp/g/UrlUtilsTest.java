/*
 * Pins UrlUtils' string rules to fixed input and output pairs: appendQueryParam joins a query with
 * exactly one ? or &, and the encoders percent-encode spaces and Chinese characters.
 */
package com.belmenex.bookchildrensapp.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The URL rules every request of the app is built with. */
@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void appendQueryParamJoinsWithOneSeparator() {
        assertEquals("http://h/p?a=1", UrlUtils.appendQueryParam("http://h/p", "a=1"));
        assertEquals("http://h/p?x=0&a=1", UrlUtils.appendQueryParam("http://h/p?x=0", "a=1"));
        // Outer spaces are trimmed and a trailing ? is reused, not doubled.
        assertEquals("http://h/p?a=1", UrlUtils.appendQueryParam(" http://h/p? ", "a=1"));
        assertEquals("http://h/p?x=0&a=1", UrlUtils.appendQueryParam("http://h/p?x=0&", "&a=1"));
        assertNull(UrlUtils.appendQueryParam("", "a=1"));
        // The result goes through String.format, so the existing %20 must come back out unchanged
        // while %1$s is filled with x.
        assertEquals("http://h/p?t=a%20b&a=x", String.format(UrlUtils.appendQueryParam("http://h/p?t=a%20b", "a=%1$s"), "x"));
    }

    @Test
    public void spacesAndChineseNamesAreEncodedInThePathOnly() {
        assertEquals("http://h/a%20b.mp3", UrlUtils.encodeSpaces("http://h/a b.mp3"));
        assertTrue(UrlUtils.containsChinese("http://h/\u7ed8\u672c.jpg"));
        assertFalse(UrlUtils.containsChinese("http://h/book.jpg"));
        // Only the path is encoded, as UTF-8 bytes; the query's ? & = stay as they are.
        assertEquals("http://h/%E7%BB%98%E6%9C%AC.jpg?id=1&x=2", UrlUtils.encodeUrl("http://h/\u7ed8\u672c.jpg?id=1&x=2"));
        assertEquals("http://h/%E7%BB%98%E6%9C%AC.v2/p.jpg", UrlUtils.encodeUrl("http://h/\u7ed8\u672c.v2/p.jpg"));
    }
}
