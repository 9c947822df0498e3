/*
 * Maps one row of the ORMLite table "lastupdates", pairing a stored key with a last update time
 * and a last id, plus created and modified timestamps.
 */
package com.zalletia.saas.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@SuppressWarnings("serial")
@DatabaseTable(tableName = "lastupdates")
public class LastUpdateBean {

	/**
	 * generatedId lets the database assign id on insert, and ORMLite writes the new value back
	 * into this field after create.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int enterpriseOrUserid;

	/**
	 * Indexed but not unique, so the table can hold more than one row for the same key unless
	 * callers prevent it.
	 */
	@DatabaseField(index = true)
	private String key;

	@DatabaseField
	private String lastupdatetime;

	@DatabaseField
	private int lastid;

	@DatabaseField
	private Date created;

	@DatabaseField
	private Date modified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEnterpriseOrUserid() {
		return enterpriseOrUserid;
	}

	public void setEnterpriseOrUserid(int enterpriseOrUserid) {
		this.enterpriseOrUserid = enterpriseOrUserid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLastupdatetime() {
		return lastupdatetime;
	}

	public void setLastupdatetime(String lastupdatetime) {
		this.lastupdatetime = lastupdatetime;
	}

	public int getLastid() {
		return lastid;
	}

	public void setLastid(int lastid) {
		this.lastid = lastid;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

}
