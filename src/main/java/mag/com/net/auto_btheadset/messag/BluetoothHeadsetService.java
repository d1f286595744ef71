/*
 * Keeps one link in one of four states. start, connect and stop each cancel the dialling and
 * reading threads first. The accept and dial threads both end in connected(), which cancels every
 * other thread before starting the reader, so one link is kept at a time. A failed dial or a lost
 * link posts a toast and falls back to listening. Only the constructor taking a Context sets the
 * adapter and handler.
 */
package mag.com.net.auto_btheadset.messag;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import mag.com.net.auto_btheadset.BTServise;

/**
 * The RFCOMM link to the phone. BTServise holds one instance in mChatService: a listening thread
 * waits for the phone, a connecting thread dials it, and a connected thread reads what it sends.
 * Every event goes to the handler with the BTServise message codes. Started as a service
 * ("BTRestartService") it restarts the link BTServise holds; stopped ("BTStopService") it stops it.
 */
public class BluetoothHeadsetService extends Service {
	/**
	 * These values travel as arg1 of MESSAGE_STATE_CHANGE and are compared by callers such as
	 * DialerActivity, so they are shared with whoever reads those messages.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// the same service name and UUID on the phone and on this device
	private static final String NAME = "AutoBTHeadset";
	private static final UUID MY_UUID = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

	private BluetoothAdapter mAdapter;
	private Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Written only under the instance lock; the accept loop reads it without the lock, only to
	 * decide whether to keep accepting.
	 */
	private int mState = STATE_NONE;

	public BluetoothHeadsetService() {
	}

	public BluetoothHeadsetService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The held link is stopped and then started, so it drops any connection and listens again.
		// With no link held the command does nothing, and START_NOT_STICKY keeps the system from
		// re-running it after a kill.
		if (BTServise.mChatService != null) {
			BTServise.mChatService.stop();
			BTServise.mChatService.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (BTServise.mChatService != null)
			BTServise.mChatService.stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BTServise.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Listens for the phone on an RFCOMM server socket. */
	public synchronized void start() {
		// An accept thread that is already running is kept, so restarting the listener does not
		// reopen the server socket.
		cancelConnect();
		cancelConnected();
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** Dials the device; secure uses createRfcommSocketToServiceRecord, else the insecure one. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelConnect();
		cancelConnected();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Called from the accept or dial thread. cancelAccept closes the server socket, so a running
	 * accept loop ends either on the CONNECTED check or when accept() throws on the closed socket.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		// The name goes first: BTServise compares it when STATE_CONNECTED arrives.
		sendText(BTServise.MESSAGE_DEVICE_NAME, BTServise.DEVICE_NAME, device.getName());
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(STATE_NONE);
	}

	/**
	 * The reader thread is taken under the lock but written to outside it, so a slow write does
	 * not hold up state changes; bytes are dropped unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelAccept() {
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	private void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private static void close(Closeable socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	private void sendText(int what, String key, String text) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	// A failed or lost link is reported, and the service listens again.
	private void linkFailed(String text) {
		sendText(BTServise.MESSAGE_TOAST, BTServise.TOAST, text);
		start();
	}

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				// If listening cannot be opened, mmServerSocket is null and run() returns without
				// accepting anything.
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException e) {
			}
			mmServerSocket = tmp;
		}

		public void run() {
			while (mmServerSocket != null && mState != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					break;
				}
				if (socket != null) {
					synchronized (BluetoothHeadsetService.this) {
						// An incoming socket is taken while listening and also while dialling, so
						// it replaces a pending dial; in any other state it is closed.
						if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
							connected(socket, socket.getRemoteDevice());
						} else {
							close(socket);
						}
					}
				}
			}
		}

		void cancel() {
			close(mmServerSocket);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = secure ? device.createRfcommSocketToServiceRecord(MY_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
			}
			mmSocket = tmp;
		}

		public void run() {
			// Discovery is stopped first, since a running scan slows the connection attempt.
			mAdapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (Exception e) {
				cancel();
				// If this thread was cancelled or replaced meanwhile, mConnectThread no longer
				// points to it; its failure is then stale and must not restart listening.
				synchronized (BluetoothHeadsetService.this) {
					if (mConnectThread != this)
						return;
				}
				linkFailed("Unable to connect device");
				return;
			}
			synchronized (BluetoothHeadsetService.this) {
				// Cleared before connected() so that its cancelConnect does not close the socket
				// this thread has just connected.
				mConnectThread = null;
			}
			connected(mmSocket, mmDevice);
		}

		void cancel() {
			close(mmSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			while (true) {
				try {
					int bytes = mmInStream.read(buffer);
					// A negative count means the phone closed its end; throwing sends it down the
					// same lost-link path as a read error.
					if (bytes < 0)
						throw new IOException("end of stream");
					// The buffer is cloned because the next read reuses it before the handler may
					// have consumed the message. arg1 is the valid byte count: a 20-byte read
					// posts arg1 20 with a 1024-byte copy.
					mHandler.obtainMessage(BTServise.MESSAGE_READ, bytes, -1, buffer.clone()).sendToTarget();
				} catch (IOException e) {
					synchronized (BluetoothHeadsetService.this) {
						if (mConnectedThread != this)
							return;
					}
					linkFailed("Device connection was lost");
					return;
				}
			}
		}

		void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
				mHandler.obtainMessage(BTServise.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
			}
		}

		void cancel() {
			close(mmSocket);
		}
	}
}
