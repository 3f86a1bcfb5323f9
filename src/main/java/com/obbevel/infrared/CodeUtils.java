/*
 * Keeps the stored IR codes as string tables and expands one code into the integer on/off pattern
 * for the phone's emitter. Each type's codes list runs parallel to an array of frequencies or
 * counts, and both are read at the same index. getSendDatas joins codes[0] with codes[1] repeated
 * count times, then parses every entry. Entries are trimmed, but an entry that is not an integer
 * makes parseInt throw.
 */
package com.obbevel.infrared;

import java.util.Arrays;
import java.util.List;

/**
 * The stored codes that send1 sends. A code is {first, repeat}: two strings of comma-separated
 * durations in microseconds, alternately on and off, starting with on and ending with an off gap.
 * It goes out as first once, then repeat as many times as its count.
 */
public class CodeUtils {

    // The real remotes' codes are not known here: these tables are short placeholders in the
    // stored form, each code distinct.

    /** Type 2: each code's carrier frequency in Hz; codes 4 and 5 hold their count as a third element. */
    public static String[] zaoyeFrequency = {"38000", "36000", "40000", "38000", "37900", "38400"};
    /**
     * Index i here matches index i of zaoyeFrequency. The count in elements 4 and 5 is their third
     * string, which getSendDatas never reads, so the caller must parse it and pass it in as count.
     */
    public static List<String[]> zaoyeCodes = Arrays.asList(
            new String[]{"9000,4500,560,560,560,20000", "9000,2250,560,20000"},
            new String[]{"2400,600,1200,600,600,25000", "2400,600,600,25000"},
            new String[]{"3500,1700,430,430,430,1300,430,30000", "3500,1700,430,30000"},
            new String[]{"9000,4500,560,1690,560,20000", "9000,2250,560,20000"},
            new String[]{"8000,4000,500,1500,500,22000", "8000,2000,500,22000", "3"},
            new String[]{"4500,4500,560,1690,560,560,560,40000", "4500,4500,560,40000", "2"});

    /** Type 3, sent at 38500 Hz: each code's count. */
    public static String[] wasteCount = {"2", "4"};
    /**
     * Parallel to wasteCount, and both hold two codes; index 1 goes out as the first part once and
     * the repeat 4 times.
     */
    public static List<String[]> wasteCodes = Arrays.asList(
            new String[]{"6000,3000,600,600,600,18000", "6000,1500,600,18000"},
            new String[]{"6000,3000,600,1800,600,18000", "6000,1500,600,18000"});

    /** Other types, sent at 38000 Hz: each code's count, or in otherCount1 a list of counts. */
    public static String[] otherCount = {"1", "2"};
    /**
     * Parallel to otherCodes and otherCount. Index 0 is null, so only index 1 has a list; the
     * module test expects "1,3" to become two transmissions on the emitter, with counts 1 and 3.
     */
    public static String[] otherCount1 = {null, "1,3"};
    public static List<String[]> otherCodes = Arrays.asList(
            new String[]{"9000,4500,560,560,560,1690,560,20000", "9000,2250,560,20000"},
            new String[]{"9000,4500,560,1690,560,1690,560,20000", "9000,2250,560,20000"});

    /** The on/off pattern for the phone's emitter: codes[0] once, then codes[1] count times. */
    public static int[] getSendDatas(String[] codes, int count) {
        // For the code {"9000,4500,560,20000", "9000,2250,560,20000"} and count 2, the joined text
        // has 4 + 2×4 = 12 entries. A count of 0 or less leaves codes[0] alone.
        StringBuilder all = new StringBuilder(codes[0]);
        for (int i = 0; i < count; i++) {
            all.append(',').append(codes[1]);
        }
        // Splitting the joined text lets the first part and the repeats be parsed by one loop; an
        // empty entry between two commas would make parseInt throw.
        String[] entries = all.toString().split(",");
        int[] datas = new int[entries.length];
        for (int i = 0; i < entries.length; i++) {
            datas[i] = Integer.parseInt(entries[i].trim());
        }
        return datas;
    }
}
