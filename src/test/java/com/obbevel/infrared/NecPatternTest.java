/*
 * Decodes buildPattern's output back into bits to check its layout: a 9000/4500 leader, 40 bits,
 * and a closing 560 mark with a 2000 gap, 84 entries in all. Each bit is a 560 mark followed by a
 * 1690 gap for a one or a 560 gap for a zero.
 */
package com.obbevel.infrared;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class NecPatternTest {

    /** The 40 bits that the off durations carry, after checking the leader, the marks and the end. */
    private static String bits(int[] pattern) {
        assertEquals(84, pattern.length);
        assertEquals("9000 4500 560 2000", pattern[0] + " " + pattern[1] + " " + pattern[82] + " " + pattern[83]);
        StringBuilder bits = new StringBuilder();
        // Pairs from index 2 to 80 give the 40 bits; any other gap shows up as '?'.
        for (int i = 2; i < 82; i += 2) {
            assertEquals(560, pattern[i]);
            bits.append(pattern[i + 1] == 1690 ? '1' : pattern[i + 1] == 560 ? '0' : '?');
        }
        return bits.toString();
    }

    @Test
    public void sendsEachByteLeastSignificantBitFirstThenTheSumModulo256() {
        // 1 is 00000001 and goes out as 10000000. The fifth byte is 1+2+3+4 = 10 = 00001010, sent
        // as 01010000.
        assertEquals("10000000" + "01000000" + "11000000" + "00100000" + "01010000",
                bits(NecPattern.buildPattern(1, 2, 3, 4)));
        // 255+0+255+254 = 764, and 764 mod 256 = 252 = 11111100, sent as 00111111.
        assertEquals("11111111" + "00000000" + "11111111" + "01111111" + "00111111",
                bits(NecPattern.buildPattern(255, 0, 255, 254)));
    }
}
