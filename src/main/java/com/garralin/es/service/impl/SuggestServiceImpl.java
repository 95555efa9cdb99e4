/*
 * Maintains a completion-suggestion index and queries it for autocomplete. Each stored suggestion
 * keeps its original value plus three completion inputs: the text itself, its full pinyin and its
 * pinyin initials, all tagged with the object type the value came from. suggest asks all three
 * suggesters in one request and fills the result from them in that priority order. Each later
 * source gets only the room left under the limit, and collectResults reads the stored value back
 * from each hit's source.
 */
package com.garralin.es.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.extra.pinyin.PinyinUtil;

import com.garralin.es.constant.ObjectType;
import com.garralin.es.dao.SuggestDao;
import com.garralin.es.entity.AppBean;
import com.garralin.es.entity.ArchiveBean;
import com.garralin.es.entity.BaseBean;
import com.garralin.es.entity.CertificationBean;
import com.garralin.es.entity.FileStorageBean;
import com.garralin.es.entity.MobileAppBean;
import com.garralin.es.entity.OfficialDocBean;
import com.garralin.es.entity.SuggestBean;
import com.garralin.es.entity.TaskBean;
import com.garralin.es.entity.UserBean;
import com.garralin.es.service.SuggestService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.common.unit.Fuzziness;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.suggest.Suggest;
import org.elasticsearch.search.suggest.SuggestBuilder;
import org.elasticsearch.search.suggest.SuggestBuilders;
import org.elasticsearch.search.suggest.completion.CompletionSuggestion;
import org.elasticsearch.search.suggest.completion.CompletionSuggestionBuilder;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.core.ElasticsearchRestTemplate;
import org.springframework.data.elasticsearch.core.completion.Completion;
import org.springframework.data.elasticsearch.core.mapping.IndexCoordinates;
import org.springframework.stereotype.Service;

@Service
public class SuggestServiceImpl implements SuggestService {

    @Resource
    private SuggestDao suggestDao;
    @Resource
    private ElasticsearchRestTemplate restTemplate;

    @Override
    public void addSuggests(List<? extends BaseBean> beans, ObjectType objectType, boolean clean) {
        List<String> values = new ArrayList<>();
        switch (objectType) {
            // USER, OFFICIAL_DOC and FILE_MANAGE add two values per bean; the other handled types
            // add one.
            case USER:
                for (BaseBean bean : beans) {
                    UserBean userBean = (UserBean) bean;
                    values.add(userBean.getUsername());
                    values.add(userBean.getRoleName());
                }
                break;
            case TASK:
                for (BaseBean bean : beans) {
                    TaskBean taskBean = (TaskBean) bean;
                    values.add(taskBean.getTaskTitle());
                }
                break;
            case APP:
                for (BaseBean bean : beans) {
                    AppBean appBean = (AppBean) bean;
                    values.add(appBean.getName());
                }
                break;
            case M_APP:
                for (BaseBean bean : beans) {
                    MobileAppBean mobileAppBean = (MobileAppBean) bean;
                    values.add(mobileAppBean.getTitleName());
                }
                break;
            case OFFICIAL_DOC:
                for (BaseBean bean : beans) {
                    OfficialDocBean officialDocBean = (OfficialDocBean) bean;
                    values.add(officialDocBean.getBooksTitle());
                    values.add(officialDocBean.getDocumentNumber());
                }
                break;
            case FILE_MANAGE:
                for (BaseBean bean : beans) {
                    FileStorageBean fileStorageBean = (FileStorageBean) bean;
                    values.add(fileStorageBean.getFileName());
                    values.add(fileStorageBean.getFilePath());
                }
                break;
            case ARCHIVE:
                for (BaseBean bean : beans) {
                    ArchiveBean archiveBean = (ArchiveBean) bean;
                    values.add(archiveBean.getArchivesName());
                }
                break;
            case CERTIFICATION:
                for (BaseBean bean : beans) {
                    CertificationBean certificationBean = (CertificationBean) bean;
                    values.add(certificationBean.getCertificationHolder());
                }
                break;
            default:
                break;
        }
        // Null values are dropped, but duplicates are kept. For example, 北京 is stored with text
        // 北京, pinyin beijing and initials bj; the empty separator joins syllables without spaces.
        List<SuggestBean> suggestBeans = values.stream().filter(Objects::nonNull).map(value -> {
            SuggestBean suggestBean = new SuggestBean();
            suggestBean.setValue(value);
            suggestBean.setText(new Completion(new String[]{value}));
            suggestBean.setPinyin(new Completion(new String[]{PinyinUtil.getPinyin(value, "")}));
            suggestBean.setPinyinPrefix(new Completion(new String[]{PinyinUtil.getFirstLetter(value, "")}));
            suggestBean.setType(objectType.type);
            return suggestBean;
        }).collect(Collectors.toList());
        // Old suggestions of the type are deleted only when there is something to replace them. An
        // empty or all-null batch therefore leaves the index unchanged even with clean set.
        if (suggestBeans.size() > 0) {
            if (clean) {
                suggestDao.deleteByType(objectType.type);
            }
            suggestDao.saveAll(suggestBeans);
        }
    }


    @Override
    public Set<String> suggest(String keyword, int size, int limit) {
        /*
         * 1. 原文前缀补全
         * 2. 全拼前缀补全
         * 3. 拼音首字母前缀补全
         * 依次收集，直到达到 limit 条
         */
        String key = "text";
        String pinyinKey = "pinyin";
        String prePinyinKey = "pinyinPrefix";
        // The original text is matched by exact prefix. size caps the options per suggester, and
        // skipDuplicates drops repeated suggestions within it.
        CompletionSuggestionBuilder suggestion = SuggestBuilders
                .completionSuggestion(key)
                .prefix(keyword)
                .size(size)
                .skipDuplicates(true);

        // The pinyin suggesters allow one edit, so a typo such as beijng can still reach beijing.
        CompletionSuggestionBuilder fullPinyinSuggestion = SuggestBuilders
                .completionSuggestion(pinyinKey)
                .prefix(keyword, Fuzziness.ONE)
                .size(size)
                .skipDuplicates(true);

        CompletionSuggestionBuilder prefixPinyinSuggestion = SuggestBuilders
                .completionSuggestion(prePinyinKey)
                .prefix(keyword, Fuzziness.ONE)
                .size(size)
                .skipDuplicates(true);


        SuggestBuilder suggestBuilder = new SuggestBuilder();
        // Each suggestion is registered under its field's name so the response can be read back
        // with the same key.
        suggestBuilder.addSuggestion(key, suggestion);
        suggestBuilder.addSuggestion(pinyinKey, fullPinyinSuggestion);
        suggestBuilder.addSuggestion(prePinyinKey, prefixPinyinSuggestion);
        SearchResponse response = restTemplate.suggest(suggestBuilder,
                IndexCoordinates.of(SuggestBean.class.getAnnotation(Document.class).indexName()));
        Suggest suggest = response.getSuggest();

        // Worked example with limit 5: if the text suggester yields 3 values, the full pinyin one
        // is asked for 2. A value that was already found counts once because results is a set, so
        // fewer than 5 may come back.
        Set<String> results = collectResults(keyword, limit, suggest.getSuggestion(key));
        if (results.size() >= limit) {
            return results;
        }
        results.addAll(collectResults(keyword, limit - results.size(), suggest.getSuggestion(pinyinKey)));

        if (results.size() >= limit) {
            return results;
        }

        results.addAll(collectResults(keyword, limit - results.size(), suggest.getSuggestion(prePinyinKey)));


        return results;
    }

    @Override
    public void addSuggest(String keyword, ObjectType objectType) {
        // Builds a single suggestion with the same value, inputs and type that addSuggests gives
        // each value, and saves it without deleting existing suggestions of that type.
        SuggestBean suggestBean = new SuggestBean();
        suggestBean.setValue(keyword);
        suggestBean.setText(new Completion(new String[]{keyword}));
        suggestBean.setPinyin(new Completion(new String[]{PinyinUtil.getPinyin(keyword, "")}));
        suggestBean.setPinyinPrefix(new Completion(new String[]{PinyinUtil.getFirstLetter(keyword, "")}));
        suggestBean.setType(objectType.type);
        suggestDao.save(suggestBean);
    }

    @Override
    public void deleteSuggest(String keyword) {
        suggestDao.deleteByValue(keyword);
    }

    /**
     * Walks each entry's options in response order and reads the stored value field from each
     * hit's source. It skips options with no source or value, empty strings and the keyword
     * itself, and returns as soon as it holds limit values.
     */
    private Set<String> collectResults(String keyword, int limit, Suggest.Suggestion<? extends Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option>> suggestion) {
        Set<String> results = new HashSet<>();
        List<? extends Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option>> entries = suggestion.getEntries();
        for (Suggest.Suggestion.Entry<? extends Suggest.Suggestion.Entry.Option> entry : entries) {
            for (Suggest.Suggestion.Entry.Option option : entry.getOptions()) {
                // The cast holds because every suggestion here comes from a completion suggester,
                // whose options carry the hit.
                SearchHit hit = ((CompletionSuggestion.Entry.Option) option).getHit();
                Map<String, Object> sourceAsMap = hit.getSourceAsMap();
                if (sourceAsMap == null) {
                    continue;
                }
                Object value = sourceAsMap.get("value"); // 如果返回结果不包含value字段，这里拿出来就是空
                if (value == null) {
                    continue;
                }
                String result = String.valueOf(value);
                if (!StrUtil.isEmpty(result) && !keyword.equals(result)) {
                    results.add(result);
                }
                // The check runs after each option, so with a limit of 0 or less the method
                // returns after the first option.
                if (results.size() >= limit) {
                    return results;
                }
            }
        }
        return results;
    }

}
