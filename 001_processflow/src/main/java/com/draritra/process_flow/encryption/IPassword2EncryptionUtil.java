package com.draritra.process_flow.encryption;

import com.draritra.process_flow.model.Environment;

import java.util.regex.Pattern;

/**
 * Encrypts and decrypts password2 values for an environment. An encrypted parameter is written as
 * <code>FDIH_P2[&lt;Environment&gt;]{&lt;encrypted text&gt;}</code>; the host installs the
 * implementation through ConverterFactory.setPassword2EncryptionUtil.
 */
public interface IPassword2EncryptionUtil {

    /**
     * Group 0 is the whole token, group 1 the Environment name, group 2 the encrypted text.
     */
    Pattern ENCRYPTED_PARAM_PATTERN = Pattern.compile("FDIH_P2\\[(MID|GLIDE|ANY)\\]\\{([^}]*)\\}");

    /**
     * @return the bare encrypted text (never a token), as decrypt takes it
     */
    String encrypt(Environment encryptedFor, String inputVal);

    String decrypt(Environment encryptedFor, String encryptedVal);
}
