/*
 * Encrypts a string with a DESede cipher under the caller-set key field and returns the ciphertext
 * as lowercase hex; any failure yields an empty string instead of an exception.
 */
package com.belmenex.bookchildrensapp.f;

import java.security.Key;

import javax.crypto.Cipher;

public final class DesEncryptor {
	public Key key;

    public final String encryptToHex(String str) {
        String result = "";
        try {
            // Uses the platform default charset; a null result from encryptBytes makes
            // bytes.length throw, and the catch then returns the empty string.
            byte[] bytes = encryptBytes(str.getBytes());
            int byteValue = 0;

            StringBuffer buffer = new StringBuffer(bytes.length * 2);

            for (int offset = 0, length = bytes.length; offset < length; offset++) {
                byteValue = bytes[offset];
                // Maps a signed byte to 0..255, e.g. -1 becomes 255, printed as ff.
                while (byteValue < 0) {
                    byteValue += 0x100;
                }

                // Pads one-digit values so every byte takes exactly two chars, e.g. 10 gives 0a.
                if (byteValue < 0x10) {
                    buffer.append("0");
                }
                buffer.append(Integer.toString(byteValue, 0x10));
            }
            result = buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private byte[] encryptBytes(byte[] input) {
        byte[] encryptedBytes = null;
        try {
            Cipher enCipher = Cipher.getInstance("DESede");
            enCipher.init(Cipher.ENCRYPT_MODE, key);
            encryptedBytes = enCipher.doFinal(input);
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return encryptedBytes;
    }
}
