/*
 * Tests the API's HTTP layer against an HttpsServer. The server is bound to the address in the
 * stub.address system property, on a free port, and uses BackendServer's SSL context. The root
 * handler records each request's method, URI, content type and body, and always answers the same
 * code-5 reply. It returns status 200 only for cancel_order paths and 500 for every other path.
 * GroupPurchase is built on the API host name with the server's port, and the tests check the form
 * encoding, the re-download of a broken picture, and that a status other than 200 throws.
 */
package com.welrolio.groupforpad.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ImageView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welrolio.groupforpad.GroupPurchase;
import com.welrolio.groupforpad.Screens;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.utils.Validator;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** The API's HTTP layer against a small local server, on another port of the API host's address and with its key. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

	private HttpsServer server;
	private String request;
	private GroupPurchase groupPurchase;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back with
		// getAddress().getPort().
		server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address"), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(BackendServer.sslContext()));
		server.createContext("/", exchange -> {
			// Each request overwrites this field, so the assertions see the last request made.
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean known = exchange.getRequestURI().getPath().startsWith("/index.php/Seven/mylist/cancel_order/");
			byte[] body = "<welrolio_tuangou><code>5</code><message>订单取消成功</message></welrolio_tuangou>"
					.getBytes(StandardCharsets.UTF_8);
			// The body is the same for both statuses, so the failure test depends on the status
			// alone.
			exchange.sendResponseHeaders(known ? 200 : 500, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// stid ends up in the request path as STID/s1.
		Validator.stid = "s1";
		groupPurchase = new GroupPurchase(GroupPurchase.createHttpApi(
				"api.groupbuy.example:" + server.getAddress().getPort(), "1.0", false));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsUtf8FormAndParsesTheReply() throws Exception {
		Response response = groupPurchase.cancelThisOrder("张三", "pw", "20120101001");
		assertEquals(5, response.getCode());
		assertEquals("订单取消成功", response.getMessage());
		assertTrue(request, request.startsWith("POST /index.php/Seven/mylist/cancel_order/STID/s1 "
				+ "application/x-www-form-urlencoded; charset=UTF-8 "));
		assertTrue(request, request.endsWith(
				"trade_no=20120101001&username=%E5%BC%A0%E4%B8%89&password=pw"));
	}

	/** A goods picture whose download broke off is fetched again, whole, when it is shown next. */
	@Test
	public void aPictureWhoseDownloadBrokeOffIsFetchedAgain() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/placeholder.png"));
		// A one-element array lets the handler lambda count the downloads.
		int[] downloads = {0};
		server.createContext("/goods/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			// The first request gets half of the PNG and then throws, which breaks the response
			// off. Every later request gets the whole file.
			exchange.getResponseBody().write(png, 0, downloads[0]++ == 0 ? png.length / 2 : png.length);
			exchange.getResponseBody().flush();
			if (downloads[0] == 1) {
				throw new IOException("broken off");
			}
			exchange.close();
		});
		// nanoTime in the path makes a URL that no earlier run has fetched.
		String url = "https://api.groupbuy.example:" + server.getAddress().getPort() + "/goods/" + System.nanoTime() + "/440.png";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// The test sets imageSet and waits until the task clears it, which marks the end of the
		// first, broken attempt.
		GetImageTask.imageSet = true;
		GetImageTask.getImg(url, view);
		Screens.waitUntil(() -> !GetImageTask.imageSet);
		GetImageTask.getImg(url, view);
		Screens.waitUntil(() -> view.getDrawable() != null);
		// There are exactly two downloads: the broken one, whose half picture was not kept, and
		// the whole one.
		assertEquals(2, downloads[0]);
	}

	@Test
	public void aStatusOtherThan200IsAFailure() throws Exception {
		try {
			// This path is not cancel_order, so the server answers 500, and the call must throw
			// GroupPurchaseException.
			groupPurchase.getMyAllOrders("张三", "pw", "0", "", "0", "30");
			fail();
		} catch (GroupPurchaseException expected) {
		}
	}
}
