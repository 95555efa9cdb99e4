/*
 * Spring MVC controller under the path "t" for third-party entries: it handles single and batch
 * writes, deletion by id and keyword search, and passes the work to ThirdPartyService. Both write
 * paths run every bean through check first, so a bean is saved only with a name and an app and
 * always carries the THIRD_PARTY type. Search results come back from the service as raw
 * Elasticsearch hits and are turned into a page response by EsUtil.
 */
package com.garralin.es.controller;

import cn.hutool.core.lang.Assert;
import cn.hutool.json.JSONUtil;

import com.garralin.base.response.BaseResponse;
import com.garralin.base.response.PageResponse;
import com.garralin.es.constant.ObjectType;
import com.garralin.es.dto.SearchCondition;
import com.garralin.es.dto.SearchKeyword;
import com.garralin.es.dto.SearchParam;
import com.garralin.es.entity.ThirdPartyBean;
import com.garralin.es.service.ThirdPartyService;
import com.garralin.es.util.EsUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.elasticsearch.search.SearchHits;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Api(tags = "第三方")
@Controller
@RequestMapping("t")
public class ThirdPartyController {

    @Resource
    private ThirdPartyService thirdPartyService;

    @PostMapping("/batch")
    public ResponseEntity<BaseResponse> batch(@RequestParam String data) {
        // The data parameter must be a JSON array string; each element is mapped onto a
        // ThirdPartyBean.
        List<ThirdPartyBean> thirdPartyBeans = JSONUtil.toList(JSONUtil.parseArray(data), ThirdPartyBean.class);
        // An empty array fails here with an IllegalArgumentException, before anything is saved.
        Assert.notEmpty(thirdPartyBeans, "数据不能为空");
        // Every bean is checked before the service is called, so one bean without a name or app
        // rejects the whole batch.
        thirdPartyBeans.forEach(this::check);
        thirdPartyService.batch(thirdPartyBeans);
        return BaseResponse.ok();
    }

    @PostMapping
    public ResponseEntity<BaseResponse> addOrUpdate(ThirdPartyBean thirdPartyBean) {
        check(thirdPartyBean);
        thirdPartyService.save(thirdPartyBean);
        return BaseResponse.ok();
    }

    /**
     * Rejects a missing name or app with an IllegalArgumentException, then overwrites any type the
     * client sent, so callers cannot store entries under another type.
     */
    private void check(ThirdPartyBean thirdPartyBean) {
        Assert.notNull(thirdPartyBean.getName(), "name字段不能为空");
        Assert.notNull(thirdPartyBean.getApp(), "app字段不能为空");
        thirdPartyBean.setType(ObjectType.THIRD_PARTY.type);
    }

    @DeleteMapping("{id}")
    public ResponseEntity<BaseResponse> delete(@PathVariable String id) {
        thirdPartyService.delete(id);
        return BaseResponse.ok();
    }

    @ApiOperation("搜索")
    @ApiImplicitParams({@ApiImplicitParam(name = "app", value = "应用", dataTypeClass = String.class)})
    @GetMapping
    public ResponseEntity<BaseResponse> query(@RequestParam String app,
                                              SearchKeyword searchKeyword, SearchCondition searchCondition, SearchParam searchParam) {
        // The app parameter is required and is passed to the service as a separate argument from
        // the shared search objects.
        SearchHits searchHits = thirdPartyService.query(searchKeyword, searchCondition, searchParam, app);
        // The simplify flag from searchParam decides what form each hit takes in the page.
        PageResponse<?> pageResponse = EsUtil.fromSearchHits(searchHits, ThirdPartyBean.class, searchParam.getSimplify());
        return ResponseEntity.ok(pageResponse);
    }
}
