/*
 * Keeps Elasticsearch documents of each ObjectType in step with SQL rows and runs searches over
 * them. A full refresh reads each configured SQL in batches and deletes the type's old documents
 * just before saving the first non-empty batch. Single and batch saves append an id condition to
 * each SQL and merge the rows found into existing documents matched by objectId. Searches build a
 * keyword query, filter and highlight, can merge a record stored in ContinueHelper under a
 * continueId, and queryAndSave stores its record under a fresh id for such later searches.
 */
package com.garralin.es.helper;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.lang.ObjectId;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.DbRuntimeException;
import cn.hutool.db.handler.BeanListHandler;
import cn.hutool.db.sql.SqlExecutor;
import cn.hutool.log.StaticLog;

import com.garralin.base.util.BaseUtil;
import com.garralin.es.config.DatasourceConfig;
import com.garralin.es.config.EsConfig;
import com.garralin.es.config.EsEntityConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.BusinessDeleteResult;
import com.garralin.es.dto.BusinessResult;
import com.garralin.es.dto.BusinessSaveResult;
import com.garralin.es.dto.ContinueSearchResponse;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.dto.SearchRecord;
import com.garralin.es.entity.BaseBean;
import com.garralin.es.service.SuggestService;
import com.garralin.es.util.EsUtil;
import com.garralin.es.util.JdbcUtil;
import com.garralin.es.util.SqlUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.jetbrains.annotations.NotNull;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.SearchHit;
import org.springframework.data.elasticsearch.core.SearchHits;
import org.springframework.data.elasticsearch.core.query.ByQueryResponse;
import org.springframework.data.elasticsearch.core.query.NativeSearchQuery;
import org.springframework.data.elasticsearch.core.query.Query;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class EsEntityHelper {

    @Resource
    private DatasourceConfig dsConfig;

    @Resource
    private EsConfig esConfig;

    @Resource
    private SuggestService suggestService;

    @Resource
    private ElasticsearchRestTemplate restTemplate;

    @Resource
    private HighlightHelper highlightHelper;

    @Resource
    private ContinueHelper continueHelper;


    /**
     * In the code shown it is used only to store search records in queryAndSave.
     */
    @Resource
    ThreadPoolTaskExecutor executor;


    /**
     * Refreshes only the types whose config sets updateOnStart. Each failure is logged per type,
     * so one failing type does not stop the others.
     */
    public void init() {

        ObjectType.list(false).forEach(objectType -> {

            EsEntityConfig esEntityConfig = EsEntityConfigHelper.getConfig(objectType);

            if (esEntityConfig.isUpdateOnStart()) {
                try {
                    this.refresh(objectType);
                } catch (Exception e) {
                    StaticLog.error("同步" + objectType.type + "失败 :" + e.getMessage());
                }
            }

        });
    }

    /**
     * Refreshes every type in order and pauses esConfig.refreshWait seconds after each refresh.
     * The pause sits inside the try, so a failed refresh skips it and goes straight to the next
     * type.
     */
    public void refreshAll() {

        List<ObjectType> objectTypeList = ObjectType.list(false);

        for (ObjectType objectType : objectTypeList) {
            try {
                refresh(objectType);
                ThreadUtil.sleep(esConfig.refreshWait, TimeUnit.SECONDS);
            } catch (Exception e) {
                StaticLog.error("同步" + objectType.type + "失败 :" + e.getMessage());
            }
        }


    }

    public void refresh(ObjectType objectType) {
        EsEntityConfig esEntityConfig = EsEntityConfigHelper.getConfig(objectType);
        // The config's datasource index selects the database, and dsConfig supplies the connection
        // that doRefresh uses.
        dsConfig.useConnection(esEntityConfig.getDatasourceIndex(), connection -> doRefresh(objectType, esEntityConfig, connection));
    }

    /**
     * One RefreshStatus is shared by all the SQLs, so old documents are deleted once, on the first
     * non-empty batch of any SQL. If every SQL returns no rows, the existing documents stay and
     * only a warning is logged.
     */
    private void doRefresh(ObjectType objectType, EsEntityConfig esEntityConfig, Connection connection) {
        long start = BaseUtil.now();

        RefreshStatus refreshStatus = new RefreshStatus();
        for (String sql : esEntityConfig.getSqls()) {
            // Passed to JdbcUtil.stepQueryAndHandle as the batch size for reading rows.
            int step = 1000;
            JdbcUtil.stepQueryAndHandle(connection, sql, BeanListHandler.create(objectType.clazz), step,
                    baseBeans -> {
                        if (baseBeans.size() > 0) {

                            // first holds only until clean is set. Deleting here rather than
                            // before the loop keeps the index intact when the SQLs return nothing.
                            boolean first = !refreshStatus.clean;
                            if (first) {
                                restTemplate.delete(Query.findAll(), objectType.clazz);
                                refreshStatus.setClean(true);
                            }

                            // Each document records its ObjectType before it is saved.
                            baseBeans.forEach(baseBean -> baseBean.setType(objectType.type));

                            restTemplate.save(baseBeans);

                            // The first batch's suggestions replace the old ones of the type
                            // before the next batch is read. Later batches add theirs on another
                            // thread, and the refresh count and log do not wait for them.
                            if (first) {
                                suggestService.addSuggests(baseBeans, objectType, true);
                            } else {
                                ThreadUtil.execute(() -> suggestService.addSuggests(baseBeans, objectType, false));
                            }

                            // Sums the batch sizes over all SQLs; for example, batches of 1000,
                            // 1000 and 500 log 2500.
                            refreshStatus.setCount(refreshStatus.count + baseBeans.size());
                        }
                    });
        }

        // clean is still false only if no batch ever had rows.
        if (!refreshStatus.clean) {
            StaticLog.warn("未查询到 " + objectType.type + "数据, 更新取消");
        } else {
            StaticLog.info("完成" + objectType.type + "数据更新, 更新数据 {} 条, 用时 {} 毫秒 !", refreshStatus.count, BaseUtil.now() - start);
        }
    }

    /**
     * A mutable holder is needed because the batch lambda can capture only effectively final
     * locals. clean marks that the old documents were deleted, and count totals the beans saved.
     */
    private static class RefreshStatus {
        private boolean clean = false;
        private long count = 0;

        public void setClean(boolean clean) {
            this.clean = clean;
        }

        public void setCount(long count) {
            this.count = count;
        }
    }

    public void deleteById(ObjectType objectType, String id) {
        // Deletes by Elasticsearch document id, not by objectId.
        restTemplate.delete(id, objectType.clazz);
    }


    /**
     * total is always 1. Counting first means a missing objectId reports esNotFound 1 without
     * sending a delete. Otherwise deleted holds the number removed, which exceeds 1 when several
     * documents share the objectId.
     */
    public BusinessResult deleteByObjectId(ObjectType objectType, String objectId) {

        NativeSearchQuery objectIdQuery = new NativeSearchQuery(QueryBuilders.termQuery("objectId", objectId));

        BusinessDeleteResult result = new BusinessDeleteResult();
        result.setTotal(1L);
        long count = restTemplate.count(objectIdQuery, objectType.clazz);
        if (count == 0) {
            result.setEsNotFound(1L);
            return result;
        }
        ByQueryResponse deleteResponse = restTemplate.delete(objectIdQuery, objectType.clazz);
        result.setDeleted(deleteResponse.getDeleted());
        return result;

    }

    public BusinessResult addOrUpdate(ObjectType objectType, String objectId) {
        EsEntityConfig esEntityConfig = EsEntityConfigHelper.getConfig(objectType);
        // useConnection2 returns what doSave returns, so the save result reaches the caller.
        return dsConfig.useConnection2(esEntityConfig.getDatasourceIndex(), connection -> doSave(objectType, objectId, esEntityConfig, connection));
    }

    @NotNull
    private BusinessSaveResult doSave(ObjectType objectType, String objectId, EsEntityConfig esEntityConfig, Connection connection) {
        BusinessSaveResult result = new BusinessSaveResult();
        result.setTotal(1L);

        boolean notFound = true;
        for (String sql : esEntityConfig.getSqls()) {
            // The SQL's first selected field is compared with the objectId parameter.
            String idField = SqlUtil.firstField(sql);
            // Quoted literals are emptied so words inside them are ignored; for example, "where
            // n='a from b'" becomes "where n=''".
            String lowerCaseSql = sql.toLowerCase().replaceAll("'[^']*'", "''");
            // Decides whether a WHERE already follows the last FROM or ON outside quoted literals.
            // For example, "select id from t where x=1" becomes "select id from t where x=1 and id
            // = ?". Each SQL must contain " from " or " on ", since an index of -1 makes substring
            // throw.
            int index = Math.max(lowerCaseSql.lastIndexOf(" from "), lowerCaseSql.lastIndexOf(" on "));
            String realSql;
            if (lowerCaseSql.substring(index).contains("where")) {
                realSql = String.format("%s and %s = ?", sql, idField);
            } else {
                realSql = String.format("%s where %s = ?", sql, idField);
            }
            // objectId is bound as the single parameter.
            List<? extends BaseBean> list = queryWithParams(connection, realSql, objectType, objectId);

            if (list.isEmpty()) {
                continue;
            }
            Assert.state(list.size() == 1, objectType.type + " 类型查询到" + list.size() + "条结果, 查询的objectId为 : " + objectId);

            notFound = false;

            BaseBean baseBean = list.get(0);
            baseBean.setType(objectType.type);

            // From here on, the search and the logs use the objectId read from the database row.
            objectId = baseBean.getObjectId();
            NativeSearchQuery objectIdQuery = new NativeSearchQuery(QueryBuilders.termQuery("objectId", objectId));
            SearchHits<? extends BaseBean> searchHits = restTemplate.search(objectIdQuery, objectType.clazz);
            BaseBean originBean = null;
            long totalHits = searchHits.getTotalHits();
            // More than one document with this objectId aborts before anything is saved.
            Assert.state(totalHits <= 1, "查询到多条类型为" + objectType.type + ", " + " objectId 为" + objectId + "的数据, 无法更新!");
            if (totalHits == 1L) {
                originBean = searchHits.getSearchHits().get(0).getContent();
                result.setUpdated(1L);
                StaticLog.info("更新数据 : " + objectId);
            } else {
                result.setAdded(1L);
                StaticLog.info("新增数据 : " + objectId);
            }

            if (originBean != null) {
                // Skipping id keeps the existing document's Elasticsearch id, so the save
                // overwrites that document instead of adding a new one. Null values are copied
                // too, so a column that is now null clears the old field.
                CopyOptions copyOptions = CopyOptions.create().setIgnoreProperties("id").setIgnoreNullValue(false);
                BeanUtil.copyProperties(baseBean, originBean, copyOptions);
                restTemplate.save(originBean);
            } else {
                restTemplate.save(baseBean);
            }
            break;
        }

        if (notFound) {
            result.setNotFound(1L);
            // No row replaced objectId, so the log shows the id as requested.
            StaticLog.warn(objectType.type + "类型未找到数据 : " + objectId);
        }
        return result;
    }

    /**
     * A bean without an id is saved as a new document. With an id, the stored document must exist,
     * otherwise Spring's Assert.notNull throws IllegalArgumentException. Only non-null fields
     * overwrite it, unlike doSave, which also copies nulls.
     */
    public void save(ObjectType objectType, BaseBean bean) {
        bean.setType(objectType.type);

        if (StrUtil.isEmpty(bean.getId())) {
            restTemplate.save(bean);
        } else {
            BaseBean originBean = restTemplate.get(bean.getId(), objectType.clazz);
            Assert.notNull(originBean, "id有误");

            BeanUtil.copyProperties(bean, originBean, CopyOptions.create().ignoreNullValue());

            restTemplate.save(originBean);
        }
    }


    /**
     * 清空某类型所有数据
     */
    public void clean(ObjectType objectType, boolean confirm) {
        // Without confirm, Assert.state throws IllegalStateException and nothing is deleted.
        Assert.state(confirm, "清空数据需确认!");
        restTemplate.delete(Query.findAll(), objectType.clazz);
    }

    /**
     * Builds the highlight, the keyword query (using the type's match fields and esConfig's msm)
     * and the filter. It then merges any continue record, adds the grouping and runs the request
     * through the low-level client, so the caller gets the raw SearchResponse.
     */
    public SearchResponse query(SearchKeyword searchKeyword,
                                SearchCondition searchCondition,
                                SearchParam searchParam,
                                ObjectType objectType) {

        HighlightBuilder highlightBuilder = highlightHelper.build(searchParam.getHighlight(), searchKeyword, objectType);

        BoolQueryBuilder keywordQuery = EsUtil.keywordQuery(searchKeyword, EsUtil.getMatchFieldMap(searchKeyword, objectType), esConfig.getMsm());
        BoolQueryBuilder filter = EsUtil.filter(searchCondition);


        // addContinue runs first and may return a new record. addGroupBy then sets the aggregation
        // on that record, so an aggregation is never taken from a stored record.
        SearchRecord searchRecord = addGroupBy(addContinue(new SearchRecord(keywordQuery, filter, highlightBuilder), searchParam.getContinueId()), searchParam.getGroupBy(), objectType);
        SearchRequest searchRequest = EsUtil.buildRequest(searchRecord, objectType.index, searchParam.pageable());
        return restTemplate.execute(restHighLevelClient -> restHighLevelClient.search(searchRequest, RequestOptions.DEFAULT));

    }

    /**
     * An empty continueId returns the record unchanged, and an unknown or removed id fails the
     * assertion. Query and filter are each ANDed with the stored ones. Stored highlight fields are
     * added only when their names are missing; for example, new [title] and stored [title, body]
     * give [title, body].
     */
    private SearchRecord addContinue(SearchRecord searchRecord, String continueId) {
        if (StrUtil.isEmpty(continueId)) {
            return searchRecord;
        }
        SearchRecord record = continueHelper.get(continueId);
        Assert.notNull(record, "continueId不存在或已失效");
        BoolQueryBuilder query = EsUtil.and(searchRecord.getQuery(), record.getQuery());

        BoolQueryBuilder filter = EsUtil.and(searchRecord.getFilter(), record.getFilter());

        HighlightBuilder highlightBuilder = searchRecord.getHighlightBuilder();
        record.getHighlightBuilder().fields().forEach(field -> {
            // The names are rebuilt on each pass, so a field added on an earlier pass also counts.
            List<String> fields = highlightBuilder.fields().stream().map(HighlightBuilder.Field::name).collect(Collectors.toList());
            if (!fields.contains(field.name())) {
                highlightBuilder.field(field.name());
            }
        });
        // highlightBuilder is the incoming record's own builder, changed in place.
        return new SearchRecord(query, filter, highlightBuilder);
    }


    /**
     * Changes and returns the same record. An empty groupBy leaves it without an aggregation.
     */
    private SearchRecord addGroupBy(SearchRecord searchRecord, String groupBy, ObjectType objectType) {
        if (StrUtil.isNotEmpty(groupBy)) {
            searchRecord.setAggregation(EsUtil.aggregation(groupBy, objectType));
        }
        return searchRecord;
    }

    /**
     * 记录ES查询条件, 使用超时机制自动删除
     */
    public ContinueSearchResponse queryAndSave(SearchKeyword searchKeyword,
                                               SearchCondition searchCondition,
                                               SearchParam searchParam,
                                               ObjectType objectType) {

        HighlightBuilder highlightBuilder = highlightHelper.build(searchParam.getHighlight(), searchKeyword, objectType);
        BoolQueryBuilder keywordQuery = EsUtil.keywordQuery(searchKeyword, EsUtil.getMatchFieldMap(searchKeyword, objectType), esConfig.getMsm());
        BoolQueryBuilder filter = EsUtil.filter(searchCondition);

        SearchRecord searchRecord = addGroupBy(addContinue(new SearchRecord(keywordQuery, filter, highlightBuilder), searchParam.getContinueId()), searchParam.getGroupBy(), objectType);

        SearchRequest searchRequest = EsUtil.buildRequest(searchRecord, objectType.index, searchParam.pageable());
        SearchResponse searchResponse = restTemplate.execute(client -> client.search(searchRequest, RequestOptions.DEFAULT));
        // This id is returned to the caller as the continueId for later searches.
        String id = ObjectId.next();
        // 存储查询条件, 供后续通过 continueId 继续查询
        executor.execute(() -> continueHelper.save(id, new SearchRecord(searchRecord.getQuery(), searchRecord.getFilter(), searchRecord.getHighlightBuilder())));
        return new ContinueSearchResponse(searchResponse, id);
    }

    /**
     * 按逗号分隔的objectIds批量更新或删除
     */
    public BusinessResult batch(ObjectType objectType, String objectIds, boolean delete) {
        // Splits on commas as given, so "a,b,c" gives three ids. Spaces are not trimmed.
        List<String> objectIdList = Arrays.stream(objectIds.split(",")).collect(Collectors.toList());
        if (delete) {
            return deleteByObjectIdList(objectType, objectIdList);
        } else {
            return saveByObjectIdList(objectType, objectIdList);
        }
    }

    private BusinessSaveResult saveByObjectIdList(ObjectType objectType, List<String> objectIdList) {
        EsEntityConfig esEntityConfig = EsEntityConfigHelper.getConfig(objectType);
        // The connection comes from the type's configured datasource, and doSaveResult's result is
        // returned.
        return dsConfig.useConnection2(esEntityConfig.getDatasourceIndex(), connection -> doSaveResult(objectType, objectIdList, esEntityConfig, connection));
    }

    @NotNull
    private BusinessSaveResult doSaveResult(ObjectType objectType, List<String> objectIdList, EsEntityConfig esEntityConfig, Connection connection) {
        // 为每个objectId生成占位符
        String objectIds = objectIdList.stream().map(id -> "?").collect(Collectors.joining(","));
        List<BaseBean> dataList = new ArrayList<>();
        for (String sql : esEntityConfig.getSqls()) {
            String idField = SqlUtil.firstField(sql);
            String lowerCaseSql = sql.toLowerCase().replaceAll("'[^']*'", "''");
            // Detects a WHERE after the last FROM or ON in the same way as doSave.
            int index = Math.max(lowerCaseSql.lastIndexOf(" from "), lowerCaseSql.lastIndexOf(" on "));
            String realSql;
            if (lowerCaseSql.substring(index).contains("where")) {
                realSql = String.format("%s and %s in (%s)", sql, idField, objectIds);
            } else {
                realSql = String.format("%s where %s in (%s)", sql, idField, objectIds);
            }
            // The ids are bound to the placeholders in list order; for example, three ids fill "in
            // (?,?,?)".
            List<? extends BaseBean> list = queryWithParams(connection, realSql, objectType, objectIdList.toArray());
            list.forEach(bean -> bean.setType(objectType.type));
            dataList.addAll(list);
        }

        // Requested ids minus rows found over all SQLs; for example, 5 ids and 3 rows give 2.
        long notFound = objectIdList.size() - dataList.size();
        long added = 0;
        long updated = 0;
        long fail = 0;

        List<BaseBean> dataToSave = new ArrayList<>();
        for (BaseBean baseBean : dataList) {
            String objectId = baseBean.getObjectId();
            NativeSearchQuery objectIdQuery = new NativeSearchQuery(QueryBuilders.termQuery("objectId", objectId));
            SearchHits<? extends BaseBean> searchHits = restTemplate.search(objectIdQuery, objectType.clazz);
            BaseBean originBean = null;
            long totalHits = searchHits.getTotalHits();
            // Several documents with one objectId count as a failure and skip that row, where
            // doSave would abort.
            if (totalHits > 1L) {
                fail += 1L;
                continue;
            }  else if (totalHits == 1L) {
                originBean = searchHits.getSearchHits().get(0).getContent();
            }

            if (originBean != null) {
                // As in doSave, the existing id is kept and null values are copied.
                CopyOptions copyOptions = CopyOptions.create().setIgnoreProperties("id").setIgnoreNullValue(false);
                BeanUtil.copyProperties(baseBean, originBean, copyOptions);
                dataToSave.add(originBean);
                updated += 1;
            } else {
                dataToSave.add(baseBean);
                added += 1;
            }
        }

        // One save call covers both merged and new beans.
        restTemplate.save(dataToSave);

        String message = String.format("请求 %d 条数据, 未找到 %d 条, 新增 %d 条, 更新 %d 条, 保存失败 %d 条!", objectIdList.size(), notFound, added, updated, fail);
        // Logs success only when no id was missing and no row failed.
        if (notFound <= 0 && fail <= 0) {
            StaticLog.info("业务批处理成功 : " + message);
        } else {
            StaticLog.warn("业务批处理未完全成功 : " + message);
        }

        BusinessSaveResult batchSaveResult = new BusinessSaveResult();
        batchSaveResult.setTotal((long) objectIdList.size());
        batchSaveResult.setNotFound(notFound);
        batchSaveResult.setAdded(added);
        batchSaveResult.setUpdated(updated);
        batchSaveResult.setFail(fail);
        return batchSaveResult;
    }

    /**
     * Wraps the checked SQLException in hutool's DbRuntimeException so the method can be called
     * inside connection lambdas.
     */
    private List<? extends BaseBean> queryWithParams(Connection connection, String sql, ObjectType objectType, Object... params) {
        try {
            return SqlExecutor.query(connection, sql, BeanListHandler.create(objectType.clazz), params);
        } catch (SQLException e) {
            throw new DbRuntimeException(e);
        }
    }

    /**
     * One terms query matches all the ids. esNotFound is the requested count minus the documents
     * matched; for example, 4 ids and 3 documents give 1. Math.toIntExact throws
     * ArithmeticException if the count exceeds the int range.
     */
    public BusinessDeleteResult deleteByObjectIdList(ObjectType objectType, List<String> objectIdList) {
        NativeSearchQuery objectIdsQuery = new NativeSearchQuery(QueryBuilders.termsQuery("objectId", objectIdList));

        // 删除前先统计数量, 用于计算es中未找到的条数
        int count = Math.toIntExact(restTemplate.count(objectIdsQuery, objectType.clazz));
        long esNotFound = objectIdList.size() - count;

        ByQueryResponse queryResponse = restTemplate.delete(objectIdsQuery, objectType.clazz);
        long deleted = queryResponse.getDeleted();

        BusinessDeleteResult result = new BusinessDeleteResult();
        result.setTotal((long) objectIdList.size());
        result.setDeleted(deleted);
        result.setEsNotFound(esNotFound);

        String message = String.format("请求 %d 条数据, es未找到 %d 条, 删除 %d 条!", objectIdList.size(), esNotFound, deleted);
        // Success needs no missing ids and at least as many deletions as ids requested.
        if (esNotFound <= 0 && objectIdList.size() <= deleted) {
            StaticLog.info("业务批处理成功 : " + message);
        } else {
            StaticLog.warn("业务批处理未完全成功 : " + message);
        }

        return result;
    }
}
