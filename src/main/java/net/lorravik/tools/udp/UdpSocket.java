/*
 * Wraps a NIO DatagramChannel for one-shot UDP exchanges: bind a local address, connect to the
 * peer, send one datagram and wait for one reply. A null local address or port zero asks for a
 * random port, but that attempt runs only while the static sleepEnabled flag is clear. The flag is
 * shared by every instance, and a SleepTimer thread is started when the class loads.
 */
package net.lorravik.tools.udp;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.security.SecureRandom;

final class UdpSocket extends BaseSocket {

	static SecureRandom random = new SecureRandom();

	// while set, binding to a random local port is skipped
	static volatile boolean sleepEnabled = true;

	static {
		new Thread(new SleepTimer()).start();
	}

	private boolean bound = false;

	public UdpSocket(long timeout) throws IOException {
		super(DatagramChannel.open(), timeout);
	}

	private void bindRandomPort(InetSocketAddress localAddr) {
		// Sleeps 2 ms and checks again, so another thread may clear the flag in between; if it is
		// still set, the method returns with the socket unbound.
		if (sleepEnabled) {
			try {
				Thread.sleep(2);
			} catch (java.lang.InterruptedException lale) {
			}
			if (sleepEnabled) {
				return;
			}
		}

		DatagramChannel chan = (DatagramChannel) key.channel();
		// Up to 1024 attempts; a port in use throws SocketException and another is drawn. If all
		// attempts fail, bound stays false and bind2 carries on without it.
		for (int n = 1024; n != 0; --n) {
			try {
				// nextInt(64511) yields 0 to 64510, so the chosen port runs from 1024 to 65534.
				final int port = 1024 + random.nextInt(64511); // 2^16-1-1024
				final InetSocketAddress sa = localAddr == null
						? new InetSocketAddress(port)
						: new InetSocketAddress(localAddr.getAddress(), port);
				chan.socket().bind(sa);
				bound = true;
				break;
			} catch (java.net.SocketException bind) {
				// keep trying
			}
		}
	}

	// package private
	static byte[] exchange(SocketAddress src, SocketAddress dst,
						   byte[] send, int recvlen, long timeout)
			throws IOException {
		final UdpSocket s = new UdpSocket(timeout);
		try {
			s.bind2(src);
			s.connect2(dst);
			s.send(send);
			return s.receive(recvlen);
		} finally {
			// The channel is closed on every path, including a failed bind, send or receive.
			s.close();
		}
	}

	void bind2(SocketAddress sa) throws SocketException {
		if (sa == null ||
				(sa instanceof InetSocketAddress) &&
						((InetSocketAddress) sa).getPort() == 0) {
			// Casting null is allowed here; a non-null address that is not an InetSocketAddress
			// skips this branch.
			bindRandomPort((InetSocketAddress) sa);
			if (bound) {
				return;
			}
		}
		// Reached when the random bind was skipped or failed, or when sa names a concrete address;
		// with a null sa nothing is bound here.
		if (sa != null) {
			((DatagramChannel) key.channel()).socket().bind(sa);
			bound = true;
		}
	}

	// package private
	void send(byte[] msg) throws IOException {
		((DatagramChannel) key.channel()).write(ByteBuffer.wrap(msg));
	}

	// package private
	byte[] receive(int maxLen) throws IOException {
		final DatagramChannel chan = (DatagramChannel) key.channel();
		final byte[] recvd = new byte[maxLen];

		// Read interest is set only while waiting and cleared afterwards, even when select throws,
		// as long as the key is still valid.
		key.interestOps(SelectionKey.OP_READ);
		try {
			while (!key.isReadable()) {
				select(key, timeout);
			}
		} finally {
			if (key.isValid()) {
				key.interestOps(0);
			}
		}

		final int nread = chan.read(ByteBuffer.wrap(recvd));
		// A zero-byte read is reported as EOFException. A datagram longer than maxLen loses its
		// excess bytes in the channel read, so at most maxLen bytes are returned.
		if (nread > 0) {
			final byte[] dat = new byte[nread];
			System.arraycopy(recvd, 0, dat, 0, nread);
			return dat;
		} else {
			throw new EOFException();
		}
	}

	// package private
	void connect2(SocketAddress peer) throws IOException {
		// Binds first when nothing is bound yet, so the random-port rule also applies to sockets
		// that are connected without an explicit bind.
		if (!bound) {
			bind2((SocketAddress) null);
		}
		((DatagramChannel) key.channel()).connect(peer);
	}
}
