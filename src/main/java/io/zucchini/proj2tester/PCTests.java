/*
 * Checks the PC subcircuit of LC3.sim by having CircuitSimExtension bind each annotated field to
 * the pin or register of the same role, then driving inputs and reading results. The register is
 * mocked, so a test can read its clk, rst, en and D ports to show the wiring reaches them, and can
 * set its Q port in place of a stored value.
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

@DisplayName("PC")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "LC3.sim", subcircuit = "PC")
public class PCTests {
    @SubcircuitComponent(bits = 16)
    private InputPin addr;
    @SubcircuitComponent(bits = 16)
    private InputPin bus;
    @SubcircuitComponent(bits = 2)
    private InputPin pcmux;
    @SubcircuitComponent(bits = 1)
    private InputPin ldpc;
    @SubcircuitComponent(bits = 1)
    private InputPin clk;
    @SubcircuitComponent(bits = 1)
    private InputPin rst;
    @SubcircuitComponent(onlyInstance = true, bits = 16)
    private MockRegister pcReg;
    @SubcircuitComponent(bits = 16)
    private OutputPin pc;

    @Test
    @DisplayName("Clock is connected")
    public void clockConnected() {
        // Driving 1 and then 0 means a port held at a constant value cannot pass both assertions.
        clk.set(1);
        Assertions.assertEquals(1, pcReg.getClk().get(), "clk pin on PC register");
        clk.set(0);
        Assertions.assertEquals(0, pcReg.getClk().get(), "clk pin on PC register");
    }

    @Test
    @DisplayName("Reset is connected")
    public void resetConnected() {
        rst.set(1);
        Assertions.assertEquals(1, pcReg.getRst().get(), "reset pin on PC register");
        rst.set(0);
        Assertions.assertEquals(0, pcReg.getRst().get(), "reset pin on PC register");
    }

    @Test
    @DisplayName("LD.PC is connected")
    public void ldpcConnected() {
        ldpc.set(1);
        Assertions.assertEquals(1, pcReg.getEn().get(), "enable pin on PC register");
        ldpc.set(0);
        Assertions.assertEquals(0, pcReg.getEn().get(), "enable pin on PC register");
    }

    @Test
    @DisplayName("Output of PC register is connected to the PC output pin")
    public void outputConnected() {
        // The pc pin is read under two different pcmux values to show that it follows the
        // register's Q output and not the mux result.
        pcmux.set(0);
        pcReg.getQ().set(0xDEAD);
        Assertions.assertEquals(0xDEAD, pc.get(), "PC output pin");

        pcmux.set(1);
        pcReg.getQ().set(0xBEEF);
        Assertions.assertEquals(0xBEEF, pc.get(), "PC output pin");
    }

    /**
     * pcmux 0 selects current pc plus one, 1 selects addr and 2 selects bus, so the rows expect
     * DEAE, BEEF and 2110. The second row checks that FFFF + 1 wraps to 0000 in 16 bits. The other
     * fields are hex strings parsed below, while pcmux is a plain decimal int.
     */
    @ParameterizedTest(name = "current pc:{0}, addr:{1}, bus:{2}, pcmux:{3} → new pc:{4}")
    @CsvSource({
            "DEAD, BEEF,  2110,  0,  DEAE",
            "FFFF, BEEF,  2110,  0,  0000",
            "DEAD, BEEF,  2110,  1,  BEEF",
            "DEAD, BEEF,  2110,  2,  2110",
    })
    public void pcMuxWorks(String pcIn, String addrIn, String busIn, int pcmuxIn, String pcOut) {
        pcReg.getQ().set(Integer.parseInt(pcIn, 16));
        addr.set(Integer.parseInt(addrIn, 16));
        bus.set(Integer.parseInt(busIn, 16));
        pcmux.set(pcmuxIn);
        // The expected value is read at D, the register's input, so it shows what the mux feeds
        // the register without needing a clock edge.
        Assertions.assertEquals(Integer.parseInt(pcOut, 16), pcReg.getD().get(), "new pc (D port of PC register)");
    }
}
