// The start (stand-in for the APICloud engine running a page): reads a calls file, one call a
// line, "<module class> <method> <JSON params>", and prints each answer the page would get.
// Run: mvn -q test -Dtest=Start -Dcalls=<file>
package com.uzmap.pkg.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("name a calls file: -Dcalls=<file>");
        }
        Host host = new Host(System.out);
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            System.out.println("> " + line);
            host.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
        }
        host.pump(Host.QUIET);
        host.clean();
    }
}
