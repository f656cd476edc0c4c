package io.zucchini.circuitsimtester.api;

import java.util.List;

/** A rule that a circuit must keep, checked before its tests run. */
public abstract class Restrictor {
  public abstract void validate(Subcircuit subcircuit) throws AssertionError;

  /** Fails when the subcircuit, or one that it places, holds a component of a named kind. */
  protected void blacklistComponents(Subcircuit subcircuit, String... kinds) {
    for (var element : subcircuit.simulation.elements) {
      if (List.of(kinds).contains(element.part.name)) {
        throw new AssertionError(subcircuit.name + " must not use a " + element.part.name + " component");
      }
    }
  }
}
