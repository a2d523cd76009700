/*
 * Shared names for stored settings and keys, server paths, and integer codes for results and
 * timings, all implicitly public static final as interface fields.
 */
package com.zalriro.utils;

public interface Constants {
	
	String ANIMATION_FLAG = "animation_flag";
	String SINA = "sina";
	String SINA_SECRET = "sina_secret";
	String REN_SECRET = "ren_secret";
	String PAY_ADDRESS = "pay_address";
	String ORDER = "order";
	/**
	 * Each path starts with "/" and carries no host. The battle path ends in two fixed "0"
	 * segments.
	 */
	String SHOP_URL = "/players/checkShop";
	String BARRACK_URL = "/players/checkBarrack";
	String CHARGE_URL = "/players/buyPoint";
	String TAVERN_URL = "/players/checkTavern";
	String SHRINE_URL = "/homes/shrine";
	String BUILDING_URL = "/build/index";
	String ALLIANCE_URL = "/players/addAlliance";
	String GROUP_URL = "/guilds/index";
	String DUNGEON_URL = "/fbs/index";
	String GENERAL_URL = "/pub/general";
	String BATTLE_URL = "/battles/attack/0/0";
	String VIOLENCE_URL = "/pks/prepare";
	String CITY_FIGHT_URL = "/mainCities/index";
	String MISSION_URL = "/missions/missionMap";
	String HOME_URL = "/players/playerHome";
	String HELP_URL = "/players/help";
	String ACCOUNT_URL = "/players/setting";
	String RENREN = "renren";
	String IDENTIFIER = "identifier";
	String REGISTER = "register";
	String SINA_TOKEN = "sina_token";
	String REN_TOKEN = "ren_token";
	String APP_NAME = "app_name";
	String PREF_NAME = "voiceSetting";
	String VOICE = "voiceStatus";
	String PUSH_FLAG = "push_flag";
	String CONFIG = "config";
	String FILE_PATH = "file_path";
	String URL = "url"; 
	String PROTOCOL = "http://"; 
	String PRESET_URL = ""; 
	
	/**
	 * ANIMATION_FINISH is the arg1 of a message that says an animation has finished;
	 * SPLASH_DISPLAY_LENGHT is a duration in milliseconds.
	 */
	int ANIMATION_FINISH = 1000 * 10;
	/**
	 * 1000 * 3 gives 3000 ms, three seconds; ANIMATION_FINISH above evaluates to 10000.
	 */
	int SPLASH_DISPLAY_LENGHT = 1000 * 3;
	/**
	 * Result codes. EXCEPTION and ERROR share -1, so a receiver comparing values cannot tell them
	 * apart, and NETWORK at -2 is distinct from both.
	 */
	int SUCCESS = 1;
	int EXCEPTION = -1;
	int FAILURE = 0;
	int NETWORK = -2;
	int ERROR = -1;
}
