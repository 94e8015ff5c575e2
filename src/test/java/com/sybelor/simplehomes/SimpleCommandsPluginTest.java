/*
 * Runs the plug-in end to end through the test server: each run call feeds text lines to
 * Server.handle and returns what they printed, and assertPrinted looks for substrings in any
 * order. Time moves only on "wait" lines, one tick at a time, so delays are checked to the exact
 * tick; the tests show 60 ticks for teleports and warps and 1200 for request expiry. restart
 * builds a new server on the same temporary folder, so saved files carry over while both players
 * rejoin at their starting spots.
 */
package com.sybelor.simplehomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in through the stand-in server, with alice at 0 64 0 and bob at 10 64 10 and
 * config.yml's defaults.
 */
class SimpleCommandsPluginTest {

    /**
     * JUnit makes a new empty folder for each test, so no test sees files that another test wrote.
     */
    @TempDir
    File folder;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        restart();
    }

    private void restart() throws Exception {
        // The same folder as before, so the config.yml and warps.yml written by the last instance
        // are read again.
        server = new Server(new File("target/classes"), folder);
        // Both players rejoin at the same spots on every restart, so positions after a restart
        // never depend on earlier teleports.
        run("join alice 0 64 0", "join bob 10 64 10");
    }

    private String run(String... lines) {
        StringBuilder output = new StringBuilder();
        for (String line : lines) {
            // handle clears its buffer for each line, so appending here keeps the output of every
            // line in the call.
            output.append(server.handle(line));
        }
        return output.toString();
    }

    private static void assertPrinted(String output, String... expected) {
        for (String text : expected) {
            // Only containment is checked, so extra lines and the order of lines never fail a
            // test.
            assertTrue(output.contains(text), () -> "expected \"" + text + "\" in:\n" + output);
        }
    }

    private void editFile(String name, String from, String to) throws Exception {
        Path file = folder.toPath().resolve("plugins/SimpleCommands/" + name);
        // If from does not occur in the file, the text stays as it was and the test goes on with
        // unchanged settings.
        Files.writeString(file, Files.readString(file).replace(from, to));
        // The edit only takes effect in the new instance that restart loads.
        restart();
    }

    @Test
    void acceptedRequestsTeleportTheRightPlayerAfterTheDelayAndDeniedOnesNoOne() {
        // bob accepts and then moves to 5 70 5, and after 59 of the 60 delay ticks alice has not
        // moved yet.
        assertPrinted(run("alice /tpa bob", "bob /tpaccept", "move bob 5 70 5", "wait 59"),
                "bob: §balice has requested to teleport to you.", "alice: §abob accepted your teleport request.");
        // On the 60th tick alice lands at 10 64 10, where bob stood when he accepted, not where he
        // moved afterwards.
        assertPrinted(run("wait 1"), "alice teleported to world 10 64 10", "alice: §aTeleported to bob.");

        // With tpahere bob is the one moved, to alice, who now stands at 10 64 10 after the first
        // teleport.
        assertPrinted(run("alice /tpahere bob", "bob /tpaccept", "wait 60"),
                "bob: §balice has requested that you teleport to them.", "bob teleported to world 10 64 10");

        String denied = run("alice /tpa bob", "bob /tpdeny", "wait 600");
        assertPrinted(denied, "bob: §cTeleport request denied.", "alice: §cbob denied your teleport request.");
        // The denied request's 1200-tick expiry timer falls exactly at the end of this second
        // 600-tick wait, while the new request has only run 600 ticks, so an "expired" line here
        // would come from the old timer.
        denied += run("alice /tpa bob", "wait 600");
        // The expiry timer of an answered request tells nobody, nor cuts short the same request sent again.
        assertFalse(denied.contains("teleported") || denied.contains("expired"), denied);
    }

    @Test
    void requestsExpireAndAQuitOfEitherPlayerCancelsThem() {
        // Nothing expires 1199 ticks after sending; the 1200th tick tells both players.
        assertFalse(run("alice /tpa bob", "wait 1199").contains("expired"));
        assertPrinted(run("wait 1"), "alice: §cYour teleport request to bob expired.",
                "bob: §cThe teleport request from alice expired.");

        // alice's quit cancels the request, so bob's later accept finds nothing.
        assertPrinted(run("alice /tpa bob", "quit alice", "bob /tpaccept"),
                "bob: §cThe teleport request was cancelled because alice left the server.",
                "bob: §cYou have no pending teleport request.");
        // alice must join again because she quit; this time it is the target who leaves.
        assertPrinted(run("join alice 0 64 0", "alice /tpa bob", "quit bob"),
                "alice: §cThe teleport request was cancelled because bob left the server.");
    }

    @Test
    void tpaoffRefusesAndCancelsRequestsUntilTpaon() {
        // tpaoff cancels the request bob already had, and the next one is refused.
        assertPrinted(run("alice /tpa bob", "bob /tpaoff", "bob /tpaccept", "alice /tpa bob"),
                "alice: §cbob is no longer accepting teleport requests.", "bob: §cYou have no pending teleport request.",
                "alice: §cbob is not accepting teleport requests.");
        assertPrinted(run("bob /tpaon", "alice /tpa bob"), "alice: §aTeleport request sent to bob.");
    }

    @Test
    void targetsGetClickableAcceptAndDenyButtons() {
        // The buttons reach the output as component JSON, so the click actions are found by their
        // text.
        assertPrinted(run("alice /tpa bob"), "run_command\",\"value\":\"/tpaccept", "run_command\",\"value\":\"/tpdeny");
    }

    @Test
    void playerNamesCompleteByPrefixIgnoringCaseWithoutTheSender() {
        run("join Bobby 0 0 0", "join ann 0 0 0");
        // B matches bob and Bobby regardless of case, while alice does not match.
        assertEquals("alice tab: [bob, Bobby]\n", run("tab alice /tpahere B"));
        // ann also matches A, but the sender is left out, so only alice remains.
        assertEquals("ann tab: [alice]\n", run("tab ann /tpa A"));
    }

    @Test
    void warpsAreCreatedListedUsedAndDeletedAndKeptAcrossARestart() throws Exception {
        // The name is stored in lowercase, so Spawn becomes spawn.
        assertPrinted(run("op alice", "alice /createwarp Spawn", "alice /warps"),
                "alice: §aWarp 'spawn' created.", "alice: §aWarps: spawn");
        // The warp must come back from warps.yml in the new instance.
        restart();
        // The lookup ignores case, and the second /warp is refused while the first is still
        // pending.
        String waiting = run("bob /warp SPAWN", "bob /warp spawn", "wait 59");
        assertPrinted(waiting, "bob: §cYou already have a teleport pending.");
        assertFalse(waiting.contains("teleported"), waiting);
        // Tick 60 moves bob to 0 64 0, alice's spot when she made the warp.
        assertPrinted(run("wait 1"), "bob teleported to world 0 64 0", "bob: §aTeleported to warp 'spawn'.");
        // alice is made op again because restart rejoined her as a new player.
        assertPrinted(run("op alice", "alice /delwarp spawn", "alice /warps"),
                "alice: §aWarp 'spawn' deleted.", "alice: §eThere are no warps set.");
    }

    @Test
    void warpNamesCompleteForWarpAndDelwarp() {
        run("op alice", "alice /createwarp spawn", "alice /createwarp shop", "alice /createwarp arena");
        // Matches come in alphabetical order, shop before spawn although spawn was created first,
        // and bob gets them without being op.
        assertEquals("bob tab: [shop, spawn]\n", run("tab bob /warp S"));
        assertEquals("bob tab: [arena]\n", run("tab bob /delwarp a"));
    }

    @Test
    void theConfigSwitchesDisableTheCommandsEvenForTheConsole() throws Exception {
        // String.replace changes every occurrence, so both tpa-enabled and warps-enabled become
        // false.
        editFile("config.yml", "-enabled: true", "-enabled: false");
        // The console gets the disabled message rather than the players-only one, so the switch is
        // checked first.
        assertPrinted(run("alice /tpa bob", "console /tpaccept", "alice /warps", "console /warp spawn"),
                "alice: §cTeleport requests are disabled on this server.",
                "console: §cTeleport requests are disabled on this server.",
                "alice: §cWarps are disabled on this server.", "console: §cWarps are disabled on this server.");
    }

    @Test
    void requestRulesAndErrors() {
        // carol is a third player, so a target can already have a request pending from someone
        // else.
        run("join carol 1 2 3");
        // carol's request to bob is pending, so alice's to him is refused; /tpa with no name
        // prints the usage line.
        assertPrinted(run("alice /tpa alice", "alice /tpa nobody", "alice /tpa", "alice /tpaccept",
                        "carol /tpa bob", "alice /tpa bob", "console /tpa bob"),
                "alice: §cYou cannot send a teleport request to yourself.", "alice: §cThat player is not online.",
                "alice: /tpa <player>", "alice: §cYou have no pending teleport request.",
                "alice: §cbob already has a pending teleport request.", "console: §cOnly players can use this command.");

        // alice waits for her teleport to bob, so carol's request stays until it can be accepted.
        assertPrinted(run("bob /tpdeny", "alice /tpa bob", "bob /tpaccept", "alice /tpa carol", "carol /tpaccept"),
                "carol: §calice already has a teleport pending.");
        // After 60 ticks alice reaches bob at 10 64 10; carol's accept then goes through and 60
        // more ticks bring alice to 1 2 3.
        assertPrinted(run("wait 60", "carol /tpaccept", "wait 60"),
                "alice teleported to world 10 64 10", "carol: §aTeleport request accepted.",
                "alice teleported to world 1 2 3");
    }

    @Test
    void aStoredLegacyOptOutRefusesRequestsUntilTpaon() {
        // bob's Player object is reached directly so his stored data can be written before any
        // command runs.
        Player bob = server.getOnlinePlayers().stream().filter(player -> player.getName().equals("bob")).findFirst()
                .orElseThrow();
        // A byte 0 under simplehomes:tpa-enabled counts as opted out even though bob never ran
        // /tpaoff.
        bob.getPersistentDataContainer().set(NamespacedKey.fromString("simplehomes:tpa-enabled"),
                PersistentDataType.BYTE, (byte) 0);
        assertPrinted(run("alice /tpa bob"), "alice: §cbob is not accepting teleport requests.");
        assertPrinted(run("bob /tpaon", "alice /tpa bob"), "alice: §aTeleport request sent to bob.");
    }

    @Test
    void warpRulesAndErrors() throws Exception {
        // x.y fails on the dot; alice's /createwarp spawn succeeds unasserted and gives bob a warp
        // to fail deleting.
        assertPrinted(run("op alice", "alice /createwarp x.y", "bob /createwarp spawn",
                        "alice /createwarp spawn", "bob /delwarp spawn", "alice /delwarp nope", "alice /warp nope",
                        "console /warps"),
                "alice: §cWarp names may only contain letters, numbers, underscores, and hyphens (maximum 32 characters).",
                "bob: §cOnly server operators can create warps.", "bob: §cOnly server operators can delete warps.",
                "alice: §cWarp 'nope' does not exist.", "console: §cOnly players can use this command.");
        // 33 characters is one past the limit of 32 that the error message names.
        assertFalse(run("alice /createwarp " + "a".repeat(33)).contains("created"));

        // The test server only has a world named world, so the warp's nether world counts as not
        // loaded.
        editFile("warps.yml", "world: world", "world: nether");
        assertPrinted(run("bob /warp spawn"), "bob: §cThat warp's world is not currently available.");

        // After this bob, who is not op, can both create and delete warps.
        editFile("config.yml", "non-operators-can-manage-warps: false", "non-operators-can-manage-warps: true");
        assertPrinted(run("bob /createwarp shop", "bob /delwarp shop"), "bob: §aWarp 'shop' created.",
                "bob: §aWarp 'shop' deleted.");
    }
}
