package com.skt.wifiagent;

import android.content.Intent;

import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Sends the keep-alive message to the location server and waits for its ack.
 */
public class KeepAliveService extends SlpRequestService {
	String cmdId() {
		return AgentParam.CMDID_KEEP_ALIVE;
	}

	String rspCmdId() {
		return AgentParam.CMDID_RSP_KEEP_ALIVE;
	}

	int defaultPort() {
		return AgentParam.SERVER_PORT_KEEPALIVE;
	}

	void transmit(SlpMsgManager slpMsg, DataOutputStream outstream, Intent intent) {
		slpMsg.transmitKeepAlive(outstream, mByteMsIsdn, AgentParam.LOC_DATA_FILE);
	}

	int ackId() {
		return SlpMsgManager.MSGID_KEEPALIVE_ACK;
	}

	void parseAck(SlpMsgManager slpMsg, DataInputStream instream) {
		slpMsg.parseMsgKeepAliveAck(instream);
	}
}
