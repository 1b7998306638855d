/*
 * Runs a question query and, for each question row, a parameterized choice query, then writes both
 * into one sheet named "new sheet" of a POI workbook that is sent to a file or stream. Most
 * overloads only fill in defaults (a new HSSFWorkbook, no column filter, no styles), turn a path
 * into a File, or turn a File into a FileOutputStream, then pass everything to the two
 * OutputStream versions. exportData writes each choice on its own row below its question.
 * exportQuizData puts the first choice beside the question, puts later choices on rows below with
 * blank question cells, merges the question cells down over those rows, and can add topic header
 * rows. Both read the question id from column 1 of the question query and bind it as the only
 * parameter of the choice query, so both queries must be written that way.
 */
package com.tellelor.uisp;

import com.tellelor.sql.Database;
import com.tellelor.util.StreamUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class XlsQuestionExporter {

	/**
	 * Size in bytes of the buffer wrapped around the target stream before the finished workbook is
	 * written.
	 */
	private static final int BUFFER_SIZE = 8192;
	
	/**
	 * Dates and times are written as 17-digit text, from year down to millisecond, not as
	 * spreadsheet date values, so they sort as text in time order. SimpleDateFormat keeps mutable
	 * state, so one exporter instance should not run exports on several threads at once.
	 */
	protected SimpleDateFormat rawDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");	
	
	/**
	 * Turns the path into a File and passes every argument through unchanged.
	 */
	public void exportData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, String targetFilePath, List<Integer> questionColumns, List<CellStyle> questionCellStyles, List<CellStyle> choiceCellStyles) throws Exception {
		
		File targetFile = new File(targetFilePath);
		if (targetFile == null) {
			throw new Exception("File not found in path: " + targetFilePath);
		}
		
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFile, questionColumns, questionCellStyles, choiceCellStyles);
	}
	
	/**
	 * Writes every question column, and every cell gets the default style.
	 */
	public void exportData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, String targetFilePath) throws Exception {
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFilePath, null, null, null);		
	}
	
	/**
	 * A new HSSFWorkbook means the output is in the binary .xls format.
	 */
	public void exportData(Connection cn, String queryQuestionSql, String queryChoiceSql, String targetFilePath) throws Exception {
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFilePath, null, null, null);
	}	
	
	/**
	 * Opening the FileOutputStream creates or truncates the file before any query runs, so if a
	 * query fails later the file is left without a workbook.
	 */
	public void exportData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, File targetFile, List<Integer> questionColumns, List<CellStyle> questionCellStyles, List<CellStyle> choiceCellStyles) throws Exception {
		
		FileOutputStream fos = new FileOutputStream(targetFile);
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, fos, questionColumns, questionCellStyles, choiceCellStyles);		
	}
	
	public void exportData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, File targetFile) throws Exception {
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFile, null, null, null);		
	}
	
	public void exportData(Connection cn, String queryQuestionSql, String queryChoiceSql, File targetFile) throws Exception {
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFile, null, null, null);
	}
	
	/**
	 * questionColumns holds 1-based JDBC column numbers to keep. questionCellStyles are matched by
	 * position among the kept columns, and choiceCellStyles by choice column position. A short
	 * list or a null entry leaves the default style. Example: questionColumns [2,4] writes cells 1
	 * and 3, styled by questionCellStyles[0] and [1].
	 */
	public void exportData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, OutputStream os, List<Integer> questionColumns, List<CellStyle> questionCellStyles, List<CellStyle> choiceCellStyles) throws Exception {
		
		BufferedOutputStream bos = null;
		PreparedStatement questionStmt = null, choiceStmt = null;
		ResultSet questionRs = null;
				
		try {
			bos = new BufferedOutputStream(os, BUFFER_SIZE);
			// POI rejects a second sheet with the same name, so a workbook passed in twice, or one
			// that already has a "new sheet", fails here before anything is read. The stream is
			// still closed.
			Sheet sheet = workbook.createSheet("new sheet");
			// Both statements are prepared once. The choice statement is reused for every
			// question, and only its first parameter is set again each time.
			questionStmt = cn.prepareStatement(queryQuestionSql);
			choiceStmt = cn.prepareStatement(queryChoiceSql);

			questionRs = questionStmt.executeQuery();
			
			// Each question column is classified once from the metadata: 'D' for date, time and
			// timestamp, 'N' for the integer, floating and decimal types, and 'S' for all other
			// types, which are later read with getString.
			ResultSetMetaData questionMetaData = questionRs.getMetaData();
            int questionColumnCount = questionMetaData.getColumnCount();
            char[] questionColumnTypes = new char[questionColumnCount];
			for(int columnIndex = 0; columnIndex < questionColumnCount; columnIndex++) {
				
				int type = questionMetaData.getColumnType(columnIndex + 1);
				if ((type == Types.DATE) || (type == Types.TIMESTAMP) || (type == Types.TIME)) {
					questionColumnTypes[columnIndex] = 'D';
				} else if ((type == Types.TINYINT) || (type == Types.SMALLINT) || (type == Types.INTEGER) || (type == Types.BIGINT) || (type == Types.FLOAT) || (type == Types.REAL) || (type == Types.DOUBLE) || (type == Types.NUMERIC) || (type == Types.DECIMAL)) {
					questionColumnTypes[columnIndex] = 'N';
				} else {
					questionColumnTypes[columnIndex] = 'S';
				}
            }
			
			// Starts at -1 because every row write increments first, so the first question lands
			// on row 0. Question rows and choice rows share this counter, so each question's
			// choices directly follow it.
			int rowIndex = -1;
			while(questionRs.next() == true) {

				rowIndex++;
				Row questionRow = sheet.createRow(rowIndex);
				int questionCellIndex = 0;
				for(int columnIndex = 0; columnIndex < questionColumnCount; columnIndex++) {
					
					// A column is kept when no filter is given or when the filter lists its
					// 1-based number.
					if ((questionColumns == null) || (questionColumns.contains(columnIndex + 1) == true)) {
						
						// The cell uses the column's own index, so columns left out by the filter
						// leave empty gaps instead of moving later cells to the left.
						Cell cell = questionRow.createCell(columnIndex);
						
						CellStyle cellStyle;
						if (questionCellStyles != null) {
							if (questionCellIndex < questionCellStyles.size()) {
								cellStyle = questionCellStyles.get(questionCellIndex);
								if (cellStyle != null) { // use default cell style (general) if set null
									cell.setCellStyle(cellStyle);
								}
							}
						}
						// Counts only the kept columns, so styles are chosen by position among the
						// written cells.
						questionCellIndex++;
						
						if (questionColumnTypes[columnIndex] == 'D') {
							// TIME columns are also read as a Timestamp and formatted with the
							// full pattern. A NULL date leaves the cell empty but still styled.
							Timestamp columnValue = questionRs.getTimestamp(columnIndex + 1);
							if (columnValue != null) {
								cell.setCellValue(rawDateFormat.format(columnValue));
							}
						} else if (questionColumnTypes[columnIndex] == 'N') {
							// Numbers are read as doubles, so fractions are kept. A NULL number
							// leaves the cell empty but still styled.
							double columnValue = questionRs.getDouble(columnIndex + 1);
							if (!questionRs.wasNull()) {
								cell.setCellValue(columnValue);
							}
						} else {
							cell.setCellValue(questionRs.getString(columnIndex + 1));
						}
					}
				}
				
				// The id always comes from column 1, whether or not the filter keeps that column.
				long questionId = questionRs.getLong(1);
				choiceStmt.setLong(1, questionId);
				
				ResultSet choiceRs = null;
				try {
					// Runs once per question row, so N questions mean N runs of the same prepared
					// statement.
					choiceRs = choiceStmt.executeQuery();
					
					// The choice columns are classified again after each run, using the same rules
					// as the question columns.
					ResultSetMetaData choiceMetaData = choiceRs.getMetaData();
		            int choiceColumnCount = choiceMetaData.getColumnCount();
		            char[] choiceColumnTypes = new char[choiceColumnCount];
					for(int columnIndex = 0; columnIndex < choiceColumnCount; columnIndex++) {
						
						int type = choiceMetaData.getColumnType(columnIndex + 1);
						if ((type == Types.DATE) || (type == Types.TIMESTAMP) || (type == Types.TIME)) {
							choiceColumnTypes[columnIndex] = 'D';
						} else if ((type == Types.TINYINT) || (type == Types.SMALLINT) || (type == Types.INTEGER) || (type == Types.BIGINT) || (type == Types.FLOAT) || (type == Types.REAL) || (type == Types.DOUBLE) || (type == Types.NUMERIC) || (type == Types.DECIMAL)) {
							choiceColumnTypes[columnIndex] = 'N';
						} else {
							choiceColumnTypes[columnIndex] = 'S';
						}
		            }
					// Each choice gets its own row directly below the question or the previous
					// choice. Its cells start at column 0 whatever the question layout is, and no
					// cells are merged.
					while(choiceRs.next() == true) {
						
						rowIndex++;
						Row choiceRow = sheet.createRow(rowIndex);
						int choiceCellIndex = 0;
						for(int columnIndex = 0; columnIndex < choiceColumnCount; columnIndex++) {
							
							// Choice columns are never filtered, so every choice column is
							// written.
							Cell cell = choiceRow.createCell(columnIndex);
							
							CellStyle cellStyle;
							if (choiceCellStyles != null) {
								if (choiceCellIndex < choiceCellStyles.size()) {
									cellStyle = choiceCellStyles.get(choiceCellIndex);
									if (cellStyle != null) { // use default cell style (general) if set null
										cell.setCellStyle(cellStyle);
									}
								}
							}
							choiceCellIndex++;
														
							if (choiceColumnTypes[columnIndex] == 'D') {
								Timestamp columnValue = choiceRs.getTimestamp(columnIndex + 1);
								if (columnValue != null) {
									cell.setCellValue(rawDateFormat.format(columnValue));
								}
							} else if (choiceColumnTypes[columnIndex] == 'N') {
								double columnValue = choiceRs.getDouble(columnIndex + 1);
								if (!choiceRs.wasNull()) {
									cell.setCellValue(columnValue);
								}
							} else {
								cell.setCellValue(choiceRs.getString(columnIndex + 1));
							}
						}
					}
					
				} finally {
					// Each choice result set is closed before the next executeQuery on the same
					// statement. The statement itself stays open until the outer finally block.
					Database.closeObject(choiceRs);
				}
			}
			
			// The whole workbook is built in memory and written only here, after every query has
			// finished. The flush sends the last buffered bytes on to the underlying stream.
			workbook.write(bos);
			bos.flush();
			
		} finally {
			// Runs on success and on any failure. It closes the question result set first, then
			// both statements, then the buffered stream.
			Database.closeObject(questionRs);
			Database.closeObject(choiceStmt);
			Database.closeObject(questionStmt);
			StreamUtil.safeClose(bos);
		}
	}
	
	/**
	 * Stream export with no column filter and no styles.
	 */
	public void exportData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, OutputStream os) throws Exception {
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, os, null, null, null);
	}
	
	/**
	 * New .xls workbook with the default layout, written to the caller's stream.
	 */
	public void exportData(Connection cn, String queryQuestionSql, String queryChoiceSql, OutputStream os) throws Exception {
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		exportData(cn, workbook, queryQuestionSql, queryChoiceSql, os, null, null, null);
	}
	
	/**
	 * Cells are packed to the left: the kept question columns take cells 0 to k-1, and the choice
	 * columns follow. topicIdColumnIndex and topicNameColumnIndex are 1-based JDBC column numbers,
	 * and topic rows appear only when both are non-null. Question styles are chosen by position
	 * among the kept columns, choice styles by choice column.
	 */
	public void exportQuizData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, OutputStream os, List<Integer> questionColumns, List<CellStyle> questionCellStyles, List<CellStyle> choiceCellStyles, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		
		BufferedOutputStream bos = null;
		PreparedStatement questionStmt = null, choiceStmt = null;
		ResultSet questionRs = null;
		
		try {
			// Here rowIndex is the next free row, not the last used one. topicId -1 is the
			// starting value that each row's topic id is compared against.
			int rowIndex = 0, topicId = -1;
			bos = new BufferedOutputStream(os, BUFFER_SIZE);
			Sheet sheet = workbook.createSheet("new sheet");
			questionStmt = cn.prepareStatement(queryQuestionSql);
			choiceStmt = cn.prepareStatement(queryChoiceSql);
			
			questionRs = questionStmt.executeQuery();
			
			ResultSetMetaData questionMetaData = questionRs.getMetaData();
			int questionColumnCount = questionMetaData.getColumnCount();
			char[] questionColumnTypes = new char[questionColumnCount];
			for(int columnIndex = 0; columnIndex < questionColumnCount; columnIndex++) {
				
				int type = questionMetaData.getColumnType(columnIndex + 1);
				if ((type == Types.DATE) || (type == Types.TIMESTAMP) || (type == Types.TIME)) {
					questionColumnTypes[columnIndex] = 'D';
				} else if ((type == Types.TINYINT) || (type == Types.SMALLINT) || (type == Types.INTEGER) || (type == Types.BIGINT) || (type == Types.FLOAT) || (type == Types.REAL) || (type == Types.DOUBLE) || (type == Types.NUMERIC) || (type == Types.DECIMAL)) {
					questionColumnTypes[columnIndex] = 'N';
				} else {
					questionColumnTypes[columnIndex] = 'S';
				}
			}
			
			while(questionRs.next() == true) {
				
				// A header row is added whenever the topic id differs from the previous
				// question's, so the question query must be ordered by topic for each topic to get
				// one header. A topic that comes back later gets another header. getInt reads a
				// SQL NULL topic id as 0.
				if ((topicIdColumnIndex != null) && (topicNameColumnIndex != null)) {
					int localTopicId = questionRs.getInt(topicIdColumnIndex.intValue());
					if (localTopicId != topicId) {
						topicId = localTopicId;
						
						// The topic name goes in cell 0, and cells 0-1 are merged so the name
						// spans two columns. Cells 2-3 of the same row are merged as a second,
						// empty block.
						Row topicRow = sheet.createRow(rowIndex);
						
						Cell cell = topicRow.createCell(0);
						cell.setCellValue(questionRs.getString(topicNameColumnIndex.intValue()));
						
						sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, 1));
						sheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 2, 3));

						rowIndex++;
					}
				}
				
				Row questionRow = sheet.createRow(rowIndex);
				int questionCellIndex = 0;
				// Saved so that the question cells can later be merged down over every row its
				// choices use.
				int firstMergedRowIndex = rowIndex;
				for(int columnIndex = 0; columnIndex < questionColumnCount; columnIndex++) {
					
					if ((questionColumns == null) || (questionColumns.contains(columnIndex + 1) == true)) {
						
						// Unlike exportData, the cell index is the position among kept columns, so
						// columns left out by the filter leave no gaps.
						Cell cell = questionRow.createCell(questionCellIndex);
						
						CellStyle cellStyle;
						if (questionCellStyles != null) {
							if (questionCellIndex < questionCellStyles.size()) {
								cellStyle = questionCellStyles.get(questionCellIndex);
								if (cellStyle != null) { // use default cell style (general) if set null
									cell.setCellStyle(cellStyle);
								}
							}
						}
						questionCellIndex++;
						
						if (questionColumnTypes[columnIndex] == 'D') {
							Timestamp columnValue = questionRs.getTimestamp(columnIndex + 1);
							if (columnValue != null) {
								cell.setCellValue(rawDateFormat.format(columnValue));
							}
						} else if (questionColumnTypes[columnIndex] == 'N') {
							double columnValue = questionRs.getDouble(columnIndex + 1);
							if (!questionRs.wasNull()) {
								cell.setCellValue(columnValue);
							}
						} else {
							cell.setCellValue(questionRs.getString(columnIndex + 1));
						}
					}
				}
				
				// Column 1 must hold the question id that the choice query's single parameter
				// expects.
				long questionId = questionRs.getLong(1);
				choiceStmt.setLong(1, questionId);
				
				ResultSet choiceRs = null;
				try {
					choiceRs = choiceStmt.executeQuery();
					
					ResultSetMetaData choiceMetaData = choiceRs.getMetaData();
					int choiceColumnCount = choiceMetaData.getColumnCount();
					char[] choiceColumnTypes = new char[choiceColumnCount];
					for(int columnIndex = 0; columnIndex < choiceColumnCount; columnIndex++) {
						
						int type = choiceMetaData.getColumnType(columnIndex + 1);
						if ((type == Types.DATE) || (type == Types.TIMESTAMP) || (type == Types.TIME)) {
							choiceColumnTypes[columnIndex] = 'D';
						} else if ((type == Types.TINYINT) || (type == Types.SMALLINT) || (type == Types.INTEGER) || (type == Types.BIGINT) || (type == Types.FLOAT) || (type == Types.REAL) || (type == Types.DOUBLE) || (type == Types.NUMERIC) || (type == Types.DECIMAL)) {
							choiceColumnTypes[columnIndex] = 'N';
						} else {
							choiceColumnTypes[columnIndex] = 'S';
						}
					}
					
					// Counts the choices of the current question: 0 means the choice goes on the
					// question's own row, and higher values start new rows.
					int choiceIndex = 0;
					while(choiceRs.next() == true) {
						
						int choiceCellIndex = 0;
						if (choiceIndex == 0) {
							// The first choice continues the question row, with its cells starting
							// right after the last question cell. Example: 3 kept question columns
							// and 2 choice columns put the question in cells 0-2 and the first
							// choice in cells 3-4.
							for(int columnIndex = 0; columnIndex < choiceColumnCount; columnIndex++) {
								
								Cell cell = questionRow.createCell(questionCellIndex);
								
								CellStyle cellStyle;
								if (choiceCellStyles != null) {
									if ((columnIndex < choiceCellStyles.size()) && ((cellStyle = choiceCellStyles.get(columnIndex)) != null)) {
										cell.setCellStyle(cellStyle);
									}
								}
								
								if (choiceColumnTypes[columnIndex] == 'D') {
									Timestamp columnValue = choiceRs.getTimestamp(columnIndex + 1);
									if (columnValue != null) {
										cell.setCellValue(rawDateFormat.format(columnValue));
									}
								} else if (choiceColumnTypes[columnIndex] == 'N') {
									double columnValue = choiceRs.getDouble(columnIndex + 1);
									if (!choiceRs.wasNull()) {
										cell.setCellValue(columnValue);
									}
								} else {
									cell.setCellValue(choiceRs.getString(columnIndex + 1));
								}
								questionCellIndex++;
							}
						} else {
							
							// Later choices go on new rows. Their first cells match the kept
							// question columns as blank strings with the question styles, so the
							// choice values line up under the first choice's cells.
							rowIndex++;
							Row choiceRow = sheet.createRow(rowIndex);
							for(int columnIndex = 0; columnIndex < questionColumnCount; columnIndex++) {
								
								if ((questionColumns == null) || (questionColumns.contains(columnIndex + 1) == true)) {
									
									Cell cell = choiceRow.createCell(choiceCellIndex);
									
									CellStyle cellStyle;
									if (questionCellStyles != null) {
										if ((choiceCellIndex < questionCellStyles.size()) && ((cellStyle = questionCellStyles.get(choiceCellIndex)) != null)) {
											cell.setCellStyle(cellStyle);
										}
									}
									
									cell.setCellValue("");
									choiceCellIndex++;
								}
							}
							
							// choiceCellIndex now equals the number of kept question columns, so
							// each choice value lands in the same column as the matching value of
							// the first choice.
							for(int columnIndex = 0; columnIndex < choiceColumnCount; columnIndex++) {
								
								Cell cell = choiceRow.createCell(choiceCellIndex);
								
								CellStyle cellStyle;
								if (choiceCellStyles != null) {
									if ((columnIndex < choiceCellStyles.size()) && ((cellStyle = choiceCellStyles.get(columnIndex)) != null)) {
										cell.setCellStyle(cellStyle);
									}
								}
								
								if (choiceColumnTypes[columnIndex] == 'D') {
									Timestamp columnValue = choiceRs.getTimestamp(columnIndex + 1);
									if (columnValue != null) {
										cell.setCellValue(rawDateFormat.format(columnValue));
									}
								} else if (choiceColumnTypes[columnIndex] == 'N') {
									double columnValue = choiceRs.getDouble(columnIndex + 1);
									if (!choiceRs.wasNull()) {
										cell.setCellValue(columnValue);
									}
								} else {
									cell.setCellValue(choiceRs.getString(columnIndex + 1));
								}
								choiceCellIndex++;
							}
						}
						choiceIndex++;
					}
					
					// Merging is needed only when the choices use more than one row. Example: a
					// question on row 5 with three choices uses rows 5-7, and each of the first
					// mergedColumnCount columns becomes one cell over rows 5-7. With zero or one
					// choice, the question stays on a single row.
					if (choiceIndex > 1) {
						int mergedColumnCount;
						// The filter's size is used as the number of kept columns. This matches
						// the cells written when each entry is a distinct, existing column number.
						if (questionColumns != null) {
							mergedColumnCount = questionColumns.size();
						} else {
							mergedColumnCount = questionColumnCount;
						}
						for(int columnIndex = 0; columnIndex < mergedColumnCount; columnIndex++) {
							sheet.addMergedRegion(new CellRangeAddress(firstMergedRowIndex, rowIndex, columnIndex, columnIndex));
						}
					}
					
				} finally {
					Database.closeObject(choiceRs);
				}
				
				// Moves past the question's last row, whether that is its own row or its last
				// choice's row, so the next topic or question starts on a new row.
				rowIndex++;
			}
			
			workbook.write(bos);
			bos.flush();
			
		} finally {
			Database.closeObject(questionRs);
			Database.closeObject(choiceStmt);
			Database.closeObject(questionStmt);
			StreamUtil.safeClose(bos);
		}
	}	
	
	/**
	 * Stream export with no filter and no styles. Topic rows still depend on the two indices.
	 */
	public void exportQuizData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, OutputStream os, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, os, null, null, null, topicIdColumnIndex, topicNameColumnIndex);
	}
	
	/**
	 * New .xls workbook with the default layout.
	 */
	public void exportQuizData(Connection cn, String queryQuestionSql, String queryChoiceSql, OutputStream os, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, os, null, null, null, topicIdColumnIndex, topicNameColumnIndex);
	}
	
	/**
	 * Turns the path into a File. The topic indices are passed through unchanged.
	 */
	public void exportQuizData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, String targetFilePath, List<Integer> questionColumns, List<CellStyle> questionCellStyles, List<CellStyle> choiceCellStyles, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		
		File targetFile = new File(targetFilePath);
		if (targetFile == null) {
			throw new Exception("File not found in path: " + targetFilePath);
		}
		
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFile, questionColumns, questionCellStyles, choiceCellStyles, topicIdColumnIndex, topicNameColumnIndex);
	}	
	
	/**
	 * Path export with no filter and no styles.
	 */
	public void exportQuizData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, String targetFilePath, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFilePath, null, null, null, topicIdColumnIndex, topicNameColumnIndex);
	}
	
	/**
	 * New .xls workbook with the default layout, written to the given path.
	 */
	public void exportQuizData(Connection cn, String queryQuestionSql, String queryChoiceSql, String targetFilePath, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFilePath, null, null, null, topicIdColumnIndex, topicNameColumnIndex);
	}
	
	/**
	 * The file is created or truncated here, before any query runs.
	 */
	public void exportQuizData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, File targetFile, List<Integer> questionColumns, List<CellStyle> questionCellStyles, List<CellStyle> choiceCellStyles, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		
		FileOutputStream fos = new FileOutputStream(targetFile);
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, fos, questionColumns, questionCellStyles, choiceCellStyles, topicIdColumnIndex, topicNameColumnIndex);
	}	
	
	/**
	 * File export with no filter and no styles.
	 */
	public void exportQuizData(Connection cn, Workbook workbook, String queryQuestionSql, String queryChoiceSql, File targetFile, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFile, null, null, null, topicIdColumnIndex, topicNameColumnIndex);		
	}
	
	/**
	 * New .xls workbook with the default layout, written to the given file.
	 */
	public void exportQuizData(Connection cn, String queryQuestionSql, String queryChoiceSql, File targetFile, Integer topicIdColumnIndex, Integer topicNameColumnIndex) throws Exception {
		
		HSSFWorkbook workbook = new HSSFWorkbook();
		exportQuizData(cn, workbook, queryQuestionSql, queryChoiceSql, targetFile, null, null, null, topicIdColumnIndex, topicNameColumnIndex);
	}	
}
