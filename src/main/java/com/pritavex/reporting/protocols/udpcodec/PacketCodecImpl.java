package com.pritavex.reporting.protocols.udpcodec;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implementation of the PacketCodec interface. This is the expected source of
 * instances of PacketCodec.<br/>
 * <br/>
 * This implementation is thread safe, so a single instance can be created and
 * reused to assemble and split data for network transmission.
 */
public final class PacketCodecImpl implements PacketCodec {

    /**
     * The size in bytes of the field in the packet header that stores the total
     * number of packets to expect in order to re-assemble the packet's data.
     */
    static final int PACKET_COUNT_SIZE = Short.SIZE / Byte.SIZE;
    /** The number of bytes contained within the packet checksum footer value. */
    static final int CHECKSUM_SIZE = Integer.SIZE / Byte.SIZE;
    /** The number of bytes required to store the int value of the packet ID. */
    static final int ID_SIZE = Integer.SIZE / Byte.SIZE;
    /** The number of bytes contained within the index field of the header. */
    static final int PACKET_INDEX_SIZE = Short.SIZE / Byte.SIZE;
    /**
     * 4 + 2 + 2 = 8 bytes holding ID, packet count and packet index, in the order buildPacket
     * writes them and parseHeader reads them.
     */
    static final int HEADER_SIZE = ID_SIZE + PACKET_COUNT_SIZE
        + PACKET_INDEX_SIZE;
    /*
     * The footer consists only of the checksum.
     */
    static final int FOOTER_SIZE = CHECKSUM_SIZE;
    /*
     * The maximum number of data bytes that fit in a single packet.
     */
    static final int MAX_CHUNK_SIZE = MAX_PACKET_SIZE - HEADER_SIZE - FOOTER_SIZE;
    /*
     * MAX_CHUNK_SIZE multiplied by the largest packet count that fits in an
     * unsigned short.
     */
    public static final int MAX_INPUT_SIZE = 90962580;

    /**
     * Used to generate IDs to associate with each sent packet.
     */
    private final Random random;

    /**
     * Default constructor, which initializes our SecureRandom.
     */
    public PacketCodecImpl() {
        // One generator per codec supplies the packet ID for each call to split.
        random = new SecureRandom();
    }

    /**
     * Determines whether the given raw data is of an acceptable size to be split
     * into encoded packets.
     *
     * @param rawData
     *            Raw data to split into encoded packets.
     * @return True if the given data is not null and contains less than or equal
     *         to the max allowed number of bytes. False otherwise.
     */
    static boolean isWithinSizeLimit(final byte[] rawData) {
        // The limit is MAX_CHUNK_SIZE (1400 - 8 - 4 = 1388) times 65535, the largest count an
        // unsigned short field holds: 1388 × 65535 = 90962580. Changing MAX_PACKET_SIZE or the
        // header layout means recomputing it.
        return rawData != null && rawData.length <= MAX_INPUT_SIZE;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.pritavex.reporting.protocols.udpcodec.PacketCodec#split(byte[
     * ])
     */
    @Override
    public List<byte[]> split(final byte[] rawData) {
        List<byte[]> rval;
        // Null input returns null rather than an empty list; an empty array still yields one
        // packet.
        if (!isWithinSizeLimit(rawData)) {
            rval = null;
        } else {
            // Example: 3000 bytes give chunks of 1388, 1388 and 224 bytes, so packets of 1400,
            // 1400 and 236 bytes, each with n = 3.
            final List<byte[]> inputChunks = chunk(rawData);
            // All packets of one split share this ID; i runs from 0 to n - 1.
            final int packetID = nextId();
            rval = new ArrayList<byte[]>();
            for (int i = 0, n = inputChunks.size(); i < n; i++) {
                rval.add(buildPacket(packetID, n, i, inputChunks.get(i)));
            }
        }
        return rval;
    }

    /**
     * Generates and returns a new, random integer.
     *
     * @return A new random integer.
     */
    private int nextId() {
        return random.nextInt();
    }

    /**
     * Splits the given raw bytes up into chunks that may be wrapped in encoded
     * packets.
     *
     * @param rawData
     *            Raw data to split into chunks.
     * @return A list of separated chunks of the given data.
     */
    static List<byte[]> chunk(final byte[] rawData) {
        final List<byte[]> rval = new ArrayList<byte[]>();
        int end = 0;
        int start;
        // do-while ensures an empty input still produces one empty chunk, and so one 12-byte
        // packet with n = 1.
        do {
            start = end;
            // Only the last chunk may be shorter than MAX_CHUNK_SIZE.
            end = Math.min(end + MAX_CHUNK_SIZE, rawData.length);
            rval.add(ArrayUtils.subarray(rawData, start, end));
        } while (end < rawData.length);
        return rval;
    }

    /**
     * Builds and returns an encoded packet composed of a header pre-pended onto
     * the given data chunk.
     *
     * @param packetID
     *            ID of the given data chunk.
     * @param n
     *            The total number of packets to expect for the original raw data
     *            that this packet's data belongs to.
     * @param i
     *            The index of this packet's data chunk within its raw data.
     * @param p
     *            The data to store within this packet.
     * @return An encoded packet composed of its header, data, then checksum
     *         footer.
     */
    static byte[] buildPacket(final int packetID, final int n, final int i, final byte[] p) {
        // ByteBuffer writes big-endian by default, which is the order parseHeader reads back.
        final ByteBuffer rval = ByteBuffer.allocate(p.length + HEADER_SIZE + FOOTER_SIZE);
        rval.putInt(packetID);
        // The casts keep the low 16 bits: n = 65535 is written as (short) -1 and read back as
        // 65535 through toUnsigned.
        rval.putShort((short) n);
        rval.putShort((short) i);
        rval.put(p);
        // Must come last: the checksum covers everything before the final 4 bytes, and the
        // relative putInt writes at the current position.
        appendChecksum(rval);
        return rval.array();
    }

    /**
     * Appends a checksum value to the given ByteBuffer's current byte array, such
     * that the checksum value is currently the last 4 bytes in the byte array
     * used to back the ByteBuffer itself. The checksum is computed over the
     * backing array regardless of the buffer's position, and is written with a
     * relative put.<br/>
     * <br/>
     * This method should be called when the given ByteBuffer is full except for
     * the last 4 bytes.
     *
     * @param buffer
     *            ByteBuffer containing packet bytes to which a checksum footer is
     *            to be appended.
     */
    static void appendChecksum(final ByteBuffer buffer) {
        // Relies on a heap buffer whose array starts at offset 0, as ByteBuffer.allocate gives.
        // The CRC covers bytes 0 to capacity - 4 regardless of position.
        final CRC32 crc = new CRC32();
        crc.update(buffer.array(), 0, buffer.capacity() - CHECKSUM_SIZE);
        // CRC32 returns a value in 0..2^32-1 as a long; the cast keeps its low 32 bits, the same
        // form hasValidChecksum compares.
        final int codeVal = (int) crc.getValue();
        // If the position is not capacity - 4 the footer lands elsewhere, and putInt throws
        // BufferOverflowException when fewer than 4 bytes remain.
        buffer.putInt(codeVal);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritavex.reporting.protocols.udpcodec.PacketCodec#
     * assemble(java.util.Collection)
     */
    @Override
    public byte[] assemble(final Collection<byte[]> encodedPackets) {
        byte[] rval = null;
        if (encodedPackets != null) {
            byte[][] packetBytes = new byte[0][0];
            int expectedPacketCount = 0;
            int dataSize = 0;
            int lastSeenIndex = -1;
            for (final byte[] encodedPacket : encodedPackets) {
                final PacketHeader header = parseHeader(encodedPacket);
                // Invalid or corrupt packets are dropped silently. Requiring index < n also keeps
                // the index inside packetBytes and excludes n = 0.
                if (header != null && header.packetIndex < header.n) {
                    // The first accepted packet fixes the expected count and the size of the slot
                    // array.
                    if (expectedPacketCount == 0) {
                        expectedPacketCount = header.n;
                        packetBytes = new byte[expectedPacketCount][];
                    }
                    // Packets are matched only on n, never on the ID, so the collection must hold
                    // packets of a single split.
                    if (header.n != expectedPacketCount) {
                        continue;
                    }
                    // lastSeenIndex stays -1 when no packet was accepted, which the final test
                    // uses to reject an empty or all-invalid collection.
                    lastSeenIndex = Math.max(lastSeenIndex, header.packetIndex);
                    final byte[] data = ArrayUtils.subarray(encodedPacket, HEADER_SIZE,
                        encodedPacket.length - FOOTER_SIZE);
                    dataSize += data.length;
                    // A duplicate packet replaces the earlier copy, so its size is not counted twice
                    if (packetBytes[header.packetIndex] != null) {
                        dataSize -= packetBytes[header.packetIndex].length;
                    }
                    packetBytes[header.packetIndex] = data;
                }
            }
            boolean missingPacket = false;
            for (final byte[] packet : packetBytes) {
                if (packet == null) {
                    missingPacket = true;
                }
            }
            // Example: for n = 3, packets with indices 2, 0 and 1 in any order succeed; indices 0
            // and 2 alone leave slot 1 null and give null.
            if (expectedPacketCount != packetBytes.length
                || expectedPacketCount != lastSeenIndex + 1 || lastSeenIndex == -1
                || missingPacket) {
                // Not enough data, or not enough unique data
                rval = null;
            } else {
                // dataSize counts each slot once, so the buffer is exactly full after the loop; a
                // split of empty input gives a 0-length result.
                final ByteBuffer rawDataBuffer = ByteBuffer.allocate(dataSize);
                for (int i = 0; i < expectedPacketCount; i++) {
                    rawDataBuffer.put(packetBytes[i]);
                }
                rawDataBuffer.compact();
                // The backing array is exactly dataSize long and fully written, so array() returns
                // the joined data in index order.
                rval = rawDataBuffer.array();
            }
        }
        return rval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pritavex.reporting.protocols.udpcodec.PacketCodec#
     * parseHeader(byte[])
     */
    @Override
    public PacketHeader parseHeader(final byte[] encodedPacket) {
        final PacketHeader rval;
        // Anything over 1400 bytes, under 12 bytes, or with a bad checksum yields null.
        if (!isValidPacket(encodedPacket)) {
            rval = null;
        } else {
            final ByteBuffer headerBuffer = ByteBuffer.allocate(HEADER_SIZE);
            headerBuffer.put(ArrayUtils.subarray(encodedPacket, 0, HEADER_SIZE));
            // Absolute gets read the ID at offset 0, the count at 4 and the index at 6.
            final int packetID = headerBuffer.getInt(0);
            // Reading as unsigned keeps counts from 32768 to 65535 positive.
            final int numPackets = toUnsigned(headerBuffer.getShort(ID_SIZE));
            final int packetIndex = toUnsigned(headerBuffer.getShort(ID_SIZE
                + PACKET_COUNT_SIZE));
            rval = new PacketHeader(packetID, numPackets, packetIndex);
        }
        return rval;
    }

    /**
     * Converts the given signed short value into an unsigned integer value.
     *
     * @param signed
     *            Signed short value to convert to an unsigned integer value.
     * @return An unsigned int equal in value to the given signed short.
     */
    static int toUnsigned(final short signed) {
        // The mask removes sign extension: (short) -1 & 0xFFFF is 65535.
        return signed & 0xFFFF;
    }

    /**
     * Determines whether the given byte array is a valid packet according to this
     * interface. The byte array is checked to be a within valid size limits, and
     * then the array is checked for a valid checksum value.<br/>
     * <br/>
     * The checksum value is the last 4 bytes of the given byte array. The
     * checksum is calculated at encode-time against everything but those 4 bytes,
     * i.e. the rest of the packet.
     *
     * @param encodedPacket
     *            Byte array that is to be validated as an encoded packet.
     * @return True if the given byte array is a valid packet according to this
     *         interface. False otherwise.
     */
    static boolean isValidPacket(final byte[] encodedPacket) {
        boolean rval = false;
        // 12 bytes is a packet with no data, and 1400 is the largest packet split ever builds.
        if (encodedPacket != null && encodedPacket.length <= MAX_PACKET_SIZE
            && encodedPacket.length >= FOOTER_SIZE + HEADER_SIZE) {
            // Return whether checksum is valid
            rval = hasValidChecksum(encodedPacket);
        }
        return rval;
    }

    /**
     * Determines whether the given encoded packet has a valid checksum footer,
     * according to this interface.<br/>
     * <br/>
     * The checksum value is the last 4 bytes of the given byte array. The
     * checksum is calculated at encode-time against everything but those 4 bytes,
     * i.e. the rest of the packet.
     *
     * @param encodedPacket
     *            Byte array that is to be validated as an encoded packet.
     * @return True if the given byte array's checksum footer represents the rest
     *         of the package. False otherwise.
     */
    static boolean hasValidChecksum(final byte[] encodedPacket) {
        boolean rval = false;
        final int checkEnd = encodedPacket.length - CHECKSUM_SIZE;
        // Guards direct callers passing fewer than 4 bytes; isValidPacket already requires 12.
        if (checkEnd >= 0) {
            final CRC32 crc = new CRC32();
            crc.update(encodedPacket, 0, checkEnd);
            final int codeVal = (int) crc.getValue();
            final ByteBuffer footerBuffer = ByteBuffer.allocate(CHECKSUM_SIZE);
            footerBuffer.put(ArrayUtils.subarray(encodedPacket, checkEnd,
                encodedPacket.length));
            // put advanced the position to 4; without rewind, getInt would throw
            // BufferUnderflowException.
            footerBuffer.rewind();
            // Read big-endian, matching the putInt in appendChecksum.
            final int oldCode = footerBuffer.getInt();
            rval = oldCode == codeVal;
        }
        return rval;
    }
}
