/*
 * Test helpers that feed a script to Host.run, capture everything it prints as one UTF-8 string
 * and assert on substrings of that text.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/** Runs a runner script, as `mvn exec:java` would, and returns what it printed. */
final class Scripts {
    private Scripts() {
    }

    static String run(String script) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush is on, and the stream closes before the buffer is read, so all printed text is
        // captured. An IOException fails the test unchecked.
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            Host.run(new StringReader(script), out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void has(String output, String... lines) {
        for (String line : lines) {
            // The message carries the whole output so a mismatch is seen in context.
            assertTrue(output.contains(line), () -> "missing \"" + line + "\" in:\n" + output);
        }
    }

    static void lacks(String output, String... lines) {
        for (String line : lines) {
            assertTrue(!output.contains(line), () -> "unexpected \"" + line + "\" in:\n" + output);
        }
    }
}
