// Stand-in for the org.alexd.jsonrpc client's exception: see JSONRPCClient.
package org.alexd.jsonrpc;

public class JSONRPCException extends Exception {

	public JSONRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
