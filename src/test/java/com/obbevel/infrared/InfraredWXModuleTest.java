/*
 * Tests InfraredWXModule through InfraredExample's start and call, each test on a fresh module
 * with fresh fakes. The answers are JSON with code 0 on success and 1 when a call is refused. On
 * success, msg is null on the emitter; on the dongle it is a run of zeros that grows with the
 * number of commands, 10 digits for one and 30 for three. The tests check which transmitter each
 * method uses and exactly what reaches it.
 */
package com.obbevel.infrared;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.obbevel.infrared.InfraredExample.call;
import static com.obbevel.infrared.InfraredExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The module's jobs as the example joins it to its host, on the emitter and on the dongle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeUsbDongle.class)
public class InfraredWXModuleTest {

    /**
     * Arguments alternate key, value; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject options(Object... pairs) {
        JSONObject options = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            options.put((String) pairs[i], pairs[i + 1]);
        }
        return options;
    }

    /** Checks that the call answered once, with this code and msg, and gives the answer. */
    private static JSONObject answered(List<Object> answers, int code, String msg) {
        // Exactly one callback is required, so a method that answers twice or never fails here.
        assertEquals(1, answers.size());
        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals(code, answer.getIntValue("code"));
        assertEquals(msg, answer.getString("msg"));
        return answer;
    }

    /**
     * The same "frequency [pattern]" text that FakeIrEmitter records.
     */
    private static String sent(String frequency, int[] pattern) {
        return frequency + " " + Arrays.toString(pattern);
    }

    /**
     * The four data fields that send encodes with NecPattern.buildPattern, as the test below
     * compares.
     */
    private static final JSONObject NEC = options("data1", 1, "data2", 2, "data3", 3, "data4", 4);

    @Test
    public void sendGoesToTheEmitterOrElseTheDongle() throws Exception {
        // With no dongle the emitter sends the pattern at 38000 Hz. With a permitted dongle the
        // dongle takes over even though an emitter exists: it gets getCmds of the pattern, three
        // parts, hence 30 zeros.
        int[] pattern = NecPattern.buildPattern(1, 2, 3, 4);
        answered(call(start(true, "none"), "send", NEC), 0, null);
        assertEquals(Collections.singletonList(sent("38000", pattern)), InfraredExample.emitter.sent);

        answered(call(start(true, "granted"), "send", NEC), 0, "000000000000000000000000000000");
        String[] durations = Arrays.stream(pattern).mapToObj(String::valueOf).toArray(String[]::new);
        assertEquals(StringUtils.getCmds(durations, "38000"), FakeUsbDongle.written);
        assertTrue(InfraredExample.emitter.sent.isEmpty());
    }

    @Test
    public void send1SendsStoredCodesWithTheirCountsOnTheEmitter() throws Exception {
        // Four calls give five transmissions. Type 2 index 4 uses 37900 Hz and its third element,
        // 3, as the count. Index 0 has no third element and goes once at 38000. Type 3 index 1
        // goes at 38500 with wasteCount 4. Type 7 index 1 uses otherCount1 "1,3" and sends twice.
        InfraredWXModule module = start(true, "none");
        String[] zaoye4 = CodeUtils.zaoyeCodes.get(4);
        answered(call(module, "send1", options("type", 2, "index", 4)), 0, null);
        answered(call(module, "send1", options("type", 2, "index", 0)), 0, null);
        answered(call(module, "send1", options("type", 3, "index", 1)), 0, null);
        answered(call(module, "send1", options("type", 7, "index", 1)), 0, null);
        assertEquals(Arrays.asList(
                sent("37900", CodeUtils.getSendDatas(zaoye4, Integer.parseInt(zaoye4[2]))),
                sent("38000", CodeUtils.getSendDatas(CodeUtils.zaoyeCodes.get(0), 1)),
                sent("38500", CodeUtils.getSendDatas(CodeUtils.wasteCodes.get(1), 4)),
                sent("38000", CodeUtils.getSendDatas(CodeUtils.otherCodes.get(1), 1)),
                sent("38000", CodeUtils.getSendDatas(CodeUtils.otherCodes.get(1), 3))),
                InfraredExample.emitter.sent);
    }

    @Test
    public void send1SendsStoredCodesOverTheDongle() throws Exception {
        // Over the dongle, a code with a count becomes one getCmds2 command. Type 2 index 0
        // becomes the single part of getCmds over both elements, which is the first part and one
        // repeat. Type 7 index 1 uses otherCount "2" instead of the "1,3" list.
        InfraredWXModule module = start(true, "granted");
        String[] zaoye4 = CodeUtils.zaoyeCodes.get(4);
        answered(call(module, "send1", options("type", 2, "index", 4)), 0, "0000000000");
        answered(call(module, "send1", options("type", 2, "index", 0)), 0, "0000000000");
        answered(call(module, "send1", options("type", 7, "index", 1)), 0, "0000000000");
        assertEquals(Arrays.asList(
                StringUtils.getCmds2(new String[]{zaoye4[0], zaoye4[1]}, "37900", "3"),
                StringUtils.getCmds(CodeUtils.zaoyeCodes.get(0), "38000").get(0),
                StringUtils.getCmds2(CodeUtils.otherCodes.get(1), "38000", "2")),
                FakeUsbDongle.written);
    }

    @Test
    public void controlSendsRawDurations() throws Exception {
        // control sends the raw frequency and data. The emitter gets them unchanged, and the
        // dongle gets one part, which is also returned in the answer's data.
        JSONObject raw = options("frequency", "38000", "data", "100,200");
        answered(call(start(true, "none"), "control", raw), 0, null);
        assertEquals(Collections.singletonList("38000 [100, 200]"), InfraredExample.emitter.sent);

        JSONObject answer = answered(call(start(true, "granted"), "control", raw), 0, "0000000000");
        // 01, then 38000 = 9470, 1 part, part 1, then 100 = 0064 and 200 = 00C8.
        assertEquals(Collections.singletonList("0194700101006400C8"), FakeUsbDongle.written);
        assertEquals("[0194700101006400C8]", answer.getString("data"));
    }

    @Test
    public void checkFindsThePermittedDongle() throws Exception {
        // check takes only a callback, so null options are never read.
        answered(call(start(true, "none"), "check", null), 1, "未找到外设，请核实");
        answered(call(start(true, "granted"), "check", null), 0, "已授权访问usb设备");
    }

    @Test
    public void aLaterSendAndDestroyCloseTheDongleConnection() throws Exception {
        // closed is still false after the first control and true after the second.
        InfraredWXModule module = start(true, "granted");
        JSONObject raw = options("frequency", "38000", "data", "100,200");
        call(module, "control", raw);
        assertFalse(FakeUsbDongle.closed);
        call(module, "control", raw);
        assertTrue(FakeUsbDongle.closed);
        // The flag is static, so it is reset here; otherwise destroy's close could not be seen.
        FakeUsbDongle.closed = false;
        module.destroy();
        assertTrue(FakeUsbDongle.closed);
    }

    @Test
    public void aMissingFieldIsAnsweredAndNothingSent() throws Exception {
        InfraredWXModule module = start(true, "none");
        String missing = "缺少参数，请核查";
        // data4 missing, type missing and an empty data string are each answered with code 1, and
        // nothing is sent.
        answered(call(module, "send", options("data1", 1, "data2", 2, "data3", 3)), 1, missing);
        answered(call(module, "send1", options("index", 0)), 1, missing);
        answered(call(module, "control", options("frequency", "38000", "data", "")), 1, missing);
        assertTrue(InfraredExample.emitter.sent.isEmpty());
    }

    @Test
    public void withoutAnEmitterEveryJobAnswersCode1() throws Exception {
        // No emitter and no dongle: all three methods refuse with the same message.
        InfraredWXModule module = start(false, "none");
        String none = "当前设备不支持红外遥控";
        answered(call(module, "send", NEC), 1, none);
        answered(call(module, "send1", options("type", 2, "index", 0)), 1, none);
        answered(call(module, "control", options("frequency", "38000", "data", "100,200")), 1, none);
        assertTrue(InfraredExample.emitter.sent.isEmpty());
    }

    @Test
    public void aDongleWithoutPermissionSendsNothingAndCheckWaits() throws Exception {
        // A dongle without permission blocks sending even though an emitter exists. check never
        // calls back, and nothing reaches either transmitter.
        InfraredWXModule module = start(true, "asking");
        answered(call(module, "send", NEC), 1, "请授权访问usb设备");
        answered(call(module, "send1", options("type", 3, "index", 0)), 1, "请授权访问usb设备");
        assertEquals(Collections.emptyList(), call(module, "check", null));
        assertTrue(FakeUsbDongle.written.isEmpty());
        assertTrue(InfraredExample.emitter.sent.isEmpty());
    }

    @Test
    public void controlWithANonNumberOverTheDongleIsAnError() throws Exception {
        // "x" makes getCmds return null, so the call is answered with an error and nothing is
        // written.
        answered(call(start(true, "granted"), "control", options("frequency", "38000", "data", "100,x")),
                1, "发送数据出错，请检查！");
        assertTrue(FakeUsbDongle.written.isEmpty());
    }
}
