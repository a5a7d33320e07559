/*
 * Drives the loaded plug-in end to end. Each test builds a Server over a fresh temporary folder,
 * sends its output to a byte buffer and loads the plug-in from the test class loader. It then
 * feeds console lines through handle and advances the scheduler with tick, asserting on the text
 * collected so far. configure only takes effect through the reload command, so it must follow
 * load. The idle tests sleep real seconds between tick batches so that one-second thresholds have
 * passed.
 */
package dev.norvitra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in as the stand-in server loads it, fed console lines. */
class NorviTraTest {

    /**
     * JUnit gives every test a new empty folder, so no config.yml or player list carries over
     * between tests.
     */
    @TempDir
    File folder;
    /**
     * Output accumulates for the whole test, and run and ticks return all of it, so a later
     * contains or count also sees lines printed by earlier steps.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder, new PrintStream(output, true));
        server.load(getClass().getClassLoader());
    }

    /** Handles the console lines; returns all output so far. */
    private String run(String... lines) {
        for (String line : lines) server.handle(line);
        return output.toString();
    }

    private String ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
        return output.toString();
    }

    /**
     * The write replaces the whole file, so keys left out are absent after the reload; the
     * assertion fails the test if the reload did not answer.
     */
    private void configure(String yaml) throws IOException {
        Files.writeString(folder.toPath().resolve("plugins/NorviTra/config.yml"), yaml);
        assertTrue(run("norvitra reload").contains("NorviTra config reloaded."));
    }

    /**
     * A split with limit -1 keeps trailing empty pieces, so pieces minus one is the count: "aXbX"
     * split on "X" gives ["a", "b", ""], so the count is 2; quote makes brackets literal.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void startTracksPlayersOnEachCheckUntilStopped() {
        assertTrue(new File(folder, "plugins/NorviTra/config.yml").exists());
        run("join Alice");
        ticks(100);
        assertTrue(run("norvitra status").contains("NorviTra v1.0.0 - tracking 1 players."));
        // stop calls onDisable and returns false, yet the server still takes lines, so the later
        // check shows that Bob is never counted once the plug-in is disabled.
        assertFalse(server.handle("stop"));
        run("join Bob");
        ticks(100);
        assertFalse(run("norvitra").contains("tracking 2 players."));
    }

    @Test
    void reloadAppliesTheEditedConfig() throws IOException {
        run("join Alice");
        configure("check-interval: 1\nenabled-worlds: ['*']\npro-store-link: https://shop.test\n");
        ticks(20);
        assertTrue(run("norvitra").contains("tracking 1 players."));
        assertTrue(output.toString().contains("get NorviTra Pro at https://shop.test"));
    }

    @Test
    void unknownArgumentGivesUsage() {
        assertTrue(run("norvitra bogus").contains("Usage: /norvitra <reload|status>"));
    }

    @Test
    void idlePlayerIsWarnedOnceThenKicked() throws Exception {
        // warn-after 0 warns on the first checks, and exactly one warning is expected in 60 ticks;
        // the kick needs the one second slept before the last batch.
        configure("check-interval: 1\nwarn-after: 0\nkick-after: 1\nenabled-worlds: ['*']\n");
        run("join Alice");
        String warned = ticks(60);
        assertEquals(1, count(warned, "[Alice action bar] You have been inactive. Move or chat to stay."));
        assertFalse(warned.contains("kicked"));
        Thread.sleep(1000);
        assertTrue(ticks(20).contains("[Alice kicked] You were kicked for being AFK."));
    }

    @Test
    void exemptPlayersAndOtherWorldsAreLeftAlone() throws IOException {
        configure("check-interval: 1\nkick-after: 0\nexempt-permissions: [norvitra.exempt]\nenabled-worlds: [world]\n");
        // Alice has no world word, so handle puts her in "world"; Staff holds the exempt
        // permission, and Miner is in a world outside the list.
        run("join Staff world norvitra.exempt", "join Miner mining", "join Alice");
        String out = ticks(40);
        assertTrue(out.contains("[Alice kicked]"));
        assertFalse(out.contains("[Staff") || out.contains("[Miner"));
    }

    @Test
    void movingOrChattingResetsTheIdleClockAndWarning() throws Exception {
        configure("check-interval: 1\nwarn-after: 1\nenabled-worlds: ['*']\n");
        run("join Idle", "join Mover");
        ticks(20);
        Thread.sleep(1000);
        run("move Mover");
        assertFalse(ticks(20).contains("[Mover action bar]"));
        run("chat Idle back");
        Thread.sleep(1000);
        // The count covers all output: one warning before the chat and one after it, so the chat
        // must have cleared the earlier warning as well as the idle time.
        assertEquals(2, count(ticks(20), "[Idle action bar]"));
    }

    @Test
    void quittingDropsThePlayer() {
        run("join Alice");
        ticks(100);
        assertTrue(run("quit Alice", "norvitra").contains("tracking 0 players."));
    }

    @Test
    void repeatedChatOrCommandKicksOnlyWhenMacroDetectionIsOn() throws IOException {
        run("join Bob", "join Carl", "join Dan", "chat Bob hi", "chat Bob hi", "chat Bob hi", "chat Bob hi");
        // Macro detection is off by default, so four identical chats kick no one; two ticks let
        // the chat work queued with runTask run.
        assertFalse(ticks(2).contains("kicked"));
        configure("pro-macro-detection:\n  enabled: true\n  min-repeat: 3\n");
        run("chat Bob hi", "chat Bob hi", "chat Bob hi", "chat Carl a", "chat Carl b", "chat Carl c");
        run("cmd Dan /spawn", "cmd Dan /spawn", "cmd Dan /spawn");
        String out = ticks(2);
        assertTrue(out.contains("[Bob kicked] You were kicked for suspected macro automation."));
        assertTrue(out.contains("[Dan kicked]"));
        assertFalse(out.contains("[Carl kicked]"));
    }

    @Test
    void captchaPassesOnTheShownCodeAndKicksWithoutAnswer() throws Exception {
        configure("pro-macro-detection:\n  enabled: true\n  min-repeat: 1\n  action: captcha\n"
                + "  captcha-timeout-seconds: 1\n");
        run("join Bob", "join Carl", "chat Bob hi", "chat Carl hi");
        // Reads Bob's four-digit code from his action bar text, which prints once the queued chat
        // handling runs.
        Matcher code = Pattern.compile("\\[Bob action bar].*present: (\\d{4})").matcher(ticks(2));
        assertTrue(code.find());
        run("chat Bob x" + code.group(1));
        assertTrue(ticks(1).contains("[Bob action bar] [NorviTra] Wrong code."));
        run("chat Bob " + code.group(1));
        assertTrue(ticks(1).contains("[Bob action bar] [NorviTra] Captcha passed."));
        Thread.sleep(1000);
        String out = ticks(20);
        assertTrue(out.contains("[Carl kicked] You did not pass the NorviTra captcha."));
        assertFalse(out.contains("[Bob kicked]"));
    }

    @Test
    void macroDetectorForgetsActionsOutsideTheWindow() {
        MacroDetector detector = new MacroDetector(new MacroDetector.Settings(2, 1000));
        UUID id = UUID.randomUUID();
        // Only 1500 and 2000 fall within 1000 of each other, so the call at 1500 is false even
        // though it repeats the one at 0, and the call at 2000 returns true.
        assertFalse(detector.record(id, "chat:hi", 0));
        assertFalse(detector.record(id, "chat:hi", 1500));
        assertTrue(detector.record(id, "chat:hi", 2000));
    }
}
