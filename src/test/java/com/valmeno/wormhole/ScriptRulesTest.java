package com.valmeno.wormhole;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class ScriptRulesTest {

    // \S in a regex rule stays "non-whitespace"; matching still ignores case.
    @Test
    public void regexRuleKeepsUppercaseEscape() {
        ScriptRules rules = new ScriptRules(Collections.singletonList("/^https://Example\\.com/\\S+$/"), Collections.<String>emptyList());

        assertTrue(rules.matches("https://example.com/Page"));
        assertFalse(rules.matches("https://example.com/a b"));
    }
}
