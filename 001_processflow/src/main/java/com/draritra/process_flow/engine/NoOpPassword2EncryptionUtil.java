/*
 * Encryption utility that neither encrypts nor decrypts: both methods ignore the environment and
 * the input value and always return null.
 */
package com.draritra.process_flow.engine;

import com.draritra.process_flow.encryption.IPassword2EncryptionUtil;
import com.draritra.process_flow.model.Environment;

public class NoOpPassword2EncryptionUtil implements IPassword2EncryptionUtil {

    @Override
    public String encrypt(Environment encryptedFor, String inputVal) {
        return null;
    }
    
    @Override
    public String decrypt(Environment encryptedFor, String encryptedVal) {
        return null;
    }
}
