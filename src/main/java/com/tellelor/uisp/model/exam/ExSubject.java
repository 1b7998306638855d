/*
 * Holds a subject with its topics, exams and questions, and keeps a cached list of the exams
 * active now. Reading the active exams or topics first calls update(). At most every ten seconds,
 * update() calls update() on the ExamHelper instance and then refilters the exams by their
 * effective dates. The refresh state, made of the next check time and the active list, is shared
 * by all callers and changed under the object lock in update().
 */
package com.tellelor.uisp.model.exam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExSubject {
	private Integer id;
	private String code;
	private String name;
	private Date created;
	private String creator;
	private Date modified;
	private String modifier;
	private List<ExTopic> topics;
	private List<ExTopic> activeTopics;
	private List<ExExam> exams;
	private List<ExQuestion> questions;
	
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		result.append("ExSubject[");
		result.append("id=");
		result.append(id);
		result.append(", name=");
		result.append(name);
		result.append("]");
		
		return result.toString();
	}

	public List<ExExam> getExams() {
		return exams;
	}

	public void setExams(List<ExExam> exams) {
		this.exams = exams;
	}
	
	/**
	 * Ten seconds, in milliseconds, between refreshes.
	 */
	private final long expireCheckingDuration = 10 * 1000;
	/**
	 * Starts at 0, so the first update() always refreshes.
	 */
	private long nextExpireCheckingTime;
	private List<ExExam> activeExams;
	
	/**
	 * An exam is active when effectFrom <= now <= effectUntil, and a null bound is open. With no
	 * exams, the list becomes null and the next check time does not change, so every later update()
	 * refreshes again. The next check is timed from after filtering, not from currentTime.
	 */
	private void updateActiveExams(long currentTime) throws Exception {
		if(exams != null && !exams.isEmpty()) {
			List<ExExam> localActiveExams = new ArrayList<ExExam>();
			
			for(ExExam exam : this.exams) {
				if((exam.getEffectFrom() == null || exam.getEffectFrom().getTime() <= currentTime)
						&& (exam.getEffectUntil() == null || exam.getEffectUntil().getTime() >= currentTime)) {
					localActiveExams.add(exam);
				}
			}
			
			this.activeExams = localActiveExams;
			this.nextExpireCheckingTime = System.currentTimeMillis() + this.expireCheckingDuration;
		}
		else {
			this.activeExams = null;
		}
	}
	
	public synchronized void update() throws Exception {
		long currentTime = System.currentTimeMillis();
		// Calls within the interval return at once and leave the cached list as it is; e.g. a call
		// 4 s after a refresh filters nothing.
		if(this.nextExpireCheckingTime < currentTime) {
			ExamHelper.getInstance().update();
			this.updateActiveExams(currentTime);
		}
	}
	
	/**
	 * Returns null while the last refresh found no exams.
	 */
	public List<ExExam> getActiveExams() throws Exception {
		this.update();
		return this.activeExams;
	}

	public List<ExTopic> getTopics() {
		return topics;
	}

	public void setTopics(List<ExTopic> topics) {
		this.topics = topics;
	}

	public List<ExQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExQuestion> questions) {
		this.questions = questions;
	}
	
	/**
	 * Nothing in this class assigns activeTopics except setActiveTopics, so update() here only
	 * runs the refresh, and the list is whatever was last stored.
	 */
	public List<ExTopic> getActiveTopics() throws Exception {
		this.update();
		return activeTopics;
	}

	public void setActiveTopics(List<ExTopic> activeTopics) {
		this.activeTopics = activeTopics;
	}

}
