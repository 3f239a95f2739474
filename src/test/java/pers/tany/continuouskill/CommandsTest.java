/*
 * Drives /ContinuousKill through StandIn, which feeds scripted lines to a server started in a
 * fresh temporary folder and returns everything it printed, then checks the English replies. A
 * line starting with "as Name" runs the command as that player, whose replies are tagged "[to
 * Name]", while the other commands get through the admin check. Occurrences are counted with split
 * and limit -1, where n matches give n + 1 pieces.
 */
package pers.tany.continuouskill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    /**
     * Split uses this as a regex; it holds no regex metacharacters, so it matches literally.
     */
    private static final String USAGE = "/ContinuousKill check <player> - a player's streak";

    @TempDir
    File folder;

    @Test
    void helpNoArgumentAndUnknownSubCommandShowTheUsage() throws Exception {
        String output = StandIn.run(folder, true, "join Alice", "ContinuousKill help", "ContinuousKill", "as Alice continuouskill nonsense");
        // help, the bare command and the lower-case unknown word each print the usage once, so
        // three matches give four pieces.
        assertTrue(output.split(USAGE, -1).length == 4, output);
    }

    @Test
    void checkReportsStreaksUnknownPlayersAndAMissingName() throws Exception {
        // After one kill Alice's streak is 1 and Bob's -1; Bob may check without admin rights, and
        // Carol never joined, so she has no data.
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "kill Alice Bob",
            "as Bob ContinuousKill check Alice", "ContinuousKill check Bob", "ContinuousKill check Carol", "ContinuousKill check");
        assertTrue(output.contains("[to Bob] Alice is on a kill streak of 1"), output);
        assertTrue(output.contains("Bob is on a death streak of 1"), output);
        assertTrue(output.contains("Carol has no streak data"), output);
        assertTrue(output.contains("Usage: /ContinuousKill check <player>"), output);
    }

    @Test
    void clearAndReloadNeedThePermission() throws Exception {
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "kill Alice Bob",
            "as Bob ContinuousKill clear Alice", "as Bob ContinuousKill reload", "ContinuousKill clear Alice",
            "ContinuousKill clear Alice", "ContinuousKill check Alice", "ContinuousKill reload");
        // Both of Bob's attempts are refused, so the refusal appears twice and gives three pieces.
        assertTrue(output.split("\\[to Bob] You don't have permission to do that", -1).length == 3, output);
        assertTrue(output.contains("Cleared the streak data of Alice"), output);
        // The console's second clear and the following check both find no data for Alice.
        assertTrue(output.split("Alice has no streak data", -1).length == 3, output);
        // Only Bob is left cached once Alice has been cleared.
        assertTrue(output.contains("Reloaded (language: en_us, 1 players cached)"), output);
        assertFalse(StandIn.read(folder, "data.yml").contains("Alice"));
    }

    @Test
    void tabCompletesSubCommandsAndKnownPlayersByPrefix() throws Exception {
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "join Anna", "kill Alice Bob", "kill Anna Bob",
            "tab ContinuousKill c", "tab ContinuousKill clear A", "tab ContinuousKill reload A");
        assertTrue(output.contains("[check, clear]"), output);
        // The names come from the data manager in no fixed order, so both orders are accepted.
        assertTrue(output.contains("[Alice, Anna]") || output.contains("[Anna, Alice]"), output);
        // reload takes no player, so its second word gets an empty list.
        assertTrue(output.contains("[]"), output);
    }
}
