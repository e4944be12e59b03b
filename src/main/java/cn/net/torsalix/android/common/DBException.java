package cn.net.torsalix.android.common;

public class DBException extends Exception {

	/**
	 * serialVersion UID field
	 */
	private static final long serialVersionUID = -8084564202522488076L;

	/**
	 * Constructor of the class
	 */
	public DBException(){
		super();
	}
	/**
	 * exception constructor.
	 * @param msg
	 */
	public DBException(String msg){
		super(msg);
	}
	
	/**
	 * Keeps only the message; the exception is not attached as the cause, so its stack trace is
	 * lost.
	 */
	public DBException(Exception e){
		super(e.getMessage());
	}
	
	/**
	 * exception constructor.
	 * @param msg
	 * @param cause
	 */
	public DBException(String msg,Throwable cause) {
		super(msg, cause);
	}
}
