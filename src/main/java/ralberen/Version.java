/*
 * Formats the fixed version numbers as "0.3.2" via toString.
 */
package ralberen;

/**
 * Program version (X.Y.Z).
 */
public class Version {

  private static final int
  MAJOR = 0,
  MINOR = 3,
  MICRO = 2;

  public String toString() {
    return MAJOR + "." + MINOR + "." + MICRO;
  }
}
