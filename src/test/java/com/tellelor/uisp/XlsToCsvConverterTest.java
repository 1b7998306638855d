package com.tellelor.uisp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class XlsToCsvConverterTest {
	private static byte[] workbook(Workbook workbook) throws Exception {
		Row row = workbook.createSheet("questions").createRow(0);
		row.createCell(0).setCellValue("Capital");
		row.createCell(1).setCellValue(12);
		row.createCell(2).setCellFormula("B1*2");
		row.createCell(3).setCellValue("a\tb");
		row.createCell(4).setCellValue("c:\\dir\r\nnext");
		workbook.createSheet("ignored").createRow(0).createCell(0).setCellValue("other sheet");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		workbook.write(os);
		return os.toByteArray();
	}

	private static String convert(byte[] data, List<Integer> columns) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		XlsToCsvConverter.convert(new ByteArrayInputStream(data), os, columns);
		return os.toString("UTF-8");
	}

	@Test
	void writesFirstSheetWithFormulasEvaluatedAndControlCharactersEscaped() throws Exception {
		String expected = "Capital\t12\t24\ta\\tb\tc:\\\\dir\\r\\nnext\t\t" + System.lineSeparator();
		assertEquals(expected, convert(workbook(new XSSFWorkbook()), null));
		assertEquals(expected, convert(workbook(new HSSFWorkbook()), null));
	}

	@Test
	void columnListPicksAndOrdersFieldsAndKeepsOutOfRangeOnesEmpty() throws Exception {
		assertEquals("24\tCapital\t\t" + System.lineSeparator(), convert(workbook(new XSSFWorkbook()), Arrays.asList(2, 0, 9)));
	}

	@Test
	void rowsKeepTheirColumnsWhateverTheirFirstCellAndEmptyRowsGiveEmptyLines() throws Exception {
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("questions");
		sheet.createRow(0).createCell(1).setCellValue("b1");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("a2");
		row.createCell(1).setCellValue("b2");
		sheet.createRow(2);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		workbook.write(os);
		String end = System.lineSeparator();
		assertEquals("\tb1\t\t" + end + "a2\tb2\t\t" + end + end, convert(os.toByteArray(), null));
	}

	@Test
	void missingSourceFileFailsBeforeTheTargetIsCreated() throws Exception {
		File target = File.createTempFile("out", ".txt");
		target.delete();
		assertThrows(IllegalArgumentException.class, () -> XlsToCsvConverter.convert(new File(target.getPath() + ".missing"), target));
		assertEquals(false, target.exists());
	}
}
