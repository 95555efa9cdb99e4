/*
 * Drives the third-party endpoints over real HTTP: adding one record or a batch, searching within
 * an app, deleting, overwriting by id, and refusing bad input. Records are read back through
 * search or straight from Elasticsearch to check what was stored.
 */
package com.garralin.es.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.garralin.es.EsTestSupport;
import com.garralin.es.entity.ThirdPartyBean;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ThirdPartyControllerTest extends EsTestSupport {

    @Resource
    private TestRestTemplate http;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own random app ids
     * and never sees records that another test or run left in the shared index.
     */
    private final String appA = "a" + IdUtil.simpleUUID();
    private final String appB = "b" + IdUtil.simpleUUID();

    /**
     * Posts with no body; the parameters travel in the URL, and vars fill its {} placeholders in
     * order and are URL-encoded.
     */
    private ResponseEntity<String> post(String url, Object... vars) {
        return http.postForEntity(url, null, String.class, vars);
    }

    private JSONObject search(String app, String keyword, String extra, Object... vars) {
        // app and keyword fill the first two placeholders; extra adds more query parameters, whose
        // values follow them in vars.
        ResponseEntity<String> response = http.getForEntity("/t?app={app}&keyword={k}" + extra, String.class,
                ArrayUtil.addAll(new Object[]{app, keyword}, vars));
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        return JSONUtil.parseObj(response.getBody());
    }

    @Test
    void addSearchAndDelete() {
        assertThat(post("/t?name={n}&app={a}", "北京天安门", appA).getStatusCode()).isEqualTo(HttpStatus.OK);
        String data = new JSONArray().put(new JSONObject().set("name", "北京故宫").set("app", appA))
                .put(new JSONObject().set("name", "北京颐和园").set("app", appB)).toString();
        assertThat(post("/t/batch?data={d}", data).getStatusCode()).isEqualTo(HttpStatus.OK);

        JSONObject page = search(appA, "北京", "");
        // The appB record also contains 北京, but it is not counted because the search is limited to
        // appA, so the total is 2, not 3.
        assertThat(page.getLong("total")).isEqualTo(2);
        JSONArray list = page.getJSONArray("list");
        // Matched words come back wrapped in <em> tags, and the 颐和园 record of appB is absent.
        assertThat(list.toString()).contains("<em>北京</em>故宫", "<em>北京</em>天安门").doesNotContain("颐和园");
        assertThat(list.getJSONObject(0).getStr("type")).isEqualTo("third-party");

        // the caller's own filter is kept beside the app's
        assertThat(search(appA, "北京", "&filter={f}", "{\"match_phrase\":{\"name\":\"故宫\"}}").getLong("total")).isEqualTo(1);
        // The 颐和园 record matches this filter but belongs to appB, so the total is 0: the caller's
        // filter narrows the results and does not replace the app restriction.
        assertThat(search(appA, "北京", "&filter={f}", "{\"match_phrase\":{\"name\":\"颐和园\"}}").getLong("total")).isZero();

        // raw hits when simplify is false
        assertThat(search(appA, "故宫", "&simplify=false").getJSONArray("list").getJSONObject(0).getStr("index")).isEqualTo("third-party");

        // Takes the id of the first hit, deletes it, then expects one of appA's two records to
        // remain.
        String id = list.getJSONObject(0).getStr("id");
        http.delete("/t/{id}", id);
        assertThat(search(appA, "北京", "").getLong("total")).isEqualTo(1);
    }

    @Test
    void postWithIdOverwrites() {
        post("/t?name={n}&app={a}", "old", appA);
        String id = search(appA, "old", "").getJSONArray("list").getJSONObject(0).getStr("id");
        // Posting again with an existing id replaces that document rather than adding a second
        // one.
        post("/t?id={id}&name={n}&app={a}", id, "new", appA);
        ThirdPartyBean bean = restTemplate.get(id, ThirdPartyBean.class);
        assertThat(bean.getName()).isEqualTo("new");
        // With the name replaced, the old word no longer matches.
        assertThat(search(appA, "old", "").getLong("total")).isZero();
    }

    @Test
    void refusesMissingFieldsAndBadBatches() {
        ResponseEntity<String> noName = post("/t?app={a}", appA);
        // A missing name comes back as a server error whose body carries the validation message.
        assertThat(noName.getStatusCode().is5xxServerError()).isTrue();
        assertThat(noName.getBody()).contains("name字段不能为空");
        assertThat(post("/t?name=x").getBody()).contains("app字段不能为空");

        String oneBad = new JSONArray().put(new JSONObject().set("name", "x").set("app", appA))
                .put(new JSONObject().set("name", "y")).toString();
        // One item without an app makes the whole batch fail.
        assertThat(post("/t/batch?data={d}", oneBad).getBody()).contains("app字段不能为空");
        // Malformed JSON in data is rejected as well, with a status outside 2xx.
        assertThat(post("/t/batch?data={d}", "[{\"name\":").getStatusCode().is2xxSuccessful()).isFalse();
        // The valid item x from the failed batch was not saved either, so the batch is checked
        // before anything is indexed.
        assertThat(search(appA, "x", "").getLong("total")).isZero();
    }
}
