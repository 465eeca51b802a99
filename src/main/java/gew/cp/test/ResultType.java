package gew.cp.test;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ResultType {

  PASSED(0),  // ... Passed
  COULD_NOT_CHECK(1),
  NOT_ENOUGH_REFVALUES(2),
  FAILED(3),
  SHOULD_NOT_CHECK(-1),      // ... should not test this Submodel
  VALUE_CHANGED(-2),      // ... Value changed in a file that is different from the File the Value was created on
  DO_NOT_STORE(-999);     // ... Erroneous value of unknown origin

  private static final Logger LOGGER = LoggerFactory.getLogger(ResultType.class);
  /**
   * Values must be unique: a duplicate would make toMap throw while the enum class initialises.
   */
  private static final Map<Integer, ResultType> VALUE_MAP = Stream.of(ResultType.values())
      .collect(Collectors.toMap(result -> result.value, Function.identity()));


  public final int value;

  ResultType(int value) {
    this.value = value;
  }

  public static ResultType fromValue(int value) {
    // An unknown value is only logged and yields null, so callers must handle null.
    ResultType result = VALUE_MAP.get(value);
    if (result == null) {
      LOGGER.error("Unknown result value: {}.", value);
    }
    return result;
  }
}
