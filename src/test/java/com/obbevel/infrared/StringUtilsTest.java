/*
 * Pins the byte layout of both command builders and every case in which they return null.
 */
package com.obbevel.infrared;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StringUtilsTest {

    @Test
    public void getCmdsSplitsAPatternIntoPartsOf29Durations() {
        // 84 durations make 3 parts. Part 1 starts 01, 9470, 03, 01, then 9000 = 2328 and 4500 =
        // 1194.
        String[] nec = Arrays.stream(NecPattern.buildPattern(1, 2, 3, 4)).mapToObj(String::valueOf).toArray(String[]::new);
        List<String> cmds = StringUtils.getCmds(nec, "38000");
        assertEquals(3, cmds.size());
        assertEquals("019470030123281194", cmds.get(0).substring(0, 18));
        assertEquals("0194700302", cmds.get(1).substring(0, 10));
        assertEquals("0194700303", cmds.get(2).substring(0, 10));
        // 126 hex digits = 63 bytes = 5 + 29×2; the last part is 114 = 2×(5 + 26×2).
        assertEquals(Arrays.asList(126, 126, 114), Arrays.asList(cmds.get(0).length(), cmds.get(1).length(), cmds.get(2).length()));
        // The last part ends with the pattern's final pair, 560 = 0230 and 2000 = 07D0.
        assertEquals("0230" + "07D0", cmds.get(2).substring(106));

        // Elements are flattened into one pattern, and spaces are trimmed.
        assertEquals(Arrays.asList("0194700101" + "2328" + "1194" + "0230"),
                StringUtils.getCmds(new String[]{" 9000, 4500", "560"}, "38000"));
    }

    @Test
    public void getCmds2CountsEachElementsDurations() {
        assertEquals("02" + "9470" + "03" + "02" + "2328" + "1194" + "03" + "0230" + "0230" + "4E20",
                StringUtils.getCmds2(new String[]{"9000,4500", "560, 560,20000"}, "38000", "3"));
    }

    @Test
    public void givesNullForNoDurationOrANumberOutOfRange() {
        // Null for: no datas, a zero, 65536, a non-number, a frequency above 65535, an empty
        // element, and counts of 256 and 0.
        assertNull(StringUtils.getCmds(null, "38000"));
        assertNull(StringUtils.getCmds(new String[0], "38000"));
        assertNull(StringUtils.getCmds(new String[]{"560,0"}, "38000"));
        assertNull(StringUtils.getCmds(new String[]{"65536"}, "38000"));
        assertNull(StringUtils.getCmds(new String[]{"560", "x"}, "38000"));
        assertNull(StringUtils.getCmds(new String[]{"560"}, "65536"));
        assertNull(StringUtils.getCmds2(new String[]{"560", ""}, "38000", "1"));
        assertNull(StringUtils.getCmds2(new String[]{"560", "560"}, "38000", "256"));
        assertNull(StringUtils.getCmds2(new String[]{"560", "560"}, "38000", "0"));
    }
}
