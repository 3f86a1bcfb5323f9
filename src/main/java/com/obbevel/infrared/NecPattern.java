/*
 * Turns four byte values into a timing pattern for ConsumerIrManager.transmit, whose entries
 * alternate on and off durations in microseconds. buildPattern emits a 9000/4500 start pair, then
 * eight bit pairs for each of the four bytes and a checksum byte, lowest bit first, then a
 * 560/2000 closing pair, giving 84 entries. The work list is a static field shared with changeAdd
 * and is cleared at the start of each build.
 */
package com.obbevel.infrared;

import java.util.ArrayList;
import java.util.List;

public class NecPattern {


    private static final int high8 = 560;
    private static final int low1 = 1690;
    private static final int low0 = 560;
    private static final int startH = 9000;
    private static final int startL = 4500;
    private static final int endH = 2000;
    private static final int endL = 560;

    private static List<Integer> list = new ArrayList<>();

    /**
     * Each build assigns a new array, so a returned pattern is not changed by later builds.
     */
    private static int[] pattern;

    public static int[] buildPattern(int data1,int data2,int data3,int data4){

        String data1Binary = constructBinaryCode(data1);
        String data2Binary = constructBinaryCode(data2);
        String data3Binary = constructBinaryCode(data3);
        String data4Binary = constructBinaryCode(data4);
        // The checksum is the sum of the four bytes modulo 256, taken via two-digit hex, so 1, 2,
        // 3, 4 give "01020304" and check 10.
        String checkCode = toHexStr(data1)+ toHexStr(data2)+toHexStr(data3)+toHexStr(data4);
        int check = makeCheckNum(checkCode);
        String checkBinary= constructBinaryCode(check);

        list.clear();
        list.add(startH);
        list.add(startL);

        changeAdd(data1Binary);
        changeAdd(data2Binary);
        changeAdd(data3Binary);
        changeAdd(data4Binary);
        changeAdd(checkBinary);

        list.add(high8);
        list.add(endH);

        int size = list.size();
        pattern = new int[size];
        for(int i=0;i<size;i++){
            pattern[i] = list.get(i);
        }

        return pattern;
    }

    /**
     * Pads to two hex digits, and for negative input keeps only the last two digits of the
     * two's-complement form, so 5 gives "05" and -1 gives "ff".
     */
    private static String toHexStr(int num){

        String hexStr = Integer.toHexString(num);
        if(num<0){
            hexStr = hexStr.substring(hexStr.length()-2,hexStr.length());
        }

        if(hexStr.length()<2){
            return "0"+hexStr;
        }else {
            return hexStr;
        }
    }

    /**
     * Reverses the eight bits so the lowest bit comes first, so 1 becomes "00000001" and then
     * "10000000".
     */
    private static String constructBinaryCode(int num){
        String binary = convertToBinary(num);
        char[] bits = binary.toCharArray();
        StringBuffer data = new StringBuffer();
        for (int i = 7; i >=4; i--) {
            data.append(bits[i]);
        }
        for (int i = 3; i >=0; i--) {
            data.append(bits[i]);
        }
        return data.toString();
    }

    /**
     * Left-pads with zeros to eight digits or keeps only the lowest eight bits, so 5 gives
     * "00000101" and 0x1FF gives "11111111".
     */
    private static String convertToBinary(int num){

        String binary = Integer.toBinaryString(num);
        StringBuffer sb = new StringBuffer();
        if(binary.length()<8){
            for (int i = 0; i < 8-binary.length(); i++) {
                sb.append("0");

            }
            sb.append(binary);
            return sb.toString();
        }else{
            binary = binary.substring(binary.length()-8);
            return binary;
        }

    }

    /**
     * Each character adds a 560 mark, then a 560 space for '0' or a 1690 space for any other
     * character.
     */
    public static void changeAdd(String data){
        int length = data.length();
        for (int i = 0; i < length; i++) {
            list.add(high8);
            String bit = data.substring(i, i+1);
            if(bit.equals("0"))
                list.add(low0);
            else
                list.add(low1);
        }
    }

    /**
     * Adds each two-character hex pair and returns the total modulo 256; null or empty input gives
     * 0.
     */
    public static int makeCheckNum(String dataup){
        int checkResult = 0;
        int temp = 0;
        if(dataup != null && !dataup.equals("")){
            int len = dataup.length();
            for(int i = 0 ; i < len ; i = i + 2){
                temp =temp +  Integer.parseInt(dataup.substring(i,i+2),16);
            }
            checkResult = temp % 256;
        }

        return checkResult;
    }

}
