/*
 * Sets a channel non-blocking and registers it with a new selector of its own, keeping the key for
 * select. Registration asks for no events, so interest ops must be set on the key before a select
 * can wake.
 */
package net.lorravik.tools.udp;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/** A non-blocking channel registered with its own selector; waits are bounded by a timeout. */
class BaseSocket {

	/** The longest wait for the channel, in milliseconds. */
	protected final long timeout;
	protected final SelectionKey key;

	protected BaseSocket(SelectableChannel channel, long timeout) throws IOException {
		this.timeout = timeout;
		Selector selector = null;
		try {
			selector = Selector.open();
			channel.configureBlocking(false);
			key = channel.register(selector, 0);
		} catch (IOException e) {
			// On failure both the selector and the channel are closed before the error is
			// rethrown.
			if (selector != null) {
				selector.close();
			}
			channel.close();
			throw e;
		}
	}

	/** Waits up to timeout milliseconds for the key's channel to be ready. */
	protected static void select(SelectionKey key, long timeout) throws IOException {
		Selector selector = key.selector();
		// Cleared first, since a key still in the selected set is not counted by select and would
		// look like a timeout.
		selector.selectedKeys().clear();
		// Math.max keeps a timeout of 0 from meaning wait forever; no ready key within the time
		// counts as a timeout.
		if (selector.select(Math.max(1, timeout)) == 0) {
			throw new SocketTimeoutException();
		}
	}

	void close() throws IOException {
		key.selector().close();
		key.channel().close();
	}
}
