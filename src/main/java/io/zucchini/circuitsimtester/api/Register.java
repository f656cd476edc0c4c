package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation.Element;

public class Register {
  private final Element register;

  Register(Element register) {
    this.register = register;
  }

  /** The value that the register holds. */
  public int getQ() {
    return (int) register.value;
  }
}
