/*
 * Tests a level-sensitive gated D latch: out follows in while enable is 1 and holds its last value
 * while enable is 0. One ordered test runs the sequence, so each expected value relies on the
 * latch state left by the earlier steps.
 */
package io.zucchini.proj2tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@DisplayName("Gated D Latch")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "latches.sim", subcircuit = "Gated D Latch")
public class GatedDLatchTests {
  @SubcircuitComponent(bits = 1)
  private InputPin in;
  @SubcircuitComponent(bits = 1)
  private InputPin enable;
  @SubcircuitComponent(bits = 1)
  private OutputPin out;

  @DisplayName("Output Tests")
  @Test
  public void outputOut() {
    // Opening and then closing the latch with in = 0 stores a known 0 before the hold checks
    // begin.
    in.set(0);
    enable.set(1);
    enable.set(0);
    Assertions.assertEquals(0, out.get(), "When in is 0 and enable goes 0->1->0, out should be 0");

    in.set(1);
    // Enable is 0 here, so the latch is closed and must ignore the rise on in.
    Assertions.assertEquals(0, out.get(), "When in goes 0->1 while enable = 0, out should remain 0.");

    in.set(0);
    // in was set to 0 before enable rises, so the open latch passes 0 and out shows no visible
    // change.
    enable.set(1);
    Assertions.assertEquals(0, out.get(), "When in = 0 and out = 0 and enable goes 0->1, out should remain the same.");

    in.set(1);
    Assertions.assertEquals(1, out.get(), "out should mirror in when enable = 1.");

    in.set(0);
    Assertions.assertEquals(0, out.get(), "out should mirror in when enable = 1.");

    // in is set to 1 while the latch is open, so out becomes 1. Enable then drops and holds that
    // 1, and the final change to 0 on in must not get through.
    in.set(1);
    enable.set(0);
    in.set(0);
    Assertions.assertEquals(1, out.get(), "When in goes 1->0 while enable = 0 and out = 1, out should remain 1.");
  }
}
