/*
 * Converts tab-separated question files into a normalized tab-separated form, and separately
 * rewrites each line of a text stream with a regular expression. The path and File overloads open
 * both files and pass the streams down. The stream overloads wrap the output in a writer and end
 * at one of two workers. The question worker pairs each question row with the choice rows that
 * follow it, gives each choice a code, and appends the codes of the correct choices to the
 * question row before writing the group. Both workers first skip at most one leading Unicode
 * byte-order signature.
 */
package com.tellelor.uisp;

import com.tellelor.util.Global;
import com.tellelor.util.StreamUtil;
import com.tellelor.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CsvQuestionConverter {
    /**
     * Input buffer size (128 KiB) for the BufferedInputStream that both workers read through.
     */
    private static final int BUFFER_SIZE = 128 * 1024;
    private static final String fieldSeparator ="\t";
    private static final String recordSeparator = "\n";
    /**
     * Hex forms of the signatures, tried in order: the UTF-8 byte order mark first, then the two
     * UTF-16 byte orders.
     */
    private static List unicodeSignatures = StringUtil.toStringVector("EFBBBF,FEFF,FFFE");

    //
    //csv->ex质询任务数据
    //
    public static void convert(String sourceFilePath, String targetFilePath, Integer questionColumnCount, Integer choiceColumnCount, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception
    {
        // The source is opened before the target, so a missing source throws FileNotFoundException
        // before the target file is created or truncated.
        try(FileInputStream fis = new FileInputStream(sourceFilePath);
                FileOutputStream fos = new FileOutputStream(targetFilePath)) {
            convert(fis, fos, questionColumnCount, choiceColumnCount, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
        }
    }

    /**
     * Null column counts make the worker copy question and choice rows whole.
     */
    public static void convert(String sourceFilePath, String targetFilePath, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception
    {
        try(FileInputStream fis = new FileInputStream(sourceFilePath);
                FileOutputStream fos = new FileOutputStream(targetFilePath)) {
            convert(fis, fos, null, null, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
        }
    }

    public static void convert(File sourceFile, File targetFile, Integer questionColumnCount, Integer choiceColumnCount, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception
    {
        // Unlike the path overloads, a missing source file fails here with this message instead of
        // a FileNotFoundException.
        if(!sourceFile.exists())
            throw new Exception("Source file does not exists.");

        try(FileInputStream fis = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(targetFile)) {
            convert(fis, fos, questionColumnCount, choiceColumnCount, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
        }
    }

    public static void convert(File sourceFile, File targetFile, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception
    {
        if(!sourceFile.exists())
            throw new Exception("Source file does not exists.");

        try(FileInputStream fis = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(targetFile)) {
            convert(fis, fos, null, null, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
        }
    }

    public static void convert(InputStream  is, OutputStream os, Integer questionColumnCount, Integer choiceColumnCount, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception {
        // Output uses Global.ENCODING, the same charset readLine decodes with. The writer is not
        // closed, so the caller's stream stays open.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, Global.ENCODING), 8*1024);

        convert(is, writer, questionColumnCount, choiceColumnCount, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
    }

    public static void convert(InputStream  is, OutputStream os, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception {
        convert(is, os, null, null, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
    }

    /**
     * Question worker. Precondition: choiceAnswerIndex must be a valid index in the choice row
     * after any truncation to choiceColumnCount, because that column is removed from it. Example
     * with letter codes and correctValue "Y": the rows "Q1\tCapital?", "\tParis\tY" and
     * "\tRome\tN" are written as "Q1\tCapital?\tA", "\tA\tParis" and "\tB\tRome".
     */
    public static void convert(InputStream is, BufferedWriter writer, Integer questionColumnCount, Integer choiceColumnCount, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception {
        BufferedInputStream bis = null;
        try{
            bis = new BufferedInputStream(is, BUFFER_SIZE);

            //skip  Unicode signatures like FFFE, FEFF
            for(Object object : unicodeSignatures) {
                String unicodeSignature = object.toString();
                byte[] unicodeSignatureData = StringUtil.hexStringToByteArray(unicodeSignature);
                byte[] compareData = new byte[unicodeSignatureData.length];
                // mark(64) lets reset() return to the first byte after reading up to three bytes.
                // Each failed candidate rewinds the stream, so the next candidate is also compared
                // from byte 0. A matching signature stays consumed, and the loop stops.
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
            List question = new ArrayList();
            List choices = new ArrayList();
            // Stays -1 until the first question row, so a choice row that comes before any
            // question is rejected below.
            int choiceIndex = -1;
            // Collects the codes of correct choices for the current question, separated by commas,
            // e.g. "A,C".
            String questionAnswer = "";
            while((row = readLine(bis)) != null) {
                // A row with a non-empty first field starts a question; choice rows leave the
                // first field empty.
                boolean isQuestion = (row.get(0) != null && !row.get(0).equals(""));
                if(isQuestion) {
                    // A question is only written when the next question starts (or at end of
                    // input), because its answer list is complete only then.
                    if(question != null && !question.isEmpty())
                    {
                        //write prev question and its choices
                        question.add(questionAnswer);
                        writeQuestionData(writer, question, choices);
                        question.clear();
                        choices.clear();
                        questionAnswer = "";
                    }

                    if(questionColumnCount == null)
                        question.addAll(row);
                    else
                        question.addAll(row.subList(0, questionColumnCount));
                    // Choice numbering restarts for each question.
                    choiceIndex = 0;
                } else {
                    if(choiceIndex < 0)
                        throw new Exception("Csv question structure is not correct.");
                    String code = null;
                    // Numeric codes run 1, 2, 3, …; letter codes come from getIndexCode: A, B, …
                    if(choiceCodeIsNumeric) {
                        code = String.valueOf(choiceIndex+1);
                    } else {
                        code = getIndexCode(choiceIndex);
                    }

                    List choiceRow = new LinkedList();
                    if(choiceColumnCount == null)
                        choiceRow.addAll(row);
                    else
                        choiceRow.addAll(row.subList(0, choiceColumnCount));

                    // Drops the answer column and puts the code in the second position, e.g. ["",
                    // "Paris", "Y"] with index 2 becomes ["", "A", "Paris"].
                    choiceRow.remove(choiceAnswerIndex);
                    choiceRow.add(1, code);
                    choices.add(choiceRow);
                    
                    // The test reads the original row, so it works after the removal above.
                    // equalsIgnoreCase means "y" also matches "Y". A null correctValue never
                    // matches.
                    if(row.get(choiceAnswerIndex).toString().equalsIgnoreCase(correctValue)) {
                        if(questionAnswer != null && !questionAnswer.equals("")) {
                            questionAnswer = questionAnswer + ",";
                        }
                        questionAnswer = questionAnswer + code;
                    }
                    choiceIndex += 1;
                }
            }

            // Writes the final question, which the loop leaves pending because no further question
            // row follows it.
            if(question != null && !question.isEmpty())
            {
                //write last question and its choices
                question.add(questionAnswer);
                writeQuestionData(writer, question, choices);
            }

            // The writer is only flushed. Only the input stream is closed, in finally. The file
            // overloads close both files they open.
            writer.flush();
        } finally {
            StreamUtil.safeClose(bis);
        }
    }

    public static void convert(InputStream is, BufferedWriter writer, String correctValue, int choiceAnswerIndex, boolean choiceCodeIsNumeric) throws Exception {
        convert(is, writer, null, null, correctValue, choiceAnswerIndex, choiceCodeIsNumeric);
    }

    /**
     * Turns a zero-based index into letters, least significant letter first. Traces: 0 gives "A"
     * and 25 gives "Z". For 26: remainder 0 gives 'A' and value becomes 0; then 'A' again and
     * value becomes -1, so the result is "AA". For 27: 'B', then 'A', giving "BA".
     */
    private static String getIndexCode(int index) {
        StringBuilder result = new StringBuilder();
        int span=26;
        int value = index;
        do{
            int remainder = value%span;
            value=(value/span)-1;
            result.append(String.valueOf((char)(65+remainder)));
        }while (value >= 0);

        return result.toString();
    }

    /**
     * Writes the question line first, then one line per choice, in input order.
     */
    private static void writeQuestionData(BufferedWriter writer, List question, List choices) throws Exception {
        writeLine(writer, question);
        for(int i = 0; i < choices.size(); i++) {
            List choice = (List)choices.get(i);
            writeLine(writer, choice);
        }
    }

    private static void writeLine(BufferedWriter writer, List row) throws Exception 
    {
        for(int i = 0; i < row.size(); i++) {
            if(i!=0) {
                writer.write(fieldSeparator);
            }
            // Every field must be a String; any other type fails this cast.
            String value = (String)row.get(i);
            writer.write(value);
        }
        writer.write(recordSeparator);
    }

    private static List readLine(InputStream is) throws Exception {
        // Returns null at end of input. Otherwise the decoded record is split on tabs into a list
        // of field strings.
        byte[] record = StreamUtil.getDataTerminatedBySymbolOrReachEOF(is, recordSeparator);
        if(record==null)
            return null;

        return StringUtil.toStringVector(new String(record, Global.ENCODING), fieldSeparator);
    }

    //
    //csv源数据转换，将csv中的字符串按照正则做替换操作
    //
    public static void convert(InputStream is, BufferedWriter writer, String regex, String replacement) throws Exception {
        // Regex worker. It skips a leading signature, then rewrites and writes each record in
        // turn, keeping the record boundaries as read.
        BufferedInputStream bis = null;
        try{
            bis = new BufferedInputStream(is, BUFFER_SIZE);

            //skip  Unicode signatures like FFFE, FEFF
            for(Object object : unicodeSignatures) {
                String unicodeSignature = object.toString();
                byte[] unicodeSignatureData = StringUtil.hexStringToByteArray(unicodeSignature);
                byte[] compareData = new byte[unicodeSignatureData.length];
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

            while(true) {
                String content = readLineContent(bis);
                if(content==null)
                    break;

                // CRLF is turned into LF before the caller's regex runs, so patterns only need to
                // handle "\n".
                content = content.replaceAll("\\r\\n", recordSeparator);//convert to unix eol
                // The regex is applied to one record at a time, so it cannot match across records.
                // Because String.replaceAll is used, "$1" and backslashes in the replacement have
                // group and escape meaning.
                content = content.replaceAll(regex, replacement);

                writer.write(content);
            }

            writer.flush();
        } finally {
            StreamUtil.safeClose(bis);
        }
    }

    public static void convert(InputStream  is, OutputStream os, String regex, String replacement) throws Exception {
        // The writer is not closed here, so the stream it wraps is not closed either. The worker
        // flushes it.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, Global.ENCODING), 8*1024);

        convert(is, writer, regex, replacement);
    }

    public static void convert(File sourceFile, File targetFile, String regex, String replacement) throws Exception
    {
        // Existence is checked before the output file is opened, so a missing source leaves the
        // target untouched.
        if(!sourceFile.exists())
            throw new Exception("Source file does not exists.");

        try(FileInputStream fis = new FileInputStream(sourceFile);
                FileOutputStream fos = new FileOutputStream(targetFile)) {
            convert(fis, fos, regex, replacement);
        }
    }

    public static void convert(String sourceFilePath, String targetFilePath, String regex, String replacement) throws Exception
    {
        try(FileInputStream fis = new FileInputStream(sourceFilePath);
                FileOutputStream fos = new FileOutputStream(targetFilePath)) {
            convert(fis, fos, regex, replacement);
        }
    }

    private static String readLineContent(InputStream is) throws Exception {
        // Unlike readLine, the record is kept as one string and not split into fields.
        byte[] record = StreamUtil.getDataTerminatedBySymbolOrReachEOF(is, recordSeparator);
        if(record==null)
            return null;

        return new String(record, Global.ENCODING);
    }
}
