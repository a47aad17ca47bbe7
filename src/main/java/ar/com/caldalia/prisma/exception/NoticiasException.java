/*
 * Checked exception that holds just a message string, with no cause attached.
 */
package ar.com.caldalia.prisma.exception;

public class NoticiasException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoticiasException(String msg) {
		super(msg);
	}

}
