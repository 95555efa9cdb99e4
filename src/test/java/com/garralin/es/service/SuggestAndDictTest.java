/*
 * Tests pinyin-aware suggestions in SuggestService and the custom dictionary in CustomDictService.
 * Suggestions are added, matched by Chinese prefix, full pinyin and initials, deleted, and rebuilt
 * per object type with a refresh before each read that must see a change. The dictionary test
 * parses an uploaded word list with default type and frequency and checks that an upload with a
 * bad line adds nothing. It also tracks lastModified across upload, save, delete and clean.
 */
package com.garralin.es.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.garralin.es.EsTestSupport;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.entity.CustomDictBean;
import com.garralin.es.entity.SuggestBean;
import com.garralin.es.entity.UserBean;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.mock.web.MockMultipartFile;

class SuggestAndDictTest extends EsTestSupport {

    @Resource
    private SuggestService suggestService;
    @Resource
    private CustomDictService customDictService;

    @Test
    void suggestsByPrefixFullPinyinAndInitials() {
        suggestService.addSuggest("北京", ObjectType.USER);
        suggestService.addSuggest("南京", ObjectType.USER);
        // A one-character Chinese prefix matches only words that start with it.
        assertThat(suggestService.suggest("北", 10, 10)).contains("北京").doesNotContain("南京");
        assertThat(suggestService.suggest("beij", 10, 10)).contains("北京");
        // bj is made of the initials of the two syllables of beijing.
        assertThat(suggestService.suggest("bj", 10, 10)).contains("北京");
        // With the last argument at 1, exactly one word comes back.
        assertThat(suggestService.suggest("nj", 10, 1)).hasSize(1);

        suggestService.deleteSuggest("北京");
        refresh(SuggestBean.class);
        assertThat(suggestService.suggest("beij", 10, 10)).doesNotContain("北京");

        // a rebuild replaces the words of its type
        UserBean user = new UserBean();
        user.setUsername("西安");
        // The true flag rebuilds the USER words: the new username replaces 南京, as the check on nj
        // shows.
        suggestService.addSuggests(Collections.singletonList(user), ObjectType.USER, true);
        refresh(SuggestBean.class);
        assertThat(suggestService.suggest("xa", 10, 10)).contains("西安");
        assertThat(suggestService.suggest("nj", 10, 10)).doesNotContain("南京");
    }

    @Test
    void customDictionary() {
        // nothing else writes the dictionary
        assertThat(customDictService.lastModified()).isEqualTo("-1");
        // Cleaning first makes the baseline for lastModified come from an empty dictionary.
        customDictService.clean();
        String before = customDictService.lastModified();
        MockMultipartFile file = new MockMultipartFile("file", "dict.txt", null,
                "云计算 n 20\n大数据\n\n人工智能 nz\n".getBytes(StandardCharsets.UTF_8));
        assertThat(customDictService.upload(file)).isEqualTo(3);
        assertThat(customDictService.lastModified()).isNotEqualTo(before).isNotEqualTo("-1");
        assertThat(customDictService.queryAll()).extracting(CustomDictBean::getWord, CustomDictBean::getType, CustomDictBean::getFrequency)
                .containsExactlyInAnyOrder(tuple("云计算", "n", 20),
                        tuple("大数据", "nz", 10), tuple("人工智能", "nz", 10));

        MockMultipartFile bad = new MockMultipartFile("file", "bad.txt", null, "新词 n x\n".getBytes(StandardCharsets.UTF_8));
        assertThatThrownBy(() -> customDictService.upload(bad)).isInstanceOf(NumberFormatException.class);
        // The bad frequency x aborts the whole upload, so the count stays at 3.
        assertThat(customDictService.queryAll()).hasSize(3);

        CustomDictBean saved = customDictService.save("数据库", "n", 5);
        assertThat(customDictService.query("数据", PageRequest.of(0, 10)).getContent()).extracting(CustomDictBean::getWord)
                .containsExactlyInAnyOrder("大数据", "数据库");
        // A blank keyword matches all four words, and the total does not depend on which page is
        // asked for.
        assertThat(customDictService.query(" ", PageRequest.of(1, 2)).getTotalElements()).isEqualTo(4);

        // Taken after the save, so the clean below must still change the value.
        String modified = customDictService.lastModified();
        customDictService.delete(saved.getId());
        assertThat(customDictService.queryAll()).hasSize(3);
        customDictService.clean();
        assertThat(customDictService.queryAll()).isEmpty();
        assertThat(customDictService.lastModified()).isNotEqualTo(modified);
    }
}
