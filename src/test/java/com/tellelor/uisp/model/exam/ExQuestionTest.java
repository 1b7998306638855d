package com.tellelor.uisp.model.exam;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExQuestionTest {
	private static ExQuestion question(int type, String answer, String... codes) {
		ExQuestion question = new ExQuestion();
		question.setType(type);
		question.setAnswer(answer);
		List<ExChoice> choices = new ArrayList<ExChoice>();
		for(String code : codes) {
			ExChoice choice = new ExChoice();
			choice.setCode(code);
			choices.add(choice);
		}
		question.setChoices(choices);
		return question;
	}

	@Test
	void multiChoiceNeedsKnownCodesAndEveryCorrectOne() throws Exception {
		ExQuestion question = question(ExQuestion.TYPE_MULTI_CHOICE, "A,C", "A", "B", "C");
		assertTrue(question.isValidAnswer("ca"));
		assertFalse(question.isValidAnswer("ad"));
		assertFalse(question.isValidAnswer(""));
		assertTrue(question.isCorrectAnswer("CA"));
		assertFalse(question.isCorrectAnswer("abc"));
		assertFalse(question.isCorrectAnswer("a"));
		assertFalse(question(ExQuestion.TYPE_MULTI_CHOICE, "A").isValidAnswer("a"));
	}

	@Test
	void singleChoiceNeedsOneKnownCodeEqualToTheAnswer() throws Exception {
		ExQuestion question = question(ExQuestion.TYPE_SINGLE_CHOICE, "B", "A", "B");
		assertTrue(question.isValidAnswer("b"));
		assertFalse(question.isValidAnswer("ab"));
		assertTrue(question.isCorrectAnswer("b"));
		assertFalse(question.isCorrectAnswer("a"));
		assertFalse(question(ExQuestion.TYPE_SINGLE_CHOICE, null, "A").isCorrectAnswer("a"));
	}

	@Test
	void freeTextAcceptsAnyTextAndComparesIgnoringCase() throws Exception {
		ExQuestion question = question(ExQuestion.TYPE_FREE_TEXT, "Ha Noi");
		assertTrue(question.isValidAnswer("anything"));
		assertTrue(question.isCorrectAnswer("ha noi"));
		assertFalse(question.isCorrectAnswer("HaNoi"));
		assertFalse(question.isCorrectAnswer(null));
	}
}
