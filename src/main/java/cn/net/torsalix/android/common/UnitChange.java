/*
 * Converts between dip and pixels using the display density, rounding to the nearest integer.
 */
package cn.net.torsalix.android.common;

import android.content.Context;

/**
 * 长度单位转换类
 */
public class UnitChange {
	
	 /**
	  * 将dip转换为px
	  * @param dip
	  * @param context
	  * @return
	  */
      public static int dipToPx(int dip,Context context){
          float  scaleDensity =   context.getResources().getDisplayMetrics().density;
          // At density 1.5, 60 dip gives 90.0 + 0.5, which truncates to 90 px; the +0.5 rounds
          // correctly only for non-negative input.
          int px= (int) (dip*scaleDensity + 0.5f);
          return  px;
      }
      
	   /**
	    * 将px转换为dip
	    * @param px
	    * @param context
	    * @return
	    */
      public static int pxToDip(int px,Context context){
          float  scaleDensity =   context.getResources().getDisplayMetrics().density;
          // 90 px at density 1.5 gives 60.5, which truncates back to 60 dip.
          int dip= (int)(px/scaleDensity + 0.5f);
          return  dip;
      }
}
