/*
 * Exports fixed history rows to an in-memory xls workbook, reads the first sheet back and compares
 * each row as index=text cells, and for the quiz layout also compares the merged regions. Setup
 * inserts two topics with one question each, the first with choices A and B and the second with A
 * only. Each test rolls back.
 */
package com.tellelor.uisp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test works in one transaction on the shipped stand-in database and rolls it back.
 */
class XlsQuestionExporterTest {
	/**
	 * The one ? is bound to each question's id in turn, so the choices follow their own question.
	 */
	private static final String CHOICES = "select code, content from ex_choice where question_id = ? order by code";

	private Connection cn;

	@BeforeEach
	void insertQuestions() throws Exception {
		cn = TestDatabase.connection();
		cn.setAutoCommit(false);
		TestDatabase.update(cn, "insert into ex_subject(subject_id,code,name) values (?,?,?)", 200, "HIS", "History");
		TestDatabase.update(cn, "insert into ex_topic(topic_id,subject_id,code,name) values (?,?,?,?)", 201, 200, "ANC", "Ancient");
		TestDatabase.update(cn, "insert into ex_topic(topic_id,subject_id,code,name) values (?,?,?,?)", 202, 200, "MOD", "Modern");
		TestDatabase.update(cn, "insert into ex_question(question_id,topic_id,content) values (?,?,?)", 201, 201, "First emperor of Rome?");
		TestDatabase.update(cn, "insert into ex_question(question_id,topic_id,content) values (?,?,?)", 202, 202, "Year of the moon landing?");
		TestDatabase.update(cn, "insert into ex_choice(choice_id,question_id,code,content) values (?,?,?,?)", 201, 201, "A", "Augustus");
		TestDatabase.update(cn, "insert into ex_choice(choice_id,question_id,code,content) values (?,?,?,?)", 202, 201, "B", "Nero");
		TestDatabase.update(cn, "insert into ex_choice(choice_id,question_id,code,content) values (?,?,?,?)", 203, 202, "A", "1969");
	}

	@AfterEach
	void rollBack() throws Exception {
		cn.rollback();
		cn.close();
	}

	/**
	 * Iterating a row yields only cells that exist, so a missing cell is left out while an
	 * existing empty cell shows as index=.
	 */
	private static List<String> rows(Sheet sheet) {
		DataFormatter formatter = new DataFormatter();
		List<String> rows = new ArrayList<String>();
		for(Row row : sheet) {
			List<String> cells = new ArrayList<String>();
			for(Cell cell : row) {
				cells.add(cell.getColumnIndex() + "=" + formatter.formatCellValue(cell));
			}
			rows.add(String.join(" ", cells));
		}
		return rows;
	}

	private static Sheet read(ByteArrayOutputStream os) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(os.toByteArray())).getSheetAt(0);
	}

	@Test
	void exportsEachQuestionFollowedByItsChoices() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new XlsQuestionExporter().exportData(cn, "select question_id, content from ex_question where question_id in (201, 202) order by question_id", CHOICES, os);

		// Each question row is followed by its choice rows, in query order: 201 with A and B, then
		// 202 with A.
		assertEquals(Arrays.asList("0=201 1=First emperor of Rome?", "0=A 1=Augustus", "0=B 1=Nero", "0=202 1=Year of the moon landing?", "0=A 1=1969"), rows(read(os)));
	}

	@Test
	void exportsFractionsAndLeavesNullNumbersEmpty() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new XlsQuestionExporter().exportData(cn, "select question_id, cast(2.5 as decimal(3,1)) as score, cast(null as decimal(3,1)) as weight from ex_question where question_id = 202", CHOICES, os);

		// The decimal 2.5 formats back as 2.5, and the null weight still gets a cell, which is
		// empty.
		assertEquals(Arrays.asList("0=202 1=2.5 2=", "0=A 1=1969"), rows(read(os)));
	}

	@Test
	void quizLayoutPutsTopicHeadersAndMergesQuestionCellsOverChoiceRows() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		String questions = "select q.question_id, q.content, t.topic_id, t.name from ex_question q join ex_topic t on t.topic_id = q.topic_id where t.subject_id = 200 order by t.topic_id, q.question_id";
		new XlsQuestionExporter().exportQuizData(cn, new HSSFWorkbook(), questions, CHOICES, os, Arrays.asList(2), null, null, 3, 4);

		Sheet sheet = read(os);
		// No question_id cell appears; on the second choice row, column 0 under the question is
		// empty.
		assertEquals(Arrays.asList("0=Ancient", "0=First emperor of Rome? 1=A 2=Augustus", "0= 1=B 2=Nero", "0=Modern", "0=Year of the moon landing? 1=A 2=1969"), rows(sheet));
		List<String> merged = new ArrayList<String>();
		for(CellRangeAddress region : sheet.getMergedRegions()) {
			merged.add(region.formatAsString());
		}
		// Each topic header merges A:B and C:D on its row. Question 201, with two choices, has its
		// cell merged over rows 2 and 3, while question 202, with one choice, gets no merge.
		assertEquals(Arrays.asList("A1:B1", "C1:D1", "A2:A3", "A4:B4", "C4:D4"), merged);
	}
}
