// Stand-in for the host application's CGA compilation environment: the problems of a compiled rule file.
package com.esri.lang.cga;

public interface CGAFunctionEnvironment {

	CGAProblems getProblems();
}
