/*
 * Singleton PerlaLosHelper that produces Oracle's syntax for reading the next sequence value.
 */
package wfis.perla;

public final class OraclePerlaLosHelper implements PerlaLosHelper {
  private static final OraclePerlaLosHelper INSTANCE = new OraclePerlaLosHelper();

  private OraclePerlaLosHelper() {
  }

  public static OraclePerlaLosHelper getSingleton() {
    return INSTANCE;
  }

  /**
   * Example: "S" becomes "S.nextval".
   */
  @Override
  public String getNextvalFrom(final String sequenceName) {
    return sequenceName + ".nextval";
  }
}
