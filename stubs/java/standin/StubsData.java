// Part of the stand-ins under stubs/: their data files, in stubs/data or the folder that the system
// property stubs.data names.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StubsData {

    private StubsData() {
    }

    public static File file(String name) {
        return new File(System.getProperty("stubs.data", "stubs/data"), name);
    }

    /** The text of the data file. */
    public static String read(String name) {
        try {
            return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read stubs data " + name + ": " + e);
        }
    }
}
