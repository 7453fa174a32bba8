/*
 * ORMLite maps this class to the table DUMMY_TABLE, with id as its primary key.
 */
package com.dorlaria.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 只用于取得Dao以执行原始SQL，不对应实际的数据
 */
@DatabaseTable(tableName = "DUMMY_TABLE")
public class DummyTable {

	@DatabaseField(id = true)
	public Long id;
}
