package com.skt.wifiagent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.skt.wifiagent.network.AgNetworkManager;
import com.skt.wifiagent.network.SlpMsgManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the agent's one-message services, after LocRequestService: connects to the location
 * server on a worker thread, sends one message, reads the server's reply where the message has
 * one, and answers MainControlService with the response command and an error cause.
 */
abstract class SlpRequestService extends Service {
	private boolean mIsGoing = false;
	protected boolean mLogFlag = false;
	protected byte[] mByteMsIsdn;

	/** The CMD_ID this service serves. */
	abstract String cmdId();

	/** The CMD_ID of the answer to MainControlService. */
	abstract String rspCmdId();

	/** The server's port when the intent gives none. */
	abstract int defaultPort();

	abstract void transmit(SlpMsgManager slpMsg, DataOutputStream outstream, Intent intent);

	/** The id of the server's reply, or 0 when the message has none. */
	abstract int ackId();

	/** Reads the rest of the reply after its length and id. */
	abstract void parseAck(SlpMsgManager slpMsg, DataInputStream instream);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLogFlag = Utility.getLogFlag(this);
		mByteMsIsdn = Utility.getPhoneNumber(this);
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		Utility.logout(getClass().getSimpleName(), "i", "cmdId:" + intent.getStringExtra("CMD_ID"), mLogFlag, true);
		if (!cmdId().equals(intent.getStringExtra("CMD_ID"))) {
			sendIntentRsp(AgentParam.ERROR_CAUSE_UNKNOWN_CMD);
			if (!mIsGoing)
				stopSelf();
			return;
		}
		if (mIsGoing) {
			sendIntentRsp(AgentParam.ERROR_CAUSE_SUB_SVC_BUSY);
			return;
		}
		mIsGoing = true;
		new Thread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(exchange(intent));
			}
		}).start();
	}

	/** Returns the error cause. */
	private int exchange(Intent intent) {
		String slpIp = intent.getStringExtra("slpIp");
		if (slpIp == null)
			slpIp = getSharedPreferences("MyPref_001", Context.MODE_PRIVATE).getString("slpIp", AgentParam.SERVER_IP);
		int slpPort = intent.getIntExtra("slpPort", defaultPort());
		Utility.logout(getClass().getSimpleName(), "i", "svrIp=" + slpIp + ", port=" + slpPort, mLogFlag, true);

		AgNetworkManager netMan = new AgNetworkManager(slpIp, slpPort);
		if (netMan.setupSocket() != 0)
			return AgentParam.ERROR_CAUSE_SOCK_CONNECT_TOUT;
		try {
			SlpMsgManager slpMsg = new SlpMsgManager(this);
			transmit(slpMsg, netMan.getOutStream(), intent);
			if (ackId() == 0)
				return AgentParam.ERROR_CAUSE_SUCCESS;

			netMan.setSoTimeout(AgentParam.TO_SOCKET_RECV);
			DataInputStream instream = netMan.getInStream();
			instream.readShort();
			if (instream.readShort() != (short) ackId())
				return AgentParam.ERROR_CAUSE_RX_MSG_TOUT;
			parseAck(slpMsg, instream);
			return AgentParam.ERROR_CAUSE_SUCCESS;
		} catch (IOException e) {
			Utility.logout(getClass().getSimpleName(), "e", "rx fail " + e.getMessage(), mLogFlag, true);
			return AgentParam.ERROR_CAUSE_RX_MSG_TOUT;
		} finally {
			netMan.NetworkDrop();
		}
	}

	// The outcome is answered from the main thread, as LocRequestService does.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			sendIntentRsp(msg.what);
			mIsGoing = false;
			stopSelf();
		}
	};

	private void sendIntentRsp(int errorCause) {
		Intent intent = new Intent(getApplicationContext(), MainControlService.class);
		intent.putExtra("CMD_ID", rspCmdId());
		intent.putExtra("errorCause", errorCause);
		startService(intent);
	}
}
