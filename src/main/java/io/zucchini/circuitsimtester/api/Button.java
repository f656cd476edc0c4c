package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;

public class Button {
  private final Simulation simulation;
  private final Element button;

  Button(Simulation simulation, Element button) {
    this.simulation = simulation;
    this.button = button;
  }

  /** Drives the button down and up again, letting the circuit settle after each. */
  public void press() {
    button.value = 1;
    simulation.settle();
    button.value = 0;
    simulation.settle();
  }
}
