/*
 * Holds the decoded fields of one EnOcean radio telegram with its receive timestamp, and can
 * rebuild an ESP3 byte frame from them. Each of the two constructors fills a different subset of
 * fields, and anything it leaves out keeps its zero, false or null default. Both constructors
 * derive a numeric sender ID from the first four source ID bytes. getFrame reads status and
 * security, which only the second constructor sets.
 */
package com.lorvetro.core.message;

import com.lorvetro.tools.ByteUtil;

import java.io.Serializable;

public final class EnoceanTelegram implements Serializable {

	private static final long serialVersionUID = 2110460514196719368L;
	private int lengthByte = 0;
	private int type = 0;
	private int headerCRC = 0;
	private int optionalCRC = 0;
	private int addressControl = 0;
	private int repeaterCount = 0;
	private int rORG = 0;
	private int dataLength = 0;
	/**
	 * Optional-data length as passed in; getFrame ignores it and always writes 7.
	 */
	private int otionalLength = 0;
	private int dataCRC = 0;
	private int status = 0;
	private int rssi = 0;
	private int subTelCount = 0;
	private boolean hasExtHeader = false;
	private int extHeader = 0;
	private byte[] data = null;
	private byte[] optionalData = null;
	/**
	 * Both constructors read sourceID[0..3], so it must hold at least four bytes or construction
	 * throws.
	 */
	private byte[] sourceID = null;
	private byte[] destinationID = null;
	private long timestamp = 0;
	private long sourceIdLong = 0;
	private int header = 0;
	private int security = 0;

	/**
	 * Keeps the caller's arrays by reference, without copying, so later changes to them show
	 * through the getters and getFrame; status and security stay 0.
	 */
	public EnoceanTelegram(long frameTimestamp, int length, int header,
			int type, int addressControl, int repeaterCount, int subTelCount,
			int rorg, int dataLength, int optionalLength, boolean hasExtHeader,
			int extHeader, final byte[] data, final byte[] optionalData,
			final byte[] sourceID, final byte[] destinationID, int headerCRC,
			int dataCRC, int optionalCRC, int rssi) {
		// Set the arguments on the object
		this.timestamp = frameTimestamp;
		this.header = header;
		this.lengthByte = length;
		this.type = type;
		this.addressControl = addressControl;
		this.repeaterCount = repeaterCount;
		this.dataLength = dataLength;
		this.otionalLength = optionalLength;
		this.hasExtHeader = hasExtHeader;
		this.extHeader = extHeader;
		this.data = data;
		this.optionalData = optionalData;
		this.sourceID = sourceID;
		this.destinationID = destinationID;
		this.rssi = rssi;
		this.subTelCount = subTelCount;

		// Calculate the long value of the source ID
		sourceIdLong = 0;
		// Packs sourceID[0..3] big-endian into the low 32 bits; the & 0xFF removes the sign a
		// negative byte gets when widened, so bytes 0x01 0x80 0xFF 0x10 give 0x0180FF10 rather
		// than a negative number.
		sourceIdLong |= (((long) this.sourceID[0]) & 0xFF) << 24;
		sourceIdLong |= (((long) this.sourceID[1]) & 0xFF) << 16;
		sourceIdLong |= (((long) this.sourceID[2]) & 0xFF) << 8;
		sourceIdLong |= (((long) this.sourceID[3]) & 0xFF);
                
		this.dataCRC = dataCRC;
		this.headerCRC = headerCRC;
		this.optionalCRC = optionalCRC;

		// Check the rorg byte and change to speceific EEP where available
		switch (rorg) {
		// Codes 0 to 10 and 100 to 107 are replaced by the byte listed for them, for example 2
		// becomes 0xa5 and 104 becomes 0x32; any other value, such as 0xf6 (246), is stored
		// unchanged.
		case 0:
			this.rORG = 0xf6;
			break;
		case 1:
			this.rORG = 0xd5;
			break;
		case 2:
			this.rORG = 0xa5;
			break;
		case 3:
			this.rORG = 0xd0;
			break;
		case 4:
			this.rORG = 0xd2;
			break;
		case 5:
			this.rORG = 0xd4;
			break;
		case 6:
			this.rORG = 0xd1;
			break;
		case 7:
			this.rORG = 0x30;
			break;
		case 8:
			this.rORG = 0x31;
			break;
		case 9:
			this.rORG = 0x35;
			break;
		case 10:
			this.rORG = 0xb3;
			break;
		case 100:
			this.rORG = 0xc5;
			break;
		case 101:
			this.rORG = 0xc6;
			break;
		case 102:
			this.rORG = 0xc7;
			break;
		case 103:
			this.rORG = 0x40;
			break;
		case 104:
			this.rORG = 0x32;
			break;
		case 105:
			this.rORG = 0xb0;
			break;
		case 106:
			this.rORG = 0xb1;
			break;
		case 107:
			this.rORG = 0xb2;
			break;
		default:// When no type is specified use the value from the radio
				// telegram (no fine distinction)
			this.rORG = rorg;
			break;
		}
	}

	/**
	 * Leaves header, address control, extended header and data CRC at 0 or false, and stores rorg
	 * without the code translation the first constructor applies.
	 */
	public EnoceanTelegram(long frameTimestamp, int length, int type, int repeaterCount, int subTelCount, int rorg,
			int dataLength, int optionalLength, int status,
			final byte[] data, final byte[] optionalData, final byte[] sourceID,
			final byte[] destinationID, int headerCRC, int optionalCRC, int rssi, int security) {
		// Set the arguments on the object
		this.timestamp = frameTimestamp;
		this.lengthByte = length;
		this.type = type;
		this.repeaterCount = repeaterCount;
		this.dataLength = dataLength;
		this.otionalLength = optionalLength;
		this.rORG = rorg;
		this.data = data;
		this.optionalData = optionalData;
		this.sourceID = sourceID;
		this.destinationID = destinationID;
		this.status = status;
		this.headerCRC = headerCRC;
		this.optionalCRC = optionalCRC;
		this.rssi = rssi;
		this.subTelCount = subTelCount;
		this.security = security;

		// Calculate the long value of the source ID
		sourceIdLong = 0;
		sourceIdLong |= (((long) this.sourceID[0]) & 0xFF) << 24;
		sourceIdLong |= (((long) this.sourceID[1]) & 0xFF) << 16;
		sourceIdLong |= (((long) this.sourceID[2]) & 0xFF) << 8;
		sourceIdLong |= (((long) this.sourceID[3]) & 0xFF);
	}

	public final int getType() {
		return type;
	}

	public final int getHeaderCRC() {
		return headerCRC;
	}

	public final int getOptionalCRC() {
		return optionalCRC;
	}

	public final int getAddressControl() {
		return addressControl;
	}

	public final int getRepeaterCount() {
		return repeaterCount;
	}

	public final int getRorg() {
		return rORG;
	}

	public final int getDataLength() {
		return dataLength;
	}

	public final int getOptionalLength() {
		return otionalLength;
	}

	public final int getDataCRC() {
		return dataCRC;
	}

	public final boolean hasExtHeader() {
		return hasExtHeader;
	}

	public final int getExtHeader() {
		return extHeader;
	}

	public final byte[] getData() {
		return data;
	}

	public final byte[] getOptionalData() {
		return optionalData;
	}

	public final byte[] getSourceID() {
		return sourceID;
	}

	public final byte[] getDestinationID() {
		return destinationID;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final long getSourceIdLong() {
		return sourceIdLong;
	}

	public final int getStatus() {
		return status;
	}

	public final int getRssi() {
		return rssi;
	}

	public final int getSubTelCount() {
		return subTelCount;
	}

	public final int getHeader() {
		return header;
	}

	public final int getLengthByte() {
		return lengthByte;
	}

	public final int getSecurity() {
		return security;
	}

	// the ESP3 frame of a radio telegram, rebuilt from the fields:
	// sync, header (data length, optional length 7, type), header CRC,
	// data (RORG, payload, sender ID, status), optional data
	// (sub-telegram count, destination ID, dBm, security level), data CRC
	public final byte[] getFrame() {
		// Data section is RORG (1) + payload + sender ID (4) + status (1); a 4-byte payload gives
		// dataLen 10 and a 24-byte frame: sync, 4 header bytes, header CRC, 10 data bytes, 7
		// optional bytes, data CRC.
		int dataLen = data.length + 6;
		byte[] frame = new byte[dataLen + 14];
		frame[0] = 0x55;
		frame[1] = (byte) (dataLen >> 8);
		frame[2] = (byte) dataLen;
		// Fixed 7 matches the seven optional bytes written at 12 + data.length through 18 +
		// data.length.
		frame[3] = 0x07;
		frame[4] = (byte) type;
		// Header CRC is called with 1 and 4, the four header bytes that follow the sync byte.
		frame[5] = ByteUtil.crc8(frame, 1, 4);
		frame[6] = (byte) rORG;
		System.arraycopy(data, 0, frame, 7, data.length);
		// Only the first four bytes of sourceID and destinationID are copied; shorter arrays make
		// arraycopy throw.
		System.arraycopy(sourceID, 0, frame, 7 + data.length, 4);
		frame[11 + data.length] = (byte) status;
		frame[12 + data.length] = (byte) subTelCount;
		System.arraycopy(destinationID, 0, frame, 13 + data.length, 4);
		frame[17 + data.length] = (byte) rssi;
		frame[18 + data.length] = (byte) security;
		// A single CRC covers data and optional sections together, dataLen + 7 bytes from index 6;
		// with a 4-byte payload that is indices 6 to 22, and the CRC lands at 23, the last byte.
		frame[19 + data.length] = ByteUtil.crc8(frame, 6, dataLen + 7);
		return frame;
	}

}
