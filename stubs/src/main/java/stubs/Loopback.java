/*
 * Part of the stand-in servers: binding on loopback (retried while another run still holds the port),
 * a short wait before each HTTP reply, and the end of a server process that was started by hand or by
 * a start script. The wait: a server across a network never answers within a millisecond or two, and
 * the programs show a reply only while the screen they set before the request is current (getCurrent),
 * which the phone changes only once its event thread has run the queued setCurrent.
 */
package stubs;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import com.sun.net.httpserver.HttpServer;

public final class Loopback {

	/** How long a server started from its main() runs before it stops by itself: 3 hours. */
	static final long LIFETIME_SECONDS = 3 * 60 * 60;

	private static final long BIND_RETRY_MILLIS = 60000;

	/** How long each HTTP request waits for its reply at least, as over a network: 200 ms. */
	static final long REPLY_DELAY_MILLIS = 200;

	public interface Binder {
		void bind(InetSocketAddress address) throws IOException;
	}

	public static void bind(int port, Binder binder) throws IOException {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		long giveUp = System.currentTimeMillis() + BIND_RETRY_MILLIS;
		while (true) {
			try {
				binder.bind(address);
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > giveUp) {
					throw e;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
	}

	/**
	 * A new HTTP server bound on loopback at the port, which handles each request after the reply delay,
	 * one at a time on its own thread as by default; the caller adds its contexts and starts it.
	 */
	public static HttpServer httpServer(int port) throws IOException {
		final HttpServer server = HttpServer.create();
		bind(port, new Binder() {
			public void bind(InetSocketAddress address) throws IOException {
				server.bind(address, 0);
			}
		});
		server.setExecutor(new Executor() {
			public void execute(Runnable exchange) {
				try {
					Thread.sleep(REPLY_DELAY_MILLIS);
				} catch (InterruptedException e) {
					// reply at once
				}
				exchange.run();
			}
		});
		return server;
	}

	/** Ends this process after its lifetime, so that a server left behind stops by itself. */
	public static void exitAfterLifetime() {
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				System.exit(0);
			}
		}, LIFETIME_SECONDS * 1000);
	}
}
