/*
 * Unchecked exception into which every failure in the crypto classes is wrapped, so callers need
 * no throws clauses.
 */
package cn.net.torsalix.android.common.crypto.exception;

/**
 * 
 * @title FPCryptException
 * @description 加密解密异常类。 
 */
public class FPCryptException extends RuntimeException {

	private static final long serialVersionUID = -412429365031576047L;

	public FPCryptException(){
		
	}
	
	public FPCryptException(String messsage){
		super(messsage);
	}
	
	/**
	 * Copies only the message of e; e is not kept as the cause.
	 */
	public FPCryptException(Exception e){
		super(e.getMessage());
	}
	
	public FPCryptException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
