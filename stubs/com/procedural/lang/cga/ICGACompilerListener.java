// Stand-in for the host application's CGA compiler listener.
package com.procedural.lang.cga;

import com.esri.lang.cga.CGAFunctionEnvironment;

import org.corebounce.io.XFile;

public interface ICGACompilerListener {

	void compiled(XFile source, String cgaCode, CGAFunctionEnvironment ctx);
}
