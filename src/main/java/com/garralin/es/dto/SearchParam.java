/*
 * Carries one search request's paging, sorting, highlighting, grouping and save options, with the
 * defaults held in the field initializers. pageable() turns the one-based page, the size and the
 * sort string into a Spring Data Pageable. withDefaultValue() returns a copy in which any property
 * left null falls back to those defaults, so a request should be normalized with it before
 * pageable() is called.
 */
package com.garralin.es.dto;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.garralin.es.util.EsUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * @Description 查询参数
 **/
@ApiModel
public class SearchParam {
    /**
     * Boxed Boolean, so a request that sends null replaces the default true until
     * withDefaultValue() restores it.
     */
    @ApiModelProperty(name = "simplify", value = "是否简化, 示例: false, 默认true")
    private Boolean simplify = true;
    @ApiModelProperty(name = "highlight", value = "是否高亮, 示例: true, 默认true")
    private Boolean highlight = true;
    @ApiModelProperty(name = "sorts", value = "排序方式, 示例: {\"objectId\":\"ASC\"}")
    private String sorts;
    @ApiModelProperty(name = "page", value = "页码, 示例: 2, 默认1")
    private Integer page = 1;
    @ApiModelProperty(name = "size", value = "每页数量, 示例: 5, 默认10")
    private Integer size = 10;
    @ApiModelProperty(name = "groupBy", value = "分组统计字段")
    private String groupBy;

    /**
     * Hidden from the generated API docs but still bound if a client supplies it.
     */
    @ApiModelProperty(name = "save", value = "是否保存搜索条件, 供后续二次搜索, 默认false", hidden = true)
    private Boolean save = false;

    @ApiModelProperty(name = "continueId", value = "上次搜索(save=true)返回的continueId", hidden = true)
    private String continueId;


    public Boolean getSimplify() {
        return simplify;
    }

    public void setSimplify(Boolean simplify) {
        this.simplify = simplify;
    }

    public Boolean getHighlight() {
        return highlight;
    }

    public void setHighlight(Boolean highlight) {
        this.highlight = highlight;
    }

    public String getSorts() {
        return sorts;
    }

    public void setSorts(String sorts) {
        this.sorts = sorts;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * Converts the one-based page to Spring's zero-based index: page 2 with size 5 gives index 1
     * and skips 5 hits. A null page or size throws NullPointerException on unboxing. A page or
     * size below 1 makes PageRequest.of throw IllegalArgumentException.
     */
    public Pageable pageable(){
        return PageRequest.of(page-1,size, EsUtil.sort(sorts));
    }


    public Boolean getSave() {
        return save;
    }

    public void setSave(Boolean save) {
        this.save = save;
    }

    public String getContinueId() {
        return continueId;
    }

    public void setContinueId(String continueId) {
        this.continueId = continueId;
    }

    public String getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }


    /**
     * Copies only the non-null properties onto a fresh instance that already holds the defaults,
     * so page 3 with size null yields page 3 with size 10. The receiver is left unchanged.
     */
    public SearchParam withDefaultValue() {
        SearchParam searchParam = new SearchParam();
        BeanUtil.copyProperties(this, searchParam, CopyOptions.create().ignoreNullValue());
        return searchParam;
    }
}
