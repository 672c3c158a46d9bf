/*
 * Bundles a Wi-Fi scan result with object ids, a password and an existence flag that starts false.
 */
package com.ralnedor;

import android.net.wifi.ScanResult;

public class RalnedorScanResult {

	public ScanResult scanResult ;
	public String providerObjId ;
	public String netObjId ;
	public boolean isExist ;
	public String password ;
	
	public RalnedorScanResult() {
		this.isExist = false ;
	}
}
