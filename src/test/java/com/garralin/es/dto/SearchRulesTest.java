/*
 * Checks search parsing without Elasticsearch: how ComplexKeyword splits a keyword string, how
 * EsUtil builds filters and sorts from JSON, and how SearchParam turns page and size into a
 * Pageable.
 */
package com.garralin.es.dto;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garralin.es.util.EsUtil;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

class SearchRulesTest {

    @Test
    void complexKeywordSplitsPhrasesFlagsAndTerms() {
        // Straight or curly quotes make phrases; +, ＋ and - , － mark includes and excludes; a
        // colon, ASCII or full-width, makes a term. +k:v is an include as a whole, not a term, and
        // the unclosed "open stays a plain match.
        ComplexKeyword k = new ComplexKeyword("aa \"b +c\" -d +e f:g ”中 文” －h ＋i j：k +k:v \"open");
        assertThat(k.getPhrases()).containsExactly("b +c", "中 文");
        assertThat(k.getIncludes()).containsExactly("e", "i", "k:v");
        assertThat(k.getExcludes()).containsExactly("d", "h");
        assertThat(k.getTerms()).containsEntry("f", "g").containsEntry("j", "k").hasSize(2);
        assertThat(k.getMatches()).containsExactly("aa", "\"open");

        // Curly quotes inside straight ones stay in the phrase. :x and y: have an empty side and
        // give no term. z:1:2 splits at its first colon into key z and value 1:2.
        ComplexKeyword nested = new ComplexKeyword("\"a ”b” c\" :x y: z:1:2");
        assertThat(nested.getPhrases()).containsExactly("a ”b” c");
        assertThat(nested.getTerms()).containsOnlyKeys("z").containsEntry("z", "1:2");
        // an input method's opening and closing quotes
        ComplexKeyword curly = new ComplexKeyword("“北京 天坛” x");
        assertThat(curly.getPhrases()).containsExactly("北京 天坛");
        assertThat(curly.getMatches()).containsExactly("x");
        // An empty keyword is refused with an exception, not parsed as no terms.
        assertThatThrownBy(() -> new ComplexKeyword("")).hasMessageContaining("关键字不能为空");
    }

    @Test
    void filterAndsOrOrsTheClausesOfEachCondition() {
        SearchCondition condition = new SearchCondition();
        condition.setTerms("{\"a\":1,\"b\":2}");
        condition.setNotTerms("{\"c\":3}");
        // The filter's first must clause wraps a bool whose first must holds the terms; with the
        // default AND, the two entries a and b become two must clauses.
        BoolQueryBuilder and = (BoolQueryBuilder) ((BoolQueryBuilder) EsUtil.filter(condition).must().get(0)).must().get(0);
        assertThat(and.must()).hasSize(2);
        assertThat(and.should()).isEmpty();
        // notTerms go to the second must clause as mustNot, one per entry.
        assertThat(((BoolQueryBuilder) EsUtil.filter(condition).must().get(1)).mustNot()).hasSize(1);

        // Naming "terms" in orConditions turns the same two entries into should clauses.
        condition.setOrConditions("terms");
        BoolQueryBuilder or = (BoolQueryBuilder) ((BoolQueryBuilder) EsUtil.filter(condition).must().get(0)).must().get(0);
        assertThat(or.should()).hasSize(2);
        assertThat(or.must()).isEmpty();
        // A null condition gives a bool query with no clauses rather than an error.
        assertThat(EsUtil.filter(null).hasClauses()).isFalse();
    }

    @Test
    void sortsAndPaging() {
        // The direction is read case-insensitively, so "desc" works like "DESC".
        Sort sort = EsUtil.sort("{\"a\":\"ASC\",\"b\":\"desc\"}");
        assertThat(sort.getOrderFor("a").getDirection()).isEqualTo(Sort.Direction.ASC);
        assertThat(sort.getOrderFor("b").getDirection()).isEqualTo(Sort.Direction.DESC);
        // A sorts value that is not JSON gives an unsorted Sort instead of an exception.
        assertThat(EsUtil.sort("not json").isSorted()).isFalse();

        SearchParam param = new SearchParam();
        param.setPage(2);
        param.setSize(5);
        param.setSorts("{\"a\":\"DESC\"}");
        Pageable pageable = param.pageable();
        // Pages are counted from 1: page 2 with size 5 skips the first 5 hits, so the offset is 5.
        assertThat(pageable.getOffset()).isEqualTo(5);
        assertThat(pageable.getSort().isSorted()).isTrue();
        param.setPage(null);
        // withDefaultValue fills the null page, and the offset becomes 0, the first page.
        assertThat(param.withDefaultValue().pageable().getOffset()).isZero();
        param.setPage(0);
        // Page 0 is below the first page and is refused with IllegalArgumentException.
        assertThatThrownBy(param::pageable).isInstanceOf(IllegalArgumentException.class);
    }
}
