package io.zucchini.circuitsimtester.extension;

import org.junit.jupiter.params.converter.SimpleArgumentConverter;

/** Turns text such as "0b0101", "0x1F" or "12" into an int. */
public class BasesConverter extends SimpleArgumentConverter {
  @Override
  protected Object convert(Object source, Class<?> targetType) {
    var text = source.toString().trim().toLowerCase();
    return text.startsWith("0b") ? Integer.parseInt(text.substring(2), 2) : Integer.decode(text);
  }
}
