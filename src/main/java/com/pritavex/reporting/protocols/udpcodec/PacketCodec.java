package com.pritavex.reporting.protocols.udpcodec;

import java.util.Collection;
import java.util.List;

/**
 * Implementation of the assemble/split protocol used to send large bodies of
 * data via UDP in packets of limited size.<br/>
 * <br/>
 * This protocol handles chunking up a body of arbitrary bytes into packets and
 * re-assembling the data once all packets have been received.<br/>
 * <br/>
 * Packets written by this codec contain a footer, whose value is the 4-byte CRC
 * checksum of the rest of the packet. When a method on this interface receives
 * an instance of what it expects to be an encoded packet, the checksum footer
 * is checked for validity to ensure that the packet has not been corrupted. If
 * the packet is found to be corrupt, the invalid packet is dropped.<br/>
 * <br/>
 * An implementation of this protocol is expected to be thread safe.<br/>
 * <br/>
 * The wire format of a packet is 8 bytes of header followed by the file data
 * and the 4-byte checksum footer. The 8 bytes of header are structured
 * according to an int ID followed by a short total number of packets expected
 * for that ID, followed by a short number for that ID in [0, totalPackets),
 * such that the packet has a collision-prevention ID, the number of packets to
 * combine into the original data, and a packet index.
 */
public interface PacketCodec {

    /**
     * The maximum size of a single encoded packet of data.
     */
    public static final int MAX_PACKET_SIZE = 1400;

    /**
     * Packet header, from which values are used to assist in the re-assembling
     * of split data.
     */
    public class PacketHeader {

        /**
         * Random per split and shared by every packet of that split; nothing guarantees it differs
         * between splits.
         */
        public final int id;
        /**
         * Total packet count for the split, read as an unsigned short and so in 0..65535; assemble
         * skips packets whose index is not below it.
         */
        public final int n;
        /**
         * Zero-based position of this packet's data within the original bytes; parseHeader yields
         * 0..65535 and assemble only accepts values below n.
         */
        public final int packetIndex;

        /**
         * No range checks are done here; the limits come only from parseHeader reading 16-bit
         * fields.
         */
        public PacketHeader(final int id, final int n,
            final int packetIndex) {
            this.id = id;
            this.n = n;
            this.packetIndex = packetIndex;
        }
    }

    /**
     * Combines the given raw data chunks into a single array of bytes whose order
     * corresponds to the indices stored in the headers of the raw data's encoded
     * packets. The raw data chunks do not need to be in any particular
     * order.<br/>
     * <br/>
     * If the given data chunks do not have contiguous packet indices, or if the
     * number of packets represented by the given data chunks does not equal the
     * expected packet count stored in the headers of those data chunks, this
     * method returns null. This indicates that not enough chunks were given in
     * order to re-assemble the original raw data, the method is not going to wait
     * for the rest of the data to come in.
     *
     * @param encodedPackets
     *            Packets of data to combine into an assembled body of bytes.
     * @return An array of bytes contained within the given data chunks whose
     *         ordering matches the index of each chunk within the original data
     *         to be re-assembled, or null if there was an issue with the given
     *         data chunks such as non-contiguous indices.
     */
    public byte[] assemble(Collection<byte[]> encodedPackets);

    /**
     * Divides the given raw data into chunks and encodes them for network
     * transmission.<br/>
     * <br/>
     * Packets created using this method will have checksum footers that will
     * allow them to be validated by other methods in this class when they are
     * received.
     *
     * @param rawData
     *            Data to split into chunks and encode for network transmission.
     * @return A list of chunks of the given data, wrapped in encoded packet
     *         instances suitable for network transmission, or null if the given
     *         data is null or too large.
     */
    public List<byte[]> split(byte[] rawData);

    /**
     * Parses a packet header into a PacketHeader object.
     *
     * @param encodedPacket
     *            Raw-byte encoded network packet.
     * @return A PacketHeader object wrapping the header data from the given
     *         packet, or null if the given encoded packet is invalid.
     */
    public PacketHeader parseHeader(byte[] encodedPacket);
}
