/*
 * Immutable recipient entry with a name and an address. The two-argument constructor leaves id at
 * 0; the getters feed EmailListAdapter's rows.
 */
package com.dornenex.es.entity;

/**
 * 邮件收件人
 *
 */
public class Email {
	private int id;
	private String name;
	private String email;

	public Email(int id, String name, String email) {
		this.id = id;
		this.name = name;
		this.email = email;
	}

	public Email(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

}
