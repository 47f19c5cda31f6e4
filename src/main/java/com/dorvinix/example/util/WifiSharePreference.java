/*
 * Reads and writes the printer's IP and port as strings in a private SharedPreferences file. Each
 * setter commits at once, and a missing value reads as an empty string.
 */
package com.dorvinix.example.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WifiSharePreference {
	private static final String WIFI_CONFIG="wifi_config";
	private static final String WIFI_IP="wifi_IP";
	private static final String WIFI_PORT="wifi_port";
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	private Context context;
	
	@SuppressWarnings("deprecation")
	public WifiSharePreference(Context context){
		this.context = context;
		// The file is opened by the literal name "WIFI_CONFIG", and the editor is created once and
		// reused by both setters.
		sharedPreferences = context.getSharedPreferences("WIFI_CONFIG", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	
	public String getIP(){
		return sharedPreferences.getString(WIFI_IP, "");
	}
	
	public String getPort(){
		return sharedPreferences.getString(WIFI_PORT, "");
	}
	
	public void setIP(String ip){
		editor.putString(WIFI_IP, ip);
		editor.commit();
	}
	
	public void setPort(String port){
		editor.putString(WIFI_PORT, port);
		editor.commit();
	}
	

}
