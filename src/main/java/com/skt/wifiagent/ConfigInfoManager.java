package com.skt.wifiagent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The agent's configuration file: install report flag, log flag and location server address.
 */
public class ConfigInfoManager {
	private final String mFileName;
	private boolean mInstallRptFlag = false;
	private boolean mLogFlag = false;
	private String mSlpIp = AgentParam.SERVER_IP;
	private int mSlpPort = AgentParam.SERVER_PORT_LOC;

	public ConfigInfoManager(String fileName) {
		mFileName = fileName;
	}

	/**
	 * A missing or unreadable file leaves the current values.
	 */
	public void readConfigInfo() {
		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(mFileName);
			try {
				props.load(in);
			} finally {
				in.close();
			}
			mInstallRptFlag = Boolean.parseBoolean(props.getProperty("installRpt", String.valueOf(mInstallRptFlag)));
			mLogFlag = Boolean.parseBoolean(props.getProperty("logFlag", String.valueOf(mLogFlag)));
			mSlpIp = props.getProperty("slpIp", mSlpIp);
			mSlpPort = Integer.parseInt(props.getProperty("slpPort", String.valueOf(mSlpPort)));
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Writes the defaults to the file; write errors leave no file.
	 */
	public void createConfigInfo() {
		Properties props = new Properties();
		props.setProperty("installRpt", String.valueOf(mInstallRptFlag));
		props.setProperty("logFlag", String.valueOf(mLogFlag));
		props.setProperty("slpIp", mSlpIp);
		props.setProperty("slpPort", String.valueOf(mSlpPort));
		try {
			FileOutputStream out = new FileOutputStream(mFileName);
			try {
				props.store(out, "agent config");
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	public boolean getInstallRptFlag() {
		return mInstallRptFlag;
	}

	public boolean getLogFlag() {
		return mLogFlag;
	}

	public String getSlpIp() {
		return mSlpIp;
	}

	public int getSlpPort() {
		return mSlpPort;
	}
}
