/*
 * Plugin-relative icon paths used as keys for image registry lookups.
 */
package com.esri.vcga;

@SuppressWarnings("javadoc")
public interface IImageKeys {
	
	public static final String VCGA = "/icons/CE-file-vcga.svg";
	
	public static final String ERROR = "/icons/error_ovr.gif";

}
