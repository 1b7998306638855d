/*
 * Caches an exam catalogue in memory: subjects, topics, levels, questions, choices, courses,
 * exams, ExSuggestion rows, exam opinions, exam-question links, choice-question links and
 * applications. Each is read by an SQL query stored under the "Data" child of the helper's config.
 * doReload builds the whole object graph in local lists and maps, wiring parents to children, and
 * assigns the shared fields only after every query has succeeded. Most public getters call the
 * synchronized update() first and then read those fields by list, id or code. Objects from the
 * previous load are reused by id, and getInstance keeps one shared helper.
 */
package com.tellelor.uisp.model.exam;

import com.tellelor.dictionary.DictionaryNode;
import com.tellelor.sql.Database;
import com.tellelor.util.StringUtil;
import com.tellelor.wak.mgr.AbstractWakDbHelper;
import com.tellelor.wak.mgr.AdmHelper;
import com.tellelor.wak.mgr.DataSourceManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

import javax.sql.DataSource;

/**
 * Adds exam-specific loading in doReload to the base DB helper, plus a second, time-based refresh
 * of the active-topic views in update().
 */
public class ExamHelper extends AbstractWakDbHelper {
  /**
   * Epoch milliseconds after which update() recomputes active topics. It starts at 0, so the first
   * update() call always recomputes.
   */
  private long nextActiveTopicReloadTime;
  /**
   * Ten seconds in milliseconds. The trailing l makes the product a long.
   */
  private final long activeTopicExpireDuration = 10 * 1000l;

  /**
   * Passes the data source and application id straight to the base helper. No data is loaded here.
   */
  public ExamHelper(DataSource dataSource, String applicationId) {
    super(dataSource, applicationId);
  }

  /**
   * Recomputes active topics (status 1) from the topics already in memory, without querying the
   * database. Subjects get fresh active lists first. Then the class-wide list and id/code maps are
   * built as new objects and swapped in, so readers holding the old collections keep an unchanged
   * copy.
   */
  private void updateActiveTopic() {
    // Before the first load exSubjects is null. Returning here also leaves the class-wide active
    // views untouched, even if topics are present.
    if (exSubjects == null || exSubjects.isEmpty()) {
      return;
    }

    for (ExSubject subject : exSubjects) {
      List<ExTopic> localActiveTopics = new ArrayList<>();

      for (ExTopic topic : subject.getTopics()) {
        // Only status 1 counts as active; any other value, including 0, is skipped.
        if (topic.getStatus().intValue() != 1) {
          continue;
        }
        localActiveTopics.add(topic);
      }

      subject.setActiveTopics(localActiveTopics);
    }

    // The class-wide list is rebuilt from exTopics, not from the per-subject lists, so a topic
    // whose subject is not in exSubjects is still included.
    List<ExTopic> localActiveExTopics = new ArrayList<>();
    for (ExTopic topic : exTopics) {
      if (topic.getStatus().intValue() != 1) {
        continue;
      }
      localActiveExTopics.add(topic);
    }

    // When two active topics share a code or id, the later one in exTopics wins in that map, while
    // the list keeps both.
    Map<Integer, ExTopic> localActiveExTopicsById = new HashMap<>();
    Map<String, ExTopic> localActiveExTopicsByCode = new HashMap<>();
    for (ExTopic localExTopic : localActiveExTopics) {
      localActiveExTopicsById.put(localExTopic.getId(), localExTopic);
      localActiveExTopicsByCode.put(localExTopic.getCode(), localExTopic);
    }

    // Assigned only after they are fully built, replacing the previous collections rather than
    // mutating them.
    this.activeExTopics = localActiveExTopics;
    this.activeExTopicsByCode = localActiveExTopicsByCode;
    this.activeExTopicsById = localActiveExTopicsById;
  }

  /**
   * Runs the base update, then recomputes active topics if the deadline has passed and pushes the
   * deadline 10 s ahead. Example: a call at t=1,000,000 ms recomputes and sets the deadline to
   * 1,010,000. Calls up to and including that instant skip the recompute (strict less-than), and
   * the first later call runs it again.
   */
  @Override
  public synchronized void update() throws Exception {
    // Runs first, so if it throws, the active-topic recompute is not attempted and the deadline
    // stays unchanged.
    super.update();
    long currentTime = System.currentTimeMillis();
    if (this.nextActiveTopicReloadTime < currentTime) {
      this.updateActiveTopic();
      this.nextActiveTopicReloadTime = currentTime + this.activeTopicExpireDuration;
    }
  }

  /**
   * Reloads every entity through the queries under the config's "Data" node, using one Statement.
   * Dependencies fix the build order: subjects before topics, topics and levels before questions,
   * questions before choices, suggestions and links, and topics before courses before exams.
   * Everything is built into locals. If any query or lookup throws, the method exits before the
   * field assignments, and the fields keep pointing at the previous collections.
   */
  protected void doReload(Connection cn) throws Exception {
    // Each entity's SQL text is read from this node by a fixed key name, such as "ExSubject" or
    // "ExTopic".
    DictionaryNode dataNode = this.getConfig().getChild("Data");
    Statement stmt = null;

    try {
      // One Statement serves every query below. Each builder closes its ResultSet before the next
      // executeQuery on the same Statement.
      stmt = cn.createStatement();
      // Subjects come first because buildExTopics resolves each topic's subject from the map built
      // from this list.
      List<ExSubject> localExSubjects = this.buildExSubjects(stmt, dataNode.getString("ExSubject"));
      Map<Integer, ExSubject> localExSubjectsById = new HashMap<>();
      Map<String, ExSubject> localExSubjectsByCode = new HashMap<>();

      // If two rows share an id or code, the later subject wins in that map, while the list keeps
      // both.
      for (ExSubject localExSubject : localExSubjects) {
        localExSubjectsById.put(localExSubject.getId(), localExSubject);
        localExSubjectsByCode.put(localExSubject.getCode(), localExSubject);
      }

      List<ExTopic> localExTopics = this.buildExTopics(stmt, dataNode.getString("ExTopic"),
              localExSubjectsById);
      // Active topics (status 1) are collected in the same pass as the full maps, matching what
      // updateActiveTopic later recomputes.
      List<ExTopic> localActiveExTopics = new ArrayList<>();

      Map<Integer, ExTopic> localExTopicsById = new HashMap<>();
      Map<String, ExTopic> localExTopicsByCode = new HashMap<>();
      Map<Integer, ExTopic> localActiveExTopicsById = new HashMap<>();
      Map<String, ExTopic> localActiveExTopicsByCode = new HashMap<>();

      for (ExTopic localExTopic : localExTopics) {
        localExTopicsById.put(localExTopic.getId(), localExTopic);
        localExTopicsByCode.put(localExTopic.getCode(), localExTopic);

        if (localExTopic.getStatus().intValue() == 1) {
          localActiveExTopics.add(localExTopic);
          localActiveExTopicsById.put(localExTopic.getId(), localExTopic);
          localActiveExTopicsByCode.put(localExTopic.getCode(), localExTopic);
        }
      }

      // Levels depend on nothing else. They must exist before questions, which look up their level
      // by id.
      List<ExLevel> localExLevels = this.buildExLevels(stmt, dataNode.getString("ExLevel"));
      Map<String, ExLevel> localExLevelsByCode = new HashMap<>();
      Map<Integer, ExLevel> localExLevelsById = new HashMap<>();

      for (ExLevel localExLevel : localExLevels) {
        localExLevelsById.put(localExLevel.getId(), localExLevel);
        localExLevelsByCode.put(localExLevel.getCode(), localExLevel);
      }

      // Needs both the topic and level maps. buildExQuestions also copies each question's subject
      // from its topic, so topics must already carry their subjects.
      List<ExQuestion> localExQuestions = this.buildExQuestions(stmt, dataNode.getString("ExQuestion"),
              localExTopicsById, localExLevelsById);
      Map<Long, ExQuestion> localExQuestionsById = new HashMap<>();

      for (ExQuestion localExQuestion : localExQuestions) {
        localExQuestionsById.put(localExQuestion.getId(), localExQuestion);
      }

      // Besides returning the choices, this attaches each question's choice list through
      // setChoices.
      List<ExChoice> localExChoices = this.buildExChoices(stmt, dataNode.getString("ExChoice"),
              localExQuestionsById);
      Map<Long, ExChoice> localExChoicesById = new HashMap<>();
      Map<String, ExChoice> localExChoicesByCode = new HashMap<>();

      for (ExChoice localExChoice : localExChoices) {
        localExChoicesById.put(localExChoice.getId(), localExChoice);
        localExChoicesByCode.put(localExChoice.getCode(), localExChoice);
      }

      // Courses are linked to topics, and each loaded topic receives a fresh course list.
      List<ExCourse> localExCourses = this.buildExCourses(stmt, dataNode.getString("ExCourse"),
              localExTopicsById);
      Map<Integer, ExCourse> localExCoursesById = new HashMap<>();
      Map<String, ExCourse> localExCoursesByCode = new HashMap<>();

      for (ExCourse localExCourse : localExCourses) {
        localExCoursesById.put(localExCourse.getId(), localExCourse);
        localExCoursesByCode.put(localExCourse.getCode(), localExCourse);
      }

      // Exams resolve their course from this load's course map, and each course gets its exam
      // list.
      List<ExExam> localExExams = this.buildExExams(stmt, dataNode.getString("ExExam"),
              localExCoursesById);
      Map<Long, ExExam> localExExamsById = new HashMap<>();
      Map<String, ExExam> localExExamsByCode = new HashMap<>();

      for (ExExam localExExam : localExExams) {
        localExExamsById.put(localExExam.getId(), localExExam);
        localExExamsByCode.put(localExExam.getCode(), localExExam);
      }

      // Keyed by question: every loaded question gets a new ExSuggestion list, empty when no row
      // names it.
      List<ExSuggestion> localExSuggestions = this.buildExSuggestions(stmt, dataNode.getString("ExSuggestion"),
              localExQuestionsById);
      Map<Long, ExSuggestion> localExSuggestionsById = new HashMap<>();

      for (ExSuggestion localExSuggestion : localExSuggestions) {
        localExSuggestionsById.put(localExSuggestion.getId(), localExSuggestion);
      }

      // Opinions are attached to their exams inside the builder through setOpinions.
      this.buildExExamOpinions(stmt, dataNode.getString("ExExamOpinion"), localExExamsById);
      // Needs both exams and questions. Consecutive rows of the same exam are chained with
      // previous/next inside the builder.
      List<ExExamQuestion> localExExamQuestions = this.buildExExamQuestions(stmt,
              dataNode.getString("ExExamQuestion"), localExExamsById, localExQuestionsById);
      Map<Long, ExExamQuestion> localExExamQuestionById = new HashMap<>();

      for (ExExamQuestion localExExamQuestion : localExExamQuestions) {
        localExExamQuestionById.put(localExExamQuestion.getId(), localExExamQuestion);
      }

      // Gives every loaded choice a new question list from the choice/question pair query.
      this.buildExChoiceQuestions(stmt, dataNode.getString("ExChoiceQuestion"), localExChoicesById,
              localExQuestionsById);

      // Per-subject topic lists are rebuilt from scratch each reload, replacing whatever lists a
      // reused subject held from the previous load.
      Map<ExSubject, List<ExTopic>> exTopicsByExSubject = new HashMap<>();
      Map<ExSubject, List<ExTopic>> activeExTopicsByExSubject = new HashMap<>();

      for (ExSubject exSubject : localExSubjectsById.values()) {
        exTopicsByExSubject.put(exSubject, new LinkedList<>());
        activeExTopicsByExSubject.put(exSubject, new LinkedList<>());
        // Exam lists are reset before the loop below appends to them, so exams do not pile up on a
        // subject reused across reloads.
        exSubject.setExams(new LinkedList<>());
      }

      // A subject's exams are those whose course's topic belongs to it.
      for (ExExam exam : localExExams) {
        // An exam with no course, or whose course has no topic, is left out of every subject's
        // exam list.
        if (exam.getCourse() != null && exam.getCourse().getTopic() != null) {
          exam.getCourse().getTopic().getSubject().getExams().add(exam);
        }
      }

      // Within a subject, topic order follows the row order of the topic query.
      for (ExTopic topic : localExTopics) {
        exTopicsByExSubject.get(topic.getSubject()).add(topic);

        // Same status-1 rule as updateActiveTopic, so both paths produce the same per-subject
        // active lists.
        if (topic.getStatus().intValue() == 1) {
          activeExTopicsByExSubject.get(topic.getSubject()).add(topic);
        }
      }

      for (Entry<ExSubject, List<ExTopic>> entry : exTopicsByExSubject.entrySet()) {
        entry.getKey().setTopics(entry.getValue());
      }

      for (Entry<ExSubject, List<ExTopic>> entry : activeExTopicsByExSubject.entrySet()) {
        entry.getKey().setActiveTopics(entry.getValue());
      }

      // Every loaded subject and topic gets a list, so a subject or topic with no questions ends
      // up with an empty list, not a stale one.
      Map<ExSubject, List<ExQuestion>> exQuestionsByExSubject = new HashMap<>();
      Map<ExTopic, List<ExQuestion>> exQuestionsByExTopic = new HashMap<>();

      for (ExSubject exSubject : localExSubjectsById.values()) {
        exQuestionsByExSubject.put(exSubject, new LinkedList<>());
      }

      for (ExTopic exTopic : localExTopicsById.values()) {
        exQuestionsByExTopic.put(exTopic, new LinkedList<>());
      }

      // Each question goes into both its subject's list and its topic's list. The subject is the
      // one buildExQuestions copied from the topic, so the two groupings agree.
      for (ExQuestion question : localExQuestions) {
        exQuestionsByExSubject.get(question.getSubject()).add(question);
        exQuestionsByExTopic.get(question.getTopic()).add(question);
      }

      for (Entry<ExSubject, List<ExQuestion>> entry : exQuestionsByExSubject.entrySet()) {
        entry.getKey().setQuestions(entry.getValue());
      }

      for (Entry<ExTopic, List<ExQuestion>> entry : exQuestionsByExTopic.entrySet()) {
        ExTopic topic = entry.getKey();
        topic.setQuestions(entry.getValue());
        // Runs after setQuestions on every topic, including topics whose question list is empty.
        topic.buildQuestionsByLevel();
      }

      // Applications do not reference any exam entity and only need their own id and code maps.
      List<Application> localApps = this.buildApps(stmt, dataNode.getString("Application"));
      Map<Integer, Application> localAppsById = new HashMap<>();
      for (Application localApp : localApps) {
        localAppsById.put(localApp.getId(), localApp);
      }

      Map<String, Application> localAppsByCode = new HashMap<>();
      for (Application localApp : localApps) {
        localAppsByCode.put(localApp.getCode(), localApp);
      }

      // Only field assignments follow, so the new data is published only once every query above
      // has succeeded.
      this.exSubjects = localExSubjects;
      this.exSubjectsById = localExSubjectsById;
      this.exSubjectsByCode = localExSubjectsByCode;
      this.exTopics = localExTopics;
      this.exTopicsById = localExTopicsById;
      this.exTopicsByCode = localExTopicsByCode;
      this.activeExTopics = localActiveExTopics;
      this.activeExTopicsById = localActiveExTopicsById;
      this.activeExTopicsByCode = localActiveExTopicsByCode;
      this.exLevels = localExLevels;
      this.exLevelsById = localExLevelsById;
      this.exLevelsByCode = localExLevelsByCode;
      this.exQuestions = localExQuestions;
      this.exQuestionsById = localExQuestionsById;
      this.exChoices = localExChoices;
      this.exChoicesById = localExChoicesById;
      this.exChoicesByCode = localExChoicesByCode;
      this.exCourses = localExCourses;
      this.exCourseById = localExCoursesById;
      this.exCourseByCode = localExCoursesByCode;
      this.exExams = localExExams;
      this.exExamsById = localExExamsById;
      this.exExamQuestions = localExExamQuestions;
      this.exExamQuestionById = localExExamQuestionById;
      this.exExamsByCode = localExExamsByCode;
      this.exSuggestions = localExSuggestions;
      this.exSuggestionsById = localExSuggestionsById;
      this.apps = localApps;
      this.appsByCode = localAppsByCode;
      this.appsById = localAppsById;
    } finally {
      // Closes the shared Statement whether the reload succeeds or throws.
      Database.closeObject(stmt);
    }
  }

  /**
   * Reads choice_id/question_id pairs and gives every loaded choice a fresh question list, empty
   * when no row names that choice. A row whose choice or question was not loaded this round is
   * skipped rather than failing the reload.
   */
  private void buildExChoiceQuestions(Statement stmt, String sql,
          Map<Long, ExChoice> localExChoicesById, Map<Long, ExQuestion> localExQuestionsById)
          throws Exception {
    Map<ExChoice, List<ExQuestion>> exQuestionsByExChoice = new HashMap<>();

    for (ExChoice exChoice : localExChoicesById.values()) {
      exQuestionsByExChoice.put(exChoice, new LinkedList<>());
    }

    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        long choiceId = rs.getLong("choice_id");
        ExChoice choice = localExChoicesById.get(choiceId);
        if (choice == null) {
          continue;
        }

        long questionId = rs.getLong("question_id");
        ExQuestion question = localExQuestionsById.get(questionId);
        if (question == null) {
          continue;
        }
        exQuestionsByExChoice.get(choice).add(question);
      }
    } finally {
      Database.closeObject(rs);
    }

    // Runs after the result set is closed. Every choice, matched or not, has its question list
    // replaced.
    for (Entry<ExChoice, List<ExQuestion>> entry : exQuestionsByExChoice.entrySet()) {
      entry.getKey().setQuestions(entry.getValue());
    }
  }

  /**
   * Builds choices, reusing the object from the previous load with the same id, and attaches each
   * to its question. It also derives how often each choice was picked from two counts in the same
   * row.
   */
  private List<ExChoice> buildExChoices(Statement stmt, String sql,
          Map<Long, ExQuestion> localExQuestionsById) throws Exception {
    Map<ExQuestion, List<ExChoice>> exChoicesByExQuestion = new HashMap<>();
    for (ExQuestion exQuestion : localExQuestionsById.values()) {
      exChoicesByExQuestion.put(exQuestion, new LinkedList<>());
    }

    List<ExChoice> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        long id = rs.getLong("choice_id");
        ExChoice object = null;
        // exChoicesById is null until the first successful load, so on that load every choice is
        // created new.
        if (this.exChoicesById != null) {
          object = this.exChoicesById.get(id);
        }
        if (object == null) {
          object = new ExChoice();
          object.setId(id);
        }
        // Resolved from this load's question map, so the choice points at the new question object.
        object.setQuestion(localExQuestionsById.get(rs.getLong("question_id")));
        exChoicesByExQuestion.get(object.getQuestion()).add(object);
        object.setCode(rs.getString("code"));
        object.setContent(rs.getString("content"));
        object.setScore(rs.getInt("score"));

        // The count is stored as read; the percentage below is derived from it and
        // total_selected_count.
        int selectedCount = rs.getInt("selected_count");
        object.setSelectedCount(selectedCount);

        float selectedPercent;
        int totalSelectedCount = rs.getInt("total_selected_count");

        // A total below 1 gives 0 instead of dividing by zero. Example: selected 3 of a total of
        // 12 gives 3 / 12.0 × 100 = 25.0. With a total of 0 the result is 0.0, whatever
        // selected_count is.
        if (totalSelectedCount < 1) {
          selectedPercent = 0.0f;
        } else {
          // The cast makes the division floating point. Integer division would yield 0 whenever
          // selected_count is below the total.
          selectedPercent = selectedCount / (float) totalSelectedCount * 100.0f;
        }

        object.setSelectedPercent(selectedPercent);

        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    // Every question loaded this round gets a new choice list, empty when none of its choices were
    // read.
    for (Entry<ExQuestion, List<ExChoice>> entry : exChoicesByExQuestion.entrySet()) {
      entry.getKey().setChoices(entry.getValue());
    }

    return list;
  }

  /**
   * @return exChoice
   * @throws Exception if db error or any error occurs
   */
  public List<ExChoice> getExChoices() throws Exception {
    this.update();
    return this.exChoices;
  }

  /**
   * @param id id to filter
   * @return exChoice
   * @throws Exception if db error or any error occurs
   */
  public ExChoice getExChoice(long id) throws Exception {
    this.update();
    return this.exChoicesById.get(id);
  }

  /**
   * @param code code to filter
   * @return exChoice
   * @throws Exception if db error or any error occurs
   */
  public ExChoice getExChoice(String code) throws Exception {
    this.update();
    return this.exChoicesByCode.get(code);
  }

  /**
   * Builds courses, reusing objects by course_id. Each course is linked to its topic when topic_id
   * matches a loaded topic, and every loaded topic gets a fresh course list.
   */
  private List<ExCourse> buildExCourses(Statement stmt, String sql,
          Map<Integer, ExTopic> localExTopicsById) throws Exception {
    Map<ExTopic, List<ExCourse>> coursesByTopic = new HashMap<>();

    for (ExTopic topic : localExTopicsById.values()) {
      coursesByTopic.put(topic, new LinkedList<>());
    }

    List<ExCourse> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        int id = rs.getInt("course_id");
        ExCourse object = null;
        // Null before the first load, when every course is created new.
        if (this.exCourseById != null) {
          object = this.exCourseById.get(id);
        }
        if (object == null) {
          object = new ExCourse();
          object.setId(id);
        }
        object.setTopic(localExTopicsById.get(rs.getInt("topic_id")));

        // A course whose topic_id matches no loaded topic keeps a null topic and appears only in
        // the returned list.
        if (object.getTopic() != null) {
          coursesByTopic.get(object.getTopic()).add(object);
        }

        object.setCode(rs.getString("code"));
        object.setName(rs.getString("name"));
        object.setStatus(rs.getInt("status"));
        object.setDescription(rs.getString("description"));
        object.setOrd(rs.getInt("ord"));
        object.setEffectFrom(rs.getTimestamp("effect_from"));
        object.setEffectUntil(rs.getTimestamp("effect_until"));
        object.setCreated(rs.getTimestamp("created"));
        object.setCreator(rs.getString("creator"));
        object.setModified(rs.getTimestamp("modified"));
        object.setModifier(rs.getString("modifier"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    // Topics with no courses in this load still get an empty list, replacing any list they held
    // before.
    for (Entry<ExTopic, List<ExCourse>> entry : coursesByTopic.entrySet()) {
      entry.getKey().setCourses(entry.getValue());
    }

    return list;
  }

  /**
   * @return exCourse
   * @throws Exception if db error or any error occurs
   */
  public List<ExCourse> getExCourses() throws Exception {
    this.update();
    return this.exCourses;
  }

  /**
   * @param id id to filter
   * @return exCourse
   * @throws Exception if db error or any error occurs
   */
  public ExCourse getExCourse(int id) throws Exception {
    this.update();
    return this.exCourseById.get(id);
  }

  /**
   * @param code code to filter
   * @return exCourse
   * @throws Exception if db error or any error occurs
   */
  public ExCourse getExCourse(String code) throws Exception {
    this.update();
    return this.exCourseByCode.get(code);
  }

  /**
   * Builds exams, reusing objects by exam_id. Each exam is linked to its course when course_id
   * matches, and every loaded course gets a fresh exam list.
   */
  private List<ExExam> buildExExams(Statement stmt, String sql,
          Map<Integer, ExCourse> localExCourseById) throws Exception {
    Map<ExCourse, List<ExExam>> exExamsByExCourse = new HashMap<>();

    for (ExCourse exCourse : localExCourseById.values()) {
      exExamsByExCourse.put(exCourse, new LinkedList<>());
    }

    List<ExExam> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        long id = rs.getLong("exam_id");
        ExExam object = null;
        if (this.exExamsById != null) {
          object = this.exExamsById.get(id);
        }
        if (object == null) {
          object = new ExExam();
          object.setId(id);
        }
        object.setCourse(localExCourseById.get(rs.getInt("course_id")));

        // An exam with an unknown course_id keeps a null course. It is not added to any course,
        // and doReload also leaves it out of subject lists.
        if (object.getCourse() != null) {
          exExamsByExCourse.get(object.getCourse()).add(object);
        }

        object.setCode(rs.getString("code"));
        object.setName(rs.getString("name"));
        object.setStatus(rs.getInt("status"));
        object.setDescription(rs.getString("description"));
        object.setDuration(rs.getInt("duration"));
        object.setEffectFrom(rs.getTimestamp("effect_from"));
        object.setEffectUntil(rs.getTimestamp("effect_until"));
        object.setOrd(rs.getInt("ord"));
        object.setCreated(rs.getTimestamp("created"));
        object.setCreator(rs.getString("creator"));
        object.setModified(rs.getTimestamp("modified"));
        object.setModifier(rs.getString("modifier"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    for (Entry<ExCourse, List<ExExam>> entry : exExamsByExCourse.entrySet()) {
      entry.getKey().setExams(entry.getValue());
    }

    return list;
  }

  /**
   * @return exExam
   * @throws Exception if db error or any error occurs
   */
  public List<ExExam> getExExams() throws Exception {
    this.update();
    return this.exExams;
  }

  /**
   * @param id id to filter
   * @return exExam
   * @throws Exception if db error or any error occurs
   */
  public ExExam getExExam(long id) throws Exception {
    this.update();
    return this.exExamsById.get(id);
  }

  /**
   * @param code code to filter
   * @return exExam
   * @throws Exception if db error or any error occurs
   */
  public ExExam getExExam(String code) throws Exception {
    this.update();
    return this.exExamsByCode.get(code);
  }

  /**
   * @return the exChoicesById
   */
  public Map<Long, ExChoice> getExChoicesById() {
    // Unlike getExChoice, this map getter and those below it read the field without calling
    // update() first, so they return null until the first load has completed.
    return exChoicesById;
  }

  /**
   * @return the exChoicesByCode
   */
  public Map<String, ExChoice> getExChoicesByCode() {
    return exChoicesByCode;
  }

  /**
   * @return the exExamsById
   */
  public Map<Long, ExExam> getExExamsById() {
    return exExamsById;
  }

  /**
   * @return the exExamsByCode
   */
  public Map<String, ExExam> getExExamsByCode() {
    return exExamsByCode;
  }

  /**
   * @return the exLevelsById
   */
  public Map<Integer, ExLevel> getExLevelsById() {
    return exLevelsById;
  }

  /**
   * @return the exLevelsByCode
   */
  public Map<String, ExLevel> getExLevelsByCode() {
    return exLevelsByCode;
  }

  /**
   * @return the exSubjectsById
   */
  public Map<Integer, ExSubject> getExSubjectsById() {
    return exSubjectsById;
  }

  /**
   * @return the exSubjectsByCode
   */
  public Map<String, ExSubject> getExSubjectsByCode() {
    return exSubjectsByCode;
  }

  /**
   * @return the exTopicsById
   */
  public Map<Integer, ExTopic> getExTopicsById() {
    return exTopicsById;
  }

  /**
   * @return the exTopicsByCode
   */
  public Map<String, ExTopic> getExTopicsByCode() {
    return exTopicsByCode;
  }

  /**
   * Builds ExSuggestion objects, reusing them by ex_suggestion_id and linking each to its
   * question. Every loaded question gets a new list.
   */
  private List<ExSuggestion> buildExSuggestions(Statement stmt, String sql,
          Map<Long, ExQuestion> localExQuestionById) throws Exception {
    Map<ExQuestion, List<ExSuggestion>> exSuggestionsByExQuestion = new HashMap<>();

    for (ExQuestion exQuestion : localExQuestionById.values()) {
      exSuggestionsByExQuestion.put(exQuestion, new LinkedList<>());
    }

    List<ExSuggestion> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        long id = rs.getLong("ex_suggestion_id");
        ExSuggestion object = null;
        if (this.exSuggestionsById != null) {
          object = this.exSuggestionsById.get(id);
        }
        if (object == null) {
          object = new ExSuggestion();
          object.setId(id);
        }
        object.setQuestion(localExQuestionById.get(rs.getLong("question_id")));

        // A row whose question_id is not loaded keeps a null question and is kept only in the
        // returned list.
        if (object.getQuestion() != null) {
          exSuggestionsByExQuestion.get(object.getQuestion()).add(object);
        }

        object.setImg(rs.getString("img"));
        object.setContent(rs.getString("content"));
        object.setOrd(rs.getInt("ord"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    for (Entry<ExQuestion, List<ExSuggestion>> entry : exSuggestionsByExQuestion.entrySet()) {
      entry.getKey().setExSuggestions(entry.getValue());
    }

    return list;
  }

  /**
   * @return exSuggestion
   * @throws Exception if db error or any error occurs
   */
  public List<ExSuggestion> getExSuggestions() throws Exception {
    this.update();
    return this.exSuggestions;
  }

  /**
   * @param id id to filter
   * @return exSuggestion
   * @throws Exception if db error or any error occurs
   */
  public ExSuggestion getExSuggestion(long id) throws Exception {
    this.update();
    return this.exSuggestionsById.get(id);
  }

  /**
   * Creates a new link object for every row (none are reused) and attaches it to both its exam and
   * its question. Consecutive rows of the same exam are chained with previous/next, so the query
   * has to return each exam's rows together and in the wanted order.
   */
  private List<ExExamQuestion> buildExExamQuestions(Statement stmt, String sql,
          Map<Long, ExExam> localExExamsById, Map<Long, ExQuestion> localExQuestionsById)
          throws Exception {
    Map<ExQuestion, List<ExExamQuestion>> exExamQuestionsByExQuestion = new HashMap<>();

    for (ExQuestion exQuestion : localExQuestionsById.values()) {
      exExamQuestionsByExQuestion.put(exQuestion, new LinkedList<>());
    }

    Map<ExExam, List<ExExamQuestion>> exExamQuestionsByExExam = new HashMap<>();
    for (ExExam exExam : localExExamsById.values()) {
      exExamQuestionsByExExam.put(exExam, new LinkedList<>());
    }

    List<ExExamQuestion> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      // Holds the row read just before the current one, across exam boundaries.
      ExExamQuestion previous = null;

      while (rs.next()) {
        ExExamQuestion object = new ExExamQuestion();
        object.setId(rs.getLong("exam_question_id"));
        object.setExam(localExExamsById.get(rs.getLong("exam_id")));
        object.setQuestion(localExQuestionsById.get(rs.getLong("question_id")));
        object.setScore(rs.getInt("score"));
        object.setOrd(rs.getInt("ord"));

        // Example: rows (exam A, q1), (A, q2), (B, q3) link q1 and q2 both ways, while q3 starts a
        // new chain because its exam differs. Objects.equals also treats two null exams as equal.
        if (previous != null && Objects.equals(previous.getExam(), object.getExam())) {
          object.setPrevious(previous);
          previous.setNext(object);
        }

        // Updated on every row, so a change of exam breaks the chain at that point.
        previous = object;
        list.add(object);
        exExamQuestionsByExExam.get(object.getExam()).add(object);
        exExamQuestionsByExQuestion.get(object.getQuestion()).add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    // Questions get the list of exam links they appear in; exams get their ordered exam-question
    // list.
    for (Entry<ExQuestion, List<ExExamQuestion>> entry : exExamQuestionsByExQuestion.entrySet()) {
      entry.getKey().setExams(entry.getValue());
    }

    for (Entry<ExExam, List<ExExamQuestion>> entry : exExamQuestionsByExExam.entrySet()) {
      entry.getKey().setExamQuestions(entry.getValue());
    }

    return list;
  }

  /**
   * @return exExamQuestion
   * @throws Exception if db error or any error occurs
   */
  public List<ExExamQuestion> getExExamQuestions() throws Exception {
    this.update();
    return this.exExamQuestions;
  }

  /**
   * @param id id to filter
   * @return exExamQuestion
   * @throws Exception if db error or any error occurs
   */
  public ExExamQuestion getExExamQuestion(long id) throws Exception {
    this.update();
    return this.exExamQuestionById.get(id);
  }

  /**
   * Creates new opinion objects on each reload, each holding score_from, score_to and content.
   * Every loaded exam's opinion list is replaced, and exams without rows get an empty list.
   */
  private List<ExExamOpinion> buildExExamOpinions(Statement stmt, String sql,
          Map<Long, ExExam> localExExamsById) throws Exception {
    Map<ExExam, List<ExExamOpinion>> exExamOpinionsByExExam = new HashMap<>();

    for (ExExam exExam : localExExamsById.values()) {
      exExamOpinionsByExExam.put(exExam, new LinkedList<>());
    }

    List<ExExamOpinion> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        ExExamOpinion object = new ExExamOpinion();
        object.setExam(localExExamsById.get(rs.getLong("exam_id")));
        exExamOpinionsByExExam.get(object.getExam()).add(object);
        object.setScoreFrom(rs.getInt("score_from"));
        object.setScoreTo(rs.getInt("score_to"));
        object.setContent(rs.getString("content"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    for (Entry<ExExam, List<ExExamOpinion>> entry : exExamOpinionsByExExam.entrySet()) {
      entry.getKey().setOpinions(entry.getValue());
    }

    return list;
  }

  /**
   * Reuses levels by level_id and fills their own columns only. No links to other entities are
   * made here.
   */
  private List<ExLevel> buildExLevels(Statement stmt, String sql) throws Exception {
    List<ExLevel> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        int id = rs.getInt("level_id");
        ExLevel object = null;
        if (this.exLevelsById != null) {
          object = this.exLevelsById.get(id);
        }
        if (object == null) {
          object = new ExLevel();
          object.setId(id);
        }
        object.setCode(rs.getString("code"));
        object.setName(rs.getString("name"));
        object.setCreated(rs.getTimestamp("created"));
        object.setCreator(rs.getString("creator"));
        object.setModified(rs.getTimestamp("modified"));
        object.setModifier(rs.getString("modifier"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }
    // Row order is kept, so getExLevels lists levels in query order.
    return list;
  }

  /**
   * @return exLevel
   * @throws Exception if db error or any error occurs
   */
  public List<ExLevel> getExLevels() throws Exception {
    this.update();
    return this.exLevels;
  }

  /**
   * @param id id to filter
   * @return exLevel
   * @throws Exception if db error or any error occurs
   */
  public ExLevel getExLevel(int id) throws Exception {
    this.update();
    return this.exLevelsById.get(id);
  }

  /**
   * @param code code to filter
   * @return exLevel
   * @throws Exception if db error or any error occurs
   */
  public ExLevel getExLevel(String code) throws Exception {
    this.update();
    return this.exLevelsByCode.get(code);
  }

  /**
   * Reuses questions by question_id and resolves topic and level from this load's maps. A
   * question's subject is always set to its topic's subject.
   */
  private List<ExQuestion> buildExQuestions(Statement stmt, String sql,
          Map<Integer, ExTopic> localExTopicsById, Map<Integer, ExLevel> localExLevelsById)
          throws Exception {
    List<ExQuestion> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        long id = rs.getLong("question_id");
        ExQuestion object = null;
        if (this.exQuestionsById != null) {
          object = this.exQuestionsById.get(id);
        }
        if (object == null) {
          object = new ExQuestion();
          object.setId(id);
        }
        // The topic must be among those loaded this round, because its subject is read on the next
        // line.
        ExTopic topic = localExTopicsById.get(rs.getInt("topic_id"));
        object.setTopic(topic);
        object.setSubject(topic.getSubject());

        // An unknown level_id leaves the level null; no check is made here.
        object.setLevel(localExLevelsById.get(rs.getInt("level_id")));
        object.setType(rs.getInt("type"));
        object.setQuestionType(rs.getInt("question_type"));
        object.setPlacement(rs.getInt("placement"));
        object.setContent(rs.getString("content"));
        object.setExplain(rs.getString("explain"));
        object.setSuggestion(rs.getString("suggestion"));
        object.setImg(rs.getString("img"));
        object.setAnswer(rs.getString("answer"));
        object.setSimilarity(rs.getDouble("similarity"));
        object.setScore(rs.getInt("score"));
        object.setCreated(rs.getTimestamp("created"));
        object.setCreator(rs.getString("creator"));
        object.setModified(rs.getTimestamp("modified"));
        object.setModifier(rs.getString("modifier"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }
    return list;
  }

  /**
   * @return exQuestion
   * @throws Exception if db error or any error occurs
   */
  public List<ExQuestion> getExQuestions() throws Exception {
    this.update();
    return this.exQuestions;
  }

  /**
   * @param id id to filter
   * @return exQuestion
   * @throws Exception if db error or any error occurs
   */
  public ExQuestion getExQuestion(long id) throws Exception {
    this.update();
    return this.exQuestionsById.get(id);
  }

  /**
   * @return exQuestion
   * @throws Exception if db error or any error occurs
   */
  public Map<Long, ExQuestion> getExQuestionsById() throws Exception {
    // Unlike the other map getters, this one calls update() before returning the map.
    this.update();
    return this.exQuestionsById;
  }

  /**
   * Reuses subjects by subject_id and fills their own columns. Topic, exam and question lists are
   * attached later in doReload.
   */
  private List<ExSubject> buildExSubjects(Statement stmt, String sql) throws Exception {
    List<ExSubject> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        int id = rs.getInt("subject_id");
        ExSubject object = null;
        if (this.exSubjectsById != null) {
          object = this.exSubjectsById.get(id);
        }
        if (object == null) {
          object = new ExSubject();
          object.setId(id);
        }
        object.setCode(rs.getString("code"));
        object.setName(rs.getString("name"));
        object.setCreated(rs.getTimestamp("created"));
        object.setCreator(rs.getString("creator"));
        object.setModified(rs.getTimestamp("modified"));
        object.setModifier(rs.getString("modifier"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }
    return list;
  }

  /**
   * @return exSubject
   * @throws Exception if db error or any error occurs
   */
  public List<ExSubject> getExSubjects() throws Exception {
    this.update();
    return this.exSubjects;
  }

  /**
   * @param id id to filter
   * @return exSubject
   * @throws Exception if db error or any error occurs
   */
  public ExSubject getExSubject(int id) throws Exception {
    this.update();
    return this.exSubjectsById.get(id);
  }

  /**
   * @param code code to filter
   * @return exSubject
   * @throws Exception if db error or any error occurs
   */
  public ExSubject getExSubject(String code) throws Exception {
    this.update();
    return this.exSubjectsByCode.get(code);
  }

  /**
   * Reads topics by column position in this order: id, subject id, code, aliases, name, avatar,
   * link, bonus, status and the audit columns, plus PARENT_ID by name. Children are linked to
   * parents only after all rows are read. Unlike the other builders, it puts new topics and parent
   * placeholders directly into the exTopicsById field, which the field initializer keeps non-null.
   */
  private List<ExTopic> buildExTopics(Statement stmt, String sql,
          Map<Integer, ExSubject> exSubjectsById) throws Exception {
    List<ExTopic> list = new ArrayList<>();
    ResultSet rs = null;

    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        int id = rs.getInt(1);
        ExTopic object = null;
        if (this.exTopicsById != null) {
          object = this.exTopicsById.get(id);
        }
        // An id first seen as another topic's parent already has a placeholder in the map, and
        // that placeholder is filled in here.
        if (object == null) {
          object = new ExTopic();
          this.exTopicsById.put(id, object);
        }

        // Set on every row, so a placeholder created as a parent gets its id once its own row is
        // read.
        object.setId(id);
        object.setSubject(exSubjectsById.get(rs.getInt(2)));
        // Codes are stored uppercase. Since the code maps are plain HashMaps, getExTopic(String)
        // only matches an uppercase code.
        object.setCode(rs.getString(3).toUpperCase());
        // Aliases are uppercased the same way. The column value is passed through StringUtil.nvl
        // with an empty default, then converted by StringUtil.toStringVector.
        object.setAliases(
                StringUtil.toStringVector(StringUtil.nvl(rs.getString(4), "").toUpperCase()));
        object.setName(rs.getString(5));
        object.setAvatar(rs.getString(6));
        object.setLink(rs.getString(7));
        object.setBonus(rs.getInt(8));
        object.setStatus(rs.getInt(9));
        object.setCreated(rs.getTimestamp(10));
        object.setCreator(rs.getString(11));
        object.setModified(rs.getTimestamp(12));
        object.setModifier(rs.getString(13));

        // Read as a string, so both NULL and blank mean no parent. A non-numeric value makes
        // Integer.valueOf throw NumberFormatException, which aborts the reload.
        String parentIdString = rs.getString("PARENT_ID");

        if (parentIdString != null && !parentIdString.equals("")) {
          int parentId = Integer.valueOf(parentIdString);
          ExTopic parent = this.exTopicsById.get(parentId);

          // A parent whose row has not been read yet gets an empty placeholder, so the child can
          // point at it now.
          if (parent == null) {
            parent = new ExTopic();
            this.exTopicsById.put(parentId, parent);
          }

          object.setParent(parent);
        } else {
          object.setParent(null);
        }

        // Every topic row resets its child list, so children are rebuilt from scratch on each
        // load.
        object.setChildrens(new ArrayList<>());
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }

    // Children are attached only after all rows are read, because a parent's list is reset when
    // its own row is processed. Example: if child 7 (parent 3) came before topic 3, adding it
    // straight away would be lost when row 3 resets the list.
    for (ExTopic topic : list) {
      if (topic.getParent() != null) {
        topic.getParent().getChildrens().add(topic);
      }
    }

    return list;
  }

  /**
   * doReload replaces these collections as a whole. The fields without an initializer stay null
   * until the first successful load.
   */
  private List<ExSubject> exSubjects;
  private Map<Integer, ExSubject> exSubjectsById;
  private Map<String, ExSubject> exSubjectsByCode;

  /**
   * These topic collections start empty rather than null because updateActiveTopic iterates
   * exTopics and buildExTopics writes into exTopicsById before any load has assigned them.
   */
  private List<ExTopic> exTopics = new ArrayList<>();

  private List<ExTopic> activeExTopics = new ArrayList<>();

  private Map<Integer, ExTopic> exTopicsById = new HashMap<>();

  private Map<String, ExTopic> exTopicsByCode = new HashMap<>();

  private Map<Integer, ExTopic> activeExTopicsById = new HashMap<>();

  private Map<String, ExTopic> activeExTopicsByCode = new HashMap<>();

  private List<ExLevel> exLevels;
  private Map<Integer, ExLevel> exLevelsById;
  private Map<String, ExLevel> exLevelsByCode;

  private List<ExQuestion> exQuestions;
  private Map<Long, ExQuestion> exQuestionsById;

  private List<ExCourse> exCourses;
  private Map<Integer, ExCourse> exCourseById;
  private Map<String, ExCourse> exCourseByCode;

  private List<ExExamQuestion> exExamQuestions;
  private Map<Long, ExExamQuestion> exExamQuestionById;

  private List<ExChoice> exChoices;
  private Map<Long, ExChoice> exChoicesById;
  private Map<String, ExChoice> exChoicesByCode;

  private List<ExExam> exExams;
  private Map<Long, ExExam> exExamsById;
  private Map<String, ExExam> exExamsByCode;

  private List<ExSuggestion> exSuggestions;
  private Map<Long, ExSuggestion> exSuggestionsById;

  private List<Application> apps;
  private Map<Integer, Application> appsById;
  private Map<String, Application> appsByCode;

  /** @return the exTopics */
  public List<ExTopic> getExTopics() throws Exception {
    this.update();
    return this.exTopics;
  }

  /** @return the active exTopics */
  public List<ExTopic> getActiveExTopics() throws Exception {
    this.update();
    return this.activeExTopics;
  }

  /**
   * Finds a topic whatever its status; getActiveExTopic only finds topics with status 1.
   */
  public ExTopic getExTopic(int id) throws Exception {
    this.update();
    return this.exTopicsById.get(id);
  }

  /**
   * Case-sensitive: topic codes were uppercased on load, so a lowercase code returns null.
   */
  public ExTopic getExTopic(String code) throws Exception {
    this.update();
    return this.exTopicsByCode.get(code);
  }

  /**
   * Active maps are rebuilt on each reload and by update() at most once per 10 s, so a status
   * change made on an in-memory topic can take up to that long to show here.
   */
  public ExTopic getActiveExTopic(int id) throws Exception {
    this.update();
    return this.activeExTopicsById.get(id);
  }

  public ExTopic getActiveExTopic(String code) throws Exception {
    this.update();
    return this.activeExTopicsByCode.get(code);
  }

  /**
   * Reuses applications by app_id and fills only their own columns.
   */
  private List<Application> buildApps(Statement stmt, String sql) throws Exception {
    List<Application> list = new ArrayList<>();
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery(sql);
      while (rs.next()) {
        int id = rs.getInt("app_id");
        Application object = null;
        if (this.appsById != null) {
          object = this.appsById.get(id);
        }
        if (object == null) {
          object = new Application();
          object.setId(id);
        }
        object.setCode(rs.getString("code"));
        object.setName(rs.getString("name"));
        object.setCreated(rs.getTimestamp("created"));
        object.setCreator(rs.getString("creator"));
        object.setModified(rs.getTimestamp("modified"));
        object.setModifier(rs.getString("modifier"));
        list.add(object);
      }
    } finally {
      Database.closeObject(rs);
    }
    return list;
  }

  /**
   * @return app
   * @throws Exception if db error or any error occurs
   */
  public List<Application> getApplications() throws Exception {
    this.update();
    return this.apps;
  }

  /**
   * @param id id to filter
   * @return app
   * @throws Exception if db error or any error occurs
   */
  public Application getApplication(int id) throws Exception {
    this.update();
    return this.appsById.get(id);
  }

  /**
   * @param code code to filter
   * @return app
   * @throws Exception if db error or any error occurs
   */
  public Application getApplication(String code) throws Exception {
    this.update();
    return this.appsByCode.get(code);
  }

  /**
   * Shared helper handed out by getInstance. setInstance can replace it.
   */
  private static ExamHelper instance;

  /**
   * Creates the helper on the first call, from DataSourceManager's data source and AdmHelper's
   * application id. Synchronized, so concurrent first calls create only one instance.
   */
  public static synchronized ExamHelper getInstance() throws Exception {
    if (instance == null) {
      instance =
              new ExamHelper(DataSourceManager.getInstance().getDataSource(),
                      AdmHelper.getInstance().getApplicationId());
    }
    return instance;
  }

  /**
   * Replaces the helper that later getInstance calls return. Unlike getInstance, it is not
   * synchronized.
   */
  public static void setInstance(ExamHelper instance) {
    ExamHelper.instance = instance;
  }
}
