package com.tellelor.uisp.model.exam;

import static com.tellelor.uisp.TestDatabase.connection;
import static com.tellelor.uisp.TestDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The catalogue, committed once to the shipped stand-in database, and loaded through
 * ExamHelper.getInstance(). Ids start at 9001, apart from the ids that the other tests take from
 * sequences.
 */
class ExamHelperTest {
	private static final long DAY = 24 * 3600 * 1000L;

	@BeforeAll
	static void insertCatalogue() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		try(Connection cn = connection()) {
			update(cn, "insert into ex_subject(subject_id,code,name) values (?,?,?)", 9001, "SCI", "Science");
			update(cn, "insert into ex_level(level_id,code,name) values (?,?,?)", 9001, "EASY", "Easy");
			update(cn, "insert into ex_level(level_id,code,name) values (?,?,?)", 9002, "HARD", "Hard");
			update(cn, "insert into ex_topic(topic_id,subject_id,parent_id,code,aliases,name,status) values (?,?,?,?,?,?,?)", 9002, 9001, 9001, "mech", "motion,force", "Mechanics", 1);
			update(cn, "insert into ex_topic(topic_id,subject_id,parent_id,code,name,status) values (?,?,?,?,?,?)", 9001, 9001, null, "PHYS", "Physics", 1);
			update(cn, "insert into ex_topic(topic_id,subject_id,parent_id,code,name,status) values (?,?,?,?,?,?)", 9003, 9001, null, "CHEM", "Chemistry", 0);
			update(cn, "insert into ex_question(question_id,topic_id,level_id,type,content,answer) values (?,?,?,?,?,?)", 9001, 9002, 9001, ExQuestion.TYPE_SINGLE_CHOICE, "Unit of force?", "B");
			update(cn, "insert into ex_question(question_id,topic_id,level_id,type,content,answer) values (?,?,?,?,?,?)", 9002, 9002, 9002, ExQuestion.TYPE_FREE_TEXT, "Why does a ball fall?", "gravity");
			update(cn, "insert into ex_question(question_id,topic_id,level_id,type,content,answer) values (?,?,?,?,?,?)", 9003, 9002, 9001, ExQuestion.TYPE_FREE_TEXT, "Symbol of speed?", "v");
			update(cn, "insert into ex_choice(choice_id,question_id,code,content,selected_count) values (?,?,?,?,?)", 9001, 9001, "A", "Joule", 3);
			update(cn, "insert into ex_choice(choice_id,question_id,code,content,selected_count) values (?,?,?,?,?)", 9002, 9001, "B", "Newton", 1);
			update(cn, "insert into ex_choice_question(choice_id,question_id) values (?,?)", 9001, 9002);
			update(cn, "insert into ex_course(course_id,topic_id,code,name) values (?,?,?,?)", 9001, 9001, "PHY101", "Physics 101");
			update(cn, "insert into ex_exam(exam_id,course_id,code,name,effect_from,effect_until) values (?,?,?,?,?,?)", 9001, 9001, "MIDTERM", "Midterm", new Timestamp(now.getTime() - DAY), new Timestamp(now.getTime() + DAY));
			update(cn, "insert into ex_exam(exam_id,course_id,code,name,effect_from,effect_until) values (?,?,?,?,?,?)", 9002, 9001, "OLD", "Last year", new Timestamp(now.getTime() - 400 * DAY), new Timestamp(now.getTime() - DAY));
			update(cn, "insert into ex_exam_opinion(exam_id,score_from,score_to,content) values (?,?,?,?)", 9001, 0, 5, "Try again");
			update(cn, "insert into ex_exam_question(exam_question_id,exam_id,question_id,ord) values (?,?,?,?)", 9002, 9001, 9002, 2);
			update(cn, "insert into ex_exam_question(exam_question_id,exam_id,question_id,ord) values (?,?,?,?)", 9001, 9001, 9001, 1);
			update(cn, "insert into ex_exam_question(exam_question_id,exam_id,question_id,ord) values (?,?,?,?)", 9003, 9002, 9003, 1);
			update(cn, "insert into ex_suggestion(ex_suggestion_id,question_id,content,ord) values (?,?,?,?)", 9001, 9002, "Think of Newton", 1);
			update(cn, "insert into application(app_id,code,name) values (?,?,?)", 9001, "QUIZ", "Quiz");
		}
		ExamHelper.setInstance(null);
	}

	@Test
	void loadsTheCatalogueWithItsLinks() throws Exception {
		ExamHelper helper = ExamHelper.getInstance();
		ExSubject science = helper.getExSubject("SCI");
		ExTopic physics = helper.getExTopic(9001);
		ExTopic mechanics = helper.getExTopic("MECH");
		assertSame(science, mechanics.getSubject());
		assertSame(physics, mechanics.getParent());
		assertEquals(Arrays.asList(mechanics), physics.getChildrens());
		assertEquals(Arrays.asList("MOTION", "FORCE"), mechanics.getAliases());
		assertEquals(Arrays.asList(physics, mechanics, helper.getExTopic("CHEM")), science.getTopics());

		ExQuestion force = helper.getExQuestion(9001);
		assertSame(science, force.getSubject());
		assertEquals(Arrays.asList(helper.getExChoice(9001L), helper.getExChoice(9002L)), force.getChoices());
		assertSame(helper.getExChoice(9002L), helper.getExChoice("B"));
		assertSame(force, helper.getExChoice("B").getQuestion());
		assertEquals(Arrays.asList(helper.getExQuestion(9002)), helper.getExChoice(9001L).getQuestions());
		assertEquals("Think of Newton", helper.getExQuestion(9002).getExSuggestions().get(0).getContent());

		Map<ExLevel, List<ExQuestion>> byLevel = mechanics.getQuestionsByLevel();
		assertEquals(Arrays.asList(force, helper.getExQuestion(9003)), byLevel.get(helper.getExLevel("EASY")));
		assertEquals(Arrays.asList(helper.getExQuestion(9002)), byLevel.get(helper.getExLevel("HARD")));

		ExExamQuestion first = helper.getExExamQuestion(9001);
		ExExamQuestion second = helper.getExExamQuestion(9002);
		assertSame(second, first.getNext());
		assertSame(first, second.getPrevious());
		assertNull(first.getPrevious());
		assertNull(second.getNext());
		assertNull(helper.getExExamQuestion(9003).getPrevious());

		ExExam midterm = helper.getExExam("MIDTERM");
		assertEquals(Arrays.asList(first, second), midterm.getExamQuestions());
		assertEquals("Try again", midterm.getOpinions().get(0).getContent());
		assertEquals(Arrays.asList(midterm, helper.getExExam("OLD")), science.getExams());
		assertEquals(Arrays.asList(midterm), science.getActiveExams());
		assertEquals("Quiz", helper.getApplication("QUIZ").getName());
	}

	@Test
	void activeTopicsFollowTheStatusAndReloadKeepsObjects() throws Exception {
		ExamHelper helper = ExamHelper.getInstance();
		ExTopic mechanics = helper.getExTopic("MECH");
		ExTopic chemistry = helper.getExTopic("CHEM");
		ExSubject science = helper.getExSubject("SCI");
		assertSame(mechanics, helper.getActiveExTopic("MECH"));
		assertNull(helper.getActiveExTopic(9003));
		assertEquals(Arrays.asList(helper.getExTopic("PHYS"), mechanics), science.getActiveTopics());

		try(Connection cn = connection()) {
			update(cn, "update ex_topic set status = ? where topic_id = ?", 0, 9002);
			update(cn, "update ex_topic set status = ? where topic_id = ?", 1, 9003);
			helper.doReload(cn);
			update(cn, "update ex_topic set status = ? where topic_id = ?", 1, 9002);
			update(cn, "update ex_topic set status = ? where topic_id = ?", 0, 9003);
		}

		assertSame(mechanics, helper.getExTopic("MECH"));
		assertSame(science, helper.getExSubject(9001));
		assertNull(helper.getActiveExTopic("MECH"));
		assertSame(chemistry, helper.getActiveExTopic(9003));
		assertEquals(Arrays.asList(helper.getExTopic("PHYS"), chemistry), science.getActiveTopics());
	}

	@Test
	void recordSelectedCountsTheVoteAndRecomputesPercentages() throws Exception {
		ExamHelper helper = ExamHelper.getInstance();
		ExChoice joule = helper.getExChoice(9001L);
		ExChoice newton = helper.getExChoice(9002L);
		assertEquals(75f, joule.getSelectedPercent(), 0.001f);

		try(Connection cn = connection()) {
			cn.setAutoCommit(false);
			assertEquals(2, newton.recordSelected(cn));
			try(ResultSet rs = cn.createStatement().executeQuery("select selected_count from ex_choice where choice_id = 9002")) {
				rs.next();
				assertEquals(2, rs.getInt(1));
			}
		}
		assertEquals(60f, joule.getSelectedPercent(), 0.001f);
		assertEquals(40f, newton.getSelectedPercent(), 0.001f);
	}
}
