package com.kk.poem.util;

import com.kk.poem.a.zidian.ZidianDatabase;

import java.util.List;

/**
 * 按字典库 rule 表中的规则改写字的释义：每条规则 {c, r} 把文中的 c 换成 r
 */
public class TextProcessor {

    /**
     * Returns the text unchanged when it is null or the rules cannot be read.
     */
    public static String process(String text) {
        List<String[]> rules = ZidianDatabase.getInstance().getRules();
        if (text == null || rules == null) {
            return text;
        }
        // Rules run in the order given, each on the result of the one before, so a later rule can
        // rewrite an earlier one's output.
        for (String[] rule : rules) {
            text = text.replace(rule[0], rule[1]);
        }
        return text;
    }
}
