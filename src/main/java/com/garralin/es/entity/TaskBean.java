/*
 * Maps a workflow task record to the tasks index through Spring Data Elasticsearch, with index
 * settings from settings.json. Identifiers, owner, target, business key and flag are keyword
 * fields for exact filtering; state, priority, read state and remind count are integers for term,
 * range and sort queries; due and begin times are dates. Task title, process title, user name and
 * department name are analyzed text, each with a .keyword subfield for exact matches and sorting.
 * The class only holds values; other code fills it and Spring Data maps it.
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
 * 任务表对象
 */

@Document(indexName = "tasks")
@Setting(settingPath = "settings.json")
public class TaskBean extends BaseBean {

	@Id
	private String id;              //ID
	/**
	 * The process identifiers are keyword fields, so lookups by instance, definition or group id
	 * compare whole strings exactly.
	 */
	@Field(type = FieldType.Keyword)
	private String processInstId;   //流程实例ID
	@Field(type = FieldType.Keyword)
	private String processDefId;    //流程定义ID
	@Field(type = FieldType.Keyword)
	private String processGroupId;  //流程分组Id
	@MatchField
	@MultiField(mainField =
	@Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
			, otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
	private String taskTitle;       //任务标题
	/**
	 * The integer mapping lets queries filter states by value or range; this class gives no
	 * meaning to the individual numbers.
	 */
	@Field(type = FieldType.Integer)
	private Integer taskState;      //任务状态
	/**
	 * Unlike taskState this state is a keyword string, so it is matched as an exact value rather
	 * than compared numerically.
	 */
	@Field(type = FieldType.Keyword)
	private String controlState;    //办件状态
	@Field(type = FieldType.Integer)
	private Integer priority;       //优先级
	@Field(type = FieldType.Keyword)
	private String owner;           //拥有者
	@Field(type = FieldType.Keyword)
	private String target;          //任务所指向的人
	/**
	 * Date fields support range filters, such as tasks due before a given time, and ordering by
	 * time.
	 */
	@DateField
	@Field(type = FieldType.Date)
	private Date dueTime;           //须办结时间
	@DateField
	@Field(type = FieldType.Date)
	private Date beginTime;         //开始时间
	@Field(type = FieldType.Integer)
	private Integer readState;      //读取状态
	/**
	 * A plain Integer with no increment logic here; whoever raises the count must read, change and
	 * save the document.
	 */
	@Field(type = FieldType.Integer)
	private Integer remindTimes;    //催办次数
	@Field(type = FieldType.Keyword)
	private String businessKey;     //业务主键

	@MatchField
	@MultiField(mainField =
	@Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
			, otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
	private String processTitle;    //流程名称

	/**
	 * Both indexing and search use ngram, so a fragment of a user name can match; unlike the other
	 * text fields here, it is not cut into words by hanlp_index.
	 */
	@MatchField
	@MultiField(mainField =
	@Field(type = FieldType.Text, analyzer = "ngram", searchAnalyzer = "ngram")
			, otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
	private String username;        //用户名称

	@MatchField
	@MultiField(mainField =
	@Field(type = FieldType.Text, analyzer = "hanlp_index", searchAnalyzer = "hanlp_index")
			, otherFields = {@InnerField(type = FieldType.Keyword, suffix = "keyword")})
	private String departmentName;  //部门名称

	@Field(type = FieldType.Keyword)
	private String taskFlag;       //任务标记

	/**
	 * Overrides the getId declared in BaseBean, returning the value mapped to the Elasticsearch
	 * _id.
	 */
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessInstId() {
		return processInstId;
	}

	public void setProcessInstId(String processInstId) {
		this.processInstId = processInstId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessGroupId() {
		return processGroupId;
	}

	public void setProcessGroupId(String processGroupId) {
		this.processGroupId = processGroupId;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public Integer getTaskState() {
		return taskState;
	}

	public void setTaskState(Integer taskState) {
		this.taskState = taskState;
	}

	public String getControlState() {
		return controlState;
	}

	public void setControlState(String controlState) {
		this.controlState = controlState;
	}

	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Returns the stored Date instance, not a copy, so changes made through it alter the task.
	 */
	public Date getDueTime() {
		return dueTime;
	}

	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Integer getReadState() {
		return readState;
	}

	public void setReadState(Integer readState) {
		this.readState = readState;
	}

	public Integer getRemindTimes() {
		return remindTimes;
	}

	public void setRemindTimes(Integer remindTimes) {
		this.remindTimes = remindTimes;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getProcessTitle() {
		return processTitle;
	}

	public void setProcessTitle(String processTitle) {
		this.processTitle = processTitle;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getTaskFlag() {
		return taskFlag;
	}

	public void setTaskFlag(String taskFlag) {
		this.taskFlag = taskFlag;
	}
}
