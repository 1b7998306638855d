/*
 * Holds a quiz question with its choices and answer key, and decides whether a submitted answer is
 * allowed and whether it is correct. setAnswer derives a prepared answer string and character
 * array, and setChoices derives the list of choice-code characters. The two checks read these
 * derived values, so those setters must run before checking. Single-choice, multi-choice and
 * free-text types each follow their own rules in both checks, and equality and hashing use only
 * the id.
 */
package com.tellelor.uisp.model.exam;

import com.tellelor.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ExQuestion {
	/**
	 * A primitive, so setId with null throws, and unsaved questions all share id 0 and compare
	 * equal.
	 */
	private long id;
	private Provider provider;
	private ExSubject subject;
	private ExTopic topic;
	private ExLevel level;
	private Integer type;
	private Integer placement;
	private String content;
	private String explain;
	private String suggestion;
	private String img;
	private List<String> suggestions;
	private List<ExSuggestion> exSuggestions;
	private String answer;
	/**
	 * Set only by setAnswer with commas removed, trimmed and lowercased, so "A,C" becomes "ac" and
	 * the array holds a and c.
	 */
	private String preparedAnswer;
	private char[] preparedAnswers;
	private Double similarity;
	private Integer score;
	private Date created;
	private String creator;
	private Date modified;
	private String modifier;
	private List<ExChoice> choices;
	/**
	 * Built by setChoices; null when there are no choices.
	 */
	private List<Character> choiceCodes;
	private List<ExExamQuestion> exams;
	private Integer questionType;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public ExSubject getSubject() {
		return subject;
	}

	public void setSubject(ExSubject subject) {
		this.subject = subject;
	}

	public ExTopic getTopic() {
		return topic;
	}

	public void setTopic(ExTopic topic) {
		this.topic = topic;
	}

	public ExLevel getLevel() {
		return level;
	}

	public void setLevel(ExLevel level) {
		this.level = level;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getPlacement() {
		return placement;
	}

	public void setPlacement(Integer placement) {
		this.placement = placement;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSuggestion() {
		return suggestion;
	}
	
	public String getImg() {
		return img;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
		// A null suggestion keeps the earlier split list; otherwise the text is split on '|', e.g.
		// "x|y" into x and y.
		if(suggestion != null) {
			this.suggestions = StringUtil.toStringVector(suggestion, '|');
		}
	}
	
	public void setImg(String img) {
		this.img = img;
	}

	public List<String> getSuggestions() {
		return suggestions;
	}
	
	public void setExSuggestions(List<ExSuggestion> exSuggestions) {
		this.exSuggestions = exSuggestions;
	}
	
	public List<ExSuggestion> getExSuggestions() {
		return exSuggestions;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
		if(answer != null) {
			this.preparedAnswer = answer.replaceAll(",", "").trim().toLowerCase();
			this.preparedAnswers = preparedAnswer.toCharArray();
		}
		else {
			this.preparedAnswer = null;
			this.preparedAnswers = null;
		}
	}

	public Double getSimilarity() {
		return similarity;
	}

	public void setSimilarity(Double similarity) {
		this.similarity = similarity;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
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
		
		result.append("ExQuestion[");
		result.append("id=");
		result.append(id);
		result.append(", provider=");
		result.append(provider);
		result.append("]");
		
		return result.toString();
	}

	public List<ExChoice> getChoices() {
		return choices;
	}
	
	public List<Character> getChoiceCodes() {
		return this.choiceCodes;
	}
	
	/**
	 * Matches codes ignoring case and returns the first match, or null when none fits; choices
	 * must be set.
	 */
	public ExChoice getChoice(String choiceCode) throws Exception {
		for(ExChoice choice : choices) {
			if(choiceCode.equalsIgnoreCase(choice.getCode())) {
				return choice;
			}
		}
		
		return null;
	}

	public void setChoices(List<ExChoice> choices) {
		this.choices = choices;
		
		// Codes are joined, trimmed and lowercased, then split into single characters, so codes
		// "A", "B", "C" give a, b, c and a two-letter code yields two entries; an empty or null
		// list sets the codes to null.
		if(choices != null && !choices.isEmpty()) {
			List<String> choiceCharacters = new ArrayList<String>();
			for(ExChoice choice : choices) {
				choiceCharacters.add(choice.getCode());
			}
			
			choiceCodes = new ArrayList<Character>();
			for(char c : StringUtil.join(choiceCharacters, "").trim().toLowerCase().toCharArray()) {
				choiceCodes.add(Character.valueOf(c));
			}
		}
		else {
			choiceCodes = null;
		}
	}

	public List<ExExamQuestion> getExams() {
		return exams;
	}

	public void setExams(List<ExExamQuestion> exams) {
		this.exams = exams;
	}

	public Integer getQuestionType() {
		return questionType;
	}

	public void setQuestionType(Integer type) {
		this.questionType = type;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		else if(obj == null) {
			return false;
		}
		else if(obj instanceof ExQuestion) {
			// Only the id is compared, so two objects loaded separately for the same row are
			// equal.
			return this.id == ((ExQuestion) obj).id;
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		// Hashes the boxed id, which matches equals.
		hash = 83 * hash + Objects.hashCode(this.id);
		return hash;
	}
	
	/**
	 * type must be set, since each comparison unboxes it; any type other than single or multi
	 * choice accepts every non-empty answer.
	 */
	public boolean isValidAnswer(String submittedAnswer) throws Exception {
		// Phan hoi rong khong hop le
		if(submittedAnswer == null || submittedAnswer.isEmpty()) {
			return false;
		}
		// Doi voi cau hoi trac nghiem chon 1
		else if(this.type == ExQuestion.TYPE_SINGLE_CHOICE) {
			for(ExChoice choice : this.choices) {
				if(choice.getCode().equalsIgnoreCase(submittedAnswer)) {
					return true;
				}
			}
			return false;
		}
		// Doi voi cau hoi trac nghiem chon nhieu
		else if(this.type == TYPE_MULTI_CHOICE) {
			// Cau hoi trac nghiem chon nhieu ma khong co lua chon thi khong phan hoi nao hop le
			if(this.choiceCodes == null || this.choiceCodes.isEmpty()) {
				return false;
			}
			
			// Each submitted character must be a known code and repeats are allowed, so with codes
			// a, b, c the answers "AC" and "aa" pass and "ad" fails.
			for(char c : submittedAnswer.toLowerCase().toCharArray()) {
				if(!this.choiceCodes.contains(c)) {
					return false;
				}
			}
			
			return true;
		}
		// Doi voi cau hoi tu luan
		else {
			return true;
		}
	}
	
	public boolean isCorrectAnswer(String submittedAnswer) throws Exception {
		// Cau hoi khong co dap an thi khong phan hoi nao dung
		if(this.answer == null || this.answer.isEmpty()) {
			return false;
		}
		// Phan hoi rong thi khong dung
		else if(submittedAnswer == null || submittedAnswer.isEmpty()) {
			return false;
		}
		// Doi voi loai cau hoi tu luan thi khong phan biet hoa thuong
		else if(this.type == ExQuestion.TYPE_FREE_TEXT) {
			// Free text compares against the raw answer, not the prepared one, so spaces and
			// commas must match too.
			return this.answer.equalsIgnoreCase(submittedAnswer);
		}
		else {
			submittedAnswer = submittedAnswer.toLowerCase();
			if(this.type == TYPE_SINGLE_CHOICE) {
				// The prepared answer has commas and outer spaces removed, so a stored " B "
				// matches a submitted "b".
				return submittedAnswer.equals(this.preparedAnswer);
			}
			else {
				// The answer is correct when it contains every prepared character and no other, so
				// "ca" matches a prepared "ac" and "abc" does not.
				Set<Character> submittedAnswers = new HashSet<Character>();
				for(char c : submittedAnswer.toCharArray()) {
					if(this.preparedAnswer.indexOf(c) < 0) {
						return false;
					}
					// Collecting into a set ignores repeats, so "aac" still matches a prepared
					// "ac"; every type other than free text and single choice is checked this way.
					submittedAnswers.add(c);
				}
				for(char c : this.preparedAnswers) {
					if(!submittedAnswers.contains(c)) {
						return false;
					}
				}
				return true;
			}
		}
	}
	
	/**
	 * Cau hoi trac nghiem chon nhieu
	 */
	public static final int TYPE_MULTI_CHOICE = 1;
	/**
	 * Cau hoi trac nghiem chon 1
	 */
	public static final int TYPE_SINGLE_CHOICE = 2;
	/**
	 * Cau hoi tu luan
	 */
	public static final int TYPE_FREE_TEXT = 3;
	
	/**
	 * These are values for placement, not type; they reuse the numbers 1 and 2 of the type
	 * constants, so compare each against its own field.
	 */
	public static final int TYPE_PLACEMENT_SMS = 1;
	
	public static final int TYPE_PLACEMENT_WAP = 2;
}
