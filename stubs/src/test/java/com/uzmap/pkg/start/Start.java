// The start (stand-in for the APICloud engine running a page): reads a calls file, one call a
// line, "<module class> <method> <JSON params>", or "<device> <action>" to act on a stand-in
// device as a person would (finger good|wrong), and prints each answer the page would get.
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
            if (parts[0].contains(".")) {
                host.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}");
            } else {
                host.act(line);
            }
        }
        host.pump(host.quiet);
        host.clean();
    }
}
