/*
 * Turns comma-separated duration strings into hex commands for the USB IR dongle. Every number
 * passes through wholeNumber first, so both builders return null rather than emit a byte that
 * cannot hold the value. getCmds flattens all elements into one pattern and cuts it into numbered
 * packets, while getCmds2 keeps the elements apart so that each gets its own length byte.
 * writeShort and bytes2HexString do the encoding, and hexString2Bytes reverses bytes2HexString.
 */
package com.obbevel.infrared;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the hex commands for the USB IR dongle. Durations are decimal microseconds: every
 * comma-separated entry of every element of datas, trimmed. Numbers of two bytes go high byte first.
 * <ul>
 * <li>getCmds: one on/off pattern, in parts of at most 64 bytes, the dongle's packet. Part k of n
 * (k from 1) is 01, the frequency in Hz (2 bytes), n, k, then up to 29 durations (2 bytes each).</li>
 * <li>getCmds2: a stored code and its count in one command: 02, the frequency (2 bytes), the count
 * (1 byte), then for each element the number of its durations (1 byte) and those durations (2 bytes
 * each). The dongle sends the first element once, then the second element count times.</li>
 * </ul>
 * Both give null when datas holds no duration, or when a duration or the frequency is not a whole
 * number from 1 to 65535, or the count not one from 1 to 255.
 */
public class StringUtils {

    /**
     * 29 durations take 58 bytes, and with the 5 header bytes a part is 63, inside the 64-byte
     * packet; a 30th duration would make 65.
     */
    private static final int DURATIONS_A_PART = 29;

    public static List<String> getCmds(String[] datas, String frequency) {
        int[] durations = durations(datas);
        int hz = wholeNumber(frequency, 65535);
        if (durations == null || hz < 0) {
            return null;
        }
        // Ceiling division: the 84 durations of an NEC pattern give (84 + 28) / 29 = 3 parts,
        // holding 29, 29 and 26 durations.
        int parts = (durations.length + DURATIONS_A_PART - 1) / DURATIONS_A_PART;
        List<String> cmds = new ArrayList<>();
        for (int k = 0; k < parts; k++) {
            ByteArrayOutputStream cmd = new ByteArrayOutputStream();
            cmd.write(0x01);
            writeShort(cmd, hz);
            // This takes one byte, because write keeps only the low 8 bits; more than 255 parts
            // (over 7395 durations) would wrap.
            cmd.write(parts);
            cmd.write(k + 1);
            // Part k takes durations k×29 up to the pattern's end, so only the last part is
            // shorter.
            for (int i = k * DURATIONS_A_PART; i < Math.min(durations.length, (k + 1) * DURATIONS_A_PART); i++) {
                writeShort(cmd, durations[i]);
            }
            cmds.add(bytes2HexString(cmd.toByteArray()));
        }
        return cmds;
    }

    public static String getCmds2(String[] datas, String frequency, String control) {
        // The frequency and the count are checked before any element is read, and a failed element
        // below returns null before the command is finished.
        int hz = wholeNumber(frequency, 65535);
        int count = wholeNumber(control, 255);
        if (datas == null || datas.length == 0 || hz < 0 || count < 0) {
            return null;
        }
        ByteArrayOutputStream cmd = new ByteArrayOutputStream();
        cmd.write(0x02);
        writeShort(cmd, hz);
        cmd.write(count);
        for (String data : datas) {
            // Wrapping one element reuses durations(). An empty element splits into [""], fails
            // wholeNumber and gives null.
            int[] durations = durations(new String[]{data});
            if (durations == null) {
                return null;
            }
            // The length byte comes first: {"9000,4500", "560, 560,20000"} writes 02, 2328, 1194,
            // then 03, 0230, 0230, 4E20.
            cmd.write(durations.length);
            for (int duration : durations) {
                writeShort(cmd, duration);
            }
        }
        return bytes2HexString(cmd.toByteArray());
    }

    public static byte[] hexString2Bytes(String hex) {
        // Two hex digits make one byte, so an odd last digit is dropped; "0194" gives {0x01,
        // (byte) 0x94}. Non-hex text makes parseInt throw.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps (byte) 0x94 from sign-extending to FFFFFF94; %02X pads to
            // two upper-case digits.
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** The durations of all elements, or null when there is none or one is not a valid duration. */
    private static int[] durations(String[] datas) {
        if (datas == null || datas.length == 0) {
            return null;
        }
        List<Integer> durations = new ArrayList<>();
        for (String data : datas) {
            // Each element may hold several entries, and " 9000, 4500" gives two; wholeNumber
            // trims them.
            for (String entry : data.split(",")) {
                int duration = wholeNumber(entry, 65535);
                if (duration < 0) {
                    return null;
                }
                durations.add(duration);
            }
        }
        return durations.stream().mapToInt(Integer::intValue).toArray();
    }

    /** The number, or -1 when it is not a whole number from 1 to max. */
    private static int wholeNumber(String number, int max) {
        if (number == null) {
            return -1;
        }
        try {
            int value = Integer.parseInt(number.trim());
            // Because 0 and negatives are out of range, -1 can never be a valid value, so callers
            // can test for failure with < 0.
            return value >= 1 && value <= max ? value : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // High byte first: 38000 = 0x9470 writes 0x94, then 0x70. write drops everything above the
        // low 8 bits.
        out.write(value >> 8);
        out.write(value & 0xFF);
    }
}
