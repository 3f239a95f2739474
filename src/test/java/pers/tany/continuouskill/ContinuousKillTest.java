/*
 * Covers enabling and disabling the plugin through StandIn: the files it writes, data kept across
 * two runs in the same folder, the choice of language file, replacing a config with an older major
 * version, correcting invalid money settings, and starting without an economy. Config edits go
 * through StandIn.config, which writes the bundled config.yml with given text swapped before the
 * server starts.
 */
package pers.tany.continuouskill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContinuousKillTest {

    @TempDir
    File folder;

    @Test
    void enableWritesItsFilesAndTheDataSavedOnDisableIsReadOnTheNextStart() throws Exception {
        // stop disables the plugin, and the data saved then is what the second run in the same
        // folder reads back.
        String first = StandIn.run(folder, true, "join Alice", "join Bob", "kill Alice Bob", "stop");
        assertTrue(first.contains("[ContinuousKill] Enabled"), first);
        assertTrue(first.contains("[ContinuousKill] Disabled"), first);
        for (String name : new String[] {"config.yml", "data.yml", "lang/en_us.yml", "lang/zh_cn.yml"}) {
            assertTrue(StandIn.file(folder, name).isFile(), name);
        }

        String second = StandIn.run(folder, true, "ContinuousKill check Alice");
        // Alice and Bob each have a record, one from each side of the single kill.
        assertTrue(second.contains("Loaded 2 player records"), second);
        assertTrue(second.contains("Alice is on a kill streak of 1"), second);
    }

    @Test
    void languageSettingPicksTheFileAndFallsBackToEnglish() throws Exception {
        File chinese = new File(folder, "zh");
        // The setting is written in upper case yet the Chinese file is used, so the language name
        // is matched without regard to case.
        StandIn.config(chinese, "Language: en_us", "Language: ZH_CN");
        assertTrue(StandIn.run(chinese, true).contains("已启用"));

        File unknown = new File(folder, "xx");
        StandIn.config(unknown, "Language: en_us", "Language: xx_yy");
        // An unknown language name logs the failure, and the plugin still enables with the default
        // English messages.
        String output = StandIn.run(unknown, true);
        assertTrue(output.contains("Failed to load language file 'xx_yy', using default"), output);
        assertTrue(output.contains("[ContinuousKill] Enabled"), output);
    }

    @Test
    void olderMajorConfigVersionIsOverwritten() throws Exception {
        // 0.9 is an older major version than the bundled 1.0, so the whole file is replaced and
        // the edited 20 goes back to 10.
        StandIn.config(folder, "ConfigVersion: \"1.0\"", "ConfigVersion: \"0.9\"", "min-money-rob: 10", "min-money-rob: 20");
        String output = StandIn.run(folder, true);
        assertTrue(output.contains("Major version changed (0.9 → 1.0.0)"), output);
        assertTrue(StandIn.read(folder, "config.yml").contains("min-money-rob: 10"));
    }

    @Test
    void invalidMoneySettingsAreReportedAndCorrected() throws Exception {
        // Three settings are made invalid at once: a minimum of -5, a maximum of 5 that is below
        // the minimum, and a balance floor of -1.
        StandIn.config(folder, "min-money-rob: 10", "min-money-rob: -5", "max-money-rob: 100", "max-money-rob: 5",
            "minimum-balance: 100", "minimum-balance: -1");
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "money Bob 50", "kill Alice Bob");
        assertTrue(output.contains("[WARNING] min-money-rob is below 0; using 10"), output);
        assertTrue(output.contains("[WARNING] max-money-rob is below min-money-rob; using min-money-rob"), output);
        assertTrue(output.contains("[WARNING] minimum-balance is below 0; using 0"), output);
        // With the minimum reset to 10 and the maximum set to the minimum, the rob is exactly 10
        // from Bob's 50, which clears the floor of 0.
        assertTrue(output.contains("[to Alice] You robbed 10 from Bob"), output);
    }

    @Test
    void startWithoutEconomyWarnsAndStaysEnabled() throws Exception {
        // false starts the server without an economy; the plugin still answers commands, and no
        // event error is logged.
        String output = StandIn.run(folder, false, "ContinuousKill check Alice");
        assertTrue(output.contains("[WARNING] No Vault economy is loaded; money is not robbed"), output);
        assertTrue(output.contains("Alice has no streak data"), output);
        assertFalse(output.contains("Could not pass"), output);
    }
}
