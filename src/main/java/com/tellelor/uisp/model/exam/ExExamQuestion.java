/*
 * Links one question to an exam with its score and order, and chains the exam's questions through
 * next and previous references.
 */
package com.tellelor.uisp.model.exam;

public class ExExamQuestion {
	private Long id;
	private ExExam exam;
	private ExQuestion question;
	private Integer score;
	private Integer ord;
	/**
	 * The setters link one way only; a caller building the chain must set next on one entry and
	 * previous on the other.
	 */
	private ExExamQuestion next;
	private ExExamQuestion previous;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ExExam getExam() {
		return exam;
	}

	public void setExam(ExExam exam) {
		this.exam = exam;
	}

	public ExQuestion getQuestion() {
		return question;
	}

	public void setQuestion(ExQuestion question) {
		this.question = question;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getOrd() {
		return ord;
	}

	public void setOrd(Integer ord) {
		this.ord = ord;
	}

	public void setNext(ExExamQuestion next) {
		this.next = next;
	}

	public ExExamQuestion getNext() {
		return this.next;
	}

	public void setPrevious(ExExamQuestion previous) {
		this.previous = previous;
	}

	public ExExamQuestion getPrevious() {
		return this.previous;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		result.append("ExExamQuestion[");
		result.append("id=");
		result.append(id);
		result.append(", question_id=");
		// Prints -1 when no question is attached.
		result.append(question != null ? question.getId().longValue() : -1);
		result.append(", ord=");
		result.append(ord);
		result.append("]");
		
		return result.toString();
	}
}
