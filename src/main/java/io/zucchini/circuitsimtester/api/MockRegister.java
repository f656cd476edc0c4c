package io.zucchini.circuitsimtester.api;

/** A register taken out of the circuit: the test drives its output and reads its inputs. */
public class MockRegister {
  private final InputPin q;
  private final OutputPin d;
  private final OutputPin en;
  private final OutputPin clk;
  private final OutputPin rst;

  MockRegister(InputPin q, OutputPin d, OutputPin en, OutputPin clk, OutputPin rst) {
    this.q = q;
    this.d = d;
    this.en = en;
    this.clk = clk;
    this.rst = rst;
  }

  public InputPin getQ() {
    return q;
  }

  public OutputPin getD() {
    return d;
  }

  public OutputPin getEn() {
    return en;
  }

  public OutputPin getClk() {
    return clk;
  }

  public OutputPin getRst() {
    return rst;
  }
}
