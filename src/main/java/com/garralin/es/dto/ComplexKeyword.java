/*
 * Splits a search keyword string into free words, quoted phrases, words marked "+" or "-", and
 * key:value terms, accepting both the ASCII and the full-width form of each mark. The constructor
 * first has savePhrase cut the quoted phrases out, then splits the rest on whitespace and sorts
 * each token by its leading mark or embedded colon. The five collections are filled only during
 * construction, and the getters return them live and mutable. For example aa "bb" +cc -dd ee:ff
 * gives matches [aa], phrases [bb], includes [cc], excludes [dd] and terms {ee=ff}.
 */
package com.garralin.es.dto;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.lang.Pair;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ComplexKeyword {
    private static final String[] INCLUDE_FLAG = {"+", "＋"};
    private static final String[] EXCLUDE_FLAG = {"-", "－"};
    private static final String[] TERM_FLAG = {":", "："};
    private static final String[] PHRASE_FLAG = {"\"", "”", "“"};

    private final List<String> matches = new ArrayList<>();
    private final List<String> phrases = new ArrayList<>();
    private final List<String> includes = new ArrayList<>();
    private final List<String> excludes = new ArrayList<>();
    private final Map<String, Object> terms = new HashMap<>();

    public List<String> getMatches() {
        return matches;
    }

    public List<String> getPhrases() {
        return phrases;
    }

    public List<String> getIncludes() {
        return includes;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public Map<String, Object> getTerms() {
        return terms;
    }

    public ComplexKeyword(String keyword) {
        // A null or empty keyword throws IllegalStateException; a whitespace-only keyword passes
        // but produces no entries at all.
        Assert.state(StrUtil.isNotEmpty(keyword), "关键字不能为空");
        // Phrases must be removed before splitting, or the spaces and marks inside quotes would
        // break them into separate tokens.
        keyword = savePhrase(keyword);
        // Leading whitespace yields an empty first token, which the final isNotEmpty branch drops.
        List<String> list = Arrays.asList(keyword.split("\\s+"));
        list.forEach(s -> {
            // The branch order matters: a leading + or - wins over a colon, so +a:b lands in
            // includes as a:b; each mark is one character, so substring(1) drops exactly the mark.
            if (StrUtil.startWithAny(s, INCLUDE_FLAG[0], INCLUDE_FLAG[1])) {
                includes.add(s.substring(1));
            } else if (StrUtil.startWithAny(s, EXCLUDE_FLAG[0], EXCLUDE_FLAG[1])) {
                excludes.add(s.substring(1));
            } else if (StrUtil.contains(s, TERM_FLAG[0])) {
                String key = StrUtil.subBefore(s, TERM_FLAG[0], false);
                String value = StrUtil.subAfter(s, TERM_FLAG[0], false);
                // A token such as :x or x: is dropped entirely; when a key repeats, the later
                // value replaces the earlier one in the map.
                if (StrUtil.isNotEmpty(key) && StrUtil.isNotEmpty(value)) {
                    terms.put(key, value);
                }
            } else if (StrUtil.contains(s, TERM_FLAG[1])) {
                String key = StrUtil.subBefore(s, TERM_FLAG[1], false);
                String value = StrUtil.subAfter(s, TERM_FLAG[1], false);
                if (StrUtil.isNotEmpty(key) && StrUtil.isNotEmpty(value)) {
                    terms.put(key, value);
                }
            } else if (StrUtil.isNotEmpty(s)) {
                matches.add(s);
            }
        });
    }

    /**
     * ASCII quotes pair only with ASCII quotes, and “ or ” only with “ or ”. Of the two candidate
     * pairs, the one that opens first wins. Every quote of either kind up to its closing index is
     * then discarded, so quotes nested inside a phrase are ignored. An unpaired quote stays in the
     * text.
     */
    private String savePhrase(String keyword) {
        // Both index lists come out ascending because the text is scanned once from left to right;
        // the pairing loop relies on that order.
        List<Integer> indexes = new ArrayList<>();
        List<Integer> cnIndexes = new ArrayList<>();
        char[] charArray = keyword.toCharArray();
        for (int i = 0, charArrayLength = charArray.length; i < charArrayLength; i++) {
            String s = String.valueOf(charArray[i]);
            if (PHRASE_FLAG[0].equals(s)) {
                indexes.add(i);
            }
            if (PHRASE_FLAG[1].equals(s) || PHRASE_FLAG[2].equals(s)) {
                cnIndexes.add(i);
            }
        }
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        // Each round takes the first two remaining indexes of each kind as a candidate pair; the
        // loop stops once neither kind has two indexes left.
        while (indexes.size() >= 2 || cnIndexes.size() >= 2) {
            Pair<Integer, Integer> asciiPair = null;
            Pair<Integer, Integer> cnPair = null;
            if (indexes.size() >= 2) {
                asciiPair = new Pair<>(indexes.get(0), indexes.get(1));
            }
            if (cnIndexes.size() >= 2) {
                cnPair = new Pair<>(cnIndexes.get(0), cnIndexes.get(1));
            }
            Pair<Integer, Integer> pair;
            if (asciiPair != null && cnPair == null) {
                pair = asciiPair;
            } else if (asciiPair == null) {
                pair = cnPair;
            } else {
                // Positions are distinct, so there is no tie. Example: for “a"b”c" the ASCII
                // indexes are [2,6] and the others [0,4]; the pair (0,4) opens first and wins, and
                // the quote at 6 is left unpaired.
                if (asciiPair.getKey() < cnPair.getKey()) {
                    pair = asciiPair;
                } else {
                    pair = cnPair;
                }
            }
            list.add(pair);
            int value = pair.getValue();
            // Dropping every index up to the closing one always removes at least the chosen pair,
            // so each round makes progress and the loop ends.
            while (indexes.size() > 0 && indexes.get(0) <= value) {
                indexes.remove(0);
            }
            while (cnIndexes.size() > 0 && cnIndexes.get(0) <= value) {
                cnIndexes.remove(0);
            }
        }
        String result = keyword;
        for (Pair<Integer, Integer> p : list) {
            Integer start = p.getKey();
            Integer end = p.getValue();
            // Indexes refer to the original keyword, so both substrings are taken from it rather
            // than from the shrinking result; an empty pair "" adds no phrase but is still
            // removed.
            String phrase = keyword.substring(start + 1, end);
            String phraseWithFlag = keyword.substring(start, end + 1);
            if (StrUtil.isNotEmpty(phrase)) {
                phrases.add(phrase);
            }
            // Pattern.quote makes regex characters inside the phrase literal. No space is put in
            // its place, so a"b"c leaves the single token ac.
            result = result.replaceFirst(Pattern.quote(phraseWithFlag), "");
        }
        return result;
    }
}
