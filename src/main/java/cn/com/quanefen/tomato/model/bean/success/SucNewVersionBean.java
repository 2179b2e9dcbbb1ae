/*
 * Data holder with a result code, message, NewVersion details, a public SQL command bean and film
 * element limits, with accessors for every field except sqlCommand.
 */
package cn.com.quanefen.tomato.model.bean.success;

import java.util.ArrayList;

public class SucNewVersionBean {

	private int result;
	private String message;
	private NewVersion newVersion;
	public SqlCommandBean sqlCommand;
	private String filmElementTotalLength;
	private int filmElementLimit;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public NewVersion getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(NewVersion newVersion) {
		this.newVersion = newVersion;
	}

	public String getFilmElementTotalLength() {
		return filmElementTotalLength;
	}

	public void setFilmElementTotalLength(String filmElementTotalLength) {
		this.filmElementTotalLength = filmElementTotalLength;
	}

	@Override
	public String toString() {
		// Only result, message and newVersion are printed, and a null newVersion prints
		// placeholder text instead of throwing.
		return "SucNewVersionBean [result=" + result + ", message=" + message
				+ ", newVersion=" + (newVersion == null ? "newVersion is null" : newVersion.toString()) + "]";
	}

	/**
	 * This is a non-static inner class, so an instance needs an enclosing SucNewVersionBean. It
	 * holds one command string and a list of command strings.
	 */
	public class SqlCommandBean {
		public String command;
		public ArrayList<String> commandArray;
	}

	public int getFilmElementLimit() {
		return filmElementLimit;
	}

	public void setFilmElementLimit(int filmElementLimit) {
		this.filmElementLimit = filmElementLimit;
	}

}
