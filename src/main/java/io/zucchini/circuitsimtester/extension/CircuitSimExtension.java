package io.zucchini.circuitsimtester.extension;

import io.zucchini.circuitsimtester.api.Subcircuit;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.TestInstancePostProcessor;

/**
 * Gives each test instance a fresh simulation of the circuit that its class names: runs the
 * class's restrictors, then fills every SubcircuitComponent field.
 */
public class CircuitSimExtension implements TestInstancePostProcessor {
  @Override
  public void postProcessTestInstance(Object instance, ExtensionContext context) throws Exception {
    var test = instance.getClass().getAnnotation(SubcircuitTest.class);
    var subcircuit = new Subcircuit(test.file(), test.subcircuit());
    for (var restrictor : test.restrictors()) {
      restrictor.getDeclaredConstructor().newInstance().validate(subcircuit);
    }
    for (var field : instance.getClass().getDeclaredFields()) {
      var spec = field.getAnnotation(SubcircuitComponent.class);
      if (spec != null) {
        field.setAccessible(true);
        field.set(instance, subcircuit.component(field.getType(), field.getName(), spec));
      }
    }
  }
}
