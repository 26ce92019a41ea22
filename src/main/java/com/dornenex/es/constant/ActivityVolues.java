/*
 * Shared string constants; scale_type and shape_name hold the same value, while scalename is
 * reassignable.
 */
package com.dornenex.es.constant;

public class ActivityVolues {
      public static final String scale_type="rcp_shape";
      public static String scalename="selectScle";
      
      public static final String shape_name="rcp_shape";
      
	
}
