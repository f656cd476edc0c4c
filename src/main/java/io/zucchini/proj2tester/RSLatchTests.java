/*
 * Checks the RS Latch subcircuit in latches.sim by stepping s and r through a fixed sequence and
 * reading out after selected steps. The latch keeps state between steps, so each expected value
 * depends on every set before it, and the calls must stay in this order.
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

@DisplayName("RS Latch")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "latches.sim", subcircuit = "RS Latch")
public class RSLatchTests {

    @SubcircuitComponent(bits = 1)
    private InputPin s;

    @SubcircuitComponent(bits = 1)
    private InputPin r;

    @SubcircuitComponent(bits = 1)
    private OutputPin out;

    @SubcircuitComponent(bits = 1)
    private OutputPin notout;

    @Test
    @DisplayName("Output Tests")
    public void outputOut() {
        s.set(0);
        r.set(0);
        Assertions.assertEquals(1, out.get(), "When S and R are 0, output should be 1.");

        s.set(1);
        Assertions.assertEquals(0, out.get(), "When S goes 0->1 while R = 0, output should be 0.");

        s.set(0);
        r.set(1);
        Assertions.assertEquals(1, out.get(), "When S = 0 and R goes 0->1, the output shouldn't change.");

        s.set(1);
        Assertions.assertEquals(1, out.get(), "When S goes 0-> 1 and R = 1, the output shouldn't change");

        // These five sets move the latch through several input combinations with no check in
        // between. Only the state left after the final change of s is asserted.
        r.set(0);
        s.set(0);
        s.set(1);
        r.set(1);
        s.set(0);
        Assertions.assertEquals(1, out.get(), "When S is set to 1 before R is set to 1 then S goes 1->0, the state should change.");
    }
}
