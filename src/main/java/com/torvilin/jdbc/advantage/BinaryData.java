package com.torvilin.jdbc.advantage;

import java.sql.SQLException;

/** The bytes of a binary value, with their hex text form. */
class BinaryData {

    final byte[] bytes;

    BinaryData(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Parses two hex digits per byte into the given array; missing bytes stay 0. */
    static BinaryData parseHexInto(String hex, byte[] into) throws SQLException {
        // An odd length, or more bytes than the array holds, fails with 5425. "0aFF" fills {0x0A,
        // 0xFF}.
        if (hex.length() % 2 != 0 || hex.length() / 2 > into.length)
            throw new ADSException("Invalid hex value: " + hex, null, 5425);
        for (int i = 0; i < hex.length() / 2; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                throw new ADSException("Invalid hex value: " + hex, null, 5425);
            into[i] = (byte) (high * 16 + low);
        }
        return new BinaryData(into);
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        // The mask drops sign extension, so byte -1 gives "FF" after upper-casing.
        for (byte b : bytes)
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return hex.toString().toUpperCase();
    }
}
