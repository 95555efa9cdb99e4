/*
 * Checks, after the application has started, that each index exists and was created with the
 * analyzers that settings.json defines.
 */
package com.garralin.es;

import static org.assertj.core.api.Assertions.assertThat;

import com.garralin.es.config.IndexDefaultConfig;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.entity.CustomDictBean;
import com.garralin.es.entity.PoiBean;
import com.garralin.es.entity.SuggestBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.data.elasticsearch.core.IndexOperations;

class ApplicationTest extends EsTestSupport {

    @Resource
    private IndexDefaultConfig indexDefaultConfig;

    @Test
    void startCreatesEveryIndexWithTheAnalyzersOfSettingsJson() {
        // Three entities that are not ObjectTypes are listed by hand, and list(true) adds all 13
        // ObjectType entities, including those without a sync config.
        List<Class<?>> classes = new ArrayList<>(Arrays.asList(SuggestBean.class, PoiBean.class, CustomDictBean.class));
        ObjectType.list(true).forEach(objectType -> classes.add(objectType.clazz));
        for (Class<?> clazz : classes) {
            IndexOperations indexOps = restTemplate.indexOps(clazz);
            assertThat(indexOps.exists()).as(clazz.getSimpleName()).isTrue();
            Map<String, Object> settings = indexOps.getSettings();
            // Each of the five analyzers must appear in the flattened settings as a key such as
            // index.analysis.analyzer.ngram.tokenizer.
            for (String analyzer : new String[]{"hanlp_index", "hanlp_remove_whitespace", "ngram", "comma", "separator"}) {
                assertThat(settings).as(clazz.getSimpleName()).containsKey("index.analysis.analyzer." + analyzer + ".tokenizer");
            }
        }
        // The settings alone could define analyzers that no field uses, so the TASK mapping must
        // name hanlp_index and ngram as well.
        assertThat(restTemplate.indexOps(ObjectType.TASK.clazz).getMapping().toString()).contains("hanlp_index", "ngram");
        // the start ran IndexDefaultConfig.init
        assertThat(indexDefaultConfig.settings).isNotNull();
    }
}
