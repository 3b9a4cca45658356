/*
 * Checks the language lookups built from the pairs the test server serves, through the activity's
 * Languages instance.
 */
package com.jaldeza.translate;

import static org.junit.Assert.assertEquals;

import com.jaldeza.translate.classes.Languages;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class LanguagesTest extends AppTestBase {

    @Test
    public void theServedPairsGiveNamesTargetsAndCodes() {
        Languages languages = activity.mLanguages;
        // The flag picks codes (true) or names (false) for the targets; an unknown source gives an
        // empty list and an unknown name an empty code.
        assertEquals(Arrays.asList("fra", "ger", "spa"), languages.getAvailableTargetLanguagesFor("eng", true));
        assertEquals(Collections.singletonList("English"), languages.getAvailableTargetLanguagesFor("ger", false));
        assertEquals(Collections.emptyList(), languages.getAvailableTargetLanguagesFor("xyz", false));
        assertEquals("ger", languages.getCodeForLanguageName("German"));
        assertEquals("", languages.getCodeForLanguageName("Klingon"));
        // Three-letter codes map to two-letter speech codes whatever their case, and a two-letter
        // code comes back lowercased.
        assertEquals("es", languages.getTtsCode("SPA"));
        assertEquals("de", languages.getTtsCode("ger"));
        assertEquals("it", languages.getTtsCode("IT"));
    }
}
