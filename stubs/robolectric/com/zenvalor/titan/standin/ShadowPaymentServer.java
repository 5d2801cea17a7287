/*
 * Stand-in for the payment server's TradePrepare, answering in place of the network under
 * Robolectric so that no run reaches the host that BillingActivity names. It answers unpaid: a
 * POST whose tradenote (the game's order id) is set opens a trade and answers its new trade id
 * with status 200; an empty tradenote gets an empty body, the server's refusal. Paying happens
 * only on the web page. Any other address answers 404.
 */
package com.zenvalor.titan.standin;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CloseableHttpClient.class, isInAndroidSdk = false)
public class ShadowPaymentServer {

	private static final AtomicInteger sLastTradeId = new AtomicInteger();

	@Implementation
	protected CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
		// Only the path is checked, so a request to any host gets this answer.
		if (!request.getURI().getPath().equals("/MPay/TradePrepare/")) {
			return new Response(404, "");
		}
		String tradenote = "";
		for (NameValuePair field : URLEncodedUtils.parse(((HttpEntityEnclosingRequest) request).getEntity())) {
			if (field.getName().equals("tradenote") && field.getValue() != null) {
				tradenote = field.getValue();
			}
		}
		return new Response(200, tradenote.isEmpty() ? "" : "TR" + sLastTradeId.incrementAndGet());
	}

	private static class Response extends BasicHttpResponse implements CloseableHttpResponse {
		Response(int status, String body) {
			super(HttpVersion.HTTP_1_1, status, "");
			setEntity(new StringEntity(body, "UTF-8"));
		}

		@Override
		public void close() {
		}
	}
}
