/*
 * Tests a rising-edge D flip-flop in which the enable pin serves as the clock. A single test walks
 * through one ordered sequence, so each assertion depends on the state left by the steps before
 * it. The sequence captures 0, then captures 1, then shows that changing in while the clock is
 * high or falling leaves out unchanged until the next 0 to 1 edge.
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

@DisplayName("D Flip Flop")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "latches.sim", subcircuit = "D Flip-Flop")
public class DFlipFlopTests {
  @SubcircuitComponent(bits = 1)
  private InputPin in;
  @SubcircuitComponent(bits = 1)
  private InputPin enable;
  @SubcircuitComponent(bits = 1)
  private OutputPin out;

  @DisplayName("Output Tests")
  @Test
  public void outputOut() {
    in.set(0);
    // Dropping enable to 0 before raising it guarantees a real rising edge, whatever level the
    // previous step left.
    enable.set(0);
    enable.set(1);
    Assertions.assertEquals(0, out.get(), "Output should be 0 after in is set to 0 and clocked once.");

    in.set(1);
    enable.set(0);
    enable.set(1);
    Assertions.assertEquals(1, out.get(), "Output should be 1 after in is set to 1 and clocked once.");

    // The clock is still high here, so changing in produces no edge and out must keep the 1
    // captured above.
    in.set(0);
    Assertions.assertEquals(1, out.get(), "Output should not change if the clock does not do a full cycle.");

    enable.set(0);
    Assertions.assertEquals(1, out.get(), "Output should only change on rising edge.");

    // This rising edge captures the 0 set earlier, so out finally drops.
    enable.set(1);
    Assertions.assertEquals(0, out.get(), "Output should be 0 after in is set to 0 and clock goes from 0 to 1.");
  }
}
