package com.melnovio.tracking.core.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Hex digests of strings. "0" serves as the "no value" result throughout the SDK.
 */
public class HashUtils
{
    public static String hash(String text, String hashName)
    {
        // Empty input and the "0" placeholder, in any case, map to "0", so missing identifiers
        // stay "0" after hashing.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(hashName)
                || text.equalsIgnoreCase("0"))
            return "0";

        String hash = "0";

        try
        {
            MessageDigest md = MessageDigest.getInstance(hashName);
            if (md != null)
            {
                // Encodes with the platform default charset.
                md.update(text.getBytes());
                byte[] bytes = md.digest();

                // format each byte as two hex digits, keeping leading zeros
                int length = bytes.length;
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < length; i++)
                {
                    hexString.append(toHexByte(bytes[i]));
                }
                hash = hexString.toString();

                // the digest is returned in upper case
                hash = hash.toUpperCase(new Locale("de"));
            }
        } catch (Exception ex)
        {
            // An unknown algorithm name also ends here and returns "0".
            hash = "0";
        }
        return hash;
    }

    private static String toHexByte(int digit)
    {
        // map a signed byte to its unsigned value before formatting
        if (digit < 0)
            digit += 256;
        // Example: the byte -1 becomes 255, giving "ff".
        return String.format("%02x", digit);
    }

}
