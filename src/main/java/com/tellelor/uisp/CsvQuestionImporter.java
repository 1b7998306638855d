/*
 * Imports questions and their choices from a tab-separated stream into a database, through
 * statements the caller prepares or this class prepares. The stream worker sorts each record by
 * regular expressions matched against its whole text. An optional topic row finds or creates an
 * ex_topic row and makes it current. A question row is inserted through a callable statement that
 * returns its new id. A choice row is inserted under the most recent question id. The Connection
 * overloads prepare every statement, pass down through the path and File overloads, and close the
 * statements afterwards. No commit or rollback is issued here.
 */
package com.tellelor.uisp;

import com.tellelor.sql.Database;
import com.tellelor.util.AppException;
import com.tellelor.util.Global;
import com.tellelor.util.StreamUtil;
import com.tellelor.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CsvQuestionImporter {
    /**
     * Input buffer size (128 KiB) for the BufferedInputStream the worker reads through.
     */
    private static final int BUFFER_SIZE = 128 * 1024;
    private static final String fieldSeparator ="\t";
    private static final String recordSeparator = "\n";
    private static final List unicodeSignatures = StringUtil.toStringVector("EFBBBF,FEFF,FFFE");
    /**
     * Finds an existing topic by subject and exact name, so repeated topic rows reuse the same id.
     */
    private static final String queryTopicIdSql = "select topic_id from ex_topic where subject_id=? and name=?";
    /**
     * Reads every topic code across all subjects; genUniqueCode checks candidates against this
     * whole list.
     */
    private static final String queryTopicCodeSql = "select code from ex_topic";
    /**
     * Callable insert that draws the id from seq_ex_topic and stamps sysdate. Parameters 1–5 are
     * subject, code, name, creator and status; parameter 6 returns topic_id.
     */
    private static final String insertTopicSql = "{call insert into ex_topic(topic_id,subject_id,code,name,created,creator,status) values (seq_ex_topic.nextval,?,?,?,sysdate,?,?) returning topic_id into ?}";

    /**
     * Stream worker. Topic handling is on only when topicPattern and subjectId are both non-null,
     * and then the first row must match topicPattern. The column lists hold 1-based field numbers.
     * The result counts inserted questions only; topics and choices are not counted.
     */
    public static Integer importData(String topicPattern, String questionPattern, String choicePattern, InputStream is, CallableStatement insertQuestionCallableStmt, PreparedStatement insertChoicePreparedStmt, List<Integer> importQuestionIndexes, List<Integer> importChoiceIndexes, PreparedStatement queryTopic, PreparedStatement queryTopicCode, CallableStatement insertTopic, Integer subjectId, Integer topicNameIndex, String userName, int status) throws Exception {
        BufferedInputStream bis = null;
        int insertedCount = 0;
        int rowIndex = 0;
        try{
            bis = new BufferedInputStream(is, BUFFER_SIZE);

            //skip  Unicode signatures like FFFE, FEFF
            for(Object object : unicodeSignatures) {
                String unicodeSignature = object.toString();
                byte[] unicodeSignatureData = StringUtil.hexStringToByteArray(unicodeSignature);
                byte[] compareData = new byte[unicodeSignatureData.length];
                // Remembers the start so each failed signature candidate can rewind to byte 0. A
                // matching signature stays consumed.
                bis.mark(64);
                int bytesRead = bis.read(compareData); 
                if(bytesRead == compareData.length && Arrays.equals(unicodeSignatureData, compareData)) {
                    //Unicode signatures like FFFE, FEFF exist in the stream, skip it
                    break;
                } else {
                    //reset stream to read at position 0
                    bis.reset();
                }
            }
            
            
            List row = null;
            // topicId and questionId carry over between rows: each question attaches to the latest
            // topic and each choice to the latest question.
            Integer topicId = null;
            Long questionId = null;
            while(true){
                // rowIndex is 1-based and counts the current row. It is reported in error messages.
                rowIndex += 1;
                // A null record is the end of the input. available() can be zero before the end of
                // a stream whose next bytes have not arrived yet, so it is not asked.
                byte[] record = StreamUtil.getDataTerminatedBySymbolOrReachEOF(bis, recordSeparator);
                if(record==null)
                    break;
                String content = new String(record, Global.ENCODING);
                content = content.replaceAll("\\r\\n", recordSeparator);//convert to unix eol
                // A row of only whitespace ends the whole import; rows after it are never read.
                if(content.matches("\\s*"))//is a blank line
                    break;
                // String.matches must match the whole text, so giving the last record the same
                // trailing separator lets one pattern ending in "\n" fit every row.
                if(!content.endsWith(recordSeparator))
                    content = content.concat(recordSeparator);

                // Fields are split from the raw record, not from the CRLF-normalized content.
                row = StringUtil.toStringVector(new String(record, Global.ENCODING), fieldSeparator);
                if(topicPattern != null && subjectId != null) {//need process topic
                    if(content.matches(topicPattern)) {
                        // topicNameIndex is 1-based, so 1 takes the first field.
                        String topicName = (String)row.get(topicNameIndex-1);
                        topicId = processTopic(queryTopic, queryTopicCode, insertTopic, topicName, subjectId, userName, status);
                        if(topicId == null) {
                            throw new AppException("CsvQI:ProcessTopicFailed", String.valueOf(rowIndex));
                        }
                        // Topic rows are never checked against the question or choice patterns.
                        continue;
                    } else {
                        // Only the first row must be a topic; later rows that don't match
                        // topicPattern go on to the question and choice checks.
                        if(rowIndex == 1) {
                            throw new AppException("CsvQI:FirstRowNotMatchTopicPattern");
                        }
                    }
                }

                // The question pattern is tried first, so a row that matches both patterns is
                // imported as a question.
                if(content.matches(questionPattern)) //is a question
                {
                    questionId = importQuestion(insertQuestionCallableStmt, topicId, row, importQuestionIndexes);
                    if(questionId == null)
                        throw new AppException("CsvQI:ImportFailed", String.valueOf(rowIndex));
                    insertedCount += 1;
                } else if(content.matches(choicePattern)) { //is a choice
                    // Uses the id of the last inserted question.
                    importChoice(insertChoicePreparedStmt, questionId, row, importChoiceIndexes);
                } else {
                    //neither question  nor choice
                    throw new AppException("CsvQI:NotMatchChoicePattern", content);
                }
            }
        } finally {
            StreamUtil.safeClose(bis);
        }

        return insertedCount;
    }

    public static Integer importData(String topicPattern, String questionPattern, String choicePattern, File file, CallableStatement insertQuestionCallableStmt, PreparedStatement insertChoicePreparedStmt, List<Integer> importQuestionIndexes, List<Integer> importChoiceIndexes, PreparedStatement queryTopic, PreparedStatement queryTopicCode, CallableStatement insertTopic, Integer subjectId, Integer topicNameIndex, String userName, int status) throws Exception {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The inner worker closes its BufferedInputStream, which closes this stream; the
            // finally here closes it again.
            return importData(topicPattern, questionPattern, choicePattern, is, insertQuestionCallableStmt, insertChoicePreparedStmt, importQuestionIndexes, importChoiceIndexes, queryTopic, queryTopicCode, insertTopic, subjectId, topicNameIndex, userName, status);
        } finally {
            StreamUtil.safeClose(is);
        }
    }

    public static Integer importData(String topicPattern, String questionPattern, String choicePattern, String filePath, CallableStatement insertQuestionCallableStmt, PreparedStatement insertChoicePreparedStmt, List<Integer> importQuestionIndexes, List<Integer> importChoiceIndexes, PreparedStatement queryTopic, PreparedStatement queryTopicCode, CallableStatement insertTopic, Integer subjectId, Integer topicNameIndex, String userName, int status) throws Exception {
        File sourceFile = new File(filePath);
        if(sourceFile == null) {
            throw new Exception("Source file is not found.");
        }

        return importData(topicPattern, questionPattern, choicePattern, sourceFile, insertQuestionCallableStmt, insertChoicePreparedStmt, importQuestionIndexes, importChoiceIndexes, queryTopic, queryTopicCode, insertTopic, subjectId, topicNameIndex, userName, status);
    }

    public static Integer importData(String topicPattern, String questionPattern, String choicePattern, 
            Connection cn, 
            String filePath, 
            String insertQuestionCallableStmt, 
            String insertChoicePreparedStmt, 
            List<Integer> importQuestionIndexes, 
            List<Integer> importChoiceIndexes, 
            Integer subjectId, Integer topicNameIndex, String userName, int status
            ) throws Exception {

        // Set to null first so the finally block can close only those that were created. They are
        // closed in reverse order of creation.
        CallableStatement insertQuestionStmt = null;
        PreparedStatement insertChoiceStmt = null;
        PreparedStatement queryTopic = null;
        PreparedStatement queryTopicCode = null;
        CallableStatement insertTopic = null;
        try{
            insertQuestionStmt = cn.prepareCall(insertQuestionCallableStmt);
            insertChoiceStmt = cn.prepareStatement(insertChoicePreparedStmt);
            queryTopic = cn.prepareStatement(queryTopicIdSql);
            queryTopicCode = cn.prepareStatement(queryTopicCodeSql);
            insertTopic = cn.prepareCall(insertTopicSql);
            return importData(topicPattern, questionPattern, choicePattern, filePath, insertQuestionStmt, insertChoiceStmt, importQuestionIndexes, importChoiceIndexes, queryTopic, queryTopicCode, insertTopic, subjectId, topicNameIndex, userName, status);
        } finally {
            Database.closeObject(insertTopic);
            Database.closeObject(queryTopicCode);
            Database.closeObject(queryTopic);
            Database.closeObject(insertChoiceStmt);
            Database.closeObject(insertQuestionStmt);
        }
    }

    public static Integer importData(String questionPattern, String choicePattern, 
            Connection cn, 
            String filePath, 
            String insertQuestionCallableStmt, 
            String insertChoicePreparedStmt, 
            List<Integer> importQuestionIndexes, 
            List<Integer> importChoiceIndexes,
            int status
            ) throws Exception {
        // A null topicPattern and subjectId turn topic handling off, so no topic id is bound for
        // questions.
        return importData(null, questionPattern, choicePattern, cn, filePath, insertQuestionCallableStmt, insertChoicePreparedStmt, importQuestionIndexes, importChoiceIndexes, null, null, null, status);
    }

    /**
     * Binding order: the topic id when present, then each imported column, then the out parameter
     * for the new id. Example with a topic and indexes [2, 3]: 1 = topicId, 2 = field 2, 3 = field
     * 3, 4 = out.
     */
    private static Long importQuestion(CallableStatement cs, Integer topicId, List row, List<Integer> importColumnIndexes) throws Exception
    {
        int addCount = 0;
        if(topicId != null) {
            cs.setInt(1, topicId);
            addCount += 1;
        }

        int importColumnCount = importColumnIndexes.size();
        for(int i=0; i< importColumnCount;i++)
        {
            cs.setObject(i + 1 + addCount, row.get(importColumnIndexes.get(i) - 1));
        }
        //set out parameter which is the new data id
        cs.registerOutParameter(importColumnCount + 1 + addCount, java.sql.Types.INTEGER); //question_id
        //import question success
        if(cs.executeUpdate() > 0){
            // Reads the new question id from the out parameter registered just above.
            return cs.getLong(importColumnCount + 1 + addCount);//questionId
        }

        // Null means no row was inserted; the worker turns this into CsvQI:ImportFailed with the
        // row number.
        return null;
    }

    /**
     * Parameter 1 is the question id; the imported columns follow from parameter 2. Example:
     * indexes [2, 4] bind field 2 to 2 and field 4 to 3.
     */
    private static void importChoice(PreparedStatement ps, long questionId, List row, List<Integer> importColumnIndexes) throws Exception
    {
        ps.setLong(1, questionId);
        int importColumnCount = importColumnIndexes.size();
        for (int i = 0; i < importColumnCount; i++) {
            ps.setObject(i + 2, row.get(importColumnIndexes.get(i) - 1));
        }

        ps.executeUpdate();
    }

    /**
     * Returns the existing topic id for this subject and name. Otherwise it inserts a new topic
     * with a freshly generated code and returns the id the insert sends back, or null if no row
     * was inserted.
     */
    private static Integer processTopic(PreparedStatement queryTopic, PreparedStatement queryTopicCode, CallableStatement insertTopic, String name, int subjectId, String userName, int status) throws Exception {
        ResultSet rs = null;
        try{
            queryTopic.setInt(1, subjectId);
            queryTopic.setString(2, name);
            rs = queryTopic.executeQuery();
            if(rs.next()) {
                return rs.getInt(1);
            } else {
                insertTopic.setInt(1, subjectId);
                // A code is generated only when a new topic must be inserted, so reused topics
                // cost no code scan.
                insertTopic.setString(2, genUniqueCode(queryTopicCode));
                insertTopic.setString(3, name);
                insertTopic.setString(4, userName);
                insertTopic.setInt(5, status);

                insertTopic.registerOutParameter(6, java.sql.Types.INTEGER);
                if(insertTopic.executeUpdate() > 0) {
                    return insertTopic.getInt(6);
                }
                return null;
            }
        } finally {
            Database.closeObject(rs);
        }

    }

    /**
     * Loads all existing codes once, then tries candidates in order until one matches no existing
     * code, ignoring case. Traces: step 0 gives "A", 25 gives "Z". For 26: 'A' from 26 % 26, then
     * 'B' from 1, giving "AB". For 27: "BB".
     */
    private static String genUniqueCode(PreparedStatement queryTopicCode) throws Exception {
        ResultSet rs = null;
        char code;
        
        int findingStep = 0;
        try{
            rs = queryTopicCode.executeQuery();
            List<String> topicCode = new ArrayList<String>();
            while(rs.next()) {
                topicCode.add(rs.getString(1));
            }

            while(true) {
                boolean isValid = true;
                String codeStr = "";
                int localStep = findingStep;
                do {
                    // The letter for localStep % 26 is appended first, so the least significant
                    // letter comes first in the code.
                    code = (char)((localStep%26)+65);
                    codeStr += code;
                    localStep = localStep/26;
                }while(localStep != 0);

                //code valid or not
                for(String existCode : topicCode) {
                    if(existCode.equalsIgnoreCase(codeStr)) {
                        isValid = false;
                        break;//break for query exist code
                    }
                }

                if(isValid) {
                    return codeStr;
                } else {
                    findingStep += 1;
                }
            }
        } finally {
            Database.closeObject(rs);
        }
    }
}
