package com.zalriro.utils;

/**
 * AppConfig.java
 * 渠道与游戏服务器地址
 */
public class AppConfig {
	/**
	 * 渠道，随每个游戏地址的 source 参数发送
	 */
	public static final String SOURCE = "zensania";

	/**
	 * 桃园结义 and 逐鹿中原, the two game servers as host:port. The real servers can't be had, so
	 * both name the game server stand-in under stubs/server on this machine.
	 */
	public static final String INT_IP = "localhost:18090";
	public static final String GUO_IP = "localhost:18090";

	/**
	 * The pay servers of 桃园结义 and 逐鹿中原 as host:port. The real servers can't be had, so both
	 * name the same stand-in under stubs/server on this machine, which also builds the pay orders.
	 */
	public static final String INT_PAY = "localhost:18090";
	public static final String GUO_PAY = "localhost:18090";
}
