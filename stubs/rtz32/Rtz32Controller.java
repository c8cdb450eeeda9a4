/*
 * Stand-in for the RTZ32 traffic-light controller device, for development and tests. It is not the
 * device and commands no other machine: it listens on a data port and a control port (127.0.0.1 by
 * default, -Drtz32.bind=ADDRESS to change) and answers the server the way the server's talker expects.
 *
 *   java stubs/rtz32/Rtz32Controller.java DATAPORT CONTROLPORT [TABLEFILE]
 *
 * Data frames: 02 | code^80 | value^80 ... | crc^80 | 03, crc = XOR of code and values. The server's
 * frames carry 8-bit values; the frames sent back carry 7-bit values with bit 7 set. Control bytes
 * are single raw bytes. TABLEFILE seeds the table store: one table a line, "NUMBER: HEX HEX ...",
 * "#" starts a comment. Tables written by the server are kept in memory; a table never written
 * reads back with an empty body.
 */
package rtz32;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Rtz32Controller
{
	static final int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15, DET = 0x20, SCYCLE = 0x60;
	static final int GROUPS = 32, PHASES = 4, DETECTORS = 2 * PHASES;
	// Alarm codes the server asks for and the reply length of each, code byte included
	static final int[] ALARM_CODES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15};
	static final int[] ALARM_LENGTHS = {15, 9, 9, 33, 3, 5, 5, 5, 5, 5, 1};

	private final InetAddress host;
	private final int wantedDataPort, wantedControlPort;
	private ServerSocket dataServer, controlServer;
	private volatile Socket data, control;
	private final Object dataLock = new Object(), controlLock = new Object();
	private volatile boolean running;
	private Thread ticker;
	public volatile boolean verbose = false;
	/** Cycle length in seconds; PHASES phases share it, each giving green to two groups. */
	public volatile int cycleSeconds = 60;

	// State read by the polls (guarded by this). status = ESTADO d0..d5: d0 b0-1 recording, b2 flashing,
	// b3 colours off, b5 computer control; d1 computer mode; d2-d4 alarm bits; d5 b2-3 trolley demands.
	private final int[] status = new int[6];
	private final Map<Integer, int[]> alarms = new HashMap<>();
	private final Map<Integer, byte[]> tables = new TreeMap<>();
	private int plan = 1, offset = 0, version = 21;
	private long clockOffset = 0;
	private boolean realtime = false;
	private int second = 0, phase = 0;
	private final int[] counts = new int[DETECTORS];

	public Rtz32Controller(String host, int dataPort, int controlPort, Path tableFile) throws IOException
	{
		this.host = InetAddress.getByName(host);
		this.wantedDataPort = dataPort;
		this.wantedControlPort = controlPort;
		for (int i = 0; i < ALARM_CODES.length; i++)
			alarms.put(ALARM_CODES[i], new int[ALARM_LENGTHS[i] - 1]);
		if (tableFile != null)
		{
			for (String line : Files.readAllLines(tableFile))
			{
				String[] tokens = line.replaceAll("#.*", "").replace(":", " ").trim().split("\\s+");
				if (tokens[0].isEmpty()) continue;
				byte[] body = new byte[tokens.length - 1];
				for (int i = 1; i < tokens.length; i++) body[i - 1] = (byte) Integer.parseInt(tokens[i], 16);
				tables.put(Integer.parseInt(tokens[0]), body);
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: java stubs/rtz32/Rtz32Controller.java DATAPORT CONTROLPORT [TABLEFILE]");
			System.exit(2);
		}
		Rtz32Controller controller = new Rtz32Controller(System.getProperty("rtz32.bind", "127.0.0.1"),
				Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? Paths.get(args[2]) : null);
		controller.verbose = true;
		controller.start();
		Runtime.getRuntime().addShutdownHook(new Thread(controller::stop));
		System.out.println("RTZ32 stand-in listening on " + controller.host.getHostAddress() + ", data " + controller.dataPort() + ", control " + controller.controlPort());
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException
	{
		dataServer = new ServerSocket(wantedDataPort, 5, host);
		controlServer = new ServerSocket(wantedControlPort, 5, host);
		running = true;
		thread("accept data", () -> accept(dataServer, true));
		thread("accept control", () -> accept(controlServer, false));
		ticker = thread("cycle", this::tick);
	}

	public void stop()
	{
		running = false;
		close(dataServer);
		close(controlServer);
		abort(data);
		abort(control);
		if (ticker != null) ticker.interrupt();
	}

	public int dataPort()
	{
		return dataServer.getLocalPort();
	}

	public int controlPort()
	{
		return controlServer.getLocalPort();
	}

	public synchronized byte[] table(int number)
	{
		return tables.get(number);
	}

	public synchronized void putTable(int number, byte[] body)
	{
		tables.put(number, body.clone());
	}

	/** Sets the bitmap of an alarm code (bytes after the code byte, 7 bits each). */
	public synchronized void setAlarm(int code, int... bytes)
	{
		int[] bitmap = alarms.get(code);
		for (int i = 0; i < bitmap.length; i++) bitmap[i] = i < bytes.length ? bytes[i] & 0x7F : 0;
	}

	/** Sets the detector counts that the next detector request reports. */
	public synchronized void setCounts(int... values)
	{
		for (int i = 0; i < DETECTORS; i++) counts[i] = i < values.length ? values[i] : 0;
	}

	/** Sets one ESTADO byte (0..5), e.g. alarm bits in 2..4 or flashing in byte 0. */
	public synchronized void setStatusByte(int index, int value)
	{
		status[index] = value & 0x7F;
	}

	// ---- connections

	private Thread thread(String name, Runnable runnable)
	{
		Thread thread = new Thread(runnable, "RTZ32 stand-in " + name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Newest connection wins; the one it replaces is reset, not closed orderly. */
	private void accept(ServerSocket server, boolean isData)
	{
		while (running)
		{
			try
			{
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				Socket old = isData ? data : control;
				if (isData) data = socket; else control = socket;
				abort(old);
				log("connection " + (isData ? "data " : "control ") + socket.getRemoteSocketAddress());
				thread(isData ? "data" : "control", () -> { if (isData) readData(socket); else readControl(socket); });
			}
			catch (IOException e)
			{
				if (!running) return;
			}
		}
	}

	private static void close(ServerSocket server)
	{
		try { if (server != null) server.close(); } catch (IOException ignored) { }
	}

	private static void abort(Socket socket)
	{
		if (socket == null) return;
		try { socket.setSoLinger(true, 0); } catch (IOException ignored) { }
		try { socket.close(); } catch (IOException ignored) { }
	}

	private void readControl(Socket socket)
	{
		try
		{
			InputStream in = socket.getInputStream();
			int b;
			while ((b = in.read()) >= 0)
			{
				if (b == DET) send(data, detectors());
				else if (b != ACK && b != NAK) log("< CTRL " + String.format("%02X", b));
			}
		}
		catch (IOException ignored) { }
		abort(socket);
	}

	/**
	 * Reads frames STX..ETX. A value 0x83 goes on the wire as 0x03, so when the checksum fails (or the
	 * frame is shorter than its code needs) at an ETX and more bytes are already there, the 0x03 is
	 * taken as data and reading goes on.
	 */
	private void readData(Socket socket)
	{
		try
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			int b;
			while ((b = in.read()) >= 0)
			{
				if (b != STX) continue;
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				while ((b = in.read()) >= 0)
				{
					if (b != ETX) { frame.write(b); continue; }
					int[] message = decode(frame.toByteArray());
					if (message != null && message.length >= length(message[0])) { handle(socket, message); break; }
					if (in.available() == 0)
					{
						log("< bad frame, " + frame.size() + " bytes");
						sendControl(NAK);
						break;
					}
					frame.write(b);
				}
			}
		}
		catch (IOException ignored) { }
		abort(socket);
	}

	/** Code and values (8 bits each) of a frame body without STX/ETX, or null if the checksum fails. */
	static int[] decode(byte[] body)
	{
		if (body.length < 2) return null;
		int[] message = new int[body.length - 1];
		int crc = 0;
		for (int i = 0; i < message.length; i++)
		{
			message[i] = (body[i] ^ 0x80) & 0xFF;
			crc ^= message[i];
		}
		return crc == ((body[body.length - 1] ^ 0x80) & 0xFF) ? message : null;
	}

	/** Code plus the values an order of that code carries at least. */
	static int length(int code)
	{
		switch (code)
		{
			case 0x39: return 8;
			case 0x41: return 3;
			case 0x3C: case 0x3E: case 0x55: case 0x5A: return 2;
			default: return 1;
		}
	}

	static byte[] encode(int... message)
	{
		byte[] frame = new byte[message.length + 3];
		int crc = 0;
		frame[0] = STX;
		for (int i = 0; i < message.length; i++)
		{
			frame[i + 1] = (byte) (0x80 | (message[i] & 0x7F));
			crc ^= message[i] & 0x7F;
		}
		frame[message.length + 1] = (byte) (0x80 | crc);
		frame[message.length + 2] = ETX;
		return frame;
	}

	private void send(Socket socket, int... message)
	{
		if (socket == null || message == null) return;
		byte[] frame = encode(message);
		try
		{
			synchronized (dataLock)
			{
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			}
			log("> " + hex(message));
		}
		catch (IOException e)
		{
			abort(socket);
		}
	}

	private void sendControl(int b)
	{
		Socket socket = control;
		if (socket == null) return;
		try
		{
			synchronized (controlLock)
			{
				socket.getOutputStream().write(b);
				socket.getOutputStream().flush();
			}
			log("> CTRL " + String.format("%02X", b));
		}
		catch (IOException e)
		{
			abort(socket);
		}
	}

	// ---- orders and requests

	private void handle(Socket socket, int[] m)
	{
		log("< " + hex(m));
		int[] reply = null;
		try
		{
			synchronized (this)
			{
				switch (m[0])
				{
					case 0x31: status[0] &= ~0x20; break;                       // local control
					case 0x32: status[0] |= 0x20; break;                        // computer control
					case 0x33: reply = detectors(); break;
					case 0x34: case 0x35:                                       // recording start / end
						status[0] = (status[0] & ~0x03) | (m[0] == 0x34 ? 1 : 0);
						reply = estado();
						break;
					case 0x36: reply = new int[] {0x36, plan, offset}; break;
					case 0x37: reply = estado(); break;
					case 0x38: reply = clock(); break;
					case 0x39: setClock(m); break;
					case 0x3C: reply = readTable(m[1]); break;
					case 0x3E: reply = new int[] {0x3E, writeTable(m) ? 0 : 1}; break;
					case 0x3F: reply = new int[] {0x3F, version}; break;
					case 0x41: plan = m[1]; offset = m[2]; break;
					case 0x43: status[0] = (status[0] & ~0x04) | 0x08; break;   // colours off
					case 0x44: status[0] &= ~0x0C; break;                       // colours on
					case 0x45:                                                  // clear alarms
						for (int[] bitmap : alarms.values()) Arrays.fill(bitmap, 0);
						status[2] &= 0x03;
						status[3] = 0;
						status[4] = 0;
						break;
					case 0x4F: reply = new int[] {0x4F, second >> 7, second & 0x7F, second >> 7, second & 0x7F}; break;
					case 0x50: reply = groups(); break;
					case 0x52: realtime = true; break;
					case 0x53: realtime = false; break;
					case 0x55:                                                  // computer mode
						status[1] = (status[1] & 0x70) | (m[1] & 0x03) | ((m[1] >> 1) & 0x0C);
						status[5] = (status[5] & ~0x0C) | ((m[1] >> 4) & 0x0C);
						break;
					case 0x5A:
						int[] bitmap = alarms.get(m[1]);
						reply = new int[(bitmap == null ? 0 : bitmap.length) + 2];
						reply[0] = 0x5A;
						reply[1] = m[1];
						if (bitmap != null) System.arraycopy(bitmap, 0, reply, 2, bitmap.length);
						break;
					default: log("unknown code " + String.format("%02X", m[0])); break;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			log("short frame");
		}
		send(socket, reply);
	}

	private int[] estado()
	{
		int[] reply = new int[7];
		reply[0] = 0x37;
		System.arraycopy(status, 0, reply, 1, 6);
		return reply;
	}

	private int[] readTable(int number)
	{
		byte[] body = tables.getOrDefault(number, new byte[0]);
		int[] reply = new int[body.length + 2];
		reply[0] = 0x3C;
		reply[1] = number;
		for (int i = 0; i < body.length; i++) reply[i + 2] = body[i];
		return reply;
	}

	/** Accepted only inside a recording (34 ... 35), and never for the EPROM tables 91-94. */
	private boolean writeTable(int[] m)
	{
		int number = m[1];
		if ((status[0] & 0x03) == 0 || number < 1 || number > 95 || (number >= 91 && number <= 94)) return false;
		byte[] body = new byte[m.length - 2];
		for (int i = 0; i < body.length; i++) body[i] = (byte) m[i + 2];
		tables.put(number, body);
		return true;
	}

	/** Same layout as the server's time order: s, m, h, day of week (1 = Sunday), day, month (1-12), year - 2000. */
	private int[] clock()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return new int[] {0x38, c.get(Calendar.SECOND), c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.DAY_OF_WEEK),
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000};
	}

	private void setClock(int[] m)
	{
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.set(2000 + m[7], m[6] - 1, m[5], m[3], m[2], m[1]);
		clockOffset = (c.getTimeInMillis() / 1000 * 1000) - (now / 1000 * 1000);
	}

	/** The controller's clock, in ms. */
	public synchronized long time()
	{
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized void setTime(long millis)
	{
		clockOffset = millis - System.currentTimeMillis();
	}

	private int[] detectors()
	{
		int[] reply = new int[1 + 2 * DETECTORS];
		reply[0] = 0x33;
		synchronized (this)
		{
			for (int i = 0; i < DETECTORS; i++)
			{
				reply[1 + 2 * i] = (counts[i] >> 7) & 0x7F;
				reply[2 + 2 * i] = counts[i] & 0x7F;
				counts[i] = 0;
			}
		}
		return reply;
	}

	// ---- the running cycle

	/** 1 green, 2 yellow, 3 red, 0 unused; groups 2p+1 and 2p+2 are green in phase p. */
	private int color(int group)
	{
		if (group >= 2 * PHASES) return 0;
		int cycle = cycle(), p = group / 2, end = (p + 1) * cycle / PHASES, yellow = Math.max(1, Math.min(3, cycle / PHASES / 3));
		if (second < p * cycle / PHASES || second >= end) return 3;
		return second >= end - yellow ? 2 : 1;
	}

	private int cycle()
	{
		return Math.max(PHASES, cycleSeconds);
	}

	private int[] groups()
	{
		if ((status[0] & 0x04) != 0) return new int[] {0x52, 31};          // flashing
		if ((status[0] & 0x08) != 0) return new int[] {0x52, 79};          // off
		int[] reply = new int[GROUPS + 4];
		reply[0] = 0x52;
		for (int g = 0; g < GROUPS; g++) reply[g + 1] = color(g);
		reply[GROUPS + 1] = second & 0x7F;
		reply[GROUPS + 2] = second & 0x7F;
		reply[GROUPS + 3] = ((second >> 7) & 1) << 6 | ((second >> 7) & 1) << 5;
		return reply;
	}

	private void tick()
	{
		while (running)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				return;
			}
			boolean push, cycleEnd, phaseChange = false;
			int[] phaseFrame = null, groupsFrame;
			synchronized (this)
			{
				second = (second + 1) % cycle();
				cycleEnd = second == 0;
				boolean normal = (status[0] & 0x0C) == 0;
				int p = second * PHASES / cycle();
				if (p != phase)
				{
					phase = p;
					phaseChange = normal;
					phaseFrame = new int[] {0x54, p & 0x07, ((second >> 7) & 1) << 6 | ((second >> 7) & 1) << 5, second & 0x7F, second & 0x7F};
				}
				if (normal)
					for (int d = 0; d < DETECTORS; d++)
						if (color(d) == 1 && (second + d) % 2 == 0) counts[d]++;
				push = realtime;
				groupsFrame = groups();
			}
			if (!push) continue;
			if (cycleEnd) sendControl(SCYCLE);
			if (phaseChange) send(data, phaseFrame);
			send(data, groupsFrame);
		}
	}

	private void log(String text)
	{
		if (verbose) System.out.println(text);
	}

	private static String hex(int[] values)
	{
		StringBuilder text = new StringBuilder();
		for (int v : values) text.append(String.format("%02X ", v & 0xFF));
		return text.toString().trim();
	}
}
