/*
 * SQL text for the address table: its schema, one seeded row, and the two joined as INIT_SQL. All
 * three data columns are NOT NULL, so every insert must give name, app_address and pay_address.
 */
package com.zalriro.data;

/**
 * SqlString.java
 * SQL文字列
 */
public class SqlString {
	public static final String TABLE_ADDRESS = "addresses";
	
	public static final String CREATE_TABLE_ADDRESS =
	        "CREATE TABLE " + TABLE_ADDRESS + "(" +
	        "id integer primary key autoincrement," +
	        	"name VARCHAR(100) NOT NULL," +
	        	"app_address VARCHAR(100) NOT NULL," +
	        	"pay_address VARCHAR(100) NOT NULL" +
	        ");";
	
	public static final String DEFAULT_ADDRESS = "INSERT INTO " + TABLE_ADDRESS +
		"(name,app_address,pay_address)" +
		"VALUES ('生产服务器', 'app.host-one.example', 'pay.host-one.example');";
	
	public static final String INIT_SQL = CREATE_TABLE_ADDRESS + DEFAULT_ADDRESS;
	
	public static final String UPGRADE_SQL = "";
}
