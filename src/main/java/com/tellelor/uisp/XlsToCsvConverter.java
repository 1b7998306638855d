/*
 * Converts the first sheet of an Excel workbook into tab-separated text, one output line per
 * present row. The File and stream overloads open, wrap and close the resources. They then hand a
 * workbook, formula evaluator, formatter and writer to the sheet walk, which sends each row to the
 * row writer and each cell to the cell writer. A columns list picks and orders the output fields,
 * and null writes every cell from column 0.
 */
package com.tellelor.uisp;

import com.tellelor.util.Global;
import com.tellelor.util.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class XlsToCsvConverter {
	public static void convert(File file, File outputFile) throws Exception {
		convert(file, outputFile, null);
	}
	
	public static void convert(File file, File outputFile, List<Integer> columns) throws Exception {
		if(!file.exists()) {
			throw new IllegalArgumentException("Source file does not exists.");
		}
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(file);
			fos = new FileOutputStream(outputFile);
			
			convert(fis, fos, columns);
		}
		finally {
			if(fis != null) {
				fis.close();
			}
			if(fos != null) {
				fos.close();
			}
		}
	}

	public static void convert(InputStream is, OutputStream os) throws Exception {
		convert(is, os, null);
	}
	
	public static void convert(InputStream is, OutputStream os, List<Integer> columns) throws Exception {
		// WorkbookFactory detects the workbook format from the stream content, so both older and
		// newer Excel files are accepted.
		Workbook workbook = WorkbookFactory.create(is);
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		DataFormatter formatter = new DataFormatter();
		
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, Global.ENCODING), 8192);
		convert(workbook, evaluator, formatter, writer, columns);
		// Closing the writer flushes the buffer and also closes os, so callers can't write to that
		// stream afterwards.
		writer.close();
	}

	public static void convert(Workbook workbook, FormulaEvaluator evaluator, DataFormatter formatter, BufferedWriter writer) throws Exception {
		convert(workbook, evaluator, formatter, writer, null);
	}
	
	public static void convert(Workbook workbook, FormulaEvaluator evaluator, DataFormatter formatter, BufferedWriter writer, List<Integer> columns) throws Exception {
		if(workbook.getNumberOfSheets() <= 0) {
			return;
		}
		
		Sheet sheet = workbook.getSheetAt(0);
		// Missing rows are skipped without a blank line, so output line numbers can drift from
		// sheet row numbers; e.g. present rows 0 and 2 give two lines.
		for(int rowIndex = sheet.getFirstRowNum(), lastRowIndex = sheet.getLastRowNum(); rowIndex <= lastRowIndex; rowIndex++) {
			Row row = sheet.getRow(rowIndex);
			if(row != null) {
				convert(row, formatter, evaluator, writer, columns);
				writer.newLine();
			}
		}
	}

	private static void convert(Row row, DataFormatter formatter, FormulaEvaluator evaluator, BufferedWriter writer, List<Integer> columns) throws Exception {
		int firstCellIndex = row.getFirstCellNum();
		int lastCellIndex = row.getLastCellNum();
		
		// POI's getLastCellNum is one past the last cell index, and the loop runs up to it
		// inclusive, so a row with cells in columns 0 to 2 writes four fields, each followed by a
		// tab; an empty row reports -1 and writes nothing.
		if(columns == null) {
			// Every row starts at column 0, so cells keep their columns whichever cell comes first.
			for(int cellIndex = 0; cellIndex <= lastCellIndex; cellIndex++) {
				Cell cell = row.getCell(cellIndex);
				if(cell != null) {
					convert(cell, formatter, evaluator, writer);
				}
				
				if(cellIndex <= lastCellIndex) {
					writer.write("\t");
				}
			}
		}
		else {
			for(int i = 0; i < columns.size(); i++) {
				int cellIndex = columns.get(i);
				// Columns outside the row's cell range, or with no cell, write an empty field, so
				// every line keeps one field per requested column.
				if(cellIndex >= firstCellIndex && cellIndex <= lastCellIndex) {
					Cell cell = row.getCell(cellIndex);
					if(cell != null) {
						convert(cell, formatter, evaluator, writer);
					}
				}
				
				if(i < columns.size()) {
					writer.write("\t");
				}
			}
		}
	}

	private static void convert(Cell cell, DataFormatter formatter, FormulaEvaluator evaluator, BufferedWriter writer) throws Exception {
		String cellString;
		if(cell == null) {
			cellString = null;
		}
		else {
			// Formula cells go through the evaluator so their computed value is written rather
			// than the formula text.
			if(cell.getCellType() != Cell.CELL_TYPE_FORMULA) {
				cellString = formatter.formatCellValue(cell);
			}
			else {
				cellString = formatter.formatCellValue(cell, evaluator);
			}
		}
		if(cellString == null) {
			cellString = "";
		}
		else {
			// Backslashes are doubled first so the escapes added next aren't doubled again; e.g. a
			// tab between a and b becomes a, backslash, t, b.
			cellString = StringUtil.replaceAll(cellString, "\\", "\\\\");
			cellString = StringUtil.replaceAll(cellString, "\t", "\\t");
			cellString = StringUtil.replaceAll(cellString, "\r", "\\r");
			cellString = StringUtil.replaceAll(cellString, "\n", "\\n");
		} 
		writer.write(cellString.trim());
	}
}
