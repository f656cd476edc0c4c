package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import org.junit.jupiter.api.Assertions;

/** Reads a settled net: an output pin, a tunnel or a port of a mocked register. */
public class OutputPin {
  private final Simulation simulation;
  private final int net;
  private final int bits;
  private final String name;

  OutputPin(Simulation simulation, int net, int bits, String name) {
    this.simulation = simulation;
    this.net = net;
    this.bits = bits;
    this.name = name;
  }

  /** The value as unsigned; unknown or floating bits fail the check. */
  public int get() {
    var mask = (1L << bits) - 1;
    if ((simulation.unknown(net) & mask) != 0) {
      Assertions.fail(name + " has unknown or floating bits");
    }
    return (int) (simulation.value(net) & mask);
  }

  /** The value sign-extended from the pin's width. */
  public int getSext() {
    var shift = 32 - bits;
    return get() << shift >> shift;
  }
}
