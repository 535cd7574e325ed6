/*
 * Drives each non-radio bridge command through Controller and checks its effect. For intents,
 * dialogs and files it checks the Robolectric shadows. For replies it checks the javascript: URL
 * loaded back into the WebView. Network commands talk to a local com.sun HttpServer that records
 * the Content-Type and body, or to a free port where nothing listens. Proxy system properties and
 * the server are cleared after every test.
 */
package com.velmelor.hindiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BridgeTest extends AppTest {

	/**
	 * The reply is non-ASCII, so an assertion matches only if the response bytes are decoded back
	 * as UTF-8.
	 */
	private static final String THANKS = "धन्यवाद";

	private HttpServer server;
	private String contentType;
	private String body;

	/** Serves /post on this machine: keeps what was posted and answers THANKS. */
	private String serve() throws IOException {
		// Port 0 lets the OS pick a free port, and the return statement reads the chosen port back
		// into the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/post", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] reply = THANKS.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the String length, because each Devanagari
			// character takes more than one byte.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
	}

	/** A URL on this machine where nothing listens. */
	private static String nowhere() throws IOException {
		// The socket binds a free port and is closed when the block exits, so the URL points at a
		// port that refuses connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/post";
		}
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		// These clear the proxy that networkReachableThroughTheProxy sets, so later tests connect
		// directly.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void shareOffersTheAppLink() {
		start();
		gap("share");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text must carry the app's package id.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.velmelor.hindiradio"));
	}

	@Test
	public void reviewOpensTheMarketPage() {
		start();
		gap("review");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.velmelor.hindiradio&reviewid=0", view.getDataString());
	}

	@Test
	public void launchExternalUrlOpensIt() {
		start();
		gap("launchExternalUrl", "https://example.com/page");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/page", view.getDataString());
	}

	@Test
	public void alertShowsTheDialogOfItsType() {
		start();
		// A "toast" alert must not create an AlertDialog. The next two alerts check the one-button
		// and two-button kinds.
		gap("alert", "quiet", "toast", "Note");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		gap("alert", "Saved", "Ok", "Note");
		AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(ok).getMessage());
		assertEquals("Ok", ok.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The Ok dialog still has a negative button, but it is not shown.
		assertFalse(ok.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		gap("alert", "Leave?", "yesno", "Note");
		AlertDialog yesNo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Yes", yesNo.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("No", yesNo.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void syncPostsXmlOrFormAndHandsOnTheReply() throws IOException {
		start();
		String url = serve();
		// With three parts, the XML is posted as application/xml, and the & is escaped to &amp; in
		// the body.
		gap("sync", url, "<a>1 & 2</a>");
		assertEquals("application/xml", contentType);
		assertEquals("<a>1 &amp; 2</a>", body);
		assertEquals("javascript:nativeObject.doAction('gotSyncResponse','" + THANKS + "')", lastUrl());
		// A fourth part is used as a form field name, and the body is URL-encoded. The + must have
		// been percent-encoded, because URLDecoder would turn a bare + into a space and the
		// assertion would fail.
		gap("sync", url, "<a>1 + 2</a>", "data");
		assertEquals("application/x-www-form-urlencoded", contentType);
		assertEquals("data=<a>1 + 2</a>", URLDecoder.decode(body, StandardCharsets.UTF_8));
		assertEquals("javascript:nativeObject.doAction('gotSyncResponse','" + THANKS + "')", lastUrl());
	}

	@Test
	public void syncToNowhereFails() throws IOException {
		start();
		// A refused connection is reported as gotSyncFailed, with no argument.
		gap("sync", nowhere(), "<a/>");
		assertEquals("javascript:nativeObject.doAction('gotSyncFailed')", lastUrl());
	}

	@Test
	public void networkReachableThroughTheProxy() throws IOException {
		start();
		try (ServerSocket proxy = new ServerSocket(0)) {
			// These properties route the reachability request through a local socket. It accepts
			// one connection, reads up to 1024 bytes of the request and answers with a 200 whose
			// body is the 2 bytes "ok".
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			new Thread(() -> {
				try (Socket client = proxy.accept()) {
					client.getInputStream().read(new byte[1024]);
					OutputStream out = client.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
					out.flush();
				} catch (IOException e) {
				}
			}).start();
			gap("isNetworkReachable");
			assertEquals("javascript:nativeObject.doAction('gotNetworkReachable','true')", lastUrl());
		}
		// The proxy socket is now closed but the properties are still set, so the same check fails
		// and reports false.
		gap("isNetworkReachable");
		assertEquals("javascript:nativeObject.doAction('gotNetworkReachable','false')", lastUrl());
	}

	@Test
	public void storageKeepsTheLastValue() {
		start();
		gap("createdb", "test");
		// createdb "test" creates a database file named "Nativetest".
		assertTrue(main.getDatabasePath("Nativetest").exists());
		gap("setdb", "station", "one");
		gap("setdb", "station", "two");
		assertEquals("javascript:store.afterSetDB('station');", lastUrl());
		gap("getdb", "station");
		// Two sets of one key leave the later value.
		assertEquals("javascript:store.gotdata('two');", lastUrl());
		gap("getdb", "missing");
		// An unknown key still gets a gotdata reply, with nothing between the quotes.
		assertEquals("javascript:store.gotdata('');", lastUrl());
		gap("removedb");
		assertFalse(main.getDatabasePath("Nativetest").exists());
	}

	@Test
	public void uploadPostsTheFieldsOfBothForms() throws IOException {
		start();
		String url = serve();
		// This calls the bridge method directly. The three-value form sends "photo" as the type
		// field and "42" as objectId. Each part has a Content-transfer-encoding header, a blank
		// line, the value and CRLF.
		controller.sendMultipartData(url, "photo", "42", "");
		assertTrue(contentType.startsWith("multipart/form-data"));
		assertTrue(body.contains("name=\"objectId\"\r\nContent-transfer-encoding: UTF-8\r\n\r\n42\r\n"));
		assertTrue(body.contains("name=\"type\"\r\nContent-transfer-encoding: UTF-8\r\n\r\nphoto\r\n"));
		assertEquals("javascript:nativeObject.doAction('gotFileResponse','" + THANKS + "')", lastUrl());
		// In the four-value form, 9 goes to inspectionresponseid and 11 to questionid.
		controller.sendMultipartData(url, "7", "9", "11", "");
		assertTrue(body.contains("name=\"inspectionresponseid\"\r\nContent-transfer-encoding: UTF-8\r\n\r\n9\r\n"));
		assertTrue(body.contains("name=\"questionid\"\r\nContent-transfer-encoding: UTF-8\r\n\r\n11\r\n"));
		assertEquals("javascript:nativeObject.doAction('gotFileResponse','" + THANKS + "')", lastUrl());
	}

	@Test
	public void uploadToNowhereFails() throws IOException {
		start();
		String url = nowhere();
		controller.sendMultipartData(url, "photo", "42", "");
		// On failure, the three-value form replies through a new NativeObject() instance, while
		// the four-value form uses nativeObject.
		assertEquals("javascript:new NativeObject().doAction('gotFileResponse','File could not be uploaded')", lastUrl());
		controller.sendMultipartData(url, "7", "9", "11", "");
		assertEquals("javascript:nativeObject.doAction('gotFileResponse','File could not be uploaded')", lastUrl());
	}
}
