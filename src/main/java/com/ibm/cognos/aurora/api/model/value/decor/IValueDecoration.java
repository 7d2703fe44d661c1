package com.ibm.cognos.aurora.api.model.value.decor;

/**
 * A formatting trait seen in a value's text, such as a thousands separator, a percent sign or a
 * currency. Decorations of the same kind and value are equal; <code>toString()</code> gives both.
 */
public interface IValueDecoration {
}
