/*
 * One short example of the library, run from the project's root (see the README): converts
 * example/questions.txt, imports it into the shipped database, loads the catalogue, checks two
 * answers, records a vote, exports the quiz to xls and prints it back, and looks up a region.
 */
import com.tellelor.uisp.CsvQuestionConverter;
import com.tellelor.uisp.CsvQuestionImporter;
import com.tellelor.uisp.XlsQuestionExporter;
import com.tellelor.uisp.XlsToCsvConverter;
import com.tellelor.uisp.model.exam.ExChoice;
import com.tellelor.uisp.model.exam.ExQuestion;
import com.tellelor.uisp.model.exam.ExSubject;
import com.tellelor.uisp.model.exam.ExTopic;
import com.tellelor.uisp.model.exam.ExamHelper;
import com.tellelor.uisp.model.region.RegionHelper;
import com.tellelor.wak.mgr.DataSourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class QuizExample {
	public static void main(String[] args) throws Exception {
		// Rows: "T name" starts a topic, "Q type content" a question, "<empty> content Y|N" a choice.
		// The coded rows get choice codes and the question's answer column.
		File coded = File.createTempFile("questions-coded", ".txt");
		CsvQuestionConverter.convert(new File("example/questions.txt"), coded, "Y", 2, false);
		System.out.println("Coded rows:\n" + new String(java.nio.file.Files.readAllBytes(coded.toPath()), "UTF-8"));

		try(Connection cn = DataSourceManager.getInstance().getDataSource().getConnection()) {
			try(PreparedStatement ps = cn.prepareStatement("insert into ex_subject(subject_id, code, name, created) values (?, ?, ?, sysdate)")) {
				ps.setInt(1, 1);
				ps.setString(2, "GEN");
				ps.setString(3, "General knowledge");
				ps.executeUpdate();
			}
			int imported = CsvQuestionImporter.importData("T\t.*\\s*", "Q\t.*\\s*", "\t.*\\s*", cn, coded.getPath(),
					"{call insert into ex_question(question_id, topic_id, type, content, answer, created) values (seq_ex_question.nextval, ?, ?, ?, ?, sysdate) returning question_id into ?}",
					"insert into ex_choice(choice_id, question_id, code, content) values (seq_ex_choice.nextval, ?, ?, ?)",
					Arrays.asList(2, 3, 4), Arrays.asList(2, 3), 1, 2, "example", 1);
			System.out.println("Imported questions: " + imported);

			ExamHelper helper = ExamHelper.getInstance();
			for(ExSubject subject : helper.getExSubjects()) {
				System.out.println("Subject " + subject.getCode() + ": " + subject.getName());
				for(ExTopic topic : subject.getTopics()) {
					System.out.println("  Topic " + topic.getCode() + ": " + topic.getName());
					for(ExQuestion question : topic.getQuestions()) {
						System.out.println("    " + question.getContent() + " (answer " + question.getAnswer() + ")");
						for(ExChoice choice : question.getChoices()) {
							System.out.println("      " + choice.getCode() + ". " + choice.getContent());
						}
					}
				}
			}

			ExQuestion question = helper.getExQuestions().get(0);
			System.out.println("Is A right for '" + question.getContent() + "'? " + question.isCorrectAnswer("A"));
			System.out.println("Is B right for '" + question.getContent() + "'? " + question.isCorrectAnswer("B"));

			question.getChoice("B").recordSelected(cn);
			for(ExChoice choice : question.getChoices()) {
				System.out.println("Votes for " + choice.getCode() + ": " + choice.getSelectedCount() + " (" + choice.getSelectedPercent() + "%)");
			}

			File quiz = File.createTempFile("quiz", ".xls");
			new XlsQuestionExporter().exportQuizData(cn, new HSSFWorkbook(),
					"select q.question_id, q.content, t.topic_id, t.name from ex_question q join ex_topic t on t.topic_id = q.topic_id order by t.topic_id, q.question_id",
					"select code, content from ex_choice where question_id = ? order by code", quiz, Arrays.asList(2), null, null, 3, 4);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			XlsToCsvConverter.convert(new FileInputStream(quiz), text);
			System.out.println("Exported quiz " + quiz + ":\n" + text.toString("UTF-8"));
		}

		System.out.println("Region of 84241234567: " + RegionHelper.getInstance().getRegionName("84241234567", "unknown"));
	}
}
