package io.zucchini.circuitsimtester.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Names the .sim file, in the working directory, and the circuit in it that a check class tests. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubcircuitTest {
  String file();

  String subcircuit();

  /** Checks on the circuit that run before each test; an AssertionError fails the test. */
  Class<? extends Restrictor>[] restrictors() default {};
}
