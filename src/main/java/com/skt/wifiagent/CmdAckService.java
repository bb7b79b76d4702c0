package com.skt.wifiagent;

import android.content.Intent;

import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Acknowledges a server command (WAPPUSH_CMD) with its opcode and session; the message has no
 * reply.
 */
public class CmdAckService extends SlpRequestService {
	String cmdId() {
		return AgentParam.CMDID_WAPPUSH_CMD;
	}

	String rspCmdId() {
		return AgentParam.CMDID_RSP_CMD_ACK;
	}

	int defaultPort() {
		return AgentParam.SERVER_PORT_LOC;
	}

	void transmit(SlpMsgManager slpMsg, DataOutputStream outstream, Intent intent) {
		slpMsg.transmitCmdAck(outstream, intent.getIntExtra("sessionId", 0), mByteMsIsdn,
				intent.getIntExtra("opcode", 0), AgentParam.ERROR_CAUSE_SUCCESS);
	}

	int ackId() {
		return 0;
	}

	void parseAck(SlpMsgManager slpMsg, DataInputStream instream) {
	}
}
