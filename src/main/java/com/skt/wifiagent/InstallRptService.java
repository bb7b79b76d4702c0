package com.skt.wifiagent;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Sends the install report to the location server and waits for its ack. Once acked, the
 * keep-alive alarm repeats every KEEPALIVE_PERIOD until KEEPALIVE_CANCEL cancels it.
 */
public class InstallRptService extends SlpRequestService {
	String cmdId() {
		return AgentParam.CMDID_INSTALL_REPORT;
	}

	String rspCmdId() {
		return AgentParam.CMDID_RSP_INSTALL_REPORT;
	}

	int defaultPort() {
		return AgentParam.SERVER_PORT_INSTALLRPT;
	}

	void transmit(SlpMsgManager slpMsg, DataOutputStream outstream, Intent intent) {
		slpMsg.transmitInstallNoti(outstream, mByteMsIsdn);
	}

	int ackId() {
		return SlpMsgManager.MSGID_INSTALL_RPT_ACK;
	}

	void parseAck(SlpMsgManager slpMsg, DataInputStream instream) {
		slpMsg.parseMsgInstallRptAck(instream);
		AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent in = new Intent(getApplicationContext(), AlarmReceiver.class);
		in.putExtra("ALM_ID", "ID_KEEPALIVE");
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, in, 0);
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AgentParam.KEEPALIVE_PERIOD,
				AgentParam.KEEPALIVE_PERIOD, pi);
	}
}
