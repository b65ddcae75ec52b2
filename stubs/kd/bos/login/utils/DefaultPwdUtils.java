// Host stand-in: the tenant's default password, kept in the management centre's configuration
// (a map here) encrypted with AES under a key made from the account id.
package kd.bos.login.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import kd.bos.context.RequestContext;

public class DefaultPwdUtils {
    private static final Map<String, String> MC_DATA = new HashMap<>();

    private static Cipher cipher(int mode, String accountId) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(accountId.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return c;
    }

    public static String AESEncrypt(String text, String accountId) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, accountId).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String AESDecrypt(String text, String accountId) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, accountId).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    public static void saveMcData(String key, String value) {
        MC_DATA.put(key, value);
    }

    /** The saved default password, decrypted for the current account; null when none was saved. */
    public static String getDefaultPwd(String key) {
        String saved = MC_DATA.get(key);
        if (saved == null) return null;
        try {
            return AESDecrypt(saved, RequestContext.get().getAccountId());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        MC_DATA.clear();
    }
}
