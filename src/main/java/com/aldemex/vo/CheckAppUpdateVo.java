/*
 * Holds the version string of a version-check answer.
 */
package com.aldemex.vo;

/**
 * 版本检查的返回结果，例如 {"versionNo":"1.1"}
 */
public class CheckAppUpdateVo {
	private String versionNo;

	public String getVersionNo() {
		return versionNo;
	}
}
