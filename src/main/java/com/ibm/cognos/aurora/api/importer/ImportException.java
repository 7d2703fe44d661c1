/*
 * Unchecked exception carrying the cause of a failed import, so callers need not declare it.
 */
package com.ibm.cognos.aurora.api.importer;

/**
 * Unchecked failure of an import, wrapping its cause.
 */
public class ImportException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ImportException(Throwable cause) {
		super(cause);
	}
}
