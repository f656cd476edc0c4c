/*
 * Runs small programs on the full LC-3 subcircuit and checks the machine state after each one
 * halts. Before every test, reset loads the microcode ROM from a file and presses the reset
 * button, so each program starts from the same cleared state. A test loads its memory image from
 * the classpath into RAM, ticks the clock until the halt tunnel goes high or the tick budget runs
 * out, then compares PC, IR, the eight registers, CC or a RAM word with fixed values. Register
 * values are read as unsigned 16-bit numbers, so negative results appear as their two's-complement
 * patterns.
 */
package io.zucchini.proj2tester;

import io.zucchini.circuitsimtester.api.Button;
import io.zucchini.circuitsimtester.api.Clock;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.Ram;
import io.zucchini.circuitsimtester.api.Register;
import io.zucchini.circuitsimtester.api.Rom;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@DisplayName("LC-3 Microcode")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "LC3.sim", subcircuit = "LC-3")
public class Lc3MicrocodeTests {
  /**
   * Tunnel-typed fields are looked up by tunnel label rather than by pin, so the test can watch
   * internal signals that have no output pin.
   */
  @SubcircuitComponent(bits = 1, type = SubcircuitComponent.Type.TUNNEL)
  private OutputPin isHalt;

  @SubcircuitComponent(bits = 16, type = SubcircuitComponent.Type.TUNNEL)
  private OutputPin ir;

  /**
   * recursiveSearch lets the lookup descend into nested subcircuits, where the PC register is
   * found by its 16-bit width and the field name.
   */
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register pc;

  /**
   * The 3-bit CC value uses the nzp layout checked in the CC logic tests: 0b100 negative, 0b010
   * zero, 0b001 positive.
   */
  @SubcircuitComponent(bits = 3, recursiveSearch = true)
  private Register cc;

  @SubcircuitComponent(bits = 16, onlyInstance = true)
  private Ram ram;

  /**
   * The 28-bit width is the ROM word width the lookup matches on, and onlyInstance requires there
   * to be exactly one such ROM.
   */
  @SubcircuitComponent(bits = 28, onlyInstance = true, recursiveSearch = true)
  private Rom rom;

  /**
   * All eight general registers are matched by width and field name anywhere in the circuit, so
   * renaming a register in the circuit breaks its lookup.
   */
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r0;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r1;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r2;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r3;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r4;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r5;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r6;
  @SubcircuitComponent(bits = 16, recursiveSearch = true)
  private Register r7;

  @SubcircuitComponent(onlyInstance = true)
  private Clock clk;

  @SubcircuitComponent(onlyInstance = true)
  private Button rst;

  /**
   * Runs before each test. The ROM must be loaded before reset is pressed, so the machine starts
   * from reset with its microcode already present.
   */
  @BeforeEach
  public void reset() {
    // Load ROM
    final var romFileName = "ROM.dat";
    // The working directory is tried first. The second location is consulted only if the first
    // open throws, and the test fails only if both are missing.
    try {
      rom.load(new FileInputStream(romFileName));
    } catch (FileNotFoundException e) {
      try {
        // Fall back to the submission directory
        rom.load(new FileInputStream("/autograder/submission/" + romFileName));
      } catch (FileNotFoundException nestedE) {
        Assertions.fail("ROM.dat not found");
      }
    }
    rst.press();
  }

  public void runProgram(String testFile, long maxClockTicks) {
    ram.load(getMemFile(testFile));
    // The predicate is checked as the clock runs, so a program that halts early does not use up
    // the whole budget.
    clk.tickUntil(maxClockTicks, () -> isHalt.get() == 1);
    // Reaching the tick limit is not treated as an error by itself, so this check turns a run that
    // never raised halt into a failure.
    if (isHalt.get() != 1) {
      Assertions.fail("Failed to halt.");
    }
  }

  /**
   * Looks the name up on the test classpath rather than on disk. When the resource is absent,
   * getResourceAsStream returns null, and that null is passed to ram.load.
   */
  private InputStream getMemFile(String name) {
    return getClass().getClassLoader().getResourceAsStream(name);
  }

  @DisplayName("addand.dat")
  @Test
  public void addAndTests() throws InterruptedException {
    // The budget of 50 ticks is shared by the short single-topic programs. The jump test gets 100
    // and the coverage programs get 275.
    runProgram("addand.dat", 50);

    Assertions.assertEquals(7, pc.getQ(), "pc");
    // Every test expects this same IR word once the halt signal has stopped the run.
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(5, r1.getQ(), "r1");
    // 65532 is the 16-bit pattern of -4. r3 and r4 stay positive, and the final CC of 1 means the
    // last value written was positive.
    Assertions.assertEquals(65532, r2.getQ(), "r2");
    Assertions.assertEquals(4, r3.getQ(), "r3");
    Assertions.assertEquals(1, r4.getQ(), "r4");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(1, cc.getQ(), "cc");
  }

  @DisplayName("not.dat")
  @Test
  public void notTests() throws InterruptedException {
    runProgram("not.dat", 50);

    Assertions.assertEquals(4, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(1, r1.getQ(), "r1");
    // 65534 is the 16-bit pattern of -2, which agrees with the negative CC of 0b100 expected
    // below.
    Assertions.assertEquals(65534, r2.getQ(), "r2");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r3.getQ(), "r3");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b100, cc.getQ(), "cc");
  }

  @DisplayName("lea.dat")
  @Test
  public void leaTests() throws InterruptedException {
    runProgram("lea.dat", 50);

    Assertions.assertEquals(6, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    // 65535 is the 16-bit pattern of -1. CC ends negative, so that value was the last one to set
    // the codes.
    Assertions.assertEquals(65535, r1.getQ(), "r1");
    Assertions.assertEquals(6, r2.getQ(), "r2");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r3.getQ(), "r3");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b100, cc.getQ(), "cc");
  }

  @DisplayName("ldst.dat")
  @Test
  public void ldStTests() throws InterruptedException {
    runProgram("ldst.dat", 50);

    Assertions.assertEquals(5, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(5, r1.getQ(), "r1");
    Assertions.assertEquals(5, r2.getQ(), "r2");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r3.getQ(), "r3");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b001, cc.getQ(), "cc");
  }

  @DisplayName("ldrstr.dat")
  @Test
  public void ldrStrTests() throws InterruptedException {
    runProgram("ldrstr.dat", 50);

    Assertions.assertEquals(5, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(6, r1.getQ(), "r1");
    Assertions.assertEquals(5, r2.getQ(), "r2");
    Assertions.assertEquals(5, r3.getQ(), "r3");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b001, cc.getQ(), "cc");
  }

  @DisplayName("ldisti.dat")
  @Test
  public void ldiStiTests() throws InterruptedException {
    runProgram("ldisti.dat", 50);

    Assertions.assertEquals(5, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(3, r1.getQ(), "r1");
    Assertions.assertEquals(8, r2.getQ(), "r2");
    Assertions.assertEquals(8, r3.getQ(), "r3");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b001, cc.getQ(), "cc");
  }

  @DisplayName("ldsr.dat")
  @Test
  public void ldsrTests() throws InterruptedException {
    runProgram("ldsr.dat", 50);

    Assertions.assertEquals(5, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(2, r1.getQ(), "r1");
    Assertions.assertEquals(4, r2.getQ(), "r2");
    Assertions.assertEquals(48879, r3.getQ(), "r3");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b100, cc.getQ(), "cc");
  }

  @DisplayName("stii.dat")
  @Test
  public void stiiTests() throws InterruptedException {
    runProgram("stii.dat", 50);

    Assertions.assertEquals(4, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(13, r1.getQ(), "r1");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r2.getQ(), "r2");
    Assertions.assertEquals(0, r3.getQ(), "r3");
    Assertions.assertEquals(0, r4.getQ(), "r4");
    Assertions.assertEquals(0, r5.getQ(), "r5");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    // ram.load(6) returns the word stored at address 6, so this checks a value written to memory
    // rather than a register.
    Assertions.assertEquals(13, ram.load(6), "ram");
  }

  @DisplayName("jmpjsrjsrr.dat")
  @Test
  public void jmpJsrJsrrTests() throws InterruptedException {
    // The jump and subroutine program runs longer and gets a budget of 100 ticks.
    runProgram("jmpjsrjsrr.dat", 100);

    Assertions.assertEquals(14, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(3, r1.getQ(), "r1");
    Assertions.assertEquals(8, r2.getQ(), "r2");
    Assertions.assertEquals(5, r3.getQ(), "r3");
    Assertions.assertEquals(11, r4.getQ(), "r4");
    Assertions.assertEquals(8, r5.getQ(), "r5");
    Assertions.assertEquals(3, r7.getQ(), "r7");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(0, r6.getQ(), "r6");
    Assertions.assertEquals(0b001, cc.getQ(), "cc");
  }

  @DisplayName("coveragetest1.dat")
  @Test
  public void coverageTest1Tests() throws InterruptedException {
    // The coverage programs run longest and get 275 ticks. Only the state at halt is checked, not
    // the intermediate steps.
    runProgram("coveragetest1.dat", 275);

    Assertions.assertEquals(49, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(44525, r0.getQ(), "r0");
    Assertions.assertEquals(7, r1.getQ(), "r1");
    Assertions.assertEquals(5, r2.getQ(), "r2");
    Assertions.assertEquals(12, r3.getQ(), "r3");
    // 65530 is the 16-bit pattern of -6.
    Assertions.assertEquals(65530, r4.getQ(), "r4");
    Assertions.assertEquals(42, r5.getQ(), "r5");
    Assertions.assertEquals(480, r6.getQ(), "r6");
    Assertions.assertEquals(0, r7.getQ(), "r7");
    Assertions.assertEquals(0b100, cc.getQ(), "cc");
  }

  @DisplayName("coveragetest2.dat")
  @Test
  public void coverageTest2Tests() throws InterruptedException {
    runProgram("coveragetest2.dat", 275);

    // Only r0, r1, r2 and r7 are checked here, so values left in the other registers do not affect
    // this test.
    Assertions.assertEquals(10, pc.getQ(), "pc");
    Assertions.assertEquals(61477, ir.get(), "ir");
    Assertions.assertEquals(0, r0.getQ(), "r0");
    Assertions.assertEquals(5, r1.getQ(), "r1");
    Assertions.assertEquals(25, r2.getQ(), "r2");
    Assertions.assertEquals(8, r7.getQ(), "r7");
    Assertions.assertEquals(0b001, cc.getQ(), "cc");
  }
}
