/*
 * Turns an underscore-separated column name into title-case words, so "ORDER_ID" becomes "Order
 * Id".
 */
package com.valmeto.fas.util;

public class FASUtil {

	public static String formatColumnName(String columnName){
		columnName = columnName.toLowerCase();
		columnName = columnName.replaceAll("_", " ");
		boolean isFirstCharOfWord = true;
		char[] columnNameArray = columnName.toCharArray();
		for(int i=0;i<columnNameArray.length;i++){
			if(isFirstCharOfWord){
				columnNameArray[i] = Character.toUpperCase(columnNameArray[i]);
			}
			// A space re-arms capitalization, so the character after it is uppercased, even if it
			// is another space.
			if(columnNameArray[i]==' '){
				isFirstCharOfWord = true;
			}else{
				isFirstCharOfWord = false;
			}
		}
		columnName = new String(columnNameArray);
		return columnName;
	}
}
