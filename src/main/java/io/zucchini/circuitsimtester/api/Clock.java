package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;
import java.util.function.BooleanSupplier;

/** A clock's cycle is a press: a rising then a falling edge. */
public class Clock extends Button {
  Clock(Simulation simulation, Element clock) {
    super(simulation, clock);
  }

  /** Runs whole clock cycles until stop holds or maxCycles have run. */
  public void tickUntil(long maxCycles, BooleanSupplier stop) {
    for (long cycle = 0; cycle < maxCycles && !stop.getAsBoolean(); cycle++) {
      press();
    }
  }
}
