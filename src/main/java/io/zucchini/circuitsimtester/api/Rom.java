/*
 * Fills a ROM or RAM component's memory from a text file of hex words, then settles so that its
 * outputs show the new contents.
 */
package io.zucchini.circuitsimtester.api;

import circuitsim.Simulation;
import circuitsim.Simulation.Element;
import java.io.InputStream;
import java.util.Scanner;

public class Rom {
  private final Simulation simulation;
  final Element memory;

  Rom(Simulation simulation, Element memory) {
    this.simulation = simulation;
    this.memory = memory;
  }

  /** Writes a memory file, hex words separated by white space, from address 0. */
  public void load(InputStream file) {
    var words = new Scanner(file);
    for (var address = 0; words.hasNext(); address++) {
      // A token that is not hex makes Long.parseLong throw NumberFormatException.
      memory.memory[address] = Long.parseLong(words.next(), 16);
    }
    simulation.settle();
  }
}
