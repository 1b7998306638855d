-- The exam catalogue's tables and sequences (Oracle DDL; IF NOT EXISTS needs Oracle 23ai, and lets the
-- stand-in run this script on every connection).
CREATE TABLE IF NOT EXISTS ex_subject (
  subject_id NUMBER(10) PRIMARY KEY,
  code VARCHAR2(50) NOT NULL,
  name VARCHAR2(200),
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS ex_topic (
  topic_id NUMBER(10) PRIMARY KEY,
  subject_id NUMBER(10) NOT NULL REFERENCES ex_subject(subject_id),
  parent_id NUMBER(10),
  code VARCHAR2(50) NOT NULL,
  aliases VARCHAR2(500),
  name VARCHAR2(200),
  avatar VARCHAR2(500),
  link VARCHAR2(500),
  bonus NUMBER(10),
  status NUMBER(2) DEFAULT 1 NOT NULL,
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS ex_level (
  level_id NUMBER(10) PRIMARY KEY,
  code VARCHAR2(50) NOT NULL,
  name VARCHAR2(200),
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS ex_question (
  question_id NUMBER(19) PRIMARY KEY,
  topic_id NUMBER(10) REFERENCES ex_topic(topic_id),
  level_id NUMBER(10) REFERENCES ex_level(level_id),
  type NUMBER(2),
  question_type NUMBER(2),
  placement NUMBER(2),
  content VARCHAR2(4000),
  explain VARCHAR2(4000),
  suggestion VARCHAR2(4000),
  img VARCHAR2(500),
  answer VARCHAR2(500),
  similarity NUMBER,
  score NUMBER(10),
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS ex_choice (
  choice_id NUMBER(19) PRIMARY KEY,
  question_id NUMBER(19) NOT NULL REFERENCES ex_question(question_id),
  code VARCHAR2(10),
  content VARCHAR2(4000),
  score NUMBER(10),
  selected_count NUMBER(10) DEFAULT 0
);

-- A choice leads on to these questions.
CREATE TABLE IF NOT EXISTS ex_choice_question (
  choice_id NUMBER(19) NOT NULL REFERENCES ex_choice(choice_id),
  question_id NUMBER(19) NOT NULL REFERENCES ex_question(question_id)
);

CREATE TABLE IF NOT EXISTS ex_suggestion (
  ex_suggestion_id NUMBER(19) PRIMARY KEY,
  question_id NUMBER(19) NOT NULL REFERENCES ex_question(question_id),
  img VARCHAR2(500),
  content VARCHAR2(4000),
  ord NUMBER(10)
);

CREATE TABLE IF NOT EXISTS ex_course (
  course_id NUMBER(10) PRIMARY KEY,
  topic_id NUMBER(10) REFERENCES ex_topic(topic_id),
  code VARCHAR2(50) NOT NULL,
  name VARCHAR2(200),
  status NUMBER(2),
  description VARCHAR2(4000),
  ord NUMBER(10),
  effect_from DATE,
  effect_until DATE,
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS ex_exam (
  exam_id NUMBER(19) PRIMARY KEY,
  course_id NUMBER(10) REFERENCES ex_course(course_id),
  code VARCHAR2(50) NOT NULL,
  name VARCHAR2(200),
  status NUMBER(2),
  description VARCHAR2(4000),
  duration NUMBER(10),
  effect_from DATE,
  effect_until DATE,
  ord NUMBER(10),
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE TABLE IF NOT EXISTS ex_exam_opinion (
  exam_id NUMBER(19) NOT NULL REFERENCES ex_exam(exam_id),
  score_from NUMBER(10),
  score_to NUMBER(10),
  content VARCHAR2(4000)
);

CREATE TABLE IF NOT EXISTS ex_exam_question (
  exam_question_id NUMBER(19) PRIMARY KEY,
  exam_id NUMBER(19) NOT NULL REFERENCES ex_exam(exam_id),
  question_id NUMBER(19) NOT NULL REFERENCES ex_question(question_id),
  score NUMBER(10),
  ord NUMBER(10)
);

CREATE TABLE IF NOT EXISTS application (
  app_id NUMBER(10) PRIMARY KEY,
  code VARCHAR2(50) NOT NULL,
  name VARCHAR2(200),
  created DATE,
  creator VARCHAR2(100),
  modified DATE,
  modifier VARCHAR2(100)
);

CREATE SEQUENCE IF NOT EXISTS seq_ex_topic START WITH 1;
CREATE SEQUENCE IF NOT EXISTS seq_ex_question START WITH 1;
CREATE SEQUENCE IF NOT EXISTS seq_ex_choice START WITH 1;
