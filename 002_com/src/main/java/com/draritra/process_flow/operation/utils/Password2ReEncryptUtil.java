/*
 * Rewrites every encrypted password2 reference inside a string so it is encrypted for the MID
 * environment: each match is decrypted with the environment named in the reference, then encrypted
 * again for the target.
 */
package com.draritra.process_flow.operation.utils;

import com.draritra.process_flow.encryption.IPassword2EncryptionUtil;
import com.draritra.process_flow.engine.serialization.ConverterFactory;
import com.draritra.process_flow.model.Environment;

import java.util.regex.Matcher;

/**
 * Provides utility method to re-encrypt the password2 reference field based on environment like MID/Proxy
 *
 */
public class Password2ReEncryptUtil {
    public static String reEncryptValForMid(String strVal) {
        return reEncryptVal(Environment.MID, strVal);
    }

    private static String reEncryptVal(Environment targetEnv, String strVal) {
        IPassword2EncryptionUtil encryptionUtil = ConverterFactory.getPassword2EncryptionUtil();
       
        // Strings without the marker are returned unchanged and skip the regex scan.
        if (strVal.contains("FDIH_P2")) {
            // The matcher is rebuilt from the start after each replacement because strVal has
            // changed and the old matcher still scans the previous string.
            for (Matcher m = IPassword2EncryptionUtil.ENCRYPTED_PARAM_PATTERN.matcher(strVal); m.find(); m = IPassword2EncryptionUtil.ENCRYPTED_PARAM_PATTERN.matcher(strVal)) {
                // Group 1 names the environment the value was encrypted for; an unknown name makes
                // valueOf throw.
                Environment encryptedEnv = Environment.valueOf(m.group(1));
                String encryptedVal = m.group(2);

                String decryptedVal = encryptionUtil.decrypt(encryptedEnv, encryptedVal);
                String reEncryptedVal = encryptionUtil.encrypt(targetEnv, decryptedVal);

                // Replaces every occurrence of the matched reference text, so identical references
                // are handled in one pass.
                strVal = strVal.replace(m.group(0), reEncryptedVal);
            }
        }
        return strVal;
    }
}
