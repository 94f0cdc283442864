/*
 * One page of list data, with the page number, the page size (default 20), the total row count and
 * the rows.
 */
package com.briravio.guoguo.babylib.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MdlPagination<T> {
	/** 当前页号 **/
	@SerializedName("pageNo")
	public int Page;
	/** 每页有多少行 **/
	@SerializedName("perPage")
	public int PageSize = 20;
	/** 总共有多少行 **/
	@SerializedName("total")
	public int Total;
	@SerializedName("data")
	public List<T> List;


	/**
	 * Rounds up the page count; for example, Total 41 and PageSize 20 gives 41 / 20 + 1 = 3, and
	 * Total 40 gives 2. PageSize must not be 0.
	 */
	public int getTotalPager() {
		int pager = 0;
		if (Total % PageSize != 0) {
			pager = (Total / PageSize) + 1;
		} else {
			pager = Total / PageSize;
		}
		return pager;
	}

	@Override
	public String toString() {
		return "MdlPagination [Page=" + Page + ", PageSize=" + PageSize + ", Total=" + Total + ", List=" + List + "]";
	}
}
