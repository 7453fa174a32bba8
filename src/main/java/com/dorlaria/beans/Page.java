/*
 * Mutable paging state with plain getters and setters; nothing checks the values, so begin,
 * pageNum and length take any int, and eof starts false.
 */
package com.dorlaria.beans;

/**
 * 分页信息：起始位置、页码、每页条数及是否已到末页
 */
public class Page {

	private int begin;
	private int pageNum;
	private int length;
	private boolean eof;

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isEof() {
		return eof;
	}

	public void setEof(boolean eof) {
		this.eof = eof;
	}
}
