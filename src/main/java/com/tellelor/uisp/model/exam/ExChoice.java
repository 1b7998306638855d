package com.tellelor.uisp.model.exam;

import com.tellelor.sql.Database;

import java.sql.Connection;
import java.util.List;

public class ExChoice {
	private Long id;
	private ExQuestion nextQuestion;
	private ExQuestion question;
	private String code;
	private String content;
	private Integer score;
	private Integer selectedCount;
	private Float selectedPercent;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ExQuestion getNextQuestion() {
		return nextQuestion;
	}

	public void setNextQuestion(ExQuestion nextQuestion) {
		this.nextQuestion = nextQuestion;
	}

	public ExQuestion getQuestion() {
		return question;
	}

	public void setQuestion(ExQuestion question) {
		this.question = question;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getSelectedCount() {
		return selectedCount;
	}

	public void setSelectedCount(Integer selectedCount) {
		this.selectedCount = selectedCount;
	}
	
	/**
	 * Adds the number of updated rows to the in-memory count, commits on the given connection,
	 * then recomputes the percentages of every sibling choice. This choice and all of its siblings
	 * need non-null counts. For example, counts 3 and 1 give 75.0 and 25.0. A total of zero gives
	 * NaN for each choice. The lock is the question's, so votes for sibling choices take turns.
	 */
	public Integer recordSelected(Connection cn) throws Exception {
		synchronized(question) {
			String sql = "UPDATE ex_choice SET selected_count = NVL(selected_count, 0) + 1 WHERE choice_id = " + id;
			selectedCount += Database.executeUpdate(cn, sql);
			cn.commit();
			
			Integer totalSelectedCount = 0;
			for(ExChoice choice : question.getChoices()) {
				totalSelectedCount += choice.getSelectedCount();
			}
			
			for(ExChoice choice : question.getChoices()) {
				choice.setSelectedPercent(((float) choice.getSelectedCount() / totalSelectedCount) * 100);
			}
			
			return selectedCount;
		}
	}

	public Float getSelectedPercent() {
		return selectedPercent;
	}

	public void setSelectedPercent(Float selectedPercent) {
		this.selectedPercent = selectedPercent;
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		result.append("ExChoice[");
		result.append("id=");
		result.append(id);
		result.append(", code=");
		result.append(code);
		result.append("]");
		
		return result.toString();
	}
	
	private List<ExQuestion> questions;

	public List<ExQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(List<ExQuestion> questions) {
		this.questions = questions;
	}
}
