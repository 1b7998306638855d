/*
 * Getters and setters store and return values with no checks. Nothing here keeps scoreFrom at or
 * below scoreTo, or adds the opinion to its exam's opinions list.
 */
package com.tellelor.uisp.model.exam;

/**
 * The opinion given for an exam score from scoreFrom to scoreTo.
 */
public class ExExamOpinion {
	private ExExam exam;
	private Integer scoreFrom;
	private Integer scoreTo;
	private String content;

	public ExExam getExam() {
		return exam;
	}

	public void setExam(ExExam exam) {
		this.exam = exam;
	}

	public Integer getScoreFrom() {
		return scoreFrom;
	}

	public void setScoreFrom(Integer scoreFrom) {
		this.scoreFrom = scoreFrom;
	}

	public Integer getScoreTo() {
		return scoreTo;
	}

	public void setScoreTo(Integer scoreTo) {
		this.scoreTo = scoreTo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
