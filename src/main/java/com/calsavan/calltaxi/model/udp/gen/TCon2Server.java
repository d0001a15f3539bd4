/*
 * Wraps one message body in a framed, checksummed and escaped UDP packet, and parses such packets
 * back. Message ids map to body classes through the BODIES table. The constructor finds the id by
 * the body's class and takes the next sequence number from a counter shared by all instances.
 * proto2byte lets the base class encode the id, sequence and body, then adds the flags and
 * checksum and escapes the inner bytes; byte2proto reverses these steps and leaves msgBody null on
 * any error.
 */
package com.calsavan.calltaxi.model.udp.gen;

import com.calsavan.baselibs.proto.absclass.TAProtoUtils;
import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.baselibs.proto.anno.TProAnno;
import com.calsavan.calltaxi.model.udp.client.T01Register;
import com.calsavan.calltaxi.model.udp.server.T83NoticeOrderStatus;
import com.calsavan.calltaxi.model.udp.server.T88RealCost;
import com.calsavan.calltaxi.model.udp.server.T89PayNotice;
import com.calsavan.calltaxi.model.utils.TCon2McuProtoUtils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * 与服务器之间的一帧 UDP 报文：
 * 7E | 转义( 消息ID 1 | 流水号 2 | 消息体 | 校验码 1 ) | 7E
 * 校验码为消息ID到消息体各字节的异或（TCon2McuProtoUtils.getCheckCode）；
 * 转义：7E -> 7D 02，7D -> 7D 01。
 */
public class TCon2Server extends TAProtocolItem {

	@TProAnno(isField = false)
	public static final byte FLAG = 0x7E;
	@TProAnno(isField = false)
	public static final byte ESCAPE = 0x7D;
	@TProAnno(isField = false)
	private static final Class<?>[] BODIES = new Class<?>[256];
	@TProAnno(isField = false)
	private static int sendSeq = 0;

	static {
		BODIES[0x01] = T01Register.class;
		BODIES[0x83] = T83NoticeOrderStatus.class;
		BODIES[0x88] = T88RealCost.class;
		BODIES[0x89] = T89PayNotice.class;
	}

	// 消息ID
	private byte msgId;
	// 流水号
	private short seq;
	// 消息体
	private TAProtocolItem msgBody;

	public TCon2Server() {
	}

	public TCon2Server(TAProtocolItem msgBody) {
		this.msgBody = msgBody;
		// Scans the whole table, so a body class that is not registered leaves msgId at 0.
		for (int i = 0; i < BODIES.length; i++) {
			if (BODIES[i] == msgBody.getClass()) {
				msgId = (byte) i;
			}
		}
		// Locked on the class so that constructors running at the same time get distinct numbers.
		// The cast wraps, so the counter value 32768 becomes seq -32768.
		synchronized (TCon2Server.class) {
			seq = (short) sendSeq++;
		}
	}

	public TAProtocolItem getMsgBody() {
		return msgBody;
	}

	public short getSeq() {
		return seq;
	}

	@Override
	public byte[] proto2byte() {
		byte[] payload = super.proto2byte();
		// Three extra bytes: the opening flag, the checksum and the closing flag.
		byte[] frame = new byte[payload.length + 3];
		frame[0] = FLAG;
		System.arraycopy(payload, 0, frame, 1, payload.length);
		// The checksum slot is still zero when getCheckCode reads the frame.
		frame[frame.length - 2] = TCon2McuProtoUtils.getCheckCode(frame);
		frame[frame.length - 1] = FLAG;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FLAG);
		// Only the bytes between the two flags are escaped, so the flag byte can appear only at
		// the two ends; a body byte 7E therefore goes out as 7D 02.
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == FLAG) {
				out.write(ESCAPE);
				out.write(0x02);
			} else if (frame[i] == ESCAPE) {
				out.write(ESCAPE);
				out.write(0x01);
			} else {
				out.write(frame[i]);
			}
		}
		out.write(FLAG);
		return out.toByteArray();
	}

	/**
	 * 解析从 offset 开始的一帧；帧错误（标识、转义、校验）或未知消息ID时 msgBody 为 null
	 */
	@Override
	public void byte2proto(byte[] msg, int offset) {
		// Cleared first so that every failure path below leaves it null.
		msgBody = null;
		byte[] frame = unescape(msg, offset);
		if (frame == null || frame.length < 5
				|| TCon2McuProtoUtils.getCheckCode(frame) != frame[frame.length - 2]) {
			TAProtoUtils.javaErr("bad frame : " + Arrays.toString(msg));
			return;
		}
		// The mask turns the signed byte into 0 to 255. For example, id 0x83 is -125 as a byte and
		// would be a negative index without it, but the mask gives 131.
		Class<?> cls = BODIES[frame[1] & 0xff];
		if (cls == null) {
			TAProtoUtils.javaErr("unknown msgId : " + (frame[1] & 0xff));
			return;
		}
		try {
			// Each registered class needs an accessible no-argument constructor; if it fails, the
			// error is logged and msgBody stays null.
			msgBody = (TAProtocolItem) cls.newInstance();
		} catch (Exception e) {
			TAProtoUtils.javaErr(e);
			return;
		}
		// 去掉结束标识，校验码为协议固定长度（TProtoParse.protoFixLen = 1）
		super.byte2proto(Arrays.copyOf(frame, frame.length - 1), 1);
	}

	/**
	 * 还原转义，返回 7E ... 7E 的完整帧；格式错误返回 null
	 */
	private static byte[] unescape(byte[] msg, int offset) {
		// The closing flag must be the last byte of msg. The bytes after offset are not searched
		// for an earlier closing flag.
		int end = msg.length - 1;
		if (msg.length - offset < 2 || msg[offset] != FLAG || msg[end] != FLAG) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(FLAG);
		for (int i = offset + 1; i < end; i++) {
			if (msg[i] == ESCAPE) {
				// An escape byte with nothing after it before the closing flag is malformed.
				if (i + 1 >= end) {
					return null;
				}
				i++;
				if (msg[i] == 0x01) {
					out.write(ESCAPE);
				} else if (msg[i] == 0x02) {
					out.write(FLAG);
				} else {
					return null;
				}
			} else if (msg[i] == FLAG) {
				// An unescaped 7E inside the frame is rejected, because only the two ends may hold
				// it.
				return null;
			} else {
				out.write(msg[i]);
			}
		}
		// The flags are written back so that the result has the same layout proto2byte builds
		// before escaping.
		out.write(FLAG);
		return out.toByteArray();
	}
}
