/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package ar.com.caldalia.prisma.exception;

public class DALException extends Exception {

	private static final long serialVersionUID = 1L;

	public DALException(String msg) {
		super(msg);
	}

}
