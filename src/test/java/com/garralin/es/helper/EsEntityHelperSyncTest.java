/*
 * Tests syncing rows from relational tables into the indices: the startup runner, a refresh from
 * each configured SQL, add-or-update by objectId, batch save and delete with their result counts,
 * direct save with merging, confirmed clean, duplicate objectIds, and numbered datasource slots.
 * Each test recreates test_tasks with the same three rows and empties the task index. The helper
 * methods refresh an index before reading it, so counts and searches reflect the latest writes.
 * Sync calls return BusinessSaveResult or BusinessDeleteResult, and the tests cast to whichever
 * one the call produced.
 */
package com.garralin.es.helper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.garralin.es.EsTestSupport;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.BusinessDeleteResult;
import com.garralin.es.dto.BusinessSaveResult;
import com.garralin.es.entity.AppBean;
import com.garralin.es.entity.SuggestBean;
import com.garralin.es.entity.TaskBean;
import com.garralin.es.entity.UserBean;
import com.garralin.es.util.JdbcUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.ApplicationRunner;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.Query;

class EsEntityHelperSyncTest extends EsTestSupport {

    @Resource
    private EsEntityHelper esEntityHelper;

    /**
     * The application's startup hook. The test calls run(null) directly instead of starting the
     * application again.
     */
    @Resource
    private ApplicationRunner init;

    @BeforeEach
    void tables() {
        // Dropping and recreating the table undoes the rows that earlier tests changed or added,
        // such as t4 and the new t1 title.
        sql("drop table if exists test_tasks",
                "create table test_tasks(id varchar primary key, title varchar, owner varchar, region varchar)",
                "insert into test_tasks values ('t1', '北京市政工程', 'alice', 'north'), ('t2', '上海港口建设', 'bob', 'east'),"
                        + " ('t3', '北京地铁维护', 'alice', 'north')");
        refresh(TaskBean.class);
        esEntityHelper.clean(ObjectType.TASK, true);
    }

    /**
     * Searches by objectId instead of document id and returns every match, so a duplicated
     * objectId would show up as two beans.
     */
    private List<TaskBean> tasks(String objectId) {
        refresh(TaskBean.class);
        return restTemplate.search(new NativeSearchQuery(QueryBuilders.termQuery("objectId", objectId)), TaskBean.class)
                .stream().map(SearchHit::getContent).collect(Collectors.toList());
    }

    private long count(Class<?> clazz) {
        refresh(clazz);
        return restTemplate.count(Query.findAll(), clazz);
    }

    /**
     * Returns the values of the suggestion documents of one type. Suggestions are written apart
     * from the entities, so the tests poll this until the expected values appear.
     */
    private List<String> suggestions(String type) {
        refresh(SuggestBean.class);
        return restTemplate.search(new NativeSearchQuery(QueryBuilders.termQuery("type", type)), SuggestBean.class)
                .stream().map(hit -> hit.getContent().getValue()).collect(Collectors.toList());
    }

    @Test
    void startSyncsTheUpdateOnStartTypesWithTheirSuggestions() throws Exception {
        // The user index is emptied first so the zero count at the end reflects only what the
        // runner did.
        refresh(UserBean.class);
        esEntityHelper.clean(ObjectType.USER, true);
        init.run(null);

        assertThat(count(TaskBean.class)).isEqualTo(3);
        // The row's title column lands in taskTitle, and the type field is set to the type name
        // "task".
        TaskBean task = tasks("t1").get(0);
        assertThat(task.getTaskTitle()).isEqualTo("北京市政工程");
        assertThat(task.getType()).isEqualTo("task");
        await(() -> suggestions("task").containsAll(Arrays.asList("北京市政工程", "上海港口建设", "北京地铁维护")));
        // user does not update on start
        assertThat(count(UserBean.class)).isZero();
    }

    @Test
    void refreshReadsEverySqlAndAnEmptySourceKeepsTheIndex() throws Exception {
        sql("drop table if exists test_apps", "create table test_apps(id varchar, name varchar, kind varchar)",
                "insert into test_apps values ('a1', '办公', 'a'), ('b1', '地图', 'b')",
                "drop table if exists test_users", "create table test_users(id varchar, name varchar, role varchar)",
                "insert into test_users values ('u1', '张三', '管理员')");
        // refreshAll indexes every type from its configured SQL, including the app rows of both
        // kinds and the single user row.
        esEntityHelper.refreshAll();
        // the second SQL does not wipe the rows of the first, nor their suggestions
        assertThat(count(AppBean.class)).isEqualTo(2);
        await(() -> suggestions("app").containsAll(Arrays.asList("办公", "地图")));
        // users come through the kingbase connect-param
        assertThat(count(UserBean.class)).isEqualTo(1);

        sql("delete from test_apps");
        esEntityHelper.refresh(ObjectType.APP);
        // After every app row is deleted, a refresh still leaves the 2 documents in place: an
        // empty source does not clear the index.
        assertThat(count(AppBean.class)).isEqualTo(2);
    }

    @Test
    void addOrUpdateAddsUpdatesOrFindsNothing() {
        // Indexes the three original rows. The update and insert that follow change only the
        // table, so the index still holds the old t1 title and no t4.
        esEntityHelper.refresh(ObjectType.TASK);
        refresh(TaskBean.class);
        sql("update test_tasks set title = '北京市政改造' where id = 't1'",
                "insert into test_tasks values ('t4', '广州会展', 'carol', 'south')");

        // t1 already has a document, so it counts as updated. t4 exists only in the table, so it
        // counts as added. t9 is in neither, so it counts as notFound.
        BusinessSaveResult updated = (BusinessSaveResult) esEntityHelper.addOrUpdate(ObjectType.TASK, "t1");
        assertThat(updated.getUpdated()).isEqualTo(1);
        assertThat(tasks("t1")).extracting(TaskBean::getTaskTitle).containsExactly("北京市政改造");

        assertThat(((BusinessSaveResult) esEntityHelper.addOrUpdate(ObjectType.TASK, "t4")).getAdded()).isEqualTo(1);
        assertThat(tasks("t4")).hasSize(1);
        assertThat(((BusinessSaveResult) esEntityHelper.addOrUpdate(ObjectType.TASK, "t9")).getNotFound()).isEqualTo(1);
    }

    @Test
    void batchSavesAndDeletesAndTheDeletesCountWhatTheyFind() {
        // Ids are comma-separated, and false means save. t1 and t2 are added and t9 has no row.
        // The refresh afterwards lets the next batch find t1, so t1 is updated and t3 is added.
        BusinessSaveResult saved = (BusinessSaveResult) esEntityHelper.batch(ObjectType.TASK, "t1,t2,t9", false);
        assertThat(Arrays.asList(saved.getAdded(), saved.getUpdated(), saved.getNotFound())).containsExactly(2L, 0L, 1L);
        refresh(TaskBean.class);
        saved = (BusinessSaveResult) esEntityHelper.batch(ObjectType.TASK, "t1,t3", false);
        assertThat(Arrays.asList(saved.getAdded(), saved.getUpdated())).containsExactly(1L, 1L);
        refresh(TaskBean.class);

        // true means delete. Removing t1 and t2 leaves only t3.
        BusinessDeleteResult deleted = (BusinessDeleteResult) esEntityHelper.batch(ObjectType.TASK, "t1,t2", true);
        assertThat(deleted.getDeleted()).isEqualTo(2);
        assertThat(count(TaskBean.class)).isEqualTo(1);

        assertThat(((BusinessDeleteResult) esEntityHelper.deleteByObjectId(ObjectType.TASK, "t3")).getDeleted()).isEqualTo(1);
        refresh(TaskBean.class);
        // After t3 is deleted and the index refreshed, the same call reports esNotFound instead of
        // deleted.
        assertThat(((BusinessDeleteResult) esEntityHelper.deleteByObjectId(ObjectType.TASK, "t3")).getEsNotFound()).isEqualTo(1);

        esEntityHelper.addOrUpdate(ObjectType.TASK, "t2");
        // deleteById takes the generated document id, looked up here through the objectId search.
        esEntityHelper.deleteById(ObjectType.TASK, tasks("t2").get(0).getId());
        assertThat(count(TaskBean.class)).isZero();
    }

    @Test
    void saveAddsOrMergesAndCleanNeedsConfirmation() {
        TaskBean bean = new TaskBean();
        bean.setTaskTitle("新任务");
        bean.setOwner("dave");
        // A bean without an id is added under a generated id, which the test reads back from the
        // only document.
        esEntityHelper.save(ObjectType.TASK, bean);
        refresh(TaskBean.class);
        String id = restTemplate.search(Query.findAll(), TaskBean.class).getSearchHit(0).getId();

        TaskBean change = new TaskBean();
        change.setId(id);
        change.setTaskTitle("改名任务");
        // Saving with an existing id merges the change: only the title changes, and the owner and
        // type keep their values. An id with no document is rejected.
        esEntityHelper.save(ObjectType.TASK, change);
        TaskBean merged = restTemplate.get(id, TaskBean.class);
        assertThat(merged.getTaskTitle()).isEqualTo("改名任务");
        assertThat(merged.getOwner()).isEqualTo("dave");
        assertThat(merged.getType()).isEqualTo("task");

        change.setId("missing");
        assertThatThrownBy(() -> esEntityHelper.save(ObjectType.TASK, change)).hasMessageContaining("id有误");
        // clean refuses without confirmation and empties the index once confirmed.
        assertThatThrownBy(() -> esEntityHelper.clean(ObjectType.TASK, false)).hasMessageContaining("确认");
        refresh(TaskBean.class);
        esEntityHelper.clean(ObjectType.TASK, true);
        assertThat(count(TaskBean.class)).isZero();
    }

    @Test
    void anObjectIdSharedByTwoDocumentsIsNotUpdated() {
        // Two documents are saved with the same objectId t1.
        for (int i = 0; i < 2; i++) {
            TaskBean bean = new TaskBean();
            bean.setObjectId("t1");
            esEntityHelper.save(ObjectType.TASK, bean);
        }
        refresh(TaskBean.class);
        // With two documents for one objectId, addOrUpdate throws, while batch counts the same id
        // as a failure instead of throwing.
        assertThatThrownBy(() -> esEntityHelper.addOrUpdate(ObjectType.TASK, "t1")).hasMessageContaining("无法更新");
        assertThat(((BusinessSaveResult) esEntityHelper.batch(ObjectType.TASK, "t1", false)).getFail()).isEqualTo(1);
    }

    @Test
    void datasourcesKeepTheirSlots() {
        // datasourceConfig comes from the test support. Slots are addressed by index;
        // useConnection2 returns the callback's result, and useConnection runs a callback that
        // returns nothing.
        assertThat(datasourceConfig.init()).isTrue();
        for (int index : new int[]{0, 1}) {
            Map<String, Object> row = datasourceConfig.useConnection2(index, c -> JdbcUtil.executeQueryForMap(c, "select 1 as one"));
            assertThat(row).containsEntry("one", 1);
        }
        // blank, then malformed: logged at init, refused when used
        assertThatThrownBy(() -> datasourceConfig.useConnection(2, c -> { })).hasMessageContaining("不可用");
        assertThatThrownBy(() -> datasourceConfig.useConnection(3, c -> { })).hasMessageContaining("不可用");
        // oracle: its own driver, and no server here
        assertThatThrownBy(() -> datasourceConfig.useConnection(4, c -> { })).hasMessageContaining("Network Adapter");
        // Slot 5 fails with a message of its own, different from the one for unusable slots.
        assertThatThrownBy(() -> datasourceConfig.useConnection(5, c -> { })).hasMessageContaining("不存在");
    }
}
