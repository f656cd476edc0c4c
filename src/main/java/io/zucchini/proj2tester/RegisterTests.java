package io.zucchini.proj2tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.Restrictor;
import io.zucchini.circuitsimtester.api.Subcircuit;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.BasesConverter;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.converter.ConvertWith;
import org.junit.jupiter.params.provider.CsvSource;

@DisplayName("Register")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "latches.sim", subcircuit = "Register", restrictors = RegisterTests.BannedGates.class)
public class RegisterTests {

    @SubcircuitComponent(bits = 4)
    private InputPin in;

    @SubcircuitComponent(bits = 1)
    private InputPin clk;

    @SubcircuitComponent(bits = 4)
    private OutputPin out;

    public static class BannedGates extends Restrictor {
        @Override
        public void validate(Subcircuit subcircuit) throws AssertionError {
            // Rejects any component named Register in the subcircuit, so the storage must be built
            // from other parts.
            blacklistComponents(subcircuit, "Register");
        }
    }

    @ParameterizedTest(name = "in:{0}")
    @CsvSource({
            "0b0000", "0b0001", "0b0010", "0b0011",
            "0b0100", "0b0101", "0b0110", "0b0111",
            "0b1000", "0b1001", "0b1010", "0b1011",
            "0b1100", "0b1101", "0b1110", "0b1111",
    })
    public void outputOut(@ConvertWith(BasesConverter.class) int data) {
        // The second value is the complement of the first, so each check tells, in every bit,
        // whether out followed the latest input or kept the stored one.
        int firstData = data;
        int secondData = ~data & 0xF;

        // Should only change states during clock cycles
        clk.set(0);

        // Load data on a rising edge, then change the input while clk is low. Out must keep data.
        in.set(firstData);
        clk.set(1);
        clk.set(0);
        in.set(secondData);
        Assertions.assertEquals(firstData, out.get(), "Should only change states during clock cycles.");

        clk.set(1);

        Assertions.assertEquals(secondData, out.get(), "Register did not push in value to out.");

        // Input changes while clk stays high must not reach out.
        in.set(firstData);
        Assertions.assertEquals(secondData, out.get(), "Register should only change value on Rising edge.");

        // A falling edge must not load the new input either.
        clk.set(0);
        Assertions.assertEquals(secondData, out.get(), "Clock is affecting output when it should only affect output during rising edge.");
    }
}
