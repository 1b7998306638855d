/*
 * Holds one topic of a subject and places it in a tree, with a parent topic and child topics, plus
 * the questions and courses under it. The accessors store and return references as given and never
 * update the other side of a link, so setting a parent does not add the topic to that parent's
 * children. Its one piece of logic, buildQuestionsByLevel, builds an ordered map from level to
 * questions out of the questions list and keeps it until the method is called again.
 */
package com.tellelor.uisp.model.exam;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExTopic {
	private Integer id;
	private ExSubject subject;
	private String code;
	private List<String> aliases;
	private String name;
	private String avatar;
	private String link;
	private Integer bonus;
	private Integer status;
	private Date created;
	private String creator;
	private Date modified;
	private String modifier;
	private ExTopic parent;
	private List<ExTopic> childrens;
	private List<ExQuestion> questions;
	private List<ExCourse> courses;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public ExSubject getSubject() {
		return subject;
	}

	public void setSubject(ExSubject subject) {
		this.subject = subject;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<String> getAliases() {
		return aliases;
	}

	public void setAliases(List<String> aliases) {
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public Integer getBonus() {
		return bonus;
	}

	public void setBonus(Integer bonus) {
		this.bonus = bonus;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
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

	public ExTopic getParent() {
		return parent;
	}

	public void setParent(ExTopic parent) {
		this.parent = parent;
	}

	public List<ExTopic> getChildrens() {
		return childrens;
	}

	public void setChildrens(List<ExTopic> childrens) {
		this.childrens = childrens;
	}

	public List<ExQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExQuestion> questions) {
		this.questions = questions;
	}

	public List<ExCourse> getCourses() {
		return courses;
	}

	public void setCourses(List<ExCourse> courses) {
		this.courses = courses;
	}

	/**
	 * Stays null until buildQuestionsByLevel runs, and later setQuestions calls do not refresh it,
	 * so the builder must be called again whenever the questions change.
	 */
	private Map<ExLevel, List<ExQuestion>> questionsByLevel;

	/**
	 * Groups the topic's questions by level, in question order. Questions without a level are
	 * grouped under null.
	 */
	public void buildQuestionsByLevel() {
		// LinkedHashMap keeps levels in the order of their first question and, like HashMap,
		// accepts a null key. Example: q1 (L1), q2 (no level), q3 (L1) give {L1: [q1, q3], null:
		// [q2]}.
		Map<ExLevel, List<ExQuestion>> localQuestionsByLevel = new LinkedHashMap<ExLevel, List<ExQuestion>>();
		// Throws NullPointerException if questions was never set, so setQuestions must be called
		// first.
		for(ExQuestion question : questions) {
			localQuestionsByLevel.computeIfAbsent(question.getLevel(), level -> new LinkedList<ExQuestion>()).add(question);
		}
		// The field is assigned only once the whole map is built, and the new map replaces any
		// earlier result.
		this.questionsByLevel = localQuestionsByLevel;
	}

	public Map<ExLevel, List<ExQuestion>> getQuestionsByLevel() {
		return questionsByLevel;
	}
}
