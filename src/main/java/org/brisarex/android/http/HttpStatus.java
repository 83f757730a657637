/*
 * Integer result codes for requests, plus JSON-like message strings that carry the same numbers.
 * Most MSG_ strings embed the value of the int constant with a similar name; for example,
 * MSG_WS_ERROR holds 13, the value of WS_ERROR. MSG_FAILURE and MSG_SUCCESS pair with the SUBMIT_
 * codes.
 */
package org.brisarex.android.http;

public interface HttpStatus {
	public static final int GET_MAP = 1;
	public static final int GET_MAPLIST = 2;
	public static final int GET_DATALIST = 3;
	public static final int GET_STRING = 4;
	public static final int GET_EMPTY = 5;
	/**
	 * No constant here takes 6 or 7. Codes 8 and 9 have no matching MSG_ string.
	 */
	public static final int GET_STRING_LIST = 8;
	public static final int GET_STRINGMAP_LIST = 9;
	public static final int SUBMIT_SUCCESS = 0;
	public static final int SUBMIT_FAILURE = 10;
	/**
	 * MessageQueue broadcasts these three codes as text through String.valueOf, so
	 * WS_CONNECT_TIMEOUT arrives as "11".
	 */
	public static final int WS_CONNECT_TIMEOUT = 11;
	public static final int WS_SESSION_TIMEOUT = 12;
	public static final int WS_ERROR = 13;
	public static final int WS_FAILURE = 14;
	public static final int LOCAL_ERROR = 15;
	public static final int OTHER_MESSAGE = 16;
	public static final int WS_SOCKET_TIMEOUT = 17;

	public static final String MSG_GET_MAP = "{result_code:1}";
	public static final String MSG_GET_MAPLIST = "{result_code:2}";
	public static final String MSG_GET_DATALIST = "{result_code:3}";
	public static final String MSG_GET_STRING = "{result_code:4}";
	public static final String MSG_GET_EMPTY = "{result_code:5}";
	public static final String MSG_SUCCESS = "{result_code:0}";
	public static final String MSG_FAILURE = "{result_code:10}";
	public static final String MSG_WS_CONNECT_TIMEOUT = "{result_code:11}";
	public static final String MSG_WS_SESSION_TIMEOUT = "{result_code:12}";
	public static final String MSG_WS_ERROR = "{result_code:13}";
	public static final String MSG_WS_FAIL = "{result_code:14}";
	public static final String MSG_OTHER_MESSAGE = "{result_code:16}";
	public static final String MSG_WS_SOCKET_TIMEOUT = "{result_code:17}";

	public static final String MSG_LOCAL_ERROR = "{result_code:15}";
	/**
	 * Codes 20 and 21 have no matching int constant above.
	 */
	public static final String MSG_LOCATION = "{result_code:20}";
	public static final String MSG_SAVE_TIMEOUT = "{result_code:21}";
}
