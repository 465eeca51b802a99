package gew;

import xcnf.core.parser.Stream;

/**
 * allgemeines Interface einer Grenzwert-Bedingung.
 * 
 */
public interface IGrwCond
{
  public enum Type
  {
    DEFAULT,
    GESAMT_HAERTE,
    GEW_TYP,
  }

  String parseCondition(Stream stream);

  /**
   * Überprüfung der Bedingung für Input-Wert.
   * <br>
   * Null ist kein Fehler! Wenn die Bedingung auch mit null geprüft werden sollen,
   * muss-in der Implementierung {@link #parseCondition(Stream)} ein "IS NULL" ergaenzt werden.
   * 
   * @param input die Bedingung ist für verschiedene Werttypen anwendbar, deshalb object.
   * @return <code>true</code> wenn Bedingung erfüllt.
   */
  boolean checkCondition(Object input);

  /**
   * Reports which kind of Grenzwert condition this implementation checks.
   */
  public Type getType();
}
