// Stand-in for a vendor Base64 utility (served by no registry): hands on to java.util.Base64.
package com.zalnoren.util.encode;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
