/*
 * Plays out kills between joined players and checks what the kill handling does: the custom kill
 * message in place of the default one, streak counting and tier broadcasts, announcements of
 * broken streaks, money robbed within the limits, the minimum balance, the streak bonus and
 * protection, blacklisted worlds, and chat titles. data.yml shows the stored streaks, kills as
 * positive numbers and deaths as negative ones. robbed pulls out, in order, the amounts Alice was
 * told she took.
 */
package pers.tany.continuouskill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PvPListenerTest {

    @TempDir
    File folder;

    @Test
    void killMessagesStreaksAndTierBroadcasts() throws Exception {
        // Alice kills Bob, then Carol with a diamond sword, then Bob eight more times: ten kills
        // for Alice, nine deaths for Bob and one for Carol.
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "join Carol", "kill Alice Bob",
            "kill Alice Carol diamond_sword"));
        lines.addAll(Collections.nCopies(8, "kill Alice Bob"));
        lines.add("chat Alice hi");
        String output = StandIn.run(folder, true, lines.toArray(String[]::new));

        assertTrue(output.contains("Alice killed Bob with bare hands"), output);
        // A weapon kill shows the item's name with its item data as hover text, and the message
        // reaches other players as well as the victim.
        String weapon = "Alice killed Carol with [Diamond Sword](hover: {id:\"minecraft:diamond_sword\",Count:1b})";
        assertTrue(output.contains("[to Bob] " + weapon) && output.contains("[to Carol] " + weapon), output);
        // The server's default death message is replaced by the custom one.
        assertFalse(output.contains("was slain by"), output);
        // The newlines pin the order: the killer's tier line comes straight before the victim's.
        assertTrue(output.contains("Alice made a kill\nBob died\n"), output);
        assertTrue(output.contains("Alice got a double kill\nCarol died\n"), output);
        // Ten kills in a row reach the legendary tier, and Bob's ninth death in a row is broadcast
        // too.
        assertTrue(output.contains("Alice is legendary (10 kills in a row)"), output);
        assertTrue(output.contains("Bob has died 9 times in a row"), output);
        // Chat format is off in the bundled config, so chat lines stay unchanged.
        assertTrue(output.lines().toList().contains("<Alice> hi"), output);
        String data = StandIn.read(folder, "data.yml");
        // Streaks are stored as signed numbers: 10 kills, 9 deaths and 1 death.
        assertTrue(data.contains("Alice: 10") && data.contains("Bob: -9") && data.contains("Carol: -1"), data);
    }

    @Test
    void defaultDeathMessageStaysWhenCustomKillMessageIsOff() throws Exception {
        // With custom-kill-message off, the server's own death message stays and no custom line is
        // sent.
        StandIn.config(folder, "custom-kill-message: true", "custom-kill-message: false");
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "kill Alice Bob");
        assertTrue(output.contains("Bob was slain by Alice"), output);
        assertFalse(output.contains("killed Bob"), output);
    }

    @Test
    void brokenStreaksOfThreeAreAnnouncedInsteadOfTheTier() throws Exception {
        // Bob's kill ends Alice's kill streak of 3 and his own death streak of 3; both breaks are
        // announced, and the usual kill and death tier lines are not sent.
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "kill Alice Bob", "kill Alice Bob",
            "kill Alice Bob", "kill Bob Alice");
        assertTrue(output.contains("Bob ended a death streak of 3 by killing Alice"), output);
        assertTrue(output.contains("Bob ended Alice's kill streak of 3"), output);
        assertFalse(output.contains("Bob made a kill") || output.contains("Alice died"), output);
    }

    @Test
    void moneyMovesWithinTheLimitsAndTheMinimumBalanceRefuses() throws Exception {
        // Bob has 500 and Carol 50, against the bundled floor of 100 and a range of 10 to 100.
        String output = StandIn.run(folder, true, "join Alice", "join Bob", "join Carol", "money Bob 500",
            "money Carol 50", "kill Alice Bob", "kill Alice Carol", "money Alice", "money Bob");
        int amount = robbed(output).get(0);
        assertTrue(amount >= 10 && amount <= 100, output);
        assertTrue(output.contains("[to Bob] Alice robbed " + amount + " from you"), output);
        // Balances print as doubles: a rob of 37 shows Alice with 37.0 and Bob with 463.0.
        assertTrue(output.contains("Alice has " + (double) amount) && output.contains("Bob has " + (500.0 - amount)), output);
        // Carol's 50 is under the floor, so both sides are told and no money moves.
        assertTrue(output.contains("[to Carol] You have less than 100, so nothing was robbed"), output);
        assertTrue(output.contains("[to Alice] Your victim has less than 100, so nothing was robbed"), output);
    }

    @Test
    void killStreakBonusWidensTheRobAndDeathStreakProtectionRaisesTheMinimum() throws Exception {
        // The maximum is cut to 10, so any amount above 10 has to come from the kill-streak bonus,
        // and death-streak protection is switched on.
        StandIn.config(folder, "max-money-rob: 100", "max-money-rob: 10", "kill-streak-bonus: false",
            "kill-streak-bonus: true", "death-streak-protection: false", "death-streak-protection: true");
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "join Dave", "money Bob 150",
            "money Dave 1000000", "kill Alice Bob", "kill Alice Bob"));
        lines.addAll(Collections.nCopies(4, "kill Alice Dave"));
        String output = StandIn.run(folder, true, lines.toArray(String[]::new));

        // Five robs remain: Bob at streak 1, then Dave at streaks 3 to 6, since Bob's second death
        // is refused. The bound allows 10 more per kill in the streak, e.g. 10 + 10 × 4 = 50 for
        // Dave at streak 4.
        List<Integer> amounts = robbed(output);
        assertEquals(5, amounts.size(), output);
        for (int i = 0; i < amounts.size(); i++) {
            int streak = i == 0 ? 1 : i + 2;
            assertTrue(amounts.get(i) >= 10 && amounts.get(i) <= 10 + 10 * streak, output);
        }
        // At least one rob went past the base maximum of 10, so the bonus was applied.
        assertTrue(amounts.stream().anyMatch(amount -> amount > 10), output);
        // After the first rob Bob has 140 or less, and with protection his reported floor is 200,
        // so the second rob is refused.
        assertTrue(output.contains("[to Bob] You have less than 200, so nothing was robbed"), output);
    }

    @Test
    void noRobWhenItIsOffOrThereIsNoEconomy() throws Exception {
        File off = new File(folder, "off");
        StandIn.config(off, "enable-money-rob: true", "enable-money-rob: false");
        String output = StandIn.run(off, true, "join Alice", "join Bob", "money Bob 500", "kill Alice Bob", "money Bob");
        // With robbing off, Bob keeps his full 500.
        assertTrue(output.contains("Bob has 500.0") && !output.contains("You robbed"), output);

        output = StandIn.run(new File(folder, "none"), false, "join Alice", "join Bob", "kill Alice Bob");
        // Without an economy the kill still counts; the missing economy is logged as an error when
        // the kill happens, and no exception escapes the listener.
        assertTrue(output.contains("[ERROR] No Vault economy is loaded; money is not robbed"), output);
        assertTrue(output.contains("Alice made a kill") && !output.contains("You robbed"), output);
        assertFalse(output.contains("Could not pass"), output);
    }

    @Test
    void blacklistedWorldSkipsTheRob() throws Exception {
        // The blacklist names Arena while Alice is in arena, so world names match without regard
        // to case; the kill counts but nothing is robbed.
        StandIn.config(folder, "blacklist-worlds: []", "blacklist-worlds: [Arena]");
        String output = StandIn.run(folder, true, "join Alice arena", "join Bob", "money Bob 500", "kill Alice Bob", "money Bob");
        assertTrue(output.contains("Alice made a kill") && output.contains("Bob has 500.0"), output);
        assertFalse(output.contains("You robbed"), output);
    }

    @Test
    void chatTitleFollowsTheHighestThresholdReached() throws Exception {
        StandIn.config(folder, "enable-chat-format: false", "enable-chat-format: true");
        // At 2 kills Alice has no title yet; at 4 she is Killer and at 5 Slayer with the count.
        // Bob is Unlucky at -4 and Cursed at -5, and Carol, who has no data, gets no title.
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "join Carol", "kill Alice Bob",
            "kill Alice Bob", "chat Alice a", "kill Alice Bob", "kill Alice Bob", "chat Alice b", "chat Bob c",
            "kill Alice Bob", "chat Alice d", "chat Bob e", "chat Carol f"));
        List<String> output = StandIn.run(folder, true, lines.toArray(String[]::new)).lines().toList();
        for (String line : new String[] {"<Alice> a", "[Killer] <Alice> b", "[Unlucky] <Bob> c", "[Slayer x5] <Alice> d",
            "[Cursed x5] <Bob> e", "<Carol> f"}) {
            assertTrue(output.contains(line), line + " in " + output);
        }
    }

    /**
     * Only lines sent to Alice are matched, so Bob's side of each rob is not counted twice.
     */
    private static List<Integer> robbed(String output) {
        List<Integer> amounts = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\[to Alice] You robbed (\\d+) from").matcher(output);
        while (matcher.find()) {
            amounts.add(Integer.parseInt(matcher.group(1)));
        }
        return amounts;
    }
}
