package com.pritavex.reporting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pritavex.reporting.protocols.reportingcodec.ReportCodec;
import com.pritavex.reporting.protocols.reportingcodec.ReportCodecImpl;
import com.pritavex.reporting.protocols.udpcodec.PacketCodecImpl;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Test;

public class ReportingCodecTest {

    @Test
    public void reportTravelsAsPacketsInAnyOrderAndCorruptionIsRefused() {
        // A fixed seed keeps the 5000 bytes, the split and the shuffle the same on every run.
        byte[] file = new byte[5000];
        new Random(7).nextBytes(file);
        ReportCodecImpl reports = new ReportCodecImpl();
        PacketCodecImpl packets = new PacketCodecImpl();

        List<byte[]> sent = packets.split(reports.encode("dk-1", "TNData", "device-9", file));
        // 5000 bytes plus the report fields come out as four packets.
        assertEquals(4, sent.size());
        List<byte[]> received = new ArrayList<>(sent);
        // The packets are shuffled, so assembly must restore their order from the headers.
        Collections.shuffle(received, new Random(3));

        ReportCodec.FullReport report = reports.decode(packets.assemble(received));
        assertEquals("dk-1", report.deploymentKey);
        assertEquals("TNData", report.reportType);
        assertEquals("device-9", report.deviceID);
        assertArrayEquals(file, report.fileData);

        byte[] corrupted = received.get(1).clone();
        // This flips one bit at byte 20. The header check refuses that packet, and assembling the
        // whole set yields null.
        corrupted[20] ^= 0x40;
        assertNull(packets.parseHeader(corrupted));
        received.set(1, corrupted);
        assertNull(packets.assemble(received));
    }
}
