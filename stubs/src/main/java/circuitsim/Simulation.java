/*
 * Stand-in for the CircuitSim circuit simulator, which no package registry serves: a plain
 * unit-delay simulation of one circuit of a CircuitFile, with its placed subcircuits flattened.
 */
package circuitsim;

import circuitsim.CircuitFile.Circuit;
import circuitsim.CircuitFile.Part;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every net holds a value and a mask of its unknown bits. Each pass evaluates every component on
 * the nets of the pass before, until nothing changes; registers and RAM act on rising clock edges.
 */
public class Simulation {
  private static final int MAX_PASSES = 10_000;

  public final List<Element> elements = new ArrayList<>();
  private final Map<String, Integer> nets = new HashMap<>();
  private final CircuitFile file;
  private int instances;
  private long[] values;
  private long[] unknowns;

  public Simulation(CircuitFile file, String circuit) {
    this.file = file;
    place(file.circuit(circuit), "", Map.of(), 0);
    values = new long[nets.size()];
    unknowns = new long[nets.size()];
    Arrays.fill(unknowns, -1);
    settle();
  }

  /** Flattens a circuit: a subcircuit's pins take the nets its placement maps them to. */
  private void place(Circuit circuit, String prefix, Map<String, Integer> pins, int depth) {
    for (var part : circuit.components) {
      if (part.name.equals("Subcircuit")) {
        var inner = new HashMap<String, Integer>();
        part.pins.forEach((pin, net) -> inner.put(pin, net(prefix, pins, net)));
        place(file.circuit(part.circuit), prefix + instances++ + "/", inner, depth + 1);
      } else {
        var names = part.label != null && part.ports.isEmpty() ? List.of(part.label) : part.ports;
        elements.add(new Element(part, depth, names.stream().mapToInt(n -> net(prefix, pins, n)).toArray()));
      }
    }
  }

  private int net(String prefix, Map<String, Integer> pins, String name) {
    var pin = pins.get(name);
    return pin != null ? pin : nets.computeIfAbsent(prefix + name, n -> nets.size());
  }

  public long value(int net) {
    return values[net];
  }

  public long unknown(int net) {
    return unknowns[net];
  }

  public void settle() {
    for (var pass = 0; pass < MAX_PASSES; pass++) {
      var nextValues = values.clone();
      var nextUnknowns = unknowns.clone();
      for (var element : elements) {
        element.evaluate(this, nextValues, nextUnknowns);
      }
      if (Arrays.equals(values, nextValues) && Arrays.equals(unknowns, nextUnknowns)) {
        return;
      }
      values = nextValues;
      unknowns = nextUnknowns;
    }
    throw new IllegalStateException("The circuit does not settle: it oscillates");
  }

  static long mask(int bits) {
    return bits >= 64 ? -1 : (1L << bits) - 1;
  }

  /** A placed component: its part, how deep in subcircuits it sits, its nets and its state. */
  public static class Element {
    public final Part part;
    public final int depth;
    public final int[] nets;
    /** What an input, clock or button drives, or what a register holds. */
    public long value;
    public long unknown;
    public final long[] memory;
    private long lastClock = -1;
    private Simulation sim;
    private long[] nextValues;
    private long[] nextUnknowns;

    public Element(Part part, int depth, int[] nets) {
      this.part = part;
      this.depth = depth;
      this.nets = nets;
      unknown = part.name.equals("Input") ? -1 : 0;
      // Every memory here holds 65536 words and uses only the low 16 address bits, whatever the
      // address width, whereas CircuitSim sizes RAM and ROM from their address bits.
      memory = part.name.equals("Ram") || part.name.equals("Rom") ? new long[1 << 16] : null;
    }

    private long in(int port) {
      return sim.values[nets[port]];
    }

    private long unknownIn(int port) {
      return sim.unknowns[nets[port]];
    }

    private boolean known(int... ports) {
      return Arrays.stream(ports).allMatch(p -> (unknownIn(p) & mask(part.bits)) == 0);
    }

    /** Whether a port's lowest bit is a known 1. */
    private boolean high(int port) {
      return (unknownIn(port) & 1) == 0 && (in(port) & 1) == 1;
    }

    private void out(int port, long value, long unknown) {
      var mask = mask(part.bits);
      write(port, value & mask, unknown & mask);
    }

    private void write(int port, long value, long unknown) {
      nextValues[nets[port]] = value & ~unknown;
      nextUnknowns[nets[port]] = unknown;
    }

    private boolean risingEdge(int clockPort) {
      var clock = (unknownIn(clockPort) & 1) != 0 ? -1 : in(clockPort) & 1;
      var rising = lastClock == 0 && clock == 1;
      lastClock = clock;
      return rising;
    }

    void evaluate(Simulation sim, long[] nextValues, long[] nextUnknowns) {
      this.sim = sim;
      this.nextValues = nextValues;
      this.nextUnknowns = nextUnknowns;
      var last = nets.length - 1;
      switch (part.name) {
        case "Input" -> {
          if (depth == 0) {
            out(0, value, unknown);
          }
        }
        case "Clock", "Button" -> out(last, value, unknown);
        case "Register" -> {
          if (risingEdge(2) && high(1)) {
            value = in(0);
            unknown = unknownIn(0);
          }
          if (high(3)) {
            value = 0;
            unknown = 0;
          }
          out(last, value, unknown);
        }
        case "AND", "NAND", "NOT", "OR" -> {
          long one = part.name.equals("OR") ? 0 : -1;
          long zero = ~one;
          for (var port = 0; port < last; port++) {
            var knownOne = in(port) & ~unknownIn(port);
            var knownZero = ~in(port) & ~unknownIn(port);
            if (part.name.equals("OR")) {
              one |= knownOne;
              zero &= knownZero;
            } else {
              one &= knownOne;
              zero |= knownZero;
            }
          }
          var inverted = part.name.startsWith("N");
          out(last, inverted ? zero : one, ~(one | zero));
        }
        case "Split", "Join" -> {
          var split = part.name.equals("Split");
          long value = 0;
          long unknown = 0;
          var shift = 0;
          for (var i = 0; i < part.widths.length; i++) {
            var mask = mask(part.widths[i]);
            if (split) {
              write(i + 1, in(0) >>> shift & mask, unknownIn(0) >>> shift & mask);
            } else {
              value |= (in(i) & mask) << shift;
              unknown |= (unknownIn(i) & mask) << shift;
            }
            shift += part.widths[i];
          }
          if (!split) {
            write(last, value, unknown);
          }
        }
        case "Sext" -> {
          var shift = 64 - part.widths[0];
          out(1, in(0) << shift >> shift, unknownIn(0) << shift >> shift);
        }
        case "Constant" -> out(0, part.value, 0);
        case "Adder" -> out(2, in(0) + in(1), known(0, 1) ? 0 : -1);
        case "Mux" -> {
          var select = (int) in(0);
          var valid = (unknownIn(0) == 0) && select < last - 1;
          out(last, valid ? in(select + 1) : 0, valid ? unknownIn(select + 1) : -1);
        }
        case "Demux" -> {
          for (var port = 2; port <= last; port++) {
            var chosen = unknownIn(0) == 0 && in(0) == port - 2;
            out(port, chosen ? in(1) : 0, unknownIn(0) != 0 ? -1 : chosen ? unknownIn(1) : 0);
          }
        }
        case "Comparator" -> {
          var shift = 64 - part.bits;
          var compare = Long.compare(in(0) << shift >> shift, in(1) << shift >> shift);
          var unknown = known(0, 1) ? 0 : -1;
          write(2, compare < 0 ? 1 : 0, unknown & 1);
          write(3, compare == 0 ? 1 : 0, unknown & 1);
          write(4, compare > 0 ? 1 : 0, unknown & 1);
        }
        case "Ram" -> {
          var address = (int) (in(0) & 0xffff);
          if (risingEdge(3) && high(2)) {
            memory[address] = in(1) & mask(part.bits);
          }
          out(4, memory[address], unknownIn(0) != 0 ? -1 : 0);
        }
        case "Rom" -> out(1, memory[(int) (in(0) & 0xffff)], unknownIn(0) != 0 ? -1 : 0);
        default -> { }
      }
    }
  }
}
