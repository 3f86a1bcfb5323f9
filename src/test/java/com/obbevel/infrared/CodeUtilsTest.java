/*
 * Checks that count 2 sends the first part once and the repeat twice, and that the space in "
 * 2250" is trimmed.
 */
package com.obbevel.infrared;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

public class CodeUtilsTest {

    @Test
    public void getSendDatasSendsTheFirstOnceAndTheRepeatCountTimes() {
        assertArrayEquals(new int[]{9000, 4500, 560, 20000, 9000, 2250, 560, 20000, 9000, 2250, 560, 20000},
                CodeUtils.getSendDatas(new String[]{"9000,4500,560,20000", "9000, 2250,560,20000"}, 2));
    }
}
