/*
 * Drives one circuit input to a value and settles the whole simulation before returning.
 */
package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;

public class InputPin {
  private final Simulation simulation;
  private final Element pin;

  InputPin(Simulation simulation, Element pin) {
    this.simulation = simulation;
    this.pin = pin;
  }

  /** Drives the pin and lets the circuit settle. */
  public void set(int value) {
    pin.value = value;
    // Clearing the unknown mask makes the driven value count as known on the pin's net.
    pin.unknown = 0;
    simulation.settle();
  }
}
