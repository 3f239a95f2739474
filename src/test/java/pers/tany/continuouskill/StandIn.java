package pers.tany.continuouskill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** Runs the plug-in inside the stand-in server, in a test's folder. */
final class StandIn {

    private StandIn() {
    }

    /** Feeds the lines to a server started in the folder and returns everything it printed. */
    static String run(File folder, boolean economy, String... lines) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(output, true, StandardCharsets.UTF_8);
        new StandInServer(folder, economy, out).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Writes the bundled config.yml into the plug-in's data folder with each "from" replaced by the next "to". */
    static void config(File folder, String... fromTo) throws IOException {
        String config;
        try (InputStream in = StandIn.class.getResourceAsStream("/config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(config.contains(fromTo[i]), fromTo[i]);
            config = config.replace(fromTo[i], fromTo[i + 1]);
        }
        File file = file(folder, "config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
    }

    static File file(File folder, String name) {
        return new File(folder, "plugins/ContinuousKill/" + name);
    }

    static String read(File folder, String name) throws IOException {
        return Files.readString(file(folder, name).toPath());
    }
}
