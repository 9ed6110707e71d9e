/*
 * Pins Module's text helpers: zzs returns every piece between a start and an end marker, even
 * across line breaks, and nothing for an empty start marker. getText returns the first piece, or
 * "" when there is none. zz returns each regex match, and MD5 gives the lowercase hex digest.
 */
package com.norveren.AtlasPlus.Class;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ModuleTest {
    @Test
    public void cutsTheTextBetweenTwoWords() {
        assertArrayEquals(new String[]{"1", "2"}, Module.zzs("a[1]b[2]", "[", "]"));
        assertEquals("1", Module.getText("a[1]b[2]", "[", "]"));
        assertEquals("", Module.getText("a(1)", "[", "]"));
        assertArrayEquals(new String[0], Module.zzs("a[1]", "", "]"));
        assertEquals("", Module.getText("", "[", "]"));
        assertArrayEquals(new String[]{"a\nb"}, Module.zzs("<p>a\nb</p>", "<p>", "</p>"));
        assertArrayEquals(new String[]{"1", "22"}, Module.zz("a1b22", "\\d+"));
    }

    @Test
    public void md5IsTheLowercaseHexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Module.MD5("abc"));
    }
}
