package com.skt.wifiagent;

import android.content.Intent;

import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Sends the install report to the location server and waits for its ack.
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
	}
}
