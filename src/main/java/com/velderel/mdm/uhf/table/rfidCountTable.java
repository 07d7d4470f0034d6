/*
 * Maps one row of table UHF_rfidCountTable through the Table, Key and Column annotations, which
 * are read at runtime by reflection; only the two setters write fields.
 */
package com.velderel.mdm.uhf.table;

import com.velderel.sqlite.annotation.Column;
import com.velderel.sqlite.annotation.Key;
import com.velderel.sqlite.annotation.Table;

/**
 * 盘点记录表：每次盘点一行，icount 为读到的标签数，date 为记录时间（yyyy-MM-dd HH:mm:ss）。
 */
@Table(name = "UHF_rfidCountTable")
public class rfidCountTable {

	/**
	 * An autoincrement key, so by the Key annotation's rule it is left out of inserts and needs no
	 * setter.
	 */
	@Key(name = "id", isAutoincrement = true)
	private int id;

	@Column(name = "icount")
	private int icount;

	@Column(name = "date")
	private String date;

	public void setIcount(int icount) {
		this.icount = icount;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
