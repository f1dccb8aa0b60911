// Stand-in for the org.alexd.jsonrpc JSON-RPC client, which no registry serves: only the members
// that PICgauge calls, handing the protocol on to jsonrpc4j's JsonRpcHttpClient.
package org.alexd.jsonrpc;

import com.googlecode.jsonrpc4j.JsonRpcHttpClient;

import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;

public class JSONRPCClient {

	private final String url;

	private JSONRPCClient(String url) {
		this.url = url;
	}

	public static JSONRPCClient create(String url) {
		return new JSONRPCClient(url);
	}

	/**
	 * Calls method with params as positional parameters and returns its result as a String.
	 * Throws JSONRPCException when the server answers an error, or the call fails or its answer
	 * can't be read.
	 */
	public String callString(String method, Object... params) throws JSONRPCException {
		try {
			JsonRpcHttpClient client = new JsonRpcHttpClient(new URL(url));
			// Like a plain HttpURLConnection, the call goes through the system's proxy settings.
			client.setConnectionProxy(ProxySelector.getDefault().select(new URI(url)).get(0));
			return client.invoke(method, params, String.class);
		} catch (Throwable e) {
			throw new JSONRPCException(method + ": " + e, e);
		}
	}
}
