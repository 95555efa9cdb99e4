/*
 * Runs the search side of the entity helper against live task and user indices: keyword matching
 * with highlighting, term, range and match conditions combined by AND or OR, sorting and paging,
 * group-by buckets, continued searches saved under an id, search across several types, and the
 * analyzer and hot-word helpers. Every test starts from the fixture built in data(): three tasks
 * and one user, written after both indices are emptied. Most assertions compare sorted objectId
 * lists, so score order matters only where a test reads one particular hit.
 */
package com.garralin.es.helper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garralin.base.dto.StatisticDTO;
import com.garralin.es.EsTestSupport;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.ContinueSearchResponse;
import com.garralin.es.dto.PageData;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.entity.TaskBean;
import com.garralin.es.entity.UserBean;
import com.garralin.es.service.GlobalService;
import com.garralin.es.util.EsUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.indices.AnalyzeResponse;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EsEntityHelperSearchTest extends EsTestSupport {

    @Resource
    private EsEntityHelper esEntityHelper;
    @Resource
    private ContinueHelper continueHelper;
    @Resource
    private GlobalService globalService;
    @Resource
    private EsHelper esHelper;

    @BeforeEach
    void data() {
        // Both indices are refreshed before clean and again after the saves, because a saved
        // document is not visible to search until its index refreshes.
        refresh(TaskBean.class);
        refresh(UserBean.class);
        esEntityHelper.clean(ObjectType.TASK, true);
        esEntityHelper.clean(ObjectType.USER, true);
        // Two of the three titles contain 北京 and both of those tasks share one owner; priorities
        // run 1 to 3. The keyword, term, range and paging assertions below all depend on these
        // values.
        task("t1", "北京市政工程", "alice", 1);
        task("t2", "上海港口建设", "bob", 2);
        task("t3", "北京地铁维护", "alice", 3);
        UserBean user = new UserBean();
        user.setUsername("北京用户");
        user.setRoleName("管理员");
        esEntityHelper.save(ObjectType.USER, user);
        refresh(TaskBean.class);
        refresh(UserBean.class);
    }

    /**
     * Builds a task with the given objectId, title, owner and priority and saves it as TASK. It
     * does not refresh, so a caller refreshes before searching.
     */
    private void task(String objectId, String title, String owner, int priority) {
        TaskBean bean = new TaskBean();
        bean.setObjectId(objectId);
        bean.setTaskTitle(title);
        bean.setOwner(owner);
        bean.setPriority(priority);
        esEntityHelper.save(ObjectType.TASK, bean);
    }

    /**
     * A SearchKeyword with only the main keyword set; keyword2 stays empty.
     */
    private static SearchKeyword keyword(String keyword) {
        SearchKeyword searchKeyword = new SearchKeyword();
        searchKeyword.setKeyword(keyword);
        return searchKeyword;
    }

    /**
     * Reads objectId from each hit's source and sorts the ids, so containsExactly checks which
     * documents matched without depending on relevance order.
     */
    private static List<String> objectIds(SearchHits hits) {
        return Arrays.stream(hits.getHits()).map(h -> (String) h.getSourceAsMap().get("objectId")).sorted().collect(Collectors.toList());
    }

    @Test
    void keywordSearchIsHighlightedFilteredSortedAndPaged() {
        SearchHits hits = esEntityHelper.query(keyword("北京"), new SearchCondition(), new SearchParam(), ObjectType.TASK).getHits();
        assertThat(objectIds(hits)).containsExactly("t1", "t3");
        // The highlight on taskTitle wraps the matched term in em tags. The first hit is read
        // without sorting, so either matching title passes.
        assertThat(hits.getAt(0).getHighlightFields().get("taskTitle").fragments()[0].string()).contains("<em>北京</em>");

        SearchCondition condition = new SearchCondition();
        // Conditions are JSON strings. The owner term keeps t1 and t3, and priority >= 2 then
        // drops t1 (priority 1), leaving t3.
        condition.setTerms("{\"owner\":\"alice\"}");
        condition.setRanges("{\"priority\":{\"gte\":2}}");
        assertThat(objectIds(esEntityHelper.query(new SearchKeyword(), condition, new SearchParam(), ObjectType.TASK).getHits()))
                .containsExactly("t3");
        // By default the terms are ANDed: no task has owner bob and also priority 3. Once
        // setOrConditions names "terms", the same two terms are ORed, so t2 matches on owner and
        // t3 matches on priority.
        condition.setTerms("{\"owner\":\"bob\",\"priority\":3}");
        condition.setRanges(null);
        assertThat(esEntityHelper.query(new SearchKeyword(), condition, new SearchParam(), ObjectType.TASK).getHits().getHits()).isEmpty();
        condition.setOrConditions("terms");
        assertThat(objectIds(esEntityHelper.query(new SearchKeyword(), condition, new SearchParam(), ObjectType.TASK).getHits()))
                .containsExactly("t2", "t3");

        // notTerms drops t2, notMatches on 地铁 drops t3, and matches on 工程 together with the exists
        // query keep t1. The keyword and keyword2 pair also fits only t1.
        SearchCondition others = new SearchCondition();
        others.setNotTerms("{\"owner\":\"bob\"}");
        others.setNotMatches("{\"taskTitle\":\"地铁\"}");
        others.setMatches("{\"taskTitle\":\"工程\"}");
        others.setQuery("{\"exists\":{\"field\":\"priority\"}}");
        SearchKeyword keyword = keyword("+北京");
        keyword.setKeyword2("市政");
        assertThat(objectIds(esEntityHelper.query(keyword, others, new SearchParam(), ObjectType.TASK).getHits())).containsExactly("t1");

        SearchParam param = new SearchParam();
        // Sorting by priority descending gives t3, t2, t1. Page 2 of size 2 holds only the third
        // hit, t1, while the total stays 3, which shows that pages count from 1.
        param.setSorts("{\"priority\":\"DESC\"}");
        param.setPage(2);
        param.setSize(2);
        SearchHits page2 = esEntityHelper.query(new SearchKeyword(), new SearchCondition(), param, ObjectType.TASK).getHits();
        assertThat(page2.getTotalHits().value).isEqualTo(3);
        assertThat(objectIds(page2)).containsExactly("t1");

        // one shared character (京) is no match
        task("t4", "南京桥梁检修", "carol", 4);
        // Refresh so that t4 is searchable before the keyword query runs again.
        refresh(TaskBean.class);
        assertThat(objectIds(esEntityHelper.query(keyword("北京"), new SearchCondition(), new SearchParam(), ObjectType.TASK).getHits()))
                .containsExactly("t1", "t3");
    }

    @Test
    void groupByCountsAKeywordOrAMultiField() {
        SearchParam param = new SearchParam();
        param.setGroupBy("owner");
        SearchResponse response = esEntityHelper.query(new SearchKeyword(), new SearchCondition(), param, ObjectType.TASK);
        Map<Object, Long> counts = EsUtil.fromAggregations(response.getAggregations(), "owner").stream()
                .collect(Collectors.toMap(StatisticDTO::getKey, StatisticDTO::getCount));
        assertThat(counts).containsEntry("alice", 2L).containsEntry("bob", 1L);

        param.setGroupBy("taskTitle");
        response = esEntityHelper.query(keyword("北京"), new SearchCondition(), param, ObjectType.TASK);
        assertThat(EsUtil.fromAggregations(response.getAggregations(), "taskTitle")).hasSize(2);

        // a match field without a .keyword subfield
        param.setGroupBy("departmentIds");
        assertThatThrownBy(() -> esEntityHelper.query(new SearchKeyword(), new SearchCondition(), param, ObjectType.ACCOUNT))
                .hasMessageContaining("不支持");
    }

    @Test
    void aContinuedSearchNarrowsTheSavedOneUntilItExpires() throws Exception {
        ContinueSearchResponse first = esEntityHelper.queryAndSave(keyword("北京"), new SearchCondition(), new SearchParam(), ObjectType.TASK);
        assertThat(first.getSearchResponse().getHits().getTotalHits().value).isEqualTo(2);
        await(() -> continueHelper.get(first.getId()) != null);

        SearchParam param = new SearchParam();
        param.setContinueId(first.getId());
        SearchCondition alice = new SearchCondition();
        alice.setTerms("{\"owner\":\"alice\"}");
        // The continued search is limited to the first result set (t1, t3). t2 contains 上海 but is
        // outside that set, so the keyword plus the owner term leave t3 alone.
        assertThat(objectIds(esEntityHelper.query(keyword("地铁 上海"), alice, param, ObjectType.TASK).getHits())).containsExactly("t3");
        // 建设 matches t2 and 工程 matches t1, but only t1 is inside the continued set.
        ContinueSearchResponse second = esEntityHelper.queryAndSave(keyword("建设 工程"), new SearchCondition(), param, ObjectType.TASK);
        assertThat(objectIds(second.getSearchResponse().getHits())).containsExactly("t1");
        // the saved second search keeps the first that it continued
        await(() -> continueHelper.get(second.getId()) != null);
        param.setContinueId(second.getId());
        // With no new criteria, continuing from the second search still yields only t1, so the
        // saved second search still applies the first search it continued.
        assertThat(objectIds(esEntityHelper.query(new SearchKeyword(), new SearchCondition(), param, ObjectType.TASK).getHits()))
                .containsExactly("t1");

        param.setContinueId("unknown");
        // An unknown continueId fails the query, and the error message names the parameter.
        assertThatThrownBy(() -> esEntityHelper.query(keyword("北京"), new SearchCondition(), param, ObjectType.TASK))
                .hasMessageContaining("continueId");

        // check, on its schedule, drops what has expired
        continueHelper.get(first.getId()).setUntil(0L);
        await(() -> continueHelper.get(first.getId()) == null);
    }

    @Test
    void globalSearchSpansTypes() {
        SearchHits hits = globalService.query(keyword("北京"), new SearchCondition(), new SearchParam(),
                Arrays.asList(ObjectType.USER, ObjectType.TASK));
        assertThat(Arrays.stream(hits.getHits()).map(SearchHit::getIndex).distinct()).containsExactlyInAnyOrder("users", "tasks");
        assertThat(hits.getTotalHits().value).isEqualTo(3);

        List<PageData> pages = globalService.multiQuery(keyword("北京"), new SearchCondition(), new SearchParam(),
                Arrays.asList(ObjectType.USER, ObjectType.TASK));
        Map<String, Long> totals = pages.stream().collect(Collectors.toMap(PageData::getType, PageData::getTotal));
        assertThat(totals).containsEntry("user", 1L).containsEntry("task", 2L);
        PageData users = pages.stream().filter(p -> p.getType().equals("user")).findFirst().get();
        assertThat(((Map<?, ?>) users.getData().get(0)).get("username").toString()).contains("<em>北京</em>");
    }

    @Test
    void analyzeInfoAndHotWords() {
        // The index-bound hanlp_index analyzer splits the title into words such as 北京 and 工程. With
        // an empty index name, the standard analyzer lowercases and splits "Hello World" into two
        // tokens.
        List<String> tokens = esHelper.analyze("tasks", "hanlp_index", "北京市政工程").stream()
                .map(AnalyzeResponse.AnalyzeToken::getTerm).collect(Collectors.toList());
        assertThat(tokens).contains("北京", "工程");
        assertThat(esHelper.analyze("", "standard", "Hello World")).extracting(AnalyzeResponse.AnalyzeToken::getTerm)
                .containsExactly("hello", "world");
        assertThat(esHelper.info().getVersion().getNumber()).isEqualTo("7.10.2");

        // hotWords(type, field, size) returns the top buckets. With size 1 on owner, only the
        // owner with two tasks remains. On taskTitle with size 10 there are three buckets, one for
        // each distinct title.
        List<StatisticDTO> hot = esHelper.hotWords("task", "owner", 1);
        assertThat(hot).hasSize(1);
        assertThat(hot.get(0).getKey()).isEqualTo("alice");
        assertThat(hot.get(0).getCount()).isEqualTo(2);
        assertThat(esHelper.hotWords("task", "taskTitle", 10)).hasSize(3);
    }
}
