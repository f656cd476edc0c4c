package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;
import java.io.InputStream;

public class Ram extends Rom {
  Ram(Simulation simulation, Element memory) {
    super(simulation, memory);
  }

  /** Writes a memory file into the RAM from address 0. */
  @Override
  public void load(InputStream file) {
    write(file);
  }

  public int load(int address) {
    return (int) memory.memory[address];
  }
}
