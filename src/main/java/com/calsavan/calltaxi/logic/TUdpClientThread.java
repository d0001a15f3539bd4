/*
 * Runs one UDP socket for order messages. A daemon thread receives packets, decodes them as
 * TCon2Server, lets TResendMessage match replies and dispatches the body to pages. Sends go
 * through a single-thread executor to the address in TGlobalData.udpIp and udpPort. The instance
 * is also a receiver: a successful THSendPreOrderRes or THSendDaijiaOrderRes reply stores its UDP
 * address and registers the order, with a resend entry queued first.
 */
package com.calsavan.calltaxi.logic;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.model.http.server.THSendDaijiaOrderRes;
import com.calsavan.calltaxi.model.http.server.THSendPreOrderRes;
import com.calsavan.calltaxi.model.udp.client.T01Register;
import com.calsavan.calltaxi.model.udp.gen.TCon2Server;
import com.calsavan.calltaxi.model.udp.resendmessage.TResendMessage;
import com.calsavan.calltaxi.utils.TGlobalData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UDP 客户端：向 TGlobalData.udpIp:udpPort 发送，接收服务器通知并分发给页面。
 * 下单返回（预约单、代驾单）交出 udpip/udpport 后，向该地址登记订单，此前不发送任何报文。
 */
public class TUdpClientThread extends Thread implements TIRecvData {

	private static TUdpClientThread instance = null;

	private final DatagramSocket socket;
	// 发送不在调用者（可能是主线程）上进行
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	/**
	 * Created lazily on the first call. The socket is bound to any free port, the receive thread
	 * is started, the instance is registered for dispatch and the resend thread is started. If the
	 * socket cannot be opened it returns null, and a later call tries again.
	 */
	public static synchronized TUdpClientThread getInstance() {
		if (instance == null) {
			try {
				instance = new TUdpClientThread(new DatagramSocket());
			} catch (SocketException e) {
				TTools.javaErr(e);
				return null;
			}
			instance.start();
			TDataRecvManager.getInstance().addRecver(instance);
			TResendMessage.getInstance().startThread();
		}
		return instance;
	}

	private TUdpClientThread(DatagramSocket socket) {
		super("TUdpClientThread");
		this.socket = socket;
		// Daemon, so the receive loop does not keep the process alive.
		setDaemon(true);
	}

	/**
	 * 发送 len 字节到当前 UDP 地址
	 */
	public void sendData(final byte[] data, final int len) {
		// The address is read at call time, so a later change of udpIp does not redirect packets
		// already queued.
		final String ip = TGlobalData.udpIp;
		final int port = TGlobalData.udpPort;
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Send errors are only logged; this method does not retry.
					socket.send(new DatagramPacket(data, len, new InetSocketAddress(ip, port)));
				} catch (Exception e) {
					TTools.javaErr(e);
				}
			}
		});
	}

	/**
	 * 登记订单，未收到应答时由 TResendMessage 重发
	 */
	public void registerOrder(int orderId) {
		TCon2Server con2Server = new TCon2Server(new T01Register(TGlobalData.sim, orderId));
		byte[] data = con2Server.proto2byte();
		T01Register body = (T01Register) con2Server.getMsgBody();
		// Marked as sent once, at this moment, so the resend logic counts this first send.
		body.getResendMsg().setLastTime(System.currentTimeMillis());
		body.getResendMsg().setSendCount(1);
		// Queued before sending, so a quick reply finds its entry.
		TResendMessage.getInstance().addResender(con2Server);
		sendData(data, data.length);
	}

	/**
	 * 下单返回交出 UDP 地址后登记订单
	 */
	@Override
	public void recvData(Object obj) {
		if (obj instanceof THSendPreOrderRes) {
			THSendPreOrderRes res = (THSendPreOrderRes) obj;
			// Only a successful reply with a positive order id changes the address.
			if (res.isSuccess() && res.getOrderid() > 0) {
				TGlobalData.udpIp = res.getUdpip();
				TGlobalData.udpPort = res.getUdpport();
				registerOrder(res.getOrderid());
			}
		} else if (obj instanceof THSendDaijiaOrderRes) {
			THSendDaijiaOrderRes res = (THSendDaijiaOrderRes) obj;
			if (res.isSuccess() && res.getOrderid() > 0) {
				TGlobalData.udpIp = res.getUdpip();
				TGlobalData.udpPort = res.getUdpport();
				registerOrder(res.getOrderid());
			}
		}
	}

	/**
	 * 接收循环：解析报文，交给重发队列核对应答，再通知页面
	 */
	@Override
	public void run() {
		// The buffer is reused; each packet is copied to its own length before decoding, so bytes
		// left from a longer earlier packet are not read. Datagrams over 4096 bytes are cut short
		// by receive.
		byte[] buf = new byte[4096];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				TCon2Server con2Server = new TCon2Server();
				con2Server.byte2proto(Arrays.copyOf(packet.getData(), packet.getLength()), 0);
				// Bodies that do not decode are dropped.
				if (con2Server.getMsgBody() != null) {
					// The resend queue checks the message before pages see it.
					TResendMessage.getInstance().handlerMessage(con2Server);
					TDataRecvManager.getInstance().noticeView(con2Server.getMsgBody());
				}
			} catch (Exception e) {
				// Errors are logged and the loop keeps going while the socket stays open.
				TTools.javaErr(e);
			}
		}
	}
}
