/*
 * Plain record for a suggestion tied to one question, with an image reference, text content and an
 * ordering number. setQuestion stores the back link only and does not add the suggestion anywhere
 * on the question.
 */
package com.tellelor.uisp.model.exam;

public class ExSuggestion {
	private Long id;
	private ExQuestion question;
	private String img;
	private String content;
	private Integer ord;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ExQuestion getQuestion() {
		return question;
	}

	public void setQuestion(ExQuestion question) {
		this.question = question;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getOrd() {
		return ord;
	}

	public void setOrd(Integer ord) {
		this.ord = ord;
	}
}
