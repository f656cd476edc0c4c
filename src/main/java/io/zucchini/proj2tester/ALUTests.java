/*
 * Checks the LC-3 ALU subcircuit against Java arithmetic for each of the four operations that the
 * 2-bit func input selects. Every test drives the a, b and func pins and compares the
 * sign-extended 16-bit output with an expected value that Java computes. The operand pairs come
 * from a seeded random stream, so each operation sees the same 256 (a, b) pairs in the same order
 * on every run. Expected results go through the same 16-bit wrap and sign extension as the output
 * read back, so both sides of each assertion share one range.
 */
package io.zucchini.proj2tester;

import io.zucchini.circuitsimtester.api.InputPin;
import io.zucchini.circuitsimtester.api.OutputPin;
import io.zucchini.circuitsimtester.api.SubcircuitComponent;
import io.zucchini.circuitsimtester.api.SubcircuitTest;
import io.zucchini.circuitsimtester.extension.CircuitSimExtension;

import java.util.Random;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

@DisplayName("ALU")
@ExtendWith(CircuitSimExtension.class)
@SubcircuitTest(file = "LC3.sim", subcircuit = "ALU")
public class ALUTests {
  @SubcircuitComponent(bits = 16)
  private InputPin a;
  @SubcircuitComponent(bits = 16)
  private InputPin b;
  @SubcircuitComponent(bits = 2)
  private InputPin func;
  @SubcircuitComponent(bits = 16)
  private OutputPin out;

  // Each random int packs operand a in its upper 16 bits and operand b in its lower 16 bits
  private static IntStream operands() {
    // The fixed seed makes the 256 cases repeatable, so a failing case reproduces with the same a
    // and b.
    return new Random(420420).ints(256);
  }

  /**
   * The arithmetic shift may bring in sign bits above bit 15, but maskAndSext discards them. For
   * 0x8001_7FFF this gives a = 0x8001, sign-extended to -32767.
   */
  private static int getA(int operands) {
    return maskAndSext(operands >> 16);
  }

  /**
   * Only the low half survives the mask. For 0x8001_7FFF, b = 0x7FFF = 32767.
   */
  private static int getB(int operands) {
    return maskAndSext(operands);
  }

  /**
   * Keeps the low 16 bits and copies bit 15 into the upper 16, so any int maps into -32768..32767.
   */
  private static int maskAndSext(int val) {
    var masked = val & 0xffff;
    // Example: 0x1_8000 masks to 0x8000, whose bit 15 is set, so the result is 0xFFFF_8000 =
    // -32768. A value of 0x1_0000 masks to 0 and stays 0.
    return ((masked & 0x8000) != 0) ? masked | 0xffff_0000 : masked;
  }

  @MethodSource
  @ParameterizedTest(name = "a:{0}, b:{1}, func: 00 (add) → out:{2}")
  public void testAdd(int aIn, int bIn, int outOut) {
    a.set(aIn);
    b.set(bIn);
    func.set(0b00);
    // getSext reads the 16-bit output as signed, matching the signed expected value produced by
    // maskAndSext.
    Assertions.assertEquals(outOut, out.getSext(), "out");
  }

  public static Stream<Arguments> testAdd() {
    return operands().mapToObj(operands -> {
      final var aIn = getA(operands);
      final var bIn = getB(operands);
      // The sum can leave 16 bits and is wrapped like the hardware adder. For example, 32767 + 1 =
      // 32768 masks to 0x8000 and becomes -32768.
      return Arguments.of(aIn, bIn, maskAndSext(aIn + bIn));
    });
  }

  @MethodSource
  @ParameterizedTest(name = "a:{0}, b:{1}, func: 01 (and) → out:{2}")
  public void testAnd(int aIn, int bIn, int outOut) {
    a.set(aIn);
    b.set(bIn);
    func.set(0b01);
    Assertions.assertEquals(outOut, out.getSext(), "out");
  }

  public static Stream<Arguments> testAnd() {
    return operands().mapToObj(operands -> {
      final var aIn = getA(operands);
      final var bIn = getB(operands);
      return Arguments.of(aIn, bIn, maskAndSext(aIn & bIn));
    });
  }

  @MethodSource
  @ParameterizedTest(name = "a:{0}, b:{1}, func: 10 (notA) → out:{2}")
  public void testNot(int aIn, int bIn, int outOut) {
    a.set(aIn);
    b.set(bIn);
    // b is still driven with a varying value, so an output that depended on b would show up as a
    // mismatch.
    func.set(0b10);
    Assertions.assertEquals(outOut, out.getSext(), "out");
  }

  public static Stream<Arguments> testNot() {
    return operands().mapToObj(operands -> {
      final var aIn = getA(operands);
      final var bIn = getB(operands);
      // ~ flips all 32 bits, and masking keeps the 16 that matter. For a = 0 the result is -1, and
      // for a = -1 it is 0.
      return Arguments.of(aIn, bIn, maskAndSext(~aIn));
    });
  }

  @MethodSource
  @ParameterizedTest(name = "a:{0}, b:{1}, func: 11 (passA) → out:{2}")
  public void testPass(int aIn, int bIn, int outOut) {
    a.set(aIn);
    b.set(bIn);
    func.set(0b11);
    Assertions.assertEquals(outOut, out.getSext(), "out");
  }

  public static Stream<Arguments> testPass() {
    return operands().mapToObj(operands -> {
      final var aIn = getA(operands);
      final var bIn = getB(operands);
      // The expected output is a itself, already in signed 16-bit range, so the wrap changes
      // nothing here.
      return Arguments.of(aIn, bIn, maskAndSext(aIn));
    });
  }
}
