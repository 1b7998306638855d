/*
 * Runs CsvQuestionImporter on a connection with autocommit off, reading tab-separated rows from
 * temporary files or a split stream, then queries back the topics, questions and choices it
 * inserted. Setup adds subject 100 with one topic, and each test rolls everything back, so tests
 * do not see one another's rows. The cases cover import with and without topic rows, the overload
 * that takes prepared statements, and the messages for rows that break the patterns.
 */
package com.tellelor.uisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellelor.util.AppException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test works in one transaction on the shipped stand-in database and rolls it back.
 */
class CsvQuestionImporterTest {
	/**
	 * Each pattern ends in \s* because . does not match a line terminator, so rows that keep a
	 * trailing \r, like the Asia rows below, still match.
	 */
	private static final String TOPIC = "T\t.*\\s*";
	private static final String QUESTION = "Q\t.*\\s*";
	private static final String CHOICE = "\t.*\\s*";
	/**
	 * The call returns the new question_id through its last placeholder; the form without a topic
	 * simply leaves out topic_id.
	 */
	private static final String INSERT_QUESTION = "{call insert into ex_question(question_id,topic_id,content,answer,created) values (seq_ex_question.nextval,?,?,?,sysdate) returning question_id into ?}";
	private static final String INSERT_QUESTION_WITHOUT_TOPIC = "{call insert into ex_question(question_id,content,answer,created) values (seq_ex_question.nextval,?,?,sysdate) returning question_id into ?}";
	private static final String INSERT_CHOICE = "insert into ex_choice(choice_id,question_id,code,content) values (seq_ex_choice.nextval,?,?,?)";
	/**
	 * Columns count from 1. In Q, content, answer the content is column 2 and the answer column 3;
	 * in a choice row, empty, code, content, the code is column 2 and the content column 3.
	 */
	private static final List<Integer> COLUMNS = Arrays.asList(2, 3);

	private Connection cn;

	@BeforeEach
	void open() throws Exception {
		cn = TestDatabase.connection();
		cn.setAutoCommit(false);
		TestDatabase.update(cn, "insert into ex_subject(subject_id,code,name) values (?,?,?)", 100, "GEO", "Geography");
		// The topic that exists beforehand has code A and name Europe, and has no creator.
		TestDatabase.update(cn, "insert into ex_topic(topic_id,subject_id,code,name,status) values (seq_ex_topic.nextval,?,?,?,?)", 100, "A", "Europe", 1);
	}

	@AfterEach
	void rollBack() throws Exception {
		cn.rollback();
		cn.close();
	}

	/**
	 * Joins the columns of each row with |; String.join writes a null column as the text null,
	 * which the assertions rely on.
	 */
	private List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try(ResultSet rs = cn.createStatement().executeQuery(sql)) {
			while(rs.next()) {
				List<String> row = new ArrayList<String>();
				for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				rows.add(String.join("|", row));
			}
		}
		return rows;
	}

	private static String file(String content) throws Exception {
		File file = File.createTempFile("questions", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	@Test
	void importsTopicsQuestionsAndChoices() throws Exception {
		String path = file("T\tEurope\nQ\tCapital of France?\tA\n\tA\tParis\n\tB\tLyon\nT\tAsia\r\nQ\tCapital of Japan?\tB\r\n\tA\tOsaka\r\n\tB\tTokyo\r\n");
		int count = CsvQuestionImporter.importData(TOPIC, QUESTION, CHOICE, cn, path, INSERT_QUESTION, INSERT_CHOICE, COLUMNS, COLUMNS, 100, 2, "tester", 1);

		assertEquals(2, count);
		// Only two topics exist afterwards, so the existing Europe row was used again rather than
		// inserted twice. Asia was new and got the next code, B, with creator tester and status 1.
		assertEquals(Arrays.asList("A|Europe|null|1", "B|Asia|tester|1"), rows("select code, name, creator, status from ex_topic where subject_id = 100 order by topic_id"));
		assertEquals(Arrays.asList("Europe|Capital of France?|A", "Asia|Capital of Japan?|B"),
				rows("select t.name, q.content, q.answer from ex_question q join ex_topic t on t.topic_id = q.topic_id where t.subject_id = 100 order by q.question_id"));
		assertEquals(Arrays.asList("Capital of France?|A|Paris", "Capital of France?|B|Lyon", "Capital of Japan?|A|Osaka", "Capital of Japan?|B|Tokyo"),
				rows("select q.content, c.code, c.content from ex_choice c join ex_question q on q.question_id = c.question_id join ex_topic t on t.topic_id = q.topic_id where t.subject_id = 100 order by c.choice_id"));
	}

	@Test
	void importsWithoutTopics() throws Exception {
		String path = file("Q\tLongest river?\tA\n\tA\tNile\n\tB\tRhine\n");
		// This overload takes no topic pattern and no subject, and the question call binds no
		// topic_id, so it stays null.
		int count = CsvQuestionImporter.importData(QUESTION, CHOICE, cn, path, INSERT_QUESTION_WITHOUT_TOPIC, INSERT_CHOICE, COLUMNS, COLUMNS, 1);

		assertEquals(1, count);
		assertEquals(Arrays.asList("null|A|Nile", "null|B|Rhine"),
				rows("select q.topic_id, c.code, c.content from ex_choice c join ex_question q on q.question_id = c.question_id where q.content = 'Longest river?' order by c.choice_id"));
	}

	@Test
	void importsAStreamWhoseRowsArriveInParts() throws Exception {
		// Between the parts the stream has nothing available yet, though more rows follow.
		SequenceInputStream parts = new SequenceInputStream(new ByteArrayInputStream("Q\tOne?\tA\n\tA\tx\n".getBytes(StandardCharsets.UTF_8)),
				new ByteArrayInputStream("Q\tTwo?\tA\n\tA\ty\n".getBytes(StandardCharsets.UTF_8)));
		try(CallableStatement question = cn.prepareCall(INSERT_QUESTION_WITHOUT_TOPIC); PreparedStatement choice = cn.prepareStatement(INSERT_CHOICE)) {
			// With a null topic pattern the rows are read only as questions and choices. Both
			// parts must be read, even though nothing is available between them.
			assertEquals(2, CsvQuestionImporter.importData(null, QUESTION, CHOICE, parts, question, choice, COLUMNS, COLUMNS, null, null, null, null, null, null, 1));
		}
	}

	@Test
	void rejectsRowsThatBreakThePatterns() throws Exception {
		// When a topic pattern is given, the first row must be a topic; a question row in that
		// place is rejected at once.
		AppException noTopic = assertThrows(AppException.class, () -> CsvQuestionImporter.importData(TOPIC, QUESTION, CHOICE, cn, file("Q\tNo topic?\tA\n"), INSERT_QUESTION, INSERT_CHOICE, COLUMNS, COLUMNS, 100, 2, "tester", 1));
		assertEquals("CsvQI:FirstRowNotMatchTopicPattern", noTopic.getMessage());

		AppException badRow = assertThrows(AppException.class, () -> CsvQuestionImporter.importData(TOPIC, QUESTION, CHOICE, cn, file("T\tEurope\nX\tstray row\n"), INSERT_QUESTION, INSERT_CHOICE, COLUMNS, COLUMNS, 100, 2, "tester", 1));
		// A row that matches neither the topic pattern nor the question pattern is tested as a
		// choice, and the message ends with the row that failed.
		assertTrue(badRow.getMessage().startsWith("CsvQI:NotMatchChoicePattern: X\tstray row"));
	}
}
