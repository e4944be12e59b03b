/*
 * Process-wide static registry from user id to that user's ClientThread; adding an id again
 * replaces the earlier thread, and looking up an unknown id returns null.
 */
package cn.net.torsalix.android.socket;

import java.util.HashMap;
import java.util.Map;

public class ManagerClientThread {
	
	private static Map<String,ClientThread>clientThreads=new HashMap<String,ClientThread>();
	public ManagerClientThread(){
		
	}
	
	public static void addManagerClientThread(String useId,ClientThread clientThread){
		clientThreads.put(useId, clientThread);
	}
	
	public static ClientThread getCilentThread(String useId){
		return clientThreads.get(useId);
	}
	
	public static void remove(String useId){
		clientThreads.remove(useId);
	}
	
}
