package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;

public class Button {
  private final InputPin button;

  Button(Simulation simulation, Element button) {
    this.button = new InputPin(simulation, button);
  }

  /** Drives the button down and up again, letting the circuit settle after each. */
  public void press() {
    button.set(1);
    button.set(0);
  }
}
