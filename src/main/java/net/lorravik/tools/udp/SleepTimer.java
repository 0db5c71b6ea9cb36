/*
 * Draws once from UdpSocket's random source, and only then clears UdpSocket's sleepEnabled flag.
 */
package net.lorravik.tools.udp;

/**
 * Seeds UdpSocket's random source off the caller's thread; until that is done, sockets skip
 * binding to a random port.
 */
class SleepTimer implements Runnable {

	@Override
	public void run() {
		UdpSocket.random.nextInt();
		UdpSocket.sleepEnabled = false;
	}
}
