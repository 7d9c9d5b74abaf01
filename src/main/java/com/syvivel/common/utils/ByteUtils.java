/*
 * Static conversions between byte arrays, hex text, ints and longs. The byte order depends on the
 * pair used. byteArrayToInt, intToByteArray, longToBytes and bytesToLong are big-endian. int2byte,
 * byte2int, intToByte4 and byte4ToInt put the low byte first. Only bytesToLong keeps state between
 * calls, through the static buffer.
 */
package com.syvivel.common.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteUtils {
    /**
     * One shared eight-byte buffer used by bytesToLong.
     */
    private static ByteBuffer buffer = ByteBuffer.allocate(8);

    /*
     * 融合数组
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        // The result holds bt1 followed by bt2. A null argument throws.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * byte转为十六进制字符串
     *
     * @param b
     * @return
     */
    public static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            // Each byte becomes two uppercase hex digits followed by a space, and trim drops the
            // last space. For example, 0x0A and 0xFF give "0A FF".
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 十六进制字符串转为 字节集
     *
     * @param hexString
     * @return
     */
    public static byte[] hexStr2Bytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match the lookup table in charToByte.
        hexString = hexString.toUpperCase();
        // An odd-length string has its last character ignored.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The first character gives the high nibble and the second the low one, so "1a"
            // becomes 1 << 4 | 10, which is 26.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * 十六进制字符转字节
     *
     * @param c
     * @return
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static int byteArrayToInt(byte[] b) {
        // b[0] is the most significant byte, so 0, 0, 1, 2 gives 258. The array needs at least
        // four bytes.
        return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
    }

    public static byte[] intToByteArray(int a) {
        return new byte[]{(byte) ((a >> 24) & 0xFF), (byte) ((a >> 16) & 0xFF), (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)};
    }

    /**
     * 将int转为低字节在前，高字节在后的byte数组
     */
    public static byte[] int2byte(int n) {
        byte[] b = new byte[4];
        // The low byte comes first, so 258 becomes 2, 1, 0, 0.
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >>> 24);
        return b;
    }

    /**
     * 将低字节在前，高字节在后的byte数组转为int
     */
    public static int byte2int(byte[] b) {
        // Shifting b[2] left by 24 and then unsigned right by 8 places it in bits 16 to 23 with no
        // sign bits above.
        int value = b[0] & 0xff | (b[1] << 8) & 0xff00 | (b[2] << 24) >>> 8;
        return b[3] << 24 | value;
    }

    /**
     * byte转int
     */
    public static int byteToInt(byte byteNum) {
        // Masking undoes sign extension, so (byte) -1 gives 255.
        return (byteNum & 0xFF);

    }

    /**
     * int转byte
     */
    public static byte intToByte(int i) {
        // Only the low eight bits are kept, so 300 gives 44.
        byte b = (byte) i;
        return b;
    }

    /*
     * 将长整形转换成byte数组
     */
    public static byte[] longToBytes(long lo) {
        // ByteBuffer is big-endian by default, so the most significant byte comes first.
        return ByteBuffer.allocate(8).putLong(0, lo).array();
    }

    /*
     * 将byte数组转换成长整形
     */
    public static long bytesToLong(byte[] bytes) {
        ((Buffer) buffer).clear();
        // Input longer than 8 bytes overflows the buffer, and fewer than 8 bytes makes getLong
        // underflow, so exactly 8 are needed.
        buffer.put(bytes, 0, bytes.length);
        ((Buffer) buffer).flip();//need flip
        return buffer.getLong();
    }

    /****
     * 整数转byte数组（低字节在前）
     * @param i
     * @return
     */
    public static byte[] intToByte4(int i) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (i & 0xFF);
        targets[1] = (byte) ((i & 0xFF00) >> 8);
        targets[2] = (byte) ((i & 0xFF0000) >> 16);
        targets[3] = (byte) ((i & 0xFF000000) >> 24);
        return targets;
    }

    /**
     * 将低字节在前的byte数组转成整形
     * @param bytes
     * @return
     */
    public static int byte4ToInt(byte[] bytes) {
        int addr=0;
        addr = bytes[0] & 0xFF;  
        // The masks drop the sign extension that shifting a negative byte brings, so 2, 1, 0, 0
        // gives 258.
        addr |= ((bytes[1] << 8) & 0xFF00);  
        addr |= ((bytes[2] << 16) & 0xFF0000);  
        addr |= ((bytes[3] << 24) & 0xFF000000);  
        return addr;
    }  
}
