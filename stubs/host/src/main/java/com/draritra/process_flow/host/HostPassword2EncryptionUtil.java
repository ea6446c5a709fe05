// Stand-in for the host's password2 encryption service: AES-GCM with a key made for this process.
package com.draritra.process_flow.host;

import com.draritra.process_flow.encryption.IPassword2EncryptionUtil;
import com.draritra.process_flow.model.Environment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypted text is Base64 of a random IV followed by the cipher text, so it never holds a token.
 * The environment is bound in as associated data.
 */
public class HostPassword2EncryptionUtil implements IPassword2EncryptionUtil {

    private static final SecretKey KEY = newKey();
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String encrypt(Environment encryptedFor, String inputVal) {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, encryptedFor, iv).doFinal(inputVal.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decrypt(Environment encryptedFor, String encryptedVal) {
        try {
            byte[] all = Base64.getDecoder().decode(encryptedVal);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, encryptedFor, java.util.Arrays.copyOf(all, 12));
            return new String(cipher.doFinal(all, 12, all.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot decrypt a password2 value", e);
        }
    }

    private static Cipher cipher(int mode, Environment environment, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, KEY, new GCMParameterSpec(128, iv));
        cipher.updateAAD(environment.name().getBytes(StandardCharsets.UTF_8));
        return cipher;
    }

    private static SecretKey newKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            return generator.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
