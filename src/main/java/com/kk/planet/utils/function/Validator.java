/*
 * Predicate over a value where true means the value counts as a failure.
 */
package com.kk.planet.utils.function;

/** Decides whether a response counts as a failure. */
public interface Validator<T> {
    boolean isInvalid(T value);
}
