/*
 * Decrypts Base64 AES text with a fixed built-in key and produces the Base64 text of an MD5
 * digest; decryption errors surface as BusinessException.
 */
package com.melnelor.bdf.base.common.helper;

import com.melnelor.bdf.base.common.exception.BusinessException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.util.DigestUtils;

public class EncryptHelper {
    /**
     * The key is the UTF-8 bytes of a fixed 16-character string, so 16 bytes, which selects
     * AES-128.
     */
    private static final byte[] KEY = "melnelor.bdf.key".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // Input must be Base64 of text encrypted under this key; bad Base64 throws
            // IllegalArgumentException, which the catch does not wrap, while padding or key errors
            // become BusinessException.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new BusinessException(e, "解密失败。");
        }
    }

    /** MD5摘要的Base64文本，即LDAP中{MD5}之后的部分 */
    public static String md5(String text) {
        // A 16-byte MD5 digest always encodes to 24 Base64 characters ending in two '=' signs.
        return Base64.getEncoder().encodeToString(DigestUtils.md5Digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
