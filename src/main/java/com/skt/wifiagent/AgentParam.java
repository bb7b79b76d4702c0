/*
 * Holds the constants the agent library shares: its version string, intent and service action
 * names, command IDs, handler message codes, server endpoints, result and error codes, file paths,
 * timeouts and retry limits. Each value is a compile-time constant, so the compiler inlines it
 * into code that reads it, and that code must be rebuilt when a value changes.
 */
package com.skt.wifiagent;

public class AgentParam {
	
	
// LIB version
	public static final String VERSION = "1.0.8.5 lib";

	
//intent message action-----------------------------------------------
// from wipi-to main service action
	public static final String ACTION_SVC_START 			= "com.skt.wifiagent.MAIN_SERVICE_START";

// from main service to wlan sensor
	public static final String ACTION_PRD_SCAN				= "com.skt.intent.action.PRD_SCAN";

// from main service to wlan sensor
	public static final String ACTION_STOP_LIB_SVC			= "STOP_LIB_SVC";
	
// from wavrider server to wl-client
	public static final String ACTION_AGENT_STATUS 			= "com.skt.intent.action.AGENT_STATUS";

	
// WiFi Location API action
	public static final String ACTION_WIFI_LOC_REQ			= "com.skt.intent.action.WIFI_LOC_REQ";
	public static final String ACTION_WIFI_LOC_RESP			= "com.skt.intent.action.WIFI_LOC_RESP";

	
// Install Report action
	public static final String ACTION_INSTALL_RPT			= "com.skt.intent.action.INSTALL_RPT";
	/**
	 * The _ACK actions are separate strings from their request actions, so a filter for one never
	 * matches the other.
	 */
	public static final String ACTION_INSTALL_RPT_ACK		= "com.skt.intent.action.INSTALL_RPT_ACK";

	public static final String ACTION_GET_CONFIG_ACK		= "com.skt.intent.action.GET_CONFIG_ACK";
	public static final String ACTION_CHG_CONFIG_ACK		= "com.skt.intent.action.CHG_CONFIG_ACK";
	
//main service handle message
	public static final int HMSG_MAIN_RX_NETWORK_SETUP_DONE 			= 1;
	/**
	 * Handler message codes run from 1 to 21 with no gaps or repeats. A new code needs an unused
	 * number so a handler switch cannot mistake one message for another.
	 */
	public static final int HMSG_MAIN_RX_NETWORK_SETUP_FAIL 			= 2;
	public static final int HMSG_MAIN_RX_NETWORK_RX_FAIL 				= 3;
	public static final int HMSG_MAIN_RX_CONNECTIVITY_FAIL 			= 4;
	public static final int HMSG_MAIN_RX_POS_RESULT 					= 5;
	public static final int HMSG_MAIN_RX_INSTALL_RPT_ACK 				= 6;
	public static final int HMSG_MAIN_RX_KEEPALIVE_ACK 				= 7;
	public static final int HMSG_MAIN_TIMEOUT 						= 8;
	public static final int HMSG_MAIN_WIFI_ON 						= 9;
	public static final int HMSG_MAIN_WIFI_ON_TOUT 					= 10;
	public static final int HMSG_MAIN_GET_ACT_MOBILE 					= 11;
	public static final int HMSG_MAIN_GET_ACT_MOBILE_TOUT 			= 12;
	public static final int HMSG_MAIN_WIFI_OFF 						= 13;
	public static final int HMSG_MAIN_SCAN_TOUT 						= 14;
	public static final int HMSG_MAIN_RX_CONNECTIVITY_TOUT 			= 15;
	public static final int HMSG_MAIN_RX_LOOKUPHOST 					= 16;
	public static final int HMSG_MAIN_RX_LOOKUPHOST_TOUT 				= 17;
	public static final int HMSG_MAIN_SERVICE_TOUT 					= 18;
	public static final int HMSG_MAIN_SCAN_RESULT 					= 19;
	public static final int HMSG_MAIN_CONNECTIVITY_RESULT				= 20;
	public static final int HMSG_MAIN_LOC_RESULT					= 21;
	
//service action message------------------------------------------------------
	public static final String SERVICE_KEEP_ALIVE				= "com.skt.wifiagent.KEEP_ALIVE_SVC";
	public static final String SERVICE_LOC_REQUEST				= "com.skt.wifiagent.LOC_REQUEST_SVC";
	public static final String SERVICE_INSTALL_RPT				= "com.skt.wifiagent.INSTALL_RPT_SVC";
	
//CMD IDs---------------------------------------------------------------------
	public static final String CMDID_NW_INIT_LOC_REQ			= "NW_INIT_LOC_REQ";
	/**
	 * Command IDs travel as the CMD_ID extra of ACTION_SVC_START intents, as AlarmReceiver does
	 * with CMDID_KEEP_ALIVE. A request ID and its RSP_ reply differ only by that prefix.
	 */
	public static final String CMDID_RSP_NW_INIT_LOC_REQ			= "RSP_NW_INIT_LOC_REQ";
	public static final String CMDID_SET_INIT_LOC_REQ			= "SET_INIT_LOC_REQ";
	public static final String CMDID_RSP_SET_INIT_LOC_REQ		= "RSP_SET_INIT_LOC_REQ";
	public static final String CMDID_SCAN_RESULT				= "SCAN_RESULT";
	public static final String CMDID_CONNECTIVITY_RESULT		= "CONNECTIVITY_RESULT";
	public static final String CMDID_FILESAVE_DONE				= "FILE_SAVE_DONE";
	public static final String CMDID_WAPPUSH_CMD				= "WAPPUSH_CMD";
	public static final String CMDID_KEEPALIVE_CANCEL			= "KEEPALIVE_CANCEL";
	public static final String CMDID_KEEP_ALIVE				= "KEEP_ALIVE";
	public static final String CMDID_RSP_KEEP_ALIVE			= "RSP_KEEP_ALIVE";
	public static final String CMDID_INSTALL_REPORT			= "INSTALL_REPORT";
	public static final String CMDID_RSP_INSTALL_REPORT		= "RSP_INSTALL_REPORT";
	public static final String CMDID_GET_CONFIG				= "GET_CONFIG";
	public static final String CMDID_CHG_CONFIG				= "CHG_CONFIG";
	public static final String CMDID_RSP_CMD_ACK				= "RSP_CMD_ACK";


//AGENT Property---------------------------------------------------------------
	public static final String AGENT_PKG_TYPE					= "LIB_TYPE";


//package name---------------------------------------------------------------------	
	public static final String PKG_NAME_TESTLIB					= "package:com.skt.launcher";
	/**
	 * Package names keep the package: prefix, so a bare package name never equals them.
	 */
	public static final String PKG_NAME_WCLIENT				= "package:com.skt.wilasclientsa";
	public static final String PKG_NAME_OVJET					= "package:com.kiwiple.ovjet";


//index	---------------------------------------------------------------------
	public static final int TYPE_MOBILE_MMS					= 2;
	/**
	 * These four equal the ConnectivityManager network type numbers for MMS, SUPL, DUN and HIPRI
	 * mobile connections.
	 */
	public static final int TYPE_MOBILE_SUPL					= 3;
	public static final int TYPE_MOBILE_DUN					= 4;
	public static final int TYPE_MOBILE_HIPRI					= 5;


//service-------------------------------------------------------------------------------------
	public static final String SERVER_URL 			= "locserver.example";
	public static final String SERVER_IP 			= "203.0.113.86";
	public static final int SERVER_PORT_KEEPALIVE	= 17277;
	/**
	 * Keep-alive and install-report traffic share port 17277, while location requests use 7277.
	 */
	public static final int SERVER_PORT_INSTALLRPT	= 17277;
	public static final int SERVER_PORT_LOC		= 7277;
	
	public static final String GPS_FILTER = "com.cz.gps.GPS_LOCATION";

	public static final int SLP_IF_VERSION					= 0x0102;

	public static final int SLP_RESP_REASON_SUCCESS		= 0;
	public static final int SLP_RESP_REASON_FAIL			= 1;
	public static final int SLP_RESP_REASON_NOT_FOUND		= 2;
	public static final int SLP_RESP_REASON_DBCHANGE		= 3;

	/**
	 * Cause codes take 0 to 10, 20 to 23 and 40, and the gaps are unused. A new cause must avoid
	 * every taken number.
	 */
	public static final int ERROR_CAUSE_SUCCESS		    = 0;	// WAS Success
	public static final int ERROR_CAUSE_SVC_BUSY		    = 1;	// WAS Fail: 서비스 에러
	public static final int ERROR_CAUSE_NOT_SKT_IMSI		= 2;	// WAS Fail: 차단 서비스 에러(에러코드11)
	public static final int ERROR_CAUSE_WIFI_ON_TOUT		= 3;	
	public static final int ERROR_CAUSE_SCAN_TOUT			= 4;	
	public static final int ERROR_CAUSE_ACT_MOBILE_FAIL	= 5;
	public static final int ERROR_CAUSE_ACT_MOBILE_TOUT	= 6;
	public static final int ERROR_CAUSE_CONNECTIVITY_TOUT	= 7;	
	public static final int ERROR_CAUSE_CONNECTIVITY_FAIL	= 8;
	public static final int ERROR_CAUSE_LOOKUPHOST_FAIL	= 9;
	public static final int ERROR_CAUSE_LOOKUPHOST_TOUT	= 10;
	public static final int ERROR_CAUSE_SOCK_CONNECT_TOUT	= 20;
	public static final int ERROR_CAUSE_SUB_SVC_BUSY	 	= 21;	// WAS Fail: 지정 안된 부가 서비스 요청
	public static final int ERROR_CAUSE_RX_MSG_TOUT		= 22;
	public static final int ERROR_CAUSE_UNKNOWN_CMD		= 23;
	
	public static final int ERROR_CAUSE_WLS_FAIL  = 40;
	
	/**
	 * LOC_RESP_REASON starts success at 1 while SLP_RESP_REASON starts it at 0, so values from the
	 * two sets cannot stand in for each other.
	 */
	public static final int LOC_RESP_REASON_SUCCESS			= 1;
	public static final int LOC_RESP_REASON_NW_FAIL			= 2;
	public static final int LOC_RESP_REASON_DENIAL			= 3;
	public static final int LOC_RESP_REASON_TIMEOUT			= 4;
	public static final int LOC_RESP_REASON_WLS_FAIL		= 5;

	/**
	 * A bare name, unlike the absolute /sdcard paths below, so where it lands depends on the call
	 * that opens it.
	 */
	public static final String CONFIG_FILE				= "config_info.dat";
	
	public static final String MYFILE					= "/sdcard/config.txt";     //file save 
	public static final String LOC_DATA_FILE 			= "/sdcard/locdata.txt";	

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which is one day and still fits in an int, whose limit
	 * is about 2.1 billion.
	 */
	public static final int KEEPALIVE_PERIOD			= 1000 * 60 * 60 * 24; 

	/**
	 * These times are in milliseconds, as the 1000* factors elsewhere show: 8,000 for host lookup
	 * and 10,000 each for socket connect and receive.
	 */
	public static final int TOUT_LOOKUP_HOST			= 8000;           // 해당 서버에 대해 도메인 및 ip 적출을 위한 timeout
	public static final int TO_SOCKET_CONNECT			= 10000;         // 적출된 서버 ip 로 socket 을 생성하기 위한  timeout
	public static final int TO_SOCKET_RECV				= 10000;	        // socket 을 생성하여 네트웍으로 오는 데이터를 받기 위한 timeout  

	/**
	 * 30 seconds.
	 */
	public static final int TOUT_SERVICE_KILL			= 1000*30;	        // service kill  timer

	
	/**
	 * The three scan waits are 10, 5 and 6 seconds, and TOUT_FEATURE_NW is also 10 seconds.
	 */
	public static final int TOUT_SCAN_RESULT			= 1000*10;	        // AP0 scan timeout value
	public static final int TOUT_SCAN_RESULT1			= 1000*5;	        // AP0 scan timeout value
	public static final int TOUT_SCAN_RESULT2			= 1000*6;	        // AP0 scan timeout value
	public static final int TOUT_FEATURE_NW				= 1000*10;	        // network location timeout value

	/**
	 * TOUT_CAUSE values 1 and 2 reuse numbers from other code sets here, so a value only has
	 * meaning inside its own set.
	 */
	public static final int TOUT_CAUSE_SCAN_TOUT			= 1;	
	public static final int TOUT_CAUSE_WIFI_ON_TOUT			= 2;

	public static final int CON_RESULT_FAIL			= 0;	
	public static final int CON_RESULT_SUCCESS		= 1;	
	public static final int CON_RESULT_REQ			= 2;	


	public static final int WIFI_ON_LOOPCNT         = 20; //Wifi on 상태 체크 루프 카운트
	public static final int ACT_MOBILE_LOOPCNT      = 20; //3G on 상태 체크 루프 카운트

	public static final int MAX_APZERO_RETRY_COUNT  = 1; //AP0 scan 최대 시도회수
	public static final int MAX_SCAN_RETRY_COUNT    = 1; //AP0 scan 최대 시도회수

	
}
