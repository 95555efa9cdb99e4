/*
 * Maps documents of the accounts index for Spring Data Elasticsearch, with the index settings,
 * including the named analyzers, read from settings.json. Each field's annotation fixes its
 * mapping: Keyword for exact values, Date, Integer flags and codes, Text for analyzed search, and
 * multi-fields that index one value both as analyzed text and as an exact .keyword subfield. The
 * id getter fulfils the contract of the parent type; the rest are plain accessors.
 */
package com.garralin.es.entity;

import com.garralin.es.annotation.DateField;
import com.garralin.es.annotation.MatchField;

import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.annotations.Field;
import org.springframework.data.elasticsearch.annotations.FieldType;
import org.springframework.data.elasticsearch.annotations.InnerField;
import org.springframework.data.elasticsearch.annotations.MultiField;
import org.springframework.data.elasticsearch.annotations.Setting;

/**
 * @Description 办件
 **/

@Document(indexName = "accounts")
@Setting(settingPath = "settings.json")
public class AccountBean extends BaseBean {
    /**
     * Becomes the Elasticsearch document _id, so saving an instance with an existing id overwrites
     * that document.
     */
    @Id
    private String id;                             //id

    /**
     * Analyzed with hanlp_index both when indexing and when querying, so queries are tokenized the
     * same way as stored text. The businessKey.keyword subfield keeps the whole value for exact
     * term queries, sorting and aggregations, which a text field cannot serve without fielddata.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String businessKey;

    /**
     * Keyword fields are not analyzed: only the exact, case-sensitive whole value matches, and
     * they can be sorted and aggregated directly.
     */
    @Field(type = FieldType.Keyword)
    private String processDefVerId;               //版本id

    /**
     * Keyword, so a filter must pass the exact stored state string.
     */
    @Field(type = FieldType.Keyword)
    private String controlState;                  //订单状态

    @Field(type = FieldType.Keyword)
    private String remark;                        //备注

    /**
     * Exact-match keyword, usable directly in term filters and terms aggregations.
     */
    @Field(type = FieldType.Keyword)
    private String processGroupId;                //一级租户ID

    /**
     * Same text-plus-keyword mapping as businessKey: full-text search hits processTitle, and exact
     * matching or grouping uses processTitle.keyword.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String processTitle;                  //办件标题

    /**
     * Mapped as an Elasticsearch date, which supports range queries and date histograms.
     * java.util.Date is mutable and the accessors hand out the same instance.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date startTime;                //发起时间

    @Field(type = FieldType.Keyword)
    private String securityLayer;                 //密级

    @DateField
    @Field(type = FieldType.Date)
    private Date createTime;                   //创建时间

    /**
     * Keyword, so grouping on this field counts exact strings, and differently spelled values land
     * in separate buckets.
     */
    @Field(type = FieldType.Keyword)
    private String createUserLocaltion;             //创建人所在城市

    /**
     * 是否已发起
     */
    @Field(type = FieldType.Integer)
    private Integer isStart;

    /**
     * 是否已办结
     */
    @Field(type = FieldType.Integer)
    private Integer isEnd;
    /**
     * 是否异常
     */
    @Field(type = FieldType.Integer)
    private Integer isException;

    /**
     * 是否超时
     */
    @Field(type = FieldType.Integer)
    private Integer isOvertime;

    @Field(type = FieldType.Keyword)
    private String prcDefId;

    /**
     * 耗时（办结时间-发起时间）
     */
    @Field(type = FieldType.Integer)
    private Integer costTime;

    /**
     * 期望时间(发起时间的前端限制值)
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date expTime;

    /**
     * 催办次数
     */
    @Field(type = FieldType.Integer)
    private Integer remindTimes;

    /**
     * Indexed with the ngram analyzer but searched with hanlp_index, so stored text and query text
     * are tokenized differently. Changing either analyzer in settings.json changes which names
     * match.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "ngram", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String initiatorName;  //发起人姓名

    /**
     * Same text-plus-keyword mapping as processTitle; initiatorDeptName.keyword serves exact
     * department filters and grouping.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String initiatorDeptName;  //发起人部门名称

    /**
     * Keyword, so the value is stored and matched whole and is never tokenized.
     */
    @Field(type = FieldType.Keyword)
    private String detailUrl;  //详情页链接地址

    /**
     * Independent date value: nothing in this class checks that it falls after startTime.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date endDate;  //办结时间

    @Field(type = FieldType.Keyword)
    private String createUserDeptId;  //发起人部门ID

    /**
     * Integer code rather than keyword, so term and range filters compare numbers, and an unset
     * value stays null rather than 0.
     */
    @Field(type = FieldType.Integer)
    private Integer dataType;  // 在办件: 0, 已办结: 1, 已结束: 2, 异常订单: 3

    /**
     * Boxed Integer flags: null means the field was not written, and such documents will not match
     * a query for 0.
     */
    @Field(type = FieldType.Integer)
    private Integer yellowCard;  // 是否收到过黄牌: 0未收到, 1已收到
    @Field(type = FieldType.Integer)
    private Integer redCard;  // 是否收到过红牌: 0未收到, 1已收到
    /**
     * Kept separately from the 0/1 flag above; nothing here keeps the two consistent.
     */
    @DateField
    @Field(type = FieldType.Date)
    private Date yellowTime; // 收到黄牌/警告时间
    @DateField
    @Field(type = FieldType.Date)
    private Date redTime; // 收到红牌/严重警告时间

    @Field(type = FieldType.Keyword)
    private String fromUnit; //来文单位

    /**
     * Plain text with the comma analyzer at both index and search time and no keyword subfield, so
     * values match by token only and cannot be sorted or aggregated without fielddata. The stored
     * _source still returns the original string.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer = "comma", searchAnalyzer = "comma")
    private String departmentIds; //分流至具体汇总点(处置部门)

    /**
     * Same mapping as departmentIds, so a query string is tokenized by the comma analyzer the same
     * way as the stored value.
     */
    @MatchField
    @Field(type = FieldType.Text, analyzer = "comma", searchAnalyzer = "comma")
    private String roleIds;  //处置岗位ID(职位id)

    @MatchField
    @Field(type = FieldType.Text, analyzer = "comma", searchAnalyzer = "comma")
    private String userIds;  //处置人员ID

    @MatchField
    @Field(type = FieldType.Text, analyzer = "comma", searchAnalyzer = "comma")
    private String companyIds; //处置单位ID

    @MatchField
    @Field(type = FieldType.Text, analyzer = "comma", searchAnalyzer = "comma")
    private String teamIds;  //处置小组ID

    /**
     * Same text-plus-keyword mapping. Grouping should use businessName.keyword, since the analyzed
     * text field is not aggregatable by default.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String businessName;  //业务名称

    /**
     * Mapped like businessName; businessGroup.keyword gives one bucket per exact group string.
     */
    @MatchField
    @MultiField(
            mainField = @Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index"),
            otherFields = {@InnerField(suffix = "keyword", type = FieldType.Keyword)}
    )
    private String businessGroup;  //业务大类

    /**
     * Boxed Integer mapped as integer, so null stays distinct from 0 both in Java and in the
     * index.
     */
    @Field(type = FieldType.Integer)
    private Integer isAll;

    @Field(type = FieldType.Integer)
    private Integer isLinkSpace;

    public Integer getIsAll() {
        return isAll;
    }

    public void setIsAll(Integer isAll) {
        this.isAll = isAll;
    }

    /**
     * Returns the same value that Spring Data writes as the document _id, which satisfies the id
     * contract of the parent type.
     */
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getProcessDefVerId() {
        return processDefVerId;
    }

    public void setProcessDefVerId(String processDefVerId) {
        this.processDefVerId = processDefVerId;
    }

    public String getControlState() {
        return controlState;
    }

    public void setControlState(String controlState) {
        this.controlState = controlState;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProcessGroupId() {
        return processGroupId;
    }

    public void setProcessGroupId(String processGroupId) {
        this.processGroupId = processGroupId;
    }

    public String getProcessTitle() {
        return processTitle;
    }

    public void setProcessTitle(String processTitle) {
        this.processTitle = processTitle;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getSecurityLayer() {
        return securityLayer;
    }

    public void setSecurityLayer(String securityLayer) {
        this.securityLayer = securityLayer;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserLocaltion() {
        return createUserLocaltion;
    }

    public void setCreateUserLocaltion(String createUserLocaltion) {
        this.createUserLocaltion = createUserLocaltion;
    }

    public Integer getIsStart() {
        return isStart;
    }

    public void setIsStart(Integer isStart) {
        this.isStart = isStart;
    }

    public Integer getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(Integer isEnd) {
        this.isEnd = isEnd;
    }

    public Integer getIsException() {
        return isException;
    }

    public void setIsException(Integer isException) {
        this.isException = isException;
    }

    public Integer getIsOvertime() {
        return isOvertime;
    }

    public void setIsOvertime(Integer isOvertime) {
        this.isOvertime = isOvertime;
    }

    public String getPrcDefId() {
        return prcDefId;
    }

    public void setPrcDefId(String prcDefId) {
        this.prcDefId = prcDefId;
    }

    public Integer getCostTime() {
        return costTime;
    }

    public void setCostTime(Integer costTime) {
        this.costTime = costTime;
    }

    public Date getExpTime() {
        return expTime;
    }

    public void setExpTime(Date expTime) {
        this.expTime = expTime;
    }

    public Integer getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(Integer remindTimes) {
        this.remindTimes = remindTimes;
    }

    public String getInitiatorName() {
        return initiatorName;
    }

    public void setInitiatorName(String initiatorName) {
        this.initiatorName = initiatorName;
    }

    public String getInitiatorDeptName() {
        return initiatorDeptName;
    }

    public void setInitiatorDeptName(String initiatorDeptName) {
        this.initiatorDeptName = initiatorDeptName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * Hands out the stored Date itself, not a copy, so a caller that changes it changes this
     * entity before it is saved.
     */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getCreateUserDeptId() {
        return createUserDeptId;
    }

    public void setCreateUserDeptId(String createUserDeptId) {
        this.createUserDeptId = createUserDeptId;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getYellowCard() {
        return yellowCard;
    }

    public void setYellowCard(Integer yellowCard) {
        this.yellowCard = yellowCard;
    }

    public Integer getRedCard() {
        return redCard;
    }

    public void setRedCard(Integer redCard) {
        this.redCard = redCard;
    }

    public Date getYellowTime() {
        return yellowTime;
    }

    public void setYellowTime(Date yellowTime) {
        this.yellowTime = yellowTime;
    }

    public Date getRedTime() {
        return redTime;
    }

    public void setRedTime(Date redTime) {
        this.redTime = redTime;
    }

    public String getFromUnit() {
        return fromUnit;
    }

    public void setFromUnit(String fromUnit) {
        this.fromUnit = fromUnit;
    }

    /**
     * Returns the raw string as set; the comma analyzer affects only the search index, not the
     * value read back from _source.
     */
    public String getDepartmentIds() {
        return departmentIds;
    }

    public void setDepartmentIds(String departmentIds) {
        this.departmentIds = departmentIds;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    public String getCompanyIds() {
        return companyIds;
    }

    public void setCompanyIds(String companyIds) {
        this.companyIds = companyIds;
    }

    public String getTeamIds() {
        return teamIds;
    }

    public void setTeamIds(String teamIds) {
        this.teamIds = teamIds;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessGroup() {
        return businessGroup;
    }

    public void setBusinessGroup(String businessGroup) {
        this.businessGroup = businessGroup;
    }

    /**
     * Reads the integer flag as stored, or null when the document lacked the field.
     */
    public Integer getIsLinkSpace() {
        return isLinkSpace;
    }

    public void setIsLinkSpace(Integer isLinkSpace) {
        this.isLinkSpace = isLinkSpace;
    }
}
