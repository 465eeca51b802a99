package gew.cp;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import gew.cp.utils.OptionSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Options that influence which checks are run and how their results are interpreted.
 * There is the option to register custom options that are loaded from the option source together with the
 * supplied options and can be applied to checks. The supplied options are
 * <ul>
 * <li>minRefMw: minimum number of data sets in the reference distribution of a check
 * <li>iqrFactor: factor for outliers identified with IQR method
 * <li>stdFactor: factor for outliers identified with standard deviation method
 * <li>ibTolerance: ion balance may be between 1-x and 1+x
 * <li>lfTolerance: conductivity ranges may be extended by +/-x
 * <li>useStdDev: run outlier test based on standard deviation
 * <li>useIqr: run outlier test based on interquartile range
 * </ul>
 * <p>
 * Additional outlier detection methods need to be implemented in modules with custom IOutlierCheck implementations.
 */
public final class CheckOptions implements Serializable {
  /**
   * Log
   */
  private static final Logger logger = LoggerFactory.getLogger(CheckOptions.class);
  /**
   * Option registered for evaluation during checks
   */
  private static class Option implements Serializable, Comparable<Option> {
    /**
     * SUID
     */
    private static final long serialVersionUID = 1L;
    String name;
    String columnName;
    boolean invalidatesResults;
    Comparable<?> value;

    public Option(String name, String columnName, boolean invalidatesResults) {
      super();
      this.name = name;
      this.columnName = columnName;
      this.invalidatesResults = invalidatesResults;
    }

    @Override
    public int compareTo(Option o) {
      ComparisonChain compare = ComparisonChain.start();
      compare = compare.compare(name, o.name);
      compare = compare.compare(columnName, o.columnName);
      compare = compare.compareFalseFirst(invalidatesResults, o.invalidatesResults);
      compare = compare.compare(value, o.value);
      return compare.result();
    }

    @Override
    public int hashCode() {
      int hash = 7;
      hash = 17 * hash + Objects.hashCode(this.name);
      hash = 17 * hash + Objects.hashCode(this.columnName);
      hash = 17 * hash + (this.invalidatesResults ? 1 : 0);
      hash = 17 * hash + Objects.hashCode(this.value);
      return hash;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      if (getClass() != obj.getClass()) {
        return false;
      }
      final Option other = (Option) obj;
      if (this.invalidatesResults != other.invalidatesResults) {
        return false;
      }
      if (!Objects.equals(this.name, other.name)) {
        return false;
      }
      if (!Objects.equals(this.columnName, other.columnName)) {
        return false;
      }
      if (!Objects.equals(this.value, other.value)) {
        return false;
      }
      return true;
    }
  }

  /**
   * SUID
   */
  private static final long serialVersionUID = 1L;
  /**
   * Default max number of Messreihen.
   */
  public static final int DEFAULT_MAX_MESSREIHEN = 8;

  // check config
  /**
   * Minimum number of reference data for checks.
   */
  private int minRefMw;
  /**
   * Factor for outliers identified with the IQR method.
   */
  private double iqrFactor;
  /**
   * Factor for outliers identified with the standard deviation method.
   */
  private double stdFactor;
  /**
   * Tolerance of the ion balance.
   */
  private double ibTolerance;
  /**
   * Tolerance of the conductivity ranges.
   */
  private double lfTolerance;

  // analysis config
  private boolean useStdDev = true;
  private boolean useIqr = true;
  /**
   * Flag for toggling checks on parameter level.
   */
  private boolean useParamChecks = true;
  private double factorBg = 0.5;

  // GUI
  /**
   * Maximum number of Messreihen.
   */
  private int maxMessreihen = DEFAULT_MAX_MESSREIHEN;
  private int maxGraphs = DEFAULT_MAX_MESSREIHEN;

  // option for extra checks, set from additional module
  private final Map<String, Option> options = new HashMap<>();

  /**
   * Checks whether the options relevant for check results are equal.
   * @param newOptions options to compare to
   * @return true if options match
   */
  public boolean equalsForChecks(CheckOptions newOptions) {
    return compareForChecks(newOptions) == 0;
  }

  private int compareForChecks(CheckOptions newOptions) {
    if (newOptions == null) {
      return -1;
    }
    ComparisonChain compare = ComparisonChain.start();
    compare = compare.compare(minRefMw, newOptions.minRefMw);
    compare = compare.compare(factorBg, newOptions.factorBg);
    compare = compare.compare(ibTolerance, newOptions.ibTolerance);
    compare = compare.compare(lfTolerance, newOptions.lfTolerance);
    compare = compare.compare(iqrFactor, newOptions.iqrFactor);
    compare = compare.compare(stdFactor, newOptions.stdFactor);
    compare = compare.compareFalseFirst(useIqr, newOptions.useIqr);
    compare = compare.compareFalseFirst(useStdDev, newOptions.useStdDev);
    compare = compare.compareFalseFirst(useParamChecks, newOptions.useParamChecks);
    if (newOptions.options != null) {
      for (Option option : options.values()) {
        if (!option.invalidatesResults) {
          continue;
        }
        Option newOption = newOptions.options.get(option.name);
        compare = compare.compare(option, newOption, Ordering.natural().nullsFirst());
      }
    }
    return compare.result();
  }

  /**
   * Load options from the option source
   * @param source
   *        OptionSource
   */
  public void loadOptionsFrom(OptionSource source) {
    setMinRefMw(source.getOption(Integer.class, "MIN_MW"));
    setIqrFactor(source.getOption(Double.class, "IQR_FACTOR"));
    setStdFactor(source.getOption(Double.class, "STD_FACTOR"));
    setIbTolerance(0.01 * source.getOption(Double.class, "IB_TOLERANZ"));
    setLfTolerance(0.01 * source.getOption(Double.class, "LF_TOLERANZ"));
    setFactorBg(source.getOption(Double.class, "FACTOR_BG"));
    switch (source.getOption(Integer.class, "USE_STATTESTS")) {
      case 1:
        setUseIqr(true);
        setUseStdDev(true);
        break;
      case 2:
        setUseIqr(false);
        setUseStdDev(true);
        break;
      case 3:
        setUseIqr(true);
        setUseStdDev(false);
        break;
      default:
        setUseIqr(true);
        setUseStdDev(true);
        break;
    }
    setUseParamChecks(source.getOption(Boolean.class, "USE_PROBETESTS"));
    setMaxMessreihen(source.getOption(Integer.class, "MAX_MESSREIHEN"));
    setMaxGraphs(source.getOption(Integer.class, "MAX_GRAPHS"));
    // option registred from additional module
    for (Option option : options.values()) {
      option.value = source.getOption(option.columnName);
    }
  }

  /**
   * Register option that are needed during check run
   * @param name
   *        name of option
   * @param columnName
   *        column to load the setting from
   * @param invalidatesResults
   *        true if modifying this option invalidates results, during run there is no invalidation necessary
   */
  public void registerOption(String name, String columnName, boolean invalidatesResults) {
    options.put(name, new Option(name, columnName, invalidatesResults));
  }

  /**
   * Register option that are needed during check run and set an initial value
   * @param name
   *        name of option
   * @param columnName
   *        column to load the setting from
   * @param invalidatesResults
   *        true if modifying this option invalidates results, during run there is no invalidation necessary
   * @param value
   *        to set to initial value
   */
  public void registerOption(String name, String columnName, boolean invalidatesResults, Comparable<?> value) {
    registerOption(name, columnName, invalidatesResults);
    setOption(name, value);
  }

  public <T> T getOption(String name, Class<T> clazz) {
    Option option = options.get(name);
    if (option == null) {
      throw new IllegalArgumentException("No option registered with name " + name);
    }
    if (option.value == null) {
      return null;
    }
    if (!clazz.isAssignableFrom(option.value.getClass())) {
      throw new IllegalArgumentException("Option " + name + " is not of type " + clazz.getName() + " but of "
          + option.value.getClass());
    }
    return clazz.cast(option.value);
  }

  /**
   * Get an option, specifying a default value returned if option is null.
   * @param <T>
   *        the option type
   * @param name
   *        the option name
   * @param clazz
   *        the option class
   * @param deflt
   *        default value returned if option is null
   * @return the option value
   */
  public <T> T getOption(String name, Class<T> clazz, T deflt) {
    try {
      T value = getOption(name, clazz);
      return (value == null ? deflt : value);
    }
    catch (IllegalArgumentException exc) {
      logger.debug("", exc);
      return deflt;
    }
  }

  /**
   * Modify option value.
   * @param name
   *        name of option to set
   * @param value
   *        to set value
   */
  public void setOption(String name, Comparable<?> value) {
    Option option = options.get(name);
    if (option == null) {
      throw new IllegalArgumentException("No option registered with name " + name);
    }
    option.value = value;
  }

  // getter / setter

  public int getMinRefMw() {
    return minRefMw;
  }

  public void setMinRefMw(int minMw) {
    this.minRefMw = minMw;
  }

  public double getIqrFactor() {
    return iqrFactor;
  }

  public void setIqrFactor(double iqrFactor) {
    this.iqrFactor = iqrFactor;
  }

  public double getStdFactor() {
    return stdFactor;
  }

  public void setStdFactor(double stdFactor) {
    this.stdFactor = stdFactor;
  }

  public double getIbTolerance() {
    return ibTolerance;
  }

  public void setIbTolerance(double ibTolerance) {
    this.ibTolerance = ibTolerance;
  }

  public double getLfTolerance() {
    return lfTolerance;
  }

  public void setLfTolerance(double lfTolerance) {
    this.lfTolerance = lfTolerance;
  }

  public boolean isUseStdDev() {
    return useStdDev;
  }

  public void setUseStdDev(boolean useStdDev) {
    this.useStdDev = useStdDev;
  }

  public boolean isUseIqr() {
    return useIqr;
  }

  public void setUseIqr(boolean useIqr) {
    this.useIqr = useIqr;
  }

  public boolean isUseParamChecks() {
    return useParamChecks;
  }

  public void setUseParamChecks(boolean useParamChecks) {
    this.useParamChecks = useParamChecks;
  }

  public double getFactorBg() {
    return factorBg;
  }

  public void setFactorBg(double factorBg) {
    this.factorBg = factorBg;
  }

  public int getMaxMessreihen() {
    return maxMessreihen;
  }

  public void setMaxMessreihen(int maxMessreihen) {
    this.maxMessreihen = maxMessreihen;
  }

  public int getMaxGraphs() {
    return maxGraphs;
  }

  public void setMaxGraphs(int maxGraphs) {
    this.maxGraphs = maxGraphs;
  }
}
