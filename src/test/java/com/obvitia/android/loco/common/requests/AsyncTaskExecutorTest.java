/*
 * Checks that request tasks turn failed calls into error callbacks: an HTML 503 answer becomes a
 * ResponseMeta, and a refused connection reaches the Facebook task's onError. Each test subclasses
 * the task, points its webService at a chosen address in onPreExecute after the super call, then
 * waits for the callback.
 */
package com.obvitia.android.loco.common.requests;

import static com.obvitia.android.loco.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obvitia.android.loco.common.AppContext;
import com.obvitia.android.loco.common.listeners.GenericRequestListener;
import com.obvitia.android.loco.common.models.ResponseMeta;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskExecutorTest {

	@Test
	public void answerThatIsNotJsonBecomesErrorMeta() throws Exception {
		// a server that answers a web page instead of the API's envelope
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			byte[] body = "<html>maintenance</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(503, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		broken.start();
		final String baseUrl = "http://127.0.0.1:" + broken.getAddress().getPort();
		final ResponseMeta[] error = new ResponseMeta[1];
		try {
			new AsyncTaskExecutor(RuntimeEnvironment.getApplication(), AppContext.API_ACTION.DISCOVERY_SOCIAL,
					new GenericRequestListener() {
						@Override
						public void onError_wMeta(ResponseMeta responseMeta) {
							error[0] = responseMeta;
						}
					}) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Set after super.onPreExecute() so that this address is the one the request
					// uses.
					webService.setWebServiceUrl(baseUrl);
				}
			}.execute(new Bundle());
			waitFor(() -> error[0] != null);
		} finally {
			broken.stop(0);
		}
		assertEquals(503, error[0].code);
		// The HTTP status is kept as the code, and the detail is expected to start with Exception
		// : because the body is not JSON.
		assertTrue(error[0].errorDetail.startsWith("Exception : "));
	}

	@Test
	public void facebookRequestThatCannotConnectReportsError() throws Exception {
		final String[] error = new String[1];
		FacebookAsyncTask task = new FacebookAsyncTask() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// nothing listens on this port
				webService.setWebServiceUrl("http://127.0.0.1:1");
			}
		};
		// The task is configured through setters before execute is called.
		task.setAction(AppContext.TASKACTION.FACEBOOK_GETUSERME);
		task.setTaskContext(RuntimeEnvironment.getApplication());
		task.setReqListener(new GenericRequestListener() {
			@Override
			public void onError(String errorMsg) {
				error[0] = errorMsg;
			}
		});
		Bundle params = new Bundle();
		params.putString("access_token", "any");
		task.execute(params);
		waitFor(() -> error[0] != null);
		// The refused connection's message is expected to mention Connect, and it is also the
		// failure message.
		assertTrue(error[0], error[0].contains("Connect"));
	}
}
