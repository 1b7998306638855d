/*
 * Holds one course: its topic, code, name and status fields, an ordering number, an effective date
 * range, audit fields and the exams under it. The accessors only store and return references, so
 * the Date objects and the exams list are shared with whoever passed them in. setTopic does not
 * add the course to the topic's courses list, and setExams does not set each exam's course, so
 * callers must fill in both sides of these links themselves.
 */
package com.tellelor.uisp.model.exam;

import java.util.Date;
import java.util.List;

public class ExCourse {
	private Integer id;
	private ExTopic topic;
	private String code;
	private String name;
	private Integer status;
	private String description;
	private Integer ord;
	/**
	 * Nothing here checks that effectFrom comes before effectUntil, or that either one is set.
	 */
	private Date effectFrom;
	private Date effectUntil;
	private Date created;
	private String creator;
	private Date modified;
	private String modifier;
	private List<ExExam> exams;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ExTopic getTopic() {
		return topic;
	}

	public void setTopic(ExTopic topic) {
		this.topic = topic;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getOrd() {
		return ord;
	}

	public void setOrd(Integer ord) {
		this.ord = ord;
	}

	public Date getEffectFrom() {
		return effectFrom;
	}

	public void setEffectFrom(Date effectFrom) {
		this.effectFrom = effectFrom;
	}

	public Date getEffectUntil() {
		return effectUntil;
	}

	public void setEffectUntil(Date effectUntil) {
		this.effectUntil = effectUntil;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public List<ExExam> getExams() {
		return exams;
	}

	public void setExams(List<ExExam> exams) {
		this.exams = exams;
	}
}
