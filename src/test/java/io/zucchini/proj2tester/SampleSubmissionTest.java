/*
 * Runs the check classes end to end in a child JVM, against a fresh copy of the sample folder that
 * is optionally edited. Each test breaks the circuit in one way and asserts on the launcher's
 * summary counts and on the failure text. run copies the folder into the test's temp directory,
 * applies the edits in order, launches the console launcher and returns its merged output.
 * assertCounts then matches the successful and failed totals.
 */
package io.zucchini.proj2tester;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the checks as their users do, with JUnit's console launcher in a copy of the sample
 * submission folder, whole or with one file edited.
 */
class SampleSubmissionTest {
  @TempDir
  Path folder;

  /** Runs the checks of the given classes with each file edit (file, text, replacement) made. */
  private String run(List<String> classes, String... edits) throws Exception {
    // Only the entries directly under sample are listed, and Files.copy on a folder would copy it
    // empty.
    try (var files = Files.list(Path.of("sample"))) {
      for (var file : files.toList()) {
        Files.copy(file, folder.resolve(file.getFileName()));
      }
    }
    for (var i = 0; i < edits.length; i += 3) {
      var file = folder.resolve(edits[i]);
      var text = Files.readString(file);
      // An edit whose search text is absent fails here, so a stale edit cannot leave the sample
      // unchanged and pass. replace changes every occurrence, not just the first.
      assertTrue(text.contains(edits[i + 1]), edits[i + 1]);
      Files.writeString(file, text.replace(edits[i + 1], edits[i + 2]));
    }
    // The child uses this JVM's java binary and class path, so it finds the check classes and the
    // circuit simulator.
    var command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "org.junit.platform.console.ConsoleLauncher",
        "execute", "--disable-banner", "--details=summary"));
    classes.forEach(c -> command.add("--select-class=io.zucchini.proj2tester." + c));
    // The copy is the working directory, so the relative .sim file names in SubcircuitTest resolve
    // there. Standard error is merged into the returned text.
    var process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    var output = new String(process.getInputStream().readAllBytes());
    process.waitFor();
    return output;
  }

  private static void assertCounts(String output, int successful, int failed) {
    // (?s) lets .* cross line breaks. With 8 and 8, the output must hold "[ 8 tests successful ]"
    // and, later, "[ 8 tests failed ]", with any run of padding spaces.
    assertTrue(output.matches("(?s).*\\[ +" + successful + " tests successful +].*"
        + "\\[ +" + failed + " tests failed +].*"), output);
  }

  @Test
  void checksPassOnTheSample() throws Exception {
    var output = run(List.of("RSLatchTests", "GatedDLatchTests", "DFlipFlopTests", "RegisterTests",
        "ALUTests", "CCLogicTests", "PCTests", "Lc3MicrocodeTests"));
    assertCounts(output, 1071, 0);
  }

  @Test
  void registerBuiltFromARegisterIsRefused() throws Exception {
    // Inserts a 4-bit Register ahead of the first Join in latches.sim. Restrictors run before each
    // test, so all 16 tests fail with the refusal message.
    var output = run(List.of("RegisterTests"), "latches.sim", "{\"name\": \"Join\"",
        "{\"name\": \"Register\", \"bits\": 4, \"ports\": [\"in\", \"en\", \"clk\", \"rst\", \"out\"]}, {\"name\": \"Join\"");
    assertTrue(output.contains("Register must not use a Register component"), output);
    assertCounts(output, 0, 16);
  }

  @Test
  void registerWithSwappedBitsFailsTheInputsThatShowIt() throws Exception {
    // Swapping q1 and q2 in one port list crosses two bits, and 8 of the 16 register cases notice.
    var output = run(List.of("RegisterTests"), "latches.sim", "[\"q0\", \"q1\", \"q2\"", "[\"q0\", \"q2\", \"q1\"");
    assertCounts(output, 8, 8);
  }

  @Test
  void missingOrMisSizedComponentFailsWithItsName() throws Exception {
    // Two edits to one file. Renaming label s breaks the RS latch lookup, and narrowing out to 3
    // bits trips the width check. Together they fail 17 tests.
    var output = run(List.of("RSLatchTests", "RegisterTests"), "latches.sim", "\"label\": \"s\"",
        "\"label\": \"set\"", "latches.sim", "\"label\": \"out\", \"bits\": 4", "\"label\": \"out\", \"bits\": 3");
    assertTrue(output.contains("No Input s in RS Latch"), output);
    assertTrue(output.contains("Output out in Register has 3 bits, not 4"), output);
    assertCounts(output, 0, 17);
  }

  @Test
  void unwiredRegisterFailsClockConnected() throws Exception {
    // Renaming the clk port to off connects it to a new net that nothing drives.
    var output = run(List.of("CCLogicTests"), "LC3.sim", "[\"d\", \"ldcc\", \"clk\"", "[\"d\", \"ldcc\", \"off\"");
    assertTrue(output.contains("Clock is connected"), output);
    assertCounts(output, 8, 1);
  }

  @Test
  void programThatNeverHaltsFails() throws Exception {
    // Every 61477 in LC3.sim becomes 61478, after which all 11 microcode tests fail to halt.
    var output = run(List.of("Lc3MicrocodeTests"), "LC3.sim", "61477", "61478");
    assertTrue(output.contains("Failed to halt."), output);
    assertCounts(output, 0, 11);
  }

  @Test
  void latchWiredWrongFailsItsCheck() throws Exception {
    // Replacing notin with in in the port list miswires the gated D latch, so its single test
    // fails.
    var output = run(List.of("GatedDLatchTests"), "latches.sim", "\"ports\": [\"notin\", \"enable\"",
        "\"ports\": [\"in\", \"enable\"");
    assertCounts(output, 0, 1);
  }
}
