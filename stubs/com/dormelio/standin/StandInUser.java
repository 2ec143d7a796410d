// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Studio 登录用户(库 "bca"), 口令存 SHA-256 摘要.
 */
public class StandInUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String userName;
	private String passwordHash;

	public StandInUser() {
	}

	public StandInUser(String userId, String userName, String password) {
		this.userId = userId;
		this.userName = userName;
		this.passwordHash = hash(password);
	}

	public static String hash(String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public boolean checkPassword(String password) {
		return hash(password).equals(passwordHash);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}
}
