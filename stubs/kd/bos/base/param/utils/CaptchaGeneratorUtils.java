// Host stand-in: the image captcha. A random code of four letters and digits; the image's content is
// a text data URL that shows the code, so that a person at the runner can read it and type it back.
package kd.bos.base.param.utils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CaptchaGeneratorUtils {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static Map<String, Object> generatorCaptcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        Map<String, Object> captcha = new HashMap<>();
        captcha.put("verifycode", code.toString());
        captcha.put("content", "data:text/plain," + code);
        return captcha;
    }
}
