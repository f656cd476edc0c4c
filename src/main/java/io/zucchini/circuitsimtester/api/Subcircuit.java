/*
 * Builds a simulation of one named circuit from a .sim file and hands out test wrappers for its
 * components. component maps the field's type to a component kind and keeps the elements of that
 * kind at the allowed depth that carry the field's label. It fails the test when none match, when
 * onlyInstance leaves several, or when the width differs, and then wraps the first match. mock
 * swaps a register for a driven input, so a test controls its output and reads its inputs.
 */
package io.zucchini.circuitsimtester.api;

import circuitsim.CircuitFile;
import circuitsim.CircuitFile.Part;
import circuitsim.Simulation;
import circuitsim.Simulation.Element;
import java.io.IOException;
import java.nio.file.Path;
import org.junit.jupiter.api.Assertions;

/** A fresh simulation of the circuit under test, from which its components are taken. */
public class Subcircuit {
  final String name;
  final Simulation simulation;

  public Subcircuit(String file, String name) throws IOException {
    this.name = name;
    simulation = new Simulation(CircuitFile.read(Path.of(file)), name);
  }

  /** Finds the component that a field stands for and wraps it in the field's type. */
  public Object component(Class<?> type, String label, SubcircuitComponent spec) {
    var kind = switch (type.getSimpleName()) {
      case "InputPin" -> "Input";
      // A field marked TUNNEL searches tunnels instead of output pins.
      case "OutputPin" -> spec.type() == SubcircuitComponent.Type.TUNNEL ? "Tunnel" : "Output";
      case "MockRegister" -> "Register";
      default -> type.getSimpleName();
    };
    var found = simulation.elements.stream()
        .filter(e -> e.part.name.equals(kind) && (spec.recursiveSearch() || e.depth == 0))
        .filter(e -> spec.onlyInstance() || label.equals(e.part.label))
        .toList();
    var description = kind + " " + label + " in " + name;
    if (found.isEmpty()) {
      Assertions.fail("No " + description);
    }
    if (found.size() > 1 && spec.onlyInstance()) {
      Assertions.fail("More than one candidate for " + description);
    }
    // Without onlyInstance, several components can share the label, and the first in element order
    // is taken.
    var element = found.get(0);
    if (element.part.bits != spec.bits()) {
      Assertions.fail(description + " has " + element.part.bits + " bits, not " + spec.bits());
    }
    return switch (type.getSimpleName()) {
      case "InputPin" -> new InputPin(simulation, element);
      // Reads the first net of the component, which for a pin or tunnel is the net that its label
      // or first port names.
      case "OutputPin" -> new OutputPin(simulation, element.nets[0], spec.bits(), label);
      case "MockRegister" -> mock(element, label);
      case "Register" -> new Register(element);
      case "Ram" -> new Ram(simulation, element);
      case "Rom" -> new Rom(simulation, element);
      case "Clock" -> new Clock(simulation, element);
      default -> new Button(simulation, element);
    };
  }

  /** Takes a register out of the circuit: a pin drives its output net, and pins read the rest. */
  private MockRegister mock(Element register, String label) {
    // The register comes out first so that it stops driving its output net. Port order is in, en,
    // clk, rst, out, so nets[4] is the output that the new input takes over.
    simulation.elements.remove(register);
    var input = new Part();
    input.name = "Input";
    input.bits = register.part.bits;
    // Depth 0 lets the input drive its net even when the register sat inside a placed subcircuit.
    var q = new Element(input, 0, new int[] {register.nets[4]});
    simulation.elements.add(q);
    simulation.settle();
    var nets = register.nets;
    return new MockRegister(
        new InputPin(simulation, q),
        new OutputPin(simulation, nets[0], input.bits, label + " D"),
        new OutputPin(simulation, nets[1], 1, label + " enable"),
        new OutputPin(simulation, nets[2], 1, label + " clock"),
        new OutputPin(simulation, nets[3], 1, label + " reset"));
  }
}
