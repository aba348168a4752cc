/*
 * Declares an empty public class with no fields or methods.
 */
package app.legacy;

public class LegacyStub {
}
