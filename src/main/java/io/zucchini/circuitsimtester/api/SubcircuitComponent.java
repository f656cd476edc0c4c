package io.zucchini.circuitsimtester.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that stands for a component of the circuit under test, found by its label (the
 * field's name) or, with onlyInstance, as the one component of its kind. The field's type gives the
 * kind.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SubcircuitComponent {
  int bits() default 1;

  Type type() default Type.DEFAULT;

  boolean onlyInstance() default false;

  /** Also looks inside the subcircuits that the circuit places. */
  boolean recursiveSearch() default false;

  enum Type {
    DEFAULT,
    /** An OutputPin that reads a tunnel rather than an output pin. */
    TUNNEL
  }
}
