package jaltadex.zenrimex.FieldworkManagement;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.services.REST.REST;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs stubs/fieldwork_server.py on a free loopback port and points the app's server
 * setting at it, and waits for background work while the main looper runs.
 */
public final class StubServer {
	private static Process sProcess;
	private static int sPort;

	public static synchronized int Start() throws Exception {
		return sProcess != null && sProcess.isAlive() ? sPort : Restart();
	}

	/** Starts the server again (fresh data), with extra arguments such as "--data", file. */
	public static synchronized int Restart(String... inExtraArgs) throws Exception {
		Stop();
		if (sPort == 0) {
			try (ServerSocket socket = new ServerSocket(0)) {
				sPort = socket.getLocalPort();
			}
		}
		java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("python3", "stubs/fieldwork_server.py", "--port", Integer.toString(sPort)));
		command.addAll(java.util.Arrays.asList(inExtraArgs));
		sProcess = new ProcessBuilder(command)
				.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server.log")).start();
		final Process process = sProcess;
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", sPort)) {
				return sPort;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stub server did not start");
	}

	public static synchronized void Stop() throws Exception {
		if (sProcess != null) {
			sProcess.destroy();
			sProcess.waitFor();
			sProcess = null;
		}
	}

	/** Sets the server preferences to the stub and hands them to REST, as the Options screen does. */
	public static void PointAppAt(Context inContext) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(inContext).edit()
				.putString(inContext.getString(R.string.preference_key_stg_server), "127.0.0.1:" + Start())
				.putString(inContext.getString(R.string.preference_key_stg_url), "fm/").commit();
		REST.GetInstance().SetServerAddress(GenInfo.GetInstance().GetServerAddress());
		REST.GetInstance().SetServerURL(GenInfo.GetInstance().GetURL());
		REST.GetInstance().SetServerPort(GenInfo.GetInstance().GetPort());
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void WaitFor(Callable<Boolean> inCondition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!inCondition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
