/*
 * Plain record for a level with an id, code, name and audit fields, set and read through unchecked
 * accessors. It does not override equals or hashCode, so when ExTopic.buildQuestionsByLevel uses
 * levels as map keys, questions fall in one group only if they share the very same ExLevel object,
 * not merely the same id.
 */
package com.tellelor.uisp.model.exam;

import java.util.Date;

public class ExLevel {
	private Integer id;
	private String code;
	private String name;
	private Date created;
	private String creator;
	private Date modified;
	private String modifier;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
}
