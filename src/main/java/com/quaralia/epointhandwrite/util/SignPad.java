/*
 * Shared string keys and request codes. They cover the parameter names, ConfigStore keys, intent
 * extras, method names and result fields used across the sign pad. The fields are public static
 * and not final, so any code can reassign them.
 */
package com.quaralia.epointhandwrite.util;

public class SignPad {

	/**
	 * Default request codes, used when the caller passes no requestcode.
	 */
	public static int CODE_SIGNPAD = 1235;
	public static int CODE_SIGNMENU = 1234;


	/**
	 * The same string is used as the incoming parameter name and as the ConfigStore key.
	 */
	public static String SIGN_PAINT_WIDTH = "strokewidth";
	public static String SIGN_PAINT_COLOR = "penColor";

	public static String SIGN_FOLDER_PATH = "directory";
	public static String SIGN_FOLEDR_NAME = "SignPad";

	public static String SIGN_ORITATION = "signorientation";
	public static String SIGN_ISOPAQE = "isopaque";

	public static String SIGN_WHITEBOARD_FIRST = "show_whiteboard";

	/**
	 * The values of the "method" parameter that pick which screen SignPadOperationAction opens.
	 */
	public static String METHOD_SIGNPAD = "goHandWritePage";
	public static String METHOD_SIGNMENU = "goEntrancePage";


	public static String SIGN_FILE_PATH = "ejs_SignFilePath";
	public static String SIGN_EJS_DATA = "resultData";
	public static String SIGN_RECORD_TIME = "SignRecordTime";

	public static String SIGN_TYPE_SIGN = "opinion_sign";
	public static String SIGN_TYPE_VOICE = "opinion_voice";
	public static String SIGN_TYPE_IMG = "opinion_image";
	
	public static String INFO_LIST = "infolist ";
	public static String PATH = "path";

}
