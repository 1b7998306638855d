/*
 * Holds one exam within a course: code, name, status, description, a duration, an effective date
 * range, an ordering number, audit fields, and its opinions and exam questions. Every member is a
 * plain accessor that stores and returns references with no copying or checking. setCourse does
 * not add the exam to the course's exams list, and setOpinions does not set each opinion's exam,
 * so the caller must fill in both directions of these links.
 */
package com.tellelor.uisp.model.exam;

import java.util.Date;
import java.util.List;

public class ExExam {
	/**
	 * The id is a Long, while ExCourse and ExTopic use Integer ids.
	 */
	private Long id;
	private ExCourse course;
	private String code;
	private String name;
	private Integer status;
	private String description;
	/**
	 * No unit or range is enforced here, and the value may be null.
	 */
	private Integer duration;
	private Date effectFrom;
	private Date effectUntil;
	/**
	 * Stored only; nothing in this class sorts by it.
	 */
	private Integer ord;
	private Date created;
	private String creator;
	private Date modified;
	private String modifier;
	private List<ExExamOpinion> opinions;
	private List<ExExamQuestion> examQuestions;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ExCourse getCourse() {
		return course;
	}

	public void setCourse(ExCourse course) {
		this.course = course;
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

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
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

	public Integer getOrd() {
		return ord;
	}

	public void setOrd(Integer ord) {
		this.ord = ord;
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

	public List<ExExamOpinion> getOpinions() {
		return opinions;
	}

	public void setOpinions(List<ExExamOpinion> opinions) {
		this.opinions = opinions;
	}

	public List<ExExamQuestion> getExamQuestions() {
		return examQuestions;
	}

	public void setExamQuestions(List<ExExamQuestion> examQuestions) {
		this.examQuestions = examQuestions;
	}
}
