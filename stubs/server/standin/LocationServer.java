/*
 * Stand-in for the location server that the Wi-Fi agent talks to over TCP, which cannot be had
 * here. It reads the agent's messages (SlpMsgManager's format: a 28-byte header of length, id,
 * session, phone field and version, then the body), locates a location request's access points
 * from the table in stubs/access_points.txt, and answers install reports and keep-alives with
 * their acks; a command ack has no reply. It keeps the ids of the messages it received.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServer {
	public static final int PORT_LOC = 7277;
	public static final int PORT_SERVICE = 17277;

	static final int MSGID_INSTALL_RPT = 0x2F20, MSGID_INSTALL_RPT_ACK = 0x2F21;
	static final int MSGID_KEEPALIVE = 0x2F22, MSGID_KEEPALIVE_ACK = 0x2F23;
	static final int MSGID_CMD_ACK = 0x2F24;
	static final int MSGID_APINFO = 0xBB12, MSGID_POS_RESULT = 0xBB13;
	static final int HEADER_LEN = 28, MODEL_LEN = 16, AP_REC_LEN = 39;
	static final int REASON_SUCCESS = 0, REASON_NOT_FOUND = 2;
	static final int FIX_TYPE_WIFI = 8;

	private final Map<String, double[]> accessPoints = new HashMap<String, double[]>();
	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
	/** The ids of the messages received, in order. */
	public final List<Integer> received = Collections.synchronizedList(new ArrayList<Integer>());
	/** The session and opcode of the last command ack. */
	public volatile int[] lastCmdAck;

	public LocationServer(String tableFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(tableFile))) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 3 && !f[0].startsWith("#"))
				accessPoints.put(f[0].toLowerCase(), new double[] {Double.parseDouble(f[1]), Double.parseDouble(f[2])});
		}
		for (int port : new int[] {PORT_LOC, PORT_SERVICE}) {
			final ServerSocket ss = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
			sockets.add(ss);
			Thread t = new Thread(() -> accept(ss), "location-server-" + port);
			t.setDaemon(true);
			t.start();
		}
	}

	public static LocationServer start() throws IOException {
		return new LocationServer("stubs/access_points.txt");
	}

	public void stop() throws IOException {
		for (ServerSocket ss : sockets)
			ss.close();
	}

	private void accept(ServerSocket ss) {
		while (!ss.isClosed()) {
			try (Socket s = ss.accept()) {
				serve(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
			} catch (IOException e) {
				// a closed socket ends the loop; a broken client only its connection
			}
		}
	}

	private void serve(DataInputStream in, DataOutputStream out) throws IOException {
		int len = in.readUnsignedShort();
		int id = in.readUnsignedShort();
		byte[] rest = new byte[len - 4];
		in.readFully(rest);
		received.add(id);
		DataInputStream msg = new DataInputStream(new ByteArrayInputStream(rest));
		int session = msg.readInt();
		msg.skipBytes(HEADER_LEN - 8);

		if (id == MSGID_APINFO) {
			out.write(locate(session, rest, len));
		} else if (id == MSGID_INSTALL_RPT) {
			out.write(header(MSGID_INSTALL_RPT_ACK, HEADER_LEN, session).toByteArray());
		} else if (id == MSGID_KEEPALIVE) {
			out.write(header(MSGID_KEEPALIVE_ACK, HEADER_LEN, session).toByteArray());
		} else if (id == MSGID_CMD_ACK) {
			msg.skipBytes(MODEL_LEN);
			lastCmdAck = new int[] {session, msg.readUnsignedByte()};
		}
		out.flush();
	}

	static ByteArrayOutputStream header(int id, int len, int session) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(len);
		out.writeShort(id);
		out.writeInt(session);
		out.write(new byte[18]);
		out.writeShort(0x0102);
		return bytes;
	}

	/**
	 * The position is the mean of the known access points weighted by signal power (rssi in dBm
	 * turned into milliwatts); the accuracy is the weighted mean distance from it, at least 10 m.
	 */
	private byte[] locate(int session, byte[] rest, int len) throws IOException {
		// Two layouts share the id: the agent's location request (after the model: cell, mcc,
		// network type, app id and three method bytes; 39 bytes an access point with its ssid)
		// and the services' one (the cell only; 7 bytes an access point). The length tells them
		// apart.
		int at = HEADER_LEN - 4 + MODEL_LEN + 4;
		int record = 7;
		if (rest.length > at + 30 && len == HEADER_LEN + MODEL_LEN + 4 + 30 + 1 + 39 * (rest[at + 30] & 0xff) + 14) {
			at += 30;
			record = 39;
		}
		int count = rest[at] & 0xff;
		DataInputStream msg = new DataInputStream(new ByteArrayInputStream(rest, at + 1, rest.length - at - 1));
		List<double[]> used = new ArrayList<double[]>();
		for (int i = 0; i < count; i++) {
			byte[] mac = new byte[6];
			msg.readFully(mac);
			int rssi = msg.readByte();
			msg.skipBytes(record - 7);
			double[] where = accessPoints.get(String.format("%02x:%02x:%02x:%02x:%02x:%02x",
					mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]));
			if (where != null)
				used.add(new double[] {where[0], where[1], Math.pow(10, rssi / 10.0)});
		}
		double lat = 0, lon = 0, sum = 0, spread = 0;
		for (double[] ap : used) {
			lat += ap[0] * ap[2];
			lon += ap[1] * ap[2];
			sum += ap[2];
		}
		if (sum > 0) {
			lat /= sum;
			lon /= sum;
			for (double[] ap : used)
				spread += HotspotServer.distance(lat, lon, ap[0], ap[1]) * ap[2] / sum;
		}

		ByteArrayOutputStream bytes = header(MSGID_POS_RESULT, HEADER_LEN + 19, session);
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(FIX_TYPE_WIFI);
		out.writeByte(used.isEmpty() ? REASON_NOT_FOUND : REASON_SUCCESS);
		out.writeInt((int) Math.round(lat * 1e6));
		out.writeInt((int) Math.round(lon * 1e6));
		out.writeInt((int) Math.max(10, Math.round(spread)));
		out.writeByte(used.size());
		out.writeInt(0);
		return bytes.toByteArray();
	}
}
