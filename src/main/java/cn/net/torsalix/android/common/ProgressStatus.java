/*
 * Callback that receives a progress value and a size.
 */
package cn.net.torsalix.android.common;

public interface ProgressStatus {
         public  void  update (Integer i,Integer size);
}
