/*
 * Plain JUnit tests, run without Robolectric, of IDCardUtils.isIDCard and
 * CharacterParser.getSelling.
 */
package com.ralrarix.android.VientianeSpace.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ID-card check (IdBindingActivity) and pinyin index letters (friend and blacklist grouping). */
public class RulesTest {

    @Test
    public void idCardChecksumDateAndLength() throws Exception {
        assertTrue(IDCardUtils.isIDCard("11010519491231002X"));
        // A lower-case x is accepted as the check character, just as X is.
        assertTrue(IDCardUtils.isIDCard("11010519491231002x"));
        assertTrue(IDCardUtils.isIDCard("440304199001011233"));
        assertFalse(IDCardUtils.isIDCard("440304199001011234"));   // wrong check digit
        assertFalse(IDCardUtils.isIDCard("440304199002301233"));   // 30 February
        assertFalse(IDCardUtils.isIDCard("990304199001011233"));   // no such province
        assertFalse(IDCardUtils.isIDCard("44030419900101123"));    // 17 characters
        assertTrue(IDCardUtils.isIDCard("440304900101123"));       // old 15 digits
        // A letter anywhere in the 15-digit form makes it invalid.
        assertFalse(IDCardUtils.isIDCard("44030490010112A"));
    }

    @Test
    public void friendIndexLetters() {
        CharacterParser parser = CharacterParser.getInstance();
        String[] names = {"张三", "李四", "王五", "陈", "欧阳", "Tom", "阿明", "123", ""};
        String[] letters = {"Z", "L", "W", "C", "O", "T", "A", "#", "#"};
        for (int i = 0; i < names.length; i++) {
            // Only the first character of each result is compared, upper-cased, and the name
            // serves as the assertion message. Digits and the empty name are both expected to give
            // #, so getSelling must not return an empty string for empty input.
            assertEquals(names[i], letters[i], parser.getSelling(names[i]).substring(0, 1).toUpperCase());
        }
        // The whole result is one initial per character, not the full pinyin.
        assertEquals("ZS", parser.getSelling("张三"));
    }
}
