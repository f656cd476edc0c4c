/*
 * Adds load(address) to Rom, which reads a stored word from the memory array, cut to an int.
 */
package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;

public class Ram extends Rom {
  Ram(Simulation simulation, Element memory) {
    super(simulation, memory);
  }

  public int load(int address) {
    return (int) memory.memory[address];
  }
}
