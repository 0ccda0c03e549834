/*
 * Write-only parameter object describing the login device: connection type, device and OS names,
 * OS version, a GUID, resolution, DPI and EMName. Every field is a String, including DPI and
 * resolution, so numeric values must be turned into text before they are set.
 */
package com.velneto.app.bean;

import java.io.Serializable;

/**
 * 登录设备信息，post参数对象
 */
public class MobileLoginLogDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ConnectionType;
	private String MobileName;
	private String OSName;
	private String EMName;
	private String Guid;
	private String OSVersion;
	private String RP; // 分辨率
	private String DPI;

	public void setConnectionType(String connectionType) {
		ConnectionType = connectionType;
	}
	public void setMobileName(String mobileName) {
		MobileName = mobileName;
	}
	public void setOSName(String oSName) {
		OSName = oSName;
	}
	public void setEMName(String eMName) {
		EMName = eMName;
	}
	public void setGuid(String guid) {
		Guid = guid;
	}
	public void setOSVersion(String oSVersion) {
		OSVersion = oSVersion;
	}
	public void setRP(String rP) {
		RP = rP;
	}
	public void setDPI(String dPI) {
		DPI = dPI;
	}
}
