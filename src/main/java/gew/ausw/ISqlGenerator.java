/*
 * Single-method contract that turns any arguments into a generated SQL string.
 */
package gew.ausw;

public interface ISqlGenerator {
	String generate(Object... args);
}
