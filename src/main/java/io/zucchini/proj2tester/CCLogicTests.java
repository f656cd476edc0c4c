/*
 * Verifies the CC-Logic subcircuit: that its clock, reset and LD.CC inputs reach the single 3-bit
 * register, that the register's output reaches the nzp pin, and that the 16-bit input is
 * classified into n, z or p at the register's D input. ccReg is a mock, so tests can force its Q
 * value and read its D value directly without clocking anything. Each wiring test drives a pin to
 * 1 and then 0 and checks that the register pin follows both levels.
 */
package io.zucchini.proj2tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.MockRegister;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

@DisplayName("CC Logic")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "LC3.sim", subcircuit = "CC-Logic")
public class CCLogicTests {
  @SubcircuitComponent(bits = 16)
  private InputPin input;
  @SubcircuitComponent(bits = 1)
  private InputPin ldcc;
  @SubcircuitComponent(bits = 1)
  private InputPin clk;
  @SubcircuitComponent(bits = 1)
  private InputPin rst;
  /**
   * onlyInstance requires this to be the sole 3-bit register in the subcircuit, so the wiring
   * checks cannot hit some other register.
   */
  @SubcircuitComponent(bits = 3, onlyInstance = true)
  private MockRegister ccReg;
  @SubcircuitComponent(bits = 3)
  private OutputPin nzp;

  @DisplayName("Clock is connected")
  @Test
  public void clockConnected() {
    clk.set(1);
    // Checking both 1 and 0 catches a register pin tied to a constant, which a single level would
    // miss.
    Assertions.assertEquals(1, ccReg.getClk().get(), "clk pin on CC register");
    clk.set(0);
    Assertions.assertEquals(0, ccReg.getClk().get(), "clk pin on CC register");
  }

  @DisplayName("Reset is connected")
  @Test
  public void resetConnected() {
    rst.set(1);
    Assertions.assertEquals(1, ccReg.getRst().get(), "reset pin on CC register");
    rst.set(0);
    Assertions.assertEquals(0, ccReg.getRst().get(), "reset pin on CC register");
  }

  @DisplayName("LD.CC is connected")
  @Test
  public void ldccConnected() {
    ldcc.set(1);
    Assertions.assertEquals(1, ccReg.getEn().get(), "enable pin on CC register");
    ldcc.set(0);
    Assertions.assertEquals(0, ccReg.getEn().get(), "enable pin on CC register");
  }

  @DisplayName("Output of CC register is connected to the CC output pin")
  @Test
  public void outputConnected() {
    // Q is forced on the mock, bypassing the nzp computation, so this checks only the wire from
    // register output to pin.
    ccReg.getQ().set(0b100);
    Assertions.assertEquals(0b100, nzp.get(), "CC output pin");
  }

  /**
   * The cases cover large negative, -1, zero, 1 and large positive inputs, so each of the three
   * flags is produced at least twice except z.
   */
  @ParameterizedTest(name = "input:{0} → nzp:{1}")
  @CsvSource({
    "-2048, 100",
    "   -1, 100",
    "    0, 010",
    "    1, 001",
    " 2048, 001",
  })
  public void nzp(int inputIn, String nzpOut) {
    input.set(inputIn);
    // The expected bits are parsed in base 2, so "100" becomes 4 (n set) and "001" becomes 1 (p
    // set). D is read rather than nzp because nothing is clocked in this test.
    Assertions.assertEquals(Integer.parseInt(nzpOut, 2), ccReg.getD().get(), "nzp");
  }
}
