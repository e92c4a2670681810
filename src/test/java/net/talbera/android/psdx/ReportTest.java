/*
 * Checks two reporting paths: a failed start-up posts an error report to report_url, caught by a
 * local HttpServer that parses the form body into a map, and install-referrer broadcasts are
 * written to the devlog log tag, read back through ShadowLog.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.talbera.android.psdx.app.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
	@Test
	public void aGameExceptionEndingTheGameIsReported() throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.report_url);
		Map<String, String> report = new HashMap<>();
		// Listens on loopback at the port of report_url, so the report the app sends there lands
		// in this handler.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(base).getPort()), 0);
		server.createContext("/error.php", exchange -> {
			// The body is read as form fields: split on &, the name before the first = and the
			// rest URL-decoded.
			for (String field : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&"))
				report.put(field.split("=")[0], URLDecoder.decode(field.split("=", 2)[1], "UTF-8"));
			// Length -1 sends the 200 with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			Start.newProcess();
			// A broken save: the settings cannot be read, so process fails with code 2.
			FileUtil.writeFile(RuntimeEnvironment.getApplication(), "broken".getBytes(), "sp.data");
			Start.Host host = new Start.Host(Robolectric.buildActivity(PtSoccerActivity.class));
			try {
				assertTrue(host.waitFor(() -> report.containsKey("errmsg")));
				assertEquals(base, report.get("url"));
				// The message is the assert's text, so a mismatch shows what came.
				assertTrue(report.get("errmsg"), report.get("errmsg").startsWith("データの読み込みに失敗しました(2)"));
				assertTrue(host.waitFor(host.activity::isFinishing));
			} finally {
				// Stopped in finally, before the server, so the game thread ends even when an
				// assert fails.
				host.stop();
			}
		} finally {
			server.stop(0);
		}
	}

	/** A referrer is logged decoded; a badly encoded or missing one as it came. */
	@Test
	public void theInstallReferrerIsLoggedDecoded() {
		// A percent-encoded referrer, one whose lone % cannot be decoded, and none at all.
		String[] referrers = {"utm_source%3Dshop%26utm_medium%3Dbanner", "off=50%", null};
		for (String referrer : referrers)
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
					.putExtra("referrer", referrer));
		// Runs the queued broadcasts; the three log lines come in send order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("INSTALL_REFERRER: utm_source=shop&utm_medium=banner",
				ShadowLog.getLogsForTag("devlog").get(0).msg);
		assertEquals("INSTALL_REFERRER: off=50%", ShadowLog.getLogsForTag("devlog").get(1).msg);
		assertEquals("INSTALL_REFERRER: null", ShadowLog.getLogsForTag("devlog").get(2).msg);
	}
}
