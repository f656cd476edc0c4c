/*
 * Stand-in for the CircuitSim circuit simulator, which no package registry serves. It reads a .sim
 * file in its own plain JSON format (see the README) and Simulation simulates one of its circuits.
 */
package circuitsim;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** A .sim file: its circuits, each a list of components whose ports name the nets they join. */
public class CircuitFile {
  public List<Circuit> circuits = List.of();

  public static class Circuit {
    public String name;
    public List<Part> components = List.of();
  }

  /** One component as the file places it; which fields it uses depends on its kind, its name. */
  public static class Part {
    public String name;
    public String label;
    public String circuit;
    public int bits = 1;
    public int[] widths;
    public long value;
    public List<String> ports = List.of();
    public Map<String, String> pins = Map.of();
  }

  public static CircuitFile read(Path path) throws IOException {
    try (var reader = Files.newBufferedReader(path)) {
      return new Gson().fromJson(reader, CircuitFile.class);
    }
  }

  public Circuit circuit(String name) {
    return circuits.stream()
        .filter(c -> c.name.equals(name))
        .findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No circuit named " + name));
  }
}
