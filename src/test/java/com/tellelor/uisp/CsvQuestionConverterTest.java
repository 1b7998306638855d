/*
 * Drives CsvQuestionConverter through in-memory streams, joined stream pairs and temporary files,
 * and compares its UTF-8 output as text. Coding mode is checked: each question row gains an answer
 * column, and each choice row gains a code in place of its marker. Regex mode is checked too,
 * where a pattern is replaced line by line. Other cases check that a leading BOM is dropped, that
 * split input is read to its end, and that the file overloads leave no file open.
 */
package com.tellelor.uisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CsvQuestionConverterTest {
	private static final String BOM = "\uFEFF";

	/**
	 * The inputs mark right choices with Y while this helper passes y, so these cases need the
	 * marker to match regardless of case.
	 */
	private static String convert(String input, Integer questionColumnCount, Integer choiceColumnCount, boolean numeric) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		CsvQuestionConverter.convert(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), os, questionColumnCount, choiceColumnCount, "y", 2, numeric);
		return os.toString("UTF-8");
	}

	@Test
	void codesChoicesWithLettersAndJoinsCorrectOnesIntoTheAnswer() throws Exception {
		String input = BOM + "Q1\tWhich are French cities?\n\tParis\tY\n\tBerlin\tN\n\tLyon\tY\nQ2\tCapital of Italy?\n\tRome\tY\n";
		// Paris and Lyon are marked, so Q1 gets answer A,C; codes start again at A for Q2, whose
		// only choice, Rome, gives answer A.
		String expected = "Q1\tWhich are French cities?\tA,C\n\tA\tParis\n\tB\tBerlin\n\tC\tLyon\nQ2\tCapital of Italy?\tA\n\tA\tRome\n";
		assertEquals(expected, convert(input, null, null, false));
	}

	@Test
	void numericCodesAndColumnCountsCutExtraColumns() throws Exception {
		String input = "Q1\t2 + 2?\tnote\n\tFour\tY\textra\n\tFive\tN\textra\n";
		// The counts 2 and 3 cut note from the question row and extra from each choice row.
		// Numeric codes give 1 and 2, and only Four is marked, so the answer is 1.
		assertEquals("Q1\t2 + 2?\t1\n\t1\tFour\n\t2\tFive\n", convert(input, 2, 3, true));
	}

	@Test
	void choiceRowBeforeAnyQuestionIsRejected() {
		assertThrows(Exception.class, () -> convert("\tParis\tY\nQ1\tCapital?\n", null, null, false));
	}

	@Test
	void readsAStreamWhoseRowsArriveInParts() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		CsvQuestionConverter.convert(parts("Q1\tCapital?\n\tRome\tY\n", "Q2\tRiver?\n\tPo\tY\n"), os, "y", 2, false);
		assertEquals("Q1\tCapital?\tA\n\tA\tRome\nQ2\tRiver?\tA\n\tA\tPo\n", os.toString("UTF-8"));

		os.reset();
		CsvQuestionConverter.convert(parts("Q1\t12 apples\n", "Q2\t3 pears\n"), os, "\\d+ ", "N ");
		assertEquals("Q1\tN apples\nQ2\tN pears\n", os.toString("UTF-8"));
	}

	/**
	 * Between the parts the stream has nothing available yet, though more rows follow.
	 */
	private static SequenceInputStream parts(String first, String second) {
		return new SequenceInputStream(new ByteArrayInputStream(first.getBytes(StandardCharsets.UTF_8)), new ByteArrayInputStream(second.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void fileOverloadsCloseTheFilesTheyOpen() throws Exception {
		File source = File.createTempFile("questions", ".txt");
		File target = File.createTempFile("coded", ".txt");
		source.deleteOnExit();
		target.deleteOnExit();
		Files.write(source.toPath(), "Q1\tCapital?\n\tRome\tY\n".getBytes(StandardCharsets.UTF_8));
		// Runs once before the baseline is counted, so that only descriptors left open by the
		// later calls can change the count.
		CsvQuestionConverter.convert(source, target, "y", 2, false);

		// Lists the descriptors this process has open, a directory that exists only on Linux.
		int openFiles = new File("/proc/self/fd").list().length;
		CsvQuestionConverter.convert(source.getPath(), target.getPath(), 2, 3, "y", 2, false);
		CsvQuestionConverter.convert(source.getPath(), target.getPath(), "y", 2, false);
		CsvQuestionConverter.convert(source, target, 2, 3, "y", 2, false);
		CsvQuestionConverter.convert(source, target, "y", 2, false);
		CsvQuestionConverter.convert(source, target, "Rome", "Milan");
		CsvQuestionConverter.convert(source.getPath(), target.getPath(), "Rome", "Milan");
		// A directory cannot be opened as the target; this failing call must also leave no file
		// open for the count below to hold.
		assertThrows(FileNotFoundException.class, () -> CsvQuestionConverter.convert(source, target.getParentFile(), "y", 2, false));
		assertEquals(openFiles, new File("/proc/self/fd").list().length);
		// The target holds the output of the last successful call, with Rome replaced by Milan.
		assertEquals("Q1\tCapital?\n\tMilan\tY\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void regexModeReplacesLineByLineAndMakesCrlfLf() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] input = (BOM + "Q1\t12 apples\r\nQ2\t3 pears\r\nlast 4").getBytes(StandardCharsets.UTF_8);
		CsvQuestionConverter.convert(new ByteArrayInputStream(input), os, "\\d+ ", "N ");
		// CRLF endings become LF, and the last line, which has no line end, stays without one. Its
		// 4 has no space after it, so the pattern leaves it alone.
		assertEquals("Q1\tN apples\nQ2\tN pears\nlast 4", os.toString("UTF-8"));
	}
}
