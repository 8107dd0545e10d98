/*
 * Collects the local IP and its MAC, pads securityKey into a DESede SecretKeySpec on a fresh
 * DesEncryptor, fills a TokenFields holder and passes the joined string to encryptToHex. An empty
 * string comes back if encryption fails.
 */
package com.belmenex.bookchildrensapp.g;

import com.belmenex.bookchildrensapp.f.DesEncryptor;
import com.common.commontool.util.NetworkUtils;
import com.common.commontool.util.StringUtils;

import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * Builds an authentication token: the "$"-joined fields are encrypted with
 * DESede and returned as a hex string.
 */
public final class TokenBuilder {

    private static final String TAG = TokenFields.class.getSimpleName();

    /**
     * @param userId used both as user id and as stb id
     * @param securityKey the key, padded with "0" to 24 characters
     * @param encryToken the token placed in the second field
     */
    public static String
    buildToken(String userId, String securityKey, String encryToken) {
        String localIp = NetworkUtils.getLocalIpAddress();
        String wifiMac = "";
        // Without a local IP, the MAC lookup is skipped and the mac field stays empty.
        if (!StringUtils.isEmpty(localIp)) {
            wifiMac = NetworkUtils.getMacAddressByIp(localIp);
        }
        DesEncryptor encryptor = new DesEncryptor();
        try {
            StringBuffer paddedKey = new StringBuffer(securityKey);
            // DESede takes a 24-byte key, e.g. "abc" becomes "abc" followed by 21 zeros; longer
            // keys are kept as given.
            while (paddedKey.length() < 24) {
                paddedKey.append("0");
            }
            encryptor.key = new SecretKeySpec(paddedKey.toString().getBytes(),
                    "DESede");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenFields fields = new TokenFields();
        fields.encryToken = encryToken;
        fields.ip = localIp;
        fields.mac = wifiMac.toLowerCase();
        // nextInt gives 0..99999998, which is reduced modulo 99900000 and shifted, so the result
        // lies in 100000..99999999, e.g. 5 becomes 100005 and 99950000 becomes 150000.
        fields.random = String.valueOf(new SecureRandom().nextInt(99999999) % (99999999 - 100000 + 1) + 100000);
        fields.reserved = "SV";
        fields.stbId = userId;
        fields.userId = userId;
        String fieldsStr = fields.random + "$" + fields.encryToken + "$"
                + fields.userId + "$" + fields.stbId + "$" + fields.ip + "$"
                + fields.mac + "$" + fields.reserved;

        return encryptor.encryptToHex(fieldsStr);
    }

    private static class TokenFields {
        String random;
        String encryToken;
        String userId;
        String stbId;
        String ip;
        String mac;
        String reserved;

        @Override
        public String toString() {
            return "random=" + random + ", encryToken" + encryToken
                    + ", userId=" + userId + ", stbId=" + stbId + ", ip=" + ip
                    + ", mac=" + mac + ", resevered=" + reserved;
        }
    }
}
